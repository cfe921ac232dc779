/*
 * Tests push handling from delivery to the user's tap or button press. deliverPush hands a data
 * map to the app's messaging service, which queues work in AppDriver.JobWork; @Config installs
 * JobWork as a shadow, and runQueuedWork runs the queue, which builds and posts the notification.
 * Tests then read the posted notifications from the shadow NotificationManager and send their
 * content or action PendingIntents. They follow the activities and services that result, and check
 * the backend's recorded notification actions and the database's unclicked count. Static state is
 * shared across tests and is reset before each test or around the step that reads it. This covers
 * the JobWork queue, contentSent, primaryParam and the SDK level.
 */
package com.drona5;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.activities.NotificationActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes delivered as Firebase does, to the manifest's messaging service, and the notifications they become. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.JobWork.class)
public class PushJobsTest {
    @Before
    public void noQueuedWork() {
        // Both values are static, so they are cleared before each test. A job left queued by an
        // earlier test would otherwise run inside this test's runQueuedWork.
        AppDriver.JobWork.queued.clear();
        BackGroundContentReciever.contentSent = false;
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * Returns the notifications currently posted. A cancelled notification drops out of this list,
     * which is how tests see a notification removed.
     */
    static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Builds the smallest push: a title, the text under payload, a cid, and the fixed noti_id
     * "n-1", which tests match later in the backend's recorded actions. The map is mutable, so
     * callers can add keys such as redirectTo or action_data.
     */
    static Map<String, String> push(String title, String text, String cid) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("payload", text);
        data.put("cid", cid);
        data.put("noti_id", "n-1");
        return data;
    }

