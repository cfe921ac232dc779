/*
 * Stand-in for org.apache.cordova.localnotification.notification.AbstractTriggerReceiver (the
 * local-notification Cordova plugin, 0.8 API): rebuilds the notification from the options in the
 * alarm intent and passes it to onTrigger.
 */
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject options;
        try {
            options = new JSONObject(intent.getExtras().getString("NOTIFICATION_OPTIONS"));
        } catch (JSONException e) {
            android.util.Log.e("LocalNotification", "Options are not JSON", e);
            return;
        }
        Builder builder = new Builder(context, options);
        onTrigger(buildNotification(builder));
    }

    /**
     * The plugin's own receiver also passes onTrigger whether the notification is an update; here
     * it gets only the notification.
     */
    public abstract void onTrigger(Notification notification);

    public abstract Notification buildNotification(Builder builder);
}
