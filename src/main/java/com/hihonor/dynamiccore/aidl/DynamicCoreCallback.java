/*
 * Defines the event channel through which plugin operations report back: start, progress,
 * completion, error, cancellation and a coded result. It works like DynamicCore in the opposite
 * direction. The client implements DynamicCoreCallbackStub and passes it along with each
 * DynamicCore request; the serving side rebuilds it with asInterface, getting a
 * DynamicCoreCallbackProxy for a remote client. Each proxy event writes the token, any int, then
 * the optional bundle, and sends it one-way; the stub's onTransact reads the same layout and calls
 * the subclass's method.
 */
package com.hihonor.dynamiccore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every event carries an optional Bundle, and onProgress, onError and onResult also carry an int
 * that travels ahead of it.
 */
public interface DynamicCoreCallback extends IInterface {

    void onStart(Bundle action) throws RemoteException;
    void onProgress(int progress, Bundle action) throws RemoteException;
    void onComplete(Bundle action) throws RemoteException;
    void onError(int code, Bundle action) throws RemoteException;
    void onCancel(Bundle action) throws RemoteException;

    /**
     * onResult has its own transaction code and arrives as an int code plus an optional result
     * bundle.
     */
    void onResult(int code, Bundle result) throws RemoteException;

    /** Default implementation for IDynamicCoreCallback. */
    class DynamicCoreCallbackDefaultImpl implements DynamicCoreCallback {
        /**
         * The default implementation does nothing for any event.
         */
        @Override
        public void onStart(Bundle info) throws RemoteException {
        }
        @Override
        public void onProgress(int progress, Bundle info) throws RemoteException {
        }
        @Override
        public void onComplete(Bundle info) throws RemoteException {
        }
        @Override
        public void onError(int errCode, Bundle info) throws RemoteException {
        }
        @Override
        public void onCancel(Bundle info) throws RemoteException {
        }

