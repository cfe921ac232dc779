/*
 * Launches the app from its launcher against BackendServer, prints AppDriver's description of the
 * screen shown, then stops the server.
 */
package com.drona5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): launches the app from its launcher and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        System.out.println(app.describe());
        stubs.backend.BackendServer.stop();
    }
}
