/*
 * Shows a dialog-styled screen that asks the user to type a response to a notification action and
 * then submits it. onCreate copies the notification's details from the intent extras into fields,
 * wires the cancel and submit buttons, and shows an error toast when an instance is already
 * visible in this process. On submit, an "Open" action first relaunches the app at the splash
 * screen in a fresh task and then reports the typed text through ApiClient, while an "Api" action
 * only reports it. onStart and onStop keep a shared-preferences flag and a static field in step.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.NotificationHandler;
import app.net.tasks.ApiClient;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

public class DialogThemeNotificationActionActivity extends AppCompatActivity {

	private String contentId = "";
	private static final String TAG = "DialogThemeNotificationActionActivity";
	private String description = "";
	private String title = "";
	private Context context;
	private String action = "";
	private int notificationId = 0;
	private String actionId = "";
	private String categoryId = "";
	private String message = "";
	private int notificationCount = 0;
	private String notificationIdText = "";
	private String actionType = "";
	private String redirectTo = "";
	private String actionData = "";
	//this var is to deside if the action is open or api
	//open=true and api=false
	private boolean isOpenAction = false;
	// Set while an instance is visible in this process; it starts false after a process restart.
	private static boolean activeInProcess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		// Tapping outside the dialog-themed window closes the activity, the same as the cancel
		// button does.
		this.setFinishOnTouchOutside(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_theme_notification_action);

		SharedPreferences prefs = this.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		// Both the stored flag and the static field must be true, so a flag left true in
		// preferences by a process that ended without reaching onStop does not count.
		boolean isActive = prefs.getBoolean("isActive", false) && activeInProcess;
		if (isActive) {
			Toast.makeText(context, R.string.action_already_opened_error, Toast.LENGTH_LONG).show();
			finish();
		}


		// Any exception while reading extras or wiring views is logged instead of rethrown, so the
		// screen keeps whatever was set up before the failure.
		try {

			//create an instance of apiClient
			final ApiClient apiClient = new ApiClient(this);

			// A missing string extra comes back as null and a missing int extra as 0, replacing
			// the empty-string and zero defaults of the fields.
			if (getIntent().getExtras() != null) {
				title = getIntent().getExtras().getString("title");
				description = getIntent().getExtras().getString("description");
				contentId = getIntent().getExtras().getString("cid");
				action = getIntent().getStringExtra("action");
				actionType = getIntent().getStringExtra("action_type");
				notificationId = getIntent().getIntExtra("nid", 0);
				actionId = getIntent().getStringExtra("action_id");
				categoryId = getIntent().getStringExtra("catId");
				message = getIntent().getStringExtra("message");
				notificationCount = getIntent().getIntExtra("numberOfNotifications", 0);
				notificationIdText = getIntent().getStringExtra("noti_id");
				redirectTo = getIntent().getStringExtra("redirectTo");
				actionData = getIntent().getStringExtra("action_data");
			}

			//refer the xml views to java
			final TextView notiTitle = (TextView) findViewById(R.id.notification_title);
			final EditText input = (EditText) findViewById(R.id.enter_action_data);
			final Button cancelBtn = (Button) findViewById(R.id.cancel_action_data);
			final Button submitBtn = (Button) findViewById(R.id.submit_action_data);
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

			//set the text to the notification title
			notiTitle.setText(title);

			//get the hint from the intent and set it as hint to the input field
			input.setHint(getIntent().getStringExtra("hint"));

			//if the action is open then update the isOpenAction variable
			if (action.equalsIgnoreCase("Open")) {
				// Only an action equal to Open, ignoring case, sets the flag; Api and any other
				// value leave it false, and submit then does nothing for values other than Open
				// and Api.
				isOpenAction = true;
			} else if (action.equalsIgnoreCase("Api")) {
				isOpenAction = false;
			}

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogThemeNotificationActionActivity.this.finish();

				}
			});

			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// This local shadows the actionData field: it holds the typed response sent to
					// the API, while the field still holds the action_data extra that is passed on
					// to the relaunched app.
					String actionData = input.getText().toString();

					// An empty entry sends nothing and shows the empty-field error on the input
					// instead.
					if (!actionData.equals("")) {

						//get the action of the notification
						if (action.equalsIgnoreCase("Open")) {

							//create an intent to navigate the user to the main screen of the app
							Intent intent = NotificationHandler.createActionIntent(
									context, SplashScreenActivityNew.class, notificationIdText,
									notificationId, actionType, categoryId, action,
									actionId, DialogThemeNotificationActionActivity.this.actionData, message,
									contentId, notificationCount, redirectTo);

							// These extras mark the launch as a notification action opening the
							// notification page; NEW_TASK with CLEAR_TASK clears the existing task
							// so the splash screen starts in a fresh one.
							intent.putExtra("is_action", true);
							intent.putExtra("isKnowledgeFeed", false);
							intent.putExtra("notificationPage", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);

							//now call the api
							apiClient.sendNotificationAction(
									context,
									notificationId,
									notificationIdText,
									actionId,
									actionData,
									true,
									true,
									progressBar,
									isOpenAction
							);
						} else if (action.equalsIgnoreCase("Api")) {
							//now call the api
							apiClient.sendNotificationAction(
									context,
									notificationId,
									notificationIdText,
									actionId,
									actionData,
									true,
									true,
									progressBar,
									isOpenAction
							);
						}
					} else {
						input.setError(context.getResources().getString(R.string.edit_text_empty_error));
					}

				}
			});

		} catch (Exception e) {
			Utils.logException(e, "onCreate", TAG);
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences prefs = this.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isActive", true);
		activeInProcess = true;
		// commit writes synchronously, so the flag is stored before onStart returns and is there
		// for the next launch's check in onCreate.
		editor.commit();
	}

	@Override
	public void onStop() {
		super.onStop();
		SharedPreferences prefs = this.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isActive", false);
		// Clearing both values on stop means the dialog counts as open only between onStart and
		// onStop.
		activeInProcess = false;
		editor.commit();
	}
}
