package app.download3;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.model.FileDownloadHeader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import app.downloadcore.ServiceProxy;
import app.downloadipc.IpcCallback;
import app.downloadipc.IpcService;

import java.lang.ref.WeakReference;

/**
 * Variant without remote callbacks: it delegates to the download manager but never delivers
 * snapshots to clients.
 */
public class ServiceBinderStub extends IpcService.Stub implements DownloadServiceInterface {
    public final WeakReference serviceRef;
    public final DownloadManager downloadManager;

    public ServiceBinderStub(WeakReference ref, DownloadManager manager) {
        this.serviceRef = ref;
        this.downloadManager = manager;
    }

    @Override
    public boolean isDownloading(String path, String name) {
        return this.downloadManager.isDownloading(path, name);
    }

    @Override
    public boolean pause(int id) {
        return this.downloadManager.pause(id);
    }

    @Override
    public void registerCallback(IpcCallback callback) {
    }

    @Override
    public long getDownloadedBytes(int id) {
        return this.downloadManager.getDownloadedBytes(id);
    }

    @Override
    public boolean isIdle() {
        return this.downloadManager.isIdle();
    }

    @Override
    public long getTotalBytes(int id) {
        return this.downloadManager.getTotalBytes(id);
    }

    @Override
    public byte getStatus(int id) {
        return this.downloadManager.getStatus(id);
    }

    @Override
    public void startDownload(String path, String name, boolean force, int port, int timeout, int retries, boolean resume, FileDownloadHeader hdrs, boolean debug) {
        this.downloadManager.startDownload(path, name, force, port, timeout, retries, resume, hdrs, debug);
    }

    @Override
    public boolean clearTaskData(int id) {
        return this.downloadManager.clearTaskData(id);
    }

    @Override
    public void pauseAll() {
        this.downloadManager.pauseAll();
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        // Hands this binder to the start listener on every start command, not only the first.
        ServiceProxy.getStartListener().onServiceStarted(this);
    }

    @Override
    public boolean cancel(int id) {
        return this.downloadManager.cancel(id);
    }

    @Override
    public void stopForeground(boolean fromSystem) {
        if (this.serviceRef != null && this.serviceRef.get() != null) {
            ((FileDownloadService) this.serviceRef.get()).stopForeground(fromSystem);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike ForegroundServiceBinder, which returns itself.
        return null;
    }

    @Override
    public void clearAllTaskData() {
        this.downloadManager.clearAllTaskData();
    }

    @Override
    public void startForeground(int id, Notification notification) {
        if (this.serviceRef != null && this.serviceRef.get() != null) {
            ((FileDownloadService) this.serviceRef.get()).startForeground(id, notification);
        }
    }

    @Override
    public void unregisterCallback(IpcCallback callback) {
    }

    /**
     * Gets the binder each time onStartCommand runs.
     */
    public interface StartListener {
        void onServiceStarted(ServiceBinderStub binder);
    }
}
