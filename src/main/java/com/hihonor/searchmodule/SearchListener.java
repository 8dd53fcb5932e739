/*
 * Declares a two-call Binder callback through which a search service sends accessory search
 * results back to its caller, with the Stub and Proxy code for crossing processes. A caller that
 * wants results subclasses Stub and passes it as an IBinder. The service turns that binder into a
 * SearchListener with asInterface, and each call it makes is written into a Parcel by Proxy. The
 * parcel is sent with transact and read back in the same field order by Stub.onTransact, which
 * then calls the caller's implementation.
 */
package com.hihonor.searchmodule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.searchmodule.accessory.NewVersionInfo;

import java.util.List;

/**
 * Binder callback of an accessory search: the result code (30 success, 40 failure), the polling
 * cycle the server asks for and the new versions found; errors of single accessories come apart.
 */
public interface SearchListener extends IInterface {
    /**
     * Both sides write and check this token, so a parcel built for another interface is rejected
     * by enforceInterface.
     */
    String DESCRIPTOR = "com.hihonor.searchmodule.SearchListener";

    void onSearchResult(int resultCode, int pollingCycle, List<NewVersionInfo> versions) throws RemoteException;

    void onSearchError(AccessoryInfo accessory, String msg) throws RemoteException;

    /**
     * Binder stub in the generated shape.
     */
    abstract class Stub extends Binder implements SearchListener {
        /**
         * The two transaction codes are shared by Stub and Proxy; changing one on a single side
         * sends calls to the wrong method.
         */
        static final int TRANSACTION_onSearchResult = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onSearchError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so a
            // caller in the same process gets the object itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it lives in this process, so
         * calls run directly without parcels. Any other binder is wrapped in a Proxy that marshals
         * each call.
         */
        public static SearchListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SearchListener) {
                return (SearchListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without calling any listener method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onSearchResult) {
                data.enforceInterface(DESCRIPTOR);
                // Fields are read in the order Proxy writes them: result code, polling cycle, then
                // the typed list (null when Proxy was given a null list).
                int resultCode = data.readInt();
                int pollingCycle = data.readInt();
                onSearchResult(resultCode, pollingCycle, data.createTypedArrayList(NewVersionInfo.CREATOR));
            } else if (code == TRANSACTION_onSearchError) {
                data.enforceInterface(DESCRIPTOR);
                // A leading int of 1 means an AccessoryInfo follows, and 0 means the accessory was
                // null; Proxy.onSearchError writes the same flag.
                AccessoryInfo accessory = data.readInt() != 0 ? AccessoryInfo.CREATOR.createFromParcel(data) : null;
                onSearchError(accessory, data.readString());
            } else {
                // Unknown codes go to Binder, which returns false for them.
                return super.onTransact(code, data, reply, flags);
            }
            // Writes an empty exception header so that reply.readException on the Proxy side
            // returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements SearchListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSearchResult(int resultCode, int pollingCycle, List<NewVersionInfo> versions)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeInt(pollingCycle);
                    data.writeTypedList(versions);
                    // Flags 0 make this a blocking call, so the caller waits until the listener's
                    // onSearchResult has returned.
                    remote.transact(TRANSACTION_onSearchResult, data, reply, 0);
                    // Rethrows on this side any exception that the remote onTransact wrote into
                    // the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws, such as when the
                    // remote process has died.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSearchError(AccessoryInfo accessory, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the null flag that the Stub reads before it decides whether to
                    // unparcel an AccessoryInfo.
                    if (accessory != null) {
                        data.writeInt(1);
                        accessory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(msg);
                    remote.transact(TRANSACTION_onSearchError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
