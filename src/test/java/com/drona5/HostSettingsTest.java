/*
 * Drives the host settings activity under Robolectric against a local backend server, checking
 * that an applied host is shown again on reopening, joins the saved-hosts list and can be picked
 * back from it, and that a blank host name is refused. Each test first points the app at the
 * backend with AppDriver.useBackend and then opens the screen through open(). The teardown waits
 * on background work before stopping the server.
 */
package com.drona5;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.HostSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host settings screen (opened by an explicit intent: nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {
    @After
    public void stopBackend() {
        // Waiting first gives pending work a chance to finish before the backend it may still be
        // calling goes away.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready. Every
     * call builds a fresh instance that reads the stored settings again.
     */
    private static HostSettingsActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(HostSettingsActivity.class,
                new Intent().setClassName(app, HostSettingsActivity.class.getName())).setup().get();
    }

    @Test
    public void appliedHostIsShownAgainListedAndPickedFromTheList() throws Exception {
        AppDriver.useBackend();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BackendServer.url(), Utils.getBaseUrl(app));

        // Reopened, the screen shows what was applied and lists the host among the saved ones.
        HostSettingsActivity screen = open();
        assertEquals("Self Hosted", ((Spinner) screen.findViewById(R.id.host_type_sp)).getSelectedItem());
        assertEquals("http", ((Spinner) screen.findViewById(R.id.protocol_sp)).getSelectedItem());
        assertEquals(BackendServer.hostName(), ((EditText) screen.findViewById(R.id.host_name_edittext)).getText().toString());
        RecyclerView saved = screen.findViewById(R.id.rv_previous_hosts);
        saved.measure(0, 0);
        // Rows exist as child views only after measure and layout. Without these two calls the
        // later row loop would find no children to click.
        saved.layout(0, 0, 1000, 1000);
        assertEquals(1, saved.getAdapter().getItemCount());

        // Another host over https is applied; then the saved stand-in host is picked from the list and applied.
        AppDriver.choose(screen.findViewById(R.id.protocol_sp), "https");
        ((EditText) screen.findViewById(R.id.host_name_edittext)).setText("intranet.example");
        screen.findViewById(R.id.tv_apply_settings).performClick();
        // The base URL is built from the chosen protocol, the host name and a fixed API path.
        assertEquals("https://intranet.example/deviceapi/api/interface/v3/", Utils.getBaseUrl(app));

        screen = open();
        saved = screen.findViewById(R.id.rv_previous_hosts);
        saved.measure(0, 0);
        saved.layout(0, 0, 1000, 1000);
        // Two entries are expected: the host applied at the start and the one just applied.
        assertEquals(2, saved.getAdapter().getItemCount());
        // Only the row whose texts include the backend's host name is clicked.
        for (int i = 0; i < saved.getChildCount(); i++) {
            if (AppDriver.texts(saved.getChildAt(i)).contains(BackendServer.hostName())) {
                saved.getChildAt(i).performClick();
            }
        }
        // Advancing the main looper lets work posted by the click run before the fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(BackendServer.hostName(), ((EditText) screen.findViewById(R.id.host_name_edittext)).getText().toString());
        assertEquals("http", ((Spinner) screen.findViewById(R.id.protocol_sp)).getSelectedItem());
        screen.findViewById(R.id.tv_apply_settings).performClick();
        assertEquals(BackendServer.url(), Utils.getBaseUrl(app));

        // The app then signs in against the picked host.
        AppDriver.launch().signIn("alice@example.com", "alice-pass1");
        // A login request reaching the server confirms the picked host is the one in use.
        assertTrue(BackendServer.served().contains("login.aspx"));
    }

    @Test
    public void emptyHostIsRefusedAndTheSettingsKept() throws Exception {
        AppDriver.useBackend();
        HostSettingsActivity screen = open();
        ((EditText) screen.findViewById(R.id.host_name_edittext)).setText("  ");
        screen.findViewById(R.id.tv_apply_settings).performClick();
        // The screen staying open, together with the dialog check below, shows that the blank name
        // was rejected.
        assertFalse(screen.isFinishing());
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.host_name_can_not_b_empty)));
        // The earlier base URL is still stored, so nothing was saved.
        assertEquals(BackendServer.url(), Utils.getBaseUrl(RuntimeEnvironment.getApplication()));
    }
}
