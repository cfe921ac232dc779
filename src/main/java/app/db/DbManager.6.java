package app.db;

import android.content.Context;
import android.database.Cursor;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import app.core.SessionState;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;

public class DbManager {

    public final String logTag = DbManager.class.getSimpleName();

    public String getDownloadUrl(String cid)
    {
        SQLiteDatabase db = null;
        String url = "";
        Cursor cursor = null;
        try
        {
            db =	DatabaseHolder.getDatabase();
            // With several rows for one cid, the last row's URL is returned. With no row, or on
            // error, the empty string is returned.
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

    public ArrayList getExtraDownloadedFileListFromDB(Context context, ArrayList cidListtoDelete) {
        ArrayList dataList = new ArrayList();
        JSONDeserializer<DataVO> deserialize = new JSONDeserializer<DataVO>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query="";
        try {
            ArrayList videocidToDelete =new ArrayList();
            // The first block fills videocidToDelete, which nothing later in this method reads.
            // Only the rows from the "data" table reach the returned list.
            if (hasTable("video_downloading_table")){
                // This builds "NOT IN ( ?, ?, ... ?);" with one placeholder per cid. For cids a, b
                // and c, the query is "... NOT IN ( ?, ?, ? );" with args [a, b, c].
                query="Select _videocid FROM video_downloading_table WHERE _videocid NOT IN ( ";
                ArrayList<String> videocidArgs = new ArrayList<String>();
                // The loop bound and the last-index check both use cidListtoDelete.size(). With an
                // empty list the parenthesis is never closed, rawQuery throws, and the catch
                // returns whatever dataList already holds.
                for (int i = 0; i < cidListtoDelete.size(); i++) {
                    if (i == cidListtoDelete.size() - 1) {
                        query = query + "?" + " );" ;
                        videocidArgs.add((String) cidListtoDelete.get(i));
                    } else {
                        // Every element except the last is appended with a trailing comma; the
                        // last element alone closes the IN list. Each "?" gets one argument, so
                        // the placeholder count always equals the argument count.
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

                // The cursor variable is reused here. The cursor from the first query is not
                // closed before this reassignment, and only the last cursor is closed in finally.
                db = DatabaseHolder.getDatabase();
                cursor = db.rawQuery(query, dataCidArgs.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        DataVO oDatavo=new DataVO();
                        // Each dataarray cell is expected to hold a JSON-serialised DataVO. A row
                        // that fails to parse ends the loop through the catch, leaving the rows
                        // read so far in the list.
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




    public void clearDomainTable() {

        SQLiteDatabase db= null;

        try {

            if (hasTable("domain_table")) {
                db = DatabaseHolder.getDatabase();

                // The whole domain table is cleared. A missing table is skipped silently.
                SQLiteStatement deleteReminderQry = db.compileStatement("DELETE FROM domain_table;");

                deleteReminderQry.execute();
                deleteReminderQry.close();
            }

        } catch (SQLException e) {
            Utils.logException(e, "deleteAllReminder", "DBManager");
        }

    }




    public ArrayList getPendingZipNotificationMessages() {
        ArrayList pendingZipBatches = new ArrayList();
        Cursor cursor = null;
        try {
            // Only rows with _IsClicked = 0 are returned, newest first by _id. Errors are
            // swallowed, giving an empty or partial list.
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

    public void saveNotification(NotificationsVO notificationVO, boolean appNotify) {


        try {
            NotificationsVO  oNotificationsVO  = null;

            // Only app notifications that already have a row with the same _cid are routed to an
            // update. All other notifications get a new row. When matchNotificationUniqueId finds
            // no match, nothing is written at all.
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
            // Quotes are doubled even though the value is bound as a parameter. The stored JSON
            // therefore contains "''" wherever the object had "'", and readers must expect that
            // form.
            String jsonString = serializer.deepSerialize(notificationVO).replaceAll("'", "''");
            noteKeySqlStmt.bindString(1,notificationVO.getId());
            noteKeySqlStmt.bindString(2, jsonString);
            noteKeySqlStmt.execute();
            noteKeySqlStmt.close();
            // The freshly assigned row id is stored into the VO. The update then rewrites the
            // stored JSON so it includes its own uniqueId.
            notificationVO.setUniqueId( DbManager.getInstance().getLastInsertRowId("notifications_table"));
            updateNotification(notificationVO.getUniqueId(),notificationVO);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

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

                    // If several rows match, the last row read wins. The result is -1 when there
                    // is no row or the query fails.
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
                    // With no matching row, an empty new UploadedVO is returned rather than null.
                    // With several matches, the last row's value wins.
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

    public void clearAllTablesOnMigration(Context context) {

        SQLiteDatabase db= null;
        String query="";
        try{
            if(hasTable("data"))
            {
                db = DatabaseHolder.getDatabase();
                ArrayList videoDeletedId=getDownloadingVideoIds();
                // Rows whose _cid is still being downloaded as video survive the wipe. Everything
                // else in "data" is deleted. The IN list is built the same way as in
                // getExtraDownloadedFileListFromDB, so an empty id list leaves the SQL unclosed.
                // compileStatement then throws and the catch skips every later table.
                query="DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < videoDeletedId.size(); i++) {
                    if (i == videoDeletedId.size() - 1) {
                        query = query + "?" + " );" ;
                    } else {
                        query = query + "?" + ", ";
                    }
                }
                SQLiteStatement deleteDataQry = db.compileStatement(query);
                // Bind indexes are 1-based in SQLite, so element i goes to parameter i + 1.
                for (int i = 0; i < videoDeletedId.size(); i++) {
                    deleteDataQry.bindString(i + 1, (String) videoDeletedId.get(i));
                }
                deleteDataQry.execute();
                deleteDataQry.close();
            }



            // Each table is cleared only if it exists, so older schemas without a table do not
            // abort the sequence. Any exception still stops the remaining deletes, because they
            // all share one try block.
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

            // notifications_table is cleared a second time here. The earlier delete already
            // emptied it, so this one removes only rows inserted in between.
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
            // 555 is the event code passed to logErrorEvent for this migration failure.
            Utils.logErrorEvent(555, "deleteAllOldDataFromDB_OnMigration() " + "Exception Message:" + e.toString(), SessionState.getInstance().getUserId(context), context,e);
            Utils.logException(e, "", "");
        }

    }

    public long insertOfflineSync(OfflineSyncVO oOfflineSyncVO) {
        SQLiteStatement offlineSyncSqlStmt;
        SQLiteDatabase offlineSyncDb;
        // The result is -1 when the insert fails. Otherwise it is the new row id returned by
        // executeInsert.
        long id = -1;
        try{
            boolean toDelete= (oOfflineSyncVO.isDelete());
            boolean iscomplete= (oOfflineSyncVO.isComplete());
            boolean isCorrupted= (oOfflineSyncVO.isCorrupted());

            offlineSyncDb = DatabaseHolder.getDatabase();
            offlineSyncSqlStmt  = offlineSyncDb.compileStatement("INSERT INTO offline_sync_table(url , method , data , upload_image_path , last_sync_on ,header ,timeout ,micro_app_id ,group_id ,order_index ,is_delete ,number_of_retries ,is_complete ,response ,is_corrupted ,ttl ,request_time ,env_type) " +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // bindString is used for the text columns. With a null getter result, the bind throws,
            // and the catch makes this method return -1.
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
                    // Only the exact string "true" enables the setting. Any other value, or a
                    // missing row, gives false. A null cell throws inside the loop, and the catch
                    // keeps the value reached so far.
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

    public boolean getRoamingSetting(String deviceId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The default is the opposite of getWifiSetting: roaming stays allowed unless a row holds
        // exactly "false".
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


    public void insertMetaData(MetaVO oMetaVO) {
        try {
            // meta_data_table keeps a single row with _id fixed at 1. Later calls go through
            // updateMetaData instead of inserting a second row.
            if (!isMetaDataInDb()) {
                // The channel is blanked on the caller's object before serialisation, so the
                // caller sees this change too.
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


    public void updateLastOfflineDay(Context context, int id) {
        SQLiteDatabase db = null;
        SQLiteStatement accessIntervalQry;
        try {
            // The date is formatted with the pattern from the app's string resources. Readers of
            // update_lastoffline_day must parse it with that same pattern.
            String today = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
            if (rowExists("" + id, "access_interval_check_table", "_id")) {
                db = DatabaseHolder.getDatabase();
                // The update path puts today and id straight into the SQL text. The insert path
                // binds them as parameters instead.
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



    public void deleteReminder2(String cid) {


        SQLiteDatabase db= null;
        try{

            if(hasTable("reminder_table"))
            {
                db= DatabaseHolder.getDatabase();
                // The LIKE pattern "cid_%" matches ids that start with cid. In LIKE, "_" is itself
                // a one-character wildcard, so "12_%" also matches "123" and "12x9".
                SQLiteStatement deleteReminderQry = db.compileStatement("DELETE FROM reminder_table WHERE _id LIKE ?;");
                deleteReminderQry.bindString(1, cid + "_%");

                deleteReminderQry.execute();
                deleteReminderQry.close();
            }



        }catch (SQLException e) {
            Utils.logException(e, "deleteAllReminder", "DBManager");
        }
    }


    public void removeFromLocalStorage(String microAppId,String key ,Context mcontext,final CallbackContext callbackContext,String envType,long scope) {
        try {

            if (hasTable("microapp_local_storage_table")) {
                SQLiteStatement deletelocalQry=null;
                // Existence is checked by key alone first. The scope-specific checks below then
                // narrow it by micro app and environment.
                if(!getInstance().isKeyPresent(key)){
                   DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value_no_value),callbackContext);
                }else{
                    // scope 1 removes a global value, any other scope the micro app's own value
                    if(scope==1L ){
                        // A true result from getLocalStorageValue is treated as a denied removal
                        // and reported as a missing permission.
                        if(getLocalStorageValue(microAppId,key,envType))
                        {
                            DronaHQStorage.sendError(mcontext.getResources().getString(R.string.failed_to_remove_value_no_permission),callbackContext);
                        }else{
                            if (getInstance().isGlobalKeyPresent(microAppId, key, envType)) {
                                SQLiteDatabase db = DatabaseHolder.getDatabase();
                                // A global value is removed if this micro app owns it, or if any
                                // app may change it because permission is 'true'. The key and
                                // environment type must still match.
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

    public void deleteAllValuesFromLocalStorage(int scope, String microAppId,Context mContext,final CallbackContext callbackContext,String envType) {
        SQLiteStatement deletelocalStateMetQry;
        SQLiteDatabase db;
        // A scope outside 0 to 2 deletes nothing and sends no callback.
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
            // callbackContext may be null here, for internal callers, so errors are then only
            // logged.
            if(callbackContext!=null)
            DronaHQStorage.sendError(mContext.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            logError(e, "deleteAllValuesFromLocalStorageTable");
        }
    }

    public void insertRecentMicroApp(final String categoryId) {
        // The lock makes the existence check and the insert one step for callers sharing this
        // instance, so a category cannot get two rows. Other DbManager instances are not covered
        // by this lock.
        synchronized (this) {
            try {
                if (!isRecentMicroapp(categoryId)) {
                    // _time holds epoch milliseconds. Existing rows get their time refreshed
                    // instead of getting a duplicate row.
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


    public void markPendingZipNotificationsClicked() {
        try {
            // Every pending zip notification is marked clicked, not just one. After this,
            // getPendingZipNotificationMessages returns an empty list until new rows arrive.
            SQLiteStatement setPendingZipNoticeRead = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;");
            setPendingZipNoticeRead.execute();
            setPendingZipNoticeRead.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

    }


    public void saveBookmark(String _cid,int _IsBookMarked) {
        SQLiteDatabase db = null;
        SQLiteStatement bookmarkQry;
        try {
            // Insert-or-update is decided by a separate existence check, so the two steps are not
            // atomic.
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
                // The flag is written into the SQL text as a quoted string. The insert path binds
                // it as a number, so the column can hold either form.
                bookmarkQry = db.compileStatement("UPDATE bookmark_table SET __IsBookMarked = '"+_IsBookMarked+ "' WHERE _cid = ?;");
                bookmarkQry.bindString(1, _cid);
                bookmarkQry.execute();
                bookmarkQry.close();
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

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
     * Unlike the other deletes, this method has no try block, so SQL errors reach the caller.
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
}
