/*
 * Background job that pushes pending uploads and pulls pending downloads through SyncChecker, when
 * Utils.isSeamlessDataAllowed permits. On API 26 and later, starts arriving through onStartCommand
 * are turned into enqueued work. onHandleWork then runs runSync on the JobIntentService background
 * thread, where the optional serviceName extra chooses download, upload or both.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.core.app.JobIntentService;

import app.core.SyncChecker;
import app.db.DatabaseHelper;
import app.db.DbManager;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;

import java.util.ArrayList;

public class DownloadUploadSyncService extends JobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        runSync(intent, this);
    }

    public final void syncDownloads() {
        ArrayList pendingList = DbManager.getInstance().getDownloadSyncList();
        if (pendingList.size() > 0) {
            SyncChecker syncChecker = SyncChecker.getInstance();
            syncChecker.startDownloadSync(pendingList);
        }
    }

    public final void syncUploads() {
        // An empty upload list still reports a completed upload sync, with a count of "0", through
        // DronaHQ.sendSyncEvent.
        ArrayList uploadList = DbManager.getInstance().getAllUploadSyncs();
        if (uploadList.size() > 0) {
            SyncChecker.startUploadSync(uploadList);
        } else {
            new DronaHQ().sendSyncEvent("upload", "complete", 0+"");
        }
    }

    public void runSync(Intent intent, Context context) {
        try {
            if (Utils.isSeamlessDataAllowed(context)) {
                String type = "";
                BaseBundle bundle = intent.getExtras();
                if (bundle!=null){
                    type= bundle.getString("serviceName");
                }

                // No extras or an empty serviceName runs uploads and then downloads; an
                // unrecognised name runs neither.
                if (type == null || type.equals("")) {
                    syncUploads();
                    syncDownloads();
                } else {
                    if (type.equalsIgnoreCase("download")) {
                        syncDownloads();
                    } else if (type.equalsIgnoreCase("upload")) {
                        syncUploads();
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "onStartCommand", "DownloadUploadSyncService");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database helper is obtained here, before any work reaches the DbManager calls in
        // runSync.
        initializeApp(this);
    }

    public void initializeApp(Context context) {
        DatabaseHelper.getInstance(context);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /** A start (the polling alarm's PendingIntent) becomes queued work; API 26+ JobIntentService ignores starts. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= 26 && intent != null) {
            // 11 is this service's job id, and every enqueueWork call for this class must use the
            // same id.
            enqueueWork(this, DownloadUploadSyncService.class, 11, intent);
            // Stopping only this start leaves the enqueued work to run on its own, and
            // START_NOT_STICKY keeps the system from restarting the start-only service.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
