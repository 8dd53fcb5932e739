/*
 * Runs one install request that covers several version ids. start builds the installable set,
 * checks space, registers the task in runningTasks under the comma-joined ids, and then launches
 * one step chain per component, all running in parallel. The per-component callbacks merge
 * progress into an average, count results and finished chains, and give the caller one combined
 * result once every chain has reported. A wake lock and a CPU resource request are held from the
 * launch until the last chain finishes.
 */
package com.hihonor.dataupdate.multi.install;

import android.os.PowerManager;

import app.update.report.StatusReporter;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.WakeLockUtils;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import ouc.update.UpdateServiceHelper;
import update.proxy.InstallCallbackProxy;

public class MultiInstallTask {
    private static final String TAG = "MULTI_RES_OUC";
    /**
     * 600000 ms, so the wake lock lasts at most ten minutes even if it is never released.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 60 * 1000;
    private static final String WAKE_LOCK_TAG = "MultiResInstallWakeLockTag";
    /**
     * Shared with MultiInstallManager, which looks tasks up here; a task's entry is removed once
     * all of its results are in.
     */
    public static final ConcurrentHashMap<String, MultiInstallTask> runningTasks
        = new ConcurrentHashMap<>();

    private final List<String> versionIds;
    /**
     * The anonymous callbacks read this field on each call, so a callback swapped in by
     * updateCallback gets all later progress and the final result.
     */
    private InstallCallbackProxy callback;
    /**
     * Holds the first link of each chain that has not yet called onFinish; cancel pushes its flag
     * through these links.
     */
    private List<InstallStep> steps = new ArrayList<>();
    private boolean canceled = false;

    public MultiInstallTask(List<String> ids, InstallCallbackProxy callback) {
        versionIds = ids;
        this.callback = callback;
    }

    private static void applyCancel(boolean canceled, InstallStep installStep) {
        installStep.setCanceled(canceled);
    }

    private void startInstalls(Map<NewVersionComponent, List<MultiVersionComponent>> map) {
        PowerManager.WakeLock wakeLock = WakeLockUtils.acquireWakeLock(UpdateServiceHelper.getApplication(),
                WAKE_LOCK_TAG, WAKE_LOCK_TIMEOUT);
        ConcurrentMap<String, Integer> progressMap = new ConcurrentHashMap<>();
        // 最大的进度
        AtomicInteger maxProgress = new AtomicInteger();
        // 成功和失败的数量统计
        AtomicInteger[] successCounter = new AtomicInteger[] {new AtomicInteger(), new AtomicInteger()};

        // 已结束安装的数量
        AtomicInteger finishStep = new AtomicInteger();
        // Both the result threshold and the finish threshold compare against this count; e.g. with
        // 3 components the caller's result is sent on the third onResult and the wake lock is
        // released on the third onFinish.
        long expectedCount = map.keySet().stream().filter(Objects::nonNull).count();

        for (Map.Entry<NewVersionComponent, List<MultiVersionComponent>> entry : map.entrySet()) {
            NewVersionComponent component = entry.getKey();
            List<MultiVersionComponent> components = entry.getValue();
            if (component == null) {
                // 跳过空的组件
                continue;
            }
            ResourceUpdateUtils.updateVersionStatus(component, 300);
            StatusReporter.reportStartInstall(component);
            InstallStep firstStep = InstallStepFactory.buildChain();
            steps.add(firstStep);
            // Carries a cancel that arrived after registration but before this chain existed.
            firstStep.setCanceled(canceled);
            firstStep.scheduleInstall(component, components, new InstallStepFactory.InstallCallback() {
                @Override
                public void onProgress(int progress) {
                    // 取平均进度
                    progressMap.put(component.getVersionId(), progress);
                    // Only components that have already reported are averaged; e.g. A at 40 alone
                    // gives 40, then B reporting 10 gives 25, which is below the maximum and is
                    // not forwarded.
                    int curProgress = (int) progressMap.values().stream().
                        mapToInt(Integer::intValue).average().orElse(0);
                    // 安装进度太小和已经安装完成的进度不再回调
                    if (curProgress > maxProgress.get() && curProgress <= 100) {
                        maxProgress.set(curProgress);
                        callback.onInstallProgress(curProgress);
                    }
                }

                @Override
                public DataUpdateResultInfo onResult(boolean isSuccess, String path, int code, String msg) {
                    successCounter[isSuccess ? 0 : 1].incrementAndGet();
                    // Status 302 is what handleResult sets for failures that are not download
                    // errors, and those components are cleaned with the result code.
                    if (component.getStatus() == 302) {
                        MultiInstallHelper.cleanInstall(component, components, code);
                    }
                    int sum = Arrays.stream(successCounter).mapToInt(AtomicInteger::get).sum();
                    // 等待所有的安装有结果才回调给调用方
                    if (sum >= expectedCount) {
                        String versionIdKey = ResourceUpdateUtils.joinWithComma(versionIds);
                        runningTasks.remove(versionIdKey);
                        // The combined result counts as a success if any component succeeded, and
                        // it carries the path, code and message of the last component to report.
                        return callback.installResult(successCounter[0].get() > 0, path, code, msg);
                    }
                    return null;
                }

                @Override
                public void onFinish() {
                    // Under cancel, every chain cleans its component with -1 when it ends,
                    // whatever its result was.
                    if (canceled) {
                        MultiInstallHelper.cleanInstall(component, components, -1);
                    }
                    steps.remove(firstStep);
                    int count = finishStep.incrementAndGet();
                    // The wake lock and CPU resource are released only when every chain has
                    // finished. A component skipped for being null is not counted as a chain.
                    if (count >= expectedCount) {
                        LogUtil.logInfo(TAG, "onInstallFinish");
                        WakeLockUtils.releaseWakeLock(wakeLock);
                        PowerKitResourceManager.getInstance().unapplyCpuResource();
                    }
                }
            });
        }
    }

    public void start() {
        LogUtil.logInfo(TAG, "handlerInstall");
        Map<NewVersionComponent, List<MultiVersionComponent>> map = MultiInstallHelper.buildInstallMap(versionIds);
        if (map.isEmpty()) {
            // No task is registered for an empty set, so a later call starts afresh.
            callback.installResult(false, null, -300, "no matching version found");
            return;
        }
        if (!MultiInstallHelper.checkSpace(map, callback)) {
            // checkSpace has already told the callback about the shortage, so no installResult is
            // sent here.
            return;
        }

        String versionIdKey = ResourceUpdateUtils.joinWithComma(versionIds);
        runningTasks.put(versionIdKey, this);
        PowerKitResourceManager.getInstance().applyCpuResource("keepAlive multi res install");
        startInstalls(map);
    }

    /**
     * Chains only see the flag when their next step begins, so a step that is running finishes
     * first.
     */
    public void cancel(boolean canceled) {
        this.canceled = canceled;
        if (!IoUtils.isListNotEmpty(steps)) {
            return;
        }
        steps.forEach(installStep -> applyCancel(canceled, installStep));
    }

    public void updateCallback(InstallCallbackProxy callback) {
        // A null callback is ignored and the current one is kept.
        if (callback == null) {
            return;
        }
        LogUtil.logInfo(TAG, "updateInstallCallback");
        this.callback = callback;
    }
}
