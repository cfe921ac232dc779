/*
 * Signs a user in with a login id and key value, saves the returned tokens and profile, and turns
 * the server's reply into on-screen notifications. registerRequest runs off the main thread and
 * calls Utils.loginSafely when Utils.isSeamlessDataAllowed permits. A reply with access_token
 * leads to database setup, token and user storage, an app-meta merge into SessionState and a saved
 * meta record, and then Utils.handleAuthResponse supplies the final result. handleResponse runs on
 * the main thread with that string and maps "offline", the numeric resp codes and a success field
 * to messages and broadcasts. An optional GifImageView loader is shown before the work and hidden
 * after it.
 */
package app.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.SelectChannelActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.drona5.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import app.core.AlarmDateUtils;
import app.core.FileUtils;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

/**
 * The task's result is "offline", null, "timedout", a raw JSON reply, the uid, or whatever
 * handleAuthResponse returns, and handleResponse must cope with each of them.
 */
public class RegisterTask extends AsyncTask {
    public String loginId;
    public Context context;
    public String password;
    public ApiClient settings;
    /**
     * The loader is optional. When it is null, both the show in onPreExecute and the hide in
     * handleResponse are skipped.
     */
    public GifImageView loader;

    /**
     * Passes a null loader, so no progress view is toggled for this task.
     */
    public RegisterTask(Context _context, String _loginId, String _keyValue) {
        this(_context, _loginId, _keyValue, null);
    }

    public RegisterTask(Context _context, String _loginId, String _keyValue, GifImageView _loader) {
        this.context = _context;
        this.loginId = _loginId;
        this.password = _keyValue;
        settings = new ApiClient(_context);
        this.loader = _loader;
    }


