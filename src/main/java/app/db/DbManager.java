/*
 * Wraps one shared SQLCipher database, reached through DatabaseHolder.getDatabase(), behind a
 * lazily created singleton whose methods each run one small read or write against a named table.
 * Writes compile an SQLiteStatement, bind the arguments, execute it and close it; reads run
 * rawQuery, walk the Cursor and close it in a finally block. Objects are stored as JSON text,
 * written with flexjson's deepSerialize and read back with JSONDeserializer, while org.json and
 * Gson are used for a few tables. Many writes are upserts: recordExists, rowExists or a similar
 * probe chooses between INSERT and UPDATE. Most methods catch their own exceptions and log or
 * print them, so callers get a default value (null, empty, false, 0 or -1) instead of an
 * exception.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.DomainVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;
import com.google.gson.Gson;

import app.core.SessionState;
import app.core.SyncChecker;
import app.dialogs.DownloadManagerView;
import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in the database, so the one instance serves only as the entry point; the only
 * instance field is the log tag.
 */
public class DbManager {

    /**
     * Null until the first getInstance call and then reused for the life of the process.
     */
    public static DbManager instance;
    /**
     * Prefix for the messages the catch blocks print to System.out, giving output such as
     * "DbManager :<exception text>".
     */
    public final String logTag = DbManager.class.getSimpleName();

