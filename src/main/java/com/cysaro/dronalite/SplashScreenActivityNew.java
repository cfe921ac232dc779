/*
 * Runs the launch screen: it restores any stored session from the local database, decides whether
 * a token refresh or data migration is needed, and then routes to the home, mPIN or login screen.
 * onCreate does the session and migration checks, then posts a runnable that sends the local
 * "flexible_update" broadcast. ActionReceiver handles that broadcast by starting a Play Core
 * update check, and every outcome of that check ends in proceedToNextScreen unless an update flow
 * is started. The canContinue flag is shared by these steps: any step that finishes the activity
 * or hands off to another flow clears it so that later steps stop. Migration state lives in the
 * "migrateInfoPref" preferences and in SessionState, and download or meta progress lives in
 * StoragePaths flags that the receiver sets.
 */
package com.cysaro.dronalite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.drona5.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.net.tasks.ApiClient;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.core.AppUiHelper;
import app.core.FileUtils;
import app.core.HomeIntentFactory;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.config.StoragePaths;
import app.widgets.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashScreenActivityNew extends AppCompatActivity {

    public static final String TAG = SplashScreenActivityNew.class.getSimpleName();
    /**
     * File name, without extension, of the splash logo URL; loadSplashLogo fills it in and uses it
     * to build the image path under dhq/Images.
     */
    public String splashLogoName = "";
    public ActionReceiver actionReceiver;
    /**
     * Gate for the launch flow. The license check, migration, shared-text handling and a
     * missing-token migration set it to false so that onCreate's launchFlow block and
     * proceedToNextScreen stop early; it is reset to true at the start of onCreate.
     */
    public boolean canContinue = true;
    /**
     * Cleared when a forced migration starts from onCreate, and set back to true by ActionReceiver
     * once "action_hit_migration_api_done" arrives; loadSplashLogo only reads the logo file while
     * it is true.
     */
    public boolean shouldLoadLogo = true;
    /**
     * Created on the main thread, so it runs delayedRunnable on the main looper after onCreate
     * returns, by which time the receiver is registered.
     */
    public Handler delayHandler = new Handler();
    /**
     * Its callbacks are removed together with delayHandler's in onStop, onBackPressed, the
     * close-app broadcast and the info dialog's OK button, so nothing posted runs after the screen
     * is left.
     */
    public Handler timeoutHandler = new Handler();
    public Runnable timeoutRunnable;
    public Runnable delayedRunnable;
    /**
     * Token lifetime in minutes, from the stored expires-in value divided by 60; compared with
     * elapsedMinutes in onCreate.
     */
    public Long sessionTimeoutMinutes;
    /**
     * Minutes since the token was saved, from milliseconds divided by 1000 and then 60.
     */
    public Long elapsedMinutes;
    public String deviceId;
    public String lastLoginTime = "";
    public String sessionId = "";
    public String userId, userInfo;
    /**
     * Despite its name, this manager runs the FLEXIBLE update flow (request 123), owns
     * installStateListener and receives completeUpdate from the snackbar.
     */
    public AppUpdateManager immediateUpdateManager;
    /**
     * Despite its name, this manager runs the IMMEDIATE update flow (request 124); it is created
     * only by createFlexibleUpdateManager.
     */
    public AppUpdateManager flexibleUpdateManager;
    public InstallStateUpdatedListener installStateListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request 1 with result 1 restarts the update check by sending the
                // "flexible_update" broadcast again.
                if (resultCode == 1) {
                    notifyFlexibleUpdate();
                }
                break;

            case 123: // FLEXIBLE
                if (resultCode == 0) {
                    proceedToNextScreen();
                } else if (resultCode == RESULT_OK) {
                    proceedToNextScreen();
                } else {
                    // A result that is neither cancel nor OK retries the FLEXIBLE availability
                    // check on immediateUpdateManager, which can reopen the flow with request 123
                    // again.
                    checkImmediateUpdate();
                }
                break;

            case 124: // IMMEDIATE
                if (resultCode == 0) {
                    Toast.makeText(this, "Please update you app to continue!", Toast.LENGTH_LONG).show();
                    finish();
                } else if (resultCode == RESULT_OK) {
                    proceedToNextScreen();
                } else {
                    // An immediate flow that ends with an unexpected code drops back to the
                    // IMMEDIATE check through flexibleUpdateManager.
                    checkFlexibleUpdate();
                }
                break;
        }
    }

    /**
     * Acts only when consumeMigrationFlag reports a pending migration. If the stored meta already
     * says migration is done, the flag is cleared and the screen closes; if a user exists, the
     * network migration starts and canContinue is cleared so the launch waits for its broadcasts;
     * with no user, meta is marked migrated and saved through the insert service, the flag is
     * cleared and the launch goes on.
     */
    public final void handleMigration(ApiClient apiClient) {
        if (consumeMigrationFlag()) {
            // Registers the receiver early so migration broadcasts are caught; onCreate registers
            // it again at its end.
            registerActionReceiver();
            loadSplashLogo();
            SessionState.getInstance().setRedirectUrl(Utils.getDensityBucket(this));
            ApiClient.forceMigrationFlag = true;
            if (DbManager.getInstance().getMetaData().isMigrationDone()) {
                markMigrationDone();
                finish();
            } else if (DbManager.getInstance().getUserId(deviceId) != null) {
                apiClient.startMigration(SplashScreenActivityNew.this);
                canContinue = false;
            } else {
                SessionState.getInstance().getMeta().setMigrationDone(true);
                Utils.startInsertService(SplashScreenActivityNew.this, SessionState.getInstance().getMeta());
                markMigrationDone();
            }
        }
    }

    /**
     * Turns a pending SessionState notification into the persisted "isMigrate" = true flag and
     * clears the notification, then reports the stored flag. Exceptions while writing are
     * swallowed, so the method still returns whatever the preferences hold.
     */
    public final boolean consumeMigrationFlag() {
        try {
            if (SessionState.getInstance().isNotified()) {
                SharedPreferences pref = getSharedPreferences("migrateInfoPref", 0);
                SharedPreferences.Editor editor = pref.edit();
                // clear() wipes every key in this preference file before the flag is written, so
                // the file only ever holds "isMigrate".
                editor.clear();
                editor.putBoolean("isMigrate", true);
                // commit writes synchronously, so the isMigrationFlagSet read just below sees the
                // new value.
                editor.commit();
                SessionState.getInstance().setIsNotified(false);
            }
        } catch (Exception e) {}
        return isMigrationFlagSet();
    }

    /**
     * Asks immediateUpdateManager for update info asynchronously; success goes to
     * handleImmediateUpdateInfo and failure goes straight to proceedToNextScreen through
     * onImmediateUpdateFailed, so a Play Store error never blocks the launch.
     */
    public final void checkImmediateUpdate() {
        Task<AppUpdateInfo> task = immediateUpdateManager.getAppUpdateInfo();
        task.addOnSuccessListener(this::handleImmediateUpdateInfo);
        task.addOnFailureListener(this::onImmediateUpdateFailed);
    }

    /**
     * Same pattern as checkImmediateUpdate for flexibleUpdateManager, which must already be
     * created by createFlexibleUpdateManager.
     */
    public final void checkFlexibleUpdate() {
        Task<AppUpdateInfo> task = flexibleUpdateManager.getAppUpdateInfo();
        task.addOnSuccessListener(this::handleFlexibleUpdateInfo);
        task.addOnFailureListener(this::onFlexibleUpdateFailed);
    }

    public void createNotificationChannel(String channelId, CharSequence name, int importance) {

        // Notification channels only exist from API 26 (O), so older devices skip this entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel
                = new NotificationChannel(channelId, name, importance);

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        // In a vibration pattern the first value is the delay before vibrating and the next is how
        // long to vibrate, so this waits 100 ms and then vibrates for 200 ms.
        channel.setVibrationPattern(
                new long[]{100, 200});

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Only proceeds with a non-empty user id: it stores it as the session key and then runs the
     * license and upgrade check, which may clear canContinue.
     */
    public final void storeUserId() {
        if (userId != null && userId.length() > 0) {
            SessionState.getInstance().setSessionKey(userId);
            checkLicenseAndUpgrade();
        }
    }

    /**
     * Checks stored notifications for an expired account ("18") or a pending upgrade ("286").
     * Either may route a message through NotificationHandler and finish the screen with
     * canContinue false; an upgrade that isn't newer than this build is deleted and the launch
     * continues. Any exception is logged and leaves canContinue as it was.
     */
    public final void checkLicenseAndUpgrade() {
        try {
            // The offline limit check runs first, before the stored notifications are read.
            Utils.checkOfflineLimit(this);
            if (DbManager.getInstance().getNotifications("18").size() > 0) {
                // Account expired
                canContinue = false;
                SessionState.getInstance().setIsRefreshing(true);
                String supportEmail = SessionState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                String message = getResources().getString(R.string.msgbox_description_account_expired);
                // Appends the configured support email to the expired-account message, or the
                // default support id when the email is empty.
                String description = !supportEmail.isEmpty() && !supportEmail.equals("") ? message + supportEmail
                        : message + getResources().getString(R.string.default_support_id);
                NotificationHandler.routeNotification(this, getResources().getString(R.string.msgbox_title_account_expired),
                        description, 1, 0, false, "");
                finish();
            } else if (DbManager.getInstance().getNotifications("286").size() > 0) {
                // Upgrade notification
                canContinue = false;
                NotificationsVO notification = (NotificationsVO) DbManager.getInstance().getNotifications("286").get(0);
                try {
                    // The description holds five fields split by this separator, in the order
                    // type, version, link, message, deadline; for example "A", "2.1", "L", "M",
                    // "D" set version "2.1" and message "M". Fewer fields throw
                    // ArrayIndexOutOfBounds, which is logged after the fields already set stay in
                    // place.
                    String[] parts = notification.getDesc().split("%91~");
                    SessionState.getInstance().getUpgrade().setUpgrade_type(parts[0]);
                    SessionState.getInstance().getUpgrade().setUpgrade_version(parts[1]);
                    SessionState.getInstance().getUpgrade().setUpgrade_link(parts[2]);
                    SessionState.getInstance().getUpgrade().setUpgrade_message(parts[3]);
                    SessionState.getInstance().getUpgrade().setUpgrade_deadline(parts[4]);
                } catch (Exception e) {
                    Utils.logException(e, "hittingGetContentForLicenceChcek", "SplashScreenActivityNew");
                }
                String upgradeVersion = SessionState.getInstance().getUpgrade().getUpgrade_version();
                String versionName = getResources().getString(R.string.version_name);
                // An empty version or "NA" means there is nothing to compare, so the stored
                // upgrade notification is dropped.
                if (!upgradeVersion.equals("") && !upgradeVersion.equalsIgnoreCase("NA")) {
                    // Only a version newer than this build's version_name shows the upgrade
                    // message and closes the splash; for example, "2.1" against a build of "2.0"
                    // shows it.
                    if (Utils.isVersionGreater(upgradeVersion, versionName)) {
                        SessionState.getInstance().setIsRefreshing(true);
                        NotificationHandler.routeNotification(this, getResources().getString(R.string.upgrademessage),
                                SessionState.getInstance().getUpgrade().getUpgrade_message(), 286, 0, true, "");
                        finish();
                    } else {
                        DbManager.getInstance().deleteNotification("286");
                        canContinue = true;
                    }
                } else {
                    DbManager.getInstance().deleteNotification("286");
                    canContinue = true;
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "hittingGetContentForLicenceChcek", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    /**
     * The end point of every update-check path. With a stored user it runs the license check, tags
     * Crashlytics and opens home or mPIN, forwarding intent extras when the launch screen is "KB".
     * Without a user it routes to either the third-party web login or openLoginActivity.
     */
    public final void proceedToNextScreen() {
        if (userId != null && userId.length() > 0) {
            storeUserId();
            // checkLicenseAndUpgrade may already have finished the activity; returning here stops
            // a second screen from opening.
            if (!canContinue) return;
            FirebaseCrashlytics.getInstance().setUserId(userId);
            FirebaseCrashlytics.getInstance().setCustomKey("UID", userId);
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", deviceId);
            // Only the "KB" launch screen forwards the launch intent's extras; any other launch
            // screen opens home with no bundle.
            if (SessionState.getInstance().getMeta().getApplicationVO().getLaunchScreen().equalsIgnoreCase("KB")) {
                try {
                    if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().toString())) {
                        // Runs before getExtras() because it adds extras to the intent, and
                        // getExtras() returns a copy of the extras as they are at call time.
                        handleUniversalLink();
                        openHomeScreen(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                        openHomeScreen(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("shortcut_click", false)) {
                        openHomeScreen(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                        openHomeScreen(getIntent().getExtras());
                    } else if (getIntent().getAction() != null
                            && getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                        // Added before getExtras() so the copied bundle carries the flag that
                        // openMpinScreen checks.
                        getIntent().putExtra("isFromGoogleSearch", true);
                        openHomeScreen(getIntent().getExtras());
                    } else {
                        openHomeScreen(null);
                    }
                } catch (Exception e) {
                    openHomeScreen(null);
                }
                // Cleared after the hand-off so later screens don't treat themselves as opened
                // from the splash.
                SessionState.getInstance().setIsFromSplash(false);
            } else {
                openHomeScreen(null);
            }
        } else {
            // No stored user: the launch intent decides between the third-party web login and the
            // standard login screen.
            Intent intent = getIntent();
            String loginToken;
            if (intent.hasExtra("")) {
                loginToken = intent.getExtras().getString("");
            } else {
                loginToken = "";
            }
            if (!TextUtils.isEmpty("")) {
                if (!TextUtils.isEmpty(loginToken)) {
                    Intent thirdPartyIntent = new Intent(this, ThirdPartyLoginActivity.class);
                    thirdPartyIntent.putExtra("signupusing", "webview");
                    thirdPartyIntent.putExtra("third_party_login_url", "http://staging.example/portal/login.html");
                    thirdPartyIntent.putExtra("", loginToken);
                    thirdPartyIntent.putExtra("third_party_callback_url", "https://build.example/callback/oauth");
                    thirdPartyIntent.putExtra("logout_user_key", getIntent().getBooleanExtra("logout_user_key", false));
                    // The third-party intent also forwards "logout_user_key" from the launch
                    // intent, defaulting to false.
                    startActivity(thirdPartyIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                } else {
                    openLoginActivity();
                }
            } else {
                openLoginActivity();
            }
        }
    }

    // Turns a universal link of the form https://<host>/<type>/<id>/<flag>/<payload> into intent extras
    public final void handleUniversalLink() {
        String link = getIntent().getData().toString();
        String hostPrefix = "https://" + getResources().getString(R.string.deeplink_host) + "/";
        String payload = "";
        // A link with another scheme or host is left whole, so its first part becomes "https:" and
        // only the final branch can match, which also fails because the link doesn't start with
        // the prefix.
        String path = link.replace(hostPrefix, "");
        // split drops trailing empty strings, so a link ending in "/" yields no empty last part;
        // missing parts default to "" below.
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        String linkType;
        if (parts.size() > 0 && parts.get(0) != null) {
            linkType = parts.get(0);
        } else {
            linkType = "";
        }
        String linkId;
        if (parts.size() > 1 && parts.get(1) != null) {
            linkId = parts.get(1);
        } else {
            linkId = "";
        }
        String linkFlag = parts.size() > 2 && parts.get(2) != null ? parts.get(2) : "";
        if (parts.size() > 3 && parts.get(3) != null) {
            payload = parts.get(3);
        }
        // The "opn" type and an empty type add no extras, so the app just opens normally.
        if (!TextUtils.isEmpty(linkType) && !linkType.equals("opn")) {
            if (linkType.equals("mapp")) {
                if (!TextUtils.isEmpty(linkId)) {
                    getIntent().putExtra("shortcut_click", true);
                    getIntent().putExtra("shortcut_app_id", linkId);
                    getIntent().setAction("shortcut_open_microapp");
                    if (linkFlag.equals("p")) {
                        getIntent().putExtra("universal_link_payload", payload);
                    }
                }
            } else if (linkType.equals("noti")) {
                getIntent().putExtra("notificationPage", true);
                getIntent().putExtra("hidden_payload", payload);
                getIntent().putExtra("cid", linkId);
            } else if (linkType.equals("res")) {
                // The "res" type only acts for id "0", redirecting to the status app through the
                // notification page.
                if (!TextUtils.isEmpty(linkId) && linkId.equals("0")) {
                    getIntent().putExtra("redirectTo", "openStatusApp");
                    getIntent().putExtra("notificationPage", true);
                    getIntent().putExtra("hidden_payload", payload);
                }
            } else if (linkType.equals("cid")) {
                getIntent().putExtra("openContentFromUniversalLink", true);
                getIntent().putExtra("openContentKeyFromUniversalLink", linkId);
            } else if (link.startsWith(hostPrefix)) {
                getIntent().putExtra("loadUniversalLinkInWebView", true);
                getIntent().putExtra("universalLink", link);
            }
        }
    }

    /**
     * Looks up the device id and user id from the database again rather than trusting the fields,
     * and does nothing when no user is stored. With mPIN enabled it hands the bundle to
     * openMpinScreen; otherwise it starts the home intent built by HomeIntentFactory.
     */
    public final void openHomeScreen(Bundle bundle) {

        deviceId = SessionState.getInstance().getDeviceId(this);

        userId = DbManager.getInstance().getUserId(deviceId);

        if (userId != null && userId.length() > 0) {
            if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                openMpinScreen(this, bundle);
            } else {
                boolean hasCustomHome = AppUiHelper.hasCustomHomeScreenPref(this);
                // The status-app redirect applies only when the bundle asks for "openStatusApp"
                // and either the custom home screen is shown or no custom-home preference has been
                // saved.
                if (bundle != null && (AppUiHelper.getShowCustomHomeScreen(this) || !hasCustomHome)
                        && "openStatusApp".equals(bundle.getString("redirectTo", ""))) {
                    Intent intent = HomeIntentFactory.buildStartIntent(this, bundle, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Home is started first, passing false instead of true as in the plain path,
                    // so the notification page or toast can follow it.
                    Utils.startIntentActivity(this, intent, false);
                    if (SessionState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                        Utils.openNotificationPage(this, bundle, true);
                    } else {
                        Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = HomeIntentFactory.buildStartIntent(this, bundle, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Utils.startIntentActivity(this, intent, true);
                }
            }
        }
    }

    /**
     * Handles ACTION_SEND text shares. It pulls a URL and title from the shared text into
     * SessionState's share-to-feed object; a logged-in user gets the share posted and the splash
     * closes with canContinue false, while a user who isn't logged in keeps it so the launch
     * continues with the share pending.
     */
    public final void handleSharedText(Bundle extras, String action) {
        ApiClient apiClient = new ApiClient(this);
        if (Intent.ACTION_SEND.equals(action) && canContinue && extras.containsKey(Intent.EXTRA_TEXT)) {
            try {
                String url1file = "";
                String subject = "";
                String sharedText1 = extras.get(Intent.EXTRA_TEXT).toString().trim();
                // Text that is itself a URL is used as is, and only EXTRA_SUBJECT supplies a
                // title.
                if (sharedText1.startsWith("http://") || sharedText1.startsWith("https://")) {
                    url1file = sharedText1;
                    if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
                        subject = extras.get(Intent.EXTRA_SUBJECT).toString();
                    }
                } else {
                    // handle case where its a url but it is not sent directly from browser
                    // but there are articles where the url is typed like below
                    // You can read the article online at: http://www.healthline.com/health/down-syndrome#statistics
                    String[] strings = extras.get(Intent.EXTRA_TEXT).toString().split("http://");
                    try {
                        if (strings.length == 2 && !strings[strings.length - 1].trim().equals("")) {
                            url1file = "http://" + strings[strings.length - 1];
                            if (!extras.containsKey(Intent.EXTRA_SUBJECT))
                                subject = strings[0];
                        } else {
                            strings = extras.get(Intent.EXTRA_TEXT).toString().split("https://");
                            if (strings.length == 2 && !strings[strings.length - 1].trim().equals("")) {
                                url1file = "https://" + strings[strings.length - 1];
                            }
                            if (!extras.containsKey(Intent.EXTRA_SUBJECT))
                                subject = strings[0];
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Utils.logException(e,"sharingSplashScreen",TAG);
                    }
                }
                SessionState.getInstance().getShareToFeed().setUrl(url1file);
                SessionState.getInstance().getShareToFeed().setTitle(subject);
                if (userId != null && userId.length() > 0) {
                    canContinue = false;
                    apiClient.shareToFeed(SplashScreenActivityNew.this,
                            SessionState.getInstance().getShareToFeed());
                    finish();
                } else {
                    canContinue = true;
                }
            } catch (Exception e) {
                // Any other failure ends the splash with canContinue false, so onCreate's launch
                // block stops.
                canContinue = false;
                Utils.logException(e, "sharingSplashScreen", "SplashScreenActivity");
                finish();
            }
        }
    }

    public final void loadSplashLogo() {
        if (SessionState.getInstance().getMeta().getApplicationVO() != null && !SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")) {
            SessionState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA");
        }
        // Skipped while a forced migration is running, since shouldLoadLogo is false then.
        if (shouldLoadLogo) {
            splashLogoName = Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getSplashLogoUrl());
            // The logo is read from app storage as dhq/Images/<name>.png, the folder that
            // migrateOldFiles copies legacy files into.
            String path = getFilesDir() + "/dhq/Images/" + splashLogoName + ".png";

            Utils.loadBitmapFromFile(new File(path));
        }
    }

    /**
     * Reacts to local broadcasts registered in registerActionReceiver. One intent can match
     * several checks, for example "action_offline" sets both downloadsComplete and appMetaLoaded.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                // Removing both posted runnables before finish keeps the update check from
                // starting after the app is closed.
                SplashScreenActivityNew.getTimeoutHandler(SplashScreenActivityNew.this).removeCallbacks(SplashScreenActivityNew.this.timeoutRunnable);
                SplashScreenActivityNew.getDelayHandler(SplashScreenActivityNew.this).removeCallbacks(SplashScreenActivityNew.this.delayedRunnable);
                SplashScreenActivityNew.this.finish();
            }
            if (intent.getAction().equals("action_hit_migration_api_done")) {
                SplashScreenActivityNew.setShouldLoadLogo(SplashScreenActivityNew.this, true);
                // A new ApiClient is created here after the migration finishes.
                new ApiClient(SplashScreenActivityNew.this);
            }
            if (intent.getAction().equals("migration_Not_done")) {
                Utils.logOutUser(SplashScreenActivityNew.this, false);
            }
            if (intent.getAction().equals("action_retry_migration")) {
                showRetryDialog(getResources().getString(R.string.connection_timeout_exception)
                        , getResources().getString(R.string.msgbox_title_Info)
                        , getResources().getString(R.string.retry)
                        , getResources().getString(R.string.cancel));
            }
            intent.getAction().equals("action_refreshing_access_token_done");
            if (intent.getAction().equals("action_update_finished")
                    || intent.getAction().equals("action_download_images")
                    || intent.getAction().equals("action_offline")
                    || intent.getAction().equals("action_timedout")
                    || intent.getAction().equals("action_knowledge_base_finished")) {
                // Any of these actions marks downloads as complete in the shared StoragePaths
                // flags.
                StoragePaths.downloadsComplete = true;
            }
            if (intent.getAction().equals("action_app_meta_finished")
                    || intent.getAction().equals("action_offline")) {
                StoragePaths.appMetaLoaded = true;
            }
            if (intent.getAction().equals("flexible_update")) {
                // The "flexible_update" broadcast from notifyFlexibleUpdate starts here,
                // registering the install listener and checking for a FLEXIBLE update.
                registerInstallListener();
            }

            if (intent.getAction().equals("immediate_update")) {
                createFlexibleUpdateManager();
            }
        }
    }

    /**
     * Starts the FLEXIBLE in-app update with request code 123, whose result onActivityResult
     * handles. A SendIntentException is ignored, which leaves the screen waiting with no routing.
     */
    public final void startImmediateUpdateFlow(AppUpdateInfo info) {
        try {
            immediateUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.FLEXIBLE,
                    this,
                    123
            );
        } catch (IntentSender.SendIntentException e) {
            // ignore
        }
    }

    /**
     * Starts the IMMEDIATE in-app update with request code 124; a cancelled result there closes
     * the app.
     */
    public final void startFlexibleUpdateFlowForInfo(AppUpdateInfo info) {
        try {
            flexibleUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.IMMEDIATE,
                    this,
                    124
            );
        } catch (IntentSender.SendIntentException e) {
            // ignore
        }
    }

    /**
     * The listener must be registered on immediateUpdateManager before the check, so download
     * progress from a FLEXIBLE flow started by that check reaches onInstallStateChanged.
     */
    public final void registerInstallListener() {
        installStateListener = state -> {
            onInstallStateChanged(state);
        };
        immediateUpdateManager.registerListener(installStateListener);

        checkImmediateUpdate();
    }

    /**
     * Creates the second manager lazily and checks right away for IMMEDIATE availability.
     */
    public final void createFlexibleUpdateManager() {
        flexibleUpdateManager = AppUpdateManagerFactory.create(this);
        checkFlexibleUpdate();
    }

    /**
     * Safe to call before registration because of the null checks; onStop and the INSTALLED state
     * both use it.
     */
    public final void unregisterInstallListener() {
        if (immediateUpdateManager != null && installStateListener != null) {
            immediateUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Checks FLEXIBLE availability, to match the flow type started in startImmediateUpdateFlow. An
     * already downloaded update shows the install snackbar, and the launch goes on.
     */
    public final void handleImmediateUpdateInfo(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

            startImmediateUpdateFlow(info);

        } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
            proceedToNextScreen();

        } else {
            proceedToNextScreen();
        }
    }

    /**
     * A failed info request still lets the launch go on.
     */
    public final void onImmediateUpdateFailed(Exception e) {
        proceedToNextScreen();
    }

    /**
     * Starts the IMMEDIATE flow when one is allowed, or resumes it when an update triggered by the
     * app is already running; otherwise the launch continues.
     */
    public final void handleFlexibleUpdateInfo(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

            startFlexibleUpdateFlowForInfo(info);

        } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // Update in progress, restart flow
            startFlexibleUpdateFlowForInfo(info);

        } else {
            proceedToNextScreen();
        }
    }

    public final void onFlexibleUpdateFailed(Exception e) {
        proceedToNextScreen();
    }

    /**
     * PENDING and DOWNLOADING progress states are ignored. Any other state besides DOWNLOADED or
     * INSTALLED, for example FAILED, calls proceedToNextScreen.
     */
    public final void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            unregisterInstallListener();
        } else if (state.installStatus() != InstallStatus.PENDING
                && state.installStatus() != InstallStatus.DOWNLOADING) {
            proceedToNextScreen();
        }
    }

    /**
     * Reads the persisted migration flag, defaulting to false when it was never written.
     */
    public final boolean isMigrationFlagSet() {
        SharedPreferences pref = getSharedPreferences("migrateInfoPref", 0);
        return pref.getBoolean("isMigrate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The token request runs asynchronously and only its success or failure is logged; the
            // launch doesn't wait for it.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                if (!task.isSuccessful()) {
                                    Log.w(getTag(), "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                Utils.logMessage("d","token","FCM registration token received");
                            } catch (Exception e) {
                                Utils.logException(e,"registerInBackground","Utils");
                            }
                        }
                    });

        } catch (Exception e1) {
            Utils.logException(e1,"registerInBackground","Utils");
        }
        try {

            actionReceiver = new ActionReceiver();

            // SessionState is a singleton that outlives this activity, so these flags and the
            // pending list are reset for each launch.
            SessionState.getInstance().setIsRefreshing(false);
            SessionState.getInstance().setIsFromUniversalLink(false);
            SessionState.getInstance().getPendingList().clear();
            SessionState.getInstance().setIsFromGrid(true);
            SessionState.getInstance().setIsOffline(false);
            canContinue = true;
            migrateOldFiles(this);
            ApiClient apiClient = new ApiClient(this);

            // An existing database file, encrypted or plain, means a previous install; with
            // neither, nothing needs restoring and StoragePaths flags are set to done.
            if (Utils.getDatabaseFile(this, "DronaEncrypted.db").exists() || Utils.getDatabaseFile(this, "Drona.db").exists()) {
                DatabaseHelper.getInstance(this);
                deviceId = SessionState.getInstance().getDeviceId(this);

                userId = DbManager.getInstance().getUserId(deviceId);
                userInfo = DbManager.getInstance().getChannelId(deviceId, this);
                // A stored session needs both a user id and a channel id.
                if (userId != null && userId.length() > 0 && userInfo != null) {
                    sessionId = DbManager.getInstance().getAccessToken(deviceId);
                    sessionTimeoutMinutes = DbManager.getInstance().getExpiresIn(deviceId) / 60L;
                    if (sessionId != null && !sessionId.equals("")) {
                        lastLoginTime = DbManager.getInstance().getTokenSavedAt(deviceId);
                        elapsedMinutes = Utils.getMillisSinceDate(getApplicationContext(), lastLoginTime, -1L) / 1000L / 60L;
                        SessionState.getInstance().setMeta(DbManager.getInstance().getMetaData());
                        // Cached meta counts as usable when the device record exists with
                        // categories, or when actions exist; otherwise
                        // ApiClient.forceMigrationFlag makes the client migrate.
                        if ((DbManager.getInstance().recordExists(deviceId, "user_id_table", "device_id") &&
                                SessionState.getInstance().getMeta().getCategoryarray().size() > 0)
                                || SessionState.getInstance().getMeta().getActionarray().size() > 0) {
                            // A refresh starts when 15 minutes or fewer remain. For example, an
                            // expires-in of 3600 gives 60 minutes, and 50 minutes elapsed leaves
                            // 10, so the token is refreshed.
                            if ((sessionTimeoutMinutes - elapsedMinutes) <= 15) {// Access token expires within 15 minutes: refresh it
                                StoragePaths.sessionTimedOut = true;
                                apiClient.refreshToken(getApplicationContext(), true, null);
                            } else if (SessionState.getInstance().getMeta().getApplicationVO().getScreenshotDisabled()) {
                                // Because this is an else-if, FLAG_SECURE is only applied when no
                                // refresh was started.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                            }
                        } else {
                            ApiClient.forceMigrationFlag = true;
                        }
                        if(getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("notificationPage",false)) {
                            // A launch from a notification marks the stored pending notifications
                            // as clicked.
                            DbManager.getInstance().markPendingNotificationsClicked();
                        }
                    } else {
                        if (Utils.isSeamlessDataAllowed(getApplicationContext())) {
                            shouldLoadLogo = false;
                            // A user with no access token must migrate; the logo load is
                            // suppressed until the receiver reports migration done.
                            apiClient.startForceMigration(this);
                        } else {
                            // Without allowed data the migration can't run; passing false to
                            // showInfoDialog makes its OK button finish the screen.
                            showInfoDialog(getResources().getString(R.string.migration_no_internet), false);
                        }
                    }
                } else {
                    StoragePaths.downloadsComplete = true;
                    StoragePaths.appMetaLoaded = true;
                }
            } else {
                StoragePaths.downloadsComplete = true;
                StoragePaths.appMetaLoaded = true;
            }
            handleMigration(apiClient);
            Utils.scheduleNotificationWorker(ApplicationController.getAppContext());
            immediateUpdateManager =
                    AppUpdateManagerFactory.create(this);

        } catch (Exception e) {
            Utils.logException(e, "onCreate", "SplashScreenActivity");
        }

        // Every exit from this labeled block still reaches the receiver and channel registration
        // below.
        launchFlow:
        {
            try {
                // Stops here if migration, license or a dialog already took over or the activity
                // is finishing.
                if (!canContinue || this.isFinishing()) {
                    break launchFlow;
                }
                StoragePaths.showSplash = false;
                Intent i = getIntent();
                Bundle extras = i.getExtras();
                String action = i.getAction();
                Utils.trimOldestFiles("/dhq/Images/ListImages");
                Utils.trimLogFiles(this);
                // May post a shared link and finish the screen, clearing canContinue.
                handleSharedText(extras, action);
                if (!canContinue) {
                    break launchFlow;
                }
                SessionState.getInstance().setRedirectUrl(Utils.getDensityBucket(this));
                SessionState.getInstance().setIsVisible(true);
                loadSplashLogo();
            } catch (Exception e) {
                Utils.logException(e, "onResume", SplashScreenActivityNew.class.getSimpleName());
                break launchFlow;
            }
            try {
                delayedRunnable = () -> runDelayedFlexibleUpdate();
                // A 1 ms delay makes the update check run on the main looper after onCreate
                // returns. The try has an empty catch, so a failure here skips the update check
                // with nothing logged.
                delayHandler.postDelayed(delayedRunnable, 1);
                timeoutHandler.postDelayed(timeoutRunnable, 1);
            } catch (Exception e) {
            }
        }

        registerActionReceiver();
        registerNotificationChannels();
    }

    /**
     * Priority 1 and the listed actions set what ActionReceiver sees; an action not added here
     * never reaches onReceive.
     */
    public final void registerActionReceiver() {
        IntentFilter ii = new IntentFilter();
        ii.setPriority(1);
        ii.addAction("finish_all_activities_close_app");
        ii.addAction("migration_Not_done");
        ii.addAction("action_refreshing_access_token_done");
        ii.addAction("action_download_images");
        ii.addAction("action_knowledge_base_finished");
        ii.addAction("action_offline");
        ii.addAction("action_timedout");
        ii.addAction("action_update_finished");
        ii.addAction("action_app_meta_finished");
        ii.addAction("action_hit_migration_api_done");
        ii.addAction("action_retry_migration");
        ii.addAction("flexible_update");
        Utils.registerLocalReceiver(this, ii, actionReceiver);
    }

    /**
     * The retry button restarts the forced migration; cancel closes the splash. The dialog is
     * sized from the display's width and height.
     */
    public void showRetryDialog(String content, String title, String positive, String negative) {
        MessageDialog md = new MessageDialog(this, android.R.style.Theme_Dialog);
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight();

        md.displayDialog(positive, negative, content, title, false, width, height);
        md.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiClient apiClient = new ApiClient(SplashScreenActivityNew.this);
                apiClient.startForceMigration(SplashScreenActivityNew.this);
                md.dismiss();
            }
        });
        md.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.dismiss();
                finish();
            }
        });
    }

    /**
     * An indefinite snackbar stays until its Install action or until the screen is left; the
     * install goes through immediateUpdateManager, the manager that downloaded the FLEXIBLE
     * update.
     */
    public final void showUpdateReadySnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> completeFlexibleUpdate(view));
        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
        snackbar.show();
    }

    /**
     * completeUpdate installs the downloaded flexible update, which restarts the app.
     */
    public final void completeFlexibleUpdate( View view) {
        if (immediateUpdateManager != null)
            immediateUpdateManager.completeUpdate();
    }

    /**
     * Sending a local broadcast instead of calling registerInstallListener directly routes the
     * update check through ActionReceiver, which also lets other components start it.
     */
    public final void notifyFlexibleUpdate() {
        Utils.sendLocalBroadcast("flexible_update", this, null);
    }

    // Moves files from the legacy CDZing and DronaLite folders into dhq
    public void migrateOldFiles(Context context) {
        // File.length returns 0 for a missing path, so the copy into dhq runs only when at least
        // one legacy path exists with a non-zero length. Files are copied rather than moved, and
        // any failure is logged without stopping the launch.
        try {
            String filesDir = context.getFilesDir().getCanonicalPath();
            long oldFileSize = new File(filesDir + "/CDZing").length()
                    + new File(filesDir + "/DronaLite").length();
            if(oldFileSize>0){
                FileUtils.copyDirectory(filesDir + "/CDZing"
                        , filesDir + "/dhq");
                FileUtils.copyDirectory(filesDir + "/DronaLite"
                        , filesDir + "/dhq");
                Utils.logMessage("i", "File Migration", "Files Migrated");
            }
        } catch (Exception e) {
            Utils.logException(e, "moveFiles", "SplashScreenActivityNew");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.requestGarbageCollection();
    }

    /**
     * Body of delayedRunnable, posted from onCreate.
     */
    private void runDelayedFlexibleUpdate() {

            notifyFlexibleUpdate();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the intent that started the activity because setIntent isn't
        // called, so this checks the original launch intent, not the new one.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
            notifyFlexibleUpdate();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the posted runnables before leaving so the update check doesn't start after back
        // is pressed.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        delayHandler.removeCallbacks(delayedRunnable);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void openLoginActivity() {
        // Shortcut micro-app details from the launch intent are forwarded so the login screen can
        // open the micro-app afterwards.
        Intent intent = new Intent(this, DronaLoginActivityOpen.class);
        if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
            intent.setAction("shortcut_open_microapp");
            intent.putExtra("shortcut_app_id", getIntent().getStringExtra("shortcut_app_id"));
            intent.putExtra("shortcut_click", true);
        }
        // These flags clear any activities above an existing login screen and reuse it instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public static void setShouldLoadLogo(SplashScreenActivityNew splashScreenActivityNew, boolean b) {
        splashScreenActivityNew.shouldLoadLogo = b;
    }

    public static String getTag() {
        return TAG;
    }

    public final void registerNotificationChannels() {

        // Creating a channel whose id already exists doesn't fail, so registering all three on
        // every launch is allowed.
        createNotificationChannel("111", StoragePaths.pushChannelName,
                NotificationManager.IMPORTANCE_DEFAULT);

        createNotificationChannel("112", StoragePaths.localChannelName,
                NotificationManager.IMPORTANCE_DEFAULT);

        createNotificationChannel("113", StoragePaths.reminderChannelName,
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Info dialog with a single OK button. OK cancels both posted runnables and, when kill is
     * false, finishes the screen.
     */
    public final void showInfoDialog(String comments, boolean kill) {
        final MessageDialog md = new MessageDialog(this, android.R.style.Theme_Dialog);
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight();

        md.displayDialog(null, null, comments, getResources().getString(R.string.msgbox_title_Info), true, width, height);

        md.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashScreenActivityNew.getTimeoutHandler(SplashScreenActivityNew.this).removeCallbacks(SplashScreenActivityNew.this.timeoutRunnable);
                SplashScreenActivityNew.getDelayHandler(SplashScreenActivityNew.this).removeCallbacks(SplashScreenActivityNew.this.delayedRunnable);
                md.dismiss();
                if (!kill)
                    finish();
            }
        });
    }

    public static Handler getTimeoutHandler(SplashScreenActivityNew splashScreenActivityNew) {
        return splashScreenActivityNew.timeoutHandler;
    }

    public static Handler getDelayHandler(SplashScreenActivityNew splashScreenActivityNew) {
        return splashScreenActivityNew.delayHandler;
    }

    /**
     * Opposite of consumeMigrationFlag: it wipes the preference file, stores "isMigrate" = false
     * and clears the notified flag. apply saves in the background, but the in-memory value changes
     * at once.
     */
    public final void markMigrationDone() {
        try {
            SharedPreferences pref;
            pref = getSharedPreferences("migrateInfoPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.putBoolean("isMigrate", false);
            editor.apply();
            SessionState.getInstance().setIsNotified(false);
        } catch (Exception e) {
            Utils.logException(e, "setMigrationFinishedInPreferences", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    @Override
    public void onStop() {
        // The callbacks are removed before the stop so neither runnable can fire once the screen
        // is hidden; the install listener is released after it.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        delayHandler.removeCallbacks(delayedRunnable);
        super.onStop();
        unregisterInstallListener();

    }

    @Override
    public void onDestroy() {
        // Pairs with registerActionReceiver so the receiver doesn't outlive the activity.
        Utils.unregisterLocalReceiver(this, actionReceiver);
        super.onDestroy();
    }

    /**
     * Copies only the first matching launch reason from the bundle into the mPIN intent, checked
     * in the order notification, shortcut, search, local zip, universal link, content key. With no
     * bundle or no match it sets "fromSplash" instead.
     */
    public void openMpinScreen(Context context, Bundle i) {
        Intent intent = new Intent(context, MPinActivityNew.class);
        if (i != null && i.getBoolean("notificationPage", false)) {
            Utils.copyNotificationExtras(context, intent, i);
        } else if (i != null && i.getBoolean("shortcut_click", false)) {
            intent.putExtra("shortcut_click", true);
            intent.putExtra("shortcut_app_id", i.getString("shortcut_app_id"));
            intent.setAction("shortcut_open_microapp");
        } else if (i != null && i.getBoolean("isFromGoogleSearch", false)) {
            intent.putExtra("isFromGoogleSearch", true);
            intent.putExtra("query", i.getString("query"));
        } else if (i != null && i.getBoolean("isFromLocalZipNotificaiton", false)) {
            intent.putExtra("title", i.getString("title"));
            intent.putExtra("url", i.getString("url"));
            intent.putExtra("catId", i.getString("catId"));
            intent.putExtra("folderCategoryId", i.getString("folderCategoryId"));
            intent.putExtra("isLocalView", true);
            intent.putExtra("isFromLocalZipNotificaiton", true);
        } else if (i != null && i.getBoolean("loadUniversalLinkInWebView", false)) {
            intent.putExtra("loadUniversalLinkInWebView", true);
            intent.putExtra("universalLink", i.getString("universalLink"));
        } else if (i != null && i.getBoolean("openContentFromUniversalLink", false)) {
            intent.putExtra("openContentFromUniversalLink", true);
            intent.putExtra("openContentKeyFromUniversalLink", i.getString("openContentKeyFromUniversalLink"));
        } else intent.putExtra("fromSplash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Utils.startIntentActivity(context, intent, true);
    }

}
