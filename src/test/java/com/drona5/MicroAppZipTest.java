/*
 * Follows a zip micro app's first open. The screen shows the download text, then loads the
 * unpacked index.html from the app's files folder with a dm_uid query; by then the zip is removed
 * and the category no longer flags a download. A second open from the home must load the same page
 * without the backend serving the zip again.
 */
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

/** A zip micro app's first and second open (a class of its own: FileDownloader's process-wide state serves one download test a JVM). */
@RunWith(RobolectricTestRunner.class)
public class MicroAppZipTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void zipMicroAppIsDownloadedCheckedUnpackedAndLoadedThenOpensFromItsFolder() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = MicroAppUpdatesTest.openZipApp(app, "25");
        // The first screen shows the download text before any page is loaded.
        assertTrue(app.describe(), app.describe().contains("Downloading..."));

        String page = AppDriver.waitForPage(screen, 20000);
        java.io.File index = new java.io.File(screen.getFilesDir(), "dhq/ZIPS/cat25_3/index.html");
        assertEquals("file:///" + index.getAbsolutePath() + "?dm_uid=101", page);
        String html = new String(java.nio.file.Files.readAllBytes(index.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Field Survey</h1>") && html.contains("Sentry.setTag('micro_app_id', '25')"));
        // The downloaded zip is deleted once its content is unpacked.
        assertTrue(!new java.io.File(screen.getFilesDir(), "dhq/ZIPS/cat25.zip").exists());
        assertTrue(!Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "25").isDownloadZip());
        // This count of zip downloads is the baseline; the second open must not raise it.
        int downloads = java.util.Collections.frequency(BackendServer.served(), "25.zip");

        screen.finish();
        // The shortcut opens from the home screen that MicroAppJobsTest keeps in its static field.
        Utils.openMicroAppShortcut(MicroAppJobsTest.home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "25"));
        Activity again = app.settleUntil(ActionButtonWebview.class, 15000);
        assertTrue(app.describe(), again instanceof ActionButtonWebview && again != screen);
        assertEquals(page, AppDriver.waitForPage(again, 15000));
        assertEquals(downloads, java.util.Collections.frequency(BackendServer.served(), "25.zip"));
    }
}
