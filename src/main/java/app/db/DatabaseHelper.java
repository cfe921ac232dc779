/*
 * Keeps the app's data in one SQLCipher-encrypted SQLite file. It creates the full table schema on
 * first open and adds missing tables and columns when an older schema version is opened. It also
 * moves a legacy plaintext database file into the encrypted file. getInstance builds one shared
 * helper, keeps the latest Context in a static field and hands the helper to DatabaseHolder.
 * openDatabase loads the native SQLCipher libraries, runs the one-time plaintext migration and
 * then opens through the helper, so onCreate or onUpgrade fire as needed. Most upgrade steps use
 * create-if-not-exists or ALTERs whose failure is only logged, so running them again does no harm.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Log tag used by onUpgrade; getSimpleName of SQLiteOpenHelper gives "SQLiteOpenHelper", so
	 * those lines carry that tag rather than this class's name.
	 */
	public String tag = SQLiteOpenHelper.class.getSimpleName();
	/**
	 * Static and overwritten by every constructor call, so it holds the Context of the most
	 * recently built helper; openDatabase reads it for library loading and for both file paths.
	 */
	public static Context appContext;

	private final static String dbName = "DronaEncrypted.db";
	/**
	 * Raising this value is what makes an existing install go through onUpgrade; the checks there
	 * compare the stored oldVersion against numbers up to 31.
	 */
	private static final int dbVersion = 31;
	/**
	 * Shared helper, set lazily by getInstance and cleared by releaseInstance.
	 */
	public static DatabaseHelper instance=null;
	
	//Constructor
	public DatabaseHelper(Context context){
		super(context, dbName, null, dbVersion);
		DatabaseHelper.appContext = context;
	}

	/**
	 * Resets DatabaseHolder before dropping the shared reference, so the next getInstance builds a
	 * fresh helper and hands it over again.
	 */
	public static void releaseInstance ()
	{
		DatabaseHolder.reset();
		instance = null;
	}

	/**
	 * Builds the helper only on the first call or after releaseInstance, so a later Context is
	 * ignored for construction; the hand-over to DatabaseHolder and the getDatabase call still
	 * happen on every call.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}

		DatabaseHolder.setFactory(instance);
		DatabaseHolder.getDatabase();

		return instance;

	}

	/**
	 * Returns true if selecting the given column from the table yields at least one row;
	 * a failing query (e.g. missing column) yields false.
	 */
	public final boolean hasTableData(String table, String column) {
		// Table and column are joined into the SQL text as they are, so callers pass literal
		// names; a nonexistent column makes rawQuery throw, which the catch turns into false.
		String selectQuery = "SELECT "+column+" FROM "+table+" ;";
		try {
			Cursor cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			// Any row counts, whatever the column holds: a table with one row whose permission is
			// NULL still returns true.
			if(cursor.getCount() > 0){
				return true;
			}
		} catch (Exception e) {
			// Logged under the name getValueFromLocalStorageTable rather than this method's name.
			logError(e, "getValueFromLocalStorageTable");
		}
		return false;
	}

	/**
	 * Opens the encrypted file, writable when dbTask is 1 and readable for any other value. When a
	 * plaintext Drona.db exists, it first attaches the encrypted file with the passphrase and
	 * copies the whole schema and data into it with sqlcipher_export. It then detaches, closes the
	 * plaintext handle and opens through the helper, so onCreate or onUpgrade still run on the
	 * copied schema.
	 */
	public SQLiteDatabase openDatabase(int dbTask) {

		// The native SQLCipher libraries have to be loaded before any SQLCipher database call
		// below.
		SQLiteDatabase.loadLibs(appContext);
		File oldDb = appContext.getDatabasePath("Drona.db");
		// Same file name as dbName, so the helper's getWritableDatabase and getReadableDatabase
		// open the very file the export fills.
		File newDb = appContext.getDatabasePath("DronaEncrypted.db");

		SQLiteDatabase db;

		try {
			if (oldDb.exists()) {

				//Open the unencrypted database
				db = SQLiteDatabase.openOrCreateDatabase(oldDb, "", null);

				//Attach the new encrypted database, export the contents into it and detach it
				db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'",
						newDb.getAbsolutePath(), "DB_PASSPHRASE"));
				db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
				db.rawExecSQL("DETACH DATABASE encrypted");

				// The plaintext handle is not used again; from here on the helper owns the
				// connection that is returned.
				db.close();

				//Open the newly encrypted database
				if (dbTask == 1) {
					db = getWritableDatabase("DB_PASSPHRASE");
				} else {
					db = getReadableDatabase("DB_PASSPHRASE");
				}
				// Reached only after the encrypted copy opened; an exception during export or open
				// skips this, leaving Drona.db in place so the next call takes this branch again.
				oldDb.delete();
				Utils.logMessage("e", "Sql cipher", "Upgrading Database");
			} else {
				Utils.logMessage("e", "Sql cipher", "Normal Exexution Database");
				if (dbTask == 1) {
					db = getWritableDatabase("DB_PASSPHRASE");
				} else {
					db = getReadableDatabase("DB_PASSPHRASE");
				}
			}
		} catch (Exception e0) {
			Utils.logException(e0, "getDBObject()", "DBHandler");
			// Fallback for any exception above: opens the encrypted file directly, bypassing the
			// helper so onCreate and onUpgrade do not run. EncryptionHook makes SQLCipher run
			// cipher_migrate right after keying, which upgrades a file written in an older cipher
			// format. If this also throws, the exception leaves the method.
			db = SQLiteDatabase.openOrCreateDatabase(newDb, "DB_PASSPHRASE", null, new EncryptionHook());
		}
		return db;
	}





	/**
	 * Shared logging path with the fixed class label DBHandler, used by hasTableData, onCreate,
	 * onUpgrade and execLoggingError.
	 */
	public final void logError(Exception e, String funcName) {
		Utils.logException(e, funcName, "DBHandler");
	}

	/**
	 * Runs one statement and swallows any failure after logging it under onUpgrade, so an ALTER on
	 * a column that already exists does not abort the calling upgrade.
	 */
	private void execLoggingError(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			logError(e, "onUpgrade");
		}
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
		// All statements share one try: the first failure skips every table after it, and since
		// the exception is only logged, the open goes on and the success message below is still
		// appended.
		try {
			Utils.appendMigrationInfo("DB HANDLER ONCREATE CALLED");
			// Keyed on the pair (_cid, _categoryid), so one _cid can hold a separate row for each
			// category.
			db.execSQL("create table if not exists cache_table (_cid integer, _categoryid integer, dataarray text, PRIMARY KEY (_cid,_categoryid));");
			db.execSQL("create table if not exists knowledge_feeds_table (_id integer primary key autoincrement, feed_id text, knowledge_feed_data text, knowledge_feed_content text, _cid text );");
			db.execSQL("create table if not exists saveToDownloads (_id integer primary key autoincrement, _cid text unique, long_json text, is_inbox long, is_downloads long );");
			db.execSQL("create table if not exists tempCacheLongJSON (_id integer primary key autoincrement, _cid text unique, long_json text, timestamp long );");
			db.execSQL("create table if not exists reshareAuthorList_table (_id integer primary key autoincrement, feed_id text, _cid text, reshare_author_list text );");
			db.execSQL("create table if not exists bookmark_table (_cid text primary key, __IsBookMarked integer, __IsFav integer,__LikeCount integer);");
			db.execSQL("create table if not exists inbox_cache_table (_cid integer, dataarray text, PRIMARY KEY (_cid));");
			db.execSQL("create table if not exists pending_notifications_table (_id integer primary key autoincrement, _message text, _IsClicked integer);");
			db.execSQL("create table if not exists pending_inbox_notifications_table (_id integer primary key autoincrement, _message text, _IsClicked integer);");
			db.execSQL("create table if not exists recent_microapp_table (_categoryid text, _time text );");
			db.execSQL("create table if not exists access_interval_check_table (_id integer primary key, update_lastoffline_day text, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
			db.execSQL("create table if not exists pending_submissions_table (_id integer primary key autoincrement, _cid text,_apiname text,dataarray text );");
			db.execSQL("create table if not exists data (_id integer primary key autoincrement, _cid text, dataarray text);");
			db.execSQL("create table if not exists user_id_table (_id integer primary key autoincrement, user_id text, device_id text,registration_id text,getAuthResp text,channel text,channel_id text,deviceRegistered text,access_token text,refresh_token text,expires_in integer, token_saved_at text);");
			// With _id as primary key defaulting to 1, every insert that omits _id targets row 1,
			// so a second such insert conflicts with the first.
			db.execSQL("create table if not exists meta_data_table (_id integer primary key DEFAULT '1', meta_data_array text);");
			db.execSQL("create table if not exists notifications_table (_id integer primary key autoincrement, _cid text, notification_vo text);");
			db.execSQL("create table if not exists file_uploading_table (_cid text primary key, dataarray text);");
			db.execSQL("create table if not exists video_downloading_table (_id integer primary key autoincrement, _videocid text, percentage_download text,chunk_index text,status_download text,download_date integer,download_task_id integer,download_url text,download_location_path text);");
			db.execSQL("create table if not exists sent_draft_table (_cid text primary key, type text, dataarray text);");
			db.execSQL("create table if not exists offlline_days_table (_id integer primary key autoincrement, update_lastoffline_day text, update_lastoffline_date text, update_lastonline_date text, open_count integer );");
			db.execSQL("create table if not exists settings_table (_id integer primary key autoincrement, device_id text,security_settings text,wifi_settings text,proxy_settings text,vibrate_settings text,sound_settings text,popup_settings text,roaming_settings text,getcontent_time_settings text,battery_percent_settings text);");
			db.execSQL("create table if not exists seamless_data_table (wifi_id integer primary key, seamless_data text);");
			db.execSQL("create table if not exists pending_access_table (_id integer primary key autoincrement, pending_string_index text, pending_string_vo text);");
			db.execSQL("create table if not exists quiz_attempt_count_table (_id integer primary key autoincrement, _cid text, attempt_count integer );");
			db.execSQL("create table if not exists quiz_answers_table (_id integer primary key autoincrement, question_cid text not null, answers_selected text not null );");
			db.execSQL("create table if not exists pending_zip_downloaded_notifications_table (_id integer primary key autoincrement, _message text, _IsClicked integer);");
			db.execSQL("create table if not exists app_notification_table (_nid integer primary key , _appid text, _appdata text, _notitimestamp text, _IsClicked integer);");
			db.execSQL("create table if not exists download_sync_table (request_id integer primary key autoincrement, remote_url text, local_path text, last_sync_on text, sync_duration integer);");
			db.execSQL("create table if not exists upload_sync_table (request_id integer primary key autoincrement, remote_url text, request_method text, request_data text, upload_image_path text, last_sync_on text,request_header text not null default '',timeout integer default 0,microapp_id text not null default '');");
			db.execSQL("create table if not exists mpin_table (device_id text, mpin text);");
			db.execSQL("create table if not exists microapp_local_storage_table (_id integer primary key autoincrement, microapp_id text, key text, value text, is_global integer default 0,permission text default '',env_type text not null default '');");
			db.execSQL("create table if not exists access_offline_check_table (_id integer primary key, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
			// Same definition as the user_id_table statement above; create if not exists turns
			// this one into a no-op.
			db.execSQL("create table if not exists user_id_table (_id integer primary key autoincrement, user_id text, device_id text,registration_id text,getAuthResp text,channel text,channel_id text,deviceRegistered text,access_token text,refresh_token text,expires_in integer, token_saved_at text);");
			db.execSQL("create table if not exists raw_app_meta_table (app_meta_json text );");
			db.execSQL("create table if not exists raw_inbox_data_table (inbox_data_json text );");
			db.execSQL("create table if not exists al_new_table (_id integer primary key autoincrement, al_key text, al_message text,al_infourl text,al_imageurl text DEFAULT '',al_actionbuttontext text DEFAULT '');");
			db.execSQL("create table if not exists old_custom_homescreen_table (_id integer primary key autoincrement, old_homescreen_catvo_text text );");
			db.execSQL("create table if not exists app_shortcuts_table (_id text, app_name text, app_image_url text, app_open_count integer );");
			db.execSQL("create table if not exists offline_sync_table (id integer primary key autoincrement, url text, method text, data text, upload_image_path text, last_sync_on long,header text not null default '',timeout integer default 0,micro_app_id text not null default '',group_id text not null default '',order_index integer,is_delete integer default 0,number_of_retries integer default 0,is_complete integer default 0,response text,is_corrupted integer default 0,ttl integer default 0,request_time long,env_type text not null default '');");
			db.execSQL("create table if not exists couch_db_details_table (_id integer primary key autoincrement, couch_db_details_json text not null, couch_db_doc_ids_json text default '');");
			db.execSQL("create table if not exists reminder_table (_id string primary key, _title text, _description text, _time text, _repetition text, _payload text, _NotificationType long );");
			db.execSQL("create table if not exists domain_table (protocol text, host_name text );");
		} catch (Exception e) {
			logError(e, "onCreate");
		}
		Utils.appendMigrationInfo("ALL DBs CREATED SUCCESSFULLY IN ON CREATE");

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.logMessage("w", tag, "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		final String logString = "Upgrading from version " + oldVersion + " to " + newVersion;
		Utils.appendMigrationInfo(logString);

		// Any update changes to tables or system table changes should be put in this code block
		if (oldVersion != newVersion) {
			// The five creates below run on every upgrade whatever oldVersion is; create if not
			// exists makes them no-ops for tables already present.
			try {
				// to add newly added table's creation here for all versions less than it.


				db.execSQL("create table if not exists access_offline_check_table (_id integer primary key, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
				db.execSQL("create table if not exists mpin_table (device_id text, mpin text);");
				db.execSQL("create table if not exists microapp_local_storage_table (_id integer primary key autoincrement, microapp_id text, key text, value text, is_global integer default 0,permission text default '',env_type text not null default '');");
				db.execSQL("create table if not exists reminder_table (_id string primary key, _title text, _description text, _time text, _repetition text, _payload text, _NotificationType long );");
				db.execSQL("create table if not exists domain_table (protocol text, host_name text );");			// if not already present
				// ALTER statements fail when the column already exists. Each failure is only
				// logged, so the remaining ALTERs and the rest of the upgrade still run.
				try{
					execLoggingError(db, "ALTER TABLE microapp_local_storage_table ADD is_global integer default 0 ;");
					execLoggingError(db, "ALTER TABLE upload_sync_table ADD request_header text not null default '';");
					execLoggingError(db, "ALTER TABLE upload_sync_table ADD timeout integer default 0;");
					execLoggingError(db, "ALTER TABLE upload_sync_table ADD microapp_id text not null default '';");
					execLoggingError(db, "ALTER TABLE user_id_table ADD access_token text;");
					execLoggingError(db, "ALTER TABLE user_id_table ADD refresh_token text;");
					execLoggingError(db, "ALTER TABLE user_id_table ADD expires_in integer;");
					execLoggingError(db, "ALTER TABLE user_id_table ADD token_saved_at text;");
				}catch (Exception e){
					Utils.logException(e, "onUpgrade", "DBHandler");
				}

				// Every stored version below the current 31 takes this block, so any upgrade adds
				// recent_microapp_table if it is missing.
				if (oldVersion <31) {
					db.execSQL("create table if not exists recent_microapp_table (_categoryid text, _time text );");
				}
				// The version blocks are separate ifs checked in order, not else-ifs: upgrading
				// from 24 skips the <=16, ==15, <=22 and <=23 blocks and runs the <31, <=24, <=25,
				// <=26, <=27 and <=28 ones.
				if (oldVersion <= 16) {
					db.execSQL("create table if not exists access_interval_check_table (_id integer primary key, update_lastoffline_day text, update_lastoffline_date text, update_lastonline_date text, open_count integer);");
					db.execSQL("create table if not exists pending_submissions_table (_id integer primary key autoincrement, _cid text,_apiname text,dataarray text );");
				}

				// Only a database at exactly 15 gets download_date here; one at 14 or lower passes
				// the <=16 and <=22 blocks but not this one.
				if (oldVersion == 15) {
					// Modify original table
					try {
						db.execSQL("ALTER TABLE video_downloading_table ADD download_date integer;");
						Utils.appendMigrationInfo("VIDEO TABLE ALTERED SUCCESSFULLY");
					} catch (Exception e) {
						Utils.logException(e, "onUpgrade", "DBHandler");
					}
				}

				// Upgrading from 15 runs this after download_date was added above, so these three
				// columns come after it in the table.
				if (oldVersion <= 22) {
					// Modify original table
					db.execSQL("create table if not exists quiz_answers_table (_id integer primary key autoincrement, question_cid text not null, answers_selected text not null );");
					db.execSQL("create table if not exists quiz_attempt_count_table (_id integer primary key autoincrement, _cid text, attempt_count integer );");
					// Unlike the nested blocks, a failure here falls through to the outer catch,
					// which leaves this upgrade to run again on the next open.
					db.execSQL("ALTER TABLE video_downloading_table ADD download_task_id integer;");
					db.execSQL("ALTER TABLE video_downloading_table ADD download_url text DEFAULT '';");
					db.execSQL("ALTER TABLE video_downloading_table ADD download_location_path text DEFAULT '';");
					Utils.appendMigrationInfo("VIDEO TABLE ALTERED SUCCESSFULLY");
				}

				if(oldVersion<=23){
					db.execSQL("create table if not exists raw_app_meta_table (app_meta_json text );");
					db.execSQL("create table if not exists raw_inbox_data_table (inbox_data_json text );");
				}

				if(oldVersion <= 24) {
					// The check avoids a duplicate-column error, but a table with no rows also
					// reports false, and then an ALTER failing on an existing column is only logged.
					if(!hasTableData("microapp_local_storage_table", "permission")){
						execLoggingError(db, "ALTER TABLE microapp_local_storage_table ADD permission text default '' ;");
					}
				}

				if(oldVersion<=25){
					db.execSQL("create table if not exists al_new_table (_id integer primary key autoincrement, al_key text, al_message text,al_infourl text,al_imageurl text DEFAULT '',al_actionbuttontext text DEFAULT '');");
				}


				if(oldVersion<=26){
					db.execSQL("create table if not exists old_custom_homescreen_table (_id integer primary key autoincrement, old_homescreen_catvo_text text );");
				}

				if(oldVersion<=27){
					db.execSQL("create table if not exists offline_sync_table (id integer primary key autoincrement, url text, method text, data text, upload_image_path text, last_sync_on long,header text not null default '',timeout integer default 0,micro_app_id text not null default '',group_id text not null default '',order_index integer,is_delete integer default 0,number_of_retries integer default 0,is_complete integer default 0,response text,is_corrupted integer default 0,ttl integer default 0,request_time long,env_type text not null default '');");
				}

				if(oldVersion<=28){
					// An existing column makes these fail, which is only logged, since al_new_table
					// created at version 26 or later already has these
					// columns.
					execLoggingError(db, "ALTER TABLE al_new_table ADD al_imageurl text DEFAULT '';");
					execLoggingError(db, "ALTER TABLE al_new_table ADD al_actionbuttontext text DEFAULT '';");
					// SQLite accepts adding a NOT NULL column only with a non-null default;
					// existing rows get an empty string for env_type.
					if(!hasTableData("microapp_local_storage_table", "env_type")){
						execLoggingError(db, "ALTER TABLE microapp_local_storage_table ADD env_type text not null DEFAULT '' ;");
					}
					// There is no existence check here, so this fails, and is only logged, when
					// offline_sync_table was created above, which already includes env_type.
					execLoggingError(db, "ALTER TABLE offline_sync_table ADD env_type text not null DEFAULT '' ;");
                    // Created only when the old version is 28 or lower, and as a plain execSQL, so
                    // a failure here reaches the outer catch.
                    db.execSQL("create table if not exists couch_db_details_table (_id integer primary key autoincrement, couch_db_details_json text not null, couch_db_doc_ids_json text default '');");
				}

			} catch (Exception e) {
				// A failed step is logged and thrown on, so the open rolls the upgrade back and
				// leaves the old version recorded: the next open runs the steps again.
				logError(e, "onUpgrade");
				throw e;
			}
		}
	}
}
