/*
 * Hosts one micro-app package, or a plain URL, inside a Cordova web view that uses the Ionic
 * engine, and drives the package's whole lifecycle. onCreate reads the intent into the category,
 * environment and screen type, then calls startMicroApp, which picks one of four paths: load an
 * unpacked package, unpack an already downloaded zip, start a download, or load a remote URL.
 * Download progress and completion arrive through the FileDownloadListener callbacks and local
 * broadcasts. They lead to unzipPackageAndNotify, which checks the checksum, updates the session
 * meta and runs UnzipTask; UnzipTask decrypts, extracts, injects a script and loads index.html.
 * Static fields and Utils.cachedUserId/cachedDeviceId carry the running app's key, which the
 * broadcast handlers compare against before acting.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ionicframework.cordova.webview.IonicWebViewEngine;

import app.widgets.HeightAnimation;
import app.cloudant.sync.CloudantManager;
import androidx.core.content.ContextCompat;
import app.core.AppUiHelper;
import app.core.FileUtils;
import app.core.HomeIntentFactory;
import app.core.KeyboardHeightTracker;
import app.core.SessionState;
import app.core.UserAgentHelper;
import app.core.WatchTracker;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.listeners.FileDownloadListener;
import com.bumptech.glide.Glide;
import dhq__.offlinesync.SyncTracker;
import androidx.core.app.ActivityCompat;
import app.config.StoragePaths;
import app.net.tasks.ApiClient;
import app.net.tasks.Stopwatch;
import dhq__.whatsnew.WhatsNewBottomSheet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Cordova host (CordovaInterface, CordovaPageHandler) for the embedded web view and as
 * the default download listener for non-forced package downloads.
 */
public class ActionButtonWebview extends AbstractAppPauseActivity implements View.OnClickListener, FileDownloadListener, CordovaInterface,CordovaPageHandler {
    public static final String logTag = "ActionButtonWebview";
    /**
     * Returned by getThreadPool, so Cordova plugins run their background work on this cached pool.
     */
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Clipboard text saved in onPause; while copy is disabled, the onResume listener puts it back
     * whenever the clipboard changes.
     */
    public String copiedText = "";
    /**
     * Static, so the value from the last intent is shared by every instance; loadPage appends it
     * to the URL in place of the user id whenever it is non-empty.
     */
    public static String notificationId = "";
    /**
     * Static id of the app currently opened, read by the static notification helpers
     * getPendingList and pollNextCategory.
     */
    public static String dbCategoryId = "";
    /**
     * Static; startMicroApp and onResume set it to the running app id and onStop clears it to
     * empty.
     */
    public static String lastCategoryId = "";
    public static String lastCategoryIdSnapshot = "";

    /**
     * True for two seconds after a back press; a second press inside that window leaves the
     * activity.
     */
    public boolean exitPending = false;
    public int footerHeight = 0;
    /**
     * Intent extra "actionbuttonscreentype" that selects the launch path in onCreate (1 to 6); 3
     * and 5 also stop the progress animation early and change splash handling in loadPage.
     */
    public int screenType;
    /**
     * When true, any resume after the first one finishes the activity; firstResumePending shields
     * the initial onResume.
     */
    public boolean finishOnResume;
    public boolean firstResumePending;
    public boolean showTnc;
    /**
     * Wall-clock time of onStart, passed to the content-accessed event built in
     * stopActionButtonTimer.
     */
    public long startTime = 0L;
    public DataVO contentData = new DataVO();
    /**
     * Started in every onResume and read and stopped in onStop to report time spent in the app.
     */
    public Stopwatch timer;
    public CategoryVO category = new CategoryVO();
    /**
     * Per-environment details (prod, beta or dev) for the chosen environment; it stays null when
     * the category has no environment list.
     */
    public CategoryVO selectedEnvCategory = null;

    /**
     * True while the environment picker is on screen; it makes the "Action_Start_Unzip_Package"
     * broadcast wait until a choice is made.
     */
    public boolean envSelectionPending = false;
    /**
     * Intent extra that switches on the staged texts (assets, config, ready) in
     * updateDownloadProgress for progress of 40 and above.
     */
    public boolean initialDownload = false;

    /**
     * Set through setProgressMode; when true, each onResume restarts Cloudant replication with
     * progressMode.
     */
    public boolean progressCustom = false;
    public int progressMode;

    public ApiClient statusBarHelper;
    public SharedPreferences prefs;
    public int progressValue = 0;

    public RelativeLayout webviewLayout;
    public ClipboardManager clipboard;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    public RelativeLayout backSection,skipLayout,aboutAppLayout;
    public KeyboardHeightTracker lifecycleHelper;
    public ImageView rotateDeviceImage;
    public ImageView homeImage;

    /**
     * Tracks the scanner receiver, so that register and unregister each run only once per state
     * change.
     */
    public boolean receiverRegistered = false;
    /**
     * Set in onPause when the scanner receiver was removed, so that onResume registers it again.
     */
    public boolean resumeReceiverPending = false;

    /**
     * URL to open: the category's designation for packages, or a direct link from the intent for
     * screen types 1 to 4.
     */
    public String url = "";
    public TextView
            statusInfo,
            reinstallButton,
            progressPercentage,
            categoryName,
            notifyDownloadText,
            skipDownloadButton,
            aboutAppButton;
    /**
     * True when the intent asks for a local package view; startMicroApp then goes down the
     * download/unpack path instead of loading a remote URL.
     */
    public boolean isLocalView = false;
    /**
     * Id of the micro-app on screen; in folder launches it is replaced by the child app's id, and
     * the folder's id moves to parentCategoryId.
     */
    public String categoryId = "";
    public String parentCategoryId = "";
    public String folderCategoryId = "";
    public Boolean initialFlag = false;
    public Boolean pageLoaded = false;
    public Boolean fromLocalZipNotification = false;
    /**
     * Main-thread handler that paces progressRunnable; it is created late in onCreate, so
     * onPageLoadStarted checks it for null.
     */
    public Handler progressHandler;
    public Runnable progressRunnable;
    /**
     * Guard that makes unzipPackageAndNotify run once; only the checksum-mismatch path and the
     * reinstall button set it back to false.
     */
    public boolean unzipInProgress;
    /**
     * Folder entry from the top-level action array whose id matches parentCategoryId, found during
     * unzipPackageAndNotify.
     */
    public CategoryVO folderCategory = null;

    /**
     * Action string that UnzipTask must receive before it extracts anything.
     */
    public final String unzipAction = "unzip";
    public CordovaWebViewImpl webView;
    /**
     * Plugin that receives the next permission or activity result; set by requestPermission(s),
     * startActivityForResult and setActivityResultCallback.
     */
    public CordovaPlugin activePlugin = null;
    public boolean previousPluginResultPending;
    public boolean pluginResultPending = true;
    public boolean isOpeningContent;
    public AppVO app;
    /**
     * Set by the back paths; when true, stopActionButtonTimer reports time spent rather than a
     * content-accessed event.
     */
    public boolean backPressed = false;
    /**
     * Set when UnzipTask finishes while another activity is on top; onResume then loads
     * deepLinkData, which holds the package URL, and clears the flag.
     */
    public boolean reloadOnResume = false;
    public String deepLinkData;
    public CordovaPreferences cordovaPreferences = new CordovaPreferences();
    /**
     * True while the environment buttons are visible; it suppresses the update-checker dialog.
     */
    public boolean envSelectionShown = false;
    /**
     * Environment suffix: "" for prod, "_beta" or "_dev"; it is used to build package keys and
     * folder paths.
     */
    public String environment = "";
    public String envSuffix = "";
    public boolean folderView = false;
    /**
     * Prevents the update dialog from stacking; onRestoreInstanceState shows it again when it was
     * open.
     */
    public boolean updateDialogShown = false;
    public Context context;
    public LocalBroadcastReceiver localReceiver;

    public Typeface typefaceLight, typefaceLightAlt, typefaceSemiBold, typefaceExtraLight, typefaceRegular;

    @BindView(R.id.app_icon)
    ImageView appIcon;
    @BindView(R.id.app_splash_section)
    PercentRelativeLayout appSplashSection;
    @BindView(R.id.bottomBarButtonContainer)
    LinearLayout bottomBarButtonContainer;
    @BindView(R.id.btnNext)
    ImageButton btnNext;
    @BindView(R.id.btnPrevious)
    ImageButton btnPrevious;
    @BindView(R.id.categoryImage)
    ImageView categoryImage;
    @BindView(R.id.doNotCloseAppTV)
    TextView doNotCloseAppTexr;
    @BindView(R.id.img_decoration_splash_1)
    ImageView img_decoration_splash_1;
    @BindView(R.id.ll_id_beta_env)
    LinearLayout llBetaEnv;
    @BindView(R.id.ll_id_dev_env)
    LinearLayout llDevEnv;
    @BindView(R.id.ll_id_prod_env)
    LinearLayout llProdEnv;
    @BindView(R.id.pb_download)
    ProgressBar pbDownload;
    @BindView(R.id.progressBarSupport)
    ProgressBar progressBarSupport;
    @BindView(R.id.progress)
    ProgressBar progressbarwebview;
    @BindView(R.id.rotate_device_layout)
    LinearLayout rotateDeviceLayout;
    @BindView(R.id.runAppTV)
    TextView runAppTV;
    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    @BindView(R.id.tv_id_beta_text)
    TextView tvBetaText;
    @BindView(R.id.tv_id_beta_version)
    TextView tvBetaVersion;
    @BindView(R.id.tv_id_dev_text)
    TextView tvDevText;
    @BindView(R.id.tv_id_dev_version)
    TextView tvDevVersion;
    @BindView(R.id.downloading_text)
    TextView tvDownloadingText;
    @BindView(R.id.tv_id_less_time)
    TextView tvLessTimeDuringOptInstall;
    @BindView(R.id.tv_id_prod_text)
    TextView tvProdText;
    @BindView(R.id.tv_id_prod_version)
    TextView tvProdVersion;
    @BindView(R.id.tv_recommended)
    TextView tvRecommendDuringOptInstall;
    @BindView(R.id.tv_id_select_env_text)
    TextView tvSelectEnvText;
    @BindView(R.id.txt_category_name_2)
    TextView txtCategoryName2;
    @BindView(R.id.txt_close_app)
    TextView txtCloseApp;
    @BindView(R.id.txt_upgrade)
    TextView txtUpgrade;
    @BindView(R.id.zipDownloadProgressSection)
    PercentRelativeLayout zipDownloadProgressSection;

