/*
 * Covers both ways content is recommended, checking what the stub BackendServer recorded for each
 * recipient. In UserListActivity, reached with a ContentId extra, list rows are picked and Done
 * sends. In RecommendActivity, reached with a cid extra, user rows are ticked and Send confirms
 * through a dialog. userList and recommendScreen wait until the screen has loaded its users, so
 * later taps find rows. recommendScreen is package-visible and reused by RecommendGroupsTest. One
 * test follows the item through to the recipient's inbox after a sign-out and a new sign-in.
 */
package com.drona5;

import android.content.Intent;
import android.widget.ListView;

import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.activities.UserListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recommending content to users: the user list (getUserList, search), multi-select, setRecommend, the recipient's inbox. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signed in as Alice, the user list opened as a feed row's recommend button opens it (extra ContentId). */
    private static AppDriver userList(String cid) throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        Intent intent = new Intent(app.current(), UserListActivity.class);
        intent.putExtra("ContentId", cid);
        app.startOver(intent);
        // Footer rows are subtracted, so a list showing only its footer does not count as loaded.
        AppDriver.waitFor(() -> list(app).getCount() - list(app).getFooterViewsCount() > 0, 20000);
        return app;
    }

    private static ListView list(AppDriver app) {
        return app.current().findViewById(R.id.aul_users_lists);
    }

    @Test
    public void recommendsAnItemToTwoUsersAndItReachesTheirInbox() throws Exception {
        AppDriver app = userList("3101");
        String screen = app.describe();
        assertTrue(screen, screen.contains("Bob Brown") && screen.contains("Hana Hill"));
        assertFalse(screen, screen.contains("Alice Adams") || screen.contains("Dave Dean"));

        ListView users = list(app);
        // The first two positions are clicked with their ids; they are taken from the visible
        // children, which start at position 0.
        users.performItemClick(users.getChildAt(0), 0, 0);
        users.performItemClick(users.getChildAt(1), 1, 1);
        // The screen text must show the pick count, two, after both clicks.
        assertTrue(app.describe(), app.describe().contains("2 "));
        app.current().findViewById(R.id.aul_done_main_lay).performClick();
        // Only the second recipient's record is awaited; the first recipient's record is read
        // right after.
        AppDriver.waitFor(() -> BackendServer.recommendationsFor("108").size() == 1, 20000);

        assertEquals("3101", BackendServer.recommendationsFor("102").get(0).get("cid").getAsString());
        assertEquals("101", BackendServer.recommendationsFor("108").get(0).get("from_uid").getAsString());
        // A bottom sheet tagged SuccessBottomSheet confirms the send on the sender's screen.
        assertTrue(((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("SuccessBottomSheet") != null);

        // Hana signs in on this device: her inbox holds the item, recommended by Alice.
        HomeJobsTest.logOut(app);
        InboxJobsTest.openInbox(app, "hana@example.com", "hana-pass1");
        FeedJobsTest.waitForRows(app, 1);
        assertEquals("[Spring Launch Notes]", FeedJobsTest.titles((ListActivity) app.current()).toString());
        ListView inbox = app.current().findViewById(R.id.listView);
        // The row's recommend_user_plus_count field shows the sender's display name.
        assertEquals("Alice Adams", FeedJobsTest.text(inbox.getAdapter().getView(0, null, inbox), R.id.recommend_user_plus_count));
    }

    @Test
    public void searchNarrowsTheListAndDoneShowsOnlyWhileSomebodyIsPicked() throws Exception {
        AppDriver app = userList("3101");
        UserListActivity screen = (UserListActivity) app.current();
        screen.searchText.setText("hana");
        screen.searchNowIcon.performClick();
        // Search is applied through the search icon, and the adapter narrows asynchronously, hence
        // the wait.
        AppDriver.waitFor(() -> screen.adapter.getCount() == 1, 20000);
        assertEquals("Hana Hill", screen.adapter.getItem(0).getUserName());

        // The Done bar is hidden with nothing picked, shows after one pick and hides again when
        // the same row is clicked a second time.
        assertFalse(screen.doneLayout.isShown());
        ListView users = list(app);
        users.performItemClick(users.getChildAt(0), 0, 0);
        assertTrue(screen.doneLayout.isShown());
        users.performItemClick(users.getChildAt(0), 0, 0);
        assertFalse(screen.doneLayout.isShown());
    }

    /** Signed in as Alice, the recommend screen opened as a sent upload's forward opens it (extra cid), with extras. */
    static RecommendActivity recommendScreen(AppDriver app, Intent intent) {
        RecommendActivity screen = (RecommendActivity) app.startOver(intent);
        AppDriver.waitFor(() -> screen.users.size() == 2 && ((android.widget.ExpandableListView) screen.findViewById(R.id.listView)).getExpandableListAdapter() != null, 20000);
        return screen;
    }

    /** Ticks a user on the recommend screen as a tap on the row's name does. */
    private static void tick(RecommendActivity screen, String name) {
        android.widget.ExpandableListView list = screen.findViewById(R.id.listView);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only section 1 is searched; section 0 holds the groups, as editGroup in
        // RecommendGroupsTest shows.
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            android.view.View row = adapter.getChildView(1, i, false, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.findViewById(R.id.title).performClick();
                return;
            }
        }
        // A missing row fails the test here rather than letting the send go out with nobody
        // ticked.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void recommendsWithANoteFromTheRecommendScreen() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        RecommendActivity screen = recommendScreen(app, new Intent(app.current(), RecommendActivity.class).putExtra("cid", "3102"));
        tick(screen, "Hana Hill");
        screen.findViewById(R.id.send).performClick();
        android.app.Dialog note = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) note.findViewById(R.id.edittext)).setText("Worth a look");
        // The text typed in the confirmation dialog travels with the recommendation as
        // user_message.
        note.findViewById(R.id.yes).performClick();
        AppDriver.waitFor(() -> BackendServer.recommendationsFor("108").size() == 1, 20000);
        assertEquals("Worth a look", BackendServer.recommendationsFor("108").get(0).get("user_message").getAsString());
        assertEquals("3102", BackendServer.recommendationsFor("108").get(0).get("cid").getAsString());
        // The unticked user receives nothing.
        assertTrue(BackendServer.recommendationsFor("102").isEmpty());
    }

    @Test
    public void createsAGroupInTheMeta() throws Exception {
        AppDriver.useBackend();
        AppDriver driver = AppDriver.launch();
        driver.signIn("alice@example.com", "alice-pass1");
        RecommendActivity screen = recommendScreen(driver, new Intent(driver.current(), RecommendActivity.class).putExtra("cid", "3102"));
        // Group 0's header carries the edit icon that opens the panel for a new group.
        android.widget.ExpandableListView list = screen.findViewById(R.id.listView);
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.edit).performClick();
        android.view.View panel = screen.groupPanel.getView();
        assertEquals(android.view.View.VISIBLE, panel.getVisibility());
        ((android.widget.EditText) panel.findViewById(R.id.groupname)).setText("West team");
        android.widget.ListView members = panel.findViewById(R.id.listView);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            android.widget.CheckBox row = (android.widget.CheckBox) members.getAdapter().getView(i, null, members);
            if (row.getText().toString().equals("Bob Brown")) {
                row.performClick();
            }
        }
        // The type button saves the new group, which closes the panel and writes it into the
        // session meta.
        panel.findViewById(R.id.type).performClick();

        assertEquals(android.view.View.GONE, panel.getVisibility());
        java.util.ArrayList<com.cysaro.dronalite.vo.GroupsVO> groups = app.core.SessionState.getInstance().getMeta().getApplicationVO().getGroupList();
        assertEquals(1, groups.size());
        assertEquals("West team", groups.get(0).getName());
        // The member is recorded by fuid, the same id the backend uses for that user elsewhere in
        // these tests.
        assertEquals("102", groups.get(0).getUsersOfGroup().get(0).getFuid());
    }

    @Test
    public void sharesALocalFileAsAnUpload() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // External storage is reported as mounted before the screen reads the file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File file = new java.io.File(app.current().getFilesDir(), "report.pdf");
        // Known bytes are written, so the uploaded file can be compared byte for byte.
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4 trip".getBytes());
        // The extras only this screen reads (no caller in the app sets them).
        Intent intent = new Intent(app.current(), RecommendActivity.class)
                .putExtra("contentdetails", "{\"type\":\"createContent\",\"data\":{\"content_type\":\"pdf\",\"title\":\"Trip report\"}}")
                .putExtra("filepath", file.getPath());
        RecommendActivity screen = recommendScreen(app, intent);
        tick(screen, "Bob Brown");
        screen.findViewById(R.id.send).performClick();
        // Waits for both the created content and the recommendation, since the upload comes first
        // and the send follows.
        AppDriver.waitFor(() -> BackendServer.userContent().size() == 1 && !BackendServer.recommendationsFor("102").isEmpty(), 20000);

        com.google.gson.JsonObject created = BackendServer.userContent().get(0);
        assertEquals("%PDF-1.4 trip", new String(BackendServer.file(created.get("file").getAsString())));
        // The recommendation points at the cid the upload just created, not at an existing item.
        assertEquals(created.get("cid").getAsString(), BackendServer.recommendationsFor("102").get(0).get("cid").getAsString());
        // The upload manager's screen follows; its Sent tab lists the file.
        AppDriver.waitFor(() -> app.settleUntil(com.cysaro.dronalite.activities.DownloadManagerActivity.class, 50) instanceof com.cysaro.dronalite.activities.DownloadManagerActivity, 20000);
        app.current().findViewById(R.id.sent).performClick();
        AppDriver.waitFor(() -> app.describe().contains("Trip report"), 20000);
    }
}
