/*
 * Checks how an open category feed follows changes on the server: a pull-to-refresh fetch, a row
 * published on the server appearing on top with the new-content chip, and the go-to-top button. It
 * reuses FeedJobsTest's helpers to sign in, open a category and count rows. The refresh is driven
 * by calling the swipe layout's listener directly, and the new row is published through
 * BackendServer before the category is opened again from the home.
 */
package com.drona5;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.adapters.CategoryGridAdapter;
import app.core.SessionState;
import stubs.backend.BackendServer;

import static com.drona5.FeedJobsTest.openCategory;
import static com.drona5.FeedJobsTest.text;
import static com.drona5.FeedJobsTest.titles;
import static com.drona5.FeedJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;

/** The category feed as the server's content changes: pull to refresh, the new-contents chip, go to top. */
@RunWith(RobolectricTestRunner.class)
public class FeedUpdatesTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void pullToRefreshThenNewContentOnTopWithTheChipAndGoToTop() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        // What the swipe does once let go: the layout tells its listener; page 1 is fetched again and the rows stay.
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipe_container);
        // The count before the refresh marks where its requests start: served().get(served) is the
        // first request the refresh made.
        int served = BackendServer.served().size();
        swipe.setRefreshing(true);
        // No drag gesture is simulated, so the private listener is fetched by reflection and
        // called as the layout would once released; setRefreshing(true) first puts the spinner
        // into the state a real pull leaves.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The spinner turning off marks the end of the refresh's work; the wait fails after 30 s.
        AppDriver.waitFor(() -> !swipe.isRefreshing(), 30000);
        assertEquals("GetCategoryContent.aspx", BackendServer.served().get(served));
        // Still ten rows: refreshing page 1 replaces the rows instead of adding copies.
        assertEquals(10, titles(feed).size());

        // New content on the server: the category opened again shows its cached rows, then the new one on top.
        JsonObject row = new JsonObject();
        row.addProperty("cid", "1101");
        row.addProperty("cat_id", "11");
        row.addProperty("type", "article");
        row.addProperty("title", "Summer range preview");
        row.addProperty("modify_date", "2024-06-01 09:00:00");
        // The published row is dated after the seeded content, so it should sort first.
        BackendServer.publish(row);
        feed.findViewById(R.id.backSection).performClick();
        Activity home = app.showTop();
        ArrayList<CategoryVO> categories = SessionState.getInstance().getMeta().getCategoryarray();
        // Opens the first category again through a grid cell, as in FeedJobsTest.
        new CategoryGridAdapter(home, categories, 0, 2, 2, "grid", 3, 3, 0).getView(0, null, new FrameLayout(home)).performClick();
        ListActivity again = (ListActivity) app.settleUntil(ListActivity.class, 20000);
        // Eleven rows is the ten cached rows plus the one new row on top.
        waitForRows(app, 11);
        assertEquals("Summer range preview", titles(again).get(0));
        assertEquals("Spring catalogue is out", titles(again).get(1));
        assertEquals(View.VISIBLE, again.newContentSection.getVisibility());
        assertEquals("1 new content", text(again, R.id.newContentText));
        // The rows that were in view stay in view: the list moved down by the one new row.
        ListView list = again.findViewById(R.id.listView);
        assertEquals(1, list.getFirstVisiblePosition());
        // Scrolled down, then up a little: the go-to-top button shows. (Its tap, like the chip's, scrolls smoothly to the
        // top, which Robolectric's list never finishes: the taps are left out.)
        list.setSelection(6);
        // Each selection is awaited until the list reports it, because the scroll listener decides
        // the go-to-top button from these positions.
        AppDriver.waitFor(() -> list.getFirstVisiblePosition() == 6, 20000);
        list.setSelection(3);
        AppDriver.waitFor(() -> list.getFirstVisiblePosition() == 3, 20000);
        assertEquals(View.VISIBLE, again.gotoTopButton.getVisibility());
    }
}
