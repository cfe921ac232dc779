package com.drona5;

import android.app.Activity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.SessionState;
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

    /** Signs the user in and opens the micro app with the given id as home, folders and search do. */
    static Activity openMicroApp(AppDriver app, String email, String password, String appId) {
        Activity home = app.signIn(email, password);
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), appId));
        return app.settleUntil(ActionButtonWebview.class, 5000);
    }

    /** Waits (running the main thread) until the backend has served the page. */
    static boolean served(String page, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (BackendServer.served().contains(page)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void webMicroAppLoadsItsUrlWithTheUserAndPostsTheTimeSpentOnStop() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = openMicroApp(app, "alice@example.com", "alice-pass1", "21");
        assertTrue(app.describe(), screen instanceof ActionButtonWebview);

        assertEquals("https://forms.sales.example/leave?dm_uid=101", AppDriver.pageLoaded(screen));
        assertTrue(app.describe(), app.describe().contains("\"Leave Request\""));

        app.sendToBackground();
        assertTrue(BackendServer.served().toString(), served("TimeSpent.aspx", 5000));
    }
}
