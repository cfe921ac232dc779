package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executes commands on Main Thread (UI thread)
 * Use this executor when you want to update UI or perform UI related operations
 */
public class MainThreadExecutor implements Executor{

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Always posts and never runs the command inline, even when called on the main thread.
     */
    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
