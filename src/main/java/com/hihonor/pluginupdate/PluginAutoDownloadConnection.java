/*
 * Connection for the plugin download step. onBound passes the binder, the plugin list and the
 * trigger mode to downloadPluginOnBinder, which starts one remote download per version-ID group
 * and unbinds once checkPluginDownloadEnd declares the session over. If binding fails, the base
 * class clears the plugin downloading flag.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.List;

class PluginAutoDownloadConnection extends PluginUpdateScheduler.PluginServiceConnection {
    final PluginUpdateScheduler scheduler;
    final List plugins;
    final int triggerMode;

    /**
     * Create an instance.
     */
    PluginAutoDownloadConnection(PluginUpdateScheduler scheduler, int step,
                                 int stepArg, List dataList,
                                 int triggerMode) {
        scheduler.super(step, stepArg);
        this.scheduler = scheduler;
        this.plugins = dataList;
        this.triggerMode = triggerMode;
    }

    @Override
    public void onBound(ServiceConnection conn, PluginRemote pluginRemote) throws RemoteException {
        this.scheduler.downloadPluginOnBinder(conn, pluginRemote, this.plugins, this.triggerMode);
    }
}
