/*
 * Holds one process-wide record of offline sync state: an ordered, duplicate-free list of micro
 * app ids waiting to be replayed and the id being replayed now. Callers reach it through
 * getInstance, which creates it lazily under the class lock. Every instance method, and reset,
 * locks on the tracker itself, so reads and changes never interleave. nextPendingMicroAppId only
 * peeks, so a caller moves an id forward with setCurrent, then remove and clearCurrent.
 */
package dhq__.offlinesync;

import android.content.Context;

import com.cysaro.dronalite.offlinesync.OfflineSyncWorker;

import java.util.ArrayList;

/**
 * State of the offline sync: the micro apps waiting for their queued requests to be replayed, in
 * order, and the one being replayed now.
 */
public class SyncTracker {

    /**
     * Public and static, so a test can set it back to null and the next getInstance builds a fresh
     * tracker.
     */
    public static SyncTracker instance;

    public final ArrayList<String> pendingMicroAppIds = new ArrayList<>();
    public String currentMicroAppId;

    public static synchronized SyncTracker getInstance() {
        if (instance == null) {
            instance = new SyncTracker();
        }
        return instance;
    }

    /**
     * Forgets every waiting and running micro app, e.g. when the worker running the sync is stopped.
     */
    public static void reset() {
        SyncTracker tracker = getInstance();
        synchronized (tracker) {
            tracker.pendingMicroAppIds.clear();
            tracker.currentMicroAppId = null;
        }
    }

    /**
     * Called when a micro app opens: starts the offline sync with it first, or queues it behind the
     * sync that is running.
     */
    public void register(Context context, String microAppId) {
        // Only hands the id to OfflineSyncWorker.scheduleSync; the pending list and current id
        // change only through the other methods.
        OfflineSyncWorker.scheduleSync(microAppId);
    }

    public synchronized boolean isSyncInProgress() {
        // True while one app is running or any is waiting, so it stays true until both the pending
        // list and the current id are cleared.
        return currentMicroAppId != null || !pendingMicroAppIds.isEmpty();
    }

    public synchronized void addPendingMicroAppId(String microAppId) {
        // Keeps ids unique: adding A, B, then A again leaves [A, B].
        if (!pendingMicroAppIds.contains(microAppId)) {
            pendingMicroAppIds.add(microAppId);
        }
    }

    /**
     * The micro app to replay next, or null when none is waiting.
     */
    public synchronized String nextPendingMicroAppId() {
        // Peeks at the head without removing it; the id stays pending until remove is called.
        return pendingMicroAppIds.isEmpty() ? null : pendingMicroAppIds.get(0);
    }

    public synchronized void setCurrent(String microAppId) {
        currentMicroAppId = microAppId;
    }

    public synchronized void clearCurrent() {
        currentMicroAppId = null;
    }

    public synchronized void remove(String microAppId) {
        // Removes the first entry equal to the id; an id not in the list changes nothing.
        pendingMicroAppIds.remove(microAppId);
    }
}
