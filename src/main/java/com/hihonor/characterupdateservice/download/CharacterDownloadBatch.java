/*
 * Runs one update request's items as parallel downloads and merges their per-item callbacks into
 * one status stream for the listener. startDownload hands startAllTasks to the thread pool, which
 * filters the items, sums their byte sizes and starts one DownloadTask per item, each with a
 * TaskDownloadCallback bound back to this batch. Those callbacks drive updateProgress,
 * onTaskFailed, onThrottlingPaused, onTaskVerified, onTaskFinished and pauseTasks, which share the
 * downloaders map keyed by version id. When that map empties, a final code goes to the listener
 * and releaseFromManager drops the batch from CharacterDownloadManager.
 */
package com.hihonor.characterupdateservice.download;

import mivalor.BetaVersionInfo;

import android.os.SystemClock;
import android.text.TextUtils;

import app.dorreno.report.CharacterReporter;
import app.update.rule.PluginRuleUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.downloadmodule.DownloadTask;
import listener.StatusListener;
import model.UpdateInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class CharacterDownloadBatch {
    private final StatusListener callback;
    /**
     * Items in the batch. When the request has items, this is replaced by a copy of them, so later
     * changes to the request's list do not reach it. Copy-on-write lets startAllTasks remove
     * entries while it iterates.
     */
    private List<BetaVersionInfo> tasks = new CopyOnWriteArrayList<>();
    /**
     * Sum of every kept item's byte size, set once in startAllTasks. updateProgress divides the
     * times-100 progress total by it to get a percent.
     */
    private long totalSize;
    private final UpdateInfo request;
    /**
     * Live downloads keyed by version id. An entry leaves on verify, throttling, pause or failure,
     * and an empty map is the signal that nothing is left running in the batch.
     */
    private final ConcurrentHashMap<String, DownloadTask> downloaders = new ConcurrentHashMap<>();
    /**
     * Per-item progress in byte size times percent, keyed by version id. For example, a 2,000-byte
     * item at 50 holds 100,000.
     */
    private final ConcurrentHashMap<String, Long> downloadedSizes = new ConcurrentHashMap<>();
    /**
     * Elapsed-realtime of the last progress push to the listener, used to limit pushes to one per
     * second.
     */
    private long lastUpdateTime;
    /**
     * Blocks a second startDownload. It is cleared by cancelAllDownloads and releaseFromManager.
     */
    private volatile AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Count of started tasks not yet reported as finished. onTaskFinished sends 100 when it
     * reaches zero.
     */
    private volatile AtomicInteger runningCount = new AtomicInteger();


    /**
     * When isListNotEmpty rejects the items, tasks stays empty, so startAllTasks starts nothing
     * and totalSize stays zero.
     */
    CharacterDownloadBatch(UpdateInfo request,StatusListener callback) {
        this.callback = callback;
        this.request = request;
        List<BetaVersionInfo> items = request .getItems();
        if (SystemInfoUtils.isListNotEmpty(items)) {
            tasks = new CopyOnWriteArrayList<>(List.copyOf(items));
        }
    }

    /**
     * Runs on a pool thread and is synchronized so two runs cannot interleave. It sends status 2
     * as a start notice, drops items by the rule below, sums sizes while seeding progress, then
     * starts each remaining item.
     */
    private synchronized void startAllTasks() {
        LogUtil.logInfo("Character_OUC", "downloadExecutor");
        Iterator<BetaVersionInfo> iterator = tasks.iterator();
        callback.onError(2, 0, "start download");
        while (iterator.hasNext()) {
            BetaVersionInfo item = iterator.next();
            // For priority 302 with the request enabled, only beta items are kept.
            // CopyOnWriteArrayList does not support Iterator.remove, so the item is removed from
            // the list itself while the iterator keeps walking its snapshot.
            if (request.getPriority() == 302
                    && request.isEnabled()
                    && !item.isBeta()) {
                tasks.remove(item);
            }
        }
        // totalSize is set before any task starts, because started tasks report into
        // updateProgress, which divides by it.
        totalSize = tasks.stream().mapToLong(this::recordExpectedSize).sum();
        tasks.forEach(this::startSingleTask);
    }

    /**
     * Only an item whose version name is "ota" can count as an OTA plugin. The answer then comes
     * from its high and low rule attributes.
     */
    private boolean isOtaRuleMatched(BetaVersionInfo item) {
        if (TextUtils.equals(item.getVersionName(), "ota")) {
            return PluginRuleUtils.createRuleAttributes(item.getHighRuleAttr(), item.getLowRuleAttr()).isMatched();
        }
        return false;
    }

    /**
     * Decides whether betaVersionInfo goes with the failed item. For an OTA plugin in the same
     * package, equal plugin names match, or else betaVersionInfo's own rules decide. Otherwise app
     * id, package and plugin name must all be equal, so the failed item always matches itself.
     */
    private boolean isSameTask(BetaVersionInfo item, boolean isOtaPlugin, BetaVersionInfo betaVersionInfo) {
        if (isOtaPlugin && TextUtils.equals(betaVersionInfo.getPackageName(), item.getPackageName())) {
            if (TextUtils.equals(betaVersionInfo.getPluginName(), item.getPluginName())) {
                return true;
            }
            return PluginRuleUtils.createRuleAttributes(betaVersionInfo.getHighRuleAttr(),
                    betaVersionInfo.getLowRuleAttr()).isMatched();
        } else {
            return TextUtils.equals(betaVersionInfo.getAppId(), item.getAppId())
                    && TextUtils.equals(betaVersionInfo.getPackageName(), item.getPackageName())
                    && TextUtils.equals(betaVersionInfo.getPluginName(), item.getPluginName());
        }
    }

    /**
     * Seeds downloadedSizes with the stored download size for this version times 100, then returns
     * the item's byte size for the totalSize sum.
     */
    private long recordExpectedSize(BetaVersionInfo item) {
        long currentTaskTotalDownloadSize = DorreNoUtils.getCurrentDownloadSize(item.getVersionId()) * 100L;
        downloadedSizes.put(item.getVersionId(), currentTaskTotalDownloadSize);
        return item.getByteSize();
    }

    /**
     * Each task gets its own callback bound to this batch and item. The engine tag is
     * appId_versionId, while the map key is the version id alone.
     */
    private void startSingleTask(BetaVersionInfo item) {
        TaskDownloadCallback taskCallback = new TaskDownloadCallback(this, item, request.getPriority());
        String versionId = item.getVersionId();
        String tag = item.getAppId() + "_" +item.getVersionId();
        DownloadTask task = new DownloadTask(tag, taskCallback);
        downloaders.put(versionId, task);
        task.start();
        runningCount.incrementAndGet();
    }

    private boolean matchesTask(BetaVersionInfo item, boolean isOtaPlugin, BetaVersionInfo betaVersionInfo){
        return isSameTask(item,isOtaPlugin,betaVersionInfo);
    }

    /**
     * Cancels a matched item's download only when its version id differs from the failed one,
     * whose download has already ended. In either case the matched item is reset to status 0 and
     * dropped from downloaders.
     */
    private void cancelTaskIfVersionChanged(BetaVersionInfo item, BetaVersionInfo betaVersionInfo) {
        if (!TextUtils.equals(betaVersionInfo.getVersionId(), item.getVersionId())) {
            DownloadTask downloader = downloaders.get(betaVersionInfo.getVersionId());
            if (downloader != null) {
                downloader.cancelDownload();
            }
        }
        betaVersionInfo.setStatus(0);
        downloaders.remove(betaVersionInfo.getVersionId());
    }

    /**
     * 212 is the status onTaskVerified passes to CharacterDbHelper.updateStatus. Both checks use
     * it to choose between ending with code 5 and code -6.
     */
    private static boolean isCompletedStatus(BetaVersionInfo t) {
        return t.getStatus() == 212;
    }

    private static boolean isDoneStatus(BetaVersionInfo task) {
        return task.getStatus() == 212;
    }

    /**
     * Reports every failure with finish status -6 and a detail of the form code|reason, for
     * example -1|verify_fail.
     */
    private void reportEvent(int priority, String title, int errorCode, String reason) {
        CharacterReporter.reportUpdateFinishStatus(priority, title, -6, errorCode + "|" + reason);
    }

    /**
     * Only a call made while the flag is clear schedules startAllTasks. The work runs on the
     * shared pool, so this returns before any task starts.
     */
    protected void startDownload() {
        if (downloading.get()) {
            LogUtil.logInfo("Character_OUC", "startDownload：is downloading");
            return;
        }
        downloading.set(true);
        ThreadPoolManager.getInstance().execute(this::startAllTasks);
    }

    /**
     * Every call records the item's latest value, but the listener hears at most once per 1000 ms.
     * Stored values are byte size times percent, so the sum over totalSize is a percent: items of
     * 1,000 and 3,000 bytes at 40 and 0 give 40,000 / 4,000 = 10. Results above 100 are clamped,
     * and a zero sum reports 0.
     */
    public void updateProgress(String versionId, long currentDownloadSize) {
        downloadedSizes.put(versionId, currentDownloadSize);
        if (Math.abs(SystemClock.elapsedRealtime() - lastUpdateTime) <= 1000) {
            return;
        }
        lastUpdateTime = SystemClock.elapsedRealtime();
        long overallCompletedSize = downloadedSizes.values().stream().mapToLong(Long::longValue).sum();
        int downloadPercent = 0;
        if (overallCompletedSize != 0) {
            downloadPercent = (int) (overallCompletedSize / totalSize);
            if (downloadPercent > 100) {
                downloadPercent = 100;
            }
        }
        LogUtil.logDebug("Character_OUC", "updateDownloadProgress：" +
                "currentDownloadSize = " + overallCompletedSize +
                " , mCurrentTaskTotalDownloadSize = " + totalSize +
                " ,currentProgress= " + downloadPercent);
        callback.onStatus(downloadPercent);
    }

    /**
     * Cancels with notification, as CharacterDownloadManager.cancelTask uses it.
     */
    protected void cancelAllDownloads() {
        cancelAllDownloads(true);
    }

    /**
     * With notify false the listener is not told; a newer batch under the same name owns it.
     */
    protected void cancelAllDownloads(boolean notify) {
        LogUtil.logInfo("Character_OUC", "cancelDownload：mNewVersionCharacterList size = " + downloaders.size());
        // An empty map returns here without notifying the listener and without clearing the
        // downloading flag.
        if (downloaders.isEmpty()) {
            LogUtil.logInfo("Character_OUC", "cancelDownload：Data does not exist, unable to execute pause");
            return;
        }
        for (Map.Entry<String, DownloadTask> entry : downloaders.entrySet()) {
            DownloadTask task = entry.getValue();
            if (task != null) {
                task.cancelDownload();
            }
        }
        // Clearing after cancelling means later failure callbacks from these tasks meet an empty
        // map, and onTaskFailed returns early for them.
        downloaders.clear();
        downloading.set(false);
        if (notify) {
            notifyCancelled();
        }
    }

    /**
     * Removes the manager's entry under this request's display name and clears the downloading
     * flag. It is called once the batch has nothing left running.
     */
    public void releaseFromManager() {
        CharacterDownloadManager.getInstance().removeBatch(request.getDisplayName());
        downloading.set(false);
    }

    /**
     * Priority 301 cleans only the items that match the failed one and ends the batch only once no
     * downloads remain. Any other priority cancels every other download, cleans all items and ends
     * the batch at once with code -6.
     */
    protected void onTaskFailed(BetaVersionInfo betaVersionInfo, int statusCode, String reason) {
        // An empty map means the batch was already cancelled, paused or ended, so a late failure
        // is ignored.
        if (downloaders.isEmpty()) {
            LogUtil.logWarn("Character_OUC", "on download fail, but download task map is empty");
            return;
        }
        if (request.getPriority() == 301) {
            LogUtil.logInfo("Character_OUC", "auto update downloadFail: reason = " + reason);
            boolean isOtaPlugin = isOtaRuleMatched(betaVersionInfo);
            // peek runs cancelTaskIfVersionChanged on each match as collect consumes the stream,
            // so cancelling and map removal finish before the report and cleanup.
            List<BetaVersionInfo> needClean = tasks.stream().filter(od -> matchesTask(betaVersionInfo, isOtaPlugin, od))
                    .peek(not -> cancelTaskIfVersionChanged(betaVersionInfo, not))
                    .collect(Collectors.toList());
            reportEvent(request.getPriority(), request.getTitle(), statusCode, reason);
            DorreNoUtils.cleanPackageAndDb(needClean, -6);
            if (downloaders.isEmpty()) {
                // If any item already has status 212, the batch ends with code 5. Otherwise it
                // ends with -6 and the failure reason.
                if (tasks.stream().anyMatch(t -> isCompletedStatus(t))) {
                    callback.onError(5, 0, "");
                } else {
                    callback.onError(-6, -1, reason);
                }
                releaseFromManager();
            }
            return;
        }

        // The failed item is skipped because its own download has already stopped.
        for (BetaVersionInfo item : tasks) {
            if (TextUtils.equals(item.getVersionId(), betaVersionInfo.getVersionId())) {
                continue;
            }
            DownloadTask task = downloaders.get(item.getVersionId());
            if (task != null) {
                task.cancelDownload();
            }
        }
        reportEvent(request.getPriority(), request.getTitle(), statusCode, reason);
        DorreNoUtils.cleanPackageAndDb(tasks, -6);
        downloaders.clear();
        LogUtil.logInfo("Character_OUC", "downloadFail：reason = " + reason);
        callback.onError(-6, statusCode, reason);
        releaseFromManager();
    }

    /**
     * Only counts down. It does not touch downloaders or release the batch; onTaskVerified does
     * that.
     */
    public void onTaskFinished(BetaVersionInfo betaVersionInfo) {
        int done = runningCount.decrementAndGet();
        if (done == 0) {
            callback.onStatus(100);
        }
    }

    /**
     * Records state 400 for the item and drops it. Once no downloads remain, it ends the batch
     * with 5 if any item has status 212, else with -6 and the pause code. A null listener skips
     * both the final report and the release.
     */
    public void onThrottlingPaused(BetaVersionInfo betaVersionInfo, int statusCode, String reason) {
        LogUtil.logInfo("Character_OUC", "failedByThrottlingPaused: " + betaVersionInfo.getVersionId());
        downloaders.remove(betaVersionInfo.getVersionId());
        CharacterDbHelper.updateVersionStateAndNotify(Collections.singletonList(betaVersionInfo), 400, false);
        if (!downloaders.isEmpty() || callback == null) {
            return;
        }
        if (tasks.stream().anyMatch(t -> isDoneStatus(t))) {
            callback.onError(5, 0, "");
        } else {
            callback.onError(-6, statusCode, reason);
        }
        releaseFromManager();
    }

    /**
     * Sends -104 with detail -204 as the cancel notice.
     */
    public void notifyCancelled() {
        if (callback != null) {
            callback.onError(-104, -204, "");
        }
    }

    /**
     * Marks the item 212. When it was the last live download, it reports code 5 and releases the
     * batch.
     */
    protected void onTaskVerified(BetaVersionInfo betaVersionInfo) {
        downloaders.remove(betaVersionInfo.getVersionId());
        CharacterDbHelper.updateStatus(betaVersionInfo, 212);
        if (downloaders.isEmpty()) {
            callback.onError(5, 0, "");
            releaseFromManager();
        }
    }

    /**
     * Passing null removes no entry first, so every live download is paused.
     */
    protected void pauseAllTasks(int status, String reason) {
        pauseTasks(null, status, reason);
    }

    /**
     * The triggering item is removed first, since its own download has already paused. The rest
     * are paused with the same code and reason, the map is cleared, code 3 is sent with the pause
     * code, and the batch is released. An empty map returns without notifying.
     */
    protected void pauseTasks(BetaVersionInfo betaVersionInfo, int status, String reason) {
        LogUtil.logInfo("Character_OUC",
                "pauseAllDownloadTask：mNewVersionCharacterList size = " + downloaders.size());
        if (downloaders.isEmpty()) {
            LogUtil.logInfo("Character_OUC", "pauseAllDownloadTask：Data does not exist, unable to execute pause");
            return;
        }
        if (betaVersionInfo != null) {
            downloaders.remove(betaVersionInfo.getVersionId());
        }
        for(DownloadTask task : downloaders.values()){
            if (task != null) {
                task.pauseDownload(status, reason);
            }
        }
        downloaders.clear();
        callback.onError(3, status, reason);
        releaseFromManager();
    }
}
