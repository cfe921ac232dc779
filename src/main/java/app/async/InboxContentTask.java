/*
 * Refreshes an inbox list held by a CmsListActivity, reading and writing many of its fields
 * directly. The background step builds a first-page request with offset "0" and page size "10"
 * from the channel id and user id, clears the activity's search text, and posts it to
 * ContentInbox.aspx. The post step rebuilds mainItems and the feed adapter only when the top
 * Inbox_id in the reply differs from the first item already shown. It copies inboxItems up to
 * inboxCount right after calling saveInboxResponse. Error text is shown only while the loading
 * view is visible and no cached or inbox items exist. Whatever the outcome, it re-enables
 * ListActivity.loadMoreInboxAllowed and stops the swipe refresh.
 */
package app.async;

import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.drona5.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.CmsListAdapter;
import app.core.SessionState;
import app.db.DbManager;
import app.widgets.HeightAnimation;
import pl.droidsonroids.gif.GifImageView;

public class InboxContentTask extends AsyncTask<String, Void, String> {

    /**
     * Set by doInBackground from the server reply. onPostExecute parses this field, which equals
     * its argument whenever the reply is neither marker, since the offline path returns without
     * setting it.
     */
    public String result;
    public AppVO appVO;

    /**
     * Reset to "10" before every request, so changes made to it before execute have no effect.
     */
    public String pageCount = "10";
    /**
     * Not assigned anywhere in this class; while it is null, every loading-view and error-text
     * step below is skipped.
     */
    public GifImageView loadingView;
    public CmsListActivity activity;

    public InboxContentTask(CmsListActivity activity, AppVO appVo) {
        this.activity = activity;
        this.appVO = appVo;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public String doInBackground(String... params) {
        try{
        // The device id is resolved through the application context for both the channel lookup
        // and the user lookup.
        String userChannelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(activity.getApplicationContext()),
                activity.getApplicationContext());
        pageCount = "10";
        String userId = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(activity.getApplicationContext()));
        activity.searchText = "";
        JSONObject r_json = activity.buildInboxJson(userChannelId, "0", pageCount, userId);
        Utils.logMessage("d", "user json", r_json.toString());
        // Offline returns the marker without touching the result field.
        if (Utils.isSeamlessDataAllowed(activity)) {
            result = activity.serverClient.sendRequest(r_json.toString(), "ContentInbox.aspx", 276);
        } else {
            return "offline";
        }
    }catch(Exception ex){
        // An exception leaves result as it was, usually null, which onPostExecute then ignores
        // apart from the closing steps.
        Utils.logException(ex, "GetInboxContent-doInBack-Ex", "ListActivity");
    }

