/*
 * Robolectric tests of notifications tied to micro apps. A page schedules a local notification
 * through the plugin bridge, and the notification is then tapped and dismissed; the same is done
 * from an app inside a folder. A push payload is turned into a notification, and the thermal
 * printer plugin's refusals are checked. The tests reuse helpers from other test classes to sign
 * in and open apps, and read posted notifications through PushJobsTest.posted.
 */
package com.drona5;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;

import org.apache.cordova.localnotification.notification.Manager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications a micro app's page posts (local-notification plugin) and Upshot pushes. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppNotificationsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void localNotificationTapOpensTheMicroAppAndDismissClearsIt() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = MicroAppJobsTest.openMicroApp(app, "alice@example.com", "alice-pass1", "21");
        AppDriver.pageLoaded(screen);
        // The plugin is called from the page, with 8000 as the wait limit; its reply must start
        // with true, as a successful schedule answers.
        String result = AppDriver.pageCall(screen, "LocalNotification", "schedule",
                "[{\"id\":7,\"title\":\"Leave approved\",\"text\":\"Enjoy your days off\"}]", 8000);
        assertTrue(result, result.startsWith("true,"));

        List<Notification> shown = PushJobsTest.posted();
        assertEquals(1, shown.size());
        assertEquals("Leave approved", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent opens a new web screen for the app, carrying catId 21.
        shown.get(0).contentIntent.send();
        Activity opened = app.settleUntil(ActionButtonWebview.class, 15000);
        assertNotSame(screen, opened);
        assertEquals("21", opened.getIntent().getStringExtra("catId"));

        // Dismissing removes both the posted notification and the options the plugin stored for
        // it.
        shown.get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PushJobsTest.posted().size());
        assertEquals(0, Manager.getInstance(screen).getOptions().size());
    }

    @Test
    public void localNotificationFromAnAppInAFolderOpensThatApp() throws Exception {
        AppDriver app = HomeJobsTest.signedInThenClosed();
        // The app opened from its folder, as HomeJobsTest opens it.
        Intent search = HomeJobsTest.toSplash().setAction("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Tools");
        // A search action with the query Tools opens the folder dialog, and its first grid item is
        // the app inside.
        android.widget.GridView grid = app.startUntil(search, CategoryDialogThemeActivity.class, 20000).findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        Activity screen = app.settleUntil(ActionButtonWebview.class, 20000);
        AppDriver.pageLoaded(screen);
        String result = AppDriver.pageCall(screen, "LocalNotification", "schedule",
                "[{\"id\":8,\"title\":\"Prices updated\",\"text\":\"See the new list\"}]", 8000);
        assertTrue(result, result.startsWith("true,"));

        PushJobsTest.posted().get(0).contentIntent.send();
        Activity opened = app.settleUntil(ActionButtonWebview.class, 15000);
        assertNotSame(screen, opened);
        // As the folder screen passes them: catId the folder, folderCategoryId the app.
        assertEquals("23", opened.getIntent().getStringExtra("catId"));
        assertEquals("24", opened.getIntent().getStringExtra("folderCategoryId"));
        // The app reopened from the notification still loads its own page.
        String page = AppDriver.waitForPage(opened, 15000);
        assertTrue(page, page.startsWith("https://tools.sales.example/prices"));
    }

    @Test
    public void upshotPushBecomesANotification() throws Exception {
        AppDriver.useBackend();
        AppDriver.launch().signIn("alice@example.com", "alice-pass1");
        Map<String, String> data = new HashMap<>();
        // The bk entry carries the campaign as a JSON string, while title and message become the
        // notification's title and text.
        data.put("bk", "{\"campaign\":\"c1\"}");
        data.put("title", "Spring offer");
        data.put("message", "Open the catalogue");
        AppDriver.deliverPush(data);

        List<Notification> shown = PushJobsTest.posted();
        assertEquals(1, shown.size());
        assertEquals("Spring offer", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open the catalogue", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /**
     * The thermal printer, called as the main plugin's dispatch does: with no paired printer it says so; while a print
     * runs (the busy flag) a new print is refused as busy (a page sees the constructor's answer, which comes first).
     */
    @Test
    public void thermalPrinterRefusesWhileBusyAndWithoutAPairedPrinter() throws Exception {
        List<String> answers = new java.util.ArrayList<>();
        // Collects each result message in arrival order, so the test can check the whole sequence
        // of answers.
        org.apache.cordova.CallbackContext callback = new org.apache.cordova.CallbackContext("printer", null) {
            @Override
            public void sendPluginResult(org.apache.cordova.PluginResult result) {
                answers.add(result.getMessage());
            }
        };
        // The constructor answers through the callback too, and with no paired printer that answer
        // comes first.
        org.apache.cordova.thermalprinter.ThermalPrinter printer =
                new org.apache.cordova.thermalprinter.ThermalPrinter(RuntimeEnvironment.getApplication(), callback);
        // The shared static busy flag is set only around the first print and cleared in finally,
        // so a failure cannot leave it set for other tests.
        com.cysaro.cordova.dronahq.DronaHQ.isPrinting = true;
        try {
            printer.printWithThermalPrinter(RuntimeEnvironment.getApplication(), new org.json.JSONArray("[\"Receipt\"]"), callback);
        } finally {
            com.cysaro.cordova.dronahq.DronaHQ.isPrinting = false;
        }
        printer.printWithThermalPrinter(RuntimeEnvironment.getApplication(), new org.json.JSONArray("[\"Receipt\"]"), callback);
        // Three answers in order: the constructor's not-paired message, the busy refusal, then not
        // paired again once the flag is cleared.
        assertEquals(3, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("Printer is not connected or paired"));
        assertTrue(answers.get(1), answers.get(1).contains("Printer is busy"));
        assertTrue(answers.get(2), answers.get(2).contains("Printer is not connected or paired"));
    }
}
