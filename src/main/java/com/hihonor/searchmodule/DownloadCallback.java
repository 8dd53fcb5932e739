/*
 * Stub receives the call on the implementing side and Proxy sends it from the other; both agree on
 * DESCRIPTOR, one transaction code and a boolean written as an int.
 */
package com.hihonor.searchmodule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a changelog download: tells the caller whether the changelog files were
 * fetched.
 */
public interface DownloadCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.searchmodule.DownloadCallback";

    void onResult(boolean isSuccess) throws RemoteException;

    /**
     * Binder stub in the generated shape.
     */
    abstract class Stub extends Binder implements DownloadCallback {
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface called in the same process
            // gets it back directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the local Stub, and calls skip parceling; any
            // other binder gets a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DownloadCallback) {
                return (DownloadCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor, which is written back without running
            // any method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_onResult) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's interface token is not DESCRIPTOR, so a mismatched caller
            // never reaches onResult.
            data.enforceInterface(DESCRIPTOR);
            // Any non-zero int reads as true, matching the 1 or 0 that Proxy writes.
            onResult(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DownloadCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(boolean isSuccess) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccess ? 1 : 0);
                    // Flags 0 makes the call wait for the reply; readException then rethrows any
                    // exception the Stub side reported.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including a thrown
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
