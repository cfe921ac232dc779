/*
 * Runs the home screen, which shows the app's visible categories and actions as pages in a pager,
 * along with a navigation drawer, an inbox badge, a first-run tutorial and an overlay that blocks
 * input while a data migration runs. onCreate sets the activity up in order: it binds and styles
 * the views, resolves the user id, routes notification extras, schedules polling, registers the
 * local receiver and builds the pages with refreshGridView. Broadcasts reaching MyReceiver drive
 * later refreshes. An update request re-launches this activity single-top with a refreshAdapter
 * extra, which onNewIntent turns into a rebuild; if another screen is on top, a SessionState flag
 * defers the rebuild to onResume. Static flags and the SessionState singleton hold the state
 * shared with other components.
 */
package com.cysaro.dronalite.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.dronalite.views.CustomShowcaseDrawer;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.AppUiHelper;
import app.core.FileUtils;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.listeners.FileDownloadListener;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import com.bumptech.glide.Glide;
import app.images.ImageLoader;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import app.config.StoragePaths;
import app.net.tasks.ApiClient;
import app.net.tasks.ContentFetchTask;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import app.slideshow.FlashMessageFragment;
import app.slideshow.ImagePagerAdapter;
import app.widgets.HeightAnimation;
import app.widgets.MessageDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click listener for the top-bar sections, the migration button and every
 * pager dot. It is also the bitmap callback that counts finished category images and the listener
 * for package download results.
 */
