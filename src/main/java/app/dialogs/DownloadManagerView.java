/*
 * Runs a download manager screen that lists unfinished downloads from the local database, and lets
 * the user start, pause, delete or open each one. buildView inflates the layout and wires the
 * views, so it must run before loadDownloads, refreshList or updateEmptyState, which use those
 * views. Data takes two steps: loadPendingDownloads fills pendingDownloads from DbManager on a
 * background thread, then refreshDownloads copies it into downloads on the UI thread. The inner
 * adapter draws each row from downloads. As an Observable, pauseDownload sends "paused" to the
 * observers the registry holds for a cid, and then pauses the matching FileDownloader task.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.core.DownloadQueueChecker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import com.liulishuo.filedownloader.FileDownloader;
import app.listeners.FileDownloadListener;
import app.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

public class DownloadManagerView extends Observable implements View.OnClickListener, FileDownloadListener
{
	public Context context;
	public Activity activity;
	public SharedPreferences preferences;
	/**
	 * Shared instance returned by getInstance, built with the no-argument constructor.
	 */
	public static DownloadManagerView instance = null;
	public ImageView backButton;
	public ListView listView;
	/**
	 * Raw list of DataVO items that the adapter draws; refreshDownloads replaces its contents with
	 * those of pendingDownloads.
	 */
	public LinkedList downloads = new LinkedList();
	public TextView notFoundText;
	/**
	 * Static, so it is shared by every instance; LoadDownloadsTask sets it to true after its
	 * post-execute step, including when that step throws.
	 */
	public static boolean contentLoaded;
	/**
	 * Filled on a background thread by loadPendingDownloads and read only through
	 * refreshDownloads, so the adapter never sees a half-built list.
	 */
	public LinkedList pendingDownloads = new LinkedList();

	// FONT
	public Typeface semiBoldTypeface, lightTypeface, regularTypeface, descriptionTypeface;
	public ProgressBar progressBar;
	/**
	 * Null until buildView inflates the layout; initializeViews looks up every view through it.
	 */
	public View rootView;
	/**
	 * Counts completed loads. refreshList resets it to 0 and raises it to 1, and onPostExecute
	 * adds one more. It does not decide whether the "not found" text is shown.
	 */
	public int loadCount = 0;
	/**
	 * Set only by the three-argument constructor and passed to Utils.getDownloadOnCellular in
	 * startDownload; with the other constructors both stay null.
	 */
	public SharedPreferences videoSettings, audioSettings;
	/**
	 * Most recent task started by loadDownloads; cancelLoadTask cancels it.
	 */
	public LoadDownloadsTask loadTask = null;

	/**
	 * Lazily creates the shared instance with the no-argument constructor, so its activity,
	 * context and preferences stay null; synchronized so two threads cannot create two instances.
	 */
	public static synchronized DownloadManagerView getInstance()
	{
		if (instance == null) {
			instance = new DownloadManagerView();
		}
		return instance;
	}

	/**
	 * Leaves videoSettings and audioSettings null, which startDownload passes on for video and
	 * audio items.
	 */
	public DownloadManagerView(Activity activity, SharedPreferences preferences)
	{
		this.activity = activity;
		context = activity;
		this.preferences = preferences;
	}

	public DownloadManagerView()
	{
	}

	public DownloadManagerView(Activity activity, SharedPreferences preferences, SharedPreferences videoSettings)
	{
		this.activity = activity;
		context = activity;
		this.preferences = preferences;
		this.videoSettings = videoSettings;
		// audio downloads use the same network settings as video downloads
		audioSettings = videoSettings;
	}

	/**
	 * cancel(true) may interrupt doInBackground. A cancelled AsyncTask skips onPostExecute, so
	 * contentLoaded and loadCount are not updated for that run.
	 */
	public void cancelLoadTask()
	{
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private void logError(Exception e, String methodname)
	{
		Utils.logException(e, methodname, "DownloadManagerView");
	}

	/**
	 * Any exception stops the rest of the setup and is only logged, so later views may stay
	 * unstyled or without listeners.
	 */
	private void initializeViews()
	{
		TextView txtMyDownloadDescription;
		TextView txtDeleteDescription;
		TextView txtCommentDescription;
		TextView categoryName;
		TextView txtGotIt;

		RelativeLayout overlayTrainingScreen;
		RelativeLayout backSection;
		RelativeLayout btnGotIt;
		Toolbar toolbar;
		try {
			backButton = (ImageView) rootView.findViewById(R.id.back);
			listView = (ListView) rootView.findViewById(R.id.listView);
			categoryName = (TextView) rootView.findViewById(R.id.category_name);
			notFoundText = (TextView) rootView.findViewById(R.id.notfound);
			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarDownloads);
			backSection = (RelativeLayout) rootView.findViewById(R.id.back_section);
			overlayTrainingScreen = (RelativeLayout) rootView.findViewById(R.id.overlayTrainingScreen);
			btnGotIt = (RelativeLayout) rootView.findViewById(R.id.btnGotIt);
			txtMyDownloadDescription = (TextView) rootView.findViewById(R.id.txtMyDownloadDescription);
			txtDeleteDescription = (TextView) rootView.findViewById(R.id.txtDeleteDescription);
			txtCommentDescription = (TextView) rootView.findViewById(R.id.txtCommentDescription);
			txtGotIt = (TextView) rootView.findViewById(R.id.txtGotIt);
			toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

			categoryName.setText(activity.getResources().getString(R.string.download_manager));

			// The spinner stays visible until LoadDownloadsTask or updateEmptyState hides it.
			progressBar.setVisibility(View.VISIBLE);
			backSection.setBackgroundResource(R.drawable.button_pressed);
			categoryName.setTypeface(semiBoldTypeface);
			notFoundText.setTypeface(lightTypeface);
			backSection.setOnClickListener(this);
			AppVO app = SessionState.getInstance().getMeta().getApplicationVO();
				// The header colour is applied only when it is non-empty and not the text "null".
				// Dark mode overrides it with a fixed dark grey. The stored value has no '#', so
				// one is prefixed, turning "FF0000" into "#FF0000".
				if (app.getHeaderColor() != null && !app.getHeaderColor().equals("") && !app.getHeaderColor().equalsIgnoreCase("null")) {
					if (Utils.isDarkModeEnabled(activity)) {
						toolbar.setBackgroundColor(Color.parseColor("#1D1D1D"));
					} else {
						toolbar.setBackgroundColor(Color.parseColor("#" + app.getHeaderColor()));
					}
				}
			// Runs whether or not a header colour was set: a DARK header style, in any case, or
			// dark mode switches to the white back icon and title.
			if (app.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(activity)) {
				backButton.setImageResource(R.drawable.app_back_icon_white);
				categoryName.setTextColor(activity.getResources().getColor(R.color.white));
			}
			// This adapter reads downloads, which stays empty until a load copies pendingDownloads
			// into it.
			listView.setAdapter(new DownloadManagerView.DownloadListAdapter(activity));

			txtMyDownloadDescription.setTypeface(descriptionTypeface);
			txtDeleteDescription.setTypeface(descriptionTypeface);
			txtCommentDescription.setTypeface(descriptionTypeface);
			txtGotIt.setTypeface(regularTypeface);

			// The overlay is shown only while the session's uploading flag is set; the "got it"
			// button clears the flag, so the overlay does not come back on the next build.
			if(SessionState.getInstance().isUploading()){
				overlayTrainingScreen.setVisibility(View.VISIBLE);
			}
			// the overlay swallows every touch so the screen below cannot be used
			overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			btnGotIt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						overlayTrainingScreen.setVisibility(View.GONE);
						// The fade animation is attached after the overlay is set to GONE.
						Animation anim = AnimationUtils.loadAnimation(getActivity(DownloadManagerView.this), R.anim.fade_in_stop);
						overlayTrainingScreen.setAnimation(anim);
						SessionState.getInstance().setIsUploading(false);
					} catch (Exception e) {
						reportError(DownloadManagerView.this, e, "initializeVariables onclick");
					}
				}
			});
		}
		catch (Exception e) {
			Utils.logException(e, "initializeVariables", "DownloadManagerView");
		}
	}

	/**
	 * The work runs on AsyncTask's serial executor. A reload happens when forceRefresh is true or
	 * pendingDownloads already holds items. For example, forceRefresh false with an empty
	 * pendingDownloads skips the database read and only updates the empty state and redraws. A
	 * reload re-reads the database off the UI thread, and the UI step then copies the result into
	 * downloads.
	 */
	public void refreshList(final boolean forceRefresh)
	{
		AsyncTask.execute(new Runnable()
		{
			public void run()
			{
				try {
					// Both reload cases read pendingDownloads before this run refills it, so the
					// check reflects the previous load.
					final boolean reload = forceRefresh || getPendingDownloads(DownloadManagerView.this).size() > 0;
					if (reload) {
						setLoadCount(DownloadManagerView.this, 0);
						loadPendingDownloadsStatic(DownloadManagerView.this);
						setLoadCount(DownloadManagerView.this, getLoadCount(DownloadManagerView.this) + 1);
					}
					getActivity(DownloadManagerView.this).runOnUiThread(new Runnable()
					{
						public void run()
						{
							try {
								// The list the adapter reads changes on the UI thread only.
								if (reload) {
									syncDownloads(DownloadManagerView.this);
								}
								refreshEmptyState(DownloadManagerView.this);
								// Creates the adapter when buildView never attached one; otherwise
								// the existing adapter is asked to redraw.
								if (getListView(DownloadManagerView.this).getAdapter() == null) {
									getListView(DownloadManagerView.this).setAdapter(new DownloadManagerView.DownloadListAdapter(getContext(DownloadManagerView.this)));
								} else {
									((BaseAdapter) getListView(DownloadManagerView.this).getAdapter()).notifyDataSetChanged();
								}
							}
							catch (Exception e) {
								Utils.logException(e, "notifyAdapter-> Run()", "DownloadManagerView");
							}
						}
					});
				}
				catch (Exception e) {
					Utils.logException(e, "run", "DownloadManagerView");
					// This runs on a background thread, so the adapter is notified on the UI thread.
					final ListView list = getListView(DownloadManagerView.this);
					list.post(new Runnable()
					{
						public void run()
						{
							if (list.getAdapter() != null) {
								((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Matches cids case-insensitively. With a null cid or an empty list nothing is removed, but
	 * the list is still redrawn. This runs on the caller's thread.
	 */
	public void notifyContentDeleted(String cid)
	{
		try {
			if (downloads.size() > 0 && cid != null) {
				for (int i = 0; i < downloads.size(); i++) {
					if (((DataVO) downloads.get(i)).getCid().equalsIgnoreCase(cid)) {
						downloads.remove(i);
					}
				}
			}
			if (listView.getAdapter() == null) {
				listView.setAdapter(new DownloadManagerView.DownloadListAdapter(context));
			} else {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
		catch (Exception e) {
			logError(e, "notifyAdapterAfterContentDelete");
		}
	}

	/**
	 * In both branches direct false shows the pause/resume dialog instead of opening. Cids
	 * starting with "microapp_" are opened without updating the session state or the saved
	 * opened-content preferences.
	 */
	public void openContent(DataVO data, boolean direct)
	{
		if (data.getCid().startsWith("microapp_")) {
			try {
				if (!direct) {
					showPauseResumeDialog(data);
				} else {
					Utils.openContent(null, data, 0, context, false);
				}
			}
			catch (Exception e) {
				logError(e, "openContent");
			}
		} else {
			try {
				if (!direct) {
					showPauseResumeDialog(data);
				} else {
					// The session state must be set before the content is opened, because the
					// opener runs with it. The cid is stored as the session's current cid.
					SessionState.getInstance().setCurrentCid(data.getCid());
					SessionState.getInstance().setData(data);
					SessionState.getInstance().setIsFromPush(true);
					Utils.saveOpenedContentPrefs(context, preferences, data.getCid(), "", -1, null);
					Utils.openContent(null, data, 0, context, false);
				}
			}
			catch (Exception e) {
				logError(e, "openContent");
			}
		}
	}

	/**
	 * Opens the content straight away with the given context; the direct flag is not read.
	 */
	public void openContentInContext(DataVO data, boolean direct, Context context)
	{
		try {
			Utils.openContent(null, data, 0, context, false);
		}
		catch (Exception e) {
			logError(e, "openContent");
		}
	}

	/**
	 * The type check ignores case. "v" and "pdf" items start from the chunk index DbManager holds
	 * for the cid, and "AUDIO" items start from the content URL. When cellular downloads are off
	 * and Wi-Fi is not connected, a notification shows the settings message instead. Other types
	 * do nothing. Only the pdf branch catches its own exceptions.
	 */
	public void startDownload(DataVO data)
	{
		if (Utils.isNetworkConnected(activity)) {
			if (data.getType().equalsIgnoreCase("v")) {
				if (!Utils.getDownloadOnCellular(context, videoSettings)) {
					Utils.logMessage("e", "Download Manager", "Inside don't download from Cellular");
					if (Utils.isWifiConnected(activity)) {
						Utils.logMessage("e", "Download Manager", "Inside Wifi Online");
						// The status is marked in the database before the download starts, so the
						// reload in markDownloading already shows the row as downloading.
						markDownloading(data);
						Utils.startVideoDownload(DbManager.getInstance().getChunkIndex(data.getCid()), data.getCid(), data, activity, null, 3);
					} else {
						NotificationHandler.routeNotification(activity, context.getResources().getString(R.string.msgbox_title_Info), context.getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
					}
				} else {
					markDownloading(data);
					Utils.startVideoDownload(DbManager.getInstance().getChunkIndex(data.getCid()), data.getCid(), data, activity, null, 3);
				}
			} else if (data.getType().equalsIgnoreCase("AUDIO")) {
				if (!Utils.getDownloadOnCellular(context, audioSettings)) {
					if (Utils.isWifiConnected(activity)) {
						markDownloading(data);
						Utils.startVideoDownload(data.getContentUrl(), data.getCid(), data, activity, null, 3);
					} else {
						NotificationHandler.routeNotification(activity, context.getResources().getString(R.string.msgbox_title_Info), context.getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
					}
				} else {
					markDownloading(data);
					Utils.startVideoDownload(data.getContentUrl(), data.getCid(), data, activity, null, 3);
				}
			} else if (data.getType().equalsIgnoreCase("pdf")) {
				try {
					Utils.logMessage("e", "Download Manager", "Inside download for other section");
					markDownloading(data);
					Utils.startVideoDownload(DbManager.getInstance().getChunkIndex(data.getCid()), data.getCid(), data, activity, null, 3);
				}
				catch (Exception e) {
					logError(e, "ListAdapter:pdf");
				}
			}
		} else {
			// Without any network connection, only a short toast is shown.
			Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps the stored percentage and sets the downloading flag, for example 42 is written back as
	 * "42" with "true". It then forces a reload so the row is redrawn.
	 */
	public final void markDownloading(DataVO data)
	{
		int percentage = DbManager.getInstance().getDownloadPercentage(data.getCid());
		DbManager.getInstance().updateDownloadStatus(data.getCid(), "" + percentage, "true");
		refreshList(true);
	}

	/**
	 * The downloading-table row is deleted first, so the reload that refreshList(false) runs when
	 * pendingDownloads is non-empty no longer finds this cid. Files are removed from both the
	 * external and the internal "dhq" folders. The running task is paused, and then the server and
	 * local content records are deleted.
	 */
	public void deleteDownload(DataVO download)
	{
		try {
			DbManager.getInstance().deleteRecord(download.getCid(), "video_downloading_table", "_videocid");
			Utils.deleteDownloadedFiles(new File(StoragePaths.externalStorageDir + "/dhq"), true, download.getCid());
			Utils.deleteDownloadedFiles(new File(activity.getFilesDir(), "/dhq"), true, download.getCid());
			downloads.remove(download);
			refreshList(false);
			pauseDownload(download.getCid());
			deleteContentRecords(download);
		}
		catch (Exception e) {
			logError(e, "stopDownload");
		}
	}

	/**
	 * Same cleanup as deleteDownload without the list refresh or the server and content-record
	 * deletion; clearFiles is passed on to both file deletions.
	 */
	public void deleteDownloadFiles(DataVO download, boolean clearFiles)
	{
		try {
			DbManager.getInstance().deleteRecord(download.getCid(), "video_downloading_table", "_videocid");
			Utils.deleteDownloadedFiles(new File(StoragePaths.externalStorageDir + "/dhq"), clearFiles, download.getCid());
			Utils.deleteDownloadedFiles(new File(activity.getFilesDir(), "/dhq"), clearFiles, download.getCid());
			downloads.remove(download);
			pauseDownload(download.getCid());
		}
		catch (Exception e) {
			logError(e, "stopDownloadWithoutUIChange");
		}
	}

	/**
	 * The server request is sent first, then the saved download and its data row are removed
	 * locally. A local broadcast tells listeners that the download manager changed.
	 */
	public final void deleteContentRecords(DataVO data)
	{
		String params = Utils.buildDownloadContentDeleteJson(context, data.getCid());
		String url = "ContentDownload.aspx";
		Utils.hitGenericApi(context, "downloadContentDelete", params, url, 276);

		DbManager.getInstance().deleteSavedDownload(data.getCid());
		DbManager.getInstance().deleteRecord(data.getCid(), "data", "_cid");
		Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
	}

	/**
	 * Clears all observers first, so only those the registry returns for this cid receive
	 * "paused". setChanged is required because Observable delivers nothing unless the changed flag
	 * is set. A stored task id of 0 skips the FileDownloader pause.
	 */
	public void pauseDownload(String cid)
	{
		deleteObservers();
		Utils.addObserverFromRegistry(DownloadManagerView.this, cid);
		setChanged();
		if (hasChanged()) {
			notifyObservers("paused");
		}
		int taskID = DbManager.getInstance().getDownloadTaskId(cid);
		if (taskID != 0) {
			FileDownloader.getImpl().pause(taskID);
		}
	}

	/**
	 * Stores the current percentage with the flag "false", pauses the task, then forces a reload
	 * so the row shows as stopped.
	 */
	public void markNotDownloading(DataVO download)
	{
		int perc = DbManager.getInstance().getDownloadPercentage(download.getCid());
		DbManager.getInstance().updateDownloadStatus(download.getCid(), "" + perc, "false");
		pauseDownload(download.getCid());
		refreshList(true);
	}

	/**
	 * The three FileDownloadListener callbacks do nothing here.
	 */
	@Override
	public void onFileDownloadStarted()
	{
	}

	@Override
	public void onFileDownloadCancel()
	{
	}

	@Override
	public void onFileDownloadComplete(Integer status, Context context, String cid)
	{
	}

	/**
	 * Only the back section is handled; it closes the hosting activity.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_section:
			this.finishActivity();
			break;
		}
	}

	private void finishActivity()
	{
		activity.finish();
	}

	/**
	 * The fonts are created before initializeViews because it applies them. The argument is a
	 * layout resource id. If no inflater is returned, rootView stays null and the failure inside
	 * initializeViews is only logged.
	 */
	public void buildView(int view)
	{
		try {
			lightTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
			regularTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Regular.ttf");
			semiBoldTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_SemiBold.ttf");
			descriptionTypeface = Typeface.createFromAsset(activity.getAssets(), "Montserrat_Light.ttf");
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (layoutInflater != null) {
				rootView = layoutInflater.inflate(view, null);
			}
			initializeViews();
		}
		catch (Exception e) {
			logError(e, "Build View");
		}
	}

	/**
	 * requestWindowFeature is called before setContentView, as Android requires for window
	 * features. The TransferActionDialog receives this view and the dialog, and the dialog shows
	 * its inflated root.
	 */
	public final void showPauseResumeDialog(DataVO data)
	{
		Dialog dialog;

		dialog = new Dialog(activity, android.R.style.Theme_Dialog);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final TransferActionDialog videoPauseResumeView = new TransferActionDialog(activity, DownloadManagerView.this, dialog, data, null, null);
		videoPauseResumeView.setupView(R.layout.videopauseresume);
		dialog.setContentView(videoPauseResumeView.getRootView());
		dialog.show();
	}

	/**
	 * Must run on the UI thread because the adapter reads downloads. Afterwards downloads holds
	 * the same DataVO objects as pendingDownloads at the time of the copy.
	 */
	public final void refreshDownloads()
	{
		downloads.clear();
		downloads.addAll(pendingDownloads);
	}

	/**
	 * Rebuilds pendingDownloads in the order DbManager returns the downloading ids. A cid is kept
	 * only when it has rows in both the data table and the downloading table, so ids missing from
	 * either table are dropped.
	 */
	private void loadPendingDownloads()
	{
		ArrayList downloadingVideos = DbManager.getInstance().getDownloadingVideoIds();
		pendingDownloads.clear();

		for (int index = 0; index < downloadingVideos.size(); index++) {
			String cid = (String) downloadingVideos.get(index);
			DataVO data = DbManager.getInstance().getDataByCid(cid);
			if (DbManager.getInstance().recordExists(cid, "data", "_cid") && DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
				pendingDownloads.add(data);
			}
		}
	}

	/**
	 * Inflates a new row for every getView call instead of reusing convertView.
	 */
	public class DownloadListAdapter extends BaseAdapter
	{
		public LayoutInflater inflater;
		public boolean downloading;
		public Context myContext;

		public DownloadListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			myContext = context;
		}

		/**
		 * The count is always the current size of downloads; an empty list gives 0 rows.
		 */
		@Override
		public int getCount()
		{
			try {
				if (getDownloads(DownloadManagerView.this).size() != 0) {
					getLoadCount(DownloadManagerView.this);
				}
			}
			catch (Exception e) {
				reportError(DownloadManagerView.this, e, "ListAdapter");
			}
			return getDownloads(DownloadManagerView.this).size();
		}

		@Override
		public Object getItem(int i)
		{
			return getDownloads(DownloadManagerView.this).get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		/**
		 * Reads the percentage from the database for each row. A type whose upper-case form is not
		 * a TypeEnumaration constant throws IllegalArgumentException, and the upper-case raw type
		 * is shown instead.
		 */
		@Override
		public View getView(final int view, View convertView, ViewGroup parent)
		{
			View result = convertView;
			try {
				final DataVO data = (DataVO) getDownloads(DownloadManagerView.this).get(view);
				int percentage = DbManager.getInstance().getDownloadPercentage(data.getCid());

				convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
				result = convertView;

				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView hoursAgo = (TextView) convertView.findViewById(R.id.hoursAgo);
				TextView type = (TextView) convertView.findViewById(R.id.type);
				TextView detail = (TextView) convertView.findViewById(R.id.detail);
				final TextView txtProgressPercentage = (TextView) convertView.findViewById(R.id.txtProgressPercentage);
				final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				View verticalColorStrip = (View) convertView.findViewById(R.id.verticalColorStrip);
				final View progressPercentSection = (RelativeLayout) convertView.findViewById(R.id.progressPercentSection);

				progressBar.setMax(100);

				progressBar.setProgress(percentage);
				title.setText(Utils.getJsonStringFromUTF8(data.getTitle()));
				String contentType;

				try {
					Utils.TypeEnumaration val = Utils.TypeEnumaration.valueOf(data.getType().toUpperCase());
					switch (val) {
					case PDF:
						contentType = myContext.getResources().getString(R.string.pdf);
						break;

					case V:
						contentType = myContext.getResources().getString(R.string.video);
						break;

					case N:
						contentType = myContext.getResources().getString(R.string.newsletter);
						break;

					case AUDIO:
						contentType = myContext.getResources().getString(R.string.audio);
						break;

					case P:
						contentType = myContext.getResources().getString(R.string.presentation);
						break;

					case Q:
						contentType = myContext.getResources().getString(R.string.quiz);
						break;
					case S:
						contentType = myContext.getResources().getString(R.string.survey);
						break;

					case ARTICLE:
						contentType = myContext.getResources().getString(R.string.article);
						break;

					case IG:
						contentType = myContext.getResources().getString(R.string.image_gallery);
						break;

					case EMBED:
						contentType = myContext.getResources().getString(R.string.embed);
						break;

					case FORM:
						contentType = myContext.getResources().getString(R.string.form);
						break;
					default:
						contentType = "";
						break;
					}
				}
				catch (IllegalArgumentException ex) {
					contentType = data.getType().toUpperCase();
				}

				type.setText(contentType + " : ");
				// Microapp rows use getTimeAgo for the download date, and all other rows use
				// getTimeAgo2.
				hoursAgo.setText(data.getCid().startsWith("microapp_") ? Utils.getTimeAgo(myContext, data.getContent_downloaddate()) : Utils.getTimeAgo2(myContext, data.getContent_downloaddate()));
				// The info text is shown unless it is null, empty, "NA" or "null". Otherwise
				// microapp rows show the category name found by the second underscore-separated
				// part of the cid, so "microapp_12" and "microapp_12_x" both look up "12".
				if ((data.getInfo() != null) && (!data.getInfo().equals("")) && (!data.getInfo().equalsIgnoreCase("NA")) && (!data.getInfo().equalsIgnoreCase("null"))) {
					detail.setText(Utils.getJsonStringFromUTF8(data.getInfo()));
				} else if (data.getCid().startsWith("microapp_")) {
					String appCid = data.getCid().split("_")[1];
					CategoryVO appVO = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), appCid);
					detail.setText(Utils.getJsonStringFromUTF8(appVO.getName()));
				}

				title.setTypeface(semiBoldTypeface);
				txtProgressPercentage.setTypeface(lightTypeface);
				type.setTypeface(regularTypeface);
				hoursAgo.setTypeface(lightTypeface);
				detail.setTypeface(lightTypeface);

				// Rows at 100% get a blue strip and the percentage section is hidden. Rows below
				// 100% that are not running get a red strip with the stored percentage as
				// secondary progress. Their label reads "queued" only when the database flag is
				// true and the queue check is enabled. Running rows show primary progress on a
				// yellow background. For example, 42% not running, flag true and enabled shows
				// "Queued" with secondary 42.
				downloading = DownloadQueueChecker.isRunning(data.getCid());
				boolean status = DownloadQueueChecker.isEnabled(data.getCid());

				if (percentage != -1) {
					txtProgressPercentage.setText(percentage + "%");
					if (percentage == 100) {
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#0099dd"));
						progressBar.setSecondaryProgress(0);
						progressPercentSection.setVisibility(View.GONE);
					}
				}
				if (!downloading && percentage != 100) {
					if (!DbManager.getInstance().isVideoDownloadStatusTrue(data.getCid())) {
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
					} else if (!status) {
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
					} else {
						progressBar.setProgress(0);
						verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
						txtProgressPercentage.setText(myContext.getResources().getString(R.string.queued));
					}
					// A stored -1 is passed here too; ProgressBar clamps secondary progress into
					// 0..max.
					progressBar.setSecondaryProgress(percentage);

				} else if (percentage != 100) {
					progressBar.setProgress(percentage);
					progressBar.setSecondaryProgress(0);
					verticalColorStrip.setBackgroundColor(myContext.getResources().getColor(R.color.survey_verticle_strip));
					progressPercentSection.setBackgroundColor(Color.parseColor("#fff7d2"));
				}

				// Both the percentage section and the whole row call openContent with direct
				// false, so a tap shows the pause/resume dialog.
				progressPercentSection.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						openContent(data, false);
					}
				});

				convertView.setBackgroundResource(R.drawable.button_pressed);
				convertView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						openContent(data, false);
					}
				});
			}
			catch (Exception e) {
				reportError(DownloadManagerView.this, e, "ListAdapter");
			}
			// When inflation fails, an empty View is returned, because ListView cannot take a null
			// row.
			if (result != null) {
				return result;
			} else {
				Utils.logMessage("e", "DownloadManagerView", "getView() returning null view");
				return new View(myContext);
			}
		}
	}

	/**
	 * Shows the spinner and fills pendingDownloads in the background. Then, on the UI thread, it
	 * copies the result into downloads, updates the empty state and calls refreshList(false),
	 * which loads again if pendingDownloads is non-empty.
	 */
	public class LoadDownloadsTask extends AsyncTask<String, Void, String>
	{

		@Override
		public void onPreExecute()
		{
			try {
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e) {
				reportError(DownloadManagerView.this, e, "LoadMyDownloadsTask");
			}
		}

		@Override
		public String doInBackground(String... params)
		{
			try {
				loadPendingDownloadsStatic(DownloadManagerView.this);
			}
			catch (Exception e) {
				reportError(DownloadManagerView.this, e, "LoadMyDownloadsTask");
			}
			return "";
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try {
				progressBar.setVisibility(View.GONE);
				syncDownloads(DownloadManagerView.this);
				refreshEmptyState(DownloadManagerView.this);
				refreshList(false);
				if (getDownloads(DownloadManagerView.this).size() > 0) {
					getNotFoundText(DownloadManagerView.this).setVisibility(View.GONE);
				}
				setLoadCount(DownloadManagerView.this, getLoadCount(DownloadManagerView.this) + 1);
				// The "not found" text is shown when the list is empty.
				if (getDownloads(DownloadManagerView.this).size() == 0) {
					getNotFoundText(DownloadManagerView.this).setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				// This is set even when the list is empty, so it marks a finished load, not found
				// content.
				contentLoaded = true;
			}
			catch (Exception e) {
				reportError(DownloadManagerView.this, e, "LoadMyDownloadsTask");
				contentLoaded = true;
			}
		}
	}

	/**
	 * Uses the thread-pool executor, so this load can run alongside refreshList work on the serial
	 * executor.
	 */
	public void loadDownloads()
	{
		loadTask = new LoadDownloadsTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Touches views, so it must run on the UI thread. It always hides the spinner, and shows the
	 * "not found" text only for an empty downloads list.
	 */
	public final void updateEmptyState()
	{
		progressBar.setVisibility(View.GONE);
		if (downloads.size() > 0) {
			notFoundText.setVisibility(View.GONE);
		} else {
			notFoundText.setVisibility(View.VISIBLE);
		}
	}

	public View getRootView()
	{
		return this.rootView;
	}

	/**
	 * These static helpers only read or write the given instance's fields or forward to its
	 * methods; the inner classes and runnables call them.
	 */
	private static Context getContext(DownloadManagerView instance)
	{
		return instance.context;
	}

	private static LinkedList getDownloads(DownloadManagerView instance)
	{
		return instance.downloads;
	}

	private static Activity getActivity(DownloadManagerView instance)
	{
		return instance.activity;
	}

	private static ListView getListView(DownloadManagerView instance)
	{
		return instance.listView;
	}

	private static TextView getNotFoundText(DownloadManagerView instance)
	{
		return instance.notFoundText;
	}

	private static int getLoadCount(DownloadManagerView instance)
	{
		return instance.loadCount;
	}

	private static LinkedList getPendingDownloads(DownloadManagerView instance)
	{
		return instance.pendingDownloads;
	}

	private static void setLoadCount(DownloadManagerView instance, int value)
	{
		instance.loadCount = value;
	}

	private static void syncDownloads(DownloadManagerView instance)
	{
		instance.refreshDownloads();
	}

	private static void refreshEmptyState(DownloadManagerView instance)
	{
		instance.updateEmptyState();
	}

	private static void reportError(DownloadManagerView instance, Exception e, String methodname)
	{
		instance.logError(e, methodname);
	}

	private static void loadPendingDownloadsStatic(DownloadManagerView instance)
	{
		instance.loadPendingDownloads();
	}
}
