/*
 * Defines a binder contract for plugin operations (start, preload, install, update, stop, query)
 * and carries those calls between processes. A client wraps the remote binder in DynamicCoreProxy
 * through DynamicCoreStub.asInterface. Each proxy call writes the interface token and its
 * arguments into a pooled Parcel and sends it one-way. On the serving side,
 * DynamicCoreStub.onTransact checks the token, reads the same fields in the same order and calls
 * the abstract method its subclass implements. Outcomes return only through the
 * DynamicCoreCallback sent with each request; DynamicCoreParcelHelper supplies the null-marker
 * encoding both sides share.
 */
package com.hihonor.dynamiccore.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * None of these operations returns a value, and the proxy sends every one with FLAG_ONEWAY, so the
 * caller learns of progress or failure only through the callback argument.
 */
public interface DynamicCore extends IInterface {

    /**
     * On the wire this arrives as package name, then type, then the optional bundle, then the
     * callback binder; stopPlugin uses the same layout.
     */
    void startPlugin(String pkgName, int type, Bundle bundle, DynamicCoreCallback callback) throws RemoteException;

    /**
     * preloadPlugins, installPlugins and updatePlugins share one layout: package name, list of
     * request bundles, optional bundle, callback.
     */
    void preloadPlugins(String pkgName, List<Bundle> updateRequests, Bundle bundle, DynamicCoreCallback callback) throws RemoteException;

    void installPlugins(String pkgName, List<Bundle> updateRequests, Bundle bundle, DynamicCoreCallback callback) throws RemoteException;

    void updatePlugins(String pkgName, List<Bundle> updateRequests, Bundle bundle, DynamicCoreCallback callback) throws RemoteException;

    void stopPlugin(String pkgName, int type, Bundle bundle, DynamicCoreCallback callback) throws RemoteException;

    void queryPlugin(String pkgName, Bundle param, DynamicCoreCallback callback) throws RemoteException;

    /**
     * Shared by the proxy, which writes, and the stub, which reads. A nullable item is an int
     * marker followed by the item's own data only when the marker is nonzero.
     */
    class DynamicCoreParcelHelper{

