/*
 * Tests saving a PDF offline end to end: the item is opened through Utils.openContentByType, the
 * download queue fetches the file into app storage, the save is recorded on the server and in the
 * local saveToDownloads table, and the item is then listed, opened and deleted in the downloads
 * screen. The content helper builds a DataVO whose content and audio URLs point at the stub
 * backend's file path, and signedIn clears the queue singleton before sign-in so each test gets a
 * new queue.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Saving content offline (the detail screen's save, the download queue over FileDownloader) and My downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    private static DataVO content(String cid, String type, String title, String file) {
        DataVO vo = new DataVO();
        vo.setCid(cid);
        vo.setType(type);
        vo.setTitle(title);
        vo.setOptionalName(title);
        // Content and audio URLs are both the stub's file URL, so whichever one is downloaded, the
        // backend serves it.
        vo.setContentUrl("http://" + BackendServer.hostName() + "/files/" + file);
        vo.setAudioUrl(vo.getContentUrl());
        return vo;
    }

    /** Signs alice in with a fresh download queue and FileDownloader's service bound. */
    static AppDriver signedIn() throws Exception {
        AppDriver.useBackend();
        // Cleared before launch so the app builds a new queue rather than reusing one holding
        // another test's downloads.
        app.download2.DownloadQueueManager.instance = null;
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // FileDownloader's download service, bound by the app as Android binds it.
        AppDriver.serveBinds(FileDownloadService.SeparateProcessService.class);
        return app;
    }

    @Test
    public void savesAPdfFromItsDetailScreenThenOpensAndDeletesItInMyDownloads() throws Exception {
        AppDriver app = signedIn();
        Activity home = app.current();
        DataVO pdf = content("3101", "pdf", "Price Guide", "guide.pdf");
        // As the app opens a saved PDF item.
        SessionState.getInstance().setCurrentCid(pdf.getCid());
        SessionState.getInstance().setData(pdf);
        Utils.openContentByType(null, pdf, 0, home, false, false, "");
        // openContentByType only requests the start; the intent is taken from the shadow
        // application and launched through the driver.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfViewerScreen.class.getName(), open.getComponent().getClassName());
        Activity viewer = app.startOver(open);
        File file = new File(viewer.getFilesDir(), "dhq/PDF/3101.pdf");
        // A stored percentage of 100 marks the download complete before the file is checked.
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3101") == 100, 20000);
        assertTrue(file.exists());

        // The save is recorded both on the server for user 101 and in the local saveToDownloads
        // table, and both are waited for.
        viewer.findViewById(R.id.downloadSection).performClick();
        AppDriver.waitFor(() -> BackendServer.savedBy("101").contains("3101"), 20000);
        AppDriver.waitFor(() -> DbManager.getInstance().recordExists("3101", "saveToDownloads", "_cid"), 20000);

        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        // The bundle's type download selects the downloads list.
        Activity downloads = app.startOver(new Intent(viewer, DownloadManagerActivity.class).putExtra("bundle", bundle));
        ListView list = downloads.findViewById(R.id.listView);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        assertTrue(app.describe(), app.describe().contains("Price Guide"));

        // A row opens the action dialog; open starts the content's detail screen.
        list.getChildAt(0).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.open).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CMSDetailAudioActivity.class.getName(), opened.getComponent().getClassName());
        // Opening from the row also puts the row's item into the session as its current data.
        assertEquals("3101", SessionState.getInstance().getData().getCid());

        // Delete: the rows and the server's saved record go (only media files are removed with them).
        list.getChildAt(0).performClick();
        // In the row dialog, the cancel button is the delete action.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        AppDriver.waitFor(() -> !BackendServer.savedBy("101").contains("3101"), 20000);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 0, 20000);
        assertFalse(DbManager.getInstance().recordExists("3101", "saveToDownloads", "_cid"));
        assertFalse(DbManager.getInstance().recordExists("3101", "video_downloading_table", "_videocid"));
    }
}
