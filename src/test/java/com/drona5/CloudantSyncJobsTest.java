/*
 * Tests the background replication of a channel's documents and how a micro app's web page sees
 * them. Signing in starts one pull, opening micro app 21 starts another, and the page's storage
 * plugin then answers queries over what was pulled. The @Before hook resets the WorkManager and
 * CloudantManager singletons and fakes a validated network so each test starts fresh, and the
 * @After hook resets the manager, drains background work and stops the backend, in that order.
 * Every test begins with pulledAndOpened.
 */
package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.WorkManager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.cloudant.sync.CloudantManager;
import app.core.SessionState;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background pull: CloudantSyncWorker replicates the channel's CouchDB documents and the open micro app's page hears of them. */
@RunWith(RobolectricTestRunner.class)
public class CloudantSyncJobsTest {
    @Before
    public void freshProcess() {
        // As in a new process: WorkManager is the one this Application set up, and there is no Cloudant manager yet.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        // Clearing both static WorkManagerImpl fields drops any instance a previous test left, so
        // the getInstance call below builds a new one instead of reusing earlier queued work.
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.getInstance(app);
        // With the static nulled, the next CloudantManager.getInstance builds a new manager.
        ReflectionHelpers.setStaticField(CloudantManager.class, "instance", null);
        // A connected, validated network (what the worker's connectivity constraint waits for).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network, the one the connectivity checks
        // look at.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopBackend() {
        // Resets the manager this test built before background work is drained.
        CloudantManager.getInstance(RuntimeEnvironment.getApplication()).reset();
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * Alice signed in, the channel's documents pulled, the leave app (21) opened from the home (returned; the app's
     * screen is the driver's current one) and its own pull ended.
     */
    private static Activity pulledAndOpened(AppDriver app) {
        // The home screen starts the pull once the user is in: the channel's documents are stored.
        Activity home = app.signIn("alice@example.com", "alice-pass1");
        app.settleUntil(HomePackageActivity.class, 15000);
        // The first pull is taken as done only when a _changes request has been served and the
        // manager is idle; either check alone could pass while the pull is still starting or still
        // storing.
        AppDriver.waitFor(() -> BackendServer.served().contains("_changes") && !CloudantManager.getInstance(home).isActive(), 15000);
        // Opens the micro app through the same shortcut path the home uses, finding category 21 in
        // the session's meta.
        Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "21"));
        Activity screen = app.settleUntil(ActionButtonWebview.class, 20000);
        AppDriver.pageLoaded(screen);
        // The pull this open starts ends before the test goes on.
        AppDriver.waitFor(() -> java.util.Collections.frequency(BackendServer.served(), "_changes") >= 2
                && !CloudantManager.getInstance(home).isActive(), 20000);
        // Returns the home activity rather than the micro app screen because one test reopens the
        // app from the home; the screen is read through app.current().
        return home;
    }

    @Test
    public void storagePluginAnswersTheChannelsAndTheAppsDocuments() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        pulledAndOpened(app);
        Activity screen = app.current();
        // A successful plugin answer starts with "true," followed by the documents.
        String channel = AppDriver.pageCall(screen, "DronaHQStorage", "getChannelDB", "[]", 20000);
        // The channel database must hold the channel-wide Diwali document but not the app's leave
        // document; getAppDB below checks the opposite split.
        assertTrue(channel, channel.startsWith("true,") && channel.contains("Diwali") && !channel.contains("Annual leave"));
        String mine = AppDriver.pageCall(screen, "DronaHQStorage", "getAppDB", "[]", 20000);
        assertTrue(mine, mine.startsWith("true,") && mine.contains("Annual leave") && !mine.contains("Diwali"));
    }

    @Test
    public void storagePluginFindsTheAppsDocumentsByAListOfValues() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        pulledAndOpened(app);
        // Positional arguments for getDocument: table leave_types, a selector using $in over two
        // names, then the remaining options at empty or default values.
        String found = AppDriver.pageCall(app.current(), "DronaHQStorage", "getDocument",
                "[\"leave_types\",{\"data.name\":{\"$in\":[\"Annual leave\",\"Sick leave\"]}},\"\",\"record\",\"0\",false,0,10,[],[]]", 20000);
        // After the pull only Annual leave exists, so the $in query matches it even though Sick
        // leave is listed too.
        assertTrue(found, found.startsWith("true,") && found.contains("Annual leave"));
    }

    @Test
    public void aDocumentWrittenOnTheServerReachesTheOpenMicroAppsPage() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity home = pulledAndOpened(app);
        Activity screen = app.current();

        // A document of this micro app is written on the server; the next pull (the app opened again) brings it to the page.
        BackendServer.putCouchDocument("5", JsonParser.parseString("{\"_id\": \"leave-sick\", \"_rev\": \"1-c1\", "
                + "\"channel_id\": 5, \"sync\": true, \"plugin_id\": 21, \"env\": \"prod\", \"doc_type\": \"record\", "
                + "\"table_id\": \"leave_types\", \"table_type\": \"record\", \"data\": {\"name\": \"Sick leave\", \"days\": 6}}").getAsJsonObject());
        // The pull is held until the reopened page is up (on a loaded machine it could otherwise end before the new
        // screen registers for its changes).
        Activity again;
        // Finishing, reopening and the page load all happen while this thread holds the
        // replicator's lock, so the new page is registered before the pull can go on.
        synchronized (CloudantManager.getInstance(home).replicator) {
            // The first screen is finished so the reopened one is the only page that could receive
            // the event.
            screen.finish();
            Utils.openMicroAppShortcut(home, Utils.findCategoryInMeta(SessionState.getInstance().getMeta(), "21"));
            again = app.settleUntil(ActionButtonWebview.class, 20000);
            AppDriver.pageLoaded(again);
        }
        // The change event reaches the page as a URL loaded into its web view, so the last loaded
        // URL is polled for the event name.
        AppDriver.waitFor(() -> String.valueOf(shadowOf(AppDriver.webView(again)).getLastLoadedUrl())
                .contains("dronahq.sync.microappdbchanged"), 20000);
        String event = shadowOf(AppDriver.webView(again)).getLastLoadedUrl();
        // The event carries only the new document and not the one pulled earlier.
        assertTrue(event, event.contains("\"Sick leave\"") && !event.contains("Annual leave"));
    }
}
