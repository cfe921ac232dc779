/*
 * Rebuilds a notification for each set of options the Manager returns, using a new Builder each
 * time. Each one goes to the subclass's buildNotification and then to onRestore.
 */
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;

public abstract class AbstractRestoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Manager manager = Manager.getInstance(context);
        List<JSONObject> options = manager.getOptions();

        // If no options are stored, the loop body never runs and onRestore is not called.
        for (JSONObject options2 : options) {
            Builder builder = new Builder(context, options2);
            Notification toast = buildNotification(builder);

            onRestore(toast);
        }
    }

    public abstract void onRestore (Notification notification);
    public abstract Notification buildNotification (Builder builder);

}
