/*
 * A client subclasses Stub and implements only onCheckResult; Stub's onSearchResult passes the
 * code and message through unchanged. PluginRemote casts callbacks to this Stub, so a plain
 * PluginCheckCallback will not do.
 */
package com.hihonor.pluginupdate.callback;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client-side name of the auto-check callback; its Stub receives IPluginAutoSearchCallback calls.
 */
public interface PluginCheckCallback extends IInterface {
    void onCheckResult(int code, String message) throws RemoteException;

    /**
     * Binder a client hands to the auto-update service.
     */
    abstract class Stub extends IPluginAutoSearchCallback.Stub implements PluginCheckCallback {
        @Override
        public void onSearchResult(int errorCode, String msg) throws RemoteException {
            onCheckResult(errorCode, msg);
        }
    }
}
