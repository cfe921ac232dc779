/*
 * Stand-in for org.apache.cordova.localnotification.notification.ClickActivity (the
 * local-notification Cordova plugin, 0.8 API): runs when the user taps a local notification; opens
 * the micro app and clears the notification.
 */
package org.apache.cordova.localnotification.notification;

public class ClickActivity extends AbstractClickActivity {

    @Override
    public void onClick(Notification notification) {
        // No click event goes to the page here, unlike the plugin.
        launchApp();
        notification.clear();
    }

    @Override
    public Notification buildNotification(Builder builder) {
        return builder.build();
    }
}
