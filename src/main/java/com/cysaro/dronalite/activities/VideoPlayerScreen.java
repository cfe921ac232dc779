/*
 * Shows one content item, picked by a content id read from the "cidInfoPref" preferences, and lets
 * the user play, download, like, bookmark, comment on and share it. onCreate reads the id and
 * starts CategoryContentTask, whose reply is parsed into loadedVO, copied into contentVO and the
 * SessionState singleton by showLoadedData, and persisted through DbManager; when the reply is
 * unusable, the saved-downloads row or the temporary cache is shown instead. Play taps go through
 * playVideo: a file at 100% opens in VideoPlayerDialog, otherwise streamVideo gets a stream URL
 * from StreamUrlTask and plays it inline in CustomVideoView, while audio runs in
 * MediaPlayerService, which this screen starts, binds and polls. Download, save, delete, like and
 * playback events arrive as local broadcasts handled by ActionReceiver, which updates the
 * DbManager tables and the on-screen icons. After a load, an UpNextContentTask fetches the next
 * item and fills the tappable up-next card.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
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
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.CustomVideoView;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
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
import app.core.ScreenStateHelper;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.dialogs.DownloadManagerView;
import app.dialogs.VideoQualityDialog;
import app.download.VideoDownloadManager;
import com.bumptech.glide.Glide;
import app.listeners.FileDownloadListener;
import app.listeners.ScrollChangeListener;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click listener for the buttons wired in initViews, receives download
 * callbacks through FileDownloadListener, and clears filterDialog when that dialog is dismissed.
 */
