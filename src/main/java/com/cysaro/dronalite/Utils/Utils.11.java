package com.cysaro.dronalite.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;
import java.util.ArrayList;
import okhttp3.MediaType;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {
    public static final String TAG;
    public static boolean isMpinShown;
    public static long lastCheckTime;
    public static String cachedDeviceId;
    public static final MediaType JSON_MEDIA_TYPE;
    public static final ArrayList activeTasks;
    public static long cachedAvailableMemory;
    public static Bitmap cachedBitmap;
    public static boolean appInForeground;
    public static boolean isSyncInProgress;
    public static boolean isDialogShowing;
    public static long lastSyncTime;

    // Content type constants.
    public enum TypeEnumaration {
        AUDIO, PDF, TEXT, E, P, N, Q, S, V, IG, WU, EMBED, ARTICLE, NOTIFICATION, FORM
    }



    // Posts a like/unlike request to Community.aspx. On success it broadcasts the updated like count;
    // on a "0" response it shows a server error message.
    public static class LikeUnlikeTask extends AsyncTask<String, Void, String> {
        public String cid, uid, channelId, type, likeStatus, result;
        public Context context;
        public ApiClient client;

        public LikeUnlikeTask(Context context, String cid, String uid, String channelid, String likeStatus, String type) {
            this.cid = cid;
            this.uid = uid;
            this.channelId = channelid;
            this.likeStatus = likeStatus;
            this.type = type;
            this.context = context;
            client = new ApiClient(context);

        }

        // Builds the request {type: type, data: {uid, channel_id, cid, like_status}}.
        public final JSONObject Json(String channelID, String cid, String uid, String likeStatus) {
            JSONObject json = new JSONObject();
            JSONObject request_json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("channel_id", channelID);
                json.put("cid", cid);
                json.put("like_status", likeStatus);
                request_json.put("type", type);
                request_json.put("data", json);
            } catch (JSONException exc) {
                logException(exc, "", "");
            }
            return request_json;
        }

        @Override
        public String doInBackground(String... strings) {
            // Builds the like/unlike request
            JSONObject jsonObject = Json(channelId, cid, uid, likeStatus);
            try {
                logMessage("d", "like unlike req json", jsonObject.toString());
                // The body is the JSON request and the endpoint is Community.aspx; the argument
                // order here is payload first, then endpoint.
                result = client.postData(jsonObject.toString(), "Community.aspx", 276);

                // An empty or null response ends the task here, so neither the error notification
                // nor the likes broadcast is sent.
                if (result == null || result.length() <= 0) {
                    result = null;
                    return result;
                }

                JSONObject jsonObject1 = new JSONObject(result);
                if (!jsonObject1.has("success")) {
                    // Only a "resp" of exactly "0" raises the server error notification; a
                    // response with neither "success" nor that value is ignored.
                    if (jsonObject1.has("resp") && jsonObject1.optString("resp").equals("0")) {
                        String title = context.getString(R.string.systemmessage);
                        String message = context.getString(R.string.server_exception);
                        NotificationHandler.routeNotification(context, title, message, 1, 0, false, "");
                    }
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("cid", cid);
                    // The broadcast still carries the cid when "like_count" is absent, so
                    // receivers must not assume the count is present.
                    if (jsonObject1.has("like_count")) {
                        extras.putInt("like_count", jsonObject1.optInt("like_count"));
                    }
                    sendLocalBroadcast("action_update_likes_views", context, extras);
                }
            } catch (Exception e) {
                // Any failure, including a non-JSON response, is logged here and the raw response
                // string is still returned.
                logCrashToFile(9079, "Error in HitApiLikeUnlikeAsync CommentsDialogThemeActivity:Community.aspx  " + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);

            }
            return result;
        }

    }

    /**
     * Asyntask to hit the Bookmark API
     */


    // Sends the bookmark request. Broadcasts whether it succeeded and then updates the content in the database.
    public static class BookmarkTask extends AsyncTask<String, String, String> {

        public Context context;
        public String endpoint;
        public String payload;
        public int mode;
        public int position;
        public DataVO content;

        public BookmarkTask(Context context, String endpoint, String payload, int mode, DataVO content, int itemPosition) {
            this.context = context;
            this.endpoint = endpoint;
            this.payload = payload;
            this.mode = mode;
            this.content = content;
            this.position = itemPosition;
        }

        // Returns the server response, or null when the request was not made, timed out or failed.
        @Override
        public String doInBackground(String... strings) {
            String result = null;
            try {
                // When data use is not allowed, the item is reported as unsuccessful and result
                // stays null, so onPostExecute fails to parse it.
                if (!Utils.isSeamlessDataAllowed(context)) {
                    Bundle extra = new Bundle();
                    extra.putInt("itemPosition", position);
                    sendLocalBroadcast("action_bookmark_unsuccessful", context, extra);
                } else {

                    // This call passes endpoint before payload, the reverse of the order used by
                    // the other tasks in this file.
                    result = new ApiClient(context).postData(endpoint, payload, mode);
                    // "timedout" and "wrongsettings" are reported as failures and turned into null
                    // so onPostExecute does not treat them as responses.
                    if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings"))) {
                        Bundle extra = new Bundle();
                        extra.putInt("itemPosition", position);
                        sendLocalBroadcast("action_bookmark_unsuccessful", context, extra);
                        result = null;
                    }

                }
            } catch (Exception e) {
                logCrashToFile(9087, "Error in hitBookmarkFromServer(HitBookmarkTask) VideoScreenActivity_New :" + payload + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
                logException(e, "", "");
            }
            logMessage("d", "result of bookmark api", "==" + result);
            return result;
        }

        @Override
        public void onPreExecute() {
            logMessage("d", "hitting bookmark", "bookmar on pre");
        }

        // Broadcasts success when the response has "success", then saves the content to the database.
        @Override
        public void onPostExecute(String result) {
            // A null or non-JSON result throws here and is swallowed, so no success broadcast is
            // sent in those cases.
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("success")) {
                    Bundle extra = new Bundle();
                    extra.putInt("itemPosition", position);
                    sendLocalBroadcast("action_bookmark_successful", context, extra);
                }
            } catch (Exception e) {


            }
            // The database update runs whether or not the request succeeded, because it sits
            // outside the try block.
            DbManager.getInstance().updateData(content.getCid(), content);
        }

        @Override
        public void onProgressUpdate(String... values) {
        }
    }


    // Posts a "contentClicked" or "categoryAccessed" event to the server.
    public static class ContentClickedTask extends AsyncTask<String, String, String> {

        public Context context;
        public String endpoint;
        public int mode;
        public String cid, type, catId, actId;


        public ContentClickedTask(Context context, String type, String cid, String endpoint, int mode,
                                  String catId, String actId) {
            this.context = context;
            this.cid = cid;
            this.endpoint = endpoint;
            this.catId = catId;
            this.actId = actId;
            this.mode = mode;
            this.type = type;
        }

        // Returns the server response; a "timedout" or "wrongsettings" response is returned without logging.
        @Override
        public String doInBackground(String... strings) {
            String result = null;
            try {
                // When data use is not allowed, nothing is sent and null is returned.
                if (Utils.isSeamlessDataAllowed(context)) {
                    JSONObject mainJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    // Every event carries the uid; the other keys depend on the type, and any
                    // other type sends only the uid.
                    dataJson.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
                    if (type.equals("contentClicked")) {
                        dataJson.put("cid", cid);
                        // Content clicks use the key "channelid" while category access uses
                        // "channel_id"; each event type keeps its own key name.
                        dataJson.put("channelid", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
                    } else if (type.equals("categoryAccessed")) {
                        dataJson.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(context), context));
                        dataJson.put("cat_id", catId);
                        dataJson.put("act_id", actId);
                    }
                    mainJson.put("type", type);
                    mainJson.put("data", dataJson);
                    result = new ApiClient(context).postData(mainJson.toString(), endpoint, mode);
                    // These two responses return early, skipping the debug log below; every other
                    // result is logged.
                    if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings"))) {
                        return result;
                    }
                }
            } catch (Exception e) {
                logCrashToFile(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endpoint + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);

                logException(e, "", "");
            }
            logMessage("d", TAG, "doInBackground: Result of content on click " + result);
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                new JSONObject(s).has("success");
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPreExecute() {
            logMessage("d", "hitting content clicked", "HitContentClickedApiTask on pre");
        }
    }

    public static boolean isOfflineModeChecked;



    // Sends a feed delete request and broadcasts whether it succeeded.
    public static class DeleteFeedTask extends AsyncTask<String, Void, String> {
        public int itemPosition;
        public Context context;
        public int mode;
        public String endpoint, payload;

        public DeleteFeedTask(Context context, String endpoint, String payload, int mode, int itemPosition) {
            this.context = context;
            this.endpoint = endpoint;
            this.payload = payload;
            this.mode = mode;
            this.itemPosition = itemPosition;
        }

        // Returns the server response, "offline" when the request is not allowed, or null on error.
        @Override
        public String doInBackground(String... strings) {
            try {
                if (!isSeamlessDataAllowed(context)) {
                    return "offline";
                }
                // As in BookmarkTask, endpoint is passed before payload.
                String result = new ApiClient(context).postData(endpoint, payload, mode);
                return result;
            } catch (Exception e) {
                logException(e, "", "");

            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // A null result means the request threw; "offline" is not null but fails JSON parsing
            // and is reported as a failure below.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("success")) {
                        jsonObject.optString("success");
                        Bundle extra = new Bundle();
                        extra.putInt("itemPosition", itemPosition);
                        // A successful delete sends both the item-position broadcast and the stop
                        // action, in that order.
                        sendLocalBroadcast("action_delete_feed_success", context, extra);
                        sendLocalBroadcast("action.STOP", context, null);
                    } else {

                        //error while hitting server
                        sendLocalBroadcast("action_delete_feed_failed", context, null);
                    }
                } catch (JSONException e) {
                    logException(e, "", "");
                    sendLocalBroadcast("action_delete_feed_failed", context, null);
                }

            } else {

                //error while hitting server
                sendLocalBroadcast("action_delete_feed_failed", context, null);
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }



    // Sends a generic API request and broadcasts the result for the given action.
    public static class HitGenericApiTask extends AsyncTask<String, String, String> {

        public Context context;
        public String endpoint;
        public String action;
        public String payload;
        public String urlToDownload = "";
        public int mode;
        public String cid = "";


        // Reads the cid from the payload's "data" object.
        public HitGenericApiTask(Context mcontext, String action, String payload, String endpoint, int apiMode) {
            this.context = mcontext;
            this.action = action;
            this.payload = payload;
            this.endpoint = endpoint;
            this.mode = apiMode;
            try {
                // A payload that is not JSON leaves cid as an empty string; the task still runs.
                JSONObject jsonObject = new JSONObject(payload);
                if (jsonObject.has("data")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // When "data" holds something other than an object, optJSONObject returns null
                    // and the resulting exception is logged here.
                    cid = dataObject.optString("cid");
                }
            } catch (Exception e) {
                logException(e, "HitGenericApiTask", context.getClass().getSimpleName());
            }
        }

        // Returns the server response, "offline" or "timedout".
        @Override
        public String doInBackground(String... strings) {
            String result = null;
            // The first execute argument is required; running with no arguments throws before the
            // try block.
            urlToDownload = strings[0];
            try {
                if (!isSeamlessDataAllowed(context)) {
                    return "offline";
                } else {
                    result = new ApiClient(context).postData(payload, endpoint, mode);
                    // A null result falls through to the final return as null; "offline" and
                    // "timedout" are returned as the same markers.
                    if (result == null || result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline")) {
                        if (result != null) {
                            if (result.equalsIgnoreCase("offline")) {
                                return "offline";
                            } else if (result.equalsIgnoreCase("timedout")) {
                                return "timedout";
                            }
                        }
                    } else {
                        return result;
                    }
                }

            } catch (Exception e) {
                logCrashToFile(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endpoint + e.toString(), SessionState.getInstance().getDeviceId(context), context, e);
                logException(e, "", "");
            }


            return result;
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPreExecute() {
        }

        // Broadcasts the success of the action, or reports the failure reason for it.
        @Override
        public void onPostExecute(String s) {
            try {


                if (s != null) {

                    // The marker strings are checked before parsing so they are reported by name
                    // instead of failing as JSON.
                    if (!s.equalsIgnoreCase("timedout") && !s.equalsIgnoreCase("offline")) {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("success")) {

                            switch (action) {
                                // Successful saves send the download URL together with the cid, so
                                // receivers can tie the file to the content.
                                case "saveToDb": {

                                    Bundle extra = new Bundle();
                                    extra.putString("urlToDownload", urlToDownload);
                                    extra.putString("cidToDelete", cid);
                                    sendLocalBroadcast("action_save_successfull", context, extra);
                                    break;
                                }
                                case "downloadContentDelete": {

                                    Bundle extra = new Bundle();
                                    extra.putString("cidToDelete", cid);
                                    sendLocalBroadcast("action_Delete_successfull", context, extra);
                                    break;
                                }

                                // There is no break here, which is harmless because this is the
                                // last case; any new case added below it would run after this one.
                                case "submitPendingResponses": {

                                    Bundle extra = new Bundle();
                                    extra.putString("cidToDelete", cid);
                                    extra.putString("urlToDownload", urlToDownload);
                                    sendLocalBroadcast("action_Pending_Submission_Successfull", context, extra);


                                    // The pending submission is deleted only after the server
                                    // reports success, so a failed send keeps it for a retry.
                                    DbManager.getInstance().deletePendingSubmission(cid, "ContentAccessed.aspx");

                                }

                            }
                        } else if (jsonObject.has("resp")) {

                            // A response with "resp" but no "success" is reported with the "resp"
                            // reason; an unknown action with "success" reports nothing.
                            reportEvent(context, action, "resp");


                        } else {
                            reportEvent(context, action, "");
                        }


                    } else // server error
                    {
                        if (s != null) {
                            if (s.equalsIgnoreCase("offline")) {
                                // error while hitting server
                                reportEvent(context, action, "offline");
                            } else if (s.equalsIgnoreCase("timedout")) {
                                // error while hitting server
                                reportEvent(context, action, "timedout");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A response that is not valid JSON is reported with the raw response string as
                // the reason.
                reportEvent(context, action, s);
            }


        }
    }





    // Posts the given payload to ContentAccessed.aspx.
    public static class ContentAccessedTask extends AsyncTask<Void, Void, String> {

        public String result;
        public Context context;
        public ApiClient client;
        public String payload = "";

        public ContentAccessedTask(Context ctx, String payload) {
            super();
            context = ctx;
            client = new ApiClient(context);
            this.payload = payload;
        }

        // Returns the server response, or "offline" when the request is not allowed.
        @Override
        public String doInBackground(Void... voids) {
            try {
                // The same "offline" marker that ApiClient can return is used here, so callers
                // cannot tell the two apart.
                if (!Utils.isSeamlessDataAllowed(context)) {
                    // not allowed
                    return "offline";
                }
                // Any exception leaves result null, so callers see null instead of a marker
                // string.
                result = client.postData(payload, "ContentAccessed.aspx", 276);

            } catch (Exception exc) {
                logException(exc, "doInBackground", ContentAccessedTask.class.getSimpleName());
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Parsing is done only for real responses; its outcome is not used beyond logging
                // parse errors.
                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    JSONObject json = new JSONObject(result);
                    if (!json.has("success")) {
                        json.has("resp");
                    }
                } else if (result != null && !result.equals("offline")) {
                    result.equals("timedout");
                }
            } catch (Exception e) {
                logException(e, "onPostExecute", ContentAccessedTask.class.getSimpleName());
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

}
