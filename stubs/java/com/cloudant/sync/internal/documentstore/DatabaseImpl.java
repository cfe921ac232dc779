/*
 * Stand-in for com.cloudant.sync.internal.documentstore.DatabaseImpl (Cloudant Sync Android, not
 * served by any registry): the document database of one store, kept in SQLite under the store's
 * directory. Plainest form: one row per document holding its current revision (id, rev, deleted,
 * JSON body) with a local sequence number, plus replication checkpoints. It implements the app's
 * copy of the Database interface (dhq__.store.DocumentStore) and posts DocumentCreated /
 * DocumentUpdated on its event bus when a pulled revision is stored.
 */
package com.cloudant.sync.internal.documentstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.event.EventBus;
import com.cloudant.sync.event.notifications.DocumentCreated;
import com.cloudant.sync.event.notifications.DocumentUpdated;
import com.cloudant.sync.internal.util.DatabaseUtils;

import dhq__.store.ChangesFeed;
import dhq__.store.DocumentBody;
import dhq__.store.DocumentStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseImpl implements DocumentStore {

    public static final String COLUMNS = "docid, revid, deleted, sequence, json";

    public final File location;
    public final SQLiteDatabase db;
    public final EventBus eventBus = new EventBus();

    public DatabaseImpl(File location) {
        this.location = location;
        location.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(location, "db.sync"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS docs (sequence INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "docid TEXT UNIQUE NOT NULL, revid TEXT NOT NULL, deleted INTEGER NOT NULL DEFAULT 0, json BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS checkpoints (replicator TEXT PRIMARY KEY, sequence TEXT)");
    }

    @Override
    public int count() throws DocumentStoreException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM docs WHERE deleted = 0", null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            throw new DocumentStoreException(e);
        } finally {
            DatabaseUtils.closeCursorQuietly(cursor);
        }
    }

    @Override
    public List getAll() throws DocumentStoreException {
        return select("SELECT " + COLUMNS + " FROM docs WHERE deleted = 0 ORDER BY sequence", null);
    }

    @Override
    public List getDocuments(List ids) throws DocumentStoreException {
        String[] args = (String[]) ids.toArray(new String[ids.size()]);
        return select("SELECT " + COLUMNS + " FROM docs WHERE docid IN ("
                + DatabaseUtils.makePlaceholders(args.length) + ") ORDER BY sequence", args);
    }

    @Override
    public EventBus query() {
        return eventBus;
    }

    @Override
    public ChangesFeed getChanges(long since, int limit) throws DocumentStoreException {
        final List items = select("SELECT " + COLUMNS + " FROM docs WHERE sequence > ? ORDER BY sequence LIMIT ?",
                new String[]{String.valueOf(since), String.valueOf(limit)});
        final long last = items.isEmpty() ? since
                : ((InternalDocumentRevision) items.get(items.size() - 1)).getSequence();
        return new ChangesFeed() {
            @Override
            public long getSequence() {
                return last;
            }

            @Override
            public List getItems() {
                return items;
            }
        };
    }

    @Override
    public File getPath() {
        return location;
    }

    /**
     * Stores a revision pulled from a remote database as the document's current revision, unless
     * that revision is already stored. Returns the stored revision, or null when nothing changed.
     */
    public InternalDocumentRevision forceInsert(String docId, String revId, boolean deleted, DocumentBody body)
            throws DocumentStoreException {
        List existing = select("SELECT " + COLUMNS + " FROM docs WHERE docid = ?", new String[]{docId});
        InternalDocumentRevision previous = existing.isEmpty() ? null : (InternalDocumentRevision) existing.get(0);
        // A pulled revision is stored whenever its id differs from the stored one, even if it is
        // older; the library instead merges the pulled history into the document's revision tree
        // and keeps a winning revision.
        if (previous != null && previous.getRev().equals(revId)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("docid", docId);
        values.put("revid", revId);
        values.put("deleted", deleted ? 1 : 0);
        values.put("json", body.getBytes());
        long sequence;
        try {
            // REPLACE drops the old row, so the document gets a new, higher sequence.
            sequence = db.insertWithOnConflict("docs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            throw new DocumentStoreException(e);
        }
        InternalDocumentRevision stored = new InternalDocumentRevision(docId, revId, deleted, sequence, body);
        eventBus.post(previous == null ? new DocumentCreated(stored) : new DocumentUpdated(previous, stored));
        return stored;
    }

    public String getCheckpoint(String replicator) throws DocumentStoreException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT sequence FROM checkpoints WHERE replicator = ?", new String[]{replicator});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            throw new DocumentStoreException(e);
        } finally {
            DatabaseUtils.closeCursorQuietly(cursor);
        }
    }

    public void putCheckpoint(String replicator, String sequence) throws DocumentStoreException {
        ContentValues values = new ContentValues();
        values.put("replicator", replicator);
        values.put("sequence", sequence);
        try {
            db.insertWithOnConflict("checkpoints", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            throw new DocumentStoreException(e);
        }
    }

    public List select(String sql, String[] args) throws DocumentStoreException {
        List revisions = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                revisions.add(new InternalDocumentRevision(cursor.getString(0), cursor.getString(1),
                        cursor.getInt(2) == 1, cursor.getLong(3), new BasicDocumentBody(cursor.getBlob(4))));
            }
        } catch (RuntimeException e) {
            throw new DocumentStoreException(e);
        } finally {
            DatabaseUtils.closeCursorQuietly(cursor);
        }
        return revisions;
    }
}
