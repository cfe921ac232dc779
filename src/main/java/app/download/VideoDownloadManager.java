/*
 * Handles the download of a piece of content. startDownload either reports an already complete
 * download at once, or wraps the request in an UploadRequest, gives it a state, and hands it with
 * a new DownloadTask to DownloadQueueManager. The task's background step chooses a save path from
 * the cid prefix and content type. It then uses an HttpURLConnection to check the URL and free
 * space, and enqueues the file with FileDownloader. FileDownloader's callbacks update DbManager,
 * send local broadcasts and inform the request's listener, and release the cid from
 * DownloadQueueManager. The lowStorage flag lives on the manager, so all tasks created by one
 * manager share it.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.core.DownloadQueueChecker;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DbManager;
import app.download2.DownloadQueueManager;
import app.net.tasks.ApiClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import app.config.StoragePaths;
import app.listeners.FileDownloadListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

/**
 * Queues content downloads and reports their progress through local broadcasts,
 * the download database and an optional listener.
 */
public class VideoDownloadManager {
    /**
     * Used as the log tag when a FileDownloader error is logged.
     */
    private static String TAG = "a";
    /**
     * Used for broadcasts, toasts, resource strings, cache paths and the ApiClient of each task.
     */
    private Context context;

    /**
     * Written by each task's doDownloading and read in onTaskComplete. Because it sits on the
     * manager and not on a task, concurrent tasks see one shared value.
     */
    private boolean lowStorage = false;

    // ----------------------------------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------------------------------

    public VideoDownloadManager(Context context) {
        this.context = context;
    }

    // ----------------------------------------------------------------------------------------------
    // Start a Download
    // ----------------------------------------------------------------------------------------------
    public void startDownload(FileDownloadListener listener, String cid, int downloadPercentage,
                              String url, DataVO data, int downloadstatus) {

        //check if cid and download status is completed
        if (DownloadQueueChecker.getByteSetting(cid) == -3 || downloadPercentage == 100) {
            // When the cid's byte setting is -3 or the given percentage is 100, nothing is queued.
            // A listener receives the completion directly; without one, only a catalog zip gets
            // follow-up work.
            if (listener != null) {
                listener.onFileDownloadComplete(downloadPercentage, context, cid);
            } else {
                if (isCatalogZip(cid, url)) {
                    //Auto process zip file
                    Utils.logMessage("e", "DownloaderQue->addToQue", "Auto Process Zip file complete");
                    Utils.onZipDownloadComplete(context, 100, cid);
                }

            }

        } else {//content available for download
            // The request carries the listener; DownloadTask later reads it back through
            // getListener().get(), which may give null.
            UploadRequest item = new UploadRequest(cid, downloadPercentage, url, listener, data, false, null);

            //the content that is currently open gets state 3
            if (StoragePaths.getOpenedCid() != null) {
                if (StoragePaths.getOpenedCid().equals(cid)) {
                    // The opened cid overrides the caller's downloadstatus; e.g. opened cid "c1"
                    // with cid "c1" and status 0 gives state 3. This comparison is case-sensitive,
                    // unlike the equalsIgnoreCase checks in the callbacks.
                    item.setState(3);
                } else {
                    item.setState(downloadstatus);
                }

            } else {
                item.setState(downloadstatus);

            }

            try {
                // The task is only constructed here and handed to DownloadQueueManager with its
                // request; nothing in this class calls execute on it.
                DownloadTask task = new DownloadTask(item);
                DownloadQueueManager.getInstance().addDownload(item, task);
            } catch (Error e) {
                Utils.logException(null, "", "");
            }
        }
    }

    /**
     * A null cid or url gives false instead of throwing. The prefix test is case-sensitive:
     * "cat12" with ".../a.zip" is true, "Cat12" is false.
     */
    private boolean isCatalogZip(String cid, String url) {
        return (cid != null && url != null && cid.startsWith("cat") && url.endsWith(".zip"));
    }

    /**
     * One task per request. doInBackground prepares and enqueues the transfer, and the
     * FileDownloader listener below handles the rest of its lifecycle. As an Observer it accepts
     * "paused" or a Boolean in update.
     */
    public class DownloadTask extends AsyncTask implements Observer {
        private UploadRequest item;
        /**
         * Used only in completed(), to merge the finished DataVO into the session content map.
         */
        private ApiClient store;

