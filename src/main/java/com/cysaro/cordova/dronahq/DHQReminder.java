/*
 * Lets JavaScript in a Cordova web view add, edit, delete and read local reminders, each stored as
 * a database row through DbManager and fired by WorkManager running NotifyWork. execute hands
 * every call to the Cordova thread pool, where a switch on the action name reads positional
 * arguments, prefixes the caller's identifier with the current app id from
 * ActionButtonWebview.dbCategoryId, and replies through the CallbackContext with a JSON success or
 * error object. Adding and editing parse the reminder date, turn it into a delay from now and pass
 * it to scheduleOrUpdateReminder, which enqueues a one-time or periodic request under the prefixed
 * identifier as a unique work name. Deleting cancels that unique work and removes the rows. The
 * helpers read the context field, which each pooled run sets first, so they work only after
 * execute has run.
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.reminder.NotifyWork;
import com.cysaro.dronalite.vo.ReminderModel;

import app.adapter.WlAdapter;
import app.db.DbManager;
import app.core.SessionState;
import app.net.tasks.ApiClient;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose actions are addReminder, editReminder, deleteReminder, deleteAllReminders,
 * getAllReminders and getReminder; error results use error_code 1 for a missing or duplicate
 * reminder and -1 for a bad date, a past time or any thrown exception.
 */
public class DHQReminder extends CordovaPlugin {

    public static final String HEADERS_KEY = "headers";
    public final static String TAG = "DHQReminder";
    private SessionState session;
    private WlAdapter wlAdapter;
    private ApiClient mClient;
    private boolean doubleBackToExitPressedOnce = false;
    private boolean isDeepingLinkingEnabled = false;
    /**
     * Holds the Cordova activity, reassigned at the start of each pooled run;
     * scheduleOrUpdateReminder and deleteReminder pass it to WorkManager.getInstance.
     */
    private Context context;

    public static boolean isGPSPopupInProgress = false;
    public static boolean isGetLocationInProgress = false;
    public static boolean isGetLastLocationInProgress = false;
    private ArrayList<CallbackContext> arrCallbackContextGPS = new ArrayList<CallbackContext>();

    private ArrayList<CallbackContext> arrCallbackContextLocation = new ArrayList<CallbackContext>();
    private ArrayList<CallbackContext> arrCallbackContextLastLocation = new ArrayList<CallbackContext>();

