/*
 * Sends one community action to the server and hands the raw reply to a Cordova callback. The
 * actions are setting a bookmark, setting a like, adding a comment, and listing bookmarks.
 * doInBackground wraps the positional params in {"type": action, "data": {...}}, adds the channel
 * and user ids from DbManager, picks the endpoint, and returns the reply, null, or "offline".
 * onPostExecute parses the reply and, on "success" = "1", saves bookmark and like state locally
 * before calling callback.success. Any failure in parsing or saving goes to callback.error(-1)
 * instead.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.SessionState;
import app.db.DbManager;
import app.net.tasks.ApiClient;

public class CommunityRequestTask extends AsyncTask<Void, Void, String> {

    public final String action;
    public final JSONArray params;
    public final Context context;
    public final CallbackContext callback;
    public CommunityRequestTask(String action, JSONArray params, Context context, CallbackContext callback) {
        this.action = action;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public String doInBackground(Void... objects) {
        String jsonRequest = null;
        try {
            JSONObject data = new JSONObject();
            JSONObject ob = new JSONObject();
            ob.put("type",action);
            DbManager dbManager = DbManager.getInstance();
            SessionState sessionState = SessionState.getInstance();
            // The channel id is looked up with the context as given, while the user id uses the
            // device id derived from the application context.
            data.put("channel_id",dbManager.getChannelId(sessionState.getDeviceId(context),
                    context));
            data.put("uid", dbManager.getUserId(sessionState.getDeviceId(context.getApplicationContext())));
            // For every action except the bookmark listings, params[0] is the content id. The
            // per-action value is read from params[1].
            if (!action.equals("getMyBookmark") && !action.equals("getAllUserBookmarks")) {
                data.put("cid", params.get(0));
            }
            // Any action not listed here sends only channel_id, uid and cid.
            switch (action) {
                case "setBookmark":
                    data.put("bookmark_status", params.get(1));
                    break;
                case "setLike":
                    data.put("like_status", params.get(1));
                    break;
                case "addComment":
                    data.put("user_comment", params.get(1));
                    break;
                case "getAllUserBookmarks":
                case "getMyBookmark":
                    // optInt returns 0 for a missing or non-numeric entry, so listing params [20,
                    // 10] give bookmark_id 20 and bookmark_count 10, and an empty array gives 0
                    // and 0.
                    data.put("bookmark_id", params.optInt(0));
                    data.put("bookmark_count", params.optInt(1));
                    break;
            }
            ob.put("data", data);

            // If a put above throws, jsonRequest stays null and the send below still runs with it.
            jsonRequest = ob.toString();
        } catch (
                JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
        }
        String result = null;

        try{

            if (Utils.isSeamlessDataAllowed(context)) {
                ApiClient client = new ApiClient(context);
                String url;
                // Only getMyBookmark goes to contentaction.aspx; getAllUserBookmarks shares
                // Community.aspx with the other actions.
                if (action.equals("getMyBookmark")) {
                    url = "contentaction.aspx";
                } else {
                    url = "Community.aspx";
                }
                result = client.sendRequest(jsonRequest, url,
                        276);
            } else {
                return "offline";
            }

        }catch(Exception ex){
            Utils.logException(ex,"doInBackground","CommunityRequestAsyncTask");
        }

        // Null here means the send threw, or that it returned null itself.
        return result;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);

        try {

            // A null reply, or the "offline" marker, is not a JSON object, so parsing throws and
            // the caller gets error(-1) rather than success.
            JSONObject responseObject = new JSONObject(response);
            if(responseObject.optString("success").equals("1"))
            {
                if(action.equals("setBookmark")){
                    // The status is parsed from params[1]; a non-numeric value throws, so the
                    // callback receives error even though the server reported success.
                    int status = Integer.parseInt(params.getString(1));
                    DbManager.getInstance().saveBookmark(params.getString(0),status);
                }else if(action.equals("setLike")){
                    int status = Integer.parseInt(params.getString(1));
                    int count = Integer.parseInt(responseObject.getString("like_count"));
                    // Likes use the three-argument saveBookmark, passing the server's like_count.
                    // A missing or non-numeric like_count also lands in the error path.
                    DbManager.getInstance().saveBookmark(params.getString(0),status,count);
                }
            }
            // Any reply that parses as JSON reaches success, including ones whose "success" is not
            // "1".
            callback.success(response);
        } catch (Exception e) {
            callback.error(-1);
            Utils.logException(e, "onPostExecute", "CommunityRequestAsyncTask");
        }
    }
}
