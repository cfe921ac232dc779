// Stand-in for com.wultra.android.sslpinning.UpdateObserver (Wultra SSL pinning, not served by the registries
// reached here).
package com.wultra.android.sslpinning;

public interface UpdateObserver {
    void onUpdateStarted(UpdateType type);

    void onUpdateFinished(UpdateType type, UpdateResult result);
}
