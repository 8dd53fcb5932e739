package com.hihonor.pluginupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.pluginupdate.callback.IPluginAutoSearchCallback;
import com.hihonor.pluginupdate.callback.IPluginAutoUpdateCallback;

import java.util.List;

/**
 * The interface Plugin auto updater.
 */
public interface IPluginAutoUpdater extends IInterface {
    /**
     * The interface descriptor.
     */
    String DESCRIPTOR = "com.hihonor.pluginupdate.IPluginAutoUpdater";

    /**
     * Schedule update.
     *
     * @param packageName the package name
     * @param reason      the reason
     * @param datas       the datas
     * @throws RemoteException the remote exception
     */
    void scheduleUpdate(List<String> packageName, int reason, String datas) throws RemoteException;

    /**
     * Auto update.
     *
     * @param packageNames the package names
     * @param reason       the reason
     * @param callback     the callback
     * @throws RemoteException the remote exception
     */
    void autoUpdate(List<String> packageNames, int reason, IPluginAutoUpdateCallback callback)
            throws RemoteException;

    /**
     * Manual update.
     *
     * @param packageNames the package names
     * @param reason       the reason
     * @param callback     the callback
     * @throws RemoteException the remote exception
     */
    void manualUpdate(List<String> packageNames, int reason, IPluginAutoUpdateCallback callback)
            throws RemoteException;

    /**
     * Search plugins.
     *
     * @param pluginNames the plugin names
     * @param reason      the reason
     * @param callback    the callback
     * @throws RemoteException the remote exception
     */
    void searchPlugins(List<String> pluginNames, int reason, IPluginAutoSearchCallback callback)
            throws RemoteException;

    /**
     * Cancel update.
     *
     * @throws RemoteException the remote exception
     */
    void cancelUpdate() throws RemoteException;

    /**
     * The type Stub.
     */
    abstract class Stub extends Binder implements IPluginAutoUpdater {
        /**
         * Transaction codes are the wire contract with the other process. Stub.onTransact and
         * Proxy must use the same numbers, and renumbering breaks any peer built against the old
         * values.
         */
        static final int TRANSACTION_searchPlugins = 1;
        static final int TRANSACTION_autoUpdate = 2;
        static final int TRANSACTION_manualUpdate = 3;
        static final int TRANSACTION_scheduleUpdate = 4;
        static final int TRANSACTION_cancelUpdate = 5;

        /**
         * Instantiates a new Stub.
         */
        public Stub() {
            // This registers the stub under the descriptor, so asInterface in the same process
            // finds it through queryLocalInterface and calls it directly instead of going through
            // a Parcel.
            attachInterface(this, "com.hihonor.pluginupdate.IPluginAutoUpdater");
        }

        /**
         * As interface i plugin auto updater.
         *
         * @param obj the obj
         *
         * @return the i plugin auto updater
         */
        public static IPluginAutoUpdater asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.hihonor.pluginupdate.IPluginAutoUpdater");
            // The instanceof check keeps out a local object registered under this descriptor that
            // does not implement this interface.
            if (iInterface != null && iInterface instanceof IPluginAutoUpdater) {
                return (IPluginAutoUpdater) iInterface;
            }