public class GridActivity extends FragmentActivity implements OnClickListener, AdapterView.OnItemClickListener, ImageLoader.BitmapCallback, FileDownloadListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * True while a category-image preload batch is running. The receiver sets it on
     * action_download_images, and onBitmapLoaded and onCreate clear it. Because it is static, it
     * outlives a recreated instance.
     */
    public static boolean downloadingImages = false;
    /**
     * Stops repeated action_update_Grid broadcasts from queuing more rebuilds. It is set when a
     * rebuild is requested and cleared only by onCreate and refreshGridView.
     */
    public static boolean gridUpdating = false;
    public static boolean activityCreated = false;
    /**
     * Static loader that refreshGridView replaces after stopping the old one and clearing its
     * cache.
     */
    public static ImageLoader imageLoader;
    /**
     * Counts image results for the current preload batch other than the top-bar icon. It is reset
     * to 0 when a batch starts and compared against categoryList.size().
     */
    public static int completedDownloadCount = 0;
    /**
     * Visible categories followed by visible actions. filterCategories fills this list in place,
     * and refreshGridView sorts it and stores it as the SessionState pending list.
     */
    public ArrayList<CategoryVO> categoryList;
    public AppVO appConfig;
    public String userId;
    public String deviceId;
    /**
     * Receiver for every local action registered in registerLocalReceiver. bindViews replaces the
     * instance created in onCreate before registration, so the instance from bindViews is the one
     * registered and later unregistered.
     */
    public MyReceiver inboxReceiver;
    public TextView inboxCountText;
    public ApiClient migrationController;
    public TextView migratingText;
    public TextView whatsNewText;
    public TextView upgradingText;
    public TextView statusInfoText;
    public GifImageView thumbnailProgress;
    public GifImageView overlayProgress;
    public RelativeLayout overlayLayout;
    public ListView categoriesList;
    public RelativeLayout getMeInButton;
    public TextView getMeInText;
    public Button tempNotificationButton;
    public LinearLayout bottomBarContainer;
    public RelativeLayout gotItLayout;
    public TextView notificationDescriptionText;
    public TextView myDownloadDescriptionText;
    public TextView menuHomeDescriptionText;
    public TextView gotItButtonText;
    public ViewPager viewPager;
    /**
     * Index of the last selected page. The page-change listener updates it, and refreshGridView
     * passes it to setCurrentItem so a rebuilt pager returns to the same page.
     */
    public int currentPage;
    public LinearLayout dotsContainer;
    public LinearLayout gridViewContainer;
    public ImagePagerAdapter categoryPagerAdapter;
    public ArrayList pagerItems;
    public ProgressBar webviewProgressBar;
    public ProgressBar zipProgressBar;
    public FileDownloadListener actionWebview;
    /**
     * Thumbnail size in pixels, set to 64 dp times the display density by filterCategories and
     * preloadCategoryImages. At density 2.0 both become 128.
     */
    public int height = 0;
    public int width = 0;
    public TextView yourLogoText;
    public SharedPreferences pauseResumePrefs;
    public ImageView topBarLogo;
    public int pendingCount = 0;
    public int retryCount = 0;
    public int scrollOffset = 0;
    public Typeface extraLightTypeface;
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    public Typeface semiBoldTypeface;
    public Typeface menuTypeface;
    public Typeface profileTypeface;
    public SharedPreferences prefs;
    /**
     * Tutorial overlay built by showTrainingShowcase; runTutorialStep moves it from target to
     * target.
     */
    public ShowcaseView showcase;


    public TextView percentageText;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public LinearLayout topMenuBar;
    public DrawerLayout drawerLayout;
    public CircleImageView userImage;
    public TextView userNameText;
    public TextView emailText;
    public ListView menuList;
    /**
     * Navigation button taken from the toolbar by reflection in setupDrawer. Tutorial step 1
     * points at it, and it stays null if the reflection fails.
     */
    public ImageButton navButton;

    public ImageView trainingImage;
    public TextView gotItLabel;
    public TextView trainingText;
    public TextView navFooterText;

    public ImageView myDownloadsImage;
    public ImageView inboxButtonImage;
    public RelativeLayout topBarLayout;
    public RelativeLayout inboxTopbarLayout;
    public SharedPreferences deletePdfPrefs;
    /**
     * Round-trips through onRetainCustomNonConfigurationInstance. onStop sets it to whether the
     * activity is being recreated for an orientation change, and onCreate reads it back.
     */
    public boolean restoredFromConfigChange;
    /**
     * Pixel height passed to the page adapter. bindViews computes it from the action bar, and
     * refreshGridView computes it again from the top bar's layout height.
     */
    public int topBarHeight;
    public int refreshTicks;
    public ImageView handleImage;
    public RelativeLayout handleSectionLayout;
    /**
     * When true, onStop only decrements the activity counter and leaves restoredFromConfigChange
     * false.
     */
    public boolean skipOnStop = false;
    public RelativeLayout myDownloadSectionLayout;
    public RelativeLayout fullScreenLayout;
    /**
     * Application object that tracks how many activities are started; onStart increments the count
     * and onStop decrements it.
     */
    public AbstractAppPauseApplication pauseApp;
    public boolean firstRun = true;
    /**
     * Index of the next tutorial step, 0 to 3. runTutorialStep increments it after every touch.
     */
    public int tutorialStep = 0;
    /**
     * Despite its name, this holds the result of Utils.getDownloadOnCellular, which is then passed
     * to resumeDownloadsAndUploads.
     */
    public boolean tabletMode;
    public RelativeLayout categoriesContainer;
    public final String unzipAction = "unzip";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session callback is cleared before super.onCreate so nothing tied to a previous
        // screen fires while this one is being created.
        SessionState.getInstance().setCallback(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridlayout_new);

        // appConfig must be assigned before bindViews, because bindViews and setupDrawer read the
        // header colour, header style and the social flag from it.
        this.appConfig = SessionState.getInstance().getMeta().getApplicationVO();
        bindViews();
        // Called only for its side effect; the returned helper is discarded.
        DatabaseHelper.getInstance(GridActivity.this);
        migrationController = new ApiClient(GridActivity.this);
        SessionState.getInstance().setActivity(GridActivity.this);
        deviceId = SessionState.getInstance().getDeviceId(GridActivity.this);
        // The user id comes from the SessionState page title first. If that is null or empty and
        // the device id has a row in user_id_table, the stored id is used and written back to the
        // session.
        userId = SessionState.getInstance().getPageTitle();
        inboxReceiver = new MyReceiver();
        actionWebview = new ActionButtonWebview();
        activityCreated = true;
        Utils.fillMetaVoIfEmpty();
        if (userId == null || userId.equals("")) {
            if (DbManager.getInstance().recordExists(deviceId, "user_id_table", "device_id")) {
                userId = DbManager.getInstance().getUserId(deviceId);
                SessionState.getInstance().setPageTitle(userId);
            }
        }

        // The isTablet resource decides the orientation. Non-tablets are locked to portrait, and
        // tablets keep free rotation, which can lead to onConfigurationChanged.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppUiHelper.applyStatusBarColor(GridActivity.this);
        pauseApp = (AbstractAppPauseApplication) this.getApplication();
        // The retained object is the Boolean returned by onRetainCustomNonConfigurationInstance.
        // It is null on a fresh start, which is treated as false.
        Boolean restored = (Boolean) getLastCustomNonConfigurationInstance();
        if (restored == null) {
            restoredFromConfigChange = false;
        } else {
            restoredFromConfigChange = restored;
        }
        // Any exception in this block is logged and skips the remaining steps, but the separate
        // download-resume block below still runs.
        try {
            try {
                // Notification extras choose the first screen. notificationPage opens the inbox
                // straight away, and a local zip notification goes to the PIN screen; the third
                // branch only reads its flag and does nothing with it.
                if (getIntent() != null && getIntent().getExtras() != null) {
                    if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                        openInbox();
                    } else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                        handleLocalZip();

                    } else {
                        getIntent().getExtras().getBoolean("zipNotificationClicked", false);
                    }
                }
            } catch (Exception e) {
                logError(e, "onCreate");
            }
            // FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
            // displays.
            if (appConfig.getScreenshotDisabled()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            DatabaseHelper.getInstance(GridActivity.this);
            // Start polling only when the sync service is not scheduled yet
            Intent downloadService = new Intent(GridActivity.this, DownloadUploadSyncService.class);
            // Making the intent explicit to this package lets the lookup below match the
            // PendingIntent that the sync service was scheduled with.
            downloadService.setPackage(getPackageName());
            // With FLAG_NO_CREATE, getService returns null instead of creating a PendingIntent
            // when no matching one exists. The polling alarm is therefore started only when
            // nothing is scheduled yet.
            PendingIntent checkIfPollRunning = PendingIntent.getService(GridActivity.this, 0, downloadService, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (checkIfPollRunning == null) {

                PollReciever.startAlarm(getApplicationContext());
            }
            // The receiver is registered before the pages are built and before the content fetch
            // starts, so broadcasts sent by that work are not missed.
            registerLocalReceiver();
            // The pages are built from the stored meta at once; a finished knowledge-base sync
            // rebuilds them.
            refreshGridView();

            // Running on THREAD_POOL_EXECUTOR keeps the fetch from waiting behind other AsyncTasks
            // on the default serial executor.
            ContentFetchTask contentFetchTask = new ContentFetchTask(this, null);
            contentFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            Utils.logMessage("e", "Grid Activity", "On create Called");
            // During a migration, the overlay covers the screen and swallows touches. When
            // migration_done_finish_splash arrives, the receiver clears the flag and shows the
            // get-me-in button that dismisses the overlay.
            if (isMigrating()) {
                overlayLayout.setVisibility(View.VISIBLE);
                if (overlayProgress != null) {
                    overlayProgress.setVisibility(View.VISIBLE);
                }
                migrationController.startMigration(GridActivity.this);

            }
            Utils.registerFcmToken(GridActivity.this);
            DbManager.getInstance().markPendingZipNotificationsClicked();
            // Static flags survive across instances, so they are reset here to stop a stale true
            // value from blocking the next preload or update.
            downloadingImages = false;
            gridUpdating = false;
            // When the screen was opened from a banner, the activity finishes as soon as its setup
            // has run.
            if (SessionState.getInstance().isFromBanner()) {
                finish();
            }
            Utils.clearNotifications(GridActivity.this);

            deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);
            Utils.startPreferenceSyncTask(GridActivity.this, deletePdfPrefs);
        } catch (Exception e) {
            logError(e, "onCreate");
        }


        // Kept in its own try so that a failure earlier in onCreate cannot stop pending downloads
        // and uploads from resuming.
        try {
            tabletMode = Utils.getDownloadOnCellular(this, prefs);
            Utils.resumeDownloadsAndUploads(GridActivity.this, tabletMode);
        } catch (Exception e) {
            Utils.logException(e, "onCreate", GridActivity.class.getSimpleName());
        }


    }

    /**
     * Reads the isMigrate flag from migrateInfoPref and returns false when the key is missing;
     * clearMigrationFlag writes it back to false.
     */
    private boolean isMigrating() {
        SharedPreferences prefs = getSharedPreferences("migrateInfoPref", MODE_PRIVATE);
        return prefs.getBoolean("isMigrate", false);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the resource is not found, and the method then returns 0 pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void logError(Exception e, String tag) {
        Utils.logException(e, tag, "GridActivity");
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout. Typefaces are created before loadProfile and setupDrawer, since the profile texts
     * and each drawer row read menuTypeface and profileTypeface.
     */
    private void bindViews() {
        fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);
        topBarLayout = (RelativeLayout) findViewById(R.id.topBar);
        inboxTopbarLayout = (RelativeLayout) findViewById(R.id.layoutInboxTopbar);
        myDownloadSectionLayout = (RelativeLayout) findViewById(R.id.myDownloadSection);
        inboxCountText = (TextView) findViewById(R.id.inboxnumber);

        handleImage = (ImageView) findViewById(R.id.handle);
        handleSectionLayout = (RelativeLayout) findViewById(R.id.handleSection);
        topBarLogo = (ImageView) findViewById(R.id.topbarlogo);
        yourLogoText = (TextView) findViewById(R.id.yourLogo);

        statusInfoText = (TextView) findViewById(R.id.statusInfo);
        thumbnailProgress = (GifImageView) findViewById(R.id.thumbnailprogress);


        overlayProgress = (GifImageView) findViewById(R.id.progressbarOverlay);

        categoriesContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
        categoriesList = (ListView) findViewById(R.id.lstv_Categories);

        overlayLayout = (RelativeLayout) findViewById(R.id.overlay);
        getMeInButton = (RelativeLayout) findViewById(R.id.btnGetMeIn);
        migratingText = (TextView) findViewById(R.id.migratingText);
        whatsNewText = (TextView) findViewById(R.id.whatsNewText);
        upgradingText = (TextView) findViewById(R.id.upgradingText);
        getMeInText = (TextView) findViewById(R.id.txtGetMeIn);
        bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        gotItLayout = (RelativeLayout) findViewById(R.id.btnGotIt);
        notificationDescriptionText = (TextView) findViewById(R.id.txtNotificationDescription);
        myDownloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        menuHomeDescriptionText = (TextView) findViewById(R.id.txtMenuHomescreenDescription);
        gotItButtonText = (TextView) findViewById(R.id.txtGotIt);
        viewPager = (ViewPager) findViewById(R.id.viewPagger);

        dotsContainer = (LinearLayout) findViewById(R.id.llDots);
        gridViewContainer = (LinearLayout) findViewById(R.id.gridViewContainer);
        webviewProgressBar = (ProgressBar) findViewById(R.id.progressbarwebview);
        zipProgressBar = (ProgressBar) findViewById(R.id.zipProgressBar);
        percentageText = (TextView) findViewById(R.id.txtPercentage);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        trainingImage = (ImageView) findViewById(R.id.training_image);
        gotItLabel = (TextView) findViewById(R.id.got_it_text);
        trainingText = (TextView) findViewById(R.id.training_text);
        navFooterText = (TextView) findViewById(R.id.nav_footer_textview);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        topMenuBar = (LinearLayout) findViewById(R.id.topMenubar);
        userImage = (CircleImageView) findViewById(R.id.user_image);
        userNameText = (TextView) findViewById(R.id.user_name);
        emailText = (TextView) findViewById(R.id.email_id);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        menuList = (ListView) findViewById(R.id.menulist);

        myDownloadsImage = (ImageView) findViewById(R.id.imgMydownloads);
        inboxButtonImage = (ImageView) findViewById(R.id.inboxbtn);
        extraLightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        menuTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        profileTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        loadProfile();
        setupDrawer();




        inboxReceiver = new MyReceiver();
        tempNotificationButton = (Button) findViewById(R.id.tmpNotificationButton);
        tempNotificationButton.setVisibility(View.GONE);
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        // The first topBarHeight is the action bar height plus the density-scaled 60 and the
        // status bar height; refreshGridView recomputes it later from the top bar's own layout
        // height.
        topBarHeight = actionBarHeight + Utils.scaleForDensity(this, 60);
        topBarHeight += getStatusBarHeight(getApplicationContext());
        // The logo is 60% of the action bar height, with the int cast truncating: a 168 px action
        // bar gives 100.8, stored as 100.
        topBarLogo.getLayoutParams().height = (int) (actionBarHeight * 0.6);
        if (getResources().getBoolean(R.bool.isTablet)) {
            yourLogoText.setTextSize(24);
        }
        // Top bar color customization
        if (appConfig.getHeaderColor() != null && !appConfig.getHeaderColor().equals("") && !appConfig.getHeaderColor().equalsIgnoreCase("null")) {
            // Dark mode replaces the configured header colour with a fixed dark grey. Otherwise
            // the stored hex value, kept without a leading '#', gets one prepended. The outer
            // check skips null, empty and the literal text "null".
            if(Utils.isDarkModeEnabled(GridActivity.this)) {
                toolbar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            }else {
                toolbar.setBackgroundColor(Color.parseColor("#" + appConfig.getHeaderColor()));
            }
        }

        // A DARK header style or system dark mode switches the title and both top-bar icons to
        // white. The menu handle is white in either case.
        if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(GridActivity.this)) {
            yourLogoText.setTextColor(getResources().getColor(R.color.white));
            myDownloadsImage.setImageResource(R.drawable.app_search_icon_white);
            inboxButtonImage.setImageResource(R.drawable.inbox_icon_white);
            handleImage.setImageResource(R.drawable.menu_white);
        } else {
            handleImage.setImageResource(R.drawable.menu_white);
        }
        setupClickListeners();
        applyTypefaces();
        thumbnailProgress.setVisibility(View.VISIBLE);
        categoryList = new ArrayList<>();
        actionWebview = new ActionButtonWebview();

        //Top Bar Logo Handling
        imageLoader = new ImageLoader(this);
        // Glide shows the bundled logo as a placeholder until the configured top-bar icon loads,
        // and center-crops the result into the logo view.
        String iconUrl = SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon();
        Glide.with(this).load(iconUrl).centerCrop().placeholder(R.drawable.topbar_logo).into(topBarLogo);


        // The top-bar title is replaced only when the configured text is non-empty and not "NA";
        // it is passed through getJsonStringFromUTF8 before display.
        if (SessionState.getInstance().getMeta().getApplicationVO() != null && !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("") && !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
            String yourOrg = SessionState.getInstance().getMeta().getApplicationVO().getTopBarText();
            yourOrg = Utils.getJsonStringFromUTF8(yourOrg);
            yourLogoText.setText(yourOrg);
        }

       // The status strip shows "connecting" when data may be used and the offline message
       // otherwise; onResume later hides or shows the strip on the same check.
       if (Utils.isSeamlessDataAllowed(GridActivity.this)) {
            statusInfoText.setTextColor(Color.WHITE);
            statusInfoText.setText(getResources().getString(R.string.connecting));
        } else {
            statusInfoText = (TextView) findViewById(R.id.statusInfo);
            statusInfoText.setText(getResources().getString(R.string.you_are_offline));
            statusInfoText.setTextColor(Color.WHITE);
            statusInfoText.setVisibility(View.VISIBLE);
        }

        // Swallow all touches while the overlay is shown
        overlayLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch, so nothing under the migration overlay
                // reacts until the overlay is hidden.
                return true;
            }
        });

        // The tutorial starts on the first run only while the training flag is set; step 3 of
        // runTutorialStep clears that flag.
        if (FileUtils.shouldShowTrainingScreen(GridActivity.this)) {
            showTrainingShowcase();
            SessionState.getInstance().setIsDirty(false);
        }

        tempNotificationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Returns true only when the activity is being recreated and the change set includes the
     * orientation bit. For example, a locale-only change returns false.
     */
    private boolean isChangingConfig() {
        if (!this.isChangingConfigurations()) {
            return false;
        }
        int activityFlags = this.getChangingConfigurations();
        return (activityFlags & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION;
    }


    /**
     * Every action the receiver handles through this registration must be added here. Priority 1
     * sets the filter's order among receivers of the same action.
     */
    private void registerLocalReceiver() {
        try {
            IntentFilter intent = new IntentFilter();
            intent.setPriority(1);
            intent.addAction("action_update_Grid");
            intent.addAction("finish_grid_activity");
            intent.addAction("action_update_finished");
            intent.addAction("switch_login_activity");
            intent.addAction("download_complete");
            intent.addAction("action_download_images");
            intent.addAction("action_toggle");
            intent.addAction("action_offline");
            intent.addAction("action_knowledge_base_finished");
            intent.addAction("action_timedout");
            intent.addAction("migration_done_finish_splash");
            intent.addAction("finish_all_activities_close_app");
            intent.addAction("action_notification_new_content");
            intent.addAction("action_progress_update");
            intent.addAction("action_get_content_finished");
            intent.addAction("action_hit_knowledgebase_task_finished");
            Utils.registerLocalReceiver(this, intent, inboxReceiver);
        } catch (Exception e) {
            logError(e, "registerLocalBroadCastManager");
        }
    }

    /**
     * The activity's onClick tells these three sections apart by view id; the pressed-state
     * backgrounds give touch feedback.
     */
    private void setupClickListeners() {
        handleSectionLayout.setBackgroundResource(R.drawable.button_pressed);
        inboxTopbarLayout.setBackgroundResource(R.drawable.button_pressed);
        myDownloadSectionLayout.setBackgroundResource(R.drawable.button_pressed);
        inboxTopbarLayout.setOnClickListener(GridActivity.this);
        myDownloadSectionLayout.setOnClickListener(GridActivity.this);
        handleSectionLayout.setOnClickListener(this);
        getMeInButton.setOnClickListener(GridActivity.this);
    }

    /**
     * Clears every key in migrateInfoPref before writing isMigrate false. commit writes
     * synchronously, so a following isMigrating call already sees false.
     */
    private void clearMigrationFlag() {
        try {
            SharedPreferences prefs = this.getSharedPreferences("migrateInfoPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.clear();
            edit.putBoolean("isMigrate", false);
            edit.commit();
            SessionState.getInstance().setIsNotified(false);
        } catch (Exception e) {
            logError(e, "setMigrationFinishedInPreferences");
        }
    }

    /**
     * Creates the typeface fields again before assigning them to the tutorial and status texts.
     */
    private void applyTypefaces() {

        extraLightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        menuTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        profileTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
        inboxCountText.setTypeface(semiBoldTypeface);
        yourLogoText.setTypeface(semiBoldTypeface);
        statusInfoText.setTypeface(lightTypeface);
        migratingText.setTypeface(lightTypeface);
        whatsNewText.setTypeface(semiBoldTypeface);
        upgradingText.setTypeface(regularTypeface);
        getMeInText.setTypeface(regularTypeface);
        notificationDescriptionText.setTypeface(lightTypeface);
        myDownloadDescriptionText.setTypeface(lightTypeface);
        menuHomeDescriptionText.setTypeface(lightTypeface);
        gotItButtonText.setTypeface(regularTypeface);
        trainingText.setTypeface(regularTypeface);
        gotItLabel.setTypeface(semiBoldTypeface);
    }

    /**
     * Only the primary (yes) button logs out; the no button and the close area just dismiss. The
     * screen width and height are passed so the dialog can size itself.
     */
    private void confirmLogout() {

        final MessageDialog dialog = new MessageDialog(GridActivity.this, android.R.style.Theme_Dialog);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        dialog.displayDialog(getResources().getString(R.string.yes), getResources().getString(R.string.no), getResources().getString(R.string.confirm_logout), getResources().getString(R.string.systemmessage), false, screenWidth, screenHeight);

        dialog.getPrimaryButton().setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Utils.logOutUser(GridActivity.this, false);
            }
        });


        dialog.getSecondaryButton().setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getCloseSection().setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each screen starts with NEW_TASK and SINGLE_TOP flags. A non-null bundle is nested under the
     * "bundle" extra key, so the target must read it with getBundleExtra("bundle").
     */
    private void startScreen(Class Class, Bundle bundle) {
        Intent intent = new Intent(GridActivity.this, Class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    /**
     * Rebuilds the pager from the stored meta. It hides the pager and dots, reads the list type
     * and entries, rebuilds or reuses the category list, creates a new adapter and image loader,
     * recreates one dot per page, and schedules the pager to be revealed about two seconds later.
     * onCreate, onConfigurationChanged, onNewIntent, onResume and the receiver all call it.
     */
    public void refreshGridView() {
        gridUpdating = false;
        try {
            // Recomputed here as the top bar's layout height plus a density-scaled 32, plus the
            // status bar height.
            topBarHeight = topBarLayout.getLayoutParams().height + Utils.scaleForDensity(this, 32);
            topBarHeight += getStatusBarHeight(getApplicationContext());
            gridViewContainer.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            dotsContainer.setVisibility(View.INVISIBLE);
                viewPager.setAdapter(null);
            // The shared tick counter is reset here. Each timer task keeps its own count, so a
            // later refresh always starts from 0 and reveals the pager.
            refreshTicks = 0;
            // Detaching the adapter leaves an empty, hidden pager. If the meta has no list type,
            // or has neither categories nor actions, it stays that way, and the receiver's
            // update-finished branch then sees a null adapter.
            MetaVO metaTemp = DbManager.getInstance().getMetaData();
            String catListType = metaTemp.getApplicationVO().getCatListType();
            dotsContainer.removeAllViews();

            // An empty list type means there is nothing to lay out, so the method returns before
            // building any adapter.
            if (catListType.equals("")) {
                return;
            }
            int catSize = metaTemp.getCategoryarray().size();
            int actionSize = metaTemp.getActionarray().size();
            if (catSize > 0 || actionSize > 0) {
                // An empty pending list is rebuilt from the meta; otherwise the list already
                // stored in the session is reused. Both paths sort by display index and then by
                // favourite, and store the result back.
                if (SessionState.getInstance().getPendingList().size() == 0) {
                    categoryList = filterCategories(metaTemp.getCategoryarray(), categoryList);
                    Utils.sortCategoriesByDisplayIndex(categoryList);
                    Utils.sortCategoriesByFavorite(categoryList);
                    SessionState.getInstance().setPendingList(categoryList);
                } else {
                    categoryList = SessionState.getInstance().getPendingList();
                    Utils.sortCategoriesByDisplayIndex(categoryList);
                    Utils.sortCategoriesByFavorite(categoryList);
                    SessionState.getInstance().setPendingList(categoryList);
                }

                // The previous loader is stopped and its cache cleared before a new one replaces
                // it, so loads for the old page set do not keep running.
                try {
                    if (imageLoader != null) {
                        imageLoader.stopLoading();
                        imageLoader.clearCache();
                    }
                } catch (Exception e) {
                    logError(e, "chooseGridView");
                }

                imageLoader = new ImageLoader(GridActivity.this);

                // Page margin and offscreen limit are set only on the first build, when no adapter
                // exists yet. An offscreen limit of 4 keeps up to four pages on each side of the
                // current one alive.
                if (categoryPagerAdapter != null) {
                    dotsContainer.removeAllViews();
                } else {
                    viewPager.setPageMargin(Utils.scaleForDensity(GridActivity.this, 30));
                    viewPager.setOffscreenPageLimit(4);
                }

                categoryPagerAdapter = new ImagePagerAdapter(GridActivity.this, getSupportFragmentManager(), categoryList, getResources(),
                        catListType, pagerItems, false, topBarHeight);

                viewPager.setAdapter(categoryPagerAdapter);
                // Reveal the pager on the third tick of the timer
                Timer timer = new Timer();
                // Starts at once and repeats every 1000 ms, so the counter reads 0, 1 and 2 at
                // roughly 0 s, 1 s and 2 s. On the third run it posts the reveal to the UI thread,
                // because Timer runs on its own thread, and then cancels itself.
                timer.scheduleAtFixedRate(new TimerTask() {
                    private int ticks = 0;

                    @Override
                    public void run() {
                        if (ticks++ == 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting GONE and then VISIBLE, together with the fade
                                    // animation, brings the pager and its dots back after the
                                    // rebuild.
                                    viewPager.setVisibility(View.GONE);
                                    viewPager.setVisibility(View.VISIBLE);
                                    viewPager.setAnimation(AnimationUtils.loadAnimation(GridActivity.this, R.anim.fade_out));
                                    dotsContainer.setVisibility(View.VISIBLE);
                                    // The status strip collapses only when it is not showing the
                                    // offline or loading-icons message, so those two messages stay
                                    // visible.
                                    if (!statusInfoText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.you_are_offline)) && !statusInfoText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.loading_icons))) {
                                        HeightAnimation animation = new HeightAnimation(statusInfoText, 700, 1);
                                        animation.setInitialHeight(statusInfoText.getHeight());
                                        statusInfoText.startAnimation(animation);
                                    }
                                }
                            });
                            this.cancel();
                        }
                    }
                }, 0, 1000);
                // Dots are 16 dp squares with 4 dp padding. Each dot is tagged with its page
                // index, and onClick reads that tag to turn the pager.
                int padding = Utils.scaleForDensity(GridActivity.this, 4);
                int dotWidthHeight = Utils.scaleForDensity(GridActivity.this, 16);
                // With exactly one page, no dot row is drawn; with zero pages, the loop adds
                // nothing.
                if (categoryPagerAdapter.getCount() != 1) {
                    for (int i = 0; i < categoryPagerAdapter.getCount(); i++) {
                        final ImageButton pagerDot = new ImageButton(this);
                        pagerDot.setTag(i);
                        pagerDot.setImageResource(R.drawable.dot_selector);
                        pagerDot.setBackgroundResource(0);
                        pagerDot.setPadding(padding, padding, padding, padding);
                        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(dotWidthHeight, dotWidthHeight);
                        pagerDot.setLayoutParams(l1);
                        if (i == 0) {
                            pagerDot.setSelected(true);
                        }
                        pagerDot.setOnClickListener(GridActivity.this);
                        dotsContainer.addView(pagerDot);
                    }
                }
                // Returns the rebuilt pager to the page that was selected before the refresh.
                viewPager.setCurrentItem(currentPage, true);
                ViewPager.OnPageChangeListener viewpagerlistener = new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // Deselects every dot but the new page's dot, then selects that dot and
                        // records the page in currentPage for the next rebuild.
                        for (int i = 0; i < categoryPagerAdapter.getCount(); i++) {
                            if (i != arg0) {
                                ((ImageView) dotsContainer.findViewWithTag(i)).setSelected(false);
                            }
                        }
                        ((ImageView) dotsContainer.findViewWithTag(arg0)).setSelected(true);
                        currentPage = arg0;
                    }
                };
                viewPager.addOnPageChangeListener(viewpagerlistener);

            }
        } catch (Exception e) {
            logError(e, "chooseGridView");
        }
    }

    /**
     * Fills the drawer footer, makes the profile header open the user details screen, installs the
     * menu adapter, and links the drawer to the toolbar through a toggle. In the dark style the
     * drawer arrow and item icons are recoloured white.
     */
    public final void setupDrawer() {
        navFooterText.setText(getResources().getString(R.string.txt_drona_mobile) + " " + "v" + getResources().getString(R.string.version_name));
        topMenuBar.setBackgroundResource(R.drawable.user_profile_pressed);
        topMenuBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                gotoNextScreen();
            }
        });
        MenuAdapter menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(GridActivity.this)) {

            //Top Bar customization

            int[][] states = {
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_pressed}  // pressed
            };

            // The same white is used for enabled, disabled, unchecked and pressed states, so the
            // drawer item icons stay white in every state.
            int[] colors = new int[]{
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE
            };
            ColorStateList myList = new ColorStateList(states, colors);
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.hamberger_icon);
            DrawerArrowDrawable hamButton = new DrawerArrowDrawable(navigationView.getContext());
            hamButton.setColor(getResources().getColor(R.color.white));
            mDrawerToggle.setDrawerArrowDrawable(hamButton);
            navigationView.setItemIconTintList(myList);
        }
        drawerLayout.addDrawerListener(mDrawerToggle);
        // syncState makes the toolbar's indicator match whether the drawer is currently open or
        // closed.
        mDrawerToggle.syncState();
        try {
            // Reads the toolbar's private mNavButtonView field through reflection so the tutorial
            // can point at it. Any failure is swallowed and navButton stays null.
            Field f = Toolbar.class.getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButton = (ImageButton) f.get(toolbar);
        } catch (Exception e) {
        }
    }

    /**
     * Starts an image load for each visible category and action. onBitmapLoaded counts the results
     * against categoryList.size() and broadcasts download_complete when the whole batch has
     * finished.
     */
    public final void preloadCategoryImages() {
        float density = getResources().getDisplayMetrics().density;
        MetaVO metaTemp = DbManager.getInstance().getMetaData();
        categoryList = filterCategories(metaTemp.getCategoryarray(), categoryList);
        // For the Grid list type the image size is 64 dp square and the loader's boolean flag is
        // true. Other list types keep the size set by filterCategories and pass false.
        if (metaTemp.getApplicationVO().getCatListType().equalsIgnoreCase("Grid")) {
            height = (int) (density * 64);
            width = height;
        }
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryVO category = categoryList.get(i);
            ImageLoader imageLoader = new ImageLoader(GridActivity.this);
            if (metaTemp.getApplicationVO().getCatListType().equalsIgnoreCase("Grid")) {
                imageLoader.loadImage(this, Utils.getFileNameWithoutExtension(category.getImageUrl()), category.getImageUrl(), 0,
                        width, height, 292, true,
                        R.drawable.categoryimage, true);
            } else {
                imageLoader.loadImage(this, Utils.getFileNameWithoutExtension(category.getImageUrl()), category.getImageUrl(), 0, width, height, 292,
                        false, R.drawable.categoryimage, true);
            }
        }
    }

    /**
     * Clears the given list and refills it in place, then returns that same list. Visible meta
     * categories come first, followed by visible actions read from the stored meta. Entries with
     * isHidden 1 only get their image fetched, and any other isHidden value is skipped. Example:
     * categories A(0), B(1) and action C(0) produce [A, C], and only B's image is loaded.
     */
    private ArrayList filterCategories(ArrayList allCategories, ArrayList categories) {
        ImageLoader imageLoader = new ImageLoader(GridActivity.this);
        // Side effect: overwrites the shared height and width with 64 dp in pixels, which
        // preloadCategoryImages then uses for non-grid loads.
        height = (int) (64 * getResources().getDisplayMetrics().density);
        width = height;
        categories.clear();
        for (int i = 0; i < allCategories.size(); i++) {
            CategoryVO category = (CategoryVO) allCategories.get(i);
            // Visible categories are listed; hidden ones only get their image downloaded
            if (category.getIsHidden() == 0) {
                categories.add((CategoryVO) allCategories.get(i));
            } else if (category.getIsHidden() == 1) {
                imageLoader.loadImage(this, Utils.getFileNameWithoutExtension(category.getImageUrl()), category.getImageUrl(), 0, width,
                        height, 292, true, R.drawable.categoryimage, true);
            }
        }

        MetaVO metaTemp = DbManager.getInstance().getMetaData();
        for (int i = 0; i < metaTemp.getActionarray().size(); i++) {
            CategoryVO category = (CategoryVO) metaTemp.getActionarray().get(i);
            if (category.getIsHidden() == 0) {
                categories.add(category);
            } else if (category.getIsHidden() == 1) {
                imageLoader.loadImage(this, Utils.getFileNameWithoutExtension(category.getImageUrl()), category.getImageUrl(), 0, width,
                        height, 292, true, R.drawable.categoryimage, true);


            }
        }


        return categories;
    }

    /**
     * Runs on every onResume. It reads the user id for this device from the database, then falls
     * back to the user_id_table check when that read returns null or empty.
     */
    public final void loadUserId() {
        DatabaseHelper.getInstance(GridActivity.this);
        deviceId = SessionState.getInstance().getDeviceId(GridActivity.this);
        userId = DbManager.getInstance().getUserId(deviceId);
        if (inboxReceiver == null) {
            inboxReceiver = new MyReceiver();
        }

        if (userId == null || userId.equals("")) {
            if (DbManager.getInstance().recordExists(deviceId, "user_id_table", "device_id")) {
                userId = DbManager.getInstance().getUserId(deviceId);
                SessionState.getInstance().setPageTitle(userId);
            }
        }
    }

    /**
     * Calls openMpinScreen on a newly constructed splash activity object, passing this activity
     * and the launch extras. It does nothing when there are no extras.
     */
    public final void handleLocalZip() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            SplashScreenActivityNew splashScreenActivity = new SplashScreenActivityNew();
            splashScreenActivity.openMpinScreen(GridActivity.this, getIntent().getExtras());
        }
    }

    /**
     * Resets the session's error, loaded and locked state, then opens the list screen in inbox
     * mode. Message and cid are forwarded only when the launch came from a notification. Removing
     * notificationPage stops the same launch extra from reopening the inbox again. The badge is
     * hidden, with a zoom-out only if it was showing.
     */
    public final void openInbox() {
        SessionState.getInstance().setErrorText("");
        SessionState.getInstance().setIsLoaded(true);
        SessionState.getInstance().setIsLocked(false);
        Intent intent = new Intent(GridActivity.this, ListActivity.class);
        intent.putExtra("isInbox", true);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
            intent.putExtra("notificationPage", true);
            intent.putExtra("message", getIntent().getExtras().getString("message"));
            intent.putExtra("cid", getIntent().getExtras().getString("cid"));

        }
        Utils.startIntentActivity(GridActivity.this, intent, false);
        getIntent().removeExtra("notificationPage");
        DbManager.getInstance().markPendingInboxNotificationsClicked();
        DbManager.getInstance().markPendingNotificationsClicked();
        inboxCount = 0;
        if (inboxCountText.getVisibility() == View.VISIBLE) {
            inboxCountText.startAnimation(AnimationUtils.loadAnimation(GridActivity.this, R.anim.zoom_out));
        }
        inboxCountText.setVisibility(View.GONE);
        NotificationHandler.clearBadgeCount(this);
    }

    /**
     * Results whose message equals the top-bar icon's file name are not counted. The broadcast
     * fires when the count equals the list size and the list is non-empty. With 5 categories, the
     * fifth counted result sends download_complete; later results push the count past 5 and do not
     * fire again until the receiver resets the count.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, int category_id, int height, int hex, boolean isError, String errorMessage) {
        if (!errorMessage.equalsIgnoreCase(Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon())))
            completedDownloadCount++;

        if ((completedDownloadCount == categoryList.size()) && categoryList.size() > 0) {
            downloadingImages = false;
            Utils.sendLocalBroadcast("download_complete", GridActivity.this, null);
        }

    }


    @Override
    public void onLoadStarted() {

    }

    /**
     * The "bookmarked" type goes both into the bundle and into the session's error text, and the
     * list screen is unlocked before it starts.
     */
    public final void openBookmarks() {
        final Bundle bundle = new Bundle();
        bundle.putString("type", "bookmarked");
        SessionState.getInstance().setErrorText("bookmarked");
        SessionState.getInstance().setIsLocked(false);
        startScreen(ListActivity.class, bundle);
    }

    @Override
    public void onLoadFailed() {

    }

    public final void openDownloads() {
        final Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        startScreen(DownloadManagerActivity.class, bundle);
    }

    /**
     * Falls back to a built-in address when no support URL is configured. Screen type 3 and
     * request code 0 go to the web view, and a result code of 286 from that screen makes
     * onActivityResult go back.
     */
    public final void openSupport() {

        String getSupportUrl = appConfig.getSupportUrl();
        Intent intent = new Intent(this, ActionButtonWebview.class);
        if (!getSupportUrl.isEmpty() && !getSupportUrl.equals("")) {
            intent.putExtra("url", getSupportUrl);
        } else {
            intent.putExtra("url", "https://helpdesk.example/newticket");
        }

        intent.putExtra("title", getResources().getString(R.string.support));
        intent.putExtra("actionbuttonscreentype", 3);
        startActivityForResult(intent, 0);
    }

    /**
     * Called on each ACTION_DOWN the showcase blocks. The builder already targets the inbox icon.
     * Step 0 moves to the search icon, step 1 to the toolbar navigation button, step 2 shows
     * closing text with no target, and step 3 hides the showcase and clears the training flag.
     * After step 3 the counter is 4, and further touches match no case.
     */
    public final void runTutorialStep() {
        switch (tutorialStep) {
            case 0:
                showcase.setContentText(getResources().getString(R.string.training_search));
                showcase.setContentTitle(getResources().getString(R.string.tap_to_continue_text));
                showcase.setTarget(new ViewTarget(myDownloadsImage));
                break;
            case 1:
                showcase.setContentText(getResources().getString(R.string.training_homescreen_menu_desc));
                showcase.setContentTitle(getResources().getString(R.string.tap_to_continue_text));
                showcase.setTarget(new ViewTarget(navButton));
                break;

            case 2:
                showcase.setTarget(Target.NONE);
                showcase.setContentText(getResources().getString(R.string.training_text));
                showcase.setContentTitle(getResources().getString(R.string.tap_to_close));
                break;

            case 3:
                showcase.hide();
                SessionState.getInstance().setIsDirty(false);
                // mark training screen as shown
                FileUtils.setShowTrainingScreen(GridActivity.this, false);
                // Restores full opacity on the top-bar icons once the tutorial closes.
                setViewsAlpha(1.0f, inboxButtonImage, myDownloadsImage, inboxButtonImage);
                break;
        }
        tutorialStep++;
    }

    /**
     * Applies one alpha value to every view passed in; a view listed twice simply gets the same
     * value twice.
     */
    public final void setViewsAlpha(float alpha, View... views) {
        int size = views.length;
        for (int i = 0; i < size; i++) {
            views[i].setAlpha(alpha);
        }
    }

    /**
     * Fills the drawer header with the session user's email, name and picture. The picture loads
     * only when its URL is non-empty and not "NA". Because onWindowFocusChanged also calls this,
     * edits made on the details screen show up on return. Any exception is logged.
     */
    public final void loadProfile() {
        try {
            emailText.setText(SessionState.getInstance().getMeta().getUserVO().getEmailID());
            userNameText.setText(SessionState.getInstance().getMeta().getUserVO().getName());
            emailText.setTypeface(menuTypeface);
            userNameText.setTypeface(profileTypeface);
            navFooterText.setTypeface(menuTypeface);
            new ImageLoader(this);
            if (!SessionState.getInstance().getMeta().getUserVO().getUser_profile_image().equals("") && !SessionState.getInstance().getMeta().getUserVO().getUser_profile_image().equalsIgnoreCase("NA"))
                Glide.with(this).load(SessionState.getInstance().getMeta().getUserVO().getUser_profile_image()).placeholder(R.drawable.default_profile).into(userImage);
            userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } catch (Exception e) {
            logError(e, "setUserImageandName");
        }
    }

    public int inboxCount;

    /**
     * Shows the unclicked notification count from the database. The zoom-in animation plays only
     * when the badge goes from hidden to visible, so a change from 3 to 4 just updates the text,
     * and 0 hides it.
     */
    public final void updateInboxCount() {
        inboxCount = DbManager.getInstance().countUnclickedNotifications();
        if (inboxCount > 0) {
            if (inboxCountText.getVisibility() != View.VISIBLE) {
                inboxCountText.startAnimation(AnimationUtils.loadAnimation(GridActivity.this, R.anim.zoom_in));
            }
            inboxCountText.setVisibility(View.VISIBLE);
            inboxCountText.setText("" + inboxCount);
        } else {
            inboxCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 286 from a screen started for a result makes this activity perform the base
        // back action before normal result handling continues.
        if (resultCode == 286) {
            super.onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Views without a matched id are treated as pager dots, and a view
     * without a tag is ignored.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Hides the migration overlay, broadcasts hide_overlay to other listeners, starts the
        // tutorial and sets the training flag, which tutorial step 3 clears again.
        if (id == R.id.btnGetMeIn) {
            overlayLayout.setAnimation(AnimationUtils.loadAnimation(GridActivity.this, R.anim.fade_in));
            overlayLayout.setVisibility(View.GONE);
            Utils.sendLocalBroadcast("hide_overlay", GridActivity.this, null);
            showTrainingShowcase();
            FileUtils.setShowTrainingScreen(GridActivity.this, true);
        } else if (id == R.id.layoutInboxTopbar) {
            openInbox();
        } else if (id == R.id.myDownloadSection) {
            try {
                Intent searchIntent = new Intent(GridActivity.this, SearchAppsActivity.class);
                this.startActivity(searchIntent);
                // The slide animation must be set right after startActivity to apply to this
                // transition.
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (Exception e) {
                logError(e, "onClick");
            }
        } else {
            // Pager dot clicked: its tag is the page index
            try {
                if (view.getTag() != null) {
                    // The tag is the Integer page index assigned when the dot was created. Every
                    // other dot is deselected before the pager moves, and the chosen dot is
                    // selected afterwards.
                    int toPage = (Integer) view.getTag();
                    for (int i = 0; i < categoryPagerAdapter.getCount(); i++) {
                        if (i != toPage) {
                            ((ImageView) dotsContainer.findViewWithTag(i)).setSelected(false);
                        }
                    }
                    viewPager.setCurrentItem(toPage, true);
                    ((ImageView) dotsContainer.findViewWithTag(toPage)).setSelected(true);
                }
            } catch (Exception e) {
                logError(e, "onclick");
            }
        }
    }

    /**
     * Reached only for configuration changes the activity handles itself. The pages are rebuilt so
     * they are laid out for the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshGridView();

    }


    @Override
    public void onConnected(Bundle bundle) {
        // An update check runs once the API client connects; failures and suspensions are only
        // logged.
        Utils.checkForUpdates(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Utils.logMessage("d", "mGoogleApiClient", "Connection failed result - " + result.toString());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Utils.logMessage("d", "mGoogleApiClient", "Connection Suspended result - " + cause);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Adds the recorder items with ids 1 to 6. Ids 6 and 5 are added in that order, so capture
     * image is listed before browse image.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getResources().getString(R.string.common_recorder));
        menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.record_video_text));
        menu.add(Menu.NONE, 2, Menu.NONE, getResources().getString(R.string.browse_video_text));
        menu.add(Menu.NONE, 3, Menu.NONE, getResources().getString(R.string.record_audio_text));
        menu.add(Menu.NONE, 4, Menu.NONE, getResources().getString(R.string.browse_audio_text));
        menu.add(Menu.NONE, 6, Menu.NONE, getResources().getString(R.string.capture_image_text));
        menu.add(Menu.NONE, 5, Menu.NONE, getResources().getString(R.string.browse_image_text));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }


    /**
     * Removes the notification extra, unregisters the receiver registered in onCreate, and marks
     * the session inactive before the base teardown.
     */
    @Override
    public void onDestroy() {
        getIntent().removeExtra("notificationPage");
        Utils.unregisterLocalReceiver(GridActivity.this, inboxReceiver);
        SessionState.getInstance().setIsActive(false);
        super.onDestroy();
    }

    @Override
    public void onFileDownloadCancel() {

    }

    /**
     * A status of 100 means finished. The first three characters of entityId are dropped, so
     * "cat42" yields cid "42", and the pending row is looked up as "cat42". entityId must be at
     * least three characters long. The unzip broadcast carries the full entityId.
     */
    @Override
    public void onFileDownloadComplete(Integer completionStatus, Context context, String entityId) {
        if (completionStatus == 100) {
            String cidTemp = entityId.substring(3);
            if (DbManager.getInstance().recordExists("cat" + cidTemp, "video_downloading_table", "_videocid")) {
                DbManager.getInstance().deleteRecord("cat" + cidTemp, "video_downloading_table", "_videocid");
            }
            boolean mainList = true;
            // Every top-level action with a matching id has its download flag cleared, and the
            // whole meta is saved after each match.
            for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {
                if (((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).getCategoryId().equals(cidTemp)) {
                    ((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).setDownloadZip(false);
                    DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                    mainList = false;
                }
            }

            // Not a top-level action: look inside folder views
            if (mainList) {
                // Only when no top-level action matched are the children of "folderview" actions
                // searched; each folder stops at its first match.
                for (int i = 0; i < SessionState.getInstance().getMeta().getActionarray().size(); i++) {
                    if (((CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i)).getDescription().equalsIgnoreCase("folderview")) {
                        CategoryVO categoryVo = (CategoryVO) SessionState.getInstance().getMeta().getActionarray().get(i);
                        for (int j = 0; j < categoryVo.getActionarray().size(); j++) {
                            if (((CategoryVO) categoryVo.getActionarray().get(j)).getCategoryId().equals(cidTemp)) {
                                ((CategoryVO) categoryVo.getActionarray().get(j)).setDownloadZip(false);
                                DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                                break;
                            }

                        }
                    }
                }
            }
            Bundle b = new Bundle();
            b.putString("cid", entityId);
            Utils.sendLocalBroadcast("Action_Start_Unzip_Package", GridActivity.this, b);
        }
    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onItemClick(AdapterView parent, View clickView, int position, long rowid) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the intents this activity sends to itself with SINGLE_TOP. finish goes back, login
     * opens the login screen and then goes back, and refreshAdapter rebuilds the pages. getIntent
     * still returns the original launch intent, because it is never replaced.
     */
    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        if (intent.getBooleanExtra("finish", false)) {
            super.onBackPressed();
        } else if (intent.getBooleanExtra("login", false)) {
            Utils.logMessage("e", "Grid Activity", "Inside the Grid Activity");
            Intent i = new Intent(GridActivity.this, DronaLoginActivityOpen.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            super.onBackPressed();
        } else if (intent.getBooleanExtra("refreshAdapter", false)) {
            refreshGridView();
            intent.removeExtra("refreshAdapter");
        }
    }

    @Override
    public void onPause() {

        Utils.reportScreenSleep(GridActivity.this);
        // Only when the screen is not interactive, such as after the screen turns off, is the app
        // timer stopped and the app marked as in the background.
        if (!Utils.isScreenInteractive(this)) {
            Utils.stopAppTimer(this);
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            Utils.setAppInBackground(this, pauseResumePrefs, true);
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }



    /**
     * Runs its own work before super.onResume. It refreshes the user id and session state, sets
     * the current zip package name, shows or hides the offline strip, and updates the badge.
     */
    @Override
    public void onResume() {
        loadUserId();
        Utils.initSessionCallback();
        SessionState.getInstance().setIsActive(true);
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        StoragePaths.setCurrentZip("catHomeScreenFilesPackage");
        if (Utils.isSeamlessDataAllowed(GridActivity.this)) {
            statusInfoText = (TextView) findViewById(R.id.statusInfo);
            statusInfoText.setVisibility(View.GONE);
        } else {
            statusInfoText.setTextColor(Color.WHITE);
            statusInfoText.setVisibility(View.VISIBLE);
        }

        updateInboxCount();
        // A rebuild that the receiver deferred while another screen was on top runs here, and the
        // flag is cleared so it runs only once.
        if (SessionState.getInstance().isFromUniversalLink()) {
            Utils.logMessage("e", "Home screen Refresh", "Grid Activity");
            refreshGridView();
            SessionState.getInstance().setIsFromUniversalLink(false);
        }
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned Boolean is what onCreate reads back after an orientation recreation.
        if (restoredFromConfigChange) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, which runs exactly once on each of its paths, so
        // the application's active count stays balanced.
        pauseApp.incrementActive();
    }


    @Override
    public void onStop() {
        Utils.logMessage("e", "Grid Activity", "Onstop Called");
        // The new-category labels are cleared each time this screen stops, so they appear only
        // until the user first leaves the home screen.
        hideNewCategoryLabels();
        restoredFromConfigChange = false;
        if (skipOnStop) {
            pauseApp.decrementActive();
            super.onStop();
            return;
        }
        // Records whether this stop is part of an orientation recreation, so the next onCreate can
        // tell.
        restoredFromConfigChange = isChangingConfig();
        pauseApp.decrementActive();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            // Runs on every focus gain and loss, reloading the drawer's profile data.
            loadProfile();
        } catch (Exception e) {
            logError(e, "onWindowFocusChanged");
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void gotoNextScreen() {
        try {
            Utils.logMessage("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");
            Intent profileDetailsIntent = new Intent(GridActivity.this, UserDetailsActivity.class);
            Utils.startIntentActivity(GridActivity.this, profileDetailsIntent, false);
        } catch (Exception e) {
            logError(e, "GoToNextScreen");
        }
    }

    /**
     * Builds the tutorial showcase over the inbox icon with a translucent circle. The end button
     * is replaced with a blank layout, so only touches move the tutorial on; each blocked
     * ACTION_DOWN calls runTutorialStep.
     */
    public final void showTrainingShowcase() {
        CustomShowcaseDrawer circle = new CustomShowcaseDrawer(getResources());
        circle.setBackgroundColour(getResources().getColor(R.color.black_transparent));


        showcase = new ShowcaseView.Builder(GridActivity.this).setTarget(new ViewTarget(inboxButtonImage)).setContentText(getResources().getString(R.string.training_homescreen_notification_desc)).setShowcaseDrawer(circle).setContentTitle(getResources().getString(R.string.tap_to_continue_text)).setStyle(R.style.CustomShowcaseTheme2).setShowcaseEventListener(new SimpleShowcaseEventListener() {


            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent me) {
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    runTutorialStep();
                }
            }
        }).replaceEndButton(R.layout.button_blank).build();
    }

    /**
     * Every category and action flagged as new is marked as seen and not new, and its new-content
     * flag is cleared. The updated meta is then written back in one save, and any failure is
     * logged.
     */
    private void hideNewCategoryLabels() {
        try {
            MetaVO metatemp = DbManager.getInstance().getMetaData();
            for (int i = 0; i < metatemp.getCategoryarray().size(); i++) {
                if (((CategoryVO) metatemp.getCategoryarray().get(i)).isNewCategory()) {
                    ((CategoryVO) metatemp.getCategoryarray().get(i)).setNewCategory(false);
                    ((CategoryVO) metatemp.getCategoryarray().get(i)).setSeen(true);
                    ((CategoryVO) metatemp.getCategoryarray().get(i)).setNewCatContent(false);
                }
            }
            for (int i = 0; i < metatemp.getActionarray().size(); i++) {
                if (((CategoryVO) metatemp.getActionarray().get(i)).isNewCategory()) {
                    ((CategoryVO) metatemp.getActionarray().get(i)).setNewCategory(false);
                    ((CategoryVO) metatemp.getActionarray().get(i)).setSeen(true);
                    ((CategoryVO) metatemp.getActionarray().get(i)).setNewCatContent(false);
                }
            }

            DbManager.getInstance().insertMetaData(metatemp);
        } catch (Exception e) {
            logError(e, "HideAllNewCategoryLables");
        }
    }

    /**
     * Each drawer row is a display string. Bookmarks appear only when social features are allowed.
     * Rows are matched by localized text equality to choose both the icon and the click action.
     */
    public class MenuAdapter extends BaseAdapter {

        public ArrayList items;
        public LayoutInflater inflater;


        public MenuAdapter() {
            this.items = new ArrayList();
            populateMenuItems(items);
        }

        public final void populateMenuItems(ArrayList items) {
            inflater = LayoutInflater.from(GridActivity.this);

            items.add(getResources().getString(R.string.home));

            if (appConfig.isAllowSocial()) {
                items.add(getResources().getString(R.string.bookmarked_text));
            }
            items.add(getResources().getString(R.string.my_downloads));
            items.add(getResources().getString(R.string.settings));
            items.add(getResources().getString(R.string.about));
            items.add(getResources().getString(R.string.support));
            items.add(getResources().getString(R.string.logout));
        }


        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView. Text that matches no known
         * string gets icon resource 0 and a click listener that does nothing. Home only closes the
         * drawer.
         */
        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {

            try {
                final String item = (String) this.getItem(arg0);
                arg1 = inflater.inflate(R.layout.sliding_menu_item, null);
                TextView descriptionView = (TextView) arg1.findViewById(R.id.menu_description);
                ImageView menuIcon = (ImageView) arg1.findViewById(R.id.menu_icon);
                descriptionView.setTypeface(menuTypeface);
                int itemImage;
                itemImage = item.equalsIgnoreCase(getResources().getString(R.string.home)) ? R.drawable.home_black :
                        item.equalsIgnoreCase(getResources().getString(R.string.bookmarked_text)) ? R.drawable.bookmark_black :
                                item.equalsIgnoreCase(getResources().getString(R.string.my_downloads)) ? R.drawable.my_download_black :
                                        item.equalsIgnoreCase(getResources().getString(R.string.settings)) ? R.drawable.setting_black : item.equalsIgnoreCase(getResources().getString(R.string.about)) ? R.drawable.about_black : item.equalsIgnoreCase(getResources().getString(R.string.logout)) ? R.drawable.logout_black : item.equalsIgnoreCase(getResources().getString(R.string.feedback)) ? R.drawable.feedback : item.equalsIgnoreCase(getResources().getString(R.string.support)) ? R.drawable.support_black : 0;

                if (item.equalsIgnoreCase(getResources().getString(R.string.notifications))) {
                    descriptionView.setText(item);
                } else {
                    descriptionView.setText(item);
                }


                menuIcon.setImageResource(itemImage);
                arg1.setBackgroundResource(R.drawable.user_profile_pressed);
                arg1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (item.equalsIgnoreCase(getResources().getString(R.string.home))) {
                            drawerLayout.closeDrawers();

                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.bookmarked_text))) {
                            openBookmarks();

                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.my_downloads))) {
                            openDownloads();

                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.settings))) {
                            startScreen(SettingsActivity_New.class, null);

                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.about))) {
                            startScreen(AboutUsActivity_New.class, null);
                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.logout))) {
                            confirmLogout();
                        } else if (item.equalsIgnoreCase(getResources().getString(R.string.support))) {
                            openSupport();
                        }
                    }
                });
            } catch (Exception e) {
                logError(e, "MenuAdapter");
            }
            return arg1;
        }


    }


    /**
     * Handles every registered local action. A null action makes the switch throw, and the outer
     * catch logs that along with any other failure. One action can pass through several
     * independent checks, but it matches at most one branch in each.
     */
    public class MyReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Utils.logMessage("e", "Received Action:", intent.getAction());
                switch (intent.getAction()) {

                    case "homescreen_not_refreshed":
                        HeightAnimation animation = new HeightAnimation(statusInfoText, 700, 1);
                        animation.setInitialHeight(statusInfoText.getHeight());
                        statusInfoText.startAnimation(animation);
                        break;
                }
                // Ends the migration state: the flag is cleared, and the get-me-in button replaces
                // the upgrading text and spinner on the overlay.
                if (intent.getAction().equals("migration_done_finish_splash")) {
                    clearMigrationFlag();
                    getMeInButton.setVisibility(View.VISIBLE);
                    upgradingText.setVisibility(View.GONE);
                    overlayProgress.setVisibility(View.GONE);
                } else if (intent.getAction().equals("migration_Not_done")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }

                if (intent.getAction().equalsIgnoreCase("action_update_Grid")) {
                    // Custom category types are skipped. If this activity is on top, it sends
                    // itself a SINGLE_TOP intent that reaches onNewIntent and rebuilds the pages.
                    // Otherwise the session flag makes onResume rebuild later.
                    if (!SessionState.getInstance().getMeta().getApplicationVO().getCategoryVO().getType().equalsIgnoreCase("custom")) {
                        // gridUpdating suppresses repeated update requests. Nothing in this
                        // receiver resets it; onCreate and refreshGridView do.
                        if (!gridUpdating) {
                            gridUpdating = true;

                            if (Utils.getTopActivityClassName(GridActivity.this).equals(GridActivity.this.getClass().getName())) {
                                Intent in = new Intent(GridActivity.this, GridActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                in.putExtra("refreshAdapter", true);
                                startActivity(in);
                            } else {
                                SessionState.getInstance().setIsFromUniversalLink(true);
                            }
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase("action_download_images")) {
                    // Starts a preload batch only when none is running, resetting the completion
                    // count first; onBitmapLoaded ends the batch.
                    if (!SessionState.getInstance().getMeta().getApplicationVO().getCategoryVO().getType().equalsIgnoreCase("custom")) {
                        if (!downloadingImages) {
                            downloadingImages = true;
                            completedDownloadCount = 0;
                            preloadCategoryImages();
                        }
                    }
                } else if (intent.getAction().equalsIgnoreCase("download_complete")) {

                } else if (intent.getAction().equalsIgnoreCase("action_update_finished")
                        || intent.getAction().equalsIgnoreCase("action_knowledge_base_finished")) {
                    // Detaches the adapter when both arrays are empty. A null adapter, whether
                    // detached here or never built by refreshGridView, shows the "no category
                    // found" message in the status strip.
                    if (!SessionState.getInstance().getMeta().getApplicationVO().getCategoryVO().getType().equalsIgnoreCase("custom")) {
                        if (SessionState.getInstance().getMeta().getCategoryarray().size() == 0 && SessionState.getInstance().getMeta().getActionarray().size() == 0) {
                            viewPager.setAdapter(null);

                        }
                        if (viewPager.getAdapter() == null) {
                            thumbnailProgress.setVisibility(View.GONE);
                            statusInfoText.setVisibility(View.VISIBLE);
                            statusInfoText.setText(getResources().getString(R.string.no_category_found));
                            HeightAnimation animation = new HeightAnimation(statusInfoText, 700, 0);
                            animation.setInitialHeight(statusInfoText.getHeight());
                            statusInfoText.startAnimation(animation);
                        }
                    }

                } else if (intent.getAction().equalsIgnoreCase("finish_grid_activity")) {
                    // CLEAR_TOP with SINGLE_TOP removes activities above this one and delivers the
                    // intent to onNewIntent, which performs the finish or login step.
                    Intent in = new Intent(GridActivity.this, GridActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    in.putExtra("finish", true);
                    startActivity(in);
                } else if (intent.getAction().equalsIgnoreCase("switch_login_activity")) {
                    Intent in = new Intent(GridActivity.this, GridActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    in.putExtra("login", true);
                    startActivity(in);
                }

                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
                if (intent.getAction().equalsIgnoreCase("action_toggle")) {

                } else if (intent.getAction().equalsIgnoreCase("action_notification_new_content")) {
                    // Badge updates are posted to the UI thread because they change views.
                    GridActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInboxCount();
                        }
                    });
                } else if (intent.getAction().equalsIgnoreCase("action_offline")) {
                    GridActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Offline and timeout share the same handling: the thumbnail spinner
                            // is hidden and the status strip is shown with the matching message.
                            thumbnailProgress.setVisibility(View.GONE);
                            statusInfoText.setText(getResources().getString(R.string.you_are_offline));
                            statusInfoText.setVisibility(View.VISIBLE);
                            HeightAnimation animation = new HeightAnimation(statusInfoText, 700, 0);
                            animation.setInitialHeight(statusInfoText.getHeight());
                            statusInfoText.startAnimation(animation);
                        }
                    });

                } else if (intent.getAction().equalsIgnoreCase("action_timedout")) {
                    GridActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thumbnailProgress.setVisibility(View.GONE);
                            statusInfoText.setText(getResources().getString(R.string.connection_timeout_exception));
                            statusInfoText.setVisibility(View.VISIBLE);
                            HeightAnimation animation = new HeightAnimation(statusInfoText, 700, 0);
                            animation.setInitialHeight(statusInfoText.getHeight());
                            statusInfoText.startAnimation(animation);
                        }
                    });

                } else if (intent.getAction().equalsIgnoreCase("action_get_content_finished")) {

                    (GridActivity.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any flash dialog already shown under the "Flash Message" tag is
                            // dismissed before a new instance is shown, so a repeated broadcast
                            // replaces the earlier dialog.
                            FragmentManager fm = getSupportFragmentManager();
                            DialogFragment flashMessageFragment = FlashMessageFragment.newInstance();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            DialogFragment fragment = (FlashMessageFragment) getSupportFragmentManager().findFragmentByTag("Flash Message");
                            if (fragment != null) {
                                fragment.dismiss();
                                ft.remove(fragment);
                            }
                            flashMessageFragment.show(fm, "Flash Message");

                        }
                    });
                } else if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
                    // Once the knowledge-base task finishes, the pages are rebuilt from the stored
                    // meta.
                    GridActivity.this.refreshGridView();
                }

            } catch (Exception e) {
                logError(e, "onreceive");
            }
        }
    }
}
