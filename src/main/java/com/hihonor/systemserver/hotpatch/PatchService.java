/*
 * Defines a Binder interface for reading patch state and registering result callbacks across
 * processes, together with its client and service sides. A caller turns a service IBinder into a
 * PatchService with PatchServiceStub.asInterface. That gives back the local object when it lives
 * in the same process, or a PatchServiceProxy otherwise. Each proxy method writes the interface
 * token and its arguments into a Parcel, sends a numbered transaction and reads the reply. On the
 * service side, onTransact checks the token, maps the number to the matching abstract method and
 * writes an exception header followed by the result. Both sides must agree on the transaction
 * numbers and the descriptor string.
 */
package com.hihonor.systemserver.hotpatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every method may cross a process boundary, so each can throw RemoteException and callers must
 * handle it.
 */
public interface PatchService extends IInterface {

    void registerCallback(PatchServiceCallBack patchServiceCallBack) throws RemoteException;

    void unregisterCallback(PatchServiceCallBack patchServiceCallBack) throws RemoteException;

    String getPatchVersion() throws RemoteException;

    int getPatchStatus() throws RemoteException;

    int getVersionCode() throws RemoteException;

    String getPatchPath() throws RemoteException;

    /**
     * The map travels as an untyped Parcel map and the proxy rebuilds it as a HashMap, so its keys
     * and values must be types that Parcel can write.
     */
    Map getPatchInfoMap() throws RemoteException;

    String getPatchName() throws RemoteException;

    abstract class PatchServiceStub extends Binder implements PatchService {
        /**
         * These codes are the wire contract between proxy and stub, and they do not follow
         * declaration order; changing a value on only one side sends calls to the wrong method.
         */
        static final int TRANSACTION_getPatchStatus = 1;
        static final int TRANSACTION_getPatchInfoMap = 2;
        static final int TRANSACTION_unregisterCallback = 3;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_getPatchVersion = 5;
        static final int TRANSACTION_getVersionCode = 6;
        static final int TRANSACTION_getPatchPath = 7;
        static final int TRANSACTION_getPatchName = 8;

        public PatchServiceStub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, which
            // is how asInterface hands it straight to callers in the same process.
            attachInterface(this, "com.hihonor.systemserver.hotpatch.IPatchService");
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local object when the binder is
         * in this process and implements PatchService, which skips parceling, or else a new proxy
         * that forwards every call over the binder.
         */
        public static PatchService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.systemserver.hotpatch.IPatchService");
            if (queryLocalInterface != null && (queryLocalInterface instanceof PatchService)) {
                return (PatchService) queryLocalInterface;
            }
            return new PatchServiceProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.hihonor.systemserver.hotpatch.IPatchService";
            // Codes from 1 up to IBinder.LAST_CALL_TRANSACTION are user calls, so the caller's
            // interface token is checked before any dispatch; a mismatched token throws instead of
            // running a method.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(str);
            }
            // interface transaction: reply with the descriptor
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            } else if (i == 1) {
                int patchStatus = getPatchStatus();
                // writeNoException must come before the result because the proxy calls
                // readException before it reads the value; every branch keeps this order.
                parcel2.writeNoException();
                parcel2.writeInt(patchStatus);
                return true;
            } else if (i == 2) {
                Map patchInfoMap = getPatchInfoMap();
                parcel2.writeNoException();
                parcel2.writeMap(patchInfoMap);
                return true;
            } else if (i == 3) {
                // asInterface turns the incoming binder back into a callback, so a null binder
                // arrives as a null callback and a binder from another process arrives as a
                // callback proxy.
                unregisterCallback(PatchServiceCallBack.PatchServiceCallBackStub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            } else if (i == 4) {
                registerCallback(PatchServiceCallBack.PatchServiceCallBackStub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            } else if (i == 5) {
                String patchVersion = getPatchVersion();
                parcel2.writeNoException();
                parcel2.writeString(patchVersion);
                return true;
            } else if (i == 6) {
                int versionCode = getVersionCode();
                parcel2.writeNoException();
                parcel2.writeInt(versionCode);
                return true;
            } else if (i == 7) {
                String patchPath = getPatchPath();
                parcel2.writeNoException();
                parcel2.writeString(patchPath);
                return true;
            } else if (i == 8) {
                String patchName = getPatchName();
                parcel2.writeNoException();
                parcel2.writeString(patchName);
                return true;
            } else {
                // Any other code is left to Binder's default handling.
                return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class PatchServiceProxy implements PatchService {
            /**
             * The service binder that every call is sent on; the proxy keeps no other state.
             */
            private IBinder mRemote;

            PatchServiceProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getPatchVersion() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call that blocks the calling thread until the
                    // service replies.
                    mRemote.transact(TRANSACTION_getPatchVersion, obtain, obtain2, 0);
                    // Rethrows an exception the service wrote into its reply, before the result is
                    // read.
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    // The reply is recycled before the request, and both are recycled in finally
                    // so they go back to the pool even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int getPatchStatus() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPatchStatus, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public Map getPatchInfoMap() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPatchInfoMap, obtain, obtain2, 0);
                    obtain2.readException();
                    // readHashMap needs a class loader to rebuild values; the proxy's own loader
                    // is used, so the value classes must be visible to it.
                    return obtain2.readHashMap(getClass().getClassLoader());
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void registerCallback(PatchServiceCallBack patchServiceCallBack) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                String str = DESCRIPTOR;
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(str);
                    // The callback is sent as a binder so the service can call back into this
                    // process; unregister must pass the same callback object so the service side
                    // receives the same binder it got at registration.
                    obtain.writeStrongInterface(patchServiceCallBack);
                    mRemote.transact(TRANSACTION_registerCallback, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void unregisterCallback(PatchServiceCallBack patchServiceCallBack) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                String str = DESCRIPTOR;
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(str);
                    obtain.writeStrongInterface(patchServiceCallBack);
                    mRemote.transact(TRANSACTION_unregisterCallback, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int getVersionCode() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersionCode, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String getPatchPath() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPatchPath, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String getPatchName() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // 8 is TRANSACTION_getPatchName, the code that onTransact maps to
                    // getPatchName.
                    mRemote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * Does nothing and answers every query with null or 0; asBinder is null, so it has no binder
     * to send to another process.
     */
    class PatchServiceEmptyImpl implements PatchService {

        public IBinder asBinder() {
            return null;
        }

        public void registerCallback(PatchServiceCallBack patchServiceCallBack) throws RemoteException {

        }

        public void unregisterCallback(PatchServiceCallBack patchServiceCallBack) throws RemoteException {

        }

        public String getPatchVersion() throws RemoteException {
            return null;
        }

        public int getPatchStatus() throws RemoteException {
            return 0;
        }

        public int getVersionCode() throws RemoteException {
            return 0;
        }

        public String getPatchPath() throws RemoteException {
            return null;
        }

        public Map getPatchInfoMap() throws RemoteException {
            return null;
        }

        public String getPatchName() throws RemoteException {
            return null;
        }
    }

    /**
     * Written by the proxy as the interface token and checked by onTransact; it must equal the
     * string the stub attaches and looks up, or calls are rejected.
     */
    String DESCRIPTOR = "com.hihonor.systemserver.hotpatch.IPatchService";


}
