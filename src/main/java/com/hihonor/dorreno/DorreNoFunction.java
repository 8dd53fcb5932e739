/*
 * Defines a Binder interface for querying update status, starting a search, and registering
 * download and cancel callbacks for an update type, with a stub and a proxy that carry the calls
 * between processes. getUpdateStatus is the one synchronous call: its proxy waits for a reply
 * parcel that holds an exception marker followed by the status int. The other three are one-way
 * and send a string plus a callback binder. The receiving side turns that binder back into a
 * DownloadCallback, SearchCallback or CancelCallback through each callback's asInterface.
 * asInterface picks between the local stub and a proxy the same way for every interface here.
 */
package com.hihonor.dorreno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.dorreno.callback.CancelCallback;
import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;

public interface DorreNoFunction extends IInterface {
    /**
     * Every proxy call writes this token first and the stub checks it, so both sides must use
     * exactly this string.
     */
    public static final String DESCRIPTOR = "com.hihonor.dorreno.IDorreNoFunction";

    int getUpdateStatus() throws RemoteException;
    void startSearch(String updateType,  SearchCallback callback) throws RemoteException;
    void registerCallback(String updateType, DownloadCallback callback) throws RemoteException;
    void setCancelCallback(String updateType, CancelCallback callback) throws RemoteException;

    // 服务端 Stub
    abstract class DorreNoFunctionStub extends Binder implements DorreNoFunction {
        /**
         * The proxy and stub must agree on these codes. getUpdateStatus is code 1 and is the only
         * one answered with a reply.
         */
        static final int TRANSACTION_getUpdateStatus = 1;
        static final int TRANSACTION_startSearch = 2;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_setCancelCallback = 4;

        public DorreNoFunctionStub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it is in this process and
         * implements DorreNoFunction, and otherwise a new proxy wrapping the binder.
         */
        public static DorreNoFunction asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DorreNoFunction) {
                return (DorreNoFunction) iin;
            }
            return new DorreNoFunctionProxy(obj);
        }

        @Override
        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION lie outside this range and carry no
            // token, so the check applies only to application calls.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // The reply layout is writeNoException and then the status int. The proxy's
                // readException and readInt consume the reply in that same order, so the two sides
                // must change together.
                case TRANSACTION_getUpdateStatus:
                    int status = getUpdateStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                // Reads the update type and then the callback binder, the order startSearch in the
                // proxy writes them. A null binder yields a null callback.
                case TRANSACTION_startSearch: {
                    String updateType = data.readString();
                    SearchCallback cb = SearchCallback.DorreNoSearchCallbackStub.asInterface(data.readStrongBinder());
                    startSearch(updateType, cb);
                    return true;
                }
                // Reads the update type and then a DownloadCallback binder, rebuilt through
                // DownloadCallback's own asInterface.
                case TRANSACTION_registerCallback: {
                    String updateType = data.readString();
                    DownloadCallback downloadCallback = DownloadCallback.DorreNoCallbackStub.asInterface(data.readStrongBinder());
                    registerCallback(updateType, downloadCallback);
                    return true;
                }
                // Reads the update type and then a CancelCallback binder. Like the other one-way
                // cases, it writes nothing to the reply.
                case TRANSACTION_setCancelCallback: {
                    String updateType = data.readString();
                    CancelCallback cancelCallback = CancelCallback.DorreNoCancelCallbackStub.asInterface(data.readStrongBinder());
                    setCancelCallback(updateType, cancelCallback);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // 客户端 Proxy
        private static class DorreNoFunctionProxy implements DorreNoFunction {
            private IBinder remote;
            DorreNoFunctionProxy(IBinder remote) { this.remote = remote; }

            @Override
            public IBinder asBinder() { return remote; }

            @Override
            public void setCancelCallback(String updateType, CancelCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(updateType);
                    data.writeStrongInterface(callback);
                    // One-way send: no reply parcel, and the call returns before the stub runs.
                    remote.transact(TRANSACTION_setCancelCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getUpdateStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                // A second parcel is needed only here, because this call waits for a result.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits until the stub has filled the
                    // reply.
                    remote.transact(TRANSACTION_getUpdateStatus, data, reply, 0);
                    // Rethrows on this side any exception the stub marked in the reply. On
                    // success, it advances past the marker to the status int.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSearch(String updateType, SearchCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(updateType);
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_startSearch, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(String updateType, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(updateType);
                    data.writeStrongInterface(callback);
                    // Like the other one-way sends, it passes a null reply parcel.
                    remote.transact(TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Returns the same DESCRIPTOR the stub checks.
             */
            public String getInterfaceDescriptor() { return DESCRIPTOR; }
        }
    }

// 默认空实现类
class DorreNoFunctionDefault implements DorreNoFunction {
    /**
     * Reports status 0 and does nothing for the other methods.
     */
    @Override public int getUpdateStatus() throws RemoteException { return 0; }
    @Override public void registerCallback(String updateType, DownloadCallback callback) throws RemoteException {}
    @Override public void startSearch(String updateType, SearchCallback callback) throws RemoteException {}
    @Override public void setCancelCallback(String updateType, CancelCallback callback) throws RemoteException {}

    /**
     * No binder backs this object, so writing it into a parcel would send a null binder.
     */
    @Override public IBinder asBinder() {
        return null;
    }
}
}
