/*
 * Robolectric test in which the stub backend serves app 25's package failing its checksum. The app
 * deletes the zip, loads no page and shows a reinstall button. Once the package is repaired, that
 * button downloads it again and opens the unpacked index.
 */
package com.drona5;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A zip micro app whose package fails its checksum, and its reinstall. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppReinstallTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void damagedPackageIsDeletedAndTheReinstallDownloadsItAgain() throws Exception {
        AppDriver.useBackend();
        BackendServer.damagePackage("25", true);
        AppDriver app = AppDriver.launch();
        Activity screen = MicroAppUpdatesTest.openZipApp(app, "25");
        View reinstall = screen.findViewById(R.id.btn_reinstall);
        // The button shows only after the download and check finish, so the test waits up to 20000
        // for it.
        AppDriver.waitFor(() -> reinstall.getVisibility() == View.VISIBLE, 20000);
        assertTrue(app.describe(), app.describe().contains("btn_reinstall \"Reinstall\""));
        // The damaged zip must be gone from disk, not left in place.
        assertFalse(new File(screen.getFilesDir(), "dhq/ZIPS/cat25.zip").exists());
        assertNull(AppDriver.pageUrl(screen));

        // The package is repaired before the click so the second download passes the check.
        BackendServer.damagePackage("25", false);
        reinstall.performClick();
        String page = AppDriver.waitForPage(screen, 20000);
        // Version 3 unpacks into cat25_3.
        File index = new File(screen.getFilesDir(), "dhq/ZIPS/cat25_3/index.html");
        assertEquals("file:///" + index.getAbsolutePath() + "?dm_uid=101", page);
    }
}
