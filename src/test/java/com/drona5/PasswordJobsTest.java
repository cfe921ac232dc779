/*
 * Runs password flows through the app's screens against the backend server: forgot password from
 * the password screen, and change password from settings once signed in. Each test checks the
 * screens and dialogs the app shows. It then asks the server's login page directly, through
 * acceptsPassword, which password it takes now, so the outcome is judged by server state and not
 * only by what is displayed. passwordScreen and resetPasswordScreen reach the two starting
 * screens. awaitHomePage takes away the home page that sign-in opens, so settings can be started
 * in its place.
 */
package com.drona5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password from the password screen, and change password when signed in, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    @After
    public void stopBackend() {
        // Pending work is drained first so no request is still going out when the server stops.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void forgotPasswordMailsNewPasswordThatThenSignsIn() throws Exception {
        AppDriver app = passwordScreen("alice@example.com");
        Activity password = app.current();
        password.findViewById(R.id.forgot_section).performClick();
        // A 500 ms settle lets the forgot-password screen start before it is checked.
        app.settle(500);
        assertTrue(app.current() instanceof ForgotPasswordActivity);
        // The forgot screen comes prefilled with the address typed on the e-mail screen.
        assertEquals("alice@example.com", ((EditText) app.current().findViewById(R.id.email_edittext)).getText().toString());

        app.current().findViewById(R.id.reset_button_section).performClick();
        app.settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(app.current().getString(R.string.password_sentl)));
        // Exactly one mail goes to the address, and the new password is the text after its last
        // space, so a mail ending "password is Xy12" gives "Xy12".
        List<String> mails = BackendServer.mails("alice@example.com");
        assertEquals(1, mails.size());
        String mailed = mails.get(0).substring(mails.get(0).lastIndexOf(' ') + 1);
        // The reset already took effect on the server: the old password is refused before the new
        // one is used.
        assertFalse(acceptsPassword("alice@example.com", "alice-pass1"));

        dialog.findViewById(R.id.ok).performClick();
        // OK on the confirmation closes the forgot-password screen, returning to the password
        // screen held in password.
        assertTrue(app.current().isFinishing());

        ((EditText) password.findViewById(R.id.txtPassword)).setText(mailed);
        password.findViewById(R.id.login_button_section).performClick();
        // Sign-in needs a server round trip, so the driver waits up to 20 seconds for the home
        // screen.
        app.settleUntil(CustomHomeScreenActivity.class, 20000);
        assertTrue(app.describe(), app.current() instanceof CustomHomeScreenActivity);
    }

    @Test
    public void forgotPasswordForUnknownEmailSaysInvalidAndMailsNothing() throws Exception {
        AppDriver app = passwordScreen("alice@example.com");
        app.current().findViewById(R.id.forgot_section).performClick();
        app.settle(500);
        ((EditText) app.current().findViewById(R.id.email_edittext)).setText("nobody@example.com");
        app.current().findViewById(R.id.reset_button_section).performClick();
        app.settle(1000);
        // The request does reach the server, so the refusal comes from its answer and not from a
        // local check.
        assertTrue(BackendServer.served().contains("forgotpassword.aspx"));
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.current().getString(R.string.invalid_email)));
        // After a refusal the forgot screen stays open for another try.
        assertFalse(app.current().isFinishing());
        assertTrue(BackendServer.mails("nobody@example.com").isEmpty());
        // Nothing was reset: the original password still signs in.
        assertTrue(acceptsPassword("alice@example.com", "alice-pass1"));
    }

    @Test
    public void changePasswordWhenSignedInMakesTheNewOneTheOneChecked() throws Exception {
        AppDriver app = resetPasswordScreen();
        type(app, R.id.txtCurrentPassword, "alice-pass1");
        type(app, R.id.txtNewPassword1, "alice-pass2");
        type(app, R.id.txtNewPassword2, "alice-pass2");
        Activity reset = app.current();
        reset.findViewById(R.id.btnReset).performClick();
        app.settle(1000);
        assertTrue(BackendServer.served().contains("UserAccount.aspx"));
        // Success finishes the reset screen, and the confirmation text appears on whatever is
        // showing afterwards.
        assertTrue(reset.isFinishing());
        assertTrue(app.describe(), app.describe().contains(reset.getString(R.string.password_changed)));
        // The server now takes only the new password; the old one is refused.
        assertTrue(acceptsPassword("alice@example.com", "alice-pass2"));
        assertFalse(acceptsPassword("alice@example.com", "alice-pass1"));
    }

    @Test
    public void changePasswordWithWrongCurrentPasswordSaysSoAndKeepsThePassword() throws Exception {
        AppDriver app = resetPasswordScreen();
        type(app, R.id.txtCurrentPassword, "not-my-password");
        type(app, R.id.txtNewPassword1, "alice-pass2");
        type(app, R.id.txtNewPassword2, "alice-pass2");
        app.current().findViewById(R.id.btnReset).performClick();
        app.settle(1000);
        assertTrue(BackendServer.served().contains("UserAccount.aspx"));
        // A wrong current password keeps the reset screen open and shows the mismatch message in a
        // dialog.
        assertTrue(app.current() instanceof ResetPasswordActivity);
        assertFalse(app.current().isFinishing());
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.current().getString(R.string.old_password_cannot_be_different)));
        assertTrue(acceptsPassword("alice@example.com", "alice-pass1"));
    }

    /** Launch, e-mail (terms ticked), Continue: the password screen. */
    private static AppDriver passwordScreen(String email) throws Exception {
        // useBackend must come before launch so the app's requests go to the backend server.
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.continueWith(email);
        // The failure message carries the driver's description of the current screen.
        assertTrue(app.describe(), app.current() instanceof PasswordActivity);
        return app;
    }

    /**
     * Signs alice in through the app's screens, then opens the settings screen by explicit intent (on the home
     * screens nothing starts it) and taps its reset-password row.
     */
    private static AppDriver resetPasswordScreen() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        assertTrue(app.describe(), app.current() instanceof CustomHomeScreenActivity);
        // Must run before settings is started, or the home page intent queued by sign-in would
        // still be next in line.
        awaitHomePage();
        // Settings is started by explicit intent with the signed-in home screen as context.
        app.start(new Intent(app.current(), SettingsActivity_New.class));
        app.current().findViewById(R.id.reset_password).performClick();
        app.settle(500);
        assertTrue(app.describe(), app.current() instanceof ResetPasswordActivity);
        return app;
    }

    /**
     * Lets the first home screen finish setting up the signed-in user; it then opens the home page, another job's
     * screen, which is left unstarted.
     */
    private static void awaitHomePage() throws InterruptedException {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The wait is bounded at 8 seconds.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs tasks the home screen posted, which lets its setup move
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the intent queued; getNextStartedActivity takes it off only when it
            // names HomePackageActivity, so that screen is never started.
            Intent next = application.peekNextStartedActivity();
            if (next != null && HomePackageActivity.class.getName().equals(next.getComponent().getClassName())) {
                application.getNextStartedActivity();
                return;
            }
            // 20 ms between polls, so background threads can post their results to the looper.
            Thread.sleep(20);
        }
        // Fails the test if the home page intent did not appear within 8 seconds.
        throw new AssertionError("the home page was not opened");
    }

    /**
     * The view must be an EditText, or the cast throws.
     */
    private static void type(AppDriver app, int field, String text) {
        ((EditText) app.current().findViewById(field)).setText(text);
    }

    /** Whether the server's login page takes the password now (it answers with tokens), as the app's next sign-in asks it. */
    private static boolean acceptsPassword(String email, String password) throws Exception {
        // Asks login.aspx on the server in the same way the app's sign-in does, outside the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.url() + "login.aspx").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The Basic header carries the UTF-8 "email:password" pair in Base64.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((email + ":" + password).getBytes(StandardCharsets.UTF_8)));
        // The JSON body is sent URL-encoded as the single form field user.
        String body = "{\"client_id\":\"YOUR_CLIENT_ID\",\"client_secret\":\"YOUR_CLIENT_SECRET\",\"channel_name\":\"\",\"device_id\":\"check\"}";
        // Closing the output stream ends the request body before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("user=" + URLEncoder.encode(body, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // For an error status getInputStream throws, so false here means a successful reply
        // without an access_token field.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString("UTF-8").contains("\"access_token\"");
    }
}
