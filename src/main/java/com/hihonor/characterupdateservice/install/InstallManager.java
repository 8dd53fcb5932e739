package com.hihonor.characterupdateservice.install;

import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import listener.StatusListener;
import model.UpdateInfo;

import java.util.List;

/**
 * Singleton entry point for character installation.
 *
 * <p>Delegates to {@link InstallTask} for the actual install logic. A batch that is
 * already being installed is not started again; its task only gets the new callback.
 *
 * @see InstallTask
 * @see InstallStepChain
 */
public class InstallManager {
    private static volatile InstallManager instance;

    private InstallManager() {
    }

    /**
     * Returns the singleton instance, creating it lazily if needed.
     *
     * @return the singleton {@code InstallManager}
     */
    public static InstallManager getInstance() {
        // The outer lock is taken on every call, so the inner check and lock add nothing beyond
        // the first check.
        synchronized (InstallManager.class) {
            if (instance == null) {
                synchronized (InstallManager.class) {
                    if (instance == null) {
                        LogUtil.logInfo("Character_OUC", "Install instance is null, create it.");
                        instance = new InstallManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Initiates character installation for the given update info.
     *
     * @param updateInfo wrapper containing the list of components to install;
     *                   the list must not be empty
     * @param callback   {@link StatusListener} for install progress and
     *                   result callbacks; must not be {@code null}
     */
    public synchronized void install(UpdateInfo updateInfo, StatusListener callback) {
        // Guard: reject an empty component list or a missing callback.
        List<BetaVersionInfo> componentList = updateInfo.getItems();
        // updateInfo itself is dereferenced before this check, so a null updateInfo throws rather
        // than being rejected.
        if (!SystemInfoUtils.isListNotEmpty(componentList) || callback == null) {
            LogUtil.logWarn("Character_OUC", "install params is invalid");
            return;
        }
        LogUtil.logInfo("Character_OUC", "call install");

        // Guard: a batch that is already running is not started again.
        String mapKey = DorreNoUtils.joinVersionIds(componentList);
        // The key is built from the batch's version IDs, so the same IDs in a different order may
        // give a different key and start a second task.
        InstallTask findTask = InstallTask.runningTasks.get(mapKey);
        // Safe from two callers both seeing null only because install is synchronized;
        // startInstall puts the task into the map before returning.
        if (findTask == null) {
            // No existing task → create new and delegate
            InstallTask installTask = new InstallTask(callback);
            // If the batch is not installable, startInstall reports the error and the task is
            // never put into the map.
            installTask.startInstall(updateInfo);
        } else {
            // Task already running → just update the callback on the existing task.
            findTask.setInstallCallback(callback);
        }
    }
}
