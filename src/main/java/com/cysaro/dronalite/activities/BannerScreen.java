/*
 * Shows a web page whose address comes from the launching intent, inside a Cordova web view for
 * which this activity is both host and page-load listener. onCreate sets the layout and
 * orientation, and loadBannerContent then reads the extras, builds the system web view engine and
 * loads the page. The progress overlay stays up until onPageLoadFinished hides it. Plugin
 * permission requests and activity results go back through activityResultPlugin, which holds only
 * the plugin that asked last. A receiver registered on every resume finishes the screen when the
 * close-app broadcast arrives, and onDestroy unregisters it.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.SessionState;
import app.core.UserAgentHelper;
import app.db.DatabaseHelper;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

import java.util.ArrayList;
import java.util.List;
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

@Deprecated
public class BannerScreen extends AbstractAppPauseActivity implements CordovaInterface, CordovaPageHandler {

    public static final String[] engineArgs = {"Xwalk", "--disable-pull-to-refresh-effect"};
    public ApiClient bannerHelper;
    public String bannerUrl;
    public TextView skipButton;
    public Typeface typefaceLight, typefaceLightSecondary, typefaceSemiBold, typefaceExtraLight;
    /**
     * goHomeOnBack starts true and turns false only for a "fromGrid" launch, after which the
     * button just closes. fromSignIn comes from the "fromSignIn" extra and steers navigateHome
     * toward the custom home screen.
     */
    public boolean goHomeOnBack = true, fromSignIn = false;
    /**
     * Static, so every instance shares it; loadBannerContent replaces it with a new CategoryVO
     * each time but fills it only for grid launches.
     */
    public static CategoryVO category;
    public SharedPreferences pauseResumePrefs;

    public RelativeLayout webViewLayout, progressBar;
    public CordovaPreferences cordovaPreferences = new CordovaPreferences();
    public CordovaWebView webView;
    public CordovaWebViewEngine webViewEngine;

    /**
     * Handed to Cordova plugins through getThreadPool so they can run work off the UI thread.
     */
    public final ExecutorService threadPool = Executors.newCachedThreadPool();

    // Plugin to call when activity result is received
    public CordovaPlugin activityResultPlugin = null;
    /**
     * startActivityForResult copies noPluginPending into prevNoPluginPending before clearing it,
     * so the state before the last request stays available.
     */
    public boolean prevNoPluginPending, noPluginPending = true;

    public List items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure during setup is logged and swallowed, which leaves the activity open with
        // whatever views were already built.
        try {
            Utils.isMigrationDone = false;
            setContentView(R.layout.banner_popup_layout);
            SessionState.getInstance().getMeta().getApplicationVO();

            AppUiHelper.applyStatusBarColor(this);

            // Phones are locked to portrait, while devices whose isTablet resource is true keep
            // free rotation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // The receiver is created here but is registered only in onResume and unregistered in
            // onDestroy.
            finishReceiver = new FinishReceiver();

            bannerHelper = new ApiClient(this);

            // Needs the layout set above, because it looks up views by id.
            loadBannerContent();
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "BannerScreen");
        }
    }

    private void loadBannerContent() {

        skipButton = (TextView) findViewById(R.id.skipButton);
        webViewLayout = (RelativeLayout) findViewById(R.id.webviewLayout);
        progressBar = (RelativeLayout) findViewById(R.id.banner_progress_bar);
        category = new CategoryVO();
        DatabaseHelper.getInstance(this);

        typefaceLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        typefaceExtraLight = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        typefaceLightSecondary = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        typefaceSemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");

        skipButton.setTypeface(typefaceLight);
        // Both branches finish this screen, but only the default, non-grid case also opens a home
        // screen.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goHomeOnBack) {
                    finish();
                    navigateHome();
                } else {
                    finish();
                }
            }
        });

        // With no extras, no page is loaded, the button keeps its layout text and fromSignIn stays
        // false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The "url" extra must be present and non-empty before a web view is built; the grid
            // handling below runs either way.
            if (getIntent().getExtras().getString("url") != null && !getIntent().getExtras().getString("url").equals("")) {
                bannerUrl = getIntent().getExtras().getString("url");
                // A URL from a grid launch is used as given, while any other URL passes through
                // Utils.appendUidToQueryString first.
                if (!getIntent().getExtras().getBoolean("fromGrid")) {
                    bannerUrl = Utils.appendUidToQueryString(bannerUrl, this);
                }

                Utils.logMessage("e", "Banner URL", bannerUrl);

                if (Utils.getSdkVersion() >= 8) {
                    // The user agent preference has to be set before createEngine, so that the
                    // engine is built with it.
                    cordovaPreferences.set("AppendUserAgent", UserAgentHelper.getUserAgent(this));
                    String webViewClass = SystemWebViewEngine.class.getCanonicalName();
                    webViewEngine = CordovaWebViewImpl.createEngine(this, cordovaPreferences, webViewClass);
                    webView = new CordovaWebViewImpl(webViewEngine);
                    // A fixed id of 100 gives the web view a known id inside webViewLayout.
                    webView.getView().setId(100);
                    webView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Config.init must run before Config.getPluginEntries and getPreferences are
                    // read on the next lines.
                    Config.init(this);
                    // init is skipped if the web view was already initialized, so plugins are
                    // never set up twice.
                    if (!webView.isInitialized()) {
                        webView.init(this, Config.getPluginEntries(), Config.getPreferences(), this);
                    }
                    // The page starts loading before the view is attached, and the overlay stays
                    // visible until onPageLoadFinished.
                    webView.loadUrl(bannerUrl);
                    webViewLayout.addView(webView.getView());
                }

            }
            // A grid launch relabels the button "close" and copies the app details into category.
            // A missing int or double extra reads as 0, and a missing string reads as null.
            if (getIntent().getExtras().getBoolean("fromGrid")) {
                goHomeOnBack = false;
                skipButton.setText(getResources().getString(R.string.close));

                category.setCategoryId(getIntent().getExtras().getString("categoryId"));
                category.setType(getIntent().getExtras().getString("categoryType"));
                category.setName(getIntent().getExtras().getString("appName"));
                category.setImageUrl(getIntent().getExtras().getString("appImageUrl"));
                category.setPlugin_description(getIntent().getExtras().getString("appDescription"));
                category.setWhats_new(getIntent().getExtras().getString("whatsNew"));
                category.setZipVersionCode(getIntent().getExtras().getString("newVersion"));
                category.setOldZipVersionCode(getIntent().getExtras().getString("currentVersion"));
                category.setSupportEmail(getIntent().getExtras().getString("supportEmail"));
                category.setSupportPhone(getIntent().getExtras().getString("supportPhone"));
                category.setTotalRating(getIntent().getExtras().getInt("totalRating"));
                category.setAverageRating(getIntent().getExtras().getDouble("averageRating"));
                category.setMyRating(getIntent().getExtras().getInt("myRating"));
                category.setMyFavorite(getIntent().getExtras().getInt("myFavorite"));
                category.setDescription(getIntent().getExtras().getString("description"));
            }
            fromSignIn = getIntent().getExtras().getBoolean("fromSignIn");
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns null for every message, so this activity never consumes a plugin message.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }


    /**
     * Get the Android activity.
     *
     * @return this activity
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install time, so the answer is always true. From
        // API 23 on, it returns true only when checkSelfPermission reports PERMISSION_GRANTED.
        if (Utils.getSdkVersion() >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return androidx.core.content.ContextCompat.checkSelfPermission(this,
                        permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    public void onPause() {
        // The screen-sleep report is made before the superclass pause handling runs.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregister local broadcast receiver
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when an activity started for a result exits.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The flag is set for every result, even when no plugin is waiting for it.
        StoragePaths.resultReceived = true;
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultPlugin != null) {
            try {
                // The result goes to the last plugin that started an activity or set itself as
                // callback. Its exceptions are logged so that a failing plugin cannot crash the
                // screen.
                activityResultPlugin.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
                Utils.logException(e, "onActivityResult", "BannerScreen");
            }
        }
    }

    @Override
    public void onPageLoadStarted(String url) {

    }

    @Override
    public void onPageLoadFinished(String url) {
        // Runs after every page load, including later navigations, to turn off the long-press
        // callout and clear any text selection.
        webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
        webView.sendJavascript("window.getSelection().removeAllRanges();");

        // Also hides the overlay on every finish, so later navigations never show it again.
        progressBar.setVisibility(View.GONE);
        Utils.logMessage("e", "Banner Activity", "Load Stopped");
    }

    @Override
    public void onPageLoadError(String error, int errorCode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initSessionCallback();

        // Register local broadcast receiver for finish all activities
        registerLockReceiver();
        // Uses the same preferences file as BugReportWebviewActivity and hands it to
        // Utils.handleAppResume.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);

    }

    /**
     * Register application to receive finish activity event.
     */
    private void registerLockReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1 is set on the filter before it is registered through
            // Utils.registerLocalReceiver; any failure during registration is ignored.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {
            // Nothing to do
        }

    }

    /**
     * BroadcastReceiver to handle finish activities
     */

    public FinishReceiver finishReceiver;

    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws inside the try and is ignored, so only the exact close-app
                // action finishes the screen.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception ex) {
                // Nothing to do
            }
        }
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * onRequestPermissionsResult
     * <p>
     * Helper to forward the permissions result to the calling Activity/Plugin
     *
     * @param requestCode The code to get request action
     * @param permissions The collection of permissions
     * @param grantResults The result of grant
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        try {
            if (activityResultPlugin != null) {
                // Forwards only when a plugin has registered, then always passes the result on to
                // the superclass.
                Utils.logMessage("d", "ActionButton",
                        "We have a callback to send this result to");
                activityResultPlugin.onRequestPermissionResult(requestCode, permissions,
                        grantResults);
            }
        } catch (Exception e) {
            Utils.logException(e, "onRequestPermissionsResult",
                    "ActionButtonWebview");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Used to open the required activity
     *
     */
    private void navigateHome() {
        Intent newIntent;
        // HomePackageActivity opens only when the custom home screen is off and the screen was not
        // reached from sign-in; in every other case CustomHomeScreenActivity opens.
        if (!AppUiHelper.getShowCustomHomeScreen(this) && !fromSignIn) {
            newIntent = new Intent(this, HomePackageActivity.class);
        } else {
            newIntent = new Intent(this, CustomHomeScreenActivity.class);
        }
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP with SINGLE_TOP reuses an existing home instance in the task instead of
        // stacking a new one above it.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Utils.startIntentActivity(this, newIntent, true);
    }

    /**
     * requestPermission
     *
     * @param requestCode
     * @param permission
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logMessage("e", "ActionButton", "Request Permission");
        // Stores the plugin so that onRequestPermissionsResult can forward the answer to it. A
        // later request from another plugin replaces it.
        activityResultPlugin = plugin;

        androidx.core.app.ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
    }

    /**
     * requestPermissions
     *
     * @param requestCode
     * @param permissions
     */
    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logMessage("e", "ActionButton", "Request Permission");
        activityResultPlugin = plugin;

        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored before the launch, so onActivityResult can reach it. A null plugin
        // clears the callback but leaves noPluginPending unchanged.
        activityResultPlugin = command;
        prevNoPluginPending = noPluginPending;
        if (command != null) {
            noPluginPending = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradientDrawable) {

    }

    @Override
    public void resetStatusBarColor() {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        // Overwrites any plugin that is still waiting, so only the newest callback receives
        // results.
        activityResultPlugin = plugin;
    }

    @Override
    public void showStatusBar() {

    }

    @Override
    public void hideStatusBar() {

    }
}
