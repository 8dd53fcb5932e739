/*
 * Routes plugin install and uninstall requests to PluginInstallTask through one shared instance,
 * and does not start a second task for work already in flight. Both entry points are synchronized,
 * so looking up the task's static maps and starting a new task happen as one step. A repeat
 * request with the same key only swaps the callback on the running task, so the latest caller
 * receives the remaining status reports.
 */
package com.hihonor.pluginupdateservice.install;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import callback.UpdateCallback;

public class PluginInstallManager {

    private volatile static PluginInstallManager instance;

    private PluginInstallManager() {
    }

    /**
     * Creates the instance on the first call. Every call holds the class lock, so construction
     * happens at most once.
     */
    public static PluginInstallManager getInstance() {
        synchronized (PluginInstallManager.class) {
            if (instance == null) {
                synchronized (PluginInstallManager.class) {
                    if (instance == null) {
                        LogUtil.logInfo("Plugin_OUC", "Install instance is null, create it.");
                        instance = new PluginInstallManager();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * When the plugin list is empty or the callback is null, this returns without reporting
     * anything, so such a caller gets no status at all.
     */
    public synchronized void install(PluginUpdateParams params, UpdateCallback callback) {
        if (!SystemInfoUtils.isListNotEmpty(params.getPlugins()) || (callback == null)) {
            LogUtil.logWarn("Plugin_OUC", "install params is invalid");
            return;
        }

        LogUtil.logInfo("Plugin_OUC", "call install");

        // The key is built from the batch's version ids, the same way PluginInstallTask.install
        // builds the key it registers under. A repeated request for the same list therefore finds
        // the running task.
        String key = PluginUpdateUtils2.joinVersionIds(params.getPlugins());
        PluginInstallTask task = PluginInstallTask.installingTasks.get(key);

        if (task == null) {
            new PluginInstallTask(callback).install(params);
        } else {
            task.setCallback(callback);
        }
    }

    public synchronized void uninstall(String packageName, String pluginName, int versionCode,
            boolean isHighPriority, UpdateCallback callback) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pluginName) || (callback == null)) {
            LogUtil.logWarn("Plugin_OUC", "uninstall params is invalid");
            return;
        }

        LogUtil.logInfo("Plugin_OUC", "call uninstall");

        // Uninstall tasks are keyed by package and plugin name only. A repeat for the same plugin
        // with a different versionCode or priority joins the running task, and its own arguments
        // are not used.
        String key = PluginUpdateUtils2.buildKey(packageName, pluginName);
        PluginInstallTask task = PluginInstallTask.uninstallingTasks.get(key);

        if (task == null) {
            new PluginInstallTask(callback).uninstall(packageName, pluginName, versionCode,
                    isHighPriority);
        } else {
            task.setCallback(callback);
        }
    }
}
