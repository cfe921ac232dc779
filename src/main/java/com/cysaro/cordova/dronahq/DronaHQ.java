package com.cysaro.cordova.dronahq;

import com.cysaro.dronalite.Utils.Utils;

import com.cysaro.dronalite.vo.OfflineSyncVO;

import app.db.DbManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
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

    // Offline request replay

    /**
     * "saveOfflineRequest" [{url, method, data, header, timeout, group_id, order_index, ttl, upload_image_path}]: a
     * request the open micro app's page could not send while offline, kept in offline_sync_table under the micro app
     * (and environment) as its other storage is; OfflineSyncWorker sends it once online. Answers the row id.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"saveOfflineRequest".equals(action)) {
            return false;
        }
        JSONObject request = args.getJSONObject(0);
        OfflineSyncVO entry = new OfflineSyncVO();
        entry.setRemoteUrl(request.getString("url"));
        entry.setRequestMethod(request.optString("method", "POST"));
        entry.setRequestData(request.optString("data"));
        entry.setRequestHeaders(request.optString("header"));
        entry.setRequestTimeout(request.optLong("timeout"));
        entry.setGroupId(request.optString("group_id"));
        entry.setOrderIndex(request.optInt("order_index"));
        entry.setTimeToLive(request.optLong("ttl"));
        entry.setUploadImagePath(request.optString("upload_image_path"));
        entry.setMicroAppId(Utils.cachedUserId);
        entry.setEnvironmentType(Utils.cachedDeviceId);
        entry.setRequestTime(System.currentTimeMillis());
        long id = DbManager.getInstance().insertOfflineSync(entry);
        if (id < 0) {
            fnSendErrorCallback(1, "request not saved", callbackContext);
        } else {
            callbackContext.success(String.valueOf(id));
        }
        return true;
    }
}
