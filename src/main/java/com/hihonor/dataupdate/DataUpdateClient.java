/*
 * Client-side singleton that forwards data-update requests to DataUpdateService over a bound
 * remote interface. Each public request checks its arguments and hands a lambda to
 * runWhenConnected. If the binder is already connected, the lambda runs on the thread pool;
 * otherwise it is queued in pendingActions, a bind is requested, and onServiceConnected later runs
 * the whole queue. The do* methods make the actual remote call and only log failures. The service,
 * the serviceBound flag and the queue are shared between callers, the connection callbacks and
 * scheduleUnbind, which drops the binding once no update work is running. queryVersions alone
 * bypasses the service and reads the version table through a content provider.
 */
package com.hihonor.dataupdate;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.callback.ChangeLogCallback;
import com.hihonor.dataupdate.callback.CheckCallback;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.db.VersionDatabaseProvider;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;

import ouc.update.UpdateServiceHelper;
import app.version3.VersionDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** DataUpdateClient */
public class DataUpdateClient {
    private static final String TAGLOG = "RES_OUC";
    private static final String TAG = "HnUpdateService";
    /**
     * Process-wide instance created lazily by getInstance; it keeps the first Application it was
     * given, and later arguments are ignored.
     */
    private static DataUpdateClient instance;
    private final String logTag = this.getClass().getName();
    private final Application application;
    /**
     * Remote interface; null until onServiceConnected and again after a disconnect or unbind, and
     * a null value is what sends requests into the queue.
     */
    private IDataUpdateFunction service;
    /**
     * Requests waiting for a connection; a copy-on-write list, so callers may add entries while
     * the connection callback iterates on another thread.
     */
    private final List<PendingAction> pendingActions = new CopyOnWriteArrayList<>();
    /**
     * Set true only once a usable binder arrives; runWhenConnected reads it to decide whether to
     * request a bind, and unbindService reads it to decide whether there is anything to release.
     */
    private boolean serviceBound = false;

    private DataUpdateClient(Application application) {
        this.application = application;
    }

    /**
     * The queue* methods are the bodies of pending actions; each forwards to its do* counterpart,
     * which reads the service at the moment the action runs, not when it was queued.
     */
    private void queuePauseDownload(List<String> versionIds, String callProcessName) {
        doPauseDownload(versionIds, callProcessName);
    }

    private void queueDownloadNewVersion(
            List<String> versionIds, boolean isDownloadPrivilegeNeeded, CheckCallback callback) {
        doDownloadNewVersion(versionIds, isDownloadPrivilegeNeeded, callback);
    }

    private void queueCancelUpdateVersion(List<String> itemList) {
        doCancelUpdateVersion(itemList);
    }

    private void queueDeleteInstalledVersion(
            String versionNumber, String type, boolean isVendor) {
        doDeleteInstalledVersion(versionNumber, type, isVendor);
    }

    private void queueCancelDownload(List<String> versionIds) {
        doCancelDownload(versionIds);
    }

    private void queueGetChangeLog(
            List<String> itemList, String changeLogFileDir, ChangeLogCallback callback) {
        doGetChangeLog(itemList, changeLogFileDir, callback);
    }

    private void queueInstallNewVersion(List<String> versionIds, InstallCallback callback) {
        doInstallNewVersion(versionIds, callback);
    }

    private void queueSearchNewVersion(List<DataUpdateSearchParam> param, QueryCallback callback) {
        doSearchNewVersion(param, callback);
    }

    /**
     * scheduleUnbind
     */
    public static void scheduleUnbind() {
        // Runs unbindIfIdle on the thread pool after a 10_000 delay; the idle check happens when
        // the task fires, not now, so work that starts in the meantime keeps the binding.
        ThreadPoolManager.getInstance().postDelayedOnExecutor(DataUpdateClient::unbindIfIdle, 10_000L);
    }

    private static void unbindIfIdle() {
        // Any of ready-to-update, installing or downloading keeps the binding, since unbinding
        // would drop the connection that running work uses.
        if (ResUpdateState.getInstance().isUpdateReady()
                || ResUpdateState.getInstance().isInstallRunning()
                || ResUpdateState.getInstance().isDownloadRunning()) {
            LogUtil.logInfo(TAGLOG, "is update running not unbind service");
            return;
        }
        // Looks the client up through the helper's Application; if that is null, getInstance
        // returns null and nothing is unbound, and if no client existed yet a new one is created
        // that has nothing bound.
        DataUpdateClient dataUpdateClient =
                DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (dataUpdateClient == null) {
            return;
        }
        dataUpdateClient.unbindService();
    }

