/*
 * Reads and writes two ints in one private preference file so they survive restarts: the prompt
 * count and the running notification counter. Each getter returns 0 until its setter has stored a
 * value. Setters use apply(), so the disk write is asynchronous, but a read through the same
 * preferences right afterwards already sees the new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters kept across launches: how often the enable-notifications prompt was due, and the
 * running id given to shown push notifications.
 */
public final class NotificationCounters {

    private static final String PREFS = "notification_counters_pref";
    private static final String KEY_PROMPT_COUNT = "prompt_count";
    private static final String KEY_NOTIFICATION_COUNTER = "notification_counter";

    private NotificationCounters() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getPromptCount(Context context) {
        return prefs(context).getInt(KEY_PROMPT_COUNT, 0);
    }

    public static void setPromptCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_PROMPT_COUNT, count).apply();
    }

    public static int getNotificationCounter(Context context) {
        return prefs(context).getInt(KEY_NOTIFICATION_COUNTER, 0);
    }

    public static void setNotificationCounter(Context context, int counter) {
        prefs(context).edit().putInt(KEY_NOTIFICATION_COUNTER, counter).apply();
    }
}
