/*
 * Shows the detail screen for a single content item and drives audio playback, downloads, likes,
 * bookmarks and comments for it. onCreate reads the cid from the "cidInfoPref" preferences and
 * takes the base DataVO from SessionState. It then fills currentData from the saved-downloads
 * table, the temp cache or LongContentTask, binds it to the views in bindDataToViews, and forwards
 * survey, quiz, form, slide deck, pdf and image-gallery items to their own screens. Audio plays
 * through MediaPlayerService, which this activity starts and binds; the ServiceConnection and
 * togglePlayPause keep the play icon, seek bar and foreground notification in step. Download and
 * save state lives in DbManager tables and is refreshed by the local broadcasts that
 * ActionReceiver handles. currentData, cid and the SessionState singleton are the state most
 * methods share.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.PagerContainer;
import com.cysaro.dronalite.custom.ParallaxScrollView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.DownloadQueueChecker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.WatchTracker;
import app.db.DbManager;
import app.dialogs.DownloadManagerView;
import app.dialogs.MediaQualityDialog;
import app.download.VideoDownloadManager;
import app.task.EncryptionExecutor;
import app.task.EncryptionStatusTracker;
import app.task.PdfEncryptTask;
import com.bumptech.glide.Glide;
import app.listeners.FileDownloadListener;
import app.listeners.ScrollChangeListener;
import app.net.tasks.ApiClient;
import androidx.core.app.NotificationCompat;
import app.config.StoragePaths;
import app.async.AudioContentTask;
import app.async.LongContentTask;
import app.widgets.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for every section that initViews wires up, receives file-download
 * callbacks through FileDownloadListener, and clears openDialog through OnDismissListener when the
 * save dialog closes.
 */
