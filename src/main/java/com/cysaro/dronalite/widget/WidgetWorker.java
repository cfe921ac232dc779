/*
 * Background work unit that only sends the widget update broadcast and always reports success, so
 * WorkManager never retries a run.
 */
package com.cysaro.dronalite.widget;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;

/**
 * Periodic job scheduled by WidgetMicroApps: asks the home-screen widgets to reload.
 */
public class WidgetWorker extends Worker {

    public WidgetWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public Result doWork() {
        Utils.sendWidgetBroadcast(getApplicationContext());
        return Result.success();
    }
}
