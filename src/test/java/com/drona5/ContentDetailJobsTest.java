/*
 * Covers the content detail screens opened from a category feed: an article's long content, its
 * like and the watch report sent on exit, the up-next card, a bookmark after coming back from the
 * up-next item, a direct-link article that opens the web screen, and a slide deck paged to its
 * end. Screens are reached through FeedJobsTest's openCategory and tapRow, and reports are read
 * back from the stub backend with awaitReport, which polls while running the main thread.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.widgets.MessageDialog;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content detail: an item opened by a tap on its feed row shows the server's long content, and its reports reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    static String text(Activity screen, int id) {
        // Trimmed, so whitespace around a bound value does not fail the exact comparisons.
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /** Waits (running the main thread) until the server has a report of the type for the item; returns its data. */
    static JsonObject awaitReport(AppDriver app, String type, String cid) {
        // A fixed 60 second deadline measured by System.currentTimeMillis.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            List<JsonObject> reports = BackendServer.reports(type);
            for (JsonObject report : reports) {
                // Matches on the cid field, so reports of the same type for other items are
                // skipped.
                if (cid.equals(report.get("cid").getAsString())) {
                    return report;
                }
            }
            // Running the main thread between polls lets the app's pending work that sends the
            // report proceed.
            app.settle(50);
        }
        // On timeout the message lists every request the server did serve.
        throw new AssertionError("no " + type + " for " + cid + " in " + BackendServer.served());
    }

    @Test
    public void articleShowsItsLongContentTakesALikeAndReportsTheWatchOnExit() throws Exception {
        AppDriver app = FeedJobsTest.openCategory("Product News");
        Activity screen = FeedJobsTest.tapRow(app, "3101");
        assertTrue(app.describe() + BackendServer.served(), screen instanceof CMSDetailAudioActivity);
        // The up-next title is the sign that the detail response has been applied before the other
        // fields are checked.
        app.waitFor(() -> text(screen, R.id.txtYouMightLikeTitle).equals("Product Demo"));
        assertEquals("Spring Launch Notes", text(screen, R.id.title));
        assertEquals("4", text(screen, R.id.txtLikes));
        assertEquals("2", text(screen, R.id.txtComments));
        // The long content is loaded as HTML data with a base URL; both the server's markup and
        // the font stylesheet must be in it.
        String html = shadowOf((WebView) screen.findViewById(R.id.descriptionWebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("The <b>spring</b> range") && html.contains("roboto_font_for_webview.css"));

        screen.findViewById(R.id.worth_itSection).performClick();
        // The count rises from 4 to 5 at once on the tap, and the Community.aspx wait then
        // confirms the like was also sent.
        assertEquals("5", text(screen, R.id.txtLikes));
        app.waitFor(() -> BackendServer.served().contains("Community.aspx"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        JsonObject watched = awaitReport(app, "articleWatched", "3101");
        assertEquals("App", watched.get("from").getAsString());
        // The like is the server's: a fresh open reads the new count back.
        app.showTop();
        Activity again = FeedJobsTest.tapRow(app, "3101");
        app.waitFor(() -> text(again, R.id.txtLikes).equals("5"));
    }

    @Test
    public void upNextCardOpensTheNextItem() throws Exception {
        AppDriver app = FeedJobsTest.openCategory("Product News");
        Activity screen = FeedJobsTest.tapRow(app, "3101");
        app.waitFor(() -> text(screen, R.id.txtYouMightLikeTitle).equals("Product Demo"));
        screen.findViewById(R.id.youMightBeInterestedSection).performClick();
        Activity next = app.waitFor(() -> app.current() instanceof VideoPlayerScreen);
        app.waitFor(() -> text(next, R.id.title).equals("Product Demo"));
    }

    @Test
    public void bookmarkAfterComingBackFromTheUpNextItemIsThisItems() throws Exception {
        AppDriver app = FeedJobsTest.openCategory("Product News");
        Activity screen = FeedJobsTest.tapRow(app, "3101");
        app.waitFor(() -> text(screen, R.id.txtYouMightLikeTitle).equals("Product Demo"));
        screen.findViewById(R.id.youMightBeInterestedSection).performClick();
        Activity next = app.waitFor(() -> app.current() instanceof VideoPlayerScreen);
        app.cover(screen);
        next.finish();
        // The bookmark must be for the detail screen's item 3101, not the up-next 3102 opened
        // last, so the detail screen has to be back on top before the tap.
        assertTrue(app.showTop() == screen);
        screen.findViewById(R.id.btn_Inside_BookmarkSection).performClick();
        // Waiting for either id lets a wrong bookmark fail the assert below instead of timing out.
        AppDriver.waitFor(() -> BackendServer.bookmarkedBy("101").contains("3101") || BackendServer.bookmarkedBy("101").contains("3102"), 20000);
        List<String> marks = BackendServer.bookmarkedBy("101");
        assertTrue(marks.toString(), marks.contains("3101") && !marks.contains("3102"));
    }

    @Test
    public void directLinkArticleOpensTheWebScreen() throws Exception {
        AppDriver app = FeedJobsTest.openCategory("Product News");
        FeedJobsTest.tapRow(app, "3105");
        assertTrue(app.describe(), app.current() instanceof ActionButtonWebview);
        Intent opened = app.current().getIntent();
        // The article's link is passed as the url extra, and is_opening_content marks the web
        // screen as showing content.
        assertEquals("https://events.sales.example/launch", opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("is_opening_content", false));
    }

    @Test
    public void slideDeckStartsFromTheDetailScreenPagesToTheEndAndReportsTheSlidesSeen() throws Exception {
        AppDriver app = FeedJobsTest.openCategory("Product News");
        Activity detail = FeedJobsTest.tapRow(app, "3107");
        // 2 Slides appears once the deck's detail has loaded, so start is pressed only after that.
        app.waitFor(() -> text(detail, R.id.duration).equals("2 Slides"));
        detail.findViewById(R.id.startSurveySection).performClick();
        Activity deck = app.waitFor(() -> app.current() instanceof SlideDeckPagesActivity);
        assertTrue(app.describe(), deck instanceof SlideDeckPagesActivity);
        assertEquals("Slide # 1/2", text(deck, R.id.topbarSlideCount));
        assertTrue(app.describe(), app.describe().contains("Why the spring range"));
        deck.findViewById(R.id.btnNext).performClick();
        app.waitFor(() -> text(deck, R.id.topbarSlideCount).equals("Slide # 2/2"));
        // On the last slide the next button reads Finish, and pressing it asks for confirmation
        // instead of paging.
        assertEquals("Finish", text(deck, R.id.btnNext));
        deck.findViewById(R.id.btnNext).performClick();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Do you want to exit this presentation?"));
        ((MessageDialog) ShadowDialog.getLatestDialog()).getPrimaryButton().performClick();
        assertTrue(deck.isFinishing());
        JsonObject watched = awaitReport(app, "presentationWatched", "3107");
        // Quotes are stripped so the check passes whether slide numbers are sent as strings or as
        // numbers.
        assertEquals("[1,2]", watched.get("slide_seen").toString().replace("\"", ""));
    }
}
