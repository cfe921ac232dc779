/*
 * Acts as the loading screen shown while app content is synced and fetched. onCreate binds views
 * with ButterKnife, starts ApiClient syncing, routes notification extras, starts a
 * ContentFetchTask and handles a launcher shortcut. initUI starts a timer that creeps the progress
 * bar up to 90 and fills the top bar. HomeScreenReceiver, registered on the first resume, waits
 * for "action_hit_knowledgebase_task_finished" and then opens MPinActivityNew, ActionButtonWebview
 * or HomePackageActivity, forwarding shortcut and universal-link extras. Other broadcasts finish
 * the screen, restart Cloudant sync or show an offline message, and onDestroy unregisters the
 * receiver and cancels the timer.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.core.AppUiHelper;
import app.core.KeyboardHeightTracker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.StringUtils;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.net.tasks.ApiClient;
import app.net.tasks.ContentFetchTask;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class CustomHomeScreenActivity extends AbstractAppPauseActivity {

    /**
     * Static, so one value is shared by every instance; it starts as DO_NOTHING.
     */
    public static DownloadToken downloadToken = DownloadToken.DO_NOTHING;
    public SharedPreferences pauseResumePrefs8, deletePdfPrefs;
    /**
     * Arms the double-press exit. A second back press within 2000 ms of the first finishes the
     * activity.
     */
    public boolean backPressedOnce;
    @BindView(R.id.img_decoration_1)
    ImageView imgDecoration1;
    @BindView(R.id.img_channel_icon)
    ImageThumbLayout imgChannelIcon;
    @BindView(R.id.txt_channel_name)
    TextView txtChannelName;
    @BindView(R.id.pb_configuring)
    ProgressBar pbConfiguring;
    @BindView(R.id.tv_configuring)
    TextView tvConfiguring;
    @BindView(R.id.txt_bottom_msg)
    TextView tvBottomMsg;
    @BindView(R.id.status_bar_gradient_view)
    RelativeLayout statusBarGradientView;
    public Typeface typefaceLight, typefaceExtraLight, typefaceLightTitle, typefaceSemiBold;
    public KeyboardHeightTracker homePresenter;
    public HomeScreenReceiver homeReceiver;
    public RelativeLayout homeScreenLoader;
    /**
     * Created only in initUI. It is cancelled when the knowledge-base broadcast is handled, or in
     * onDestroy.
     */
    public Timer progressTimer;
    public boolean openStatusApp = false;
    private boolean lockReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // If any step throws, the remaining steps are skipped and the exception is only logged.
        // setPendingSync after the try still runs in every case.
        try {
            setContentView(R.layout.activity_custom_home_screen);
            NotificationHandler.checkNotificationPermission(CustomHomeScreenActivity.this);
            ButterKnife.bind(this);
            showStatusGradient(this, statusBarGradientView, (GradientDrawable) getDrawable(R.drawable.splash_gradient));
            homePresenter = new KeyboardHeightTracker(this);
            NotificationHandler.checkNotificationPermission(CustomHomeScreenActivity.this);
            DatabaseHelper.getInstance(this);
            homeReceiver = new HomeScreenReceiver();

            Utils.clearNotifications(CustomHomeScreenActivity.this);
            ApiClient apiClient = new ApiClient(CustomHomeScreenActivity.this);
            apiClient.startSync(CustomHomeScreenActivity.this, false);
            apiClient.syncPending(CustomHomeScreenActivity.this);
            // Routing happens only when notificationPage is true. redirectTo "openStatusApp" just
            // sets a flag. Any other cid, including "" when the key is absent, goes to
            // Utils.handleNotificationIntent. A cid of exactly "0" uses action_data when is_action
            // is set, and otherwise uses hidden_payload if it is non-empty.
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().getBoolean("notificationPage", false)) {
                if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    openStatusApp = true;
                } else if (getIntent().getExtras().getString("cid", "") != null && !getIntent().getExtras().getString("cid", "").equals("0")) {
                    Utils.handleNotificationIntent(CustomHomeScreenActivity.this, getIntent());
                } else if (getIntent().getExtras().getString("cid", "") != null && getIntent().getExtras().getString("cid", "").equals("0")) {

                    if (getIntent().getExtras().getBoolean("is_action", false)) {
                        // handle action button redirection.
                        setPrimaryParam(getIntent().getExtras().getString("action_data", "").toString());
                    } else {
                        if (getIntent().getExtras().getBoolean("notificationPage", false) && !getIntent().getExtras().getString("hidden_payload", "").isEmpty()) {

                            // Read without a default, but the condition above has already checked
                            // that the key holds a non-empty string.
                            setPrimaryParam(getIntent().getExtras().getString("hidden_payload").toString());
                        }
                    }
                }
            }
            // Lets the layout draw behind the status bar; initUI sizes the gradient view to the
            // bar's height to fill that strip.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Phones are locked to portrait, while tablets, as flagged by the isTablet resource,
            // keep any orientation.
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Fills the session metadata before initUI and loadTopBar read the application values
            // from it.
            Utils.fillMetaVoIfEmpty();
            initUI();

            Utils.registerFcmToken(CustomHomeScreenActivity.this);
            new ContentFetchTask(this, null).execute(false);
            deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);
            Utils.startPreferenceSyncTask(CustomHomeScreenActivity.this,deletePdfPrefs);
            handleShortcut(getIntent());
        } catch (Exception ex) {
            Utils.logException(ex, "onCreate", "BannerScreen");
        }
        ((ApplicationController) getApplication()).setPendingSync(true);
    }

    /**
     * Acts only for the "shortcut_open_microapp" action. It reloads metadata from the database
     * into the session and looks up the category named by "shortcut_app_id". A visible category
     * opens through ActionButtonWebview, and a hidden or missing one shows the same "not
     * available" toast.
     */
    private void handleShortcut(Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals("shortcut_open_microapp")) {
            SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
            String app_id = intent.getStringExtra("shortcut_app_id");
            CategoryVO category = Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), app_id);
            if (category != null) {
                if (!Utils.toBooleanValue(category.getIsHidden())) {
                    Intent i = new Intent(CustomHomeScreenActivity.this, ActionButtonWebview.class);
                    Utils.openCategory(CustomHomeScreenActivity.this, i, category);
                } else {
                    Toast.makeText(CustomHomeScreenActivity.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CustomHomeScreenActivity.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initUI() {
        int statusBarHeight = Utils.getStatusBarHeight(CustomHomeScreenActivity.this);
        if (statusBarHeight != 0) {
            Utils.adjustLayoutHeightToWindow(CustomHomeScreenActivity.this, statusBarGradientView, statusBarHeight);
        }
        org.apache.cordova.Config.init(this);
        homeScreenLoader = (RelativeLayout) findViewById(R.id.home_screen_loader);
        progressTimer = new Timer();
        // The task ticks every 100 ms with no initial delay. It lifts the progress to 1, then adds
        // 1 per tick until 90, so about 90 ticks or nine seconds. Reaching 100 is left to the
        // knowledge-base handler in HomeScreenReceiver.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (pbConfiguring.getProgress() < 1) {
                    pbConfiguring.setProgress(1);
                } else if (pbConfiguring.getProgress() < 90) {
                    pbConfiguring.setProgress(pbConfiguring.getProgress() + 1);
                }
            }
        }, 0, 100);
        typefaceLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        typefaceExtraLight = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        typefaceLightTitle = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        typefaceSemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        tvConfiguring.setTypeface(typefaceLight);
        tvBottomMsg.setTypeface(typefaceLightTitle);

        // With no old home-screen category stored, the session debug flag is switched on.
        if (DbManager.getInstance().getOldHomescreenCategory() == null) {
            SessionState.getInstance().setIsDebug(true);
        }

        loadTopBar(SessionState.getInstance().getMeta().getApplicationVO().getTopBarText(),
                SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon());
    }

    /**
     * A non-empty topBarText is decoded with getJsonStringFromUTF8 and shown in the light font.
     * The icon is first taken from a PNG under filesDir/dhq/Images named after topBarIcon, falling
     * back to the bundled appicon. After that, Glide loads the splash icon URL into the same view
     * with appicon as its placeholder, so the remote image replaces the local one once loaded.
     * Exceptions are logged.
     */
    public final void loadTopBar(String topBarText, String topBarIcon) {
        try {
            if (topBarText != null && !topBarText.isEmpty()) {
                txtChannelName.setText(Utils.getJsonStringFromUTF8(topBarText));
                Typeface typefaceRegularTopBar = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
                txtChannelName.setTypeface(typefaceRegularTopBar);
            }
            String target = getFilesDir() + "/dhq/Images/";
            File appLogoDir = new File(target);
            File appLogoBitmapPath = new File(appLogoDir, Utils.getFileNameWithoutExtension(topBarIcon) + ".png");

            // Decodes the file twice: once as a null test and once for the bitmap that is actually
            // shown.
            if (Utils.decodeBitmapFile(appLogoBitmapPath) != null) {
                imgChannelIcon.setImageBitmap(Utils.decodeBitmapFile(appLogoBitmapPath));
            } else {
                imgChannelIcon.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.appicon));
            }

            String topBarIconUrl = SessionState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl();
            Glide.with(this)
                    .load(topBarIconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon)
                    .into(imgChannelIcon);
            imgChannelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            Utils.loadBitmapFromFile(appLogoBitmapPath);
        } catch (Exception ex) {
            Utils.logException(ex, "initUI", "CustomHomeScreenActivity");
        }
    }

    /**
     * Hides or shows the decoration, the channel icon and the channel name together. It is used
     * with GONE when the custom home screen is active.
     */
    public final void applyContentVisibility(int visibility) {
        imgDecoration1.setVisibility(visibility);
        imgChannelIcon.setVisibility(visibility);
        txtChannelName.setVisibility(visibility);
    }

    /**
     * One receiver covers seven actions: finish-all, knowledge-base finished, lock account,
     * profile image update, internet lost, offline and the CouchDB hit. Lock account and profile
     * image update have no branch in HomeScreenReceiver.
     */
    private void registerLockReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("action_lock_account");
            intentFilter.addAction("profileImageUpdate");
            intentFilter.addAction("internetLost");
            intentFilter.addAction("action_offline");
            intentFilter.addAction("actioncouchdbhitcompleted");
            Utils.registerLocalReceiver(CustomHomeScreenActivity.this, intentFilter, homeReceiver);

        } catch (Exception ex) {
            Utils.logException(ex, "registerLocalBroadCastManager", "CustomHomeScreenActivity");
        }
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set exits with a slide animation; otherwise the
        // flag is armed and a toast asks for another press.
        if (backPressedOnce) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread, which runs onBackPressed, so the reset runs
        // there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    public enum DownloadToken {
        DO_NOTHING,
        JUST_AFTER_LOGIN
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses homeScreenLoader from initUI. If onCreate threw before initUI ran, this field is
        // still null.
        if (AppUiHelper.getShowCustomHomeScreen(getApplicationContext())) {
            homeScreenLoader.setVisibility(View.GONE);
            applyContentVisibility(View.GONE);
        }

        Utils.initSessionCallback();
        // Registered once, on the first resume; the only unregister is in onDestroy.
        if (!lockReceiverRegistered) {
            registerLockReceiver();
            lockReceiverRegistered = true;
        }
        pauseResumePrefs8 = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        // Handling of App Pause/Resume....
        Utils.handleAppResume(CustomHomeScreenActivity.this, pauseResumePrefs8);
        // Registered on every resume; this class has no matching unregister call.
        homePresenter.register();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the notificationPage flag from the activity's intent before teardown.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                getIntent().removeExtra("notificationPage");
            }
        }
        Utils.unregisterLocalReceiver(CustomHomeScreenActivity.this, homeReceiver);
        // The timer is null when initUI never ran.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Attaches the "homescreen" category with the value 6 and the MPIN flag, starts
     * ActionButtonWebview and finishes this screen so back does not return here.
     */
    public final void launchActionButtonWebview(boolean showMpinScreen) {
        Intent intent = new Intent(CustomHomeScreenActivity.this, ActionButtonWebview.class);
        Utils.attachCategoryToIntent(intent, "homescreen", 6, showMpinScreen);
        startActivity(intent);
        CustomHomeScreenActivity.this.finish();
    }

    /**
     * Runs inside the activity, and any exception in a branch is logged and otherwise ignored. The
     * finish-all action is compared with equals, while the rest use equalsIgnoreCase.
     */
    public class HomeScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
                    ApiClient apiClient = new ApiClient(context);
                    apiClient.onKnowledgeBaseFinished(CustomHomeScreenActivity.this);
                    Utils.fillMetaVoIfEmpty();
                    boolean showMpinDialog = true;
                    // On the custom home screen with MPIN enabled and no MPIN stored for this
                    // device, the user is sent to MPinActivityNew. Otherwise the loader and
                    // content are hidden, progress jumps to 100, the timer stops and
                    // ActionButtonWebview opens with showMpinDialog true.
                    if (AppUiHelper.getShowCustomHomeScreen(getApplicationContext())) {
                        String mpin = DbManager.getInstance().getMpinFromDb(SessionState.getInstance().getDeviceId(CustomHomeScreenActivity.this));

                        if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled() && StringUtils.isEmpty(mpin)) {
                            Intent intent1 = new Intent(getApplicationContext(), MPinActivityNew.class);
                            intent1.putExtra("fromSignIn", true);
                            intent1.putExtra("notificationPage", true);
                            startActivity(intent1);
                            CustomHomeScreenActivity.this.finish();
                        } else {
                            homeScreenLoader.setVisibility(View.GONE);
                            applyContentVisibility(View.GONE);
                            pbConfiguring.setProgress(100);
                            progressTimer.cancel();
                            launchActionButtonWebview(showMpinDialog);
                        }
                    } else {
                        Intent i;
                        // MPIN enabled plus no old home-screen category leads to MPinActivityNew.
                        // Otherwise HomePackageActivity opens with this intent's fromSignIn value.
                        // Shortcut and universal-link extras from this activity's own intent are
                        // then copied onto whichever intent was chosen.
                        if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()
                                && DbManager.getInstance().getOldHomescreenCategory() == null) {
                            i = new Intent(CustomHomeScreenActivity.this, MPinActivityNew.class);
                            i.putExtra("fromSignIn", true);
                        } else {
                            i = new Intent(CustomHomeScreenActivity.this, HomePackageActivity.class);
                            i.putExtra("fromSignIn", getIntent()
                                    .getBooleanExtra("fromSignIn", false));
                        }
                        if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            i.setAction("shortcut_open_microapp");
                            i.putExtra("shortcut_app_id", getIntent().getStringExtra("shortcut_app_id"));
                            i.putExtra("shortcut_click", true);
                        }
                        if (getIntent().getExtras() != null &&
                                getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                            i.putExtra("loadUniversalLinkInWebView", true);
                            i.putExtra("universalLink", getIntent().getExtras().getString("universalLink"));
                        }
                        if (getIntent().getExtras() != null &&
                                getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
                            i.putExtra("openContentFromUniversalLink", true);
                            i.putExtra("openContentKeyFromUniversalLink", getIntent().getExtras().getString("openContentKeyFromUniversalLink"));
                        }
                        startActivity(i);
                        finish();
                    }
                } else if (intent.getAction().equalsIgnoreCase("actioncouchdbhitcompleted")){
                    try {
                        CloudantSyncWorker.restartIfNotRunning(getApplicationContext(), null);
                    }catch (Exception ex){
                        Utils.logException(ex,"recievecouchdbcompletedcall","ActionButtonWebview");
                    }

                }else if (intent.getAction().equalsIgnoreCase("internetLost")
                        ||intent.getAction().equalsIgnoreCase("action_offline")) {
                    // The progress bar is hidden and the label changed to offline, but the timer
                    // keeps raising the bar's value.
                    pbConfiguring.setVisibility(View.INVISIBLE);
                    tvConfiguring.setText(getResources().getString(R.string.you_are_offline));

                }
            } catch (Exception ex) {
                Utils.logException(ex, "onReceive", "MyReceiver");
            }
        }
    }
}
