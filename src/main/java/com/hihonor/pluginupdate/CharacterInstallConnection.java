/*
 * Connection for one character install task. onBound installs the versions through the binder,
 * then runs the end-of-round bookkeeping, unbinds, and last calls finishUpdateTask, which releases
 * the CPU resource and removes taskId so the character state can become idle. The scheduler also
 * passes taskId as stepArg, so a failure before onBound lets finishStep remove that same id.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;

import com.hihonor.dorreno.CharacterRemote;

import java.util.List;

class CharacterInstallConnection extends PluginUpdateScheduler.CharacterServiceConnection {
    final PluginUpdateScheduler scheduler;
    final List characterInfos;
    final int triggerMode;
    final PluginUpdateScheduler.TaskState state;
    final int taskId;

    CharacterInstallConnection(PluginUpdateScheduler scheduler, int step, int stepArg, List characterInfos,
                               int triggerMode, PluginUpdateScheduler.TaskState state, int taskId) {
        scheduler.super(step, stepArg);
        this.scheduler = scheduler;
        this.characterInfos = characterInfos;
        this.triggerMode = triggerMode;
        this.state = state;
        this.taskId = taskId;
    }

    /**
     * 安装任务
     *
     * @param conn 当前连接
     * @param binder character binder
     */
    @Override
    public void onBound(ServiceConnection conn, CharacterRemote binder) {
        this.scheduler.installCharactersOnBinder(binder, this.characterInfos, this.triggerMode);
        this.scheduler.onCharacterInstallEnd(this.triggerMode, false, false);
        this.scheduler.unbindConnection(conn);
        this.scheduler.finishUpdateTask(this.state, this.taskId);
    }
}
