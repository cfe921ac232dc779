/*
 * Schedules download tasks in three priority queues and caps how many run at once. addDownload
 * files each request by its state and stores its task in pendingTasks under the request key;
 * startQueuedDownloads then takes requests in queue order, runs their tasks on the AsyncTask
 * thread pool and records them through markActive. The running count only falls when
 * onDownloadFinished or releaseDownload is called with the key, so each started task must report
 * back or its slot stays taken. prioritizeDownload moves a waiting request into the current queue,
 * which is served first and allows more concurrent tasks.
 */
package app.download2;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import app.download.UploadRequest;
import app.download.VideoDownloadManager.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadQueueManager {

    /**
     * Created on the first call to getInstance and shared afterwards.
     */
    public static DownloadQueueManager instance;
    public final List highPriority;
    public final List lowPriority;
    public final List currentPriority;
    /**
     * Maps a request key to the task that will run it; the entry is removed when its request is
     * taken from a queue.
     */
    public HashMap pendingTasks = new HashMap();
    /**
     * activeKeys holds the keys of running tasks, while activeCount goes up on each markActive and
     * down on each release, so the two can differ if one key is marked twice.
     */
    public List activeKeys;
    public int activeCount = 0;

    public DownloadQueueManager() {
        highPriority = Collections.synchronizedList(new ArrayList());
        lowPriority = Collections.synchronizedList(new ArrayList());
        currentPriority = Collections.synchronizedList(new ArrayList());
        activeKeys = Collections.synchronizedList(new ArrayList());
    }

    public static DownloadQueueManager getInstance() {
        if (instance == null) {
            instance = new DownloadQueueManager();
        }
        return instance;
    }

    public void addDownload(UploadRequest request, DownloadTask task) {
        // A request is rejected if an equal request waits in any queue or its key is already
        // running; queue membership uses UploadRequest equality rather than the key.
        boolean alreadyQueued = highPriority.contains(request) || lowPriority.contains(request) || currentPriority.contains(request);
        boolean alreadyRunning = activeKeys.contains(request.getKey());

        if (alreadyQueued || alreadyRunning) {
            String logMessage = alreadyQueued
                    ? "addDownload: " + request.getKey() + " already added to download Queue, Returning"
                    : "addDownload: " + request.getKey() + " already added to inProgress Queue, Returning";
            Utils.logMessage("e", "DownloaderQueueManager", logMessage);
            return;
        }

        // State 1 goes to high, 3 to current, and 2 or any other value to low.
        switch (request.getState()) {
            case 2:
                lowPriority.add(request);
                Utils.logMessage("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to Low priority Queue");
                break;

            case 3:
                currentPriority.add(request);
                Utils.logMessage("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to Current priority Queue");
                break;

            case 1:
                highPriority.add(request);
                Utils.logMessage("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to High priority Queue");
                break;

            default:
                lowPriority.add(request);
                Utils.logMessage("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to Low priority Queue");
                break;
        }
        pendingTasks.put(request.getKey(), task);
        // Starting right away lets a free slot pick up the new request without waiting for another
        // download to finish.
        startQueuedDownloads();
    }

    public final void releaseDownload(String key) {
        activeCount--;
        activeKeys.remove(key);
    }

    public void onDownloadFinished(String key) {
        releaseDownload(key);
        startQueuedDownloads();
    }

    public int getActiveCount() {
        return activeCount;
    }

    public final void markActive(String key) {
        activeCount++;
        if (!activeKeys.contains(key)) {
            activeKeys.add(key);
        }
    }

    public boolean isQueued(String key) {
        // Builds a probe request from the key alone and tests it against a snapshot of all three
        // queues, so the answer depends on how UploadRequest equality treats the other fields.
        UploadRequest req = new UploadRequest(key, 0, "", null, null, false, null);

        List allRequests = new ArrayList();
        allRequests.addAll(highPriority);
        allRequests.addAll(lowPriority);
        allRequests.addAll(currentPriority);

        return allRequests.contains(req);
    }

    public final void startQueuedDownloads() {

        try {
            // Current-priority downloads may run up to six at once, the other queues up to three.
            while (currentPriority.size() > 0 && (getActiveCount()) < 6) {

                // If no task is stored for the key, the request is still dropped from the queue,
                // no slot is used, and the loop moves on to the next request.
                UploadRequest request = (UploadRequest) currentPriority.remove(0);
                DownloadTask task = (DownloadTask) pendingTasks.remove(request.getKey());
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    markActive(request.getKey());
                }

                Utils.logMessage("e", "DownloaderQueueManager", "startDownloading: " + request.getKey()
                        + " download started from current priority list with total thread count " + getActiveCount());
            }

            // The high and low queues share a limit of three with running current tasks, so with
            // four active after the current loop, neither starts anything; high is drained before
            // low.
            while (highPriority.size() > 0 && (getActiveCount()) < 3) {
                UploadRequest request = (UploadRequest) highPriority.remove(0);
                DownloadTask task = (DownloadTask) pendingTasks.remove(request.getKey());
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    markActive(request.getKey());
                }
                Utils.logMessage("e", "DownloaderQueueManager", "startDownloading: " + request.getKey()
                        + " download started from high priority list with total thread count " + getActiveCount());
            }

            while (lowPriority.size() > 0 && (getActiveCount()) < 3) {
                UploadRequest request = (UploadRequest) lowPriority.remove(0);
                DownloadTask task = (DownloadTask) pendingTasks.remove(request.getKey());
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    markActive(request.getKey());
                }
                Utils.logMessage("e", "DownloaderQueueManager", "startDownloading: " + request.getKey()
                        + " download started from low priority list with total thread count " + getActiveCount());
            }

        } catch (Exception e) {
            // A failure while starting any task ends the whole pass, and requests still queued
            // wait for the next call.
            Utils.logException(e, "startDownloading", "DownloaderQueueManager");
        }
    }

    public void prioritizeDownload(String key) {
        // The source queue and current are both locked while iterating, so the scan and the move
        // are not interleaved with other synchronized list operations; a matching request is
        // appended to the end of current.
        synchronized (highPriority) {
            synchronized (currentPriority) {
                Iterator iterator = highPriority.iterator();
                while (iterator.hasNext()) {
                    UploadRequest request = (UploadRequest) iterator.next();
                    if (request.getKey().equals(key)) {
                        currentPriority.add(request);
                        iterator.remove();
                    }
                }
            }
        }
        synchronized (lowPriority) {
            synchronized (currentPriority) {
                Iterator iterator = lowPriority.iterator();
                while (iterator.hasNext()) {
                    UploadRequest request = (UploadRequest) iterator.next();
                    if (request.getKey().equals(key)) {
                        currentPriority.add(request);
                        iterator.remove();
                    }
                }
            }
        }
        startQueuedDownloads();
    }

}
