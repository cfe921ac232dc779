package com.cysaro.cordova.dronahq;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.core.SessionState;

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

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "getCategoryList":
                // The home's visible apps, in their order: [{id, name}]
                JSONArray list = new JSONArray();
                for (Object item : Utils.getCategoryList(SessionState.getInstance().getMeta(), "")) {
                    CategoryVO categoryVO = (CategoryVO) item;
                    list.put(new JSONObject().put("id", categoryVO.getCategoryId()).put("name", categoryVO.getName()));
                }
                callbackContext.success(list);
                break;
            case "openCategory":
                // Opens the app, folder or category with this id as a launcher shortcut does; hidden or unknown ones are not available.
                final CategoryVO category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), args.getString(0));
                final Activity activity = cordova.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (category != null && !Utils.toBooleanValue(category.getIsHidden())) {
                            Utils.openCategory(activity, new Intent(activity, ActionButtonWebview.class), category);
                            callbackContext.success();
                        } else {
                            Toast.makeText(activity, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                            callbackContext.error("0");
                        }
                    }
                });
                break;
            default:
                return false;
        }
        return true;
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
