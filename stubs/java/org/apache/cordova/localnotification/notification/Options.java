/*
 * Stand-in for org.apache.cordova.localnotification.notification.Options (the local-notification
 * Cordova plugin, 0.8 API): the options of one local notification, read from the JSON the page
 * passed.
 */
package org.apache.cordova.localnotification.notification;

import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public class Options {

    private final Context context;
    private JSONObject options = new JSONObject();

    public Options(Context context) {
        this.context = context;
    }

    public Options parse(JSONObject options) {
        this.options = options;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return options.optInt("id", 0);
    }

    public String getIdStr() {
        return "" + getId();
    }

    public String getTitle() {
        String title = options.optString("title", "");
        if (title.isEmpty()) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return title;
    }

    public String getText() {
        return options.optString("text", "");
    }

    public int getBadgeNumber() {
        return options.optInt("badge", 0);
    }

    public boolean isAutoClear() {
        return options.optBoolean("autoClear", false);
    }

    public boolean isOngoing() {
        return options.optBoolean("ongoing", false);
    }

    /** The "color" option (RRGGBB hex) as an opaque ARGB colour. */
    public int getColor() {
        String hex = options.optString("color", "");
        if (hex.isEmpty()) {
            return NotificationCompat.COLOR_DEFAULT;
        }
        return Integer.parseInt(hex, 16) + 0xFF000000;
    }

    /** The "led" option (RRGGBB hex) as an opaque ARGB colour; 0 when not given. */
    public int getLedColor() {
        // When "led" is missing, the plugin reads "000000" and gives opaque black 0xFF000000; this
        // stub gives 0.
        String hex = options.optString("led", "");
        if (hex.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(hex, 16) + 0xFF000000;
    }

    public Uri getSoundUri() {
        String sound = options.optString("sound", "");
        return sound.isEmpty() ? null : Uri.parse(sound);
    }

    /** The drawable named by the "smallIcon" option; 0 when not given or not found. */
    public int getSmallIcon() {
        String icon = options.optString("smallIcon", "");
        if (icon.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
