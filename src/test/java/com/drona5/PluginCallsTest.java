/*
 * Exercises the Cordova plugins a micro app's page calls. Each call goes through the web view
 * bridge of the screen hosting the page, and the plugin's result string is read back.
 * leaveRequestApp signs in and opens micro app "21". call returns the raw result and fails when
 * none comes within 20 seconds. ok checks for success and parses the JSON object between the first
 * '[' and the last ']'. The static running field keeps the driver so a test can later wait for
 * screens a plugin starts.
 */
package com.drona5;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cysaro.dronalite.activities.BugReportWebviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calls a micro app's page makes to the app's Cordova plugins, played as the page's cordova.exec plays them: through
 * the bridge of the micro-app screen's own web view, reading the result the plugin sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCallsTest {
    @After
    public void stopBackend() {
        // Pending plugin requests are drained before the server stops.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * Set on every leaveRequestApp call; only the bug-report test reads it, to wait for the screen
     * the plugin opens.
     */
    private static AppDriver running;

    static Activity leaveRequestApp() throws Exception {
        AppDriver.useBackend();
        running = AppDriver.launch();
        Activity screen = MicroAppJobsTest.openMicroApp(running, "alice@example.com", "alice-pass1", "21");
        // Waits for the page to load so bridge calls reach a page that is ready.
        AppDriver.pageLoaded(screen);
        return screen;
    }

    /** The plugin's answer: "true,<status>,[message],false" on success, "false,..." on error; the message itself. */
    static String call(Activity screen, String service, String action, String args) {
        // A null result means the plugin sent nothing back within 20 seconds.
        String result = AppDriver.pageCall(screen, service, action, args, 20000);
        assertTrue(service + "." + action + " gave no result", result != null);
        return result;
    }

    static JSONObject ok(String result) throws Exception {
        assertTrue(result, result.startsWith("true,"));
        // For "true,1,[{\"a\":1}],false" the text between the first '[' and the last ']' is
        // {"a":1}, which is parsed.
        return new JSONObject(result.substring(result.indexOf('[') + 1, result.lastIndexOf(']')));
    }

    @Test
    public void appPluginRatesFavouritesAndTakesFeedbackOnTheCatalogue() throws Exception {
        Activity screen = leaveRequestApp();
        JSONObject details = ok(call(screen, "DronaHQApp", "getAppDetails", "[\"21\"]"));
        assertEquals("Leave Request", details.getString("app_name"));
        // A fresh app has my_rating 0 before any rating is set.
        assertEquals(0, details.getInt("my_rating"));

        JSONObject rated = ok(call(screen, "DronaHQApp", "setAppRating", "[4]"));
        // One rating of 4 gives total 1, average 4.0 and my_rating 4 in the details read back.
        assertEquals(1, rated.getInt("total_rating"));
        JSONObject after = ok(call(screen, "DronaHQApp", "getAppDetails", "[\"21\"]"));
        assertEquals(4, after.getInt("my_rating"));
        assertEquals(4.0, after.getDouble("average_rating"), 0.001);
        assertEquals(1, after.getInt("total_rating"));

        // The favourite flag set to 1 is read back through a new details call.
        assertEquals(1, ok(call(screen, "DronaHQApp", "setAppAsFav", "[1]")).getInt("is_fav"));
        assertEquals(1, ok(call(screen, "DronaHQApp", "getAppDetails", "[\"21\"]")).getInt("is_fav"));

        ok(call(screen, "DronaHQApp", "setAppFeedback", "[\"Works well\",2]"));
        JSONArray list = ok(call(screen, "DronaHQApp", "getAppFeedbackList", "[0,10]")).getJSONArray("feedback");
        // The single feedback written is the first entry in the list.
        assertEquals("Works well", list.getJSONObject(0).getString("feedback_text"));

        String environment = call(screen, "DronaHQApp", "getEnvironmentDetails", "[]");
        // Here the message is a JSON array whose first string is the server URL, so the brackets
        // are kept for parsing.
        assertEquals(BackendServer.url(), new JSONArray(environment.substring(environment.indexOf('['), environment.lastIndexOf(']') + 1)).getString(0));
    }

    @Test
    public void unknownAppIdGivesThePluginsOwnError() throws Exception {
        Activity screen = leaveRequestApp();
        String result = call(screen, "DronaHQApp", "getAppDetails", "[\"999\"]");
        // An unknown app id fails with the message "0", followed by the closing ",false".
        assertTrue(result, result.startsWith("false,") && result.endsWith(",[\"0\"],false"));
    }

    @Test
    public void storagePluginKeepsValuesPerAppAndScope() throws Exception {
        Activity screen = leaveRequestApp();
        ok(call(screen, "DronaHQStorage", "set", "[\"draft\",\"two days\",0]"));
        // A value set with scope 0 is read back with scope 0.
        assertEquals("two days", ok(call(screen, "DronaHQStorage", "get", "[\"draft\",0]")).getString("value"));
        // getAll returns only the values, not the keys.
        assertEquals("[\"two days\"]", ok(call(screen, "DronaHQStorage", "getAll", "[]")).getJSONArray("values").toString());
        String missing = call(screen, "DronaHQStorage", "get", "[\"draft\",1]");
        // The same key under scope 1 is missing, so values are kept apart by scope.
        assertTrue(missing, missing.startsWith("false,") && missing.contains("No key present"));
        ok(call(screen, "DronaHQStorage", "remove", "[\"draft\",0]"));
        // After remove, reading the key fails.
        assertTrue(call(screen, "DronaHQStorage", "get", "[\"draft\",0]").startsWith("false,"));
    }

    @Test
    public void reminderPluginAddsListsAndDeletesReminders() throws Exception {
        Activity screen = leaveRequestApp();
        JSONObject added = ok(call(screen, "DHQReminder", "addReminder",
                "[\"r1\",\"Leave\",\"Submit it\",\"2099-01-01T10:00:00\",\"1\",\"{}\",\"open\"]"));
        // The success field is 0 even though the call itself succeeded.
        assertEquals(0, added.getInt("success"));
        String all = call(screen, "DHQReminder", "getAllReminders", "[]");
        // getAllReminders echoes the first argument as identifier and the fifth as repetition.
        assertTrue(all, all.contains("\"identifier\":\"r1\"") && all.contains("\"repetition\":\"1\""));
        String past = call(screen, "DHQReminder", "addReminder",
                "[\"r2\",\"Old\",\"Gone\",\"2001-01-01T10:00:00\",\"0\",\"{}\",\"open\"]");
        // A reminder dated in the past is refused.
        assertTrue(past, past.startsWith("false,"));
        ok(call(screen, "DHQReminder", "deleteReminder", "[\"r1\"]"));
        assertTrue(call(screen, "DHQReminder", "getReminder", "[\"r1\"]").startsWith("false,"));
        ok(call(screen, "DHQReminder", "addReminder", "[\"r3\",\"Leave\",\"Again\",\"2099-02-01T10:00:00\",\"0\",\"{}\",\"open\"]"));
        ok(call(screen, "DHQReminder", "deleteAllReminders", "[]"));
        // Once all reminders are deleted, listing them is an error rather than an empty success.
        assertTrue(call(screen, "DHQReminder", "getAllReminders", "[]").startsWith("false,"));
    }

    @Test
    public void bugReportScreenOpensWithTheAppsDetailsAndSendsTheReport() throws Exception {
        Activity screen = leaveRequestApp();
        // The sign-in's knowledge-base sync done, so the app meta the screen is looked up in stands.
        AppDriver.finishBackgroundWork(15000);
        // The call answers at once; the bug screen itself starts later, so the driver waits up to
        // 15 seconds.
        assertTrue(call(screen, "DronaHQApp", "openBugFeedbackScreen", "[\"bug\",\"Dates wrong\",\"End date shifts\"]").startsWith("true,"));
        Activity bugScreen = running.settleUntil(BugReportWebviewActivity.class, 15000);
        assertTrue(bugScreen instanceof BugReportWebviewActivity);
        // The bug screen loads its page from the app's assets.
        assertEquals("file:///android_asset/bugscreen/index.html", AppDriver.pageLoaded(bugScreen));
        String details = call(bugScreen, "DronaHQApp", "getBugFeedbackScreenDetails", "[]");
        // The first array element is a JSON string holding the object, so it is parsed twice.
        JSONObject report = new JSONObject(new JSONArray(details.substring(details.indexOf('['), details.lastIndexOf(']') + 1)).getString(0));
        assertEquals("Dates wrong", report.getString("title"));
        // Source type "p" and icon id "21" come from the micro app the screen was opened from.
        assertEquals("p", report.getString("source_type"));
        assertEquals("21", report.getString("icon_id"));

        JSONObject sent = ok(call(bugScreen, "DronaHQApp", "submitBugFeedbackData",
                "[\"bug\",\"Dates wrong\",\"End date shifts\",\"\",\"p\",\"21\",\"prod\",\"\"]"));
        // The first report on a fresh server gets bug_id 1.
        assertEquals(1, sent.getInt("bug_id"));
        // An eight-byte image as a data URL; the server reports it as image_bytes 8.
        String png = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        String withShot = call(bugScreen, "DronaHQApp", "submitBugFeedbackData",
                "[\"bug\",\"Layout\",\"Cut off\",\"" + png + "\",\"p\",\"21\",\"prod\",\"\"]");
        assertTrue(withShot, withShot.startsWith("true,") && withShot.contains("bug_id"));
        // The server keeps reports in arrival order, and the first carries the signed-in uid 101.
        com.google.gson.JsonObject first = BackendServer.bugReports().get(0), second = BackendServer.bugReports().get(1);
        assertEquals("End date shifts", first.get("description").getAsString());
        assertEquals("101", first.get("uid").getAsString());
        assertEquals("Layout", second.get("title").getAsString());
        assertEquals(8, second.get("image_bytes").getAsInt());
    }

    @Test
    public void storagePluginGivesTheDatabaseAndItsDocumentsFromTheServer() throws Exception {
        AppDriver.useBackend();
        // A new process has no CouchDB manager yet (the app keeps one per process).
        org.robolectric.util.ReflectionHelpers.setStaticField(app.db.CouchDbManager.class, "instance", null);
        AppDriver driver = AppDriver.launch();
        Activity home = driver.signIn("alice@example.com", "alice-pass1");
        driver.settleUntil(com.cysaro.dronalite.activities.HomePackageActivity.class, 15000);
        // Waits until the app has fetched the database details, then drains the work they start.
        MicroAppJobsTest.waitUntil(() -> BackendServer.served().contains("GetCouchdbDetails.aspx"), 15000);
        AppDriver.finishBackgroundWork(2000);
        // The micro app is opened through the shortcut helper from the home screen, using the
        // category found in the session meta.
        com.cysaro.dronalite.Utils.Utils.openMicroAppShortcut(home,
                com.cysaro.dronalite.Utils.Utils.findCategoryInMeta(app.core.SessionState.getInstance().getMeta(), "21"));
        Activity screen = driver.settleUntil(com.cysaro.dronalite.activities.ActionButtonWebview.class, 15000);
        AppDriver.pageLoaded(screen);

        JSONObject details = ok(call(screen, "DronaHQStorage", "getDBDetails", "[]"));
        assertEquals("http://" + BackendServer.hostName(), details.getString("db_api_url"));
        assertEquals("prod", details.getString("env"));
        JSONObject found = ok(call(screen, "DronaHQStorage", "getDocument",
                "[\"sites\",{\"region\":\"West\"},\"\",\"record\",\"1\",false,0,10,[],[]]"));
        assertEquals(false, found.getBoolean("is_local"));
        JSONArray docs = found.getJSONObject("data").getJSONArray("docs");
        assertEquals(1, docs.length());
        assertEquals("Pune Depot", docs.getJSONObject(0).getJSONObject("data").getString("name"));
        JSONObject local = ok(call(screen, "DronaHQStorage", "getDocument",
                "[\"sites\",{\"region\":\"West\"},\"\",\"record\",\"0\",false,0,10,[],[]]"));
        assertTrue(local.toString(), !local.has("data"));
    }

    @Test
    public void storagePluginAnswersFromTheNextAccountsDatabaseAfterALogout() throws Exception {
        AppDriver.useBackend();
        org.robolectric.util.ReflectionHelpers.setStaticField(app.db.CouchDbManager.class, "instance", null);
        AppDriver driver = AppDriver.launch();
        // Ian's channel has no CouchDB; his site check-in page asks for the database all the same.
        Activity checkIn = MicroAppJobsTest.openMicroApp(driver, "ian@example.com", "ian-pass1", "41");
        AppDriver.pageLoaded(checkIn);
        // Only the request matters here; its result is ignored.
        call(checkIn, "DronaHQStorage", "getDBDetails", "[]");
        HomeJobsTest.logOut(driver);
        // His screens' requests still out are refused once he is out, and the e-mail screen opens again.
        AppDriver.finishBackgroundWork(5000);
        driver.settle(3000);

        Activity home = driver.signIn("hana@example.com", "hana-pass1");
        driver.settleUntil(com.cysaro.dronalite.activities.HomePackageActivity.class, 15000);
        // The second account is signed in, and the test waits until its database details are
        // stored.
        MicroAppJobsTest.waitUntil(() -> app.db.DbManager.getInstance().getCouchDbDetails().length() > 0, 15000);
        AppDriver.finishBackgroundWork(2000);
        com.cysaro.dronalite.Utils.Utils.openMicroAppShortcut(home,
                com.cysaro.dronalite.Utils.Utils.findCategoryInMeta(app.core.SessionState.getInstance().getMeta(), "24"));
        Activity prices = driver.settleUntil(com.cysaro.dronalite.activities.ActionButtonWebview.class, 15000);
        AppDriver.pageLoaded(prices);
        // The database details now come from the new account, and the North query returns its
        // document.
        assertEquals("http://" + BackendServer.hostName(), ok(call(prices, "DronaHQStorage", "getDBDetails", "[]")).getString("db_api_url"));
        JSONObject found = ok(call(prices, "DronaHQStorage", "getDocument",
                "[\"sites\",{\"region\":\"North\"},\"\",\"record\",\"1\",false,0,10,[],[]]"));
        assertEquals("Delhi Hub", found.getJSONObject("data").getJSONArray("docs").getJSONObject(0).getJSONObject("data").getString("name"));
    }

    @Test
    public void shortcutWithoutTheAppsIconSaysSoOnTheScreen() throws Exception {
        Activity screen = leaveRequestApp();
        // For id 21 the call succeeds, but the toast that follows reports offline mode; an unknown
        // id fails at once.
        assertTrue(call(screen, "DronaHQApp", "addShortcutToHomeScreen", "[\"21\"]").startsWith("true,"));
        MicroAppJobsTest.waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null, 20000);
        assertEquals("Unable to add shortcut in offline mode", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(call(screen, "DronaHQApp", "addShortcutToHomeScreen", "[\"999\"]").startsWith("false,"));
    }

    @Test
    public void mainPluginGivesTheUsersProfileAfterARefresh() throws Exception {
        Activity screen = leaveRequestApp();
        JSONObject profile = ok(call(screen, "DronaHQ", "getUserProfile", "[]"));
        assertEquals("alice@example.com", profile.getString("email"));
        assertEquals("101", profile.getString("uid"));
        String deviceId = app.core.SessionState.getInstance().getDeviceId(screen);
        // The nonce is the first 10 characters of the stored access token.
        assertEquals(app.db.DbManager.getInstance().getAccessToken(deviceId).substring(0, 10), profile.getString("nonce"));
    }

    @Test
    public void mainPluginGetsAnSsoTokenFromTheServer() throws Exception {
        Activity screen = leaveRequestApp();
        String result = call(screen, "DronaHQ", "getSSOToken", "[]");
        // The token object arrives as a JSON string inside the array, so it is parsed twice.
        JSONObject token = new JSONObject(new JSONArray(result.substring(result.indexOf('['), result.lastIndexOf(']') + 1)).getString(0));
        assertEquals("101", token.getString("uid"));
        assertTrue(token.getString("sso_token").length() > 0);
    }

    @Test
    public void ssoTokenAskedOfflineGivesThePageAnError() throws Exception {
        Activity screen = leaveRequestApp();
        // The network is removed after the page has loaded, so only the token request meets it.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String result = call(screen, "DronaHQ", "getSSOToken", "[]");
        assertTrue(result, result.startsWith("false,") && result.contains("offline"));
    }

    @Test
    public void mainPluginLikesAndBookmarksContent() throws Exception {
        Activity screen = leaveRequestApp();
        String liked = call(screen, "DronaHQ", "setLike", "[\"1001\",\"1\"]");
        // The message holds JSON as a string, so like_count appears with escaped quotes.
        assertTrue(liked, liked.startsWith("true,") && liked.contains("\\\"like_count\\\":3"));
        assertTrue(call(screen, "DronaHQ", "setBookmark", "[\"1001\",\"1\"]").startsWith("true,"));
        String marks = call(screen, "DronaHQ", "getMyBookmark", "[0,1]");
        assertTrue(marks, marks.contains("user_bookmark") && marks.contains("1001"));
        String all = call(screen, "DronaHQ", "getAllUserBookmarks", "[0,1]");
        assertTrue(all, all.contains("user_bookmark") && all.contains("1001"));
    }

    @Test
    public void mainPluginListsAllUserBookmarksWithoutPagingValues() throws Exception {
        Activity screen = leaveRequestApp();
        // Without paging arguments the call still succeeds.
        String all = call(screen, "DronaHQ", "getAllUserBookmarks", "[]");
        assertTrue(all, all.startsWith("true,") && all.contains("user_bookmark"));
    }

    @Test
    public void printerCallsGetThePrintersNotPairedAnswer() throws Exception {
        Activity screen = leaveRequestApp();
        String printed = call(screen, "DronaHQ", "printWithThermalPrinter", "[\"Leave approved\"]");
        assertTrue(printed, printed.startsWith("false,") && printed.contains("Printer is not connected or paired"));
    }

    @Test
    public void unknownMainPluginActionIsAnInvalidAction() throws Exception {
        Activity screen = leaveRequestApp();
        String result = call(screen, "DronaHQ", "openEverything", "[]");
        // An unknown action fails with the ordinal of INVALID_ACTION as the status after "false,".
        assertTrue(result, result.startsWith("false," + org.apache.cordova.PluginResult.Status.INVALID_ACTION.ordinal() + ","));
    }
}
