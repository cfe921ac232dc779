package app.task;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Creates threads with a specific Android thread priority.
 */
public class PriorityThreadFactory implements ThreadFactory {
    public final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        // Priority is set inside the new thread because Process.setThreadPriority(int) acts on the
        // calling thread. Setting it in newThread would change the pool's caller instead.
        Runnable wrapper = () -> {
            try {
                Process.setThreadPriority(priority);
            } catch (Throwable ignored) {
                // A failed priority change is ignored.
            }
            runnable.run();
        };
        return new Thread(wrapper);
    }
}
