/*
 * IPluginUpdateService.Stub.wrap builds one that forwards onAutoUpdateResult to onUpdateFinished
 * and onProgressUpdate to onUpdateStatus, arguments in order.
 */
package com.hihonor.pluginupdate.callback;

import android.os.RemoteException;

/**
 * Service-side view of the client's update callback (IPluginAutoUpdateCallback on the wire).
 */
public interface IAutoUpdateCallback {
    void onAutoUpdateResult(String packageName, int result, int flags, String message) throws RemoteException;

    void onProgressUpdate(String packageName, int progress) throws RemoteException;
}
