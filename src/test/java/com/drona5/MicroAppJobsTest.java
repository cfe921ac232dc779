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

    /** The home screen the user signed in to. */
    static Activity home;

    /** Signs the user in and opens the micro app with the given id as home, folders and search do. */
    static Activity openMicroApp(AppDriver app, String email, String password, String appId) {
        home = app.signIn(email, password);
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

    /** Signs in and opens the zip micro app "Field Survey" (25), its package served by the backend stand-in. */
    private static Activity openZipApp(AppDriver app) {
        // The app's download service (FileDownloader's, in the manifest) answers the app's bind as on a device.
        AppDriver.serveBinds(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class);
        return openMicroApp(app, "alice@example.com", "alice-pass1", "25");
    }

    private static int count(java.util.List<String> list, String item) {
        return java.util.Collections.frequency(list, item);
    }

    @Test
    public void zipMicroAppIsDownloadedCheckedUnpackedAndLoadedThenOpensFromItsFolder() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = openZipApp(app);
        assertTrue(app.describe(), app.describe().contains("Downloading..."));

        String page = AppDriver.waitForPage(screen, 20000);
        java.io.File index = new java.io.File(screen.getFilesDir(), "dhq/ZIPS/cat25_3/index.html");
        assertEquals("file:///" + index.getAbsolutePath() + "?dm_uid=101", page);
        String html = new String(java.nio.file.Files.readAllBytes(index.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Field Survey</h1>") && html.contains("Sentry.setTag('micro_app_id', '25')"));
        assertTrue(!new java.io.File(screen.getFilesDir(), "dhq/ZIPS/cat25.zip").exists());
        assertTrue(!Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "25").isDownloadZip());
        int downloads = count(BackendServer.served(), "25.zip");

        screen.finish();
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "25"));
        Activity again = app.settleUntil(ActionButtonWebview.class, 5000);
        assertTrue(again != screen);
        assertEquals(page, AppDriver.waitForPage(again, 5000));
        assertEquals(downloads, count(BackendServer.served(), "25.zip"));
    }

    @Test
    public void zipMicroAppWithABadChecksumIsDeletedAndOffersAReinstall() throws Exception {
        AppDriver.useBackend();
        BackendServer.setPackageChecksum("25", "0000000000000000000000000000000000000000");
        AppDriver app = AppDriver.launch();
        Activity screen = openZipApp(app);
        long end = System.currentTimeMillis() + 20000;
        while (screen.findViewById(R.id.btn_reinstall).getVisibility() != android.view.View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(app.describe(), app.describe().contains("btn_reinstall"));
        assertTrue(!new java.io.File(screen.getFilesDir(), "dhq/ZIPS/cat25.zip").exists());
        assertEquals(null, AppDriver.pageUrl(screen));
    }
}
