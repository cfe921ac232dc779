/*
 * Covers a zip micro app's update offer across restarts. After installed version 3 opens, the stub
 * backend publishes version 4 as optional, and nextStart restarts the app so that its start-up
 * sync learns of it. Skip keeps the installed page, and a later Download loads version 4 and
 * deletes version 3's folder. A forced version 5 opens with no offer at all. app(appId) reads the
 * category from the current session meta on every call, so it sees each sync's changes; openZipApp
 * is shared with MicroAppZipTest.
 */
package com.drona5;

import android.app.Activity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.vo.CategoryVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.core.SessionState;
import app.net.tasks.ApiClient;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Zip micro apps beyond their first open: optional updates; a damaged package and its reinstall, and environments in
 * their own classes (each download test runs in a JVM of its own: FileDownloader keeps process-wide state).
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAppUpdatesTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signs in and opens a zip micro app, the app's download service answering its bind as on a device. */
    static Activity openZipApp(AppDriver app, String appId) {
        AppDriver.serveBinds(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class);
        return MicroAppJobsTest.openMicroApp(app, "alice@example.com", "alice-pass1", appId);
    }

    /** The app with the given id in the meta the app holds. */
    private static CategoryVO app(String appId) {
        return Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), appId);
    }

    /**
     * The user closes the app and starts it again, a new process: the home that CustomHomeScreenActivity starts once the
     * sign-in's sync ends (queued, not followed) goes with the closed app, as does the time of its last knowledge-base
     * sync, so the next start's own start-up brings the published package. Returns the driver of the next start, on its home.
     */
    private static AppDriver nextStart(AppDriver app) {
        app.close();
        // Every queued start is drained, so none of the closed app's screens is mistaken for one
        // of the next start's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped with the closed app
        }
        // A last-sync time of zero makes the next start treat the knowledge base as never synced,
        // so it syncs again.
        org.robolectric.util.ReflectionHelpers.setStaticField(ApiClient.class, "lastKnowledgeBaseSync", 0L);
        AppDriver next = AppDriver.launch();
        next.settleUntil(HomePackageActivity.class, 20000);
        return next;
    }

    @Test
    public void optionalUpdateCanBeSkippedForTheInstalledVersionOrInstalledAndAForcedOneCannot() throws Exception {
        AppDriver.useBackend();
        AppDriver first = AppDriver.launch();
        Activity screen = openZipApp(first, "25");
        String installed = AppDriver.waitForPage(screen, 20000);
        assertTrue(installed, installed.contains("/cat25_3/index.html"));
        BackendServer.publishPackage("25", "4", "OPT");

        AppDriver app = nextStart(first);
        Activity home = app.current();
        // The version code changes only once the start-up sync has stored the new meta; the
        // shortcut is opened only after that.
        AppDriver.waitFor(() -> "4".equals(app("25").getZipVersionCode()), 20000);
        Utils.openMicroAppShortcut(home, app("25"));
        Activity offer = app.settleUntil(ActionButtonWebview.class, 15000);
        assertTrue(app.describe(), app.describe().contains("aboutThisAppButton") && app.describe().contains("skipDownloadButton"));
        // An optional update shows both buttons, and the about button's label reads Download.
        assertEquals("Download", ((android.widget.TextView) offer.findViewById(R.id.aboutThisAppButton)).getText().toString());
        offer.findViewById(R.id.skipDownloadButton).performClick();
        // Skip loads exactly the version 3 page that was installed.
        assertEquals(installed, AppDriver.waitForPage(offer, 20000));

        // Finishing the offer screen makes the next shortcut open start a new screen, which the
        // check below confirms.
        offer.finish();
        Utils.openMicroAppShortcut(home, app("25"));
        Activity again = app.settleUntil(ActionButtonWebview.class, 15000);
        assertTrue(again != offer);
        again.findViewById(R.id.aboutThisAppButton).performClick();
        String updated = AppDriver.waitForPage(again, 20000);
        // The updated page lies in version 4's folder and has the same query as the first open.
        assertTrue(updated, updated.endsWith("/cat25_4/index.html?dm_uid=101"));
        // Once version 4 is in place, version 3's folder is gone.
        assertFalse(new File(again.getFilesDir(), "dhq/ZIPS/cat25_3").exists());

        // A forced update offers neither Skip nor Download: it downloads and opens the new version.
        BackendServer.publishPackage("25", "5", "FORCE");
        AppDriver last = nextStart(app);
        // This is the same wait as for version 4, now for version 5 of the next start's meta.
        AppDriver.waitFor(() -> "5".equals(app("25").getZipVersionCode()), 20000);
        Utils.openMicroAppShortcut(last.current(), app("25"));
        Activity forced = last.settleUntil(ActionButtonWebview.class, 15000);
        assertFalse(last.describe(), last.describe().contains("aboutThisAppButton") || last.describe().contains("skipDownloadButton"));
        String forcedPage = AppDriver.waitForPage(forced, 20000);
        assertTrue(forcedPage, forcedPage.endsWith("/cat25_5/index.html?dm_uid=101"));
    }

}
