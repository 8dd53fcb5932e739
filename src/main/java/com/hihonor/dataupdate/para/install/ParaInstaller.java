/*
 * Starts and cleans up batches of parameter-package installs for a calling process. startInstall
 * keeps the components whose callProcessName matches and whose status is pending, and checks free
 * data space. It then starts or reuses one ParaInstallTask per itemId+versionNumber key, each with
 * an InstallResultHandler that shares the batch list. Each result sets status 301 or 302 and drops
 * the task key. Once every component holds one of those two statuses, notifyBatchResult deletes
 * the stores, broadcasts the successes and calls the proxy. cleanupProcess cancels downloads and
 * deletes stores for cancelable components.
 */
package com.hihonor.dataupdate.para.install;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.action.DownloadService;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.para.report.ParaStateReporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import app.update.constants.PluginStatusCodes;
import update.proxy.InstallCallbackProxy;
import ouc.update.UpdateServiceHelper;

/**
 * ParaInstaller
 *
 */
public class ParaInstaller {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ParaInstaller instance;

    private ParaInstaller() {
    }

    /**
     * 单例
     *
     * @return ParaInstaller
     */
    public static ParaInstaller getInstance() {
        if (instance == null) {
            synchronized (ParaInstaller.class) {
                if (instance == null) {
                    LogUtil.logInfo("PARA_OUC", "ParaInstall instance is null, create it.");
                    instance = new ParaInstaller();
                }
            }
        }
        return instance;
    }

    /**
     * Receives one task's result on that task's pool thread and applies it to the batch list it
     * shares with the batch's other handlers.
     */
    private static class InstallResultHandler implements InstallResultCallback {
        private InstallCallbackProxy callback;
        private List<NewVersionComponent> components;

        public InstallResultHandler(InstallCallbackProxy callback, List<NewVersionComponent> components) {
            this.callback = callback;
            this.components = components;
        }

