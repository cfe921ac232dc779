// Stand-in for com.wultra.android.sslpinning.integration.DefaultUpdateObserver (Wultra SSL pinning, not served by
// the registries reached here): continues after a finished direct update or a started silent/no update, and hands
// every failed update to handleFailedUpdate.
package com.wultra.android.sslpinning.integration;

import com.wultra.android.sslpinning.UpdateObserver;
import com.wultra.android.sslpinning.UpdateResult;
import com.wultra.android.sslpinning.UpdateType;

public abstract class DefaultUpdateObserver implements UpdateObserver {
    @Override
    public void onUpdateStarted(UpdateType type) {
        if (type == UpdateType.NO_UPDATE || type == UpdateType.SILENT) {
            continueExecution();
        }
    }

    @Override
    public void onUpdateFinished(UpdateType type, UpdateResult result) {
        if (result == UpdateResult.OK) {
            if (type == UpdateType.DIRECT) {
                continueExecution();
            }
        } else {
            handleFailedUpdate(type, result);
        }
    }

    public abstract void continueExecution();

    public void handleFailedUpdate(UpdateType type, UpdateResult result) {
    }
}