    /**
     * Synchronized so concurrent unbind attempts release the connection at most once; the flag is
     * cleared even when service is null, but unbindService is only called when a binder was
     * actually received.
     */
    private synchronized void unbindService() {
        if (serviceBound) {
            serviceBound = false;
            if (service != null) {
                application.unbindService(serviceConnection);
                service = null;
                LogUtil.logInfo(TAGLOG, "unbindUpdateService");
            }
        }
    }

    /**
     * A deferred call to one of the do* methods, kept until the binder is available.
     */
    private interface PendingAction {
        void call();
    }

    /**
     * With a live service the action runs on the thread pool at once; without one it is queued
     * and, while serviceBound is still false, a bind is requested, the queued action then running
     * when onServiceConnected drains the queue. Either way the request is asynchronous and results
     * come only through the callbacks.
     */
    private void runWhenConnected(PendingAction item) {
        if (service == null) {
            pendingActions.add(item);
            if (!serviceBound) {
                LogUtil.logInfo(logTag, "asyncTemplate not bind");
                bindUpdateService();
            }
        } else {
            LogUtil.logInfo(logTag, "asyncTemplate call");
            ThreadPoolManager.getInstance().execute(item::call);
        }
    }

    private final ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    // For a null binder the generated asInterface returns null; in that case the
                    // flag stays false and the queue keeps waiting.
                    service = IDataUpdateFunction.Stub.asInterface(iBinder);
                    LogUtil.logInfo(logTag, "onServiceConnected mFunction:" + (service == null));
                    if (service != null) {
                        serviceBound = true;
                        LogUtil.logInfo(logTag, "onServiceConnected call");
                        // The queue is drained on the thread pool so the remote calls are not made
                        // on the thread that delivers connection callbacks, which on Android is
                        // the main thread.
                        ThreadPoolManager.getInstance().execute(() -> runPendingActions());
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtil.logInfo(logTag, "onServiceDisconnected");
                    // Queued requests are discarded here, not replayed; their callers get no
                    // callback, and a later request binds again through runWhenConnected.
                    serviceBound = false;
                    service = null;
                    pendingActions.clear();
                }

