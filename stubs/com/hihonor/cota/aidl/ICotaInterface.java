// Stand-in for the carrier package service's binder interface (the other app's AIDL), in the
// shape aidl generates: it installs the carrier apps and reports through ICotaCallBack.
package com.hihonor.cota.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The carrier package service: app install status, start of the installs, callbacks.
 */
public interface ICotaInterface extends IInterface {
    int getApksInstallStatus() throws RemoteException;

    boolean registerCallBack(ICotaCallBack callBack, String packageName) throws RemoteException;

    boolean unregisterCallBack(ICotaCallBack callBack, String packageName) throws RemoteException;

    void startInstallApks() throws RemoteException;

    void startInstallNormalApks() throws RemoteException;

    /**
     * Binder side of the service.
     */
    abstract class Stub extends Binder implements ICotaInterface {
        static final String DESCRIPTOR = "com.hihonor.cota.aidl.ICotaInterface";

        static final int TRANSACTION_GET_STATUS = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_INSTALL = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_INSTALL_NORMAL = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICotaInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICotaInterface) {
                return (ICotaInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_GET_STATUS || code > TRANSACTION_INSTALL_NORMAL) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_GET_STATUS:
                    reply.writeInt(getApksInstallStatus());
                    break;
                case TRANSACTION_REGISTER:
                    reply.writeInt(registerCallBack(ICotaCallBack.Stub.asInterface(data.readStrongBinder()),
                        data.readString()) ? 1 : 0);
                    break;
                case TRANSACTION_UNREGISTER:
                    reply.writeInt(unregisterCallBack(ICotaCallBack.Stub.asInterface(data.readStrongBinder()),
                        data.readString()) ? 1 : 0);
                    break;
                case TRANSACTION_INSTALL:
                    startInstallApks();
                    break;
                default:
                    startInstallNormalApks();
                    break;
            }
            // The result is written into the reply ahead of this no-exception marker, unlike
            // aidl-generated code, which writes the marker first and the result after it.
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements ICotaInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, ICotaCallBack callBack, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_REGISTER || code == TRANSACTION_UNREGISTER) {
                        data.writeStrongBinder(callBack == null ? null : callBack.asBinder());
                        data.writeString(packageName);
                    }
                    remote.transact(code, data, reply, 0);
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code, ICotaCallBack callBack, String packageName) throws RemoteException {
                Parcel reply = call(code, callBack, packageName);
                try {
                    // No readException call comes before this, unlike an aidl-generated proxy, so
                    // the first int of the reply is taken as the result, and a reply shorter than
                    // 4 bytes gives 0.
                    int value = reply.dataAvail() >= 4 ? reply.readInt() : 0;
                    return value;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getApksInstallStatus() throws RemoteException {
                return callInt(TRANSACTION_GET_STATUS, null, null);
            }

            @Override
            public boolean registerCallBack(ICotaCallBack callBack, String packageName) throws RemoteException {
                return callInt(TRANSACTION_REGISTER, callBack, packageName) == 1;
            }

            @Override
            public boolean unregisterCallBack(ICotaCallBack callBack, String packageName) throws RemoteException {
                return callInt(TRANSACTION_UNREGISTER, callBack, packageName) == 1;
            }

            @Override
            public void startInstallApks() throws RemoteException {
                call(TRANSACTION_INSTALL, null, null).recycle();
            }

            @Override
            public void startInstallNormalApks() throws RemoteException {
                call(TRANSACTION_INSTALL_NORMAL, null, null).recycle();
            }
        }
    }
}
