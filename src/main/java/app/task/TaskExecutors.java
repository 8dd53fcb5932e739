/*
 * Supplies executors for task listeners and continuations: a shared one that posts work to the
 * main thread, a shared one that runs work at once on the calling thread, and a factory for new
 * background thread pools. The two shared executors live in the single INSTANCE and are reached
 * through the static getters.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Used to obtain executors for push client.
 */
public final class TaskExecutors {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors the pool has 5 core threads and at most 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static final TaskExecutors INSTANCE = new TaskExecutors();

    public final Executor mainThreadExecutor = new MainThreadExecutor();
    public final Executor immediateExecutor = new ImmediateExecutor();

    public static class MainThreadExecutor implements Executor {
        @Override
        public final void execute(Runnable runnable) {
            // A posted runnable runs later on the main looper, never inline, even when execute is
            // called from the main thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static final class ImmediateExecutor implements Executor {

        @Override
        public final void execute(Runnable runnable) {
            // Runs synchronously on whatever thread calls execute, before execute returns.
            runnable.run();
        }
    }

    public static ExecutorService newBackgroundExecutor() {
        // With an unbounded LinkedBlockingQueue, tasks wait in the queue once the core threads are
        // busy rather than starting extra threads.
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Idle threads, core ones included, end after the one-second keep-alive, so an unused pool
        // holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Executor getImmediateExecutor() {
        return INSTANCE.immediateExecutor;
    }

    public static Executor getMainExecutor() {
        return INSTANCE.mainThreadExecutor;
    }
}
