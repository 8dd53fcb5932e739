/*
 * Defines a single-call Binder callback that hands an accessory's device info to the receiver,
 * using a presence marker so that null can cross the process boundary. Stub.asInterface returns
 * the local object or wraps a remote binder in a Proxy. The Proxy writes the token, the marker and
 * the parceled info, and Stub.onTransact reads them back in that order before calling
 * onDeviceInfo. DefaultImpl gives local callers a do-nothing base.
 */
package com.hihonor.accessory.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;

/**
 * Binder callback that receives the device info of an accessory (null when it cannot be read).
 */
public interface AccGetDeviceInfoCallback extends IInterface {
    /**
     * The Proxy writes this string as the token and onTransact enforces it, so both ends must use
     * the same value.
     */
    String DESCRIPTOR = "com.hihonor.accessory.install.AccGetDeviceInfoCallback";

    void onDeviceInfo(AccessoryInfo accessoryInfo) throws RemoteException;

    /**
     * Local callback that does nothing; callers override onDeviceInfo.
     */
    class DefaultImpl implements AccGetDeviceInfoCallback {
        @Override
        public void onDeviceInfo(AccessoryInfo accessoryInfo) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // DefaultImpl is tied to no binder, so it returns null here and has nothing to hand
            // across processes.
            return null;
        }
    }

    /**
     * Binder stub in the generated shape.
     */
    abstract class Stub extends Binder implements AccGetDeviceInfoCallback {
        /**
         * This is the only code the Stub handles; every other code except the descriptor query
         * goes to Binder's default handling.
         */
        static final int TRANSACTION_onDeviceInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AccGetDeviceInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process yields its local implementation, any other gets a Proxy,
            // and a null binder returns null above.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccGetDeviceInfoCallback) {
                return (AccGetDeviceInfoCallback) local;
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
            if (code == TRANSACTION_onDeviceInfo) {
                // Rejects a caller whose token does not match, before the marker is read.
                data.enforceInterface(DESCRIPTOR);
                // Marker 1 means AccessoryInfo fields follow; marker 0 means the sender passed
                // null and nothing follows.
                AccessoryInfo info = data.readInt() != 0 ? AccessoryInfo.CREATOR.createFromParcel(data) : null;
                onDeviceInfo(info);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AccGetDeviceInfoCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceInfo(AccessoryInfo accessoryInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The marker lets the Stub tell a null info apart from a present one, because
                    // writeToParcel cannot be called on null.
                    if (accessoryInfo != null) {
                        data.writeInt(1);
                        accessoryInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes the call blocking until the receiver has run onDeviceInfo.
                    remote.transact(TRANSACTION_onDeviceInfo, data, reply, 0);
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
