package org.apache.cordova.localnotification.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.drona5.R;

import app.db.DbManager;
import app.core.SessionState;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

/**
 * The builder class. Simple facade to create a properly initialized native
 * notification
 */
public class Builder {

    // The application context
    private final Context context;

    // The notification options passed by JS
    private final Options options;

    // Notification Receiver to handle the clear event
    private Class<?> clearReceiver = ClearReceiver.class;

    // Activity to handle the click event
    private Class<?> clickActivity = ClickActivity.class;

    // Notification Receiver to handle the trigger event
    private Class<?> triggerReceiver;
    /**
     * Set by getPackageDetails and never reset, so a second build on the same builder reuses the
     * earlier result.
     */
    String catId;
    CategoryVO categoryVO = null;

    /**
     * Constructor
     *
     * @param options
     *            The options
     */
    public Builder(Options options) {
        context = options.getContext();
        this.options = options;
    }

    public Builder(Context context, JSONObject dict) {
        this.context = context;
        options = new Options(context).parse(dict);
    }

    /**
     * Creates the notification with all its options passed through JS.
     */
    public Notification build() {
        Uri sound = options.getSoundUri();
        int smallIcon = options.getSmallIcon();
        int ledColor = options.getLedColor();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setDefaults(0).setContentTitle(options.getTitle()).setContentText(options.getText()).setNumber(options.getBadgeNumber())
                .setTicker(options.getText())
                .setAutoCancel(options.isAutoClear())
                .setOngoing(options.isOngoing()
                ).setColor(options.getColor());

        // Zero means no LED colour was given, so this call is skipped.
        if (ledColor != 0) {
            notificationBuilder.setLights(ledColor, 100, 100);
        }

        if (sound != null) {
            notificationBuilder.setSound(sound);
        }

        // The option's icon value only chooses whether a large bitmap is decoded too. The resource
        // itself is always picked by SDK level.
        if (smallIcon == 0) {

            if (Utils.getSdkVersion() >= 23) {
                notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.icon);
            }

        } else {

            if (Utils.getSdkVersion() >= 23) {
                notificationBuilder.setSmallIcon(R.drawable.notification_icon);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon));
            } else {
                notificationBuilder.setSmallIcon(R.drawable.icon);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));

            }

        }

        applyContentReceiver(notificationBuilder);
        applyDeleteReceiver(notificationBuilder);

        // triggerReceiver is null unless setTriggerReceiver was called first.
        return new Notification(context, options, notificationBuilder, triggerReceiver);
    }

    /**
     * Set intent to start when the notification is clicked.
     */
    private void applyContentReceiver(NotificationCompat.Builder builder) {
        // Only the null check uses clickActivity. The intent built below never targets it.
        if (clickActivity == null)
            return;

        PendingIntent contentIntent;

        getPackageDetails();

        Intent intent;
        // This lookup replaces a folder picked by the fallback with the direct match when one
        // exists. As the folder screen passes them, catId names the folder (or the app itself at
        // the top level) and folderCategoryId the app.
        if (categoryVO != null) {

            intent = new Intent(context,
                    ActionButtonWebview.class);
            MetaVO meta = DbManager.getInstance().getMetaData();
            for (int i = 0; i < meta.getActionarray().size(); i++) {
                if (SessionState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta.getActionarray().get(i);
                    break;
                }
            }
            Log.e("catId", catId);
            intent.putExtra("title", categoryVO.getName());
            intent.putExtra("url", categoryVO.getDesignation());
            intent.putExtra("catId", categoryVO.getCategoryId());
            intent.putExtra("folderCategoryId", catId);
            intent.putExtra("isFromLocalZipNotificaiton", true);
            intent.putExtra("actionbuttonscreentype", 2);
            if (categoryVO.getDescription().equalsIgnoreCase("localview")) {
                intent.putExtra("isLocalView", true);
            }
        } else {
            String packageName = context.getPackageName();
            Log.e("packagesdfjgbfds", "safdjha;lkfjgksdj");
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);

        }

        // A time-based request code gives each build its own PendingIntent. This keeps
        // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification's click
        // intent.
        int requestCode = Utils.currentTimeMillisInt();

        if (intent != null)
            intent.setPackage(context.getPackageName());

        // Android 12 and later require an explicit mutability flag on every PendingIntent.
        contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);
    }

    /**
     * Set intent to start when the notification is cleared by the user.
     */
    private void applyDeleteReceiver(NotificationCompat.Builder builder) {
        if (clearReceiver == null)
            return;

        // Using the notification id as the action keeps delete intents for different notifications
        // distinct, even though every one uses request code 0.
        Intent intent = new Intent(context, clearReceiver)
                .setAction(options.getIdStr())
                .putExtra("NOTIFICATION_OPTIONS", options.toString());

        intent.setPackage(context.getPackageName());

        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setDeleteIntent(deleteIntent);
    }

    /**
     * Set a intent which calls when the notification trigger event get occurs.
     */
    public Builder setTriggerReceiver(Class<?> intent) {
        triggerReceiver = intent;
        return this;
    }

    /**
     * Set a intent which calls when the notification get cleared by the user.
     */
    public Builder setClearReceiver(Class<?> intent) {
        clearReceiver = intent;
        return this;
    }

    /**
     * Set a intent which starts when the notification is clicked by the user.
     */
    public Builder setClickActivity(Class<?> intent) {
        clickActivity = intent;
        return this;
    }

    // Resolves the category for the stored id, falling back to the folder that contains it
    private void getPackageDetails() {
        // The cached user id takes precedence over the last error message. If both are empty,
        // catId and categoryVO keep their earlier values, which are null on a fresh builder, so
        // the launch intent is used.
        if (!Utils.cachedUserId.isEmpty()) {
            // Drops the first three characters to get the category id, e.g. "abc42" gives "42". A
            // value shorter than three characters throws StringIndexOutOfBoundsException.
            catId = Utils.cachedUserId.substring(3);
            MetaVO meta = DbManager.getInstance().getMetaData();
            // Ids are matched against the session list, but the entry is taken from the database
            // list at the same index. Both lists must keep the same order and length.
            for (int i = 0; i < meta.getActionarray().size(); i++) {
                if (SessionState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta.getActionarray().get(i);
                    return;
                }
            }
            // The fallback picks the enclosing folder, not the child. The break only leaves the
            // inner loop, so when several folders hold the id, the last one wins.
            for (int i = 0; i < meta.getActionarray().size(); i++) {
                if (meta.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO category = meta.getActionarray().get(i);
                    for (int j = 0; j < category.getActionarray().size(); j++) {
                        if (category.getActionarray().get(j).getCategoryId().equals(catId)) {
                            categoryVO = category;
                            break;
                        }
                    }
                }
            }
        } else if (!Utils.lastErrorMessage.isEmpty()) {
            catId = Utils.lastErrorMessage.substring(3);
            MetaVO meta = DbManager.getInstance().getMetaData();
            for (int i = 0; i < meta.getActionarray().size(); i++) {
                if (SessionState.getInstance().getMeta().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta.getActionarray().get(i);
                    return;
                }

            }
            for (int i = 0; i < meta.getActionarray().size(); i++) {
                if (meta.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO category = meta.getActionarray().get(i);
                    for (int j = 0; j < category.getActionarray().size(); j++) {
                        if (category.getActionarray().get(j).getCategoryId().equals(catId)) {
                            categoryVO = category;
                            break;
                        }
                    }
                }
            }
        }

    }
}
