/*
 * Holds one shared start listener. When a ServiceBinderStub reports that it has started, the
 * listener publishes a connected event to the download event pool on a new thread, naming
 * ServiceProxy as the source class. Nothing else is held, and the class cannot be instantiated.
 */
package app.downloadcore;

import com.liulishuo.filedownloader.FileDownloadEventPool;
import com.liulishuo.filedownloader.event.DownloadServiceConnectChangedEvent;

import app.download3.ServiceBinderStub;

/**
 * Tells the download event pool that the download service running in the app's own process is connected once it has
 * started.
 */
public final class ServiceProxy {
    private static final ServiceBinderStub.StartListener START_LISTENER = new ServiceBinderStub.StartListener() {
        @Override
        public void onServiceStarted(ServiceBinderStub started) {
            FileDownloadEventPool.getImpl().asyncPublishInNewThread(new DownloadServiceConnectChangedEvent(
                    DownloadServiceConnectChangedEvent.ConnectStatus.connected, ServiceProxy.class));
        }
    };

    private ServiceProxy() {
    }

    public static ServiceBinderStub.StartListener getStartListener() {
        return START_LISTENER;
    }
}
