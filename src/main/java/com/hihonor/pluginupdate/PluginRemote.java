/*
 * Stub.asInterface wraps the binder's IPluginAutoUpdater proxy in an anonymous PluginRemote whose
 * four methods each make one wire call with the arguments unchanged; no method here sends
 * cancelUpdate.
 */
package com.hihonor.pluginupdate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.pluginupdate.callback.PluginCheckCallback;
import com.hihonor.pluginupdate.callback.PluginInstallCallback;

import java.util.List;

/**
 * The scheduler's view of the plugin auto-update service bound from PluginService; calls go
 * through IPluginAutoUpdater.
 */
public interface PluginRemote extends IInterface {
    void checkPluginUpdate(List<String> packageNames, int triggerMode, PluginCheckCallback callback)
            throws RemoteException;

    void installPluginVersions(List<String> versionIds, int triggerMode, PluginInstallCallback callback)
            throws RemoteException;

    void downloadPluginVersions(List<String> versionIds, int triggerMode, PluginInstallCallback callback)
            throws RemoteException;

    void installPluginNow(List<String> packageNames, int code, String desc) throws RemoteException;

    /**
     * Turns the bound binder into a PluginRemote.
     */
    final class Stub {
        private Stub() {
        }

        public static PluginRemote asInterface(IBinder service) {
            // A null from IPluginAutoUpdater.Stub.asInterface gives null here, so callers check
            // the result before use.
            IPluginAutoUpdater updater = IPluginAutoUpdater.Stub.asInterface(service);
            if (updater == null) {
                return null;
            }
            return new PluginRemote() {
                @Override
                public IBinder asBinder() {
                    // The original binder rather than a new one, so identity checks and death
                    // links see the bound service.
                    return service;
                }

                @Override
                public void checkPluginUpdate(List<String> packageNames, int triggerMode,
                        PluginCheckCallback callback) throws RemoteException {
                    // The callback is cast to its Stub, so it must extend PluginCheckCallback.Stub
                    // or the call throws ClassCastException; null passes the cast.
                    updater.searchPlugins(packageNames, triggerMode, (PluginCheckCallback.Stub) callback);
                }

                @Override
                public void installPluginVersions(List<String> versionIds, int triggerMode,
                        PluginInstallCallback callback) throws RemoteException {
                    // installPluginVersions sends autoUpdate and downloadPluginVersions sends
                    // manualUpdate, each with the same PluginInstallCallback.Stub cast.
                    updater.autoUpdate(versionIds, triggerMode, (PluginInstallCallback.Stub) callback);
                }

                @Override
                public void downloadPluginVersions(List<String> versionIds, int triggerMode,
                        PluginInstallCallback callback) throws RemoteException {
                    updater.manualUpdate(versionIds, triggerMode, (PluginInstallCallback.Stub) callback);
                }

                @Override
                public void installPluginNow(List<String> packageNames, int code, String desc)
                        throws RemoteException {
                    // installPluginNow is carried by scheduleUpdate, with code as its reason and
                    // desc as its datas.
                    updater.scheduleUpdate(packageNames, code, desc);
                }
            };
        }
    }
}
