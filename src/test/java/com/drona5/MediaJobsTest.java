/*
 * Robolectric tests of video, audio, gallery and PDF items opened from the Product News feed,
 * served by the stub backend. signedIn mounts shared storage first. playable registers a clip
 * length with ShadowMediaPlayer, so that players given that URL or path prepare and report a
 * duration. downloaded writes a test resource into files/dhq and records it in the database at 100
 * percent. The tests then drive the screens, the VideoView shadow's listeners and
 * MediaPlayerService. They read back reports through ContentDetailJobsTest.awaitReport, and also
 * check files on disk, notifications and toasts. One test uses OfflineVideoJobsTest.signedIn and
 * downloads through the app itself.
 */
package com.drona5;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.DataVO;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media: a streamed and a downloaded video, background audio and a PDF, each opened from a feed row. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * Signed in on a device whose shared storage is mounted (where the app keeps downloads and checks for them), on the
     * Product News feed.
     */
    private static AppDriver signedIn() throws Exception {
        // The storage state is set before sign-in, so the app sees mounted storage from its first
        // check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return FeedJobsTest.openCategory("Product News");
    }

    private static String media(String name) {
        return "http://" + BackendServer.hostName() + "/media/" + name;
    }

    /**
     * The device plays the file at url: Robolectric's media player knows it as a clip of the given length, ready
     * 100 ms after it is asked to prepare (as a stream buffers).
     */
    private static MediaPlayer playable(String url, int millis) throws Exception {
        // The media info is kept per data source in a static table. It therefore applies to any
        // MediaPlayer given the same URL or path, including the app's own, and not only to the one
        // made here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 100));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        // The player is prepared here so it can be handed to the video's completion and prepared
        // listeners as the clip being played.
        player.prepare();
        return player;
    }

    /** Puts a test file where the download code keeps it (files/dhq/<folder>/<cid>.<ext>), marked fully downloaded. */
    private static File downloaded(String name, String folder, String cid, String ext) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dhq/" + folder + "/" + cid + "." + ext);
        file.getParentFile().mkdirs();
        // The file is read from the test classpath under /media. A missing resource gives a null
        // stream, and readAllBytes then fails.
        try (InputStream in = MediaJobsTest.class.getResourceAsStream("/media/" + name)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The row is written at 100 percent with the media URL, so the app treats the file as
        // already downloaded.
        DbManager.getInstance().insertVideoDownloading(cid, "100", "false", media(name));
        return file;
    }

    @Test
    public void streamedVideoPlaysFullScreenAndReportsTheWatchOnCompletion() throws Exception {
        AppDriver app = signedIn();
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        assertTrue(app.describe(), screen instanceof VideoPlayerScreen);
        MediaPlayer clip = playable(media("demo.mp4"), 3000);
        screen.findViewById(R.id.startVideoSection).performClick();
        VideoView video = screen.findViewById(R.id.videoView);
        // The video's URI is set asynchronously after Start, so the test waits for it before
        // comparing.
        app.waitFor(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(media("demo.mp4"), shadowOf(video).getVideoURIString());
        assertTrue(screen.findViewById(R.id.videoViewContainer).isShown());
        // Completion is fired by hand with the 3000 ms clip, and the report gives the time spent
        // in whole seconds: 3000 ms becomes "3".
        shadowOf(video).getOnCompletionListener().onCompletion(clip);
        JsonObject watched = ContentDetailJobsTest.awaitReport(app, "videoWatched", "3102");
        assertEquals("3", watched.get("time_spent").getAsString());
    }

    @Test
    public void downloadedVideoPlaysInThePlayerDecryptedAndIsEncryptedAgainOnPause() throws Exception {
        AppDriver app = signedIn();
        File file = downloaded("demo.mp4", "Videos", "3102", "mp4");
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        screen.findViewById(R.id.startVideoSection).performClick();
        Activity player = app.waitFor(() -> app.current() instanceof VideoPlayerDialog);
        assertTrue(app.describe(), player instanceof VideoPlayerDialog);
        // The player dialog is given the downloaded file's path, not the stream URL.
        assertEquals(file.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.VideoView)).getVideoPath());
        // The access report is awaited before going to the background, so the check on the file is
        // made after playback has started.
        ContentDetailJobsTest.awaitReport(app, "accessed", "3102");
        app.sendToBackground();
        // The first byte is checked in both states: 0x37 while the app is away, and 0, the file's
        // plain first byte, once the app is back.
        assertEquals(0x37, Files.readAllBytes(file.toPath())[0]);
        app.bringToForeground();
        assertEquals(0, Files.readAllBytes(file.toPath())[0]);
    }

    @Test
    public void downloadedVideoPlaysAgainWhenTheAppComesBackAfterSomeWatching() throws Exception {
        AppDriver app = signedIn();
        downloaded("demo.mp4", "Videos", "3102", "mp4");
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        screen.findViewById(R.id.startVideoSection).performClick();
        Activity player = app.waitFor(() -> app.current() instanceof VideoPlayerDialog);
        VideoView video = player.findViewById(R.id.VideoView);
        assertTrue(video.isPlaying());
        // The position is moved to 2000 ms before going to the background, and the resumed player
        // must keep it.
        video.seekTo(2000);
        app.sendToBackground();
        app.bringToForeground();
        assertTrue(video.isPlaying());
        assertEquals(2000, video.getCurrentPosition());
    }

    @Test
    public void audioPlaysInTheBackgroundServiceAndReportsTheListenWhenItEnds() throws Exception {
        AppDriver app = signedIn();
        // serveService hands the test the service instance, and deliverStarts then passes it the
        // start requests the screen made.
        MediaPlayerService service = AppDriver.serveService(MediaPlayerService.class);
        playable(media("briefing.mp3"), 2000);
        Activity screen = FeedJobsTest.tapRow(app, "3103");
        assertTrue(app.describe(), screen instanceof CMSDetailAudioActivity);
        AppDriver.deliverStarts(service);
        app.settle(200);
        // Idling for 200 ms passes the 100 ms prepare delay, so the clip has been prepared and is
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(service.isPlaying());
        // The service runs in the foreground. Tapping its notification reopens the audio detail
        // for 3103, named in the activitytolaunch extra.
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertNotNull(playing);
        Intent tap = shadowOf(playing.contentIntent).getSavedIntent();
        assertEquals(CMSDetailAudioActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("3103", tap.getStringExtra("activitytolaunch"));
        // 2500 ms of idling runs past the end of the 2000 ms clip, so completion fires and the
        // report says "2" seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        JsonObject listened = ContentDetailJobsTest.awaitReport(app, "audioWatched", "3103");
        assertEquals("2", listened.get("time_spent").getAsString());
        assertTrue(!service.isPlaying());
    }

    @Test
    public void streamedVideoPausedPartWayDoesNotFloodTheMainThread() throws Exception {
        AppDriver app = signedIn();
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        MediaPlayer clip = playable(media("demo.mp4"), 3000);
        screen.findViewById(R.id.startVideoSection).performClick();
        VideoView video = screen.findViewById(R.id.videoView);
        app.waitFor(() -> shadowOf(video).getVideoURIString() != null);
        shadowOf(video).getOnPreparedListener().onPrepared(clip);
        // Paused part-way: no hint yet, and the hint check waits between its looks.
        video.pause();
        video.seekTo(1000);
        ShadowPausedMessageQueue mainQueue = Shadow.extract(Looper.getMainLooper().getQueue());
        // The main queue's size is read before and after 500 ms of real time, with the looper not
        // idled, so every message posted in between is counted.
        int queued = mainQueue.internalGetSize();
        Thread.sleep(500);
        int added = mainQueue.internalGetSize() - queued;
        // Fewer than 10 new messages in 500 ms means the hint check waits between its looks
        // instead of reposting at once.
        assertTrue(added + " posted in 500 ms", added < 10);
        // Played on, the stream shows the hint that a download plays better.
        video.start();
        // Playing on to 2000 ms of the 3000 ms clip is enough for the hint to appear.
        video.seekTo(2000);
        TextView hint = screen.findViewById(R.id.txtAudiobeingPlayedInBackground);
        app.waitFor(() -> hint.getText().toString().equals(screen.getString(R.string.download_video_for_better_quality)));
    }

    @Test
    public void streamedVideoFallsBackToItsPageWhenTheServerCannotBeReached() throws Exception {
        AppDriver app = signedIn();
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        // The server is stopped after the detail screen has loaded, so only the stream request
        // fails.
        BackendServer.stop();
        screen.findViewById(R.id.startVideoSection).performClick();
        String unavailable = screen.getString(R.string.streamable_video_not_available);
        // The request gives up after the app's 60 s wait.
        AppDriver.waitFor(() -> unavailable.equals(ShadowToast.getTextOfLatestToast()), 70000);
        // Both the video container and the buffering indicator are hidden again after the failure.
        assertEquals(View.GONE, screen.findViewById(R.id.videoViewContainer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buffering).getVisibility());
    }

    @Test
    public void aVideosDownloadedAudioPlaysOffline() throws Exception {
        AppDriver app = signedIn();
        MediaPlayerService service = AppDriver.serveService(MediaPlayerService.class);
        // The audio is saved under Audios with the video's id 3102, and the clip is registered by
        // its local path, since playback uses the downloaded file.
        playable(downloaded("briefing.mp3", "Audios", "3102", "mp3").getAbsolutePath(), 2000);
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        // The network is switched off only after the screen opens, so it is playback that happens
        // offline.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.ll_play_audio).performClick();
        AppDriver.deliverStarts(service);
        AppDriver.waitFor(service::isPlaying, 5000);
    }

    @Test
    public void aVideosAudioPlaysWhenStartedAfterTheAppCameBack() throws Exception {
        AppDriver app = signedIn();
        MediaPlayerService service = AppDriver.serveService(MediaPlayerService.class);
        playable(downloaded("briefing.mp3", "Audios", "3102", "mp3").getAbsolutePath(), 2000);
        Activity screen = FeedJobsTest.tapRow(app, "3102");
        // Resumed a second time, as after any other screen or app over it.
        app.sendToBackground();
        app.bringToForeground();
        screen.findViewById(R.id.ll_play_audio).performClick();
        AppDriver.deliverStarts(service);
        AppDriver.waitFor(service::isPlaying, 5000);
        // The service must still be playing 500 ms later, well inside the 2000 ms clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(service.isPlaying());
    }

    @Test
    public void deletingAPdfInMyDownloadsLeavesTheVideoSavedOnTheScreenBelow() throws Exception {
        // The one test in this class that downloads through FileDownloader (process-wide state).
        AppDriver app = OfflineVideoJobsTest.signedIn();
        Activity pdf = FeedJobsTest.tapRow(app, "3104");
        // Opening the PDF row starts its download, and Save is clicked only once the database
        // shows 100 percent.
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3104") == 100, 20000);
        pdf.findViewById(R.id.downloadSection).performClick();
        AppDriver.waitFor(() -> DbManager.getInstance().recordExists("3104", "saveToDownloads", "_cid"), 20000);
        // "Saved" closed, then back from the PDF and from its detail screen to the feed.
        app.waitFor(() -> app.current() instanceof DialogThemeActivity).findViewById(R.id.okbtnlayout).performClick();
        app.showTop().onBackPressed();
        app.showTop().onBackPressed();
        app.showTop();
        Activity video = FeedJobsTest.tapRow(app, "3102");
        video.findViewById(R.id.inside_downloadSection).performClick();
        // The type choice in the dialog starts the video's download.
        ShadowDialog.getLatestDialog().findViewById(R.id.type).performClick();
        AppDriver.waitFor(() -> DbManager.getInstance().getDownloadPercentage("3102") == 100, 20000);

        // The PDF deleted in My downloads, opened over the video's screen.
        Bundle bundle = new Bundle();
        bundle.putString("type", "download");
        ListView list = app.startOver(new Intent(video, DownloadManagerActivity.class).putExtra("bundle", bundle)).findViewById(R.id.listView);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
        // The list's order is not fixed, so the test clicks the row whose item has cid 3104. If
        // item 0 is 3102, child 1 is clicked. Child index is taken to follow adapter position
        // here.
        list.getChildAt("3104".equals(((DataVO) list.getAdapter().getItem(0)).getCid()) ? 0 : 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // The test waits until the server's saved list for user 101 no longer holds 3104.
        AppDriver.waitFor(() -> !BackendServer.savedBy("101").contains("3104"), 20000);
        // Background work is let finish before the file check, so a delete still pending would
        // already have run.
        AppDriver.finishBackgroundWork(5000);
        assertTrue(new File(video.getFilesDir(), "dhq/Videos/3102.mp4").exists());
    }

    @Test
    public void galleryPagesThroughItsImagesAndReportsTheImagesSeen() throws Exception {
        AppDriver app = signedIn();
        FeedJobsTest.tapRow(app, "3106");
        Activity gallery = app.waitFor(() -> app.current() instanceof ImageGalleryActivity);
        assertTrue(app.describe(), gallery instanceof ImageGalleryActivity);
        TextView counter = gallery.findViewById(R.id.topbarImageCount);
        // The counter reads "1/2": first of two images.
        assertEquals("1/2", counter.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.imagesgallery);
        assertTrue(AppDriver.texts(pager), AppDriver.texts(pager).contains("The front window"));
        pager.setCurrentItem(1);
        // The counter updates after the page change, so the test waits for "2/2".
        app.waitFor(() -> counter.getText().toString().equals("2/2"));
        assertTrue(AppDriver.texts(pager), AppDriver.texts(pager).contains("The new shelves"));
        gallery.onBackPressed();
        app.showTop();
        JsonObject watched = ContentDetailJobsTest.awaitReport(app, "galleryWatched", "3106");
        // image_seen lists the numbers of the pages shown, counted from 1: [1,2] after both pages.
        assertEquals("[1,2]", watched.get("image_seen").toString().replace("\"", ""));
    }

    @Test
    public void pdfShowsItsRealPagesSharesByMailAndIsEncryptedAgainOnExit() throws Exception {
        AppDriver app = signedIn();
        File file = downloaded("guide.pdf", "PDF", "3104", "pdf");
        FeedJobsTest.tapRow(app, "3104");
        Activity screen = app.waitFor(() -> app.current() instanceof PdfViewerScreen);
        assertTrue(app.describe(), screen instanceof PdfViewerScreen);
        TextView pages = screen.findViewById(R.id.topbarPageCount);
        // The page count is filled in once the document has been read, so the test waits for it to
        // be non-empty.
        app.waitFor(() -> pages.getText().length() > 0);
        assertEquals("1/2", pages.getText().toString());
        screen.findViewById(R.id.sharePDFSection).performClick();
        // getNextStartedActivity returns the intent that the share tap started.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment goes through the app's FileProvider authority, so it is a content URI and
        // not a file path.
        assertEquals("com.drona5.fileprovider", attached.getAuthority());
        screen.onBackPressed();
        app.showTop();
        ContentDetailJobsTest.awaitReport(app, "pdfWatched", "3104");
        // Encrypted again by the screen's background task.
        app.waitFor(() -> screen.getSharedPreferences("file_encryption_decryption_status_pref", 0).getInt("3104", 0) == 1);
        // The file stays on disk; the encryption works on it in place.
        assertTrue(file.exists());
    }
}
