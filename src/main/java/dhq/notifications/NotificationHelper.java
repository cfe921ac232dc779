package dhq.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * Helper class for showing notifications.
 */
public class NotificationHelper {
    public final Context context;
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        // getSystemService returns Object, hence the cast; a null manager makes showNotification
        // throw.
        this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public NotificationHelper(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.manager = notificationManager;
    }

    /**
     * Creates a notification.
     * 
     * @param title the title of the notification.
     * @param text the text shown in the notification.
     * @param intent the intent to execute when the notification is acted upon.
     * @param deleteIntent the PendingIntent set as the notification's delete intent.
     * @return a Notification.
     */
    public Notification buildNotification(String title, String text, Intent intent, PendingIntent deleteIntent) {
        // The request code is the text's hash, so notifications with identical text share it.
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(context, text.hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "android-permissions")
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setContentIntent(pIntent);

        notificationBuilder.setDeleteIntent(deleteIntent);

        // The expanded style repeats the title and text so that long text shows in full when
        // expanded.
        return new NotificationCompat.BigTextStyle(notificationBuilder)
                .bigText(text)
                .setBigContentTitle(title)
                .build();
    }

    /**
     * Shows the specified notification.
     * 
     * @param tag tag value
     * @param id numeric id
     * @param notification notification object
     */
    public void showNotification(String tag, int id, Notification notification) {
        // The tag and id pair identifies the notification; posting again with the same pair
        // replaces it.
        manager.notify(tag, id, notification);
    }

}
