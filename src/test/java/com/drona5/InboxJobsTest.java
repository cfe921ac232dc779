/*
 * Exercises the inbox list. A user is signed in, the session flags the home would set are set, and
 * ListActivity is started with the isInbox extra. FeedJobsTest's helpers wait for row counts and
 * read titles, while the tests page further, open and delete cards, and open the recommenders
 * dialog. One test reaches the inbox through the home's notification handling instead and checks
 * that a second tap reuses the open screen. stopBackend waits for background work before stopping
 * the server.
 */
package com.drona5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static com.drona5.FeedJobsTest.text;
import static com.drona5.FeedJobsTest.titles;
import static com.drona5.FeedJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The inbox: ListActivity in inbox mode (SessionState.isLoaded), opened as the home opens it. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signs alice in and opens her inbox. */
    static AppDriver openInbox() throws Exception {
        AppDriver.useBackend();
        return openInbox(AppDriver.launch(), "alice@example.com", "alice-pass1");
    }

    /** Signs the user in and opens the inbox as the home's inbox button does (GridActivity.openInbox): inbox mode, then ListActivity. */
    static AppDriver openInbox(AppDriver app, String email, String password) {
        app.signIn(email, password);
        Activity home = app.settleUntil(HomePackageActivity.class, 20000);
        // The error text is cleared and the loaded and unlocked flags are set before the start, so
        // ListActivity opens in inbox mode.
        SessionState.getInstance().setErrorText("");
        SessionState.getInstance().setIsLoaded(true);
        SessionState.getInstance().setIsLocked(false);
        Intent intent = new Intent(home, ListActivity.class);
        intent.putExtra("isInbox", true);
        Utils.startIntentActivity(home, intent, false);
        app.settleUntil(ListActivity.class, 20000);
        return app;
    }

    @Test
    public void inboxListsLoadsMoreAndMarksUnread() throws Exception {
        AppDriver app = openInbox();
        ListActivity inbox = (ListActivity) app.current();
        // The first ten rows must be shown, and their first title checks the order.
        waitForRows(app, 10);
        assertEquals("Spring catalogue is out", titles(inbox).get(0));
        // The next page starts after the last inbox row shown.
        ListView list = inbox.findViewById(R.id.listView);
        // Selecting the last row scrolls to the end of the list, which makes the list ask for the
        // next page; it grows from 10 to 12 rows.
        list.setSelection(list.getCount() - 1);
        waitForRows(app, 12);
        assertEquals("Competitor roundup", titles(inbox).get(11));

        // Each getView call builds a fresh row from the adapter, so the second call after the
        // click shows the adapter's updated read state.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, card.findViewById(R.id.read_unread_textview).getVisibility());
        // Opening the card (its detail screen starts) marks it read.
        card.performClick();
        app.settle(500);
        // The click must have left the list for the card's detail screen.
        assertFalse(app.current() instanceof ListActivity);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.read_unread_textview).getVisibility());
    }

    @Test
    public void deletingAnInboxCardAsksAndRemovesIt() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        HomePackageActivity home = (HomePackageActivity) app.settleUntil(HomePackageActivity.class, 20000);
        // An empty redirectTo extra is the tap this test uses to reach the inbox through
        // handleNotificationIntent.
        Intent tap = new Intent().putExtra("redirectTo", "");
        home.handleNotificationIntent(tap);
        ListActivity inbox = (ListActivity) app.settleUntil(ListActivity.class, 20000);
        waitForRows(app, 10);
        // A second push tap lands on the open inbox (single top): it still hears the delete's outcome.
        home.handleNotificationIntent(tap);
        // followSingleTop must hand the second tap to the same ListActivity instance; == compares
        // identity, not equality.
        assertTrue(app.followSingleTop(3000) == inbox);
        ListView list = inbox.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteCardSecton).performClick();
        // confirmDialog is the inbox's own confirmation, and its primary button confirms the
        // delete.
        inbox.confirmDialog.getPrimaryButton().performClick();
        // The list drops from 10 to 9 rows, and the former second card moves to the top.
        waitForRows(app, 9);
        assertEquals("Launch event video", titles(inbox).get(0));
        // The delete must have reached contentaction.aspx on the backend.
        assertTrue(BackendServer.served().contains("contentaction.aspx"));
    }

    @Test
    public void recommendedByOpensTheListOfWhoRecommended() throws Exception {
        AppDriver app = openInbox();
        ListActivity inbox = (ListActivity) app.current();
        waitForRows(app, 10);
        ListView list = inbox.findViewById(R.id.listView);
        View card = list.getAdapter().getView(1, null, list);
        // The second card (index 1) names its recommender.
        assertEquals("Bob Brown", text(card, R.id.recommend_user_plus_count));
        card.findViewById(R.id.recommendUserLayout).performClick();
        // The latest dialog Robolectric recorded is the one the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView names = dialog.findViewById(R.id.rald_listview);
        // The dialog's list holds exactly one name, matching the single recommender on the card.
        assertEquals(1, names.getAdapter().getCount());
        assertTrue(AppDriver.texts(names.getAdapter().getView(0, null, names)).contains("Bob Brown"));
    }
}
