/*
 * Carries a search callback across processes using the same stub and proxy pattern as the other
 * callbacks. The search and start-search calls receive this callback as a binder and rebuild it
 * through asInterface. getVersion blocks for an int in a reply parcel. onSearchResult sends two
 * ints and a string one-way, in an order that the stub reads back unchanged.
 */
package com.hihonor.dorreno.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for a search result. getVersion blocks for a reply; onSearchResult is one-way.
 */
public interface SearchCallback extends IInterface {
/**
 * The proxy writes this token and the stub enforces it, so both sides must use exactly this
 * string.
 */
public static final String DESCRIPTOR = "com.hihonor.dorreno.callback.IDorreNoSearchCallback";

int getVersion() throws RemoteException;
void onSearchResult(int resultCode, int errorCode, String errorDesc) throws RemoteException;

// 服务端 Stub
abstract class DorreNoSearchCallbackStub extends Binder implements SearchCallback {
    /**
     * Code 1 carries getVersion and code 2 carries onSearchResult, in both proxy and stub.
     */
    static final int TRANSACTION_getResultCount = 1;
    static final int TRANSACTION_onResult = 2;

    public DorreNoSearchCallbackStub() {
        // Registering under DESCRIPTOR lets asInterface return this object directly to callers in
        // the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local object when it is in this process, and otherwise a
     * proxy around the binder.
     */
    public static SearchCallback asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof SearchCallback) {
            return (SearchCallback) iin;
        }
        return new DorreNoSearchCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() { return this; }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // System codes such as INTERFACE_TRANSACTION carry no token, so only application codes are
        // checked.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Writes the exception marker and then getVersion's value, the order the proxy reads
            // them.
            case TRANSACTION_getResultCount:
                int count = getVersion();
                reply.writeNoException();
                reply.writeInt(count);
                return true;
            // Reads the result code, the error code, and then the description, exactly as the
            // proxy writes them. Swapping the two int reads would swap the values silently.
            case TRANSACTION_onResult: {
                int resultCode = data.readInt();
                int errorCode = data.readInt();
                String errorDesc = data.readString();
                onSearchResult(resultCode, errorCode, errorDesc);
                return true;
            }
        }
        // Codes not matched above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    // 客户端 Proxy
    private static class DorreNoSearchCallbackProxy implements SearchCallback {
        private IBinder remote;
        DorreNoSearchCallbackProxy(IBinder remote) { this.remote = remote; }

        @Override
        public IBinder asBinder() { return remote; }

        @Override
        public int getVersion() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Flag 0 blocks until the stub has written the reply.
                remote.transact(TRANSACTION_getResultCount, data, reply, 0);
                // Rethrows any exception the stub marked. On success, it moves past the marker to
                // the int.
                reply.readException();
                return reply.readInt();
            } finally {
                // Both parcels return to the pool even if transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onSearchResult(int resultCode, int errorCode, String errorDesc) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(resultCode);
                data.writeInt(errorCode);
                data.writeString(errorDesc);
                // One-way send: no reply parcel is passed, and the call does not wait for the
                // stub.
                remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        public String getInterfaceDescriptor() { return DESCRIPTOR; }
    }
}
// 默认空实现类
class DorreNoSearchCallbackDefault implements SearchCallback {
    /**
     * Returns 0 and ignores search results.
     */
    @Override public int getVersion() throws RemoteException { return 0; }
    @Override public void onSearchResult(int resultCode, int errorCode, String errorDesc) throws RemoteException {}

    /**
     * No binder backs this object, so writing it into a parcel would send a null binder.
     */
    @Override public IBinder asBinder() {
        return null;
    }
}
}
