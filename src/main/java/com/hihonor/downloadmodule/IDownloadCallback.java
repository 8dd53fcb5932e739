/*
 * Defines a Binder interface for download status callbacks and queries, together with a Proxy that
 * packs calls for another process and a Stub that unpacks them and runs the local implementation.
 * A call on the proxy writes the interface token and the arguments, sends a numbered transaction
 * and waits for the reply. The stub checks the token, reads the arguments in the same order, calls
 * the method, then writes a no-exception header and any result. ParcelHelper defines the
 * null-aware wire format that both sides use for single objects and lists, and DefaultImpl is an
 * implementation that does nothing.
 */
package com.hihonor.downloadmodule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for a download service. Each method is a remote call, and the proxy and stub
 * must agree on its transaction code and on the order in which arguments are written and read.
 */
public interface IDownloadCallback extends IInterface {
    /**
     * Both sides use this token: the proxy writes it first in every request, and the stub checks
     * it in onTransact. It is the interface's full Java name; changing this string would make
     * calls between builds fail the interface check.
     */
    String DESCRIPTOR = "com.hihonor.downloadmodule.IDownloadCallback";

    /**
     * Transaction 3, with versionType and versionId written in that order. Apart from
     * getDownloadList, it is the only call whose reply carries a payload after the exception
     * header.
     */
    DownloadDataExt getDownloadInfo(String versionType, String versionId) throws RemoteException;

    /**
     * Transaction 1, with no arguments. A null list and an empty list stay distinct across the
     * call, so callers must handle null.
     */
    List<DownloadData> getDownloadList() throws RemoteException;

    /**
     * Transaction 4, with errorCode written before errorMsg.
     */
    void onDownloadPause(int errorCode, String errorMsg) throws RemoteException;

    /**
     * Transaction 6, with versionId written before progress. The shown code puts no range on
     * progress.
     */
    void onProgress(String versionId, int progress) throws RemoteException;

    /**
     * Transaction 11. Each of the three strings may be null, since Parcel.writeString accepts null
     * and readString returns it.
     */
    void onVerifyFail(String versionType, String versionId, String sha) throws RemoteException;

    /**
     * Server side: the service subclasses this, and the client reaches it through asInterface.
     * Codes 1 to 11 are fixed, and each must match the Proxy method that sends it.
     */
    public static abstract class Stub extends Binder implements IDownloadCallback {

        /**
         * Client-side proxy. Every method writes the descriptor and then its arguments in
         * declaration order, makes a blocking transact with flags 0, and rethrows any exception
         * the remote side put in the reply.
         */
        private static class Proxy implements IDownloadCallback {
            /**
             * The remote Stub's binder. Every call transacts on it, and asBinder returns it
             * unchanged.
             */
            private IBinder remote;

