/*
 * Defines a Binder callback that carries an accessory install's progress and status codes, each
 * tagged with the device's mac hash and an optional CallbackInfo. Both calls share one Parcel
 * layout: token, mac string, int value, presence marker, then the CallbackInfo fields. Proxy.send
 * writes that layout for either call. Stub.onTransact reads it once and uses the code to pick the
 * method, so the layout and the two codes must match on both sides.
 */
package com.hihonor.accessory.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.accessory.install.bean.CallbackInfo;

/**
 * Binder callback that receives the progress and the status codes of an accessory install.
 */
public interface AccInstallCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.accessory.install.AccInstallCallback";

    void onProgress(String deviceMacHash, int progress, CallbackInfo callbackInfo) throws RemoteException;

    void onStatus(String deviceMacHash, int status, CallbackInfo callbackInfo) throws RemoteException;

    /**
     * Binder stub in the generated shape.
     */
    abstract class Stub extends Binder implements AccInstallCallback {
        /**
         * Progress and status differ on the wire only by this code and the one below; their
         * arguments have the same shape.
         */
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Any code other than these two and the descriptor query goes to Binder's default
         * handling.
         */
        static final int TRANSACTION_onStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AccInstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in this process yields its local implementation, any other gets a Proxy,
            // and a null binder returns null above.
            if (local instanceof AccInstallCallback) {
                return (AccInstallCallback) local;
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
            if (code != TRANSACTION_onProgress && code != TRANSACTION_onStatus) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException for a foreign token before any field is read.
            data.enforceInterface(DESCRIPTOR);
            // Fields are read in the order send wrote them, so changing one side alone shifts
            // every later field; for example, code FIRST with "ab", 50, marker 1 and info becomes
            // onProgress("ab", 50, info).
            String mac = data.readString();
            int value = data.readInt();
            // Marker 0 means the sender passed null and no CallbackInfo bytes follow.
            CallbackInfo info = data.readInt() != 0 ? CallbackInfo.CREATOR.createFromParcel(data) : null;
            // The code was already limited to the two known values above, so anything that is not
            // onProgress is onStatus.
            if (code == TRANSACTION_onProgress) {
                onProgress(mac, value, info);
            } else {
                onStatus(mac, value, info);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements AccInstallCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgress(String deviceMacHash, int progress, CallbackInfo callbackInfo)
                    throws RemoteException {
                // The progress value takes the same int slot that onStatus uses for its status.
                send(TRANSACTION_onProgress, deviceMacHash, progress, callbackInfo);
            }

            @Override
            public void onStatus(String deviceMacHash, int status, CallbackInfo callbackInfo)
                    throws RemoteException {
                send(TRANSACTION_onStatus, deviceMacHash, status, callbackInfo);
            }

            private void send(int code, String mac, int value, CallbackInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mac);
                    data.writeInt(value);
                    // A presence marker comes before the CallbackInfo so that null can be sent
                    // without calling writeToParcel on it.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes the call blocking until the receiver has run the method;
                    // readException then rethrows any exception it reported.
                    remote.transact(code, data, reply, 0);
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
