/*
 * Stand-in for the local-notification Cordova plugin's plugin class (0.8 API), which the app's
 * config.xml registers as "LocalNotification": "schedule" shows each given notification now
 * through the app's Builder (no trigger dates, repeats or events).
 */
package org.apache.cordova.localnotification;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.localnotification.notification.Builder;
import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotification extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every action but schedule is reported invalid here, unlike the plugin, which also
        // handles update, clear, cancel and its queries.
        if (!"schedule".equals(action)) {
            return false;
        }
        for (int i = 0; i < args.length(); i++) {
            new Builder(cordova.getActivity().getApplicationContext(), args.getJSONObject(i)).build().show();
        }
        callbackContext.success();
        return true;
    }
}
