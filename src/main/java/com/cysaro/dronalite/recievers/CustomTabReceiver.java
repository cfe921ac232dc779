/*
 * Turns a broadcast carrying a "url_to_share" extra into a share chooser, using
 * Utils.createShareIntent with a string-resource subject, and launches it from the receiver's
 * context.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

public class CustomTabReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            String urlToShare = intent.getStringExtra("url_to_share");
            String subject_name = context.getResources().getString(R.string.sharing_url);
            Intent shareIntent;
            shareIntent = Utils.createShareIntent(context, subject_name, urlToShare);
            // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and
            // setFlags also replaces any flags createShareIntent set.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);

        } catch (Exception e) {
            Utils.logMessage("e","CustomTabReceiver -> onReceive",e.getMessage());
        }
    }
}
