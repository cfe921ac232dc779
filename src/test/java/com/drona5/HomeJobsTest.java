package com.drona5;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.WorkManager;

import com.cysaro.cordova.dronahq.DronaHQApp;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;

import org.apache.cordova.PluginManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.UserAgentHelper;
import app.db.DbManager;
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
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
        PageLog.loaded.clear();
    }

    private static HomePackageActivity signedInHome(AppDriver app, String email, String password) {
        app.signIn(email, password);
        Activity home = app.settleUntil(HomePackageActivity.class, 8000);
        assertTrue(app.describe() + BackendServer.served(), home instanceof HomePackageActivity);
        return (HomePackageActivity) home;
    }

    @Test
    public void configuringSplashOpensTheHomeOnceTheKnowledgeBaseIsIn() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        assertTrue(app.describe(), app.describe().contains("\"Sales Hub\""));

        HomePackageActivity home = (HomePackageActivity) app.settleUntil(HomePackageActivity.class, 8000);
        assertTrue(BackendServer.served().contains("GetKnowledgeBase.aspx"));
        assertTrue(home.getIntent().getBooleanExtra("fromSignIn", false));
        assertEquals("Leave Request", Utils.findCategoryInMeta(DbManager.getInstance().getMetaData(), "21").getName());
    }

    @Test
    public void offlineSplashSaysSoAndTwoBacksExit() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new OfflineFrom(CustomHomeScreenActivity.class));
        app.signIn("alice@example.com", "alice-pass1");
        app.settle(1000);
        Activity splash = app.current();
        assertTrue(app.describe(), splash instanceof CustomHomeScreenActivity);
        assertTrue(app.describe(), app.describe().contains(splash.getString(R.string.you_are_offline)));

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
        shadowOf(notifications).setNotificationsEnabled(false);
        AppDriver app = AppDriver.launch();
        HomePackageActivity home = signedInHome(app, "alice@example.com", "alice-pass1");
        List<String> offline = new ArrayList<>();
        Utils.registerLocalReceiver(home, new IntentFilter("action_offline"), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                offline.add(intent.getAction());
            }
        });
        app.settle(1000);

        assertEquals("file:///android_asset/dhqhome/index.html", PageLog.loaded.get(0));
        WebView page = home.findViewById(100);
        assertTrue(page.getSettings().getUserAgentString().endsWith(UserAgentHelper.getUserAgent(home)));
        PluginManager plugins = ReflectionHelpers.getField(home.webView, "pluginManager");
        assertTrue(plugins.getPlugin("DronaHQApp") instanceof DronaHQApp);
        assertTrue(BackendServer.served().toString(), BackendServer.served().containsAll(
                Arrays.asList("GetAppMeta.aspx", "GetCouchdbDetails.aspx", "CheckForUpdate.aspx")));
        assertFalse(WorkManager.getInstance(home).getWorkInfosForUniqueWork("network_connectivity_worker").get().isEmpty());
        assertEquals(1234, shadowOf(home).getLastRequestedPermission().requestCode);

        Utils.sendLocalBroadcast("profileImageUpdate", home, null);
        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", home, null);
        Bundle installed = new Bundle();
        installed.putString("actionmicroappinstallcompletedcid", "22");
        Utils.sendLocalBroadcast("actionmicroappinstallcompleted", home, installed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.settle(500);
        assertTrue(PageLog.loaded.toString(), PageLog.loaded.containsAll(Arrays.asList(
                "javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');",
                "javascript:cordova.fireDocumentEvent('dronahq.app.kbupdate', '');",
                "javascript:cordova.fireDocumentEvent('dronahq.app.metaupdate', '');",
                "javascript:cordova.fireDocumentEvent('dronahq.app.microAppInstalled',[{\"app_id\":\"22\"}]);")));
        assertEquals(1, Collections.frequency(BackendServer.served(), "GetKnowledgeBase.aspx"));
        assertTrue(offline.isEmpty());
    }

    /** Takes the network away as a screen of the given type is created (the user goes offline there). */
    private static class OfflineFrom implements Application.ActivityLifecycleCallbacks {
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

        public void onActivityCreated(Activity activity, Bundle state) { }

        public void onActivityStarted(Activity activity) { }

        public void onActivityResumed(Activity activity) { }

        public void onActivityPaused(Activity activity) { }

        public void onActivityStopped(Activity activity) { }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

        public void onActivityDestroyed(Activity activity) { }
    }
}