    /**
     * Synchronized on the class, so two threads that call this at the same moment still end up
     * with the same DbManager.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * Stamps last_sync_on on one download_sync_table row found by request_id; getDownloadSyncList
     * later compares this value with sync_duration to decide whether the row is due again. An
     * unknown request_id updates nothing and raises no error.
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
     * Returns true when any settings_table row for this device holds proxy_settings exactly "true"
     * (the comparison is case-sensitive). No row, any other value or an error gives false.
     */
    public boolean isProxyEnabled(String phone) {
        boolean proxyEnabled = false;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT proxy_settings FROM settings_table WHERE device_id = ?;", new String[]{phone});
            if (cursor.moveToFirst()) {
                do {
                    // A NULL column throws here; the catch prints it and the method returns
                    // whatever earlier rows had already set.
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
     * Keeps tempCacheLongJSON as a bounded cache of at most 25 rows keyed by _cid. Below 25 rows
     * it inserts the cid unless it is already there, and an existing cid is left untouched here
     * because saveDataVO is the path that refreshes one. At 25 rows or more it reuses the row with
     * the smallest timestamp, replacing its cid, JSON and timestamp. Exceptions are swallowed
     * without any log.
     */
    public void cacheTempJson(String cid, DataVO vo) {
        SQLiteStatement db = null;
        try {
            long timestamp = System.currentTimeMillis();
            JSONSerializer serializer = new JSONSerializer();
            String json = serializer.deepSerialize(vo);
            // Doubling each single quote means the inserted text holds '' wherever the serialized
            // object had '.
            String longJson = json.replaceAll("'", "''");
            // The count is taken before the insert, so with 24 rows this call adds the 25th and
            // the next call with a new cid takes the replace branch.
            int count = getTempCacheLongJsonCount();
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
                    // An aggregate query returns exactly one row, so the loop below reads a single
                    // value: the oldest timestamp in the cache.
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
                        // Rows are matched by timestamp, so every row that shares the oldest value
                        // is overwritten; for example two rows both stamped 1000 would both take
                        // the new cid.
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

    /**
     * Overwrites dataarray on every pending_submissions_table row with this _cid, whatever its
     * _apiname. insertPendingSubmission adds rows and deletePendingSubmission removes them.
     */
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

    /**
     * Adds one saveToDownloads row. An empty cid returns before anything is compiled, and a null
     * cid throws and is logged. No existence check is made here, so repeated calls issue repeated
     * INSERTs.
     */
    public void insertSaveToDownloads(String cid, DataVO vo, long isNotification, long isInbox) {
        SQLiteStatement db = null;
        try {
            if (cid.isEmpty()) {
                return;
            }
            JSONSerializer serializer = new JSONSerializer();
            db = DatabaseHolder.getDatabase().compileStatement("INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads) values (?,?,?,?)");
            String longJson = serializer.deepSerialize(vo).replaceAll("'", "''");
            db.bindString(1, cid);
            db.bindString(2, longJson);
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

    /**
     * Stores the selected answers as the JSONArray's text. Before matching, every "_" in the cid
     * becomes "x", the same mapping insertQuizAnswers and getQuizAnswers apply, so "q_1_a" is
     * stored and looked up as "qx1xa".
     */
    public void updateQuizAnswers(String qCid, JSONArray answersArray) {
        SQLiteStatement db = null;
        try {
            // A null qCid throws NullPointerException on this call and is logged by the catch;
            // blank ids such as "" or " " are skipped by the test that follows.
            qCid = qCid.replace("_", "x");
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

    /**
     * Sets attempt_count on an existing quiz_attempt_count_table row. It never inserts, so the
     * first count must come from insertQuizAttemptCount; null, "" and " " ids are ignored.
     */
    public void updateQuizAttemptCount(String cid, int count) {
        SQLiteStatement db = null;
        try {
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
     * Counts every pending_notifications_table row, clicked or not, by stepping through the
     * cursor; countUnclickedNotifications is the variant limited to _IsClicked = 0. Any error
     * gives 0.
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
     * Builds the account-lock JSON from the first al_new_table row, renaming the columns: al_key
     * becomes account_lock_key, al_message lock_msg, al_infourl info_url, al_imageurl img_url and
     * al_actionbuttontext action_button_text. It returns null when the table is empty or an error
     * occurs, so callers must check for null.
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
            // hasAlNewRecords runs its own query, so a table with rows is read twice: once for the
            // probe and once here.
            if (hasAlNewRecords()) {
                cursor = DatabaseHolder.getDatabase().rawQuery("SELECT * FROM al_new_table;", null);
                if (cursor.moveToFirst()) {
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
     * Upsert keyed by feed_id, in which hasReshareAuthors chooses between UPDATE and INSERT. Only
     * ConcurrentModificationException, raised if the list changes while deepSerialize walks it,
     * and SQLException are caught, so other runtime errors reach the caller.
     */
    public void saveReshareAuthorList(String feedid, String cid, List reshareAuthorList) {
        // update the feed's row if one exists, else insert a new one
        SQLiteStatement db = null;
        JSONSerializer serializer = new JSONSerializer();
        try {
            String json = serializer.deepSerialize(reshareAuthorList);
            String resultJsonStr = json.replaceAll("'", "''");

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

    /**
     * Removes the video_downloading_table row for this cid and then tells DownloadManagerView the
     * content is gone. The notification runs only when compiling and executing the delete did not
     * throw.
     */
    public void deleteVideoDownloading(String cid) {
        try {
            SQLiteStatement db = DatabaseHolder.getDatabase().compileStatement("DELETE FROM video_downloading_table WHERE _videocid = ?;");
            db.bindString(1, cid);
            db.execute();
            db.close();
            DownloadManagerView.getInstance().notifyContentDeleted(cid);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Generic delete that binds only the value. The table and column names are spliced into the
     * SQL text, so they must be real identifiers, or compileStatement throws and the catch just
     * prints the error.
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
     * Returns access_token for the device row, or null when there is no row or the read fails.
     * When several rows match, the loop keeps the last one read.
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
     * Upsert on user_id_table keyed by device_id. A new device gets one INSERT of all seven
     * columns. An existing device gets four updateColumn calls instead, which leave
     * registration_id and deviceRegistered as they were; both update branches write the same four
     * columns and differ only in order.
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
                // A null channel throws here, the catch prints it, and nothing is updated.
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
     * Deletes one reminder by exact _id once hasTable confirms reminder_table exists;
     * deleteReminder2 removes a whole family of ids by prefix.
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

    /**
     * Counts the upload_sync_table rows for this micro app plus the rows whose microapp_id is
     * empty, since an empty id matches every micro app. The COUNT is read as text and parsed, and
     * an error gives 0.
     */
    public int getPendingUploadSyncCount(String userId) {
        Cursor cursor = null;
        int counter = 0;
        try {
            // For example, two rows tagged with userId plus one row with microapp_id "" give 3;
            // getUploadSyncsByMicroApp uses the same filter, so the two agree.
            cursor = DatabaseHolder.getDatabase().rawQuery("select COUNT(*) from upload_sync_table where microapp_id=? OR microapp_id='';", new String[]{userId});
            if (cursor.moveToFirst()) {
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

    /**
     * Queues one upload request without supplying request_id; getAllUploadSyncs returns it later
     * and deleteUploadSync removes it by that id. bindString rejects null, so any null string
     * argument ends in the catch and nothing is inserted.
     */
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

    /**
     * Reads update_lastoffline_day from access_interval_check_table for the given _id, the value
     * updateLastOfflineDay writes. It returns "" when the row is absent and the last value read
     * when several match; the no-argument overload reads offlline_days_table instead.
     */
    public String getLastOfflineDay(int id) {
        Cursor cur = null;
        String offlineday = "";
        try {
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

    /**
     * Keeps one logical row in offlline_days_table: it updates _id 1 when that row exists and
     * otherwise inserts without an _id. Later calls take the update path only if the inserted row
     * received _id 1, the same row getLastOfflineDay() reads.
     */
    public void saveLastOfflineDay(String days) {
        SQLiteStatement insertDb;
        try {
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
     * Upsert of an UploadedVO keyed by its cid. The JSON is stored exactly as deepSerialize
     * produced it; getUploadingFiles, getUploadedFile and isFileUploading read it back.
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

    /**
     * Deletes every settings_table row, so isProxyEnabled, isSecurityEnabled, getWifiSetting and
     * getRoamingSetting return their defaults until insertSettings runs again.
     */
    public void clearSettings() {
        try {
            SQLiteStatement insertDb = DatabaseHolder.getDatabase().compileStatement("DELETE" + "  FROM settings_table;");
            insertDb.execute();
            insertDb.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Parses inbox_data_json from each raw_inbox_data_table row in turn and returns the last one
     * parsed, or an empty JSONObject when there are no rows. A row that fails to parse ends the
     * loop and leaves the previous row's object as the result. insertRawInboxData appends, so the
     * table can hold older rows unless deleteRawInboxData ran first.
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
     * Same pattern as getRawInboxData for app_meta_json: the last parsed row wins, and an empty
     * object is returned when the table is empty. insertRawAppMeta and deleteRawAppMeta are the
     * matching writer and cleaner.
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

    /**
     * Writes the changing state of one offline request back by its id. The three booleans become 1
     * or 0, and last_sync_on, the retry count and the response path are copied. The url, method
     * and other fields set at insert time are not touched.
     */
    public void updateOfflineSync(OfflineSyncVO sync) {
        try {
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

            // The id travels as text bound to "id = ?"; request 42, for example, gives whereArgs
            // {"42"}.
            String[] whereArgs = {"" + sync.getRequestID()};
            DatabaseHolder.getDatabase().update("offline_sync_table", values, "id = ?", whereArgs);
        } catch (Exception e) {
            Utils.logException(e, "updateOfflineSyncVO", "DBManager");
        }
    }

    /**
     * Returns up to 10 recently opened micro apps as category JSON, newest _time first. Each
     * category id is resolved against the session's meta through Utils. The query itself runs
     * before the try, so its failure reaches the caller; a failure while building an entry ends
     * the loop and returns the entries already added.
     */
    public JSONArray getRecentMicroAppsJson() {
        JSONArray rawRecentMicroAppJson = new JSONArray();
        // LIMIT takes the bound string "10".
        String[] selectionArgs = {String.valueOf(10)};
        Cursor cursor = DatabaseHolder.getDatabase().rawQuery("SELECT _categoryid FROM recent_microapp_table ORDER BY _time DESC LIMIT ?", selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String cid = cursor.getString(0);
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

    /**
     * True when the shared database handle has been opened and is still open.
     */
    public boolean isReady() {
        // Reads the field directly instead of calling getDatabase(), so this check only inspects
        // the handle.
        SQLiteDatabase db = DatabaseHolder.database;
        return db != null && db.isOpen();
    }

    /**********************************************
     * Getting user id table data
     **********************************************/
    public String getRefreshToken(String deviceId)
    {
        // Returns the refresh_token stored for the device, or null when no row exists or the read
        // fails; with several rows the last one read wins.
        String queryString;
        Cursor cursor = null;
        String refreshToken = null;
        try {
            queryString = "SELECT refresh_token FROM user_id_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            if (cursor.moveToFirst()) {
                do {
                    refreshToken = cursor.getString(0);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return refreshToken;
    }
    /**********************************************
     * Saving user id table
     **********************************************/
    public void saveUserIdData(String userId,String deviceId,String registrationId,String getAuthResp,String channel,String deviceRegistered, String channelId, String accessToken, String refreshToken, long expiresIn, String tokenSavedAt) {
        // Extends saveUserId with the token columns. A new device gets one INSERT of all eleven
        // columns. An existing one gets eight single-column updates, with expires_in written
        // through updateLongColumn; the two update branches write the same columns in a different
        // order.
        try {
            SQLiteStatement statement;

            if (!recordExists(deviceId, "user_id_table", "device_id")) {
                String insertSql = "INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)";
                statement = DatabaseHolder.getDatabase().compileStatement(insertSql);

                statement.bindString(1, userId);
                statement.bindString(2, deviceId);
                statement.bindString(3, registrationId);
                statement.bindString(4, getAuthResp);
                statement.bindString(5, channel);
                statement.bindString(6, channelId);
                statement.bindString(7, deviceRegistered);
                statement.bindString(8, accessToken);
                statement.bindString(9, refreshToken);
                statement.bindLong(10, expiresIn);
                statement.bindString(11, tokenSavedAt);
                statement.execute();
                statement.close();
            } else if (!channel.equals("")) {
                updateColumn(deviceId, channel, "user_id_table", "channel", "device_id");
                updateColumn(deviceId, channelId, "user_id_table", "channel_id", "device_id");
                updateColumn(deviceId, getAuthResp, "user_id_table", "getAuthResp", "device_id");
                updateColumn(deviceId, userId, "user_id_table", "user_id", "device_id");
                updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");
                updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");
                updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");
                updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
            } else {
                updateColumn(deviceId, userId, "user_id_table", "user_id", "device_id");
                updateColumn(deviceId, channel, "user_id_table", "channel", "device_id");
                updateColumn(deviceId, channelId, "user_id_table", "channel_id", "device_id");
                updateColumn(deviceId, getAuthResp, "user_id_table", "getAuthResp", "device_id");
                updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");
                updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");
                updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");
                updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
            }
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    /**********************************************
     * Updates the open time of the microapplication
     **********************************************/
    public final void updateRecentMicroAppTime(String categoryID) {
        // Sets _time to now on one recent_microapp_table row. getRecentMicroAppsJson orders by
        // this value, so the call moves the app to the front; insertRecentMicroApp calls it when
        // the row already exists.
        try {
            long timeInlong = System.currentTimeMillis();
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE recent_microapp_table SET _time = ? WHERE _categoryid = ?;");
            statement.bindLong(1, timeInlong);
            statement.bindString(2, categoryID);
            statement.execute();
            statement.close();
        }
        catch (Exception e)
        {
            Utils.logException(e,"deleteFromRecentMicroAppTable","DBManager");
        }
    }
    /**********************************************
     * Get expires_in value
     **********************************************/
    public long getExpiresIn(String deviceId)
    {
        // Returns expires_in as a long. It is 0 when no row matches, and getLong also gives 0 for
        // a NULL column, so the two cases look alike.
        String queryString;
        Cursor cursor = null;
        long expiresIn = 0;
        try {
            queryString = "SELECT expires_in FROM user_id_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            if (cursor.moveToFirst()) {

                do {
                    expiresIn = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return expiresIn;
    }

    /**********************************************
     * Get Registration_Id of user_id table
     **********************************************/
    public String getRegistrationId(String deviceId)
    {
        // Defaults to "" rather than null, unlike getAccessToken, so the result is null only when
        // the stored column itself is NULL.
        String queryString;
        Cursor cursor = null;
        String registrationId = "";
        try {
            queryString = "SELECT registration_id FROM user_id_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            if (cursor.moveToFirst()) {

                do {
                    registrationId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return registrationId;
    }

    /**********************************************
     * Inserting video downloading table
     **********************************************/
    public void insertVideoDownloading(String videoId,String downloadPercentage,String status, String downloadCid){
        // Inserts a fresh download row only when none exists for videoId, and leaves an existing
        // row unchanged. The downloadCid argument goes into chunk_index, download_task_id starts
        // at 0 and the location path starts empty; updateDownloadTaskDetails fills those in. There
        // is no try here, so database errors reach the caller.
        Date date = new Date();
        String dateStr = Utils.formatDate(date,"yyyy-MM-dd HH:mm:ss");
        long time = Utils.parseDateTimeMillis(dateStr);
        if(!recordExists(videoId,"video_downloading_table","_videocid")) {
            String insertSql = "INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)";
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(insertSql);
            statement.bindString(1, videoId);
            statement.bindString(2, downloadPercentage);
            statement.bindString(3, downloadCid);
            statement.bindString(4, status);
            statement.bindLong(5, time);
            statement.bindLong(6, 0);
            statement.bindString(7, "");
            statement.execute();
            statement.close();
        }
    }

    /**********************************************
     * Updates is_downloads of the saveToDownloads table.
     **********************************************/
    public void setIsDownloads(String cid,long is_downloads)
    {
        // Sets is_downloads on an existing saveToDownloads row, bound as text such as "1".
        // getSavedDownloadsLongJson returns only rows where it equals 1. An empty cid is ignored
        // and SQL errors are swallowed.
        SQLiteStatement statement;
        try {
            if (!cid.isEmpty()) {
                String sql = "UPDATE saveToDownloads SET is_downloads = ? WHERE _cid = ?;";
                statement = DatabaseHolder.getDatabase().compileStatement(sql);
                statement.bindString(1, String.valueOf(is_downloads));
                statement.bindString(2, cid);
                statement.execute();
                statement.close();
            }
        } catch (SQLException e) {
        }
    }

    /**********************************************
     * Getting last token saved time
     **********************************************/
    public String getTokenSavedAt(String deviceId)
    {
        // Returns token_saved_at as stored text, "" when the device has no row; saveUserIdData and
        // saveTokens write it.
        String queryString;
        Cursor cursor = null;
        String tokenSavedTime = "";

        try {
            queryString = "SELECT token_saved_at FROM user_id_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            if (cursor.moveToFirst()) {

                do {
                    tokenSavedTime = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tokenSavedTime;
    }

    /**********************************************
     * Getting list of resharers
     **********************************************/
    public List getReshareAuthorList(String cid)
    {
        // Reads the list that saveReshareAuthorList stores, looking it up by _cid. Column index 3
        // of SELECT * is read as the JSON, so this relies on the table's column order. With
        // several rows for the cid the last one wins, and no row returns an empty list.
        String queryString;
        Cursor cursor = null;
        List list=new ArrayList();
        JSONDeserializer deserial;
        deserial= new JSONDeserializer();
        try {
            queryString = "select * from reshareAuthorList_table WHERE _cid = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{cid});
            if (cursor.moveToFirst()) {
                do {
                   list = (List) deserial.deserialize(cursor.getString(3));
                } while (cursor.moveToNext());

            }
        }catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    /**********************************************
     * Inserts a video downloading row, or updates its download date
     **********************************************/
    public void saveVideoDownloading(String videoId,String downloadPercentage,String status,String downloadCid, long timestamp){
        // Like insertVideoDownloading but takes the timestamp from the caller and refreshes
        // download_date on an existing row instead of skipping it. That reorders
        // getDownloadingVideoIds, which sorts by download_date descending.
        try {
            if(!recordExists(videoId,"video_downloading_table","_videocid")) {
                String insertSql = "INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)";
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(insertSql);
                statement.bindString(1, videoId);
                statement.bindString(2, downloadPercentage);
                statement.bindString(3, downloadCid);
                statement.bindString(4, status);
                statement.bindLong(5, timestamp);
                statement.bindLong(6, 0);
                statement.bindString(7, "");
                statement.execute();
                statement.close();
            }
            else{
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE video_downloading_table SET download_date = ? WHERE _videocid = ?;");
                statement.bindLong(1, timestamp);
                statement.bindString(2, videoId);
                statement.execute();
                statement.close();
            }
        }catch (Exception e)
        {
            System.out.println(e.toString());
        }
    }
    /**********************************************
     * Saves the long json of a post to the saveToDownloads table.
     **********************************************/
    public void saveLongJson(String cid,DataVO dataVO){
        // Replaces long_json on an existing saveToDownloads row with the JSON exactly as
        // serialized. Nothing happens when no row has this cid or when the cid is empty.
        try {
            if (!cid.isEmpty()) {
                String post_json_string = new JSONSerializer().deepSerialize(dataVO);
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE saveToDownloads SET long_json = ? WHERE _cid = ?;");
                statement.bindString(1, post_json_string);
                statement.bindString(2, cid);
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        }

    }

    /**********************************************
     * Getting domain list from db
     **********************************************/
    public ArrayList getDomains()
    {
        // Builds DomainVO objects from columns 0 and 1 of SELECT *, read as protocol and host
        // name. This relies on domain_table having those two columns first, in the order
        // insertDomain writes them.
        String queryString;
        Cursor cursor = null;
        ArrayList domainList = new ArrayList();
        try {
            queryString = "SELECT * FROM domain_table;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, null);
            if (cursor.moveToFirst()) {
                do {
                    DomainVO baseObj =new DomainVO();
                    baseObj.setProtocol(cursor.getString(0));
                    baseObj.setHostName(cursor.getString(1));
                    domainList.add(baseObj);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            Utils.logException(e,"","");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return domainList;
    }
    /**********************************************
     * Getting seamless data of seamless_data_table table
     **********************************************/
    public SeamlessDataVO getSeamlessData(String wifiIp)
    {
        // Deserializes seamless_data for a wifi id and returns null when there is no row. Calling
        // deserialize without a target type relies on the class name flexjson writes into the
        // JSON, which is what saveSeamlessData stores.
        String queryString;
        JSONDeserializer deserial;
        Cursor cursor = null;
        deserial= new JSONDeserializer();
        SeamlessDataVO seamlessDataVO=null;
        try {
            queryString = "SELECT seamless_data FROM seamless_data_table WHERE wifi_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{wifiIp});
            if (cursor.moveToFirst()) {
                do {
                    seamlessDataVO=(SeamlessDataVO)deserial.deserialize(cursor.getString(0));

                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return seamlessDataVO;
    }
    /**********************************************
     * Al_new_table
     **********************************************/

    public boolean hasAlNewRecords() {
        // True when al_new_table has at least one row, since moveToFirst fails on an empty cursor.
        // Any error, such as the table not existing yet, gives false.
        boolean isRecords = false;
        Cursor cursor = null;
        try {
            String queryString = "SELECT * FROM al_new_table;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, null);
            isRecords = cursor.moveToFirst();
        } catch (Exception e) {
            Utils.logMessage("v","DBManager",e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isRecords;
    }

    /**********************************************
     * Saves seamless data to seamless_data_table table.
     **********************************************/
    public void saveSeamlessData(String wifiIp, SeamlessDataVO seamlessDataVO){
        // Update only: rewrites seamless_data on the row with this wifi_id and does nothing when
        // none exists. The one-argument overload checks existence first and inserts when needed.
        SQLiteStatement statement;
        try {
            String post_json_string = new JSONSerializer().deepSerialize(seamlessDataVO);
            statement = DatabaseHolder.getDatabase().compileStatement("UPDATE seamless_data_table SET seamless_data = ? WHERE wifi_id = ?;");
            statement.bindString(1, post_json_string);
            statement.bindString(2, wifiIp);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            Utils.logException(e,"","");
        }

    }

    /**********************************************
     * Getting download sync list
     **********************************************/
    public ArrayList getDownloadSyncList()
    {
        // Returns only the download sync entries that are due. SyncChecker.isOlderThanHours judges
        // each row from last_sync_on and sync_duration, rows not yet due are left out, and the
        // returned objects carry only id, URL and local path.
        String queryString;
        Cursor cursor = null;
        ArrayList DownloadSync = new ArrayList();
        try {
            queryString = "SELECT request_id , remote_url , local_path , last_sync_on , sync_duration FROM download_sync_table;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, null);
            if (cursor.moveToFirst()) {
                do {
                    String lastSyncDate = cursor.getString(3);
                    int duration = cursor.getInt(4);
                    boolean isAllowed = SyncChecker.getInstance().isOlderThanHours(lastSyncDate,duration);
                    if(isAllowed) {
                        DownloadSyncVO baseObj = new DownloadSyncVO();
                        baseObj.setRequestID(cursor.getInt(0));
                        baseObj.setRemoteUrl(cursor.getString(1));
                        baseObj.setLocalPath(cursor.getString(2));
                        DownloadSync.add(baseObj);
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            Utils.logException(e,"","");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return DownloadSync;
    }

    /**********************************************
     * Getting security settings from db
     **********************************************/
    public boolean isSecurityEnabled(String deviceId)
    {
        // Same rule as isProxyEnabled, applied to security_settings: true only when some row for
        // the device holds exactly "true".
        String queryString;
        String securitySettings;
        Cursor cursor = null;
        boolean isSecurityEnabled = false;
        try {
            queryString = "SELECT security_settings FROM settings_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            if (cursor.moveToFirst()) {

                do {
                    securitySettings=cursor.getString(0);
                    if(securitySettings.equals("true"))//Checking security is enabled.
                        isSecurityEnabled=true;
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isSecurityEnabled;
    }

    /**********************
     * EXTERNAL API
     *********************/
    public Boolean recordExists(String id, String tableName, String column) {
        // Generic probe behind most upserts here: true when at least one row has column = id.
        // Table and column are spliced into the SQL, while the value is bound. Any error,
        // including an unknown table, returns false, which makes callers take their insert path.
        String queryString;
        Cursor cursor = null;
        boolean isExists = false;
        try {
            queryString = "SELECT " + column + " FROM " + tableName + " WHERE " + column + " = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{id});
            isExists = cursor.moveToFirst();
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isExists;
    }

    /**********************************************
     * Update long column values to database table
     **********************************************/
    public void updateLongColumn(String columnID, long rowValue, String tableName, String columnName, String columnIDName) {
        SQLiteStatement statement;
        try {

            // The long is bound as its decimal text, so 3600 becomes "3600"; the column's SQLite
            // type affinity decides how it is stored.
            String sql = "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " + columnIDName + " = ?;";
            statement = DatabaseHolder.getDatabase().compileStatement(sql);
            statement.bindString(1, String.valueOf(rowValue));
            statement.bindString(2, columnID);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    /**********************************************
     * Getting app_notification table values
     **********************************************/
    public ArrayList getAppNotifications(String appId)
    {
        // Lists the unclicked notifications (_IsClicked = 0) of one app.
        // markAppNotificationClicked and markNotificationClickedById set the flag to 1, which
        // drops entries from this list.
        String queryString;
        Cursor cursor = null;
        ArrayList appNotifications = new ArrayList();
        try {
            queryString = "SELECT _appdata , _nid FROM app_notification_table WHERE _appid = ? AND _IsClicked = 0;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{appId});
            if (cursor.moveToFirst()) {
                do {
                    AppNotificationVO baseObj = new AppNotificationVO();
                    baseObj.setNotiAppData(cursor.getString(0));
                    baseObj.setNotiId(cursor.getInt(1));
                    appNotifications.add(baseObj);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            Utils.logException(e,"","");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return appNotifications;
    }

    /**
     * Reads one reminder by exact _id into a ReminderModel, or returns null when it is absent or
     * the read fails. The try-with-resources closes the cursor both on the early return and on the
     * fall-through.
     */
    public ReminderModel getReminder(String rid) {
        try {
            String GET_REMINDER_QUERY = "SELECT * FROM reminder_table WHERE _id = ?;";
            try (Cursor dataCursor = DatabaseHolder.getDatabase().rawQuery(GET_REMINDER_QUERY, new String[]{rid})) {
                // Moving to the first row if the cursor contains data
                if (dataCursor.moveToFirst()) {
                    // Extracting the reminder fields from the specified columns in the cursor
                    String title = dataCursor.getString(dataCursor.getColumnIndex("_title"));
                    String discription = dataCursor.getString(dataCursor.getColumnIndex("_description"));
                    String time = dataCursor.getString(dataCursor.getColumnIndex("_time"));
                    String repetition = dataCursor.getString(dataCursor.getColumnIndex("_repetition"));
                    String payload = dataCursor.getString(dataCursor.getColumnIndex("_payload"));
                    long type = dataCursor.getLong(dataCursor.getColumnIndex("_NotificationType"));
                    return new ReminderModel(rid, title, discription, time, repetition, payload, type);
                }
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        }
        return null;
    }

    /**
     * Two-column form of recordExists, true when one row matches both values; saveCacheData uses
     * it with _cid and _categoryid.
     */
    public Boolean recordExistsForPair(String id,String id2, String tableName, String column,String column2) {
        String queryString;
        Cursor cursor = null;
        boolean isExists = false;
        try {
            queryString = "SELECT " + column + " FROM " + tableName + " WHERE " + column + " = ? AND "+column2+" = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{id, id2});
            isExists = cursor.moveToFirst();
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isExists;
    }

	/**
	 * Refreshes a tempCacheLongJSON row that already exists, writing new JSON and a current
	 * timestamp, so that row is no longer the oldest one cacheTempJson would evict. A cid that is
	 * not cached is handed to cacheTempJson, which may insert it or replace the oldest entry.
	 */
	public void saveDataVO(String cid, DataVO vo) {
		try {

			if (recordExists(cid, "tempCacheLongJSON", "_cid")) {

				String json = new JSONSerializer().deepSerialize(vo);

				SQLiteStatement updateData = DatabaseHolder.getDatabase()
						.compileStatement("UPDATE " + "tempCacheLongJSON"
								+ " SET " + "long_json" + " = ?, " + "timestamp" + " = ? WHERE " + "_cid" + " = ?;");
				updateData.bindString(1, json);
				updateData.bindString(2, String.valueOf(System.currentTimeMillis()));
				updateData.bindString(3, cid);
				updateData.execute();

				updateData.close();

			} else {
				getInstance().cacheTempJson(cid, vo);
			}
		} catch (Exception e) {
			Utils.logException(e,"","");
		}
	}

	/**
	 * Runs the same query as recordExists and gives the same result; the key argument can name any
	 * column.
	 */
	public Boolean rowExists(String id, String table, String primaryKey) {
		Cursor rowCheckCursor = null;
		boolean recordExists = false;
		try {
			rowCheckCursor = DatabaseHolder.getDatabase()
					.rawQuery(
							"SELECT " + primaryKey + " FROM " + table
									+ " WHERE " + primaryKey + " = ?;", new String[]{id});
			recordExists = rowCheckCursor.moveToFirst();

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {
			if (rowCheckCursor != null && !rowCheckCursor.isClosed()) {
				rowCheckCursor.close();
			}
		}
		return recordExists;
	}

	/**
	 * Loads every queued upload into UploadSyncVo objects, mapping the nine selected columns by
	 * position in the order the SELECT lists them.
	 */
	public ArrayList getAllUploadSyncs() {
		Cursor cursor = null;
		ArrayList data = new ArrayList();

		try {
			cursor = DatabaseHolder
					.getDatabase()
					.rawQuery(
							"SELECT "
									+ "request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id"
									+ " FROM upload_sync_table;", null);

			if (cursor.moveToFirst()) {
				do {

					UploadSyncVo vo = new UploadSyncVo();
					vo.setRequestID(cursor.getInt(0));
					vo.setRemoteUrl(cursor.getString(1));
					vo.setRequestMethod(cursor.getString(2));
					vo.setRequestData(cursor.getString(3));
					vo.setUploadImagePath(cursor.getString(4));
					vo.setLastSyncOn(cursor.getString(5));
					vo.setRequestHeader(cursor.getString(6));
					vo.setRequestTimeout(cursor.getInt(7));
					vo.setMicroAppID(cursor.getString(8));
					data.add(vo);
				}

				while (cursor.moveToNext());

			}

		} catch (Exception e) {
			Utils.logException(e,"","");

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Uses the same filter as getPendingUploadSyncCount, the micro app's rows plus rows with a
	 * blank microapp_id, so the list size equals that count.
	 */
	public ArrayList getUploadSyncsByMicroApp(String microAppID) {
		Cursor cursor = null;
		ArrayList data = new ArrayList();

		try {
			cursor = DatabaseHolder
					.getDatabase()
					.rawQuery(
							"SELECT "
									+ "request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id"
									+ " FROM upload_sync_table WHERE microapp_id=? OR microapp_id='';", new String[]{microAppID});

			if (cursor.moveToFirst()) {
				do {

					UploadSyncVo vo = new UploadSyncVo();
					vo.setRequestID(cursor.getInt(0));
					vo.setRemoteUrl(cursor.getString(1));
					vo.setRequestMethod(cursor.getString(2));
					vo.setRequestData(cursor.getString(3));
					vo.setUploadImagePath(cursor.getString(4));
					vo.setRequestHeader(cursor.getString(6));
					vo.setRequestTimeout(cursor.getInt(7));
					vo.setMicroAppID(cursor.getString(8));
					data.add(vo);
				}

				while (cursor.moveToNext());

			}

		} catch (Exception e) {
			Utils.logException(e,"","");

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Returns only the values, without their keys, of every row for the micro app and environment,
	 * both local and global.
	 */
	public ArrayList getAllLocalStorageValues(String microAppID, String envType){
		Cursor cursor = null;
		ArrayList<String> data = new ArrayList<String>();

		try {
			cursor = DatabaseHolder.getDatabase()
					.rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND env_type = ?",
							new String[] {microAppID, envType});

			if (cursor.moveToFirst()) {
				do {
					data.add(cursor.getString(0));
				}

				while (cursor.moveToNext());

			}

		} catch (Exception e) {
			logError(e, "getAllValuesFromLocalStorageTable");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Returns the chunk_index text, which insertVideoDownloading and saveVideoDownloading fill
	 * from their downloadCid argument; null when no row matches.
	 */
	public String getChunkIndex(String videocid1) {
		Cursor downloadingCursor = null;
		String data = null;
		try {
			downloadingCursor = DatabaseHolder
					.getDatabase()
					.rawQuery(
							"SELECT chunk_index FROM video_downloading_table WHERE _videocid = ?;",
							new String[]{videocid1});
			if (downloadingCursor.moveToFirst()) {
				do {

					data = downloadingCursor.getString(0);

				}

				while (downloadingCursor.moveToNext());
			}

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {

			if (downloadingCursor != null) {
				downloadingCursor.close();
			}

		}
		return data;

	}

	/**
	 * Finds a stored notification with the same cid and a description equal when case is ignored,
	 * copies its unique id into vo and returns vo. It returns null when nothing matches or on
	 * error; saveNotification then updates in place with that id instead of inserting.
	 */
	public NotificationsVO matchNotificationUniqueId(NotificationsVO vo) {
		try {
			if (recordExists(vo.getId(), "notifications_table", "_cid")) {
				ArrayList notificationList = getNotifications(vo.getId());
				for (int i = 0; i < notificationList.size(); i++) {
					NotificationsVO nvo = ((NotificationsVO) notificationList
							.get(i));
					if (nvo.getDesc().equalsIgnoreCase(vo.getDesc())) {
						vo.setUniqueId(nvo.getUniqueId());
						return vo;
					}
				}
			}
			return null;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/**
	 * Reads an integer stored as text from a table keyed by device_id. It returns 3 when no row
	 * matches; if parsing fails, the exception is printed and the value read before it is kept, so
	 * rows "1" then "x" give 1.
	 */
	public int getIntColumn(String column, String TableName, String DeviceID) {

		Cursor getDownloadStatusCursor = null;
		int value = 3;
		try {
			getDownloadStatusCursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT " + column + " FROM " + TableName
							+ " WHERE device_id = ?;", new String[]{DeviceID});
			if (getDownloadStatusCursor.moveToFirst()) {
				do {

					value = Integer
							.parseInt(getDownloadStatusCursor.getString(0));

				} while (getDownloadStatusCursor.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {

			if (getDownloadStatusCursor != null) {
				getDownloadStatusCursor.close();
			}
		}
		return value;
	}

	/**
	 * True only when the stored status_download equals "true" in any letter case; with no row the
	 * status stays "" and the result is false.
	 */
	public boolean isVideoDownloadStatusTrue(String videocid) {
		Cursor getDownloadStatusCursor = null;
		String bool = "";

		try {
			getDownloadStatusCursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT " + "status_download" + " FROM "
							+ "video_downloading_table" + " WHERE "
							+ "_videocid" + " = ?;", new String[]{videocid});
			if (getDownloadStatusCursor.moveToFirst()) {
				do {

					bool = getDownloadStatusCursor.getString(0);

				} while (getDownloadStatusCursor.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {

			if (getDownloadStatusCursor != null) {
				getDownloadStatusCursor.close();
			}
		}
		return bool.equalsIgnoreCase("true");

	}

	/**
	 * Returns user_id for the device, or null when there is no row or the read fails; with several
	 * rows the last one wins.
	 */
	public String getUserId(String deviceID) {

		Cursor getDownloadStatusCursor = null;
		String userID = null;
		try {

			String userIDQuery = "SELECT " + "user_id" + " FROM "
					+ "user_id_table" + " WHERE " + "device_id" + " = ?;";

			getDownloadStatusCursor = DatabaseHolder.getDatabase().rawQuery(
					userIDQuery, new String[]{deviceID});
			if (getDownloadStatusCursor.moveToFirst()) {
				do {

					userID = getDownloadStatusCursor.getString(0);

				} while (getDownloadStatusCursor.moveToNext());
			}
		} catch (Exception e) {
			Utils.logException(e,"","");
		}

		finally {

			if (getDownloadStatusCursor != null) {
				getDownloadStatusCursor.close();
			}

		}
		return userID;

	}

	/**
	 * Returns the drafts of one type, or of either of two types when contentType2 is not null.
	 * Column 2 of SELECT * is read as the serialized UploadedVO that saveSentDraft stored.
	 */
	public ArrayList getSentDrafts(String contentType, String contentType2) {

		Cursor cursorSentDraft = null;
		ArrayList<UploadedVO> data = new ArrayList<UploadedVO>();
		JSONDeserializer<UploadedVO> des = new JSONDeserializer<UploadedVO>();
		try {
			if (contentType2 == null) {
				cursorSentDraft = DatabaseHolder.getDatabase().rawQuery(
						"select * from " + "sent_draft_table"
								+ " WHERE type = ?;", new String[]{contentType});
			} else {
				cursorSentDraft = DatabaseHolder.getDatabase().rawQuery(
						"select * from " + "sent_draft_table"
								+ " WHERE type = ? OR type = ?;" , new String[]{contentType, contentType2});
			}

			if (cursorSentDraft.moveToFirst()) {
				do {

					UploadedVO vo = des.deserialize(cursorSentDraft.getString(2));
					data.add(vo);
				}

				while (cursorSentDraft.moveToNext());

			}

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {

			if (cursorSentDraft != null && !cursorSentDraft.isClosed()) {
				cursorSentDraft.close();
			}
		}
		return data;
	}

	/**
	 * A global key (isGlobalKey 1) is first looked up across all micro apps and environments. If
	 * more than one global row has the key, the lookup narrows to this micro app's global row. A
	 * local key must match micro app, environment and is_global 0. The first value found is
	 * returned, or "" when none is found; on error the failure is also sent to the plugin
	 * callback.
	 */
	public String getLocalStorageValue(String microAppID, String key, Context ctx, CallbackContext callbackContext, String envType, long isGlobalKey) {
		String value = "";

		Cursor cursor = null;
		try {
			if (isGlobalKey == 1) {
				cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE " +
								"(is_global = 1 ) AND key = ?",
						new String[]{key});
				// several global entries share the key: narrow the lookup to this micro app
				if(cursor.getCount() > 1){
					// For example, if apps A and B each stored a global "theme", the count is 2
					// and A gets its own row's value; with only one such row, any app gets that
					// row's value.
					cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE " +
									"(is_global = 1 ) AND microapp_id = ? AND key = ?",
							new String[]{microAppID, key});
				}

			} else {
				cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE " +
								"(microapp_id = ? AND env_type = ?)  AND is_global = 0 AND key = ?",
						new String[]{microAppID, envType, key});
			}

			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			DronaHQStorage.sendError(ctx.getResources().getString(R.string.failed_to_get_value),
					callbackContext);
			logError(e, "getValueFromLocalStorageTable");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return value;
	}
	/**
	 * True when any row in microapp_local_storage_table has this key, whatever its micro app,
	 * scope or environment; saveLocalStorageData and removeFromLocalStorage use it as their first
	 * test.
	 */
	public Boolean isKeyPresent(String key) {

		Cursor cursor = null;
		boolean isPresent = false;
		try {
			cursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT value FROM microapp_local_storage_table WHERE key = ?;",
					new String[]{key});
			isPresent = cursor.moveToFirst();

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isPresent;
	}

	/**
	 * True for a local row (is_global '0') of this micro app, key and environment; this is the row
	 * the local UPDATE and DELETE elsewhere target.
	 */
	public Boolean isLocalKeyExists(String microappID, String key, String envType) {
		Cursor cursor = null;
		boolean isPresent = false;
		try {
			cursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT value FROM microapp_local_storage_table WHERE microapp_id = ?"
							+ " AND key = ? AND is_global = '0' AND env_type = ?;",
					new String[]{microappID, key, envType});
			isPresent = cursor.moveToFirst();

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isPresent;
	}

	/**
	 * True when the key exists as a global row owned by this micro app in this environment, or as
	 * a global row of any app with permission "true" in any environment. The global UPDATE and
	 * DELETE use a similar condition but also require env_type on both branches.
	 */
	public Boolean isGlobalKeyPresent(String microappID, String key, String envType) {
		Cursor cursor = null;
		boolean isPresent = false;
		try {
			cursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT value FROM microapp_local_storage_table WHERE ((microapp_id = ?"
							+ " AND is_global = '1' AND env_type = ?"
							+ ") OR (is_global = '1' AND permission = 'true'))  AND key = ?;",
					new String[]{microappID, envType, key});
			isPresent = cursor.moveToFirst();

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isPresent;
	}

	/**
	 * True for any global row with the key, from any micro app or environment.
	 */
	public Boolean isGlobalKeyExists(String key) {
		Cursor cursor = null;
		boolean isPresent = false;
		try {
			cursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT value FROM microapp_local_storage_table WHERE is_global = '1' AND key = ?;",
					new String[]{key});
			isPresent = cursor.moveToFirst();

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isPresent;
	}

	/**
	 * Returns every UploadedVO in file_uploading_table, reading column 1 of SELECT * as the JSON
	 * saveFileUploading stored. A row that fails to deserialize ends the loop and returns the
	 * objects already collected.
	 */
	public ArrayList getUploadingFiles() {
		Cursor cursorUpload = null;
		ArrayList<UploadedVO> data = new ArrayList<UploadedVO>();

		JSONDeserializer<UploadedVO> des = new JSONDeserializer<UploadedVO>();
		try {
			cursorUpload = DatabaseHolder.getDatabase().rawQuery(
					"select * from file_uploading_table;", null);

			if (cursorUpload.moveToFirst()) {
				do {

					UploadedVO vo = des.deserialize(cursorUpload.getString(1));

					data.add(vo);
				}

				while (cursorUpload.moveToNext());

			}

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {

			if (cursorUpload != null && !cursorUpload.isClosed()) {
				cursorUpload.close();
			}
		}
		return data;
	}

	/**
	 * Returns every reminder whose _id matches cid + "_%"; deleteReminder2 deletes with the same
	 * pattern. In LIKE, "_" matches any one character, so for cid "r1" the pattern matches "r1_7"
	 * and also "r12".
	 */
	public ArrayList getRemindersById(String cid) {

		Cursor rowCheckCursor = null;
		ArrayList reminders = new ArrayList();

		try {
			rowCheckCursor = DatabaseHolder.getDatabase().rawQuery(
					"select * from " + "reminder_table"
							+ " WHERE _id LIKE ?;", new String[]{cid + "_%"});

			if (rowCheckCursor.moveToFirst()) {
				do {
					String id = rowCheckCursor.getString(rowCheckCursor
							.getColumnIndex("_id"));
					String title = rowCheckCursor.getString(rowCheckCursor
							.getColumnIndex("_title"));
					String NOT = rowCheckCursor.getString(rowCheckCursor
							.getColumnIndex("_description"));
					String time = rowCheckCursor.getString(rowCheckCursor
							.getColumnIndex("_time"));
					String rep = rowCheckCursor.getString(rowCheckCursor
							.getColumnIndex("_repetition"));
					String notificationText = rowCheckCursor
							.getString(rowCheckCursor
									.getColumnIndex("_payload"));
					long notificationType = rowCheckCursor.getLong(rowCheckCursor
							.getColumnIndex("_NotificationType"));

					ReminderModel rm = new ReminderModel(id, title, NOT, time,
							rep, notificationText, notificationType);

					reminders.add(rm);

				} while (rowCheckCursor.moveToNext());

			}

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {
			if (rowCheckCursor != null && !rowCheckCursor.isClosed()) {
				rowCheckCursor.close();
			}
		}
		return reminders;
	}

	/**
	 * Sets percentage and status text on one download row. isVideoDownloadPending reads both back
	 * and treats status "false" with 0 < percentage < 100 as pending, and it parses the percentage
	 * as an int.
	 */
	public void updateDownloadStatus(String id, String percentage, String value) {

		try {

			SQLiteStatement updateData = DatabaseHolder
					.getDatabase()
					.compileStatement(
							"UPDATE video_downloading_table SET percentage_download = ?"
									+ " , status_download = ? WHERE _videocid = ?;");
			updateData.bindString(1, percentage);
			updateData.bindString(2, value);
			updateData.bindString(3, id);
			updateData.execute();

			updateData.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Generic single-column UPDATE used by the upserts: the value is bound as text, while table,
	 * column and key names are spliced in. No matching row means no change, and a null value makes
	 * bindString throw, which is only printed.
	 */
	public void updateColumn(String id, String value, String tableName,
							 String columnName, String primaryKey) {

		try {

			SQLiteStatement updateData = DatabaseHolder.getDatabase()
					.compileStatement(
							"UPDATE " + tableName + " SET " + columnName
									+ " = ? WHERE " + primaryKey
									+ " = ?;");
			updateData.bindString(1, value);
			updateData.bindString(2, id);
			updateData.execute();

			updateData.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns video cids newest download_date first, leaving out "" and " ".
	 * clearAllTablesOnMigration keeps the data rows of exactly these cids.
	 */
	public ArrayList getDownloadingVideoIds() {

		Cursor downloadingCursor = null;

		ArrayList<String> data = new ArrayList<String>();
		try {
			downloadingCursor = DatabaseHolder
					.getDatabase()
					.rawQuery(
							"select _id, _videocid, percentage_download, chunk_index, status_download from video_downloading_table order by download_date desc ;",
							null);

			if (downloadingCursor.moveToFirst()) {
				do {

					String videocid1 = downloadingCursor.getString(1);

					if (videocid1.equals(" ") || videocid1.equals("")) {
					} else {
						data.add(videocid1);
					}


				} while (downloadingCursor.moveToNext());
			}

		} catch (Exception e) {
			System.out.println(this.logTag
					+ " :" + e);

		} finally {

			if (downloadingCursor != null && !downloadingCursor.isClosed()) {
				downloadingCursor.close();
			}

		}
		return data;

	}

	/**
	 * Logs the same exception twice through Utils: once with the caller's title and the class tag,
	 * and once with empty labels.
	 */
	public final void logError(Exception e, String title) {
		Utils.logException(e,title,"DBManager");
		Utils.logException(e,"","");
	}

	//check whether reshare authors are stored for the given feed
	public final boolean hasReshareAuthors(String feedId){
		// Uses getCount() > 0 rather than moveToFirst, with the same result. An error returns
		// false, which sends saveReshareAuthorList to its insert branch.
		Cursor c = null;
		try{
			c = DatabaseHolder.getDatabase().rawQuery("SELECT  * FROM reshareAuthorList_table WHERE feed_id = ?;",new String[]{feedId});
			if (c.getCount() > 0){
				return true;
			}
		}catch (Exception e){
			Utils.logException(e,"","");
		}finally{
			if (c!=null){
				c.close();
			}
		}
		return false;
	}

	/**
	 * Returns a Boolean: true when some other micro app owns a global row with this key and
	 * permission "false". saveLocalStorageData and removeFromLocalStorage refuse the global write
	 * or delete when this is true.
	 */
	public Boolean getLocalStorageValue(String mappId,String key, String isPermission) {
		Cursor c=null;
		Boolean value=false;
		try {

			String selectQuery = "SELECT value FROM microapp_local_storage_table WHERE " +
					"(microapp_id != ? AND (is_global = '1' AND permission = 'false')) AND key = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery , new String[]{mappId, key});
			if (c.moveToFirst()) {
				value=true;
			}

		} catch (Exception e) {
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null && !c.isClosed()){
				c.close();
			}
		}
		return  value;
	}

	/**
	 * The int id goes into the SQL as a quoted literal, so 7 becomes _nid = '7'. The method
	 * returns the last matching _appid, or null.
	 */
	public String getNotificationAppId(int notificationId){
		net.sqlcipher.Cursor c=null;
		String appId=null;
		try{
			String selectQuery = "SELECT _appid FROM app_notification_table WHERE _nid = '"+notificationId+"';";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do
				{
					appId=c.getString(0);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Utils.logException(e, "", "");
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return appId;
	}
	/**
	 * Inserts when al_new_table is empty and otherwise runs the UPDATE below, with key bound to
	 * its WHERE clause. Errors go to logError.
	 */
	public void insertAccountLockInfo(String key,String message,String infoURl,
									  String imageUrl, String actionButtonText){
		try {
			if(!getInstance().hasAlNewRecords()) {
				SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("INSERT INTO al_new_table(al_key, al_message, al_infourl, al_imageurl, al_actionbuttontext) values (?,?,?,?,?)");
				sql.bindString(1, key);
				sql.bindString(2, message);
				sql.bindString(3, infoURl);
				sql.bindString(4, imageUrl);
				sql.bindString(5, actionButtonText);
				sql.execute();
				sql.close();
			}else{
				SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE al_new_table SET al_infourl = ?, al_message = ?, " +
						"al_imageurl = ?, al_actionbuttontext = ? WHERE key = ?");
				sql.bindString(1,infoURl);
				sql.bindString(2,message);
				sql.bindString(3,imageUrl);
				sql.bindString(4,actionButtonText);
				sql.bindString(5,key);
				sql.execute();
				sql.close();
			}
		}catch (Exception e){
			logError(e, "insertAccountLockInformation");
		}
	}
	//check if meta data is in db
	public boolean isMetaDataInDb(){
		// True when the single meta row with _id 1 exists; insertMetaData uses this to choose
		// between INSERT and updateMetaData.
		Cursor c=null;
		try {
			String selectQuery = "SELECT meta_data_array FROM meta_data_table WHERE _id = 1;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			return c.moveToFirst();
		}catch (Exception e){
			logError(e, "isMetaDATAinDB");
		}finally {
			if(c!=null && !c.isClosed()){
		        c.close();
			}
		}
		return false;
	}

	/**
	 * Reads __IsBookMarked from the first row. Only the value 1 counts, and no row or any error
	 * gives false; the two-argument saveBookmark writes this column.
	 */
	public boolean isBookmarked(String cid){
		Cursor c=null;
		try{
			String selectQuery = "select __IsBookMarked from bookmark_table where _cid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid});
			if (c.moveToFirst()) {
				if(c.getInt(0) == 1){
					return true;
				}else {
					return false;
				}
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return false;
	}
    /**
     * Adds an app notification with _IsClicked 0 so it appears in getAppNotifications. No
     * duplicate check is made on _nid.
     */
    public void insertAppNotification(int _nId,String _appId,String appData, String nTimeStamp){
        try {
            SQLiteStatement sql=DatabaseHolder.getDatabase().compileStatement("INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
            sql.bindLong(1, _nId);
            sql.bindString(2,_appId);
            sql.bindString(3,appData);
            sql.bindString(4,nTimeStamp);
            sql.bindLong(5,0);
            sql.execute();
            sql.close();
        }catch (Exception e){
            logError(e, "insertAppNotificationsTable");
        }
    }
	/**
	 * Pending means status_download is "false" in any case and percentage_download is strictly
	 * between 0 and 100. For example ("false", "45") is pending, while ("false", "100") and
	 * ("true", "45") are not; with no row the status stays "" and the result is false.
	 */
	public boolean isVideoDownloadPending(String _cid)
	{
		Cursor c=null;
		int percentage=0;
		String status = "";
		String percentage_temp="";
		try {
			String selectQuery = "SELECT status_download,percentage_download "
					+ "FROM video_downloading_table WHERE _videocid = ?;";

			c = DatabaseHolder.getDatabase().rawQuery(
					selectQuery, new String[]{_cid});
			if (c.moveToFirst()){
				do
				{
					status = c.getString(0);
					percentage_temp =c.getString(1);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		if(percentage_temp != null && !percentage_temp.isEmpty()) {
			// parseInt runs outside the try, so a non-numeric percentage such as "45.5" throws
			// NumberFormatException to the caller.
			percentage = Integer.parseInt(percentage_temp);
		}
		if (status.equalsIgnoreCase("false") && percentage>0 && percentage<100)
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the caller's default when no row matches or the query fails. Otherwise the last row
	 * decides, and any value other than "false" (ignoring case) counts as true, so "no" gives
	 * true.
	 */
	public boolean getDeviceBooleanFlag(String deviceId,String tableName, String fieldName, boolean result){
		Cursor c=null;
		try {
			String selectQuery = "SELECT " + fieldName + " FROM " + tableName + " WHERE device_id = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery , new String[]{deviceId});
			if (c.moveToFirst()) {
				do
				{
					String result_temp = c.getString(0);
					if (result_temp.equalsIgnoreCase("false"))
					{
						result=false;
					}
					else
					{
						result=true;
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return result;
	}

	/**
	 * Upsert into cache_table keyed by the pair (cid, category). The existence check and the
	 * update use the _cid argument, while the insert's _cid is datavoObj.getCid().
	 */
	public void saveCacheData(String _cid,String category_id, DataVO datavoObj) {
		JSONSerializer serializer=null;
		SQLiteStatement insertStmt=null;;
		String serialized=null;
		try{
		//check if record exists in db
			if(!recordExistsForPair(_cid, category_id,  "cache_table","_cid", "_categoryid")){
				serializer=new JSONSerializer();
				insertStmt=DatabaseHolder.getDatabase().compileStatement("INSERT INTO cache_table(_cid, _categoryid, dataarray) values (?,?,?)");
				serialized = serializer.deepSerialize(datavoObj);
				// Quotes are doubled before binding, so the stored text holds '' for each ' in the
				// object, and getCacheListByCategory deserializes that text as it is.
				serialized=serialized.replaceAll("'","''");
				insertStmt.bindString(1,datavoObj.getCid());
				insertStmt.bindString(2, category_id);
				insertStmt.bindString(3,serialized);
				insertStmt.execute();
				insertStmt.close();
			}
			else
			{
				updateCacheEntry(_cid, category_id,datavoObj);
			}
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}

	//reads the uploading state of the file stored for the given cid
	public boolean isFileUploading(String cid){
		// Deserializes the stored UploadedVO for the cid and returns its uploading flag. No row or
		// a read error gives false.
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c=null;
		try{
			String selectQuery = "select * from file_uploading_table WHERE _cid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid});
			if (c.moveToFirst()) {
				UploadedVO uploaded = (UploadedVO) deserializer.deserialize(c.getString(1));
				return uploaded.isUploading();
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null && !c.isClosed()){
				c.close();
			}
		}
		return false;
	}

	/**
	 * Row count of tempCacheLongJSON, which cacheTempJson compares with 25. A missing table or any
	 * other error gives 0, so the insert branch is taken.
	 */
	public final int getTempCacheLongJsonCount(){
		Cursor c=null;
		int count=0;
		try{
			c = DatabaseHolder.getDatabase().rawQuery("select *  from tempCacheLongJSON;", null);
			if (c.getCount() != 0){
				count = c.getCount();
			}
		}catch (Exception e){
			Utils.logException(e,"","");
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return count;
	}

	/**
	 * Keeps one row at _id 1. It inserts, without setting _id, when no row has _id 1 and otherwise
	 * replaces that row's JSON; getCouchDbDetails returns every row as an array.
	 */
	public void insertCouchDbDetails(JSONObject couchDbDetails){
		try {
			if(!recordExists("1","couch_db_details_table","_id")) {
				SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("INSERT INTO couch_db_details_table(couch_db_details_json) values (?)");
				sql.bindString(1, couchDbDetails.toString());
				sql.execute();
				sql.close();
			}else{
				SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE couch_db_details_table SET couch_db_details_json = ? WHERE _id= 1");
				sql.bindString(1, couchDbDetails.toString());
				sql.execute();
				sql.close();
			}
		}catch (Exception e){
			Utils.logException(e, "insertCouchDbDetails", "DBManager");
		}
	}

	/**
	 * Loads every data row, newest _id first, into the content map. A failure while adding one
	 * item is logged and the loop goes on, but a deserialization failure ends the loop and returns
	 * what was gathered so far.
	 */
	public ContentVO getAllData(){
		ContentVO content=new ContentVO();
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c=null;
		try{
			String selectQuery = "select _id , _cid , dataarray from data order by _id desc ;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					DataVO data = (DataVO) deserializer.deserialize(c.getString(2));
					try {
						content.getMap().add(data);
					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				} while (c.moveToNext());
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return content;
	}

	/**
	 * Returns the channel stored for the device, or "". A failure is also passed to
	 * Utils.logCrashToFile with the device id and context.
	 */
	public String getChannel(String deviceId,Context context){
		Cursor c = null;
		String channel="";
		try {
			String selectQuery;
			selectQuery = "SELECT channel FROM user_id_table WHERE device_id = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
			if (c.moveToFirst()) {
				do {
					channel = c.getString(0);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
			Utils.logCrashToFile(555
					, "GetChannel() Exception Message:" + e.toString()
					, deviceId
					, context
					, e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return channel;
	}

	/**
	 * Upsert into data keyed by the object's own cid. The insert stores the JSON with quotes
	 * doubled, while updateData stores it exactly as serialized.
	 */
	public void saveData(DataVO datavoObj) {
		JSONSerializer serializer=null;
		SQLiteStatement insertStmt=null;;
		String serialized=null;
		try{
			//check if record exists in db
			if(!recordExists(datavoObj.getCid(),"data",  "_cid")){
				serializer=new JSONSerializer();
				insertStmt=DatabaseHolder.getDatabase().compileStatement("INSERT INTO data(_cid, dataarray) values (?,?)");
				serialized = serializer.deepSerialize(datavoObj);
				serialized=serialized.replaceAll("'","''");
				insertStmt.bindString(1,datavoObj.getCid());
				insertStmt.bindString(2,serialized);
				insertStmt.execute();
				insertStmt.close();
			}
			else
			{
				updateData(datavoObj.getCid(), datavoObj);
			}
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}
	/**
	 * Returns the cached DataVOs of one category in the order the query yields them;
	 * deleteCacheCategory removes the same set.
	 */
	public LinkedList getCacheListByCategory(String categoryId){
		LinkedList dataList=new LinkedList();
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c=null;
		try {
			String selectQuery = "select _cid , _categoryid , dataarray from cache_table where _categoryid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{categoryId});
			if (c.moveToFirst()) {
				do {
					DataVO data = (DataVO) deserializer.deserialize(c.getString(2));
					dataList.add(data);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return dataList;
	}
	/**
	 * Same lookup as getChannel for the channel_id column, with "" when absent and the same
	 * crash-log call on failure.
	 */
	public String getChannelId(String deviceId,Context context){
		Cursor c = null;
		String channel_Id="";
		try {
			String selectQuery;
			selectQuery = "SELECT channel_id FROM user_id_table WHERE device_id = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
			if (c.moveToFirst()) {
				do {
					channel_Id = c.getString(0);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
			Utils.logCrashToFile(555
					, "GetChannel_Id() Exception Message:" + e.toString()
					, deviceId
					, context
					, e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return channel_Id;
	}
	/**
	 * Adds a sync entry only when no row has both this URL and this local path, so an existing
	 * pair keeps its old last_sync_on and duration. The probe cursor stays open across the insert
	 * and is closed in finally.
	 */
	public void insertDownloadSyncEntry(String remoteUrl,String localPath, String lastSyncOn,int syncDuration){
		Cursor c = null;
		try{
			String selectQuery = "select *  from download_sync_table WHERE remote_url = ? AND local_path = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery,new String[]{remoteUrl, localPath});
			if (!(c.moveToFirst())){
				SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("INSERT INTO download_sync_table(remote_url , local_path , last_sync_on , sync_duration) values (?,?,?,?)");
				sql.bindString(1, remoteUrl);
				sql.bindString(2,localPath);
				sql.bindString(3,lastSyncOn);
				sql.bindLong(4, syncDuration);
				sql.execute();
				sql.close();
			}
		}catch (Exception e){
			logError(e, "insertDownloadSyncTable");
		}finally {
			if(c!=null){
				c.close();
			}
		}
	}
	/**
	 * Returns the stored DataVO for the cid, or a new empty DataVO when there is none, so the
	 * result is never null from this path.
	 */
	public DataVO getDataByCid(String _cid) {
		DataVO datavo=new DataVO();
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c = null;
		try{
			String selectQuery = "select _id , _cid , dataarray from data where _cid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery,new String[]{_cid});
			if (c.moveToFirst()) {
				do {
					String data_tempstr=c.getString(2);
					datavo = (DataVO) deserializer.deserialize(data_tempstr);
				} while (c.moveToNext());
			}
		}catch(Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return datavo;
	}
	/**
	 * Uses moveToLast, so when several rows share the URL the last row of the result wins; "" when
	 * none. updateDownloadTaskDetails writes download_url.
	 */
	public String getCidFromDownloadUrl(String _downloadUrl){
		String _cid = "";
		Cursor cursor = null;
		try{
			String query = "SELECT _videocid FROM video_downloading_table WHERE download_url = ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(query, new String[]{_downloadUrl});
			if (cursor.moveToLast()){
				_cid = cursor.getString(0);
			}
		}catch (Exception e){
			Utils.logException(e,"getCidFromDownloadURL",DbManager.class.getSimpleName());
		}finally {
			if (cursor!=null){
				cursor.close();
			}
		}
		return _cid;
	}
	/**
	 * Fills in task id, location path and URL on an existing download row. getDownloadTaskId,
	 * getDownloadPath, getDownloadUrl and getCidFromDownloadUrl read them back.
	 */
	public void updateDownloadTaskDetails(String _cid,int _download_task_id,String _download_location_path,String _download_url){
		SQLiteStatement sql=null;
		try{
			sql=DatabaseHolder.getDatabase().compileStatement("UPDATE video_downloading_table SET download_task_id = ?, download_location_path = ?, download_url = ? WHERE _videocid = ?;");
			sql.bindLong(1, _download_task_id);
			sql.bindString(2, _download_location_path);
			sql.bindString(3, _download_url);
			sql.bindString(4, _cid);
			sql.execute();
			sql.close();
		}catch (Exception e){
			Utils.logException(e,"insertDownloadTaskDetails",DbManager.class.getSimpleName());
		}
	}
	/**
	 * Returns every inbox cache entry ordered by _cid descending, reading column 1 of SELECT * as
	 * the JSON; a row that fails to parse ends the loop.
	 */
	public LinkedList getInboxCacheList(){
		LinkedList<DataVO> dataList=new LinkedList<>();
		JSONDeserializer<DataVO> deserializer=new JSONDeserializer<>();
		Cursor c= null;
		try {
			String selectQuery = "select * from inbox_cache_table  order by  _cid desc ;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			if(c.moveToFirst()) {
				do {
					String data_tempstr = c.getString(1);
					DataVO data = deserializer.deserialize(data_tempstr);
					dataList.add(data);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			System.out.println(logTag + " :" + e);
		}finally {
			if(c!=null){
				c.close();
			}
		}
		return dataList;
	}

	/**
	 * True when the category already has a recent_microapp_table row; insertRecentMicroApp uses
	 * this to choose between insert and a time update.
	 */
	public final boolean isRecentMicroapp(String categoryId){
		Cursor cursor = null;
		String query = "SELECT * FROM recent_microapp_table WHERE _categoryid = ?";
		try {

			cursor = DatabaseHolder.getDatabase().rawQuery(query, new String[]{categoryId});
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			System.out.println(logTag + " :" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns every couch_db_details_table row parsed as a JSONObject; a row that fails to parse
	 * ends the loop and returns the rows before it.
	 */
	public JSONArray getCouchDbDetails(){
		JSONArray couchDbArray = new JSONArray();
		JSONObject couchDbObj=new JSONObject();
		Cursor c=null;
		try{
			String selectQuery = "SELECT * FROM couch_db_details_table ;";
			c=DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			if(c.moveToFirst()) {
				do {
					couchDbObj = new JSONObject(c.getString(c.getColumnIndex("couch_db_details_json")));
					couchDbArray.put(couchDbObj);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Utils.logException(e, "getCouchDbDetailsFromDb", "DBManager");
		}finally {
			if (c!=null){
				c.close();
			}
		}
		return couchDbArray;
	}

	/**
	 * Upsert keyed by the draft's cid. An existing row gets its new JSON and type through two
	 * separate updateColumn calls.
	 */
	public void saveSentDraft(UploadedVO vo, String type) {
		try {
			
			JSONSerializer yoo = new JSONSerializer();
			String data = yoo.deepSerialize(vo);
			
			if (recordExists(vo.getCid(), "sent_draft_table", "_cid") == false) {
				
				
				String lastInsertStmt = "INSERT INTO sent_draft_table(_cid, type, dataarray) values (?,?,?)";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);
				
				
				insertStmt.bindString(1, vo.getCid());
				insertStmt.bindString(2, type);
				insertStmt.bindString(3, data);
				insertStmt.execute();
				insertStmt.close();
			} else {
				updateColumn(vo.getCid(), data, "sent_draft_table", "dataarray", "_cid");
				updateColumn(vo.getCid(), type, "sent_draft_table", "type", "_cid");
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			
		}
	}
	
	/**
	 * Reads offlline_days_table row _id "1", the row saveLastOfflineDay writes; "" when absent.
	 */
	public String getLastOfflineDay() {
		String value = "";
		Cursor c = null;
		try {
			String query = "SELECT update_lastoffline_day FROM offlline_days_table WHERE _id = '1';";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				
				do {
					String day = c.getString(0);
					value = day;
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return value;
	}
	
	/**
	 * True when domain_table already lists the host; insertDomain uses this to choose between
	 * updateDomainProtocol and an insert.
	 */
	public final boolean hasDomain(String hostName) {
		Cursor c = null;
		try {
			String query = "SELECT * FROM domain_table WHERE host_name = ?";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{hostName});
			if (c != null) {
				if (c.getCount() > 0) {
					// The host is already stored
					return true;
				}
			}
			
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		
		return false;
	}
	
	/**
	 * Returns -1 when no row exists, and otherwise the stored text parsed as an int. A non-numeric
	 * value is printed, leaving -1 or the value from an earlier row.
	 */
	public int getDownloadPercentage(String cid) {
		int value = -1;
		Cursor c = null;
		try {
			String query = "SELECT percentage_download FROM video_downloading_table WHERE _videocid = ?;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{cid});
			if (c.moveToFirst()) {
				
				do {
					String percentage = c.getString(0);
					value = Integer.parseInt(percentage);
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return value;
	}
	
	/**
	 * Existence is checked with the cid argument, but the key written on insert is
	 * data.getInbox_id(). The update path, updateInboxCache, matches on cid.
	 */
	public void saveInboxCache(String cid, DataVO data) {
		try {
			if (recordExists(cid, "inbox_cache_table", "_cid") == false) {
				JSONSerializer yoo = new JSONSerializer();
				
				String lastInsertStmt = "INSERT INTO inbox_cache_table(_cid, dataarray) values (?,?)";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);
				String json = yoo.deepSerialize(data).replaceAll("'", "''");
				insertStmt.bindString(1, data.getInbox_id());
				insertStmt.bindString(2, json);
				insertStmt.execute();
				insertStmt.close();
			} else {
				updateInboxCache(cid, data);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			
		}
	}
	
	/**
	 * Returns the meta row (_id 1) deserialized, or an empty MetaVO when it is absent or fails to
	 * parse.
	 */
	public MetaVO getMetaData() {
		MetaVO vo = new MetaVO();
		JSONDeserializer<MetaVO> yoo = new JSONDeserializer<MetaVO>();
		Cursor c = null;
		try {
			String query = "select _id , meta_data_array from meta_data_table where _id = 1;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, null);
			
			if (c.moveToFirst()) {
				
				do {
					String postData = c.getString(1);
					vo = yoo.deserialize(postData);
				} while (c.moveToNext());
				
			}
			
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
			
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return vo;
	}
	
	/**
	 * Looks the name up in sqlite_master. Many delete and clear methods call this first so a
	 * missing table is skipped instead of throwing; errors return false.
	 */
	public boolean hasTable(String tblName) {
		Cursor c = null;
		try {
			String updateQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(updateQuery, new String[]{tblName});
			if (c != null) {
				if (c.getCount() > 0) {
					// A table exists
					return true;
				}
			}
			
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		
		return false;
	}
	
	/**
	 * Deserializes column 0 of SELECT * into a DataVO; returns an empty DataVO when no row matches
	 * or the read fails.
	 */
	public DataVO getInboxCache(String cid) {
		JSONDeserializer<DataVO> yoo = new JSONDeserializer<DataVO>();
		DataVO vo = new DataVO();
		Cursor c = null;
		
		try {
			String query = "select * from inbox_cache_table" + " WHERE _cid = ?;";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			
			c = db.rawQuery(query, new String[]{cid});
			if (c.moveToFirst()) {
				do {
					String dataarray = c.getString(0);
					vo = yoo.deserialize(dataarray, DataVO.class);
				} while (c.moveToNext());
			}
			
		} catch (Exception e) {
			Utils.logException(e, "", "");
		} finally {
			if (c != null) {
				c.close();
				
			}
			
		}
		return vo;
	}
	
	/**
	 * Locks this instance so that two threads using this method cannot both find the host missing
	 * and both insert it; insertRecentMicroApp locks the same monitor.
	 */
	public void insertDomain(String protocol, String hostName) {
		synchronized (DbManager.this) {
			try {
				if (hasDomain(hostName)) {
					updateDomainProtocol(protocol, hostName);
				} else {
					String lastInsertStmt = "INSERT INTO domain_table (protocol, host_name) VALUES (?, ?)";
					SQLiteDatabase db = DatabaseHolder.getDatabase();
					SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);
					insertStmt.bindString(1, protocol);
					insertStmt.bindString(2, hostName);
					insertStmt.execute();
					insertStmt.close();
				}
			} catch (Exception e) {
				Utils.logException(e, "insertIntoDomainTable", "DBManager");
			}
		}
	}
	
	/**
	 * Returns every notification stored for a cid, newest _id first, each deserialized back into a
	 * NotificationsVO.
	 */
	public ArrayList getNotifications(String cid) {
		ArrayList list = new ArrayList();
		JSONDeserializer<NotificationsVO> yoo = new JSONDeserializer<NotificationsVO>();
		Cursor c = null;
		try {
			String query = "select _id , _cid , notification_vo from notifications_table where _cid = ? order by _id desc ;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{cid});
			if (c.moveToFirst()) {
				do {
					String dataarray = c.getString(2);
					list.add(yoo.deserialize(dataarray));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			logError(e, "loadNotifications");
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		
		return list;
	}
	
	/**
	 * Returns false as soon as a stored notification for the cid has the same description
	 * (ignoring case), and true when none matches or the cid has no rows. For example stored ["A",
	 * "B"] with desc "b" gives false, and desc "c" gives true. If getNotifications returns an
	 * empty list although the cid exists, the loop does nothing and the result is false.
	 */
	public boolean isNewNotification(String cid, String desc) {
		boolean value = false;
		if (recordExists(cid, "notifications_table", "_cid")) {
			ArrayList list = getNotifications(cid);
			for (int i = 0; i < list.size(); i++) {
				NotificationsVO vo = (NotificationsVO) list.get(i);
				if (vo.getDesc().equalsIgnoreCase(desc)) {
					return false;
				} else {
					if (i == list.size() - 1) {
						return true;
					}
				}
			}
		} else {
			value = true;
		}
		
		return value;
	}
	
	/**
	 * Returns the feed content for a cid, or an empty DataVO when there is no row;
	 * updateKnowledgeFeed writes the same column.
	 */
	public DataVO getKnowledgeFeed(String cid) {
		JSONDeserializer<DataVO> yoo = new JSONDeserializer<DataVO>();
		DataVO vo = new DataVO();
		Cursor c = null;
		try {
			String query = "select knowledge_feed_content from knowledge_feeds_table"
			               + " WHERE _cid = ?;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{cid});
			if (c.moveToFirst()) {
				
				do {
					String dataarray = c.getString(0);
					vo = yoo.deserialize(dataarray, DataVO.class);
					
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
			Utils.logException(e, "", "");
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return vo;
	}
	
	/**
	 * Appends a device and mpin row without checking for an existing one. updateMpin changes
	 * existing rows, and getMpinFromDb returns the last one read.
	 */
	public void insertMpin(String deviceId, String mPin) {
		try {
			String lastInsertStmt = "INSERT INTO mpin_table(device_id , mpin) values (?,?)";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);
			
			insertStmt.bindString(1, deviceId);
			insertStmt.bindString(2, mPin);
			insertStmt.execute();
			insertStmt.close();
		} catch (Exception e) {
			Utils.logException(e, "insertIntoMpin", "DBManager");
		}
	}
	
	/**
	 * Returns the last pending_access_table row's object, or an empty one. insertPendingAccess
	 * appends and deletePendingAccess clears the table.
	 */
	public PendingAccessVO getPendingAccess() {
		PendingAccessVO vo = new PendingAccessVO();
		JSONDeserializer<PendingAccessVO> yoo = new JSONDeserializer<PendingAccessVO>();
		Cursor c = null;
		try {
			String query = "select _id , pending_string_index , pending_string_vo from pending_access_table;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
					String postData = c.getString(2);
					vo = yoo.deserialize(postData);
				} while (c.moveToNext());
				
			}
			
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return vo;
	}
	
	/**
	 * Runs only when the table exists and the handle is open, so it can be called after the
	 * database is closed without compiling against it.
	 */
	public void deleteAccountLockTable() {
		try {
			boolean hasTable = hasTable("al_new_table");
			if (hasTable && DbManager.getInstance().isReady()) {
				String sqlDeleteStatement = "DELETE FROM al_new_table WHERE al_key = \"account_lock_key\";";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
				deleteStmt.close();
			}
		} catch (SQLException e) {
			Utils.logException(e, "deleteAccountLockTable", "DBManager");
		}
	}
	
	/**
	 * Returns download_location_path for the video, "" when absent; updateDownloadTaskDetails
	 * writes it.
	 */
	public String getDownloadPath(String cid) {
		String value = "";
		Cursor c = null;
		try {
			String query = "SELECT download_location_path FROM video_downloading_table WHERE _videocid = ?;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{cid});
			if (c.moveToFirst()) {
				
				do {
					String path = c.getString(0);
					value = path;
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
			Utils.logException(e, "getDownloadPath", DbManager.class.getSimpleName());
			
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return value;
	}
	
	/**
	 * Appends a pending submission for a (cid, api) pair. Duplicates are allowed and errors are
	 * swallowed without any log.
	 */
	public void insertPendingSubmission(String cid, String apiName, String data) {
		try {
			String lastInsertStmt = "INSERT INTO pending_submissions_table(_cid, _apiname, dataarray) values (?,?,?)";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);
			
			insertStmt.bindString(1, cid);
			insertStmt.bindString(2, apiName);
			insertStmt.bindString(3, data);
			insertStmt.execute();
			insertStmt.close();
		} catch (Exception e) {}
	}
	
	/**
	 * Returns the raw dataarray strings of one cid and api in the order the query yields them; any
	 * error gives an empty list.
	 */
	public ArrayList getPendingSubmissions(String cid, String apiName) {
		ArrayList list = new ArrayList();
		Cursor c = null;
		try {
			String query = "SELECT dataarray FROM pending_submissions_table WHERE _cid = ? AND _apiname = ?;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{cid, apiName});
			if (c.moveToFirst()) {
				
				do {
					String row = c.getString(0);
					list.add(row);
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();

			}
		}
		return list;
	}
	
	/**
	 * Full wipe with logoutState "", so user_id_table is cleared as well.
	 */
	public void clearDatabase(Context context ) {
		clearAllTables(context , "");
	}
	
	/**
	 * Returns 0 when no row exists, the same value insertVideoDownloading stores, so a missing row
	 * and a task id never set look alike.
	 */
	public int getDownloadTaskId(String cid) {
		int value = 0;
		Cursor c = null;
		try {
			String query = "SELECT download_task_id FROM video_downloading_table WHERE _videocid = ?;";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, new String[]{cid});
			if (c.moveToFirst()) {
				
				do {
					String taskId = c.getString(0);
					value = Integer.parseInt(taskId);
				} while (c.moveToNext());
				
			}
		} catch (Exception e) {
			Utils.logException(e, "getDownloadTaskId", DbManager.class.getSimpleName());
		} finally {
			if (c != null) {
				c.close();
				
			}
		}
		return value;
	}

	/**
	 * Inserts with the caller's _id. Only SQLException is caught, so a null string field in the
	 * model makes bindString throw an IllegalArgumentException that reaches the caller.
	 */
	public void insertReminder(ReminderModel model) {
		try {
			String lastInsertStmt = "INSERT INTO reminder_table(_id, _title, _description, _time, _repetition, _payload, _NotificationType) values(?,?,?,?,?,?,?)";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);

			insertStmt.bindString(1, model.getId());
			insertStmt.bindString(2, model.getTitle());
			insertStmt.bindString(3, model.getDescription());
			insertStmt.bindString(4, model.getTime());
			insertStmt.bindString(5, model.getRepetition());
			insertStmt.bindString(6, model.getPayload());
			insertStmt.bindLong(7, model.getNotificationType());
			insertStmt.execute();
			insertStmt.close();
		} catch (SQLException e) {

		}
	}
	/**
	 * Returns the stored answers for the question, using the same "_" to "x" mapping as
	 * insertQuizAnswers. The result is an empty array when there is no row or the text fails to
	 * parse.
	 */
	public JSONArray getQuizAnswers(String cqid) {
		JSONArray array = new JSONArray();
		Cursor c = null;

		try {
			cqid = cqid.replace("_", "x");

			String query = "select answers_selected" + " from quiz_answers_table"
					+ " where question_cid = ?;";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c= db.rawQuery(query,new String[]{cqid});

			if(c.moveToFirst()) {
				do {
					String data = c.getString(c.getColumnIndex("answers_selected"));
					array = new JSONArray(data);

				} while (c.moveToNext());
			}
		}catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				c.close();

			}
		}
		return array;
	}
	/**
	 * Empties each listed table that exists, one statement at a time with no transaction. An
	 * exception stops the sequence, later tables keep their rows, and the failure goes to
	 * Utils.logCrashToFile with the device id. With logoutState "wnc", user_id_table is kept.
	 */
	public void clearAllTables(Context context , String logoutState) {
		try {
			if (hasTable("data")) {
				String sqlDeleteStatement = "DELETE  FROM data;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
				deleteStmt.close();
			}


			if (hasTable("video_downloading_table")) {
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement("DELETE  FROM video_downloading_table;");
				deleteStmt.execute();
			}

			if (hasTable("quiz_attempt_count_table")) {
				String sqlDeleteStatement = " DELETE  FROM quiz_attempt_count_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}


			if (hasTable("quiz_answers_table")) {
				String sqlDeleteStatement = " DELETE  FROM quiz_answers_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}


			if (hasTable("seamless_data_table")) {
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement("DELETE  FROM seamless_data_table;");
				deleteStmt.execute();
			}

			if (hasTable("user_id_table")) {
				//do not clear in case of wnc
				if(!logoutState.equals("wnc")) {

					SQLiteDatabase db = DatabaseHolder.getDatabase();
					SQLiteStatement deleteStmt = db.compileStatement("DELETE  FROM user_id_table;");
					deleteStmt.execute();
				}
			}

			if (hasTable("pending_access_table")) {
				String sqlDeleteStatement = "DELETE  FROM pending_access_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();

			}



			if (hasTable("settings_table")) {
				String sqlDeleteStatement = "DELETE  FROM settings_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}


			if (hasTable("meta_data_table")) {
				String sqlDeleteStatement = "DELETE  FROM meta_data_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}
			if (hasTable("notifications_table")) {
				String sqlDeleteStatement = "DELETE  FROM notifications_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}
			if (hasTable("offlline_days_table")) {
				String sqlDeleteStatement = "DELETE  FROM offlline_days_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}

			if (hasTable("file_uploading_table")) {
				String sqlDeleteStatement = "DELETE  FROM file_uploading_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}

			if (hasTable("sent_draft_table")) {
				String sqlDeleteStatement = "DELETE  FROM sent_draft_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
			}

			if (hasTable("bookmark_table")) {
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement("DELETE  FROM bookmark_table;");
				deleteStmt.execute();
			}

			if (hasTable("notifications_table")) {
				String sqlDeleteStatement = "DELETE  FROM notifications_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement(sqlDeleteStatement);
				deleteStmt.execute();
				deleteStmt.close();
			}
			if (hasTable("cache_table")) {
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStmt = db.compileStatement("DELETE  FROM cache_table;");
				deleteStmt.execute();
			}

			if (hasTable("knowledge_feeds_table")) {
				String sqlDeleteStatement = "DELETE  FROM knowledge_feeds_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("saveToDownloads")) {
				String sqlDeleteStatement = "DELETE  FROM saveToDownloads;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("tempCacheLongJSON")) {
				String sqlDeleteStatement = "DELETE  FROM tempCacheLongJSON;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}
			if (hasTable("reshareAuthorList_table")) {
				String sqlDeleteStatement = "DELETE  FROM reshareAuthorList_table;";

				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("pending_inbox_notifications_table")) {
				String sqlDeleteStatement = "DELETE  FROM pending_inbox_notifications_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("pending_notifications_table")) {
				String sqlDeleteStatement = "DELETE  FROM pending_notifications_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("inbox_cache_table")) {
				String sqlDeleteStatement = "DELETE  FROM inbox_cache_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}


			if (hasTable("pending_zip_downloaded_notifications_table")) {
				String sqlDeleteStatement = "DELETE  FROM pending_zip_downloaded_notifications_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("app_notification_table")) {
				String sqlDeleteStatement = "DELETE  FROM app_notification_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("download_sync_table")) {
				String sqlDeleteStatement = "DELETE  FROM download_sync_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("mpin_table")) {
				String sqlDeleteStatement = "DELETE  FROM mpin_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("al_new_table")) {
				String sqlDeleteStatement = "DELETE  FROM al_new_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("old_custom_homescreen_table")) {
				String sqlDeleteStatement = "DELETE  FROM old_custom_homescreen_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("raw_app_meta_table")) {
				String sqlDeleteStatement = "DELETE  FROM raw_app_meta_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			if (hasTable("raw_inbox_data_table")) {
				String sqlDeleteStatement = "DELETE  FROM raw_inbox_data_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("microapp_local_storage_table")) {
				String sqlDeleteStatement = "DELETE  FROM microapp_local_storage_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("offline_sync_table")) {
				String sqlDeleteStatement = "DELETE  FROM offline_sync_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();

			}

			// deleteCouchDbDetailsFromDb has its own catch, so a failure there does not stop the
			// deletes that follow.
			if (hasTable("couch_db_details_table")) {
				deleteCouchDbDetailsFromDb();
			}

			if (hasTable("reminder_table")) {
				String sqlDeleteStatement = "DELETE  FROM reminder_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("recent_microapp_table")) {
				String sqlDeleteStatement = "DELETE  FROM recent_microapp_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}

			if (hasTable("domain_table")) {
				String sqlDeleteStatement = "DELETE  FROM domain_table;";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement deleteStatement = db.compileStatement(sqlDeleteStatement);
				deleteStatement.execute();
				deleteStatement.close();
			}
		} catch (Exception e) {
			Utils.logCrashToFile(555, "deleteAllDataFromDB() Exception Message:" + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
			Utils.logException(e, "", "");

		}

	}

    /**
     * Returns download_url for the video, "" when absent; with several rows the last one wins.
     */
    public String getDownloadUrl(String cid)
    {
        SQLiteDatabase db = null;
        String url = "";
        Cursor cursor = null;
        try
        {
            db =	DatabaseHolder.getDatabase();
            cursor = db.rawQuery("SELECT download_url FROM video_downloading_table WHERE _videocid = ?;", new String[]{cid});
            if(cursor.moveToFirst()) {
                do {

                    url = cursor.getString(0);
                } while(cursor.moveToNext());

            }
        }
        catch(Exception e)
        {
            Utils.logException(e,"getDownloadURL",DbManager.class.getSimpleName());
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return url;
    }

    /**
     * Builds NOT IN lists from cidListtoDelete and returns the DataVOs of data rows whose cid is
     * outside the list. For ["a", "b"] the query becomes "... NOT IN ( ?, ? );". An empty list
     * leaves the parenthesis open, the query fails, and the catch returns an empty list.
     */
    public ArrayList getExtraDownloadedFileListFromDB(Context context, ArrayList cidListtoDelete) {
        ArrayList dataList = new ArrayList();
        JSONDeserializer<DataVO> deserialize = new JSONDeserializer<DataVO>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query="";
        try {
            ArrayList videocidToDelete =new ArrayList();
            if (hasTable("video_downloading_table")){
                query="Select _videocid FROM video_downloading_table WHERE _videocid NOT IN ( ";
                ArrayList<String> videocidArgs = new ArrayList<String>();
                for (int i = 0; i < cidListtoDelete.size(); i++) {
                    if (i == cidListtoDelete.size() - 1) {
                        query = query + "?" + " );" ;
                        videocidArgs.add((String) cidListtoDelete.get(i));
                    } else {
                        if(((String) cidListtoDelete.get(i)).equals("") && (((String) cidListtoDelete.get(i)).equals(" ") && cidListtoDelete.get(i)==null)){

                        }else {
                            query = query + "?" + ", ";
                            videocidArgs.add((String) cidListtoDelete.get(i));
                        }

                    }


                }

                db = DatabaseHolder.getDatabase();
                cursor = db.rawQuery(query, videocidArgs.toArray(new String[0]));

                if (cursor.moveToFirst()) {
                    do {
                        videocidToDelete.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }



            if (hasTable("data")) {
                query="Select dataarray FROM data WHERE _cid NOT IN ( ";
                ArrayList<String> dataCidArgs = new ArrayList<String>();
                for (int i = 0; i < cidListtoDelete.size(); i++) {
                    if (i == cidListtoDelete.size() - 1) {
                        query = query + "?" + " );" ;
                        dataCidArgs.add((String) cidListtoDelete.get(i));
                    } else {
                        if(((String) cidListtoDelete.get(i)).equals("") && (((String) cidListtoDelete.get(i)).equals(" ") && cidListtoDelete.get(i)==null)){

                        }else {
                            query = query + "?" + ", ";
                            dataCidArgs.add((String) cidListtoDelete.get(i));
                        }

                    }


                }

                db = DatabaseHolder.getDatabase();
                cursor = db.rawQuery(query, dataCidArgs.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        DataVO oDatavo=new DataVO();
                        oDatavo= deserialize.deserialize(cursor.getString(0), DataVO.class);
                        dataList.add(oDatavo);
                    } while (cursor.moveToNext());
                }

            }

        } catch (Exception e) {
            Utils.logException(e, "", "");
            logError(e,"getExtraDownloadedFileListFromDB");
        } finally {
            if (cursor != null)
                cursor.close();

        }

        return dataList;
    }




    /**
     * Deletes every domain_table row when the table exists; getDomains then returns an empty list.
     */
    public void clearDomainTable() {

        SQLiteDatabase db= null;

        try {

            if (hasTable("domain_table")) {
                db = DatabaseHolder.getDatabase();

                SQLiteStatement deleteReminderQry = db.compileStatement("DELETE FROM domain_table;");

                deleteReminderQry.execute();
                deleteReminderQry.close();
            }

        } catch (SQLException e) {
            Utils.logException(e, "deleteAllReminder", "DBManager");
        }

    }




    /**
     * Returns the messages of unclicked zip notifications, newest first;
     * markPendingZipNotificationsClicked hides them all at once.
     */
    public ArrayList getPendingZipNotificationMessages() {
        ArrayList pendingZipBatches = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("select _message from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0 order by _id desc ;", null);
            if (cursor.moveToFirst()) {
                do {
                    pendingZipBatches.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pendingZipBatches;
    }

    /**
     * When appNotify is set and the cid is already stored, the notification replaces the stored
     * one with the same description, keeping that row's unique id, or is dropped when none
     * matches; this path never inserts. Otherwise it is inserted, its row id is fetched and put
     * into the object, and updateNotification rewrites the row so the stored JSON carries that id.
     */
    public void saveNotification(NotificationsVO notificationVO, boolean appNotify) {


        try {
            NotificationsVO  oNotificationsVO  = null;

            if( appNotify && recordExists(notificationVO.getId(),"notifications_table","_cid"))
            {
                oNotificationsVO  = matchNotificationUniqueId(notificationVO);
                if(oNotificationsVO!=null)
                     updateNotification(oNotificationsVO.getUniqueId(),oNotificationsVO);
                return;
            }

            JSONSerializer serializer = new JSONSerializer();
            SQLiteStatement noteKeySqlStmt;
            SQLiteDatabase offlineSyncDb = DatabaseHolder.getDatabase();
            noteKeySqlStmt  = offlineSyncDb.compileStatement("INSERT INTO notifications_table(_cid, notification_vo) values (?,?)");
            String jsonString = serializer.deepSerialize(notificationVO).replaceAll("'", "''");
            noteKeySqlStmt.bindString(1,notificationVO.getId());
            noteKeySqlStmt.bindString(2, jsonString);
            noteKeySqlStmt.execute();
            noteKeySqlStmt.close();
            // last_insert_rowid is per connection, so this must run straight after the insert
            // above; any insert in between, on any table, changes the value.
            notificationVO.setUniqueId( DbManager.getInstance().getLastInsertRowId("notifications_table"));
            updateNotification(notificationVO.getUniqueId(),notificationVO);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Returns -1 when no attempt row exists, which tells the two cases apart:
     * insertQuizAttemptCount creates the row and updateQuizAttemptCount changes it.
     */
    public int getAttemptCount(String _cid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count=-1;
        try
        {
            db =	DatabaseHolder.getDatabase();
            cursor = db.rawQuery("select attempt_count from quiz_attempt_count_table where _cid = ?;", new String[]{_cid});
            if(cursor.moveToFirst()) {
                do {

                    count = cursor.getInt(cursor.getColumnIndex("attempt_count"));

                } while(cursor.moveToNext());

            }
        }
        catch(Exception e)
        {
            System.out.println(logTag+" :"+e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }
    /**
     * Returns the stored UploadedVO whose _cid equals the argument, or a new empty UploadedVO when
     * none is found.
     */
    public UploadedVO getUploadedFile(String orderIndex) {
        UploadedVO oUploadedVO = new UploadedVO();
        JSONDeserializer<UploadedVO> deserialize = new JSONDeserializer<UploadedVO>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query="";
        try {
            query="select _cid , dataarray from file_uploading_table where _cid = ?;";
            db =	DatabaseHolder.getDatabase();
            cursor = db.rawQuery(query, new String[]{orderIndex});

            if (cursor.moveToFirst()) {
                do {
                    oUploadedVO= deserialize.deserialize(cursor.getString(1));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return oUploadedVO;
    }

    /**
     * Wipe used on migration. It keeps user_id_table, video_downloading_table, the quiz tables,
     * local storage and several others, and from data it keeps only the rows of videos
     * getDownloadingVideoIds returns. Like clearAllTables it stops at the first failure.
     */
    public void clearAllTablesOnMigration(Context context) {

        SQLiteDatabase db= null;
        String query="";
        try{
            if(hasTable("data"))
            {
                db = DatabaseHolder.getDatabase();
                // For ids ["v1", "v2"] the statement is "DELETE FROM data WHERE _cid NOT IN ( ?, ?
                // );". With no downloading videos the list stays open, compileStatement throws,
                // and the catch ends the method before any table is cleared.
                ArrayList videoDeletedId=getDownloadingVideoIds();
                query="DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < videoDeletedId.size(); i++) {
                    if (i == videoDeletedId.size() - 1) {
                        query = query + "?" + " );" ;
                    } else {
                        query = query + "?" + ", ";
                    }
                }
                SQLiteStatement deleteDataQry = db.compileStatement(query);
                for (int i = 0; i < videoDeletedId.size(); i++) {
                    deleteDataQry.bindString(i + 1, (String) videoDeletedId.get(i));
                }
                deleteDataQry.execute();
                deleteDataQry.close();
            }



            if(hasTable("seamless_data_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteSeamLessQry = db.compileStatement("DELETE  FROM seamless_data_table;");

                deleteSeamLessQry.execute();
                deleteSeamLessQry.close();
            }

            if(hasTable("pending_access_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deletePendingAccessQry = db.compileStatement("DELETE  FROM pending_access_table;");
                deletePendingAccessQry.execute();
                deletePendingAccessQry.close();
            }
            if(hasTable("settings_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteSettingsQry = db.compileStatement("DELETE  FROM settings_table;");
                deleteSettingsQry.execute();
                deleteSettingsQry.close();
            }
            if(hasTable("settingstemp_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteSettingsTempQry = db.compileStatement("DELETE  FROM settingstemp_table;");
                deleteSettingsTempQry.execute();
                deleteSettingsTempQry.close();
            }
            if(hasTable("notifications_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteNotificationQry = db.compileStatement("DELETE  FROM notifications_table;");
                deleteNotificationQry.execute();
                deleteNotificationQry.close();
            }

            if(hasTable("offlline_days_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteOfflineDaysQry = db.compileStatement("DELETE  FROM offlline_days_table;");
                deleteOfflineDaysQry.execute();
                deleteOfflineDaysQry.close();
            }
            if(hasTable("file_uploading_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteUploadingFileQry = db.compileStatement("DELETE  FROM file_uploading_table;");
                deleteUploadingFileQry.execute();
                deleteUploadingFileQry.close();
            }

            if(hasTable("sent_draft_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteDraftQry = db.compileStatement("DELETE  FROM sent_draft_table;");
                deleteDraftQry.execute();
                deleteDraftQry.close();
            }

            if(hasTable("bookmark_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteBookmarkQry = db.compileStatement("DELETE  FROM bookmark_table;");
                deleteBookmarkQry.execute();
                deleteBookmarkQry.close();
            }

            if(hasTable("notifications_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteNotificationQry = db.compileStatement("DELETE  FROM notifications_table;");
                deleteNotificationQry.execute();
                deleteNotificationQry.close();
            }
            if(hasTable("cache_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteCacheQry = db.compileStatement("DELETE  FROM cache_table;");
                deleteCacheQry.execute();
                deleteCacheQry.close();
            }


            if(hasTable("knowledge_feeds_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteKnowledgeFeedQry = db.compileStatement("DELETE  FROM knowledge_feeds_table;");

                deleteKnowledgeFeedQry.execute();
                deleteKnowledgeFeedQry.close();
            }

            if(hasTable("saveToDownloads"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteSaveTODownloadQry = db.compileStatement("DELETE  FROM saveToDownloads;");
                deleteSaveTODownloadQry.execute();
                deleteSaveTODownloadQry.close();
            }
            if(hasTable("tempCacheLongJSON"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteTempCacheLongQry = db.compileStatement("DELETE  FROM tempCacheLongJSON;");
                deleteTempCacheLongQry.execute();
                deleteTempCacheLongQry.close();
            }
            if(hasTable("reshareAuthorList_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteReshareQry = db.compileStatement("DELETE  FROM reshareAuthorList_table;");
                deleteReshareQry.execute();
                deleteReshareQry.close();
            }

            if(hasTable("pending_inbox_notifications_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deletePendingInbox = db.compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                deletePendingInbox.execute();
                deletePendingInbox.close();
            }


            if(hasTable("pending_notifications_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deletePendingNotification = db.compileStatement("DELETE  FROM pending_notifications_table;");
                deletePendingNotification.execute();
                deletePendingNotification.close();
            }

            if(hasTable("inbox_cache_table"))
            {
                db = DatabaseHolder.getDatabase();
                SQLiteStatement deleteInboxCache = db.compileStatement("DELETE  FROM inbox_cache_table;");
                deleteInboxCache.execute();
                deleteInboxCache.close();
            }
        }catch(Exception e){
            Utils.logCrashToFile(555, "deleteAllOldDataFromDB_OnMigration() " + "Exception Message:" + e.toString(), SessionState.getInstance().getDeviceId(context), context,e);
            Utils.logException(e, "", "");
        }

    }

    /**
     * Inserts one queued request with all its fields and returns executeInsert's row id, or -1 on
     * failure. updateOfflineSync later updates the row by its id, and getOfflineSyncRequests reads
     * it back.
     */
    public long insertOfflineSync(OfflineSyncVO oOfflineSyncVO) {
        SQLiteStatement offlineSyncSqlStmt;
        SQLiteDatabase offlineSyncDb;
        long id = -1;
        try{
            boolean toDelete= (oOfflineSyncVO.isDelete());
            boolean iscomplete= (oOfflineSyncVO.isComplete());
            boolean isCorrupted= (oOfflineSyncVO.isCorrupted());

            offlineSyncDb = DatabaseHolder.getDatabase();
            offlineSyncSqlStmt  = offlineSyncDb.compileStatement("INSERT INTO offline_sync_table(url , method , data , upload_image_path , last_sync_on ,header ,timeout ,micro_app_id ,group_id ,order_index ,is_delete ,number_of_retries ,is_complete ,response ,is_corrupted ,ttl ,request_time ,env_type) " +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            offlineSyncSqlStmt.bindString(1,oOfflineSyncVO.getRemoteUrl());
            offlineSyncSqlStmt.bindString(2, oOfflineSyncVO.getRequestMethod());
            offlineSyncSqlStmt.bindString(3, oOfflineSyncVO.getRequestData());
            offlineSyncSqlStmt.bindString(4, oOfflineSyncVO.getUploadImagePath());
            offlineSyncSqlStmt.bindLong(5, oOfflineSyncVO.getLastSyncOn());
            offlineSyncSqlStmt.bindString(6, oOfflineSyncVO.getRequestHeaders());
            offlineSyncSqlStmt.bindLong(7, oOfflineSyncVO.getRequestTimeout());
            offlineSyncSqlStmt.bindString(8, oOfflineSyncVO.getMicroAppId());
            offlineSyncSqlStmt.bindString(9, oOfflineSyncVO.getGroupId());
            offlineSyncSqlStmt.bindLong(10, oOfflineSyncVO.getOrderIndex());
            // The booleans are stored as 1 or 0, the form getOfflineSyncRequests turns back into
            // booleans by comparing with 1.
            offlineSyncSqlStmt.bindLong(11, (toDelete ? 1 : 0));
            offlineSyncSqlStmt.bindLong(12, oOfflineSyncVO.getNumberOfRetries());
            offlineSyncSqlStmt.bindLong(13, (iscomplete ?1 : 0));
            offlineSyncSqlStmt.bindString(14, oOfflineSyncVO.getResponsePath());
            offlineSyncSqlStmt.bindLong(15, (isCorrupted ? 1 : 0));
            offlineSyncSqlStmt.bindLong(16, oOfflineSyncVO.getTimeToLive());
            offlineSyncSqlStmt.bindLong(17, oOfflineSyncVO.getRequestTime());
            offlineSyncSqlStmt.bindString(18, oOfflineSyncVO.getEnvironmentType());
            id = offlineSyncSqlStmt.executeInsert();
            offlineSyncSqlStmt.close();
        }catch(Exception e){
            logError(e, "insertOfflineSyncTable");
        }
        return id;
    }


    /**
     * Defaults to false, so only a stored "true" turns the setting on.
     */
    public boolean getWifiSetting(String deviceId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean wifiSetting=false;
        try
        {
            db =	DatabaseHolder.getDatabase();
            cursor = db.rawQuery("SELECT wifi_settings FROM settings_table WHERE device_id = ?;", new String[]{deviceId});
            if(cursor.moveToFirst()) {
                do {
                    if(cursor.getString(0).equals("true"))
                        wifiSetting=true;
                } while(cursor.moveToNext());

            }
        }
        catch(Exception e)
        {
            System.out.println(logTag+" :"+e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return wifiSetting;
    }

    /**
     * Defaults to true, the reverse of getWifiSetting: only a stored "false" turns it off, so a
     * device with no settings row counts as allowed.
     */
    public boolean getRoamingSetting(String deviceId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean roamingSetting=true;
        try
        {
            db =	DatabaseHolder.getDatabase();
            cursor = db.rawQuery("SELECT roaming_settings FROM settings_table WHERE device_id = ?;", new String[]{deviceId});
            if(cursor.moveToFirst()) {
                do {
                    if(cursor.getString(0).equals("false"))
                        roamingSetting=false;
                } while(cursor.moveToNext());

            }
        }
        catch(Exception e)
        {
            System.out.println(logTag+" :"+e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return roamingSetting;
    }


    /**
     * On the first save setChannel("") is called on the object's user before serializing, and the
     * row is written with _id 1. Later saves go through updateMetaData, which skips that step.
     */
    public void insertMetaData(MetaVO oMetaVO) {
        try {
            if (!isMetaDataInDb()) {
                oMetaVO.getUserVO().setChannel("");
                JSONSerializer serializer = new JSONSerializer();
                SQLiteDatabase db = DatabaseHolder.getDatabase();
                SQLiteStatement oStmt = db.compileStatement("INSERT INTO meta_data_table(_id, meta_data_array) values (?,?)");
                String JsonString = serializer.deepSerialize(oMetaVO).replaceAll("'", "''");
                oStmt.bindLong(1, 1);
                oStmt.bindString(2, JsonString);
                oStmt.execute();
                oStmt.close();
            } else {
                updateMetaData(oMetaVO);

            }
        } catch (Exception e) {
            logError(e, "insertMetaData");
        }

    }


    /**
     * Writes today's date, formatted with the standard_date_format string resource, into
     * access_interval_check_table for the id; getLastOfflineDay(int) reads it back.
     */
    public void updateLastOfflineDay(Context context, int id) {
        SQLiteDatabase db = null;
        SQLiteStatement accessIntervalQry;
        try {
            String today = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
            if (rowExists("" + id, "access_interval_check_table", "_id")) {
                db = DatabaseHolder.getDatabase();
                // The date and id go into the SQL as literals here, while the insert branch binds
                // them.
                accessIntervalQry = db.compileStatement("UPDATE access_interval_check_table SET update_lastoffline_day = '" + today + "' WHERE _id = " + id + ";");
                accessIntervalQry.execute();
                accessIntervalQry.close();
            } else {
                db = DatabaseHolder.getDatabase();
                accessIntervalQry = db.compileStatement("INSERT INTO access_interval_check_table(_id , update_lastoffline_day) values (?,?)");
                accessIntervalQry.bindLong(1, id);
                accessIntervalQry.bindString(2, today);
                accessIntervalQry.execute();
                accessIntervalQry.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }



    /**
     * Deletes every reminder whose _id matches cid + "_%", the same pattern getRemindersById reads
     * with.
     */
    public void deleteReminder2(String cid) {


        SQLiteDatabase db= null;
        try{

            if(hasTable("reminder_table"))
            {
                db= DatabaseHolder.getDatabase();
                SQLiteStatement deleteReminderQry = db.compileStatement("DELETE FROM reminder_table WHERE _id LIKE ?;");
                deleteReminderQry.bindString(1, cid + "_%");

                deleteReminderQry.execute();
                deleteReminderQry.close();
            }



        }catch (SQLException e) {
            Utils.logException(e, "deleteAllReminder", "DBManager");
        }
    }


    /**
     * Every outcome is reported through the callback. A key absent from the whole table gives an
     * error. Scope 1 is refused when another app holds the key without permission, and is
     * otherwise deleted if isGlobalKeyPresent finds it. Any other scope deletes the app's own
     * local row when it exists. Nothing is reported when the table is missing.
     */
    public void removeFromLocalStorage(String microAppId,String key ,Context mcontext,final CallbackContext callbackContext,String envType,long scope) {
        try {

            if (hasTable("microapp_local_storage_table")) {
                SQLiteStatement deletelocalQry=null;
                if(!getInstance().isKeyPresent(key)){
                   DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value_no_value),callbackContext);
                }else{
                    // scope 1 removes a global value, any other scope the micro app's own value
                    if(scope==1L ){
                        if(getLocalStorageValue(microAppId,key,envType))
                        {
                            DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value_no_permission),callbackContext);
                        }else{
                            if (getInstance().isGlobalKeyPresent(microAppId, key, envType)) {
                                SQLiteDatabase db = DatabaseHolder.getDatabase();
                                // The DELETE also requires env_type on both branches, so a
                                // permissive row from another environment is not removed although
                                // isGlobalKeyPresent found it.
                                deletelocalQry = db.compileStatement("DELETE  FROM microapp_local_storage_table WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;");
                                deletelocalQry.bindString(1, microAppId);
                                deletelocalQry.bindString(2, key);
                                deletelocalQry.bindString(3, envType);
                                deletelocalQry.execute();
                                deletelocalQry.close();

                                DronaHQStorage.sendSuccess(mcontext.getResources().getString(R.string.value_removed_successfully), callbackContext);
                            } else {
                                DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value_no_value), callbackContext);
                            }
                        }
                    }else{
                        if (getInstance().isLocalKeyExists(microAppId, key, envType)) {
                            SQLiteDatabase db = DatabaseHolder.getDatabase();
                            deletelocalQry = db.compileStatement("DELETE  FROM microapp_local_storage_table WHERE (microapp_id = ? AND is_global = 0)  AND key = ?  AND env_type = ? ;");
                            deletelocalQry.bindString(1, microAppId);
                            deletelocalQry.bindString(2, key);
                            deletelocalQry.bindString(3, envType);
                            deletelocalQry.execute();
                            deletelocalQry.close();

                            DronaHQStorage.sendSuccess(mcontext.getResources().getString(R.string.value_removed_successfully), callbackContext);
                        } else {
                            DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value_no_value), callbackContext);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            logError(e, "removeFromLocalStorageTable");
        }
    }

    /**
     * Scopes other than 0, 1 and 2 do nothing. No success is ever reported; the callback is used
     * only for errors, and only when it is not null.
     */
    public void deleteAllValuesFromLocalStorage(int scope, String microAppId,Context mContext,final CallbackContext callbackContext,String envType) {
        SQLiteStatement deletelocalStateMetQry;
        SQLiteDatabase db;
        try {
            // scope 0: all values, 1: the micro app's own values, 2: its global values
            if (scope == 0) {
                if (hasTable("microapp_local_storage_table")) {
                    db = DatabaseHolder.getDatabase();
                    deletelocalStateMetQry = db.compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND env_type = ?");
                    deletelocalStateMetQry.bindString(1, microAppId);
                    deletelocalStateMetQry.bindString(2, envType);
                    deletelocalStateMetQry.execute();
                    deletelocalStateMetQry.close();
                }
            } else if (scope == 1) {
                if (hasTable("microapp_local_storage_table")) {
                    db = DatabaseHolder.getDatabase();
                    deletelocalStateMetQry = db.compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND is_global = 0 AND env_type = ?");
                    deletelocalStateMetQry.bindString(1, microAppId);
                    deletelocalStateMetQry.bindString(2, envType);
                    deletelocalStateMetQry.execute();
                    deletelocalStateMetQry.close();
                }
            } else if (scope == 2) {
                if (hasTable("microapp_local_storage_table")) {
                    db = DatabaseHolder.getDatabase();
                    deletelocalStateMetQry = db.compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND is_global = 1 AND env_type = ?");
                    deletelocalStateMetQry.bindString(1, microAppId);
                    deletelocalStateMetQry.bindString(2, envType);
                    deletelocalStateMetQry.execute();
                    deletelocalStateMetQry.close();
                }
            }

        } catch (SQLException e) {
            if(callbackContext!=null)
            DronaHQStorage.sendError(mContext.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            logError(e, "deleteAllValuesFromLocalStorageTable");
        }
    }

    /**
     * Synchronized so the existence check and the insert act as one step among callers of this
     * method and insertDomain.
     */
    public void insertRecentMicroApp(final String categoryId) {
        synchronized (this) {
            try {
                if (!isRecentMicroapp(categoryId)) {
                    long l = System.currentTimeMillis();
                    SQLiteStatement statement  = DatabaseHolder.getDatabase().compileStatement("INSERT INTO recent_microapp_table (_categoryid, _time) VALUES (?, ?)");
                    statement.bindString(1, categoryId);
                    statement.bindLong(2, l);
                    statement.execute();
                    statement.close();
                } else
                    updateRecentMicroAppTime(categoryId);
            } catch(Exception e) {
                Utils.logException(e, "insertIntoRecentMicroAppTable", "DBManager");
            }
        }
    }


    /**
     * Marks every zip notification clicked, so countPendingZipNotifications returns 0 afterwards.
     */
    public void markPendingZipNotificationsClicked() {
        try {
            SQLiteStatement setPendingZipNoticeRead = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;");
            setPendingZipNoticeRead.execute();
            setPendingZipNoticeRead.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

    }


    /**
     * Upsert of __IsBookMarked. The update writes the int into the SQL as a quoted literal, so 1
     * becomes '1'; the three-argument overload writes the favourite and like columns of the same
     * table.
     */
    public void saveBookmark(String _cid,int _IsBookMarked) {
        SQLiteDatabase db = null;
        SQLiteStatement bookmarkQry;
        try {
            boolean dataCheck=getInstance().recordExists(_cid,"bookmark_table","_cid");
            if(dataCheck==false)
            {
                db = DatabaseHolder.getDatabase();
                bookmarkQry = db.compileStatement("INSERT INTO bookmark_table(_cid, __IsBookMarked) values (?,?)");
                bookmarkQry.bindString(1, _cid);
                bookmarkQry.bindLong(2, _IsBookMarked);
                bookmarkQry.execute();
                bookmarkQry.close();
            }
            else{
                db = DatabaseHolder.getDatabase();
                bookmarkQry = db.compileStatement("UPDATE bookmark_table SET __IsBookMarked = '"+_IsBookMarked+ "' WHERE _cid = ?;");
                bookmarkQry.bindString(1, _cid);
                bookmarkQry.execute();
                bookmarkQry.close();
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Marks every pending inbox notification clicked; the rows stay, and
     * countPendingInboxNotifications still counts them.
     */
    public void markPendingInboxNotificationsClicked() {
        try {
            SQLiteStatement pendingInboxQry = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_inbox_notifications_table SET _IsClicked = 1;");
            pendingInboxQry.execute();
            pendingInboxQry.close();
        } catch (Exception e ) {
            Utils.logException(e, "", "");
        }
    }



    /**
     * There is no try here, so a database error reaches the caller.
     */
    public void deleteCacheCategory(String oldCategoryId) {
        SQLiteDatabase db= null;
        SQLiteStatement deleteCacheCategoryQry ;

        if(hasTable("cache_table"))
        {
            db= DatabaseHolder.getDatabase();
            deleteCacheCategoryQry = db.compileStatement("DELETE  FROM cache_table WHERE _categoryid = ?;");
            deleteCacheCategoryQry.bindString(1, oldCategoryId);
            deleteCacheCategoryQry.execute();
            deleteCacheCategoryQry.close();
        }
    }

	/**
	 * Only rows still at 0 are touched, after which countUnclickedNotifications returns 0.
	 */
	public void markPendingNotificationsClicked()
	{
		try
		{
			String sql = "UPDATE pending_notifications_table SET "
					+ "_IsClicked = 1 "
					+ "WHERE _IsClicked = 0 "+";";

			// update
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement(sql);
			myStatement.execute();
			myStatement.close();
		}
		catch (Exception e)
		{
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Deletes the rows of the data, video download and saved download tables
	 * whose cid is not in the given list
	 *
	 */
	public void deleteEntriesNotIn(Context context, ArrayList longJsonCIDEntries) {
		// Tables are pruned in this order, and the catch encloses all three, so a failure on one
		// skips the rest without any log.
		try
		{
			if (hasTable("data"))
			{
				deleteRowsNotIn("data", "_cid", longJsonCIDEntries);
			}
			if (hasTable("video_downloading_table"))
			{
				deleteRowsNotIn("video_downloading_table", "_videocid", longJsonCIDEntries);
			}

			if (hasTable("saveToDownloads"))
			{
				deleteRowsNotIn("saveToDownloads", "_cid", longJsonCIDEntries);
			}

		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Builds one placeholder per cid: three cids give "DELETE FROM data WHERE _cid NOT IN ( ?, ?,
	 * ? );". An empty list leaves the clause open and compileStatement throws to the caller. A
	 * null entry makes bindString throw.
	 */
	private void deleteRowsNotIn(String table, String column, ArrayList cids)
	{
		String sql = "DELETE  FROM " + table + " WHERE " + column + " NOT IN ( ";
		for(int i = 0 ; i < cids.size();i++)
		{
			sql = sql + (i == cids.size()-1 ? "? );" : "?, ");
		}
		SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement(sql);
		for(int i = 0 ; i < cids.size();i++)
		{
			myStatement.bindString(i + 1, (String) cids.get(i));
		}
		myStatement.execute();
		myStatement.close();
	}

	/**
	 * Returns the row id of the last insert
	 *
	 */
	public int getLastInsertRowId(String tableName) {

		// last_insert_rowid() belongs to the connection and does not look at tableName; it gives
		// the row id of the latest successful insert on this handle, whatever table that was.
		Cursor cs = null;
		int id = 0;
		try
		{
			String tableCheckSQL = "SELECT last_insert_rowid()";
			cs = DatabaseHolder.getDatabase().rawQuery(tableCheckSQL, null);
			if (cs.moveToFirst())
			{
				do
				{
					id =  Integer.parseInt(cs.getString(0));
				}
				while (cs.moveToNext());
			}
		}
		catch (Exception e)
		{
			System.out.println(logTag + " :" + e);
		}
		finally
		{
			if(cs != null)
			{
				cs.close();
			}
		}
		return id;
	}

	/**
	 * Inserts or updates the bookmark state of an article
	 */
	public void saveBookmark(String cid, int isFav, int likeCount) {
		// New rows get the favourite flag and like count. Existing rows have both written as
		// quoted literals, so (1, 12) becomes __IsFav = '1' , __LikeCount = '12'; isLiked reads
		// __IsFav back.
		try
		{
			if (!(getInstance().recordExists(cid, "bookmark_table", "_cid")))
			{

				// new entry
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO bookmark_table(_cid, __IsFav, __LikeCount) values (?,?,?)");
				myStatement.bindString(1, cid);
				myStatement.bindLong(2, isFav);
				myStatement.bindLong(3, likeCount);
				myStatement.execute();
				myStatement.close();
			}
			else
			{
				// update
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE bookmark_table SET "
						+ "__IsFav = '"+isFav+"' , __LikeCount = '"+likeCount+"' "
						+ "WHERE _cid = ?;");
				myStatement.bindString(1, String.valueOf(cid));

				myStatement.execute();
				myStatement.close();
			}
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * Marks the notifications of an app as clicked
	 *
	 */
	public void markAppNotificationClicked(String id) {
		// Marks every notification of this app clicked; markNotificationClickedById marks a single
		// one.
		try
		{
			// update
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE app_notification_table SET "
					+ "_IsClicked = 1 "
					+ "WHERE _appid = ?;");
			myStatement.bindString(1, String.valueOf(id));

			myStatement.execute();
			myStatement.close();

		}
		catch (Exception e)
		{
			Utils.logException(e, "", "");
		}
	}

	/**
	 * This method is called to delete entries from couch db detail table
	 *
	 */
	public void deleteCouchDbDetailsFromDb()
	{
		// Clears couch_db_details_table unconditionally; clearAllTables calls this only after
		// hasTable confirms the table.
		try
		{
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("DELETE FROM couch_db_details_table;");
			myStatement.execute();
			myStatement.close();
		}
		catch (Exception e)
		{
			Utils.logException(e, "deleteCouchDbDetailsFromDb", "DBManager");
		}
	}

	/**
	 * Returns true if the article is marked as favourite
	 */
	public boolean isLiked(String cid) {

		// Returns from the first row: true only when __IsFav is 1. No row or any error gives
		// false.
		Cursor cs = null;
		String tableCheckSQL = "select __IsFav from bookmark_table where _cid = ?;";

		try {
			boolean isFav = false;

			cs = DatabaseHolder.getDatabase().rawQuery(tableCheckSQL, new String[]{String.valueOf(cid)});

			if (cs.moveToFirst())
			{
				do
				{
					int fav = cs.getInt(0);
					isFav = (fav == 1);
					return isFav;
				} while (cs.moveToNext());
			}
			return isFav;
		}
		catch (Exception e)
		{
			System.out.println(logTag + " :" + e);
			return false;
		}
		finally
		{
			if(cs != null)
			{
				cs.close();
			}
		}
	}

	/**
	 * Saves a micro app local storage value, honouring global keys and their
	 * permissions, and reports the result to the callback
	 *
	 */
	public void saveLocalStorageData(String packageName, String key, String value, int isGlobal, Context context, CallbackContext callbackContext, boolean permission, String envType)
	{
		// A key not present anywhere is inserted as given. For a global write, a key another app
		// locked (permission "false") is refused; otherwise the matching global row is updated, or
		// a new global row is inserted. For a local write, the app's own row in this environment
		// is updated or inserted. Every path reports success or failure through the callback.
		try
		{

			if (!getInstance().isKeyPresent(key))
			{
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
				myStatement.bindString(1, packageName);
				myStatement.bindString(2, key);
				myStatement.bindString(3, value);
				myStatement.bindLong(4, (isGlobal));
				myStatement.bindString(5, String.valueOf(permission));
				myStatement.bindString(6, envType);

				myStatement.execute();
				myStatement.close();
				DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
			}
			else
			{
				if (isGlobal == 1)
				{
					if (getLocalStorageValue(packageName, key, envType))
					{
						DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value_no_permission), callbackContext);
					}
					else
					{
						if (getInstance().isGlobalKeyPresent(packageName, key, envType))
						{
							// The update also sets microapp_id to the caller, so when app B saves
							// a permissive global key that app A wrote, B becomes the row's owner.
							SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;");
							myStatement.bindString(1, packageName);
							myStatement.bindString(2, value);
							myStatement.bindLong(3, (isGlobal));
							myStatement.bindString(4, String.valueOf(permission));
							myStatement.bindString(5, envType);
							myStatement.bindString(6, packageName);
							myStatement.bindString(7, key);
							myStatement.bindString(8, envType);


							myStatement.execute();
							myStatement.close();
							DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
						}
						else
						{
							SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
							myStatement.bindString(1, packageName);
							myStatement.bindString(2, key);
							myStatement.bindString(3, value);
							myStatement.bindLong(4, (isGlobal));
							myStatement.bindString(5, String.valueOf(permission));
							myStatement.bindString(6, envType);

							myStatement.execute();
							myStatement.close();

							DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
						}
					}
				}
				else
				{
					if (getInstance().isLocalKeyExists(packageName, key, envType))
					{
						SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE (microapp_id = ? AND is_global = 0)  AND key = ?  AND env_type = ? ;");
						myStatement.bindString(1, packageName);
						myStatement.bindString(2, value);
						myStatement.bindLong(3, (isGlobal));
						myStatement.bindString(4, String.valueOf(permission));
						myStatement.bindString(5, envType);
						myStatement.bindString(6, packageName);
						myStatement.bindString(7, key);
						myStatement.bindString(8, envType);


						myStatement.execute();
						myStatement.close();
						DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);

					}
					else
					{
						SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
						myStatement.bindString(1, packageName);
						myStatement.bindString(2, key);
						myStatement.bindString(3, value);
						myStatement.bindLong(4, (isGlobal));
						myStatement.bindString(5, String.valueOf(permission));
						myStatement.bindString(6, envType);

						myStatement.execute();
						myStatement.close();
						DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
					}
				}
			}

		}
		catch (Exception e)
		{
			DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value),callbackContext);
			logError(e, "insertOrUpdateLocalStorageDataFinal");
		}
	}

	/**
	 * Marks a single app notification as clicked
	 *
	 */
	public void markNotificationClickedById(int id) {

		// The int id is concatenated into the SQL, so 5 gives WHERE _nid = 5.
		try
		{
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE app_notification_table SET "
					+ "_IsClicked = 1 "
					+ "WHERE _nid = " + id + ";");

			myStatement.execute();
			myStatement.close();
		}
		catch (Exception e)
		{
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Deletes the row matching the given column and, for data rows, the related
	 * video download rows as well
	 *
	 */

	public void deleteRecord(String value, String tableName,String columnName) {
		// Removing a data row also removes the video_downloading_table row with the same cid
		// through deleteRowByColumn, which does not notify DownloadManagerView as
		// deleteVideoDownloading does.
		try
		{

			// delete the old entries first
			deleteRowByColumn(value, tableName, columnName);
			// The nested call passes "video_downloading_table" as tableName, so it never matches
			// "data" again and the recursion stops after one level.
			if(tableName.equalsIgnoreCase("data") && recordExists(value, "video_downloading_table", "_videocid")){

				deleteRecord(value, "video_downloading_table", "_videocid");
			}
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * This method is called to get the video download program table status for each cid
	 *
	 */
	public JSONArray getVideoDownloadStatuses(String cid)
	{

		// For each download row whose _videocid matches cid + "_%", column 1 of SELECT * is
		// deserialized into a String id and paired with the text Utils.getDownloadStatusText gives
		// for it.
		JSONDeserializer deserializer = new JSONDeserializer();
		new JSONDeserializer();
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try
		{
			String selectQuery;
			selectQuery = "SELECT * from video_downloading_table WHERE _videocid LIKE ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid + "_%"});

			if (cursor.moveToFirst())
			{

				do
				{
					String  videoid = (String)deserializer.deserialize(cursor.getString(1));
					String status = Utils.getDownloadStatusText(videoid);
					JSONObject object = new JSONObject();
					object.put("id",videoid);
					object.put("status",status);
					jsonArray.put(object);
				}

				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			System.out.println(logTag + " :" + e);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return jsonArray;
	}

	/**
	 * Inserts when getOldHomescreenCategory finds no row or cannot parse one, and otherwise
	 * updates row _id 1.
	 */
	public void saveOldHomescreenCatvo(String text)
	{
		try
		{
			if(getOldHomescreenCategory() == null)
			{
				// first entry
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO old_custom_homescreen_table(old_homescreen_catvo_text) values (?)");
				myStatement.bindString(1, text);

				myStatement.execute();
				myStatement.close();

			}
			else
			{
				// update
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE old_custom_homescreen_table SET "
						+ "old_homescreen_catvo_text = ?  "
						+ "WHERE _id = 1");

				myStatement.bindString(1, text);

				myStatement.execute();
				myStatement.close();
			}
		}
		catch (Exception e)
		{

			Utils.logException(e, "insertOldHomescreenCatvoData", "DBManager");
		}
	}

	/**
	 * Updates the cached data of an inbox entry
	 */
	public void updateInboxCache(String cid, DataVO dataVOTemp) {

		// The JSON is put into the SQL as a literal and only the cid is bound. Doubling the single
		// quotes is what stops a ' inside the JSON from ending that literal early.
		try
		{
			JSONSerializer serializer = new JSONSerializer();

			String dataField = serializer.deepSerialize(dataVOTemp);
			dataField = dataField.replaceAll("'", "''");

			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE inbox_cache_table SET " +
					"dataarray = '"+dataField+"' " +
					"WHERE _cid = ?;");
			myStatement.bindString(1, String.valueOf(cid));

			myStatement.execute();
			myStatement.close();
		}
		catch (Exception e)
		{

			Utils.logException(e, "","");
		}
	}

	/**
	 * Deletes all pending inbox notifications
	 */
	public void clearPendingInboxNotifications() {

		// Deletes every pending inbox notification when the table exists, so
		// countPendingInboxNotifications returns 0.
		try
		{

			if (hasTable("pending_inbox_notifications_table"))
			{

				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("DELETE FROM pending_inbox_notifications_table;");
				myStatement.execute();
				myStatement.close();
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * Reads the long json stored in the temporary cache for the given cid
	 */
	public LongJsonVO getTempLongJson(String cid) {

		// Always returns a LongJsonVO, and a cid that is not cached gives ("", ""). cacheTempJson
		// and saveDataVO fill this table.
		Cursor rs = null;
		String _cid = "";
		String selectQuery = "select *  from tempCacheLongJSON WHERE _cid = ?;";
		String jsonLong = "";
		try {
			rs = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(cid)});
			if (rs.moveToFirst())
			{

				do
				{
					// the json is kept only when the whole row could be read
					String rowJson = rs.getString(rs.getColumnIndex("long_json"));
					_cid = rs.getString(rs.getColumnIndex("_cid"));
					jsonLong = rowJson;
				}
				while (rs.moveToNext());
			}

		}
		catch (Exception e)
		{
			Utils.logException(e, "", "");
			Utils.logMessage("d", "exception while reading", "");
			System.out.println(logTag + " :" + e);
		}
		finally
		{
			if(rs != null)
			{
				rs.close();
			}
		}
		return new LongJsonVO(_cid, jsonLong);
	}

	/**
	 * Stores the last online or offline access date; offline accesses also
	 * increment the open count, online access resets it
	 */
	public void recordAccessOffline(Context context, int accessId, boolean isOnline) {
		// Online: today becomes the last online date, the offline date is cleared and open_count
		// is reset to 0. Offline: today becomes the last offline date and open_count becomes the
		// stored count plus one, so 2 becomes 3.
		try
		{
			if(isOnline)
			{
				String resultString = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
				if(rowExists((""+accessId), "access_offline_check_table", "_id"))
				{
					// Concatenating null yields the text null, so this SQL sets
					// update_lastoffline_date to NULL.
					SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_offline_check_table SET "
							+ "update_lastonline_date = '" + resultString + "', "
							+ "update_lastoffline_date= " + null + ", "
							+ "open_count= '0' "
							+ "WHERE _id = "+accessId+";");

					myStatement.execute();
					myStatement.close();
				}
				else
				{
					// new entry
					SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO access_offline_check_table(_id , update_lastonline_date , open_count) values (?,?,?)");
					myStatement.bindLong(1, accessId);
					myStatement.bindString(2, resultString);
					myStatement.bindLong(3,0);

					myStatement.execute();
					myStatement.close();
				}
			}
			else
			{
				// The count comes from the row with _id '1'; when accessId is 1 that is the row
				// being updated.
				int count = getInstance().getOfflineAccessOpenCount(accessId);
				String resultString = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
				if(rowExists((""+accessId), "access_offline_check_table", "_id"))
				{
					SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_offline_check_table SET "
							+ "update_lastoffline_date = '" + resultString + "', "
							+ "open_count = '" +(count+1) + "' "
							+ "WHERE _id = "+accessId+";");

					myStatement.execute();
					myStatement.close();
				}
				else
				{
					// new entry
					SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO access_offline_check_table(_id , update_lastoffline_date , open_count) values (?,?,?)");
					myStatement.bindLong(1, accessId);
					myStatement.bindString(2, resultString);
					myStatement.bindLong(3,count+1);

					myStatement.execute();
					myStatement.close();
				}

			}

		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}

	}

	/**
	 * As in updateInboxCache, the quote-doubled JSON is written into the SQL as a literal, and the
	 * cid and category are bound.
	 */
	public void updateCacheEntry(String cid, String categoryId, DataVO dataVO) {
		try {

			JSONSerializer serializer = new JSONSerializer();
			String dataField = serializer.deepSerialize(dataVO);
			dataField = dataField.replaceAll("'", "''");
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE cache_table SET " +
					"dataarray = '" + dataField + "' " +
					"WHERE _cid = ? AND _categoryid = ?;");
			myStatement.bindString(1, String.valueOf(cid));
			myStatement.bindString(2, String.valueOf(categoryId));

			myStatement.execute();
			myStatement.close();
		} catch (Exception e) {
			Utils.logException(e, "", "");
		}
	}

	/**
	 * Deletes a pending submission of the given api
	 */
	public void deletePendingSubmission(String cid, String apiName) {
		// Removes every row for the (cid, api) pair when the table exists; errors are swallowed
		// without a log.
		try
		{
			if (hasTable("pending_submissions_table"))
			{
				String sql = "DELETE FROM pending_submissions_table" + " WHERE _cid =" + "?" + " AND _apiname = " + "?;";
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement(sql);
				myStatement.bindString(1, String.valueOf(cid));
				myStatement.bindString(2, String.valueOf(apiName));
				myStatement.execute();
				myStatement.close();
			}
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Reads the saved download entry for the given cid
	 */
	public LongJsonVODownloadsDb getSavedDownloadsLongJson(String cid) {

		// Only rows with is_downloads = 1 count, so setIsDownloads(cid, 0) hides an entry from
		// this read without deleting it. A miss returns ("", "", 0, 0).
		Cursor rs = null;
		String selectQuery = "select *  from saveToDownloads WHERE _cid = ? AND is_downloads = 1;";
		String jsonLong = "";
		String _cid = "";
		long isDownloads=0;
		long isInbox=0;

		try
		{
			rs = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{String.valueOf(cid)});
			if (rs.moveToFirst())
			{

				do
				{
					// the json is kept only when the whole row could be read
					String rowJson = rs.getString(rs.getColumnIndex("long_json"));
					_cid = rs.getString(rs.getColumnIndex("_cid"));
					isDownloads = rs.getLong(rs.getColumnIndex("is_downloads"));
					isInbox = rs.getLong(rs.getColumnIndex("is_inbox"));
					jsonLong = rowJson;
				}
				while (rs.moveToNext());
			}

		}
		catch (Exception e)
		{
			Utils.logException(e, "", "");
			Utils.logMessage("d", "exception while reading", "getLongJsonFromSavedDownloads");
			System.out.println(logTag + " :" + e);
		}
		finally
		{
			if(rs != null)
			{
				rs.close();
			}
		}
		return new LongJsonVODownloadsDb(_cid, jsonLong,isDownloads,isInbox);

	}

	/**
	 * Adds a message to the pending zip downloaded notifications
	 */
	public void addPendingZipNotification(String message) {
		// Appends an unclicked zip notification without checking for duplicates; errors are
		// swallowed.
		try
		{

			// new entry
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
			myStatement.bindString(1, message);
			myStatement.bindLong(2, 0);

			myStatement.execute();
			myStatement.close();

		}
		catch(Exception e)
		{
		}
	}

	/**
	 * This method is called to rename the empty record with the server CID
	 *
	 */

	public void renameDataRowID(String oldCID, String newCID, DataVO dataVO) {
		// Moves a data row from a temporary cid to the server's cid and stores the new JSON in the
		// same statement; renameVideoDownloadCid does the same for the download row.
		try
		{

			JSONSerializer serializer =  new JSONSerializer();
			String dataField =  serializer.deepSerialize(dataVO);

			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE data SET " +
					"_cid = ?," +
					"dataarray = ? " +
					"WHERE _cid = ?;");
			myStatement.bindString(1, String.valueOf(newCID));
			myStatement.bindString(2, String.valueOf(dataField));
			myStatement.bindString(3, String.valueOf(oldCID));
			myStatement.execute();
			myStatement.close();
		}
		catch (Exception e) {

			Utils.logException(e, "","");
		}
	}

	/**
	 * Deletes the saved download entry for the given cid
	 */
	public void deleteSavedDownload(String cid) {
		// Removes the saveToDownloads row for the cid when the table exists; only SQLException is
		// caught.
		try
		{
			if (hasTable("saveToDownloads"))
			{
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM saveToDownloads WHERE _cid = ?;");
				myStatement.bindString(1, String.valueOf(cid));
				myStatement.execute();
				myStatement.close();
			}
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * Reads the mpin stored for the given device id
	 */
	public String getMpinFromDb(String deviceId) {

		// Returns the mpin for the device, "" when absent; with several rows, as insertMpin can
		// create, the last one read wins.
		Cursor cs = null;
		String mpin = "";
		try
		{
			cs = DatabaseHolder.getDatabase().rawQuery("select mpin from mpin_table where device_id = ?;", new String[]{String.valueOf(deviceId)});
			if (cs.moveToFirst())
			{
				do
				{
					mpin = cs.getString(0);
				}
				while (cs.moveToNext());
			}
		}
		catch (Exception e)
		{
			Utils.logException(e, "getMpinFromDB", "DBManager");
		}
		finally
		{
			if(cs != null)
			{
				cs.close();
			}
		}
		return mpin;
	}

	/**
	 * This method is to add message and click flag to new pending_inbox_notifications_table
	 *
	 */
	public void addPendingInboxNotification(String message) {
		// Skips a message that is already stored, unlike addPendingZipNotification and
		// insertPendingNotification, which always append.
		try{

			if(!recordExists(message, "pending_inbox_notifications_table", "_message"))
			{
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO pending_inbox_notifications_table(_message , _IsClicked) values (?,?)");
				myStatement.bindString(1, message);
				myStatement.bindLong(2, 0);

				myStatement.execute();
				myStatement.close();
			}

		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Replaces the cid of a video download entry
	 */
	public void renameVideoDownloadCid(String oldCid, String newCid) {
		// Replaces the key of one download row, leaving its progress, path and task id in place.
		try
		{
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE video_downloading_table SET "
					+ "_videocid = ? "
					+ "WHERE _videocid = ?;");
			myStatement.bindString(1, String.valueOf(newCid));
			myStatement.bindString(2, String.valueOf(oldCid));

			myStatement.execute();
			myStatement.close();

		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * Deletes all inbox cache entries
	 */
	public void clearInboxCache() {

		// Deletes every inbox cache row when the table exists; errors are swallowed.
		try
		{
			if (hasTable("inbox_cache_table"))
			{
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
				myStatement.execute();
				myStatement.close();
			}
		}
		catch(Exception e)
		{
		}


	}

// Write, update, delete and count helpers for notifications, pending requests, quiz data,
// settings and sync tables.
	public int countPendingZipNotifications(){

		int ctr = 0;

		// Counts unclicked zip notifications by stepping through the cursor; any error gives 0.
		String selectQuery = "select _id" + " from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0;";

		Cursor cursor = null;

		try {

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// count the rows
			if (cursor.moveToFirst())

				do {

					ctr++;

				} while (cursor.moveToNext());

		} catch (Exception e) {

		}

		finally

		{

			if (cursor != null)

				cursor.close();

		}

		return ctr;

	}

	public void insertPendingNotification(String zipnotification)
	{
		try
		{

			// Appends an unclicked message that countUnclickedNotifications includes until
			// markPendingNotificationsClicked runs.
			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO pending_notifications_table(_message , _IsClicked) values (?,?)");

			deleteStmt.bindString(1, zipnotification);

			deleteStmt.bindLong(2, 0);

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{

		}

	}

	public void updateData(String cid , DataVO vo)
	{
		// Null, "" and " " cids are skipped; the JSON is bound exactly as serialized.
		try {

			// blank ids are skipped
			if (cid != null) {

				if ((!cid.equals("") && !cid.equals(" "))) {

					JSONSerializer serializer = new JSONSerializer();

					String jsonText = serializer.deepSerialize(vo);


					SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE data SET dataarray = ? WHERE _cid = ?;");

					updateStmt.bindString(1, jsonText);

					updateStmt.bindString(2, cid);

					updateStmt.execute();

					updateStmt.close();

				}

			}

		}

		catch(Exception e)

		{
            Utils.logException(e , "" , "");
		}

	}

	public void deleteVideoDownloading2(String cid)
	{
		try
		{

			// Deletes every download row whose _videocid matches cid + "_%", with the same
			// single-character meaning of "_" as getRemindersById.
			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE from video_downloading_table WHERE _videocid LIKE ?;");

			deleteStmt.bindString(1, cid + "_%");

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{

			System.out.println(e.toString());

		}

	}

	public int countUnclickedNotifications(){

		int ctr = 0;

		// Counts only rows with _IsClicked 0, unlike countPendingNotifications, which counts every
		// row; errors give 0.
		String selectQuery = "select _id" + " from pending_notifications_table WHERE _IsClicked = 0;";

		Cursor cursor = null;

		try {

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// count the rows
			if (cursor.moveToFirst())

				do {

					ctr++;

				} while (cursor.moveToNext());

		} catch (Exception e) {

		}

		finally

		{

			if (cursor != null)

				cursor.close();

		}

		return ctr;

	}

	public void insertPendingAccess(String zipname , PendingAccessVO vo)
	{
		try
		{

			JSONSerializer serializer = new JSONSerializer();

			// Appends a pending access row; getPendingAccess returns only the object of the last
			// row read.
			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO pending_access_table(pending_string_index, pending_string_vo) values (?,?)");

			String pending_string_vo = serializer.deepSerialize(vo);

			deleteStmt.bindString(1, zipname);

			deleteStmt.bindString(2, pending_string_vo);

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{

			System.out.println(e.toString());

		}

	}

	public final void updateDomainProtocol(String protocol , String hostName)
	{

		try {

			System.currentTimeMillis();

			// Changes the protocol stored for a known host; insertDomain calls this while holding
			// its lock.
			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE domain_table SET protocol = ? WHERE host_name = ?;");

			updateStmt.bindString(1, protocol);

			updateStmt.bindString(2, hostName);

			updateStmt.execute();

			updateStmt.close();

		}

		catch(Exception e)

		{
            Utils.logException(e, "updateDomainTable" , "DBManager");
		}

	}

	public void deleteNotification(String notificationCid)
	{
		try {

			// Removes every notification stored under the cid when the table exists; only
			// SQLException is caught.
			if (hasTable("notifications_table")) {

				SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table WHERE _cid = ?;");

				deleteStmt.bindString(1, String.valueOf(notificationCid));

				deleteStmt.execute();

				deleteStmt.close();

			}

		}

		catch(SQLException se)

		{

		}

	}

	public String  getAppNotificationData(int id){

		String data_string = null;

		// The int id goes in as a quoted literal, as in getNotificationAppId; with several rows
		// the last _appdata read is returned, and null when none.
		String selectQuery = "SELECT _appdata FROM app_notification_table WHERE _nid = '"+id+"';";

		Cursor cursor = null;

		try{

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// the last row's value is kept
			if (cursor.moveToFirst())

				do {
					data_string = cursor.getString(0);

				} while(cursor.moveToNext());

		}

		catch (Exception e)

		{
            Utils.logException(e , "" , "");
		}

		finally

		{

			if (cursor != null)
				cursor.close();
		}

		return data_string;

	}

	public void insertQuizAnswers(String quizCid, JSONArray string_answers){

		try{

			// Same "_" to "x" mapping as updateQuizAnswers. No existence check is made here, and
			// updateQuizAnswers changes existing rows.
			quizCid = quizCid.replace("_" , "x");

			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO quiz_answers_table(question_cid, answers_selected) values (?,?)");

			stmt.bindString(1, quizCid);
			stmt.bindString(2, string_answers.toString());

			stmt.execute();
			stmt.close();

		}catch(Exception e){

            Utils.logException(e, "insertQuizAnswers" , DatabaseHelper.class.getSimpleName() );

		}

	}

	public void updateReminder(ReminderModel vo){
		try {

			// Every field is bound through String.valueOf, so a null field is stored as the text
			// "null" instead of failing, and _NotificationType is written as text such as "2".
			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE reminder_table SET _title = ?,_description = ?,_time = ?,_repetition = ?,_payload = ?,_NotificationType = ? WHERE _id = ?;");

			updateStmt.bindString(1, String.valueOf(vo.getTitle()));
			updateStmt.bindString(2, String.valueOf(vo.getDescription()));
			updateStmt.bindString(3, String.valueOf(vo.getTime()));
			updateStmt.bindString(4, String.valueOf(vo.getRepetition()));
			updateStmt.bindString(5, String.valueOf(vo.getPayload()));
			updateStmt.bindString(6, String.valueOf(vo.getNotificationType()));
			updateStmt.bindString(7, String.valueOf(vo.getId()));

			updateStmt.execute();

			updateStmt.close();

		}

		catch(Exception e)

		{
            Utils.logException(e , "" , "");
		}
	}

	public void deleteDownloadSync(String url, String filepath)
	{
		try
		{

			// Removes the sync entry for the URL and local path pair, the same pair
			// insertDownloadSyncEntry uses as its key.
			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM download_sync_table WHERE remote_url = ? AND local_path = ?;");

			deleteStmt.bindString(1, String.valueOf(url));

			deleteStmt.bindString(2, String.valueOf(filepath));

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{
			Utils.logException(e , "" , "");
		}

	}

	public int getOfflineAccessOpenCount(int id) {

		int open_count = 0;

		// Reads open_count from the row with _id '1' and returns 0 when it is absent.
		String selectQuery = "SELECT  open_count FROM access_offline_check_table WHERE _id = '1';";

		Cursor cursor = null;

		try{

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// the last row's value is kept
			if (cursor.moveToFirst())

				do {
					open_count = cursor.getInt(0);

				} while (cursor.moveToNext());

		}

		catch (Exception e)

		{

			System.out.println(logTag +" :"+e);

		}

		finally

		{

			if (cursor != null)
				cursor.close();

		}

		return open_count;

	}

	public void insertQuizAttemptCount(String lessonCid, int attempt){

		try{

			// The attempt count is bound as text, so 2 is stored as "2"; getAttemptCount reads it
			// back with getInt.
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO quiz_attempt_count_table(_cid, attempt_count) values (?,?)");

			stmt.bindString(1, lessonCid);
			stmt.bindString(2, String.valueOf(attempt));

			stmt.execute();
			stmt.close();

		}catch(Exception e){

            Utils.logException(e, "insertQuizAttempts" , DatabaseHelper.class.getSimpleName() );

        }

	}

	public void updateKnowledgeFeed(String cid , DataVO vo)
	{
		try {

			JSONSerializer serializer = new JSONSerializer();

			String jsonText = serializer.deepSerialize(vo);

			// Update only: no row for the cid means no change.
			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE knowledge_feeds_table SET knowledge_feed_content = ? WHERE _cid = ?;");

			updateStmt.bindString(1, jsonText);

			updateStmt.bindString(2, String.valueOf(cid));

			updateStmt.execute();

			updateStmt.close();

		}

		catch(Exception e)

		{
			Utils.logException(e , "" , "");
		}

	}

	public void deleteUploadSync(int requestId)
	{
		try
		{

			// The request id is concatenated into the SQL, so 12 gives WHERE request_id = 12.
			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM upload_sync_table WHERE request_id = " + requestId + ";");

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{
			logError(e, "deleteOfflineUploadSyncData");
		}

	}

	public String[] getAccessOfflineCheck(int id){

		// The array holds [last online date, open_count, last offline date] as strings, and its
		// entries stay null when no row exists; the id is concatenated into the SQL.
		String[] access_offline_values = new String[3];

		String selectQuery = "SELECT " +"update_lastonline_date , open_count ,update_lastoffline_date"+" FROM access_offline_check_table WHERE _id = "+id+";";

		Cursor cursor = null;

		try{

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// the last row's values are kept
			if (cursor.moveToFirst())

				do {
					access_offline_values[0] = cursor.getString(cursor.getColumnIndex("update_lastonline_date"));
					access_offline_values[1] = cursor.getString(cursor.getColumnIndex("open_count"));
					access_offline_values[2] = cursor.getString(cursor.getColumnIndex("update_lastoffline_date"));

				} while(cursor.moveToNext());

		}

		catch(Exception e)

		{

			System.out.println(logTag +" :"+e);

		}

		finally

		{

			if (cursor != null)
				cursor.close();

		}

		return access_offline_values;

	}

	public void insertRawAppMeta(JSONObject resultObj){

		try{

			// Appends one raw meta row; getRawAppMeta returns the last row it parses.
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO raw_app_meta_table(app_meta_json) values (?)");

			stmt.bindString(1, resultObj.toString());

			stmt.execute();
			stmt.close();

		}catch(Exception e){

            logError(e ,"insertRawAppMetaInDb");

        }

	}

	public void updateMetaData(MetaVO vo) {
		try {
			JSONSerializer serializer = new JSONSerializer();
			String jsonText = serializer.deepSerialize(vo);
			jsonText = jsonText.replaceAll("'", "''");

			// The quote-doubled JSON is written into the SQL as a literal for row _id 1; a missing
			// row means no change.
			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE meta_data_table SET meta_data_array = '" + jsonText + "' WHERE _id = 1;");
			updateStmt.execute();
			updateStmt.close();

		} catch(Exception e) {
            logError(e, "updateMetaData");
		}
	}

	public void deletePendingAccess()
	{

		try
		{

			// Deletes every pending_access_table row, after which getPendingAccess returns an
			// empty object.
			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{

			System.out.println(e.toString());

		}

	}

	public ArrayList getOfflineSyncRequests(String where, String[] selectionArg)
	{
		ArrayList offlineSyncVOs = new ArrayList<>();
		Cursor cursor = null;

		try
		{

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			// The caller supplies the WHERE clause without the keyword, plus its arguments; null
			// for both returns every row. For example where "group_id = ? AND is_complete = 0"
			// with {"g1"} selects one group's open requests. Rows come oldest id first.
			cursor = db.query("offline_sync_table", null, where, selectionArg, null, null, "id ASC");

			// looping through all rows and adding to list

			if (cursor.moveToFirst())

				do {

					OfflineSyncVO offlineSyncVO = new OfflineSyncVO();

					offlineSyncVO.setRequestID(cursor.getInt(cursor.getColumnIndex("id")));

					offlineSyncVO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("url")));

					offlineSyncVO.setRequestMethod(cursor.getString(cursor.getColumnIndex("method")));

					offlineSyncVO.setRequestData(cursor.getString(cursor.getColumnIndex("data")));

					offlineSyncVO.setUploadImagePath(cursor.getString(cursor.getColumnIndex("upload_image_path")));

					offlineSyncVO.setLastSyncOn(cursor.getLong(cursor.getColumnIndex("last_sync_on")));

					offlineSyncVO.setRequestHeaders(cursor.getString(cursor.getColumnIndex("header")));

					offlineSyncVO.setRequestTimeout(cursor.getLong(cursor.getColumnIndex("timeout")));

					offlineSyncVO.setMicroAppId(cursor.getString(cursor.getColumnIndex("micro_app_id")));

					offlineSyncVO.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));

					offlineSyncVO.setOrderIndex(cursor.getInt(cursor.getColumnIndex("order_index")));

					int isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));

					int isComplete = cursor.getInt(cursor.getColumnIndex("is_complete"));

					int isCorrupted = cursor.getInt(cursor.getColumnIndex("is_corrupted"));

					boolean deleteBVal = false, completeBVal = false, corruptedBVal = false;

					// Only the stored value 1 maps to true, matching the 1/0 that
					// insertOfflineSync and updateOfflineSync write.
					deleteBVal = isDelete == 1;

					completeBVal = isComplete == 1;

					corruptedBVal = isCorrupted == 1;

					offlineSyncVO.setDelete(deleteBVal);

					offlineSyncVO.setComplete(completeBVal);

					offlineSyncVO.setCorrupted(corruptedBVal);

					offlineSyncVO.setNumberOfRetries(cursor.getInt(cursor.getColumnIndex("number_of_retries")));

					offlineSyncVO.setResponsePath(cursor.getString(cursor.getColumnIndex("response")));

					offlineSyncVO.setTimeToLive(cursor.getLong(cursor.getColumnIndex("ttl")));

					offlineSyncVO.setRequestTime(cursor.getLong(cursor.getColumnIndex("request_time")));

					offlineSyncVO.setEnvironmentType(cursor.getString(cursor.getColumnIndex("env_type")));

					offlineSyncVOs.add(offlineSyncVO);

				} while (cursor.moveToNext());

		}

		catch (Exception ex)

		{
            Utils.logException(ex , "getOfflineSyncRequest" , "DBManager");
        }

		finally

		{

			if (cursor != null) {

				cursor.close();

			}

		}

		return offlineSyncVOs;

	}


	public void insertRawInboxData(JSONObject inboxData){

		try{

			// Appends one raw inbox row; getRawInboxData returns the last row it parses.
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO raw_inbox_data_table(inbox_data_json) values (?)");

			stmt.bindString(1, inboxData.toString());

			stmt.execute();
			stmt.close();

		}catch(Exception e){

            logError(e ,"insertRawInboxDataInDb");

        }

	}

	public void updateMpin(String deviceId, String pin) {
        try{
            // Changes the mpin on existing rows for the device; it does not insert.
            SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE mpin_table SET mpin = ? WHERE device_id = ?;");
            updateStmt.bindString(1, String.valueOf(pin));
            updateStmt.bindString(2, String.valueOf(deviceId));
            updateStmt.execute();
            updateStmt.close();
        }

		catch(Exception e)

		{
            Utils.logException(e , "updateMpin" , "DBManager");
		}
	}

	public void deleteRawAppMeta(){

		try {

			// Clears raw_app_meta_table, after which getRawAppMeta returns an empty object.
			SQLiteStatement deleteRawAppMeta = DatabaseHolder.getDatabase().compileStatement("DELETE FROM raw_app_meta_table;");

			deleteRawAppMeta.execute();
			deleteRawAppMeta.close();

		}catch(Exception e) {

            logError(e ,"deleteRawAppMetaFromDb");

        }

	}


	public CategoryVO getOldHomescreenCategory() {

		CategoryVO catVO = null;

		String selectQuery = "SELECT " +"* FROM old_custom_homescreen_table ;";

		Cursor cursor = null;

		try {

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			// Parsed with Gson instead of flexjson; null for an empty table or text that fails to
			// parse, which saveOldHomescreenCatvo treats as a reason to insert.
			cursor = db.rawQuery(selectQuery, new String[]{});

			// only the first row is read
			if (cursor.moveToFirst()) {

				String returnQuery = cursor.getString(cursor.getColumnIndex("old_homescreen_catvo_text"));

				Gson gson = new Gson();

				catVO = gson.fromJson(returnQuery, CategoryVO.class);

			}

		}catch(Exception e) {
			logError(e , "getValueFromLocalStorageTable");
		}finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return catVO;
	}

	public void saveSeamlessData(SeamlessDataVO seamlessDataVO) {

    	try{
			// Inserts under the object's IP address when no row has it; otherwise the two-argument
			// overload updates that row.
			if (!rowExists(seamlessDataVO.getIpAddress(), "seamless_data_table", "wifi_id")){

				JSONSerializer serializer = new JSONSerializer();

				SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO seamless_data_table(wifi_id, seamless_data) values (?,?)");
				String seamless_data = serializer.deepSerialize(seamlessDataVO);

				stmt.bindString(1, seamlessDataVO.getIpAddress());
				stmt.bindString(2, seamless_data);

				stmt.execute();
				stmt.close();

			}else {

				saveSeamlessData(seamlessDataVO.getIpAddress() , seamlessDataVO);

			}

		}catch(Exception e){

			System.out.println(e.toString());

		}

	}

	public void saveTokens(String deviceId, String accessToken, String refreshToken, long expiresIn,String tokenSavedAt){

		try{

			// All four token columns are written only when both tokens are non-empty, so an empty
			// access or refresh token leaves the stored ones unchanged. These are updates only, so
			// the device row must already exist, for example from saveUserIdData.
			if(!accessToken.equals("") && !refreshToken.equals("")) {

				updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");

				updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");

				updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");

				updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");

			}

		}catch(Exception e){

			System.out.println(e.toString());

		}

	}

	public void deleteRawInboxData(){

		try {

			// Clears raw_inbox_data_table, after which getRawInboxData returns an empty object.
			SQLiteStatement deleteRawAppMeta = DatabaseHolder.getDatabase().compileStatement("DELETE FROM raw_inbox_data_table;");

			deleteRawAppMeta.execute();
			deleteRawAppMeta.close();

		}catch(Exception e) {

            logError(e , "deleteRawInboxDataFromDb");

        }

	}

	public int countPendingInboxNotifications(){

		int ctr = 0;

		// Counts every pending inbox notification, clicked or not; errors give 0.
		String selectQuery = "select * from pending_inbox_notifications_table;";

		Cursor cursor = null;

		try {

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// count the rows
			if (cursor.moveToFirst())

				do {

					ctr++;

				} while (cursor.moveToNext());

		} catch (Exception e) {

		}

		finally

		{

			if (cursor != null)

				cursor.close();

		}

		return ctr;

	}

	public void insertSettings(String deviceID, String proxy, String security, String wifi, String vibrate, String sound, String popup, String getcontent_time, String battery, String roaming) {

		try {

			// Insert only, so an existing device row keeps its old settings. Note the SQL column
			// order: proxy is bound in position 4 after security and wifi, and roaming in 8, which
			// differs from the parameter order.
			if (!recordExists(deviceID, "settings_table", "device_id")) {

				SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO settings_table(device_id,security_settings,wifi_settings,proxy_settings,vibrate_settings,sound_settings,popup_settings,roaming_settings,getcontent_time_settings,battery_percent_settings) values (?,?,?,?,?,?,?,?,?,?)");

				stmt.bindString(1, deviceID);

				stmt.bindString(2, security);

				stmt.bindString(3, wifi);

				stmt.bindString(4, proxy);

				stmt.bindString(5, vibrate);

				stmt.bindString(6, sound);

				stmt.bindString(7, popup);

				stmt.bindString(8, roaming);

				stmt.bindString(9, getcontent_time);

				stmt.bindString(10, battery);

				stmt.execute();

				stmt.close();

			}

		} catch (Exception e) {

			System.out.println(e.toString());

		}

	}

	public void updateNotification(int id, NotificationsVO vo){

		try{

			JSONSerializer serializer = new JSONSerializer();

			String jsonText = serializer.deepSerialize(vo);

			jsonText = jsonText.replaceAll("'", "''");

			// The quote-doubled JSON is written as a literal into the row with this _id, which
			// saveNotification takes from getLastInsertRowId or from matchNotificationUniqueId.
			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE notifications_table SET notification_vo = '" + jsonText + "' WHERE _id = " + id + ";");

			updateStmt.execute();

			updateStmt.close();

			getNotifications(vo.getId());

		}catch(Exception e){

            Utils.logException(e , "" , "");
        }

	}

}
