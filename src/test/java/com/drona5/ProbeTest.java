package com.drona5;

import android.content.Intent;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        app.config.StoragePaths.debugEnabled = true;
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.signIn("alice@example.com", "alice-pass1");
        app.settleUntil(HomePackageActivity.class, 8000);
        AppDriver.finishBackgroundWork(3000);
        ShadowLog.stream = System.out;
        app.startUntil(new Intent(RuntimeEnvironment.getApplication(), GridActivity.class), GridActivity.class, 3000);
        app.settle(1500);
        System.out.println("PROBE1 " + app.describe());
        app.startUntil(new Intent(RuntimeEnvironment.getApplication(), FavouriteAppsActivity.class), FavouriteAppsActivity.class, 3000);
        app.settle(1500);
        System.out.println("PROBE2 " + app.describe());
        AppDriver.finishBackgroundWork(3000);
        BackendServer.stop();
    }
}
