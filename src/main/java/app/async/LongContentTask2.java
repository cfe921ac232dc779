/*
 * Fetches the long content JSON of the item open in a VideoScreenActivity from
 * GetCategoryContent.aspx, then drives the activity's display, caching and error reporting from
 * the reply. fetchLongContent builds the request through buildRequest from the task's channel and
 * user ids and the activity's contentId. handleLongContent parses a usable reply into
 * activity.cachedData. Whether cachedData then has a non-empty cid decides between showing and
 * caching the content, or disabling the screen or falling back to the database. fetchUpNextContent
 * runs in a finally block, followed by fnProcessOnLongJsonResponse with the categoryId given to
 * the constructor.
 */
package app.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.widgets.HeightAnimation;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.drona5.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the long content JSON of a content item for {@link VideoScreenActivity}.
 */
public class LongContentTask2 extends AsyncTask {

    /**
     * Holds the reply from the last fetch. It keeps its old value when the send throws, which is
     * null for a new task.
     */
    public String response;
    public VideoScreenActivity activity;

    /**
     * Not sent with the request; it is only passed to fnProcessOnLongJsonResponse after handling.
     */
    public String categoryId;
    public String userId;
    public String channelId;

    public LongContentTask2(VideoScreenActivity activity, String categoryId, String userId, String channelId) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.userId = userId;
        this.channelId = channelId;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The arguments are ignored; every value comes from the task's fields and the activity.
     * Returns the reply, "offline" without sending when network use is not allowed, or the
     * unchanged response field when the send throws.
     */
    public String fetchLongContent(String... category) {

        // The content id of the item opened in the activity is the value sent as cid.
        JSONObject jshiveMobileStats = this.buildRequest(this.channelId, activity.contentId, this.userId);

        try {
            if (Utils.isSeamlessDataAllowed(activity)) {
                // A new ApiClient bound to the activity is created for each fetch.
                response = new ApiClient(activity).sendRequest(jshiveMobileStats.toString(), "GetCategoryContent.aspx", 276);
            } else
                return "offline";
        } catch (Exception e) {
            Utils.logCrashToFile(9087, "Error in GetKnowledgeFeedLongJsonAsync VideoScreenActivity_New :GetCategoryContent.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
            Utils.logException(e, "", "");
        }
        return response;

    }

    /**
     * Runs on the UI thread. The reply is classified as timedout, offline, a resp status, or
     * content to parse. Notifications for timeout, offline and resp 0 are raised only when the
     * screen was opened neither from the cache nor from downloads.
     */
    public void handleLongContent(String response) {
        super.onPostExecute(response);
        try {
            /**
             * Show data from cache or from Detail Json by checking the
             * response
             */
            if (response != null) {
                // A reply without a quoted "resp" key is taken as content and replaces
                // activity.cachedData. A null response matches no branch, so the cid check below
                // runs on whatever cachedData already held.
                if (!response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("offline") && !response.contains("\"resp\"")) {
                    activity.cachedData = activity.parseDataVO(activity.parseJson(response));
                } else if (response.equalsIgnoreCase("timedout")) {
                    if (!activity.fromCache && !activity.fromDownloads) {
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                    }
                } else if (response.equalsIgnoreCase("offline")) {
                    if (!activity.fromCache && !activity.fromDownloads) {
                        NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                        activity.statusInfoText.setText(activity.getResources().getString(R.string.you_are_offline));
                        activity.statusInfoText.setVisibility(View.VISIBLE);
                        // The offline message is set and made visible first, so the 700 ms
                        // HeightAnimation starts from its current height.
                        HeightAnimation animation = new HeightAnimation(activity.statusInfoText, 700, 0);
                        animation.setInitialHeight(activity.statusInfoText.getHeight());
                        activity.statusInfoText.startAnimation(animation);
                    }
                } else if (response.contains("resp")) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String resp = jObject.optString("resp");
                        // resp 0 raises a server-error notification only on a network-opened
                        // screen. resp 2 shows content-not-available even when opened from cache
                        // or downloads. Other codes do nothing here.
                        if (resp.equals("0") && !activity.fromCache && !activity.fromDownloads) {
                            NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0, false, "");
                        } else if (resp.equals("2")) {
                            activity.statusInfoText.setVisibility(View.VISIBLE);
                            activity.statusInfoText.setText(activity.getResources().getString(R.string.content_not_available));
                            HeightAnimation animation = new HeightAnimation(activity.statusInfoText, 700, 0);
                            animation.setInitialHeight(activity.statusInfoText.getHeight());
                            activity.statusInfoText.startAnimation(animation);
                        }

                    } catch (JSONException e) {
                        Utils.logException(e, "onPostExecute", "GetLongJsonAsync");
                    }

                }
            }
            // A non-empty cid in cachedData counts as displayable content, whether it came from
            // this reply or was already present.
            if (activity.cachedData.getCid().length() > 0) {
                activity.displayContent();
                activity.bottomRecommendSection.setClickable(true);
                activity.syncDownloadedState();

                DatabaseHelper.getInstance(this.activity);
                // Caching uses the session's current DataVO. A network-opened screen stores it as
                // temporary JSON under activity.contentId, a cache-opened screen overwrites its
                // saved copy under the session cid, and a downloads-opened screen saves it as long
                // JSON. Outside downloads mode, session data with an empty cid is not cached.
                if (!activity.fromDownloads) {
                    if (SessionState.getInstance().getData() != null) {

                        if (!SessionState.getInstance().getData().getCid().equals("")) {
                            if (!activity.fromCache) {


                                DbManager.getInstance().cacheTempJson(activity.contentId, SessionState.getInstance().getData());
                            } else {
                                //we need to update the cache data over here
                                DbManager.getInstance().saveDataVO(SessionState.getInstance().getData().getCid(), SessionState.getInstance().getData());

                            }
                        }
                    }
                } else
                    DbManager.getInstance().
                            saveLongJson
                                    (
                                            SessionState.getInstance().getData().getCid(),
                                            SessionState.getInstance().getData()
                                    );

            } else {
                // With no content, a network-opened screen hides its video and bottom bar and
                // makes its action sections unclickable, while cache or downloads screens reload
                // from the database instead.
                if (!activity.fromCache && !activity.fromDownloads) {

                    activity.videoLayout.setVisibility(View.GONE);

                    activity.bottomBarButtonSection.setVisibility(View.GONE);
                    activity.worthItSection.setClickable(false);
                    activity.bookmarkSection.setClickable(false);
                    activity.topBarCommentSection.setClickable(false);
                    activity.downloadSection.setClickable(false);
                    // For type "ig", in any case, the activity is closed one second later through
                    // a Handler on the current thread's looper.
                    if (SessionState.getInstance().getData().getType().equalsIgnoreCase("ig")) {
                        final int SPLASH_TIME_OUT = 1000;

                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, SPLASH_TIME_OUT);

                    }

                } else {
                    activity.loadDataFromDb();

                }

            }
            // The progress dots are hidden on both the content and the no-content paths.
            if (activity.progressDotsLayout.getVisibility() == View.VISIBLE) {
                activity.progressDotsLayout.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            // Any exception above falls back to loading from the database and is then logged.
            activity.loadDataFromDb();
            Utils.logCrashToFile(9087, "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoScreenActivity_New :GetCategoryContent.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);


        } finally {
            // Runs whether or not handling threw, with cachedData as it stands, which may still be
            // the previous content.
            activity.fetchUpNextContent(activity.cachedData);

        }


        // Runs after the finally block, unless the catch above or that block throws.
        activity.fnProcessOnLongJsonResponse(categoryId);

    }

    /**
     * Providing JSON structure that is sent to the server in the request.
     *
     * @param channelId - channel ID of the user
     * @param userId    - userID of the used
     * @return - JSON object representing the neccessary details
     */
    public JSONObject buildRequest(String channelId, String contentId, String userId) {
        // Builds {"type":"longContentJson","data":{"uid","channel_id","cid"}}, where contentId is
        // the item to fetch. A JSONException is only logged, and whatever had been filled in by
        // then is returned.
        JSONObject dataJson = new JSONObject();
        JSONObject jshiveObj = new JSONObject();

        /*
         * Encapsulate data into dataJson.
         */
        try {
            dataJson.put("uid", userId);
            dataJson.put("channel_id", channelId);
            dataJson.put("cid", contentId);

            /*
             * Encapsulate dataJson in the JHive object
             */
            jshiveObj.put("type", "longContentJson");
            jshiveObj.put("data", dataJson);

        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }

        return jshiveObj;

    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchLongContent((String[]) params);
    }

    @Override
    public void onPostExecute(Object o) {
        handleLongContent((String) o);

    }
}
