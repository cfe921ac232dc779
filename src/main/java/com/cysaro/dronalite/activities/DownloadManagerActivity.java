/*
 * Hosts one of several download or upload list screens inside a single activity, chosen in
 * onCreate from the "type" value in the "bundle" extra. The chosen view object builds the layout
 * and becomes the content view; for downloads the activity also sets up a themed toolbar. A local
 * broadcast receiver, registered in onResume, forwards refresh, delete and close requests to
 * whichever view exists and is unregistered in onDestroy. When new content is announced before the
 * list has loaded, a background thread polls DownloadManagerView's static loaded flag and
 * refreshes the list on the UI thread once it turns true, after which such announcements are
 * ignored.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.dialogs.DownloadManagerView;
import app.dialogs.PendingUploadsView;
import app.dialogs.UploadListScreen;
import app.dialogs.UploadManagerView;
import app.net.tasks.ApiClient;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.drona5.R;

public class DownloadManagerActivity extends AbstractAppPauseActivity {

	private static final String TAG = "DownloadManagerActivity";
	private DownloadManagerView downloadController;
	private PendingUploadsView uploadController;
	private UploadListScreen listFragment;
	private UploadManagerView combinedUploadController;
	private ApiClient downloadHelper;
	/**
	 * Becomes true once the polling thread has refreshed the loaded list; while it is false,
	 * new-content broadcasts still trigger a load.
	 */
	private boolean contentLoaded = false;
	/**
	 * Created once in onCreate and started at most once, because a Java Thread cannot be started a
	 * second time.
	 */
	private Thread loaderThread;
	private UpdateReceiver receiver;
	private Typeface typeface;
	private TextView categoryNameView;
	private ImageView backButton;
	private RelativeLayout backSection;
	private Toolbar toolbar;
	private SharedPreferences pauseResumePrefs9, cellularPrefs;

	/**
	 * Routes broadcasts to whichever view object onCreate created; the other view fields stay
	 * null, so the null checks select the live one.
	 */
	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The first three actions form one exclusive chain, but the new-content and close
			// checks below are tested separately on every broadcast.
			if (intent.getAction().equals("Update_DownloadMAnager")) {
				if (downloadController != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (downloadController != null)
								downloadController.refreshList(false);
						}
					});
				}
			} else if (intent.getAction().equals("Update_DownloadMAnager_after_delete_content")) {
				// The deleted content id is read from a nested bundle extra named bundle, so the
				// sender must put it there.
				String cid = intent.getExtras().getBundle("bundle").getString("cidToDelete");
				if (downloadController != null) {
					downloadController.notifyContentDeleted(cid);
				}
			} else if (intent.getAction().equals("Update_UploadMAnager")) {
				// At most one of these views is non-null because onCreate creates a single one, so
				// this chain refreshes that one.
				if (uploadController != null)
					uploadController.refreshList();
				else if (listFragment != null)
					listFragment.refresh();
				else if (combinedUploadController != null)
					combinedUploadController.reloadData();
			}
			if (intent.getAction().equals("Update_DnldMngr_with_newcntnts")
					&& contentLoaded == false) {

				if (downloadController != null)
					downloadController.loadDownloads();

				// Checking for the NEW state stops repeated new-content broadcasts from calling
				// start again, which would throw.
				if (loaderThread.getState() == Thread.State.NEW)
					loaderThread.start();

				runOnUiThread(new Runnable() {
					public void run() {
						if (downloadController != null)
							downloadController.refreshList(true);
					}
				});
			}

			if (intent.getAction().equals("finish_all_activities_close_app")) {
				DownloadManagerActivity.this.finish();
			}

		}

	}

	private void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("Update_DownloadMAnager");
		filter.addAction("Update_DnldMngr_with_newcntnts");
		filter.addAction("Update_UploadMAnager");
		filter.addAction("Update_DownloadMAnager_after_delete_content");
		filter.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, filter, receiver);
	}

	public final void closeScreen() {
		finish();

	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			receiver = new UpdateReceiver();
			downloadHelper = new ApiClient(this);
			loaderThread = new Thread(dbCheckRunnable);
			SessionState sessionState = SessionState.getInstance();
			AppVO appVO = sessionState.getMeta().getApplicationVO();
			// Phones are locked to portrait; tablets keep the default orientation.
			if (!getResources().getBoolean(R.bool.isTablet))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			AppUiHelper.applyStatusBarColor(this);

			// The intent must carry a bundle extra named bundle; without it this throws, the catch
			// below logs it, and no content view is set.
			boolean isFromNotificationTray = getIntent().getExtras().getBundle("bundle")
					.getBoolean("notification");
			if (isFromNotificationTray) {

				NotificationHandler.routeNotification(DownloadManagerActivity.this,
						getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.filr_uploadprogress), 11, 0, false, "");

			}

			// A null type or an unrecognised value builds no view, so the screen stays empty and
			// the receiver finds every view null.
			String type = getIntent().getExtras().getBundle("bundle").getString("type");

			if (type != null) {

				if (type.equalsIgnoreCase("download")) {

					cellularPrefs = this.getSharedPreferences("download_on_cellular_info_pref",
							Context.MODE_PRIVATE);
					SharedPreferences cidInfoSharedPref = this.getSharedPreferences("cidInfoPref",
							Context.MODE_PRIVATE);
					downloadController = new DownloadManagerView(DownloadManagerActivity.this,
							cidInfoSharedPref, cellularPrefs);
					downloadController.buildView(R.layout.downloadmanager_new);
					setContentView(downloadController.getRootView());
					toolbar = (Toolbar) findViewById(R.id.toolbar);
					setSupportActionBar(toolbar);
					// The action bar's own title is hidden.
					getSupportActionBar().setDisplayShowTitleEnabled(false);
					backSection = (RelativeLayout) toolbar.findViewById(R.id.back_section);
					backSection.setOnClickListener(downloadController);
					// This is done to update the view color when the back button is pressed.
					backSection.setBackgroundResource(R.drawable.button_pressed);

					// A header colour is used only when it is non-empty and not the literal text
					// null; it is stored without the leading #, which parseColor needs and which
					// is added here. In dark mode a fixed dark grey replaces it.
					if ((appVO.getHeaderColor() != null) && !appVO.getHeaderColor().equals("") &&
							!appVO.getHeaderColor().equalsIgnoreCase("null")) {
						if (Utils.isDarkModeEnabled(this)) {
							toolbar.setBackgroundColor(Color.parseColor("#1D1D1D"));
						} else {
							toolbar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
						}
					}

					downloadHelper.prepareActivity(this);
					backButton = (ImageView) toolbar.findViewById(R.id.back);
					categoryNameView = (TextView) toolbar.findViewById(R.id.category_name);

					// A DARK header style or dark mode switches to the dark back icon and grey
					// title text.
					if(appVO.getHeaderStyle().equalsIgnoreCase("DARK") ||
							Utils.isDarkModeEnabled(this)) {

						backButton.setImageResource(R.drawable.top_navback_new);
						categoryNameView.setTextColor(getResources().getColor(R.color.dgray));

					}
					typeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
					categoryNameView.setTypeface(typeface);

				} else if (type.equalsIgnoreCase("upload")) {
					uploadController = new PendingUploadsView(DownloadManagerActivity.this);
					uploadController.inflateLayout(R.layout.downloadmanager_new);
					setContentView(uploadController.getRootView());
				} else if (type.equalsIgnoreCase("draft") ||
						type.equalsIgnoreCase("sent") ||
						type.equalsIgnoreCase("sent_but_failed")){
					listFragment = new UploadListScreen(DownloadManagerActivity.this, type);
					listFragment.initView(R.layout.downloadmanager_new);
					setContentView(listFragment.getRootView());
				} else if(type.equalsIgnoreCase("upload_combined_all")) {
					combinedUploadController =  new UploadManagerView(DownloadManagerActivity.this);
					combinedUploadController.inflateLayout(R.layout.downloadmanager_new);
					setContentView(combinedUploadController.getRootView());
				}

			}

		} catch (Exception e) {
			Utils.logException(e, "onCreate", TAG);
		}
	}

	@Override
	public void onDestroy() {
		// Stops broadcast delivery first, then cancels a running download load task so it does not
		// keep working after the activity is gone.
		Utils.unregisterLocalReceiver(this, receiver);
		if (downloadController != null) {
			if (downloadController.loadTask != null) {
				downloadController.cancelLoadTask();
			}
		}
		super.onDestroy();
	}

	// Waits until the download list has loaded, then refreshes it on the UI thread
	private Runnable dbCheckRunnable = new Runnable() {
		public void run() {
			try {
				// Polls every 250 ms; an interrupt is only logged, and the loop keeps waiting
				// until the static flag becomes true.
				while (DownloadManagerView.contentLoaded != true) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Utils.logException(e, "", "");
					}
				}

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (downloadController != null)
								downloadController.refreshList(true);

							// Marks the list as loaded so later new-content broadcasts skip
							// loading and refreshing.
							contentLoaded = true;
						} catch (Exception e) {
							Utils.logException(e, "loadFromDbCheck-> Run()", TAG);
						}
					}
				});
			} catch (Exception e) {
				Utils.logException(e, "loadFromDbCheck", TAG);
			}
		}
	};

	@Override
	public void onPause() {
		Utils.reportScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// The receiver is registered on each resume, and the pause/resume preferences are handed
		// to Utils.handleAppResume before the superclass resumes.
		registerUpdateReceiver();
		Utils.initSessionCallback();

		pauseResumePrefs9 = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(this, pauseResumePrefs9);

		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
}
