/*
 * IntentService that writes the current session metadata into the database on its worker thread,
 * handling one queued intent at a time.
 */
package com.cysaro.dronalite.services;

import android.app.IntentService;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;

import app.db.DbManager;
import app.core.SessionState;

public class InsertInDataBaseService extends IntentService {

    public InsertInDataBaseService() {
        super(InsertInDataBaseService.class.getName());
        // With redelivery on, an intent whose handling was cut short by process death is delivered
        // again.
        setIntentRedelivery(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
        } catch (Exception e) {
            Utils.logMessage("e", "InsertInDataBaseService", "onHandleIntent");
        }
    }
    
}
