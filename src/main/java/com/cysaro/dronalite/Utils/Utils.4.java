package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import dhq__.config.StoragePaths;
import app.core.HomeIntentFactory;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.download.UploadManager;
import app.net.tasks.ApiClient;
import app.net.tasks.ContentFetchTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {
    public static boolean isLoggedOut;
    public static boolean appInForeground;
    public static boolean biometricEnabled, isMpinShown;
    public static final ArrayList activeTasks = new ArrayList<>();
    public static long cachedAvailableMemory;
    public static long cachedTotalMemory;
    public static boolean isContentReady;


    public static boolean bulkDownloadActive;
    public static long lastCheckTime;

    public static Bitmap cachedBitmap;




    /**
     * Hidden categories are skipped. The exact match ignores case, but the substring match is
     * case-sensitive, so "News" finds "news" only when the names are equal ignoring case.
     */
    public static ArrayList filterCategoriesByName(ArrayList categories, String search) {
        ArrayList filterList = new ArrayList();
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (!Utils.toBooleanValue(((CategoryVO) categories.get(i)).getIsHidden())) {
                    String categoryName = ((CategoryVO) categories.get(i)).getName();
                    if (categoryName.equalsIgnoreCase(search)) {
                        filterList.add((CategoryVO) categories.get(i));
                    } else if (categoryName.contains(search)) {
                        filterList.add((CategoryVO) categories.get(i));
                    }
                }
            }
        }
        return filterList;
    }

    public static String getZipCategoryPath(final Context context, final String cid, final String file_type) {
        final String filePath = context.getFilesDir() + "/dhq/ZIPS/cat" + cid + file_type;
        return filePath;
    }

    public static String getZipCategoryPath(final Context context, final String cid_sub, final String fileName, String file_type) {
        final String filePath = context.getFilesDir() + "/dhq/ZIPS/cat" + cid_sub + "_" + fileName + file_type;
        return filePath;
    }

    /**
     * The MIME type is guessed from the file name extension only; the file contents are never
     * read.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static String handleAuthResponse(String response, String deviceId, Context context, boolean fromBackground, boolean registerDevice) {
        String value = null;
        String emailId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
        try {
            // The raw response is the fallback. If it is JSON, the "auth" field wins over "uid";
            // if it is not JSON, the parse error is logged and the plain text is treated as the
            // code.
            value = response;
            String text = "" + response;
            JSONObject object = new JSONObject(text);
            if (object.has("auth")) {
                value = object.getString("auth");
            } else if (object.has("uid")) {
                value = object.getString("uid");
            }
        } catch (JSONException ex) {
            Utils.logException(ex,"","");
        }

        String responseCode = null;
        try {
            responseCode = value;
            ApiClient apiClient = new ApiClient(context);
            // Status letters are matched case-insensitively. A, AD and D show the account-expired
            // notice, DA logs the user out and L marks the stored user as logged out. All of them
            // return "activitydestroyed" so the caller knows the screen is being replaced.
            if (responseCode.equalsIgnoreCase("A") || responseCode.equalsIgnoreCase("AD") || responseCode.equalsIgnoreCase("D")) {
                Utils.openLoginScreen(context);
                String message = context.getResources().getString(R.string.msgbox_description_account_expired);
                if (!emailId.isEmpty() && !emailId.equals("")) {
                    message = message + emailId;
                } else {
                    message = message + context.getResources().getString(R.string.default_support_id);
                }
                Utils.saveNotification(message, 18, context.getResources().getString(R.string.msgbox_title_account_expired), true, 0);
                return "activitydestroyed";
            } else if (responseCode.equalsIgnoreCase("DA")) {
                SessionState.getInstance().setIsCompleted(true);
                Utils.logOutUser(context, true);
                openLoginScreen(context);
                return "activitydestroyed";
            } else if (responseCode.equalsIgnoreCase("L")) {
                DbManager.getInstance().deleteNotification("18");
                String errorMessageContent = "RESP: " + responseCode;
                logCrashToFile(272, errorMessageContent, deviceId, context, null);
                // The logout branch for "L" casts the context to Activity, so a foreground caller
                // must pass an Activity; background callers skip this block and only record the
                // log entry and drop notification 18.
                if (!fromBackground && !((Activity) context).isFinishing()) {
                    SessionState.getInstance().getMeta().getUserVO().setLogout(true);
                    DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                            context.getResources().getString(R.string.logout_successfull), 26, 0, false, "");
                }
                return "activitydestroyed";
            }
            // Any code other than the status letters must be a numeric user id. A non-numeric
            // value throws NumberFormatException, which the outer catch logs under code 272, and
            // the method returns null.
            if (Integer.parseInt(responseCode) != -1) {

                logMessage("d", "Got Uid Step-1", "Recieved Uid");
                if (registerDevice) {
                    DbManager.getInstance().updateColumn(deviceId, "true", "user_id_table", "deviceRegistered", "device_id");
                    logMessage("d", "Got Uid Step-2", "Saved Uid In DB");
                }
                DbManager.getInstance().updateColumn(deviceId, responseCode, "user_id_table", "user_id", "device_id");
                logMessage("d", "Got Uid Step-3", "Updated Uid In DB");
                String userId = responseCode;
                SessionState.getInstance().setPageTitle(userId);
                DbManager.getInstance().deleteNotification("18");
                logMessage("d", "Got Uid Step-4", "Deleted All Notifications In DB : background == " + fromBackground);

                // Foreground handling casts the context to Activity and finishes it after routing
                // on. A background refresh only reloads categories for the new id.
                if (!fromBackground) {
                    logMessage("d", "Got Uid Step-6", "Running activity info got" + Utils.getTopActivityClassName(context));
                    if (registerDevice) {
                        logMessage("d", "Got Uid Step-7", "Register value == " + registerDevice + "finish Activity == true");
                        Utils.openMpinOrPasswordScreen(context, apiClient, true);
                    } else {
                        logMessage("d", "Got Uid Step-8", "Else section Register value == " + registerDevice + "finish Activity == faslse");
                        Utils.openMpinOrPasswordScreen(context, apiClient, false);
                    }
                    Utils.sendLocalBroadcast("finish_testimonial",context,null);
                    logMessage("d", "Got Uid Step-9", "finished activity == ");
                    ((Activity) context).finish();
                } else {
                    logMessage("d", "Got Uid Step-5", "Not Is background and fetchcontent called == " + fromBackground);
                    Utils.refreshCategories(context, deviceId, userId);
                }
            } else {
                String errorMessageContent = "UID: " + responseCode;
                logCrashToFile(272, errorMessageContent, deviceId, context, null);
            }
        } catch (Exception e) {
            String errorMessageContent = "UID:" + responseCode + "Error:" + e;
            logCrashToFile(272, errorMessageContent, deviceId, context, e);
            Utils.logException(e,"","");
        } catch (Error err) {
            System.out.println(err.toString());
        }
        // null means either a numeric id was accepted or handling failed; the caller cannot tell
        // these apart from the return value.
        return null;

    }

    /**
     * Returns milliseconds, despite the local name. The result is 0 when the current date is not
     * after lastWritten or either string fails to parse. Otherwise it is the absolute distance
     * from lastWritten plus seven days (604800000 ms). For example, three days after lastWritten
     * gives |3d - 7d| = 4 days = 345600000.
     */
    public static long getDateDifferenceMillis(String lastWritten, String currentDate, Context ctx) {
        SimpleDateFormat format = new SimpleDateFormat(ctx.getResources().getString(R.string.standard_date_format));

        Date d1 = null;
        Date d2 = null;

        long diffSeconds = 0;

        try {
            d1 = format.parse(currentDate);
            d2 = format.parse(lastWritten);
            if (d1.getTime() > d2.getTime()) {
                // Difference measured against one week after the last written date
                diffSeconds = (d1.getTime() - (d2.getTime() + 604800000L));
                if (diffSeconds < 0) {
                    diffSeconds = diffSeconds * -1;
                }
            }
        } catch (ParseException e) {
            logException(e, "", "");
        }
        return diffSeconds;
    }

    public static long parseDateTimeMillis(String filserver_dt) {
        long fileLastModified = 0L;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // This first parse only checks the raw string against the pattern. A malformed value
            // throws here, before formatGmtDate runs, and the method returns 0.
            sdf.parse(filserver_dt);
            Date d = sdf.parse(Utils.formatGmtDate(filserver_dt));
            fileLastModified = d.getTime();


        } catch (Exception ex) {
            logException(ex, "", "");
        }
        return fileLastModified;
    }

    /**
     * listFiles returns null for a non-directory or an unreadable one. The resulting exception is
     * swallowed, so the size counted so far is returned, which is 0 for a plain file.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        try {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
        } catch (Exception ex) {
        }
        return size;
    }


    /**
     * Gregorian rule for the current year: 2000 is a leap year, 1900 is not, and 2024 is.
     */
    public static boolean isLeapYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        if (year % 400 == 0)
            return true;
        else if (year % 100 == 0)
            return false;
        else if (year % 4 == 0)
            return true;
        else
            return false;
    }

    /**
     * Unlike handleAuthResponse, every status letter here, including DA and L, logs out and shows
     * the expired notice. The response is always returned unchanged, so callers do their own
     * branching on it.
     */
    public static String checkAccountStatus(String response, String deviceId, Context context, boolean fromBackground, boolean registerDevice) {
        try {
            String responseCode = response;
            if (responseCode.equalsIgnoreCase("A") || responseCode.equalsIgnoreCase("D") || responseCode.equalsIgnoreCase("AD") ||
                    responseCode.equalsIgnoreCase("DA") || responseCode.equalsIgnoreCase("L")) {
                Utils.openLoginScreen(context);
                Utils.logOutUser(context, true);
                String message = context.getResources().getString(R.string.msgbox_description_account_expired);
                String emailId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                if (!emailId.isEmpty() && !emailId.equals("")) {
                    message = message + emailId;
                } else {
                    message = message + context.getResources().getString(R.string.default_support_id);
                }
                Utils.saveNotification(message, 18, context.getResources().getString(R.string.msgbox_title_account_expired), true, 0);
            }
            return responseCode;
        } catch (Exception ex) {
            String errorMessageContent = "Error in respondtoContentValue() GetContentTask SplashScreen:" + "Error:" + ex;
            logCrashToFile(9077, errorMessageContent, deviceId, context, ex);
            Utils.logException(ex,"","");
        } catch (Error err) {
            System.out.println(err.toString());
        }
        return response;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target instead of stacking
     * a new one. Finishing needs the context to be an Activity; any failure is printed and
     * ignored.
     */
    public static void startIntentActivity(Context context, Intent intent, boolean isCallFinish) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            if (isCallFinish) {
                ((Activity) context).finish();
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Scales a value from mdpi units by the density bucket: xhdpi x2, hdpi x1.5 (truncated, so 11
     * gives 16) and xxhdpi x3. ldpi and any unlisted bucket return 0.
     */
    public static int scaleForDensity(Context context, int orientation) {
        int dpi = 0;
        if (getDensityBucket(context).equals("xhdpi")) {
            dpi = orientation * 2;
        } else if (getDensityBucket(context).equals("hdpi")) {
            dpi = (int) (orientation * 1.5);
        } else if (getDensityBucket(context).equals("mdpi")) {
            dpi = orientation;
        } else if (getDensityBucket(context).equals("ldpi")) {

        } else if (getDensityBucket(context).equals("xxhdpi")) {
            dpi = (int) (orientation * 3);
        }
        return dpi;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Preference order is: the only Custom Tabs provider; then the default browser, if no
     * specialised handler exists and it supports Custom Tabs; then the Chrome channels in the
     * listed order. Returns null when no provider is found, or when several are found and none of
     * these rules match.
     */
    public static String getCustomTabsPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // Get default VIEW intent handler.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        String packageNameToUse = null;
        String defaultViewHandlerPackageName = null;
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }
        List<String> packagesSupportingCustomTabs = new ArrayList<String>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }
        if (!packagesSupportingCustomTabs.isEmpty()) {
            if (packagesSupportingCustomTabs.size() == 1) {
                packageNameToUse = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                    && !Utils.hasSpecializedHandler(context, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                packageNameToUse = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                packageNameToUse = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                packageNameToUse = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                packageNameToUse = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                packageNameToUse = "com.google.android.apps.chrome";
            }
        }
        return packageNameToUse;
    }


    public static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices reports only the caller's own services, so
        // this is reliable only for services of this app.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void resumeDownloadsAndUploads(Context context, boolean isForceResume) {
        try {
            ArrayList<String> vidCidList = DbManager.getInstance().getDownloadingVideoIds();
            for (int i = 0; i < vidCidList.size(); i++) {
                String exdiSub = vidCidList.get(i);
                DataVO dataVo = DbManager.getInstance().getDataByCid(exdiSub);
                Boolean isDownload = DbManager.getInstance().recordExists(exdiSub, "video_downloading_table", "_videocid");
                // Ids present in the data table are content items. Other ids are category packages
                // whose variant designation serves as the download URL.
                if (DbManager.getInstance().recordExists(exdiSub, "data", "_cid")) {
                    // Videos and audio resume only when forced or on Wi-Fi. Videos restart from
                    // the stored chunk index, while audio uses the content URL. Other types resume
                    // unconditionally.
                    if (isDownload && DbManager.getInstance().isVideoDownloadStatusTrue(exdiSub)) {
                        if (dataVo.getType().equalsIgnoreCase("v")) {
                            if (isForceResume) {
                                String url = DbManager.getInstance().getChunkIndex(exdiSub);
                                Utils.startVideoDownload(url, exdiSub, dataVo, context, null,2);
                            }else if (isWifiConnected(context)) {
                                String url = DbManager.getInstance().getChunkIndex(exdiSub);
                                Utils.startVideoDownload(url, exdiSub, dataVo, context, null,2);
                            }
                        } else if (dataVo.getType().equalsIgnoreCase("AUDIO")) {
                            if (isForceResume) {

                                Utils.startVideoDownload(dataVo.getContentUrl(), exdiSub, dataVo, context, null,2);
                            }else if (isWifiConnected(context)) {

                                Utils.startVideoDownload(dataVo.getContentUrl(), exdiSub, dataVo, context, null,2);
                            }
                        } else if (dataVo.getType().equalsIgnoreCase("v") || dataVo.getType().equalsIgnoreCase("AUDIO")) {

                        } else {
                            Utils.startVideoDownload(dataVo.getContentUrl(), exdiSub, dataVo, context, null,2);
                        }

                    }
                } else {
                    // Drops a three-character prefix and splits the rest on "_". For example,
                    // "cat12_3" gives category "12" and sub-id "_3", and "cat12" gives category
                    // "12" with an empty sub-id.
                    String[] cids = exdiSub.substring(3).split("_");
                    String cidSub = "";
                    if (cids.length > 1) {
                        cidSub = cids[1];
                        if (!cidSub.equalsIgnoreCase("")) {
                            cidSub = "_" + cidSub;
                        }
                    }
                    CategoryVO categoryVo = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), cids[0]);
                    if (isDownload && categoryVo != null) {

                        if (DbManager.getInstance().isVideoDownloadStatusTrue(exdiSub)) {
                            // dataVo is whatever getDataByCid returned for an id that is not in
                            // the data table; it is passed through as is.
                            Utils.startVideoDownload(Utils.findCategoryVariant(categoryVo, cidSub).getDesignation(), exdiSub, dataVo, context, null,2);
                        }
                    }
                }
            }
            ArrayList<UploadedVO> uploadingList = DbManager.getInstance().getUploadingFiles();
            for (int i = 0; i < uploadingList.size(); i++) {
                UploadedVO uploadedVO = uploadingList.get(i);
                // Only uploads still flagged as uploading are re-queued, resuming from their saved
                // percentage. Both security branches enqueue identically.
                if (uploadedVO.isUploading()) {

                    UploadManager uploadManager = new UploadManager(context);
                    if (DbManager.getInstance().isSecurityEnabled(SessionState.getInstance().getDeviceId(context))) {
                        uploadManager.enqueue(null, uploadedVO.getCid(), uploadedVO.getPercentage(), Utils.getBaseUrl(context) + "interface/MultipartUpload.aspx", uploadedVO);
                    } else {
                        uploadManager.enqueue(null, uploadedVO.getCid(), uploadedVO.getPercentage(), Utils.getBaseUrl(context) + "interface/MultipartUpload.aspx", uploadedVO);
                    }
                }
            }

        } catch (Exception e) {
            logException(e, "resumeAllDownloadsAndUploads", context.getClass().getSimpleName());
        }
    }

    /**
     * The context must be an Activity: it is cast to finish it and to read any launcher shortcut
     * request.
     */
    public static void openMpinOrPasswordScreen(Context context, ApiClient apiClient, boolean finishActivity) {
        if (StoragePaths.showMpinAfterLogin) {
            apiClient.resetSession(context, false);
            Intent intent = new Intent(context, MPinActivityNew.class);
            Activity activity = (Activity) context;
            // Carry a launcher shortcut request through to the MPin screen
            if (activity.getIntent().getAction() != null
                    && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            context.startActivity(intent);
            ((Activity) context).finish();
        } else {
            if (SessionState.getInstance().getMeta() != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromPassword", true);
                if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                    Intent intent = HomeIntentFactory.create(context, bundle, true);
                    intent.putExtra("fromSignIn", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    Utils.startIntentActivity(context, HomeIntentFactory.create(context, bundle, true), true);
                }
            }
            // Only ever sets the flag; it is never cleared here.
            if (!BackGroundContentReciever.isStarted) {
                BackGroundContentReciever.isStarted = true;
            }
        }
    }

    /**
     * The output is opened in append mode, so an existing destination file keeps its bytes and the
     * copy is appended to it. The source is deleted whether or not the copy succeeds, and true is
     * returned in both cases.
     */
    public static boolean copyFileOrDirectory(File sourceFileOrDir, File destinationFileDir) {
        try {
            if (sourceFileOrDir.isDirectory()) {
                if (!destinationFileDir.exists()) {
                    if (!destinationFileDir.mkdirs()) {
                        throw new IOException("Cannot create dir " + destinationFileDir.getAbsolutePath());
                    }
                }
                String[] children = sourceFileOrDir.list();
                // list returns null for an unreadable directory. That throws into the catch, which
                // still deletes the source.
                for (int i = 0; i < children.length; i++) {
                    copyFileOrDirectory(new File(sourceFileOrDir, children[i]), new File(destinationFileDir, children[i]));
                }
            } else {
                File destinationDir = destinationFileDir.getParentFile();
                if (destinationDir != null && !destinationDir.exists()) {
                    if (!destinationDir.mkdirs()) {
                        throw new IOException("Cannot create dir " + destinationDir.getAbsolutePath());
                    }
                }
                InputStream in = new FileInputStream(sourceFileOrDir);
                OutputStream out = new FileOutputStream(destinationFileDir, true);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
            Utils.deleteRecursively(sourceFileOrDir);

            return true;

        } catch (Exception ex) {
            Utils.deleteRecursively(sourceFileOrDir);
            return true;
        }
    }

    /**
     * The current time is formatted and reparsed in GMT, so both dates carry the same format
     * precision. Returns 0 when the date is not in the past or does not parse; referenceDate is
     * not read.
     */
    public static long getMillisSinceDate(Context context, String dateFromWhichNeededDiff, long referenceDate) {
        try {
            String serverDateFormatString = context.getResources().getString(R.string.standard_date_format);
            SimpleDateFormat serverDateFormat = new SimpleDateFormat(serverDateFormatString);
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            final String serverDateString = serverDateFormat.format(new Date());

            Date serverDate = serverDateFormat.parse(serverDateString);
            Date secondDate = serverDateFormat.parse(dateFromWhichNeededDiff);
            long diffInMillis = 0;
            if (serverDate.getTime() > secondDate.getTime()) {
                diffInMillis = (serverDate.getTime() - secondDate.getTime());
            } else {
                return 0;
            }
            return diffInMillis;
        } catch (Exception e) {
            return 0;
        }
    }


    public static void handleAppResume(final Context context, final SharedPreferences sharedPreferences) {
        try {
            if (isNetworkConnected(context)) {
                setTimeChanged(context, context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE), false);
            }
            // All resume work runs only if the previous pause recorded "isAppInBackground". The
            // network check above runs on every call.
            if (sharedPreferences.getBoolean("isAppInBackground", false)) {

                int userDefinedTime = SessionState.getInstance().getMeta().getApplicationVO().getMpinTimeOutInterval();
                lastCheckTime = Calendar.getInstance().getTimeInMillis();
                // Elapsed time is measured from the value kept in cachedAvailableMemory. When the
                // timeout has not passed, it is rolled forward from cachedTotalMemory so that
                // short trips to the background do not add up.
                long millisSinceLastCheckInBackground = lastCheckTime - cachedAvailableMemory;

                boolean freshLaunchCallBackgroundScreen = isFreshLaunchAfter(millisSinceLastCheckInBackground, secondsToMillis(userDefinedTime), context);
                if (!freshLaunchCallBackgroundScreen) {
                    if (cachedTotalMemory != 0) {
                        cachedAvailableMemory = cachedTotalMemory;
                    }
                }
                cachedTotalMemory = cachedAvailableMemory;
                StoragePaths.contentFetched = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.checkOfflineLimit(context);
                    }
                }).start();

                String deviceID = SessionState.getInstance().getDeviceId(context);
                String uId = DbManager.getInstance().getUserId(deviceID);
                if(isTimeChanged(context, getTimeChangedPrefs(context))){
                    isLoggedOut =  SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled();
                }
                SessionState.getInstance().setRedirectUrl(getDensityBucket(context));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // clear wipes every key in this preferences file, not just the background flag,
                // before the flag is written back as false.
                editor.clear();
                editor.putBoolean("isAppInBackground", false);
                editor.apply();
                ApiClient apiclient = new ApiClient(context);
                biometricEnabled = SessionState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled();
                appInForeground = SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled();
                apiclient.resetSession(context, false);
                apiclient.initialize(context, true, false);
                DatabaseHelper.getInstance(context);
                Utils.fillMetaVoIfEmpty();

                SessionState.getInstance().setPageTitle(uId);
                SessionState.getInstance().setIsFromUniversalLink(false);
                if (!context.getApplicationInfo().getClass().getName().equals(MPinActivityNew.class.getName())) {
                    Utils.isMpinShown = false;
                }

                // skipMpinCheck suppresses the MPin prompt for a single resume and is then reset.
                if (StoragePaths.skipMpinCheck) {
                    StoragePaths.skipMpinCheck = false;
                } else if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                    // MPin is shown only when it is enabled, a user id is stored, MPin is not
                    // already on top, and either the timeout has passed or a time change forced
                    // logout. isMpinShown guards against opening it twice.
                    if (uId != null && uId.length() > 0) {
                        if (!Utils.getTopActivityClassName(context).equals(MPinActivityNew.class.getName())) {
                            if (Utils.isFreshLaunchAfter(millisSinceLastCheckInBackground, secondsToMillis(userDefinedTime), context) || isLoggedOut) {
                                if (!Utils.isMpinShown) {
                                    Utils.logMessage("e", "Mpin:", "fromBackground screen");
                                    Utils.startIntentActivity(context, new Intent(context, MPinActivityNew.class), false);
                                    isLoggedOut = false;
                                }
                            }
                        }
                    }
                }
                // Only HomePackageActivity hands its web view to the content fetch; other screens
                // fetch without one.
                if (context.getClass().equals(HomePackageActivity.class)) {
                    new ContentFetchTask(context, ((HomePackageActivity) context).webView).execute(new Boolean[]{false});
                } else {
                    new ContentFetchTask(context, null).execute(new Boolean[]{false});
                }
            }
            // Checked on every resume, even when the app was not in the background, so a detected
            // clock change always shows the offline-limit notice and stops bulk downloads.
            if (Utils.isTimeChanged(context, getTimeChangedPrefs(context))) {
                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
                bulkDownloadActive = false;
            }
        } catch (Exception e) {
            Utils.logException(e, "getPauseResumeInfoFromPreferences", "Utils");
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Progress is saved on every call, but the tracking row and the data record are written only
     * the first time an id is seen.
     */
    public static void updateDownloadProgress(long totali, long totaln, DataVO dataVo, String cid_exid) {
        DbManager.getInstance().insertSaveToDownloads(cid_exid, dataVo, totali, totaln);
        if (!DbManager.getInstance().recordExists(cid_exid, "video_downloading_table", "_videocid")) {
            // A usable content URL is anything other than "" or "NA". Audio and video without one
            // get no tracking row, while other types are recorded as complete at "100".
            if (!dataVo.getContentUrl().equals("") && !dataVo.getContentUrl().equalsIgnoreCase("NA")) {
                DbManager.getInstance().insertVideoDownloading(dataVo.getCid(), "-1", "true", dataVo.getContentUrl());
            }else if(dataVo.getType().equalsIgnoreCase("audio") || dataVo.getType().equalsIgnoreCase("v")){

            }else {
                DbManager.getInstance().insertVideoDownloading(dataVo.getCid(), "100", "false","");
            }
            DbManager.getInstance().saveData(dataVo);
        }

    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException; it is
     * logged instead of propagating.
     */
    public static void unregisterReceiverSafely(Context context,BroadcastReceiver br){
        try{
            context.unregisterReceiver(br);
        }catch (Exception ex){
            Utils.logException(ex,"","");
        }
    }

    /**
     * dirName is appended directly to the files directory path, so it needs its own leading "/".
     */
    public static void createDirectory(Context context,String dirName){
        try {
            String mapFolderPath = context.getFilesDir() + dirName;
            File mapFolder = new File(mapFolderPath);
            if (!mapFolder.exists()) {
                mapFolder.mkdirs();
            }
        }catch (Exception ex){

        }
    }



}
