/*
 * Drives sign-in through the email step, the password screen and the channel picker against the
 * stub backend. It checks that taking the only channel offered creates the account and stores the
 * user and channel ids, and that an empty invite list leaves the create button doing nothing. Each
 * test starts the backend through emailStep, and the @After hook drains background work before
 * stopping the server, so no job outlives it.
 */
package com.drona5;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.SelectChannelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Joining a channel one is invited to (and that is open) from the password screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    @After
    public void stopBackend() {
        // Background work is drained first so no job is still calling a server that has already
        // stopped.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void invitedUserJoinsOpenChannelFromPasswordScreen() throws Exception {
        AppDriver app = emailStep("erin@example.com");
        assertTrue(app.describe(), app.current() instanceof PasswordActivity);
        ((EditText) app.current().findViewById(R.id.txtPassword)).setText("erin-pass1");
        app.current().findViewById(R.id.login_button_section).performClick();
        // Gives the login round trip time to finish before the screen type is checked.
        app.settle(1000);

        assertTrue(app.describe(), app.current() instanceof SelectChannelActivity);
        RadioGroup channels = app.current().findViewById(R.id.channelGroup);
        // Only one channel is offered and it comes preselected, so a single tap on create is
        // enough to join it.
        assertEquals(1, channels.getChildCount());
        assertEquals("field", ((RadioButton) channels.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) channels.getChildAt(0)).isChecked());

        app.current().findViewById(R.id.btnCreateAccount).performClick();
        app.settleUntil(CustomHomeScreenActivity.class, 20000);
        // Confirms the account request reached the server, not only that the home screen appeared.
        assertTrue(BackendServer.served().contains("UserAccount.aspx"));
        assertTrue(app.describe(), app.current() instanceof CustomHomeScreenActivity);
        String deviceId = SessionState.getInstance().getDeviceId(app.current());
        assertEquals("105", DbManager.getInstance().getUserId(deviceId));
        assertEquals("7", DbManager.getInstance().getChannelId(deviceId, app.current()));
    }

    @Test
    public void emptyInviteListLeavesTheCreateAccountButtonHarmless() throws Exception {
        AppDriver app = emailStep("erin@example.com");
        // The picker is started directly with an invite JSON whose channel_invites array is empty,
        // carrying the extras the login step would otherwise supply.
        Intent picker = new Intent(app.current(), SelectChannelActivity.class)
                .putExtra("channels", "{\"channel_invites\":[]}")
                .putExtra("email", "erin@example.com")
                .putExtra("type", 9034)
                .putExtra("pass", "erin-pass1");
        Activity screen = app.startOver(picker);
        // The served count is taken before the click, so any request the button sent would show up
        // as growth.
        int served = BackendServer.served().size();

        screen.findViewById(R.id.btnCreateAccount).performClick();
        app.settle(1000);
        // Same instance and not finishing means the click neither moved to another screen nor
        // closed the picker.
        assertTrue(app.describe(), app.current() == screen && !screen.isFinishing());
        assertEquals(served, BackendServer.served().size());
    }

    /**
     * Shared first step: the driver is pointed at the stub backend before launch, then the email
     * is submitted, leaving the app on whichever screen follows.
     */
    private static AppDriver emailStep(String email) throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.continueWith(email);
        return app;
    }
}
