/*
 * Gives the scheduler a CharacterRemote over a bound binder. Stub.asInterface obtains the wire
 * interface CharacterAutoUpdateFunction and wraps it in an anonymous adapter that forwards each
 * call to its differently named counterpart. The adapter holds no state beyond the function and
 * the original binder.
 */
package com.hihonor.dorreno;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;

/**
 * The scheduler's view of the character auto-update service bound from DorreNoService; calls go
 * through CharacterAutoUpdateFunction.
 */
public interface CharacterRemote extends IInterface {
    void searchDorreNo(int triggerMode, SearchCallback callback) throws RemoteException;

    void runCharacterTask(String mainPackageName, int triggerMode, DownloadCallback callback)
            throws RemoteException;

    void installCharacterNow(int code, String desc) throws RemoteException;

    /**
     * Turns the bound binder into a CharacterRemote.
     */
    final class Stub {
        private Stub() {
        }

        public static CharacterRemote asInterface(IBinder service) {
            // A null result here means the binder cannot serve CharacterAutoUpdateFunction, and
            // the caller then gets null instead of an adapter.
            CharacterAutoUpdateFunction function =
                    CharacterAutoUpdateFunction.CharacterAutoUpdateFunctionStub.asInterface(service);
            if (function == null) {
                return null;
            }
            return new CharacterRemote() {
                @Override
                public IBinder asBinder() {
                    // Returns the binder that was passed in, not the function's own binder, so
                    // death links and identity checks refer to the bound service.
                    return service;
                }

                @Override
                public void searchDorreNo(int triggerMode, SearchCallback callback) throws RemoteException {
                    function.searchCharacters(triggerMode, callback);
                }

                @Override
                public void runCharacterTask(String mainPackageName, int triggerMode, DownloadCallback callback)
                        throws RemoteException {
                    function.startDorreNo(mainPackageName, triggerMode, callback);
                }

                @Override
                public void installCharacterNow(int code, String desc) throws RemoteException {
                    // installCharacterNow is carried as reportUpdateResult with the same code and
                    // description.
                    function.reportUpdateResult(code, desc);
                }
            };
        }
    }
}
