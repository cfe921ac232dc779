/*
 * Two-method contract for a handler that takes a service's onStartCommand arguments and returns
 * the binder for onBind.
 */
package app.download3;

import android.content.Intent;
import android.os.IBinder;

/**
 * What the download service hands its start and bind calls to (the library's own handler interface is package-private).
 */
public interface DownloadServiceInterface {
    void onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);
}
