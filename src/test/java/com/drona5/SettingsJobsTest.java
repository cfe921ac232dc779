/*
 * Opens the settings screens as the app routes to them: a routed system message shows
 * DialogThemeActivity, whose yes button leads to a settings screen. signedIn and openSettings are
 * package-visible helpers that chain these steps. The tests check that toggles write shared
 * preferences and WorkManager work, and that they survive a relaunch. They check that rows start
 * the expected activities, read one at a time from the application shadow's started-activity
 * queue. They also check that the old settings screen writes a database table that later message
 * routing follows. Night mode and Build.BRAND are process-wide, so each test restores them in a
 * finally block.
 */
package com.drona5;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened as the app opens it (system message 179 → "Go to settings"), on a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signs alice in through the screens and follows on to the home screen. */
    static AppDriver signedIn() {
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // Three seconds let the screens that follow sign-in settle on home.
        app.settle(3000);
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        return app;
    }

    /** The message a download without storage access routes (DownloadManagerView), then its "Go to settings". */
    static Activity openSettings(AppDriver app) {
        Activity home = app.current();
        NotificationHandler.routeNotification(home, home.getString(R.string.msgbox_title_Info),
                home.getString(R.string.go_to_settings_message), 179, 0, false, "");
        // Waits up to 2 seconds for the dialog screen that the routed message 179 starts.
        app.settleUntil(DialogThemeActivity.class, 2000);
        assertTrue(app.describe(), app.current() instanceof DialogThemeActivity);
        app.current().findViewById(R.id.yesButtonSection).performClick();
        return app.settleUntil(SettingsActivity_New.class, 2000);
    }

    private static WorkInfo.State pushCheck() throws Exception {
        // Looks up the unique work named notification_worker and blocks on the returned future.
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("notification_worker").get();
        // null means the work was never enqueued; otherwise the first entry's state is returned.
        return work.isEmpty() ? null : work.get(0).getState();
    }

    @Test
    public void togglesAreSavedActedOnAndKeptAfterRelaunch() throws Exception {
        AppDriver.useBackend();
        AppDriver app = signedIn();
        Activity settings = openSettings(app);
        assertTrue(app.describe(), settings instanceof SettingsActivity_New);

        // Downloads on mobile data start allowed, notification sound on, the push-service check off.
        ToggleButton cellular = settings.findViewById(R.id.audio_video_togglebutton);
        ToggleButton sound = settings.findViewById(R.id.notification_sound_togglebutton);
        assertTrue(cellular.isChecked() && sound.isChecked());
        cellular.performClick();
        sound.performClick();
        // Turning the push-service check on enqueues the unique work.
        settings.findViewById(R.id.tb_enable_push_service).performClick();
        assertEquals(WorkInfo.State.ENQUEUED, pushCheck());
        Context context = RuntimeEnvironment.getApplication();
        // The default passed here is true, so reading false proves the toggle wrote the
        // preference.
        assertFalse(context.getSharedPreferences("download_on_cellular_info_pref", 0).getBoolean("isDownloadOnCellular", true));
        assertFalse(Utils.isSoundRequired(context.getSharedPreferences("notification_setting_info_pref", 0)));

        // Relaunching without signing in relies on the stored session to land on home again.
        app.close();
        app = AppDriver.launch();
        app.settle(3000);
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        settings = openSettings(app);
        assertFalse(((ToggleButton) settings.findViewById(R.id.audio_video_togglebutton)).isChecked());
        assertFalse(((ToggleButton) settings.findViewById(R.id.notification_sound_togglebutton)).isChecked());
        assertTrue(((ToggleButton) settings.findViewById(R.id.tb_enable_push_service)).isChecked());
        settings.findViewById(R.id.tb_enable_push_service).performClick();
        // Turning the check off again cancels the same unique work.
        assertEquals(WorkInfo.State.CANCELLED, pushCheck());
    }

    @Test
    public void darkModeRecreatesTheScreen() throws Exception {
        AppDriver.useBackend();
        AppDriver app = signedIn();
        Activity settings = openSettings(app);
        // The screens the app finished on the way (splash, sign-in, dialog) end, as on a device.
        app.showTop();
        try {
            settings.findViewById(R.id.tb_enable_dark_mode).performClick();
            // The toggle sets the process-wide default night mode and stores the dark-mode flag.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertTrue(Utils.isDarkModeEnabled(settings));
            // Running the queued main-looper tasks lets the screen recreate, so the old instance
            // ends up destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(settings.isDestroyed());
        } finally {
            // Resets the global mode so later tests start in the default.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /** The intent the last tap asked Android to start. */
    private static Intent started() {
        // Each call removes one intent from the queue and returns null once it is empty, so the
        // taps below each consume their own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rowsOpenWhatTheyName() throws Exception {
        AppDriver.useBackend();
        AppDriver app = signedIn();
        String brand = Build.BRAND;
        // BRAND is a static field, so it is set through reflection and restored in finally; the
        // value chosen makes the auto-start row appear.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        try {
            Activity settings = openSettings(app);
            // No MPIN in this channel: no passcode to change.
            assertEquals(View.GONE, settings.findViewById(R.id.change_passcode_section).getVisibility());
            settings.findViewById(R.id.reset_password).performClick();
            assertEquals(ResetPasswordActivity.class.getName(), started().getComponent().getClassName());
            settings.findViewById(R.id.privacy_section).performClick();
            Intent privacy = started();
            assertEquals(ActionButtonWebview.class.getName(), privacy.getComponent().getClassName());
            assertEquals("https://build.vendor.example/privacy", privacy.getStringExtra("url"));
            settings.findViewById(R.id.custom_home_screen_section).performClick();
            assertEquals(CustomHomeScreenActivity.class.getName(), started().getComponent().getClassName());

            File cached = new File(settings.getCacheDir(), "page.html");
            assertTrue(cached.createNewFile());
            // Clearing the cache deletes files in the cache directory, including the one just
            // created.
            settings.findViewById(R.id.clear_cache_section).performClick();
            assertFalse(cached.exists());

            // The vendor's auto-start screen, for the brands the app lists.
            ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            // The vendor component is registered so the package manager resolves it; the row
            // shows, and a tap starts exactly that component.
            shadowOf(settings.getPackageManager()).addActivityIfNotPresent(autoStart);
            assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_auto_start).getVisibility());
            settings.findViewById(R.id.rl_auto_start).performClick();
            assertEquals(autoStart, started().getComponent());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    @Test
    public void oldSettingsScreenSavesTheSettingsTableThatMessagesFollow() throws Exception {
        AppDriver.useBackend();
        AppDriver app = signedIn();
        Activity home = app.current();
        // Message 25 routes to the older SettingsActivity through the same dialog.
        NotificationHandler.routeNotification(home, home.getString(R.string.systemmessage), home.getString(R.string.wrongproxysettings), 25, 0, false, "");
        app.settleUntil(DialogThemeActivity.class, 2000).findViewById(R.id.yesButtonSection).performClick();
        Activity settings = app.settleUntil(SettingsActivity.class, 2000);
        assertTrue(app.describe(), settings instanceof SettingsActivity);
        assertTrue(app.describe(), app.describe().contains("channel_label \"sales\""));

        CheckBox popups = settings.findViewById(R.id.popup_checkbox);
        assertTrue(popups.isChecked());
        popups.performClick();
        ((Spinner) settings.findViewById(R.id.content_time_spinner)).setSelection(5);
        app.settle(300);
        String deviceId = SessionState.getInstance().getDeviceId(settings);
        assertEquals(5, DbManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId));
        settings.onBackPressed();
        // Back press finishes the screen with result code 11.
        assertEquals(11, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        // A system message with an id no longer pops up; one without (id 0) still does.
        while (started() != null) {
            // what the app started before
        }
        NotificationHandler.routeNotification(home, home.getString(R.string.systemmessage), "Upload failed", 1, 7, false, "");
        // With popups cleared on the old settings screen, a message carrying a nonzero id starts
        // no dialog.
        assertEquals(null, started());
        NotificationHandler.routeNotification(home, home.getString(R.string.systemmessage), "Upload failed", 1, 0, false, "");
        assertEquals(DialogThemeActivity.class.getName(), started().getComponent().getClassName());
    }
}
