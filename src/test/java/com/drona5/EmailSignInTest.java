/*
 * Drives the app's e-mail-first sign-in against the BackendServer and checks where each kind of
 * account is sent. Every test starts with continueWith, which launches the app, submits one
 * address and asserts that exactly one request reached the server, so each route rests on that
 * single reply. The outcomes are the channel list and then the password screen, a dialog on the
 * sign-in screen, or the third-party login screen with its URL and channel in the intent. The
 * @After hook drains background work before stopping the server, so no request from one test
 * reaches the next.
 */
package com.drona5;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.cysaro.dronalite.activities.ChannelListActivity;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E-mail first: the e-mail screen asks GetUserAuthv2.aspx how the address signs in and routes on the reply. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    @After
    public void stopBackend() {
        // Draining comes first: a task still running when the server stops would fail against a
        // closed backend.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /**
     * The single-request assertion proves the screen decided its route from the lookup alone,
     * before any second call was made.
     */
    private static AppDriver continueWith(String email) throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.continueWith(email);
        assertEquals(1, BackendServer.served().size());
        return app;
    }

    /**
     * Fails unless the latest dialog exists and is still showing. It returns the text of every
     * view in the dialog's window, so callers test with contains rather than equality.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void userInSeveralChannelsPicksOneAndSignsInToIt() throws Exception {
        AppDriver app = continueWith("bob@example.com");
        assertTrue(app.current() instanceof ChannelListActivity);
        String screen = app.describe();
        assertTrue(screen, screen.contains("\"bob@example.com\"") && screen.contains("\"Sales Hub\"") && screen.contains("\"Field Ops\""));

        // Only rows the RecyclerView has laid out are children, so the channel must fit on the
        // first screen. A row whose texts contain the name is tapped; a duplicate match would be
        // tapped too.
        RecyclerView channels = app.current().findViewById(R.id.channel_recycler_view);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (AppDriver.texts(channels.getChildAt(i)).contains("Field Ops")) {
                channels.getChildAt(i).performClick();
            }
        }
        // Gives the tap's work up to 3 s to open the password screen before its type is checked.
        app.settle(3000);
        assertTrue(app.current() instanceof PasswordActivity);
        screen = app.describe();
        assertTrue(screen, screen.contains("\"Field Ops\"") && screen.contains("\"bob@example.com\""));

        ((EditText) app.current().findViewById(R.id.txtPassword)).setText("bob-pass1");
        app.current().findViewById(R.id.login_button_section).performClick();
        // Waits up to 20 s for the configuring splash that follows a successful sign-in.
        app.settleUntil(com.cysaro.dronalite.activities.CustomHomeScreenActivity.class, 20000);
        // The stored user id and channel id show the session was made for the channel tapped, not
        // for the first one listed.
        String deviceId = SessionState.getInstance().getDeviceId(app.current());
        assertEquals("102", DbManager.getInstance().getUserId(deviceId));
        assertEquals("7", DbManager.getInstance().getMetaData().getUserVO().getChannel_id());
    }

    @Test
    public void unknownEmailGetsTheRegisterMessage() throws Exception {
        AppDriver app = continueWith("nobody@example.com");
        assertTrue(app.current() instanceof DronaLoginActivityOpen);
        assertTrue(dialogText().contains(app.current().getString(R.string.msgbox_description_register)));
    }

    @Test
    public void deactivatedAccountGetsTheDeactivatedMessage() throws Exception {
        AppDriver app = continueWith("dave@example.com");
        assertTrue(app.current() instanceof DronaLoginActivityOpen);
        assertTrue(dialogText().contains(app.current().getString(R.string.user_account_deactivated)));
    }

    @Test
    public void lockedAccountShowsTheLockDetailsTheServerSent() throws Exception {
        AppDriver app = continueWith("frank@example.com");
        assertTrue(app.current() instanceof DronaLoginActivityOpen);
        String text = dialogText();
        assertTrue(text, text.contains("Your account is locked after too many failed attempts.") && text.contains("Learn more"));
        // Besides showing the server's text, the screen stores the lock details it received; the
        // info URL is read back from that stored JSON.
        assertEquals("https://help.sales.example/locked", DbManager.getInstance().getAccountLockJson().getString("info_url"));
    }

    @Test
    public void externalIdentityProviderChannelOpensItsLoginPage() throws Exception {
        AppDriver app = continueWith("grace@example.com");
        assertTrue(app.current() instanceof ThirdPartyLoginActivity);
        // The expected URL is built from BackendServer.hostName() because the login page the
        // server names lives on the test server.
        assertEquals("http://" + BackendServer.hostName() + "/idp/login?channel=partners",
                app.current().getIntent().getStringExtra("third_party_login_url"));
        assertEquals("partners", app.current().getIntent().getStringExtra("channel_name"));
        // The address typed on the e-mail screen is left on the clipboard for the third-party
        // page, so it can be pasted there.
        ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("grace@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
