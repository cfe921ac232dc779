/*
 * Receives storage media broadcasts, keeps the delivering context in a public field and passes the
 * intent to handleMountState. handleMountState compares the action case-insensitively against the
 * removal, unmount, bad-removal, mount and scanner-finished actions.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MountStateReciever extends BroadcastReceiver {
    public Context context;

    /**
     * Checks the action for media removal, unmount, bad removal, mount and scanner events
     */
    public final void handleMountState(Intent intent) {
        // A null action throws NullPointerException, which nothing here catches.
        String action = intent.getAction();
        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED) || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
        } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
        } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
        } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is overwritten on every delivery, so it only ever holds the most recent
        // context.
        this.context = context;
        handleMountState(intent);
    }
}
