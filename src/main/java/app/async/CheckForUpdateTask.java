/*
 * Asks the server whether a newer app build exists and, when online, records the upgrade offer in
 * the session and as a stored notification. When data use is not allowed, it rebuilds that offer
 * from a previously stored notification instead. doInBackground returns the raw response or the
 * strings "offline" or "timedout", and onPostExecute acts on that string. "offline" starts an
 * offline-duration check that may close all activities. Any other non-null result except
 * "timedout" deletes the tracking row. The stored notification description packs the upgrade
 * fields with a "%91~" separator, so the offline branch depends on that exact field order: type,
 * version, link, message, deadline.
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.UpgradeVo;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;

import org.json.JSONObject;

public class CheckForUpdateTask extends AsyncTask<Void, Void, String> {
	public ApiClient apiClient;
	public Context context;
	public String versionName;
	public int versionCode;

	public CheckForUpdateTask(Context context,int versionCode,String versionName) {
		this.apiClient = new ApiClient(context);
		this.context=context;
		this.versionCode=versionCode;
		this.versionName=versionName;
	}

	@Override
	public void onPreExecute() {

	}

	public String doInBackground(Void... params) {

		String result = null;
		// The app name is read once up front; it is only used to fill the default upgrade message
		// when the server sends no release notes.
		String app_name=context.getResources().getString(R.string.app_name);
		if (Utils.isSeamlessDataAllowed(context)) {
			try {
				/*---------------------------------Check for update----------------------------------------*/

				DatabaseHelper databaseHelper =DatabaseHelper.getInstance(context);
				JSONObject reqJson = Utils.buildDeviceInfoJson(context,versionCode,versionName);
				// The reply is compared against the strings "offline" and "timedout" before
				// anything tries to parse it as JSON.
				result =apiClient.sendRequest(reqJson.toString(), "CheckForUpdate.aspx", 9065);

				Utils.logMessage("e","Check for update:",result);


				if (result != null && !result.equals("offline") && !result.equals("timedout")) {
					JSONObject json=new JSONObject(result);
					// The account session is cleared for every parsed reply, before the code
					// branches on upgrade_type or resp.
					AppUiHelper.clearAccountSession();
					if (json.has("upgrade_type")) {

						UpgradeVo obj=new UpgradeVo();
						obj.setUpgrade_type(json.optString("upgrade_type"));
						obj.setUpgrade_version(json.optString("latest_version"));
						obj.setUpgrade_link(json.optString("download_link"));
						String msg=json.optString("release_notes");
						String version=json.optString("latest_version");
						// An empty release_notes is replaced by app_upgrade_default_message,
						// formatted with the app name and latest_version as its two arguments.
						msg=msg.equals("")?String.format(context.getResources().getString(R.string.app_upgrade_default_message), app_name,version):msg;
						obj.setUpgrade_message(msg);
						// The deadline is always empty on this path.
						obj.setUpgrade_deadline("");
						/**
						 * create a string combining all the values and use %91~ as separator to split
						 * **/
						String data=obj.getUpgrade_type()+"%91~"+ obj.getUpgrade_version()+"%91~"+obj.getUpgrade_link()+"%91~"
								+obj.getUpgrade_message()+"%91~"+obj.getUpgrade_deadline();
						// The offer is placed in the session whatever its type or version, so
						// session readers see it even when no notification is raised below.
						SessionState.getInstance().setUpgrade(obj);
						if(obj.getUpgrade_type().equalsIgnoreCase("FORCE") || obj.getUpgrade_type().equalsIgnoreCase("OPTIONAL") )
						{
							String version_name = context.getResources().getString(R.string.version_name);
							// A notification is raised only when the server's latest_version is
							// greater than the built-in version_name resource.
							boolean isUpdateNeeded = Utils.isVersionGreater(obj.getUpgrade_version(), version_name);
							if(isUpdateNeeded){
								try{

									// A FORCE offer is stored under id 286 and also sets the
									// banner flag. An OPTIONAL offer is stored under id 284. The
									// offline branch reads these same two ids back.
									if(obj.getUpgrade_type().equalsIgnoreCase("FORCE")){
										//Save notification
										Utils.saveNotification(data, 286, context.getResources().getString(R.string.upgrademessage), true, 286);
										NotificationHandler.routeNotification(context, context.getResources().getString(R.string.upgrademessage), obj.getUpgrade_message(), 286, 0,true,"");
										SessionState.getInstance().setIsFromBanner(true);
									}
									else if(obj.getUpgrade_type().equalsIgnoreCase("OPTIONAL") )
									{
										//Save notification
										Utils.saveNotification(data, 284, context.getResources().getString(R.string.upgrademessage), true, 284);
										NotificationHandler.routeNotification(context, context.getResources().getString(R.string.upgrademessage), obj.getUpgrade_message(), 284, 0,true,"");
									}

								}catch (Exception ex ) {
									// Failures while saving or routing the notification are logged
									// and swallowed, and the raw result is still returned.
									Utils.logException(ex, "doInBackground", CheckForUpdateTask.class.getSimpleName());
								}
							}
						}

					}
					else if (json.has("resp")) {
						String response = json.optString("resp");

                   // A resp of "4" deletes both stored upgrade notifications, so the offline
                   // branch has nothing left to rebuild.
                   if(response.equalsIgnoreCase("4"))
				   {
					   DbManager.getInstance().deleteNotification("286");
					   DbManager.getInstance().deleteNotification("284");
				   }



						// A resp of "3" with sub_code AL stores the lock details and locks the
						// account. Any other sub_code triggers a token refresh instead.
						if (response.equalsIgnoreCase("3")) {
							if(json.optString("sub_code").equals("AL"))
							{
								String reason=json.optString("lock_msg");
								String url = json.optString("info_url");
								String image = json.optString("img_url");
								String buttonText = json.optString("action_button_text");

								AppUiHelper.storeAccountLock(reason, url, image, buttonText);
								AppUiHelper.lockAccount(context);
							}
							else
							{
								Utils.logMessage("e", "Token Expired", "Hitting Refresh Task:jsonService");
								new ApiClient(context).refreshToken(context, false, null);
							}

						}
					}

				} else {
					// Request failed or User offline
					if (result != null && result.equals("offline")) {
						result = "offline";

					} else if (result != null && result.equals("timedout")) {
						result = "timedout";

					}

				}


			} catch (Exception e) {
				Utils.logException(e, "doInBackground", CheckForUpdateTask.class.getSimpleName());
				// Any exception, including a reply that is not valid JSON, turns the result into
				// "offline", so onPostExecute runs the offline check.
				result = "offline";
			}
		} else {

				boolean upgrade=false;
				boolean forceUpgrade=false;
				// The forced record (286) is checked first. The optional record (284) is used only
				// when no forced record exists, and each branch takes the first stored row.
				if(	DbManager.getInstance().getNotifications("286").size()>0)
				{

					NotificationsVO notify=(NotificationsVO) DbManager.getInstance().getNotifications("286").get(0);
					result="offline";
					String data=notify.getDesc();
					try{


						// Splitting must yield at least five parts in builder order. If it does
						// not, the exception is logged and the session upgrade keeps whatever
						// values it already had.
						String arr [] = data.split("%91~");

						SessionState.getInstance().getUpgrade().setUpgrade_type(arr[0]);
						SessionState.getInstance().getUpgrade().setUpgrade_version(arr[1]);
						SessionState.getInstance().getUpgrade().setUpgrade_link(arr[2]);
						SessionState.getInstance().getUpgrade().setUpgrade_message(arr[3]);
						SessionState.getInstance().getUpgrade().setUpgrade_deadline(arr[4]);


					}catch (Exception ex ) {
						Utils.logException(ex, "doInBackground", CheckForUpdateTask.class.getSimpleName());
					}
					upgrade=true;
					// forceUpgrade is set only on the 286 branch; it later selects both the
					// notification id and the close-app broadcast.
					forceUpgrade=true;
				}

				else if(	DbManager.getInstance().getNotifications("284").size()>0)
				{
					NotificationsVO notify=(NotificationsVO) DbManager.getInstance().getNotifications("284").get(0);
					result="offline";
					String data=notify.getDesc();
					try{

						String arr [] = data.split("%91~");

						SessionState.getInstance().getUpgrade().setUpgrade_type(arr[0]);
						SessionState.getInstance().getUpgrade().setUpgrade_version(arr[1]);
						SessionState.getInstance().getUpgrade().setUpgrade_link(arr[2]);
						SessionState.getInstance().getUpgrade().setUpgrade_message(arr[3]);
						SessionState.getInstance().getUpgrade().setUpgrade_deadline(arr[4]);


					}catch (Exception ex ) {
						Utils.logException(ex, "doInBackground", CheckForUpdateTask.class.getSimpleName());
					}
					upgrade=true;

				}
				if(upgrade)
				{

					String version= SessionState.getInstance().getUpgrade().getUpgrade_version();
					String app_version=context.getResources().getString(R.string.version_name);
					// Nothing is shown when the stored version is empty, is "NA", or is not newer
					// than the installed version_name.
					if(version.equals("") || version.equalsIgnoreCase("NA") || !Utils.isVersionGreater(version, app_version))
					{

					}
					else
					{
						  // setIsRefreshing(true) is set before routing. Because of it,
						  // onPostExecute skips its own offline-limit notification.
						  SessionState.getInstance().setIsRefreshing(true);
						   NotificationHandler.routeNotification(context, context.getResources().getString(R.string.upgrademessage), SessionState.getInstance().getUpgrade().getUpgrade_message(),forceUpgrade?286:284, 0,true,"");
						   if(forceUpgrade)
							Utils.sendLocalBroadcast("finish_all_activities_close_app", context, null);

					}
				}
				// The no-data branch always returns "offline", whether or not a stored offer was
				// found.
				result="offline";
		}

		return result;
	}

	public void onPostExecute(String result) {

		try{

			if (result != null && result.equals("offline")) {

				// On the first offline run, row 1 of access_interval_check_table is seeded through
				// updateLastOfflineDay.
				if(!DbManager.getInstance().recordExists("1","access_interval_check_table","_id"))
					DbManager.getInstance().updateLastOfflineDay(context,1);

				long interval = 604800000L;
				long diff=Utils.getMillisSinceDate(context,DbManager.getInstance().getLastOfflineDay(1),interval);
				// When the elapsed time since the stored offline day exceeds the interval, all
				// activities are told to close. The system message with id 20 is routed only if
				// isRefreshing is still false, and the flag is then set so it is not repeated.
				if(diff>interval)
				{



					Utils.sendLocalBroadcast("finish_all_activities_close_app", context, null);
					if(!SessionState.getInstance().isRefreshing()) {
                        Log.e("isFromCheckForUpdate","isFromCheckForUpdate");
						NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.offlinelimitexpired), 20, 0,false,"");
						SessionState.getInstance().setIsRefreshing(true);
					}
				}
				// The account is locked whenever hasAlNewRecords reports pending records, even
				// while offline.
				if(DbManager.getInstance().hasAlNewRecords())
				{
					AppUiHelper.lockAccount(context);

				}



			}
			else if (result != null && result.equals("timedout")) {
			}


			else if (result != null) {
				// Any non-null result other than "offline" or "timedout" deletes row 1, so the
				// next offline run reseeds the offline day.
				DbManager.getInstance().deleteRecord("1","access_interval_check_table","_id");

			}

		}catch (Exception e) {
			Utils.logException(e, "onPostExecute", CheckForUpdateTask.class.getSimpleName());
		}

	}

}
