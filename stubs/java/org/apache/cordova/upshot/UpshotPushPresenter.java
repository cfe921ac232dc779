/*
 * Stand-in for org.apache.cordova.upshot.UpshotPushPresenter (the Upshot push SDK's Cordova
 * plugin, proprietary, not served by any registry): shows an Upshot push message as a plain
 * notification (title from the "title" value or the app label, text from the "message" value);
 * the SDK's rich/animated layouts and its delivery reporting are not reproduced.
 */
package org.apache.cordova.upshot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

import org.apache.cordova.upshot.animpush.UpshotEnhancedPushUtils;

public class UpshotPushPresenter {

    private static final String CHANNEL_ID = "upshot_push";
    private static UpshotPushPresenter instance;

    public static synchronized UpshotPushPresenter getInstance() {
        if (instance == null) {
            instance = new UpshotPushPresenter();
        }
        return instance;
    }

    public void sendNotification(Map<String, String> data, Bundle bundle, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    UpshotEnhancedPushUtils.getApplicationLabel(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int notificationId = UpshotEnhancedPushUtils.getIdFromTimestamp();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(UpshotEnhancedPushUtils.getApplicationIcon(context))
                .setContentTitle(UpshotEnhancedPushUtils.getTitle(bundle, context))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setDeleteIntent(UpshotEnhancedPushUtils.getPendingIntent("upshot_push_deleted", notificationId, context));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtras(bundle);
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
