/*
 * Defines a one-call Binder interface, getVersion, in the standard AIDL shape. Stub is the service
 * side: it turns incoming transaction 1 into a getVersion call and writes the int reply. The
 * nested Proxy is the client side: it marshals the same call into a Parcel and reads the reply
 * back. asInterface picks between them, returning the local object when the binder lives in this
 * process and a Proxy otherwise. DefaultImpl answers 0 and has no binder.
 */
package com.hihonor.hwhf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HwhfService extends IInterface {
	/**
	 * Interface token written by Proxy and checked by Stub; both sides must use the same string or
	 * enforceInterface rejects the call.
	 */
	String DESCRIPTOR = "com.hihonor.hwhf.IHwhfService";

	int getVersion() throws RemoteException;

	public static class DefaultImpl implements HwhfService {
		@Override
		public int getVersion() throws RemoteException {
			return 0;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	public static abstract class Stub extends Binder implements HwhfService {

		static final int TRANSACTION_getVersion = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static HwhfService asInterface(IBinder binder) {
			if (binder == null) return null;

			IInterface in = binder.queryLocalInterface(DESCRIPTOR);
			if (in != null && in instanceof HwhfService) {
				return (HwhfService) in;
			}
			return new HwhfService.Stub.Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only user-defined codes carry an interface token, so system codes such as
			// INTERFACE_TRANSACTION must skip enforceInterface.
			if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case TRANSACTION_getVersion:
					int version = getVersion();
					reply.writeNoException();
					reply.writeInt(version);
					return true;
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements HwhfService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public int getVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
					// Reads in the same order Stub writes, writeNoException then writeInt, so any
					// service-side exception is rethrown before the int is read.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
