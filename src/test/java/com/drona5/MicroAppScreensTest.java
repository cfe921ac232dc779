/*
 * Opens the micro-app web screen by three routes and checks the screen type that its intent
 * carries and the page it loads. The routes are the sign-in screen's terms link, a tapped link
 * span after sign-in, and a push tap replayed into a closed app. The push route passes through
 * MPIN creation first, so tapDigits types on the keypad by touch coordinates. Each test starts the
 * stub backend itself, and the @After hook lets background work end before the backend stops.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

import com.cysaro.dronalite.activities.ActionButtonWebview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The micro-app screen's other types, each opened the way the app opens it: the terms page (1), a plain link (3), the status app (5). */
@RunWith(RobolectricTestRunner.class)
public class MicroAppScreensTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void termsLinkOnTheSignInScreenOpensTheTermsPage() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        // The terms link works before sign-in: the launch lands on the sign-in screen that holds
        // it.
        app.current().findViewById(R.id.terms_and_conditions).performClick();
        Activity terms = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), terms instanceof ActionButtonWebview);
        // The default of 0 means that a missing extra fails this check as well as a wrong type
        // does.
        assertEquals(1, terms.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertTrue(AppDriver.pageUrl(terms), AppDriver.pageUrl(terms).startsWith("https://app.example/privacy"));
    }

    /** A plain link (type 3) as a tapped link span in the app's text opens it; nothing in the code sets such a span. */
    @Test
    public void tappedLinkOpensAsAPlainLink() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // The span is clicked directly with a null view; the current activity is the context it
        // starts the screen from.
        new app.widgets.LinkSpan("https://news.field.example/safety-week", app.current()).onClick(null);
        Activity link = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), link instanceof ActionButtonWebview);
        assertEquals(3, link.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertTrue(AppDriver.pageUrl(link), AppDriver.pageUrl(link).startsWith("https://news.field.example/safety-week"));
    }

    @Test
    public void statusPushOpensTheStatusAppWithItsPayload() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("carol@example.com", "carol-pass1");
        // The sign-in's background work ends before the close, so none of it runs on into the next
        // start.
        AppDriver.finishBackgroundWork(5000);
        app.close();

        // The push's tap, as the notification hands it to the splash (the screens the closed app had queued dropped).
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivityNew.class)
                .putExtra("notificationPage", true).putExtra("redirectTo", "openStatusApp").putExtra("cid", "0")
                .putExtra("hidden_payload", "{\"request\":\"77\"}");
        // A new driver stands for the next process, and the tap is started through it the way a
        // launch is.
        app = new AppDriver();
        Activity status = app.startUntil(tap, com.cysaro.dronalite.activities.MPinActivityNew.class, 20000);
        // Carol's channel has MPIN on: the app asks for a new one first, twice, then goes on to the push's page.
        android.view.View keypad = status.findViewById(R.id.create_pass_code_view);
        tapDigits(keypad, "2468");
        tapDigits(keypad, "2468");
        status = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), status instanceof ActionButtonWebview);
        assertEquals(5, status.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertTrue(AppDriver.pageUrl(status), AppDriver.pageUrl(status).startsWith("file:///android_asset/workflowstatusapp/index.html"));
        // The push's hidden_payload reaches the status page unchanged through this static field.
        assertEquals("{\"request\":\"77\"}", AbstractAppPauseActivity.primaryParam);
    }

    /** Taps the digits on an MPIN keypad (3 keys a row, the digits from its second fifth down), as a finger does. */
    private static void tapDigits(android.view.View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // Keys are numbered 0 to 8 for digits 1 to 9 and 10 for 0. For example, '5' is key 4:
            // column 4 % 3 = 1 and row 4 / 3 = 1, so x is 1.5 thirds of the width and y is 2.5
            // fifths of the height. '0' is key 10: middle column, y at 4.5 fifths.
            int key = digit == '0' ? 10 : digit - '1';
            float x = keypad.getWidth() / 3f * (key % 3 + 0.5f);
            float y = keypad.getHeight() / 5f * (key / 3 + 1.5f);
            long now = android.os.SystemClock.uptimeMillis();
            keypad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
            // Idling after each key lets the keypad handle it before the next one comes.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
