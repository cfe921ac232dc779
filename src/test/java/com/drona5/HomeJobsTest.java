/*
 * Checks the signed-in home and its ways into micro apps. Users sign in through AppDriver against
 * the BackendServer and reach the configuring splash and then the web home, a Cordova WebView
 * whose DronaHQ calls are made through AppDriver.pageCall. Other entries start
 * SplashScreenActivityNew after the app has closed: launcher shortcuts, universal links, search
 * intents and the widget. The search, folder, favourite and native grid screens, and logout, are
 * tested as well. The PageLog shadow records every URL loaded into a web view, in order, so tests
 * can check the page and the document events sent to it; the list is cleared after each test.
 */
package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.cordova.dronahq.DronaHQApp;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.activities.SelectChannelActivity;
import com.cysaro.dronalite.activities.UserDetailsActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.widget.WidgetMicroApps;

import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import app.core.SessionState;
import app.core.UserAgentHelper;
import app.slideshow.BannerFragment;
import app.db.DbManager;
import app.widgets.MessageDialog;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and catalogue: the configuring splash, the web home, opening micro apps from outside, search, favourites, folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeJobsTest.PageLog.class)
public class HomeJobsTest {
    /** The web view as Robolectric's, keeping every URL loaded into it (pages and javascript: document events). */
    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The URL is recorded before the real load runs, so it is kept even if that load
            // fails.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
        // Cleared after the test, so the next test's get(0) is its own first page.
        PageLog.loaded.clear();
    }

    static HomePackageActivity signedInHome(AppDriver app, String email, String password) {
        app.signIn(email, password);
        Activity home = app.settleUntil(HomePackageActivity.class, 20000);
        // The describe text and the requests served so far are the failure message, showing where
        // sign-in stopped if home never came.
        assertTrue(app.describe() + BackendServer.served(), home instanceof HomePackageActivity);
        return (HomePackageActivity) home;
    }

    @Test
    public void configuringSplashOpensTheHomeOnceTheKnowledgeBaseIsIn() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // While signing in, the configuring splash already shows the channel's name.
        assertTrue(app.describe(), app.describe().contains("\"Sales Hub\""));

        HomePackageActivity home = (HomePackageActivity) app.settleUntil(HomePackageActivity.class, 20000);
        assertTrue(BackendServer.served().contains("GetKnowledgeBase.aspx"));
        // The fromSignIn extra tells the home it came straight from a sign-in and not from a later
        // launch.
        assertTrue(home.getIntent().getBooleanExtra("fromSignIn", false));
        // The knowledge base stored in the database holds the channel's apps, so app 21 can be
        // found by id.
        assertEquals("Leave Request", Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "21").getName());
    }

    @Test
    public void channelWithItsOwnHomeOpensItFromTheConfiguringSplashAndFromTheNextLaunch() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("ivy@example.com", "ivy-pass1");
        // This channel has its own home screen, so the splash opens a web view screen for its app
        // instead of HomePackageActivity.
        Activity home = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), home instanceof ActionButtonWebview);
        assertEquals("71", home.getIntent().getStringExtra("catId"));
        assertEquals(6, home.getIntent().getIntExtra("actionbuttonscreentype", 0));
        // Background work is drained before the close, so the next launch reads fully stored
        // state.
        AppDriver.finishBackgroundWork(3000);
        app.close();

        AppDriver next = AppDriver.launch();
        // No sign-in this time: the stored session alone takes the second launch to the same
        // screen with the same extras.
        Activity again = next.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(next.describe(), again instanceof ActionButtonWebview);
        assertEquals("71", again.getIntent().getStringExtra("catId"));
        assertEquals(6, again.getIntent().getIntExtra("actionbuttonscreentype", 0));
    }

    @Test
    public void bannerOfTheChannelShowsOverTheHomeAfterSignIn() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        HomePackageActivity home = signedInHome(app, "ian@example.com", "ian-pass1");
        // Idling the main looper runs the pending fragment transaction, so the banner can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        BannerFragment banner = (BannerFragment) home.getFragmentManager().findFragmentByTag("Banner");
        assertEquals("https://news.field.example/safety-week?dm_uid=96", banner.url);
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeFrame).getVisibility());
        // The banner's URL, with the user id appended, is the one loaded into its web view.
        assertTrue(PageLog.loaded.contains("https://news.field.example/safety-week?dm_uid=96"));
    }

    @Test
    public void offlineSplashSaysSoAndTwoBacksExit() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        // Registered before sign-in so the network drops just as the splash is created, before its
        // first connectivity check.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new OfflineFrom(CustomHomeScreenActivity.class));
        app.signIn("alice@example.com", "alice-pass1");
        app.settle(1000);
        Activity splash = app.current();
        assertTrue(app.describe(), splash instanceof CustomHomeScreenActivity);
        assertTrue(app.describe(), app.describe().contains(splash.getString(R.string.you_are_offline)));

        // The first Back only shows the toast and keeps the splash; the second Back finishes it.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webHomeLoadsItsPageRunsStartupWorkAndPassesBroadcastsToThePage() throws Exception {
        AppDriver.useBackend();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before launch; the home's later permission request is
        // checked by its request code.
        shadowOf(notifications).setNotificationsEnabled(false);
        AppDriver app = AppDriver.launch();
        HomePackageActivity home = signedInHome(app, "alice@example.com", "alice-pass1");
        List<String> offline = new ArrayList<>();
        // Collects any offline broadcast; with the network up, none should come.
        Utils.registerLocalReceiver(home, new IntentFilter("action_offline"), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offline.add(intent.getAction());
            }
        });
        app.settle(1000);

        // The first URL any web view loaded is the bundled home page from the app's assets.
        assertEquals("file:///android_asset/dhqhome/index.html", PageLog.loaded.get(0));
        WebView page = home.findViewById(100);
        assertTrue(page.getSettings().getUserAgentString().endsWith(UserAgentHelper.getUserAgent(home)));
        // The plugin manager is a private field of the Cordova web view, so it is read by
        // reflection.
        PluginManager plugins = ReflectionHelpers.getField(home.webView, "pluginManager");
        assertTrue(plugins.getPlugin("DronaHQApp") instanceof DronaHQApp);
        assertTrue(BackendServer.served().toString(), BackendServer.served().containsAll(
                Arrays.asList("GetAppMeta.aspx", "GetCouchdbDetails.aspx", "CheckForUpdate.aspx")));
        // Startup enqueues the unique connectivity work; a non-empty list shows it exists.
        assertFalse(WorkManager.getInstance(home).getWorkInfosForUniqueWork("network_connectivity_worker").get().isEmpty());
        assertEquals(1234, shadowOf(home).getLastRequestedPermission().requestCode);

        // Each broadcast should reach the page as a javascript: URL that fires a document event;
        // the installed app's id travels in the bundle.
        Utils.sendLocalBroadcast("profileImageUpdate", home, null);
        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", home, null);
        Bundle installed = new Bundle();
        installed.putString("actionmicroappinstallcompletedcid", "22");
        Utils.sendLocalBroadcast("actionmicroappinstallcompleted", home, installed);
        // Idling for three seconds of main-looper time runs delayed posts, so events the home
        // queues for later also reach the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.settle(500);
        assertTrue(PageLog.loaded.toString(), PageLog.loaded.containsAll(Arrays.asList(
                "javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');",
                "javascript:cordova.fireDocumentEvent('dronahq.app.kbupdate', '');",
                "javascript:cordova.fireDocumentEvent('dronahq.app.metaupdate', '');",
                "javascript:cordova.fireDocumentEvent('dronahq.app.microAppInstalled',[{\"app_id\":\"22\"}]);")));
        // Only one knowledge-base request: the finished-task broadcast tells the page, but it does
        // not fetch the knowledge base again.
        assertEquals(1, Collections.frequency(BackendServer.served(), "GetKnowledgeBase.aspx"));
        assertTrue(offline.isEmpty());
    }

    @Test
    public void webHomeListsTheVisibleAppsInOrderAndAHiddenOrUnknownOneIsNotAvailable() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        HomePackageActivity home = signedInHome(app, "alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(3000);
        // Made with the page (onload), the plugin tells this page of sync progress before the page calls it.
        new DronaHQ().sendSyncEvent("upload", "complete", "0");
        AppDriver.waitFor(() -> String.valueOf(shadowOf((WebView) home.findViewById(100)).getLastEvaluatedJavascript()).contains("dronahq.sync.upload"), 20000);

        // pageCall makes the page's call to the DronaHQ plugin and returns its reply as a string.
        String listed = AppDriver.pageCall(home, "DronaHQ", "getCategoryList", "[]", 20000);
        // Cutting at the first '[' and the last ']' removes one pair of brackets, so a reply
        // shaped like x,[[{...}]] leaves [{...}] for JSONArray.
        JSONArray apps = new JSONArray(listed.substring(listed.indexOf('[') + 1, listed.lastIndexOf(']')));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            shown.add(apps.getJSONObject(i).getString("id") + " " + apps.getJSONObject(i).getString("name"));
        }
        // Visible apps in catalogue order; app 24 sits inside folder 23 and 28 is hidden, so
        // neither is listed.
        assertEquals(Arrays.asList("21 Leave Request", "22 Expenses", "23 Tools", "25 Field Survey", "26 Expense Claims", "27 Timesheet", "13 Announcements"), shown);

        for (String id : Arrays.asList("28", "999")) {
            // A hidden id and an unknown one both give a false reply and the same not-available
            // toast.
            assertTrue(AppDriver.pageCall(home, "DronaHQ", "openCategory", "[\"" + id + "\"]", 20000).startsWith("false,"));
            assertEquals(home.getString(R.string.short_cut_micro_app_not_available), ShadowToast.getTextOfLatestToast());
            // Resetting the toasts makes the next pass read only its own toast.
            ShadowToast.reset();
        }
        // Neither call opened a screen: the home is still current.
        assertTrue(app.describe(), app.settle(500) == home);
    }

    @Test
    public void webHomeOpensTheTappedMicroAppFolderPartnerAppAndContentCategoryAndHearsSyncProgressAfterTheMicroApp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        HomePackageActivity home = signedInHome(app, "alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(3000);
        Activity leave = tap(app, home, "21", ActionButtonWebview.class);
        assertEquals("https://forms.sales.example/leave", leave.getIntent().getStringExtra("url"));
        // The micro app closed, the home (paused under it, as on a device) is in front again and hears sync progress.
        app.cover(home);
        leave.finish();
        assertTrue(app.describe(), app.showTop() == home);
        new DronaHQ().sendSyncEvent("upload", "complete", "0");
        AppDriver.waitFor(() -> String.valueOf(shadowOf((WebView) home.findViewById(100)).getLastEvaluatedJavascript()).contains("dronahq.sync.upload"), 20000);
        // The folder opens its own screen; tapping its first cell opens the app inside.
        Activity folder = tap(app, home, "23", CategoryDialogThemeActivity.class);
        GridView grid = folder.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("https://tools.sales.example/prices", app.settleUntil(ActionButtonWebview.class, 20000).getIntent().getStringExtra("url"));
        assertEquals("26", tap(app, home, "26", NativeAppConnect.class).getIntent().getStringExtra("catId"));
        assertEquals("13", tap(app, home, "13", ListActivity.class).getIntent().getStringExtra("categoryid"));
    }

    /** The web home's tap on the app with this id (the page's DronaHQ call): the screen it opens. */
    private static Activity tap(AppDriver app, Activity home, String id, Class<? extends Activity> opens) {
        String result = AppDriver.pageCall(home, "DronaHQ", "openCategory", "[\"" + id + "\"]", 20000);
        assertTrue(String.valueOf(result), result != null && result.startsWith("true,"));
        Activity opened = app.settleUntil(opens, 20000);
        assertTrue(app.describe(), opens.isInstance(opened));
        return opened;
    }

    @Test
    public void channelJoinGivesTheTokenTheHomeLoadsItsAppsWith() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        // This address signs in with a password, so the password screen follows the e-mail screen.
        app.continueWith("erin@example.com");
        ((EditText) app.current().findViewById(R.id.txtPassword)).setText("erin-pass1");
        app.current().findViewById(R.id.login_button_section).performClick();
        app.settle(1000);
        // The account belongs to no channel yet, so after the password it lands on the channel
        // selection screen.
        assertTrue(app.describe(), app.current() instanceof SelectChannelActivity);
        app.current().findViewById(R.id.btnCreateAccount).performClick();

        assertTrue(app.describe(), app.settleUntil(HomePackageActivity.class, 20000) instanceof HomePackageActivity);
        // Joining stored an access token for this device, and the home loaded the joined channel's
        // apps with it.
        assertFalse(DbManager.getInstance().getAccessToken(SessionState.getInstance().getDeviceId(app.current())).isEmpty());
        assertEquals("Site Check-in", Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "41").getName());
    }

    /** Alice signed in through the screens to the home, then the app closed: what the launcher or another app starts next. */
    static AppDriver signedInThenClosed() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        signedInHome(app, "alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(5000);
        app.close();
        // A new AppDriver is returned in place of the closed one, so callers start the app again
        // with start or startUntil, as the launcher would.
        return new AppDriver();
    }

    static Intent toSplash() {
        // An explicit intent to the splash; callers add the action and extras that decide where it
        // leads.
        return new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivityNew.class);
    }

    @Test
    public void launcherShortcutOpensItsMicroAppThroughTheSplash() throws Exception {
        AppDriver app = signedInThenClosed();
        // The shortcut's action and app id are the same ones pageAddsALauncherShortcutForAnApp
        // finds on a pinned shortcut.
        Intent shortcut = toSplash().setAction("shortcut_open_microapp").putExtra("shortcut_app_id", "21").putExtra("shortcut_click", true);
        Activity opened = app.startUntil(shortcut, ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), opened instanceof ActionButtonWebview);
        assertEquals("21", opened.getIntent().getStringExtra("catId"));
        assertEquals("https://forms.sales.example/leave", opened.getIntent().getStringExtra("url"));
    }

    @Test
    public void shortcutForAnUnknownAppSaysItIsNotAvailableOnHome() throws Exception {
        AppDriver app = signedInThenClosed();
        Intent shortcut = toSplash().setAction("shortcut_open_microapp").putExtra("shortcut_app_id", "999").putExtra("shortcut_click", true);
        // start, not startUntil: the unknown id leaves the app on its home with a toast, with
        // nothing to wait for.
        app.start(shortcut);
        assertTrue(app.describe(), app.current() instanceof HomePackageActivity);
        assertEquals(app.current().getString(R.string.short_cut_micro_app_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void universalLinkToAMicroAppOpensItWithItsPayload() throws Exception {
        AppDriver app = signedInThenClosed();
        // The link's path carries the app id, 21, and the payload, order-7, that the opened screen
        // receives.
        Intent link = toSplash().setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://app.example/mapp/21/p/order-7"));
        Activity opened = app.startUntil(link, ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), opened instanceof ActionButtonWebview);
        assertEquals("21", opened.getIntent().getStringExtra("catId"));
        assertEquals("order-7", opened.getIntent().getStringExtra("universal_link_payload"));
    }

    @Test
    public void searchWithOneMatchOpensThatApp() throws Exception {
        AppDriver app = signedInThenClosed();
        // The query matches exactly one app, so it opens at once, without the search screen.
        Intent search = toSplash().setAction("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Leave");
        Activity opened = app.startUntil(search, ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), opened instanceof ActionButtonWebview);
        assertEquals("21", opened.getIntent().getStringExtra("catId"));
    }

    @Test
    public void searchScreenListsTheMatchesFiltersAsTheUserTypesAndOpensTheTappedApp() throws Exception {
        AppDriver app = signedInThenClosed();
        // This query matches several apps, so the search screen opens with the query already in
        // its field.
        Intent search = toSplash().setAction("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "es");
        SearchAppsActivity screen = (SearchAppsActivity) app.startUntil(search, SearchAppsActivity.class, 20000);
        ListView list = screen.findViewById(R.id.category_listview);
        waitFor(() -> list.getAdapter() != null, 20000);
        EditText field = screen.findViewById(R.id.seach_text);
        assertEquals("es", field.getText().toString());
        assertEquals(Arrays.asList("Leave Request", "Expenses", "Timesheet"), rows(list));

        // A query with no match shows the no-result text and hides the list.
        field.setText("nothing like it");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noResultFoundText).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Matching ignores case, so "exp" finds both expense apps; the first row is app 22.
        field.setText("exp");
        assertEquals(Arrays.asList("Expenses", "Expense Claims"), rows(list));
        assertEquals(View.GONE, screen.findViewById(R.id.noResultFoundText).getVisibility());
        list.getAdapter().getView(0, null, list).performClick();
        Activity opened = app.settleUntil(NativeAppConnect.class, 20000);
        assertTrue(app.describe(), opened instanceof NativeAppConnect);
        assertEquals("22", opened.getIntent().getStringExtra("catId"));
    }

    @Test
    public void folderShowsItsAppsClearsTheirNewBadgeAndOpensTheTappedOne() throws Exception {
        AppDriver app = signedInThenClosed();
        // The query matches the folder, so the search opens the folder's screen.
        Intent search = toSplash().setAction("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Tools");
        Activity folder = app.startUntil(search, CategoryDialogThemeActivity.class, 20000);
        assertTrue(app.describe(), folder instanceof CategoryDialogThemeActivity);
        assertEquals("Tools", ((TextView) folder.findViewById(R.id.menuTitle)).getText().toString());
        GridView grid = folder.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Price List", ((TextView) cell.findViewById(R.id.catname)).getText().toString());
        // The new badge is checked before the tap, because opening the app clears it in the stored
        // meta.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.newCategorySection).getVisibility());

        cell.performClick();
        Activity opened = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), opened instanceof ActionButtonWebview);
        assertEquals("23", opened.getIntent().getStringExtra("catId"));
        assertEquals("24", opened.getIntent().getStringExtra("folderCategoryId"));
        assertEquals("https://tools.sales.example/prices", opened.getIntent().getStringExtra("url"));
        assertFalse(Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "24").isNewCategory());
        AppDriver.finishBackgroundWork(3000);
        // Opening the app also requests its category content from the server.
        assertTrue(BackendServer.served().contains("GetCategoryContent.aspx"));
    }

    @Test
    public void widgetShowsTheLastOpenedAppAndItsTapOpensItThroughTheSplash() throws Exception {
        AppDriver app = signedInThenClosed();
        Intent search = toSplash().setAction("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Leave");
        assertTrue(app.startUntil(search, ActionButtonWebview.class, 20000) instanceof ActionButtonWebview);
        AppDriver.finishBackgroundWork(3000);
        app.close();

        Application context = RuntimeEnvironment.getApplication();
        // Offline before the widget is made: its first drawing comes from the stored recent apps,
        // with no request needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widget = shadowOf(widgets).createWidget(WidgetMicroApps.class, R.layout.widget_micro_apps);
        View shown = shadowOf(widgets).getViewFor(widget);
        assertEquals("Leave Request", ((TextView) shown.findViewById(R.id.tv_micro_app_1)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.ll_no_recent_apps).getVisibility());
        assertFalse(WorkManager.getInstance(context).getWorkInfosForUniqueWork("status_app_widget_work").get().isEmpty());

        // Clears earlier starts, so the next started activity is the one from the widget's tap.
        shadowOf(context).clearNextStartedActivities();
        shown.findViewById(R.id.ll_micro_app_1).performClick();
        Intent tapped = shadowOf(context).getNextStartedActivity();
        assertEquals(SplashScreenActivityNew.class.getName(), tapped.getComponent().getClassName());
        // The network is back before the tapped intent starts, so the splash can go on to the app.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity opened = new AppDriver().startUntil(tapped, ActionButtonWebview.class, 20000);
        assertTrue(opened instanceof ActionButtonWebview);
        assertEquals("21", opened.getIntent().getStringExtra("catId"));
    }

    @Test
    public void widgetPostsThePendingApprovalsRequestAndRedrawsOnItsReplyAgainOnABodyTap() throws Exception {
        AppDriver app = signedInThenClosed();
        Intent search = toSplash().setAction("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "Leave");
        assertTrue(app.startUntil(search, ActionButtonWebview.class, 20000) instanceof ActionButtonWebview);
        AppDriver.finishBackgroundWork(3000);
        app.close();
        // The device's network, where the workflow host's name leads to the stand-in.
        RequestQueue network = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(
                url -> url.replace("https://workflow.appvendor.example/", "http://" + BackendServer.hostName() + "/"))));
        network.start();
        // The widget sends its requests through this shared queue.
        ApplicationController.getInstance().setRequestQueue(network);

        Application context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widget = shadowOf(widgets).createWidget(WidgetMicroApps.class, R.layout.widget_micro_apps);
        View shown = shadowOf(widgets).getViewFor(widget);
        // The widget draws after its approvals reply, so the wait ends once the last app's name
        // shows; one approvals request must have been served by then.
        waitFor(() -> "Leave Request".contentEquals(((TextView) shown.findViewById(R.id.tv_micro_app_1)).getText()), 20000);
        assertEquals(Collections.singletonList("pendingapprovals"), approvalsServed());

        // A tap on the widget's body shows the refresh toast and posts the approvals request
        // again, for two in all.
        shown.findViewById(R.id.rl_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Refreshing, Please wait", ShadowToast.getTextOfLatestToast());
        waitFor(() -> approvalsServed().size() == 2, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Leave Request", ((TextView) shown.findViewById(R.id.tv_micro_app_1)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.ll_no_recent_apps).getVisibility());
        // Stops the queue's threads, so none remain for later tests.
        network.stop();
    }

    private static List<String> approvalsServed() {
        // Keeps only the pendingapprovals entries, so size() counts the approvals requests.
        List<String> pages = BackendServer.served();
        pages.retainAll(Collections.singleton("pendingapprovals"));
        return pages;
    }

    @Test
    public void favouriteAppPickedIsSubmittedAndTheNextKnowledgeBaseMarksIt() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        signedInHome(app, "alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(3000);
        Application context = RuntimeEnvironment.getApplication();
        Activity screen = app.startUntil(new Intent(context, FavouriteAppsActivity.class), FavouriteAppsActivity.class, 20000);
        ViewPager pager = screen.findViewById(R.id.viewPagger);
        waitFor(() -> pager.getChildCount() > 0, 20000);
        GridView grid = (GridView) pager.getChildAt(0);
        // Searches the first page's grid for the app by name; its position in the grid is not
        // fixed.
        int leave = 0;
        while (!"Leave Request".equals(((CategoryVO) grid.getAdapter().getItem(leave)).getName())) {
            leave++;
        }
        grid.getAdapter().getView(leave, null, grid).performClick();
        // The selected app is marked as favourite, which asks to confirm in a MessageDialog; its
        // OK submits the choice and returns to home.
        screen.findViewById(R.id.mark_app_favourite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 20000);
        ((MessageDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        assertTrue(app.describe(), app.settleUntil(HomePackageActivity.class, 20000) instanceof HomePackageActivity);

        // The stored meta marks the app as favourite at once.
        assertEquals(1, Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "21").getMyFavorite());
        String token = DbManager.getInstance().getAccessToken(SessionState.getInstance().getDeviceId(context));
        // The knowledge base is read again directly with the app's token, to see what the server
        // now holds.
        String kb = post("GetKnowledgeBase.aspx", token, "{\"uid\":\"101\"}");
        // [^}]* keeps each match inside one app's JSON object, so the flag read belongs to the app
        // named in it.
        assertTrue(kb, kb.contains("\"cat_id\":\"21\",\"cat_name\":\"Leave Request\"") && kb.matches("(?s).*\"cat_id\":\"21\"[^}]*\"is_favorite\":1.*"));
        assertTrue(kb, kb.matches("(?s).*\"cat_id\":\"22\"[^}]*\"is_favorite\":0.*"));
    }

    /** What the backend answers to a page for this access token, as the app posts it. */
    private static String post(String page, String accessToken, String user) throws Exception {
        // BackendServer.url() is the test server's base URL; the page name is appended to it.
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.url() + page).openConnection();
        http.setDoOutput(true);
        // The token is sent Base64-encoded as a Bearer credential, as the app's requests carry it.
        http.setRequestProperty("Authorization", "Bearer " + Base64.getEncoder().encodeToString(accessToken.getBytes(StandardCharsets.UTF_8)));
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The user JSON is URL-encoded into one form field; for example {"uid":"101"} is sent as
        // user=%7B%22uid%22%3A%22101%22%7D.
        http.getOutputStream().write(("user=" + URLEncoder.encode(user, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void nativeGridShowsTheChannelsPagesAndATapOpensTheCategory() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        signedInHome(app, "alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(3000);
        Activity grid = app.startUntil(new Intent(RuntimeEnvironment.getApplication(), GridActivity.class), GridActivity.class, 20000);
        ViewPager pager = grid.findViewById(R.id.viewPagger);
        // The pager fills after the grid screen loads, so the wait is for it to be visible and
        // have a page.
        waitFor(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0, 20000);
        GridView page = (GridView) pager.getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            names.add(((CategoryVO) page.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("Product News", "Leave Request", "Training", "Expenses"), names);
        // The dot row under the pager holds three dot views.
        assertEquals(3, ((ViewGroup) grid.findViewById(R.id.llDots)).getChildCount());
        ListView menu = grid.findViewById(R.id.menulist);
        List<String> drawer = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            drawer.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menu_description)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Bookmarks", "My Downloads", "Settings", "About", "Support", "Logout"), drawer);

        page.getAdapter().getView(0, null, page).performClick();
        Activity feed = app.settleUntil(ListActivity.class, 20000);
        assertTrue(app.describe(), feed instanceof ListActivity);
        assertEquals("11", feed.getIntent().getStringExtra("categoryid"));
    }

    @Test
    @Config(shadows = AppDriver.JobWork.class)
    public void nativeGridBadgesTheInboxShowsItsTutorialOnceAndItsDrawerAndHeaderOpenTheirScreens() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        signedInHome(app, "alice@example.com", "alice-pass1");
        AppDriver.finishBackgroundWork(3000);
        // Emptied first, so only the push's own work runs.
        AppDriver.JobWork.queued.clear();
        AppDriver.deliverPush(PushJobsTest.push("Quarterly results", "Read the new deck", "2001"));
        AppDriver.runQueuedWork();
        Application context = RuntimeEnvironment.getApplication();
        GridActivity grid = (GridActivity) app.startUntil(new Intent(context, GridActivity.class), GridActivity.class, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.inboxnumber).getVisibility());
        // The badge counts the one unread message the push delivered.
        assertEquals("1", ((TextView) grid.findViewById(R.id.inboxnumber)).getText().toString());

        assertTrue(grid.showcase.isShowing());
        // Four taps away from the circle move the tutorial through to its end.
        for (int step = 0; step < 4; step++) {
            // A tap away from the circle the tutorial points at.
            grid.showcase.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        }
        waitFor(() -> !grid.showcase.isShowing(), 20000);

        shadowOf(context).clearNextStartedActivities();
        ListView menu = grid.findViewById(R.id.menulist);
        List<String> opened = new ArrayList<>();
        // Rows from the second to the next-to-last: Home and Logout are left out. Each tap starts
        // one activity, which is taken off the queue at once.
        for (int row = 1; row < menu.getAdapter().getCount() - 1; row++) {
            menu.getAdapter().getView(row, null, menu).performClick();
            opened.add(shadowOf(context).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList("com.cysaro.dronalite.activities.ListActivity", "com.cysaro.dronalite.activities.DownloadManagerActivity",
                "com.cysaro.dronalite.activities.SettingsActivity_New", "com.cysaro.dronalite.activities.AboutUsActivity_New",
                "com.cysaro.dronalite.activities.ActionButtonWebview"), opened);
        grid.findViewById(R.id.topMenubar).performClick();
        assertTrue(app.describe(), app.settleUntil(UserDetailsActivity.class, 20000) instanceof UserDetailsActivity);

        GridActivity again = (GridActivity) app.startUntil(new Intent(context, GridActivity.class), GridActivity.class, 20000);
        // A second grid screen has no tutorial: it shows once only.
        assertEquals(null, again.showcase);
    }

    /**
     * Logs out as the native grid's drawer does: its last row, then the confirm's Yes; settles on the e-mail screen.
     * Returns the confirm it answered.
     */
    static MessageDialog logOut(AppDriver app) {
        // Drained first, so no background work is running when the session is cleared.
        AppDriver.finishBackgroundWork(3000);
        Activity grid = app.startUntil(new Intent(RuntimeEnvironment.getApplication(), GridActivity.class), GridActivity.class, 20000);
        ListView menu = grid.findViewById(R.id.menulist);
        // The drawer's last row is Logout.
        menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu).performClick();
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        // The primary button is the confirm's Yes.
        confirm.getPrimaryButton().performClick();
        app.settleUntil(DronaLoginActivityOpen.class, 20000);
        // clearTask leaves the e-mail screen alone in the task.
        app.clearTask();
        return confirm;
    }

    @Test
    public void nativeGridLogoutAsksFirstThenSignsOutToTheEmailScreen() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        signedInHome(app, "alice@example.com", "alice-pass1");
        MessageDialog confirm = logOut(app);
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(app.current().getString(R.string.confirm_logout)));
        Activity signIn = app.current();
        assertTrue(app.describe(), signIn instanceof DronaLoginActivityOpen);
        String uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(signIn));
        // After logout this device has no stored user id: null or empty.
        assertTrue(uid, uid == null || uid.isEmpty());
    }

    @Test
    public void pageAddsALauncherShortcutForAnApp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("henry@example.com", "henry-pass1");
        HomePackageActivity home = (HomePackageActivity) app.settleUntil(HomePackageActivity.class, 20000);
        app.settle(1000);
        PluginManager plugins = ReflectionHelpers.getField(home.webView, "pluginManager");
        // As the page's cordova.exec calls it, on the bridge's own thread.
        Thread bridge = new Thread(() -> plugins.exec("DronaHQApp", "addShortcutToHomeScreen", "DronaHQApp7", "[\"61\"]"));
        bridge.start();
        waitFor(() -> !bridge.isAlive(), 20000);
        app.settle(200);
        // The plugin answers through the page with the same callback id and a true result.
        assertTrue(shadowOf((WebView) home.findViewById(100)).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"DronaHQApp7\",true"));

        List<ShortcutInfo> pinned = home.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // One pinned shortcut, labelled with the app's name, that opens app 61 through the splash.
        assertEquals(1, pinned.size());
        assertEquals("Visitor Log", pinned.get(0).getShortLabel().toString());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(SplashScreenActivityNew.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("shortcut_open_microapp", shortcut.getAction());
        assertEquals("61", shortcut.getStringExtra("shortcut_app_id"));
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view must itself be a TextView; its text is the app's name.
            names.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list)).getText()));
        }
        return names;
    }

    /** Runs the main thread until the condition holds (what the step waits for), failing after the given time. */
    private static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // Asserts the deadline before each pass, so a timeout fails with "timed out"; each pass
        // idles the main looper and sleeps 10 ms, letting other threads progress.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void homeOfAChannelWithOneAppOpensThatApp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("henry@example.com", "henry-pass1");
        // This channel has one app, so sign-in opens that app at once instead of the home.
        Activity opened = app.settleUntil(ActionButtonWebview.class, 20000);
        assertTrue(app.describe(), opened instanceof ActionButtonWebview);
        assertEquals("61", opened.getIntent().getStringExtra("catId"));
    }

    /** Takes the network away as a screen of the given type is created (the user goes offline there). */
    private static class OfflineFrom implements Application.ActivityLifecycleCallbacks {
        /**
         * Only screens of this type take the network away.
         */
        private final Class<? extends Activity> type;

        OfflineFrom(Class<? extends Activity> type) {
            this.type = type;
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
            if (type.isInstance(activity)) {
                ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(network).setActiveNetworkInfo(null);
            }
        }

        /**
         * The other lifecycle callbacks are required by the interface and do nothing.
         */
        public void onActivityCreated(Activity activity, Bundle state) { }

        public void onActivityStarted(Activity activity) { }

        public void onActivityResumed(Activity activity) { }

        public void onActivityPaused(Activity activity) { }

        public void onActivityStopped(Activity activity) { }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

        public void onActivityDestroyed(Activity activity) { }
    }
}
