/*
 * Covers password sign-in through the app's screens and what it leaves in the app's store. A
 * correct password reaches the home screen with the user id, name and support address stored. The
 * stored access token is then checked against the server directly through appMetaWith. A wrong
 * password shows the invalid-credentials message in the dialog-style activity and stores no user.
 * An empty one is refused by a dialog before any request is made.
 */
package com.drona5;

import android.app.Dialog;
import android.widget.EditText;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.PasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.core.SessionState;
import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password sign-in: login.aspx with the e-mail and password, the session stored, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    private static AppDriver passwordScreenFor(String email) throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.continueWith(email);
        // The served list is added to the failure message to show which requests the app made.
        assertTrue(app.describe() + BackendServer.served(), app.current() instanceof PasswordActivity);
        return app;
    }

    /** What the backend answers to GetAppMeta.aspx for this access token and uid. */
    private static String appMetaWith(String accessToken, String uid) throws Exception {
        // Posts to GetAppMeta.aspx outside the app, with a Bearer header holding the Base64 of the
        // token.
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.url() + "GetAppMeta.aspx").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Bearer " + Base64.getEncoder().encodeToString(accessToken.getBytes(StandardCharsets.UTF_8)));
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is a JSON object with the uid, URL-encoded as the form field user.
        http.getOutputStream().write(("user=" + URLEncoder.encode("{\"uid\":\"" + uid + "\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            // The whole reply is read and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void passwordSignInStoresTheSessionAndOpensHome() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");

        // signIn runs the full screen flow, so the current screen is already the home screen.
        assertTrue(app.current() instanceof CustomHomeScreenActivity);
        String screen = app.describe();
        // The quoted name appears in the driver's description of the home screen.
        assertTrue(screen, screen.contains("\"Sales Hub\""));
        assertTrue(BackendServer.served().contains("login.aspx"));

        // The device id keys the session rows in the database.
        String deviceId = SessionState.getInstance().getDeviceId(app.current());
        assertEquals("101", DbManager.getInstance().getUserId(deviceId));
        assertEquals("Alice Adams", DbManager.getInstance().getMetaData().getUserVO().getName());
        assertEquals("support@sales.example", DbManager.getInstance().getMetaData().getApplicationVO().getSupportEmail());
        String token = DbManager.getInstance().getAccessToken(deviceId);
        // The token the app stored must be one the server accepts: its meta reply contains
        // app_meta.
        assertTrue(appMetaWith(token, "101").contains("\"app_meta\""));
    }

    @Test
    public void wrongPasswordGetsTheInvalidCredentialsMessage() throws Exception {
        AppDriver app = passwordScreenFor("alice@example.com");
        ((EditText) app.current().findViewById(R.id.txtPassword)).setText("not-her-password");
        app.current().findViewById(R.id.login_button_section).performClick();
        // 3 seconds lets the refused login come back from the server.
        app.settle(3000);
        // The refusal arrives as the dialog-style activity, not as a Dialog.
        assertTrue(app.current() instanceof DialogThemeActivity);
        String screen = app.describe();
        assertTrue(screen, screen.contains(app.current().getString(R.string.msgbox_title_invalid_credentials))
                && screen.contains(app.current().getString(R.string.msgbox_description_invalid_credentials)));
        // No user id is stored for this device after a refused password.
        assertNull(DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(app.current())));
    }

    @Test
    public void emptyPasswordIsRefusedWithoutServerCall() throws Exception {
        AppDriver app = passwordScreenFor("alice@example.com");
        // No password was typed before tapping sign-in.
        app.current().findViewById(R.id.login_button_section).performClick();
        app.settle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(app.current().getString(R.string.password_cannot_b_empty)));
        // The refusal is local: login.aspx was never requested.
        assertFalse(BackendServer.served().contains("login.aspx"));
    }
}