        @Override
        public void onResult(int code, Bundle result) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // A default instance has no binder behind it, so it cannot be handed to another
            // process through this interface.
            return null;
        }
    }

    /**
     * Repeats DynamicCore's null-marker encoding, minus the list writer, since no callback event
     * carries a list.
     */
    class DynamicCoreCallbackParcelHelper{

        private static <T> T readNullableItem(Parcel parcel, Parcelable.Creator<T> items) {
            // A nonzero int means a bundle follows; zero means the event was sent without one, and
            // only that one int is consumed.
            if (parcel.readInt() != 0) {
                return items.createFromParcel(parcel);
            } else {
                return null;
            }
        }
        private static <T extends Parcelable> void writeNullableItem(Parcel parcel, T item, int flags) {
            if (item != null) {
                parcel.writeInt(1);
                item.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        static Object readNullable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableItem(parcel, creator);
        }

        static void writeNullable(Parcel parcel, Parcelable item, int flags) {
            writeNullableItem(parcel, item, flags);
        }
    }

    /**
     * Base class the client extends to receive events. Its binder goes out with each DynamicCore
     * request and comes back in as incoming transactions.
     */
    public static abstract class DynamicCoreCallbackStub extends Binder implements DynamicCoreCallback {

        /**
         * The numbers follow neither declaration order nor DynamicCore's codes. What keeps the two
         * sides in step is that the proxy and stub here share these constants; renumbering one
         * breaks any peer using the old values.
         */
        static final int TRANSACTION_onStart = 3;
        static final int TRANSACTION_onProgress = 5;
        static final int TRANSACTION_onComplete = 6;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onCancel = 4;
        static final int TRANSACTION_onResult = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public DynamicCoreCallbackStub() {
            // Registering under DESCRIPTOR lets asInterface hand back this very object when the
            // callback is used within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a DynamicCoreCallback interface, generating
         * a proxy if needed.
         */
        public static DynamicCoreCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // DynamicCore's stub calls this for every incoming callback binder. A local object is
            // returned as-is, a remote one is wrapped in a proxy, and null stays null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DynamicCoreCallback))) {
                return ((DynamicCoreCallback) iin);
            }
            return new DynamicCoreCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The token is checked only for user call codes; a mismatch makes enforceInterface
            // throw SecurityException before any field is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }

            // Events with an int read it before the bundle, the same order the proxy writes them.
            // Swapping the order on one side would misread both values.
            switch (code) {
                case TRANSACTION_onStart:
                    Bundle st = (Bundle) DynamicCoreCallbackParcelHelper.readNullable(data, Bundle.CREATOR);
                    onStart(st);
                    return true;

                case TRANSACTION_onError:
                    int code2 = data.readInt();
                    Bundle opt1 = (Bundle) DynamicCoreCallbackParcelHelper.readNullable(data, Bundle.CREATOR);
                    onError(code2, opt1);
                    return true;
                case TRANSACTION_onProgress:
                    int st3 = data.readInt();
                    Bundle opt3 = (Bundle) DynamicCoreCallbackParcelHelper.readNullable(data, Bundle.CREATOR);
                    onProgress(st3, opt3);
                    return true;
                case TRANSACTION_onComplete:
                    Bundle opt = (Bundle) DynamicCoreCallbackParcelHelper.readNullable(data, Bundle.CREATOR);
                    onComplete(opt);
                    return true;
                case TRANSACTION_onCancel:
                    Bundle opt4 = (Bundle) DynamicCoreCallbackParcelHelper.readNullable(data, Bundle.CREATOR);
                    onCancel(opt4);
                    return true;
                case TRANSACTION_onResult:
                    int st6 = data.readInt();
                    Bundle opt6 = (Bundle) DynamicCoreCallbackParcelHelper.readNullable(data, Bundle.CREATOR);
                    onResult(st6, opt6);
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The serving side uses this to send events to a client in another process; each method
         * packs one event and sends it through mRemote.
         */
        private static class DynamicCoreCallbackProxy implements DynamicCoreCallback {

            private IBinder mRemote;

            DynamicCoreCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStart(Bundle action) throws RemoteException {
                // Parcels are taken from the pool and recycled in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    DynamicCoreCallbackParcelHelper.writeNullable(data, action, 0);
                    // Sent one-way with no reply parcel, so the sender does not block while the
                    // client handles the event.
                    mRemote.transact(TRANSACTION_onStart, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void onProgress(int progress, Bundle action) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The progress int precedes the bundle, as the stub's TRANSACTION_onProgress
                    // case expects.
                    data.writeInt(progress);
                    DynamicCoreCallbackParcelHelper.writeNullable(data, action, 0);
                    mRemote.transact(TRANSACTION_onProgress, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void onComplete(Bundle action) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    DynamicCoreCallbackParcelHelper.writeNullable(data, action, 0);
                    mRemote.transact(TRANSACTION_onComplete, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            public void onError(int code, Bundle action) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The error code precedes the bundle, matching the stub's TRANSACTION_onError
                    // read.
                    data.writeInt(code);
                    DynamicCoreCallbackParcelHelper.writeNullable(data, action, 0);
                    mRemote.transact(TRANSACTION_onError, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onCancel(Bundle action) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    DynamicCoreCallbackParcelHelper.writeNullable(data, action, 0);
                    mRemote.transact(TRANSACTION_onCancel, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
            @Override
            public void onResult(int progress, Bundle action) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes first, and the stub passes it to onResult as its code.
                    data.writeInt(progress);
                    DynamicCoreCallbackParcelHelper.writeNullable(data, action, 0);
                    mRemote.transact(TRANSACTION_onResult, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Written by every callback proxy call, enforced by the stub and returned for
     * INTERFACE_TRANSACTION, so both processes must use the same string.
     */
    public static final String DESCRIPTOR = "com.hihonor.dynamiccore.aidl.IDynamicCoreCallback";
}
