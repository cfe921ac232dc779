/*
 * Holds app-wide state in public static fields: mutable flags that other code reads and writes,
 * fixed notification channel names, length settings, and the stored token. Nothing here guards
 * access, so every caller shares the same values for the life of the process. Two values are fixed
 * once, when the class first loads: the storage root and the splash deadline. Setting the token
 * through setCurrentCid also asks the download queue singleton to move that token's download
 * forward, so callers who want that must use the setter rather than assign the field.
 */
package app.config;

import android.os.Environment;
import android.os.SystemClock;

import app.build.BuildFlags;
import app.download2.DownloadQueueManager;

/**
 * Shared constants and flags, plus the stored device token.
 */
public abstract class StoragePaths {
    public static int bufferSize = 256;

    /**
     * Read once at class load, so it keeps the storage root as it was at that moment.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    /**
     * Null until setCurrentCid assigns it; getOpenedCid returns it unchanged.
     */
    public static String deviceToken;
    public static String emptyText = "";
    /**
     * Copied from BuildFlags.debug when the class loads, so a later change to either value does
     * not reach the other.
     */
    public static boolean debugEnabled = BuildFlags.debug;
    public static boolean syncEnabled = false;
    public static boolean reminderEnabled = false;
    public static boolean offlineMode = false;
    public static boolean trialActive = false;
    public static boolean notificationsEnabled = false;
    /**
     * Uses milliseconds since boot, fixed at class load. If the class loads at 12000 ms, the
     * deadline is 17000 ms, five seconds after first use of this class rather than after app
     * start.
     */
    public static final long splashDeadline = SystemClock.elapsedRealtime() + 5000;
    public static final String[] freeEmailDomains = new String[]{"gmail", "yahoo", "rediffmail", "hotmail", "outlook", "ymail"};
    public static int typeFirst = 1;
    public static int typeSecond = 2;
    public static final CharSequence pushChannelName = "Push Notifications";
    public static final CharSequence localChannelName = "Local Notifications";
    public static final CharSequence reminderChannelName = "Local Notifications For Reminders";
    public static final CharSequence nonceMarker = "<@DHQ_NONCE@>";
    public static boolean notificationsPaused = false;
    public static boolean reminderScheduled = false;
    public static int shortCodeLength = 22;
    public static int codeLength = 32;
    public static int longCodeLength = 42;
    // Keys of the tags a download task carries: the content id and its request.
    public static final int TAG_REQUEST = 1;
    public static final int TAG_CID = 2;
    public static final String supportUrl = "https://helpdesk.example/newticket";
    /**
     * Null until setCurrentZip is called.
     */
    public static String currentZip;
    public static String auditUrl;
    public static boolean refreshInProgress = false;
    public static boolean tokenValid = false;
    public static boolean tokenExpired = false;
    public static boolean isTokenRefreshing = false;
    public static boolean isGridUpdated = false;
    public static boolean isMetaUpdated = false;
    public static boolean isViewIntent = false;
    public static boolean downloadsComplete = false;
    public static boolean appMetaLoaded = false;
    public static boolean sessionTimedOut = false;
    public static boolean showSplash = true;
    public static boolean logoutInProgress = false;
    public static boolean contentFetched = false;
    public static boolean skipMpinCheck = false;
    public static boolean skipResume = false;
    public static boolean showMpinAfterLogin = false;
    public static boolean shouldShowPasscode = false;
    public static boolean finishAllOnBack = false;
    public static boolean pickerActive = false;
    public static boolean resultReceived = false;
    public static boolean activityResultReturned = false;

    /**
     * Returns the OEM brand identifiers.
     */
    public static String[] getOemBrands() {
        // Builds a new array on each call, so a caller can change the result without affecting
        // later calls.
        return new String[]{"xiaomi", "oppo", "vivo", "letv", "honor"};
    }

    /**
     * Returns the build variant suffixes.
     */
    public static String[] getBetaSuffixes() {
        // Also a new three-entry array on each call.
        return new String[]{"", "_beta", "_dev"};
    }

    /**
     * Records the package (zip) the user has open.
     */
    public static void setCurrentZip(String zipName) {
        // Stores the value as given; passing null clears it.
        currentZip = zipName;
    }

    /**
     * Returns the device token.
     */
    public static String getOpenedCid() {
        // Null if setCurrentCid has not run yet or was last given null.
        return deviceToken;
    }

    /**
     * Sets the device token and, when not null, passes it on to the download queue.
     *
     * @param token The device token.
     */
    public static void setCurrentCid(String token) {
        // Assigned before the null check, so passing null clears the stored token but skips the
        // queue call.
        deviceToken = token;
        if (token != null) {
            DownloadQueueManager.getInstance().prioritizeDownload(deviceToken);
        }

    }
}
