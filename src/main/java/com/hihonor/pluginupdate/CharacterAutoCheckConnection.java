/*
 * When the character service binds, onBound passes the binder and the stored trigger mode to
 * autoCheckCharacterOnBinder. That method's callback unbinds the connection and clears the
 * character checking flag itself.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.hihonor.dorreno.CharacterRemote;

/**
 * 角色自动检查的服务连接
 */
class CharacterAutoCheckConnection extends PluginUpdateScheduler.CharacterServiceConnection {
    final PluginUpdateScheduler scheduler;
    final int triggerMode;

    /**
     * Create an instance.
     */
    CharacterAutoCheckConnection(PluginUpdateScheduler scheduler, int step,
                                 int stepArg, int triggerMode) {
        // This qualified super call ties the inner-class subclass to scheduler, whose state and
        // finish methods the base connection uses if binding fails.
        scheduler.super(step, stepArg);
        this.scheduler = scheduler;
        this.triggerMode = triggerMode;
    }

    /**
     * 检查任务
     *
     * @param conn 当前连接
     * @param binder  实体类binder
     */
    @Override
    public void onBound(ServiceConnection conn, CharacterRemote binder) throws RemoteException {
        this.scheduler.autoCheckCharacterOnBinder(conn, binder, this.triggerMode);
    }
}
