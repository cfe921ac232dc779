package app.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.SessionState;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

/**
 * Background task used to refresh the access token.
 */
public class RefreshTokenTask extends AsyncTask {

    // Context and dependencies
    public Context context;
    public ApiClient prefs;
    public boolean isLocalRefresh; // True if the session is reset and a broadcast sent after the refresh
    public boolean wrapResult;     // True if the result should be passed to the callback's success
    public CallbackContext callback = null;
    public boolean notifyCallback = false;

    /**
     * Constructor used when making a refresh request from a Cordova context.
     *
     * @param callbackContext CallbackContext to send response back to plugin.
     * @param context         Android context.
     * @param _wrapResult     Whether to pass the token result to the callback.
     * @param _notifyCallback Whether to fetch the user profile for the callback.
     */
    public RefreshTokenTask(Context context, CallbackContext callbackContext, boolean _wrapResult, boolean _notifyCallback) {
        this.context = context;
        this.prefs = new ApiClient(context);
        this.isLocalRefresh = false;
        this.wrapResult = _wrapResult;
        this.callback = callbackContext;
        this.notifyCallback = _notifyCallback;

        // Only handleResult clears this flag, so it stays true until onPostExecute runs.
        StoragePaths.refreshInProgress = true;
    }

    /**
     * Constructor used for a refresh without a Cordova callback.
     *
     * @param service         ApiClient to use; a new one is created when null.
     * @param context         Android context.
     * @param isLocalRefresh  Whether refresh is triggered locally.
     */
    public RefreshTokenTask(ApiClient service, Context context, boolean isLocalRefresh) {
        if (service == null) {
            this.prefs = new ApiClient(context);
        } else {
            this.prefs = service;
        }

        this.context = context;
        this.isLocalRefresh = isLocalRefresh;
        this.wrapResult = false;

        StoragePaths.refreshInProgress = true;
    }

    public String refreshToken(Void... params) {
        Utils.logMessage("e", "Refresh Token:", "Do In Background");

        String deviceId = SessionState.getInstance().getDeviceId(context);

        // Return the stored token when a callback is waiting for it
        if ((this.notifyCallback || this.wrapResult)
                && this.callback != null
                && Utils.checkOfflineLimit2(context) == 1) {
            try {
                return getCachedTokenJson(deviceId);
            } catch (JSONException e) {
                Utils.logException(e, "doInBackground", "HitRefreshTokenTask");
            }
        }

        // Basic auth credentials for client authorization
        String authHeader = "Basic " + Base64.encodeToString(
                "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP
        );

        // Proceed only if data transfer is allowed
        if (Utils.isSeamlessDataAllowed(context)) {
            String response = null;
            try {
                JSONObject refreshData = prefs.buildRequestData(context);

                // The reply is either a JSON body or one of the keywords "offline" or "timedout".
                response = Utils.fetchRefreshToken(
                        refreshData.toString(),
                        Utils.getBaseUrl(context) + "refreshtoken.aspx",
                        9065,
                        context,
                        deviceId,
                        authHeader
                );

                // If response is valid, process tokens
                if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                    JSONObject obj = new JSONObject(response);

                    if (obj.has("access_token")) {
                        String accessToken = obj.optString("access_token");
                        String refreshToken = obj.optString("refresh_token");
                        // A missing or non-numeric expires_in gives 0.
                        long expiresIn = obj.optInt("expires_in");

                        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
                        // The save time is recorded in GMT using the app's standard date format.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                        String currentTime = dateFormat.format(new Date());

                        // Tokens are saved before either return, so the database holds the new
                        // values whichever result is handed back.
                        DbManager.getInstance().saveTokens(deviceId, accessToken, refreshToken, expiresIn, currentTime);

                        // The wrapped result carries only access_token, expires_in,
                        // last_refresh_date and the device key, not the refresh token.
                        if (this.wrapResult) {
                            // Return fresh tokens
                            return buildTokenJson(deviceId, accessToken, expiresIn, currentTime);
                        }
                    }
                }
                // A reply without access_token, such as {"resp":"3"}, reaches handleResult as
                // received.
                return response;
            } catch (Exception e) {
                Utils.logCrashToFile(9077, "Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
                // Returns whatever was received before the failure, which may be null.
                return response;
            }
        }

        // Reached only when data transfer is not allowed.
        return "offline";
    }

    /**
     * Builds the token JSON handed to the callback.
     */
    public final String buildTokenJson(String deviceId, String accessToken, long expiresIn, String refreshDate) throws JSONException {
        // Example output:
        // {"access_token":"abc","expires_in":3600,"last_refresh_date":"...","key":{"device_id":"d1"}}.
        JSONObject obj = new JSONObject();
        obj.put("access_token", accessToken);
        obj.put("expires_in", expiresIn);
        obj.put("last_refresh_date", refreshDate);
        JSONObject key = new JSONObject();
        key.put("device_id", deviceId);
        obj.put("key", key);
        return obj.toString();
    }

