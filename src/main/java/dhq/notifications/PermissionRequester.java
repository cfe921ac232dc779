/*
 * Packs granted and denied permission names into string-array extras on one intent and broadcasts
 * it through LocalBroadcastManager, reaching only receivers registered in this process.
 */
package dhq.notifications;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends the granted and denied permissions as a local broadcast intent.
 */
public class PermissionRequester {
    public final Context context;

    public PermissionRequester(Context context) {
        this.context = context;
    }

    public void requestPermissions(Set<String> granted, Set<String> denied) {
        Intent permissionRequest = new Intent("com.intentfilter.androidpermissions.PERMISSIONS_REQUEST");

        // An empty set gives an empty array rather than no extra; a null set throws before
        // anything is sent.
        permissionRequest.putExtra("com.intentfilter.androidpermissions.PERMISSIONS_GRANTED", granted.toArray(new String[granted.size()]));
        permissionRequest.putExtra("com.intentfilter.androidpermissions.PERMISSIONS_DENIED", denied.toArray(new String[denied.size()]));

        LocalBroadcastManager.getInstance(context).sendBroadcast(permissionRequest);
    }
}
