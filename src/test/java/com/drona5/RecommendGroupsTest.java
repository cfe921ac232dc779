/*
 * Exercises the group editor panel on the recommend screen against the stub backend. editGroup
 * opens the panel from the groups header, which creates a group, or from the first group row,
 * which edits it. tap toggles member checkboxes by their label, and groups() reads the result back
 * from the session meta. Each test creates a group first and then reopens the same panel, so every
 * step depends on the previous save having closed the panel and updated the meta. In the panel the
 * type button saves and the category button deletes.
 */
package com.drona5;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.vo.GroupsVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recommendation groups on the recommend screen's editor: a group edited and deleted in the meta. */
@RunWith(RobolectricTestRunner.class)
public class RecommendGroupsTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Ticks or unticks the editor's row of the named user. */
    private static void tap(View panel, String name) {
        // Each getView call below passes a null convertView, so it builds a fresh row bound to the
        // adapter's current state.
        ListView members = panel.findViewById(R.id.listView);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            CheckBox row = (CheckBox) members.getAdapter().getView(i, null, members);
            if (row.getText().toString().equals(name)) {
                // There is no early return, so every row whose label matches is clicked and
                // toggled.
                row.performClick();
            }
        }
    }

    /** Taps the edit icon of the screen's first group row (the header's icon creates a new group). */
    private static View editGroup(RecommendActivity screen, boolean header) {
        ExpandableListView list = screen.findViewById(R.id.listView);
        // As the list draws the groups section: its count first, then its rows.
        assertEquals(header ? 0 : 1, list.getExpandableListAdapter().getChildrenCount(0));
        View row = header ? list.getExpandableListAdapter().getGroupView(0, true, null, list)
                : list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        row.findViewById(R.id.edit).performClick();
        // The same panel view comes back on each call, so the assertions that follow read the
        // state the panel reopened with.
        return screen.groupPanel.getView();
    }

    /** The groups of the session's meta (AppVO keeps them out of the stored JSON: the field is transient). */
    private static ArrayList<GroupsVO> groups() {
        // Read live from the session on every call, so each call sees the latest save or delete.
        return SessionState.getInstance().getMeta().getApplicationVO().getGroupList();
    }

    @Test
    public void editsAndDeletesAGroup() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        RecommendActivity screen = (RecommendActivity) app.startOver(new Intent(app.current(), RecommendActivity.class).putExtra("cid", "3102"));
        // Waits for both users and the list adapter, because editGroup reads the adapter directly
        // and would fail on null.
        AppDriver.waitFor(() -> screen.users.size() == 2 && ((ExpandableListView) screen.findViewById(R.id.listView)).getExpandableListAdapter() != null, 20000);
        View panel = editGroup(screen, true);
        ((EditText) panel.findViewById(R.id.groupname)).setText("West team");
        tap(panel, "Bob Brown");
        // Saving closes the panel and creates the group with the one ticked member; the next
        // editGroup then finds one row.
        panel.findViewById(R.id.type).performClick();

        // Edit: the panel opens with the group's name and members; renamed, Hana added.
        panel = editGroup(screen, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("West team", ((EditText) panel.findViewById(R.id.groupname)).getText().toString());
        assertEquals(screen.getString(R.string.edit_group), ((android.widget.Button) panel.findViewById(R.id.type)).getText().toString());
        ((EditText) panel.findViewById(R.id.groupname)).setText("West sales");
        tap(panel, "Hana Hill");
        panel.findViewById(R.id.type).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        ArrayList<GroupsVO> groups = groups();
        assertEquals(1, groups.size());
        assertEquals("West sales", groups.get(0).getName());
        // Two members: the one ticked when the group was created plus the one added during this
        // edit.
        assertEquals(2, groups.get(0).getUsersOfGroup().size());

        // Delete from the same panel.
        panel = editGroup(screen, false);
        // Delete removes the group from the meta and closes the panel; the empty list below
        // confirms it.
        panel.findViewById(R.id.category).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(groups().isEmpty());
    }

    @Test
    public void aSaveRefusedForAMissingNameKeepsTheTickedMembers() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        RecommendActivity screen = RecommendJobsTest.recommendScreen(app, new Intent(app.current(), RecommendActivity.class).putExtra("cid", "3102"));
        View panel = editGroup(screen, true);
        tap(panel, "Bob Brown");
        // No name has been typed, so the save is refused: the panel stays open and the meta gains
        // no group.
        panel.findViewById(R.id.type).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(groups().isEmpty());

        // The name typed, Save again: Bob is still ticked and becomes the member.
        ((EditText) panel.findViewById(R.id.groupname)).setText("West team");
        // The tick made before the refused save survives, so this save needs only the name.
        panel.findViewById(R.id.type).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, groups().size());
        assertEquals("102", groups().get(0).getUsersOfGroup().get(0).getFuid());
    }

    @Test
    public void aTickedGroupIsSentToItsMembers() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        RecommendActivity screen = RecommendJobsTest.recommendScreen(app, new Intent(app.current(), RecommendActivity.class).putExtra("cid", "3102"));
        View panel = editGroup(screen, true);
        ((EditText) panel.findViewById(R.id.groupname)).setText("West team");
        tap(panel, "Bob Brown");
        panel.findViewById(R.id.type).performClick();

        // The group's row ticked by a tap on its name, then drawn again ticked.
        ExpandableListView list = screen.findViewById(R.id.listView);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The row is drawn again after the tap; a freshly drawn row that shows the tick proves the
        // adapter kept it, not just the discarded view.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.title).performClick();
        CheckBox ticked = list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.check);
        assertTrue(ticked.isChecked());
        screen.findViewById(R.id.send).performClick();
        // Send asks for confirmation; the dialog's yes button sends to every member of the ticked
        // group.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppDriver.waitFor(() -> BackendServer.recommendationsFor("102").size() == 1, 20000);
        assertEquals("3102", BackendServer.recommendationsFor("102").get(0).get("cid").getAsString());
        // The user who is not in the group receives nothing.
        assertTrue(BackendServer.recommendationsFor("108").isEmpty());
    }
}
