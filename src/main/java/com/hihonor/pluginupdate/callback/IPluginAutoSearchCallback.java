package com.hihonor.pluginupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface Plugin auto search callback.
 */
public interface IPluginAutoSearchCallback extends IInterface {
    /**
     * The interface descriptor.
     */
    String DESCRIPTOR = "com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback";

    /**
     * On search result.
     *
     * @param errorCode the error code
     * @param msg       the msg
     *
     * @throws RemoteException the remote exception
     */
    void onSearchResult(int errorCode, String msg) throws RemoteException;

    /**
     * The type Stub.
     */
    abstract class Stub extends Binder implements IPluginAutoSearchCallback {
        /**
         * This must equal the literal 1 tested in onTransact and the code the Proxy sends.
         */
        static final int TRANSACTION_onSearchResult = 1;

        /**
         * Instantiates a new Stub.
         */
        public Stub() {
            attachInterface(this, "com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback");
        }

        /**
         * As interface i plugin auto search callback.
         *
         * @param obj the obj
         *
         * @return the i plugin auto search callback
         */
        public static IPluginAutoSearchCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(
                    "com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback");
            if (iInterface != null && iInterface instanceof IPluginAutoSearchCallback) {
                return (IPluginAutoSearchCallback) iInterface;
            }
            return new Proxy(obj);
        }

        /**
         * As binder i binder.
         *
         * @return the i binder
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * On transact boolean.
         *
         * @param code  the code
         * @param data  the data
         * @param reply the reply
         * @param flags the flags
         *
         * @return the boolean
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                // The token check works as in the updater stub, but against the callback
                // descriptor.
                data.enforceInterface("com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback");
            }
            if (code == 1598968902) {
                reply.writeString("com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback");
                return true;
            }
            // The int is read before the string, matching the order the Proxy writes them.
            if (code == 1) {
                onSearchResult(data.readInt(), data.readString());
                // Calls here are two-way. The reply needs this header because readException on the
                // calling side reads it before returning.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The type Proxy.
         */
        private static class Proxy implements IPluginAutoSearchCallback {
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            /**
             * As binder i binder.
             *
             * @return the i binder
             */
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Gets interface descriptor.
             *
             * @return the interface descriptor
             */
            public String getInterfaceDescriptor() {
                return "com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback";
            }

            /**
             * On search result.
             *
             * @param errorCode the error code
             * @param msg       the msg
             *
             * @throws RemoteException the remote exception
             */
            public void onSearchResult(int errorCode, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback");
                    data.writeInt(errorCode);
                    data.writeString(msg);
                    // Flag 0 makes the call synchronous, so the calling thread blocks until the
                    // other side's onSearchResult returns.
                    this.remote.transact(Stub.TRANSACTION_onSearchResult, data, reply, 0);
                    // This rethrows an exception the other side recorded in the reply; when none
                    // was recorded it returns normally.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The type Default impl.
     */
    class DefaultImpl implements IPluginAutoSearchCallback {
        /**
         * On search result.
         *
         * @param code the code
         * @param msg  the msg
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void onSearchResult(int code, String msg) throws RemoteException {

        }

        /**
         * As binder i binder.
         *
         * @return the i binder
         */
        @Override
        public IBinder asBinder() {
            // All methods do nothing, and the null binder means this object cannot be passed to
            // another process.
            return null;
        }
    }
}
