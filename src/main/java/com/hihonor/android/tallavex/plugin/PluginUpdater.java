/*
 * Serves install, uninstall and cancel requests that arrive over binder, and passes them to the
 * subclass's abstract methods. The single Binder field decodes each transaction by its code and
 * calls the matching method. It then writes the no-exception header and, for install and
 * unInstall, the task id they return. Received callback binders are wrapped with
 * PluginUpdaterCallback.Stub.asInterface before they reach the subclass.
 */
package com.hihonor.android.tallavex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.app.pluginmanager.PluginInstallParam;

/**
 * Plugin update service given to the plugin manager: install (code 1, answers a task id),
 * unInstall (code 2, answers a task id) and cancel (code 3). getPluginUpdater is the binder
 * PluginService hands out.
 */
public abstract class PluginUpdater {
    public static final String DESCRIPTOR = "com.hihonor.android.tallavex.plugin.PluginUpdater";

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // FIRST_CALL_TRANSACTION is 1, so only codes 1 to 3 are handled here. Every other
            // code, including the system's own ones, goes to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            if (code == FIRST_CALL_TRANSACTION) {
                // A leading int says whether a param was parcelled: 0 gives null, and any other
                // value means a PluginInstallParam follows.
                PluginInstallParam param = data.readInt() != 0 ? PluginInstallParam.CREATOR.createFromParcel(data) : null;
                // The callback binder is read after the param, so callers must write them in that
                // order. A null binder gives a null callback.
                int taskId = install(param, PluginUpdaterCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(taskId);
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                String packageName = data.readString();
                String itemId = data.readString();
                int versionCode = data.readInt();
                // Reads packageName, itemId, versionCode and then the callback binder, in exactly
                // that order.
                int taskId = unInstall(packageName, itemId, versionCode,
                        PluginUpdaterCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(taskId);
            } else {
                // Code 3 reads only the task id, and the reply carries just the no-exception
                // header.
                cancel(data.readInt());
                reply.writeNoException();
            }
            return true;
        }
    };

    public abstract int install(PluginInstallParam params, PluginUpdaterCallback callback);

    public abstract int unInstall(String packageName, String itemId, int versionCode, PluginUpdaterCallback callback);

    public abstract void cancel(int taskId);

    public IBinder getPluginUpdater() {
        return binder;
    }
}