        private static <T> T readNullableItem(Parcel parcel, Parcelable.Creator<T> items) {
            // Exactly one int is consumed even for a null item, so the reads that follow stay
            // aligned with what the writer produced.
            if (parcel.readInt() != 0) {
                return items.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Writes a count and then each element with its own marker. For example, [b1, null]
         * becomes 2, 1, b1's data, 0; the stub reads this back with Parcel.createTypedArrayList.
         */
        private static <T extends Parcelable> void writeItems(Parcel parcel, List<T> items, int flags) {
            if (items == null) {
                // A count of -1 tells a null list apart from an empty list, which writes 0 with no
                // elements.
                parcel.writeInt(-1);
                return;
            }
            int N = items.size();
            parcel.writeInt(N);
            for (int i=0; i<N; i++) {
                // Each element gets its own marker, so null entries inside the list survive the
                // trip as nulls.
                writeNullableItem(parcel, items.get(i), flags);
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

        /**
         * Takes a raw Creator, so the result is untyped and each call site casts it, here always
         * to Bundle.
         */
        static Object readNullable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableItem(parcel, creator);
        }

        static void writeList(Parcel parcel, List list, int flags) {
            writeItems(parcel, list, flags);
        }

        static void writeNullable(Parcel parcel, Parcelable item, int flags) {
            writeNullableItem(parcel, item, flags);
        }
    }

    /** Default implementation for IDynamicCore. */
    class DynamicCoreDefaultImpl implements DynamicCore {
        /**
         * Every method of the default implementation ignores its arguments and never calls the
         * callback, so a caller waiting for callback events gets none.
         */
        @Override
        public void preloadPlugins(String pkgName, List<Bundle> updateRequests,
                                   Bundle bundle, DynamicCoreCallback callback)
                throws RemoteException {
        }
        @Override
        public void installPlugins(String pkgName, List<Bundle> updateRequests,
                                   Bundle bundle, DynamicCoreCallback callback)
                throws RemoteException {
        }
        @Override
        public void updatePlugins(String pkgName, List<Bundle> updateRequests,
                                  Bundle bundle, DynamicCoreCallback callback)
                throws RemoteException {
        }
        @Override
        public void startPlugin(String pkgName, int type, Bundle bundle,
                                DynamicCoreCallback callback)
                throws RemoteException {
        }
        @Override
        public void stopPlugin(String pkgName, int type, Bundle bundle, DynamicCoreCallback callback)
                throws RemoteException {
        }
        @Override
        public void queryPlugin(String pkgName, Bundle param, DynamicCoreCallback callback) throws RemoteException {

        }

        /**
         * No binder stands behind a default instance, so asBinder yields null rather than an
         * object that could be sent to another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base class for the serving side: a subclass supplies the six operations, and incoming
     * transactions are decoded and dispatched to them by onTransact.
     */
    public static abstract class DynamicCoreStub extends Binder implements DynamicCore {

        /**
         * Proxy and stub both use these codes to choose the operation, so a process that numbers
         * them differently calls the wrong method. All of them fall within the user call range,
         * which is where onTransact checks the interface token.
         */
        static final int TRANSACTION_preloadPlugins = 1;
        static final int TRANSACTION_startPlugin = 2;
        static final int TRANSACTION_installPlugins = 3;
        static final int TRANSACTION_updatePlugins = 4;
        static final int TRANSACTION_stopPlugin = 5;
        static final int TRANSACTION_queryPlugin = 6;

        /**
         * Construct the stub at attach it to the interface.
         */
        public DynamicCoreStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a DynamicCore interface, generating
         * a proxy if needed.
         */
        public static DynamicCore asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself is returned, so calls run as plain method calls
            // with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DynamicCore))) {
                return ((DynamicCore) iin);
            }
            // Otherwise the binder belongs to another process and every call has to go through a
            // proxy that writes parcels.
            return new DynamicCoreProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user call codes carry a token. enforceInterface throws SecurityException when
            // the token is not DESCRIPTOR, and system codes such as INTERFACE_TRANSACTION skip the
            // check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers a peer asking which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }

            // Each case must read its fields in exactly the order the matching proxy method writes
            // them. A change on one side without the other shifts every read that follows.
            switch (code) {
                case TRANSACTION_preloadPlugins:
                    String st = data.readString();
                    // Reads the count and element markers that writeList produced; a count of -1
                    // yields a null list.
                    java.util.List<Bundle> bds = data.createTypedArrayList(Bundle.CREATOR);
                    Bundle opt = (Bundle) DynamicCoreParcelHelper.readNullable(data, Bundle.CREATOR);
                    // A null binder becomes a null callback. A callback living in this same
                    // process comes back as the original object rather than a proxy.
                    DynamicCoreCallback cb =
                            DynamicCoreCallback.DynamicCoreCallbackStub.asInterface(data.readStrongBinder());
                    // No reply is written: the proxy sends one-way with a null reply parcel, so
                    // results reach the client only through the callback.
                    preloadPlugins(st, bds, opt, cb);
                    return true;
                case TRANSACTION_installPlugins:
                    String st1 = data.readString();
                    java.util.List<Bundle> bds1 = data.createTypedArrayList(Bundle.CREATOR);
                    Bundle opt1 = (Bundle) DynamicCoreParcelHelper.readNullable(data, Bundle.CREATOR);
                    DynamicCoreCallback cb1 =
                            DynamicCoreCallback.DynamicCoreCallbackStub.asInterface(data.readStrongBinder());
                    installPlugins(st1, bds1, opt1, cb1);
                    return true;
                case TRANSACTION_updatePlugins:
                    String st2 = data.readString();
                    java.util.List<Bundle> bds2 = data.createTypedArrayList(Bundle.CREATOR);
                    Bundle opt2 = (Bundle) DynamicCoreParcelHelper.readNullable(data, Bundle.CREATOR);
                    DynamicCoreCallback cb2 =
                            DynamicCoreCallback.DynamicCoreCallbackStub.asInterface(data.readStrongBinder());
                    updatePlugins(st2, bds2, opt2, cb2);
                    return true;
                case TRANSACTION_startPlugin:
                    String st3 = data.readString();
                    // The int type sits between the package name and the bundle, matching what the
                    // proxy's startPlugin writes.
                    int typid = data.readInt();
                    Bundle st4 = (Bundle) DynamicCoreParcelHelper.readNullable(data, Bundle.CREATOR);
                    DynamicCoreCallback cb3 =
                            DynamicCoreCallback.DynamicCoreCallbackStub.asInterface(data.readStrongBinder());
                    startPlugin(st3, typid, st4, cb3);
                    return true;
                case TRANSACTION_stopPlugin:
                    String st50 = data.readString();
                    int typid1 = data.readInt();
                    Bundle st51 = (Bundle) DynamicCoreParcelHelper.readNullable(data, Bundle.CREATOR);
                    DynamicCoreCallback cb50 =
                            DynamicCoreCallback.DynamicCoreCallbackStub.asInterface(data.readStrongBinder());
                    stopPlugin(st50, typid1, st51, cb50);
                    return true;
                case TRANSACTION_queryPlugin:
                    String st60 = data.readString();
                    Bundle opt60 = (Bundle) DynamicCoreParcelHelper.readNullable(data, Bundle.CREATOR);
                    DynamicCoreCallback cb60 =
                            DynamicCoreCallback.DynamicCoreCallbackStub.asInterface(data.readStrongBinder());
                    queryPlugin(st60, opt60, cb60);
                    return true;
            }
            // Unrecognised codes go to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class DynamicCoreProxy implements DynamicCore {

            /**
             * The remote binder; asBinder hands it back so the proxy can itself be written into
             * another parcel.
             */
            private IBinder mRemote;

            DynamicCoreProxy(IBinder remote) {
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
            public void preloadPlugins(String pkgName, List<Bundle> updateRequests,
                                      Bundle bundle, DynamicCoreCallback callback)
                    throws RemoteException {
                // The parcel comes from Android's pool and goes back in finally, so it is released
                // even when transact throws RemoteException.
                Parcel data = Parcel.obtain();
                try {
                    // The token must come first, because the stub checks it before reading any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // Flags of 0 are passed down to each Bundle's writeToParcel.
                    DynamicCoreParcelHelper.writeList(data, updateRequests, 0);
                    DynamicCoreParcelHelper.writeNullable(data, bundle, 0);
                    // The callback goes over as a binder, and the stub rebuilds it with
                    // DynamicCoreCallbackStub.asInterface.
                    data.writeStrongInterface(callback);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote method to
                    // run, which is why the reply parcel can be null.
                    mRemote.transact(TRANSACTION_preloadPlugins, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void installPlugins(String pkgName, List<Bundle> updateRequests,
                                       Bundle bundle, DynamicCoreCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    DynamicCoreParcelHelper.writeList(data, updateRequests, 0);
                    DynamicCoreParcelHelper.writeNullable(data, bundle, 0);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_installPlugins, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void updatePlugins(String pkgName, List<Bundle> updateRequests,
                                      Bundle bundle, DynamicCoreCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    DynamicCoreParcelHelper.writeList(data, updateRequests, 0);
                    DynamicCoreParcelHelper.writeNullable(data, bundle, 0);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_updatePlugins, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startPlugin(String pkgName, int type, Bundle bundle,
                                    DynamicCoreCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // Written as a plain int between the package name and the bundle, where the
                    // stub's startPlugin case reads it.
                    data.writeInt(type);
                    DynamicCoreParcelHelper.writeNullable(data, bundle, 0);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_startPlugin, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void stopPlugin(String pkgName, int type, Bundle bundle,
                                   DynamicCoreCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // Same layout as startPlugin; only the transaction code differs.
                    data.writeInt(type);
                    DynamicCoreParcelHelper.writeNullable(data, bundle, 0);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_stopPlugin, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void queryPlugin(String pkgName, Bundle param, DynamicCoreCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    // A query carries no type and no request list, so only the package name, the
                    // optional bundle and the callback are written.
                    DynamicCoreParcelHelper.writeNullable(data, param, 0);
                    data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_queryPlugin, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Proxies write this token into every call, stubs enforce it and return it for
     * INTERFACE_TRANSACTION, so both processes must use the identical string.
     */
    public static final String DESCRIPTOR = "com.hihonor.dynamiccore.aidl.IDynamicCore";
}
