/*
 * Stand-in for com.cloudant.sync.documentstore.DocumentStore (Cloudant Sync Android 2.x, not served
 * by any registry): opens the document database kept in a directory and the query engine over it.
 * The key provider is accepted and not applied (see AndroidKeyProvider).
 */
package com.cloudant.sync.documentstore;

import com.cloudant.sync.datastore.encryption.AndroidKeyProvider;
import com.cloudant.sync.internal.documentstore.DatabaseImpl;
import com.cloudant.sync.query.Query;

import java.io.File;

public class DocumentStore {

    public final DatabaseImpl database;
    public final Query query;

    public DocumentStore(DatabaseImpl database) {
        this.database = database;
        this.query = new Query(database);
    }

    /**
     * Every call opens a fresh store here, while the library hands back the instance already open
     * for the same directory.
     */
    public static DocumentStore getInstance(File location, AndroidKeyProvider keyProvider)
            throws DocumentStoreNotOpenedException {
        try {
            return new DocumentStore(new DatabaseImpl(location));
        } catch (RuntimeException e) {
            throw new DocumentStoreNotOpenedException(e);
        }
    }

    public DatabaseImpl database() {
        return database;
    }

    public Query query() {
        return query;
    }

    public void close() {
        database.db.close();
    }
}
