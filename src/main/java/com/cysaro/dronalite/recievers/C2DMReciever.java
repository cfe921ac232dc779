/*
 * Handles the system time-change broadcast. It marks the session as logged out, records the check
 * time and stores a time-changed flag in a private preferences file, with the flag's value
 * depending on connectivity. Any other action falls through without effect. Exceptions are only
 * logged. A NoClassDefFoundError instead starts a background thread that sends the device id,
 * channel, app version and app name to Utils.getUid, the same payload
 * BackGroundContentReciever.sendContent builds.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import app.db.DbManager;
import app.core.SessionState;

import java.util.Calendar;

import org.json.JSONObject;

public class C2DMReciever extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // A null action throws NullPointerException here, which the Exception catch below
            // logs.
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                Utils.isLoggedOut = true;
                Utils.lastCheckTime = Calendar.getInstance().getTimeInMillis();
                // Mode 0 is MODE_PRIVATE, and the flag lives in this named preferences file rather
                // than the default one.
                SharedPreferences preferences = context.getSharedPreferences("timeChangedDialog", 0);
                if (!Utils.isNetworkConnected(context)) {
                    // Offline, the flag is stored as true; online it is stored as false and the
                    // MPIN setting of the session metadata is also consulted.
                    Utils.setTimeChanged(context, preferences, true);
                } else {
                    Utils.setTimeChanged(context, preferences, false);
                    if (SessionState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                        Utils.isLoggedOut = true;
                    }
                }
            }
        } catch (Exception e) {
            com.cysaro.dronalite.Utils.Utils.logException(e, "", "");
        } catch (NoClassDefFoundError ne) {
            try {
                // The device-id and channel lookups and the getUid call run on a new thread,
                // keeping them off the main thread where onReceive runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String did = SessionState.getInstance().getDeviceId(context);
                            String chan = DbManager.getInstance().getChannel(did, context);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("did", did).put("channame", chan)
                                        .put("appversion", context.getResources().getString(R.string.version_name))
                                        .put("appname", context.getResources().getString(R.string.app_name));
                                Utils.getUid(json.toString(), context, true);
                            } catch (Exception e) {
                                com.cysaro.dronalite.Utils.Utils.logException(e, "", "");
                            }
                        } catch (Exception e) {
                            com.cysaro.dronalite.Utils.Utils.logException(e, "", "");
                        }
                    }
                }).start();
            } catch (Exception e) {
                com.cysaro.dronalite.Utils.Utils.logException(e, "", "");
            }
        }
    }

}
