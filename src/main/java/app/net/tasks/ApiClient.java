/*
 * Carries all traffic to the backend. Three sendRequest forms share one transport that checks
 * connectivity, resolves the URL and adds the authorization header: blocking, background
 * (optionally stored as pending access) and Cordova callback. isReply accepts only JSON text, so
 * the markers and any other body count as failure everywhere. Parsers turn content and
 * knowledge-base arrays into DataVO and CategoryVO objects, carrying device-only state over from
 * stored copies. Shared state lives in SessionState, DbManager, StoragePaths and a few static
 * fields here; network work runs on AsyncTask.THREAD_POOL_EXECUTOR, and results are posted back to
 * the main thread.
 */
package app.net.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.jobs.NetworkConnectivityWorker;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.AcessVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.drona5.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.async.CouchDbDetailsTask;
import app.async.KnowledgeBaseTask;
import app.async.RefreshTokenTask;
import app.config.StoragePaths;
import app.core.AlarmDateUtils;
import app.core.AppUiHelper;
import app.core.ItemViewHolder;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.images.ImageLoader;
import app.listeners.FileDownloadListener;

/**
 * The app's client for its backend. Every call POSTs a JSON body to Utils.getBaseUrl(ctx) + page
 * (a full URL is used as it is) through Utils.requestWithHeaders, with the signed-in user's access
 * token as a Bearer header. The reply is the body, or one of the markers "offline" and
 * "timedout". The flow methods below (token refresh, migration, knowledge base, app meta, push
 * registration, pending access...) are built on it and report through local broadcasts.
 */
public class ApiClient {

    /**
     * Passed as the tag to Utils.logException by every catch in this class.
     */
    public static final String TAG = "JsonServices";

    /** Set when the splash finds a session whose meta holds nothing: the next migration is forced. */
    public static boolean forceMigrationFlag = false;
    /** Set on logout; what the old session left unsent is then dropped, not stored or replayed. */
    public static boolean logoutRequested = false;

    /** When the last knowledge-base sync was started (ms), so finished syncs don't restart at once. */
    private static long lastKnowledgeBaseSync = 0;
    /**
     * Minimum gap between automatic syncs from syncKnowledgeBase: 15 * 60 * 1000 = 900000 ms;
     * startSync itself does not check it.
     */
    private static final long KNOWLEDGE_BASE_INTERVAL = 15 * 60 * 1000L;
    private static boolean updateChecked = false;
    /** Background requests started per screen, so cancelRequests can stop those of one screen. */
    private static final List<Object[]> runningTasks = new ArrayList<>();

    public Context context;
    public boolean requestCancelled = false;

    // Cordova plugin form: the reply goes to the callback
    public CallbackContext callbackContext;
    /**
     * Set only through the Cordova constructor; rating fields of a reply are copied into it.
     */
    public CategoryVO categoryVO;
    public String action;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Cordova form: the callback, and the category whose rating a reply may update, are set here;
     * the other constructor leaves them null.
     */
    public ApiClient(Context context, CallbackContext callbackContext, CategoryVO categoryVO, String action) {
        this.context = context;
        this.callbackContext = callbackContext;
        this.categoryVO = categoryVO;
        this.action = action;
    }

    // ---------------------------------------------------------------------------------------------
    // Transport
    // ---------------------------------------------------------------------------------------------

    /**
     * POSTs body to the page (or full URL) and returns the reply. Blocks: call it off the main
     * thread. "offline" when the device has no connection.
     */
    public String sendRequest(String body, String path, int code) {
        // The connectivity check comes first, so nothing is built or sent offline, and the
        // "internetLost" receivers are told each time.
        if (!Utils.isNetworkConnected(context)) {
            Utils.sendLocalBroadcast("internetLost", context, null);
            return "offline";
        }
        // A path starting with http is sent unchanged, as the Cordova form does; anything else,
        // e.g. "GetContent.aspx", is appended to the base URL.
        String url = path.startsWith("http") ? path : Utils.getBaseUrl(context) + path;
        String deviceId = SessionState.getInstance().getDeviceId(context);
        // code is passed on to Utils.requestWithHeaders untouched; the reply is whatever that call
        // returns, marker strings included.
        return Utils.requestWithHeaders(body, url, code, context, deviceId, getAuthorization(deviceId));
    }

    /**
     * The same POST in the background, reply unused. With keepIfUnsent a request that could not
     * go out is stored as pending access and sent again by syncPending.
     */
    public void sendRequest(final Context ctx, final String body, final String path, final boolean keepIfUnsent, final int code) {
        // entry pairs the screen's context with its task; the task slot is filled before the entry
        // is registered and started, so cancelRequests never sees an empty slot.
        final Object[] entry = new Object[]{ctx, null};
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                // A new client for ctx makes the connectivity check and header use the caller's
                // context. When seamless data is not allowed, nothing is sent and the result is
                // treated as "offline".
                String result = Utils.isSeamlessDataAllowed(ctx) ? new ApiClient(ctx).sendRequest(body, path, code) : "offline";
                // Stored for retry only when it failed, the task was not cancelled and no logout
                // is pending; e.g. "timedout" is stored and a JSON reply is not, while a non-JSON
                // body from the server also counts as failed.
                if (keepIfUnsent && !isCancelled() && !logoutRequested && !isReply(result)) {
                    Utils.addPendingAccess(body, path, ctx);
                }
                return result;
            }

