/*
 * Runs a background zip download as JobIntentService work with job id 12. onCreate builds the
 * ApiClient downloader and a local receiver, but only if a user is signed in. onHandleWork
 * downloads only while the user is signed in and Utils.isSeamlessDataAllowed returns true. Before
 * downloading it calls Utils.fillMetaVoIfEmpty. The service passes itself as the
 * FileDownloadListener, so completion callbacks arrive here and are forwarded to
 * Utils.onZipDownloadComplete.
 */
package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;

import app.core.FileUtils;
import app.db.DatabaseHelper;
import app.listeners.FileDownloadListener;
import app.net.tasks.ApiClient;

/**
 * @see Utils#onZipDownloadComplete(Context, Integer, String)
 */
public class ZipDownloadService extends JobIntentService implements FileDownloadListener {

    /**
     * This stays null unless a user was signed in when onCreate ran. onHandleWork checks sign-in
     * again before using it, and any exception raised there is logged.
     */
    public ApiClient downloader;
    /**
     * Created and registered in onCreate alongside the downloader, and passed to
     * unregisterLocalReceiver in onDestroy.
     */
    public DownloadReceiver receiver;

    /**
     * Enqueues the background zip download job.
     */
    public static void startZipDownload(Context context) {
        // Job id 12 must stay the same for every enqueueWork call to this class, because
        // JobIntentService ties each id to one service.
        JobIntentService.enqueueWork(
                context, ZipDownloadService.class, 12,
                new Intent(context, ZipDownloadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (FileUtils.isUserSignedIn(this)) {
            DatabaseHelper.getInstance(this);
            downloader = new ApiClient(this);
            receiver = new DownloadReceiver();
            registerDownloadReceiver();
        }
    }

    /**
     * A start is queued for onHandleWork before API 26. The service asks
     * not to be restarted if killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY stops the system from restarting the service with a null intent after
        // it is killed.
        return Service.START_NOT_STICKY;
    }

    /** Enqueued work is handled here on a background thread, on every API level. */
    @Override
    public void onHandleWork(Intent intent) {
        try {
            if (FileUtils.isUserSignedIn(getApplicationContext()) && Utils.isSeamlessDataAllowed(getApplicationContext())) {
                Utils.logMessage("e", "ZipDownloadService: ", "Started");
                Utils.fillMetaVoIfEmpty();
                // The service passes itself as the listener, so completion comes back through
                // onFileDownloadComplete.
                downloader.downloadZipFiles(this, true, true);
            }
        } catch (Exception e) {
            Utils.logException(e, "onHandleWork", "ZipDownloadService");
        }
    }

    /**
     * Registers through Utils.registerLocalReceiver for the single action
     * "action_start_background_zip_download".
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_start_background_zip_download");
        Utils.registerLocalReceiver(this, filter, receiver);
    }

    @Override
    public void onDestroy() {
        Utils.logMessage("e", "ZipDownloadService", "onDestroy");
        Utils.unregisterLocalReceiver(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadComplete(final Integer type, Context context, String objectId) {
        // The download type and object id are passed through unchanged, but the application
        // context replaces the context the downloader supplied.
        Utils.onZipDownloadComplete(getApplicationContext(), type, objectId);
    }

    @Override
    public void onFileDownloadCancel() {

    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
