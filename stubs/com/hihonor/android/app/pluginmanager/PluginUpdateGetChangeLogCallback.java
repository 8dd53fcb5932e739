// Stand-in for the phone vendor's plugin manager change-log callback (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Receives the change logs asked for with getChangeLogs.
 */
public interface PluginUpdateGetChangeLogCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.android.app.pluginmanager.PluginUpdateGetChangeLogCallback";

    void onResult(List<PluginUpdateChangeLogResultInfo> results) throws RemoteException;

    /**
     * Binder of a receiving client; asInterface gives a proxy for a remote one.
     */
    abstract class Stub extends Binder implements PluginUpdateGetChangeLogCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginUpdateGetChangeLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginUpdateGetChangeLogCallback) {
                return (PluginUpdateGetChangeLogCallback) local;
            }
            return new PluginUpdateGetChangeLogCallback() {
                @Override
                public void onResult(List<PluginUpdateChangeLogResultInfo> results) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeTypedList(results);
                        obj.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.createTypedArrayList(PluginUpdateChangeLogResultInfo.CREATOR));
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