        // -----------------------------------------------------------------------------------------------
        // Constructor
        // -----------------------------------------------------------------------------------------------
        public DownloadTask(UploadRequest uploadRequest) {
            this.item = uploadRequest;
            this.store = new ApiClient(context);
        }


        // ---
        // Download callbacks
        // ---
        private final com.liulishuo.filedownloader.FileDownloadListener listener = new com.liulishuo.filedownloader.FileDownloadListener() {

            // The tag under TAG_REQUEST is the UploadRequest attached in doDownloading, which is
            // how each callback recovers its request from the library's task.
            @Override
            public void warn(BaseDownloadTask task) {
                Utils.logMessage("e", VideoDownloadManager.class.getName(), "FileDownloadListener warn, Cid:" + ((UploadRequest) task.getTag(StoragePaths.TAG_REQUEST)).getKey());
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Float division keeps the fraction; e.g. 2,500,000 of 10,000,000 bytes gives 0.25
                // * 100 = 25. With totalBytes 0, the float is infinity or NaN, and the cast yields
                // Integer.MAX_VALUE or 0.
                int progress = (int) (((float) soFarBytes / totalBytes) * 100);
                UploadRequest uploadRequest = (UploadRequest) task.getTag(StoragePaths.TAG_REQUEST);
                // Update local
                Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);

                // equalsIgnoreCase returns false for a null opened cid, so no progress broadcast
                // is sent while nothing is open.
                if (uploadRequest.getKey().equalsIgnoreCase(StoragePaths.getOpenedCid())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("downloadContentCid", uploadRequest.getKey());
                    bundle.putInt("action_progress_update", progress);
                    Utils.sendLocalBroadcast("action_progress_update", context, bundle);

                }
                // Progress is stored as a string with flag "true"; completed, error and paused all
                // write "false".
                DbManager.getInstance().updateDownloadStatus(uploadRequest.getKey(), "" + progress, "true");
                publishProgress(new Integer[]{progress});
            }

            @Override
            public void completed(BaseDownloadTask task) {
                // The cid is released from the queue first. The database row is then set to 100
                // before the progress and refresh_view broadcasts go out.
                UploadRequest uploadRequest = (UploadRequest) task.getTag(StoragePaths.TAG_REQUEST);
                //remove from list

                DownloadQueueManager.getInstance().onDownloadFinished(uploadRequest.getKey());
                //update percentage
                String cid = uploadRequest.getKey();
                DbManager.getInstance().updateDownloadStatus(cid, "100", "false");
                publishProgress(new Integer[]{100});
                Utils.logMessage("e", "DownloaderQue->completed()", "Download Complete ->" + cid);
                if (cid.equalsIgnoreCase(StoragePaths.getOpenedCid())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("downloadContentCid", cid);
                    bundle.putInt("action_progress_update", 100);
                    Utils.sendLocalBroadcast("action_progress_update", context, bundle);

                }
                //update status
                DataVO data = uploadRequest.getDataVO();
                // Without a DataVO, the content map and data row stay untouched and the
                // open-content step below is skipped.
                if (data != null) {
                    ContentVO content = SessionState.getInstance().getContent();
                    content.setMap(store.updateContentMap(data, content.getMap(), false));
                    DbManager.getInstance().updateData(cid, data);
                }
                //refresh view
                Utils.sendLocalBroadcast("refresh_view", context, null);

                //Open the finished content if it is the one currently open
                if (data != null && StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(cid)) {
                    //Open  content
                    String type = data.getType();
                    if (type.equalsIgnoreCase("v") || type.equalsIgnoreCase("audio")) {

                        if (type.equalsIgnoreCase("pdf")) {
                            Utils.sendLocalBroadcast("open_pdf", context, null);
                        }

                    } else {
                        //open pdf
                        Utils.sendLocalBroadcast("open_pdf", context, null);
                    }
                }
                // Runs last, after the database and broadcasts, and does nothing while lowStorage
                // is set.
                onTaskComplete(100, uploadRequest);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                UploadRequest uploadRequest = (UploadRequest) task.getTag(StoragePaths.TAG_REQUEST);

                Utils.logMessage("i", VideoDownloadManager.class.getName(), "Task Cancelled");
                // A missing listener makes this call throw; the catch only logs it, so the cleanup
                // below still runs.
                try {
                    ((FileDownloadListener) uploadRequest.listener.get()).onFileDownloadCancel();
                } catch (Exception e2) {
                    Utils.logException(e2, "error", this.getClass().getSimpleName());
                }

                // After an error, the cid is released and its stored percentage becomes 0,
                // dropping any partial value.
                DownloadQueueManager.getInstance().onDownloadFinished(uploadRequest.getKey());
                //Update status
                DbManager.getInstance().updateDownloadStatus(uploadRequest.getKey(), "0", "false");


                // A toast with the item's optional name appears only when the failed cid is the
                // opened one and has a DataVO.
                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(uploadRequest.getKey())) {
                    if (uploadRequest.getDataVO() != null) {

                        if (uploadRequest.getDataVO().getType().equalsIgnoreCase("v") || uploadRequest.getDataVO().getType().equalsIgnoreCase("audio")) {

                            //showToast
                            Toast.makeText(context, uploadRequest.getDataVO().getOptionalName() + context.getResources().getString(R.string.video_download_error), Toast.LENGTH_LONG).show();


                        } else {
                            //showToast
                            Toast.makeText(context, uploadRequest.getDataVO().getOptionalName() + context.getResources().getString(R.string.video_download_error), Toast.LENGTH_LONG).show();
                        }
                    }


                }
                Utils.logException((Exception) e, "error", TAG);

            }

