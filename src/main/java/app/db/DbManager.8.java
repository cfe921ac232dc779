package app.db;

import android.database.Cursor;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.google.gson.Gson;
import flexjson.JSONSerializer;
import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;
import org.json.JSONObject;

// Write, update, delete and count helpers for notifications, pending requests, quiz data,
// settings and sync tables.
public class DbManager {

    public final String logTag = DbManager.class.getSimpleName();

	/**
	 * Counts unclicked pending zip notifications by walking the cursor; any query error is
	 * swallowed and the count reached so far, usually 0, is returned.
	 */
	public int countPendingZipNotifications(){

		int ctr = 0;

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

			// Every new pending notification starts unclicked (0), which is what the pending
			// counters filter on.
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
		try {

			// blank ids are skipped
			if (cid != null) {

				// A null, empty or single-space cid leaves the table untouched; other
				// whitespace-only ids still reach the update.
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

			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE from video_downloading_table WHERE _videocid LIKE ?;");

			// LIKE with cid + "_%" matches ids that start with the cid and then have at least one
			// more character, since "_" is itself a one-character wildcard; a cid holding "%" or
			// "_" widens the match further.
			deleteStmt.bindString(1, cid + "_%");

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{

			System.out.println(e.toString());

		}

	}

	/**
	 * Same counting loop as above for pending_notifications_table; an error gives 0 rather than an
	 * exception.
	 */
	public int countPendingNotifications2(){

		int ctr = 0;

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

			// The table check comes first so deleting from a database that lacks this table is a
			// no-op instead of an error. Only SQLException is caught; other runtime exceptions
			// escape to the caller.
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

		// The int id is placed inside quotes, so SQLite compares _nid against text such as '42'
		// and relies on column affinity to match numeric values.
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

			// Underscores become "x" before storing, so a cid such as "a_b" is saved as "axb";
			// lookups must apply the same mapping or they will not find the row.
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

			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE reminder_table SET _title = ?,_description = ?,_time = ?,_repetition = ?,_payload = ?,_NotificationType = ? WHERE _id = ?;");

			// String.valueOf turns a null field into the text "null", so bindString never gets a
			// null, but that literal text is what lands in the row.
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

		// The filter is always row 1; the id argument takes no part in the query.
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

			// requestId is an int, so concatenating it cannot change the statement's shape; a
			// missing id simply deletes nothing.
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

		// Any slot stays null when no row matches or the column value is null; callers get an
		// array of length 3 in every case.
		String[] access_offline_values = new String[3];

		String selectQuery = "SELECT " +"update_lastonline_date , open_count ,update_lastoffline_date"+" FROM access_offline_check_table WHERE _id = "+id+";";

		Cursor cursor = null;

		try{

			SQLiteDatabase db = DatabaseHolder.getDatabase();

			cursor = db.rawQuery(selectQuery, null);

			// the last row's values are kept
			if (cursor.moveToFirst())

				do {
					// getColumnIndex returns -1 for a missing column, and getString(-1) throws,
					// which the catch turns into a printed message and a partly filled array.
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

			// The JSON is spliced into the SQL text rather than bound, so every single quote is
			// doubled first; dropping that replaceAll would end the string literal early at the
			// first apostrophe in the data.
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

			SQLiteStatement deleteStmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");

			deleteStmt.execute();

			deleteStmt.close();

		}

		catch(Exception e)

		{

			System.out.println(e.toString());

		}

	}

	/**
	 * Rows come back in ascending id, so the list keeps insertion order for replay. A null where
	 * selects every row; on error the rows read so far are returned.
	 */
	public ArrayList getOfflineSyncRequests(String where, String[] selectionArg)
	{
		ArrayList offlineSyncVOs = new ArrayList<>();
		Cursor cursor = null;

		try
		{

			SQLiteDatabase db = DatabaseHolder.getDatabase();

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

					// Only a stored 1 counts as true; 0, null or any other number reads as false.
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

			SQLiteStatement deleteRawAppMeta = DatabaseHolder.getDatabase().compileStatement("DELETE FROM raw_app_meta_table;");

			deleteRawAppMeta.execute();
			deleteRawAppMeta.close();

		}catch(Exception e) {

            logError(e ,"deleteRawAppMetaFromDb");

        }

	}


	/**
	 * Reads only the first row; returns null when the table is empty, the column is null or the
	 * JSON does not parse.
	 */
	public CategoryVO getOldHomescreenCategory() {

		CategoryVO catVO = null;

		String selectQuery = "SELECT " +"* FROM old_custom_homescreen_table ;";

		Cursor cursor = null;

		try {

			SQLiteDatabase db = DatabaseHolder.getDatabase();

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
			// The isClosed check makes the close safe even if the cursor was already closed in the
			// try.
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}

		return catVO;
	}

	public void saveSeamlessData(SeamlessDataVO seamlessDataVO) {

    	try{
			// Upsert by wifi_id: a new address inserts a row, a known one is handed to
			// updateSeamlessData, so one row per address is kept as long as writes do not race
			// between the check and the insert.
			if (!rowExists(seamlessDataVO.getIpAddress(), "seamless_data_table", "wifi_id")){

				JSONSerializer serializer = new JSONSerializer();

				SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO seamless_data_table(wifi_id, seamless_data) values (?,?)");
				String seamless_data = serializer.deepSerialize(seamlessDataVO);

				stmt.bindString(1, seamlessDataVO.getIpAddress());
				stmt.bindString(2, seamless_data);

				stmt.execute();
				stmt.close();

			}else {

				updateSeamlessData(seamlessDataVO.getIpAddress() , seamlessDataVO);

			}

		}catch(Exception e){

			System.out.println(e.toString());

		}

	}

	public void saveTokens(String deviceId, String accessToken, String refreshToken, long expiresIn,String tokenSavedAt){

		try{

			// Both tokens must be non-empty or nothing is written, so one valid token never gets
			// stored beside a blank one. A null token throws here and the exception is printed
			// instead of saved.
			if(!accessToken.equals("") && !refreshToken.equals("")) {

				// Four separate updates with no transaction around them: a failure partway leaves
				// some token columns new and others old.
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

			SQLiteStatement deleteRawAppMeta = DatabaseHolder.getDatabase().compileStatement("DELETE FROM raw_inbox_data_table;");

			deleteRawAppMeta.execute();
			deleteRawAppMeta.close();

		}catch(Exception e) {

            logError(e , "deleteRawInboxDataFromDb");

        }

	}

	/**
	 * Counts every row with no _IsClicked filter, unlike the other pending counters.
	 */
	public int countPendingInboxNotifications(){

		int ctr = 0;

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

			// An existing device_id is left unchanged; this method never overwrites settings, it
			// only creates the first row.
			if (!recordExists(deviceID, "settings_table", "device_id")) {

				// The column order here differs from the parameter order (security before proxy),
				// so each bind index follows this column list, not the method signature.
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

			// Same splice as the metadata update: the quote doubling above keeps the JSON inside
			// one SQL string literal, and id is an int so it cannot break the statement.
			SQLiteStatement updateStmt = DatabaseHolder.getDatabase().compileStatement("UPDATE notifications_table SET notification_vo = '" + jsonText + "' WHERE _id = " + id + ";");

			updateStmt.execute();

			updateStmt.close();

			// The result of this lookup is not used; it runs after the update so any side effect
			// of getNotifications sees the new row.
			getNotifications(vo.getId());

		}catch(Exception e){

            Utils.logException(e , "" , "");
        }

	}

}
