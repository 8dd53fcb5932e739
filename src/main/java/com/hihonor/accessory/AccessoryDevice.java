/*
 * Defines a Binder interface for calling an accessory service across processes: checking a device,
 * registering a listener, sending bytes on a channel, and running a named action with a Bundle. A
 * client gets an implementation through AccessoryDeviceStub.asInterface. That returns the local
 * object when the binder lives in the same process, and otherwise a proxy that packs each call
 * into a Parcel and transacts it. On the serving side, a subclass of AccessoryDeviceStub receives
 * those transactions in onTransact, reads the arguments in the order the proxy wrote them, calls
 * the abstract method and writes the result back. Both sides must agree on the descriptor token,
 * the transaction codes and the argument order, and ParcelHelper supplies the null-aware Bundle
 * encoding that execute uses.
 */
package com.hihonor.accessory;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * AccessoryDevice
 *
 */
public interface AccessoryDevice extends IInterface {
    /**
     * Invokes check device.
     *
     * @param accessoryHubId accessoryHubId.
     * @param channel        channel.
     *
     * @return check device result.
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    boolean checkDevice(String accessoryHubId, int channel) throws RemoteException;

    /**
     * Invokes registerDeviceListener.
     *
     * @param accessoryHubId accessoryHubId.
     * @param channel        channel.
     * @param listener       listener.
     *
     * @return registerDeviceListener result.
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    boolean registerDeviceListener(String accessoryHubId, int channel, AccessoryDeviceListener listener)
            throws RemoteException;

    /**
     * Invokes sendData.
     *
     * @param accessoryHubId accessoryHubId.
     * @param channel        channel.
     * @param bytes          bytes.
     *
     * @return sendData send data result.
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    boolean sendData(String accessoryHubId, byte[] bytes, int channel) throws RemoteException;

    /**
     * Invokes execute.
     *
     * @param action action
     * @param extras extras
     *
     * @return Bundle
     *
     * @throws RemoteException Thrown when the device is unavailable.
     */
    Bundle execute(String action, Bundle extras) throws RemoteException;

    /**
     * Default implementation that does nothing.
     */
    class AccessoryDeviceDefaultImpl implements AccessoryDevice {
        /**
         * Each method of this fallback ignores its arguments and reports failure: false for the
         * three boolean calls, null for execute, and null from asBinder, so it has no binder that
         * could be transacted on.
         */
        @Override
        public boolean checkDevice(String accessoryHubId, int channel) throws RemoteException {
            return false;
        }

        @Override
        public boolean registerDeviceListener(String accessoryHubId, int channel,
                                              com.hihonor.accessory.AccessoryDeviceListener listener)
            throws RemoteException {
            return false;
        }

        @Override
        public boolean sendData(String accessoryHubId, byte[] bytes, int channel) throws RemoteException {
            return false;
        }

        @Override
        public Bundle execute(String action, Bundle extras) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * AccessoryDeviceStub
     */
    abstract class AccessoryDeviceStub extends Binder implements AccessoryDevice {
        /**
         * Transaction codes pick the method on the wire. The proxy and onTransact both use these
         * constants, so a value change must reach both ends of the connection.
         * registerDeviceListener takes the first code and checkDevice the next, so the numbering
         * does not follow the declaration order.
         */
        static final int TRANSACTION_checkDevice = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerDeviceListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * construction
         */
        public AccessoryDeviceStub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on the same binder
            // returns it, which lets asInterface skip the proxy for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The Proxy
         */
        private static class AccessoryDeviceProxy implements AccessoryDevice {
            /**
             * remote remote
             */
            private IBinder remote;

