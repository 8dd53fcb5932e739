/*
 * Mutable holder describing one plugin update task. PluginUpdateUtils.buildUpdateParamsList
 * returns a list of these, and PluginUpdateBinder assigns each one a task id before passing it to
 * PluginUpdateController. No setter validates its input or copies its value; lists are stored and
 * returned as the same references. Unset ints stay 0, booleans stay false and lists stay null,
 * except triggerMode, which starts at -1. @Keep stops code shrinking from removing or renaming the
 * class and its members.
 */
package com.hihonor.pluginupdateservice.bean;

import androidx.annotation.Keep;

import com.hihonor.android.app.pluginmanager.UpdatablePlugin;
import com.hihonor.basedata.bl.NewVersionPlugin;

import java.util.List;

/**
 * Parameters of one plugin update task.
 */
@Keep
public class PluginUpdateParams {
    /**
     * Starts at -1 rather than 0, so an unset mode can be told apart from mode 0.
     */
    private int triggerMode = -1;

    private int originatingUid;

    private String packageName;

    /**
     * Plugin entries of type NewVersionPlugin. They are kept separate from requestPlugins, which
     * holds UpdatablePlugin entries.
     */
    private List<NewVersionPlugin> plugins;

    private int installFlags;

    private boolean isAllowRoamingDownload;

    private boolean isAllowDataDownload;

    private boolean isAutoUpdate;

    /**
     * Stays 0 until PluginUpdateBinder.startUpdateTask sets it from
     * UpdateServiceHelper.nextTaskId.
     */
    private int taskId;

    private List<UpdatablePlugin> requestPlugins;

    public int getInstallFlags() {
        return installFlags;
    }

    public int getOriginatingUid() {
        return originatingUid;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<NewVersionPlugin> getPlugins() {
        return plugins;
    }

    public List<UpdatablePlugin> getRequestPlugins() {
        return requestPlugins;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public boolean isAllowDataDownload() {
        return isAllowDataDownload;
    }

    public boolean isAllowRoamingDownload() {
        return isAllowRoamingDownload;
    }

    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setAllowDataDownload(boolean allowDataDownload) {
        isAllowDataDownload = allowDataDownload;
    }

    public void setAllowRoamingDownload(boolean allowRoamingDownload) {
        isAllowRoamingDownload = allowRoamingDownload;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        isAutoUpdate = autoUpdate;
    }

    public void setInstallFlags(int installFlags) {
        this.installFlags = installFlags;
    }

    public void setOriginatingUid(int originatingUid) {
        this.originatingUid = originatingUid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPlugins.
     */
    public void setPlugins(List<NewVersionPlugin> plugins) {
        this.plugins = plugins;
    }

    public void setRequestPlugins(List<UpdatablePlugin> requestPlugins) {
        this.requestPlugins = requestPlugins;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }
}
