/*
 * Downloads all fragments of one version in parallel on a pool of up to three threads, and reduces
 * the many per-fragment callbacks to one result for a single DownloadCallback. canDownload stores
 * the context, reads the network type, then blocks in startDownload, which builds one local or
 * network task per fragment, submits each with a latch count, and polls the latch until all have
 * ended or a stop is seen. The fragment callbacks share stopRequested, downloadStatus, errorCode,
 * errorMessage and downloadedSize with the controller, and once stopRequested is set they drop
 * every event. Afterwards the stored fragment state decides between success, a pause report or
 * silence.
 */
package com.hihonor.downloadmodule.task;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.downloadmodule.Constants;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;
import com.hihonor.downloadmodule.db.TaskDownloadDao;
import com.hihonor.downloadmodule.utils.DownloadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the fragment downloads of one version on a small pool and reports a single outcome to the
 * caller's callback; the controller verbs are crossed over, so canDownload() starts the work and
 * start() stops it.
 */
public class FragmentDownloadController implements DownloadController {
    private Context context;
    private DownloadCallback callback;
    /**
     * Written only after a run that was not stopped, from the stored fragment state. canDownload
     * returns it, so a stopped run returns false unless an earlier run had set it to true.
     */
    private boolean downloadFinished;
    private List<DownloadDataInfo> fragmentDataList;
    /**
     * Code and message from the latest fragment pause. If no fragment paused they stay 0 and null,
     * and those are the values the final onPause reports.
     */
    private volatile int errorCode;
    private volatile String errorMessage;
    private final FragmentDownloadExecutor executor;
    /**
     * Only ever set to true and never back, so a controller that has been stopped stays stopped.
     */
    private volatile AtomicBoolean stopRequested = new AtomicBoolean(false);
    private CopyOnWriteArrayList<DownloadTask> tasks = null;
    /**
     * Replaced by a fresh counter at each run. Fragments overwrite it with their latest event, so
     * it holds whichever fragment reported last, not a combined state.
     */
    private AtomicInteger downloadStatus = null;
    /**
     * Supplied by the caller and shared with every task. stopDownload notifies on it to wake any
     * task waiting on the same monitor.
     */
    private final Object lock;
    /**
     * Starts at the constructor's value and grows by each progress length; for example, 1000 plus
     * a 200-byte chunk reports 1200.
     */
    private long downloadedSize;
    /**
     * Stays -1 until canDownload reads the current network type.
     */
    private int networkType = -1;


    public FragmentDownloadController(long downloadedSize, List<DownloadDataInfo> fragmentDataList,
            Object lock) {
        this.downloadedSize = downloadedSize;
        this.lock = lock;
        this.fragmentDataList = fragmentDataList;

        // At most three worker threads, and fewer when there are fewer fragments, e.g. 2 fragments
        // give a pool of 2; an empty or null list keeps 3.
        int poolSize = 3;
        if (SystemInfoUtils.isListNotEmpty(this.fragmentDataList)
                && this.fragmentDataList.size() < 3) {
            poolSize = this.fragmentDataList.size();
        }

        this.executor = new FragmentDownloadExecutor(poolSize);
    }

    private void startDownload() {
        LogUtil.logInfo("DownloadTask",
                "startDownload:downloadFragmentDataList size = " + this.fragmentDataList.size());

        // 初始化任务列表
        if (tasks == null) {
            this.tasks = new CopyOnWriteArrayList<>();
        } else {
            // Clearing keeps the same list object, which stopDownload iterates to cancel the
            // tasks.
            this.tasks.clear();
        }
        downloadStatus = new AtomicInteger(0);

        // One count per fragment; runTaskAndCountDown releases it even when a task throws, so the
        // wait cannot hang on a failed fragment.
        CountDownLatch countDownLatch = new CountDownLatch(fragmentDataList.size());
        // 提交多个分段下载任务
        for (DownloadDataInfo info : fragmentDataList) {
            // networkType was read once in canDownload, so every fragment of this run gets the
            // same value.
            DownloadTask task = createFragmentTask(info, networkType);
            // Listed before submission, so a stop that arrives after this point can cancel the
            // task even before a pool thread starts it.
            tasks.add(task);
            executor.submit(() -> runTaskAndCountDown(task, countDownLatch));
        }
        // 等待下载任务结束
        waitForDownloadTaskFinished(countDownLatch);
        // A stop request skips every final callback, since the stopping side has already reported
        // or asked for the stop.
        boolean isStopDownloadFlag = stopRequested.get();
        if (isStopDownloadFlag) {
            LogUtil.logInfo("DownloadTask", "startDownload: Pause download passively");
            return;
        }
        LogUtil.logInfo("DownloadTask",
                "startDownload:shutdown. counter = " + downloadStatus.get());
        // Completion is read from the stored fragment state rather than the in-memory status, so
        // fragments finished in an earlier run also count; a FAIL status without a stop leaves the
        // onFail already sent as the only report.
        downloadFinished = TaskDownloadDao.isAllDownloadFragmentSuccess(
                fragmentDataList.get(0).getVersionId());
        if (downloadFinished) { // 已完成的不需要回调状态
            return;
        }
        // 回调最终的状态给调用者，有失败状态直接回调，没有失败状态才回调暂停
        if (downloadStatus.get() == Constants.DownloadStatus.PAUSE.getValue()) {
            callback.onPause(errorCode, errorMessage);
        } else if (downloadStatus.get() != Constants.DownloadStatus.FAIL.getValue()
                && !stopRequested.get()) {
            callback.onPause(errorCode, errorMessage);
        }
    }

