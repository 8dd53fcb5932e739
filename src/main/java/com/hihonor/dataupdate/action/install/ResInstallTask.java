/*
 * Installs one or more resource components in parallel for one request, with one InstallStep chain
 * per component, and merges their reports into a single InstallCallbackProxy. While running, the
 * task is registered in RUNNING_TASKS under the comma-joined version ids, so InstallManager can
 * find it to swap the callback or cancel it. Progress is the average of the components' latest
 * values. The final result is sent once onResult calls reach the component count, and the wake
 * lock and CPU resource are released once onComplete calls reach it. A cancel sets a flag that
 * reaches every chain and makes onComplete clean each canceled component's files.
 */
package com.hihonor.dataupdate.action.install;

import android.os.PowerManager;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.WakeLockUtils;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ouc.update.UpdateServiceHelper;
import update.proxy.InstallCallbackProxy;
import app.update.report.StatusReporter;

/**
 * 资源安装执行类
 * 执行多份资源安装
 *
 */
public class ResInstallTask {
    /**
     * 运行中的安装任务
     * key: 逗号拼接的版本id;
     * value :task
     */
    public static final ConcurrentHashMap<String, ResInstallTask> RUNNING_TASKS =
        new ConcurrentHashMap<>();

    private static final String WAKE_LOCK_TAG = "ResInstallWakeLockTag";

    /**
     * 10 * 60 * 1000 ms is 600000 ms, ten minutes, passed as the wake lock timeout.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 60 * 1000L;

    private final String callProcessName;

    private final List<String> versionIds;

    /**
     * Not final: updateCallback replaces it while chains run, and the inner callbacks read this
     * field on each call, so later progress and the final result go to the newest callback.
     */
    private InstallCallbackProxy callback;

    /**
     * Holds the head of each chain still running; onComplete removes it, and setCanceled walks the
     * list to cancel them all.
     */
    private List<InstallStep> steps = new CopyOnWriteArrayList<>();

    /**
     * Copied into each chain as it is created, and read by onComplete to decide on cleanup.
     */
    private boolean canceled = false;

    /**
     * Passed to cleanVersionFiles for canceled components; InstallManager sets it right after
     * canceling.
     */
    private boolean deleteOnFinish = false;

    public ResInstallTask(String callProcessName, List<String> versionIds, InstallCallbackProxy callback) {
        this.callProcessName = callProcessName;
        this.versionIds = versionIds;
        this.callback = callback;
    }

    /**
     * 开始安装
     */
    public void install() {
        LogUtil.logInfo("HnUpdateService", "handlerInstall");
        List<NewVersionComponent> components =
            ResourceUpdateUtils.getInstallableComponents(this.callProcessName, this.versionIds);
        // With nothing installable, the callback gets failure code -300 at once and the task is
        // never registered.
        if (!IoUtils.isListNotEmpty(components)) {
            this.callback.installResult(false, null,
                -300, "no matching version found");
            return;
        }
        // ensureInstallSpace receives the callback; on false the task stops here, again before
        // registration.
        if (!ResourceUpdateUtils.ensureInstallSpace(components, this.callback)) {
            return;
        }
        String key = ResourceUpdateUtils.joinWithComma(this.versionIds);
        // Registered before any chain starts, so a cancel or callback swap from InstallManager can
        // find it as soon as install returns.
        RUNNING_TASKS.put(key, this);
        // Paired with unapplyCpuResource in onComplete, called once every component has finished.
        PowerKitResourceManager.getInstance().applyCpuResource("keepAlive res install");
        startInstall(components);
    }

