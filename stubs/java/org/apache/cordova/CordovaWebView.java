/*
 * Stand-in for org.apache.cordova.CordovaWebView (cordova-android, as modified for this app:
 * 4-argument init with a CordovaPageHandler, canGoForward/forwardHistory).
 */
package org.apache.cordova;

import android.content.Intent;
import android.view.View;

import java.util.List;

public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences,
            CordovaPageHandler pageHandler);

    boolean isInitialized();

    View getView();

    CordovaWebViewEngine getEngine();

    void loadUrl(String url);

    void loadUrlIntoView(String url, boolean recreatePlugins);

    /** Runs a JavaScript statement in the page. */
    void sendJavascript(String statement);

    void sendPluginResult(PluginResult cr, String callbackId);

    boolean canGoBack();

    boolean backHistory();

    boolean canGoForward();

    boolean forwardHistory();

    void clearHistory();

    void clearCache(boolean includeDiskFiles);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();

    void handleDestroy();

    void onNewIntent(Intent intent);
}
