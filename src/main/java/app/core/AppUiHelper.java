/*
 * Static helpers for the app's shell. They cover the account-lock records in the database, the
 * status bar colour and icon style, and a custom-home-screen flag kept in one preference file
 * under one key. They also include small colour and JSON conversions. The status bar methods read
 * the session's application settings, so SessionState must already hold loaded metadata.
 * applyStatusBarColor tints the bar first and then hands the configured style to
 * applyStatusBarStyle.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

import app.db.DbManager;
import app.slideshow.AppObject;

public abstract class AppUiHelper {
  public static void clearAccountSession() {
    DbManager.getInstance().deleteAccountLockTable();
  }

  /**
   * Every call stores its four values under the same fixed key "account_lock_key".
   */
  public static void storeAccountLock(String first, String second, String third, String fourth) {
    DbManager.getInstance().insertAccountLockInfo("account_lock_key", first, second, third, fourth);
  }

  public static void flushWebViewCallbacks(CordovaWebView cordovaWebView) {
    // Only the system WebView engine gets flushed; with any other engine this does nothing.
    if (cordovaWebView.getEngine() instanceof SystemWebViewEngine) {
      ((SystemWebViewEngine) cordovaWebView.getEngine()).fnFlushPendingJsCallback();
    }
  }

  public static String getColorHex(Context context, int colorResId, boolean withHash) {
    // toHexString drops leading zeros, so opaque red 0xFFFF0000 gives "ffff0000", but a colour
    // with zero alpha gives fewer than eight digits.
    String hexString = Integer.toHexString(androidx.core.content.ContextCompat.getColor(context, colorResId));
    if (!withHash) {
      return hexString;
    }
    return "#" + hexString;
  }

  /**
   * DARK becomes LIGHT and LIGHT becomes DARK, ignoring case; a null category, a null style or any
   * other value returns null.
   */
  public static String invertStatusBarStyle(CategoryVO categoryVO) {
    String inverted;
    if (categoryVO == null || categoryVO.getStatusBarContentStyle() == null) {
      return null;
    }
    if (categoryVO.getStatusBarContentStyle().equalsIgnoreCase("DARK")) {
      inverted = "LIGHT";
    } else {
      if (!categoryVO.getStatusBarContentStyle().equalsIgnoreCase("LIGHT")) {
        return null;
      }
      inverted = "DARK";
    }
    return inverted;
  }

  public static void setLightStatusBar(Activity activity) {
    applyStatusBarStyle(activity, "LIGHT");
  }

  public static void applyStatusBarStyle(Activity activity, String style) {
    View decorView = activity.getWindow().getDecorView();
    int systemUiVisibility = decorView.getSystemUiVisibility();
    // Fall back to the application's configured style
    if (style == null || style.length() == 0 || style.equalsIgnoreCase("null")) {
      style = SessionState.getInstance().getMeta().getApplicationVO().getStatusbarStyle();
    }
    // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    if (style != null && style.equals("DARK")) {
      // -8193 is the complement of 8192, so only the light-status-bar bit is cleared and the other
      // flags are kept. This match is case-sensitive, so "dark" goes to the else branch.
      decorView.setSystemUiVisibility(systemUiVisibility & -8193);
    } else {
      // The bit is set for "LIGHT" and for any style other than exactly "DARK".
      decorView.setSystemUiVisibility(systemUiVisibility | 8192);
    }
  }

  public static AppObject parseAppObject(JSONObject json) {
    return AppObject.fromJson(json, 3);
  }

  public static int getStatusBarHeight(Context context) {
    // A found resource has a positive id, so 0 means the platform dimen is absent and the reported
    // height is 0.
    int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (identifier > 0) {
      return context.getResources().getDimensionPixelSize(identifier);
    }
    return 0;
  }

  public static boolean hasCustomHomeScreenPref(Context context) {
    return context.getSharedPreferences("show_custom_home_screen_pref", 0).contains(
            "showCustomHomeScreen");
  }

  public static boolean getShowCustomHomeScreen(Context context) {
    SharedPreferences sharedPreferences =
            context.getSharedPreferences("show_custom_home_screen_pref", 0);
    boolean show = false;
    try {
      // getBoolean throws ClassCastException if the key holds a non-boolean; the catch logs it and
      // returns false.
      return sharedPreferences.getBoolean("showCustomHomeScreen", false);
    } catch (Exception e) {
      Utils.logException(e, "getShowCustomHomeScreenFromSharedPreferences", "Utils");
      return show;
    }
  }

  public static boolean isHexColor(String value) {
    // matches() requires the whole string to fit, so only 8 or 16 hex digits pass. For example,
    // "ff00ff00" passes, while "#ff00ff00" and "00ff00" fail.
    return value.matches("(?:[0-9a-fA-F]{8}){1,2}$");
  }

  public static void setShowCustomHomeScreen(Context context, boolean show) {
    try {
      SharedPreferences.Editor edit =
              context.getSharedPreferences("show_custom_home_screen_pref", 0).edit();
      // clear() also drops any other keys in this file, and apply() writes asynchronously.
      edit.clear();
      edit.putBoolean("showCustomHomeScreen", show);
      edit.apply();
    } catch (Exception e) {
      Utils.logException(e, "setShowCustomHomeScreenInSharedPreferences", "Utils");
    }
  }

  public static void applyStatusBarColor(Context context) {
    AppVO applicationVO = SessionState.getInstance().getMeta().getApplicationVO();
    // The context must be an Activity because it is cast below, and the stored colour must be
    // valid hex without "#" or parseColor throws.
    if (Utils.getSdkVersion() >= 21
            && applicationVO.getStatusbarColor() != null
            && !applicationVO.getStatusbarColor().equals("")
            && !applicationVO.getStatusbarColor().equalsIgnoreCase("null")) {
      StatusBarTinter tinter = StatusBarTinter.of((Activity) context);
      tinter.setStatusBarTintEnabled(true);
      tinter.setNavigationBarTintEnabled(false);
      tinter.setStatusBarTintColor(Color.parseColor("#" + applicationVO.getStatusbarColor()));
    }
    // The style is still applied when the tint is skipped, for example below SDK 21 or when no
    // colour is set.
    applyStatusBarStyle((Activity) context, applicationVO.getStatusbarStyle());
  }

  /**
   * Whether notification extras carry the category id only when one is set (an empty id is then
   * left out rather than passed on as "").
   */
  public static boolean isOptionalCatIdMode(Context context) {
    return context.getSharedPreferences("notification_setting_info_pref", 0).getBoolean("optional_cat_id", false);
  }

  public static void lockAccount(Context context) {
    // Sends only a local broadcast with no extras; any locking is left to receivers of
    // "action_lock_account".
    Utils.sendLocalBroadcast("action_lock_account", context, null);
  }
}
