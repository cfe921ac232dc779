/*
 * Processes push payloads that MyFirebaseMessagingService queued, on the JobIntentService
 * background thread. When the "bundle" extra is present and a user is signed in, the payload is
 * saved through ApiClient.saveNotification. A local broadcast "action_notification_new_content"
 * then tells listeners that new content exists. When no user is signed in, the device is
 * unregistered from FCM instead. An intent without a bundle does nothing.
 */
package com.cysaro.dronalite.services;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;

import app.core.FileUtils;
import app.db.DatabaseHelper;
import app.net.tasks.ApiClient;

public class NotificationInvokerService extends JobIntentService {

    @Override
    public void onHandleWork(final Intent intent) {
        final Bundle extrasBundle = intent.getBundleExtra("bundle");
        ApiClient apiClient = new ApiClient(NotificationInvokerService.this);
        // Sign-in is checked separately in each branch, so the bundle is handled by exactly one of
        // the two branches.
        if (extrasBundle != null && !FileUtils.isUserSignedIn(this)) {
            Utils.unregisterFromFcm(NotificationInvokerService.this);
        } else if (extrasBundle != null && FileUtils.isUserSignedIn(this)) {
            DatabaseHelper.getInstance(this);
            // Saving happens before the broadcast, so receivers of
            // "action_notification_new_content" can already find the stored notification.
            apiClient.saveNotification(NotificationInvokerService.this, extrasBundle);
            Utils.sendLocalBroadcast("action_notification_new_content", NotificationInvokerService.this, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
