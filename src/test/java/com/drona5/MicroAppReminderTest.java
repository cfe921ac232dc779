/*
 * Drives the reminder path end to end. The test signs in, opens a micro app and adds a reminder
 * through the page's DHQReminder call, due three seconds later. It then moves the main looper on
 * until a notification with the reminder's title is posted. That notification's tap intent is
 * replayed into a closed app and must reach the web screen of the same category.
 */
package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cysaro.dronalite.activities.ActionButtonWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A micro app's reminder (DHQReminder): WorkManager runs NotifyWork when it is due, and its notification reopens the app. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppReminderTest {
    @Before
    public void defaultProcess() {
        // As in a new process: the app runs in its default process, where WorkManager runs its work.
        Application app = RuntimeEnvironment.getApplication();
        // Both the application info and Robolectric's process name are set, so code that reads
        // either one sees the default process.
        app.getApplicationInfo().processName = app.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
    }

    @After
    public void stopBackend() {
        // Background work still running gets up to 5 s to end before the backend it talks to is
        // stopped.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void dueReminderPostsItsNotificationWhoseTapOpensTheApp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = MicroAppJobsTest.openMicroApp(app, "alice@example.com", "alice-pass1", "21");
        AppDriver.pageLoaded(screen);
        // The due time is three seconds ahead in local time with no zone: a run at 10:00:00 gives
        // 10:00:03, well inside the 20 s wait below.
        String due = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 3000));
        String added = AppDriver.pageCall(screen, "DHQReminder", "addReminder",
                "[\"r1\",\"Leave\",\"Submit your leave\",\"" + due + "\",\"0\",\"{}\",1]", 8000);
        // A successful reply starts with true; the whole reply serves as the failure message.
        assertTrue(added, added != null && added.startsWith("true,"));

        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification>[] shown = new List[1];
        AppDriver.waitFor(() -> {
            // Each round moves the main looper's clock one second, so work due three seconds out
            // runs within a few rounds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            shown[0] = shadowOf(manager).getAllNotifications();
            return shown[0].stream().anyMatch(n -> "Leave".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))));
        }, 20000);
        Notification reminder = shown[0].stream().filter(n -> "Leave".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        assertEquals("Submit your leave", String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The last intent saved in the content intent is the one a tap starts.
        Intent[] tap = shadowOf(reminder.contentIntent).getSavedIntents();
        // Closing first makes the tap open the app cold, as a tap after the process has ended
        // does.
        app.close();
        Activity opened = new AppDriver().startUntil(tap[tap.length - 1], ActionButtonWebview.class, 15000);
        assertTrue(opened instanceof ActionButtonWebview);
        // "21" is the category the micro app was opened with at the start.
        assertEquals("21", opened.getIntent().getStringExtra("catId"));
    }
}
