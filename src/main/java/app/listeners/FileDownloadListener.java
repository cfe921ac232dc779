/*
 * Callback for one download's lifecycle: start, cancel, and completion with a result code, a
 * context and an id.
 */
package app.listeners;

import android.content.Context;

/**
 * Told about one content download (video, audio, pdf or zip) started through the app's download managers.
 */
public interface FileDownloadListener {
    void onFileDownloadStarted();

    void onFileDownloadCancel();

    void onFileDownloadComplete(Integer result, Context context, String id);
}
