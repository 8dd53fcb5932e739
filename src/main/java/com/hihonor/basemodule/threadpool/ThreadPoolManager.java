/*
 * Holds one shared fixed-size executor and a main-looper Handler, with helpers built on them.
 * execute and executeWithPriority wrap each runnable in PriorityRunnable before it reaches the
 * pool, and submitWithCallback, executeChain and executeWithTimeout also run there. executeAll and
 * executeSequential instead use CompletableFuture's default async executor. submitWithCallback,
 * executeChain and executeSequential post their callbacks to the main thread, while executeAll
 * calls back on whichever thread finishes. END_MARKER serves both as the chain's stop tag and as
 * the value passed to completion callbacks.
 */
package com.hihonor.basemodule.threadpool;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {
    /**
     * 异步回调结束标记
     */
    public static final String END_MARKER = "OVER";

    /**
     * The pool has a fixed size of 2·CPUs+1 threads, e.g. 8 CPUs give 17 threads; tasks beyond
     * that wait in the queue until a thread is free, so none is dropped.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Applies only to threads above the core size; with core and maximum equal, no thread is
     * retired for idleness.
     */
    private static final int KEEP_ALIVE_SECONDS = 60;

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    /**
     * Every pool thread gets the same name.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            return new Thread(task, "service Threadpool");
        }
    };

    /**
     * Created eagerly at class load; the constructor assigns the static executor, so the executor
     * exists before getInstance can return.
     */
    private static ThreadPoolManager instance = new ThreadPoolManager();

    private static ExecutorService executor;

    /**
     * Every main-thread callback and delayed post in this class goes through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 任务被拒绝时记录日志
     */
    private static class LogRejectedHandler implements RejectedExecutionHandler {
        /**
         * A rejected task is not run, only logged, with the PriorityRunnable tag when there is one
         * and an empty name otherwise.
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            String name = "";
            if (r instanceof PriorityRunnable) {
                PriorityRunnable pr = (PriorityRunnable) r;
                name = pr.getTag();
            }
            LogUtil.logInfo("HnUpdateService", name + " rejectedExecution");
        }

    }

    /**
     * 单例获取
     *
     * @return 获取单例
     */
    public static ThreadPoolManager getInstance() {
        return instance;
    }

    private ThreadPoolManager() {
        executor = new ThreadPoolExecutor(
                MAX_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory,
                new LogRejectedHandler()
        ) {
            @Override
            public void execute(Runnable command) {
                super.execute(command);
            }
        };
    }

    private CompletableFuture supplyAsyncTask(Callable task) {
        // Runs on CompletableFuture's default async executor, not on this pool. A null task or a
        // thrown exception completes with "", so the combined future in executeAll never fails.
        return CompletableFuture.supplyAsync(() -> {
            if (task == null) {
                return "";
            } else {
                try {
                    return ((Callable<String>) task).call();
                } catch (Exception e) {
                    LogUtil.logError("HnUpdateService", "concurrency exception");
                }
            }
            return "";
        });
    }

    private void runOnExecutor(Runnable t) {
        // Lets postDelayedOnExecutor move work from the main thread onto the pool.
        execute(t);
    }

    private void notifyCallback(Callback callback, Boolean res) {
        // Always posts to the main thread; with a null callback the posted runnable does nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(res);
                }
            }
        });
    }

    /**
     * 并发执行规则
     *
     * @param taskList 任务列表
     * @param callback 回调接口
     */
    public void executeAll(List<Callable<String>> taskList, ValueCallback<String> callback) {
        // A null or empty list calls back immediately on the caller's thread with END_MARKER.
        if (taskList == null || taskList.isEmpty()) {
            if (callback != null) {
                callback.onResult(END_MARKER);
            }
            return;
        }
        // The callables' results are discarded; the callback gets END_MARKER once all have
        // finished, on the thread that completed last rather than the main thread.
        CompletableFuture.allOf(
                        taskList.stream().map(task -> supplyAsyncTask(task)).toArray(CompletableFuture[]::new))
                .whenComplete(new BiConsumer<Void, Throwable>() {
                    @Override
                    public void accept(Void dest, Throwable throwable) {
                        if (callback != null) {
                            callback.onResult(END_MARKER);
                        }
                    }
                });
    }

    /**
     * 执行任务，默认优先级
     *
     * @param runnable 任务
     */
    public void execute(Runnable runnable) {
        // Uses an empty tag and NORMAL priority.
        executeWithPriority("", Priority.NORMAL, runnable);
    }

    /**
     * 按指定优先级执行
     *
     * @param tag 任务标签
     * @param priority 执行优先级
     * @param runnable 任务
     */
    public void executeWithPriority(String tag, Priority priority, Runnable runnable) {
        // The tag only shows up if the pool rejects the task.
        PriorityRunnable priorityRunnable = new PriorityRunnable(tag, priority, runnable);
        executor.execute(priorityRunnable);
    }

    /**
     * 有返回值的任务调用
     *
     * @param task 任务
     * @param callback 回调
     * @param <T> 任务执行结果的类型
     */
    public <T> void submitWithCallback(Callable<T> task, Callback<T> callback) {
        // The result is posted to the main thread. A null task, or a task that throws, produces no
        // callback at all.
        PriorityRunnable priorityRunnable = new PriorityRunnable("", Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                if (task == null) {
                    return;
                }
                try {
                    T result = task.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.logDebug("HnUpdateService", "execute exception");
                }
            }
        });
        // The Future returned by submit is not kept, so the only way to get the result is the
        // callback.
        executor.submit(priorityRunnable);
    }

    /**
     * 发送到主线程
     *
     * @param runnable 执行任务
     */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 延迟执行
     *
     * @param runnable 任务
     * @param delay 延时时间
     */
    public void postDelayed(Runnable runnable, long delay) {
        // The delay is in milliseconds and the runnable runs on the main thread.
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * 延时提交任务
     *
     * @param task 任务
     * @param delay 延时时间
     */
    public void postDelayedOnExecutor(Runnable task, long delay) {
        // The delay is timed on the main looper before the task is handed to the pool, so a busy
        // main thread postpones the dispatch.
        mainHandler.postDelayed(() -> runOnExecutor(task), delay);
    }

    /**
     * 执行任务并在超时时间内等待结果
     *
     * @param task 提交的任务
     * @param timeout 超时时间，单位毫秒
     * @param <T> 任务结果类型
     * @return Optional[T]
     */
    public <T> Optional<T> executeWithTimeout(FutureTask<T> task, long timeout) {
        // Blocks the caller for up to timeout milliseconds. A task already done or cancelled is
        // not run and gives empty, and so do a null result, a timeout, a failure or an interrupt.
        if (task == null || task.isCancelled() || task.isDone()) {
            return Optional.empty();
        }
        try {
            execute(task);
            return Optional.ofNullable(task.get(timeout, TimeUnit.MILLISECONDS));
        } catch (TimeoutException e) {
            LogUtil.logError("HnUpdateService", "executeTimeoutTask TimeoutException");
        } catch (ExecutionException e) {
            LogUtil.logError("HnUpdateService", "executeTimeoutTask ExecutionException");
        } catch (InterruptedException e) {
            LogUtil.logError("HnUpdateService", "executeTimeoutTask InterruptedException");
        } finally {
            // Runs on every path: it has no effect on a task that already completed, and on
            // timeout it interrupts the task if still running.
            task.cancel(true);
        }
        return Optional.empty();
    }

    /**
     * 任务依赖关系遍历
     *
     * @param startTag 启动标志
     * @param callbacks 回调任务
     * @param callback 回调接口
     */
    public void executeChain(String startTag, Map<String, Callable<String>> callbacks, Callback<String> callback) {
        // Each callable returns the tag of the next step. Example: start "A", where A returns "B"
        // and B returns "OVER", runs A then B and then posts END_MARKER. An empty start tag or a
        // null or empty map returns without any callback.
        if (TextUtils.isEmpty(startTag) || callbacks == null || callbacks.isEmpty()) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                String cur = startTag;
                // The loop also stops when a step returns a tag that is not in the map.
                while (!TextUtils.equals(cur, END_MARKER) && callbacks.containsKey(cur)) {
                    Callable<String> chainCall = callbacks.get(cur);
                    // Each step runs on the same executor while this runner holds a pool thread
                    // and blocks on it. A step can then wait for a free thread.
                    Future<String> future = executor.submit(chainCall);
                    try {
                        String res = future.get();
                        if (res instanceof String) {
                            cur = (String) res;
                        }
                    } catch (ExecutionException e) {
                        LogUtil.logError("HnUpdateService", "execute exec exception");
                    } catch (InterruptedException e) {
                        LogUtil.logError("HnUpdateService", "execute inter exception");
                    }
                }
                // Posted to the main thread once the loop exits.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(END_MARKER);
                        }
                    }
                });
            }
        });
    }

    /**
     * 任务链顺序执行
     *
     * @param taskList 任务列表
     * @param callback 回调接口
     */
    public void executeSequential(List<Callable<Boolean>> taskList, Callback<Boolean> callback) {
        // A null or empty list returns without calling the callback.
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        // Seeds the chain with true so the first callable runs.
        CompletableFuture<Boolean> seqTask = CompletableFuture.supplyAsync(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return true;
            }
        });
        for (Callable<Boolean> callable : taskList) {
            seqTask = seqTask.thenApplyAsync(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean res) {
                    if (callable == null) {
                        return false;
                    }
                    try {
                        Boolean ret = false;
                        // Once a step yields false, throws or is null, later callables are never
                        // called and false carries to the end. Example: callables returning true,
                        // false, then c: c never runs and the callback gets false.
                        if (res) {
                            ret = callable.call();
                        }
                        return ret;
                    } catch (Exception e) {
                        LogUtil.logError("HnUpdateService", "execute seq exception");
                    }
                    return false;
                }
            });
        }
        // The final value reaches the callback on the main thread through notifyCallback.
        seqTask.thenAccept(res -> notifyCallback(callback, res));
    }
}
