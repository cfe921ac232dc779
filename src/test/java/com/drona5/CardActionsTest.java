/*
 * Exercises the actions on a feed card against the stub backend: liking, bookmarking, commenting
 * and recommending, and the bookmarks list, which is a ListActivity opened with type bookmarked.
 * The feed helpers openCategory, waitForRows, titles and text come from FeedJobsTest. Progress is
 * judged both by what the cards render and by the page names the backend records in served().
 * waitForCard asks the adapter for a new view on each pass, so it sees the adapter's current data.
 * ListActivity.isBookmarkedMode is static, so stopBackend resets it for the next test.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.UserListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static com.drona5.FeedJobsTest.openCategory;
import static com.drona5.FeedJobsTest.text;
import static com.drona5.FeedJobsTest.titles;
import static com.drona5.FeedJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like, bookmark, comment and recommend from a feed card, and the bookmarks list. */
@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
        // A static flag of the screen, as a new process starts it.
        ListActivity.isBookmarkedMode = false;
    }

    /** Opens the bookmarks from the screen shown, as the home drawer's Bookmarks entry does (GridActivity.openBookmarks). */
    static ListActivity openBookmarks(AppDriver app, Activity from) {
        // The bundle's type selects the bookmarks list, and the session's error text and lock flag
        // are set the way the drawer entry sets them.
        Bundle bundle = new Bundle();
        bundle.putString("type", "bookmarked");
        SessionState.getInstance().setErrorText("bookmarked");
        SessionState.getInstance().setIsLocked(false);
        Intent intent = new Intent(from, ListActivity.class);
        // With single-top, a ListActivity already on top receives the intent instead of a new
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle", bundle);
        from.startActivity(intent);
        return (ListActivity) app.settleUntil(ListActivity.class, 20000);
    }

    /** Waits until the card at the position shows the text in the view. */
    static View waitForCard(AppDriver app, ListView list, int position, int id, String expected) {
        // The card is rebuilt every 50 ms for up to 30 s; the last card is returned even without a
        // match, so the caller's assert shows the text it found.
        long end = System.currentTimeMillis() + 30000;
        View card = list.getAdapter().getView(position, null, list);
        while (!expected.equals(text(card, id)) && System.currentTimeMillis() < end) {
            app.settle(50);
            card = list.getAdapter().getView(position, null, list);
        }
        return card;
    }

    @Test
    public void likeAndBookmarkACardThenFindItInTheBookmarks() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        ListView list = feed.findViewById(R.id.listView);
        View card = list.getAdapter().getView(0, null, list);
        // The stub's first card starts with 2 likes, so one tap should give 3.
        assertEquals("2", text(card, R.id.LikesText));
        card.findViewById(R.id.likeSection).performClick();
        card = waitForCard(app, list, 0, R.id.LikesText, "3");
        assertEquals("3", text(card, R.id.LikesText));
        // A like is sent as a Community.aspx request.
        assertTrue(BackendServer.served().contains("Community.aspx"));

        card.findViewById(R.id.bookmarkSection).performClick();
        // The bookmark reaches the server (its task replies) before the bookmarks list asks for it.
        AppDriver.waitFor(() -> java.util.Collections.frequency(BackendServer.served(), "Community.aspx") >= 2, 20000);
        AppDriver.finishBackgroundWork(30000);
        // Back closes the feed before the bookmarks are opened from whatever is now on top.
        feed.findViewById(R.id.backSection).performClick();
        // contentaction.aspx requests made so far; opening the bookmarks must add exactly one.
        int asked = java.util.Collections.frequency(BackendServer.served(), "contentaction.aspx");
        ListActivity bookmarks = openBookmarks(app, app.showTop());
        waitForRows(app, 10);
        AppDriver.finishBackgroundWork(30000);
        // One request for the first page: the category rows the screen starts with from the cache start no load-more beside it.
        assertEquals(asked + 1, java.util.Collections.frequency(BackendServer.served(), "contentaction.aspx"));
        assertEquals("Spring catalogue is out", titles(bookmarks).get(0));
    }

    @Test
    public void bookmarksListLoadsMoreByBookmarkId() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        ListActivity bookmarks = openBookmarks(app, app.settleUntil(HomePackageActivity.class, 20000));
        waitForRows(app, 10);
        assertEquals("Pricing podcast", titles(bookmarks).get(0));
        assertEquals("Bookmarks", text(bookmarks, R.id.categoryname));
        ListView list = bookmarks.findViewById(R.id.listView);
        // Selecting the last row reaches the end of the list, which asks for the next page; an
        // eleventh row shows that it arrived.
        list.setSelection(list.getCount() - 1);
        waitForRows(app, 11);
        assertEquals("Field tips video", titles(bookmarks).get(10));
    }

    @Test
    public void bookmarksOpenedAgainStartAtTheFirstPage() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        ListActivity bookmarks = openBookmarks(app, app.settleUntil(HomePackageActivity.class, 20000));
        waitForRows(app, 10);
        AppDriver.finishBackgroundWork(30000);
        // The drawer's Bookmarks entry again: the screen on top takes the intent (single-top).
        Bundle bundle = new Bundle();
        bundle.putString("type", "bookmarked");
        Intent intent = new Intent(bookmarks, ListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle", bundle);
        // A second start with the same bundle goes to the bookmarks screen already on top.
        bookmarks.startActivity(intent);
        // followSingleTop returns the activity that received the intent, and it must be the same
        // instance.
        assertEquals(bookmarks, app.followSingleTop(3000));
        waitForRows(app, 10);
        // Exactly 10 rows means the list restarted at the first page instead of appending it
        // again.
        assertEquals(10, titles(bookmarks).size());
        assertEquals("Pricing podcast", titles(bookmarks).get(0));
    }

    @Test
    public void commentsDialogListsAddsAndUpdatesTheCard() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        ListView list = feed.findViewById(R.id.listView);
        // The card's comment section opens the comments dialog activity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.likesCommentSection).performClick();
        CommentsDialogThemeActivity dialog = (CommentsDialogThemeActivity) app.settleUntil(CommentsDialogThemeActivity.class, 20000);
        long end = System.currentTimeMillis() + 30000;
        // Comments arrive from the server, so the wait allows up to 30 s for the first one.
        while (dialog.comments.isEmpty() && System.currentTimeMillis() < end) {
            app.settle(50);
        }
        ListView comments = dialog.findViewById(R.id.listViewComments);
        assertTrue(AppDriver.texts(comments.getAdapter().getView(0, null, comments)).contains("Great layout"));

        // An empty comment is neither shown nor sent.
        dialog.findViewById(R.id.sendCommentSection).performClick();
        assertEquals(1, dialog.comments.size());
        ((EditText) dialog.findViewById(R.id.txtComment)).setText("Ordered the samples");
        dialog.findViewById(R.id.sendCommentSection).performClick();
        // The new comment is listed at once, before the server answers.
        assertEquals(2, dialog.comments.size());
        // The comment reaches the server before the dialog closes (the feed reads its counts back from there).
        AppDriver.waitFor(() -> dialog.commentsTask.getStatus() == android.os.AsyncTask.Status.FINISHED, 30000);
        dialog.onBackPressed();
        // Back returns result code 11 to the feed.
        assertEquals(11, shadowOf(dialog).getResultCode());
        // The feed is put back in front, where it refreshes the card's counts.
        app.showTop();
        View card = waitForCard(app, list, 0, R.id.commentsText, "2");
        assertEquals("2", text(card, R.id.commentsText));
        assertTrue(BackendServer.served().contains("Community.aspx"));
    }

    @Test
    public void recommendOpensTheUserListOnlyWhenAllowed() throws Exception {
        AppDriver app = openCategory("Product News");
        ListActivity feed = (ListActivity) app.current();
        waitForRows(app, 10);
        ListView list = feed.findViewById(R.id.listView);
        // The third card is not recommendable, so tapping it only shows a toast.
        list.getAdapter().getView(2, null, list).findViewById(R.id.recommendSection).performClick();
        assertEquals("This content cannot be recommended.", ShadowToast.getTextOfLatestToast());
        // The first card opens the user list with its content id passed as the ContentId extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.recommendSection).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("ContentId"));
    }
}
