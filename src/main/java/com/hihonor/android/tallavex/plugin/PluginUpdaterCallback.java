/*
 * Lets install and uninstall tasks report status and progress to a callback in another process.
 * Stub.asInterface returns the local object when the binder lives in this process. Otherwise it
 * returns a proxy whose two methods both go through send: onStatus as code 1 and onProgress as
 * code 2. Every call is one-way, so a slow or busy receiver never blocks the sender.
 */
package com.hihonor.android.tallavex.plugin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The plugin manager's callback for install and uninstall tasks: status and progress by task id.
 */
public interface PluginUpdaterCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.android.tallavex.plugin.PluginUpdaterCallback";

    void onStatus(int taskId, int status, String message) throws RemoteException;

    void onProgress(int taskId, int progress) throws RemoteException;

    /**
     * Client-side helper: gives the callback behind a binder received from the plugin manager.
     */
    final class Stub {
        private Stub() {
        }

        public static PluginUpdaterCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginUpdaterCallback) {
                return (PluginUpdaterCallback) local;
            }
            return new PluginUpdaterCallback() {
                @Override
                public void onStatus(int taskId, int status, String message) throws RemoteException {
                    // Status travels in the shared value slot, with the message written after it
                    // when there is one.
                    send(IBinder.FIRST_CALL_TRANSACTION, taskId, status, message);
                }

                @Override
                public void onProgress(int taskId, int progress) throws RemoteException {
                    // Progress uses the value slot and passes no message, so nothing is written
                    // after it.
                    send(IBinder.FIRST_CALL_TRANSACTION + 1, taskId, progress, null);
                }

                // The parcel holds the token, taskId, value and, only when message is non-null,
                // the string. For example, onStatus(7, 2, null) sends the token, 7 and 2 with no
                // string, the same layout as onProgress(7, 2) but under code 1.
                private void send(int code, int taskId, int value, String message) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(taskId);
                        data.writeInt(value);
                        if (message != null) {
                            data.writeString(message);
                        }
                        // One-way with no reply parcel, so this returns without waiting for the
                        // receiver to handle the call.
                        obj.transact(code, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        // Recycled in finally, so the parcel returns to the pool even when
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
