/*
 * Builds a user-agent fragment from fixed tokens around the app-name string resource and a
 * hard-coded version.
 */
package app.core;

import android.content.Context;

import com.drona5.R;

public abstract class UserAgentHelper {
  public static String getUserAgent(Context context) {
    // The result starts and ends with a space.
    return  " Brightdesk; " + context.getResources().getString(R.string.app_name) + "/8.3.24 Crosswalk ";
  }
}
