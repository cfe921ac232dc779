package com.cysaro.cordova.dronahq;

import com.cysaro.dronalite.Utils.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main DronaHQ plugin. Loaded with the page (onload), it keeps the web view so native code
 * (upload sync) can tell the page about sync progress, and holds the printer busy flag.
 */
public class DronaHQ extends CordovaPlugin {

    public static final String TAG = "DronaHQ";
    public static boolean isPrinting = false;
    private static CordovaWebView appWebView;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        appWebView = webView;
    }

    /**
     * Sends {error_code, error_message} to the error callback.
     */
    public static void fnSendErrorCallback(int errorCode, String errorMessage, CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("error_code", errorCode);
        jsonObject.put("error_message", errorMessage);
        callbackContext.error(jsonObject);
    }

    /**
     * Fires "dronahq.sync.<type>" with {status, count} on the last loaded page, if any.
     */
    public void sendSyncEvent(String type, String status, String count) {
        CordovaWebView webView = appWebView;
        if (webView == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("count", count);
            webView.sendJavascript("cordova.fireDocumentEvent('dronahq.sync." + type + "'," + data + ");");
        } catch (JSONException e) {
            Utils.logException(e, "sendSyncEvent", TAG + "-Cordova");
        }
    }
}
