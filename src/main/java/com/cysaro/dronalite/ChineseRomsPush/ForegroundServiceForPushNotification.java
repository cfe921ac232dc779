/*
 * Runs a short foreground service that shows a notification, starts MyFirebaseMessagingService and
 * leaves foreground state after eight seconds. AlarmReceiver and NotificationWorker start it
 * through startForegroundService, so onStartCommand calls startForeground before anything else.
 * buildNotification supplies the notification for that call, and it also creates the
 * high-importance channel on API 26 and later.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;
import com.drona5.R;

import androidx.core.app.NotificationCompat;

public class ForegroundServiceForPushNotification extends Service {
    /**
     * The notification is tied to the channel id "dhq_push_channel", which must match the channel
     * created below.
     */
    public final Notification buildNotification(){
        String channelId = "dhq_push_channel";
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the NotificationChannel
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // NotificationChannel needs API 26, so it is only created there. Creating an
        // existing channel id again keeps that channel's current settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "DHQ Push Service", importance);
            channel.setDescription("Push service checker");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            mgr.createNotificationChannel(channel);
        }
        // Create notification builder
        NotificationCompat.Builder notiB=new  NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Checking for new notifications")
                .setPriority(0)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        // The large icon is decoded from resources on every build.
        notiB.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        // When Utils.getSdkVersion() reports 23 (M) or higher, the small icon is
        // notification_icon; otherwise it is iconbw.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            notiB.setSmallIcon(R.drawable.notification_icon);
        } else {
            notiB.setSmallIcon(R.drawable.iconbw);
        }
        Notification notification = notiB.build();
        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound, so clients can only start it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started through startForegroundService must call startForeground promptly or
        // the system stops it with an error. The value 1 is the notification id.
        startForeground(1, buildNotification());
        try {
            Intent dialogIntent = new Intent(this, MyFirebaseMessagingService.class);
            startService(dialogIntent);
        } catch (Exception e) {
            Utils.logException(e, "onStartCommand", "ForegroundServiceForPushNotification");
        }
        // The Handler posts to the looper of the thread running onStartCommand. After 8000 ms,
        // stopForeground(true) removes the notification, but it does not stop the service.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
            }
        }, 8000);
        // If the system kills the service, it is not recreated until another start request
        // arrives.
        return START_NOT_STICKY;
    }
}
