/*
 * Stand-in for Play services' location service, which this machine lacks (the served fused client's connection to it
 * fails): the served FusedLocationProviderClient's two calls into it, last location and location updates, answered from
 * the device's LocationManager (Robolectric's here). Active in every run through src/test/resources/robolectric.properties.
 */
package stubs.location;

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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;

@Implements(FusedLocationProviderClient.class)
public class PlayLocation {
    @RealObject
    private FusedLocationProviderClient client;

    @Implementation
    protected Task<Location> getLastLocation() {
        // Only the GPS provider's last fix is read, where Play services fuses all providers; with
        // no fix the task still succeeds, with null.
        return Tasks.forResult(device().getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // The request's priority, fastest interval and smallest displacement are ignored: GPS
        // only, at its interval, with no minimum distance.
        device().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, new LocationListener() {
            // A request that sets no count has Integer.MAX_VALUE here, so its updates never stop
            // on their own.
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

    private LocationManager device() {
        return (LocationManager) client.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
