/*
 * Builds the JSON string for a content-watched event: the user and channel IDs looked up through
 * DbManager for the current device, the whole seconds since startTime, the content ID and where it
 * was viewed, wrapped as an object with "type" and "data". The content type, from the session or
 * from dataVO, decides both the origin fields and the event type.
 */
package app.core;

import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import java.util.concurrent.TimeUnit;

import app.db.DbManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchTracker {
    /**
     * Eagerly created singleton; the class holds no other fields.
     */
    public static final WatchTracker INSTANCE = new WatchTracker();

    public static WatchTracker getInstance() { return INSTANCE; }

    public String buildWatchEvent(String contentIdParam, DataVO dataVO, int inBrowser, Context mContext, long startTime) {
        String screen = "";
        JSONObject data = new JSONObject();
        JSONObject eventObject = new JSONObject();
        try {
            String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(mContext), mContext);
            String userID = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
            data.put("uid", userID);
            data.put("channelid", channelId);
            // Elapsed milliseconds are truncated to whole seconds and sent as a string; e.g.
            // 65,900 ms gives "65".
            long result = System.currentTimeMillis() - startTime;
            String timeUsed = TimeUnit.MILLISECONDS.toSeconds(result) + "";
            data.put("time_spent", timeUsed);
            // An explicit content ID takes precedence over the one in dataVO.
            if(contentIdParam !=null)
                data.put("cid", contentIdParam);
            else
                data.put("cid", dataVO.getCid());
            String type = SessionState.getInstance().getData().getType();
            // The session's type wins; dataVO's type is used only when the session type is the
            // empty string.
            if(type.equals("") && dataVO != null)
                type = dataVO.getType();
            // Newsletter items ("n") with a dataVO get watch_from; every other case, including "n"
            // without a dataVO, gets in_browser and from instead.
            if (dataVO != null && type.equalsIgnoreCase("n")) {
                data.put("watch_from", "App");
            } else {
                data.put("in_browser", inBrowser + "");
                data.put("from", "App");
            }
            if(type.equalsIgnoreCase("article")){
                screen = "articleWatched";
            }else if(type.equalsIgnoreCase("embed")){
                screen = "embedWatched";
            }else if(type.equalsIgnoreCase("n")){
                screen = "newsletterWatched";
            }else if(type.equalsIgnoreCase("pdf")){
                screen = "pdfWatched";
            }
            // The event type is only set for known content types
            if (!screen.isEmpty()) {
                eventObject.put("type", screen);
            }
            eventObject.put("data", data);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        // After a JSONException the partly filled object is still returned, possibly without a
        // data key.
        return eventObject.toString();
    }
}
