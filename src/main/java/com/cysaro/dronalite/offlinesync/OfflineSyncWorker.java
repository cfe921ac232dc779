/*
 * Runs offline synchronization as a unique periodic WorkManager job every 60 minutes, which needs
 * a connected network. The job can be scoped to one micro app id passed in its input data.
 * scheduleSync either enqueues that job or, while SyncTracker reports a sync in progress, records
 * the id as pending. doWork passes its lock object to OfflineSyncStore.startSync and blocks on
 * that lock, so the worker stays running until the store wakes it.
 */
package com.cysaro.dronalite.offlinesync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;

import app.db.DatabaseHelper;
import dhq__.offlinesync.OfflineSyncStore;
import dhq__.offlinesync.SyncTracker;
import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class OfflineSyncWorker extends Worker {

    public Context appContext;

    public OfflineSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
    }

    /**
     * Each worker instance has its own monitor. It is handed to startSync and is also the object
     * doWork waits on.
     */
    public Object syncLock = new Object();

    /**
     * A null id builds a request without input data, so doWork then reads a null id and passes it
     * to startSync.
     */
    public static PeriodicWorkRequest createPeriodicRequest(@Nullable String microAppId) {
        PeriodicWorkRequest.Builder requestBuilder = new PeriodicWorkRequest.Builder(OfflineSyncWorker.class, 60L, TimeUnit.MINUTES);
        if (microAppId != null)
            requestBuilder.setInputData(createInputData(microAppId));

        Constraints.Builder constraintBuilder = new Constraints.Builder();
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        requestBuilder.setConstraints(constraintBuilder.build());
        return requestBuilder.build();
    }

    /**
     * The key "param_micro_app_id" must match the key doWork reads.
     */
    public static Data createInputData(@NonNull String microAppId) {
        Data.Builder builder = new Data.Builder();
        builder.putString("param_micro_app_id", microAppId);
        return builder.build();
    }

    /**
     * Returns false only when a sync is running and a non-empty id is stored as pending. It
     * returns true when the job is enqueued, and also when a sync is running and the id is null or
     * empty, in which case nothing is enqueued or recorded.
     */
    public static boolean scheduleSync(@Nullable String microAppId) {
        if (SyncTracker.getInstance().isSyncInProgress() == false) {
            enqueueSync(microAppId);
            return true;
        }

        // a sync is already running, so only remember the micro app for it
        if (microAppId != null && microAppId.length() > 0) {
            SyncTracker.getInstance().addPendingMicroAppId(microAppId);
            return false;
        }

        return true;
    }

    /**
     * REPLACE swaps any existing periodic work named "offline_sync_job_tag" for the new request,
     * so the latest micro app id is the one used.
     */
    public static void enqueueSync(@Nullable String microAppId) {
        if (WorkManager.getInstance() != null) {
            WorkManager.getInstance().enqueueUniquePeriodicWork("offline_sync_job_tag", ExistingPeriodicWorkPolicy.REPLACE, createPeriodicRequest(microAppId));
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // SyncTracker is reset when the worker is stopped, so a stopped run does not leave its
        // tracker state behind.
        SyncTracker.reset();
        Utils.logMessage("d", "OFFLINE", "OfflineSyncWorker Stopped");
    }

    @NonNull
    @Override
    public Result doWork() {

        try {
            Utils.logMessage("d", "OFFLINE", "OfflineSyncWorker doWork Started");

            // Without a network, no sync is started and the run still ends as success.
            if (Utils.isNetworkConnected(getApplicationContext())) {

                DatabaseHelper.getInstance(getApplicationContext());

                String microAppId = null;

                if (getInputData() != null) {
                    microAppId = getInputData().getString("param_micro_app_id");
                }

                // If startSync returns false, the synchronized block exits at once without
                // waiting. An InterruptedException from wait goes to the catch below and reports
                // failure.
                OfflineSyncStore offlineSyncStore = OfflineSyncStore.getInstance();
                synchronized (syncLock) {
                    // syncLock is held from before the sync starts until wait releases it, so the
                    // store cannot notify before this thread waits.
                    boolean isAdded = offlineSyncStore.startSync(microAppId, syncLock);

                    // block until the sync signals completion on the lock
                    if (isAdded) {
                        // wait is not in a loop, so a spurious wakeup would end the wait early.
                        syncLock.wait();
                    }
                }

            }

            Utils.logMessage("d", "OFFLINE", "OfflineSyncWorker doWork Completed");

            // This is reached after the wait returns, after startSync declined, or when offline.
            return Result.success();

        } catch (Exception e) {
            // Any exception, including one from startSync or from an interrupted wait, ends the
            // run as failure.
            Utils.logException(e, "doWork", "OfflineSyncWorker");
            Utils.logMessage("d", "OFFLINE", "OfflineSyncWorker doWork Completed With Failure");
        }
        return ListenableWorker.Result.failure();
    }
}
