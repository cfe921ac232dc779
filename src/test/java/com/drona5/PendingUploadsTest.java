package com.drona5;

import android.content.Intent;
import android.widget.ListView;

import app.db.DbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload manager's pending uploads, in a class (a process) of its own: what an upload leaves behind would reach a next test. */
@RunWith(RobolectricTestRunner.class)
public class PendingUploadsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void aResumedUploadThatFinishesLeavesThePendingUploadsList() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Two paused uploads, as an earlier session left them in the uploads table; the upload manager lists both.
        for (String title : new String[]{"Trip report", "Site notes"}) {
            java.io.File file = new java.io.File(app.current().getFilesDir(), title.replace(' ', '_') + ".pdf");
            java.nio.file.Files.write(file.toPath(), ("%PDF-1.4 " + title).getBytes());
            com.cysaro.dronalite.vo.UploadedVO vo = new com.cysaro.dronalite.vo.UploadedVO();
            vo.setCid(file.getName() + "__1__");
            vo.setType("pdf");
            vo.setFilePath(file.getPath());
            vo.setPercentage(0);
            vo.setJsonObject("{\"type\":\"createContent\",\"data\":{\"content_type\":\"pdf\",\"title\":\"" + title + "\"}}");
            DbManager.getInstance().saveFileUploading(vo);
        }
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("type", "upload");
        app.startOver(new Intent(app.current(), com.cysaro.dronalite.activities.DownloadManagerActivity.class).putExtra("bundle", extras));
        AppDriver.finishBackgroundWork(5000);
        // The first one is resumed from its row's dialog.
        ((ListView) app.current().findViewById(R.id.listView)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resume).performClick();
        // The upload is sent; its record is dropped while the list still holds its row.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !DbManager.getInstance().getUploadedFile("Trip_report.pdf__1__").getCid().isEmpty(); ) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AppDriver.waitFor(() -> !app.describe().contains("Trip report"), 20000);
        assertTrue(app.describe(), app.describe().contains("Site notes"));
        assertEquals("%PDF-1.4 Trip report", new String(BackendServer.file(BackendServer.userContent().get(0).get("file").getAsString())));
    }
}
