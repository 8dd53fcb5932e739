/*
 * Defines a Binder IPC contract for a data-update service and both ends of its transport. Clients
 * can read a version number, query, check or search package updates, download change-log files,
 * query or watch tasks, report results, and manage subscriptions and stored configuration.
 * Stub.asInterface returns either the local Stub, so calls stay in-process, or a Proxy. The Proxy
 * writes each call's arguments into a Parcel in a fixed order and sends it under a numeric
 * transaction code. Stub.onTransact reads the arguments back in the same order and calls the
 * implementation. Callbacks travel as binder objects that the service can call later; watchTasks,
 * notifyNewVersions and searchUpdates are sent one-way, and getVersion, updateSwitch,
 * getSubscriptions and getConfig return their value in the reply.
 */
package com.hihonor.dataupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.dataupdate.callback.ChangeLogCallback;
import com.hihonor.dataupdate.callback.CheckCallback;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.callback.SearchCallback;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;

import java.util.List;

/**
 * 数据智能更新主函数统一入口。
 *
 */
public interface IDataUpdateFunction extends IInterface {
    /**
     * Interface token used in four places: every Proxy request writes it first, onTransact checks
     * it with enforceInterface, INTERFACE_TRANSACTION returns it, and
     * attachInterface/queryLocalInterface use it as the lookup key. Both processes must use the
     * same string, or every call fails the token check.
     */
    String DESCRIPTOR = "com.hihonor.dataupdate.IDataUpdateFunction";

    /**
     * 获取版本号。
     *
     * @return 版本号
     */
    int getVersion() throws android.os.RemoteException;

    /**
     * 查询包的最近变更记录。
     *
     * @param params 变更记录查询参数列表
     * @param callback 结果回调函数
     */
    void queryUpdates(List<DataUpdateSearchParam> params,
            QueryCallback callback) throws android.os.RemoteException;

    /**
     * 下载任务关联包以查看其升级日志。
     *
     * @param taskIds 任务Id列表
     * @param packageName 包名
     * @param callback 下载回调函数
     */
    void downloadFiles(List<String> taskIds, String packageName,
            ChangeLogCallback callback) throws android.os.RemoteException;

    /**
     * 查询任务的最近状态记录。
     *
     * @param taskIds 任务ID
     * @param callback 监听函数
     */
    void queryTasks(List<String> taskIds, InstallCallback callback) throws android.os.RemoteException;

    /**
     * 通知客户端需要监听的任务ID列表。
     *
     * @param taskIds 任务Id列表
     * @param callback 监听函数
     */
    void watchTasks(List<String> taskIds, InstallCallback callback) throws android.os.RemoteException;

    /**
     * 主动检测指定包更新。
     *
     * @param packageNames 包名
     * @param forceCheck 是否强制检测
     * @param callback 检测回调函数
     */
    void checkUpdate(List<String> packageNames, boolean forceCheck, CheckCallback callback)
            throws android.os.RemoteException;

    /**
     * 删除指定下载记录，将从数据库中删除记录，并附带删除目录下的所有文件。
     *
     * @param taskIds 任务Id列表
     */
    void deleteRecords(List<String> taskIds) throws android.os.RemoteException;

    /**
     * 上报应用的下载结果。
     *
     * @param resultParam 下载结果参数
     */
    void reportResult(DataUpdateResultInfo resultParam) throws android.os.RemoteException;

    /**
     * 进行配置信息存储。
     *
     * @param packageName 包名列表
     * @param config 配置信息，包含本地版本、近期失败回退信息等
     */
    void setConfig(List<String> packageName, String config) throws android.os.RemoteException;

    /**
     * 删除配置，在关联订阅为空后删除。
     *
     * @param packageName 包名
     */
    void unsubscribe(List<String> packageName) throws android.os.RemoteException;

    /**
     * 更新配置的开关状态。
     *
     * @param packageName 删除相关配置的包名
     * @param config 配置反查关键字。如“updateOpen”
     * @param mbSwitch 开关
     * @return 更新结果：成功后为true，包名找不到返回false
     */
    boolean updateSwitch(String packageName, String config, boolean mbSwitch)
            throws android.os.RemoteException;

