/*
 * Stand-in for org.apache.cordova.localnotification.notification.ClearReceiver (the
 * local-notification Cordova plugin, 0.8 API): runs when the user clears a local notification.
 */
package org.apache.cordova.localnotification.notification;

public class ClearReceiver extends AbstractClearReceiver {

    @Override
    public void onClear(Notification notification) {
        // No clear event goes to the page, unlike the plugin.
        notification.clear();
    }
}
