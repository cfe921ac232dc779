/*
 * A Cordova plugin that answers JavaScript calls about catalogue apps: feedback, ratings,
 * favourites, paged feedback lists, app details, bug reports and home-screen shortcuts. execute
 * switches on the action string. Most server-bound actions build a JSON body with one of the
 * get...RequestJson helpers from the category held by BannerFragment, then pass the body, the
 * callback and the action to ApiClient, which sends it as a POST to the base URL plus an endpoint.
 * getAppDetails stores the chosen id in CatalogueData and sets that selected category, which
 * setAppRating, setAppAsFav, setAppFeedback and getAppFeedbackList then read back, so the
 * JavaScript side should ask for app details first. Failures are reported as the error string "0"
 * through handleException.
 */
package com.cysaro.cordova.dronahq;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CatalogueData;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import com.bumptech.glide.Glide;
import app.db.DbManager;
import app.slideshow.BannerFragment;
import app.core.FileUtils;
import app.core.SessionState;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DronaHQApp extends CordovaPlugin {
    public static final String TAG = "DronaHQApp";
    /**
     * The current activity, replaced on every execute call. The helpers and the shortcut code read
     * this field rather than a parameter, so it always reflects the most recent call.
     */
    private Context context;
    /**
     * The callback of the most recent execute call. The JSON helpers pass this field to
     * handleException, so a failure while building a body is reported to whichever call last
     * entered execute.
     */
    private CallbackContext callbackContext;


    /**
     * Returns true for every action it handles and false for any other, which Cordova treats as an
     * unknown action. Results reach JavaScript either directly here or later through ApiClient,
     * which is given the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Utils.logMessage("e", "DronaHQApp:", action);
        context = cordova.getActivity();
        this.callbackContext = callbackContext;
        switch (action) {
            // Arguments are the feedback text at index 0 and an int at index 1, which the body
            // sends as feedback_id. A missing or mistyped argument throws inside the try, and the
            // error "0" is reported.
            case "setAppFeedback":

                try {
                    String ratingDescription = args.getString(0);
                    int ratingType = args.getInt(1);
                    CategoryVO categoryVO = BannerFragment.getSelectedCategory();
                    String data = getSetAppFeedbackRequestJson(context, categoryVO, ratingDescription, ratingType);

                    // The callback is not completed here: ApiClient owns it from this point and
                    // delivers the server's result.
                    ApiClient serverCommunicator = new ApiClient(context, callbackContext, categoryVO, action);
                    String url = Utils.getBaseUrl(context) + "AppCatalogue.aspx";
                    serverCommunicator.sendRequest(data, url, "POST");
                } catch (Exception e) {
                    handleException(e, "setAppFeedback", callbackContext);
                }
                break;


            // The single argument is the rating as an int. It is sent as a string, so 4 goes out
            // as "4".
            case "setAppRating":
                try {
                    int rating = args.getInt(0);

                    CategoryVO categoryVO = BannerFragment.getSelectedCategory();
                    String data = getRatePluginAppRequestJson(context, categoryVO, rating);
                    // The shared category object is updated before the request is sent, and this
                    // method does not undo the change if the request fails. getAppDetails later
                    // reports the stored value as my_rating.
                    categoryVO.setMyRating(rating);
                    ApiClient serverCommunicator = new ApiClient(context, callbackContext, categoryVO, action);
                    String url = Utils.getBaseUrl(context) + "AppCatalogue.aspx";
                    serverCommunicator.sendRequest(data, url, "POST");
                } catch (Exception e) {
                    handleException(e, "setAppRating", callbackContext);
                }
                break;

            case "getEnvironmentDetails":
                // The base URL itself is returned as the environment details.
                callbackContext.success(Utils.getBaseUrl(context));
                break;
            // Both arguments are optional. optString yields "" for a missing index, so a call with
            // no arguments falls back to the id and folder id already stored in CatalogueData.
            case "getAppDetails":
                try {
                    String id = args.optString(0);
                    String folderId = args.optString(1);
                    if (id.isEmpty()) {
                        id = CatalogueData.getInstance().getId();
                        folderId = CatalogueData.getInstance().getFolderId();
                    }
                    // Besides building the result, this call changes the selected category that
                    // the rating, favourite and feedback actions use.
                    JSONObject data = getAppDetails(id, folderId);
                    callbackContext.success(data);
                } catch (Exception e) {

                    handleException(e, "getAppDetails", callbackContext);

                }

                break;

            case "setAppAsFav":

                try {
                    // 1 adds the app to favourites and 0 removes it. Any other value still sets
                    // the local flag, but the request is sent with both the add and remove lists
                    // empty.
                    int isFav = args.getInt(0);

                    CategoryVO categoryVO = BannerFragment.getSelectedCategory();
                    String data = getSetFavoriteRequestJson(context, categoryVO, isFav);
                    categoryVO.setMyFavorite(isFav);
                    ApiClient serverCommunicator = new ApiClient(context, callbackContext, categoryVO, action);
                    String url = Utils.getBaseUrl(context) + "AppCatalogue.aspx";
                    serverCommunicator.sendRequest(data, url, "POST");
                } catch (Exception e) {

                    handleException(e, "setAppAsFav", callbackContext);


                }
                break;


            case "getAppFeedbackList":
                try {
                    // Argument 0 is sent as max_feedback_id and argument 1 as max_result_count.
                    // The JavaScript side must pass the values the server expects for those
                    // fields.
                    int currentPage = args.getInt(0);
                    int pageSize = args.getInt(1);
                    CategoryVO categoryVO = BannerFragment.getSelectedCategory();

                    String data = getAppFeedbackRequestJson(context, categoryVO, currentPage, pageSize);
                    ApiClient serverCommunicator = new ApiClient(context, callbackContext, categoryVO, action);
                    String url = Utils.getBaseUrl(context) + "AppCatalogue.aspx";
                    serverCommunicator.sendRequest(data, url, "POST");
                } catch (Exception e) {
                    handleException(e, "getAppFeedbackList", callbackContext);
                }
                break;
            // Returns the bug report JSON only when the plugin is hosted in the bug-report
            // activity. From any other activity it succeeds with an empty string.
            case "getBugFeedbackScreenDetails":
                String deviceDetails = "";
                if (context instanceof BugReportWebviewActivity) {

                    deviceDetails = ((BugReportWebviewActivity) context).buildBugReportJson();

                }
                callbackContext.success(deviceDetails);
                break;
            case "openBugFeedbackScreen":
                try {

                    // The defaults describe the host app itself: icon type "c", app id "0" and no
                    // version. They are replaced below when the activity maps to a catalogue
                    // category.
                    String deviceIconType = "c";
                    String deviceAppId = "0";
                    String deviceApiVersion = "";

                    // The environment is always sent as "prod"; nothing in this branch changes it.
                    String environment = "prod";

                    if (context instanceof AbstractAppPauseActivity) {
                        CategoryVO categoryVO = Utils.getCategoryForActivity((AbstractAppPauseActivity) context);
                        if (categoryVO != null) {
                            deviceAppId = categoryVO.getCategoryId();
                            deviceApiVersion = categoryVO.getZipVersionCode();
                            // "p" marks the report as coming from a catalogue app, using that
                            // app's category id and zip version code.
                            deviceIconType = "p";
                        }

                    }

                    // The first three JavaScript arguments are passed through in order. The fourth
                    // value is always empty here.
                    BugReportWebviewActivity.launchBugReport(context, args.getString(0), args.getString(1), args.getString(2),

                            "", deviceIconType, deviceAppId, environment, deviceApiVersion);
                    callbackContext.success();
                } catch (Exception e) {

                    // Failures here are only logged. handleException is not called, so no error is
                    // sent to the callback.
                    Utils.logException(e, "execute", "DronaHQApp");

                }

                break;
            case "submitBugFeedbackData":

                // Arguments 0 to 3 are required: getString throws JSONException for a missing one,
                // and with no try around this branch the exception leaves execute. Arguments 4 to
                // 7 are optional and default to "".
                String type = args.getString(0), title = args.getString(1), description = args.getString(2), screenShot = args.getString(3);


                String sType = args.optString(4);
                String iconId = args.optString(5);
                String pluginEnv = args.optString(6);
                String pluginVersion = args.optString(7);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);
                jsonObject.put("title", title);
                jsonObject.put("description", description);

                String deviceId = SessionState.getInstance().getDeviceId(context);
                String uid = DbManager.getInstance().getUserId(deviceId);
                // Free memory is the sum, in megabytes, of the internal data partition and
                // external storage. For example, 1200 plus 3000 gives "4200", which is sent as a
                // string.
                long memoryBytes = Utils.bytesToMegabytes(Utils.getAvailableDataBytes());
                long memoryBytes1 = Utils.bytesToMegabytes(Utils.getAvailableExternalStorageBytes());
                String availableMemory = String.valueOf(memoryBytes + memoryBytes1);
                jsonObject.put("device_model", Utils.getDeviceModel());
                jsonObject.put("device_name", android.os.Build.DEVICE);
                jsonObject.put("device_id", deviceId);
                jsonObject.put("device_type", "Android");
                jsonObject.put("app_name", context.getResources().getString(R.string.app_name));
                jsonObject.put("app_version", context.getResources().getString(R.string.version_name));
                jsonObject.put("os_version", Utils.getOsVersionString());
                String manufacturer = Build.MANUFACTURER;
                jsonObject.put("model", Utils.getDeviceModel() + " " + manufacturer);
                jsonObject.put("free_memory", availableMemory);
                // The app's usage is the size, in megabytes, of the dhq folder under the external
                // storage directory.
                jsonObject.put("used_by_app", Utils.bytesToMegabytes(Utils.getFolderSize(new File(StoragePaths.externalStorageDir + "/dhq"))));
                int isRooted = (Utils.isDeviceRooted() ? 1 : 0);
                jsonObject.put("is_rooted", isRooted);
                jsonObject.put("image_file_ext", "png");
                jsonObject.put("source_type", sType);
                jsonObject.put("icon_id", iconId);
                jsonObject.put("plugin_evn", pluginEnv);
                jsonObject.put("plugin_version", pluginVersion);

                byte[] byted = null;
                File compressFile = null;
                // A screenshot is accepted only as a PNG data URL: the "data:image/png;base64,"
                // prefix followed by a payload. A bare base64 string, a JPEG data URL or the
                // prefix alone leaves byted null, and the report goes out without an image.
                if (screenShot != null && screenShot.length() > 0) {
                    try {
                        String base64PngHeader = "data:image/png;base64,";
                        if (screenShot.startsWith(base64PngHeader) && screenShot.length() > base64PngHeader.length()) {
                            screenShot = screenShot.substring(base64PngHeader.length());

                            byted = Base64.decode(screenShot, Base64.DEFAULT);
                        } else {
                            byted = null;
                        }

                    } catch (Exception e) {
                        Utils.logException(e, "submitBugFeedbackData", "DronaHQApp");
                    }

                    // The decoded bytes go to a fixed file named "screenshot" in the app's cache
                    // directory. The image is only used if the write reports success.
                    File originalFile = new File(context.getCacheDir(), "screenshot");
                    String filePath = originalFile.getAbsolutePath();

                    if (byted != null) {
                        boolean isCreated = FileUtils.writeFileBytes(filePath, byted, true);

                        if (isCreated)
                            compressFile = originalFile;


                    }
                }

                // Two delivery paths. With an image, the file and the JSON fields are uploaded
                // through Utils.uploadFileToServer. Without one, uid and channel_id are added and
                // the JSON alone is posted through ApiClient. uid is sent only in the second path.
                if (compressFile != null) {
                    String url = Utils.getBaseUrl(context) + "logbugfeedback.aspx";

                    // uploadFileToServer returns the server's response string, so the callback
                    // gets the response directly instead of through ApiClient.
                    String response = Utils.uploadFileToServer(url, context, compressFile, "png", "image", jsonObject);
                    callbackContext.success(response);

                    // The temporary file is removed after the result is sent, and the return value
                    // of delete is ignored.
                    compressFile.delete();

                } else {
                    jsonObject.put("uid", uid);
                    String channel_id = DbManager.getInstance().getChannelId(deviceId, context);
                    jsonObject.put("channel_id", channel_id);
                    String threadData = jsonObject.toString();


                    // A fresh, empty CategoryVO is passed because a bug report is not tied to a
                    // selected catalogue app.
                    ApiClient serverCommunicator = new ApiClient(context, callbackContext, new CategoryVO(), action);
                    String url = Utils.getBaseUrl(context) + "logbugfeedback.aspx";
                    serverCommunicator.sendRequest(threadData, url, "POST");


                }

                break;
            case "addShortcutToHomeScreen":
                String id = args.getString(0);

                // The app is looked up by id in the session metadata. A null result, or a category
                // with a null or empty id, produces the error "0".
                CategoryVO categoryVO = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), id);
                if (categoryVO != null && categoryVO.getCategoryId() != null && !categoryVO.getCategoryId().isEmpty()) {
                    addIconToHomescreen(categoryVO);
                    // Success is reported as soon as the shortcut work has been started, before
                    // the icon is loaded and before the user confirms the pin.
                    callbackContext.success();
                } else {
                    callbackContext.error("0");

                }

                break;

            default:
                return false;

        }
        return true;
    }

    /**
     * Loads the category image through Glide's future, scaled to 100 by 100 with a placeholder.
     * get() blocks until the load ends. If the load is interrupted or fails, icon stays null and
     * only the dialog and the offline toast appear.
     */
    private void addIconToHomescreen(CategoryVO categoryVO) {
        Bitmap icon = null;
        try {
            icon = Glide.with(context).load(categoryVO.getImageUrl()).asBitmap().
                    placeholder(R.drawable.notification_icon).
                    into(100, 100).get();
        } catch (InterruptedException e) {
            // icon stays null; the offline message is shown below
        } catch (ExecutionException e) {
            // icon stays null; the offline message is shown below
        }

        // The icon is loaded here, off the main thread (a blocking load); the dialog, the pinning and the toast are
        // UI work and run on the main thread.
        final Bitmap loadedIcon = icon;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = loadedIcon;
                // The dialog is shown every time, whether the icon loaded or not, and before any
                // pin request.
                Utils.showHomePackageDialog(context);

                if (icon != null) {

                    // Pinning is only requested when the system provides a ShortcutManager that
                    // supports pinned shortcuts. Otherwise nothing happens after the dialog.
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

                    if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                        Icon shortcutIcon = Icon.createWithBitmap(icon);
                        // The shortcut opens the splash activity with the custom action, the
                        // category id and a click flag. NEW_TASK is needed because the launcher
                        // starts it from outside the app's task. CLEAR_TOP removes activities
                        // stacked above an existing instance.
                        Intent shortCutIntent = new Intent(context, SplashScreenActivityNew.class);
                        shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shortCutIntent.setAction("shortcut_open_microapp");
                        shortCutIntent.putExtra("shortcut_app_id", categoryVO.getCategoryId());
                        shortCutIntent.putExtra("shortcut_click", true);

                        // The shortcut id is the category id followed by "icon"; category "42",
                        // for example, gets "42icon". A repeated request for the same app
                        // therefore uses the same id.
                        ShortcutInfo.Builder shortcutInfoBuilder = new ShortcutInfo.Builder(context, categoryVO.getCategoryId() + "icon");


                        shortcutInfoBuilder.setIcon(shortcutIcon).setIntent(shortCutIntent).setShortLabel(categoryVO.getName());

                        ShortcutInfo pinShortcutInfo = shortcutInfoBuilder.build();

                        // The system fills this result intent and broadcasts it once the user
                        // accepts the pin. It is limited to this app's package and wrapped in an
                        // immutable PendingIntent with request code 0.
                        Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                        pinnedShortcutCallbackIntent.setPackage(context.getPackageName());
                        PendingIntent pinnedShortcotCallbackIntent = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                        shortcutManager.requestPinShortcut(pinShortcutInfo, pinnedShortcotCallbackIntent.getIntentSender());

                    }

                } else {
                    Toast.makeText(context, "Unable to add shortcut in offline mode", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    /**
     * Builds {"type":"getAppFeedback","data":{...}} for the selected app. The icon type is mapped
     * case-insensitively: "action_button" becomes "a", "category" becomes "c", and any other type
     * is sent as is. When the type is null the field is left out. On an exception the error goes
     * to the shared callback, and whatever was filled in is still returned.
     */
    private String getAppFeedbackRequestJson(Context context, CategoryVO vo, int currentPage, int pageSize) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();


        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);

            String uid = DbManager.getInstance().getUserId(deviceId);

            data.put("uid", uid);
            data.put("icon_id", vo.getCategoryId());
            if (vo.getType() != null) {
                if (vo.getType().equalsIgnoreCase("action_button")) {
                    data.put("icon_type", "a");
                } else if (vo.getType().equalsIgnoreCase("category")) {
                    data.put("icon_type", "c");
                } else {
                    data.put("icon_type", vo.getType());
                }
            }

            data.put("max_feedback_id", currentPage);
            data.put("max_result_count", pageSize);
            object.put("type", "getAppFeedback");
            object.put("data", data);

            Utils.logMessage("e", "Json Onject", object.toString());


        } catch (Exception e) {
            handleException(e, "getAppFeedbackRequestJson", callbackContext);

        }
        return object.toString();
    }

    /**
     * Like the feedback-list body, but uid and icon_id are parsed to ints. A non-numeric uid
     * throws before anything is added, so the catch reports "0" and the method returns "{}". The
     * rating is sent as a string next to the app's zip version code.
     */
    private String getRatePluginAppRequestJson(Context context, CategoryVO vo, int rating) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();


        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);

            String uid = DbManager.getInstance().getUserId(deviceId);

            data.put("uid", Integer.parseInt(uid));
            data.put("icon_id", Integer.parseInt(vo.getCategoryId()));
            if (vo.getType() != null) {
                if (vo.getType().equalsIgnoreCase("action_button")) {
                    data.put("icon_type", "a");
                } else if (vo.getType().equalsIgnoreCase("category")) {
                    data.put("icon_type", "c");
                } else {
                    data.put("icon_type", vo.getType());
                }
            }
            data.put("app_version", vo.getZipVersionCode());
            data.put("rating", String.valueOf(rating));
            object.put("type", "ratePluginApp");
            object.put("data", data);

            Utils.logMessage("e", "Json Onject", object.toString());


        } catch (Exception e) {
            handleException(e, "getRatePluginAppRequestJson", callbackContext);

        }
        return object.toString();
    }

    /**
     * Builds the setAppFeedback body. The free text goes in feedback_text and the int from
     * JavaScript in feedback_id, along with the app's zip version code and the mapped icon type.
     */
    private String getSetAppFeedbackRequestJson(Context context, CategoryVO vo, String ratingDescription, int ratingType) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();


        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);

            String uid = DbManager.getInstance().getUserId(deviceId);

            data.put("uid", uid);
            data.put("icon_id", vo.getCategoryId());
            if (vo.getType() != null) {
                if (vo.getType().equalsIgnoreCase("action_button")) {
                    data.put("icon_type", "a");
                } else if (vo.getType().equalsIgnoreCase("category")) {
                    data.put("icon_type", "c");
                } else {
                    data.put("icon_type", vo.getType());
                }
            }
            data.put("app_version", vo.getZipVersionCode());
            data.put("feedback_text", ratingDescription);
            data.put("feedback_id", ratingType);
            object.put("type", "setAppFeedback");
            object.put("data", data);

            Utils.logMessage("e", "Json Onject", object.toString());


        } catch (Exception e) {
            handleException(e, "getSetAppFeedbackRequestJson", callbackContext);

        }
        return object.toString();
    }

    /**
     * Builds a setFavIcon body with add_icons and remove_icons arrays. One entry goes into exactly
     * one of them for isFav 1 or 0. For example, isFav 1 with id "42" and type "category" gives
     * add_icons [{"id":"42","type":"c"}] and remove_icons [].
     */
    private String getSetFavoriteRequestJson(Context context, CategoryVO vo, int isFav) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();


        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);

            String uid = DbManager.getInstance().getUserId(deviceId);

            data.put("uid", uid);
            JSONArray addIcon = new JSONArray();
            JSONArray removeIcon = new JSONArray();

            JSONObject obj = new JSONObject();
            obj.put("id", vo.getCategoryId());
            if (vo.getType() != null) {
                if (vo.getType().equalsIgnoreCase("action_button")) {
                    obj.put("type", "a");
                } else if (vo.getType().equalsIgnoreCase("category")) {
                    obj.put("type", "c");
                } else {
                    obj.put("type", vo.getType());
                }
            }
            if (isFav == 1) {
                addIcon.put(obj);
            } else if (isFav == 0) {
                removeIcon.put(obj);
            }

            data.put("add_icons", addIcon);
            data.put("remove_icons", removeIcon);

            object.put("type", "setFavIcon");
            object.put("data", data);

            Utils.logMessage("e", "Json Onject", object.toString());


        } catch (Exception e) {
            handleException(e, "getSetFavoriteRequestJson", callbackContext);

        }
        return object.toString();
    }

    /**
     * Records the id in CatalogueData and makes the matching category the selected one before
     * reading it. Both happen even when the lookup finds nothing. In that case the first call on
     * vo throws, the catch reports "0", and an empty object is returned. The folderId argument is
     * not read.
     */
    private JSONObject getAppDetails(String id, String folderId) {

        CatalogueData.getInstance().setId(id);

        CategoryVO vo = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), id);

        BannerFragment.setSelectedCategory(vo);


        JSONObject object = new JSONObject();
        try {
            // These first values come from the category itself. new_version, package_size and
            // release_date are overwritten below when a prod, beta or dev detail object exists.
            object.put("app_name", vo.getName());
            object.put("app_image_url", vo.getImageUrl());
            object.put("app_description", vo.getPlugin_description());
            object.put("whats_new", vo.getWhats_new());

            object.put("new_version", vo.getZipVersionCode());
            object.put("package_size", vo.getZipSize());
            object.put("release_date", vo.getCat_modify_date());

            // For a "webview" or "nativeview" app, compared case-insensitively, the current
            // version is simply the category's zip version. Any other app takes the first non-null
            // detail in the order prod, beta, dev, or the category itself when there is none.
            if (vo.getDescription().equalsIgnoreCase("webview") || vo.getDescription().equalsIgnoreCase("nativeview")) {
                object.put("current_version", vo.getZipVersionCode());

            } else {
                if (vo.getProdDetailsVO() != null) {
                    // Within the chosen detail, a pending download with a non-empty old version
                    // reports that old version as current. For example, isDownloadZip true, old
                    // "3" and zip "4" give current_version "3" and new_version "4". Otherwise
                    // current and new are the same.
                    if (vo.getProdDetailsVO().isDownloadZip()) {

                        if (vo.getProdDetailsVO().getOldZipVersionCode() != null && !vo.getProdDetailsVO().getOldZipVersionCode().isEmpty()) {

                            object.put("current_version", vo.getProdDetailsVO().getOldZipVersionCode());

                        } else {

                            object.put("current_version", vo.getProdDetailsVO().getZipVersionCode());

                        }

                    } else {

                        object.put("current_version", vo.getProdDetailsVO().getZipVersionCode());
                    }
                    object.put("new_version", vo.getProdDetailsVO().getZipVersionCode());
                    object.put("package_size", vo.getProdDetailsVO().getZipSize());
                    object.put("release_date", vo.getProdDetailsVO().getCat_modify_date());

                } else if (vo.getBetaDetailsVO() != null) {

                    if (vo.getBetaDetailsVO().isDownloadZip()) {

                        if (vo.getBetaDetailsVO().getOldZipVersionCode() != null && !vo.getBetaDetailsVO().getOldZipVersionCode().isEmpty()) {

                            object.put("current_version", vo.getBetaDetailsVO().getOldZipVersionCode());

                        } else {

                            object.put("current_version", vo.getBetaDetailsVO().getZipVersionCode());

                        }

                    } else {

                        object.put("current_version", vo.getBetaDetailsVO().getZipVersionCode());
                    }
                    object.put("new_version", vo.getBetaDetailsVO().getZipVersionCode());
                    object.put("package_size", vo.getBetaDetailsVO().getZipSize());
                    object.put("release_date", vo.getBetaDetailsVO().getCat_modify_date());

                } else if (vo.getDevDetailsVO() != null) {
                    if (vo.getDevDetailsVO().isDownloadZip()) {

                        if (vo.getDevDetailsVO().getOldZipVersionCode() != null && !vo.getDevDetailsVO().getOldZipVersionCode().isEmpty()) {

                            object.put("current_version", vo.getDevDetailsVO().getOldZipVersionCode());

                        } else {

                            object.put("current_version", vo.getDevDetailsVO().getZipVersionCode());

                        }

                    } else {

                        object.put("current_version", vo.getDevDetailsVO().getZipVersionCode());
                    }
                    object.put("new_version", vo.getDevDetailsVO().getZipVersionCode());
                    object.put("package_size", vo.getDevDetailsVO().getZipSize());
                    object.put("release_date", vo.getDevDetailsVO().getCat_modify_date());

                } else {
                    // With no detail object, only current_version is set here, so new_version,
                    // package_size and release_date keep the category values put above.
                    if (vo.isDownloadZip()) {

                        if (vo.getOldZipVersionCode() != null && !vo.getOldZipVersionCode().isEmpty()) {

                            object.put("current_version", vo.getOldZipVersionCode());

                        } else {

                            object.put("current_version", vo.getZipVersionCode());

                        }

                    } else {

                        object.put("current_version", vo.getZipVersionCode());
                    }

                }
            }


            // my_rating and is_fav read the same fields that setAppRating and setAppAsFav update
            // locally before their requests.
            object.put("support_phone", vo.getSupportPhone());
            object.put("support_email", vo.getSupportEmail());
            object.put("average_rating", vo.getAverageRating());
            object.put("total_rating", vo.getTotalRating());
            object.put("my_rating", vo.getMyRating());
            object.put("is_fav", vo.getMyFavorite());

        } catch (Exception e) {
            handleException(e, "getAppDetails", callbackContext);

        }
        return object;

    }


    /**
     * Sends the error "0" to the given callback first, then logs the exception under the method
     * name.
     */
    private void handleException(Exception e, String method, CallbackContext ctx) {

        ctx.error("0");
        Utils.logException(e, method, "DronaHQApp-Cordova");
    }

    /**
     * Looks for id among the children (both the action array and the category array) of every
     * top-level entry whose id equals parentId, then among the top-level entries. It returns a new
     * empty CategoryVO rather than null when nothing matches. For example, with parentId "7" and
     * id "42", a child "42" of "7" is found before a top-level "42".
     */
    private CategoryVO getAppCatVo(ArrayList<CategoryVO> catVos, String id, String parentId) {


        if (parentId != null && !parentId.isEmpty()) {

            ArrayList<CategoryVO> childCat = new ArrayList<>();

            for (int i = 0; i < catVos.size(); i++) {
                if (parentId.equals(catVos.get(i).getCategoryId())) {

                    childCat.addAll(catVos.get(i).getActionarray());
                    childCat.addAll(catVos.get(i).getCategoryarray());
                }
            }
            for (int j = 0; j < childCat.size(); j++) {
                if (id.equals(childCat.get(j).getCategoryId())) {
                    return childCat.get(j);
                }
            }

        }
        for (int k = 0; k < catVos.size(); k++) {
            if (id.equals(catVos.get(k).getCategoryId())) {
                return catVos.get(k);
            }
        }
        return new CategoryVO();
    }
}
