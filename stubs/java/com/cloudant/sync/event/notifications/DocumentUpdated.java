/*
 * Stand-in for com.cloudant.sync.event.notifications.DocumentUpdated (Cloudant Sync Android, not
 * served by any registry): posted on a database's event bus when a stored document gets a new
 * revision (a deletion included).
 */
package com.cloudant.sync.event.notifications;

import dhq__.store.Revision;

public class DocumentUpdated {

    public final Revision prevDocument;
    public final Revision newDocument;

    public DocumentUpdated(Revision prevDocument, Revision newDocument) {
        this.prevDocument = prevDocument;
        this.newDocument = newDocument;
    }
}
