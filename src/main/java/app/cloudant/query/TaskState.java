/*
 * Plain mutable record of one task's state: identifiers, a timestamp, three status flags and a
 * document body, with no behaviour of its own.
 */
package app.cloudant.query;

import dhq__.store.DocumentBody;

/**
 * State row built by TaskFactory: id, name and date, flags, and a document body.
 */
public class TaskState {

    public long id;
    public String name;
    public long date;
    public boolean deleted;
    public boolean modified;
    public boolean synced;
    public DocumentBody body;
}