            // Reads the outer item instead of the task tag; they are the same request, because
            // each DownloadTask enqueues only its own item with its own listener.
            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                //save progress in db
                int percentage = (int) (((float) soFarBytes / totalBytes) * 100);
                // The percentage reached is kept with flag "false"; e.g. 3 MB of 12 MB stores
                // "25".
                DbManager.getInstance().updateDownloadStatus(item.getKey(), percentage + "", "false");

                //remove from que
                DownloadQueueManager.getInstance().onDownloadFinished(item.getKey());
                onStateChanged(true);
            }
        };


        // ---------------------------------------------------------------------------------------------
        // Execute task.
        // ---------------------------------------------------------------------------------------------
        @Override
        protected Object doInBackground(Object... urlList) {

            // The Integer from downloadFile becomes the Object passed to onPostExecute or
            // onCancelled(Object).
            return downloadFile();

        }


        /**
         * A thrown exception is logged and leaves result at 0, which handlePostExecute treats as a
         * transfer that never started.
         */
        public Integer downloadFile(String... url) {
            int result = 0;
            try {
                result = doDownloading(item);
            } catch (Exception e) {
                Utils.logCrashToFile(287, "URL " + item.getUrl() + " Error:" + e.toString(),
                        SessionState.getInstance().getDeviceId(
                                context), context, e);
                Utils.logException(e, "", "");
            } catch (OutOfMemoryError e) {

            }
            return result;
        }

        /**
         * Returns 0 whenever the file is not enqueued, and the HTTP response code otherwise. The
         * HttpURLConnection serves only to check the URL and the length; the file itself is
         * fetched by FileDownloader.
         */
        private int doDownloading(UploadRequest request) {


            // Only spaces are encoded; e.g. "my file.mp4" becomes "my%20file.mp4". The unencoded
            // URL is what updateDownloadTaskDetails stores.
            String url = request.getUrl().replace(" ", "%20");

            String contentCid = request.getKey();
            DataVO dataVO = null;
            String optionalName = "";

            // item and request are the same object here, since downloadFile passes item.
            if (item.getDataVO() != null) {
                // The trailing space separates the name from the low-storage message it prefixes.
                optionalName = request.getDataVO().getOptionalName() + " ";
                dataVO = request.getDataVO();
            }

            // If no branch below matches, the path stays "" and the download is not started.
            String saveFilePath = "";
            if (dataVO != null) {
                // Home screen and micro app cids take precedence over the type-based folders
                // below, whatever their type.
                if (contentCid.startsWith("homescreen_") || contentCid.startsWith("microapp_")) {

                    if (contentCid.startsWith("homescreen_")) {
                        // Save home screen content
                        switch (dataVO.getType()) {
                            // The switch is case-sensitive, so type "PDF" falls to default and
                            // yields extension ".PDF". A null type throws NullPointerException,
                            // which downloadFile catches.
                            case "v":
                                saveFilePath = Utils.getCachedFilePath("/dhq/home", context, contentCid + ".mp4");
                                break;

                            case "audio":
                                saveFilePath = Utils.getCachedFilePath("/dhq/home", context, contentCid + ".mp3");
                                break;

                            case "pdf":
                                saveFilePath = Utils.getCachedFilePath("/dhq/home", context, contentCid + ".pdf");
                                break;

                            default:
                                saveFilePath = Utils.getCachedFilePath("/dhq/home", context, contentCid + "." + dataVO.getType());
                                break;
                        }


                    } else {
                        // The app name is the second "_" segment; e.g. "microapp_quiz_7" gives
                        // "quiz". For "microapp_" alone, split returns one element and index 1
                        // throws.
                        String appName = contentCid.split("_")[1];

                        switch (dataVO.getType()) {
                            case "v":
                                saveFilePath = Utils.getCachedFilePath("/dhq/mapp/" + appName, context, contentCid + ".mp4");
                                break;

                            case "audio":
                                saveFilePath = Utils.getCachedFilePath("/dhq/mapp/" + appName, context, contentCid + ".mp3");
                                break;

                            case "pdf":
                                saveFilePath = Utils.getCachedFilePath("/dhq/mapp/" + appName, context, contentCid + ".pdf");
                                break;

                            default:
                                saveFilePath = Utils.getCachedFilePath("/dhq/mapp/" + appName, context, contentCid + "." + dataVO.getType());
                                break;
                        }
                    }

                } else if (dataVO.getType().equalsIgnoreCase("v")) {
                    // Save a video
                    saveFilePath = Utils.getCachedFilePath("/dhq/Videos", context, contentCid + ".mp4");

                } else if (dataVO.getType().equalsIgnoreCase("audio")) {
                    // Save an audio file
                    saveFilePath = Utils.getCachedFilePath("/dhq/Audios", context, contentCid + ".mp3");

                } else if (dataVO.getType().equalsIgnoreCase("pdf")) {
                    // Save a pdf
                    saveFilePath = Utils.getCachedFilePath("/dhq/PDF", context, contentCid + ".pdf");

                } else if (contentCid.contains("cat")) {
                    // Save a catalog zip

                    saveFilePath = Utils.getCachedFilePath("/dhq/ZIPS", context, contentCid + ".zip");
                }
            } else if (contentCid.contains("cat")) {
                // Save a catalog zip
                saveFilePath = Utils.getCachedFilePath("/dhq/ZIPS", context, contentCid + ".zip");
            }

            if (saveFilePath.isEmpty()) {
                Utils.logMessage("e", "No save path for content", "cid->" + contentCid);
                return 0;
            }

            URL url2 = null;
            try {
                // This catch and the three below share one pattern: a notification only for the
                // opened cid with a DataVO, code 22 for "v"/"audio" and 23 otherwise, then a crash
                // log and return 0.
                url2 = new URL(url);
            } catch (MalformedURLException e) {

                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(contentCid)) {

                    if (dataVO != null) {

                        if (dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")) {

                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.wrong_url_error), contentCid,
                                    22, 0, true, "");

                        } else {
                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.wrong_url_error), contentCid,
                                    23, 0, true, "");
                        }
                    }

                }
                Utils.logCrashToFile(288, "URL " + url + " Error:" + e.toString(),
                        SessionState.getInstance().getDeviceId(
                                context), context, e);
                Utils.logException(e, "", "");
                return 0;
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url2
                        .openConnection();
                //delete an existing file whose download progress is -1
                File file = new File(saveFilePath);
                if (file.exists()) {
                    // A file whose stored percentage is -1 is deleted before the transfer; any
                    // other value keeps the existing file.
                    int p = DbManager.getInstance().getDownloadPercentage(contentCid);
                    if (p == -1) {
                        //Delete file
                        Utils.logMessage("e", "Zip Available but progress is -1", "Deleting, Path - " + file.getAbsolutePath());
                        file.delete();
                    }
                }
                // Range "bytes=0-" asks for the body from its first byte. The connect timeout of
                // 120000 ms is two minutes.
                connection.setRequestProperty("Range", "bytes=0-");
                connection.setDoInput(true);
                connection.setConnectTimeout(120000);
            } catch (Exception e) {
                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(contentCid)) {
                    if (dataVO != null) {

                        if (dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")) {
                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.wrong_url_error), contentCid,
                                    22, 0, true, "");

                        } else {
                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.wrong_url_error), contentCid,
                                    23, 0, true, "");
                        }
                    }
                }
                Utils.logCrashToFile(112, "URL " + url + " Error:" + e.toString(),
                        SessionState.getInstance().getDeviceId(
                                context), context, e);
                Utils.logException(e, "", "");
                return 0;
            }

            try {
                connection.connect();
                // getContentLength returns -1 when the server sends no length.
                int length = connection.getContentLength();
                //check free internal storage when saving under /data
                long booked = 20;
                lowStorage = false;
                // Only paths under /data are checked; other locations skip the free-space test.
                if (saveFilePath.startsWith("/data")) {
                    if ((Utils.bytesToMegabytes(Utils.getAvailableDataBytes()) - booked) < Utils.bytesToMegabytes(length)) {
                        // This flag belongs to the manager and is reset at the next storage
                        // check, so until then completion callbacks skip onTaskComplete.
                        lowStorage = true;

                        if (dataVO != null) {

                            if (dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")) {

                                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(contentCid)) {
                                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.msgbox_title_Info), contentCid,
                                            22, 9008, true, "");
                                }

                            } else if (dataVO.getType().equalsIgnoreCase("pdf")) {


                                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(contentCid)) {
                                    NotificationHandler.routeNotification(context, context.getResources().getString(R.string.msgbox_title_Info), contentCid,
                                            23, 9008, true, "");
                                }
                            }
                        }

                        if (!contentCid.contains("cat")) {

                            // The flag passed to saveNotification is false for the first 9008
                            // notification of this cid, and true when one already exists.
                            if (DbManager.getInstance().isNewNotification("9008", contentCid)) {

                                Utils.saveNotification(contentCid, 9008,
                                        optionalName + context.getResources().getString(R.string.sdcardabsent_lowcache), false, 0);
                            } else {
                                Utils.saveNotification(contentCid, 9008,
                                        optionalName + context.getResources().getString(R.string.sdcardabsent_lowcache), true, 0);
                            }
                        }
                        Utils.logCrashToFile(9008, "Low cache Memory for content download :" + saveFilePath, SessionState.getInstance().getDeviceId(context), context, null);
                        // Returning 0 lets handlePostExecute release the cid.
                        return 0;
                    }

                }


            } catch (IOException e) {

                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(contentCid)) {

                    if (dataVO != null) {

                        if (dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")) {

                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.server_connection_error), contentCid,
                                    22, 0, true, "");

                        } else {
                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.server_connection_error), contentCid,
                                    23, 0, true, "");
                        }
                    }


                }
                Utils.logCrashToFile(112, "URL " + url + " Error:" + e.toString(),
                        SessionState.getInstance().getDeviceId(
                                context), context, e);
                Utils.logException(e, "", "");
                return 0;
            }


            int statusCode = 0;
            try {
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
                if (StoragePaths.getOpenedCid() != null && StoragePaths.getOpenedCid().equalsIgnoreCase(contentCid)) {

                    if (dataVO != null) {

                        if (dataVO.getType().equalsIgnoreCase("v") || dataVO.getType().equalsIgnoreCase("audio")) {

                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.server_connection_error), contentCid,
                                    22, 0, true, "");

                        } else {
                            NotificationHandler.routeNotification(context, context.getResources().getString(R.string.server_connection_error), contentCid,
                                    23, 0, true, "");
                        }
                    }


                }

                Utils.logCrashToFile(112, "URL " + url + " Error:" + e.toString(),
                        SessionState.getInstance().getDeviceId(
                                context), context, e);
                Utils.logException(e, "", "");
                return 0;
            }


            //Only download if the cid is still in the downloading table
            if (DbManager.getInstance().recordExists(contentCid, "video_downloading_table", "_videocid")) {
                // ---
                // Start downloading
                // ---
                Utils.logMessage("e", "Actual Downloading Start/Resume", "cid->" + contentCid);
                // TAG_REQUEST carries the request to the callbacks. asInQueueTask().enqueue() only
                // adds the task to the queue bound to this listener; start(listener, false) then
                // runs that queue in parallel rather than serially.
                int taskId =
                        FileDownloader.getImpl().create(url).setListener(listener)
                                .setPath(saveFilePath)
                                .setTag(StoragePaths.TAG_CID, contentCid)
                                .setTag(StoragePaths.TAG_REQUEST, request).asInQueueTask().enqueue();


                FileDownloader.getImpl().start(listener, false);
                // The task id, save path and unencoded URL are stored in the cid's row once the
                // task is enqueued.
                DbManager.getInstance().updateDownloadTaskDetails(contentCid, taskId, saveFilePath, request.getUrl());
            } else {
                // The row is checked only after the network round trip, so a cid removed from the
                // table in the meantime is not enqueued, and 0 releases it.
                Utils.logMessage("e", "Unable to start Downloading as it is Deleted from Downloading table", "cid->" + contentCid);
                statusCode = 0;
            }
            return statusCode;
        }

        // -----------------------------------------------------------------------------------------------
        // Handle pause/resume state
        // -----------------------------------------------------------------------------------------------

        public void onStateChanged(boolean isPaused) {

        }

        @Override
        public void update(Observable observable, Object data) {

            // A null data throws here. Any value other than "paused" must be a Boolean, or the
            // cast fails. "paused" and true both lead to onStateChanged(true); false does nothing.
            if (data.equals("paused")) {
                onStateChanged(true);
            } else {
                if ((Boolean) data) {
                    onStateChanged(true);
                }
            }
        }

        // -----------------------------------------------------------------------------------------------
        // Handle preExecute and postExecute
        // -----------------------------------------------------------------------------------------------

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground always returns the Integer from downloadFile.
            handlePostExecute((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When get() gives null, a Start_Download broadcast is sent instead of the listener
            // callback.
            if (item.getListener().get() != null) {
                ((FileDownloadListener) item.getListener().get()).onFileDownloadStarted();
            } else {
                Utils.sendLocalBroadcast("Start_Download", context, null);
            }
            //refresh
            Utils.sendLocalBroadcast("refresh_view", context, null);
            Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
        }

        @Override
        protected void onCancelled(Object result) {
            // AsyncTask's default onCancelled(Object) calls onCancelled(). So
            // super.onCancelled(result) in handleCancelled also runs the override below, and
            // onDownloadFinished is called twice for the cid.
            handleCancelled((Integer) result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.logMessage("e", VideoDownloadManager.class.getName(), "VideoDownloadManager Cancelled, Cid:" + item.getKey());
            DownloadQueueManager.getInstance().onDownloadFinished(item.getKey());
        }

        void handlePostExecute(Integer result) {
            super.onPostExecute(result);
            // Only 0 releases the cid here. A non-zero code means the file was enqueued, and the
            // release then comes from completed, error or paused.
            if (result.intValue() == 0) {
                DownloadQueueManager.getInstance().onDownloadFinished(item.getKey());
            }
        }

        void handleCancelled(Integer result) {
            super.onCancelled(result);
            Utils.logMessage("e", VideoDownloadManager.class.getName(), "VideoDownloadManager Cancelled,Result:" + result + " Cid:" + item.getKey());
            DownloadQueueManager.getInstance().onDownloadFinished(item.getKey());
        }

        private void onTaskComplete(int result, UploadRequest uploadRequest) {

            // While the latest storage check failed, completion callbacks and broadcasts are suppressed.
            if (!lowStorage) {
                // Without a listener, Stop_Download is broadcast for each completed request, after
                // a catalog zip is processed. Update_DownloadMAnager goes out either way.
                if (uploadRequest.getListener().get() != null) {
                    ((FileDownloadListener) uploadRequest.getListener().get()).onFileDownloadComplete(result, context, uploadRequest.getKey());
                } else {
                    if (isCatalogZip(uploadRequest.getKey(), uploadRequest.getUrl())) {
                        //Auto process zip file
                        Utils.logMessage("e", "DownloaderQue->onTaskComplete", "Auto Process Zip file complete");
                        Utils.onZipDownloadComplete(context, result, uploadRequest.getKey());
                    }
                    Utils.sendLocalBroadcast("Stop_Download", context, null);

                }

                Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
            }
        }

    }

}
