/*
 * Lets the service report install progress, a low-space condition and the end of an install to a
 * client over Binder, and ask for the client's callback version. onInstallResult is the one call
 * that returns a value: the client answers with a DataUpdateResultInfo or null, sent back in the
 * reply behind a presence flag. As in the other callbacks, the Proxy builds requests through begin
 * and call. The Stub dispatches on four contiguous transaction codes starting at
 * FIRST_CALL_TRANSACTION.
 */
package com.hihonor.dataupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.dataupdate.param.DataUpdateResultInfo;

/**
 * Install callback a client passes with queryTasks / watchTasks.
 */
public interface InstallCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.dataupdate.callback.InstallCallback";

    int getCallbackVersion() throws RemoteException;

    /**
     * The install ended; the client may answer with its own result of applying the files.
     */
    DataUpdateResultInfo onInstallResult(boolean isSuccess, String path, int errorCode, String errMsg)
            throws RemoteException;

    void onInstallProgress(int progress) throws RemoteException;

    void onSpaceNotEnough(long spaceNeeded, long availableSpace) throws RemoteException;

    abstract class Stub extends Binder implements InstallCallback {
        /**
         * The order of these four codes must match on both ends; the Stub's range check also
         * assumes TRANSACTION_onSpaceNotEnough is the highest.
         */
        static final int TRANSACTION_getCallbackVersion = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onInstallResult = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onInstallProgress = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSpaceNotEnough = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static InstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof InstallCallback) {
                return (InstallCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_onSpaceNotEnough) {
                return super.onTransact(code, data, reply, flags);
            }
            // Every call in range must carry the interface token; enforceInterface throws if the
            // parcel was written for a different descriptor.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getCallbackVersion:
                    int version = getCallbackVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_onInstallResult:
                    // Reads a success flag, the path, the error code and the error message, in
                    // exactly the order the Proxy writes them.
                    DataUpdateResultInfo result = onInstallResult(data.readInt() != 0, data.readString(),
                            data.readInt(), data.readString());
                    reply.writeNoException();
                    // A null answer is sent as a single 0; otherwise a 1 is followed by the
                    // result's own parcel form, which the Proxy reads back through
                    // DataUpdateResultInfo.CREATOR.
                    if (result == null) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    }
                    return true;
                case TRANSACTION_onInstallProgress:
                    onInstallProgress(data.readInt());
                    break;
                // Only onSpaceNotEnough reaches this branch, because every other code was either
                // handled above or rejected by the range check.
                default:
                    onSpaceNotEnough(data.readLong(), data.readLong());
                    break;
            }
            // Shared empty reply for the two void calls.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements InstallCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the parcel, rethrows a remote exception and returns the reply unread; the
             * request is always recycled here, while the reply is left for the caller to recycle.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request starts with the interface token so that the Stub's enforceInterface
             * accepts it.
             */
            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int getCallbackVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCallbackVersion, begin());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public DataUpdateResultInfo onInstallResult(boolean isSuccess, String path, int errorCode,
                    String errMsg) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                data.writeString(path);
                data.writeInt(errorCode);
                data.writeString(errMsg);
                // The reply must stay open until the flag and any result have been read; the
                // finally block then recycles it even if reading fails.
                Parcel reply = call(TRANSACTION_onInstallResult, data);
                try {
                    // For example, a reply that starts with 0 gives null without reading further,
                    // while a 1 means a DataUpdateResultInfo follows.
                    return reply.readInt() != 0 ? DataUpdateResultInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onInstallProgress(int progress) throws RemoteException {
                Parcel data = begin();
                data.writeInt(progress);
                call(TRANSACTION_onInstallProgress, data).recycle();
            }

            @Override
            public void onSpaceNotEnough(long spaceNeeded, long availableSpace) throws RemoteException {
                Parcel data = begin();
                data.writeLong(spaceNeeded);
                data.writeLong(availableSpace);
                call(TRANSACTION_onSpaceNotEnough, data).recycle();
            }
        }
    }
}
