/*
 * Fetches the full ("longContentJson") content of the item open in a CMSDetailAudioActivity and
 * applies it to that screen. fetchContent builds the request through buildRequest from the
 * activity's cid and the uid and channel id given to the constructor, then posts it to
 * GetCategoryContent.aspx or returns "offline". showResult reports timeout, offline and "resp"
 * statuses, parses any other payload into activity.cachedData, and either loads and stores that
 * data or falls back to the database. Whatever happens, it ends by calling loadUpNextContent and
 * then processLongJsonResponse with the section id.
 */
package app.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.drona5.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.widgets.HeightAnimation;

public class LongContentTask extends AsyncTask<String, Void, String> {
    public CMSDetailAudioActivity activity;
    /**
     * Passed through untouched to activity.processLongJsonResponse at the end of showResult.
     */
    public String sectionId;
    public String uid;
    public String channelId;
    /**
     * Starts null; stays null when the request throws, and that null reaches showResult.
     */
    public String result;

    public LongContentTask(CMSDetailAudioActivity activity, String sectionId, String uid, String channelId) {
        this.activity = activity;
        this.sectionId = sectionId;
        this.uid = uid;
        this.channelId = channelId;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns "offline" without contacting the server when Utils.isSeamlessDataAllowed is false; a
     * thrown exception is logged and leaves the result field unchanged.
     */
    public String fetchContent(String... params) {
            // The value sent as the content id is the cid of the item opened in the activity.
            String cid = activity.cid;
            JSONObject jsonObject = buildRequest(channelId, cid, uid);
            try {
                ApiClient serverClient;
                if (Utils.isSeamlessDataAllowed(activity)) {
                    serverClient = new ApiClient(activity);
                    result = serverClient.sendRequest(jsonObject.toString(), "GetCategoryContent.aspx", 276);
                } else {
                    return "offline";
                }
            } catch (Exception e) {
                Utils.logCrashToFile(9087, "Error in GetKnowledgeFeedLongJsonAsync CMSDetailAudioActivity_New :GetCategoryContent.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
                Utils.logException(e, "", "");
            }
        return result;
    }

    public void showResult(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                // A quoted "resp" key marks a server status; such results, like the two sentinels,
                // never replace cachedData.
                if (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline") || result.contains("\"resp\"")) {
                    if (result.equalsIgnoreCase("timedout")) {
                        // Timeout and offline notifications are suppressed when the screen was
                        // opened from cache or from saved downloads, since content can still show
                        // from local data.
                        if ((!activity.callFromCache) && (!activity.callFromSavedDownloads)) {
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                        }
                    } else if (result.equalsIgnoreCase("offline")) {
                        if ((!activity.callFromCache) && (!activity.callFromSavedDownloads)) {
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                            activity.statusInfoText.setText(activity.getResources().getString(R.string.you_are_offline));
                            activity.statusInfoText.setVisibility(View.VISIBLE);
                            HeightAnimation statusAnim = new HeightAnimation(activity.statusInfoText, 700, 0);
                            statusAnim.setInitialHeight(activity.statusInfoText.getHeight());
                            activity.statusInfoText.startAnimation(statusAnim);
                        }
                    } else if (result.contains("resp")) {
                        try {
                            JSONObject respObject = new JSONObject(result);
                            String respCode = respObject.optString("resp");
                            if (respCode.equals("0")) {
                                if ((!activity.callFromCache) && (!activity.callFromSavedDownloads)) {
                                    NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0, false, "");
                                }
                            } else if (respCode.equals("2")) {
                                activity.statusInfoText.setVisibility(View.VISIBLE);
                                activity.statusInfoText.setText(activity.getResources().getString(R.string.content_not_available));
                                HeightAnimation statusAnim = new HeightAnimation(activity.statusInfoText, 700, 0);
                                statusAnim.setInitialHeight(activity.statusInfoText.getHeight());
                                activity.statusInfoText.startAnimation(statusAnim);
                            }
                        } catch (JSONException e) {
                            Utils.logException(e, "onPostExecute", "GetLongJsonAsync");
                        }
                    }
                } else {
                    // Only a real payload replaces cachedData; after a status or a null result the
                    // previous cachedData decides what happens next.
                    activity.cachedData = activity.parseDataVO(activity.parseJson(result));
                }
            }
            // A non-empty cid in cachedData counts as usable content, whether it came from this
            // response or was already loaded.
            if (activity.cachedData.getCid().length() > 0) {
                activity.loadCurrentData();
                activity.bottomRecommendSection.setClickable(true);
                activity.recordContentAccess();
                DatabaseHelper.getInstance(activity);
                // Storage depends on how the screen was opened: a fresh open caches temp JSON
                // keyed by activity.cid, a cache open saves the DataVO, and a saved-downloads open
                // saves the long JSON, the last two keyed by the session data's cid.
                if (!activity.callFromSavedDownloads) {
                    if (SessionState.getInstance().getData() != null) {
                        if(!SessionState.getInstance().getData().getCid().equals("")) {
                                if (!activity.callFromCache) {
                                    DbManager.getInstance().cacheTempJson(activity.cid, SessionState.getInstance().getData());
                                } else {
                                    DbManager.getInstance().saveDataVO(SessionState.getInstance().getData().getCid(), SessionState.getInstance().getData());
                                }
                            }
                        }
                } else {
                    DbManager.getInstance().saveLongJson(SessionState.getInstance().getData().getCid(), SessionState.getInstance().getData());
                }
            } else if (!activity.callFromCache && !activity.callFromSavedDownloads) {
                activity.videoLayout.setVisibility(View.GONE);
                activity.bottomBarSection.setVisibility(View.GONE);
                activity.shareDownloadSection.setClickable(false);
                activity.bookmarkSection.setClickable(false);
                activity.topbarCommentSection.setClickable(false);
                activity.insideDownloadSection.setClickable(false);
                if (SessionState.getInstance().getData().getType().equalsIgnoreCase("ig")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 1000);
                }
            } else {
                // Opened from cache or downloads without usable content, the screen falls back to
                // its stored copy.
                activity.loadDataFromDb();
            }
            if (activity.progressDotsLayout.getVisibility() == View.VISIBLE) {
                activity.progressDotsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception in the steps above also falls back to the database copy before
            // logging.
            activity.loadDataFromDb();
            Utils.logCrashToFile(9087, "Error in PostExecute GetKnowledgeFeedLongJsonAsync CMSDetailAudioActivity_New :GetCategoryContent.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
        } finally {
            // Runs on every path, including after an exception, so the up-next section is always
            // built from whatever cachedData holds.
            activity.loadUpNextContent(activity.cachedData);
        }

        // Runs after the try block completes, following the up-next load.
        activity.processLongJsonResponse(sectionId);
    }

    /**
     * Wraps uid, channel_id and cid in a "data" object under type "longContentJson"; a
     * JSONException is logged and the partly filled object is still returned.
     */
    public JSONObject buildRequest(String channelId, String cid, String uid) {
        JSONObject json = new JSONObject();
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("uid", uid);
            json_data.put("channel_id", channelId);
            json_data.put("cid", cid);
            json.put("type", "longContentJson");
            json.put("data", json_data);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return json;
    }

    @Override
    public String doInBackground(String... params) {
            String result = fetchContent(params);
            return result;
    }

    @Override
    public void onPostExecute(String result) {
        showResult(result);
    }
}
