/*
 * Checks pausing and resuming a video download from the downloads screen's row dialog. Instead of
 * running a real save, the test writes the rows a running download leaves in the database, 40
 * percent done and marked active. It then opens the list, pauses through the dialog's resume
 * button, and presses it again to resume until the file is fully fetched into app storage.
 */
package com.drona5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cysaro.dronalite.activities.DownloadManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My downloads: a video download paused and resumed from its row's dialog (a class of its own: FileDownloader keeps process-wide state). */
@RunWith(RobolectricTestRunner.class)
public class DownloadPauseResumeTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void pausesAndResumesAVideoDownloadInMyDownloads() throws Exception {
        // Uses OfflineVideoJobsTest's sign-in helper.
        AppDriver app = OfflineVideoJobsTest.signedIn();
        // A video download under way, as the save left it (its row in the downloads, 40 % done and running).
        String url = "http://" + BackendServer.hostName() + "/media/demo.mp4";
        com.cysaro.dronalite.vo.DataVO video = new com.cysaro.dronalite.vo.DataVO();
        video.setCid("3102");
        video.setType("v");
        video.setTitle("Product Demo");
        video.setOptionalName("Product Demo");
        video.setContentUrl(url);
        // Three records make the download visible: the saveToDownloads row, the downloading row
        // with progress "40" and status "true", and the item's data.
        DbManager.getInstance().insertSaveToDownloads("3102", video, 0, 1);
        DbManager.getInstance().insertVideoDownloading("3102", "40", "true", url);
        DbManager.getInstance().saveData(video);

        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        Activity downloads = app.startOver(new Intent(app.current(), DownloadManagerActivity.class).putExtra("bundle", bundle));
        ListView list = downloads.findViewById(R.id.listView);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);

        // The row's dialog offers pause: the download stops where it is.
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the status is active the dialog's label reads pause; the same resume button pauses
        // and resumes.
        assertEquals(downloads.getString(R.string.pause), ((android.widget.TextView) dialog.findViewById(R.id.resumeText)).getText().toString());
        dialog.findViewById(R.id.resume).performClick();
        // After the pause the status is no longer true but the percentage stays at 40.
        assertFalse(DbManager.getInstance().isVideoDownloadStatusTrue("3102"));
        assertEquals(40, DbManager.getInstance().getDownloadPercentage("3102"));

        // Then resume: the download runs to the end.
        AppDriver.waitFor(() -> list.getChildAt(0) != null, 20000);
        list.getChildAt(0).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Now the label reads resume, because the status was set to not running.
        assertEquals(downloads.getString(R.string.resume), ((android.widget.TextView) dialog.findViewById(R.id.resumeText)).getText().toString());
        dialog.findViewById(R.id.resume).performClick();
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3102") == 100, 20000);
        // The finished video is stored as dhq/Videos/<cid>.mp4 under the files directory.
        assertTrue(new File(downloads.getFilesDir(), "dhq/Videos/3102.mp4").exists());
    }
}
