/*
 * Shows the detail screen for one content item (a video, audio track, article, embed, quiz,
 * survey, form, slide deck, PDF or image gallery) and lets the user play, save, delete, like,
 * bookmark, comment on or open it. onCreate takes the content id from the "cidInfoPref" store and
 * the launch intent. It then either shows a copy held by DbManager, through loadDataFromDb and
 * displayContent, or starts a LongContentTask2; populateViews and loadThumbnail fill the layout
 * bound in fnInitializeControls. Audio runs in MediaPlayerService, reached through
 * playerConnection, and a 500 ms handler loop refreshes the seek bar while it plays. Results of
 * downloads, deletes, likes, bookmarks and submissions arrive as local broadcasts in
 * VideoActionReceiver, and fields such as currentData, contentId, fromDownloads and serviceBound,
 * plus the SessionState singleton's current item and cid, hold the state these methods share.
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

import com.bumptech.glide.Glide;
import app.core.AppUiHelper;
import app.core.DownloadQueueChecker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.WatchTracker;
import app.db.DbManager;
import app.widgets.MessageDialog;
import app.download.VideoDownloadManager;
import app.task.EncryptionExecutor;
import app.task.EncryptionStatusTracker;
import app.task.PdfEncryptTask;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import app.listeners.FileDownloadListener;
import app.listeners.ScrollChangeListener;
import app.net.tasks.ApiClient;
import app.config.StoragePaths;
import app.async.LongContentTask2;
import app.async.PushContentTask;
import app.dialogs.DownloadManagerView;
import app.dialogs.MediaQualityDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VideoScreenActivity extends AbstractAppPauseActivity implements View.OnClickListener, FileDownloadListener,
        DialogInterface.OnDismissListener {

    /**
     * View references set in fnInitializeControls after setContentView. They stay null until then,
     * so code that runs earlier in onCreate must not touch them. Most are shown, hidden or resized
     * again by populateViews, loadThumbnail and the download methods as the item's type and state
     * become known.
     */
    public RelativeLayout categoryNameSection;
    public RelativeLayout playButtonSection;
    public RelativeLayout playAudioButtonSection;
    public RelativeLayout stopAudioButtonSection;
    public RelativeLayout videoLayout;
    public RelativeLayout surveySection;
    public RelativeLayout startSurveySection;
    public RelativeLayout audioLayout;
    public RelativeLayout videoImageLayout;
    public RelativeLayout downloadSection;
    public RelativeLayout openInWebSection;
    public RelativeLayout srcUrlSection;
    public RelativeLayout topBarCommentSection;
    public RelativeLayout overlayTrainingScreen;
    public RelativeLayout btnGotItSection;
    public RelativeLayout bookmarkSection;
    public RelativeLayout worthItSection;
    public RelativeLayout shareDownloadSection;
    public RelativeLayout viewOnWebSection;
    public RelativeLayout topBar;
    public RelativeLayout topBarSection;
    public RelativeLayout progressDotsLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout backSection;
    public RelativeLayout bottomBarButtonSection;
    public RelativeLayout youMightSection;
    public RelativeLayout hoursAgoSection;
    public RelativeLayout bottomRecommendSection;
    public RelativeLayout submittingOverlay;
    public RelativeLayout youMightBackground;
    public RelativeLayout scrollViewItem;
    public RelativeLayout contentLayout;
    public TapAwareRelativeLayout tabAwareLayout;

    public TextView perishInfoText;
    public TextView questionText;
    public TextView topbarSlideCountText;
    public TextView recommendText;
    public TextView viewOnWebText;
    public TextView categoryNameText;
    public TextView durationText;
    public TextView descriptionText;
    public TextView commentsCountText;
    public TextView progressPercentText;
    public TextView hoursAgoText;
    public TextView srcUrlText;
    public TextView youMightTextView;
    public TextView youMightTitleText;
    public TextView audioDurationText;
    public TextView progressText;
    public TextView bufferingText;
    public TextView myDownloadDescText;
    public TextView gotItText;
    public TextView topbarProgressText;
    public TextView minsText;
    public TextView typeText;
    public TextView statusInfoText;
    public TextView attemptNoText;

    public ImageView imgBookmark;
    public ImageView imgLike;
    public ImageView downloadIcon;
    public ImageView open_in_web_iv;
    public ImageView descriptionEndIcon;
    public ImageView imgYouMightClose;
    public ImageView playAudioIcon;
    public ImageView playIcon;
    public GifImageView thumbnailProggifView;
    public ProgressBar progressBar;
    public WebView descriptionWebview;
    public View paddingView;
    public EditText titleEditText;
    public ImageView middleVerticalView;
    public ImageView bottomVerticalView;
    public ImageView topVerticalView;
    public ImageView backIcon;
    public ImageView topBarCommentBackground;
    public Dialog filterDialog;
    public ProgressBar downloadProgressBar;
    public ParallaxScrollView parallaxScrollView;
    public ImageThumbLayout videoImage;
    public ImageThumbLayout logoImage;
    public SeekBar audioSeekBar;
    public ViewPager viewPager;
    public PagerContainer viewPager_Content;

    /**
     * Dialog offering to submit or skip survey or form responses stored earlier. It is built in
     * showPendingSubmissionsDialog, and each of its three buttons dismisses it.
     */
    public MessageDialog pendingDialog;
    /**
     * Opened in onResume under the name "pause_resume_info_Pref" and handed to
     * Utils.handleAppResume each time the screen comes back.
     */
    public SharedPreferences pauseResumePrefs28;
    /**
     * Opened in onResume and passed to Utils.getDownloadOnCellular when an audio item is saved.
     * The download button therefore relies on onResume having run at least once.
     */
    public SharedPreferences cellularPrefs;
    public SharedPreferences encryptionPrefs;
    /**
     * Raw request strings still waiting to be sent for the current survey or form, loaded from
     * DbManager in onCreate. The first entry is also parsed to count its responses for the dialog
     * text.
     */
    public ArrayList pendingResponses;
    public Toast toast;
    public AppVO appVO;

    /**
     * Saved-downloads row for contentId, or null. When its cid matches contentId, the screen
     * treats the item as opened from downloads.
     */
    public LongJsonVODownloadsDb downloadedItem;
    /**
     * Item read from a local table. displayContent copies it into currentData, so it has to be set
     * before displayContent runs.
     */
    public DataVO cachedData;
    public ApiClient requestHelper;
    /**
     * Registered in onCreate through registerActionReceiver and unregistered in onDestroy. It
     * therefore receives broadcasts for the whole life of the screen, including while it is
     * stopped.
     */
    public VideoActionReceiver actionReceiver;
    /**
     * Null until onServiceConnected runs. fnScheduleSeekBar, fnScheduleProgressUpdate,
     * fnSetupAudioSeekBar and togglePlayback call it directly and depend on the binding having
     * completed.
     */
    public MediaPlayerService playerService;
    /**
     * Latest seek bar refresh posted on handler. Each run schedules the next one for as long as
     * the service reports that it is playing.
     */
    public Runnable progressRunnable;
    public LongContentTask2 dataTask;

    /**
     * Last percentage read from DbManager for contentId. -1 is treated as a download that has not
     * received data yet, 0 to 99 as unfinished, and 100 as finished.
     */
    public int downloadProgress;
    /**
     * Height in pixels of the top bar section, read from its layout params in
     * fnInitializeControls. It is reused as the width of the square bar buttons and as the height
     * of several sections, so changing the top bar's XML height resizes all of them.
     */
    public int layoutHeight;
    /**
     * Id of the item on screen. It is set from the prefs store or the intent, then replaced by
     * currentData's cid in displayContent, and it is the key for nearly every DbManager lookup
     * here.
     */
    public String contentId;
    public String userId;
    public String channelId;
    public String relatedCid;
    public String relatedThumbUrl;
    public String relatedTitle;
    public String relatedUserName;
    public boolean searchFlag;
    public boolean cascadeQuizFlag;
    public boolean audioPermitted;

    /**
     * Replaced by the item's slide list in displayContent for slide decks; its size drives the
     * slide count shown in the duration label.
     */
    public ArrayList slideList = new ArrayList<>();
    public int pageIndex = 0;
    /**
     * Starts as an empty DataVO so lifecycle methods can read its type before displayContent puts
     * the real item here.
     */
    public DataVO currentData = new DataVO();
    /**
     * Starts empty. setupRelatedContent fills the related panel from it, and the related click
     * hands it to SessionState and Utils.openContent.
     */
    public DataVO relatedData = new DataVO();
    /**
     * Created while the activity is constructed on the UI thread, so posted work runs there. Icon
     * changes and the seek bar loop both go through it.
     */
    public Handler handler = new Handler();
    /**
     * List position of the item that opened this screen; -1 means none. It travels back in
     * broadcasts, in the activity result and to the screens opened from here.
     */
    public int position = -1;
    public int relatedPosition = -1;
    /**
     * Set to 1 when the item's web page is opened from here (a direct link or the embed play
     * button) and passed into the watch event built in reportContentExit. Otherwise it stays 0.
     */
    public int contentOpenState = 0;
    /**
     * Count shown in the pending-submissions message and sent with each submission. It stays 1
     * unless the first pending response carries a "form_response_bunch" array, whose length
     * replaces it.
     */
    public int pendingCount = 1;
    /**
     * Byte counts written with a saved-downloads row. The save paths here set them to 0 and 1 just
     * before insertSaveToDownloads.
     */
    public long downloadedBytes = 0L;
    public long totalBytes = 0L;
    public final long progressDelayValue = 3000L;
    public String perishInfo = "";
    /**
     * Read from the prefs store. "COMMENT_KF" or "LIKE_KF" makes onCreate open the comments screen
     * straight away; any other value does nothing.
     */
    public String notificationType = "";
    /**
     * Empty until the like button is pressed, then "incremented" or "decremented". Any non-empty
     * value makes reportContentExit set an activity result, so the opening list can refresh its
     * counts.
     */
    public String likeChange = "";
    /**
     * Path or URL last handed to playAudioUrl. Once it is set and the service is running,
     * playAudio toggles playback instead of choosing a source again.
     */
    public String currentAudioUrl = null;
    /**
     * Set to "switchedFromDownloads" after a save and "switchedFromDelete" after a delete. It is
     * read straight away to decide fromDownloads.
     */
    public String downloadStatus = "";
    /**
     * True between a successful bind and an unbind or disconnect. It guards unbindPlayerService,
     * because unbindService throws IllegalArgumentException when no binding exists.
     */
    public boolean serviceBound = false;
    public boolean pendingPlay = true;
    /**
     * fromCache marks an item shown from a local table. fromDownloads marks an item in saved
     * downloads, which switches the download button to the downloading, downloaded or delete
     * prompts in onClick.
     */
    public boolean fromCache = false;
    public boolean fromDownloads = false;
    /**
     * Cleared when the related item has no usable title or the user closes the related panel.
     */
    public boolean showRelated = true;
    /**
     * Set when a non-media item is saved from the download button, so that fnShowDownloadedState
     * posts the "saved" notification. It is cleared once a save succeeds.
     */
    public boolean saveRequested = false;
    /**
     * Copied from currentData just before a downloaded PDF is encrypted and passed into
     * PdfEncryptTask.
     */
    public boolean canEmail = false;
    /**
     * Remaining quiz attempts from DbManager. -1 and -2 hide the attempts label and still let the
     * quiz open, any positive count lets it open, and 0 blocks it in openContentByType.
     */
    public int quizAttempts = -1;
    /**
     * Time of onCreate in milliseconds. It is passed into the watch event sent by
     * reportContentExit.
     */
    public long startTimeMillis = 0L;

    /**
     * Receives the MediaPlayerService binder. The service can already be playing another item, so
     * the callback compares the service's cid with contentId before it decides whether to follow,
     * replace or resume playback.
     */
    public ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;

            playerService = binder.getService();
            serviceBound = true;

            // Same item, already playing or paused part way through: start the seek bar loop so
            // progress shows from the current position instead of zero.
            if ((playerService.isPlaying() || playerService.getCurrentPosition() > 0)
                    && playerService.getCurrentCid().equalsIgnoreCase(contentId)) {

                fnScheduleSeekBar();
            }
            // The service holds a different item and this screen was opened for playback. The
            // binding is dropped and playAudio starts this item, which stops and shuts down the
            // old service first once it sees the cid mismatch.
            if (!playerService.getCurrentCid().equalsIgnoreCase(contentId) && SessionState.getInstance().isLaunched()) {

                unbindService(playerConnection);
                serviceBound = false;

                if (SessionState.getInstance().isLaunched())
                    playAudioIcon.setImageResource(R.drawable.audiopause);

                playAudio();
            } else if (!playerService.isPlaying() && SessionState.getInstance().isLaunched()) {
                togglePlayback();
            }
            // The launched flag is cleared here so that later binds, for example the one in
            // onStart after returning to the screen, do not start playback again.
            SessionState.getInstance().setIsLaunched(false);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the flag is reset. playerService keeps its last reference, so code that checks
            // it for null can still reach a service that has gone.
            serviceBound = false;
        }
    };

    /**
     * Copies currentData into the detail views. The type code decides which sections appear, and
     * each branch sets only the views for its own types, so values from the layout defaults remain
     * for the rest.
     */
    private void populateViews() {

        Utils.logMessage("d", "inside set values", "values setting start");

        setLikeBookmarkImages();

        // The title is stored encoded, and Utils.getJsonStringFromUTF8 decodes it before display.
        // The same is done for the plain description below.
        String contentTitle = Utils.getJsonStringFromUTF8(currentData.getTitle());
        titleEditText.setText(contentTitle);

        // Video and audio items show the play section and a duration built from getTime, for
        // example "12" followed by the minutes label.
        if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {

            playButtonSection.setVisibility(View.VISIBLE);
            durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
        }

        // Web-based types get a "time ago" label, a duration and the open-in-web button; every
        // other type gets only the "time ago" label in the else branch.
        if (currentData.getType().equalsIgnoreCase("wu")
                || currentData.getType().equalsIgnoreCase("article")
                || currentData.getType().equalsIgnoreCase("embed")) {

            // A non-empty "time ago" text already held by SessionState's item wins over one
            // computed from the item's modify date.
            if ((!SessionState.getInstance().getData().getTimeAgo().equals(""))) {

                hoursAgoText.setText(SessionState.getInstance().getData().getTimeAgo());
            } else {

                hoursAgoText.setText(Utils.getTimeAgo(VideoScreenActivity.this,
                        currentData.getModify_date()));
            }
            Utils.logMessage("d", "inside set values", "setting speaker");
            // The stored time can be the literal string "null", which blanks the duration instead
            // of showing "null mins".
            if (!currentData.getTime().equalsIgnoreCase("null")) {

                durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins));
            } else {

                durationText.setText("");
            }

            // Articles keep the play section hidden; embeds show it together with its icon,
            // because the play section is what opens an embed's page in onClick.
            if (currentData.getType().equalsIgnoreCase("article")) {

                playIcon.setVisibility(View.GONE);

            } else if (currentData.getType().equalsIgnoreCase("embed")) {

                playButtonSection.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
            }
            openInWebSection.setVisibility(View.VISIBLE);
        } else {

            if ((!SessionState.getInstance().getData().getTimeAgo().equals(""))) {

                hoursAgoText.setText(SessionState.getInstance().getData().getTimeAgo());
            } else {
                hoursAgoText.setText(Utils.getTimeAgo(VideoScreenActivity.this,
                        currentData.getModify_date()));
            }
        }

        String toggleString;
        // true when there is neither a plain description nor an HTML description
        boolean articleTag;
        // Plain description. null and the markers "NA", "" and "null" all count as none and leave
        // the text empty.
        toggleString = Utils.getJsonStringFromUTF8(currentData.getInfo());

        if ((toggleString == null) || toggleString.equalsIgnoreCase("NA")
                || toggleString.equalsIgnoreCase("")
                || toggleString.equalsIgnoreCase("null")) {

            descriptionText.setText("");
            articleTag = true;
        } else {

            descriptionText.setText(toggleString);
            articleTag = false;
        }

        // An HTML description, when present, replaces the plain text view with the WebView and
        // counts as a description even when the plain text was empty.
        if (currentData.getHtml_text() != null && !currentData.getHtml_text().equals("null")
                && !currentData.getHtml_text().equals("")
                && !currentData.getHtml_text().equalsIgnoreCase("NA")) {

            descriptionText.setVisibility(View.GONE);
            descriptionWebview.setVisibility(View.VISIBLE);
            descriptionWebview.setWebViewClient(new LinkWebViewClient());

            String mimeType = "text/html";
            String encoding = "utf-8";
            // A stylesheet from the app's assets gives the HTML the same font as the native text
            // views around it.
            String cssLink = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />";

            String dataStr = "<html><body>" + cssLink
                    + currentData.getHtml_text() + "</body></html>";
            getFilesDir().getAbsolutePath();

            // Emphasis tags are turned into bold tags before loading, so emphasised words show in
            // bold.
            dataStr = dataStr.replaceAll("<em>", "<b>");
            dataStr = dataStr.replaceAll("</em>", "</b>");

            // JavaScript on, a single-column layout and no zoom keep the description inside the
            // scrolling page instead of as a separate zoomable page.
            descriptionWebview.getSettings().setJavaScriptEnabled(true);
            descriptionWebview.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWebview.getSettings().setUseWideViewPort(false);
            descriptionWebview.getSettings().setSupportZoom(false);
            // The built string is loaded with a fixed base URL. Links the user taps are routed
            // through the LinkWebViewClient set above, not loaded in place.
            descriptionWebview.loadDataWithBaseURL(
                    "http://nada",
                    dataStr,
                    mimeType,
                    encoding, "");

            articleTag = false;
        }

        // Embeds always hide the view-on-web button. Articles hide it when they have any
        // description and show it when they have none, so the button becomes the only way to reach
        // the text.
        if ((!articleTag && currentData.getType().equalsIgnoreCase("article"))
                || currentData.getType().equalsIgnoreCase("embed")) {
            viewOnWebSection.setVisibility(View.GONE);
        } else if (currentData.getType().equalsIgnoreCase("article")
                || currentData.getType().equalsIgnoreCase("embed")) {
            viewOnWebSection.setVisibility(View.VISIBLE);
        }

        if (currentData.getType().equalsIgnoreCase("audio")) {

            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }

        // The source row appears only when the item names an article source, and it is hidden
        // otherwise.
        if (!currentData.getArticle_source().equals("")) {
            srcUrlText.setText(currentData.getArticle_source());
            srcUrlSection.setVisibility(View.VISIBLE);
        } else

            srcUrlSection.setVisibility(View.GONE);
        categoryNameText.setText(currentData.getCategory());
        if (!perishInfo.equals("")) {

            perishInfoText.setText(perishInfo);
        }

        // Question-style types show a count and a start label. For a quiz with time "5" the text
        // reads "5", the questions label, " - ", then the start-quiz label, because getTime holds
        // the question count for these types.
        if (currentData.getType().equalsIgnoreCase("s")) {

            questionText.setText(currentData.getTime()
                    + " "
                    + getResources().getString(R.string.no_of_question)
                    + " - "
                    + getResources().getString(R.string.start_survey));
        } else if (currentData.getType().equalsIgnoreCase("form")) {

            questionText.setText(currentData.getTime()
                    + " "
                    + getResources().getString(R.string.no_of_question)
                    + " - "
                    + getResources().getString(R.string.start));
        } else if (currentData.getType().equalsIgnoreCase("q")) {

            questionText.setText(currentData.getTime()
                    + " "
                    + getResources().getString(R.string.no_of_question)
                    + " - "
                    + getResources().getString(R.string.start_quiz));

            attemptNoText.setVisibility(View.VISIBLE);

            // Attempts left for the quiz are kept in quizAttempts so openContentByType can gate
            // the quiz. onResume repeats the same steps after the user comes back from the quiz.
            int quizRemainingAttempts = DbManager
                    .getInstance().getAttemptCount(currentData.getCid());

            quizAttempts = quizRemainingAttempts;
            if (quizRemainingAttempts == -1
                    || quizRemainingAttempts == -2) {

                attemptNoText.setVisibility(View.GONE);
            } else {
                // Two or more attempts use the plural message; for 3 the formatted string receives
                // "3". One or zero use the singular message.
                if (quizRemainingAttempts > 1) {

                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempts_remaining), "" + quizAttempts));
                } else {

                    attemptNoText.setText(String.format(getResources().getString(R.string.quiz_attempt_remaining), "" + quizAttempts));
                }
            }
        } else if (currentData.getType().equalsIgnoreCase("p")) {

            // Slide decks count their slides: a single slide uses the singular label and, for
            // example, four use the plural label, each followed by the start label.
            if (currentData.get_slideList().size() == 1) {

                questionText.setText(currentData.get_slideList().size() + " "
                        + getResources().getString(R.string.slide)
                        + " - "
                        + getResources().getString(R.string.start_slideck));
            } else {

                questionText.setText(currentData.get_slideList().size() + " "
                        + getResources().getString(R.string.slides)
                        + " - "
                        + getResources().getString(R.string.start_slideck));
            }
        } else if (currentData.getType().equalsIgnoreCase("pdf")) {

            questionText.setText(getResources().getString(R.string.start_pdf));
        }
        try {

            // The extension is everything from the last dot, so ".../guide.pdf" gives ".pdf" and
            // changes the view-on-web label. A URL with no dot makes substring throw, the empty
            // catch absorbs it, and the label stays as it was.
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")) {

                String extension = currentData.getContentUrl().substring(
                        currentData.getContentUrl().lastIndexOf("."),
                        currentData.getContentUrl().length());

                if (extension.equalsIgnoreCase(".pdf")) {

                    viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
                }
            }
        } catch (Exception e) {

        }
        // The comment count appears only when social features are on. 1 uses the singular word,
        // more use the plural, and 0 leaves the text as the layout had it.
        if (appVO.isAllowSocial()) {

            if (currentData.getComments() == 1) {

                commentsCountText.setText(currentData.getComments() + " " + getResources().getString(R.string.CommentDialog_comment));
            } else if (currentData.getComments() > 0) {

                commentsCountText.setText(currentData.getComments() + " " + getResources().getString(R.string.CommentsDialog_comments));
            }
        }

        // Items that cannot be recommended lose the recommend bar even when fnInitializeControls
        // showed it for social apps.
        if (!currentData.isCan_recommend()) {

            bottomRecommendSection.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after a save succeeds. It switches the download icon to delete, sends the "saved"
     * notification for a non-media item the user asked to save, and marks the screen as showing a
     * download.
     */
    private void fnShowDownloadedState() {

        // A white icon for a dark header style or system dark mode, the normal one otherwise; the
        // same choice is repeated wherever this class sets a bar icon.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

            downloadIcon
                    .setImageResource(R.drawable.delete_white);
        } else {

            downloadIcon
                    .setImageResource(R.drawable.delete);
        }

        downloadStatus = "switchedFromDownloads";

        if (!currentData.getType().equals("v") && !currentData.getType().equals("audio")) {

            if (saveRequested) {

                Utils.logMessage("e", "PDF Testing", "Check for sync");

                NotificationHandler.routeNotification(this, getResources()
                                .getString(R.string.saved_title),
                        getResources().getString(R.string.saved_message), 11,
                        0, false, "");
            }

        }

        // With the status just set above, fromDownloads ends up true, so the next tap on the
        // download button offers the prompts for a saved item.
        if (downloadStatus.equalsIgnoreCase("switchedFromDelete")) {

            fromDownloads = false;
        } else {

            fromDownloads = true;
        }

    }

    /**
     * Builds the "media playing" notification and uses it to put the player service in the
     * foreground, which lets playback continue while this screen is not visible.
     */
    private void fnShowPlayNotification(String cid, String contentType, String title, String message,
                                        int fromWhere, boolean ongoing, boolean onlyAlertOnce) {
        try {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    VideoScreenActivity.this, "112");
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setTicker(getResources().getString(
                    R.string.mediaplaying_alert)
                    + " "
                    + getResources().getString(R.string.app_name));
            notificationBuilder
                    .setLargeIcon(BitmapFactory
                            .decodeResource(
                                    getResources(),
                                    R.drawable.icon));

            // API 23 and newer use the dedicated notification icon; older versions use the
            // black-and-white app icon.
            if (Utils.getSdkVersion() >= 23) {

                notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.iconbw);
            }

            Intent resultIntent = new Intent(VideoScreenActivity.this,
                    VideoScreenActivity.class);
            // Tapping the notification reopens this activity. With fromWhere 1 it carries the cid
            // under "activitytolaunch", which onCreate saves to the prefs store before it opens
            // MPinActivityNew.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (cid != null && fromWhere == 1) {

                resultIntent.putExtra("activitytolaunch", cid);
                resultIntent.putExtra("content_type", contentType);
            }

            // addParentStack puts the declared parent activities under the reopened screen, so
            // back navigation from it follows the app's hierarchy.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoScreenActivity.this);

            stackBuilder.addParentStack(VideoScreenActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // Request code 24 matches the foreground id. FLAG_UPDATE_CURRENT replaces the extras
            // of an earlier pending intent with the same code, and newer Android versions require
            // an explicit mutability flag such as FLAG_IMMUTABLE.
            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(24,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // This needs playerService to be bound. If it is null, the exception is logged and no
            // notification appears.
            playerService.startForeground(24, notificationBuilder.build());

        } catch (Exception e) {

            Utils.logException(e, "showAudioPlayNotification", "VideoScreenActivity");
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running yet. The binder arrives later in
     * playerConnection.onServiceConnected, not when this returns.
     */
    private void bindPlayerService() {

        bindService(new Intent(this, MediaPlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the quality picker before a media or PDF item is saved, unless a saved-downloads row
     * already exists for it. The play icon is disabled while the picker is open; any exception is
     * swallowed.
     */
    private void showSaveDialog(final String message) {

        try {

            setPlayButtonEnabled(false);
            if (!DbManager.getInstance().recordExists(
                    currentData.getCid(), "saveToDownloads", "_cid")) {
                filterDialog = new Dialog(VideoScreenActivity.this,
                        android.R.style.Theme_Dialog);
                filterDialog.setCancelable(false);
                filterDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        0xFF000000);
                filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                MediaQualityDialog txtDialog = new MediaQualityDialog(
                        this, filterDialog, message,
                        currentData);

                txtDialog.setupView(R.layout.videofilter);

                filterDialog.setContentView(txtDialog.getRootView());

                filterDialog.setTitle("Hey there");

                filterDialog.show();
                // onDismiss in this class clears filterDialog whichever way the picker closes.
                filterDialog.setOnDismissListener(VideoScreenActivity.this);

                // Confirm button: builds the save request for this cid and sends it with the
                // quality URL chosen in MediaQualityDialog. Success comes back as the
                // "action_save_successfull" broadcast handled in VideoActionReceiver.
                txtDialog.getTypeButton().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String newPath = Utils
                                        .putSaveToDBJson(VideoScreenActivity.this, contentId,
                                                "KB");

                                Utils.hitGenericApiWithData(VideoScreenActivity.this, "saveToDb",
                                        newPath, "ContentDownload.aspx",
                                        276, MediaQualityDialog.selectedUrl);

                                filterDialog.dismiss();
                            }
                        });

                // Cancel button re-enables the play icon. After confirming, the icon stays
                // disabled.
                txtDialog.getCategoryButton().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                setPlayButtonEnabled(true);
                                filterDialog.dismiss();
                            }
                        });

            }

        } catch (Exception e) {

        }

    }

    /**
     * Passing true also removes the notification posted by fnShowPlayNotification, so pausing or
     * stopping leaves no stale "playing" notice.
     */
    private void stopPlayerForeground() {

        playerService.stopForeground(true);

    }

    /**
     * Asks whether to send survey or form responses stored earlier. The submit button sends every
     * entry of pendingResponses, and the server's answer arrives as a pending-submission broadcast
     * that hides the overlay again.
     */
    private void showPendingSubmissionsDialog(String title, String message) {

        try {

            pendingDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            // The screen size is passed so that MessageDialog can size itself.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            pendingDialog.displayDialog(getResources().getString(R.string.submit),
                    getResources().getString(R.string.skip_text), message, title, false, width, height);

            pendingDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // The overlay blocks touches until a result broadcast arrives. Every entry
                        // is sent with the same pendingCount extra, and the dialog closes after
                        // the last one is handed off.
                        for (int i = 0; i < pendingResponses.size(); i++) {

                            submittingOverlay.setVisibility(View.VISIBLE);
                            Utils.hitGenericApiWithData(VideoScreenActivity.this, "submitPendingResponses",
                                    (String) pendingResponses.get(i), "ContentAccessed.aspx", 276,
                                    "" + pendingCount);
                        }
                        pendingDialog.dismiss();
                    } catch (Exception e) {

                        Utils.logException(e, "onClick", "VideoScreenActivity");
                    }
                }
            });

            pendingDialog.getSecondaryButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    pendingDialog.dismiss();
                }
            });

            pendingDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    pendingDialog.dismiss();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Brings the download row in line with DbManager when the screen resumes. An unfinished
     * download shows progress, queued or paused, and anything else shows the plain download icon.
     */
    private void refreshDownloadStatus() {

        try {

            int previousDownloadState = DbManager.getInstance().getDownloadPercentage(contentId);

            // Unfinished means a downloading row exists and its stored percentage is not 100, for
            // example 40 or -1.
            if (DbManager.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")
                    && previousDownloadState != 100) {

                // Online with the status turned on: not yet starting or running in
                // DownloadQueueChecker shows as queued through updateDownloadUi(false); otherwise
                // the live progress is refreshed.
                if (Utils.isNetworkConnected(this)
                        && DbManager.getInstance().isVideoDownloadStatusTrue(contentId)) {

                    if (!DownloadQueueChecker.isStarting(contentId) && !DownloadQueueChecker.isRunning(contentId)) {

                        updateDownloadUi(false);
                    } else {

                        refreshDownloadProgress();
                    }
                } else {

                    // Offline, or with the status turned off, the bar shows the paused look, and
                    // the label reads "40% paused" when the status is off.
                    updateDownloadUi(true);
                }

                // A download at 0 or -1 whose status is on shows "0%" in the top bar in place of
                // the download icon.
                if (progressLayout != null
                        && (previousDownloadState == 0 || previousDownloadState == -1)
                        && DbManager.getInstance().isVideoDownloadStatusTrue(contentId)) {

                    progressLayout.setVisibility(View.VISIBLE);
                    topbarProgressText.setVisibility(View.VISIBLE);
                    topbarProgressText.setText("0%");
                    downloadIcon.setVisibility(View.GONE);
                }
            } else {

                // No unfinished download: the top bar goes back to the download icon. The null
                // check covers calls made before the views were bound.
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                    topbarProgressText.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (final Exception ex) {

            Utils.logException(ex, "checkCurrentDownloadingStatus", "VideoScreenActivity");
        }
    }

    /**
     * The order matters: the seek bar's maximum and listener are set before the first position is
     * pushed, so the time labels update from the first tick. Both steps need playerService to be
     * bound.
     */
    private void fnScheduleSeekBar() {

        fnSetupAudioSeekBar();

        fnScheduleProgressUpdate();
    }

    /**
     * Refreshes the like and bookmark icons from the DB and copies those flags into currentData.
     * Likes use isLiked; bookmarks use isBookmarked.
     */
    private void setLikeBookmarkImages() {

        if (DbManager.getInstance().isLiked(currentData.getCid())) {

            Utils.logMessage("d", "inside set values",
                    "is data vo fav=" + currentData.isFav());
            imgLike.setImageResource(R.drawable.like_filled_red);
            currentData.setFav(true);
        } else {

            Utils.logMessage("d", "inside set values",
                    "is data vo fav=" + currentData.isFav());

            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                imgLike.setImageResource(R.drawable.like_white);
            } else {

                imgLike.setImageResource(R.drawable.detail_likes);
            }
            currentData.setFav(false);
        }
        if (DbManager.getInstance().isBookmarked(currentData.getCid())) {

            imgBookmark.setImageResource(R.drawable.bookmark_filled_blue);
            currentData.setBookMarked(true);
        } else {

            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                imgBookmark.setImageResource(R.drawable.bookmark_white);
            } else {

                imgBookmark.setImageResource(R.drawable.list_bookmark);
            }
            currentData.setBookMarked(false);
        }
    }

    /**
     * Hides the thumbnail spinner for types that show no header image, so the spinner does not
     * stay on screen.
     */
    private void hideThumbnailProgress(String thumbnailUrl) {

        ((ProgressBar) findViewById(R.id.thumbnailprogress)).setVisibility(View.GONE);

    }

    /**
     * Starts or toggles audio for this item. With a source already chosen and the service running
     * it toggles; otherwise a service playing a different item is shut down first, then a source
     * is chosen. Exceptions are swallowed.
     */
    private void playAudio() {

        try {

            // A running service alone is not enough. currentAudioUrl shows that this screen has
            // already handed the service a source.
            if (currentAudioUrl != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                togglePlayback();
            } else {

                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                    // The old service is stopped only when the bound player reports a different
                    // cid. Playback is stopped first, then the binding and the service are
                    // released so the new source starts from a fresh service.
                    if (playerService != null && !playerService.getCurrentCid().equalsIgnoreCase(contentId)) {

                        if (playerService.isPlaying()) {

                            stopPlayback();
                        }

                        unbindPlayerService();
                        stopPlayerService();
                    }
                }

                loadAudioSource();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * One Toast is reused so that quick repeated messages replace each other. On the first call
     * toast is null, the call throws, and the catch creates the Toast.
     */
    private void showToast(String message) {

        try {

            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {

            toast = Toast.makeText(VideoScreenActivity.this, message,
                    Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * Only items not yet marked downloaded get the picker. Videos and audio get the media message,
     * PDFs the PDF message, and other types get nothing.
     */
    private void promptDownload() {

        if (!isDownloaded()) {

            if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {

                showSaveDialog(getResources().getString(R.string.notification_message_content));
            } else if (currentData.getType().equalsIgnoreCase("pdf")) {

                showSaveDialog(getResources().getString(R.string.notification_message_content_pdf));
            }
        }
    }

    /**
     * Opens the full viewer for the item with request code 200. The next screen reads the item
     * from SessionState, so setData runs before it starts, and result codes 200 or 201 then close
     * this screen in onActivityResult.
     */
    private void openNextScreen(Class openClass) {

        Intent openIntent = new Intent(VideoScreenActivity.this, openClass);
        openIntent.putExtra("position", position);
        openIntent.putExtra("uid", userId);
        openIntent.putExtra("isCascadeQuiz", cascadeQuizFlag);

        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        SessionState.getInstance().setData(currentData);

        startActivityForResult(openIntent, 200);
        // The stored copy is updated and the list is told to refresh, so changes made here appear
        // there.
        DbManager.getInstance().updateData(contentId, currentData);
        Utils.sendLocalBroadcast("refresh_view", VideoScreenActivity.this, null);
    }

    /**
     * Leaves the screen: tells the list which position was seen, sends the exit report, and opens
     * the home package screen first when a logout is in progress.
     */
    private void fnCloseScreen() {

        try {

            Bundle data = new Bundle();
            data.putInt("itemPosition", position);
            data.putBoolean("addMeToList", true);
            Utils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", VideoScreenActivity.this, data);

            reportContentExit();
        } catch (Exception ex) {

            Utils.logCrashToFile(9087, "Error in closeActivity VideoScreenActivity_New :" + ex.toString(),
                    SessionState.getInstance().getDeviceId(this), this, ex);
        }

        // Utils.isLoggingOut is cleared once the home screen has started, so later closes finish
        // normally.
        if (Utils.isLoggingOut) {

            Intent intent = new Intent(VideoScreenActivity.this, HomePackageActivity.class);
            startActivity(intent);
            Utils.isLoggingOut = false;
        }
        finish();
    }

    private void preparePlayback() {

    }

    /**
     * Each player command is an intent to MediaPlayerService carrying the action name, the audio
     * path and this cid. Because the service is started as well as bound, it outlives the binding.
     */
    private void sendPlayerAction(String audioUrl, String actionName) {

        Intent playAudioIntent = new Intent(this, MediaPlayerService.class);
        playAudioIntent.setAction(actionName);
        playAudioIntent.putExtra("path", audioUrl);
        playAudioIntent.putExtra("cid", contentId);
        startService(playAudioIntent);
    }

    /**
     * Fetches the full item on the shared thread pool so it can run beside other tasks, and shows
     * the loading state until the response is handled.
     */
    private void loadContentData(String cType) {

        dataTask = new LongContentTask2(this, cType, userId, channelId);
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        showPlayerControls();
    }

    /**
     * Stops the service's player and removes its foreground notification, then resets the icon and
     * the seek bar through each view's handler so the changes run on the UI thread.
     */
    private void stopPlayback() {

        if (playerService != null) {
            playerService.stopPlayback();
            stopPlayerForeground();
        }

        // These updates run even when playerService is null, so the controls always return to the
        // stopped look.
        playAudioIcon.getHandler().post(new Runnable() {

            @Override
            public void run() {

                playAudioIcon.setImageResource(R.drawable.inside_play);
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
     * Routes the start button by type code. Surveys and quizzes go to QuizPagesActivity, slide
     * decks, forms and PDFs to their own screens, and other types do nothing. Exceptions are
     * swallowed.
     */
    private void openContentByType() {

        try {

            if (currentData.getType().equalsIgnoreCase("s")) {

                openNextScreen(QuizPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("p")) {

                openNextScreen(SlideDeckPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("form")) {

                openNextScreen(FormBuilderPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("pdf")) {

                openNextScreen(PdfViewerScreen.class);
            } else if (currentData.getType().equalsIgnoreCase("q")) {

                // A quiz opens only when quizAttempts is above 0 or equals -1 or -2; with 0 the
                // tap has no effect.
                if (quizAttempts > 0 || quizAttempts == -1 || quizAttempts == -2) {

                    openNextScreen(QuizPagesActivity.class);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the item's URL. One ending in ".pdf" goes to an external viewer and any other goes to
     * the in-app web view; an empty URL shows "source not found".
     */
    private void fnOpenLinkInBrowser() {

        try {
            if (currentData != null) {

                if (currentData.getContentUrl().length() > 0
                        && !currentData.getContentUrl()
                        .equalsIgnoreCase("")) {

                    // As in populateViews, a URL without a dot makes substring throw, and the
                    // exception is logged instead of opening anything.
                    String extension = currentData.getContentUrl()
                            .substring(
                                    currentData.getContentUrl()
                                            .lastIndexOf("."),
                                    currentData.getContentUrl()
                                            .length());

                    if (extension.equalsIgnoreCase(".pdf")) {

                        openPdfViewer(Uri.parse(currentData
                                .getContentUrl()));
                    } else {

                        Intent openWebViewIntent = buildWebviewIntent(
                                VideoScreenActivity.this,
                                currentData.getContentUrl(),
                                Utils.getJsonStringFromUTF8(currentData
                                        .getTitle()));
                        openWebViewIntent.putExtra("isOpenInBrowser",
                                false);
                        openWebViewIntent.putExtra("catId",
                                currentData.getCid());

                        startActivity(openWebViewIntent);

                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_left);
                    }
                } else {

                    // Uses the application context, so the message can show even while the screen
                    // is finishing.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                }

            }

        } catch (final Exception ex) {

            Utils.logException(ex, "fnOpenInBrowser", "VideoScreenActivity");
        }

    }

    private void stopPlayerService() {

        stopService(new Intent(VideoScreenActivity.this, MediaPlayerService.class));

    }

    /**
     * Calling it again after an unbind does nothing, because the flag is already false.
     */
    private void unbindPlayerService() {

        if (serviceBound) {

            unbindService(playerConnection);
            serviceBound = false;
        }

    }

    /**
     * Loading state while LongContentTask2 runs: the dots and the progress bar show, the GIF
     * spinner hides, and the recommend bar stops taking taps.
     */
    private void showPlayerControls() {
        progressDotsLayout.setVisibility(View.VISIBLE);
        thumbnailProggifView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        bottomRecommendSection.setClickable(false);
    }

    /**
     * Handles a confirmed delete. It removes the saved-download and data rows, tells the download
     * manager list, and, when the cid is the one on screen, resets the icon, deletes media files
     * and stops its audio.
     */
    private void deleteDownloadedContent(String cidToDelete) {

        DbManager.getInstance().deleteSavedDownload(cidToDelete);
        DbManager.getInstance().deleteRecord(cidToDelete, "data", "_cid");

        Bundle dataExtras = new Bundle();
        dataExtras.putString("cidToDelete", cidToDelete);

        Utils.sendLocalBroadcast(
                "Update_DownloadMAnager_after_delete_content",
                VideoScreenActivity.this,
                dataExtras);
        // The icon, flag and files below are this screen's, so they change only when its own
        // content was deleted.
        if (!currentData.getCid().equals(cidToDelete)) {
            return;
        }

        // The icon change is posted to the handler so that it runs on the UI thread after the
        // current work.
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                    downloadIcon
                            .setImageResource(R.drawable.download_white);
                } else {

                    downloadIcon.setImageResource(R.drawable.downloads);
                }
            }
        });

        downloadStatus = "switchedFromDelete";

        if (downloadStatus.equalsIgnoreCase("switchedFromDelete")) {

            fromDownloads = false;
        } else {

            fromDownloads = true;
        }

        // Only video, audio and PDF items have files on disk. DownloadManagerView removes them,
        // and the progress widgets give way to the plain download icon.
        if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("pdf")) {
            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref",
                    0);

            DownloadManagerView dmObj = new DownloadManagerView(VideoScreenActivity.this, cidInfoPref);

            dmObj.deleteDownloadFiles(currentData, false);

            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);

            // stop the audio of the deleted content
            try {

                // The service may be playing this same item. It is stopped, unbound and shut down
                // so that nothing keeps playing the deleted file.
                if (playerService != null && playerService.getCurrentCid().equalsIgnoreCase(cidToDelete)) {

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
     * Opens the PDF through a hosted viewer page in whichever app handles the resulting link. If
     * no app can, the ActivityNotFoundException is ignored and nothing opens.
     */
    private void openPdfViewer(Uri pdfUri) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.parse("http://docs.google.com/viewer?url=" + pdfUri),
                    "text/html");
            startActivity(intent);

        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Reads the item to show from the "cidInfoPref" store. If the stored uid is missing, the uid
     * is looked up from the device id. The cid also becomes the session's current cid.
     */
    private void loadCidInfoFromPrefs() {

        try {

            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);

            contentId = cidInfoPref.getString("cid", null);
            position = cidInfoPref.getInt("position", -1);
            userId = cidInfoPref.getString("uid", DbManager
                    .getInstance()
                    .getUserId(
                            SessionState.getInstance()
                                    .getDeviceId(
                                            getApplicationContext())));
            searchFlag = cidInfoPref.getBoolean("search", true);
            cascadeQuizFlag = cidInfoPref.getBoolean("isCascadeQuiz", false);
            perishInfo = cidInfoPref.getString("perishInfo", "");
            notificationType = cidInfoPref.getString("notificationType", "");
            SessionState.getInstance().setCurrentCid(contentId);
        } catch (Exception ex) {

            Utils.logCrashToFile(9087,
                    "Error in getCidInfoFromPreferences() VideoScreenActivity_New :"
                            + ex.toString(),
                    SessionState.getInstance().getDeviceId(this), this, ex);
        }

    }

    /**
     * Shared intent for ActionButtonWebview. The URL and title travel with the whole currentData
     * under "datavo" and a fixed screen type of 1.
     */
    private Intent buildWebviewIntent(Context context, String url, String title) {

        Intent openWebViewIntent = new Intent(context,
                ActionButtonWebview.class);
        openWebViewIntent.putExtra("url", url);
        openWebViewIntent.putExtra("title", title);
        openWebViewIntent.putExtra("is_opening_content", true);
        openWebViewIntent.putExtra("actionbuttonscreentype", 1);
        openWebViewIntent.putExtra("datavo", currentData);

        return openWebViewIntent;

    }

    /**
     * Counts downloads in progress. For stored percentages of -1, 0, 55 and 100 the result is 2,
     * since only values from 0 to 99 count; updateDownloadUi shows "queued" at 3 or more.
     */
    private int countPendingDownloads() {

        int i, counter = 0;
        ArrayList downloadingVideoIds = DbManager.getInstance()
                .getDownloadingVideoIds();

        for (i = 0; i < downloadingVideoIds.size(); i++) {
            int percent = DbManager.getInstance().getDownloadPercentage(
                    (String) downloadingVideoIds.get(i));
            if (percent >= 0 && percent < 100) {
                counter++;
            }
        }

        return counter;
    }

    /**
     * Applies a progress broadcast. -1 leaves the labels alone, while 100 hides the progress
     * widgets through updateDownloadStatus once the stored value is also 100, switches to the
     * delete icon when a saved row exists, and resets the labels to "0%".
     */
    private void updateDownloadProgress(int progress) {

        downloadProgress = progress;

        downloadProgressBar.setProgress(progress);
        // The secondary progress carries the paused look, so it is cleared while the download is
        // moving.
        downloadProgressBar.setSecondaryProgress(0);

        if (progress != -1) {
            progressPercentText.setText(progress + "%");
            topbarProgressText.setText(progress + "%");
        }

        if (progress == 100) {
            updateDownloadStatus();
            if (DbManager.getInstance().recordExists(contentId, "saveToDownloads", "_cid")) {

                if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                    downloadIcon.setImageResource(R.drawable.delete_white);
                } else {

                    downloadIcon.setImageResource(R.drawable.delete);
                }
            }
            progressPercentText.setText("0%");
            topbarProgressText.setText("0%");
        }
    }

    /**
     * Toggles the top and bottom bars with matching animations. The top bar goes INVISIBLE and the
     * bottom bar GONE, and only the top bar's state is checked, so the two stay in step only if
     * both are changed together.
     */
    private void fnShowHideTopBar() {

        if (topBar.getVisibility() != View.INVISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
            topBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_bottom_to_top));
            bottomBarButtonSection.setVisibility(View.GONE);
            bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.shrink_to_bottom));
        } else if (topBar.getVisibility() != View.VISIBLE) {

            topBar.setVisibility(View.VISIBLE);

            topBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_top_to_bottom));
            bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.grow_from_bottom));
            bottomBarButtonSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs while the screen closes. It sends a watch event for articles, embeds and type "n", and
     * sets a result when the like state changed here.
     */
    private void reportContentExit() {

        DataVO data = this.currentData;
        if (data != null && data.getType().equalsIgnoreCase("article")
                || currentData.getType().equalsIgnoreCase("embed")
                || currentData.getType().equalsIgnoreCase("n")) {

            Utils.hitContentAccessed(this, WatchTracker.getInstance().buildWatchEvent(contentId, currentData,
                    contentOpenState, this, startTimeMillis));
        }

        if (!likeChange.equalsIgnoreCase("")) {

            // -1 is Activity.RESULT_OK. The result carries the list position and the session
            // item's like count.
            setResultWithPosition(-1);
        }
    }

    /**
     * Prepares the seek bar for the bound service. The maximum is the duration in milliseconds,
     * the icon follows the playing state, and a pending auto-play forces the pause icon.
     */
    private void fnSetupAudioSeekBar() {

        audioSeekBar.setMax(playerService.getDuration());

        if (playerService.isPlaying()) {

            playAudioIcon.setImageResource(R.drawable.audiopause);
        } else {

            playAudioIcon.setImageResource(R.drawable.inside_play);
        }

        // While the session's launched flag is set, playback is about to start, so the pause icon
        // is shown ahead of it.
        if (SessionState.getInstance().isLaunched()) {

            playAudioIcon.setImageResource(R.drawable.audiopause);
        }

        audioSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        // Only user drags seek. Positions set by fnScheduleProgressUpdate also
                        // arrive here but only update the labels.
                        if (fromUser) {

                            playerService.seekTo(progress);
                        }

                        // Milliseconds become minutes and seconds. 75000 gives 1 minute 15
                        // seconds, shown as "1:15", and 65000 shows "1:05". Minutes wrap at 60, so
                        // an hour-long track shows only the part past the hour.
                        int progressSeconds = (progress / 1000) % 60;
                        int progressMinutes = (progress / (60 * 1000)) % 60;

                        // The duration label and the buffering hint change only when the seconds
                        // part is not zero, so the first change comes after at least one second of
                        // play.
                        if (progressSeconds > 0) {

                            bufferingText.setVisibility(View.GONE);

                            int durationSeconds = (playerService.getDuration() / 1000) % 60;
                            int durationMinutes = (playerService.getDuration() / (60 * 1000)) % 60;

                            String minutesText;
                            if (durationSeconds < 10) {
                                minutesText = durationMinutes + ":0"
                                        + durationSeconds;
                            } else {
                                minutesText = durationMinutes + ":"
                                        + durationSeconds;
                            }

                            audioDurationText.setText(minutesText);
                        }

                        String secondsText;
                        if (progressSeconds < 10) {
                            secondsText = progressMinutes + ":0"
                                    + progressSeconds;
                        } else {
                            secondsText = progressMinutes + ":"
                                    + progressSeconds;
                        }
                        progressText.setText(secondsText);
                    }
                });
    }

    /**
     * Binds every view, applies fonts, theme colours and sizes, wires the click and touch
     * listeners, and fits the layout to the orientation. appVO must already be set, and
     * setContentView must have run first.
     */
    private void fnInitializeControls() {
        // Three weights of one bundled font are loaded from assets once and shared by all text
        // views.
        Typeface fontSemiBold = Typeface.createFromAsset(getAssets(),
                "Montserrat_SemiBold.ttf");
        Typeface fontLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getAssets(),
                "Montserrat_Regular.ttf");

        categoryNameText = (TextView) findViewById(R.id.categoryname);
        titleEditText = (EditText) findViewById(R.id.title);
        durationText = (TextView) findViewById(R.id.duration);
        descriptionText = (TextView) findViewById(R.id.description);
        descriptionWebview = (WebView) findViewById(R.id.descriptionWebview);
        playIcon = (ImageView) findViewById(R.id.play);
        hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
        commentsCountText = (TextView) findViewById(R.id.txtComments);
        videoImage = (ImageThumbLayout) findViewById(R.id.videoimage);
        downloadProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
        topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
        topBarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        btnGotItSection = (RelativeLayout) findViewById(R.id.btnGotIt);
        srcUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
        downloadIcon = (ImageView) findViewById(R.id.inside_download);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
        srcUrlText = (TextView) findViewById(R.id.srcUrl);
        youMightTitleText = (TextView) findViewById(R.id.txtYouMightLikeTitle);
        youMightTextView = (TextView) findViewById(R.id.txtYouMightLikeText);
        audioDurationText = (TextView) findViewById(R.id.audioDuration);
        progressText = (TextView) findViewById(R.id.progressText);
        bufferingText = (TextView) findViewById(R.id.buffering);
        recommendText = (TextView) findViewById(R.id.recommend);
        typeText = (TextView) findViewById(R.id.txtType);
        minsText = (TextView) findViewById(R.id.txtMins);
        statusInfoText = (TextView) findViewById(R.id.statusInfo);
        bottomBarButtonSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
        bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        youMightSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
        hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
        submittingOverlay = (RelativeLayout) findViewById(R.id.submittingFormOverlayout);
        tabAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
        youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
        scrollViewItem = (RelativeLayout) findViewById(R.id.scrollViewItem);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        parallaxScrollView = (ParallaxScrollView) findViewById(R.id.scv);
        perishInfoText = (TextView) findViewById(R.id.perishInfo);
        playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
        playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
        stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
        videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
        videoImageLayout = (RelativeLayout) findViewById(R.id.videoimageLayout);
        downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
        worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
        surveySection = (RelativeLayout) findViewById(R.id.surveySection);
        startSurveySection = (RelativeLayout) findViewById(R.id.startSurveySection);
        questionText = (TextView) findViewById(R.id.question);
        topbarSlideCountText = (TextView) findViewById(R.id.topbarSlideCount);
        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
        attemptNoText = (TextView) findViewById(R.id.attempt_no);
        topVerticalView = (ImageView) findViewById(R.id.topVertical);
        middleVerticalView = (ImageView) findViewById(R.id.middleVertical);
        bottomVerticalView = (ImageView) findViewById(R.id.bottomVertical);
        backIcon = (ImageView) findViewById(R.id.back);
        topBarCommentBackground = (ImageView) findViewById(R.id.topBarCommentBackground);
        viewPager_Content = (PagerContainer) findViewById(R.id.viewpagerContainer);
        viewPager = viewPager_Content.getViewPager();
        open_in_web_iv = (ImageView) findViewById(R.id.open_in_web_iv);
        imgBookmark = (ImageView) findViewById(R.id.imgBookmark);
        imgLike = (ImageView) findViewById(R.id.imgLike);
        descriptionEndIcon = (ImageView) findViewById(R.id.descriptionEndPoint);
        imgYouMightClose = (ImageView) findViewById(R.id.imgYouMightClose);
        thumbnailProggifView = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
        progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
        progressBar = (ProgressBar) findViewById(R.id.progressBarContent);
        logoImage = (ImageThumbLayout) findViewById(R.id.logo);
        playAudioIcon = (ImageView) findViewById(R.id.newPlayAudio);

        myDownloadDescText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);
        paddingView = findViewById(R.id.paddingView);

        myDownloadDescText.setTypeface(fontLight);
        topbarProgressText.setTypeface(fontSemiBold);
        gotItText.setTypeface(fontRegular);

        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        // A dirty session state shows the first-use overlay over the screen.
        if (SessionState.getInstance().isDirty()) {

            overlayTrainingScreen.setVisibility(View.VISIBLE);
        }

        // Returning true consumes every touch, so the screen below cannot be used until the
        // overlay is dismissed.
        overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // "Got it" hides the overlay with a fade and clears the session's from-banner flag.
        btnGotItSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    overlayTrainingScreen.setVisibility(View.GONE);
                    Animation slideOut = AnimationUtils
                            .loadAnimation(VideoScreenActivity.this,
                                    R.anim.fade_in_stop);
                    overlayTrainingScreen.setAnimation(slideOut);

                    SessionState.getInstance().setIsFromBanner(false);

                } catch (Exception e) {
                }
            }
        });

        // The header colour is stored without its leading '#', so "1A2B3C" becomes "#1A2B3C". Dark
        // mode replaces it with a fixed colour, and a blank or "null" value leaves the layout's
        // own colour.
        if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("")
                && !appVO.getHeaderColor().equalsIgnoreCase("null")) {

            if (Utils.isDarkModeEnabled(this)) {

                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {

                topBar.setBackgroundColor(Color.parseColor("#"
                        + appVO.getHeaderColor()));
            }
        }

        // A dark header style or system dark mode swaps every top bar icon and the label colours
        // to their white versions.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

            backIcon.setImageResource(R.drawable.app_back_icon_white);
            topBarCommentBackground
                    .setImageResource(R.drawable.comment_white);
            imgLike.setImageResource(R.drawable.like_white);
            imgBookmark.setImageResource(R.drawable.bookmark_white);
            downloadIcon.setImageResource(R.drawable.download_white);
            open_in_web_iv
                    .setImageResource(R.drawable.open_in_web_white);
            commentsCountText
                    .setTextColor(getResources()
                            .getColor(R.color.white));
            hoursAgoText.setTextColor(getResources().getColor(
                    R.color.white));

            topbarProgressText.setTextColor(getResources().getColor(
                    R.color.white));

        } else {

            topbarProgressText.setTextColor(getResources().getColor(
                    R.color.dgray));
        }

        // The top bar's layout height becomes the unit for the bar buttons, which are made square,
        // and for the heights of the recommend, related and padding sections.
        layoutHeight = topBarSection
                .getLayoutParams().height;

        backSection.setBackgroundResource(R.drawable.button_pressed);

        downloadSection.getLayoutParams().width = layoutHeight;
        downloadSection.setBackgroundResource(R.drawable.button_pressed);

        shareDownloadSection.getLayoutParams().width = layoutHeight;
        shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);

        viewOnWebSection.getLayoutParams().height = layoutHeight;
        viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);

        openInWebSection.getLayoutParams().width = layoutHeight;
        openInWebSection.setBackgroundResource(R.drawable.button_pressed);

        topBarCommentSection.getLayoutParams().width = layoutHeight;
        topBarCommentSection
                .setBackgroundResource(R.drawable.button_pressed);

        if (appVO.isAllowSocial()) {

            hoursAgoSection
                    .setBackgroundResource(R.drawable.button_pressed);
            hoursAgoSection.setOnClickListener(this);
        }

        worthItSection.getLayoutParams().width = layoutHeight;
        worthItSection.setBackgroundResource(R.drawable.button_pressed);

        bookmarkSection.getLayoutParams().width = layoutHeight;
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);
        // The bottom bar is two units tall; showPlayerForType shrinks it to one unit for
        // galleries.
        bottomBarButtonSection.getLayoutParams().height = layoutHeight * 2;

        bottomRecommendSection.getLayoutParams().height = layoutHeight;

        youMightSection.getLayoutParams().height = layoutHeight;

        youMightBackground.getLayoutParams().width = layoutHeight;

        paddingView.getLayoutParams().height = layoutHeight;

        // Top padding equals the top bar height, so content starts below the bar. The bottom
        // padding of 150 is scaled for screen density.
        scrollViewItem.setPadding(0, layoutHeight, 0, Utils.scaleForDensity(this, 150));

        // The survey strip takes 15% of the window height, so a 1920 px window gives 288 px.
        surveySection.getLayoutParams().height = (int) (windowHeight * 0.15);

        // Text size is set in raw pixels from the session's mode value.
        categoryNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SessionState.getInstance().getMode());

        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SessionState.getInstance().getMode());
        categoryNameText.setTypeface(fontLight);
        titleEditText.setTypeface(fontSemiBold);
        durationText.setTypeface(fontLight);
        descriptionText.setTypeface(fontLight);
        commentsCountText.setTypeface(fontLight);
        hoursAgoText.setTypeface(fontLight);
        recommendText.setTypeface(fontSemiBold);
        questionText.setTypeface(fontRegular);
        attemptNoText.setTypeface(fontLight);
        attemptNoText.setVisibility(View.GONE);

        topbarSlideCountText.setTypeface(fontLight);
        viewOnWebText.setTypeface(fontLight);
        srcUrlText.setTypeface(fontLight);
        youMightTextView.setTypeface(fontSemiBold);
        youMightTitleText.setTypeface(fontSemiBold);
        typeText.setTypeface(fontSemiBold);
        minsText.setTypeface(fontRegular);
        statusInfoText.setTypeface(fontLight);
        audioDurationText.setTypeface(fontRegular);
        bufferingText.setTypeface(fontLight);

        playButtonSection.setOnClickListener(this);
        playAudioButtonSection.setOnClickListener(this);
        stopAudioButtonSection.setOnClickListener(this);
        backSection.setOnClickListener(this);
        startSurveySection.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        shareDownloadSection.setOnClickListener(this);
        viewOnWebSection.setOnClickListener(this);
        bookmarkSection.setOnClickListener(this);
        worthItSection.setOnClickListener(this);
        openInWebSection.setOnClickListener(this);
        topBarCommentSection.setOnClickListener(this);
        bottomRecommendSection.setOnClickListener(this);
        imgYouMightClose.setOnClickListener(this);
        youMightSection.setOnClickListener(this);

        // Landscape narrows the content to 70% of the screen width, while portrait gives it the
        // full size. onConfigurationChanged repeats this choice on rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            contentLayout
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Drag tracking on the scroll view hides or shows the bars as the finger moves.
        TouchGestureListener mListener = new TouchGestureListener(this);
        parallaxScrollView.setOnTouchListener(mListener);
        // The app settings decide whether downloads and social features are available; hidden
        // sections also stop receiving clicks.
        if (appVO.isAllowDownload()) {

            downloadSection.setVisibility(View.VISIBLE);
        } else {

            downloadSection.setVisibility(View.GONE);
        }
        // Without social features the comment, like and recommend controls are hidden together.
        if (!appVO.isAllowSocial()) {

            topBarCommentSection.setVisibility(View.GONE);
            worthItSection.setVisibility(View.GONE);
            bottomRecommendSection.setVisibility(View.GONE);

        } else {
            topBarCommentSection.setVisibility(View.VISIBLE);
            worthItSection.setVisibility(View.VISIBLE);
            bottomRecommendSection.setVisibility(View.VISIBLE);
        }

        // Tapping the title, the description or the tap-aware layout toggles the bars.
        titleEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fnShowHideTopBar();

            }
        });

        descriptionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fnShowHideTopBar();

            }
        });

        tabAwareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fnShowHideTopBar();
            }
        });

        // While the bars are hidden, they return when the end marker below the description scrolls
        // into view, or when the title is visible during an upward scroll (t smaller than oldt).
        ScrollChangeListener scrollListener = new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                Rect scrollBounds = new Rect();

                if (topBar.getVisibility() != View.VISIBLE) {

                    if (descriptionEndIcon.getLocalVisibleRect(scrollBounds)) {

                        fnShowHideTopBar();
                    }
                    if (titleEditText.getLocalVisibleRect(scrollBounds) && t < oldt) {
                        fnShowHideTopBar();
                    }
                }

            }
        };
        parallaxScrollView.setScrollListener(scrollListener);

        // The top bar logo comes from the session's app metadata, with the bundled logo as
        // placeholder.
        Glide.with(this).load(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()).placeholder(R.drawable.topbar_logo).into(logoImage);

        videoImageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Zoom needs a large image stored under the files directory as "<cid>big.png".
                    String zoomImagePath = getApplicationContext().getFilesDir()
                            + "/dhq/Images/ListImages/"
                            + currentData.getCid()
                            + "big.png";

                    // Without a decodable file at that path, the tap does nothing.
                    if (Utils.decodeBitmapFile(new File(zoomImagePath)) != null) {

                        videoImage
                                .setImagePath(zoomImagePath);

                        if (new File(videoImage
                                .getImagePath()).exists()) {

                            Intent intent = new Intent(VideoScreenActivity.this,
                                    ImageZoomActivity.class);

                            intent.putExtra(
                                    "path",
                                    videoImage.getImagePath());

                            VideoScreenActivity.this
                                    .startActivity(intent);
                        }
                    }
                } catch (Exception e) {

                    Utils.logCrashToFile(
                            9087,
                            "Error in videoimageLayout Click (ImageZoomActivity) VideoScreenActivity_New :"
                                    + e.toString(),
                            SessionState.getInstance()
                                    .getDeviceId(
                                            VideoScreenActivity.this),
                            VideoScreenActivity.this, e);
                }
            }

        });

        // Uses the session's item rather than currentData, which is not filled yet when onCreate
        // calls this method.
        if (SessionState.getInstance().getData().getType()
                .equalsIgnoreCase("article")
                || SessionState.getInstance().getData().getType()
                .equalsIgnoreCase("embed")) {

            openInWebSection.setVisibility(View.VISIBLE);
        }

        // swallow touches while a form is being submitted
        submittingOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;

            }
        });

    }

    /**
     * A 2000 px wide display gives a 1400 px content column.
     */
    private void setLandscapeLayout() {

        int maxWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);

        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Opens the comments screen with request code 20. When it returns result 11, onActivityResult
     * reads the new comment count.
     */
    private void openCommentsPopUp(boolean fromNotifications, String type) {

        try {

            Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
            // The uid is looked up again from the device id and stored back into userId.
            intent.putExtra("uid", userId = DbManager.getInstance().getUserId(
                    SessionState.getInstance().getDeviceId(this)));
            // An empty cid on currentData falls back to the session's current cid.
            if (!currentData.getCid().equals("")) {
                intent.putExtra("cid", currentData.getCid());
            } else {
                intent.putExtra("cid", SessionState.getInstance().getCurrentCid());
            }
            intent.putExtra("channel_id", channelId);
            intent.putExtra("likesCount", "" + currentData.getLikes());
            intent.putExtra("commentsCount", "" + currentData.getComments());
            intent.putExtra("listItemPosition", "" + position);
            if (fromNotifications) {
                intent.putExtra("fromNotifications", true);
            } else {
                intent.putExtra("fromNotifications", false);
            }
            // Only the two known notification types are passed on; anything else is sent as an
            // empty string.
            if (type.equals("COMMENT_KF")) {
                intent.putExtra("notificationType", "COMMENT_KF");
            } else if (type.equals("LIKE_KF")) {
                intent.putExtra("notificationType", "LIKE_KF");
            } else {
                intent.putExtra("notificationType", "");
            }
            startActivityForResult(intent, 20);
        } catch (Exception e) {

            Utils.logCrashToFile(9087, "Error in openCommentsDialog VideoScreenActivity_New :" + e.toString(),
                    SessionState.getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * Starts playback of a path or URL when the service is not running; with the service running
     * the call only toggles. Exceptions are swallowed.
     */
    private void playAudioUrl(String audioUrl) {

        try {

            // Stored first, so later calls to playAudio toggle instead of reloading.
            currentAudioUrl = audioUrl;

            if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                // Online, any source is sent to the service and the screen binds to it. Remote
                // URLs also show the buffering hint until the seek bar reports a full second.
                if (Utils.isNetworkConnected(VideoScreenActivity.this)) {

                    if (currentAudioUrl.contains("http://") || currentAudioUrl.contains("https://")) {

                        bufferingText.setVisibility(View.VISIBLE);
                    }
                    sendPlayerAction(audioUrl, "action.PLAY");

                    bindPlayerService();

                } else if (currentAudioUrl.contains(getFilesDir().toString())) {

                    // Offline, a source plays only when its path lies under the internal files
                    // directory; any other source shows the no-internet message.
                    sendPlayerAction(audioUrl, "action.PLAY");
                    bindPlayerService();
                } else {

                    Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                }
            } else {

                togglePlayback();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Chooses the audio source in order: a saved file on external storage, a saved file in
     * internal storage, the streaming URL on SessionState's item, then the one on currentData.
     */
    private void loadAudioSource() {

        try {

            String audioPath;
            File audioFile;
            // Without mounted external storage, the internal copy is skipped and streaming is
            // tried directly in the else branch.
            if (Utils.isExternalStorageMounted()) {
                audioPath = StoragePaths.externalStorageDir + "/dhq/Audios/" + contentId + ".mp3";
                audioFile = new File(audioPath);

                if (audioFile.exists()) {

                    preparePlayback();
                    playAudioUrl(audioFile.getAbsolutePath());

                    // After local playback starts, an access record for uid and cid is sent
                    // through ApiClient.
                    String request = requestHelper.buildAccessRequest(
                            userId,
                            contentId,
                            "uid",
                            "cid").toString();

                    requestHelper.sendRequest(
                            this,
                            request,
                            "VideoAccessed.aspx",
                            true, 276);

                } else {

                    // Fallback to the copy under the internal files directory when the external
                    // copy is missing.
                    audioPath = getFilesDir() + "/dhq/Audios/" + contentId + ".mp3";
                    audioFile = new File(audioPath);
                    if (audioFile.exists()) {

                        preparePlayback();
                        playAudioUrl(audioFile.getAbsolutePath());

                        String request = requestHelper.buildAccessRequest(
                                userId,
                                contentId,
                                "uid",
                                "cid").toString();

                        requestHelper.sendRequest(this,
                                request,
                                "VideoAccessed.aspx",
                                true,
                                276);

                    } else {

                        // No file on either storage: the downloading row is dropped so that the
                        // item no longer counts as downloaded, and streaming is tried instead.
                        DbManager.getInstance().deleteRecord(contentId, "video_downloading_table", "_videocid");
                        try {

                            if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                                    && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("NA")
                                    && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("null")) {

                                playAudioUrl(SessionState.getInstance().getData().getAudioUrl());
                            } else if (!currentData.getAudioUrl().equals("")
                                    && !currentData.getAudioUrl().equalsIgnoreCase("NA")
                                    && !currentData.getAudioUrl().equalsIgnoreCase("null")) {

                                playAudioUrl(currentData.getAudioUrl());
                            } else {
                                Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
                            }

                            // The missing file is logged with the path that was expected.
                            Utils.logCrashToFile(175,
                                    "URL " + audioPath + " Error:" + audioPath,
                                    SessionState.getInstance().getDeviceId(VideoScreenActivity.this),
                                    VideoScreenActivity.this, null);

                        } catch (Exception e) {

                            Utils.logException(e, "", "");
                        }
                    }
                }

            } else {
                if (!SessionState.getInstance().getData().getAudioUrl().equals("")
                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("NA")
                        && !SessionState.getInstance().getData().getAudioUrl().equalsIgnoreCase("null")) {

                    playAudioUrl(SessionState.getInstance().getData().getAudioUrl());
                } else if (!currentData.getAudioUrl().equals("")
                        && !currentData.getAudioUrl().equalsIgnoreCase("NA")
                        && !currentData.getAudioUrl().equalsIgnoreCase("null")) {

                    playAudioUrl(currentData.getAudioUrl());
                } else {
                    Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Pauses or resumes the bound service, keeping the icon, the foreground notification and the
     * seek bar loop in step. playerService must be bound; otherwise the exception is swallowed and
     * nothing changes.
     */
    private void togglePlayback() {

        try {

            if (playerService.isPlaying()) {

                playAudioIcon.setImageResource(R.drawable.inside_play);
                // Pausing drops the foreground state and its notification before the player
                // pauses.
                stopPlayerForeground();
                playerService.pause();
            } else {

                preparePlayback();
                if (currentAudioUrl != null && (currentAudioUrl.contains("http://") || currentAudioUrl.contains("https://"))) {
                    bufferingText.setVisibility(View.VISIBLE);
                }
                playAudioIcon.setImageResource(R.drawable.audiopause);
                playerService.play();
                // The notification is posted only if the service reports playing right after
                // play(), so a source that is still preparing gets none here.
                if (playerService.isPlaying()) {
                    fnShowPlayNotification(contentId, "audio", SessionState.getInstance().getData().getTitle(),
                            getResources().getString(R.string.mediaplaying), 1, false, false);
                }
                // Restarts the 500 ms loop, which ends by itself once playback stops.
                fnScheduleSeekBar();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Listens on the app's local broadcast channel for download, playback, like, bookmark, save,
     * delete and submission events, which VideoActionReceiver then dispatches.
     */
    private void registerActionReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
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
        filter.addAction("action_Pending_Submission_Successfull");
        filter.addAction("action_Pending_Submission_UnSuccessfull");
        Utils.registerLocalReceiver(this, filter, actionReceiver);
    }

    /**
     * Shows the progress row for a download that is active, queued or paused. isPaused moves the
     * value to the secondary bar, and a download whose stored status is off (isCancelled) gets
     * "paused" in its label. Exceptions are swallowed.
     */
    private void updateDownloadUi(boolean isPaused) {

        try {

            // The stored status flag is off for a download the user paused.
            boolean isCancelled = !(DbManager.getInstance()
                    .isVideoDownloadStatusTrue(contentId));

            progressLayout.setVisibility(View.VISIBLE);
            topbarProgressText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);

            downloadProgressBar.setMax(100);

            int progress = getDownloadProgress();
            downloadProgress = progress;
            if (isPaused) {

                // With 40% stored, paused and the status off, the secondary bar is 40, the primary
                // bar 39 and the label "40% paused". With the status on, the primary bar stays at
                // 0.
                downloadProgressBar.setSecondaryProgress(progress);

                if (isCancelled) {

                    downloadProgressBar.setProgress(downloadProgress - 1);
                } else {

                    downloadProgressBar.setProgress(0);
                }

            } else {

                downloadProgressBar.setProgress(progress);
                downloadProgressBar.setSecondaryProgress(0);
            }

            // -1 means no data has arrived yet, so the value is not shown as a percentage.
            if (downloadProgress != -1) {

                if (isCancelled) {
                    progressPercentText.setText(downloadProgress + "%"
                            + " paused");
                    topbarProgressText.setText(downloadProgress + "%");
                } else if (!DownloadQueueChecker.isStarting(contentId) && !DownloadQueueChecker.isRunning(contentId)) {

                    // Not yet starting or running in the queue reads as "40% queued", and the top
                    // bar label keeps its previous text.
                    progressPercentText.setText(downloadProgress
                            + "%"
                            + " "
                            + getResources().getString(
                            R.string.queued));
                } else {
                    progressPercentText.setText(downloadProgress + "%");
                    topbarProgressText.setText(downloadProgress + "%");
                }
            } else {
                // With three or more downloads in progress the label reads "queued"; otherwise it
                // reads "initializing download".
                if (countPendingDownloads() >= 3) {

                    progressPercentText
                            .setText(getResources().getString(
                                    R.string.queued));
                } else {
                    progressPercentText
                            .setText(getResources().getString(
                                    R.string.initializing_download));
                }
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Records a successful save. It stamps the download date, writes the saved-downloads row, and
     * creates a downloading row when none exists.
     */
    private void saveDownloadedContent(long downloaded, long total) {

        currentData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DbManager.getInstance().insertSaveToDownloads(SessionState.getInstance().getCurrentCid(), currentData, downloaded, total);

        if (!DbManager.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {

            // Video, audio and PDF items with a content URL start at "-1" with the status on and
            // their URL, so the file download can begin. Other types, including a PDF without a
            // URL, are stored as complete at "100"; video or audio without a URL get no row.
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")
                    && (currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("v")
                    || currentData.getType().equalsIgnoreCase("pdf"))) {

                DbManager.getInstance().insertVideoDownloading(currentData.getCid(), "-1", "true", currentData.getContentUrl());
            } else if (!currentData.getType().equalsIgnoreCase("audio") && !currentData.getType().equalsIgnoreCase("v")) {

                DbManager.getInstance().insertVideoDownloading(currentData.getCid(), "100", "false", "");
            }
            // The item itself is stored so that loadDataFromDb can show it offline later.
            DbManager.getInstance().saveData(currentData);
        }

    }

    /**
     * Writes position, uid and search flag to the default shared preferences on every stop.
     * loadCidInfoFromPrefs reads the "cidInfoPref" store instead.
     */
    private void savePlaybackPrefs() {

        SharedPreferences.Editor cidInfo = PreferenceManager.getDefaultSharedPreferences(this).edit();

        cidInfo.putInt("position", position);
        cidInfo.putString("uid", userId);
        cidInfo.putBoolean("search", searchFlag);
        cidInfo.apply();
    }

    /**
     * Reuses the launching intent as the result data, adding the list position and the session
     * item's like count as strings.
     */
    private void setResultWithPosition(int resultCode) {

        Intent i = getIntent();
        i.putExtra("listItemPos", position + "");
        i.putExtra("likesCount", SessionState.getInstance().getData().getLikes() + "");
        setResult(resultCode, i);

    }

    /**
     * Per-item status saved under the cid. getEncryptionStatus reads it back with 0 as the
     * default, and the download-complete and delete paths reset it to 0.
     */
    private void saveEncryptionStatus(int status) {

        try {

            SharedPreferences notificationPrefs = getSharedPreferences("file_encryption_decryption_status_pref", 0);
            SharedPreferences.Editor notificationsEditor = notificationPrefs.edit();
            notificationsEditor.putInt(contentId, status);
            notificationsEditor.apply();
        } catch (Exception e) {

            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", EncryptionStatusTracker.class.getSimpleName());
        }
    }

    /**
     * Sizes and loads the header image and colours the side strips by type. Exceptions are
     * swallowed, leaving the header as it was.
     */
    private void loadThumbnail(String imgURL, String type) {

        try {

            ProgressBar thumbnailProgress = (ProgressBar) findViewById(R.id.thumbnailprogress);

            thumbnailProgress.setVisibility(View.GONE);

            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            // Height follows width. Phones, and tablets in portrait, use 9/16, so 1080 gives 607
            // px; tablets in landscape use 4/16, so 2560 gives 640 px.
            if (getResources().getBoolean(
                    R.bool.isTablet)) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    height = (width * 4) / 16;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    height = (width * 9) / 16;
                }
            } else {

                height = (width * 9) / 16;
            }

            // Surveys and forms get the survey colour, while quizzes, slide decks and PDFs get
            // their own colours. Other types keep the layout's colour.
            if (!type.equals("s") && !currentData.getType().equalsIgnoreCase("form")) {

                if (type.equals("q")) {

                    middleVerticalView.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                    bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                    topVerticalView.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                } else if (type.equals("p")) {

                    middleVerticalView.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                    bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                    topVerticalView.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                } else if (type.equals("pdf")) {

                    middleVerticalView.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                    bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                    topVerticalView.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                }
            } else {

                middleVerticalView.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                bottomVerticalView.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                topVerticalView.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
            }

            // Web-based items that were not opened from downloads show the download icon.
            if (currentData.getType().equalsIgnoreCase("wu")
                    || currentData.getType().equalsIgnoreCase("article")
                    || currentData.getType().equalsIgnoreCase("embed")) {
                Utils.logMessage("d", "inside set image", "type=" + currentData.getType());

                if (!fromDownloads) {

                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                        downloadIcon.setImageResource(R.drawable.download_white);
                    } else {

                        downloadIcon.setImageResource(R.drawable.downloads);
                    }
                }
            }

            // "", "NA", "null" and "0" all mean no image, which hides the whole header section.
            if (imgURL.equals("")
                    || imgURL.equalsIgnoreCase("NA")
                    || imgURL.equalsIgnoreCase("null")
                    || imgURL.equals("0")) {

                videoLayout.setVisibility(View.GONE);

            } else {

                videoLayout.setVisibility(View.VISIBLE);

                videoImageLayout.getLayoutParams().height = height;
                videoImageLayout.getLayoutParams().width = width;
                // Glide loads the image asynchronously with a placeholder, and the crop fills the
                // box sized above.
                Glide.with(VideoScreenActivity.this).load(imgURL).placeholder(R.drawable.list_video_image_notloaded).into(videoImage);
                videoImage.setAdjustViewBounds(true);
                videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Runs for the like broadcast after the stored like state has changed. It moves the session
     * item's like count by one in the same direction and updates the icon on the UI thread.
     */
    private void toggleLike() {

        try {

            if (DbManager.getInstance().isLiked(currentData.getCid())) {

                // A stored like adds one to the session item's count and an absent like takes one
                // away, so the count follows the new state.
                SessionState.getInstance().getData().setLikes(SessionState.getInstance().getData().getLikes() + 1L);
                currentData.setFav(true);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        imgLike.setImageResource(R.drawable.like_filled_red);
                    }
                });
            } else if (!DbManager.getInstance().isLiked(currentData.getCid())) {

                SessionState.getInstance().getData().setLikes(SessionState.getInstance().getData().getLikes() - 1L);
                currentData.setFav(false);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                            imgLike.setImageResource(R.drawable.like_white);
                        } else {

                            imgLike.setImageResource(R.drawable.detail_likes);
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pushes the current position into the seek bar, which also runs its listener, then schedules
     * itself every 500 ms while the service plays. After playback stops the loop ends until
     * togglePlayback or the service connection starts it again.
     */
    private void fnScheduleProgressUpdate() {

        audioSeekBar.setProgress(playerService.getCurrentPosition());

        progressRunnable = new Runnable() {

            @Override
            public void run() {

                if (playerService.isPlaying()) {
                    fnScheduleProgressUpdate();
                }
            }
        };
        // Each tick reschedules a fresh runnable.
        handler.postDelayed(progressRunnable, 500L);
    }

    /**
     * Only 1 is handled. Galleries show the pager, hide the still image and view-on-web, and
     * shrink the bottom bar to one unit; any other type hides the pager. In both cases the play
     * section is hidden.
     */
    private void showPlayerForType(int showType) {

        if (showType == 1) {

            if (currentData.getType().equalsIgnoreCase("ig")) {

                viewPager_Content.setVisibility(View.VISIBLE);

                videoLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.GONE);
                viewOnWebSection.setVisibility(View.GONE);

                bottomBarButtonSection.getLayoutParams().height = layoutHeight;
                youMightSection.setVisibility(View.GONE);
            } else {

                viewPager.setVisibility(View.GONE);
            }

            playButtonSection.setVisibility(View.GONE);

        }
    }

    /**
     * Fills the "you might also like" panel from relatedData and keeps its cid, title and
     * thumbnail for the click handler. Exceptions are swallowed.
     */
    public void setupRelatedContent() {

        try {

            // A cid of "" or "null" clears all the related fields instead.
            if (!relatedData.getCid().equalsIgnoreCase("null")
                    && !relatedData.getCid().equalsIgnoreCase("")) {

                relatedCid = relatedData.getCid();
                relatedTitle = relatedData.getTitle();
                relatedThumbUrl = relatedData.getThumburl();
                relatedPosition = -1;

                relatedUserName = SessionState.getInstance().getMeta().getUserVO()
                        .getName();
                youMightTitleText.setText(relatedTitle);

                if (relatedCid != null) {

                    youMightSection.setVisibility(View.VISIBLE);
                }

                // The type code is upper-cased into Utils.TypeEnumaration, so "audio" becomes
                // AUDIO. A code with no constant throws IllegalArgumentException, which the empty
                // catch absorbs, leaving the panel half filled.
                switch (Utils.TypeEnumaration.valueOf(relatedData.getType()
                        .toUpperCase())) {

                    // Surveys and forms share a label and a colour, and getTime holds the question
                    // count, so "8" is shown with the Qs label. The other cases follow the same
                    // pattern with their own labels and units.
                    case S:
                    case FORM: {
                        typeText.setText(getResources().getString(R.string.srv));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime()
                                    + getResources().getString(R.string.Qs));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.survey_verticle_strip));
                        break;
                    }
                    case Q: {
                        typeText.setText(getResources().getString(R.string.quz));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime()
                                    + getResources().getString(R.string.Qs));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.quiz_verticle_strip));
                        break;
                    }
                    case AUDIO: {
                        typeText.setText(getResources().getString(R.string.aud));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.audio_verticle_strip));
                        break;
                    }
                    case V: {
                        typeText.setText(getResources().getString(R.string.vid));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.video_verticle_strip));
                        break;
                    }
                    case IG: {
                        typeText.setText(getResources().getString(R.string.Img));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime()
                                    + getResources().getString(R.string.Imgs));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.image_gallery_verticle_strip));
                        break;
                    }
                    case P: {
                        typeText.setText(getResources().getString(R.string.sld));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime()
                                    + getResources().getString(R.string.slds));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.slide_deck_verticle_strip));
                        break;
                    }
                    case PDF: {
                        typeText.setText(getResources().getString(R.string.Pdf));
                        // PDFs show their size field instead of a time.
                        minsText.setText(relatedData.getAudio_size());
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.pdf_verticle_strip));
                        break;
                    }
                    case N: {
                        typeText.setText(getResources().getString(R.string.art));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.article_verticle_strip));
                        break;
                    }
                    case ARTICLE: {
                        typeText.setText(getResources().getString(R.string.Url));
                        if (relatedData.getTime() != null
                                && !relatedData.getTime().equals("")
                                && !relatedData.getTime().equalsIgnoreCase(
                                "null")) {

                            minsText.setText(relatedData.getTime() + " "
                                    + getResources().getString(R.string.mins));
                        }
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.article_verticle_strip));
                        break;
                    }
                    case EMBED: {
                        typeText.setText(getResources().getString(R.string.Url));
                        minsText.setText("");
                        youMightBackground
                                .setBackgroundColor(getResources()
                                        .getColor(
                                                R.color.article_verticle_strip));
                        break;
                    }
                    // Any other constant hides the coloured strip.
                    default: {
                        youMightBackground.setVisibility(View.GONE);
                    }
                }
            } else {

                relatedUserName = null;
                relatedThumbUrl = null;
                relatedTitle = null;
                relatedCid = null;
                relatedPosition = -1;
            }

            // A blank or "null" title stops the related panel from being offered again.
            if (relatedTitle.equalsIgnoreCase("null")
                    || relatedTitle.equals("")) {

                showRelated = false;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Starts a file download for the current item. It creates an active downloading row at -1 if
     * none exists, queues the download and shows the progress row; offline, a no-connectivity
     * message is routed instead.
     */
    public void startDownloadForUrl(String url) {

        if (Utils.isNetworkConnected(this)) {

            if (!DbManager.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {

                DbManager.getInstance().insertVideoDownloading(contentId, "-1", "true", url);
            }
            queueDownload(url);
            updateDownloadUi(false);
        } else {

            NotificationHandler.routeNotification(this,
                    getResources().getString(R.string.systemmessage),
                    getResources().getString(R.string.no_connectivity),
                    11, 0, false, "");
        }
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON, so callers must check for
     * null.
     */
    public JSONObject parseJson(String json) {

        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
            object = null;
        }
        return object;
    }

    public void refreshDownloadProgress() {

        updateDownloadUi(false);
        updateDownloadProgress(getDownloadProgress());
    }

    /**
     * Rereads the stored percentage. A value from 0 to 99 shows the paused look, with 30 giving
     * primary 0 and secondary 30; -1 or 100 hide the progress row and bring back the icon.
     */
    public void updateDownloadStatus() {

        downloadProgress = DbManager.getInstance().getDownloadPercentage(contentId);
        if (downloadProgress >= 0 && downloadProgress < 100) {

            downloadProgressBar.setProgress(0);
            downloadProgressBar.setSecondaryProgress(downloadProgress);

        } else {

            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback once the full item has been fetched. Only a PDF response for a PDF item acts,
     * opening the viewer straight away.
     */
    public void fnProcessOnLongJsonResponse(String contentType) {

        try {

            if (contentType != null) {

                if (contentType.equalsIgnoreCase("pdf")) {

                    if (currentData.getType().equalsIgnoreCase(contentType)) {

                        progressDotsLayout.setVisibility(View.VISIBLE);
                        openContentByType();
                    }
                }
            }
        } catch (Exception ex) {

            Utils.logException(ex, "fnProcessOnLongJsonResponse", "VideoScreenActivity");

        }

    }

    /**
     * Fills contentId and the launch details from the intent only when no cid is set yet, so
     * values from the prefs store take precedence.
     */
    public final void readIntentExtras(Intent intent) {

        if (contentId == null && intent != null) {

            contentId = intent.getStringExtra("cid");
            position = intent.getIntExtra("position", -1);
            userId = intent.getStringExtra("uid");
            searchFlag = intent.getBooleanExtra("search", true);
            cascadeQuizFlag = intent.getBooleanExtra("isCascadeQuiz", false);
            perishInfo = intent.getStringExtra("perishInfo");
            SessionState.getInstance().setCurrentCid(contentId);
        }
    }

    /**
     * Reads the per-item status written by saveEncryptionStatus, or 0 when none is stored.
     */
    public int getEncryptionStatus() {

        encryptionPrefs = getSharedPreferences("file_encryption_decryption_status_pref", 0);
        return encryptionPrefs.getInt(contentId, 0);
    }

    /**
     * Also caches the value in downloadProgress for the label methods.
     */
    public int getDownloadProgress() {

        downloadProgress = DbManager.getInstance().getDownloadPercentage(contentId);
        return downloadProgress;
    }

    /**
     * Loads the up-next item in the background through PushContentTask when the DataVO names one.
     */
    public void fetchUpNextContent(DataVO vo) {

        try {

            if (!vo.getUpNextCid().equalsIgnoreCase(null) && !vo.getUpNextCid().equals("")) {

                new PushContentTask(this, this, vo.getUpNextCid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hands the download to VideoDownloadManager with the stored percentage and this activity as
     * listener. Offline it does nothing.
     */
    public void queueDownload(String url) {

        if (Utils.isNetworkConnected(this)) {

            new VideoDownloadManager(this).startDownload(this, contentId,
                    DbManager.getInstance().getDownloadPercentage(contentId), url, currentData, 2);
        }
    }

    public boolean isDownloaded() {

        return DbManager.getInstance().isVideoDownloadStatusTrue(contentId);
    }

    public boolean isDownloading() {

        return DbManager.getInstance().isVideoDownloadPending(contentId);
    }

    /**
     * Shows the item from local storage when possible and returns whether it did. The
     * saved-downloads copy is tried first, then the temporary copy; false tells onCreate to fetch
     * the item.
     */
    public boolean loadDataFromDb() {

        boolean loaded = false;
        try {

            LongJsonVODownloadsDb savedItem = DbManager.getInstance().getSavedDownloadsLongJson(contentId);
            downloadedItem = savedItem;
            // A row stored for another cid counts as missing.
            if (savedItem != null && savedItem.getCidFromDB().equalsIgnoreCase(contentId)) {

                fromCache = true;
                fromDownloads = true;
                cachedData = downloadedItem.fnGetDataVO();
                Utils.logMessage("d", "old item", "showing from downloads table");
                displayContent();
                // When a downloading row exists, the download icon becomes the delete icon.
                if (DbManager.getInstance().recordExists(currentData.getCid(), "video_downloading_table", "_videocid")) {

                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                        downloadIcon.setImageResource(R.drawable.delete_white);
                    } else {

                        downloadIcon.setImageResource(R.drawable.delete);
                    }
                }
            } else {

                // The temporary copy is used when no saved download matches, and it does not mark
                // the item as from downloads.
                LongJsonVO tempLongJson = DbManager.getInstance().getTempLongJson(contentId);
                if (tempLongJson == null || !tempLongJson.getCidFromDB().equalsIgnoreCase(contentId)) {
                    return loaded;
                }
                fromCache = true;
                cachedData = tempLongJson.fnGetDataVO();
                Utils.logMessage("d", "article image url=", "" + cachedData.getThumburl());
                Utils.logMessage("d", "old item", "showing from cached data");
                displayContent();
            }
            // An exception while showing the item leaves this false, so the caller falls back to
            // fetching.
            loaded = true;
        } catch (Exception e) {

            Utils.logException(e, "loadDataFromDB", "VideoScreenActivity");
        }
        return loaded;
    }

    /**
     * Parses through ApiClient with the session's content map. Null input gives an empty DataVO.
     */
    public DataVO parseDataVO(JSONObject object) {

        DataVO vo = new DataVO();
        if (object != null) {

            String cid = object.optString("cid");
            return requestHelper.parseContent(SessionState.getInstance().getContent().getMap(), object, cid,
                    false, true, false, "", "");
        }
        return vo;
    }

    /**
     * Makes cachedData the item on screen, stores it in SessionState, then fills the views and the
     * header by type.
     */
    public void displayContent() {

        this.currentData = cachedData;
        SessionState.getInstance().setData(this.currentData);
        Utils.logMessage("d", "title of datavo ", "=" + this.currentData.getTitle());
        DataVO data = this.currentData;
        if (data != null) {

            contentId = data.getCid();
            populateViews();
            // Articles and embeds take the header image from their thumbnail; articles also hide
            // the play section through showPlayerForType.
            if (!currentData.getType().equalsIgnoreCase("article") && !currentData.getType().equalsIgnoreCase("embed")) {

                if (currentData.getType().equalsIgnoreCase("v")) {

                    loadThumbnail(currentData.getThumburl(), currentData.getType());
                } else if (currentData.getType().equalsIgnoreCase("n")) {

                    loadThumbnail(currentData.getThumburl(), currentData.getType());
                    showPlayerForType(1);
                } else if (!currentData.getType().equalsIgnoreCase("s") && !currentData.getType().equalsIgnoreCase("form")) {

                    // Quizzes, slide decks and PDFs show the start section with a coloured strip
                    // and no image; slide decks also put a slide count in the duration label.
                    if (currentData.getType().equalsIgnoreCase("q")) {

                        loadThumbnail("", currentData.getType());
                        surveySection.setVisibility(View.VISIBLE);
                    } else if (currentData.getType().equalsIgnoreCase("p")) {

                        loadThumbnail("", currentData.getType());
                        surveySection.setVisibility(View.VISIBLE);
                        // For example, four slides give "4 slides " and one gives "1 slide ".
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
                            showPlayerForType(1);
                        }
                    } else if (currentData.getType().equalsIgnoreCase("audio")) {

                        loadThumbnail("", currentData.getType());
                    } else if (currentData.getType().equalsIgnoreCase("ig")) {

                        // Galleries hand every launch detail to ImageGalleryActivity, and this
                        // screen finishes.
                        showPlayerForType(1);
                        Intent intent = new Intent(this, ImageGalleryActivity.class);
                        SessionState.getInstance().setData(currentData);
                        intent.putExtra("position", position);
                        intent.putExtra("uid", userId);
                        intent.putExtra("search", false);
                        intent.putExtra("isCascadeQuiz", cascadeQuizFlag);
                        intent.putExtra("perishInfo", "");
                        intent.putExtra("cid", contentId);
                        intent.putExtra("callFromSavedDownloads", fromDownloads);
                        intent.putExtra("callFromCache", fromCache);
                        startActivity(intent);
                        finish();
                    } else {

                        hideThumbnailProgress(currentData.getThumburl());
                    }
                } else {

                    // Surveys and forms show the start section without an image.
                    loadThumbnail("", currentData.getType());
                    surveySection.setVisibility(View.VISIBLE);
                }
            } else if (currentData.getType().equalsIgnoreCase("article")) {

                loadThumbnail(currentData.getThumburl(), currentData.getType());
                showPlayerForType(1);
            } else if (currentData.getType().equalsIgnoreCase("embed")) {

                loadThumbnail(currentData.getThumburl(), currentData.getType());
            }
            // Caches the stored percentage for the download labels.
            downloadProgress = getDownloadProgress();
        }
    }

    /**
     * Dispatches on the result code from any child screen rather than the request code. The
     * comments screen (request 20) and the direct web link (request 102) are checked separately.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {

            // Result 15 asks to save, 5 finishes, 200 and 201 close with the exit report, and 16
            // opens the content again.
            case 15: {

                promptDownload();

                break;
            }

            case 5: {

                finish();
                break;
            }

            case 200: {
                fnCloseScreen();
                break;
            }

            case 201: {
                fnCloseScreen();
                break;
            }

            case 11: {

                if (requestCode == 20) {

                    if (data != null) {

                        // Only the comment count is used. It is applied on the UI thread when
                        // social features are on: 1 shows the singular word, 4 the plural, and 0
                        // leaves the text alone.
                        final int commentsCount = data.getExtras().getInt(
                                "commentsCount");
                        data.getExtras().getInt("likesCount");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (appVO.isAllowSocial()) {

                                    currentData.setComments(commentsCount);

                                    if (commentsCount == 1) {

                                        commentsCountText
                                                .setText(commentsCount
                                                        + " "
                                                        + getResources()
                                                        .getString(
                                                                R.string.CommentDialog_comment));
                                    } else if (commentsCount > 0) {

                                        commentsCountText
                                                .setText(commentsCount
                                                        + " "
                                                        + getResources()
                                                        .getString(
                                                                R.string.CommentsDialog_comments));
                                    }
                                }
                            }

                        });
                    }
                }

                break;
            }

            case 16: {
                openContentByType();
                break;

            }
        }
        // Closing the direct-link web view closes this screen whatever its result, because
        // onCreate hid this screen's content when it opened the link.
        if (requestCode == 102) {
            fnCloseScreen();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back goes through fnCloseScreen, so the list update, exit report and result are sent.
     */
    @Override
    public void onBackPressed() {

        fnCloseScreen();
    }

    /**
     * Handles every click registered in fnInitializeControls, chosen by view id.
     */
    @Override
    public void onClick(View gotoClick) {

        switch (gotoClick.getId()) {

            case R.id.backSection: {

                fnCloseScreen();

                break;
            }

            case R.id.bottomRecommendSection: {

                // Recommending needs a network and an item that allows it.
                if (Utils.isNetworkConnected(this)) {

                    if (currentData.isCan_recommend()) {

                        Intent userIntent = new Intent(VideoScreenActivity.this,
                                UserListActivity.class);
                        userIntent.putExtra("ContentId", currentData.getCid());
                        startActivity(userIntent);

                        overridePendingTransition(R.anim.page_navbottomtotop,
                                R.anim.fade_in);
                        // This flag makes onResume play the return animation once the user list
                        // closes.
                        UserListActivity.staticFlag = true;
                    } else {

                        Toast.makeText(
                                VideoScreenActivity.this,
                                getResources().getString(
                                        R.string.content_not_recommendable),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {

                    NotificationHandler.routeNotification(this,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.no_connectivity),
                            11, 0, false, "");
                }

                break;
            }

            // Bookmark: the icon, currentData and DbManager flip at once and a "setBookmark"
            // request follows. If it fails, the "action_bookmark_unsuccessful" branch of
            // VideoActionReceiver flips them back.
            case R.id.btn_Inside_BookmarkSection: {

                String request = "";
                if (currentData.isBookMarked()) {
                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                        imgBookmark.setImageResource(R.drawable.bookmark_white);
                    } else {

                        imgBookmark.setImageResource(R.drawable.list_bookmark);
                    }
                    currentData.setBookMarked(false);

                    DbManager.getInstance().saveBookmark(currentData.getCid(),
                            0);
                    try {
                        JSONObject requestObject = new JSONObject();
                        // The request has the shape {"type":"setBookmark","data":{channel_id, uid,
                        // cid, bookmark_status}}, with "0" removing the bookmark and "1" adding
                        // it.
                        requestObject.put("type", "setBookmark");
                        JSONObject dataObject = new JSONObject();

                        dataObject.put("channel_id", channelId);
                        dataObject.put("uid", userId);
                        dataObject.put("cid", contentId);
                        dataObject.put("bookmark_status", "0");

                        requestObject.put("data", dataObject);

                        request = requestObject.toString();
                        Utils.logMessage("d", "request json", "==" + request);
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", "VideoScreenActivity");
                    }

                    // The request is sent even if building the JSON failed, in which case request
                    // is still "".
                    Utils.startAsyncDownload(currentData, this, request, "Community.aspx",
                            276, -1);
                } else {
                    imgBookmark
                            .setImageResource(R.drawable.bookmark_filled_blue);
                    currentData.setBookMarked(true);
                    DbManager.getInstance().saveBookmark(currentData.getCid(),
                            1);
                    try {
                        JSONObject requestObject = new JSONObject();
                        requestObject.put("type", "setBookmark");
                        JSONObject dataObject = new JSONObject();

                        dataObject.put("channel_id", channelId);
                        dataObject.put("uid", userId);
                        dataObject.put("cid", contentId);
                        dataObject.put("bookmark_status", "1");

                        requestObject.put("data", dataObject);

                        request = requestObject.toString();
                        Utils.logMessage("d", "request json", "==" + request);
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", "VideoScreenActivity");
                    }

                    Utils.startAsyncDownload(currentData, this, request, "Community.aspx",
                            276, -1);
                }

                break;
            }

            case R.id.hoursAgoSection:
            case R.id.topbarCommentSection: {

                openCommentsPopUp(false, "");

                break;
            }

            // Closing the panel also clears showRelated.
            case R.id.imgYouMightClose: {

                youMightSection.setVisibility(View.GONE);

                showRelated = false;

                break;
            }

            case R.id.inside_downloadSection: {

                if (Utils.isNetworkConnected(VideoScreenActivity.this)) {

                    // For a saved item the download button routes a prompt chosen by state:
                    // downloading, downloaded, or otherwise delete. The user's choice comes back
                    // through broadcasts.
                    if (fromDownloads) {

                        if (isDownloading()) {

                            NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message),
                                    182,
                                    0, false, contentId);

                        } else if (isDownloaded()) {

                            NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message),
                                    181,
                                    0, false, contentId);

                        } else {

                            NotificationHandler.routeNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message),
                                    177,
                                    0, false, contentId);
                        }

                    } else {

                        try {
                            if (currentData.getType().equals("audio")) {
                                // Audio checks the download-on-cellular setting. When it is off
                                // and there is no Wi-Fi, the user is pointed to settings instead
                                // of saving.
                                audioPermitted = Utils.getDownloadOnCellular(
                                        getApplicationContext(),
                                        cellularPrefs);

                                if (!audioPermitted) {

                                    boolean isOnWifi = Utils.isWifiConnected(this);

                                    if (!isOnWifi) {

                                        NotificationHandler
                                                .routeNotification(
                                                        VideoScreenActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.msgbox_title_Info),
                                                        getResources().getString(
                                                                R.string.go_to_settings_message),
                                                        179, 0,
                                                        false, "");
                                    } else {

                                        try {

                                            promptDownload();
                                        } catch (Exception e) {

                                            Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    promptDownload();
                                }
                            } else if (currentData.getType().equals("pdf")) {

                                promptDownload();

                            } else if (currentData.getType().equals("audio") || currentData.getType().equals("pdf")) {

                            } else {

                                // Other types are saved as data only. saveRequested makes the
                                // success handler post the "saved" notification.
                                saveRequested = true;

                                String contentUrl = Utils.putSaveToDBJson(VideoScreenActivity.this, contentId, "KB");

                                Utils.hitGenericApiWithData(this, "saveToDb",
                                        contentUrl,
                                        "ContentDownload.aspx",
                                        276, "");

                            }

                        } catch (Exception e) {

                            Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                        }

                    }

                } else {

                    // Every save or delete action needs a network; without one, only a message
                    // appears.
                    Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                }

                break;
            }

            case R.id.open_in_web_section:
            case R.id.viewOnWebSection: {

                fnOpenLinkInBrowser();

                break;
            }

            case R.id.playAudioButtonSection: {
                playAudio();
                break;
            }

            case R.id.playButtonSection: {

                // Only embeds react to the play section. A non-empty URL opens the in-app web view
                // and marks the item as opened for the watch event.
                if (currentData.getType().equalsIgnoreCase("embed")) {

                    if (currentData.getContentUrl().length() > 0
                            && !currentData.getContentUrl()
                            .equalsIgnoreCase("")) {
                        contentOpenState = 1;
                        Intent openWebViewIntent = buildWebviewIntent(
                                VideoScreenActivity.this,
                                currentData.getContentUrl(),
                                Utils.getJsonStringFromUTF8(currentData
                                        .getTitle()));

                        openWebViewIntent.putExtra("isOpenInBrowser", false);
                        openWebViewIntent.putExtra("catId",
                                currentData.getCid());

                        startActivity(openWebViewIntent);

                        overridePendingTransition(R.anim.slide_in_left,
                                R.anim.slide_out_left);
                    } else {

                        Toast.makeText(
                                getApplicationContext(),
                                getResources()
                                        .getString(
                                                R.string.source_not_found),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            }

            case R.id.share_downloadSection: {

                // Sharing sends the title and URL as one text. A URL of "" or "NA" shows "source
                // not found".
                if (!currentData.getContentUrl().equals("")
                        && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
                    try {

                        startActivity(Utils.createShareIntent2(VideoScreenActivity.this, getPackageName(),
                                currentData.getTitle() + "\n\n" + currentData.getContentUrl()));
                    } catch (Exception e) {

                        Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
                }
                break;
            }

            case R.id.startSurveySection: {

                openContentByType();

            }
            break;

            case R.id.stopAudioButtonSection: {
                stopPlayback();
                break;

            }

            // Like: the stored state decides the direction. The icon, flag and likeChange switch,
            // DbManager stores the new state with the current like count, and a "setLike" action
            // is sent with "0" or "1".
            case R.id.worth_itSection: {
                channelId = DbManager.getInstance().getChannelId(SessionState
                        .getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logMessage("d", "is fav==", "==" + currentData.isFav());

                if (DbManager.getInstance().isLiked(contentId)) {

                    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                        imgLike.setImageResource(R.drawable.like_white);
                    } else {

                        imgLike.setImageResource(R.drawable.detail_likes);

                    }
                    currentData.setFav(false);
                    likeChange = "decremented";
                    // The stored like count is the value before the change; toggleLike adjusts the
                    // session's count when the like broadcast arrives.
                    DbManager.getInstance().saveBookmark(currentData.getCid(),
                            0, (int) currentData.getLikes());
                    Utils.hitFeedAction(
                            VideoScreenActivity.this,
                            currentData.getCid(),
                            userId,
                            channelId,
                            "0",
                            "setLike");
                } else {

                    imgLike.setImageResource(R.drawable.like_filled_red);
                    currentData.setFav(true);
                    likeChange = "incremented";
                    DbManager.getInstance().saveBookmark(currentData.getCid(),
                            1, (int) currentData.getLikes());
                    Utils.hitFeedAction(
                            VideoScreenActivity.this,
                            currentData.getCid(),
                            userId,
                            channelId,
                            "1",
                            "setLike");
                }

                break;
            }

            case R.id.youMightBeInterestedSection: {

                try {
                    // Related item: the session and the prefs store point at it before it opens,
                    // so the next screen reads the new cid.
                    SessionState.getInstance().setCurrentCid(relatedCid);
                    SessionState.getInstance().setData(relatedData);
                    SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref",
                            0);

                    Utils.saveOpenedContentPrefs(
                            VideoScreenActivity.this,
                            cidInfoPref,
                            relatedCid,
                            "",
                            relatedPosition,
                            SessionState.getInstance().getQueue());

                    // The last argument is true when the item has no local data row and must be
                    // fetched.
                    if (DbManager.getInstance().recordExists(
                            relatedCid, "data", "_cid")) {
                        Utils.openContent(gotoClick, relatedData,
                                relatedPosition, VideoScreenActivity.this,
                                false);
                    } else {
                        Utils.logMessage("d", "opening content of ", "else statement");

                        Utils.openContent(gotoClick, relatedData,
                                relatedPosition, VideoScreenActivity.this,
                                true);
                    }

                } catch (Exception e) {

                    Utils.logCrashToFile(
                            9087,
                            "Error in youMightBeInterestedSection click VideoScreenActivity_New :"
                                    + e.toString(),
                            SessionState.getInstance()
                                    .getDeviceId(VideoScreenActivity.this),
                            VideoScreenActivity.this, e);
                }

                break;

            }

            default:
                break;
        }
    }

    /**
     * Refits the screen to the new configuration: the progress bar width becomes the screen width
     * divided by 2.1, so 1080 gives 514, the header is resized, and the content column switches
     * between 70% and full width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        int seekWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 2.1);
        downloadProgressBar.getLayoutParams().width = seekWidth;

        // Reloading the thumbnail recomputes its height for the new width and orientation.
        loadThumbnail(currentData.getThumburl(), currentData.getType());
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            contentLayout
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Entry point. Order matters: appVO comes before any view setup, the receiver before anything
     * that can trigger broadcasts, and the cid before the layout is chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();

        super.onCreate(savedInstanceState);

        // App settings drive colours, icons and which sections are shown, so they are read before
        // any view is touched.
        appVO = SessionState.getInstance().getMeta().getApplicationVO();

        AppUiHelper.applyStatusBarColor(this);

        // Phones are locked to portrait; tablets keep rotating.
        if (!getResources().getBoolean(
                R.bool.isTablet)) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Start time for the watch event sent on exit.
        startTimeMillis = System.currentTimeMillis();

        Utils.requestGarbageCollection();

        // Registered before any request starts, so early results are not missed.
        actionReceiver = new VideoActionReceiver();
        registerActionReceiver();

        try {

            requestHelper = new ApiClient(VideoScreenActivity.this);

            // A tap on the play notification arrives with "activitytolaunch". The cid is saved to
            // the prefs store and MPinActivityNew is started.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("activitytolaunch")) {

                String activitytolaunch = intent.getExtras().getString("activitytolaunch");

                SessionState.getInstance().setCurrentCid(activitytolaunch);

                SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref",
                        0);

                Utils.saveOpenedContentPrefs(
                        this,
                        cidInfoPref,
                        activitytolaunch,
                        "",
                        position,
                        null);

                Intent mPin = new Intent(this, MPinActivityNew.class);

                Utils.startIntentActivity(this, mPin, false);
            }
            // The prefs store is read first, and the intent is used only if the prefs held no cid.
            loadCidInfoFromPrefs();
            readIntentExtras(intent);

            DataVO data = SessionState.getInstance().getData();
            // The type comes from the session's item, which the opening screen set.
            String type = data.getType();

            if (contentId != null) {

                // Galleries get their own theme before setContentView, since displayContent
                // forwards them to ImageGalleryActivity straight away.
                if (type.equalsIgnoreCase("ig")) {

                    setTheme(R.style.NoDisplayTheme);
                }

                setContentView(R.layout.videoscreen_new);

                fnInitializeControls();

                // Direct-link articles and embeds open their page at once with request 102 and
                // hide this screen's content; closing the page closes this screen.
                if (data.isIs_direct_link()
                        && (type.equalsIgnoreCase("article") || type
                        .equalsIgnoreCase("embed"))) {

                    String weburl = data.getContentUrl();

                    if (weburl.length() > 0 && !weburl.equalsIgnoreCase("")
                            && !weburl.equalsIgnoreCase("NA")) {

                        Intent openWebViewIntent = buildWebviewIntent(
                                VideoScreenActivity.this, weburl,
                                data.getTitle());

                        startActivityForResult(openWebViewIntent, 102);

                        contentOpenState = 1;
                        parallaxScrollView.setVisibility(View.GONE);
                        topBar.setVisibility(View.GONE);
                        bottomBarButtonSection.setVisibility(View.GONE);
                    } else {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                    }
                }

                progressLayout.setVisibility(View.GONE);
                topbarProgressText.setVisibility(View.GONE);
                // The channel id is needed by the bookmark, like and comment requests.
                channelId = DbManager.getInstance()
                        .getChannelId(
                                SessionState.getInstance().getDeviceId(
                                        getApplicationContext()),
                                getApplicationContext());

                Utils.logMessage("d", "channelId =", "==" + channelId);
                Utils.logMessage("d", "saved cid =", "==" + contentId);

                cachedData = new DataVO();

                // Decides where the item comes from. A matching saved-downloads row marks it as
                // from downloads; otherwise a matching temporary row marks it as cached.
                downloadedItem = DbManager.getInstance().getSavedDownloadsLongJson(contentId);

                if (downloadedItem != null
                        && downloadedItem.getCidFromDB().equalsIgnoreCase(contentId)) {

                    Utils.logMessage("d", "old item",
                            "showing from downloads table");
                    fromCache = true;
                    fromDownloads = true;

                    // Only a finished download (a downloading row at 100 or more) shows the delete
                    // icon here.
                    if (DbManager.getInstance().recordExists(contentId, "video_downloading_table", "_videocid") && DbManager.getInstance().getDownloadPercentage(contentId) >= 100) {

                        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                            downloadIcon
                                    .setImageResource(R.drawable.delete_white);
                        } else {

                            downloadIcon
                                    .setImageResource(R.drawable.delete);
                        }
                    }
                } else if (DbManager.getInstance().getTempLongJson(contentId).getCidFromDB().equalsIgnoreCase(contentId)) {

                    Utils.logMessage("d", "old item", "showing from cached data");
                    fromCache = true;
                }

                // PDFs stored locally open the viewer straight away; everything else is fetched by
                // LongContentTask2.
                if (type.equals("pdf")) {

                    if (loadDataFromDb()) {

                        openContentByType();

                    } else {

                        loadContentData(type);
                    }

                } else {

                    loadContentData(type);
                }

                // Opened from a comment or like notification: the comments screen opens on top.
                if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
                    openCommentsPopUp(true, "COMMENT_KF");
                } else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
                    openCommentsPopUp(true, "LIKE_KF");
                }

            } else {

                // No cid at all: the list is asked to load the item at this position, an error
                // shows, and the screen finishes.
                if (position != -1) {

                    Bundle data1 = new Bundle();
                    data1.putInt("itemPosition", position);
                    Utils.sendLocalBroadcast("load_specific_cid", VideoScreenActivity.this, data1);
                }

                Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                finish();
            }

            // An audio item launched for playback binds to a service that is already running,
            // letting playerConnection decide what to do, or else starts playback.
            if (type.equalsIgnoreCase("audio") && SessionState.getInstance().isLaunched()) {

                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                    bindPlayerService();
                } else {

                    playAudio();
                }
            }

            // Surveys and forms with stored, unsent responses get the dialog. The count comes from
            // the first response's "form_response_bunch" array, so three entries put "3" into the
            // message.
            if ((type.equalsIgnoreCase("s") || type.equalsIgnoreCase("form"))
                    && (pendingResponses = DbManager.getInstance().getPendingSubmissions(SessionState
                    .getInstance().getCurrentCid(), "ContentAccessed.aspx")).size() > 0) {

                try {

                    JSONObject response = new JSONObject((String) pendingResponses.get(0));

                    if (response.has("data")) {

                        JSONObject dataObject = response.optJSONObject("data");

                        if (dataObject.has("form_response_bunch")) {

                            pendingCount = dataObject.optJSONArray("form_response_bunch").length();
                        }
                    }
                } catch (Exception e) {

                    Utils.logException(e, "onCreate", "VideoScreenActivity");
                }

                showPendingSubmissionsDialog(getResources().getString(R.string.msgbox_title_pendingsubmissions),
                        getResources().getString(R.string.youhave)
                                + pendingCount + " "
                                + getResources().getString(R.string.msgbox_description_pendingsubmissions));
            }

            // Reset so that only a return from UserListActivity plays the special animation.
            UserListActivity.staticFlag = false;

        } catch (Exception e) {

            // Any failure during setup shows an error, logs it and finishes.
            Utils.logException(e, "", "");

            Toast.makeText(VideoScreenActivity.this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            Utils.logCrashToFile(
                    9087,
                    "Error in VideoScreenActivity_New :" + e.toString(),
                    SessionState.getInstance().getDeviceId(VideoScreenActivity.this),
                    VideoScreenActivity.this, e);

            finish();
        }

    }

    /**
     * Unregisters the receiver and stops the service only when it is prepared and playing, so a
     * paused track keeps its service. The WebView is destroyed after super.onDestroy.
     */
    @Override
    public void onDestroy() {

        Utils.unregisterLocalReceiver(this, actionReceiver);
        if (playerService != null && playerService.isPrepared() && playerService.isPlaying()) {
            playerService.stopPlayback();
            stopPlayerService();
        }

        // PDFs keep the storage cid until here, because onStop leaves it set for them.
        if (currentData.getType().equalsIgnoreCase("pdf")) {

            StoragePaths.setCurrentCid(null);
        }

        SessionState.getInstance().setIsFromPush(false);
        super.onDestroy();
        if (descriptionWebview != null) {
            descriptionWebview.destroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Cleared so the next save can build a fresh picker.
        filterDialog = null;

    }

    @Override
    public void onFileDownloadCancel() {

    }

    /**
     * A download has finished. The status is refreshed and the encryption status reset; a PDF is
     * then encrypted on the shared executor, but only while this screen is on top.
     */
    @Override
    public void onFileDownloadComplete(Integer failedCount,
                                       Context context, String saveToDownloads) {

        updateDownloadStatus();
        saveEncryptionStatus(0);

        if (currentData.getType().equalsIgnoreCase("pdf")
                && Utils.getTopActivityClassName(getApplicationContext()).equals(
                getClass().getName())) {

            canEmail = currentData.isCan_email();

            Utils.logMessage("e", "PDF", "Doing encrption");

            // The encryption task receives the email permission, the saved path, the item and the
            // current status.
            PdfEncryptTask encryptTask = new PdfEncryptTask(canEmail, saveToDownloads, currentData, this, getEncryptionStatus(), "bi");
            EncryptionExecutor.getInstance().getExecutor().execute(encryptTask);

        }

    }

    @Override
    public void onFileDownloadStarted() {

        refreshDownloadProgress();
    }

    /**
     * A new intent replaces this screen: this instance finishes and the intent is started again,
     * so its extras go through onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {

        Utils.reportScreenSleep(this);
        finish();
        startActivity(intent);

        super.onNewIntent(intent);
    }

    /**
     * Reports the screen sleep and pauses WebView timers, which apply to every WebView in the
     * process.
     */
    @Override
    public void onPause() {

        Utils.reportScreenSleep(this);
        super.onPause();
        if (descriptionWebview != null) {
            descriptionWebview.pauseTimers();
        }
    }

    /**
     * Rereads the cid and the intent, sets the storage cid, reruns the app-resume checks, loads
     * the cellular prefs used by the download button, and refreshes the download row and the quiz
     * attempts.
     */
    @Override
    public void onResume() {

        // The cid is read from cidInfoPref only while none is set, so an item opened from here
        // does not replace it.
        if (contentId == null) {
            loadCidInfoFromPrefs();
        }
        readIntentExtras(getIntent());

        // The storage layer is told which item is open; onStop and onDestroy clear it again.
        StoragePaths.setCurrentCid(contentId);
        Utils.initSessionCallback();
        pauseResumePrefs28 = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs28);

        cellularPrefs = getSharedPreferences("download_on_cellular_info_pref", 0);
        super.onResume();

        if (currentData != null) {

            refreshDownloadStatus();
        }

        if (UserListActivity.staticFlag) {

            overridePendingTransition(0, R.anim.page_navtoptobottom);
            UserListActivity.staticFlag = false;
        }

        // Matches pauseTimers in onPause.
        if (descriptionWebview != null) {
            descriptionWebview.resumeTimers();
        }

        // Attempts may have been used in the quiz screen, so the label and quizAttempts are
        // recomputed with the same rules as populateViews.
        if (currentData != null && currentData.getType().equalsIgnoreCase("q")) {

            attemptNoText.setVisibility(View.VISIBLE);

            int quizRemainingAttempts = DbManager.getInstance().getAttemptCount(
                    currentData.getCid());

            quizAttempts = quizRemainingAttempts;
            if (quizRemainingAttempts == -1
                    || quizRemainingAttempts == -2) {

                attemptNoText.setVisibility(View.GONE);
            } else {
                if (quizRemainingAttempts > 1) {

                    attemptNoText.setText(String.format(getResources()
                            .getString(R.string.quiz_attempts_remaining), "" + quizAttempts));
                } else {

                    attemptNoText.setText(String.format(getResources()
                            .getString(R.string.quiz_attempt_remaining), "" + quizAttempts));
                }

            }
        }

    }

    /**
     * Rebinds to a running player for audio items, so the controls follow playback when the screen
     * comes back.
     */
    @Override
    public void onStart() {
        if (SessionState.getInstance().getData().getType().equalsIgnoreCase("audio")
                && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {

            bindPlayerService();
        }

        super.onStart();
    }

    /**
     * Clears the storage cid except for PDFs, stores prefs, and unbinds from the player unless the
     * session is locked. A started service keeps running after the unbind.
     */
    @Override
    public void onStop() {

        if (!currentData.getType().equalsIgnoreCase("pdf")) {

            StoragePaths.setCurrentCid(null);
        }

        savePlaybackPrefs();

        if (!SessionState.getInstance().isLocked()
                && SessionState.getInstance().getData().getType().equalsIgnoreCase("audio")) {

            unbindPlayerService();
        }

        super.onStop();
    }

    /**
     * Repairs an item that has a downloading row but no saved-downloads row while saving is
     * enabled. A saved row with 0 of 1 bytes is inserted and the delete icon is shown.
     */
    public void syncDownloadedState() {

        if (DbManager.getInstance().recordExists(currentData.getCid(), "video_downloading_table", "_videocid")
                && !DbManager.getInstance().recordExists(currentData.getCid(), "saveToDownloads", "_cid")
                && SessionState.getInstance().isSaveEnabled()) {

            downloadedBytes = 0L;
            totalBytes = 1L;
            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                downloadIcon.setImageResource(R.drawable.delete_white);
            } else {

                downloadIcon.setImageResource(R.drawable.delete);
            }
            downloadStatus = "switchedFromDownloads";
            fromDownloads = true;
            DbManager.getInstance().insertSaveToDownloads(currentData.getCid(), currentData, downloadedBytes, totalBytes);
        }
    }

    public void setPlayButtonEnabled(boolean enabled) {

        playIcon.setEnabled(enabled);
    }

    /**
     * Handles the local broadcasts registered in registerActionReceiver. Each action name is
     * compared in turn, and any exception is swallowed.
     */
    public class VideoActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intentAction) {

            try {

                // A download has started, so the progress row appears with its first value.
                if (intentAction.getAction().equals("Start_Download")) {

                    refreshDownloadProgress();
                } else if (intentAction.getAction().equals("action_progress_update")) {

                    // The percentage is read from the nested "bundle" extra and applied on the UI
                    // thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            updateDownloadProgress(intentAction.getExtras()
                                    .getBundle("bundle").getInt("action_progress_update"));
                        }
                    });
                } else if (intentAction.getAction().equals("Stop_Download")) {

                    // A stopped download is shown with the paused look or hidden, depending on its
                    // stored value.
                    updateDownloadStatus();

                } else if (intentAction.getAction().equals("action_update_likes_views_on_list")) {

                    // The like state in DbManager has changed, so the count and icon follow it.
                    toggleLike();

                } else if (intentAction.getAction().equals("action.PLAY")) {

                    // Play and stop commands that went out as broadcasts are applied to the bound
                    // service here.
                    togglePlayback();
                } else if (intentAction.getAction().equals("action.STOP")) {

                    stopPlayback();
                } else if (intentAction.getAction().equals("action_delete_content")) {

                    // The delete request is sent once per confirmation, because
                    // VideoPlayerScreen.deleteContentPending is cleared after sending; the success
                    // broadcast then removes the local data.
                    if (VideoPlayerScreen.deleteContentPending) {
                        saveEncryptionStatus(0);
                        Utils.hitGenericApi(
                                VideoScreenActivity.this,
                                "downloadContentDelete",
                                Utils.buildDownloadContentDeleteJson(VideoScreenActivity.this, contentId),
                                "ContentDownload.aspx", 276);
                        VideoPlayerScreen.deleteContentPending = false;
                    }

                } else if (intentAction.getAction().equals("action_no_delete_content")) {

                    // Declining the delete keeps the delete icon.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                                downloadIcon
                                        .setImageResource(R.drawable.delete_white);
                            } else {

                                downloadIcon
                                        .setImageResource(R.drawable.delete);
                            }
                        }
                    });

                } else if (intentAction.getAction().equals("action_Delete_successfull")) {

                    // The cid to delete comes from the nested "bundle" extra and may differ from
                    // the item on screen.
                    String cidToDelete = intentAction.getExtras().getBundle("bundle").getString("cidToDelete");
                    deleteDownloadedContent(cidToDelete);
                } else if (intentAction.getAction().equals("action_Delete_unsuccessfull")) {

                    // Failures use showToast, so repeated messages replace each other.
                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                } else if (intentAction.getAction().equals("action_delete_content")) {

                } else if (intentAction.getAction().equals("action_save_successfull")) {

                    // Save confirmed: the saved item is recorded, the downloaded state shown and
                    // the item flagged in DbManager. Audio and PDFs with a real URL also start the
                    // file download, while "" or " " skip it.
                    downloadedBytes = 0L;
                    totalBytes = 1L;
                    Bundle data = intentAction.getExtras().getBundle("bundle");

                    String urlToDownload = data.getString("urlToDownload");
                    data.getString("cidToDelete");

                    saveDownloadedContent(downloadedBytes, totalBytes);

                    fnShowDownloadedState();

                    // The item is flagged as a download under the session's current cid.
                    DbManager.getInstance().setIsDownloads(SessionState.getInstance().getCurrentCid(), 1L);

                    if ((currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("pdf"))
                            && urlToDownload != null && !urlToDownload.equals("") && !urlToDownload.equals(" ")) {

                        startDownloadForUrl(urlToDownload);
                    }
                    // Cleared so later saves do not repeat the "saved" notification.
                    saveRequested = false;

                } else if (intentAction.getAction().equals("action_save_unsuccessfull")) {

                    showToast(getResources().getString(R.string.Message_content_not_saved));
                } else if (intentAction.getAction().equals("action_Pending_Submission_Successfull")) {

                    Bundle data = intentAction.getExtras().getBundle("bundle");

                    data.getString("cidToDelete");
                    data.getString("urlToDownload");

                    // The overlay shown while submitting is removed before the thank-you message
                    // appears.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            submittingOverlay.setVisibility(View.GONE);

                            // The title and message fall back to the standard texts when the
                            // thank-you content is blank or "null".
                            String thankyouPageTitle = !SessionState.getInstance().getData()
                                    .getThankYouContentVo().getTitle().equals("")
                                    && !SessionState.getInstance().getData()
                                    .getThankYouContentVo().getTitle().equals("null")
                                    ? Utils.getJsonStringFromUTF8(SessionState.getInstance().getData()
                                    .getThankYouContentVo().getTitle())
                                    : getResources().getString(R.string.systemmessage);
                            String thankyouPageMessage = !SessionState.getInstance().getData()
                                    .getThankYouContentVo().getText().equals("")
                                    && !SessionState.getInstance().getData()
                                    .getThankYouContentVo().getText().equals("null")
                                    ? Utils.getJsonStringFromUTF8(SessionState.getInstance().getData()
                                    .getThankYouContentVo().getText())
                                    : getResources().getString(R.string.thankyou_page_text);

                            NotificationHandler.routeNotification(
                                    VideoScreenActivity.this,
                                    thankyouPageTitle,
                                    thankyouPageMessage, 11, 0, false,
                                    "");
                        }
                    });
                } else if (intentAction.getAction().equals("action_Pending_Submission_UnSuccessfull")) {

                    // A failed submission only removes the overlay, so the responses stay pending
                    // for the next visit.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            submittingOverlay.setVisibility(View.GONE);
                        }
                    });
                } else if (intentAction.getAction().equals("finish_all_activities_close_app")) {

                    // Closes this screen together with the rest of the app.
                    finish();
                }

                // A failed bookmark for this screen (item position -1) flips the stored bookmark
                // and the icon back.
                if (intentAction.getAction().equals("action_bookmark_unsuccessful")
                        && intentAction.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (DbManager.getInstance().isBookmarked(contentId)) {

                                DbManager.getInstance().saveBookmark(contentId, 0);
                                if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(VideoScreenActivity.this)) {

                                    imgBookmark.setImageResource(R.drawable.bookmark_white);
                                } else {

                                    imgBookmark.setImageResource(R.drawable.list_bookmark);
                                }
                                currentData.setBookMarked(false);
                            } else {

                                DbManager.getInstance().saveBookmark(contentId, 1);
                                imgBookmark.setImageResource(R.drawable.bookmark_filled_blue);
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
     * Watches vertical drags on the scroll view. The bars hide when the finger moves up and show
     * when it moves down; lastY of -1 marks the start of a new drag.
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener {

        /**
         * Raw screen Y positions of the current and previous move events.
         */
        public float currentY;
        public float lastY = -1.0F;
        public Context context;
        public GestureDetector gDetector;
        public boolean scrollEnabled;
        public boolean touchEnabled;

        public TouchGestureListener(Context context) {

            this(context, null);
        }

        public TouchGestureListener(Context context,
                                    GestureDetector gDetector) {

            // A detector is created from this listener when the caller passes none.
            if (gDetector == null)
                gDetector = new GestureDetector(context, this);

            this.context = context;

            this.gDetector = gDetector;

            touchEnabled = true;

            scrollEnabled = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            return false;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            return false;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return super.onSingleTapUp(e);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE: {

                    try {

                        Rect scrollBounds = new Rect();

                        // Tracking pauses while the description's end marker is on screen, leaving
                        // the bars to the scroll listener.
                        if (!descriptionEndIcon.getLocalVisibleRect(scrollBounds)) {
                            currentY = event.getRawY();
                            // Moves of more than 1 px count: from 500 to 480 the bars hide, from
                            // 500 to 520 they show, and from 500 to 500.5 nothing changes.
                            if (lastY != -1.0F) {
                                // a higher raw Y is lower on the screen

                                if (lastY > currentY + 1.0F) {

                                    if (topBar.getVisibility() != View.INVISIBLE) {
                                        topBar.setVisibility(View.INVISIBLE);
                                        topBar.setAnimation(AnimationUtils
                                                .loadAnimation(
                                                        VideoScreenActivity.this,
                                                        R.anim.slide_bottom_to_top));
                                        bottomBarButtonSection
                                                .setVisibility(View.GONE);
                                        bottomBarButtonSection
                                                .setAnimation(AnimationUtils
                                                        .loadAnimation(
                                                                VideoScreenActivity.this,
                                                                R.anim.shrink_to_bottom));

                                    }
                                } else if (lastY + 1.0F < currentY
                                        && topBar.getVisibility() != View.VISIBLE) {

                                    topBar.setVisibility(View.VISIBLE);
                                    topBar.setAnimation(AnimationUtils
                                            .loadAnimation(
                                                    VideoScreenActivity.this,
                                                    R.anim.slide_top_to_bottom));
                                    bottomBarButtonSection
                                            .setAnimation(AnimationUtils
                                                    .loadAnimation(
                                                            VideoScreenActivity.this,
                                                            R.anim.grow_from_bottom));
                                    bottomBarButtonSection
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                            lastY = currentY;

                        }
                    } catch (Exception ex) {

                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    // Lifting the finger resets tracking, so the next drag does not compare with
                    // an old position.
                    lastY = -1.0F;

                    break;
                }
            }
            // The overridden callbacks here return false, so the scroll view normally still
            // handles the touch itself.
            return gDetector.onTouchEvent(event);

        }

    }

    /**
     * Tel links open the dialer and http: and https: links open the in-app web view. Everything
     * else loads inside the description WebView.
     */
    public class LinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("tel:")) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (url.startsWith("http:") || url.startsWith("https:")) {

                // Links from the description open in ActionButtonWebview with a fixed title, and
                // returning true keeps the description WebView on its page.
                Intent openWebViewIntent = buildWebviewIntent(VideoScreenActivity.this, url, "Article Link");

                startActivity(openWebViewIntent);
                return true;
            }
            return false;
        }
    }
}
