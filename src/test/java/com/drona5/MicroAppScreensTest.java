package com.drona5;

import android.app.Activity;

import com.cysaro.dronalite.activities.ActionButtonWebview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The micro-app screen's other types, each opened the way the app opens it: the terms page (type 1). */
@RunWith(RobolectricTestRunner.class)
public class MicroAppScreensTest {
    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void termsLinkOnTheSignInScreenOpensTheTermsPage() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        app.current().findViewById(R.id.terms_and_conditions).performClick();
        Activity terms = app.settleUntil(ActionButtonWebview.class, 8000);
        assertTrue(app.describe(), terms instanceof ActionButtonWebview);
        assertEquals(1, terms.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertTrue(AppDriver.pageUrl(terms), AppDriver.pageUrl(terms).startsWith("https://app.example/privacy"));
    }
}