    /**
     * Returns true at once for every action, before the work is done; the result reaches
     * JavaScript only when the pooled task calls success or error on callbackContext, and an
     * action name matching no case gets no reply.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Must come before any case runs, because the scheduling and cancelling
                    // helpers below read this field.
                    context = cordova.getActivity();

                    Utils.logMessage("e", "Kestrel called from Javascript:", action);
                    String identifier, title, body, date, repeat;
                    int action_type;
                    String payload;
                    switch (action) {

                        case "addReminder":
                            try {
                                // Arguments are positional: 0 identifier, 1 title, 2 body, 3 date,
                                // 4 repeat code, 5 payload, 6 action type; optString yields an
                                // empty string and optInt yields 0 for a missing index.
                                identifier = args.optString(0);
                                title = args.optString(1);
                                body = args.optString(2);
                                date = args.optString(3);
                                repeat = args.optString(4);
                                payload = args.optString(5);
                                action_type = args.optInt(6);
                                // The stored id joins the app id and the caller's identifier with
                                // an underscore, so app "42" and identifier "water" give
                                // "42_water"; two apps may reuse an identifier without clashing.
                                String app_id = ActionButtonWebview.dbCategoryId;
                                String internal_identifier = app_id + "_" + identifier;

                                // Adding never overwrites: an existing row under the same
                                // composite id ends here with error_code 1.
                                if (DbManager.getInstance().getReminder(internal_identifier) != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_message", "Reminder already exist");
                                    callbackContext.error(result);
                                } else {

                                    // The pattern carries no zone, so the text is read in the
                                    // device's default time zone; "2030-01-15T09:30:00" means
                                    // 09:30 local time.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    try {

                                        Date remDate = sdf.parse(date);
                                        if (remDate != null) {

                                            long dateInMillis = remDate.getTime();
                                            long currentTimeInMillis = System.currentTimeMillis();

                                            // Only a strictly future moment is scheduled; a time
                                            // equal to or before now is rejected with error_code
                                            // -1, which keeps the delay below positive.
                                            if (dateInMillis > currentTimeInMillis) {

                                                // These keys form the input data that WorkManager
                                                // hands to NotifyWork when the reminder fires.
                                                Data.Builder reminderInputData = new Data.Builder();

                                                reminderInputData.putString("title", title);
                                                reminderInputData.putString("subtitle", body);
                                                reminderInputData.putString("hidden_payload", payload);
                                                reminderInputData.putInt("action_type", action_type);
                                                reminderInputData.putString("shortcut_app_id", app_id);

                                                Data inputData = reminderInputData.build();
                                                // Milliseconds from now to the reminder; a date 90
                                                // seconds ahead gives a delay of 90000, used as the
                                                // initial delay of the first run.
                                                long delay = dateInMillis - currentTimeInMillis;

                                                ReminderModel reminderModel;
                                                reminderModel = new ReminderModel(internal_identifier, title, body, date, repeat, payload, action_type);

                                                // The row is written first and the work enqueued
                                                // after it; both use internal_identifier, which is
                                                // what later edit, delete and get calls look up.
                                                DbManager.getInstance().insertReminder(reminderModel);

                                                scheduleOrUpdateReminder(delay, repeat, internal_identifier, inputData);

                                                JSONObject result = new JSONObject();
                                                // Success replies carry both "success" and "Success"
                                                // set to 0, together with a message.
                                                result.put("success", 0);
                                                result.put("Success", 0);
                                                result.put("message", "Reminder added successfully");
                                                callbackContext.success(result);
                                            } else {
                                                JSONObject result = new JSONObject();
                                                result.put("error_code", -1);
                                                result.put("error_message", "Reminder time is in the past");
                                                callbackContext.error(result);
                                            }
                                        }
                                    } catch (ParseException e) {

                                        // A date string that does not fit the pattern lands here;
                                        // the parser's message is passed back, or "Exception" when
                                        // it has none.
                                        JSONObject result = new JSONObject();
                                        result.put("error_code", -1);
                                        result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                        callbackContext.error(result);
                                    }
                                }

                            } catch (Exception e) {

                                // Any other failure in this case, such as a JSON or database
                                // error, is reported with error_code -1 and logged.
                                JSONObject result = new JSONObject();
                                result.put("error_code", -1);
                                result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                callbackContext.error(result);
                                Utils.logException(e, "addReminder", "DHQReminder");
                            }


                            break;

                        // Takes the same seven arguments as addReminder, but the check is
                        // inverted: the reminder must already exist, otherwise the reply is
                        // error_code 1 "No reminder found".
                        case "editReminder":

                            try {
                                identifier = args.optString(0);
                                title = args.optString(1);
                                body = args.optString(2);
                                date = args.optString(3);
                                repeat = args.optString(4);
                                payload = args.optString(5);
                                action_type = args.optInt(6);
                                String app_id = ActionButtonWebview.dbCategoryId;
                                String internal_identifier = app_id + "_" + identifier;

                                if (DbManager.getInstance().getReminder(internal_identifier) != null) {

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    try {

                                        Date remDate = sdf.parse(date);
                                        if (remDate != null) {

                                            long dateInMillis = remDate.getTime();
                                            long currentTimeInMillis = System.currentTimeMillis();

                                            if (dateInMillis > currentTimeInMillis) {

                                                Data.Builder reminderInputData = new Data.Builder();

                                                reminderInputData.putString("title", title);
                                                reminderInputData.putString("subtitle", body);
                                                reminderInputData.putString("hidden_payload", payload);
                                                reminderInputData.putInt("action_type", action_type);
                                                reminderInputData.putString("shortcut_app_id", app_id);

                                                Data inputData = reminderInputData.build();
                                                long delay = dateInMillis - currentTimeInMillis;

                                                ReminderModel reminderModel;
                                                reminderModel = new ReminderModel(internal_identifier, title, body, date, repeat, payload, action_type);

                                                // Overwrites the stored row; the following call
                                                // replaces the queued work of the same unique name,
                                                // so the old schedule does not keep running beside
                                                // the new one.
                                                DbManager.getInstance().updateReminder(reminderModel);

                                                scheduleOrUpdateReminder(delay, repeat, internal_identifier, inputData);

                                                JSONObject result = new JSONObject();
                                                result.put("success", 0);
                                                result.put("Success", 0);
                                                result.put("message", "Reminder updated successfully");
                                                callbackContext.success(result);
                                            } else {
                                                JSONObject result = new JSONObject();
                                                result.put("error_code", -1);
                                                result.put("error_message", "Reminder time is in the past");
                                                callbackContext.error(result);
                                            }
                                        }
                                    } catch (ParseException e) {

                                        JSONObject result = new JSONObject();
                                        result.put("error_code", -1);
                                        result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                        callbackContext.error(result);
                                    }
                                } else {

                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_message", "No reminder found");
                                    callbackContext.error(result);
                                }

                            } catch (Exception e) {

                                // A nested try so that a failure while building or sending the
                                // error reply is still logged rather than thrown out of the pooled
                                // task.
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", -1);
                                    result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                    callbackContext.error(result);
                                    Utils.logException(e, "editReminder", "DHQReminder");
                                } catch (Exception er) {
                                    Utils.logException(er, "execute() run()", "Kestrel");
                                }
                            }

                            break;

                        case "deleteReminder":

                            try {

                                // Only the identifier is read; the composite id is built the same
                                // way as when the reminder was added.
                                identifier = args.optString(0);

                                String app_id = ActionButtonWebview.dbCategoryId;
                                String id = app_id + "_" + identifier;

                                if (DbManager.getInstance().getReminder(id) != null) {

                                    // The row is removed and the work under the same name
                                    // cancelled; the id always contains an underscore, so it is
                                    // never empty and the cancel-all branch of deleteReminder is
                                    // not taken from here.
                                    DbManager.getInstance().deleteReminder(id);
                                    deleteReminder(id);

                                    JSONObject result = new JSONObject();
                                    result.put("success", 0);
                                    result.put("Success", 0);
                                    result.put("message", "Reminder removed successfully");
                                    callbackContext.success(result);

                                } else {

                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_message", "Can’t delete reminder (No reminder found)");
                                    callbackContext.error(result);
                                }

                            } catch (Exception e) {

                                try {
                                    // Unlike the other cases, the error reply here is the bare
                                    // number -1 rather than a JSON object.
                                    callbackContext.error(-1);
                                    Utils.logException(e, "addReminder", "DHQReminder");
                                } catch (Exception er) {
                                    Utils.logException(er, "execute() run()", "Kestrel");
                                }
                            }

                            break;

                        case "deleteAllReminders":

                            try {

                                String app_id = ActionButtonWebview.dbCategoryId;
                                // Fetches every stored reminder of the current app, so that each
                                // one's work can be cancelled before the rows are removed.
                                ArrayList<ReminderModel> arrReminder = DbManager.getInstance().getRemindersById(app_id);

                                for (int i = 0; i < arrReminder.size(); i++) {
                                    ReminderModel reminderModel = arrReminder.get(i);
                                    // Cancels by each stored composite id; a row whose id is empty
                                    // would make deleteReminder cancel all of the app's
                                    // WorkManager work.
                                    deleteReminder(reminderModel.getId());
                                }

                                // Removes all rows of this app in one call keyed by the app id;
                                // success is reported even when there were no reminders to remove.
                                DbManager.getInstance().deleteReminder2(app_id);

                                JSONObject result = new JSONObject();
                                result.put("success", 0);
                                result.put("Success", 0);
                                result.put("message", "Reminders removed successfully");
                                callbackContext.success(result);
                            } catch (Exception e) {

                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", -1);
                                    result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                    callbackContext.error(result);
                                    Utils.logException(e, "deleteAllReminder", "DHQReminder");
                                } catch (Exception er) {
                                    Utils.logException(er, "execute() run()", "Kestrel");
                                }
                            }

                            break;

                        case "getAllReminders":

                            try {

                                String app_id = ActionButtonWebview.dbCategoryId;
                                JSONArray jsonArray = new JSONArray();
                                ArrayList<ReminderModel> arrReminder = DbManager.getInstance().getRemindersById(app_id);

                                // A null or empty list is reported as error_code 1 "No reminder
                                // found" rather than as an empty array.
                                if (arrReminder != null && arrReminder.size() > 0) {

                                    for (int i = 0; i < arrReminder.size(); i++) {

                                        JSONObject jsonObject1 = new JSONObject();

                                        ReminderModel reminderModel = arrReminder.get(i);

                                        // Strips the app-id prefix and its underscore so the
                                        // caller sees its own identifier: with app id "42",
                                        // "42_water".substring(3) gives "water".
                                        jsonObject1.put("identifier", reminderModel.getId().substring(app_id.length() + 1));
                                        jsonObject1.put("title", reminderModel.getTitle());
                                        jsonObject1.put("description", reminderModel.getDescription());
                                        jsonObject1.put("time", reminderModel.getTime());
                                        jsonObject1.put("repetition", reminderModel.getRepetition());

                                        jsonArray.put(jsonObject1);
                                    }

                                    callbackContext.success(jsonArray);
                                } else {

                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_message", "No reminder found");
                                    callbackContext.error(result);
                                }

                            } catch (Exception e) {

                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", -1);
                                    result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                    callbackContext.error(result);
                                    Utils.logException(e, "getAllReminder", "DHQReminder");
                                } catch (Exception er) {
                                    Utils.logException(er, "execute() run()", "Kestrel");
                                }
                            }

                            break;

                        case "getReminder":

                            try {

                                identifier = args.optString(0);

                                String app_id = ActionButtonWebview.dbCategoryId;
                                String id = app_id + "_" + identifier;

                                ReminderModel reminderModel = DbManager.getInstance().getReminder(id);
                                if (reminderModel != null) {

                                    JSONObject result = new JSONObject();
                                    // Echoes the identifier exactly as the caller passed it, with
                                    // no app-id prefix.
                                    result.put("identifier", identifier);
                                    result.put("title", reminderModel.getTitle());
                                    result.put("description", reminderModel.getDescription());
                                    result.put("time", reminderModel.getTime());
                                    result.put("repetition", reminderModel.getRepetition());
                                    callbackContext.success(result);

                                } else {

                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_message", "No reminder found");
                                    callbackContext.error(result);
                                }

                            } catch (Exception e) {

                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", -1);
                                    result.put("error_message", !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Exception");
                                    callbackContext.error(result);
                                    Utils.logException(e, "getReminder", "DHQReminder");
                                } catch (Exception er) {
                                    Utils.logException(er, "execute() run()", "Kestrel");
                                }
                            }

                            break;

                    }

                } catch (final Exception e) {
                    Utils.logException(e, "execute() run()", "Kestrel");
                }
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Enqueues NotifyWork with the given input data, first firing after delayInMillis, under
     * reminder_id as the unique work name with a REPLACE policy, so scheduling the same id again
     * cancels the pending request instead of adding a second one.
     */
    private void scheduleOrUpdateReminder(long delayInMillis, String repeat, String reminder_id, Data data) {

        // "0", and any value other than the repeat codes "1" to "4" (an omitted repeat included), schedules a
        // single run; the codes take the periodic branch below, whose interval is chosen by the switch.
        if (!repeat.matches("[1-4]")) {
            // No repeat
            OneTimeWorkRequest clearReminder = new OneTimeWorkRequest
                    .Builder(NotifyWork.class)
                    .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
                    .setInputData(data)
                    .build();

            // REPLACE cancels any queued work already under this name, which is how editReminder
            // swaps in the new time for a one-time reminder.
            WorkManager.getInstance(context.getApplicationContext())
                    .beginUniqueWork(reminder_id, ExistingWorkPolicy.REPLACE, clearReminder)
                    .enqueue();

        } else {
            // Repeat
            int repeatOption = 0;

            // Each of the codes that reach this switch sets repeatOption, so the starting value 0
            // never reaches the periodic builder; the result is the period in days.
            switch (repeat) {

                case "1":
                    // Daily
                    repeatOption = 1;
                    break;

                case "2":
                    // Weekly
                    repeatOption = 7;

                    break;

                case "3":
                    // Monthly
                    Calendar calendar = Calendar.getInstance();
                    // Moves the calendar to the first firing moment, now plus the delay, so the
                    // month lengths used below are those of the reminder's own month.
                    calendar.setTimeInMillis(System.currentTimeMillis() + delayInMillis);
                    // Calendar.MONTH is zero-based, so 1 is added to get 1 for January and 12 for
                    // December. The month and day come from the reminder's own date, not from the
                    // moment of scheduling.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int todayDate = calendar.get(Calendar.DAY_OF_MONTH);

                    // The period in days is chosen so that the step after the first firing lands
                    // on the same day of the next month, or on that month's last day when it is
                    // shorter.
                    switch (month) {

                        case 2:
                            // February
                            repeatOption = Utils.isLeapYear() ? 29 : 28;
                            break;

                        // Months with 31 days; for those other than January, the period is 31
                        // unless the day is the 31st and the next month has only 30 days, so March
                        // 31 gets 30 and lands on April 30, while July 31 and December 31 keep 31
                        // because August and January also have 31.
                        case 1:
                        case 3:
                        case 7:
                        case 8:
                        case 10:
                        case 5:
                        case 12:

                            // January is followed by February, so its period depends on the day
                            // and on Utils.isLeapYear().
                            if (month == 1) {
                                // January
                                if (!Utils.isLeapYear()) {

                                    // In a common year, January 1 to 29 gets 31 days; January 30
                                    // gets 29, landing on February 28; January 31 gets 28, also
                                    // landing on February 28.
                                    if (todayDate < 30) {
                                        repeatOption = 31;
                                    } else if (todayDate == 30) {
                                        repeatOption = 29;
                                    } else {
                                        repeatOption = 28;
                                    }

                                } else {

                                    // In a leap year, January 1 to 29 gets 31 days; January 31
                                    // gets 29 and January 30 gets 30, both landing on February 29.
                                    if (todayDate < 30) {
                                        repeatOption = 31;
                                    } else if (todayDate == 31) {
                                        repeatOption = 29;
                                    } else {
                                        repeatOption = 30;
                                    }
                                }
                            } else if (month == 7 || month == 12 || todayDate < 31)
                                repeatOption = 31;
                            else
                                repeatOption = 30;

                            break;

                        default:
                            // The remaining months, April, June, September and November, have 30
                            // days and are followed by a 31-day month, so 30 keeps the day: April
                            // 10 fires again on May 10.
                            repeatOption = 30;
                            break;
                    }

                    break;

                case "4":
                    // Yearly
                    if (Utils.isLeapYear()) {

                        // Unlike the monthly case, the yearly period reads the current date, not
                        // the reminder's first firing date.
                        Calendar cal = Calendar.getInstance();
                        int currentMonth = cal.get(Calendar.MONTH) + 1;
                        int currentDate = cal.get(Calendar.DAY_OF_MONTH);

                        // When Utils.isLeapYear() is true, a date in January or in February before
                        // the 29th still has February 29 ahead, so the year step is 366 days; any
                        // later date gets 365.
                        if (currentMonth == 1 || (currentMonth == 2 && currentDate < 29))
                            repeatOption = 366;
                        else
                            repeatOption = 365;

                    } else
                        repeatOption = 365;

                    break;
            }

            // The periodic interval stays fixed for every later run, so the monthly and yearly
            // lengths worked out above match only the step after the first firing.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest
                    .Builder(NotifyWork.class, repeatOption, TimeUnit.DAYS)
                    .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
                    .setInputData(data)
                    .build();

            // REPLACE cancels the existing periodic work of this name and enqueues the new request
            // with the new delay and data.
            WorkManager.getInstance(context.getApplicationContext())
                    .enqueueUniquePeriodicWork(reminder_id, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        }
    }

    /**
     * A non-empty id cancels only the unique work of that name; an empty id cancels every piece of
     * work the app has queued with WorkManager, reminders or not.
     */
    private void deleteReminder(String id) {
        if (!TextUtils.isEmpty(id))
            WorkManager.getInstance(context).cancelUniqueWork(id);
        else
            WorkManager.getInstance(context).cancelAllWork();
    }

    /**
     * Logs an exception under the tag "DHQReminder-Cordova" with the name of the function that
     * raised it.
     */
    private void handleException(Exception e, String functionName) {
        Utils.logException(e, functionName, "DHQReminder-Cordova");
    }

}
