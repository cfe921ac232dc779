/*
 * Runs a periodic background pull of the Cloudant database through WorkManager. doWork checks the
 * network and sign-in state, then, if couch details are configured, gives CloudantManager the
 * micro app id and this worker's lock, starts pull replication and waits on the lock while the
 * manager reports itself active. restartIfNotRunning either schedules the unique periodic job or,
 * when a pull is already active, only passes a non-empty micro app id to the running manager.
 * buildWorkRequest and buildInputData make a 30-minute request that needs a connected network and
 * carries the id under "param_micro_app_id".
 */
package com.cysaro.dronalite.cloudant;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.cloudant.sync.CloudantManager;
import app.core.FileUtils;
import app.db.DatabaseHelper;
import app.db.DbManager;
import com.cysaro.dronalite.Utils.Utils;

import java.util.concurrent.TimeUnit;

public class CloudantSyncWorker extends Worker {
    /**
     * Monitor handed to CloudantManager and waited on in doWork; each worker instance has its own.
     */
    public Object lock = new Object();

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Utils.logMessage("e", "CloudantManager", "CloudantSyncWorker doWork Started");
            boolean networkConnected = Utils.isNetworkConnected(getApplicationContext());
            boolean userSignedIn = FileUtils.isUserSignedIn(getApplicationContext());
            // Offline or signed out, the worker skips the pull but still returns success, so the
            // periodic job stays scheduled and tries again next period.
            if (networkConnected && userSignedIn) {
                // Called only for its side effect; the returned instance is discarded.
                DatabaseHelper.getInstance(getApplicationContext());
                // Empty couch details mean no Couch API for this environment, which also ends in
                // success.
                if (DbManager.getInstance().getCouchDbDetails().length() > 0) {
                    // Stays null when the request carried no input data, and that null is then
                    // passed to setMicroAppPluginId.
                    String microAppID = null;
                    if (getInputData() != null)
                        microAppID = getInputData().getString("param_micro_app_id");
                    CloudantManager.getInstance(getApplicationContext()).setMicroAppPluginId(microAppID);
                    // Blocks this worker thread while the pull runs, until CloudantManager notifies
                    // the lock it was handed; the pull starts while the lock is held, so an early
                    // end still finds this thread waiting, and a pull that did not start leaves
                    // nothing to wait for.
                    synchronized (lock) {
                        CloudantManager.getInstance(getApplicationContext()).setLock(lock);
                        CloudantManager.getInstance(getApplicationContext()).startPullReplication();
                        // The loop re-checks isActive after every wake-up, so a wake-up that comes
                        // before the pull has finished sends the thread back to waiting.
                        while (CloudantManager.getInstance(getApplicationContext()).isActive()) {
                            lock.wait();
                        }
                    }
                } else {
                    Utils.logMessage("e", "CloudantManager", "Couch api not available for this environment");
                }
            }
            Utils.logMessage("e", "CloudantManager", "CloudantSyncWorker doWork Completed");
            return ListenableWorker.Result.success();
        } catch (Exception ex) {
            Utils.logException(ex, "doWork", "CloudantSyncWorker");
            Utils.logMessage("e", "CloudantManager", "CloudantSyncWorker doWork Completed With Failure");
            return ListenableWorker.Result.failure();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Utils.logMessage("e", "CloudantManager", "CloudantSyncWorker Stopped");
    }

    public static void restartIfNotRunning(Context context, String microAppID) {
        Utils.logMessage("e", "CloudantManager", "fnRestartIfNotRunning called");
        if (!CloudantManager.getInstance(context).isActive()) {
            CloudantSyncWorker.scheduleWork(microAppID);
            Utils.logMessage("e", "CloudantManager", "Not running - starting cloudant worker");
        } else if (microAppID != null && microAppID.length() > 0) {
            CloudantManager.getInstance(context).setMicroAppPluginId(microAppID);
            Utils.logMessage("e", "CloudantManager", "Already running - setting MicroApp Id only");
        }
    }

    public static void scheduleWork(String microAppID) {
        if (WorkManager.getInstance() != null) {
            // REPLACE swaps out any job already queued under this name, so each call restarts the
            // 30-minute schedule with the new input data.
            WorkManager.getInstance().enqueueUniquePeriodicWork(
                    "cloudant_sync_job_tag",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    buildWorkRequest(microAppID)
            );
        }
    }

    public static PeriodicWorkRequest buildWorkRequest(String microAppID) {
        WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(CloudantSyncWorker.class, 30, TimeUnit.MINUTES);
        // With a null id no input data is attached, and doWork then reads a null id.
        if (microAppID != null) {
            builder.setInputData(buildInputData(microAppID));
        }
        // WorkManager starts the job only while connected; doWork still checks the network itself.
        builder.setConstraints(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build());
        return (PeriodicWorkRequest) builder.build();
    }

    public static Data buildInputData(String microAppID) {
        Data.Builder builder = new Data.Builder();
        builder.putString("param_micro_app_id", microAppID);
        return builder.build();
    }

    public CloudantSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
}
