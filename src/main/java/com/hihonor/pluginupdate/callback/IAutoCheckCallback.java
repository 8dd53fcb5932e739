/*
 * Has a single method, so IPluginUpdateService.Stub builds it as a method reference to the
 * client's onSearchResult.
 */
package com.hihonor.pluginupdate.callback;

import android.os.RemoteException;

/**
 * Service-side view of the client's search callback (IPluginAutoSearchCallback on the wire).
 */
public interface IAutoCheckCallback {
    void onAutoCheckResult(int status, String desc) throws RemoteException;
}