            @Override
            public void onPostExecute(String result) {
                synchronized (runningTasks) {
                    // The entry is removed by identity of the same array, so the list holds only
                    // running tasks; a cancelled task does not reach onPostExecute, which is why
                    // cancelRequests removes its entry itself.
                    runningTasks.remove(entry);
                }
            }
        };
        entry[1] = task;
        synchronized (runningTasks) {
            runningTasks.add(entry);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cordova form: POSTs body to the full url in the background and answers the plugin callback
     * with the reply (as JSON when it is JSON).
     */
    public void sendRequest(final String body, final String url, final String method) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the blocking form on the pool thread with a fixed code, then returns to the
                // main thread for the callback.
                final String result = Utils.isSeamlessDataAllowed(context) ? sendRequest(body, url, 9065) : "offline";
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A client built without a callback still sends the request but answers no
                        // one.
                        if (callbackContext == null) {
                            return;
                        }
                        if (!isReply(result)) {
                            // A failure marker goes to the callback as the error text; a null
                            // reply is reported as "timedout".
                            callbackContext.error(result == null ? "timedout" : result);
                            return;
                        }
                        try {
                            // An array reply is returned as a JSONArray without any rating
                            // handling.
                            if (result.trim().startsWith("[")) {
                                callbackContext.success(new JSONArray(result));
                                return;
                            }
                            JSONObject reply = new JSONObject(result);
                            // Rating fields, when present, are written into categoryVO before the
                            // callback runs, so the caller finds the new rating on the same
                            // object.
                            if (categoryVO != null && reply.has("average_rating")) {
                                categoryVO.setAverageRating(reply.optDouble("average_rating"));
                            }
                            if (categoryVO != null && reply.has("total_rating")) {
                                categoryVO.setTotalRating(reply.optInt("total_rating"));
                            }
                            callbackContext.success(reply);
                        } catch (JSONException e) {
                            // isReply checks only the first character, so text that starts like
                            // JSON but does not parse is still answered as success, as a plain
                            // string.
                            callbackContext.success(result);
                        }
                    }
                });
            }
        });
    }

    private String getAuthorization(String deviceId) {
        // The stored token is read on every request, so a token saved by a refresh or a migration
        // is used from the next call on.
        String token = DbManager.getInstance().getAccessToken(deviceId);
        if (TextUtils.isEmpty(token)) {
            // Before sign-in the header is a single space, as in Utils.getAuthorizedResponse.
            return " ";
        }
        // The token text is Base64-encoded on one line, since NO_WRAP keeps line breaks out of the
        // header; e.g. "abc" gives "Bearer YWJj".
        return "Bearer " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
    }

    /** Cancels the background requests this client family started for the given screen. */
    public void cancelRequests(Context ctx) {
        requestCancelled = true;
        synchronized (runningTasks) {
            Iterator<Object[]> it = runningTasks.iterator();
            while (it.hasNext()) {
                Object[] entry = it.next();
                // Matched by identity of the context, so only tasks started with this very screen
                // object are stopped; cancel(true) may interrupt a request already under way.
                if (entry[0] == ctx) {
                    ((AsyncTask) entry[1]).cancel(true);
                    it.remove();
                }
            }
        }
    }

    private static boolean isReply(String result) {
        // Anything null, one of the three markers in any letter case, or text not starting with {
        // or [ after trimming is a failure; e.g. "{\"ok\":1}" passes, while "OFFLINE" and "<html>"
        // fail.
        return result != null && !result.equalsIgnoreCase("offline") && !result.equalsIgnoreCase("timedout")
                && !result.equalsIgnoreCase("wrongsettings") && (result.trim().startsWith("{") || result.trim().startsWith("["));
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void broadcast(final String action) {
        // Broadcasts are posted to the main thread, so pool threads can call this directly.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Utils.sendLocalBroadcast(action, context, null);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Request bodies
    // ---------------------------------------------------------------------------------------------

    /** {key1: value1, key2: value2}, e.g. {uid, cid} for the accessed pages. */
    public JSONObject buildAccessRequest(String value1, String value2, String key1, String key2) {
        // A JSONException is only logged, so the object comes back with whatever keys were put
        // before it.
        JSONObject json = new JSONObject();
        try {
            json.put(key1, value1);
            json.put(key2, value2);
        } catch (JSONException e) {
            Utils.logException(e, "buildAccessRequest", TAG);
        }
        return json;
    }

    public JSONObject buildAccessRequest(String value1, String value2, String value3, String key1, String key2, String key3) {
        // Builds on the two-key form and adds the third key, e.g. uid, cid and a third key give a
        // three-field object.
        JSONObject json = buildAccessRequest(value1, value2, key1, key2);
        try {
            json.put(key3, value3);
        } catch (JSONException e) {
            Utils.logException(e, "buildAccessRequest", TAG);
        }
        return json;
    }

    /** Body of refreshtoken.aspx. */
    public JSONObject buildRequestData(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(ctx);
            json.put("uid", DbManager.getInstance().getUserId(deviceId));
            json.put("channel_id", DbManager.getInstance().getChannelId(deviceId, ctx));
            json.put("device_id", deviceId);
            json.put("refresh_token", DbManager.getInstance().getRefreshToken(deviceId));
        } catch (JSONException e) {
            Utils.logException(e, "buildRequestData", TAG);
        }
        return json;
    }

    private JSONObject buildTypedRequest(Context ctx, String type, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(ctx);
            // uid and channel_id are put into the caller's own data object, which is then wrapped
            // as {type, data}; the caller's object therefore changes too.
            data.put("uid", DbManager.getInstance().getUserId(deviceId));
            data.put("channel_id", DbManager.getInstance().getChannelId(deviceId, ctx));
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            Utils.logException(e, "buildTypedRequest", TAG);
        }
        return json;
    }

    // ---------------------------------------------------------------------------------------------
    // Content parsing
    // ---------------------------------------------------------------------------------------------

    /**
     * Builds a DataVO from one content_json object. addToList puts it into list (replacing the
     * item with the same cid); keepLocalState carries over what only the device knows (download
     * date, read and slide progress) from the stored copy; saveToCache stores it as the cached
     * item of categoryId, or of the inbox when source is "ContentInbox.aspx".
     */
    public DataVO parseContent(LinkedList<DataVO> list, JSONObject json, String cid, boolean addToList,
                               boolean keepLocalState, boolean saveToCache, String categoryId, String source) {
        DataVO vo = new DataVO();
        // A null json gives an empty DataVO with no cid, and nothing is cached or added to the
        // list.
        if (json == null) {
            return vo;
        }
        // The cid comes from the caller, not from json; fillDataList passes the object's own cid
        // field.
        vo.setCid(cid);
        vo.setType(json.optString("type"));
        vo.setTitle(json.optString("title"));
        vo.setSpeaker(json.optString("speaker"));
        vo.setTime(json.optString("time"));
        vo.setFeed_id(json.optString("feed_id"));
        // The item's own category wins; categoryId is only the fallback when json has none.
        vo.setCategory(json.optString("category", categoryId));
        vo.setInfo(json.optString("info"));
        vo.setText(json.optString("text"));
        vo.setText_from(json.optString("text_from"));
        vo.setText_source(json.optString("text_source"));
        vo.setHtml_text(json.optString("html_text"));
        vo.setAdmin_message(json.optString("admin_message"));
        vo.setArticle_source(json.optString("article_source"));
        vo.setThumburl(json.optString("thumb_url"));
        vo.setHigh_thumb(json.optString("high_thumb"));
        vo.setLow_thumb(json.optString("low_thumb"));
        vo.setContentUrl(json.optString("source_url"));
        vo.setLow_url(json.optString("low_url"));
        vo.setMed_url(json.optString("med_url"));
        vo.setHigh_url(json.optString("high_url"));
        vo.setLow_size(json.optString("low_size"));
        vo.setMed_size(json.optString("med_size"));
        vo.setHigh_size(json.optString("high_size"));
        vo.setAudioUrl(json.optString("audio_url"));
        vo.setAudio_size(json.optString("audio_size"));
        vo.setPdfUrl(json.optString("pdf_url"));
        vo.setPdf_size(json.optString("pdf_size"));
        vo.setModify_date(json.optString("modify_date"));
        // Both are derived from modify_date: a relative label for display and the same time in
        // milliseconds.
        vo.setTimeAgo(Utils.getTimeAgo(context, vo.getModify_date()));
        vo.setTimeStampInMillSec(Utils.parseDateTimeMillis(vo.getModify_date()));
        vo.setSubType(json.optString("sub_type"));
        vo.setTextSubtype(json.optString("sub_type"));
        // Only the text "1" counts as true; a numeric 1 also works because optString turns it into
        // "1", while "true" counts as false.
        vo.setIs_direct_link(json.optString("is_direct_link").equals("1"));
        vo.setViews(json.optLong("views"));
        vo.setLikes(json.optLong("likes"));
        vo.setComments(json.optLong("comments"));
        vo.setFav(json.optString("like_status").equals("1"));
        vo.setBookMarked(json.optString("bookmark_status").equals("1"));
        // Missing can_comment and can_recommend default to allowed; a missing can_email defaults
        // to not allowed.
        vo.setCan_comment(json.optBoolean("can_comment", true));
        vo.setCan_recommend(json.optBoolean("can_recommend", true));
        vo.setCan_email(json.optBoolean("can_email", false));
        vo.setSharable(json.optString("sharable"));
        vo.setQuiz_mode(json.optString("quiz_mode"));
        vo.setQuestion_mode(json.optString("question_mode"));
        vo.setVenue(json.optString("venue"));
        vo.setAttempt_count(json.optString("attempt_count"));
        vo.setUpNextCid(json.optString("up_next_cid"));
        vo.setUserName(json.optString("user_name"));
        vo.setUserProfileUrl(json.optString("user_profile_url"));
        vo.setFeedAuthorUserId(json.optString("author_uid"));
        vo.setHiddenPayload(json.optString("hidden_payload"));
        vo.setInbox_id(json.optString("Inbox_id"));
        // Unread only when is_read is exactly "0"; a missing field counts as read.
        vo.setRead(!json.optString("is_read", "1").equals("0"));
        JSONArray recommenders = json.optJSONArray("recommended_by");
        // Each of these loops stops at once when its array is absent, so a missing list leaves the
        // VO's list as it was created.
        for (int i = 0; recommenders != null && i < recommenders.length(); i++) {
            RecommendedByVO by = new RecommendedByVO();
            by.setRecomm_uid(recommenders.optJSONObject(i).optString("recomm_uid"));
            by.setRecomm_user_name(recommenders.optJSONObject(i).optString("recomm_user_name"));
            by.setRecomm_user_profile_url(recommenders.optJSONObject(i).optString("recomm_user_profile_url"));
            vo.getRecommendedBYList().add(by);
        }
        JSONArray images = json.optJSONArray("image_url");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            GalleryImagesVO galleryImage = new GalleryImagesVO(image.optString("image_url"));
            galleryImage.setId(image.optString("image_id"));
            galleryImage.setImage_id(image.optString("image_id"));
            galleryImage.setImage_caption(image.optString("image_caption"));
            galleryImage.setImage_thumb_url(image.optString("image_thumb_url"));
            galleryImage.setImage_disp_index(image.optString("image_disp_index"));
            // The position in the reply is kept as the index, so the gallery order follows the
            // server's order.
            galleryImage.setIndex(i);
            vo.getImage_url().add(galleryImage);
        }
        JSONArray slides = json.optJSONArray("slides");
        for (int i = 0; slides != null && i < slides.length(); i++) {
            JSONObject slideJson = slides.optJSONObject(i);
            SlidesVO slide = new SlidesVO();
            slide.setId(slideJson.optString("slide_id"));
            slide.setSlideTitle(slideJson.optString("slide_title"));
            slide.setSlideText(slideJson.optString("slide_text"));
            slide.setSlide_html(slideJson.optString("slide_html"));
            slide.setSlideImageUrl(slideJson.optString("slide_image_url"));
            slide.setIndex(i);
            vo.get_slideList().add(slide);
        }
        // Questions and form controls are parsed for every item whatever its type; arrays that are
        // absent add nothing.
        parseQuestions(vo, json.optJSONArray("questions"));
        parseControls(vo, json);
        JSONObject notiData = json.optJSONObject("noti_data");
        if (notiData != null) {
            // The fields of a nested noti_data object are copied as text; without it they stay
            // unset.
            vo.setNotiId(notiData.optString("noti_id"));
            vo.setAppId(notiData.optString("app_id"));
            vo.setNotiTimeStamp(notiData.optString("noti_time_stamp"));
            vo.setNotiAppData(notiData.optString("app_data"));
            vo.setAppNotiTitle(notiData.optString("app_title"));
        }
        // source doubles as a result total when it is all digits: "57" is stored as the total
        // count, while "ContentInbox.aspx" is not.
        if (source != null && source.matches("\\d+")) {
            vo.setTotal_result_count(source);
        }
        if (keepLocalState) {
            DataVO stored = DbManager.getInstance().getDataByCid(cid);
            // The cid check skips a stored row for another item. Only on a match do the stored
            // download date, slide progress and read state replace the server's values.
            if (stored != null && cid.equals(stored.getCid())) {
                vo.setContent_downloaddate(stored.getContent_downloaddate());
                vo.setSlidesSeen(stored.getSlidesSeen());
                vo.setSlideWatchedTime(stored.getSlideWatchedTime());
                vo.setRead(stored.isRead());
            }
        }
        if (saveToCache) {
            // Inbox items are cached by their Inbox_id and others by cid under categoryId; with
            // neither the inbox source nor a category, nothing is cached.
            if ("ContentInbox.aspx".equals(source)) {
                DbManager.getInstance().saveInboxCache(vo.getInbox_id(), vo);
            } else if (!TextUtils.isEmpty(categoryId)) {
                DbManager.getInstance().saveCacheData(cid, categoryId, vo);
            }
        }
        if (addToList && list != null) {
            // Replacing by cid keeps the list free of duplicates when the same content arrives
            // twice.
            updateContentMap(vo, list, true);
        }
        return vo;
    }

    /**
     * Parses a content array (items may wrap their content in content_json, as inbox rows do)
     * into list.
     */
    public void fillDataList(LinkedList<DataVO> list, JSONArray items, Context ctx, boolean addToList,
                             boolean keepLocalState, boolean saveToCache, String categoryId, String extra) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Inbox rows wrap the content in content_json and keep Inbox_id outside it; plain rows
            // are the content themselves.
            JSONObject content = item.has("content_json") ? item.optJSONObject("content_json") : item;
            if (content == null) {
                continue;
            }
            if (item.has("Inbox_id")) {
                try {
                    // Inbox_id is copied into the inner object because parseContent reads only
                    // that object.
                    content.put("Inbox_id", item.optString("Inbox_id"));
                } catch (JSONException e) {
                    Utils.logException(e, "fillDataList", TAG);
                }
            }
            // extra is passed on as source, so it decides inbox caching and the result total as in
            // parseContent.
            parseContent(list, content, content.optString("cid"), addToList, keepLocalState, saveToCache, categoryId, extra);
        }
    }

    /** Replaces the item with data's cid in map; adds it when missing and addIfMissing. */
    public LinkedList<DataVO> updateContentMap(DataVO data, LinkedList<DataVO> map, boolean addIfMissing) {
        for (int i = 0; i < map.size(); i++) {
            // Cids compare without regard to case, e.g. "AB12" replaces "ab12"; only the first
            // match is replaced.
            if (map.get(i).getCid().equalsIgnoreCase(data.getCid())) {
                map.set(i, data);
                return map;
            }
        }
        if (addIfMissing) {
            map.add(data);
        }
        return map;
    }

    /** The content stored on the device. */
    public ContentVO getOfflineContent(Context ctx) {
        return DbManager.getInstance().getAllData();
    }

    /** Merges the server's current content for the user into content. */
    public ContentVO refreshContent(ContentVO content, Context ctx, String userId) {
        if (content == null) {
            content = new ContentVO();
        }
        // Blocking, like the transport it uses, so this has to run off the main thread.
        String result = sendRequest(Utils.buildUserChannelJson(ctx).toString(), "GetContent.aspx", 9055);
        if (isReply(result)) {
            try {
                // Items come under "module"; a reply without it changes nothing.
                JSONArray modules = new JSONObject(result).optJSONArray("module");
                if (modules != null) {
                    // Parsed with addToList and keepLocalState but without caching, then every
                    // item of the map, older ones included, is written back with updateData.
                    fillDataList(content.getMap(), modules, ctx, true, true, false, "", "");
                    for (int i = 0; i < content.getMap().size(); i++) {
                        DbManager.getInstance().updateData(content.getMap().get(i).getCid(), content.getMap().get(i));
                    }
                }
            } catch (JSONException e) {
                // A malformed reply leaves content as it was, and it is still returned.
                Utils.logException(e, "refreshContent", TAG);
            }
        }
        return content;
    }

    /**
     * Applies a GetKnowledgeBase.aspx reply: its "categories" and "actions" (folders list their
     * apps under "apps") become the meta's category and action lists, "app_meta" updates the app
     * settings, and the meta is stored. False only when the reply could not be applied.
     */
    public boolean parseKnowledgeBase(JSONObject kb, Context ctx) {
        try {
            // A reply with a resp field is treated as nothing to apply and still reports success,
            // so callers carry on as after an update.
            if (kb.has("resp")) {
                return true;
            }
            MetaVO meta = SessionState.getInstance().getMeta();
            MetaVO stored = DbManager.getInstance().getMetaData();
            // The previous actions are copied before the meta changes, so removed apps can still
            // be found afterwards when their zips are deleted.
            ArrayList<CategoryVO> oldActions = new ArrayList<>(stored.getActionarray());
            if (kb.has("categories")) {
                // New entries are compared with the stored lists, not the in-memory ones, to carry
                // over seen state and zip versions.
                meta.setCategoryarray(parseCategories(kb.optJSONArray("categories"), stored.getCategoryarray(), ""));
            }
            if (kb.has("actions")) {
                meta.setActionarray(parseCategories(kb.optJSONArray("actions"), stored.getActionarray(), ""));
                // The channel's own home is the internal-view app opened by "homescreen", when it has one.
                AppUiHelper.setShowCustomHomeScreen(ctx, Utils.findInternalViewCategory(meta, "homescreen").get("catVo") != null);
            }
            // Applied before storing, so the stored meta and SessionState hold the same object
            // with app settings and user included.
            applyAppMeta(ctx, kb, meta);
            DbManager.getInstance().insertMetaData(meta);
            SessionState.getInstance().setMeta(meta);
            try {
                // A failing zip cleanup is logged but neither undoes the update nor makes the
                // method return false.
                Utils.deleteZipsForRemovedCategories(meta.getActionarray(), oldActions, ctx);
            } catch (Exception e) {
                Utils.logException(e, "parseKnowledgeBase", TAG);
            }
            // Rebuilt from scratch, categories first and then actions, so it mirrors the new meta.
            Utils.activeTasks.clear();
            Utils.activeTasks.addAll(meta.getCategoryarray());
            Utils.activeTasks.addAll(meta.getActionarray());
            return true;
        } catch (Exception e) {
            Utils.logException(e, "parseKnowledgeBase", TAG);
            // Changes already made to the in-memory meta before the exception are not rolled back.
            return false;
        }
    }

    private ArrayList<CategoryVO> parseCategories(JSONArray array, ArrayList<CategoryVO> oldList, String folderId) {
        // A missing or non-array value gives an empty list, so a present key that holds no array
        // empties the meta's list.
        ArrayList<CategoryVO> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            CategoryVO vo = new CategoryVO();
            vo.setCategoryId(json.optString("cat_id"));
            vo.setName(json.optString("cat_name"));
            vo.setImageUrl(json.optString("cat_image"));
            vo.setDisplayIndex(json.optString("display_index", "1000"));
            // cat_type is stored as description, which this class tests for folderview, localview
            // and internalview.
            vo.setDescription(json.optString("cat_type"));
            vo.setOpenCode(json.optString("open_code"));
            vo.setDesignation(json.optString("url"));
            vo.setNativeDownloadURL(json.optString("native_download_url"));
            vo.setType(json.optString("type"));
            vo.setSubType(json.optString("sub_type"));
            vo.setCat_modify_date(json.optString("cat_modify_date"));
            vo.setLast_add_content_date(json.optString("last_add_content_date"));
            vo.setZipWebLink(json.optString("zip_url"));
            vo.setZipVersionCode(json.optString("zip_version"));
            vo.setZipSize(json.optInt("zip_size"));
            vo.setZipDownloadType(json.optString("zip_download_type"));
            vo.setPackage_checksum(json.optString("package_checksum"));
            vo.setPlugin_description(json.optString("app_description"));
            vo.setWhats_new(json.optString("whats_new"));
            vo.setSupportEmail(json.optString("support_email"));
            vo.setSupportPhone(json.optString("support_phone"));
            vo.setAverageRating(json.optDouble("average_rating", 0));
            vo.setTotalRating(json.optInt("total_rating"));
            vo.setMyRating(json.optInt("my_rating"));
            vo.setMyFavorite(json.optInt("is_favorite"));
            vo.setIsHidden(json.optInt("is_hidden"));
            vo.setFolderCatId(folderId);
            // An empty folderId marks a top-level entry.
            vo.setInFolder(!TextUtils.isEmpty(folderId));
            // Matched by category id against the previous list; a match keeps the seen flag and
            // the zip state.
            CategoryVO old = Utils.findCategoryVORecursively(oldList, vo.getCategoryId());
            if (old != null) {
                vo.setSeen(old.isSeen());
                vo.setOldZipVersionCode(old.getZipVersionCode());
                vo.setZipDownloaded(old.isZipDownloaded());
                vo.setNewCategory(false);
                // New content is flagged whenever last_add_content_date differs at all, not only
                // when it moved forward.
                vo.setNewCatContent(!vo.getLast_add_content_date().equals(old.getLast_add_content_date()));
                // A pending download stays pending, and a changed zip_version starts one: old "3"
                // and new "4" set downloadZip even if the old package had finished.
                vo.setDownloadZip(old.isDownloadZip() || !vo.getZipVersionCode().equals(old.getZipVersionCode()));
            } else {
                vo.setNewCategory(true);
                // An app seen for the first time needs its package whenever it has a zip_url.
                vo.setDownloadZip(!TextUtils.isEmpty(vo.getZipWebLink()));
            }
            if (vo.getDescription().equalsIgnoreCase("folderview")) {
                // Folder members are parsed with the folder's id, so they come back marked as in a
                // folder, and they are checked against the same old list.
                vo.getActionarray().addAll(parseCategories(json.optJSONArray("apps"), oldList, vo.getCategoryId()));
            }
            JSONArray envs = json.optJSONArray("env_list");
            if (envs != null) {
                // Environments ("" production, "_beta", "_dev"), each with its own package under "<env>_details"
                ArrayList<String> envList = new ArrayList<>();
                for (int e = 0; e < envs.length(); e++) {
                    envList.add(envs.optString(e));
                }
                vo.setEnvList(envList);
                // Each environment is parsed against that same environment's earlier details, so
                // its zip state carries over on its own; a missing details object gives null.
                vo.setProdDetailsVO(parseEnvDetails(json.optJSONObject("prod_details"), old == null ? null : old.getProdDetailsVO(), folderId));
                vo.setBetaDetailsVO(parseEnvDetails(json.optJSONObject("beta_details"), old == null ? null : old.getBetaDetailsVO(), folderId));
                vo.setDevDetailsVO(parseEnvDetails(json.optJSONObject("dev_details"), old == null ? null : old.getDevDetailsVO(), folderId));
            }
            list.add(vo);
        }
        return list;
    }

    /** Takes the app settings ("app_meta") and the user ("user") of a reply into meta. */
    private void applyAppMeta(Context ctx, JSONObject reply, MetaVO meta) {
        JSONObject appMeta = reply.optJSONObject("app_meta");
        // App settings are reparsed only with an Activity context and only when modify_date
        // differs from the stored timestamp; other contexts never change them here.
        if (appMeta != null && ctx instanceof Activity
                && !appMeta.optString("modify_date").equalsIgnoreCase(meta.getApplicationVO().getTimestamp())) {
            // parseAppVO receives the whole reply, not only app_meta.
            AppVO appVO = Utils.parseAppVO(reply, ctx, DbManager.getInstance().getMetaData());
            meta.setApplicationVO(appVO);
        }
        JSONObject user = reply.optJSONObject("user");
        if (user != null) {
            // The existing user object is updated in place; fields the reply lacks become empty
            // strings rather than keeping their old values.
            UserRegistrationDetailsVO vo = meta.getUserVO() != null ? meta.getUserVO() : new UserRegistrationDetailsVO();
            vo.setUserId(user.optString("uid"));
            vo.setName(user.optString("user_name"));
            vo.setEmailID(user.optString("user_email"));
            vo.setUser_group(user.optString("user_group"));
            vo.setDesignation(user.optString("user_desig"));
            vo.setUser_profile_image(user.optString("user_profile_image"));
            vo.setUser_curr_country(user.optString("user_curr_country"));
            vo.setUser_curr_city(user.optString("user_curr_city"));
            vo.setUser_about(user.optString("user_about"));
            vo.setChannel_id(user.optString("channel_id"));
            vo.setReadOnly(user.optString("readonly"));
            meta.setUserVO(vo);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Session and token
    // ---------------------------------------------------------------------------------------------

    /** Refreshes the access token (refreshtoken.aspx) in the background. */
    public void refreshToken(Context ctx, boolean isLocalRefresh, CallbackContext callback) {
        // With a Cordova callback the refresh always starts and answers it; without one it is
        // skipped while StoragePaths.refreshInProgress is set.
        if (callback != null) {
            new RefreshTokenTask(ctx, callback, true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!StoragePaths.refreshInProgress) {
            new RefreshTokenTask(this, ctx, isLocalRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Marks today as an online day and renews the token of the stored session. */
    public void refreshSession(Context ctx, boolean isLocalRefresh) {
        // The day is recorded first and whatever happens next; the token refresh runs only when
        // seamless data is allowed.
        DbManager.getInstance().updateLastOfflineDay(ctx, 2);
        if (Utils.isSeamlessDataAllowed(ctx)) {
            refreshToken(ctx, isLocalRefresh, null);
        }
    }

    /** Drops what is held in memory for the session, so it is read again from the store. */
    public void resetSession(Context ctx, boolean deleteStored) {
        // Credentials and cached replies go first, then the store is cleared or read back.
        clearCredentials(ctx);
        clearUserData(ctx, deleteStored);
    }

    /** Forgets the logout mark and the replies cached under the previous credentials. */
    public void clearCredentials(Context ctx) {
        logoutRequested = false;
        // The request queue's reply cache is cleared so replies fetched under the old token are
        // not served again; skipped when the controller does not exist yet.
        if (ApplicationController.getInstance() != null) {
            ApplicationController.getInstance().getRequestQueue().getCache().clear();
        }
    }

    /** Reloads the user's meta from the store; with deleteStored the stored content goes too. */
    public void clearUserData(Context ctx, boolean deleteStored) {
        if (deleteStored) {
            DbManager.getInstance().clearAllTables(ctx, "logout");
            // The in-memory content is replaced by an empty one along with the store, so screens
            // stop showing the old user's items.
            SessionState.getInstance().setContent(new ContentVO());
        }
        if (DbManager.getInstance().isMetaDataInDb()) {
            // Without stored meta, the in-memory meta is left as it is.
            SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
        }
    }

    /** Sets up the session of the stored user: meta, uid and (with loadContent) its content. */
    public void initialize(Context ctx, boolean loadContent, boolean syncNow) {
        logoutRequested = false;
        Utils.fillMetaVoIfEmpty();
        // The stored uid is kept as the page title; CmsListAdapter reads it from there as the
        // current user.
        SessionState.getInstance().setPageTitle(DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(ctx)));
        // Content is loaded from the store only when memory holds none, so a session already
        // filled is not replaced.
        if (loadContent && (SessionState.getInstance().getContent() == null || SessionState.getInstance().getContent().getMap().size() == 0)) {
            SessionState.getInstance().setContent(getOfflineContent(ctx));
        }
        if (syncNow) {
            // syncKnowledgeBase may skip the fetch if one started within the interval.
            syncKnowledgeBase(ctx);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Migration (installs from the old app)
    // ---------------------------------------------------------------------------------------------

    /** Migrates the stored user of an old install (migrateuser.aspx), then carries on. */
    public void startMigration(final Activity activity) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The network work runs on a pool thread; only the outcome is handled on the main
                // thread.
                final boolean done = migrate(activity);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            // Only success clears isMigrate and restarts the splash; on failure
                            // migrate has already sent its own broadcast and the stored flag stays
                            // set.
                            activity.getSharedPreferences("migrateInfoPref", Context.MODE_PRIVATE).edit().putBoolean("isMigrate", false).apply();
                            Utils.sendLocalBroadcast("action_hit_migration_api_done", activity, null);
                            Utils.sendLocalBroadcast("migration_done_finish_splash", activity, null);
                            restartSplash(activity);
                        }
                    }
                });
            }
        });
    }

    /** The same migration for a stored user that has no token yet; it has to succeed. */
    public void startForceMigration(final Activity activity) {
        // The flag is static and is cleared only when a migration receives tokens, so a forced
        // attempt that fails leaves later attempts forced too.
        forceMigrationFlag = true;
        startMigration(activity);
    }

    /**
     * Posts the migration request; on success stores tokens, user and meta. Sends
     * "migration_Not_done" when the server refuses and "action_retry_migration" when it can't be
     * reached.
     */
    private boolean migrate(Context ctx) {
        String result = sendRequest(Utils.buildMigratedInfoJson(ctx).toString(), "migrateuser.aspx", 9065);
        // No usable reply means the server could not be reached or did not answer with JSON, so
        // the screen is asked to retry.
        if (!isReply(result)) {
            broadcast("action_retry_migration");
            return false;
        }
        try {
            JSONObject reply = new JSONObject(result);
            if (!reply.has("access_token")) {
                // Without a token a forced migration counts as failed, while an ordinary one is
                // marked done so it is not asked for again.
                if (forceMigrationFlag) {
                    broadcast("migration_Not_done");
                    return false;
                }
                // Not forced: the server has nothing to migrate for this user.
                SessionState.getInstance().getMeta().setMigrationDone(true);
                DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                return true;
            }
            String deviceId = SessionState.getInstance().getDeviceId(ctx);
            // Tokens are stored first because getAuthorization reads them from the store, so the
            // content request below already carries the new token.
            DbManager.getInstance().saveTokens(deviceId, reply.optString("access_token"), reply.optString("refresh_token"),
                    reply.optLong("expires_in"), AlarmDateUtils.getCurrentDate(ctx));
            // Replies cached before the new token are dropped; this also clears logoutRequested.
            clearCredentials(ctx);
            MetaVO meta = SessionState.getInstance().getMeta();
            applyAppMeta(ctx, reply, meta);
            meta.setMigrationDone(true);
            DbManager.getInstance().insertMetaData(meta);
            // Cleared once tokens are saved, so the next migration is not forced.
            forceMigrationFlag = false;
            // The downloads of the old app are matched to the new content ids.
            String contentReply = sendRequest(Utils.buildMigratedContentRequest(ctx).toString(), "migrateuser.aspx", 9065);
            // The content mapping is best effort: a failed second request still returns true.
            if (isReply(contentReply)) {
                JSONArray moved = new JSONObject(contentReply).optJSONArray("migrated_content");
                for (int i = 0; moved != null && i < moved.length(); i++) {
                    JSONObject pair = moved.getJSONObject(i);
                    DbManager.getInstance().renameVideoDownloadCid(pair.optString("old_cid"), pair.optString("new_cid"));
                }
            }
            return true;
        } catch (JSONException e) {
            // A parse failure after the tokens were saved still reports failure; the stored tokens
            // and meta stay as written.
            Utils.logException(e, "migrate", TAG);
            broadcast("migration_Not_done");
            return false;
        }
    }

    private void restartSplash(Activity activity) {
        // Starting the splash anew and finishing this one reloads it with the migrated session;
        // any other activity, or one already finishing, is left alone.
        if (activity instanceof SplashScreenActivityNew && !activity.isFinishing()) {
            Intent intent = new Intent(activity, SplashScreenActivityNew.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Home start-up, knowledge base, app meta
    // ---------------------------------------------------------------------------------------------

    /** What the home screen starts with: app meta, CouchDB details and the update check. */
    public void runStartupTasks(Context ctx, boolean forceUpdateCheck) {
        // App meta and CouchDbDetailsTask run in parallel on the pool; nothing here waits for
        // either.
        requestAppMeta(ctx);
        new CouchDbDetailsTask(this, ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // updateChecked is static, so the check runs once per process unless forceUpdateCheck asks
        // again.
        if (forceUpdateCheck || !updateChecked) {
            updateChecked = true;
            Utils.checkForUpdates(ctx);
        }
    }

    /** Schedules the recurring background work (transfers, sync and knowledge base on connectivity). */
    public void runPeriodicTasks(Context ctx) {
        try {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            // One unique periodic job every six hours, run only while connected; KEEP leaves a job
            // already scheduled as it is, so calling this on every start does not reset its
            // timing.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NetworkConnectivityWorker.class, 6L, TimeUnit.HOURS)
                    .setConstraints(constraints).build();
            WorkManager.getInstance(ctx.getApplicationContext()).enqueueUniquePeriodicWork("network_connectivity_worker", ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Exception e) {
            Utils.logException(e, "runPeriodicTasks", TAG);
        }
        // Pending records are flushed every time, outside the try, so a scheduling failure does
        // not stop the flush.
        syncPending(ctx);
    }

    /** Fetches the knowledge base unless a sync was started within the last minutes. */
    public void syncKnowledgeBase(Context ctx) {
        long now = System.currentTimeMillis();
        // e.g. a sync started 10 minutes ago is skipped and one started 16 minutes ago is not; the
        // first call in a process always passes because the time starts at 0.
        if (now - lastKnowledgeBaseSync < KNOWLEDGE_BASE_INTERVAL) {
            return;
        }
        startSync(ctx, false);
    }

    /** Fetches the knowledge base now (KnowledgeBaseTask); startBackgroundZip asks for the zips after it. */
    public void startSync(Context ctx, boolean startBackgroundZip) {
        // The time is taken when the sync starts, not when it ends, so a failing sync also holds
        // off automatic ones for the interval.
        lastKnowledgeBaseSync = System.currentTimeMillis();
        new KnowledgeBaseTask(this, ctx, startBackgroundZip, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** After the knowledge base: the splash's downloads count as complete (packages download on open or in ZipDownloadService). */
    public void onKnowledgeBaseFinished(Activity activity) {
        StoragePaths.downloadsComplete = true;
    }

    /** GetAppMeta.aspx in the background; sends "action_app_meta_finished" when done. */
    public void requestAppMeta(final Context ctx) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Utils.isSeamlessDataAllowed(ctx)) {
                        JSONArray array = Utils.fetchAppMetaContent(Utils.buildUserChannelJson(ctx).toString(), ctx, "");
                        // The array mixes meta items and content items, and each is handled by its
                        // key.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null && item.has("meta")) {
                                MetaVO meta = SessionState.getInstance().getMeta();
                                // The nested meta object is passed as the reply, so applyAppMeta
                                // looks for app_meta and user inside it.
                                applyAppMeta(ctx, item.optJSONObject("meta"), meta);
                                DbManager.getInstance().insertMetaData(meta);
                                // The raw meta is replaced, not added to: the old one is deleted
                                // before the new one is inserted.
                                DbManager.getInstance().deleteRawAppMeta();
                                DbManager.getInstance().insertRawAppMeta(item.optJSONObject("meta"));
                            } else if (item != null && item.has("content_json")) {
                                JSONObject content = item.optJSONObject("content_json");
                                // Content items update only the in-memory map; nothing is cached.
                                parseContent(SessionState.getInstance().getContent().getMap(), content, content.optString("cid"), true, true, false, "", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "requestAppMeta", TAG);
                }
                // Set and broadcast even after a failure or when data is not allowed, so waiting
                // screens always move on.
                StoragePaths.appMetaLoaded = true;
                broadcast("action_app_meta_finished");
            }
        });
    }

    /**
     * Refreshes the app grid from the knowledge base in the background: "action_update_Grid" when
     * it changed, "action_download_images" (with downloadImages) for the tiles, then
     * "action_update_finished".
     */
    public void requestGridUpdate(final Context ctx, final boolean downloadImages) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Utils.isSeamlessDataAllowed(ctx)) {
                        // Only the list sizes are compared, e.g. "12/30" before and after; a
                        // change that keeps both counts sends no action_update_Grid.
                        String before = SessionState.getInstance().getMeta().getCategoryarray().size() + "/" + SessionState.getInstance().getMeta().getActionarray().size();
                        String result = sendRequest(Utils.buildUserJson(ctx).toString(), "GetKnowledgeBase.aspx", 9065);
                        // parseKnowledgeBase runs on this pool thread and replaces the meta lists
                        // in SessionState.
                        if (isReply(result) && parseKnowledgeBase(new JSONObject(result), ctx)) {
                            String after = SessionState.getInstance().getMeta().getCategoryarray().size() + "/" + SessionState.getInstance().getMeta().getActionarray().size();
                            if (!before.equals(after)) {
                                broadcast("action_update_Grid");
                            }
                            if (downloadImages) {
                                broadcast("action_download_images");
                            }
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "requestGridUpdate", TAG);
                }
                // As in requestAppMeta, the flag and the finish broadcast come even after a
                // failure.
                StoragePaths.isGridUpdated = true;
                broadcast("action_update_finished");
            }
        });
    }

    /** Sends the stored pending access records again; those that still can't go out stay stored. */
    public void syncPending(final Context ctx) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PendingAccessVO pending = DbManager.getInstance().getPendingAccess();
                    // Nothing is sent after logout, with an empty store, or when data is not
                    // allowed, and the store is then left as it was.
                    if (logoutRequested || pending == null || pending.getMap().isEmpty() || !Utils.isSeamlessDataAllowed(ctx)) {
                        return;
                    }
                    PendingAccessVO unsent = new PendingAccessVO();
                    for (AcessVO access : pending.getMap().values()) {
                        // Records are sent one at a time in the map's order; each failed one is
                        // kept under the next free index, "0", "1" and so on.
                        String result = sendRequest(access.getData(), access.getAspx(), 276);
                        if (!isReply(result)) {
                            unsent.getMap().put("" + unsent.getMap().size(), access);
                        }
                    }
                    // The store is read again after sending; records added while the loop ran are
                    // kept unless data, page and time stamp all match one already tried.
                    PendingAccessVO current = DbManager.getInstance().getPendingAccess();
                    if (current != null) {
                        for (AcessVO access : current.getMap().values()) {
                            boolean tried = false;
                            for (AcessVO sent : pending.getMap().values()) {
                                tried = tried || TextUtils.equals(sent.getData(), access.getData()) && TextUtils.equals(sent.getAspx(), access.getAspx())
                                        && TextUtils.equals(sent.getTimeStamp(), access.getTimeStamp());
                            }
                            if (!tried) {
                                unsent.getMap().put("" + unsent.getMap().size(), access);
                            }
                        }
                    }
                    // The store is then replaced by the unsent set as one record keyed by its last
                    // index, e.g. three left give the key "2".
                    DbManager.getInstance().deletePendingAccess();
                    if (!unsent.getMap().isEmpty()) {
                        DbManager.getInstance().insertPendingAccess("" + (unsent.getMap().size() - 1), unsent);
                    }
                    // Memory follows the store, so after a full flush an empty set is held there
                    // too.
                    SessionState.getInstance().setPendingAccess(unsent);
                } catch (Exception e) {
                    Utils.logException(e, "syncPending", TAG);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Sharing, push and notification actions
    // ---------------------------------------------------------------------------------------------

    /** Posts a link shared into the app to the user's feed (UGC.aspx). */
    public void shareToFeed(final Context ctx, final ShareToFeedVO share) {
        JSONObject data = new JSONObject();
        try {
            data.put("url", share.getUrl());
            data.put("title", share.getTitle());
        } catch (JSONException e) {
            Utils.logException(e, "shareToFeed", TAG);
        }
        // The body is built on the caller's thread; only the send runs on the pool.
        final String body = buildTypedRequest(ctx, "shareToFeed", data).toString();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = Utils.isSeamlessDataAllowed(ctx) ? sendRequest(body, "UGC.aspx", 9091) : "offline";
                if (isReply(result)) {
                    // Clearing the link after success marks the share as sent; any failure,
                    // including data not being allowed, stores the body for syncPending instead.
                    share.setUrl("");
                    share.setTitle("");
                } else {
                    Utils.addPendingAccess(body, "UGC.aspx", ctx);
                }
            }
        });
    }

    /** Registers the push token of this device with the backend and stores it. */
    public void sendRegistrationId(final Context ctx, final String registrationId) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = Utils.buildDeviceRegistrationJson(ctx);
                    // The push token joins the device registration fields, wrapped as {type:
                    // registerDevice, data}.
                    data.put("registration_id", registrationId);
                    JSONObject body = new JSONObject();
                    body.put("type", "registerDevice");
                    body.put("data", data);
                    String result = Utils.isSeamlessDataAllowed(ctx) ? sendRequest(body.toString(), "UserAccount.aspx", 9065) : "offline";
                    // Stored in user_id_table only when the reply has a success field; on failure
                    // nothing is recorded.
                    if (isReply(result) && new JSONObject(result).has("success")) {
                        DbManager.getInstance().updateColumn(SessionState.getInstance().getDeviceId(ctx), registrationId, "user_id_table", "registration_id", "device_id");
                    }
                } catch (Exception e) {
                    Utils.logException(e, "sendRegistrationId", TAG);
                }
            }
        });
    }

    /** Stores and shows a push received for the signed-in user. */
    public void saveNotification(Context ctx, Bundle bundle) {
        // Passes the push to NotificationHandler with the bundle's imageUrl, or "" when there is
        // none.
        NotificationHandler.showPushNotification(ctx, bundle, bundle.getString("imageUrl", ""));
    }

    /**
     * Sends the user's answer to a notification action (NotificationAction.aspx). closeScreen finishes
     * the asking screen when done, showResult tells the user how it went, isOpenAction marks an
     * action that also opened the app; the notification is removed after.
     */
    public void sendNotificationAction(final Context ctx, final int notificationId, String notiId, String actionId,
                                       String actionData, final boolean closeScreen, final boolean showResult,
                                       final ProgressBar progressBar, boolean isOpenAction) {
        JSONObject data = new JSONObject();
        try {
            data.put("noti_id", notiId);
            data.put("action_id", actionId);
            data.put("action_data", actionData);
            // is_open goes out as a JSON boolean; the other fields are sent as given.
            data.put("is_open", isOpenAction);
        } catch (JSONException e) {
            Utils.logException(e, "sendNotificationAction", TAG);
        }
        final String body = buildTypedRequest(ctx, "notificationAction", data).toString();
        // The progress bar is shown on the calling thread, so with a bar this has to be called on
        // the main thread.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = Utils.isSeamlessDataAllowed(ctx) ? sendRequest(body, "NotificationAction.aspx", 9065) : "offline";
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Counts as sent only for a JSON reply whose text contains "success"
                        // anywhere.
                        boolean sent = isReply(result) && result.contains("success");
                        if (showResult) {
                            Toast.makeText(ctx, sent ? R.string.value_saved_successfully : R.string.server_exception, Toast.LENGTH_SHORT).show();
                        }
                        // Cancelled whatever the outcome, by tag and id, the tag being the id as
                        // text, e.g. 12 and "12".
                        NotificationManagerCompat.from(ctx).cancel(String.valueOf(notificationId), notificationId);
                        if (closeScreen && ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Downloads and card binding
    // ---------------------------------------------------------------------------------------------

    /**
     * Queues the packages of the micro apps that need one (top-level apps and, with inFolders, the
     * apps in folders); onlyMissing skips packages already on the device.
     */
    public void downloadZipFiles(FileDownloadListener listener, boolean inFolders, boolean onlyMissing) {
        ArrayList<CategoryVO> apps = new ArrayList<>();
        // Reads the in-memory meta, so the knowledge base or stored meta must already be loaded
        // for anything to be queued.
        for (CategoryVO vo : SessionState.getInstance().getMeta().getActionarray()) {
            // Folders have no package of their own; their members are added only when inFolders is
            // set.
            if (vo.getDescription().equalsIgnoreCase("folderview")) {
                if (inFolders && vo.getActionarray() != null) {
                    apps.addAll(vo.getActionarray());
                }
            } else {
                apps.add(vo);
            }
        }
        for (CategoryVO vo : apps) {
            // The download id is the category id with "cat" in front, e.g. 15 gives "cat15";
            // isZipDownloaded checks the same id.
            String cid = "cat" + vo.getCategoryId();
            // Only localview and internalview apps marked downloadZip with a zip link are queued.
            // With onlyMissing, an app is skipped when its package is on the device and its
            // version equals the one recorded before, e.g. "4" and "4".
            if ((vo.getDescription().equalsIgnoreCase("localview") || vo.getDescription().equalsIgnoreCase("internalview"))
                    && vo.isDownloadZip() && !TextUtils.isEmpty(vo.getZipWebLink())
                    && !(onlyMissing && Utils.isZipDownloaded(context, cid) && vo.getZipVersionCode().equals(vo.getOldZipVersionCode()))) {
                // The listener hears about every package queued here; the download uses this
                // client's context.
                Utils.startVideoDownload(vo.getZipWebLink(), cid, null, context, listener, 2);
            }
        }
    }

    /** Loads the stored content for the download manager and tells it to show it. */
    public void prepareActivity(final Activity activity) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The store is read on a pool thread only when memory holds no content; the
                // broadcast is sent either way.
                if (SessionState.getInstance().getContent() == null || SessionState.getInstance().getContent().getMap().size() == 0) {
                    SessionState.getInstance().setContent(getOfflineContent(activity));
                }
                broadcast("Update_DnldMngr_with_newcntnts");
            }
        });
    }

    /** Fills a feed card's views (already found into holder) from content. */
    public void renderItem(View view, DataVO content, String type, ImageLoader imageLoader, Activity activity,
                           boolean communityEnabled, ItemViewHolder holder, int width, int rowHeight,
                           int padding, int radius) {
        // Each view is filled only when the holder has it, so one method serves card layouts with
        // different views.
        if (holder.textView11 != null) {
            holder.textView11.setText(Utils.getJsonStringFromUTF8(content.getTitle()));
        }
        if (holder.textView8 != null) {
            // The admin message wins; the body text shows only when it is empty.
            holder.textView8.setText(Utils.getJsonStringFromUTF8(TextUtils.isEmpty(content.getAdmin_message()) ? content.getText() : content.getAdmin_message()));
        }
        if (holder.textView2 != null) {
            // textView3 is hidden whenever a time label is set.
            holder.textView2.setText(content.getTimeAgo());
            if (holder.textView3 != null) {
                holder.textView3.setVisibility(View.GONE);
            }
        }
        if (holder.textView12 != null) {
            holder.textView12.setText(content.getArticle_source());
        }
        if (holder.textView5 != null) {
            holder.textView5.setText(String.valueOf(content.getLikes()));
        }
        if (holder.textView1 != null) {
            holder.textView1.setText(String.valueOf(content.getComments()));
        }
        if (holder.titleText != null) {
            holder.titleText.setText(content.getTime());
        }
        if (holder.subtitleText != null) {
            holder.subtitleText.setText(R.string.no_of_question);
        }
        if (holder.labelText != null) {
            holder.labelText.setText(content.getTitle());
        }
        if (holder.valueText != null) {
            holder.valueText.setText(content.getInfo());
        }
        // Recommenders show only with community features on; e.g. three recommenders show the
        // first name followed by " +2".
        if (holder.rowLayout1 != null && communityEnabled && !content.getRecommendedBYList().isEmpty()) {
            holder.rowLayout1.setVisibility(View.VISIBLE);
            holder.captionText1.setText(content.getRecommendedBYList().get(0).getRecomm_user_name()
                    + (content.getRecommendedBYList().size() > 1 ? " +" + (content.getRecommendedBYList().size() - 1) : ""));
        }
        if (holder.imageView6 != null) {
            // The marker shows only for unread content.
            holder.imageView6.setVisibility(content.isRead() ? View.GONE : View.VISIBLE);
        }
        // The high-resolution thumb is preferred, with thumburl as the fallback.
        String thumb = TextUtils.isEmpty(content.getHigh_thumb()) ? content.getThumburl() : content.getHigh_thumb();
        if (holder.thumbLayout != null && !TextUtils.isEmpty(thumb)) {
            // setData only names this item in the log when a load fails.
            imageLoader.setData(content);
            // Loaded under the cid in folder ListImages with loose fit and expand; radius goes in
            // as the loader's code argument, and a width or height of 0 leaves the bitmap at its
            // own size.
            imageLoader.loadImage(holder.thumbLayout, content.getCid(), thumb, 0, width, rowHeight, radius, true, 0, true, false, "ListImages");
        }
    }

    // Content detail: quiz, survey and form content

    /**
     * A quiz's or survey's questions ("questions": question_id, question, qtype, question_image_url, options,
     * correct_options). A quiz's attempt_count is stored as the attempts left the first time the quiz is seen.
     */
    private static void parseQuestions(DataVO vo, JSONArray questions) {
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            QuizPagesVO page = new QuizPagesVO();
            page.setId(question.optString("question_id"));
            page.setQuestion(question.optString("question"));
            page.setqType(question.optString("qtype"));
            // A question without an image gets "NA", not an empty string.
            page.setQnurl(question.optString("question_image_url", "NA"));
            page.setIndex(i);
            page.setOptionList(options(question.optJSONArray("options")));
            // Options and correct options are plain text lists, each indexed by its position.
            page.setCorrectOptionList(options(question.optJSONArray("correct_options")));
            vo.getQuizList().add(page);
        }
        // Stored only for quizzes (type "q") with a numeric attempt_count and no stored count yet
        // (-1), so reloading never resets attempts already used; e.g. "3" is stored once as 3.
        if (vo.getType().equalsIgnoreCase("q") && vo.getAttempt_count().matches("\\d+")
                && DbManager.getInstance().getAttemptCount(vo.getCid()) == -1) {
            DbManager.getInstance().insertQuizAttemptCount(vo.getCid(), Integer.parseInt(vo.getAttempt_count()));
        }
    }

    private static ArrayList<OptionsVO> options(JSONArray texts) {
        ArrayList<OptionsVO> options = new ArrayList<>();
        for (int i = 0; texts != null && i < texts.length(); i++) {
            OptionsVO option = new OptionsVO();
            // Each array element becomes one option's text; optString turns elements that are not
            // strings into text.
            option.set_O(texts.optString(i));
            option.setIndex(i);
            options.add(option);
        }
        return options;
    }

    /** A form's controls ("control_list", named as FormBuilderVO's fields) and its thank-you title and text ("thank_you"). */
    private static void parseControls(DataVO vo, JSONObject json) {
        JSONArray controls = json.optJSONArray("control_list");
        for (int i = 0; controls != null && i < controls.length(); i++) {
            JSONObject item = controls.optJSONObject(i);
            FormBuilderVO control = new FormBuilderVO();
            control.setCid(item.optString("cid"));
            control.setType(item.optString("type"));
            control.setHeader(item.optString("header"));
            control.setPlace_holder(item.optString("place_holder"));
            control.setHelp_text(item.optString("help_text"));
            control.setTooltip_text(item.optString("tooltip_text"));
            // required defaults to true and include_other to false when missing.
            control.setRequired(item.optBoolean("required", true));
            control.setInclude_other(item.optBoolean("include_other"));
            control.setInclude_other_text(item.optString("include_other_text"));
            control.setOption_list(options(item.optJSONArray("option_list")));
            JSONArray rows = item.optJSONArray("row");
            for (int j = 0; rows != null && j < rows.length(); j++) {
                GridRowVO row = new GridRowVO();
                // Grid rows are plain strings, one GridRowVO each.
                row.setValue(rows.optString(j));
                control.getRow().add(row);
            }
            vo.getControl_list().add(control);
        }
        JSONObject thanks = json.optJSONObject("thank_you");
        if (thanks != null) {
            // Title and text are written into the VO's existing thank-you object.
            vo.getThankYouContentVo().setTitle(thanks.optString("title"));
            vo.getThankYouContentVo().setText(thanks.optString("text"));
        }
    }

    // Micro apps: environments
    /** One environment's details of an app, parsed as an app is, against the details held before. */
    private CategoryVO parseEnvDetails(JSONObject json, CategoryVO old, String folderId) {
        if (json == null) {
            return null;
        }
        // The earlier details, when present, form a one-item list so parseCategories can match
        // this environment against them.
        ArrayList<CategoryVO> oldList = new ArrayList<>();
        if (old != null) {
            oldList.add(old);
        }
        // Wrapping json in a one-element array reuses the app parser; json is not null here, so
        // the result always holds exactly one entry for get(0).
        return parseCategories(new JSONArray().put(json), oldList, folderId).get(0);
    }
}
