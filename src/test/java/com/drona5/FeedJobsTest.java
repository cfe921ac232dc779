/*
 * Drives the category feed (ListActivity) opened from the home grid and checks its cards, paging,
 * search, type filters, offline cache and category switcher. The static helpers are shared with
 * FeedUpdatesTest: openCategory signs in and taps a category, titles reads the list's content
 * rows, waitForRows polls until a row count is reached, tapRow scrolls until a row appears and
 * opens it, and text reads a TextView by id. Paging works by selecting the last row, which makes
 * the feed load its next page; the tests wait on row counts rather than on individual requests.
 */
package com.drona5;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.adapters.CategoryGridAdapter;
import app.core.SessionState;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category feed (ListActivity with categoryname / categoryid) opened from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signs alice in and taps the category in the home grid, as CategoryGridAdapter draws it; settles on the feed. */
    static AppDriver openCategory(String name) throws Exception {
        // Uses the seeded default account, so every feed test sees the same categories.
        return openCategory("alice@example.com", "alice-pass1", name);
    }

    /** Signs the user in and taps the category in the home grid; settles on the feed. */
    static AppDriver openCategory(String email, String password, String name) throws Exception {
        // The backend must be selected before launch, because the app connects to it from its
        // first screen.
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn(email, password);
        Activity home = app.settleUntil(HomePackageActivity.class, 20000);
        ArrayList<CategoryVO> categories = SessionState.getInstance().getMeta().getCategoryarray();
        // The adapter is built here only to draw the cell the home grid would draw; the click then
        // runs the cell view's own listener, as a user's tap does.
        CategoryGridAdapter grid = new CategoryGridAdapter(home, categories, 0, categories.size(), categories.size(), "grid", 3, 3, 0);
        for (int i = 0; i < categories.size(); i++) {
            // The first category whose name matches is opened. A name with no match ends in the
            // AssertionError below, listing the name.
            if (name.equals(categories.get(i).getName())) {
                grid.getView(i, null, new FrameLayout(home)).performClick();
                app.settleUntil(ListActivity.class, 20000);
                return app;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The titles the feed's list holds, in order. */
    static List<String> titles(ListActivity feed) {
        List<String> titles = new ArrayList<>();
        ListView list = feed.findViewById(R.id.listView);
        // The adapter may still be null before the feed sets it. Items that are not DataVO are
        // skipped, so the result holds content rows only.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DataVO) {
                titles.add(((DataVO) item).getTitle());
            }
        }
        return titles;
    }

    /** Waits until the feed's list holds the given number of rows. */
    static void waitForRows(AppDriver app, int rows) {
        // Never fails by itself: after 30 s it simply returns, and the caller's next assertion on
        // titles reports the wrong count.
        long end = System.currentTimeMillis() + 30000;
        while (titles((ListActivity) app.current()).size() != rows && System.currentTimeMillis() < end) {
            app.settle(50);
        }
    }

    /**
     * On the feed: scrolls down (each end of the list loads the next page) until the item's row shows, taps the row as
     * a user does, and follows the screens that opens.
     */
    static Activity tapRow(AppDriver app, String cid) {
        // The ListView is looked up once; each pass rescans the adapter from position 0, because a
        // new page may have been added.
        ListView list = app.current().findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DataVO && cid.equals(((DataVO) item).getCid())) {
                    // getView builds a fresh row view, and its click listener opens the item just
                    // as tapping the drawn row would.
                    list.getAdapter().getView(i, null, list).performClick();
                    // Returns the first screen that is no longer a ListActivity, whatever it is;
                    // callers check its type.
                    return app.waitFor(() -> !(app.current() instanceof ListActivity));
                }
            }
            // Selecting the last row reaches the end of the list, which asks for the next page;
            // the 100 ms settle lets that page arrive before the next scan.
            list.setSelection(list.getCount() - 1);
            app.settle(100);
        }
        // After 30 s without the row, the failure lists every title loaded so far, to show how far
        // paging got.
        throw new AssertionError("no row " + cid + " in " + titles((ListActivity) app.current()));
    }

    /** The text a view of the feed shows. */
    static String text(Activity screen, int id) {
        // Reads from the decor view so any view of the screen can be found by id.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The view must be a TextView: a missing id fails with NullPointerException, another view
        // type with ClassCastException. String.valueOf turns null text into "null".
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    @Test
    public void categoryFeedShowsItsCardsAndLoadsMoreToTheEnd() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        // Ten rows is the first page; the assertions below depend on it having fully arrived.
        waitForRows(app, 10);
        assertEquals("Product News", text(feed, R.id.categoryname));
        assertEquals("Spring catalogue is out", titles(feed).get(0));
        // Each row is drawn by the card binder: title, message, the counts the server holds.
        ListView list = feed.findViewById(R.id.listView);
        // Cards are drawn fresh from the adapter, so their fields can be read without scrolling
        // the list.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("The new catalogue lists every spring product.", text(card, R.id.adminMessage));
        assertEquals("2", text(card, R.id.LikesText));
        assertEquals("1", text(card, R.id.commentsText));
        View video = list.getAdapter().getView(1, null, list);
        assertEquals("Launch event video", text(video, R.id.thumbTitle));

        // Reaching the end of the first page loads the second, taking the list from 10 to 20 rows;
        // index 12 is then a row of page two.
        list.setSelection(list.getCount() - 1);
        waitForRows(app, 20);
        assertEquals("Field tips video", titles(feed).get(12));
        // At the end the next page asks from index 20 and hears there is no more.
        list.setSelection(list.getCount() - 1);
        app.settle(500);
        list.setSelection(list.getCount() - 1);
        app.settle(500);
        assertEquals(20, titles(feed).size());
    }

    @Test
    public void quizCardShowsItsQuestionCount() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        ListView list = feed.findViewById(R.id.listView);
        // Searches all loaded rows by title, so the quiz card may sit anywhere on the first page.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof DataVO && "Product quiz".equals(((DataVO) list.getAdapter().getItem(i)).getTitle())) {
                View quiz = list.getAdapter().getView(i, null, list);
                // The question count comes from the item's data; the label beside it is the app's
                // own string resource.
                assertEquals("4", text(quiz, R.id.no_of_Questions));
                assertEquals(feed.getString(R.string.no_of_question), text(quiz, R.id.questionsText));
                return;
            }
        }
        throw new AssertionError("no quiz card");
    }

    @Test
    public void categoryFeedFiltersByTypeAndSearches() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        feed.findViewById(R.id.filterSection).performClick();
        ((EditText) feed.findViewById(R.id.txtSearch)).setText("price");
        // The Enter key sent to the activity submits the search field; only the two matching rows
        // should remain.
        feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForRows(app, 2);
        assertEquals("[Price sheet March, Price Guide]", titles(feed).toString());

        // Closing the search brings back the full first page of ten before the filters are tried.
        feed.findViewById(R.id.closeSearchSection).performClick();
        waitForRows(app, 10);
        feed.findViewById(R.id.filterSection).performClick();
        feed.findViewById(R.id.filterSection).performClick();
        ListView filters = feed.findViewById(R.id.lstv_filter);
        // Position 0 of the filter list is checked by its label to be the video filter before it
        // is tapped.
        View video = filters.getAdapter().getView(0, null, filters);
        assertEquals("Video", text(video, R.id.menu_description));
        video.performClick();
        waitForRows(app, 3);
        assertEquals("[Launch event video, Field tips video, Product Demo]", titles(feed).toString());
        // The header line names the active filter.
        assertTrue(text(feed, R.id.filtertext).contains("Video"));

        // Tapping this filter entry, for which the category has no content, leaves an empty list,
        // and the stats line explains why.
        filters.getAdapter().getView(7, null, filters).performClick();
        app.settle(1500);
        assertEquals("No content matches the filter.", text(feed, R.id.content_stats));
    }

    @Test
    public void categoryFeedShowsCachedCardsWhenOffline() throws Exception {
        AppDriver app = openCategory("Product News");
        waitForRows(app, 10);
        Activity home = app.current();
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline for every later check.
        shadowOf(network).setActiveNetworkInfo(null);
        app.current().findViewById(R.id.backSection).performClick();
        // After the back tap, showTop brings the screen now on top (the home) to the front.
        Activity back = app.showTop();
        ArrayList<CategoryVO> categories = SessionState.getInstance().getMeta().getCategoryarray();
        // The range 0 to 2 is enough to draw cell 0, the first category, which is the one opened
        // above.
        new CategoryGridAdapter(back, categories, 0, 2, 2, "grid", 3, 3, 0).getView(0, null, new FrameLayout(back)).performClick();
        app.settleUntil(ListActivity.class, 20000);
        waitForRows(app, 10);
        // Offline, the feed still shows the ten rows stored from the first visit, in the same
        // order.
        assertEquals("Spring catalogue is out", titles((ListActivity) app.current()).get(0));
        assertEquals("You are offline.", text(app.current(), R.id.content_stats));
    }

    @Test
    public void categorySwitcherOpensTheOtherCategory() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        // Tapping the category name opens the switcher list.
        feed.findViewById(R.id.categoryNameSection).performClick();
        ListView menu = feed.findViewById(R.id.lstv_categories);
        assertEquals(View.VISIBLE, menu.getVisibility());
        View training = null;
        // The last entry labelled Training is kept; if there is none, training stays null and the
        // click below throws NullPointerException.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View entry = menu.getAdapter().getView(i, null, menu);
            if ("Training".equals(text(entry, R.id.menu_description))) {
                training = entry;
            }
        }
        training.performClick();
        // The switcher starts the feed again single-top: the screen on top takes the new category.
        ListActivity other = (ListActivity) app.followSingleTop(3000);
        waitForRows(app, 2);
        assertEquals("[Onboarding handbook, Negotiation basics]", titles(other).toString());
        assertEquals("Training", text(other, R.id.categoryname));
    }
}
