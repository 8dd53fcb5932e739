/*
 * Runs batch downloads of update packages recorded in the version database, one DownloadTask per
 * item, kept in a shared static map keyed by item id plus version number. startDownload picks out
 * the caller's requested versions, checks free space, and preallocates each item's package and
 * install-temp files. It then starts or resumes a task per item, each with a DownloadCallback that
 * holds the whole batch list. Callbacks write every status change to both the in-memory component
 * and its database row, and throttle progress updates. Failure, verify success and verify failure
 * go through processDownloadResult, which asks VersionDao for the batch outcome and notifies the
 * caller's proxy, while a pause reported by one task pauses the other downloading items of the
 * batch.
 */
package com.hihonor.dataupdate.action;

import android.content.ContentValues;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.monitor.DownloadErrorMonitor;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.para.report.ParaEventReporter;
import com.hihonor.dataupdate.para.report.ParaStateReporter;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.DownloadDataExt;
import com.hihonor.downloadmodule.DownloadTask;
import com.hihonor.downloadmodule.db.TaskDownloadDao;

import mivalor.MivaLorUtils;
import app.header.HeaderUtils;
import ouc.update.UpdateServiceHelper;
import update.proxy.DownloadCallbackProxy;
import app.update.report.DownloadReporter;
import app.update.report.StatusReporter;
import app.update.check.VersionCheckManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class DownloadService {
    /**
     * Tasks known to this service, keyed by getComponentKey. startDownload fills it, and
     * processDownloadResult and cancelComponent remove entries item by item, so a later start for
     * an item whose task is still here reuses that task.
     */
    private static final ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

    /**
     * Lazily created single instance returned by getInstance. The public entry points are
     * synchronized on it, while the static helpers share only downloadTasks.
     */
    private static volatile DownloadService instance = null;

    private DownloadService() {
    }

    /**
     * Used to achieve thread safety
     *
     * @return instance
     */
    public static DownloadService getInstance() {
        // Both null checks run while the class lock is already held, so creation happens at most
        // once.
        synchronized (DownloadService.class) {
            if (instance == null) {
                synchronized (DownloadService.class) {
                    if (instance == null) {
                        LogUtil.logInfo("HnUpdateService", "Download instance is null, create it.");
                        instance = new DownloadService();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Receives the events of one item's DownloadTask. Each item in a batch gets its own callback,
     * but all of them hold the same components list and proxy, which is how one item's result or
     * pause reaches the rest of the batch.
     */
    private static class DownloadCallback extends IDownloadCallback.Stub {
        /**
         * The full batch from startDownload, including items already finished; used for the
         * aggregate progress and for the batch result.
         */
        private final List<NewVersionComponent> components;

        private final NewVersionComponent component;

        private final DownloadCallbackProxy callback;

        /**
         * Copied into the item's DownloadData through setNeedWifiToMobilePaused.
         */
        private final boolean wifiToMobilePaused;

        /**
         * Time of the last written progress on the elapsedRealtime clock, used to throttle
         * updateProgress; it starts at 0, so the first report is not held back.
         */
        private long lastProgressTime = 0L;

        DownloadCallback(List<NewVersionComponent> components, NewVersionComponent component,
                         DownloadCallbackProxy callback, boolean wifiToMobilePaused) {
            this.components = components;
            this.component = component;
            this.callback = callback;
            this.wifiToMobilePaused = wifiToMobilePaused;
        }

        /**
         * 下载失败或校验失败的变更成功的进度
         *
         * @param component NewVersionComponent
         * @return progressSize
         */
        private long getProgressSize(NewVersionComponent component) {
            // Items that ended in 202 or 211 count as fully downloaded, so a failed item does not
            // keep the batch percentage below 100; other items contribute their last recorded
            // downloadSize.
            return component.getStatus() == 202 || component.getStatus() == 211
                    ? component.getByteSize() : component.getDownloadSize();
        }

        private void updateProgress(String versionId, int percent) {
            long currentTime = SystemClock.elapsedRealtime();
            // Progress is written at most once per second, except that 100 percent always goes
            // through so the final size is stored. Calls dropped by the throttle are not replayed
            // later.
            if (currentTime - lastProgressTime > 1000 || percent == 100) {
                ContentValues values = new ContentValues();
                // Derives bytes from the percent, e.g. byteSize 2000 at 35 percent gives 700. The
                // value is stored both in the database and on the component, so the other items'
                // callbacks see it through getProgressSize.
                long progressSize = (long) (component.getByteSize() * percent / 100.0);
                values.put(VersionSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue(), progressSize);
                VersionDao.updateByVersionId(values, versionId);
                component.setDownloadSize(progressSize);
                lastProgressTime = currentTime;
                // For the fixed caller process name compared here, the reported percent is
                // replaced by the batch-wide figure: items of 1000 and 3000 bytes with 500 and 0
                // downloaded give 500 / 4000 * 100 = 12.5, cast to 12.
                if ("com.hihonor.ouc".equals(component.getCallProcessName())) {
                    long itemSize = components.stream().mapToLong(BaseComponent::getByteSize).sum();
                    long downloadSize = components.stream()
                            .mapToLong(DownloadCallback.this::getProgressSize).sum();
                    percent = (int) (downloadSize * 1.0f / itemSize * 100);
                }
                LogUtil.logDebug("DataUpdateModule", "processDownloadProgress:" + percent);
                callback.onDownloadProgress(percent);
            }
        }

        @Override
        public void onDownloadFail(String reason) {
            // package type 18: resource, 15: para
            if (component.getVersionPackageType() == 18) {
                // Resource packages report the failure with the 1002 prefix plus the reason, and
                // para packages use their own reporters. Items of any other type are only handled
                // through processDownloadResult.
                StatusReporter.reportDownloadFailed(component, "1002:" + reason);
                DownloadReporter.reportDownloadError(component.getVersionPackageType(), component.getVersionId(), reason,
                        component.getDataDownloadUrl(), "resource");
            } else if (component.getVersionPackageType() == 15) {
                DownloadReporter.reportDownloadError(component.getVersionPackageType(), component.getVersionId(), reason,
                        component.getDataDownloadUrl(), "para");
                ParaStateReporter.reportFailed(component, "melvaNexFailed", reason);
                ParaEventReporter.reportInstallError(component, "130101", reason);
            }
            // Every failed download ends as 202 for this item, and the whole batch is then
            // re-evaluated.
            processDownloadResult(components, component, callback, 202);
        }

        @Override
        public void onDownloadCancel() {
            // Items already marked 202 by onDownloadFail are not reported again as cancelled. No
            // status or map change happens here; cancelComponent removes the task and the files
            // itself.
            if (component.getStatus() != 202) {
                StatusReporter.reportDownloadCancel(component);
            }
        }

        @Override
        public void onItemDownloaded() {
        }

        @Override
        public void onVerifyFail(String packageName, String errorCode, String errorMsg) {
            // A verify failure is reported with code 1003 for both package types. The item then
            // ends as 211, which makes cleanupFailed delete its directory.
            if (component.getVersionPackageType() == 15) {
                ParaStateReporter.reportState(component, "melvaNexFailed", "1003");
                ParaEventReporter.reportInstallError(component, "130102", errorMsg);
            }
            if (component.getVersionPackageType() == 18) {
                StatusReporter.reportDownloadFailed(component, "1003:" + component.getDataDownloadUrl());
                DownloadErrorMonitor.recordDownloadCostTime(errorCode, errorMsg);
                DownloadReporter.reportResourceFailed(component.getVersionPackageType(), errorMsg,
                        component.getVersionId(), 0, component.getDataDownloadUrl());
            }
            processDownloadResult(components, component, callback, 211);
        }

        @Override
        public void onVerifySuccess() {
            // The per-item success reports go out before processDownloadResult, so they always
            // come ahead of any batch notification.
            if (component.getVersionPackageType() == 15) {
                ParaStateReporter.reportState(component, "melvaNexSuccess", null);
            }
            if (component.getVersionPackageType() == 18) {
                StatusReporter.reportDownloadSuccess(component);
            }
            // A verified download ends as 212 for this item.
            processDownloadResult(components, component, callback, 212);
        }

        @Override
        public void onDownloadStart() {
            if (component.getVersionPackageType() == 18) {
                StatusReporter.reportStartDownload(component, "");
            }
            if (component.getVersionPackageType() == 15) {
                ParaStateReporter.reportState(component, "paraStartDownload", null);
            }
            // Marks the item 200 in memory and in the database, which is the status isDownloading
            // looks for when a pause spreads through the batch.
            setDownloadStatus(component, 200);
        }

        @Override
        public void onDownloadSuccess() {
            // 210 records a finished download that is not yet verified; the batch result is only
            // evaluated later, from onVerifySuccess or onVerifyFail.
            setDownloadStatus(component, 210);
            File file = new File(component.getStorePath());
            if (component.getVersionPackageType() == 15) {
                // 0755 is an octal mode, applied to the para item's directory before the file's
                // own permission flags are set.
                FileUtilsEx.setPermissions(file.getParent(), 0755, -1, -1);
            }
            VendorFileUtils.setPermissionFlags(file, true, true, true);
            LogUtil.logInfo("DataUpdateService", "onDownloadSuccess item " + component.getItemId());
        }

        @Override
        public void onDownloadPause(int errorCode, String errorMsg) {
            // The pause is reported for this item first; pauseDownloads then decides whether the
            // rest of the batch needs pausing.
            StatusReporter.reportDownloadPause(component, "1001:" + errorMsg);
            pauseDownloads(component, components, callback, errorCode, errorMsg);
        }

        @Override
        public void onProgress(String versionId, int percent) {
            updateProgress(versionId, percent);
        }

        @Override
        public List<DownloadData> getDownloadList() {
            // Each item's task downloads exactly one entry, built from the component's url,
            // dispatch url, hash and size.
            DownloadData downloadData = new DownloadData();
            downloadData.setVersionId(component.getVersionId());
            downloadData.setDownloadUrl(component.getDataDownloadUrl());
            downloadData.setDispatchDownloadUrl(component.getDataDownloadDispatchUrl());
            // Download type 2 is used for the fixed caller process name and 1 for every other
            // caller.
            downloadData.setDownloadType(TextUtils.equals(component.getCallProcessName(), "com.hihonor.ouc") ? 2 : 1);
            downloadData.setCheckSum(component.getHash());
            downloadData.setRetryCount(10);
            downloadData.setSize(component.getByteSize());
            // getDownloadPaths may assign, persist and set the store path here if the item has
            // none yet, so the download target and later cleanup use the same path.
            downloadData.setFullfileName(getDownloadPaths(component)[0]);
            downloadData.setNeedWifiToMobilePaused(wifiToMobilePaused);
            BlAdditionalInfo blAdditionalInfo = component.getBlAdditionalInfo();
            // Beta versions also carry a request body and default headers built from the bl
            // version info. If buildMivaLorBody returns null, both fields stay unset and the
            // request goes out without them.
            if (blAdditionalInfo != null && VersionCheckManager.isBetaVersion(blAdditionalInfo.getVersion())) {
                JSONObject jsonObject = MivaLorUtils.buildMivaLorBody(blAdditionalInfo.getBlVersionInfo(),
                        component.getVersionId());
                if (jsonObject != null) {
                    downloadData.setBetaPostEntity(jsonObject.toString());
                    downloadData.setBetaBlHeader(new JSONObject(HeaderUtils.buildDefaultHeaders()).toString());
                }
            }
            List<DownloadData> downloadDataList = new ArrayList<>();
            downloadDataList.add(downloadData);
            return downloadDataList;
        }

        @Nullable
        @Override
        public DownloadDataExt getDownloadInfo(String key, String extra) {
            // No extended info is provided, whatever the key or extra.
            return null;
        }
    }

    /**
     * Bytes still needed on disk for the package file. It is the full byteSize when no path is set
     * or the file is missing. While the file is shorter than byteSize it is byteSize minus the
     * recorded downloadSize, e.g. 1000 - 400 = 600, and it is 0 once the file reaches full length.
     */
    private static long getMissingDownloadSize(NewVersionComponent component) {
        String storePath = component.getStorePath();
        if (TextUtils.isEmpty(storePath)) {
            return component.getByteSize();
        }
        File file = new File(storePath);
        if (!file.exists()) {
            return component.getByteSize();
        }
        return file.length() < component.getByteSize() ? component.getByteSize() - component.getDownloadSize() : 0;
    }

    /**
     * Same rule for the install temp file, but based on the file's actual length: installSpace 500
     * with a 200-byte file gives 300.
     */
    private static long getMissingInstallSpace(NewVersionComponent component) {
        String installTempFilePath = component.getInstallTempFilePath();
        if (TextUtils.isEmpty(installTempFilePath)) {
            return component.getInstallSpace();
        }
        File file = new File(installTempFilePath);
        if (!file.exists()) {
            return component.getInstallSpace();
        }
        return file.length() < component.getInstallSpace() ? component.getInstallSpace() - file.length() : 0;
    }

    /**
     * Task map key: the item id and version number joined with no separator, e.g. item "a" and
     * version "3" give "a3".
     */
    private static String getComponentKey(NewVersionComponent component) {
        return component.getItemId() + component.getVersionNumber();
    }

    /**
     * An empty calling name matches no component, so such a caller can never pause, cancel or
     * start anything.
     */
    private static boolean matchesCaller(String callingName, NewVersionComponent component) {
        return !TextUtils.isEmpty(callingName) && callingName.equals(component.getCallProcessName());
    }

    private static boolean isDownloadActive(NewVersionComponent component) {
        int status = component.getStatus();
        // 200: downloading, 201: paused
        return status == 200 || status == 201;
    }

    /**
     * Stops the task still in the map, or, when there is none, clears the download module's stored
     * items for this key; the item's directory is deleted in both paths. The version id is
     * returned so cancelDownload can update the database rows afterwards.
     */
    private static String cancelComponent(NewVersionComponent component) {
        String componentKey = getComponentKey(component);
        if (downloadTasks.containsKey(componentKey)) {
            DownloadTask downloadTask = downloadTasks.get(componentKey);
            if (downloadTask != null) {
                downloadTask.cancelDownload();
                deleteStoreDir(component);
            }
            removeTask(componentKey);
        } else {
            TaskDownloadDao.clearDownloadItems(UpdateServiceHelper.getApplication(), getComponentKey(component));
            deleteStoreDir(component);
        }
        return component.getVersionId();
    }

    /**
     * Asks each matched task to pause with error code 2024. Items without a task in the map are
     * skipped, and no status is written here.
     */
    public synchronized void pauseDownload(String callingName, List<String> versionIdList, String reason) {
        LogUtil.logInfo("DataUpdateService",
                "pausedDownload callingName:" + callingName + ",versionIdList:" + versionIdList + ",reason:" + reason);
        List<NewVersionComponent> components = VersionDao.queryByVersionIds(versionIdList)
                .stream().filter(component -> matchesCallerName(callingName, component)).collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }
        for (NewVersionComponent component : components) {
            String componentKey = getComponentKey(component);
            DownloadTask downloadTask = downloadTasks.get(componentKey);
            if (downloadTask != null) {
                downloadTask.pauseDownload(2024, reason);
            }
        }
    }

    /**
     * The whole request is skipped unless at least one of the caller's items is downloading or
     * paused. Once it goes ahead, every matched item is cancelled, whatever its status.
     */
    public synchronized void cancelDownload(String callingName, List<String> versionIdList, boolean needKeepPartFile) {
        if (!SystemInfoUtils.isListNotEmpty(versionIdList)) {
            return;
        }
        LogUtil.logInfo("DataUpdateService",
                "cancelDownload callingName:" + callingName + ",versionIdList" + versionIdList);
        List<NewVersionComponent> components = VersionDao.queryByVersionIds(versionIdList)
                .stream().filter(component -> matchesCaller(callingName, component)).collect(Collectors.toList());
        boolean needCancelDownload = components.stream().anyMatch(DownloadService::isDownloadActive);
        if (!needCancelDownload) {
            LogUtil.logInfo("DataUpdateService", "not need cancel download");
            return;
        }
        List<String> versionIds = components.stream()
                .map(DownloadService::cancelComponent)
                .collect(Collectors.toList());
        // Rows are deleted for any other caller, or whenever needKeepPartFile is set; only the
        // fixed caller process name without that flag gets its rows reset instead.
        if (!"com.hihonor.ouc".equalsIgnoreCase(callingName) || needKeepPartFile) {
            VersionDao.deleteByVersionIds(versionIds);
        } else {
            VersionDao.resetVersions(versionIds);
        }
    }

    private static boolean matchesCallerFilter(String callingName, NewVersionComponent component) {
        return !TextUtils.isEmpty(callingName) && callingName.equals(component.getCallProcessName());
    }

    /**
     * Items at 0, 200 or 201 still need data and space. Finished or failed items are left out of
     * the space check and the preallocation.
     */
    private static boolean isStartable(NewVersionComponent component) {
        int status = component.getStatus();
        return status == 0 || status == 200 || status == 201;
    }

    /**
     * Total space an item still needs: missing package bytes plus missing install temp bytes.
     */
    private static Long getSizeToDownload(NewVersionComponent component) {
        return getMissingDownloadSize(component) + getMissingInstallSpace(component);
    }

    public synchronized void startDownload(String callingName, boolean wifiToMobilePaused,
                                           List<String> versionIdList, DownloadCallbackProxy callback) {
        // All of the caller's requested items, including finished ones. This list is shared with
        // every callback and drives the batch result.
        List<NewVersionComponent> allComponents = VersionDao.queryByVersionIds(versionIdList)
                .stream().filter(component -> matchesCallerFilter(callingName, component))
                .collect(Collectors.toList());
        List<NewVersionComponent> components = allComponents.stream()
                .filter(DownloadService::isStartable).collect(Collectors.toList());
        List<Long> sizes = components.stream().map(DownloadService::getSizeToDownload).collect(Collectors.toList());
        // Summed over startable items only; an empty list gives 0.
        long needDownloadSize = 0L;
        if (SystemInfoUtils.isListNotEmpty(sizes)) {
            for (Long size : sizes) {
                needDownloadSize += size;
            }
        }
        boolean isSpaceEnoughToDownload = StorageUtils.isSpaceEnoughToDownload(needDownloadSize);
        LogUtil.logInfo("HnUpdateService", "download needDownloadSize:" + needDownloadSize
                + ",isSpaceEnoughToDownload:" + isSpaceEnoughToDownload + ",download version list:" + versionIdList);
        // With too little space nothing is started or preallocated, and the proxy gets the needed
        // and available byte counts.
        if (!isSpaceEnoughToDownload) {
            callback.onSpaceNotEnough(needDownloadSize,
                    StorageUtils.getAvailableSize(UpdateServiceHelper.getUpdateState().getStoragePath()));
            return;
        }

        // Preallocates both files of each startable item before any task starts. This also fixes
        // and persists their paths through getDownloadPaths.
        components.forEach(DownloadService::prepareStorage);
        // When no row belongs to this caller, every requested version row is deleted and the
        // request fails with -203.
        if (allComponents.size() == 0) {
            for (String versionId : versionIdList) {
                VersionDao.deleteByVersionId(versionId);
            }
            callback.notifyDownloadResult(false, -203, "onDownloadFail");
            return;
        }
        for (NewVersionComponent component : allComponents) {
            int status = component.getStatus();
            // 202: download failed, 211: verify failed, 212: verified
            if (status == 202 || status == 211 || status == 212) {
                // Items already at a final status are not downloaded again. Their result is
                // replayed instead, so the batch can still reach 212, 211 or 202 and notify the
                // proxy.
                processDownloadResult(allComponents, component, callback, status);
                continue;
            }

            // A new item is marked 200 in memory and in the database before its task starts;
            // paused or downloading items keep their status.
            if (status == 0) {
                component.setStatus(200);
                ContentValues values = new ContentValues();
                values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), 200);
                VersionDao.updateByVersionId(values, component.getVersionId());
            }

            String downloadTaskKey = getComponentKey(component);
            DownloadCallback downloadCallback = new DownloadCallback(allComponents, component,
                    callback, wifiToMobilePaused);
            // An existing task for the same key is reused with a fresh callback bound to this
            // batch and proxy. Otherwise a new task is registered in the map before it starts, so
            // pauseTask and cancelComponent can find it.
            if (downloadTasks.containsKey(downloadTaskKey)) {
                DownloadTask downloadTask = downloadTasks.get(downloadTaskKey);
                if (downloadTask != null) {
                    downloadTask.setCallback(downloadCallback);
                    downloadTask.start();
                    continue;
                }
            }
            DownloadTask downloadTask = new DownloadTask(downloadTaskKey, downloadCallback);
            downloadTasks.put(downloadTaskKey, downloadTask);
            downloadTask.start();
        }
    }

    /**
     * Same status set as isStartable, used by checkSpaceForList.
     */
    private static boolean isNeedingDownload(NewVersionComponent component) {
        int status = component.getStatus();
        return status == 0 || status == 200 || status == 201;
    }

    /**
     * Same sum as getSizeToDownload, used by checkSpaceForList.
     */
    private static Long getSizeToDownloadTotal(NewVersionComponent component) {
        return getMissingDownloadSize(component) + getMissingInstallSpace(component);
    }

    private static boolean matchesCallerName(String callingName, NewVersionComponent component) {
        return !TextUtils.isEmpty(callingName) && callingName.equals(component.getCallProcessName());
    }

    /**
     * An item at 201 means the batch has already been paused, so pauseDownloads acts only once per
     * batch.
     */
    private static boolean isPaused(NewVersionComponent component) {
        return component.getStatus() == 201;
    }

    /**
     * Marks the component paused and pauses its task, unless it is the component that reported the pause.
     *
     * @param pausedComponentKey String
     * @param errorCode          int
     * @param errorMsg           String
     * @param component          NewVersionComponent
     */
    private static void pauseTask(String pausedComponentKey, int errorCode, String errorMsg,
                                  NewVersionComponent component) {
        setDownloadStatus(component, 201);
        String componentKey = getComponentKey(component);
        // The task that reported the pause is not asked to pause again, but its status is still
        // set to 201 above.
        if (!TextUtils.equals(pausedComponentKey, componentKey)) {
            DownloadTask downloadTask = downloadTasks.get(componentKey);
            if (downloadTask != null) {
                downloadTask.pauseDownload(errorCode, errorMsg);
            }
        }
    }

    /**
     * Only items at 200 are paused; items at 0, 210 or a final status are left as they are.
     */
    private static boolean isDownloading(NewVersionComponent component) {
        return component.getStatus() == 200;
    }

    /**
     * 处理下载结果
     *
     * @param components list<NewVersionComponent>
     * @param component  NewVersionComponent
     * @param callback   DownloadCallbackProxy
     * @param status     int
     */
    private static void processDownloadResult(List<NewVersionComponent> components, NewVersionComponent component,
                                              DownloadCallbackProxy callback, int status) {
        LogUtil.logInfo("DataUpdateService",
                "processDownloadResult itemId: " + component.getItemId() + " state:" + status);
        // The status is written before the batch status is read, so VersionDao sees this item's
        // outcome. The task is then dropped from the map, and a failed item's directory is
        // deleted.
        setDownloadStatus(component, status);
        removeTask(getComponentKey(component));
        cleanupFailed(component);
        int downloadResultStatus = VersionDao.getComponentStatus(components, component);
        LogUtil.logInfo("DataUpdateModule", "processDownloadResult:" + downloadResultStatus);
        // 212 means the batch succeeded. For the fixed caller process name, any leftover 202 and
        // 211 rows of this package type are deleted before success is reported.
        if (downloadResultStatus == 212) {
            if (TextUtils.equals(component.getCallProcessName(), "com.hihonor.ouc")) {
                resetDownloadStatus(component.getCallProcessName(), component.getVersionPackageType());
            }
            callback.notifyDownloadResult(true, 0, "");
        }
        // On a batch failure the failed rows for this caller and package type are deleted, then
        // the proxy gets -203 for a download failure or -205 for a verify failure. Any other batch
        // status sends no notification.
        if (downloadResultStatus == 211 || downloadResultStatus == 202) {
            resetDownloadStatus(component.getCallProcessName(), component.getVersionPackageType());
            if (downloadResultStatus == 202) {
                callback.notifyDownloadResult(false, -203, "onDownloadFail");
            }
            if (downloadResultStatus == 211) {
                callback.notifyDownloadResult(false, -205, "onVerifyFail");
            }
        }
    }

    /**
     * Keeps the in-memory component and its database row in step; the batch helpers filter on the
     * in-memory value.
     */
    private static void setDownloadStatus(NewVersionComponent component, int downloadStatus) {
        LogUtil.logInfo("HnUpdateService", "processDownloadState state:" + downloadStatus);
        component.setStatus(downloadStatus);

        ContentValues values = new ContentValues();
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(),
                downloadStatus);
        VersionDao.updateByVersionId(values, component.getVersionId());
    }

    private static synchronized void pauseDownloads(NewVersionComponent component,
                                                    List<NewVersionComponent> components, DownloadCallbackProxy callback,
                                                    int errorCode, String errorMsg) {
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }
        // Once any item is at 201, a later pause report from another task of the batch returns
        // here without pausing or notifying again.
        if (components.stream().anyMatch(DownloadService::isPaused)) {
            LogUtil.logInfo("DataUpdateModule", "download has paused");
            return;
        }
        // Result code for the proxy: -206 for error code 2022, -202 for every other code.
        int downloadStatus = -202;
        if (errorCode == 2022) {
            downloadStatus = -206;
        }
        List<NewVersionComponent> downloadComponents = components.stream()
                .filter(DownloadService::isDownloading)
                .collect(Collectors.toList());
        String finalComponentKey = getComponentKey(component);
        downloadComponents.forEach((newVersionComponent) -> {
            pauseTask(finalComponentKey, errorCode, errorMsg, newVersionComponent);
        });
        LogUtil.logInfo("DataUpdateModule", "download processPaused");
        // For error code 2009 the proxy gets no pause result. Instead free space is rechecked, and
        // onSpaceNotEnough is sent only if space is still short.
        if (errorCode == 2009) {
            checkSpaceForList(components, callback);
        } else {
            callback.notifyDownloadResult(false, downloadStatus, errorMsg);
        }
    }

    private static void removeTask(String componentKey) {
        downloadTasks.remove(componentKey);
    }

    /**
     * Reserves disk space by creating each file and setting its length to the expected size:
     * byteSize for the package file and installSpace for the install temp file. An IOException is
     * only logged, so the start goes on without the reservation, and each file is closed in
     * finally even if setLength fails.
     */
    private static void prepareStorage(NewVersionComponent component) {
        RandomAccessFile downloadFile = null;
        String[] paths = getDownloadPaths(component);
        String downloadPath = paths[0];
        String installTempPath = paths[1];

        try {
            if (!TextUtils.isEmpty(downloadPath)) {
                VendorFileUtils.createFileIfAbsent(downloadPath);
                downloadFile = new RandomAccessFile(downloadPath, "rw");
                downloadFile.setLength(component.getByteSize());
            }
        } catch (IOException e) {
            LogUtil.logError("DataUpdateModule", "take up download space error");
        } finally {
            VendorFileUtils.closeAccessFile(downloadFile, "DataUpdateModule");
        }

        RandomAccessFile installFile = null;
        try {
            if (!TextUtils.isEmpty(installTempPath)) {
                VendorFileUtils.createFileIfAbsent(installTempPath);
                installFile = new RandomAccessFile(installTempPath, "rw");
                installFile.setLength(component.getInstallSpace());
            }
        } catch (IOException e) {
            LogUtil.logError("DataUpdateModule", "take up install temp space error");
        } finally {
            VendorFileUtils.closeAccessFile(installFile, "DataUpdateModule");
        }
    }

    /**
     * 清理失败或校验失败的包
     *
     * @param component NewVersionComponent
     */
    private static void cleanupFailed(NewVersionComponent component) {
        // Only items at 202 or 211 lose their files. processDownloadResult calls this after
        // writing the new status, so the check sees that status.
        if (component == null) {
            return;
        }
        int status = component.getStatus();
        if (status == 211 || status == 202) {
            deleteStoreDir(component);
        }
    }

    /**
     * Delete the download folder
     *
     * @param component NewVersionComponent
     */
    private static void deleteStoreDir(NewVersionComponent component) {
        if (component == null) {
            return;
        }
        String storePath = component.getStorePath();
        if (TextUtils.isEmpty(storePath)) {
            return;
        }
        File file = new File(storePath);
        // Deletes the parent of the store path. For paths built by getDownloadPaths, that is the
        // whole itemId_versionNumber directory, which also holds install.temp.
        VendorFileUtils.deleteRecursively(file.getParent(), true, null);
    }

    private static void resetDownloadStatus(String callingName, int packageType) {
        // Removes every row of this caller and package type whose status is 202 or 211.
        String[] statuses = new String[]{String.valueOf(202), String.valueOf(211)};
        VersionDao.deleteByStatuses(callingName, packageType, statuses);
    }

    /**
     * check the space for download
     *
     * @param components List<NewVersionComponent>
     * @param callback   DownloadCallbackProxy
     */
    private static void checkSpaceForList(List<NewVersionComponent> components, DownloadCallbackProxy callback) {
        // Only items that still need data are counted; if there are none, no callback is made.
        List<Long> sizes = components.stream()
                .filter(DownloadService::isNeedingDownload)
                .map(DownloadService::getSizeToDownloadTotal)
                .collect(Collectors.toList());
        long needDownloadSize = 0;

        if (SystemInfoUtils.isListNotEmpty(sizes)) {
            for (Long size : sizes) {
                needDownloadSize += size;
            }
            boolean isSpaceEnoughToDownload = StorageUtils.isSpaceEnoughToDownload(needDownloadSize);
            // Nothing is sent when space is enough, so on this path the proxy receives no pause
            // result at all.
            if (!isSpaceEnoughToDownload) {
                callback.onSpaceNotEnough(needDownloadSize, StorageUtils
                        .getAvailableSize(UpdateServiceHelper.getUpdateState().getStoragePath()));
            }
        }
    }

    /**
     * get download path and install temp path
     *
     * @param component NewVersionComponent
     * @return downloadPath installPath
     */
    private static String[] getDownloadPaths(NewVersionComponent component) {
        String[] paths = new String[2];
        // A null component gives two null paths.
        if (component == null) {
            return paths;
        }
        String downloadPath = component.getStorePath();
        String installPath = component.getInstallTempFilePath();
        // Paths already stored on the component are reused only when both are set; otherwise both
        // are rebuilt, even if one of them was present.
        if (!TextUtils.isEmpty(downloadPath) && !TextUtils.isEmpty(installPath)) {
            paths[0] = downloadPath;
            paths[1] = installPath;
            return paths;
        }
        String eventDir = getDownloadDirectory(component);
        // E.g. a para item "x" at version "3" with file name "p.zip" gets
        // .../UPDATE_PARA/x_3/p.zip and .../UPDATE_PARA/x_3/install.temp.
        downloadPath = eventDir + File.separator + component.getFileName();
        installPath = eventDir + File.separator + "install.temp";
        LogUtil.logDebug("HnUpdateService", "getDownloadAndInstallTempPath "
                + "downloadStorePath=" + downloadPath + ",installTempPath=" + installPath);
        // The new paths are saved to the database and set on the component, so later calls and
        // cleanup reuse them instead of building them again.
        ContentValues values = new ContentValues();
        values.put(VersionSQLiteHelper.CourseColumn.STORE_PATH.getValue(), downloadPath);
        values.put(VersionSQLiteHelper.CourseColumn.SPACE_OCCUPY_FILE_PATH.getValue(), installPath);
        VersionDao.updateByVersionId(values, component.getVersionId());
        component.setStorePath(downloadPath);
        component.setInstallTempFilePath(installPath);
        paths[0] = downloadPath;
        paths[1] = installPath;
        return paths;
    }

    /**
     * get download dir path
     *
     * @param component NewVersionComponent
     * @return eventDir
     */
    private static String getDownloadDirectory(NewVersionComponent component) {
        // Only the para directory is created here, with mode 0755 applied when mkdirs succeeds;
        // the resource directory is not created in this method.
        String externalFileDir = UpdateServiceHelper.getUpdateState().getStoragePath();
        String eventDir = "";
        if (component.getVersionPackageType() == 15) {
            eventDir = externalFileDir + "/TallaVex/UPDATE_PARA";
            File file = new File(eventDir);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    FileUtilsEx.setPermissions(eventDir, 0755, -1, -1);
                }
            }
        }
        if (component.getVersionPackageType() == 18) {
            eventDir = externalFileDir + "/TallaVex/UPDATE_RESOURCE";
        }
        // For example, a para item "x" version "3" gives <externalFileDir>/TallaVex/UPDATE_PARA/x_3.
        // For package types other than 15 and 18 the directory prefix is empty.
        return eventDir + File.separator + component.getItemId() + "_" + component.getVersionNumber();
    }
}
