/*
 * Schedules and cancels a repeating wall-clock alarm that starts DownloadUploadSyncService, and
 * any received broadcast simply schedules it again. Both methods build the same explicit intent
 * with request code 0, so the PendingIntent in cancelAlarm matches the one startAlarm registered.
 */
package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import java.util.Calendar;

public class PollReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startAlarm(context);
    }

    public  static void startAlarm(Context context) {
        Calendar cal = Calendar.getInstance();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DownloadUploadSyncService.class);
        intent.setPackage(context.getPackageName());
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The alarm first fires now and then every 300000 ms (5 minutes). RTC does not wake the
        // device. Because the PendingIntent matches, calling this again replaces the alarm instead
        // of adding a second one.
        alarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
                300000, pintent);
        Utils.logMessage("e", "Polling Activity:", "Alarm Started");
    }

    public static void cancelAlarm(Context context) {
        try {
            Intent intent = new Intent(context, DownloadUploadSyncService.class);
            intent.setPackage(context.getPackageName());
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService can return null, so cancel is guarded; any other failure is only
            // logged.
            if (alarm != null) {
                alarm.cancel(pintent);
            }
        } catch (Exception e) {
            Utils.logException(e, "cancelAlarm", "PollReciever");
        }
    }
}