public class CMSDetailAudioActivity extends AbstractAppPauseActivity implements
        View.OnClickListener, FileDownloadListener, DialogInterface.OnDismissListener {

    public TextView srcUrlText;
    public int topBarHeight;
    public RelativeLayout playAudioButtonSection;
    public TextView youMightLikeText;
    public RelativeLayout stopAudioButtonSection;
    public TextView youMightLikeTitleText;
    public RelativeLayout videoLayout;
    public TextView audioDurationText;
    public RelativeLayout startVideoSection;
    public TextView progressText;
    public RelativeLayout surveySection;
    public TextView bufferingText;
    public RelativeLayout startSurveySection;
    public TextView myDownloadDescriptionText;
    public RelativeLayout audioLayout;
    public TextView gotItText;
    /**
     * Content id for this screen. readCidInfoFromPrefs reads it from "cidInfoPref";
     * loadCurrentData replaces it with currentData's cid, and applyMicroAppVo replaces it with the
     * DataVO's cid. The "microapp_" and "homescreen_" prefixes skip the network fetch, and
     * "microapp_" also changes where audio files are looked up.
     */
    public String cid;
    public RelativeLayout videoImageLayout;
    public TextView topbarProgressText;
    public String uid;
    public RelativeLayout insideDownloadSection;
    public TextView minsText;
    public RelativeLayout openInWebSection;
    public TextView typeText;
    public RelativeLayout srcUrlSection;
    public TextView statusInfoText;
    public RelativeLayout commentSection;
    public TextView attemptNoText;
    public RelativeLayout topbarCommentSection;
    public ImageView bookmarkImage;
    public String channelId;
    public RelativeLayout overlayTrainingScreen;
    public ImageView likeImage;
    public RelativeLayout gotItSection;
    public ImageView insideDownloadImage;
    public String youMightLikeCid;
    public RelativeLayout bookmarkSection;
    public ImageView openInWebImage;
    public String youMightLikeThumbUrl;
    public RelativeLayout worthItSection;
    public ImageView descriptionEndImage;
    public String youMightLikeTitle;
    public RelativeLayout shareDownloadSection;
    public ImageView youMightCloseImage;
    public String userName;
    public RelativeLayout viewOnWebSection;
    public ImageView playAudioImage;
    public RelativeLayout topBar;
    public ImageView playImage;
    public boolean searchEnabled;
    public RelativeLayout likesSection;
    public GifImageView thumbnailProgressGif;
    public boolean isCascadeQuiz;
    public RelativeLayout commentsSection;
    public ProgressBar contentProgressBar;
    public RelativeLayout topBarSection;
    public WebView descriptionWebView;
    public RelativeLayout progressDotsLayout;
    public View paddingView;
    public RelativeLayout progressLayout;
    public View separatorLine;
    public RelativeLayout backSection;
    public EditText titleEdit;
    public RelativeLayout bottomBarSection;
    public ImageView middleVerticalView;
    /**
     * Copied from the download-on-cellular setting each time the download section is tapped for
     * audio content. When false, the download prompt appears only on Wi-Fi.
     */
    public boolean cellularDownloadAllowed;
    public RelativeLayout youMightBeInterestedSection;
    public ImageView bottomVerticalView;
    public RelativeLayout hoursAgoSection;
    public ImageView topVerticalView;
    public MessageDialog pendingSubmissionDialog;
    public RelativeLayout bottomRecommendSection;
    public ImageView backImage;
    /**
     * Opened in onResume and passed to Utils.handleAppResume.
     */
    public SharedPreferences pauseResumePrefs;
    public RelativeLayout submittingOverlay;
    public ImageView topBarCommentBackground;
    /**
     * Assigned in onResume, so it is set before any click can read it in the audio download branch
     * of onClick.
     */
    public SharedPreferences cellularDownloadPrefs;
    public RelativeLayout youMightBackground;
    public Dialog openDialog;
    public SharedPreferences encryptionStatusPrefs;
    public RelativeLayout scrollViewItem;
    public ProgressBar downloadProgressBar;
    /**
     * Queued survey or form submissions for the current cid. Each element is a JSON request
     * string. onCreate reads the response count from the first element, and the dialog's submit
     * button sends every element.
     */
    public ArrayList pendingResponses;
    public RelativeLayout contentLayout;
    public ParallaxScrollView scrollView;
    public Toast toast;
    public TapAwareRelativeLayout tapAwareLayout;
    public ImageThumbLayout videoImageThumb;
    public AppVO appVO;
    public ImageThumbLayout logoThumb;
    public SeekBar audioSeekBar;
    public TextView perishInfoText;
    public ViewPager viewPager;
    public TextView questionText;
    public PagerContainer pagerContainer;
    public TextView topbarSlideCountText;
    public TextView recommendText;
    public TextView viewOnWebText;
    /**
     * Row from the saved-downloads table for cid. Its getCidFromDB matching cid is how onCreate
     * and loadDataFromDb decide the item was saved.
     */
    public LongJsonVODownloadsDb downloadsDbEntry;
    public TextView categoryNameText;
    /**
     * Staging copy of the loaded data. loadDataFromDb fills it, and loadCurrentData then makes it
     * currentData.
     */
    public DataVO cachedData;
    public TextView categoryNameLabel;
    public ApiClient apiClient;
    public TextView durationText;
    public ActionReceiver broadcastReceiver;
    public TextView descriptionText;
    public MediaPlayerService playerService;
    public TextView likesText;
    public Runnable seekUpdateRunnable;
    public TextView commentsText;
    public RelativeLayout categoryNameSection;
    public TextView progressPercentageText;
    public LongContentTask longContentTask;
    public RelativeLayout playButtonSection;
    public TextView categoryInfoText;
    public RelativeLayout bottomActionSection;
    public TextView hoursAgoText;
    /**
     * Last download percentage read from the database. -1 means no progress is recorded yet, which
     * showDownloadProgress displays as queued or initializing.
     */
    public int downloadProgress;
    public int selectedIndex = 0;
    public ArrayList slideList = new ArrayList<>();
    public int pageIndex = 0;
    /**
     * Starts as an empty DataVO rather than null, and is replaced in loadCurrentData once data is
     * loaded from the database or the content task.
     */
    public DataVO currentData = new DataVO();
    public DataVO youMightLikeData = new DataVO();
    public Handler handler = new Handler();
    /**
     * Position of the item in the list that opened this screen, or -1 when there is none. onCreate
     * sends "load_specific_cid" only when it is not -1.
     */
    public int itemPosition = -1;
    public int youMightLikePosition = -1;
    /**
     * Set to 1 once the content has been opened in the in-app web screen. saveContentAndResult
     * passes it to WatchTracker.buildWatchEvent.
     */
    public int openedInWeb = 0;
    /**
     * Number of queued form responses shown in the pending-submissions message. It stays 1 unless
     * the first pending response has a data.form_response_bunch array, whose length then replaces
     * it.
     */
    public int responseCount = 1;
    /**
     * Sync flag stored with a saved-download row. The save-success broadcast and
     * recordContentAccess set it to 0 before inserting.
     */
    public long downloadSyncFlag = 0L;
    /**
     * Saved flag stored with a saved-download row. It is set to 1 alongside downloadSyncFlag
     * before insertSaveToDownloads.
     */
    public long downloadSavedFlag = 0L;
    public final long delay = 3000L;
    public String perishInfo = "";
    public String notificationType = "";
    /**
     * "", "incremented" or "decremented" after the like button is tapped. Any non-empty value
     * makes saveContentAndResult set a result of -1 so the caller learns the like count changed.
     */
    public String likeAction = "";
    /**
     * Path or URL last handed to playAudioFile. While it is null, togglePlayback starts playback
     * through playAudioForContent instead of toggling the running player.
     */
    public String currentAudioPath = null;
    /**
     * Records whether the last save-state change came from a save ("switchedFromDownloads") or
     * from a delete ("switchedFromDelete"). callFromSavedDownloads is derived from it.
     */
    public String switchedFrom = "";
    /**
     * True between onServiceConnected and an unbind. unbindPlayerService checks it, because
     * unbinding a connection that is not bound throws.
     */
    public boolean serviceBound = false;
    public boolean firstLoad = true;
    public boolean callFromCache = false;
    /**
     * True when the item is in the saved-downloads table. The download button then offers pause,
     * resume or delete instead of save.
     */
    public boolean callFromSavedDownloads = false;
    public boolean showYouMightLike = true;
    /**
     * Set just before a save request is sent for a type that is neither media nor pdf. markAsSaved
     * shows the saved notification only while it is set, and the save-success broadcast clears it.
     */
    public boolean savePending = false;
    public boolean canEmail = false;
    /**
     * Remaining quiz attempts from DbManager.getAttemptCount. -1 and -2 hide the attempts label
     * and still let openContentActivity start the quiz; 0 blocks it.
     */
    public int quizAttemptsLeft = -1;
    /**
     * Time the screen was created. saveContentAndResult passes it to the watch event to measure
     * time on screen.
     */
    public long activityStartTime = 0L;
    /**
     * Handles the result of bindService for MediaPlayerService. It wires the seek bar when the
     * service already holds this cid, and starts or resumes playback when the session's launched
     * flag is set.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder localBinder = (MediaPlayerService.LocalBinder) service;
            playerService = localBinder.getService();
            serviceBound = true;
            // The seek bar is wired only when the service's track is this cid and it is either
            // playing or has a position above zero, so a stopped player for this item leaves the
            // controls at rest.
            if ((playerService.isPlaying() || playerService.getCurrentPosition() > 0)
                    && playerService.getCurrentCid().equalsIgnoreCase(cid)) {
                setupPlayerUi();
            }
            // The service holds another item and this screen was launched to play: unbind first,
            // then togglePlayback stops the other track, stops the service and starts this cid's
            // audio through playAudioForContent.
            if (!playerService.getCurrentCid().equalsIgnoreCase(cid) && SessionState.getInstance().isLaunched()) {
                unbindService(serviceConnection);
                serviceBound = false;
                if (SessionState.getInstance().isLaunched()) {
                    playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
                }
                togglePlayback();
            } else if (!playerService.isPlaying() && SessionState.getInstance().isLaunched()) {
                togglePlayPause();
            }
            // Cleared after the first connection, so later rebinds from onStart do not start
            // playback again on their own.
            SessionState.getInstance().setIsLaunched(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate, and only its extras are used below.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_detail_audio);
        // appVO must be set before initViews, because initViews reads the header color, header
        // style and the social and download permissions from it.
        appVO = SessionState.getInstance().getMeta().getApplicationVO();
        initViews();
        AppUiHelper.applyStatusBarColor(this);
        // Phones stay in portrait. Tablets may rotate, and onConfigurationChanged resizes the
        // layout for them.
        boolean ismTablet = getResources().getBoolean(R.bool.isTablet);
        if (!ismTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activityStartTime = System.currentTimeMillis();
        Utils.fillMetaVoIfEmpty();
        // The receiver is registered before content is fetched, so progress and save broadcasts
        // raised while loading reach this screen.
        broadcastReceiver = new ActionReceiver();
        registerBroadcastReceiver();
        try {
            apiClient = new ApiClient(this);
            // Present when the screen is reopened from the playback notification built in
            // showPlayNotification. The cid in the extra is written to "cidInfoPref" so
            // readCidInfoFromPrefs picks it up next.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("activitytolaunch")) {
                String activityToLaunch = intent.getExtras().getString("activitytolaunch");
                SessionState.getInstance().setCurrentCid(activityToLaunch);
                SharedPreferences prefs = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
                Utils.saveOpenedContentPrefs(this, prefs, activityToLaunch, "", itemPosition, null);
            }
            readCidInfoFromPrefs(intent);
            DataVO dataVo = SessionState.getInstance().getData();
            String contentType;
            // Micro-app items keep their data in SessionState. applyMicroAppVo sets cid from that
            // DataVO and hides the social and download controls.
            if (cid.startsWith("microapp_")) {
                contentType = dataVo.getType();
                applyMicroAppVo(dataVo);
            } else {
                contentType = dataVo.getType();
            }
            if (cid != null) {
                // Image-gallery items are forwarded to ImageGalleryActivity in loadCurrentData, so
                // this screen is given a theme that draws nothing.
                if (contentType.equalsIgnoreCase("ig")) {
                    setTheme(R.style.NoDisplayTheme);
                }
                // Direct-link articles and embeds skip the detail view: the web screen opens with
                // request code 102, and onActivityResult calls closeActivity when that request
                // returns, so the hidden detail screen closes with it.
                if (dataVo.isIs_direct_link() && (contentType.equalsIgnoreCase("article") || contentType.equalsIgnoreCase("embed"))) {
                    String webUrl = dataVo.getContentUrl();
                    // "NA" marks a missing URL; a missing URL keeps the detail screen and shows a
                    // toast.
                    if (webUrl.length() > 0 && !webUrl.equalsIgnoreCase("")
                            && !webUrl.equalsIgnoreCase("NA")) {
                        Intent webIntent = buildWebIntent(this, webUrl, dataVo.getTitle());
                        startActivityForResult(webIntent, 102);
                        openedInWeb = 1;
                        scrollView.setVisibility(View.GONE);
                        topBar.setVisibility(View.GONE);
                        bottomBarSection.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.source_not_found),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                progressLayout.setVisibility(View.GONE);
                topbarProgressText.setVisibility(View.GONE);
                // The channel id comes from the local database for this device and is sent with
                // bookmark, like and comment requests.
                String deviceId = SessionState.getInstance().getDeviceId(getApplicationContext());
                channelId = DbManager.getInstance().getChannelId(deviceId, getApplicationContext());
                Utils.logMessage("d", "channelId =", "==" + channelId);
                Utils.logMessage("d", "saved cid =", "==" + cid);
                cachedData = new DataVO();
                // A saved-downloads row for cid takes precedence over the temp cache. Either
                // source sets callFromCache, and only the saved row also sets
                // callFromSavedDownloads.
                downloadsDbEntry = DbManager.getInstance().getSavedDownloadsLongJson(cid);
                if (downloadsDbEntry.getCidFromDB().equalsIgnoreCase(cid) && downloadsDbEntry != null) {
                    Utils.logMessage("d", "old item", "showing from downloads table");
                    callFromCache = true;
                    callFromSavedDownloads = true;
                    // The completed icon needs both a downloading row and a percentage of at least
                    // 100. A saved item that is still downloading keeps its normal icon here, and
                    // checkCurrentDownloadingStatus draws its progress.
                    if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")
                            && DbManager.getInstance().getDownloadPercentage(cid) >= 100) {
                        if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                            insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                        } else {
                            insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                        }
                    }
                } else if (DbManager.getInstance().getTempLongJson(cid).getCidFromDB().equalsIgnoreCase(cid)) {
                    Utils.logMessage("d", "old item", "showing from cached data");
                    callFromCache = true;
                }
                // Only pdf tries local data first. When loadDataFromDb finds it, the pdf viewer
                // opens straight away. Every other type, and a pdf that is not stored, goes
                // through fetchContentDetails.
                if (contentType.equals("pdf")) {
                    boolean useCachedData = loadDataFromDb();
                    if (useCachedData) {
                        openContentActivity();
                    } else {
                        fetchContentDetails(contentType);
                    }
                } else {
                    fetchContentDetails(contentType);
                }
                if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
                    openCommentsDialog(true, "COMMENT_KF");
                } else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
                    openCommentsDialog(true, "LIKE_KF");
                }
            } else {
                if (itemPosition != -1) {
                    Bundle b = new Bundle();
                    b.putInt("itemPosition", itemPosition);
                    Utils.sendLocalBroadcast("load_specific_cid", this, b);
                }
                Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                finish();
            }

            // If the player service is already running, binding lets onServiceConnected decide
            // between showing progress, resuming and switching tracks. Otherwise togglePlayback
            // starts this item's audio.
            if (contentType.equalsIgnoreCase("audio")) {
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                    bindPlayerService();
                } else {
                    togglePlayback();
                }
            }
            // Surveys and forms with queued submissions read a count from the first queued
            // request. For example, a form_response_bunch of 3 entries builds a message containing
            // "3"; without that array the count stays 1.
            if ((contentType.equalsIgnoreCase("s") || contentType.equalsIgnoreCase("form"))
                    && (pendingResponses = DbManager.getInstance().getPendingSubmissions(
                    SessionState.getInstance().getCurrentCid(), "ContentAccessed.aspx")).size() > 0) {
                try {
                    JSONObject responseJson = new JSONObject((String) pendingResponses.get(0));
                    if (responseJson.has("data")) {
                        JSONObject dataJObj = responseJson.optJSONObject("data");
                        if (dataJObj.has("form_response_bunch")) {
                            responseCount = dataJObj.optJSONArray("form_response_bunch").length();
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "onCreate", "CMSDetailAudioActivity");
                }
                showPendingSubmissionsDialog(getResources().getString(R.string.msgbox_title_pendingsubmissions),
                        getResources().getString(R.string.youhave) + responseCount + " "
                                + getResources().getString(R.string.msgbox_description_pendingsubmissions));
            }
            // Resets the flag that onResume uses to play the closing transition after
            // UserListActivity.
            UserListActivity.staticFlag = false;
        } catch (Exception e) {
            Utils.logException(e, "", "");
            Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            Utils.logCrashToFile(9087, "Error in CMSDetailAudioActivity_New :" + e.toString(),
                    SessionState.getInstance().getDeviceId(this), this, e);
            finish();
        }
    }

    /**
     * Registers for the local broadcasts that ActionReceiver handles: download start, stop and
     * progress; player play and stop; delete, save, bookmark and pending-submission results; and
     * the close-app signal.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("Start_Download");
        intentFilter.addAction("Stop_Download");
        intentFilter.addAction("action_update_likes_views_on_list");
        intentFilter.addAction("action_progress_update");
        intentFilter.addAction("action.PLAY");
        intentFilter.addAction("action.STOP");
        intentFilter.addAction("action_delete_content");
        intentFilter.addAction("action_no_delete_content");
        intentFilter.addAction("Update_DownloadMAnager");
        intentFilter.addAction("Refresh_Update_Also_Seen_Count");
        intentFilter.addAction("finish_all_activities_close_app");
        intentFilter.addAction("action_bookmark_successful");
        intentFilter.addAction("action_bookmark_unsuccessful");
        intentFilter.addAction("action_save_successfull");
        intentFilter.addAction("action_save_unsuccessfull");
        intentFilter.addAction("action_Delete_successfull");
        intentFilter.addAction("action_Delete_unsuccessfull");
        intentFilter.addAction("action_Pending_Submission_Successfull");
        intentFilter.addAction("action_Pending_Submission_UnSuccessfull");
        Utils.registerLocalReceiver(this, intentFilter, broadcastReceiver);
    }

    /**
     * Stores an int status under the cid key in "file_encryption_decryption_status_pref".
     * getEncryptionStatus reads the same key, with 0 as the default. Both callers shown here reset
     * it to 0.
     */
    private void saveEncryptionStatus(int status) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE).edit();
            editor.putInt(cid, status);
            editor.apply();
        } catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", EncryptionStatusTracker.class.getSimpleName());
        }
    }

    /**
     * Only mediaType 1 changes anything. Image galleries show the pager and hide the thumbnail,
     * web link and suggestion card; every other type hides the pager. The play button section is
     * hidden in both cases.
     */
    public final void applyMediaLayout(int mediaType) {
        if (mediaType == 1) {
            if (currentData.getType().equalsIgnoreCase("ig")) {
                pagerContainer.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                videoImageThumb.setVisibility(View.GONE);
                viewOnWebSection.setVisibility(View.GONE);
                youMightBeInterestedSection.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
            }
            playButtonSection.setVisibility(View.GONE);
        }
    }

    public void setPlayButtonEnabled(boolean enable) {
        playImage.setEnabled(enable);
    }

    /**
     * Fills the "you might like" card from youMightLikeData. A cid of "" or the text "null" counts
     * as missing and clears the card fields. The type string is upper-cased and looked up with
     * valueOf, so a type with no enum constant throws, and the empty catch leaves the card partly
     * filled.
     */
    public void bindYouMightLikeCard() {
        try {
            boolean isValidData = !youMightLikeData.getCid().equalsIgnoreCase("null")
                    && !youMightLikeData.getCid().equalsIgnoreCase("");
            if (isValidData) {
                youMightLikeCid = youMightLikeData.getCid();
                youMightLikeTitle = youMightLikeData.getTitle();
                youMightLikeThumbUrl = youMightLikeData.getThumburl();
                youMightLikePosition = -1;
                userName = SessionState.getInstance().getMeta().getUserVO().getName();

                youMightLikeTitleText.setText(youMightLikeTitle);
                if (youMightLikeCid != null) {
                    youMightBeInterestedSection.setVisibility(View.VISIBLE);
                }
                // The type picks the label, the suffix for the time field and the color of the
                // side strip. For example, type "q" with time "10" gives the quiz label and
                // minsText "10" followed by the Qs string.
                String upperType = youMightLikeData.getType().toUpperCase();
                Utils.TypeEnumaration contentTypeEnum = Utils.TypeEnumaration.valueOf(upperType);
                switch (contentTypeEnum) {
                    case S:
                    case FORM:
                        typeText.setText(getResources().getString(R.string.srv));
                        boolean hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String totalQsText = youMightLikeData.getTime() + getResources().getString(R.string.Qs);
                            minsText.setText(totalQsText);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                        break;
                    case Q:
                        typeText.setText(getResources().getString(R.string.quz));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String totalQsText = youMightLikeData.getTime() + getResources().getString(R.string.Qs);
                            minsText.setText(totalQsText);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                        break;
                    case AUDIO:
                        typeText.setText(getResources().getString(R.string.aud));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String minsLabelText = youMightLikeData.getTime() + " " + getResources().getString(R.string.mins);
                            minsText.setText(minsLabelText);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
                        break;
                    case V:
                        typeText.setText(getResources().getString(R.string.vid));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String minsLabelText = youMightLikeData.getTime() + " " + getResources().getString(R.string.mins);
                            minsText.setText(minsLabelText);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
                        break;
                    case IG:
                        typeText.setText(getResources().getString(R.string.Img));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String imagesCountText = youMightLikeData.getTime() + getResources().getString(R.string.Imgs);
                            minsText.setText(imagesCountText);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
                        break;
                    case P:
                        typeText.setText(getResources().getString(R.string.sld));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String slidesCountText = youMightLikeData.getTime() + getResources().getString(R.string.slds);
                            minsText.setText(slidesCountText);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                        break;
                    // For pdf the size text from getAudio_size takes the place of a duration or
                    // count.
                    case PDF:
                        typeText.setText(getResources().getString(R.string.Pdf));
                        minsText.setText(youMightLikeData.getAudio_size());
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                        break;
                    case N:
                        typeText.setText(getResources().getString(R.string.art));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String minsText2 = youMightLikeData.getTime() + " " + getResources().getString(R.string.mins);
                            minsText.setText(minsText2);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case ARTICLE:
                        typeText.setText(getResources().getString(R.string.Url));
                        hasTimeValue = youMightLikeData.getTime() != null
                                && !youMightLikeData.getTime().equals("")
                                && !youMightLikeData.getTime().equalsIgnoreCase("null");
                        if (hasTimeValue) {
                            String minsText2 = youMightLikeData.getTime() + " " + getResources().getString(R.string.mins);
                            minsText.setText(minsText2);
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case EMBED:
                        typeText.setText(getResources().getString(R.string.Url));
                        minsText.setText("");
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    // Any other enum constant hides the colored strip and leaves the label text
                    // unchanged.
                    default:
                        youMightBackground.setVisibility(View.GONE);
                        break;
                }
            } else {
                userName = null;
                youMightLikeThumbUrl = null;
                youMightLikeTitle = null;
                youMightLikeCid = null;
                youMightLikePosition = -1;
            }
            // When the data was missing the title is null here, so this call throws, and the catch
            // leaves showYouMightLike as it was.
            boolean hidden = youMightLikeTitle.equalsIgnoreCase("null")
                    || youMightLikeTitle.equals("");
            if (hidden) {
                showYouMightLike = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after a save succeeds: shows the completed icon and marks the state as switched from
     * downloads. Because switchedFrom was just set, callFromSavedDownloads ends up true, so the
     * next download tap offers pause, resume or delete.
     */
    public final void markAsSaved() {
        if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
            insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
        } else {
            insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
        }
        switchedFrom = "switchedFromDownloads";
        // The saved notification is shown only for types that are neither video nor audio, and
        // only while the save request was started from the download button.
        if (!currentData.getType().equals("v") && !currentData.getType().equals("audio") && savePending) {
            Utils.logMessage("e", "PDF Testing", "Check for sync");
            NotificationHandler.routeNotification(this,
                    getResources().getString(R.string.saved_title),
                    getResources().getString(R.string.saved_message),
                    11, 0, false, "");
        }
        boolean isFromDelete = switchedFrom.equalsIgnoreCase("switchedFromDelete");
        callFromSavedDownloads = !isFromDelete;
    }

    /**
     * Copies currentData into the views. The SessionState copy of the data supplies the relative
     * time when it has one; otherwise the time is computed from the modify date. The type then
     * chooses which duration, count, action label and sections appear.
     */
    public final void bindDataToViews() {
        Utils.logMessage("d", "inside set values", "values setting start");
        updateFavAndBookmarkIcons();
        String title = Utils.getJsonStringFromUTF8(currentData.getTitle());
        titleEdit.setText(title);
        // Video and audio show the play section and a duration of "time" minutes. For example,
        // time "12" shows "12" followed by the mins string.
        if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
            playButtonSection.setVisibility(View.VISIBLE);
            durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
        }
        // Web-backed types (wu, article, embed) also get the open-in-web button and a duration
        // line that is blanked when the time is the text "null".
        if (!currentData.getType().equalsIgnoreCase("wu") && !currentData.getType().equalsIgnoreCase("article")
                && !currentData.getType().equalsIgnoreCase("embed")) {
            if (SessionState.getInstance().getData().getTimeAgo().equals("")) {
                hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
            } else {
                hoursAgoText.setText(SessionState.getInstance().getData().getTimeAgo());
            }
        } else {
            if (SessionState.getInstance().getData().getTimeAgo().equals("")) {
                hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
            } else {
                hoursAgoText.setText(SessionState.getInstance().getData().getTimeAgo());
            }
            Utils.logMessage("d", "inside set values", "setting speaker");
            if (!currentData.getTime().equalsIgnoreCase("null")) {
                durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
            } else {
                durationText.setText("");
            }
            if (currentData.getType().equalsIgnoreCase("article")) {
                playImage.setVisibility(View.GONE);
            } else if (currentData.getType().equalsIgnoreCase("embed")) {
                playButtonSection.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
            }
            openInWebSection.setVisibility(View.VISIBLE);
        }
        String descriptionInfoText = Utils.getJsonStringFromUTF8(currentData.getInfo());
        boolean isEmptyInfo;
        // "NA", "", "null" and null all count as no description, and isEmptyInfo records that for
        // the view-on-web decision below.
        if (descriptionInfoText != null && !descriptionInfoText.equalsIgnoreCase("NA")
                && !descriptionInfoText.equalsIgnoreCase("") && !descriptionInfoText.equalsIgnoreCase("null")) {
            descriptionText.setText(descriptionInfoText);
            if (Utils.isDarkModeEnabled(this)) {
                descriptionText.setTextColor(getResources().getColor(R.color.dgray));
            }
            isEmptyInfo = false;
        } else {
            descriptionText.setText("");
            isEmptyInfo = true;
        }
        // HTML text, when present, replaces the plain description with the WebView and counts as a
        // description even when the plain info was empty.
        boolean hasHtmlText = (currentData.getHtml_text() != null)
                && !currentData.getHtml_text().equals("null")
                && !currentData.getHtml_text().equals("")
                && !currentData.getHtml_text().equalsIgnoreCase("NA");
        if (hasHtmlText) {
            descriptionText.setVisibility(View.GONE);
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionWebView.setWebViewClient(new WebClient());
            descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
            String htmlContent = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />"
                    + currentData.getHtml_text() + "</body></html>";
            getFilesDir().getAbsolutePath();
            // Emphasis tags are rewritten to bold before loading, so <em>x</em> renders as bold
            // text.
            String encodedContent = htmlContent.replaceAll("<em>", "<b>").replaceAll("</em>", "</b>");
            // JavaScript stays on because WebClient.onPageFinished sets the body text color
            // through a javascript: URL.
            descriptionWebView.getSettings().setJavaScriptEnabled(true);
            descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWebView.getSettings().setUseWideViewPort(false);
            descriptionWebView.getSettings().setSupportZoom(false);
            descriptionWebView.loadDataWithBaseURL("http://nada", encodedContent, "text/html", "utf-8", "");
            isEmptyInfo = false;
        }
        // Embeds never show the view-on-web section. Articles show it only when they have no
        // description of either kind.
        boolean hideViewOnWeb = (!isEmptyInfo && currentData.getType().equalsIgnoreCase("article"))
                || currentData.getType().equalsIgnoreCase("embed");
        if (hideViewOnWeb) {
            viewOnWebSection.setVisibility(View.GONE);
        } else if (currentData.getType().equalsIgnoreCase("article")
                || currentData.getType().equalsIgnoreCase("embed")) {
            viewOnWebSection.setVisibility(View.VISIBLE);
        }
        if (currentData.getType().equalsIgnoreCase("audio")) {
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }
        if (!currentData.getArticle_source().equals("")) {
            srcUrlText.setText(currentData.getArticle_source());
            srcUrlSection.setVisibility(View.VISIBLE);
        } else {
            srcUrlSection.setVisibility(View.GONE);
        }
        categoryNameText.setText(currentData.getCategory());
        if (!perishInfo.equals("")) {
            perishInfoText.setText(perishInfo);
        }
        if (currentData.getType().equalsIgnoreCase("s")) {
            categoryInfoText.setText(currentData.getTime() + " " + getResources().getString(R.string.no_of_question));
            questionText.setText(getResources().getString(R.string.start_survey));
        } else if (currentData.getType().equalsIgnoreCase("form")) {
            categoryInfoText.setText(currentData.getTime() + " " + getResources().getString(R.string.no_of_question));
            questionText.setText(getResources().getString(R.string.start));
        } else if (currentData.getType().equalsIgnoreCase("q")) {
            categoryInfoText.setText(currentData.getTime() + " " + getResources().getString(R.string.no_of_question));
            questionText.setText(getResources().getString(R.string.start_quiz));
            attemptNoText.setVisibility(View.VISIBLE);
            // -1 and -2 hide the attempts label. Any other count picks the plural string above 1
            // and the singular string otherwise, so 3 shows the plural text with "3", and 1 or 0
            // use the singular text.
            int attemptsLeft = DbManager.getInstance().getAttemptCount(currentData.getCid());
            quizAttemptsLeft = attemptsLeft;
            if (attemptsLeft != -1 && attemptsLeft != -2) {
                if (attemptsLeft > 1) {
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttemptsLeft));
                } else {
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttemptsLeft));
                }
            } else {
                attemptNoText.setVisibility(View.GONE);
            }
        } else if (currentData.getType().equalsIgnoreCase("p")) {
            // A deck of exactly one slide uses the singular slide string; any other size,
            // including 0, uses the plural.
            if (currentData.get_slideList().size() == 1) {
                questionText.setText(getResources().getString(R.string.start_slideck));
                categoryInfoText.setText(currentData.get_slideList().size() + " " + getResources().getString(R.string.slide));
            } else {
                questionText.setText(getResources().getString(R.string.start_slideck));
                categoryInfoText.setText(currentData.get_slideList().size() + " " + getResources().getString(R.string.slides));
            }
        } else if (currentData.getType().equalsIgnoreCase("pdf")) {
            questionText.setText(getResources().getString(R.string.start_pdf));
        } else {
            boolean isArticleTypeActive = (currentData != null
                    && currentData.getType().equalsIgnoreCase("article"))
                    || currentData.getType().equalsIgnoreCase("embed")
                    || currentData.getType().equalsIgnoreCase("n");
            // Reading time for text types. "5" gives "5" plus min_read1, "1" gives "1" plus
            // min_read, 0 or a negative value gives an empty label, and a non-numeric value such
            // as "5-7" gives "5-7 mins read".
            if (isArticleTypeActive) {
                String timeTag = currentData.getTime();
                if (timeTag != null && !timeTag.equals("") && !timeTag.equalsIgnoreCase("null")) {
                    String displayText;
                    try {
                        int minutes = Integer.parseInt(timeTag);
                        if (minutes > 1) {
                            displayText = minutes + getResources().getString(R.string.min_read1);
                        } else if (minutes == 1) {
                            displayText = minutes + getResources().getString(R.string.min_read);
                        } else {
                            displayText = "";
                        }
                    } catch (NumberFormatException e) {
                        displayText = timeTag + " mins read";
                    }
                    categoryInfoText.setText(displayText);
                }
            } else if (currentData.getType().equalsIgnoreCase("audio")) {
                String timeTag = currentData.getTime();
                if (timeTag != null && !timeTag.equals("") && !timeTag.equalsIgnoreCase("null")) {
                    try {
                        // A parsed value of 0 or below sets the duration text but leaves
                        // categoryInfoText unchanged. A non-numeric time is shown as given with "
                        // mins".
                        int minutes = Integer.parseInt(timeTag);
                        audioDurationText.setText(timeTag);
                        if (minutes > 1) {
                            categoryInfoText.setText(minutes + " mins");
                        } else if (minutes == 1) {
                            categoryInfoText.setText(minutes + " min");
                        }
                    } catch (NumberFormatException e) {
                        audioDurationText.setText(timeTag);
                        categoryInfoText.setText(timeTag + " mins");
                    }
                } else {
                    categoryInfoText.setVisibility(View.GONE);
                }
            } else if (currentData.getType().equalsIgnoreCase("v")) {
                String timeTag = currentData.getTime();
                if (timeTag != null && !timeTag.equals("") && !timeTag.equalsIgnoreCase("null")) {
                    try {
                        int minutes = Integer.parseInt(timeTag);
                        audioDurationText.setText(timeTag);
                        if (minutes > 1) {
                            categoryInfoText.setText(minutes + " " + getResources().getString(R.string.mins));
                        } else if (minutes == 1) {
                            categoryInfoText.setText(minutes + " " + getResources().getString(R.string.mins));
                        }
                    } catch (NumberFormatException e) {
                        audioDurationText.setText(timeTag);
                        categoryInfoText.setText(timeTag + " " + getResources().getString(R.string.mins));
                    }
                } else {
                    categoryInfoText.setVisibility(View.GONE);
                }
            }
        }
        try {
            String contentUrl = currentData.getContentUrl();
            // The extension is taken from the last dot, compared without case, so ".../notes.PDF"
            // matches. A URL with no dot makes substring throw, and the empty catch leaves the
            // label unchanged.
            if (!contentUrl.equals("") && !contentUrl.equalsIgnoreCase("NA")
                    && contentUrl.substring(contentUrl.lastIndexOf("."), contentUrl.length()).equalsIgnoreCase(".pdf")) {
                viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
            }
        } catch (Exception e) {
        }
        // Counts are shown only when the app allows social features. A comment count of 0 leaves
        // the previous comments text in place.
        if (appVO.isAllowSocial()) {
            if (currentData.getComments() == 1L) {
                commentsText.setText(currentData.getComments() + " ");
            } else if (currentData.getComments() > 0L) {
                commentsText.setText(currentData.getComments() + " ");
            }
            likesText.setText(currentData.getLikes() + " ");
        }
        if (!currentData.isCan_recommend()) {
            bottomRecommendSection.setVisibility(View.GONE);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
     * onServiceConnected, which is where serviceBound becomes true.
     */
    public final void bindPlayerService() {
        bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the "now playing" notification on channel "112" and makes the player service run in
     * the foreground with id 24. Only lead == 1 with a non-null activityToLaunch adds the extras
     * that let onCreate reopen this content from the notification.
     */
    public final void showPlayNotification(String activityToLaunch, String contentType, String title, String smallText,
                                           int lead, boolean notificationFlag, boolean badge) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "112");
            builder.setContentTitle(title);
            builder.setContentText(smallText);
            builder.setAutoCancel(true);
            builder.setTicker(getResources().getString(R.string.mediaplaying_alert) + " "
                    + getResources().getString(R.string.app_name));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            if (Utils.getSdkVersion() >= 23) {
                builder.setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setSmallIcon(R.drawable.iconbw);
            }
            Intent intent = new Intent(this, CMSDetailAudioActivity.class);
            // A per-call action makes each intent distinct, and FLAG_UPDATE_CURRENT refreshes the
            // extras of the PendingIntent at request code 24.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            // CLEAR_TOP with SINGLE_TOP delivers the tap to an existing instance through
            // onNewIntent, which finishes it and starts the intent again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (activityToLaunch != null && lead == 1) {
                intent.putExtra("activitytolaunch", activityToLaunch);
                intent.putExtra("content_type", contentType);
            }
            intent.setPackage(getPackageName());
            builder.setContentIntent(PendingIntent.getActivity(this, 24, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Needs a bound playerService. A null service throws, the catch logs it, and no
            // notification is shown.
            playerService.startForeground(24, builder.build());
        } catch (Exception e) {
            Utils.logException(e, "showAudioPlayNotification", "CMSDetailAudioActivity");
        }
    }

    /**
     * Passing true also removes the notification that showPlayNotification posted.
     */
    public final void stopForegroundNotification() {
        playerService.stopForeground(true);
    }

    /**
     * Disables the play button and, only when the cid is not yet in the saveToDownloads table,
     * shows the quality dialog for media or pdf. Its first button sends the saveToDb request with
     * the chosen URL; its second button re-enables play and closes the dialog.
     */
    public final void showSaveToDownloadsDialog(String message) {
        try {
            setPlayButtonEnabled(false);
            if (!DbManager.getInstance().recordExists(currentData.getCid(), "saveToDownloads", "_cid")) {
                openDialog = new Dialog(this, android.R.style.Theme_Dialog);
                openDialog.setCancelable(false);
                openDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                MediaQualityDialog mediaQualityDialog = new MediaQualityDialog(this, openDialog, message, currentData);
                mediaQualityDialog.setupView(R.layout.videofilter);
                openDialog.setContentView(mediaQualityDialog.getRootView());
                openDialog.setTitle("Hey there");
                openDialog.show();
                // onDismiss clears openDialog, so a closed dialog is not kept.
                openDialog.setOnDismissListener(this);
                mediaQualityDialog.getTypeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String json = Utils.putSaveToDBJson(CMSDetailAudioActivity.this, cid, "KB");
                        Utils.hitGenericApiWithData(CMSDetailAudioActivity.this, "saveToDb", json,
                                "ContentDownload.aspx", 276, MediaQualityDialog.selectedUrl);
                        openDialog.dismiss();
                    }
                });
                mediaQualityDialog.getCategoryButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlayButtonEnabled(true);
                        openDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Picks the download display for cid. A row below 100 percent that is active and online shows
     * live progress when the queue reports it running or starting, and "queued" otherwise. An
     * offline or inactive row shows the paused style. No row, or a finished one, restores the
     * download icon.
     */
    public final void checkCurrentDownloadingStatus() {
        try {
            int percentage = DbManager.getInstance().getDownloadPercentage(cid);
            if (DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid") && percentage != 100) {
                if (Utils.isSeamlessDataAllowed(this) && DbManager.getInstance().isVideoDownloadStatusTrue(cid)) {
                    if (!DownloadQueueChecker.isRunning(cid) && !DownloadQueueChecker.isStarting(cid)) {
                        showDownloadProgress(false);
                    } else {
                        refreshDownloadProgress();
                    }
                } else {
                    showDownloadProgress(true);
                }
                // Percentage 0 or -1 on an active row means the download has not reported yet, so
                // the top bar shows "0%" in place of the icon.
                if (progressLayout != null && (percentage == 0 || percentage == -1)
                        && DbManager.getInstance().isVideoDownloadStatusTrue(cid)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    topbarProgressText.setVisibility(View.VISIBLE);
                    topbarProgressText.setText("0%");
                    insideDownloadImage.setVisibility(View.GONE);
                }
            } else {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                    topbarProgressText.setVisibility(View.GONE);
                    insideDownloadImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "checkCurrentDownloadingStatus", "CMSDetailAudioActivity");
        }
    }

    /**
     * Offers to send the queued submissions now. Submit shows the blocking overlay and sends every
     * pending request, each carrying responseCount. ActionReceiver hides the overlay when a
     * success or failure broadcast arrives. Skip and close only dismiss the dialog.
     */
    public final void showPendingSubmissionsDialog(String title, String message) {
        try {
            pendingSubmissionDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            // The screen size is passed so the dialog can size itself to the display.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            pendingSubmissionDialog.displayDialog(getResources().getString(R.string.submit),
                    getResources().getString(R.string.skip_text), message, title, false, width, height);
            pendingSubmissionDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i < pendingResponses.size(); i++) {
                            submittingOverlay.setVisibility(View.VISIBLE);
                            Utils.hitGenericApiWithData(CMSDetailAudioActivity.this, "submitPendingResponses",
                                    (String) pendingResponses.get(i), "ContentAccessed.aspx", 276, "" + responseCount);
                        }
                        pendingSubmissionDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", "CMSDetailAudioActivity");
                    }
                }
            });
            pendingSubmissionDialog.getSecondaryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingSubmissionDialog.dismiss();
                }
            });
            pendingSubmissionDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingSubmissionDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The local database is taken as the source of truth for likes and bookmarks, and
     * currentData's flags are overwritten to match the icons drawn here.
     */
    public final void updateFavAndBookmarkIcons() {
        if (DbManager.getInstance().isLiked(currentData.getCid())) {
            Utils.logMessage("d", "inside set values", "is data vo fav=" + currentData.isFav());
            likeImage.setImageResource(R.drawable.ic_like_filled);
            currentData.setFav(true);
        } else {
            Utils.logMessage("d", "inside set values", "is data vo fav=" + currentData.isFav());
            if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                likeImage.setImageResource(R.drawable.ic_like_outline);
            } else {
                likeImage.setImageResource(R.drawable.ic_like_outline);
            }
            currentData.setFav(false);
        }
        if (DbManager.getInstance().isBookmarked(currentData.getCid())) {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
            currentData.setBookMarked(true);
        } else {
            if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            } else {
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            }
            currentData.setBookMarked(false);
        }
    }

    /**
     * The seek bar's maximum and listener must be set before startSeekUpdates writes positions
     * into it.
     */
    public final void setupPlayerUi() {
        setupSeekBar();
        startSeekUpdates();
    }

    /**
     * Toggles only when a path is already set and the service runs. Otherwise a service playing
     * another cid is stopped, unbound and shut down first, and playAudioForContent then resolves
     * and starts this cid's audio. Any exception is swallowed.
     */
    public final void togglePlayback() {
        try {
            if (currentAudioPath != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                togglePlayPause();
            } else {
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                    if (playerService != null && !playerService.getCurrentCid().equalsIgnoreCase(cid)) {
                        if (playerService.isPlaying()) {
                            stopPlayback();
                        }
                        unbindPlayerService();
                        stopPlayerService();
                    }
                }
                playAudioForContent();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the thumbnail spinner for types that have no thumbnail branch in loadCurrentData.
     */
    public final void hideThumbnailProgress(String videoImageUrl) {
        ((ProgressBar) findViewById(R.id.thumbnailprogress)).setVisibility(View.GONE);
    }

    /**
     * Does nothing when the download status for cid is already true. Video and audio get the media
     * message and pdf gets the pdf message; other types get no dialog.
     */
    public final void promptDownload() {
        if (!isContentDownloaded()) {
            if (!currentData.getType().equalsIgnoreCase("v") && !currentData.getType().equalsIgnoreCase("audio")) {
                if (currentData.getType().equalsIgnoreCase("pdf")) {
                    showSaveToDownloadsDialog(getResources().getString(R.string.notification_message_content_pdf));
                }
            } else {
                showSaveToDownloadsDialog(getResources().getString(R.string.notification_message_content));
            }
        }
    }

    /**
     * Reuses one toast so rapid messages replace each other. On the first call toast is null,
     * getView throws, and the catch creates the toast.
     */
    public final void showToast(String message) {
        try {
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Tells the list to refresh its seen counts for this position, records the watch event and
     * result, and finishes. If a logout is in progress, the home screen is started first and the
     * flag is cleared.
     */
    public final void closeActivity() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("itemPosition", itemPosition);
            bundle.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, bundle);
            saveContentAndResult();
        } catch (Exception e) {
            Utils.logCrashToFile(9087, "Error in closeActivity CMSDetailAudioActivity_New :" + e.toString(),
                    SessionState.getInstance().getDeviceId(this), this, e);
        }
        if (Utils.isLoggingOut) {
            startActivity(new Intent(this, HomePackageActivity.class));
            Utils.isLoggingOut = false;
        }
        finish();
    }

    /**
     * Opens a content-specific screen for request code 200. currentData is stored in SessionState
     * before the start so the target can read it. A result of 200 or 201 then closes this screen
     * in onActivityResult.
     */
    public final void openActivityWithCid(Class target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("position", itemPosition);
        intent.putExtra("uid", uid);
        intent.putExtra("cid", cid);
        intent.putExtra("isCascadeQuiz", isCascadeQuiz);
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        SessionState.getInstance().setData(currentData);
        startActivityForResult(intent, 200);
        DbManager.getInstance().updateData(cid, currentData);
        Utils.sendLocalBroadcast("refresh_view", this, null);
    }

    /**
     * Returns null for malformed JSON after logging it. parseDataVO turns a null object into an
     * empty DataVO.
     */
    public JSONObject parseJson(String response) {
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(response);
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
            jsonData = null;
        }
        return jsonData;
    }

    /**
     * Online only. A downloading row is inserted with percentage "-1" and status "true" when none
     * exists, so showDownloadProgress first shows initializing or queued until real progress
     * arrives.
     */
    public void startDownloadFromUrl(String newUrl) {
        if (Utils.isSeamlessDataAllowed(this)) {
            if (!DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
                DbManager.getInstance().insertVideoDownloading(cid, "-1", "true", newUrl);
            }
            startVideoDownload(newUrl);
            showDownloadProgress(false);
        } else {
            NotificationHandler.routeNotification(this,
                    getResources().getString(R.string.systemmessage),
                    getResources().getString(R.string.no_connectivity),
                    11, 0, false, "");
        }
    }

    // Runs before playback starts; currently does nothing.
    public final void beforePlayback() {
    }

    /**
     * Shows the progress area with live progress, then draws the current database percentage into
     * it.
     */
    public void refreshDownloadProgress() {
        showDownloadProgress(false);
        updateDownloadProgress(getDownloadProgress());
    }

    /**
     * Items whose cid starts with "homescreen_" or "microapp_" already have their data in
     * SessionState, so only a log line is written. Other items start LongContentTask on the thread
     * pool and show the loading indicator.
     */
    public final void fetchContentDetails(String type) {
        if (!cid.startsWith("homescreen_") && !cid.startsWith("microapp_")) {
            longContentTask = new LongContentTask(this, type, uid, channelId);
            longContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            showContentLoading();
        } else {
            Utils.logMessage("OkHttp", "vo.getContentUrl()", SessionState.getInstance().getData().getContentUrl());
        }
    }

    /**
     * Starting the service, rather than only binding it, keeps playback alive after this screen
     * unbinds in onStop; only stopService ends it.
     */
    public final void openAudioService(String audioPath, String action) {
        Intent audioIntent = new Intent(this, MediaPlayerService.class);
        audioIntent.setAction(action);
        audioIntent.putExtra("path", audioPath);
        audioIntent.putExtra("cid", cid);
        startService(audioIntent);
    }

    /**
     * Routes by type: surveys and quizzes go to QuizPagesActivity, decks to
     * SlideDeckPagesActivity, forms to FormBuilderPagesActivity and pdf to PdfViewerScreen. A quiz
     * opens only with attempts above 0 or the unlimited markers -1 and -2, so 0 attempts does
     * nothing.
     */
    public final void openContentActivity() {
        try {
            if (currentData.getType().equalsIgnoreCase("s")) {
                openActivityWithCid(QuizPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("p")) {
                openActivityWithCid(SlideDeckPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("form")) {
                openActivityWithCid(FormBuilderPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("pdf")) {
                openActivityWithCid(PdfViewerScreen.class);
            } else if (currentData.getType().equalsIgnoreCase("q")) {
                boolean hasAttempts = quizAttemptsLeft > 0 || quizAttemptsLeft == -1 || quizAttemptsLeft == -2;
                if (hasAttempts) {
                    openActivityWithCid(QuizPagesActivity.class);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the player and its notification when a service is bound. The icon and seek-bar resets
     * are posted through the views' handlers, so the method also works when called from
     * ActionReceiver.
     */
    public final void stopPlayback() {
        if (playerService != null) {
            playerService.stopPlayback();
            stopForegroundNotification();
        }
        playAudioImage.getHandler().post(new Runnable() {
            @Override
            public void run() {
                playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
            }
        });
        audioSeekBar.getHandler().post(new Runnable() {
            @Override
            public void run() {
                audioSeekBar.setProgress(0);
            }
        });
    }

    /**
     * A URL ending in ".pdf" opens in an external viewer; any other URL opens in
     * ActionButtonWebview with the decoded title. An empty URL shows "source not found", and a URL
     * with no dot throws and is logged.
     */
    public final void openInBrowser() {
        try {
            if (currentData != null) {
                if (currentData.getContentUrl().length() > 0 && !currentData.getContentUrl().equalsIgnoreCase("")) {
                    boolean isPdf = currentData.getContentUrl().substring(
                            currentData.getContentUrl().lastIndexOf("."),
                            currentData.getContentUrl().length()).equalsIgnoreCase(".pdf");
                    if (isPdf) {
                        openPdfViewer(Uri.parse(currentData.getContentUrl()));
                    } else {
                        Intent webIntent = buildWebIntent(this, currentData.getContentUrl(), Utils.getJsonStringFromUTF8(currentData.getTitle()));
                        webIntent.putExtra("isOpenInBrowser", false);
                        webIntent.putExtra("catId", currentData.getCid());
                        startActivity(webIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.source_not_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "fnOpenInBrowser", "CMSDetailAudioActivity");
        }
    }

    /**
     * A percentage of 0 to 99 draws only secondary progress. Any other value, such as 100 or -1,
     * hides the progress area and brings back the download icon.
     */
    public void updateDownloadProgressBar() {
        int percentage = DbManager.getInstance().getDownloadPercentage(cid);
        downloadProgress = percentage;
        if (percentage >= 0 && percentage < 100) {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setSecondaryProgress(downloadProgress);
        } else {
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            insideDownloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the loaded data and the requested type are both pdf, then shows the loading
     * dots and opens the pdf viewer.
     */
    public void processLongJsonResponse(String contentType) {
        try {
            if (contentType != null && contentType.equalsIgnoreCase("pdf")
                    && currentData.getType().equalsIgnoreCase(contentType)) {
                progressDotsLayout.setVisibility(View.VISIBLE);
                openContentActivity();
            }
        } catch (Exception e) {
            Utils.logException(e, "fnProcessOnLongJsonResponse", "CMSDetailAudioActivity");
        }
    }

    public final void stopPlayerService() {
        stopService(new Intent(this, MediaPlayerService.class));
    }

    /**
     * The recommend bar is made unclickable while content loads.
     */
    public final void showContentLoading() {
        progressDotsLayout.setVisibility(View.VISIBLE);
        thumbnailProgressGif.setVisibility(View.GONE);
        contentProgressBar.setVisibility(View.VISIBLE);
        bottomRecommendSection.setClickable(false);
    }

    public final void unbindPlayerService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Prepares a MediaPlayer on the calling thread only to read the length in milliseconds, then
     * releases it. Any failure returns -1.
     */
    public final int getAudioDuration(String audioFilePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Removes both the saved row and the cached data row before updating the UI. When this screen's
     * media or PDF is the deleted cid, it also deletes its files and stops the player if it holds it.
     */
    public final void deleteContent(String contentCid) {
        DbManager.getInstance().deleteSavedDownload(contentCid);
        DbManager.getInstance().deleteRecord(contentCid, "data", "_cid");
        Bundle bundle = new Bundle();
        bundle.putString("cidToDelete", contentCid);
        // The download manager is told about the removal for any cid, even one this screen is not
        // showing.
        Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, bundle);
        // The icon, state and files below are this screen's, so they change only when its own
        // content was deleted.
        if (!currentData.getCid().equals(contentCid)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                        && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                    insideDownloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                } else {
                    insideDownloadImage.setImageResource(R.drawable.ic_save_cms);
                }
            }
        });
        switchedFrom = "switchedFromDelete";
        boolean isFromDelete = switchedFrom.equalsIgnoreCase("switchedFromDelete");
        // After a delete this evaluates to false, so the next download tap offers saving again.
        callFromSavedDownloads = !isFromDelete;
        if ((currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")
                || currentData.getType().equalsIgnoreCase("pdf")) && currentData.getCid().equals(contentCid)) {
            // Files for media and pdf are removed through DownloadManagerView, and the player is
            // stopped only when it holds the deleted cid.
            SharedPreferences prefs = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
            new DownloadManagerView(this, prefs).deleteDownloadFiles(currentData, false);
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            insideDownloadImage.setVisibility(View.VISIBLE);
            try {
                if (playerService != null && playerService.getCurrentCid().equalsIgnoreCase(contentCid)) {
                    if (playerService.isPlaying()) {
                        stopPlayback();
                    }
                    unbindPlayerService();
                    stopPlayerService();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called again in onResume only while cid is still unset, so a later write to cidInfoPref by
     * another opened item does not replace this screen's cid, position or flags.
     */
    public final void readCidInfoFromPrefs(Intent intent) {
        try {
            SharedPreferences prefs = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
            cid = prefs.getString("cid", null);
            itemPosition = prefs.getInt("position", -1);
            // uid comes from the launching intent, while every other value comes from the shared
            // preferences.
            uid = intent.getStringExtra("uid");
            // Search defaults to enabled and the cascade flag to false when no item has written
            // them.
            searchEnabled = prefs.getBoolean("search", true);
            isCascadeQuiz = prefs.getBoolean("isCascadeQuiz", false);
            perishInfo = prefs.getString("perishInfo", "");
        } catch (Exception e) {
            Utils.logCrashToFile(9087, "Error in getCidInfoFromPreferences() CMSDetailAudioActivity_New :" + e.toString(),
                    SessionState.getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * When no app can handle the view intent, the exception is swallowed and nothing opens.
     */
    public final void openPdfViewer(Uri pdfUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + pdfUrl), "text/html");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Intent for the in-app web screen that carries the URL, title and currentData. Screen type 1
     * and the is_opening_content flag are read by ActionButtonWebview.
     */
    public final Intent buildWebIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_opening_content", true);
        intent.putExtra("actionbuttonscreentype", 1);
        intent.putExtra("datavo", currentData);
        return intent;
    }

    /**
     * Defaults to 0 when nothing was stored for cid; the value is passed to PdfEncryptTask.
     */
    public int getEncryptionStatus() {
        encryptionStatusPrefs = getSharedPreferences("file_encryption_decryption_status_pref", MODE_PRIVATE);
        return encryptionStatusPrefs.getInt(cid, 0);
    }

    /**
     * Counts downloads whose percentage is 0 to 99. For ids at 45, 100 and -1 the result is 1.
     * showDownloadProgress shows "queued" for a new download when this reaches 3.
     */
    public final int countDownloadingItems() {
        ArrayList downloadingVideoIds = DbManager.getInstance().getDownloadingVideoIds();
        int inProgressCount = 0;
        for (int index = 0; index < downloadingVideoIds.size(); index++) {
            String videoCid = (String) downloadingVideoIds.get(index);
            int percentage = DbManager.getInstance().getDownloadPercentage(videoCid);
            if (percentage >= 0 && percentage < 100) {
                inProgressCount++;
            }
        }
        return inProgressCount;
    }

    /**
     * Also caches the value in downloadProgress.
     */
    public int getDownloadProgress() {
        downloadProgress = DbManager.getInstance().getDownloadPercentage(cid);
        return downloadProgress;
    }

    /**
     * Draws live progress from a broadcast. -1 leaves the percentage texts unchanged. At 100 the
     * progress area is hidden, the completed icon is shown only for saved items, and the texts
     * reset to "0%" for the next download.
     */
    public final void updateDownloadProgress(int progress) {
        downloadProgress = progress;
        downloadProgressBar.setProgress(progress);
        downloadProgressBar.setSecondaryProgress(0);
        if (progress != -1) {
            progressPercentageText.setText(progress + "%");
            topbarProgressText.setText(progress + "%");
        }
        if (progress == 100) {
            updateDownloadProgressBar();
            if (DbManager.getInstance().recordExists(cid, "saveToDownloads", "_cid")) {
                if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                    insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                } else {
                    insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                }
            }
            progressPercentageText.setText("0%");
            topbarProgressText.setText("0%");
        }
    }

    /**
     * Any state other than INVISIBLE, including GONE, hides the bar with the slide-up animation;
     * INVISIBLE shows it with the slide-down animation.
     */
    public final void toggleTopBarVisibility() {
        if (topBar.getVisibility() != View.INVISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
        } else if (topBar.getVisibility() != View.VISIBLE) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
        }
    }

    /**
     * Sends the watch event for article, embed and "n" items, including whether they were opened
     * in the web screen and the start time. The result is set only after a like change.
     */
    public final void saveContentAndResult() {
        boolean isContentArticle = (currentData != null
                && currentData.getType().equalsIgnoreCase("article"))
                || currentData.getType().equalsIgnoreCase("embed")
                || currentData.getType().equalsIgnoreCase("n");
        if (isContentArticle) {
            Utils.hitContentAccessed(this, WatchTracker.getInstance().buildWatchEvent(cid, currentData, openedInWeb, this, activityStartTime));
        }
        if (!likeAction.equalsIgnoreCase("")) {
            setActivityResult(-1);
        }
    }

    /**
     * Loads the next item with AudioContentTask on the thread pool when an up-next cid is present.
     * A null cid throws and is ignored.
     */
    public void loadUpNextContent(DataVO upNextData) {
        try {
            if (!upNextData.getUpNextCid().equalsIgnoreCase(null) && !upNextData.getUpNextCid().equals("")) {
                new AudioContentTask(this, this, upNextData.getUpNextCid())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The bar's range is the track length in milliseconds. Labels take minutes and seconds modulo
     * 60: 75000 ms gives "1:15", 65000 ms gives "1:05", and 61 minutes shows as "1:00".
     */
    public final void setupSeekBar() {
        audioSeekBar.setMax(playerService.getDuration());
        if (playerService.isPlaying()) {
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
        } else {
            playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
        }
        // A launch request forces the pause icon even before the player reports that it is
        // playing.
        if (SessionState.getInstance().isLaunched()) {
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
        }
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player; updates from startSeekUpdates just move
                // the thumb.
                if (fromUser) {
                    playerService.seekTo(progress);
                }
                int currentSeconds = progress / 1000 % 60;
                int currentMinutes = progress / 60000 % 60;
                // The buffering text is hidden, and the total length drawn, once the seconds part
                // of the position is non-zero.
                if (currentSeconds > 0) {
                    bufferingText.setVisibility(View.INVISIBLE);
                    int durationSeconds = playerService.getDuration() / 1000 % 60;
                    int durationMinutes = playerService.getDuration() / 60000 % 60;
                    String durationLabel;
                    if (durationSeconds < 10) {
                        durationLabel = durationMinutes + ":0" + durationSeconds;
                    } else {
                        durationLabel = durationMinutes + ":" + durationSeconds;
                    }
                    audioDurationText.setText(durationLabel);
                }
                String currentText;
                if (currentSeconds < 10) {
                    currentText = currentMinutes + ":0" + currentSeconds;
                } else {
                    currentText = currentMinutes + ":" + currentSeconds;
                }
                progressText.setText(currentText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Binds every view, applies fonts, theme colors and sizes, registers click handlers on this
     * activity, and sets up the top-bar hiding rules. It relies on appVO having been set by
     * onCreate.
     */
    public final void initViews() {
        Typeface semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        // The medium font is created but not kept.
        Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
        categoryNameText = (TextView) findViewById(R.id.categoryname);
        categoryNameLabel = (TextView) findViewById(R.id.category_name);
        titleEdit = (EditText) findViewById(R.id.title);
        durationText = (TextView) findViewById(R.id.duration);
        descriptionText = (TextView) findViewById(R.id.description);
        descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
        playImage = (ImageView) findViewById(R.id.play);
        categoryInfoText = (TextView) findViewById(R.id.category_info);
        hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
        likesText = (TextView) findViewById(R.id.txtLikes);
        commentsText = (TextView) findViewById(R.id.txtComments);
        bottomActionSection = (RelativeLayout) findViewById(R.id.bottomLikeCommentShareSection);
        videoImageThumb = (ImageThumbLayout) findViewById(R.id.videoimage);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressPercentageText = (TextView) findViewById(R.id.txtProgressPercentage);
        topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
        commentSection = (RelativeLayout) findViewById(R.id.commentSection);
        topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        gotItSection = (RelativeLayout) findViewById(R.id.btnGotIt);
        srcUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
        insideDownloadImage = (ImageView) findViewById(R.id.inside_download);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
        srcUrlText = (TextView) findViewById(R.id.srcUrl);
        youMightLikeTitleText = (TextView) findViewById(R.id.txtYouMightLikeTitle);
        youMightLikeText = (TextView) findViewById(R.id.txtYouMightLikeText);
        audioDurationText = (TextView) findViewById(R.id.audioDuration);
        progressText = (TextView) findViewById(R.id.progressText);
        bufferingText = (TextView) findViewById(R.id.buffering);
        recommendText = (TextView) findViewById(R.id.recommend);
        typeText = (TextView) findViewById(R.id.txtType);
        minsText = (TextView) findViewById(R.id.txtMins);
        statusInfoText = (TextView) findViewById(R.id.statusInfo);
        bottomBarSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
        bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        youMightBeInterestedSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
        hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
        submittingOverlay = (RelativeLayout) findViewById(R.id.submittingFormOverlayout);
        tapAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
        youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
        scrollViewItem = (RelativeLayout) findViewById(R.id.scrollViewItem);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        scrollView = (ParallaxScrollView) findViewById(R.id.scv);
        perishInfoText = (TextView) findViewById(R.id.perishInfo);
        playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
        playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
        stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
        videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
        videoImageLayout = (RelativeLayout) findViewById(R.id.videoimageLayout);
        insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
        worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
        surveySection = (RelativeLayout) findViewById(R.id.surveySection);
        startVideoSection = (RelativeLayout) findViewById(R.id.startVideoSection);
        startSurveySection = (RelativeLayout) findViewById(R.id.startSurveySection);
        separatorLine = findViewById(R.id.seperatorLine1);
        questionText = (TextView) findViewById(R.id.question);
        topbarSlideCountText = (TextView) findViewById(R.id.topbarSlideCount);
        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
        attemptNoText = (TextView) findViewById(R.id.attempt_no);
        topVerticalView = (ImageView) findViewById(R.id.topVertical);
        middleVerticalView = (ImageView) findViewById(R.id.middleVertical);
        bottomVerticalView = (ImageView) findViewById(R.id.bottomVertical);
        backImage = (ImageView) findViewById(R.id.back);
        topBarCommentBackground = (ImageView) findViewById(R.id.topBarCommentBackground);
        pagerContainer = (PagerContainer) findViewById(R.id.viewpagerContainer);
        viewPager = pagerContainer.getViewPager();
        openInWebImage = (ImageView) findViewById(R.id.open_in_web_iv);
        bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
        likeImage = (ImageView) findViewById(R.id.imgLike);
        descriptionEndImage = (ImageView) findViewById(R.id.descriptionEndPoint);
        youMightCloseImage = (ImageView) findViewById(R.id.imgYouMightClose);
        thumbnailProgressGif = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
        progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
        contentProgressBar = (ProgressBar) findViewById(R.id.progressBarContent);
        logoThumb = (ImageThumbLayout) findViewById(R.id.logo);
        playAudioImage = (ImageView) findViewById(R.id.newPlayAudio);
        myDownloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);
        paddingView = findViewById(R.id.paddingView);
        likesSection = (RelativeLayout) findViewById(R.id.rl_likes);
        commentsSection = (RelativeLayout) findViewById(R.id.rl_comments);
        myDownloadDescriptionText.setTypeface(lightTypeface);
        topbarProgressText.setTypeface(semiBoldTypeface);
        gotItText.setTypeface(regularTypeface);

        int height1 = getWindowManager().getDefaultDisplay().getHeight();
        // The training overlay is shown while the session is marked dirty; "Got it" hides it and
        // clears the mark.
        if (SessionState.getInstance().isDirty()) {
            overlayTrainingScreen.setVisibility(View.VISIBLE);
        }
        // Returning true consumes every touch, so nothing under the overlay reacts while it is
        // visible.
        overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        gotItSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    overlayTrainingScreen.setVisibility(View.GONE);
                    Animation animation1 = AnimationUtils.loadAnimation(CMSDetailAudioActivity.this, R.anim.fade_in_stop);
                    overlayTrainingScreen.setAnimation(animation1);
                    SessionState.getInstance().setIsDirty(false);
                } catch (Exception e) {
                }
            }
        });

        // The header color is stored as hex without '#'. Dark mode replaces it with a fixed dark
        // gray.
        if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("")
                && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
            }
        }

        if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
            topbarProgressText.setTextColor(getResources().getColor(R.color.dgray));
        } else {
            topBarCommentBackground.setImageResource(R.drawable.ic_comments_new);
            likeImage.setImageResource(R.drawable.ic_like_outline);
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            insideDownloadImage.setImageResource(R.drawable.ic_save_cms_gray);
            openInWebImage.setImageResource(R.drawable.ic_open_in_browser_24);
            topbarProgressText.setTextColor(getResources().getColor(R.color.white));
        }
        // The top bar's layout height sizes the recommend bar, the suggestion card, the width of
        // the type strip and the top padding of the scroll content.
        topBarHeight = topBarSection.getLayoutParams().height;

        backSection.setBackgroundResource(R.drawable.button_pressed);
        insideDownloadSection.setBackgroundResource(R.drawable.button_pressed);
        shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);
        viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);
        openInWebSection.setBackgroundResource(R.drawable.button_pressed);
        topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);
        if (appVO.isAllowSocial()) {
            hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
            hoursAgoSection.setOnClickListener(this);
        }
        worthItSection.setBackgroundResource(R.drawable.button_pressed);
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);

        bottomRecommendSection.getLayoutParams().height = topBarHeight;
        youMightBeInterestedSection.getLayoutParams().height = topBarHeight;
        youMightBackground.getLayoutParams().width = topBarHeight;

        int topPadding = paddingView.getLayoutParams().height = topBarHeight;
        // The bottom padding is 150 scaled for screen density, which keeps the end of the content
        // clear of the bottom bars.
        scrollViewItem.setPadding(0, topPadding, 0, Utils.scaleForDensity(this, 150));

        // The survey block takes 15 percent of the screen height, for example 288 px on a 1920 px
        // display.
        surveySection.getLayoutParams().height = (int) (height1 * 0.15);

        // Text size comes from SessionState in pixels, not scaled units.
        categoryNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionState.getInstance().getMode());
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SessionState.getInstance().getMode());

        categoryNameText.setTypeface(regularTypeface);
        titleEdit.setTypeface(semiBoldTypeface);
        categoryNameLabel.setTypeface(semiBoldTypeface);
        durationText.setTypeface(regularTypeface);
        descriptionText.setTypeface(regularTypeface);
        likesText.setTypeface(regularTypeface);
        commentsText.setTypeface(regularTypeface);
        categoryInfoText.setTypeface(regularTypeface);
        hoursAgoText.setTypeface(regularTypeface);
        recommendText.setTypeface(regularTypeface);
        questionText.setTypeface(regularTypeface);
        attemptNoText.setTypeface(lightTypeface);
        attemptNoText.setVisibility(View.GONE);
        topbarSlideCountText.setTypeface(lightTypeface);
        viewOnWebText.setTypeface(lightTypeface);
        srcUrlText.setTypeface(lightTypeface);
        youMightLikeText.setTypeface(semiBoldTypeface);
        youMightLikeTitleText.setTypeface(semiBoldTypeface);
        typeText.setTypeface(semiBoldTypeface);
        minsText.setTypeface(regularTypeface);
        statusInfoText.setTypeface(lightTypeface);
        audioDurationText.setTypeface(regularTypeface);
        bufferingText.setTypeface(lightTypeface);

        startVideoSection.setOnClickListener(this);
        playButtonSection.setOnClickListener(this);
        playAudioButtonSection.setOnClickListener(this);
        stopAudioButtonSection.setOnClickListener(this);
        backSection.setOnClickListener(this);
        startSurveySection.setOnClickListener(this);
        insideDownloadSection.setOnClickListener(this);
        shareDownloadSection.setOnClickListener(this);
        viewOnWebSection.setOnClickListener(this);
        bookmarkSection.setOnClickListener(this);
        worthItSection.setOnClickListener(this);
        openInWebSection.setOnClickListener(this);
        topbarCommentSection.setOnClickListener(this);
        bottomRecommendSection.setOnClickListener(this);
        likesSection.setOnClickListener(this);
        commentsSection.setOnClickListener(this);
        bottomRecommendSection.setOnClickListener(this);
        youMightCloseImage.setOnClickListener(this);
        youMightBeInterestedSection.setOnClickListener(this);
        // Landscape limits the content to 70 percent of the width; portrait fills the parent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        TouchHandler touchHandler = new TouchHandler(this);
        scrollView.setOnTouchListener(touchHandler);
        if (appVO.isAllowDownload()) {
            insideDownloadSection.setVisibility(View.VISIBLE);
        } else {
            insideDownloadSection.setVisibility(View.GONE);
        }
        if (!appVO.isAllowSocial()) {
            commentSection.setVisibility(View.GONE);
            worthItSection.setVisibility(View.GONE);
            bottomRecommendSection.setVisibility(View.GONE);
        } else {
            commentSection.setVisibility(View.VISIBLE);
            worthItSection.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        }
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopBarVisibility();
            }
        });
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopBarVisibility();
            }
        });
        tapAwareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopBarVisibility();
            }
        });
        // While the top bar is hidden, it comes back when the end-of-description marker is on
        // screen, or when the title is visible and the content scrolls up (t < oldt).
        ScrollChangeListener scrollChangeListener = new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                Rect scrollBounds = new Rect();
                if (topBar.getVisibility() != View.VISIBLE) {
                    if (descriptionEndImage.getLocalVisibleRect(scrollBounds)) {
                        toggleTopBarVisibility();
                    }
                    if (titleEdit.getLocalVisibleRect(scrollBounds) && t < oldt) {
                        toggleTopBarVisibility();
                    }
                }
            }
        };
        scrollView.setScrollListener(scrollChangeListener);
        Glide.with(this).load(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon())
                .placeholder(R.drawable.topbar_logo).into(logoThumb);
        // Zoom opens only when a large image for this cid exists under the files directory's
        // ListImages folder and decodes to a bitmap.
        videoImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String filePath = getApplicationContext().getFilesDir()
                            + "/dhq/Images/ListImages/" + currentData.getCid() + "big.png";
                    if (Utils.loadBitmapFromFile(new File(filePath)) != null) {
                        videoImageThumb.setImagePath(filePath);
                        if (new File(videoImageThumb.getImagePath()).exists()) {
                            Intent zoomIntent = new Intent(CMSDetailAudioActivity.this, ImageZoomActivity.class);
                            zoomIntent.putExtra("path", videoImageThumb.getImagePath());
                            startActivity(zoomIntent);
                        }
                    }
                } catch (Exception e) {
                    Utils.logCrashToFile(9087, "Error in videoimageLayout Click (ImageZoomActivity) CMSDetailAudioActivity_New :" + e.toString(),
                            SessionState.getInstance().getDeviceId(CMSDetailAudioActivity.this), CMSDetailAudioActivity.this, e);
                }
            }
        });

        // Reads the type from SessionState because currentData is still empty when initViews runs.
        if (SessionState.getInstance().getData().getType().equalsIgnoreCase("article")
                || SessionState.getInstance().getData().getType().equalsIgnoreCase("embed")) {
            openInWebSection.setVisibility(View.VISIBLE);
        }
        // The submitting overlay consumes touches so nothing under it can be tapped while
        // submissions are sent.
        submittingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Online only. The current database percentage is passed so the download manager can continue
     * from where it stopped.
     */
    public void startVideoDownload(String videoUrl) {
        if (Utils.isSeamlessDataAllowed(this)) {
            new VideoDownloadManager(this).startDownload(this, cid,
                    DbManager.getInstance().getDownloadPercentage(cid), videoUrl, currentData, 2);
        }
    }

    public boolean isContentDownloaded() {
        return DbManager.getInstance().isVideoDownloadStatusTrue(cid);
    }

    public boolean isDownloadPaused() {
        return DbManager.getInstance().isVideoDownloadPending(cid);
    }

    /**
     * Fills currentData from the saved-downloads table, falling back to the temp cache. It returns
     * true only when a row whose cid matches is found and loaded, and false on a miss or on any
     * exception.
     */
    public boolean loadDataFromDb() {
        boolean loaded = false;
        try {
            LongJsonVODownloadsDb savedEntry = DbManager.getInstance().getSavedDownloadsLongJson(cid);
            downloadsDbEntry = savedEntry;
            if (savedEntry != null && savedEntry.getCidFromDB().equalsIgnoreCase(cid)) {
                callFromCache = true;
                callFromSavedDownloads = true;
                cachedData = downloadsDbEntry.fnGetDataVO();
                Utils.logMessage("d", "old item", "showing from downloads table");
                loadCurrentData();
                // Unlike the check in onCreate, any downloading row here shows the completed icon,
                // whatever its percentage.
                if (DbManager.getInstance().recordExists(currentData.getCid(), "video_downloading_table", "_videocid")) {
                    if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                        insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                    } else {
                        insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                    }
                }
            } else {
                LongJsonVO downloadedItem = DbManager.getInstance().getTempLongJson(cid);
                if (downloadedItem == null || !downloadedItem.getCidFromDB().equalsIgnoreCase(cid)) {
                    return loaded;
                }
                callFromCache = true;
                cachedData = downloadedItem.fnGetDataVO();
                Utils.logMessage("d", "article image url=", "" + cachedData.getThumburl());
                Utils.logMessage("d", "old item", "showing from cached data");
                loadCurrentData();
            }
            loaded = true;
        } catch (Exception e) {
            Utils.logException(e, "loadDataFromDB", "CMSDetailAudioActivity");
        }
        return loaded;
    }

    /**
     * For example, a 1280 px wide display gives a content width of 896 px.
     */
    public final void setLandscapeLayout() {
        int itemWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens comments and likes for request code 20. uid is reloaded from the database and
     * overwrites the field. The cid falls back to SessionState when currentData has none. A result
     * of 11 returns the new counts to onActivityResult.
     */
    public final void openCommentsDialog(boolean fromNotifications, String fromKeyforCommentsAndLikes) {
        try {
            Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
            uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(this));
            intent.putExtra("uid", uid);
            if (!currentData.getCid().equals("")) {
                intent.putExtra("cid", currentData.getCid());
            } else {
                intent.putExtra("cid", SessionState.getInstance().getCurrentCid());
            }
            intent.putExtra("channel_id", channelId);
            intent.putExtra("likesCount", "" + currentData.getLikes());
            intent.putExtra("commentsCount", "" + currentData.getComments());
            intent.putExtra("listItemPosition", "" + itemPosition);
            if (fromNotifications) {
                intent.putExtra("fromNotifications", true);
            } else {
                intent.putExtra("fromNotifications", false);
            }
            if (fromKeyforCommentsAndLikes.equals("COMMENT_KF")) {
                intent.putExtra("notificationType", "COMMENT_KF");
            } else if (fromKeyforCommentsAndLikes.equals("LIKE_KF")) {
                intent.putExtra("notificationType", "LIKE_KF");
            } else {
                intent.putExtra("notificationType", "");
            }
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            Utils.logCrashToFile(9087, "Error in openCommentsDialog CMSDetailAudioActivity_New :" + e.toString(),
                    SessionState.getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * Returns an empty DataVO for null input; otherwise ApiClient parses the object against the
     * content map in SessionState.
     */
    public DataVO parseDataVO(JSONObject response) {
        DataVO dataVO = new DataVO();
        if (response != null) {
            String contentCid = response.optString("cid");
            return apiClient.parseContent(SessionState.getInstance().getContent().getMap(), response, contentCid, false,
                    true, false, "", "");
        }
        return dataVO;
    }

    /**
     * Records the path so later taps toggle instead of restarting. With no service running, online
     * playback starts and binds the service, showing buffering for http(s) URLs. Offline, only
     * paths inside the app's internal files directory are played, and any other path shows the
     * no-internet toast.
     */
    public final void playAudioFile(String audioPath) {
        try {
            currentAudioPath = audioPath;
            if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                if (Utils.isSeamlessDataAllowed(this)) {
                    if (currentAudioPath.contains("http://") || currentAudioPath.contains("https://")) {
                        bufferingText.setVisibility(View.VISIBLE);
                    }
                    openAudioService(audioPath, "action.PLAY");
                    bindPlayerService();
                } else if (currentAudioPath.contains(getFilesDir().toString())) {
                    openAudioService(audioPath, "action.PLAY");
                    bindPlayerService();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_connected),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // A running service is toggled rather than given the new path.
                togglePlayPause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the audio source in order: a file on external storage, the same file in internal
     * storage, the SessionState audio URL, and then currentData's audio URL. A missing local file
     * also removes the downloading row so the download state starts over.
     */
    public final void playAudioForContent() {
        if (cid.startsWith("microapp_")) {
            // The micro-app id lies between the first and second underscores. For
            // "microapp_42_song", startIndex is 9 and endIndex is 11, giving "42"; with no second
            // underscore it is "".
            int startIndex = cid.indexOf('_') + 1;
            int endIndex = cid.indexOf('_', startIndex);
            String mappId;
            if (startIndex > 0 && endIndex > 0) {
                mappId = cid.substring(startIndex, endIndex);
            } else {
                mappId = "";
            }
            try {
                if (Utils.isExternalStorageMounted()) {
                    String externalPath = StoragePaths.externalStorageDir + "/dhq/mapp/" + mappId + "/" + cid + ".mp3";
                    File externalFile = new File(externalPath);
                    if (externalFile.exists()) {
                        beforePlayback();
                        playAudioFile(externalFile.getAbsolutePath());
                    } else {
                        String path = getFilesDir() + "/dhq/mapp/" + mappId + "/" + cid + ".mp3";
                        File internalFile = new File(path);
                        if (internalFile.exists()) {
                            beforePlayback();
                            playAudioFile(internalFile.getAbsolutePath());
                        } else {
                            DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
                            try {
                                if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("NA")
                                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("null")) {
                                    playAudioFile(SessionState.getInstance().getData().getAudioUrl());
                                } else if (!currentData.getAudioUrl().equals("")
                                        && !currentData.getAudioUrl().equalsIgnoreCase("NA")
                                        && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                                    playAudioFile(currentData.getAudioUrl());
                                } else {
                                    Toast.makeText(this,
                                            getResources().getString(R.string.audio_not_available),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Logged with code 175 every time the local file was missing,
                                // whether or not a URL was then played.
                                Utils.logCrashToFile(175, "URL " + path + " Error:" + path,
                                        SessionState.getInstance().getDeviceId(this), this, null);
                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }
                        }
                    }
                } else if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("NA")
                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("null")) {
                    playAudioFile(SessionState.getInstance().getData().getAudioUrl());
                } else if (!currentData.getAudioUrl().equals("")
                        && !currentData.getAudioUrl().equalsIgnoreCase("NA")
                        && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                    playAudioFile(currentData.getAudioUrl());
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.audio_not_available),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Non-micro-app items also send a VideoAccessed request for local playback. When
                // external storage is not mounted, both local files are skipped and only URLs are
                // tried.
                if (Utils.isExternalStorageMounted()) {
                    String externalPath = StoragePaths.externalStorageDir + "/dhq/Audios/" + cid + ".mp3";
                    File externalFile = new File(externalPath);
                    if (externalFile.exists()) {
                        beforePlayback();
                        playAudioFile(externalFile.getAbsolutePath());
                        String videoAccessedJson = apiClient.buildAccessRequest(uid, cid, "uid", "cid").toString();
                        apiClient.sendRequest(this, videoAccessedJson, "VideoAccessed.aspx", true, 276);
                    } else {
                        String path = getFilesDir() + "/dhq/Audios/" + cid + ".mp3";
                        File internalFile = new File(path);
                        if (internalFile.exists()) {
                            beforePlayback();
                            playAudioFile(internalFile.getAbsolutePath());
                            String videoAccessedJson = apiClient.buildAccessRequest(uid, cid, "uid", "cid").toString();
                            apiClient.sendRequest(this, videoAccessedJson, "VideoAccessed.aspx", true, 276);
                        } else {
                            DbManager.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
                            try {
                                if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("NA")
                                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("null")) {
                                    playAudioFile(SessionState.getInstance().getData().getAudioUrl());
                                } else if (!currentData.getAudioUrl().equals("")
                                        && !currentData.getAudioUrl().equalsIgnoreCase("NA")
                                        && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                                    playAudioFile(currentData.getAudioUrl());
                                } else {
                                    Toast.makeText(this,
                                            getResources().getString(R.string.audio_not_available),
                                            Toast.LENGTH_SHORT).show();
                                }
                                Utils.logCrashToFile(175, "URL " + path + " Error:" + path,
                                        SessionState.getInstance().getDeviceId(this), this, null);
                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }
                        }
                    }
                } else if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("NA")
                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("null")) {
                    playAudioFile(SessionState.getInstance().getData().getAudioUrl());
                } else if (!currentData.getAudioUrl().equals("")
                        && !currentData.getAudioUrl().equalsIgnoreCase("NA")
                        && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                    playAudioFile(currentData.getAudioUrl());
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.audio_not_available),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pauses a playing track and drops the foreground notification. Otherwise it shows buffering
     * for streams, starts the player, and posts the notification only if the service reports
     * playing right after play(). The seek bar is then rewired. A null service throws, and the
     * exception is swallowed.
     */
    public final void togglePlayPause() {
        try {
            if (playerService.isPlaying()) {
                playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
                stopForegroundNotification();
                playerService.pause();
            } else {
                beforePlayback();
                boolean streamingAudio = currentAudioPath != null
                        && (currentAudioPath.contains("http://") || currentAudioPath.contains("https://"));
                if (streamingAudio) {
                    bufferingText.setVisibility(View.VISIBLE);
                }
                playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
                playerService.play();
                if (playerService.isPlaying()) {
                    showPlayNotification(cid, "audio", SessionState.getInstance().getData().getTitle(),
                            getResources().getString(R.string.mediaplaying), 1, false, false);
                }
                setupPlayerUi();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes cachedData the current item, publishes it to SessionState, takes its cid and binds it
     * to the views. The type then picks the thumbnail and sections. Image galleries are handed to
     * ImageGalleryActivity with the cache flags, and this screen finishes.
     */
    public void loadCurrentData() {
        currentData = cachedData;
        SessionState.getInstance().setData(currentData);
        Utils.logMessage("d", "title of datavo ", "=" + currentData.getTitle());
        if (currentData != null) {
            cid = currentData.getCid();
            bindDataToViews();
            if (currentData.getType().equalsIgnoreCase("article")) {
                loadThumbnail(currentData.getThumburl(), currentData.getType());
                applyMediaLayout(1);
            } else if (currentData.getType().equalsIgnoreCase("embed")) {
                loadThumbnail(currentData.getThumburl(), currentData.getType());
            } else if (currentData.getType().equalsIgnoreCase("v")) {
                loadThumbnail(currentData.getThumburl(), currentData.getType());
                startVideoSection.setVisibility(View.VISIBLE);
            } else if (currentData.getType().equalsIgnoreCase("n")) {
                loadThumbnail(currentData.getThumburl(), currentData.getType());
                applyMediaLayout(1);
            } else if (currentData.getType().equalsIgnoreCase("s") || currentData.getType().equalsIgnoreCase("form")) {
                loadThumbnail("", currentData.getType());
                surveySection.setVisibility(View.VISIBLE);
            } else if (currentData.getType().equalsIgnoreCase("q")) {
                loadThumbnail("", currentData.getType());
                surveySection.setVisibility(View.VISIBLE);
            } else if (currentData.getType().equalsIgnoreCase("p")) {
                loadThumbnail("", currentData.getType());
                surveySection.setVisibility(View.VISIBLE);
                // The deck size sets the duration line, for example "4 " plus the slides string.
                // An empty deck leaves the line as bindDataToViews set it.
                slideList = currentData.get_slideList();
                if (slideList.size() > 1) {
                    durationText.setText(slideList.size() + " " + getResources().getString(R.string.slides) + " ");
                } else if (slideList.size() == 1) {
                    durationText.setText(slideList.size() + " " + getResources().getString(R.string.slide) + " ");
                }
            } else if (currentData.getType().equalsIgnoreCase("pdf")) {
                loadThumbnail("", currentData.getType());
                surveySection.setVisibility(View.VISIBLE);
            } else if (currentData.getType().equalsIgnoreCase("wu")) {
                if (currentData.getSubType().equalsIgnoreCase("video")) {
                    loadThumbnail(currentData.getThumburl(), currentData.getType());
                } else if (currentData.getSubType().equalsIgnoreCase("article")) {
                    loadThumbnail(currentData.getThumburl(), currentData.getType());
                    applyMediaLayout(1);
                }
            } else if (currentData.getType().equalsIgnoreCase("audio")) {
                loadThumbnail("", currentData.getType());
            } else if (currentData.getType().equalsIgnoreCase("ig")) {
                applyMediaLayout(1);
                Intent intent = new Intent(this, ImageGalleryActivity.class);
                SessionState.getInstance().setData(currentData);
                intent.putExtra("position", itemPosition);
                intent.putExtra("uid", uid);
                intent.putExtra("search", false);
                intent.putExtra("isCascadeQuiz", isCascadeQuiz);
                intent.putExtra("perishInfo", "");
                intent.putExtra("cid", cid);
                intent.putExtra("callFromSavedDownloads", callFromSavedDownloads);
                intent.putExtra("callFromCache", callFromCache);
                startActivity(intent);
                finish();
            } else {
                hideThumbnailProgress(currentData.getThumburl());
            }
            // Refreshes the cached percentage for the item just loaded.
            downloadProgress = getDownloadProgress();
        }
    }

    /**
     * Result 5 finishes the screen; 11 from comments (request 20) updates the like and comment
     * counts; 15 prompts a download; 16 opens the content; 200 and 201 close the screen. Request
     * 102 from the direct-link web screen always closes it, after the result has been handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 5) {
            finish();
        } else if (resultCode == 11) {
            if (requestCode == 20 && data != null) {
                final int commentsCount = data.getExtras().getInt("commentsCount");
                final int likesCount = data.getExtras().getInt("likesCount");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appVO.isAllowSocial()) {
                            currentData.setLikes(likesCount);
                            currentData.setComments(commentsCount);
                            if (commentsCount == 1) {
                                commentsText.setText(commentsCount + " ");
                            } else if (commentsCount > 0) {
                                commentsText.setText(commentsCount + " ");
                            }
                            likesText.setText(likesCount + " ");
                        }
                    }
                });
            }
        } else if (resultCode == 15) {
            promptDownload();
        } else if (resultCode == 16) {
            openContentActivity();
        } else if (resultCode == 200 || resultCode == 201) {
            closeActivity();
        }
        if (requestCode == 102) {
            closeActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Dispatches every section registered in initViews by view id. Bookmarks and likes update the
     * icon, currentData and the local database at once, before the server request is sent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String jsonToSend = "";
        if (id == R.id.backSection) {
            closeActivity();
        } else if (id == R.id.bottomRecommendSection) {
            if (Utils.isSeamlessDataAllowed(this)) {
                if (currentData.isCan_recommend()) {
                    Intent intent = new Intent(this, UserListActivity.class);
                    intent.putExtra("ContentId", currentData.getCid());
                    startActivity(intent);
                    overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                    UserListActivity.staticFlag = true;
                } else {
                    Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
                }
            } else {
                NotificationHandler.routeNotification(this, getResources().getString(R.string.systemmessage),
                        getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }
        } else if (id == R.id.btn_Inside_BookmarkSection) {
            // A failed bookmark request comes back as "action_bookmark_unsuccessful" with
            // itemPosition -1, and ActionReceiver reverts the change.
            if (currentData.isBookMarked()) {
                if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                } else {
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                }
                currentData.setBookMarked(false);
                DbManager.getInstance().saveBookmark(currentData.getCid(), 0);
                try {
                    JSONObject jsonMain = new JSONObject();
                    jsonMain.put("type", "setBookmark");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("channel_id", channelId);
                    jsonData.put("uid", uid);
                    jsonData.put("cid", cid);
                    jsonData.put("bookmark_status", "0");
                    jsonMain.put("data", jsonData);
                    jsonToSend = jsonMain.toString();
                    Utils.logMessage("d", "request json", "==" + jsonToSend);
                } catch (Exception e) {
                    Utils.logException(e, "onClick", "CMSDetailAudioActivity");
                }
                Utils.startAsyncDownload(currentData, this, jsonToSend, "Community.aspx", 276, -1);
            } else {
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                currentData.setBookMarked(true);
                DbManager.getInstance().saveBookmark(currentData.getCid(), 1);
                try {
                    JSONObject jsonMain = new JSONObject();
                    jsonMain.put("type", "setBookmark");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("channel_id", channelId);
                    jsonData.put("uid", uid);
                    jsonData.put("cid", cid);
                    jsonData.put("bookmark_status", "1");
                    jsonMain.put("data", jsonData);
                    jsonToSend = jsonMain.toString();
                    Utils.logMessage("d", "request json", "==" + jsonToSend);
                } catch (Exception e) {
                    Utils.logException(e, "onClick", "CMSDetailAudioActivity");
                }
                Utils.startAsyncDownload(currentData, this, jsonToSend, "Community.aspx", 276, -1);
            }
        } else if (id == R.id.hoursAgoSection || id == R.id.rl_comments || id == R.id.topbarCommentSection) {
            openCommentsDialog(false, "");
        } else if (id == R.id.imgYouMightClose) {
            youMightBeInterestedSection.setVisibility(View.GONE);
            showYouMightLike = false;
        } else if (id == R.id.inside_downloadSection) {
            if (Utils.isSeamlessDataAllowed(this)) {
                // For saved items the button acts on the download. A pending download prompts
                // resume (182), an active one prompts pause (181), and any other state prompts
                // delete (177).
                if (callFromSavedDownloads) {
                    if (isDownloadPaused()) {
                        NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.download),
                                getResources().getString(R.string.downloading_resume_message), 182, 0, false, cid);
                    } else if (isContentDownloaded()) {
                        NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.download),
                                getResources().getString(R.string.downloading_pause_message), 181, 0, false, cid);
                    } else {
                        NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.delete_title),
                                getResources().getString(R.string.delete_message), 177, 0, false, cid);
                    }
                } else {
                    try {
                        // Audio on a cellular-only connection, with the cellular setting off, is
                        // sent to settings instead of downloading. pdf prompts directly, and other
                        // types send the save request at once with savePending set.
                        if (currentData.getType().equals("audio")) {
                            cellularDownloadAllowed = Utils.getDownloadOnCellular(getApplicationContext(), cellularDownloadPrefs);
                            if (!cellularDownloadAllowed) {
                                if (Utils.isWifiConnected(this)) {
                                    try {
                                        promptDownload();
                                    } catch (Exception e) {
                                        Toast.makeText(this, getResources().getString(R.string.error_while_saving),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    NotificationHandler.routeNotification(this, getResources().getString(R.string.msgbox_title_Info),
                                            getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
                                }
                            } else {
                                promptDownload();
                            }
                        } else if (currentData.getType().equals("pdf")) {
                            promptDownload();
                        } else if (!currentData.getType().equals("audio") && !currentData.getType().equals("pdf")) {
                            savePending = true;
                            Utils.hitGenericApiWithData(this, "saveToDb", Utils.putSaveToDBJson(this, cid, "KB"),
                                    "ContentDownload.aspx", 276, "");
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.open_in_web_section || id == R.id.viewOnWebSection) {
            openInBrowser();
        } else if (id == R.id.playAudioButtonSection) {
            togglePlayback();
        } else if (id == R.id.playButtonSection || id == R.id.startVideoSection) {
            // Only embeds act on this button; it opens the in-app web screen and marks the item as
            // opened in web.
            if (currentData.getType().equalsIgnoreCase("embed")) {
                if (currentData.getContentUrl().length() > 0 && !currentData.getContentUrl().equalsIgnoreCase("")) {
                    openedInWeb = 1;
                    Intent webIntent = buildWebIntent(this, currentData.getContentUrl(), Utils.getJsonStringFromUTF8(currentData.getTitle()));
                    webIntent.putExtra("isOpenInBrowser", false);
                    webIntent.putExtra("catId", currentData.getCid());
                    startActivity(webIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.rl_likes) {
            openCommentsDialog(false, "LIKE_KF");
        } else if (id == R.id.share_downloadSection) {
            // Shares the title, a blank line and the URL; an empty or "NA" URL shows "source not
            // found".
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
                try {
                    startActivity(Utils.createShareIntent(this, getPackageName(),
                            currentData.getTitle() + "\n\n" + currentData.getContentUrl()));
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.startSurveySection) {
            openContentActivity();
        } else if (id == R.id.stopAudioButtonSection) {
            stopPlayback();
        } else if (id == R.id.worth_itSection) {
            channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
            Utils.logMessage("d", "is fav==", "==" + currentData.isFav());
            // Unliking decrements the shown number from the label text but not below 0. Liking
            // shows currentData's likes plus 1. likeAction records the direction for the result
            // sent when the screen closes.
            if (DbManager.getInstance().isLiked(cid)) {
                try {
                    int likesCount = Integer.parseInt(likesText.getText().toString());
                    if (likesCount > 0) {
                        likesText.setText("" + (likesCount - 1));
                    }
                } catch (Exception e) {
                }
                if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                    likeImage.setImageResource(R.drawable.ic_like_outline);
                } else {
                    likeImage.setImageResource(R.drawable.ic_like_outline);
                }
                currentData.setFav(false);
                likeAction = "decremented";
                DbManager.getInstance().saveBookmark(currentData.getCid(), 0, (int) currentData.getLikes());
                Utils.hitFeedAction(this, currentData.getCid(), uid, channelId, "0", "setLike");
            } else {
                try {
                    long likesCount = (int) currentData.getLikes() + 1;
                    likesText.setText("" + likesCount);
                } catch (Exception e) {
                }
                likeImage.setImageResource(R.drawable.ic_like_filled);
                currentData.setFav(true);
                likeAction = "incremented";
                DbManager.getInstance().saveBookmark(currentData.getCid(), 1, (int) currentData.getLikes());
                Utils.hitFeedAction(this, currentData.getCid(), uid, channelId, "1", "setLike");
            }
        } else if (id == R.id.youMightBeInterestedSection) {
            // Points SessionState and "cidInfoPref" at the suggested item before opening it. The
            // last argument to openContent is true when no local data row exists for it.
            try {
                SessionState.getInstance().setCurrentCid(youMightLikeCid);
                SessionState.getInstance().setData(youMightLikeData);
                Utils.saveOpenedContentPrefs(this, getSharedPreferences("cidInfoPref", MODE_PRIVATE), youMightLikeCid, "",
                        youMightLikePosition, SessionState.getInstance().getQueue());
                if (DbManager.getInstance().recordExists(youMightLikeCid, "data", "_cid")) {
                    Utils.openContent(v, youMightLikeData, youMightLikePosition, this, false);
                } else {
                    Utils.logMessage("d", "opening content of ", "else statement");
                    Utils.openContent(v, youMightLikeData, youMightLikePosition, this, true);
                }
            } catch (Exception e) {
                Utils.logCrashToFile(9087, "Error in youMightBeInterestedSection click CMSDetailAudioActivity_New :" + e.toString(),
                        SessionState.getInstance().getDeviceId(this), this, e);
            }
        }
    }

    /**
     * Reruns the layout work that onCreate did for the first orientation. The progress bar gets
     * the screen width divided by 2.1 (1080 px gives 514 px), and the thumbnail is reloaded so its
     * height follows the new aspect rule.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int progressBarWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 2.1);
        downloadProgressBar.getLayoutParams().width = progressBarWidth;
        loadThumbnail(currentData.getThumburl(), currentData.getType());
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, broadcastReceiver);
        // Only an idle player, neither paused nor playing, is stopped with the screen; playing or
        // paused audio keeps its service.
        if (playerService != null && !playerService.isPaused() && !playerService.isPlaying()) {
            playerService.stopPlayback();
            stopPlayerService();
        }
        // pdf content clears the current cid here, since onStop keeps it set for pdf.
        if (currentData.getType().equalsIgnoreCase("pdf")) {
            StoragePaths.setCurrentCid(null);
        }
        SessionState.getInstance().setIsFromPush(false);
        super.onDestroy();
        if (descriptionWebView != null) {
            descriptionWebView.destroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        openDialog = null;
    }

    @Override
    public void onFileDownloadCancel() {
    }

    /**
     * Resets the stored encryption status to 0, then encrypts a downloaded pdf only when this
     * activity is on top. The status read here is therefore the 0 just written.
     */
    @Override
    public void onFileDownloadComplete(Integer downloadId, Context context, String filePath) {
        updateDownloadProgressBar();
        saveEncryptionStatus(0);
        if (currentData.getType().equalsIgnoreCase("pdf")
                && Utils.getTopActivityClassName(getApplicationContext()).equals(getClass().getName())) {
            canEmail = currentData.isCan_email();
            Utils.logMessage("e", "PDF", "Doing encrption");
            PdfEncryptTask encryptTask = new PdfEncryptTask(canEmail, filePath, currentData, this, getEncryptionStatus(), "bi");
            EncryptionExecutor.getInstance().getExecutor().execute(encryptTask);
        }
    }

    @Override
    public void onFileDownloadStarted() {
        refreshDownloadProgress();
    }

    /**
     * Reopening from the notification replaces this instance, so onCreate runs again with the new
     * extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Utils.reportScreenSleep(this);
        finish();
        startActivity(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        Utils.reportScreenSleep(this);
        super.onPause();
        // pauseTimers applies to every WebView in the process, and onResume resumes them.
        if (descriptionWebView != null) {
            descriptionWebView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        // cid is read again only while unset; see readCidInfoFromPrefs.
        if (cid == null) {
            readCidInfoFromPrefs(getIntent());
        }
        StoragePaths.setCurrentCid(cid);
        Utils.initSessionCallback();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        // Loaded here so the download click handler has the cellular setting.
        cellularDownloadPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
        super.onResume();
        if (currentData != null) {
            checkCurrentDownloadingStatus();
        }
        if (UserListActivity.staticFlag) {
            overridePendingTransition(0, R.anim.page_navtoptobottom);
            UserListActivity.staticFlag = false;
        }
        if (descriptionWebView != null) {
            descriptionWebView.resumeTimers();
        }
        // The attempts label is refreshed each time the screen returns, for example after a quiz
        // attempt used one, with the same -1/-2 and singular/plural rules as bindDataToViews.
        if (currentData != null && currentData.getType().equalsIgnoreCase("q")) {
            attemptNoText.setVisibility(View.VISIBLE);
            int attemptsLeft = DbManager.getInstance().getAttemptCount(currentData.getCid());
            quizAttemptsLeft = attemptsLeft;
            if (attemptsLeft != -1 && attemptsLeft != -2) {
                if (attemptsLeft > 1) {
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttemptsLeft));
                } else {
                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttemptsLeft));
                }
            } else {
                attemptNoText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        // Rebinds to a running player for audio, matching the unbind in onStop.
        if (SessionState.getInstance().getData().getType().equalsIgnoreCase("audio")
                && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
            bindPlayerService();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Clears the current cid for every type except pdf.
        if (!currentData.getType().equalsIgnoreCase("pdf")) {
            StoragePaths.setCurrentCid(null);
        }
        savePreferences();
        // The service is not unbound while the session is locked.
        if (!SessionState.getInstance().isLocked()
                && SessionState.getInstance().getData().getType().equalsIgnoreCase("audio")) {
            unbindPlayerService();
        }
        super.onStop();
    }

    /**
     * Shows the progress area for cid. With secondaryOnly, the secondary bar shows the percentage,
     * and a paused download draws the primary bar one lower (40 gives 39 and 40). Without it, the
     * primary bar shows the percentage. The text says paused, queued or the plain percentage; for
     * -1 it says queued when 3 or more downloads are running, and initializing otherwise.
     */
    public final void showDownloadProgress(boolean secondaryOnly) {
        try {
            boolean paused = !DbManager.getInstance().isVideoDownloadStatusTrue(cid);
            progressLayout.setVisibility(View.VISIBLE);
            topbarProgressText.setVisibility(View.VISIBLE);
            insideDownloadImage.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setMax(100);
            int progress = getDownloadProgress();
            downloadProgress = progress;
            if (secondaryOnly) {
                downloadProgressBar.setSecondaryProgress(progress);
                if (paused) {
                    downloadProgressBar.setProgress(downloadProgress - 1);
                } else {
                    downloadProgressBar.setProgress(0);
                }
            } else {
                downloadProgressBar.setProgress(progress);
                downloadProgressBar.setSecondaryProgress(0);
            }
            if (downloadProgress != -1) {
                if (paused) {
                    progressPercentageText.setText(downloadProgress + "% paused");
                    topbarProgressText.setText(downloadProgress + "%");
                } else if (!DownloadQueueChecker.isRunning(cid) && !DownloadQueueChecker.isStarting(cid)) {
                    progressPercentageText.setText(downloadProgress + "% " + getResources().getString(R.string.queued));
                } else {
                    progressPercentageText.setText(downloadProgress + "%");
                    topbarProgressText.setText(downloadProgress + "%");
                }
            } else if (countDownloadingItems() >= 3) {
                progressPercentageText.setText(getResources().getString(R.string.queued));
            } else {
                progressPercentageText.setText(getResources().getString(R.string.initializing_download));
            }
        } catch (Exception e) {
        }
    }

    /**
     * A downloaded item that has no saved row is added to the saved-downloads table when saving is
     * enabled, with sync flag 0 and saved flag 1, and the button switches to its saved behavior.
     */
    public void recordContentAccess() {
        if (DbManager.getInstance().recordExists(currentData.getCid(), "video_downloading_table", "_videocid")
                && !DbManager.getInstance().recordExists(currentData.getCid(), "saveToDownloads", "_cid")
                && SessionState.getInstance().isSaveEnabled()) {
            downloadSyncFlag = 0L;
            downloadSavedFlag = 1L;
            if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            } else {
                insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            }
            switchedFrom = "switchedFromDownloads";
            callFromSavedDownloads = true;
            DbManager.getInstance().insertSaveToDownloads(currentData.getCid(), currentData, downloadSyncFlag, downloadSavedFlag);
        }
    }

    /**
     * Stamps the download time as "yyyy-MM-dd HH:mm:ss" and stores the saved row under
     * SessionState's current cid. When no downloading row exists, media with a URL gets
     * "-1"/"true" so it downloads, other non-media types get "100"/"false" as already complete,
     * and the data row is saved.
     */
    public final void saveDownloadRecord(long syncFlag, long savedFlag) {
        currentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DbManager.getInstance().insertSaveToDownloads(SessionState.getInstance().getCurrentCid(), currentData, syncFlag, savedFlag);
        if (!DbManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")
                    && (currentData.getType().equalsIgnoreCase("audio")
                    || currentData.getType().equalsIgnoreCase("v")
                    || currentData.getType().equalsIgnoreCase("pdf"))) {
                DbManager.getInstance().insertVideoDownloading(currentData.getCid(), "-1", "true", currentData.getContentUrl());
            } else if (!currentData.getType().equalsIgnoreCase("audio") && !currentData.getType().equalsIgnoreCase("v")) {
                DbManager.getInstance().insertVideoDownloading(currentData.getCid(), "100", "false", "");
            }
            DbManager.getInstance().saveData(currentData);
        }
    }

    /**
     * Writes to the default shared preferences, not to "cidInfoPref".
     */
    public final void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("position", itemPosition);
        editor.putString("uid", uid);
        editor.putBoolean("search", searchEnabled);
        editor.apply();
    }

    /**
     * The launching intent is reused as the result data, with the list position and the
     * SessionState like count added as strings.
     */
    public final void setActivityResult(int resultCode) {
        Intent intent = getIntent();
        intent.putExtra("listItemPos", "" + itemPosition);
        intent.putExtra("likesCount", "" + SessionState.getInstance().getData().getLikes());
        setResult(resultCode, intent);
    }

    /**
     * Micro-app audio shows a duration read from its internal file. 125000 ms becomes "2:05", and
     * an unreadable file (-1) becomes "0:00". Social, bookmark and download controls are made
     * invisible.
     */
    public final void applyMicroAppVo(DataVO dataVO) {
        String titleWithoutUnicode = Utils.getJsonStringFromUTF8(dataVO.getTitle());
        titleEdit.setText(titleWithoutUnicode);
        String microAppCid = dataVO.getCid();
        cid = microAppCid;
        int startIndex = microAppCid.indexOf('_') + 1;
        int endIndex = microAppCid.indexOf('_', startIndex);
        String mappId = startIndex > 0 && endIndex > 0 ? microAppCid.substring(startIndex, endIndex) : "";
        if (dataVO.getType().equalsIgnoreCase("audio")) {
            int durationMs = getAudioDuration(getFilesDir() + "/dhq/mapp/" + mappId + "/" + cid + ".mp3");
            int seconds = durationMs / 1000 % 60;
            int minutes = durationMs / 60000 % 60;
            String formattedDuration = seconds < 10 ? minutes + ":0" + seconds : minutes + ":" + seconds;
            categoryInfoText.setText("Duration: " + formattedDuration);
        }
        worthItSection.setVisibility(View.INVISIBLE);
        bookmarkSection.setVisibility(View.INVISIBLE);
        insideDownloadSection.setVisibility(View.INVISIBLE);
        bottomActionSection.setVisibility(View.INVISIBLE);
        hoursAgoText.setVisibility(View.INVISIBLE);
        separatorLine.setVisibility(View.INVISIBLE);
        if (dataVO.getType().equalsIgnoreCase("audio")) {
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the header image to the display. Tablet landscape uses width*4/16 (1600 px gives 400
     * px); everything else uses width*9/16 (1080 px gives 607 px). The survey strip color applies
     * when contentType is "s" or currentData's type is form.
     */
    public final void loadThumbnail(String imageUrl, String contentType) {
        try {
            ((ProgressBar) findViewById(R.id.thumbnailprogress)).setVisibility(View.GONE);
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = width * 4 / 16;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = width * 9 / 16;
                }
            } else {
                height = width * 9 / 16;
            }
            if (!contentType.equals("s") && !currentData.getType().equalsIgnoreCase("form")) {
                if (contentType.equals("q")) {
                    middleVerticalView.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                    bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                    topVerticalView.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                } else if (contentType.equals("p")) {
                    middleVerticalView.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                    bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                    topVerticalView.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                } else if (contentType.equals("pdf")) {
                    middleVerticalView.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                    bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                    topVerticalView.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                }
            } else {
                middleVerticalView.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                topVerticalView.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
            }
            if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article")
                    || currentData.getType().equalsIgnoreCase("embed")) {
                Utils.logMessage("d", "inside set image", "type=" + currentData.getType());
                // Web-backed types not opened from saved downloads show the save icon that matches
                // the header style.
                if (!callFromSavedDownloads) {
                    if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK") && !Utils.isDarkModeEnabled(this)) {
                        insideDownloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                    } else {
                        insideDownloadImage.setImageResource(R.drawable.ic_save_cms);
                    }
                }
            }
            // "", "NA", "null" and "0" all mean no image, which hides the whole media layout.
            if (!imageUrl.equals("") && !imageUrl.equalsIgnoreCase("NA")
                    && !imageUrl.equalsIgnoreCase("null") && !imageUrl.equals("0")) {
                videoLayout.setVisibility(View.VISIBLE);
                videoImageLayout.getLayoutParams().height = height;
                videoImageLayout.getLayoutParams().width = width;
                Glide.with(this).load(imageUrl).placeholder(R.drawable.list_video_image_notloaded).into(videoImageThumb);
                videoImageThumb.setAdjustViewBounds(true);
                videoImageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shifts the SessionState like count by one in the direction of the stored like state, and
     * updates the icon through the handler because the call comes from a broadcast.
     */
    public final void refreshLikeState() {
        try {
            if (DbManager.getInstance().isLiked(currentData.getCid())) {
                SessionState.getInstance().getData().setLikes(SessionState.getInstance().getData().getLikes() + 1L);
                currentData.setFav(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.ic_like_filled);
                    }
                });
            } else if (!DbManager.getInstance().isLiked(currentData.getCid())) {
                SessionState.getInstance().getData().setLikes(SessionState.getInstance().getData().getLikes() - 1L);
                currentData.setFav(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                            likeImage.setImageResource(R.drawable.ic_like_outline);
                        } else {
                            likeImage.setImageResource(R.drawable.ic_like_outline);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    // Keeps the seek bar in step with playback, re-posting itself while audio plays.
    public final void startSeekUpdates() {
        // Each pass writes the current position in milliseconds and, while playing, schedules the
        // next pass 500 ms later. The chain ends at the first pass that finds the player stopped.
        audioSeekBar.setProgress(playerService.getCurrentPosition());
        seekUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (playerService.isPlaying()) {
                    startSeekUpdates();
                }
            }
        };
        handler.postDelayed(seekUpdateRunnable, 500L);
    }

    /**
     * Receives the local broadcasts registered in registerBroadcastReceiver. Payloads arrive under
     * the "bundle" extra, and any exception is swallowed.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                if (intent.getAction().equals("Start_Download")) {
                    refreshDownloadProgress();
                } else if (intent.getAction().equals("action_progress_update")) {
                    // Progress broadcasts are applied on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDownloadProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
                        }
                    });
                } else if (intent.getAction().equals("Stop_Download")) {
                    updateDownloadProgressBar();
                } else if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    refreshLikeState();
                } else if (intent.getAction().equals("action.PLAY")) {
                    togglePlayPause();
                } else if (intent.getAction().equals("action.STOP")) {
                    stopPlayback();
                } else if (intent.getAction().equals("action_delete_content")) {
                    // Acts only when a delete was requested from the video player screen: it
                    // resets the encryption status, asks the server to delete the download and
                    // clears the request flag.
                    if (VideoPlayerScreen.deleteContentPending) {
                        saveEncryptionStatus(0);
                        String jsonString = Utils.buildDownloadContentDeleteJson(CMSDetailAudioActivity.this, cid);
                        Utils.hitGenericApi(CMSDetailAudioActivity.this, "downloadContentDelete",
                                jsonString, "ContentDownload.aspx", 276);
                        VideoPlayerScreen.deleteContentPending = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // A cancelled delete restores the completed download icon.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                    && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                                insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                            } else {
                                insideDownloadImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                            }
                        }
                    });
                } else if (intent.getAction().equals("action_Delete_successfull")) {
                    String cidToDelete = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                    deleteContent(cidToDelete);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                } else if (!intent.getAction().equals("action_delete_content")) {
                    // A successful save records the download rows, marks the item saved and flags
                    // it as a download. Audio and pdf with a non-blank URL then start downloading.
                    if (intent.getAction().equals("action_save_successfull")) {
                        downloadSyncFlag = 0L;
                        downloadSavedFlag = 1L;
                        Bundle bundle = intent.getExtras().getBundle("bundle");
                        String urlToDownload = bundle.getString("urlToDownload");
                        bundle.getString("cidToDelete");
                        saveDownloadRecord(downloadSyncFlag, downloadSavedFlag);
                        markAsSaved();
                        DbManager.getInstance().setIsDownloads(SessionState.getInstance().getCurrentCid(), 1L);
                        if ((currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("pdf"))
                                && urlToDownload != null && !urlToDownload.equals("") && !urlToDownload.equals(" ")) {
                            startDownloadFromUrl(urlToDownload);
                        }
                        savePending = false;
                    } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                        showToast(getResources().getString(R.string.Message_content_not_saved));
                    } else if (intent.getAction().equals("action_Pending_Submission_Successfull")) {
                        Bundle bundle = intent.getExtras().getBundle("bundle");
                        bundle.getString("cidToDelete");
                        bundle.getString("urlToDownload");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submittingOverlay.setVisibility(View.GONE);
                                String title;
                                // The thank-you title and text fall back to the system message and
                                // the default thank-you string when missing or "null".
                                if (!SessionState.getInstance().getData().getThankYouContentVo().getTitle().equals("")
                                        && !SessionState.getInstance().getData().getThankYouContentVo().getTitle().equals("null")) {
                                    title = Utils.getJsonStringFromUTF8(SessionState.getInstance().getData().getThankYouContentVo().getTitle());
                                } else {
                                    title = getResources().getString(R.string.systemmessage);
                                }
                                String text;
                                if (!SessionState.getInstance().getData().getThankYouContentVo().getText().equals("")
                                        && !SessionState.getInstance().getData().getThankYouContentVo().getText().equals("null")) {
                                    text = Utils.getJsonStringFromUTF8(SessionState.getInstance().getData().getThankYouContentVo().getText());
                                } else {
                                    text = getResources().getString(R.string.thankyou_page_text);
                                }
                                NotificationHandler.routeNotification(CMSDetailAudioActivity.this, title, text, 11, 0, false, "");
                            }
                        });
                    } else if (intent.getAction().equals("action_Pending_Submission_UnSuccessfull")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                submittingOverlay.setVisibility(View.GONE);
                            }
                        });
                    } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                        finish();
                    }
                }
                // Checked after the chain above. Only failures from this screen (itemPosition -1)
                // are reverted, by flipping the stored bookmark state and its icon.
                if (intent.getAction().equals("action_bookmark_unsuccessful")
                        && intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DbManager.getInstance().isBookmarked(cid)) {
                                DbManager.getInstance().saveBookmark(cid, 0);
                                if (!appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                        && !Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                } else {
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                }
                                currentData.setBookMarked(false);
                            } else {
                                DbManager.getInstance().saveBookmark(cid, 1);
                                bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                                currentData.setBookMarked(true);
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides or shows the top bar from vertical drags on the scroll view while the end of the
     * description is off screen. lastY of -1 marks the start of a drag.
     */
    public class TouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        public float currentY;
        public float lastY = -1.0F;
        public Context context;
        public GestureDetector gestureDetector;
        public boolean scrollEnabled;
        public boolean flingEnabled;

        public TouchHandler(Context context) {
            this(context, null);
        }

        public TouchHandler(Context context, GestureDetector gestureDetector) {
            GestureDetector detector = gestureDetector == null ? new GestureDetector(context, this) : gestureDetector;
            this.context = context;
            this.gestureDetector = detector;
            this.scrollEnabled = true;
            this.flingEnabled = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    lastY = -1.0F;
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        Rect scrollBounds = new Rect();
                        if (!descriptionEndImage.getLocalVisibleRect(scrollBounds)) {
                            currentY = event.getRawY();
                            if (lastY != -1.0F) {
                                // A move of more than 1 px up hides the bar: lastY 500 and
                                // currentY 497 hide it. A move of more than 1 px down shows it:
                                // 500 then 502.
                                if (lastY > currentY + 1.0F) {
                                    if (topBar.getVisibility() != View.INVISIBLE) {
                                        topBar.setVisibility(View.INVISIBLE);
                                        topBar.setAnimation(AnimationUtils.loadAnimation(CMSDetailAudioActivity.this, R.anim.slide_bottom_to_top));
                                    }
                                } else if (lastY + 1.0F < currentY && topBar.getVisibility() != View.VISIBLE) {
                                    topBar.setVisibility(View.VISIBLE);
                                    topBar.setAnimation(AnimationUtils.loadAnimation(CMSDetailAudioActivity.this, R.anim.slide_top_to_bottom));
                                }
                            }
                            lastY = currentY;
                        }
                    } catch (Exception ex) {
                    }
                    break;
            }
            // onScroll and onFling return false, so the scroll view still scrolls normally.
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Styles the description WebView and sends its links out of it.
     */
    public class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Sets the body text color after each load, a light gray in dark mode and a darker
            // gray otherwise.
            if (Utils.isDarkModeEnabled(CMSDetailAudioActivity.this)) {
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#CFCFCF\");");
            } else {
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#747885\");");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Phone links open the dialer and web links open the in-app web screen, titled
            // "Article Link". Other schemes are left to the WebView.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent intent = buildWebIntent(CMSDetailAudioActivity.this, url, "Article Link");
                startActivity(intent);
                return true;
            }
            return false;
        }
    }
}
