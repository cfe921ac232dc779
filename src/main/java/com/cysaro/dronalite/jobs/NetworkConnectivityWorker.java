/*
 * Runs as a WorkManager job that, when the network is up, resumes pending downloads and uploads
 * using the saved cellular-download preference and queues DownloadUploadSyncService. It then
 * fetches the knowledge base through processZip, but only for a signed-in user who allows seamless
 * data. The downloader field is set only inside processZip, and getKnowledgeBaseUrl and
 * processKnowledgeBaseResponse both depend on it. The download callbacks call stopIfIdle, which
 * checks DownloadQueueManager's active count. An exception in doWork reports failure, while an
 * offline run still reports success.
 */
package com.cysaro.dronalite.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import app.db.DatabaseHelper;
import app.core.FileUtils;
import app.download2.DownloadQueueManager;
import app.net.tasks.ApiClient;
import app.listeners.FileDownloadListener;

import org.json.JSONObject;

public class NetworkConnectivityWorker extends Worker implements FileDownloadListener {

    /**
     * This is null until processZip assigns it, so getKnowledgeBaseUrl and
     * processKnowledgeBaseResponse must only run after that assignment.
     */
    public ApiClient downloader;

    public NetworkConnectivityWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Utils.logMessage("e", "NetworkConnectivityWorker", "NetworkConnectivityWorker Stopped");
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            Utils.logMessage("e", "NetworkConnectivityWorker -> doWork()", "start downloading data and zip files");
            Intent intent = new Intent();
            // copy the optional service name from the input data
            if (getInputData() != null) {
                String serviceName = getInputData().getString("serviceName");
                if (serviceName != null) {
                    intent.putExtra("serviceName", serviceName);
                }
            }

            // When offline, every step is skipped but the method still returns success, so
            // WorkManager treats the run as done.
            if (Utils.isNetworkConnected(getApplicationContext())) {
                DatabaseHelper.getInstance(getApplicationContext());
                boolean isDownloadOnCellular = isDownloadOnCellular(getApplicationContext());
                Utils.resumeDownloadsAndUploads(getApplicationContext(), isDownloadOnCellular);
                // The job id 11 identifies this work to JobIntentService, which expects the same
                // id for every enqueue to DownloadUploadSyncService.
                JobIntentService.enqueueWork(getApplicationContext(), DownloadUploadSyncService.class, 11, new Intent(getApplicationContext(), DownloadUploadSyncService.class));
                processZip();
            }


        } catch (Exception e) {
            Utils.logException(e, "doWork", "NetworkConnectivityWorker");
            // Any exception in the connected path, including one from the resume or enqueue calls,
            // ends the run as failure.
            return ListenableWorker.Result.failure();
        }

        return ListenableWorker.Result.success();
    }


    /**
     * The preference is read from a private preferences file named
     * "download_on_cellular_info_pref", and the decision is left to Utils.getDownloadOnCellular.
     */
    public static boolean isDownloadOnCellular(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
        return Utils.getDownloadOnCellular(context, sharedPreferences);
    }

    @Override
    public void onFileDownloadComplete(Integer microAppId, Context context, String fileName) {
        // The application context is passed here, not the context argument of the callback.
        Utils.onZipDownloadComplete(getApplicationContext(), microAppId, fileName);
        stopIfIdle();
    }

    @Override
    public void onFileDownloadCancel() {
        stopIfIdle();
    }

    public final void finishWork() {

    }

    /**
     * finishWork runs only when no downloads remain active, so a completion while others are still
     * running does nothing more.
     */
    public final void stopIfIdle() {
        if (DownloadQueueManager.getInstance().getActiveCount() == 0) {
            finishWork();
        }
    }

    /**
     * Sends the user JSON built by Utils.buildUserJson to GetKnowledgeBase.aspx, with 9065 as the
     * third argument. It returns the raw response text, which may be one of the "offline" or
     * "timedout" markers checked later.
     */
    public final String getKnowledgeBaseUrl() {
        JSONObject json = Utils.buildUserJson(getApplicationContext());

        return downloader.sendRequest(json.toString(), "GetKnowledgeBase.aspx", 9065);
    }

    @Override
    public void onFileDownloadStarted() {

    }

    /**
     * Returns true only for a non-null response that is neither marker, parses as a JSON object
     * and has no "resp" key. For example, a response with a "resp" key gives false.
     * parseKnowledgeBase runs before the key check, so it runs in both cases. Parse errors are
     * logged and give false.
     */
    public final boolean processKnowledgeBaseResponse(String responseText) {
        boolean isMicroAppExists = false;
        try {
            if (responseText != null && !responseText.equals("offline") && !responseText.equals("timedout")) {
                JSONObject timeLineID = new JSONObject(responseText);
                downloader.parseKnowledgeBase(timeLineID, getApplicationContext());
                if (timeLineID.has("resp")) {
                    isMicroAppExists = false;
                } else {
                    isMicroAppExists = true;
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "fnProcessKnowledgeBaseResponse", "NetworkConnectivityWorker");
        }
        return isMicroAppExists;
    }

    public boolean processZip() {
        try {
            // Both sign-in and the seamless-data permission must hold, otherwise nothing is
            // fetched.
            if (FileUtils.isUserSignedIn(getApplicationContext()) && Utils.isSeamlessDataAllowed(getApplicationContext())) {
                Utils.logMessage("e", "NetworkConnectivityWorker: ", "fnProcessZip() Started");
                DatabaseHelper.getInstance(getApplicationContext());
                // A new ApiClient is made on each run and assigned before getKnowledgeBaseUrl
                // reads it.
                downloader = new ApiClient(getApplicationContext());
                Utils.fillMetaVoIfEmpty();
                processKnowledgeBaseResponse(getKnowledgeBaseUrl());
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnProcessZip", "NetworkConnectivityWorker");
        }
        return false;
    }
}
