// Stand-in for the carrier package service's callback binder interface (the other app's AIDL),
// in the shape aidl generates: the service reports the app install status through it.
package com.hihonor.cota.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Install status reports of the carrier package service.
 */
public interface ICotaCallBack extends IInterface {
    void onApksInstallStatus(int apksInstallStatus) throws RemoteException;

    /**
     * Binder side of the callback.
     */
    abstract class Stub extends Binder implements ICotaCallBack {
        static final String DESCRIPTOR = "com.hihonor.cota.aidl.ICotaCallBack";

        static final int TRANSACTION_ON_STATUS = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICotaCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICotaCallBack) {
                return (ICotaCallBack) local;
            }
            return new ICotaCallBack() {
                @Override
                public void onApksInstallStatus(int status) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(status);
                        binder.transact(TRANSACTION_ON_STATUS, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_STATUS) {
                data.enforceInterface(DESCRIPTOR);
                onApksInstallStatus(data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
