/*
 * Checks the chain that starts when the app is told it was replaced by a new version. The
 * broadcast queues ZipDownloadService and AppDriver.runQueuedWork runs it. The package for
 * category "25" then downloads, and its isDownloadZip flag clears in the session meta. Robolectric
 * only records started services, so the test finds the InsertInDataBaseService start request and
 * runs that service itself. Afterwards the meta saved in DbManager must show the flag cleared as
 * well.
 */
package com.drona5;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.InsertInDataBaseService;
import com.cysaro.dronalite.services.ZipDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background zip download: after the app is updated, the micro-app packages still to download are fetched and the meta saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.JobWork.class)
public class ZipDownloadJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void appUpdateDownloadsTheMissingPackagesAndSavesTheMeta() throws Exception {
        DownloadJobsTest.signedIn();
        Application context = RuntimeEnvironment.getApplication();
        assertTrue(Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "25").isDownloadZip());

        // As the system tells the app it was replaced by a new version.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled so the receiver runs, and the first queued work run must be
        // ZipDownloadService.
        assertEquals(ZipDownloadService.class, AppDriver.runQueuedWork().get(0));

        AppDriver.waitFor(() -> !Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "25").isDownloadZip(), 20000);
        // The finished package's download row is cleared, as the code does for zips.
        assertFalse(DbManager.getInstance().recordExists("cat25", "video_downloading_table", "_videocid"));
        assertTrue(new File(context.getFilesDir(), "dhq/ZIPS/cat25.zip").length() > 0);
        Intent insert = shadowOf(context).getNextStartedService();
        // Other services started meanwhile are skipped until the InsertInDataBaseService request
        // is found.
        while (insert != null && !InsertInDataBaseService.class.getName().equals(insert.getComponent().getClassName())) {
            insert = shadowOf(context).getNextStartedService();
        }
        // The recorded intent is replayed into a built service; startCommand passes flags 0 and
        // start id 1.
        Robolectric.buildService(InsertInDataBaseService.class, insert).create().startCommand(0, 1);
        // The saved meta is written by the service in the background, so the test polls for up to
        // 20000 ms.
        AppDriver.waitFor(() -> !Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "25").isDownloadZip(), 20000);
        assertFalse(Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "25").isDownloadZip());
    }
}
