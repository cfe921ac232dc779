/*
 * Fetches one content item in the background through the activity's API client, passing the
 * content id to the request builder. doInBackground returns the raw reply, or "offline" when
 * seamless data is not allowed. onPostExecute ignores null, "offline" and "timedout" and parses
 * the rest. When the reply has no "resp" key but has a "content_json" object, that object is
 * parsed into a DataVO. The DataVO is stored on the activity and in the session before the
 * activity is asked to bind its card.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONObject;

import java.util.ArrayList;

import app.core.SessionState;

public class AudioContentTask extends AsyncTask<Void, Void, String> {

    public Context context;
    public String contentId;
    public CMSDetailAudioActivity activity;


    public AudioContentTask(CMSDetailAudioActivity activity, Context mContext, String cid) {
        this.activity = activity;
        this.context = mContext;
        this.contentId = cid;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(Void... params) {
        // If this check fails, no request is built or sent.
        if (Utils.isSeamlessDataAllowed(context)) {
            String result = null;
            try {

                JSONObject r_json =
                        Utils.buildShortJsonRequest(context,contentId);


                result = activity.apiClient.sendRequest(r_json.toString(),
                        "contentaction.aspx",
                        9065);
                // Any non-null reply, including the two marker strings, comes back unchanged. A
                // null reply, or an exception from building or sending the request, reaches the
                // final return with result still null.
                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    return result;
                } else if (result != null && result.equals("offline")) {

                    return "offline";
                } else if (result != null && result.equals("timedout")) {

                    return "timedout";
                }
            } catch (Exception ex) {


            }
            return result;
        } else {
            return "offline";
        }


    }

    @Override
    public void onPostExecute(String result) {

        try {
            if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String errorCode = "";

                    // A reply carrying "resp" is treated as a status reply, so "content_json" is
                    // not examined even if it is present.
                    if (jsonObject.has("resp")) {

                        errorCode = jsonObject.optString("resp");

                    } else {

                        if (jsonObject.has("content_json")) {

                            JSONObject contentObj = jsonObject.getJSONObject("content_json");
                            // The id handed to parseContent is the "cid" inside the content
                            // object, not this task's contentId. An object without "cid" yields an
                            // empty string from optString.
                            DataVO youMayLikeData =
                                    activity.apiClient.parseContent(SessionState.getInstance().getContent().getMap(),
                                            contentObj, contentObj.optString("cid"), false, true,
                                            false, "", "Push_Notification_Content_Showing");


                            // Both the activity field and the session extra data are set before
                            // bindYouMightLikeCard is called.
                            activity.youMightLikeData = youMayLikeData;
                            SessionState.getInstance().setExtraData(youMayLikeData);
                            activity.bindYouMightLikeCard();
                        }
                    }
                } catch (Exception ex) {
                    // Errors while parsing the reply are logged. The outer catch only absorbs
                    // anything thrown outside this inner block.
                    Utils.logException(ex,"","");


                }


            }
        } catch (Exception ex) {

        }


    }
}
