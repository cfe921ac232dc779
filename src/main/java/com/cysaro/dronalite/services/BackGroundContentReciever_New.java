/*
 * Background service that, while seamless data is allowed, uses a Timer with a fixed five-day
 * period to send the stored registration id through ApiClient.sendRegistrationId. Each tick goes
 * through runContent to processContent. onDestroy cancels the timer and always sets a one-shot
 * alarm five days ahead that starts the service again, whether or not data was allowed.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;

import app.net.tasks.ApiClient;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.core.SessionState;

import java.util.Timer;
import java.util.TimerTask;

public class BackGroundContentReciever_New extends Service {
    public Timer timer;
    public long intervalMillis;
    public Context context;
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
            DatabaseHelper.getInstance(BackGroundContentReciever_New.this);
            if (Utils.isSeamlessDataAllowed(BackGroundContentReciever_New.this)) {
                did = SessionState.getInstance().getDeviceId(BackGroundContentReciever_New.this);
                timer = new Timer();
                // The period is a fixed 432000000 ms, the same five days that scheduleAlarm uses,
                // with no settings lookup.
                intervalMillis = 432000000L;
                startTimer();
            }
        } catch (Error er) {
            Log.d("", er.getMessage());
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DatabaseHelper.getInstance(context);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        DatabaseHelper.getInstance(context);
        return START_STICKY;
    }

    public void onDestroy() {
        try {
            stopTimer();
            // Unlike BackGroundContentReciever, no preference check comes before the restart
            // alarm.
            scheduleAlarm();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error er) {
            Log.d("", er.getMessage());
        }
        super.onDestroy();
    }

    /**
     * A null timer means onCreate never started one. A cancelled Timer cannot be reused, so
     * onCreate creates a new one on restart.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onLowMemory() {
        Utils.logCrashToFile(9008, "Low Memory", SessionState.getInstance().getDeviceId(BackGroundContentReciever_New.this), this, null);
    }

    public final void startTimer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                try {
                    // The check runs on every tick, so a tick while data is disallowed sends
                    // nothing. The task runs on the Timer thread, which keeps the ApiClient call
                    // off the main thread.
                    if (Utils.isSeamlessDataAllowed(BackGroundContentReciever_New.this)) {

                        runContent(BackGroundContentReciever_New.this);
                        // This sleep holds the Timer thread for another full five-day interval
                        // after each send.
                        Thread.sleep(getIntervalMillis(BackGroundContentReciever_New.this));
                    }
                } catch (Exception e) {

                    Utils.logMessage("e", this.getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + e.toString());
                }
            }
        }, initialDelay, intervalMillis);
    }

    public final void processContent() {
        ApiClient fcmClient = new ApiClient(context);
        // The registration id is looked up for the current device id and passed unchanged to
        // ApiClient.
        String registartionId = DbManager.getInstance().getRegistrationId(SessionState.getInstance().getDeviceId(context));
        fcmClient.sendRegistrationId(context, registartionId);
    }

    public final void scheduleAlarm() {

        Intent intent = new Intent();
        intent.setClass(this, BackGroundContentReciever_New.class);
        intent.setPackage(this.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit intent mean a later call replaces a pending alarm
        // instead of adding one.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 432000000L/* 5days*/, pendingIntent);


    }

    public static long getIntervalMillis(BackGroundContentReciever_New context) {
        return context.intervalMillis;
    }

    public static void runContent(BackGroundContentReciever_New context) {
        context.processContent();
    }

}
