/*
 * Carries download notifications across processes: a proxy marshals each method into a transaction
 * and a stub decodes it and calls the abstract method. getVersion blocks and returns an int
 * through a reply parcel. The other three methods send their arguments one-way and get no reply.
 * Proxy and stub must agree on the transaction code for each method and on the order of its
 * arguments. A do-nothing default implementation returns 0 from getVersion.
 */
package com.hihonor.dorreno.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback used to report download progress, status and errors. getVersion blocks for a reply; the
 * other methods are one-way.
 */
public interface DownloadCallback extends IInterface {
    /**
     * The proxy writes this token and the stub enforces it, so both sides must use exactly this
     * string.
     */
    public static final String DESCRIPTOR = "com.hihonor.dorreno.callback.IDorreNoCallback";

    int getVersion() throws RemoteException;
    void onSpaceNotEnough(long downloaded, long total) throws RemoteException;
    void onStatusUpdate(int errorCode, int reason, String errorDesc) throws RemoteException;
    void onDownloadProgress(int errorCode) throws RemoteException;

    // 服务端 Stub
    abstract class DorreNoCallbackStub extends Binder implements DownloadCallback {
        /**
         * The codes do not follow declaration order (onDownloadProgress is 3, onStatusUpdate is 4). Only the
         * agreement between proxy and stub constants matters.
         */
        static final int TRANSACTION_getStatus =1;
        /**
         * Code 2 carries onSpaceNotEnough, with its two long arguments.
         */
        static final int TRANSACTION_onProgress = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onStatus = 4;

        public DorreNoCallbackStub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it is in this process, and
         * otherwise a proxy around the binder.
         */
        public static DownloadCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DownloadCallback) {
                return (DownloadCallback) iin;
            }
            return new DorreNoCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION carry no token, so only application codes
            // are checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Code 1 calls getVersion and replies with the exception marker followed by the
                // int, matching the proxy's readException and readInt.
                case TRANSACTION_getStatus:
                    int status = getVersion();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                // Reads downloaded and then total as longs, the order the proxy writes them. For
                // example, a proxy call with 300 and 1000 arrives here as downloaded 300 and total
                // 1000.
                case TRANSACTION_onProgress: {
                    long downloaded = data.readLong();
                    long total = data.readLong();
                    onSpaceNotEnough(downloaded, total);
                    return true;
                }
                // Code 4 is handled before code 3 here. Each case returns, so the order of the
                // cases does not change dispatch.
                case TRANSACTION_onStatus: {
                    int errorCode = data.readInt();
                    int reason = data.readInt();
                    // The two ints must be read before the string, matching the proxy's write
                    // order.
                    String errorDesc = data.readString();
                    onStatusUpdate(errorCode, reason, errorDesc);
                    return true;
                }
                // Code 3 reads one int and passes it to onDownloadProgress.
                case TRANSACTION_onError: {
                    int errorCode = data.readInt();
                    onDownloadProgress(errorCode);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // 客户端 Proxy
        private static class DorreNoCallbackProxy implements DownloadCallback {
            private IBinder remote;
            DorreNoCallbackProxy(IBinder remote) { this.remote = remote; }

            @Override
            public IBinder asBinder() { return remote; }

            @Override
            public void onDownloadProgress(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    // Sent one-way under code 3, which the stub routes to onDownloadProgress.
                    remote.transact(TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 blocks until the stub has written the reply.
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    // Rethrows any exception the stub marked in the reply. On success, it moves
                    // past the marker to the int.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSpaceNotEnough(long downloaded, long total) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(downloaded);
                    data.writeLong(total);
                    // Sent one-way under code 2, which the stub routes to onSpaceNotEnough.
                    remote.transact(TRANSACTION_onProgress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStatusUpdate(int errorCode, int reason, String errorDesc) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeInt(reason);
                    data.writeString(errorDesc);
                    // Sent one-way under code 4. No reply parcel is passed, so the call does not
                    // wait for the stub.
                    remote.transact(TRANSACTION_onStatus, data, null, IBinder.FLAG_ONEWAY);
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
    class DorreNoCallbackDefault implements DownloadCallback {
        @Override public int getVersion() throws RemoteException { return 0; }
        @Override public void onDownloadProgress(int errorCode) throws RemoteException {}
        @Override public void onSpaceNotEnough(long downloaded, long total) throws RemoteException {}
        @Override public void onStatusUpdate(int errorCode, int reason, String errorDesc) throws RemoteException {}

        /**
         * No binder backs this object, so writing it into a parcel would send a null binder.
         */
        @Override public IBinder asBinder() {
            return null;
        }
    }
}
