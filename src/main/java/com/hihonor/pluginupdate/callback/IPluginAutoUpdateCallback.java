package com.hihonor.pluginupdate.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface Plugin auto update callback.
 */
public interface IPluginAutoUpdateCallback extends IInterface {
    /**
     * The interface descriptor.
     */
    String DESCRIPTOR = "com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback";

    /**
     * On update status.
     *
     * @param s          the s
     * @param errorCode1 the error code 1
     *
     * @throws RemoteException the remote exception
     */
    void onUpdateStatus(String s, int errorCode1) throws RemoteException;

    /**
     * On update finished.
     *
     * @param s          the s
     * @param errorCode1 the error code 1
     * @param errorCode2 the error code 2
     * @param msg        the msg
     *
     * @throws RemoteException the remote exception
     */
    void onUpdateFinished(String s, int errorCode1, int errorCode2, String msg) throws RemoteException;

    /**
     * The type Stub.
     */
    abstract class Stub extends Binder implements IPluginAutoUpdateCallback {
        /**
         * These must match the literals 1 and 2 tested in onTransact and the codes the Proxy
         * sends. onUpdateStatus is 1 and onUpdateFinished is 2.
         */
        static final int TRANSACTION_onUpdateStatus = 1;
        static final int TRANSACTION_onUpdateFinished = 2;

        /**
         * Instantiates a new Stub.
         */
        public Stub() {
            attachInterface(this, "com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback");
        }

        /**
         * As interface i plugin auto update callback.
         *
         * @param obj the obj
         *
         * @return the i plugin auto update callback
         */
        public static IPluginAutoUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(
                    "com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback");
            if (iInterface != null && iInterface instanceof IPluginAutoUpdateCallback) {
                return (IPluginAutoUpdateCallback) iInterface;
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
                // Only codes in the user range need the callback token written by
                // writeInterfaceToken.
                data.enforceInterface("com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback");
            }
            if (code == 1598968902) {
                reply.writeString("com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback");
                return true;
            }
            // Code 1 reads a string then an int. Each read list must mirror the matching Proxy
            // method's writes exactly, because fields carry no names on the wire.
            if (code == 1) {
                onUpdateStatus(data.readString(), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                // Any code other than 1 or 2 goes to Binder.
                return super.onTransact(code, data, reply, flags);
            } else {
                // Arguments are evaluated left to right, so the string, the two ints and the last
                // string are read in the order the Proxy wrote them. Swapping the two readInt
                // calls would silently swap their values.
                onUpdateFinished(data.readString(), data.readInt(), data.readInt(), data.readString());
                // The Proxy waits for this reply, so the header must be written for readException
                // on its side.
                reply.writeNoException();
                return true;
            }
        }

        /**
         * The type Proxy.
         */
        private static class Proxy implements IPluginAutoUpdateCallback {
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
                return "com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback";
            }

            /**
             * On update status.
             *
             * @param pkgName the pkg name
             * @param status  the status
             *
             * @throws RemoteException the remote exception
             */
            public void onUpdateStatus(String pkgName, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback");
                    data.writeString(pkgName);
                    data.writeInt(status);
                    // Flag 0 makes the call synchronous, so the caller blocks until the receiver's
                    // onUpdateStatus returns.
                    this.remote.transact(Stub.TRANSACTION_onUpdateStatus, data, reply, 0);
                    // This rethrows an exception recorded by the receiving side; otherwise it
                    // returns normally.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * On update finished.
             *
             * @param pkgName    the pkg name
             * @param status     the status
             * @param errorCode  the error code
             * @param failReason the fail reason
             *
             * @throws RemoteException the remote exception
             */
            public void onUpdateFinished(String pkgName, int status, int errorCode, String failReason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback");
                    data.writeString(pkgName);
                    data.writeInt(status);
                    data.writeInt(errorCode);
                    data.writeString(failReason);
                    // This is synchronous like onUpdateStatus, and it carries four fields in the
                    // order onTransact reads them for code 2.
                    this.remote.transact(Stub.TRANSACTION_onUpdateFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The type Default impl.
     */
    class DefaultImpl implements IPluginAutoUpdateCallback {
        /**
         * On update status.
         *
         * @param pkgName the pkg name
         * @param status  the status
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void onUpdateStatus(String pkgName, int status) throws RemoteException {

        }

        /**
         * On update finished.
         *
         * @param pkgName    the pkg name
         * @param status     the status
         * @param errorCode  the error code
         * @param failReason the fail reason
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void onUpdateFinished(String pkgName, int status, int errorCode, String failReason) throws RemoteException {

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
