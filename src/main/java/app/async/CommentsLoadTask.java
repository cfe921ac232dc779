/*
 * Builds a Community.aspx request on a background thread, either to fetch the comments or likes of
 * a content item or to post a comment or a like, and then applies the reply to the
 * CommentsDialogThemeActivity passed in. onPreExecute shows the activity's progress bar unless the
 * task is silent. doInBackground hands the String arguments to requestComments, and onPostExecute
 * hands its result to handleComments, which hides the bar again. The activity's channelId,
 * apiClient, comments list, adapter, count text and hint views are read and written directly, so
 * they must be set up before execute is called.
 */
package app.async;

import android.os.AsyncTask;
import android.view.View;

import app.core.SessionState;
import app.db.DbManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.drona5.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests comments or likes of a content item, or posts a comment or a like,
 * for {@link CommentsDialogThemeActivity}.
 */
public class CommentsLoadTask extends AsyncTask {
    /**
     * When true, onPreExecute leaves the progress bar alone; handleComments hides the bar
     * regardless of this flag.
     */
    public boolean silent;
    public CommentsDialogThemeActivity activity;

    /**
     * Creates a task that shows the progress bar while it runs.
     */
    public CommentsLoadTask(CommentsDialogThemeActivity activity) {
        silent = false; // default value
        this.activity = activity;
    }

    /**
     * Same as the one-argument constructor but lets the caller suppress the progress bar.
     */
    public CommentsLoadTask(CommentsDialogThemeActivity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    /**
     * Expects the content id, the request type and, optionally, the comment
     * text or like status.
     */
    public String requestComments(String... category) {
        // Returns the raw server reply, the string "offline" when Utils.isSeamlessDataAllowed
        // refuses network use, or null when the JSON cannot be built, the send throws or the
        // server returns null.
        JSONObject finalJson = null;
        JSONObject innerJson = null;
        String request_param = null;
        String response = null;

        try {
            finalJson = new JSONObject();
            innerJson = new JSONObject();

            // Argument 1 is the request type and sits at the top level beside data; argument 0 is
            // the content id. An array shorter than two throws an index exception, which the
            // JSONException catch below does not handle.
            finalJson.put("type", category[1]);
            innerJson.put("channel_id", activity.channelId);
            innerJson.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(activity.getApplicationContext())));

            // cid
            innerJson.put("cid", category[0]);

            // A third argument is sent only when present: with {cid, "addComment", "Great"} data
            // gets user_comment "Great", while any other type with three arguments puts the value
            // under like_status. The type match ignores case.
            if (category.length == 3) {

                if (category[1].equalsIgnoreCase("addComment")) {
                    innerJson.put("user_comment", category[2]);
                } else
                    innerJson.put("like_status", category[2]);
            }

            finalJson.put("data", innerJson);

            // request_param stays null if any put above threw, which skips the network call and
            // returns null.
            request_param = finalJson.toString();
            Utils.logMessage("d", "comments request", finalJson.toString() + "");

        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        // execute only if input request is valid
        if (request_param != null)
            try {

                // When network use is not allowed nothing is sent and the caller receives
                // "offline", which handleComments treats as a no-op apart from hiding the progress
                // bar.
                if (Utils.isSeamlessDataAllowed(activity)) {
                    response = activity.apiClient.sendRequest(request_param, "Community.aspx", 276);
                    // check if response if valid
                    if (response != null) {
                        Utils.logMessage("d", "response:", response + "");
                        return response;
                    }
                } else
                    response = "offline";

            } catch (Exception e) {
                // Send failures go to the crash log and the logger; response is still null here,
                // so handleComments only hides the bar.
                Utils.logCrashToFile(9079, "Error in GetLikesandCommentsTask CommentsDialogThemeActivity: Community.aspx  " + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);

                Utils.logException(e, "", "");
            }

        return response;

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (!silent)
            activity.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a reply from requestComments to the activity: at most one of comment_list,
     * likes_list or success is acted on, checked in that order. A reply that is null, "offline" or
     * not valid JSON only hides the progress bar, with parse errors logged.
     */
    public void handleComments(String response) {
        super.onPostExecute(response);
        activity.progressBar.setVisibility(View.GONE);
        if (response != null) {
            try {

                if (!response.equalsIgnoreCase("offline")) {
                    JSONObject jsonObject = new JSONObject(response);

                    //parse comments start
                    if (jsonObject.has("comment_list")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("comment_list");
                        if (jsonArray != null) {
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsobj = jsonArray.getJSONObject(k);
                                LikesCommentsVO likeCommentsvo = new LikesCommentsVO();
                                likeCommentsvo.setComment_id(jsobj.optString("comment_id"));
                                likeCommentsvo.setComment_by_user(jsobj.optString("user_name"));
                                likeCommentsvo.setUser_comment(jsobj.optString("user_comment"));
                                likeCommentsvo.setUser_id(jsobj.optString("uid"));
                                likeCommentsvo.setUser_profile_url(jsobj.optString("user_profile_url"));
                                likeCommentsvo.setComment_date(jsobj.optString("comment_date"));
                                // Each comment is appended to the activity's existing list rather
                                // than replacing it, so the list grows with every comment reply.
                                activity.comments.add(likeCommentsvo);
                            }
                            // Reattaching the adapter redraws the list with the new items, and the
                            // selection is pointed at the end so the newest comments are in view.
                            activity.commentsListView.setAdapter(activity.commentsAdapter);
                            activity.commentsListView.setSelection(activity.comments.size());
                            // commentsCount is a numeric string and the label is only raised,
                            // never lowered: a stored "3" with 5 loaded comments shows 5 followed
                            // by the comments suffix and stores "5". A non-numeric count throws,
                            // is caught below, and skips the hint update.
                            if (activity.comments.size() > Integer.parseInt(activity.commentsCount)) {
                                activity.commentsCountText.setText(activity.comments.size() + activity.getResources().getString(R.string.CommentsDialog_comments));
                                activity.commentsCount = Integer.toString(activity.comments.size());
                            }
                            // The empty-state hint is hidden only when this reply carried at least
                            // one comment.
                            if (jsonArray.length() > 0) {
                                activity.firstCommentHint.setVisibility(View.GONE);

                            }
                        }
                    } else {
                        //parse comments end
                        //parsing likes response start
                        if (jsonObject.has("likes_list")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("likes_list");
                            if (jsonArray != null) {
                                // Like parsing is left entirely to the activity.
                                activity.parseLikes(jsonArray);
                            }
                        } else {

                            // A reply carrying only success hides the first-comment hint if it is
                            // still showing.
                            if (jsonObject.has("success")) {
                                if (activity.firstCommentHint.getVisibility() == View.VISIBLE)
                                    activity.firstCommentHint.setVisibility(View.GONE);

                            }
                        }
                    }


                }
            } catch (Exception e) {
                // Parse and view errors are logged and otherwise ignored.
                Utils.logException(e, "", "");
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Runs off the UI thread; the arguments are cast to String[] and passed on to
        // requestComments.
        return requestComments((String[]) params);
    }

    @Override
    public void onPostExecute(Object o) {
        // Back on the UI thread, the String result is handed to handleComments.
        handleComments((String) o);
    }
}