    @Test
    public void pushForSignedInUserIsSavedAndShown() throws Exception {
        signedIn();
        // The count is taken before the push, so the test checks an increase of exactly one rather
        // than an absolute number.
        int before = DbManager.getInstance().countUnclickedNotifications();

        Map<String, String> data = push("Quarterly results", "Read the new deck", "2001");
        // With iconLarge pointing at the stub backend, the posted notification uses
        // BigPictureStyle, as asserted below.
        data.put("iconLarge", "http://" + BackendServer.hostName() + "/images/deck.png");
        AppDriver.deliverPush(data);
        AppDriver.runQueuedWork();

        List<Notification> shown = posted();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // Ordinary pushes post on channel "111", while the zip download test below expects "112".
        assertEquals("111", n.getChannelId());
        assertEquals("Quarterly results", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the new deck", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(before + 1, DbManager.getInstance().countUnclickedNotifications());
    }

    @Test
    public void tapOnPushWithContentOpensTheInboxThenTheCard() throws Exception {
        AppDriver app = signedIn();
        AppDriver.deliverPush(push("Quarterly results", "Read the new deck", "2001"));
        AppDriver.runQueuedWork();

        // Sending the content PendingIntent acts as the user's tap on the notification.
        posted().get(0).contentIntent.send();
        Activity card = app.settleUntil(NotificationActivity.class, 20000);

        assertTrue(app.describe(), card instanceof NotificationActivity);
        assertEquals("2001", card.getIntent().getStringExtra("cid"));
        assertEquals("Read the new deck", card.getIntent().getStringExtra("message"));
        // For a push with a cid, the inbox ListActivity is started just before the card. It
        // carries isInbox and the same cid.
        Intent inbox = startedBefore(app, NotificationActivity.class);
        assertEquals(ListActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(inbox.getBooleanExtra("isInbox", false));
        assertEquals("2001", inbox.getStringExtra("cid"));
        // The tap marks the push clicked, so the unclicked count falls to zero.
        assertEquals(0, DbManager.getInstance().countUnclickedNotifications());
    }

    @Test
    public void tapOnPushRedirectedHomeOpensTheCardOverTheHome() throws Exception {
        AppDriver app = signedIn();
        Map<String, String> data = push("New video", "Watch the launch", "1002");
        data.put("redirectTo", "goToHome");
        data.put("hidden_payload", "tab=videos");
        AppDriver.deliverPush(data);
        AppDriver.runQueuedWork();
        // primaryParam is cleared after the push is handled and before the tap. The later assert
        // therefore proves that the tap set it from hidden_payload.
        AbstractAppPauseActivity.primaryParam = null;

        posted().get(0).contentIntent.send();
        Activity card = app.settleUntil(NotificationActivity.class, 20000);
        assertTrue(app.describe(), card instanceof NotificationActivity);
        assertEquals("1002", card.getIntent().getStringExtra("cid"));
        assertEquals(HomePackageActivity.class.getName(), startedBefore(app, NotificationActivity.class).getComponent().getClassName());
        // A goToHome push must skip the inbox entirely, so no ListActivity may appear among the
        // started screens.
        for (Intent started : app.startedIntents()) {
            assertFalse(started.getComponent().getClassName().equals(ListActivity.class.getName()));
        }
        assertEquals("tab=videos", AbstractAppPauseActivity.primaryParam);
        assertEquals(0, DbManager.getInstance().countUnclickedNotifications());
    }

    @Test
    public void tapOnStatusPushOpensTheStatusApp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        // This account signs in through the channel list: the "Field Ops" row is clicked before
        // the password screen appears.
        app.continueWith("bob@example.com");
        androidx.recyclerview.widget.RecyclerView channels = app.current().findViewById(R.id.channel_recycler_view);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (AppDriver.texts(channels.getChildAt(i)).contains("Field Ops")) {
                channels.getChildAt(i).performClick();
            }
        }
        app.settle(3000);
        ((android.widget.EditText) app.current().findViewById(R.id.txtPassword)).setText("bob-pass1");
        app.current().findViewById(R.id.login_button_section).performClick();
        app.settleUntil(com.cysaro.dronalite.activities.CustomHomeScreenActivity.class, 20000);
        // Activity starts from sign-in are dropped, so only the starts that the push causes
        // remain.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Map<String, String> data = push("Shift status", "Your shift changed", "0");
        data.put("redirectTo", "openStatusApp");
        data.put("hidden_payload", "shift=42");
        AppDriver.deliverPush(data);
        AppDriver.runQueuedWork();
        // A status push with cid "0" is still stored as one unclicked notification.
        assertEquals(1, DbManager.getInstance().countUnclickedNotifications());

        posted().get(0).contentIntent.send();
        Activity status = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), status instanceof ActionButtonWebview);
        assertEquals(5, status.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertEquals("shift=42", status.getIntent().getStringExtra("hidden_payload"));
    }

    @Test
    public void apiButtonReachesTheBackendAndRemovesTheNotification() throws Exception {
        signedIn();
        Map<String, String> data = push("Leave request", "Approve leave for Bob?", "0");
        // Declares two buttons, an Api action and an Open action. They appear on the notification
        // in the order the JSON gives them.
        data.put("action_data", "[{\"action_id\":\"a1\",\"title\":\"Approve\",\"action\":\"Api\",\"action_type\":\"button\"},"
                + "{\"action_id\":\"a2\",\"title\":\"Open app\",\"action\":\"Open\",\"action_type\":\"button\"}]");
        AppDriver.deliverPush(data);
        AppDriver.runQueuedWork();
        Notification n = posted().get(0);
        assertEquals(2, n.actions.length);
        assertEquals("Approve", String.valueOf(n.actions[0].title));
        assertEquals("Open app", String.valueOf(n.actions[1].title));

        n.actions[0].actionIntent.send();
        // The action's PendingIntent only records a service start, so the test runs that service
        // itself before waiting on its background work.
        startNextService();
        AppDriver.finishBackgroundWork(5000);

        List<JsonObject> sent = BackendServer.notificationActions();
        assertEquals(1, sent.size());
        assertEquals("n-1", sent.get(0).get("noti_id").getAsString());
        assertEquals("a1", sent.get(0).get("action_id").getAsString());
        // An Api button reports is_open false with the pushed noti_id and pressed action_id. It
        // also cancels the notification, leaving nothing posted.
        assertFalse(sent.get(0).get("is_open").getAsBoolean());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void openButtonStartsTheAppWithTheAction() throws Exception {
        AppDriver app = signedIn();
        Map<String, String> data = push("Survey", "Take the survey", "0");
        data.put("action_data", "[{\"action_id\":\"s1\",\"title\":\"Start\",\"action\":\"Open\",\"action_type\":\"button\"}]");
        // action_data_array holds per-action payloads matched by action_id. The payload of s1,
        // "survey=7", reaches the splash screen as action_data.
        data.put("action_data_array", "[{\"action_id\":\"s1\",\"payload\":\"survey=7\"}]");
        AppDriver.deliverPush(data);
        AppDriver.runQueuedWork();

        posted().get(0).actions[0].actionIntent.send();
        startNextService();
        AppDriver.finishBackgroundWork(5000);

        assertTrue(posted().isEmpty());
        assertTrue(BackendServer.notificationActions().get(0).get("is_open").getAsBoolean());
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SplashScreenActivityNew.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("is_action", false));
        assertEquals("survey=7", splash.getStringExtra("action_data"));
        // Cleared before the splash screen runs, so the final assert proves that the home screen
        // set primaryParam from the action's payload.
        AbstractAppPauseActivity.primaryParam = null;
        Activity home = app.settleUntil(HomePackageActivity.class, 20000);
        assertTrue(home.getIntent().getBooleanExtra("is_action", false));
        assertEquals("survey=7", AbstractAppPauseActivity.primaryParam);
    }

    @Test
    public void inlineReplyIsSentWithItsText() throws Exception {
        signedIn();
        Map<String, String> data = push("Feedback", "How was the training?", "0");
        data.put("action_data", "[{\"action_id\":\"r1\",\"title\":\"Reply\",\"action\":\"Api\",\"action_type\":\"text\",\"edit_text_hint\":\"Your answer\"}]");
        AppDriver.deliverPush(data);
        AppDriver.runQueuedWork();
        Notification.Action reply = posted().get(0).actions[0];
        // A text-type action carries a RemoteInput whose label is the push's edit_text_hint.
        assertEquals("Your answer", String.valueOf(reply.getRemoteInputs()[0].getLabel()));

        Intent typed = new Intent();
        Bundle text = new Bundle();
        // The typed answer goes under the RemoteInput key et_key, and addResultsToIntent packs it
        // into the fill-in intent.
        text.putCharSequence("et_key", "Very useful");
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        // Sending with a fill-in intent merges the typed result into the action's intent, just as
        // an inline reply from the shade would.
        reply.actionIntent.send(RuntimeEnvironment.getApplication(), 0, typed);
        startNextService();
        AppDriver.finishBackgroundWork(5000);

        assertEquals("Very useful", BackendServer.notificationActions().get(0).get("action_data").getAsString());
    }

    @Test
    public void pushForSignedOutDeviceShowsNothing() throws Exception {
        AppDriver.useBackend();
        AppDriver.launch();
        AppDriver.deliverPush(push("Quarterly results", "Read the new deck", "2001"));
        // The push is queued even when signed out. The check happens when the work runs, and that
        // run posts nothing and stores nothing.
        assertEquals(1, AppDriver.JobWork.queued.size());
        AppDriver.runQueuedWork();

        assertTrue(posted().isEmpty());
        assertEquals(0, DbManager.getInstance().countUnclickedNotifications());
    }

    @Test
    public void newTokenIsRegisteredOnlyWhenItChanged() throws Exception {
        signedIn();
        String deviceId = SessionState.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        // onNewToken is called straight on the messaging service. The token ends up stored against
        // this device's id.
        AppDriver.messagingService().onNewToken("token-2");
        AppDriver.finishBackgroundWork(5000);
        assertEquals("token-2", DbManager.getInstance().getRegistrationId(deviceId));
        // Server calls are counted after the first registration. Repeating the same token must add
        // no call.
        int calls = BackendServer.served().size();

        AppDriver.messagingService().onNewToken("token-2");
        AppDriver.finishBackgroundWork(2000);
        assertEquals(calls, BackendServer.served().size());
    }

    @Test
    public void badgeCountsPendingPushesAndTheTapClearsIt() throws Exception {
        // The manufacturer is set first, which makes the app send the badge broadcasts that
        // lastBadge reads.
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
        AppDriver app = signedIn();
        AppDriver.deliverPush(push("First", "One", "2001"));
        AppDriver.deliverPush(push("Second", "Two", "2002"));
        AppDriver.runQueuedWork();
        // Two unclicked pushes give a badge of 2. Tapping the second one then clears the whole
        // badge to 0, not to 1.
        assertEquals(2, lastBadge());

        posted().get(1).contentIntent.send();
        app.settleUntil(ListActivity.class, 20000);
        assertEquals(0, lastBadge());
    }

    @Test
    public void textActionWithoutInlineReplyAsksInTheDialogAndOpensTheApp() throws Exception {
        AppDriver app = signedIn();
        Activity dialog = openTextActionDialog(app);
        android.widget.EditText answer = dialog.findViewById(R.id.enter_action_data);
        // describe() includes the texts shown on screen, so the quoted action title proves the
        // dialog is displayed.
        assertTrue(app.describe(), app.describe().contains("\"Answer\""));
        assertEquals("Your answer", String.valueOf(answer.getHint()));

        dialog.findViewById(R.id.submit_action_data).performClick();
        // Submitting an empty answer sets an error on the field and sends nothing to the backend.
        AppDriver.finishBackgroundWork(1000);
        assertTrue(answer.getError() != null && BackendServer.notificationActions().isEmpty());

        answer.setText("Great course");
        dialog.findViewById(R.id.submit_action_data).performClick();
        // With text entered, the dialog sends the answer with is_open true, cancels the
        // notification and finishes.
        AppDriver.waitFor(() -> dialog.isFinishing(), 20000);
        JsonObject sent = BackendServer.notificationActions().get(0);
        assertEquals("Great course", sent.get("action_data").getAsString());
        assertEquals("n-1", sent.get("noti_id").getAsString());
        assertTrue(sent.get("is_open").getAsBoolean());
        assertTrue(posted().isEmpty());
        // The dialog then opens the app through the splash screen with is_action set.
        assertTrue(nextStarted(SplashScreenActivityNew.class).getBooleanExtra("is_action", false));
    }

    @Test
    public void actionDialogOpensThoughAnEndedProcessLeftItMarkedOpen() throws Exception {
        AppDriver app = signedIn();
        // The process ended while the dialog showed, before its onStop cleared the mark.
        RuntimeEnvironment.getApplication().getSharedPreferences("DialogThemeNotificationActionActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("isActive", true).commit();
        // Even with the stale isActive mark in that preferences file, the dialog still opens and
        // stays open.
        Activity dialog = openTextActionDialog(app);
        assertFalse(dialog.isFinishing());
        assertTrue(app.describe(), app.describe().contains("\"Answer\""));
    }

    /** A push with a text action shown on Android 6, whose shade has no inline reply: its action opens the dialog. */
    private static Activity openTextActionDialog(AppDriver app) throws Exception {
        Map<String, String> data = push("Feedback", "How was the training?", "0");
        // This is an Open action of type text, which on this SDK level is answered in the dialog.
        data.put("action_data", "[{\"action_id\":\"r7\",\"title\":\"Answer\",\"action\":\"Open\",\"action_type\":\"text\",\"edit_text_hint\":\"Your answer\"}]");
        AppDriver.deliverPush(data);
        // Android 6: the shade has no inline reply.
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is 23 only while the queued work builds the notification. It is restored in
        // finally, so a failing build cannot leave later tests on the wrong level.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 23);
        try {
            AppDriver.runQueuedWork();
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        // Built at level 23, the action's PendingIntent starts the dialog activity instead of
        // carrying a RemoteInput.
        posted().get(0).actions[0].actionIntent.send();
        Activity dialog = app.startOver(nextStarted(DialogThemeNotificationActionActivity.class));
        return dialog;
    }

    /** The next activity start the app asked for of the given class (others skipped). */
    private static Intent nextStarted(Class<?> type) {
        // Skips starts of other classes. If none matches, the queue runs dry,
        // getNextStartedActivity returns null and the loop throws NullPointerException.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    @Test
    public void zipDownloadNotificationListsPackagesAndOpensTheApp() throws Exception {
        signedIn();
        Context app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"Forms", "Leave"}) {
            Bundle done = new Bundle();
            done.putString("title", name);
            done.putString("url", "file:///dhq/" + name + "/index.html");
            done.putBoolean("isLocalView", true);
            done.putString("catId", "cat-" + name);
            done.putString("folderCategoryId", "cat-" + name);
            // Both downloads use notification id 0, so the second updates the first and does not
            // add another.
            NotificationHandler.showZipDownloadedNotification(app, 0, done);
        }

        List<Notification> shown = posted();
        // The two downloads share one notification on channel "112", with one text line per
        // package.
        assertEquals(1, shown.size());
        assertEquals("112", shown.get(0).getChannelId());
        CharSequence[] lines = shown.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        // The content PendingIntent holds several intents. The last one opens the latest download,
        // Leave, as the micro app with screen type 2 and the local zip flag.
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Intent microApp = opens[opens.length - 1];
        assertEquals(ActionButtonWebview.class.getName(), microApp.getComponent().getClassName());
        assertEquals("cat-Leave", microApp.getStringExtra("catId"));
        assertEquals(2, microApp.getIntExtra("actionbuttonscreentype", 0));
        assertTrue(microApp.getBooleanExtra("isFromLocalZipNotificaiton", false));
    }

    @Test
    public void disabledNotificationsArePromptedForEverySixthTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AppDriver app = signedIn();
        // The home screen asks twice as it opens.
        for (int i = 0; i < 3; i++) {
            NotificationHandler.checkNotificationPermission(app.current());
        }
        // Together with the home screen's own two checks, these three calls make five, and no
        // prompt is shown yet. The next call is the sixth and shows it.
        assertEquals(null, notificationPrompt());
        NotificationHandler.checkNotificationPermission(app.current());

        android.app.Dialog prompt = notificationPrompt();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.positiveBtn).performClick();
        // The positive button opens the system's notification settings for the app.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    private static android.app.Dialog notificationPrompt() {
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // The prompt is recognised by having a positiveBtn view.
            if (shown.findViewById(R.id.positiveBtn) != null) {
                return shown;
            }
        }
        return null;
    }

    /** The count of the last launcher badge broadcast (Samsung's). */
    private static int lastBadge() {
        // Returns -1 when no badge broadcast was sent. Each later broadcast overwrites count, so
        // the last one wins.
        int count = -1;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    private static AppDriver signedIn() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // Starts from sign-in are cleared, so nextStarted and peekNextStartedActivity see only
        // what the test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return app;
    }

    /** Android starting the service a notification action's PendingIntent names (the session's own services skipped). */
    private static void startNextService() {
        Intent intent;
        do {
            // Skips services the session started itself. If NotificationActionInvokerService is
            // never found, getNextStartedService returns null and the loop throws
            // NullPointerException.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(NotificationActionInvokerService.class.getName()));
        try {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            // The service is built from the class named in the intent, created, and given one
            // start command with startId 1, as the system would do after the PendingIntent fires.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the screen started just before the first one of the given class. */
    private static Intent startedBefore(AppDriver app, Class<?> type) {
        List<Intent> started = app.startedIntents();
        // The search starts at index 1 because the first start has nothing before it. A match only
        // at index 0 therefore ends in the AssertionError.
        for (int i = 1; i < started.size(); i++) {
            if (started.get(i).getComponent().getClassName().equals(type.getName())) {
                return started.get(i - 1);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }
}
