/*
 * Stand-in for org.apache.cordova.CordovaWebViewImpl (cordova-android, as modified for this app:
 * 3-argument createEngine taking the engine class name, 4-argument init with a CordovaPageHandler,
 * canGoForward/forwardHistory). Holds the engine and the plugin manager of one page.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

public class CordovaWebViewImpl implements CordovaWebView {

    private final CordovaWebViewEngine engine;
    private CordovaInterface cordova;
    private PluginManager pluginManager;

    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences, String className) {
        try {
            Class<?> webViewClass = Class.forName(className);
            return (CordovaWebViewEngine) webViewClass.getConstructor(Context.class, CordovaPreferences.class)
                    .newInstance(context, preferences);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create webview. ", e);
        }
    }

    public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
        this.engine = cordovaWebViewEngine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences,
            CordovaPageHandler pageHandler) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        this.cordova = cordova;
        pluginManager = new PluginManager(this, cordova, pluginEntries, preferences);
        engine.init(this, cordova, pageHandler, pluginManager);
        pluginManager.init();
    }

    @Override
    public boolean isInitialized() {
        return cordova != null;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public void loadUrl(String url) {
        loadUrlIntoView(url, true);
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        if (url.equals("about:blank") || url.startsWith("javascript:")) {
            engine.loadUrl(url, false);
            return;
        }
        if (recreatePlugins) {
            // This runs pluginManager.init again even on the first load after init, where it has
            // just been run. cordova-android skips it on the first load. This stub also sets no
            // load timeout and calls the engine on the calling thread.
            pluginManager.init();
        }
        engine.loadUrl(url, recreatePlugins);
    }

    @Override
    public void sendJavascript(String statement) {
        engine.evaluateJavascript(statement);
    }

    @Override
    public void sendPluginResult(PluginResult cr, String callbackId) {
        boolean success = cr.getStatus() == PluginResult.Status.OK.ordinal()
                || cr.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
        // keepCallback is always passed as false here. cordova-android passes the result's own
        // keepCallback flag and sends the call through its native-to-JS message queue, not by
        // evaluating it directly.
        engine.evaluateJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + cr.getStatus() + ",[" + cr.getMessage() + "],false);");
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public boolean backHistory() {
        return engine.goBack();
    }

    @Override
    public boolean canGoForward() {
        return engine.canGoForward();
    }

    @Override
    public boolean forwardHistory() {
        return engine.goForward();
    }

    @Override
    public void clearHistory() {
        engine.clearHistory();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        engine.clearCache();
    }

    @Override
    public void handlePause(boolean keepRunning) {
        if (!isInitialized()) {
            return;
        }
        // Unlike cordova-android, this stub fires no JavaScript pause event to the page here.
        pluginManager.onPause(keepRunning);
        if (!keepRunning) {
            engine.setPaused(true);
        }
    }

    @Override
    public void handleResume(boolean keepRunning) {
        if (!isInitialized()) {
            return;
        }
        // Unlike cordova-android, this stub fires no JavaScript resume event to the page
        // afterwards.
        engine.setPaused(false);
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handleStart() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onStart();
    }

    @Override
    public void handleStop() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onStop();
    }

    @Override
    public void handleDestroy() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onDestroy();
        engine.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (pluginManager != null) {
            pluginManager.onNewIntent(intent);
        }
    }
}
