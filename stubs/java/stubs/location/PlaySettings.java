/*
 * Stand-in for Play services' location settings check, which this machine lacks (as for PlayLocation, the service the
 * served client connects to is missing): the served SettingsClient's checkLocationSettings answered from the device's
 * LocationManager (Robolectric's here). GPS on satisfies it; GPS off fails it as Play services does when the user can
 * turn location on, with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution starts the location settings
 * intent, standing for the system dialog. Active in every run through src/test/resources/robolectric.properties.
 */
package stubs.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SettingsClient.class)
public class PlaySettings {
    @RealObject
    private SettingsClient client;

    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Context context = client.getApplicationContext();
        // The request is ignored: only whether the GPS provider is on decides, where Play services
        // weighs the requested priority and the other providers.
        if (((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The success carries no LocationSettingsStates (null), unlike Play services, which
            // reports each provider's state.
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
        }
        PendingIntent dialog = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, dialog)));
    }
}