    public String registerRequest(Void... params) {
        // The empty start value never reaches the caller, because it is replaced by the login
        // reply or by "offline".
        String response = "";
        if (Utils.isSeamlessDataAllowed(context)) {

            response = Utils.loginSafely(context, loginId, SessionState.getInstance().getDeviceId(context), password);
            // A null reply or "timedout" skips parsing and handleAuthResponse and is returned
            // unchanged. In handleResponse, "timedout" fails to parse, leaves resp empty, and so
            // shows no message and sends no broadcast.
            if (response != null && !response.equalsIgnoreCase("timedout")) {
                String uid = null;
                JSONObject jobject = null;
                try {
                    jobject = new JSONObject(response);
                    if(jobject.has("access_token")) {
                        // The database helper is set up before the DbManager writes below. When
                        // DronaEncrypted.db does not exist, the held instance is released before
                        // getInstance is called.
                        if (!context.getDatabasePath("DronaEncrypted.db").exists()) {
                            DatabaseHelper.releaseInstance();
                            DatabaseHelper.getInstance(context);
                        }
                        else DatabaseHelper.getInstance(context);

                        SharedPreferences loginPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = loginPrefs.edit();
                        editor.putBoolean("third_party_login_key", true);
                        editor.apply();

                        String access_token = jobject.optString("access_token");
                        String refresh_token = jobject.optString("refresh_token");
                        // optInt gives 0 when expires_in is missing or not numeric, so the saved
                        // expiry is then 0.
                        Long expires_in = Long.valueOf(jobject.optInt("expires_in"));
                        String tokenSaveAt = AlarmDateUtils.getCurrentDate(context);
                        Utils.logMessage("i", "Token Saved at:", expires_in.toString() + tokenSaveAt);

                        try {
                            UserRegistrationDetailsVO regVO = new UserRegistrationDetailsVO();
                            // optJSONObject gives null when "user" is absent. In that case uid and
                            // channel_id stay null and regVO gets no profile fields, but
                            // saveUserIdData still runs with those nulls.
                            JSONObject jsonObject = jobject.optJSONObject("user");
                            String channel_id = null;
                            if (jsonObject != null) {
                                regVO.setUserId(jsonObject.optString("uid"));
                                regVO.setName(jsonObject.optString("user_name"));
                                regVO.setEmailID(jsonObject.optString("user_email"));
                                regVO.setUser_group(jsonObject.optString("user_group"));
                                regVO.setDesignation(jsonObject.optString("user_desig"));
                                regVO.setUser_profile_image(jsonObject.optString("user_profile_image"));
                                regVO.setUser_curr_country(jsonObject.optString("user_curr_country"));
                                regVO.setUser_curr_city(jsonObject.optString("user_curr_city"));
                                regVO.setUser_about(jsonObject.optString("user_about"));
                                regVO.setChannel_id(jsonObject.optString("channel_id"));
                                uid = jsonObject.optString("uid");
                                channel_id = jsonObject.optString("channel_id");
                            }
                            // The full raw login reply is stored together with the login id, the
                            // tokens and the save time.
                            DbManager.getInstance().saveUserIdData(uid, SessionState.getInstance().getDeviceId(context), "", response, loginId, "true", channel_id, access_token, refresh_token, expires_in, tokenSaveAt);
                            SessionState.getInstance().setPageTitle(uid);
                            regVO.setUserId(uid);
                            FileUtils.setShowTrainingScreen(context, true);
                            FileUtils.setUserSignedIn(context, true);
                            SessionState.getInstance().setIsDebug(true);

                            JSONObject mJsonObject = jobject.optJSONObject("app_meta");
                            // The reply's app_meta is merged only when both it and the session
                            // meta exist. A modify_date that differs from the stored application
                            // timestamp (ignoring case) reparses the whole AppVO from the reply.
                            // Otherwise only a changed cat_list_type is copied; for example, the
                            // same modify_date with "grid" against a stored "list" updates just
                            // catListType.
                            if(mJsonObject!= null && SessionState.getInstance().getMeta() != null) {
                                MetaVO metaVO = DbManager.getInstance().getMetaData();
                                String appModify_date = mJsonObject.optString("modify_date");
                                String modify_date = metaVO.getApplicationVO().getTimestamp();
                                String catlisttype = mJsonObject.optString("cat_list_type");
                                if (!appModify_date.equalsIgnoreCase(modify_date)){
                                    AppVO objAppVO = Utils.parseAppVO(jobject, context,metaVO);
                                    SessionState.getInstance().getMeta().setApplicationVO(objAppVO);
                                }
                                else if(!catlisttype.equalsIgnoreCase(SessionState.getInstance().getMeta().getApplicationVO().getCatListType())) {
                                    AppVO appVO = SessionState.getInstance().getMeta().getApplicationVO();
                                    if(appVO!= null) {
                                        appVO.setCatListType(catlisttype);
                                        SessionState.getInstance().getMeta().setApplicationVO(appVO);
                                    }
                                }
                            }
                            // Unlike the merge above, these lines do not check getMeta for null,
                            // so session meta must already exist when a login succeeds.
                            SessionState.getInstance().getMeta().setUserVO(regVO);
                            DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                            // Any pending share-to-feed item with a non-empty URL is sent only
                            // after the token, user and sign-in state have been saved.
                            if (!SessionState.getInstance().getShareToFeed().getUrl().equals("")) {
                                ApiClient api = new ApiClient(context);
                                api.shareToFeed(context, SessionState.getInstance().getShareToFeed());
                            }
                            Utils.sendWidgetBroadcast(context);

                        } catch (NumberFormatException ne) {
                            // Only a NumberFormatException in the save block returns uid directly.
                            // Any other exception goes to the outer catch, is logged, and still
                            // reaches handleAuthResponse.
                            return uid;
                        }
                    }
                    else {
                        // Without access_token, replies that carry channel_invites, resp or
                        // success are returned unchanged for handleResponse. Any other object
                        // falls through to handleAuthResponse with a null uid.
                        if(jobject.has("channel_invites")){
                            return response;
                        }
                        else if (jobject.has("resp")) {
                            String resp = jobject.optString("resp");
                            return response;
                        } else if (jobject.has("success")) {
                            return response;
                        }
                    }

                } catch (Exception e) {
                    // Parse and storage failures are logged with the uid read so far, which is
                    // null if the user object was not reached. Control then continues to
                    // handleAuthResponse.
                    Utils.logCrashToFile(272, "UID: " + uid, SessionState.getInstance().getDeviceId(context), context, e);
                }

                // Reached after a completed save or after an unrecognised reply, and its value
                // replaces the raw login reply as the task's result.
                response = Utils.handleAuthResponse(uid,SessionState.getInstance().getDeviceId(context),context,false,true);
            }
        } else {
            response = "offline";
        }

        return response;
    }


