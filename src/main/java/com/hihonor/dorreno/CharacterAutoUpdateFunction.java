/*
 * Defines a Binder interface for starting an update, searching, reporting an update result and
 * cancelling, along with a stub that decodes incoming transactions and a proxy that encodes
 * outgoing ones. Callers get an instance through asInterface, which returns either the local stub
 * or a proxy around a remote binder. Each proxy method writes the interface token and then its
 * arguments, and sends a one-way transaction. The stub's onTransact checks the token, reads the
 * arguments back in the same order and calls the matching abstract method. Callback arguments
 * travel as binders and are rebuilt on the receiving side by the callback interfaces' own
 * asInterface.
 */
package com.hihonor.dorreno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;

public interface CharacterAutoUpdateFunction extends IInterface {
    /**
     * Every proxy call writes this token first and the stub checks it. Both sides must use exactly
     * this string, or enforceInterface rejects the call.
     */
    public static final String DESCRIPTOR = "com.hihonor.dorreno.ICharacterAutoUpdateFunction";

    void startDorreNo(String updateType, int downloadStrategy, DownloadCallback callback) throws RemoteException;
    void reportUpdateResult(int errorCode, String errorMsg) throws RemoteException;
    void searchCharacters(int searchStrategy, SearchCallback callback) throws RemoteException;
    void cancelUpdate() throws RemoteException;

    // 服务端 Stub
    abstract class CharacterAutoUpdateFunctionStub extends Binder implements CharacterAutoUpdateFunction {
        /**
         * Proxy and stub share these codes. They start at 1, which equals
         * IBinder.FIRST_CALL_TRANSACTION, so all four fall in the range where onTransact enforces
         * the token.
         */
        static final int TRANSACTION_searchCharacters = 1;
        static final int TRANSACTION_startDorreNo = 2;
        static final int TRANSACTION_reportUpdateResult = 3;
        static final int TRANSACTION_cancelUpdate = 4;

        public CharacterAutoUpdateFunctionStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so a
            // caller in the same process gets the object itself from asInterface rather than a
            // proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when the binder lives in
         * this process and implements the interface. Otherwise it returns a proxy that marshals
         * each call.
         */
        public static CharacterAutoUpdateFunction asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof CharacterAutoUpdateFunction) {
                return (CharacterAutoUpdateFunction) iin;
            }
            return new CharacterAutoUpdateFunctionProxy(obj);
        }

        @Override
        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so they skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query by writing the interface name into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Reads the strategy int and then the callback binder, the order searchCharacters
                // in the proxy writes them. Nothing goes into the reply, because the proxy sends
                // this one-way with a null reply parcel.
                case TRANSACTION_searchCharacters: {
                    int strategy = data.readInt();
                    // A null binder on the wire produces a null callback here, so searchCharacters
                    // can receive null.
                    SearchCallback cb = SearchCallback.DorreNoSearchCallbackStub.asInterface(data.readStrongBinder());
                    searchCharacters(strategy, cb);
                    return true;
                }
                // Reads the update type string, then the strategy int, then the callback binder,
                // mirroring startDorreNo in the proxy.
                case TRANSACTION_startDorreNo: {
                    String updateType = data.readString();
                    int downloadStrategy = data.readInt();
                    DownloadCallback downloadCallback = DownloadCallback.DorreNoCallbackStub.asInterface(data.readStrongBinder());
                    startDorreNo(updateType, downloadStrategy, downloadCallback);
                    return true;
                }
                // Reads the code before the message, the order the proxy writes them.
                case TRANSACTION_reportUpdateResult: {
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    reportUpdateResult(errorCode, errorMsg);
                    return true;
                }
                case TRANSACTION_cancelUpdate: {
                    cancelUpdate();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // 客户端 Proxy
        private static class CharacterAutoUpdateFunctionProxy implements CharacterAutoUpdateFunction {
            private IBinder remote;
            CharacterAutoUpdateFunctionProxy(IBinder remote) { this.remote = remote; }

            @Override
            public IBinder asBinder() { return remote; }

            @Override
            public void searchCharacters(int searchStrategy, SearchCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token comes first because the stub's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(searchStrategy);
                    // Sends the callback's binder, or a null binder when callback is null.
                    data.writeStrongInterface(callback);
                    // With FLAG_ONEWAY, transact returns without waiting for the stub to run. No
                    // reply parcel is passed, and an exception thrown by the implementation does
                    // not reach this caller.
                    remote.transact(TRANSACTION_searchCharacters, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void startDorreNo(String updateType, int downloadStrategy, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(updateType);
                    data.writeInt(downloadStrategy);
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_startDorreNo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void reportUpdateResult(int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    remote.transact(TRANSACTION_reportUpdateResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void cancelUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelUpdate, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() { return DESCRIPTOR; }
        }
    }
// 默认空实现类
class CharacterAutoUpdateFunctionDefault implements CharacterAutoUpdateFunction {
    /**
     * Each method ignores its arguments and does nothing.
     */
    @Override public void startDorreNo(String updateType, int downloadStrategy, DownloadCallback callback) throws RemoteException {}
    @Override public void reportUpdateResult(int errorCode, String errorMsg) throws RemoteException {}
    @Override public void searchCharacters(int searchStrategy, SearchCallback callback) throws RemoteException {}
    @Override public void cancelUpdate() throws RemoteException {}

    /**
     * No binder backs this object, so writing it into a parcel would send a null binder.
     */
    @Override public IBinder asBinder() {
        return null;
    }
}

}