    //This is to get data from reader (Zebra device)
    public BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        // Handles the scanner broadcast: if the action matches the configured filter action, it
        // reads the source, data and label-type extras and sends them to the page as a JSON
        // document event.
        @Override
        public void onReceive(Context context, Intent intent) {
            //check the received intent action
            String action = intent.getAction();
            intent.getExtras();
            if (action.equals(getResources().getString(R.string.activity_intent_filter_action))) {
                String barcodeSource = intent.getStringExtra(getResources().getString(R.string.datawedge_intent_key_source));
                String barcodeData = intent.getStringExtra(getResources().getString(R.string.datawedge_intent_key_data));
                String barcodeSymbology = intent.getStringExtra(getResources().getString(R.string.datawedge_intent_key_label_type));
                JSONObject jsondata = new JSONObject();
                try {
                    jsondata.put("source", barcodeSource);
                    jsondata.put("barcodeData", barcodeData);
                    jsondata.put("labelType", barcodeSymbology);
                } catch (JSONException e) {
                    // A JSONException here stops the receiver with a RuntimeException instead of
                    // sending a partial event.
                    throw new RuntimeException(e);
                }
                // The event goes to the current web view even if no page has loaded yet.
                Utils.fireDocumentEventToWeb("dronahq.zebra.barcodeData", jsondata, webView);
            }
        }
    };

    // Listener used for forced downloads
    public FileDownloadListener downloadListener = new FileDownloadListener() {
        // Download listener used only when downloadZipFile is called with isForced true; its
        // completion unpacks with isForced true, so it skips the key match that the activity's own
        // listener requires.
        @Override
        public void onFileDownloadCancel() {
        }

        // Resets the download views, tells listeners and the page that the app is installed, then
        // unpacks. All of this is skipped when the session reports completion.
        @Override
        public void onFileDownloadComplete(Integer result, Context context, String cid) {
            resetDownloadViews();
            Utils.logMessage("e", "Forced -> id OnDownload Finish:", categoryId);
            if (!SessionState.getInstance().isCompleted()) {
                try {
                    if (webView != null) {
                        Bundle intentBundle = new Bundle();
                        intentBundle.putString("actionmicroappinstallcompletedcid", categoryId);
                        JSONArray jsArray = new JSONArray();
                        JSONObject jsData = new JSONObject();
                        jsData.put("app_id", categoryId);
                        jsArray.put(jsData);
                        Utils.sendLocalBroadcast("actionmicroappinstallcompleted", ActionButtonWebview.this.context, intentBundle);
                        Utils.fireDocumentEventToWeb("dronahq.app.microAppInstalled", jsArray.toString(), webView);
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
                }
                // cid is the package key of the finished download; unzipPackageAndNotify expects
                // the zip at files/dhq/ZIPS/<cid>.zip.
                unzipPackageAndNotify(cid, true, environment);
            }
        }

        // Shows the download section at 0 percent without a key, so this first update never
        // triggers an unpack.
        @Override
        public void onFileDownloadStarted() {
            Utils.logMessage("e", "Action Button Webview", "Forced -> onFileDownload");
            showDownloadProgress();
        }
    };

    /**
     * Receives app-local broadcasts while the activity is resumed; registerLockReceiver adds it in
     * onResume and onPause removes it. Any exception, including a missing bundle, is caught and
     * logged by the outer try.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                String action = intent.getAction();
                String cid;
                // The payload sits in a nested bundle under the "bundle" extra; it is null when
                // the intent has no extras.
                Bundle bundle = intent.getExtras() != null ? intent.getExtras().getBundle("bundle") : null;
                switch (action) {
                    case "ACTION_MICRO_APP_UPDATE_CHECKER":
                        // The update check is skipped while the environment picker is shown.
                        if(!envSelectionShown){
                            try {
                                // Compares the version held by this activity's category with the
                                // version in the current session meta. When they differ and the
                                // new version's folder is missing or empty, it offers an update
                                // unless a dialog is already open.
                                String versionCode = Utils.getDetailsOrDefault(category, environment).getZipVersionCode();
                                CategoryVO vo = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), categoryId);
                                String version = Utils.getDetailsOrDefault(vo, environment).getZipVersionCode();
                                File zipFolder = new File(Utils.getCategoryZipPath(ActionButtonWebview.this, categoryId, version, envSuffix));
                                if (!Objects.equals(version, versionCode)) {
                                    if (!zipFolder.exists()) {
                                        if (!updateDialogShown) {
                                            showUpdateDialog();
                                        }
                                    } else if (zipFolder.listFiles().length == 0) {
                                        if (!updateDialogShown) {
                                            showUpdateDialog();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Utils.logMessage("e", "ActionButtonWebView->onReceive()", "ACTION_MICRO_APP_UPDATE_CHECKER ->" + categoryId + envSuffix);
                            }
                        }
                        break;
                    // Accepted but has no effect in this activity.
                    case "clear_cookies":
                        break;

                    // Lets another component close this screen along with the rest of the app.
                    case "finish_all_activities_close_app":
                        finish();
                        break;
                    // Both offline actions replace the download texts with offline messages and
                    // hide the progress bar and the do-not-close text.
                    case "action_offline":
                    case "internetLost":

                        tvDownloadingText.setText(getResources().getString(R.string.you_are_offline));
                        runAppTV.setText(getResources().getString(R.string.no_connectivity));
                        pbDownload.setVisibility(View.INVISIBLE);
                        doNotCloseAppTexr.setVisibility(View.INVISIBLE);

                        break;

                    case "profileImageUpdate":
                        webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
                        break;

                    // Download progress arrives as a broadcast. It is applied on the UI thread and
                    // only when its key matches this app's category-plus-environment key, so
                    // progress for other apps is ignored.
                    case "action_progress_update":

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String downloadCid = bundle.getString("downloadContentCid");
                                if (downloadCid.equalsIgnoreCase(Utils.getCategoryKey(categoryId,environment))) {
                                    int newProgress = bundle.getInt("action_progress_update");
                                    updateDownloadProgress(newProgress, downloadCid);
                                }
                            }
                        });

                        break;

                    // Unpacks only when this activity is on top and the cid equals cachedUserId +
                    // cachedDeviceId, which startMicroApp sets to "cat" + id and the environment
                    // suffix. For example, cid "cat42_beta" matches "cat42" + "_beta".
                    case "Action_Start_Unzip_Package":
                    cid = bundle.getString("cid");
                    Utils.logMessage("e","Start_Unzip:",cid);
                    if(Utils.getTopActivityClassName(getApplicationContext()).equals(ActionButtonWebview.this.getClass().getName())&& cid.equalsIgnoreCase(Utils.cachedUserId + Utils.cachedDeviceId)){
                        // While the environment picker is pending the broadcast is dropped,
                        // because the environment that the unpack depends on is not chosen yet.
                        if(!envSelectionPending){
                            resetDownloadViews();
                            // With the custom home screen on, the current category is saved as the
                            // old home-screen entry before the new package replaces it.
                            if(AppUiHelper.getShowCustomHomeScreen(getApplicationContext())){
                                DbManager.getInstance().saveOldHomescreenCatvo(category.catvoToString());
                            }
                            unzipPackageAndNotify(cid,true,environment);
                        }

                    }
                    break;
                    // Forwards the changed document JSON from sync straight to the page as a
                    // document event; the channel case below does the same.
                    case "currentmicroappdocumentupdated":

                        String microApp_data = bundle.getString("changed_data");
                        Utils.logMessage("e","Couchmicroapp",microApp_data);
                        Utils.fireDocumentEventToWeb("dronahq.sync.microappdbchanged",microApp_data,webView);
                        break;
                    case "channeldocumentupdated":
                        String data = bundle.getString("changed_data");
                        Utils.logMessage("e","Couchchannel",data);
                        Utils.fireDocumentEventToWeb("dronahq.sync.channeldbchanged",data,webView);
                        break;
                    // Fires the sync-complete event only when the synced id matches this app,
                    // either as the bare id or as its environment key.
                    case "microAppSyncCompleted":
                        String syncCid = bundle.getString("microAppId");

                            if(webView != null && syncCid != null){
                                if(syncCid.equals(categoryId) || syncCid.equals(Utils.getCategoryKey(categoryId,environment))){
                                    webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.sync.complete');");
                                }
                            }

                        break;
                default:
                        break;
                }
            }catch (Exception e){
                logError(e,"MyReceiver");
            }
        }
    }

    /**
     * Builds the filter for every local action the receiver handles and registers localReceiver.
     * onResume calls it, and onPause unregisters the receiver, so the receiver is only active
     * while resumed.
     */
    private void registerLockReceiver() {

        try {

            // Build the intent filter for the broadcast receiver
            IntentFilter intentFilter = new IntentFilter();
            // Priority only matters for ordered broadcasts; the value is kept as set.
            intentFilter.setPriority(1);
            intentFilter.addAction("ACTION_MICRO_APP_UPDATE_CHECKER");
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_progress_update");
            intentFilter.addAction("Action_Start_Unzip_Package");
            intentFilter.addAction("clear_cookies");
            intentFilter.addAction("internetLost");
            intentFilter.addAction("profileImageUpdate");
            intentFilter.addAction("microAppSyncCompleted");
            intentFilter.addAction("currentmicroappdocumentupdated");
            intentFilter.addAction("channeldocumentupdated");
            intentFilter.addAction("action_offline");
            // Map the intent filter to the receiver
            Utils.registerLocalReceiver(this, intentFilter, localReceiver);
        }catch (Exception e){
            logError(e, "registerLocalBroadCastManager");
        }
    }


    // Decrypts and extracts a downloaded micro-app package, then loads it
    public class UnzipTask extends AsyncTask
    {

        /**
         * The context must be an Activity, because the constructor casts it and will throw
         * otherwise.
         */
        public Activity activity;
        public String action;

        /**
         * Takes the host activity and the action; UnzipTask extracts only when the action equals
         * unzipAction.
         */
        public UnzipTask(Context activity, String action)
        {
            this.activity = (Activity) activity;
            this.action = action;
        }


        /**
         * Check and unzip the package folder if needed based on the action.
         */
        public String unzipPackage(String... params) {

            try
            {
                // Any other action returns null, which sends onPostExecute down the failure path
                // with the status and reinstall views.
                if (action.equalsIgnoreCase(unzipAction))
                {

                    return zipAndExtractPackage(params);
                }
            } catch (Exception e) {
                logError(e, "PerformAction-DoInBackground");
            }
            return null;
        }

        public void onProgressUpdate(String... values) {
        }

        /**
         * The raw AsyncTask works with Object arrays; these overrides cast and forward to the
         * typed methods. params[0] must be the package key.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return unzipPackage((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            onProgressUpdate((String[]) values);
        }

        /**
         * Runs on the main thread before the work starts, and shows the splash only while this
         * activity is in front.
         */
        @Override
        public void onPreExecute() {
            if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
                appSplashSection.setVisibility(View.VISIBLE);
            }
        }


        /**
         * result is the absolute path of the package's index.html, or null when extraction or
         * lookup failed.
         */
        public void onPostExecute(String result) {

            if (result != null) {
                int versionCode=0;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // ActionButtonWebview.this.environment is copied into a local here and used as the
                // environment tag in the injected script.
                String environment = ActionButtonWebview.this.environment.isEmpty()?"":ActionButtonWebview.this.environment;
                // Inject Sentry error reporting into the package's index.html
                String sentryScript =
                                 "<script src='https://browser.sentry-cdn.com/5.15.1/bundle.min.js'></script>\n" +
                                 "    <script>\n" +
                                 "        Sentry.init({ dsn: '" + ActionButtonWebview.this.context.getResources().getString(R.string.sentry_dsn_key) + "' });\n" +
                                 "        Sentry.setTag('app_name', '" + getResources().getString(R.string.app_name) + "');\n" +
                                 "        Sentry.setTag('app_version', '" + versionCode + "');\n" +
                                 "        Sentry.setTag('package_type', 'MicroApp');\n" +
                                 "        Sentry.setTag('micro_app_id', '" + category.getCategoryId() + "');\n" +
                                 "        Sentry.setTag('micro_app_name', '" + category.getName() + "');\n" +
                                 "        Sentry.setTag('micro_app_environment', '" + environment + "');\n" +
                                 "        Sentry.setTag('micro_app_version', '" + category.getZipVersionCode() + "');\n" +
                                 "        Sentry.setTag('channel_name', '');\n" +
                                 "    </script>\n" +
                                 "    </head>"
                        ;

                // Puts an error-reporting script, tagged with app, package and environment
                // details, before the closing head tag; replaceTextInFile rewrites the file in
                // place. Any failure is only logged, and the page still loads.
                try
                    {
                        replaceTextInFile(result, "</head>", sentryScript);
                    }
                    catch (Exception e)
                    {
                        logError(e, "PerformAction-DoInBackground-modifyFile");
                    }

                try
                {
                    if (action.equalsIgnoreCase(unzipAction))
                    {
                        String url = "file:///" + result;
                        // Loading only while in front avoids work for a hidden screen. Otherwise
                        // the URL is stored and onResume loads it through reloadOnResume.
                        if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName()))
                        {
                            loadPage(url, true);
                            statusInfo.setVisibility(View.GONE);
                           reinstallButton.setVisibility(View.GONE);
                        }
                        else
                        {

                            reloadOnResume = true;
                            deepLinkData = url;
                        }
                    }
                } catch (Exception e)
                {
                    logError(e, "PerformAction-onPostExecute-Unzip");
                }
            }
            else {
                // When extraction fails, the status text and reinstall button are shown and the
                // status view animates its height.
                if(!showTnc){
                    appSplashSection.setVisibility(View.VISIBLE);
                }
                statusInfo.setVisibility(View.VISIBLE);
                reinstallButton.setVisibility(View.VISIBLE);
                HeightAnimation heightAnimation = new HeightAnimation(statusInfo,700,0);
                heightAnimation.setInitialHeight(statusInfo.getHeight());
                statusInfo.startAnimation(heightAnimation);
            }


            // This runs after both branches, so while this activity is in front the splash and
            // download sections always end hidden, including after a failure.
            if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {

                appSplashSection.setVisibility(View.GONE);
                zipDownloadProgressSection.setVisibility(View.GONE);

            }

        }

    }


    /**
     * Offers the newer version. "Yes" reopens the app from the current session meta through the
     * shortcut helper and finishes this screen; "Later" only closes the dialog. Either button
     * clears updateDialogShown.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage("New Version of this App is Available. Do you want to Download and Open it now?");
        builder1.setTitle("New Update Available");
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        updateDialogShown = false;
                        // The category is looked up again in the session meta so that the new
                        // version's details are opened, not the copy this activity started with.
                        CategoryVO category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), categoryId);
                        Utils.openMicroAppShortcut(ActionButtonWebview.this, category);
                        finish();
                    }
                });
        builder1.setNegativeButton(
                "Later",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        updateDialogShown = false;
                    }
                });

        builder1.show();
        // The flag is set after show() and is read by the update checker and by
        // onRestoreInstanceState.
        updateDialogShown = true;
    }

    /**
     * Plain, non-cancelable info dialog with a single OK button; used for the storage-permission
     * results.
     */
    public final void showInfoDialog(int title, int content) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the release notes once per new package: only when the selected environment has
     * non-empty notes and its update-alert flag is set. unzipPackageAndNotify sets that flag on
     * the session-meta entries after a verified download.
     */
    public final void showWhatsNew() {
        try {
            if (selectedEnvCategory != null) {
                String whatsNew = selectedEnvCategory.getWhats_new();
                if (!whatsNew.trim().isEmpty() && selectedEnvCategory.isUpdateAlertFlag()) {
                    showWhatsNewSheet(whatsNew);
                    // Clearing the flag and then saving the meta on a background thread keeps the
                    // sheet from reappearing on the next load.
                    updateAlertFlag(selectedEnvCategory, false);
                    new Thread(() -> saveDownloadState()).start();
                }
            }
        } catch (Exception e) {
            logError(e, "showWhatsNew");
        }
    }

    /**
     * Passes the notes to the bottom sheet under the "whatsNewData" argument key.
     */
    public void showWhatsNewSheet(String bottomSheetMessage){
        Bundle args = new Bundle();
        args.putString("whatsNewData",bottomSheetMessage);
        WhatsNewBottomSheet bottomSheetDialogFragment = new WhatsNewBottomSheet();
        bottomSheetDialogFragment.setArguments(args);
        bottomSheetDialogFragment.show(getSupportFragmentManager(),
                 "ModalBottomSheet");
    }

    /**
     * Null-tolerant setter for the update-alert flag.
     */
    public final void updateAlertFlag(CategoryVO vo, boolean flag) {
        if (vo != null) {
            vo.setUpdateAlertFlag(flag);
        }
    }

    /**
     * Returns the expected package checksum for the environment suffix. Prod uses the prod details
     * when present, otherwise the category itself; beta and dev need their details. An unknown
     * suffix or missing details give null, and null makes unzipPackageAndNotify skip verification.
     */
    public final String getZipChecksum(String environment) {
        String version = null;
        try {
            switch (environment) {
                case "":
                    // Production
                    version = category.getProdDetailsVO() != null?category.getProdDetailsVO().getPackage_checksum():category.getPackage_checksum();
                    break;
                case "_beta":
                    if (category.getBetaDetailsVO() != null) {
                        version = category.getBetaDetailsVO().getPackage_checksum();
                    }
                    break;
                case "_dev":
                    if (category.getDevDetailsVO() != null) {
                        version = category.getDevDetailsVO().getPackage_checksum();
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.logException(e, "getZipPackageCheckSumFromKB", "");
        }
        return version;
    }


    /**
     * Given a package key, returns the path of index.html, extracting the zip first if needed. An
     * existing package folder wins even without an index; otherwise files/dhq/ZIPS/<key>.zip is
     * decrypted, unzipped and deleted. Returns null whenever index.html is missing.
     */
    public final String zipAndExtractPackage(String mParams[]) throws IOException {
        Utils.logMessage("e", "ActionButtonWebView -> zipAndExtract", "Zip Cat Id with Env = " + mParams[0]);

        // Drops the three-character prefix that buildCategoryKey adds ("cat").
        String s = mParams[0].substring(3);


        // Splits the id from the environment. For example, "cat42_beta" gives "42_beta", which
        // splits into ["42","beta"], so catId is "42" and env is "_beta". "cat42" or "cat42_"
        // gives one element (Java drops trailing empty strings), so env stays "" for prod.
        String[] splitted = s.split("_");
        String catId = "";
        String env = "";
        if (splitted.length > 1) {
            env = splitted[1];
            if(env.equalsIgnoreCase("")){
                env = "";
            }else {
                env = "_"+env;
            }
        }
        catId = splitted[0];
        String zipPackageFileName, zipPath;
        zipPackageFileName = mParams[0];
        // The zip's location in internal storage must match the path where unzipPackageAndNotify
        // and the reinstall button look for it.
        String externalFilesDir = ActionButtonWebview.this.getFilesDir() + "/dhq/ZIPS";
        zipPath = new File(externalFilesDir).toString();


        // The version comes from this activity's category and environment details, not from the
        // key, so the key and the fields must describe the same app.
        String version = Utils.getCurrentVersionCode(category, selectedEnvCategory);
        File actualPackage = new File(Utils.getCategoryZipPath(this, catId, version, env));
        if (actualPackage.exists()) {
            // App Exist In Dhq Folder Open it
            File mainActivityHtmlPath = new File(actualPackage.getAbsolutePath() + "/index.html");
            if (mainActivityHtmlPath.exists()) {
                return mainActivityHtmlPath.getAbsolutePath();
            } else return null;

        } else {
            // App  Not Exist In Dhq Folder
            File zipFile = new File(zipPath, zipPackageFileName + ".zip");
            if (zipFile.exists()) {
                byte[] data = FileUtils.readFileBytes(zipFile);

                byte[] decryptedData = null;
                try {
                    // Decrypts with a fixed passphrase and writes the plain bytes back over the
                    // same zip file. If decryption throws, the file stays as it was and the unzip
                    // below runs on it anyway.
                    decryptedData = (new AES256JNCryptor()).decryptData(data, "ZIP_PACKAGE_PASSWORD_PLACEHOLDER".toCharArray());
                    FileOutputStream fos = new FileOutputStream(zipFile);
                    fos.write(decryptedData);
                    fos.close();
                } catch (Exception e) {
                    logError(e, "zipAndExtract");
                }

                // Extracts into the canonical form of the versioned package folder that the
                // existence check above uses.
                Utils.unzipFile(zipFile.getAbsolutePath(), actualPackage.getCanonicalPath());
                File mainActivityHtmlPath = new File(actualPackage.getAbsolutePath() + "/index.html");
                if (mainActivityHtmlPath.exists()) {
                    // App folder Created
                    // delete zip file
                    Utils.deleteRecursively(zipFile);
                    // The zip is deleted only once index.html exists, so a failed extraction keeps
                    // the zip for another attempt.
                    File mofifiedFile = mainActivityHtmlPath;
                    return mofifiedFile.getAbsolutePath();
                } else return null;
            } else return null;


        }
    }

    /**
     * Reads the whole file line by line, joins the lines with the platform separator, which also
     * ends the last line with one, and writes the result back. find is a regular expression and
     * replace follows replaceAll's replacement rules. IOExceptions are silently ignored.
     */
    public final void replaceTextInFile(String path, String find, String replace) {
        File file = new File(path);
        BufferedReader reader = null;
        Writer writer = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            String content = "";
            while (line != null) {
                content = content + line + System.lineSeparator();
                line = reader.readLine();
            }
            String newContent = content.replaceAll(find, replace);
            writer = new FileWriter(file);
            writer.write(newContent);
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
                writer.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Loads a URL into the web view: it shows the release notes, tags the URL with the
     * notification id or the user id, sends local files through the Ionic engine's scheme check,
     * sets the splash and applies status-bar colours. isLatest hides the top progress bar; remote
     * loads pass false to show it.
     */
    public final void loadPage(String urlToLoad,boolean isLatest) {
        try {
            showWhatsNew();
            Utils.logMessage("e", "Action Url:", urlToLoad);

            // Local packages come with isLatest true, so the progress bar stays hidden for them.
            if(isLatest){
                progressbarwebview.setVisibility(View.GONE);
            }else {
                progressbarwebview.setVisibility(View.VISIBLE);
            }
            String url = "";
            // A notification id, which is static and set from the intent, takes priority over the
            // user id in the query string.
            if(!notificationId.equals("")){
                url = Utils.appendNotiIdToQueryString(urlToLoad, notificationId);
            }else {
                url = Utils.appendUidToQueryString(urlToLoad,ActionButtonWebview.this);
            }
            if (Utils.getSdkVersion() >= 8) {
                if (!url.startsWith("http") && !url.startsWith("file")) {
                    url = "http://" + url;
                }


                // File URLs need the package's directory as the engine's server base path; http
                // URLs load directly.
                if(!url.startsWith("http")){

                    String filePath = url.replace("file://","");

                    int index = filePath.lastIndexOf('/');
                    String basePath = filePath.substring(0,index);
                    // Only the Ionic engine can serve the folder over its local http origin; any
                    // other engine loads the file URL as it is.
                    if (this.webView.getEngine() instanceof IonicWebViewEngine) {
                        ((IonicWebViewEngine) this.webView.getEngine()).setServerBaseFilePath(basePath);
                        String queryString = url.contains("?")?url.substring(url.indexOf("?")):"";
                        loadWithScheme(basePath+"/index.html",queryString,url);
                    }else {

                        this.webView.loadUrl(url);

                    }

                }else {
                    this.webView.loadUrl(url);
                }
                // When terms, content or screen type 5 launched the page, the splash is hidden
                // only for screen types 3 and 5. Otherwise, launches without "urlLink" show the
                // splash until progressRunnable hides it.
                if(showTnc || getIntent().getBooleanExtra("is_opening_content",false) || screenType ==5){

                    if(screenType == 3 || screenType == 5){
                        appSplashSection.setVisibility(View.GONE);
                    }

                }else if(!getIntent().hasExtra("urlLink")){
                    appSplashSection.setVisibility(View.VISIBLE);
                }

                // Colours are applied after each load, because a plugin category may hide or
                // recolour the status bar.
                applyStatusBarColors();
            }
        } catch (Exception e) {
            logError(e, "addWebView");
        }
    }

    /**
     * Returns to the home activity, clearing activities above it and unlocking the session, then
     * finishes this screen with a slide-out animation.
     */
    public final void startHomeActivity() {
        Intent intent = new Intent(this,HomePackageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SessionState.getInstance().setIsLocked(false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    // Serves the package over http://localhost when its index.html opts in or uses ES modules
    public final void loadWithScheme(String url,String queryString,String fallbackUrl) {


        // Reads the package's index.html and decides how to load it. A custom-scheme meta tag set
        // to "yes", or any line containing type="module", loads index.html from the engine's local
        // http origin with the query string. A meta tag set to "no", reaching the end of the file,
        // or a read error loads fallbackUrl. URLs that start with http load nothing.
        if(!url.startsWith("http")){
            url = url.replace("file:///","");
            File index = new File(url);
            BufferedReader br = null;

            try {

                br = new BufferedReader(new FileReader(index));

                String line = br.readLine();

                boolean isScriptPerformanceVal = false;
                boolean isSchemeValid = false;
                while (line != null) {

                    // The first matching line decides: whichever of the three markers appears
                    // earliest ends the scan, so a "no" tag above a module script keeps the file
                    // URL.
                    if (line.toLowerCase().contains("<meta name=\"custom-dronahq-scheme\" content=\"yes\">".toLowerCase())) {
                        isSchemeValid = true;
                        break;
                    } else if (line.toLowerCase().contains("<meta name=\"custom-dronahq-scheme\" content=\"no\">".toLowerCase())) {
                        break;
                    } else if (line.toLowerCase().contains("type=\"module\"".toLowerCase())){
                        isScriptPerformanceVal = true;
                        break;
                    }else {
                        line = br.readLine();
                    }

                }
                if(isSchemeValid){
                    this.webView.loadUrl("http://localhost"+"/index.html"+queryString);
                }else if(isScriptPerformanceVal){
                    this.webView.loadUrl("http://localhost"+"/index.html"+queryString);

                }else {
                    this.webView.loadUrl(fallbackUrl);
                }
            } catch (IOException e) {
                // On a read failure the original file URL is still loaded, so the page never stays
                // blank because of this check.
                this.webView.loadUrl(fallbackUrl);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                }
                catch (IOException e) {
                }
            }

        }

    }


    /**
     * Blocks screenshots with FLAG_SECURE when a plugin category asks for it, or else when the
     * whole app disables them. The flag is only ever added here, never cleared.
     */
    public final void checkForDisableScreenshot() {
        try {
            if (category != null && category.getSubType().equalsIgnoreCase("plugin") && category.isDisableScreenshot()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                if (app != null && app.getScreenshotDisabled()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "checkForDisableScreenshot",logTag);
        }
    }
    /**
     * For plugin categories only: shows the rotate-device overlay when the category allows neither
     * orientation for the device class (tablet or phone), that is, when both flags are 0.
     * onConfigurationChanged calls it again.
     */
    public final void applyDeviceLayout() {
        if (category != null && category.getSubType().equalsIgnoreCase("plugin")) {
            if(getResources().getBoolean(R.bool.isTablet)){
                float densityDpi = getResources().getDisplayMetrics().density;
                if (category.getIsTabletLandscape() == 0 && category.getIsTabletPortrait() == 0) {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                }
            }else {
                if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    float densityDpi = getResources().getDisplayMetrics().density;
                }

                if (category.getIsPhonePortrait() == 0 && category.getIsPhoneLandscape() == 0) {
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);

                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                }
            }
        }


    }



    /**
     * Copies the intent extras into fields: screen type, terms flag, notification id, the category
     * from the session meta, and the primary parameter from an action, a notification or a
     * universal link. It must run before the screenType switch in onCreate, because that switch
     * uses category and categoryId.
     */
    public final void initializeIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                    screenType = getIntent().getIntExtra("actionbuttonscreentype", 0);
                    showTnc = getIntent().getBooleanExtra("tnc", false);
                    // notificationId is static, so it is reset to "" when the extra is missing, so
                    // a value left by an earlier launch is not reused.
                    if(getIntent().getExtras().getString("notid")!=null)
                        notificationId = getIntent().getExtras().getString("notid");
                    else
                        notificationId = "";

                    // Local view launches a downloadable package. A non-empty "folderCategoryId"
                    // means that catId is the folder: the folder's id moves to parentCategoryId
                    // and the category becomes the child app found by folderCategoryId.
                    if (getIntent().getExtras().getBoolean("isLocalView", false)) {
                        boolean hasDrawerAccess = getIntent().getExtras().getBoolean("isOpenInBrowser", false);
                        isLocalView = true;
                        categoryId = getIntent().getExtras().getString("catId");
                        if (getIntent().getExtras().getString("folderCategoryId") != null) {
                            if (!getIntent().getExtras().getString("folderCategoryId").equals("")) {
                                folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                            }
                        }
                        if(folderCategoryId!=null && folderCategoryId.length()>0){
                            parentCategoryId = categoryId;
                            folderView = true;
                            category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(),folderCategoryId);
                            categoryId =  category.getCategoryId();
                        }else {
                            folderView = false;
                            category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), categoryId);
                        }
                        // Sets the static id for the notification helpers and the key used by
                        // broadcast matching; for example, id "42" gives "cat42".
                        dbCategoryId = categoryId;
                        Utils.cachedUserId = buildCategoryKey(categoryId);
                        Utils.logMessage("e", "Action Webview id:", categoryId);

                    } else {

                        isLocalView = false;


                        categoryId = getIntent().getExtras().getString("catId");
                        isOpeningContent = getIntent().getExtras().getBoolean("is_opening_content", false);
                        // For content launches, the DataVO from the intent is kept for the
                        // content-accessed event in stopActionButtonTimer.
                        if (isOpeningContent) {
                            contentData = (DataVO) getIntent().getExtras().getSerializable("datavo");
                            if(Utils.isDarkModeEnabled(this)){

                                homeImage.setImageResource(R.drawable.webview_footer_home);
                            }else {
                                homeImage.setImageResource(R.drawable.webview_footer_home);
                            }

                        }

                        if (getIntent().getExtras().getString("folderCategoryId") != null) {
                            if (!getIntent().getExtras().getString("folderCategoryId").equals("")) {
                                folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                            }
                        }


                        // Same folder-to-child mapping as the local-view branch above.
                        if(folderCategoryId!=null && folderCategoryId.length()>0){
                        parentCategoryId = categoryId;
                        category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(),folderCategoryId);
                        categoryId =  category.getCategoryId();
                        }else {
                        category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), categoryId);
                        }
                        Utils.cachedUserId = buildCategoryKey(categoryId);
                        dbCategoryId = categoryId;


                        boolean hasDrawerAccess = getIntent().getExtras().getBoolean("isOpenInBrowser", true);

                        // A URL whose last dot starts ".pdf" is wrapped in a hosted document
                        // viewer URL. If the URL has no dot, substring throws and the exception is
                        // logged, leaving the URL unchanged.
                        try {
                            if (url.substring(url.lastIndexOf("."), url.length()).equalsIgnoreCase(".pdf")) {

                                url = "http://docs.google.com/viewer?url=" + url;
                            }
                        } catch (Exception e) {
                            Utils.logException(e, "InitializeIntentExtras", logTag);
                        }

                    }
                    // Only one primary parameter is set, chosen in this order: action data, then
                    // the hidden notification payload, then the universal-link payload.
                    if(getIntent().getExtras().getBoolean("is_action",false))
                    {
                        setPrimaryParam(getIntent().getExtras().getString("action_data","").toString());
                    }
                    else if(getIntent().getExtras().getBoolean("notificationPage",false)
                            && getIntent().getExtras().getString("hidden_payload","")!="")
                    {
                        setPrimaryParam(getIntent().getExtras().getString("hidden_payload").toString());
                    }

                    else if(getIntent().getExtras().getString("universal_link_payload")!=null)
                    {
                        setPrimaryParam(getIntent().getExtras().getString("universal_link_payload").toString());

                    }

                    initialDownload = getIntent().getExtras().getBoolean("initialDownload");

            }catch (Exception e){
                Utils.logException(e, "Init", "ActionButtonWebview");
            }
        }
    }
    /**
     * Sizes the status-bar strip, loads the fonts, creates the Cordova web view with the Ionic
     * engine and adds it to the layout, then wires the click handlers. webView is non-null only
     * after this runs, so onCreate calls it before anything that loads a page.
     */
    public final void initViews() {

        int statusBarHeight = Utils.getStatusBarHeight(this);
        if(statusBarHeight != 0){
            Utils.adjustLayoutHeightToWindow(context,statusBarGradientView,statusBarHeight);
        }

        typefaceLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        typefaceExtraLight = Typeface.createFromAsset(getAssets(),"Montserrat_ExtraLight.ttf");
        typefaceLightAlt = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        typefaceSemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        typefaceRegular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        // Footer height is 8% of the display height; for example, 2000 px gives 160.
        footerHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * .08);


        // The app's user-agent text is set as AppendUserAgent, so Cordova appends it to the
        // engine's own user agent.
        this.cordovaPreferences.set("AppendUserAgent", UserAgentHelper.getUserAgent(this));

        String implName = IonicWebViewEngine.class.getCanonicalName();

        // The engine is chosen by class name, so the IonicWebViewEngine casts in loadPage hold for
        // this web view.
        CordovaWebViewEngine cordovaWebViewEngine = CordovaWebViewImpl.createEngine(this, cordovaPreferences,implName);
        webView = new CordovaWebViewImpl(cordovaWebViewEngine);
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        org.apache.cordova.Config.init(this);

        // Cordova init with this activity as both the interface and the page handler, so page
        // events reach onPageLoadStarted and onPageLoadFinished.
        if (!webView.isInitialized())
        {
            this.webView.init(this, org.apache.cordova.Config.getPluginEntries(), org.apache.cordova.Config.getPreferences(),this);

        }

        webviewLayout = (RelativeLayout) findViewById(R.id.crossWalkWebviewLayout);
        webviewLayout.addView(this.webView.getView());
        backSection = (RelativeLayout) this.findViewById(R.id.backSection);

        skipLayout = (RelativeLayout) this.findViewById(R.id.skipLayout);
        aboutAppLayout = (RelativeLayout) this.findViewById(R.id.aboutThisAppLayout);
        statusInfo = (TextView) this.findViewById(R.id.statusInfo);
        reinstallButton = (TextView) this.findViewById(R.id.btn_reinstall);

        progressPercentage =(TextView) this.findViewById(R.id.txtTopbarProgressPercentage);
        categoryName = (TextView) this.findViewById(R.id.txtCategoryName);
        aboutAppButton = (TextView) this.findViewById(R.id.aboutThisAppButton);
        notifyDownloadText = (TextView) this.findViewById(R.id.notifyDownloadTextview);
        skipDownloadButton = (TextView) this.findViewById(R.id.skipDownloadButton);

        rotateDeviceImage = (ImageView) this.findViewById(R.id.rotate_device_image);
        homeImage = (ImageView) this.findViewById(R.id.imgHome);
        categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backSection.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        skipDownloadButton.setOnClickListener(this);
        aboutAppButton.setOnClickListener(this);
        reinstallButton.setOnClickListener(this);
        // Back and forward start disabled at 30% alpha; onPageLoadFinished enables them according
        // to the web view's history.
        btnPrevious.setClickable(false);
        btnNext.setClickable(false);
        btnPrevious.setAlpha(0.3f);
        btnNext.setAlpha(0.3f);

    }

    /**
     * Prepares the splash for a category: rotate overlay, screenshot blocking, full screen when
     * the status bar visibility is "0", hidden navigation for plugins, fonts, name and icon. The
     * category must be non-null; otherwise the exception is logged.
     */
    public final void initCategoryScreen(CategoryVO category){
        try {
            // Adjust widget layout
            applyDeviceLayout();
            checkForDisableScreenshot();

            if(category.getStatus_bar_visibility().equalsIgnoreCase("0")){

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                final View decorView = getWindow().getDecorView();

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }

                statusBarGradientView.setVisibility(View.GONE);
                // resumePending is kept true while the status bar is hidden; showStatusBar sets it
                // back to false.
                resumePending = true;
            }


            // Plugin categories run without the back section, the support progress bar and the
            // history buttons.
            if(category.getSubType().equalsIgnoreCase("plugin")){
                backSection.setVisibility(View.GONE);
                progressBarSupport.setVisibility(View.GONE);
                bottomBarButtonContainer.setVisibility(View.GONE);
            }

            statusInfo.setTypeface(typefaceLight);
            categoryName.setTypeface(typefaceLight);
            txtCategoryName2.setTypeface(typefaceLight);
            aboutAppButton.setTypeface(typefaceLight);
            notifyDownloadText.setTypeface(typefaceLight);
            skipDownloadButton.setTypeface(typefaceLight);
            txtCloseApp.setTypeface(typefaceRegular);
            tvDownloadingText.setTypeface(typefaceLight);
            runAppTV.setTypeface(typefaceLight);
            doNotCloseAppTexr.setTypeface(typefaceLight);
            skipDownloadButton.setBackgroundResource(R.drawable.button_pressed);
            categoryName.setText(category.getName());
            categoryImage.setVisibility(View.VISIBLE);
            loadCategoryImage(categoryImage);


            // The splash stays visible until the page-progress runnable or UnzipTask hides it.
            appSplashSection.setVisibility(View.VISIBLE);

            txtCategoryName2.setText(category.getName());
            loadCategoryImage(appIcon);

        } catch (Exception e) {
            Utils.logException(e,"Init", "ActionButtonWebview");
        }
    }

    public CordovaWebViewImpl getWebViewInstance() {
        return this.webView;
    }

    /**
     * Draws the home-screen left-to-right gradient on the status strip with light status-bar
     * icons; it does nothing when cancelable is false.
     */
    public final void setupGradientStatusBar(final boolean cancelable) {

        if (cancelable) {


            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{
                            ContextCompat.getColor(this, R.color.home_status_color_1),
                           ContextCompat.getColor(this, R.color.home_status_color_2),
                    }
            );

            gradientDrawable.setCornerRadius(0f);
            showStatusGradient(this, statusBarGradientView, gradientDrawable);
            AppUiHelper.setLightStatusBar(this);
        }
    }


    public final void
    initEnvironments(String categoryId) {
        // Chooses the environment. No list means prod, with selectedEnvCategory still null. A
        // single entry is used directly. Two or more show the picker and wait for one of the three
        // click handlers to call startMicroApp.
        ArrayList<String> envList = category.getEnvList();
        if (envList == null || envList.isEmpty()) {
            environment = "";
            url = category.getDesignation();
            startMicroApp(environment,selectedEnvCategory);
        } else if (envList.size() == 1){
            environment = envList.get(0);
            selectedEnvCategory=Utils.getDetailsOrDefault(category, environment);
            url = selectedEnvCategory.getDesignation();
            startMicroApp(environment,selectedEnvCategory);
        }else {
            // Set before the picker appears, so that an unpack broadcast arriving meanwhile is
            // ignored.
            envSelectionPending = true;

            for (int i = 0; i < envList.size(); i++) {
                showEnvSelectionUI(envList.get(i));
            }
        }
    }

    /**
     * Reveals the row for one environment with its version: prod falls back to the category's own
     * version when it has no prod details, while beta and dev show a version only when their
     * details exist.
     */
    public final void showEnvSelectionUI(String env) {
        tvSelectEnvText.setVisibility(View.VISIBLE);
        // Marks the picker as shown so that the update checker stays quiet until startMicroApp
        // clears the flag.
        envSelectionShown= true;
        try {
            switch (env) {
                case "":
                    llProdEnv.setVisibility(View.VISIBLE);
                        if (category.getProdDetailsVO() != null) {
                            tvProdVersion.setText(category.getProdDetailsVO().getZipVersionCode());
                        } else {
                            tvProdVersion.setText(category.getZipVersionCode());
                        }

                    break;
                case "_beta":
                    llBetaEnv.setVisibility(View.VISIBLE);
                        if (category.getBetaDetailsVO() != null) {
                            tvBetaVersion.setText(category.getBetaDetailsVO().getZipVersionCode());
                        }
                    break;
                case "_dev":
                    llDevEnv.setVisibility(View.VISIBLE);
                        if (category.getDevDetailsVO() != null) {
                            tvDevVersion.setText(category.getDevDetailsVO().getZipVersionCode());
                        }

                    break;
            }
        }catch (Exception e){
            Utils.logException(e, "showEnvSelectionUI","ActionButtonWebview");
        }
    }

    /**
     * Each environment row sets the suffix ("" for prod, "_dev" or "_beta"), takes that
     * environment's details and designation URL, and starts the app. The three handlers differ
     * only in the suffix and the details they read.
     */
    @OnClick(R.id.ll_id_prod_env)
    public void prodEnvSelected() {
        environment = "";
        selectedEnvCategory = category.getProdDetailsVO();
        url = selectedEnvCategory.getDesignation();
        startMicroApp(environment,selectedEnvCategory);
    }

    @OnClick(R.id.ll_id_dev_env)
    public void devEnvSelected() {
        environment = "_dev";
        selectedEnvCategory = category.getDevDetailsVO();
        url = selectedEnvCategory.getDesignation();
        startMicroApp(environment,selectedEnvCategory);
    }

    @OnClick(R.id.ll_id_beta_env)
    public void betaEnvSelected() {
        environment = "_beta";
        selectedEnvCategory = category.getBetaDetailsVO();
        url = selectedEnvCategory.getDesignation();
        startMicroApp(environment,selectedEnvCategory);
    }

    /**
     * The close button goes home when the screen was opened from a local-zip notification, and
     * otherwise goes back without the double-press check.
     */
    @OnClick(R.id.txt_close_app)
    public void closeAppPresses() {
        if (fromLocalZipNotification) {
            startHomeActivity();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Hides the environment picker; startMicroApp and resetDownloadViews both call it.
     */
    public final void hideEnvViews() {
        tvSelectEnvText.setVisibility(View.GONE);
        llProdEnv.setVisibility(View.GONE);
        llBetaEnv.setVisibility(View.GONE);
        llDevEnv.setVisibility(View.GONE);
    }
    private void logError(Exception e, String methodName)
    {
        Utils.logException(e, methodName,"ActionButtonWebview");
    }

    /**
     * Central launch step for the chosen environment. Local-view packages are checked in order:
     * pending download, outdated package with an older copy, fresh download, local load, unpack of
     * a downloaded zip, and recovery from a stale download record. Other launches load url
     * directly, or show offline or not-available messages. The parameter shadows the field of the
     * same name. The method does nothing without intent extras.
     */
    public final void startMicroApp(String mEnv,CategoryVO selectedEnvCategory){
        envSelectionShown = false;
        envSuffix = mEnv;
        envSelectionPending = false;
        hideEnvViews();
        // All launch work is skipped when the intent has no extras, even though the environment
        // state above has already been reset.
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                // The pair cachedUserId + cachedDeviceId becomes the key, for example "cat42" +
                // "_dev", that unpack broadcasts and non-forced completions must match.
                Utils.cachedUserId = buildCategoryKey(categoryId);
                Utils.cachedDeviceId = mEnv;
                SessionState.getInstance().setSessionKey(mEnv);


                StoragePaths.setCurrentZip(Utils.getCategoryKey(categoryId,mEnv));
                // In local view, forceDowload is true unless the download type is "OPT", which
                // lets the user choose when to update.
                if (isLocalView) {
                    // Launch From Local View
                    CategoryVO selectedCategory = Utils.getDetailsOrDefault(category, mEnv);
                    category.setAppUninstalled(false);

                    boolean forceDowload = selectedCategory != null && selectedCategory.getZipDownloadType() != null
                            && selectedCategory.getZipDownloadType().equalsIgnoreCase("OPT") ? false : true;
                    if (url != null && !url.equals("")) {
                        categoryName.setText(category.getName());
                        if (categoryImage.getVisibility() == View.VISIBLE) {
                            loadCategoryImage(categoryImage);
                        }
                        // Three places are checked: the current-version folder, the older-version
                        // folder and an unversioned legacy folder. Their existence decides the
                        // branch below.
                        String prodVersion = Utils.getCurrentVersionCode(category, selectedEnvCategory);
                        String version = Utils.getOldZipVersion(category, selectedEnvCategory);
                        File actualPackage = new File(Utils.getCategoryZipPath(this, categoryId, prodVersion, mEnv));
                        File categoryZipFolder = new File(Utils.getZipCategoryPath(this, categoryId, version, mEnv));
                        File oldZipFolder = new File(Utils.getZipCategoryPath(this, categoryId, mEnv));
                        // An existing current package cancels the download flag, but an empty
                        // folder is deleted and the download is requested again.
                        if (actualPackage.exists()) {
                            selectedCategory.setDownloadZip(false);
                            Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to false ->" + categoryId + mEnv);

                            if(actualPackage.listFiles().length == 0){
                                Utils.deleteRecursively(actualPackage);
                                selectedCategory.setDownloadZip(true);
                                Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to true ->" + categoryId + mEnv);

                            }
                        }
                        // The progress section is shown up front when a download is needed or
                        // recorded and data use is allowed.
                        boolean isSeamllessDataAllowed = Utils.isSeamlessDataAllowed(this);
                        if (selectedCategory.isDownloadZip() || DbManager.getInstance().isVideoDownloadStatusTrue(Utils.getCategoryKey(categoryId,environment))) {
                            if(isSeamllessDataAllowed){
                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            }
                        }


                        // An older copy exists, so an optional ("OPT") update shows the upgrade
                        // prompt with skip and about buttons instead of downloading. The about
                        // button starts the download; the skip button opens the old copy.
                        if (selectedCategory.isDownloadZip() && (categoryZipFolder.exists() || oldZipFolder.exists())) {
                            //check for zip type.

                            if (selectedCategory.getZipDownloadType() != null && selectedCategory.getZipDownloadType().equals("OPT")) {
                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                txtUpgrade.setTypeface(this.typefaceLight);
                                txtUpgrade.setVisibility(View.VISIBLE);
                                txtUpgrade.setTextSize(32);
                                pbDownload.setVisibility(View.INVISIBLE);
                                tvDownloadingText.setVisibility(View.GONE);
                                runAppTV.setVisibility(View.GONE);
                                doNotCloseAppTexr.setVisibility(View.GONE);
                                aboutAppLayout.setVisibility(View.VISIBLE);
                                skipLayout.setVisibility(View.VISIBLE);

                                // Screen type 6 hides the skip button and shows the recommendation
                                // texts, so the user is led to install.
                                if (screenType == 6) {
                                    tvRecommendDuringOptInstall.setVisibility(View.VISIBLE);
                                    tvLessTimeDuringOptInstall.setVisibility(View.VISIBLE);
                                    skipDownloadButton.setVisibility(View.GONE);
                                }

                            }else {
                                if (screenType == 6) {
                                    tvDownloadingText.setText(R.string.installing_update);
                                }
                                appSplashSection.setVisibility(View.GONE);
                                zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                // A mandatory update with an older copy present downloads right
                                // away; with forceDowload true, the old folders are deleted first.
                                downloadZipFile(forceDowload);


                            }

                        } else if(selectedCategory.isDownloadZip()) {

                            // No usable copy exists and a download is needed, so it downloads
                            // without any prompt.
                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            downloadZipFile(forceDowload);

                        }
                        else if (!DbManager.getInstance().isVideoDownloadStatusTrue(Utils.getCategoryKey(categoryId,environment))
                        ) {
                            // Not In Downloading State
                            if (!loadLocalPackage(actualPackage, categoryZipFolder, oldZipFolder)) {
                                // No download is recorded. If no local folder has index.html, an
                                // already downloaded zip is unpacked in the background; otherwise
                                // a fresh download starts.
                                String categoryZip = Utils.getCategoryKey(categoryId, environment);
                                if (Utils.isZipDownloaded(context, categoryZip)) {


                                    String[] params = {categoryZip, ""};
                                    UnzipTask task = new UnzipTask(this, unzipAction);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    Utils.logMessage("e", "ActionButonWebview -> startMicroApp", "Local Package Not Found, unzipping");
                                } else {
                                    appSplashSection.setVisibility(View.GONE);
                                    zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                    downloadZipFile(forceDowload);
                                    Utils.logMessage("e", "ActionButonWebview -> startMicroApp", "Zip file not available but marked as complete in DB (Should never be reached), downloading it again");
                                    appSplashSection.setVisibility(View.GONE);
                                    zipDownloadProgressSection.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.logMessage("e", "ActionButonWebview -> startMicroApp", "Local Package Found and Available");
                            }

                        }else if(actualPackage.exists()){
                            // A download record exists, but the current package is already
                            // unpacked. The stale record is dropped and the package is loaded.
                            Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Downloading Is Progress, but already downloaded->" + categoryId + mEnv);
                            zipDownloadProgressSection.setVisibility(View.GONE);
                            Utils.deleteIfDownloading(Utils.getCategoryKey(categoryId,mEnv));
                            loadLocalPackage(actualPackage, categoryZipFolder, oldZipFolder);
                        }
                        else {
                            Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Unknown State->" + categoryId + mEnv);
                        }

                    } else {

                        Toast toast = Toast.makeText(this, getResources().getString(R.string.download_url_not_available), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // The session meta is passed to the insert service after every local-view
                    // launch attempt, including when no URL was available.
                    Utils.startInsertService(context, SessionState.getInstance().getMeta());
                } else {
                    // Remote launch: with data allowed, the page loads with the progress bar
                    // visible; otherwise an offline status is shown and animated.
                    if (url != null && !url.equals("")
                                 ) {
                        if(Utils.isSeamlessDataAllowed(this)){
                            loadPage(url,false);
                            statusInfo.setVisibility(View.GONE);
                            reinstallButton.setVisibility(View.GONE);
                        }else {
                            statusInfo.setVisibility(View.VISIBLE);
                            statusInfo.setText(getResources().getString(R.string.you_are_offline));
                            appSplashSection.setVisibility(View.GONE);
                            zipDownloadProgressSection.setVisibility(View.GONE);
                            doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
                            HeightAnimation heightAnimation = new HeightAnimation(statusInfo,700,0);
                            heightAnimation.setInitialHeight(statusInfo.getHeight());
                            statusInfo.startAnimation(heightAnimation);
                            applyStatusBarColors();
                        }

                    } else {
                        // Without a URL the app cannot open, so the dialog's OK button also
                        // finishes the activity.
                        Utils.showMessageDialog(this,
                                R.string.app_not_available,
                                R.string.ok,
                                R.string.app_not_available_title,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                    }
                }
                // Cloudant sync for this app is restarted if it is not running, whichever branch
                // was taken above.
                CloudantSyncWorker.restartIfNotRunning(getApplicationContext(),categoryId);

                // Records the id from the environment details when it has one, otherwise the plain
                // category id.
                if (selectedEnvCategory != null && !TextUtils.isEmpty(selectedEnvCategory.getCategoryId())) {
                    lastCategoryId= selectedEnvCategory.getCategoryId();
                    lastCategoryIdSnapshot= selectedEnvCategory.getCategoryId();
                } else {
                    lastCategoryId= categoryId;
                    lastCategoryIdSnapshot= lastCategoryId;
                }
            } catch (Exception e) {
                Utils.logException(e, "Init","ActionButtonWebview");
            }
        }
    }
    /**
     * Loads index.html from the first existing folder in this order: current package, versioned
     * older copy, legacy folder. Returns false as soon as the first existing folder lacks
     * index.html, without trying the later folders.
     */
    public final boolean loadLocalPackage(File actualPackage,File categoryZipFolder,File oldZipFolder) {
        File categoryHtmlFile = null;
        if (actualPackage.exists()) {
            categoryHtmlFile = new File(actualPackage.getAbsolutePath() + "/index.html");
            if (categoryHtmlFile.exists()) {
                loadPage("file:///" + categoryHtmlFile.getAbsolutePath(),true);
                return true;
            } else return false;
        } else if (categoryZipFolder.exists()) {
            categoryHtmlFile = new File(categoryZipFolder.getAbsolutePath() + "/index.html");
            if (categoryHtmlFile.exists()) {
                loadPage("file:///" + categoryHtmlFile.getAbsolutePath(),true);
                return true;
            } else return false;
        } else if (oldZipFolder.exists()) {
            categoryHtmlFile = new File(oldZipFolder.getAbsolutePath() + "/index.html");
            if (categoryHtmlFile.exists()) {
                loadPage("file:///" + categoryHtmlFile.getAbsolutePath(),true);
                return true;
            } else return false;
        } else {

            return false;
        }

    }

    /**
     * Opens an older unpacked copy: the versioned folder first, then the legacy folder. It does
     * nothing when neither has index.html. The skip button uses it to run the old version instead
     * of downloading.
     */
    public void openOldZipPackage(String mCategoryId) {
        try {
            String version = Utils.getOldZipVersion(category, selectedEnvCategory);
            File actualPackage = new File(Utils.getZipCategoryPath(this, mCategoryId, version,environment));
            File categoryZipFolder = new File(Utils.getZipCategoryPath(this, mCategoryId,environment));
            if (actualPackage.exists()) {
                File categoryHtmlFile = new File(actualPackage.getAbsolutePath() + "/index.html");
                if (categoryHtmlFile.exists()) {
                    loadPage("file:///" + categoryHtmlFile.getAbsolutePath(),true);
                }
            } else if (categoryZipFolder.exists()) {
                File categoryHtmlFile = new File(categoryZipFolder.getAbsolutePath() + "/index.html");
                if (categoryHtmlFile.exists()) {
                    loadPage("file:///" + categoryHtmlFile.getAbsolutePath(),true);
                }
            }
        }catch (Exception e){
            Utils.logException(e,"openOldZipPackage","ActionButtonWebview");
        }
    }


    /**
     * Shows the category image: a local file scaled to 1.2 times its size (for example, 200×100
     * becomes 240×120), or the remote image through Glide with a placeholder. Nothing happens when
     * the category has no image path.
     */
    public final void loadCategoryImage(ImageView imageView){
        if (category.getImage_path() != null) {

            File file = new File(category.getImage_path());
            if (file.exists()) {
                Bitmap bitmap = Utils.loadBitmapFromFile(file);
                Bitmap bitmap10xBigger = Utils.resizeBitmap(
                        bitmap,
                        (int) (bitmap.getWidth() * 1.2),
                        (int) (bitmap.getHeight() * 1.2)
                );
                imageView.setImageBitmap(bitmap10xBigger);
            } else {
                Glide.with(this)
                        .load(category.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.categoryimage)
                        .into(imageView);
            }
        }
    }

    /**
     * Returns the callback data from the base class as this activity's result. A parent that
     * started this screen with request code 4000 reads the "deepLinkingDataForCallBack" extra in
     * onActivityResult.
     */
    public void setDeepLinkCallbackResult() {
        if (getDeepLinkCallbackData() != null) {
            String callbackData = getDeepLinkCallbackData().toString();
            if (!callbackData.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("deepLinkingDataForCallBack", callbackData);
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * Opens the status page bundled in assets. Before that, it sets the primary parameter from
     * action data, the notification payload, or otherwise "deepLinkingData", and hides the
     * navigation controls. The intent must have extras, and in that last case "deepLinkingData"
     * must be present.
     */
    public final void showWorkflowStatus() {
        statusInfo.setVisibility(View.GONE);
        if(getIntent().getExtras().getBoolean("is_action", false)) {
            setPrimaryParam(getIntent().getExtras().getString("action_data", "").toString());
        }
        else if(getIntent().getExtras().getBoolean("notificationPage",false)
                && getIntent().getExtras().getString("hidden_payload","")!="") {
            setPrimaryParam(getIntent().getExtras().getString("hidden_payload").toString());

        }
         else {
            setPrimaryParam(getIntent().getExtras().get("deepLinkingData").toString());
        }
        backSection.setVisibility(View.GONE);
        bottomBarButtonContainer.setVisibility(View.GONE);

        loadPage("file:///android_asset/workflowstatusapp/index.html", true);
    }

    /**
     * Routes notification taps. An "openStatusApp" redirect opens the status app with the hidden
     * payload. A real app id is passed to Utils when the custom home screen is on, except on
     * screen type 2. Id "0" sets the primary parameter here. It uses app, so onCreate must load
     * the meta first.
     */
    public final void handleNotificationIntent(Intent intent) {

        // Handle incoming intent here
        if(intent!= null&& intent.getExtras()!=null)
        {
            if (intent.getExtras().getBoolean("notificationPage", false)) {
                if (intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    if(app.isShowStatusApp() && !TextUtils.isEmpty(intent.getExtras().getString("hidden_payload", ""))){

                        showWorkflowStatusOrStatusApp();

                        setPrimaryParam(intent.getExtras().getString("hidden_payload"));
                    }
                }else {
                    // getString with a default never returns null here, so this test splits only
                    // on whether the cid equals "0".
                    if(intent.getExtras().getString("cid","")!=null && !intent.getExtras().getString("cid","").equals("0"))
                    {
                        int screenType=getIntent().getIntExtra("actionbuttonscreentype",0);
                        if(AppUiHelper.getShowCustomHomeScreen(context) && screenType!=2)
                            Utils.handleNotificationIntent(this,intent);

                    }else if(intent.getExtras().getString("cid","")!=null && intent.getExtras().getString("cid","").equals("0"))
                    {
                        if(intent.getExtras().getBoolean("is_action",false))
                        {
                            setPrimaryParam(intent.getExtras().getString("action_data",""));
                        }
                        else if(intent.getExtras().getBoolean("notificationPage",false)
                                && intent.getExtras().getString("hidden_payload","")!="") {
                            setPrimaryParam(intent.getExtras().getString("hidden_payload"));
                        }
                    }
                }
            }


        }
    }

    /**
     * For shortcut launches it either starts the custom home flow, when the custom home screen
     * exists but is switched off, or opens the target app from the session meta. The intent must
     * have extras, because they are read without a null check.
     */
    public final void handleShortcutClick(Intent intent)
    {
        if (intent.getExtras().getBoolean("shortcut_click", false)) {
            boolean isCustomSateHomeEnabled = AppUiHelper.hasCustomHomeScreenPref(context);
            if (!AppUiHelper.getShowCustomHomeScreen(context) && isCustomSateHomeEnabled) {
                boolean fromSignIn = intent.getExtras().getBoolean("fromSignIn",false);
                Intent customUiIntent = HomeIntentFactory.buildStartIntent(this, intent.getExtras(),fromSignIn);
                Utils.startIntentActivity(this, customUiIntent,false);
            } else {
                String appId = intent.getExtras().getString("shortcut_app_id");
                CategoryVO category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), appId);
                Utils.openMicroAppShortcut(this,category);
            }
        }
    }

    /**
     * Chooses between running category "0" as a micro-app (when it has a designation URL) and the
     * bundled status page. When called from onCreate before initializeIntentExtras, categoryId is
     * still "", so the status page is used. If the app has no status app, only the status text is
     * shown.
     */
    public final void showWorkflowStatusOrStatusApp() {
        if (app.isShowStatusApp()) {
            if(categoryId!=null &&  !TextUtils.isEmpty(categoryId)) {
                selectedEnvCategory = Utils.getDetailsOrDefault(category, environment);
                url = selectedEnvCategory.getDesignation();
                if (categoryId.equals("0") && !TextUtils.isEmpty(url)) {
                    initCategoryScreen(category);
                    startMicroApp(environment, category);
                } else {
                    showWorkflowStatus();
                }
            }else {
                showWorkflowStatus();
            }
        } else {
            statusInfo.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Click router for the buttons bound in initViews; bound ids with no case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Accepts an optional update: it deletes the older copy (versioned first, otherwise
            // the legacy folder) and downloads with the activity as listener, so completion
            // unpacks through onFileDownloadComplete.
            case R.id.aboutThisAppButton: {
                pbDownload.setVisibility(View.VISIBLE);
                tvDownloadingText.setVisibility(View.VISIBLE);
                doNotCloseAppTexr.setVisibility(View.VISIBLE);
                runAppTV.setVisibility(View.VISIBLE);
                String prodVersion = Utils.getOldZipVersion(category, selectedEnvCategory);
                File actualPackage = new File(Utils.getZipCategoryPath(this, categoryId, prodVersion,environment));
                File categoryZipFolder = new File(Utils.getZipCategoryPath(this, categoryId,environment));

                if (actualPackage.exists()) {
                    Utils.deleteRecursively(actualPackage);

                } else if (categoryZipFolder.exists()) {
                    Utils.deleteRecursively(categoryZipFolder);

                }
                downloadZipFile(false);
                aboutAppLayout.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                txtUpgrade.setVisibility(View.GONE);
                break;
            }

            case R.id.backSection:
                backPressed = true;
                finish();
                break;

            case R.id.btnNext:

                // Moves through the web view's own history; the buttons are only clickable when
                // onPageLoadFinished found history in that direction.
                if (webView.canGoForward()) {
                    webView.forwardHistory();
                }
                break;

            case R.id.btnPrevious:

                if (webView.canGoBack()) {
                    webView.backHistory();
                }
                break;

            // Reinstall removes the current package folder and its zip, clears the unzip guard,
            // marks the package as needing download and resets its database record. The database
            // entry gets progress "-1" and status "false", so startMicroApp takes the download
            // branch again.
            case R.id.btn_reinstall: try {
                statusInfo.setVisibility(View.GONE);
                reinstallButton.setVisibility(View.GONE);
                String prodVersion = Utils.getCurrentVersionCode(category, selectedEnvCategory);
                File categoryZipFolder = new File(Utils.getCategoryZipPath(this, categoryId, prodVersion,environment));
                if (categoryZipFolder.exists()) {
                    Utils.deleteRecursively(categoryZipFolder);
                }

                File zipFolder = new File(ActionButtonWebview.this.getFilesDir() + "/dhq/ZIPS/" + Utils.getCategoryKey(categoryId, environment) + ".zip");
                if (zipFolder.exists()) {
                    Utils.deleteRecursively(zipFolder);
                }
                unzipInProgress=false;
                Utils.getDetailsOrDefault(category, environment).setDownloadZip(true);
                DbManager.getInstance().updateDownloadStatus(Utils.getCategoryKey(categoryId, environment),"-1","false");
                startMicroApp(environment,selectedEnvCategory);

            } catch (Exception ex) {
                Utils.logException(ex, "", "");
            }
            break;

            case R.id.open_in_web_section:
                Utils.openUrl(url, this);
                break;

            // Skipping the update hides the download section and opens the older copy.
            case R.id.skipDownloadButton:zipDownloadProgressSection.setVisibility(View.GONE);
                appSplashSection.setVisibility(View.VISIBLE);
                openOldZipPackage(categoryId);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the cached key "cat" plus the id; for example, "42" gives "cat42". An empty id falls
     * back to the intent's "catId" when present.
     */
    public final String buildCategoryKey(String mCategoryId) {
        return "cat" + (TextUtils.isEmpty(mCategoryId) && getIntent().hasExtra("catId") ? getIntent().getExtras().getString("catId") : mCategoryId);
    }


    /**
     * Called from onStop. Content launches that did not end with a back press report a
     * content-accessed event built from startTime; every other case reports the elapsed seconds
     * and stops the timer.
     */
    public final void stopActionButtonTimer() {
        try {
            if (timer != null) {
                long elapsedTime;
                if (isOpeningContent && !backPressed) {
                    Utils.hitContentAccessed(this, WatchTracker.getInstance().buildWatchEvent(contentData.getCid(), contentData, 1, this, startTime));
                } else {
                    elapsedTime = timer.getElapsedSeconds();
                    Utils.hitTimeSpent(context, elapsedTime, categoryId, category,"actionButton");
                    timer.stop();
                }
            }
        }catch (Exception e){
            logError(e, "stopActionButtonTimer");
        }
    }

    /**
     * Double-press exit. The first press shows a toast. A press within two seconds finishes, going
     * home when the screen came from a local-zip notification, and otherwise returning the
     * deep-link result with a slide animation.
     */
    @Override
    public void onBackPressed() {
        backPressed = true;
        if (exitPending) {
            if (fromLocalZipNotification) {
                startHomeActivity();
            } else {
                setDeepLinkCallbackResult();
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }


        } else {
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();

        }
        // Every press posts its own reset, so a reset left from an earlier press can end a later
        // window early.
        exitPending = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);

    }


    /**
     * Registers the scanner receiver on the application context once; the receiverRegistered flag
     * stops double registration.
     */
    public void registerDataWedgeReceiver()
    {
      if(!receiverRegistered)
      {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                intentFilter.addAction(getResources().getString(R.string.activity_intent_filter_action));
                Utils.registerReceiverSafely(getApplicationContext(), intentFilter, barcodeReceiver);
                receiverRegistered = true;
            } catch (Exception err) {
                logError(err, "registerLocalBroadCastManager");
            }
      }
    }

    /**
     * Unregisters the scanner receiver only if this activity registered it, then clears the flag.
     */
    public void unregisterDataWedgeReceiver()
    {
       if(receiverRegistered)
       {
           Utils.unregisterReceiverSafely(getApplicationContext(), barcodeReceiver);
           receiverRegistered=false;
       }
    }

    /**
     * Limits the container to the category's maximum width in pixels: a 1200 px screen with a
     * maximum of 800 gives an 800 px container. Below the minimum width it replaces the whole
     * content view with an error screen showing the category's message, or the cancel string when
     * the category has none. A value of 0 disables either check.
     */
    public final void adjustLayoutWidth(RelativeLayout parentLayout)
    {
        int width = Utils.getDisplayMetrics(this).widthPixels;
        if(category.getMaxWidth()!=0){
            if(width>category.getMaxWidth()){
                ViewGroup.LayoutParams params =  parentLayout.getLayoutParams();
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                relativeParams.width = category.getMaxWidth();
                parentLayout.setLayoutParams(relativeParams);

            }
        }
        if(category.getMinWidth()!=0){
            if(width<category.getMinWidth()){
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                View resolution_error_layout = li.inflate(R.layout.screen_rsolution_error_screen,null,false);
                setContentView(resolution_error_layout);
                TextView tv=(TextView)resolution_error_layout.findViewById(R.id.resolutionErrorTextView);
                if(category.getMinWidthMsg()!=null && !category.getMinWidthMsg().isEmpty()){
                    tv.setText(category.getMinWidthMsg());
                }else {
                    tv.setText(getResources().getString(R.string.cancel));
                }
            }
        }
    }


    /**
     * Wires up the screen in order: layout and bindings, web view creation, app meta, notification
     * and shortcut handling, intent extras, orientation, then the screenType launch path. The
     * receiver and the progress runnable are created after that. Any exception is logged, and the
     * activity stays open in whatever state it reached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        timer = new Stopwatch();
        setContentView(R.layout.action_button_layout);
        context = this;
        ButterKnife.bind(this);
        try {
            Utils.initSessionCallback();
            // initViews creates webView; every launch path below loads pages into it.
            initViews();
            statusBarHelper = new ApiClient(this);
            app = SessionState.getInstance().getMeta().getApplicationVO();
            // Notification and shortcut handling run before initializeIntentExtras, so categoryId
            // and category still hold their defaults at that point.
            handleNotificationIntent(getIntent());
            handleShortcutClick(getIntent());
            initializeIntentExtras();
            showStatusGradient(this, statusBarGradientView, (GradientDrawable) getDrawable(R.drawable.splash_gradient));
            lifecycleHelper = new KeyboardHeightTracker(this);
            // Phones are locked to portrait; tablets follow the plugin's orientation settings.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                Utils.applyPluginOrientation(context, category);
            }
            switch (screenType) {
                // Screen type 1 opens a direct URL and shows only the app icon, with the home
                // gradient on the status bar.
                case 1:
                    appSplashSection.setVisibility(View.GONE);
                    img_decoration_splash_1.setVisibility(View.GONE);
                    txtCategoryName2.setVisibility(View.GONE);
                    categoryImage.setVisibility(View.GONE);
                    appIcon.setVisibility(View.VISIBLE);
                    setupGradientStatusBar(true);
                    url = getIntent().getExtras().getString("url");
                    startMicroApp(environment, selectedEnvCategory);
                    break;
                // Screen type 2 opens the "urlLink" directly when present, with navigation hidden
                // for the "action" navigation type; otherwise it opens the category and its
                // environment picker.
                case 2:
                    if (getIntent().hasExtra("urlLink")) {
                        setupGradientStatusBar(true);
                        url = getIntent().getStringExtra("urlLink");
                        if (getIntent().hasExtra("navigationType")
                                && getIntent().getStringExtra("navigationType").equalsIgnoreCase("action")) {
                            backSection.setVisibility(View.GONE);
                            progressBarSupport.setVisibility(View.GONE);
                            bottomBarButtonContainer.setVisibility(View.GONE);
                        }
                        startMicroApp(environment, selectedEnvCategory);
                        break;
                    }
                    // This finish only takes effect once onCreate returns; initCategoryScreen and
                    // initEnvironments still run now.
                    if (category == null && categoryId == null) {
                        finish();
                    }
                    initCategoryScreen(category);
                    initEnvironments(categoryId);
                    break;
                // Screen type 3 loads the "url" extra.
                case 3:
                    setupGradientStatusBar(true);
                    url = getIntent().getExtras().getString("url");
                    startMicroApp(environment, selectedEnvCategory);
                    break;
                // Screen type 4 reopens an app already running in a given environment: a "urlLink"
                // loads directly, otherwise the environment's designation is used. Without
                // "envOfAlreadyRunningMicroApp" it does nothing.
                case 4:
                    if (getIntent().hasExtra("envOfAlreadyRunningMicroApp")) {
                        environment = getIntent().getExtras().getString("envOfAlreadyRunningMicroApp");
                        setPrimaryParam(getIntent().getExtras().get("deepLinkingData").toString());
                        if (getIntent().hasExtra("urlLink")) {
                            setupGradientStatusBar(true);
                            url = getIntent().getStringExtra("urlLink");
                            if (getIntent().hasExtra("navigationType")
                                    && getIntent().getStringExtra("navigationType").equalsIgnoreCase("action")) {
                                backSection.setVisibility(View.GONE);
                                progressBarSupport.setVisibility(View.GONE);
                                bottomBarButtonContainer.setVisibility(View.GONE);
                            }
                            startMicroApp(environment, selectedEnvCategory);
                            break;
                        }
                        url = Utils.getDetailsOrDefault(category, environment).getDesignation();
                        initCategoryScreen(category);
                        startMicroApp(environment, category);
                    }
                    break;
                // Screen type 5 shows the status app or the bundled status page.
                case 5:
                    showWorkflowStatusOrStatusApp();
                    break;
                // Screen type 6 uses the category path like type 2, with the install-update texts.
                case 6:
                    initCategoryScreen(category);
                    initEnvironments(categoryId);
                    break;
                default:
                    break;
            }
            DatabaseHelper.getInstance(this);
            // The receiver is created here but only registered in onResume.
            localReceiver = new LocalBroadcastReceiver();
            finishOnResume = false;
            // The first onResume must not be affected by finishOnResume.
            firstResumePending = true;
            unzipInProgress = false;
            progressHandler = new Handler();
            // Advances the page progress bar until the page has loaded
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Advances the page progress bar every 150 ms by 5, or by 10 once the page has
                    // loaded. For example, 0 reaches 105 after 21 steps, about 3 seconds. It stops
                    // past 100, on page load, or for screen types 3 and 5, then hides the splash
                    // and applies the plugin orientation.
                    if (pageLoaded) {
                        progressValue += 10;
                    } else {
                        progressValue += 5;
                    }
                    progressbarwebview.setProgress(progressValue);
                    if (progressValue <= 100 && screenType != 3 && screenType != 5 && !pageLoaded) {
                        if (progressHandler != null) {
                            progressHandler.postDelayed(this, 150L);
                        }
                    } else {
                        appSplashSection.setVisibility(View.GONE);
                        Utils.applyPluginOrientation(context, category);
                    }
                }
            };
            // The intent extra key is read exactly as spelled; it marks pending zip notifications
            // as clicked, and later back presses go home.
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                DbManager.getInstance().markPendingZipNotificationsClicked();
                fromLocalZipNotification = true;
            }
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                Utils.openTermsWebview(this, getIntent().getExtras().getString("universalLink", ""));
            }
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
                Utils.openContentFromDeepLink(this, getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
            }
            // Per-category setup: the clipboard service for copy blocking, the width limits and
            // offline sync registration.
            if (category != null) {
                if (category.isDisableCopy()) {
                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                }
                adjustLayoutWidth(webviewLayout);
                String appId = category.getCategoryId();
                String appName = category.getName();
                SyncTracker.getInstance().register(context, appId);
                Utils.logMessage("d", "OFFLINE", appName);
            }
            // A pending Firebase opt-in is applied once: the flag is cleared, the preference
            // stored and Crashlytics collection switched on.
            if (((ApplicationController) getApplication()).isFirebaseOptInPending()) {
                ((ApplicationController) getApplication()).setFirebaseOptInPending(false);
                Utils.setFirebaseOptIn(getSharedPreferences("enable_firebase_opt_in_pref", 0), true);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }
        } catch (Exception e) {
            logError(e, "onCreate");
        }
    }

    /**
     * Passes new intents to Cordova plugins, then handles notification and shortcut extras as
     * onCreate does.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.webView != null) {
            this.webView.onNewIntent(intent);
        }
        if (intent != null && intent.getExtras() != null) {
            handleNotificationIntent(intent);
            handleShortcutClick(intent);
        }
    }


    /**
     * Undoes everything onResume set up: saves the clipboard and removes its listener, unregisters
     * the scanner and local receivers, clears the cached key and stops the keyboard tracker, then
     * pauses the web view.
     */
    @Override
    public void onPause()
    {

        // The current clip is saved as the text that the onResume listener will restore while this
        // screen is in front.
        if(category!=null && category.isDisableCopy()){
            if(clipboard!=null){
                if(clipListener != null){
                    clipboard.removePrimaryClipChangedListener(clipListener);
                    if(clipboard.getPrimaryClip() != null){
                        try {
                            copiedText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        }catch (Exception ex){
                            Utils.logException(ex,"onPause",logTag);
                        }

                    }
                }
            }
        }
        // The scanner receiver is removed while paused and flagged so that onResume registers it
        // again.
        if(receiverRegistered)
        {
            unregisterDataWedgeReceiver();
            resumeReceiverPending = true;
        }


        // Unregister the broadcast receiver
        Utils.unregisterLocalReceiver(this, localReceiver);


        Utils.reportScreenSleep(this);
        // Clearing the cached key means unpack broadcasts and non-forced completions no longer
        // match while paused; onResume restores it.
        Utils.cachedUserId = "";

        lifecycleHelper.unregisterListener();


        super.onPause();

        if (this.webView != null) {
            this.webView.handlePause(false);
        }
        CloudantManager.getInstance(getApplicationContext()).setPaused(false);
    }

    /**
     * Fires a Cordova document event by loading a javascript: URL; the name and data are placed
     * inside single quotes without escaping. It does nothing for a null web view.
     */
    public static void sendEventToWebview(String eventName,String eventData,CordovaWebView mWebView1){
        if(mWebView1 != null){
            try{
                mWebView1.loadUrl("javascript:cordova.fireDocumentEvent('"+eventName+"', '"+eventData+"');");
            }catch (Exception e){
                Utils.logException(e,"SendEventToWebview","ActionButtonWebview");
            }
        }
    }

    /**
     * Returns the stored notifications for the current app and marks them clicked. The list is
     * empty when no app id is set.
     */
    public static ArrayList getPendingList(){
        ArrayList list = new ArrayList();
        if(!dbCategoryId.equals("")){
            list = DbManager.getInstance().getAppNotifications(dbCategoryId);
        }
        DbManager.getInstance().markAppNotificationClicked(dbCategoryId);
        return list;
    }
    /**
     * Returns the stored data of the notification at the given position, and marks it clicked,
     * only when it belongs to the current app; otherwise it returns "".
     */
    public static String pollNextCategory(int currentPostion){
        String categoryId = "";
        String cdId = DbManager.getInstance().getNotificationAppId(currentPostion);
        if(cdId.equalsIgnoreCase(dbCategoryId)){
            String data = DbManager.getInstance().getAppNotificationData(currentPostion);
            DbManager.getInstance().markNotificationClickedById(currentPostion);
            categoryId = data;
        }

        return categoryId;
    }

    /**
     * Persists the session meta, then replaces it with the copy read back from the database, so
     * later reads get fresh objects.
     */
    public static void saveDownloadState() {
        DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
        SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
    }

    /**
     * Request 2004 is handled here with info dialogs: one when permission is granted, and one when
     * it is denied but a rationale should be shown. Other codes go to the active plugin and then
     * to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2004) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showInfoDialog(R.string.permission_granted, R.string.write_permission_granted);
            } else if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                showInfoDialog(R.string.permission_required, R.string.write_permission_needed);
            }
        } else {
            try {
                if (activePlugin != null) {
                    Utils.logMessage("d", "ActionButton", "We have a callback to send this result to");
                    activePlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the update dialog again after a restore if it was open.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (updateDialogShown) {
            showUpdateDialog();
        }
    }

    /**
     * Restores what onPause removed: the cached key, the timer, the receivers and the keyboard
     * tracker. It marks the app as in the foreground, fires the page's resume event, runs any
     * deferred load, and installs the clipboard guard for copy-blocked categories.
     */
    @Override
    public void onResume() {

        Utils.cachedUserId = buildCategoryKey(categoryId);

        timer.start();

        Utils.initSessionCallback();

        // Only a receiver removed by onPause is registered again.
        if(resumeReceiverPending)
        {
            resumeReceiverPending=false;

            registerDataWedgeReceiver();

        }

        lastCategoryId= categoryId;
        // "isAppInBackground" is set to false in shared preferences every time the screen resumes.
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAppInBackground", false);
        editor.apply();


        // The local receiver is registered on each resume and removed on each pause.
        registerLockReceiver();

        lifecycleHelper.register();


        super.onResume();


        // Finishes on any resume after the first when finishOnResume is set.
        if(this.finishOnResume && !this.firstResumePending){
            this.finish();
        }
        this.firstResumePending = false;
        if (this.webView != null) {
            // Tells the page that the app has resumed, then resumes Cordova plugins.
            this.webView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
            this.webView.handleResume(true);
        }

        // Loads a package that UnzipTask finished while this screen was in the background.
        if(reloadOnResume){
            reloadOnResume=false;
            loadPage(deepLinkData,true);
        }

        // Restarts replication with the mode from setProgressMode.
        if (progressCustom) {
            updateDownloadNotification();
        }

        // Copy blocking: any clipboard change made while this screen is resumed is replaced by the
        // text saved in onPause, so text copied in the page does not stay on the clipboard.
        if(category!=null && category.isDisableCopy()){
            if(clipboard!=null){
            // Restore the last copied text whenever the clipboard changes
            clipListener =
                    new ClipboardManager.OnPrimaryClipChangedListener() {
                        @Override
                        public void onPrimaryClipChanged() {
                            String target = copiedText != null ? copiedText : "";
                            ClipData current = clipboard.getPrimaryClip();
                            // Returns early when the clipboard already holds the saved text.
                            // Setting the clip fires this listener again, and without the check it
                            // would loop.
                            if (current != null && current.getItemCount() > 0
                                    && current.getItemAt(0).getText() != null
                                    && target.contentEquals(current.getItemAt(0).getText())) {
                                return;
                            }
                            if(copiedText!= null){
                                clipboard.setPrimaryClip(ClipData.newPlainText(copiedText, copiedText));
                            }
                            else {
                                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                            }

                        }
                    };

            clipboard.addPrimaryClipChangedListener(clipListener);
            }
        }

    }

    /**
     * Pauses Cloudant, then restarts replication for the cached key with the stored progress mode.
     */
    public void updateDownloadNotification() {
        CloudantManager.getInstance(getApplicationContext()).setPaused(true);
        CloudantManager.getInstance(getApplicationContext()).restartReplication(Utils.cachedUserId, progressMode);
    }

    /**
     * Stores the custom-progress flag and mode that onResume passes to updateDownloadNotification.
     */
    public void setProgressMode(boolean isCustom, int mode) {
        progressCustom = isCustom;
        progressMode = mode;
    }

    /**
     * Copies the cached key into Utils.lastErrorMessage and clears the cached environment before
     * releasing the tracker and destroying the web view.
     */
    @Override
    public void onDestroy() {
        String userId = Utils.cachedUserId;
        Utils.lastErrorMessage = userId;
        Utils.cachedDeviceId="";
        this.lifecycleHelper.release();
        super.onDestroy();

        if (this.webView != null) {
            this.webView.handleDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start time for the content-accessed event sent from onStop.
        startTime = System.currentTimeMillis();
        this.webView.handleStart();
    }

    @Override
    public void onStop() {
        // Clears the running app id, then reports time spent before the web view stops.
        lastCategoryId="";
        stopActionButtonTimer();
        super.onStop();
        this.webView.handleStop();
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Request 4000 with RESULT_OK delivers a child screen's deep-link callback data to the page as
     * a resume event. Every result is also passed to the active plugin. An OK result without
     * extras throws before any JSON is built.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        StoragePaths.shouldShowPasscode = true;

        if(resultCode == RESULT_OK && requestCode ==4000) {
            JSONObject jsondata = new JSONObject();
            try {
                jsondata.put("data",intent.getExtras().get("deepLinkingDataForCallBack"));
                Utils.fireDocumentEventToWeb("dronahq.app.dronahqresumewithdata", jsondata,this.webView);
            } catch (JSONException e) {
                Utils.logException(e,"onActivityResult","ActionButtonWebView");
            }
        }

        if(activePlugin != null) {
            activePlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Remembers the plugin so that onRequestPermissionsResult can pass the result to it.
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission){
            Utils.logMessage("e","ActionButton","Request Permission");
            this.activePlugin= plugin;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logMessage("e","ActionButton","Request Permission");
        this.activePlugin= plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * From API 23, checks the runtime permission (0 is PERMISSION_GRANTED); older versions always
     * return true.
     */
    @Override
    public boolean hasPermission(String permission) {
        if(Utils.getSdkVersion() >= 23){
            int checkPermission = ContextCompat.checkSelfPermission(this, permission);
            if(checkPermission != 0){
                return false;
            }
            checkPermission = ContextCompat.checkSelfPermission(this,permission);
            return (checkPermission == 0);
        }
        return true;
    }


    /**
     * Restarts the progress animation from zero on each page start. The handler check covers calls
     * made before onCreate creates it.
     */
    @Override
    public void onPageLoadStarted(String pageURl) {
        progressValue = 0;
        progressbarwebview.setProgress(0);
        if (progressHandler != null) {
            progressHandler.post(progressRunnable);
        }
    }

    /**
     * Marks the page as loaded, which ends progressRunnable. It blocks selection in copy-disabled
     * categories, enables the history buttons according to the web view's history, and hides the
     * progress bar.
     */
    @Override
    public void onPageLoadFinished(String pageURl) {
        pageLoaded = true;
        if(category!=null && category.isDisableCopy()){
                this.webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
                this.webView.sendJavascript(
                        "document.documentElement.style.webkitTouchCallout='none';"
                );
                this.webView.sendJavascript(
                        "window.getSelection().removeAllRanges();"
                );
        }
        btnNext.setImageResource(R.drawable.right_arrow);
        btnPrevious.setImageResource(R.drawable.left_arrow);

        if (webView.canGoForward()) {
            btnNext.setClickable(true);
            btnNext.setAlpha(1f);
        } else {
            btnNext.setClickable(false);
            btnNext.setAlpha(.3f);
        }

        if (webView.canGoBack()) {
            btnPrevious.setClickable(true);
            btnPrevious.setAlpha(1f);
        } else {
            btnPrevious.setClickable(false);
            btnPrevious.setAlpha(.3f);
        }

        progressbarwebview.setVisibility(View.GONE);
    }

    @Override
    public void onPageLoadError(String status,int code) {

    }

    /**
     * Remembers the calling plugin for onActivityResult; pluginResultPending becomes false only
     * when a plugin made the call, and its old value is saved first.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activePlugin = command;
        this.previousPluginResultPending = this.pluginResultPending;
        if (command != null) {
            this.pluginResultPending = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activePlugin= plugin;
    }

    /**
     * Leaves full screen, shows the strip and the action bar, and sets resumePending back to
     * false.
     */
    @Override
    public void showStatusBar(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        resumePending = false;
    }

    /**
     * Enters full screen the same way initCategoryScreen does, hides the strip and sets
     * resumePending to true.
     */
    @Override
    public void hideStatusBar(){

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        statusBarGradientView.setVisibility(View.GONE);
        resumePending = true;
    }

    /**
     * Posts the colour update to the main looper, so callers on any thread can trigger it safely;
     * view changes must run on the main thread.
     */
    @Override
    public void resetStatusBarColor(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> applyStatusBarColors());
    }

    /**
     * A null gradient hides the status strip instead of clearing its background.
     */
    @Override
    public void setStatusBarGradient(GradientDrawable gradient){

        if(gradient != null){
            statusBarGradientView.setBackground(gradient);
        }else
            statusBarGradientView.setVisibility(View.GONE);

    }

    /**
     * Non-forced downloads show the progress section from 0 percent.
     */
    @Override
    public void onFileDownloadStarted() {

        Utils.logMessage("e","Action Button Webview","onFileDownload");
        showDownloadProgress();
    }


    /**
     * Completion of a non-forced download: it announces the install to local listeners and to the
     * page, then unpacks with isForced false, which requires this activity to be in front and the
     * key to match. All of this is skipped when the session reports completion.
     */
    @Override
    public void onFileDownloadComplete(Integer result,Context context,String cid) {
        resetDownloadViews();
        Utils.logMessage("e", "id OnDownload Finish:", categoryId);
        if(!SessionState.getInstance().isCompleted()) {
            try {
                if(webView != null){

                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("actionmicroappinstallcompletedcid",categoryId);
                    JSONArray jsArray = new JSONArray();
                    JSONObject jsData = new JSONObject();

                        jsData.put("app_id",categoryId);
                        jsArray.put(jsData);

                    Utils.sendLocalBroadcast("actionmicroappinstallcompleted",this.context, intentBundle);

                    Utils.fireDocumentEventToWeb("dronahq.app.microAppInstalled", jsArray.toString(), webView);

                }
            } catch (Exception ex) {
                Utils.logException(ex, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
            }
            unzipPackageAndNotify(cid,false,environment);
        }


    }

    @Override
    public void onFileDownloadCancel() {

    }

    /**
     * A null key makes sure this reset to 0 can never start an unpack.
     */
    public void showDownloadProgress(){
        zipDownloadProgressSection.setVisibility(View.VISIBLE);

        updateDownloadProgress(0,null);

    }
    /**
     * Verifies the downloaded zip against getZipChecksum and updates the session meta. On a match
     * it runs UnzipTask; on a mismatch it deletes the zip and offers reinstall. unzipInProgress
     * lets only the first call through; after a verified run it stays true for this activity.
     */
    public final void unzipPackageAndNotify(String cid, boolean isForced,String mEnv) {
        if (!unzipInProgress) {
            unzipInProgress=true;
            File zipFile = new File(this.getFilesDir()+"/dhq/ZIPS/" + cid + ".zip");
            boolean isSameZip = true;
            // A null checksum, from an unknown environment or missing details, counts as verified.
            String checkSum = getZipChecksum(mEnv);
            if(checkSum != null){
                isSameZip = Utils.verifySha1Checksum(checkSum, zipFile);
            }
            if (isSameZip) {
                // Dropping the downloading record keeps startMicroApp from treating this package
                // as still downloading.
                if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
                    DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
                }

                Utils.sendLocalBroadcast("Update_DownloadMAnager",this,null);
                ArrayList<CategoryVO> categories = SessionState.getInstance().getMeta().getActionarray();
                int i;
                // Finds the parent folder's index in the top-level array; i becomes -1 when no
                // entry matches parentCategoryId.
                for(i=0;i<categories.size(); i++){
                    CategoryVO categoryObj = categories.get(i);
                    if(categoryObj.getCategoryId().equals(parentCategoryId)){
                        this.folderCategory = categoryObj;
                        break;
                    }
                }
                if (i >= categories.size()) {
                    i = -1;
                }

                // In folder launches the child entry inside the folder is marked as downloaded and
                // flagged for release notes. The folder is written back at index i and the meta is
                // saved on a background thread.
                if (folderCategory != null && folderCategory.getDescription().equalsIgnoreCase("folderview")) {
                    for (int j = 0; j < folderCategory.getActionarray().size(); j++) {

                            if (((CategoryVO) folderCategory.getActionarray().get(j)).getCategoryId().equals(categoryId)) {
                                Utils.getDetailsOrDefault((CategoryVO) folderCategory.getActionarray().get(j), environment).setDownloadZip(false);
                                updateAlertFlag(Utils.getDetailsOrDefault((CategoryVO) folderCategory.getActionarray().get(j), environment), true);
                                if(i != -1){
                                    categories.set(i, folderCategory);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                                        }
                                    }).start();
                                    SessionState.getInstance().setIsAdShown(true);
                                }


                                Utils.logMessage("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + categoryId + environment);
                                break;
                            }

                    }
                }else {
                    // For ordinary launches the top-level entry with this app's id gets the same
                    // updates.
                    for (int j = 0; j < categories.size(); j++) {


                        if (categories.get(j).getCategoryId().equals(categoryId)) {
                            Utils.getDetailsOrDefault(categories.get(j),environment).setDownloadZip(false);
                            updateAlertFlag(Utils.getDetailsOrDefault(categories.get(j),environment), true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                                }
                            }).start();

                            Utils.logMessage("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + categoryId + environment);
                            break;
                        }
                    }
                }

            }else {
                Utils.logMessage("e","Cheksum is Different", Utils.cachedUserId+Utils.cachedDeviceId);
                // A mismatch increases the download count for the environment and flags release
                // notes before the cleanup below.
                int downloadCount = Utils.getDetailsOrDefault(category,mEnv).getZip_download_count();
                downloadCount = downloadCount + 1;
                Utils.getDetailsOrDefault(category,mEnv).setZip_download_count(downloadCount);
                updateAlertFlag(Utils.getDetailsOrDefault(category,mEnv), true);
                if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
                    DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
                }
            }
            if (!isSameZip) {
                // Package does not match its checksum: discard it and offer a reinstall
                Utils.deleteRecursively(zipFile);
                unzipInProgress = false;
                zipDownloadProgressSection.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                reinstallButton.setVisibility(View.VISIBLE);
                return;
            }
            // params holds the key, with an empty second element, for UnzipTask.
            String[] params = {cid, ""};
            // Forced unpacks only need this activity in front; non-forced ones also need the key
            // to match cachedUserId + cachedDeviceId.
            if (isForced) {

                // Check TopActivity is ActionButtonWebView
                if(Utils.getTopActivityClassName(this).equals(ActionButtonWebview.this.getClass().getName())){
                    Utils.logMessage("e","is Forced:",Utils.cachedUserId+Utils.cachedDeviceId);
                    UnzipTask task = new UnzipTask(this, unzipAction);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            } else {
                Utils.logMessage("e","Received id Finish:",Utils.cachedUserId+Utils.cachedDeviceId);
                // if cid==cachedcid execute
                if(Utils.getTopActivityClassName(this).equals(ActionButtonWebview.this.getClass().getName())
                        && cid.equalsIgnoreCase(Utils.cachedUserId + Utils.cachedDeviceId)){
                    UnzipTask task = new UnzipTask(this, unzipAction);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else if(isSameZip){
                    UnzipTask task = new UnzipTask(this, unzipAction);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    Utils.openCategoryView(this,folderCategory,category,getIntent().getExtras().getBoolean("isLocalView"),parentCategoryId,categoryId,url);
                }

            }
        }
    }


    /**
     * Shows the download progress and its texts. -1 leaves the bar and percentage unchanged. 100
     * resets the views and, when a key is given, unpacks with isForced true.
     */
    public final void updateDownloadProgress(int progress,String cid){
        Utils.logMessage("e","Progress: ",Integer.valueOf(progress).toString());
        progressbarwebview.setProgress(progress);
        progressbarwebview.setSecondaryProgress(0);
        progressbarwebview.setVisibility(View.VISIBLE);

        pbDownload.setVisibility(View.VISIBLE);
        tvDownloadingText.setVisibility(View.VISIBLE);
        runAppTV.setText(getResources().getString(R.string.runAppText));
        tvDownloadingText.setText(getResources().getString(R.string.downloading));
        notifyDownloadText.setVisibility(View.VISIBLE);


        if(progress!=-1){
            pbDownload.setProgress(progress);
            progressPercentage.setText(progress+"%");
        }


        // Below 40 the text is "installing update" on screen type 6 and "downloading" elsewhere.
        // With initialDownload, 40 to 69 shows the assets text, 70 to 89 the config text and 90 or
        // more the ready text. For example, 75 shows the config text.
        if(progress<40){
            if (screenType == 6) {
                tvDownloadingText.setText(R.string.installing_update);
            } else {
                tvDownloadingText.setText(getResources().getString(R.string.downloading));
            }
        }if(progress>=40 && progress<70 && initialDownload){
            tvDownloadingText.setText(getResources().getString(R.string.assets_update));
        }if(progress>=70 && progress<90 && initialDownload){
            tvDownloadingText.setText(getResources().getString(R.string.config_update));
        }if(progress>=90 && initialDownload){
            tvDownloadingText.setText(getResources().getString(R.string.ready_update));
        }

        // At 100 the bar and percentage go back to zero for the next download.
        if(progress==100){
            resetDownloadViews();
            if(cid!=null){
                unzipPackageAndNotify(cid,true,environment);
            }

            progressPercentage.setText("0%");
            pbDownload.setProgress(0);
        }

    }

     /**
      * Hides the download section and the environment picker, and shows the splash unless terms
      * are being shown.
      */
     public void resetDownloadViews(){
        zipDownloadProgressSection.setVisibility(View.GONE);

        if(!showTnc){
            appSplashSection.setVisibility(View.VISIBLE);
        }
        progressbarwebview.setVisibility(View.GONE);
        progressPercentage.setVisibility(View.GONE);
        pbDownload.setVisibility(View.INVISIBLE);
        tvDownloadingText.setVisibility(View.GONE);
        hideEnvViews();
    }

    /**
     * Starts the package download for this app's key. Forced downloads first delete the versioned
     * older copy, or else the legacy folder, and report to downloadListener; non-forced ones
     * report to this activity. It is skipped, apart from an offline message, when data use is not
     * allowed.
     */
    public final void downloadZipFile(boolean isForced){
        try {

            if(isForced) {
                String version = Utils.getOldZipVersion(category, selectedEnvCategory);
                File categoryZipFolder = new File(Utils.getZipCategoryPath(this, categoryId, version,environment));

                File zipFolder = new File(Utils.getZipCategoryPath(this, categoryId,environment));
                if(categoryZipFolder.exists()){
                    Utils.deleteRecursively(categoryZipFolder);
                }else if(zipFolder.exists()){
                    Utils.deleteRecursively(zipFolder);
                }
            }

            FileDownloadListener listener = isForced?downloadListener:this;
            progressbarwebview.setVisibility(View.VISIBLE);
            if(Utils.isSeamlessDataAllowed(this)){
                Utils.startVideoDownload(url,Utils.getCategoryKey(categoryId,environment), null, this, listener,2);
                // When the database already records a percentage other than -1, the bar starts at
                // that value.
                if(DbManager.getInstance().getDownloadPercentage(Utils.getCategoryKey(categoryId,environment))!=-1){
                    pbDownload.setProgress(DbManager.getInstance().getDownloadPercentage(Utils.getCategoryKey(categoryId,environment)));
                }
            }else {
                doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
            }
        }catch (Exception e){
            logError(e,"downloadZipFile");
        }
    }

    /**
     * Used by Cordova plugins to run their background work.
     */
    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
    /**
     * A rotation can change which orientation the plugin allows, so the rotate overlay is checked
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyDeviceLayout();
    }

    //Method to initiate decorActionBar color
    public final void applyStatusBarColors() {
        // From API 21, applies the category's status-bar visibility and style, then the
        // status-strip gradient and the navigation-bar colour.
        int sdkVersion=Utils.getSdkVersion();
        if(sdkVersion >= 21) {
            // Visibility "0" means full screen with no status strip; any other value shows the
            // status bar.
            if(category!= null && category.getStatus_bar_visibility().equalsIgnoreCase("0")){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                final View decorView = getWindow().getDecorView();

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }

                statusBarGradientView.setVisibility(View.GONE);
                resumePending = true;
            }else {
                showStatusBar();
            }

            if(category!= null){
                AppUiHelper.applyStatusBarStyle(this, AppUiHelper.invertStatusBarStyle(category));
            }else {
                AppUiHelper.applyStatusBarStyle(this,null);
            }


            try{
                String firstColor = null;
                String secondColor;
                if(category != null) {
                    boolean isPlugin = category.getSubType().equalsIgnoreCase("plugin");
                    if(isPlugin && category.getStatus_bar_color().isEmpty()){
                        statusBarGradientView.setVisibility(View.GONE);

                    }
                    // Colours are hex strings with "FF" put in front for full opacity. Plugins use
                    // their own status colour; other apps use the app colour for both stops. A
                    // category gradient colour replaces the second stop.
                    if(!category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                        firstColor = "FF" + category.getStatus_bar_color();
                        secondColor = "FF" + category.getStatus_bar_color();
                        if (!isPlugin) {
                            secondColor = "FF" + app.getStatusbarColor();
                            firstColor = secondColor;
                        }

                        if (category.getStatusBarGradientColor() != null && !category.getStatusBarGradientColor().isEmpty()) {
                            secondColor = "FF" + category.getStatusBarGradientColor();
                        }


                    }else {
                        secondColor = firstColor;
                    }

                }else {

                    // Without a category, screen type 5 uses opaque white and every other case
                    // uses the app's status colour.
                    if(screenType==5){
                        firstColor="FFFFFFFF";
                    }else
                        firstColor = "FF"+app.getStatusbarColor();
                    secondColor = firstColor;
                }

                // Parses as a long and then casts: "FF1A2B3C" becomes 0xFF1A2B3C, which is a
                // negative ARGB int, and an int parse would overflow on it.
                int[] colors = {(int) Long.parseLong(firstColor, 16), (int) Long.parseLong(secondColor, 16)};

                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT, colors);

                gd.setCornerRadius(0f);
                setStatusBarGradient(gd);

            }catch (Exception e){
                Utils.logException(e,"initiateStatusBottomBarColor","ActionButtonWebview");
            }

            try{
                if(category!= null){
                    String bottomBarColor;
                    // The navigation bar uses the category's bottom colour with "FF" put in front,
                    // or "000000" when the category has none.
                    if(!category.getBottomBarColor().isEmpty()) {
                        String bottomBarClr = category.getBottomBarColor();
                        bottomBarColor = "FF" + bottomBarClr;


                    }else {
                        bottomBarColor= "000000";
                    }
                    Utils.setNavigationBarColor(this,bottomBarColor);
                }

            }catch (Exception e){
                Utils.logException(e,"initiateStatusBottomBarColor","ActionButtonWebview");
            }

        }

    }
}