    /**
     * Each fragment gets its own callback that folds its events into the shared downloadStatus and
     * forwards them, dropping every event once a stop has been requested.
     */
    private DownloadTask createFragmentTask(DownloadDataInfo info, int networkType) {
        DownloadCallback callback = new DownloadCallback() {

            @Override
            public void onPause(int errorCode, String message) {
                if (stopRequested.get()) {
                    LogUtil.logWarn("DownloadTask", "startDownload:onPause , mIsDownloadingStop = "
                        + stopRequested);
                    return;
                }
                downloadStatus.set(Constants.DownloadStatus.PAUSE.getValue());
                FragmentDownloadController.this.errorCode = errorCode;
                FragmentDownloadController.this.errorMessage = message;

                LogUtil.logWarn("DownloadTask",
                        "startDownload:onPause , chunkIndex = " + info.getChunkIndex());

                // 错误码2022：停止全部分段下载并回调暂停
                if (errorCode == 2022) {
                    // stopDownload sets stopRequested first, so startDownload returns before its
                    // own final onPause, and this forwarded pause is the only one the caller
                    // receives.
                    stopDownload();
                    if (FragmentDownloadController.this.callback != null) {
                        FragmentDownloadController.this.callback.onPause(errorCode, message);
                    }
                }
            }

            @Override
            public void onProgress(long totalSize, long length) {
                if (stopRequested.get()) {
                    LogUtil.logWarn("DownloadTask",
                            "startDownload:onProgress , mIsDownloadingStop = " + stopRequested);
                    return;
                }

                downloadStatus.set(Constants.DownloadStatus.DOWNLOADING.getValue());
                // Called from several pool threads without synchronization, so this running total
                // is not atomic.
                downloadedSize += length;
                // Passes the running total first and this chunk's length second.
                FragmentDownloadController.this.callback.onProgress(downloadedSize, length);
            }

            @Override
            public void onFail(String errorMessage) {
                if (stopRequested.get()) {
                    LogUtil.logWarn("DownloadTask",
                            "startDownload:onFail , mIsDownloadingStop = " + stopRequested);
                    return;
                }

                // Each failing fragment forwards its own onFail at once, so the caller may receive
                // several. While FAIL stays the latest status, startDownload adds no pause.
                downloadStatus.set(Constants.DownloadStatus.FAIL.getValue());
                FragmentDownloadController.this.callback.onFail(errorMessage);

                LogUtil.logError("DownloadTask",
                        "startDownload:onFail , chunkIndex = " + info.getChunkIndex());
            }
        };

        // A local task serves the fragment from a file on the device only when local download is
        // enabled and the URL is a local one.
        boolean isLocalDownload = DownloadUtils.isAllowedLocalPriorityDownload()
                && DownloadUtils.isLocalUpgradeFileExists(info.getDownloadUrl());
        if (isLocalDownload) {
            // Both task kinds get the same lock, context, network type and callback, so stopping
            // and reporting treat them alike.
            return new LocalDownloadTask(lock, context, networkType, info, callback);
        } else {
            return new NetDownloadTask(lock, context, networkType, info, callback);
        }
    }

    private static void runTaskAndCountDown(DownloadTask task, CountDownLatch latch) {
        try {
            task.run();
        } finally {
            latch.countDown();
        }
    }

    private void waitForDownloadTaskFinished(CountDownLatch latch) {
        // 阻塞等待下载任务结束，以下情况退出等待：
        // 1、所有的下载任务都结束，
        // 2、stopRequested等于true（下载被停止），
        // 3、等待被中断，此时立即关闭线程池
        while (true) {
            try {
                // Polls in 1200 ms slices so a stop is seen within about that time even while
                // fragments are still running.
                if (latch.await(1200, TimeUnit.MILLISECONDS)) {
                    break;
                }
                if (stopRequested.get()) {
                    break;

                }
            } catch (InterruptedException e) {
                LogUtil.logInfo("DownloadTask", "startDownload: interrupted during waiting");
                // Interruption forces the pool down so worker threads do not outlive the waiting
                // thread.
                executor.shutdownNow();
                break;
            }
        }

    }

    /**
     * Order matters: the flag is set first so callbacks go quiet, the pool then refuses new work,
     * waiters on the shared lock are woken, and running tasks are cancelled last.
     */
    private void stopDownload() {
        stopRequested.set(true);
        if (executor != null) {
            executor.shutdown();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
        if (SystemInfoUtils.isListNotEmpty(tasks)) {
            for (DownloadTask task : tasks) {
                task.cancel();
            }
        }
    }

    @Override
    public void start() {
        stopDownload();
    }

    @Override
    public boolean canDownload(Context context, DownloadCallback callback) {
        // Must be stored before startDownload, because createFragmentTask hands this context to
        // every task.
        this.context = context;
        this.networkType = NetworkUtils.getNetworkType(context);
        // An empty or null fragment list counts as done and returns true without starting anything
        // or keeping the callback.
        if (!SystemInfoUtils.isListNotEmpty(this.fragmentDataList)) {
            return true;
        }
        this.callback = callback;
        // Blocks the calling thread until every fragment ends or a stop is seen.
        startDownload();
        // Clears the caller's list, so a second call returns true without downloading.
        fragmentDataList.clear();
        LogUtil.logInfo("DownloadTask", "downloadEnd " + downloadFinished + " " + stopRequested);
        // Example: start() on another thread mid-run sets stopRequested. The poll exits within
        // about 1200 ms, startDownload returns early, the list is cleared, and false comes back
        // unless an earlier run had finished.
        return downloadFinished;
    }

    @Override
    public void stop() {
        stopDownload();
    }

}
