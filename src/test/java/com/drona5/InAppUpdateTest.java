/*
 * Runs the splash screen's Play in-app update against the library's FakeAppUpdateManager, which
 * the PlayStore shadow returns from every AppUpdateManagerFactory.create call. Each test fills the
 * static store before launch, so the app receives the prepared fake. stopBackend clears it, so the
 * next test starts with none. One test shows the flexible update dialog and lets the launch go on
 * to the open login screen after the splash gets an OK result. The other begins with an update
 * already downloaded and installs it from the snackbar's action.
 */
package com.drona5;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.DronaLoginActivityOpen;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.common.IntentSenderForResultStarter;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The splash's Play in-app update: Google Play is played by the update library's own fake store, handed to the app
 * where it creates its manager (AppUpdateManagerFactory.create).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppUpdateTest.PlayStore.class, instrumentedPackages = "com.google.android.play.core.appupdate")
public class InAppUpdateTest {
    /**
     * Shared between the shadow and the tests; while it is null, create builds a new fake on first
     * use.
     */
    static FakeAppUpdateManager store;

    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStore {
        @Implementation
        protected static AppUpdateManager create(Context context) {
            // Later create calls return the same instance, so the state a test sets on it is what
            // the app sees.
            if (store == null) {
                store = new FakeAppUpdateManager(context);
            }
            return store;
        }
    }

    @After
    public void stopBackend() {
        // Clearing the fake keeps one test's update state out of the next.
        store = null;
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void availableUpdateStartsThePlayFlowAndTheLaunchGoesOnWithItsResult() throws Exception {
        AppDriver.useBackend();
        store = new FakeAppUpdateManager(org.robolectric.RuntimeEnvironment.getApplication());
        // 900 is the available version code the fake reports, offered as a flexible update.
        store.setUpdateAvailable(900, AppUpdateType.FLEXIBLE);

        AppDriver app = AppDriver.launch();
        app.settle(500);

        Activity splash = app.current();
        assertTrue(app.describe(), splash instanceof SplashScreenActivityNew);
        // By now the splash has started the update flow, so the fake's confirmation dialog is
        // showing while the splash stays open.
        assertTrue(store.isConfirmationDialogVisible());
        assertFalse(splash.isFinishing());
        // The user accepts in Play's dialog, which answers the request the splash made.
        store.userAcceptsUpdate();
        ((SplashScreenActivityNew) splash).onActivityResult(123, Activity.RESULT_OK, null);
        // After the OK result the launch moves on to the open login screen within a second of
        // settling.
        app.settle(1000);
        assertTrue(app.describe(), app.current() instanceof DronaLoginActivityOpen);
    }

    @Test
    public void downloadedUpdateIsInstalledFromTheSnackbar() throws Exception {
        AppDriver.useBackend();
        store = new FakeAppUpdateManager(org.robolectric.RuntimeEnvironment.getApplication());
        store.setUpdateAvailable(900, AppUpdateType.FLEXIBLE);
        // The flow is started, accepted and downloaded on the fake before launch, so the app's
        // first query already finds a completed download.
        store.startUpdateFlowForResult(store.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE,
                (IntentSenderForResultStarter) null, 0);
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();

        AppDriver app = AppDriver.launch();
        Activity splash = app.started(SplashScreenActivityNew.class);
        // The install button is the snackbar's action view inside the splash.
        View install = splash.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(install);
        install.performClick();
        // Clicking the action must make the fake show its install screen, which it does once
        // completeUpdate is called on it.
        assertTrue(store.isInstallSplashScreenVisible());
        assertTrue(app.describe(), app.current() instanceof DronaLoginActivityOpen);
    }
}
