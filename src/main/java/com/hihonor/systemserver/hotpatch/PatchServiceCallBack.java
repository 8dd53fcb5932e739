/*
 * Defines the one-method callback through which a patch result code is delivered to a registered
 * client across processes. The client extends PatchServiceCallBackStub and passes it to
 * PatchService.registerCallback. The service side holds a PatchServiceCallBackProxy built by
 * asInterface; its onPatchResult writes the token and the int, sends transaction 1 and waits for
 * the reply. The stub's onTransact checks the token, reads the int and calls the client's
 * onPatchResult.
 */
package com.hihonor.systemserver.hotpatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PatchServiceCallBack extends IInterface {

    void onPatchResult(int i) throws RemoteException;

    abstract class PatchServiceCallBackStub extends Binder implements PatchServiceCallBack {
        static final int TRANSACTION_onPatchResult = 1;

        public PatchServiceCallBackStub() {
            attachInterface(this, "com.hihonor.systemserver.hotpatch.IPatchServiceCallBack");
        }

        /**
         * Uses the same lookup as PatchService: null for a null binder, the local stub when it is
         * in this process, and a new proxy otherwise.
         */
        public static PatchServiceCallBack asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.systemserver.hotpatch.IPatchServiceCallBack");
            if (queryLocalInterface != null && (queryLocalInterface instanceof PatchServiceCallBack)) {
                return (PatchServiceCallBack) queryLocalInterface;
            }
            return new PatchServiceCallBackProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = "com.hihonor.systemserver.hotpatch.IPatchServiceCallBack";
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(str);
            }
            // interface transaction: reply with the descriptor
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // The int is read in the order the proxy wrote it, directly after the interface
                // token.
                onPatchResult(parcel.readInt());
                parcel2.writeNoException();
                return true;
            }
        }

        private static class PatchServiceCallBackProxy implements PatchServiceCallBack {
            private IBinder mRemote;

            PatchServiceCallBackProxy(IBinder iBinder) {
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
            public void onPatchResult(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(i);
                    // Code 1 is TRANSACTION_onPatchResult; flags 0 makes the sending thread wait
                    // until the client's onPatchResult returns and its reply comes back.
                    mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    class PatchServiceCallBackEmptyImpl implements PatchServiceCallBack {

        public IBinder asBinder() {
            return null;
        }

        public void onPatchResult(int i) throws RemoteException {

        }
    }

    String DESCRIPTOR = "com.hihonor.systemserver.hotpatch.IPatchServiceCallBack";

}
