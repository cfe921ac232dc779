/*
 * Runs one filtered content fetch for a CmsListActivity as an AsyncTask, writing results straight
 * into the activity's lists and views. onPreExecute shows the thumbnail spinner and doInBackground
 * delegates to fetchContent, which picks one of two server requests by SessionState.isLoaded().
 * When not loaded it asks GetCategoryContent.aspx for a category page and fills filterResultItems;
 * when loaded it asks ContentInbox.aspx for inbox items and fills searchResults. onPostExecute
 * delegates to showResult, which branches on the same isLoaded flag and maps the response string
 * (null, "offline", "timedout", a "resp" status or a content payload) to a status message, a
 * result list and status-bar animations.
 */
package app.async;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.SessionState;
import app.db.DbManager;
import app.widgets.HeightAnimation;
import pl.droidsonroids.gif.GifImageView;

public class FilteredContentTask extends AsyncTask<String, Void, String> {
    /**
     * Owning screen; both phases read and mutate its public fields (lists, visibleLimit,
     * totalResultCount, status views), so the activity must outlive the task.
     */
    public CmsListActivity activity;
    public String response;
    /**
     * Stays -1 unless total_result_count parses as an integer; it is only set in the category
     * branch.
     */
    public int totalCount = -1;
    /**
     * Looked up once in the constructor, so the activity's layout must already contain
     * thumbnailprogress when the task is created.
     */
    public GifImageView progressView;

