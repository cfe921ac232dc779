/*
 * Exercises the MPIN lock for an account whose meta turns MPIN on with a one-second timeout. The
 * helpers build on each other: createScreen signs in and reaches the create keypad, and
 * homeWithMpin types the MPIN twice to reach home. launchedAgain closes the app, waits past the
 * timeout and relaunches onto the unlock keypad; unlockedHome then unlocks it. Tests lock the app
 * by a long trip to the background and unlock it by keypad or Robolectric's fingerprint manager.
 * They also leave by forgot MPIN, ten wrong tries or a change from settings, checking the stored
 * hash through storedMpin.
 */
package com.drona5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.activities.SettingsActivity_New;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import app.core.PasswordHasher;
import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MPIN jobs for carol, whose app meta has MPIN on (1 s timeout): create after sign-in, re-lock after the app was in the
 * background or on a new launch, unlock by keypad or fingerprint, forgot MPIN, and change MPIN from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MpinJobsTest {
    @After
    public void stopBackend() {
        // Background work gets up to 10 s here before the stub backend stops.
        AppDriver.finishBackgroundWork(10000);
        BackendServer.stop();
    }

    @Test
    public void signInAsksForNewMpinTwiceStoresItHashedAndOpensHome() throws Exception {
        AppDriver app = createScreen();
        View keypad = app.current().findViewById(R.id.create_pass_code_view);
        tapDigits(keypad, "2468");
        assertTrue(app.describe(), app.describe().contains(app.current().getString(R.string.reenter_mpin)));
        tapDigits(keypad, "2468");
        app.settle(3000);

        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        // This home is the one opened by sign-in, so it is marked fromSignIn.
        assertTrue(app.current().getIntent().getBooleanExtra("fromSignIn", false));
        String stored = storedMpin();
        // The stored value is a hash, not the digits: validatePassword accepts the right MPIN and
        // rejects any other.
        assertFalse(stored.contains("2468"));
        assertTrue(PasswordHasher.validatePassword("2468", stored));
        assertFalse(PasswordHasher.validatePassword("1357", stored));
    }

    @Test
    public void differentConfirmationStoresNoMpin() throws Exception {
        AppDriver app = createScreen();
        View keypad = app.current().findViewById(R.id.create_pass_code_view);
        tapDigits(keypad, "2468");
        tapDigits(keypad, "2469");
        // A confirmation that differs only in its last digit shows a toast and keeps the screen
        // open for another try.
        assertEquals(app.current().getString(R.string.mpin_cannot_b_different), ShadowToast.getTextOfLatestToast());
        assertFalse(app.current().isFinishing());
        assertTrue(storedMpin() == null || storedMpin().isEmpty());
    }

    @Test
    public void afterTimeoutInBackgroundMpinLocksAndRightMpinReturnsToScreen() throws Exception {
        AppDriver app = unlockedHome();
        Activity home = app.current();
        awayPastTimeout(app);
        String screen = app.describe();
        // The unlock screen has a keypad and the forgot link but none of the create screen's
        // views.
        assertTrue(screen, screen.contains("pass_code_view") && screen.contains("Forgot MPIN?"));
        assertFalse(screen, screen.contains("create_pass_code_view") || screen.contains("create_mpin_textview"));
        View keypad = app.current().findViewById(R.id.pass_code_view);
        tapDigits(keypad, "1111");
        // One wrong MPIN leaves 9 tries: the tenth wrong one ends in logout, as
        // tenthWrongMpinEndsInLogout shows.
        assertTrue(app.describe(), app.describe().contains(
                String.format(app.current().getString(R.string.incorrect_mpin_message), "9")));
        assertFalse(app.current().isFinishing());
        tapDigits(keypad, "2468");

        // The right MPIN finishes the lock screen, which uncovers the home that was locked.
        assertTrue(app.current().isFinishing());
        assertEquals(home, app.showTop());
        // With a default of true, a missing flag fails too; the unlock must store false.
        assertFalse(home.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE)
                .getBoolean("isAppInBackground", true));
    }

    @Test
    public void shortTripToBackgroundDoesNotLock() throws Exception {
        AppDriver app = unlockedHome();
        Activity home = app.current();
        // The trip out and back has no wait, so it stays under the one-second timeout.
        app.sendToBackground();
        app.bringToForeground();
        app.settle(500);
        assertEquals(app.describe(), home, app.current());
        // An empty queue of started activities shows that no MPIN screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void lockedAppOffersFingerprintAndEnrolledFingerUnlocks() throws Exception {
        AppDriver app = unlockedHome();
        Activity home = app.current();
        // The permission, the detected sensor and one enrolled finger are all set before the lock,
        // so the lock screen finds them when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(home.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        awayPastTimeout(app);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        assertTrue(AppDriver.texts(prompt.getWindow().getDecorView())
                .contains(app.current().getString(R.string.use_fingerprint_to_authenticate_title)));
        // The shadow reports a matching finger, and idling the main looper delivers that callback.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.current().isFinishing());
        assertEquals(home, app.showTop());
    }

    @Test
    public void launchAfterClosingAsksForMpinThenOpensHome() throws Exception {
        AppDriver again = launchedAgain();
        // This MPIN screen came from the splash on a relaunch, not from sign-in.
        assertTrue(again.current().getIntent().getBooleanExtra("fromSplash", false));
        tapDigits(again.current().findViewById(R.id.pass_code_view), "2468");
        again.settle(3000);
        assertTrue(again.describe(), again.current() instanceof HomePackageActivity);
    }

    @Test
    public void forgotMpinLogsOutToEmailScreen() throws Exception {
        AppDriver app = launchedAgain();
        app.current().findViewById(R.id.forgot_mpin_section).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView())
                .contains(app.current().getString(R.string.forgot_mpin_message)));
        // Yes confirms forgetting the MPIN, which logs the user out.
        dialog.findViewById(R.id.yes).performClick();
        app.settle(3000);

        // UserAccount.aspx among the served paths shows that the logout reached the backend.
        assertTrue(BackendServer.served().contains("UserAccount.aspx"));
        assertTrue(app.describe(), app.current() instanceof DronaLoginActivityOpen);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.current().getString(R.string.logout_message)));
        // Logging out also clears the stored MPIN.
        assertTrue(storedMpin() == null || storedMpin().isEmpty());
    }

    @Test
    public void tenthWrongMpinEndsInLogout() throws Exception {
        AppDriver app = launchedAgain();
        View keypad = app.current().findViewById(R.id.pass_code_view);
        // Each of the ten rounds is a full four-digit entry of a wrong MPIN.
        for (int i = 0; i < 10; i++) {
            tapDigits(keypad, "1111");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView())
                .contains(app.current().getString(R.string.mpin_max_tries)));
        // OK on the max-tries dialog leads to the same logout that forgot MPIN does.
        dialog.findViewById(R.id.ok).performClick();
        app.settle(3000);

        assertTrue(app.describe(), app.current() instanceof DronaLoginActivityOpen);
        assertTrue(BackendServer.served().contains("UserAccount.aspx"));
        assertTrue(storedMpin() == null || storedMpin().isEmpty());
    }

    @Test
    public void changeMpinFromSettingsAfterCheckingTheOldOne() throws Exception {
        AppDriver app = homeWithMpin("2468");
        // Opened by explicit intent: the hybrid home opens no native settings screen.
        app.start(new Intent(app.current(), SettingsActivity_New.class));
        // Changing the MPIN first asks for the current one on the unlock keypad.
        app.current().findViewById(R.id.change_passcode_section).performClick();
        app.settle(500);
        assertTrue(app.describe(), app.current() instanceof MPinActivityNew);
        tapDigits(app.current().findViewById(R.id.pass_code_view), "2468");
        app.settle(500);

        // The right current MPIN switches the screen to the create keypad for the new one.
        assertTrue(app.describe(), app.describe().contains("create_pass_code_view"));
        View keypad = app.current().findViewById(R.id.create_pass_code_view);
        tapDigits(keypad, "1357");
        tapDigits(keypad, "1357");
        app.settle(500);

        assertTrue(app.describe(), app.describe().contains(app.current().getString(R.string.mpin_screen_change_success)));
        // The new MPIN replaces the old one: 1357 validates against the stored hash and 2468 no
        // longer does.
        String stored = storedMpin();
        assertTrue(PasswordHasher.validatePassword("1357", stored));
        assertFalse(PasswordHasher.validatePassword("2468", stored));
    }

    @Test
    public void changeMpinCheckedByAnEnrolledFingerAsksForTheNewOne() throws Exception {
        AppDriver app = homeWithMpin("2468");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(app.current().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // A short trip to the background: the return reads the app's biometric setting.
        app.sendToBackground();
        app.bringToForeground();
        app.settle(500);
        app.start(new Intent(app.current(), SettingsActivity_New.class));
        app.current().findViewById(R.id.change_passcode_section).performClick();
        app.settle(500);
        assertTrue(app.describe(), app.current() instanceof MPinActivityNew);
        // A matching finger takes the place of typing the current MPIN, so the screen goes
        // straight to the create keypad.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        app.settle(500);

        assertTrue(app.describe(), app.current() instanceof MPinActivityNew);
        assertTrue(app.describe(), app.describe().contains("create_pass_code_view"));
    }

    /** Launch, carol's e-mail and password: the MPIN screen asking for a new MPIN. */
    private static AppDriver createScreen() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("carol@example.com", "carol-pass1");
        // The settle lets sign-in finish and the MPIN screen come up before the checks.
        app.settle(3000);
        assertTrue(app.describe(), app.current() instanceof MPinActivityNew);
        assertTrue(app.describe(), app.describe().contains("create_pass_code_view"));
        return app;
    }

    /** Signed in with the MPIN created: the home screen. */
    private static AppDriver homeWithMpin(String mpin) throws Exception {
        AppDriver app = createScreen();
        View keypad = app.current().findViewById(R.id.create_pass_code_view);
        tapDigits(keypad, mpin);
        tapDigits(keypad, mpin);
        app.settle(3000);
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        return app;
    }

    /** Signed in with MPIN 2468, the app closed for longer than the MPIN timeout and launched again: the MPIN screen. */
    private static AppDriver launchedAgain() throws Exception {
        // Closing from the home leaves the created MPIN stored for the relaunch.
        homeWithMpin("2468").close();
        // 1100 ms is just past the meta's 1 s MPIN timeout, so the relaunch must lock.
        Thread.sleep(1100);
        AppDriver again = AppDriver.launch();
        assertTrue(again.describe(), again.current() instanceof MPinActivityNew);
        return again;
    }

    /**
     * The home screen after a new launch unlocked with MPIN 2468 (the home opened by sign-in itself carries fromSignIn,
     * with which Utils.isFreshLaunchAfter never locks).
     */
    private static AppDriver unlockedHome() throws Exception {
        AppDriver app = launchedAgain();
        tapDigits(app.current().findViewById(R.id.pass_code_view), "2468");
        app.settle(3000);
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        return app;
    }

    /** The app in the background for longer than the MPIN timeout, then back: the MPIN screen locks it. */
    private static void awayPastTimeout(AppDriver app) throws InterruptedException {
        app.sendToBackground();
        // Sleeping 1100 ms in the background outlasts the 1 s timeout, and the 500 ms settle lets
        // the lock screen come up.
        Thread.sleep(1100);
        app.bringToForeground();
        app.settle(500);
        assertTrue(app.describe(), app.current() instanceof MPinActivityNew);
    }

    private static String storedMpin() {
        Context context = RuntimeEnvironment.getApplication();
        // The MPIN is kept per device id. No MPIN reads as null or an empty string, and the tests
        // treat both alike.
        return DbManager.getInstance().getMpinFromDb(SessionState.getInstance().getDeviceId(context));
    }

    /**
     * Taps digits on a PassCodeView as a finger would: the stand-in draws a row of digit slots over a keypad of three
     * columns and four rows (1-9, then 0 in the middle), each row a fifth of its height.
     */
    private static void tapDigits(View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // '1' is key 0, '9' is key 8 and '0' is key 10. For example, '7' is key 6: column 0,
            // row 2, so x is a sixth of the width and y is 3.5 fifths of the height.
            int key = digit == '0' ? 10 : digit - '1';
            float x = keypad.getWidth() / 3f * (key % 3 + 0.5f);
            float y = keypad.getHeight() / 5f * (key / 3 + 1.5f);
            long now = SystemClock.uptimeMillis();
            keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            // Each key is handled before the next, so four taps make one complete entry.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
