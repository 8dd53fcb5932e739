/*
 * Lazily created shared executor that runs Runnables on a fixed background pool. The first
 * getInstance call builds the pool and registers the instance with the application object, and
 * execute passes each task straight to the pool.
 */
package app.executor;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor implements Gate {
  private static final int CORE_POOL_SIZE = 20;

  private static final long KEEP_ALIVE_SECONDS = 60L;

  private static BackgroundExecutor instance;

  private ThreadPoolExecutor executor;

  private BackgroundExecutor() {
    // Core and maximum sizes are both 20 and the queue is unbounded, so extra tasks wait in the
    // queue instead of being rejected.
    executor
        = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    TallaVexApplication.getInstance().addBackgroundTask(this);
  }

  public static synchronized BackgroundExecutor getInstance() {
    if (instance == null) {
      instance = new BackgroundExecutor();
    }
    return instance;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  public void execute(@NonNull Runnable runnable) {
    executor.execute(runnable);
  }
}
