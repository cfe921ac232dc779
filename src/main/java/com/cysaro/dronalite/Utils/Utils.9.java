package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.core.FileUtils;
import app.core.SessionState;
import app.db.DbManager;
import dhq__.download.DownloadService;
import app.net.tasks.ApiClient;
import dhq__.storage.StoragePaths;
import app.async.CheckForUpdateTask;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {
	public static final String TAG;
	public static Bitmap cachedBitmap;
	// Time at which the app last went to the background
	public static long cachedAvailableMemory;
	public static long cachedTotalMemory;
	public static boolean isMpinShown;
	public static boolean isRefreshPending;
	public static final ArrayList activeTasks;
	public static boolean isSyncPending;
	public static boolean isUpdatePending;
	public static boolean isWaitingForResult;

	/**
	 * paramContext must be an Activity, because its launching intent and transition animation are
	 * used. For "action_button" items, b stays 1 only when the description matches none of the
	 * known views. In that case a toast is shown instead of starting anything.
	 */
	public static void openCategory(Context paramContext, Intent paramIntent, CategoryVO paramCategoryVO) {
		byte b = 1;
		if (paramCategoryVO.getType().equals("action_button")) {
			paramIntent.putExtra("universal_link_payload", ((Activity) paramContext).getIntent().getStringExtra("universal_link_payload"));
			paramIntent.putExtra("title", unescapeUnicode(paramCategoryVO.getName()));
			paramIntent.putExtra("url", paramCategoryVO.getDesignation());
			paramIntent.putExtra("isOpenInBrowser", false);
			logMessage("d", "Action Button Type:", paramCategoryVO.getDescription());
			if (paramCategoryVO.getDescription().equalsIgnoreCase("webview")) {
				paramIntent.putExtra("catId", paramCategoryVO.getCategoryId());
				b = 0;
			} else if (paramCategoryVO.getDescription().equalsIgnoreCase("localview") || paramCategoryVO.getDescription().equalsIgnoreCase("internalview")) {
				paramIntent.putExtra("isLocalView", true);
				paramIntent.putExtra("catId", paramCategoryVO.getCategoryId());
				b = 0;
			} else if (paramCategoryVO.getDescription().equalsIgnoreCase("folderview")) {
				// This replaces the caller's intent, so the extras put on it above are not carried
				// to this screen.
				paramIntent = new Intent(paramContext, CategoryDialogThemeActivity.class);
				paramIntent.putExtra("catname", unescapeUnicode(paramCategoryVO.getName()));
				paramIntent.putExtra("catid", paramCategoryVO.getCategoryId());
				b = 0;
			} else if (paramCategoryVO.getDescription().equalsIgnoreCase("nativeview")) {
				paramIntent = new Intent(paramContext, NativeAppConnect.class);
				paramIntent.putExtra("catId", paramCategoryVO.getCategoryId());
				paramIntent.putExtra("schemeUrl", paramCategoryVO.getDesignation());
				paramIntent.putExtra("dronaToNative", true);
				b = 0;
			}
			// This is added after the branches so that it lands on whichever intent is finally
			// started.
			paramIntent.putExtra("actionbuttonscreentype", 2);
			if (b == 0) {
				paramContext.startActivity(paramIntent);
				((Activity) paramContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				// Action buttons pass the category id as the last argument with "0" before it.
				// Plain categories below swap those two positions.
				sendCategoryAccessed(paramContext, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", paramCategoryVO.getCategoryId());
			} else {
				Toast.makeText(paramContext, paramContext.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();
			}
		} else if (paramCategoryVO.getType().equals("category")) {
			SessionState.getInstance().setErrorText(paramCategoryVO.getName());
			paramIntent = new Intent(paramContext, ListActivity.class);
			paramIntent.putExtra("categoryname", unescapeUnicode(paramCategoryVO.getName()));
			paramIntent.putExtra("categoryid", paramCategoryVO.getCategoryId());
			paramIntent.putExtra("categorydesc", unescapeUnicode(paramCategoryVO.getDescription()));
			paramContext.startActivity(paramIntent);
			((Activity) paramContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			sendCategoryAccessed(paramContext, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, paramCategoryVO.getCategoryId(), "0");
		}
	}

	/**
	 * paramInt1 is 1 to mark as favorite and 0 to unmark. Any other value changes nothing. The
	 * session item, the knowledge feed row and the bookmark table are all updated before list
	 * screens are told to refresh.
	 */
	public static void updateFavoriteLikes(Context paramContext, String paramString, int paramInt1, int paramInt2) {
		if (paramInt1 == 1) {
			SessionState.getInstance().getData().setLikes(paramInt2);
			SessionState.getInstance().getData().setFav(true);
			DbManager.getInstance().saveDataVO(paramString, SessionState.getInstance().getData());
			DataVO dataVO = DbManager.getInstance().getKnowledgeFeed(paramString);
			dataVO.setLikes(paramInt2);
			DbManager.getInstance().updateKnowledgeFeed(paramString, dataVO);
			DbManager.getInstance().saveBookmark(paramString, 1, paramInt2);
			sendLocalBroadcast("action_update_likes_views_on_list", paramContext, null);
		} else if (paramInt1 == 0) {
			SessionState.getInstance().getData().setLikes(paramInt2);
			SessionState.getInstance().getData().setFav(false);
			DbManager.getInstance().saveDataVO(paramString, SessionState.getInstance().getData());
			DataVO dataVO = DbManager.getInstance().getKnowledgeFeed(paramString);
			dataVO.setLikes(paramInt2);
			DbManager.getInstance().updateKnowledgeFeed(paramString, dataVO);
			DbManager.getInstance().saveBookmark(paramString, 0, paramInt2);
			sendLocalBroadcast("action_update_likes_views_on_list", paramContext, null);
		}
	}

	// Relative "time ago" text; dates older than 15 days are shown as a date instead
	public static String getTimeAgo2(Context paramContext, String paramString) {
		// A parse failure gives 0 here, so the result is then an empty string, the same as for an
		// age under one second.
		long l1 = getElapsedTimeMillis(paramString);
		String str = "";
		try {
			// Each unit is the remainder after the larger unit. For example, 90061000 ms is 1 day,
			// 1 hour, 1 minute and 1 second, and only the largest nonzero unit is shown: "1" plus
			// day_ago.
			long seconds = l1 / 1000L % 60L;
			long minutes = l1 / 60000L % 60L;
			long hours = l1 / 3600000L % 24L;
			long days = l1 / 86400000L;
			if (days > 0L) {
				if (days == 1L) {
					str = days + paramContext.getResources().getString(R.string.day_ago);
				} else {
					str = days + paramContext.getResources().getString(R.string.day_ago1);
				}
			} else if (hours > 0L) {
				if (hours == 1L) {
					str = hours + paramContext.getResources().getString(R.string.hour_ago);
				} else {
					str = hours + paramContext.getResources().getString(R.string.hour_ago1);
				}
			} else if (minutes > 0L) {
				if (minutes == 1L) {
					str = minutes + paramContext.getResources().getString(R.string.min_ago);
				} else {
					str = minutes + paramContext.getResources().getString(R.string.min_ago1);
				}
			} else if (seconds > 0L) {
				if (seconds == 1L) {
					str = seconds + paramContext.getResources().getString(R.string.sec_ago);
				} else {
					str = seconds + paramContext.getResources().getString(R.string.sec_ago1);
				}
			}
			// This overrides the relative text. The year is left out when the date falls in the
			// current year.
			if (days > 15L) {
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(paramString);
				SimpleDateFormat simpleDateFormat = date.getYear() == Calendar.getInstance().getTime().getYear() ? new SimpleDateFormat("MMM dd") : new SimpleDateFormat("MMM dd, yyyy");
				String str1 = simpleDateFormat.format(date);
				str = paramContext.getResources().getString(R.string.on) + " " + str1;
			}
		} catch (Exception exception) {
			logException(exception, "", "");
		}
		return str;
	}

	public static void fireDocumentEventToWeb(String paramString, Object paramObject, CordovaWebViewImpl paramCordovaWebViewImpl) {
		if (paramCordovaWebViewImpl != null) {
			try {
				// paramObject is inserted as raw script text, so its string form must already be a
				// valid JavaScript expression. paramString sits inside single quotes.
				String str = "javascript:cordova.fireDocumentEvent('" + paramString + "'," + paramObject + ");";
				paramCordovaWebViewImpl.loadUrl(str);
			} catch (Exception e) {
				logException(e, "fireDocumentEventToWeb", "Utils");
			}
		}
	}

	public static boolean isEmailNotificationOn(Context paramContext, SharedPreferences paramSharedPreferences) {
		boolean bool;
		try {
			bool = paramSharedPreferences.getBoolean("isEmailNotificationOn", false);
		} catch (Exception ignored) {
			bool = false;
		}
		return bool;
	}

	public static void registerPushToken(Context paramContext, String paramString) {
		logMessage("e", "Push Notification:", "Registration ID from FCM : " + paramString);
		// The token is only sent when it differs from the one stored for this device id.
		if ((paramString != null) && (!DbManager.getInstance().getRegistrationId(SessionState.getInstance().getDeviceId(paramContext)).equalsIgnoreCase(paramString))) {
			ApiClient apiClient = new ApiClient(paramContext);
			apiClient.sendRegistrationId(paramContext, paramString);
		}
	}

	public static void openUnsupportedFile(String str, DataVO vo, Context context) {
		final Context context1 = context;
		final String extension = vo.getType();

		// str must contain an underscore. The text after the first underscore, up to the next one,
		// names the folder under the app files directory.
		String filePath = "/dhq/mapp/" + str.split("_")[1];
		final String localPath = getCachedFilePath(filePath, context1, (str + "." + vo.getType()));
		final String extension2 = MimeTypeMap.getFileExtensionFromUrl(localPath);
		final String mimeType2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);

		AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(context1);
		alertDialogBuilder2.setTitle("Oops!");
		alertDialogBuilder2.setMessage("This application does not currently support '." + extension + "' files. Would you like to open this file in an existing compatible app?");
		alertDialogBuilder2.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File file = new File(localPath);
				// The authority is the package name plus ".provider", and it must match the
				// FileProvider declared for the app.
				Uri contentUri = FileProvider.getUriForFile(context1, context1.getPackageName() + ".provider", file);
				intent.setDataAndType(contentUri, mimeType2);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
				try {
					context1.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context1, "No app can open this file.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		alertDialogBuilder2.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog alertDialog2 = alertDialogBuilder2.create();
		alertDialog2.show();
	}

	/**
	 * Ids in the first array set favorite to 1 and ids in the second set it to 0. The second pass
	 * runs later, so an id in both arrays ends as 0. A null array skips its pass. Folder items
	 * recurse into their category and action children for that array only.
	 */
	public static void markFavorites(ArrayList paramArrayList, JSONArray paramJSONArray1, JSONArray paramJSONArray2) {
		int i = 0;
		while (i < paramArrayList.size()) {
			CategoryVO categoryVO = (CategoryVO) paramArrayList.get(i);

			int j;
			if (paramJSONArray1 != null) {
				j = 0;

				while (j < paramJSONArray1.length()) {
					if (categoryVO.getCategoryId().equals(paramJSONArray1.optJSONObject(j).optString("id"))) {
						categoryVO.setMyFavorite(1);
						break;
					}

					if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
						markFavorites(categoryVO.getCategoryarray(), paramJSONArray1, null);
						markFavorites(categoryVO.getActionarray(), paramJSONArray1, null);
					}
					j++;
				}
			}

			if (paramJSONArray2 != null) {
				for(j=0;j<paramJSONArray2.length();j++){
					if(categoryVO.getCategoryId().equals(paramJSONArray2.optJSONObject(j).optString("id"))){
						categoryVO.setMyFavorite(0);
						break;
					}
					if(categoryVO.getDescription().equalsIgnoreCase("folderview")){
						markFavorites(categoryVO.getCategoryarray(), null, paramJSONArray2);
						markFavorites(categoryVO.getActionarray(), null, paramJSONArray2);
					}
				}
			}
			i++;
		}
	}

	// Returns rows, columns, horizontal half gap and vertical half gap, in that order
	public static ArrayList computeLayoutSizes(int screenWidth, int screenHeight, int itemWidth, int itemHeight) {
		ArrayList list = new ArrayList();
		// itemWidth and itemHeight must be nonzero. The first two entries are added before any
		// decrement below, so they hold the undecremented counts.
		int numRows = screenHeight / itemHeight;
		int numColumns = screenWidth / itemWidth;
		list.add(numRows);
		list.add(numColumns);
		// A zero half gap means the items fill the width exactly, so one column is dropped to
		// leave spacing. For example, width 1080 and item 360 give 3 columns with gap 0, so it
		// becomes 2 columns with gap (1080-720)/4 = 90.
		int spaceX = computeHalfGapX(numColumns, screenWidth, itemWidth);
		if (spaceX == 0) {
			numColumns--;
			spaceX = computeHalfGapX(numColumns, screenWidth, itemWidth);
		}
		int spaceY = computeHalfGapY(numRows, screenHeight, itemHeight);
		if (spaceY == 0) {
			numRows--;
			spaceY = computeHalfGapY(numRows, screenHeight, itemHeight);
		}
		list.add(spaceX);
		list.add(spaceY);
		return list;
	}

	public static boolean isForceZipDownload(CategoryVO paramCategoryVO, String paramString) {
		boolean bool;
		// A null category gives false. Only "FORCE" with a local or internal view counts.
		if (paramCategoryVO != null && paramCategoryVO.getZipDownloadType().equalsIgnoreCase("FORCE") && (paramString.equalsIgnoreCase("localview") || paramString.equalsIgnoreCase("internalview"))) {
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}

	/**
	 * This maps an environment suffix to its name: empty means prod. An unknown suffix returns
	 * null.
	 */
	public static String getEnvName(String paramString) {
		String str;
		switch (paramString) {
			case "":
				str = "prod";
				break;
			case "_dev":
				str = "dev";
				break;
			case "_beta":
				str = "beta";
				break;
			default:
				str = null;
				break;
		}
		return str;
	}

	public static boolean hasSpecializedHandler(Context paramContext, Intent paramIntent) {
		try {
			// Flag 64 is PackageManager.GET_RESOLVED_FILTER. Without it, resolveInfo.filter is not
			// filled in and every entry would be skipped.
			List<ResolveInfo> list = paramContext.getPackageManager().queryIntentActivities(paramIntent, 64);
			if ((list == null) || (list.size() == 0)) {
				return false;
			}
			for (ResolveInfo resolveInfo : list) {
				IntentFilter intentFilter = resolveInfo.filter;
				// Only a handler whose filter names both a data authority and a data path counts.
				// Filters matching any link of a scheme are ignored.
				if (intentFilter == null || intentFilter.countDataAuthorities() == 0
					|| intentFilter.countDataPaths() == 0 || resolveInfo.activityInfo == null) {
					continue;
				}
				return true;
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "Runtime exception while getting specialized handlers");
		}
		return false;
	}

	public static void playDownloadedVideo(String cid, String uid, DataVO data, Context context, int pos) {
		data.getType();
		String folderName = "";
		// The folder name is the text between the first and second underscores of cid. If either
		// underscore is missing, it stays empty.
		int index1 = cid.indexOf('_') + 1;
		int index2 = cid.indexOf('_', index1);
		if (index1 > 0 && index2 > 0)
			folderName = cid.substring(index1, index2);
		// External storage is tried first, then the internal files directory. Nothing happens at
		// all when external storage is not mounted.
		if (Utils.isExternalStorageMounted()) {
			String path = StoragePaths.externalStoragePath + "/dhq/mapp/" + folderName + "/" + cid + ".mp4";
			File file = new File(path);
			if (file.exists()) {
				openVideoPlayer(file.getAbsolutePath(), cid, uid, pos, data, context);
			} else {
				path = context.getFilesDir() + "/dhq/mapp/" + folderName + "/" + cid + ".mp4";
				file = new File(path);
				if (file.exists()) {
					openVideoPlayer(file.getAbsolutePath(), cid, uid, pos, data, context);
				} else {
					DbManager dbManager = DbManager.getInstance();
					dbManager.saveDataEntry(cid, "video_downloading_table", "_videocid");
				}
			}
		}
	}

	public static void setSoundRequired(SharedPreferences paramSharedPreferences, boolean paramBoolean) {
		try {
			SharedPreferences.Editor editor = paramSharedPreferences.edit();
			// clear() wipes every other key in this preferences file before the single flag is
			// written.
			editor.clear();
			editor.putBoolean("isSoundRequired", paramBoolean);
			editor.commit();
		} catch (Exception ignored) {
		}
	}

	public static int computeHalfGapX(int numColumns, int screenWidth, int itemWidth) {
		// This is half of the leftover width per column, with integer division. It is called after
		// a decrement, so numColumns must stay above zero.
		return ((screenWidth - itemWidth * numColumns) / (numColumns * 2));
	}

	/**
	 * Returns true only when the current zip, its unzipped folder and the old-version data are all
	 * gone. Exceptions are logged, and the file checks below still decide the result.
	 */
	public static boolean deleteEnvSpecificData(Context paramContext, String paramString1, CategoryVO paramCategoryVO, String paramString2) {
		File zip1 = null;
		File unzip1 = null;
		boolean flag = false;

		if (paramCategoryVO == null) {

			return false;
		}

		try {
			logMessage("e", "Utils -> fnDeleteEnvSpecificData -> id = ", paramString1 + paramString2);

			String categoryZipPath = getCategoryZipPath(paramContext, paramString1, paramCategoryVO.getZipVersionCode(), paramString2);
			zip1 = new File(categoryZipPath);
			deleteRecursively(zip1);
			unzip1 = new File(getCategoryZipPath2(paramContext, paramString1, paramString2));

			deleteRecursively(unzip1);

			flag = Utils.deleteOldEnvSpecificData(paramContext, paramCategoryVO, paramString1, paramString2);

			DbManager.getInstance().deleteAllValuesFromLocalStorage(0, "cat" + paramString1, paramContext, null, paramString2);


			String databasePath = paramContext.getFilesDir().getPath();
			// The databases directory is taken as a sibling of the files directory.
			databasePath = databasePath.substring(0, databasePath.lastIndexOf("/")) + "/databases";

			File databaseDir = new File(databasePath);

			FileUtils.deleteDatabasesContaining(paramContext, databaseDir, "cat" + paramString1 + paramString2);

			Utils.deleteIfDownloading("cat" + paramString1 + paramString2);
		} catch (Exception e) {
			Utils.logException(e, "fnDeleteEnvSpecificData", "Utils");
		}

		boolean flag1 = (zip1 == null) || (!zip1.exists());
		boolean flag2 = (unzip1 == null) || (!unzip1.exists());

		if (flag1 && flag2 && flag) {
			return true;
		}

		return false;
	}

	public static File getDatabaseFile(Context context, String dbName) {
		return context.getDatabasePath(dbName);
	}

	public static void startAsyncDownload(DataVO dataVO, Context context, String cid, String uid, int pos, int list) {
		BookmarkTask musicTask = new BookmarkTask(context, cid, uid, pos, dataVO, list, null);
		musicTask.execute(new String[]{""});
	}

	public static void openVideoPlayer(String filePath, String cid, String uid, int pos, DataVO dataVO, Context context) {
		Intent playIntent = new Intent(context, VideoPlayerDialog.class);
		playIntent.putExtra("path", filePath);
		playIntent.putExtra("position", pos);
		playIntent.putExtra("uid", uid);
		playIntent.putExtra("cid", cid);
		playIntent.putExtra("title", dataVO.getTitle());
		playIntent.putExtra("encrytUrl", dataVO.getMed_url());

		context.startActivity(playIntent);
	}

	public static void setTimeChanged(Context context,SharedPreferences sp, boolean time){
		SharedPreferences.Editor prefsEditor = sp.edit();
		// clear() removes all other keys in this file before the flag is applied.
		prefsEditor.clear();
		prefsEditor.putBoolean("isTimeChanged", time).apply();
	}

	public static long getElapsedMillisConverted(String strDate) {
		long dateCheck = 0;
		try {
			Calendar c = Calendar.getInstance();
			c.getTimeZone();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The stored date is first passed through formatGmtDate. That step is the only
			// difference from getElapsedTimeMillis.
			Date preparedTime = formatter.parse(formatGmtDate(strDate));
			String formattedDate = formatter.format(c.getTime());
			Date currentDate = formatter.parse(formattedDate);
			long ms = currentDate.getTime() - preparedTime.getTime();
			return ms;
		} catch (Exception e) {
			logException(e, "", "");
		}
		return dateCheck;
	}

	public static void deleteIfDownloading(String cid) {
		if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
			logMessage("e", "Utils->fnDeleteIfDownloading()", cid);
			int downloadTaskId = DbManager.getInstance().getDownloadTaskId(cid);
			String downloadPath = DbManager.getInstance().getDownloadPath(cid);
			// A task id of 0 means no running download, so there is nothing to pause or clear.
			if (downloadTaskId != 0) {
				DownloadService.getInstance().pause(downloadTaskId);
				DownloadService.getInstance().clear(downloadTaskId, downloadPath);
			}
			DbManager.getInstance().saveDataEntry(cid, "video_downloading_table", "_videocid");

		}
	}

	public static String getCachedFilePath(String paramString1, Context paramContext, String paramString2) {
		String str = "";
		try {
			str = paramContext.getFilesDir().getCanonicalPath() + paramString1 + "/" + paramString2;
		} catch (IOException ignored) {
			logMessage("e", TAG, "getFileNameFromMemory: ");
		}
		return str;
	}

	public static void checkForUpdates(Context context) {

		try {
			CheckForUpdateTask checkUpdateTask = new CheckForUpdateTask(context, 1, "21325");
			// The thread pool executor keeps this check from waiting behind tasks on the serial
			// executor.
			checkUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (Exception e) {
			logException(e, "Utilities", "hitCheckForUpdates");
		}
	}

	public static void putCategoryJson(CategoryVO categoryVO, JSONObject c) {
		try {

			// is_installed can only be true for "localview" categories. JSON errors are rethrown
			// unchecked.
			boolean isInstalled = isNativeCategoryInstalled(categoryVO) && categoryVO.getDescription().equalsIgnoreCase("localview");

			c.put("id", categoryVO.getCategoryId());
			c.put("title", categoryVO.getName());
			c.put("icon_img", categoryVO.getImageUrl());
			c.put("install_type", categoryVO.getZipDownloadType());
			c.put("app_type", categoryVO.getDescription());
			c.put("is_hidden", categoryVO.getIsHidden());
			c.put("is_new", categoryVO.isNewCategory());
			c.put("my_fav", categoryVO.getMyFavorite());
			c.put("is_installed", isInstalled);
			c.put("type", categoryVO.getType());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setAppInBackground(Context context, SharedPreferences sp, boolean paramBoolean) {
		try {
			SharedPreferences.Editor prefsEditor = sp.edit();
			// Clearing the file here also drops every other stored flag in it, including sound and
			// time settings if they share this file.
			prefsEditor.clear();
			prefsEditor.putBoolean("isAppInBackground", paramBoolean).apply();

			// This stores the current time, not a memory figure, on every call, whether the app is
			// entering or leaving the background.
			cachedAvailableMemory = Calendar.getInstance().getTimeInMillis();

			if (paramBoolean) {
				SessionState.getInstance().setIsFromGrid(true);
				SessionState.getInstance().setIsOffline(false);
			}

		} catch (Exception e) {
			logException(e, "setPauseResumeInfoInSharedPreferences", "Utils");
		}
	}

	public static long getElapsedTimeMillis(String strDate) {
		long dateCheck = 0;
		try {
			Calendar c = Calendar.getInstance();
			c.getTimeZone();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date preparedTime = formatter.parse(strDate);
			// Formatting and reparsing the current time drops its milliseconds, so the difference
			// is in whole seconds. A parse failure returns 0, the same as "now".
			String formattedDate = formatter.format(c.getTime());
			Date currentDate = formatter.parse(formattedDate);
			long ms = currentDate.getTime() - preparedTime.getTime();
			return ms;
		} catch (Exception e) {
			logException(e, "", "");
		}
		return dateCheck;
	}

	public static boolean deleteOldEnvSpecificData(Context context, CategoryVO categoryVO, String id, String env) {
		logMessage("e", "Utils -> fnDeleteOldEnvSpecificData -> id = ", id + env);
		String oldZipVersionCode = categoryVO.getOldZipVersionCode();
		File oldZip = new File(getOldCategoryZipPath(context, id, oldZipVersionCode, env));
		// When resolveDeletionTarget returns null, there is nothing to remove and the call counts
		// as success.
		File target = resolveDeletionTarget(oldZip, oldZip, new File(getOldCategoryZipPath2(context, id, env)));
		if (target != null) {
			deleteRecursively(target);
		}
		return target == null || !target.exists();
	}

	/**
	 * This is the recursive sum of file lengths. A path that is neither a file nor a directory
	 * gives 0.
	 */
	public static long getFolderSize(File file) {
		long size = 0L;
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				size += child.isFile() ? child.length() : getFolderSize(child);
			}
		} else if (file.isFile()) {
			size = file.length();
		}
		return size;
	}

	public static void sendCategoryAccessed(Context context, String type, String designation, String url, int tcode, String refreshPin, String contentId) {
		ContentClickedTask clickedTask = new ContentClickedTask(context, type, designation, url, tcode, refreshPin, contentId, null);
		clickedTask.execute(new String[]{""});
	}

	public static JSONObject buildRequestJson(String contentId, String sourceTitle, String cId) {
		JSONObject c = new JSONObject();
		try {
			// Keys are filled by position, not by parameter name: the first argument goes to
			// "uid", the second to "cid" and the third to "type".
			c.put("uid", contentId);
			c.put("cid", sourceTitle);
			c.put("type", cId);
		} catch (JSONException e) {
			logException(e, "", "");
		}
		return c;
	}

	public static void setShowDialog(Context context, SharedPreferences prefs, boolean dvCount) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showdialog", dvCount);
		editor.commit();
	}

	public static int computeHalfGapY(int numRows, int screenHeight, int itemHeight) {
		// This is the vertical counterpart of computeHalfGapX, and numRows must stay above zero.
		return ((screenHeight - itemHeight * numRows) / (numRows * 2));
	}
}
