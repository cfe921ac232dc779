/*
 * Drives the app against BackendServer to check how shared text and links enter through
 * SplashScreenActivityNew. The share helper builds an ACTION_SEND text intent aimed at the splash
 * screen. Each test either starts signed out, so the share waits in SessionState until sign-in, or
 * signs in first and closes the app so the next start finds a stored session. Outcomes are read
 * from BackendServer's record of shared links and served pages.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Shared into the app: text from another app (ACTION_SEND) is posted to the user's feed; a link (VIEW) opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {
    @After
    public void stopBackend() {
        // Background work is drained before the server stops, so no late request from this test
        // reaches a stopped server.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivityNew.class.getName());
    }

    @Test
    public void sharedLinkIsKeptThroughSignInAndThenPosted() throws Exception {
        AppDriver.useBackend();
        AppDriver app = new AppDriver();
        app.start(share("Worth a read: https://news.example/launch"));

        assertTrue(app.describe(), app.current() instanceof DronaLoginActivityOpen);
        // The test expects the URL to be cut out of the shared text and the rest, trailing space
        // included, kept as the title.
        assertEquals("https://news.example/launch", SessionState.getInstance().getShareToFeed().getUrl());
        assertEquals("Worth a read: ", SessionState.getInstance().getShareToFeed().getTitle());
        app.signIn("alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(3000);

        // The server records a share as URL, space, title, under "101", the id getUserId reports
        // for alice. Once posted, the pending share is expected to read "".
        assertEquals(java.util.Collections.singletonList("https://news.example/launch Worth a read: "), BackendServer.sharedLinks("101"));
        assertEquals("", SessionState.getInstance().getShareToFeed().getUrl());
    }

    @Test
    public void signedInUsersShareIsPostedAtOnce() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        app.settle(3000);
        AppDriver.finishBackgroundWork(3000);
        app.close();
        // Count of requests served so far; the final check looks only at requests made after this
        // point.
        int served = BackendServer.served().size();

        app = new AppDriver();
        Activity splash = app.start(share("https://news.example/q3"));
        AppDriver.finishBackgroundWork(3000);

        assertTrue(app.describe(), splash instanceof SplashScreenActivityNew && splash.isFinishing());
        assertEquals(java.util.Collections.singletonList("https://news.example/q3 "), BackendServer.sharedLinks("101"));
        List<String> since = BackendServer.served().subList(served, BackendServer.served().size());
        // No GetAppMeta.aspx request after the share means no home screen opened: the splash
        // posted the share and finished by itself.
        assertFalse(since.toString(), since.contains("GetAppMeta.aspx"));
    }

    @Test
    public void deepLinkOpensThePageItNames() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        app.settle(3000);
        AppDriver.finishBackgroundWork(3000);
        app.close();

        app = new AppDriver();
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/news/42"))
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivityNew.class.getName()));
        // Waits up to 20000 ms for the web page screen, which must receive the link unchanged as
        // its "url" extra.
        Activity page = app.settleUntil(ActionButtonWebview.class, 20000);

        assertTrue(app.describe(), page instanceof ActionButtonWebview);
        assertEquals("https://app.example/news/42", page.getIntent().getStringExtra("url"));
    }
}
