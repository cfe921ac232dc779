/*
 * Stand-in for com.cloudant.sync.documentstore.DocumentStoreException (Cloudant Sync Android 2.x,
 * not served by any registry): thrown when the local document store cannot be read or written.
 */
package com.cloudant.sync.documentstore;

public class DocumentStoreException extends Exception {

    public DocumentStoreException(Throwable cause) {
        super(cause);
    }
}
