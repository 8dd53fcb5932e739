/*
 * Serialises install, cancel and delete requests for resource versions behind one lazily created
 * instance whose public instance methods are all synchronized. install reuses a running
 * ResInstallTask found in ResInstallTask.RUNNING_TASKS under the comma-joined version ids, and
 * otherwise creates and starts one. deleteVersion first cancels the downloads and installs tied to
 * the version through installComponents and MultiInstallManager, then removes its directory,
 * records the deletion and broadcasts it. installComponents cancels by marking the matching
 * running task canceled or, when none is running, by cleaning the component files directly.
 */
package com.hihonor.dataupdate.action;

import android.text.TextUtils;

import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.dataupdate.action.install.ResInstallTask;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.multi.MultiInstallManager;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import update.proxy.InstallCallbackProxy;

/**
 * 安装控制类
 * 管理安装相关操作：安装数据、取消安装、删除指定版本
 *
 */
public class InstallManager {
    /**
     * volatile so a thread that sees a non-null reference outside the lock in getInstance also
     * sees a fully constructed object.
     */
    private static volatile InstallManager instance;

    private InstallManager() {}

    /**
     * 单例获取安装控制类
     *
     * @return instance
     */
    public static InstallManager getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (InstallManager.class) {
                if (instance == null) {
                    LogUtil.logInfo("HnUpdateService", "Install instance is null, create it.");
                    instance = new InstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 安装数据
     * 1.参数校验,若参数无效直接返回
     * 2.无相同版本的安装任务时新建安装任务并开始安装
     * 3.已有相同版本的安装任务时仅更新回调
     *
     * @param callProcessName 调用进程名称
     * @param versionIds      存在安装任务组件的版本id
     * @param callback        回调函数
     */
    public synchronized void install(String callProcessName, List<String> versionIds,
        InstallCallbackProxy callback) {
        // An empty process name, a null or empty id list, or a null callback ends the call with
        // only a warning, and the callback is not invoked.
        if (TextUtils.isEmpty(callProcessName) || !IoUtils.isListNotEmpty(versionIds)
            || callback == null) {
            LogUtil.logWarn("HnUpdateService", "install params is invalid");
            return;
        }
        LogUtil.logInfo("HnUpdateService", "install start, callProcessName: "
            + callProcessName + ", versionIds: " + versionIds);
        // 已有安装任务则仅更新回调
        String key = ResourceUpdateUtils.joinWithComma(versionIds);
        // The lookup and the creation below both run under this method's lock, and
        // ResInstallTask.install registers the new task before it returns, so a second call with
        // the same ids finds it and only swaps the callback. If install returns early, because
        // there are no installable components or not enough space, nothing is registered and a
        // later call builds a fresh task.
        ResInstallTask installTask = ResInstallTask.RUNNING_TASKS.get(key);
        if (installTask == null) {
            installTask = new ResInstallTask(callProcessName, versionIds, callback);
            installTask.install();
        } else {
            installTask.updateCallback(callback);
        }
    }

    /**
     * 删除单个版本安装数据
     * 1.取消与该版本相关组件的下载与安装任务
     * 2.删除该版本的安装目录
     *
     * @param type          激活版本类型
     * @param versionNumber 待删除资源包版本号
     * @param isSystem      是否vendor目录
     * @return 删除结果
     */
    public synchronized boolean deleteVersion(String versionNumber, String type, boolean isSystem) {
        LogUtil.logInfo("RES_OUC", "deleteVersion start, versionId: " + versionNumber
            + ", type: " + type + ", isVendor: " + isSystem);
        if (TextUtils.isEmpty(versionNumber) || TextUtils.isEmpty(type)) {
            return false;
        }
        // Each value becomes one directory level of the install path, so a value holding a
        // separator or equal to "." or ".." is refused.
        if (!isSingleSegment(versionNumber) || !isSingleSegment(type)) {
            LogUtil.logWarn("RES_OUC", "deleteVersion params is invalid");
            return false;
        }
        boolean result;
        String installPath;
        // 取消与待删除版本号相关组件的下载与安装任务
        VersionDao.queryByPackageType(18).stream()
            .filter(component -> matchesVersion(versionNumber, component))
            .forEach(this::installComponent);
        // Components of package type 18 that match the version were just canceled one by one
        // through installComponents. Components of package type 50 are matched on their version
        // number instead, and their local version ids go to MultiInstallManager in one batch.
        List<String> localVersionIds = VersionDao.queryByPackageType(50).stream()
            .filter(component -> matchesVersionNumber(versionNumber, component))
            .map(NewVersionComponent::getLocalVersionId)
            .collect(Collectors.toList());
        MultiInstallManager.getInstance().cancelUpdate(localVersionIds);
        // isSystem picks the vendor tree, removed through TallaVexNativeBridge.removeVendorDir,
        // instead of FileUtils.removePath. For example, type "t" and version "v1" give
        // /data/vendor/res/t/v1 or /data/res/t/v1.
        if (isSystem) {
            installPath = "/data/vendor/res/" + type + File.separator + versionNumber;
            result = TallaVexNativeBridge.removeVendorDir(installPath);
        } else {
            installPath = "/data/res/" + type + File.separator + versionNumber;
            result = FileUtils.removePath(installPath, false);
        }
        LogUtil.logInfo("RES_OUC", "deleteVersion installPath: " + installPath + ",result: " + result);
        // The version is added to the delete list and the broadcast is sent whatever the removal
        // result was; only the returned value reflects that result.
        ResourceUpdateUtils.addToDeleteList(versionNumber, type);
        ResourceUpdateUtils.sendTypeUpdatedBroadcast(versionNumber, type);
        return result;
    }

    /**
     * Accepts a name only if it is one path segment. "v1" passes, and "a/b" fails because new
     * File("a/b").getName() is "b". "." and ".." are refused explicitly because getName() returns
     * them unchanged.
     */
    private static boolean isSingleSegment(String name) {
        return !".".equals(name) && !"..".equals(name) && name.equals(new File(name).getName());
    }

    /**
     * A component matches when its active version (empty if absent) equals versionNumber. It also
     * matches when it is installed somewhere other than its preset directory and its current
     * version equals versionNumber.
     */
    private static boolean matchesVersion(String versionNumber, NewVersionComponent component) {
        String activeVersion = ResourceUpdateUtils.getVersionInfo(component)
            .orElse("");
        if (TextUtils.equals(versionNumber, activeVersion)) {
            return true;
        }
        return !TextUtils.equals(ResourceUpdateUtils.getCurrentInstallDir(component), component.getPresetDir())
            && TextUtils.equals(versionNumber, component.getCurrentVersion());
    }

    /**
     * Cancels the component's download and install by passing its own process name and version id
     * to installComponents with isUpdated true.
     */
    private void installComponent(NewVersionComponent component) {
        installComponents(component.getCallProcessName(), Collections.singletonList(component.getVersionId()), true);
    }

    private static boolean matchesVersionNumber(String versionNumber, NewVersionComponent component) {
        return TextUtils.equals(versionNumber, component.getVersionNumber());
    }

    /**
     * 取消指定版本的下载与安装任务
     *
     * @param processName 调用进程
     * @param versionIds  版本id
     * @param isUpdated   已更新
     */
    public synchronized void installComponents(String processName, List<String> versionIds, boolean isUpdated) {
        // Only rows found for the ids count; with none, the method returns before any cancel call.
        List<NewVersionComponent> components = VersionDao.queryByVersionIds(versionIds);
        if (!IoUtils.isListNotEmpty(components)) {
            return;
        }
        // 过滤出由该进程调用的组件
        List<NewVersionComponent> installingComponents = components.stream()
            .filter(it -> matchesProcess(processName, it))
            .collect(Collectors.toList());
        // If processName is empty or matches no component, this list is empty and cancelDownload
        // is still called with it.
        List<String> installingVersionIds = installingComponents.stream()
            .map(BaseComponent::getVersionId)
            .collect(Collectors.toList());

        // 取消对应下载任务
        DownloadService.getInstance().cancelDownload(processName, installingVersionIds, isUpdated);
        // The running task is found only when its key equals the join of exactly the filtered ids.
        // A task started for more ids is not hit here, and these components are cleaned directly
        // instead.
        ResInstallTask installTask = ResInstallTask.RUNNING_TASKS.get(ResourceUpdateUtils
                .joinWithComma(installingVersionIds));
        if (installTask != null) {
            // A running task is not stopped here. Each chain checks the flag before its next step,
            // and the task's onComplete then cleans files using deleteOnFinish.
            installTask.setCanceled(true);
            installTask.setDeleteOnFinish(isUpdated);
        } else {
            installingComponents.forEach(it -> updateComponentState(isUpdated, it));
        }
    }

    private static boolean matchesProcess(String processName, NewVersionComponent it) {
        // An empty or null processName never matches, even a component whose own process name is
        // also empty.
        return !TextUtils.isEmpty(processName) && processName.equals(it.getCallProcessName());
    }

    private static void updateComponentState(boolean isUpdated, NewVersionComponent it) {
        // 无运行中的安装任务时直接清理组件文件
        ResourceUpdateUtils.cleanVersionFiles(it, isUpdated);
    }
}
