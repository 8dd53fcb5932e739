/*
 * Service code implements the five methods by subclassing Stub, which takes the IPluginAutoUpdater
 * calls and converts each client callback into the service-side callback type before delegating.
 */
package com.hihonor.pluginupdate;

import android.os.RemoteException;

import com.hihonor.pluginupdate.callback.IAutoCheckCallback;
import com.hihonor.pluginupdate.callback.IAutoUpdateCallback;
import com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback;
import com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback;

import java.util.List;

/**
 * The plugin auto-update service as PluginService serves it. On the wire it is IPluginAutoUpdater:
 * searchPlugins, autoUpdate (install), manualUpdate (download only), scheduleUpdate (pause
 * downloads) and cancelUpdate.
 */
public interface IPluginUpdateService {
    void searchAutoUpdateVersion(List<String> packageList, int checkType, IAutoCheckCallback callback)
            throws RemoteException;

    void startSelectedAutoUpdate(List<String> packageList, int checkType, IAutoUpdateCallback callback)
            throws RemoteException;

    void startAllAutoUpdate(List<String> packageList, int checkType, IAutoUpdateCallback callback)
            throws RemoteException;

    void pauseAutoDownload(List<String> packageList, int code, String desc) throws RemoteException;

    void cancelAutoInstall() throws RemoteException;

    /**
     * Binder of the service: maps the wire calls onto the methods above.
     */
    abstract class Stub extends IPluginAutoUpdater.Stub implements IPluginUpdateService {
        @Override
        public void searchPlugins(List<String> pluginNames, int reason, IPluginAutoSearchCallback callback)
                throws RemoteException {
            // IAutoCheckCallback has one method, so the method reference is a lambda that forwards
            // status and desc to the client's onSearchResult; a null client callback stays null,
            // so implementations must check it.
            searchAutoUpdateVersion(pluginNames, reason, callback == null ? null : callback::onSearchResult);
        }

        @Override
        public void autoUpdate(List<String> packageNames, int reason, IPluginAutoUpdateCallback callback)
                throws RemoteException {
            // autoUpdate runs startAllAutoUpdate and manualUpdate runs startSelectedAutoUpdate,
            // each with the same list and reason.
            startAllAutoUpdate(packageNames, reason, wrap(callback));
        }

        @Override
        public void manualUpdate(List<String> packageNames, int reason, IPluginAutoUpdateCallback callback)
                throws RemoteException {
            startSelectedAutoUpdate(packageNames, reason, wrap(callback));
        }

        @Override
        public void scheduleUpdate(List<String> packageName, int reason, String datas) throws RemoteException {
            // reason arrives as code and datas as desc.
            pauseAutoDownload(packageName, reason, datas);
        }

        @Override
        public void cancelUpdate() throws RemoteException {
            // cancelUpdate takes no arguments and returns nothing to the client.
            cancelAutoInstall();
        }

        /**
         * Returns null for a null callback; otherwise every call is forwarded by position, so
         * result, flags and message reach the client as status, errorCode and failReason, and
         * progress passes through unchanged.
         */
        private static IAutoUpdateCallback wrap(IPluginAutoUpdateCallback callback) {
            if (callback == null) {
                return null;
            }
            return new IAutoUpdateCallback() {
                @Override
                public void onAutoUpdateResult(String packageName, int result, int flags, String message)
                        throws RemoteException {
                    callback.onUpdateFinished(packageName, result, flags, message);
                }

                @Override
                public void onProgressUpdate(String packageName, int progress) throws RemoteException {
                    callback.onUpdateStatus(packageName, progress);
                }
            };
        }
    }
}
