/*
 * Robolectric tests of micro apps opened from home: a web app loading its URL, the offline and
 * missing-URL cases, and a partner app handed off through an ACTION_VIEW intent. The static
 * helpers here are shared with other test classes. openMicroApp signs in, keeps the home activity
 * in the static home field and opens the shortcut the way home does. served, waitUntil and
 * nextView poll on wall-clock time while running the main looper, so posted callbacks run between
 * checks.
 */
package com.drona5;

import android.app.Activity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.NativeAppConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Micro apps: a signed-in user opens a micro app from home (the app's own opener) and runs it. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** The home screen the user signed in to. */
    static Activity home;

    /** Signs the user in and opens the micro app with the given id as home, folders and search do. */
    static Activity openMicroApp(AppDriver app, String email, String password, String appId) {
        home = app.signIn(email, password);
        // The category is looked up by id in the session's meta, so sign-in must already have
        // loaded that meta.
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), appId));
        return app.settleUntil(ActionButtonWebview.class, 15000);
    }

    /** Waits (running the main thread) until the backend has served the page. */
    static boolean served(String page, long millis) throws InterruptedException {
        // The deadline is wall-clock time; idling the main looper each round lets posted callbacks
        // send their requests.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (BackendServer.served().contains(page)) {
                return true;
            }
            // The short sleep gives the backend's own threads time to record a request between
            // checks.
            Thread.sleep(20);
        }
        // False on timeout; the caller asserts on it, with the served list as the failure message.
        return false;
    }

    @Test
    public void webMicroAppLoadsItsUrlWithTheUserAndPostsTheTimeSpentOnStop() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = openMicroApp(app, "alice@example.com", "alice-pass1", "21");
        assertTrue(app.describe(), screen instanceof ActionButtonWebview);

        // The configured URL gets the user id 101 appended as dm_uid.
        assertEquals("https://forms.sales.example/leave?dm_uid=101", AppDriver.pageLoaded(screen));
        assertTrue(app.describe(), app.describe().contains("\"Leave Request\""));

        // The time spent is posted when the screen stops, which backgrounding causes.
        app.sendToBackground();
        assertTrue(BackendServer.served().toString(), served("TimeSpent.aspx", 15000));
    }

    @Test
    public void webMicroAppOfflineShowsTheOfflineBannerAndLoadsNothing() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        home = app.signIn("alice@example.com", "alice-pass1");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; it is set after sign-in, which
        // needs the backend, and before the shortcut opens.
        shadowOf(network).setActiveNetworkInfo(null);
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "21"));
        Activity screen = app.settleUntil(ActionButtonWebview.class, 15000);
        assertTrue(app.describe(), app.describe().contains("statusInfo \"You are offline.\""));
        assertEquals(null, AppDriver.pageUrl(screen));
    }

    @Test
    public void webMicroAppWithoutAUrlSaysItIsNotAvailable() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = openMicroApp(app, "alice@example.com", "alice-pass1", "27");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The not-available message appears in the latest dialog, not in the screen's own views.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = AppDriver.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("App Not Available") && shown.contains("This app is not available right now."));
        assertEquals(null, AppDriver.pageUrl(screen));
    }

    /** Runs the main thread, its clock moving on with the time waited, and the app's background work until the condition holds. */
    static void waitUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Returns quietly on timeout, so callers must check the condition themselves afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor also moves the looper's clock forward, so delayed posts become due, which a
            // plain idle would not do.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Opens the partner app "Expense Claims" (26) from home: the native app connect screen hands the user on. */
    private static Activity openPartnerApp(AppDriver app) {
        home = app.signIn("alice@example.com", "alice-pass1");
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "26"));
        return app.settleUntil(NativeAppConnect.class, 15000);
    }

    /** The next ACTION_VIEW the app starts (another app or the browser), waiting for it; the app's own screens skipped. */
    private static android.content.Intent nextView(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Each call takes one intent off the started-activities queue; intents that are not
            // ACTION_VIEW, such as the app's own screens, are dropped.
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && android.content.Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
            // Sleeps only when the queue is empty, so intents already queued are drained without
            // delay.
            if (next == null) {
                Thread.sleep(20);
            }
        }
        // Null on timeout, which makes a caller reading getDataString fail.
        return null;
    }

    @Test
    public void partnerAppIsHandedTheNonceAndUser() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = openPartnerApp(app);
        assertTrue(app.describe(), screen instanceof NativeAppConnect);
        android.content.Intent handOff = nextView(15000);
        String token = DbManager.getInstance().getAccessToken(SessionState.getInstance().getDeviceId(screen));
        assertEquals(android.content.Intent.ACTION_VIEW, handOff.getAction());
        // The nonce is the first 10 characters of the stored access token, followed by the user id
        // 101.
        assertEquals("expenses://?nonce=" + token.substring(0, 10) + "&uid=101", handOff.getDataString());
        // The connect screen finishes itself once the hand-off is sent.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void partnerAppNotInstalledOffersItsDownloadLink() throws Exception {
        AppDriver.useBackend();
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // partner app looks not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDriver app = AppDriver.launch();
        Activity screen = openPartnerApp(app);
        assertTrue(app.describe(), screen instanceof NativeAppConnect);
        waitUntil(() -> screen.findViewById(R.id.download_app_section).getVisibility() == android.view.View.VISIBLE, 15000);
        assertTrue(app.describe(), app.describe().contains("download_app_section"));
        // Turned off again so the download link's browser intent is recorded instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        screen.findViewById(R.id.aboutThisAppButton).performClick();
        assertEquals("https://apps.sales.example/expenses", nextView(1000).getDataString());
    }
}
