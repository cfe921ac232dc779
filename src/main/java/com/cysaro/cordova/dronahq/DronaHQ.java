/*
 * Answers calls from the web page by action name. execute starts the matching task or helper and
 * passes it the page's callback, so each one answers the page itself; unknown names return false.
 * Location calls that lack permission, and the GPS prompt, are parked in fields and finished later
 * in onRequestPermissionResult and onActivityResult. Those handlers act only after this plugin has
 * registered for results and the matching in-progress flag is set. A static reference to the
 * current web view lets sendSyncEvent push events to the page from native code.
 */
package com.cysaro.cordova.dronahq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.drona5.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.thermalprinter.ThermalPrinter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.async.CommunityRequestTask;
import app.async.GetSSOTokenTask;
import app.async.RefreshTokenTask;
import app.core.LocationHelper;
import app.core.SessionState;
import app.db.DbManager;

/**
 * Main DronaHQ plugin. Loaded with the page (onload), it keeps the web view of the page in front so native code
 * (upload sync) can tell the page about sync progress, holds the printer and location flags, and
 * hands the page's calls to the app's helpers, each answering through the page's callback.
 */
public class DronaHQ extends CordovaPlugin {

    public static final String TAG = "DronaHQ";
    public static boolean isPrinting = false;
    /**
     * Both flags gate the result handlers below, which clear them so that a later result with the
     * same code is ignored; this class never sets them to true.
     */
    public static boolean isGetLocationInProgress = false;
    public static boolean isGPSPopupInProgress = false;
    /**
     * Static, so native code without a plugin instance can still reach the page. initialize and
     * onResume point it at this plugin's web view. onDestroy clears it only if it still points
     * there, so a destroyed plugin does not drop a newer page's view.
     */
    private static CordovaWebView appWebView;
    // The page's location call waiting on the permission result (1002), and its GPS prompt waiting on the dialog's (1001).
    private String pendingAction;
    private CallbackContext pendingCallback;
    private CallbackContext gpsCallback;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        appWebView = webView;
    }

    @Override
    public void onResume(boolean multitasking) {
        appWebView = webView;
    }

    @Override
    public void onDestroy() {
        if (appWebView == webView) {
            appWebView = null;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // The activity also serves as the Context handed to every helper.
        Context context = cordova.getActivity();
        switch (action) {
            case "getUserProfile":
                // Network tasks run on the shared thread pool, so several page calls proceed in
                // parallel instead of queuing on AsyncTask's serial default executor.
                new RefreshTokenTask(context, callbackContext, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case "getLocationStatus":
                LocationHelper.getLocationStatus(context, callbackContext);
                break;
            case "requestLocation":
                // Parks the call before the helper runs, so the permission result can replay it;
                // when permission is already granted nothing is kept.
                awaitPermission(action, callbackContext);
                new LocationHelper(context, callbackContext).requestLocation();
                break;
            case "getLastKnownLocation":
                awaitPermission(action, callbackContext);
                new LocationHelper(context, callbackContext).getLastKnownLocation();
                break;
            case "checkGpsSettings":
                // GPS off: the settings check shows the dialog, whose result (1001) answers the page in onActivityResult.
                if (!LocationHelper.isGpsEnabled(context)) {
                    gpsCallback = callbackContext;
                    cordova.setActivityResultCallback(this);
                }
                new LocationHelper(context).checkGpsSettings(new LocationHelper.LocationStatusCallback() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isGPSEnable));
                    }
                });
                break;
            case "scanAndPair":
                new ThermalPrinter(context, callbackContext).scanAndPair(context);
                break;
            case "printWithThermalPrinter":
                new ThermalPrinter(context, callbackContext).printWithThermalPrinter(context, args, callbackContext);
                break;
            case "unPairThermalPrinter":
                new ThermalPrinter(context, callbackContext).unPairThermalPrinter(callbackContext);
                break;
            case "getSSOToken":
                new GetSSOTokenTask(cordova.getActivity(), context, callbackContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case "setBookmark":
            case "setLike":
            case "addComment":
            case "getAllUserBookmarks":
            case "getMyBookmark":
                // All five community actions share one task, which receives the action name to
                // tell them apart, along with the raw arguments.
                new CommunityRequestTask(action, args, context, callbackContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case "insertOfflineSync":
                // [url, method, data, upload_image_path, header, timeout, group_id, order_index, ttl], kept under the
                // open micro app and environment as its other storage is.
                OfflineSyncVO entry = new OfflineSyncVO();
                // Url and method are required: getString throws JSONException, which leaves
                // execute before anything is stored; the opt reads fall back to an empty string or
                // 0 when a value is absent.
                entry.setRemoteUrl(args.getString(0));
                entry.setRequestMethod(args.getString(1));
                entry.setRequestData(args.optString(2));
                entry.setUploadImagePath(args.optString(3));
                entry.setRequestHeaders(args.optString(4));
                entry.setRequestTimeout(args.optLong(5));
                entry.setGroupId(args.optString(6));
                entry.setOrderIndex(args.optInt(7));
                entry.setTimeToLive(args.optLong(8));
                entry.setMicroAppId(Utils.cachedUserId);
                entry.setEnvironmentType(Utils.cachedDeviceId);
                entry.setRequestTime(System.currentTimeMillis());
                // A negative row id from the insert is reported to the page as error -1.
                if (DbManager.getInstance().insertOfflineSync(entry) >= 0) {
                    callbackContext.success();
                } else {
                    callbackContext.error(-1);
                }
                break;
            case "insertDownloadSyncEntry":
                // The first two arguments are required; missing optional ones become an empty
                // string or 0.
                DbManager.getInstance().insertDownloadSyncEntry(args.getString(0), args.getString(1), args.optString(2), args.optInt(3));
                callbackContext.success();
                break;
            case "insertUploadSync":
                DbManager.getInstance().insertUploadSync(args.getString(0), args.getString(1), args.optString(2), args.optString(3),
                        args.optString(4), args.optString(5), args.optInt(6), Utils.cachedUserId);
                callbackContext.success();
                break;
            case "getCategoryList":
                // The home's visible apps, in their order: [{id, name}]
                JSONArray list = new JSONArray();
                // Each item is cast to CategoryVO, and only its id and name are sent.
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
                        // An entry that is found but hidden is treated like an unknown id: it
                        // shows a toast and returns error "0".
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
                // Returning false tells the Cordova bridge that this plugin does not handle the
                // action.
                return false;
        }
        return true;
    }

    /**
     * Without the location permission the helper asks for it (1002): the call is kept for the result the screen hands back.
     */
    private void awaitPermission(String action, CallbackContext callbackContext) {
        // A helper is built here only to check the permission.
        if (!new LocationHelper(cordova.getActivity(), callbackContext).hasLocationPermission()) {
            pendingAction = action;
            pendingCallback = callbackContext;
            cordova.setActivityResultCallback(this);
        }
    }

    /**
     * The permission asked for a location call: granted, the call runs again and answers the page; denied, error 1.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Replays the parked call with an empty argument list, which is enough because the
        // location actions read no arguments; the replay passes through awaitPermission again and,
        // now granted, parks nothing.
        if (requestCode == LocationHelper.LOCATION_PERMISSION_REQUEST_CODE && isGetLocationInProgress) {
            isGetLocationInProgress = false;
            if (new LocationHelper(cordova.getActivity(), pendingCallback).hasLocationPermission()) {
                execute(pendingAction, new JSONArray(), pendingCallback);
            } else {
                fnSendErrorCallback(1, "Location permission denied", pendingCallback);
            }
        }
    }

    /**
     * The GPS dialog's result: true when the user turned GPS on (OK), false when cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The flag check keeps other activity results, and repeats of this one, from answering the
        // stored GPS callback.
        if (requestCode == 1001 && isGPSPopupInProgress) {
            isGPSPopupInProgress = false;
            gpsCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultCode == Activity.RESULT_OK));
        }
    }

    /**
     * Sends {error_code, error_message} to the error callback.
     */
    public static void fnSendErrorCallback(int errorCode, String errorMessage, CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // For a denied permission the page receives {"error_code":1,"error_message":"Location
        // permission denied"}.
        jsonObject.put("error_code", errorCode);
        jsonObject.put("error_message", errorMessage);
        callbackContext.error(jsonObject);
    }

    /**
     * Fires "dronahq.sync.<type>" with {status, count} on the page in front, if any.
     */
    public void sendSyncEvent(String type, String status, String count) {
        // Copied to a local so that onDestroy clearing the static field cannot null it between the
        // check and the send.
        CordovaWebView webView = appWebView;
        if (webView == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("count", count);
            // The JSON text is inlined into the script; e.g. type "upload", status "done", count
            // "3" fires dronahq.sync.upload with {"status":"done","count":"3"}.
            webView.sendJavascript("cordova.fireDocumentEvent('dronahq.sync." + type + "'," + data + ");");
        } catch (JSONException e) {
            // A JSON failure is only logged, and the event is then not sent.
            Utils.logException(e, "sendSyncEvent", TAG + "-Cordova");
        }
    }
}
