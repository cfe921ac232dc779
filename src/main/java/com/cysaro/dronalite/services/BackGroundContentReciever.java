/*
 * Long-running service that, while Utils.isSeamlessDataAllowed holds, uses a java.util.Timer to
 * send the device id, channel, app version and app name to Utils.getUid; otherwise it falls back
 * to the offline-day bookkeeping in scheduleReminder. onCreate derives the period from a stored
 * settings index and starts the timer, and each tick calls runContent, which calls sendContent.
 * onDestroy cancels the timer and, if the atOffline and atBatteryLow preferences are both "0",
 * sets a one-shot alarm that starts the service again ten seconds later.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.recievers.AlarmReciever;
import com.drona5.R;

import app.db.DatabaseHelper;
import app.db.DbManager;
import app.core.SessionState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BackGroundContentReciever extends Service {
    public static boolean  contentSent;
    public Timer timer;
    /**
     * Timer period in milliseconds, set in onCreate from the settings index.
     */
    public long intervalMillis;
    public Context context;
    public static boolean fetching;
    public final long initialDelay = 0;
    public String did;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        try {
            this.context = this;
            DatabaseHelper.getInstance(BackGroundContentReciever.this);
            if (Utils.isSeamlessDataAllowed(BackGroundContentReciever.this)) {
                did = SessionState.getInstance().getDeviceId(BackGroundContentReciever.this);
                timer = new Timer();
                // The stored value is an index into R.array.percentarray, not a duration.
                int getContentPref = DbManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", did);
                String[] contentfrequency = getResources().getStringArray(R.array.percentarray);
                // Array entries count minutes: an entry of "15" gives 15 * 60 * 1000 = 900000 ms.
                // An index outside the array throws ArrayIndexOutOfBoundsException, which the
                // catch below logs, and the timer is then never started.
                intervalMillis = Integer.parseInt(contentfrequency[getContentPref]) * 60 * 1000;
                // A non-positive period makes scheduleAtFixedRate throw IllegalArgumentException,
                // which is also logged below.
                startTimer();
            } else {
                scheduleReminder();
            }
        } catch (Error er) {
            Log.d("", er.getMessage());
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * This legacy start callback and onStartCommand both only re-obtain the database helper, using
     * the context set in onCreate.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DatabaseHelper.getInstance(context);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        DatabaseHelper.getInstance(context);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the timer.
        return START_STICKY;
    }

    public void onDestroy() {
        try {
            stopTimer();
            if (Utils.isSeamlessDataAllowed(BackGroundContentReciever.this)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Both values default to "0" when unset, so with no preference stored the restart
                // alarm is scheduled.
                String atOffline = sharedPreferences.getString("atOffline", "0");
                String atBatteryLow = sharedPreferences.getString("atBatteryLow", "0");
                if (atOffline.equalsIgnoreCase("0") && atBatteryLow.equalsIgnoreCase("0")) {
                    scheduleAlarm();
                }
            } else {
                scheduleReminder();
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error er) {
            Log.d("", er.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Timer.cancel is final, so the same Timer cannot take new tasks afterwards and a restart
     * relies on onCreate creating a fresh one. The null check covers the path where data was not
     * allowed and no timer was made.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onLowMemory() {
        Utils.logCrashToFile(9008, "Low Memory", SessionState.getInstance().getDeviceId(BackGroundContentReciever.this), this, null);
    }

    public final void startTimer() {
        // The task runs on the Timer's own background thread, keeping sendContent's lookups and
        // the getUid call off the main thread. The permission is rechecked on every tick, so a
        // tick while data is disallowed does nothing.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                try {
                    if (Utils.isSeamlessDataAllowed(BackGroundContentReciever.this)) {

                        runContent(BackGroundContentReciever.this);
                        // This sleep holds the Timer's single thread for a further full interval
                        // after each send.
                        Thread.sleep(getIntervalMillis(BackGroundContentReciever.this));
                    }
                } catch (Exception e) {

                    Utils.logMessage("e", this.getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + e.toString());
                }
            }
        }, initialDelay, intervalMillis);
    }

    public final void sendContent() {
        if (Utils.isSeamlessDataAllowed(context)) {
            try {
                String deviceId = SessionState.getInstance().getDeviceId(context);
                String chan = DbManager.getInstance().getChannel(deviceId, context);
                JSONObject json = new JSONObject();
                try {
                    // The keys did, channame, appversion and appname match the payload
                    // C2DMReciever builds for the same getUid call.
                    json.put("did", deviceId).put("channame", chan)
                            .put("appversion", getResources().getString(R.string.version_name))
                            .put("appname", getResources().getString(R.string.app_name));
                    Utils.getUid(json.toString(), context, true);
                    contentSent = false;
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } catch (Error er) {
                Log.d("", er.getMessage());
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        } else {
            scheduleReminder();
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm ten seconds ahead that starts this service. With request
     * code 0 and the same explicit intent, a newer call replaces any pending alarm.
     */
    public final void scheduleAlarm() {

        Intent intent = new Intent();
        intent.setClass(this, BackGroundContentReciever.class);
        intent.setPackage(this.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pendingIntent);


    }

    public final void scheduleReminder() {
        SimpleDateFormat sdf = new SimpleDateFormat(this.getResources().getString(R.string.standard_date_format));
        String currentDateandTime = sdf.format(new Date());

        // An empty stored last-offline day is seeded with the current formatted time, and a stored
        // value of "9" skips the rest.
        if (DbManager.getInstance().getLastOfflineDay().equals("")) {
            DbManager.getInstance().saveLastOfflineDay(currentDateandTime);
        } else if (!DbManager.getInstance().getLastOfflineDay().equalsIgnoreCase("9")) {
            // With FLAG_NO_CREATE, getBroadcast returns null when no matching AlarmReciever
            // PendingIntent exists, so getDateDifferenceMillis runs only while none is registered.
            boolean alarmUp = (PendingIntent.getBroadcast(this, 0,
                    new Intent(this, AlarmReciever.class).setPackage(this.getPackageName()),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
            if (!alarmUp) {
                Utils.getDateDifferenceMillis(DbManager.getInstance().getLastOfflineDay(), currentDateandTime, this);
            }
        }
    }

    /**
     * Static helpers that the TimerTask uses to read the period and to run sendContent on the
     * given instance.
     */
    public static long getIntervalMillis(BackGroundContentReciever context) {
        return context.intervalMillis;
    }

    public static void runContent(BackGroundContentReciever context) {
        context.sendContent();
    }

}
