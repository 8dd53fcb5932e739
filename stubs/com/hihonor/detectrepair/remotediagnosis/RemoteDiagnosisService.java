/*
 * Stand-in for the binder interface of the device-diagnosis app, which hands out the device's
 * survey UUIDs. Calls go over the binder the app returns, one transaction per call.
 */
package com.hihonor.detectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteDiagnosisService extends IInterface {
    String DESCRIPTOR = "com.hihonor.detectrepair.remotediagnosis.RemoteDiagnosisService";

    int TRANSACTION_GET_UUID = IBinder.FIRST_CALL_TRANSACTION;

    String getUuid(int type) throws RemoteException;

    /**
     * This stub has no constructor that attaches the interface and no onTransact, so an
     * implementation answers no getUuid transaction, unlike an aidl-generated Stub, which does
     * both.
     */
    abstract class RemoteDiagnosisStub extends Binder implements RemoteDiagnosisService {
        public static RemoteDiagnosisService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteDiagnosisService) {
                return (RemoteDiagnosisService) local;
            }
            return new Proxy(binder);
        }
    }

    final class Proxy implements RemoteDiagnosisService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public String getUuid(int type) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(type);
                remote.transact(TRANSACTION_GET_UUID, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
