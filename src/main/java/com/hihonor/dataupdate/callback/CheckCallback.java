/*
 * Carries download progress, the final download result and a low-space notice from the service to
 * a client over Binder, plus a priority query the service can make. The Stub decodes calls by
 * transaction code and the Proxy encodes them through two shared helpers. begin obtains a Parcel
 * that already holds the interface token, and call sends it, rethrows any remote exception and
 * hands back the reply. All four codes are contiguous from FIRST_CALL_TRANSACTION, and the Stub's
 * range check depends on that.
 */
package com.hihonor.dataupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download callback a client passes with checkUpdate / notifyNewVersions.
 */
public interface CheckCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.dataupdate.callback.CheckCallback";

    int getPriority() throws RemoteException;

    void onDownloadResult(boolean isSuccess, int errorCode, String msg) throws RemoteException;

    void onDownloadProgress(int progress) throws RemoteException;

    void onSpaceNotEnough(long spaceNeeded, long availableSpace) throws RemoteException;

    abstract class Stub extends Binder implements CheckCallback {
        static final int TRANSACTION_getPriority = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDownloadResult = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDownloadProgress = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSpaceNotEnough = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CheckCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CheckCallback) {
                return (CheckCallback) iin;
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
            // Codes outside the four declared ones go to Binder's default handling; because the
            // codes are contiguous, this single range test stands in for checking each one.
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_onSpaceNotEnough) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is enforced once for every call in range, before the switch reads any
            // arguments.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getPriority:
                    int result = getPriority();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_onDownloadResult:
                    // Arguments are read in the order the Proxy writes them: an int flag where
                    // non-zero means success, then the error code, then the message.
                    onDownloadResult(data.readInt() != 0, data.readInt(), data.readString());
                    break;
                case TRANSACTION_onDownloadProgress:
                    onDownloadProgress(data.readInt());
                    break;
                // Only onSpaceNotEnough can reach default, because the range check has already
                // excluded every other code; its two longs are the needed space followed by the
                // available space.
                default:
                    onSpaceNotEnough(data.readLong(), data.readLong());
                    break;
            }
            // The void calls break out of the switch to share this empty success reply;
            // getPriority returns early because it also has to write its int.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements CheckCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Recycles the request Parcel itself but not the reply, which the caller must read and
             * then recycle; void callers do this by recycling the returned reply at once.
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

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int getPriority() throws RemoteException {
                // begin() is evaluated first, so the token is written before call sends the
                // parcel.
                Parcel reply = call(TRANSACTION_getPriority, begin());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onDownloadResult(boolean isSuccess, int errorCode, String msg) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                data.writeInt(errorCode);
                data.writeString(msg);
                call(TRANSACTION_onDownloadResult, data).recycle();
            }

            @Override
            public void onDownloadProgress(int progress) throws RemoteException {
                Parcel data = begin();
                data.writeInt(progress);
                call(TRANSACTION_onDownloadProgress, data).recycle();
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
