/*
 * WorkManager job that runs the same check as AlarmReceiver: if MyFirebaseMessagingService is not
 * listed among running services, it starts ForegroundServiceForPushNotification.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;

public class NotificationWorker extends Worker {

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns success in both branches, so WorkManager never retries this run.
     */
    @Override
    public ListenableWorker.Result doWork() {
        if (!isServiceRunning(MyFirebaseMessagingService.class, getApplicationContext())) {
            Log.d("ddd", "Service not running, starting it");

                   startForegroundService(getApplicationContext());

        } else {
            Log.d("ddd", "Service already running");
        }
        return ListenableWorker.Result.success();
    }
    /**
     * Matches the class name against every entry from getRunningServices, in the same way as
     * AlarmReceiver.
     */
    public final boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Start failures are logged and swallowed, so doWork still reports success after a failed
     * start.
     */
    public void startForegroundService(Context context) {
        try {
            Intent it = new Intent(context, ForegroundServiceForPushNotification.class);
            androidx.core.content.ContextCompat.startForegroundService(context, it);
        } catch (Exception e) {
            Utils.logException(e, "onStartCommand", "ForegroundServiceForPushNotification");
        }
    }
}
