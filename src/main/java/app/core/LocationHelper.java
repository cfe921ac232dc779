/*
 * Bridges Android location services to a Cordova CallbackContext, answering requests with either a
 * JSON fix or a JSON error carrying error_code 2 (GPS off) or 3 (mock location). The two
 * constructors prepare different fields: the Context-only one sets up locationManager,
 * settingsClient and settingsRequest for checkGpsSettings, while the Context-plus-callback one
 * sets callbackContext and fusedLocationClient for requestLocation and getLastKnownLocation. Those
 * request paths check permission, then the GPS provider, then either read the cached fix or ask
 * for a single fresh update that arrives in locationCallback. Several methods cast context to
 * Activity, so it must be one, and permission prompts and the settings dialog finish in that
 * Activity's result callbacks.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {

    /**
     * Must be an Activity for requestLocationPermission, startLocationUpdates and the
     * checkGpsSettings listeners, which cast it.
     */
    public Context context;
    /**
     * Receives the success or error result of the request paths; it stays null in instances built
     * with the Context-only constructor.
     */
    public CallbackContext callbackContext;
    /**
     * Set by the two-argument constructor and replaced again in each startLocationUpdates call.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * This field and the next two are set only by the Context-only constructor and read only by
     * checkGpsSettings; in other instances they stay null.
     */
    public LocationManager locationManager;
    public com.google.android.gms.location.LocationSettingsRequest settingsRequest;
    public SettingsClient settingsClient;

    /**
     * Android hands this code back to the Activity's onRequestPermissionsResult to identify the
     * prompt raised by requestLocationPermission.
     */
    public static int LOCATION_PERMISSION_REQUEST_CODE = 1002;

    /**
     * Describes what the settings check must satisfy: high accuracy, a 10 s interval and a 2 s
     * fastest interval. This request only feeds settingsRequest; startLocationUpdates builds its
     * own.
     */
    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        settingsRequest = builder.build();
        builder.setAlwaysShow(true);

    }
    /**
     * Reports the location mode derived from the GPS and network providers, without needing a
     * helper instance.
     */
    public  static void getLocationStatus(Context context, CallbackContext callbackContext) {
        // Get the LocationManager instance
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Check if the GPS provider is enabled
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Check if the Network provider is enabled
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Determine location mode
        boolean isGPSorNetworkEnabled = isGPSEnabled || isNetworkEnabled;
        // Both on gives isHighAccuracy, network only gives isBatterySaver, GPS only gives
        // isGPSOnly, and both off leaves all three false; e.g. GPS on and network off sends
        // isGPSEnabled true, isHighAccuracy false, isBatterySaver false, isGPSOnly true.
        boolean isHighAccuracy = isGPSEnabled && isNetworkEnabled;
        boolean isBatterySaver = !isGPSEnabled && isNetworkEnabled;
        boolean isDeviceOnly = isGPSEnabled && !isNetworkEnabled;

        // Create a JSON object with the location mode and GPS status
        JSONObject jsonObject = new JSONObject();
        try {
            // This key is true when either provider is on, unlike the isGpsEnabled method below,
            // which checks GPS alone.
            jsonObject.put("isGPSEnabled", isGPSorNetworkEnabled);
            jsonObject.put("isHighAccuracy", isHighAccuracy);
            jsonObject.put("isBatterySaver", isBatterySaver);
            jsonObject.put("isGPSOnly", isDeviceOnly);

            // Send the JSON object back to JavaScript
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            // A bare -1 is sent as the error when the JSON cannot be built.
            callbackContext.error(-1);
        }
    }

    /**
     * Only the GPS provider counts, so a device with network location on but GPS off is treated as
     * disabled by requestLocation and getLastKnownLocation.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //Mock Location
    public static boolean isMockLocation(Location location) {
        // A null location counts as genuine, so callers still have to handle null themselves.
        return location != null && location.isFromMockProvider();
    }

    /**
     * Used for the request paths; it leaves locationManager, settingsClient and settingsRequest
     * null, so checkGpsSettings cannot run on such an instance.
     */
    public LocationHelper(Context context, CallbackContext callbackContext) {
        this.context = context;
        this.callbackContext = callbackContext;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Both coarse and fine must be granted; holding only coarse leads to a new permission prompt.
     */
    public final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Three outcomes: without permission the prompt starts and nothing is sent to the callback
     * yet; with permission but GPS off, error_code 2 is sent; otherwise a single fresh fix is
     * requested.
     */
    public void requestLocation() {
        if (hasLocationPermission()) {
            if (isGpsEnabled(context)) {
                startLocationUpdates();
            } else {
                JSONObject errorObject = new JSONObject();
                try {
                    errorObject.put("error_code", 2);
                    errorObject.put("error_message", "GPS is disabled");
                    callbackContext.error(errorObject);
                } catch (JSONException e) {
                    callbackContext.error(-1);
                }
            }
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Same permission and GPS gates as requestLocation, but first tries the provider's cached fix,
     * which can be returned without a new reading.
     */
    public void getLastKnownLocation() {
        if (hasLocationPermission()) {
            if (isGpsEnabled(context)) {
                fusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // A failed task gets a plain string error rather than the JSON
                                // error object used on the other paths.
                                if (!task.isSuccessful()) {
                                    callbackContext.error("Unable to get last known location");
                                    return;
                                }
                                Location location = task.getResult();
                                if (location == null) {
                                    // No cached fix is available, so it falls back to one live
                                    // update, delivered later through locationCallback.
                                    startLocationUpdates();
                                } else {
                                    //Mock Location
                                    boolean isMockLocation = isMockLocation(location);
                                    try {
                                        // Mock fixes are answered with error_code 3 instead of
                                        // coordinates.
                                        if (isMockLocation) {
                                            JSONObject errorObject = new JSONObject();
                                            errorObject.put("error_code", 3);
                                            errorObject.put("error_message", "Mock location detected");
                                            callbackContext.error(errorObject);
                                        } else {
                                            JSONObject jsonObject = new JSONObject();
                                            // Same field set as locationCallback builds, so
                                            // JavaScript sees one shape from either path; time is
                                            // the fix's epoch milliseconds.
                                            jsonObject.put("latitude", location.getLatitude());
                                            jsonObject.put("longitude", location.getLongitude());
                                            jsonObject.put("accuracy", location.getAccuracy());
                                            jsonObject.put("altitude", location.getAltitude());
                                            jsonObject.put("provider", location.getProvider());
                                            jsonObject.put("speed", location.getSpeed());
                                            jsonObject.put("time", location.getTime());
                                            jsonObject.put("bearing", location.getBearing());

                                            callbackContext.success(jsonObject);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        });
            } else {
                JSONObject errorObject = new JSONObject();
                try {
                    errorObject.put("error_code", 2);
                    errorObject.put("error_message", "GPS is disabled");
                    callbackContext.error(errorObject);
                } catch (JSONException e) {
                    callbackContext.error(-1);
                }
            }
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Requests one high-accuracy fix as soon as one is available: interval and fastest interval
     * are 0, and setNumUpdates(1) ends the request after the first result, so no removal call is
     * needed. The client is rebuilt because instances from the Context-only constructor have no
     * fusedLocationClient.
     */
    public final void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);
        // Ensure the fusedLocationClient is initialized
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so Looper.myLooper() is the main looper and
                // locationCallback is invoked on the main thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
    }

    /**
     * Created with each instance and reads callbackContext only when a result arrives, so it
     * reports to whatever callback the instance holds at that moment.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation gives the newest fix in the result; with a single update requested
            // it is the only one.
            Location location = locationResult.getLastLocation();
            //Mock Location
            boolean isMockLocation = isMockLocation(location);
            try {
                // Same split as getLastKnownLocation: a mock fix yields error_code 3, any other
                // fix yields the coordinate object.
                if (isMockLocation) {
                    JSONObject errorObject = new JSONObject();
                    errorObject.put("error_code", 3);
                    errorObject.put("error_message", "Mock location detected");
                    callbackContext.error(errorObject);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("longitude", location.getLongitude());
                    jsonObject.put("accuracy", location.getAccuracy());
                    jsonObject.put("altitude", location.getAltitude());
                    jsonObject.put("provider", location.getProvider());
                    jsonObject.put("speed", location.getSpeed());
                    jsonObject.put("time", location.getTime());
                    jsonObject.put("bearing", location.getBearing());
                    callbackContext.success(jsonObject);
                }
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Sets the static isGetLocationInProgress flag to true before prompting for both permissions;
     * Android returns the user's choice to the Activity's onRequestPermissionsResult with
     * LOCATION_PERMISSION_REQUEST_CODE, and nothing is sent to callbackContext here.
     */
    public final void requestLocationPermission() {
        DronaHQ.isGetLocationInProgress = true;
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Needs the Context-only constructor, because locationManager and settingsClient are null
     * otherwise. resultCallback receives only true, and a failed check never calls it: the dialog's result (1001)
     * reaches DronaHQ.onActivityResult.
     */
    public void checkGpsSettings(LocationStatusCallback resultCallback) {
        boolean isGPSEnable = false;
        // Only the GPS provider is checked; when it is already on, the settings client is skipped
        // and resultCallback fires at once.
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnable) {
            // The asynchronous check compares device settings against settingsRequest; the
            // listeners are bound to the Activity, so they are dropped if it stops before the
            // result arrives.
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            //Setting are on
                            DronaHQ.isGPSPopupInProgress = false;
                            if (resultCallback != null) {
                                resultCallback.gpsStatus(true);
                            }
                        }
                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The cast assumes the failure is an ApiException; its status code
                            // picks the branch, and codes other than the two handled cases do
                            // nothing.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are NOT satisfied, but this can be fixed
                                    // by showing the user a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // The static popup flag is raised before the system dialog
                                        // opens; the success listener and the GPS-on branch lower
                                        // it.
                                        DronaHQ.isGPSPopupInProgress = true;
                                        rae.startResolutionForResult((Activity) getContext(LocationHelper.this), 1001);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i("GpsUtils", "PendingIntent unable to execute request.");
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    Log.e("GpsUtils", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                    // Settings that a dialog cannot fix are only logged and shown
                                    // in a long Toast; resultCallback is not called.
                                    Toast.makeText(getContext(LocationHelper.this), "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    });
        } else {
            // With a null resultCallback this branch leaves the popup flag as it was, while the
            // success listener clears it regardless.
            if (resultCallback != null) {
                DronaHQ.isGPSPopupInProgress = false;
                resultCallback.gpsStatus(true);
            }
        }
    }

    /**
     * These static accessors expose the instance's fields and startLocationUpdates to code that
     * holds a helper reference.
     */
    public static Context getContext(LocationHelper locationHelper) {
        return locationHelper.context;
    }

    public static CallbackContext getCallbackContext(LocationHelper locationHelper) {
        return locationHelper.callbackContext;
    }

    public static FusedLocationProviderClient getFusedLocationClient(LocationHelper locationHelper) {
        return locationHelper.fusedLocationClient;
    }

    public static LocationCallback getLocationCallback(LocationHelper locationHelper) {
        return locationHelper.locationCallback;
    }

    public static void callStartLocationUpdates(LocationHelper locationHelper) {
        locationHelper.startLocationUpdates();
    }

    /**
     * Receives the outcome of checkGpsSettings; within this class it is only ever passed true.
     */
    public interface LocationStatusCallback {
        void gpsStatus(boolean isGPSEnable);
    }
}
