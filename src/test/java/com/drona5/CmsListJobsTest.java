/*
 * Checks the RecyclerView content list against the stub backend: a category opened by explicit
 * intent, then narrowed by the Video filter, then the same screen in inbox mode with no category
 * extras. The titles helper reads what the cards would show by creating and binding a view holder
 * for every adapter position, independent of what the RecyclerView has laid out.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.vo.DataVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static com.drona5.FeedJobsTest.text;
import static org.junit.Assert.assertEquals;

/** CmsListActivity, the RecyclerView twin of the feed: nothing in the app starts it, so an explicit intent opens it. */
@RunWith(RobolectricTestRunner.class)
public class CmsListJobsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** The titles the screen's cards show, in order. */
    static List<String> titles(CmsListActivity screen) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.listView);
        // The adapter null check runs on every pass, so before an adapter is set the result is an
        // empty list rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Each card is created and bound by hand, so offscreen positions are read too; passing
            // the item's view type keeps mixed layouts binding correctly.
            RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(card, i);
            titles.add(text(card.itemView, R.id.thumbTitle));
        }
        return titles;
    }

    @Test
    public void cmsListShowsACategoryFiltersItAndShowsTheInbox() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        Activity home = app.settleUntil(HomePackageActivity.class, 20000);
        Intent intent = new Intent(home, CmsListActivity.class).putExtra("categoryname", "Product News").putExtra("categoryid", "11");
        CmsListActivity screen = (CmsListActivity) app.startOver(intent);
        // Waits for the first page of ten cards before reading their order.
        app.waitFor(() -> titles(screen).size() == 10);
        assertEquals("Spring catalogue is out", titles(screen).get(0));

        // The filter asks the same category page for one type.
        screen.findViewById(R.id.filterSection).performClick();
        ListView filters = screen.findViewById(R.id.lstv_filter);
        // The filter rows are built through the list's adapter, and only the row whose description
        // reads Video is clicked.
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View entry = filters.getAdapter().getView(i, null, filters);
            if ("Video".equals(text(entry, R.id.menu_description))) {
                entry.performClick();
            }
        }
        // Three video items remain, in the server's order.
        app.waitFor(() -> titles(screen).size() == 3);
        assertEquals("[Launch event video, Field tips video, Product Demo]", titles(screen).toString());

        // In inbox mode the screen lists the user's inbox.
        SessionState.getInstance().setFilterType("");
        SessionState.getInstance().setIsLoaded(true);
        CmsListActivity inbox = (CmsListActivity) app.startOver(new Intent(screen, CmsListActivity.class));
        app.waitFor(() -> titles(inbox).size() == 10);
        assertEquals("Spring catalogue is out", titles(inbox).get(0));
        // The inbox mixes types, so its second card is the video title that the category page
        // showed only under the filter.
        assertEquals("Launch event video", titles(inbox).get(1));
    }
}
