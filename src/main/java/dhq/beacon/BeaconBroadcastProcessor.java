package dhq.beacon;

import android.content.Context;

import android.util.Log;

/**
 * Keeps a shared counter of register calls.
 */
public class BeaconBroadcastProcessor {

    public static BeaconBroadcastProcessor localBroadcastProcessor;

    public int registerCount = 0;

    public Context ctx;

    /**
     * Create local receiver processor.
     * @param ctx Android context.
     */
    public BeaconBroadcastProcessor(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns the shared instance, creating it on first use.
     * @return Shared processor instance.
     */
    public static synchronized BeaconBroadcastProcessor getInstance(Context ctx) {
        // Only the first caller's context is kept; later contexts are ignored.
        if (localBroadcastProcessor == null) {
            localBroadcastProcessor = new BeaconBroadcastProcessor(ctx);
        }
        return localBroadcastProcessor;
    }

    /**
     * Increments the register counter, logs it and then immediately unregisters again.
     */
    public void register() {
        // The logged value is one above the count on entry, because unregister follows
        // immediately.
        registerCount++;

        Log.d(LOG_TAG, "Register calls: global=" + registerCount);

        // After register returns, registerCount is back at its value on entry.
        unregister();
    }

    /**
     * Decrements the register counter.
     */
    public void unregister() {
        // There is no lower bound, so calling this alone drives the count below zero.
        registerCount--;

    }

    private static final String LOG_TAG = "BeaconLocalBroadcastProcessor";
}
