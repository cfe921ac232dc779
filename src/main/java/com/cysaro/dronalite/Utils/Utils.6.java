package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;

import dhq__.broadcast.LocalBroadcastManager;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.core.SessionState;
import dhq__.storage.StoragePaths;
import dhq__.imageloader.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Utils {

    // Assigned in the class's static initializer.
    public static final MediaType PNG_MEDIA_TYPE;
    public static Bitmap cachedBitmap;
    public static boolean bulkDownloadActive;

    /**
     * Children are deleted before their directory, because a non-empty directory cannot be
     * removed. listFiles() returning null on an unreadable directory throws here.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Returns false when the key is absent or cannot be read as a boolean.
     */
    public static boolean isAutoPushServiceEnabled(SharedPreferences sharedPreferences) {
        boolean isAutopushServiceEnabled = false;
        try {
            isAutopushServiceEnabled = sharedPreferences.getBoolean("isAutoPushServiceEnabled", false);
        } catch (Exception e) {
        }
        return isAutopushServiceEnabled;
    }

    /**
     * getRunningTasks(1) asks for the single top task. An empty string is returned when the list
     * is null or empty.
     */
    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String className = "";
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0)
            className = taskList.get(0).topActivity.getClassName();
        return className;
    }

    /**
     * A read-only mount counts as unavailable, since callers need write access.
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Posts one chunk as multipart form data with a bearer header. The access token is
     * Base64-encoded before "Bearer " is prefixed. Returns null when the request or body read
     * throws. chunkNo, cid and file_type are not sent.
     */
    public static String uploadChunkToServer(String URL, int chunkNo, Context context, byte[] chunkBytes, String uid, String cid, String file_type, String uploadExtn) {

        String responseBody = null;
        String deviceId = SessionState.getInstance().getDeviceId(context);
        String token = DbManager.getInstance().getAccessToken(deviceId);
        byte[] authDigest = token.getBytes();
        final String auth = "Bearer " + Base64.encodeToString(authDigest, Base64.NO_WRAP);

        // Whatever uid the caller passed is replaced: a non-empty page title wins, and otherwise
        // the stored user id is used.
        String user_id = SessionState.getInstance().getPageTitle();
        if (user_id != null && !user_id.equals("")) {
            uid = user_id;
        } else {
            uid = DbManager.getInstance().getUserId(deviceId);
        }

        try {
            // Both the connect and read timeouts are 120 seconds, so the call blocks the calling
            // thread for up to that long. It must not run on the main thread.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120000, TimeUnit.MILLISECONDS).readTimeout(120000, TimeUnit.MILLISECONDS).build();

            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("uid", uid)
                    .addFormDataPart("uploadExtn", uploadExtn)
                    .addFormDataPart("channel_id", DbManager.getInstance().getChannelId(deviceId, context))
                    .addFormDataPart("Audio", "filename", RequestBody.create(PNG_MEDIA_TYPE, chunkBytes))
                    .build();

            Request request = new Request.Builder().addHeader("Authorization", auth).url(URL).post(multipartBody).build();

            Response responseDoc = okHttpClient.newCall(request).execute();
            responseBody = responseDoc.body().string();
        } catch (Exception e) {
            logException(e, "sendChunkstoServer", "Utils");
        }
        return responseBody;
    }

    /**
     * Tokenizes on "." and compares the part before the first dot with currentCid. Matching
     * children cause fileOrDirectory itself to be deleted, then recursion continues into the
     * child. nextToken() throws on a name that is empty or made only of dots.
     */
    public static void deleteDownloadedFiles(File fileOrDirectory, boolean onlyMediaFiles, String currentCid) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {

                StringTokenizer tokens = new StringTokenizer(child.getName(), ".");
                String name = tokens.nextToken();

                if (name.equals(currentCid)) {
                    if (onlyMediaFiles) {
                        if (child.getName().contains(".mp4") || child.getName().contains(".mp3")) {
                            fileOrDirectory.delete();

                        }
                    } else {
                        fileOrDirectory.delete();
                    }
                }
                deleteDownloadedFiles(child, onlyMediaFiles, currentCid);
            }
        }
        StringTokenizer tokens = new StringTokenizer(fileOrDirectory.getName(), ".");
        String name = tokens.nextToken();

        if (name.equals(currentCid)) {
            if (onlyMediaFiles) {
                if (fileOrDirectory.getName().contains(".mp4") || fileOrDirectory.getName().contains(".mp3")) {
                    fileOrDirectory.delete();

                }
            } else {
                fileOrDirectory.delete();
            }
        }

    }

    /**
     * Returns 0 when storage is not mounted. The multiplication is done in long, so large volumes
     * do not overflow int.
     */
    public static Long getAvailableExternalStorageBytes() {
        Long size = 0l;
        if (isExternalStorageMounted()) {
            File pathToExternalStorage = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathToExternalStorage.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }
        return size;
    }

    /**
     * Subject and text are attached only when non-empty, so the intent may carry neither.
     */
    public static Intent createShareIntent(Context context, String title, String link) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        if (!TextUtils.isEmpty(title))
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        if (!TextUtils.isEmpty(link))
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
        return sharingIntent;
    }

    //It returns the true if file is video.
    public static boolean isVideoFile(String fileString) {
        String type = null;
        // Decides from the name's extension only; the file contents are never read.
        type  = java.net.URLConnection.guessContentTypeFromName(fileString);
        if (type != null && type.startsWith("video")) {
            return true;
        }
        return false;
    }
    /**
     * Same authentication and uid rules as uploadChunkToServer. The file goes under fileFieldName,
     * and each key of sendJson becomes an extra string form field.
     */
    public static String uploadFileToServer(String URL, Context context, File f, String uploadExtn, String fileFieldName, JSONObject sendJson) {

        String responseBody = null;
        String deviceId = SessionState.getInstance().getDeviceId(context);
        String token = DbManager.getInstance().getAccessToken(deviceId);
        byte[] authDigest = token.getBytes();
        final String auth = "Bearer " + Base64.encodeToString(authDigest, Base64.NO_WRAP);

        String user_id = SessionState.getInstance().getPageTitle();
        String uid = null;
        if (user_id != null && !user_id.equals("")) {
            uid = user_id;
        } else {
            uid = DbManager.getInstance().getUserId(deviceId);
        }

        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120000, TimeUnit.MILLISECONDS).readTimeout(120000, TimeUnit.MILLISECONDS).build();

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("uid", uid);
            builder.addFormDataPart("uploadExtn", uploadExtn);
            builder.addFormDataPart("channel_id", DbManager.getInstance().getChannelId(deviceId, context));
            builder.addFormDataPart(fileFieldName, "filename", RequestBody.create(PNG_MEDIA_TYPE, f));

            if (sendJson != null) {
                JSONObject jsonObject = sendJson;
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns a non-string value into its text form, and a JSON null into
                    // the text "null".
                    builder.addFormDataPart(key, sendJson.optString(key));
                }
            }

            MultipartBody multipartBody = builder.build();
            Request request = new Request.Builder().addHeader("Authorization", auth).url(URL).post(multipartBody).build();
            Response responseDoc = okHttpClient.newCall(request).execute();
            responseBody = responseDoc.body().string();
        } catch (Exception e) {
            logException(e, "sendChunkstoServer", "Utils");
        }
        return responseBody;
    }

    public static Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public static void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    /**
     * With an environment list, each environment's data is cleared and flagged for zip download
     * only when deleteEnvSpecificData reports true. The overall flag is true if any environment
     * needed it.
     */
    public static void downloadAllEnvironments(JSONArray jsonInput, Context mContext, CategoryVO categoryVO, String cid) {

        boolean startDownloadingZip = false;
        ArrayList<String> envList = categoryVO.getEnvList();

        if ( envList!=null&&!envList.isEmpty()) {

            //Have to perform operations for all the environments
            for (int i = 0; i < envList.size(); i++) {

                String environmentName = envList.get(i);
                CategoryVO envSpecificCategoryVO = getEnvSpecificCategoryVO(categoryVO, environmentName);

                boolean startDownloadingThisEnvZip = deleteEnvSpecificData(mContext, cid, envSpecificCategoryVO, environmentName);

                if (startDownloadingThisEnvZip) {

                    envSpecificCategoryVO.setDownloadZip(true);
                    startDownloadingZip = true;

                }
            }
            handleUninstalledApp(cid, categoryVO, jsonInput, startDownloadingZip);

        } else {

            // With no environments, the empty name stands for the single default environment. That
            // one is always flagged for download, while handleUninstalledApp gets the delete
            // result.
            String environmentName = "";
            CategoryVO envSpecificCategoryVO = getEnvSpecificCategoryVO(categoryVO, environmentName);
            boolean isDeleted = deleteEnvSpecificData(mContext, cid, envSpecificCategoryVO, environmentName);

            envSpecificCategoryVO.setDownloadZip(true);

            handleUninstalledApp(cid, categoryVO, jsonInput, isDeleted);
        }
    }



    public static Long getAvailableDataBytes() {
        File pathToData = Environment.getDataDirectory();
        StatFs stat = new StatFs(pathToData.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static boolean shouldShowPermissionDialog(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("showdialog", false);
    }

    public static boolean isZipDownloaded(Context mcontext, String cid) {
        // The zip is expected at <filesDir>/dhq/ZIPS/<cid>.zip. The null test is always true,
        // since a constructor never yields null.
        File dir = new File(mcontext.getFilesDir() + "/dhq/ZIPS");
        String dataDir = dir.toString();
        File zipFile = new File(dataDir, cid + ".zip");
        return zipFile != null && zipFile.exists();
    }

    /**
     * Does nothing when mContext is null. A non-null bundle travels under the extra key "bundle".
     */
    public static void sendLocalBroadcast(String message, Context mContext, Bundle bundle) {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(message);
            if (bundle != null) {
                intent.putExtra("bundle", bundle);
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Each item must be a DataVO. Its type picks a folder: "v", "audio" or "pdf". Any other type
     * gives an empty path, whose listFiles() returns null, so it is skipped.
     */
    public static void deleteExtraDownloadedFiles(ArrayList categories) {
        try {
            for (int i = 0; i < categories.size(); i++) {
                DataVO dVO = (DataVO) categories.get(i);

                String type;
                if (dVO.getType().equalsIgnoreCase("v")) {
                    type = StoragePaths.basePath + "//dhq/Videos";
                } else if (dVO.getType().equalsIgnoreCase("audio")) {
                    type = StoragePaths.basePath + "//dhq/Audios";
                } else if (dVO.getType().equalsIgnoreCase("pdf")) {
                    type = StoragePaths.basePath + "//dhq/PDF";
                } else {
                    type = "";
                }

                File f1 = new File(type);
                File[] list = f1.listFiles();

                if (list != null) {
                    for (int j = 0; j < list.length; j++) {

                        String fileName = list[j].getName();
                        // A file name with no dot makes indexOf return -1 and substring throw. The
                        // catch then ends the pass for every remaining item.
                        String convertedName = fileName.substring(0, fileName.indexOf("."));
                        String extension = fileName.substring(fileName.lastIndexOf("."));
                        if (list[j].isFile() && convertedName.equals(dVO.getCid())) {
                            list[j].delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e, "", "");

            Utils.logException(e, "deleteExtraDownloadedItemsFromDB", "Utils");
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent; passing a null receiver registers nothing.
     * Level 45 with scale 100 gives 45. A missing level or a non-positive scale gives -1.0, so the
     * method returns -100.
     */
    public static int getBatteryPercent(Context context) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, iFilter);

        int level = batteryStatus.getIntExtra("level", -1);
        double scale = batteryStatus.getIntExtra("scale", -1);

        double batteryPct = level >= 0 && scale > 0.0 ? level / scale : -1.0;

        return (int) (batteryPct * 100);
    }

    /**
     * Divides by 1024 twice, with integer truncation. For example, 3,145,728 bytes gives 3072 and
     * then 3, and any value under 1,048,576 gives 0.
     */
    public static long bytesToMegabytes(long bytes) {
        long returnValue = bytes / 1024;
        if (returnValue != 0)
            returnValue = returnValue / 1024;
        return returnValue;
    }

    /**
     * An empty or null url opens nothing.
     */
    public static void openTermsWebview(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(activity, ActionButtonWebview.class);
            i.putExtra("tnc", true);
            i.putExtra("url", url);
            i.putExtra("title", "");
            i.putExtra("actionbuttonscreentype", 1);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Builds an AppVO from "app_meta". It also pushes the mpin and biometric flags into
     * metaObject's existing ApplicationVO and deletes cached images whose URLs changed. mContext
     * must be an Activity, because it is cast to run image loads on the UI thread. Any exception
     * is logged and returns the partly filled AppVO, without the launch screen set.
     */
    public static AppVO parseAppVO(JSONObject allObject, final Context mContext, MetaVO metaObject) {
        AppVO appVo = new AppVO();

        try {
            JSONObject appObj = allObject.optJSONObject("app_meta");
            if (appObj != null) {

                //setting module layer
                JSONObject appModules = appObj.optJSONObject("app_module");
                // When "app_module" is absent, profile, social and download are all allowed. When
                // it is present, each missing key reads as false.
                if (appModules != null) {
                    appVo.setAllowProfile(appModules.optBoolean("allow_profile"));
                    appVo.setAllowSocial(appModules.optBoolean("allow_social"));
                    appVo.setAllowDownload(appModules.optBoolean("allow_download"));
                } else {
                    appVo.setAllowProfile(true);
                    appVo.setAllowSocial(true);
                    appVo.setAllowDownload(true);
                }
                // A missing interval reads as 0.
                appVo.setMpinTimeOutInterval(appObj.optInt("mpin_timeout_interval"));
                if (appObj.has("mpin_enable")) {
                    boolean mpinEnable = appObj.optBoolean("mpin_enable");
                    appVo.setMpinEnabled(mpinEnable);
                }
                if (appObj.has("biometric_enable")) {
                    boolean biometriceEnabled = appObj.optBoolean("biometric_enable");
                    appVo.setBiometriceEnabled(biometriceEnabled);
                }

                if (appObj.has("modify_date")) {
                    String timestamp = appObj.optString("modify_date");
                    appVo.setTimestamp(timestamp);
                }
            }


            if (appObj != null) {

                //setting the splash logo
                JSONObject splashImageObj = null;
                if (appObj.has("splash_image"))
                    splashImageObj = appObj.optJSONObject("splash_image");

                final ImageLoader imageLoader = new ImageLoader(mContext);
                if (splashImageObj != null) {
                    appVo.setSplashLogoUrl(splashImageObj.optString("img_xhdpi"));
                    //Delete the cached splash logo when its URL has changed
                    if (!appVo.getSplashLogoUrl().equalsIgnoreCase(metaObject.getApplicationVO().getSplashLogoUrl())) {
                        String splashLogoPath = mContext.getFilesDir() + "/dhq/Images/" + Utils.getFileNameWithoutExtension(metaObject.getApplicationVO().getSplashLogoUrl()) + ".png";
                        Utils.deleteRecursively(new File(splashLogoPath));
                    }

                    if (appVo.getMpinTimeOutInterval() != metaObject.getApplicationVO().getMpinTimeOutInterval()) {
                        metaObject.getApplicationVO().setMpinTimeOutInterval(appVo.getMpinTimeOutInterval());
                    }
                    // These are copied only when a splash image object exists. Without one,
                    // metaObject keeps its earlier mpin and biometric values.
                    metaObject.getApplicationVO().setMpinEnabled(appVo.isMpinEnabled());
                    metaObject.getApplicationVO().setBiometriceEnabled(appVo.isBiometriceEnabled());

                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        public void run() {
                            //SplashLogo Image
                            if (!appVo.getSplashLogoUrl().equalsIgnoreCase("") && !appVo.getSplashLogoUrl().equalsIgnoreCase("NA")) {
                                ImageThumbLayout frameLayout = new ImageThumbLayout(mContext);
                                int imageResolution = 296;
                                String fileName = Utils.getFileNameWithoutExtension(appVo.getSplashLogoUrl());
                                imageLoader.load(frameLayout, fileName, appVo.getSplashLogoUrl(), 0, 0, 0, imageResolution, false, 0, true);
                            }
                        }
                    });
                }
                appVo.setCatListType(appObj.optString("cat_list_type"));

                //Background color of the splash.
                appVo.setSplashBgColor(appObj.optString("splash_bg_color"));

                appVo.setBannerUrl(appObj.optString("banner_url"));

                if (appObj.has("about_us")) {
                    appVo.setAboutUs(appObj.optString("about_us"));
                }
                if (appObj.has("support_email")) {
                    appVo.setSupportEmail(appObj.optString("support_email"));
                }
                if (appObj.has("support_url")) {
                    appVo.setSupportUrl(appObj.optString("support_url"));
                }
                if (appObj.has("privacy_url")) {
                    appVo.setPrivacyUrl(appObj.optString("privacy_url"));
                }

                if (appObj.has("is_oem")) {
                    appVo.setOem(appObj.optBoolean("is_oem"));
                }
                if (appObj.has("disable_screenshot")) {
                    appVo.setScreenshotDisabled(appObj.optBoolean("disable_screenshot"));
                }
                if (appObj.has("header_color")) {
                    appVo.setHeaderColor(appObj.optString("header_color"));
                }
                if (appObj.has("header_style")) {
                    appVo.setHeaderStyle(appObj.optString("header_style"));
                }
                if (appObj.has("statusbar_color")) {
                    appVo.setStatusbarColor(appObj.optString("statusbar_color"));
                }
                if (appObj.has("statusbar_style")) {
                    appVo.setStatusbarStyle(appObj.optString("statusbar_style"));
                }

                //Top bar icon
                JSONObject topBarIconObj = appObj.optJSONObject("top_bar_icon");
                if (topBarIconObj != null) {

                    // The density bucket comes from SessionState; any value other than ldpi, mdpi
                    // or hdpi falls back to xhdpi.
                    if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("ldpi"))
                        appVo.setTopBarIcon(topBarIconObj.optString("img_ldpi"));
                    else if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("mdpi"))
                        appVo.setTopBarIcon(topBarIconObj.optString("img_mdpi"));
                    else if (SessionState.getInstance().getRedirectUrl().equalsIgnoreCase("hdpi"))
                        appVo.setTopBarIcon(topBarIconObj.optString("img_hdpi"));
                    else
                        appVo.setTopBarIcon(topBarIconObj.optString("img_xhdpi"));

                    //For app icon in the splash screen
                    if (topBarIconObj.optString("img_xxhdpi") != null && !topBarIconObj.optString("img_xxhdpi").equalsIgnoreCase("") && !topBarIconObj.optString("img_xxhdpi").equalsIgnoreCase("null"))
                        appVo.setSplashAppIconUrl(topBarIconObj.optString("img_xxhdpi"));
                    else
                        appVo.setSplashAppIconUrl(topBarIconObj.optString("img_xhdpi"));

                    //Delete the cached top bar icon when its URL has changed
                    if (!appVo.getTopBarIcon().equalsIgnoreCase(metaObject.getApplicationVO().getTopBarIcon())) {
                        DatabaseHelper.getInstance(mContext);
                        String topBarIconPath = mContext.getFilesDir() + "/dhq/Images/" + Utils.getFileNameWithoutExtension(metaObject.getApplicationVO().getTopBarIcon()) + ".png";
                        Utils.deleteRecursively(new File(topBarIconPath));
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        public void run() {
                            //Top Bar Icon
                            if (!appVo.getTopBarIcon().equalsIgnoreCase("") && !appVo.getTopBarIcon().equalsIgnoreCase("NA")) {
                                DatabaseHelper.getInstance(mContext);
                                String fileName = Utils.getFileNameWithoutExtension(appVo.getTopBarIcon());
                                ImageThumbLayout frameLayout = new ImageThumbLayout(mContext);
                                int imageResolution = 296;
                                imageLoader.load(frameLayout, fileName, appVo.getTopBarIcon(), 0, 0, 0, imageResolution, false, 0, true);
                            }
                        }
                    });
                }
                appVo.setTopBarText(appObj.optString("top_bar_text"));

                boolean kfEnable = appObj.optBoolean("kf_enable");
                appVo.setKfEnable(kfEnable);

                appVo.setKbEnable(appObj.optBoolean("kb_enable"));

                if (appObj.has("enable_screenshot_log")) {
                    appVo.setScreenshotLoggingEnabled(appObj.optBoolean("enable_screenshot_log"));
                }

                if (appObj.has("enable_screenshot_log_image")) {
                    appVo.setScreenshotImageLoggingEnabled(appObj.optBoolean("enable_screenshot_log_image"));
                }
                if (appObj.has("status_app")) {
                    appVo.setShowStatusApp(appObj.optBoolean("status_app"));
                }

                if (appObj.has("status_app_color")) {
                    appVo.setStatusAppColor(appObj.optString("status_app_color"));
                }

            }

            // Set whenever parsing finishes, even when "app_meta" is absent.
            appVo.setLaunchScreen("KB");

        } catch (Exception e) {
            Utils.logException(e, "setAppVo", "Utils");
        }

        return appVo;
    }

    public static void reportEvent(final Context context, String tTag, String tMessage) {

        Utils.showUnsuccessfulMessage(context, tTag, tMessage);
    }

    /**
     * Sorts the entries under StoragePaths.basePath + directory by last-modified time, oldest
     * first. It then removes everything after the first 50. With 60 entries, indices 50 to 59 are
     * deleted, and these are the 10 most recently modified. A missing directory makes listFiles()
     * return null, and the resulting exception is swallowed.
     */
    public static void trimOldestFiles(String directory) {

        try {
            String chat_path = directory;

            File f1 = new File(StoragePaths.basePath + chat_path);
            File[] list = f1.listFiles();

            Arrays.sort(list, new Comparator() {

                public int compare(Object o1, Object o2) {
                    return compareByLastModified((File) o1, (File) o2);
                }

                public int compareByLastModified(File file1, File file2) {
                    Long d1 = file1.lastModified();
                    return d1.compareTo(file2.lastModified());
                }
            });

            if (list.length > 50) {
                for (int i = 50; i < list.length; i++) {
                    deleteRecursively(list[i]);
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Returns null when the file is null, cannot be opened, or cannot be decoded. Passing null
     * options decodes at full size.
     */
    public static Bitmap decodeBitmapFile(File bitmapFile) {
        Bitmap image = null;
        if (bitmapFile != null) {
            FileInputStream in;
            try {
                in = new FileInputStream(bitmapFile);
                BitmapFactory.Options options = null;
                image = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
            }
        }
        return image;
    }

    /**
     * Returns 0.0 when the zip does not exist. Otherwise the size comes from getFolderSize2.
     */
    public static double getZipFileSizeMb(Context context, String cid) {
        double size = 0.0;
        File dir = new File(context.getFilesDir() + "/dhq/ZIPS");
        String dataDir = dir.toString();
        File zipFile = new File(dataDir, cid + ".zip");
        if (zipFile != null && zipFile.exists()) {
            size = Utils.getFolderSize2(zipFile);
        }
        return size;
    }

    /**
     * 1 means portrait and 2 means landscape. Any other value leaves orientation to the system.
     * context must be an Activity.
     */
    public static void setOrientation(Context context, int orientation) {

        if (orientation == 1) {// PORTRAIT
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {//LANDSCAPE
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {//SYSTEM DEFAULT
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * clear() runs before the put, so every other key in this SharedPreferences file is erased on
     * each save.
     */
    public static void saveAutoPushServiceEnabled(SharedPreferences sharedPreferences, boolean isEnabled) {
        try {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.clear();
            ed.putBoolean("isAutoPushServiceEnabled", isEnabled);
            ed.commit();
        } catch (Exception e) {
            Utils.logException(e, "setAutoPushServiceInSharedPreferences", "Utils");
        }
    }

    public static void cancelDownload(Context mContext, String cid) {
        storeRegistrationId(mContext, cid);
    }

    /**
     * Extracts every entry of the archive under extractPath. Any directory levels an entry needs
     * are created first. A failed write of one entry is only printed, and extraction moves on to
     * the next entry.
     */
    public static void unzipFile(String zipFileName, String extractPath) throws IOException {
        File file = new File(zipFileName);
        File dir = new File(extractPath);
        dir.mkdir();
        java.util.zip.ZipFile zip = null;
        zip = new java.util.zip.ZipFile(file, java.util.zip.ZipFile.OPEN_READ);
        Enumeration zipFileEntries = zip.entries();
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            long size = entry.getSize();
            File destFile = new File(extractPath, currentEntry);
            // The canonical path must still lie under extractPath, so an entry such as "../x"
            // cannot write outside it. The prefix test only matches when extractPath is itself
            // given in canonical form.
            if (destFile.getCanonicalPath().startsWith(extractPath)) {
                File destinationParent = destFile.getParentFile();
                destinationParent.mkdirs();
                try {
                    if (!entry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                        int currentByte;
                        byte data[] = new byte[2048];
                        FileOutputStream fos = new FileOutputStream(destFile);
                        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos, 2048)) {
                            // Copies the entry in 2048-byte blocks until read() returns -1. The
                            // entry's declared size is not used.
                            while ((currentByte = is.read(data, 0, 2048)) != -1) {
                                bufferedOutputStream.write(data, 0, currentByte);
                            }
                            bufferedOutputStream.flush();
                        }
                        is.close();
                    }
                } catch (IOException ioe) {
                    System.out.println(Utils.class.getSimpleName() + "   :    " + ioe);
                }

            } else {// mitigation
                Utils.logMessage("e", "Security Exception", "Zip Path Traversal Vulnerability");
                // Extraction stops at the first entry that fails the check. Files already written
                // by earlier entries stay on disk.
                break;
            }
        }
    }

    /**
     * Looks the category up in the session meta first. If it is not there, it retries with meta
     * freshly read from DbManager. Nothing is added to the intent when neither has it.
     */
    public static void attachCategoryToIntent(Intent intent, String cid, int position, boolean isLastScreen) {
        MetaVO metaVo = SessionState.getInstance().getMeta();
        HashMap map = findInternalViewMap(metaVo, cid);
        CategoryVO categoryVO = (CategoryVO) map.get("catVo");
        String parentCid = (String) map.get("folderCatId");

        if (categoryVO == null) {
            MetaVO freshMetaVo = DbManager.getInstance().getMetaData();
            map = findInternalViewMap(freshMetaVo, cid);

            categoryVO = (CategoryVO) map.get("catVo");
            parentCid = (String) map.get("folderCatId");
        }

        if (categoryVO != null) {
            putCategoryExtras(intent, categoryVO, isLastScreen, parentCid, position);
        }
    }



}
