/*
 * Stand-in for com.cloudant.sync.documentstore.DocumentStoreNotOpenedException (Cloudant Sync
 * Android 2.x, not served by any registry): thrown when DocumentStore.getInstance cannot open the
 * store's database.
 */
package com.cloudant.sync.documentstore;

public class DocumentStoreNotOpenedException extends Exception {

    public DocumentStoreNotOpenedException(Throwable cause) {
        super(cause);
    }
}
