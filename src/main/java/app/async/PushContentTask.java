/*
 * Fetches a push notification's content in the background and hands it to the video screen on the
 * main thread. doInBackground calls fetchContent, which posts a short JSON request through the
 * activity's requestHelper only when Utils.isSeamlessDataAllowed permits, and otherwise yields
 * "offline". onPostExecute passes the string to showContent, which ignores null and the "offline"
 * and "timedout" markers. For a JSON reply that carries content_json, it parses the related data,
 * stores it on the activity and in SessionState, and then calls setupRelatedContent.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;

import org.json.JSONObject;

import app.core.SessionState;

public class PushContentTask extends AsyncTask {
    public String pushId;
    public Context context;
    public VideoScreenActivity activity;

    public PushContentTask(VideoScreenActivity videoScreenActivity, Context context, String pushId) {
        this.activity = videoScreenActivity;
        this.context = context;
        this.pushId = pushId;
    }

    public String fetchContent(Void... params) {
        String response = null;
        if (Utils.isSeamlessDataAllowed(context)) {
            try {
                JSONObject contentData = Utils.buildShortJsonRequest(context, pushId);
                response = activity.requestHelper.sendRequest(contentData.toString(), "contentaction.aspx", 9065);
                // An exception while building or sending leaves response as it was, so the task
                // can end with null and showContent then does nothing.
                if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                    return response;
                } else if (response != null && response.equals("offline")) {
                    response = "offline";
                } else if (response != null && response.equals("timedout")) {
                    response = "timedout";
                }
            } catch (Exception e) {
            }
        } else {
            response = "offline";
        }
        return response;

    }

    public void onPreExecute() {
        super.onPreExecute();
    }

    public Object doInBackground(Object[] params) {

        // The params are cast to Void[] only to match the signature, and fetchContent never reads
        // them.
        return fetchContent((Void[]) params);
    }

    public void onPostExecute(Object result) {
        showContent((String) result);

    }

    public void showContent(String result) {


        try {
            if (result != null && result.equals("offline")) {
            } else if (result != null && result.equals("timedout")) {
            } else {
                if (result != null) {
                    try {
                        JSONObject mainObj = new JSONObject(result);
                        JSONObject contentObj = null;
                        if (mainObj.has("resp")) {
                            String resp = mainObj.optString("resp");
                        } else if (mainObj.has("content_json")) {
                            // This branch runs only when the reply has no resp key, because resp
                            // is tested first even though nothing is done with it.
                            contentObj = mainObj.getJSONObject("content_json");
                            activity.relatedData = activity.requestHelper.parseContent(SessionState.getInstance().getContent().getMap(), contentObj, contentObj.optString("cid"), false, true, false, "", "Push_Notification_Content_Showing");
                            SessionState.getInstance().setExtraData(activity.relatedData);
                            activity.setupRelatedContent();
                        }

                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
