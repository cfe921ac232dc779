/*
 * Provides one lazily created shared set of executors: two thread pools for background work plus a
 * main-thread executor. getInstance uses double-checked locking on the volatile instance field, so
 * concurrent first callers still build only one instance. getExecutor hands out the disk pool.
 */
package app.task;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pools and a main-thread executor.
 */
public class EncryptionExecutor {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static volatile EncryptionExecutor instance;

    public final ThreadPoolExecutor diskExecutor;
    public final ThreadPoolExecutor networkExecutor;
    public final Executor mainExecutor;

    public EncryptionExecutor() {
        PriorityThreadFactory factory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);

        // Core and maximum sizes are equal and the queue is unbounded, so each pool runs a fixed 2
        // × CPU_COUNT threads (8 on a 4-core device) and extra tasks wait in the queue.
        diskExecutor = new ThreadPoolExecutor(
                CPU_COUNT * 2, CPU_COUNT * 2,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                factory
        );

        networkExecutor = new ThreadPoolExecutor(
                CPU_COUNT * 2, CPU_COUNT * 2,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                factory
        );

        mainExecutor = new MainThreadExecutor();
    }

    public static EncryptionExecutor getInstance() {
        if (instance == null) {
            synchronized (EncryptionExecutor.class) {
                if (instance == null) {
                    instance = new EncryptionExecutor();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return diskExecutor;
    }

}
