/*
 * Collects the app's shared static helpers. They build JSON request bodies from the device id and
 * the user and channel ids that DbManager stores, send them through ApiClient, Volley or OkHttp,
 * and route the server's "resp" codes to notifications, logout or follow-up fetches. Many methods
 * read and write the process-wide SessionState singleton and the public static fields below, so
 * calls from different screens and threads share one state. File helpers work under the app's
 * files directory ("/dhq/...") and external storage, where micro-app data is named "cat" plus a
 * category id plus an environment suffix ("", "_dev" or "_beta"). The nested AsyncTask classes
 * each send one request in doInBackground and report back through local broadcasts or database
 * updates.
 */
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

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.recievers.PollReciever;
import app.core.FileUtils;
import app.net.tasks.Stopwatch;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import pl.droidsonroids.gif.GifImageView;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;
import com.cysaro.dronalite.services.InsertInDataBaseService;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.scottyab.rootbeer.RootBeer;
import app.config.StoragePaths;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.UploadedVO;
import app.core.HomeIntentFactory;
import app.download.UploadManager;
import app.net.tasks.ContentFetchTask;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.TimeZone;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Base64;
import com.android.volley.VolleyError;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.widget.WidgetMicroApps;
import com.cysaro.dronalite.widget.WidgetStatusApp;
import app.net.tasks.LowPriorityRequest;
import app.net.tasks.TextRequest;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.content.pm.ActivityInfo;
import android.os.StatFs;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.images.ImageLoader;
import com.bumptech.glide.Glide;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.SlidesVO;
import app.core.AlarmDateUtils;
import app.core.StatusBarTinter;
import app.core.DownloadQueueChecker;
import com.liulishuo.filedownloader.FileDownloader;
import app.listeners.FileDownloadListener;
import app.download.VideoDownloadManager;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Observable;
import java.util.Observer;
import org.apache.cordova.localnotification.notification.AbstractClearReceiver;
import org.apache.cordova.localnotification.notification.AbstractRestoreReceiver;
import org.apache.cordova.localnotification.notification.AbstractTriggerReceiver;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.webkit.CookieManager;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.vo.AcessVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import java.util.Collections;
import org.apache.cordova.CallbackContext;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.cysaro.dronalite.activities.NativeAppConnect;
import app.async.CheckForUpdateTask;
import java.text.DateFormat;
import org.apache.cordova.CordovaWebViewImpl;
import android.app.ProgressDialog;
import android.os.Parcelable;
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
import com.cysaro.dronalite.vo.DomainVO;
import com.edmodo.cropper.CropImageView;
import app.db.CouchDbManager;
import app.slideshow.DialogFactory;
import app.async.CachedPdfCleanupTask;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import java.text.ParsePosition;
import java.util.concurrent.ExecutionException;

/**
 * Utility class containing various helper methods for file operations,
 * data processing, network calls, UI operations, and more.
 */
abstract public class Utils {
    /**
     * Set in startActivityWithExtras to the ListActivity that starts a screen for result, so that
     * call can go through this field.
     */
    public static Activity currentActivity;

    public static String cachedUserId = "";
    public static String cachedDeviceId = "";

    public static final String TAG = "Utils";

    public static String lastErrorMessage = "";
    /**
     * Holds the last bitmap given to setCachedBitmap. loadCropImage fills it later from a
     * background thread, so reading it right after that call can still give the earlier image.
     */
    public static Bitmap cachedBitmap;

    /**
     * These three hold millisecond timestamps, not memory sizes. setAppInBackground writes the
     * time the app went to the background into cachedAvailableMemory, and handleAppResume writes
     * the resume time into lastCheckTime and subtracts the two.
     */
    public static long cachedTotalMemory;
    public static long cachedAvailableMemory;
    public static long lastCheckTime = 0L;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Used as the content type of the file part in uploadChunkToServer and uploadFileToServer,
     * whatever the uploaded bytes actually are.
     */
    public static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    public static boolean isOfflineModeChecked = false;

    public static boolean isSyncInProgress = false;

    public static int counter = 0;
    public static int failureCount = 0;
    /**
     * handleAppResume sets this from the MPin setting when the device time was changed, which
     * forces the MPin screen on that resume. It is cleared once that screen has been started.
     */
    public static boolean isLoggedOut = false;
    public static boolean isDownloadPaused = false;
    public static boolean isContentReady = false;
    public static MetaVO metaVO = new MetaVO();

    public static boolean isMigrationDone = false;
    public static boolean isPaused = false;

    public static final ArrayList activeTasks = new ArrayList<>();
    public static boolean isLoggingOut = false;
    /**
     * Checked before handleAppResume starts the MPin screen, so the screen is not started while
     * this is true.
     */
    public static boolean isMpinShown = false;
    /**
     * These are copied from the app meta on every resume from the background; bulkDownloadActive
     * is cleared there when the device time was changed.
     */
    public static boolean biometricEnabled = false;
    public static boolean appInForeground = false;
    public static boolean bulkDownloadActive = false;

