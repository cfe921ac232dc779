/*
 * Stand-in for org.apache.cordova.upshot.animpush.UpshotGifNotificationDeleteReceiver (the Upshot
 * push SDK's Cordova plugin, proprietary): when an Upshot notification is dismissed, cancels the
 * notification of the "gifNotificationId" extra so nothing keeps updating it.
 */
package org.apache.cordova.upshot.animpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class UpshotGifNotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("gifNotificationId", -1);
        if (notificationId != -1) {
            NotificationManagerCompat.from(context).cancel(notificationId);
        }
    }
}
