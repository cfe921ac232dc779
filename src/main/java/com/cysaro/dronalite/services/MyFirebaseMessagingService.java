/*
 * Receives Firebase Cloud Messaging token refreshes and data messages. A refreshed token is
 * registered through Utils.registerPushToken, but only while FileUtils reports a signed-in user. A
 * data message with at least one entry is copied into a Bundle of strings. A payload with a "bk"
 * key goes to UpshotPushPresenter; any other payload is queued as job 13 for
 * NotificationInvokerService, which reads the bundle back from the "bundle" extra. If anything
 * throws while a message is handled, the message is queued for that job instead. The remaining
 * lifecycle overrides only log.
 */
package com.cysaro.dronalite.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.core.FileUtils;

import java.util.Map;

import org.apache.cordova.upshot.UpshotPushPresenter;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
        android.util.Log.d("ddd", "Push service started");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.d("ddd", "Push service destroyed");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        android.util.Log.d("ddd", "Push service onLowMemory called");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        android.util.Log.d("ddd", "Push service onUnbind called");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        android.util.Log.d("ddd", "Push service onRebind called");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        android.util.Log.d("ddd", "Push service onTaskRemoved called");
    }

    @Override
    public void onNewToken(String token) {
        android.util.Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        sendTokenIfLoggedIn(token);
    }

    /**
     * If no user is signed in, the token is dropped here and nothing else in this class stores it
     * for later.
     */
    public final void sendTokenIfLoggedIn(String token) {
        boolean userSession = FileUtils.isUserSignedIn(this);
        if (userSession)
             Utils.registerPushToken(getApplicationContext(),token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Messages whose data map is empty, such as notification-only pushes, skip all
            // handling here.
            if (remoteMessage.getData().size() > 0) {
                Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
                prepareNotification();
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                // The "bk" key decides the route. The presenter gets both the raw data map and the
                // flattened bundle, with this service as context.
                if (bundle.containsKey("bk")) {
                    UpshotPushPresenter.getInstance().sendNotification(remoteMessage.getData(), bundle, MyFirebaseMessagingService.this);
                } else {
                    scheduleNotificationJob(remoteMessage);
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including one from the presenter, sends the message down the job
            // path. That path catches its own exceptions and only logs them.
            scheduleNotificationJob(remoteMessage);
        }
    }

    public final void prepareNotification() {
    }

    /**
     * Flattens the data map into a Bundle under the "bundle" extra. Job id 13 must stay the same
     * for every enqueue to NotificationInvokerService. A null message queues nothing.
     */
    public final void scheduleNotificationJob(RemoteMessage remoteMessage) {
        try {
            {
                if (remoteMessage != null) {
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }

                    JobIntentService.enqueueWork(
                            getApplicationContext(), NotificationInvokerService.class, 13,
                            new Intent(getApplicationContext(), NotificationInvokerService.class)
                                    .putExtra("bundle", bundle));
                }
            }
        } catch (Exception ex) {
            Log.d("MyFirebaseMsgService", "exception while receiving notification " + ex.getMessage());
        }
    }
}