    /**
     * Only acts when isZipFile is true. It adds status 1 for the id to jArray, flags the category
     * as uninstalled and due for a zip download, and then saves the session meta. With false,
     * jArray gets no entry and nothing is flagged.
     */
    public static void handleUninstalledApp(String categoryId, CategoryVO activeCategory, JSONArray jArray, boolean isZipFile) {
        if(isZipFile) {
            addAppStatus(jArray, categoryId, 1);
            activeCategory.setAppUninstalled(true);
            activeCategory.setDownloadZip(true);

            // Saving and re-reading run on a new thread. The session meta object is replaced only
            // when they finish, so a reader right after this call still sees the same object that
            // was just flagged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                    SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
                }
            }).start();
        }
    }

    /**
     * Returns the category that a micro-app screen belongs to, or null. The id is taken from the
     * session's current cid first and then from the intent extras, and it is looked up in the
     * session meta.
     */
    public static CategoryVO getCategoryForActivity(AbstractAppPauseActivity abstractAppPauseActivity) {
        CategoryVO categoryVO = null;

        // Any other activity type returns null without reading the session or the intent.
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

            // The first non-empty source wins: the session's current cid, then "folderCategoryId", then
            // "categoryid", then "catId". An empty "folderCategoryId" falls through to the next
            // extra.
            if(SessionState.getInstance().getCurrentCid() != null && SessionState.getInstance().getCurrentCid().length() > 0)
                selectedId = SessionState.getInstance().getCurrentCid();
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

            // findCategoryById searches the meta's actions, then its categories, then the children
            // of each folder; an id that appears nowhere gives null.
            if(selectedId != null && selectedId.length() > 0) {
                categoryVO = Utils.findCategoryById(selectedId);
            }
        }

        return categoryVO;
    }

    /**
     * Starts a LogoutTask with these arguments on the thread pool. From an Activity the start is
     * posted to its UI thread, because onPreExecute runs on the thread that calls execute and
     * shows a progress dialog here. From any other context the task starts on the calling thread.
     * The request body and the service path land in the task's userId and channelId fields, which
     * it passes unchanged to ApiClient.sendRequest.
     */
    public static void executeRequestAsync(final Context context, final String constructServerRequest, final String path, final boolean isExitSettings, final int flag) {
        if(context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LogoutTask(context, constructServerRequest, path, isExitSettings, flag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            });
        } else {
            new LogoutTask(context, constructServerRequest, path, isExitSettings, flag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public static String getBaseUrl(Context mContext) {
        String hostType = mContext.getSharedPreferences("hostTypePref", 0).getString("hostType", "dronahq_cloud");
        String lURLString = "https://api.contentservice.example/interface/v3/";

        if(!hostType.equalsIgnoreCase("dronahq_cloud")) {
            String protocol = mContext.getSharedPreferences("protocolPref", 0).getString("protocol", "https");
            String hostName = mContext.getSharedPreferences("hostNamePref", 0).getString("hostName", "");

            if(!TextUtils.isEmpty(hostName))
                lURLString = protocol + "://" + hostName + "/deviceapi/api/interface/v3/";
        }

        return lURLString;
    }

    /**
     * Builds {type: "logoutFromDevice", data: {uid, device_id, channel_id}} and hands it to
     * executeRequestAsync for "UserAccount.aspx". The LogoutTask that follows clears local data
     * and returns to login whatever the server answers. An exception while building the body is
     * logged and no request is sent.
     */
    public static void logoutDevice(final Context context, final boolean isExitSettings) {
        try {
            Utils.logMessage("e", "Logout Device called", "Logging out...");
            String deviceId = SessionState.getInstance().getDeviceId(context);
            // Obtains the database helper for this context before DbManager is queried below; the
            // returned object is not kept.
            DatabaseHelper.getInstance(context);
            JSONObject jObject = new JSONObject();
            jObject.put("type", "logoutFromDevice");
            JSONObject jSubObject = new JSONObject();
            jSubObject.put("uid", DbManager.getInstance().getUserId(deviceId));
            jSubObject.put("device_id", deviceId);
            jSubObject.put("channel_id", DbManager.getInstance().getChannelId(deviceId, context));
            jObject.put("data", jSubObject);
            executeRequestAsync(context, jObject.toString(), "UserAccount.aspx", isExitSettings, 276);
        } catch (Exception e) {
            Utils.logException(e, "logoutUser", "SampleListFragment");
        }
    }

    /**
     * Builds {type: "getMigratedContent", data: {uid, channel_id, old_cid}}, where old_cid lists
     * every cid that DbManager reports as downloading, in that order. A JSONException is logged
     * and the partly filled object is still returned.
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

    public static void showMessageDialog(Context context, int title ,int message,int btntext, MaterialDialog.SingleButtonCallback mNeutralCallback) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.content(title).positiveText(message).title(btntext).onPositive(mNeutralCallback);
        MaterialDialog dialog = dialogBuilder.build();
        // With cancelable false, back presses and taps outside do not close the dialog; the
        // positive button, which runs mNeutralCallback, is the way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Decides whether the offline usage limit has run out for a signed-in user. If it has, the
     * method notifies the user, finishes the calling Activity and broadcasts
     * "finish_all_activities_close_app". With seamless data allowed it only records an online
     * access. Offline, the limit counts as reached in three cases. Today is after
     * offlineAccessData[0] and after offlineAccessData[2] with at least 7 whole days since [0].
     * Today is after [0] but before [2]. The stored open count is above 150. A null or empty user
     * id skips everything.
     */
    public static void checkOfflineLimit(Context context) {
        boolean flagVal = false;
        DatabaseHelper.getInstance(context);
        String deviceId = SessionState.getInstance().getDeviceId(context);
        String uId = DbManager.getInstance().getUserId(deviceId);
        DbManager.getInstance().getChannelId(deviceId, context);

        if (uId != null && uId.length() > 0) {
            if (!Utils.isSeamlessDataAllowed(context)) {
                String[] offlineAccessData = DbManager.getInstance().getAccessOfflineCheck(1);
                // The parsed value is discarded. A non-numeric count makes it throw
                // NumberFormatException out of this method, since only ParseException is caught
                // below.
                Integer.parseInt(offlineAccessData[1]);
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat(context.getApplicationContext().getResources().getString(R.string.standard_date_format), Locale.US);
                try {
                    Date oldDate, reallyMightBeFirstDate, obtainedDate;
                    // Formatting now and parsing it back with the same pattern drops whatever that
                    // pattern does not show, so today is compared with the stored dates at the
                    // pattern's precision.
                    obtainedDate = sdf.parse(sdf.format(new Date()));
                    String mOfflinefirstDate_day = offlineAccessData[2];
                    if ((mOfflinefirstDate_day != null) && (offlineAccessData[0] != null)) {
                        reallyMightBeFirstDate = sdf.parse(mOfflinefirstDate_day);
                        oldDate = sdf.parse(offlineAccessData[0]);
                        // Nothing happens when today is not after offlineAccessData[0], which
                        // includes a clock set back before that date.
                        if (obtainedDate.compareTo(oldDate) > 0) {
                            if (obtainedDate.compareTo(reallyMightBeFirstDate) > 0) {
                                long diff = obtainedDate.getTime() - oldDate.getTime();
                                // Whole days, truncated. 9 days and 23 hours gives 9 and reaches
                                // the limit; 6 days and 23 hours gives 6 and only refreshes the
                                // access record.
                                int daysdifference = (int) (diff / (1000 * 60 * 60 * 24));
                                if (daysdifference >= 7) {
                                    flagVal = true;
                                    Log.e("Daysdifference", daysdifference + "");
                                } else
                                    DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, false);
                            } else if (obtainedDate.compareTo(reallyMightBeFirstDate) < 0) {
                                // Today falls before offlineAccessData[2] while still after
                                // offlineAccessData[0]; this counts as over the limit at once.
                                flagVal = true;
                                Log.e("DaysdifferenceComp", obtainedDate.compareTo(reallyMightBeFirstDate) + "");
                            }
                        }

                    } else if ((mOfflinefirstDate_day == null) && (offlineAccessData[0] != null)) {
                        // Without a second date, a day passed since offlineAccessData[0] only
                        // refreshes the access record and never reaches the limit here.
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
                // The count is read again after the recordAccessOffline calls above, so it
                // includes any change they made. A count of 151 or more triggers the limit.
                int appOpenCount = Integer.parseInt(DbManager.getInstance().getAccessOfflineCheck(1)[1]);
                if (appOpenCount > 150) {
                    Log.e("appOpenCount", appOpenCount + "");
                    flagVal = true;
                }
            } else
                DbManager.getInstance().recordAccessOffline(context.getApplicationContext(), 1, true);

            // Reaching the limit requires an Activity context, because it is cast and finished
            // before the broadcast that closes the other screens.
            if (flagVal) {
                NotificationHandler.routeNotification(context , context.getResources().getString(R.string.systemmessage),context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
                SessionState.getInstance().setIsRefreshing(true);
                ((Activity) context).finish();
                Utils.sendLocalBroadcast("finish_all_activities_close_app", context, null);
            }
        }
    }

    /**
     * Returns the category itself when its sub type is "plugin" (any case), and otherwise the
     * app-wide AppVO. A null category also gives the AppVO. isScreenshotDisabled checks the
     * runtime type of the result to choose which screenshot flag to read.
     */
    public static Object getAppOrPluginVO(CategoryVO categoryVO) {
        AppVO appVO = SessionState.getInstance().getMeta().getApplicationVO();

        return categoryVO == null ? appVO : (categoryVO.getSubType().equalsIgnoreCase("plugin") ? categoryVO : appVO);
    }

    /**
     * Returns the class name of the first launcher activity whose package equals this app's
     * package, ignoring case. It returns null when none matches or the query throws.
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
     * Builds {type: "getShortJSON", data: {uid, cid}}. The channel id is looked up but not put in
     * the body.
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
     * Returns true when time is greater than now and the activity was not started with the
     * "fromSignIn" extra set to true. Callers pass the time spent in the background as time and
     * the MPin timeout in milliseconds as now. With a 60-second timeout, 61 000 ms away gives true
     * and 59 000 ms gives false. The context must be an Activity.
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

    public static boolean checkPlayServices(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // Without Play services a screen shows the error or closes; a service (e.g. a push with nobody signed in) only learns it.
        if(result != ConnectionResult.SUCCESS && !(context instanceof Activity)) {
            return false;
        }
        if(result != ConnectionResult.SUCCESS) {
            if(GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                // A problem the user can resolve shows the Play services dialog with request code
                // 9000. An unsupported device finishes the Activity instead. Both cases return
                // false.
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
     * Prefers the zip version of currentCategory, usually an environment's details object. It
     * falls back to catVO's version when currentCategory is null, has a null version, or its
     * getter throws.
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

    /**
     * Asks "GetAppMeta.aspx" for the user's meta. A reply with "meta" is wrapped as the only
     * element of a new array and marks the source as "n". A reply with "resp" is routed by code.
     * "2" and "0" are stored under the "response" default preference, "3" with sub_code "AL"
     * stores the lock details and locks the account, "5" and "11" fetch priority or prefetch
     * content instead, and "10" does nothing. A null reply, an unparseable reply or any other code
     * gives null.
     */
    public static JSONArray fetchAppMetaContent(String uid, Context context, String cId) {
        JSONArray jArray = null;
        ApiClient taskService = new ApiClient(context);
        String appMetJson = taskService.sendRequest(uid, "GetAppMeta.aspx", 9035);

        if(appMetJson !=  null) {
            try {
                JSONObject jObject = new JSONObject(appMetJson);
                // Runs for every reply that parses as JSON, before its keys are looked at.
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

    /**
     * Returns null for a null reply and for the "timedout" and "wrongsettings" markers. The source
     * tag is set from the path before parsing: "p" for priority, "recommend" for recommend and
     * "prefetch" for anything else. Then a "module" array is returned as it is. For the prefetch
     * source the whole object becomes a one-element array. A "resp" object stores its code under
     * "response" and returns null. Invalid JSON throws JSONException to the caller.
     */
    public static JSONArray fetchContentFromServer(String servicePath, String uid, Context context, String cId) throws JSONException {
        ApiClient taskService = new ApiClient(context);
        String json = taskService.sendRequest(uid, servicePath, 277);

        if(json == null || json.equalsIgnoreCase("timedout") || json.equalsIgnoreCase("wrongsettings"))
            return null;

        if(json.contains("\\\\"))
            json.replace("\\\\", "\\");

        if(servicePath.equalsIgnoreCase("GetPriorityContent.aspx")) {
            SessionState.getInstance().setSourceUrl("p");
        } else if(servicePath.equalsIgnoreCase("GetRecommendContent.aspx")) {
            SessionState.getInstance().setSourceUrl("recommend");
        } else {
            SessionState.getInstance().setSourceUrl("prefetch");
        }

        JSONObject jObject = new JSONObject(json);
        JSONArray jArray;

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

    /**
     * Builds {uid} for this device. A JSONException leaves the object empty.
     */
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

    /**
     * Bundles the title, url and local-view flag for the zip-downloaded notification. For a folder
     * parent, "catId" gets categoryname and "folderCategoryId" gets folderUrl; otherwise both
     * extras carry folderUrl. currentCategoryVO must not be null, because its name is read in both
     * branches.
     */
    public static void openCategoryView(Context mContext, CategoryVO catVO, CategoryVO currentCategoryVO, Boolean isLocal, String categoryname, String folderUrl, String visitUrl) {
        Bundle bundle = new Bundle();

        if(catVO != null && catVO.getDescription().equalsIgnoreCase("folderview")) {
            bundle.putString("title", Utils.getJsonStringFromUTF8(currentCategoryVO.getName()));
            bundle.putString("url", visitUrl);
            bundle.putBoolean("isLocalView", isLocal);
            bundle.putString("catId", categoryname);
            bundle.putString("folderCategoryId", folderUrl);
        } else {
            bundle.putString("title", Utils.getJsonStringFromUTF8(currentCategoryVO.getName()));
            bundle.putString("url", visitUrl);
            bundle.putBoolean("isLocalView", isLocal);
            bundle.putString("catId", folderUrl);
            bundle.putString("folderCategoryId", folderUrl);
        }

        NotificationHandler.showZipDownloadedNotification(mContext, 0,bundle);
    }

    /**
     * Returns true as soon as any of the listed su or Superuser paths exists. It only checks
     * whether those files exist and runs nothing.
     */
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

        for(String path : paths) {
            if(new File(path).exists())
                return true;
        }

        return false;
    }

    /**
     * Deserializes the text into a DataVO with flexjson. On any error it logs the problem and
     * returns a new, empty DataVO.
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
     * Returns the size of the first environment, in envList order, whose micro-app data measures
     * above zero. When none does, it returns the value for the last environment tried. With no
     * environment list only the prod suffix "" is measured. Example: envList ["_dev", ""] with 0
     * for "_dev" and 3.5 for "" returns 3.5.
     */
    public static double getEnvValue(Context context, CategoryVO catVO, String ct, String deviceId) {
        double value = 0;
        ArrayList<String> envList = catVO.getEnvList();
        if (envList != null && !envList.isEmpty()) {
            for (int i = 0; i < envList.size(); i++) {
                String env = envList.get(i);
                value = Utils.getMicroAppsSize(context, catVO, ct, env);
                if ((env.equals("") && value > 0) || value > 0) {
                    break;
                }

            }
        } else {
            value = Utils.getMicroAppsSize(context, catVO, ct, "");
        }
        return value;
    }

    /**
     * Starts a RegisterTask for the given ids with execute, which runs it on AsyncTask's serial
     * executor.
     */
    public static void runBackgroundTask(Context context, String cid, String cname) {
        RegisterTask rTask = new RegisterTask(context, cid, cname);
        rTask.execute();
    }

    /**
     * Appends errorId to the session's user id text and url to its token text, joined with "-", so
     * these two fields grow with every call. Starting from empty, errors 272 and then 9008 leave
     * the user id as "272-9008-". The exception goes to Crashlytics, and a
     * "?did=...&id=...&url=..." line is appended to "/dhq/logs.txt" in the files directory. Always
     * returns null.
     */
    public static String logCrashToFile(int errorId, final String url, final String encURL, final Context cnxt, Exception ex) {
        try {
            if (SessionState.getInstance().getUserId() != "")
                SessionState.getInstance().setUserId(SessionState.getInstance().getUserId() + errorId + "-");
            else
                SessionState.getInstance().setUserId(errorId + "-");
            if (SessionState.getInstance().getToken() != "")
                SessionState.getInstance().setToken(SessionState.getInstance().getToken() + "-" + url);
            else
                SessionState.getInstance().setToken(url);
            String logData = "?did=" + encURL + "&id=" + SessionState.getInstance().getUserId() + "&url=" + SessionState.getInstance().getToken();

            FirebaseCrashlytics.getInstance().recordException(ex);

            // writeToFile creates the "/dhq" folder under the files directory when the log file is
            // missing, and with append true it adds a new line after each entry.
            Utils.writeToFile(logData, "logs.txt", true, cnxt);
        } catch (Exception e1) {
            //Suppressed exception
        }

        return null;

    }

    /**
     * Maps a failed action name to its local broadcast. For "submitPendingResponses" it also shows
     * a system notification chosen by subSource: "resp", "offline" or "timedout". Other sources
     * and sub-sources do nothing.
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

	public static Bitmap bitmap;
	public static boolean statusFlag;
	public static boolean toggleFlag;

	/**
	 * Returns true when any running process name, running service process name or service class
	 * name contains "frida"; the equalsIgnoreCase tests also catch "frida-server" written in other
	 * case. Every entry is checked and the loops do not stop at a match. An exception logs a
	 * message to Crashlytics and returns what was found up to that point.
	 */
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

	/**
	 * Picks an environment's details object: "" gives prod, "_dev" gives dev, "_beta" gives beta,
	 * and any other suffix gives null. Only category id "0" together with an empty suffix returns
	 * the category itself.
	 */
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

	/**
	 * Makes the same choice as selectDetailsBySuffix but falls back to the category itself when
	 * that gives null, so a non-null cat never yields null.
	 */
	public static CategoryVO getDetailsOrDefault(CategoryVO cat, String suffix) {
		CategoryVO details = selectDetailsBySuffix(cat, suffix);
		return details != null ? details : cat;
	}

	/**
	 * Measures the local data of one environment of a micro app. It tries the unpacked folder for
	 * the current version, then the one for the old version, then the unversioned path, and takes
	 * the first that exists. If none does, it measures the zip and returns 0 when that is missing
	 * too. Example: id "12", version "3" and suffix "_dev" give files/dhq/ZIPS/cat12_3_dev, and
	 * the unversioned path is cat12_dev.
	 */
	public static double getMicroAppsSize(Context c, CategoryVO cat, String folderName, String suffix) {
		CategoryVO details = getDetailsOrDefault(cat, suffix);
		String currentVersion = getCurrentVersionCode(cat, details);
		File microAppsPath = new File(getZipCategoryPath(c, folderName, currentVersion, suffix));
		String oldVersion = getOldZipVersion(cat, details);
		File microAppsPathOldVersion = new File(getZipCategoryPath(c, folderName, oldVersion, suffix));
		File microAppsZipPath = new File(getZipCategoryPath(c, folderName, suffix));

		File existing = getFirstExistingFile(microAppsPath, microAppsPathOldVersion, microAppsZipPath);
		if (existing == null) {
			// getCategoryKey gives "cat" + id + suffix, the zip's base name inside /dhq/ZIPS, so
			// "12" and "_dev" look for cat12_dev.zip.
			String zipFileName = getCategoryKey(folderName, suffix);
			if (isZipDownloaded(c, zipFileName)) {
				logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file available");
				return getZipFileSizeMb(c, zipFileName);
			}
			logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file not available but marked as complete in DB (Should never be reached)");
			return 0;
		}
		logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Local Package Found and Available");
		return getFolderSize(getFirstExistingFile(microAppsPath, microAppsPathOldVersion, microAppsZipPath));
	}

	/**
	 * Starts a RegisterTask that also gets the image view, again on the serial executor.
	 */
	public static void loadGifAsync(Context c, String uid, String cid, GifImageView imageview) {
		new RegisterTask(c, uid, cid, imageview).execute();
	}

	/**
	 * Copies the notification fields from inBundle onto ni and sets "notificationPage". In
	 * optional-catId mode an empty or missing "catId" is left off the intent; otherwise "catId" is
	 * always put, as an empty string when absent. "message", "hidden_payload" and "cid" are copied
	 * without defaults, so absent keys become null extras.
	 */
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

	/**
	 * Calls loginViaOAuth with tokenType as the request and clientId as its extra argument; token
	 * is not used. Exceptions are logged and give null.
	 */
	public static String loginSafely(Context c, String token, String clientId, String tokenType) {
		try {
			return loginViaOAuth(c, tokenType, clientId);
		} catch (Exception e2) {
			logMessage("i", TAG, String.valueOf(e2.getMessage()));
		}
		return null;
	}

	/**
	 * An empty checksum or the text "null" skips the check and returns true. Otherwise the file is
	 * hashed with SHA-1 in 1 KiB reads, and the hex digest is compared with the checksum ignoring
	 * case. A mismatch is reported to Crashlytics with both values. A read failure leaves the
	 * digest empty, so any real checksum then fails the comparison.
	 */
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
				// Adding 0x100 before formatting and dropping the first character pads each byte
				// to two hex digits. Byte 0x0a formats as "10a" and becomes "0a".
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			generatedSHA1 = sb.toString();
		} catch (Exception e) {
		}
		try {
			if (!generatedSHA1.equalsIgnoreCase(checkSum)) {
				logMessage("e", "Different Checksum : ", generatedSHA1 + " " + checkSum);
				// Thrown only so that the catch right below records a non-fatal with both
				// checksums attached; it never leaves this method.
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

	/**
	 * Turns a JSON array of category ids into the categories from the session meta whose zip
	 * download is forced. A category qualifies when its zip type is "FORCE" and its description is
	 * localview or internalview, checked on the category and then on its prod details. Empty ids
	 * and ids missing from the meta are skipped.
	 */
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

	/**
	 * Posts {type, data: {uid, time_spent, ab_id, plugin_version}} to "TimeSpent.aspx".
	 * plugin_version is present only when a category is given, and it is "" for a null, empty or
	 * "null" zip version.
	 */
	public static void hitTimeSpent(Context c, long timeSpent, String abId, CategoryVO category, String type) {
		String timeSpentValue = "" + timeSpent;
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(c)));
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
			new ApiClient(c).sendRequest(c, request.toString(), "TimeSpent.aspx", false, 276);
		} catch (JSONException e) {
			logException(e, "hitTimeSpent", "Utils");
		}
	}

	/**
	 * Returns {type: "saveToDb", data: {uid, cid, channel_id, save_from}} as text.
	 * HitGenericApiTask later reads the cid back out of "data".
	 */
	public static String putSaveToDBJson(Context c, String cid, String saveFrom) {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(c)));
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

	/**
	 * Finds categoryId among the meta's top-level actions and among folder children, then starts
	 * cls with that category's title, url and ids. A match inside a folder puts the folder's id in
	 * "catId" and the child's id in "folderCategoryId". With no match, a new empty CategoryVO
	 * supplies the extras.
	 */
	public static void startActionButtonActivity(Context c, Class cls, String categoryId, String notId, Intent intent) {
		Intent in = new Intent(c, cls);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CategoryVO catDetails = new CategoryVO();
		String folderId = "";
		for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {
			if (SessionState.getInstance().getMeta().getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
				CategoryVO folder = SessionState.getInstance().getMeta().getActionarray().get(i);
				for (int j = 0; j < folder.getActionarray().size(); j++) {
					// After a match inside a folder, categoryId holds the folder's id for the rest
					// of the scan and for the "catId" extra.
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
		in.putExtra("title", getJsonStringFromUTF8(catDetails.getName()));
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
		// When an incoming intent is given it must carry extras. "is_action" and its data are
		// copied only when that flag is set, and the notification fields are always copied.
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

	/**
	 * Works like getCurrentVersionCode, but for the old zip version: the details object's value
	 * wins unless it is null.
	 */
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

	/**
	 * Fetches "GetContent.aspx". A "module" array is returned with the source set to "n". A "resp"
	 * reply is routed by code. "5", "11" and "12" fetch again from the priority, prefetch or
	 * recommend service, "2" and "0" are stored under "response", and "10" does nothing. Anything
	 * else, including a null reply, gives null, and invalid JSON throws JSONException.
	 */
	public static JSONArray requestContent(String URL_END_POINT, Context context, String action) throws JSONException {
		JSONObject jsonObj = null;
		String response = new ApiClient(context).sendRequest(URL_END_POINT, "GetContent.aspx", 9035);
		if (response != null) {
			jsonObj = new JSONObject(response);
			if (jsonObj.has("module")) {
				SessionState.getInstance().setSourceUrl("n");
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

	/**
	 * Returns the index of the first entry whose id equals category's id, ignoring case, or -1
	 * when there is none.
	 */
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

	/**
	 * Builds the third-party login body. channel_name is filled only when the caller is
	 * ThirdPartyLoginActivity and its static channelName is not empty. is_rooted is 1 when
	 * isDeviceRooted finds any su path. An error is logged and the body built so far is returned.
	 */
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
			userJson.put("is_rooted", isDeviceRooted() ? 1 : 0);
		} catch (Exception e) {
			logException(e, "putUserJson", "ThirdPartyLoginActivity");
		}
		return userJson.toString();
	}

	/**
	 * Creates and starts the session stopwatch only when none exists, so calling it again while
	 * one runs does nothing. stopAppTimer sends its elapsed seconds and clears it, so the next
	 * call starts a fresh count.
	 */
	public static void initSessionCallback() {
		if (SessionState.getInstance().getCallback() == null) {
			SessionState.getInstance().setCallback(new Stopwatch());
			SessionState.getInstance().getCallback().start();
		}
	}

	/**
	 * An empty uid wipes the whole database; any other uid clears only that user's tables. Then
	 * the method cancels the poll alarm and deletes the dhq folders on external storage and in the
	 * files directory, the .Fabric folder and the databases directory. It also releases the
	 * database helper and empties the cache directory.
	 */
	public static void clearAllData(Context c, String uid) {
		if (uid.equals("")) {
			DbManager.getInstance().clearDatabase(c);
		} else {
			DbManager.getInstance().clearAllTables(c, uid);
		}
		PollReciever.cancelAlarm(c);
		// A missing folder causes no error: deleteRecursively then only calls delete, which
		// returns false.
		deleteRecursively(new File(Environment.getExternalStorageDirectory().toString() + "/dhq"));
		deleteRecursively(new File(c.getFilesDir(), "/dhq"));
		deleteRecursively(new File(c.getFilesDir(), "/.Fabric"));
		String path = c.getFilesDir().getPath();
		// Cuts the last segment off the files directory path, so "/data/user/0/pkg/files" gives
		// "/data/user/0/pkg", and "/databases" is then appended.
		String packageName = path.substring(0, path.lastIndexOf("/"));
		FileUtils.deleteDatabases(c, c.getDatabasePath(packageName + "/databases"));
		DatabaseHelper.releaseInstance();
		clearCache(c);
		logMessage("e", "Clear All", "Success");
	}

	/**
	 * Both ends are included. min 3 and max 5 give nextInt(3) + 3, which is 3, 4 or 5. A max below
	 * min makes nextInt throw IllegalArgumentException.
	 */
	public static int randomInRange(int min, int max) {
		Random random = new Random();
		return random.nextInt((max - min) + 1) + min;
	}

	/**
	 * Compares currentDate with the first 10 characters of the stored access token. On a match it
	 * returns checkOfflineLimit2's token status (-1, 0 or 1), otherwise 0. The token must have at
	 * least 10 characters or substring throws.
	 */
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

	/**
	 * Without Play services it only logs. When no token is stored for this app version, it asks
	 * FCM for one. When a stored token differs from the one DbManager holds, it sends the stored
	 * token to the server.
	 */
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

	/**
	 * Runs only when seamless data is allowed. The type comes from the given type, with "video"
	 * mapped to "v". An empty type, or one not listed, takes the URL's extension instead: "mp4"
	 * becomes "v", "mp3" becomes "audio", "pdf" stays, and anything else is kept as the extension.
	 * Example: an empty type and a URL ending in "/talk.mp3" give type "audio" and, without a
	 * name, title "talk.mp3".
	 */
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
			// Records progress 0 of 1 and, if absent, a downloading row before the download
			// starts, so startVideoDownload finds that row and does not insert another.
			updateDownloadProgress(0, 1, vo, cid);
			startVideoDownload(url, cid, vo, context, null, 3);
		}
	}

	/**
	 * Finishes every non-null entry in the session's favorites, items and history lists, all of
	 * which must hold DialogThemeActivity instances or the cast throws. It then clears the lists
	 * and cancels every notification. With cancelAll true, cancelNotification ignores the id and
	 * resets the paging counters each time.
	 */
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

	/**
	 * Defaults to true when the key is missing, or when it is stored with another type and
	 * getBoolean throws.
	 */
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

	/**
	 * Any exception from registration is logged here instead of reaching the caller.
	 */
	public static void registerReceiverSafely(Context context, IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
		try {
			context.registerReceiver(broadcastReceiver, intentFilter);
		} catch (Exception e) {
			logException(e, "", "");
		}
	}

	/**
	 * When the session is ready and the caller's class is exactly ListActivity, not a subclass,
	 * the screen is started for result with request code 30 through currentActivity. Otherwise it
	 * starts normally with SINGLE_TOP. The flag isActionbuttonActivity goes into the "search"
	 * extra and the key into "uid".
	 */
	public static void startActivityWithExtras(int position, Context context, String key, final Class<?> activityclass, final boolean isActionbuttonActivity, final boolean isCascadeQuiz, String perishInfo, String cid) {
		Intent i;
		if (SessionState.getInstance().isReady() && context.getClass().equals(ListActivity.class)) {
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
		if (SessionState.getInstance().isReady() && context.getClass().equals(ListActivity.class)) {
			logMessage("d", TAG, "starting activity for result from utils");
			currentActivity = (ListActivity) context;
			currentActivity.startActivityForResult(i, 30); // launch to open activity from list activity
		} else {
			context.startActivity(i);
		}
	}

	public static boolean isEnabled;

	/**
	 * Clears the stored preferences (keeping the host settings) and the app's private data folders
	 */
	public static void clearAppData(Context context) {
		try {
			SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String hostType = defaultPreferences.getString("hostType", "");
			String protocol = defaultPreferences.getString("protocol", "");
			String hostName = defaultPreferences.getString("hostName", "");
			SharedPreferences.Editor editor = defaultPreferences.edit();
			// The three host values read above are written back after clear(), under key names
			// ending in "Pref".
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
			// Crash reporting is switched off along with clearing the opt-in preference above.
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
			// Only direct children are deleted. A child that is itself a non-empty directory
			// stays, because File.delete fails on it.
			File xwalkDir = new File("/data/data/com.drona5/app_xwalkcore");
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
		// Runs even when clearing preferences failed. With an empty uid, clearAllData then wipes
		// the whole database and the app's folders.
		clearAllData(context, "");
	}

	/**
	 * Returns true when both categories have the same id and the first one has a prod, beta or dev
	 * details object that the second one lacks
	 */
	public static boolean hasAddedDetails(CategoryVO first, CategoryVO second) {
		boolean added = false;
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
		// Matches the release string by substring in this order, so "4.0.3" gives "Ice Cream
		// Sandwich" and "4.4.2" gives "Kitkat". Releases that are not listed give "".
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

	/**
	 * Only the intent reaches the service; the metaVO argument is not passed on.
	 */
	public static void startInsertService(Context context, MetaVO metaVO) {
		context.startService(new Intent(context, InsertInDataBaseService.class));
	}

	public static void registerForPushToken(final Context context) {
        // Run a background thread to get the FCM registration token
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                final String[] token = {""};
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                try {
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

	/**
	 * A null category shows a short toast. Otherwise openCategory chooses the screen, and there
	 * the context must be an Activity.
	 */
	public static void openMicroAppShortcut(Context context, CategoryVO categoryVO) {
		if (categoryVO != null) {
			Intent intent = new Intent(context, ActionButtonWebview.class);
			openCategory(context, intent, categoryVO);
		} else {
			Toast.makeText(context, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * clearAppData clears preferences, app folders and the database; notifications and the
	 * launcher badge count are cleared after that.
	 */
	public static void resetAppState(Context context) {
        clearAppData(context);
        clearNotifications(context);

        // Clear badge count
        NotificationHandler.clearBadgeCount(context);
    }

	/**
	 * Reads the flag from the plugin category when the screen belongs to one, and otherwise from
	 * the app meta. Any other result type gives false.
	 */
	public static boolean isScreenshotDisabled(AbstractAppPauseActivity activity) {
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
		// System.gc is only a request that the runtime may ignore. Here it is made on AsyncTask's
		// serial executor.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("ddd", "GC invoked");
				System.gc();
			}
		});
	}

	public static void registerLocalReceiver(Context context, IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
		LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(context);
		broadcastHelper.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * attachCategoryToIntent looks up the internal-view category whose open code is "statusview"
	 * and, if one is found, adds its ids and title with screen type 5. The screen then opens in a
	 * new, separate task. isLock makes startIntentActivity finish the calling Activity.
	 */
	public static void openNotificationPage(Context context, Bundle hasBundleExtras, boolean isLock) {
		Intent i = new Intent(context, ActionButtonWebview.class);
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

    /**
     * Only error code 100 is handled. cid is a three-character prefix, then the category id, then
     * an optional "_" and environment name. "cat12_dev" gives category "12" and switch "_dev", and
     * "cat12" gives "12" and "". The method removes the downloading row, clears the download flag
     * on the matching environment details at top level and inside folders, and starts the insert
     * service to save the meta. A match with download type "OPT" opens the category view unless
     * the session is completed.
     */
    public static void onZipDownloadComplete(Context context, int errorcode, String cid) {
		if (errorcode == 100) {
			Utils.fillMetaVoIfEmpty();
			String[] ids = cid.substring(3).split("_");
			String contentswitch = "";
			boolean isCategoryActionBtn = true;
			if (ids.length > 1) {
				String switchId = ids[1];
				if (!switchId.equalsIgnoreCase("")) {
					contentswitch = "_" + switchId;
				}
			}

			String categoryId = ids[0];

			if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
				DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
			}
			CategoryVO categoryvo = null;
			// Set when the downloaded zip has the optional download type
			boolean downloadComplete = false;
			for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {

				if (((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).getCategoryId().equals(categoryId)) {
					categoryvo = (CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i);
					CategoryVO switchedCategory = getDetailsOrDefault((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i), contentswitch);
					switchedCategory.setDownloadZip(false);
					Utils.startInsertService(context, SessionState.getInstance().getMeta());
					if (switchedCategory.getZipDownloadType().equals("OPT")) {
						downloadComplete = true;
					}
					logMessage("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + categoryId + contentswitch);
				}
			}
			CategoryVO categoryvo1 = null;
			for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {

				if (((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).getDescription().equalsIgnoreCase("folderview")) {
					CategoryVO folder = (CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i);
					for (int j = 0; j < folder.getActionarray().size(); j++) {
						if (((CategoryVO) folder.getActionarray().get(j)).getCategoryId().equals(categoryId)) {
							CategoryVO switchedCategory = getDetailsOrDefault((CategoryVO) folder.getActionarray().get(j), contentswitch);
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
					// Set to false for every folder among the actions, not only the one holding
					// the match, so the presence of any folder makes the local flag passed below
					// false.
					isCategoryActionBtn = false;
				}
			}
			// categoryvo1 stays null for a top-level match, so openCategoryView then builds the
			// non-folder bundle.
			if (!SessionState.getInstance().isCompleted() && downloadComplete) {
				openCategoryView(context, categoryvo1, categoryvo, isCategoryActionBtn, categoryId, categoryId, "");
			}
		}
	}

	/**
	 * Boolean true, Integer 1, "1" and "true" give true. Every other value gives false, including
	 * "TRUE" and Long 1, because equals compares types. value must not be null.
	 */
	public static Boolean toBooleanValue(Object value) {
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

	/**
	 * getSystemService with a class needs API 23 and ShortcutManager exists from API 25. Before
	 * that the call fails, and the exception is caught and logged.
	 */
	public static void removeAllShortcuts(Context context) {
		try {
			context.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
		} catch (Exception e) {
			logException(e, "removeAllQuickActions", "Utils");
		}
	}

	/**
	 * When a session stopwatch exists, posts its elapsed seconds as {type: "app", data: {uid,
	 * channel_id, time_spent}} to "TimeSpent.aspx", then stops and clears it. The next
	 * initSessionCallback then starts a fresh count. Without a stopwatch nothing is sent. If
	 * building the body fails, the request still goes out with what was filled.
	 */
	public static void stopAppTimer(Context context) {
		try {
			DatabaseHelper.getInstance(context);
			if(SessionState.getInstance().getCallback() != null ) {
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
				SessionState.getInstance().getCallback().stop();
				SessionState.getInstance().setCallback(null);
			}

		} catch (Exception e) {
			logException(e, "stopAppTimer", "Utils");
		}
	}

	/**
	 * With cancelAll true the id is ignored. In both cases the session's page size, page index and
	 * retry count are reset to 0.
	 */
	public static void cancelNotification(Activity activity, int notificationId, boolean cancelAll) {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
		if (!cancelAll) {
			notificationManager.cancel(notificationId);
		} else {
			notificationManager.cancelAll();
		}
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
		// markFavorites changes the lists in place: ids in updateJsonArray get favorite 1, ids in
		// removeJsonArray get 0, and folders are searched recursively.
		markFavorites(actions, updateJsonArray, removeJsonArray);
		markFavorites(categories, updateJsonArray, removeJsonArray);
		SessionState.getInstance().getMeta().setActionarray(actions);
		SessionState.getInstance().getMeta().setCategoryarray(categories);
		// Saving and reading back replace the session meta with the stored copy, so references to
		// the old meta object do not see later changes.
		DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
		SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
	}

	/**
	 * Reads the flag that setTimeChanged writes; callers pass the "timeChangedDialog" preferences.
	 * context is not used.
	 */
	public static boolean isTimeChanged(Context context, SharedPreferences preferences) {
		return preferences.getBoolean("isTimeChanged", false);
	}

	/**
	 * Checks for root, instrumentation ports, a running frida server and a compromised activity,
	 * and reports a detected device to Crashlytics
	 */
	public static boolean isDeviceCompromised(Context context) {
		boolean compromised = false;
		try {
			compromised = isDeviceRooted();
			// The checks run in order and stop at the first true one. Each socket probe can wait
			// up to 60 seconds when nothing answers, and isFridaDetected casts the context to
			// Activity.
			if (new RootBeer(context).isRooted()
					|| isHostReachable("12.0.8", 27042, 60000) || isHostReachable("12.0.8", 27043, 60000)
					|| isHostReachable("127.0.0.1", 27042, 60000)
					|| isFridaServerRunning()
					|| isFridaDetected((Activity) context)) {
				compromised = true;
				// Thrown only to reach the catch below, which reports to Crashlytics; the method
				// still returns true.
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
			if (dataVO.getType().equalsIgnoreCase("v")) {
				folderPath = StoragePaths.externalStorageDir + "//dhq/Videos";
			} else if (dataVO.getType().equalsIgnoreCase("audio")) {
				folderPath = StoragePaths.externalStorageDir + "//dhq/Audios";
			} else if (dataVO.getType().equalsIgnoreCase("pdf")) {
				folderPath = StoragePaths.externalStorageDir + "//dhq/PDF";
			}
			File[] files = new File(folderPath).listFiles();
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					// A file name without a dot makes indexOf return -1 and substring throw. That
					// ends the whole scan, and the exception is logged.
					String baseName = name.substring(0, name.indexOf("."));
					String extension = name.substring(name.lastIndexOf("."));
					// Matches files whose name before the first dot equals the session's old
					// category id, e.g. "123.mp4" for id "123". Both database rows are renamed and
					// the file becomes the new id plus the same extension.
					if (file.isFile() && baseName.equals(SessionState.getInstance().getOldCategoryId())) {
						DbManager.getInstance().renameDataRowID(SessionState.getInstance().getOldCategoryId(), SessionState.getInstance().getNewCategoryId(), dataVO);
						DbManager.getInstance().renameVideoDownloadCid(SessionState.getInstance().getOldCategoryId(), SessionState.getInstance().getNewCategoryId());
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
					context.unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {}
			};
			// Flag 1 is BIND_AUTO_CREATE, so binding creates the service when it is not running.
			// The connection unbinds inside onServiceConnected, so the binding lasts only for that
			// check.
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

	/**
	 * Compares ids with equals, so case matters, and returns the first match. Every entry must be
	 * a CategoryVO; a null list gives null.
	 */
	public static CategoryVO findCategoryById(ArrayList list, String categoryId) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (((CategoryVO) list.get(i)).getCategoryId().equals(categoryId)) {
					return (CategoryVO) list.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Returns getZipCategoryPath with an empty suffix: key "12" and defaultValue "3" give
	 * files/dhq/ZIPS/cat12_3.
	 */
	public static String getStringValue(Context context, String key, String defaultValue){
		return Utils.getZipCategoryPath(context, key, defaultValue, "");
	}

	/**
	 * Runs "ps" and looks for "frida-server" in its whole output, which is also logged at debug
	 * level. An I/O error or an interruption gives false.
	 */
	public static boolean isFridaServerRunning() {
		boolean running = false;
		Process process = null;

		try {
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
				// An empty replacement followed by appendCodePoint adds the character literally;
				// using the character as the replacement text would make "\" and "$" special.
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
			// The regex "\\\\n" matches a backslash followed by n, so those two characters become
			// a real line break, and "''" becomes "'".
			return buffer2.toString().replaceAll("\\\\n", "\n").replaceAll("''", "'");
		} catch (Exception e) {
			return buffer2.toString().replaceAll("\\\\n", "\n");
		}
	}

	/**
	 * Saves a non-empty token together with the current version code in the preferences named
	 * after the context's class. It is therefore found again only through a context of the same
	 * class. getRegistrationId treats a stored version that differs from the current one as no
	 * token.
	 */
	public static void storeRegistrationId(Context context, String registrationId) {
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
	 * Right-aligns each dot-separated part to width 4 and compares the joined strings. "1.10"
	 * becomes "   1  10" and "1.9" becomes "   1   9", and because a space sorts before "1",
	 * "1.10" is the greater. A version with more parts makes a longer string, so "1.2.0" is
	 * greater than "1.2".
	 */
	public static boolean isVersionGreater(String firstVersion, String secondVersion) {
		int compareTo = padDotSegments(firstVersion).compareTo(padDotSegments(secondVersion));
		return (compareTo < 0 ? "<" : compareTo > 0 ? ">" : "==").equalsIgnoreCase(">");
	}

    /**
     * Keeps non-hidden categories whose name contains search, with case mattering; the
     * equalsIgnoreCase branch also keeps names that equal search apart from case. Search "news"
     * keeps "News" and "latest news" but not "Latest News".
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

    /**
     * cid "12" with file_type "_dev" gives files/dhq/ZIPS/cat12_dev; a file_type of ".zip" gives
     * the zip's own path.
     */
    public static String getZipCategoryPath(final Context context, final String cid, final String file_type) {
        final String filePath = context.getFilesDir() + "/dhq/ZIPS/cat" + cid + file_type;
        return filePath;
    }

    /**
     * cid_sub "12", fileName "3" and file_type "_dev" give files/dhq/ZIPS/cat12_3_dev, the
     * versioned folder of one environment.
     */
    public static String getZipCategoryPath(final Context context, final String cid_sub, final String fileName, String file_type) {
        final String filePath = context.getFilesDir() + "/dhq/ZIPS/cat" + cid_sub + "_" + fileName + file_type;
        return filePath;
    }

    /**
     * Guesses from the name's extension only, using URLConnection's table; unknown extensions give
     * false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Takes the "auth" or "uid" value from a JSON response, or uses the raw response when it is
     * not JSON. "A", "AD" and "D" restart login and store an account-expired notice; "DA" logs out
     * and restarts login; "L" records a logout. Each of these returns "activitydestroyed". Any
     * other value must parse as an integer. -1 is logged as a failure. Any other number is saved
     * as the user id, after which a foreground call opens MPin or home and finishes the Activity,
     * and a background call refreshes content; null is returned then.
     */
    public static String handleAuthResponse(String response, String deviceId, Context context, boolean fromBackground, boolean registerDevice) {
        String value = null;
        String emailId = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
        try {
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
            if (responseCode.equalsIgnoreCase("A") || responseCode.equalsIgnoreCase("AD") || responseCode.equalsIgnoreCase("D")) {
                Utils.restartLogin(context);
                String message = context.getResources().getString(R.string.msgbox_description_account_expired);
                // An empty support email makes the notice end with the default support id string
                // instead.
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
                restartLogin(context);
                return "activitydestroyed";
            } else if (responseCode.equalsIgnoreCase("L")) {
                DbManager.getInstance().deleteNotification("18");
                String errorMessageContent = "RESP: " + responseCode;
                logCrashToFile(272, errorMessageContent, deviceId, context, null);
                // Only a foreground call with an Activity that is not finishing marks the stored
                // user as logged out and shows the logout notice.
                if (!fromBackground && !((Activity) context).isFinishing()) {
                    SessionState.getInstance().getMeta().getUserVO().setLogout(true);
                    DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                            context.getResources().getString(R.string.logout_successfull), 26, 0, false, "");
                }
                return "activitydestroyed";
            }
            // A value that is not a number, such as an unknown letter code, throws
            // NumberFormatException here, and the catch below logs it as a "UID:" error.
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
                    // deviceId fills refreshCategories' userId parameter and userId fills its from
                    // parameter; refreshCategories looks the first one up in the device_id column
                    // of user_id_table.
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
        return null;

    }

    /**
     * Returns the absolute distance in milliseconds between currentDate and the point one week
     * after lastWritten. It returns 0 when currentDate is not later than lastWritten or a date
     * fails to parse. With lastWritten on day 1 and currentDate on day 3: |2 days - 7 days| = 5
     * days = 432 000 000 ms. With currentDate on day 10 the result is 2 days.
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

    /**
     * Converts the GMT "yyyy-MM-dd HH:mm:ss" text to local time and parses it in the local zone,
     * which gives the actual instant in epoch milliseconds. A bad value gives 0. The first parse
     * only checks the format and throws before any conversion.
     */
    public static long parseDateTimeMillis(String filserver_dt) {
        long fileLastModified = 0L;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            sdf.parse(filserver_dt);
            Date d = sdf.parse(Utils.convertGmtToLocal(filserver_dt));
            fileLastModified = d.getTime();


        } catch (Exception ex) {
            logException(ex, "", "");
        }
        return fileLastModified;
    }

    /**
     * listFiles returns null for a non-directory or an unreadable one. The resulting exception is
     * swallowed, so the size counted so far is returned. A plain file gives its own length.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isFile())
            return dir.length();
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
     * Applies the Gregorian rule to the current calendar year: years divisible by 400 are leap
     * years, other century years are not, and other years divisible by 4 are.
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
     * Acts on the code and returns it unchanged. "A", "D", "AD", "DA" and "L" each restart login,
     * log the user out and store the account-expired notice; other codes pass through untouched.
     * fromBackground and registerDevice are not used.
     */
    public static String checkAccountStatus(String response, String deviceId, Context context, boolean fromBackground, boolean registerDevice) {
        try {
            String responseCode = response;
            if (responseCode.equalsIgnoreCase("A") || responseCode.equalsIgnoreCase("D") || responseCode.equalsIgnoreCase("AD") ||
                    responseCode.equalsIgnoreCase("DA") || responseCode.equalsIgnoreCase("L")) {
                Utils.restartLogin(context);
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
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the front and removes
     * the screens above it. isCallFinish requires an Activity context. Failures are only printed.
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
     * Multiplies the value by the density factor: xhdpi by 2, hdpi by 1.5 with truncation, mdpi by
     * 1 and xxhdpi by 3, while ldpi gives 0. For example, 25 on hdpi gives 37. getDensityBucket
     * returns "hdpi" for a context that is not an Activity.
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
     * Chooses a browser package that supports custom tabs. If only one does, that one is used.
     * Otherwise the default handler is used when it supports them and no app has a specialised
     * handler for the URL. Failing that, the first installed name from the fixed list below is
     * used, and null comes back when no package supports custom tabs.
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
            // A package counts as supporting custom tabs when it resolves a service for this
            // action.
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


    /**
     * Compares class names exactly. On Android 8 and later getRunningServices returns only the
     * calling app's own services.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts interrupted work recorded in the database. A downloading cid with a content row and
     * an active status restarts. Videos ("v") restart from the stored chunk index URL and audio
     * from the content URL, each only on Wi-Fi unless isForceResume; any other type restarts at
     * once. A cid without a content row is treated as a micro-app zip id and restarts from its
     * environment's designation URL. Then every upload still marked as uploading is enqueued
     * again.
     */
    public static void resumeDownloadsAndUploads(Context context, boolean isForceResume) {
        try {
            ArrayList<String> vidCidList = DbManager.getInstance().getDownloadingVideoIds();
            for (int i = 0; i < vidCidList.size(); i++) {
                String exdiSub = vidCidList.get(i);
                DataVO dataVo = DbManager.getInstance().getDataByCid(exdiSub);
                Boolean isDownload = DbManager.getInstance().recordExists(exdiSub, "video_downloading_table", "_videocid");
                if (DbManager.getInstance().recordExists(exdiSub, "data", "_cid")) {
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
                    // Zip ids look like "cat12_dev": the first three characters are dropped, "12"
                    // is the category, and the part after "_" becomes the suffix "_dev".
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
                            Utils.startVideoDownload(Utils.getDetailsOrDefault(categoryVo, cidSub).getDesignation(), exdiSub, dataVo, context, null,2);
                        }
                    }
                }
            }
            ArrayList<UploadedVO> uploadingList = DbManager.getInstance().getUploadingFiles();
            for (int i = 0; i < uploadingList.size(); i++) {
                UploadedVO uploadedVO = uploadingList.get(i);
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
     * With the show-MPin-after-login switch on, it resets the session and moves to MPin, carrying
     * over a launcher "shortcut_open_microapp" request. Otherwise, when session meta exists, it
     * opens home. With MPin enabled, home opens on a new cleared task with "fromSignIn" set, so
     * isFreshLaunchAfter returns false for that screen; without MPin it opens through
     * startIntentActivity. The context must be an Activity, and it is finished when a screen is
     * started.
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
                    Intent intent = HomeIntentFactory.buildStartIntent(context, bundle, true);
                    intent.putExtra("fromSignIn", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    Utils.startIntentActivity(context, HomeIntentFactory.buildStartIntent(context, bundle, true), true);
                }
            }
            // The static contentSent flag makes the two background services start at most once per
            // process.
            if (!BackGroundContentReciever.contentSent) {
                BackGroundContentReciever.contentSent = true;
                // The timed content ping and the five-day push registration resend start with the session.
                context.startService(new Intent(context, BackGroundContentReciever.class));
                context.startService(new Intent(context, com.cysaro.dronalite.services.BackGroundContentReciever_New.class));
            }
        }
    }

    /**
     * Moves rather than copies: the source is deleted after the copy and also after any failure,
     * and true is returned in both cases. Destination files are opened in append mode, so an
     * existing file gets the new bytes added after its old ones.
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
     * Returns now minus the given date in milliseconds, with both read in GMT using the standard
     * date format. It returns 0 when the date is now or later or does not parse. Formatting now
     * and parsing it back cuts it to the format's precision, and referenceDate is not used.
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


    /**
     * Runs when a screen resumes. Online, it clears the time-changed flag. If the app was marked
     * as backgrounded, it measures the time away, runs the offline-limit check on a new thread and
     * resets the session and API client. It then shows MPin when MPin is enabled, a user exists,
     * MPin is not already on top and the absence exceeded the timeout or a time change forced it,
     * and starts a content fetch. A time-changed flag that is still set at the end shows the
     * offline-limit notice.
     */
    public static void handleAppResume(final Context context, final SharedPreferences sharedPreferences) {
        try {
            if (isNetworkConnected(context)) {
                setTimeChanged(context, context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE), false);
            }
            if (sharedPreferences.getBoolean("isAppInBackground", false)) {

                int userDefinedTime = SessionState.getInstance().getMeta().getApplicationVO().getMpinTimeOutInterval();
                lastCheckTime = Calendar.getInstance().getTimeInMillis();
                // cachedAvailableMemory holds the time setAppInBackground last ran, so this is the
                // time away: backgrounded at 10 000 and resumed at 70 000 gives 60 000 ms.
                long millisSinceLastCheckInBackground = lastCheckTime - cachedAvailableMemory;

                boolean freshLaunchCallBackgroundScreen = isFreshLaunchAfter(millisSinceLastCheckInBackground, secondsToMillis(userDefinedTime), context);
                if (!freshLaunchCallBackgroundScreen) {
                    if (cachedTotalMemory != 0) {
                        cachedAvailableMemory = cachedTotalMemory;
                    }
                }
                cachedTotalMemory = cachedAvailableMemory;
                StoragePaths.contentFetched = false;
                // The offline check runs on its own thread and may finish the Activity while the
                // rest of this method goes on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.checkOfflineLimit(context);
                    }
                }).start();

                String deviceID = SessionState.getInstance().getDeviceId(context);
                String uId = DbManager.getInstance().getUserId(deviceID);
                // A changed device time forces MPin on this resume through isLoggedOut, but only
                // when MPin is enabled.
                if(isTimeChanged(context, getTimeChangedPrefs(context))){
                    isLoggedOut =  SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled();
                }
                SessionState.getInstance().setRedirectUrl(getDensityBucket(context));
                SharedPreferences.Editor editor = sharedPreferences.edit();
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

                // skipMpinCheck skips the MPin check for exactly one resume and is reset here.
                if (StoragePaths.skipMpinCheck) {
                    StoragePaths.skipMpinCheck = false;
                } else if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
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
                // Only a HomePackageActivity passes its web view to the fetch; getClass is
                // compared exactly, so subclasses do not.
                if (context.getClass().equals(HomePackageActivity.class)) {
                    new ContentFetchTask(context, ((HomePackageActivity) context).webView).execute(new Boolean[]{false});
                } else {
                    new ContentFetchTask(context, null).execute(new Boolean[]{false});
                }
            }
            // Checked whether or not the app was backgrounded.
            if (Utils.isTimeChanged(context, getTimeChangedPrefs(context))) {
                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
                bulkDownloadActive = false;
            }
        } catch (Exception e) {
            Utils.logException(e, "getPauseResumeInfoFromPreferences", "Utils");
        }
    }

    /**
     * Uses only the active network; no active network, or one that is not connected, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Saves the progress totals (totali of totaln) for the cid. Only when the cid has no
     * downloading row yet, it also adds one and saves the content. A real content URL gets a row
     * with progress "-1" and status "true". An empty or "NA" URL gets a finished row
     * "100"/"false", except for audio or video, which get no row. getContentUrl must not return
     * null.
     */
    public static void updateDownloadProgress(long totali, long totaln, DataVO dataVo, String cid_exid) {
        DbManager.getInstance().insertSaveToDownloads(cid_exid, dataVo, totali, totaln);
        if (!DbManager.getInstance().recordExists(cid_exid, "video_downloading_table", "_videocid")) {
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
     * logged here instead.
     */
    public static void unregisterReceiverSafely(Context context,BroadcastReceiver br){
        try{
            context.unregisterReceiver(br);
        }catch (Exception ex){
            Utils.logException(ex,"","");
        }
    }

    /**
     * dirName is appended to the files directory path as it is, so it must start with "/", e.g.
     * "/dhq/x". Failures are ignored.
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

    /**
     * Returns -1 when no token is saved, 0 when the token expires within 15 minutes, else 1.
     */
    public static int checkOfflineLimit2(Context c) {
        String deviceId = SessionState.getInstance().getDeviceId(c);
        String token_saved_at = DbManager.getInstance().getTokenSavedAt(deviceId);
        // The stored expiry is divided by 60 into minutes: 3600 gives 60. With the token saved 50
        // minutes ago, 60 - 50 = 10, which is at most 15, so the status is 0. A saved date in the
        // future, or one that does not parse, counts as 0 minutes.
        long expires_in_minutes = DbManager.getInstance().getExpiresIn(deviceId) / 60;
        int status = -1;
        if (token_saved_at != null && !token_saved_at.equals("")) {
            long diff_in_minutes = getMillisSinceDate(c, token_saved_at, -1) / 1000 / 60;
            if ((expires_in_minutes - diff_in_minutes) <= 15) {
                status = 0;
            } else {
                status = 1;
            }
        }
        return status;
    }

    /**
     * A shorter resume path. It clears or reports the time-changed flag as handleAppResume does.
     * Then, if the app was marked as backgrounded, it shows MPin for any signed-in user, whatever
     * the MPin setting, unless skipResume is set. It runs the offline check on the calling thread
     * and resets the background flag. It refreshes the session when the last offline day is more
     * than 21 600 000 ms (6 hours) old, reloads meta and starts a content fetch. startActivity
     * chooses a plain start over startIntentActivity's CLEAR_TOP|SINGLE_TOP.
     */
    public static void handleResumeFromBackground(Context context, SharedPreferences pref, boolean startActivity) {
        try {
            String deviceId = "", mspin = "";
            if (Utils.isNetworkConnected(context)) {
                SharedPreferences prefs = context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE);
                Utils.setTimeChanged(context, prefs, false);
            }
            if (Utils.isTimeChanged(context, getTimeChangedPrefs(context))) {
                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
            }

            if (pref.getBoolean("isAppInBackground", false)) {
                deviceId = SessionState.getInstance().getDeviceId(context);
                mspin = DbManager.getInstance().getUserId(deviceId);
                if (StoragePaths.skipResume) {
                    StoragePaths.skipResume = false;
                } else {
                    if (mspin != null && mspin.length() > 0) {
                        Utils.logMessage("e", "Mpin:", "fromBackground screen");
                        Intent i = new Intent(context, MPinActivityNew.class);
                        if (startActivity)
                            context.startActivity(i);
                        else
                            startIntentActivity(context, i, false);
                    }
                }
                checkOfflineLimit(context);
                SessionState.getInstance().setRedirectUrl(getDensityBucket(context));
                SharedPreferences.Editor edit = pref.edit();
                edit.clear();
                edit.putBoolean("isAppInBackground", false);
                edit.commit();
                long mLastSyncedDay = getMillisSinceDate(context, DbManager.getInstance().getLastOfflineDay(2), 21600000L);
                if (mLastSyncedDay > 21600000L) {
                    //Refreshes Offline Session
                    new ApiClient(context).refreshSession(context, false);
                }
                DatabaseHelper.getInstance(context);
                Utils.fillMetaVoIfEmpty();
                SessionState.getInstance().setPageTitle(DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
                SessionState.getInstance().setIsFromUniversalLink(false);
                ContentFetchTask task = new ContentFetchTask(context, null);
                task.execute(new Boolean[]{false});
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getPauseResumeInfoFromPreferences", "Utils");
        }
    }

    /**
     * Decides whether the app may use the network now. Not connected gives false. With the Wi-Fi
     * setting on, only Wi-Fi that is connected or connecting is allowed, and roaming is allowed
     * only when the roaming setting is on. With the Wi-Fi setting off, any connection is allowed
     * except a roaming one when the roaming setting is off. On Wi-Fi the method also saves the
     * network as a seamless-data row if it is new and puts its id in the session label.
     */
    public static boolean isSeamlessDataAllowed(Context context) {
        boolean isAllowed = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo.getState();
            String device_id = SessionState.getInstance().getDeviceId(context);
            if (netInfo != null && netInfo.isConnected()) {
                if (wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) {
                    WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wf.getConnectionInfo();
                    // The packed Wi-Fi IP address, made non-negative with Math.abs, serves as the
                    // network's id in seamless_data_table.
                    String wifi_id = "" + Math.abs(info.getIpAddress());
                    if (!DbManager.getInstance().rowExists(wifi_id, "seamless_data_table", "wifi_id")) {
                        SeamlessDataVO seamlessDataVO = new SeamlessDataVO();
                        seamlessDataVO.setIpAddress(wifi_id);
                        seamlessDataVO.setSSID(info.getSSID());
                        DbManager.getInstance().saveSeamlessData(seamlessDataVO);
                    }
                    SessionState.getInstance().setLabel(wifi_id);

                }

                if (DbManager.getInstance().getWifiSetting(device_id)) {

                    if (wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) {

                        if (DbManager.getInstance().getRoamingSetting(device_id)) {
                            isAllowed = true;
                        } else {
                            isAllowed = netInfo.isRoaming() ? false : true;
                        }
                    }

                } else {
                    //if wifi setting not allowed
                    //then check for cellular data connection
                    if (DbManager.getInstance().getRoamingSetting(device_id)) {
                        isAllowed = true;
                    } else if (DbManager.getInstance().getWifiSetting(device_id)) {
                        isAllowed = false;
                    } else {
                        isAllowed = netInfo.isRoaming() ? false : true;
                    }
                }
            }

        } catch (Exception ex) {
            Utils.logException(ex, "", "");
        }

        // Every allowed check records an online access, so each true result also writes to the
        // database.
        if (isAllowed) {
            //log data monitoring
            DbManager.getInstance().recordAccessOffline(context, 1, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates files/<path> when it is missing and returns a File for fileName inside it; the file
     * itself is not created.
     */
    public static File getFilesDirFile(String path, Context context, String fileName) {
        File fileDir = new File(context.getFilesDir(), path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = null;
        try {
            String pathToPdfFile = fileDir.toString();
            file = new File(pathToPdfFile, fileName);

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return file;
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver objRecver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(objRecver);
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

    }

    /**
     * Writes the bitmap as a PNG named url only when free space on the data partition, minus 20
     * MB, exceeds the bitmap's in-memory size in MB. It then returns the bitmap read back through
     * loadBitmapFromFile. With too little space the original bitmap is returned and a low-memory
     * entry is logged. Example: 100 MB free and a 2000×1000 ARGB bitmap of 8 000 000 bytes (7 MB
     * after truncation) pass, since 80 > 7.
     */
    public static Bitmap saveBitmapToCache(String url, Bitmap bmp, ContentResolver contentResolver, Context context, String imageFilePath, String subDirName) throws IOException {
        // check for available cache memory
        // get suggested max size
        File file = null;
        long suggestedMaxSize = bytesToMegabytes(Utils.getAvailableDataBytes());
        long bitMapSize = bytesToMegabytes(bmp.getRowBytes() * bmp.getHeight());
        if ((suggestedMaxSize - 20) > bitMapSize) {
            if (subDirName.equals("")) {
                file = Utils.getFilesDirFile("/dhq/Images", context, url);
            } else {
                file = Utils.getImageFile("/dhq/Images", context, url, subDirName);
            }

            FileOutputStream fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            bmp = Utils.loadBitmapFromFile(file);
        } else {
            Utils.logCrashToFile(9008, "Low cache Memory for Image download :" + url, imageFilePath, context, null);
        }
        return bmp;
    }

    /**
     * Sends through requestWithHeaders with a single space as the Authorization value.
     */
    public static String getAuthorizedResponse(String strParam, String strUrl,
                                               int nIdentifierType, Context mContext, String strDeviceId) {
        return requestWithHeaders(strParam, strUrl, nIdentifierType, mContext, strDeviceId, " ");
    }

    /**
     * Reads the media DATA column of the first row. Without a cursor it falls back to the URI's
     * path. managedQuery ties the cursor to the Activity's lifecycle.
     */
    public static String getRealPathFromUri(Uri contentUri, Activity a) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = a.managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } else
            return contentUri.getPath();
    }


    /**
     * Treats connecting as connected, the same as isSeamlessDataAllowed's Wi-Fi test.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        ConnectivityManager connenctityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connenctityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.isConnected() || wifiInfo.getState().equals(NetworkInfo.State.CONNECTING)) {
            isWifi = true;
        }
        return isWifi;
    }

    /**
     * The folder is always files/dhq/Images followed by subDirName, whatever path holds; "/a"
     * gives files/dhq/Images/a, which is created when missing.
     */
    public static File getImageFile(String path, Context context,
                                    String fileName, String subDirName) {
        String pathName = context.getFilesDir() + "/dhq/Images" + subDirName;
        File fileDir = new File(pathName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = null;
        try {
            String pathToPdfFile = fileDir.toString();
            file = new File(pathToPdfFile, fileName);

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return file;
    }

    /**
     * Returns status objects for the requested ids. Status 3 marks an app that is already hidden.
     * Status 2 covers an id not in the meta, id "0" and an app that is not localview. A localview
     * app has its data deleted; it gets status 1 when a re-download is queued and otherwise no
     * entry. An error appends {app_id: "", status: 4} after the entries made so far.
     */
    public static JSONArray uninstallMultipleMicroApps(Context context, JSONArray csvData) {
        JSONArray resultArray = new JSONArray();
        try {
            for (int i = 0; i < csvData.length(); i++) {
                String appId = csvData.optString(i);
                CategoryVO categoryVO = findCategoryById(appId);
                if (categoryVO != null && !appId.equals("0")) {
                    if (categoryVO.getIsHidden() == 1) { // means it is already uninstalled
                        addAppStatus(resultArray, appId, 3);
                    } else if (categoryVO.getDescription().equalsIgnoreCase("localview")) {
                        downloadAllEnvironments(resultArray, context, categoryVO, appId);
                    } else {
                        addAppStatus(resultArray, appId, 2);
                    }
                } else {
                    // If category vo object is null then it means there is no app in db and it is logically uninstalled
                    addAppStatus(resultArray, appId, 2);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "uninstallMutipleMicroApps", "SampleApp");
            addAppStatus(resultArray, "", 4);
        }
        return resultArray;
    }

    /**
     * A plain-text share with a fixed subject; a null URL leaves out the text.
     */
    public static Intent createShareIntent(String strShareFileUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (strShareFileUrl != null) {
            intent.putExtra(Intent.EXTRA_TEXT, strShareFileUrl);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check this link I found on Sample App");
        return intent;
    }

    /**
     * Used for REST api, with request header
     */

    public static String requestWithHeaders(String strParam, String strUrl, int nIdentifierType, Context mContext, String strDeviceId, String isAuth) {

        // The headers are the given Authorization text, DeviceId as Base64 without line breaks,
        // and the app's version name. Code 9098 adds a JSON content type and sends strParam as the
        // raw body through executeRestRequest. Any other code sends it as the "user" form field
        // through executeVolleyRequest.
        HashMap params = new HashMap();
        params.put("Authorization", isAuth);
        params.put("DeviceId", Base64.encodeToString(strDeviceId.getBytes(), Base64.NO_WRAP));
        params.put("AppVersion", mContext.getResources().getString(R.string.version_name));
        if (nIdentifierType == 9098) {
            params.put("Content-Type", "application/json;");
            return executeRestRequest(strParam, strUrl, nIdentifierType, mContext, strDeviceId, params);
        } else {
            return executeVolleyRequest(strParam, strUrl, nIdentifierType, mContext, strDeviceId, params);
        }
    }

    /**
     * Posts strParam as the "user" form field with the given Authorization header. It uses a new
     * OkHttp client with 2-minute connect and read timeouts and returns the body text, or null on
     * any failure. The call blocks until the server answers.
     */
    public static String fetchRefreshToken(String strParam, String strUrl,
                                           int nIdentifierType, Context mContext, String strDeviceId, String isAuth) {
        String user_response = null;
        try {
            OkHttpClient client;
            Utils.logMessage("e", "url hit is=", strUrl);
            Utils.logMessage("e", "Request Json", strParam);
            Utils.logMessage("e", "Header:", "Authorization: <hidden>");


            client = new OkHttpClient.Builder()
                    .connectTimeout(120000, TimeUnit.MILLISECONDS) //connect timeout
                    .readTimeout(120000, TimeUnit.MILLISECONDS)    //socket timeout
                    .build();


            FormBody body = new FormBody.Builder()
                    .add("user", strParam)
                    .build();

            Request request = new Request.Builder()
                    .addHeader("Authorization", isAuth)
                    .url(strUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request)
                    .execute();

            user_response = response.body().string();

            Utils.logMessage("e", "RefreshToken", "Message from Server: " + strUrl + user_response);
        } catch (Exception e) {
            Utils.logException(e, "getRefreshTokenResponse", "Utils");
        }
        return user_response;
    }

    /**
     * Check if the device manufacturer is in the manufacturer list
     *
     * @return if the device manufacturer is in the list
     */
    public static boolean isManufacturerListed() {
        // Matches Build.MANUFACTURER against the brand list from StoragePaths, ignoring case;
        // showHomePackageDialog depends on it.
        String manufacturer = Build.MANUFACTURER;
        for (int i = 0; i < StoragePaths.getOemBrands().length; i++) {
            if (manufacturer.equalsIgnoreCase(StoragePaths.getOemBrands()[i])) {
                return true;
            }
        }
        return false;
    }

    /*
    save Bitmap to file
   */
    public static void saveBitmapToFile(Bitmap bmp, File file) {
        // PNG is lossless and ignores the quality value of 90. Null arguments do nothing, and I/O
        // errors are only logged at debug level.
        if (file != null && bmp != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.close();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes the FCM token in the background only when one is stored for this app version. The
     * stored preference is left unchanged.
     */
    public static void unregisterFromFcm(Context context) {
        if (checkPlayServices(context)) {
            String regId = getRegistrationId(context);
            if (!regId.isEmpty()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        try {
                            FirebaseMessaging.getInstance().deleteToken();
                        } catch (Exception ex) {
                            Utils.logException(ex, "unregisterFromFCM", "Utils");
                        }
                        return null;
                    }
                }.execute();
            }
        } else {
            logMessage("i", "FCMRegister", "No valid Google Play Services APK found.");
        }
    }

    /**
     * @param array     - json array
     * @param strAppId  - micro app id
     * @param nAppState - current state of the micro app
     */
    public static void addAppStatus(JSONArray array, String strAppId, int nAppState) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", strAppId);
            jsonObject.put("status", nAppState);
            array.put(jsonObject);
        } catch (JSONException e) {
            //Nothing to catch
        }
    }

    /**
     * Sends a POST with strParam in the "user" form field and the given headers through the app's
     * Volley queue, then waits up to 60 seconds for the answer. A reply whose "resp" is "3" starts
     * a token refresh and is still returned. Failures return text built from the exception, and a
     * missing answer becomes "timedout". Volley delivers results on the main thread, so a call
     * made there waits out the full timeout.
     */
    public static String executeVolleyRequest(String strParam, String strUrl, int nIdentifierType, Context context, String strDeviceId, HashMap params) {
        final String[] user_response = {null};
        Boolean isNullUserResponse = false;
        try {
            Utils.logMessage("i", "url hit is=", strUrl);
            Utils.logMessage("i", "Request Json", strParam);
            Utils.logMessage("i", "Header:", params.keySet().toString());
            final String baseUrl = Utils.getBaseUrl(context);
            com.android.volley.toolbox.RequestFuture future = com.android.volley.toolbox.RequestFuture.newFuture();
            // 1 = POST
            LowPriorityRequest jsObjRequest = new LowPriorityRequest(1, strUrl, future, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.logMessage("e", "Volly error:", error.toString());
                    // Errors are routed by URL. For the knowledge-base and app-meta URLs an error
                    // only broadcasts "action_knowledge_base_finished". For migrateuser it
                    // broadcasts a retry. For any other URL the error text is stored as the
                    // response.
                    if(!strUrl.equals(baseUrl+"GetKnowledgeBase.aspx")&&!strUrl.equals(baseUrl+"GetAppMeta.aspx")) {
                        if(strUrl.equals(baseUrl+"migrateuser.aspx"))
                                sendLocalBroadcast("action_retry_migration", context, null);
                        else {
                            user_response[0] = error.toString();
                        }
                    } else {
                        sendLocalBroadcast("action_knowledge_base_finished", context,null);
                    }
                }

            }) {

                @Override
                public Map getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Set your request's params
                    params.put("user", strParam);
                    return params;
                }

                @Override
                public Map getHeaders() {
                    return params;
                }
            };
            // A 60-second first timeout with up to two retries. With multiplier 1, Volley adds the
            // current timeout to itself on each retry, giving 120 and then 240 seconds. The wait
            // on the future below still ends after 60 seconds.
            jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 2, 1f));
            jsObjRequest.setShouldCache(false);

            // Adding request to request queue
            ApplicationController.getInstance().addRequest(jsObjRequest);
            user_response[0] = (String) future.get(60L, TimeUnit.SECONDS);
        } catch (Exception e) {
            user_response[0] = e.toString() + "-->" + e.toString();
            isNullUserResponse = true;
            logCrashToFile(nIdentifierType, "URL " + strUrl + " Error:" + e.toString(), strDeviceId, context, e);
            Utils.logException(e, "", "");
        }
        //detect old session
        try {
            // isNullUserResponse marks the exception path, whose text is not JSON, so the token
            // check is skipped there.
            if (user_response[0] != null && !isNullUserResponse) {
                JSONObject jsonObj = new JSONObject(user_response[0]);
                if (jsonObj.has("resp") && jsonObj.getString("resp").equals("3")) {
                    logMessage("e", "Token Expired", "Hitting Refresh Task:" + jsonObj.toString());
                    new ApiClient(context).refreshToken(context, false,null);
                }
            }
        } catch (Exception ex) {
            user_response[0] = ex.toString() + "-->" + ex.toString();
            logException(ex, "getAccessedResponse", "Utils");
        }
        // null here means no answer was set at all; callers test for the "timedout" marker.
        if (user_response[0] == null) {
            user_response[0] = "timedout";
        }
        Utils.logMessage("i", "Accessed Response", strUrl + ":" + user_response[0]);
        return user_response[0];
    }

    /**
     * Gets the stored push registration ID.
     * Returns an empty string if no registration ID is stored or the app
     * version changed since it was stored.
     */
    public static String getRegistrationId(Context context) {
        // Reads from the preferences named after the context's class, so the context must be of
        // the same class that was used with storeRegistrationId.
        final SharedPreferences prefs = getActivityPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Utils.logMessage("i", TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is not used.
        int registeredVersion = prefs.getInt("appVersion",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            Utils.logMessage("i", TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * True only when a TCP connection opens within the timeout. Refusal, timeout or any other
     * exception, including a call made on the main thread, gives false.
     */
    public static boolean isHostReachable(String host, int port, int timeoutInMillis) {
        try {
            Socket soc = new Socket();
            soc.connect(new InetSocketAddress(host, port), timeoutInMillis);
            soc.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public static void putDefaultPreference(String key, Context context, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Sends "ACTION_BROADCAST_WIDGET" explicitly to each of the two widget receivers.
     */
    public static void sendWidgetBroadcast(Context context) {
        Intent intent = new Intent(context, WidgetStatusApp.class);
        intent.setAction("ACTION_BROADCAST_WIDGET");
        context.sendBroadcast(intent);
        Intent intent2 = new Intent(context, WidgetMicroApps.class);
        intent2.setAction("ACTION_BROADCAST_WIDGET");
        context.sendBroadcast(intent2);
    }

    /**
     * First scales to width targetWidth2 keeping the aspect ratio, and widens further when the
     * height would fall below targetHeight. It then cuts a strip targetWidth wide and crop_height
     * high from the top right. Example: a 1000×500 source with targetWidth2 700 and targetHeight
     * 400 would give 700×350, which is too short, so it scales to 800×400 before cropping. An
     * Error while cropping gives null.
     */
    public static Bitmap scaleAndCropBitmap(Bitmap bmp, int crop_height, int targetWidth, int targetHeight, int targetWidth2) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newHeight = (targetWidth2 * height) / width;
        if(newHeight < targetHeight) {
            newHeight = targetHeight;
            targetWidth2 = (width * targetHeight)/height;
        }
        bmp = Utils.scaleBitmap(bmp, newHeight, targetWidth2);
        Bitmap croppedBitmap = null;
        try {
            croppedBitmap = Bitmap.createBitmap(bmp, bmp.getWidth()-targetWidth, 0, targetWidth, crop_height);
        } catch (Error error) {

        }
        return croppedBitmap;
    }

    /**
     * Like executeVolleyRequest, but it posts strParam as the raw body through TextRequest and has
     * no token-refresh check or "timedout" fallback. A Volley error returns its text, and a
     * failure with no error text returns null.
     */
    public static String executeRestRequest(String strParam, String strUrl,
                                             final int nIdentifierType, final Context context, String strDeviceId, HashMap params) {
        final String[] user_response = {null};
        try {
            Utils.logMessage("i", "url hit is=", strUrl);
            Utils.logMessage("i", "Request Json", strParam);
            Utils.logMessage("i", "Header:", params.keySet().toString());
            com.android.volley.toolbox.RequestFuture future = com.android.volley.toolbox.RequestFuture.newFuture();
            // 1 = POST
            TextRequest jsObjRequest = new TextRequest(1, strUrl, strParam, future, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.logMessage("e", "Volly error:", error.toString());
                    user_response[0] = error.toString();
                }
            }) {
                @Override
                public Map getHeaders() {
                    return params;
                }
            };

            // Set retry policy
            jsObjRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 2, 1f));
            jsObjRequest.setShouldCache(false);


            // Adding request to request queue
            ApplicationController.getInstance().addRequest(jsObjRequest);
            user_response[0] = String.valueOf(future.get(60L, TimeUnit.SECONDS));
        } catch (Exception e) {
            Utils.logException(e, "getAccessedResponseForRESTApi", "");
        }
        return user_response[0];
    }



    /**
     * Scales each axis separately to exactly newWidth × newHeight without filtering, so the aspect
     * ratio changes when the two ratios differ. An OutOfMemoryError or other Error gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, false);
        } catch (Error error) {

        }
        return resizedBitmap;
    }

    /**
     * Reads the package of the top activity in the top running task and checks whether it contains
     * the app's fixed package string.
     */
    public static boolean isOwnAppInForeground(Context context) {
        boolean isActivityFound = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String foregroundTaskPackageName = null;
        if (am != null) {
            foregroundTaskPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        if (foregroundTaskPackageName != null) {
            if (foregroundTaskPackageName.contains("com.drona5")) {
                isActivityFound = true;
            }

        }
        return isActivityFound;
    }

    /**
     * Draws the source stretched onto a new swidth × sheight ARGB_8888 bitmap with bitmap
     * filtering, so the result is smoothed, unlike with scaleBitmap.
     */
    public static Bitmap resizeBitmap(Bitmap backBitmap, int swidth, int sheight) {

        Bitmap backbmp = Bitmap.createBitmap(swidth, sheight, Bitmap.Config.ARGB_8888);
        float scaleX = swidth / (float) backBitmap.getWidth();
        float scaleY = sheight / (float) backBitmap.getHeight();

        Matrix transformation = new Matrix();
        transformation.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(backbmp);
        canvas.setMatrix(transformation);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(backBitmap, 0, 0, paint);

        return backbmp;
    }

    /**
     * to load the bitmap from a file, decrypting it first when it cannot be decoded.
     */
    public static Bitmap loadBitmapFromFile(File uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getAbsolutePath(), null);
        boolean transformed = bitmap == null;
        if (transformed) {
            // isFirst true makes encryptOrDecryptFile XOR the first byte whatever its value, so a
            // second call gives back the original byte: b XOR k XOR k = b.
            Utils.encryptOrDecryptFile(uri, false, true, false);
        }
        bitmap = BitmapFactory.decodeFile(uri.getAbsolutePath(), null);
        if (bitmap != null || transformed) {
            // After a successful decode, or after the transform above, the file is transformed
            // again to put it back in its stored form.
            Utils.encryptOrDecryptFile(uri, false, true, false);
        }
        return bitmap;

    }

    /**
     * Turns NameNotFoundException into a RuntimeException, so callers need no handler.
     */
    public static int getAppVersionCode(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Draws a filled oval the size of the bitmap and then the bitmap with SRC_IN, which keeps only
     * the pixels inside the oval; a non-square bitmap gives an ellipse. The input is recycled and
     * must not be used afterwards. On failure the original is returned.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffff0000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawOval(rectF, paint);
             /* set layered draw mode */
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            bitmap = output;
        } catch (Exception e) {
            Utils.logMessage("e", "Excception in Bitmap", e.toString());
        }
        return bitmap;
    }

    /**
     * isInteractive arrived in API 20; older versions use isScreenOn.
     */
    public static boolean isScreenInteractive(Context context) {
        boolean interactive;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (getSdkVersion() >= 20) {
            interactive = powerManager.isInteractive();
        } else {
            interactive = powerManager.isScreenOn();
        }
        return interactive;
    }

    /**
     * Sends the app's time spent and stops the session stopwatch only while the screen is off.
     */
    public static void reportScreenSleep(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                stopAppTimer(context);
            }
        } catch (Exception ex) {
            logException(ex, "sendAppTimeSpentOnScreenSleep", context.getClass().getSimpleName());
        }
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. For an
     * unreadable directory listFiles returns null, and the loop then throws NullPointerException
     * out of this method.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean isAutoPushServiceEnabled(SharedPreferences sharedPreferences) {
        boolean isAutopushServiceEnabled = false;
        try {
            isAutopushServiceEnabled = sharedPreferences.getBoolean("isAutoPushServiceEnabled", false);
        } catch (Exception e) {
        }
        return isAutopushServiceEnabled;
    }

    /**
     * Returns "" when the task list is null or empty; only the top activity of the first task is
     * read.
     */
    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String className = "";
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0)
            className = taskList.get(0).topActivity.getClassName();
        return className;
    }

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
     * Sends one chunk as multipart form data with the uid, the upload extension, the channel id
     * and the bytes in the "Audio" part. It authorises with "Bearer " plus the Base64 of the
     * stored access token. chunkNo, cid and file_type are not sent. The uid argument is replaced
     * by the session's user id, or by the stored one when that is empty. Returns the response
     * body, or null on failure.
     */
    public static String uploadChunkToServer(String URL, int chunkNo, Context context, byte[] chunkBytes, String uid, String cid, String file_type, String uploadExtn) {

        String responseBody = null;
        String deviceId = SessionState.getInstance().getDeviceId(context);
        String token = DbManager.getInstance().getAccessToken(deviceId);
        byte[] authDigest = token.getBytes();
        final String auth = "Bearer " + Base64.encodeToString(authDigest, Base64.NO_WRAP);

        String user_id = SessionState.getInstance().getPageTitle();
        if (user_id != null && !user_id.equals("")) {
            uid = user_id;
        } else {
            uid = DbManager.getInstance().getUserId(deviceId);
        }

        try {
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
     * Walks the tree and deletes entries whose name up to the first dot equals currentCid; with
     * onlyMediaFiles, only names containing ".mp4" or ".mp3" qualify. Every child is visited
     * recursively before the entry itself is checked.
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
     * Bytes available to the app on primary external storage, or 0 when it is not mounted
     * read-write. The product is computed in long, so large volumes do not overflow.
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
        type  = java.net.URLConnection.guessContentTypeFromName(fileString);
        if (type != null && type.startsWith("video")) {
            return true;
        }
        return false;
    }
    /**
     * Like uploadChunkToServer, but sends a whole file under fileFieldName and adds every key of
     * sendJson as a text field. optString sends numbers and booleans as text. Returns the body, or
     * null on failure.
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
     * Deletes the local data of every environment of the category. Each environment whose data is
     * fully gone is marked for download, and if any is, handleUninstalledApp adds status 1 and
     * saves the meta. With no environment list only the prod data is deleted. The prod details are
     * then marked for download even if deletion failed, and status 1 is added only when it
     * succeeded.
     */
    public static void downloadAllEnvironments(JSONArray jsonInput, Context mContext, CategoryVO categoryVO, String cid) {

        boolean startDownloadingZip = false;
        ArrayList<String> envList = categoryVO.getEnvList();

        if ( envList!=null&&!envList.isEmpty()) {

            //Have to perform operations for all the environments
            for (int i = 0; i < envList.size(); i++) {

                String environmentName = envList.get(i);
                CategoryVO envSpecificCategoryVO = getDetailsOrDefault(categoryVO, environmentName);

                boolean startDownloadingThisEnvZip = deleteEnvSpecificData(mContext, cid, envSpecificCategoryVO, environmentName);

                if (startDownloadingThisEnvZip) {

                    envSpecificCategoryVO.setDownloadZip(true);
                    startDownloadingZip = true;

                }
            }
            handleUninstalledApp(cid, categoryVO, jsonInput, startDownloadingZip);

        } else {

            String environmentName = "";
            CategoryVO envSpecificCategoryVO = getDetailsOrDefault(categoryVO, environmentName);
            boolean isDeleted = deleteEnvSpecificData(mContext, cid, envSpecificCategoryVO, environmentName);

            envSpecificCategoryVO.setDownloadZip(true);

            handleUninstalledApp(cid, categoryVO, jsonInput, isDeleted);
        }
    }



    /**
     * Free bytes on the data partition, computed in long from the block size and available block
     * count.
     */
    public static Long getAvailableDataBytes() {
        File pathToData = Environment.getDataDirectory();
        StatFs stat = new StatFs(pathToData.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Returns the stored "showdialog" flag, false by default; showHomePackageDialog shows its
     * dialog only while the flag is false.
     */
    public static boolean shouldShowPermissionDialog(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("showdialog", false);
    }

    /**
     * cid here is the whole zip base name: "cat12_dev" checks for files/dhq/ZIPS/cat12_dev.zip.
     */
    public static boolean isZipDownloaded(Context mcontext, String cid) {
        File dir = new File(mcontext.getFilesDir() + "/dhq/ZIPS");
        String dataDir = dir.toString();
        File zipFile = new File(dataDir, cid + ".zip");
        return zipFile != null && zipFile.exists();
    }

    /**
     * The message is the action name, and an optional bundle rides under the "bundle" extra. A
     * null context sends nothing. Only receivers registered through LocalBroadcastManager, such as
     * with registerLocalReceiver, get it.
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
     * For each content item, deletes the files in its type's media folder whose name before the
     * first dot equals its cid. A file name without a dot throws and ends the whole run, which is
     * logged.
     */
    public static void deleteExtraDownloadedFiles(ArrayList categories) {
        try {
            for (int i = 0; i < categories.size(); i++) {
                DataVO dVO = (DataVO) categories.get(i);

                String type;
                if (dVO.getType().equalsIgnoreCase("v")) {
                    type = StoragePaths.externalStorageDir + "//dhq/Videos";
                } else if (dVO.getType().equalsIgnoreCase("audio")) {
                    type = StoragePaths.externalStorageDir + "//dhq/Audios";
                } else if (dVO.getType().equalsIgnoreCase("pdf")) {
                    type = StoragePaths.externalStorageDir + "//dhq/PDF";
                } else {
                    type = "";
                }

                File f1 = new File(type);
                File[] list = f1.listFiles();

                if (list != null) {
                    for (int j = 0; j < list.length; j++) {

                        String fileName = list[j].getName();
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
     * Reads the sticky battery broadcast without registering a receiver. Level 45 with scale 100
     * gives 45, and 1 with scale 3 gives 33 after truncation. A missing level or scale gives -1.0,
     * returned as -100.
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
     * Divides by 1024 twice with truncation: 1 572 864 bytes give 1, and anything under 1 048 576
     * gives 0.
     */
    public static long bytesToMegabytes(long bytes) {
        long returnValue = bytes / 1024;
        if (returnValue != 0)
            returnValue = returnValue / 1024;
        return returnValue;
    }

    /**
     * An empty or null url does nothing; otherwise the terms page opens with screen type 1 and
     * "tnc" set.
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
     * Builds an AppVO from "app_meta". A missing "app_module" allows profile, social and download,
     * while other missing flags keep the AppVO's defaults. When a splash image is present, the
     * MPin timeout and the MPin and biometric flags are also copied into metaObject's app
     * settings. When the splash logo or top bar icon URL differs from the stored one, the old
     * cached PNG is deleted, and the image is loaded on the UI thread, so mContext must be an
     * Activity. The launch screen is always "KB". Errors are logged and the fields filled so far
     * are returned.
     */
    public static AppVO parseAppVO(JSONObject allObject, final Context mContext, MetaVO metaObject) {
        AppVO appVo = new AppVO();

        try {
            JSONObject appObj = allObject.optJSONObject("app_meta");
            if (appObj != null) {

                //setting module layer
                JSONObject appModules = appObj.optJSONObject("app_module");
                if (appModules != null) {
                    appVo.setAllowProfile(appModules.optBoolean("allow_profile"));
                    appVo.setAllowSocial(appModules.optBoolean("allow_social"));
                    appVo.setAllowDownload(appModules.optBoolean("allow_download"));
                } else {
                    appVo.setAllowProfile(true);
                    appVo.setAllowSocial(true);
                    appVo.setAllowDownload(true);
                }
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
                        // The cached file is named after the old URL's last segment without its
                        // extension, plus ".png": a URL ending in "/logo.jpg" maps to
                        // files/dhq/Images/logo.png.
                        String splashLogoPath = mContext.getFilesDir() + "/dhq/Images/" + Utils.getFileNameWithoutExtension(metaObject.getApplicationVO().getSplashLogoUrl()) + ".png";
                        Utils.deleteRecursively(new File(splashLogoPath));
                    }

                    // This copying into metaObject happens only when the reply has a splash image.
                    if (appVo.getMpinTimeOutInterval() != metaObject.getApplicationVO().getMpinTimeOutInterval()) {
                        metaObject.getApplicationVO().setMpinTimeOutInterval(appVo.getMpinTimeOutInterval());
                    }
                    metaObject.getApplicationVO().setMpinEnabled(appVo.isMpinEnabled());
                    metaObject.getApplicationVO().setBiometriceEnabled(appVo.isBiometriceEnabled());

                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        public void run() {
                            //SplashLogo Image
                            if (!appVo.getSplashLogoUrl().equalsIgnoreCase("") && !appVo.getSplashLogoUrl().equalsIgnoreCase("NA")) {
                                ImageThumbLayout frameLayout = new ImageThumbLayout(mContext);
                                int imageResolution = 296;
                                String fileName = Utils.getFileNameWithoutExtension(appVo.getSplashLogoUrl());
                                imageLoader.loadImage(frameLayout, fileName, appVo.getSplashLogoUrl(), 0, 0, 0, imageResolution, false, 0, true);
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

                    // The icon size follows the density bucket that the resume handlers store in
                    // the session's redirect URL field. "ldpi", "mdpi" and "hdpi" pick their own
                    // image, and anything else picks the xhdpi one.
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
                                imageLoader.loadImage(frameLayout, fileName, appVo.getTopBarIcon(), 0, 0, 0, imageResolution, false, 0, true);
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

            appVo.setLaunchScreen("KB");

        } catch (Exception e) {
            Utils.logException(e, "setAppVo", "Utils");
        }

        return appVo;
    }

    /**
     * Forwards to showUnsuccessfulMessage with the action as the source and the reason as the
     * sub-source.
     */
    public static void reportEvent(final Context context, String tTag, String tMessage) {

        Utils.showUnsuccessfulMessage(context, tTag, tMessage);
    }

    /**
     * Sorts the entries under StoragePaths.externalStorageDir + directory by last-modified time, oldest
     * first. It then removes everything after the first 50. With 60 entries, indices 50 to 59 are
     * deleted, and these are the 10 most recently modified. A missing directory makes listFiles()
     * return null, and the resulting exception is swallowed.
     */
    public static void trimOldestFiles(String directory) {

        try {
            String chat_path = directory;

            File f1 = new File(StoragePaths.externalStorageDir + chat_path);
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
     * Decodes the file directly, with no options and without loadBitmapFromFile's byte transform.
     * It returns null for a null file, an unreadable file or data that does not decode;
     * FileNotFoundException is an IOException and is caught.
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
     * Returns the zip's length in bytes as a double (getFolderSize on a plain file gives its
     * length), or 0 when the file is missing.
     */
    public static double getZipFileSizeMb(Context context, String cid) {
        double size = 0.0;
        File dir = new File(context.getFilesDir() + "/dhq/ZIPS");
        String dataDir = dir.toString();
        File zipFile = new File(dataDir, cid + ".zip");
        if (zipFile != null && zipFile.exists()) {
            size = Utils.getFolderSize(zipFile);
        }
        return size;
    }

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
     * clear() empties the whole preference file first, so only this key remains; the other
     * single-flag setters here use the same pattern.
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

    /**
     * Stores cid as the push registration id through storeRegistrationId; registerForPushToken
     * calls it with the new FCM token.
     */
    public static void cancelDownload(Context mContext, String cid) {
        storeRegistrationId(mContext, cid);
    }

    /**
     * Extracts every entry under extractPath, creating parent folders. An entry whose canonical
     * path does not start with extractPath stops extraction at that point and leaves earlier
     * entries in place. extractPath must be in canonical form for ordinary entries to pass.
     * dir.mkdir creates only the last folder, so its parent must already exist.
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
                            while ((currentByte = is.read(data, 0, 2048)) != -1) {
                                bufferedOutputStream.write(data, 0, currentByte);
                            }
                            bufferedOutputStream.flush();
                        }
                        is.close();
                    }
                } catch (IOException ioe) {
                    // A failed entry is printed, and extraction goes on with the next entry.
                    System.out.println(Utils.class.getSimpleName() + "   :    " + ioe);
                }

            } else {// mitigation
                Utils.logMessage("e", "Security Exception", "Zip Path Traversal Vulnerability");
                break;
            }
        }
    }

    /**
     * Finds the internal-view category whose open code equals cid and puts its extras on the
     * intent. If the session's meta lacks it, the search is repeated with meta read fresh from the
     * database. position becomes the screen type and isLastScreen the "initialDownload" flag.
     * Nothing is added when neither meta has the category.
     */
    public static void attachCategoryToIntent(Intent intent, String cid, int position, boolean isLastScreen) {
        MetaVO metaVo = SessionState.getInstance().getMeta();
        HashMap map = findInternalViewCategory(metaVo, cid);
        CategoryVO categoryVO = (CategoryVO) map.get("catVo");
        String parentCid = (String) map.get("folderCatId");

        if (categoryVO == null) {
            MetaVO freshMetaVo = DbManager.getInstance().getMetaData();
            map = findInternalViewCategory(freshMetaVo, cid);

            categoryVO = (CategoryVO) map.get("catVo");
            parentCid = (String) map.get("folderCatId");
        }

        if (categoryVO != null) {
            putCategoryExtras(intent, categoryVO, isLastScreen, parentCid, position);
        }
    }

    /**
     * A download stored as 100 percent reports "Completed" whatever the queue says. Otherwise the
     * status byte from DownloadQueueChecker picks the text, and values not listed give "Unknown
     * Status".
     */
    public static String getDownloadStatusText(String cid) {
        // Check if the download is completed
        byte queueStatus = DbManager.getInstance().getDownloadPercentage(cid) == 100
                ? -3
                : DownloadQueueChecker.getByteSetting(cid);

        // Return the corresponding status text based on the queue status
        switch (queueStatus) {
            case -4:
                return "Warn";
            case -3:
                return "Completed";
            case -2:
                return "Paused";
            case -1:
                return "Error";
            case 0:
                return "Invalid Status";
            case 1:
                return "Pending";
            case 2:
                return "Connected";
            case 3:
                return "In Progress";
            case 4:
                return "Block Complete";
            case 5:
                return "Retry";
            case 6:
                return "Started";
            case 10:
                return "To Launch Pool";
            case 11:
                return "To File Download Service";
            default:
                return "Unknown Status";
        }
    }

    /**
     * Only plugins change the orientation. Both flags 0, or both 1, leave it to the system;
     * portrait alone locks portrait and landscape alone locks landscape. The tablet flags apply
     * when the isTablet resource is true, otherwise the phone flags.
     */
    public static void applyPluginOrientation(Context context, CategoryVO catVo) {
        if(catVo!=null) {
            if (catVo.getSubType().equalsIgnoreCase("plugin")) {
                if (context.getResources().getBoolean(R.bool.isTablet)) {
                    if (catVo.getIsTabletPortrait() == 0 && catVo.getIsTabletLandscape() == 0)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsTabletPortrait() == 1
                            && catVo.getIsTabletLandscape() == 1)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsTabletPortrait() == 1)
                        Utils.setOrientation(context, 1);
                    else if (catVo.getIsTabletLandscape() == 1)
                        Utils.setOrientation(context, 2);

                } else {
                    if (catVo.getIsPhonePortrait() == 0 && catVo.getIsPhoneLandscape() == 0)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsPhonePortrait() == 1 && catVo.getIsPhoneLandscape() == 1)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsPhonePortrait() == 1)
                        Utils.setOrientation(context, 1);
                    else if (catVo.getIsPhoneLandscape() == 1)
                        Utils.setOrientation(context, 2);
                }
            }
        }
    }

    public static void addDefaultObserver(Observable observable) {
        observable.addObserver(SessionState.getInstance().getSession());
    }

    /**
     * Keeps only the content's cid and type as the session's current data. It writes the cid to
     * "cidInfoPref"; with no card list, the next-item keys are stored as null with position -1.
     */
    public static void saveCidInfo(Context context, DataVO dataObj) {
        DataVO dataVo = new DataVO();
        dataVo.setCid(dataObj.getCid());
        dataVo.setType(dataObj.getType());
        SessionState.getInstance().setData(dataVo);
        SharedPreferences prefs = context.getSharedPreferences("cidInfoPref", 0);
        saveOpenedContentPrefs(context, prefs, dataVo.getCid(),"",0,null);
    }

    /**
     * Adds the observer stored under obKey in the session's task map; an absent key adds nothing.
     */
    public static void addObserverFromRegistry(Observable observable, String obKey) {
        if(SessionState.getInstance().getSession().getTasks().containsKey(obKey)){
            Observer source = (Observer) SessionState.getInstance().getSession().getTasks().get(obKey);
            observable.addObserver(source);
        }
    }

    /**
     * A six-digit colour gets "FF" in front to make it opaque: "1A2B3C" becomes "#FF1A2B3C". Only
     * a value accepted by isHexColor is applied, and the result tells whether it was.
     */
    public static boolean setNavigationBarColor(Activity activity, String bottomBarColor) {
        boolean retVal = false;
        try{
                String color = bottomBarColor;
                if (bottomBarColor.length() == 6)
                    bottomBarColor = "FF" + color;

                if (AppUiHelper.isHexColor(bottomBarColor)) {
                    int mBottomBarColor = Color.parseColor("#" + bottomBarColor);
                    StatusBarTinter mBarStyler = StatusBarTinter.of(activity);
                    mBarStyler.setStatusBarTintEnabled(false);
                    mBarStyler.setTintColor(mBottomBarColor);
                    mBarStyler.setTintAlpha(Float.parseFloat("1"));
                    activity.getWindow().setNavigationBarColor(mBottomBarColor);
                    retVal = true;
                    }
        }catch(Exception e){
            Utils.logException(e,"setBottomBarFn","Utils");
        }
        return retVal;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Returns the stored user id for this device; encKey and fromPin are not used.
     */
    public static String getUid(String encKey, Context mContext, boolean fromPin) {
        String uid = null;
        uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
        return uid;
    }

    /**
     * Fetches one content item from "GetContent.aspx". Offline it returns "offline", and the
     * "timedout" and "wrongsettings" markers pass through. "resp" codes "0" and "1" are returned
     * as they are. "A", "D", "AD" and "L" go through checkAccountStatus, and "2" becomes "DA" and
     * goes through it too. A "module" reply adds each valid content cid from "content_json" or
     * "noti_json.noti_for_content" to the pending inbox. It then returns the raw reply through
     * checkAccountStatus, which leaves it unchanged.
     */
    public static String fetchContentFromServer(String cid, Context mContext, boolean ifResend) {
        String dataRespFromServer = null;
        try {
                if(!isSeamlessDataAllowed(mContext))
                    return "offline";
                ApiClient client = new ApiClient(mContext);
                String dataRespFromServer1 = client.sendRequest(cid,"GetContent.aspx",9055);
                if (dataRespFromServer1 != null) {
                    if (dataRespFromServer1.equalsIgnoreCase("timedout") || dataRespFromServer1.equalsIgnoreCase("wrongsettings"))
                        return dataRespFromServer1;
                    JSONObject resultJSON = new JSONObject(dataRespFromServer1);
                    if(resultJSON.has("module")) {
                        dataRespFromServer=dataRespFromServer1;
                    }else if(resultJSON.has("resp")){
                        String responseCode = resultJSON.getString("resp");
                        if (responseCode.equalsIgnoreCase("0")
                                || responseCode.equalsIgnoreCase("1"))
                            return responseCode;
                        else if (responseCode.equalsIgnoreCase("A") || responseCode.equalsIgnoreCase("D") || responseCode.equalsIgnoreCase("AD") || responseCode.equalsIgnoreCase("L"))
                            dataRespFromServer=responseCode;
                        else if (responseCode.equalsIgnoreCase("2"))
                            dataRespFromServer = "DA";
                    }
                }
                try{
                    JSONArray modules =  new JSONArray();
                    if(dataRespFromServer!=null) {
                        JSONObject resultJSON = new JSONObject(dataRespFromServer1);
                        modules = resultJSON.getJSONArray("module");
                        if (modules != null) {
                            for (int i=0; i<modules.length(); i++) {
                                JSONObject module=modules.getJSONObject(i);
                                if (module.has("content_json")) {
                                    JSONObject contentJSON = module.optJSONObject("content_json");
                                    // Skips cids that are empty, or "NA" or "null" in any case.
                                    if (contentJSON.has("cid") && !contentJSON.optString("cid").equals("") && !contentJSON.optString("cid").equalsIgnoreCase("NA") && !contentJSON.optString("cid").equalsIgnoreCase("null")) {
                                        DbManager.getInstance().addPendingInboxNotification(contentJSON.optString("cid"));
                                    }
                                }
                                if (module.has("noti_json")) {
                                    JSONObject contentJSON = module.optJSONObject("noti_json");
                                    if (contentJSON.has("noti_for_content")) {
                                        contentJSON = contentJSON.optJSONObject("noti_for_content");
                                        if (contentJSON != null && !contentJSON.optString("cid").equals("") && !contentJSON.optString("cid").equalsIgnoreCase("NA") && !contentJSON.optString("cid").equalsIgnoreCase("null")) {
                                            DbManager.getInstance().addPendingInboxNotification(contentJSON.optString("cid"));
                                        }
                                    }
                                }

                            }

                        }
                    }
                }catch(Exception e){
                }
            if(dataRespFromServer!=null)
               return checkAccountStatus(dataRespFromServer,SessionState.getInstance().getDeviceId(mContext),mContext, ifResend,false);
            else
                return dataRespFromServer;
        } catch (Exception e) {
            System.out.println(e.toString());
            Utils.logException(e,"","");
        }
        return dataRespFromServer;
    }

    /**
     * Pads each dot-separated part to width 4, which makes isVersionGreater's string comparison
     * follow the numbers for parts of up to four digits.
     */
    public static String padDotSegments(String str) {

       return padSplitString(str,".",4);

    }

    /**
     * Splits on the literal separator and right-aligns each part to the width: "1.2.10" with "."
     * and 4 gives "   1   2  10". Parts longer than the width are kept whole.
     */
    public static String padSplitString(String str, String textToSplit, int length) {

      String[] splitString = Pattern.compile(textToSplit, Pattern.LITERAL).split(str);

      StringBuilder paddedString = new StringBuilder();

      for (String part : splitString) {
          paddedString.append(String.format("%" + length + "s", part));
      }
      return paddedString.toString();

    }

    /**
     * Replaces the whole preference file with the opened item. When cardArray has an item after
     * cidPos, that item is stored as the "you might" suggestion. When there is none, or cardArray
     * is null, the suggestion keys get null and position -1. commit writes synchronously.
     */
    public static void saveOpenedContentPrefs(Context context, SharedPreferences prefs, String cid, String notiType,int cidPos,LinkedList<DataVO> cardArray){
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString("cid",cid);
        editor.putInt("position",cidPos);
        editor.putString("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
         editor.putBoolean("search", true);
         editor.putBoolean("isCascadeQuiz", false);
        editor.putString("perishInfo", "");

        editor.putString("notificationType", notiType);

        try {
            editor.putString("youMightCid", cardArray.get(cidPos + 1).getCid());
            editor.putString("youMightTitle", cardArray.get(cidPos + 1).getTitle());
            editor.putString("youMightImageUrl", cardArray.get(cidPos + 1).getThumburl());
            editor.putInt("youMightPosition", cidPos + 1);
            editor.putString("youMightUserName", cardArray.get(cidPos + 1).getUserName());
        }catch(Exception e){

            editor.putString("youMightCid", null);
            editor.putString("youMightTitle", null);
            editor.putString("youMightImageUrl", null);
            editor.putInt("youMightPosition", -1);
            editor.putString("youMightUserName", null);

        }

        editor.commit();

    }

    /**
     * Adds "dm_uid" after "&" when the URL already has a "?", and after "?" otherwise: "/page?a=1"
     * becomes "/page?a=1&dm_uid=" followed by the user id.
     */
    public static String appendUidToQueryString(String mRequest, Context mContext) {

        try {
            if(mRequest.contains("?"))
                mRequest = mRequest+"&dm_uid="+ DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
            else
                mRequest = mRequest+"?dm_uid="+ DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
        } catch (Exception e) {
            Utils.logException(e,"appendUidToQueryString", mContext.getClass().getSimpleName());
        }
        return mRequest;
    }

    /**
     * Same rule as appendUidToQueryString, but the parameter is "dm_noti_id".
     */
    public static String appendNotiIdToQueryString(String mRequest, String notiId) {

        try {

            if(mRequest.contains("?"))
                mRequest = mRequest+"&dm_noti_id="+ notiId;
            else
                mRequest = mRequest+"?dm_noti_id="+ notiId;
        } catch (Exception e) {
            Utils.logException(e,"appendNotiIdToQueryString", "Utils");
        }
        return mRequest;
    }

    public static long secondsToMillis(int i) {
        return TimeUnit.SECONDS.toMillis(i);
    }

    /**
     * Reads the platform "status_bar_height" dimension; when the resource is not found the result
     * is 0.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * The loader argument is not used. Each call creates a new ImageLoader and a detached
     * ImageThumbLayout with an empty image path.
     */
    public static void showGalleryThumb(Context activity, GalleryImagesVO image,DataVO dataObj,int index,ImageLoader loader) {
        ImageThumbLayout imgThumlayout;
        imgThumlayout = new ImageThumbLayout(activity);
        imgThumlayout.setImagePath("");
        ImageLoader imgLoader = new ImageLoader(activity);
        imgLoader.setData(dataObj);
        imgLoader.loadImage( imgThumlayout, image.getId(),image.getImage_thumb_url(), image.getIndex(),0,0,index,false,0,true);
    }

    public static void showSlideThumb(Context activity, SlidesVO image,DataVO dataObj,int index,ImageLoader loader) {
        ImageThumbLayout imgThumlayout;
        imgThumlayout = new ImageThumbLayout(activity);
        imgThumlayout.setImagePath("");
        ImageLoader imgLoader = new ImageLoader(activity);
        imgLoader.setData(dataObj);
        imgLoader.loadImage( imgThumlayout, image.getId(),image.getSlideImageUrl(), image.getIndex(),0,0,index,false,0,true);
    }

    public static JSONObject buildUserJson2(Context context) {
        JSONObject obj = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            obj.put("uid", DbManager.getInstance().getUserId(deviceId));
            obj.put("device_id", deviceId);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        return obj;
    }

    /**
     * Logs only when debugging is on in StoragePaths and the message is not null; an unknown level
     * logs at debug.
     */
    public static void logMessage(String level, String tag, String message) {
        if (StoragePaths.debugEnabled && message != null) {
            switch (level) {
                case "e":
                    Log.e(tag, message);
                    break;
                case "i":
                    Log.i(tag, message);
                    break;
                case "v":
                    Log.v(tag, message);
                    break;
                case "w":
                    Log.w(tag, message);
                    break;
                default:
                    Log.d(tag, message);
                    break;
            }
        }
    }

    /**
     * Pauses and clears downloads, cancels the local notification alarms, clears notifications,
     * stops playback, drops the FCM token and sends the app time. Last it sends the logout
     * request, whose task clears local data and returns to login. The logout-in-progress flag is
     * set first and is not cleared here.
     */
    public static void logOutUser(Context mContext, boolean isInvalidDevice) {
        StoragePaths.logoutInProgress = true;
        try {
            FileDownloader.getImpl().pauseAll();
            FileDownloader.getImpl().clearAllTaskData();
            FileDownloader.getImpl().unBindService();
            AlarmDateUtils.cancelServiceAlarm(mContext, AbstractClearReceiver.class);
            AlarmDateUtils.cancelServiceAlarm(mContext, AbstractRestoreReceiver.class);
            AlarmDateUtils.cancelServiceAlarm(mContext, AbstractTriggerReceiver.class);
        } catch (Exception e) {
            Utils.logException(e,"logOutUserFromDevice","Util");
        }
        clearNotifications(mContext);
        stopMediaPlayback(mContext);
        unregisterFromFcm(mContext);
        stopAppTimer(mContext);
        logoutDevice(mContext, isInvalidDevice);
    }

    /**
     * Appends "\n\n" and the text to DronaMigrationInfo.txt in the external dhq folder, creating
     * the file if needed. A missing dhq folder makes creation fail, and the failure is logged.
     */
    public static void appendMigrationInfo(String info) {
        try {
            File mFile  = new File(StoragePaths.externalStorageDir+"/dhq/", "DronaMigrationInfo.txt");
            if(!mFile.exists())
                mFile.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(mFile, true));
            bw.write("\n\n"+info);
            bw.close();
        }catch(Exception e){
            Utils.logException(e,"appendInfoToMigrationFile","Utils");
        }
    }

    /**
     * getFilesDirFile creates the "/dhq" folder when the file is missing, so writing does not fail
     * because the folder is absent.
     */
    public static void writeToFile(String text, String fileName, boolean append, Context context) {
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, "/dhq/" + fileName);
        File target = !file.exists() ? getFilesDirFile("/dhq", context, fileName) : file;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(target, append));
            writer.write(text);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            Utils.logException(e,"","");
        }
    }

    /**
     * Returns the open response body stream for the URL, with spaces turned into "%20". It returns
     * null offline, for "NA" or on failure. The caller must close the stream. videoORSlideId and
     * deviceId are not used.
     */
    public static InputStream downloadImageStream(String imageUrl, int videoORSlideId, Context context, String deviceId) {
        InputStream inputStream = null;
        try {
            if(isSeamlessDataAllowed(context)) {
                if (!imageUrl.equals("NA")) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(120000L, TimeUnit.MILLISECONDS)
                            .readTimeout(120000L, TimeUnit.MILLISECONDS)
                            .build();

                    Request request = new Request.Builder()
                            .url(imageUrl.replace(" ", "%20"))
                            .build();

                    Response response = client.newCall(request).execute();
                    inputStream = response.body().byteStream();
                }
            }
        } catch (Exception e) {
            Utils.logException(e,"downloadImageFromServer","Utils");
        }

        return inputStream;
    }

    /**
     * Uses the cached PNG files/dhq/Images + folderName + "/" + showcaseId + ".png" when it
     * exists, and deletes it when it no longer decodes. Otherwise it downloads, decodes and caches
     * the image through saveBitmapToCache and returns that result. Null comes back for an empty or
     * "NA" URL, when offline, for a null showcaseId or when the data does not decode.
     */
    public static Bitmap loadOrDownloadImage(String imageUrl, String showcaseId, Context context,int videoORSlideId,String folderName) {
        String localPath = context.getFilesDir() + "/dhq/Images"+folderName + "/" + showcaseId + ".png";
        File imageFile = new File(localPath);
        Bitmap scaledBitmap;
        if (!imageFile.exists()) {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("NA"))
                    inputStream = null;
                else {
                    inputStream = downloadImageStream(imageUrl,videoORSlideId,context, SessionState.getInstance().getDeviceId(context));
                }
                if (inputStream != null) {
                    if (showcaseId != null) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        if (bitmap != null) {
                            scaledBitmap = saveBitmapToCache(showcaseId + ".png", bitmap, context.getContentResolver(), context,
                                    SessionState.getInstance().getDeviceId(context),folderName);
                            if (scaledBitmap != null)
                                return scaledBitmap;
                            else
                                return null;
                        } else
                            return null;
                    } else
                        return null;
                } else
                    return null;
            } catch (IOException e) {
                // The IOException comes from saveBitmapToCache's file write; it is logged and the
                // decoded bitmap is returned uncached.
                Utils.logCrashToFile(videoORSlideId,"URL "+imageUrl+" Error:"+e.toString(),SessionState.getInstance().getDeviceId(context),context,e);
                Utils.logException(e,"","");
            }
            return bitmap;
        } else {
            scaledBitmap = loadBitmapFromFile(imageFile);
            if (scaledBitmap == null)
                imageFile.delete();
        }
        return scaledBitmap;
    }

    /**
     * Looks for an "internalview" category whose open code equals openCode, at top level or inside
     * a folder. It returns the category under "catVo" and the folder's id under "folderCatId",
     * which is "" when no folder was involved. Without a match, catVo is null.
     */
    public static HashMap<String, Object> findInternalViewCategory(MetaVO metaVo, String openCode) {
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<CategoryVO> actions = metaVo.getActionarray();
        CategoryVO catVo = null;
        String folderCatId = "";
        for (int i = 0; i < actions.size(); i++) {
            CategoryVO action = actions.get(i);
            if (action.getDescription().equalsIgnoreCase("folderview")) {
                // A match inside a folder only ends the scan of that folder
                ArrayList<CategoryVO> folderActions = action.getActionarray();
                for (int k = 0; k < folderActions.size(); k++) {
                    CategoryVO folderAction = folderActions.get(k);
                    if (folderAction.getDescription().equalsIgnoreCase("internalview") && folderAction.getOpenCode().equalsIgnoreCase(openCode)) {
                        folderCatId = action.getCategoryId();
                        catVo = folderAction;
                        break;
                    }
                }
            } else if (action.getDescription().equalsIgnoreCase("internalview") && action.getOpenCode().equalsIgnoreCase(openCode)) {
                catVo = actions.get(i);
                break;
            }
        }
        map.put("catVo", catVo);
        map.put("folderCatId", folderCatId);
        return map;
    }

    /**
     * The arguments join as "cat" + type + "_" + id + version: "12", "3" and "_dev" give
     * files/dhq/ZIPS/cat12_3_dev, the same form as the four-argument getZipCategoryPath.
     */
    public static String getCategoryZipPath(Context context,String type,String id,String version) 

    {
        String zipPath="";
        zipPath = context.getFilesDir()+"/dhq/ZIPS"+"/cat"+type+"_"+id+version;

        return zipPath;
    }

    public static SharedPreferences getTimeChangedPrefs(Context context) {
        return context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE);
    }

    /**
     * The cast keeps only the low 32 bits of the epoch milliseconds, so the value wraps around and
     * can be negative.
     */
    public static int currentTimeMillisInt(){
        return  (int) System.currentTimeMillis();
    }

    public static void setDarkModeInPrefs(SharedPreferences prefs, boolean isDarkModeEnabled) {
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isDarkModeEnabled",isDarkModeEnabled);
            editor.commit();
        }catch(Exception e){
            Utils.logException(e,"setDarkModeInSharedPreferences","Utils");
        }
    }

    public static void setDownloadOnCellularPref(Context context, SharedPreferences prefs, boolean isDownloadOnCellular) {
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isDownloadOnCellular",isDownloadOnCellular);
            editor.commit();
        }catch(Exception e){
        }
    }

    public static void setEmailNotificationPref(Context context, SharedPreferences prefs, boolean isEmailNotificationOn) {
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isEmailNotificationOn",isEmailNotificationOn);
            editor.apply();
        }catch(Exception e){
            Utils.logException(e,"setEmailNotificationSharedPreferences","Utils");
        }
    }

    /**
     * Adds a downloading row with progress "-1" and status "true" when the cid has none. The
     * download then starts only when data use is allowed; offline, the row stays for a later
     * resumeDownloadsAndUploads. The stored percentage is passed so the download can continue from
     * it.
     */
    public static void startVideoDownload(String url, String cid, DataVO dataObj, Context context, FileDownloadListener listener, int position) {
        if (!DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
            DbManager.getInstance().insertVideoDownloading(cid, "-1", "true", url);
        }
        if (isSeamlessDataAllowed(context)) {
            new VideoDownloadManager(context).startDownload(listener, cid, DbManager.getInstance().getDownloadPercentage(cid), url, dataObj, position);
        }
    }

    public static String getTrimmedText(EditText text) {
        return text.getText().toString().trim();
    }

    /**
     * Sends request to "LoginViaOAuth.aspx". It returns the whole reply as text when the reply has
     * "user", "resp" or "success". No reply, the "timedout" and "wrongsettings" markers, any other
     * reply and any exception give null. extra is not used.
     */
    public static String loginViaOAuth(Context context, String request, String extra) {
        String result = null;
        try {
            ApiClient client = new ApiClient(context);
            logMessage("d", "getUid", "else statement is event registration");
            String response = client.sendRequest(request, "LoginViaOAuth.aspx", 9065);
            if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings")) {
                SessionState.getInstance().setIsEnabled(false);
                JSONObject resultJSON = new JSONObject(response);
                if (resultJSON.has("user")) {
                    result = resultJSON.toString();
                } else {
                    if (resultJSON.has("resp")) {
                        return resultJSON.toString();
                    }
                    if (resultJSON.has("success")) {
                        return resultJSON.toString();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            logMessage("e", TAG, String.valueOf(e.getMessage()));
            logMessage("d", "getUid", "exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the item through openContentItem, with the local-view flag false.
     */
    public static void openContent(View view, DataVO dataObj, int position, Context context, boolean flag) {
        logMessage("d", "opening content", "position clicked" + position);
        openContentItem(view, dataObj, position, context, flag, false);
    }

    public static boolean getDarkModePref(SharedPreferences prefs) {
        boolean isDarkMode = false;
        try{
            isDarkMode = prefs.getBoolean("isDarkModeEnabled",false);
        }catch(Exception e){
           ;
        }
        return isDarkMode;
    }

    // Rewrites the first byte of the file in place, then waits for it to read back as zero
    public static void encryptOrDecryptFile(File file,boolean isForceEncrypt, boolean isFirst, boolean isForceEncryptFromServer) {
        InputStream stream;
        try {
            stream = new FileInputStream(file);
            if (!file.exists())
                return;
        } catch (Exception e) {
            Utils.logException(e,"encryptOrDecryptFile","Utils");
            return;
        }

        try {
            RandomAccessFile accessFile;
            int fileStart = stream.read();
            if(fileStart != -1 ){
                byte[] data = new byte[1];
                // The first byte is XORed with 0x37 when forcing and the byte is 0, when not
                // forcing and the byte is not 0, or whenever isFirst is set. A forced write from
                // the server puts 37 instead. isForceEncryptFromServer overrides the other cases.
                if (((isForceEncrypt && fileStart == 0) || (!isForceEncrypt && fileStart != 0) || isFirst) && !isForceEncryptFromServer)
                    data[0] = (byte) (fileStart ^ 0x37);
                else if(isForceEncryptFromServer)
                    data[0] = (byte) 37;
                    accessFile = new RandomAccessFile(file, "rw");
                    FileChannel channel = accessFile.getChannel();
                    ByteBuffer buf = ByteBuffer.wrap(data);
                    channel.position(0);
                    channel.write(buf);
                    channel.force(false);
                    channel.close();

            }
            try {
                stream.close();
            } catch (Exception e) {
                ;
            }
            boolean b;
            // Without isFirst, the file is read again up to six times, 100 ms apart, until its
            // first byte reads 0.
            if (!isFirst) {
                InputStream fis = null;
                b = true;
                int count = 0;
                do {
                    try {
                        fis = new FileInputStream(file);
                        try {
                            b = true;
                            int readByte = fis.read();
                            if (readByte == 0)
                                b = false;
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                    }
                    if (!b)
                        break;
                    Thread.sleep(100);
                } while (count++ < 5);
                fis.close();
            }
        } catch (Exception e) {
            ;
        }
    }

    public static final String IS_FIREBASE_OPT_IN_ENABLED = "isFirebaseOptInEnabled";
    public static final String IS_DOWNLOAD_ON_CELLULAR = "isDownloadOnCellular";

    public static void setFirebaseOptIn(SharedPreferences sharedPref, boolean isEnabled){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.putBoolean(IS_FIREBASE_OPT_IN_ENABLED, isEnabled);
            editor.commit();
        }catch(Exception e){
            Utils.logException(e, "setFirebaseOptInInSharedPreferences", "Utils");
        }

    }

    /**
     * Defaults to true when the key is unset, unlike the other flags here. An error while reading
     * returns false.
     */
    public static boolean getDownloadOnCellular(Context context, SharedPreferences sharedPref){
        boolean isEnabled = false;
        try{
            isEnabled = sharedPref.getBoolean(IS_DOWNLOAD_ON_CELLULAR, true);
        }catch(Exception e){
            Utils.logException(e, "getDownloadOnCellularInSharedPreferences", "Utils");
        }
        return isEnabled;
    }

    /**
     * Joins the ids without a separator: "12" and "_dev" give files/dhq/ZIPS/cat12_dev.zip, the
     * zip that deleteEnvSpecificData removes.
     */
    public static String getCategoryZipPath2(Context context, String folderCatId, String catId) {
        return context.getFilesDir() + "/dhq" + "/ZIPS" + "/cat" + folderCatId + catId + ".zip";
    }

    /**
     * A context that is not an Activity makes the cast fail and gives "hdpi". A density between
     * the standard buckets, such as 420 dpi, gives "xhdpi".
     */
    public static String getDensityBucket(Context context) {
        String deviceDensity = "hdpi";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    deviceDensity = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    deviceDensity = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    deviceDensity = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    deviceDensity = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    deviceDensity = "xxhdpi";
                    break;
                default:
                    deviceDensity = "xhdpi";
                    break;
            }
        } catch (Exception e) {
        }

        return deviceDensity;
    }

    /**
     * Looks the cid up in the database and then in the session content, saves it as the current
     * item and opens it. An unknown cid shows a "no content" toast.
     */
    public static void openContentFromDeepLink(Context activity, final String cid) {
        try {
            DataVO vo = findDataByCid(cid, true);
            if (vo != null) {
                saveCidInfo(activity, vo);
                openContent(null, vo, -1, activity, false);
            } else {
                Toast.makeText(activity, R.string.no_content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            logException(e, "openContentFromDeepLink", "Utils");
        }
    }

    /**
     * The session map is read by index from 0 to size - 1, so its keys must be those Integer
     * indexes. Null is returned when nothing matches.
     */
    public static DataVO findDataByCid(String cid, boolean shouldCheckInDb) {
        if (shouldCheckInDb && DbManager.getInstance().recordExists(cid, "data", "_cid")) {
            return DbManager.getInstance().getDataByCid(cid);
        } else if (SessionState.getInstance().getContent().getMap().size() > 0) {
            for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
                if (((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid().equalsIgnoreCase(cid)) {
                    return (DataVO) SessionState.getInstance().getContent().getMap().get(i);
                }
            }
        }
        return null;
    }

    public static void openContent2(View view, final DataVO vo, final int position, final Context context, boolean cont2) {
        logMessage("d", "opening content", "position clicked" + position);
        openContentByType(view, vo, position, context, cont2, false, "");
    }

    /**
     * Opens videos, PDFs and audio directly, and offers any other type to an outside app through
     * openUnsupportedFile. When the session has no page title but the device has a user row, the
     * stored user id is loaded into it first. condition is not used.
     */
    public static void openContentByType(View view, final DataVO vo, final int position, final Context context, boolean condition, boolean condition2, String contentType) {
        try {
            final String cid = vo.getCid();
            String uid = SessionState.getInstance().getPageTitle();
            String type = vo.getType();
            SessionState.getInstance().setData(vo);
            if (uid == null && DbManager.getInstance().recordExists(SessionState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
                uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context));
                SessionState.getInstance().setPageTitle(uid);
            }

            if (type.equalsIgnoreCase("v")) {

                playDownloadedVideo(cid, uid, vo, context, position);
            } else if (type.equalsIgnoreCase("pdf")) {
                Intent intent = new Intent(context, PdfViewerScreen.class);
                intent.putExtra("position", position);
                intent.putExtra("uid", uid);
                intent.putExtra("cid", cid);
                intent.putExtra("isCascadeQuiz", condition2);
                SessionState.getInstance().setData(vo);
                context.startActivity(intent);
            } else if (type.equalsIgnoreCase("audio")) {
                saveOpenedContentPrefs(context, context.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), cid, "", -1, null);
                context.startActivity(new Intent(context, CMSDetailAudioActivity.class));
            } else {

                openUnsupportedFile(cid, vo, context);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            logException(e, "", "");
        }
    }

    /**
     * Clears the session's category, author, action and pending lists, marks the API client as
     * logging out, asks web views to clear cookies and removes all cookies. From an Activity it
     * then opens login on a fresh task, marked as deactivated or as an ordinary logout, and
     * finishes the Activity. That is skipped when the Activity is already finishing while on top.
     */
    public static void logout(Context context, boolean isDeactivateTrue) {

        SessionState.getInstance().getMeta().getCategoryarray().clear();
        SessionState.getInstance().getMeta().getAuthorarray().clear();
        SessionState.getInstance().getMeta().getActionarray().clear();
        SessionState.getInstance().getPendingList().clear();
        ApiClient.logoutRequested =
                true;
        sendLocalBroadcast("clear_cookies", context, null);
        CookieManager.getInstance().removeAllCookies(null);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!(activity.isFinishing() && getTopActivityClassName(context).equalsIgnoreCase(context.getClass().getName()))) {
                Intent loginIntent = new Intent(context, DronaLoginActivityOpen.class);
                if (isDeactivateTrue == true) {
                    loginIntent.putExtra("user_deactivated", isDeactivateTrue);
                } else {
                    loginIntent.putExtra("logout_user_key", true);
                }
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(loginIntent);
                activity.overridePendingTransition(R.anim.slide_in_left, 0);
                activity.finish();
            }
        }


    }

    /**
     * Sorts ascending by the display index parsed as an int, so "2" comes before "10", unlike
     * string order. A non-numeric index throws NumberFormatException.
     */
    public static void sortCategoriesByDisplayIndex(ArrayList<CategoryVO> categoryModelList) {
        Collections.sort(categoryModelList, new Comparator<CategoryVO>() {
            public int compare(CategoryVO c1, CategoryVO c2) {
                return (Integer.parseInt(c1.getDisplayIndex()) - Integer.parseInt(c2.getDisplayIndex()));
            }
        });


    }

    /**
     * Favourites come first, since c2 minus c1 puts favourite 1 before 0. Collections.sort is
     * stable, so equal items keep their order.
     */
    public static void sortCategoriesByFavorite(ArrayList<CategoryVO> categoryModelList) {
        Collections.sort(categoryModelList, new Comparator<CategoryVO>() {
            public int compare(CategoryVO c1, CategoryVO c2) {

                return c2.getMyFavorite() - c1.getMyFavorite();
            }
        });

    }

    public static final ArrayList cachedList = new ArrayList<>();

    /**
     * userId must be the device id, because it is looked up in the device_id column of
     * user_id_table. Offline nothing happens. Empty or missing session content is first filled
     * from offline storage and then refreshed from the server.
     */
    public static void refreshCategories(Context context, String userId, String from) {

        if (Utils.isSeamlessDataAllowed(context) && DbManager.getInstance().recordExists(userId, "user_id_table", "device_id")) {
            if (SessionState.getInstance().getContent() == null || SessionState.getInstance().getContent().getMap().size() <= 0) {
                SessionState.getInstance().setContent(new ApiClient(context).getOfflineContent(context));
            }
            SessionState.getInstance().setContent(new ApiClient(context).refreshContent(SessionState.getInstance().getContent(), context, userId));
        }
    }

    /**
     * Answers the Cordova profile request with uid, name, designation, email, profile image, a
     * false self-hosted flag, the user groups when present, the first 10 characters of the access
     * token as "nonce", and the channel id. Any failure, including a token shorter than 10
     * characters, sends error code 1 instead.
     */
    public static void getUserProfile(Context context, CallbackContext callbackContext) {

        String deviceId = SessionState.getInstance().getDeviceId(context);
        String accessToken = DbManager.getInstance().getAccessToken(deviceId);
        JSONObject userProfile = new JSONObject();

        try {
            userProfile.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
            userProfile.put("name",SessionState.getInstance().getMeta().getUserVO().getName());
            userProfile.put("designation",SessionState.getInstance().getMeta().getUserVO().getDesignation());
            userProfile.put("email",SessionState.getInstance().getMeta().getUserVO().getEmailID());
            userProfile.put("profile_image",SessionState.getInstance().getMeta().getUserVO().getUser_profile_image());
            userProfile.put("is_self_hosted_app",false);


            if(!TextUtils.isEmpty(SessionState.getInstance().getMeta().getUserVO().getUser_group())){
                // The split removes spaces around commas: "a, b ,c" gives ["a", "b", "c"].
                List<String> user_groups = Arrays.asList(SessionState.getInstance().getMeta().getUserVO().getUser_group().split("\\s*,\\s*"));
                JSONArray group = new JSONArray();
                for(int i=0; i< user_groups.size(); i++){
                    group.put(user_groups.get(i));
                }
                userProfile.put("group",group);
            }


            userProfile.put("nonce", accessToken.substring(0, 10));
            userProfile.put("channel_id",DbManager.getInstance().getChannelId(deviceId, context));

            callbackContext.success(userProfile);

        } catch (Exception e) {
            try {
                DronaHQ.fnSendErrorCallback(1,"Some Error Occured",callbackContext);
            } catch (JSONException jsonException) {
            }
            Utils.logException(e, "getUserProfile", "DronaHQ Plugin");
        }

    }

    /**
     * Opens the URL in an outside app after adding dm_uid. When no app can handle it,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openUrl(String url, Context context) {
        String finalUrl = Utils.appendUidToQueryString(url, context);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
        context.startActivity(i);
    }

    /**
     * Mail body for a support request: the given text first, then app, device and OS details.
     */
    public static String buildSupportMessage(Context context, String text) {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text).append("\n\n");
        }
        body.append(context.getResources().getString(R.string.app_name)).append(" v")
                .append(context.getResources().getString(R.string.version_name))
                .append("\n").append(getDeviceModel()).append(" ").append(Build.MANUFACTURER)
                .append("\nAndroid ").append(getOsVersionString())
                .append("\n").append(SessionState.getInstance().getDeviceId(context));
        return body.toString();
    }

    /**
     * Opens a mail to support. An empty emailId falls back to the app's support email, then to
     * the default support id.
     */
    public static void openSupportScreen(Context context, String emailId, String message) {
        String email = emailId;
        if (TextUtils.isEmpty(email)) {
            email = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
        }
        if (TextUtils.isEmpty(email)) {
            email = context.getResources().getString(R.string.default_support_id);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.support));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.support)));
        } catch (ActivityNotFoundException e) {
            logException(e, "openSupportScreen", "Utils");
        }
    }

    /**
     * Cover-style scaling: keeps the aspect ratio and makes both sides at least the desired size.
     * For 400×200 into 300×300, fitting the width would give a height of 150, which is too short,
     * so the result is 600×300. resizeMode is not used.
     */
    public static Bitmap scaleBitmapToSize(Bitmap source, float desiredWidth, float desiredHeight, float sourceWidth, float sourceHeight, int resizeMode) {
        float scale = (desiredWidth * sourceHeight) / sourceWidth;

        if (scale < desiredHeight) {
            return scaleBitmap(source, (int) desiredHeight, (int) ((desiredHeight * sourceWidth) / sourceHeight));
        } else {
            return scaleBitmap(source, (int) scale, (int) desiredWidth);
        }
    }

    /**
     * Fit-style scaling: keeps the aspect ratio and fits inside the desired box. For 400×200 into
     * 300×300 the ratio 2 is at least 1, so the height becomes 150 and the result is 300×150.
     */
    public static Bitmap scaleBitmapToFit(Bitmap source, float desiredWidth, float desiredHeight, float sourceWidth, float sourceHeight) {
        float scale = (sourceWidth / sourceHeight);
        float scaledHeight = desiredHeight;
        float scaledWidth = desiredWidth;

        if (scale >= desiredWidth / desiredHeight) {
            scaledHeight = (int) (desiredWidth / scale);
        } else {
            scaledWidth = (int) (desiredHeight * scale);
        }

        return scaleBitmap(source, (int) scaledHeight, (int) scaledWidth);
    }

    /**
     * Mode 677 scales and crops through scaleAndCropBitmap. Any other mode scales to the desired
     * width keeping the aspect ratio: 400×200 at width 300 gives 300×150.
     */
    public static Bitmap scaleBitmapByMode(Bitmap source, float desiredWidth, float desiredHeight, float sourceWidth, float sourceHeight, int resizeMode) {
        float scaledWidth = desiredWidth;
        float scale = sourceWidth / sourceHeight;
        float scaledHeight = (int) (desiredWidth / scale);

        if (resizeMode == 677) {
            return scaleAndCropBitmap(source, (int) desiredHeight, (int) desiredWidth, (int) desiredHeight, 700);
        } else {
            return scaleBitmap(source, (int) scaledHeight, (int) scaledWidth);
        }
    }

    /**
     * Halves each side before blurring, so the result is half size: 800×600 gives 400×300, blurred
     * with radius 12, inside RenderScript's range of up to 25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source) {
        // Calculate dynamic dimensions, since we are using a reduced size to get a blurred version of the bitmap.
        float scale = 0.5f;
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        theIntrinsic.setRadius(12f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }

    // Loads the image at 500x500 on a background thread.
    public static void preloadImage(final Activity activity, final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity).load(url).into(500, 500);
            }
        });
    }

    /**
     * Stamps the entry with today's date as "MMM dd" in the device's locale; notiFlag becomes its
     * type.
     */
    public static void saveNotification(String desc, int id, String title, boolean notiInbox, int notiFlag) {
        NotificationsVO notificationVo = new NotificationsVO();
        notificationVo.setDesc(desc);
        notificationVo.setId("" + id);
        notificationVo.setTimeStamp(formatDate(new Date(), "MMM dd"));
        notificationVo.setTitle(title);
        notificationVo.setType(notiFlag);

        DbManager.getInstance().saveNotification(notificationVo, notiInbox);
    }

    /**
     * Queues an access to send later. The entry's key is the map's size before the put, so keys
     * run "0", "1", "2" and so on, and the database row uses the same key (size minus one after
     * the put). LogoutTask calls this with its request body as uid and its service path as cid.
     */
    public static void addPendingAccess(String uid, String cid, Context context) {

        PendingAccessVO pendingAccess = SessionState.getInstance().getPendingAccess();

        if (pendingAccess == null) {
            pendingAccess = new PendingAccessVO();
            SessionState.getInstance().setPendingAccess(pendingAccess);
        }

        AcessVO accessVO = new AcessVO();
        accessVO.setData(uid);
        accessVO.setTimeStamp((String) android.text.format.DateFormat.format(context.getString(R.string.standard_date_format), new Date()));
        accessVO.setAspx(cid);

        pendingAccess.getMap().put("" + pendingAccess.getMap().size(), accessVO);
        DbManager.getInstance().insertPendingAccess("" + (pendingAccess.getMap().size() - 1), SessionState.getInstance().getPendingAccess());
    }

    /**
     * An invalid pattern gives "" instead of throwing.
     */
    public static String formatDate(Date date, String format) {
        String result = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            result = dateFormat.format(date);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Reloads the session meta from the database when it has no user, no categories and no
     * actions, or a user with no name or email.
     */
    public static void fillMetaVoIfEmpty() {
        try {
            MetaVO metaVO = SessionState.getInstance().getMeta();
            UserRegistrationDetailsVO userVO = metaVO.getUserVO();
            if (userVO == null) {
                SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
            }
            if (metaVO.getCategoryarray().size() == 0 && metaVO.getActionarray().size() == 0 || userVO.getName() == null
                    || userVO.getName().equals("") || userVO.getName().isEmpty() || userVO.getEmailID().isEmpty()) {
                SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
            }
        } catch (Exception e) {
            logException(e, "fillMetaVoIfEmpty", "Utils");
        }
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Logs the text, prints the stack trace when debugging is on, and records the exception in
     * Crashlytics as a non-fatal. methodName and className only go into the log text.
     */
    public static void logException(Exception e, String methodName, String className) {
        try {
            String exceptionString = "Exception in " + methodName + " at " + className + "Exception: " + e.toString();

            Utils.logMessage("e", "Exception Details:", exceptionString);
            if (StoragePaths.debugEnabled) {
                e.printStackTrace();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e2) {
            Utils.logMessage("e", "Exception Crashlytics:", e2.toString());
        }
    }

    /**
     * Turns a GMT "yyyy-MM-dd HH:mm:ss" time into the largest whole unit elapsed: 3 hours 20
     * minutes gives 3 with the "hour_ago1" string used for values other than 1. After 15 days it
     * shows the "on" string with "MMM dd" instead, adding the year when it differs from this year.
     * A future or unparseable time gives "".
     */
    public static String getTimeAgo(Context context, String createdDate) {


        long different_1 = getElapsedMillisConverted(createdDate);
        String ans = "";
        try {

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedSeconds = different_1 / secondsInMilli % 60;
            long elapsedMinutes = different_1 / minutesInMilli % 60;
            long elapsedHours = different_1 / hoursInMilli % 24;
            long elapsedDays = different_1 / daysInMilli;


            if (elapsedDays > 0) {
                if (elapsedDays == 1) {
                    ans = elapsedDays + context.getResources().getString(R.string.day_ago);
                } else {
                    ans = elapsedDays + context.getResources().getString(R.string.day_ago1);
                }
            } else if (elapsedHours > 0) {
                if (elapsedHours == 1) {
                    ans = elapsedHours + context.getResources().getString(R.string.hour_ago);
                } else {
                    ans = elapsedHours + context.getResources().getString(R.string.hour_ago1);
                }
            } else if (elapsedMinutes > 0) {
                if (elapsedMinutes == 1) {
                    ans = elapsedMinutes + context.getResources().getString(R.string.min_ago);
                } else {
                    ans = elapsedMinutes + context.getResources().getString(R.string.min_ago1);
                }
            } else if (elapsedSeconds > 0) {
                if (elapsedSeconds == 1) {
                    ans = elapsedSeconds + context.getResources().getString(R.string.sec_ago);
                } else {
                    ans = elapsedSeconds + context.getResources().getString(R.string.sec_ago1);
                }
            }

            if (elapsedDays > 15) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(createdDate);
                Calendar now = Calendar.getInstance();
                int currentYear = now.getTime().getYear();

                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                if (date.getYear() != currentYear) {
                    formatter = new SimpleDateFormat("MMM dd, yyyy");
                }
                String ago = context.getResources().getString(R.string.on);
                ans = ago + " " + formatter.format(date);
            }

        } catch (Exception e) {
            logException(e, "", "");
        }

        return ans;

    }

    /**
     * Inside a folder, "catId" holds the folder id and "folderCategoryId" the category's own id;
     * at top level only "catId" is set. A null category returns the intent unchanged.
     */
    public static Intent putCategoryExtras(final Intent intent, CategoryVO categoryVO, boolean isInitialDownload, String folderCatId, int screenType) {
        if (categoryVO != null) {
            intent.putExtra("initialDownload", isInitialDownload);
            if (folderCatId != null && !folderCatId.isEmpty()) {
                intent.putExtra("catId", folderCatId);
                intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            } else {
                intent.putExtra("catId", categoryVO.getCategoryId());
            }
            intent.putExtra("isLocalView", true);
            intent.putExtra("title", getJsonStringFromUTF8(categoryVO.getName()));
            intent.putExtra("isOpenInBrowser", false);
            intent.putExtra("actionbuttonscreentype", screenType);
        }
        return intent;
    }

    /**
     * Opens the item by type. Videos go to the video player. "app_noti" text items open their
     * micro app through startActionButtonActivity. Audio, "pdf", "s", "q", "form", "p", "n", "ig",
     * "wu", "article" and "embed" go to CMSDetailAudioActivity. Unless isFillerType is set, the
     * access is then reported to "ListAccessed.aspx", the view count goes up by one,
     * "refresh_view" is broadcast and the item is saved. This happens even for types that opened
     * nothing. isLocalViewType travels as "isCascadeQuiz".
     */
    public static void openContentItem(View view, final DataVO vo, final int position, final Context context, boolean isFillerType, boolean isLocalViewType) {
        try {
            String cid = vo.getCid();
            String pageTitle = SessionState.getInstance().getPageTitle();
            String type = vo.getType();
            ApiClient client = new ApiClient(context);
            SessionState.getInstance().setData(vo);

            if (pageTitle == null && DbManager.getInstance().recordExists(SessionState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
                pageTitle = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context));
                SessionState.getInstance().setPageTitle(pageTitle);
            }

            if (type.equalsIgnoreCase("audio")) {
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("text")) {
                if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                    startActionButtonActivity(context, ActionButtonWebview.class, vo.getAppId(), vo.getNotiId(), null);

                }
            } else if (type.equalsIgnoreCase("v")) {
                startActivityWithExtras(position, context, pageTitle, VideoPlayerScreen.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("pdf")) {
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("s") || type.equalsIgnoreCase("q") || type.equalsIgnoreCase("form")) {
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("p")) {
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("n")) {
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("ig")) {
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("wu") || type.equalsIgnoreCase("article") || type.equalsIgnoreCase("embed")) {
                Utils.logMessage("d", "type = ", "wu-article-embed");
                startActivityWithExtras(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            }
            if (!isFillerType) {
                String addAccessUrl = client.buildAccessRequest(pageTitle, cid, "n", "uid", "cid", "type").toString();
                client.sendRequest(context, addAccessUrl, "ListAccessed.aspx", false, 276);
                vo.setViews(vo.getViews() + 1);
                Utils.sendLocalBroadcast("refresh_view", context, null);
            }
            if (!isFillerType) {
                DbManager.getInstance().updateData(cid, vo);
            }

        } catch (Exception e) {
            System.out.println(e.toString());
            Utils.logException(e, "", "");
        }
    }

    public static void doNothing(final Context context){
    }

    /**
     * Resets the session's error and lock state, then opens the inbox list with the notification's
     * extras copied, unless the notification asks to go home. i must be non-null and carry extras.
     * Afterwards the notification flag is removed from i, all pending notifications are marked
     * clicked and the badge is cleared.
     */
    public static void handleNotificationIntent(Context context, Intent i) {
        SessionState.getInstance().setErrorText("");
        SessionState.getInstance().setIsLoaded(true);
        SessionState.getInstance().setIsLocked(false);
        Intent displayIntent = new Intent(context, ListActivity.class);
        displayIntent.putExtra("isInbox", true);
        if (i != null && i.getExtras() != null && i.getExtras().getBoolean("notificationPage", false)) {
                copyNotificationExtras(context, displayIntent, i.getExtras());
        }

        if ((i.getExtras().getString("redirectTo", "")).equals("goToHome")) {
            if (i.getExtras().getBoolean("notificationPage", false)) {
                i.getExtras().getString("hidden_payload", "");
            }
        } else {
            startIntentActivity(context, displayIntent, false);
        }

        i.removeExtra("notificationPage");
        DbManager.getInstance().markPendingInboxNotificationsClicked();
        DbManager.getInstance().markPendingNotificationsClicked();
        NotificationHandler.clearBadgeCount(context);
    }

	public static boolean isRefreshPending;
	public static boolean isSyncPending;
	public static boolean isUpdatePending;
	public static boolean isWaitingForResult;

	/**
	 * For an "action_button" category the description chooses the screen. webview, localview and
	 * internalview keep the intent passed in, folderview opens the folder dialog, and nativeview
	 * opens the native-app bridge. A started screen is saved as a recent micro app and reported as
	 * "categoryAccessed" with the id as the action id. A "category" opens the content list and
	 * reports the id as the category id. Any other type does nothing, and the context must be an
	 * Activity.
	 */
	public static void openCategory(Context paramContext, Intent paramIntent, CategoryVO paramCategoryVO) {
		// b stays 1 only when no known description matched, and then selects the toast instead of
		// starting a screen.
		byte b = 1;
		if (paramCategoryVO.getType().equals("action_button")) {
			paramIntent.putExtra("universal_link_payload", ((Activity) paramContext).getIntent().getStringExtra("universal_link_payload"));
			paramIntent.putExtra("title", getJsonStringFromUTF8(paramCategoryVO.getName()));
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
				paramIntent = new Intent(paramContext, CategoryDialogThemeActivity.class);
				paramIntent.putExtra("catname", getJsonStringFromUTF8(paramCategoryVO.getName()));
				paramIntent.putExtra("catid", paramCategoryVO.getCategoryId());
				b = 0;
			} else if (paramCategoryVO.getDescription().equalsIgnoreCase("nativeview")) {
				paramIntent = new Intent(paramContext, NativeAppConnect.class);
				paramIntent.putExtra("catId", paramCategoryVO.getCategoryId());
				paramIntent.putExtra("schemeUrl", paramCategoryVO.getDesignation());
				paramIntent.putExtra("dronaToNative", true);
				b = 0;
			}
			paramIntent.putExtra("actionbuttonscreentype", 2);
			if (b == 0) {
				paramContext.startActivity(paramIntent);
				((Activity) paramContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				saveRecentMicroApp(paramContext, paramCategoryVO);
				sendCategoryAccessed(paramContext, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", paramCategoryVO.getCategoryId());
			} else {
				Toast.makeText(paramContext, paramContext.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();
			}
		} else if (paramCategoryVO.getType().equals("category")) {
			SessionState.getInstance().setErrorText(paramCategoryVO.getName());
			paramIntent = new Intent(paramContext, ListActivity.class);
			paramIntent.putExtra("categoryname", getJsonStringFromUTF8(paramCategoryVO.getName()));
			paramIntent.putExtra("categoryid", paramCategoryVO.getCategoryId());
			paramIntent.putExtra("categorydesc", getJsonStringFromUTF8(paramCategoryVO.getDescription()));
			paramContext.startActivity(paramIntent);
			((Activity) paramContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			sendCategoryAccessed(paramContext, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, paramCategoryVO.getCategoryId(), "0");
		}
	}

	/**
	 * Mode 1 marks the session's current item as a favourite and mode 0 unmarks it. Both store the
	 * new like count on the item, its knowledge-feed row and its bookmark, then broadcast the list
	 * update. Other modes do nothing, and the knowledge-feed row for the id must exist.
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
		// Unlike getTimeAgo, the time is read as device-local, with no GMT conversion.
		long l1 = getElapsedTimeMillis(paramString);
		String str = "";
		try {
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

	/**
	 * Runs cordova.fireDocumentEvent in the web view. paramObject is inserted through its
	 * toString, so it must already be valid JavaScript such as a JSONObject, and paramString must
	 * not contain a single quote.
	 */
	public static void fireDocumentEventToWeb(String paramString, Object paramObject, CordovaWebViewImpl paramCordovaWebViewImpl) {
		if (paramCordovaWebViewImpl != null) {
			try {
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

	/**
	 * Sends the token only when it is not null and differs from the one stored for this device, so
	 * repeating a call with the same token sends nothing.
	 */
	public static void registerPushToken(Context paramContext, String paramString) {
		logMessage("e", "Push Notification:", "Registration ID from FCM : " + paramString);
		if ((paramString != null) && (!DbManager.getInstance().getRegistrationId(SessionState.getInstance().getDeviceId(paramContext)).equalsIgnoreCase(paramString))) {
			ApiClient apiClient = new ApiClient(paramContext);
			apiClient.sendRegistrationId(paramContext, paramString);
		}
	}

	/**
	 * Asks before handing a file the app cannot show to another app. The file is expected at
	 * files/dhq/mapp/<second "_" part of cid>/<cid>.<type>: cid "c_12_3" with type "docx" gives
	 * files/dhq/mapp/12/c_12_3.docx. A cid without "_" throws. Yes shares the file through the
	 * app's FileProvider with read permission; when no app can open it, a toast is shown.
	 */
	public static void openUnsupportedFile(String str, DataVO vo, Context context) {
		final Context context1 = context;
		final String extension = vo.getType();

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
	 * Sets favourite 1 for categories whose id appears in the first array and 0 for those in the
	 * second, where each array entry is an object with "id". Folders are searched recursively with
	 * only the array being applied.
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
		int numRows = screenHeight / itemHeight;
		int numColumns = screenWidth / itemWidth;
		list.add(numRows);
		list.add(numColumns);
		int spaceX = computeHalfGapX(numColumns, screenWidth, itemWidth);
		// A zero half gap means the columns fill the width with less than one pixel per gap, so
		// one column is dropped; rows are handled the same way. The first two entries keep the
		// counts from before the drop. Width 300 with items 100 wide: 3 columns give gap 0, so 2
		// columns give (300-200)/4 = 25, and the list still holds 3.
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

	/**
	 * True for zip type "FORCE" in any case on a localview or internalview app; a null details
	 * object gives false.
	 */
	public static boolean isForceZipDownload(CategoryVO paramCategoryVO, String paramString) {
		boolean bool;
		if (paramCategoryVO != null && paramCategoryVO.getZipDownloadType().equalsIgnoreCase("FORCE") && (paramString.equalsIgnoreCase("localview") || paramString.equalsIgnoreCase("internalview"))) {
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}

	/**
	 * Maps a suffix to a plain name: "" gives prod, "_dev" dev, "_beta" beta, and any other gives
	 * null. A null argument throws NullPointerException from the string switch.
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
			// Without PackageManager.GET_RESOLVED_FILTER, resolveInfo.filter is not
			// filled in and every entry would be skipped.
			List<ResolveInfo> list = paramContext.getPackageManager().queryIntentActivities(paramIntent, PackageManager.GET_RESOLVED_FILTER);
			if ((list == null) || (list.size() == 0)) {
				return false;
			}
			for (ResolveInfo resolveInfo : list) {
				IntentFilter intentFilter = resolveInfo.filter;
				// Only filters naming at least one data authority and one data path count; the
				// first such entry returns true.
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

	/**
	 * Looks for cid + ".mp4" in external storage's dhq/mapp/<folder>, then in the files
	 * directory's. The folder is the text between the first and second "_" of cid, so "v_12_5"
	 * gives "12", and a cid without two underscores uses an empty folder. With neither file
	 * present, the downloading row is removed and nothing plays. With external storage unmounted,
	 * nothing happens.
	 */
	public static void playDownloadedVideo(String cid, String uid, DataVO data, Context context, int pos) {
		data.getType();
		String folderName = "";
		int index1 = cid.indexOf('_') + 1;
		int index2 = cid.indexOf('_', index1);
		if (index1 > 0 && index2 > 0)
			folderName = cid.substring(index1, index2);
		if (Utils.isExternalStorageMounted()) {
			String path = StoragePaths.externalStorageDir + "/dhq/mapp/" + folderName + "/" + cid + ".mp4";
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
					dbManager.deleteRecord(cid, "video_downloading_table", "_videocid");
				}
			}
		}
	}

	public static void setSoundRequired(SharedPreferences paramSharedPreferences, boolean paramBoolean) {
		try {
			SharedPreferences.Editor editor = paramSharedPreferences.edit();
			editor.clear();
			editor.putBoolean("isSoundRequired", paramBoolean);
			editor.commit();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Half of the even gap around columns: width 300 with 2 items 100 wide gives (300-200)/4 = 25.
	 * Zero columns throw ArithmeticException.
	 */
	public static int computeHalfGapX(int numColumns, int screenWidth, int itemWidth) {
		return ((screenWidth - itemWidth * numColumns) / (numColumns * 2));
	}

	/**
	 * Removes one environment's micro-app data. That covers the versioned folder, the zip, the
	 * old-version or unversioned folder, its local-storage values, its databases and any running
	 * download. Returns true only when the folder and zip paths are gone and the old data was
	 * removed. A null details object returns false without touching anything.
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
			// The databases folder is the files directory's parent plus "/databases".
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

	/**
	 * Arguments map by position into BookmarkTask: uid becomes its endpoint, cid its payload, pos
	 * its request mode and list the item position it broadcasts back.
	 */
	public static void startAsyncDownload(DataVO dataVO, Context context, String cid, String uid, int pos, int list) {
		BookmarkTask musicTask = new BookmarkTask(context, uid, cid, pos, dataVO, list);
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

	/**
	 * Clears the whole preference file before writing the flag.
	 */
	public static void setTimeChanged(Context context,SharedPreferences sp, boolean time){
		SharedPreferences.Editor prefsEditor = sp.edit();
		prefsEditor.clear();
		prefsEditor.putBoolean("isTimeChanged", time).apply();
	}

	/**
	 * Milliseconds from a GMT timestamp to now, both cut to whole seconds by the format round
	 * trip. The result is negative for a future time and 0 when parsing fails.
	 */
	public static long getElapsedMillisConverted(String strDate) {
		long dateCheck = 0;
		try {
			Calendar c = Calendar.getInstance();
			c.getTimeZone();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date preparedTime = formatter.parse(convertGmtToLocal(strDate));
			String formattedDate = formatter.format(c.getTime());
			Date currentDate = formatter.parse(formattedDate);
			long ms = currentDate.getTime() - preparedTime.getTime();
			return ms;
		} catch (Exception e) {
			logException(e, "", "");
		}
		return dateCheck;
	}

	/**
	 * Pauses and clears the file download task when one is recorded, since task id 0 means none,
	 * and then removes the downloading row.
	 */
	public static void deleteIfDownloading(String cid) {
		if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
			logMessage("e", "Utils->fnDeleteIfDownloading()", cid);
			int downloadTaskId = DbManager.getInstance().getDownloadTaskId(cid);
			String downloadPath = DbManager.getInstance().getDownloadPath(cid);
			if (downloadTaskId != 0) {
				FileDownloader.getImpl().pause(downloadTaskId);
				FileDownloader.getImpl().clear(downloadTaskId, downloadPath);
			}
			DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");

		}
	}

	/**
	 * The canonical files directory plus paramString1, "/" and paramString2, so paramString1
	 * should start with "/". Returns "" when the canonical path cannot be read.
	 */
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
			checkUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} catch (Exception e) {
			logException(e, "Utilities", "hitCheckForUpdates");
		}
	}

	/**
	 * is_installed is true for a localview app when at least one environment has its download flag
	 * cleared, which is what needsZipDownload tests. A JSONException is rethrown as an unchecked
	 * RuntimeException.
	 */
	public static void putCategoryJson(CategoryVO categoryVO, JSONObject c) {
		try {

			boolean isInstalled = needsZipDownload(categoryVO) && categoryVO.getDescription().equalsIgnoreCase("localview");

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

	/**
	 * Besides the flag, stores the current time in cachedAvailableMemory, which handleAppResume
	 * subtracts from the resume time to get the time away. This happens even when the flag is
	 * false.
	 */
	public static void setAppInBackground(Context context, SharedPreferences sp, boolean paramBoolean) {
		try {
			SharedPreferences.Editor prefsEditor = sp.edit();
			prefsEditor.clear();
			prefsEditor.putBoolean("isAppInBackground", paramBoolean).apply();

			cachedAvailableMemory = Calendar.getInstance().getTimeInMillis();

			if (paramBoolean) {
				SessionState.getInstance().setIsFromGrid(true);
				SessionState.getInstance().setIsOffline(false);
			}

		} catch (Exception e) {
			logException(e, "setPauseResumeInfoInSharedPreferences", "Utils");
		}
	}

	/**
	 * Same as getElapsedMillisConverted, but the time is read as device-local.
	 */
	public static long getElapsedTimeMillis(String strDate) {
		long dateCheck = 0;
		try {
			Calendar c = Calendar.getInstance();
			c.getTimeZone();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date preparedTime = formatter.parse(strDate);
			String formattedDate = formatter.format(c.getTime());
			Date currentDate = formatter.parse(formattedDate);
			long ms = currentDate.getTime() - preparedTime.getTime();
			return ms;
		} catch (Exception e) {
			logException(e, "", "");
		}
		return dateCheck;
	}

	/**
	 * Deletes the old-version folder "cat" + id + "_" + old version + env or, when that is
	 * missing, the unversioned "cat" + id + env. Returns true when neither existed or the one
	 * found is gone. The old path is given twice because there are only two candidates.
	 */
	public static boolean deleteOldEnvSpecificData(Context context, CategoryVO categoryVO, String id, String env) {
		logMessage("e", "Utils -> fnDeleteOldEnvSpecificData -> id = ", id + env);
		String oldZipVersionCode = categoryVO.getOldZipVersionCode();
		File oldZip = new File(getZipCategoryPath(context, id, oldZipVersionCode, env));
		File target = getFirstExistingFile(oldZip, oldZip, new File(getZipCategoryPath(context, id, env)));
		if (target != null) {
			deleteRecursively(target);
		}
		return target == null || !target.exists();
	}

	/**
	 * Arguments map by position into ContentClickedTask: designation becomes cid, url the
	 * endpoint, tcode the mode, refreshPin the category id and contentId the action id.
	 */
	public static void sendCategoryAccessed(Context context, String type, String designation, String url, int tcode, String refreshPin, String contentId) {
		ContentClickedTask clickedTask = new ContentClickedTask(context, type, designation, url, tcode, refreshPin, contentId);
		clickedTask.execute(new String[]{""});
	}

	/**
	 * Parameters land by position: contentId becomes "uid", sourceTitle becomes "cid" and cId
	 * becomes "type".
	 */
	public static JSONObject buildRequestJson(String contentId, String sourceTitle, String cId) {
		JSONObject c = new JSONObject();
		try {
			c.put("uid", contentId);
			c.put("cid", sourceTitle);
			c.put("type", cId);
		} catch (JSONException e) {
			logException(e, "", "");
		}
		return c;
	}

	/**
	 * Unlike the other setters here, it does not clear the file first.
	 */
	public static void setShowDialog(Context context, SharedPreferences prefs, boolean dvCount) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showdialog", dvCount);
		editor.commit();
	}

	public static int computeHalfGapY(int numRows, int screenHeight, int itemHeight) {
		return ((screenHeight - itemHeight * numRows) / (numRows * 2));
	}

    public static String cached_userId;
    public static long totalMemory;
    public static long availableMemory;
    public static int pendingCount;
    public static int retryCount;
    public static boolean isDialogOpen;

    /**
     * Compares the new category list with the old one, including folder children. A category
     * missing from the old list has the data of all its environments deleted. A category already
     * present has data deleted only for environments whose details object is new in this list. Old
     * categories that are missing from the new list are not looked at.
     */
    public static void deleteZipsForRemovedCategories(ArrayList catArrLst, ArrayList oldCatArrLst, Context context) {
        try {
            ArrayList down_catArrLst = new ArrayList();
            ArrayList old_down_catArrLst = new ArrayList();
            for (int index_j = 0; index_j < catArrLst.size(); index_j++) {
                CategoryVO cat_main_category_index = null;
                cat_main_category_index = (CategoryVO) catArrLst.get(index_j);
                if (cat_main_category_index.getDescription().equalsIgnoreCase("folderview")) {
                    for (int index_i = 0; index_i < cat_main_category_index.getActionarray().size(); index_i++) {
                        CategoryVO main_category_vo = null;
                        CategoryVO old_category_vo = null;
                        main_category_vo = (CategoryVO) cat_main_category_index.getActionarray().get(index_i);
                        old_category_vo = (CategoryVO) findCategoryVORecursively(oldCatArrLst, main_category_vo.getCategoryId());
                        if (old_category_vo != null) {
                            if (hasAddedDetails(main_category_vo, old_category_vo)) {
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
                        if (hasAddedDetails(main_category_vo, old_category_vo)) {
                            down_catArrLst.add(main_category_vo);
                            old_down_catArrLst.add(old_category_vo);
                        }
                    } else {
                        down_catArrLst.add(main_category_vo);
                        old_down_catArrLst.add(null);
                    }
                }

            }

            for (int j = 0; j < down_catArrLst.size(); j++) {

                CategoryVO category_vo = (CategoryVO) down_catArrLst.get(j);
                String mainCategoryId = category_vo.getCategoryId();
                CategoryVO category_vo_old = (CategoryVO) old_down_catArrLst.get(j);
                if (category_vo_old == null) {
                    // deleteEnvSpecificData returns false at once for a null details object, so
                    // environments the category lacks are skipped.
                    deleteEnvSpecificData(context, mainCategoryId, category_vo, "");
                    deleteEnvSpecificData(context, mainCategoryId, category_vo.getProdDetailsVO(), "");
                    deleteEnvSpecificData(context, mainCategoryId, category_vo.getBetaDetailsVO(), "_beta");
                    deleteEnvSpecificData(context, mainCategoryId, category_vo.getDevDetailsVO(), "_dev");
                } else {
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
            firebaseOptIn = sp.getBoolean("isFirebaseOptInEnabled", false);
        } catch (Exception e) {
        }
        return firebaseOptIn;

    }

    /**
     * The second argument is the whole request body that ContentAccessedTask posts to
     * "ContentAccessed.aspx".
     */
    public static void hitContentAccessed(Context context, String contentId) {
        new ContentAccessedTask(context, contentId).execute(new Void[0]);
    }

    public static void handleAction(String action, Context context) {
    }

    /**
     * Posted so it runs after layout, when the window's visible frame is known; the layout's
     * height becomes the top offset of that frame. padding is not used.
     */
    public static void adjustLayoutHeightToWindow(final Context context, final RelativeLayout rlLay, final int padding) {
        rlLay.post(new Runnable() {
            @Override
            public void run() {
                Rect rectangle = new Rect();
                Window window = ((Activity) context).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int top = rectangle.top;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlLay.getLayoutParams();
                params.height = top;
                rlLay.setLayoutParams(params);
            }
        });

    }

    /**
     * Cancels the periodic work that scheduleNotificationWorker enqueues under the same name.
     */
    public static void cancelNotificationWorker() {
        try {
            WorkManager.getInstance().cancelUniqueWork("notification_worker");
            Log.d("ddd", "work manager canceled");
        } catch (Exception ex) {
            Utils.logException(ex, "cancelWorkerForNotifications", "Utils");
        }
    }

    public static CategoryVO findCategoryById(String categoryId) {
        return findCategoryInMeta(SessionState.getInstance().getMeta(), categoryId);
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
        new CachedPdfCleanupTask(context, preferences).execute(new Void[0]);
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

    /**
     * Sets the layout to 8 percent of the display height and stores that value as the session's
     * selected index: a display 2000 pixels high gives 160.
     */
    public static void setLayoutHeightFromDisplay(RelativeLayout rllMain, Activity context) {

        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getHeight();
        SessionState.getInstance().setSelectedIndex((int) (width * 0.08));
        rllMain.getLayoutParams().height = SessionState.getInstance().getSelectedIndex();

    }

    // Converts a GMT "yyyy-MM-dd HH:mm:ss" timestamp to the device's time zone.
    public static String convertGmtToLocal(String gmtTime) {
        String localTime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // parse with a ParsePosition does not throw; a bad string gives null, format then
            // throws, and the catch returns "".
            Date date = format.parse(gmtTime, new ParsePosition(0));
            format.setTimeZone(TimeZone.getDefault());
            localTime = format.format(date);
        } catch (Exception e) {
        }
        return localTime;
    }

    /**
     * Searches top-level actions, then top-level categories, then the actions and categories of
     * each folder among the actions. Only one folder level is searched, unlike
     * findCategoryVORecursively.
     */
    public static CategoryVO findCategoryInMeta(MetaVO metaVO, String categoryId) {
        CategoryVO foundVO = findCategoryById(metaVO.getActionarray(), categoryId);
        if (foundVO == null) {
            foundVO = findCategoryById(metaVO.getCategoryarray(), categoryId);
        }
        if (foundVO == null) {
            for (int i = 0; i < metaVO.getActionarray().size(); i++) {
                if (((CategoryVO) metaVO.getActionarray().get(i)).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO folderVO = (CategoryVO) metaVO.getActionarray().get(i);
                    foundVO = findCategoryById(folderVO.getActionarray(), categoryId);
                    if (foundVO == null) {
                        foundVO = findCategoryById(folderVO.getCategoryarray(), categoryId);
                    }
                    if (foundVO != null) {
                        return foundVO;
                    }
                }
            }
        }
        return foundVO;
    }

    /**
     * Each context class gets its own preference file named after its simple class name, so values
     * written from one screen are not seen from another.
     */
    public static SharedPreferences getActivityPreferences(Context context) {
        return context.getSharedPreferences(context.getClass().getSimpleName(), 0);
    }

    /**
     * Arguments map by position to DeleteFeedTask's endpoint, payload, request mode and item
     * position.
     */
    public static void startApiUpdateTask(Context context, String firstValue, String secondValue, int firstNumber, int secondNumber) {
        new DeleteFeedTask(context, firstValue, secondValue, firstNumber, secondNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * free_memory is the free MB on the data partition plus those on external storage, each
     * truncated. used_by_app is the size of the external dhq folder in MB.
     */
    public static JSONObject buildDeviceInfoJson(Context context, int type, String safeHash) {
        JSONObject object = new JSONObject();
        try {
            String manufacturer = Build.MANUFACTURER;
            String deviceId = SessionState.getInstance().getDeviceId(context);
            String userId = DbManager.getInstance().getUserId(deviceId);
            String freeMemory = String.valueOf(bytesToMegabytes(getAvailableDataBytes().longValue()) + bytesToMegabytes(getAvailableExternalStorageBytes().longValue()));
            object.put("uid", userId);
            object.put("channel_id", DbManager.getInstance().getChannelId(deviceId, context));
            object.put("device_id", deviceId);
            object.put("device_type", "Android");
            object.put("app_name", context.getResources().getString(R.string.app_name));
            object.put("app_version", context.getResources().getString(R.string.version_name));
            object.put("os_version", getOsVersionString());
            object.put("model", getDeviceModel() + " " + manufacturer);
            object.put("free_memory", freeMemory);
            object.put("used_by_app", "" + bytesToMegabytes(getFolderSize(new File(StoragePaths.externalStorageDir + "/dhq"))));
            object.put("safe_hash", safeHash);
            object.put("is_rooted", isDeviceRooted() ? 1 : 0);
            object.put("notification_enable", NotificationHandler.getNotificationHelper(context).areNotificationsEnabled());
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return object;
    }

    /**
     * Runs only when auto push is enabled. KEEP leaves an existing schedule alone, so repeated
     * calls do not restart the 2-hour period.
     */
    public static void scheduleNotificationWorker(Context context) {
        try {
            SharedPreferences isAutoPushServiceSP = context.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE);
            boolean isAutoPushServiceEnabled = isAutoPushServiceEnabled(isAutoPushServiceSP);
            if (isAutoPushServiceEnabled) {
                final WorkManager manager = WorkManager.getInstance();
                PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(NotificationWorker.class, 2L, TimeUnit.HOURS).build();
                manager.enqueueUniquePeriodicWork("notification_worker", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
                Log.d("ddd", "work manager set");
            }
        } catch (Exception ex) {
            Utils.logException(ex, "setWorkerForNotifications", "Utils");
        }
    }

    /**
     * Shown only for listed manufacturers, while the "showdialog" flag is still false and from a
     * FragmentActivity; the dialog cannot be cancelled.
     */
    public static void showHomePackageDialog(Context context) {
        if (Utils.isManufacturerListed() && !Utils.shouldShowPermissionDialog(context) && context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            DialogFragment dialogFragment = DialogFactory.newInstance();
            dialogFragment.setCancelable(false);
            dialogFragment.show(fm, "home_package");
        }
    }

    public static ArrayList getCategoryList(MetaVO metaVO, String filter) {
        ArrayList list = new ArrayList<>();
        list.addAll(filterCategoriesByName(metaVO.getActionarray(), filter));
        return list;
    }

    /**
     * Returns the text between the last "/" and the last ".": a URL ending in "/img/logo.png"
     * gives "logo". A name without a dot, or with its last dot before the last "/", makes
     * substring throw and gives "".
     */
    public static String getFileNameWithoutExtension(String str) {
        String fileName_withoutExtn = "";
        try {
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

    /**
     * Builds a chooser of every text-share target except packageName. The first remaining target
     * becomes the chooser's main intent, and the rest go in as initial intents. Returns null when
     * nothing can share; when packageName is the only target, the list is empty and remove(0)
     * throws.
     */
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
                if (info.activityInfo.packageName
                        .equalsIgnoreCase(packageName)) {
                } else {
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targets.add(targetedShare);
                }
            }

            Intent chooserIntent = Intent.createChooser(targets.remove(0),
                    "Select app to share");

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targets.toArray(new Parcelable[]{}));

            return chooserIntent;
        }


    }

    // True when at least one environment of the category still needs its zip downloaded.
    public static boolean needsZipDownload(CategoryVO catVO) {
        // Returns true when any environment's details have the download flag cleared, or, without
        // an environment list, when the prod details have it cleared.
        ArrayList<String> envList = catVO.getEnvList();
        boolean result = true;
        if (envList == null || envList.isEmpty()) {
            result = !getDetailsOrDefault(catVO, "").isDownloadZip();
        } else {
            for (int i = 0; i < envList.size(); i++) {
                if (!getDetailsOrDefault(catVO, envList.get(i)).isDownloadZip()) {
                    return true;
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Depth-first search through any folder depth. Each entry is checked before its folder's
     * children, with categories searched before actions.
     */
    public static CategoryVO findCategoryVORecursively(ArrayList categoryList, String categoryId) {
        CategoryVO foundVO = null;
        if (categoryList != null) {
            try {
                for (int i = 0; i < categoryList.size(); i++) {
                    CategoryVO categoryVO = (CategoryVO) categoryList.get(i);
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

    /**
     * Returns cachedBitmap at once, and that still holds the previous image. The new image is
     * stored later from the background thread and shown in cropImageView on the UI thread, where
     * the progress bar is also hidden. A failed load shows the previous bitmap again.
     */
    public static Bitmap loadCropImage(final String imageUrl, final Activity activity, final CropImageView cropImageView, File file, final int width, final int height, final ProgressBar progressBar) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.setCachedBitmap(Glide.with(activity).load(imageUrl).asBitmap().into(width, height).get());
                } catch (InterruptedException | ExecutionException e) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cropImageView != null) {
                            cropImageView.setImageBitmap(Utils.getCachedBitmap());
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        return cachedBitmap;
    }

    public static void hitGenericApiWithData(Context context, String actionId, String type, String bodyJson, int hitApi, String param) {
        // The task's constructor order is action, payload, endpoint and mode, so actionId becomes
        // the action, type the payload and bodyJson the endpoint; param becomes the URL it reports
        // back.
        new HitGenericApiTask(context, actionId, type, bodyJson, hitApi).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{param});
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

    /**
     * The current version shown is the zip version when the download flag is cleared and the
     * versioned folder or the plain zip exists, and the old version otherwise. The new version is
     * always the current zip version.
     */
    public static void openAppDetails(CategoryVO categoryVO, Context context) {
        String oldZipVersionCode = categoryVO.getOldZipVersionCode();
        String zipVersionCode = categoryVO.getZipVersionCode();
        String zipsDir = new File(context.getFilesDir() + "/dhq/ZIPS").toString();
        File versionedZipFile = new File(getZipCategoryPath(context, categoryVO.getCategoryId(), zipVersionCode, ""));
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

    /**
     * Deletes a log that reached 5 MB: the external log when it has content, otherwise the one in
     * the files directory. Runs only while external storage is mounted.
     */
    public static void trimLogFiles(Context context) {
        try {
            if (isExternalStorageMounted()) {
                File file = new File(StoragePaths.externalStorageDir + "/dhq/logs.txt");
                long file_size_in_mb = file.length() / 1024L / 1024L;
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
        return "cat" + categoryId + suffix;
    }

    /**
     * Returns cachedBitmap at once; ThumbLoader does its work later on AsyncTask's serial
     * executor.
     */
    public static Bitmap loadThumbnailAsync(String fileUrl, Activity activity, File imageLocalPath, ImageThumbLayout imgDispThumbName) {
        AsyncTask.execute(new ThumbLoader(activity, fileUrl, imageLocalPath, imgDispThumbName));
        return cachedBitmap;
    }

    /**
     * LikeUnlikeTask's constructor order is cid, uid, channel id, like status and type, so
     * feedAction becomes cid, type becomes uid, feedId the channel id, actionId the like status
     * and url the type.
     */
    public static void hitFeedAction(Context context, String feedAction, String type, String feedId, String actionId, String url) {
        new LikeUnlikeTask(context, feedAction, type, feedId, actionId, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * channel_id is the fixed "5" rather than the value that is looked up and discarded.
     */
    public static JSONObject buildDeviceRegistrationJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            String userId = DbManager.getInstance().getUserId(deviceId);
            DbManager.getInstance().getChannelId(deviceId, context);
            String appName = context.getResources().getString(R.string.app_name);
            object.put("uid", userId);
            object.put("channel_id", "5");
            object.put("device_id", deviceId);
            object.put("device_type", "Android");
            object.put("app_name", appName);
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return object;
    }

    /**
     * Opens login in a new task, reusing an existing login screen and removing the screens above
     * it, and sets "finishTestimonial" for that screen.
     */
    public static void restartLogin(Context context) {
        Intent intent = new Intent(context, DronaLoginActivityOpen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("finishTestimonial", true);
        context.startActivity(intent);
    }

    /**
     * Sends one request in the background, then clears all local data and returns to login. The
     * userId and channelId fields receive the request body and service path from
     * executeRequestAsync, and sendLogoutRequest passes them to ApiClient.sendRequest in that
     * order. Offline, or on a "timedout" or "wrongsettings" reply, the request is queued with
     * addPendingAccess instead.
     */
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
                // Needs a context that can show a dialog; if showing fails, the failure is logged
                // and the task goes on without the spinner.
                pDialog = new ProgressDialog(context);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setMessage(context.getResources().getString(R.string.please_wait));
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
            } catch (Exception e) {
                Utils.logException(e, "HitLogoutTask->onPreExecute", context.getClass().getSimpleName());
            }
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // The raw AsyncTask hands the arguments in as Object[], so they are copied into a
            // String[] for the varargs method.
            return sendLogoutRequest(Arrays.copyOf(objects, objects.length, String[].class));
        }

        public String sendLogoutRequest(String... params) {
            String response = null;
            try {
                if (!Utils.isSeamlessDataAllowed(context)) {
                    Utils.addPendingAccess(userId, channelId, context);
                    return null;
                }

                ApiClient httpClient = new ApiClient(context);
                response = httpClient.sendRequest(userId, channelId, hitApi);

                if (response != null) {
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
                // The stored domains are read before the database is wiped and inserted again
                // afterwards, so the domain list survives logout.
                ArrayList<DomainVO> domainVOS = DbManager.getInstance().getDomains();

                CouchDbManager.getInstance(context).reset();
                Utils.resetAppState(context);
                new ApiClient(context).clearUserData(context, true);
                Utils.clearCache(context);
                ApplicationController.getInstance().clearAppData();

                DbManager.getInstance().clearDatabase(context);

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

            // These steps and the logout run whatever the server answered.
            Utils.sendWidgetBroadcast(context);
            Utils.removeAllShortcuts(context);
            // showLoginScreen becomes logout's isDeactivateTrue, which picks the
            // "user_deactivated" extra over "logout_user_key".
            Utils.logout(context, showLoginScreen);
        }
    }

    public static boolean isDialogShowing;
    public static long lastSyncTime;

    // Content type constants.
    public enum TypeEnumaration {
        AUDIO, PDF, TEXT, E, P, N, Q, S, V, IG, WU, EMBED, ARTICLE, NOTIFICATION, FORM
    }



    // Posts a like/unlike request to Community.aspx. On success it broadcasts the updated like count;
    // on a "0" response it shows a server error message.
    public static class LikeUnlikeTask extends AsyncTask<String, Void, String> {
        public String cid, uid, channelId, type, likeStatus, result;
        public Context context;
        public ApiClient client;

        public LikeUnlikeTask(Context context, String cid, String uid, String channelid, String likeStatus, String type) {
            this.cid = cid;
            this.uid = uid;
            this.channelId = channelid;
            this.likeStatus = likeStatus;
            this.type = type;
            this.context = context;
            client = new ApiClient(context);

        }

        // Builds the request {type: type, data: {uid, channel_id, cid, like_status}}.
        public final JSONObject Json(String channelID, String cid, String uid, String likeStatus) {
            JSONObject json = new JSONObject();
            JSONObject request_json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("channel_id", channelID);
                json.put("cid", cid);
                json.put("like_status", likeStatus);
                request_json.put("type", type);
                request_json.put("data", json);
            } catch (JSONException exc) {
                logException(exc, "", "");
            }
            return request_json;
        }

        @Override
        public String doInBackground(String... strings) {
            // Builds the like/unlike request
            JSONObject jsonObject = Json(channelId, cid, uid, likeStatus);
            try {
                logMessage("d", "like unlike req json", jsonObject.toString());
                result = client.sendRequest(jsonObject.toString(), "Community.aspx", 276);

                // An empty or null reply returns null without notifying anyone.
                if (result == null || result.length() <= 0) {
                    result = null;
                    return result;
                }

                JSONObject jsonObject1 = new JSONObject(result);
                if (!jsonObject1.has("success")) {
                    if (jsonObject1.has("resp") && jsonObject1.optString("resp").equals("0")) {
                        String title = context.getString(R.string.systemmessage);
                        String message = context.getString(R.string.server_exception);
                        NotificationHandler.routeNotification(context, title, message, 1, 0, false, "");
                    }
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("cid", cid);
                    if (jsonObject1.has("like_count")) {
                        extras.putInt("like_count", jsonObject1.optInt("like_count"));
                    }
                    // Receivers get the cid and, when the server sent it, the new like count.
                    sendLocalBroadcast("action_update_likes_views", context, extras);
                }
            } catch (Exception e) {
                logCrashToFile(9079, "Error in HitApiLikeUnlikeAsync CommentsDialogThemeActivity:Community.aspx  " + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);

            }
            return result;
        }

    }

    /**
     * Asyntask to hit the Bookmark API
     */


    // Sends the bookmark request. Broadcasts whether it succeeded and then updates the content in the database.
    public static class BookmarkTask extends AsyncTask<String, String, String> {

        public Context context;
        public String endpoint;
        public String payload;
        public int mode;
        public int position;
        public DataVO content;

        public BookmarkTask(Context context, String endpoint, String payload, int mode, DataVO content, int itemPosition) {
            this.context = context;
            this.endpoint = endpoint;
            this.payload = payload;
            this.mode = mode;
            this.content = content;
            this.position = itemPosition;
        }

        // Returns the server response, or null when the request was not made, timed out or failed.
        @Override
        public String doInBackground(String... strings) {
            String result = null;
            try {
                if (!Utils.isSeamlessDataAllowed(context)) {
                    Bundle extra = new Bundle();
                    extra.putInt("itemPosition", position);
                    sendLocalBroadcast("action_bookmark_unsuccessful", context, extra);
                } else {

                    // Payload first, then endpoint, as in the other tasks in this file.
                    result = new ApiClient(context).sendRequest(payload, endpoint, mode);
                    if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings"))) {
                        Bundle extra = new Bundle();
                        extra.putInt("itemPosition", position);
                        sendLocalBroadcast("action_bookmark_unsuccessful", context, extra);
                        result = null;
                    }

                }
            } catch (Exception e) {
                logCrashToFile(9087, "Error in hitBookmarkFromServer(HitBookmarkTask) VideoScreenActivity_New :" + payload + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
                logException(e, "", "");
            }
            logMessage("d", "result of bookmark api", "==" + result);
            return result;
        }

        @Override
        public void onPreExecute() {
            logMessage("d", "hitting bookmark", "bookmar on pre");
        }

        // Broadcasts success when the response has "success", then saves the content to the database.
        @Override
        public void onPostExecute(String result) {
            try {
                // A null result makes new JSONObject throw, and that is caught; the content is
                // saved to the database in every case.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("success")) {
                    Bundle extra = new Bundle();
                    extra.putInt("itemPosition", position);
                    sendLocalBroadcast("action_bookmark_successful", context, extra);
                }
            } catch (Exception e) {


            }
            DbManager.getInstance().updateData(content.getCid(), content);
        }

        @Override
        public void onProgressUpdate(String... values) {
        }
    }


    // Posts a "contentClicked" or "categoryAccessed" event to the server.
    public static class ContentClickedTask extends AsyncTask<String, String, String> {

        public Context context;
        public String endpoint;
        public int mode;
        public String cid, type, catId, actId;


        public ContentClickedTask(Context context, String type, String cid, String endpoint, int mode,
                                  String catId, String actId) {
            this.context = context;
            this.cid = cid;
            this.endpoint = endpoint;
            this.catId = catId;
            this.actId = actId;
            this.mode = mode;
            this.type = type;
        }

        // Returns the server response; a "timedout" or "wrongsettings" response is returned without logging.
        @Override
        public String doInBackground(String... strings) {
            String result = null;
            try {
                if (Utils.isSeamlessDataAllowed(context)) {
                    JSONObject mainJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
                    // contentClicked sends the channel as "channelid"; categoryAccessed sends it
                    // as "channel_id", together with cat_id and act_id.
                    if (type.equals("contentClicked")) {
                        dataJson.put("cid", cid);
                        dataJson.put("channelid", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
                    } else if (type.equals("categoryAccessed")) {
                        dataJson.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
                        dataJson.put("cat_id", catId);
                        dataJson.put("act_id", actId);
                    }
                    mainJson.put("type", type);
                    mainJson.put("data", dataJson);
                    result = new ApiClient(context).sendRequest(mainJson.toString(), endpoint, mode);
                    if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings"))) {
                        return result;
                    }
                }
            } catch (Exception e) {
                logCrashToFile(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endpoint + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);

                logException(e, "", "");
            }
            logMessage("d", TAG, "doInBackground: Result of content on click " + result);
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                new JSONObject(s).has("success");
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPreExecute() {
            logMessage("d", "hitting content clicked", "HitContentClickedApiTask on pre");
        }
    }




    // Sends a feed delete request and broadcasts whether it succeeded.
    public static class DeleteFeedTask extends AsyncTask<String, Void, String> {
        public int itemPosition;
        public Context context;
        public int mode;
        public String endpoint, payload;

        public DeleteFeedTask(Context context, String endpoint, String payload, int mode, int itemPosition) {
            this.context = context;
            this.endpoint = endpoint;
            this.payload = payload;
            this.mode = mode;
            this.itemPosition = itemPosition;
        }

        // Returns the server response, "offline" when the request is not allowed, or null on error.
        @Override
        public String doInBackground(String... strings) {
            try {
                if (!isSeamlessDataAllowed(context)) {
                    return "offline";
                }
                // As in BookmarkTask, payload is passed before endpoint.
                return new ApiClient(context).sendRequest(payload, endpoint, mode);
            } catch (Exception e) {
                logException(e, "", "");

            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // An "offline" result is not JSON, so it ends in the JSONException branch and is
            // broadcast as a failure.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("success")) {
                        jsonObject.optString("success");
                        Bundle extra = new Bundle();
                        extra.putInt("itemPosition", itemPosition);
                        sendLocalBroadcast("action_delete_feed_success", context, extra);
                        sendLocalBroadcast("action.STOP", context, null);
                    } else {

                        //error while hitting server
                        sendLocalBroadcast("action_delete_feed_failed", context, null);
                    }
                } catch (JSONException e) {
                    logException(e, "", "");
                    sendLocalBroadcast("action_delete_feed_failed", context, null);
                }

            } else {

                //error while hitting server
                sendLocalBroadcast("action_delete_feed_failed", context, null);
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }



    // Sends a generic API request and broadcasts the result for the given action.
    public static class HitGenericApiTask extends AsyncTask<String, String, String> {

        public Context context;
        public String endpoint;
        public String action;
        public String payload;
        public String urlToDownload = "";
        public int mode;
        public String cid = "";


        // Reads the cid from the payload's "data" object.
        public HitGenericApiTask(Context mcontext, String action, String payload, String endpoint, int apiMode) {
            this.context = mcontext;
            this.action = action;
            this.payload = payload;
            this.endpoint = endpoint;
            this.mode = apiMode;
            try {
                JSONObject jsonObject = new JSONObject(payload);
                if (jsonObject.has("data")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    cid = dataObject.optString("cid");
                }
            } catch (Exception e) {
                logException(e, "HitGenericApiTask", context.getClass().getSimpleName());
            }
        }

        // Returns the server response, "offline" or "timedout".
        @Override
        public String doInBackground(String... strings) {
            String result = null;
            // The first execute argument is kept as the URL to download and sent back in the
            // saveToDb and submitPendingResponses broadcasts.
            urlToDownload = strings[0];
            try {
                if (!isSeamlessDataAllowed(context)) {
                    return "offline";
                } else {
                    result = new ApiClient(context).sendRequest(payload, endpoint, mode);
                    // A null reply returns null. A reply of "offline" from ApiClient is mapped
                    // back to "offline" like the offline check above.
                    if (result == null || result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline")) {
                        if (result != null) {
                            if (result.equalsIgnoreCase("offline")) {
                                return "offline";
                            } else if (result.equalsIgnoreCase("timedout")) {
                                return "timedout";
                            }
                        }
                    } else {
                        return result;
                    }
                }

            } catch (Exception e) {
                logCrashToFile(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endpoint + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
                logException(e, "", "");
            }


            return result;
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPreExecute() {
        }

        // Broadcasts the success of the action, or reports the failure reason for it.
        @Override
        public void onPostExecute(String s) {
            try {


                if (s != null) {

                    if (!s.equalsIgnoreCase("timedout") && !s.equalsIgnoreCase("offline")) {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("success")) {

                            switch (action) {
                                case "saveToDb": {

                                    Bundle extra = new Bundle();
                                    extra.putString("urlToDownload", urlToDownload);
                                    extra.putString("cidToDelete", cid);
                                    sendLocalBroadcast("action_save_successfull", context, extra);
                                    break;
                                }
                                case "downloadContentDelete": {

                                    Bundle extra = new Bundle();
                                    extra.putString("cidToDelete", cid);
                                    sendLocalBroadcast("action_Delete_successfull", context, extra);
                                    break;
                                }

                                case "submitPendingResponses": {

                                    Bundle extra = new Bundle();
                                    extra.putString("cidToDelete", cid);
                                    extra.putString("urlToDownload", urlToDownload);
                                    sendLocalBroadcast("action_Pending_Submission_Successfull", context, extra);


                                    // A successful pending submission also removes its stored row,
                                    // found by cid.
                                    DbManager.getInstance().deletePendingSubmission(cid, "ContentAccessed.aspx");

                                }

                            }
                        } else if (jsonObject.has("resp")) {

                            reportEvent(context, action, "resp");


                        } else {
                            reportEvent(context, action, "");
                        }


                    } else // server error
                    {
                        if (s != null) {
                            if (s.equalsIgnoreCase("offline")) {
                                // error while hitting server
                                reportEvent(context, action, "offline");
                            } else if (s.equalsIgnoreCase("timedout")) {
                                // error while hitting server
                                reportEvent(context, action, "timedout");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An unparseable reply is reported with the reply text itself as the sub-source,
                // which matches none of the notification cases.
                reportEvent(context, action, s);
            }


        }
    }





    // Posts the given payload to ContentAccessed.aspx.
    public static class ContentAccessedTask extends AsyncTask<Void, Void, String> {

        public String result;
        public Context context;
        public ApiClient client;
        public String payload = "";

        public ContentAccessedTask(Context ctx, String payload) {
            super();
            context = ctx;
            client = new ApiClient(context);
            this.payload = payload;
        }

        // Returns the server response, or "offline" when the request is not allowed.
        @Override
        public String doInBackground(Void... voids) {
            try {
                if (!Utils.isSeamlessDataAllowed(context)) {
                    // not allowed
                    return "offline";
                }
                result = client.sendRequest(payload, "ContentAccessed.aspx", 276);

            } catch (Exception exc) {
                logException(exc, "doInBackground", ContentAccessedTask.class.getSimpleName());
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    JSONObject json = new JSONObject(result);
                    if (!json.has("success")) {
                        json.has("resp");
                    }
                } else if (result != null && !result.equals("offline")) {
                    result.equals("timedout");
                }
            } catch (Exception e) {
                logException(e, "onPostExecute", ContentAccessedTask.class.getSimpleName());
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Home and catalogue: the recent micro apps the home-screen widget shows (micro_app_obj_pref_1..3, newest first)
    public static void saveRecentMicroApp(Context context, CategoryVO categoryVO) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> recent = new ArrayList<String>();
        Map<String, String> app = new HashMap<String, String>();
        app.put("categoryId", categoryVO.getCategoryId());
        app.put("categoryName", getJsonStringFromUTF8(categoryVO.getName()));
        recent.add(new JSONObject(app).toString());
        for (int i = 1; i <= 3; i++) {
            String stored = prefs.getString("micro_app_obj_pref_" + i, null);
            // An earlier entry for the same id is dropped by searching the stored JSON text for
            // its "categoryId", so the app moves to slot 1 instead of appearing twice. Slots [A,
            // B, C] with B opened give [B, A, C].
            if (stored != null && !stored.contains("\"categoryId\":\"" + categoryVO.getCategoryId() + "\"")) {
                recent.add(stored);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        // At most three entries are written; with four candidates the oldest is dropped.
        for (int i = 1; i <= 3 && i <= recent.size(); i++) {
            editor.putString("micro_app_obj_pref_" + i, recent.get(i - 1));
        }
        editor.apply();
    }
}