        return result;
    }

    @Override
    public void onPostExecute(String result) {

        super.onPostExecute(result);
        try {
            if (result != null) {
                if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {

                    JSONObject jsonObject = activity.toJsonObject(this.result);
                    JSONArray allInboxDataArray = jsonObject.optJSONArray("moduleInbox");
                    // A reply without a "moduleInbox" array, or with an empty one, throws here.
                    // The outer catch logs it, so the list is not updated, but the closing steps
                    // still run.
                    JSONObject jsonInboxObj = (JSONObject) allInboxDataArray.get(0);
                    String newId = "";
                    // Without an "Inbox_id" key newId stays empty, and it is then compared with
                    // the first shown item as usual.
                    if (jsonInboxObj.has("Inbox_id")) {
                        newId = jsonInboxObj.optString("Inbox_id");
                    }
                    // Compares against the first item currently shown. An unchanged top Inbox_id
                    // means no new content, so the list is left alone. An empty list always counts
                    // as new content.
                    if (activity.mainItems.isEmpty() || !activity.mainItems.getFirst().getInbox_id().equals(newId)) {

                        // The reply is saved before the copy loop, which reads inboxItems and
                        // inboxCount from the activity.
                        activity.saveInboxResponse(result);
                        activity.mainItems.clear();
                        // Entries whose Inbox_id is already in mainItems are skipped, so ids A, B,
                        // A with inboxCount 3 leave mainItems as A, B.
                        for (int i = 0; i < activity.inboxCount; i++) {
                            if (!Utils.containsInboxId(activity.mainItems, activity.inboxItems.get(i).getInbox_id())) {
                                activity.mainItems.add(activity.inboxItems.get(i));
                            }
                        }

                        if (activity.mainItems.size() > 0) {

                            // A new adapter is built on every refresh. Both branches below then
                            // attach it, since getFeedAdapter returns the adapter just set.
                            activity.setFeedAdapter(new CmsListAdapter(activity, activity, 0, activity.mainItems, appVO));
                            if (activity.getFeedAdapter() != null) {
                                activity.getFeedAdapter().notifyDataSetChanged();
                                activity.mainRecyclerView.setAdapter(activity.getFeedAdapter());
                            } else {
                                activity.mainRecyclerView.setAdapter(activity.getFeedAdapter());
                            }


                        }
                        // Pending inbox notifications are cleared whenever new top content
                        // arrives, even when the copied list is empty.
                        DbManager.getInstance().clearPendingInboxNotifications();
                        // This extra refresh is skipped while the new-content section is visible.
                        if(activity.getFeedAdapter()!=null&&activity.newContentSection.getVisibility()!=View.VISIBLE){
                            activity.getFeedAdapter().notifyDataSetChanged();
                        }
                        String errorMsg = "";
                        try {
                            JSONObject jsonObjec = new JSONObject(result);
                            // A "resp" of "0" or "1" maps to server_unreachable, "4" to
                            // no_content, and any other value to empty. A reply without "resp"
                            // maps to no_content.
                            if (jsonObjec.has("resp")) {
                                errorMsg = jsonObjec.optString("resp");
                                if (errorMsg.equals("0") || errorMsg.equals("1")) {
                                    errorMsg = activity.getResources().getString(R.string.server_unreachable);
                                } else if (errorMsg.equals("4")) {
                                    errorMsg = activity.getResources().getString(R.string.no_content);
                                } else {
                                    errorMsg = "";
                                }
                            } else {

                                errorMsg = activity.getResources().getString(R.string.no_content);
                            }

                        } catch (Exception e) {
                            errorMsg = "";

                            Utils.logException(e, "GetInboxContent-PostExec", "ListActivity");
                        }
                        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);

                            // An empty message at this point falls back to server_unreachable
                            // before it is shown.
                            if (activity.cachedInboxItems.size() == 0 && activity.inboxItems.size() == 0) {
                                if (errorMsg.equalsIgnoreCase("")) {
                                    errorMsg = activity.getResources().getString(R.string.server_unreachable);
                                }

                                activity.contentStatsText.setText(errorMsg);
                                // The text is animated with HeightAnimation, starting from its
                                // current measured height.
                                HeightAnimation heightAnimation = new HeightAnimation(activity.contentStatsText, 1000, 0);
                                heightAnimation.setInitialHeight(activity.contentStatsText.getHeight());
                                activity.contentStatsText.startAnimation(heightAnimation);

                            }
                        }


                    }
                } else {
                        // Marker replies map "offline" to you_are_offline and "timedout" to
                        // connection_timeout_exception. They are shown under the same loading-view
                        // and empty-list conditions as above.
                        String errorMsg = "";
                        if (result.equalsIgnoreCase("offline")) {
                            errorMsg = activity.getResources().getString(R.string.you_are_offline);
                        } else if (result.equalsIgnoreCase("timedout")) {
                            errorMsg = activity.getResources().getString(R.string.connection_timeout_exception);
                        }

                        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);

                            if (activity.cachedInboxItems.size() == 0 && activity.inboxItems.size() == 0) {
                                if (errorMsg.equalsIgnoreCase("")) {
                                    errorMsg = activity.getResources().getString(R.string.server_unreachable);
                                }

                                activity.contentStatsText.setText(errorMsg);
                                HeightAnimation heightAnimation = new HeightAnimation(activity.contentStatsText, 1000, 0);
                                heightAnimation.setInitialHeight(activity.contentStatsText.getHeight());
                                activity.contentStatsText.startAnimation(heightAnimation);
                            }
                        }
                    }


            }
        } catch (Exception e) {
            Utils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
        }


        // Runs after either branch and after any caught failure, so load-more is allowed again
        // even when the refresh failed.
        ListActivity.loadMoreInboxAllowed = true;

        try {
            if (activity.getFeedAdapter() != null) {

                activity.getFeedAdapter().notifyDataSetChanged();

            }
            // Called in every case so the pull-to-refresh spinner stops; a failure here is only
            // logged.
            activity.swipeRefresh.setRefreshing(false);

        } catch (Exception e) {
            Utils.logException(e, "GetInboxContent-PostExec2", "ListActivity");
        }

    }
}
