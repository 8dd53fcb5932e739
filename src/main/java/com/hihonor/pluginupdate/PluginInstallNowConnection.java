/*
 * Asks the plugin service to install immediately, with a null list argument, the schedule mode and
 * a description, then unbinds. It is built with the base no-argument constructor, so connection
 * failures match no step and are only logged.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;
import android.os.RemoteException;

class PluginInstallNowConnection extends PluginUpdateScheduler.PluginServiceConnection {
    final PluginUpdateScheduler scheduler;
    final int scheduleMode;
    final String desc;

    /**
     * Create an instance.
     */
    PluginInstallNowConnection(PluginUpdateScheduler scheduler,
                               int scheduleMode, String desc) {
        scheduler.super();
        this.scheduler = scheduler;
        this.scheduleMode = scheduleMode;
        this.desc = desc;
    }

    @Override
    public void onBound(ServiceConnection conn, PluginRemote binder) throws RemoteException {
        binder.installPluginNow(null, this.scheduleMode, this.desc);
        this.scheduler.unbindConnection(conn);
    }
}