            /**
             * Keeps the binder of the remote stub; every call transacts on it and asBinder hands
             * it back.
             */
            AccessoryDeviceProxy(IBinder remote) {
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
            public boolean checkDevice(String accessoryHubId, int channel) throws RemoteException {
                // Both parcels come from the system pool and are recycled in the finally block, so
                // they are returned even when transact or readException throws.
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    // The token goes first because the stub's onTransact checks it with
                    // enforceInterface before it reads any argument.
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(accessoryHubId);
                    dataParcel.writeInt(channel);
                    // Flags 0 makes this a blocking call that waits until the stub has filled the
                    // reply parcel.
                    remote.transact(TRANSACTION_checkDevice, dataParcel, replyParcel, 0);
                    // Rethrows an exception the stub wrote in place of writeNoException; otherwise
                    // it consumes the no-exception marker so the next read is the result.
                    replyParcel.readException();
                    int _result = replyParcel.readInt();
                    // The stub writes 1 for true and 0 for false; any nonzero value is read as
                    // true.
                    return _result != 0;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public boolean registerDeviceListener(String accessoryHubId, int channel,
                                                  com.hihonor.accessory.AccessoryDeviceListener listener)
                throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(accessoryHubId);
                    dataParcel.writeInt(channel);
                    // Sends the listener's binder so the service can call back into this process;
                    // on the other end onTransact wraps it again through
                    // AccessoryDeviceListenerStub.asInterface.
                    dataParcel.writeStrongInterface(listener);
                    remote.transact(TRANSACTION_registerDeviceListener, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    int _result = replyParcel.readInt();
                    return _result != 0;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public boolean sendData(String accessoryHubId, byte[] bytes, int channel) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(accessoryHubId);
                    // Here the byte array goes before the channel, unlike in checkDevice and
                    // registerDeviceListener; onTransact reads in this same order, so both must
                    // change together.
                    dataParcel.writeByteArray(bytes);
                    dataParcel.writeInt(channel);
                    remote.transact(TRANSACTION_sendData, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    int _result = replyParcel.readInt();
                    return _result != 0;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public Bundle execute(String action, Bundle extras) throws RemoteException {
                Parcel dataParcel = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(DESCRIPTOR);
                    dataParcel.writeString(action);
                    // Flag 0 marks an argument write; ParcelHelper puts a 1 or 0 presence marker
                    // first, so a null extras arrives as null.
                    ParcelHelper.writeNullableParcelable(dataParcel, extras, 0);
                    remote.transact(TRANSACTION_execute, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    // Reads the presence marker, then either rebuilds the Bundle with
                    // Bundle.CREATOR or returns null when the stub's execute returned null.
                    return (Bundle) ParcelHelper.readNullableParcelable(replyParcel, Bundle.CREATOR);
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }
        }

        /**
         * asInterface
         *
         * @param obj obj.
         *
         * @return AccessoryDevice
         */
        public static AccessoryDevice asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // In the same process the binder returns the attached stub, so calls go straight to it
            // with no parcels; the instanceof check sends any other object registered under this
            // descriptor to the proxy path instead.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof AccessoryDevice) {
                return (AccessoryDevice) iInterface;
            }
            // A remote binder, or a local object of another type, is wrapped in a proxy that packs
            // every call into parcels.
            return new AccessoryDeviceStub.AccessoryDeviceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel dataParcel, Parcel replyParcel, int flags) throws RemoteException {
            // Only codes in the application call range carry the interface token; system codes
            // such as INTERFACE_TRANSACTION lie outside it and are not checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                dataParcel.enforceInterface(DESCRIPTOR);
            }
            // Answers the framework's query for the interface name with the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                replyParcel.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerDeviceListener:
                    String accessoryHubId;
                    // Arguments are read in exactly the order the proxy wrote them: hub id,
                    // channel, then the listener binder.
                    accessoryHubId = dataParcel.readString();
                    int channelCode = dataParcel.readInt();
                    AccessoryDeviceListener listener;
                    // A null binder gives a null listener, which is passed to the implementation
                    // unchanged.
                    listener = AccessoryDeviceListener.AccessoryDeviceListenerStub.asInterface(dataParcel.readStrongBinder());
                    boolean registerResult = registerDeviceListener(accessoryHubId, channelCode, listener);
                    // writeNoException must come before the result so the proxy's readException
                    // consumes the marker before its readInt.
                    replyParcel.writeNoException();
                    replyParcel.writeInt(registerResult ? 1 : 0);
                    break;
                case TRANSACTION_checkDevice:
                    String accessoryHubIdCode = dataParcel.readString();
                    int codes = dataParcel.readInt();
                    boolean checkResult = checkDevice(accessoryHubIdCode, codes);
                    replyParcel.writeNoException();
                    replyParcel.writeInt(checkResult ? 1 : 0);
                    break;
                case TRANSACTION_sendData:
                    String accessoryHubIdSend = dataParcel.readString();
                    // createByteArray returns a new array, or null when the proxy wrote a null
                    // array.
                    byte[] bytes = dataParcel.createByteArray();
                    int channelCodeSend = dataParcel.readInt();
                    boolean sendDataResult = sendData(accessoryHubIdSend, bytes, channelCodeSend);
                    replyParcel.writeNoException();
                    replyParcel.writeInt(sendDataResult ? 1 : 0);
                    break;
                case TRANSACTION_execute:
                    String requestCode;
                    Bundle bundle;
                    requestCode = dataParcel.readString();
                    bundle = (Bundle) ParcelHelper.readNullableParcelable(dataParcel, Bundle.CREATOR);
                    Bundle result = execute(requestCode, bundle);
                    replyParcel.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a
                    // return value; a null result goes out as a single 0 marker.
                    ParcelHelper.writeNullableParcelable(replyParcel, result, 1);
                    break;
                default:
                    // Unknown codes go to Binder's default handling, which serves the framework's
                    // other system transactions and returns false for codes it does not know.
                    return super.onTransact(code, dataParcel, replyParcel, flags);
            }
            return true;
        }
    }

    /**
     * ParcelHelper
     */
    class ParcelHelper {
        /**
         * Reads the int marker that writeParcelable wrote: 0 means null with nothing after it, and
         * any nonzero value means the object's fields follow for creator to rebuild.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 and then the object's own fields, or only 0 for null; value is passed to
         * writeToParcel as its flags. Example: a null Bundle costs one int, 0, on the wire.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int value) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, value);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Raw-typed wrapper so callers can pass Bundle.CREATOR and cast the Object result to
         * Bundle.
         */
        static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelable(parcel, creator);
        }

        static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int value) {
            writeParcelable(parcel, parcelable, value);
        }
    }

    /**
     * Interface token written at the start of every call and checked by the stub; it is also the
     * name returned for INTERFACE_TRANSACTION, so both processes must use the same string.
     */
    String DESCRIPTOR = "com.hihonor.accessory.IAccessoryDevice";
}
