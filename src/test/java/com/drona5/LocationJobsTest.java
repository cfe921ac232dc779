package com.drona5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.LocationHelper;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** app.core.LocationHelper called as a plugin calls it, with a CallbackContext, on Robolectric's location shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationJobsTest.PlayLocation.class, instrumentedPackages = "com.google.android.gms.location")
public class LocationJobsTest {
    /**
     * Play services' location service, which this machine lacks (the served client's connection to it fails): the
     * served FusedLocationProviderClient's two calls into it answered from the device, Robolectric's LocationManager.
     */
    @Implements(FusedLocationProviderClient.class)
    public static class PlayLocation {
        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(device().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            device().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, new LocationListener() {
                int left = request.getNumUpdates();

                @Override
                public void onLocationChanged(Location fix) {
                    if (--left == 0) {
                        device().removeUpdates(this);
                    }
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                }
            }, looper);
            return Tasks.forResult(null);
        }

        private static LocationManager device() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }
    }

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

    /** Signed in, on the home screen, with GPS on; with the location permissions when granted. */
    private static Activity home(boolean granted) throws Exception {
        AppDriver.useBackend();
        Activity screen = AppDriver.launch().signIn("alice@example.com", "alice-pass1");
        shadowOf(PlayLocation.device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return screen;
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void lastLocationIsTheDevicesFixAndAMockOneIsRefused() throws Exception {
        Activity screen = home(true);
        shadowOf(PlayLocation.device()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.52, 73.85));
        Replies last = new Replies();
        new LocationHelper(screen, last).getLastKnownLocation();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject at = new JSONObject(last.got.get(0).substring(3));
        assertEquals(18.52, at.getDouble("latitude"), 1e-9);
        assertEquals(73.85, at.getDouble("longitude"), 1e-9);
        assertEquals("gps", at.getString("provider"));

        Location mock = fix(1, 2);
        mock.setMock(true);
        shadowOf(PlayLocation.device()).setLastKnownLocation(LocationManager.GPS_PROVIDER, mock);
        Replies faked = new Replies();
        new LocationHelper(screen, faked).getLastKnownLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, new JSONObject(faked.got.get(0).substring(6)).getInt("error_code"));
    }

    @Test
    public void withoutALastFixOneFreshFixIsSent() throws Exception {
        Activity screen = home(true);
        Replies fresh = new Replies();
        new LocationHelper(screen, fresh).getLastKnownLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fresh.got.isEmpty());

        shadowOf(PlayLocation.device()).simulateLocation(fix(28.61, 77.21));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(PlayLocation.device()).simulateLocation(fix(28.70, 77.10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fresh.got.size());
        assertEquals(28.61, new JSONObject(fresh.got.get(0).substring(3)).getDouble("latitude"), 1e-9);
    }

    @Test
    public void withoutPermissionItIsAskedForAndNothingIsSent() throws Exception {
        Activity screen = home(false);
        Replies none = new Replies();
        new LocationHelper(screen, none).requestLocation();

        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(LocationHelper.LOCATION_PERMISSION_REQUEST_CODE, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        assertTrue(none.got.isEmpty());
    }
}
