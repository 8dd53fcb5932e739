/*
 * Carries a cancel callback across processes: a stub decodes the two transaction codes and a proxy
 * encodes them. The side that receives a CancelCallback through asInterface calls
 * onCancelUpdateResult on it to deliver the result. Both the proxy and the stub encode the success
 * flag as an int. getVersion returns an int through a reply parcel whose layout is the
 * writeNoException marker followed by the value.
 */
package com.hihonor.dorreno.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for the result of a cancel request. getVersion blocks for a reply; onCancelUpdateResult is
 * one-way.
 */
public interface CancelCallback extends IInterface {
    /**
     * The proxy writes this token and the stub enforces it, so both sides must use exactly this
     * string.
     */
    public static final String DESCRIPTOR = "com.hihonor.dorreno.callback.IDorreNoCancelCallback";

    int getVersion() throws RemoteException;
    void onCancelUpdateResult(boolean success, String message) throws RemoteException;
    abstract class DorreNoCancelCallbackStub extends Binder implements CancelCallback {
        /**
         * Code 1 carries getVersion and code 2 carries onCancelUpdateResult. The proxy sends each
         * method under the same code the stub dispatches on.
         */
        static final int TRANSACTION_getCancelCode = 1;
        static final int TRANSACTION_onCancelled = 2;

        public DorreNoCancelCallbackStub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it is in this process, and
         * otherwise a proxy around the binder.
         */
        public static CancelCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof CancelCallback) {
                return (CancelCallback) iin;
            }
            return new DorreNoCancelCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION carry no token, so only application codes
            // are checked.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                // Code 1 calls getVersion, then writes the exception marker before the int, the
                // order the proxy reads them.
                case TRANSACTION_getCancelCode:
                    int cancelCode = getVersion();
                    reply.writeNoException();
                    reply.writeInt(cancelCode);
                    return true;

                case TRANSACTION_onCancelled: {
                    // The flag arrives as an int, and any non-zero value reads as true. The proxy
                    // writes 1 for true and 0 for false.
                    boolean success = data.readInt() != 0;
                    String message = data.readString();
                    onCancelUpdateResult(success, message);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // 客户端 Proxy
        private static class DorreNoCancelCallbackProxy implements CancelCallback {
            private IBinder remote;
            DorreNoCancelCallbackProxy(IBinder remote) { this.remote = remote; }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 blocks until the stub has written the reply.
                    remote.transact(TRANSACTION_getCancelCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancelUpdateResult(boolean success, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Parcel has no boolean field here, so true becomes 1 and false becomes 0.
                    data.writeInt(success ? 1 : 0);
                    data.writeString(message);
                    // One-way send: no reply parcel is passed, and the call does not wait for the
                    // stub.
                    remote.transact(TRANSACTION_onCancelled, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() { return remote; }

            public String getInterfaceDescriptor() { return DESCRIPTOR; }
        }
    }
// 默认空实现类
class DorreNoCancelCallbackDefault implements CancelCallback {
    @Override public void onCancelUpdateResult(boolean success, String message) throws RemoteException {}
    /**
     * Returns 0 and does nothing on onCancelUpdateResult.
     */
    @Override public int getVersion() throws RemoteException { return 0; }
    
    /**
     * No binder backs this object, so writing it into a parcel would send a null binder.
     */
    @Override public IBinder asBinder() {
            return null;
        }
}
}