            // Any other binder, normally one from another process, is wrapped so that calls are
            // parceled and sent through transact.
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
            // Codes 1 to 16777215 are the user call range. For these the caller must have written
            // the interface token first, and enforceInterface rejects a Parcel whose token names
            // another interface.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.hihonor.pluginupdate.IPluginAutoUpdater");
            }
            // This code lies outside the range above, so it is answered with the descriptor
            // without any token check.
            if (code == 1598968902) {
                reply.writeString("com.hihonor.pluginupdate.IPluginAutoUpdater");
                return true;
            }
            // The Proxy sends every call as one-way, so no case writes to reply; a value or
            // exception written there would never reach the caller.
            switch (code) {
                case TRANSACTION_cancelUpdate:
                    cancelUpdate();
                    break;
                case TRANSACTION_scheduleUpdate:
                    // Java evaluates arguments left to right, so the reads run in the order the
                    // Proxy wrote them: list, int, then string. Reordering either side shifts
                    // every later field.
                    scheduleUpdate(data.createStringArrayList(), data.readInt(), data.readString());
                    break;
                case TRANSACTION_manualUpdate:
                    // A null callback arrives as a null binder and asInterface turns it into null,
                    // so implementations must accept a null callback.
                    manualUpdate(data.createStringArrayList(), data.readInt(),
                            IPluginAutoUpdateCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_autoUpdate:
                    autoUpdate(data.createStringArrayList(), data.readInt(),
                            IPluginAutoUpdateCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_searchPlugins:
                    searchPlugins(data.createStringArrayList(), data.readInt(),
                            IPluginAutoSearchCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * This is the client side; each method writes the token and arguments in exactly the order
         * onTransact reads them.
         */
        private static class Proxy implements IPluginAutoUpdater {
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
                return "com.hihonor.pluginupdate.IPluginAutoUpdater";
            }

            /**
             * Search plugins.
             *
             * @param pluginName the plugin name
             * @param reason     the reason
             * @param callback   the callback
             *
             * @throws RemoteException the remote exception
             */
            public void searchPlugins(List<String> pluginName, int reason, IPluginAutoSearchCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.IPluginAutoUpdater");
                    data.writeStringList(pluginName);
                    data.writeInt(reason);
                    data.writeStrongInterface(callback);
                    // Flag 1 makes the call one-way. transact returns without waiting, no reply
                    // Parcel is used, and failures inside the service are not reported back to
                    // this caller.
                    this.remote.transact(TRANSACTION_searchPlugins, data, null, 1);
                } finally {
                    // The Parcel goes back to the pool even when transact throws, so it must not
                    // be used after this point.
                    data.recycle();
                }
            }

            /**
             * Auto update.
             *
             * @param pluginNames the plugin names
             * @param reason      the reason
             * @param callback    the callback
             *
             * @throws RemoteException the remote exception
             */
            public void autoUpdate(List<String> pluginNames, int reason, IPluginAutoUpdateCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.IPluginAutoUpdater");
                    data.writeStringList(pluginNames);
                    data.writeInt(reason);
                    data.writeStrongInterface(callback);
                    this.remote.transact(TRANSACTION_autoUpdate, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Manual update.
             *
             * @param pluginName the plugin name
             * @param reason     the reason
             * @param callback   the callback
             *
             * @throws RemoteException the remote exception
             */
            public void manualUpdate(List<String> pluginName, int reason, IPluginAutoUpdateCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.IPluginAutoUpdater");
                    data.writeStringList(pluginName);
                    data.writeInt(reason);
                    data.writeStrongInterface(callback);
                    this.remote.transact(TRANSACTION_manualUpdate, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Schedule update.
             *
             * @param packageName the package name
             * @param reason      the reason
             * @param datas       the datas
             *
             * @throws RemoteException the remote exception
             */
            public void scheduleUpdate(List<String> packageName, int reason, String datas)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.IPluginAutoUpdater");
                    data.writeStringList(packageName);
                    data.writeInt(reason);
                    // The string goes after the int, matching the readString that follows readInt
                    // in onTransact.
                    data.writeString(datas);
                    this.remote.transact(TRANSACTION_scheduleUpdate, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Cancel update.
             *
             * @throws RemoteException the remote exception
             */
            public void cancelUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.pluginupdate.IPluginAutoUpdater");
                    // Only the token is sent, but the stub still checks it, so it cannot be left
                    // out.
                    this.remote.transact(TRANSACTION_cancelUpdate, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * The type Default impl.
     */
    class DefaultImpl implements IPluginAutoUpdater {
        /**
         * Search plugins.
         *
         * @param pluginName the plugin name
         * @param reason     the reason
         * @param callback   the callback
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void searchPlugins(List<String> pluginName, int reason, IPluginAutoSearchCallback callback)
                throws RemoteException {

        }

        /**
         * Auto update.
         *
         * @param pluginName the plugin name
         * @param reason     the reason
         * @param callback   the callback
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void autoUpdate(List<String> pluginName, int reason, IPluginAutoUpdateCallback callback)
                throws RemoteException {

        }

        /**
         * Manual update.
         *
         * @param pluginName the plugin name
         * @param reason     the reason
         * @param callback   the callback
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void manualUpdate(List<String> pluginName, int reason, IPluginAutoUpdateCallback callback) 
                throws RemoteException {

        }

        /**
         * Schedule update.
         *
         * @param packageName the package name
         * @param reason      the reason
         * @param data        the data
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void scheduleUpdate(List<String> packageName, int reason, String data)
                throws RemoteException {

        }

        /**
         * Cancel update.
         *
         * @throws RemoteException the remote exception
         */
        @Override
        public void cancelUpdate() throws RemoteException {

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
