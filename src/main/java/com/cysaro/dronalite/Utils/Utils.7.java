package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.drona5.R;

import app.core.AlarmDateUtils;
import app.core.AppUiHelper;
import dhq__.common.BarStyler;
import app.core.DownloadQueueChecker;
import app.core.SessionState;
import dhq__.config.StoragePaths;
import app.db.DbManager;
import dhq__.download.DownloadService;
import dhq__.imageloader.ImageLoader;
import dhq__.listener.FileDownloadListener;
import app.net.tasks.ApiClient;
import dhq__.session.SessionCleaner;
import app.download.VideoDownloadManager;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.apache.cordova.localnotification.notification.AbstractClearReceiver;
import org.apache.cordova.localnotification.notification.AbstractRestoreReceiver;
import org.apache.cordova.localnotification.notification.AbstractTriggerReceiver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {

    public static final String TAG;
    public static int counter;

    public static String getDownloadStatusText(String cid) {
        // Check if the download is completed
        byte queueStatus = DbManager.getInstance().getDownloadPercentage(cid) == 100
                ? -3
                : DownloadQueueChecker.getQueueStatus(cid);

        // Return the corresponding status text based on the queue status
        switch (queueStatus) {
            case -4:
                return "Warn";
            case -3:
                return "Completed";
            case -2:
                return "Paused";
            case -1:
                return "Error";
            case 0:
                return "Invalid Status";
            case 1:
                return "Pending";
            case 2:
                return "Connected";
            case 3:
                return "In Progress";
            case 4:
                return "Block Complete";
            case 5:
                return "Retry";
            case 6:
                return "Started";
            case 10:
                return "To Launch Pool";
            case 11:
                return "To File Download Service";
            default:
                return "Unknown Status";
        }
    }

    public static void applyPluginOrientation(Context context, CategoryVO catVo) {
        if(catVo!=null) {
            if (catVo.getSubType().equalsIgnoreCase("plugin")) {
                if (context.getResources().getBoolean(R.bool.isTablet)) {
                    if (catVo.getIsTabletPortrait() == 0 && catVo.getIsTabletLandscape() == 0)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsTabletPortrait() == 1
                            && catVo.getIsTabletLandscape() == 1)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsTabletPortrait() == 1)
                        Utils.setOrientation(context, 1);
                    else if (catVo.getIsTabletLandscape() == 1)
                        Utils.setOrientation(context, 2);

                } else {
                    if (catVo.getIsPhonePortrait() == 0 && catVo.getIsPhoneLandscape() == 0)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsPhonePortrait() == 1 && catVo.getIsPhoneLandscape() == 1)
                        Utils.setOrientation(context, 0);
                    else if (catVo.getIsPhonePortrait() == 1)
                        Utils.setOrientation(context, 1);
                    else if (catVo.getIsPhoneLandscape() == 1)
                        Utils.setOrientation(context, 2);
                }
            }
        }
    }

    public static void addDefaultObserver(Observable observable) {
        observable.addObserver(SessionState.getInstance().getSession());
    }

    public static void saveCidInfo(Context context, DataVO dataObj) {
        DataVO dataVo = new DataVO();
        dataVo.setCid(dataObj.getCid());
        dataVo.setType(dataObj.getType());
        SessionState.getInstance().setData(dataVo);
        SharedPreferences prefs = context.getSharedPreferences("cidInfoPref", 0);
        saveOpenedContentPrefs(context, prefs, dataVo.getCid(),"",0,null);
    }

    public static void addObserverFromRegistry(Observable observable, String obKey) {
        if(SessionState.getInstance().getSession().getObserverMap().containsKey(obKey)){
            Observer source = (Observer) SessionState.getInstance().getSession().getObserverMap().get(obKey);
            observable.addObserver(source);
        }
    }

    public static boolean setNavigationBarColor2(Activity activity, String bottomBarColor) {
        boolean retVal = false;
        try{
                String color = bottomBarColor;
                if (bottomBarColor.length() == 6)
                    bottomBarColor = "FF" + color;

                if (AppUiHelper.isHexColor(bottomBarColor)) {
                    int mBottomBarColor = Color.parseColor("#" + bottomBarColor);
                    BarStyler mBarStyler = BarStyler.forActivity(activity);
                    mBarStyler.setEnabled(false);
                    mBarStyler.setColor(mBottomBarColor);
                    mBarStyler.setAlpha(Float.parseFloat("1"));
                    activity.getWindow().setNavigationBarColor(mBottomBarColor);
                    retVal = true;
                    }
        }catch(Exception e){
            Utils.logException(e,"setBottomBarFn","Utils");
        }
        return retVal;
    }

    public static String getUid(String encKey, Context mContext, boolean fromPin) {
        String uid = null;
        uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
        return uid;
    }

    public static String fetchContentFromServer(String cid, Context mContext, boolean ifResend) {
        String dataRespFromServer = null;
        try {
                if(!isSeamlessDataAllowed(mContext))
                    return "offline";
                ApiClient client = new ApiClient(mContext);
                String dataRespFromServer1 = client.request(cid,"GetContent.aspx",9055);
                if (dataRespFromServer1 != null) {
                    if (dataRespFromServer1.equalsIgnoreCase("timedout") || dataRespFromServer1.equalsIgnoreCase("wrongsettings"))
                        return dataRespFromServer1;
                    JSONObject resultJSON = new JSONObject(dataRespFromServer1);
                    if(resultJSON.has("module")) {
                        dataRespFromServer=dataRespFromServer1;
                    }else if(resultJSON.has("resp")){
                        String responseCode = resultJSON.getString("resp");
                        if (responseCode.equalsIgnoreCase("0")
                                || responseCode.equalsIgnoreCase("1"))
                            return responseCode;
                        else if (responseCode.equalsIgnoreCase("A") || responseCode.equalsIgnoreCase("D") || responseCode.equalsIgnoreCase("AD") || responseCode.equalsIgnoreCase("L"))
                            dataRespFromServer=responseCode;
                        else if (responseCode.equalsIgnoreCase("2"))
                            dataRespFromServer = "DA";
                    }
                }
                try{
                    JSONArray modules =  new JSONArray();
                    if(dataRespFromServer!=null) {
                        JSONObject resultJSON = new JSONObject(dataRespFromServer1);
                        modules = resultJSON.getJSONArray("module");
                        if (modules != null) {
                            for (int i=0; i<modules.length(); i++) {
                                JSONObject module=modules.getJSONObject(i);
                                if (module.has("content_json")) {
                                    JSONObject contentJSON = module.optJSONObject("content_json");
                                    if (contentJSON.has("cid") && !contentJSON.optString("cid").equals("") && !contentJSON.optString("cid").equalsIgnoreCase("NA") && !contentJSON.optString("cid").equalsIgnoreCase("null")) {
                                        DbManager.getInstance().addPendingInboxNotification(contentJSON.optString("cid"));
                                    }
                                }
                                if (module.has("noti_json")) {
                                    JSONObject contentJSON = module.optJSONObject("noti_json");
                                    if (contentJSON.has("noti_for_content")) {
                                        contentJSON = contentJSON.optJSONObject("noti_for_content");
                                        if (contentJSON != null && !contentJSON.optString("cid").equals("") && !contentJSON.optString("cid").equalsIgnoreCase("NA") && !contentJSON.optString("cid").equalsIgnoreCase("null")) {
                                            DbManager.getInstance().addPendingInboxNotification(contentJSON.optString("cid"));
                                        }
                                    }
                                }

                            }

                        }
                    }
                }catch(Exception e){
                }
            if(dataRespFromServer!=null)
               return checkAccountStatus(dataRespFromServer,SessionState.getInstance().getDeviceId(mContext),mContext, ifResend,false);
            else
                return dataRespFromServer;
        } catch (Exception e) {
            System.out.println(e.toString());
            Utils.logException(e,"","");
        }
        return dataRespFromServer;
    }

    public static String padDotSegments(String str) {

       return padSplitString(str,".",4);

    }

    public static String padSplitString(String str, String textToSplit, int length) {

      String[] splitString = Pattern.compile(textToSplit, Pattern.LITERAL).split(str);

      StringBuilder paddedString = new StringBuilder();

      for (String part : splitString) {
          paddedString.append(String.format("%" + length + "s", part));
      }
      return paddedString.toString();

    }

    public static void saveOpenedContentPrefs(Context context, SharedPreferences prefs, String cid, String notiType,int cidPos,LinkedList<DataVO> cardArray){
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString("cid",cid);
        editor.putInt("position",cidPos);
        editor.putString("uid", DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(context)));
         editor.putBoolean("search", true);
         editor.putBoolean("isCascadeQuiz", false);
        editor.putString("perishInfo", "");

        editor.putString("notificationType", notiType);

        try {
            editor.putString("youMightCid", cardArray.get(cidPos + 1).getCid());
            editor.putString("youMightTitle", cardArray.get(cidPos + 1).getTitle());
            editor.putString("youMightImageUrl", cardArray.get(cidPos + 1).getThumburl());
            editor.putInt("youMightPosition", cidPos + 1);
            editor.putString("youMightUserName", cardArray.get(cidPos + 1).getUserName());
        }catch(Exception e){

            editor.putString("youMightCid", null);
            editor.putString("youMightTitle", null);
            editor.putString("youMightImageUrl", null);
            editor.putInt("youMightPosition", -1);
            editor.putString("youMightUserName", null);

        }

        editor.commit();

    }

    public static String appendUidToQueryString(String mRequest, Context mContext) {

        try {
            if(mRequest.contains("?"))
                mRequest = mRequest+"&dm_uid="+ DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
            else
                mRequest = mRequest+"?dm_uid="+ DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(mContext));
        } catch (Exception e) {
            Utils.logException(e,"appendUidToQueryString", mContext.getClass().getSimpleName());
        }
        return mRequest;
    }

    public static String appendNotiIdToQueryString(String mRequest, String notiId) {

        try {

            if(mRequest.contains("?"))
                mRequest = mRequest+"&dm_noti_id="+ notiId;
            else
                mRequest = mRequest+"?dm_noti_id="+ notiId;
        } catch (Exception e) {
            Utils.logException(e,"appendNotiIdToQueryString", "Utils");
        }
        return mRequest;
    }

    public static long secondsToMillis(int i) {
        return TimeUnit.SECONDS.toMillis(i);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static void showGalleryThumb(Context activity, GalleryImagesVO image,DataVO dataObj,int index,ImageLoader loader) {
        ImageThumbLayout imgThumlayout;
        imgThumlayout = new ImageThumbLayout(activity);
        imgThumlayout.setImagePath("");
        ImageLoader imgLoader = new ImageLoader(activity);
        imgLoader.setData(dataObj);
        imgLoader.display( imgThumlayout, image.getId(),image.getImage_thumb_url(), image.getIndex(),0,0,index,false,0,true);
    }

    public static void showSlideThumb(Context activity, SlidesVO image,DataVO dataObj,int index,ImageLoader loader) {
        ImageThumbLayout imgThumlayout;
        imgThumlayout = new ImageThumbLayout(activity);
        imgThumlayout.setImagePath("");
        ImageLoader imgLoader = new ImageLoader(activity);
        imgLoader.setData(dataObj);
        imgLoader.display( imgThumlayout, image.getId(),image.getSlideImageUrl(), image.getIndex(),0,0,index,false,0,true);
    }

    public static JSONObject buildUserJson2(Context context) {
        JSONObject obj = new JSONObject();
        try {
            String deviceId = SessionState.getInstance().getDeviceId(context);
            obj.put("uid", DbManager.getInstance().getUserId(deviceId));
            obj.put("device_id", deviceId);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        return obj;
    }

    public static void logMessage(String level, String tag, String message) {
        if (StoragePaths.isLoggingEnabled && message != null) {
            switch (level) {
                case "e":
                    Log.e(tag, message);
                    break;
                case "i":
                    Log.i(tag, message);
                    break;
                case "v":
                    Log.v(tag, message);
                    break;
                case "w":
                    Log.w(tag, message);
                    break;
                default:
                    Log.d(tag, message);
                    break;
            }
        }
    }

    public static void logOutUser(Context mContext, boolean isInvalidDevice) {
        StoragePaths.logoutInProgress = true;
        try {
            DownloadService.getInstance().cancelAll();
            DownloadService.getInstance().stopQueue();
            DownloadService.getInstance().releaseResources();
            AlarmDateUtils.cancelServiceAlarm(mContext, AbstractClearReceiver.class);
            AlarmDateUtils.cancelServiceAlarm(mContext, AbstractRestoreReceiver.class);
            AlarmDateUtils.cancelServiceAlarm(mContext, AbstractTriggerReceiver.class);
        } catch (Exception e) {
            Utils.logException(e,"logOutUserFromDevice","Util");
        }
        SessionCleaner.clearDeviceData(mContext);
        stopMediaPlayerService(mContext);
        unregisterFromFcm(mContext);
        stopAppTimer(mContext);
        logoutDevice(mContext, isInvalidDevice);
    }

    public static void appendMigrationInfo(String info) {
        try {
            File mFile  = new File(StoragePaths.baseDir+"/dhq/", "DronaMigrationInfo.txt");
            if(!mFile.exists())
                mFile.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(mFile, true));
            bw.write("\n\n"+info);
            bw.close();
        }catch(Exception e){
            Utils.logException(e,"appendInfoToMigrationFile","Utils");
        }
    }

    public static void writeToFile(String text, String fileName, boolean append, Context context) {
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, "/dhq/" + fileName);
        File target = !file.exists() ? createFile("/dhq", context, fileName) : file;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(target, append));
            writer.write(text);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            Utils.logException(e,"","");
        }
    }

    public static InputStream downloadImageStream(String imageUrl, int videoORSlideId, Context context, String deviceId) {
        InputStream inputStream = null;
        try {
            if(isSeamlessDataAllowed(context)) {
                if (!imageUrl.equals("NA")) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(120000L, TimeUnit.MILLISECONDS)
                            .readTimeout(120000L, TimeUnit.MILLISECONDS)
                            .build();

                    Request request = new Request.Builder()
                            .url(imageUrl.replace(" ", "%20"))
                            .build();

                    Response response = client.newCall(request).execute();
                    inputStream = response.body().byteStream();
                }
            }
        } catch (Exception e) {
            Utils.logException(e,"downloadImageFromServer","Utils");
        }

        return inputStream;
    }

    public static Bitmap loadOrDownloadImage(String imageUrl, String showcaseId, Context context,int videoORSlideId,String folderName) {
        String localPath = context.getFilesDir() + "/dhq/Images"+folderName + "/" + showcaseId + ".png";
        File imageFile = new File(localPath);
        Bitmap scaledBitmap;
        if (!imageFile.exists()) {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("NA"))
                    inputStream = null;
                else {
                    inputStream = downloadImageStream(imageUrl,videoORSlideId,context, SessionState.getInstance().getDeviceId(context));
                }
                if (inputStream != null) {
                    if (showcaseId != null) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        if (bitmap != null) {
                            scaledBitmap = saveBitmapToCache(showcaseId + ".png", bitmap, context.getContentResolver(), context,
                                    SessionState.getInstance().getDeviceId(context),folderName);
                            if (scaledBitmap != null)
                                return scaledBitmap;
                            else
                                return null;
                        } else
                            return null;
                    } else
                        return null;
                } else
                    return null;
            } catch (IOException e) {
                Utils.logCrashToFile(videoORSlideId,"URL "+imageUrl+" Error:"+e.toString(),SessionState.getInstance().getDeviceId(context),context,e);
                Utils.logException(e,"","");
            }
            return bitmap;
        } else {
            scaledBitmap = loadBitmapFromFile(imageFile);
            if (scaledBitmap == null)
                imageFile.delete();
        }
        return scaledBitmap;
    }

    public static HashMap<String, Object> findInternalViewCategory(MetaVO metaVo, String openCode) {
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<CategoryVO> actions = metaVo.getActionarray();
        CategoryVO catVo = null;
        String folderCatId = "";
        for (int i = 0; i < actions.size(); i++) {
            CategoryVO action = actions.get(i);
            if (action.getDescription().equalsIgnoreCase("folderview")) {
                // A match inside a folder only ends the scan of that folder
                ArrayList<CategoryVO> folderActions = action.getActionarray();
                for (int k = 0; k < folderActions.size(); k++) {
                    CategoryVO folderAction = folderActions.get(k);
                    if (folderAction.getDescription().equalsIgnoreCase("internalview") && folderAction.getOpenCode().equalsIgnoreCase(openCode)) {
                        folderCatId = action.getCategoryId();
                        catVo = folderAction;
                        break;
                    }
                }
            } else if (action.getDescription().equalsIgnoreCase("internalview") && action.getOpenCode().equalsIgnoreCase(openCode)) {
                catVo = actions.get(i);
                break;
            }
        }
        map.put("catVo", catVo);
        map.put("folderCatId", folderCatId);
        return map;
    }

    public static String getCategoryZipPath(Context context,String type,String id,String version) 

    {
        String zipPath="";
        zipPath = context.getFilesDir()+"/dhq/ZIPS"+"/cat"+type+"_"+id+version;

        return zipPath;
    }

    public static SharedPreferences getTimeChangedPrefs(Context context) {
        return context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE);
    }

    public static int currentTimeMillisInt(){
        return  (int) System.currentTimeMillis();
    }

    public static void setDarkModeInPrefs(SharedPreferences prefs, boolean isDarkModeEnabled) {
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isDarkModeEnabled",isDarkModeEnabled);
            editor.commit();
        }catch(Exception e){
            Utils.logException(e,"setDarkModeInSharedPreferences","Utils");
        }
    }

    public static void setDownloadOnCellularPref(Context context, SharedPreferences prefs, boolean isDownloadOnCellular) {
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isDownloadOnCellular",isDownloadOnCellular);
            editor.commit();
        }catch(Exception e){
        }
    }

    public static void setEmailNotificationPref(Context context, SharedPreferences prefs, boolean isEmailNotificationOn) {
        try{
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putBoolean("isEmailNotificationOn",isEmailNotificationOn);
            editor.apply();
        }catch(Exception e){
            Utils.logException(e,"setEmailNotificationSharedPreferences","Utils");
        }
    }

    public static void startVideoDownload(String url, String cid, DataVO dataObj, Context context, FileDownloadListener listener, int position) {
        if (!DbManager.getInstance().isRecordPresent(cid, "video_downloading_table", "_videocid")) {
            DbManager.getInstance().insertVideoDownload(cid, "-1", "true", url);
        }
        if (isSeamlessDataAllowed(context)) {
            new VideoDownloadManager(context).startDownload(listener, cid, DbManager.getInstance().getDownloadPercentage(cid), url, dataObj, position);
        }
    }

    public static String getTrimmedText(EditText text) {
        return text.getText().toString().trim();
    }

    public static String loginViaOAuth(Context context, String request, String extra) {
        String result = null;
        try {
            ApiClient client = new ApiClient(context);
            logMessage("d", "getUid", "else statement is event registration");
            String response = client.request(request, "LoginViaOAuth.aspx", 9065);
            if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings")) {
                SessionState.getInstance().setLoginPending(false);
                JSONObject resultJSON = new JSONObject(response);
                if (resultJSON.has("user")) {
                    result = resultJSON.toString();
                } else {
                    if (resultJSON.has("resp")) {
                        return resultJSON.toString();
                    }
                    if (resultJSON.has("success")) {
                        return resultJSON.toString();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            logMessage("e", TAG, String.valueOf(e.getMessage()));
            logMessage("d", "getUid", "exception " + e.getMessage());
            return null;
        }
    }

    public static void openContent(View view, DataVO dataObj, int position, Context context, boolean flag) {
        logMessage("d", "opening content", "position clicked" + position);
        launchContent(view, dataObj, position, context, flag, false);
    }

    public static boolean getDarkModePref(SharedPreferences prefs) {
        boolean isDarkMode = false;
        try{
            isDarkMode = prefs.getBoolean("isDarkModeEnabled",false);
        }catch(Exception e){
           ;
        }
        return isDarkMode;
    }

    // Rewrites the first byte of the file in place, then waits for it to read back as zero
    public static void encryptOrDecryptFile(File file,boolean isForceEncrypt, boolean isFirst, boolean isForceEncryptFromServer) {
        InputStream stream;
        try {
            stream = new FileInputStream(file);
            if (!file.exists())
                return;
        } catch (Exception e) {
            Utils.logException(e,"encryptOrDecryptFile","Utils");
            return;
        }

        try {
            RandomAccessFile accessFile;
            int fileStart = stream.read();
            if(fileStart != -1 ){
                byte[] data = new byte[1];
                if (((isForceEncrypt && fileStart == 0) || (!isForceEncrypt && fileStart != 0) || isFirst) && !isForceEncryptFromServer)
                    data[0] = (byte) (fileStart ^ 0x37);
                else if(isForceEncryptFromServer)
                    data[0] = (byte) 37;
                    accessFile = new RandomAccessFile(file, "rw");
                    FileChannel channel = accessFile.getChannel();
                    ByteBuffer buf = ByteBuffer.wrap(data);
                    channel.position(0);
                    channel.write(buf);
                    channel.force(false);
                    channel.close();

            }
            try {
                stream.close();
            } catch (Exception e) {
                ;
            }
            boolean b;
            if (!isFirst) {
                InputStream fis = null;
                b = true;
                int count = 0;
                do {
                    try {
                        fis = new FileInputStream(file);
                        try {
                            b = true;
                            int readByte = fis.read();
                            if (readByte == 0)
                                b = false;
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                    }
                    if (!b)
                        break;
                    Thread.sleep(100);
                } while (count++ < 5);
                fis.close();
            }
        } catch (Exception e) {
            ;
        }
    }
}
