/*
 * Looks up the device brand in a fixed table of vendor settings components and launches the first
 * one that resolves on the device. Each table row starts with a lower-case brand, followed by
 * package and activity name pairs that are tried in order until one starts. A shared instance is
 * created on first request and holds no state of its own.
 */
package dhq__.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysaro.dronalite.Utils.Utils;

/**
 * Opens the device vendor's auto-start (background launch) settings screen, so the user can let
 * the app start in the background for notifications and sync.
 */
public class OemSettingsManager {

    public static OemSettingsManager instance;

    /**
     * Vendor settings screens by brand, tried in order: brand, then package/activity pairs.
     */
    public static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                    "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity",
                    "com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                    "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
            {"nokia", "com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"},
    };

    public static synchronized OemSettingsManager getInstance() {
        if (instance == null) {
            instance = new OemSettingsManager();
        }
        return instance;
    }

    /**
     * Starts the first screen of this brand that the device has; returns false when there is none.
     */
    public boolean openAutoStartSettings(Context context) {
        // Lower-cased to match the table's lower-case brands; toLowerCase uses the default locale.
        String brand = Build.BRAND.toLowerCase();
        for (String[] screens : AUTO_START_SCREENS) {
            // A brand missing from the table skips every row, and the method returns false.
            if (!screens[0].equals(brand)) {
                continue;
            }
            // i walks the pairs: in a row of seven entries, i takes 1, 3 and 5 and reads
            // components (1,2), (3,4) and (5,6); the i + 1 bound would skip a trailing unpaired
            // entry.
            for (int i = 1; i + 1 < screens.length; i += 2) {
                // NEW_TASK lets the screen start from a non-activity context such as the
                // application.
                Intent intent = new Intent().setComponent(new ComponentName(screens[i], screens[i + 1]))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when the component is absent on this device, so
                // only installed screens are started.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // A component that resolves but fails to start is logged, and the next
                        // pair is tried.
                        Utils.logException(e, "openAutoStartSettings", "OemSettingsManager");
                    }
                }
            }
        }
        return false;
    }
}
