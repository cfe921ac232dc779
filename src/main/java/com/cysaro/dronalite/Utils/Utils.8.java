package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CMSDetailAudioActivity;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.AcessVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.drona5.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.net.tasks.ApiClient;
import dhq__.image.ImageLoader;
import app.db.DbManager;
import app.core.SessionState;
import app.core.NotificationHandler;
import dhq__.storage.StoragePaths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {

    public static final String IS_FIREBASE_OPT_IN_ENABLED = "isFirebaseOptInEnabled";
    public static final String IS_DOWNLOAD_ON_CELLULAR = "isDownloadOnCellular";

    public static void setFirebaseOptIn(SharedPreferences sharedPref, boolean isEnabled){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            // clear() removes every key in this preferences file, not just the opt-in flag, so
            // only the opt-in value is left once commit() returns.
            editor.clear();
            editor.putBoolean(IS_FIREBASE_OPT_IN_ENABLED, isEnabled);
            editor.commit();
        }catch(Exception e){
            Utils.logException(e, "setFirebaseOptInInSharedPreferences", "Utils");
        }

    }

    public static boolean getDownloadOnCellular(Context context, SharedPreferences sharedPref){
        boolean isEnabled = false;
        try{
            // A missing key counts as enabled. The result is false only when it was stored as
            // false or the read threw.
            isEnabled = sharedPref.getBoolean(IS_DOWNLOAD_ON_CELLULAR, true);
        }catch(Exception e){
            Utils.logException(e, "getDownloadOnCellularInSharedPreferences", "Utils");
        }
        return isEnabled;
    }

    public static String getCategoryZipPath2(Context context, String folderCatId, String catId) {
        String s = context.getFilesDir() + "/dhq" + "/ZIPS" + "/cat" + folderCatId + catId + ".zip";
        return s;
    }

    /**
     * The context must be an Activity. Otherwise the cast throws, the exception is swallowed and
     * "hdpi" is returned. Densities without their own case, such as xxxhdpi or tvdpi, fall back to
     * "xhdpi".
     */
    public static String getDensityBucket(Context context) {
        String deviceDensity = "hdpi";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    deviceDensity = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    deviceDensity = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    deviceDensity = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    deviceDensity = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    deviceDensity = "xxhdpi";
                    break;
                default:
                    deviceDensity = "xhdpi";
                    break;
            }
        } catch (Exception e) {
        }

        return deviceDensity;
    }

    public static void openContentFromDeepLink(Context activity, final String cid) {
        try {
            DataVO vo = findDataByCid(cid, true);
            if (vo != null) {
                saveCidInfo(activity, vo);
                openContent(null, vo, -1, activity, false);
            } else {
                Toast.makeText(activity, R.string.no_content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            logException(e, "openContentFromDeepLink", "Utils");
        }
    }

    /**
     * The database is consulted only when asked and the cid row exists. Otherwise the in-memory
     * content list is scanned by index with a case-insensitive match, and null means no match in
     * either place.
     */
    public static DataVO findDataByCid(String cid, boolean shouldCheckInDb) {
        if (shouldCheckInDb && DbManager.getInstance().recordExists(cid, "data", "_cid")) {
            return DbManager.getInstance().getDataByCid(cid);
        } else if (SessionState.getInstance().getContent().getMap().size() > 0) {
            for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
                if (((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid().equalsIgnoreCase(cid)) {
                    return (DataVO) SessionState.getInstance().getContent().getMap().get(i);
                }
            }
        }
        return null;
    }

    public static void openContent2(View view, final DataVO vo, final int position, final Context context, boolean cont2) {
        logMessage("d", "opening content", "position clicked" + position);
        openContentByType(view, vo, position, context, cont2, false, "");
    }

    public static void openContentByType(View view, final DataVO vo, final int position, final Context context, boolean condition, boolean condition2, String contentType) {
        try {
            final String cid = vo.getCid();
            String uid = SessionState.getInstance().getPageTitle();
            String type = vo.getType();
            SessionState.getInstance().setData(vo);
            // With no uid cached in the session, the stored user id for this device is loaded and
            // cached so later opens skip the lookup.
            if (uid == null && DbManager.getInstance().recordExists(SessionState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
                uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context));
                SessionState.getInstance().setPageTitle(uid);
            }

            // Type codes are compared case-insensitively. Anything other than video, pdf or audio
            // goes to the unsupported-file path.
            if (type.equalsIgnoreCase("v")) {

                playDownloadedVideo(cid, uid, vo, context, position);
            } else if (type.equalsIgnoreCase("pdf")) {
                Intent intent = new Intent(context, PdfViewerScreen.class);
                intent.putExtra("position", position);
                intent.putExtra("uid", uid);
                intent.putExtra("cid", cid);
                intent.putExtra("isCascadeQuiz", condition2);
                SessionState.getInstance().setData(vo);
                context.startActivity(intent);
            } else if (type.equalsIgnoreCase("audio")) {
                saveOpenedContentPrefs(context, context.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), cid, "", -1, null);
                context.startActivity(new Intent(context, CMSDetailAudioActivity.class));
            } else {

                openUnsupportedFile(cid, vo, context);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            logException(e, "", "");
        }
    }

    public static void logout(Context context, boolean isDeactivateTrue) {

        // In-memory metadata and pending lists are cleared and cookies dropped before any
        // redirect, so nothing from this session survives into the login screen.
        SessionState.getInstance().getMeta().getCategoryarray().clear();
        SessionState.getInstance().getMeta().getAuthorarray().clear();
        SessionState.getInstance().getMeta().getActionarray().clear();
        SessionState.getInstance().getPendingList().clear();
        ApiClient.logoutRequested =
                true;
        sendLocalBroadcast("clear_cookies", context, null);
        CookieManager.getInstance().removeAllCookies(null);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The login screen is skipped only when this activity is already finishing and is also
            // the top activity. A non-Activity context gets the state cleared but no navigation.
            if (!(activity.isFinishing() && getTopActivityClassName(context).equalsIgnoreCase(context.getClass().getName()))) {
                Intent loginIntent = new Intent(context, DronaLoginActivity.class);
                // The login screen receives either the deactivation flag or the plain logout flag,
                // never both.
                if (isDeactivateTrue == true) {
                    loginIntent.putExtra("user_deactivated", isDeactivateTrue);
                } else {
                    loginIntent.putExtra("logout_user_key", true);
                }
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from login
                // cannot return to signed-in screens.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(loginIntent);
                activity.overridePendingTransition(R.anim.slide_in_left, 0);
                activity.finish();
            }
        }


    }

    public static void sortCategoriesByDisplayIndex(ArrayList<CategoryVO> categoryModelList) {
        Collections.sort(categoryModelList, new Comparator<CategoryVO>() {
            public int compare(CategoryVO c1, CategoryVO c2) {
                // Sorts in ascending order of numeric display index. A non-numeric index throws
                // NumberFormatException out of the sort.
                return (Integer.parseInt(c1.getDisplayIndex()) - Integer.parseInt(c2.getDisplayIndex()));
            }
        });


    }

    public static void sortCategoriesByFavorite(ArrayList<CategoryVO> categoryModelList) {
        Collections.sort(categoryModelList, new Comparator<CategoryVO>() {
            public int compare(CategoryVO c1, CategoryVO c2) {

                // Higher favorite values come first.
                return c2.getMyFavorite() - c1.getMyFavorite();
            }
        });

    }

    public static int counter;
    public static int failureCount;
    public static boolean isLoggedOut;
    public static boolean isDownloadPaused;
    public static boolean isContentReady;
    public static final ArrayList cachedList;

    public static void refreshCategories(Context context, String userId, String from) {

        // Refreshing happens only when seamless data is allowed and the given id is registered in
        // the device table.
        if (Utils.isSeamlessDataAllowed(context) && DbManager.getInstance().recordExists(userId, "user_id_table", "device_id")) {
            // Offline content is loaded first only when the session holds none. The refresh then
            // builds on whatever content is present.
            if (SessionState.getInstance().getContent() == null || SessionState.getInstance().getContent().getMap().size() <= 0) {
                SessionState.getInstance().setContent(new ApiClient(context).getOfflineContent(context));
            }
            SessionState.getInstance().setContent(new ApiClient(context).refreshContent(SessionState.getInstance().getContent(), context, userId));
        }
    }

    public static void getUserProfile(Context context, CallbackContext callbackContext) {

        String deviceId = SessionState.getInstance().getDeviceId(context);
        String accessToken = DbManager.getInstance().getAccessToken(deviceId);
        JSONObject userProfile = new JSONObject();

        try {
            userProfile.put("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
            userProfile.put("name",SessionState.getInstance().getMeta().getUserVO().getName());
            userProfile.put("designation",SessionState.getInstance().getMeta().getUserVO().getDesignation());
            userProfile.put("email",SessionState.getInstance().getMeta().getUserVO().getEmailID());
            userProfile.put("profile_image",SessionState.getInstance().getMeta().getUserVO().getUser_profile_image());
            userProfile.put("is_self_hosted_app",false);


            if(!TextUtils.isEmpty(SessionState.getInstance().getMeta().getUserVO().getUser_group())){
                // The split eats whitespace around each comma, so "sales , ops" gives ["sales",
                // "ops"]. The group key is left out when the user group is empty.
                List<String> user_groups = Arrays.asList(SessionState.getInstance().getMeta().getUserVO().getUser_group().split("\\s*,\\s*"));
                JSONArray group = new JSONArray();
                for(int i=0; i< user_groups.size(); i++){
                    group.put(user_groups.get(i));
                }
                userProfile.put("group",group);
            }


            // The nonce is the first 10 characters of the access token. A shorter token makes
            // substring throw, which ends in the error callback and no profile.
            userProfile.put("nonce", accessToken.substring(0, 10));
            userProfile.put("channel_id",DbManager.getInstance().getChannelId(deviceId, context));

            callbackContext.success(userProfile);

        } catch (Exception e) {
            try {
                DronaHQ.fnSendErrorCallback(1,"Some Error Occured",callbackContext);
            } catch (JSONException jsonException) {
            }
            Utils.logException(e, "getUserProfile", "DronaHQ Plugin");
        }

    }

    public static void openUrl(String url, Context context) {
        String finalUrl = Utils.appendUidToQueryString(url, context);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
        context.startActivity(i);
    }

    public static Bitmap scaleBitmapToSize(Bitmap source, float desiredWidth, float desiredHeight, float sourceWidth, float sourceHeight, int resizeMode) {
        // This computes the height the source would have at the desired width. If that falls
        // short, it scales to the desired height instead, so the result covers both sides. For
        // example, a 200x100 source and a 100x100 target give 50, which is below 100, so it
        // becomes height 100 and width 200. scaleBitmap takes height before width here, as in the
        // other calls.
        float scale = (desiredWidth * sourceHeight) / sourceWidth;

        if (scale < desiredHeight) {
            return scaleBitmap(source, (int) desiredHeight, (int) ((desiredHeight * sourceWidth) / sourceHeight));
        } else {
            return scaleBitmap(source, (int) scale, (int) desiredWidth);
        }
    }

    public static Bitmap scaleBitmapToFit(Bitmap source, float desiredWidth, float desiredHeight, float sourceWidth, float sourceHeight) {
        float scale = (sourceWidth / sourceHeight);
        float scaledHeight = desiredHeight;
        float scaledWidth = desiredWidth;

        // This keeps the aspect ratio and fits inside the target. A 200x100 source (ratio 2) in
        // 100x100 gives height 50 and width 100, and a 100x200 source gives width 50 and height
        // 100.
        if (scale >= desiredWidth / desiredHeight) {
            scaledHeight = (int) (desiredWidth / scale);
        } else {
            scaledWidth = (int) (desiredHeight * scale);
        }

        return scaleBitmap(source, (int) scaledHeight, (int) scaledWidth);
    }

    public static Bitmap scaleBitmapByMode(Bitmap source, float desiredWidth, float desiredHeight, float sourceWidth, float sourceHeight, int resizeMode) {
        float scaledWidth = desiredWidth;
        float scale = sourceWidth / sourceHeight;
        float scaledHeight = (int) (desiredWidth / scale);

        // Only this mode goes through scaleAndCropBitmap. Every other mode scales to the desired
        // width with the height taken from the source ratio.
        if (resizeMode == 677) {
            return scaleAndCropBitmap(source, (int) desiredHeight, (int) desiredWidth, (int) desiredHeight, 700);
        } else {
            return scaleBitmap(source, (int) scaledHeight, (int) scaledWidth);
        }
    }

    public static Bitmap blurBitmap(Context context, Bitmap source) {
        // Calculate dynamic dimensions, since we are using a reduced size to get a blurred version of the bitmap.
        float scale = 0.5f;
        // The blur runs on a half-size copy, so a 1000x600 source comes back as a 500x300 blurred
        // bitmap, not at its original size.
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        // The output starts as a copy of the scaled input so it has the same size and config that
        // the output Allocation needs.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        // A radius of 12 applies to the half-size image, so the blur looks about twice as wide
        // relative to the original.
        theIntrinsic.setRadius(12f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        return outputBitmap;
    }

    // Loads the image at 500x500 on a background thread.
    public static void preloadImage(final Activity activity, final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The fetch size is fixed at 500x500 whatever size the image is later shown at.
                ImageLoader.with(activity).load(url).fetch(500, 500);
            }
        });
    }

    public static void saveNotification(String desc, int id, String title, boolean notiInbox, int notiFlag) {
        NotificationsVO notificationVo = new NotificationsVO();
        notificationVo.setDesc(desc);
        notificationVo.setId("" + id);
        // The timestamp keeps only month and day, for example "Mar 07", with no year or time.
        notificationVo.setTimeStamp(formatDate(new Date(), "MMM dd"));
        notificationVo.setTitle(title);
        notificationVo.setType(notiFlag);

        DbManager.getInstance().saveNotification(notificationVo, notiInbox);
    }

    public static void addPendingAccess(String uid, String cid, Context context) {

        PendingAccessVO pendingAccess = SessionState.getInstance().getPendingAccess();

        if (pendingAccess == null) {
            pendingAccess = new PendingAccessVO();
            SessionState.getInstance().setPendingAccess(pendingAccess);
        }

        AcessVO accessVO = new AcessVO();
        accessVO.setData(uid);
        accessVO.setTimeStamp((String) android.text.format.DateFormat.format(context.getString(R.string.standard_date_format), new Date()));
        accessVO.setAspx(cid);

        // Keys are the map size at insertion as a string: "0", "1", "2" and so on. The insert
        // below uses size - 1, which is the key just added. That only holds while entries are
        // never removed from the middle.
        pendingAccess.getMap().put("" + pendingAccess.getMap().size(), accessVO);
        DbManager.getInstance().insertPendingAccess("" + (pendingAccess.getMap().size() - 1), SessionState.getInstance().getPendingAccess());
    }

    public static String formatDate(Date date, String format) {
        String result = "";
        try {
            // An invalid pattern or null date is swallowed and gives "".
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            result = dateFormat.format(date);
        } catch (Exception e) {
        }

        return result;
    }

    public static void fillMetaVoIfEmpty() {
        try {
            MetaVO metaVO = SessionState.getInstance().getMeta();
            UserRegistrationDetailsVO userVO = metaVO.getUserVO();
            if (userVO == null) {
                SessionState.getInstance().setMeta(DbManager.getInstance().getStoredMeta());
            }
            // && binds tighter than ||. The reload happens when both arrays are empty, or when the
            // user name or email is missing.
            if (metaVO.getCategoryarray().size() == 0 && metaVO.getActionarray().size() == 0 || userVO.getName() == null
                    || userVO.getName().equals("") || userVO.getName().isEmpty() || userVO.getEmailID().isEmpty()) {
                SessionState.getInstance().setMeta(DbManager.getInstance().getStoredMeta());
            }
        } catch (Exception e) {
            logException(e, "fillMetaVoIfEmpty", "Utils");
        }
    }

    public static String getDeviceModel() {
        String deviceModel = android.os.Build.MODEL;
        return deviceModel;
    }

    public static void logException(Exception e, String methodName, String className) {
        try {
            String exceptionString = "Exception in " + methodName + " at " + className + "Exception: " + e.toString();

            Utils.logMessage("e", "Exception Details:", exceptionString);
            if (StoragePaths.isDebugMode) {
                e.printStackTrace();
            }
            // Every logged exception also goes to Crashlytics. A failure there is only logged so
            // logging never throws to the caller.
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e2) {
            Utils.logMessage("e", "Exception Crashlytics:", e2.toString());
        }
    }

    public static String getTimeAgo(Context context, String createdDate) {


        // The label uses only the largest nonzero unit. For example, 90,061,000 ms is 1 d 1 h 1
        // min 1 s and shows as "1" plus the day string. Under one second it gives "".
        long different_1 = getElapsedMillisConverted(createdDate);
        String ans = "";
        try {

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedSeconds = different_1 / secondsInMilli % 60;
            long elapsedMinutes = different_1 / minutesInMilli % 60;
            long elapsedHours = different_1 / hoursInMilli % 24;
            long elapsedDays = different_1 / daysInMilli;


            if (elapsedDays > 0) {
                if (elapsedDays == 1) {
                    ans = elapsedDays + context.getResources().getString(R.string.day_ago);
                } else {
                    ans = elapsedDays + context.getResources().getString(R.string.day_ago1);
                }
            } else if (elapsedHours > 0) {
                if (elapsedHours == 1) {
                    ans = elapsedHours + context.getResources().getString(R.string.hour_ago);
                } else {
                    ans = elapsedHours + context.getResources().getString(R.string.hour_ago1);
                }
            } else if (elapsedMinutes > 0) {
                if (elapsedMinutes == 1) {
                    ans = elapsedMinutes + context.getResources().getString(R.string.min_ago);
                } else {
                    ans = elapsedMinutes + context.getResources().getString(R.string.min_ago1);
                }
            } else if (elapsedSeconds > 0) {
                if (elapsedSeconds == 1) {
                    ans = elapsedSeconds + context.getResources().getString(R.string.sec_ago);
                } else {
                    ans = elapsedSeconds + context.getResources().getString(R.string.sec_ago1);
                }
            }

            // Past 15 days, the relative text is replaced by an absolute date in the form
            // "yyyy-MM-dd HH:mm:ss". Both getYear values count from 1900, so comparing them tells
            // whether the year must be shown.
            if (elapsedDays > 15) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(createdDate);
                Calendar now = Calendar.getInstance();
                int currentYear = now.getTime().getYear();

                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                if (date.getYear() != currentYear) {
                    formatter = new SimpleDateFormat("MMM dd, yyyy");
                }
                String ago = context.getResources().getString(R.string.on);
                ans = ago + " " + formatter.format(date);
            }

        } catch (Exception e) {
            logException(e, "", "");
        }

        return ans;

    }

    public static Intent putCategoryExtras(final Intent intent, CategoryVO categoryVO, boolean isInitialDownload, String folderCatId, int screenType) {
        if (categoryVO != null) {
            intent.putExtra("initialDownload", isInitialDownload);
            // With a folder id, catId holds the folder and the category's own id moves to
            // folderCategoryId. Otherwise catId is the category itself. A null category returns
            // the intent unchanged.
            if (folderCatId != null && !folderCatId.isEmpty()) {
                intent.putExtra("catId", folderCatId);
                intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            } else {
                intent.putExtra("catId", categoryVO.getCategoryId());
            }
            intent.putExtra("isLocalView", true);
            intent.putExtra("title", unescapeUnicode(categoryVO.getName()));
            intent.putExtra("isOpenInBrowser", false);
            intent.putExtra("actionbuttonscreentype", screenType);
        }
        return intent;
    }

    public static void openContentItem(View view, final DataVO vo, final int position, final Context context, boolean isFillerType, boolean isLocalViewType) {
        try {
            String cid = vo.getCid();
            String pageTitle = SessionState.getInstance().getPageTitle();
            String type = vo.getType();
            ApiClient client = new ApiClient(context);
            SessionState.getInstance().setData(vo);

            if (pageTitle == null && DbManager.getInstance().recordExists(SessionState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
                pageTitle = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context));
                SessionState.getInstance().setPageTitle(pageTitle);
            }

            if (type.equalsIgnoreCase("audio")) {
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("text")) {
                // Only text items with the app_noti subtype open anything. Other text subtypes do
                // nothing here.
                if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                    openAppNotification(context, ActionButtonWebview.class, vo.getAppId(), vo.getNotiId(), null);

                }
            } else if (type.equalsIgnoreCase("v")) {
                openContentDetail(position, context, pageTitle, VideoPlayerScreen.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("pdf")) {
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("s") || type.equalsIgnoreCase("q") || type.equalsIgnoreCase("form")) {
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("p")) {
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("n")) {
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("ig")) {
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            } else if (type.equalsIgnoreCase("wu") || type.equalsIgnoreCase("article") || type.equalsIgnoreCase("embed")) {
                Utils.logMessage("d", "type = ", "wu-article-embed");
                openContentDetail(position, context, pageTitle, CMSDetailAudioActivity.class, isFillerType, isLocalViewType, "", cid);
            }
            // Filler items are not reported as accessed, do not get their view count bumped and
            // are not written back to the database.
            if (!isFillerType) {
                String addAccessUrl = client.buildJson(pageTitle, cid, "n", "uid", "cid", "type").toString();
                client.sendRequest(context, addAccessUrl, "ListAccessed.aspx", false, 276);
                // The view count is bumped locally right after sending the access request, without
                // waiting for its result, and listeners are told to redraw.
                vo.setViews(vo.getViews() + 1);
                Utils.sendLocalBroadcast("refresh_view", context, null);
            }
            if (!isFillerType) {
                DbManager.getInstance().updateData(cid, vo);
            }

        } catch (Exception e) {
            System.out.println(e.toString());
            Utils.logException(e, "", "");
        }
    }

    public static void doNothing(final Context context){
    }

    public static void handleNotificationIntent(Context context, Intent i) {
        SessionState.getInstance().setErrorText("");
        SessionState.getInstance().setIsLoaded(true);
        SessionState.getInstance().setIsLocked(false);
        Intent displayIntent = new Intent(context, ListActivity.class);
        displayIntent.putExtra("isInbox", true);
        if (i != null && i.getExtras() != null && i.getExtras().getBoolean("notificationPage", false)) {
                putNotificationExtras(context, displayIntent, i.getExtras());
        }

        // Unlike the check above, this line assumes i and its extras are non-null. goToHome
        // suppresses opening the list screen.
        if ((i.getExtras().getString("redirectTo", "")).equals("goToHome")) {
            if (i.getExtras().getBoolean("notificationPage", false)) {
                i.getExtras().getString("hidden_payload", "");
            }
        } else {
            startIntentActivity(context, displayIntent, false);
        }

        // notificationPage is cleared so the same intent is not handled as a notification page
        // again. Pending notifications are then marked clicked and the badge reset.
        i.removeExtra("notificationPage");
        DbManager.getInstance().markPendingInboxNotificationsClicked();
        DbManager.getInstance().markPendingNotificationsClicked();
        NotificationHandler.clearBadgeCount(context);
    }

}
