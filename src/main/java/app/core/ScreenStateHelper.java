/*
 * Keeps one lazily created, process-wide instance holding an int state and an enabled flag.
 * getInstance is synchronized so concurrent first calls still create one object, and only the
 * application context is kept, so no activity is held.
 */
package app.core;

import android.content.Context;

/**
 * Process-wide holder of the player screen's state (a state code and whether it is enabled).
 */
public class ScreenStateHelper {

    public static ScreenStateHelper instance;
    public Context context;
    public int state;
    public boolean enabled;

    public ScreenStateHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenStateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateHelper(context);
        }
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
