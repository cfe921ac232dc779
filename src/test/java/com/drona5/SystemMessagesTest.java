/*
 * Calls NotificationHandler.routeNotification directly on a signed-in screen and checks what
 * follows: a DialogThemeActivity started, a local broadcast sent, or a notification posted. home()
 * signs in and then clears Robolectric's record of started activities, so later peeks see only
 * what a routed message started. Each test sets SessionState's active flag before routing, because
 * the tests expect foreground and background messages to be handled differently. Receivers collect
 * broadcast actions in a list, so their count and order can be checked.
 */
package com.drona5;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System messages: NotificationHandler.routeNotification → the typed DialogThemeActivity, the popup setting, summaries. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    private static AppDriver home() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // The activities started during sign-in are dropped here, or the peeks below would find
        // those first.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return app;
    }

    @Test
    public void closeAppMessageShowsAndItsOkClosesTheApp() throws Exception {
        AppDriver app = home();
        SessionState.getInstance().setIsActive(true);
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app.current()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions are recorded in arrival order.
                heard.add(intent.getAction());
            }
        }, new IntentFilter("finish_all_activities_close_app"));

        NotificationHandler.routeNotification(app.current(), "System Message", "The app closes for maintenance", 20, 41, false, "");
        Activity dialog = app.settleUntil(DialogThemeActivity.class, 10000);

        assertTrue(dialog instanceof DialogThemeActivity);
        String shown = app.describe();
        // The dialog is expected to be titled "Info", not the "System Message" title passed in.
        // Both texts are matched in their quoted form as describe prints them.
        assertTrue(shown, shown.contains("\"Info\"") && shown.contains("\"The app closes for maintenance\""));
        dialog.findViewById(R.id.okbtnlayout).performClick();
        app.settle(200);
        assertTrue(dialog.isFinishing());
        // OK must finish the dialog and send finish_all_activities_close_app exactly once.
        assertEquals(1, heard.size());
    }

    @Test
    public void settingsMessageOpensTheSettingsScreen() throws Exception {
        AppDriver app = home();
        SessionState.getInstance().setIsActive(true);
        NotificationHandler.routeNotification(app.current(), "Settings", "Turn on downloads over Wi-Fi", 179, 42, false, "");
        Activity dialog = app.settleUntil(DialogThemeActivity.class, 10000);
        assertTrue(app.describe(), app.describe().contains("\"Go to Settings\""));

        dialog.findViewById(R.id.yesButtonSection).performClick();
        // peekNextStartedActivity reads the next started intent without removing it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SettingsActivity_New.class.getName(), next.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void popupSettingOffSilencesMessagesButNotErrors() throws Exception {
        AppDriver app = home();
        SessionState.getInstance().setIsActive(true);
        String deviceId = SessionState.getInstance().getDeviceId(app.current());
        // A settings row for this device is written directly; the test expects it to turn message
        // popups off.
        DbManager.getInstance().insertSettings(deviceId, "false", "false", "true", "true", "true", "false", "0", "20", "false");

        NotificationHandler.routeNotification(app.current(), "Info", "A note", 1, 43, false, "");
        // With popups off, the info message starts nothing, while the error below must still open
        // DialogThemeActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        NotificationHandler.routeNotification(app.current(), "Error", "Storage is full", 9006, 9006, false, "");
        assertEquals(DialogThemeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderWhileInactiveAlsoPostsASummaryThatOpensTheList() throws Exception {
        AppDriver app = home();
        // The app is marked inactive, so the message is expected as a posted notification on
        // channel "112". Its tap opens ListActivity without an "activitytolaunch" extra.
        SessionState.getInstance().setIsActive(false);
        NotificationHandler.routeNotification(app.current(), "Reminder", "Finish the safety course", 14, 44, false, "");

        List<Notification> posted = PushJobsTest.posted();
        assertEquals(1, posted.size());
        assertEquals("112", posted.get(0).getChannelId());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ListActivity.class.getName(), opens.getComponent().getClassName());
        assertFalse(opens.hasExtra("activitytolaunch"));
    }

    @Test
    public void deleteQuestionTellsWhetherToDeleteOrKeep() throws Exception {
        AppDriver app = home();
        SessionState.getInstance().setIsActive(true);
        List<String> heard = new ArrayList<>();
        IntentFilter answers = new IntentFilter("action_delete_content");
        answers.addAction("action_no_delete_content");
        LocalBroadcastManager.getInstance(app.current()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, answers);

        Activity screen = app.current();
        // No is answered first, then yes, which fixes the broadcast order checked at the end. Each
        // pass routes a fresh question and ends its dialog before the next.
        for (int answer : new int[]{R.id.noSection, R.id.yesButtonSection}) {
            NotificationHandler.routeNotification(screen, "Delete", "Delete this video?", 177, answer, false, "");
            Activity dialog = app.settleUntil(DialogThemeActivity.class, 2000);
            dialog.findViewById(answer).performClick();
            assertTrue(dialog.isFinishing());
            // Ending the answered dialog lets the next settleUntil find the new one instead of
            // this one.
            app.end(dialog);
        }
        // LocalBroadcastManager delivers through the main looper, so it is idled before the heard
        // list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(java.util.Arrays.asList("action_no_delete_content", "action_delete_content"), heard);
    }
}
