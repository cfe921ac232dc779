/*
 * Exercises the update check that runs once the home screen has started. BackendServer is set to
 * offer an optional or forced release, answer with no update, lock the account, or go unreachable.
 * Tests read the offer dialog's text, the intents Robolectric records as started, notifications
 * stored in DbManager, and the requests the server served. signInToFirstScreen stops before the
 * home screen, so a test can seed state before the check runs. lastStarted and lockOn read the
 * app's last start request and the lock dialog on the current screen.
 */
package com.drona5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.db.DatabaseHolder;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check the home screen runs on CheckForUpdate.aspx (ApiClient.runStartupTasks): the optional and forced
 * upgrade offers, "no update" dropping the saved offers, the account lock and the offline-limit lock-out.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signs alice in; the first home screen (CustomHomeScreenActivity) shows, the home that runs the check not yet. */
    private static AppDriver signInToFirstScreen() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        return app;
    }

    private static String screenText(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** The activity the app asked Android to start last, if it has not been followed yet. */
    private static Intent lastStarted() {
        // getNextStartedActivity removes the intent it returns and gives null when none is left,
        // so repeated calls walk the start requests in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void optionalUpgradeIsOfferedAndInstallOpensTheLink() throws Exception {
        AppDriver.useBackend();
        // The release is set before launch, so the check after sign-in finds it.
        BackendServer.setRelease("OPTIONAL", "8.4.0");
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        Activity offer = app.settleUntil(DialogThemeActivity.class, 20000);

        assertTrue(app.describe(), offer instanceof DialogThemeActivity);
        assertTrue(screenText(offer).contains(offer.getString(R.string.no_thanks)));
        // Besides the dialog, the offer must be kept as one stored notification under "284".
        assertEquals(1, DbManager.getInstance().getNotifications("284").size());
        offer.findViewById(R.id.yesButtonSection).performClick();
        Intent install = lastStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Install must open the app's Play Store page with an ACTION_VIEW intent.
        assertEquals("https://play.google.com/store/apps/details?id=com.drona5", install.getDataString());
        assertTrue(offer.isFinishing());
    }

    @Test
    public void forcedUpgradeCannotBeDismissed() throws Exception {
        AppDriver.useBackend();
        BackendServer.setRelease("FORCE", "8.4.0");
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        Activity offer = app.settleUntil(DialogThemeActivity.class, 20000);
        assertTrue(app.describe(), offer instanceof DialogThemeActivity);
        assertTrue(screenText(offer).contains(offer.getString(R.string.exit_app)));

        // Back must leave the forced offer open, and Install opens the store link yet also keeps
        // the dialog up.
        offer.onBackPressed();
        offer.findViewById(R.id.yesButtonSection).performClick();
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertFalse(offer.isFinishing());
        // The only other way out closes the app.
        offer.findViewById(R.id.noSection).performClick();
        app.settle(500);
        // Leaving through the other button finishes both the dialog and the home screen under it.
        assertTrue(offer.isFinishing());
        assertTrue(app.started(HomePackageActivity.class).isFinishing());
    }

    @Test
    public void noUpdateDropsTheSavedOffers() throws Exception {
        AppDriver app = signInToFirstScreen();
        // An optional offer stored by an earlier check (what the check saves, type|version|link|notes|deadline).
        Utils.saveNotification("OPTIONAL%91~8.3.30%91~https://example.com/app%91~notes%91~", 284, "Upgrade", true, 284);
        app.settle(3000);

        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        assertTrue(BackendServer.served().contains("CheckForUpdate.aspx"));
        AppDriver.finishBackgroundWork(3000);
        // After the server answers with no update, the saved offer under "284" must be gone once
        // background work ends.
        assertEquals(0, DbManager.getInstance().getNotifications("284").size());
    }

    @Test
    public void accountLockedOnTheServerLocksTheUserOutThroughBackAndLauncherShortcuts() throws Exception {
        AppDriver app = signInToFirstScreen();
        // The home screen and its start-up work are allowed to finish before the lock is set, so
        // only the explicit check below meets it.
        Activity signedIn = app.settleUntil(HomePackageActivity.class, 20000);
        AppDriver.finishBackgroundWork(5000);
        BackendServer.lockAccount("alice@example.com", "Locked by your administrator.");
        // The next update check (the home's start-up one, GridActivity's on resume) is answered with the lock.
        Utils.checkForUpdates(signedIn);
        AppDriver.finishBackgroundWork(5000);
        DialogFragment lock = lockOn(app);
        assertTrue(AppDriver.texts(lock.getDialog().getWindow().getDecorView()).contains("Locked by your administrator."));

        // Back goes to the dialog's window, as on a device; only the dialog's own button leaves it.
        lock.getDialog().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The lock must still be attached and showing after Back.
        assertTrue(lock.isAdded() && lock.getDialog().isShowing());

        // A launcher shortcut opens its micro app, and the lock shows over it too.
        Intent shortcut = HomeJobsTest.toSplash().setAction("shortcut_open_microapp").putExtra("shortcut_app_id", "21").putExtra("shortcut_click", true);
        app.startUntil(shortcut, ActionButtonWebview.class, 20000);
        assertTrue(lockOn(app).getDialog().isShowing());

        // A partner app's shortcut opens its connect screen under the lock, which hands the partner app no session.
        Activity connect = app.startUntil(new Intent(shortcut).putExtra("shortcut_app_id", "26"), NativeAppConnect.class, 20000);
        assertTrue(lockOn(app).getDialog().isShowing());
        // Five seconds of main-looper time let any delayed hand-off start. Every start request is
        // then drained, and any ACTION_VIEW among them fails the test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), Intent.ACTION_VIEW.equals(next.getAction()));
        }
        assertFalse(connect.isFinishing());
    }

    /** The account-lock dialog on the current screen. */
    private static DialogFragment lockOn(AppDriver app) {
        FragmentActivity screen = (FragmentActivity) app.current();
        DialogFragment lock = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("account_lock_dialog");
        // describe is the failure message, so a missing lock shows which screen was current.
        assertNotNull(app.describe(), lock);
        return lock;
    }

    @Test
    public void offlineBeyondTheLimitClosesTheApp() throws Exception {
        AppDriver app = signInToFirstScreen();
        Context context = RuntimeEnvironment.getApplication();
        // The device has been offline for eight days: the first offline check recorded the day it began.
        String eightDaysAgo = new SimpleDateFormat(context.getString(R.string.standard_date_format))
                .format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        // The app's own call writes the offline record first; the UPDATE then moves the day in row
        // 1 back to eight days ago.
        DbManager.getInstance().updateLastOfflineDay(context, 1);
        net.sqlcipher.database.SQLiteStatement backdate = DatabaseHolder.getDatabase()
                .compileStatement("UPDATE access_interval_check_table SET update_lastoffline_day = ? WHERE _id = 1");
        backdate.bindString(1, eightDaysAgo);
        backdate.execute();
        // With no active network info the device is offline, so the next check must use the
        // backdated day.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity message = app.settleUntil(DialogThemeActivity.class, 20000);

        assertTrue(app.describe(), message instanceof DialogThemeActivity);
        assertTrue(screenText(message).contains(context.getString(R.string.offlinelimitexpired)));
        // The lock-out must come without the update check ever reaching the server.
        assertFalse(BackendServer.served().contains("CheckForUpdate.aspx"));
    }
}
