/*
 * Checks how the app's location calls answer a page, with provider states, permissions and fixes
 * set on Robolectric's LocationManager and application shadows. Calls that answer at once are read
 * with PluginCallsTest.call. Calls that wait for a permission answer or the GPS settings dialog
 * are sent with pageSend, answered through answerAsk or showsDialog plus a result, and read with
 * pageAnswer. One test builds a LocationHelper directly with a Replies context and pushes fixes to
 * it. Successful replies are parsed with PluginCallsTest.ok, and refusals are checked by their
 * leading false and their error_code.
 */
package com.drona5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.cysaro.cordova.dronahq.DronaHQ;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.LocationHelper;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's location calls (the main plugin's getLocationStatus, requestLocation, getLastKnownLocation, handled by
 * app.core.LocationHelper) on Robolectric's location shadows, Play services' location service being the stand-in
 * stubs.location.PlayLocation; the helper's other branches called as the plugin calls it, with a CallbackContext.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /** The results a page would get back: "ok:" or "error:" and the JSON. */
    static final class Replies extends CallbackContext {
        /**
         * Replies are kept in order of arrival, each as its "ok:" or "error:" prefix followed by
         * the JSON text.
         */
        final List<String> got = new ArrayList<>();

        Replies() {
            // No web view is given, so replies reach only got, through the overrides below.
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
    public void pageGetsTheLocationModeAndARequestWithGpsOffFails() throws Exception {
        Activity screen = PluginCallsTest.leaveRequestApp();
        // GPS on with network off must report GPS only, with neither high accuracy nor battery
        // saver.
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(device()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        JSONObject mode = PluginCallsTest.ok(PluginCallsTest.call(screen, "DronaHQ", "getLocationStatus", "[]"));
        assertTrue(mode.getBoolean("isGPSEnabled") && mode.getBoolean("isGPSOnly"));
        assertFalse(mode.getBoolean("isHighAccuracy") || mode.getBoolean("isBatterySaver"));

        // Permissions are granted first, so requestLocation gets as far as the provider check,
        // where GPS off gives error_code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String off = PluginCallsTest.call(screen, "DronaHQ", "requestLocation", "[]");
        assertTrue(off, off.startsWith("false,") && off.contains("\"error_code\":2"));
    }

    @Test
    public void pageGetsTheDevicesFixAndAMockOneIsRefused() throws Exception {
        Activity screen = PluginCallsTest.leaveRequestApp();
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS provider's last known fix is what getLastKnownLocation returns, with provider
        // gps.
        shadowOf(device()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.52, 73.85));
        JSONObject at = PluginCallsTest.ok(PluginCallsTest.call(screen, "DronaHQ", "getLastKnownLocation", "[]"));
        assertEquals(18.52, at.getDouble("latitude"), 1e-9);
        assertEquals(73.85, at.getDouble("longitude"), 1e-9);
        assertEquals("gps", at.getString("provider"));

        Location mock = fix(1, 2);
        // The same provider given a fix flagged as mock makes the call answer with error_code 3.
        mock.setMock(true);
        shadowOf(device()).setLastKnownLocation(LocationManager.GPS_PROVIDER, mock);
        String faked = PluginCallsTest.call(screen, "DronaHQ", "getLastKnownLocation", "[]");
        assertTrue(faked, faked.startsWith("false,") && faked.contains("\"error_code\":3"));
    }

    private static LocationManager device() {
        // Each call fetches the application's LocationManager, so shadow settings made through any
        // call land on the same service.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Signed in, on the home screen, with GPS on; with the location permissions when granted. */
    private static Activity home(boolean granted) throws Exception {
        AppDriver.useBackend();
        Activity screen = AppDriver.launch().signIn("alice@example.com", "alice-pass1");
        // GPS is enabled after sign-in and before any location call.
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return screen;
    }

    private static Location fix(double latitude, double longitude) {
        // Every fix is a GPS fix with 5 m accuracy, stamped with the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void withoutALastFixOneFreshFixIsSent() throws Exception {
        Activity screen = home(true);
        Replies fresh = new Replies();
        new LocationHelper(screen, fresh).getLastKnownLocation();
        // Idling the main looper runs whatever the call posted; with no last fix, nothing is
        // answered yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fresh.got.isEmpty());

        shadowOf(device()).simulateLocation(fix(28.61, 77.21));
        shadowOf(Looper.getMainLooper()).idle();
        // A second fix follows the first, yet only one reply is recorded, and it holds the first
        // fix's 28.61.
        shadowOf(device()).simulateLocation(fix(28.70, 77.10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fresh.got.size());
        // substring(3) drops the "ok:" prefix before parsing.
        assertEquals(28.61, new JSONObject(fresh.got.get(0).substring(3)).getDouble("latitude"), 1e-9);
    }

    @Test
    public void aFirstLocationCallAsksForThePermissionAndItsAnswerReachesThePage() throws Exception {
        Activity screen = PluginCallsTest.leaveRequestApp();
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String denied = AppDriver.pageSend(screen, "DronaHQ", "requestLocation", "[]");
        // Denying both permissions makes the pending request answer with error_code 1.
        answerAsk(screen, PackageManager.PERMISSION_DENIED);
        String refused = AppDriver.pageAnswer(screen, denied, 20000);
        assertTrue(refused, refused.startsWith("false,") && refused.contains("\"error_code\":1"));

        String allowed = AppDriver.pageSend(screen, "DronaHQ", "requestLocation", "[]");
        // Permissions are granted on the application before the grant result reaches the screen,
        // so a check of granted permissions passes as well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        answerAsk(screen, PackageManager.PERMISSION_GRANTED);
        // The fix is pushed only after the grant, and the pending call answers with it.
        shadowOf(device()).simulateLocation(fix(18.52, 73.85));
        JSONObject at = PluginCallsTest.ok(AppDriver.pageAnswer(screen, allowed, 20000));
        assertEquals(18.52, at.getDouble("latitude"), 1e-9);
        assertEquals(73.85, at.getDouble("longitude"), 1e-9);
    }

    /** Waits for the screen to ask for both location permissions (1002) and gives the user's answer. */
    private static void answerAsk(Activity screen, int answer) throws Exception {
        // The wait needs both the plugin's in-progress flag and a recorded permission request, for
        // up to 20000 ms.
        MicroAppJobsTest.waitUntil(() -> DronaHQ.isGetLocationInProgress && shadowOf(screen).getLastRequestedPermission() != null, 20000);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(LocationHelper.LOCATION_PERMISSION_REQUEST_CODE, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        // The same answer is given for both requested permissions.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
    }

    @Test
    public void gpsPromptAnswersTrueWithGpsOnAndOtherwiseTheDialogsChoice() throws Exception {
        Activity screen = PluginCallsTest.leaveRequestApp();
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS already on, the answer comes at once, with no dialog.
        assertEquals("true,1,[true],false", PluginCallsTest.call(screen, "DronaHQ", "checkGpsSettings", "[]"));

        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String ok = AppDriver.pageSend(screen, "DronaHQ", "checkGpsSettings", "[]");
        showsDialog(screen);
        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned on before the OK result is delivered, and the page then gets the same
        // reply as when GPS was on from the start.
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals("true,1,[true],false", AppDriver.pageAnswer(screen, ok, 20000));

        shadowOf(device()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        String cancel = AppDriver.pageSend(screen, "DronaHQ", "checkGpsSettings", "[]");
        showsDialog(screen);
        // Cancelling leaves GPS off, and the page gets [false] in place of [true].
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("true,1,[false],false", AppDriver.pageAnswer(screen, cancel, 20000));
        // The plugin's popup flag is cleared once the dialog's result has been handled.
        assertFalse(DronaHQ.isGPSPopupInProgress);
    }

    /** Waits for the GPS dialog (the location settings, started for result 1001). */
    private static void showsDialog(Activity screen) throws Exception {
        MicroAppJobsTest.waitUntil(() -> DronaHQ.isGPSPopupInProgress, 20000);
        ShadowActivity.IntentSenderRequest shown = shadowOf(screen).getLastIntentSenderRequest();
        // The dialog must have been started for result 1001, the request code the tests answer
        // with callOnActivityResult.
        assertEquals(1001, shown.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(((RoboIntentSender) shown.intentSender).getPendingIntent()).getSavedIntent().getAction());
    }
}
