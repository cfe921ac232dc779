/*
 * On any broadcast it checks whether MyFirebaseMessagingService is listed as running. If it is
 * not, it starts ForegroundServiceForPushNotification, which then starts that messaging service.
 */
package com.cysaro.dronalite.ChineseRomsPush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;

import androidx.core.content.ContextCompat;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Compares the class name with every entry from getRunningServices, and Integer.MAX_VALUE asks
     * for as many entries as the system will return.
     */
    public final boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * ContextCompat uses startForegroundService on API 26 and later and startService before that.
     * Failures are logged and not rethrown.
     */
    public void startForegroundService(Context context) {
        try {
            Intent it = new Intent(context, ForegroundServiceForPushNotification.class);
            ContextCompat.startForegroundService(context, it);
        } catch (Exception e) {
            Utils.logException(e, "onStartCommand", "ForegroundServiceForPushNotification");
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isServiceRunning(MyFirebaseMessagingService.class, context)) {
            Log.d("ddd", "Service not running, starting it");
            if (intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {

                }
            }
            startForegroundService(context);
        } else {
            Log.d("ddd", "Service already running");

        }
    }
}
