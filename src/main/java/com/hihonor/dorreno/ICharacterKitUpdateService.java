/*
 * Declares the character kit update service that apps bind to. The abstract Stub turns each
 * DorreNoFunction wire call into one of these four methods, so an implementation never deals with
 * the wire names.
 */
package com.hihonor.dorreno;

import android.os.RemoteException;

import com.hihonor.dorreno.callback.CancelCallback;
import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;

/**
 * Character kit update service that apps bind to; on the wire it is DorreNoFunction
 * (getUpdateStatus, startSearch, registerCallback, setCancelCallback).
 */
public interface ICharacterKitUpdateService {
    int getVersion() throws RemoteException;

    void search(String packageName, SearchCallback callback) throws RemoteException;

    void update(String packageName, DownloadCallback callback) throws RemoteException;

    void cancel(String packageName, CancelCallback callback) throws RemoteException;

    /**
     * Binder of the service: maps the wire calls onto the methods above.
     */
    abstract class Stub extends DorreNoFunction.DorreNoFunctionStub implements ICharacterKitUpdateService {
        @Override
        public int getUpdateStatus() throws RemoteException {
            // The wire's getUpdateStatus returns whatever getVersion returns.
            return getVersion();
        }

        @Override
        public void startSearch(String updateType, SearchCallback callback) throws RemoteException {
            search(updateType, callback);
        }

        @Override
        public void registerCallback(String updateType, DownloadCallback callback) throws RemoteException {
            // registerCallback on the wire starts an update for the given package with the
            // supplied download callback.
            update(updateType, callback);
        }

        @Override
        public void setCancelCallback(String updateType, CancelCallback callback) throws RemoteException {
            cancel(updateType, callback);
        }
    }
}
