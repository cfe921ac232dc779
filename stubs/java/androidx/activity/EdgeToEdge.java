// Stand-in for androidx.activity.EdgeToEdge (androidx.activity 1.8+; the build links activity 1.2.4, and the
// versions that have EdgeToEdge need androidx.core 1.9+, whose resources need API 31). Does what its default
// enable(activity) does: content drawn behind transparent system bars, bar icons following the day/night mode.
package androidx.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class EdgeToEdge {

    // Scrims the library's default navigation-bar style uses below API 29 (light / dark mode).
    private static final int DEFAULT_LIGHT_SCRIM = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
    private static final int DEFAULT_DARK_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    private EdgeToEdge() {
    }

    /**
     * Only this one-argument form is given here; the library's enable also has overloads taking
     * SystemBarStyle values for the status and navigation bars.
     */
    public static void enable(ComponentActivity activity) {
        Window window = activity.getWindow();
        View view = window.getDecorView();
        boolean dark = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 29) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(true);
        } else {
            window.setNavigationBarColor(dark ? DEFAULT_DARK_SCRIM : DEFAULT_LIGHT_SCRIM);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = Build.VERSION.SDK_INT >= 30
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        controller.setAppearanceLightStatusBars(!dark);
        controller.setAppearanceLightNavigationBars(!dark);
    }
}
