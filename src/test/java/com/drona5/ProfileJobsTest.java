/*
 * Drives the profile screen against the stub backend. profile() seeds one field of user 101 on the
 * backend, signs in, and registers a receiver for the profileImageUpdate local broadcast. It then
 * opens UserDetailsActivity and returns once the screen is filled. Each test either reads the
 * filled views or edits and submits them. After a submit it checks the backend record, the user in
 * the local database and the broadcast. Waiting on that broadcast is how a test knows the save has
 * finished.
 */
package com.drona5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysaro.dronalite.activities.UserDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.db.DbManager;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** The profile screen: getMyInfo fills it (read-only honoured), updateMyInfo saves it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Holds the actions that the receiver registered in profile() has seen. It belongs to the test
     * instance, so it starts empty for every test.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @After
    public void stopBackend() {
        // Pending background work gets its chance to finish before the backend stops, so the next
        // test does not start while a job still uses the server.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    /** Signed in as Alice, the profile opened with the intent the home grid's profile header builds. */
    private AppDriver profile(String field, String value) throws Exception {
        AppDriver.useBackend();
        // The field is set before launch, so the first profile fetch already returns it. The
        // assertions on userField("101", ...) show that 101 is the signed-in account.
        BackendServer.setUserField("101", field, value);
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        // The receiver is registered before the screen opens, so a broadcast sent during the save
        // cannot be missed.
        LocalBroadcastManager.getInstance(app.current()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("profileImageUpdate"));
        app.startOver(new Intent(app.current(), UserDetailsActivity.class));
        // Both conditions are needed: UserAccount.aspx may be served before its answer reaches the
        // views. The progress indicator leaving VISIBLE marks that the fields are filled.
        AppDriver.waitFor(() -> BackendServer.served().contains("UserAccount.aspx") && details(app).progressGif.getVisibility() != View.VISIBLE, 20000);
        return app;
    }

    private static UserDetailsActivity details(AppDriver app) {
        return (UserDetailsActivity) app.current();
    }

    @Test
    public void editsNameAndAbout() throws Exception {
        AppDriver app = profile("user_about", "Sells things");
        UserDetailsActivity screen = details(app);
        assertEquals("Sells things", screen.aboutEdit.getText().toString());
        assertEquals("alice@example.com", screen.emailText.getText().toString());
        // Before any edit the submit button reads skip rather than save.
        assertEquals(screen.getString(R.string.skip), screen.submitButton.getText().toString());

        screen.nameEdit.setText("Alice Ames");
        screen.aboutEdit.setText("Leads the west region");
        screen.submitButton.performClick();
        AppDriver.waitFor(() -> broadcasts.contains("profileImageUpdate"), 20000);

        assertEquals("Alice Ames", BackendServer.userField("101", "user_name"));
        assertEquals("Leads the west region", BackendServer.userField("101", "user_about"));
        assertEquals("Alice Ames", DbManager.getInstance().getMetaData().getUserVO().getName());
    }

    @Test
    public void readOnlyAccountShowsTheNameAsText() throws Exception {
        AppDriver app = profile("readonly", "1");
        UserDetailsActivity screen = details(app);
        // With readonly set to "1" the name cannot be edited. The EditText is INVISIBLE rather
        // than GONE, and the TextView shows the stored name instead.
        assertEquals(View.INVISIBLE, screen.nameEdit.getVisibility());
        assertEquals(View.VISIBLE, screen.nameTextView.getVisibility());
        assertEquals("Alice Adams", screen.nameTextView.getText().toString());
    }
}
