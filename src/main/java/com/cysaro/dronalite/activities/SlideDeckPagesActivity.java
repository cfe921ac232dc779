/*
 * Shows a slide deck taken from the session's current data in a ViewPager, with previous and next
 * controls, a slide counter, a save-to-downloads toggle and an exit dialog that can start the
 * up-next content. onCreate binds the views, reads the content id and deck, styles the header for
 * dark mode and builds one SlideFragment per slide. onResume registers the broadcast receiver,
 * refreshes the download icon and starts a one-second timer. Seconds watched and the 1-based
 * numbers of slides seen are collected while the screen is shown. ContentAccessTask sends them
 * when the user leaves through the exit dialog or the app leaves the foreground. Watched time is
 * split between the watchedTime field and the session data's slide watched time, which onStop and
 * a successful report reconcile.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.db.DatabaseHelper;
import app.db.DbManager;
import app.widgets.MessageDialog;
import app.slideshow.SlideFragment;
import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.net.tasks.ApiClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back, previous, next and download views through onClick.
 */
public class SlideDeckPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public LinearLayout bottomBarContainer;
    public RelativeLayout contentLayout;
    public RelativeLayout downloadSection;
    public ImageView downloadIcon;
    public ImageView backIcon;
    /**
     * Slide list of the deck, replaced in setupSlides; its size drives the page count, the counter
     * text and the last-page check.
     */
    public ArrayList slides = new ArrayList();
    public ViewPager viewPager;
    public ImageView previousIcon;
    public TextView previousLabel;
    public Button nextButton;
    /**
     * Index of the selected page, updated in onPageSelected and used by the previous and next
     * buttons.
     */
    public int currentPosition = 0;
    /**
     * Replaced in init by the session's current data object.
     */
    public DataVO deck = new DataVO();
    public String cid;
    /**
     * Created with the activity, so runnables posted to it update views on the main thread.
     */
    public Handler handler = new Handler();
    public ContentActionReceiver contentReceiver;
    public RelativeLayout topBar;
    public TextView slideCountView;
    public boolean darkModeEnabled;
    public RelativeLayout topBarSection;
    public RelativeLayout presentationSection;
    public RelativeLayout backSection;
    /**
     * Seconds counted by watchTimer since it was last started or reset, not yet added to the
     * session's slide watched time.
     */
    public long watchedTime = 0;
    /**
     * Filled by SlidePagerAdapter.getItem in the order fragments are created, and read by index in
     * onPageSelected.
     */
    public ArrayList fragments;
    /**
     * 1-based numbers of the slides shown, each stored once, sent as slide_seen in the report.
     */
    public ArrayList slidesSeen = new ArrayList();
    public Timer watchTimer;
    public MessageDialog dialog;
    public String uid;
    /**
     * Set by showExitDialog and read by its button listeners to choose between opening the up-next
     * content and closing.
     */
    public boolean upNextAvailable = false;
    public AppVO appInfo;
    public Typeface lightTypeface, semiBoldTypeface;
    public SharedPreferences pauseResumePrefs24;

    /**
     * Reads the content id from cidInfoPref and the user id, falling back to the database user id
     * for this device, then stores cid as the session's current content id. cid stays null if the
     * preference is absent; any exception is swallowed and leaves the earlier values in place.
     */
    private void loadIdentifiers() {
        try {
            SharedPreferences prefs = getSharedPreferences("cidInfoPref", 0);
            cid = prefs.getString("cid", null);
            uid = prefs.getString("uid", DbManager.getInstance()
                    .getUserId(SessionState.getInstance().getDeviceId(getApplicationContext())));
            SessionState.getInstance().setCurrentCid(cid);
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the delete, keep and close-app actions registered in registerContentReceiver.
     */
    public class ContentActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Delete action: remove the saved copy and its local data.
                if (intent.getAction() != null && intent.getAction().equals("action_delete_content")) {
                    removeDownloadedContent();
                } else if (intent.getAction() != null && intent.getAction().equals("action_no_delete_content")) {
                    // Keep action: set the completed download icon, posted to the main-thread
                    // handler.
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(SlideDeckPagesActivity.this)) {

                                        downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                                    } else {
                                        downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
                                    }
                                }
                            }
                    );
                } else if (intent.getAction() != null && intent.getAction().equals("finish_all_activities_close_app")) {
                    // Close-app action ends this screen.
                    finish();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Tells the server about the deletion only when a saveToDownloads row exists for cid, then
     * deletes the saved download and the cid's data row in every case. The icon goes back to the
     * save drawable, chosen by header style or dark mode, through the handler so it runs on the
     * main thread when called from the receiver.
     */
    public final void removeDownloadedContent() {
        if (DbManager.getInstance().recordExists(cid, "saveToDownloads", "_cid")) {
            Utils.hitGenericApi(SlideDeckPagesActivity.this, "downloadContentDelete", Utils.buildDownloadContentDeleteJson(SlideDeckPagesActivity.this, cid), "ContentDownload.aspx", 276);
        }
        DbManager.getInstance().deleteSavedDownload(cid);
        DbManager.getInstance().deleteRecord(cid, "data", "_cid");
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")
                                || Utils.isDarkModeEnabled(SlideDeckPagesActivity.this)) {
                            downloadIcon.setImageResource(R.drawable.ic_save_cms);
                        } else downloadIcon.setImageResource(R.drawable.ic_save_cms_gray);
                    }
                }
        );

    }

    // content uses 70% of the screen width in landscape
    private void setLandscapeLayout() {
        // Example: a display 1080 px wide gives a content width of (int)(1080 * 0.7) = 756 px, at
        // full height.
        int width = (int) ((getWindowManager().getDefaultDisplay().getWidth()) * 0.7);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Content fills the whole width and height in portrait.
     */
    private void setPortraitLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);
    }

    /**
     * Binds all views, loads the ids and the deck, then applies header colours and the width for
     * the current orientation. appInfo must already be set by onCreate, since it is dereferenced
     * here.
     */
    private void init() {
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        presentationSection = (RelativeLayout) findViewById(R.id.presentationViewpagerSection);
        bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        viewPager = (ViewPager) findViewById(R.id.presentationViewPager);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        previousLabel = (TextView) findViewById(R.id.btnPrevious);
        previousIcon = (ImageView) findViewById(R.id.btnPreviousIcon);
        nextButton = (Button) findViewById(R.id.btnNext);
        downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        slideCountView = (TextView) findViewById(R.id.topbarSlideCount);
        downloadIcon = (ImageView) findViewById(R.id.inside_download);
        backIcon = (ImageView) findViewById(R.id.back);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        loadIdentifiers();
        // Deck comes from the session; an empty or missing preference cid is replaced by the
        // deck's own cid.
        deck = SessionState.getInstance().getData();
        if (deck != null) {
            if (cid == null || cid.equals("")) {
                cid = deck.getCid();
            }
            // A deck with no cid and no slides closes the screen.
            if (deck.getCid().equals("") && deck.get_slideList().size() == 0) {
                finish();
            }
        }

        // Header colour is used only when it is set and not the text null; it is stored without
        // the leading hash, so a value of 336699 becomes #336699.
        if (appInfo.getHeaderColor() != null
                && !appInfo.getHeaderColor().equals("")
                && !appInfo.getHeaderColor().equalsIgnoreCase("null")) {
            // Dark mode overrides the configured colour with a fixed colour on both the top bar
            // and the content.
            if (Utils.isDarkModeEnabled(this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
                contentLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeaderColor()));
            }
        }

        // Light icons and counter text for a dark header style or dark mode.
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            backIcon.setImageResource(R.drawable.close_white);
            slideCountView.setTextColor(Color.parseColor("#CFCFCF"));
            downloadIcon.setImageResource(R.drawable.ic_save_cms_gray);
        }

        // Apply the width split once at start; orientations other than these two leave the layout
        // params as inflated.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapply the content width when the configuration reports a new orientation.
        super.onConfigurationChanged(newConfig);

        //setting layout when orientation change to LANDSCAPE...
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        }
        // Checks the orientation of the screen
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }
    }

    /**
     * Builds one SlideFragment per slide; each gets its page position and the dark mode flag in
     * its arguments.
     */
    public class SlidePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public ArrayList slides;

        public SlidePagerAdapter(FragmentManager fm, ArrayList slides) {
            super(fm);
            this.slides = slides;
            // Starts a fresh fragments list on the activity, so fragments from an earlier adapter
            // are not read by position.
            fragments = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the page exists yet; each
            // new one is appended to fragments.
            SlideFragment f = new SlideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putBoolean("isDarkModeEnabled", darkModeEnabled);
            f.setArguments(bundle);
            fragments.add(f);
            return f;
        }
    }

    /**
     * Builds the presentationWatched message: user and channel ids for this device, cid, total
     * time_spent and slide_seen. time_spent adds the session's stored seconds to the live counter,
     * so 40 stored plus 25 counted gives 65. Slide numbers are sent as strings, such as ["1","3"].
     * On an exception whatever was put so far is returned, which can be an empty object.
     */
    private String buildPresentationPayload() {
        JSONObject msgObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {

            dataObj.put("uid", DbManager.getInstance()
                    .getUserId(SessionState.getInstance().getDeviceId(this)));
            dataObj.put("channelid", DbManager.getInstance()
                    .getChannelId(SessionState.getInstance().getDeviceId(this), this));

            dataObj.put("cid", cid);
            dataObj.put("time_spent", (SessionState.getInstance().getData().getSlideWatchedTime() + watchedTime));
            JSONArray slideSeenArr = new JSONArray();
            for (int index = 0; index < slidesSeen.size(); index++) {
                slideSeenArr.put("" + slidesSeen.get(index));
            }
            dataObj.put("slide_seen", slideSeenArr);

            msgObj.put("type", "presentationWatched");
            msgObj.put("data", dataObj);
        } catch (Exception ignored) {
        }
        return msgObj.toString();
    }

    private void registerContentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered on every resume; onDestroy unregisters it, which drops all its registrations,
        // so the close-app action still reaches this screen while another one covers it.
        intentFilter.setPriority(1);
        intentFilter.addAction("action_delete_content");
        intentFilter.addAction("action_no_delete_content");
        intentFilter.addAction("finish_all_activities_close_app");
        // Uses the contentReceiver created in onCreate, so it must exist before the first resume.
        Utils.registerLocalReceiver(this, intentFilter, contentReceiver);
    }

    // counts the seconds spent on the deck
    private void startWatchTimer() {
        // Any running timer is cancelled first, so a resume does not stack a second timer adding
        // to watchedTime.
        try {
            if (watchTimer != null) {
                watchTimer.cancel();
            }
            watchTimer = new Timer();
            // First tick fires at once and then every 1000 ms, each adding one second.
            watchTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    watchedTime += 1;
                }
            }, 0, 1000);

        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the watched report off the main thread and, on success, resets the time counters.
     */
    public class ContentAccessTask extends AsyncTask {
        public Context context;
        public String response;
        public ApiClient networkClient;
        public ContentAccessTask(Context c) {
            context = c;
            networkClient = new ApiClient(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestAccess((Void[])params);
        }

        @Override
        public void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        /**
         * Returns offline without a request when Utils.isSeamlessDataAllowed is false; otherwise
         * the server response, or null if sending failed before response was set.
         */
        public String requestAccess(Void... params) {
            try {
                if (!Utils.isSeamlessDataAllowed(context)) {
                    return "offline";
                }
                // Payload is built on the background thread from the counters as they are at that
                // moment.
                response = networkClient.sendRequest(buildPresentationPayload(), "ContentAccessed.aspx", 9088);
            } catch (Exception ignored) {
            }
            return response;
        }

        /**
         * Only a JSON body with a success key counts: the live counter and the session total both
         * go to zero, then accumulateWatchedTime adds whatever watchedTime now holds, which is
         * zero when a timer existed and was reset.
         */
        public void handleResponse(String res) {
            super.onPostExecute(res);
            try {
                if (res != null && !res.equals("offline") && !res.equals("timedout")) {
                    JSONObject json = new JSONObject(res);
                    if (json.has("success")) {
                        if (watchTimer != null) {
                            watchTimer.cancel();
                            watchedTime = 0;
                        }
                        SessionState.getInstance().getData().setSlideWatchedTime(0);
                        accumulateWatchedTime();
                    } else if (json.has("resp")) {
                    }
                } else if (res.equals("offline")) {
                } else if (res.equals("timedout")) {
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the live counter into the session data's slide watched time, so 40 stored plus 25 live
     * leaves 65 stored; onStop resets watchedTime right after so the same seconds are not added
     * twice.
     */
    private void accumulateWatchedTime() {
        long accumulatedTime = SessionState.getInstance().getData().getSlideWatchedTime();
        accumulatedTime = accumulatedTime + watchedTime;
        SessionState.getInstance().getData().setSlideWatchedTime(accumulatedTime);
    }

    /**
     * Wires the click targets, starts the previous control disabled and hidden for page 0, and
     * updates controls, counter and the seen list on each page change.
     */
    private void setupListeners() {
        backSection.setOnClickListener(this);
        previousLabel.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadSection.setOnClickListener(this);
        previousLabel.setClickable(false);
        previousIcon.setClickable(false);
        backSection.setBackgroundResource(R.drawable.button_pressed);
        downloadSection.setBackgroundResource(R.drawable.button_pressed);
        // Keep parent views from intercepting the pager's touch events
        viewPager.setOnTouchListener(new View.OnTouchListener() {
                                         @Override
                                         public boolean onTouch(View v, MotionEvent event) {
                                             v.getParent().requestDisallowInterceptTouchEvent(true);
                                             return false;
                                         }
                                     }
        );
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // First page has nothing before it, so the previous control is hidden and not
                // clickable.
                if (position == 0) {
                    //no previous page
                    previousIcon.setVisibility(View.GONE);
                    previousLabel.setText("");
                    previousLabel.setClickable(false);
                    previousIcon.setClickable(false);
                } else {
                    //has previous page
                    previousIcon.setVisibility(View.VISIBLE);
                    previousLabel.setText(getResources().getString(R.string.previous));
                    previousLabel.setVisibility(View.VISIBLE);
                    previousLabel.setClickable(true);
                    previousIcon.setClickable(true);
                }
                // On the last page next reads finish; onClick checks this label to open the exit
                // dialog instead of moving on.
                if (position == (slides.size() - 1)) {
                    //last page. make next label as end
                    nextButton.setText(getResources().getString(R.string.finish));
                } else {
                    nextButton.setText(getResources().getString(R.string.next));
                }
                currentPosition = position;
                try {
                    // Fragment is looked up by position in fragments; an exception here is ignored
                    // and also skips the counter update. Counter example: position 2 of 5 slides
                    // shows # 3/5.
                    SlideFragment f = (SlideFragment) fragments.get(position);
                    f.scrollToTop();
                    slideCountView.setText(getResources().getString(R.string.slide) + " # " + (position + 1) + "/" + slides.size());

                } catch (Exception ignored) {
                }
                // Record the 1-based slide number once, so moving back and forth between pages 0
                // and 1 leaves [1, 2].
                if (!slidesSeen.contains(position + 1)){
                    slidesSeen.add(position + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        previousIcon.setVisibility(View.GONE);
        previousLabel.setText("");

    }

    private void applyTypefaces() {
        slideCountView.setTypeface(lightTypeface);
        nextButton.setTypeface(semiBoldTypeface);
        previousLabel.setTypeface(semiBoldTypeface);
    }

    /**
     * Routes clicks from the back, previous, next and download views wired in setupListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.inside_downloadSection: {
                try {
                    // An already saved deck asks through a notification whether to delete it;
                    // otherwise the deck is saved now. A failure while saving shows an error
                    // toast.
                    if (DbManager.getInstance().recordExists(cid, "saveToDownloads", "_cid")) {
                        NotificationHandler.routeNotification(
                                this,
                                getResources().getString(R.string.delete_title),
                                getResources().getString(R.string.delete_message),
                                177,
                                0,
                                false, ""
                        );
                    } else {
                        saveContentToDownloads();
                    }
                } catch (Exception ignored) {
                    Toast.makeText(this,
                            getResources().getString(R.string.error_while_saving),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btnNext:
                // Next on the last page with the finish label opens the exit dialog instead of
                // paging.
                if (currentPosition == slides.size() - 1 && nextButton.getText().toString().equals(getResources().getString(R.string.finish))) {
                    showExitDialog();
                    break;
                }
                viewPager.setCurrentItem((currentPosition + 1), true);
                break;
            case R.id.btnPrevious:
                // Previous does nothing on the first page.
                if (currentPosition > 0) {
                    viewPager.setCurrentItem((currentPosition - 1), true);
                }
                break;
            case R.id.backSection:
                showExitDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit confirmation as the close control.
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: appInfo and contentReceiver are set before init and onResume use them,
        // and the views bound in init are needed by the listener and slide setup that follow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_deck_pages);
        appInfo = SessionState.getInstance().getMeta().getApplicationVO();
        AppUiHelper.applyStatusBarColor(this);
        // Phones are locked to portrait; tablets may rotate and use the landscape width split.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            //setting screen orientation only if phones...
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        DatabaseHelper.getInstance(SlideDeckPagesActivity.this);
        contentReceiver = new ContentActionReceiver();
        darkModeEnabled = Utils.getDarkModePref(getSharedPreferences(
                "enable_dark_mode_pref", Activity.MODE_PRIVATE));
        init();
        applyTypefaces();
        setupListeners();
        setupSlides();
    }

    /**
     * Uses the deck's slide list for the pager, with 10 density-scaled pixels between pages. Slide
     * 1 is marked seen here because the first page is shown without a swipe, and a one-slide deck
     * starts with the finish label.
     */
    public final void setupSlides() {
        slides = deck.get_slideList();
        viewPager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager(), slides));
        viewPager.setPageMargin(Utils.scaleForDensity(this, 10));
        slideCountView.setVisibility(View.VISIBLE);
        slideCountView.setText(getResources().getString(R.string.slide) + " # 1/" + slides.size());
        slidesSeen.add(1);
        if (slides.size() == 1) {
            nextButton.setText(getResources().getString(R.string.finish));
        }
    }

    /**
     * Stamps the download date, records the deck as saved with progress 100, stores its data
     * locally, shows the saved notice and then tells the server through hitGenericApi.
     */
    public final void saveContentToDownloads() {
        deck.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DbManager.getInstance().insertSaveToDownloads(cid, deck, 0, 1);
        DbManager.getInstance().insertVideoDownloading(cid, "100", "false", "");
        DbManager.getInstance().saveData(deck);
        NotificationHandler.routeNotification(this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");

        String payload = Utils.putSaveToDBJson(SlideDeckPagesActivity.this, cid, "KB");
        Utils.hitGenericApi(this, "saveToDb", payload, "ContentDownload.aspx", 276);
    }

    @Override
    public void onResume() {
        // Receiver, ids and download icon are refreshed on every resume, so a cid stored in
        // cidInfoPref while this screen was away is picked up.
        super.onResume();
        registerContentReceiver();
        loadIdentifiers();
        // Icon shows completed when a saveToDownloads row exists for cid, otherwise the save
        // drawable chosen by header style or dark mode.
        if (DbManager.getInstance().recordExists(cid, "saveToDownloads", "_cid")) {
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
            } else
                downloadIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_completed_24dp));
        } else {
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
                downloadIcon.setImageResource(R.drawable.ic_save_cms);
            } else downloadIcon.setImageResource(R.drawable.ic_save_cms_gray);
        }
        Utils.initSessionCallback();
        // Restarts the one-second watch counter stopped in onStop.
        startWatchTimer();
        pauseResumePrefs24 = getSharedPreferences("pause_resume_info_Pref", Activity.MODE_PRIVATE);
        Utils.handleAppResume(this,pauseResumePrefs24);
    }

    @Override
    public void onPause() {
        // Screen sleep is reported before the superclass pause handling.
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering here removes the receiver registered on each resume.
        Utils.unregisterLocalReceiver(this, contentReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Moves live seconds into the session total and stops counting, so time while stopped is
        // not counted. Example: 30 stored and 12 live leave 42 stored and 0 live.
        try {
            if (watchTimer != null) {
                accumulateWatchedTime();
                watchTimer.cancel();
                watchedTime = 0;
            }

            if (watchTimer != null) {

                watchTimer.cancel();
            }
            // Report is sent here only when the app itself is no longer in the foreground; leaving
            // through the exit dialog sends its own report. The task then sends the session total
            // plus the live counter, now zero.
            if (!Utils.isOwnAppInForeground(this) && slidesSeen.size() > 0 && !cid.equals("")) {
                ContentAccessTask saveNotificationTask = new ContentAccessTask(this);
                saveNotificationTask.execute(new Void[0]);

            }
        } catch (Exception ignored) {
        }
        super.onStop();

    }

    /**
     * Builds a confirmation dialog sized to the display. When the session data names an up-next
     * cid other than empty or the text null, the primary button starts that content and the
     * secondary closes this screen; otherwise primary closes and secondary only dismisses.
     */
    public final void showExitDialog() {
        try {
            dialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int widthLcl = getWindowManager().getDefaultDisplay().getWidth();
            int heightLcl = getWindowManager().getDefaultDisplay().getHeight();
            if (!SessionState.getInstance().getData().getUpNextCid().equalsIgnoreCase("null")
                    && !SessionState.getInstance().getData().getUpNextCid().equals("")) {
                upNextAvailable = true;
                dialog.displayDialog(getResources().getString(R.string.start),
                        getResources().getString(R.string.exit_text),
                        getResources().getString(R.string.start_next_content_slide_deck),
                        getResources().getString(R.string.confirmation),
                        false, widthLcl, heightLcl);
            } else {
                upNextAvailable = false;
                dialog.displayDialog(getResources().getString(R.string.yes),
                        getResources().getString(R.string.no),
                        getResources().getString(R.string.exit_slides),
                        getResources().getString(R.string.confirmation),
                        false, widthLcl, heightLcl);
            }
            dialog.getPrimaryButton().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Report goes out before dismissing when any slide was seen and cid is
                            // non-empty; it includes the live counter, which a successful response
                            // then resets.
                            if (slidesSeen.size() > 0 && !cid.equals("")) {
                                ContentAccessTask saveNotificationTask = new ContentAccessTask(SlideDeckPagesActivity.this);
                                saveNotificationTask.execute(new Void[0]);
                            }
                            dialog.dismiss();
                            if (upNextAvailable) {
                                try {
                                    // Makes the up-next cid current in the session and passes it
                                    // with cidInfoPref before opening it. The last openContent
                                    // argument is false when a local data row already exists for
                                    // that cid and true otherwise.
                                    SessionState.getInstance().setCurrentCid(SessionState.getInstance().getData().getUpNextCid());
                                    final SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", 0);
                                    Utils.saveOpenedContentPrefs(SlideDeckPagesActivity.this, cidInfoPref, SessionState.getInstance().getData().getUpNextCid(), "", -1, null);
                                    if (DbManager.getInstance().
                                            recordExists(SessionState.getInstance().getData().getUpNextCid(), "data", "_cid")) {
                                        Utils.openContent(null, SessionState.getInstance().getExtraData(), -1, SlideDeckPagesActivity.this, false);
                                    } else {
                                        Utils.logMessage("d", "opening content of ", "else statement");
                                        Utils.openContent(null, SessionState.getInstance().getExtraData(), -1, SlideDeckPagesActivity.this, true);
                                    }
                                    // This screen closes only if it is still the top activity and
                                    // the opened content is not of type text.
                                    if (Utils.getTopActivityClassName(SlideDeckPagesActivity.this).equals(SlideDeckPagesActivity.this.getClass().getName()) && !SessionState.getInstance().getExtraData().getType().equalsIgnoreCase("text")) {
                                        finish();
                                    }
                                } catch (Exception e) {
                                    // Failures are written to the crash log and this screen stays
                                    // open.
                                    Utils.logCrashToFile(9087,
                                            "Error in youMightBeInterestedSection click SlideDeckPagesActivity :" + e.toString(),
                                            SessionState.getInstance().getDeviceId(SlideDeckPagesActivity.this), SlideDeckPagesActivity.this, e);
                                }
                            } else {
                                finish();
                            }
                        }
                    }
            );
            dialog.getSecondaryButton().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Secondary closes the screen only in the up-next case; without
                            // up-next it only dismisses.
                            if (upNextAvailable) {
                                finish();
                            }
                        }
                    }
            );
            // Close control dismisses without reporting or leaving.
            dialog.getCloseSection().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ignored) {
        }
    }
}
