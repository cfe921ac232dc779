/*
 * Robolectric test of a zip micro app offered in both production and beta. The app asks which
 * environment to use and loads nothing until one is chosen, then downloads the chosen package and
 * opens its unpacked index page with the user id attached.
 */
package com.drona5;

import android.app.Activity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A zip micro app published in several environments. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppEnvironmentsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void appWithSeveralEnvironmentsAsksWhichAndOpensTheChosenOne() throws Exception {
        AppDriver.useBackend();
        // Adds beta version 5 for app 25 beside production version 3, so the chooser shows both
        // versions.
        BackendServer.addBetaEnvironment("25", "5");
        AppDriver app = AppDriver.launch();
        Activity screen = MicroAppUpdatesTest.openZipApp(app, "25");
        assertTrue(app.describe(), app.describe().contains("tv_id_select_env_text")
                && app.describe().contains("tv_id_prod_version \"3\"") && app.describe().contains("tv_id_beta_version \"5\""));
        // No page is loaded while the chooser is open.
        assertNull(AppDriver.pageUrl(screen));
        screen.findViewById(R.id.ll_id_beta_env).performClick();
        String page = AppDriver.waitForPage(screen, 20000);
        File index = new File(screen.getFilesDir(), "dhq/ZIPS/cat25_5_beta/index.html");
        // The package unpacks into cat<id>_<version>_beta, here cat25_5_beta, and the user id 101
        // is appended as dm_uid.
        assertEquals("file:///" + index.getAbsolutePath() + "?dm_uid=101", page);
        assertTrue(BackendServer.served().contains("25_beta.zip"));
    }
}
