/*
 * Robolectric tests of the first launch against the stub backend. One drives the launcher to the
 * e-mail screen and checks that Continue with no address shows an error dialog and sends no
 * request. The other checks that a database upgrade failing at version 22 leaves the stored
 * version as it was. After each test, stopBackend waits for background work and then stops the
 * stub server, so nothing from one test is still running when the server goes.
 */
package com.drona5;

import android.app.Application;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.cysaro.dronalite.activities.DronaLoginActivityOpen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.DatabaseHelper;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A fresh install starts from the launcher on the e-mail sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void stopBackend() {
        // Background work gets to finish first, so a request still in flight does not meet a
        // stopped server.
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void freshInstallReachesEmailScreenAndEmptyEmailIsRefusedWithoutServerCall() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        assertTrue(app.current() instanceof DronaLoginActivityOpen);
        String screen = app.describe();
        assertTrue(screen, screen.contains("enter_email_edittext"));
        assertTrue(screen, screen.contains("term_condition_checkbox"));
        assertTrue(screen, screen.contains("continue_button"));

        // The request count is taken before the tap. The last assertion compares against it, so
        // any call made for the empty address would raise it.
        int served = BackendServer.served().size();
        // The click goes to the section that holds the button, not to the button itself.
        app.current().findViewById(R.id.continue_button_section).performClick();
        app.settle(500);
        // The error is shown in a dialog, so its text is read from the latest dialog's decor view
        // and not from the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView())
                .contains(app.current().getString(R.string.email_cannot_b_empty)));
        assertEquals(served, BackendServer.served().size());
    }

    @Test
    public void anUpgradeWhoseStepFailsIsLeftToRunAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Deleting first means the helper finds only the bare version-22 file made below, not one
        // left by an earlier test.
        app.deleteDatabase("DronaEncrypted.db");
        // A version-22 file without video_downloading_table, so that version's ALTER step fails.
        SQLiteDatabase old = app.openOrCreateDatabase("DronaEncrypted.db", 0, null);
        old.setVersion(22);
        old.close();
        // Dropping the cached helper makes getInstance open this file afresh instead of reusing a
        // helper that is already open.
        DatabaseHelper.releaseInstance();
        DatabaseHelper.getInstance(app);
        // The file is opened read-only with the plain SQLite API, so the version is read without
        // going through the helper. Reading 22 means the failed step did not raise the version.
        SQLiteDatabase reopened = SQLiteDatabase.openDatabase(app.getDatabasePath("DronaEncrypted.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(22, reopened.getVersion());
        reopened.close();
    }
}
