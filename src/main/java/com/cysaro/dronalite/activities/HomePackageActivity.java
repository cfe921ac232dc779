/*
 * Runs the home screen, which is a Cordova web view showing the bundled home page or a catalogue
 * URL, with a banner fragment that can sit on top and a gradient strip behind the status bar.
 * onCreate loads app metadata into SessionState, starts the network and sync tasks, and routes
 * push, shortcut, search and universal-link intents. It then builds the web view and registers
 * ActionReceiver, which turns local broadcasts into Cordova document events. As the
 * CordovaInterface, it keeps one activityResultPlugin that receives the next activity or
 * permission result, and it passes its own lifecycle on to the web view.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.cloudant.sync.CloudantManager;
import androidx.core.content.ContextCompat;
import app.core.AppUiHelper;
import app.core.KeyboardHeightTracker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.UserAgentHelper;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.listeners.FileDownloadListener;
import dhq__.oem.OemPermissionHelper;
import dhq__.oem.OemSettingsManager;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ActivityCompat;
import app.slideshow.BannerFragment;
import app.config.StoragePaths;
import app.net.tasks.ApiClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  NOTE:
 *  Permission related changes(CordovaInterface) are not in single function.
 */

public class HomePackageActivity extends AbstractAppPauseActivity implements CordovaInterface,
        FileDownloadListener, CordovaPageHandler {

    public static final String[] webViewArgs = new String[]{"Xwalk", "--disable-pull-to-refresh-effect"};
    /**
     * Cached pool handed to Cordova plugins through getThreadPool for their background work;
     * threads are created on demand and reused when idle.
     */
    public final ExecutorService threadPool = Executors.newCachedThreadPool();
    public CordovaWebViewEngine webViewEngine;
    public CordovaWebViewImpl webView;
    public SharedPreferences pauseResumePrefs14;

    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    @BindView(R.id.webviewLayout)
    RelativeLayout webviewLayout;
    @BindView(R.id.banner_progress_bar)
    RelativeLayout bannerProgressBar;
    @BindView(R.id.homeContainerLayout)
    View homeContainerLayout;

    public ActionReceiver actionReceiver;
    /**
     * The single plugin that receives the next onActivityResult or non-notification
     * onRequestPermissionsResult. It is set by startActivityForResult, requestPermission(s) and
     * setActivityResultCallback, and it is never cleared, so each call overwrites the previous
     * plugin and the most recent one gets every later result.
     */
    public CordovaPlugin activityResultPlugin = null;
    @BindView(R.id.homeFrame)
    public FrameLayout homeFrame;
    public boolean initialized = false;
    /**
     * Receives the AppendUserAgent entry in initWebView before the engine is created from it.
     */
    public CordovaPreferences webPreferences = new CordovaPreferences();
    /**
     * Listener is registered in onResume, unregistered in onPause and released in onDestroy, so
     * its registration follows the activity's foreground state.
     */
    public KeyboardHeightTracker lifecycleHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs before anything else.
        super.onCreate(savedInstanceState);
        // Setup failures in this block are logged and the rest of the block is skipped, but the
        // web view setup below still runs because it has its own try.
        try {
            DatabaseHelper.getInstance(this);
            Utils.requestGarbageCollection();
            // The layout must be set before ButterKnife.bind, or the @BindView fields would find
            // no views.
            setContentView(R.layout.activity_home_package);
            ButterKnife.bind(this);
            // Builds the left-to-right two-color status-bar gradient; resetStatusBarColor builds
            // the same one.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ContextCompat.getColor(this, R.color.home_status_color_1),
                            ContextCompat.getColor(this, R.color.home_status_color_2)});
            gradientDrawable.setCornerRadius(0f);
            showStatusGradient(this, statusBarGradientView, gradientDrawable);
            AppUiHelper.applyStatusBarColor(this);
            lifecycleHelper = new KeyboardHeightTracker(this);
            NotificationHandler.checkNotificationPermission(this);
            // Puts database metadata into SessionState; appVO here, openSingleApp, the banner
            // branch and the intent handlers all read it through getMeta, so this must come first.
            SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
            AppVO appVO = SessionState.getInstance().getMeta().getApplicationVO();
            // Phones (isTablet false) are locked to portrait; tablets keep whatever orientation
            // the manifest allows.
            boolean HomeActivity = getResources().getBoolean(R.bool.isTablet);
            if (!HomeActivity)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            // Check if activity is called from PUSH
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {

                // Check if redirect is mentioned in push and if so what redirect it is
                if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    // A push that redirects to the status app opens it only if metadata says it is
                    // shown; otherwise a short toast is displayed.
                    if (appVO.isShowStatusApp()) {
                        Utils.openNotificationPage(this, getIntent().getExtras(), false);
                    } else {
                        Toast toast = Toast.makeText(HomePackageActivity.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (!(getIntent().getExtras().getString("cid", "") == null) && !getIntent().getExtras().getString("cid", "").equals("0")) {

                    // Opens Notification Activity
                    handleNotificationIntent(getIntent());

                } else if (!(getIntent().getExtras().getString("cid", "") == null) && getIntent().getExtras().getString("cid", "").equals("0")) {
                    // A cid of "0" carries no card, so the payload goes to setPrimaryParam
                    // instead. action_data is used when is_action is true; otherwise a non-empty
                    // hidden_payload is used.
                    if (getIntent().getExtras().getBoolean("is_action", false)) {
                        setPrimaryParam(getIntent().getExtras().getString("action_data", "").toString());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false) && !getIntent().getExtras().getString("hidden_payload", "").isEmpty()) {
                        setPrimaryParam(getIntent().getExtras().getString("hidden_payload").toString());
                    }

                }
            }


            // One client is used for startup, periodic and knowledge-base tasks, all started on
            // every create, online or offline.
            ApiClient apiClient = new ApiClient(this);

            // When offline, the offline broadcast is posted two seconds after creation rather than
            // sent at once, so receivers registered later in startup can still get it.
            if (!Utils.isNetworkConnected(this)) {
                // The Handler is created on the main thread, so the delayed broadcast runs there
                // about 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.sendLocalBroadcast("action_offline", getApplicationContext(), null);
                    }
                }, 2000);
            }
            apiClient.runStartupTasks(this, false);

            apiClient.runPeriodicTasks(this);
            apiClient.syncKnowledgeBase(this);
            // Created here but registered only at the end of onCreate by registerLockReceiver. If
            // this block throws before this line, the receiver stays null.
            actionReceiver = new ActionReceiver();

            // Uses request code 1234, which onRequestPermissionsResult logs instead of forwarding
            // to a plugin.
            requestNotificationPermission();

            Utils.registerFcmToken(this);
            // For the listed brands, the auto-start settings screen is opened once and a flag is
            // stored so later launches skip it. Other brands never set the flag, so the brand
            // check repeats on each create.
            if (!OemPermissionHelper.isOemSettingsShown(this)) {
                String model = android.os.Build.BRAND.toLowerCase();
                if (model.equals("asus") || model.equals("xiaomi") || model.equals("letv") ||
                        model.equals("honor") || model.equals("oppo") || model.equals("vivo") || model.equals("nokia")) {
                    OemSettingsManager.getInstance().openAutoStartSettings(this);
                    OemPermissionHelper.putBoolean(this, OemPermissionHelper.KEY_OEM_SETTINGS_SHOWN, true);
                }
            }
            // Runs after metadata is loaded; it may open a micro app at once.
            openSingleApp();
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "HomePackageActivity");
        }


        // Runs even if the setup block above failed, so the web view can still exist when that
        // block throws after SessionState is loaded.
        try {
            // initializing Webview
            initWebView();
        } catch (Exception e) {
            Utils.logException(e, "onCreateInitUI", "HomePackageActivity");
        }
        // Intent routing for shortcuts, search and universal links runs after the web view exists.
        // The universal-link flags are independent, so one intent can trigger more than one
        // handler.
        String action = getIntent().getAction();
        if (null != action && action.equals("shortcut_open_microapp")) {
            handleShortcutIntent(getIntent());
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromGoogleSearch", false)) {
            handleSearchIntent(getIntent());
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView")) {
            Utils.openTermsWebview(this, getIntent().getExtras().getString("universalLink", ""));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("openContentFromUniversalLink")) {
            Utils.openContentFromDeepLink(this, getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
        }
        boolean isLoginFromGoogle = getIntent().getBooleanExtra("fromSignIn", false);
        // isMigrationDone is a one-shot static flag. It is reset before the banner is shown, so
        // the banner appears once per migration. fromGrid is copied in both branches; fromSignIn
        // is added only when fromGrid is false.
        if (Utils.isMigrationDone) {
            Utils.isMigrationDone = false;
            Bundle bundleData = new Bundle();
            if (getIntent().getBooleanExtra("fromGrid", false)) {
                bundleData.putBoolean("fromGrid", getIntent().getBooleanExtra("fromGrid", false));
            } else {
                bundleData.putBoolean("fromGrid", getIntent().getBooleanExtra("fromGrid", false));
                bundleData.putBoolean("fromSignIn", getIntent().getBooleanExtra("fromSignIn", false));
            }
            bundleData.putString("url", getIntent().getStringExtra("url"));
            showBannerFragment(bundleData);
        } else if (isLoginFromGoogle && Utils.isSeamlessDataAllowed(this)) {
            String bannerUrl = "";
            AppVO bannerAppVo = SessionState.getInstance().getMeta().getApplicationVO();

            if (bannerAppVo != null) {
                bannerUrl = bannerAppVo.getBannerUrl();
            }

            // Empty, "NA" and "null" (any case) all count as no banner. For example, "na" shows
            // nothing, while a real URL opens the banner with fromGrid false.
            if (bannerUrl != null && !bannerUrl.equals("") && !bannerUrl.equalsIgnoreCase("NA") && !bannerUrl.equalsIgnoreCase("null")) {
                Bundle bundleData = new Bundle();
                bundleData.putBoolean("fromGrid", false);
                bundleData.putString("url", bannerUrl);
                showBannerFragment(bundleData);
            }
        }
        // Registration comes last, after actionReceiver was created in the first try block.
        registerLockReceiver();
        // The pending-sync flag is consumed here once. It turns on the stored Firebase opt-in and
        // Crashlytics collection.
        if (((ApplicationController) getApplication()).isPendingSync()) {
            ((ApplicationController) getApplication()).setPendingSync(false);
            SharedPreferences enableFirebaseOptInPref = getSharedPreferences("enable_firebase_opt_in_pref", MODE_PRIVATE);
            Utils.setFirebaseOptIn(enableFirebaseOptInPref, true);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    public void onPause() {
        // Screen sleep is reported and the keyboard tracker is detached before the web view
        // pauses. handlePause(false) passes keepRunning as false, so Cordova pauses the page's
        // timers.
        Utils.reportScreenSleep(this);
        lifecycleHelper.unregisterListener();
        webView.handlePause(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initSessionCallback();
        // These preferences are re-read on each resume and passed to handleAppResume together with
        // this activity.
        pauseResumePrefs14 = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);


        // The cached user and device ids are blanked on every resume.
        Utils.cachedUserId = "";
        Utils.cachedDeviceId = "";

        lifecycleHelper.register();

        Utils.handleAppResume(this, pauseResumePrefs14);

        // handleResume(true) resumes the page with keepRunning set to true.
        webView.handleResume(true);
        Utils.logMessage("i", "HOMEPACKAGE LOGGER", "HOMEPACKAGE LOGGER: onResume called in HomePackageActivity");
        // Returning to home clears the micro app plugin id in the Cloudant manager.
        CloudantManager.getInstance(getApplicationContext()).setMicroAppPluginId(null);
    }


    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The null check covers the case where initWebView failed. The page gets a 'resume'
        // document event before Cordova's own start handling.
        if (webView != null) {
            this.webView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
            webView.handleStart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is set for every result, even when no plugin is waiting.
        StoragePaths.activityResultReturned = true;
        super.onActivityResult(requestCode, resultCode, data);
        CordovaPlugin callback = this.activityResultPlugin;

        // The result goes to the last recorded plugin. Plugin exceptions are logged so they cannot
        // escape the callback.
        if (callback != null) {
            try {
                callback.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Utils.logException(e, "onActivityResult", "HomePackageActivity");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (null != action && action.equals("shortcut_open_microapp")) {
            handleShortcutIntent(intent);
        }

        if (intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage", false)) {

            // Check if redirect is mentioned in push and if so what redirect it is
            if (intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
                AppVO appVO = SessionState.getInstance().getMeta().getApplicationVO();
                if (appVO.isShowStatusApp()) {
                    Utils.openNotificationPage(this, intent.getExtras(), false);
                } else {
                    Toast toast = Toast.makeText(HomePackageActivity.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else if (!(intent.getExtras().getString("cid", "") == null) && !intent.getExtras().getString("cid", "").equals("0")) {

                handleNotificationIntent(intent);

            } else if (!(intent.getExtras().getString("cid", "") == null) && intent.getExtras().getString("cid", "").equals("0")) {
                if (intent.getExtras().getBoolean("is_action", false)) {
                    setPrimaryParam(intent.getExtras().getString("action_data", ""));
                } else if (intent.getExtras().getBoolean("notificationPage", false) && !intent.getExtras().getString("hidden_payload", "").isEmpty()) {
                    setPrimaryParam(intent.getExtras().getString("hidden_payload"));
                }
            }
        }

    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    public void onStop() {
        super.onStop();
        // No null check here: a web view that failed to initialize makes this line throw.
        webView.handleStop();
    }


    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Drops the notificationPage extra from the launch intent so the same push flag is not
        // seen again.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                getIntent().removeExtra("notificationPage");
            }
        }

        // Unregisters the local receiver created in onCreate, then destroys the web view before
        // the parent teardown.
        Utils.unregisterLocalReceiver(this, actionReceiver);
        if (this.webView != null) {
            this.webView.handleDestroy();
        }
        lifecycleHelper.release();
        super.onDestroy();
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void hideStatusBar() {
        // FLAG_FULLSCREEN on the window hides the status bar. setSystemUiVisibility replaces the
        // whole flag set on each call, so after the three calls below the decor view keeps only
        // SYSTEM_UI_FLAG_LAYOUT_STABLE.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Action Bar
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        // The gradient strip is hidden and resumePending is set; showStatusBar reverses both.
        statusBarGradientView.setVisibility(View.GONE);
        resumePending = true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The "Banner" tag is the one showBannerFragment uses.
        Fragment bannerFragment = getFragmentManager().findFragmentByTag("Banner");
        if (bannerFragment != null) {
            // With a banner showing, super pops its back-stack entry, then hideBannerFragment
            // hides the frame and restarts the web view.
            super.onBackPressed();
            hideBannerFragment();
        } else {
            // Without a banner, back closes this activity and every activity below it in the task,
            // then plays the slide-out animation.
            super.onBackPressed();
            finish();
            finishAffinity();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Launch an activity for which you would like a result when it finished. When this activity exits,
     * your onActivityResult() method will be called.
     *
     * @param command   The command object
     * @param intent    The intent to start
     * @param requestId The request code that is passed to callback to identify the activity
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestId) {
        // The plugin is recorded before launching, so onActivityResult can hand it the result.
        this.activityResultPlugin = command;
        super.startActivityForResult(intent, requestId);
    }

    /**
     * Checks whether a permission is granted; below API 23 it is always treated as granted.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Below Android 6.0 permissions are granted at install time, so the method returns true
        // without checking.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            int result = ContextCompat.checkSelfPermission(this, permission);
            return (result == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onFileDownloadComplete(Integer result, Context ctx, String cid) {
        // Only a result of 100 counts as complete. For example, a result of 100 with cid "42"
        // triggers the zip-complete step and an Action_Start_Unzip_Package broadcast carrying cid
        // "42"; any other value does nothing.
        if (result == 100) {
            Utils.onZipDownloadComplete(getContext(), result, cid);
            Bundle bundle = new Bundle();
            bundle.putString("cid", cid);
            Utils.sendLocalBroadcast("Action_Start_Unzip_Package", this, bundle);
        }
    }

    private void initWebView() {
        // The strip is resized only when a non-zero status bar height is reported.
        int heightST = Utils.getStatusBarHeight(this);
        if (heightST != 0) {
            Utils.adjustLayoutHeightToWindow(this, statusBarGradientView, heightST);
        }
        applyStatusBarColor();
        // The user agent suffix must be in the preferences before createEngine reads them.
        webPreferences.set("AppendUserAgent", UserAgentHelper.getUserAgent(this));
        String webviewPlugin = SystemWebViewEngine.class.getCanonicalName();

        // Creates the engine from the SystemWebViewEngine class name and wraps it in a Cordova web
        // view whose view fills its parent.
        webViewEngine = CordovaWebViewImpl.createEngine(HomePackageActivity.this, webPreferences, webviewPlugin);
        webView = new CordovaWebViewImpl(webViewEngine);
        // Fixed view id 100 for the Cordova view.
        webView.getView().setId(100);
        webView.getView()
                .setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Initialize Cordova Config
        Config.init(this);

        // Load CordovaWebView instance
        if (!webView.isInitialized()) {
            // init receives this activity as both the CordovaInterface and the page handler, so
            // the onPageLoad* callbacks arrive here.
            webView.init(this,
                    Config.getPluginEntries(), Config.getPreferences(), this);
        }

        // Loading the first Dronahq page, or the app catalogue page Utils.openAppDetails asks for,
        // which shows the app its getAppDetails call falls back to
        if (getIntent().hasExtra("categoryId")) {
            // A categoryId extra sets the catalogue id and loads the caller's url instead of the
            // home page; a null url extra is passed to loadUrl as is.
            CatalogueData.getInstance().setId(getIntent().getStringExtra("categoryId"));
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            webView.loadUrl("file:///android_asset/dhqhome/index.html");
        }
        // The view is attached only after the first load call.
        webviewLayout.addView(webView.getView());
    }

    /**
     * Called by the webview/callback when page finishes loading
     */
    @Override
    public void onPageLoadFinished(String url) {
        // Disable text selection and the touch callout
        String jsDisableWebViewText = "document.documentElement.style.webkitUserSelect='none';";
        // Three scripts turn off text selection and the touch callout and clear any existing
        // selection, on every finished page load.
        webView.sendJavascript(jsDisableWebViewText);

        jsDisableWebViewText = "document.documentElement.style.webkitTouchCallout='none';";
        webView.sendJavascript(jsDisableWebViewText);

        jsDisableWebViewText = "window.getSelection().removeAllRanges();";
        webView.sendJavascript(jsDisableWebViewText);
        // The banner progress bar is hidden on each finished load; onPageLoadError leaves it as it
        // is.
        bannerProgressBar.setVisibility(View.GONE);
        Utils.logMessage("e", "HomePackageActivity", "Load Stopped");
    }

    @Override
    public void onPageLoadStarted(String url) {
        Utils.logMessage("e", "HomePackageActivity", "Load Started");
    }

    @Override
    public void onPageLoadError(String url, int errorCode) {

    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logMessage("e", "ActionButton", "Request Permission");
        String[] permissions = new String[]{permission};
        // Records the plugin before asking, so onRequestPermissionsResult can return the answer to
        // it.
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logMessage("e", "ActionButton", "Request Permission");
        // Like requestPermission, this variant records the plugin so onRequestPermissionsResult
        // can pass the result back to it.
        this.activityResultPlugin = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Code 1234 comes from requestNotificationPermission and is only logged. An empty
            // grantResults counts as denied. For example, grantResults {PERMISSION_GRANTED} logs
            // "Permission Granted".
            if (requestCode == 1234) {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                Utils.logMessage("onRequestPermissionsResult", "HomePackageActivity", granted ? "Permission Granted" : "Permission Denied");
            } else {
                // Every other code goes to the last recorded plugin, if one exists; exceptions are
                // logged and super still runs afterwards.
                CordovaPlugin callback = this.activityResultPlugin;
                if (callback != null) {
                    Utils.logMessage("d", "ActionButton", "We have a callback to send this result to");
                    callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }

        } catch (Exception e) {
            Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void hideBannerFragment() {
        homeFrame.setVisibility(View.GONE);

        // Restarts the web view after the banner has covered it.
        restartWebView(this.webView);
    }

    /**
     * Runs the page through pause, stop, start and resume so it receives the full set of lifecycle
     * events again; a null view is ignored.
     */
    public final void restartWebView(CordovaWebView mWebView) {
        if (mWebView != null) {
            mWebView.handlePause(false);
            mWebView.handleStop();
            mWebView.handleStart();
            mWebView.handleResume(true);
        }
    }


    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultPlugin = plugin;
    }

    @Override
    public void resetStatusBarColor() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(this,
                        R.color.home_status_color_1),
                        ContextCompat.getColor(this,
                                R.color.home_status_color_2)});
        gradientDrawable.setCornerRadius(0f);
        // The bar is shown first, then the gradient and the app color are applied;
        // applyStatusBarColor runs last, so black is the final status bar color set here.
        showStatusBar();
        showStatusGradient(this, statusBarGradientView, gradientDrawable);
        AppUiHelper.applyStatusBarColor(this);
        applyStatusBarColor();

    }

    public final void applyStatusBarColor() {
        // Status bar color is fixed to the color_black resource.
        int color = ContextCompat.getColor(this, R.color.color_black);
        Utils.setStatusBarColor(this, color);
    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradient) {
        // Null view or null gradient leaves the current background unchanged.
        if (statusBarGradientView != null && gradient != null) {
            statusBarGradientView.setBackground(gradient);
        }

    }

    @Override
    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        statusBarGradientView.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The layout flags keep content laid out behind the status bar, which the gradient strip
        // fills.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
        // Clears the flag that hideStatusBar set.
        resumePending = false;
    }


    /**
     * Turns local broadcasts into Cordova document events, closes the activity, or restarts
     * Cloudant sync; registerLockReceiver lists the actions it receives.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws on the first equals call and is caught and logged by the
                // outer catch.
                String action = intent.getAction();

                // The six flags are checked in order and at most one branch runs; a registered
                // action with no matching flag does nothing.
                boolean isActionProfileImageUpdate = action.equals("profileImageUpdate");
                boolean isActionFinishActivities = action.equals("finish_all_activities_close_app");
                boolean isActionKBCompleted = action.equals("action_hit_knowledgebase_task_finished");
                boolean isActionAppMetaCompleted = action.equals("action_app_meta_finished");
                boolean isActionCouchDBHitCompleted = action.equals("actioncouchdbhitcompleted");
                boolean isActionMicroAppInstallCompleted = action.equals("actionmicroappinstallcompleted");
                if (isActionProfileImageUpdate) {
                    String str1 = "javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');";
                    // Unlike the other event branches, this one has no null check on webView.
                    webView.loadUrl(str1);
                } else if (isActionFinishActivities) {
                    finish();
                } else if (isActionKBCompleted) {
                    try {
                        if (webView != null) {
                            webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.kbupdate', '');");
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "MyReceiver->action_hit_knowledgebase_task_finished", "HomePackageActivity");
                    }
                } else if (isActionAppMetaCompleted) {
                    try {
                        if (webView != null) {
                            webView.loadUrl("javascript:cordova.fireDocumentEvent('dronahq.app.metaupdate', '');");
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "MyReceiver->action_app_meta_finished", "HomePackageActivity");
                    }
                } else if (isActionCouchDBHitCompleted) {
                    try {
                        // A finished CouchDB hit restarts the sync worker if it is not already
                        // running.
                        CloudantSyncWorker.restartIfNotRunning(getApplicationContext(), null);
                    } catch (Exception e) {
                        Utils.logException(e, "recievecouchdbcompletedcall", "ActionButtonWebview");
                    }
                } else if (isActionMicroAppInstallCompleted && webView != null) {
                    try {
                        // The install event expects a nested "bundle" extra. An appId of "A1"
                        // becomes the payload [{"app_id":"A1"}] for dronahq.app.microAppInstalled.
                        Bundle microApp = intent.getExtras().getBundle("bundle");
                        String appId = microApp.getString("actionmicroappinstallcompletedcid");
                        JSONArray data = new JSONArray();
                        JSONObject apIO = new JSONObject();
                        apIO.put("app_id", appId);
                        data.put(apIO);
                        Utils.fireDocumentEventToWeb("dronahq.app.microAppInstalled", data.toString(), webView);
                    } catch (Exception e) {
                        Utils.logException(e, "MyReceiver->ACTION_MICROAPP_INSTALL_COMPLETED", "HomePackageActivity");
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "MyReceiver");
            }

        }

    }


    public void showBannerFragment(Bundle args) {
        // The frame is made visible before the fragment is added into it.
        homeFrame.setVisibility(View.VISIBLE);
        Fragment banerFragment = new BannerFragment();
        banerFragment.setArguments(args);
        // The "Banner" tag and the back-stack entry let onBackPressed find the banner and pop it.
        getFragmentManager().beginTransaction().add(R.id.homeFrame, banerFragment, "Banner").addToBackStack(null).commit();

    }

    private void registerLockReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Eight actions are registered with priority 1; any registration failure is swallowed
            // silently.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("homescreen_not_refreshed");
            intentFilter.addAction("action_lock_account");
            intentFilter.addAction("action_app_meta_finished");
            intentFilter.addAction("profileImageUpdate");
            intentFilter.addAction("actioncouchdbhitcompleted");
            intentFilter.addAction("actionmicroappinstallcompleted");
            Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
        } catch (Exception e) {

        }
    }


    /**
     * Opens a micro app automatically on the home screen
     * when there are only one or two entries and the status app is hidden.
     */
    public final void openSingleApp() {
        CategoryVO categoryVO;
        AppVO appVO = SessionState.getInstance().getMeta().getApplicationVO();
        ArrayList<CategoryVO> list = SessionState.getInstance().getMeta().getActionarray();
        ArrayList<CategoryVO> listCat = SessionState.getInstance().getMeta().getCategoryarray();
        // With the status app hidden, a combined count of 1 or 2 entries triggers auto-open; 0 or
        // 3 or more returns without opening anything.
        int listSize = list.size();
        int listCatSize = listCat.size();
        int newSize = listSize + listCatSize;
        if (appVO.isShowStatusApp() || (newSize != 1 && newSize != 2))
            return;
        String cid = null;
        // Categories take precedence. For example, one action "0" plus one category "C1" gives cid
        // "C1". With only actions, the last id that is not "0" wins, and if all ids are "0" the
        // cid stays null.
        if (listCatSize > 0) {
            categoryVO = listCat.get(0);
            cid = categoryVO.getCategoryId();
        } else {
            for (int i = 0; i < listSize; i++) {
                if (!list.get(i).getCategoryId().equalsIgnoreCase("0"))
                    cid = list.get(i).getCategoryId();
            }
        }
        // The chosen id is resolved against metadata and passed to openMicroAppShortcut.
        categoryVO = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), cid);
        Utils.openMicroAppShortcut(this, categoryVO);
    }

    public final void requestNotificationPermission() {
        NotificationManagerCompat checker = NotificationManagerCompat.from(this);
        // The request is made only while notifications are off; code 1234 marks it for
        // onRequestPermissionsResult.
        if (!checker.areNotificationsEnabled()) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1234);
        }
    }

    /**
     * Callers pass an intent with non-null extras; the checks below read getExtras without a
     * guard.
     */
    public final void handleNotificationIntent(Intent intent) {
        // Session state is reset to loaded, unlocked and error-free before leaving for the inbox.
        SessionState.getInstance().setErrorText("");
        SessionState.getInstance().setIsLoaded(true);
        SessionState.getInstance().setIsLocked(false);
        Intent i = new Intent(getApplicationContext(), ListActivity.class);
        // CLEAR_TOP and REORDER_TO_FRONT reuse an existing inbox ListActivity instead of stacking
        // a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("isInbox", true);
        if (null != intent && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage", false)) {
            Utils.copyNotificationExtras(this, i, intent.getExtras());
        }
        // Any redirect other than goToHome opens the inbox. With goToHome, the activity stays on
        // home and a non-empty hidden_payload goes to setPrimaryParam.
        if (!intent.getExtras().getString("redirectTo", "").equals("goToHome")) {
            Utils.startIntentActivity(this, i, false);
        } else {

            if (intent.getExtras().getBoolean("notificationPage", false) && !intent.getExtras().getString("hidden_payload", "").isEmpty()) {
                setPrimaryParam(intent.getExtras().getString("hidden_payload"));
            }

        }
        // Notification viewed
        DbManager.getInstance().markPendingInboxNotificationsClicked();
        // Pending notifications in both tables are marked clicked and the badge is cleared,
        // whichever path was taken.
        DbManager.getInstance().markPendingNotificationsClicked();
        NotificationHandler.clearBadgeCount(this);
        try {
            if (intent.getExtras().getBoolean("notificationPage", false)) {

                SessionState.getInstance().setIsLoaded(true);
                // Only over home: the inbox started above opens the card itself.
                if (intent.getExtras().getString("redirectTo", "").equals("goToHome") && intent.getExtras().getString("cid") != null && !intent.getExtras().getString("cid").equals("") && !intent.getExtras().getString("cid").isEmpty()) {
                    Intent notificationIntent = new Intent(this, NotificationActivity.class);
                    if (intent.getExtras() != null) {
                        Utils.copyNotificationExtras(this, notificationIntent, intent.getExtras());
                        notificationIntent.putExtra("fromDownloads", intent.getExtras().getBoolean("fromDownloads", false));
                    }
                    // Request code 2001; the result reaches onActivityResult and, from there, the
                    // last recorded plugin, if any.
                    startActivityForResult(notificationIntent, 2001);
                }
                DbManager.getInstance().clearPendingInboxNotifications();
                // Removing the flag stops this intent's push from being handled again.
                intent.removeExtra("notificationPage");
            }
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "ListActivity");
        }
    }

    public final void handleShortcutIntent(Intent intent) {
        // The shortcut's app id is resolved against the current metadata and opened.
        String cid = intent.getStringExtra("shortcut_app_id");
        CategoryVO categoryVO = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), cid);
        Utils.openMicroAppShortcut(this, categoryVO);
    }

    public final void handleSearchIntent(Intent intent) {
        String query = intent.getExtras().getString("query", "");
        if (!query.isEmpty()) {
            ArrayList<CategoryVO> appSearchList = Utils.getCategoryList(SessionState.getInstance().getMeta(), query);
            // Exactly one match opens that app directly; zero or several matches open
            // SearchAppsActivity with the query. An empty query does nothing.
            if (appSearchList.size() == 1) {
                Utils.openMicroAppShortcut(this, appSearchList.get(0));
            } else {
                Intent searchIntent = new Intent(HomePackageActivity.this, SearchAppsActivity.class);
                searchIntent.putExtra("query", query);
                startActivity(searchIntent);
            }
        }
    }


}
