/*
 * Serves the same download IPC interface as a binder, forwarding task calls to the proxy, but
 * without callbacks. Callback registration is discarded and onBind returns null. On a start
 * command it hands itself to the start listener obtained from ServiceProxy, which is how other
 * code receives this stub. The foreground calls reach the service through a weak reference and are
 * skipped once it is cleared.
 */
package app.download3;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.model.FileDownloadHeader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import app.downloadcore.ServiceProxy;
import com.liulishuo.filedownloader.IFileDownloadServiceProxy;
import com.liulishuo.filedownloader.i.IFileDownloadIPCCallback;
import com.liulishuo.filedownloader.i.IFileDownloadIPCService;

import java.lang.ref.WeakReference;

public class ServiceBinderStub extends IFileDownloadIPCService.Stub implements DownloadServiceInterface {
    public final WeakReference serviceRef;
    public final IFileDownloadServiceProxy downloadManager;

    public ServiceBinderStub(WeakReference ref, IFileDownloadServiceProxy manager) {
        this.serviceRef = ref;
        this.downloadManager = manager;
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
        // Passes this stub, not the intent; intent, flags and startId are ignored. This runs on
        // every start command, so the same binder can be reported more than once.
        ServiceProxy.getStartListener().onServiceStarted(this);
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
        // With null, a client that binds gets no interface from this stub.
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
    public void unregisterCallback(IFileDownloadIPCCallback callback) {
    }

    /**
     * Receives the stub each time its onStartCommand runs.
     */
    public interface StartListener {
        void onServiceStarted(ServiceBinderStub binder);
    }
}
