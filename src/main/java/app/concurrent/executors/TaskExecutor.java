package app.concurrent.executors;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * Supplies the executors for main thread and background tasks.
 */
public interface TaskExecutor {

  /** Returns an {Executor} that runs tasks on the main thread. */
  Executor getMainThreadExecutor();

  /** Runs a {Runnable} on the serial background executor. */
  void executeBackground(Runnable runnable);

  /** Returns the serial executor used for background tasks. */
  SerialExecutor getSerialExecutor();
}
