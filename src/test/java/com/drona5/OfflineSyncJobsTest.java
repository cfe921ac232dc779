/*
 * Checks the offline replay of a micro app's requests. While the network is off, the page queues
 * two requests of one group through the main plugin. After the network returns and the micro app
 * is reopened, OfflineSyncWorker sends them in order and puts the first reply's id into the
 * second. The @Before hook gives each test a new WorkManager, sync tracker and Cloudant manager on
 * a validated network. queueOfflineThenReopen holds the store's single thread with a latch until
 * the reopened page has loaded.
 */
package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.WorkManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.cloudant.sync.CloudantManager;
import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline request replay: a micro app's page queues requests while offline; OfflineSyncWorker sends them once online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncJobsTest {
    @Before
    public void freshProcess() {
        // As in a new process: the app runs in its default process, and WorkManager is the one this Application set up.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        // Clearing both static instances makes the next getInstance build WorkManager for this
        // test's Application rather than reuse one kept from an earlier test.
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.getInstance(app);
        dhq__.offlinesync.SyncTracker.reset();
        // A null instance lets the next getInstance create a new Cloudant manager for this test.
        ReflectionHelpers.setStaticField(CloudantManager.class, "instance", null);
        // The device's network as a connected, validated one (what WorkManager's connectivity constraint waits for).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * A request the open micro app's page could not send while offline, handed to the main plugin's insertOfflineSync
     * ([url, method, data, upload_image_path, header, timeout, group_id, order_index, ttl]), which keeps it in
     * offline_sync_table under that micro app and environment.
     */
    private static void queue(Activity screen, String form, String data, String group, int order) throws Exception {
        // JSON is the content type unless a test asks for another.
        queue(screen, form, data, group, order, "application/json");
    }

    private static void queue(Activity screen, String form, String data, String group, int order, String contentType) throws Exception {
        // The arguments go in the plugin's order: no upload path, a header holding the content
        // type, timeout 0, the group, the order index and ttl 0.
        org.json.JSONArray args = new org.json.JSONArray().put("http://" + BackendServer.hostName() + "/forms/" + form).put("POST").put(data)
                .put("").put("{\"Content-Type\":\"" + contentType + "\"}").put(0).put(group).put(order).put(0);
        // A reply beginning with true shows that the request was kept.
        assertTrue(PluginCallsTest.call(screen, "DronaHQ", "insertOfflineSync", args.toString()).startsWith("true,"));
    }

    /**
     * Signed in, the micro app's page keeps, while offline, a leave request and a note (in the given content type) that
     * refers to the request's number in the reply ($1$id$); online again, the micro app is opened again for the replay.
     */
    private static Activity queueOfflineThenReopen(AppDriver app, String noteContentType) throws Exception {
        // Opened from the home, once it is up (a home that opens later would cover the micro app's page).
        Activity home = HomeJobsTest.signedInHome(app, "alice@example.com", "alice-pass1");
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "21"));
        Activity screen = app.settleUntil(ActionButtonWebview.class, 20000);
        AppDriver.pageLoaded(screen);
        // The background pull the sign-in and this open start has ended (its documents' events reach the page first).
        app.waitFor(() -> BackendServer.served().contains("_changes") && !CloudantManager.getInstance(screen).isActive());
        // The replay runs on the store's one thread; it is held until the reopened page is up (on a loaded machine
        // the sync could otherwise end before the new screen registers for its completion).
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // A task that blocks on the latch keeps the store's only thread busy, so every task queued
        // after it waits.
        dhq__.offlinesync.OfflineSyncStore.getInstance().executor.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });

        // Offline, the page keeps a leave request and a note that refers to the request's number in the reply ($1$id$).
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no active network, the app treats the page's requests as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        queue(screen, "leave", "{\"days\":\"2\"}", "g1", 1);
        queue(screen, "note", "{\"leave_id\":\"$1$id$\",\"text\":\"Family visit\"}", "g1", 2, noteContentType);
        // No form reached the backend while the network was off.
        assertTrue(BackendServer.forms().isEmpty());

        // Online again, the micro app opened again: the worker runs and sends both, in order.
        // (Robolectric forgets every network when none is active: the Wi-Fi entry the screen reads comes back too.)
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        screen.finish();
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "21"));
        Activity again = app.settleUntil(ActionButtonWebview.class, 20000);
        AppDriver.pageLoaded(again);
        // The latch is released only after the reopened page has loaded, and that lets the held
        // replay run.
        held.countDown();
        return again;
    }

    @Test
    public void requestsMadeOfflineAreSentWhenTheWorkerRunsOnline() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity again = queueOfflineThenReopen(app, "application/json");
        // Both forms received and both rows marked complete together mean that the replay has
        // ended.
        app.waitFor(() -> BackendServer.forms().size() == 2
                && DbManager.getInstance().getOfflineSyncRequests("is_complete = 1", null).size() == 2);

        List<JsonObject> forms = BackendServer.forms();
        assertEquals("2", forms.get(0).get("days").getAsString());
        // The leave's reply carried id 1, so the note's $1$id$ was sent as 1.
        assertEquals("1", forms.get(1).get("leave_id").getAsString());
        OfflineSyncVO note = (OfflineSyncVO) DbManager.getInstance().getOfflineSyncRequests("is_complete = 1", null).get(1);
        // The note's reply is saved to a file whose path its row keeps, and the backend gave that
        // reply id 2.
        assertEquals("{\"id\":2,\"form\":\"note\"}", new String(Files.readAllBytes(Paths.get(note.getResponsePath())), StandardCharsets.UTF_8));
        // The page hears that its micro app's requests are sent.
        app.waitFor(() -> String.valueOf(shadowOf(AppDriver.webView(again)).getLastLoadedUrl()).contains("dronahq.sync.complete"));
        // Opening the micro app twice still leaves a single work entry under that unique name.
        assertEquals(1, WorkManager.getInstance(again).getWorkInfosForUniqueWork("offline_sync_job_tag").get().size());
    }

    @Test
    public void aUrlencodedRequestMadeOfflineIsSentWithTheReplysValue() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        queueOfflineThenReopen(app, "application/x-www-form-urlencoded");
        app.waitFor(() -> BackendServer.forms().size() == 2);

        // With a urlencoded body, the reference is replaced too, and the other field keeps its
        // value.
        assertEquals("1", BackendServer.forms().get(1).get("leave_id").getAsString());
        assertEquals("Family visit", BackendServer.forms().get(1).get("text").getAsString());
    }
}
