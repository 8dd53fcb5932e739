/*
 * Asks the character service to install pending work at once, passing the schedule mode and a
 * description, then unbinds. It uses the base no-argument constructor, so its step is none of
 * check, download or install, and a failed binding is only logged by finishStep.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.hihonor.dorreno.CharacterRemote;

class CharacterInstallNowConnection extends PluginUpdateScheduler.CharacterServiceConnection {
    final PluginUpdateScheduler scheduler;
    final int scheduleMode;
    final String desc;

    CharacterInstallNowConnection(PluginUpdateScheduler scheduler, int scheduleMode, String desc) {
        scheduler.super();
        this.scheduler = scheduler;
        this.scheduleMode = scheduleMode;
        this.desc = desc;
    }

    /**
     * 安装任务
     *
     * @param conn 当前连接
     * @param binder 实体类binder
     */
    @Override
    public void onBound(ServiceConnection conn, CharacterRemote binder) throws RemoteException {
        binder.installCharacterNow(this.scheduleMode, this.desc);
        this.scheduler.unbindConnection(conn);
    }
}
