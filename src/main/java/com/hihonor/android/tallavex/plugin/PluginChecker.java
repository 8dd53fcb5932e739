/*
 * Binder stub for the plugin check interface. onTransact reads each call's arguments in a fixed
 * order, hands them to the abstract checkByNames or getChangeLogs, and writes the reply.
 * Subclasses implement those two methods, and getPluginChecker exposes the single binder created
 * along with the object.
 */
package com.hihonor.android.tallavex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.app.pluginmanager.AppPluginInfo;
import com.hihonor.android.app.pluginmanager.PluginInfoQuery;
import com.hihonor.android.app.pluginmanager.PluginUpdateGetChangeLogCallback;

import java.util.List;

/**
 * Plugin check service given to the plugin manager: checkByNames (code 1, answers a task id) and
 * getChangeLogs (code 2). getPluginChecker is the binder PluginService hands out.
 */
public abstract class PluginChecker {
    /**
     * Interface token that callers must write first; enforceInterface rejects a transaction
     * carrying another token.
     */
    public static final String DESCRIPTOR = "com.hihonor.android.tallavex.plugin.PluginChecker";

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                // The token is checked before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // The read order must match the caller's write order exactly: the query list, then
                // the callback binder.
                List<PluginInfoQuery> queries = data.createTypedArrayList(PluginInfoQuery.CREATOR);
                int taskId = checkByNames(queries, PluginCheckerCallback.Stub.asInterface(data.readStrongBinder()));
                // The no-exception header goes before the task id, because the caller reads the
                // header first.
                reply.writeNoException();
                reply.writeInt(taskId);
                return true;
            }
            if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                // Read order: package name, plugin list, language, country, then the callback
                // binder.
                String packageName = data.readString();
                List<AppPluginInfo> plugins = data.createTypedArrayList(AppPluginInfo.CREATOR);
                String language = data.readString();
                String country = data.readString();
                getChangeLogs(packageName, plugins, language, country,
                        PluginUpdateGetChangeLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                // The reply carries only the no-exception header; results go back through the
                // callback.
                return true;
            }
            // Other codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    };

    public abstract int checkByNames(List<PluginInfoQuery> queryPlugins, PluginCheckerCallback callback);

    public abstract void getChangeLogs(String packageName, List<AppPluginInfo> pluginInfos, String language,
            String country, PluginUpdateGetChangeLogCallback changeLogCallback);

    public IBinder getPluginChecker() {
        return binder;
    }
}
