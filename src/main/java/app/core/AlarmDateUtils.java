/*
 * Formats the current time in GMT with a date pattern read from app resources, and cancels an
 * AlarmManager alarm aimed at a given service class. It also exposes two shared date formats.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.drona5.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AlarmDateUtils
{

    public static SimpleDateFormat isoUtcFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Locale.US keeps day and month names in English, so text in the layout that Date.toString
     * produces parses the same on any device language.
     */
    public static SimpleDateFormat dateToStringFormat =
            new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);


    public static String getCurrentDate(Context _context)
    {
        DateFormat wantedDateFormat = new SimpleDateFormat(_context.getResources().getString(R.string.standard_date_format));
        wantedDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return wantedDateFormat.format(new Date());

    }


    public static void cancelServiceAlarm(Context context, Class cls)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setPackage(context.getPackageName());
        // Cancel matches alarms by intent equality, so the component, the package and request code
        // 0 must match those used when the alarm was set.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        try
        {
            if (alarmManager != null)
            {
                alarmManager.cancel(pendingIntent);
            }
        }
        catch (Exception ex)
        {
            Utils.logException(ex, "cancelAllAlarms", "Utils");
        }
    }


}
