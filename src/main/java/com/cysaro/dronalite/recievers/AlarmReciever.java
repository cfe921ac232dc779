/*
 * Broadcast receiver whose onReceive ignores both the context and the intent, so a delivery does
 * nothing.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