public class VideoPlayerScreen extends AbstractAppPauseActivity implements View.OnClickListener,
        FileDownloadListener, DialogInterface.OnDismissListener {

    /**
     * Static, so every instance of this screen shares it. onCreate sets it to true, and the first
     * action_delete_content broadcast clears it after sending the delete request, so later copies
     * of that broadcast send nothing until a screen is created again.
     */
    public static boolean deleteContentPending = true;
    /**
     * These views are looked up in initViews, which onCreate calls after setContentView and after
     * appVO is loaded; until then they are null.
     */
    public RelativeLayout playButtonSection, videoLayout, progressDotsLayout, videoImageLayout, downloadSection,
            openInWebSection, sourceUrlSection, topBarCommentSection, trainingOverlay, gotItButton, bookmarkSection,
            likeSection, shareDownloadSection, viewOnWebSection, topBar, topBarSection, progressLayout, backSection,
            bottomButtonSection, hoursAgoSection, bottomRecommendSection, videoViewContainer, audioLayout,
            playAudioButtonSection, stopAudioButtonSection, youMightBeInterestedSection, youMightBackground,
            contentLayout, startVideoSection, commentSection, likesLayout, commentsLayout;
    public TapAwareRelativeLayout tabAwareLayout;
    public View bottombarimage;
    public LinearLayout playAudioLayout;
    public TextView recommendText, viewOnWebText, durationText, descriptionText, commentsCountText, likesCountText,
            hoursAgoText, sourceUrlText, bufferingText, audioBufferingText, progressText, audioDurationText,
            backgroundAudioText, txtMyDownloadDescription, txtGotIt, topBarProgressText, youMightLikeText,
            youMightLikeTitle, minsText, typeText, categoryNameText, likesLabelText, commentsLabelText, questionText,
            progressPercentText, titleText, categoryInfoText, playAudioText;
    public ImageView bookmarkImage, likeImage, downloadImage, descriptionEndImage, fullScreenImage, playPause,
            playAudioImage, closeYouMightImage, topBarCommentImage, backImage, playImage;
    public GifImageView thumbnailProgressGif;
    public ProgressBar contentProgressBar, downloadProgressBar;
    public CustomVideoView videoView;
    public SeekBar audioSeekBar;
    public WebView descriptionWebView;
    public Dialog filterDialog;
    public MyCustomListView scrollListView;
    public ImageThumbLayout videoThumbView, logoView, youMightImage;
    /**
     * Saved-downloads row for contentId, read in onCreate and again in loadDataFromDB to decide
     * whether the item can be shown without the network.
     */
    public LongJsonVODownloadsDb downloadsDbEntry;
    /**
     * Result of the latest load, whether parsed from the server reply or rebuilt from a database
     * row. showLoadedData copies the reference into contentVO, and the up-next lookup reads its
     * up-next cid.
     */
    public DataVO loadedVO;
    /**
     * Client for the content, up-next and access requests of this screen; StreamUrlTask builds its
     * own instance instead.
     */
    public ApiClient requestHelper;
    /**
     * One instance is built in onCreate and reused for every registration of the local receiver.
     */
    public ActionReceiver actionReceiver;
    /**
     * Set only once the bind made by bindAudioService arrives in serviceConnection, so it stays
     * null until the first bind completes; some callers check for null, while others assume it is
     * set.
     */
    public MediaPlayerService playerService;
    /**
     * The most recent 500 ms audio tick posted to uiHandler; each tick replaces it with the next
     * one.
     */
    public Runnable pendingRunnable;
    public CategoryContentTask contentLoadTask;
    /**
     * Last known download percentage for contentId as stored by DbManager. -1 is the mark written
     * when a downloading row is created before any bytes arrive, and showDownloadProgress shows a
     * "queued" or "initializing" text for it instead of a number.
     */
    public int downloadProgress;
    /**
     * Height of the top bar from its layout params; initViews reuses it to size the back button
     * width, the view-on-web height and the up-next card.
     */
    public int headerHeight;
    public OrientationEventListener orientationListener;
    /**
     * User id from preferences, defaulting to the DbManager id for this device; openCommentsDialog
     * refreshes it from DbManager before each use.
     */
    public String userId;
    /**
     * Channel id from DbManager for this device, read in onCreate and again on each like tap.
     */
    public String channelId;
    /**
     * Filled by setUpNextItem from upNextVO and set back to null when the up-next reply has no
     * usable cid; the up-next tap opens upNextCid.
     */
    public String upNextCid, upNextThumbUrl, upNextTitle, upNextUserName;
    /**
     * Read from preferences with a default of true and written back to the default preferences by
     * saveCidInfo in onStop.
     */
    public boolean searchFlag;
    /**
     * Passed on to the quiz screen, and decides whether launchQuizActivity stores the list entry
     * at listItemPosition or this screen's own content.
     */
    public boolean isCascadeQuiz;
    /**
     * Re-read from the user's download-on-cellular setting on each download tap; while false, a
     * new save needs Wi-Fi.
     */
    public boolean downloadOnCellular;
    public MediaController mediaController;
    public SharedPreferences pauseResumePrefs, cellularPrefs;
    /**
     * Reused by showToast, so repeated messages replace the text of one toast instead of queueing
     * several.
     */
    public Toast toast;
    /**
     * Application config from SessionState; onCreate loads it before initViews because initViews
     * reads the header style and the social and download switches from it.
     */
    public AppVO appVO;
    /**
     * contentVO is the item on screen and upNextVO the parsed up-next item; both start as empty
     * DataVO objects so their getters can be called before any load.
     */
    public DataVO contentVO = new DataVO(), upNextVO = new DataVO();
    /**
     * Built while the activity is constructed, which happens on the main thread, so runnables
     * posted to it run on the UI thread.
     */
    public Handler uiHandler = new Handler();
    /**
     * listItemPosition is the item's place in the calling list, -1 when unknown; setUpNextItem
     * keeps upNextPosition at -1; playbackPosition is the video position in milliseconds saved by
     * savePlaybackPosition.
     */
    public int listItemPosition = -1, upNextPosition = -1, playbackPosition = 0;
    /**
     * Passed to DbManager.insertSaveToDownloads as its two size arguments; both save paths set
     * them to 0 and 1 first.
     */
    public long downloadedBytes = 0L, downloadState = 0L;
    public final long controlsHideDelay = 3000L;
    /**
     * contentId starts empty and is filled from preferences in onCreate. likeAction becomes
     * "incremented" or "decremented" after a like tap, and a non-empty value makes closeActivity
     * return a result. audioUrl stays null until startAudio runs, which lets
     * checkForPlayOrBufferAudio tell a first play from a resume. downloadSwitchState records
     * whether the last change was a save or a delete.
     */
    public String contentId = "", notificationType = "", likeAction = "", audioUrl = null, downloadSwitchState = "";
    /**
     * serviceBound mirrors the bind state so unbindAudioService does not unbind twice.
     * loadedFromDb and downloadedFlag say whether a cached or saved copy exists, and while one
     * does, offline errors are not shown. playRequested tells playVideo, while the audio service
     * runs, whether to stream or to bind. youMightEnabled is cleared when the up-next card is
     * closed or has no title.
     */
    public boolean serviceBound = false, loadedFromDb = false, downloadedFlag = false, playRequested = false,
            youMightEnabled = true;
    // Written on the UI thread and read by the progressChecker worker thread.
    public volatile boolean downloadPromptShown = false;
    /**
     * Both set by setVideoImage: screenHeight is the height of the video area, and screenOffset is
     * the display height left below it.
     */
    public int screenOffset = 0, screenHeight = 0;
    /**
     * Default-preferences key for the saved video position; onCreate writes 0, onPause writes the
     * current position and onResume seeks back to it.
     */
    public String playbackPositionKey = "currpos";
    /**
     * Cached after the first StreamUrlTask reply that carries a stream, so streamVideo plays it
     * directly on later taps without another request.
     */
    public String streamUrl = "";
    /**
     * onBackPressed stores a video position in milliseconds here; reportVideoWatched divides its
     * argument by 1000 and then sets this back to 0.
     */
    public int lastPlaybackSeconds = 0;
    /**
     * Set by the full-screen button so that the orientation listener ignores the next sensor
     * change that the button causes.
     */
    public boolean fullScreenRequested = false;
    /**
     * When notified, follows the sensor if the system auto-rotate setting is on; otherwise it
     * locks the screen to the sensor variant of the orientation it is already in, so turning the
     * device moves it only between the two sides of that orientation. It then refreshes the
     * full-screen icon.
     */
    public ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // ACCELEROMETER_ROTATION reads 1 while system auto-rotate is on; 0 is used as the
            // default when the setting cannot be read.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                int orientation = getResources().getConfiguration().orientation;
                switch (orientation) {
                    case 6:
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setLandscapeOrientation();
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                    case Configuration.ORIENTATION_SQUARE:
                        setPortraitOrientation();
                        break;
                    default:
                        break;
                }
            }
            updateFullScreenIcon();
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works for the LocalBinder that an in-process service returns, and
            // getService gives direct access to the player methods used below.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            playerService = binder.getService();
            serviceBound = true;
            // When the service already holds this content and is playing or has moved past zero,
            // the seek bar and the 500 ms tick are started so the controls catch up with playback
            // that began earlier.
            if ((playerService.isPlaying() || playerService.getCurrentPosition() > 0)
                    && playerService.getCurrentCid().equalsIgnoreCase(contentId)) {
                startAudioProgressUpdates();
            }
            // A service holding another item while this screen was launched to autoplay is left,
            // and this item's video is streamed instead. Unbinding here also stops the later
            // checks from acting on the other item.
            if (!playerService.getCurrentCid().equalsIgnoreCase(contentId) && SessionState.getInstance().isLaunched()) {
                unbindService(serviceConnection);
                serviceBound = false;
                streamVideo();
            } else if (!playerService.isPlaying()) {
                if (SessionState.getInstance().isLaunched()) {
                    toggleAudioPlayback();
                }
            } else if (!playerService.getCurrentCid().equalsIgnoreCase(contentId) && playerService.isPlaying()
                    && playRequested) {
                // Another item is playing and the user asked to play: checkForPlayOrBufferAudio
                // either toggles, when audioUrl is set, or stops the other item and loads this
                // one.
                checkForPlayOrBufferAudio();
            }
            // The audio controls replace the play button only while the service is on this
            // content.
            if (playerService.getCurrentCid().equalsIgnoreCase(contentId)) {
                audioLayout.setVisibility(View.VISIBLE);
                playButtonSection.setVisibility(View.GONE);
            }
            // isLaunched is a one-shot autoplay request; clearing it here means a later bind, for
            // example from onCreate or a play tap, does not start playback by itself.
            SessionState.getInstance().setIsLaunched(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    public Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    // Waits until the stream starts moving, then hints that a download plays better.
    public Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            // The loop ends only when downloadPromptShown becomes true or an exception escapes to
            // the outer catch, which ends the thread without logging; an interrupt during the
            // sleep after a posted check also lands there.
            try {
                while (true) {
                    // This runs on a worker thread started when the stream is prepared. It polls
                    // every 250 ms until the video position leaves zero, then asks the UI thread
                    // every 250 ms to show the hint until it has been shown.
                    if (videoView.getCurrentPosition() != 0) {
                        // runOnUiThread only queues this check, so the flag read just after it
                        // reflects a check from an earlier pass, and a few extra checks may be
                        // posted before the loop stops.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Because && binds tighter than ||, the hint shows when the video
                                // is playing past the saved playbackPosition, or when the position
                                // sits more than 2 ms below it whether playing or not. With
                                // playbackPosition at 0 after a fresh start, any playing position
                                // above 0 qualifies.
                                if (videoView.isPlaying() && videoView.getCurrentPosition() > playbackPosition
                                        || videoView.getCurrentPosition() < playbackPosition - 2) {
                                    // Moving playback means buffering is over, so the buffering
                                    // label is hidden along with showing the hint.
                                    bufferingText.setVisibility(View.GONE);
                                    showBackgroundMessage(getResources()
                                            .getString(R.string.download_video_for_better_quality));
                                    downloadPromptShown = true;
                                }
                            }
                        });
                        if (downloadPromptShown) {
                            return;
                        }
                        Thread.sleep(250L);
                    } else {
                        // Before playback moves, the thread sleeps 250 ms and checks again; an
                        // interrupt here is logged and the loop goes on.
                        try {
                            Thread.sleep(250L);
                        } catch (InterruptedException e) {
                            Utils.logException(e, "", "");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Starts the service with an action plus the file path or URL and this content id as extras. A
     * started service keeps running after unbind, so playback can go on in the background;
     * bindAudioService attaches to it afterwards.
     */
    private void startAudioService(String playAudioPath, String action) {
        Intent playIntent = new Intent(this, MediaPlayerService.class);
        playIntent.setAction(action);
        playIntent.putExtra("path", playAudioPath);
        playIntent.putExtra("cid", contentId);
        startService(playIntent);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * onResume's read in this process sees the value written by onPause.
     */
    private void storePlaybackPosition(int position) {
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        prefs.putInt(playbackPositionKey, position);
        prefs.apply();
    }

    /**
     * Called from onStop; stores the list position, user id and search flag in the default
     * preferences.
     */
    private void saveCidInfo() {
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        prefs.putInt("position", listItemPosition);
        prefs.putString("uid", userId);
        prefs.putBoolean("search", searchFlag);
        prefs.apply();
    }

    /**
     * Puts the list position and the session item's like count, both as strings, on the launching
     * intent and sets it as the result; updateResultIfLiked calls this with -1, the value of
     * RESULT_OK.
     */
    private void setResultData(int resultCode) {
        Intent intent = getIntent();
        intent.putExtra("listItemPos", "" + listItemPosition);
        intent.putExtra("likesCount", "" + SessionState.getInstance().getData().getLikes());
        setResult(resultCode, intent);
    }

    /**
     * Builds {"type":"longContentJson","data":{"uid","channel_id","cid"}}. On a JSONException the
     * error is logged and the partly filled object is still returned.
     */
    public JSONObject buildLongContentJson(String channelId, String contentId, String userId) {
        JSONObject longJson = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("uid", userId);
            data.put("channel_id", channelId);
            data.put("cid", contentId);
            longJson.put("type", "longContentJson");
            longJson.put("data", data);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return longJson;
    }

    /**
     * The orientation listener reacts to physical rotation only while this returns true.
     */
    private boolean isAutoRotateEnabled() {

        return (Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1);

    }

    /**
     * Runs the detail request off the UI thread, then decides on the UI thread whether to show the
     * reply, a cached copy or an error. onCreate starts it once on the thread-pool executor.
     */
    public class CategoryContentTask extends
            AsyncTask<String, Void, String> {
        /**
         * Stays null when the request throws, or when the device is offline but a cached or saved
         * copy exists; onPostExecute treats null as no reply and relies on the cid check to fall
         * back to the database.
         */
        public String result;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Loading dots and the spinner show while the request runs, and the recommend button
            // stays disabled until there is content to recommend.
            progressDotsLayout.setVisibility(View.VISIBLE);
            thumbnailProgressGif.setVisibility(View.GONE);
            contentProgressBar.setVisibility(View.VISIBLE);
            bottomRecommendSection.setClickable(false);

        }

        @Override
        public String doInBackground(String... params) {

            // Uses the current cid in SessionState, set from preferences in
            // getCidInfoFromPreferences, rather than the contentId field.
            String selectedContentId = SessionState.getInstance().getCurrentCid();
            String uId = userId;
            JSONObject request = buildLongContentJson(channelId, selectedContentId, uId);

            try {
                if (Utils.isNetworkConnected(VideoPlayerScreen.this)) {
                    result = requestHelper.sendRequest(request
                                    .toString(),
                            "GetCategoryContent.aspx", 276);

                } else {
                    // Offline with no cached or saved copy returns "offline" so an error is shown;
                    // offline with a copy returns the null result so the local data is used
                    // without a message.
                    if (!loadedFromDb && !downloadedFlag) {
                        return "offline";
                    }
                }

            } catch (Exception e) {
                // The failure goes to the crash file and the log, and the method returns whatever
                // result holds, which is null if the request itself threw.
                Utils
                        .logCrashToFile(
                                9087,
                                "Error in GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx"
                                        + e.toString(), SessionState.getInstance()
                                        .getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
                Utils.logException(e, "", "");
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dots are hidden on every outcome, success or not.
                if (progressDotsLayout.getVisibility() == View.VISIBLE) {
                    progressDotsLayout.setVisibility(View.GONE);
                }
                // A reply other than the "timedout" and "offline" markers is parsed into loadedVO
                // and the up-next fetch starts; the markers raise a system message only when no
                // cached or saved copy exists, so offline viewing of saved content stays quiet.
                if (result != null) {
                    if (!result.equalsIgnoreCase("timedout")
                            && !result.equalsIgnoreCase("offline")) {
                        // parseJson returns null for text that is not JSON, and parseDataVO then
                        // returns a new DataVO with nothing parsed into it, so the cid check below
                        // decides the fallback.
                        loadedVO = parseDataVO(parseJson(result));
                        hitUpNextContentTask(loadedVO);
                    } else if (result.equalsIgnoreCase("timedout")) {
                        if (!loadedFromDb && !downloadedFlag) {
                            NotificationHandler
                                    .routeNotification(
                                            VideoPlayerScreen.this,
                                            getResources()
                                                    .getString(R.string.systemmessage),
                                            getResources()
                                                    .getString(R.string.connection_timeout_exception),
                                            11, 0, false, "");

                        }
                    } else if (result.equalsIgnoreCase("offline")) {
                        if (!loadedFromDb && !downloadedFlag) {
                            NotificationHandler
                                    .routeNotification(
                                            VideoPlayerScreen.this,
                                            getResources()
                                                    .getString(R.string.systemmessage),
                                            getResources()
                                                    .getString(R.string.no_connectivity),
                                            11, 0, false, "");
                        }
                    } else {
                        if (result.contains("resp")) {
                            try {
                                JSONObject jObject = new JSONObject(result);
                                String resp = jObject.optString("resp");
                                if (resp.equals("0")) {
                                    if (!loadedFromDb && !downloadedFlag) {
                                        NotificationHandler
                                                .routeNotification(
                                                        VideoPlayerScreen.this,
                                                        getResources()
                                                                .getString(R.string.systemmessage),
                                                        getResources().getString(R.string.server_exception),
                                                        11, 0, false, "");

                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
                // A non-empty cid means loadedVO holds real content: it is shown, recommend is
                // enabled again, the download icon is matched to the database and the data is
                // persisted. onCreate set loadedVO to a new DataVO before starting this task, so
                // it is not null here.
                if (loadedVO.getCid().length() > 0) {

                    showLoadedData();
                    bottomRecommendSection.setClickable(true);
                    updateDownloadedState();
                    DatabaseHelper.getInstance(VideoPlayerScreen.this);
                    // What gets written depends on what exists: content never saved goes to the
                    // temporary cache when it came fresh from the network, or updates the saved
                    // data row when a cached copy existed; saved content rewrites its long JSON.
                    // SessionState's data was set by showLoadedData just above.
                    if (!downloadedFlag) {
                        if (SessionState.getInstance().getData() != null
                                && !SessionState.getInstance().getData().getCid().equals("")) {

                            if (!loadedFromDb) {
                                DbManager.getInstance()
                                        .cacheTempJson(contentId, SessionState.getInstance().getData());
                            } else {
                                DbManager
                                        .getInstance()
                                        .saveDataVO(SessionState.getInstance().getData().getCid(),
                                                SessionState.getInstance().getData());
                            }
                        }
                    } else {
                        DbManager.getInstance()
                                .saveLongJson(SessionState.getInstance().getData().getCid(),
                                        SessionState.getInstance().getData());
                    }
                    // isLaunched asks for autoplay. playRequested is set first so that, if the
                    // audio service is already running, playVideo binds to it instead of
                    // streaming.
                    if (SessionState.getInstance().isLaunched()) {
                        playRequested = true;
                        playVideo();
                    }
                } else {

                    // No usable content: without a local copy, the video area and the action
                    // buttons are disabled; with one, loadDataFromDB shows it.
                    if (!loadedFromDb && !downloadedFlag) {

                        videoLayout.setVisibility(View.GONE);
                        likeSection.setClickable(false);
                        bookmarkSection.setClickable(false);
                        topBarCommentSection.setClickable(false);
                        downloadSection.setClickable(false);

                    } else {
                        loadDataFromDB();
                    }

                }

            } catch (Exception e) {
                // Any exception while updating the screen is written to the crash file and
                // otherwise ignored.
                Utils
                        .logCrashToFile(
                                9087,
                                "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx"
                                        + e.toString(), SessionState.getInstance()
                                        .getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
            } finally {
                // The finally block runs after every outcome, including the exception path, so the
                // up-next lookup is tried with whatever loadedVO holds; hitUpNextContentTask skips
                // it when the up-next cid is empty or "null".
                hitUpNextContentTask(loadedVO);
            }

        }
    }

    /**
     * Resets the play icon, stops the service playback and removes its foreground notification,
     * then zeros the seek bar. The steps share one try, so an exception skips the rest without
     * logging.
     */
    private void stopAudio() {
        try {
            playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
            if (playerService != null) {
                playerService.stopPlayback();
                stopForegroundNotification();
            }
            audioSeekBar.setProgress(0);
        } catch (Exception e) {

        }

    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, so the
     * flag keeps this from unbinding twice.
     */
    private void unbindAudioService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The seek bar works in milliseconds, with its maximum set to the service duration. isLaunched
     * forces the pause icon because autoplay is about to start. Requires playerService to be set.
     */
    private void setupAudioSeekBar() {

        audioSeekBar.setMax(playerService.getDuration());
        if (playerService.isPlaying()) {
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
        } else {
            playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
        }
        if (SessionState.getInstance().isLaunched()) {
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
        }
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                // setProgress calls from the tick loop also reach this callback with byUser false,
                // so only drags by the user seek the player.
                if (byUser) {
                    playerService.seekTo(progress);
                }
                // The position is split into minutes and seconds, with minutes wrapping at 60.
                // Example: 125000 ms gives secs 5 and mins 2, shown "2:05"; 3725000 ms also shows
                // "2:05" because 62 minutes wraps to 2.
                int secs = (progress / 1000) % 60;
                int mins = (progress / (1000 * 60)) % 60;
                // Any position whose seconds part is not zero hides the buffering label and
                // refreshes the total. Example: a duration of 95000 ms gives 1 and 35, shown
                // "1:35"; 61000 ms shows "1:01".
                if (secs > 0) {
                    audioBufferingText.setVisibility(View.INVISIBLE);
                    int durationSecs = (playerService.getDuration() / 1000) % 60;
                    int durationMins = (playerService.getDuration() / (1000 * 60)) % 60;
                    String duration;
                    if (durationSecs < 10) {
                        duration = durationMins + ":0" + durationSecs;
                    } else {
                        duration = durationMins + ":" + durationSecs;
                    }
                    audioDurationText.setText(duration);
                }

                String time;
                if (secs < 10) {
                    time = mins + ":0" + secs;
                } else {
                    time = mins + ":" + secs;
                }
                progressText.setText(time);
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
     * Pushes the current service position into the seek bar and posts itself again after 500 ms;
     * the chain stops at the first tick that finds the service not playing, and
     * startAudioProgressUpdates starts a new chain. Requires playerService to be set.
     */
    private void updateAudioProgress() {
        audioSeekBar.setProgress(playerService.getCurrentPosition());

        pendingRunnable = new Runnable() {
            public void run() {

                if (playerService.isPlaying()) {
                    updateAudioProgress();
                }
            }
        };
        uiHandler.postDelayed(pendingRunnable, 500L);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
     * serviceConnection, not during this call.
     */
    private void bindAudioService() {

        Intent playIntent = new Intent(this, MediaPlayerService.class);
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passing true removes the notification along with the foreground state, while the service
     * itself keeps running. Requires playerService to be set.
     */
    private void stopForegroundNotification() {
        playerService.stopForeground(true);
    }

    private void startAudioProgressUpdates() {

        // The seek bar is set up first so its listener and maximum are in place before the first
        // progress push.
        setupAudioSeekBar();
        updateAudioProgress();
    }

    /**
     * Called for each action_progress_update broadcast. A value of -1 leaves the percent labels
     * unchanged. At 100 the view re-reads the database through refreshDownloadProgress, which
     * hides the progress views once the stored value is outside 0 to 99, and the labels are reset
     * to "0%" for the next download.
     */
    private void updateDownloadProgress(int progress) {
        downloadProgress = progress;
        downloadProgressBar.setProgress(progress);
        downloadProgressBar.setSecondaryProgress(0);
        if (downloadProgress != -1) {
            progressPercentText.setText(progress + "%");
            topBarProgressText.setText(progress + "%");
        }

        if (progress == 100) {
            refreshDownloadProgress();
            progressPercentText.setText("0%");
            topBarProgressText.setText("0%");
        }
    }

    /**
     * Asks the server for a stream URL for one content id, then on the UI thread either starts
     * inline playback or falls back to the thumbnail view. streamVideo starts it on the
     * thread-pool executor when no streamUrl is cached.
     */
    public class StreamUrlTask extends
            AsyncTask<String, String, String> {

        public Activity activity;
        public String contentId;
        public ApiClient requestHelper;

        /**
         * Builds its own ApiClient from the given activity.
         */
        public StreamUrlTask(Activity activity, String contentId) {
            this.activity = activity;
            this.contentId = contentId;
            requestHelper = new ApiClient(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            bufferingText.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {

            // Offline returns the "offline" marker without a request; a request that throws
            // returns null, which onPostExecute treats like a missing stream.
            if (Utils.isNetworkConnected(activity)) {
                String result = null;
                JSONObject streamJson = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    // The body is {"type":"GetStream","data":{"uid","cid"}}, with the uid taken
                    // from DbManager for this device rather than from the userId field.
                    data.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(activity)));
                    data.put("cid", contentId);
                    streamJson.put("type", "GetStream");
                    streamJson.put("data", data);
                    result = requestHelper.sendRequest(streamJson.toString(), "GetStreamUrl.aspx", 9065);

                } catch (Exception e) {

                    Utils.logException(e, "doInBackground", VideoPlayerScreen.class.getSimpleName());
                }
                return result;
            }

            return "offline";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // No reply, no network or a timeout ends with the same fallback as a reply without a
            // stream.
            if (result == null || result.equals("offline") || result.equals("timedout")) {
                onStreamUnavailable();
            }

            // Only a non-null reply other than the two markers is parsed; null and the markers
            // were already handled above.
            if (result != null) {

                try {
                    if (!result.equals("offline") && !result.equals("timedout")) {
                        JSONObject data = new JSONObject(result);
                        // "", "NA" and "null" count as no stream. The URL is also not played when
                        // the player container was hidden while the request ran, for example after
                        // back was pressed; it is still cached in streamUrl for the next tap.
                        if (data.has("http_stream_url")) {
                            streamUrl = data.optString("http_stream_url");
                            if (!streamUrl.equals("") && !streamUrl.equalsIgnoreCase("NA")
                                    && !streamUrl.equalsIgnoreCase("null")
                                    && videoViewContainer.getVisibility() == View.VISIBLE) {
                                playStreamingVideo(streamUrl);
                            } else {
                                onStreamUnavailable();
                            }
                        } else if (data.has("resp")) {
                            // A "resp" reply carries no stream; resp 0 or 1 also raises a
                            // server-error message before the fallback.
                            String resp = data.getString("resp");
                            if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1")) {
                                // inform that there is an internal/external server error
                                NotificationHandler.routeNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 20, 0, true, "");
                            }
                            onStreamUnavailable();
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "onPostExecute", VideoPlayerScreen.class.getSimpleName());
                    // A failed request returns its error text, which is not JSON.
                    onStreamUnavailable();
                }
            }
        }
    }

    /**
     * While toast is still null the first call throws, the catch builds a new toast, and later
     * calls only swap its text.
     */
    private void showToast(String message) {
        try {
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Leaves inline playback for the thumbnail view and tells the user no stream exists. When the
     * video view's layout height equals the display height, setVideoSmallScreen first restores the
     * normal screen layout.
     */
    public final void onStreamUnavailable() {
        bufferingText.setVisibility(View.GONE);

        if (videoView.getLayoutParams().height == getWindowManager()
                .getDefaultDisplay().getHeight()) {
            videoViewContainer.setVisibility(View.GONE);
            setVideoSmallScreen();
            videoViewContainer.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        } else {

            videoViewContainer.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        }

        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.streamable_video_not_available),
                                Toast.LENGTH_LONG)
                        .show();

    }

    /**
     * Fetches the short JSON of the up-next item named by the loaded content and shows it in the
     * up-next card; failures end quietly.
     */
    public class UpNextContentTask extends
            AsyncTask<Void, Void, String> {

        public Context context;
        public String contentId;

        public UpNextContentTask(Context context, String contentId) {
            this.context = context;
            this.contentId = contentId;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... voids) {

            if (Utils.isNetworkConnected(context)) {

                String result = null;
                try {
                    // The body comes from Utils.buildShortJsonRequest for the up-next cid.
                    result = requestHelper
                            .sendRequest(Utils.buildShortJsonRequest(context, contentId)
                                    .toString(), "contentaction.aspx", 9065);

                    // A real reply and the two markers are all returned unchanged; null, or an
                    // exception during the request, returns null.
                    if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                        return result;
                    }
                    if (result != null && result.equals("offline")) {
                        return "offline";
                    }
                    if (result != null && result.equals("timedout")) {
                        return "timedout";
                    }
                } catch (Exception e) {

                }
                return result;
            }
            return "offline";
        }

        @Override
        public void onPostExecute(String result) {

            try {
                // null and the markers are ignored, so an offline device simply shows no up-next
                // card.
                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    try {
                        JSONObject jObject = new JSONObject(result);

                        // A "resp" reply carries no content and is dropped.
                        if (jObject.has("resp")) {
                            jObject.optString("resp");
                        } else if (jObject.has("content_json")) {
                            JSONObject contentjson = jObject
                                    .getJSONObject("content_json");
                            // The content is parsed with the session content map into the upNextVO
                            // field, which setUpNextItem then reads.
                            upNextVO = requestHelper.parseContent(
                                    SessionState.getInstance().getContent()
                                            .getMap(), contentjson,
                                    contentjson.optString("cid"), false, true, false, "",
                                    "Push_Notification_Content_Showing");
                            setUpNextItem();
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Download-start callback; shows the progress view with the current stored percentage.
     */
    @Override
    public void onFileDownloadStarted() {
        showDownloadStarted();
    }

    @Override
    public void onFileDownloadComplete(Integer percentage, Context context, String url) {
        refreshDownloadProgress();
    }

    @Override
    public void onFileDownloadCancel() {
    }

    /**
     * A null object, as parseJson gives for bad text, yields a new DataVO with nothing parsed into
     * it.
     */
    public DataVO parseDataVO(JSONObject singleArticle) {
        DataVO data = new DataVO();
        if (singleArticle != null) {
            String key = singleArticle.optString("cid");
            data = requestHelper.parseContent(
                    SessionState.getInstance().getContent().getMap(),
                    singleArticle, key, false, true, false, "", "");
        }
        return data;
    }

    /**
     * Returns null instead of throwing when the text is not JSON, and logs the error.
     */
    public JSONObject parseJson(String result) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(result);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return jObject;
    }

    /* Shows the loaded content, whether it came from the network or from the database. */
    public final void showLoadedData() {

        // The same DataVO object is shared with SessionState, so a later change through either
        // reference, such as a like count, is seen by both.
        this.contentVO = loadedVO;
        SessionState.getInstance().setData(contentVO);
        Utils.logMessage("d", "title of datavo ", "=" + contentVO.getTitle());
        if (contentVO != null) {

            // contentId follows the loaded content's cid, which for a cached copy is the id it was
            // looked up by.
            contentId = contentVO.getCid();
            setValues();
            // Only video items ("v") get the video area sized and the thumbnail loaded here; audio
            // keeps the play button set by setValues.
            if (contentVO.getType().equalsIgnoreCase("v")) {
                setVideoImage(contentVO.getThumburl(), contentVO.getType());
            }

            downloadProgress = getDownloadPercentage();
        }

    }

    /**
     * Fills the text, counts and links from contentVO and sets the like and bookmark icons from
     * the database. Must run after contentVO is set, and reads appVO, so initViews must have run.
     */
    private void setValues() {

        Utils.logMessage("d", "inside set values", "values setting start");
        setLikeAndBookmarkState();
        String tempTitle = Utils.getJsonStringFromUTF8(contentVO.getTitle());
        titleText.setText(tempTitle);

        // Video and audio items show the play button and a duration, the minutes coming from
        // getTime as text.
        if (contentVO.getType().equalsIgnoreCase("v")
                || contentVO.getType().equalsIgnoreCase("audio")) {
            playButtonSection.setVisibility(View.VISIBLE);

            durationText.setText(contentVO.getTime() + " "
                    + getResources().getString(R.string.mins) + " ");

            if (contentVO.getTime() != null
                    && !contentVO.getTime().equals("")
                    && !contentVO.getTime().equalsIgnoreCase("null")) {
                try {
                    // Example: "12" and "1" both show the number followed by the mins string; "0"
                    // or a negative number leaves the label unchanged; text such as "2.5" fails to
                    // parse and is shown as it came, again followed by the mins string.
                    int mb = Integer.parseInt(contentVO.getTime());
                    audioDurationText.setText(contentVO.getTime());
                    if (mb > 1) {

                        categoryInfoText.setText(mb + " " + getResources().getString(R.string.mins));
                    } else if (mb == 1) {
                        categoryInfoText.setText(mb + " " + getResources().getString(R.string.mins));
                    }
                } catch (NumberFormatException ne) {
                    audioDurationText.setText(contentVO.getTime());
                    categoryInfoText.setText(contentVO.getTime() + " " + getResources().getString(R.string.mins));
                }
            } else {
                categoryInfoText.setVisibility(View.GONE);
            }

        }
        // For "wu", "article" and "embed" items the time-ago text comes from the session item when
        // it has one, otherwise from the modify date, and a time of "null" clears the duration.
        // Articles hide the play icon and embeds show it.
        if (contentVO.getType().equalsIgnoreCase("wu")
                || contentVO.getType().equalsIgnoreCase("article")
                || contentVO.getType().equalsIgnoreCase("embed")) {

            if (SessionState.getInstance().getData().getTimeAgo().equals("")) {
                hoursAgoText
                        .setText(Utils.getTimeAgo(this,
                                contentVO.getModify_date()));

            } else {
                hoursAgoText.setText(SessionState.getInstance().getData()
                        .getTimeAgo());
            }
            if (!contentVO.getTime().equalsIgnoreCase("null")) {
                durationText.setText(contentVO.getTime() + " "
                        + getResources().getString(R.string.mins) + " ");
            } else {

                durationText.setText("");
            }
            if (contentVO.getType().equalsIgnoreCase("article")) {
                playImage.setVisibility(View.GONE);
            } else if (contentVO.getType().equalsIgnoreCase("embed")) {
                playButtonSection.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Every other type gets the same time-ago rule without touching the duration or the
            // play icon.
            if (SessionState.getInstance().getData().getTimeAgo().equals("")) {
                hoursAgoText
                        .setText(Utils.getTimeAgo(this,
                                contentVO.getModify_date()));

            } else {
                hoursAgoText.setText(SessionState.getInstance().getData()
                        .getTimeAgo());
            }
        }
        // "NA", "null" and an empty value all clear the description.
        String info = Utils.getJsonStringFromUTF8(contentVO.getInfo());
        if (info != null && !info.equalsIgnoreCase("NA")
                && !info.equalsIgnoreCase("") && !info.equalsIgnoreCase("null")) {
            descriptionText.setText(info);
        } else {
            descriptionText.setText("");
        }
        // HTML text, when present, replaces the plain description with a WebView page that links a
        // stylesheet from the app's assets and shows <em> runs as <b>.
        if (contentVO.getHtml_text() != null
                && !contentVO.getHtml_text().equals("null")
                && !contentVO.getHtml_text().equals("")
                && !contentVO.getHtml_text().equalsIgnoreCase("NA")) {
            descriptionText.setVisibility(View.GONE);
            descriptionWebView.setVisibility(View.VISIBLE);
            String text = "<html><body>"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />"
                    + contentVO.getHtml_text() + "</body></html>";
            getFilesDir().getAbsolutePath();
            text = text.replaceAll("<em>", "<b>").replaceAll("</em>", "</b>");
            descriptionWebView.getSettings().setJavaScriptEnabled(true);
            descriptionWebView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWebView.getSettings().setUseWideViewPort(false);
            descriptionWebView.getSettings().setSupportZoom(false);
            // The markup is loaded from the string, and relative links in it resolve against the
            // given base URL.
            descriptionWebView.loadDataWithBaseURL("http://nada", text,
                    "text/html", "utf-8", "");
        }

        // A non-empty source shows the source row; an empty one hides it.
        if (!contentVO.getArticle_source().equals("")) {
            sourceUrlText.setText(contentVO.getArticle_source());
            sourceUrlSection.setVisibility(View.VISIBLE);
        } else {
            sourceUrlSection.setVisibility(View.GONE);
        }

        // The extension is taken from the last dot to the end and compared ignoring case, so
        // "notes.PDF" matches. A URL with no dot makes lastIndexOf return -1, substring throws,
        // and the catch logs it with the label left as it was.
        try {
            if (!contentVO.getContentUrl().equals("")
                    && !contentVO.getContentUrl().equalsIgnoreCase("NA")) {
                if (contentVO.getContentUrl().substring(
                        contentVO.getContentUrl().lastIndexOf("."),
                        contentVO.getContentUrl().length()).equalsIgnoreCase(
                        ".pdf")) {
                    viewOnWebText.setText(getResources().getString(
                            R.string.View_pdf_compatible));
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "setValues", VideoPlayerScreen.class.getSimpleName());
        }
        // Counts show only while the app allows social features; a comment count of 0 leaves the
        // label as it was.
        if (appVO.isAllowSocial()) {
            if (contentVO.getComments() == 1L) {
                commentsCountText.setText(contentVO.getComments() + " ");
            } else if (contentVO.getComments() > 0L) {
                commentsCountText.setText(contentVO.getComments() + " ");
            }
            likesCountText.setText(contentVO.getLikes() + " ");
        }
        // Items that cannot be recommended lose the recommend button; nothing here shows it again
        // for items that can.
        if (!contentVO.isCan_recommend()) {

            bottomRecommendSection.setVisibility(View.GONE);
        }

    }

    /**
     * The database decides: the like and bookmark icons and the matching flags on contentVO are
     * set from DbManager, overwriting what the parsed content said.
     */
    private void setLikeAndBookmarkState() {

        if (DbManager.getInstance().isLiked(contentVO.getCid())) {
            Utils.logMessage("d", "inside set values", "is data vo fav="
                    + contentVO.isFav());
            likeImage.setImageResource(R.drawable.ic_like_filled);
            contentVO.setFav(true);
        } else {
            Utils.logMessage("d", "inside set values", "is data vo fav="
                    + contentVO.isFav());

            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                likeImage.setImageResource(R.drawable.ic_like_outline);
            } else {
                likeImage.setImageResource(R.drawable.ic_like_outline);
            }


            contentVO.setFav(false);
        }
        if (DbManager.getInstance().isBookmarked(contentVO.getCid())) {
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
            contentVO.setBookMarked(true);
        } else {

            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            } else {
                bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            }

            contentVO.setBookMarked(false);
        }

    }

    /**
     * Sizes the thumbnail and video area to the display width with a fixed ratio, then loads the
     * thumbnail. Phones and portrait tablets use 9:16, so a width of 1080 gives 607; landscape
     * tablets use 5:16, so 1920 gives 600. A tablet in any other orientation keeps the full
     * display height. Any exception is swallowed.
     */
    private void setVideoImage(String thumbUrl, String type) {

        try {
            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = screenWidth * 5 / 16;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenHeight = screenWidth * 9 / 16;

                }
            } else {
                screenHeight = (screenWidth * 9 / 16);
            }
            videoImageLayout.getLayoutParams().height = screenHeight;
            videoImageLayout.getLayoutParams().width = screenWidth;
            videoLayout.getLayoutParams().height = screenHeight;
            videoLayout.getLayoutParams().width = screenWidth;
            this.screenHeight = screenHeight;
            // screenOffset is the part of the display height left below the video area; a display
            // 2160 high with a video area 607 high gives 1553.
            screenOffset = getWindowManager().getDefaultDisplay().getHeight()
                    - screenHeight;
            // For web-type items that are not saved, the download icon is set to the not-saved
            // image.
            if (contentVO.getType().equalsIgnoreCase("wu")
                    || contentVO.getType().equalsIgnoreCase("article")
                    || contentVO.getType().equalsIgnoreCase("embed")) {
                Utils.logMessage("d", "inside set image", "type=" + contentVO.getType());
                if (!downloadedFlag) {
                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                        downloadImage
                                .setImageResource(R.drawable.ic_save_cms_gray);
                    } else {
                        downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                    }
                }
            }

            // "", "NA" and "0" mean no thumbnail and hide the whole video area; a real URL loads
            // through Glide with a placeholder and is center-cropped.
            if (!thumbUrl.equals("") && !thumbUrl.equals("NA")
                    && !thumbUrl.equals("0")) {
                videoLayout.setVisibility(View.VISIBLE);
                Glide.with(this).load(thumbUrl).placeholder(R.drawable.list_video_image_notloaded)
                        .into(videoThumbView);
                videoThumbView.setAdjustViewBounds(true);
                videoThumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops the started service; while a binding is still held, the service keeps running until it
     * is unbound.
     */
    private void stopAudioService() {

        Intent playIntent = new Intent(this, MediaPlayerService.class);
        stopService(playIntent);

    }

    /**
     * Shows the message for 5000 ms. Each call posts its own hide, so a second message shown
     * within 5 s of the first is hidden when the first one's timer fires. progressChecker also
     * uses it for the download hint.
     */
    public final void showBackgroundMessage(String message) {
        try {
            backgroundAudioText.setText(message);
            backgroundAudioText.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                public void run() {
                    backgroundAudioText.setVisibility(View.GONE);
                }
            };
            handler.postDelayed(runnable, 5000);
        } catch (Exception e) {

        }
    }

    /**
     * "s" and "q" items open the same quiz screen; other types do nothing, and any exception is
     * swallowed.
     */
    private void openQuiz() {
        try {
            if (contentVO.getType().equalsIgnoreCase("s")) {
                launchQuizActivity(QuizPagesActivity.class);
            } else if (contentVO.getType().equalsIgnoreCase("q")) {
                launchQuizActivity(QuizPagesActivity.class);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The session item is set before starting so the quiz screen can read it; the result comes
     * back with request code 200. For a cascade quiz the list's DataVO at listItemPosition is
     * stored, otherwise this screen's content, and a refresh_view broadcast tells lists to redraw.
     */
    private void launchQuizActivity(Class activityName) {
        Intent intent = new Intent(this, activityName);
        intent.putExtra("position", listItemPosition);
        intent.putExtra("uid", userId);
        intent.putExtra("isCascadeQuiz", isCascadeQuiz);
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        SessionState.getInstance().setData(contentVO);
        startActivityForResult(intent, 200);
        if (isCascadeQuiz) {
            DataVO placeholderVO = (DataVO) SessionState.getInstance().getContent()
                    .getMap().get(listItemPosition);
            if (placeholderVO != null) {
                DbManager.getInstance().updateData(
                        placeholderVO.getCid(), placeholderVO);
            }
        } else {
            DbManager.getInstance().updateData(contentId,
                    contentVO);
        }
        Utils.sendLocalBroadcast("refresh_view", this, null);
    }

    /**
     * Reads the opened-content record from the "cidInfoPref" file: a missing uid falls back to the
     * DbManager id for this device, a missing search flag to true, and a missing cid to null,
     * which onCreate treats as nothing to show. The cid also becomes SessionState's current cid,
     * which CategoryContentTask reads.
     */
    private void getCidInfoFromPreferences() {
        try {
            SharedPreferences pref = getSharedPreferences("cidInfoPref",
                    Context.MODE_PRIVATE);
            contentId = pref.getString("cid", null);
            listItemPosition = pref.getInt("position", -1);
            userId = pref.getString("uid",
                    DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(VideoPlayerScreen.this)));
            searchFlag = pref.getBoolean("search", true);
            isCascadeQuiz = pref.getBoolean("isCascadeQuiz", false);
            notificationType = pref.getString("notificationType", "");
            SessionState.getInstance().setCurrentCid(contentId);
        } catch (Exception e) {
            Utils
                    .logCrashToFile(
                            9087,
                            "Error in getCidInfoFromPreferences() VideoPlayerScreen :"
                                    + e.toString(),
                            SessionState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
        }
    }

    /**
     * Does nothing unless opening in the browser is enabled in SessionState. A URL ending in
     * ".pdf" goes through an online document viewer, any other URL opens with ACTION_VIEW, and an
     * empty one shows a source-not-found toast. Exceptions, including no app for the intent, are
     * logged.
     */
    private void openInBrowser() {
        try {
            if (SessionState.getInstance().isOpenInBrowserEnabled()) {
                if (contentVO != null) {
                    if (contentVO.getContentUrl().length() > 0
                            && !contentVO.getContentUrl().equalsIgnoreCase("")) {

                        if (contentVO.getContentUrl().substring(
                                contentVO.getContentUrl().lastIndexOf("."),
                                contentVO.getContentUrl().length())
                                .equalsIgnoreCase(".pdf")) {

                            openInGoogleViewer(Uri.parse(contentVO.getContentUrl()));
                        } else {
                            openUrl(contentVO.getContentUrl());
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "fnOpenInBrowser", VideoPlayerScreen.class.getSimpleName());
        }

    }

    /**
     * Prefixes a document viewer address to the URL and opens the result as text/html; when no app
     * can handle it, the ActivityNotFoundException is swallowed.
     */
    private void openInGoogleViewer(Uri path) {

        try {

            String viewer_url = "http://docs.google.com/viewer?url=";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.parse(viewer_url + path), "text/html");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {


        }

    }

    /**
     * Has no catch of its own, so callers handle ActivityNotFoundException; openInBrowser's catch
     * does.
     */
    public final void openUrl(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        startActivity(intent);
    }

    /**
     * Removes the saved-download and data rows for the given cid and tells the download manager
     * screen, whatever item this screen shows.
     */
    private void onContentDeleted(String contentToDelete) {
        DbManager.getInstance().deleteSavedDownload(contentToDelete);

        DbManager.getInstance().deleteRecord(contentToDelete,
                "data", "_cid");
        Bundle info = new Bundle();
        info.putString("cidToDelete", contentToDelete);
        Utils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, info);
        // The icon, flag and files below are this screen's, so they change only when its own
        // content was deleted.
        if (!contentId.equals(contentToDelete)) {
            return;
        }

        // The icon change is posted to the UI thread through uiHandler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!(appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoPlayerScreen.this))) {
                    downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                } else {
                    downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
                }
            }
        });

        downloadSwitchState = "switchedFromDelete";
        if (downloadSwitchState.equalsIgnoreCase("switchedFromDelete")) {
            downloadedFlag = false;
        } else {
            downloadedFlag = true;
        }

        // Only video and audio items have files on disk; those are deleted through
        // DownloadManagerView, and the progress views give way to the download icon.
        if (contentVO.getType().equalsIgnoreCase("v")
                || contentVO.getType().equalsIgnoreCase("audio")) {
            SharedPreferences cidInfo = getSharedPreferences("cidInfoPref",
                    Context.MODE_PRIVATE);
            DownloadManagerView downloadManager = new DownloadManagerView(
                    this, cidInfo);
            downloadManager.deleteDownloadFiles(contentVO, true);
            progressLayout.setVisibility(View.GONE);
            topBarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds something to play in order: the downloaded file on external storage, the one in
     * internal storage, the session item's audio URL, then contentVO's. A local file also reports
     * an access to the server. When neither file exists, the downloading row is removed so the
     * item no longer counts as downloaded.
     */
    private void playAudioContent() {

        if (Utils.isExternalStorageMounted()) {

            // The path is <external storage>/dhq/Audios/<cid>.mp3; the internal copy uses the same
            // layout under getFilesDir.
            String path = StoragePaths.externalStorageDir + "/dhq/Audios/" + contentId + ".mp3";

            File audioSdcard = new File(path);
            if (audioSdcard.exists()) {
                startAudio(audioSdcard.getAbsolutePath());
                String result = requestHelper.buildAccessRequest(userId, contentId,
                        "uid", "cid").toString();
                requestHelper.sendRequest(
                        VideoPlayerScreen.this, result, "VideoAccessed.aspx", true,
                        276);
            } else {

                String path2 = getFilesDir() + "/dhq/Audios/" + contentId + ".mp3";

                File audioInternal = new File(path2);

                if (audioInternal.exists()) {
                    startAudio(audioInternal.getAbsolutePath());
                    String result = requestHelper.buildAccessRequest(userId,
                            contentId, "uid", "cid").toString();
                    requestHelper.sendRequest(VideoPlayerScreen.this,
                            result, "VideoAccessed.aspx", true,
                            276);
                } else {

                    DbManager.getInstance().deleteRecord(contentId,
                            "video_downloading_table", "_videocid");
                    try {
                        // "", "NA" and "null" count as no URL for both sources.
                        if (!SessionState.getInstance().getData().getAudioUrl()
                                .equals("")
                                && !SessionState.getInstance().getData()
                                .getAudioUrl()
                                .equalsIgnoreCase("NA")
                                && !SessionState.getInstance().getData()
                                .getAudioUrl()
                                .equalsIgnoreCase("null")) {
                            startAudio(SessionState.getInstance().getData()
                                    .getAudioUrl());
                        } else if (!contentVO.getAudioUrl().equals(
                                "")
                                && !contentVO.getAudioUrl()
                                .equalsIgnoreCase("NA")
                                && !contentVO.getAudioUrl()
                                .equalsIgnoreCase("null")) {
                            startAudio(contentVO.getAudioUrl());
                        } else {

                            // With nothing to play, the audio controls give way to the play button
                            // and the autoplay request is cancelled.
                            audioLayout.setVisibility(View.GONE);
                            playButtonSection.setVisibility(View.VISIBLE);
                            SessionState.getInstance().setIsLaunched(false);
                            Toast.makeText(
                                            this,
                                            getResources().getString(
                                                    R.string.audio_not_available),
                                            Toast.LENGTH_LONG).show();
                        }

                        // The missing file path is written to the crash file whether or not a URL
                        // was then played.
                        Utils.logCrashToFile(
                                175,
                                "URL " + path2
                                        + " Error:" + path2,
                                SessionState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, null);

                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }

                }
            }

        } else {
            // if sdcard card removed
            if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                    && !SessionState.getInstance().getData().getAudioUrl()
                    .equalsIgnoreCase("NA")
                    && !SessionState.getInstance().getData().getAudioUrl()
                    .equalsIgnoreCase("null")) {
                startAudio(SessionState.getInstance().getData()
                        .getAudioUrl());
            } else if (!contentVO.getAudioUrl().equals("")
                    && !contentVO.getAudioUrl().equalsIgnoreCase(
                    "NA") && !contentVO.getAudioUrl().equalsIgnoreCase("null")) {
                startAudio(contentVO.getAudioUrl());
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.audio_not_available),
                        Toast.LENGTH_SHORT).show();
            }

            // With external storage not mounted, a URL is still tried, and the storage-removed
            // message is shown either way.
            NotificationHandler
                    .routeNotification(VideoPlayerScreen.this,
                            getResources().getString(
                                    R.string.video_playing_error),
                            getResources().getString(
                                    R.string.sdcard_removed),
                            175, 0, false, "");
        }

    }

    /**
     * Looks for the downloaded .mp4 on external storage and then in internal storage, opens the
     * first one found in VideoPlayerDialog and reports the access. With neither present, the
     * downloading row is removed, the play icon reset and a deleted-by-user message shown; there
     * is no streaming fallback here.
     */
    public final void playDownloadedVideo() {

        if (Utils.isExternalStorageMounted()) {

            String sdCardPath = StoragePaths.externalStorageDir + "/dhq/Videos/" + contentId + ".mp4";
            File video = new File(sdCardPath);
            if (video.exists()) {
                openVideoPlayer(video.getAbsolutePath());
                String result = requestHelper.buildAccessRequest(userId, contentId,
                        "uid", "cid").toString();
                requestHelper.sendRequest(
                        VideoPlayerScreen.this, result, "VideoAccessed.aspx", true,
                        276);
            } else {

                String internalStoragePath = getFilesDir() + "/dhq/Videos/" + contentId + ".mp4";

                File video2 = new File(internalStoragePath);

                if (video2.exists()) {
                    openVideoPlayer(video2.getAbsolutePath());
                    String result = requestHelper.buildAccessRequest(userId,
                            contentId, "uid", "cid").toString();
                    requestHelper.sendRequest(VideoPlayerScreen.this,
                            result, "VideoAccessed.aspx", true,
                            276);

                } else {

                    DbManager.getInstance().deleteRecord(contentId,
                            "video_downloading_table", "_videocid");
                    playImage.setBackgroundResource(R.drawable.inside_play);
                    try {
                        NotificationHandler
                                .routeNotification(VideoPlayerScreen.this,
                                        getResources()
                                                .getString(
                                                        R.string.video_playing_error),
                                        getResources().getString(
                                                R.string.content_deleted_by_user),
                                        175, 0, false, "");
                        Utils.logCrashToFile(
                                175,
                                "URL " + internalStoragePath
                                        + " Error:" + internalStoragePath,
                                SessionState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, null);

                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }

                }
            }

        } else {
            // if sdcard card removed
            NotificationHandler
                    .routeNotification(VideoPlayerScreen.this,
                            getResources().getString(
                                    R.string.video_playing_error),
                            getResources().getString(
                                    R.string.sdcard_removed),
                            175, 0, false, "");

        }

    }

    /**
     * Switches on the result code, whatever the request was: 5 finishes, 11 with request 20
     * updates counts from the comments screen, 200 closes through closeActivity, 15 starts a save
     * and 16 opens the quiz.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {

            case 5:

                finish();

                break;
            case 11:
                if (requestCode == 20 && data != null) {
                    final int commentsCount = data.getExtras().getInt(
                            "commentsCount");
                    data.getExtras().getInt("likesCount");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The returned comment count replaces contentVO's and the label only
                            // while social features are on; a count of 0 leaves the label as it
                            // was.
                            if (appVO.isAllowSocial()) {
                                contentVO.setComments(commentsCount);
                                if (commentsCount == 1) {
                                    commentsCountText.setText(commentsCount + " ");
                                } else if (commentsCount > 0) {
                                    commentsCountText.setText(commentsCount + " ");
                                }
                                likesCountText.setText(contentVO.getLikes() + " ");
                            }
                        }
                    });

                }

                break;
            case 200:
                closeActivity();
                break;
            case 15:
                saveContent();
                break;
            case 16:
                openQuiz();
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the local file and item details to VideoPlayerDialog, then stores contentVO and
     * broadcasts refresh_view so lists show the item as opened.
     */
    public final void openVideoPlayer(String videoPath) {
        Intent intent = new Intent(VideoPlayerScreen.this, VideoPlayerDialog.class);
        intent.putExtra("path", videoPath);
        intent.putExtra("position", listItemPosition);
        intent.putExtra("uid", userId);
        intent.putExtra("cid", contentId);
        intent.putExtra("title", contentVO.getTitle());
        intent.putExtra("encrytUrl", contentVO.getMed_url());
        startActivity(intent);
        DbManager.getInstance().updateData(contentId, contentVO);
        Utils.sendLocalBroadcast("refresh_view", this, null);

    }

    /**
     * Stamps the download date and adds the saved-downloads row. When no downloading row exists
     * yet: video, audio and pdf items with a real URL get a row at -1 marked active, ready for
     * startDownloadAfterSave; other items that are neither video nor audio get a row at 100 marked
     * inactive; video or audio without a URL get none. The data row is saved only in that no-row
     * case.
     */
    private void saveToDownloadsTable(long totalBytesRead, long totalSize) {
        contentVO.setContent_downloaddate(Utils.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss"));
        DbManager.getInstance().insertSaveToDownloads(
                SessionState.getInstance().getCurrentCid(), contentVO, totalBytesRead, totalSize);
        if (!DbManager.getInstance().rowExists(contentId,
                "video_downloading_table", "_videocid")) {
            if (!contentVO.getContentUrl().equals("")
                    && !contentVO.getContentUrl().equalsIgnoreCase("NA") && (contentVO.getType().equalsIgnoreCase("audio") || contentVO.getType().equalsIgnoreCase("v") || contentVO.getType().equalsIgnoreCase("pdf"))) {
                DbManager
                        .getInstance()
                        .insertVideoDownloading(
                                contentVO.getCid(),
                                "-1",
                                "true",
                                contentVO.getContentUrl());
            } else if (!contentVO.getType().equalsIgnoreCase("audio") && !contentVO.getType().equalsIgnoreCase("v")) {
                DbManager.getInstance().insertVideoDownloading(contentVO.getCid(), "100", "false", "");
            }
            DbManager.getInstance().saveData(contentVO);
        }
    }

    /**
     * Feeds touches on the scroll list into a GestureDetector. Scroll and fling return false so
     * the list still scrolls by itself, and touchAnchor goes back to -1 when the finger lifts.
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener {

        public float touchAnchor = -1.0F;
        public Context context;
        public GestureDetector gestureDetector;
        public boolean tapEnabled;
        public boolean scrollEnabled;

        public TouchGestureListener(final Context context) {
            this(context, null);
        }

        /**
         * With no detector given, one is built around this listener.
         */
        public TouchGestureListener(final Context context, GestureDetector gestureDetector) {
            if (gestureDetector == null)
                gestureDetector = new GestureDetector(context, this);

            this.context = context;
            this.gestureDetector = gestureDetector;

            tapEnabled = true;
            scrollEnabled = true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapUp(event);

        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchAnchor = -1.0F;
            }
            return gestureDetector.onTouchEvent(event);
        }


    }

    /**
     * Opens the comments screen for this item with request code 20, whose result onActivityResult
     * reads. userId is refreshed from DbManager first, the cid falls back to SessionState's
     * current cid when contentVO has none, and a notification type other than COMMENT_KF or
     * LIKE_KF is sent as empty.
     */
    private void openCommentsDialog(boolean fromNotifications, String notificationType) {
        try {
            Intent dialog = new Intent(VideoPlayerScreen.this, CommentsDialogThemeActivity.class);
            userId = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(VideoPlayerScreen.this));
            dialog.putExtra("uid", userId);
            if (!contentVO.getCid().equals("")) {
                dialog.putExtra("cid", contentVO.getCid());
            } else {
                dialog.putExtra("cid", SessionState.getInstance().getCurrentCid());
            }
            dialog.putExtra("channel_id", channelId);
            dialog.putExtra("likesCount", "" + contentVO.getLikes());
            dialog.putExtra("commentsCount", "" + contentVO.getComments());
            dialog.putExtra("listItemPosition", "" + listItemPosition);
            if (fromNotifications) {
                dialog.putExtra("fromNotifications", true);
            } else {
                dialog.putExtra("fromNotifications", false);
            }
            if (notificationType.equals("COMMENT_KF")) {
                dialog.putExtra("notificationType", "COMMENT_KF");
            } else if (notificationType.equals("LIKE_KF")) {
                dialog.putExtra("notificationType", "LIKE_KF");
            } else {
                dialog.putExtra("notificationType", "");
            }

            startActivityForResult(dialog, 20);
        } catch (Exception e) {
            Utils
                    .logCrashToFile(
                            9087,
                            "Error in openCommentsDialog VideoPlayerScreen :"
                                    + e.toString(), SessionState.getInstance()
                                    .getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
        }
    }

    /**
     * Brings the progress views in line with the database. For a downloading row below 100: online
     * and marked active, a running or starting queue entry gets live progress and any other the
     * queued view; offline or not active gets the paused view. 0 and -1 force the progress row
     * visible at "0%". With no unfinished row, the download icon shows.
     */
    private void checkCurrentDownloadingStatus() {

        int downloadPercent1 = 0;

        try {
            // A failed read is logged and the views stay as they were.
            downloadPercent1 = DbManager.getInstance().getDownloadPercentage(contentId);
            if (DbManager.getInstance().rowExists(contentId,
                    "video_downloading_table", "_videocid")
                    && (downloadPercent1 != 100)) {
                if (Utils.isNetworkConnected(VideoPlayerScreen.this) && (DbManager.getInstance().isVideoDownloadStatusTrue(contentId))) {
                    if (DownloadQueueChecker.isRunning(contentId)
                            || DownloadQueueChecker.isStarting(contentId)) {
                        showDownloadStarted();
                    } else {
                        showDownloadProgress(false);
                    }
                } else {
                    showDownloadProgress(true);
                }
                if (progressLayout != null) {
                    if (downloadPercent1 == 0 || downloadPercent1 == -1) {
                        progressLayout.setVisibility(View.VISIBLE);
                        topBarProgressText.setVisibility(View.VISIBLE);
                        topBarProgressText.setText("0%");
                        downloadImage.setVisibility(View.GONE);

                    }

                }
            } else {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                    topBarProgressText.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "checkCurrentDownloadingStatus", VideoPlayerScreen.class.getSimpleName());
        }

    }

    /**
     * Makes sure a downloading row exists at -1 and active, then starts the download and shows its
     * progress; offline only shows a message.
     */
    public void startDownloadAfterSave(String url) {

        if (Utils.isNetworkConnected(VideoPlayerScreen.this)) {
            if (!DbManager.getInstance().rowExists(contentId,
                    "video_downloading_table", "_videocid")) {
                DbManager.getInstance().insertVideoDownloading(contentId, "-1", "true", url);
            }

            startDownload(url);
            showDownloadProgress(false);
        } else {
            NotificationHandler
                    .routeNotification(VideoPlayerScreen.this,
                            getResources()
                                    .getString(R.string.systemmessage),
                            getResources().getString(R.string.no_connectivity),
                            11, 0, false, "");
        }

    }

    /**
     * click true gives the paused or waiting look: the stored percent goes into the secondary bar,
     * and the primary sits one below it when the row is not active, at 0 otherwise. Example: 40%
     * paused shows secondary 40, primary 39 and "40%" plus the paused string. -1 shows the queued
     * string when three or more downloads sit between 0 and 99, otherwise the initializing string.
     * Exceptions are swallowed.
     */
    private void showDownloadProgress(boolean click) {
        try {
            boolean showToastForPause = !DbManager.getInstance().isVideoDownloadStatusTrue(contentId);
            progressLayout.setVisibility(View.VISIBLE);
            topBarProgressText.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setMax(100);
            downloadProgress = getDownloadPercentage();
            if (click) {
                downloadProgressBar
                        .setSecondaryProgress(downloadProgress);
                if (showToastForPause) {
                    downloadProgressBar
                            .setProgress(downloadProgress - 1);
                } else {
                    downloadProgressBar.setProgress(0);
                }
            } else {
                downloadProgressBar.setProgress(downloadProgress);
                downloadProgressBar.setSecondaryProgress(0);
            }
            // Label text: not active gives the paused string; active and running or starting gives
            // the bare percent in both labels; active but not yet in the queue gives the queued
            // string.
            if (downloadProgress != -1) {
                if (showToastForPause) {
                    progressPercentText.setText((downloadProgress) + "% " + getResources().getString(R.string.paused));
                    topBarProgressText.setText((downloadProgress) + "%");
                } else {
                    if (DownloadQueueChecker.isRunning(contentId)
                            || DownloadQueueChecker.isStarting(contentId)) {
                        progressPercentText.setText((downloadProgress) + "%");
                        topBarProgressText
                                .setText((downloadProgress) + "%");
                    } else {
                        progressPercentText.setText((downloadProgress) + "% " + getResources().getString(R.string.queued));
                    }
                }
            } else {
                if (getDownloadingCount() >= 3) {
                    progressPercentText.setText(getResources().getString(R.string.queued));

                } else {
                    progressPercentText.setText(getResources().getString(R.string.initializing_download));

                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Re-reads the stored percentage: 0 to 99 shows it in the secondary bar with the primary at 0;
     * anything else, such as 100 or -1, hides the progress views and shows the download icon.
     */
    public void refreshDownloadProgress() {

        downloadProgress = DbManager.getInstance().getDownloadPercentage(contentId);

        if (downloadProgress >= 0 && downloadProgress < 100) {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setSecondaryProgress(downloadProgress);
        } else {
            progressLayout.setVisibility(View.GONE);
            topBarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A downloading row without a saved-downloads row is completed here: the item is marked
     * downloaded, the completed icon is shown and the missing row is inserted with 0 and 1.
     */
    private void updateDownloadedState() {
        if (DbManager.getInstance().rowExists(contentVO.getCid(),
                "video_downloading_table", "_videocid")
                && !DbManager.getInstance().rowExists(contentVO.getCid(),
                "saveToDownloads", "_cid")) {
            downloadedBytes = 0L;
            downloadState = 1L;
            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                    || Utils.isDarkModeEnabled(this)) {
                downloadImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_download_completed_24dp));
            } else {
                downloadImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_download_completed_24dp));

            }

            downloadSwitchState = "switchedFromDownloads";
            downloadedFlag = true;
            DbManager.getInstance().insertSaveToDownloads(contentVO.getCid(),
                    contentVO, downloadedBytes, downloadState);
        }
    }

    /**
     * Picks how to play: a download at 100% stops audio and plays the file; while the audio
     * service runs, a call with playRequested unset streams and one with it set binds to the
     * service; otherwise it streams. Play taps clear playRequested first, so a tap goes to
     * streamVideo unless the download is complete.
     */
    public final void playVideo() {

        if (100 == DbManager.getInstance().getDownloadPercentage(contentId)) {
            stopAudio();
            playDownloadedVideo();
        } else if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
            if (!playRequested) {
                streamVideo();
                playRequested = true;
            } else {
                bindAudioService();
            }
        } else {
            streamVideo();
        }
    }

    /* displaying the video by streaming from the saas*/
    public void playStreamingVideo(String stream_url) {
        // Sets up inline playback: a new MediaController anchored to the view, a pause hook that
        // reports watch time, then the URI and start. Any exception shows an error toast, finishes
        // the screen and logs.
        try {

            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setPlaybackListener(new CustomVideoView.PlaybackListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onPause() {
                    // A pause reports lastPlaybackSeconds, which holds a value only after
                    // onBackPressed set it; with 0 and not completed, nothing is sent.
                    reportVideoWatched(false, false, lastPlaybackSeconds);
                }
            });
            videoView.setVideoURI(Uri.parse(
                    stream_url));
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.start();
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Each preparation resets the flag and starts a new checker thread, so the
                    // download hint can show once per prepared stream.
                    downloadPromptShown = false;
                    new Thread(progressChecker).start();

                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player shrinks back and the full duration is reported as
                    // completed.
                    if (mp != null) {
                        int duration = mp.getDuration();
                        setVideoSmallScreen();
                        //completed playing without error so the duration will be full duration
                        reportVideoWatched(true, false, duration);
                    }

                }

            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false tells the player this listener did not handle the error.
                    return false;
                }

            });

        } catch (Exception e) {
            Utils.logMessage("e", "Error", e.getMessage());
            Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.video_cannot_play_tryAgain),
                            Toast.LENGTH_LONG).show();
            finish();

            Utils.logException(e, "", "");
        }
    }

    /**
     * Converts milliseconds to whole seconds, so 95500 becomes 95. A report is sent only for at
     * least one second or a completion; playback stops first, then the server is told through
     * buildVideoWatchedJson. The stored value is cleared in every case, and finishAfter also
     * closes the screen.
     */
    public final void reportVideoWatched(boolean completed, boolean finishAfter, int playbackMillis) {
        int playedSeconds = playbackMillis / 1000;
        this.lastPlaybackSeconds = 0;

        if (playedSeconds > 0 || completed) {
            // Stop the media playback
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            Utils.hitContentAccessed(this,
                    buildVideoWatchedJson(playedSeconds));

        }

        if (finishAfter) {
            finish();
        }
    }

    /**
     * Reads the position first, then pauses and saves it under playbackPositionKey for onResume.
     */
    private void savePlaybackPosition() {
        // store the current playback position
        playbackPosition = videoView.getCurrentPosition();

        if (videoView.isPlaying()) {
            videoView.pause();

        }
        storePlaybackPosition(playbackPosition);
    }

    /**
     * Tries the saved-downloads row first, then the temporary cache. Both paths set loadedFromDb
     * and show the copy, only the saved path sets downloadedFlag and the completed icon, and
     * either one autoplays while isLaunched is set. Errors are logged.
     */
    public final void loadDataFromDB() {
        try {
            downloadsDbEntry = DbManager.getInstance().getSavedDownloadsLongJson(contentId);
            if (downloadsDbEntry.getCidFromDB()
                    .equalsIgnoreCase(contentId)
                    && downloadsDbEntry != null) {
                loadedFromDb = true;
                downloadedFlag = true;
                loadedVO = downloadsDbEntry.fnGetDataVO();
                Utils.logMessage("d", "old item", "showing from downloads table");
                showLoadedData();
                if (DbManager.getInstance().rowExists(contentVO.getCid(),
                        "video_downloading_table", "_videocid")) {
                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                            || Utils.isDarkModeEnabled(this)) {
                        downloadImage
                                .setImageDrawable(getResources()
                                        .getDrawable(R.drawable.ic_download_completed_24dp));
                    } else {
                        downloadImage
                                .setImageDrawable(getResources()
                                        .getDrawable(R.drawable.ic_download_completed_24dp));
                    }
                }


                if (SessionState.getInstance().isLaunched()) {
                    playRequested = true;
                    playVideo();
                }
            } else {
                LongJsonVO dbData = DbManager.getInstance()
                        .getTempLongJson(contentId);
                if (dbData.getCidFromDB()
                        .equalsIgnoreCase(contentId)) {
                    loadedFromDb = true;
                    loadedVO = dbData.fnGetDataVO();
                    Utils.logMessage("d", "article image url=", "" + loadedVO.getThumburl());
                    Utils.logMessage("d",
                            "old item", "showing from cached data");
                    showLoadedData();
                    if (SessionState.getInstance().isLaunched()) {
                        playRequested = true;
                        playVideo();
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "loadDataFromDB",
                    "VideoPlayerScreen");
        }
    }

    /**
     * Stops the audio service only when it is not playing, so audio that is playing keeps going
     * after the screen closes. isLaunched is cleared so no later screen autoplays from it.
     */
    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, actionReceiver);
        if (playerService != null && !playerService.isPlaying()) {
            stopAudioService();
        }
        SessionState.getInstance().setIsLaunched(false);
        super.onDestroy();

        if (descriptionWebView != null) {
            descriptionWebView.destroy();
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }


    }

    @Override
    public void onPause() {
        // The position is saved only while the inline player is visible.
        if (videoView.getVisibility() == View.VISIBLE) {
            savePlaybackPosition();
        }
        Utils.reportScreenSleep(this);
        super.onPause();
        if (descriptionWebView != null) {
            descriptionWebView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        // The content id is read from preferences only while none is set, so an item opened from
        // here, for example by an up-next tap, does not replace this screen's id.
        if (contentId == null) {
            getCidInfoFromPreferences();
        }
        // The current cid is given to StoragePaths while the screen is in front; onStop clears it.
        StoragePaths.setCurrentCid(contentId);
        registerActionReceiver();
        Utils.initSessionCallback();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        cellularPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);
        int currentOrientation = getResources().getConfiguration().orientation;
        super.onResume();
        if (descriptionWebView != null) {
            descriptionWebView.resumeTimers();
        }
        // Download views are refreshed on each resume because downloads go on while the screen is
        // hidden.
        if (contentVO != null) {
            checkCurrentDownloadingStatus();

        }

        // Inline playback restarts at the position saved in onPause, with the buffering label
        // shown until progressChecker hides it.
        if (videoViewContainer.getVisibility() == View.VISIBLE && videoView != null) {
            int savedPosition = PreferenceManager.getDefaultSharedPreferences(this).
                    getInt(playbackPositionKey, 0);


            try {
                bufferingText.setText(getResources().getString(R.string.BufferingText_Please_wait));

                bufferingText.setVisibility(View.VISIBLE);
                videoView.start();
                videoView.seekTo(savedPosition);
                audioSeekBar.setProgress(savedPosition);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        }


    }

    /**
     * Swaps the play button for the audio controls. With the service running, the screen binds and
     * serviceConnection decides what happens; otherwise playback is loaded from scratch.
     */
    public final void showAudioPlayer() {
        playAudioLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.VISIBLE);
        playButtonSection.setVisibility(View.GONE);
        if (Utils.isServiceRunning(this,
                MediaPlayerService.class.getName())) {
            bindAudioService();
        } else {
            checkForPlayOrBufferAudio();
        }
    }

    /**
     * A set audioUrl with a running service means this screen already started the audio, so the
     * tap toggles. Otherwise, a service holding another cid is stopped, unbound and shut down
     * before this item's audio is looked up.
     */
    private void checkForPlayOrBufferAudio() {
        try {
            if (audioUrl != null
                    && Utils.isServiceRunning(VideoPlayerScreen.this,
                    MediaPlayerService.class
                            .getName())) {
                toggleAudioPlayback();

            } else {
                if (Utils.isServiceRunning(VideoPlayerScreen.this,
                        MediaPlayerService.class.getName())) {
                    if (playerService != null) {
                        // A service already on this cid is kept, and playAudioContent then reaches
                        // it through startAudio, which toggles it.
                        if (!playerService.getCurrentCid().equalsIgnoreCase(contentId)) {
                            if (playerService.isPlaying()) {
                                stopAudio();
                            }

                            unbindAudioService();
                            stopAudioService();
                        }
                    }
                }
                playAudioContent();
            }
        } catch (Exception e) {
            Utils.logException(e, "checkForPlayOrBufferAudio", VideoPlayerScreen.class.getSimpleName());
        }

    }

    /**
     * Pauses or resumes the bound service and flips the icon. Requires playerService to be set; a
     * call from the receiver before binding throws and is swallowed there. Resuming a streamed URL
     * shows the buffering label, and every resume restarts the tick loop and shows the background
     * hint.
     */
    private void toggleAudioPlayback() {

        if (playerService.isPlaying()) {
            playAudioImage.setImageResource(R.drawable.ic_play_arrow_gray_24);
            stopForegroundNotification();
            playerService.pause();
        } else {
            if (audioUrl != null
                    && (audioUrl.contains("http://") || audioUrl
                    .contains("https://"))) {
                audioBufferingText.setVisibility(View.VISIBLE);
            }
            playAudioImage.setImageResource(R.drawable.ic_pause_gray_24);
            playerService.play();
            // play may fail to start, so the foreground notification is posted only once the
            // service reports it is playing.
            if (playerService.isPlaying()) {
                // if started successfully then only send the notification
                showMediaNotification(contentId,
                        "audio",
                        SessionState.getInstance().getData().getTitle(),
                        getResources().getString(R.string.mediaplaying),
                        1, false, false);
            }
            startAudioProgressUpdates();
            showBackgroundMessage(getResources().getString(R.string.audio_will_play_in_background));
        }

    }

    /**
     * Records the path in audioUrl. Without a running service it starts and binds one; with one
     * running it toggles instead. Exceptions are swallowed.
     */
    public final void startAudio(String path) {
        try {
            audioUrl = path;
            if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                showBackgroundMessage(getResources().getString(R.string.audio_will_play_in_background));
                // The network is required only for a streamed URL. A downloaded file plays offline.
                if (Utils.isNetworkConnected(this)
                        || !(audioUrl.contains("http://") || audioUrl.contains("https://"))) {
                    if (audioUrl.contains("http://") || audioUrl.contains("https://")) {
                        audioBufferingText.setVisibility(View.VISIBLE);
                    }
                    // The service is started before the bind so it outlives the binding and keeps
                    // playing when the screen goes away.
                    startAudioService(path, "action.PLAY");
                    bindAudioService();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_connected),
                            Toast.LENGTH_LONG).show();
                    backgroundAudioText.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.GONE);
                    playButtonSection.setVisibility(View.VISIBLE);
                }
            } else {
                toggleAudioPlayback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Puts the playing service in the foreground with an ongoing notification whose tap reopens
     * this screen; with priority 1 the intent carries the content id under "activitytolaunch",
     * which onCreate reads to reopen that item. FLAG_UPDATE_CURRENT keeps one pending intent and
     * replaces its extras.
     */
    public final void showMediaNotification(String nextActivityToLaunch, String contentTypeToLaunch,
                    String titleToShow, String contentToShow, int priority,
                    boolean loadInGeneralActivity, boolean ongoingStatus) {
        try {

            Intent nextActivity = new Intent(this, VideoPlayerScreen.class);
            nextActivity.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            if (nextActivityToLaunch != null && priority == 1) {
                nextActivity.putExtra("activitytolaunch", nextActivityToLaunch);
                nextActivity.putExtra("content_type", contentTypeToLaunch);
            }
            // setPackage keeps the tap intent inside this app.
            nextActivity.setPackage(this.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    24,
                    nextActivity,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);

            String tickerText = getResources().getString(R.string.mediaplaying_alert)
                    + " " + getResources().getString(R.string.app_name);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "112")
                    .setContentIntent(pendingIntent)
                    .setContentTitle(titleToShow)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis()).setOngoing(true)
                    .setPriority(priority).setContentText(contentToShow);
            // The small icon depends on the SDK level, with one image from 23 up and another
            // below.
            if (Utils.getSdkVersion() >= 23) {
                builder.setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setSmallIcon(R.drawable.iconbw);
            }
            Notification note = builder.build();

            // stopForegroundNotification later removes this notification together with the
            // foreground state.
            playerService.startForeground(24, note);

        } catch (Exception e) {
            Utils.logException(e, "sendNotificationAbove", "VideoPlayerScreen");
        }
    }

    /**
     * After a successful save: completed icon, downloadedFlag set, and a saved message for items
     * other than video and audio, whose progress is shown instead.
     */
    private void onContentSaved() {
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                || Utils.isDarkModeEnabled(this)) {
            downloadImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_download_completed_24dp));
        } else {
            downloadImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_download_completed_24dp));
        }
        downloadSwitchState = "switchedFromDownloads";

        if (!contentVO.getType().equals("v")) {
            if (!contentVO.getType().equals("audio")) {
                NotificationHandler
                        .routeNotification(VideoPlayerScreen.this,
                                getResources().getString(R.string.saved_title),
                                getResources().getString(R.string.saved_message),
                                11, 0, false, "");
            }
        }
        if (downloadSwitchState.equalsIgnoreCase("switchedFromDelete")) {
            downloadedFlag = false;
        } else {
            downloadedFlag = true;
        }

    }

    /**
     * Builds {"type":"videoWatched","data":{uid,channelid,cid,time_spent,watch_from:"App"}} with
     * time_spent in seconds as text; an error leaves fields out without logging.
     */
    private String buildVideoWatchedJson(int lastPlaybackSeconds) {
        JSONObject Json = new JSONObject();
        JSONObject data = new JSONObject();
        try {

            Json.put("type", "videoWatched");
            data.put("uid",
                    DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(VideoPlayerScreen.this)));
            data.put("channelid",
                    DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(VideoPlayerScreen.this),
                            VideoPlayerScreen.this));
            data.put("cid", contentId);
            data.put("time_spent", "" + lastPlaybackSeconds);
            data.put("watch_from", "App");
            Json.put("data", data);
        } catch (Exception e) {

        }

        return Json.toString();

    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        // The priority only matters for ordered delivery. The receiver is registered on every
        // resume, after the earlier registration is dropped, and unregistered in onDestroy.
        filter.setPriority(1);
        // Covers download events, audio play and stop, delete and save results, bookmark results,
        // like updates and the app-wide close.
        filter.addAction("Start_Download");
        filter.addAction("Stop_Download");
        filter.addAction("action_update_likes_views_on_list");
        filter.addAction("action_progress_update");
        filter.addAction("action.PLAY");
        filter.addAction("action.STOP");
        filter.addAction("action_delete_content");
        filter.addAction("action_no_delete_content");
        filter.addAction("Update_DownloadMAnager");
        filter.addAction("Refresh_Update_Also_Seen_Count");
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("action_bookmark_successful");
        filter.addAction("action_bookmark_unsuccessful");
        filter.addAction("action_save_successfull");
        filter.addAction("action_save_unsuccessfull");
        filter.addAction("action_Delete_successfull");
        filter.addAction("action_Delete_unsuccessfull");
        Utils.unregisterLocalReceiver(this, actionReceiver);
        Utils.registerLocalReceiver(this, filter, actionReceiver);

    }

    /**
     * Resumes from the stored percentage; offline it does nothing.
     */
    public void startDownload(String url) {
        if (Utils.isNetworkConnected(this)) {
            VideoDownloadManager downloadManager = new VideoDownloadManager(
                    VideoPlayerScreen.this);
            downloadManager.startDownload(VideoPlayerScreen.this, contentId,
                    DbManager.getInstance().getDownloadPercentage(contentId), url,
                    contentVO, 2);
        }
    }

    public boolean isDownloading() {
        return DbManager.getInstance().isVideoDownloadStatusTrue(contentId);
    }

    public boolean isDownloadPaused() {
        return DbManager.getInstance().isVideoDownloadPending(contentId);
    }

    public int getDownloadPercentage() {
        downloadProgress = DbManager.getInstance().getDownloadPercentage(contentId);
        return downloadProgress;
    }

    /**
     * Counts downloads whose stored percentage is 0 to 99, so rows still at -1 are not counted;
     * showDownloadProgress shows the queued string at three or more.
     */
    private int getDownloadingCount() {
        ArrayList downloadingCids = DbManager.getInstance().getDownloadingVideoIds();
        int count = 0;
        for (int i = 0; i < downloadingCids.size(); i++) {
            String cid = (String) downloadingCids.get(i);
            int downloadingProgress = DbManager.getInstance().getDownloadPercentage(cid);
            if (downloadingProgress >= 0 && downloadingProgress < 100) {
                count++;
            }
        }
        return count;
    }

    /**
     * In the inline player, back leaves full screen and reports the watched time instead of
     * closing, and a position of 0 keeps the earlier value. Otherwise the screen closes through
     * closeActivity.
     */
    @Override
    public void onBackPressed() {
        if (videoViewContainer.getVisibility() == View.VISIBLE) {
            int progress = videoView.getCurrentPosition();
            if (progress > 0) {
                lastPlaybackSeconds = progress;
            }
            setVideoSmallScreen();
            reportVideoWatched(false, false, lastPlaybackSeconds);
        } else {
            closeActivity();
        }
    }

    /**
     * A new intent for this screen is handled by finishing and starting a fresh instance, so
     * onCreate reads the new extras.
     */
    @Override
    public void onNewIntent(Intent launchAppIntent) {
        Utils.reportScreenSleep(this);
        finish();
        startActivity(launchAppIntent);
        super.onNewIntent(launchAppIntent);
    }

    /**
     * Re-sizes the video area for the new orientation. Landscape gives the content the full
     * display width and sets the screen-state helper to state 0 and disabled; portrait gives it
     * MATCH_PARENT.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoImage(contentVO.getThumburl(),
                contentVO.getType());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeContentWidth();
            ScreenStateHelper helper = ScreenStateHelper
                    .getInstance(this);
            helper.setState(0);
            helper.setEnabled(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    private void setLandscapeContentWidth() {
        int landScapeScreenWidth = getWindowManager().getDefaultDisplay()
                .getWidth();
        contentLayout
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        landScapeScreenWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Handles the local broadcasts set up in registerActionReceiver; an exception in any branch,
     * such as a missing bundle extra, is swallowed.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                if (intent.getAction().equals("Start_Download")) {
                    showDownloadStarted();
                } else if (intent.getAction().equals("action_progress_update")) {
                    // Progress arrives in a nested Bundle under "bundle", with the percent under
                    // "action_progress_update".
                    Bundle info = intent.getExtras();
                    Bundle data = info.getBundle("bundle");
                    int progress = data.getInt("action_progress_update");
                    updateDownloadProgress(progress);

                } else if (intent.getAction().equals("Stop_Download")) {
                    refreshDownloadProgress();
                } else if (intent.getAction().equals(
                        "action_update_likes_views_on_list")) {
                    setLikesData();

                } else if (intent.getAction().equals("action.PLAY")) {
                    toggleAudioPlayback();
                } else if (intent.getAction().equals("action.STOP")) {
                    stopAudio();
                } else if (intent.getAction().equals("action_delete_content")) {
                    // The delete request goes out once per screen creation.
                    if (deleteContentPending) {
                        String requestJson = Utils.buildDownloadContentDeleteJson(
                                VideoPlayerScreen.this, contentId);
                        Utils.hitGenericApi(
                                VideoPlayerScreen.this, "downloadContentDelete", requestJson,
                                "ContentDownload.aspx", 276);
                        deleteContentPending = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // A declined delete puts the completed icon back.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                    || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
                                downloadImage.setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.ic_download_completed_24dp));
                            } else {
                                downloadImage.setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.ic_download_completed_24dp));
                            }
                        }
                    });
                } else if (intent.getAction().equals("action_Delete_successfull")) {
                    Bundle info = intent.getExtras();
                    Bundle data = info.getBundle("bundle");
                    String cidToDelete = data.getString("cidToDelete");
                    onContentDeleted(cidToDelete);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                } else if (intent.getAction().equals("action_delete_content")) {

                } else if (intent.getAction().equals("action_save_successfull")) {
                        // On a successful save: write the download rows, update the icon and flag,
                        // start the file download from urlToDownload, and mark the item as a
                        // download. startDownloadAfterSave creates a downloading row only when
                        // saveToDownloadsTable did not.
                        downloadedBytes = 0L;
                        downloadState = 1L;
                        Bundle info = intent.getExtras();
                        Bundle data = info.getBundle("bundle");

                        String urlToDownloadContent = data
                                .getString("urlToDownload");

                        data.getString("cidToDelete");

                        saveToDownloadsTable(downloadedBytes, downloadState);
                        onContentSaved();
                        startDownloadAfterSave(urlToDownloadContent);
                        DbManager.getInstance().setIsDownloads(
                                SessionState.getInstance().getCurrentCid(), 1L);

                } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_content_not_saved));

                } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }



                //User tapped on already bookmarked button.
                if (intent.getAction().equals("action_bookmark_unsuccessful")
                        && intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
                    // Checked after the chain above. With itemPosition -1 the bookmark came from
                    // this screen, and the local bookmark row and icon are flipped to the opposite
                    // of what the database holds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DbManager.getInstance().isBookmarked(contentId)) {
                                DbManager.getInstance().saveBookmark(contentId, 0);
                                if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                        || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                } else {
                                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                                }
                                contentVO.setBookMarked(false);
                            } else {
                                DbManager.getInstance().saveBookmark(contentId, 1);
                                bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                                contentVO.setBookMarked(true);
                            }
                        }
                    });
                }


            } catch (Exception e) {

            }
        }

    }

    /**
     * Stops audio and clears autoplay, then refuses to stream on OS versions starting "2.2" or
     * "2.3". Online, it enters full screen and plays the cached URL or asks StreamUrlTask for one;
     * offline, it only shows a message.
     */
    public final void streamVideo() {
        stopAudio();
        SessionState.getInstance().setIsLaunched(false);
        if (!(Utils.getOsVersionString().startsWith("2.3")
                || Utils.getOsVersionString().startsWith("2.2"))) {
            if (Utils.isNetworkConnected(VideoPlayerScreen.this)) {
                setVideoFullScreen();
                if (!streamUrl.equals("")) {
                    bufferingText.setVisibility(View.VISIBLE);
                    playStreamingVideo(streamUrl);
                } else {

                    new StreamUrlTask(VideoPlayerScreen.this, contentId)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                Toast.makeText(this,
                                getResources().getString(R.string.internet_not_connected),
                                Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.streaming_not_available_plz_download_video),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the top bar, thumbnail and scroll list, shows the player container and unlocks the
     * orientation.
     */
    public final void setVideoFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        topBarSection.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        scrollListView.setVisibility(View.GONE);
        videoViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops playback, drops the media controller and restores the normal layout: phones lock to
     * portrait, tablets size the content for their orientation. All steps share one try, so an
     * exception in one skips the rest and is only logged.
     */
    public final void setVideoSmallScreen() {
        try {
            if (mediaController.getVisibility() == View.VISIBLE)
                mediaController.hide();

            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            mediaController = null;
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setLandscapeContentWidth();
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        contentLayout
                                .setLayoutParams(new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }

            videoViewContainer.setVisibility(View.GONE);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setVisibility(View.GONE);
            topBarSection.setVisibility(View.VISIBLE);
            bottomButtonSection.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            scrollListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Utils.logMessage("e", "setVideoSmallScreen", e.getMessage());
        }
    }

    /**
     * Moves the session item's like count by one in the direction the database now shows, and sets
     * the icon to match.
     */
    private void setLikesData() {

        // update likes
        try {
            if (DbManager.getInstance().isLiked(contentVO.getCid())) {

                SessionState.getInstance().getData()
                        .setLikes((SessionState.getInstance().getData().getLikes() + 1L));
                contentVO.setFav(true);

                uiHandler.post(new Runnable() {
                    public void run() {
                        likeImage
                                .setImageResource(R.drawable.ic_like_filled);
                    }
                });

            } else if (!DbManager.getInstance().isLiked(contentVO.getCid())) {

                SessionState.getInstance().getData()
                        .setLikes((SessionState.getInstance().getData().getLikes() - 1L));
                contentVO.setFav(false);

                uiHandler.post(new Runnable() {
                    public void run() {

                        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
                            likeImage.setImageResource(R.drawable.ic_like_outline);

                        } else {
                            likeImage.setImageResource(R.drawable.ic_like_outline);

                        }

                    }
                });

            }
        } catch (Exception e) {
            Utils.logException(e, "setLikesData", VideoPlayerScreen.class.getSimpleName());
        }

    }

    /**
     * Tells lists the item was seen at listItemPosition and returns a result when a like changed,
     * then finishes even if those steps fail.
     */
    private void closeActivity() {
        try {

            Bundle data = new Bundle();
            data.putInt("itemPosition", listItemPosition);
            data.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, data);

            updateResultIfLiked();

        } catch (Exception e) {
            Utils
                    .logCrashToFile(
                            9087,
                            "Error in closeActivity VideoPlayerScreen :"
                                    + e.toString(), SessionState.getInstance()
                                    .getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
        }
        finish();
    }

    public void showDownloadStarted() {
        showDownloadProgress(false);
        updateDownloadProgress(getDownloadPercentage());

    }

    /**
     * Nothing is returned when no like changed.
     */
    public final void updateResultIfLiked() {
        if (!likeAction.equalsIgnoreCase("")) {
            setResultData(-1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the cid given to StoragePaths in onResume and saves the list info before stopping.
     */
    @Override
    public void onStop() {
        StoragePaths.setCurrentCid(null);
        saveCidInfo();
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Drops the reference so a later createFilterDialog builds a new dialog.
        if (filterDialog != null) {
            filterDialog = null;
        }
    }

    /**
     * Picks the full-screen icon for the current orientation.
     */
    private void updateFullScreenIcon() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case 6:
            case Configuration.ORIENTATION_LANDSCAPE:
                fullScreenImage.setImageResource(R.drawable.ic_portrait_to_landscape);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
                fullScreenImage.setImageResource(R.drawable.ic_landscape_to_portrait);
                break;
            default:
                break;
        }
    }

    private void setLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        updateFullScreenIcon();
    }

    private void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        updateFullScreenIcon();
    }

    /**
     * Creation order: read the launch extras, then the content id; with an id, set the layout,
     * config and views, mark any local copy, start the detail load and open comments for a comment
     * or like notification; without one, tell the list and finish. Then the saved position is
     * reset, a running audio service is bound and the orientation listener starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent launchActivityIntent = getIntent();
        super.onCreate(savedInstanceState);
        DatabaseHelper.getInstance(this);
        Utils.requestGarbageCollection();
        AppUiHelper.applyStatusBarColor(this);
        try {

            actionReceiver = new ActionReceiver();
            requestHelper = new ApiClient(this);
            // launched from a notification that belongs to a content
            if (launchActivityIntent != null
                    && launchActivityIntent.getExtras() != null
                    && launchActivityIntent.hasExtra("activitytolaunch")) {
                // The notification's content id becomes the current cid and is saved as the opened
                // content, so getCidInfoFromPreferences below picks it up.
                String launchContentId = launchActivityIntent.getExtras().getString("activitytolaunch");
                SessionState.getInstance().setCurrentCid(launchContentId);
                Utils.saveOpenedContentPrefs(this,
                        getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), launchContentId,
                        "",
                        listItemPosition,
                        null);
            }

            getCidInfoFromPreferences();
            if (contentId != null) {
                // The theme is switched before setContentView, because a theme set afterwards does
                // not apply to views already inflated.
                if ((SessionState.getInstance().getData().getType().equalsIgnoreCase("ig"))) {
                    setTheme(android.R.style.Theme_NoDisplay);
                }
                setContentView(R.layout.video_player_screen);
                appVO = SessionState.getInstance().getMeta().getApplicationVO();

                if (!getResources().getBoolean(R.bool.isTablet)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                initViews();
                progressLayout.setVisibility(View.GONE);
                topBarProgressText.setVisibility(View.GONE);
                channelId = DbManager.getInstance().getChannelId(
                        SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logMessage("d", "channelId =", "==" + channelId);
                Utils.logMessage("d", "saved cid =", "==" + contentId);
                loadedVO = new DataVO();
                // check whether the current content is saved to downloads table or not
                downloadsDbEntry = DbManager.getInstance().getSavedDownloadsLongJson(
                        contentId);
                // A saved-downloads row marks the item as locally available and downloaded; a
                // temporary-cache row marks it only as available. These flags change how
                // CategoryContentTask handles errors.
                if (downloadsDbEntry.getCidFromDB().equalsIgnoreCase(contentId)
                        && downloadsDbEntry != null) {
                    Utils.logMessage("d", "old item", "showing from downloads table");
                    loadedFromDb = true;
                    downloadedFlag = true;
                    if (DbManager.getInstance().rowExists(contentId,
                            "video_downloading_table", "_videocid")) {
                        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                                || Utils.isDarkModeEnabled(this)) {
                            downloadImage.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_download_completed_24dp));
                        } else {
                            downloadImage.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_download_completed_24dp));
                        }
                    }
                } else {
                    LongJsonVO dbData = DbManager.getInstance()
                            .getTempLongJson(contentId);
                    if (dbData.getCidFromDB()
                            .equalsIgnoreCase(contentId)) {
                        Utils.logMessage("d", "old item", "showing from cached data");
                        loadedFromDb = true;
                    }
                }
                contentLoadTask = new CategoryContentTask();
                contentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
                    openCommentsDialog(true, "COMMENT_KF");
                } else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
                    openCommentsDialog(true, "LIKE_KF");
                }
            } else {
                // Without an id, the list is asked to load the item at its position, and the
                // screen closes with a message.
                if (listItemPosition != -1) {
                    Bundle info = new Bundle();
                    info.putInt("itemPosition", listItemPosition);
                    Utils.sendLocalBroadcast("load_specific_cid", this, info);
                }

                Toast.makeText(
                                VideoPlayerScreen.this,
                                getResources().getString(R.string.went_wrong_try_again),
                                Toast.LENGTH_LONG).show();
                finish();
            }

            // A new screen starts its video position at 0, so a position saved by an earlier
            // screen is not reused.
            storePlaybackPosition(0);

            // Without autoplay, a running service is bound so the audio controls show its state.
            if (!SessionState.getInstance().isLaunched()) {
                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                    bindAudioService();
                }
            }
            deleteContentPending = true;

            // Reacts to physical rotation near 90 or 270 degrees while system auto-rotate is on by
            // handing the orientation back to the sensor, unless the full-screen button caused the
            // change.
            orientationListener = new OrientationEventListener(this,
                    3) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if ((isNear(orientation, 90, 10) || isNear(orientation, 270, 10))
                            && isAutoRotateEnabled()) {
                        if (fullScreenRequested) {
                            // skip this change, it came from the full screen button
                            fullScreenRequested = false;

                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            updateFullScreenIcon();
                        }
                    }
                }

                // The window excludes both ends: with target 90 and threshold 10, 85 counts while
                // 80 and 100 do not.
                public final boolean isNear(int orientation, int targetOrientation, int threshold) {
                    return orientation > (targetOrientation - threshold)
                            && orientation < (targetOrientation + threshold);
                }
            };

            int orientation = getResources().getConfiguration().orientation;
            // The icon is set once here from the orientation at creation; later changes go through
            // updateFullScreenIcon.
            switch (orientation) {
                case 6:
                case Configuration.ORIENTATION_LANDSCAPE:
                    fullScreenImage.setImageResource(R.drawable.ic_landscape_to_portrait);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                case Configuration.ORIENTATION_SQUARE:
                    fullScreenImage.setImageResource(R.drawable.ic_portrait_to_landscape);
                    break;
                default:
                    break;
            }

            orientationListener.enable();

        } catch (Exception e) {

            Utils.logException(e, "", "");
            Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.went_wrong_try_again),
                            Toast.LENGTH_LONG).show();
            Utils
                    .logCrashToFile(
                            9087,
                            "Error in VideoPlayerScreen :"
                                    + e.toString(), SessionState.getInstance()
                                    .getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
            finish();
        }
    }

    public final void promptDownload() {
        String message = getResources()
                .getString(R.string.notification_message_content);
        showFilterDialog(message, false);
    }

    private void showFilterDialog(String message, boolean notification) {
        // Play stays disabled while the dialog is open; only the dialog's second button enables it
        // again.
        setPlayEnabled(false);
        createFilterDialog(message);
    }

    public void setPlayEnabled(boolean switchState) {
        playImage.setEnabled(switchState);
    }

    /**
     * Shows the download dialog only when nothing is stored for the item: a percentage of 0 or
     * less and no saved-downloads row. The first button sends the save request with the URL picked
     * in the dialog, and success arrives later as action_save_successfull; the second only enables
     * play again.
     */
    public final void createFilterDialog(String message) {
        try {
            if (DbManager.getInstance().getDownloadPercentage(contentVO.getCid()) <= 0
                    && !DbManager.getInstance().rowExists(contentVO.getCid(), "saveToDownloads", "_cid")) {
                filterDialog = new Dialog(this, android.R.style.Theme_Dialog);
                // The dialog cannot be cancelled with back, so one of its two buttons has to close
                // it.
                filterDialog.setCancelable(false);
                filterDialog.getWindow().setFlags(32, -16777216);
                filterDialog.requestWindowFeature(1);
                VideoQualityDialog qualityDialog = new VideoQualityDialog(this, filterDialog, message, contentVO);
                qualityDialog.setupView(R.layout.videofilter);
                filterDialog.setContentView(qualityDialog.getRootView());
                filterDialog.show();
                filterDialog.setOnDismissListener(this);
                qualityDialog.getTypeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String request = Utils.putSaveToDBJson(VideoPlayerScreen.this, contentId, "KB");
                        Utils.hitGenericApiWithData(VideoPlayerScreen.this, "saveToDb", request, "ContentDownload.aspx",
                                276, VideoQualityDialog.selectedUrl);
                        filterDialog.dismiss();
                    }
                });
                qualityDialog.getCategoryButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setPlayEnabled(true);
                        filterDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            Utils.logException(e, "createFilterDialog", VideoPlayerScreen.class.getSimpleName());
        }
    }

    /**
     * The parameter is the loaded content, not the upNextVO field; "null" and "" skip the fetch.
     */
    private void hitUpNextContentTask(DataVO upNextVO) {
        try {
            if (!(upNextVO.getUpNextCid().equalsIgnoreCase("null")) && !(upNextVO.getUpNextCid().equals(""))) {
                UpNextContentTask task1 = new UpNextContentTask(this, upNextVO.getUpNextCid());
                task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        } catch (Exception e) {

            Utils.logException(e, "hitUpNextContentTask", "VideoPlayerScreen");

        }
    }

    /**
     * Shows the up-next card for the parsed item, with a label, a size text and a colour by type.
     * An unknown type makes valueOf throw IllegalArgumentException after the card is already
     * visible, and the outer catch logs it. Without a cid, all up-next fields are cleared.
     */
    public void setUpNextItem() {
        try {
            if (!(upNextVO.getCid().equalsIgnoreCase("null")) && !(upNextVO.getCid().equalsIgnoreCase(""))) {
                upNextCid = upNextVO.getCid();
                upNextTitle = upNextVO.getTitle();
                upNextThumbUrl = upNextVO.getThumburl();
                upNextPosition = -1;

                // The user name comes from the session user, not from the up-next item.
                upNextUserName = SessionState.getInstance().getMeta().getUserVO().getName();
                youMightLikeTitle.setText(upNextTitle);
                if (upNextCid != null) {
                    youMightBeInterestedSection.setVisibility(View.VISIBLE);
                }

                // The type is upper-cased to match the enum constants, so "v" becomes V.
                Utils.TypeEnumaration typeEnum = Utils.TypeEnumaration
                        .valueOf(upNextVO.getType()
                                .toUpperCase());

                switch (typeEnum) {
                    case S:
                    case FORM:
                        typeText.setText(getResources().getString(R.string.srv));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime()
                                    + getResources().getString(R.string.Qs));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                        break;
                    case Q:
                        typeText.setText(getResources().getString(R.string.quz));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime()
                                    + getResources().getString(R.string.Qs));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                        break;
                    case AUDIO:
                        typeText.setText(getResources().getString(R.string.aud));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
                        break;
                    case V:
                        typeText.setText(getResources().getString(R.string.vid));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
                        break;
                    case IG:
                        typeText.setText(getResources().getString(R.string.Img));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime() + " "
                                    + getResources().getString(R.string.Imgs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
                        break;
                    case P:
                        typeText.setText(getResources().getString(R.string.sld));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime() + getResources().getString(R.string.slds));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                        break;
                    // PDF shows the audio size field instead of a duration.
                    case PDF:
                        typeText.setText(getResources().getString(R.string.Pdf));

                        minsText.setText(upNextVO.getAudio_size());

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                        break;
                    case N:
                        typeText.setText(getResources().getString(R.string.art));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case ARTICLE:
                        typeText.setText(getResources().getString(R.string.Url));
                        if (upNextVO.getTime() != null
                                && !upNextVO.getTime().equals("")
                                && !upNextVO.getTime()
                                .equalsIgnoreCase("null")) {
                            minsText.setText(upNextVO.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case EMBED:
                        typeText.setText(getResources().getString(R.string.Url));

                        minsText.setText("");

                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;

                    // Enum constants without a case hide the colour strip.
                    default:
                        youMightBackground.setVisibility(View.GONE);
                        break;
                }
            } else {
                upNextUserName = null;
                upNextThumbUrl = null;
                upNextTitle = null;
                upNextCid = null;
                upNextPosition = -1;
            }
            // A null title, as after the clearing branch, throws here and is logged, and
            // youMightEnabled keeps its value.
            try {
                if (upNextTitle.equalsIgnoreCase("null")) {
                    youMightEnabled = false;
                } else if (upNextTitle.equals("")) {
                    youMightEnabled = false;
                }
            } catch (Exception e) {

                Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
            }
        } catch (Exception e) {

            Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
        }
    }

    /**
     * Dispatches taps by view id from the views registered in initViews.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backSection:
                // Back reports the watched time and finishes, then closeActivity sends its
                // broadcast and finishes again.
                reportVideoWatched(false, true, lastPlaybackSeconds);
                closeActivity();
                break;
            case R.id.bottomRecommendSection:
                // Recommending needs the network; opening the user list also stops inline playback
                // and shows the thumbnail again.
                if (Utils.isNetworkConnected(this)) {

                    if (contentVO.isCan_recommend()) {

                        Intent intent = new Intent(this, UserListActivity.class);
                        intent.putExtra("ContentId", contentVO.getCid());
                        startActivity(intent);
                        videoView.stopPlayback();
                        mediaController = null;
                        videoLayout.setVisibility(View.VISIBLE);
                        videoViewContainer.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();

                    }

                } else {
                    NotificationHandler
                            .routeNotification(this,
                                    getResources()
                                            .getString(R.string.systemmessage),
                                    getResources().getString(R.string.no_connectivity),
                                    11, 0, false, "");
                }
                break;
            case R.id.btn_Inside_BookmarkSection:
                // The icon, the flag and the database change first, then setBookmark is sent with
                // status 0 or 1; a failure reply arrives as action_bookmark_unsuccessful.
                if (contentVO.isBookMarked()) {

                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                            || Utils.isDarkModeEnabled(VideoPlayerScreen.this)) {
                        bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
                    } else {
                        bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);

                    }

                    contentVO.setBookMarked(false);
                    DbManager.getInstance().saveBookmark(contentVO.getCid(), 0);
                    String jsonRequest = "";
                    try {

                        JSONObject jObject = new JSONObject();
                        JSONObject inJson = new JSONObject();

                        jObject.put("type", "setBookmark");

                        inJson.put("channel_id", this.channelId);
                        inJson.put("uid", this.userId);
                        inJson.put("cid", this.contentId);
                        inJson.put("bookmark_status", "0");
                        jObject.put("data", inJson);

                        jsonRequest = jObject.toString();
                        Utils.logMessage("d", "request json", "==" + jsonRequest);

                    } catch (Exception e) {
                        Utils.logException(e, "onClick", VideoPlayerScreen.class.getSimpleName());
                    }


                    Utils.startAsyncDownload(contentVO, this, jsonRequest, "Community.aspx", 276, -1);

                } else {
                    bookmarkImage.setImageResource(R.drawable.ic_bookmark_filled_new);
                    contentVO.setBookMarked(true);
                    DbManager.getInstance().saveBookmark(contentVO.getCid(), 1);
                    String jsonRequest = "";
                    try {

                        JSONObject jObject = new JSONObject();
                        JSONObject inJson = new JSONObject();

                        jObject.put("type", "setBookmark");

                        inJson.put("channel_id", this.channelId);
                        inJson.put("uid", this.userId);
                        inJson.put("cid", this.contentId);
                        inJson.put("bookmark_status", "1");
                        jObject.put("data", inJson);

                        jsonRequest = jObject.toString();
                        Utils.logMessage("d", "request json", "==" + jsonRequest);

                    } catch (Exception e) {
                    }

                    Utils.startAsyncDownload(contentVO, this, jsonRequest, "Community.aspx", 276, -1);

                }
                break;
            case R.id.hoursAgoSection:
            case R.id.rl_comments:
            case R.id.topbarCommentSection:
                openCommentsDialog(false, "");
                break;
            case R.id.imgYouMightClose:
                youMightBeInterestedSection.setVisibility(View.GONE);
                youMightEnabled = false;
                break;
            // With cellular downloads off: a downloaded item prompts to resume, pause or delete by
            // its state, and a new save needs Wi-Fi. With them on: any network is enough, and no
            // network shows a message.
            case R.id.inside_downloadSection:

                downloadOnCellular = Utils.getDownloadOnCellular(getApplicationContext(), cellularPrefs);
                if (!downloadOnCellular) {
                    if (downloadedFlag) {
                        if (isDownloadPaused()) {
                            NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.download), this.getResources().getString(R.string.downloading_resume_message),
                                    182, 0, false, contentId);
                        } else if (isDownloading()) {
                            NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.download), this.getResources().getString(R.string.downloading_pause_message),
                                    181, 0, false, contentId);
                        } else {
                            NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.delete_title), this.getResources().getString(R.string.delete_message),
                                    177, 0, false, contentId);
                        }

                    } else {
                        // Without Wi-Fi the user gets the go-to-settings message instead of a
                        // save.
                        if (Utils.isWifiConnected(this)) {
                            try {
                                saveContent();
                            } catch (Exception e) {
                                Toast.makeText(VideoPlayerScreen.this, getResources()
                                        .getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                            }
                        } else {

                            // Go to settings as permission is not given to write to external disk
                            NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.msgbox_title_Info), this.getResources().getString(R.string.go_to_settings_message),
                                    179, 0, false, "");
                        }
                    }
                } else {
                    if (!Utils.isNetworkConnected(VideoPlayerScreen.this)) {
                        Toast.makeText(VideoPlayerScreen.this, VideoPlayerScreen.this.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                    } else {
                        if (downloadedFlag) {
                            if (isDownloadPaused()) {
                                NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.download), this.getResources().getString(R.string.downloading_resume_message),
                                        182, 0, false, contentId);
                            } else if (isDownloading()) {
                                NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.download), this.getResources().getString(R.string.downloading_pause_message),
                                        181, 0, false, contentId);
                            } else {
                                NotificationHandler.routeNotification(getApplicationContext(), this.getResources().getString(R.string.delete_title), this.getResources().getString(R.string.delete_message),
                                        177, 0, false, contentId);
                            }

                        } else {
                            try {
                                saveContent();
                            } catch (Exception e) {
                                Toast.makeText(VideoPlayerScreen.this, getResources()
                                        .getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case R.id.ll_play_audio:

                showAudioPlayer();
                break;
            case R.id.open_in_web_section:
            case R.id.viewOnWebSection:

                openInBrowser();

                break;
            case R.id.playAudioButtonSection:
                checkForPlayOrBufferAudio();
                break;
            case R.id.playButtonSection:
            case R.id.startVideoSection:
                // Clearing playRequested makes playVideo stream unless the download is complete,
                // even while the audio service runs.
                playRequested = false;
                playVideo();
                break;
            case R.id.rl_likes:

                openCommentsDialog(false, "LIKE_KF");
                break;
            case R.id.share_downloadSection:
                // Sharing needs a real URL; the shared text is the title, a blank line and the
                // URL.
                if (!contentVO.getContentUrl().equals("") && !contentVO.getContentUrl().equalsIgnoreCase("NA")) {
                    try {
                        startActivity(Utils.createShareIntent2(this, getPackageName(), contentVO.getTitle() + "\n\n" + contentVO.getContentUrl()));
                    } catch (Exception e) {
                        Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.startSurveySection:
                openQuiz();
                break;
            case R.id.stopAudioButtonSection:
                stopAudio();
                break;
            case R.id.videoFullScreen:
                int orientation = getResources().getConfiguration().orientation;
                // The flag makes the orientation listener ignore the rotation this causes.
                // Landscape or undefined goes to portrait, portrait or square goes to landscape.
                fullScreenRequested = true;
                switch (orientation) {
                    case Configuration.ORIENTATION_UNDEFINED:
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setPortraitOrientation();
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                    case Configuration.ORIENTATION_SQUARE:
                        setLandscapeOrientation();
                        break;
                    default:
                        break;
                }

                break;
            // adding like
            case R.id.worth_itSection:
                // Likes toggle from the database state: the label moves by one, the icon and flag
                // flip, likeAction records the direction for the result, and the new state and
                // count are stored and sent as setLike.
                channelId = DbManager.getInstance().getChannelId(
                        SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logMessage("d", "is fav==", "==" + contentVO.isFav());
                // if like is selected
                if (DbManager.getInstance().isLiked(contentId)) {
                    try {
                        // A label that does not parse is left as it was, and the count is not
                        // lowered below 0.
                        int c = Integer.parseInt(likesCountText.getText().toString());
                        if (c > 0) {
                            likesCountText.setText("" + (c - 1));
                        }
                    } catch (Exception e) {

                    }

                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                            || Utils.isDarkModeEnabled(this)) {
                        likeImage.setImageResource(R.drawable.ic_like_outline);

                    } else {
                        likeImage.setImageResource(R.drawable.ic_like_outline);

                    }

                    contentVO.setFav(false);
                    likeAction = "decremented";
                    DbManager.getInstance().saveBookmark(contentVO.getCid(), 0, (int) contentVO.getLikes());

                    Utils.hitFeedAction(this, contentVO.getCid(),
                            userId, channelId, "0", "setLike");
                } else {
                    try {
                        // The new count comes from contentVO's likes plus one, not from the label.
                        long c = ((int) contentVO.getLikes()) + 1;
                        likesCountText.setText("" + c);
                    } catch (Exception e) {

                    }

                    likeImage.setImageResource(R.drawable.ic_like_filled);

                    contentVO.setFav(true);
                    likeAction = "incremented";
                    DbManager.getInstance().saveBookmark(contentVO.getCid(), 1, (int) contentVO.getLikes());

                    Utils.hitFeedAction(this, contentVO.getCid(),
                            userId, channelId, "1", "setLike");
                }

                break;
            // Makes the up-next item the current one in SessionState and preferences and opens it;
            // this screen finishes only if it is still on top afterwards.
            case R.id.youMightBeInterestedSection:
                try {

                    SessionState.getInstance().setCurrentCid(upNextCid);
                    SessionState.getInstance().setData(upNextVO);
                    Utils
                            .saveOpenedContentPrefs(
                                    this,
                                    getSharedPreferences(
                                            "cidInfoPref",
                                            Context.MODE_PRIVATE),
                                    upNextCid,
                                    "", upNextPosition,
                                    SessionState.getInstance().getQueue());
                    // The last argument to Utils.openContent is true when the item has no data row
                    // yet.
                    if (DbManager.getInstance().rowExists(upNextCid,
                            "data", "_cid")) {

                        Utils
                                .openContent(
                                        v,
                                        upNextVO,
                                        upNextPosition,
                                        this,
                                        false);

                    } else {
                        Utils.logMessage("d", "opening content of ", "else statement");

                        Utils
                                .openContent(
                                        v,
                                        upNextVO,
                                        upNextPosition,
                                        this,
                                        true);

                    }
                    if (Utils.getTopActivityClassName(this)
                            .equals(this.getClass().getName())) {
                        finish();
                    }
                } catch (Exception e) {
                    Utils
                            .logCrashToFile(
                                    9087,
                                    "Error in youMightBeInterestedSection click VideoScreenActivity_New :"
                                            + e.toString(), SessionState
                                            .getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
                }
                break;

            default:
                break;

        }

    }

    /**
     * Because && binds tighter than ||, a video that is not downloading reaches promptDownload,
     * while audio does so only below 100%.
     */
    private void saveContent() {
        if (!isDownloading() && (contentVO.getType().equalsIgnoreCase("v")
                || contentVO.getType().equalsIgnoreCase("audio")
                && DbManager.getInstance().getDownloadPercentage(contentId) != 100)) {
            promptDownload();
        }
    }

    /**
     * Looks up views, sets fonts and click listeners, and applies the config switches. Must run
     * after setContentView and after appVO is set.
     */
    private void initViews() {
        Typeface semiBold = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface light = Typeface.createFromAsset(getAssets(),
                "Montserrat_Light.ttf");
        Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        final Typeface medium = Typeface.createFromAsset(getAssets(),
                "Montserrat_Medium.ttf");
        final Typeface regular = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");

        playAudioLayout = findViewById(R.id.ll_play_audio);
        startVideoSection = findViewById(R.id.startVideoSection);
        topBarSection = findViewById(R.id.topBarSection);
        topBar = findViewById(R.id.topBar);
        backSection = findViewById(R.id.backSection);
        logoView = findViewById(R.id.logo);
        youMightImage = findViewById(R.id.youMightImg);
        downloadSection = findViewById(R.id.inside_downloadSection);
        downloadImage = findViewById(R.id.inside_download);
        shareDownloadSection = findViewById(R.id.share_downloadSection);
        openInWebSection = findViewById(R.id.open_in_web_section);
        bookmarkSection = findViewById(R.id.btn_Inside_BookmarkSection);
        bookmarkImage = findViewById(R.id.imgBookmark);
        likeSection = findViewById(R.id.worth_itSection);
        likeImage = findViewById(R.id.imgLike);
        topBarCommentSection = findViewById(R.id.topbarCommentSection);
        commentSection = findViewById(R.id.commentSection);
        likesLayout = findViewById(R.id.rl_likes);
        commentsLayout = findViewById(R.id.rl_comments);
        hoursAgoSection = findViewById(R.id.hoursAgoSection);
        commentsCountText = findViewById(R.id.txtComments);
        commentsLabelText = findViewById(R.id.tv_comments);
        questionText = findViewById(R.id.questiond);
        likesCountText = findViewById(R.id.txtLikes);
        likesLabelText = findViewById(R.id.tv_likes);
        hoursAgoText = findViewById(R.id.hoursAgo);
        progressLayout = findViewById(R.id.progressLayout);
        downloadProgressBar = findViewById(R.id.progressBar1);
        progressPercentText = findViewById(R.id.txtProgressPercentage);
        topBarProgressText = findViewById(R.id.txtTopbarProgressPercentage);
        videoLayout = findViewById(R.id.videolayout);
        videoImageLayout = findViewById(R.id.videoimageLayout);
        videoThumbView = findViewById(R.id.videoimage);
        sourceUrlSection = findViewById(R.id.srcUrlSection);
        sourceUrlText = findViewById(R.id.srcUrl);
        youMightLikeTitle = findViewById(R.id.txtYouMightLikeTitle);
        youMightLikeText = findViewById(R.id.txtYouMightLikeText);
        playButtonSection = findViewById(R.id.playButtonSection);
        playImage = findViewById(R.id.play);
        categoryInfoText = findViewById(R.id.category_info);
        playAudioText = findViewById(R.id.tv_play_audio);

        categoryInfoText.setTypeface(medium);
        playAudioText.setTypeface(medium);

        durationText = findViewById(R.id.duration);
        scrollListView = findViewById(R.id.scv);
        titleText = findViewById(R.id.title);
        descriptionText = findViewById(R.id.description);
        descriptionWebView = findViewById(R.id.descriptionWebview);
        tabAwareLayout = findViewById(R.id.tabAwareRelativeLayout);
        youMightBackground = findViewById(R.id.youMightBackground);
        viewOnWebSection = findViewById(R.id.viewOnWebSection);

        viewOnWebText = findViewById(R.id.txt_view_on_web);

        descriptionEndImage = findViewById(R.id.descriptionEndPoint);
        closeYouMightImage = findViewById(R.id.imgYouMightClose);
        backImage = findViewById(R.id.back);
        topBarCommentImage = findViewById(R.id.topBarCommentBackground);
        bottomButtonSection = findViewById(R.id.bottomBarButtonSection);
        bottomRecommendSection = findViewById(R.id.bottomRecommendSection);
        youMightBeInterestedSection = findViewById(R.id.youMightBeInterestedSection);
        recommendText = findViewById(R.id.recommend);

        typeText = findViewById(R.id.txtType);
        minsText = findViewById(R.id.txtMins);


        trainingOverlay = findViewById(R.id.overlayTrainingScreen);
        gotItButton = findViewById(R.id.btnGotIt);
        fullScreenImage = findViewById(R.id.videoFullScreen);


        backgroundAudioText = findViewById(R.id.txtAudiobeingPlayedInBackground);

        videoView = (CustomVideoView) findViewById(R.id.videoView);
        videoViewContainer = (RelativeLayout) findViewById(R.id.videoViewContainer);

        playPause = findViewById(R.id.playPause);
        thumbnailProgressGif = findViewById(R.id.vsn_thumbnailprogress);
        contentProgressBar = findViewById(R.id.progressBarContent);

        progressDotsLayout = findViewById(R.id.vsn_progressDots_lay);

        bufferingText = findViewById(R.id.buffering);
        audioBufferingText = findViewById(R.id.audioBuffering);
        bottombarimage = findViewById(R.id.bottombarimage);

        audioLayout = findViewById(R.id.audiolayout);

        playAudioButtonSection = findViewById(R.id.playAudioButtonSection);
        stopAudioButtonSection = findViewById(R.id.stopAudioButtonSection);
        playAudioImage = findViewById(R.id.newPlayAudio);
        progressText = findViewById(R.id.progressText);
        audioDurationText = findViewById(R.id.audioDuration);
        audioSeekBar = findViewById(R.id.audioSeekbar);

        txtMyDownloadDescription = findViewById(R.id.txtMyDownloadDescription);
        txtGotIt = findViewById(R.id.txtGotIt);

        contentLayout = findViewById(R.id.content_layout);//container layout

        categoryNameText = findViewById(R.id.categoryname);//category

        txtMyDownloadDescription.setTypeface(light);
        topBarProgressText.setTypeface(semiBold);
        txtGotIt.setTypeface(regular);


        // The top bar height from its layout params is reused below to size the back button, the
        // web button and the up-next card.
        headerHeight = topBarSection.getLayoutParams().height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeContentWidth();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")
                || Utils.isDarkModeEnabled(this)) {
            topBarCommentImage.setImageResource(R.drawable.ic_comments_new);
            likeImage.setImageResource(R.drawable.ic_like_outline);
            bookmarkImage.setImageResource(R.drawable.ic_bookmark_outline_new);
            downloadImage.setImageResource(R.drawable.ic_save_cms_gray);
        }

        backSection.getLayoutParams().width = headerHeight;
        backSection.setBackgroundResource(R.drawable.button_pressed);
        downloadSection.setBackgroundResource(R.drawable.button_pressed);
        shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);

        viewOnWebSection.getLayoutParams().height = headerHeight;
        viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);
        openInWebSection.setBackgroundResource(R.drawable.button_pressed);
        topBarCommentSection.setBackgroundResource(R.drawable.button_pressed);
        if (appVO.isAllowSocial()) {
            hoursAgoSection.setOnClickListener(this);
            hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);

        }
        likeSection.setBackgroundResource(R.drawable.button_pressed);
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
        youMightBeInterestedSection.getLayoutParams().height = headerHeight;
        youMightBackground.getLayoutParams().width = headerHeight;

        float dpi = getResources().getDisplayMetrics().density;
        // The text size is set in pixels from a value held by SessionState.
        durationText.setTextSize(0, SessionState.getInstance().getStatus());

        /*Montserrat SemiBold*/
        titleText.setTypeface(semiBold);

        /*Montserrat Medium*/
        durationText.setTypeface(medium);

        /*Montserrat Light*/
        descriptionText.setTypeface(light);


        /*Montserrat Medium*/

        commentsCountText.setTypeface(medium);
        likesCountText.setTypeface(medium);
        hoursAgoText.setTypeface(medium);
        likesLabelText.setTypeface(medium);
        commentsLabelText.setTypeface(medium);
        questionText.setTypeface(medium);

        /*Montserrat SemiBold*/

        categoryNameText.setTypeface(semiBold);


        /*Montserrat Medium*/

        recommendText.setTypeface(medium);


        /*Montserrat Light*/

        viewOnWebText.setTypeface(light);
        sourceUrlText.setTypeface(light);

        /*Montserrat SemiBold*/

        youMightLikeText.setTypeface(semiBold);
        youMightLikeTitle.setTypeface(semiBold);

        /*Montserrat Light*/
        bufferingText.setTypeface(light);
        backgroundAudioText.setTypeface(light);

        /*Montserrat SemiBold*/
        typeText.setTypeface(semiBold);

        /*Montserrat Regular*/
        minsText.setTypeface(regular);


        playButtonSection.setOnClickListener(this);
        playAudioButtonSection.setOnClickListener(this);
        stopAudioButtonSection.setOnClickListener(this);
        backSection.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        shareDownloadSection.setOnClickListener(this);
        viewOnWebSection.setOnClickListener(this);
        bookmarkSection.setOnClickListener(this);
        likeSection.setOnClickListener(this);
        openInWebSection.setOnClickListener(this);
        topBarCommentSection.setOnClickListener(this);
        likesLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        bottomRecommendSection.setOnClickListener(this);
        closeYouMightImage.setOnClickListener(this);
        youMightBeInterestedSection.setOnClickListener(this);
        fullScreenImage.setOnClickListener(this);
        playPause.setOnClickListener(this);
        playAudioLayout.setOnClickListener(this);
        startVideoSection.setOnClickListener(this);


        // The gesture listener returns false for scroll and fling, so the list keeps scrolling by
        // itself.
        TouchGestureListener gestureListener = new TouchGestureListener(this);
        scrollListView.setOnTouchListener(gestureListener);

        // The download button shows only when the config allows downloads; comments, likes and
        // recommend show only with social features on.
        if (appVO.isAllowDownload()) {
            downloadSection.setVisibility(View.VISIBLE);
        } else {
            downloadSection.setVisibility(View.GONE);

        }
        if (!appVO.isAllowSocial()) {
            commentSection.setVisibility(View.GONE);
            likeSection.setVisibility(View.GONE);
            bottomRecommendSection.setVisibility(View.GONE);

        } else {
            commentSection.setVisibility(View.VISIBLE);
            likeSection.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        }
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });

        tabAwareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });

        ScrollChangeListener scrollChangedListener = new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                new Rect();
            }
        };

        scrollListView.setScrollListener(scrollChangedListener);

        // loading the topBar icon
        Glide.with(VideoPlayerScreen.this)
                .load(SessionState.getInstance().getMeta().getApplicationVO()
                        .getTopBarIcon()).placeholder(R.drawable.topbar_logo)
                .into(logoView);

        // sets the training overlay
        if (SessionState.getInstance().isDirty()) {
            // The training overlay shows while the session is marked dirty and swallows every
            // touch until its button hides it and clears the mark.
            trainingOverlay.setVisibility(View.VISIBLE);
        }

        trainingOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        gotItButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    trainingOverlay.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.fade_in_stop);
                    trainingOverlay.setAnimation(anim);
                    SessionState.getInstance().setIsDirty(false);

                } catch (Exception ignored) {

                }
            }
        });

        // The audio controls swallow touches so taps do not fall through to the views below.
        audioLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The full-screen button shows for 3 s at start and again for 3 s after each touch on the
        // video; the touch listener returns false so the video view still handles the touch.
        fullScreenImage.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScreenImage.setVisibility(View.GONE);
            }
        }, 3000);

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fullScreenImage.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullScreenImage.setVisibility(View.GONE);
                    }
                }, 3000);
                return false;
            }
        });


    }

    private void handleContentTap() {

    }


}
