/*
 * Defines a Binder callback that the install service uses to report accessory results and
 * connection events, and to ask one yes/no question. Stub.asInterface turns an IBinder into a
 * callback. In the same process it returns the Stub itself. Across processes it returns a Proxy
 * that packs the arguments into a Parcel and transacts. Stub.onTransact reads that Parcel back in
 * the same order and calls the abstract methods, so Proxy.call and onTransact must change
 * together.
 */
package com.hihonor.accessory.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;

/**
 * Binder callback through which the install service reports accessory events to the updater
 * (see CommunicationCallbackWrap for what each method carries).
 */
public interface AccCommunicationCallback extends IInterface {
    /**
     * The Proxy writes this string as the interface token and the Stub checks it with
     * enforceInterface, so both ends must hold the same value or every call fails.
     */
    String DESCRIPTOR = "com.hihonor.accessory.install.AccCommunicationCallback";

    void onSuccess(String macHash) throws RemoteException;

    void onFailure(String macHash) throws RemoteException;

    /**
     * This is the only call that returns a value: the Stub writes it as an int after the exception
     * header, and the Proxy treats any nonzero int as true.
     */
    boolean isSupported() throws RemoteException;

    /**
     * The boolean travels as an int placed after the parceled AccessoryInfo.
     */
    void onConnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) throws RemoteException;

    void onDisconnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) throws RemoteException;

    void onEvent(String deviceMacHash, String deviceName, String category, String deviceSubModelId)
            throws RemoteException;

    void onCancel(String deviceMacHash) throws RemoteException;

    void onComplete(String errorInfo) throws RemoteException;

    void onError(String macHash) throws RemoteException;

    /**
     * Binder stub in the generated shape. Codes follow the declaration order above.
     */
    abstract class Stub extends Binder implements AccCommunicationCallback {
        /**
         * Each transaction code is FIRST plus the method's index, from 0 to 8.
         */
        private static final int FIRST = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so they skip the Proxy and its parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static AccCommunicationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process yields its local implementation directly, a remote one gets
            // wrapped in a Proxy, and a null binder returns null above.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccCommunicationCallback) {
                return (AccCommunicationCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query and is answered without an
            // interface token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST..FIRST+8 go to Binder's default handling, which leaves the
            // switch's default branch only index 8, onError.
            if (code < FIRST || code > FIRST + 8) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST) {
                case 0:
                    onSuccess(data.readString());
                    break;
                case 1:
                    onFailure(data.readString());
                    break;
                case 2:
                    // isSupported returns here so that its int follows the exception header; every
                    // other case falls through to the shared writeNoException below.
                    boolean supported = isSupported();
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case 3:
                    // Reads the presence marker and the AccessoryInfo first, then the boolean int,
                    // in the order Proxy.call wrote them; for example 1, info fields, 1 becomes
                    // onConnected(info, true).
                    onConnected(readInfo(data), data.readInt() != 0);
                    break;
                case 4:
                    onDisconnected(readInfo(data), data.readInt() != 0);
                    break;
                case 5:
                    onEvent(data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case 6:
                    onCancel(data.readString());
                    break;
                case 7:
                    onComplete(data.readString());
                    break;
                default:
                    onError(data.readString());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static AccessoryInfo readInfo(Parcel data) {
            // A zero marker means the sender passed null, so no AccessoryInfo bytes follow and
            // null is handed on.
            return data.readInt() != 0 ? AccessoryInfo.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements AccCommunicationCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder lets this callback be passed on again or compared
                // against the remote object.
                return remote;
            }

            @Override
            public void onSuccess(String macHash) throws RemoteException {
                // Each proxy method passes its own index, which must equal the matching case
                // number in onTransact.
                call(0, macHash);
            }

            @Override
            public void onFailure(String macHash) throws RemoteException {
                call(1, macHash);
            }

            @Override
            public boolean isSupported() throws RemoteException {
                // True only when the remote wrote a nonzero int; a reply with no int also gives 0,
                // which reads as false.
                return call(2) != 0;
            }

            @Override
            public void onConnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) throws RemoteException {
                call(3, accessoryInfo, isUpdateDevice);
            }

            @Override
            public void onDisconnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice)
                    throws RemoteException {
                call(4, accessoryInfo, isUpdateDevice);
            }

            @Override
            public void onEvent(String deviceMacHash, String deviceName, String category,
                    String deviceSubModelId) throws RemoteException {
                call(5, deviceMacHash, deviceName, category, deviceSubModelId);
            }

            @Override
            public void onCancel(String deviceMacHash) throws RemoteException {
                call(6, deviceMacHash);
            }

            @Override
            public void onComplete(String errorInfo) throws RemoteException {
                call(7, errorInfo);
            }

            @Override
            public void onError(String macHash) throws RemoteException {
                call(8, macHash);
            }

            /**
             * Writes the arguments in order (strings, an AccessoryInfo with a presence marker,
             * booleans as ints) and returns the int reply, 0 when there is none.
             */
            private int call(int index, Object... args) throws RemoteException {
                // The parcels come from a pool and are given back in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof Boolean) {
                            // Booleans are checked before the String cast fallback, which would
                            // throw on them.
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else if (arg instanceof AccessoryInfo) {
                            data.writeInt(1);
                            ((AccessoryInfo) arg).writeToParcel(data, 0);
                        } else if (arg == null && index >= 3 && index <= 4) {
                            // For indexes 3 and 4 a null argument can only be the AccessoryInfo,
                            // so it goes as a zero presence marker that readInfo turns back into
                            // null; at other indexes a null goes through writeString as a null
                            // string.
                            data.writeInt(0);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flag 0 makes the call blocking: it returns only after the Stub has run the
                    // method and filled the reply.
                    remote.transact(FIRST + index, data, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply header.
                    reply.readException();
                    // For void methods the reply holds only the header that readException
                    // consumed, so fewer than 4 bytes remain and 0 is returned; only isSupported
                    // leaves an int to read.
                    return reply.dataAvail() >= 4 ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
