/*
 * Robolectric tests of the signed-in home and the pages it opens, against the stub backend: the
 * app catalogue opened for one app, and the channel banner shown on a later launch. Users sign in
 * through HomeJobsTest.signedInHome. nextLaunchWithBanner closes that first run and launches
 * again, and banner looks up the fragment by its tag "Banner". Results are read from web views: a
 * page call's return string, and the last URL loaded or JavaScript evaluated.
 */
package com.drona5;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.HomePackageActivity;
import app.core.SessionState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.slideshow.BannerFragment;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app catalogue: a grid app's details page, whose getAppDetails call without an id answers for the app it was opened for. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void catalogueOpenedForAnAppAnswersGetAppDetailsForThatApp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity home = HomeJobsTest.signedInHome(app, "alice@example.com", "alice-pass1");

        // The grid's long press on an app
        Utils.openAppDetails(Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "21"), home);
        Activity catalogue = app.settleUntil(HomePackageActivity.class, 20000);
        assertNotSame(home, catalogue);
        // waitForPage returns the URL the catalogue's web view ended on, which must be the bundled
        // catalogue page.
        assertEquals("file:///android_asset/appcatalogue/index.html", AppDriver.waitForPage(catalogue, 20000));

        // The argument array is empty, so no app id is given and the answer has to come from the
        // app the catalogue was opened for.
        String result = AppDriver.pageCall(catalogue, "DronaHQApp", "getAppDetails", "[]", 20000);
        assertTrue(String.valueOf(result), result != null && result.startsWith("true,"));
        // The result reads like "true,[{...}]". The text between the first '[' and the last ']' is
        // parsed as one JSON object, for example {"app_name":"Leave Request",...}.
        assertEquals("Leave Request", new JSONObject(result.substring(result.indexOf('[') + 1, result.lastIndexOf(']'))).getString("app_name"));
        // The selected category is read statically from BannerFragment and must still be the
        // category opened above.
        assertEquals("21", BannerFragment.getSelectedCategory().getCategoryId());
    }

    @Test
    public void bannerShownAgainAfterTheAppWasInTheBackgroundTellsItsPageOfAProfileUpdate() throws Exception {
        AppDriver next = nextLaunchWithBanner();
        Activity home = next.current();
        BannerFragment banner = banner(home);
        // One trip to the background and back, so the banner fragment goes through a stop and a
        // start before the broadcast arrives.
        next.sendToBackground();
        next.bringToForeground();

        // As the profile screen does once a new picture is uploaded
        Utils.sendLocalBroadcast("profileImageUpdate", home, null);
        // Local broadcasts are delivered through the main looper, so it is idled before the web
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');",
                shadowOf((android.webkit.WebView) banner.webView.getView()).getLastLoadedUrl());
    }

    @Test
    public void nextLaunchShowsTheChannelBannerWithTheUserIdAndSkipLeavesTheHome() throws Exception {
        AppDriver next = nextLaunchWithBanner();
        Activity home = next.current();
        BannerFragment banner = banner(home);
        // The banner URL carries the signed-in user's id as dm_uid; here it is 96 for Ian.
        assertEquals("https://news.field.example/safety-week?dm_uid=96", banner.url);

        banner.skipButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skip takes the banner fragment away but leaves the home activity running, with homeFrame
        // hidden.
        assertFalse(home.isFinishing());
        assertEquals(null, home.getFragmentManager().findFragmentByTag("Banner"));
        assertEquals(View.GONE, ((HomePackageActivity) home).homeFrame.getVisibility());
        // The home's page, in front again, is the one told of sync progress.
        new DronaHQ().sendSyncEvent("upload", "complete", "0");
        // waitFor polls for up to 20000 ms, because the sync event reaches the page
        // asynchronously.
        AppDriver.waitFor(() -> String.valueOf(shadowOf(AppDriver.webView(home)).getLastEvaluatedJavascript()).contains("dronahq.sync.upload"), 20000);
    }

    /** Ian signed in once, then the app launched again: its home shows the channel's banner. */
    private static AppDriver nextLaunchWithBanner() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        HomeJobsTest.signedInHome(app, "ian@example.com", "ian-pass1");
        // Background work from the first run finishes before close, so the second launch starts
        // from what that run saved.
        AppDriver.finishBackgroundWork(3000);
        app.close();

        AppDriver next = AppDriver.launch();
        Activity home = next.settleUntil(HomePackageActivity.class, 20000);
        assertTrue(next.describe(), home instanceof HomePackageActivity);
        // Idling lets the fragment transaction that adds the banner commit before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.describe(), banner(home) != null);
        return next;
    }

    private static BannerFragment banner(Activity home) {
        return (BannerFragment) home.getFragmentManager().findFragmentByTag("Banner");
    }
}
