package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content detail: an item opened from a feed row shows the server's long content, and its reports reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    private static AppDriver signedIn() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        return app;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /** Waits (running the main thread) until the server has a report of the type for the item; returns its data. */
    static JsonObject awaitReport(AppDriver app, String type, String cid) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            List<JsonObject> reports = BackendServer.reports(type);
            for (JsonObject report : reports) {
                if (cid.equals(report.get("cid").getAsString())) {
                    return report;
                }
            }
            app.settle(50);
        }
        throw new AssertionError("no " + type + " for " + cid + " in " + BackendServer.served());
    }

    @Test
    public void articleShowsItsLongContentTakesALikeAndReportsTheWatchOnExit() throws Exception {
        AppDriver app = signedIn();
        Activity screen = app.openContent("11", "3101");
        assertTrue(app.describe() + BackendServer.served(), screen instanceof CMSDetailAudioActivity);
        assertEquals("Spring Launch Notes", text(screen, R.id.title));
        assertEquals("4", text(screen, R.id.txtLikes));
        assertEquals("2", text(screen, R.id.txtComments));
        String html = shadowOf((WebView) screen.findViewById(R.id.descriptionWebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The <b>spring</b> range") && html.contains("roboto_font_for_webview.css"));
        assertEquals("Product Demo", text(screen, R.id.txtYouMightLikeTitle));

        screen.findViewById(R.id.worth_itSection).performClick();
        assertEquals("5", text(screen, R.id.txtLikes));
        while (!BackendServer.served().contains("Community.aspx")) {
            app.settle(50);
        }
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        JsonObject watched = awaitReport(app, "articleWatched", "3101");
        assertEquals("App", watched.get("from").getAsString());
        // The like is the server's: a fresh open reads the new count back.
        app.showTop();
        assertEquals("5", text(app.openContent("11", "3101"), R.id.txtLikes));
    }

    @Test
    public void upNextCardOpensTheNextItem() throws Exception {
        AppDriver app = signedIn();
        Activity screen = app.openContent("11", "3101");
        screen.findViewById(R.id.youMightBeInterestedSection).performClick();
        Activity next = app.settle(3000);
        assertTrue(app.describe(), next instanceof VideoPlayerScreen);
        assertEquals("Product Demo", text(next, R.id.title));
    }

    @Test
    public void directLinkArticleOpensTheWebScreen() throws Exception {
        AppDriver app = signedIn();
        app.openContent("11", "3105");
        assertTrue(app.describe(), app.current() instanceof ActionButtonWebview);
        Intent opened = app.current().getIntent();
        assertEquals("https://events.sales.example/launch", opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("is_opening_content", false));
    }
}
