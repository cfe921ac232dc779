package app.concurrent.executors;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * Task executor that runs background tasks serially on a given executor and posts main thread
 * tasks to the main looper.
 */
public class DefaultTaskExecutor implements TaskExecutor {
    public final SerialExecutor mSerialExecutor;


    /**
     * Bound to the main looper, so posts run on the main thread whichever thread builds this
     * executor.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // Runs each command on the main thread through the main handler.
    public final Executor mMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            postToMainThread(command);
        }
    };

    public DefaultTaskExecutor(Executor backgroundExecutor) {
        // Every background runnable goes through this single k, which wraps the executor passed
        // in.
        mSerialExecutor = new SerialExecutor(backgroundExecutor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mMainThreadExecutor;
    }

    @Override
    public void executeBackground(Runnable runnable) {
        mSerialExecutor.execute(runnable);
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return mSerialExecutor;
    }

    public void postToMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
