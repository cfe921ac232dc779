/*
 * Turns per-activity start and stop calls into app-level events by counting started activities: a
 * rise from zero calls onAppResume, and a fall to zero calls onAppPause.
 */
package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Application;

/**
 * Counts the started activities of the app. The first start after none were running is a resume
 * of the app, the last stop is a pause (the app went to the background).
 */
public abstract class AbstractAppPauseApplication extends Application {

    private int activeCount = 0;

    public void incrementActive() {
        // The hook runs before the increment, so onAppResume sees the count still at zero.
        if (activeCount == 0) {
            onAppResume();
        }
        activeCount++;
    }

    public void decrementActive() {
        // Example: with two screens started the count is 2; the first stop leaves 1, and the
        // second leaves 0 and fires onAppPause.
        activeCount--;
        if (activeCount == 0) {
            onAppPause();
        }
    }

    protected abstract void onAppPause();

    protected abstract void onAppResume();
}