    /**
     * 获取订阅包列表。
     *
     * @param subPackageName 订阅包名，为空时返回所有
     * @return 订阅列表
     */
    List<String> getSubscriptions(String subPackageName) throws android.os.RemoteException;

    /**
     * 返回当前配置信息。
     *
     * @param packageName 查找相关配置的包名
     * @return 配置信息，包含本地版本、近期失败回退信息等
     */
    String getConfig(String packageName) throws android.os.RemoteException;

    /**
     * 客户端注册配置及检测业务。
     *
     * @param subscribeParams 检测参数，详见{@link DataUpdateNewMultiVersionInfo}
     * @param saveConfig 存储配置，为true时，存储后端将留存检测参数
     * @param callback 检测回调函数
     */
    void notifyNewVersions(List<DataUpdateNewMultiVersionInfo> subscribeParams, boolean saveConfig, CheckCallback callback) throws android.os.RemoteException;

    /**
     * 主动检测指定包更新。
     *
     * @param searchParams 快速检测参数列表
     * @param callback 检测回调函数
     */
    void searchUpdates(List<DataUpdateSearchParam> searchParams, SearchCallback callback)
            throws android.os.RemoteException;

    /**
     * Helpers for nullable Parcelable values, in the layout that the Stub side reads back. A list
     * is written as its count (-1 for a null list), then each element is written as a 1 marker
     * followed by its fields, or as a 0 marker alone when the element is null. For example, a list
     * [a, null] becomes 2, 1, a's fields, 0.
     */
    class ParcelUtils {
        private static <T extends Parcelable> void writeParcelableList(Parcel out,
                List<T> val, int flags) {
            // -1 is kept separate from 0 so the reader can tell a null list from an empty one;
            // createTypedArrayList on the Stub side turns a negative count back into null.
            if (val == null) {
                out.writeInt(-1);
                return;
            }
            // The count is taken once, before the loop, so the number of elements written always
            // equals the count already recorded in the parcel.
            final int N = val.size();
            out.writeInt(N);
            int i = 0;
            while (i < N) {
                // Each element goes through writeParcelable, so a null entry gets a 0 marker
                // instead of causing a NullPointerException in writeToParcel.
                writeParcelable(out, val.get(i), flags);
                i++;
            }
        }

        private static <T extends Parcelable> void writeParcelable(Parcel out,
                T val, int flags) {
            // The marker comes before the object's own fields so the reader knows whether to call
            // the creator at all; readParcelable and createTypedArrayList both depend on this
            // marker.
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Reads back what writeParcelable wrote. It reads the int marker first and calls the
         * creator only when the marker is nonzero. A 0 marker yields null, so reportResult on the
         * Stub side can receive a null argument.
         */
        private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> c) {
            if (in.readInt() != 0) {
                return c.createFromParcel(in);
            }
            return null;
        }
    }
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IDataUpdateFunction {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface return the
            // Stub itself when a caller in the same process passes its binder to asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDataUpdateFunction interface,
         * generating a proxy if needed.
         */
        public static IDataUpdateFunction asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy that would fail on its
            // first call.
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling. Across processes it returns null and a Proxy is created.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also rejects a local object registered under this descriptor
            // that does not implement this interface; such an object falls through to a Proxy.
            if (((iin != null) && (iin instanceof IDataUpdateFunction))) {
                return ((IDataUpdateFunction) iin);
            }
            // A new Proxy is created on each call; it keeps only the binder reference, so separate
            // Proxies over the same binder behave alike.
            return new Proxy(obj);
        }