    /**
     * Builds the token JSON from the stored token values.
     */
    public final String getCachedTokenJson(String deviceId) throws JSONException {
        return buildTokenJson(deviceId, DbManager.getInstance().getAccessToken(deviceId), DbManager.getInstance().getExpiresIn(deviceId), DbManager.getInstance().getTokenSavedAt(deviceId));
    }

    @Override
    public Object doInBackground(Object[] params) {
        return refreshToken();
    }

    /**
     * Clears all user session credentials.
     */
    public final void resetSession() {
        // The token is marked invalid before credentials and user data are cleared.
        StoragePaths.tokenValid = false;
        ApiClient apiClient = new ApiClient(context);
        apiClient.clearCredentials(context);
        apiClient.clearUserData(context, false);
    }

    /**
     * Handles server response from refresh task.
     *
     * @param result Response as JSON string or status keywords ("offline", "timedout").
     */
    public void handleResult(String result) {

        try {
            // The broadcast and the flag reset come first so they happen even if parsing fails;
            // the catch block sends them again, so a failure after this point produces the
            // broadcast twice.
            Utils.sendLocalBroadcast("actionRefreshTokenApiCalled", context, null);
            StoragePaths.refreshInProgress = false;

            Utils.logMessage("e", "Refresh Token:", "On Post Result");
            // Bare keywords give an empty object so their branches below run; other non-JSON
            // results, including null, throw here and are handled by the catch block.
            JSONObject responseJson = ("offline".equals(result) || "timedout".equals(result))
                    ? new JSONObject() : new JSONObject(result);

            if (responseJson.has("resp")) {

                String resp = responseJson.optString("resp");
                Utils.logMessage("e", "Refresh Token Value", resp);
                // For "resp" replies the callback receives the profile and the raw result before
                // the code is acted on.
                if (notifyCallback && callback != null) Utils.getUserProfile(context, callback);
                if (wrapResult && callback != null) {
                    callback.success(result);
                }

                switch (resp) {
                    case "0":
                        if (isLocalRefresh) {
                            resetSession();
                            Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                        }
                        break;

                    case "1":
                        if (isLocalRefresh) {
                            resetSession();
                            Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                        }
                        break;

                    // These codes log the user out whether or not the refresh was local.
                    case "100":
                    case "200":
                    case "3":
                        StoragePaths.tokenValid = false;
                        SessionState.getInstance().setIsCompleted(true);
                        Utils.logOutUser(context, true);
                        break;

                    default:
                        break;
                }

            } else if (responseJson.has("access_token")) {
                if (isLocalRefresh) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (wrapResult) {
                    if (callback != null) sendSuccess(result);
                } else if (notifyCallback && callback != null) Utils.getUserProfile(context, callback);

            } else if (result != null && result.equals("offline")) {
                if (isLocalRefresh) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);

                } else if (wrapResult && callback != null)
                    sendSuccess(buildResponseJson("1000"));
                else if (notifyCallback && callback != null) Utils.getUserProfile(context, callback);

            } else if (result != null && result.equals("timedout")) {
                if (isLocalRefresh) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (wrapResult && callback != null)
                    sendSuccess(buildResponseJson("1001"));
                else if (notifyCallback && callback != null) Utils.getUserProfile(context, callback);
            } else if(result!= null && !result.equalsIgnoreCase("null")){
                if(notifyCallback && callback != null) Utils.getUserProfile(context,callback);
            } else {
                if (isLocalRefresh) {
                    resetSession();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else if (wrapResult && callback != null)
                    sendSuccess(buildResponseJson("1000"));
                else if (notifyCallback && callback != null) Utils.getUserProfile(context, callback);
            }

        } catch (Exception e) {
            Utils.sendLocalBroadcast("actionRefreshTokenApiCalled", context, null);
            StoragePaths.refreshInProgress = false;
            // On failure a local refresh only sends the done broadcast; the session is not reset
            // here.
            if (isLocalRefresh) {
                Utils.logException(e, "RefreshTokenOnPost", "JsonServices");
                Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
            } else if (wrapResult && callback != null)
                sendSuccess(buildResponseJson("1000"));
            else if (notifyCallback && callback != null) Utils.getUserProfile(context, callback);
        }
    }

    /**
     * Sends success response back to the provided Cordova callback.
     *
     * @param result Response JSON string to send.
     */
    public final void sendSuccess(String result) {
        callback.success(result);
    }

    /**
     * Builds a wrapped response JSON string.
     *
     * @param result Raw response string or status code.
     * @return JSON wrapped in {"resp": value}.
     */
    public final String buildResponseJson(String result) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("resp", result);
            return obj.toString();
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "HitRefreshTokenTask");
        }
        // Returns null only if building the object throws.
        return null;
    }

    /**
     * Android lifecycle method triggered after doInBackground().
     *
     * @param result Result string of doInBackground().
     */
    @Override
    public void onPostExecute(Object result) {
        handleResult((String) result);
    }

    /**
     * Called before background execution begins. No UI setup needed.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
