/*
 * Stand-in for org.apache.cordova.engine.SystemWebViewEngine (cordova-android, as modified for
 * this app: fnFlushPendingJsCallback). Drives an android.webkit.WebView: pages call plugins through
 * the "cordovaBridge" JavaScript interface (exec(service, action, callbackId, argsJson)), and a
 * small window.cordova (exec, callbackFromNative, fireDocumentEvent) is put into a page that has
 * none when it finishes loading. JavaScript sent while a page loads waits until it has loaded.
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;

public class SystemWebViewEngine implements CordovaWebViewEngine {

    /** The page side of the bridge, defined only where the page brings no cordova.js of its own. */
    private static final String CORDOVA_JS = "(function(){if(window.cordova&&window.cordova.exec){return;}"
            + "var callbacks={},nextId=0;"
            + "window.cordova={callbacks:callbacks,"
            + "exec:function(success,fail,service,action,args){var id=service+(nextId++);"
            + "if(success||fail){callbacks[id]={success:success,fail:fail};}"
            + "cordovaBridge.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,isSuccess,status,args,keepCallback){var cb=callbacks[id];"
            + "if(cb){var f=isSuccess?cb.success:cb.fail;if(f){f.apply(null,args);}if(!keepCallback){delete callbacks[id];}}},"
            + "fireDocumentEvent:function(type,data){var e=document.createEvent('Events');e.initEvent(type,false,false);"
            + "if(data){for(var i in data){if(data.hasOwnProperty(i)){e[i]=data[i];}}}document.dispatchEvent(e);}};"
            + "cordova.fireDocumentEvent('deviceready');})();";

    protected final WebView webView;
    protected final CordovaPreferences preferences;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    protected CordovaPageHandler pageHandler;
    protected PluginManager pluginManager;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> pendingJs = new ArrayList<String>();
    private boolean pageLoading;
    private String pageUrl;

    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        this.preferences = preferences;
        this.webView = new WebView(context);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaPageHandler pageHandler,
            PluginManager pluginManager) {
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.pageHandler = pageHandler;
        this.pluginManager = pluginManager;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        String append = preferences.getString("AppendUserAgent", null);
        if (append != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + append);
        }
        webView.setWebViewClient(new SystemWebViewClient());
        // cordova-android registers its bridge as _cordovaNative, and its exec also takes a bridge
        // secret that must match and returns a string; here the name differs and no secret is
        // checked.
        webView.addJavascriptInterface(new ExposedJsApi(), "cordovaBridge");
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        if (!url.startsWith("javascript:")) {
            pageUrl = url;
        }
        webView.loadUrl(url);
    }

    /** The page last loaded (JavaScript run on it aside), as WebView.getUrl answers on a device. */
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public void evaluateJavascript(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cordova-android's engine evaluates at once; here statements sent during a load
                // wait in pendingJs until onPageFinished flushes them.
                if (pageLoading) {
                    pendingJs.add(js);
                } else {
                    webView.evaluateJavascript(js, null);
                }
            }
        });
    }

    /** Runs the JavaScript held back while the page was loading. */
    public void fnFlushPendingJsCallback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> statements = new ArrayList<String>(pendingJs);
                pendingJs.clear();
                for (String js : statements) {
                    webView.evaluateJavascript(js, null);
                }
            }
        });
    }

    private void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public boolean goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearCache() {
        webView.clearCache(true);
    }

    @Override
    public void setPaused(boolean value) {
        if (value) {
            webView.onPause();
            webView.pauseTimers();
        } else {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    /** Tells the page handler about page loads and sets up the page's bridge when one has loaded. */
    public class SystemWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoading = true;
            if (pageHandler != null) {
                pageHandler.onPageLoadStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            // cordova-android injects no script here; the shim goes in before the flush so that
            // held-back statements calling cordova.callbackFromNative find it.
            view.evaluateJavascript(CORDOVA_JS, null);
            fnFlushPendingJsCallback();
            if (pageHandler != null) {
                pageHandler.onPageLoadFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (pageHandler != null) {
                pageHandler.onPageLoadError(failingUrl, errorCode);
            }
        }
    }

    /** The object the page calls: each exec goes to the plugin manager on the bridge thread. */
    private class ExposedJsApi {

        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
        }
    }
}
