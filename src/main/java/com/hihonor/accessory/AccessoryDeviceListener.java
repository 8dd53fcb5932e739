/*
 * Defines the callback Binder interface that reports three events for an accessory id back to a
 * client: received data, unpairing and disconnection. A client subclasses
 * AccessoryDeviceListenerStub and passes it to AccessoryDevice.registerDeviceListener. The
 * receiving side turns the binder back into an AccessoryDeviceListener through asInterface, and
 * gets a proxy when the listener lives in another process. Each proxy call writes the descriptor
 * token, the accessory id and, for data, the bytes, then waits for the reply; onTransact reads
 * them in the same order and calls the overridden method. No callback returns a value, so the
 * reply carries only the exception marker.
 */
package com.hihonor.accessory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AccessoryDeviceListener
 *
 */
public interface AccessoryDeviceListener extends IInterface {
    /**
     * Token written first by every proxy call and checked by enforceInterface in onTransact; the
     * two processes must use the same string.
     */
    String DESCRIPTOR = "com.hihonor.accessory.IAccessoryDeviceListener";

    /**
     * Invokes onDataReceived.
     *
     * @param accessoryId accessoryId.
     * @param bytes       bytes.
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    void onDataReceived(String accessoryId, byte[] bytes) throws RemoteException;

    /**
     * Invokes onDeviceUnpaired.
     *
     * @param accessoryId accessoryId.
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    void onDeviceUnpaired(String accessoryId) throws RemoteException;

    /**
     * Invokes onDeviceDisconnected.
     *
     * @param accessoryId accessoryId.
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    void onDeviceDisconnected(String accessoryId) throws RemoteException;

    /**
     * Default implementation that does nothing.
     *
     */
    class AccessoryDeviceListenerDefaultImpl implements AccessoryDeviceListener {
        /**
         * Fallback that ignores every callback; asBinder returns null, so it cannot be sent over
         * Binder.
         */
        @Override
        public void onDataReceived(String accessoryId, byte[] bytes) throws RemoteException {
        }

        @Override
        public void onDeviceUnpaired(String accessoryId) throws RemoteException {
        }

        @Override
        public void onDeviceDisconnected(String accessoryId) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * AccessoryDeviceListenerStub
     */
    abstract class AccessoryDeviceListenerStub extends Binder implements AccessoryDeviceListener {
        /**
         * Wire codes for the three callbacks, shared by the proxy and onTransact, so the numbering
         * must stay the same on both ends. Disconnection takes the code after data and unpairing
         * the one after that, not the declaration order.
         */
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDeviceDisconnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDeviceUnpaired = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Construction
         */
        public AccessoryDeviceListenerStub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface return this stub, so a caller in
            // the same process invokes the listener methods directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy
         */
        private static class AccessoryDeviceListenerProxy implements AccessoryDeviceListener {
            /**
             * remote
             */
            private IBinder remote;

            /**
             * Keeps the binder of the remote listener; each callback transacts on it.
             */
            AccessoryDeviceListenerProxy(IBinder remote) {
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
            public void onDataReceived(String accessoryId, byte[] bytes) throws RemoteException {
                // The pooled parcels are recycled in finally even if transact or readException
                // throws.
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(accessoryId);
                    dataParcel.writeByteArray(bytes);
                    // Flags 0 means the calling thread blocks until the listener's onTransact
                    // returns, so a slow callback holds up that thread.
                    remote.transact(TRANSACTION_onDataReceived, dataParcel, replyParcel, 0);
                    // Rethrows an exception that the listener side wrote instead of
                    // writeNoException.
                    replyParcel.readException();
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public void onDeviceDisconnected(String accessoryId) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(accessoryId);
                    remote.transact(TRANSACTION_onDeviceDisconnected, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public void onDeviceUnpaired(String accessoryId) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(accessoryId);
                    remote.transact(TRANSACTION_onDeviceUnpaired, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }
        }

        /**
         * @param obj obj
         *
         * @return AccessoryDeviceListener
         */
        public static AccessoryDeviceListener asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // In the same process this returns the attached stub, and calls then skip parcels
            // entirely.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof AccessoryDeviceListener) {
                return (AccessoryDeviceListener) iInterface;
            }
            return new AccessoryDeviceListenerStub.AccessoryDeviceListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel dataParcel, Parcel replyParcel, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the application call range carry the token; INTERFACE_TRANSACTION is
            // answered below without a check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                dataParcel.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                replyParcel.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_onDataReceived:
                    String accessoryId = dataParcel.readString();
                    // Reads the bytes after the id, matching the proxy's write order; a null array
                    // written by the proxy arrives as null.
                    byte[] data = dataParcel.createByteArray();
                    onDataReceived(accessoryId, data);
                    // This is the marker the proxy's readException consumes; no result follows
                    // because the callbacks are void.
                    replyParcel.writeNoException();
                    break;
                case TRANSACTION_onDeviceDisconnected:
                    String accessoryId2 = dataParcel.readString();
                    onDeviceDisconnected(accessoryId2);
                    replyParcel.writeNoException();
                    break;
                case TRANSACTION_onDeviceUnpaired:
                    String accessoryId3 = dataParcel.readString();
                    onDeviceUnpaired(accessoryId3);
                    replyParcel.writeNoException();
                    break;
                default:
                    // Codes that are not callbacks fall through to Binder's default handling.
                    return super.onTransact(code, dataParcel, replyParcel, flags);
            }
            return true;
        }
    }
}
