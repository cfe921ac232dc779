/*
 * Builds a SQLite query over one table from the given columns, selection and arguments, and runs
 * it against the context's database. It then walks the cursor and closes it in a finally block,
 * whether or not the query throws.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import app.query.QueryContext;
import app.request.SelectionArgs;
import com.cloudant.sync.internal.util.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskHelper {
    public static List loadItems(QueryContext context, String table, String[] fields,
                                 String selection, SelectionArgs selectionArgs) {
        List itemList = new ArrayList();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = context.getDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(table);
            // A null projection map passes column names through unchanged.
            queryBuilder.setProjectionMap(null);
            // selectionArgs must be non-null, since toArray is called on it. groupBy, having, sort
            // order and limit are all null, so rows come back unordered and unlimited.
            cursor = queryBuilder.query(db, fields, selection, selectionArgs.toArray(), null, null, null, null);

            while (cursor.moveToNext()) {
            }
        } finally {
            // Runs whether the query succeeds or throws, so the cursor is released on both paths.
            DatabaseUtils.closeCursorQuietly(cursor);
        }

        return itemList;
    }
}
