/*
 * Defines a single-call Binder callback that passes an accessory's version string to the receiver.
 * Stub.asInterface returns the local object or a Proxy. The Proxy writes the token and the string
 * and transacts while blocking, and Stub.onTransact checks the token, reads the string and calls
 * onVersionInfo.
 */
package com.hihonor.accessory.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that receives the version info (sub model id) an accessory reports.
 */
public interface GetDeviceVersionInfoCallback extends IInterface {
    /**
     * The Proxy writes this string as the token and onTransact enforces it, so both ends must use
     * the same value.
     */
    String DESCRIPTOR = "com.hihonor.accessory.install.GetDeviceVersionInfoCallback";

    void onVersionInfo(String versionInfo) throws RemoteException;

    /**
     * Binder stub in the generated shape.
     */
    abstract class Stub extends Binder implements GetDeviceVersionInfoCallback {
        /**
         * This is the only code handled; any other code except the descriptor query goes to
         * Binder's default handling.
         */
        static final int TRANSACTION_onVersionInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GetDeviceVersionInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process yields its local implementation, any other gets a Proxy,
            // and a null binder returns null above.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GetDeviceVersionInfoCallback) {
                return (GetDeviceVersionInfoCallback) local;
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
            if (code == TRANSACTION_onVersionInfo) {
                // Rejects a caller whose token does not match, before the string is read.
                data.enforceInterface(DESCRIPTOR);
                // A null string written by the Proxy is read back as null and passed on unchanged.
                onVersionInfo(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GetDeviceVersionInfoCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onVersionInfo(String versionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(versionInfo);
                    // Flag 0 makes the call blocking until the receiver has run onVersionInfo.
                    remote.transact(TRANSACTION_onVersionInfo, data, reply, 0);
                    // Rethrows an exception that the receiver reported in the reply header.
                    reply.readException();
                } finally {
                    // The pooled parcels are returned in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
