package com.drona5;

import android.content.Intent;
import android.widget.ListView;

import com.cysaro.dronalite.activities.UserListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recommending content to users: the user list (getUserList, search), multi-select, setRecommend. */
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
        AppDriver.waitFor(() -> list(app).getCount() - list(app).getFooterViewsCount() > 0, 5000);
        return app;
    }

    private static ListView list(AppDriver app) {
        return app.current().findViewById(R.id.aul_users_lists);
    }

    @Test
    public void recommendsAnItemToTwoUsers() throws Exception {
        AppDriver app = userList("3001");
        String screen = app.describe();
        assertTrue(screen, screen.contains("Bob Brown") && screen.contains("Hana Hill"));
        assertFalse(screen, screen.contains("Alice Adams") || screen.contains("Dave Dean"));

        ListView users = list(app);
        users.performItemClick(users.getChildAt(0), 0, 0);
        users.performItemClick(users.getChildAt(1), 1, 1);
        assertTrue(app.describe(), app.describe().contains("2 "));
        app.current().findViewById(R.id.aul_done_main_lay).performClick();
        AppDriver.waitFor(() -> BackendServer.recommendationsFor("109").size() == 1, 5000);

        assertEquals("3001", BackendServer.recommendationsFor("102").get(0).get("cid").getAsString());
        assertEquals("101", BackendServer.recommendationsFor("109").get(0).get("from_uid").getAsString());
        assertTrue(((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("SuccessBottomSheet") != null);
    }

    @Test
    public void searchNarrowsTheListAndDoneWithNobodySendsNothing() throws Exception {
        AppDriver app = userList("3001");
        UserListActivity screen = (UserListActivity) app.current();
        screen.searchText.setText("hana");
        screen.searchNowIcon.performClick();
        AppDriver.waitFor(() -> screen.adapter.getCount() == 1, 5000);
        assertEquals("Hana Hill", screen.adapter.getItem(0).getUserName());

        screen.doneLayout.performClick();
        app.settle(300);
        assertEquals(screen.getString(R.string.no_user_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.recommendationsFor("109").isEmpty());
    }
}
