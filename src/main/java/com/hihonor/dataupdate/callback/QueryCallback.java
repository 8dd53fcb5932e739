/*
 * Delivers the list of new versions found by a search, together with a polling period, to a client
 * over Binder, and lets the service ask for the client's priority. It follows the same Stub and
 * Proxy pattern as the other callbacks. Each Proxy method here obtains and recycles its own two
 * Parcels rather than sharing helpers.
 */
package com.hihonor.dataupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;

import java.util.List;

/**
 * Search callback a client passes with queryUpdates.
 */
public interface QueryCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.dataupdate.callback.QueryCallback";

    int getPriority() throws RemoteException;

    /**
     * The new versions found; the int is the polling period the server asks for.
     */
    void onSearchResult(List<DataUpdateNewVersionInfo> versions, int pollingPeriod) throws RemoteException;

    abstract class Stub extends Binder implements QueryCallback {
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, so both ends must number
         * them the same way.
         */
        static final int TRANSACTION_getPriority = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onSearchResult = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Yields null for a null binder, the local object when the binder is in this process, and
         * a Proxy otherwise.
         */
        public static QueryCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof QueryCallback) {
                return (QueryCallback) iin;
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
            // Each recognised code checks the token on its own before reading arguments; unknown
            // codes fall through to Binder's default handling at the end.
            if (code == TRANSACTION_getPriority) {
                data.enforceInterface(DESCRIPTOR);
                int result = getPriority();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            if (code == TRANSACTION_onSearchResult) {
                data.enforceInterface(DESCRIPTOR);
                // The list is read before the int because the Proxy writes the typed list first
                // and the polling period after it; swapping either side would misread both values.
                onSearchResult(data.createTypedArrayList(DataUpdateNewVersionInfo.CREATOR), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements QueryCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getPriority() throws RemoteException {
                // Both parcels come from Parcel's pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPriority, data, reply, 0);
                    reply.readException();
                    // The reply holds the exception status first, so readException must run before
                    // readInt.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSearchResult(List<DataUpdateNewVersionInfo> versions, int pollingPeriod)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList pairs with createTypedArrayList in the Stub, which rebuilds
                    // each element through DataUpdateNewVersionInfo.CREATOR.
                    data.writeTypedList(versions);
                    data.writeInt(pollingPeriod);
                    remote.transact(TRANSACTION_onSearchResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
