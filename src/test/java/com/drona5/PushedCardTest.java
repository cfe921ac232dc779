/*
 * Drives the app against the stub backend to check how one pushed item is shown. The test signs a
 * user in and waits for the home screen. It then hands home a hand-built intent carrying push-tap
 * extras and waits for NotificationActivity. The card's text is polled because it fills in only
 * after the backend answers; the served-request log then confirms the contentaction.aspx call.
 * Teardown waits for background work before stopping the server, so pending calls still reach the
 * stub.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NotificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One pushed card: a push tap that lands on home opens the inbox, which shows the pushed content alone (NotificationActivity). */
@RunWith(RobolectricTestRunner.class)
public class PushedCardTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void pushedContentIsShownAsOneCardThatOpensTheContent() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        HomePackageActivity home = (HomePackageActivity) app.settleUntil(HomePackageActivity.class, 20000);
        // The extras mirror a push tap: the notificationPage flag, the content id and the message
        // text.
        Intent tap = new Intent();
        tap.putExtra("notificationPage", true);
        tap.putExtra("cid", "1002");
        tap.putExtra("message", "A new video");
        tap.putExtra("redirectTo", "");
        home.handleNotificationIntent(tap);
        NotificationActivity card = (NotificationActivity) app.settleUntil(NotificationActivity.class, 20000);
        // Polls for up to 30 seconds, settling 50 ms per pass, until the card's container shows
        // the title.
        long end = System.currentTimeMillis() + 30000;
        while (!AppDriver.texts(card.findViewById(R.id.convertViewContainer)).contains("Launch event video") && System.currentTimeMillis() < end) {
            app.settle(50);
        }
        // Reads the text again after the loop because the loop also ends on timeout; the text
        // becomes the assertion message.
        String shown = AppDriver.texts(card.findViewById(R.id.convertViewContainer));
        assertTrue(shown, shown.contains("Launch event video"));
        assertTrue(BackendServer.served().contains("contentaction.aspx"));

        card.findViewById(R.id.convertView).performClick();
        Activity detail = app.settle(5000);
        // After the tap, the top screen must be neither the inbox nor a list, so the card opened
        // the content itself.
        assertFalse(detail.getClass().getName(), detail instanceof NotificationActivity || detail instanceof ListActivity);
    }
}
