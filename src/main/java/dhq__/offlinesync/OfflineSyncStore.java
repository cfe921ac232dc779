/*
 * Collects the micro apps that still have unsent offline requests, puts them on a shared tracker
 * and drains it on a single background thread, sending each micro app's requests in turn.
 * startSync's caller then waits on the given lock, and the worker notifies that lock once no micro
 * app is left. getPendingItems turns one micro app's rows into an ordered key list plus a map of
 * single requests and ordered groups for the sender.
 */
package dhq__.offlinesync;

import app.db.DbManager;

import com.cysaro.dronalite.vo.OfflineSyncVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the queued offline requests (offline_sync_table) and replays them, one micro app at a time,
 * on its own thread through OfflineSyncRunnable.
 */
public class OfflineSyncStore {

    /**
     * Rows still to send: not yet complete, not dropped and not marked corrupted.
     */
    public static final String PENDING = "is_complete = 0 AND is_delete = 0 AND is_corrupted = 0";

    public static OfflineSyncStore instance;

    /**
     * A single thread, so passes from separate startSync calls run one after another and never at
     * the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized OfflineSyncStore getInstance() {
        if (instance == null) {
            instance = new OfflineSyncStore();
        }
        return instance;
    }

    /**
     * Queues every micro app that has pending requests, the given one first, and replays them in
     * the background; lock is notified once the queue is empty. Returns false, without touching
     * lock, when nothing is pending.
     */
    public boolean startSync(String microAppId, final Object lock) {
        ArrayList<String> microAppIds = new ArrayList<>();
        // A micro app id is added only the first time it appears, keeping the order in which the
        // rows come back.
        for (Object row : DbManager.getInstance().getOfflineSyncRequests(PENDING, null)) {
            String id = ((OfflineSyncVO) row).getMicroAppId();
            if (!microAppIds.contains(id)) {
                microAppIds.add(id);
            }
        }
        if (microAppIds.isEmpty()) {
            return false;
        }
        // Example: pending ids [a, b, c] with microAppId c become [c, a, b]; an id with no pending
        // rows is not added, so it is not synced.
        if (microAppIds.remove(microAppId)) {
            microAppIds.add(0, microAppId);
        }
        final SyncTracker tracker = SyncTracker.getInstance();
        for (String id : microAppIds) {
            // Registered before the task is queued, so the first nextPendingMicroAppId already
            // sees them.
            tracker.addPendingMicroAppId(id);
        }
        // The calling thread is captured so the task can wait until that thread is actually
        // blocked before notifying.
        final Thread waiter = Thread.currentThread();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String id;
                // OfflineSyncRunnable removes its micro app from the tracker when it ends; ids
                // queued meanwhile (addPendingMicroAppId) are taken in the same pass.
                while ((id = tracker.nextPendingMicroAppId()) != null) {
                    // Runs synchronously on the executor thread, so micro apps are sent one at a
                    // time, each with freshly read rows.
                    new OfflineSyncRunnable(id, getPendingItems(id)).run();
                }
                synchronized (lock) {
                    // The caller waits on lock only after startSync returns, so a quick pass waits
                    // until it does.
                    while (waiter.isAlive() && waiter.getState() != Thread.State.WAITING) {
                        try {
                            lock.wait(20);
                        } catch (InterruptedException e) {
                            // An interrupt ends the waiting early and goes straight to the notify.
                            break;
                        }
                    }
                    // Reached once the caller is waiting, has ended, or the wait was interrupted.
                    lock.notifyAll();
                }
            }
        });
        // True means a pass was queued and lock will be notified later.
        return true;
    }

    /**
     * Pending requests of one micro app as OfflineSyncRunnable expects them: element 0 lists the
     * keys in send order, element 1 maps each key to a single OfflineSyncVO, or, for a group, to the
     * group's OfflineSyncVOs in their order_index.
     */
    public ArrayList getPendingItems(String microAppId) {
        ArrayList<String> keys = new ArrayList<>();
        HashMap<String, Object> itemsMap = new HashMap<>();
        for (Object row : DbManager.getInstance().getOfflineSyncRequests(PENDING + " AND micro_app_id = ?",
                new String[]{microAppId})) {
            OfflineSyncVO entry = (OfflineSyncVO) row;
            // Rows with a non-empty group id share the key group_<id>; every other row gets its
            // own request_<requestID> key. Example: rows r1 (no group), g7 with order 2, and g7
            // with order 1 give keys [request_r1, group_g7], and group_g7 holds order 1 then order
            // 2.
            if (entry.getGroupId() != null && entry.getGroupId().length() > 0) {
                String key = "group_" + entry.getGroupId();
                if (!itemsMap.containsKey(key)) {
                    itemsMap.put(key, new ArrayList<OfflineSyncVO>());
                    keys.add(key);
                }
                ((ArrayList<OfflineSyncVO>) itemsMap.get(key)).add(entry);
            } else {
                String key = "request_" + entry.getRequestID();
                // Two rows with the same request id share one map entry, where the later row
                // replaces the earlier, while the key is listed twice.
                itemsMap.put(key, entry);
                keys.add(key);
            }
        }
        for (Object value : itemsMap.values()) {
            if (value instanceof ArrayList) {
                // Only groups are sorted; a group's key keeps the position of its first row,
                // whatever that row's order_index.
                Collections.sort((ArrayList<OfflineSyncVO>) value, (a, b) -> Integer.compare(a.getOrderIndex(), b.getOrderIndex()));
            }
        }
        // A raw two-element list, with the key order at index 0 and the map at index 1; the caller
        // must cast both.
        ArrayList items = new ArrayList();
        items.add(keys);
        items.add(itemsMap);
        return items;
    }
}
