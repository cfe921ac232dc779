/*
 * Each test signs alice in through the screens with signInAndClose, then launches again so the app
 * starts from the session it stored. Server behaviour is set around that: the token lifetime, a
 * release type, or a restart that forgets sessions. Results are read from DbManager, the activity
 * on screen and BackendServer's list of served pages. PlayServicesPresent applies to every test,
 * while UpdateDownloaded is switched on for one test through its own @Config.
 * assertNoHomeStartedSince takes a served-request count from before a launch and inspects only
 * what came after it.
 */
package com.drona5;

import android.app.Activity;
import android.content.Context;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.Utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.common.IntentSenderForResultStarter;
import com.google.android.play.core.install.model.AppUpdateType;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Launches with a stored session (signed in through the screens, then the app closed and launched again): the token
 * refresh near expiry, the licence and upgrade checks that block entry, and the logout a refused refresh ends in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoredSessionTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class StoredSessionTest {

    /** The device has Google Play services, as the app's manifest requires (Robolectric's device has none). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reports Play services as available for any context, so the app's availability check
            // always passes.
            return ConnectionResult.SUCCESS;
        }
    }

    /** Google Play holds a downloaded update of the app, waiting to install (the update library's own fake store). */
    @Implements(AppUpdateManagerFactory.class)
    public static class UpdateDownloaded {
        @Implementation
        protected static AppUpdateManager create(Context context) {
            // The calls follow the order a user would take: update offered as flexible, flow
            // started, accepted, download started and completed. The app therefore meets a store
            // whose update is already downloaded.
            FakeAppUpdateManager store = new FakeAppUpdateManager(context);
            store.setUpdateAvailable(900, AppUpdateType.FLEXIBLE);
            store.startUpdateFlowForResult(store.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE,
                    (IntentSenderForResultStarter) null, 0);
            store.userAcceptsUpdate();
            store.downloadStarts();
            store.downloadCompletes();
            return store;
        }
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signs alice in through the screens, follows on to the home screen, then closes the app. */
    private static void signInAndClose() {
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        app.settle(3000);
        // Sign-in may end on the home screen or on a dialog over it, so either is accepted.
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity || app.current() instanceof DialogThemeActivity);
        // Pending work is finished before closing, so nothing from this run is still writing when
        // the next launch reads the stored session.
        AppDriver.finishBackgroundWork(5000);
        app.close();
    }

    private static String deviceId() {
        // The device id is the key DbManager uses for the stored user and tokens.
        return SessionState.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
    }

    /** Nothing opened behind the notice: a home screen starts by asking the server for the app meta. */
    private static void assertNoHomeStartedSince(int served) {
        AppDriver.finishBackgroundWork(3000);
        // Only the requests served after the given count are checked.
        List<String> since = BackendServer.served().subList(served, BackendServer.served().size());
        assertFalse(since.toString(), since.contains("GetAppMeta.aspx"));
    }

    private static String dialogText(AppDriver app) {
        return AppDriver.texts(app.current().getWindow().getDecorView());
    }

    @Test
    public void sessionNearExpiryIsRefreshedAtLaunchAndOpensHome() throws Exception {
        AppDriver.useBackend();
        // With a 600-second lifetime the next launch is expected to refresh. The lifetime is
        // raised to 3600 afterwards, so the refreshed session must store 3600.
        BackendServer.setTokenLifetime(600);
        signInAndClose();
        String oldAccess = DbManager.getInstance().getAccessToken(deviceId());
        String oldRefresh = DbManager.getInstance().getRefreshToken(deviceId());
        BackendServer.setTokenLifetime(3600);

        AppDriver app = AppDriver.launch();
        app.settle(1000);

        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        assertTrue(BackendServer.served().contains("refreshtoken.aspx"));
        assertEquals("101", DbManager.getInstance().getUserId(deviceId()));
        assertNotEquals(oldAccess, DbManager.getInstance().getAccessToken(deviceId()));
        assertNotEquals(oldRefresh, DbManager.getInstance().getRefreshToken(deviceId()));
        assertEquals(3600, DbManager.getInstance().getExpiresIn(deviceId()));
    }

    @Test
    public void refusedRefreshLogsOutKeepingTheHost() throws Exception {
        AppDriver.useBackend();
        String host = BackendServer.hostName();
        BackendServer.setTokenLifetime(600);
        signInAndClose();
        // The server starts again on the same port and has forgotten its sessions: the stored refresh token is no
        // longer one it issued.
        BackendServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));

        AppDriver app = AppDriver.launch();
        AppDriver.finishBackgroundWork(5000);

        assertTrue(BackendServer.served().contains("refreshtoken.aspx"));
        assertTrue(BackendServer.served().contains("UserAccount.aspx"));
        // After the refused refresh, the user id is gone but one domain and the saved host name
        // remain. The following launch therefore shows the login screen for the same server.
        assertNull(DbManager.getInstance().getUserId(deviceId()));
        assertEquals(1, DbManager.getInstance().getDomains().size());
        assertEquals(host, RuntimeEnvironment.getApplication().getSharedPreferences("hostNamePref", 0).getString("hostName", ""));
        app.close();
        app = AppDriver.launch();
        assertTrue(app.describe(), app.current() instanceof DronaLoginActivityOpen);
    }

    @Test
    public void forcedUpgradeFromServerBlocksTheNextLaunch() throws Exception {
        AppDriver.useBackend();
        // The FORCE release is set before sign-in, so the check in the first run saves the offer
        // that blocks the second.
        BackendServer.setRelease("FORCE", "8.4.0");
        signInAndClose();
        assertTrue(BackendServer.served().contains("CheckForUpdate.aspx"));
        assertEquals(1, DbManager.getInstance().getNotifications("286").size());
        int served = BackendServer.served().size();

        AppDriver app = AppDriver.launch();

        assertTrue(app.describe(), app.current() instanceof DialogThemeActivity);
        Activity upgrade = app.current();
        assertTrue(dialogText(app).contains(upgrade.getString(R.string.upgrademessage)));
        // The message must be app_upgrade_default_message filled with the app name and the version
        // set on the server.
        assertTrue(dialogText(app).contains(String.format(upgrade.getString(R.string.app_upgrade_default_message),
                upgrade.getString(R.string.app_name), "8.4.0")));
        assertNoHomeStartedSince(served);
    }

    @Test
    public void expiredAccountBlocksTheLaunch() throws Exception {
        AppDriver.useBackend();
        signInAndClose();
        // What the app stores when the server reports the account expired (Utils.handleAuthResponse).
        Context context = RuntimeEnvironment.getApplication();
        // The address is appended straight after the description, so the dialog must show the two
        // joined.
        Utils.saveNotification(context.getString(R.string.msgbox_description_account_expired) + "support@sales.example", 18,
                context.getString(R.string.msgbox_title_account_expired), true, 0);
        int served = BackendServer.served().size();

        AppDriver app = AppDriver.launch();

        assertTrue(app.describe(), app.current() instanceof DialogThemeActivity);
        assertTrue(dialogText(app).contains(context.getString(R.string.msgbox_title_account_expired)));
        assertTrue(dialogText(app).contains(context.getString(R.string.msgbox_description_account_expired) + "support@sales.example"));
        assertNoHomeStartedSince(served);
    }

    @Test
    @Config(shadows = UpdateDownloaded.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void downloadedUpdateDoesNotHoldTheLaunch() throws Exception {
        AppDriver.useBackend();
        signInAndClose();

        AppDriver app = AppDriver.launch();

        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
    }
}
