package com.drona5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.LocationHelper;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** app.core.LocationHelper called as a plugin calls it, with a CallbackContext, on Robolectric's location shadows. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /** The results a page would get back: "ok:" or "error:" and the JSON. */
    static final class Replies extends CallbackContext {
        final List<String> got = new ArrayList<>();

        Replies() {
            super("Location1", null);
        }

        @Override
        public void success(JSONObject message) {
            got.add("ok:" + message);
        }

        @Override
        public void error(JSONObject message) {
            got.add("error:" + message);
        }
    }

    @After
    public void stopBackend() {
        AppDriver.finishBackgroundWork(5000);
        BackendServer.stop();
    }

    @Test
    public void statusReportsTheModeAndARequestWithGpsOffFails() throws Exception {
        AppDriver.useBackend();
        AppDriver app = AppDriver.launch();
        Activity screen = app.signIn("alice@example.com", "alice-pass1");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Replies status = new Replies();
        LocationHelper.getLocationStatus(screen, status);
        JSONObject mode = new JSONObject(status.got.get(0).substring(3));
        assertTrue(mode.getBoolean("isGPSEnabled") && mode.getBoolean("isGPSOnly"));
        assertFalse(mode.getBoolean("isHighAccuracy") || mode.getBoolean("isBatterySaver"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Replies fix = new Replies();
        new LocationHelper(screen, fix).requestLocation();
        assertEquals(2, new JSONObject(fix.got.get(0).substring(6)).getInt("error_code"));
    }
}
