/*
 * Shows the current content's images as a swipeable gallery, with controls to like, bookmark,
 * save, comment on and recommend that content. onCreate reads flags from the intent, loadPrefs
 * takes the cid, position and user id from shared preferences, and initViews finds the views,
 * sizes the buttons and attaches GalleryPagerAdapter to the pager. Taps update the local database
 * and icons at once and then send a server request; the outcomes come back as broadcasts to
 * ActionReceiver, which onResume registers. A timer started in onResume counts seconds on screen,
 * and onStop adds them to the session's watched time. ContentAccessTask then sends those seconds
 * and the viewed page numbers as a galleryWatched payload, from onStop when the app has left the
 * foreground and from onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;
import app.net.tasks.Stopwatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public fields are shared between the activity, its pager adapter, the async task and the
 * broadcast receiver, all of which read and write them directly.
 */
public class ImageGalleryActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	/**
	 * Static so that the static helpers below can reach the pager without an instance; it holds
	 * the pager of the most recently created gallery.
	 */
	public static ViewPager viewPager;
	public String contentCid, channelId, userId;
	public DataVO contentData;
	/**
	 * Set to 0 and 1 when a save succeeds, then passed to recordDownload as the start and end
	 * values.
	 */
	public long downloadStartValue = 0, downloadEndValue = 0;
	public TextView descriptionText, progressText, imageCountText, likesText,
			commentsText;
	public Toast toast;
	/**
	 * itemPosition is the list position that comes from the intent or from the preferences;
	 * savedPosition keeps the last resolved value, so loadPrefs can fall back to it when the
	 * preferences hold -1.
	 */
	public int itemPosition, savedPosition;

	public RelativeLayout topBar, bottomBar, topBarSection,
			bottomLikeCommentShareSection, bottomRecommendSection,
			topCommentSection, likeSection, bookmarkSection, downloadSection,
			doneSection, overlayTrainingScreen, btnGotIt, content_layout;
	public ImageView likeIcon, bookmarkIcon, downloadIcon;
	public Timer watchTimer;
	/**
	 * Becomes "switchedFromDownloads" after a save succeeds and "switchedFromDelete" after this
	 * screen's content is deleted.
	 */
	public String switchSource = "";
	/**
	 * Seconds counted by watchTimer since the last reset; onStop adds them to the session data's
	 * slide watched time.
	 */
	public long pageViewTime = 0;
	public ArrayList imageIds = new ArrayList();
	public ApiClient networkHelper;
	public Typeface lightFont, RegularFont;
	public Handler uiHandler = new Handler();
	public TextView done, recommend, txtMyDownloadDescription, txtGotIt;
	public int topBarHeight;
	public Stopwatch timeTracker;
	public long sessionElapsed;
	/**
	 * Decides what the download button does: true asks the user to confirm a delete, false sends a
	 * save request.
	 */
	public boolean isDownloaded = false;
	public boolean callFromCache = false;
	public AppVO appVo;
	public LongJsonVODownloadsDb downloadData;
	/**
	 * Set when the user taps save, so that the "saved" notification appears only for a save
	 * started here; cleared after the success broadcast.
	 */
	public boolean saveRequested = false;
	/**
	 * 1-based page numbers with no duplicates; a non-empty list is what triggers the watched
	 * report on stop or destroy.
	 */
	public ArrayList seenImages = new ArrayList();
	public SharedPreferences pauseResumePrefs16;

	/**
	 * Lets a child view keep touch events from the pager, so that a horizontal gesture is not
	 * taken as a page swipe; allowParentIntercept hands them back. Both do nothing until a pager
	 * has been created.
	 */
	public static void disallowParentIntercept() {
		if (viewPager != null)
			viewPager.requestDisallowInterceptTouchEvent(true);
	}

	public static void allowParentIntercept() {
		if (viewPager != null)
			viewPager.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Created here because onStart, which runs right after onCreate, starts it.
			timeTracker = new Stopwatch();
			appVo = SessionState.getInstance().getMeta().getApplicationVO();
			Intent intentImageList = getIntent();
			// The receiver object must exist before onResume registers it.
			receiver = new ActionReceiver();
			AppUiHelper.applyStatusBarColor(this);
			if (intentImageList.getExtras() != null) {
				try {
					// The extra is read through toString, so both an int and a string work; a
					// missing or non-numeric value throws and becomes -1.
					this.itemPosition = Integer.parseInt(intentImageList
							.getExtras().get("position").toString());
				} catch (Exception ex) {
					this.itemPosition = -1;
				}
				isDownloaded = intentImageList.getExtras().getBoolean(
						"callFromSavedDownloads", false);
				callFromCache = intentImageList.getExtras().getBoolean(
						"callFromCache", false);
				// Kept so that loadPrefs can fall back to the intent's position when the
				// preferences have none.
				savedPosition = this.itemPosition;

			}
			networkHelper = new ApiClient(this);
			setContentView(R.layout.layout_image_gallery);
			channelId = DbManager.getInstance().getChannelId(
					SessionState.getInstance().getDeviceId(
							getApplicationContext()), getApplicationContext());
			// Runs before the content is read, so contentCid comes from the preferences first;
			// only a null or empty value is replaced by the data's cid below.
			loadPrefs();

			content_layout = (RelativeLayout) findViewById(R.id.content_layout);

			// Tablets in landscape get a content area 70% of the screen wide; every other case
			// fills the screen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (getResources().getBoolean(R.bool.isTablet)) {
					resizeContentLayout();
				} else {
					content_layout
							.setLayoutParams(new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
				}
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				content_layout
						.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
			}
			contentData = SessionState.getInstance().getData();
			if (contentData != null) {
				if (contentCid == null || contentCid.equals(""))
					this.contentCid = contentData.getCid();
				// With no cid and no images the activity finishes, but the rest of onCreate still
				// runs on the same data.
				if (contentData.getCid().equals("")
						&& contentData.getImage_url().size() == 0) {
					ImageGalleryActivity.this.finish();
				}
				initViews();
			}
			// An existing row in video_downloading_table shows the completed icon. If contentData
			// is null this line throws, and the catch then finishes the activity.
			if (DbManager.getInstance().recordExists(contentData.getCid(),
					"video_downloading_table", "_videocid")) {
				downloadIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_download_completed_24dp));
			}
			refreshFavAndBookmark();

			if (!contentData.isCan_recommend())
				bottomRecommendSection.setVisibility(View.GONE);

			// The comment count is shown only when it is above zero; at zero the label keeps its
			// layout text. The like count is always written.
			if (appVo.isAllowSocial()) {
				if (contentData.getComments() == 1)
					commentsText.setText(contentData.getComments() + " ");
				else if (contentData.getComments() > 0)
					commentsText.setText(contentData.getComments() + " ");

				likesText.setText(contentData.getLikes() + " ");

			}

		} catch (Exception ex) {
			Utils.logException(ex, "", "");
			// Only missing content ends the screen; any other failure leaves the screen partly set
			// up.
			if (contentData == null) {
				this.finish();
			}
		}

	}

	private void resizeContentLayout() {
		// content takes 70% of the screen width
		double per = 70;
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// For example, a display 1280 px wide gives 0.7 * 1280 = 896 px.
		int viewWidth = (int) (per / 100 * width);
		content_layout.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Also called on every onResume, so the stored cid and position replace the fields each time.
	 * A stored position of -1 falls back to savedPosition, which is then updated, so later calls
	 * fall back to the last resolved value. Failures are ignored and the fields keep their old
	 * values.
	 */
	public final void loadPrefs() {
		try {
			SharedPreferences cidInfoPref = getSharedPreferences(
					"cidInfoPref", 0);
			contentCid = cidInfoPref.getString("cid", null);
			itemPosition = cidInfoPref.getInt("position", -1);
			if (itemPosition == -1)
				itemPosition = savedPosition;
			// The user id is read from the database and used only when the preference has no "uid"
			// entry.
			userId = cidInfoPref.getString("uid", DbManager.getInstance()
					.getUserId(
							SessionState.getInstance().getDeviceId(
									getApplicationContext())));
			// The session's current cid is set here. Later it is read back as the cid for comments, downloads
			// and the downloads flag.
			SessionState.getInstance().setCurrentCid(contentCid);
			savedPosition = itemPosition;
		} catch (Exception ex) {
		}
	}

	/**
	 * The database decides: both icons and the data's fav and bookmark flags are overwritten from
	 * DbManager for this cid, whatever the in-memory flags said before.
	 */
	private void refreshFavAndBookmark() {
		// check is favorite or bookmarked
		if (!DbManager.getInstance().isLiked(contentData.getCid())) {

			Utils.logMessage("d", "inside set values", "is data vo fav="
					+ contentData.isFav());
			likeIcon.setImageResource(R.drawable.ic_like_outline);
			contentData.setFav(false);

		} else {
			Utils.logMessage("d", "inside set values", "is data vo fav="
					+ contentData.isFav());
			likeIcon.setImageResource(R.drawable.ic_like_filled);
			contentData.setFav(true);
		}

		if (DbManager.getInstance().isBookmarked(contentData.getCid())) {
			bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
			contentData.setBookMarked(true);
		} else {
			bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
			contentData.setBookMarked(false);
		}
	}

	/**
	 * Expects contentData and appVo to be set. It loads fonts, finds the views, makes the action
	 * buttons as wide as the top bar is high, shows or hides sections according to appVo, and
	 * attaches the pager adapter with its page listener.
	 */
	private void initViews() {
		lightFont = Typeface.createFromAsset(getAssets(),
				"Montserrat_Light.ttf");
		RegularFont = Typeface.createFromAsset(getAssets(),
				"Montserrat_Regular.ttf");
		Typeface.createFromAsset(getAssets(),
				"Montserrat_SemiBold.ttf");

		topBar = (RelativeLayout) findViewById(R.id.topBar);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		bottomLikeCommentShareSection = (RelativeLayout) findViewById(R.id.bottomLikeCommentShareSection);
		bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
		topCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
		likeSection = (RelativeLayout) findViewById(R.id.worth_itSection);
		bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
		downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		doneSection = (RelativeLayout) findViewById(R.id.doneSection);
		bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
		progressText = (TextView) findViewById(R.id.progresss);
		imageCountText = (TextView) findViewById(R.id.topbarImageCount);
		likesText = (TextView) findViewById(R.id.txtLikes);
		commentsText = (TextView) findViewById(R.id.txtComments);
		viewPager = (ViewPager) findViewById(R.id.imagesgallery);

		bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
		likeIcon = (ImageView) findViewById(R.id.imgLike);
		downloadIcon = (ImageView) findViewById(R.id.inside_download);
		overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		btnGotIt = (RelativeLayout) findViewById(R.id.btnGotIt);
		txtMyDownloadDescription = (TextView) findViewById(R.id.txtMyDownloadDescription);
		txtGotIt = (TextView) findViewById(R.id.txtGotIt);
		done = (TextView) findViewById(R.id.done);
		recommend = (TextView) findViewById(R.id.recommend);
		txtMyDownloadDescription.setTypeface(lightFont);
		txtGotIt.setTypeface(RegularFont);
		done.setTypeface(lightFont);
		recommend.setTypeface(RegularFont);
		likesText.setTypeface(RegularFont);
		commentsText.setTypeface(RegularFont);

		// The height comes from the layout params, so the buttons sized below become squares
		// matching the layout's top bar height.
		topBarHeight = topBarSection.getLayoutParams().height;
		topCommentSection.getLayoutParams().height = topBarHeight;
		downloadSection.getLayoutParams().width = topBarHeight;
		downloadSection
				.setBackgroundResource(R.drawable.button_pressed);
		topCommentSection.getLayoutParams().width = topBarHeight;
		topCommentSection
				.setBackgroundResource(R.drawable.button_pressed);

		likeSection.getLayoutParams().width = topBarHeight;
		likeSection.setBackgroundResource(R.drawable.button_pressed);

		bookmarkSection.getLayoutParams().width = topBarHeight;
		bookmarkSection
				.setBackgroundResource(R.drawable.button_pressed);

		bottomRecommendSection.getLayoutParams().height = topBarHeight;

		imageCountText.setTypeface(lightFont); // set TextView Fonts

		// set listener on view
		downloadSection.setOnClickListener(this);
		bookmarkSection.setOnClickListener(this);
		likeSection.setOnClickListener(this);
		topCommentSection.setOnClickListener(this);
		bottomRecommendSection.setOnClickListener(this);
		doneSection.setOnClickListener(this);
		content_layout.setOnClickListener(this);

		// Download and social controls follow the application settings in appVo, and the social
		// setting covers liking, recommending and the count row together.
		if (appVo.isAllowDownload())
			downloadSection.setVisibility(View.VISIBLE);
		else
			downloadSection.setVisibility(View.GONE);

		if (!appVo.isAllowSocial()) {
			likeSection.setVisibility(View.GONE);
			bottomRecommendSection.setVisibility(View.GONE);
			bottomLikeCommentShareSection.setVisibility(View.GONE);
		} else {
			likeSection.setVisibility(View.VISIBLE);
			bottomRecommendSection.setVisibility(View.VISIBLE);
			bottomLikeCommentShareSection.setVisibility(View.VISIBLE);
		}
		// set text color and font
		progressText.setTypeface(lightFont);// to set TextView Fonts
		// The pager opens on the first page, so the counter starts at "1/N" and page 1 is recorded
		// as seen here.
		if (contentData.getImage_url().size() > 0) {
			progressText.setText("1/" + contentData.getImage_url().size());
			imageCountText.setText("1/" + contentData.getImage_url().size());
			imageIds.add(((GalleryImagesVO) contentData.getImage_url().get(0))
					.getImage_id());
			seenImages.add(1);

		}

		viewPager.setPageMargin(15);
		GalleryPagerAdapter imagesAdapter = new GalleryPagerAdapter(this,
				contentData.getImage_url());
		viewPager.setAdapter(imagesAdapter);

		// A limit equal to the image count keeps every page instantiated once created, so swiping
		// back never reloads an image.
		viewPager.setOffscreenPageLimit(contentData.getImage_url().size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				try {
					// For example, selecting index 2 of 5 images shows "3/5" and records page 3
					// once.
					imageCountText.setText(arg0 + 1 + "/"
							+ contentData.getImage_url().size());

					// remember which pages were viewed (1-based)
					if (!seenImages.contains(arg0 + 1)) {
						seenImages.add(arg0 + 1);
					}
				} catch (Exception ex) {
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setCurrentItem(0, false);

		// Looked up by contentCid, the cid taken from the preferences or from the content data.
		downloadData = DbManager.getInstance().getSavedDownloadsLongJson(
				contentCid);

		// The overlay appears while the session reports syncing; "Got it" hides it and clears that
		// flag.
		if (SessionState.getInstance().isSyncing())
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		// the overlay swallows all touches until dismissed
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
					Animation transition = AnimationUtils
							.loadAnimation(ImageGalleryActivity.this, R.anim.fade_in_stop);
					overlayTrainingScreen.setAnimation(transition);
					SessionState.getInstance().setIsSyncing(false);
				} catch (Exception ex) {
					Utils.logException(ex, "onClick", "ImageGalleryActivity");
				}
			}
		});
	}

	/**
	 * Runs when a save succeeds. The notification appears only if this screen asked for the save,
	 * and the screen is then marked downloaded, so the next tap on the button offers to delete.
	 */
	private void showDownloadedIcon() {
		downloadIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_download_completed_24dp));
		switchSource = "switchedFromDownloads";
		if (saveRequested) {
			NotificationHandler.routeNotification(this,
					getResources().getString(R.string.saved_title),
					getResources().getString(R.string.saved_message), 11, 0,
					false, "");
		}
		if (switchSource.equalsIgnoreCase("switchedFromDelete")) {

			isDownloaded = false;
		} else {

			isDownloaded = true;
		}
	}

	/**
	 * The saved download and the data row are removed, and the download manager is told through a
	 * local broadcast, for whatever cid is passed, even one that is not this screen's.
	 */
	private void onContentDeleted(String cid) {
		DbManager.getInstance().deleteSavedDownload(cid);
		DbManager.getInstance().deleteRecord(cid, "data", "_cid");
		Bundle bundle = new Bundle();
		bundle.putString("cidToDelete", cid);
		Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content",
				this, bundle);
		// The icon and flag below are this screen's, so they change only when its own content was
		// deleted.
		if (!contentData.getCid().equals(cid)) {
			return;
		}
		// The icon change is posted through uiHandler so that it runs on the main thread.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				downloadIcon.setImageResource(R.drawable.ic_save_cms);

			}
		});

		// Marks the screen as not downloaded, so the next tap on the button sends a save again.
		switchSource = "switchedFromDelete";
		if (switchSource.equalsIgnoreCase("switchedFromDelete")) {
			isDownloaded = false;
		} else {
			isDownloaded = true;
		}

	}

	/**
	 * Every button on the screen sends its click here, and the view id decides the action.
	 */
	@Override
	public void onClick(View v) {
		String request;
		switch (v.getId()) {
		case R.id.inside_downloadSection: {
			if (isDownloaded) {
				// No delete is sent here: the notification with code 177 asks the user first, and
				// the request goes out when action_delete_content arrives while
				// VideoPlayerScreen.deleteContentPending is set.
				NotificationHandler
						.routeNotification(this, getResources().getString(
								R.string.delete_title), getResources()
								.getString(R.string.delete_message), 177, 0,
								false, "");
			} else {

				try {
					// The save goes to ContentDownload.aspx; the result comes back as
					// action_save_successfull or action_save_unsuccessfull.
					saveRequested = true;
					String request1 = Utils.putSaveToDBJson(this,
							contentCid, "KB");
					Utils.hitGenericApi(this, "saveToDb",
							request1, "ContentDownload.aspx", 276);
				} catch (Exception ex) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.error_while_saving),
							Toast.LENGTH_LONG).show();
				}

			}
			break;
		}
		case R.id.doneSection:
			closeScreen(false);
			break;
		case R.id.btn_Inside_BookmarkSection: {
			// The bookmark toggles at once: the icon, the flag and the database change first, then
			// a setBookmark request with status "0" or "1" is sent. If building the JSON fails,
			// the request is an empty string and is sent anyway. A failure broadcast can flip the
			// state back.
			if (contentData.isBookMarked()) {
				bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
				contentData.setBookMarked(false);
				bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
				contentData.setBookMarked(false);
				DbManager.getInstance().saveBookmark(contentData.getCid(), 0);
				request = "";

				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", "setBookmark");
					JSONObject jsonDataObj = new JSONObject();
					jsonDataObj.put("channel_id", channelId);
					jsonDataObj.put("uid", userId);
					jsonDataObj.put("cid", contentCid);
					jsonDataObj.put("bookmark_status", "0");
					jsonObj.put("data", jsonDataObj);
					request = jsonObj.toString();
					Utils.logMessage("d", "request json", "==" + request);
				} catch (Exception e) {
				}
				Utils.startAsyncDownload(contentData, this, request,
						"Community.aspx", 276, -1);

			} else {
				bookmarkIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
				contentData.setBookMarked(true);
				DbManager.getInstance().saveBookmark(contentData.getCid(), 1);
				request = "";

				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", "setBookmark");
					JSONObject jsonDataObj = new JSONObject();
					jsonDataObj.put("channel_id", channelId);
					jsonDataObj.put("uid", userId);
					jsonDataObj.put("cid", contentCid);
					jsonDataObj.put("bookmark_status", "1");
					jsonObj.put("data", jsonDataObj);
					request = jsonObj.toString();
					Utils.logMessage("d", "request json", "==" + request);
				} catch (Exception e) {
				}
				Utils.startAsyncDownload(contentData, this, request,
						"Community.aspx", 276, -1);

			}
			break;
		}
		case R.id.topbarCommentSection:
			openComments(false, "");
			break;
		case R.id.worth_itSection: {
			// The channel id is read again from the database before the like request is sent.
			channelId = DbManager.getInstance().getChannelId(
					SessionState.getInstance().getDeviceId(
							getApplicationContext()), getApplicationContext());
			Utils.logMessage("d", "is fav==", "==" + contentData.isFav());
			// The like state comes from the database by contentCid, not from contentData.isFav.
			if (DbManager.getInstance().isLiked(contentCid)) {
				long updatedLikes = 0;
				try {
					// Unliking subtracts one from the number on screen: "12 " trims to 12 and
					// shows 11. A count of 0 or text that is not a number leaves the label as it
					// is.
					long likes = Integer.parseInt(likesText.getText()
							.toString().trim());
					if (likes > 0) {
						updatedLikes = likes - 1;
						likesText.setText("" + updatedLikes);
					}

				} catch (Exception e) {
				}

				likeIcon.setImageResource(R.drawable.ic_like_outline);
				contentData.setFav(false);
				likeChangeState = "decremented";
				DbManager.getInstance().saveBookmark(contentData.getCid(), 0,
						(int) contentData.getLikes()); // here the like status is stored
				Utils.hitFeedAction(this, contentData.getCid(), userId,
						channelId, "0", "setLike");

			} else {
				long updatedLikes = 0;
				try {
					// Liking adds one to the data's count, not to the label: getLikes of 12 shows
					// 13, even after an earlier unlike on this screen.
					long likes = (int) contentData.getLikes();
					updatedLikes = likes + 1;
					likesText.setText("" + updatedLikes);
				} catch (Exception e) {
				}

				likeIcon.setImageResource(R.drawable.ic_like_filled);
				contentData.setFav(true);
				// Any non-empty value makes closeScreen return RESULT_OK together with the counts.
				likeChangeState = "incremented";
				DbManager.getInstance().saveBookmark(contentData.getCid(), 1,
						(int) contentData.getLikes()); // here the like status is stored
				Utils.hitFeedAction(this, contentData.getCid(), userId,
						channelId, "1", "setLike");

			}
			break;

		}

		case R.id.bottomRecommendSection: {
			// Recommending needs data access; without it a no-connectivity notification is shown,
			// and content that cannot be recommended does nothing.
			if (!Utils.isSeamlessDataAllowed(this))
				NotificationHandler.routeNotification(this, getResources()
						.getString(R.string.systemmessage), getResources()
						.getString(R.string.no_connectivity), 11, 0, false, "");

			else if (contentData.isCan_recommend()) {

				Intent intentRecommend = new Intent(ImageGalleryActivity.this,
						UserListActivity.class);
				intentRecommend.putExtra("ContentId", contentData.getCid());
				startActivity(intentRecommend);
			}

			break;
		}
		default:
			break;
		}
	}

	/**
	 * From this screen it is called with false and "", so notificationType is put as "" and
	 * fromNotifications as false.
	 */
	private void openComments(boolean fromNotification, String notificationType) {
		try {
			Intent commentsDialog = new Intent(this,
					CommentsDialogThemeActivity.class);
			this.userId = DbManager.getInstance().getUserId(
					SessionState.getInstance().getDeviceId(this));
			commentsDialog.putExtra("uid", userId);
			// An empty cid falls back to the session's current cid, which loadPrefs set from the stored cid.
			if (!contentData.getCid().equals(""))
				commentsDialog.putExtra("cid", contentData.getCid());
			else
				commentsDialog.putExtra("cid", SessionState.getInstance()
						.getCurrentCid());
			// The caller gets the cid, counts and list position as strings, because each is
			// concatenated with "".
			commentsDialog.putExtra("channel_id", this.channelId);
			commentsDialog.putExtra("likesCount", "" + contentData.getLikes());
			commentsDialog.putExtra("commentsCount", ""
					+ contentData.getComments());
			commentsDialog
					.putExtra("listItemPosition", "" + this.itemPosition);
			if (fromNotification)
				commentsDialog.putExtra("fromNotifications", true);
			else
				commentsDialog.putExtra("fromNotifications", false);
			if (notificationType.equals("COMMENT_KF")) {
				commentsDialog.putExtra("notificationType", "COMMENT_KF");
			} else if (notificationType.equals("LIKE_KF")) {
				commentsDialog.putExtra("notificationType", "LIKE_KF");
			} else
				commentsDialog.putExtra("notificationType", "");
			// NEW_TASK is added when the session is not locked, MULTIPLE_TASK when it is not
			// active; the result comes back under request code 20.
			if (!SessionState.getInstance().isLocked())
				commentsDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!SessionState.getInstance().isActive())
				commentsDialog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivityForResult(commentsDialog, 20);
		} catch (Exception ex) {
			Utils.logCrashToFile(9087,
					"Error in openCommentsDialog ImageGalleryActivity :"
							+ ex.toString(), SessionState.getInstance()
							.getDeviceId(this), this, ex);
		}

	}

	/**
	 * Empty until the user likes or unlikes on this screen; then "incremented" or "decremented".
	 */
	public String likeChangeState = "";

	/**
	 * A result is set only after a like change; finish always follows, so the back button and Done
	 * end the screen the same way.
	 */
	public final void closeScreen(boolean fromBack) {
		if (!likeChangeState.equalsIgnoreCase("")) {
			finishWithResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * The caller gets the list position and the session data's like count, so it can update its
	 * row for this content.
	 */
	private void finishWithResult(int result) {
		Intent i = getIntent();
		i.putExtra("listItemPos", "" + this.itemPosition);
		i.putExtra("likesCount", "" + SessionState.getInstance().getData().getLikes());
		setResult(result, i);
	}

	/**
	 * Each resume registers the receiver again, starts a new watch timer and reloads the
	 * preferences; onStop cancels the timer it started.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver();
		Utils.initSessionCallback();
		startWatchTimer();
		SharedPreferences pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", 0);
		this.pauseResumePrefs16 = pauseResumePrefs;
		Utils.handleAppResume(this, pauseResumePrefs16);
		loadPrefs();

	}

	private void startWatchTimer() {
		try {
			// counts seconds spent on the gallery
			watchTimer = new Timer();
			watchTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's thread with no delay, so the first tick counts at once:
					// after 10.5 seconds the value is 11.
					pageViewTime = pageViewTime + 1;
				}
			}, 0, 1000);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds {"type":"galleryWatched","data":{...}} with the uid, channel id, cid, time spent and
	 * seen pages. The session's cid is used unless it is empty, in which case a non-empty
	 * contentCid replaces it. A failure partway returns whatever was added so far.
	 */
	public final String buildWatchPayload() {
		JSONObject watchPayload = new JSONObject();
		JSONObject infoBox = new JSONObject();
		try {
			infoBox.put("uid", DbManager.getInstance().getUserId(
					SessionState.getInstance().getDeviceId(this)));
			infoBox.put("channelid", DbManager.getInstance().getChannelId(
					SessionState.getInstance().getDeviceId(this), this));
			String cid = SessionState.getInstance().getData().getCid();
			if (cid.equals("")) {
				if (contentCid != null && !contentCid.equals(""))
					cid = contentCid;
			}
			infoBox.put("cid", cid);
			// The time spent is the session's stored seconds plus the pending ones. onStop folds
			// pageViewTime into the stored value and then zeroes it, so a second is not counted
			// twice.
			infoBox.put("time_spent", SessionState.getInstance().getData().getSlideWatchedTime() + pageViewTime);
			JSONArray seenArray = new JSONArray();
			for (int i = 0; i < this.seenImages.size(); i++) {
				// Pages are sent as strings: seen pages [1, 3] become ["1","3"].
				seenArray.put("" + this.seenImages.get(i));
			}
			infoBox.put("image_seen", seenArray);
			watchPayload.put("type", "galleryWatched");
			watchPayload.put("data", infoBox);
		} catch (Exception ex) {
		}
		return watchPayload.toString();
	}

	private void addWatchedTime() {
		// Adds the pending seconds to the session data's total without resetting pageViewTime; the
		// callers reset it.
		SessionState.getInstance().getData().setSlideWatchedTime(SessionState.getInstance().getData().getSlideWatchedTime() + pageViewTime);
	}

	/**
	 * The top bar and the recommend section are hidden or shown together, and only when the top
	 * bar is in the opposite state, so repeated calls change nothing.
	 */
	public final void setChromeHidden(boolean hidden) {

		if (topBarSection != null)
			if (hidden) {
				if (topBarSection.getVisibility() == View.VISIBLE) {
					topBarSection.setVisibility(View.GONE);
					bottomRecommendSection.setVisibility(View.GONE);
				}
			} else {
				if (topBarSection.getVisibility() == View.GONE) {
					topBarSection.setVisibility(View.VISIBLE);
					bottomRecommendSection.setVisibility(View.VISIBLE);
				}
			}

	}

	private void showToast(String msg) {
		try {
			// On the first call the toast is null, so this line throws and the catch creates the
			// toast. Later calls reuse it and only change its text.
			boolean isShown = toast.getView().isShown();
			toast.setText(msg);
		} catch (Exception e) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * Each page inflates an item layout with a zoomable image and a caption. The image is loaded
	 * through ImageLoader unless its URL is empty or "NA"; in that case the view is left without
	 * an image.
	 */
	public class GalleryPagerAdapter extends PagerAdapter {
		ImageLoader imageLoader;
		LayoutInflater inflater;
		Context context;
		int viewHeight;
		int viewWidth;
		ArrayList images;

		public GalleryPagerAdapter(Context context, ArrayList images) {
			this.context = context;
			this.images = images;
			this.imageLoader = new ImageLoader(context);
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth(); // This is deprecated
			this.viewWidth = width;
			this.viewHeight = (width * 9) / 16; // Aspect Ratio
			int _30DpToPx = Utils.scaleForDensity(context, 30);
			viewWidth = viewWidth - (_30DpToPx);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.imagegallery_item,
					container, false);
			final ImageZoomView imageView = (ImageZoomView) itemView
					.findViewById(R.id.image);
			// The activity field is reassigned for every page created, so it ends up pointing at
			// the caption of the last page that was instantiated.
			descriptionText = (TextView) itemView
					.findViewById(R.id.imgDescription);
			descriptionText.setVisibility(View.VISIBLE);
			// The caption gets a bottom padding equal to the top bar height plus 5 dp.
			descriptionText.setPadding(0, 0, 0,
					topBarHeight + Utils.scaleForDensity(context, 5));
			RelativeLayout rl = (RelativeLayout) itemView
					.findViewById(R.id.imageLayout);

			descriptionText.setText(((GalleryImagesVO) images.get(position))
					.getImage_caption());
			descriptionText.setTypeface(lightFont);// to set TextView Fonts

			if (!((GalleryImagesVO) images.get(position)).getImage_url()
					.equals("")
					&& !((GalleryImagesVO) images.get(position))
							.getImage_url().equalsIgnoreCase("NA")) {
				// The loader key is built from the image id and itemPosition.
				imageLoader
						.loadImage(imageView,
								((GalleryImagesVO) images.get(position))
										.getId() + itemPosition,
								((GalleryImagesVO) images.get(position))
										.getImage_url(),
								0,
								0,
								0,
								291,
								true,
								R.drawable.list_video_image_notloaded,
								true, true, "/ListImages");
			}

			// tapping the image toggles the top bar
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (topBarSection.getVisibility() == View.GONE) {
						setChromeHidden(false);
					} else {
						setChromeHidden(true);
					}
				}
			});
			// The page is added to the container, and isViewFromObject matches it by identity,
			// because instantiateItem returns the view itself as the page key.
			container.addView(itemView);
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					images.get(position);
				}

			});
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own views, so a view matches only the object it was
			// returned as.
			return view == object;
		}
	}

	/**
	 * Sends the watched payload to ContentAccessed.aspx off the main thread, or returns "offline"
	 * when data use is not allowed. On a response that has "success", the pending and stored
	 * watched time are both cleared.
	 */
	public class ContentAccessTask extends AsyncTask<Void, Void, String> {
		private ApiClient helper;
		private Context context;
		private String result;

		public ContentAccessTask(Context c) {
			this.context = c;
			this.helper = new ApiClient(c);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... m) {
			try {
				if (Utils.isSeamlessDataAllowed(context)) {
					String payload = buildWatchPayload();
					String type = "ContentAccessed.aspx";
					// Request code 9088 is passed along with the payload.
					this.result = helper.sendRequest(payload, type, 9088);
				} else {
					result = "offline";
				}
			} catch (Exception ex) {
			}
			// Stays null if the request threw.
			return this.result; // return the information from the server.
		}

		@Override
		protected void onPostExecute(String json) {

			super.onPostExecute(json);
			try {
				if (json != null && !json.equals("offline")
						&& !json.equals("timedout")) {
					JSONObject response = new JSONObject(json);
					if (response.has("success")) {
						// The timer is stopped and the counter zeroed, then the session time is
						// reset to 0 and the remaining pageViewTime is added back: 0 when a timer
						// existed, otherwise the unreset count.
						if (watchTimer != null) {
							watchTimer.cancel();
							pageViewTime = 0;
						}

						SessionState.getInstance().getData().setSlideWatchedTime(0L);
						addWatchedTime();
					} else {
						response.has("resp");
					}
				} else if (!json.equals("offline")) {
					json.equals("timedout");
				}
			} catch (Exception ex) {
				Utils.logException(ex, "onPostExecute", "ImageGalleryActivity");
			}

		}

	}

	/**
	 * Handles the local broadcasts registered in registerReceiver. Every branch runs inside one
	 * try block whose failures are ignored.
	 */
	public class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (intent.getAction().equals("action_update_likes_views")) {
					// get data from intent bundle
					Bundle bundle = intent.getExtras()
							.getBundle("bundle");

					// The new like count is stored with flag 1 or 0, taken from the database's
					// like state for contentCid.
					int likes = bundle.getInt("like_count");
					if (DbManager.getInstance().isLiked(contentCid)) {
						Utils.updateFavoriteLikes(
								ImageGalleryActivity.this, contentCid, 1, likes);
					} else {
						Utils.updateFavoriteLikes(
								ImageGalleryActivity.this, contentCid, 0, likes);
					}
				} else if (intent.getAction().equals("action_delete_content")) {
					// The delete request is sent only while VideoPlayerScreen.deleteContentPending
					// is set, and clearing the flag afterwards means a repeated broadcast does not
					// send it again.
					if (VideoPlayerScreen.deleteContentPending) {
						String payload = Utils.buildDownloadContentDeleteJson(
								ImageGalleryActivity.this, contentCid);
						Utils.hitGenericApi(
								ImageGalleryActivity.this,
								"downloadContentDelete", payload,
								"ContentDownload.aspx", 276);
						VideoPlayerScreen.deleteContentPending = false;
					}
				} else if (intent.getAction().equals("action_no_delete_content"))
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							downloadIcon
									.setImageDrawable(
											ImageGalleryActivity.this
													.getResources()
													.getDrawable(
															R.drawable.ic_download_completed_24dp));

						}
					});
				else if (intent.getAction().equals("action_Delete_successfull")) {
					Bundle bundle = intent.getExtras()
							.getBundle("bundle");
					String cidToDelete = bundle.getString("cidToDelete");
					onContentDeleted(cidToDelete);
				} else if (intent.getAction().equals(
						"action_Delete_unsuccessfull")) {
					showToast(
							getResources().getString(
									R.string.Message_Content_not_deleted));
				} else {
					// Reached for the save outcomes and for the app-close action.
					if (!intent.getAction().equals("action_delete_content")) {
						if (intent.getAction().equals("action_save_successfull")) {
							downloadStartValue = 0;
							downloadEndValue = 1;
							Bundle bundle = intent.getExtras()
									.getBundle("bundle");
							String urlToDownload = bundle
									.getString("urlToDownload");
							String cidToDelete = bundle
									.getString("cidToDelete");
							// Saves the download record and data before the icon and the flag
							// change.
							recordDownload(downloadStartValue, downloadEndValue);
							showDownloadedIcon();
							// Marks the session's current cid, which loadPrefs sets, as
							// downloaded.
							DbManager.getInstance().setIsDownloads(
									SessionState.getInstance().getCurrentCid(),
									1L);
							saveRequested = false;

						} else if (intent.getAction().equals(
								"action_save_unsuccessfull"))
							showToast(
									getResources()
											.getString(
													R.string.Message_content_not_saved));
						else if (intent.getAction().equals(
								"finish_all_activities_close_app")) {
							finish();
						}
					}
				}
				// Checked separately from the chain above, after it.
				if (intent.getAction().equals("action_bookmark_unsuccessful")) {
					Bundle bundle = intent.getExtras()
							.getBundle("bundle");
					int positionInList = bundle.getInt("itemPosition");
					// The bookmark requests on this screen pass -1 as their last argument, which
					// matches this check; other values are not handled here.
					if (positionInList == -1) {
						// revert the local bookmark state
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The database state is inverted, and the icon and the data flag
								// follow it, which undoes the optimistic toggle made in onClick.
								if (DbManager.getInstance().isBookmarked(
										contentCid)) {
									DbManager.getInstance().saveBookmark(
											contentCid, 0);
									bookmarkIcon
											.setImageResource(
													R.drawable.ic_bookmark_outline_new);
									contentData.setBookMarked(false);
								} else {
									DbManager.getInstance().saveBookmark(
											contentCid, 1);
									bookmarkIcon
											.setImageResource(
													R.drawable.ic_bookmark_filled_new);
									contentData.setBookMarked(true);
								}

							}
						});

					}
				}
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Created in onCreate and registered on every onResume.
	 */
	public ActionReceiver receiver;

	private void registerReceiver() {
		// The actions include likes, deletes, saves, bookmark failures and app close.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1);
		intentFilter.addAction("action_update_likes_views");
		intentFilter.addAction("action_update_likes_views_on_list");
		intentFilter.addAction("action_delete_content");
		intentFilter.addAction("action_no_delete_content");
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter.addAction("action_bookmark_unsuccessful");
		intentFilter.addAction("action_save_successfull");
		intentFilter.addAction("action_save_unsuccessfull");
		intentFilter.addAction("action_Delete_successfull");
		intentFilter.addAction("action_Delete_unsuccessfull");
		// Each resume registers again, so the earlier registration is dropped first.
		Utils.unregisterLocalReceiver(this, receiver);
		Utils.registerLocalReceiver(this, intentFilter, receiver);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Orientation changes use the same width rule as onCreate: 70% for a tablet in landscape,
		// full width otherwise.
		super.onConfigurationChanged(config);

		// refresh the pages for the new orientation
		viewPager.getAdapter().notifyDataSetChanged();

		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getResources().getBoolean(R.bool.isTablet)) {
				resizeContentLayout();
			} else {
				content_layout
						.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
			}
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			content_layout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistered first so that no broadcast reaches a destroyed screen.
			Utils.unregisterLocalReceiver(this, receiver);
			// The report is sent only if at least one page was seen and the cid is non-empty; a
			// null contentCid throws here and is logged.
			if (seenImages.size() > 0 && !contentCid.equals("")) {
				ContentAccessTask task = new ContentAccessTask(
						ImageGalleryActivity.this);
				task.execute();
			}

		} catch (Exception ex) {
			Utils.logException(ex, "onDestroy", "ImageGalleryActivity");
		}
		super.onDestroy();

	}

	@Override
	public void onStart() {
		// The stopwatch starts before super.onStart and is read in onStop to fill sessionElapsed.
		timeTracker.start();
		super.onStart();
	}

	@Override
	public void onStop() {
		try {
			timeTracker.stop();
			sessionElapsed = timeTracker.getElapsedSeconds();
			// Pending seconds go into the session total before the timer stops, and the counter
			// restarts at 0 for the next resume.
			if (watchTimer != null) {
				addWatchedTime();
				watchTimer.cancel();
				pageViewTime = 0;
			}
			if (watchTimer != null) {
				watchTimer.cancel();
			}
			// The report is sent only when the app itself is no longer in front; it runs on the
			// thread pool so it does not wait behind other tasks on the serial executor.
			if (!Utils.isOwnAppInForeground(this)) {
				if (seenImages.size() > 0 && !contentCid.equals("")) {
					ContentAccessTask task = new ContentAccessTask(
							ImageGalleryActivity.this);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} catch (Exception ex) {
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		closeScreen(false);
	}

	@Override
	public void onPause() {
		// Reported before super.onPause.
		Utils.reportScreenSleep(this);
		super.onPause();
	}

	/**
	 * Stamps the content with the current date as "yyyy-MM-dd HH:mm:ss" and inserts a
	 * saved-download record under the session's current cid. When contentCid has no
	 * video_downloading_table row yet, it adds one for types other than "audio" and "v", with
	 * "100" and "false", and saves the content data.
	 */
	private void recordDownload(long downloadStart, long downloadEnd) {
		String startDate = null;
		startDate = Utils.formatDate(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		contentData.setContent_downloaddate(startDate);
		DbManager.getInstance().insertSaveToDownloads(
				SessionState.getInstance().getCurrentCid(),
				contentData, (long) downloadStart,
				(long) downloadEnd);
		if (!DbManager.getInstance().recordExists(contentCid,
				"video_downloading_table", "_videocid")) {

			if (!contentData.getContentUrl().equals("")
					&& !contentData.getContentUrl().equalsIgnoreCase("NA")
					&& contentData.getType().equalsIgnoreCase("article")
					&& contentData.getType().equalsIgnoreCase("embed")) {
				DbManager.getInstance().insertVideoDownloading(
						contentData.getCid(), "-1", "true",
						contentData.getContentUrl());
			} else if (!contentData.getType().equalsIgnoreCase("audio")
					&& !contentData.getType().equalsIgnoreCase("v")) {
				DbManager.getInstance().insertVideoDownloading(
						contentData.getCid(), "100", "false", "");
			}

			DbManager.getInstance().saveData(contentData);
		}
	}

}
