package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.async.RegisterTask;
import app.core.AppUiHelper;
import app.core.FileUtils;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.net.tasks.Stopwatch;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Utility class containing various helper methods for file operations,
 * data processing, network calls, UI operations, and more.
 */
public abstract class Utils {
	public static final String TAG;
	public static Activity currentActivity;
	public static Bitmap bitmap;
	public static boolean statusFlag;
	public static boolean toggleFlag;

	public static boolean isFridaDetected(Activity c) {
		boolean ret = false;
		try {
			ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();
			for (int i = 0; i < pids.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = pids.get(i);
				if (info.processName.contains("frida") || info.processName.equalsIgnoreCase("frida-server")) {
					ret = true;
				}
			}
			List<ActivityManager.RunningServiceInfo> svcList = manager.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo si : svcList) {
				if (si.process.contains("frida")) {
					ret = true;
				}
				if (si.process.equalsIgnoreCase("frida-server")) {
					ret = true;
				}
				if (si.service.getClassName().contains("frida")) {
					ret = true;
				}
			}
		} catch (Exception ioe) {
			String errMessage = "Rooted Device - Rooted Device detected";
			FirebaseCrashlytics.getInstance().log(errMessage);
		}
		return ret;
	}

	public static CategoryVO selectDetailsBySuffix(CategoryVO cat, String suffix) {
		String categoryId = cat.getCategoryId();
		if (!categoryId.equalsIgnoreCase("0") || !suffix.isEmpty()) {
			if (suffix != null) {
				switch (suffix) {
					case "":
						return cat.getProdDetailsVO();
					case "_dev":
						return cat.getDevDetailsVO();
					case "_beta":
						return cat.getBetaDetailsVO();
				}
			}
			return null;
		}
		return cat;
	}

	public static CategoryVO getDetailsOrDefault(CategoryVO cat, String suffix) {
		CategoryVO details = selectDetailsBySuffix(cat, suffix);
		return details != null ? details : cat;
	}

	public static double getMicroAppsSize(Context c, CategoryVO cat, String folderName, String suffix) {
		CategoryVO details = getDetailsOrDefault(cat, suffix);
		String currentVersion = getCurrentVersionCode(cat, details);
		File microAppsPath = new File(getZipCategoryPath(c, folderName, currentVersion, suffix));
		String oldVersion = getOldZipVersion(cat, details);
		File microAppsPathOldVersion = new File(getOldZipCategoryPath(c, folderName, oldVersion, suffix));
		File microAppsZipPath = new File(getCategoryZipPath(c, folderName, suffix));

		File existing = pickExistingFile(microAppsPath, microAppsPathOldVersion, microAppsZipPath);
		if (existing == null) {
			String zipFileName = buildCategoryZipName(folderName, suffix);
			if (isZipDownloaded(c, zipFileName)) {
				logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file available");
				return getZipFileSizeMb(c, zipFileName);
			}
			logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file not available but marked as complete in DB (Should never be reached)");
			return 0;
		}
		logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Local Package Found and Available");
		return getFolderSize2(pickExistingFile(microAppsPath, microAppsPathOldVersion, microAppsZipPath));
	}

	public static void loadGifAsync(Context c, String uid, String cid, GifImageView imageview) {
		new RegisterTask(c, uid, cid, imageview).execute();
	}

	public static void copyNotificationExtras(Context context, Intent ni, Bundle inBundle) {
		ni.putExtra("is_action", inBundle.getBoolean("is_action", false));
		ni.putExtra("action_data", inBundle.getString("action_data", ""));
		if (AppUiHelper.isOptionalCatIdMode(context)) {
			if (!TextUtils.isEmpty(inBundle.getString("catId", ""))) {
				ni.putExtra("catId", inBundle.getString("catId", ""));
			}
		} else {
			ni.putExtra("catId", inBundle.getString("catId", ""));
		}
		ni.putExtra("notificationPage", true);
		ni.putExtra("message", inBundle.getString("message"));
		ni.putExtra("hidden_payload", inBundle.getString("hidden_payload"));
		ni.putExtra("cid", inBundle.getString("cid"));
		ni.putExtra("redirectTo", inBundle.getString("redirectTo", ""));
	}

	public static String loginSafely(Context c, String token, String clientId, String tokenType) {
		try {
			return loginViaOAuth(c, tokenType, clientId);
		} catch (Exception e2) {
			logMessage("i", TAG, String.valueOf(e2.getMessage()));
		}
		return null;
	}

	public static boolean verifySha1Checksum(String checkSum, File file) {
		String generatedSHA1 = "";
		if (checkSum.equals("") || checkSum.equalsIgnoreCase("null") || checkSum.equals(null)) {
			return true;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			FileInputStream fis = new FileInputStream(file);
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			while ((nread = fis.read(dataBytes)) != -1) {
				md.update(dataBytes, 0, nread);
			}
			byte[] mdbytes = md.digest();

			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < mdbytes.length; i++) {
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			generatedSHA1 = sb.toString();
		} catch (Exception e) {
		}
		try {
			if (!generatedSHA1.equalsIgnoreCase(checkSum)) {
				logMessage("e", "Different Checksum : ", generatedSHA1 + " " + checkSum);
				throw new CustomException("Checksum For Zip is Different");
			}
		} catch (CustomException c) {
			FirebaseCrashlytics.getInstance().log("Recieved SH1 " + checkSum);
			FirebaseCrashlytics.getInstance().log("Calculated SH1 " + generatedSHA1);

			FirebaseCrashlytics.getInstance().setCustomKey("Recieved SH1", checkSum);
			FirebaseCrashlytics.getInstance().setCustomKey("Calculated SH1", generatedSHA1);

			FirebaseCrashlytics.getInstance().recordException(c);
		}
		return generatedSHA1.equalsIgnoreCase(checkSum);
	}

	public static ArrayList filterCategoriesFromJson(JSONArray jsonArray) {
		ArrayList<CategoryVO> result = new ArrayList<CategoryVO>();
		for (int index = 0; index < jsonArray.length(); index++) {
			String catId = jsonArray.optString(index);
			if (!catId.isEmpty()) {
				CategoryVO category = findCategoryInMeta(SessionState.getInstance().getMeta(), catId);
				if (category == null) {
					continue;
				}
				String desc = category.getDescription();
				String zipType = category.getZipDownloadType();
				if (zipType.equalsIgnoreCase("FORCE") && (desc.equalsIgnoreCase("localview") || desc.equalsIgnoreCase("internalview"))) {
					result.add(category);
				}
				else if (isForceZipDownload(category.getProdDetailsVO(), desc)) {
					result.add(category);
				}
			}
		}
		return result;
	}

	public static void hitTimeSpent(Context c, long timeSpent, String abId, CategoryVO category, String type) {
		String timeSpentValue = "" + timeSpent;
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", DbManager.getInstance().getUid(SessionState.getInstance().getDeviceId(c)));
			data.put("time_spent", timeSpentValue);
			data.put("ab_id", abId);
			if (category != null) {
				if (category.getZipVersionCode() != null && !category.getZipVersionCode().equalsIgnoreCase("")
						&& !category.getZipVersionCode().equalsIgnoreCase("null")) {
					data.put("plugin_version", category.getZipVersionCode());
				} else {
					data.put("plugin_version", "");
				}
			}
			request.put("type", type);
			request.put("data", data);
			new ApiClient(c).postRequest(c, request.toString(), "TimeSpent.aspx", false, 276);
		} catch (JSONException e) {
			logException(e, "hitTimeSpent", "Utils");
		}
	}

	public static String putSaveToDBJson(Context c, String cid, String saveFrom) {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", DbManager.getInstance().getUid(SessionState.getInstance().getDeviceId(c)));
			data.put("cid", cid);
			data.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(c), c));
			data.put("save_from", saveFrom);
			request.put("type", "saveToDb");
			request.put("data", data);
		} catch (Exception e) {
			logException(e, "putSaveToDBJson", c.getClass().getSimpleName());
		}
		return request.toString();
	}

	public static void startActionButtonActivity(Context c, Class cls, String categoryId, String notId, Intent intent) {
		Intent in = new Intent(c, cls);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CategoryVO catDetails = new CategoryVO();
		String folderId = "";
		for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {
			if (SessionState.getInstance().getMeta().getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
				CategoryVO folder = SessionState.getInstance().getMeta().getActionarray().get(i);
				for (int j = 0; j < folder.getActionarray().size(); j++) {
					if (folder.getActionarray().get(j).getCategoryId().equals(categoryId)) {
						catDetails = folder.getActionarray().get(j);
						folderId = categoryId;
						categoryId = folder.getCategoryId();
						break;
					}
				}
			} else if (SessionState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(categoryId)) {
				catDetails = SessionState.getInstance().getMeta().getActionarray().get(i);
			}
		}
		in.putExtra("title", unescapeUnicode(catDetails.getName()));
		in.putExtra("notid", notId);
		in.putExtra("url", catDetails.getDesignation());
		in.putExtra("isOpenInBrowser", false);
		in.putExtra("catId", categoryId);
		in.putExtra("folderCategoryId", folderId);
		logMessage("d", "Action Button Type:", catDetails.getDescription());
		if (catDetails.getDescription().equalsIgnoreCase("webview")) {

		} else if (catDetails.getDescription().equalsIgnoreCase("localview") || catDetails.getDescription().equalsIgnoreCase("internalview")) {
			in.putExtra("isLocalView", true);
			in.putExtra("catId", categoryId);
			in.putExtra("folderCategoryId", folderId);
		}

		in.putExtra("actionbuttonscreentype", 2);
		if (intent != null) {
			if (intent.getExtras().getBoolean("is_action", false)) {
				in.putExtra("is_action", true);
				in.putExtra("action_data", intent.getExtras().getString("action_data", ""));
			}
			in.putExtra("notificationPage", intent.getExtras().getBoolean("notificationPage", false));
			in.putExtra("hidden_payload", intent.getExtras().getString("hidden_payload", ""));
		}
		c.startActivity(in);
	}

	public static void clearAppData(Context c) {
		clearAllData(c, "");
	}

	public static String getOldZipVersion(CategoryVO originalCategoryVO, CategoryVO versionSpecificCategoryVO) {
		String oldVersion = originalCategoryVO.getOldZipVersionCode();
		try {
			if (versionSpecificCategoryVO != null) {
				oldVersion = versionSpecificCategoryVO.getOldZipVersionCode();
			}
		} catch (Exception ne) {
			logException(ne, "fnGetOldVersion", "Utils");
		}
		return oldVersion != null ? oldVersion : originalCategoryVO.getOldZipVersionCode();
	}

	public static JSONArray requestContent(String URL_END_POINT, Context context, String action) throws JSONException {
		JSONObject jsonObj = null;
		String response = new ApiClient(context).fetchResponse(URL_END_POINT, "GetContent.aspx", 9035);
		if (response != null) {
			jsonObj = new JSONObject(response);
			if (jsonObj.has("module")) {
				SessionState.getInstance().setModuleFlag("n");
				return jsonObj.getJSONArray("module");
			}
			if (jsonObj.has("resp")) {
				logMessage("e", TAG, "Resp");
				String resp = jsonObj.getString("resp");
				if (resp.equals("2")) {
					putDefaultPreference("response", context, resp);
					logMessage("e", TAG, "No Schedule");
				} else if (resp.equals("5")) {
					return fetchContentFromServer("GetPriorityContent.aspx", URL_END_POINT, context, action);
				} else if (resp.equals("10")) {
					doNothing(context);
				} else if (resp.equals("11")) {
					return fetchContentFromServer("GetPrefetchContent.aspx", URL_END_POINT, context, action);
				} else if(resp.equals("12")){
					return fetchContentFromServer("GetRecommendContent.aspx", URL_END_POINT, context, action);
				}else if (resp.equals("0")) {
					putDefaultPreference("response", context, resp);
					logMessage("e", TAG, "Server Exception");
				} else {
					logMessage("e", TAG, "Internal Server Error");
				}
			}
		}
		return null;
	}

	public static int indexOfCategory(ArrayList<CategoryVO> categories, CategoryVO category) {
		for (int j = 0; j < categories.size(); j++) {
			if (categories.get(j).getCategoryId().equalsIgnoreCase(category.getCategoryId())) {
				return j;
			}
			String zipCategoryId = category.getCategoryId();
			if (!zipCategoryId.equalsIgnoreCase("") && categories.get(j).getCategoryId().equalsIgnoreCase(zipCategoryId)) {
				return j;
			}
		}
		return -1;
	}

	public static String buildUserJson(Activity activity, String token) {
		String channelName = "";
		if (activity instanceof ThirdPartyLoginActivity) {
			if (!TextUtils.isEmpty(ThirdPartyLoginActivity.channelName)) {
				channelName = ThirdPartyLoginActivity.channelName;
			}
		}
		JSONObject userJson = new JSONObject();
		try {
			userJson.put("client_id", "YOUR_CLIENT_ID");		//Provide Company client id
			userJson.put("client_secret", "YOUR_CLIENT_SECRET");	//Provide Company client secret
			userJson.put("channel_name", channelName); 					//channel Name
			userJson.put("device_id", SessionState.getInstance().getDeviceId(activity));
			userJson.put("device_type", "Android");
			userJson.put("app_name", activity.getResources().getString(R.string.app_name));
			userJson.put("token", token);
			userJson.put("is_rooted", isDeviceRooted(activity) ? 1 : 0);
		} catch (Exception e) {
			logException(e, "putUserJson", "ThirdPartyLoginActivity");
		}
		return userJson.toString();
	}

	public static void initSessionCallback() {
		if (SessionState.getInstance().getSessionTimer() == null) {
			SessionState.getInstance().setSessionTimer(new Stopwatch());
			SessionState.getInstance().getSessionTimer().start();
		}
	}

	public static void clearAllData(Context c, String uid) {
		if (uid.equals("")) {
			DbManager.getInstance().clearDatabase(c);
		} else {
			DbManager.getInstance().clearAllTables(c, uid);
		}
		PollReciever.stopPolling(c);
		deleteRecursively(new File(Environment.getExternalStorageDirectory().toString() + "/dhq"));
		deleteRecursively(new File(c.getFilesDir(), "/dhq"));
		deleteRecursively(new File(c.getFilesDir(), "/.Fabric"));
		String path = c.getFilesDir().getPath();
		String packageName = path.substring(0, path.lastIndexOf("/"));
		FileUtils.deleteDatabases(c, c.getDatabasePath(packageName + "/databases"));
		DatabaseHelper.releaseInstance();
		clearCache(c);
		logMessage("e", "Clear All", "Success");
	}

	public static int randomInRange(int min, int max) {
		Random random = new Random();
		return random.nextInt((max - min) + 1) + min;
	}

	public static int checkOfflineDay(Context c, String currentDate) {
		String uid = SessionState.getInstance().getDeviceId(c);
		String tockenValue = DbManager.getInstance().getAccessToken(uid);
		DbManager.getInstance().getTokenSavedAt(uid);
		if (currentDate.equalsIgnoreCase(tockenValue.substring(0, 10))) {
			return checkOfflineLimit2(c);
		}
		return 0;
	}

	public static boolean containsCid(LinkedList<DataVO> dataList, String cid) {
		for (int j = 0; j < dataList.size(); j++) {
			if (dataList.get(j).getCid().equalsIgnoreCase(cid)) {
				return true;
			}
		}
		return false;
	}

	public static void registerFcmToken(Context c) {
		if (checkPlayServices(c)) {
			String fcmToken = getRegistrationId(c);
			String registeredToken = DbManager.getInstance().getRegistrationId(SessionState.getInstance().getDeviceId(c));
			if (fcmToken.isEmpty()) {
				registerForPushToken(c);
			} else if (!registeredToken.equalsIgnoreCase(fcmToken)) {
				registerPushToken(c, fcmToken);
			}
		} else {
			logMessage("i", "FCMRegister", "No valid Google Play Services APK found.");
		}
	}

	public static void saveDownloadedFile(String url, String type, String name, String cid, Context context) {

		if (isSeamlessDataAllowed(context)) {
			DataVO vo = new DataVO();
			if (!TextUtils.isEmpty(type)) {
				switch (type) {
					case "v":
						vo.setType("v");
						break;
					case "pdf":
						vo.setType("pdf");
						break;
					case "audio":
						vo.setType("audio");
						break;
					case "video":
						vo.setType("v");
						break;
					default:
						String content_type = url.substring(url.lastIndexOf(".") + 1);
						if (content_type.equals("mp4")) {
							vo.setType("v");
						} else if (content_type.equals("mp3")) {
							vo.setType("audio");
						} else if (content_type.equals("pdf")) {
							vo.setType("pdf");
						} else {
							vo.setType(content_type);
						}
						break;
				}
			} else {
				String content_type = url.substring(url.lastIndexOf(".") + 1);
				switch (content_type) {
					case "mp4":
						vo.setType("v");
						break;
					case "mp3":
						vo.setType("audio");
						break;
					case "pdf":
						vo.setType("pdf");
						break;
					default:
						vo.setType(content_type);
						break;
				}
			}
			vo.setContentUrl(url);
			vo.setCid(cid);
			if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase("null")) {
				vo.setTitle(name);
			} else {
				vo.setTitle(url.substring(url.lastIndexOf('/') + 1));
			}
			vo.setContent_downloaddate(formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			updateDownloadProgress(0, 1, vo, cid);
			startVideoDownload(url, cid, vo, context, null, 3);
		}
	}

	public static void finishDialogs(Activity activity) {
		for (int i = 0; i < SessionState.getInstance().getFavorites().size(); i++) {
			if (SessionState.getInstance().getFavorites().get(i) != null) {
				((DialogThemeActivity) SessionState.getInstance().getFavorites().get(i)).finish();
			}
		}
		for (int i = 0; i < SessionState.getInstance().getItems().size(); i++) {
			if (SessionState.getInstance().getItems().get(i) != null) {
				((DialogThemeActivity) SessionState.getInstance().getItems().get(i)).finish();
			}
		}
		for (int i = 0; i < SessionState.getInstance().getHistory().size(); i++) {
			if (SessionState.getInstance().getHistory().get(i) != null) {
				((DialogThemeActivity) SessionState.getInstance().getHistory().get(i)).finish();
			}
		}
		cancelNotification(activity, 10, true);
		SessionState.getInstance().getHistory().clear();
		SessionState.getInstance().getFavorites().clear();
		SessionState.getInstance().getItems().clear();
		cancelNotification(activity, 0, true);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static boolean isSoundRequired(SharedPreferences sharedPreferences) {
		boolean sound;
		try {
			sound = sharedPreferences.getBoolean("isSoundRequired", true);
		} catch (Exception e) {
			sound = true;
		}
		return sound;
	}

	public static boolean containsInboxId(LinkedList<DataVO> dataList, String inboxId) {
		for (int j = 0; j < dataList.size(); j++) {
			if (dataList.get(j).getInbox_id().equalsIgnoreCase(inboxId)) {
				return true;
			}
		}
		return false;
	}

	public static void registerReceiverSafely(Context context, IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
		try {
			context.registerReceiver(broadcastReceiver, intentFilter);
		} catch (Exception e) {
			logException(e, "", "");
		}
	}

	public static void startActivityWithExtras(int position, Context context, String key, final Class<?> activityclass, final boolean isActionbuttonActivity, final boolean isCascadeQuiz, String perishInfo, String cid) {
		Intent i;
		if (SessionState.getInstance().isResultMode() && context.getClass().equals(ListActivity.class)) {
			i = new Intent(context, activityclass);
		} else {
			i = new Intent(context, activityclass);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		i.putExtra("position", position);
		i.putExtra("uid", key);
		i.putExtra("search", isActionbuttonActivity);
		i.putExtra("isCascadeQuiz", isCascadeQuiz);
		i.putExtra("perishInfo", perishInfo);
		i.putExtra("cid", cid);
		if (SessionState.getInstance().isResultMode() && context.getClass().equals(ListActivity.class)) {
			logMessage("d", TAG, "starting activity for result from utils");
			currentActivity = (ListActivity) context;
			currentActivity.startActivityForResult(i, 30); // launch to open activity from list activity
		} else {
			context.startActivity(i);
		}
	}
}
