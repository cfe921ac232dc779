package app.core;

import app.db.DbManager;
import app.download2.DownloadQueueManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public abstract class DownloadQueueChecker {
    public static byte getByteSetting(String id) {
        DbManager dm = DbManager.getInstance();
        String url = dm.getDownloadUrl(id);
        String path = dm.getDownloadPath(id);
        // Status comes from the download service for the URL and path stored for this id.
        return FileDownloader.getImpl().getStatus(url, path);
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

    /**
     * True while the download service works on this id in any state (pending through retry).
     */
    public static boolean isRunning(String id) {
        return FileDownloadStatus.isIng(getByteSetting(id));
    }

    /**
     * True while the download service has taken this id but no bytes are flowing yet.
     */
    public static boolean isStarting(String id) {
        byte status = getByteSetting(id);
        return status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected;
    }
}
