package app.core;

import app.db.DbManager;
import app.download2.DownloadQueueManager;
import dhq__.downloader.DownloadService;

public abstract class DownloadQueueChecker {
    public static byte getByteSetting(String id) {
        DbManager dm = DbManager.getInstance();
        String url = dm.getDownloadUrl(id);
        String path = dm.getDownloadPath(id);
        // Status comes from the download service for the URL and path stored for this id.
        return DownloadService.getInstance().getStatus(url, path);
    }

    public static boolean hasSetting(String id) {
        return DbManager.getInstance().isVideoDownloadStatusTrue(id);
    }

    /**
     * Checks only the queue, not the database flag used by hasSetting.
     */
    public static boolean isEnabled(String id) {
        DownloadQueueManager qm = DownloadQueueManager.getInstance();
        return (qm.isQueued(id));
    }
}
