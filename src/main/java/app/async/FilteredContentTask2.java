/*
 * Fetches one page of content on a background thread and shows it in the given ListActivity,
 * choosing between two modes by SessionState.isLoaded(). In the loaded mode it asks
 * ContentInbox.aspx for up to 15 inbox items and merges them into activity.searchResults by cid.
 * Otherwise it asks GetCategoryContent.aspx for ten items of ListActivity.categoryId that match
 * the filter type and search text, and merges them into activity.filterList. fetchFilteredContent
 * also sets activity.displayCount and may replace an empty page with a synthetic {"resp":"4"}
 * reply, and handleFilteredContent reads both to choose the status message, adapter, collapse
 * animation and footer. Each half checks isLoaded() on its own, so the two agree only if the flag
 * is unchanged between them.
 */
package app.async;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.core.SessionState;
import app.db.DbManager;
import app.widgets.HeightAnimation;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Loads the filtered category content or the content inbox for {@link ListActivity}.
 */
public class FilteredContentTask2 extends AsyncTask {

    /**
     * Set from total_result_count in category mode only, and stays -1 if that field is missing or
     * not numeric. This is the task's own field, separate from activity.totalResultCount, which is
     * reset to -1 on an empty page.
     */
    public int totalResultCount = -1;
    /**
     * Looked up once in the constructor; handleFilteredContent checks it for null before hiding
     * it, while onPreExecute relies on its try block.
     */
    public GifImageView progressView;
    /**
     * The reply from the last fetch, possibly replaced by the "offline" marker or a synthetic resp
     * object; fetchFilteredContent returns it.
     */
    public String response;

    public ListActivity activity;

