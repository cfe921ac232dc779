package app.db;
import android.database.Cursor;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.DomainVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.SeamlessDataVO;

import app.core.SyncChecker;
import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Data access over the tables held by DatabaseHolder. Every method catches its own exceptions, so
 * a failed query yields the default value (null, "", 0, false or an empty list) and not an error,
 * and callers cannot tell a missing row from a database failure.
 */
public class DbManager {

    public final String LOG_TAG = DbManager.class.getSimpleName();
    /**********************************************
     * Getting user id table data
     **********************************************/
    public String getRefreshToken(String deviceId)
    {
        String queryString;
        Cursor cursor = null;
        String refreshToken = null;
        try {
            queryString = "SELECT refresh_token FROM user_id_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            // The loop visits every matching row, so when several rows share a device_id the last
            // row's value wins. With no row the result stays null.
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
        try {
            SQLiteStatement statement;

            // Insert or update keyed on device_id. When the existence check itself fails it
            // returns false, so this path then tries an insert.
            if (!recordExists(deviceId, "user_id_table", "device_id")) {
                String insertSql = "INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)";
                statement = DatabaseHolder.getDatabase().compileStatement(insertSql);

                // bindString throws on a null argument, so every string passed for a new row must
                // be non-null. Otherwise the catch below swallows the error and no row is written.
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
                // expires_in is stored through updateLongColumn, which binds it as text.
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
        String queryString;
        Cursor cursor = null;
        // Stays 0 when no row matches or the query fails, so a caller cannot tell a missing row
        // from a stored zero.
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
            System.out.println(LOG_TAG + " :" + e);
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
        String queryString;
        Cursor cursor = null;
        // Defaults to the empty string, unlike getRefreshToken, which returns null when nothing is
        // found.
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
            System.out.println(LOG_TAG + " :" + e);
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
        // Formatting the date and parsing it back drops the milliseconds, for example 12:00:00.750
        // is stored as 12:00:00.000. The result also depends on how the Utils helpers treat the
        // time zone.
        Date date = new Date();
        String dateStr = Utils.formatDate(date,"yyyy-MM-dd HH:mm:ss");
        long time = Utils.parseDateTimeMillis(dateStr);
        // Does nothing if the video row already exists. No try/catch is used here, so SQL errors
        // reach the caller.
        if(!recordExists(videoId,"video_downloading_table","_videocid")) {
            String insertSql = "INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)";
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(insertSql);
            statement.bindString(1, videoId);
            statement.bindString(2, downloadPercentage);
            // downloadCid goes into chunk_index. download_task_id starts at 0 and
            // download_location_path starts empty.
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
        SQLiteStatement statement;
        try {
            // cid must be non-null. An empty cid skips the update.
            if (!cid.isEmpty()) {
                String sql = "UPDATE saveToDownloads SET is_downloads = ? WHERE _cid = ?;";
                statement = DatabaseHolder.getDatabase().compileStatement(sql);
                // is_downloads is bound as text, as in updateLongColumn.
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
        String queryString;
        Cursor cursor = null;
        // Returned as the raw stored string. With no row it is "".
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
            System.out.println(LOG_TAG + " :" + e);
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
        String queryString;
        Cursor cursor = null;
        // Column index 3 of the selected row must hold a JSON array. If several rows match, only
        // the last one is kept.
        List list=new ArrayList();
        JSONDeserializer deserial;
        deserial= new JSONDeserializer();
        try {
            queryString = "select * from reshareAuthorList_table WHERE _cid = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{cid});
            if (cursor.moveToFirst()) {
                do {
                   // The unchecked cast throws ClassCastException if the JSON is not a list. The
                   // catch then logs the error and returns the previous list, which starts out
                   // empty.
                   list = (List) deserial.deserialize(cursor.getString(3));
                } while (cursor.moveToNext());

            }
        }catch (Exception e) {
            System.out.println(LOG_TAG + " :" + e);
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
        try {
            // Same insert as insertVideoDownloading but with a caller-supplied timestamp. When the
            // row already exists, only download_date is refreshed and the other columns keep their
            // values.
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
        try {
            // The whole DataVO graph is serialized with deepSerialize. UPDATE only, so nothing is
            // written if no saveToDownloads row has this _cid.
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
        String queryString;
        Cursor cursor = null;
        ArrayList domainList = new ArrayList();
        try {
            queryString = "SELECT * FROM domain_table;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, null);
            if (cursor.moveToFirst()) {
                do {
                    // Relies on the column order of domain_table: column 0 is read as the protocol
                    // and column 1 as the host name.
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
                    // flexjson restores the type from the class metadata stored in the JSON. The
                    // cast fails if the stored JSON describes another type, and then null or the
                    // previous row's value is returned.
                    seamlessDataVO=(SeamlessDataVO)deserial.deserialize(cursor.getString(0));

                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(LOG_TAG + " :" + e);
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
        boolean isRecords = false;
        Cursor cursor = null;
        try {
            String queryString = "SELECT * FROM al_new_table;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, null);
            // Only checks that the table has a row. No data is read.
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
        SQLiteStatement statement;
        try {
            String post_json_string = new JSONSerializer().deepSerialize(seamlessDataVO);
            // UPDATE only. If no row exists for this wifi_id, the data is silently not saved.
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
        String queryString;
        Cursor cursor = null;
        ArrayList DownloadSync = new ArrayList();
        try {
            queryString = "SELECT request_id , remote_url , local_path , last_sync_on , sync_duration FROM download_sync_table;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, null);
            if (cursor.moveToFirst()) {
                do {
                    // Rows whose sync interval has not passed, as judged by SyncChecker, are left
                    // out, so the result holds only the entries that are due now.
                    String lastSyncDate = cursor.getString(3);
                    int duration = cursor.getInt(4);
                    boolean isAllowed = SyncChecker.getInstance().isSyncAllowed(lastSyncDate,duration);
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
        String queryString;
        String securitySettings;
        Cursor cursor = null;
        boolean isSecurityEnabled = false;
        try {
            queryString = "SELECT security_settings FROM settings_table WHERE device_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{deviceId});

            if (cursor.moveToFirst()) {

                do {
                    // A NULL column gives a null string and equals throws. That is caught, and the
                    // method returns false unless an earlier row already set it to true.
                    securitySettings=cursor.getString(0);
                    // Only the exact lowercase text "true" counts, and any matching row is enough.
                    if(securitySettings.equals("true"))//Checking security is enabled.
                        isSecurityEnabled=true;
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            System.out.println(LOG_TAG + " :" + e);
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
        String queryString;
        Cursor cursor = null;
        boolean isExists = false;
        try {
            // The table and column names are joined straight into the SQL text, so only the id
            // value is bound as a parameter. Callers must pass fixed names here and never user
            // input.
            queryString = "SELECT " + column + " FROM " + tableName + " WHERE " + column + " = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{id});
            // True when at least one row matches. A null id makes the rawQuery call throw, which
            // is caught and reported as false.
            isExists = cursor.moveToFirst();
        } catch (Exception e) {
            System.out.println(LOG_TAG + " :" + e);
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

            String sql = "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " + columnIDName + " = ?;";
            statement = DatabaseHolder.getDatabase().compileStatement(sql);
            // The long is bound as its decimal string, for example 3600 becomes "3600". SQLite
            // column affinity decides whether it is stored back as an integer.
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
        String queryString;
        Cursor cursor = null;
        ArrayList appNotifications = new ArrayList();
        try {
            // Only notifications not yet clicked, where _IsClicked = 0, are returned for this app.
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

    public ReminderModel getReminder(String rid) {
        try {
            String GET_REMINDER_QUERY = "SELECT * FROM reminder_table WHERE _id = ?;";
            // try-with-resources closes the cursor even when the early return inside the block is
            // taken.
            try (Cursor dataCursor = DatabaseHolder.getDatabase().rawQuery(GET_REMINDER_QUERY, new String[]{rid})) {
                // Moving to the first row if the cursor contains data
                if (dataCursor.moveToFirst()) {
                    // Extracting the reminder fields from the specified columns in the cursor
                    String title = dataCursor.getString(dataCursor.getColumnIndex("_title"));
                    // getColumnIndex returns -1 for a missing column, and reading index -1 throws.
                    // That is caught, and the method returns null just as when no reminder is
                    // found.
                    String discription = dataCursor.getString(dataCursor.getColumnIndex("_description"));
                    String time = dataCursor.getString(dataCursor.getColumnIndex("_time"));
                    String repetition = dataCursor.getString(dataCursor.getColumnIndex("_repetition"));
                    String payload = dataCursor.getString(dataCursor.getColumnIndex("_payload"));
                    long type = dataCursor.getLong(dataCursor.getColumnIndex("_NotificationType"));
                    return new ReminderModel(rid, title, discription, time, repetition, payload, type);
                }
            }
        } catch (Exception e) {
            System.out.println(LOG_TAG + " :" + e);
        }
        // Reached when there is no matching row or any step above failed.
        return null;
    }

    public Boolean recordExistsForPair(String id,String id2, String tableName, String column,String column2) {
        String queryString;
        Cursor cursor = null;
        boolean isExists = false;
        try {
            // Both values are bound and must match in the same row. The column names go into the
            // SQL text unbound, as in recordExists.
            queryString = "SELECT " + column + " FROM " + tableName + " WHERE " + column + " = ? AND "+column2+" = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(queryString, new String[]{id, id2});
            isExists = cursor.moveToFirst();
        } catch (Exception e) {
            System.out.println(LOG_TAG + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isExists;
    }

}
