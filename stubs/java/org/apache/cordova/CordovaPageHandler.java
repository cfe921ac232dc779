/*
 * Stand-in for org.apache.cordova.CordovaPageHandler (added to cordova-android by the modified
 * build this app was written against): the host told about page loads by the web view, and the
 * status-bar calls a page may ask of its host.
 */
package org.apache.cordova;

import android.graphics.drawable.GradientDrawable;

public interface CordovaPageHandler extends CordovaInterface {

    void onPageLoadStarted(String url);

    void onPageLoadFinished(String url);

    void onPageLoadError(String url, int errorCode);

    void setStatusBarGradient(GradientDrawable gradient);

    void resetStatusBarColor();

    void showStatusBar();

    void hideStatusBar();
}
