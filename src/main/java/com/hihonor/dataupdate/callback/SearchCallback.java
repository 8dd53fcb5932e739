/*
 * Defines a Binder callback that lets one process ask another for a count and push it a list of
 * version-info records plus an int. A caller wraps an IBinder with Stub.asInterface. In the same
 * process this returns the local object; otherwise it returns a Proxy. Proxy methods write the
 * interface token and arguments into a Parcel, call transact, and rethrow any exception the other
 * side reports. On the receiving side, Stub.onTransact checks the token, reads the same layout
 * back in the same order, and dispatches to the subclass's getCount or reportMultiVersionInfo.
 * DefaultImpl answers with a zero count and ignores reports.
 */
package com.hihonor.dataupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;

import java.util.List;

public interface SearchCallback extends IInterface {
    /**
     * Every Proxy call writes this token and onTransact checks it, so both ends must carry the
     * same string or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.hihonor.dataupdate.callback.IDataUpdateSearchMultiCallback";

    int getCount() throws android.os.RemoteException;

    /**
     * When Proxy is given a null list it sends a count of -1, which createTypedArrayList on the
     * receiving side turns back into null; an empty list arrives as empty.
     */
    void reportMultiVersionInfo(List<DataUpdateNewMultiVersionInfo> versionInfoList,
            int timeout) throws android.os.RemoteException;

    class ParcelHelper {
        private static <T> T readParcelable(android.os.Parcel reply,
                Parcelable.Creator<T> creator) {
            T t = null;
            int readInt = reply.readInt();
            if (readInt != 0) {
                t = creator.createFromParcel(reply);
            }
            return t;
        }

        /**
         * Writes the element count and then each element behind a presence flag, which is the
         * layout Parcel.createTypedArrayList reads. A null list is written as -1 so the reader can
         * tell it apart from an empty list (0).
         */
        private static <T extends Parcelable> void writeParcelableList(Parcel parcel, List<T> list,
                int parcelableWriteFlags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            for (int i = 0; i < size; i++) {
                writeParcelable(parcel, list.get(i), parcelableWriteFlags);
            }
        }

        /**
         * Each element is written as 1 followed by its own fields, or as a lone 0 for null. For
         * example, the list [a, null] becomes 2, 1, fields of a, 0.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T t,
                int parcelableWriteFlags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, parcelableWriteFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements SearchCallback {
        static final int TRANSACTION_getCount = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reportMultiVersionInfo = (FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it and
            // callers in the same process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SearchCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A matching local interface means the binder object lives in this process, so it is
            // returned directly; any other binder is wrapped in a Proxy that marshals every call.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof SearchCallback)) {
                return (SearchCallback) localInterface;
            }
            return new SearchCallback.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            // Only call codes from FIRST_CALL_TRANSACTION to 16777215 carry the interface token.
            // System codes such as INTERFACE_TRANSACTION are handled without checking it.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= 16777215)) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getCount: {
                    int result = this.getCount();
                    // The no-exception header must come before the result, because Proxy reads
                    // that header first and only then reads the int.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_reportMultiVersionInfo: {
                    // Arguments are read in the order Proxy writes them: first the list, then the
                    // int.
                    this.reportMultiVersionInfo(
                            data.createTypedArrayList(DataUpdateNewMultiVersionInfo.CREATOR),
                            data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements SearchCallback {
            private IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getCount() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that waits for the reply to be filled
                    // in.
                    remote.transact(Stub.TRANSACTION_getCount, data, reply, 0);
                    // Rethrows any exception the remote side wrote in place of the no-exception
                    // header; only after that is the int read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels were taken from the shared pool, so they are returned even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportMultiVersionInfo(List<DataUpdateNewMultiVersionInfo> list,
                    int timeout) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must match the read order in onTransact, or the int
                    // would be read from the middle of the list data.
                    ParcelHelper.writeParcelableList(data, list, 0);
                    data.writeInt(timeout);
                    remote.transact(Stub.TRANSACTION_reportMultiVersionInfo, data,
                            reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing: it returns 0 and ignores reports. Its asBinder returns null, so it has no
     * binder that could be handed to another process.
     */
    class DefaultImpl implements SearchCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getCount() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public void reportMultiVersionInfo(List<DataUpdateNewMultiVersionInfo> list, int debugCode)
                throws android.os.RemoteException {
        }
    }
}