    private void startInstall(List<NewVersionComponent> components) {
        PowerManager.WakeLock wakeLock = WakeLockUtils.acquireWakeLock(UpdateServiceHelper.getApplication(),
            WAKE_LOCK_TAG, WAKE_LOCK_TIMEOUT);
        // 安装完成的个数
        AtomicInteger finishCount = new AtomicInteger();
        // 安装成功、失败个数 [0]成功数 [1]失败数
        AtomicInteger[] resultArray = new AtomicInteger[] {new AtomicInteger(), new AtomicInteger()};

        // Latest progress per version id; components that have not reported yet are left out of
        // the average instead of counted as 0.
        ConcurrentMap<String, Integer> progressMap = new ConcurrentHashMap<>();
        // Highest total reported so far, which keeps the proxy's progress from going down.
        AtomicInteger lastProgress = new AtomicInteger();

        // 执行安装
        for (NewVersionComponent component : components) {
            // Null entries are skipped and start no chain.
            if (component == null) {
                continue;
            }
            // Status 300 is written before the chain starts; a failing step later overwrites it
            // with 302 or 303.
            ResourceUpdateUtils.updateVersionStatus(component, 300);
            StatusReporter.reportStartInstall(component);
            InstallStep chain = InstallChainFactory.createInstallChain();
            // Added before execution starts, so a later setCanceled reaches this chain; the copy
            // of canceled just after covers a cancel that came earlier.
            this.steps.add(chain);
            // 同步状态
            chain.setCanceled(this.canceled);
            chain.executeAsync(component, new InstallChainFactory.InstallCallback() {
                @Override
                public void onProgress(int progress) {
                    progressMap.put(component.getVersionId(), progress);

                    // The average is truncated to an integer: components at 33 and 34 give 33.5,
                    // reported as 33. It is reported only if it is above the last reported total
                    // and at most 100.
                    int totalProgress = (int) progressMap.values().stream()
                        .mapToInt(Integer::intValue)
                        .average()
                        .orElse(0.0);
                    // 多组件安装进度计算: 所有组件进度的平均值
                    if (totalProgress > lastProgress.get() && totalProgress <= 100) {
                        lastProgress.set(totalProgress);
                        callback.onInstallProgress(totalProgress);
                    }
                }

                @Override
                public DataUpdateResultInfo onResult(boolean result, String path, int code, String detail) {
                    // 更新计数器
                    resultArray[result ? 0 : 1].incrementAndGet();
                    // 单个模块安装失败时清除
                    if (component.getStatus() == 302) {
                        // Only a component whose step ended with status 302 is cleaned with the
                        // result code; one with status 303 is not cleaned here.
                        ResourceUpdateUtils.cleanPackageAndDb(component, code);
                    }

                    // 所有组件完成安装回调
                    if (Arrays.stream(resultArray).mapToInt(AtomicInteger::get).sum() >= components.size()) {
                        String taskId = ResourceUpdateUtils.joinWithComma(versionIds);
                        // Removed before the final callback, so a new request for the same ids
                        // starts a new task even while onComplete calls are still pending.
                        ResInstallTask.RUNNING_TASKS.remove(taskId);
                        // The overall result is success if at least one component succeeded; path,
                        // code and detail come from the component that reported last. Earlier
                        // calls return null.
                        return callback.installResult(resultArray[0].get() > 0, path, code, detail);
                    }
                    return null;
                }

                @Override
                public void onComplete() {
                    // Cleanup uses the task's flag at completion time, with deleteOnFinish as
                    // InstallManager set it.
                    if (canceled) {
                        // 被取消安装的组件根据deleteOnFinish清理
                        ResourceUpdateUtils.cleanVersionFiles(component, deleteOnFinish);
                    }
                    // Removing the chain from the copy-on-write list keeps a later cancel from
                    // reaching this finished chain.
                    steps.remove(chain);
                    // 所有组件完成安装释放wakelock
                    if (finishCount.incrementAndGet() >= components.size()) {
                        LogUtil.logInfo("HnUpdateService", "onInstallFinish");
                        WakeLockUtils.releaseWakeLock(wakeLock);
                        PowerKitResourceManager.getInstance().unapplyCpuResource();
                    }
                }
            });
        }
    }

    /**
     * 设置取消状态
     *
     * @param canceled 取消
     */
    public void setCanceled(boolean canceled) {
        // The flag is stored first so chains created later copy it; then every chain still in
        // steps is canceled.
        this.canceled = canceled;
        if (!IoUtils.isListNotEmpty(this.steps)) {
            return;
        }
        // steps is a copy-on-write list that completing chains also remove from.
        this.steps.forEach(it -> applyCancel(canceled, it));
    }

    /**
     * 设置结束后是否删除包和数据库
     *
     * @param deleteOnFinish deleteOnFinish
     */
    public void setDeleteOnFinish(boolean deleteOnFinish) {
        // Not passed to chains; it is read in onComplete when a canceled component is cleaned.
        this.deleteOnFinish = deleteOnFinish;
    }

    /**
     * 替换安装回调
     *
     * @param callback 安装回调
     */
    public void updateCallback(InstallCallbackProxy callback) {
        // A null callback is ignored and the current one is kept.
        if (callback == null) {
            return;
        }
        LogUtil.logInfo("HnUpdateService", "updateInstallCallback");
        // Takes effect from the next progress or result callback, since the inner callbacks read
        // this field each time.
        this.callback = callback;
    }

    private static void applyCancel(boolean canceled, InstallStep it) {
        it.setCanceled(canceled);
    }
}
