/*
 * Sends the password-change request built by the activity to UserAccount.aspx while showing the
 * activity's progress bar, then reports the outcome. onPostExecute first handles the offline and
 * timeout markers and the "resp" codes. Code "0" gives a server-error notice that includes the
 * support email, and "9" gives a current-password dialog. A separate check of "success" follows:
 * "1" shows a confirmation and finishes the activity, and any other value shows a failure notice.
 * The two checks are independent, so one reply can produce both a resp-based message and a
 * success-based message.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.drona5.R;

import org.json.JSONObject;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.net.tasks.ApiClient;

public class ResetPasswordTask extends AsyncTask<Void, Void, String> {
    public Context context;
    public ApiClient client;
    public ResetPasswordActivity activity;
    /**
     * Assigned only when a request is actually sent; it stays null on the offline path or when
     * sending throws.
     */
    public String result;

    public ResetPasswordTask(ResetPasswordActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        client = new ApiClient(context);
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.setVisibility(View.VISIBLE);

    }


    @Override
    public String doInBackground(Void... params) {
        try {


            // When seamless data is not allowed, no request is built or sent.
            if (Utils.isSeamlessDataAllowed(context)) {
                result = client.sendRequest(activity.buildChangePasswordJson(), "UserAccount.aspx",
                        9089);

            } else {
                return "offline";
            }


        } catch (Exception e) {


        }

        // An exception while building or sending leaves this null, and no notice is shown for it
        // below.
        return result;
    }



    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        String serverResponse = "";
        JSONObject jObj = null;
        Utils.logMessage("e", "Reset response", result);
        // The progress bar is hidden before any branch, so it disappears on every outcome.
        activity.progressBar.setVisibility(View.GONE);



        try {

            // The marker strings and null do not parse, which leaves jObj null and skips the
            // success check at the end.
            jObj = new JSONObject(result);

        } catch (Exception ex) {


        }

        // The offline and timeout markers only produce a system notification, passing 1 and 11
        // respectively as the numeric argument.
        if (result != null && result.equalsIgnoreCase("offline")) {

            NotificationHandler.routeNotification(context, activity.getResources().getString(R.string.systemmessage),
                    activity.getResources().getString(R.string.no_connectivity), 1, 0, false, "");

        } else if (result != null && result.equalsIgnoreCase("timedout")) {

            NotificationHandler.routeNotification(context, activity.getResources().getString(R.string.systemmessage),
                    activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");

        } else if (result != null && !result.equalsIgnoreCase("activitydestroyed")) {
            // A reply without "resp" leaves serverResponse empty, which matches neither code
            // below.
            if (jObj != null && jObj.has("resp")) {
                serverResponse = jObj.optString("resp");

            }
            Utils.logMessage("e", "Server Response: ", serverResponse);
            if (serverResponse.equalsIgnoreCase("0")) {
                activity.appVO = SessionState.getInstance().getMeta().getApplicationVO();

                String supportEmail = activity.appVO.getSupportEmail();

                String serverErrorMsg = activity
                        .getResources().getString(
                                R.string.msgbox_description_server_error);

                // A non-empty support email is appended to the server-error text; otherwise the
                // default_support_id string is appended.
                if (!(supportEmail.isEmpty()) && !(supportEmail.equals(""))) {

                    serverErrorMsg += supportEmail;
                } else {
                    serverErrorMsg += activity
                            .getResources()
                            .getString(R.string.default_support_id);
                }

                NotificationHandler.routeNotification(context, activity
                        .getResources().getString(
                                R.string.msgbox_title_server_error), serverErrorMsg, 1, 0, false, "");

            } else if (serverResponse.equalsIgnoreCase("9")) {
                // The dialog is attached to the current-password field.
                activity.showErrorDialog(
                        activity.getCurrentPasswordField(),
                        activity.getResources().getString(
                                R.string.old_password_cannot_be_different));

            }

        }

        // This check runs regardless of the resp handling above, whenever the reply parsed as
        // JSON.
        if (jObj != null) {
            if (jObj.has("success")) {
                String loginRespStatus = jObj.optString("success");
                if (loginRespStatus.equals("1")) {


                    NotificationHandler.routeNotification(context, activity.getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.password_changed), 1, 0, false, "");

                    // The activity is closed only after a "success" of "1".
                    activity.finish();


                } else {
                    // Any other "success" value, "0" included, shows the generic failure notice
                    // and keeps the activity open.
                    NotificationHandler.routeNotification(context, activity.getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.failed), 1, 0, false, "");

                }
            }
        }

    }
}
