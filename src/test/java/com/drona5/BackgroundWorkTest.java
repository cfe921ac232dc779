/*
 * Drives the app's background entry points under Robolectric against the stub backend: the
 * repeating poll alarm that starts the sync service, the unique connectivity worker, the
 * content-ping service, the push-token resend service, the time-change and custom-tab receivers,
 * and the keep-alive foreground service. Jobs the app enqueues are caught by the AppDriver.JobWork
 * shadow named in @Config, and AppDriver.runQueuedWork runs them and reports their classes. Static
 * state outlives a test in one JVM, so freshProcess clears the job queue and contentSent and
 * rebuilds WorkManager before each test. stopBackend lets work finish before the server stops.
 */
package com.drona5;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkManager;

import com.cysaro.dronalite.ChineseRomsPush.ForegroundServiceForPushNotification;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.BackGroundContentReciever_New;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's background work: the polling alarm, the connectivity worker, the content ping and the push resend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.JobWork.class)
public class BackgroundWorkTest {
    @Before
    public void freshProcess() {
        AppDriver.JobWork.queued.clear();
        BackGroundContentReciever.contentSent = false;
        // As in a new process: the app runs in its default process, and WorkManager is the one this Application set up.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        // WorkManagerImpl keeps its instances in these static fields; nulling both forces the next
        // getInstance to build one for this test's Application rather than reuse one from an
        // earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        // Asking for the instance at once creates it before any app code schedules work.
        WorkManager.getInstance(app);
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * Starts the stub backend, launches from the launcher and signs in with an account the backend
     * knows; the driver is returned on whatever screen sign-in leaves.
     */
    private static AppDriver signedIn() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        return app;
    }

