package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.UploadedVO;

import app.core.SessionState;
import app.dialogs.DownloadManagerView;
import flexjson.JSONSerializer;
import java.util.ConcurrentModificationException;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;
import org.json.JSONObject;

public class DbManager {

    public static DbManager instance;
    public final String logTag = DbManager.class.getSimpleName();

    /**
     * Lazily creates the single shared instance. The method is synchronized so that two threads
     * calling it at the same time cannot each create their own instance.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * Sets last_sync_on on every download_sync_table row with this request_id. If no row matches,
     * nothing changes. Any failure is logged and not rethrown.
     */
    public void updateDownloadLastSync(int request_id, String lastSync) {
        SQLiteStatement db = null;
        try {
            db = DatabaseHolder.getDatabase().compileStatement("UPDATE download_sync_table SET last_sync_on = ? WHERE request_id = ?;");
            db.bindString(1, lastSync);
            db.bindLong(2, request_id);
            db.execute();
            db.close();
        } catch (Exception e) {
            logError(e, "updateOfflineDownloadLastSync");
        }
    }

    /**
     * Returns true if any settings row for this device has proxy_settings exactly equal to "true".
     * The result is false when no row exists or when a read throws before a match is found.
     */
    public boolean isProxyEnabled(String phone) {
        boolean proxyEnabled = false;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT proxy_settings FROM settings_table WHERE device_id = ?;", new String[]{phone});
            if (cursor.moveToFirst()) {
                do {
                    // A null proxy_settings value throws here. The catch below then logs it and
                    // returns whatever was found in earlier rows.
                    if (cursor.getString(0).equals("true")) {
                        proxyEnabled = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return proxyEnabled;
    }

    /**
     * Keeps at most 25 cached entries. Below that limit it only inserts a new cid. Once the limit
     * is reached it overwrites the row or rows holding the oldest timestamp.
     */
    public void cacheTempJson(String cid, DataVO vo) {
        SQLiteStatement db = null;
        try {
            long timestamp = System.currentTimeMillis();
            JSONSerializer serializer = new JSONSerializer();
            String json = serializer.deepSerialize(vo);
            // Every single quote is doubled before storing, so "it's" is stored as "it''s".
            // Readers of long_json see this doubled form.
            String longJson = json.replaceAll("'", "''");
            int count = getTempCacheCount();
            // Below the limit, a cid that is already cached keeps its old JSON and timestamp. This
            // call does not refresh it.
            if (count < 25) {
                if (!recordExists(cid, "tempCacheLongJSON", "_cid")) {
                    db = DatabaseHolder.getDatabase().compileStatement("INSERT INTO tempCacheLongJSON(_cid, long_json, timestamp) values (?,?,?)");
                    db.bindString(1, cid);
                    db.bindString(2, longJson);
                    db.bindLong(3, timestamp);
                    db.execute();
                    db.close();
                }
            } else {
                // cache is full: overwrite the oldest entry
                if (hasTable("tempCacheLongJSON")) {
                    // min(timestamp) always returns exactly one row. It is NULL when the table is
                    // empty, and getLong then yields 0.
                    Cursor cur = DatabaseHolder.getDatabase().rawQuery("SELECT min (timestamp) FROM tempCacheLongJSON;", null);
                    Utils.logMessage("d", "cur count", "" + cur.getCount());
                    long lastTimeStamp = 0;
                    if (cur.getCount() > 0) {
                        Utils.logMessage("d", "value inside cursor=", "" + cur.toString());
                        if (cur.moveToFirst()) {
                            do {
                                lastTimeStamp = cur.getLong(0);
                            } while (cur.moveToNext());
                        }
                        // Matches by timestamp, not by cid. Every row sharing the oldest timestamp
                        // is overwritten with this same cid and JSON.
                        db = DatabaseHolder.getDatabase().compileStatement("UPDATE tempCacheLongJSON SET _cid = ?,long_json = ?,timestamp = ? WHERE timestamp = ?;");
                        db.bindString(1, cid);
                        db.bindString(2, json);
                        db.bindString(3, String.valueOf(System.currentTimeMillis()));
                        db.bindString(4, String.valueOf(lastTimeStamp));
                        db.execute();
                        db.close();
                        cur.close();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void updatePendingSubmissionData(String cid, String data) {
        SQLiteStatement db;
        try {
            db = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_submissions_table SET dataarray = ? WHERE _cid = ?;");
            db.bindString(1, data);
            db.bindString(2, cid);
            db.execute();
            db.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void insertSaveToDownloads(String cid, DataVO vo, long isNotification, long isInbox) {
        SQLiteStatement db = null;
        try {
            // An empty cid is skipped without writing anything. A null cid throws, and the
            // exception is logged by the catch.
            if (cid.isEmpty()) {
                return;
            }
            JSONSerializer serializer = new JSONSerializer();
            db = DatabaseHolder.getDatabase().compileStatement("INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads) values (?,?,?,?)");
            // Quotes are doubled here as well, so a stored "a'b" reads back as "a''b".
            String longJson = serializer.deepSerialize(vo).replaceAll("'", "''");
            db.bindString(1, cid);
            db.bindString(2, longJson);
            // isNotification is bound to is_inbox and isInbox to is_downloads, following the
            // parameter order.
            db.bindLong(3, isNotification);
            db.bindLong(4, isInbox);
            db.execute();
        } catch (Exception e) {
            Utils.logException(e, "insertToSaveToDownloadsTable", DbManager.class.getSimpleName());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void updateQuizAnswers(String qCid, JSONArray answersArray) {
        SQLiteStatement db = null;
        try {
            // Underscores are turned into 'x' before matching, so "q_12" is looked up as "qx12".
            // Stored question_cid values must use the same form.
            qCid = qCid.replace("_", "x");
            // Blank or single-space ids are skipped, so no update is issued for them.
            if (qCid != null && !qCid.equals("") && !qCid.equals(" ")) {
                db = DatabaseHolder.getDatabase().compileStatement("UPDATE quiz_answers_table SET answers_selected = ? WHERE question_cid = ? ;");
                db.bindString(1, answersArray.toString());
                db.bindString(2, qCid);
                db.execute();
                db.close();
            }
        } catch (Exception e) {
            Utils.logException(e, "updateQuizAnswersTable", "DBManager");
        }

    }

    public void updateQuizAttemptCount(String cid, int count) {
        SQLiteStatement db = null;
        try {
            // Null, empty and single-space cids are ignored without touching the table.
            if (cid != null && !cid.equals("") && !cid.equals(" ")) {
                db = DatabaseHolder.getDatabase().compileStatement("UPDATE quiz_attempt_count_table SET attempt_count = ? WHERE _cid = ?;");
                db.bindLong(1, count);
                db.bindString(2, cid);
                db.execute();
                db.close();
            }
        } catch (Exception e) {
            Utils.logException(e, "updateQuizAttemptCount", "DBManager");
        }
    }

    /**
     * Counts rows by stepping through the cursor. On any failure it returns the number counted so
     * far, which is 0 if the query itself failed.
     */
    public int countPendingNotifications() {
        Cursor cursor = null;
        int counter = 0;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("select * from pending_notifications_table;", null);
            if (cursor.moveToFirst()) {
                do {
                    counter++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counter;
    }

    /**
     * Builds the lock JSON from the first al_new_table row only. Returns null when there are no
     * records or when reading fails.
     */
    public JSONObject getAccountLockJson() {
        JSONObject accountLockJSON = null;
        Cursor cursor = null;
        String lockKey = null;
        String lockMessage = null;
        String infoUrl = null;
        String imgUrl = null;
        String actionButtonText = null;
        try {
            if (hasAlNewRecords()) {
                cursor = DatabaseHolder.getDatabase().rawQuery("SELECT * FROM al_new_table;", null);
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column. The getString call then
                    // throws, and the catch turns that into a null result.
                    lockKey = cursor.getString(cursor.getColumnIndex("al_key"));
                    lockMessage = cursor.getString(cursor.getColumnIndex("al_message"));
                    infoUrl = cursor.getString(cursor.getColumnIndex("al_infourl"));
                    imgUrl = cursor.getString(cursor.getColumnIndex("al_imageurl"));
                    actionButtonText = cursor.getString(cursor.getColumnIndex("al_actionbuttontext"));
                    accountLockJSON = new JSONObject();
                    accountLockJSON.put("account_lock_key", lockKey);
                    accountLockJSON.put("lock_msg", lockMessage);
                    accountLockJSON.put("info_url", infoUrl);
                    accountLockJSON.put("img_url", imgUrl);
                    accountLockJSON.put("action_button_text", actionButtonText);
                }
            }

        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return accountLockJSON;
    }

    /**
     * Only ConcurrentModificationException and SQLException are caught here. Other runtime
     * exceptions propagate to the caller.
     */
    public void saveReshareAuthorList(String feedid, String cid, List reshareAuthorList) {
        // update the feed's row if one exists, else insert a new one
        SQLiteStatement db = null;
        JSONSerializer serializer = new JSONSerializer();
        try {
            String json = serializer.deepSerialize(reshareAuthorList);
            String resultJsonStr = json.replaceAll("'", "''");

            // The update path stores the JSON as serialized. The insert path stores it with single
            // quotes doubled.
            if (hasReshareAuthors(feedid)) {
                db = DatabaseHolder.getDatabase().compileStatement("UPDATE reshareAuthorList_table SET feed_id = ?,_cid = ?"
                        + ",reshare_author_list = ? WHERE feed_id = ?;");
                db.bindString(1, feedid);
                db.bindString(2, cid);
                db.bindString(3, json);
                db.bindString(4, feedid);
                db.execute();
                db.close();
            } else {
                db = DatabaseHolder.getDatabase().compileStatement("INSERT INTO reshareAuthorList_table(feed_id, _cid, reshare_author_list) values (?,?,?)");
                db.bindString(1, feedid);
                db.bindString(2, cid);
                db.bindString(3, resultJsonStr);
                db.execute();
                db.close();
            }
        } catch (ConcurrentModificationException ce) {
            Utils.logException(ce, "", "");
        } catch (SQLException e) {
            Utils.logException(e, "", "");
        }
    }

    public void deleteVideoDownloading(String cid) {
        try {
            SQLiteStatement db = DatabaseHolder.getDatabase().compileStatement("DELETE FROM video_downloading_table WHERE _videocid = ?;");
            db.bindString(1, cid);
            db.execute();
            db.close();
            // Listeners are notified only after the delete has executed without throwing.
            DownloadManagerView.getInstance().notifyContentDeleted(cid);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Only the value is bound as a parameter. tableName and columnName are spliced straight into
     * the SQL, so they must be identifiers chosen in code.
     */
    public void deleteRowByColumn(String value, String tableName, String columnName) {
        try {
            SQLiteStatement db = DatabaseHolder.getDatabase().compileStatement("DELETE FROM " + tableName + " WHERE " + columnName + " = ?;");
            db.bindString(1, value);
            db.execute();
            db.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * If several rows share the device id, the last row's token wins. Returns null when no row
     * exists.
     */
    public String getAccessToken(String phoneNumber) {
        String accessToken = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT access_token FROM user_id_table WHERE device_id = ?;", new String[]{phoneNumber});
            if (cursor.moveToFirst()) {
                do {
                    accessToken = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accessToken;
    }

    /**
     * Inserts a user row keyed by device_id, or updates four of its columns if the row already
     * exists. On update, deviceRegistered and regId are left unchanged.
     */
    public void saveUserId(String userId, String phoneNumber, String regId, String authresp, String channel, String deviceRegistered, String channelId) {
        SQLiteStatement insertDb;
        try {
            //update the record if it is already present
            if (!recordExists(phoneNumber, "user_id_table", "device_id")) {
                insertDb = DatabaseHolder.getDatabase().compileStatement("INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered) values (?,?,?,?,?,?,?)");
                insertDb.bindString(1, userId);
                insertDb.bindString(2, phoneNumber);
                insertDb.bindString(3, regId);
                insertDb.bindString(4, authresp);
                insertDb.bindString(5, channel);
                insertDb.bindString(6, channelId);
                insertDb.bindString(7, deviceRegistered);
                insertDb.execute();
                insertDb.close();
            } else {
                // Both branches write the same four columns with the same values. They differ only
                // in the order of the writes.
                if (!channel.equals("")) {
                    updateColumn(phoneNumber, channel, "user_id_table", "channel", "device_id");
                    updateColumn(phoneNumber, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(phoneNumber, authresp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(phoneNumber, userId, "user_id_table", "user_id", "device_id");
                } else {
                    updateColumn(phoneNumber, userId, "user_id_table", "user_id", "device_id");
                    updateColumn(phoneNumber, channel, "user_id_table", "channel", "device_id");
                    updateColumn(phoneNumber, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(phoneNumber, authresp, "user_id_table", "getAuthResp", "device_id");
                }
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * The delete runs only if reminder_table exists. Only SQLException is caught.
     */
    public void deleteReminder(String id) {
        SQLiteStatement db;
        try {
            if (hasTable("reminder_table")) {
                db = DatabaseHolder.getDatabase().compileStatement("DELETE FROM reminder_table WHERE _id = ?;");
                db.bindString(1, id);
                db.execute();
                db.close();
            }
        } catch (SQLException e) {
            Utils.logException(e, "deleteSpecificReminder", "DBManager");
        }
    }

    public int getPendingUploadSyncCount(String userId) {
        Cursor cursor = null;
        int counter = 0;
        try {
            // Counts rows for this microapp plus rows whose microapp_id is the empty string. With
            // 3 and 2 such rows, the result is 5.
            cursor = DatabaseHolder.getDatabase().rawQuery("select COUNT(*) from upload_sync_table where microapp_id=? OR microapp_id='';", new String[]{userId});
            if (cursor.moveToFirst()) {
                // COUNT(*) always yields one row, so the result is 0 only for an empty match or a
                // failure.
                counter = Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception e) {
            Utils.logException(e, "getPendingUploadSyncCount", "DBManager");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counter;
    }

    public void insertUploadSync(String remote_url, String request_method, String request_data, String upload_image_path, String last_sync_on,
                                 String request_header, int timeout, String microApp_ID) {

        SQLiteStatement db;
        try {
            db = DatabaseHolder.getDatabase().compileStatement("INSERT INTO upload_sync_table(remote_url , request_method , request_data , upload_image_path , last_sync_on ,request_header ,timeout ,microapp_id) values (?,?,?,?,?,?,?,?)");
            db.bindString(1, remote_url);
            db.bindString(2, request_method);
            db.bindString(3, request_data);
            db.bindString(4, upload_image_path);
            db.bindString(5, last_sync_on);
            db.bindString(6, request_header);
            db.bindLong(7, timeout);
            db.bindString(8, microApp_ID);
            db.execute();
            db.close();
        } catch (Exception e) {
            logError(e, "insertUploadSyncTable");
        }
    }

    public String getLastOfflineDay(int id) {
        Cursor cur = null;
        String offlineday = "";
        try {
            // Reads access_interval_check_table. Returns "" when no row matches; if several rows
            // match, the last one wins.
            cur = DatabaseHolder.getDatabase().rawQuery("SELECT update_lastoffline_day FROM access_interval_check_table WHERE _id = "
                    + "?;", new String[]{String.valueOf(id)});
            if (cur.moveToFirst()) {
                do {
                    offlineday = cur.getString(0);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return offlineday;
    }

    public void saveLastOfflineDay(String days) {
        SQLiteStatement insertDb;
        try {
            // The single row is addressed as _id 1. The insert path does not set _id explicitly.
            if (recordExists("1", "offlline_days_table", "_id")) {
                insertDb = DatabaseHolder.getDatabase().compileStatement("UPDATE offlline_days_table SET update_lastoffline_day = ? WHERE _id = 1;");
                insertDb.bindString(1, days);
                insertDb.execute();
                insertDb.close();
            } else {
                insertDb = DatabaseHolder.getDatabase().compileStatement("INSERT INTO offlline_days_table(update_lastoffline_day) values (?)");
                insertDb.bindString(1, days);
                insertDb.execute();
                insertDb.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Upserts the serialized upload keyed by its cid. Unlike the other writers, it stores the JSON
     * without doubling quotes.
     */
    public void saveFileUploading(UploadedVO vo) {
        SQLiteStatement insertDb;
        try {

            JSONSerializer serializer = new JSONSerializer();
            String resultJsonStr = serializer.deepSerialize(vo);
            if (!recordExists(vo.getCid(), "file_uploading_table", "_cid")) {
                insertDb = DatabaseHolder.getDatabase().compileStatement("INSERT INTO file_uploading_table(_cid, dataarray) values (?,?)");
                insertDb.bindString(1, vo.getCid());
                insertDb.bindString(2, resultJsonStr);
                insertDb.execute();
                insertDb.close();
            } else {
                updateColumn(vo.getCid(), resultJsonStr, "file_uploading_table", "dataarray", "_cid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void clearSettings() {
        try {
            // Removes every settings row, including proxy_settings for all devices.
            SQLiteStatement insertDb = DatabaseHolder.getDatabase().compileStatement("DELETE" + "  FROM settings_table;");
            insertDb.execute();
            insertDb.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Only the last row's JSON is kept. Returns an empty object when the table is empty or a row
     * fails to parse.
     */
    public JSONObject getRawInboxData() {
        JSONObject inboxJson = new JSONObject();
        Cursor cur = null;
        try {
            cur = DatabaseHolder.getDatabase().rawQuery("SELECT * FROM raw_inbox_data_table ;", null);

            if (cur.moveToFirst()) {
                do {
                    String inboxStr = cur.getString(cur.getColumnIndex("inbox_data_json"));
                    inboxJson = new JSONObject(inboxStr);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getRawInboxDataFromDb");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return inboxJson;
    }

    /**
     * Same rule as getRawInboxData: the last row wins, and the result is an empty object when
     * there are no rows or on failure.
     */
    public JSONObject getRawAppMeta() {
        JSONObject inboxJson = new JSONObject();
        Cursor cur = null;
        try {
            cur = DatabaseHolder.getDatabase().rawQuery("SELECT * FROM raw_app_meta_table ;", null);

            if (cur.moveToFirst()) {
                do {
                    String inboxStr = cur.getString(cur.getColumnIndex("app_meta_json"));
                    inboxJson = new JSONObject(inboxStr);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            logError(e, "getRawAppMetaFromDb");
        } finally {
            if (cur != null)
                cur.close();
        }
        return inboxJson;
    }

    public void updateOfflineSync(OfflineSyncVO sync) {
        try {
            // Booleans are stored as 1 and 0 in the integer columns.
            int isDelete, isComplete, isCorrupted;

            if (sync.isDelete()) {
                isDelete = 1;
            } else {
                isDelete = 0;
            }

            if (sync.isComplete()) {
                isComplete = 1;
            } else {
                isComplete = 0;
            }

            if (sync.isCorrupted()) {
                isCorrupted = 1;
            } else {
                isCorrupted = 0;
            }

            ContentValues values = new ContentValues();
            values.put("last_sync_on", sync.getLastSyncOn());
            values.put("is_delete", isDelete);
            values.put("number_of_retries", sync.getNumberOfRetries());
            values.put("is_complete", isComplete);
            values.put("response", sync.getResponsePath());
            values.put("is_corrupted", isCorrupted);

            String[] whereArgs = {"" + sync.getRequestID()};
            // Matches on the id column using the request id as text. If no row matches, nothing is
            // written.
            DatabaseHolder.getDatabase().update("offline_sync_table", values, "id = ?", whereArgs);
        } catch (Exception e) {
            Utils.logException(e, "updateOfflineSyncVO", "DBManager");
        }
    }

    public JSONArray getRecentMicroAppsJson() {
        JSONArray rawRecentMicroAppJson = new JSONArray();
        // Returns at most 10 categories, newest _time first.
        String[] selectionArgs = {String.valueOf(10)};
        // This query runs outside the try block, so a failure here propagates to the caller
        // instead of returning an empty array.
        Cursor cursor = DatabaseHolder.getDatabase().rawQuery("SELECT _categoryid FROM recent_microapp_table ORDER BY _time DESC LIMIT ?", selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String cid = cursor.getString(0);
                    // If the category is missing from the current meta, cvo is whatever
                    // findCategoryInMeta returns. Any exception stops the loop, and the entries
                    // added so far are kept.
                    CategoryVO cvo = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), cid);
                    JSONObject cJson = new JSONObject();
                    Utils.putCategoryJson(cvo, cJson);
                    rawRecentMicroAppJson.put(cJson);
                }
            } catch (Exception e) {
                Utils.logException(e, "getRecentMicroAppJSON", "DBManager");
            } finally {
                cursor.close();
            }
        }
        return rawRecentMicroAppJson;
    }

}
