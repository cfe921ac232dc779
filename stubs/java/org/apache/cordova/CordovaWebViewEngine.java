/*
 * Stand-in for org.apache.cordova.CordovaWebViewEngine (cordova-android, as modified for this
 * app): the web view implementation a CordovaWebViewImpl drives.
 */
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {

    void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaPageHandler pageHandler,
            PluginManager pluginManager);

    View getView();

    void loadUrl(String url, boolean clearNavigationStack);

    /** Runs JavaScript in the page (on the UI thread, once the page has loaded). */
    void evaluateJavascript(String js);

    boolean canGoBack();

    boolean goBack();

    boolean canGoForward();

    boolean goForward();

    void clearHistory();

    void clearCache();

    void setPaused(boolean value);

    void destroy();
}
