/*
 * Connection for the plugin check step. onBound passes the binder, the package names to check and
 * the trigger mode to autoCheckPluginOnBinder, whose result callback unbinds and clears the plugin
 * checking flag. A null binding, disconnect or RemoteException before that is cleared through the
 * base class's check step.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.List;

class PluginAutoCheckConnection extends PluginUpdateScheduler.PluginServiceConnection {
    final PluginUpdateScheduler scheduler;
    final List packageNames;
    final int triggerMode;

    /**
     * Create an instance.
     */
    PluginAutoCheckConnection(PluginUpdateScheduler scheduler,
                              int step, int stepArg, List packageNames,
                              int triggerMode) {
        scheduler.super(step, stepArg);
        this.scheduler = scheduler;
        this.packageNames = packageNames;
        this.triggerMode = triggerMode;
    }

    @Override
    public void onBound(ServiceConnection conn, PluginRemote binder) throws RemoteException {
        this.scheduler.autoCheckPluginOnBinder(conn, binder, this.packageNames, this.triggerMode);
    }
}
