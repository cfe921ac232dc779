package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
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
        vo.setContentUrl("http://" + BackendServer.hostName() + "/files/" + file);
        vo.setAudioUrl(vo.getContentUrl());
        return vo;
    }

    private static AppDriver signedIn() throws Exception {
        AppDriver.useBackend();
        app.download2.DownloadQueueManager.instance = null;
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // FileDownloader's download service, bound by the app as Android binds it.
        AppDriver.serveBinds(FileDownloadService.SeparateProcessService.class);
        return app;
    }

    @Test
    public void savesAPdfFromItsDetailScreenAndListsItInMyDownloads() throws Exception {
        AppDriver app = signedIn();
        Activity home = app.current();
        DataVO pdf = content("3101", "pdf", "Price Guide", "guide.pdf");
        // As the app opens a saved PDF item.
        SessionState.getInstance().setBaseUrl(pdf.getCid());
        SessionState.getInstance().setData(pdf);
        Utils.openContentByType(null, pdf, 0, home, false, false, "");
        Intent open = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfViewerScreen.class.getName(), open.getComponent().getClassName());
        Activity viewer = app.startOver(open);
        File file = new File(viewer.getFilesDir(), "dhq/PDF/3101.pdf");
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3101") == 100, 8000);
        assertTrue(file.exists());

        viewer.findViewById(R.id.downloadSection).performClick();
        AppDriver.waitFor(() -> BackendServer.savedBy("101").contains("3101"), 5000);
        AppDriver.waitFor(() -> DbManager.getInstance().recordExists("3101", "saveToDownloads", "_cid"), 5000);

        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        Activity downloads = app.startOver(new Intent(viewer, DownloadManagerActivity.class).putExtra("bundle", bundle));
        ListView list = downloads.findViewById(R.id.listView);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        assertTrue(app.describe(), app.describe().contains("Price Guide"));
    }
}
