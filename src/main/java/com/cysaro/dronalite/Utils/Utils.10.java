package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import com.cysaro.dronalite.ChineseRomsPush.NotificationWorker;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DomainVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;
import com.edmodo.cropper.CropImageView;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.CouchDbManager;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.slideshow.DialogFactory;
import app.net.tasks.ApiClient;
import dhq__.storage.StoragePaths;
import dhq__.tasks.PreferenceSyncTask;
import dhq__.z3.k;
import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {
    public static final String TAG;
    public static String cached_userId;
    public static String cachedDeviceId;
    public static Bitmap cachedBitmap;
    public static long totalMemory;
    public static long availableMemory;
    public static int pendingCount;
    public static int retryCount;
    public static final ArrayList activeTasks;
    public static boolean isDialogOpen;
    public static boolean appInForeground;
    public static boolean isMpinShown;
    public static boolean isLoggingOut;
    public static long lastCheckTime;

    public static void deleteZipsForRemovedCategories(ArrayList catArrLst, ArrayList oldCatArrLst, Context context) {
        try {
            ArrayList down_catArrLst = new ArrayList();
            ArrayList old_down_catArrLst = new ArrayList();
            for (int index_j = 0; index_j < catArrLst.size(); index_j++) {
                CategoryVO cat_main_category_index = null;
                cat_main_category_index = (CategoryVO) catArrLst.get(index_j);
                // Folder entries are not compared themselves. Only their direct action-array
                // children are, while non-folder entries are compared directly.
                if (cat_main_category_index.getDescription().equalsIgnoreCase("folderview")) {
                    for (int index_i = 0; index_i < cat_main_category_index.getActionarray().size(); index_i++) {
                        CategoryVO main_category_vo = null;
                        CategoryVO old_category_vo = null;
                        main_category_vo = (CategoryVO) cat_main_category_index.getActionarray().get(index_i);
                        // The old list is searched recursively, so a category that moved into or
                        // out of a folder still matches by id.
                        old_category_vo = (CategoryVO) findCategoryVORecursively(oldCatArrLst, main_category_vo.getCategoryId());
                        if (old_category_vo != null) {
                            if (needsDetailsUpdate(main_category_vo, old_category_vo)) {
                                down_catArrLst.add(main_category_vo);
                                old_down_catArrLst.add(old_category_vo);
                            }
                        } else {
                            down_catArrLst.add(main_category_vo);
                            old_down_catArrLst.add(null);
                        }
                    }
                } else {
                    CategoryVO main_category_vo = null;
                    CategoryVO old_category_vo = null;
                    main_category_vo = (CategoryVO) cat_main_category_index;
                    old_category_vo = (CategoryVO) findCategoryVORecursively(oldCatArrLst, main_category_vo.getCategoryId());
                    if (old_category_vo != null) {
                        if (needsDetailsUpdate(main_category_vo, old_category_vo)) {
                            down_catArrLst.add(main_category_vo);
                            old_down_catArrLst.add(old_category_vo);
                        }
                    } else {
                        down_catArrLst.add(main_category_vo);
                        old_down_catArrLst.add(null);
                    }
                }

            }

            // down_catArrLst and old_down_catArrLst are parallel lists filled in step. Index j
            // pairs a current category with its old version, or with null when the category is
            // new.
            for (int j = 0; j < down_catArrLst.size(); j++) {

                CategoryVO category_vo = (CategoryVO) down_catArrLst.get(j);
                String mainCategoryId = category_vo.getCategoryId();
                CategoryVO category_vo_old = (CategoryVO) old_down_catArrLst.get(j);
                // A null old entry means the category was not found in the old list. Data for the
                // base and every environment is deleted: prod and base use no suffix, beta
                // "_beta", dev "_dev".
                if (category_vo_old == null) {
                    deleteEnvSpecificData(context, mainCategoryId, category_vo, "");
                    deleteEnvSpecificData(context, mainCategoryId, category_vo.getProdDetailsVO(), "");
                    deleteEnvSpecificData(context, mainCategoryId, category_vo.getBetaDetailsVO(), "_beta");
                    deleteEnvSpecificData(context, mainCategoryId, category_vo.getDevDetailsVO(), "_dev");
                } else {
                    // For a known category, only an environment that was absent before and is
                    // present now has its data deleted.
                    if (category_vo.getProdDetailsVO() != null && category_vo_old.getProdDetailsVO() == null) {
                        deleteEnvSpecificData(context, mainCategoryId, category_vo.getProdDetailsVO(), "");
                    }
                    if (category_vo.getBetaDetailsVO() != null && category_vo_old.getBetaDetailsVO() == null) {
                        deleteEnvSpecificData(context, mainCategoryId, category_vo.getBetaDetailsVO(), "_beta");
                    }
                    if (category_vo.getDevDetailsVO() != null && category_vo_old.getDevDetailsVO() == null) {
                        deleteEnvSpecificData(context, mainCategoryId, category_vo.getDevDetailsVO(), "_dev");
                    }
                }
            }
        } catch (Exception e) {
            logException(e, "fnDeleteZipFilesIfCategoryDeleted", "Utils");
        }
    }

    public static boolean readFirebaseOptIn(SharedPreferences sp) {

        boolean firebaseOptIn = false;
        try {
            // A failed read, for example a value stored with another type, yields false.
            firebaseOptIn = sp.getBoolean("isFirebaseOptInEnabled", false);
        } catch (Exception e) {
        }
        return firebaseOptIn;

    }

    public static void hitContentAccessed(Context context, String contentId) {
        new ContentAccessedTask(context, contentId).execute(new Void[0]);
    }

    public static void handleAction(String action, Context context) {
    }

    public static void adjustLayoutHeightToWindow(final Context context, final RelativeLayout rlLay, final int padding) {
        // Posting defers the measurement until the layout has been attached and laid out, so the
        // visible frame is valid.
        rlLay.post(new Runnable() {
            @Override
            public void run() {
                Rect rectangle = new Rect();
                // context must be an Activity, otherwise the cast throws on the UI thread.
                Window window = ((Activity) context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int top = rectangle.top;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlLay.getLayoutParams();
                // The height is set to the top inset of the visible frame, the status bar area,
                // and not to the full window height. padding is not used.
                params.height = top;
                rlLay.setLayoutParams(params);
            }
        });

    }

    public static void cancelNotificationWorker() {
        try {
            // The same "notification_worker" name as the scheduling call, so this cancels that
            // periodic work.
            dhq__.z3.p.h().d("notification_worker");
            Log.d("ddd", "work manager canceled");
        } catch (Exception ex) {
            Utils.logException(ex, "cancelWorkerForNotifications", "Utils");
        }
    }

    public static CategoryVO findCategoryById(String categoryId) {
        return findCategoryInMeta(SessionState.getInstance().getMetaVO(), categoryId);
    }

    // Returns the first of the given files that exists, or null if none does.
    public static File getFirstExistingFile(File file, File fallbackFile, File lastFallbackFile) {
        if (!file.exists()) {
            if (fallbackFile.exists()) {
                file = fallbackFile;
            } else if (lastFallbackFile.exists()) {
                file = lastFallbackFile;
            } else {
                file = null;
            }
        }
        return file;
    }

    public static void startPreferenceSyncTask(Context context, SharedPreferences preferences) {
        new PreferenceSyncTask(context, preferences).execute(new Void[0]);
    }

    public static JSONObject buildUserChannelJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            object.put("uid", DbManager.getInstance().getUserId(deviceId));
            object.put("channel_id", DbManager.getInstance().getChannelId(deviceId, context));
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return object;
    }

    public static void setLayoutHeightFromDisplay(RelativeLayout rllMain, Activity context) {

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // getHeight() is used despite the variable name. The layout height is 8% of it, for
        // example 1920 gives 153 after truncation.
        int width = display.getHeight();
        SessionState.getInstance().setSelectedIndex((int) (width * 0.08));
        rllMain.getLayoutParams().height = SessionState.getInstance().getSelectedIndex();

    }

    // Converts a GMT "yyyy-MM-dd HH:mm:ss" timestamp to the device's time zone.
    public static String convertGmtToLocal(String gmtTime) {
        String localTime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsing happens in GMT. The zone is switched before formatting so the same instant
            // is written out in local time, for example "2020-01-01 10:00:00" becomes "2020-01-01
            // 15:30:00" at GMT+5:30.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // parse with a ParsePosition does not throw on bad input but returns null.
            // format(null) then throws, which is swallowed, so unparseable input gives "".
            Date date = format.parse(gmtTime, new ParsePosition(0));
            format.setTimeZone(TimeZone.getDefault());
            localTime = format.format(date);
        } catch (Exception e) {
        }
        return localTime;
    }

    /**
     * Search order is the top-level action array, then the top-level category array, then each
     * folder's action and category arrays, one level deep only. The first match wins.
     */
    public static CategoryVO findCategoryInMeta(MetaVO metaVO, String categoryId) {
        CategoryVO foundVO = findCategoryInList(metaVO.getActionarray(), categoryId);
        if (foundVO == null) {
            foundVO = findCategoryInList(metaVO.getCategoryarray(), categoryId);
        }
        if (foundVO == null) {
            for (int i = 0; i < metaVO.getActionarray().size(); i++) {
                if (((CategoryVO) metaVO.getActionarray().get(i)).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO folderVO = (CategoryVO) metaVO.getActionarray().get(i);
                    foundVO = findCategoryInList(folderVO.getActionarray(), categoryId);
                    if (foundVO == null) {
                        foundVO = findCategoryInList(folderVO.getCategoryarray(), categoryId);
                    }
                    if (foundVO != null) {
                        return foundVO;
                    }
                }
            }
        }
        return foundVO;
    }

    public static SharedPreferences getActivityPreferences(Context context) {
        // The preferences file is named after the runtime class, so each Activity subclass gets
        // its own store.
        return context.getSharedPreferences(context.getClass().getSimpleName(), 0);
    }

    public static void startApiUpdateTask(Context context, String firstValue, String secondValue, int firstNumber, int secondNumber) {
        new ApiUpdateTask(context, firstValue, secondValue, firstNumber, secondNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    public static JSONObject buildDeviceInfoJson(Context context, int type, String safeHash) {
        JSONObject object = new JSONObject();
        try {
            String manufacturer = Build.MANUFACTURER;
            String deviceId = SessionState.getInstance().getDeviceId(context);
            String userId = DbManager.getInstance().getUserId(deviceId);
            // Free space is the sum of internal and external bytes, each converted to MB
            // separately.
            String freeMemory = String.valueOf(bytesToMb(getAvailableInternalStorageBytes().longValue()) + bytesToMb(getAvailableExternalStorageBytes().longValue()));
            object.put("uid", userId);
            object.put("channel_id", DbManager.getInstance().getChannelId(deviceId, context));
            object.put("device_id", deviceId);
            object.put("device_type", "Android");
            object.put("app_name", context.getResources().getString(R.string.app_name));
            object.put("app_version", context.getResources().getString(R.string.version_name));
            object.put("os_version", getOsVersion());
            object.put("model", getDeviceModel() + " " + manufacturer);
            object.put("free_memory", freeMemory);
            object.put("used_by_app", "" + bytesToMb(getFolderSize(new File(StoragePaths.basePath + "/dhq"))));
            object.put("safe_hash", safeHash);
            object.put("is_rooted", isDeviceRooted(context) ? 1 : 0);
            object.put("notification_enable", NotificationHandler.getInstance(context).isNotificationEnabled());
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return object;
    }

    public static void scheduleNotificationWorker(Context context) {
        try {
            SharedPreferences isAutoPushServiceSP = context.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE);
            boolean isAutoPushServiceEnabled = isAutoPushServiceEnabled(isAutoPushServiceSP);
            if (isAutoPushServiceEnabled) {
                final dhq__.z3.p manager = dhq__.z3.p.h();
                // The 2-hour periodic request is enqueued under "notification_worker" with KEEP.
                // Repeated calls leave an existing schedule in place rather than resetting its
                // timer.
                k periodicWorkRequest = new k.a(NotificationWorker.class, 2L, TimeUnit.HOURS).b();
                manager.g("notification_worker", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
                Log.d("ddd", "work manager set");
            }
        } catch (Exception ex) {
            Utils.logException(ex, "setWorkerForNotifications", "Utils");
        }
    }

    public static void showHomePackageDialog(Context context) {
        // The dialog is shown only for listed manufacturers, when the permission dialog is not
        // due, and only from a FragmentActivity. It cannot be cancelled.
        if (Utils.isManufacturerListed() && !Utils.shouldShowPermissionDialog(context) && context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            DialogFragment dialogFragment = DialogFactory.createDialog();
            dialogFragment.setCancelable(false);
            dialogFragment.show(fm, "home_package");
        }
    }

    public static ArrayList getCategoryList(MetaVO metaVO, String filter) {
        ArrayList list = new ArrayList<>();
        list.addAll(getCategoriesMatching(metaVO.getActionarray(), filter));
        return list;
    }

    public static String getFileNameWithoutExtension(String str) {
        String fileName_withoutExtn = "";
        try {
            // For "a/b/name.zip" this gives "name". If there is no '.' after the last '/',
            // substring throws and "" is returned.
            fileName_withoutExtn = str.substring(str.lastIndexOf('/') + 1, str.lastIndexOf('.'));

        } catch (Exception e) {
        }

        return fileName_withoutExtn;
    }

    public static void hitGenericApi(Context context, String actionId, String type, String bodyJson, int hitApi) {
        hitGenericApiWithData(context, actionId, type, bodyJson, hitApi, "");
    }

    public static String buildDownloadContentDeleteJson(Context context, String contentId) {
        JSONObject object = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
            dataObject.put("cid", contentId);
            dataObject.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
            object.put("type", "downloadContentDelete");
            object.put("data", dataObject);
        } catch (Exception e) {
            logException(e, "putDownloadContentDeleteJson", context.getClass().getSimpleName());
        }
        return object.toString();
    }

    public static Intent createShareIntent2(Context cx, String packageName, String msg) {
        List<Intent> targets = new ArrayList<Intent>();


        Intent fbIntent = new Intent(android.content.Intent.ACTION_SEND);
        fbIntent.setType("text/plain");
        PackageManager pacman = cx.getPackageManager();
        List<ResolveInfo> activities = pacman.queryIntentActivities(createShareIntent(msg),
                0);
        if (activities.isEmpty()) {
            return null;
        } else {

            for (ResolveInfo info : activities) {
                Intent targetedShare = createShareIntent(msg);
                // Apps whose package equals packageName, ignoring case, are left out of the
                // chooser.
                if (info.activityInfo.packageName
                        .equalsIgnoreCase(packageName)) {
                } else {
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targets.add(targetedShare);
                }
            }

            // targets may be empty if the only resolver was the excluded package. remove(0) then
            // throws. The first remaining target becomes the chooser's main intent and the rest
            // are offered as initial intents.
            Intent chooserIntent = Intent.createChooser(targets.remove(0),
                    "Select app to share");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targets.toArray(new Parcelable[]{}));

            return chooserIntent;
        }


    }

    // True when at least one environment of the category still needs its zip downloaded.
    public static boolean needsZipDownload(CategoryVO catVO) {
        ArrayList<String> envList = catVO.getEnvList();
        boolean result = true;
        if (envList == null || envList.isEmpty()) {
            result = !getCategoryForEnv(catVO, "").isDownloadZip();
        } else {
            for (int i = 0; i < envList.size(); i++) {
                if (!getCategoryForEnv(catVO, envList.get(i)).isDownloadZip()) {
                    return true;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Depth-first search by exact category id. Only "folderview" entries are descended, their
     * category array first and then their action array. Returns null for a null list, no match, or
     * an exception.
     */
    public static CategoryVO findCategoryVORecursively(ArrayList categoryList, String categoryId) {
        CategoryVO foundVO = null;
        if (categoryList != null) {
            try {
                for (int i = 0; i < categoryList.size(); i++) {
                    CategoryVO categoryVO = (CategoryVO) categoryList.get(i);
                    // A category with a null id throws here. The exception is logged and null is
                    // returned, even if a later entry would have matched.
                    if (categoryVO.getCategoryId().equals(categoryId)) {
                        return categoryVO;
                    }
                    if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                        foundVO = findCategoryVORecursively(categoryVO.getCategoryarray(), categoryId);
                        if (foundVO == null) {
                            foundVO = findCategoryVORecursively(categoryVO.getActionarray(), categoryId);
                        }
                    }
                    if (foundVO != null) {
                        return foundVO;
                    }
                }
                return foundVO;
            } catch (Exception e) {
                logException(e, "fnFindCategoryVORecursively", "Utils");
            }
        }
        return foundVO;
    }

    public static Bitmap loadCropImage(final String imageUrl, final Activity activity, final CropImageView cropImageView, File file, final int width, final int height, final ProgressBar progressBar) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bitmap is loaded synchronously on a background thread at width by
                    // height. On interruption or failure the previously cached bitmap is kept.
                    Utils.setCachedBitmap(dhq__.c6.g.u(activity).s(imageUrl).K().k(width, height).get());
                } catch (InterruptedException | ExecutionException e) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cropImageView != null) {
                            cropImageView.setImageBitmap(Utils.getCachedBitmap());
                        }
                        progressBar.setVisibility(8);
                    }
                });
            }
        });
        // The load has not finished yet, so this returns whatever bitmap was cached before.
        // Callers get the new image through cropImageView.
        return cachedBitmap;
    }

    public static void hitGenericApiWithData(Context context, String actionId, String type, String bodyJson, int hitApi, String param) {
        new GenericApiTask(context, actionId, type, bodyJson, hitApi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{param});
    }

    public static JSONObject buildMigratedInfoJson(Context context) {
        JSONObject object = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            dataObject.put("old_uid", DbManager.getInstance().getUserId(deviceId));
            object.put("type", "getMigratedInfo");
            object.put("data", dataObject);
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return object;
    }

    public static void openAppDetails(CategoryVO categoryVO, Context context) {
        String oldZipVersionCode = categoryVO.getOldZipVersionCode();
        String zipVersionCode = categoryVO.getZipVersionCode();
        String zipsDir = new File(context.getFilesDir() + "/dhq/ZIPS").toString();
        File versionedZipFile = new File(getZipFilePath(context, categoryVO.getCategoryId(), zipVersionCode));
        File zipFile = new File(zipsDir, "cat" + categoryVO.getCategoryId() + ".zip");
        Intent intent = new Intent(context, HomePackageActivity.class);
        intent.putExtra("url", "file:///android_asset/appcatalogue/index.html");
        intent.putExtra("categoryId", categoryVO.getCategoryId());
        intent.putExtra("categoryType", categoryVO.getType());
        intent.putExtra("appName", categoryVO.getName());
        intent.putExtra("appImageUrl", categoryVO.getImageUrl());
        intent.putExtra("appDescription", categoryVO.getPlugin_description());
        intent.putExtra("whatsNew", categoryVO.getWhats_new());
        intent.putExtra("supportPhone", categoryVO.getSupportPhone());
        intent.putExtra("supportEmail", categoryVO.getSupportEmail());
        intent.putExtra("averageRating", categoryVO.getAverageRating());
        intent.putExtra("totalRating", categoryVO.getTotalRating());
        intent.putExtra("myRating", categoryVO.getMyRating());
        intent.putExtra("myFavorite", categoryVO.getMyFavorite());
        intent.putExtra("description", categoryVO.getDescription());
        // Current and new versions match only when no download is pending and either the versioned
        // zip or the legacy "cat<id>.zip" is on disk. Otherwise the old version is reported as
        // current.
        if (!categoryVO.isDownloadZip() && (versionedZipFile.exists() || zipFile.exists())) {
            intent.putExtra("currentVersion", zipVersionCode);
            intent.putExtra("newVersion", zipVersionCode);
        } else {
            intent.putExtra("currentVersion", oldZipVersionCode);
            intent.putExtra("newVersion", zipVersionCode);
        }
        intent.putExtra("fromGrid", true);
        context.startActivity(intent);
    }

    public static void trimLogFiles(Context context) {
        try {
            if (isExternalStorageMounted()) {
                File file = new File(StoragePaths.basePath + "/dhq/logs.txt");
                // Size is truncated to whole MB, so a 5.9 MB file counts as 5 and is deleted. A
                // 4.99 MB file counts as 4 and is kept.
                long file_size_in_mb = file.length() / 1024L / 1024L;
                // A length of 0 also covers a missing external log. Only then is the
                // internal-storage log checked against the same 5 MB limit.
                if (file.length() == 0L) {
                    File file1 = new File(context.getFilesDir(), "/dhq/" + "logs.txt");
                    if (file1.length() / 1024L / 1024L >= 5L) {
                        file1.delete();
                    }
                } else if (file_size_in_mb >= 5L) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public static String getCategoryKey(String categoryId, String suffix) {
        // For example id "12" with suffix "_beta" gives "cat12_beta".
        return "cat" + categoryId + suffix;
    }

    public static Bitmap loadThumbnailAsync(String fileUrl, Activity activity, File imageLocalPath, ImageThumbLayout imgDispThumbName) {
        AsyncTask.execute(new ThumbLoader(activity, fileUrl, imageLocalPath, imgDispThumbName));
        // Like loadCropImage, this returns the bitmap cached before the loader runs, not the one
        // being loaded.
        return cachedBitmap;
    }

    public static void hitFeedAction(Context context, String feedAction, String type, String feedId, String actionId, String url) {
        new LikeUnlikeTask(context, feedAction, type, feedId, actionId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    public static JSONObject buildDeviceRegistrationJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            String userId = DbManager.getInstance().getUserId(deviceId);
            DbManager.getInstance().getChannelId(deviceId, context);
            String appName = context.getResources().getString(R.string.app_name);
            object.put("uid", userId);
            // channel_id is always sent as "5". The getChannelId result above is discarded.
            object.put("channel_id", "5");
            object.put("device_id", deviceId);
            object.put("device_type", "Android");
            object.put("app_name", appName);
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return object;
    }

    public static void restartLogin(Context context) {
        Intent intent = new Intent(context, DronaLoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing login activity and removes activities above
        // it. NEW_TASK lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("finishTestimonial", true);
        context.startActivity(intent);
    }

    public static class LogoutTask extends AsyncTask {
        public Context context;
        public String userId;
        public String channelId;
        public boolean showLoginScreen;
        public int hitApi;
        public ProgressDialog pDialog;

        public LogoutTask(Context context, String userId, String channelId, boolean showLoginScreen, int hitApi) {
            this.context = context;
            this.userId = userId;
            this.channelId = channelId;
            this.hitApi = hitApi;
            this.showLoginScreen = showLoginScreen;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(context);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setMessage(context.getResources().getString(R.string.please_wait));
                pDialog.setIndeterminate(true);
                // The spinner cannot be dismissed by the user. It closes only in
                // handleLogoutResult.
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
            } catch (Exception e) {
                Utils.logException(e, "HitLogoutTask->onPreExecute", context.getClass().getSimpleName());
            }
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return sendLogoutRequest((String[]) objects);
        }

        public String sendLogoutRequest(String... params) {
            String response = null;
            try {
                // Without seamless data the logout is queued as pending access and no request is
                // sent. A null result still leads to a full local logout in handleLogoutResult.
                if (!Utils.isSeamlessDataAllowed(context)) {
                    Utils.addPendingAccess(userId, channelId, context);
                    return null;
                }

                ApiClient httpClient = new ApiClient(context);
                response = httpClient.requestLogout(userId, channelId, hitApi);

                if (response != null) {
                    // "timedout" and "wrongsettings" are sentinel replies from ApiClient, not
                    // JSON. They are queued for retry and null is returned so they are never
                    // parsed.
                    if (response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings")) {
                        Utils.addPendingAccess(userId, channelId, context);
                        return null;
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "HitLogoutTask", "Utils");
            }
            return response;
        }

        @Override
        public void onPostExecute(Object result) {
            handleLogoutResult((String) result);
        }

        public void handleLogoutResult(String result) {

            try {
                ArrayList<DomainVO> domainVOS = DbManager.getInstance().getDomains();

                // Domain rows are read before the database is wiped and re-inserted afterwards, so
                // they survive logout. Reading them after deleteDbContent would lose them.
                CouchDbManager.getInstance(context).reset();
                Utils.resetAppState(context);
                Utils.clearUserData(context);
                Utils.clearCache(context);
                ApplicationController.getInstance().clearAppData();

                DatabaseHelper.deleteDbContent(context);

                // The domains re-inserted here come from the snapshot taken before the reset, not
                // from the now empty database.
                for (int i = 0; i < domainVOS.size(); i++) {
                    String protocol = domainVOS.get(i).getProtocol();
                    String hostname = domainVOS.get(i).getHostName();

                    DbManager.getInstance().insertDomain(protocol, hostname);
                }


                if (pDialog != null) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                Utils.logException(e, "HitLogoutTask->onPostExecute", "Utils");
            }

            // The parsed "success" and "resp" values are read but not used, so a logout response
            // never changes what happens next. Local data is cleared even when the result is null.
            if (result != null) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.has("success")) {
                        resultObj.optString("success");
                    } else if (resultObj.has("resp")) {
                        resultObj.optString("resp");
                    }
                } catch (JSONException e) {
                    Utils.logException(e, "onPostExecute", "HitLogoutTask");
                }
            }

            // These steps run whether or not the server call succeeded, so the device is always
            // logged out locally.
            Utils.sendWidgetBroadcast(context);
            Utils.removeAllShortcuts(context);
            Utils.logout(context, showLoginScreen);
        }
    }

}
