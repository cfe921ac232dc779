/*
 * Shows a third-party sign-in page inside an embedded Cordova web view and watches each page load
 * for the callback URL that carries the sign-in token. onCreate runs init to bind views and build
 * the web view, then loadPageIfOnline either loads the login URL from the launching intent or
 * shows the no-connection panel, whose retry button runs the same check again. As the Cordova host
 * it sends activity results and permission results to the plugin last stored in pendingPlugin.
 * Resume, pause and destroy are passed on to the web view, cookie sync and keyboard tracker, and a
 * receiver registered on resume closes the screen on a finish-all broadcast.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import androidx.core.app.ActivityCompat;
import app.config.StoragePaths;
import app.core.AppUiHelper;
import app.core.KeyboardHeightTracker;
import app.core.SessionState;
import app.core.UserAgentHelper;
import androidx.core.content.ContextCompat;

import java.net.URLDecoder;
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

public class ThirdPartyLoginActivity extends AbstractAppPauseActivity
        implements View.OnClickListener, CordovaInterface, CordovaPageHandler {

    /**
     * Created in init, registered again on every onResume and unregistered in onDestroy.
     */
    public BroadcastActionReceiver actionReceiver;
    /**
     * Holds the Cordova web view; it is hidden while a page loads or when offline, and
     * onPageLoadFinished shows it again.
     */
    @BindView(R.id.rv_webViewHolder)
    RelativeLayout webViewHolder;
    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    public RelativeLayout progressBarView;
    @BindView(R.id.topBar)
    RelativeLayout signInHeaderView;
    @BindView(R.id.top_bar_seperator)
    View topBarSeperator;
    public TextView titleView;
    @BindView(R.id.tv_error_message)
    TextView tv_error_message;
    @BindView(R.id.tv_retry)
    TextView tv_retry;
    /**
     * startActivityForResult clears this when it is given a plugin and first copies the old value
     * into savedState.
     */
    public boolean pluginIdle = true;
    public RelativeLayout closeSectionView;
    /**
     * The last plugin that asked for an activity result or a permission; each new request replaces
     * it, so results go to one plugin at a time, and nothing here resets it to null.
     */
    public CordovaPlugin pendingPlugin;
    public KeyboardHeightTracker pauseResumeHelper;
    public MaterialDialog.Builder permissionDialog;
    public MaterialDialog.Builder phonePermissionDialog;
    public Typeface titleTypeface;
    public MaterialDialog activeDialog;
    /**
     * Set by showNoConnection and cleared by showWebView; onPageLoadFinished reads it so a page
     * that finishes loading while offline stays hidden.
     */
    public boolean offline = false;
    public Object savedState;
    @BindView(R.id.ll_no_connection)
    LinearLayout ll_no_connection;

    /**
     * Filled from intent extras in loadPageIfOnline; the callback URL is matched as a prefix in
     * onPageLoadStarted, and while it is empty no page counts as the callback.
     */
    public String thirdPartyLoginUrl = "";
    public String thirdPartyCallbackUrl = "";
    public CordovaWebView webView;
    /**
     * Static, so it is shared by all instances and keeps the value from an earlier launch when a
     * later intent has no channel_name extra.
     */
    public static String channelName = "";
    /**
     * init stores AppendUserAgent here before createEngine receives these preferences.
     */
    public CordovaPreferences preferences = new CordovaPreferences();
    /**
     * Passed to Cordova through getThreadPool.
     */
    public ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Set to false when the activity is opened to log the user out.
     */
    public boolean shouldRedirect = true;

    /**
     * Called from every onResume, so the receiver is registered again on each resume; onDestroy
     * unregisters it, which drops all its registrations. Only the two actions below reach
     * BroadcastActionReceiver.
     */
    private void registerLockReceiver() {
        // A failure here is only logged; the activity keeps running without the receiver.
        try {
            IntentFilter filt = new IntentFilter();
            filt.setPriority(1);
            filt.addAction("finish_all_activities_close_app");
            filt.addAction("clear_cookies");

            Utils.registerLocalReceiver(this, filt, actionReceiver);

        } catch (Exception e) {
            Utils.logException(e, "registerLocalBroadCastManager", "ThirdPartyLoginActivity");
        }
    }


    @Override
    public void onClick(View view) {
        // Only the close section is handled; clicks from any other view id do nothing.
        switch (view.getId()) {
            case R.id.closeSection:
                finish();
                break;
        }
    }

    /**
     * Nothing loads unless Utils.isSeamlessDataAllowed passes; otherwise the no-connection panel
     * is shown.
     */
    public final void loadPageIfOnline() {
        if (Utils.isSeamlessDataAllowed(this)) {
            if (getIntent().hasExtra("channel_name") && getIntent().getExtras().getString("channel_name") != null) {
                channelName = getIntent().getExtras().getString("channel_name");
            }
            // The web view is made visible before the URL is chosen, and only the signupusing
            // value "webview" (in any letter case) leads to a page load here.
            if (getIntent().getExtras() != null) {
                showWebView();
                if (getIntent().getExtras().getString("signupusing").equalsIgnoreCase("webview")) {
                    thirdPartyLoginUrl = getIntent().getExtras().getString("third_party_login_url");
                    thirdPartyCallbackUrl = getIntent().getExtras().getString("third_party_callback_url");
                    loadThirdPartyUrl(thirdPartyLoginUrl, thirdPartyCallbackUrl);
                }
            } else {
                // With no extras at all, the activity switches to the no-display theme instead of
                // loading a page.
                setTheme(android.R.style.Theme_NoDisplay);
            }
        } else {
            showNoConnection();
        }
    }

    /**
     * Also hides the progress bar, so a retry that fails again returns straight to the panel.
     */
    public final void showNoConnection() {
        offline = true;
        progressBarView.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.GONE);
        ll_no_connection.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the progress bar as it is; onPageLoadFinished hides it.
     */
    public final void showWebView() {
        offline = false;
        ll_no_connection.setVisibility(View.GONE);
        webViewHolder.setVisibility(View.VISIBLE);
    }

    /**
     * History and cache are cleared first so the back stack does not return to pages from an
     * earlier load; the holder is then hidden until onPageLoadFinished shows it, and any exception
     * is written to the crash log with the device id.
     */
    public final void loadThirdPartyUrl(String thirdPartyLoginUrl, String thirdPartyCallbackUrl) {

        try {
            try {
                if (webView != null) {
                    webView.clearHistory();
                    webView.clearCache(true);
                }
            } catch (Exception e) {
                // A failure while clearing is logged, and the load below still runs.
                Utils.logException(e, "onStop", "ThirdPartyLoginActivity");
            }
            if (webView != null) {
                webViewHolder.setVisibility(View.GONE);
                if (!TextUtils.isEmpty("") && getIntent().hasExtra("")) {
                    String sso_details = getIntent().getStringExtra("");
                    sso_details = URLDecoder.decode(sso_details, "UTF-8");
                    if (thirdPartyLoginUrl.indexOf("?") > 0) {
                        webView.loadUrlIntoView(thirdPartyLoginUrl + "&sso_details=" + sso_details, false);
                    } else {
                        webView.loadUrlIntoView(thirdPartyLoginUrl + "?sso_details=" + sso_details, false);
                    }
                } else
                    webView.loadUrlIntoView(thirdPartyLoginUrl, false);
            }

        } catch (Exception e) {
            Utils.logCrashToFile(9083, "Error in loginUsingGoogleAccount ThirdPartyLoginActivity :" + e.toString(), SessionState.getInstance().getDeviceId(this),
                    this, e);
        }
    }

    /**
     * Static entry point used by the delayed retry runnable to run the connectivity check and load
     * again.
     */
    public static void reloadFromRetry(ThirdPartyLoginActivity webView) {
        webView.loadPageIfOnline();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Phones are locked to portrait; tablets keep the orientation given by the system.
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Must run before onResume, which calls CookieSyncManager.getInstance, and that call
            // throws if no instance has been created.
            CookieSyncManager.createInstance(getApplicationContext());
            // The views and the web view have to exist before loadPageIfOnline and the listeners
            // below use them.
            init();
            AppUiHelper.applyStatusBarColor(this);
            // Because the dialog cannot be cancelled, its OK button is the only way to close it,
            // and pressing it finishes the activity.
            permissionDialog = new MaterialDialog.Builder(this)
                    .title(R.string.permission_required)
                    .content(R.string.phone_state_permission_content)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    });


            loadPageIfOnline();
            // Retry hides both panels and shows the progress bar, then runs the reload in a later
            // message on the main thread, 10 ms after this click handler returns.
            tv_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_no_connection.setVisibility(View.GONE);
                    webViewHolder.setVisibility(View.GONE);
                    progressBarView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadFromRetry(ThirdPartyLoginActivity.this);
                        }
                    }, 10);
                }
            });
            // loadPageIfOnline has already run at this point; on logout the dialog is shown on top
            // and shouldRedirect is cleared.
            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                DronaLoginActivityOpen.showInfoDialogAndFinish(getResources().getString(R.string.logout), getResources().getString(R.string.logout_message), this);
                shouldRedirect = false;
            }
        } catch (Exception e) {
            // Any setup failure is logged, and the activity stays open with whatever parts were
            // set up.
            Utils.logCrashToFile(9083, "Error in ThirdPartyLoginActivity :" + e.toString(), SessionState.getInstance().getDeviceId(this),
                    this, e);
        }
    }

    /**
     * The order matters: the layout is set before ButterKnife binds to it, the preferences are
     * filled before the engine is created, and Config.init runs before webView.init reads the
     * plugin entries and preferences.
     */
    private void init() {
        setContentView(R.layout.signup_using_third_party);
        ButterKnife.bind(this);

        showStatusGradient(this, statusBarGradientView, (GradientDrawable) getDrawable(R.drawable.splash_gradient));
        pauseResumeHelper = new KeyboardHeightTracker(this);
        preferences.set("AppendUserAgent", UserAgentHelper.getUserAgent(this));

        final String className = SystemWebViewEngine.class.getCanonicalName();
        CordovaWebViewEngine cordovaWebViewEngine = CordovaWebViewImpl.createEngine(this, preferences, className);
        webView = new CordovaWebViewImpl(cordovaWebViewEngine);
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Config.init(this);

        // Initialising only once keeps Cordova from setting up the plugins a second time on the
        // same web view.
        if (!webView.isInitialized()) {
            webView.init(this, Config.getPluginEntries(), Config.getPreferences(), this);
        }

        webViewHolder.addView(webView.getView());
        titleView = (TextView) findViewById(R.id.title);

        closeSectionView = (RelativeLayout) findViewById(R.id.closeSection);
        progressBarView = (RelativeLayout) findViewById(R.id.thirdparty_progress_bar);

        // The receiver is created here but only registered in onResume, which runs after onCreate.
        actionReceiver = new BroadcastActionReceiver();
        closeSectionView.setOnClickListener(this);

        // Loaded from the app assets; if the file is missing, createFromAsset throws and the catch
        // in onCreate logs the error.
        titleTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

        titleView.setTypeface(titleTypeface);
        tv_retry.setBackgroundResource(R.drawable.button_pressed);

    }


    @Override
    public void setActivityResultCallback(final CordovaPlugin plugin) {
        pendingPlugin = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        pendingPlugin = command;
        savedState = pluginIdle;
        if (pendingPlugin != null) {
            pluginIdle = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Cordova plugins get the new intent too, if the web view exists.
        super.onNewIntent(intent);
        if (this.webView != null)
            this.webView.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (pendingPlugin != null) {
            pendingPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        Utils.logMessage("e", "ActionButton", "Request Permission");
        pendingPlugin = plugin;
        // The request code is passed through unchanged, so onRequestPermissionsResult can send it
        // back to the same plugin.
        ActivityCompat.requestPermissions(this, permissions,
                requestCode);
    }


    /**
     * Like requestPermissions, this stores the plugin so the result goes back to it.
     */
    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        Utils.logMessage("e", "ThirdPartyLoginActivity", "Request Permission");
        pendingPlugin = plugin;
        ActivityCompat.requestPermissions(this, new String[]{permission},
                requestCode);

    }

    @Override
    public boolean hasPermission(String permission) {
        boolean hasPermission = true;
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            int permState = ContextCompat.checkSelfPermission(this, permission);
            if (permState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            permState = ContextCompat.checkSelfPermission(this, permission);
            hasPermission = permState == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (pendingPlugin != null) {
                Utils.logMessage("d", "ActionButton", "We have a callback to send this result to");
                pendingPlugin.onRequestPermissionResult(requestCode, permissions,
                        grantResults);
            }
        } catch (Exception e) {
            Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
        }


        if (requestCode == 1999) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // For request code 1999, a CALL_PHONE that was not granted opens
                // phonePermissionDialog, if one has been built; other permissions in the result
                // are skipped.
                switch (permission) {
                    case Manifest.permission.CALL_PHONE: {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        } else {

                            if (phonePermissionDialog != null) {
                                // The built dialog is kept in activeDialog.
                                activeDialog = phonePermissionDialog.build();
                                activeDialog.show();
                            }
                        }
                        break;
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (StoragePaths.finishAllOnBack) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", ThirdPartyLoginActivity.this, null);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        super.onBackPressed();
    }

    @Override
    public void onPageLoadStarted(String url) {
        setTitle(getResources().getString(R.string.signInText));
        // The IdP ends its sign-in on the callback URL with the token for LoginViaOAuth.
        if (!TextUtils.isEmpty(thirdPartyCallbackUrl) && url.startsWith(thirdPartyCallbackUrl))
            Utils.runBackgroundTask(this, "", Utils.buildUserJson(this, Uri.parse(url).getQueryParameter("token")));

    }

    @Override
    public void onPageLoadFinished(String url) {
        try {
            if (offline) {
                webViewHolder.setVisibility(View.GONE);
            } else {
                webViewHolder.setVisibility(View.VISIBLE);
            }
            webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
            webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
            webView.sendJavascript("window.getSelection().removeAllRanges();");
            progressBarView.setVisibility(View.GONE);
        } catch (Exception e) {
            Utils.sendLocalBroadcast("action_signup_unsuccessfull", this, null);
        }
    }


    @Override
    public void onPageLoadError(String url, int error) {
        if (error == WebViewClient.ERROR_CONNECT || error == WebViewClient.ERROR_TIMEOUT || error == WebViewClient.ERROR_HOST_LOOKUP) {
            tv_error_message.setText(getString(R.string.no_internet_connectivity));
            showNoConnection();
        }
    }

    @Override
    public Object onMessage(String type, Object data) {
        return null;
    }

    @Override
    public void setStatusBarGradient(GradientDrawable gradientDrawable) {
        if (gradientDrawable != null)
            statusBarGradientView.setBackground(gradientDrawable);
    }

    @Override
    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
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

    @Override
    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarGradientView.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        resumePending = false;
    }

    @Override
    public void resetStatusBarColor() {

    }

    @Override
    public void onResume() {
        super.onResume();
        registerLockReceiver();
        CookieSyncManager.getInstance().startSync();
        webView.handleResume(true);
        pauseResumeHelper.register();
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    public void onPause() {
        // Undoes each step of onResume except the receiver, so broadcasts are still handled while
        // the activity is paused.
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        webView.handlePause(false);
        pauseResumeHelper.unregisterListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.handleDestroy();
        }
        pauseResumeHelper.release();
        Utils.unregisterLocalReceiver(this, actionReceiver);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * It is an inner class, so it can finish the activity that contains it. The clear_cookies
     * action is only logged, and an intent with no action throws inside the try and is logged.
     */
    public class BroadcastActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    ThirdPartyLoginActivity.this.finish();
                } else if (intent.getAction().equals("clear_cookies")) {
                    Utils.logMessage("e", "ActionWebviewButton", "Clear Cookies methos was called");
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "MyReceiver");
            }
        }
    }
}
