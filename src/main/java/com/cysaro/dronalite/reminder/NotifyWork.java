/*
 * WorkManager worker that reads a title, subtitle, hidden payload, action type and shortcut app id
 * from its input data and shows them as a reminder notification through NotificationHandler.
 */
package com.cysaro.dronalite.reminder;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.NotificationHandler;

public class NotifyWork extends Worker {

    public NotifyWork(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public Result doWork() {
        String title = getInputData().getString("title");
        String subtitle = getInputData().getString("subtitle");
        String hiddenPayload = getInputData().getString("hidden_payload");
        // Missing string keys come back as null, and a missing action_type defaults to 2.
        int actionType = getInputData().getInt("action_type", 2);
        String shortCutAppId = getInputData().getString("shortcut_app_id");
        NotificationHandler.showReminderNotification(getApplicationContext(), title, subtitle, shortCutAppId, hiddenPayload, actionType);
        // Success is reported whenever the notification call returns normally, so WorkManager does
        // not retry this work.
        return Result.success();
    }
}
