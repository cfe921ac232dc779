/*
 * Checks sign-up with a Google account from the sign-up screen. openSignUp launches the app and
 * opens the sign-up screen; tapSignUpWithGoogle taps the Google button and takes the sign-in
 * intent the app started. Each test then answers that intent through Robolectric's receiveResult
 * with either a signed-in account or a cancelled status, and checks the result: a new server
 * account and the home screen, or nothing sent to the server.
 */
package com.drona5;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.cysaro.dronalite.activities.DronaSignupOpen;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.SessionState;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up with a Google account from the e-mail screen. Google's sign-in screen is a Play services host that does not
 * run here: the test answers the app's sign-in request with what it returns (the account in "googleSignInAccount").
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignUpTest {
    @After
    public void stopBackend() {
        // Sign-up runs longer background work than the other flows, so the drain gets 10 s.
        AppDriver.finishBackgroundWork(10000);
        BackendServer.stop();
    }

    @Test
    public void newGoogleAccountSignsUpAndReachesHome() throws Exception {
        AppDriver app = openSignUp();
        Activity signUp = app.current();
        Intent signIn = tapSignUpWithGoogle(signUp);

        Intent account = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("hal@example.com", "com.google")));
        // receiveResult delivers the reply to the sign-up screen's onActivityResult for the intent
        // it started, as the sign-in screen would.
        shadowOf(signUp).receiveResult(signIn, Activity.RESULT_OK, account);
        app.settleUntil(CustomHomeScreenActivity.class, 20000);

        // The account goes to the server through the OAuth login page, not the password login.
        assertTrue(BackendServer.served().contains("LoginViaOAuth.aspx"));
        // The server took the app's signed token and made a new account (uids after the seed's 101-107).
        assertEquals("hal@example.com", SessionState.getInstance().getMeta().getUserVO().getEmailID());
        assertEquals("109", SessionState.getInstance().getMeta().getUserVO().getUserId());
        // The sign-up screen finishes once home opens, so Back from home does not return to it.
        assertTrue(app.describe(), signUp.isFinishing());
        assertTrue(app.describe(), app.current() instanceof CustomHomeScreenActivity);
    }

    @Test
    public void cancelledGoogleSignInStaysOnSignUpWithoutServerCall() throws Exception {
        AppDriver app = openSignUp();
        Activity signUp = app.current();
        Intent signIn = tapSignUpWithGoogle(signUp);
        // The request count is taken before the cancelled reply, so any call it caused would show
        // below.
        int served = BackendServer.served().size();

        Intent cancelled = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadowOf(signUp).receiveResult(signIn, Activity.RESULT_CANCELED, cancelled);
        // One second is enough time for any server call the cancellation would start to appear.
        app.settle(1000);

        assertTrue(app.current() == signUp && !signUp.isFinishing());
        assertEquals(served, BackendServer.served().size());
    }

    private static AppDriver openSignUp() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        // A fresh launch without a session opens the e-mail screen; the sign-up link is tapped
        // from there.
        assertTrue(app.current() instanceof DronaLoginActivityOpen);
        app.current().findViewById(R.id.tv_signup).performClick();
        app.settle(500);
        assertTrue(app.current() instanceof DronaSignupOpen);
        // The screen must show the Google button's label, which tapSignUpWithGoogle then taps by
        // its id.
        assertTrue(app.describe(), app.describe().contains("\"Sign up with Google\""));
        return app;
    }

    /** Taps the Google button; returns the sign-in request the app started, taken off the started list. */
    private static Intent tapSignUpWithGoogle(Activity signUp) {
        signUp.findViewById(R.id.rl_sign_up_button_customized).performClick();
        // getNextStartedActivity removes the intent from the started queue, so later checks see
        // only newer starts.
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class name shows the request went to the Play services sign-in screen, which does
        // not run here.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        return signIn;
    }
}