    /** Runs the main thread until the condition holds or the time is up. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean met;
        // The condition is checked before each pass, so a condition already true returns at once;
        // the 20 ms sleep gives background threads time between idles, and the last check is
        // returned, so false means time ran out.
        while (!(met = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return met;
    }

    @Test
    public void pollingAlarmSyncsWhatThePageQueuedUntilCancelled() throws Exception {
        // A micro app page is open, and its bridge serves the plugin calls below.
        android.app.Activity screen = PluginCallsTest.leaveRequestApp();
        Application app = RuntimeEnvironment.getApplication();
        // The open micro app's page asks for a server file to be kept in step on the device, and leaves a form to send.
        assertTrue(PluginCallsTest.call(screen, "DronaHQ", "insertDownloadSyncEntry",
                "[\"http://" + BackendServer.hostName() + "/files/prices.json\",\"/dhq/Downloads/prices.json\",\"\",24]").startsWith("true,"));
        // The second call queues a POST to the stub's form address with a JSON body whose days
        // field is 3; both calls answer with a result starting "true," on success.
        assertTrue(PluginCallsTest.call(screen, "DronaHQ", "insertUploadSync",
                "[\"http://" + BackendServer.hostName() + "/forms/leave\",\"POST\",\"{\\\"days\\\":\\\"3\\\"}\",\"\",\"\",\"[]\",0]").startsWith("true,"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Scheduling the repeating poll alarm; 300000 ms below is an interval of five minutes.
        PollReciever.startAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(300000, alarm.interval);
        // Sending the alarm's operation stands in for the alarm going off; Robolectric only
        // records the service start this causes.
        alarm.operation.send();
        // startedService picks the sync service's start intent out of the recorded starts, and the
        // service is then created and started by hand.
        Robolectric.buildService(DownloadUploadSyncService.class, startedService(DownloadUploadSyncService.class)).create().startCommand(0, 1);
        assertTrue(AppDriver.runQueuedWork().contains(DownloadUploadSyncService.class));

        // The download lands under the app's files directory at the relative path given to the
        // page call.
        File saved = new File(app.getFilesDir(), "dhq/Downloads/prices.json");
        assertTrue(waitFor(saved::exists, 20000));
        assertEquals("{\"tea\":40}", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The form is sent and its row dropped; the page hears the upload is complete with none failed.
        assertTrue(waitFor(() -> DbManager.getInstance().getAllUploadSyncs().isEmpty(), 20000));
        // forms() holds the bodies the stub received; the first is this test's form.
        assertEquals("3", BackendServer.forms().get(0).get("days").getAsString());
        // The page learns of sync progress through evaluated JavaScript, so the last script must
        // name the upload event and a zero failed count.
        String told = shadowOf(AppDriver.webView(screen)).getLastEvaluatedJavascript();
        assertTrue(told, told.contains("dronahq.sync.upload") && told.contains("\"count\":\"0\""));
        // After cancelling, no alarm is left scheduled, so the peek returns null.
        PollReciever.cancelAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void connectivityWorkerResumesTheSyncAndFetchesTheKnowledgeBase() throws Exception {
        // The network is marked validated before the app starts, so the worker's connectivity
        // constraint is already met when it is scheduled.
        online();
        AppDriver app = signedIn();
        // Knowledge-base requests made during sign-in are counted first, so the last check needs a
        // request made after the relaunch.
        int before = count(BackendServer.served(), "GetKnowledgeBase.aspx");
        app.close();
        // After the close, this relaunch lands on the home as a returning signed-in user, and the
        // home schedules the worker.
        AppDriver.launch().settleUntil(HomePackageActivity.class, 20000);

        // The home schedules the worker; WorkManager runs it once the device is online.
        assertTrue(waitFor(() -> AppDriver.JobWork.queued.size() > 0, 20000));
        // Exactly one work record exists under the unique name.
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("network_connectivity_worker").get().size());
        // The first queued job run is the sync service's.
        assertEquals(DownloadUploadSyncService.class, AppDriver.runQueuedWork().get(0));
        assertTrue(waitFor(() -> count(BackendServer.served(), "GetKnowledgeBase.aspx") > before, 20000));
    }

    @Test
    public void contentPingStartsWithTheSessionAndRuns() throws Exception {
        signedIn();
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in sets this flag, and freshProcess cleared it beforehand.
        assertTrue(BackGroundContentReciever.contentSent);
        // The next recorded service start must be the ping service.
        Intent ping = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundContentReciever.class.getName(), ping.getComponent().getClassName());

        ServiceController<BackGroundContentReciever> service = Robolectric.buildService(BackGroundContentReciever.class, ping).create().startCommand(0, 1);
        // 30 * 60 * 1000 is a thirty-minute interval in milliseconds.
        assertEquals(30 * 60 * 1000L, service.get().intervalMillis);
        // The flag turning false again is taken as the sign that the ping ran.
        assertTrue(waitFor(() -> !BackGroundContentReciever.contentSent, 20000));
        service.destroy();
    }

    @Test
    public void pushRegistrationIsSentAgainByTheResendService() throws Exception {
        signedIn();
        Application app = RuntimeEnvironment.getApplication();
        // A new push token is handed to the messaging service as the platform would.
        AppDriver.messagingService().onNewToken("token-5");
        // The token's background work is drained so the resend service's start is recorded before
        // the search below.
        AppDriver.finishBackgroundWork(5000);
        Intent resend;
        // Skips recorded starts of other services until the resend service appears or none are
        // left.
        do {
            resend = shadowOf(app).getNextStartedService();
        } while (resend != null && !resend.getComponent().getClassName().equals(BackGroundContentReciever_New.class.getName()));
        assertEquals(BackGroundContentReciever_New.class.getName(), resend.getComponent().getClassName());
        // Baseline of account requests, so exactly one new one is expected from the resend.
        int before = count(BackendServer.served(), "UserAccount.aspx");

        ServiceController<BackGroundContentReciever_New> service = Robolectric.buildService(BackGroundContentReciever_New.class, resend).create().startCommand(0, 1);
        assertTrue(waitFor(() -> count(BackendServer.served(), "UserAccount.aspx") == before + 1, 20000));
        service.destroy();
    }

    @Test
    public void clockChangeWhileOfflineIsRecorded() throws Exception {
        signedIn();
        Application app = RuntimeEnvironment.getApplication();
        // Reset to false so the assert below shows the broadcast set it.
        com.cysaro.dronalite.Utils.Utils.isLoggedOut = false;
        // A null active network makes the device offline.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Idling delivers the broadcast to the receivers the app registered.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(com.cysaro.dronalite.Utils.Utils.isLoggedOut);
        assertTrue(app.getSharedPreferences("timeChangedDialog", 0).getBoolean("isTimeChanged", false));
    }

    @Test
    public void customTabShareOpensTheShareSheet() throws Exception {
        AppDriver.useBackend();
        Application app = RuntimeEnvironment.getApplication();
        // An explicit broadcast to the custom-tab receiver carries the URL to share.
        app.sendBroadcast(new Intent(app, com.cysaro.dronalite.recievers.CustomTabReceiver.class).putExtra("url_to_share", "https://news.example/a"));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver's share intent must carry the URL as its text.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://news.example/a", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void oemKeepAliveWorkerPutsThePushServiceInTheForegroundFor8Seconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written with commit before launch, so the splash reads the enabled setting.
        app.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE).edit().putBoolean("isAutoPushServiceEnabled", true).commit();
        AppDriver.useBackend();
        AppDriver.launch();

        // The splash schedules the two-hourly worker; WorkManager runs it and it starts the keep-alive service.
        Intent[] started = new Intent[1];
        // The array lets the lambda hand out the intent it found, since a lambda cannot assign a
        // local variable.
        assertTrue(waitFor(() -> (started[0] = startedService(ForegroundServiceForPushNotification.class)) != null, 20000));
        ServiceController<ForegroundServiceForPushNotification> service = Robolectric.buildService(ForegroundServiceForPushNotification.class, started[0]).create().startCommand(0, 1);
        assertEquals("dhq_push_channel", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        // The keep-alive service also starts the messaging service; startedService keeps reading
        // the recorded starts after the one already taken.
        assertTrue(startedService(com.cysaro.dronalite.services.MyFirebaseMessagingService.class) != null);
        // Idling eight seconds of simulated time runs the delayed stop of the foreground state.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void bootStartsTheKeepAliveService() throws Exception {
        AppDriver.useBackend();
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast is delivered to the app's boot receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedService(ForegroundServiceForPushNotification.class) != null);
    }

    /** The next start of the given service the app asked Android for (others skipped), or null. */
    private static Intent startedService(Class<?> type) {
        // Each call removes intents from the recorded-start queue, so starts skipped or returned
        // here are not seen by a later call.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Starts without a component are skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The device's network as a connected, validated one (what WorkManager's connectivity constraint waits for). */
    private static void online() {
        // Gives the active network the internet and validated capabilities.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Counts served page names equal to the page, ignoring case; an empty list gives 0.
     */
    private static int count(List<String> served, String page) {
        int n = 0;
        for (String s : served) {
            if (s.equalsIgnoreCase(page)) {
                n++;
            }
        }
        return n;
    }
}
