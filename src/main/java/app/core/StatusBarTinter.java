/*
 * Wraps one activity window. Callers enable the bars and set the alpha first, then call
 * setTintColor or setStatusBarTintColor, because the enable flags and the alpha are read only when
 * a colour is set; the flags start off and the alpha at 1.0.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the system bars of an activity's window (status bar and, when enabled, navigation bar).
 * Tints are only applied to the bars that are enabled, with the alpha set by setTintAlpha.
 */
public class StatusBarTinter {

    private final Window window;
    private boolean statusBarTintEnabled;
    private boolean navigationBarTintEnabled;
    private float tintAlpha = 1.0f;

    private StatusBarTinter(Activity activity) {
        this.window = activity.getWindow();
    }

    public static StatusBarTinter of(Activity activity) {
        return new StatusBarTinter(activity);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTintEnabled = enabled;
    }

    public void setTintAlpha(float alpha) {
        tintAlpha = alpha;
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarTintEnabled) {
            // The window must draw the system bar backgrounds for the bar colour to take effect,
            // so the flag is added before the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(withAlpha(color));
        }
    }

    public void setTintColor(int color) {
        setStatusBarTintColor(color);
        if (navigationBarTintEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(withAlpha(color));
        }
    }

    /**
     * Scales only the alpha channel: 0x80FF0000 with tintAlpha 0.5 gives alpha round(128 * 0.5) =
     * 64, with red, green and blue kept.
     */
    private int withAlpha(int color) {
        int alpha = Math.round(Color.alpha(color) * tintAlpha);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
