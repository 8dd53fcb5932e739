/*
 * Declares an Android Binder interface of eight calls, plus the code that carries those calls
 * across processes. Stub is the receiving side: an implementation subclasses it, and onTransact
 * unpacks each incoming Parcel by transaction code and calls the matching method. Proxy is the
 * calling side: each method writes the interface token and arguments into a Parcel, sends it with
 * that method's code and waits for the reply. asInterface chooses between the two. ParcelUtil
 * gives both sides the same null-flag layout for Parcelable values, so what each Proxy method
 * writes must match what its onTransact case reads, in order and type.
 */
package com.hihonor.updatemanager.function;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.basemodule.net.NetParament;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.searchmodule.changelog.Request;
import com.hihonor.searchmodule.DownloadCallback;

import java.util.List;

public interface ICommonFunction extends IInterface {
    /**
     * This token is written first in every request and checked by onTransact. The same string
     * appears literally in Stub, Proxy and the descriptor reply, so every copy must stay equal.
     */
    public static final String DESCRIPTOR = "com.hihonor.updatemanager.function.ICommonFunction";

    void cancel(String id) throws RemoteException;

    boolean isAvailable() throws RemoteException;

    /**
     * requests travels as a list of Parcelables, and callback as a binder reference rather than
     * its data.
     */
    void queryChangeLog(List<Request> requests, DownloadCallback callback) throws RemoteException;

    void registerListener(String id, IDownloadCallback callback) throws RemoteException;

    void remove(String key) throws RemoteException;

    void setNetParament(NetParament netParament) throws RemoteException;

    void storeValue(String key, String value) throws RemoteException;

    void storeValueWithTag(String key, String value) throws RemoteException;

    /**
     * Abstract: a service subclasses it and supplies the eight methods. The constructor registers
     * this object under the descriptor so queryLocalInterface can find it in the same process.
     */
    public static abstract class Stub extends Binder implements ICommonFunction {
        /**
         * onTransact and each Proxy transact call use these numbers as literals, so a change must
         * be made in all three places for both sides to agree.
         */
        static final int TRANSACTION_isAvailable = 1;
        static final int TRANSACTION_setNetParament = 2;
        static final int TRANSACTION_queryChangeLog = 3;
        static final int TRANSACTION_registerListener = 4;
        static final int TRANSACTION_cancel = 5;
        static final int TRANSACTION_storeValue = 6;
        static final int TRANSACTION_remove = 7;
        static final int TRANSACTION_storeValueWithTag = 8;

        public Stub() {
            attachInterface(this, "com.hihonor.updatemanager.function.ICommonFunction");
        }

        /**
         * In the process that owns the Stub, queryLocalInterface returns the Stub itself, and
         * calls run directly without parceling. For a remote binder it returns null, and calls go
         * through a new Proxy. A null binder yields null.
         */
        public static ICommonFunction asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.hihonor.updatemanager.function.ICommonFunction");
            if (localInterface == null || !(localInterface instanceof ICommonFunction)) {
                return new Proxy(binder);
            }
            return (ICommonFunction) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 0x00ffffff are the user call range (FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION) and must begin with the descriptor token. enforceInterface
            // throws SecurityException when the token differs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.hihonor.updatemanager.function.ICommonFunction");
            }
            // This is IBinder.INTERFACE_TRANSACTION. It lies outside the range above, so it skips
            // the token check and answers with the descriptor.
            if (code == 1598968902) {
                reply.writeString("com.hihonor.updatemanager.function.ICommonFunction");
                return true;
            }
            // Each case reads its arguments in the order its Proxy method wrote them.
            // writeNoException puts a clean header first, so the Proxy's readException passes
            // before any result is read.
            switch (code) {
                case 1:
                    boolean isAvailable = isAvailable();
                    reply.writeNoException();
                    // The boolean travels as an int, and Proxy treats any non-zero value as true.
                    reply.writeInt(isAvailable ? 1 : 0);
                    return true;
                case 2:
                    // readParcelable reads the 0 or 1 flag that ParcelUtil.writeParcelable wrote,
                    // so a null netParament arrives as null.
                    setNetParament((NetParament) ParcelUtil.readParcelable(data, NetParament.CREATOR));
                    reply.writeNoException();
                    return true;
                case 3:
                    // writeParcelableList sends -1 for a null list, or else the size followed by
                    // each element with its null flag, which is the layout createTypedArrayList
                    // reads. The callback binder comes after the list.
                    queryChangeLog(data.createTypedArrayList(Request.CREATOR), DownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    // id is read before the callback binder, matching the Proxy's write order.
                    registerListener(data.readString(), IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 5:
                    cancel(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    // The key is read before the value, the same order storeValue and
                    // storeValueWithTag write them in.
                    storeValue(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    remove(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    storeValueWithTag(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // Unlisted codes go to Binder.onTransact, which handles the platform's reserved
                // codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder. Each method obtains request and reply Parcels, writes the token
         * and arguments, and transacts synchronously with flags 0. readException then rethrows any
         * failure the other side reported, any result is read, and both Parcels are recycled in
         * finally even when the call throws.
         */
        private static class Proxy implements ICommonFunction {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public boolean isAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    // transact blocks until the remote onTransact has returned and filled the
                    // reply; a dead remote process surfaces as a RemoteException.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void setNetParament(NetParament netParament) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    // Writes 1 and the object, or 0 for null, matching readParcelable in case 2.
                    ParcelUtil.writeParcelable(data, netParament, 0);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void queryChangeLog(List<Request> requests, DownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    ParcelUtil.writeParcelableList(data, requests, 0);
                    // Sends the callback's binder, so the other side gets a reference to the live
                    // object.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void registerListener(String id, IDownloadCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    data.writeString(id);
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void cancel(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    data.writeString(id);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void storeValue(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    data.writeString(key);
                    data.writeString(value);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void remove(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    data.writeString(key);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.hihonor.updatemanager.function.ICommonFunction
            public void storeValueWithTag(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.updatemanager.function.ICommonFunction");
                    data.writeString(key);
                    data.writeString(value);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of ICommonFunction; returns the same string as DESCRIPTOR.
             */
            public String getInterfaceDescriptor() {
                return "com.hihonor.updatemanager.function.ICommonFunction";
            }
        }
    }

    /**
     * Stub and Proxy both use these helpers, so the null markers one side writes are the ones the
     * other side reads.
     */
    class ParcelUtil {
        /**
         * Reads the int flag: 0 means null, and any other value means an object follows for the
         * creator to build.
         */
        static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Example: a list of two items whose second is null writes 2, then 1 and the first item's
         * fields, then 0.
         */
        static <T extends Parcelable> void writeParcelableList(Parcel parcel, List<T> list, int flags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            for (int index = 0; index < size; index++) {
                writeParcelable(parcel, list.get(index), flags);
            }
        }

        /**
         * The 1 or 0 prefix lets readParcelable tell a null apart from an object.
         */
        static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Each call does nothing: isAvailable reports false, and asBinder returns null, so this object
     * has no binder to send to another process.
     */
    class DefaultImpl implements ICommonFunction {
        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void cancel(String id) throws RemoteException {
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public boolean isAvailable() throws RemoteException {
            return false;
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void queryChangeLog(List<Request> requests, DownloadCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void registerListener(String id, IDownloadCallback callback) throws RemoteException {
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void remove(String key) throws RemoteException {
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void setNetParament(NetParament netParament) throws RemoteException {
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void storeValue(String key, String value) throws RemoteException {
        }

        @Override // com.hihonor.updatemanager.function.ICommonFunction
        public void storeValueWithTag(String key, String value) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
