/*
 * Stand-in for org.apache.cordova.localnotification.notification.Notification (the
 * local-notification Cordova plugin, 0.8 API): one built local notification. Clearing it removes
 * it from the status bar (NotificationManagerCompat) and from the plugin's store. The builder and
 * trigger receiver are the plugin's show/schedule inputs, which nothing here calls.
 */
package org.apache.cordova.localnotification.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import androidx.core.app.NotificationCompat;

public class Notification {

    private final Context context;
    private final Options options;

    public Notification(Context context, Options options, NotificationCompat.Builder builder, Class<?> receiver) {
        this.context = context;
        this.options = options;
    }

    public int getId() {
        return options.getId();
    }

    /** Removes the notification from the status bar and from the store. */
    public void clear() {
        Manager.getInstance(context).getPrefs().edit().remove(options.getIdStr()).apply();
        NotificationManagerCompat.from(context).cancel(getId());
    }
}
