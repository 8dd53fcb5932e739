/*
 * Connection for one plugin install task. onBound runs the condition-ordered install passes, calls
 * onPluginInstallEnd with error false, unbinds, and last calls finishUpdateTask to release the CPU
 * resource and remove taskId. onPluginInstallEnd runs here with error false even when the install
 * loop already ended the round early and called it with error true. taskId doubles as stepArg, so
 * a failure before onBound removes the same id through finishStep.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;

import java.util.Map;

class PluginInstallConnection extends PluginUpdateScheduler.PluginServiceConnection {
    final PluginUpdateScheduler scheduler;
    final Map pluginGroups;
    final int triggerMode;
    final PluginUpdateScheduler.TaskState state;
    final int taskId;

    /**
     * Create an instance.
     */
    PluginInstallConnection(PluginUpdateScheduler scheduler, int step,
                            int stepArg, Map pluginGroups,
                            int triggerMode, PluginUpdateScheduler.TaskState state, int taskId) {
        scheduler.super(step, stepArg);
        this.scheduler = scheduler;
        this.pluginGroups = pluginGroups;
        this.triggerMode = triggerMode;
        this.state = state;
        this.taskId = taskId;
    }

    /**
     * 安装行为
     *
     * @param conn 当前连接
     * @param binder  实体类 binder
     */
    @Override
    public void onBound(ServiceConnection conn, PluginRemote binder) {
        this.scheduler.installPluginsByConditions(binder, this.pluginGroups, this.triggerMode);
        this.scheduler.onPluginInstallEnd(this.triggerMode, false, false);
        this.scheduler.unbindConnection(conn);
        this.scheduler.finishUpdateTask(this.state, this.taskId);
    }
}
