/*
 * Supplies the SQLite database that a QueryStatement runs against.
 */
package app.query;

import android.database.sqlite.SQLiteDatabase;

/**
 * The open database a statement runs against.
 */
public interface QueryContext {

    SQLiteDatabase getDatabase();
}
