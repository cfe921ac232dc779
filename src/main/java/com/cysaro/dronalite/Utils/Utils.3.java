package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.InsertInDataBaseService;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import dhq__.broadcast.BroadcastHelper;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import dhq__.security.RootDetector;
import dhq__.session.BadgeManager;
import app.core.SessionState;
import dhq__.storage.StoragePaths;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class contains all helper/common utility methods used throughout the application
 *
 */
public abstract class Utils {

	public static final String TAG;
	public static boolean isEnabled;

	/**
	 * Clears the stored preferences (keeping the host settings) and the app's private data folders
	 */
	public static void clearAppData(Context context) {
		try {
			// Host type, protocol and name are read before the clear and written back under the
			// "Pref" suffixed keys. Changing this order would lose them.
			SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String hostType = defaultPreferences.getString("hostType", "");
			String protocol = defaultPreferences.getString("protocol", "");
			String hostName = defaultPreferences.getString("hostName", "");
			SharedPreferences.Editor editor = defaultPreferences.edit();
			editor.clear();
			editor.putString("hostTypePref", hostType);
			editor.putString("protocolPref", protocol);
			editor.putString("hostNamePref", hostName);
			editor.apply();
			int index = 0;
			context.getSharedPreferences("notification_setting_info_pref", 0).edit().clear().apply();
			SharedPreferences.Editor encryptionEditor = context.getSharedPreferences("file_encryption_decryption_status_pref", 0)
					.edit();
			encryptionEditor.clear();
			encryptionEditor.apply();
			context.getSharedPreferences("pause_resume_info_Pref", 0).edit().clear().apply();
			context.getSharedPreferences("device_id_share_pref", 0).edit().clear().apply();
			context.getSharedPreferences("showCustomHomeScreen", 0).edit().clear().apply();
			context.getSharedPreferences("show_custom_home_screen_pref", 0).edit().clear().apply();
			context.getSharedPreferences("enable_dark_mode_pref", 0).edit().clear().apply();
			context.getSharedPreferences("enable_firebase_opt_in_pref", 0).edit().clear().apply();
			// Crashlytics collection is switched off along with the cleared opt-in preference.
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
			File xwalkDir = new File("/data/data/com.drona5/app_xwalkcore");
			// Only the files directly inside each directory are deleted. File.delete fails on
			// non-empty subdirectories, so those are left in place.
			if (xwalkDir.isDirectory()) {
				String[] names = xwalkDir.list();
				for (int i = 0; i < names.length; i++) {
					new File(xwalkDir, names[i]).delete();
				}
			}
			File databaseDir = new File("/data/data/com.drona5/app_database");
			if (databaseDir.isDirectory()) {
				String[] names = databaseDir.list();
				for (int i = 0; i < names.length; i++) {
					new File(databaseDir, names[i]).delete();
				}
			}
			File codeCacheDir = new File("/data/data/com.drona5/code_cache");
			if (codeCacheDir.isDirectory()) {
				String[] names = codeCacheDir.list();
				for (int i = 0; i < names.length; i++) {
					new File(codeCacheDir, names[i]).delete();
				}
			}
			File sharedPrefsDir = new File("/data/data/com.drona5/shared_prefs");
			if (sharedPrefsDir.isDirectory()) {
				String[] names = sharedPrefsDir.list();
				for (int i = 0; i < names.length; i++) {
					new File(sharedPrefsDir, names[i]).delete();
				}
			}
			File codeCacheFile = new File("/data/data/com.drona5/code_cache");
			if (codeCacheFile.isFile()) {
				File[] files = codeCacheFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			File sharedPrefsFile = new File("/data/data/com.drona5/shared_prefs");
			if (sharedPrefsFile.isFile()) {
				File[] files = sharedPrefsFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			File xwalkFile = new File("/data/data/com.drona5/app_xwalkcore");
			if (xwalkFile.isFile()) {
				File[] files = xwalkFile.listFiles();
				for (; index < files.length; index++) {
					files[index].delete();
				}
			}
		} catch (Exception e) {
			logException(e, "clearAllSharedPreferencesData", "Utils");
		}
	}

	/**
	 * Returns true when both categories have the same id and the first one has a prod, beta or dev
	 * details object that the second one lacks
	 */
	public static boolean hasAddedDetails(CategoryVO first, CategoryVO second) {
		boolean added = false;
		// Ids are compared only when both categories are non-null; a null first id throws. Any one
		// of the three detail checks is enough to return true.
		if (first != null && second != null && first.getCategoryId().equals(second.getCategoryId())) {
			if (first.getProdDetailsVO() != null && second.getProdDetailsVO() == null) {
				added = true;
			}
			if (first.getBetaDetailsVO() != null && second.getBetaDetailsVO() == null) {
				added = true;
			}
			if (first.getDevDetailsVO() != null && second.getDevDetailsVO() == null) {
				added = true;
			}
		}
		return added;
	}

	/**
	 * This method returns Android OS version name in String (eg: Ice Cream Sandwich)
	 */
	public static String getAndroidVersionName() {
		String versionName = "";
		if (Build.VERSION.RELEASE.contains("2.2"))
			versionName = "Froyo";
		else if (Build.VERSION.RELEASE.contains("2.3"))
			versionName = "Gingerbread";
		else if (Build.VERSION.RELEASE.contains("3.0"))
			versionName = "Honeycomb";
		else if (Build.VERSION.RELEASE.contains("4.0"))
			versionName = "Ice Cream Sandwich";
		else if (Build.VERSION.RELEASE.contains("4.1"))
			versionName = "Jelly Bean";
		else if (Build.VERSION.RELEASE.contains("4.4"))
			versionName = "Kitkat";
		else if (Build.VERSION.RELEASE.contains("5.0"))
			versionName = "Lollypop";
		return versionName;
	}

	public static void startInsertService(Context context, MetaVO metaVO) {
		context.startService(new Intent(context, InsertInDataBaseService.class));
	}

	public static void registerForPushToken(final Context context) {
        // Run a background thread to get the FCM registration token
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // A one-element array lets the listener write the token from inside the anonymous
                // class.
                final String[] token = {""};
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                try {
                                    // On failure, only a warning is logged, and neither
                                    // registration nor cancelDownload runs.
                                    if (!task.isSuccessful()) {
                                        Log.w(Utils.TAG, "Fetching FCM registration token failed", task.getException());
                                        return;
                                    }

                                    // Get new FCM registration token
                                    token[0] = task.getResult();
                                    Utils.logMessage(Utils.TAG, "token", token[0]);
                                    Utils.registerPushToken(context, token[0]);
                                    Utils.cancelDownload(context, token[0]);
                                } catch (Exception e) {
                                    Utils.logException(e, "registerInBackground", "Utils");
                                }
                            }
                        });
            }
        });
    }

	public static void openMicroAppShortcut(Context context, CategoryVO categoryVO) {
		if (categoryVO != null) {
			Intent intent = new Intent(context, ActionButtonWebview.class);
			openCategory(context, intent, categoryVO);
		} else {
			Toast.makeText(context, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	public static void resetAppState(Context context) {
        clearAppData(context);
        clearNotifications(context);

        // Clear badge count
        BadgeManager.clearBadgeCount(context);
    }

	public static boolean isScreenshotDisabled(AbstractAppPauseActivity activity) {
		// Screenshot blocking depends on whichever VO is found for the activity's category. An
		// AppVO and a CategoryVO use different flags, and any other result allows screenshots.
		Object vo = getAppOrPluginVO(getCategoryForActivity(activity));
		if (vo instanceof AppVO) {
			return ((AppVO) vo).getScreenshotDisabled();
		} else if (vo instanceof CategoryVO) {
			return ((CategoryVO) vo).isDisableScreenshot();
		}
		return false;
	}

	public static String getOsVersionString() {
		return Build.VERSION.RELEASE;
	}

	public static void requestGarbageCollection() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("ddd", "GC invoked");
				System.gc();
			}
		});
	}

	public static void registerLocalReceiver(Context context, IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
		BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
		broadcastHelper.registerReceiver(broadcastReceiver, intentFilter);
	}

	public static void openNotificationPage(Context context, Bundle hasBundleExtras, boolean isLock) {
		Intent i = new Intent(context, ActionButtonWebview.class);
		// The intent is tagged as the "statusview" category with screen type 5, and the
		// notification extras are copied across with defaults of false or "". hidden_payload has
		// no default and may be null.
		Utils.attachCategoryToIntent(i, "statusview", 5, false);
		i.putExtra("actionbuttonscreentype", 5);
		i.putExtra("is_action", hasBundleExtras.getBoolean("is_action",
				false));
		i.putExtra("action_data",
				hasBundleExtras.getString("action_data",
						""));
		i.putExtra("hidden_payload", hasBundleExtras.getString("hidden_payload"));
		i.putExtra("notificationPage", hasBundleExtras.getBoolean("notificationPage", false));
		i.putExtra("redirectTo", hasBundleExtras.getString("redirectTo", ""));
		// NEW_TASK is required to start an activity from a non-activity context, and MULTIPLE_TASK
		// with LAUNCH_ADJACENT allows a separate task window.
		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
		Utils.startIntentActivity(context, i, isLock);
	}

	/**
	 * Clears the app's cache directory
	 *
	 * @param context
	 */
	public static void clearCache(Context context) {
		deleteRecursively(context.getCacheDir());
		logMessage("e", "Clear Cache", "local storage deleted");
	}

    public static void onZipDownloadComplete(Context context, int errorcode, String cid) {
		if (errorcode == 100) {
			Utils.fillMetaVoIfEmpty();
			// The first three characters of cid are dropped before splitting on "_", so cid must
			// be at least three characters long. For example, a cid whose tail is "42_7" gives
			// categoryId "42" and contentswitch "_7".
			String[] ids = cid.substring(3).split("_");
			String contentswitch = "";
			boolean isCategoryActionBtn = true;
			if (ids.length > 1) {
				String switchId = ids[1];
				// An empty switch part, as in a tail of "42_", leaves contentswitch empty, so the
				// category itself is resolved rather than a switched variant.
				if (!switchId.equalsIgnoreCase("")) {
					contentswitch = "_" + switchId;
				}
			}

			String categoryId = ids[0];

			// The download record is saved only when a row for this cid already exists in the
			// video downloading table.
			if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
				DbManager.getInstance().saveDataEntry(cid, "video_downloading_table", "_videocid");
			}
			CategoryVO categoryvo = null;
			// Set when the downloaded zip has the optional download type
			boolean downloadComplete = false;
			// This pass checks top-level actions. Every match is marked as no longer needing its
			// zip and the insert service is started. A match whose download type is "OPT" allows
			// the category to be opened below.
			for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {

				if (((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).getCategoryId().equals(categoryId)) {
					categoryvo = (CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i);
					CategoryVO switchedCategory = resolveContentSwitch((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i), contentswitch);
					switchedCategory.setDownloadZip(false);
					Utils.startInsertService(context, SessionState.getInstance().getMeta());
					if (switchedCategory.getZipDownloadType().equals("OPT")) {
						downloadComplete = true;
					}
					logMessage("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + categoryId + contentswitch);
				}
			}
			CategoryVO categoryvo1 = null;
			// This pass checks one level inside folder view entries. Any folder view clears
			// isCategoryActionBtn, even when none of its children match, and the last matching
			// folder becomes the parent passed on.
			for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {

				if (((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).getDescription().equalsIgnoreCase("folderview")) {
					CategoryVO folder = (CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i);
					for (int j = 0; j < folder.getActionarray().size(); j++) {
						if (((CategoryVO) folder.getActionarray().get(j)).getCategoryId().equals(categoryId)) {
							CategoryVO switchedCategory = resolveContentSwitch((CategoryVO) folder.getActionarray().get(j), contentswitch);
							categoryvo = (CategoryVO) folder.getActionarray().get(j);
							switchedCategory.setDownloadZip(false);
							if (switchedCategory.getZipDownloadType().equals("OPT")) {
								downloadComplete = true;
							}
							Utils.startInsertService(context, SessionState.getInstance().getMeta());
							logMessage("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + categoryId + contentswitch);
							categoryvo1 = folder;
						}
					}
					isCategoryActionBtn = false;
				}
			}
			// The category is opened only for an "OPT" download and only while the session is not
			// completed.
			if (!SessionState.getInstance().isCompleted() && downloadComplete) {
				openCategoryView(context, categoryvo1, categoryvo, isCategoryActionBtn, categoryId, categoryId, "");
			}
		}
	}

	public static Boolean toBooleanValue(Object value) {
		// The value must be non-null because equals is called on it. Only true, 1, "1" and "true"
		// give true; every other value gives false.
		if (value.equals(true) || value.equals(1) || value.equals("1") || value.equals("true")) {
			return true;
		} else if (value.equals(false) || value.equals(0) || value.equals("0") || value.equals("false")) {
			return false;
		}
		return false;
	}

	public static boolean isDarkModeEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("enable_dark_mode_pref", Context.MODE_PRIVATE);
		return getDarkModePref(prefs);
	}

	public static void removeAllShortcuts(Context context) {
		try {
			context.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
		} catch (Exception e) {
			logException(e, "removeAllQuickActions", "Utils");
		}
	}

	public static void stopAppTimer(Context context) {
		try {
			DatabaseHelper.initialize(context);
			if(SessionState.getInstance().getCallback() != null ) {
				// The elapsed seconds are sent as a string in the "time_spent" field of an "app"
				// type request.
				String time = "" + SessionState.getInstance().getCallback().getElapsedSeconds();
				JSONObject jsonObject = new JSONObject();
				JSONObject data = new JSONObject();
				try {
					data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
					data.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
					data.put("time_spent", time);
					jsonObject.put("type", "app");
					jsonObject.put("data", data);

				} catch (JSONException e) {
					logException(e, "stopAppTimer", "Utils");
				}
				ApiClient apiClient = new ApiClient(context);
				apiClient.sendRequest(context, jsonObject.toString(), "TimeSpent.aspx", false, 276);
				// The callback is stopped and cleared after the request is queued, so a second
				// call sends nothing until a new callback is set.
				SessionState.getInstance().getCallback().stop();
				SessionState.getInstance().setCallback(null);
			}

		} catch (Exception e) {
			logException(e, "stopAppTimer", "Utils");
		}
	}

	public static void cancelNotification(Activity activity, int notificationId, boolean cancelAll) {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
		if (!cancelAll) {
			notificationManager.cancel(notificationId);
		} else {
			notificationManager.cancelAll();
		}
		// Paging and retry counters are reset on every cancel, whether one notification or all of
		// them were removed.
		SessionState.getInstance().setPageSize(0);
		SessionState.getInstance().setPageIndex(0);
		SessionState.getInstance().setRetryCount(0);
	}

	/**
	 * Picks settings from updateJsonArray and updates the meta
	 *
	 * @param updateJsonArray
	 */
	public static void applyJsonUpdates(JSONArray updateJsonArray, JSONArray removeJsonArray) {
		ArrayList<CategoryVO> actions = SessionState.getInstance().getMeta().getActionarray();
		ArrayList<CategoryVO> categories = SessionState.getInstance().getMeta().getCategoryarray();
		// The same favorite updates are applied to both lists, which are then persisted. The meta
		// is reloaded from the database so the session holds what was stored.
		markFavorites(actions, updateJsonArray, removeJsonArray);
		markFavorites(categories, updateJsonArray, removeJsonArray);
		SessionState.getInstance().getMeta().setActionarray(actions);
		SessionState.getInstance().getMeta().setCategoryarray(categories);
		DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
		SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
	}

	public static boolean isTimeChanged(Context context, SharedPreferences preferences) {
		return preferences.getBoolean("isTimeChanged", false);
	}

	/**
	 * Checks for root, instrumentation ports, a running frida server and a compromised activity,
	 * and reports a detected device to Crashlytics
	 */
	public static boolean isDeviceCompromised(Context context) {
		// The result starts from checkRootStatus and is forced to true if any further check hits.
		boolean compromised = false;
		try {
			compromised = checkRootStatus();
			if (new RootDetector(context).isRooted()
					|| isPortOpen("12.0.8", 27042, 60000) || isPortOpen("12.0.8", 27043, 60000)
					|| isPortOpen("127.0.0.1", 27042, 60000)
					|| isFridaServerRunning()
					|| isActivityCompromised((Activity) context)) {
				compromised = true;
				throw new CustomException("rootBeer.isRooted() called for rooted device ");
			}
		} catch (CustomException e) {
			FirebaseCrashlytics.getInstance().log("Rooted DeviceRooted Device detected");
			FirebaseCrashlytics.getInstance().setCustomKey("Rooted Device", "Rooted Device detected");
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return compromised;
	}

	/**
	 * Renames the stored media file of the old category id to the new category id
	 */
	public static void replaceOldCidData(DataVO dataVO) {
		try {
			String folderPath = "";
			// Types other than "v", "audio" and "pdf" leave the path empty, and the folder listing
			// then finds nothing to rename.
			if (dataVO.getType().equalsIgnoreCase("v")) {
				folderPath = StoragePaths.basePath + "//dhq/Videos";
			} else if (dataVO.getType().equalsIgnoreCase("audio")) {
				folderPath = StoragePaths.basePath + "//dhq/Audios";
			} else if (dataVO.getType().equalsIgnoreCase("pdf")) {
				folderPath = StoragePaths.basePath + "//dhq/PDF";
			}
			File[] files = new File(folderPath).listFiles();
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					// Each file name must contain a dot. The base name ends at the first dot, and
					// the extension, including the dot, starts at the last one.
					String baseName = name.substring(0, name.indexOf("."));
					String extension = name.substring(name.lastIndexOf("."));
					// On a match, the data and download rows are moved to the new id before the
					// file is renamed with its old extension kept.
					if (file.isFile() && baseName.equals(SessionState.getInstance().getOldCategoryId())) {
						DbManager.getInstance().updateDataCategoryId(SessionState.getInstance().getOldCategoryId(), SessionState.getInstance().getNewCategoryId(), dataVO);
						DbManager.getInstance().updateDownloadCategoryId(SessionState.getInstance().getOldCategoryId(), SessionState.getInstance().getNewCategoryId());
						file.renameTo(new File(folderPath, SessionState.getInstance().getNewCategoryId() + extension));
					}
				}
			}
		} catch (Exception e) {
			logException(e, "replaceOldCidData", "Utils");
		}
	}

	/**
	 * Binds to the media player service and stops it if it is playing
	 */
	public static void stopMediaPlayback(final Context context) {
		try {
			ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					MediaPlayerService service = ((MediaPlayerService.LocalBinder) binder).getService();
					if (service.isPlaying()) {
						service.stopPlayback();
						service.stopForeground(true);
					}
					// The service is unbound as soon as it has been stopped, so the binding lasts
					// only for this check.
					context.unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {}
			};
			// Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if it is not
			// running.
			context.bindService(new Intent(context, MediaPlayerService.class), connection, 1);
		} catch (Exception e) {}
	}

	public static void clearNotifications(Context context) {
		try {
			((NotificationManager) context.getSystemService("notification")).cancelAll();
		} catch (Exception e) {
			logException(e, "clearNotifications", context.getClass().getSimpleName());
		}
	}

	public static CategoryVO findCategoryById(ArrayList list, String categoryId) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// The first category with an equal id is returned. A null list or no match gives
				// null, and every element must be a CategoryVO.
				if (((CategoryVO) list.get(i)).getCategoryId().equals(categoryId)) {
					return (CategoryVO) list.get(i);
				}
			}
		}
		return null;
	}

	public static String getStringValue(Context context, String key, String defaultValue){
		return Utils.getZipCategoryPath(context, key, defaultValue, "");
	}

	public static boolean isFridaServerRunning() {
		boolean running = false;
		Process process = null;

		try {
			// The full "ps" output is read before waitFor, so the child process is not blocked on
			// a full pipe.
			process = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			int read = 0;
			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}
			reader.close();

			process.waitFor();

			Log.d("fridaserver", output.toString());

			// Detection is a plain substring match on the process listing. Read or wait failures
			// are swallowed and give false.
			if (output.toString().contains("frida-server")) {
				Log.d("fridaserver", "Frida Server process found!");
				running = true;
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}

		return running;
	}

	/**
	 * Decodes \\uXXXX escape sequences (twice), then turns escaped new lines into real ones and
	 * doubled single quotes into single ones
	 * @param jsonStr
	 * 		 data to be converted
	 * @return String
	 * 		converted string
	 */
	public static String getJsonStringFromUTF8(String jsonStr) {
		StringBuffer buffer = new StringBuffer();
		Matcher matcher = Pattern.compile("\\\\u([0-9A-Fa-f]{4})").matcher(jsonStr);
		while (matcher.find()) {
			try {
				int codePoint = Integer.parseInt(matcher.group(1), 16);
				// An empty replacement copies the text before the match into the buffer, then the
				// decoded code point is appended in place of the escape.
				matcher.appendReplacement(buffer, "");
				buffer.appendCodePoint(codePoint);
			} catch (NumberFormatException e) {
				logException(e, "", "");
			}
		}
		matcher.appendTail(buffer);
		String decoded = buffer.toString();
		StringBuffer buffer2 = new StringBuffer();
		Matcher matcher2 = Pattern.compile("\\\\u([0-9A-Fa-f]{4})").matcher(decoded);
		while (matcher2.find()) {
			try {
				int codePoint = Integer.parseInt(matcher2.group(1), 16);
				matcher2.appendReplacement(buffer2, "");
				buffer2.appendCodePoint(codePoint);
			} catch (NumberFormatException e) {
				logException(e, "", "");
			}
		}
		matcher2.appendTail(buffer2);
		try {
			// Literal backslash-n pairs become real line breaks, and doubled single quotes
			// collapse to one, for example "it''s" becomes "it's".
			return buffer2.toString().replaceAll("\\\\n", "\n").replaceAll("''", "'");
		} catch (Exception e) {
			return buffer2.toString().replaceAll("\\\\n", "\n");
		}
	}

	public static void storeRegistrationId(Context context, String registrationId) {
		// Empty or null ids are not stored. The app version is saved with the id so a later
		// version change can be detected.
		if (!TextUtils.isEmpty(registrationId)) {
			SharedPreferences preferences = getActivityPreferences(context);
			int appVersion = getAppVersionCode(context);
			logMessage("i", TAG, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("registration_id", registrationId);
			editor.putInt("appVersion", appVersion);
			editor.apply();
		}
	}

	/**
	 * Both versions go through normalizeVersion so the comparison is a plain string compareTo on
	 * the normalized forms; the result is true only when the first version sorts strictly after
	 * the second, and equal versions give false.
	 */
	public static boolean isVersionGreater(String firstVersion, String secondVersion) {
		int compareTo = normalizeVersion(firstVersion).compareTo(normalizeVersion(secondVersion));
		// The three-way result is mapped to "<", ">" or "==" and only ">" yields true.
		return (compareTo < 0 ? "<" : compareTo > 0 ? ">" : "==").equalsIgnoreCase(">");
	}
}