    public FilteredContentTask2(ListActivity activity) {
        this.activity = activity;
        progressView = (GifImageView) activity.findViewById(R.id.thumbnailprogress);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // A visible new-content banner is hidden and plays a zoom-out animation before loading
            // starts. Any failure here is only logged, and the background fetch still runs.
            if (activity.newContentSection.getVisibility() == View.VISIBLE) {
                activity.newContentSection.setVisibility(View.GONE);
                Animation animGone = AnimationUtils.loadAnimation(activity,
                        R.anim.zoom_out);
                activity.newContentSection.startAnimation(animGone);
            }
            progressView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Utils.logException(e, "onPreExecute", "GetFilteredContents");

        }
    }

    /**
     * Returns the reply string, "offline" when network use is not allowed, the synthetic
     * {"resp":"4"} for an empty page, or null when a step throws outside the inbox parse block. As
     * a side effect it refreshes activity.deviceId and activity.uid before building either
     * request.
     */
    public String fetchFilteredContent(String... category) {
        activity.deviceId = SessionState.getInstance().getDeviceId(activity);
        activity.uid = DbManager.getInstance().getUserId(activity.deviceId);
        try {

            // Inbox mode requests only the first page (inbox_id 0), with up to 15 entries and an
            // empty search text.
            if (SessionState.getInstance().isLoaded()) {

                JSONObject jshiveMobileStats = new JSONObject();
                String channel_id = DbManager.getInstance().
                        getChannelId(SessionState.getInstance().getDeviceId
                                (activity.getApplicationContext()), activity.getApplicationContext());

                jshiveMobileStats.put("inbox_id", "0");
                jshiveMobileStats.put("uid", DbManager.getInstance().getUserId(activity.deviceId));
                jshiveMobileStats.put("channel_id", channel_id);
                jshiveMobileStats.put("inbox_count", "15");
                jshiveMobileStats.put("filter_type", SessionState.getInstance().getFilterType());
                jshiveMobileStats.put("search_text", "");

                String jsonInput = jshiveMobileStats.toString();
                if (Utils.isSeamlessDataAllowed(activity)) {
                    response = activity.apiClient.sendRequest(jsonInput,
                            "ContentInbox.aspx", 276);
                    // null and the "offline" and "timedout" markers skip parsing and are returned
                    // unchanged, so handleFilteredContent can report them.
                    if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                        JSONObject mainObj = new JSONObject(response);

                        try {

                            if (mainObj.has("moduleInbox")) {
                                JSONArray contentJsonArray = mainObj.optJSONArray("moduleInbox");

                                if (contentJsonArray != null) {
                                    // An empty inbox array becomes a synthetic resp 4 reply, so
                                    // the post step shows the no-content message instead of an
                                    // empty list.
                                    if (contentJsonArray.length() <= 0) {
                                        activity.getResources().getString(R.string.no_content);
                                        response = "{\"resp\":\"4\"}";
                                        activity.totalResultCount = -1;
                                    } else {
                                        for (int d = 0; d < contentJsonArray.length(); d++) {
                                            JSONObject jsobj = (JSONObject) contentJsonArray.get(d);
                                            // Each inbox entry wraps its content under
                                            // content_json. An entry without it gives null here,
                                            // and the resulting exception ends the loop while
                                            // keeping the items already added.
                                            JSONObject contentJsonObj = jsobj.optJSONObject("content_json");
                                            String cid = contentJsonObj.optString("cid");
                                            DataVO categoryvo = activity.apiClient.parseContent(SessionState.getInstance().getContent().getMap(), contentJsonObj, cid, false, true, false, "", "");
                                            // Entries whose cid is already in the list are
                                            // skipped, so loading the same page again does not
                                            // duplicate items.
                                            if (!Utils.containsCid(activity.searchResults, categoryvo.getCid())) {
                                                activity.searchResults.add(categoryvo);
                                            }

                                        }


                                    }
                                }
                            }
                        } catch (Exception e) {
                            // In inbox mode, parse errors are logged here rather than failing the
                            // task, so displayCount is still updated and the reply is still
                            // returned.
                            Utils.logException(e, "doInBackground",
                                    "GetFilteredContents");
                        }
                        // displayCount is the list size capped at 10: 7 items give 7 and 23 items
                        // give 10. handleFilteredContent keeps the list footer only when the list
                        // holds more than this.
                        if (activity.searchResults.size() < 10) {
                            activity.displayCount = activity.searchResults.size();
                            Utils.logMessage("d", "limit to show=", activity.displayCount + "");
                        } else {
                            activity.displayCount = 10;
                        }
                    }
                } else {
                    response = "offline";
                }
            } else {

                // Category mode sends one shortContentJson request for the first ten items
                // (start_index 0, expected_size 10) of the static ListActivity.categoryId.
                JSONObject jshiveMobileStats = new JSONObject();
                JSONObject dataJsonObject = new JSONObject();

                jshiveMobileStats.put("type", "shortContentJson");
                dataJsonObject.put("cat_id", ListActivity.categoryId);
                dataJsonObject.put("uid", DbManager.getInstance().getUserId(activity.deviceId));
                dataJsonObject.put("channel_id", DbManager.getInstance().
                        getChannelId(SessionState.getInstance().getDeviceId
                                (activity.getApplicationContext()), activity.getApplicationContext()));
                dataJsonObject.put("start_index", "0");
                dataJsonObject.put("expected_size", "10");
                dataJsonObject.put("filter_type", SessionState.getInstance().getFilterType());
                dataJsonObject.put("search_text", activity.searchText);
                jshiveMobileStats.put("data", dataJsonObject);

                String jsonInput = jshiveMobileStats.toString();
                if (Utils.isSeamlessDataAllowed(activity)) {
                    response = activity.apiClient.sendRequest(jsonInput,
                            "GetCategoryContent.aspx", 276);
                    if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                        JSONObject mainObj = new JSONObject(response);

                        try {
                            // A missing count comes back from optString as an empty string; the
                            // NumberFormatException is caught so that parsing continues.
                            totalResultCount = Integer.parseInt(mainObj
                                    .optString("total_result_count"));
                        } catch (NumberFormatException e) {
                            Utils.logException(e, "doInBackground",
                                    "GetFilteredContents");
                        }
                        // Unlike inbox mode there is no inner catch here, so an entry that fails
                        // to parse sends the whole call to the outer catch and returns null.
                        if (mainObj.has("module_content")) {
                            JSONArray contentJsonArray = mainObj.optJSONArray("module_content");


                            if (contentJsonArray != null) {
                                if (contentJsonArray.length() <= 0) {
                                    response = "{\"resp\":\"4\"}";
                                    activity.totalResultCount = -1;
                                } else {
                                    for (int d = 0; d < contentJsonArray.length(); d++) {
                                        JSONObject jsobj = (JSONObject) contentJsonArray.get(d);
                                        String cid = jsobj.optString("cid");
                                        DataVO categoryvo = activity.apiClient.parseContent(SessionState.getInstance().getContent().getMap(), jsobj, cid, false, true, false, "", "");
                                        // Duplicates are filtered with List.contains, which
                                        // depends on DataVO.equals rather than the cid check used
                                        // in inbox mode.
                                        if (!activity.filterList.contains(categoryvo)) {
                                            activity.filterList.add(categoryvo);
                                        }

                                    }

                                }
                            }
                        }
                        // Applies the same cap of 10 as in inbox mode, this time to filterList.
                        if (activity.filterList.size() < 10) {
                            activity.displayCount = activity.filterList.size();
                            Utils.logMessage("d", "limit to show=", activity.displayCount + "");
                        } else {
                            activity.displayCount = 10;
                        }
                    }
                } else {
                    response = "offline";
                }
            }
        } catch (Exception e) {
            // Any other failure, including a reply that is not JSON, is written to the crash file
            // and reported as null.
            Utils.logCrashToFile(9078, "Error GetFilteredContents in ListActivity: Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
            return null;
        }

        return response;
    }

    /**
     * Runs on the UI thread with the result of fetchFilteredContent. Each mode sets
     * contentStatsText for null, "offline", "timedout", resp 0 or 1 (server unreachable) or any
     * other resp code (no content), and rebinds the list when a real page arrived. It then
     * collapses the status text on error replies and drops the footer once everything fetched is
     * already displayed.
     */
    public void handleFilteredContent(String response) {
        super.onPostExecute(response);
        try {
            if (SessionState.getInstance().isLoaded()) {
                try {
                    JSONObject jsonResponse = null;
                    // A null result means the fetch threw. Only the message and the progress view
                    // are updated, and the animation and footer steps further down are skipped.
                    if (response == null) {
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.no_searchContent_available));
                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            progressView.setVisibility(View.GONE);
                        }
                    } else {
                        if (response.equals("offline"))
                            activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
                        else if (response.equals("timedout"))
                            activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                        else {
                            try {
                                jsonResponse = new JSONObject(response);
                            } catch (Exception e) {
                                Utils.logException(e, "onPostExecute",
                                        "GetFilteredContents");
                            }
                            if (jsonResponse.has("resp")) {
                                // resp 0 and 1 are shown as server unreachable; any other code,
                                // including the synthetic 4 for an empty page, shows the
                                // no-content message.
                                if (jsonResponse.optString("resp").equals("0") || jsonResponse.optString("resp").equals("1"))
                                    activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));

                                else {
                                    activity.contentStatsText.setText(activity.getResources().getString(R.string.no_searchContent_available));
                                    activity.setSearchAdapter(activity.searchResults, false);
                                }


                            } else {
                                // A reply without resp is a real page. The progress view and a
                                // leftover no-content message are hidden and the list is rebound,
                                // and loading more is allowed again even if no new item was added.
                                if (activity.searchResults.size() > 0) {
                                    if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                        progressView.setVisibility(View.GONE);
                                    }
                                    // The message is hidden only while it still shows the
                                    // no-content text, so any other status text stays visible.
                                    if (activity.contentStatsText.getVisibility() == View.VISIBLE && activity.contentStatsText.getText().equals(activity.getResources().getString(R.string.no_searchContent_available))) {
                                        activity.contentStatsText.setVisibility(View.GONE);
                                    }
                                    activity.setSearchAdapter(activity.searchResults, false);
                                }
                                Utils.logMessage("d", "size of mainVo list", "=" + activity.mainList.size());
                                // This flag is static on ListActivity, so every instance shares
                                // it.
                                ListActivity.loadMoreCategoryAllowed = true;

                            }

                        }
                        // On offline, timeout or any resp, the status text collapses over 1000 ms
                        // and the filter type is cleared. In inbox mode the list is hidden.
                        if (response.equals("offline") || response.equals("timedout") || (jsonResponse != null && jsonResponse.has("resp"))) {
                            HeightAnimation animation = new HeightAnimation(activity.contentStatsText, 1000, 0);
                            SessionState.getInstance().setFilterType("");
                            animation.setInitialHeight(activity.contentStatsText.getHeight());
                            activity.contentStatsText.startAnimation(animation);
                            activity.filterText.setVisibility(View.GONE);
                            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                        // The empty branch keeps the footer while more items are held than
                        // displayCount, for example 14 items against 10. With 7 items and a
                        // displayCount of 7, the footer is removed. On error replies displayCount
                        // keeps its value from an earlier successful fetch.
                        if (activity.searchResults.size() > activity.displayCount) {
                        } else {
                            // Only for a real page is a visible status text animated, over 500 ms,
                            // before the footer goes.
                            if (activity.contentStatsText.getVisibility() == View.VISIBLE && !response.equals("offline") && !response.equals("timedout") && jsonResponse != null && !jsonResponse.has("resp")) {
                                HeightAnimation animation = new HeightAnimation(activity.contentStatsText, 500, 1);
                                animation.setInitialHeight(activity.contentStatsText.getHeight());
                                activity.contentStatsText.startAnimation(animation);
                            }
                            activity.mainListView.removeFooterView(activity.footerView);
                        }
                    }
                } catch (Exception e) {
                    // Errors in the inbox branch are logged here, so setupMenuLayouts below still
                    // runs.
                    Utils.logCrashToFile(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
                }

                activity.setupMenuLayouts();
            } else {
                // The filter type is applied before it may be cleared in the error path
                // below.
                activity.updateFilterLabel(SessionState.getInstance().getFilterType());
                // Category mode mirrors inbox mode, but uses the filtered-content message and
                // filterList.
                JSONObject jsonResponse = null;
                if (response == null) {
                    activity.contentStatsText.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                    if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                        progressView.setVisibility(View.GONE);
                    }
                } else {
                    if (response.equals("offline"))
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
                    else if (response.equals("timedout"))
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                    else {
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (Exception e) {
                            Utils.logException(e, "onPostExecute",
                                    "GetFilteredContents");
                        }
                        if (jsonResponse.has("resp")) {
                            if (jsonResponse.optString("resp").equals("0") || jsonResponse.optString("resp").equals("1"))
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));

                            else {
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                                activity.setSearchAdapter(activity.searchResults, false);
                            }


                        } else {
                            if (activity.filterList.size() > 0) {
                                // filterText is made visible together with the filtered list.
                                activity.filterText.setVisibility(View.VISIBLE);
                                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                    progressView.setVisibility(View.GONE);
                                }
                                if (activity.contentStatsText.getVisibility() == View.VISIBLE && activity.contentStatsText.getText().equals(activity.getResources().getString(R.string.no_filtered_content_available))) {
                                    activity.contentStatsText.setVisibility(View.GONE);
                                }
                                activity.setSearchAdapter(activity.filterList, false);
                            }
                            Utils.logMessage("d", "size of mainVo list", "=" + activity.mainList.size());
                            ListActivity.loadMoreCategoryAllowed = true;

                        }

                    }
                    if (response.equals("offline") || response.equals("timedout") || (jsonResponse != null && jsonResponse.has("resp"))) {
                        HeightAnimation animation = new HeightAnimation(activity.contentStatsText, 1000, 0);
                        SessionState.getInstance().setFilterType("");
                        animation.setInitialHeight(activity.contentStatsText.getHeight());
                        activity.contentStatsText.startAnimation(animation);
                        // Unlike inbox mode, filterText is shown after an error rather than
                        // hidden.
                        activity.filterText.setVisibility(View.VISIBLE);
                        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                    // Applies the same footer rule as inbox mode, this time against filterList.
                    if (activity.filterList.size() > activity.displayCount) {
                    } else {
                        if (activity.contentStatsText.getVisibility() == View.VISIBLE && !response.equals("offline") && !response.equals("timedout") && jsonResponse != null && !jsonResponse.has("resp")) {
                            HeightAnimation animation = new HeightAnimation(activity.contentStatsText, 500, 1);
                            animation.setInitialHeight(activity.contentStatsText.getHeight());
                            activity.contentStatsText.startAnimation(animation);
                        }
                        activity.mainListView.removeFooterView(activity.footerView);
                    }
                }

                activity.setupMenuLayouts();
            }

        } catch (Exception e) {
            // Anything thrown outside the inbox inner catch, including by either setupMenuLayouts
            // call, is only logged. A category-mode failure skips setupMenuLayouts.
            Utils.logCrashToFile(9078, "Error PostExecute GetFilteredContents in ListActivity: Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);
        }

    }

    @Override
    public Object doInBackground(Object[] params) {
        // Runs off the UI thread; the arguments are passed on, but fetchFilteredContent does not
        // read them.
        return fetchFilteredContent((String[]) params);
    }

    @Override
    public void onPostExecute(Object o) {
        // Runs on the UI thread with the string fetchFilteredContent returned.
        handleFilteredContent((String) o);
    }
}