            /**
             * Created only by asInterface, and only for a binder that has no local
             * IDownloadCallback.
             */
            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Not part of IDownloadCallback. It returns the same token that begins every request.
             */
            public String getInterfaceDescriptor() {
                return IDownloadCallback.DESCRIPTOR;
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public List<DownloadData> getDownloadList() throws RemoteException {
                // Both parcels come from the shared pool and go back to it in the finally block,
                // even if transact or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // Code 1 selects case 1 in onTransact. Flags 0 makes the call two-way, so it
                    // blocks until the stub has written the reply.
                    this.remote.transact(1, obtain, obtain2, 0);
                    // This must be read before any payload, because the stub writes the exception
                    // header first. Skipping it would shift every later read.
                    obtain2.readException();
                    // Returns null when the stub wrote a count of -1 for a null list. Each element
                    // has its own 0/1 presence flag, which matches how ParcelHelper.writeList
                    // writes it.
                    return obtain2.createTypedArrayList(DownloadData.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onVerifyFail(String str, String str2, String str3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // The three strings go in the order versionType, versionId, sha. The
                    // stub reads them back positionally in case 11.
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    // Code 11 is the highest in use, and onVerifyFail was given the last slot.
                    // Reordering codes would break any peer that was built separately.
                    this.remote.transact(11, obtain, obtain2, 0);
                    // Even a call with no result needs readException, so that a failure the remote
                    // side wrote into the reply surfaces here instead of being dropped.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public DownloadDataExt getDownloadInfo(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // Code 3. The two strings go in parameter order, and case 3 reads them back
                    // the same way.
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    // The reply carries an int flag: 0 means null, anything else means a
                    // DownloadDataExt follows. A null from the service arrives here as null, not
                    // as an exception.
                    return (DownloadDataExt) ParcelHelper.readParcelable(obtain2, DownloadDataExt.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onVerifySuccess() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // Code 10 has no arguments and no result, so the reply holds only the
                    // exception header.
                    this.remote.transact(10, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onDownloadStart() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // Code 2 carries nothing but the interface token.
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onDownloadPause(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // The int goes before the string, and the stub in case 4 reads them in this
                    // same order.
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    this.remote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onDownloadCancel() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onProgress(String str, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // The string goes before the int here, the reverse of onDownloadPause. Each
                    // method's order must match its own case in onTransact.
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    this.remote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onItemDownloaded() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    this.remote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onDownloadSuccess() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    this.remote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.downloadmodule.IDownloadCallback
            public void onDownloadFail(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IDownloadCallback.DESCRIPTOR);
                    // A null reason is written as a null string, and case 9 reads it back as null.
                    obtain.writeString(str);
                    this.remote.transact(9, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process
            // returns it directly and skips the Binder round trip.
            attachInterface(this, IDownloadCallback.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder lives in this process it returns the local
         * object, and otherwise it wraps the binder in Proxy.
         */
        public static IDownloadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IDownloadCallback.DESCRIPTOR);
            // The instanceof test covers some other interface attached under the same descriptor.
            // Such a binder is wrapped in Proxy, just as a remote one would be.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDownloadCallback)) ? new Proxy(iBinder) : (IDownloadCallback) queryLocalInterface;
        }

        /**
         * These constants repeat the literal codes used in Proxy and in the cases of onTransact,
         * so a code change must be made in all three places.
         */
        static final int TRANSACTION_onItemDownloaded = 7;
        static final int TRANSACTION_onDownloadSuccess = 8;
        static final int TRANSACTION_getDownloadInfo = 3;
        static final int TRANSACTION_getDownloadList = 1;
        static final int TRANSACTION_onDownloadPause = 4;
        static final int TRANSACTION_onProgress = 6;
        static final int TRANSACTION_onVerifySuccess = 10;
        static final int TRANSACTION_onDownloadFail = 9;
        static final int TRANSACTION_onDownloadStart = 2;
        static final int TRANSACTION_onDownloadCancel = 5;
        static final int TRANSACTION_onVerifyFail = 11;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The stub is itself the Binder, so this instance is what gets sent to other processes
            // and what asInterface finds locally.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // The interface token is checked only for user transaction codes, from
            // FIRST_CALL_TRANSACTION (1) to LAST_CALL_TRANSACTION (0xFFFFFF). Reserved system
            // codes such as the descriptor query carry no token.
            if (i >= 1 && i <= 16777215) {
                // enforceInterface throws if the leading token is not DESCRIPTOR, so no argument
                // is ever read from a mismatched request.
                parcel.enforceInterface(IDownloadCallback.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION: reply with the descriptor
            if (i == 1598968902) {
                // This reply holds only the descriptor string, without the exception header that
                // the call cases write.
                parcel2.writeString(IDownloadCallback.DESCRIPTOR);
                return true;
            }
            // Runs on whichever Binder thread received the call, so the implementations of these
            // methods can be entered from several threads at once.
            switch (i) {
                case 1:
                    List<DownloadData> downloadList = getDownloadList();
                    // writeNoException goes before any result. This is the header that the proxy's
                    // readException expects.
                    parcel2.writeNoException();
                    // The flags value 1 is PARCELABLE_WRITE_RETURN_VALUE, passed to each element's
                    // writeToParcel.
                    ParcelHelper.writeList(parcel2, downloadList, 1);
                    break;
                case 2:
                    // Cases without a result write only the no-exception header, which is all the
                    // matching proxy method reads back.
                    onDownloadStart();
                    parcel2.writeNoException();
                    break;
                case 3:
                    // Java evaluates arguments left to right, so the first string read becomes
                    // versionType and the second versionId, matching the proxy's write order.
                    DownloadDataExt downloadInfo = getDownloadInfo(parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    // A null result becomes a lone 0. A non-null one becomes 1 followed by
                    // DownloadDataExt's own presence flag and strings; for example, an ext without
                    // refresh params writes 1 then 0.
                    ParcelHelper.writeParcelable(parcel2, downloadInfo, 1);
                    break;
                case 4:
                    onDownloadPause(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    break;
                case 5:
                    onDownloadCancel();
                    parcel2.writeNoException();
                    break;
                case 6:
                    onProgress(parcel.readString(), parcel.readInt());
                    parcel2.writeNoException();
                    break;
                case 7:
                    onItemDownloaded();
                    parcel2.writeNoException();
                    break;
                case 8:
                    onDownloadSuccess();
                    parcel2.writeNoException();
                    break;
                case 9:
                    onDownloadFail(parcel.readString());
                    parcel2.writeNoException();
                    break;
                case 10:
                    onVerifySuccess();
                    parcel2.writeNoException();
                    break;
                case 11:
                    onVerifyFail(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    break;
                default:
                    // Unhandled codes go to Binder, which serves its reserved system transactions
                    // and returns false for any other code.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
            // Returning true tells Binder that the code was handled and the reply is complete.
            return true;
        }
    }

    /**
     * Transaction 7, with no arguments.
     */
    void onItemDownloaded() throws RemoteException;

    /**
     * Transaction 8, with no arguments.
     */
    void onDownloadSuccess() throws RemoteException;

    /**
     * Transaction 10, with no arguments.
     */
    void onVerifySuccess() throws RemoteException;

    /**
     * Transaction 9. reason is the only argument.
     */
    void onDownloadFail(String reason) throws RemoteException;

    /**
     * Transaction 2, with no arguments.
     */
    void onDownloadStart() throws RemoteException;

    /**
     * Transaction 5, with no arguments.
     */
    void onDownloadCancel() throws RemoteException;

    /**
     * A no-op implementation: every void method does nothing, and getDownloadInfo, getDownloadList
     * and asBinder return null. Callers that use it must handle those nulls.
     */
    public static class DefaultImpl implements IDownloadCallback {
        @Override // com.hihonor.downloadmodule.IDownloadCallback, android.os.IInterface
        public IBinder asBinder() {
            // With no binder behind it, this object has nothing to send to another process.
            return null;
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onItemDownloaded() throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onDownloadSuccess() throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public DownloadDataExt getDownloadInfo(String versionType, String versionId) throws RemoteException {
            // If a Stub subclass returned this null, case 3 would send a lone 0 and the proxy
            // would return null.
            return null;
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public List<DownloadData> getDownloadList() throws RemoteException {
            // Passed through case 1, this null is written as count -1 and arrives at the proxy as
            // null, not as an empty list.
            return null;
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onDownloadPause(int errorCode, String errorMsg) throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onProgress(String versionId, int progress) throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onVerifySuccess() throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onDownloadFail(String reason) throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onDownloadStart() throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onDownloadCancel() throws RemoteException {
        }

        @Override // com.hihonor.downloadmodule.IDownloadCallback
        public void onVerifyFail(String versionType, String versionId, String sha) throws RemoteException {
        }
    }

    /**
     * Null-aware parcel helpers that work without any API-level-dependent Parcel methods. The wire
     * format is a leading int: -1 for a null list, otherwise its size, and 0 or 1 before each
     * object.
     */
    static class ParcelHelper {
        /**
         * Example: the list [a, null] writes 2, then 1 and a's fields, then 0. An empty list
         * writes only 0.
         */
        private static <T extends Parcelable> void writeParcelableList(Parcel parcel, List<T> list, int i) {
            if (list == null) {
                // -1 stands for a null list, so an empty list (0) and a null list stay distinct on
                // the wire.
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            // Every element receives the same flags value, for example 1 when called from case 1.
            for (int i2 = 0; i2 < size; i2++) {
                writeNullableParcelable(parcel, list.get(i2), i);
            }
        }

        /**
         * The flag goes first, so the reader knows whether to call the creator at all.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
            } else {
                parcel.writeInt(0);
            }
        }

        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero flag is treated as present, but the writer only ever emits 1.
            if (parcel.readInt() != 0) {
                // The creator must consume exactly what writeToParcel wrote, or every later read
                // from this parcel is shifted.
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Unchecked entry point: the raw List must hold only Parcelable elements, or the cast
         * inside writeParcelableList fails when an element is written.
         */
        static void writeList(Parcel parcel, List list, int i) {
            writeParcelableList(parcel, list, i);
        }

        /**
         * The raw Creator makes the result an Object, which the caller must cast, as
         * getDownloadInfo in Proxy does.
         */
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        /**
         * Case 3 uses this to write a result that may be null.
         */
        static void writeParcelable(Parcel parcel, Parcelable parcelable, int i) {
            writeNullableParcelable(parcel, parcelable, i);
        }
    }
}
