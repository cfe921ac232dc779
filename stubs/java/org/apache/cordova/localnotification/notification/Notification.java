/*
 * Stand-in for org.apache.cordova.localnotification.notification.Notification (the
 * local-notification Cordova plugin, 0.8 API): one built local notification. Clearing it removes
 * it from the status bar (NotificationManagerCompat) and from the plugin's store. Showing it posts
 * the builder's notification on the plugin's channel now; the trigger receiver (for scheduled
 * notifications) is not used.
 */
package org.apache.cordova.localnotification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Notification {

    private final Context context;
    private final Options options;
    private final NotificationCompat.Builder builder;

    public Notification(Context context, Options options, NotificationCompat.Builder builder, Class<?> receiver) {
        this.context = context;
        this.options = options;
        this.builder = builder;
    }

    public int getId() {
        return options.getId();
    }

    /** Keeps the options in the store and posts the notification. */
    public void show() {
        Manager.getInstance(context).getPrefs().edit().putString(options.getIdStr(), options.toString()).apply();
        // The plugin's 0.8 notifications set no channel; here one is made on Android 8 and later,
        // where a post without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(Manager.PREF_KEY, Manager.PREF_KEY, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationManagerCompat.from(context).notify(getId(), builder.setChannelId(Manager.PREF_KEY).build());
    }

    /** Removes the notification from the status bar and from the store. */
    public void clear() {
        Manager.getInstance(context).getPrefs().edit().remove(options.getIdStr()).apply();
        NotificationManagerCompat.from(context).cancel(getId());
    }
}
