/*
 * Handles an action a user picks on a notification. The work is done from onStartCommand, which
 * passes each non-null intent to handleAction. handleAction reads the notification fields from the
 * intent extras. An "Open" action launches SplashScreenActivityNew in a fresh task, reports the
 * action through ApiClient and cancels the notification. An "Api" action only reports the action.
 * For a "text" action type, the inline reply stored under the RemoteInput key "et_key" is sent as
 * the action text.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import app.core.NotificationHandler;
import app.net.tasks.ApiClient;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

public class NotificationActionInvokerService extends JobIntentService {

    /**
     * Holds the reply text that is sent with the action report. It starts as "" and is reassigned
     * only when action_type is "text".
     */
    public String actionText = "";

    @Override
    public void onHandleWork(Intent intent) {

    }

    /**
     * Reads the inline reply from the RemoteInput results attached to the intent, and returns ""
     * when the intent carries no results.
     */
    public final CharSequence getActionText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("et_key");
        }
        return "";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it restarts the service, so handleAction runs
        // only for a real intent.
        if (intent != null) {
            handleAction(NotificationActionInvokerService.this, intent);
        }
        // Calling the superclass keeps JobIntentService's own start handling after the action has
        // been processed.
        return super.onStartCommand(intent, flags, startId);
    }

    public final void handleAction(Context context, Intent intent) {
        final String noti_id = intent.getStringExtra("noti_id");
        final int noti_nid = intent.getIntExtra("nid", 0);
        final String action_type = intent.getStringExtra("action_type");
        final String action = intent.getStringExtra("action");
        final String action_id = intent.getStringExtra("action_id");
        final String action_data = intent.getStringExtra("action_data");
        final String message = intent.getStringExtra("message");
        final String cid = intent.getStringExtra("cid");
        final int numberOfNotifications = intent.getIntExtra("numberOfNotifications", 0);
        final String catId = intent.getStringExtra("catId");
        final String pageType = intent.getStringExtra("redirectTo");

        ApiClient apiClient = new ApiClient(context);
        // The intent must carry an "action" extra, and action_type must be present whenever action
        // is "Open" or "Api". Both are compared ignoring case, so "OPEN" and "open" both match.
        if (action.equalsIgnoreCase("Open")) {
            if (action_type.equalsIgnoreCase("text")) {
                actionText = getActionText(intent).toString();
            }
            // Carries every notification field into the launch intent, so the activity gets the
            // same ids, category, message and redirect target.
            Intent mIntent = NotificationHandler.createActionIntent(context, SplashScreenActivityNew.class, noti_id,
                    noti_nid, action_type, catId, action, action_id, action_data, message, cid, numberOfNotifications, pageType);
            mIntent.putExtra("isKnowledgeFeed", false);
            mIntent.putExtra("notificationPage", true);
            mIntent.putExtra("is_action", true);
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces
            // whatever task stack the app already had.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
            // The report is sent after the activity is started. It differs from the "Api" report
            // only in its boolean arguments.
            apiClient.sendNotificationAction(context, noti_nid, noti_id, action_id, actionText, false, false, null, true);
            dismissNotification(context, noti_nid);
        } else if (action.equalsIgnoreCase("Api")) {
            if (action_type.equalsIgnoreCase("text")) {
                actionText = getActionText(intent).toString();
            }
            apiClient.sendNotificationAction(context, noti_nid, noti_id, action_id, actionText, false, true, null, false);
        }
    }

    public static void dismissNotification(Context context, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "111");

        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.iconbw);
        }
        // Collapses the notification shade so the launched activity is visible (API 31+ refuses
        // this broadcast to apps and collapses the shade itself).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The tag is the decimal form of the id, so id 42 cancels the notification with tag "42"
        // and id 42. It only matches a notification posted with that same pair.
        notificationManager.cancel(String.valueOf(notificationId), notificationId);
    }
}
