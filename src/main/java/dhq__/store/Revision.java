/*
 * Abstract base for one document revision, with a fixed id and a mutable rev, deleted flag,
 * attachments map and body; subclasses define getAttachments.
 */
package dhq__.store;

import java.util.HashMap;
import java.util.Map;

public abstract class Revision {

    public final String id;
    public String rev;
    public boolean deleted;
    public Map attachments;
    public DocumentBody body;

    public Revision(String id, String rev, DocumentBody body) {
        // Attachments start empty, and deleted stays false until a subclass or caller sets it.
        this.attachments = new HashMap();
        this.id = id;
        this.rev = rev;
        this.body = body;
    }

    public abstract Map getAttachments();

    public DocumentBody getBody() {
        return this.body;
    }

    public String getId() {
        return this.id;
    }

    public String getRev() {
        return this.rev;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

}