    @Override
    public Object doInBackground(Object[] params) {
        return registerRequest();
    }

    @Override
    public void onPostExecute(Object result) {
        handleResponse((String) result);
    }

    public void handleResponse(String response) {
        // The loader is hidden before any branch, so it stops whatever the outcome.
        if (loader != null)
            loader.setVisibility(View.GONE);
        // This value is read before the offline check, so session meta and its application VO must
        // exist even when the result is "offline".
        String supportEmail = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();


        JSONObject jobject = null;
        try {
            // Non-JSON results such as "offline", "timedout" or a plain handleAuthResponse value
            // leave jobject null, and every later read checks for it or first requires a non-empty
            // resp.
            jobject = new JSONObject(response);
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "RegisterViaTask");
        }


        // "offline" shows a no-connectivity message and broadcasts signup failure.
        // "activitydestroyed" and null skip all resp handling.
        if (response != null && response.equalsIgnoreCase("offline")) {

            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                    context.getResources().getString(R.string.no_connectivity), 1, 0, false, "");

            Utils.sendLocalBroadcast("action_signup_unsuccessfull", context, null);
        } else if (response != null && !response.equalsIgnoreCase("activitydestroyed")) {
            String resp = "";

            // resp stays "" when the reply has no resp key, so no message branch runs and no
            // failure broadcast is sent.
            if (jobject != null && jobject.has("resp")) {
                resp = jobject.optString("resp");
            }

            // Codes 0, 1 and 2 share one server-error message with a support address appended.
            if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1") || resp.equalsIgnoreCase("2")) {

                String baseMsg = context.getResources().getString(R.string.msgbox_description_server_error);

                String completeMessage = "";
                // An empty support email falls back to the default_support_id string, so the
                // message always ends with an address.
                if (!supportEmail.isEmpty() && !supportEmail.equals("")) {

                    completeMessage = baseMsg + supportEmail;
                } else {
                    completeMessage = baseMsg + context.getResources().getString(R.string.default_support_id);
                }

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.msgbox_title_Info), completeMessage, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("3") || resp.equalsIgnoreCase("4")) {
                // jobject is non-null here because resp could only be set from it. Codes 3 and 4
                // open channel selection only when the reply has default_channel, passing the
                // whole reply as "channels" plus the name and email from session meta; without
                // that key nothing is shown.
                if (jobject.has("default_channel")) {
                    Intent intent = new Intent(context, SelectChannelActivity.class);
                    intent.putExtra("channels", response);
                    intent.putExtra("name", SessionState.getInstance().getMeta().getUserVO().getName());
                    intent.putExtra("email", SessionState.getInstance().getMeta().getUserVO().getEmailID());
                    intent.putExtra("type", 9034);
                    Utils.startIntentActivity(context, intent, false);
                }

            } else if (resp.equalsIgnoreCase("5")) {

                // For code 5, a non-empty default_channel value is itself shown as the message
                // with type 21. Otherwise the channel_not_available text is shown.
                if (jobject.has("default_channel") && !jobject.optString("default_channel").equalsIgnoreCase("")) {
                    String baseMsg = jobject.optString("default_channel");

                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                            baseMsg, 21, 0, true, "");
                } else {
                    String baseMsg = context.getResources().getString(R.string.channel_not_available);

                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                            baseMsg, 1, 0, true, "");
                }

            } else if (resp.equalsIgnoreCase("6")) {

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.invalid_credentials), 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("7")) {
                // For code 7, optString gives "" for a missing sub_code, and both "" and the
                // literal "null" lead to the generic deactivated message. "LD" first stores
                // audit_url in StoragePaths and notifies through the application context with type
                // 180. "RD" shows the rooted-device message.
                String sub_code = jobject.optString("sub_code");
                if (sub_code != null && !sub_code.equalsIgnoreCase("null") && !sub_code.isEmpty()) {
                    if (sub_code.equalsIgnoreCase("LD")) {
                        StoragePaths.auditUrl = jobject.optString("audit_url");
                        NotificationHandler.routeNotification(context.getApplicationContext(),
                                context.getResources().getString(R.string.Deactivated),
                                context.getResources().getString(R.string.limited_device_message), 180, 0,
                                false, "");

                    } else if (sub_code.equalsIgnoreCase("RD")) {
                        NotificationHandler.routeNotification(context, context.getResources().getString(R.string.Deactivated),
                                context.getResources().getString(R.string.rooted_device_detected), 18, 0, false, "");
                    } else {
                        String baseMsg = context.getResources().getString(R.string.user_account_deactivated);

                        NotificationHandler.routeNotification(context, context.getResources().getString(R.string.Deactivated),
                                baseMsg, 18, 0, false, "");
                    }
                } else {
                    String baseMsg = context.getResources().getString(R.string.user_account_deactivated);

                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.Deactivated),
                            baseMsg, 18, 0, false, "");

                }
            } else if (resp.equalsIgnoreCase("8")) {

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.user_already_registered), 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("9")) {

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.invalid_email), 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("10")) {

                // Code 10 appends the support address the same way as codes 0 to 2, with the same
                // fallback when the email is empty.
                String baseMsg = context.getResources().getString(R.string.user_account_not_activated);

                if (!supportEmail.isEmpty() && !supportEmail.equals("")) {

                    baseMsg = baseMsg + supportEmail;
                } else {
                    baseMsg = baseMsg + context.getResources().getString(R.string.default_support_id);
                }

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        baseMsg, 1, 0, false, "");
            } else if (!resp.equalsIgnoreCase("")) {
                // Any other non-empty code signs out a signed-in Google account before it shows
                // the generic registration failure.
                if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                    signOutGoogle();
                }

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.user_registration_unsuccessfulll), 1, 0, false, "");

            }

            // Every non-empty resp, including codes with their own message, also broadcasts
            // action_signup_unsuccessfull.
            if (!resp.equals("")) {
                Utils.sendLocalBroadcast("action_signup_unsuccessfull", context, null);
            }
        }

        // This check is separate from the resp branches and handles replies that registerRequest
        // returned because they carry success. "1" shows the password-sent message and any other
        // value shows the failure message, and a reply holding both resp and success gets both
        // notifications.
        if (jobject != null && jobject.has("success")) {

            if (jobject.optString("success").equals("1")) {

                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.password_sentl), 1, 0, false, "");
            } else {
                NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.failed), 1, 0, false, "");
            }

        }


    }


    /**
     * Signs out of Google with default sign-in options that request email. Because context is cast
     * to Activity for the listener, the task must be built with an Activity context whenever this
     * path can run. The completion listener does nothing.
     */
    public final void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        mGoogleSignInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {

            }
        });
    }


    @Override
    public void onPreExecute() {
        // This runs on the main thread before doInBackground, and handleResponse hides the loader
        // again after the work.
        if (loader != null)
            loader.setVisibility(View.VISIBLE);

    }
}
