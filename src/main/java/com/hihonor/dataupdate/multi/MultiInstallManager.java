/*
 * Entry point that starts or cancels a multi-package install for a list of version ids, using
 * their comma-joined form as the key of a running task. install either launches a new
 * MultiInstallTask or, when one is already registered in MultiInstallTask.runningTasks under the
 * same key, only swaps in the new callback. cancelUpdate looks the components up, stops their
 * downloads, and then either cancels the matching running task or, when none is registered,
 * removes each component's files and records itself.
 */
package com.hihonor.dataupdate.multi;

import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.dataupdate.db.MultiVersionDao;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.multi.install.MultiInstallHelper;
import com.hihonor.dataupdate.multi.install.MultiInstallTask;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.util.List;
import java.util.stream.Collectors;

import update.proxy.InstallCallbackProxy;

public class MultiInstallManager {
    private static final String TAG = "MULTI_RES_OUC";

    /**
     * volatile is required by the double-checked locking below, so that a thread reading a
     * non-null instance also sees it fully constructed.
     */
    private static volatile MultiInstallManager instance;

    private MultiInstallManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static MultiInstallManager getInstance() {
        if (instance == null) {
            synchronized (MultiInstallManager.class) {
                if (instance == null) {
                    LogUtil.logInfo(TAG, "MultiInstall instance is null, create it.");
                    instance = new MultiInstallManager();
                }
            }
        }
        return instance;
    }

    public void cancelUpdate(List<String> ids) {
        // The ids are matched as local version ids, and the task key is rebuilt from each found
        // component's versionId, in the order the query returns them.
        List<NewVersionComponent> components = VersionDao.queryByLocalVersionIds(ids);
        if (!IoUtils.isListNotEmpty(components)) {
            LogUtil.logError(TAG, "cancelUpdate  params is invalid");
            return;
        }
        LogUtil.logInfo(TAG, "cancelUpdate versionId:" + ids);
        List<String> versionIds = components.stream()
            .map(BaseComponent::getVersionId)
            .collect(Collectors.toList());
        MultiVersionDownloadManager.getInstance().cancelDownload(versionIds);
        String versionIdKey = ResourceUpdateUtils.joinWithComma(versionIds);
        MultiInstallTask task = MultiInstallTask.runningTasks.get(versionIdKey);
        // With no registered task nothing is installing, so each component is removed here with
        // code -1, which skips the success-only work in cleanInstall.
        if (task != null) {
            task.cancel(true);
        } else {
            components.forEach(MultiInstallManager::cleanComponent);
        }
    }

    /**
     * Because start registers the task before returning, synchronizing here lets a second call
     * with the same ids find that task instead of starting another.
     */
    public synchronized void install(List<String> ids, InstallCallbackProxy callback) {
        // An empty id list or a null callback ends the call with only a warning, so the caller
        // gets no result.
        if (!IoUtils.isListNotEmpty(ids) || callback == null) {
            LogUtil.logWarn(TAG, "install params is invalid");
            return;
        }
        LogUtil.logInfo(TAG, "install start versionIds: " + ids);
        String versionIdKey = ResourceUpdateUtils.joinWithComma(ids);
        MultiInstallTask task = MultiInstallTask.runningTasks.get(versionIdKey);
        // A task is only registered after start passes its checks, so a start that failed leaves
        // no entry and the next call begins a new task.
        if (task == null) {
            new MultiInstallTask(ids, callback).start();
        } else {
            task.updateCallback(callback);
        }
    }

    private static void cleanComponent(NewVersionComponent component) {
        List<MultiVersionComponent> multiComponents = MultiVersionDao.queryByVersionId(
            component.getVersionId());
        MultiInstallHelper.cleanInstall(component, multiComponents, -1);
    }
}
