/*
 * Static helpers for GIF notifications: they read the app's icon and label from the package
 * manager, derive a small id from the clock, build an immutable broadcast PendingIntent for the
 * GIF delete receiver, and choose a title from a Bundle, falling back to the app label.
 */
package org.apache.cordova.upshot.animpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class UpshotEnhancedPushUtils {

    public static int getApplicationIcon(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero means the package could not be resolved, so callers get no icon resource.
            return 0;
        }
    }

    public static String getApplicationLabel(Context ctx) {
        final ApplicationInfo appinfo = ctx.getApplicationInfo();
        CharSequence result = ctx.getPackageManager().getApplicationLabel(appinfo);
        return result.toString();
    }

    public static int getIdFromTimestamp() {
        // The millisecond count is non-negative, so the result is always in 0..999, and separate
        // calls can return the same id.
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE) % 1000;
    }

    public static PendingIntent getPendingIntent(String action, int notificationId, Context mContext) {
        Intent intent = new Intent(mContext, UpshotGifNotificationDeleteReceiver.class);
        intent.setAction(action);
        intent.putExtra("gifNotificationId", notificationId);
        intent.setPackage(mContext.getPackageName());
        // Using notificationId as the request code keeps intents for different ids distinct, while
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    public static String getTitle(Bundle bundle, Context context) {
        String title = getApplicationLabel(context);
        // A missing, null or empty "title" keeps the application label.
        if (bundle.containsKey("title") && !TextUtils.isEmpty(bundle.getString("title"))) {
            title = bundle.getString("title");
        }
        return title;
    }
}
