/*
 * Drives the app under Robolectric to save content offline. A signed-in user on the "Product News"
 * category picks a quality for a video and then saves a PDF. Both saves are followed through the
 * database's download percentage, the file on disk and the server's record. The downloads screen
 * must then list both, and deleting the video there must leave only the PDF. A second test checks
 * the two refusals of the download button, a cellular setting and no network. Neither refusal may
 * open the quality dialog or record a save.
 */
package com.drona5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video saved offline through the quality dialog, beside a PDF in My downloads. */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideoJobsTest {
    @After
    public void stopBackend() {
        // Background work is drained before the server stops, so no download or request is still
        // running when it goes away.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * Both tests start here, and it returns a driver already showing the "Product News" category.
     */
    static AppDriver signedIn() throws Exception {
        // Reports external storage as mounted for any check the app makes before saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the static queue manager so a queue left by an earlier test in the same JVM is
        // not reused.
        app.download2.DownloadQueueManager.instance = null;
        AppDriver app = FeedJobsTest.openCategory("Product News");
        // FileDownloader's download service, bound by the app as Android binds it.
        AppDriver.serveBinds(FileDownloadService.SeparateProcessService.class);
        return app;
    }

    @Test
    public void savesAVideoThroughTheQualityDialogBesideAPdfAndDeletingItThereLeavesThePdf() throws Exception {
        AppDriver app = signedIn();
        Activity video = FeedJobsTest.tapRow(app, "3102");
        assertTrue(app.describe(), video instanceof VideoPlayerScreen);
        video.findViewById(R.id.inside_downloadSection).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        ListView options = quality.findViewById(R.id.listView);
        // Three quality options are expected; the failure message lists the option texts if the
        // count differs.
        assertTrue(AppDriver.texts(options), options.getAdapter().getCount() == 3);
        // Tapping the dialog's type view starts the download; completion is seen only through the
        // database percentage, polled for up to 20 seconds.
        quality.findViewById(R.id.type).performClick();
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3102") == 100, 20000);
        // The file lands under the app's internal files directory at dhq/Videos/<cid>.mp4, and the
        // server lists the save for user 101.
        assertTrue(new File(video.getFilesDir(), "dhq/Videos/3102.mp4").exists());
        assertTrue(BackendServer.savedBy("101").contains("3102"));

        // The PDF, saved from its viewer opened from its row.
        video.onBackPressed();
        // Back out of the player and bring the listing to the front before tapping the PDF row.
        app.showTop();
        Activity pdf = FeedJobsTest.tapRow(app, "3104");
        // Opening the PDF downloads it for viewing; the save button is tapped only once that
        // reaches 100.
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3104") == 100, 20000);
        pdf.findViewById(R.id.downloadSection).performClick();
        // The save counts as done when a saveToDownloads record exists for cid 3104.
        AppDriver.waitFor(() -> DbManager.getInstance().recordExists("3104", "saveToDownloads", "_cid"), 20000);

        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        // The downloads screen reads its mode from a nested bundle under the "bundle" extra, here
        // type "download".
        Activity downloads = app.startOver(new Intent(pdf, DownloadManagerActivity.class).putExtra("bundle", bundle));
        ListView list = downloads.findViewById(R.id.listView);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
        assertTrue(app.describe(), app.describe().contains("Product Demo") && app.describe().contains("Price Guide"));

        // The video deleted there: the server's answer reaches the PDF's screens still open below, and the PDF stays.
        list.getChildAt("3102".equals(((DataVO) list.getAdapter().getItem(0)).getCid()) ? 0 : 1).performClick();
        // Clicking the dialog's cancel view is what removes the save: the next wait expects user
        // 101's list on the server to drop 3102.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        AppDriver.waitFor(() -> !BackendServer.savedBy("101").contains("3102"), 20000);
        AppDriver.finishBackgroundWork(5000);
        // A fresh downloads screen is started so its list is rebuilt from stored state, not left
        // over from before the delete.
        ListView again = app.startOver(new Intent(pdf, DownloadManagerActivity.class).putExtra("bundle", bundle)).findViewById(R.id.listView);
        AppDriver.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1, 20000);
        assertEquals("3104", ((DataVO) again.getAdapter().getItem(0)).getCid());
    }

    @Test
    public void theSaveButtonRefusesOnCellularWhenSetSoAndOffline() throws Exception {
        AppDriver app = signedIn();
        Activity video = FeedJobsTest.tapRow(app, "3102");
        android.app.Application context = RuntimeEnvironment.getApplication();
        // Downloads on cellular turned off (as the settings screen's toggle stores it); the device is on mobile data.
        context.getSharedPreferences("download_on_cellular_info_pref", 0).edit().putBoolean("isDownloadOnCellular", false).commit();
        // Baseline dialog count; equal counts later show the click opened no quality dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        video.findViewById(R.id.inside_downloadSection).performClick();
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertEquals(DialogThemeActivity.class.getName(), settings.getComponent().getClassName());
        // With cellular downloads off, the click starts the dialog-style activity with type 179 in
        // place of the quality dialog.
        assertEquals(179, settings.getIntExtra("type", 0));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Allowed on cellular, but no network at all.
        context.getSharedPreferences("download_on_cellular_info_pref", 0).edit().putBoolean("isDownloadOnCellular", true).commit();
        // A null active network makes the device look fully offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        video.findViewById(R.id.inside_downloadSection).performClick();
        assertEquals(video.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Neither refusal may leave a save recorded for user 101.
        assertTrue(BackendServer.savedBy("101").isEmpty());
    }
}
