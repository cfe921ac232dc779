package app.db;
import android.content.Context;
import android.database.Cursor;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;

public class DbManager {
	public final String logTag = DbManager.class.getSimpleName();

	public void saveDataVO(String cid, DataVO vo) {
		try {

			// An existing row is overwritten in place with a fresh timestamp in milliseconds.
			// Otherwise the insert path in cacheTempJson creates it.
			if (recordExists(cid, "tempCacheLongJSON", "_cid")) {

				String json = new JSONSerializer().deepSerialize(vo);

				// The statement is closed only on success. If binding or execution throws, the
				// catch is reached without closing it.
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
	 * True only if at least one row matches the key. Any query error is printed and reported as
	 * false.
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
					// Column 5 (last_sync_on) is selected but never copied here, unlike in
					// getAllUploadSyncs, so callers of this method get no last-sync value.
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

					// Several rows with the same _videocid overwrite one another, and the value
					// from the last row read is returned. No row gives null.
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

	public NotificationsVO matchNotificationUniqueId(NotificationsVO vo) {
		try {
			if (recordExists(vo.getId(), "notifications_table", "_cid")) {
				ArrayList notificationList = getNotifications(vo.getId());
				for (int i = 0; i < notificationList.size(); i++) {
					NotificationsVO nvo = ((NotificationsVO) notificationList
							.get(i));
					// The first stored notification with the same _cid and a case-insensitively
					// equal description supplies the unique id. A null description on the stored
					// entry throws, and the catch turns that into null.
					if (nvo.getDesc().equalsIgnoreCase(vo.getDesc())) {
						vo.setUniqueId(nvo.getUniqueId());
						return vo;
					}
				}
			}
			// Null means no stored notification matched, and also that a lookup failed, so callers
			// cannot tell the two apart.
			return null;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	public int getIntColumn(String column, String TableName, String DeviceID) {

		Cursor getDownloadStatusCursor = null;
		// 3 is returned when no row matches the device or the query fails. When several rows
		// match, the last row read wins. A value that does not parse as an int drops into the
		// catch and also leaves 3.
		int value = 3;
		try {
			getDownloadStatusCursor = DatabaseHolder.getDatabase().rawQuery(
					"SELECT " + column + " FROM " + TableName
							+ " WHERE device_id = ?;", new String[]{DeviceID});
			if (getDownloadStatusCursor.moveToFirst()) {
				do {

					// The column is read as a string and parsed, so a stored non-numeric value
					// throws NumberFormatException, which the catch swallows.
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
		// Only the text "true" in any letter case counts as downloaded. No row, a null value or a
		// query failure all give false.
		return bool.equalsIgnoreCase("true");

	}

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

	public ArrayList getSentDrafts(String contentType, String contentType2) {

		Cursor cursorSentDraft = null;
		ArrayList<UploadedVO> data = new ArrayList<UploadedVO>();
		JSONDeserializer<UploadedVO> des = new JSONDeserializer<UploadedVO>();
		try {
			// A null second type means filter on one type only, so both types cannot both be null.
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

					// Column 2 is read by position from "select *", so it depends on the table's
					// column order. It must hold a JSON-serialised UploadedVO. One bad row aborts
					// the loop, and the rows read so far are returned.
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

	public String getLocalStorageValue(String microAppID, String key, Context ctx, CallbackContext callbackContext, String envType, long isGlobalKey) {
		String value = "";

		Cursor cursor = null;
		try {
			// The flag is a long, and only exactly 1 selects the global branch. Any other value
			// does a per-app lookup scoped by environment.
			if (isGlobalKey == 1) {
				cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE " +
								"(is_global = 1 ) AND key = ?",
						new String[]{key});
				// several global entries share the key: narrow the lookup to this micro app
				if(cursor.getCount() > 1){
					// A second query reassigns cursor without closing the first one; only the
					// cursor from this query is closed in finally. The narrowed query can return
					// no rows, and then the result is an empty string.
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
			// Failures go back to the JS side through callbackContext, and an empty string is
			// still returned, which is also what "key not found" returns.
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

	public Boolean isLocalKeyExists(String microappID, String key, String envType) {
		Cursor cursor = null;
		boolean isPresent = false;
		try {
			// is_global is compared against the text '0' here but against the integer 0 in
			// getLocalStorageValue. This works only if the column's type affinity converts the
			// text.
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

	public ArrayList getUploadingFiles() {
		Cursor cursorUpload = null;
		ArrayList<UploadedVO> data = new ArrayList<UploadedVO>();

		JSONDeserializer<UploadedVO> des = new JSONDeserializer<UploadedVO>();
		try {
			cursorUpload = DatabaseHolder.getDatabase().rawQuery(
					"select * from file_uploading_table;", null);

			if (cursorUpload.moveToFirst()) {
				do {

					// Column 1 of "select *" is assumed to hold the serialised UploadedVO.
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
					// getColumnIndex returns -1 for a missing column. The get call then throws,
					// the catch swallows it, and the list gathered so far is returned.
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

					// Blank or single-space video ids are skipped. A null _videocid throws on
					// equals and ends the scan early.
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
	 * The exception is logged twice: once tagged with the title and "DBManager", and once
	 * untagged.
	 */
	public final void logError(Exception e, String title) {
		Utils.logException(e,title,"DBManager");
		Utils.logException(e,"","");
	}
}