    public FilteredContentTask(CmsListActivity activity) {
        super();
        this.activity = activity;
        progressView = (GifImageView) activity.findViewById(R.id.thumbnailprogress);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // The new-content banner is hidden with a zoom-out only when currently visible, so a
            // second run does not replay the animation.
            if (activity.newContentSection.getVisibility() == View.VISIBLE) {
                activity.newContentSection.setVisibility(View.GONE);
                Animation zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
                activity.newContentSection.startAnimation(zoom_out);
            }
            progressView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any view error here is logged and the fetch still proceeds.
            Utils.logException(e, "onPreExecute", "GetFilteredContents");
        }
    }
    /**
     * Runs on the worker thread and returns either null (any exception), the sentinels "offline"
     * or "timedout", a synthetic {"resp":"4"} for an empty list, or the raw server JSON;
     * showResult keys its whole behaviour off these values.
     */
    public String fetchContent(String... params) {
        // Device id and user id are stored on the activity as a side effect before any request is
        // built.
        activity.deviceId = SessionState.getInstance().getDeviceId(activity);
            activity.userId = DbManager.getInstance().getUserId(activity.deviceId);
            try {
                String client_id = "";
                // isLoaded() selects the request: false builds a category request, true builds an
                // inbox request; showResult uses the same flag to pick which list to display.
                if (!SessionState.getInstance().isLoaded()) {
                    JSONObject json = new JSONObject();
                    JSONObject json_data = new JSONObject();
                    json.put("type", "shortContentJson");
                    json_data.put("cat_id", CmsListActivity.currentCategoryId);
                    json_data.put("uid", DbManager.getInstance().getUserId(activity.deviceId));
                    client_id = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext());
                    json_data.put("channel_id", client_id);
                    // The category request always asks for the first page: start index 0 with 10
                    // items expected.
                    json_data.put("start_index", "0");
                    json_data.put("expected_size", "10");
                    json_data.put("filter_type", SessionState.getInstance().getFilterType());
                    json_data.put("search_text", activity.searchText);
                    json.put("data", json_data);
                    String jsonStr = json.toString();
                    // When Utils.isSeamlessDataAllowed returns false no request is made and the
                    // result is the "offline" sentinel.
                    if (Utils.isSeamlessDataAllowed(activity)) {
                        response = activity.serverClient.sendRequest(jsonStr, "GetCategoryContent.aspx", 276);
                        // Only a real payload is parsed; null, "offline" and "timedout" are
                        // returned unchanged so showResult can report them.
                        if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                            JSONObject responseJSON = new JSONObject(response);
                            try {
                                // optString yields "" for a missing key, and parseInt("") throws
                                // NumberFormatException, which is caught so parsing continues with
                                // totalCount still -1.
                                totalCount = Integer.parseInt(responseJSON.optString("total_result_count"));
                            } catch (NumberFormatException e) {
                                Utils.logException(e, "doInBackground", "GetFilteredContents");
                            }
                            if (responseJSON.has("module_content")) {
                                JSONArray jsonArray = responseJSON.optJSONArray("module_content");
                                if (jsonArray != null) {
                                    if (jsonArray.length() <= 0) {
                                        // An empty module_content array is rewritten as a resp
                                        // status of "4"; since that is neither "0" nor "1",
                                        // showResult shows the no-filtered-content message.
                                        response = "{\"resp\":\"4\"}";
                                        activity.totalResultCount = -1;
                                    } else {
                                        DataVO dataVO;
                                        for (int i = 0; i < jsonArray.length(); ++i) {
                                            JSONObject contentJSON = (JSONObject) jsonArray.get(i);
                                            String cid = contentJSON.optString("cid");
                                            dataVO = activity.serverClient.parseContent(SessionState.getInstance().getContent().getMap(), contentJSON, cid, false, true, false, "", "");
                                            // Items already in filterResultItems (by
                                            // DataVO.equals) are skipped, so repeated runs append
                                            // only new entries.
                                            if (!activity.filterResultItems.contains(dataVO))
                                                activity.filterResultItems.add(dataVO);
                                        }
                                    }
                                }
                            }
                            // visibleLimit becomes min(size, 10): 7 collected items give 7, while
                            // 23 give 10.
                            if (activity.filterResultItems.size() < 10) {
                                activity.visibleLimit = activity.filterResultItems.size();
                                Utils.logMessage("d", "limit to show=", activity.visibleLimit + "");
                            } else
                                activity.visibleLimit = 10;
                        }
                    } else {
                        response = "offline";
                    }
                } else {
                    JSONObject json = new JSONObject();
                    // Inbox request: it starts at inbox id "0", asks for 15 entries and sends an
                    // empty search text instead of the activity's search text.
                    client_id = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext());
                    json.put("inbox_id", "0");
                    json.put("uid", DbManager.getInstance().getUserId(activity.deviceId));
                    json.put("channel_id", client_id);
                    json.put("inbox_count", "15");
                    json.put("filter_type", SessionState.getInstance().getFilterType());
                    json.put("search_text", "");
                    String jsonStr = json.toString();
                    if (Utils.isSeamlessDataAllowed(activity)) {
                        response = activity.serverClient.sendRequest(jsonStr, "ContentInbox.aspx", 276);
                        if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                            JSONObject responseJSON = new JSONObject(response);
                            try {
                                if (responseJSON.has("moduleInbox")) {
                                    JSONArray jsonArray = responseJSON.optJSONArray("moduleInbox");
                                    JSONObject contentJSON;
                                    DataVO dataVO;
                                    String cid;
                                    if (jsonArray != null) {
                                        if (jsonArray.length() <= 0) {
                                            String exceptionMsg = activity.getResources().getString(R.string.no_content);
                                            response = "{\"resp\":\"4\"}";
                                            activity.totalResultCount = -1;
                                        } else {
                                            for (int i = 0; i < jsonArray.length(); ++i) {
                                                contentJSON = (JSONObject) jsonArray.get(i);
                                                // Each inbox entry wraps the actual content object
                                                // under content_json, which is what parseContent
                                                // receives.
                                                contentJSON = contentJSON.optJSONObject("content_json");
                                                cid = contentJSON.optString("cid");
                                                dataVO = activity.serverClient.parseContent(SessionState.getInstance().getContent().getMap(), contentJSON, cid, false, true, false, "", "");
                                                // Deduplication here is by cid through
                                                // Utils.containsCid rather than by DataVO equality.
                                                if (!Utils.containsCid(activity.searchResults, dataVO.getCid()))
                                                    activity.searchResults.add(dataVO);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure in the inbox loop is logged but the items added
                                // before it stay, and visibleLimit is still recomputed below.
                                Utils.logException(e, "doInBackground", "GetFilteredContents");
                            }
                            // Same min(size, 10) rule as the category branch, applied to
                            // searchResults.
                            if (activity.searchResults.size() < 10) {
                                activity.visibleLimit = activity.searchResults.size();
                                Utils.logMessage("d", "limit to show=", activity.visibleLimit + "");
                            } else
                                activity.visibleLimit = 10;
                        }
                    } else {
                        response = "offline";
                    }
                }
            } catch (Exception e) {
                // Any failure while building the request or parsing the category response is
                // logged and turned into a null result, which showResult reports as no content.
                Utils.logCrashToFile(9078, "Error GetFilteredContents in ListActivity: Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
                return null;
            }
        return response;
    }

    /**
     * Runs on the UI thread; the two halves mirror each other, the not-loaded half working on
     * filterResultItems and the loaded half on searchResults.
     */
    public void showResult(String response) {
        super.onPostExecute(response);
        int count;
        try {
            if (!SessionState.getInstance().isLoaded()) {
                // The filter label is refreshed from SessionState before the response is examined,
                // since a status outcome later clears the filter type.
                activity.showFilterLabel(SessionState.getInstance().getFilterType());
                if (response == null) {
                    // A null result means fetchContent failed; only the message is set and the
                    // spinner hidden, with no status-bar animation.
                    activity.contentStatsText.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                    if (progressView != null && progressView.getVisibility() == View.VISIBLE)
                        progressView.setVisibility(View.GONE);
                } else {
                    JSONObject responseJSON = null;
                    if (response.equals("offline")) {
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
                    } else if (!response.equals("timedout")) {
                        try {
                            responseJSON = new JSONObject(response);
                        } catch (Exception e) {
                            Utils.logException(e, "onPostExecute", "GetFilteredContents");
                        }
                        if (responseJSON.has("resp")) {
                            // resp "0" or "1" is reported as server unreachable; any other code,
                            // including the synthetic "4", means no content.
                            if (responseJSON.optString("resp").equals("0") || responseJSON.optString("resp").equals("1"))
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));
                            else {
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                                // On a no-content status the list is refreshed from searchResults,
                                // not filterResultItems.
                                activity.setSearchResults(activity.searchResults, false);
                            }
                        } else {
                            // A payload without "resp" updates the list only if something was
                            // collected; with nothing collected, only the load-more flag below
                            // changes.
                            if (activity.filterResultItems.size() > 0) {
                                activity.filterText.setVisibility(View.VISIBLE);
                                if (progressView != null && progressView.getVisibility() == View.VISIBLE)
                                    progressView.setVisibility(View.GONE);
                                // The status text is hidden only when it still shows the
                                // no-filtered-content message, so offline or timeout text left
                                // from an earlier run stays.
                                if (activity.contentStatsText.getVisibility() == View.VISIBLE) {
                                    if (activity.contentStatsText.getText().equals(activity.getResources().getString(R.string.no_filtered_content_available)))
                                        activity.contentStatsText.setVisibility(View.GONE);
                                }
                                activity.setSearchResults(activity.filterResultItems, false);
                            }
                            Utils.logMessage("d", "size of mainVo list", "=" + activity.mainItems.size());
                            // Set for every parsed payload without "resp", even an empty one,
                            // which re-enables category paging in ListActivity.
                            ListActivity.loadMoreCategoryAllowed = true;
                        }
                    } else
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                    // On every error or status outcome, the status bar collapses over 1000 ms, the
                    // filter type is cleared and the spinner is hidden.
                    if (response.equals("offline") || response.equals("timedout") || ((responseJSON != null) && responseJSON.has("resp"))) {
                        HeightAnimation anim = new HeightAnimation(activity.contentStatsText, 1000, 0);
                        SessionState.getInstance().setFilterType("");
                        anim.setInitialHeight(activity.contentStatsText.getHeight());
                        activity.contentStatsText.startAnimation(anim);
                        // In this branch the filter label is kept visible after a status outcome,
                        // unlike the loaded branch, which hides it.
                        activity.filterText.setVisibility(View.VISIBLE);
                        if (progressView != null && progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);
                    }
                    // When the collected item count is within visibleLimit and the status text is
                    // showing, a shorter 500 ms animation runs on it, but only for a parsed
                    // payload without "resp".
                    count = activity.filterResultItems.size();
                    if (count <= activity.visibleLimit)
                        if ((activity.contentStatsText.getVisibility() == View.VISIBLE)) {
                            if (!((response.equals("offline")) || (response.equals("timedout"))) && ((responseJSON != null) && (!responseJSON.has("resp")))) {
                                HeightAnimation anim = new HeightAnimation(activity.contentStatsText, 500, 1);
                                anim.setInitialHeight(activity.contentStatsText.getHeight());
                                activity.contentStatsText.startAnimation(anim);
                            }
                        }
                }
            } else {
                // This inner try keeps a failure in the loaded branch from skipping addMenuLayout
                // below.
                try {
                    if (response == null) {
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.no_searchContent_available));
                        if (progressView != null && progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);
                    } else {
                        JSONObject responseJSON = null;
                        if (response.equals("offline")) {
                            activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
                        } else if (!response.equals("timedout")) {
                            try {
                                responseJSON = new JSONObject(response);
                            } catch (Exception e) {
                                Utils.logException(e, "onPostExecute", "GetFilteredContents");
                            }
                            // Same status mapping as the other branch, but the no-content case
                            // uses the search-specific message.
                            if (responseJSON.has("resp")) {
                                if (responseJSON.optString("resp").equals("0") || responseJSON.optString("resp").equals("1")) {
                                    activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));
                                } else {
                                    activity.contentStatsText.setText(activity.getResources().getString(R.string.no_searchContent_available));
                                    activity.setSearchResults(activity.searchResults, false);
                                }
                            } else {
                                if (activity.searchResults.size() > 0) {
                                    if (progressView != null && progressView.getVisibility() == View.VISIBLE)
                                        progressView.setVisibility(View.GONE);
                                    if (activity.contentStatsText.getVisibility() == View.VISIBLE) {
                                        // Hides the status text only if it still shows the
                                        // no-search-content message.
                                        if (activity.contentStatsText.getText().equals(activity.getResources().getString(R.string.no_searchContent_available)))
                                            activity.contentStatsText.setVisibility(View.GONE);
                                    }
                                    activity.setSearchResults(activity.searchResults, false);
                                }
                                Utils.logMessage("d", "size of mainVo list", "=" + activity.mainItems.size());
                                ListActivity.loadMoreCategoryAllowed = true;
                            }
                        } else
                            activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                        // Status outcomes collapse the status bar and clear the filter type as in
                        // the other branch, but here the filter label is hidden.
                        if (response.equals("offline") || response.equals("timedout") || ((responseJSON != null) && responseJSON.has("resp"))) {

                            HeightAnimation anim = new HeightAnimation(activity.contentStatsText, 1000, 0);
                            SessionState.getInstance().setFilterType("");
                            anim.setInitialHeight(activity.contentStatsText.getHeight());
                            activity.contentStatsText.startAnimation(anim);
                            activity.filterText.setVisibility(View.GONE);
                            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                progressView.setVisibility(View.GONE);
                            }
                        }

                        // Uses searchResults for the visibleLimit comparison, matching the list
                        // filled in the inbox branch.
                        count = activity.searchResults.size();
                        if (count <= activity.visibleLimit) {
                            if ((activity.contentStatsText.getVisibility() == View.VISIBLE)) {
                                if (!((response.equals("offline")) || (response.equals("timedout"))) && ((responseJSON != null) && (!responseJSON.has("resp"))))
                                {
                                    HeightAnimation anim = new HeightAnimation(activity.contentStatsText, 500, 1);
                                    anim.setInitialHeight(activity.contentStatsText.getHeight());
                                    activity.contentStatsText.startAnimation(anim);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utils.logCrashToFile(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
                }
            }
            // Reached after either branch when no exception escapes; an exception in the
            // not-loaded branch jumps to the outer catch and skips it.
            activity.addMenuLayout();
        } catch (Exception e1) {
            Utils.logCrashToFile(9078, "Error PostExecute GetFilteredContents in ListActivity: Community.aspx" + e1.toString(), SessionState.getInstance().getDeviceId(activity), activity, e1);
        }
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
