/*
 * Rebuilds a notification from the JSON options string carried in the broadcast's
 * "NOTIFICATION_OPTIONS" extra and passes it to the subclass's onClear hook. Subclasses supply
 * only onClear.
 */
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.cysaro.dronalite.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle bundle = intent.getExtras();
        JSONObject options;

        try {
            String str = bundle.getString("NOTIFICATION_OPTIONS");
            options = new JSONObject(str);
        } catch (JSONException e) {
            // If the options string does not parse, the error is logged and onClear is never
            // called for this broadcast.
            Utils.logException(e,"","");
            return;
        }

        Builder builder = new Builder(context, options);
        Notification toast = builder.build();

        onClear(toast);
    }
    
    public abstract void onClear (Notification notification);

}
