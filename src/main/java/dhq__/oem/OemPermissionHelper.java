/*
 * Reads and writes booleans in the app's private oem_settings_pref store; isOemSettingsShown is
 * false until a caller stores true under KEY_OEM_SETTINGS_SHOWN through putBoolean.
 */
package dhq__.oem;

import android.content.Context;

/**
 * Remembers, in the app's private "oem_settings_pref" preferences, whether the vendor auto-start
 * settings screen has been shown.
 */
public class OemPermissionHelper {

    public static final String PREFS_NAME = "oem_settings_pref";
    public static final String KEY_OEM_SETTINGS_SHOWN = "oem_settings_shown";

    public static boolean isOemSettingsShown(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_OEM_SETTINGS_SHOWN, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, while the in-memory value is seen by the next
        // read at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
