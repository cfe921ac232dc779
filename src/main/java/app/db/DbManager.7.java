package app.db;
import android.content.Context;
import android.database.Cursor;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.drona5.R;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to handle the data stored in sqlite db
 */

public class DbManager {

	public final String logTag =   DbManager.class.getSimpleName();

	public void markPendingNotificationsClicked()
	{
		try
		{
			// Every unclicked pending notification is marked as clicked in a single statement.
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
		try
		{
			// Each table is checked first, so a database that lacks one of these tables still has
			// the others pruned.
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

	private void deleteRowsNotIn(String table, String column, ArrayList cids)
	{
		// Builds one placeholder per cid; for three cids the statement ends in "?, ?, ? );". The
		// placeholders are bound in the same order as the list.
		String sql = "DELETE  FROM " + table + " WHERE " + column + " NOT IN ( ";
		for(int i = 0 ; i < cids.size();i++)
		{
			sql = sql + (i == cids.size()-1 ? "? );" : "?, ");
		}
		SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement(sql);
		for(int i = 0 ; i < cids.size();i++)
		{
			// Each entry is cast to String, so the list must hold strings only; any other type
			// throws and the caller's catch swallows it.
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

		Cursor cs = null;
		int id = 0;
		try
		{
			// last_insert_rowid() reports the most recent insert on this connection, whatever
			// table that insert went into. It returns 0 when nothing has been inserted yet.
			String tableCheckSQL = "SELECT last_insert_rowid()";
			cs = DatabaseHolder.getDatabase().rawQuery(tableCheckSQL, null);
			if (cs.moveToFirst())
			{
				do
				{
					// The value is read as text and parsed, so a row id above Integer.MAX_VALUE
					// makes the parse fail and the method returns 0.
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
	public boolean isBookmarked2(String cid) {

		Cursor cs = null;
		String tableCheckSQL = "select __IsFav from bookmark_table where _cid = ?;";

		try {
			boolean isFav = false;

			cs = DatabaseHolder.getDatabase().rawQuery(tableCheckSQL, new String[]{String.valueOf(cid)});

			// Only the first matching row is looked at. A stored value of 1 counts as a bookmark;
			// any other value, or no row at all, gives false.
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
		try
		{

			if (!getInstance().isKeyPresent(key))
			{
				SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
				myStatement.bindString(1, packageName);
				myStatement.bindString(2, key);
				myStatement.bindString(3, value);
				myStatement.bindLong(4, (isGlobal));
				// The permission flag is stored as the text "true" or "false", which is why the
				// global update compares permission = 'true' as a string.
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
					// When getLocalStorageValue returns true for this global key, nothing is
					// written and the caller gets the no permission error.
					if (getLocalStorageValue(packageName, key, envType))
					{
						DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value_no_permission), callbackContext);
					}
					else
					{
						if (getInstance().isGlobalKeyPresent(packageName, key, envType))
						{
							// A global key can be overwritten when the row belongs to this micro
							// app or when another app stored it with permission 'true'. The update
							// also sets microapp_id to the caller, so a successful write moves
							// ownership of the row to this package.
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
						// A non global save only touches this package's own rows with is_global =
						// 0, so it never overwrites a global value stored under the same key.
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
			logDbException(e, "insertOrUpdateLocalStorageDataFinal");
		}
	}

	/**
	 * Marks a single app notification as clicked
	 *
	 */
	public void markNotificationClickedById(int id) {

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

	public void saveDataEntry(String cid, String apiName,String logDate) {
		try
		{

			// delete the old entries first
			deleteRowByColumn(cid, apiName, logDate);
			// The nested call passes "video_downloading_table" as apiName, so it never matches
			// "data" again and the recursion stops after one level.
			if(apiName.equalsIgnoreCase("data") && recordExists(cid, "video_downloading_table", "_videocid")){

				saveDataEntry(cid, "video_downloading_table", "_videocid");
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

		JSONDeserializer deserializer = new JSONDeserializer();
		new JSONDeserializer();
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try
		{
			String selectQuery;
			selectQuery = "SELECT * from video_downloading_table WHERE _videocid LIKE ?;";
			// In LIKE, "_" matches any single character and "%" any run of characters, so this
			// pattern matches every id that starts with cid and has at least one more character.
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid + "_%"});

			if (cursor.moveToFirst())
			{

				do
				{
					// Column 1 holds a JSON encoded string, which is deserialized back into the
					// plain video id.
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

	public void saveOldHomescreenCatvo(String text)
	{
		try
		{
			// A null from getOldHomescreenCategory is taken to mean that no row exists yet.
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

		try
		{
			JSONSerializer serializer = new JSONSerializer();

			String dataField = serializer.deepSerialize(dataVOTemp);
			// Single quotes are doubled because the JSON is placed directly inside a quoted SQL
			// literal. For example, it's becomes it''s.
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

		try
		{

			// The table may not exist in every database, so it is checked before the delete.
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
					// Every matching row overwrites the previous one, so the last row wins. With
					// no match, both fields stay "".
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
		try
		{
			if(isOnline)
			{
				String resultString = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
				// The id is compared as text here but inlined as a number in the update below.
				if(rowExists((""+accessId), "access_offline_check_table", "_id"))
				{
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
				// The count is read before the row is written, so the stored value is one more
				// than the count before this call. For example, a count of 2 is stored as 3.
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
					// The first offline access stores count+1, which is normally 1 when no row
					// exists yet.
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

	public void updateCacheEntry(String cid, String categoryId, DataVO dataVO) {
		try {

			JSONSerializer serializer = new JSONSerializer();
			String dataField = serializer.deepSerialize(dataVO);
			// The quotes are doubled for the same reason as in updateInboxCache, because the JSON
			// is inlined in the SQL text.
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
		try
		{
			// Deletion needs both cid and api name to match, so pending submissions of other apis
			// for the same cid are kept.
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

		Cursor rs = null;
		// Only rows with is_downloads = 1 are returned.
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
					// The last matching row wins. With no match, the result has empty strings and
					// zero flags.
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
		try
		{

			// new entry
			SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
			myStatement.bindString(1, message);
			// New notifications start as not clicked.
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
		try
		{

			JSONSerializer serializer =  new JSONSerializer();
			// Here the JSON is passed as a bound parameter, so no quote doubling is needed.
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

		Cursor cs = null;
		String mpin = "";
		try
		{
			cs = DatabaseHolder.getDatabase().rawQuery("select mpin from mpin_table where device_id = ?;", new String[]{String.valueOf(deviceId)});
			if (cs.moveToFirst())
			{
				do
				{
					// With several rows for one device the last mpin read is returned; with none,
					// the result is "".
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
		try{

			// A message that is already pending is not inserted a second time.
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
}