        /**
         * Acts only on the component whose versionId equals the reported id. It writes status 301
         * on success or 302 on failure, both in memory and in the database row, then removes the
         * task key so a later startInstall creates a fresh task.
         */
        private static void applyResult(String versionId, boolean result, NewVersionComponent component) {
            if (TextUtils.equals(versionId, component.getVersionId())) {
                ContentValues values = new ContentValues();
                if (result) {
                    component.setStatus(301);
                    values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), Integer.valueOf(301));
                } else {
                    component.setStatus(302);
                    values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), Integer.valueOf(302));
                }
                VersionDao.updateByVersionId(values, component.getVersionId());
                String key = componentKey(component);
                ParaInstallTask.TASKS.remove(key);
            }
        }

        @Override
        public void onInstallResult(String versionId, boolean result) {
            LogUtil.logInfo("PARA_OUC", "install result versionId:" + versionId + ",result:" + result);
            // Every handler of one batch shares the same list, so it serializes the batch's results.
            synchronized (components) {
                components.forEach(component -> applyResult(versionId, result, component));
                // Runs after every result but returns early until every component is 301 or 302,
                // so the proxy is called when the last install finishes.
                notifyBatchResult(components, callback);
            }
        }
    }

    /**
     * parallelStream gives no fixed order of broadcasts.
     */
    private static void broadcastUpdates(List<NewVersionComponent> components) {
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }
        components.parallelStream()
                .filter(Objects::nonNull)
                .forEach(ParaInstaller::sendInstallBroadcast);
    }

    /**
     * Same key as buildKey, so removal in applyResult matches insertion in startInstall; item "A1"
     * with version "2" gives "A12".
     */
    static String componentKey(NewVersionComponent component) {
        return buildKey(component);
    }

    private static void clearStores(List<NewVersionComponent> components) {
        components.parallelStream().forEach(ParaInstaller::clearComponent);
    }

    private static String buildKey(NewVersionComponent component) {
        return component.getItemId() + component.getVersionNumber();
    }

    private static boolean matchesProcess(String cn, NewVersionComponent comp) {
        return !TextUtils.isEmpty(cn) && cn.equals(comp.getCallProcessName());
    }

    /**
     * Cleanup covers statuses in CANCELABLE_STATUSES, status 0 and status 212.
     */
    private static boolean isInstallable(NewVersionComponent comp) {
        int s = comp.getStatus();
        return PluginStatusCodes.CANCELABLE_STATUSES.contains(s)
                || s == 0
                || s == 212;
    }

    /**
     * Deletes the parent directory of storePath, then the <versionId>.xml changelog, then the
     * database row. If deleting the changelog throws, the row is kept and the error is only
     * logged.
     */
    private static void clearComponent(NewVersionComponent comp) {
        try {
            String path = comp.getStorePath();
            if (!TextUtils.isEmpty(path)) {
                VendorFileUtils.deleteRecursively(new File(path).getParent(), true, null);
            }
            Path changelog = Paths.get(VendorFileUtils.getAppFilesDirPath(), comp.getVersionId() + ".xml");
            Files.deleteIfExists(changelog);
            VersionDao.deleteByVersionId(comp.getVersionId());
        } catch (IOException e) {
            LogUtil.logError("PARA_OUC", "clear error:" + e.getMessage());
        }
    }

    private static boolean matchesProcessName(String cn, NewVersionComponent comp) {
        return !TextUtils.isEmpty(cn) && cn.equals(comp.getCallProcessName());
    }

    /**
     * Install covers statuses in INSTALLABLE_STATUSES, and status 212, which startInstall changes
     * to 300 first.
     */
    private static boolean isPendingInstall(NewVersionComponent comp) {
        return PluginStatusCodes.INSTALLABLE_STATUSES.contains(comp.getStatus())
                || 212 == comp.getStatus();
    }

    /**
     * 301 and 302 are the two final states applyResult writes; only 301 counts as success.
     */
    private static boolean isInstalled(NewVersionComponent comp) {
        return comp.getStatus() == 301
                || comp.getStatus() == 302;
    }

    private static boolean isInstallSuccess(NewVersionComponent comp) {
        return comp.getStatus() == 301;
    }

    private static String joinTypes(String s1, String s2) {
        return s1 + "|" + s2;
    }

    /**
     * Sends an explicit broadcast to the receiver class inside the component's own apk package,
     * with cfgDir, type and subtype as extras, then reports state paraInform.
     */
    private static void sendInstallBroadcast(NewVersionComponent component) {
        String apkPackageName = component.getApkPackageName();
        // 发送安装成功的Intent
        Intent intent = new Intent("hihonor.android.tallavex.intent.action.CFG_UPDATED");
        ComponentName componentName = new ComponentName(apkPackageName,
                "com.hihonor.dataupdate.receiver.DataUpdateReceiver");
        intent.setComponent(componentName);
        intent.putExtra("cfgDir", component.getCfgDir());
        intent.putExtra("type", component.getType());
        intent.putExtra("subtype", component.getSubType());
        LogUtil.logInfo("PARA_OUC", "dispatchUpdate packageName: " + apkPackageName
                + " name:com.hihonor.dataupdate.receiver.DataUpdateReceiver cfgDir:"
                + component.getCfgDir() + " type:" + component.getType()
                + " subType:" + component.getSubType());
        UpdateServiceHelper.getApplication().sendBroadcast(intent);
        ParaStateReporter.reportState(component, "paraInform", null);
    }

    /**
     * Components of types A (301), B (302) and C (301) give successes [A, C] and
     * installResult(true, "A|C", 0, "install success"). If every component is 302 the call is
     * installResult(false, "", -1, "install failed"). Stores of every component are cleared before
     * the broadcasts are sent.
     */
    private static void notifyBatchResult(List<NewVersionComponent> components,
                                         InstallCallbackProxy callback) {
        boolean allDone = components.stream().allMatch(ParaInstaller::isInstalled);
        if (!allDone) {
            return;
        }
        List<NewVersionComponent> success = components.stream()
                .filter(ParaInstaller::isInstallSuccess)
                .collect(Collectors.toList());
        clearStores(components);
        String types = success.stream()
                .map(BaseComponent::getType)
                .reduce(ParaInstaller::joinTypes)
                .orElse("");
        broadcastUpdates(success);
        boolean hasSuccess = SystemInfoUtils.isListNotEmpty(success);
        callback.installResult(hasSuccess,
                hasSuccess ? types : "",
                hasSuccess ? 0 : -1,
                hasSuccess ? "install success" : "install failed");
    }

    /**
     * 清理缓存
     *
     * @param processName 进程名
     * @param components  数据
     */
    public synchronized void cleanupProcess(String processName, List<NewVersionComponent> components) {
        // An empty list returns without cancelling anything.
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }
        List<NewVersionComponent> filtered = components.stream()
                .filter(Objects::nonNull)
                .filter(comp -> matchesProcess(processName, comp))
                .filter(ParaInstaller::isInstallable)
                .collect(Collectors.toList());
        List<String> versionIds = filtered.stream()
                .map(BaseComponent::getVersionId)
                .collect(Collectors.toList());
        // Downloads are cancelled before their files are deleted; the id list is empty when
        // nothing matched.
        DownloadService.getInstance().cancelDownload(processName, versionIds, true);
        clearStores(filtered);
    }

    /**
     *  开启安装
     *
     * @param processName processName
     * @param components  components
     * @param callback    callback
     */
    public synchronized void startInstall(String processName, List<NewVersionComponent> components,
                                          InstallCallbackProxy callback) {
        // Early failures go to the proxy with code -300 and leave all statuses unchanged.
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            callback.installResult(false, "", -300, "Installation package does not exist");
            return;
        }
        List<NewVersionComponent> targets = components.stream()
                .filter(Objects::nonNull)
                .filter(c -> matchesProcessName(processName, c))
                .filter(ParaInstaller::isPendingInstall)
                .collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(targets)) {
            callback.installResult(false, "", -300, "process or state not match install");
            return;
        }
        // Needs 3 MB per component with a floor of 20 MB. Four components need max(12, 20) = 20 MB
        // = 20971520 bytes; ten components need 30 MB. The long cast keeps the byte multiplication
        // out of int overflow.
        long needInstallSize = (long) Math.max(targets.size() * 3, 20) * 1024 * 1024;
        long availableSize = StorageUtils.getDataAvailableSize();
        if (availableSize < needInstallSize) {
            LogUtil.logInfo("PARA_OUC", "para install availableSize:" + availableSize
                    + ",needInstallSize" + needInstallSize);
            // When space is short, only onSpaceNotEnough is called; installResult is not.
            callback.onSpaceNotEnough(needInstallSize, availableSize);
            return;
        }

        for (NewVersionComponent comp : targets) {
            // Status 212 becomes 300 in memory and in the database before any task is created.
            if (comp.getStatus() == 212) {
                comp.setStatus(300);
                ContentValues values = new ContentValues();
                values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), Integer.valueOf(300));
                VersionDao.updateByVersionId(values, comp.getVersionId());
            }
            String key = buildKey(comp);
            // Each component gets its own handler, but all handlers share targets, so each
            // handler's lock and completion check cover the whole batch.
            InstallResultHandler handle = new InstallResultHandler(callback, targets);
            ConcurrentHashMap<String, ParaInstallTask> map = ParaInstallTask.TASKS;
            ParaInstallTask task = map.get(key);
            if (task == null) {
                task = new ParaInstallTask(comp, handle);
                map.put(key, task);
                task.start();
            } else {
                task.setCallback(handle);
            }
        }
    }
}
