/*
 * Stand-in for com.cloudant.sync.internal.documentstore.InternalDocumentRevision (Cloudant Sync
 * Android, not served by any registry): a stored revision with its local sequence number. It
 * extends the app's copy of DocumentRevision (dhq__.store.Revision).
 */
package com.cloudant.sync.internal.documentstore;

import dhq__.store.DocumentBody;
import dhq__.store.Revision;

import java.util.Map;

public class InternalDocumentRevision extends Revision {

    public final long sequence;

    public InternalDocumentRevision(String id, String rev, boolean deleted, long sequence, DocumentBody body) {
        super(id, rev, body);
        this.deleted = deleted;
        this.sequence = sequence;
    }

    @Override
    public Map getAttachments() {
        return attachments;
    }

    public long getSequence() {
        return sequence;
    }
}
