package app.db;

import android.content.Context;
import android.database.Cursor;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.LinkedList;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * database manager class
 */
public class DbManager {
	public final String logTag = DbManager.class.getSimpleName();

	//check whether reshare authors are stored for the given feed
	public final boolean hasReshareAuthors(String feedId){
		Cursor c = null;
		try{
			c = DatabaseHolder.getDatabase().rawQuery("SELECT  * FROM reshareAuthorList_table WHERE feed_id = ?;",new String[]{feedId});
			// Any matching row counts; the row contents are not read.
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
	 * isPermission is not used by the query.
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

	public String getNotificationAppId(int notificationId){
		net.sqlcipher.Cursor c=null;
		String appId=null;
		try{
			// The id is an int joined straight into the SQL text; when several rows share the id,
			// the app id of the last row is returned, and null is returned when none match.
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
	public void insertAccountLockInfo(String key,String message,String infoURl,
									  String imageUrl, String actionButtonText){
		try {
			// The insert path runs only while hasAlNewRecords reports no rows; after that, every
			// call goes to the update path.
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
				// The update binds its values in a different order from the insert: infourl,
				// message, imageurl, button text, then the key for the WHERE clause.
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
		Cursor c=null;
		try {
			String selectQuery = "SELECT meta_data_array FROM meta_data_table WHERE _id = 1;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			// Only the row with _id 1 is checked, and its content is not inspected.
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

	public boolean isBookmarked(String cid){
		Cursor c=null;
		try{
			String selectQuery = "select __IsBookMarked from bookmark_table where _cid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid});
			if (c.moveToFirst()) {
				// Only a stored 1 counts as bookmarked; any other value, or a missing row, returns
				// false.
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
    public void insertAppNotification(int _nId,String _appId,String appData, String nTimeStamp){
        try {
            SQLiteStatement sql=DatabaseHolder.getDatabase().compileStatement("INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
            sql.bindLong(1, _nId);
            sql.bindString(2,_appId);
            sql.bindString(3,appData);
            sql.bindString(4,nTimeStamp);
            // Every new notification starts as not clicked.
            sql.bindLong(5,0);
            sql.execute();
            sql.close();
        }catch (Exception e){
            logError(e, "insertAppNotificationsTable");
        }
    }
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
			// If several rows share the cid, the loop keeps only the values of the last row read.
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
		// A null or empty percentage leaves the value at 0, which never counts as pending; a
		// non-numeric string makes parseInt throw here, outside the try block.
		if(percentage_temp != null && !percentage_temp.isEmpty()) {
			percentage = Integer.parseInt(percentage_temp);
		}
		// Pending means the last matching row has status "false" and a progress strictly between 0
		// and 100, so 0 (not started) and 100 (finished) both count as not pending; for example
		// "45" with status "false" returns true.
		if (status.equalsIgnoreCase("false") && percentage>0 && percentage<100)
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The result argument is the default returned when no row matches the device id or the query
	 * fails; otherwise the last row wins, and any stored value other than "false"
	 * (case-insensitive) reads as true.
	 */
	public boolean getDeviceBooleanFlag(String deviceId,String tableName, String fieldName, boolean result){
		Cursor c=null;
		try {
			// Only the device id is bound; the field and table names are joined into the SQL text,
			// so callers pass them as they appear in the schema.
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
				// Single quotes are doubled in the serialized JSON before it is bound, so the
				// stored text differs from the serializer output wherever a quote appears.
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
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c=null;
		try{
			String selectQuery = "select * from file_uploading_table WHERE _cid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid});
			if (c.moveToFirst()) {
				// Column 1 of file_uploading_table is expected to hold a serialized UploadedVO;
				// only the first matching row is read.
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

	public final int getTempCacheLongJsonCount(){
		Cursor c=null;
		int count=0;
		try{
			c = DatabaseHolder.getDatabase().rawQuery("select *  from tempCacheLongJSON;", null);
			// With no rows the count stays 0; the whole table is loaded just to count it.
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

	public void insertCouchDbDetails(JSONObject couchDbDetails){
		try {
			// The table is treated as a single row with _id 1: the first call inserts it and later
			// calls overwrite its JSON.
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

	public ContentVO getAllData(){
		ContentVO content=new ContentVO();
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c=null;
		try{
			// Rows come newest first by _id; if one row fails to deserialize, the outer catch
			// stops the loop and the content gathered so far is returned.
			String selectQuery = "select _id , _cid , dataarray from data order by _id desc ;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					DataVO data = (DataVO) deserializer.deserialize(c.getString(2));
					try {
						// Only the add into the content map is guarded, so a failure there skips
						// that single item and the loop goes on.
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

	public String getChannel(String deviceId,Context context){
		Cursor c = null;
		String channel="";
		try {
			String selectQuery;
			selectQuery = "SELECT channel FROM user_id_table WHERE device_id = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
			// The last matching row's channel wins; an empty string means no row matched or the
			// read failed.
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
				// Single quotes are doubled in the serialized JSON here as well, so readers of the
				// data table get the doubled form.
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
	public LinkedList getCacheListByCategory(String categoryId){
		LinkedList dataList=new LinkedList();
		JSONDeserializer deserializer=new JSONDeserializer();
		Cursor c=null;
		try {
			String selectQuery = "select _cid , _categoryid , dataarray from cache_table where _categoryid = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{categoryId});
			if (c.moveToFirst()) {
				do {
					// Any row that fails to deserialize ends the loop, and the list holds only the
					// rows read before it.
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
	public String getChannelId(String deviceId,Context context){
		Cursor c = null;
		String channel_Id="";
		try {
			String selectQuery;
			selectQuery = "SELECT channel_id FROM user_id_table WHERE device_id = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
			// The last matching row's channel id wins; an empty string means no row matched or the
			// read failed.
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
	public void insertDownloadSyncEntry(String remoteUrl,String localPath, String lastSyncOn,int syncDuration){
		Cursor c = null;
		try{
			String selectQuery = "select *  from download_sync_table WHERE remote_url = ? AND local_path = ?;";
			c = DatabaseHolder.getDatabase().rawQuery(selectQuery,new String[]{remoteUrl, localPath});
			// An existing remote URL and local path pair is left as it is, so the sync time and
			// duration are never updated by this method.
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
	public DataVO getDataByCid(String _cid) {
		// An empty DataVO is returned when no row matches or reading fails; with duplicate cids,
		// the last row wins.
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
	public String getCidFromDownloadUrl(String _downloadUrl){
		String _cid = "";
		Cursor cursor = null;
		try{
			String query = "SELECT _videocid FROM video_downloading_table WHERE download_url = ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(query, new String[]{_downloadUrl});
			// moveToLast picks the last row the query returns when several downloads share the
			// URL; an empty string means no match.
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
	 * A cid with no row in video_downloading_table is not an error here; the update simply changes
	 * no rows.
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
	public LinkedList getInboxCacheList(){
		LinkedList<DataVO> dataList=new LinkedList<>();
		JSONDeserializer<DataVO> deserializer=new JSONDeserializer<>();
		Cursor c= null;
		try {
			// Column 1 is read as the serialized DataVO, and rows are ordered by _cid descending,
			// not by insert order.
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

	public final boolean isRecentMicroapp(String categoryId){
		Cursor cursor = null;
		String query = "SELECT * FROM recent_microapp_table WHERE _categoryid = ?";
		try {

			cursor = DatabaseHolder.getDatabase().rawQuery(query, new String[]{categoryId});
			// Any row for the category counts as recent.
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
	 * Every stored row is parsed into its own JSONObject; a row that fails to parse stops the
	 * loop, and the array keeps the rows added before it.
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

}
