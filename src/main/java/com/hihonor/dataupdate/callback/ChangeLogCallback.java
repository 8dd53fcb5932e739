/*
 * Defines a Binder interface that delivers a list of change-log results across processes, through
 * a hand-written Stub and Proxy pair. The Proxy writes the interface token and arguments into a
 * Parcel and calls transact with a transaction code. The Stub checks the token, reads the same
 * values in the same order and calls the implementing method. Both sides must agree on the
 * descriptor string and on the transaction numbering, which is derived from FIRST_CALL_TRANSACTION
 * in declaration order.
 */
package com.hihonor.dataupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.dataupdate.param.DataUpdateChangeLogResultInfo;

import java.util.List;

/**
 * Change log callback a client passes with downloadFiles.
 */
public interface ChangeLogCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.dataupdate.callback.ChangeLogCallback";

    int getVersion() throws RemoteException;

    /**
     * The change logs found for the asked versions.
     */
    void onChangeLogResult(List<DataUpdateChangeLogResultInfo> results) throws RemoteException;

    abstract class Stub extends Binder implements ChangeLogCallback {
        /**
         * The codes are positional: getVersion is the first call and onChangeLogResult the next,
         * so reordering them on only one side would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_getVersion = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onChangeLogResult = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object directly when the binder lives in this process, so calls skip
         * parceling; otherwise it wraps the binder in a Proxy. A null binder yields null.
         */
        public static ChangeLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ChangeLogCallback) {
                return (ChangeLogCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can ask which
            // interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getVersion) {
                data.enforceInterface(DESCRIPTOR);
                int result = getVersion();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            if (code == TRANSACTION_onChangeLogResult) {
                data.enforceInterface(DESCRIPTOR);
                // createTypedArrayList rebuilds the list that writeTypedList wrote in the Proxy,
                // so both sides must use the same element CREATOR.
                onChangeLogResult(data.createTypedArrayList(DataUpdateChangeLogResultInfo.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ChangeLogCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    // readException rethrows, on the caller's side, any exception the remote
                    // implementation reported through the reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onChangeLogResult(List<DataUpdateChangeLogResultInfo> results)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(results);
                    remote.transact(TRANSACTION_onChangeLogResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
