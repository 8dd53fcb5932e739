/*
 * A client subclasses Stub and implements onStatus and onProgress; PluginRemote casts callbacks to
 * this Stub, so one given to installPluginVersions or downloadPluginVersions must extend it.
 */
package com.hihonor.pluginupdate.callback;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client-side name of the auto download/install callback; its Stub receives
 * IPluginAutoUpdateCallback calls.
 */
public interface PluginInstallCallback extends IInterface {
    void onStatus(String packageName, int status, int errorCode, String message) throws RemoteException;

    void onProgress(String packageName, int progress) throws RemoteException;

    /**
     * Binder a client hands to the auto-update service.
     */
    abstract class Stub extends IPluginAutoUpdateCallback.Stub implements PluginInstallCallback {
        @Override
        public void onUpdateStatus(String pkgName, int progress) throws RemoteException {
            // The wire's progress value reaches onProgress as is.
            onProgress(pkgName, progress);
        }

        @Override
        public void onUpdateFinished(String pkgName, int status, int errorCode, String failReason)
                throws RemoteException {
            // By position: status, errorCode and failReason become onStatus's status, errorCode
            // and message.
            onStatus(pkgName, status, errorCode, failReason);
        }
    }
}
