/*
 * Runs download fragments on a fixed-size pool of identically named threads, queueing any excess
 * in an unbounded queue. Both shutdown methods clear the accepting flag before stopping the pool,
 * so submit then logs and drops new tasks rather than handing them to a pool that would reject
 * them. isIdle is true only with no running worker and an empty queue.
 */
package com.hihonor.downloadmodule.task;

import com.hihonor.basemodule.log.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FragmentDownloadExecutor {
    private final ThreadPoolExecutor executor;
    private final int keepAliveSeconds = 60;
    private final LinkedBlockingQueue workQueue = new LinkedBlockingQueue();
    private final ThreadFactory threadFactory =
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "FragmentDownload_Threadpool");
                }
            };
    // 标记线程池是否仍接受新任务
    private volatile boolean accepting = true;

    /**
     * Core and maximum size are both poolSize, so the pool never grows past it; ThreadPoolExecutor
     * rejects a poolSize below one with IllegalArgumentException.
     */
    public FragmentDownloadExecutor(int poolSize) {
        executor =
                new ThreadPoolExecutor(
                        poolSize,
                        poolSize,
                        keepAliveSeconds,
                        TimeUnit.SECONDS,
                        workQueue,
                        threadFactory);
    }

    public boolean isIdle() {
        return executor.getActiveCount() <= 0 && executor.getQueue().isEmpty();
    }

    /* 停止接收新任务，已提交的任务继续执行
     */
    public void shutdown() {
        // 优雅地拒绝新任务
        accepting = false;
        executor.shutdown();
    }

    /* 立即尝试停止正在执行的任务
     */
    public void shutdownNow() {
        // 强行关闭线程池
        accepting = false;
        executor.shutdownNow();
    }

    public void submit(Runnable task) {
        if (accepting) {
            // The returned Future is discarded, so an exception thrown by the task is held in it
            // and never reaches this caller.
            executor.submit(task);
        } else {
            LogUtil.logInfo(
                    "HnUpdateService",
                    "The thread pool has stopped, and new tasks cannot be submitted.");
        }
    }
}
