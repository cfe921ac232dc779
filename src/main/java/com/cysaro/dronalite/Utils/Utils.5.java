package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import com.android.volley.VolleyError;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.dronalite.widget.WidgetMicroApps;
import com.cysaro.dronalite.widget.WidgetStatusApp;
import com.drona5.R;
import com.google.firebase.messaging.FirebaseMessaging;

import dhq__.c3.a;
import app.net.tasks.ApiClient;
import app.net.tasks.ContentFetchTask;
import app.net.tasks.LowPriorityRequest;
import app.net.tasks.TextRequest;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.core.SessionState;
import app.core.NotificationHandler;
import dhq__.config.StoragePaths;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {

    public static final String TAG;
    public static boolean isPaused;

    /**
     * Returns -1 when no token is saved, 0 when the token expires within 15 minutes, else 1.
     */
    public static int checkOfflineLimit2(Context c) {
        String deviceId = SessionState.getInstance().getDeviceId(c);
        String token_saved_at = DbManager.getInstance().getTokenSavedAt(deviceId);
        // The stored expiry is in seconds; dividing by 60 truncates, so 899 s counts as 14
        // minutes.
        long expires_in_minutes = DbManager.getInstance().getExpiresIn(deviceId) / 60;
        int status = -1;
        if (token_saved_at != null && !token_saved_at.equals("")) {
            // Minutes elapsed since the token was saved; when that timestamp can't be parsed, -1
            // is passed on as the default instead.
            long diff_in_minutes = getMillisSinceDate(c, token_saved_at, -1) / 1000 / 60;
            // Minutes of validity left. With a 3600 s expiry (60 min) saved 50 min ago, 60 - 50 =
            // 10 <= 15 gives 0. A token already past its expiry gives a negative remainder and
            // also maps to 0.
            if ((expires_in_minutes - diff_in_minutes) <= 15) {
                status = 0;
            } else {
                status = 1;
            }
        }
        return status;
    }

    public static void handleResumeFromBackground(Context context, SharedPreferences pref, boolean startActivity) {
        try {
            String deviceId = "", mspin = "";
            // Being online clears the time-changed flag, so only an offline resume can raise the
            // offline-limit notification that follows.
            if (Utils.isNetworkConnected(context)) {
                SharedPreferences prefs = context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE);
                Utils.setTimeChanged(context, prefs, false);
            }
            if (Utils.isTimeChanged(context, getTimeChangedPrefs(context))) {
                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
            }

            // The rest of the resume handling runs only when the pause path left this flag set, so
            // a plain in-app resume does nothing more.
            if (pref.getBoolean("isAppInBackground", false)) {
                deviceId = SessionState.getInstance().getDeviceId(context);
                mspin = DbManager.getInstance().getUserId(deviceId);
                // A one-shot skip: it suppresses the PIN screen for exactly one resume and is then
                // reset.
                if (StoragePaths.skipResume) {
                    StoragePaths.skipResume = false;
                } else {
                    // The PIN screen appears only when a user id is stored for this device.
                    if (mspin != null && mspin.length() > 0) {
                        Utils.logMessage("e", "Mpin:", "fromBackground screen");
                        Intent i = new Intent(context, MPinActivityNew.class);
                        if (startActivity)
                            context.startActivity(i);
                        else
                            startIntentActivity(context, i, false);
                    }
                }
                checkOfflineLimit(context);
                SessionState.getInstance().setRedirectUrl(getDensityBucket(context));
                SharedPreferences.Editor edit = pref.edit();
                // clear() drops every key in this preference file, not just the background flag,
                // before the flag is written back as false.
                edit.clear();
                edit.putBoolean("isAppInBackground", false);
                edit.commit();
                // Milliseconds since the last offline sync day; 21600000 ms is 6 hours and is also
                // the fallback when the date can't be read.
                long mLastSyncedDay = getMillisSinceDate(context, DbManager.getInstance().getLastOfflineDay(2), 21600000L);
                // Refreshes only when more than 6 hours have passed, so a value exactly equal to
                // the fallback never triggers a refresh.
                if (mLastSyncedDay > 21600000L) {
                    //Refreshes Offline Session
                    new ApiClient(context).refreshSession(context, false);
                }
                DatabaseHelper.getInstance(context);
                Utils.fillMetaVoIfEmpty();
                SessionState.getInstance().setPageTitle(DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
                SessionState.getInstance().setIsFromUniversalLink(false);
                ContentFetchTask task = new ContentFetchTask(context, null);
                task.execute(new Boolean[]{false});
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getPauseResumeInfoFromPreferences", "Utils");
        }
    }

    public static boolean isSeamlessDataAllowed(Context context) {
        boolean isAllowed = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // This throws when there is no Wi-Fi network info; the exception lands in the catch
            // below and leaves the result false.
            NetworkInfo.State wifi = wifiInfo.getState();
            String device_id = SessionState.getInstance().getDeviceId(context);
            if (netInfo != null && netInfo.isConnected()) {
                if (wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) {
                    WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wf.getConnectionInfo();
                    // The Wi-Fi IP address is stored as the network key. Math.abs keeps it from
                    // going negative, though Integer.MIN_VALUE would stay negative.
                    String wifi_id = "" + Math.abs(info.getIpAddress());
                    // Each Wi-Fi key is recorded only once; repeat connections reuse the existing
                    // row.
                    if (!DbManager.getInstance().rowExists(wifi_id, "seamless_data_table", "wifi_id")) {
                        SeamlessDataVO seamlessDataVO = new SeamlessDataVO();
                        seamlessDataVO.setIpAddress(wifi_id);
                        seamlessDataVO.setSSID(info.getSSID());
                        DbManager.getInstance().saveSeamlessData(seamlessDataVO);
                    }
                    SessionState.getInstance().setLabel(wifi_id);

                }

                // When Wi-Fi use is enabled, data is allowed only on Wi-Fi, and while roaming only
                // if the roaming setting is on.
                if (DbManager.getInstance().getWifiSetting(device_id)) {

                    if (wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) {

                        if (DbManager.getInstance().getRoamingSetting(device_id)) {
                            isAllowed = true;
                        } else {
                            isAllowed = netInfo.isRoaming() ? false : true;
                        }
                    }

                } else {
                    //if wifi setting not allowed
                    //then check for cellular data connection
                    if (DbManager.getInstance().getRoamingSetting(device_id)) {
                        isAllowed = true;
                    } else if (DbManager.getInstance().getWifiSetting(device_id)) {
                        isAllowed = false;
                    } else {
                        isAllowed = netInfo.isRoaming() ? false : true;
                    }
                }
            }

        } catch (Exception ex) {
            Utils.logException(ex, "", "");
        }

        // Each allowed check is recorded as an offline access, so callers should not invoke this
        // more often than they actually use data.
        if (isAllowed) {
            //log data monitoring
            DbManager.getInstance().recordAccessOffline(context, 1, true);
            return true;
        } else {
            return false;
        }
    }

    public static File getFilesDirFile(String path, Context context, String fileName) {
        File fileDir = new File(context.getFilesDir(), path);
        // mkdirs result is not checked; when creation fails, the returned File points into a
        // directory that doesn't exist.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = null;
        try {
            String pathToPdfFile = fileDir.toString();
            file = new File(pathToPdfFile, fileName);

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return file;
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver objRecver) {
        try {
            a.b(context).e(objRecver);
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

    }

    public static Bitmap saveBitmapToCache(String url, Bitmap bmp, ContentResolver contentResolver, Context context, String imageFilePath, String subDirName) throws IOException {
        // check for available cache memory
        // get suggested max size
        File file = null;
        long suggestedMaxSize = bytesToMegabytes(Utils.getAvailableDataBytes());
        // Both sizes are whole megabytes, so a bitmap under 1 MB counts as 0.
        long bitMapSize = bytesToMegabytes(bmp.getRowBytes() * bmp.getHeight());
        // The image is written only while more than 20 MB above its own size stays free. With 100
        // MB free, a 5 MB bitmap passes because 80 > 5.
        if ((suggestedMaxSize - 20) > bitMapSize) {
            if (subDirName.equals("")) {
                file = Utils.getFilesDirFile("/dhq/Images", context, url);
            } else {
                file = Utils.getImageFile("/dhq/Images", context, url, subDirName);
            }

            FileOutputStream fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The returned bitmap is re-read from the file, not the one passed in, so the caller
            // gets what was actually written.
            bmp = Utils.loadBitmapFromFile(file);
        } else {
            // When space is short the original bitmap is returned unchanged and nothing is saved.
            Utils.logCrashToFile(9008, "Low cache Memory for Image download :" + url, imageFilePath, context, null);
        }
        return bmp;
    }

    public static String getAuthorizedResponse(String strParam, String strUrl,
                                               int nIdentifierType, Context mContext, String strDeviceId) {
        // A single space goes in as the Authorization header value.
        return requestWithHeaders(strParam, strUrl, nIdentifierType, mContext, strDeviceId, " ");
    }

    public static String getRealPathFromUri(Uri contentUri, Activity a) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = a.managedQuery(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; an empty cursor makes getString throw.
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } else
            return contentUri.getPath();
    }


    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        ConnectivityManager connenctityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connenctityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.isConnected() || wifiInfo.getState().equals(NetworkInfo.State.CONNECTING)) {
            isWifi = true;
        }
        return isWifi;
    }

    public static File getImageFile(String path, Context context,
                                    String fileName, String subDirName) {
        // The path argument is ignored here; the base is always filesDir + "/dhq/Images" followed
        // directly by subDirName, so subDirName needs its own leading slash.
        String pathName = context.getFilesDir() + "/dhq/Images" + subDirName;
        File fileDir = new File(pathName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = null;
        try {
            String pathToPdfFile = fileDir.toString();
            file = new File(pathToPdfFile, fileName);

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return file;
    }

    public static JSONArray uninstallMultipleMicroApps(Context context, JSONArray csvData) {
        JSONArray resultArray = new JSONArray();
        try {
            for (int i = 0; i < csvData.length(); i++) {
                String appId = csvData.optString(i);
                CategoryVO categoryVO = findCategoryById(appId);
                // Id "0" is never treated as an installed app and always reports status 2.
                if (categoryVO != null && !appId.equals("0")) {
                    // Statuses: 3 = already hidden, 2 = not present or not a local view;
                    // local-view apps are handed on to downloadAllEnvironments.
                    if (categoryVO.getIsHidden() == 1) { // means it is already uninstalled
                        addAppStatus(resultArray, appId, 3);
                    } else if (categoryVO.getDescription().equalsIgnoreCase("localview")) {
                        downloadAllEnvironments(resultArray, context, categoryVO, appId);
                    } else {
                        addAppStatus(resultArray, appId, 2);
                    }
                } else {
                    // If category vo object is null then it means there is no app in db and it is logically uninstalled
                    addAppStatus(resultArray, appId, 2);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "uninstallMutipleMicroApps", "SampleApp");
            // One failure stops the loop and adds a single status-4 entry with an empty id after
            // whatever results came before it.
            addAppStatus(resultArray, "", 4);
        }
        return resultArray;
    }

    public static Intent createShareIntent(String strShareFileUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (strShareFileUrl != null) {
            intent.putExtra(Intent.EXTRA_TEXT, strShareFileUrl);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check this link I found on Sample App");
        return intent;
    }

    /**
     * Used for REST api, with request header
     */

    public static String requestWithHeaders(String strParam, String strUrl, int nIdentifierType, Context mContext, String strDeviceId, String isAuth) {

        HashMap params = new HashMap();
        params.put("Authorization", isAuth);
        // The device id is sent Base64-encoded without line breaks, so the header value stays on
        // one line.
        params.put("DeviceId", Base64.encodeToString(strDeviceId.getBytes(), Base64.NO_WRAP));
        params.put("AppVersion", mContext.getResources().getString(R.string.version_name));
        // Identifier 9098 sends a JSON body through executeRestRequest; every other type posts a
        // form field through executeVolleyRequest.
        if (nIdentifierType == 9098) {
            params.put("Content-Type", "application/json;");
            return executeRestRequest(strParam, strUrl, nIdentifierType, mContext, strDeviceId, params);
        } else {
            return executeVolleyRequest(strParam, strUrl, nIdentifierType, mContext, strDeviceId, params);
        }
    }

    public static String fetchRefreshToken(String strParam, String strUrl,
                                           int nIdentifierType, Context mContext, String strDeviceId, String isAuth) {
        String user_response = null;
        try {
            OkHttpClient client;
            Utils.logMessage("e", "url hit is=", strUrl);
            Utils.logMessage("e", "Request Json", strParam);
            Utils.logMessage("e", "Header:", "Authorization: <hidden>");


            // A 2-minute connect and read timeout, longer than the 60-second wait used by the
            // Volley paths.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120000, TimeUnit.MILLISECONDS) //connect timeout
                    .readTimeout(120000, TimeUnit.MILLISECONDS)    //socket timeout
                    .build();


            FormBody body = new FormBody.Builder()
                    .add("user", strParam)
                    .build();

            Request request = new Request.Builder()
                    .addHeader("Authorization", isAuth)
                    .url(strUrl)
                    .post(body)
                    .build();

            Response response = client.newCall(request)
                    .execute();

            // The body is read regardless of HTTP status, so an error page is returned as if it
            // were a normal response.
            user_response = response.body().string();

            Utils.logMessage("e", "RefreshToken", "Message from Server: " + strUrl + user_response);
        } catch (Exception e) {
            Utils.logException(e, "getRefreshTokenResponse", "Utils");
        }
        return user_response;
    }

    /**
     * Check if the device manufacturer is in the manufacturer list
     *
     * @return if the device manufacturer is in the list
     */
    public static boolean isManufacturerListed() {
        String manufacturer = Build.MANUFACTURER;
        // Manufacturer match is case-insensitive; the list is fetched again on every iteration.
        for (int i = 0; i < StoragePaths.getManufacturers().length; i++) {
            if (manufacturer.equalsIgnoreCase(StoragePaths.getManufacturers()[i])) {
                return true;
            }
        }
        return false;
    }

    /*
    save Bitmap to file
   */
    public static void saveBitmapToFile(Bitmap bmp, File file) {
        if (file != null && bmp != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.close();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
    }

    public static void unregisterFromFcm(Context context) {
        if (checkPlayServices(context)) {
            String regId = getRegistrationId(context);
            // The FCM token is deleted only when a registration id for the current app version is
            // stored.
            if (!regId.isEmpty()) {
                // deleteToken is called off the main thread through an AsyncTask.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        try {
                            FirebaseMessaging.getInstance().deleteToken();
                        } catch (Exception ex) {
                            Utils.logException(ex, "unregisterFromFCM", "Utils");
                        }
                        return null;
                    }
                }.execute();
            }
        } else {
            logMessage("i", "FCMRegister", "No valid Google Play Services APK found.");
        }
    }

    /**
     * @param array     - json array
     * @param strAppId  - micro app id
     * @param nAppState - current state of the micro app
     */
    public static void addAppStatus(JSONArray array, String strAppId, int nAppState) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", strAppId);
            jsonObject.put("status", nAppState);
            array.put(jsonObject);
        } catch (JSONException e) {
            //Nothing to catch
        }
    }

    public static String executeVolleyRequest(String strParam, String strUrl, int nIdentifierType, Context context, String strDeviceId, HashMap params) {
        final String[] user_response = {null};
        Boolean isNullUserResponse = false;
        try {
            Utils.logMessage("i", "url hit is=", strUrl);
            Utils.logMessage("i", "Request Json", strParam);
            Utils.logMessage("i", "Header:", params.keySet().toString());
            final String baseUrl = Utils.getBaseUrl(context);
            dhq__.b6.i future = dhq__.b6.i.d();
            // 1 = POST
            LowPriorityRequest jsObjRequest = new LowPriorityRequest(1, strUrl, future, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.logMessage("e", "Volly error:", error.toString());
                    // Errors from the knowledge-base and app-meta endpoints broadcast completion
                    // instead, and migration errors broadcast a retry; in both cases the response
                    // stays null and turns into "timedout".
                    if(!strUrl.equals(baseUrl+"GetKnowledgeBase.aspx")&&!strUrl.equals(baseUrl+"GetAppMeta.aspx")) {
                        if(strUrl.equals(baseUrl+"migrateuser.aspx"))
                                sendLocalBroadcast("action_retry_migration", context, null);
                        else {
                            user_response[0] = error.toString();
                        }
                    } else {
                        sendLocalBroadcast("action_knowledge_base_finished", context,null);
                    }
                }

            }) {

                @Override
                public Map r() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Set your request's params
                    params.put("user", strParam);
                    return params;
                }

                @Override
                public Map o() {
                    return params;
                }
            };
            // 60 s timeout, 2 retries, backoff multiplier 1.
            jsObjRequest.K(new dhq__.a6.a(60000, 2, 1f));
            jsObjRequest.M(false);

            // Adding request to request queue
            ApplicationController.getInstance().addRequest(jsObjRequest);
            // Blocks the calling thread for up to 60 s, so this must not run on the main thread.
            user_response[0] = (String) future.get(60L, TimeUnit.SECONDS);
        } catch (Exception e) {
            // On failure the response is the exception text; the flag skips the session check
            // below.
            user_response[0] = e.toString() + "-->" + e.toString();
            isNullUserResponse = true;
            logCrashToFile(nIdentifierType, "URL " + strUrl + " Error:" + e.toString(), strDeviceId, context, e);
            Utils.logException(e, "", "");
        }
        //detect old session
        try {
            if (user_response[0] != null && !isNullUserResponse) {
                JSONObject jsonObj = new JSONObject(user_response[0]);
                // A "resp" value of "3" marks an expired session and starts a token refresh, but
                // the current response is still returned unchanged.
                if (jsonObj.has("resp") && jsonObj.getString("resp").equals("3")) {
                    logMessage("e", "Token Expired", "Hitting Refresh Task:" + jsonObj.toString());
                    new ApiClient(context).refreshToken(context, false,null);
                }
            }
        } catch (Exception ex) {
            // A reply that isn't JSON lands here and overwrites the real response with the parse
            // error text.
            user_response[0] = ex.toString() + "-->" + ex.toString();
            logException(ex, "getAccessedResponse", "Utils");
        }
        // Callers get "timedout" instead of null.
        if (user_response[0] == null) {
            user_response[0] = "timedout";
        }
        Utils.logMessage("i", "Accessed Response", strUrl + ":" + user_response[0]);
        return user_response[0];
    }

    /**
     * Gets the stored push registration ID.
     * Returns an empty string if no registration ID is stored or the app
     * version changed since it was stored.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getActivityPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Utils.logMessage("i", TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is not used.
        int registeredVersion = prefs.getInt("appVersion",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            Utils.logMessage("i", TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static boolean isHostReachable(String host, int port, int timeoutInMillis) {
        try {
            Socket soc = new Socket();
            soc.connect(new InetSocketAddress(host, port), timeoutInMillis);
            soc.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void putDefaultPreference(String key, Context context, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void sendWidgetBroadcast(Context context) {
        Intent intent = new Intent(context, WidgetStatusApp.class);
        intent.setAction("ACTION_BROADCAST_WIDGET");
        context.sendBroadcast(intent);
        Intent intent2 = new Intent(context, WidgetMicroApps.class);
        intent2.setAction("ACTION_BROADCAST_WIDGET");
        context.sendBroadcast(intent2);
    }

    public static Bitmap scaleAndCropBitmap(Bitmap bmp, int crop_height, int targetWidth, int targetHeight, int targetWidth2) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Height that keeps the aspect ratio at targetWidth2. A 400x300 image with targetWidth2
        // 200 gives 150.
        int newHeight = (targetWidth2 * height) / width;
        // When that falls short of targetHeight, the image is scaled by height instead and the
        // width is widened to match.
        if(newHeight < targetHeight) {
            newHeight = targetHeight;
            targetWidth2 = (width * targetHeight)/height;
        }
        bmp = Utils.scaleBitmap(bmp, newHeight, targetWidth2);
        Bitmap croppedBitmap = null;
        try {
            // Keeps the rightmost targetWidth pixels from the top down to crop_height; on an Error
            // this returns null.
            croppedBitmap = Bitmap.createBitmap(bmp, bmp.getWidth()-targetWidth, 0, targetWidth, crop_height);
        } catch (Error error) {

        }
        return croppedBitmap;
    }

    public static String executeRestRequest(String strParam, String strUrl,
                                             final int nIdentifierType, final Context context, String strDeviceId, HashMap params) {
        final String[] user_response = {null};
        try {
            Utils.logMessage("i", "url hit is=", strUrl);
            Utils.logMessage("i", "Request Json", strParam);
            Utils.logMessage("i", "Header:", params.keySet().toString());
            dhq__.b6.i future = dhq__.b6.i.d();
            // 1 = POST
            TextRequest jsObjRequest = new TextRequest(1, strUrl, strParam, future, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.logMessage("e", "Volly error:", error.toString());
                    user_response[0] = error.toString();
                }
            }) {
                @Override
                public Map o() {
                    return params;
                }
            };

            // Set retry policy
            jsObjRequest.K(new dhq__.a6.a(60000, 2, 1f));
            jsObjRequest.M(false);


            // Adding request to request queue
            ApplicationController.getInstance().addRequest(jsObjRequest);
            // An error listener response is overwritten or lost if get() throws; on failure this
            // returns null, not "timedout".
            user_response[0] = String.valueOf(future.get(60L, TimeUnit.SECONDS));
        } catch (Exception e) {
            Utils.logException(e, "getAccessedResponseForRESTApi", "");
        }
        return user_response[0];
    }



    public static Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, false);
        } catch (Error error) {

        }
        return resizedBitmap;
    }

    public static boolean isOwnAppInForeground(Context context) {
        boolean isActivityFound = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String foregroundTaskPackageName = null;
        if (am != null) {
            // getRunningTasks can be restricted on newer Android versions; the check is a
            // substring match on the package name.
            foregroundTaskPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        if (foregroundTaskPackageName != null) {
            if (foregroundTaskPackageName.contains("com.drona5")) {
                isActivityFound = true;
            }

        }
        return isActivityFound;
    }

    public static Bitmap resizeBitmap(Bitmap backBitmap, int swidth, int sheight) {

        Bitmap backbmp = Bitmap.createBitmap(swidth, sheight, Bitmap.Config.ARGB_8888);
        float scaleX = swidth / (float) backBitmap.getWidth();
        float scaleY = sheight / (float) backBitmap.getHeight();

        Matrix transformation = new Matrix();
        transformation.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(backbmp);
        canvas.setMatrix(transformation);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(backBitmap, 0, 0, paint);

        return backbmp;
    }

    /**
     * to load the bitmap from a file, decrypting it first when it cannot be decoded.
     */
    public static Bitmap loadBitmapFromFile(File uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getAbsolutePath(), null);
        // A file that won't decode is assumed to be encrypted and is transformed in place before
        // the second attempt.
        if (bitmap == null) {
            Utils.encryptOrDecryptFile(uri, false, true, false);
        }
        bitmap = BitmapFactory.decodeFile(uri.getAbsolutePath(), null);
        if (bitmap != null) {
            // After a successful decode, the file is transformed again to put it back in its
            // stored form.
            Utils.encryptOrDecryptFile(uri, false, true, false);
        }
        return bitmap;

    }

    public static int getAppVersionCode(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffff0000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawOval(rectF, paint);
             /* set layered draw mode */
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The input is recycled, so callers must not use the original bitmap afterward.
            bitmap.recycle();
            bitmap = output;
        } catch (Exception e) {
            Utils.logMessage("e", "Excception in Bitmap", e.toString());
        }
        return bitmap;
    }

    public static boolean isScreenInteractive(Context context) {
        boolean interactive;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // API 20 and up uses isInteractive; older versions use isScreenOn.
        if (getSdkVersion() >= 20) {
            interactive = powerManager.isInteractive();
        } else {
            interactive = powerManager.isScreenOn();
        }
        return interactive;
    }

    public static void reportScreenSleep(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                stopAppTimer(context);
            }
        } catch (Exception ex) {
            logException(ex, "sendAppTimeSpentOnScreenSleep", context.getClass().getSimpleName());
        }
    }

}
