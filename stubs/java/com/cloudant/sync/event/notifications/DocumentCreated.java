/*
 * Stand-in for com.cloudant.sync.event.notifications.DocumentCreated (Cloudant Sync Android, not
 * served by any registry): posted on a database's event bus when a document is first stored.
 */
package com.cloudant.sync.event.notifications;

import dhq__.store.Revision;

public class DocumentCreated {

    public final Revision newDocument;

    public DocumentCreated(Revision newDocument) {
        this.newDocument = newDocument;
    }
}
