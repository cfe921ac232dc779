/*
 * Reads string values from the app's default shared preferences through the application context,
 * so callers need no Context of their own.
 */
package dhq__.prefs;

import android.preference.PreferenceManager;

import com.cysaro.dronalite.queueTasks.ApplicationController;

/**
 * Reads the app's default preferences without a caller context (widgets run outside screens).
 */
public final class PrefsStore {

    private PrefsStore() {
    }

    public static String getString(String key, String defaultValue) {
        // Returns defaultValue when the key has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationController.getAppContext()).getString(key, defaultValue);
    }
}