        /**
         * Client-side half of the contract. Each method obtains Parcels, writes the token and its
         * arguments, and calls transact on the remote binder. Two-way calls then rethrow any
         * remote exception and read the result. The Parcels are recycled in finally, so they go
         * back to the pool even when transact throws.
         */
        private static class Proxy implements IDataUpdateFunction {
            /**
             * Every transaction goes through this binder. asBinder returns it, so passing the
             * Proxy's binder back into asInterface yields a Proxy over the same remote object.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            /**
             * Get the version information.
             *
             * @return int, version number.
             */
            @Override
            public int getVersion() throws android.os.RemoteException {
                // Parcels come from a shared pool. Each one is recycled exactly once, in the
                // finally block, and must not be used after that.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    // The token must be the first thing written, because the Stub's
                    // enforceInterface reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                    // Rethrows an exception recorded by the remote side. It also consumes the
                    // header that writeNoException wrote, so it must run before readInt or the int
                    // would be read from the wrong place.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // The value is returned after the Parcels are recycled; _result is a plain int
                // copied out of the reply, so it stays valid.
                return _result;
            }

            /**
             * Query recent update information while installation.
             *
             * @param appID List of APPs to be queried are stored in strings.
             * @param callback Callback function of changing APPs.
             */
            @Override
            public void queryUpdates(List < DataUpdateSearchParam > appID, QueryCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Arguments go in the order list, then callback binder, which is the order
                    // onTransact reads them for this code. The list layout is the count-and-marker
                    // format that createTypedArrayList expects.
                    ParcelUtils.writeParcelableList(data, appID, 0);
                    // writeStrongInterface writes the callback's binder, or a null binder when
                    // callback is null. The Stub turns it back into a callback with
                    // QueryCallback.Stub.asInterface.
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_queryUpdates, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Download the packages of the given tasks.
             *
             * @param appID Download the list of APPs.
             * @param path Package name.
             * @param callback Callback function to download.
             */
            @Override
            public void downloadFiles(List < String > appID, String path, ChangeLogCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order list, package name string, callback is mirrored by the
                    // downloadFiles case in onTransact. Changing the order on one side only would
                    // mix up the arguments.
                    data.writeStringList(appID);
                    data.writeString(path);
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_downloadFiles, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Query task information about the specified ID.
             *
             * @param taskID List of specified IDs queried.
             * @param callback Callback function.
             */
            @Override
            public void queryTasks(List < String > taskID, InstallCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written with a -1 length and comes out as null from
                    // createStringArrayList on the Stub side; an empty list arrives as an empty
                    // list.
                    data.writeStringList(taskID);
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_queryTasks, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Subscribe to the status changes of the specified task ID.
             *
             * @param taskID List of specified IDs for subscription.
             * @param callback Callback function.
             */
            @Override
            public void watchTasks(List < String > taskID, InstallCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(taskID);
                    data.writeStrongInterface(callback);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // remote method to run. No readException is possible, so failures on the
                    // remote side are not reported to this caller; the Stub case correspondingly
                    // writes nothing to the reply.
                    mRemote.transact(Stub.TRANSACTION_watchTasks, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Update the specified application information.
             *
             * @param appID List of package names to check.
             * @param force false indicates automatic check, true indicates active research.
             * @param callback Check callback.
             */
            @Override
            public void checkUpdate(List < String > appID, boolean force, CheckCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(appID);
                    // The boolean travels as 1 or 0; the Stub decodes it with 0 != readInt, so any
                    // nonzero value counts as true.
                    data.writeInt(((force) ? (1) : (0)));
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_checkUpdate, data, reply, 0);
                    // checkUpdate is two-way, so this call blocks until the remote method returns.
                    // Its outcome still arrives through the callback, not the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Delete the specified installation task information.
             *
             * @param taskID Specified installation task information to delete.
             */
            @Override
            public void deleteRecords(List < String > taskID) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the list is sent; there is no callback and no return value, so
                    // readException is the only signal that the remote call ended.
                    data.writeStringList(taskID);
                    mRemote.transact(Stub.TRANSACTION_deleteRecords, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Report the installation results of the specified application.
             *
             * @param appResult Installation result of the specified application.
             */
            @Override
            public void reportResult(DataUpdateResultInfo appResult) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeParcelable puts a 1 or 0 presence marker before the object, matching
                    // ParcelUtils.readParcelable on the Stub side; a null appResult is sent as a
                    // lone 0.
                    ParcelUtils.writeParcelable(data, appResult, 0);
                    mRemote.transact(Stub.TRANSACTION_reportResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Configure information for the specified application.
             *
             * @param appID List of specified app names.
             * @param config Configuration information input.
             */
            @Override
            public void setConfig(List < String > appID, String config) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(appID);
                    // The config string follows the list; a null config is written as a null
                    // string and read back as null.
                    data.writeString(config);
                    mRemote.transact(Stub.TRANSACTION_setConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unsubscribe operation for the specified application.
             *
             * @param appID Application ID to unsubscribe.
             */
            @Override
            public void unsubscribe(List < String > appID) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the package list goes over the wire; the reply carries nothing except
                    // the exception header.
                    data.writeStringList(appID);
                    mRemote.transact(Stub.TRANSACTION_unsubscribe, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Update the switch configuration.
             *
             * @param appID The specified application ID to be modified.
             * @param key Switch configuration keys to be modified.
             * @param enable Modify switch status.
             * @return boolean, result reported by the remote side.
             */
            @Override
            public boolean updateSwitch(String appID, String key, boolean enable) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order appID, key, enable matches the three reads in the updateSwitch
                    // case of onTransact.
                    data.writeString(appID);
                    data.writeString(key);
                    data.writeInt(((enable) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_updateSwitch, data, reply, 0);
                    reply.readException();
                    // The Stub writes the result as 1 or 0 after the exception header, so a
                    // nonzero int means true.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Get the specified subscription APP name.
             *
             * @param appID The application ID to get, if not, get all.
             * @return List, subscription list.
             */
            @Override
            public List < String > getSubscriptions(String appID) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                List < String > _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appID);
                    mRemote.transact(Stub.TRANSACTION_getSubscriptions, data, reply, 0);
                    reply.readException();
                    // createStringArrayList returns null if the remote side wrote a null list, so
                    // callers may receive null as well as an empty list.
                    _result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Get configuration information.
             *
             * @param key Which key's configuration do you want?
             * @return String, specified configuration information string.
             */
            @Override
            public String getConfig(String key) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getConfig, data, reply, 0);
                    reply.readException();
                    // readString returns null when the remote side wrote a null string.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Subscription registration checking functionality.
             * This interface is mainly used to register the Client on the server side to detect
             * package information.
             *
             * @param params Detects parameter lists, including callers, regular items, and
             *               detection configuration items.
             * @param subscribe true: support subscribe function; false: does not support subscribe,
             *                  manual query and query functions are available.
             * @param callback Check the callback function.
             */
            @Override
            public void notifyNewVersions(List < DataUpdateNewMultiVersionInfo > params, boolean subscribe, CheckCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One-way like watchTasks: the list, the subscribe flag as 1 or 0, and the
                    // callback are written in the order the notifyNewVersions case reads them, and
                    // no reply is awaited.
                    ParcelUtils.writeParcelableList(data, params, 0);
                    data.writeInt(((subscribe) ? (1) : (0)));
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_notifyNewVersions, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Search for a list of packages and return the version information.
             *
             * @param packageNames Searching for package information.
             * @param callback Callback functions that return search results.
             */
            @Override
            public void searchUpdates(List < DataUpdateSearchParam > packageNames, SearchCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One-way: the count-and-marker list is followed by the callback binder, and
                    // any results can only come back through that callback.
                    ParcelUtils.writeParcelableList(data, packageNames, 0);
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_searchUpdates, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus an offset. Proxy and onTransact both use these
         * constants, so the numbers, not the order of the interface's methods, decide dispatch
         * (watchTasks is +14). A peer compiled with different offsets would run the wrong method
         * on arguments laid out for another.
         */
        static final int TRANSACTION_getVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_queryUpdates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_downloadFiles = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_queryTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_checkUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_deleteRecords = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_reportResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_setConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_unsubscribe = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_updateSwitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_getSubscriptions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_getConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_searchUpdates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_notifyNewVersions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);

        static final int TRANSACTION_watchTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);

        /**
         * Server-side dispatch. For each code it reads the arguments in the exact order the Proxy
         * wrote them, calls the local implementation, and for two-way codes writes the exception
         * header followed by any result. Returning true marks the transaction as handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags)
                throws android.os.RemoteException {
            // Only codes in the user range carry the token. enforceInterface reads it and throws
            // SecurityException on a mismatch, which also moves the read position past the token
            // to the first argument.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION)
                    && (code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION falls outside the user range, so no token was checked; it is
            // answered directly with the descriptor.
            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // All case labels share one block scope, which is why each local has its own name
                // (_arg00, _arg01, _result2 and so on); reusing a name across cases would not
                // compile.
                case TRANSACTION_getVersion:
                    int _result = this.getVersion();
                    // writeNoException must come before the value, because the Proxy calls
                    // readException first and only then readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                case TRANSACTION_queryUpdates:
                    // Reads the count and per-element markers that writeParcelableList wrote; a -1
                    // count gives a null list and a 0 marker gives a null element.
                    List<DataUpdateSearchParam> _arg0 = data.createTypedArrayList(DataUpdateSearchParam.CREATOR);
                    // A null binder becomes a null callback. A remote binder becomes a callback
                    // proxy, and a binder from this same process becomes the caller's own callback
                    // object.
                    QueryCallback _arg1 = QueryCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryUpdates(_arg0, _arg1);
                    reply.writeNoException();
                    break;
                case TRANSACTION_downloadFiles:
                    List<String> _arg00 = data.createStringArrayList();
                    String _arg11 = data.readString();
                    ChangeLogCallback _arg2 = ChangeLogCallback.Stub.asInterface(data.readStrongBinder());
                    this.downloadFiles(_arg00, _arg11, _arg2);
                    reply.writeNoException();
                    break;
                case TRANSACTION_queryTasks:
                    List<String> _arg01 = data.createStringArrayList();
                    InstallCallback _arg12 = InstallCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryTasks(_arg01, _arg12);
                    reply.writeNoException();
                    break;
                // Sent one-way by the Proxy, so no exception header is written. The caller is not
                // waiting, and an exception thrown here never reaches it.
                case TRANSACTION_watchTasks:
                    List<String> _arg02 = data.createStringArrayList();
                    InstallCallback _arg13 = InstallCallback.Stub.asInterface(data.readStrongBinder());
                    this.watchTasks(_arg02, _arg13);
                    break;
                case TRANSACTION_checkUpdate:
                    List<String> _arg03 = data.createStringArrayList();
                    // Mirrors the Proxy's 1/0 encoding; any nonzero int is read as true.
                    boolean _arg14 = (0 != data.readInt());
                    CheckCallback _arg22 = CheckCallback.Stub.asInterface(data.readStrongBinder());
                    this.checkUpdate(_arg03, _arg14, _arg22);
                    reply.writeNoException();
                    break;
                case TRANSACTION_deleteRecords:
                    List<String> _arg04 = data.createStringArrayList();
                    this.deleteRecords(_arg04);
                    reply.writeNoException();
                    break;
                case TRANSACTION_reportResult:
                    // Reads the presence marker first; a 0 marker passes null to reportResult.
                    DataUpdateResultInfo _arg05 = ParcelUtils.readParcelable(data, DataUpdateResultInfo.CREATOR);
                    this.reportResult(_arg05);
                    reply.writeNoException();
                    break;
                case TRANSACTION_setConfig:
                    List<String> _arg06 = data.createStringArrayList();
                    String _arg15 = data.readString();
                    this.setConfig(_arg06, _arg15);
                    reply.writeNoException();
                    break;
                case TRANSACTION_unsubscribe:
                    List<String> _arg07 = data.createStringArrayList();
                    this.unsubscribe(_arg07);
                    reply.writeNoException();
                    break;
                // The three reads follow the Proxy's write order: package name, key, then the
                // switch flag.
                case TRANSACTION_updateSwitch:
                    String _arg08 = data.readString();
                    String _arg16 = data.readString();
                    boolean _arg23 = (0 != data.readInt());
                    boolean _result2 = this.updateSwitch(_arg08, _arg16, _arg23);
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0 after the exception header, which is what
                    // the Proxy's 0 != readInt expects.
                    reply.writeInt(((_result2) ? (1) : (0)));
                    break;
                case TRANSACTION_getSubscriptions:
                    String _arg09 = data.readString();
                    List<String> _result3 = this.getSubscriptions(_arg09);
                    reply.writeNoException();
                    // A null list returned by the implementation is written with a -1 length, and
                    // the Proxy reads it back as null.
                    reply.writeStringList(_result3);
                    break;
                case TRANSACTION_getConfig:
                    String _arg010 = data.readString();
                    String _result4 = this.getConfig(_arg010);
                    reply.writeNoException();
                    // A null config string is carried as null back to the Proxy's readString.
                    reply.writeString(_result4);
                    break;
                // searchUpdates and notifyNewVersions both arrive one-way, so, as with watchTasks,
                // nothing is written to reply.
                case TRANSACTION_searchUpdates:
                    List<DataUpdateSearchParam> _arg011 = data.createTypedArrayList(DataUpdateSearchParam.CREATOR);
                    SearchCallback _arg17 = SearchCallback.Stub.asInterface(data.readStrongBinder());
                    this.searchUpdates(_arg011, _arg17);
                    break;
                case TRANSACTION_notifyNewVersions:
                    List<DataUpdateNewMultiVersionInfo> _arg012 = data.createTypedArrayList(DataUpdateNewMultiVersionInfo.CREATOR);
                    boolean _arg18 = (0 != data.readInt());
                    CheckCallback _arg24 = CheckCallback.Stub.asInterface(data.readStrongBinder());
                    this.notifyNewVersions(_arg012, _arg18, _arg24);
                    break;
                default:
                    // Unknown codes go to Binder's own handling, which covers system transactions
                    // and returns false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
            // Every handled case reaches here, including the one-way ones, so the transaction is
            // reported as handled.
            return true;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so the binder passed to other processes is this
            // object.
            return this;
        }
    }
    /**
     * Default implementation for IDataUpdateFunction.
     */
    public static class DefaultImpl implements IDataUpdateFunction {
        /**
         * Every method here either does nothing or returns 0, false or null, and asBinder returns
         * no binder.
         */
        @Override
        public int getVersion() throws android.os.RemoteException {
            // 0 is returned as the version, without any remote call.
            return 0;
        }

        /**
         * The callback is never invoked here, so a caller that waits for it to report a result
         * gets no answer.
         */
        @Override
        public void queryUpdates(List < DataUpdateSearchParam > appID, QueryCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void downloadFiles(List < String > appID, String path, ChangeLogCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void queryTasks(List < String > taskID, InstallCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void watchTasks(List < String > taskID, InstallCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void checkUpdate(List < String > appID, boolean force, CheckCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void deleteRecords(List < String > taskID) throws android.os.RemoteException {
        }

        @Override
        public void reportResult(DataUpdateResultInfo appResult) throws android.os.RemoteException {
        }

        @Override
        public void setConfig(List < String > appID, String config) throws android.os.RemoteException {
        }

        @Override
        public void unsubscribe(List < String > appID) throws android.os.RemoteException {
        }

        @Override
        public boolean updateSwitch(String appID, String key, boolean enable) throws android.os.RemoteException {
            // Always false, the same value the interface's documentation gives for a package name
            // that cannot be found.
            return false;
        }

        @Override
        public List < String > getSubscriptions(String appID) throws android.os.RemoteException {
            // Returns null, not an empty list, so callers must handle null.
            return null;
        }

        @Override
        public String getConfig(String key) throws android.os.RemoteException {
            // Returns null, so callers must handle a missing configuration string.
            return null;
        }

        @Override
        public void notifyNewVersions(List < DataUpdateNewMultiVersionInfo > params, boolean subscribe, CheckCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void searchUpdates(List < DataUpdateSearchParam > packageNames, SearchCallback callback) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // There is no binder behind this implementation, so it cannot be handed to another
            // process.
            return null;
        }
    }
}
