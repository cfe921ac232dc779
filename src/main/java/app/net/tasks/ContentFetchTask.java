/*
 * Requests content for this device from the server on a background thread and passes it on to a
 * Cordova web view. fetchContent builds a request from the stored user and channel ids plus the
 * app name and version, hands it to Utils.fetchContentFromServer, and calls parseContent.
 * parseContent turns the first module into a DataVO stored in SessionState and may save an app
 * notification. Back on the UI thread, handleResult passes usable responses to processModules,
 * which sends badge and flash events to the web view and a local broadcast. The forceRefresh and
 * contentJson fields carry state from the background step to the UI step.
 */
package app.net.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.core.SessionState;
import app.db.DbManager;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContentFetchTask extends AsyncTask<Boolean, String, String> {

	public Context context;
	/**
	 * Holds the last raw server response and starts empty, so a run that takes the search shortcut
	 * returns an empty string, which handleResult then ignores.
	 */
	public String contentJson = "";
	public ApiClient client;
	/**
	 * Copied from the first execute argument in fetchContent; when true, handleResult skips
	 * processModules, so a forced refresh stores parsed data but sends no events to the web view.
	 */
	public boolean forceRefresh;
	public final CordovaWebView webView;

	public ContentFetchTask(Context context, final CordovaWebView webView) {
		this.context = context;
		client = new ApiClient(context);	
		this.webView=webView;
	}

	public void onPreExecute() {
	}

	// Method needs to be overridden
	public String doInBackground(Boolean... params) {
		// Expects at least one Boolean argument; with none or a null one, params[0] throws inside
		// fetchContent and the task yields null.
		return fetchContent(params);
	}

	public String fetchContent(Boolean... params) {
		try {
			
			// A pending search flag is used up here: it is cleared and the run returns the current
			// contentJson without contacting the server, so the next run fetches normally.
			if(SessionState.getInstance().isFromSearch()) {
				SessionState.getInstance().setIsFromSearch(false);
				return contentJson;
			}

			forceRefresh = params[0];

			String deviceId = SessionState.getInstance().getDeviceId(context);
			String channelID = DbManager.getInstance().getChannelId(
					deviceId, context);
			String uid = DbManager.getInstance().getUserId(
					deviceId);
			// A missing user id is sent as an empty string rather than being left out of the
			// request.
			if (uid == null)
				uid = "";

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("uid", uid);
			jsonObject.put("channel_id", channelID);
			jsonObject.put("app_name", context.getResources().getString(R.string.app_name));
			jsonObject.put("app_version",
					context.getResources().getString(R.string.version_name));

			// Converting JSONObject to string

			String notificationJson = jsonObject.toString();
			Utils.logMessage("e", "GetContentTask", "Called");
			// The force flag is also passed to the server helper, and the response is kept in the
			// field before parsing.
			contentJson = Utils.fetchContentFromServer(notificationJson,
					context, params[0]);
			// Parsing, including any database insert, runs here on the background thread, before
			// onPostExecute.
			parseContent(contentJson);

			return contentJson;

		} catch (Exception e) {
			// Any failure, such as a missing argument or a JSON error, makes the task return null,
			// which handleResult ignores.
			System.out.println(e.toString());
			return null;
		}

	}

	public void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	public void onPostExecute(String result) {
		handleResult(result);
	}
	
	public void handleResult(String result) {
		// Results are skipped when forceRefresh is set, or when they are null, empty, or equal to
		// offline ignoring case.
		if (!forceRefresh && result != null && !result.equalsIgnoreCase("")
				&& !result.equalsIgnoreCase("offline"))
			processModules(result);
	}
	
    public final void processModules(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);

            // Without a module array nothing is sent, not even the badge or the finished
            // broadcast.
            if (jsonObj.has("module")) {
                JSONArray moduleArray = jsonObj.getJSONArray("module");

                int numberOfOfflinePush = moduleArray.length();

                // get the number of pending inbox count
                DbManager dbManager = DbManager.getInstance();
                int pinginginboxcount = dbManager.countPendingInboxNotifications();

                // The badge adds the modules in this response to the pending inbox rows; for
                // example, 2 modules and 3 pending rows send the string 5.
                int count = numberOfOfflinePush + pinginginboxcount;

                // Both branches send the badge and the finished broadcast; only a non-empty array
                // also sends the first module as a flash event before the broadcast.
                if (moduleArray.length() != 0) {

                    ActionButtonWebview.sendEventToWebview(
                            "dronahq.app.getbadge", "" + count, webView);

                    ActionButtonWebview.sendEventToWebview(
                            "dronahq.app.showflash",
                            moduleArray.get(0).toString(), webView);

                    Utils.sendLocalBroadcast("action_get_content_finished",
                            context, null);

                } else {
                    ActionButtonWebview.sendEventToWebview(
                            "dronahq.app.getbadge", "" + count, webView);
                    Utils.sendLocalBroadcast("action_get_content_finished",
                            context, null);
                }
            }
        } catch (Exception e) {
            // Errors are logged only, so a malformed result sends no events at all.
            Utils.logMessage("e", "Error in get content", e.toString());
        }

    }
	
	 /**
	  * Builds a DataVO from the first module's content_json and stores it in SessionState; it is
	  * stored only when the module array is non-empty, and an exception anywhere in the try skips
	  * storing it.
	  */
	 public final void parseContent(String result) {
	        DataVO config = new DataVO();

	        // Null and offline results leave the session config unchanged.
	        if (result != null && !result.equalsIgnoreCase("offline")) {

	            JSONObject jsonObj = null;
	            try {
	                jsonObj = new JSONObject(result);
	                if (jsonObj.has("module")) {
	                    final JSONArray array = jsonObj.getJSONArray("module");

	                    if (array.length() != 0) {
	                        JSONObject jsonObject1 = array.getJSONObject(0);

	                        if (jsonObject1.has("content_json")) {
	                            // This local shadows the contentJson field, so from here on the
	                            // name means the nested JSON object, not the raw response.
	                            JSONObject contentJson = jsonObject1
	                                    .optJSONObject("content_json");

	                            if (contentJson.has("cid")) {
	                                // cid must be non-empty and must not be NA or null (ignoring
	                                // case) before cid, type, title, source_url and the direct
	                                // link flag are copied.
	                                if (!contentJson.optString("cid").equals("")
	                                        && !contentJson.optString("cid")
	                                        .equalsIgnoreCase("NA")
	                                        && !contentJson.optString("cid")
	                                        .equalsIgnoreCase("null")) {
	                                    config.setCid(contentJson.optString("cid"));
	                                    config.setType(contentJson.optString("type"));
	                                    config.setTitle(contentJson
	                                            .optString("title"));

	                                    if (contentJson.has("source_url")) {
	                                        config.setContentUrl(contentJson
	                                                .optString("source_url"));
	                                    }

	                                    // Only 0 and 1 set the flag; any other value leaves the
	                                    // DataVO default in place.
	                                    if (contentJson.has("is_direct_link")) {
	                                        if (contentJson
	                                                .optString("is_direct_link")
	                                                .equals("0")) {
	                                            config.setIs_direct_link(false);
	                                        } else if (contentJson
	                                                .optString("is_direct_link")
	                                                .equals("1")) {
	                                            config.setIs_direct_link(true);
	                                        }
	                                    }
	                                }

	                                // The sub_type block runs whenever cid is present, even if its
	                                // value was rejected above.
	                                if (contentJson.has("sub_type")) {
	                                    config.setTextSubtype(contentJson
	                                            .optString("sub_type"));

	                                    // Subtype values null and empty, matched exactly, skip
	                                    // notification handling.
	                                    if (!config.getTextSubtype().equals(
	                                            "null")
	                                            && !config.getTextSubtype()
	                                            .equals("")) {
	                                        JSONObject notiDataObject = contentJson
	                                                .optJSONObject("noti_data");

	                                        // parseInt throws on a missing or non-numeric noti_id,
	                                        // which ends parsing before the config is stored.
	                                        int notiId = Integer
	                                                .parseInt(notiDataObject
	                                                        .optString("noti_id"));

	                                        config.setNotiId(notiDataObject
	                                                .optString("noti_id"));
	                                        config.setAppId(notiDataObject
	                                                .optString("app_id"));
	                                        config.setNotiTimeStamp(notiDataObject
	                                                .optString("noti_time_stamp"));
	                                        config.setNotiAppData(notiDataObject
	                                                .optString("app_data"));

	                                        config.setAppNotiTitle(notiDataObject
	                                                .optString("app_title"));

	                                        // saving notification in
	                                        // db
	                                        DbManager dbManager = DbManager
	                                                .getInstance();
	                                        // The notification row is inserted before the icon is
	                                        // read, so a failure in the icon step leaves the row
	                                        // saved but the config unstored.
	                                        dbManager
	                                                .insertAppNotification(
	                                                        notiId,
	                                                        notiDataObject
	                                                                .optString("app_id"),
	                                                        notiDataObject
	                                                                .optString("app_data"),
	                                                        notiDataObject
	                                                                .optString("noti_time_stamp"));

	                                        JSONObject appIconObj = notiDataObject
	                                                .optJSONObject("app_icon");

	                                        // The icon key follows SessionState's redirect url:
	                                        // ldpi, mdpi or hdpi (ignoring case) pick that entry,
	                                        // and any other value picks xhdpi.
	                                        if (SessionState.getInstance()
	                                                .getRedirectUrl().equalsIgnoreCase("ldpi"))
	                                            config.setAppIcon(appIconObj
	                                                    .optString("ldpi"));
	                                        else if (SessionState
	                                                .getInstance()
	                                                .getRedirectUrl()
	                                                .equalsIgnoreCase("mdpi"))
	                                            config.setAppIcon(appIconObj
	                                                    .optString("mdpi"));
	                                        else if (SessionState
	                                                .getInstance()
	                                                .getRedirectUrl()
	                                                .equalsIgnoreCase("hdpi"))
	                                            config.setAppIcon(appIconObj
	                                                    .optString("hdpi"));
	                                        else
	                                            config.setAppIcon(appIconObj
	                                                    .optString("xhdpi"));
	                                    }
	                                }
	                            }
	                        }
	                        // Also runs when content_json or cid is absent, and then stores a
	                        // DataVO holding only defaults.
	                        SessionState.getInstance().setConfig(config);
	                    }
	                }
	            } catch (Exception e) {
	            }
	        }

	    }
}