                private void runPendingActions() {
                    // Null entries are skipped and actions run one after another in queue order,
                    // each catching its own remote errors in its do* method; the list is emptied
                    // afterwards.
                    pendingActions.stream().filter(Objects::nonNull).forEach(PendingAction::call);
                    pendingActions.clear();
                }
            };

    private void bindUpdateService() {
        // Explicit intent to DataUpdateService; BIND_AUTO_CREATE creates the service if it is not
        // running.
        Intent it = new Intent(application, DataUpdateService.class);
        application.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * getInstance
     *
     * @param application application
     * @return DataUpdateClient
     */
    @Nullable
    public static synchronized DataUpdateClient getInstance(Application application) {
        // With a null Application no instance is created and null is returned, so every caller
        // must check the result.
        if (application == null) {
            return null;
        }

        if (instance == null) {
            instance = new DataUpdateClient(application);
        }
        return instance;
    }

    /**
     * innerGetChangeLog
     *
     * @param versionIds versionIds
     * @param changeLogFileDir changeLogFileDir
     * @param callback callback
     */
    private void doGetChangeLog(
            List<String> versionIds, String changeLogFileDir, ChangeLogCallback callback) {
        try {
            // Read once into a local: a disconnect may null the field on another thread, and the
            // local keeps the null check and the call on the same reference.
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerGetChangeLog mFunction is null");
                return;
            }
            // Results arrive through callback; a RemoteException or IllegalArgumentException is
            // only logged, so callback never hears of that failure.
            function.downloadFiles(versionIds, changeLogFileDir, callback);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logError(TAG, "innerGetChangeLog:" + ex.getMessage());
        }
    }

    /**
     * innerSearchNewVersion
     *
     * @param param param
     * @param callback callback
     */
    private void doSearchNewVersion(List<DataUpdateSearchParam> param, QueryCallback callback) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerSearchNewVersion mFunction is null");
                return;
            }
            // Forwards to the service's queryUpdates, where the service resolves the caller's
            // process name before searching.
            function.queryUpdates(param, callback);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logError(TAG, "innerSearchNewVersion:" + ex.getMessage());
        }
    }

    /**
     * innerInstallNewVersion
     *
     * @param versionIds versionIds
     * @param callback callback
     */
    private void doInstallNewVersion(List<String> versionIds, InstallCallback callback) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerInstallNewVersion mFunction is null");
                return;
            }
            // Installing goes through the service's queryTasks, which picks the batch installer or
            // the regular one by package type.
            function.queryTasks(versionIds, callback);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logInfo(logTag, "innerInstallNewVersion:" + ex.getMessage());
        }
    }

    /**
     * innerCancelDownload
     *
     * @param versionIds versionIds
     */
    private void doCancelDownload(List<String> versionIds) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerCancelDownload mFunction is null");
                return;
            }
            // Cancelling a download maps to the service's deleteRecords, which cancels the
            // downloads for the caller's process.
            function.deleteRecords(versionIds);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logError(TAG, "innerCancelDownload:" + ex.getMessage());
        }
    }

    /**
     * innerDeleteInstalledVersion
     *
     * @param versionNumber versionNumber
     * @param type type
     * @param isVendor isVendor
     */
    private void doDeleteInstalledVersion(
            String versionNumber, String type, boolean isVendor) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerDeleteInstalledVersion mFunction is null");
                return;
            }
            // Deletion goes through the service's updateSwitch; the boolean it returns is not used
            // here.
            function.updateSwitch(versionNumber, type, isVendor);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logError(TAG, "innerDeleteInstalledVersion:" + ex.getMessage());
        }
    }

    /**
     * innerCancelUpdateVersion
     *
     * @param itemList itemList
     */
    private void doCancelUpdateVersion(List<String> itemList) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerCancelUpdateVersion mFunction is null");
                return;
            }
            // Maps to the service's unsubscribe, which picks a cancel path by the package types of
            // the listed versions.
            function.unsubscribe(itemList);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logInfo(logTag, "innerCancelUpdateVersion:" + ex.getMessage());
        }
    }

    /**
     * innerDownloadNewVersion
     *
     * @param versionIds versionIds
     * @param isDownloadPrivilegeNeeded isDownloadPrivilegeNeeded
     * @param callback callback
     */
    private void doDownloadNewVersion(
            List<String> versionIds, boolean isDownloadPrivilegeNeeded, CheckCallback callback) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerDownloadNewVersion mFunction is null");
                return;
            }
            // Download starts through the service's checkUpdate with the privilege flag passed
            // unchanged.
            function.checkUpdate(versionIds, isDownloadPrivilegeNeeded, callback);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logError(TAG, "innerDownloadNewVersion:" + ex.getMessage());
        }
    }

    /**
     * innerPauseDownload
     *
     * @param versionIds versionIds
     * @param callProcessName callProcessName
     */
    private void doPauseDownload(List<String> versionIds, String callProcessName) {
        try {
            IDataUpdateFunction function = service;
            if (function == null) {
                LogUtil.logError(TAGLOG, "innerPauseDownload mFunction is null");
                return;
            }
            // Pausing maps to the service's setConfig; callProcessName travels as an argument
            // beside the caller identity that the service resolves itself.
            function.setConfig(versionIds, callProcessName);
        } catch (RemoteException | IllegalArgumentException ex) {
            LogUtil.logError(TAG, "innerPauseDownload:" + ex.getMessage());
        }
    }

    /**
     * installNewVersion
     *
     * @param versionIds versionIds
     * @param callback callback
     */
    public void installNewVersion(List<String> versionIds, InstallCallback callback) {
        // Null or empty ids, or a missing callback, end the request silently with no callback.
        if (versionIds == null || versionIds.isEmpty() || callback == null) {
            return;
        }
        runWhenConnected(() -> queueInstallNewVersion(versionIds, callback));
    }

    public void pauseDownload(List<String> versionIds, String callProcessName) {
        // There is no callback here, so a list that isListNotEmpty rejects is simply ignored;
        // callProcessName is not checked.
        if (!SystemInfoUtils.isListNotEmpty(versionIds)) {
            return;
        }
        runWhenConnected(() -> queuePauseDownload(versionIds, callProcessName));
    }

    /**
     * Builds an AND-ed equality selection from the columns and runs it synchronously on the
     * calling thread through the content resolver. Columns and values pair up by index and must be
     * the same length, otherwise an empty list comes back; at least one column is required, since
     * the last one is read at index length minus one.
     */
    private List<VersionDetail> queryVersionsByColumns(
            VersionSQLiteHelper.CourseColumn[] courseColumns,
            String[] values) {
        List<VersionDetail> courseDataList = new ArrayList<>();
        if (courseColumns.length != values.length) {
            return courseDataList;
        }

        StringBuilder selection = new StringBuilder();
        // Every column but the last gets "=? AND ", the last only "=?"; for columns A and B this
        // yields "A=? AND B=?", bound to values[0] and values[1].
        for (int i = 0; i < courseColumns.length - 1; i++) {
            selection.append(courseColumns[i].getValue());
            selection.append("=? AND ");
        }
        selection.append(courseColumns[courseColumns.length - 1].getValue());
        selection.append("=?");

        // Uses the helper's Application rather than the field, and does not need the service
        // binding.
        Cursor cursor =
                UpdateServiceHelper.getApplication()
                        .getContentResolver()
                        .query(VersionDatabaseProvider.CONTENT_URI, null, selection.toString(), values, null);
        try {
            // A null or empty cursor leaves the list empty; otherwise each row becomes a
            // VersionDetail in cursor order.
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo(TAGLOG, "queryAllResVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VersionDetail versionItem = VersionDetail.fromCursor(cursor);
                    courseDataList.add(versionItem);
                    cursor.moveToNext();
                }
            }
        } finally {
            // In the finally block so the cursor is closed even if fromCursor throws.
            SystemInfoUtils.closeCursor(cursor, "queryResVersionByItemId close cursor");
        }
        return courseDataList;
    }

    /**
     * Synchronous query by caller process name and package type; an empty name returns an
     * immutable empty list, unlike the mutable list from queryVersionsByColumns. For example,
     * calleeProcess "p" and type 15 query with selection args {"p", "15"}.
     */
    public List<VersionDetail> queryVersions(String calleeProcess, int type) {
        if (TextUtils.isEmpty(calleeProcess)) {
            return Collections.emptyList();
        }
        return queryVersionsByColumns(
                new VersionSQLiteHelper.CourseColumn[] {
                        VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME,
                        VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE
                },
                new String[] {calleeProcess, String.valueOf(type)});
    }

    /**
     * searchNewVersion
     *
     * @param searchParams searchParams
     * @param callback callback
     */
    public void searchNewVersion(List<DataUpdateSearchParam> searchParams, QueryCallback callback) {
        // Without params or a callback the request is dropped and nothing is notified.
        if (searchParams == null || searchParams.isEmpty() || callback == null) {
            return;
        }
        runWhenConnected(() -> queueSearchNewVersion(searchParams, callback));
    }

    /**
     * cancelDownload
     *
     * @param itemList itemList
     */
    public void cancelDownload(List<String> itemList) {
        // Lists rejected by isListNotEmpty are dropped without any remote call.
        if (SystemInfoUtils.isListNotEmpty(itemList)) {
            runWhenConnected(() -> queueCancelDownload(itemList));
        }
    }

    /**
     * cancelUpdateVersion
     *
     * @param itemList itemList
     */
    public void cancelUpdateVersion(List<String> itemList) {
        // The list is passed on unchecked, so even a null or empty list leads to a bind and a
        // remote unsubscribe.
        runWhenConnected(() -> queueCancelUpdateVersion(itemList));
    }

    /**
     * deleteInstalledVersion
     *
     * @param versionNumber versionNumber
     * @param type type
     * @param isVendor isVendor
     */
    public void deleteInstalledVersion(
            String versionNumber, String type, boolean isVendor) {
        // Both the version number and the type must be non-empty; isVendor is passed through as
        // given.
        if (TextUtils.isEmpty(versionNumber) || TextUtils.isEmpty(type)) {
            return;
        }
        runWhenConnected(() -> queueDeleteInstalledVersion(versionNumber, type, isVendor));
    }

    /**
     * downloadNewVersion
     *
     * @param versionIds versionIds
     * @param isDownloadPrivilegeNeeded isDownloadPrivilegeNeeded
     * @param callback callback
     */
    public void downloadNewVersion(
            List<String> versionIds, boolean isDownloadPrivilegeNeeded, CheckCallback callback) {
        if (versionIds == null || versionIds.isEmpty() || callback == null) {
            return;
        }
        runWhenConnected(() -> queueDownloadNewVersion(versionIds, isDownloadPrivilegeNeeded, callback));
    }

    /**
     * getChangeLog
     *
     * @param itemList itemList
     * @param changeLogFileDir changeLogFileDir
     * @param callback callback
     */
    public void getChangeLog(
            List<String> itemList, String changeLogFileDir, ChangeLogCallback callback) {
        // changeLogFileDir is not checked here and reaches the service as given.
        if (!SystemInfoUtils.isListNotEmpty(itemList) || callback == null) {
            return;
        }
        runWhenConnected(() -> queueGetChangeLog(itemList, changeLogFileDir, callback));
    }
}
