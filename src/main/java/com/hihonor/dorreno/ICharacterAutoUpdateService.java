/*
 * Declares the character auto-update service as its implementation sees it. The abstract Stub
 * takes the wire calls of CharacterAutoUpdateFunction and forwards each one to the matching method
 * here, so a service only implements these four methods.
 */
package com.hihonor.dorreno;

import android.os.RemoteException;

import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;

/**
 * Character auto-update service as DorreNoService serves it; on the wire it is
 * CharacterAutoUpdateFunction (searchCharacters, startDorreNo, reportUpdateResult, cancelUpdate).
 */
public interface ICharacterAutoUpdateService {
    void autoSearch(int type, SearchCallback callback) throws RemoteException;

    void startAutoUpdate(String identifier, int type, DownloadCallback callback) throws RemoteException;

    void pauseAutoUpdate(int type, String identifier) throws RemoteException;

    void cancelAutoUpdate() throws RemoteException;

    /**
     * Binder of the service: maps the wire calls onto the methods above.
     */
    abstract class Stub extends CharacterAutoUpdateFunction.CharacterAutoUpdateFunctionStub
            implements ICharacterAutoUpdateService {
        @Override
        public void searchCharacters(int searchStrategy, SearchCallback callback) throws RemoteException {
            autoSearch(searchStrategy, callback);
        }

        @Override
        public void startDorreNo(String updateType, int downloadStrategy, DownloadCallback callback)
                throws RemoteException {
            // The wire's updateType is passed as the identifier and downloadStrategy as the type.
            startAutoUpdate(updateType, downloadStrategy, callback);
        }

        @Override
        public void reportUpdateResult(int errorCode, String errorMsg) throws RemoteException {
            // A reported update result is handled as a pause: the error code goes in as the type
            // and the error message as the identifier.
            pauseAutoUpdate(errorCode, errorMsg);
        }

        @Override
        public void cancelUpdate() throws RemoteException {
            cancelAutoUpdate();
        }
    }
}
