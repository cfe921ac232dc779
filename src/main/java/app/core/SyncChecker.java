/*
 * Runs the app's sync work against the server and local storage: forced category zip downloads,
 * replay of stored upload requests, and fetches of download-sync JSON into app files.
 * forceDownloadCategories picks the categories marked FORCE and hands each one to
 * processForcedDownload, which clears old version folders before starting a download.
 * startUploadSync and startDownloadSync turn stored request records into Volley requests on the
 * shared ApplicationController queue. Their results arrive later in callbacks that update
 * DbManager rows. Upload callbacks from one call share two lists, so a single completion event
 * fires once the outstanding list empties.
 */
package app.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.drona5.R;
import com.android.volley.toolbox.StringRequest;
import app.config.StoragePaths;
import app.db.DbManager;
import app.listeners.FileDownloadListener;
import com.android.volley.DefaultRetryPolicy;
import app.net.tasks.IntegerRequest;
import app.net.tasks.UploadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncChecker {
    /**
     * Forwards to logError, so both names log under the same tag.
     */
    public static void logException(Exception e, String method) {
        logError(e, method);
    }

    /**
     * Shared instance, created lazily by getInstance; null until the first call.
     */
    public static SyncChecker instance;


    /**
     * Each element must be a CategoryVO. When product details are present, their zip download type
     * decides, otherwise the category's own type does, and only "FORCE" in any letter case
     * triggers a download. Both branches pass the outer category's id and an empty suffix, so
     * product details download under the same category id.
     */
    public static void forceDownloadCategories(Context context, ArrayList artList, FileDownloadListener dvo) {
        for (int i = 0; i < artList.size(); i++) {
            CategoryVO categoryVO = (CategoryVO) artList.get(i);
            String categoryId = categoryVO.getCategoryId();
            if (categoryVO.getProdDetailsVO() == null) {
                if (categoryVO.getZipDownloadType().equalsIgnoreCase("FORCE")) {
                    processForcedDownload(context, categoryVO, categoryId, "", dvo);
                }
            } else if (categoryVO.getProdDetailsVO() != null && categoryVO.getProdDetailsVO().getZipDownloadType().equalsIgnoreCase("FORCE")) {
                processForcedDownload(context, categoryVO.getProdDetailsVO(), categoryId, "", dvo);
            }
        }
    }

    /**
     * Does nothing for a null category. Utils.getZipCategoryPath gives three paths: the folder for
     * the current zip version, the one for the previous version, and the category folder without a
     * version. The folders are cleaned first and the download is started afterwards.
     */
    public static void processForcedDownload(Context context, CategoryVO categoryForcedDownload, String categoryId, String suffix, FileDownloadListener dvo) {
        if (categoryForcedDownload != null) {
            String oldZipVersionCode = categoryForcedDownload.getOldZipVersionCode();
            String zipVersionCode = categoryForcedDownload.getZipVersionCode();
            File currentFolder = new File(Utils.getZipCategoryPath(context, categoryId, zipVersionCode, suffix));
            File oldFolder = new File(Utils.getZipCategoryPath(context, categoryId, oldZipVersionCode, suffix));
            File categoryFolder = new File(Utils.getZipCategoryPath(context, categoryId, suffix));
            try {
                if (currentFolder.exists() && currentFolder.listFiles().length == 0) {
                    Utils.deleteRecursively(currentFolder);
                    Utils.logMessage("e", "DownloadUploadUtils -> fnProcessForcedDownloadEnvSpecific", "Delete Current folder = " + currentFolder.getAbsolutePath());
                }
                // Only when a zip download is wanted: the previous-version folder is deleted if it
                // exists. The unversioned category folder is deleted only when no previous-version
                // folder was found.
                if (categoryForcedDownload.isDownloadZip()) {
                    if (oldFolder.exists()) {
                        Utils.deleteRecursively(oldFolder);
                        Utils.logMessage("e", "DownloadUploadUtils -> fnProcessForcedDownloadEnvSpecific", "Delete Old folder = " + oldFolder.getAbsolutePath());
                    } else if (categoryFolder.exists()) {
                        Utils.deleteRecursively(categoryFolder);
                        Utils.logMessage("e", "DownloadUploadUtils -> fnProcessForcedDownloadEnvSpecific", "Delete folder = " + categoryFolder.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                // Cleanup failures are logged and do not stop the download step below.
                Utils.logException(e, "fnProcessForcedDownloadEnvSpecific()", context.getClass().getSimpleName());
            }
            // Downloads start only with a network connection. The download id is "cat" plus the
            // category id plus the suffix, so id 12 with suffix "" gives "cat12".
            if (categoryForcedDownload.isDownloadZip() && Utils.isNetworkConnected(context)) {
                Utils.startVideoDownload(categoryForcedDownload.getDesignation(), "cat" + categoryId + suffix, null, context, dvo, 2);
            }
        }
    }

    /**
     * The static synchronized modifier and the inner block both lock the SyncChecker.class
     * monitor, so concurrent first calls create one instance.
     */
    public static synchronized SyncChecker getInstance() {
        SyncChecker downloadUploadUtils;
        synchronized (SyncChecker.class) {
            if (instance == null) {
                instance = new SyncChecker();
            }
            downloadUploadUtils = instance;
        }
        return downloadUploadUtils;
    }

    /**
     * Logs under the fixed tag "DownloadUploadUtils" whatever the caller.
     */
    public static void logError(Exception e, String method) {
        Utils.logException(e, method, "DownloadUploadUtils");
    }

    /**
     * Queues every stored upload request and returns at once without waiting for answers. unsync
     * starts as a copy of the input and holds the requests still awaiting an answer, and
     * arArrUnsyncedRequest collects the ones that failed. When a callback empties unsync, a
     * DronaHQ "upload complete" event carries the failure count, so five requests with two errors
     * send "2". An empty input makes no request and sends no event.
     */
    public static void startUploadSync(final ArrayList<UploadSyncVo> arrSyncedRequest) {
        try {
            final ArrayList arArrUnsyncedRequest = new ArrayList();
            final ArrayList unsync = new ArrayList(arrSyncedRequest);
            final int size = arrSyncedRequest.size();
            for (int i = 0; i < size; i++) {
                final UploadSyncVo uploadSyncVo = (UploadSyncVo) arrSyncedRequest.get(i);
                // 2 (PUT) only for PUT requests, 1 (POST) for everything else
                int method = (uploadSyncVo.getRequestMethod().equalsIgnoreCase("POST") || !uploadSyncVo.getRequestMethod().equalsIgnoreCase("PUT")) ? 1 : 2;
                // A timeout of 0 means the 120000 ms default. Any other value is taken as seconds,
                // so 30 becomes 30000 ms.
                int requestTimeout = uploadSyncVo.getRequestTimeout() == 0 ? 120000 : uploadSyncVo.getRequestTimeout() * 1000;
                Request integerRequest;
                // An empty image path means a plain JSON request. Any other path makes the request
                // a file upload through UploadRequest.
                if (uploadSyncVo.getUploadImagePath().equalsIgnoreCase("")) {
                    integerRequest = new IntegerRequest(method, uploadSyncVo.getRemoteUrl(), new Response.Listener() {
                        @Override
                        public void onResponse(Object obj) {
                            handleResponse((Integer) obj);
                        }

                        public void handleResponse(Integer statusCode) {
                            // Only these 2xx codes count as success: the stored row is deleted and
                            // the request leaves unsync. Any other code keeps the row and leaves
                            // the request counted in unsync.
                            if (statusCode.intValue() == 200 || statusCode.intValue() == 201 || statusCode.intValue() == 202 || statusCode.intValue() == 203 || statusCode.intValue() == 204 || statusCode.intValue() == 205 || statusCode.intValue() == 206 || statusCode.intValue() == 207 || statusCode.intValue() == 208 || statusCode.intValue() == 226) {
                                Integer requestID = uploadSyncVo.getRequestID();
                                Utils.logMessage("e", "Response volly:", statusCode + " " + requestID.toString());
                                int requestId = uploadSyncVo.getRequestID();
                                DbManager.getInstance().deleteUploadSync(requestId);
                                unsync.remove(uploadSyncVo);
                                arrSyncedRequest.get(0);
                                if (unsync.isEmpty()) {
                                    new DronaHQ().sendSyncEvent("upload", "complete", "" + arArrUnsyncedRequest.size());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            com.android.volley.VolleyLog.e("e", "Upload Sync Error", "Error: " + volleyError.toString());
                            // The error listener runs after Volley's retries are used up. It moves
                            // the request from unsync to the failed list and keeps its database
                            // row.
                            unsync.remove(uploadSyncVo);
                            arArrUnsyncedRequest.add(uploadSyncVo);
                            if (unsync.isEmpty()) {
                                new DronaHQ().sendSyncEvent("upload", "complete", "" + arArrUnsyncedRequest.size());
                            }
                        }
                    }) {
                        @Override
                        public byte[] getBody() {
                            // The stored request data is sent as the body, encoded with the
                            // platform default charset.
                            return uploadSyncVo.getRequestData().getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }

                        @Override
                        public Map getHeaders() throws AuthFailureError {
                            Map map = super.getHeaders();
                            // Volley's base headers default to an immutable empty map, so that map
                            // is replaced with a HashMap before any put.
                            if (map == null || map.equals(Collections.emptyMap())) {
                                map = new HashMap();
                            }
                            try {
                                // Headers are stored as a JSON array of objects, and every key in
                                // every object becomes a header. [{"A":"1"},{"B":"2"}] gives A=1
                                // and B=2, and a later repeat of a key overwrites the earlier one.
                                if (!uploadSyncVo.getRequestHeader().equals("") && !uploadSyncVo.getRequestHeader().equals("[]")) {
                                    JSONArray headers = new JSONArray(uploadSyncVo.getRequestHeader());
                                    for (int i = 0; i < headers.length(); i++) {
                                        JSONObject jsonObject = headers.getJSONObject(i);
                                        Iterator keys = jsonObject.keys();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            map.put(key, jsonObject.getString(key));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed header string is logged, and the headers parsed so
                                // far are still returned.
                                logException(e, "startUploadSync");
                            }
                            return map;
                        }
                    };
                    // Volley's DefaultRetryPolicy allows two retries. With multiplier 1.0 the
                    // timeout doubles on each retry, so 30 s becomes 60 s and then 120 s.
                    integerRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 2, 1.0f));
                    ApplicationController.getInstance().addRequest(integerRequest);
                } else {
                    new File(StoragePaths.externalStorageDir + "/Pictures").toString();
                    // The first six characters of the stored path are dropped before it is used as
                    // a file. The existence check only logs, and the file is passed on either way.
                    File file = new File(uploadSyncVo.getUploadImagePath().substring(6));
                    if (file.exists()) {
                        Utils.logMessage("e", "Splash Screen :", "File Exists");
                    }
                    // Multipart variant. It handles success and failure the same way as the JSON
                    // branch and hands the file and the request data to UploadRequest.
                    integerRequest = new UploadRequest(method, uploadSyncVo.getRemoteUrl(), new Response.Listener() {
                        @Override
                        public void onResponse(Object obj) {
                            handleResponse((Integer) obj);
                        }

                        public void handleResponse(Integer statusCode) {
                            if (statusCode.intValue() == 200 || statusCode.intValue() == 201 || statusCode.intValue() == 202 || statusCode.intValue() == 203 || statusCode.intValue() == 204 || statusCode.intValue() == 205 || statusCode.intValue() == 206 || statusCode.intValue() == 207 || statusCode.intValue() == 208 || statusCode.intValue() == 226) {
                                Integer requestID = uploadSyncVo.getRequestID();
                                Utils.logMessage("e", "Response volly:", statusCode.toString() + " " + requestID.toString());
                                int requestId = uploadSyncVo.getRequestID();
                                DbManager.getInstance().deleteUploadSync(requestId);
                                unsync.remove(uploadSyncVo);
                                if (unsync.isEmpty()) {
                                    new DronaHQ().sendSyncEvent("upload", "complete", "" + arArrUnsyncedRequest.size());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            com.android.volley.VolleyLog.e("e", "Upload Sync Error", "Error: " + volleyError.toString());
                            unsync.remove(uploadSyncVo);
                            arArrUnsyncedRequest.add(uploadSyncVo);
                            if (unsync.isEmpty()) {
                                new DronaHQ().sendSyncEvent("upload", "complete", "" + arArrUnsyncedRequest.size());
                            }
                        }
                    }, file, uploadSyncVo.getRequestData()) {
                        @Override
                        public Map getHeaders() throws AuthFailureError {
                            Map map = super.getHeaders();
                            if (map == null || map.equals(Collections.emptyMap())) {
                                map = new HashMap();
                            }
                            try {
                                if (!uploadSyncVo.getRequestHeader().equals("") && !uploadSyncVo.getRequestHeader().equals("[]")) {
                                    JSONArray headers = new JSONArray(uploadSyncVo.getRequestHeader());
                                    for (int i = 0; i < headers.length(); i++) {
                                        JSONObject jsonObject = headers.getJSONObject(i);
                                        Iterator keys = jsonObject.keys();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            map.put(key, jsonObject.getString(key));
                                        }
                                    }
                                }
                                // Accept is set after the custom headers, so it overrides any
                                // Accept given there. On a parse error it is not added.
                                map.put("Accept", "application/json");
                                return map;
                            } catch (Exception e) {
                                logException(e, "startUploadSync");
                                return map;
                            }
                        }
                    };
                    integerRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 2, 1.0f));
                    ApplicationController.getInstance().addRequest(integerRequest);
                }
            }
        } catch (Exception e) {
            // An exception while building requests ends the loop, and requests already queued
            // still run.
            logError(e, "startUploadSync");
        }
    }

    /**
     * An empty key counts as old. Elapsed milliseconds are cut to whole hours by integer division
     * and must be strictly greater than hours. With hours 24, 25.5 hours gives 25 and true, while
     * 24.9 hours gives 24 and false.
     */
    public boolean isOlderThanHours(String key, int hours) {
        boolean older = false;
        if (key.equals(""))
            return true;
        long elapsed = Utils.getMillisSinceDate(ApplicationController.getAppContext(), key, -1L);
        if ((elapsed / 1000) / 60 / 60 > hours)
            older = true;
        return older;
    }

    /**
     * Fetches each remote URL with GET (Volley method 0). Each response body is stored as a JSON
     * file in app storage, and the sync time is then recorded in DbManager. Errors are only
     * logged, so a failed item keeps its previous last-sync date.
     */
    public void startDownloadSync(final ArrayList<DownloadSyncVO> arrSyncedRequest) {
        try {
            for (int i = 0; i < arrSyncedRequest.size(); i++) {
                final DownloadSyncVO downloadSyncVo = (DownloadSyncVO) arrSyncedRequest.get(i);
                Request request = new StringRequest(0, downloadSyncVo.getRemoteUrl(), new Response.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        handleResponse((String) obj);
                    }

                    public void handleResponse(String response) {
                        Utils.logMessage("e", "Response volly:", response);
                        try {
                            // Only the base name of the local path is used. A .txt file built from
                            // that name is removed before the .json file is written.
                            String fileName = Utils.getFileNameWithoutExtension(downloadSyncVo.getLocalPath());
                            File file = new File(ApplicationController.getAppContext().getFilesDir() + "/dhq/Downloads" + fileName + ".txt");
                            if (file.exists()) {
                                Utils.deleteRecursively(file);
                            }
                            File jsonFile = Utils.getFilesDirFile("/dhq/Downloads", ApplicationController.getAppContext(), fileName + ".json");
                            // The JSON file is overwritten, not appended. An IOException is logged
                            // and skips the last-sync update.
                            FileOutputStream fileOutputStream = new FileOutputStream(jsonFile);
                            Utils.logMessage("e", "File Path:", jsonFile.getPath());
                            fileOutputStream.write(response.getBytes());
                            fileOutputStream.close();
                            // The sync date is the current device time, formatted with the app's
                            // standard_date_format resource.
                            String syncDate = new SimpleDateFormat(ApplicationController.getAppContext().getResources().getString(R.string.standard_date_format)).format(new Date());
                            DbManager.getInstance().updateDownloadLastSync(downloadSyncVo.getRequestID(), syncDate);
                        } catch (IOException e) {
                            logException(e, "startDownloadSync");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        com.android.volley.VolleyLog.e("e", "Download Sync Error", "Error: " + volleyError.toString());
                    }
                });
                // Same retry rule as uploads, but with a fixed 120 s first timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0f));
                ApplicationController.getInstance().addRequest(request);
            }
        } catch (Exception e) {
            logError(e, "startDownloadSync");
        }
    }
}
