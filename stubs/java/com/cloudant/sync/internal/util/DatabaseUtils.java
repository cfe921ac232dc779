/*
 * Stand-in for com.cloudant.sync.internal.util.DatabaseUtils (Cloudant Sync Android, not served by
 * any registry): SQL placeholder lists and quiet cursor closing.
 */
package com.cloudant.sync.internal.util;

import android.database.Cursor;

public class DatabaseUtils {

    /**
     * "?, ?, ?" for 3.
     */
    public static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    public static void closeCursorQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // closing quietly
        }
    }
}
