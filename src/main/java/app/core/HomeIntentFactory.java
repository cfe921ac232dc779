/*
 * Builds the intent that opens the home screen after launch or sign-in. A target activity is
 * picked first. A banner URL from session metadata then chooses between opening the banner and
 * starting a cleared task that carries notification or shortcut extras. Shortcut data from the
 * calling activity's intent and three pass-through bundle flags are copied last, all inside one
 * try block.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;

public abstract class HomeIntentFactory {

    /** Builds the intent to launch when starting the main home/launcher activity. */
    public static Intent buildStartIntent(Context context, Bundle b, boolean isFromSignIn) {
        // Stays null if an exception is thrown before a target is chosen, and null is then
        // returned.
        Intent intent = null;
        try {
            boolean customScreen = AppUiHelper.hasCustomHomeScreenPref(context);

            boolean isPermissionDenied = b != null && b.getBoolean("isFromPassword", false);
            // The bundle flag wins over the preference; with neither, HomePackageActivity is used.
            if (isPermissionDenied) {
                intent = new Intent(context, CustomHomeScreenActivity.class);
            } else if (AppUiHelper.getShowCustomHomeScreen(context)) {
                intent = new Intent(context, ActionButtonWebview.class);
                Utils.attachCategoryToIntent(intent, "homescreen", 6, false);
            } else {
                intent = new Intent(context, HomePackageActivity.class);
            }

            // When meta or its application object is null, there is no banner URL.
            String banner = null;
            if (SessionState.getInstance().getMeta() != null
                    && SessionState.getInstance().getMeta().getApplicationVO() != null) {
                banner = SessionState.getInstance().getMeta().getApplicationVO().getBannerUrl();
            }

            boolean isNotificationPage = b != null && b.getBoolean("notificationPage", false);
            boolean shortcutClick = b != null && b.getBoolean("shortcut_click", false);

            intent.putExtra("fromSignIn", isFromSignIn);
            // All seven conditions must hold for the banner path. For example, a banner of "NA" or
            // "null" in any letter case, a sign-in launch or a shortcut click sends control to the
            // else branch.
            if (Utils.isNetworkConnected(context) && !isNotificationPage
                    && banner != null
                    && !banner.equals("") && !banner.equalsIgnoreCase("NA")
                    && !banner.equalsIgnoreCase("null")
                    && !isFromSignIn && customScreen && !shortcutClick) {
                intent.putExtra("url", banner);
                intent.putExtra("fromGrid", false);
                intent.putExtra("fromSignIn", false);
                Utils.isMigrationDone = true;
            } else {
                if (isNotificationPage) {
                    Utils.copyNotificationExtras(context, intent, b);
                } else if (shortcutClick) {
                    intent.putExtra("shortcut_click", true);
                    intent.putExtra("shortcut_app_id",
                            b.getString("shortcut_app_id"));
                    intent.setAction("shortcut_open_microapp");
                    intent.putExtra("universal_link_payload",
                            b.getString("universal_link_payload"));
                }
                // These four flags are added only off the banner path, so the target starts in a
                // fresh task with the existing one cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // Runs after either branch and reads the caller's own intent, so context must be an
            // Activity. Otherwise the cast throws, the exception is logged and the partly built
            // intent is returned.
            if (((Activity) context).getIntent().getAction() != null
                    && ((Activity) context).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", ((Activity) context).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }

            // Cross-cutting flags unrelated to home resolution
            if (b != null && b.getBoolean("isFromGoogleSearch", false)) {
                // Each of these three flags is copied only when it is true in the bundle, together
                // with its companion string.
                intent.putExtra("isFromGoogleSearch", true);
                intent.putExtra("query", b.getString("query"));
            }
            if (b != null && b.getBoolean("loadUniversalLinkInWebView", false)) {
                intent.putExtra("loadUniversalLinkInWebView", true);
                intent.putExtra("universalLink", b.getString("universalLink"));
            }
            if (b != null && b.getBoolean("openContentFromUniversalLink", false)) {
                intent.putExtra("openContentFromUniversalLink", true);
                intent.putExtra("openContentKeyFromUniversalLink",
                        b.getString("openContentKeyFromUniversalLink"));
            }
        } catch (Exception ex) {
            Utils.logException(ex, "StartBannerOrGridActivity", "SplashScreenActivity");
        }
        return intent;
    }
}
