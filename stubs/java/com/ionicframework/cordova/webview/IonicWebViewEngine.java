/*
 * Stand-in for com.ionicframework.cordova.webview.IonicWebViewEngine (the Ionic web view plugin,
 * as modified for this app: setServerBaseFilePath). The system web view engine of the Cordova
 * stand-in, which also serves http://localhost/<path> from the files under the base path set.
 */
package com.ionicframework.cordova.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;

public class IonicWebViewEngine extends SystemWebViewEngine {

    private volatile String serverBaseFilePath;

    public IonicWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaPageHandler pageHandler,
            PluginManager pluginManager) {
        super.init(parentWebView, cordova, pageHandler, pluginManager);
        webView.setWebViewClient(new SystemWebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = serveLocalFile(url);
                return response != null ? response : super.shouldInterceptRequest(view, url);
            }
        });
    }

    /** Sets the folder that http://localhost/ is served from. */
    public void setServerBaseFilePath(String basePath) {
        serverBaseFilePath = basePath;
    }

    private WebResourceResponse serveLocalFile(String url) {
        Uri uri = Uri.parse(url);
        String basePath = serverBaseFilePath;
        if (basePath == null || !"localhost".equals(uri.getHost()) || uri.getPath() == null) {
            return null;
        }
        File file = new File(basePath, uri.getPath());
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if ("js".equals(extension) || "mjs".equals(extension)) {
            mimeType = "application/javascript";
        }
        try {
            return new WebResourceResponse(mimeType != null ? mimeType : "text/plain", "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // A missing file returns null and falls through to default web view loading, while the
            // Ionic plugin serves index.html for paths without a file extension.
            return null;
        }
    }
}
