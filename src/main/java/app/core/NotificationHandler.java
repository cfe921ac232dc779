/*
 * Builds and posts the app's system notifications and in-app alert dialogs, and keeps launcher
 * icon badges and a permission-prompt counter in step with them. Push messages enter
 * showPushNotification, which stores qualifying messages in the DbManager pending store, counts
 * them for the badge number, picks a visual style and attaches action buttons whose intents come
 * from createActionIntent, buildActionIntent and createServicePendingIntent. In-app events enter
 * routeNotification, which either asks the visible list to refresh or hands off to
 * dispatchNotification; that opens a dialog activity and, while the session is inactive, posts
 * summaries through showSummaryNotification using counters held in SessionState. State is shared
 * through DbManager, SharedPreferences, NotificationCounters and static fields on Utils and
 * SessionState, so the order and number of calls changes what later calls show.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.db.DatabaseHelper;
import app.db.DbManager;
import app.prefs.NotificationCounters;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly, so every entry
 * point is called on the class.
 */
public abstract class NotificationHandler {

    /**
     * Counts calls made while notifications are disabled and shows the enable dialog on the call
     * that pushes the stored count past 5. Starting from 0, calls one to five store 1 to 5; the
     * sixth stores 6, shows the dialog and resets the count to 0, so the dialog appears on every
     * sixth call.
     */
    public static void maybePromptEnableNotifications(Activity activity) {
        // The incremented value is also left in the static Utils.counter, so that field reflects
        // the last prompt count written here.
        Utils.counter = NotificationCounters.getPromptCount(activity) + 1;
        NotificationCounters.setPromptCount(activity, Utils.counter);

        if (NotificationCounters.getPromptCount(activity) > 5){
            showEnableNotificationsDialog(activity);
            // Resetting after the dialog restarts the cycle, so the next prompt needs another six
            // calls.
            NotificationCounters.setPromptCount(activity, 0);
        }
    }

    /**
     * Chooses between prompting and clearing: disabled notifications advance the prompt cycle,
     * enabled ones mark Utils.isSyncInProgress and zero the prompt count.
     */
    public static void checkNotificationPermission(Activity activity) {
        if (!getNotificationHelper(activity).areNotificationsEnabled()) {
            maybePromptEnableNotifications(activity);
        } else {
            Utils.isSyncInProgress = true;
            // Zeroing here means that if the user later disables notifications, the prompt cycle
            // starts over from the beginning.
            NotificationCounters.setPromptCount(activity, 0);
        }
    }

