/*
 * Finishes an Activity once a five-minute countdown on a single daemon thread runs out. The
 * constructor starts the first countdown, and restartTimer drops any pending one before it begins
 * again. Calling restartTimer after shutdown is rejected by the stopped executor.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * This finishes an Activity after a fixed delay.
 */
public final class AutoFinishTimer {//自动关闭定时器

  /**
   * 5 * 60 = 300 seconds pass between the last restart and the call to finish().
   */
  private static final int TIMEOUT_SECONDS = 5 * 60;
  private final Activity activity;
  private final ScheduledExecutorService executor;
  private ScheduledFuture<?> timeoutTask;

  public AutoFinishTimer(Activity activity) {
    this.activity = activity;
    this.executor =
        Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    this.timeoutTask = null;
    restartTimer();
  }

  public void restartTimer() {
    // Cancelling first keeps at most one finish task pending, so each restart pushes the deadline
    // out by a full 300 seconds.
    cancelTimer();
    timeoutTask = executor.schedule(new ActivityFinisher(activity), TIMEOUT_SECONDS, TimeUnit.SECONDS);
  }

  private void cancelTimer() {
    if (timeoutTask != null) {
      timeoutTask.cancel(true);
      timeoutTask = null;
    }
  }

  public void shutdown() {
    cancelTimer();
    executor.shutdown();
  }

  static final class DaemonThreadFactory implements ThreadFactory {//创建新的Thread
    private DaemonThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable runnable) {//Run()方法放到线程中执行
      Thread thread = new Thread(runnable);
      // Daemon threads do not keep the JVM alive while a countdown is pending.
      thread.setDaemon(true);
      return thread;
    }
  }

}
