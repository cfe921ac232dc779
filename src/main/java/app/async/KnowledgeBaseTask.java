/*
 * Downloads the knowledge base for the current user, parses it into local storage through a second
 * ApiClient, and announces the outcome with local broadcasts. Result handling lives in
 * handleResponse, which doInBackground calls on the worker thread; onPostExecute is empty. success
 * is set true in onPreExecute, replaced by the parse result, and forced false for offline or
 * timeout. At the end it chooses between the finished and not-refreshed broadcasts. The three
 * constructors set the flags for background zip download, image preloading and micro-app update
 * checking; the micro-app constructor also turns preloading off.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;

import app.core.SessionState;
import app.db.DbManager;
import com.bumptech.glide.Glide;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

import org.json.JSONObject;

public class KnowledgeBaseTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public ApiClient apiClient;
    public ApiClient dbClient;
    /**
     * success is decided during the run and read at the end of handleResponse to pick the
     * broadcast.
     */
    public boolean success = false;
    public boolean startBackgroundZip;
    public boolean preloadImages = true;
    public boolean microAppUpdate = false;

    public KnowledgeBaseTask(ApiClient client, Context context) {
        this.apiClient = client;
        this.context = context;
        // The request goes through the passed-in client, while parsing goes through this
        // separately created client.
        this.dbClient = new ApiClient(context);
    }

    public KnowledgeBaseTask(ApiClient client, Context context,
                             boolean startBackgroundZip, boolean preloadImages) {
        this.apiClient = client;
        this.context = context;
        this.dbClient = new ApiClient(context);
        this.startBackgroundZip = startBackgroundZip;
        this.preloadImages = preloadImages;
    }

    public KnowledgeBaseTask(ApiClient client, Context context, boolean microAppUpdateNeeded) {
        this.apiClient = client;
        this.context = context;
        this.dbClient = new ApiClient(context);
        this.microAppUpdate = microAppUpdateNeeded;
        this.preloadImages = false;
    }

    @Override
    public void onPreExecute() {
        // The passed-in client's requestCancelled flag and success are reset before every run.
        apiClient.requestCancelled = false;
        success = true;
    }

    public String doInBackground(Void... params) {
        String result = null;

        if (Utils.isSeamlessDataAllowed(context)) {
            try {
                JSONObject json = Utils.buildUserJson(context);
                result = apiClient.sendRequest(json.toString(),
                        "GetKnowledgeBase.aspx", 9065);

                Utils.logMessage("e", "KNOWLEDGE BASE RESPONSE: ", result);

                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // success takes parseKnowledgeBase's return value, and the grid flag is
                    // cleared only after a parsed reply.
                    success = dbClient.parseKnowledgeBase(jsonObject, context);
                    SessionState.getInstance().setIsFromGrid(false);
                } else {
                    // Request failed or User offline
                    if (result != null && result.equals("offline")) {
                        handleResponse("offline");
                        // Offline and timeout are handled here and returned early, so
                        // handleResponse is not called a second time below.
                        return "offline";
                    } else if (result != null && result.equals("timedout")) {
                        handleResponse("timedout");
                        return "timedout";
                    }
                }
            } catch (Exception e) {
                // After an exception, control falls through to handleResponse with whatever result
                // already holds, which may be null.
                Utils.logException(e, "HitKnowledgeBase", "JsonServices");
            }
        } else {
            // Device is offline
            handleResponse("offline");
            return "offline";
        }

        // For a normal reply, handleResponse runs here on the worker thread, which is why its
        // offline and timeout broadcasts are posted to the main looper.
        handleResponse(result);

        return result;
    }

    @Override
    public void onPostExecute(String result) {
    }

    public void handleResponse(String result) {
        try {
            if (result != null && result.equals("offline")) {
                // No network connection
                // Called from the worker thread, so post to the main looper
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Utils.sendLocalBroadcast("action_offline", context, null);

                    }
                });
                // With success false, the final block sends homescreen_not_refreshed.
                success = false;

            } else if (result != null && result.equals("timedout")) {
                // Connection Timed Out
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                       Utils.sendLocalBroadcast("action_timedout", context, null);

                    }
                });
                success = false;

            } else if (result != null) {
                // Valid JSON received

                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.has("resp")) {
                    String response = jsonObj.optString("resp");

                    // A resp of "0" or "1" sends action_knowledge_base_finished in addition to the
                    // success-based broadcast below.
                    if(response.equalsIgnoreCase("0") || response.equalsIgnoreCase("1") )
                    {
                        Utils.sendLocalBroadcast("action_knowledge_base_finished", context, null);
                    }


                    // A resp of "3" triggers a token refresh and sets the static tokenExpired
                    // flag.
                    if (response.equalsIgnoreCase("3")) {
                        Utils.logMessage("e", "Token Expired", "Hitting Refresh Task:jsonService");
                        new ApiClient(context).refreshToken(context, false, null);
                        StoragePaths.tokenExpired = true;
                    }
                } else {

                    // A reply without resp either asks for the background zip download or clears
                    // the session error text and reloads pending access into the session.
                    if(startBackgroundZip){
                        Utils.sendLocalBroadcast("action_start_background_zip_download", context, null);
                    }else{
                        SessionState.getInstance().setErrorText("");
                        SessionState.getInstance().setPendingAccess(DbManager.getInstance().getPendingAccess());
                    }
                }

            }


            // For example, an offline reply leaves success false and sends
            // homescreen_not_refreshed. A reply that parseKnowledgeBase accepts sends
            // action_hit_knowledgebase_task_finished, plus the micro-app update check when that
            // flag is set.
            if (success) {
                Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, null);
                if(microAppUpdate)
                    Utils.sendLocalBroadcast("ACTION_MICRO_APP_UPDATE_CHECKER", context, null);
            } else {
                Utils.sendLocalBroadcast("homescreen_not_refreshed", context, null);
            }


        } catch (Exception e) {
            // On any exception the finished broadcast is still sent, not homescreen_not_refreshed.
            Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, null);
            Utils.logException(e, "onPostExecute", "HitGetKnowledgebaseTask");
        }

        // Preload images if any
        if (preloadImages) {
            // Preloading runs on AsyncTask's executor whatever the outcome. It casts each
            // Utils.activeTasks entry to CategoryVO and preloads its image at 500 by 500. A
            // failing entry is logged, and the loop continues with the next one.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (Utils.activeTasks.size() > 0) {
                        for (int i = 0; i < Utils.activeTasks.size(); i++) {
                            try {
                                CategoryVO categoryPos = (CategoryVO) Utils.activeTasks.get(i);
                                if (categoryPos != null && categoryPos.getImageUrl() != null) {
                                    Glide.with(context).load(categoryPos.getImageUrl()).preload(500, 500);
                                }
                            } catch (Exception e) {
                                Utils.logException(e, "onPostExecute", "HitGetKnowledgebaseTask");
                            }
                        }
                    }
                }
            });
        }
    }
}
