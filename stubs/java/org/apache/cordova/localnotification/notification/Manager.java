/*
 * Stand-in for org.apache.cordova.localnotification.notification.Manager (the local-notification
 * Cordova plugin, 0.8 API): the options of the notifications kept in the plugin's shared
 * preferences store ("LocalNotification", one JSON value per notification id).
 */
package org.apache.cordova.localnotification.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

    static final String PREF_KEY = "LocalNotification";

    private final Context context;

    private Manager(Context context) {
        this.context = context;
    }

    public static Manager getInstance(Context context) {
        return new Manager(context);
    }

    /** The options of every stored notification. */
    public List<JSONObject> getOptions() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object value : getPrefs().getAll().values()) {
            try {
                list.add(new JSONObject(String.valueOf(value)));
            } catch (JSONException e) {
                android.util.Log.e(PREF_KEY, "Stored options are not JSON", e);
            }
        }
        return list;
    }

    SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }
}