    /**
     * Sends a badge count of zero to the launcher through one of three manufacturer-specific
     * broadcasts; devices matching none of the checked manufacturer strings get no broadcast and
     * nothing changes.
     */
    public static void clearBadgeCount(Context context) {

        String launcherClassName = Utils.getLauncherClassName(context);

        // Every broadcast needs the launcher activity's class name, so without it there is nothing
        // to address and the method returns quietly.
        if (launcherClassName == null) {
            return;
        }
        try {
            Intent localIntent;
            // Lower-casing with Locale.US keeps the substring match independent of the device's
            // language setting, so the manufacturer test gives the same answer everywhere.
            if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
                localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                localIntent.putExtra("badge_count", 0);
                localIntent.putExtra("badge_count_package_name", context.getPackageName());
                localIntent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(localIntent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("sony")) {
                localIntent = new Intent();

                localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
                // This launcher takes the count as a string and a separate show flag; false with
                // "0" hides the badge instead of displaying a zero.
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(0));
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(localIntent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("htc")) {
                localIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                localIntent.putExtra("packagename", context.getPackageName());
                localIntent.putExtra("count", 0);
                context.sendBroadcast(localIntent);
                // This branch needs two broadcasts: the first updates the shortcut count by
                // package, the second sets the count on the component built from package and
                // launcher class.
                localIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                localIntent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(context.getPackageName(), launcherClassName).flattenToShortString());
                localIntent.putExtra("com.htc.launcher.extra.COUNT", 0);
                context.sendBroadcast(localIntent);
            }
        } catch (Exception e) {
            // Any failure while building or sending the broadcasts is logged and swallowed, so
            // badge clearing never interrupts the caller.
            Utils.logException(e, "clearAppIconNotificationBadge", context.getClass().getSimpleName());
        }
    }

    /**
     * Posts one grouped notification for downloaded packages. Each call appends this package's
     * title to the pending zip list in DbManager and rebuilds an inbox-style notification from the
     * whole list, always under notification id 200, so the latest post replaces the previous one
     * while its expanded view lists every pending download. Tapping opens ActionButtonWebview with
     * the package's title, url and category extras.
     */
    public static void showZipDownloadedNotification(Context context, int nid, Bundle extras) {
        Utils.logMessage("i", "Start Zip Downlaoded", "notification");
        // The count is taken before this download is stored, so adding one gives the total
        // including it: with 2 already pending, the number shown is 3.
        int notificationCount = DbManager.getInstance().countPendingZipNotifications() + 1;
        // The sound choice is read from the same private preferences file that
        // showPushNotification uses.
        boolean isSoundEnable = Utils.isSoundRequired(context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE));
        String title = "Description";
        String catId =  "";
        String titletext = "";
        String link = "";
        String folderCatId = "";
        boolean isLocalView = false;
        // With null extras every field keeps its default: the line text stays "Description", the
        // link and ids stay empty and the local-view flag stays false.
        if (extras != null) {
            try {
                catId = extras.getString("catId");
                titletext = extras.getString("title");
                link = extras.getString("url");
                folderCatId = extras.getString("folderCategoryId");
                isLocalView = extras.getBoolean("isLocalView");
                // The visible line is the package title followed by the localized "downloaded"
                // text; if reading any extra throws, the earlier fields that were already read are
                // kept and the rest stay at their defaults.
                title = titletext + " " + context
                        .getResources().getString(
                                R.string.package_downloaded);
            } catch (Exception e) {
                Utils.logException(e, "displayDownloadedZipNotification", "Utils");

            }
        }
        // Obtains the helper with this context before the DbManager calls that follow; the
        // returned instance itself is not kept.
        DatabaseHelper.getInstance(context);

        DbManager.getInstance().addPendingZipNotification(title);
        // The list read back already contains the title just added, so the inbox always includes
        // the current download.
        ArrayList<String> inboxText = DbManager.getInstance().getPendingZipNotificationMessages();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "112");

        builder

                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(title)
                .setTicker(title
                        + " !");
        // From Android 6 onwards one small-icon drawable is used, and older releases get another.
        if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {

            builder.setSmallIcon(R.drawable.notification_icon);

        } else {
            builder.setSmallIcon(R.drawable.iconbw);

        }

        // With sound on, the default notification tone plays with default lights; with sound off,
        // the defaults are lights and vibration instead.
        if (isSoundEnable) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSoundUri);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);

        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        }

        builder.setNumber(notificationCount);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();


        inboxStyle.setBigContentTitle((context.getString(R.string.app_name)));
        // One inbox line per pending download, in the order DbManager returns them.
        for (int i = 0; i < inboxText.size(); i++) {
            inboxStyle.addLine(inboxText.get(i));
        }
        builder.setStyle(inboxStyle);

        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("title", titletext);
        intent.putExtra("url", link);

        if (isLocalView) {
            intent.putExtra("isLocalView", true);
        }

        intent.putExtra("catId", catId);
        // The folder extra is sent only when it differs from the category: catId "5" with
        // folderCatId "9" adds folderCategoryId "9"; with both "5" it sends isOpenInBrowser false
        // instead; a null catId sends neither.
        if (catId != null) {
            if (!catId.equals(folderCatId)) {
                intent.putExtra("folderCategoryId", folderCatId);
            } else {

                intent.putExtra("isOpenInBrowser", false);
            }
        }

        // These two extras tell the target screen that it was opened from this zip notification,
        // and which layout (2) to show.
        intent.putExtra("isFromLocalZipNotificaiton", true);
        intent.putExtra("actionbuttonscreentype", 2);


        // Building the back stack from the splash screen's declared parents means pressing back
        // from the web view returns into the app instead of leaving it.
        TaskStackBuilder s = TaskStackBuilder
                .create(context);
        s.addParentStack(
                SplashScreenActivityNew.class);
        s.addNextIntent(intent);
        // The fixed request code makes every zip notification reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras, so the tap always opens the latest download,
        // matching the single notification id.
        PendingIntent pendingIntent = s.getPendingIntent(
                43,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setAutoCancel(true);
        Notification notification = builder.getNotification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        if (notificationManager != null)
            notificationManager.notify(200, builder.build());

    }

    /**
     * Turns one push payload into a posted notification. It reads the bundle, records the message
     * for the unclicked count, builds title, text and icons, picks a big-picture or big-text
     * style, adds action buttons described by the "action_data" JSON, and posts under a new
     * per-push id with a string tag, then updates the launcher badge. imageUrl must not be null;
     * an empty string means no remote image is used.
     */
    public static void showPushNotification(Context context, Bundle bundle, String imageUrl) {

        Utils.logMessage("i", "Start", "notification");
        NotificationManager notificationManager = null;
        // Counted again after this message is stored below, so the number shown includes it.
        int notificationCount = DbManager.getInstance().countUnclickedNotifications();
        boolean isSoundEnable = Utils.isSoundRequired(context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE));
        String message = "";
        String cidMsg = "";
        String hiddenPayload = "";
        String notiId = "";
        String act_payload_str = "";
        String redirectTo = "";
        // All fields are cast from the bundle; a value of another type throws and is logged,
        // leaving the remaining fields at their empty defaults.
        if (bundle != null) {
            try {
                message = (String) bundle.get("payload");
                cidMsg = (String) bundle.get("cid");
                redirectTo = (String) bundle.get("redirectTo");
                hiddenPayload = (String) bundle.get("hidden_payload");
                notiId = (String) bundle.get("noti_id");
                act_payload_str = (String) bundle.get("action_data_array");
                // Utils.pendingCount is incremented only when every read above succeeded, since it
                // comes after all the casts.
                Utils.pendingCount = Utils.pendingCount + 1;
            } catch (Exception e) {
                Utils.logException(e, "displayPushNotification", "Utils");
            }
        }
        // Continues when either a payload or a title is present; otherwise nothing is stored,
        // posted or badged.
        if (message != null || bundle.get("title") != null) {


            DatabaseHelper.getInstance(context);

            // Messages are stored for the unclicked count when cid is non-empty and not "0", or
            // when cid is "0" and redirectTo is "openStatusApp". For example cid "42" is stored,
            // cid "0" with "openStatusApp" is stored, and cid "0" with any other redirect is not,
            // leaving the count as it was.
            if (!TextUtils.isEmpty(cidMsg) && !cidMsg
                    .equalsIgnoreCase("0")) {
                DbManager.getInstance().insertPendingNotification(message);
            } else if ("0".equalsIgnoreCase(cidMsg) && !TextUtils.isEmpty(redirectTo)) {
                if ("openStatusApp".equals(redirectTo)) {
                    DbManager.getInstance().insertPendingNotification(message);
                }
            }
            // Counting again after the insert keeps the badge number, the builder number and the
            // tap intent's extra consistent with the stored rows.
            notificationCount = DbManager.getInstance().countUnclickedNotifications();


            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "111");


            // A missing title falls back to the app name; the same fallback is repeated for the
            // expanded styles below.
            if (bundle.get("title") != null) {
                String title_str = bundle.getString("title");
                builder.setContentTitle(title_str);
            } else {
                String title_str = context.getString(R.string.app_name);
                builder.setContentTitle(title_str);
            }

            if (bundle.get("subtitle") != null) {
                String subtitle_str = bundle.getString("subtitle");
                builder.setSubText(subtitle_str);
            }

            if (bundle.get("payload") != null) {
                String payload_str = bundle.getString("payload");
                builder.setContentText(payload_str);
            }

            // The ticker uses the payload read earlier, so a push with only a title shows "null !"
            // as its ticker text.
            builder.setTicker(message + " !");


            if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {

                builder.setSmallIcon(R.drawable.notification_icon);

            } else {
                builder.setSmallIcon(R.drawable.iconbw);

            }


            // The "iconSmall" URL becomes the large icon. Glide's get() blocks the calling thread
            // until the 100 by 100 bitmap is loaded or the load fails.
            try {
                if (bundle.get("iconSmall") != null) {
                    String url = "" + bundle.get("iconSmall");
                    if (!StringUtils.isEmpty(url)) {
                        Bitmap smallIcon = com.bumptech.glide.Glide.with(context).load("" + bundle.get("iconSmall")).asBitmap().into(100, 100).get();
                        builder.setLargeIcon(smallIcon);
                    }
                }
            } catch (InterruptedException | ExecutionException ignored) {

            }
            // Same sound rule as the zip notification, except the sound branch also sets
            // DEFAULT_SOUND in the defaults.
            if (isSoundEnable) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                builder.setSound(defaultSoundUri);
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);


            }


            // The badge-style number is the recounted total of unclicked stored messages, not the
            // number of posts.
            builder.setNumber(notificationCount);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle((context.getString(R.string.app_name)));
            // The big-picture style is chosen when imageUrl is non-empty or the bundle has a
            // non-empty "iconLarge"; otherwise the big-text style is used.
            if (!imageUrl.equals("") || bundle.get("iconLarge") != null && !StringUtils.isEmpty((String) bundle.get("iconLarge"))) {
                try {
                    Bitmap icon = null;
                    if (!StringUtils.isEmpty(imageUrl)) {
                        // A given imageUrl takes priority and is downloaded directly through the
                        // URL's content stream; "iconLarge" is used only when imageUrl is empty.
                        icon = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent());

                    } else {
                        icon = com.bumptech.glide.Glide.with(context).load("" + bundle.get("iconLarge")).asBitmap().into(100, 100).get();
                    }


                    NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                    if (bundle.get("title") != null) {
                        String title_str = bundle.getString("title");
                        s.setBigContentTitle(title_str);
                    } else {
                        String title_str = context.getString(R.string.app_name);
                        s.setBigContentTitle(title_str);
                    }

                    s.bigPicture(icon);
                    builder.setStyle(s);

                } catch (Exception e) {

                    Utils.logException(e, "", "");
                }
            } else {
                try {
                    NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
                    if (bundle.get("title") != null) {
                        String title_str = bundle.getString("title");
                        s.setBigContentTitle(title_str);
                    } else {
                        String title_str = context.getString(R.string.app_name);
                        s.setBigContentTitle(title_str);
                    }

                    if (bundle.get("payload") != null) {
                        String payload_str = bundle.getString("payload");
                        s.bigText(payload_str);
                    }

                    builder.setStyle(s);

                } catch (Exception e) {

                    Utils.logException(e, "", "");
                }
            }


            // The tap opens the splash screen in notification-page mode, carrying the payload,
            // hidden payload, cid, redirect target and the current unclicked count.
            Intent intent = new Intent(context, SplashScreenActivityNew.class);
            intent.putExtra("isKnowledgeFeed", false);
            intent.putExtra("notificationPage", true);
            intent.putExtra("message", message);
            intent.putExtra("hidden_payload", hiddenPayload);
            intent.putExtra("cid", cidMsg);
            intent.putExtra("numberOfNotifications", notificationCount);
            intent.putExtra("redirectTo", redirectTo);

            // SINGLE_TOP with CLEAR_TOP reuses an existing splash instance and clears anything
            // above it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            TaskStackBuilder s = TaskStackBuilder.create(context);
            s.addParentStack(SplashScreenActivityNew.class);
            s.addNextIntent(intent);
            // A time-based request code gives each push its own PendingIntent, so a newer push
            // cannot overwrite the extras of an older, still visible one.
            PendingIntent pendingIntent = s.getPendingIntent(Utils.currentTimeMillisInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setAutoCancel(true);

            Notification notification = builder.getNotification();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The stored counter is incremented once per push and read back as pendingId;
            // Utils.failureCount is left holding the same new value.
            Utils.failureCount = NotificationCounters.getNotificationCounter(context) + 1;
            NotificationCounters.setNotificationCounter(context, Utils.failureCount);
            // pendingId is the notification's id and, as a string, its tag, and it travels to
            // action handlers as "nid" so they can address this exact notification.
            int pendingId = NotificationCounters.getNotificationCounter(context);
            // "action_data" is a JSON array of button descriptions; any exception while parsing or
            // building stops the remaining buttons, but those already added stay and the
            // notification is still posted.
            if (bundle.containsKey("action_data")) {
                try {
                    JSONArray asrtArray = new JSONArray(bundle.getString("action_data"));
                    if (asrtArray.length() > 0) {
                        JSONArray actionPayloadArray = null;
                        // The optional "action_data_array" holds per-button payloads aligned by
                        // index with the button array.
                        if (!TextUtils.isEmpty(act_payload_str))
                            actionPayloadArray = new JSONArray(act_payload_str);
                        for (int arrayIdx = 0; arrayIdx < asrtArray.length(); arrayIdx++) {
                            JSONObject object = (JSONObject) asrtArray.get(arrayIdx);
                            String actionPayload;
                            String action_id = object.optString("action_id");
                            JSONObject payloadObject;
                            // A payload is used only when the entry at the same index exists, is
                            // not null and carries the same action_id. With buttons "a","b" and
                            // payloads [{"action_id":"a","payload":"x"}], button a gets "x" and
                            // button b gets "" because index 1 is past the payload array.
                            if (actionPayloadArray != null && actionPayloadArray.length() > arrayIdx && !actionPayloadArray.isNull(arrayIdx)) {
                                payloadObject = actionPayloadArray.getJSONObject(arrayIdx);
                                if (payloadObject != null && !TextUtils.isEmpty(action_id) && action_id.equals(payloadObject.optString("action_id"))) {
                                    actionPayload = payloadObject.optString("payload");
                                } else {
                                    actionPayload = "";
                                }
                            } else {
                                actionPayload = "";
                            }

                            String action_title = object.optString("title");
                            String action = object.optString("action");
                            String edit_text_hint = object.optString("edit_text_hint");
                            String catId = bundle.getString("catId", "");
                            String action_type = object.optString("action_type");

                            // Entries without a title are skipped, as are entries whose
                            // action_type is neither "button" nor "text".
                            if (!TextUtils.isEmpty(action_title)) {
                                Intent intentAction;
                                PendingIntent contentDummy;
                                // A plain button starts NotificationActionInvokerService directly;
                                // setting the package keeps the intent explicit to this app.
                                if (action_type.equalsIgnoreCase("button")) {

                                    intentAction = createActionIntent(context, NotificationActionInvokerService.class, notiId, pendingId, action_type, catId, action, action_id, actionPayload, message, cidMsg, notificationCount, redirectTo);
                                    intentAction.setPackage(context.getPackageName());
                                    // The request code comes from the current time plus the
                                    // button's index, so buttons built within one millisecond get
                                    // distinct PendingIntents; with a shared code,
                                    // FLAG_UPDATE_CURRENT would overwrite the extras of earlier
                                    // buttons.
                                    contentDummy = PendingIntent.getService(context, Utils.currentTimeMillisInt() + arrayIdx, intentAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                    NotificationCompat.Action actionButtonAction = new NotificationCompat.Action(R.drawable.md_transparent, action_title, contentDummy);

                                    builder.addAction(actionButtonAction);
                                } else if (action_type.equalsIgnoreCase("text")) {
                                    String bundleMsg = bundle.getString("payload", "");
                                    intentAction = buildActionIntent(context, pendingId, action_title, bundleMsg, cidMsg, edit_text_hint, action, catId, message, notificationCount, notiId, action_type, action_id, actionPayload, redirectTo);
                                    PendingIntent textContentDummy = createServicePendingIntent(context, intentAction, arrayIdx);
                                    // inline reply field keyed "et_key"
                                    RemoteInput remoteInput = new RemoteInput.Builder("et_key").setLabel(edit_text_hint).build();
                                    // Generated replies are disabled, so the system does not offer
                                    // its own suggested replies for this field.
                                    NotificationCompat.Action textAction = new NotificationCompat.Action.Builder(R.drawable.md_transparent, action_title, textContentDummy).addRemoteInput(remoteInput).setAllowGeneratedReplies(false).build();
                                    builder.addAction(textAction);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }

            }


            if (notificationManager != null) {

                // Posting with tag and id from pendingId keeps each push as a separate
                // notification rather than replacing the last one.
                notificationManager.notify(String.valueOf(pendingId), pendingId, builder.build());
            }

            // The badge shows the same unclicked count used for the notification number.
            setAppIconBadge(context, notificationCount);
        }

    }

    /**
     * Builds the intent shared by every notification action, carrying the notification ids, action
     * identity and the context a handler needs to act on the tap. cls chooses whether it targets a
     * service or an activity; callers decide how to wrap it in a PendingIntent.
     */
    public static Intent createActionIntent(Context context, Class<?> cls, String notiId, int pendingId, String action_type, String catId, String action, String action_id, String actionPayload, String message, String cidMsg, int notificationCount, String redirectTo) {
        Intent intentAction;
        intentAction = new Intent(context, cls);
        intentAction.putExtra("noti_id", notiId);
        intentAction.putExtra("nid", pendingId);
        intentAction.putExtra("action_type", action_type);
        intentAction.putExtra("catId", catId);
        intentAction.putExtra("action", action);
        intentAction.putExtra("action_id", action_id);
        // "action_data" here holds this button's single payload string, already matched by
        // action_id, not the raw JSON array that used the same key in the push bundle.
        intentAction.putExtra("action_data", actionPayload);
        intentAction.putExtra("message", message);
        intentAction.putExtra("cid", cidMsg);
        intentAction.putExtra("numberOfNotifications", notificationCount);
        intentAction.putExtra("redirectTo", redirectTo);
        return intentAction;
    }

    /**
     * Returns the compat manager that checkNotificationPermission uses to test whether the user
     * allows notifications.
     */
    public static NotificationManagerCompat getNotificationHelper(Context context) {
        return NotificationManagerCompat.from(context);
    }

    /**
     * Chooses the target for a text-input action by SDK level: an activity with extra title,
     * description and hint extras before Android 7, otherwise the same service target as a plain
     * button.
     */
    public static Intent buildActionIntent(Context context, int pendingId, String action_title, String bundleMsg, String cidMsg, String edit_text_hint, String action, String catId, String message, int notificationCount, String notiId, String action_type, String action_id, String actionPayload, String redirectTo) {
        // Before Android 7 the shade has no inline reply: the action opens the dialog that asks for the text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // NEW_TASK is required because this activity is started from a notification
            // PendingIntent, outside any existing task.
            return createActionIntent(context, DialogThemeNotificationActionActivity.class, notiId, pendingId, action_type, catId, action, action_id, actionPayload, message, cidMsg, notificationCount, redirectTo)
                    .putExtra("title", action_title).putExtra("description", bundleMsg).putExtra("hint", edit_text_hint).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return createActionIntent(context, NotificationActionInvokerService.class, notiId, pendingId, action_type, catId, action, action_id, actionPayload, message, cidMsg, notificationCount, redirectTo);
    }

    /**
     * Wraps an action intent from buildActionIntent; the SDK test mirrors buildActionIntent's, so
     * an activity intent gets getActivity and a service intent gets getService. Adding index to
     * the time-based request code keeps several actions of one notification distinct.
     */
    public static PendingIntent createServicePendingIntent(Context context, Intent intentAction, int index) {
        intentAction.setPackage(context.getPackageName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before Android 7 no reply text is filled in, so this PendingIntent can stay
            // immutable.
            return PendingIntent.getActivity(context, Utils.currentTimeMillisInt() + index, intentAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Mutable: the inline reply's text is filled into this intent when it is sent.
        return PendingIntent.getService(context, Utils.currentTimeMillisInt() + index, intentAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Shows a two-button dialog asking the user to enable notifications; the positive button opens
     * the app's notification settings screen and cancel only dismisses. It is reached with the
     * Activity passed to maybePromptEnableNotifications.
     */
    public static void showEnableNotificationsDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.my_dialog_layout);
        TextView msgTextView = dialog.findViewById(R.id.messageText);
        TextView negativeBtnView = dialog.findViewById(R.id.negativeBtn);
        TextView positiveBtnView = dialog.findViewById(R.id.positiveBtn);
        // The message ends with the app name, and the three text views get fonts loaded from
        // assets on each call.
        msgTextView.setText(context.getResources().getString(R.string.notification_enabler_msg) + " " + context.getResources().getString(R.string.app_name));
        msgTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Montserrat_Light.ttf"));
        positiveBtnView.setText(context.getResources().getString(R.string.settingsStr));
        negativeBtnView.setText(context.getResources().getString(R.string.cancelStr));

        negativeBtnView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Montserrat_Medium.ttf"));
        positiveBtnView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Montserrat_Medium.ttf"));

        negativeBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positiveBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package and uid extras identify which app's settings to open on releases
                // that read them under these keys.
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                context.startActivity(intent);
                // Dismissing after starting settings means returning to the app does not show the
                // dialog again.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Presents an in-app event: optionally a dialog activity with vibration and sound, then, only
     * while SessionState reports the session inactive, a system notification chosen by type. Types
     * 10, 12, 13 and 14 treat description as a cid to look up; counters in SessionState make
     * repeated calls roll into a single summary.
     */
    public static void dispatchNotification(Context context, String title, String description,
                                            int type, int id, boolean isFreshInstall, String cid) {
        // The dialog shows when the popup setting is on, or for ids 0, 9006, 9008 and 265 whatever
        // the setting.
        if (DbManager.getInstance().getDeviceBooleanFlag(SessionState.getInstance().getDeviceId(context), "settings_table", "popup_settings", true) || id == 0 || id == 9006 || id == 9008 || id == 265) {

            // Vibration and sound play only for isFreshInstall calls with their settings enabled;
            // other calls show the dialog silently.
            if (DbManager.getInstance().getDeviceBooleanFlag(SessionState.getInstance().getDeviceId(context), "settings_table", "vibrate_settings", true) && isFreshInstall) {

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(200);
                }
            }

            if (DbManager.getInstance().getDeviceBooleanFlag(SessionState.getInstance().getDeviceId(context), "settings_table", "sound_settings", true) && isFreshInstall) {

                try {
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notificationSound);
                    if (r != null) {
                        r.play();
                    } else {
                        // When no default ringtone is available, a raw resource named "tone" is
                        // looked up by name and played instead.
                        MediaPlayer mp = MediaPlayer.create(context, context.getResources().getIdentifier("tone", "raw", context.getPackageName()));
                        mp.start();
                    }

                } catch (Exception e) {
                    Utils.logException(e, "sendNotification", "NotificationHandler");
                }
            }


            // NEW_TASK lets a non-activity context start the dialog; MULTIPLE_TASK is added only
            // while the session is inactive.
            Intent mainIntent = new Intent(context, DialogThemeActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!SessionState.getInstance().isActive())
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mainIntent.putExtra("title", title);
            mainIntent.putExtra("description", description);
            // cid is attached only when non-empty, so receivers see a missing extra instead of an
            // empty string.
            if (cid != null && !cid.equals(""))
                mainIntent.putExtra("cid", cid);
            mainIntent.putExtra("type", type);
            mainIntent.putExtra("id", id);


            // With an Activity context the dialog is started for a result under request code id;
            // any other context fails the cast and the catch starts it normally.
            try {
                ((Activity) context).startActivityForResult(mainIntent, id);

            } catch (Exception e) {
                context.startActivity(mainIntent);
            }


        }


        // The notification side effects below run only when the session is inactive, independent
        // of whether the dialog was shown.
        if (!SessionState.getInstance().isActive()) {

            if (type == 12 || type == 13) {

                // Ids 9008 and 265 skip the download summary for these types.
                if (id != 9008 && id != 265) {
                    DataVO dvo = Utils.findDataByCid(description, true);
                    if (dvo != null) {

                        String msg;


                        String titlename = Utils.getJsonStringFromUTF8(dvo.getTitle());
                        // The line text is built only for titles containing "Complete"; other
                        // titles leave it empty.
                        if (title.contains("Complete")) {
                            msg = titlename + " " + dvo.getOptionalName() + " " + context.getResources().getString(R.string.content_synced_successfull);


                        } else {
                            msg = "";
                        }
                        // The page-size counter counts these notifications across calls, and the
                        // summary switches form once it passes 1.
                        SessionState.getInstance().setPageSize(SessionState.getInstance().getPageSize() + 1);
                        int pagesize = SessionState.getInstance().getPageSize();

                        // First call: pagesize 1, the summary shows this item's line and opens it
                        // by cid. Second call: pagesize 2, the text becomes "2" plus the localized
                        // downloaded text, with no cid so the list opens.
                        if (pagesize > 1) {
                            showSummaryNotification(null, context, title, pagesize + " " + context.getResources().getString(R.string.contents_downloaded), pagesize, false, false, id);
                        } else {
                            showSummaryNotification(dvo.getCid(), context, title, msg, pagesize, false, false, id);
                        }
                    }
                }

            }

            if (type == 10) {
                // For type 10 a missing cid posts nothing.
                DataVO dvo = Utils.findDataByCid(description, true);
                if (dvo == null) {
                    return;
                }
                String titlename = Utils.getJsonStringFromUTF8(dvo.getTitle());
                // Same pattern as types 12 and 13 but with the page-index counter: index 1 titles
                // the notification with the item name, and index 3 shows "3" plus the
                // received-contents text.
                SessionState.getInstance().setPageIndex(SessionState.getInstance().getPageIndex() + 1);
                int pageindex = SessionState.getInstance().getPageIndex();
                if (pageindex > 1) {
                    showSummaryNotification(null, context, pageindex + " " + context.getResources().getString(R.string.new_contents_recieved), context.getResources().getString(R.string.open_content), pageindex, false, false, id);
                } else {
                    showSummaryNotification(dvo.getCid(), context, titlename, context.getResources().getString(R.string.open_content), pageindex, false, false, id);
                }

            }

            // Reminder type: a numeric description is looked up and described with its title and
            // speaker; any exception in that path, including a failed parse, falls back to showing
            // title and description as given. The retry counter rises once on either path.
            if (type == 14) {
                try {
                    // a non-numeric description is shown as plain text below
                    Integer.parseInt(description);
                    DataVO dvo = Utils.findDataByCid(description, true);
                    String titlename = Utils.getJsonStringFromUTF8(dvo.getTitle());
                    SessionState.getInstance().setRetryCount(SessionState.getInstance().getRetryCount() + 1);
                    showSummaryNotification(dvo.getCid(), context, title, context.getResources().getString(R.string.remindermessage) + " " + titlename + " " + context.getResources().getString(R.string.author) + ":" + dvo.getSpeaker(), 1, false, false, id);

                } catch (Exception e) {
                    SessionState.getInstance().setRetryCount(SessionState.getInstance().getRetryCount() + 1);
                    showSummaryNotification(null, context, title, description, 1, false, false, id);
                }
            }

            if (type == 11) {
                String titlename = Utils.getJsonStringFromUTF8(description);
                if (context.getResources().getString(R.string.broadcastmessage).equals(title) && id == 0) {
                    showSummaryNotification(null, context, title, titlename, 1, false, false, id);
                }
            }

        }

    }


    /**
     * Posts or updates a summary notification under the caller's id, which also serves as the
     * PendingIntent request code, so each id keeps one notification whose tap target is refreshed
     * on every call. Tapping opens ListActivity; cid, isFreshInstall and isRoutine are otherwise
     * unused.
     */
    public static void showSummaryNotification(String cid, Context context, String title, String msg, int number, boolean isFreshInstall, boolean isRoutine, int id) {
        // An id of 0 posts nothing.
        if (id != 0) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder supplies a base notification whose public fields are then set directly:
            // icon by SDK level, ticker, time, number and auto-cancel.
            Notification notification = new NotificationCompat.Builder(context, "112")
                    .setSmallIcon(R.drawable.icon).setTicker("")
                    .setWhen(System.currentTimeMillis()).build();

            if (notification != null) {
                if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
                    notification.icon = R.drawable.notification_icon;
                } else {
                    notification.icon = R.drawable.icon;
                }


                notification.tickerText = context.getResources().getString(
                        R.string.new_alerts)
                        + " "
                        + context.getResources().getString(
                        R.string.app_name);
                notification.when = System.currentTimeMillis();
                notification.number = number;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                Intent intent = new Intent(context, ListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Only a single-item summary (number 1 with a cid) tells the list which item to
                // open; summaries of several items open the plain list.
                if (cid != null && number == 1) {
                    intent.putExtra("activitytolaunch", cid);
                }

                intent.setPackage(context.getPackageName());

                notification.contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (notificationManager != null) {
                    notificationManager.notify(id, notification);
                }
            }
        }
    }


    /**
     * Posts a reminder that opens the splash screen with a fresh task; for message_index 1 it also
     * carries the app id, payload and reminder origin. Each reminder gets a new notification id
     * from a counter in default preferences, so reminders stack instead of replacing each other.
     */
    public static void showReminderNotification(Context context, String title, String message, String app_id, String payload, int message_index) {

        Intent appIntent = new Intent(context, SplashScreenActivityNew.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (message_index == 1) {
            appIntent.setAction("shortcut_open_microapp");
            appIntent.putExtra("shortcut_app_id", app_id);
            appIntent.putExtra("shortcut_click", true);
            appIntent.setAction(Intent.ACTION_VIEW);
            appIntent.putExtra("from", "Reminder");

            appIntent.putExtra("payload", payload);
        }
        TaskStackBuilder s = TaskStackBuilder.create(context);
        s.addParentStack(SplashScreenActivityNew.class);
        s.addNextIntent(appIntent);
        // A time-based request code keeps each reminder's tap intent separate from earlier ones.
        PendingIntent pappIntent = s.getPendingIntent(Utils.currentTimeMillisInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "113");
        builder
                .setSmallIcon(R.drawable.notification_icon).setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pappIntent)
                .setTicker("")
                .setWhen(System.currentTimeMillis());


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The counter is read, incremented and applied; apply updates the in-memory preferences at
        // once, so the read on the notify line already sees the new value. Stored 4 becomes 5, and
        // the reminder is posted as id 5.
        int noti_id = sharedPreferences.getInt(
                "noti_id", 0);

        SharedPreferences.Editor shared_editor = sharedPreferences.edit();
        shared_editor.putInt("noti_id", noti_id + 1);
        shared_editor.apply();

        if (notificationManager != null)
            notificationManager.notify(sharedPreferences.getInt("noti_id", 0), builder.build());


    }

    /**
     * Same three manufacturer broadcasts as clearBadgeCount but with the given count; devices
     * matching none of them get no badge, and failures are logged and swallowed.
     */
    public static void setAppIconBadge(Context context, int badgeCount) {

        String launcherClassName = Utils.getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        try {
            Intent localIntent;

            if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
                localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                localIntent.putExtra("badge_count", badgeCount);
                localIntent.putExtra("badge_count_package_name", context.getPackageName());
                localIntent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(localIntent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("sony")) {
                localIntent = new Intent();
                localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
                // Here the show flag is true, so this launcher displays the count string instead
                // of hiding the badge.
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
                localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(localIntent);
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("htc")) {
                localIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                localIntent.putExtra("packagename", context.getPackageName());
                localIntent.putExtra("count", badgeCount);
                context.sendBroadcast(localIntent);
                localIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                localIntent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(context.getPackageName(), launcherClassName).flattenToShortString());
                localIntent.putExtra("com.htc.launcher.extra.COUNT", badgeCount);
                context.sendBroadcast(localIntent);
            }
        } catch (Exception e) {
            Utils.logException(e, "setAppIconNotificationBadge", context.getClass().getSimpleName());
        }
    }


    /**
     * Entry point for in-app events: refreshes the visible list instead of notifying when that is
     * enough, otherwise passes every argument unchanged to dispatchNotification.
     */
    public static void routeNotification(Context context, String title, String description,
                                         int type, int id, boolean isFreshInstall, String cid) {

        String activeActivity = Utils.getTopActivityClassName(context);
        // The refresh path needs all four conditions: session ready, ListActivity on top, type 10
        // and refresh allowed. The top activity name is checked only after isReady passes and must
        // then be non-null.
        if (SessionState.getInstance().isReady() && activeActivity.equalsIgnoreCase(ListActivity.class.getName()) && type == 10 && SessionState.getInstance().canRefreshList()) {
            // The local "refresh_view" broadcast replaces the whole notification path, so no
            // dialog, sound or summary occurs for this event.
            Utils.sendLocalBroadcast("refresh_view", context, null);
        } else {
            dispatchNotification(context, title, description, type, id, isFreshInstall, cid);
        }

    }

}
