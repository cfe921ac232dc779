/*
 * Serves the download IPC interface over a binder, forwarding each task call to the proxy it was
 * built with. In its constructor it registers as the receiver of MessageSnapshotFlow, so each
 * snapshot arrives at receive. receive then broadcasts the snapshot to every remote callback
 * registered through registerCallback. The foreground calls reach the service through a weak
 * reference and do nothing once that reference is cleared. onBind returns this object itself, so
 * bound clients talk to this stub.
 */
package app.download3;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.liulishuo.filedownloader.message.MessageSnapshot;
import com.liulishuo.filedownloader.model.FileDownloadHeader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import com.liulishuo.filedownloader.IFileDownloadServiceProxy;
import com.liulishuo.filedownloader.i.IFileDownloadIPCCallback;
import com.liulishuo.filedownloader.i.IFileDownloadIPCService;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;

import java.lang.ref.WeakReference;

public class ForegroundServiceBinder extends IFileDownloadIPCService.Stub implements MessageSnapshotFlow.MessageReceiver, DownloadServiceInterface {
    /**
     * Weak, so this binder does not keep the service alive; the foreground methods cast what it
     * holds to FileDownloadService.
     */
    public final WeakReference serviceRef;
    public final IFileDownloadServiceProxy downloadManager;
    /**
     * RemoteCallbackList tracks the callbacks across processes and drops any whose process dies.
     */
    public final RemoteCallbackList callbackList = new RemoteCallbackList();

    public ForegroundServiceBinder(WeakReference ref, IFileDownloadServiceProxy manager) {
        this.serviceRef = ref;
        this.downloadManager = manager;
        // Runs last, after both fields and the field-initialized callback list are set, so a
        // snapshot that arrives at once finds them ready.
        MessageSnapshotFlow.getImpl().setReceiver(this);
    }

    @Override
    public boolean checkDownloading(String path, String name) {
        return this.downloadManager.isDownloading(path, name);
    }

    @Override
    public boolean pause(int id) {
        return this.downloadManager.pause(id);
    }

    @Override
    public void registerCallback(IFileDownloadIPCCallback callback) {
        this.callbackList.register(callback);
    }

    @Override
    public long getSofar(int id) {
        return this.downloadManager.getSofar(id);
    }

    @Override
    public boolean isIdle() {
        return this.downloadManager.isIdle();
    }

    @Override
    public long getTotal(int id) {
        return this.downloadManager.getTotal(id);
    }

    @Override
    public byte getStatus(int id) {
        return this.downloadManager.getStatus(id);
    }

    @Override
    public void start(String path, String name, boolean force, int port, int timeout, int retries, boolean resume, FileDownloadHeader hdrs, boolean debug) {
        this.downloadManager.start(path, name, force, port, timeout, retries, resume, hdrs, debug);
    }

    @Override
    public boolean clearTaskData(int id) {
        return this.downloadManager.clearTaskData(id);
    }

    @Override
    public void pauseAllTasks() {
        this.downloadManager.pauseAllTasks();
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    @Override
    public boolean setMaxNetworkThreadCount(int id) {
        return this.downloadManager.setMaxNetworkThreadCount(id);
    }

    @Override
    public void stopForeground(boolean fromSystem) {
        // Skipped when no reference was given or the service has been collected.
        if (this.serviceRef != null && this.serviceRef.get() != null) {
            ((FileDownloadService) this.serviceRef.get()).stopForeground(fromSystem);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns itself, so clients that bind get this stub as their interface.
        return this;
    }

    @Override
    public void clearAllTaskData() {
        this.downloadManager.clearAllTaskData();
    }

    @Override
    public void receive(MessageSnapshot snapshot) {
        // The count that broadcastSnapshot returns is dropped.
        this.broadcastSnapshot(snapshot);
    }

    @Override
    public void startForeground(int id, Notification notification) {
        if (this.serviceRef != null && this.serviceRef.get() != null) {
            ((FileDownloadService) this.serviceRef.get()).startForeground(id, notification);
        }
    }

    @Override
    public void unregisterCallback(IFileDownloadIPCCallback callback) {
        this.callbackList.unregister(callback);
    }

    // Stops at the first callback that fails; the broadcast is always finished.
    public final synchronized int broadcastSnapshot(MessageSnapshot snapshot) {
        // beginBroadcast takes a snapshot of the registered callbacks and must be paired with
        // finishBroadcast. The method is synchronized because the list allows only one broadcast
        // at a time.
        int count = this.callbackList.beginBroadcast();

        try {
            for (int i = 0; i < count; ++i) {
                IFileDownloadIPCCallback broadcastItem = (IFileDownloadIPCCallback) this.callbackList.getBroadcastItem(i);
                broadcastItem.callback(snapshot);
            }
        } catch (RemoteException e) {
            FileDownloadLog.e(this, e, "callback error");
        } finally {
            this.callbackList.finishBroadcast();
        }

        // Returns the number of callbacks present when the broadcast began, not how many received
        // the snapshot. With 3 registered and the second throwing, it still returns 3.
        return count;
    }
}
