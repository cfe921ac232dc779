package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.net.tasks.ApiClient;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.core.SessionState;
import app.core.NotificationHandler;
import app.core.AppUiHelper;
import app.async.RegisterTask;

import flexjson.JSONDeserializer;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import okhttp3.MediaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class Utils {
    public static Activity currentActivity;

    public static String cachedUserId = "";
    public static String cachedDeviceId = "";

    public static final String TAG = "Utils";

    public static String lastErrorMessage = "";
    public static Bitmap cachedBitmap;

    public static long cachedTotalMemory;
    public static long cachedAvailableMemory;
    public static long lastCheckTime = 0L;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    public static boolean isOfflineModeChecked = false;

    public static boolean isSyncInProgress = false;

    public static int counter = 0;
    public static int failureCount = 0;
    public static boolean isLoggedOut = false;
    public static boolean isDownloadPaused = false;
    public static boolean isContentReady = false;
    public static MetaVO metaVO = new MetaVO();

    public static boolean isMigrationDone = false;
    public static boolean isPaused = false;

    public static final ArrayList activeTasks = new ArrayList<>();
    public static boolean isLoggingOut = false;
    public static boolean isMpinShown = false;
    public static boolean biometricEnabled = false;
    public static boolean appInForeground = false;
    public static boolean bulkDownloadActive = false;

    /**
     * Nothing happens unless isZipFile is true. The category is marked uninstalled and due for a
     * zip download.
     */
    public static void handleUninstalledApp(String categoryId, CategoryVO activeCategory, JSONArray jArray, boolean isZipFile) {
        if(isZipFile) {
            addAppStatus(jArray, categoryId, 1);
            activeCategory.setAppUninstalled(true);
            activeCategory.setDownloadZip(true);

            // Writing the meta and then reading it back runs off the main thread. The session then
            // holds the stored copy rather than the in-memory one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                    SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
                }
            }).start();
        }
    }

    public static CategoryVO getCategoryForActivity(AbstractAppPauseActivity abstractAppPauseActivity) {
        CategoryVO categoryVO = null;

        // Only these screens resolve a category. Any other activity gets null.
        if(abstractAppPauseActivity instanceof ActionButtonWebview ||
                abstractAppPauseActivity instanceof CategoryDialogThemeActivity ||
                abstractAppPauseActivity instanceof CommentsDialogThemeActivity ||
                abstractAppPauseActivity instanceof DialogThemeActivity ||
                abstractAppPauseActivity instanceof FormBuilderPagesActivity ||
                abstractAppPauseActivity instanceof ImageGalleryActivity ||
                abstractAppPauseActivity instanceof PdfViewerScreen ||
                abstractAppPauseActivity instanceof QuizPagesActivity ||
                abstractAppPauseActivity instanceof SlideDeckPagesActivity ||
                abstractAppPauseActivity instanceof UserListActivity ||
                abstractAppPauseActivity instanceof VideoPlayerDialog ||
                abstractAppPauseActivity instanceof VideoPlayerScreen ||
                abstractAppPauseActivity instanceof VideoScreenActivity ||
                abstractAppPauseActivity instanceof CustomHomeScreenActivity) {

            String selectedId = null;

            // The first non-empty source wins: the session base URL, then "folderCategoryId", then
            // "categoryid", then "catId". An empty "folderCategoryId" falls through to the next
            // extra.
            if(SessionState.getInstance().getBaseUrl() != null && SessionState.getInstance().getBaseUrl().length() > 0)
                selectedId = SessionState.getInstance().getBaseUrl();
            else if(abstractAppPauseActivity.getIntent() != null &&
                    (abstractAppPauseActivity.getIntent().hasExtra("categoryid") ||
                            abstractAppPauseActivity.getIntent().hasExtra("catId") ||
                            abstractAppPauseActivity.getIntent().hasExtra("folderCategoryId"))) {

                if(abstractAppPauseActivity.getIntent().hasExtra("folderCategoryId") &&
                        abstractAppPauseActivity.getIntent().getStringExtra("folderCategoryId") != null &&
                        abstractAppPauseActivity.getIntent().getStringExtra("folderCategoryId").length() > 0) {

                    selectedId = abstractAppPauseActivity.getIntent().getStringExtra("folderCategoryId");
                }else if(abstractAppPauseActivity.getIntent().hasExtra("categoryid"))
                    selectedId = abstractAppPauseActivity.getIntent().getStringExtra("categoryid");
                else
                    selectedId = abstractAppPauseActivity.getIntent().getStringExtra("catId");
            }

            // An empty or missing id gives null without a lookup.
            if(selectedId != null && selectedId.length() > 0) {
                categoryVO = Utils.findCategoryById(selectedId);
            }
        }

        return categoryVO;
    }

    public static void executeRequestAsync(final Context context, final String constructServerRequest, final String path, final boolean isExitSettings, final int flag) {
        // For an Activity, the task is started from its UI thread. Other contexts start it on the
        // calling thread.
        if(context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LogoutTask(context, constructServerRequest, path, isExitSettings, flag, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            });
        } else {
            new LogoutTask(context, constructServerRequest, path, isExitSettings, flag, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public static String getBaseUrl(Context mContext) {
        String hostType = mContext.getSharedPreferences("hostTypePref", 0).getString("hostType", "dronahq_cloud");
        String lURLString = "https://api.contentservice.example/interface/v3/";

        if(!hostType.equalsIgnoreCase("dronahq_cloud")) {
            String protocol = mContext.getSharedPreferences("protocolPref", 0).getString("protocol", "http");
            String hostName = mContext.getSharedPreferences("hostNamePref", 0).getString("hostName", "");

            if(!TextUtils.isEmpty(hostName))
                lURLString = protocol + "://" + hostName + "/deviceapi/api/interface/v3/";
        }

        return lURLString;
    }

    public static void logoutDevice(final Context context, final boolean isExitSettings) {
        try {
            Utils.logMessage("e", "Logout Device called", "Logging out...");
            String deviceId = SessionState.getInstance().getDeviceId(context);
            DatabaseHelper.getInstance(context);
            JSONObject jObject = new JSONObject();
            jObject.put("type", "logoutFromDevice");
            JSONObject jSubObject = new JSONObject();
            jSubObject.put("uid", DbManager.getInstance().getUserId(deviceId));
            jSubObject.put("device_id", deviceId);
            jSubObject.put("channel_id", DbManager.getInstance().getChannelId(deviceId, context));
            jObject.put("data", jSubObject);
            // 276 is passed as the task flag. The exit-settings choice travels with it to the
            // logout task.
            executeRequestAsync(context, jObject.toString(), "UserAccount.aspx", isExitSettings, 276);
        } catch (Exception e) {
            Utils.logException(e, "logoutUser", "SampleListFragment");
        }
    }

    /**
     * The ids come from videos still downloading, and they are sent as "old_cid".
     */
    public static JSONObject buildMigratedContentRequest(Context mContext) {
        JSONObject postData = new JSONObject();
        JSONObject objData = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(mContext);
            String userId = DbManager.getInstance().getUserId(deviceId);
            String channelId = DbManager.getInstance().getChannelId(deviceId, mContext);
            ArrayList<String> cids = DbManager.getInstance().getDownloadingVideoIds();
            JSONArray oldCidArray = new JSONArray();

            for(int i=0; i<cids.size(); i++)
                oldCidArray.put(cids.get(i));

            objData.put("uid", userId);
            objData.put("channel_id", channelId);
            objData.put("old_cid", oldCidArray);
            postData.put("type", "getMigratedContent");
            postData.put("data", objData);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }

        return postData;
    }

    /**
     * The dialog cannot be dismissed with back or by touching outside it. Only the neutral button
     * closes it.
     */
    public static void showMessageDialog(Context context, int title ,int message,int btntext, MaterialDialog.e mNeutralCallback) {
        MaterialDialog.d dialogBuilder = new MaterialDialog.d(context);
        dialogBuilder.e(title).i(message).k(btntext).h(mNeutralCallback);
        MaterialDialog dialog = dialogBuilder.b();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Can close the app when the offline-use limit has passed. It may also record offline access
     * along the way.
     */
    public static void checkOfflineLimit(Context context) {
        boolean flagVal = false;
        DatabaseHelper.getInstance(context);
        String deviceId = SessionState.getInstance().getDeviceId(context);
        String uId = DbManager.getInstance().getUserId(deviceId);
        DbManager.getInstance().getChannelId(deviceId, context);

        // Without a stored user id, the offline checks are skipped entirely.
        if (uId != null && uId.length() > 0) {
            if (!Utils.isSeamlessDataAllowed(context)) {
                String[] offlineAccessData = DbManager.getInstance().getAccessOfflineCheck(1);
                Integer.parseInt(offlineAccessData[1]);
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat(context.getApplicationContext().getResources().getString(R.string.standard_date_format), Locale.US);
                try {
                    Date oldDate, reallyMightBeFirstDate, obtainedDate;
                    // Formatting and then parsing today's date cuts it to the pattern's precision,
                    // so it compares like the stored strings do.
                    obtainedDate = sdf.parse(sdf.format(new Date()));
                    String mOfflinefirstDate_day = offlineAccessData[2];
                    if ((mOfflinefirstDate_day != null) && (offlineAccessData[0] != null)) {
                        reallyMightBeFirstDate = sdf.parse(mOfflinefirstDate_day);
                        oldDate = sdf.parse(offlineAccessData[0]);
                        // Both dates are parsed from the same pattern, so they compare at the
                        // pattern's precision. Nothing happens unless today is strictly after the
                        // stored last-access date.
                        if (obtainedDate.compareTo(oldDate) > 0) {
                            // If today is after the first-offline date, the limit is 7 full days
                            // since the last-access date. Under 7 days, the access is recorded
                            // again and the app keeps running.
                            if (obtainedDate.compareTo(reallyMightBeFirstDate) > 0) {
                                long diff = obtainedDate.getTime() - oldDate.getTime();
                                // Whole days between today and the stored date. The division
                                // truncates, so 8.5 days (734,400,000 ms / 86,400,000) gives 8,
                                // and 6 days 23 hours still counts as 6.
                                int daysdifference = (int) (diff / (1000 * 60 * 60 * 24));
                                if (daysdifference >= 7) {
                                    flagVal = true;
                                    Log.e("Daysdifference", daysdifference + "");
                                } else
                                    DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, false);
                            } else if (obtainedDate.compareTo(reallyMightBeFirstDate) < 0) {
                                flagVal = true;
                                Log.e("DaysdifferenceComp", obtainedDate.compareTo(reallyMightBeFirstDate) + "");
                            }
                        }

                    } else if ((mOfflinefirstDate_day == null) && (offlineAccessData[0] != null)) {
                        oldDate = sdf.parse(offlineAccessData[0]);
                        if (obtainedDate.compareTo(oldDate) > 0) {
                            DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, false);
                            Log.e("2ndDayDiff", obtainedDate.compareTo(oldDate) + "");
                        }
                    } else {
                        if (offlineAccessData[0] != null) {
                            DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, false);
                        }
                    }
                } catch (ParseException e) {
                    Utils.logException(e, "", "");
                }
                // The count is read again rather than reused from the first read, because
                // recordAccessOffline above may have changed it. More than 150 opens flags the
                // limit on its own, whatever the dates say.
                int appOpenCount = Integer.parseInt(DbManager.getInstance().getAccessOfflineCheck(1)[1]);
                if (appOpenCount > 150) {
                    Log.e("appOpenCount", appOpenCount + "");
                    flagVal = true;
                }
            } else
                DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, true);

            // The order matters here. The notice is queued and the refresh state is set before
            // this activity finishes, and only then are all other activities told to close. The
            // cast needs context to be an Activity.
            if (flagVal) {
                NotificationHandler.routeNotification(context , context.getResources().getString(R.string.systemmessage),context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
                SessionState.getInstance().setIsRefreshing(true);
                ((Activity) context).finish();
                Utils.sendLocalBroadcast("finish_all_activities_close_app", context, null);
            }
        }
    }

    /**
     * A null category, or any subtype other than "plugin" (compared without case), gives the
     * application VO.
     */
    public static Object getAppOrPluginVO(CategoryVO categoryVO) {
        AppVO appVO = SessionState.getInstance().getMeta().getApplicationVO();

        return categoryVO == null ? appVO : (categoryVO.getSubType().equalsIgnoreCase("plugin") ? categoryVO : appVO);
    }

    /**
     * Returns the first launcher activity in this package, or null if there is none or the lookup
     * throws.
     */
    public static String getLauncherClassName(Context context) {
        try {
            PackageManager pkgManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            for (ResolveInfo resolveInfo : pkgManager.queryIntentActivities(intent, 0)) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }

        } catch (Exception e) {
            logException(e, "getLauncherClassName", context.getClass().getSimpleName());
        }

        return null;
    }

    /**
     * The channel id is fetched but not sent. The request carries only uid and cid.
     */
    public static JSONObject buildShortJsonRequest(Context mContext, String cid) {
        JSONObject postData = new JSONObject();
        JSONObject objData = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(mContext);
            String userId = DbManager.getInstance().getUserId(deviceId);
            DbManager.getInstance().getChannelId(deviceId, mContext);

            objData.put("uid", userId);
            objData.put("cid", cid);
            postData.put("type", "getShortJSON");
            postData.put("data", objData);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }

        return postData;
    }

    /**
     * Returns false whenever the intent carries "fromSignIn" true. Otherwise it is true only when
     * time is strictly later than now. The context must be an Activity.
     */
    public static boolean isFreshLaunchAfter(long time, long now, Context context) {
        Intent intent = ((Activity) context).getIntent();
        Bundle b = intent.getExtras();
        boolean launchFromSignIn = false;
        if (b != null) {
            launchFromSignIn = b.getBoolean("fromSignIn", false);
        }

        return !launchFromSignIn && time > now;
    }

    /**
     * Any result other than success returns false. A resolvable error shows the Play Services
     * dialog with request code 9000. Otherwise the activity is finished. The context must be an
     * Activity.
     */
    public static boolean checkPlayServices(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if(result != ConnectionResult.SUCCESS) {
            if(GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                GoogleApiAvailability.getInstance().getErrorDialog(((Activity)context), result, 9000).show();
            } else {
                logMessage("i", TAG, "This device is not supported.");
                ((Activity)context).finish();
            }

            return false;
        }
        return true;
    }

    /**
     * The current category's version wins when it has one. Otherwise catVO's version is used.
     */
    public static String getCurrentVersionCode(CategoryVO catVO, CategoryVO currentCategory) {
        String currentVersionCode = catVO.getZipVersionCode();
        String categoryVersionCode = null;

        try {
            if (currentCategory != null) {
                categoryVersionCode = currentCategory.getZipVersionCode();
            }
        } catch (Exception e) {
            logException(e, "fnGetCurrentVersion", "Utils");
        }

        return categoryVersionCode != null ? categoryVersionCode : currentVersionCode;
    }

    public static JSONArray fetchAppMetaContent(String uid, Context context, String cId) {
        JSONArray jArray = null;
        ApiClient taskService = new ApiClient(context);
        String appMetJson = taskService.request(uid, "GetAppMeta.aspx", 9035);

        // Only a "meta" reply, or codes 5 and 11, give a non-null array. Every other code, a null
        // reply and any parse failure return null.
        if(appMetJson !=  null) {
            try {
                JSONObject jObject = new JSONObject(appMetJson);
                // The account session is cleared for any reply that parses as JSON, before its
                // content is checked.
                AppUiHelper.clearAccountSession();

                if(jObject.has("meta")) {
                    SessionState.getInstance().setSourceUrl("n");
                    jArray = new JSONArray();
                    jArray.put(jObject);
                } else if(jObject.has("resp")) {
                    logMessage("e", TAG, "Resp");
                    String resp = jObject.getString("resp");

                    if(resp.equals("2")) {//no schedule
                        putDefaultPreference("response", context, resp);
                        logMessage("e", TAG, "No Schedule");
                    } else if(resp.equals("3")) {
                        // Code 3 locks the account only with sub_code "AL". Other sub-codes are
                        // ignored.
                        if(jObject.optString("sub_code").equals("AL")) {
                            AppUiHelper.storeAccountLock(jObject.optString("lock_msg"), jObject.optString("info_url"), jObject.optString("img_url"), jObject.optString("action_button_text"));
                            AppUiHelper.lockAccount(context);
                        }
                    } else if(resp.equals("5")) {
                        jArray = fetchContentFromServer("GetPriorityContent.aspx", uid, context, cId);// Call Service GetPriorityContent
                    } else if(resp.equals("10")) {
                        doNothing(context);
                    } else if(resp.equals("11")) {//GetPrefetch Content
                        jArray = fetchContentFromServer("GetPrefetchContent.aspx", uid, context, cId);//Call Service GetPrefetchContent
                    } else if(resp.equals("0")) {//Server Exception
                        putDefaultPreference("response", context, resp);
                        logMessage("e", TAG, "Server Exception");
                    } else {
                        logMessage("e", TAG, "Internal Server Error");
                    }
                }
            } catch (Exception e) {
            }
        }
        return jArray;
    }

    public static JSONArray fetchContentFromServer(String servicePath, String uid, Context context, String cId) throws JSONException {
        ApiClient taskService = new ApiClient(context);
        String json = taskService.request(uid, servicePath, 277);

        // "timedout" and "wrongsettings" are sentinel replies from the request rather than JSON.
        // They give null, the same as no reply.
        if(json == null || json.equalsIgnoreCase("timedout") || json.equalsIgnoreCase("wrongsettings"))
            return null;

        if(json.contains("\\\\"))
            json.replace("\\\\", "\\");

        // The source URL is set before parsing. A later parse failure still leaves it set. The
        // prefetch branch below depends on this value.
        if(servicePath.equalsIgnoreCase("GetPriorityContent.aspx")) {
            SessionState.getInstance().setSourceUrl("p");
        } else if(servicePath.equalsIgnoreCase("GetRecommendContent.aspx")) {
            SessionState.getInstance().setSourceUrl("recommend");
        } else {
            SessionState.getInstance().setSourceUrl("prefetch");
        }

        JSONObject jObject = new JSONObject(json);
        JSONArray jArray;

        // A "module" array is returned as is. For prefetch, the whole object is wrapped in a
        // one-element array instead.
        if(jObject.has("module")) {
            jArray = jObject.getJSONArray("module");

            return jArray;
        } else if(SessionState.getInstance().getSourceUrl().equals("prefetch")) {
            JSONArray jArray1 = new JSONArray();
            jArray1.put(jObject);
            return jArray1;
        } else if(jObject.has("resp")) {
            logMessage("e", TAG, "Resp");
            String resp = jObject.getString("resp");
            putDefaultPreference("response", context, resp);

            if(resp.equals("2"))
                logMessage("e", TAG, "No Schedule");
            else if(resp.equals("7") && servicePath.equalsIgnoreCase("GetRecommendContent.aspx"))
                logMessage("e", TAG, "Recommendation Delivery expired");
            else
                logMessage("e", TAG, "Internal Server Error");
        }

        return null;
    }

    public static JSONObject buildUserJson(Context context) {
        JSONObject postData = new JSONObject();

        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            String uid = DbManager.getInstance().getUserId(deviceId);
            postData.put("uid", uid);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }

        return postData;
    }

    public static void openCategoryView(Context mContext, CategoryVO catVO, CategoryVO currentCategoryVO, Boolean isLocal, String categoryname, String folderUrl, String visitUrl) {
        Bundle bundle = new Bundle();

        // For "folderview", catId takes categoryname. Otherwise both catId and folderCategoryId
        // take folderUrl. The title always comes from currentCategoryVO, so it must not be null.
        if(catVO != null && catVO.getDescription().equalsIgnoreCase("folderview")) {
            bundle.putString("title", Utils.unescapeUnicode(currentCategoryVO.getName()));
            bundle.putString("url", visitUrl);
            bundle.putBoolean("isLocalView", isLocal);
            bundle.putString("catId", categoryname);
            bundle.putString("folderCategoryId", folderUrl);
        } else {
            bundle.putString("title", Utils.unescapeUnicode(currentCategoryVO.getName()));
            bundle.putString("url", visitUrl);
            bundle.putBoolean("isLocalView", isLocal);
            bundle.putString("catId", folderUrl);
            bundle.putString("folderCategoryId", folderUrl);
        }

        NotificationHandler.showZipDownloadedNotification(mContext, 0,bundle);
    }

    public static boolean isDeviceRooted() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };

        // True if any of the listed su or Superuser paths exists. The first hit ends the search.
        for(String path : paths) {
            if(new File(path).exists())
                return true;
        }

        return false;
    }

    /**
     * On a parse failure the empty DataVO created above is returned, never null.
     */
    public static DataVO parseDataVO(String masterData) {
        DataVO dataVO = new DataVO();

        try {
            JSONDeserializer<DataVO> deSerializer = new JSONDeserializer<>();
            dataVO = deSerializer.deserialize(masterData, DataVO.class);
        } catch (Exception ex) {
            Utils.logException(ex, "fnGetDataVOFromString", "Utils");
        }

        return dataVO;
    }

    /**
     * Environments are tried in list order, and the first positive value ends the search. If none
     * is positive, the value from the last environment is returned. With no list, the empty
     * environment is used.
     */
    public static double getEnvValue(Context context, CategoryVO catVO, String ct, String deviceId) {
        double value = 0;
        ArrayList<String> envList = catVO.getEnvList();
        if (envList != null && !envList.isEmpty()) {
            for (int i = 0; i < envList.size(); i++) {
                String env = envList.get(i);
                value = Utils.computeEnvValue(context, catVO, ct, env);
                if ((env.equals("") && value > 0) || value > 0) {
                    break;
                }

            }
        } else {
            value = Utils.computeEnvValue(context, catVO, ct, "");
        }
        return value;
    }

    public static void runBackgroundTask(Context context, String cid, String cname) {
        RegisterTask rTask = new RegisterTask(context, cid, cname);
        rTask.execute();
    }

    public static String logCrashToFile(int errorId, final String url, final String encURL, final Context cnxt, Exception ex) {
        try {
            // Each call appends the error id and URL to the values already held in the session, so
            // the log line holds every failure so far. For example, ids 4 and 7 give "4-7-".
            if (SessionState.getInstance().getUserId() != "")
                SessionState.getInstance().setUserId(SessionState.getInstance().getUserId() + errorId + "-");
            else
                SessionState.getInstance().setUserId(errorId + "-");
            if (SessionState.getInstance().getToken() != "")
                SessionState.getInstance().setToken(SessionState.getInstance().getToken() + "-" + url);
            else
                SessionState.getInstance().setToken(url);
            String logData = "?did=" + encURL + "&id=" + SessionState.getInstance().getUserId() + "&url=" + SessionState.getInstance().getToken();

            // The exception goes to Crashlytics before the line is written to logs.txt. Any
            // failure here is swallowed.
            FirebaseCrashlytics.getInstance().recordException(ex);

            Utils.writeLineToFile(logData, "logs.txt", true, cnxt);
        } catch (Exception e1) {
            //Suppressed exception
        }

        // The return value is always null.
        return null;

    }

    /**
     * Each source maps to its own broadcast. For pending submissions, subSource also picks the
     * notice shown. An unknown source does nothing.
     */
    public static void showUnsuccessfulMessage(Context context, String source, String subSource) {
        try {
            if (source.equals("saveToDb")) {
                Utils.sendLocalBroadcast("action_save_unsuccessfull", context, null);
            } else if (source.equals("downloadContentDelete")) {
                Utils.sendLocalBroadcast("action_Delete_unsuccessfull", context, null);
            } else if (source.equals("submitPendingResponses")) {
                Utils.sendLocalBroadcast("action_Pending_Submission_UnSuccessfull", context, null);
                if (subSource.equals("resp")) {
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),context.getResources().getString(R.string.submit_score_later), 11, 0, false, "");
                } else if (subSource.equals("offline")) {
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.offline_when_submitting_pending_answers), 11 , 0, false, "");
                } else if (subSource.equals("timedout")) {
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.connection_timeout_exception), 1, 0, false, "");
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "showUnSuccessfullMessage", context.getClass().getSimpleName());
        }
    }

}
