package app.db;
import android.content.Context;
import android.database.Cursor;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ReminderModel;
import com.cysaro.dronalite.vo.UploadedVO;

import app.core.SessionState;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;

public class DbManager {
    public final String logTag = DbManager.class.getSimpleName();
	
	
	public void saveSentDraft(UploadedVO vo, String type) {
		try {
			
			JSONSerializer yoo = new JSONSerializer();
			// The whole object graph is serialized, so nested values are stored too.
			String data = yoo.deepSerialize(vo);
			
			// One row per cid: a first save inserts, later saves overwrite both the serialized
			// data and the type.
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
			// Failures are printed and swallowed, so callers get no sign that the draft was not
			// saved.
			System.out.println(e.toString());
			
		}
	}
	
	/**
	 * Returns an empty string when row 1 is missing or the query fails.
	 */
	public String getLastOfflineDay() {
		String value = "";
		Cursor c = null;
		try {
			String query = "SELECT update_lastoffline_day FROM offlline_days_table WHERE _id = '1';";
			
			
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c = db.rawQuery(query, null);
			// If several rows match, the last one wins.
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
	 * Matching is exact on host_name; any database error is logged and reported as false.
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
	 * Returns -1 when no download row exists or the stored value fails to parse, so callers can
	 * tell "unknown" from 0 percent.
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
					// The percentage is stored as text and parsed here; a non-numeric value throws
					// and leaves -1.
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
	
	public void saveInboxCache(String cid, DataVO data) {
		try {
			if (recordExists(cid, "inbox_cache_table", "_cid") == false) {
				JSONSerializer yoo = new JSONSerializer();
				
				String lastInsertStmt = "INSERT INTO inbox_cache_table(_cid, dataarray) values (?,?)";
				SQLiteDatabase db = DatabaseHolder.getDatabase();
				SQLiteStatement insertStmt = db.compileStatement(lastInsertStmt);
				// Single quotes are doubled here even though the value is bound as a parameter, so
				// the stored text keeps both quote characters; readers of this column see the
				// doubled form.
				String json = yoo.deepSerialize(data).replaceAll("'", "''");
				// The row key comes from the data's inbox id, while the existence check above uses
				// the cid argument; both must be the same value for updates to reach this row.
				insertStmt.bindString(1, data.getInbox_id());
				insertStmt.bindString(2, json);
				insertStmt.execute();
				insertStmt.close();
			} else {
				// An existing row is updated in place rather than inserted again, keeping one
				// cache row per cid.
				updateInboxCache(cid, data);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			
		}
	}
	
	/**
	 * Returns an empty MetaVO when row 1 is missing, the query fails or the stored JSON cannot be
	 * read.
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
					// The deserializer is given no target class, so the JSON text itself must
					// describe the type to produce.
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
	 * Looks the name up in sqlite_master, so it returns true for any schema entry with this
	 * tbl_name, not only tables created by this class.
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
	 * Returns an empty DataVO when nothing is cached for the cid or reading fails.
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
					// Reads the first column of "select *", so this depends on the table's column
					// order.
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
	
	public void insertDomain(String protocol, String hostName) {
		// Locking on this instance makes the check and the insert one step for callers that share
		// it, so the same host is not inserted twice by two threads.
		synchronized (DbManager.this) {
			try {
				// A known host only has its protocol updated; each host name appears once.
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
	 * Results are ordered by _id descending, newest first; on error the rows read so far are
	 * returned.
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
	
	public boolean isNewNotification(String cid, String desc) {
		boolean value = false;
		// Returns true when no notification exists yet for this cid, so the first notification for
		// a content item always counts as new.
		if (recordExists(cid, "notifications_table", "_cid")) {
			ArrayList list = getNotifications(cid);
			// Notifications come newest first; a description matching any stored one, ignoring
			// case, means not new.
			for (int i = 0; i < list.size(); i++) {
				NotificationsVO vo = (NotificationsVO) list.get(i);
				if (vo.getDesc().equalsIgnoreCase(desc)) {
					return false;
				} else {
					// Reaching the last element without a match means the description is new for
					// this cid.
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
	 * Returns an empty DataVO when no feed is stored for the cid or it fails to parse.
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
	 * Plain insert with no existence check, so calling it twice for a device stores two rows.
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
	 * All rows are read and the last one wins; an empty table yields a fresh PendingAccessVO.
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
	
	public void deleteAccountLockTable() {
		try {
			boolean hasTable = hasTable("al_new_table");
			// The delete runs only when the table exists and the shared instance reports ready;
			// otherwise nothing happens.
			if (hasTable && DbManager.getInstance().isReady()) {
				// Removes only the account lock entry and leaves any other keys in the table.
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
	 * Returns an empty string when no download is recorded for this cid.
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
	 * Plain insert; errors are dropped silently, so the caller cannot tell whether the submission
	 * was queued.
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
	 * Returns the raw stored strings in table order; on error the rows read so far, or none, are
	 * returned.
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
	 * Passes an empty logout state, so the user id table is cleared as well.
	 */
	public void clearDatabase(Context context ) {
		clearAllTables(context , "");
	}
	
	/**
	 * Returns 0 when no row exists or the value fails to parse, so 0 also means "no task".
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
	 * Every column is bound as text except the notification type, which is bound as a number.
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
	public JSONArray getQuizAnswers(String cqid) {
		JSONArray array = new JSONArray();
		Cursor c = null;

		try {
			// Underscores in the question id are turned into "x" before the lookup, so a caller
			// passing "q_1" matches a stored question_cid of "qx1".
			cqid = cqid.replace("_", "x");

			String query = "select answers_selected" + " from quiz_answers_table"
					+ " where question_cid = ?;";
			SQLiteDatabase db = DatabaseHolder.getDatabase();
			c= db.rawQuery(query,new String[]{cqid});

			if(c.moveToFirst()) {
				do {
					String data = c.getString(c.getColumnIndex("answers_selected"));
					// Each row replaces the array, so with several matching rows only the last
					// row's answers are returned; with none, an empty array is returned.
					array = new JSONArray(data);

				} while (c.moveToNext());
			}
		}catch (Exception e) {
			System.out.println(logTag+" :"+e);
		} finally {
			if (c != null) {
				// The cursor is closed on every path, including when the stored text fails to
				// parse as a JSON array.
				c.close();

			}
		}
		return array;
	}
	/**
	 * Each table is cleared only if it exists, so this works on databases created before some
	 * tables were added.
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

			// For logout state "wnc" the stored user id is kept; for any other value it is
			// deleted.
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

			// This table is cleared through its own helper rather than an inline delete.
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
			// The device id is read through the context, so context must not be null here.
			Utils.logCrashToFile(555, "deleteAllDataFromDB() Exception Message:" + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
			Utils.logException(e, "", "");

		}

	}
}
