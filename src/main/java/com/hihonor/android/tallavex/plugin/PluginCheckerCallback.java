/*
 * Sends plugin check results to a callback in another process. Stub.asInterface wraps a binder
 * received from the plugin manager. When the binder lives in this process and is registered under
 * DESCRIPTOR, it returns that object directly. Otherwise it returns a proxy that parcels each call
 * and sends it one-way, so the sender never waits for or reads a reply.
 */
package com.hihonor.android.tallavex.plugin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.app.pluginmanager.AppPluginInfo;

import java.util.List;
import java.util.Map;

/**
 * The plugin manager's callback for checkByNames: the plugin updates found, by app package.
 */
public interface PluginCheckerCallback extends IInterface {
    /**
     * Written as the interface token of every call, and the receiver checks it, so it must equal
     * the name the callback's owner registered.
     */
    String DESCRIPTOR = "com.hihonor.android.tallavex.plugin.PluginCheckerCallback";

    void onCheckResult(int taskId, int status, Map<String, List<AppPluginInfo>> result) throws RemoteException;

    /**
     * Client-side helper: gives the callback behind a binder received from the plugin manager.
     */
    final class Stub {
        private Stub() {
        }

        public static PluginCheckerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in this process answers with its own object, which is then called directly
            // with no parcelling at all.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginCheckerCallback) {
                return (PluginCheckerCallback) local;
            }
            return new PluginCheckerCallback() {
                @Override
                public void onCheckResult(int taskId, int status, Map<String, List<AppPluginInfo>> result)
                        throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(taskId);
                        data.writeInt(status);
                        // Fields go in the order taskId, status, result, and the receiver must
                        // read them in that same order.
                        data.writeMap(result);
                        // FLAG_ONEWAY with a null reply parcel means transact returns without
                        // waiting for the callee, and no result or callee exception comes back.
                        obj.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        // Recycled in finally, so the pooled parcel goes back even when writing or
                        // transact throws.
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return obj;
                }
            };
        }
    }
}
