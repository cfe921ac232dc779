/*
 * Shows the bundled bugscreen/index.html page in a Cordova web view, with this activity acting as
 * the Cordova host. launchBugReport packs the report details into intent extras.
 * buildBugReportJson gathers those extras, plus the optional screenshot as a base64 PNG data URL,
 * into one JSON string. The activity forwards its pause, resume, start, stop and destroy calls to
 * the web view. The gradient strip at the top can be replaced, reset to the theme colours or
 * hidden through the CordovaInterface status-bar methods, which also toggle resumePending.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.FileUtils;
import app.core.UserAgentHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class BugReportWebviewActivity extends AbstractAppPauseActivity implements CordovaInterface, CordovaPageHandler {

    public RelativeLayout webViewLayout, statusBarView;
    public CordovaPreferences cordovaPreferences = new CordovaPreferences();
    public CordovaWebViewImpl webView;
    public ExecutorService threadPool = Executors.newCachedThreadPool();
    public CordovaPlugin activityResultPlugin;
    public SharedPreferences pauseResumePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report_webview);
        statusBarView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // When the reported status bar height is 0, the strip keeps its layout height.
        if (statusBarHeight != 0) {
            Utils.adjustLayoutHeightToWindow(this, statusBarView,
                    statusBarHeight);
        }
        // A left-to-right gradient between the two theme colours with square corners;
        // resetStatusBarColor rebuilds the same one.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{androidx.core.content.ContextCompat.getColor(this, R.color.home_status_color_1),
                        androidx.core.content.ContextCompat.getColor(this, R.color.home_status_color_2)}
        );
        gd.setCornerRadius(0f);
        showStatusGradient(this, statusBarView, gd);
        AppUiHelper.setLightStatusBar(this);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            BugReportWebviewActivity.this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        webViewLayout = (RelativeLayout) findViewById(R.id.webviewLayout);
        // The user agent has to be in the preferences before createEngine reads them.
        cordovaPreferences.set("AppendUserAgent", UserAgentHelper.getUserAgent(this));
        String webViewClass = SystemWebViewEngine.class.getCanonicalName();
        CordovaWebViewEngine webViewEngine = CordovaWebViewImpl.createEngine(this, cordovaPreferences,
                webViewClass);
        webView = new CordovaWebViewImpl(webViewEngine);
        webView.getView().setId(100);
        webView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Config.init must run before the plugin entries and preferences are read in init.
        Config.init(this);
        if (!webView.isInitialized()) {
            webView.init(this, Config.getPluginEntries(), Config.getPreferences(), this);
        }
        // Loads a page bundled in the app's assets rather than a remote address.
        webView.loadUrl("file:///android_asset/bugscreen/index.html");
        webViewLayout.addView(webView.getView());
    }

    /**
     * filePath must not be null, because its length is read. An empty path leaves out the
     * "filePath" extra, so getImageDataUrl later returns null. The other values are stored as
     * given, null included.
     */
    public static void launchBugReport(Context context, String bugType, String testTitle,
                                       String testDescription, String filePath, String source_type, String icon_id, String plugin_evn, String plugin_version) {
        Intent bugActivity = new Intent(context, BugReportWebviewActivity.class);
        bugActivity.putExtra("bug", bugType);
        bugActivity.putExtra("TestTitle", testTitle);
        bugActivity.putExtra("TestDesc", testDescription);
        if (filePath.length() > 0) {
            bugActivity.putExtra("filePath", filePath);
        }
        bugActivity.putExtra("source_type", source_type);
        bugActivity.putExtra("icon_id", icon_id);
        bugActivity.putExtra("plugin_evn", plugin_evn);
        bugActivity.putExtra("plugin_version", plugin_version);

        context.startActivity(bugActivity);
    }

    /**
     * Get Base 64 image data URL if file path present as extra
     *
     * @return data URL as string or null
     */
    public String getImageDataUrl() {
        // Returns null when there is no intent or no "filePath" extra. Otherwise the whole file is
        // read and encoded with Base64.DEFAULT, which wraps lines, and the data is always labelled
        // image/png.
        if (getIntent() == null || !getIntent().hasExtra("filePath")) return null;
        byte[] fileData = FileUtils.readFile(getIntent().getStringExtra("filePath"));
        String base64 = Base64.encodeToString(fileData, Base64.DEFAULT);
        return "data:image/png;base64," + base64;
    }

    /**
     * Prepare JSON string from intent data & image content
     *
     * @return JSON string
     */
    public String buildBugReportJson() {
        JSONObject properties = new JSONObject();
        // Without an intent the result is just "{}".
        if (getIntent() == null) return properties.toString();
        Intent i = getIntent();
        try {
            // JSONObject.put with a null value drops the key. For example, a launch with an empty
            // filePath produces JSON that has no "imageData" key at all.
            properties.put("type", i.getStringExtra("bug"));
            properties.put("title", i.getStringExtra("TestTitle"));
            properties.put("description", i.getStringExtra("TestDesc"));
            properties.put("imageData", getImageDataUrl());
            properties.put("source_type", i.getStringExtra("source_type"));
            properties.put("icon_id", i.getStringExtra("icon_id"));
            properties.put("plugin_evn", i.getStringExtra("plugin_evn"));
            properties.put("plugin_version", i.getStringExtra("plugin_version"));
        } catch (JSONException e) {
            //Nothing to do
        }
        return properties.toString();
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
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int i, String s) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int i, String[] strings) {

    }

    @Override
    public void onPause() {
        // Runs the superclass pause first, then reports screen sleep and pauses the web view,
        // passing false so that it is not kept running.
        super.onPause();
        Utils.reportScreenSleep(this);
        this.webView.handlePause(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        // The web view is resumed only after the shared pause/resume preferences have been
        // handled.
        this.webView.handleResume(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.webView.handleStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.webView.handleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the web view is built in onCreate, and destroy is forwarded only when it
        // exists.
        if (this.webView != null) this.webView.handleDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultPlugin != null) {
            // Results go to the last plugin that started an activity or set itself as callback.
            activityResultPlugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean hasPermission(String s) {
        return false;
    }

    @Override
    public void onPageLoadStarted(String s) {

    }

    @Override
    public void onPageLoadFinished(String s) {

    }

    @Override
    public void onPageLoadError(String s, int i) {

    }

    @Override
    public ExecutorService getThreadPool() {
        return this.threadPool;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultPlugin = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        // The plugin is stored before launching, so the result in onActivityResult can reach it.
        this.activityResultPlugin = plugin;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setStatusBarGradient(GradientDrawable d) {
        // A null drawable or a missing strip leaves the current background in place.
        if (statusBarView != null && d != null) statusBarView.setBackground(d);
    }

    @Override
    public void resetStatusBarColor() {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{androidx.core.content.ContextCompat.getColor(this, R.color.home_status_color_1),
                        androidx.core.content.ContextCompat.getColor(this, R.color.home_status_color_2)}
        );
        gd.setCornerRadius(0f);
        // The bar is shown first, so the strip is visible before the default gradient is drawn on
        // it.
        showStatusBar();
        showStatusGradient(this, statusBarView, gd);
        AppUiHelper.setLightStatusBar(this);
    }

    @Override
    public void showStatusBar() {
        // Leaves fullscreen mode, makes the strip and the action bar visible again, and clears
        // resumePending, which hideStatusBar sets.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusBarView.setVisibility(View.VISIBLE);
        DisplayMetrics realMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(realMetrics);
        this.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        int visibility = View.SYSTEM_UI_FLAG_VISIBLE;
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out under the status bar while the
        // bar itself stays visible.
        visibility |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        getWindow().getDecorView().setSystemUiVisibility(visibility);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        resumePending = false;
    }

    @Override
    public void hideStatusBar() {
        // Enters fullscreen, hides the strip and the action bar, and sets resumePending;
        // showStatusBar undoes each of these steps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        statusBarView.setVisibility(View.GONE);
        resumePending = true;
    }
}
