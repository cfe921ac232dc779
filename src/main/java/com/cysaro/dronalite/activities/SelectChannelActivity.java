/*
 * Presents a channel choice for an account request and submits the chosen channel to the server.
 * onCreate reads the launch extras. From the "channels" JSON it either lists invited channels as
 * radio buttons or shows the manual entry layout with a default channel. Each of the three buttons
 * calls startChannelTask, whose ChannelJoinTask shows a modal spinner and posts the request from
 * buildRequestJson through sendRequest, parseUserResponse and postToServer off the UI thread. On
 * success the task stores the user, and handleResult turns the server's "resp" code into a
 * notification or reopens this screen with the returned channel data.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.drona5.R;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.AlarmDateUtils;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.widgets.MessageDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChannelActivity extends AbstractAppPauseActivity implements
		OnClickListener {

	private RelativeLayout enterChannelLayout, channelLayout;
	private EditText channelInput;
	private Button sendChannelButton;
	private Button guestLoginButton;
	private RadioGroup channelGroup;
	/**
	 * Holds channel_name strings from the invites, in server order; null until an invite list is
	 * parsed.
	 */
	private ArrayList channelInvites;
	private int screenWidth, screenHeight;
	/**
	 * Copied from the launch extras and reused both in the request body and when this screen
	 * relaunches itself; defaultChannel stays empty unless the JSON names one.
	 */
	private String userName = "", userEmail = "", deviceId = "", password = "",
			defaultChannel = "";
	/**
	 * Read from the "type" extra; 9033 and 9034 select the button styling in initViews and the
	 * request type in buildRequestJson.
	 */
	private int accountType = 0;
	private SharedPreferences prefs;
	private Button createAccountButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_channel_screen);
		// Every launch must carry extras, since getExtras() is dereferenced directly; the
		// relaunches in handleResult supply all five keys.
		String channelData = getIntent().getExtras().getString("channels");
		accountType = getIntent().getExtras().getInt("type");
		userName = getIntent().getExtras().getString("name");
		userEmail = getIntent().getExtras().getString("email");
		password = getIntent().getExtras().getString("pass");
		deviceId = SessionState.getInstance().getDeviceId(this);
		// Runs after accountType is read so the create-account button is styled for the right
		// type.
		initViews();

		if (channelData != null) {
			try {

				JSONObject jsonData = new JSONObject(channelData);
				// An invite list takes precedence: when both keys are present only the radio list
				// is shown and defaultChannel is left empty.
				if (jsonData.has("channel_invites")) {
					channelLayout.setVisibility(View.VISIBLE);
					createAccountButton.setVisibility(View.VISIBLE);
					JSONArray channelInvitesArray = jsonData
							.getJSONArray("channel_invites");
					channelInvites = new ArrayList(
							channelInvitesArray.length());
					for (int count = 0; count < channelInvitesArray.length(); count++) {
						JSONObject object = channelInvitesArray.optJSONObject(count);
						// optString yields an empty string for an entry with no channel_name, and
						// that entry still gets a radio button.
						channelInvites
								.add(object.optString("channel_name"));

					}
					if (channelInvites != null)
						addChannelOptions(channelInvites);
				} else if (jsonData.has("default_channel")) {
					enterChannelLayout.setVisibility(View.VISIBLE);
					// Kept for the guest-login button, which submits this channel without user
					// input.
					defaultChannel = jsonData.optString("default_channel");
					String channelType = "";
					if (jsonData.has("type")) {

						channelType = jsonData.optString("type");
						if (channelType.equalsIgnoreCase("invite")) {
							
						} else if (channelType
								.equalsIgnoreCase("allow")) {

						}
					}

				}

			} catch (Exception ex) {
			}
		}

	}

	@Override
	public void onResume() {
		Utils.initSessionCallback();
		// SettingsActivity opens the same preferences file on resume, so both screens hand the
		// same pause/resume data to Utils.handleAppResume.
		prefs = this.getSharedPreferences("pause_resume_info_Pref",
				android.content.Context.MODE_PRIVATE);
		Utils.handleAppResume(this, prefs);
		super.onResume();
	}

	public final void initViews() {
		channelInvites = null;

		channelLayout = (RelativeLayout) findViewById(R.id.channelLayout);
		enterChannelLayout = (RelativeLayout) findViewById(R.id.enterChannelLayout);
		channelGroup = (RadioGroup) findViewById(R.id.channelGroup);
		channelInput = (EditText) findViewById(R.id.txtChannel);
		sendChannelButton = (Button) findViewById(R.id.btnSendChannel);
		guestLoginButton = (Button) findViewById(R.id.btnGuestLogin);
		createAccountButton = (Button) findViewById(R.id.btnCreateAccount);
		// Any other type leaves the button's text and color as defined in the layout.
		if (accountType == 9033) {
			createAccountButton.setBackgroundColor(getResources().getColor(
					R.color.red));
			createAccountButton.setText("Create Account");
		} else if (accountType == 9034) {
			createAccountButton.setBackgroundColor(getResources().getColor(
					R.color.blue));
			createAccountButton.setText("Sign In");
		}
		createAccountButton.setOnClickListener(this);
		guestLoginButton.setOnClickListener(this);
		sendChannelButton.setOnClickListener(this);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		channelInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Adds one radio button per channel name to channelGroup and checks the first one. For
	 * ["alpha", "beta"], "alpha" gets id 1 and is checked, and "beta" gets id 2 and a BELOW rule
	 * pointing at id 1.
	 */
	public final void addChannelOptions(ArrayList channelInvites) {

		View prevRb = null;
		for (int count = 0; count < channelInvites.size(); count++) {

			RadioButton tempRb = new RadioButton(this);
			// Ids start at 1 so they are positive and distinct within the group; onClick finds the
			// checked button by this id.
			tempRb.setId(1 + count);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					300, 200);
			layoutParams.setMargins(50, 10, 50, 10);
			tempRb.setLayoutParams(layoutParams);
			tempRb.setVisibility(View.VISIBLE);
			tempRb.setText(channelInvites.get(count).toString());
			tempRb.setBackgroundColor(Color.GRAY);
			tempRb.setPadding(120, 50, 50, 50);

			if (count != 0) {
				// prevRb is set at the end of each pass, so it is non-null whenever count is above
				// zero.
				layoutParams.addRule(RelativeLayout.BELOW, prevRb.getId());
				// Replaces the 50/10 margins set above for every button after the first.
				layoutParams.setMargins(10, 0, 0, 0);
				tempRb.setChecked(false);
			} else {
				// Pre-checking the first entry means the create-account button normally finds a
				// checked id.
				tempRb.setChecked(true);
			}
			tempRb.setClickable(true);
			tempRb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					RadioButton rb = (RadioButton) buttonView;
				}
			});
			tempRb.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Returning false leaves the event unconsumed so the button's normal click and
					// check handling still runs.
					return false;
				}
			});

			channelGroup.addView(tempRb);
			prevRb = tempRb;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCreateAccount:
			// With nothing checked the group returns -1, findViewById yields null and no task
			// starts.
			int selectedId = channelGroup.getCheckedRadioButtonId();
			RadioButton selectedRb = (RadioButton) channelGroup
					.findViewById(selectedId);
			if (selectedRb != null)
				startChannelTask(selectedRb.getText().toString());
			break;

		case R.id.btnGuestLogin:
			// Submits an empty string when the channel JSON carried no default_channel.
			startChannelTask(defaultChannel);
			break;

		case R.id.btnSendChannel:

			// Only a completely empty field is rejected; whitespace is sent as typed.
			if (!channelInput.getText().toString().equals(""))
				startChannelTask(channelInput.getText().toString());
			else
				showErrorDialog(channelInput, getResources().getString(
						R.string.channel_cannot_b_empty));
			break;

		default:
			break;
		}

	}

	/**
	 * Called on the task's background thread. It serializes the request from buildRequestJson and
	 * passes the text as the first argument of parseUserResponse, which forwards it as
	 * postToServer's host argument; any exception yields null.
	 */
	private String sendRequest(String channel, int accountType) {

		Utils.getOsVersionString();
		Utils.getAndroidVersionName();
		String deviceType = Utils.getDeviceModel();
		String.valueOf(Utils
				.bytesToMegabytes(Utils.getAvailableDataBytes().longValue())
				+ Utils.bytesToMegabytes(Utils
						.getAvailableExternalStorageBytes().longValue()));
		String result = null;
		JSONObject userObj = buildRequestJson(channel, deviceId, userEmail,
				userName, password, deviceType, accountType);
		String requestArray = userObj.toString();
		try {
			result = parseUserResponse(requestArray, deviceId);
		} catch (Exception exception) {
		}
		return result;

	}

	/**
	 * Builds the target URL from the configured base URL, the fixed "interface/v2/" segment and
	 * urlPath, e.g. base + "interface/v2/UserAccount.aspx". It returns whatever
	 * Utils.getAuthorizedResponse returns, possibly null.
	 */
	public String postToServer(String host, String urlPath, int timeout) {

		String str = null;

		// Fetched afresh here; it shadows the field of the same name.
		String deviceId = SessionState.getInstance().getDeviceId(this);

		if (DbManager.getInstance().isSecurityEnabled(deviceId))
			str = Utils.getAuthorizedResponse(
					host,
					Utils.getBaseUrl(this) + "interface/v2/"
							+ urlPath, timeout, this, deviceId);
		else
			str = Utils.getAuthorizedResponse(
					host,
					Utils.getBaseUrl(this) + "interface/v2/"
							+ urlPath, timeout, this, deviceId);
		return str;
	}

	/**
	 * Returns the reply text only when it parses as JSON with a "uid" or "resp" key. A null reply,
	 * the sentinel replies "timedout" and "wrongsettings", unparsable text and JSON lacking both
	 * keys all give null.
	 */
	public String parseUserResponse(String host, String channel) {
		String result = null;
		try {
			ApiClient rp = new ApiClient(this);

			String responseText = null;
			// 9065 is passed as postToServer's timeout argument.
			responseText = postToServer(host, "UserAccount.aspx", 9065);

			if (responseText != null
					&& !responseText.equalsIgnoreCase("timedout")
					&& !responseText.equalsIgnoreCase("wrongsettings")) {

				SessionState s = SessionState.getInstance();
				// Reached for any reply other than null or the two sentinels, before the reply is
				// known to parse.
				s.setIsEnabled(false);

				JSONObject user = null;

				user = new JSONObject(responseText);

				if (user.has("uid")) {
					result = user.toString();
				} else if (user.has("resp")) {
					result = user.toString();
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * One task per button press; doInBackground runs off the UI thread and its return value
	 * reaches handleResult on the UI thread through onPostExecute.
	 */
	private class ChannelJoinTask extends AsyncTask<Void, Void, String> {
		ApiClient session;
		Context context;
		Dialog progressDialog;
		String channel;

		public ChannelJoinTask(Context context, String channel) {

			this.context = context;
			this.channel = channel;
			session = new ApiClient(context);
			progressDialog = new Dialog(context);

		}

		@Override
		protected void onPreExecute() {

			progressDialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					-16777216);
			// requestWindowFeature must run before setContentView below, or Android throws.
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the back key cannot dismiss the spinner while the request runs;
			// handleResult hides it.
			progressDialog.setCancelable(false);

			ProgressBar bar = new ProgressBar(context);
			progressDialog.setContentView(bar);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Returns null when seamless data is not allowed or no reply came back, the raw reply
			// JSON for invite lists and "resp" errors, and the raw uid if it is not numeric.
			// Otherwise it returns whatever Utils.handleAuthResponse makes of the uid.
			String response = null;
			String uid = null;
			if (Utils.isSeamlessDataAllowed(context)) {
				response = sendRequest(channel, accountType);

				if (response != null) {
					try {
						JSONObject uidObj = new JSONObject(response);

						if (uidObj.has("uid")) {
							uid = uidObj.optString("uid");
							String channel_id = uidObj.optString("channel_id");
							// The server's channel_name replaces the requested channel, so the
							// stored channel is the one the server resolved.
							channel = uidObj.optString("channel_name");

							try {
								// A uid of -1 stores nothing but still falls through to
								// handleAuthResponse; a non-numeric uid skips it and is returned
								// as is.
								if (Integer.parseInt(uid) != -1) {
									// The reply's tokens authorise the home's first calls.
									DbManager.getInstance().saveUserIdData("",
											deviceId, "", response,
											channel, "true", channel_id,
											uidObj.optString("access_token"), uidObj.optString("refresh_token"),
											uidObj.optLong("expires_in"), AlarmDateUtils.getCurrentDate(context));
									UserRegistrationDetailsVO userVo = new UserRegistrationDetailsVO();
									userVo.setChannel(channel);
									userVo.setEmailID(userEmail);
									userVo.setName(userName);
									// The password is blanked in the user VO kept in session meta.
									userVo.setPassword("");
									userVo.setChannel_id(channel_id);
									SessionState.getInstance().getMeta()
											.setUserVO(userVo);
									// Meta is persisted after the VO is attached, so the saved
									// meta holds this user.
									DbManager.getInstance().insertMetaData(
											SessionState.getInstance()
													.getMeta());
								}

							} catch (NumberFormatException exception) {
								return uid;
							} 

						} else if (uidObj.has("channel_invites")) {
							return response;

						} else if (uidObj.has("resp")) {
							String errorMsg = uidObj.optString("resp");

							return response;
						}
					} catch (Exception ex) {

						// uid may still be null here when the reply failed to parse.
						Utils.logCrashToFile(272, "UID: "
								+ uid, deviceId, context, ex);

					}

					// Reached after a stored uid, a -1 uid, a caught exception, or a reply with
					// none of the three keys, in which last case uid is null.
					uid = Utils.handleAuthResponse(uid, deviceId, context,
							false, true);
				} else {
					uid = response;

				}
			}
			return uid;
		}

		@Override
		protected void onPostExecute(String uid) {

			handleResult(uid);
		}

		/**
		 * Runs on the UI thread. It hides the spinner first, then reads uid as JSON where
		 * possible.
		 */
		public void handleResult(String uid) {
			progressDialog.hide();
			JSONObject uidObj = null;
			try {
				// A non-JSON result such as a bare uid, or null, leaves uidObj null.
				uidObj = new JSONObject(uid);
			} catch (Exception e) {
			}
			if (uid != null
					&& !uid.equalsIgnoreCase("activitydestroyed")) {

				String errorMsg = "";

				if (uidObj != null && uidObj.has("resp"))
					errorMsg = uidObj.optString("resp");

				// The resp codes "0" to "8" each pick a message; a result without a resp field
				// leaves errorMsg empty and reaches the last else.
				if (errorMsg.equalsIgnoreCase("0")) {

					NotificationHandler.routeNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.server_exception), 1, 0, false, "");

				} else if (errorMsg
						.equalsIgnoreCase("1")) {
					NotificationHandler
							.routeNotification(
									context,
									getResources().getString(
											R.string.systemmessage),
									getResources()
											.getString(R.string.no_data_found),
									1, 0, false, "");
				} else if (errorMsg.equalsIgnoreCase("2")) {
					NotificationHandler
							.routeNotification(
									context,
									getResources().getString(
											R.string.systemmessage),
									getResources().getString(
											R.string.user_alreadyexists),
									1, 0, false, "");
				} else if (errorMsg.equalsIgnoreCase("3")
						|| errorMsg
								.equalsIgnoreCase("4")) {
					// Reopen the channel picker with the server's channel data
					if (uidObj.has("default_channel"))

					{
						Intent intent = new Intent(context,
								SelectChannelActivity.class);

						intent.putExtra("channels", uid);
						intent.putExtra("type", accountType);
						intent.putExtra("name", userName);
						intent.putExtra("email", userEmail);
						intent.putExtra("pass", password);
						Utils.startIntentActivity(context, intent, false);

					}

				} else if (errorMsg
						.equalsIgnoreCase("5")) {

					// Code 5 with a non-empty default_channel shows that text itself as the
					// message; otherwise the fixed channel_not_available string is shown.
					if (uidObj.has("default_channel") && !uidObj.optString("default_channel").equalsIgnoreCase("")) {

						String msg = uidObj.optString("default_channel");
						NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), msg, 21, 0, true, "");

					} else {

						String msg = context.getResources().getString(R.string.channel_not_available);
						
						NotificationHandler.routeNotification(context, context.getResources().getString(R.string.systemmessage), msg, 1, 0, true, "");

					}
				} else if (errorMsg
						.equalsIgnoreCase("6")) {
					NotificationHandler.routeNotification(context, getResources()
							.getString(R.string.systemmessage), getResources()
							.getString(R.string.invalid_credentials),
							1, 0, false, "");
				} else if (errorMsg
						.equalsIgnoreCase("7")) {
					NotificationHandler.routeNotification(context, getResources()
							.getString(R.string.systemmessage), getResources()
							.getString(R.string.not_registered),
							1, 0, false, "");
				} else if (errorMsg
						.equalsIgnoreCase("8")) {
					NotificationHandler.routeNotification(context, getResources()
							.getString(R.string.systemmessage), getResources()
							.getString(R.string.user_alreadyexists),
							1, 0, false, "");
				} else {
					NotificationHandler
							.routeNotification(
									context,
									getResources().getString(
											R.string.systemmessage),
									getResources()
											.getString(
													R.string.user_registration_unsuccessfulll),
									1, 0, false, "");
				}

			}
			// Checked apart from the resp ladder, so any result carrying channel_invites reopens
			// this screen with the whole result as the new "channels" extra, where onCreate lists
			// the invites.
			if (uidObj != null && uidObj.has("channel_invites")) {

				try {
					Intent intent = new Intent(context,
							SelectChannelActivity.class);
					intent.putExtra("channels", uid);
					intent.putExtra("type", accountType);
					intent.putExtra("name", userName);
					intent.putExtra("email", userEmail);
					intent.putExtra("pass", password);
					Utils.startIntentActivity(context, intent, false);

				} catch (Exception exp) {

				}
			}
		}
	}

	private void startChannelTask(String channel) {

		// A fresh task is created for every press because an AsyncTask instance can execute only
		// once.
		SelectChannelActivity.ChannelJoinTask channelTask = new SelectChannelActivity.ChannelJoinTask(
				this, channel);
		channelTask.execute();

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void showErrorDialog(final EditText editText, String msg) {
		final MessageDialog dialog = new MessageDialog(this,
				android.R.style.Theme_Dialog);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		dialog.displayDialog(null, null, msg, getResources().getString(
				R.string.systemmessage), true, screenWidth, screenHeight);
		// OK returns focus to the field that failed validation before closing the dialog.
		dialog.getOkButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.requestFocus();
				dialog.dismiss();

			}
		});
	}

	@Override
	public void onPause() {
		Utils.reportScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		
		super.onStop();
	}

	/**
	 * Builds {"type": ..., "data": {...}}. For 9033 the type is "createAccount" and data gets the
	 * name, and for 9034 it is "login" and data gets the password; any other type gets neither
	 * key. data always gets channel, device_id, email_id, the fixed device_type "Android" and
	 * appname.
	 */
	public JSONObject buildRequestJson(String channel, String deviceId,
			String emailId, String name, String password, String deviceType,
			int accountType) {
		JSONObject jsonObject = new JSONObject();
		try {

			JSONObject jsonDataObject = new JSONObject();
			if (accountType == 9033) {
				jsonObject.put("type",
						"createAccount");
				jsonDataObject.put("name", name);
			} else if (accountType == 9034) {
				jsonObject.put("type",
						"login");
				jsonDataObject.put("password", password);
			}

			jsonDataObject.put("channel", channel);
			jsonDataObject.put("device_id", deviceId);
			jsonDataObject.put("email_id", emailId);
			jsonDataObject.put("device_type", "Android");
			jsonDataObject.put("appname", getResources().getString(R.string.app_name));
			jsonObject.put("data", jsonDataObject);
		} catch (JSONException exception) {
			// A failure is logged and the partly filled object is still returned.
			Utils.logException(exception, "", "");
		}
		return jsonObject;
	}

}
