/*
 * Sends a user upload to the server in the background while a progress dialog blocks the screen,
 * then reports the outcome and records the draft. uploadContent posts the upload's JSON through
 * ApiClient, or returns offline when seamless data is not allowed. showUploadResult dismisses the
 * dialog, turns the reply into a system message through NotificationHandler, and saves the draft
 * as sent only when the reply carries a cid.
 */
package app.net.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;
import com.drona5.R;

import app.core.NotificationHandler;
import app.db.DbManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, String, String> {

	public ApiClient client;
	public Activity activity;
	public UploadedVO upload;
	public Dialog dialog;

	public UploadTask(Context context, final UploadedVO upload) {
		// The context must be an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) context;
		this.client = new ApiClient(context);
		this.dialog = new Dialog(context);
		this.upload = upload;
	}

	public void onPreExecute() {
		dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                -16777216);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The user cannot cancel the dialog; only showUploadResult dismisses it.
		dialog.setCancelable(false);
		ProgressBar bar = new ProgressBar(activity);
		dialog.setContentView(bar);
		dialog.show();
	}

	// Method needs to be overridden
	public String doInBackground(String... params) {
		return uploadContent(params);
	}

	public String uploadContent(String... params) {

		String notificationJson = null;
		// client is public and could be replaced, so a null one is recreated from the activity.
		if (client == null)
			client = new ApiClient(activity);
		
		// When seamless data is not allowed no request is made and offline is returned, which
		// showUploadResult reports as no connectivity through its JSON parse failure path.
		if(Utils.isSeamlessDataAllowed(activity))
		{
			try {
				notificationJson = client.sendRequest(upload.getJsonObject(),
						"UGC.aspx",9091);
			} catch (Exception e) {
				// An exception leaves notificationJson null, which the result step shows as no
				// connectivity.
				Utils.logException(e, "", "");
		}
		} else {
			return "offline";
		}

		return notificationJson;
	}

	@Override
	public void onPostExecute(String result) {
		showUploadResult(result);
	}

	public void showUploadResult(String result) {

		dialog.dismiss();
		// Stays false unless a cid is found, so every other path saves the draft as
		// sent_but_failed.
		boolean sentFlag = false;

		if (result != null) {
			try {
				// A JSON reply with neither cid nor resp shows no message but still counts as
				// failed.
				JSONObject responseObj = new JSONObject(result);

				// cid is checked before resp; the returned cid is stored on the upload before the
				// draft is saved.
				if (responseObj.has("cid")) {
					sentFlag = true;
					upload.setContentcid(responseObj.getString("cid"));
					
					NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.file_sent_succesfully),
							11,
							Toast.LENGTH_SHORT,false,"");			
				} else if (responseObj.has("resp")) {

					// resp codes map to messages: 0 server error, 2 no rights, 3 title exists, 4
					// extension, 5 content type, 6 conversion, 7 upload failed, 9 licence expired;
					// any other value, such as 1, is appended to the unknown error text.
					String resp = responseObj.optString("resp");

					if (resp.equalsIgnoreCase("0")) {
						// error occurred from server side
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.server_exception),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("2")) {

						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.no_right_ugc),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("3")) {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.ugc_title_exists),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("4")) {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.file_extension_unsupported),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("5")) {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.contenttype_unsupported),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("6")) {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.conversion_failed),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("7")) {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.ugc_upload_failed),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else if (resp.equalsIgnoreCase("9")) {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.ugc_push_licence_expired),
										11,
										Toast.LENGTH_SHORT,false,"");
					} else {
						NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.unknown_error) + resp,
										11,
										Toast.LENGTH_SHORT,false,"");
					}
				}

			} catch (JSONException e) {

				// Replies that are not JSON are matched as plain words, ignoring case: timedout,
				// wrongsettings, offline and filedeleted; anything else shows the server error.
				if (result.equalsIgnoreCase("timedout")) {
					NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.connection_timeout_exception),
									11,
									Toast.LENGTH_SHORT,false,"");
				} else if (result.equalsIgnoreCase("wrongsettings")) {
					
					// Only this case uses the server connection error title and 16 in place of the
					// system message title and 11.
					NotificationHandler.routeNotification(activity, activity.getResources().getString(
											R.string.server_connection_error),
							activity.getResources().getString(
											R.string.wrongproxysettings),
											16,
											Toast.LENGTH_SHORT,false,"");
				} else if (result.equalsIgnoreCase("offline")) {

					NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.no_connectivity),
									11,
									Toast.LENGTH_SHORT,false,"");
				} else if (result.equalsIgnoreCase("filedeleted")) {

					NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.content_deleted_by_user),
									11,
									Toast.LENGTH_SHORT,false,"");
				} else {
					NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.server_exception),
									11,
									Toast.LENGTH_SHORT,false,"");
				}

				Utils.logException(e, "", "");
			}
		} else {

			// A null result, from a failed request, shows the no connectivity message.
			NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage),
					activity.getResources().getString(
							R.string.no_connectivity),
							11,
							Toast.LENGTH_SHORT,false,"");
		}

		// The draft is saved on every path, including null and non-JSON results.
		if (sentFlag) {
			DbManager.getInstance().saveSentDraft(upload,
					"sent");
		} else {
			DbManager.getInstance().saveSentDraft(upload,
					"sent_but_failed");
		}

	}
}
