/*
 * Downloads the component files of multi-component data versions and tracks each version's status
 * through download, verify and failure. download() looks up each requested version and its
 * components, checks free storage, preallocates the files, and then starts or restarts one
 * DownloadTask per version; the tasks are kept in the static downloadTasks map, keyed by itemId
 * plus version number. Every DownloadListener built in one download() call shares that call's
 * version-to-components map. Each listener writes status changes to both the version rows and the
 * component rows. Once every version in the map is terminal, a single result goes to the
 * DownloadCallbackProxy. cancelDownload() stops the tasks, removes their directories and deletes
 * their rows.
 */
package com.hihonor.dataupdate.multi;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.monitor.DownloadErrorMonitor;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.db.MultiVersionDao;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;
import com.hihonor.dataupdate.param.NewMultiPackageInfo;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.DownloadDataExt;
import com.hihonor.downloadmodule.DownloadTask;
import com.hihonor.downloadmodule.db.TaskDownloadDao;
import app.update.report.DownloadReporter;
import app.update.report.StatusReporter;
import update.proxy.DownloadCallbackProxy;
import mivalor.MivaLorUtils;
import ouc.update.UpdateServiceHelper;
import app.header.HeaderUtils;
import app.update.check.VersionCheckManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

public class MultiVersionDownloadManager {
    /**
     * onItemDownloaded splits a save name on this separator and accepts it only when it yields
     * exactly DOWNLOAD_LENGTH_AND_ID parts, the second being the component id.
     */
    private static final String SPLIT_RESULT_LENGTH_AND_ID = "_";
    private static final String TAG = "MULTI_RES_OUC";
    private static final int DOWNLOAD_LENGTH_AND_ID = 2;
    // 下载任务 key为 itemId+版本号
    private static final ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Holds the lazily created single instance returned by getInstance. The task map is static, so
     * all callers share it whatever instance they hold.
     */
    private static volatile MultiVersionDownloadManager instance = null;

    private MultiVersionDownloadManager() {
        // Private constructor to prevent instantiation
    }

    /**
     * Deletes the on-disk directory of a version's download. Only the first component record
     * stored for the version is used, because deleteStoreDirectory climbs from its store path to
     * the itemId_versionNumber folder. A null version, or one with no component rows, does
     * nothing.
     */
    private static void deleteVersionDirectory(NewVersionComponent versionComponent) {
        if (versionComponent == null) return;

        List<MultiVersionComponent> components = MultiVersionDao.queryByVersionId(versionComponent.getVersionId());
        if (!SystemInfoUtils.isListNotEmpty(components)) return;
        components.stream().findFirst()
                .ifPresent(firstComponent -> deleteStoreDirectory(versionComponent, firstComponent));
    }

    /**
     * Removes the version rows whose status is 202 or 211, the statuses set by onDownloadFail and
     * onVerifyFail. Versions at 212 keep their rows. Component rows are not touched here.
     */
    private static void deleteVersionRecords(Map<NewVersionComponent, List<MultiVersionComponent>> downloadMap) {
        List<String> deleteIdList = downloadMap.keySet()
                .stream()
                .filter(MultiVersionDownloadManager::isFailedStatus)
                .map(NewVersionComponent::getVersionId)
                .collect(Collectors.toList());

        VersionDao.deleteByVersionIds(deleteIdList);
    }

    /**
     * Re-checks storage after a pause reported with code 2009. It sums the remaining download and
     * install bytes of every component of versions at 0, 200 or 201, and calls onSpaceNotEnough
     * only if that sum still does not fit. If it fits, no callback of any kind is made.
     */
    private static void reportInsufficientSpace(Map<NewVersionComponent, List<MultiVersionComponent>> downloadMap,
                                                DownloadCallbackProxy downloadCallback) {
        // 1. 处理需要下载的组件
        List<MultiVersionComponent> flattenedList = downloadMap.keySet()
                .stream()
                .filter(MultiVersionDownloadManager::isQueuedForDownload)
                .collect(Collectors.toList())
                .stream()
                .map(downloadMap::get)  // 此时返回的可能为null
                .flatMap(MultiVersionDownloadManager::streamOrEmpty)
                .collect(Collectors.toList());

        // 2. 计算总剩余空间
        long remainingSize = flattenedList.stream()
                .mapToLong(MultiVersionDownloadManager::getRemainingBytes)
                .sum();

        // 3. 空间不足时才进行回调
        if (!StorageUtils.isSpaceEnoughToDownload(remainingSize)) {
            // The available size is measured on the same storage path that buildResourceDir places
            // the files under.
            String path = UpdateServiceHelper.getUpdateState().getStoragePath();
            downloadCallback.onSpaceNotEnough(remainingSize, StorageUtils.getAvailableSize(path));
        }
    }

    /**
     * The map may have no list for a key, so a null list becomes an empty stream and flatMap does
     * not fail.
     */
    private static Stream<MultiVersionComponent> streamOrEmpty(List<MultiVersionComponent> list) {
        return list == null ? Stream.empty() : list.stream();
    }

    /**
     * Returns {downloadPath, installTempPath} for a component. A null component yields two null
     * entries, which preallocateSpace treats as nothing to do. Stored paths are reused only when
     * both are already set; otherwise both are rebuilt, persisted and copied onto the in-memory
     * component. This lets preallocateSpace and getDownloadList hand the download module the same
     * file.
     */
    private static String[] prepareDownloadPaths(MultiVersionComponent component) {
        String[] paths = new String[2]; // 0:下载路径 1:安装路径
        if (component == null) {
            return paths;
        }

        String existingDownloadPath = component.getStorePath();
        String existingInstallPath = component.getInstallTempPath();

        // 如果路径已存在，直接返回现有路径
        if (!TextUtils.isEmpty(existingDownloadPath) && !TextUtils.isEmpty(existingInstallPath)) {
            paths[0] = existingDownloadPath;
            paths[1] = existingInstallPath;
            return paths;
        }

        // 需要创建新路径
        String baseDirectory = buildResourceDir(component);
        // Example: fileName "a.bin" for item 7, version 3, id 12 gives .../7_3/12/a.bin, with
        // .../7_3/12/install.temp alongside it.
        String downloadStorePath = baseDirectory + File.separator + component.getFileName();
        String installTempPath = baseDirectory + File.separator + "install.temp";
        // 更新组件信息
        LogUtil.logDebug(TAG, "getDownloadAndInstallTempPath downloadStorePath=" + downloadStorePath
                + ",installTempPath=" + installTempPath);
        ContentValues values = new ContentValues();
        values.put(VersionSQLiteHelper.CourseColumn.STORE_PATH.getValue(), downloadStorePath);
        values.put(VersionSQLiteHelper.CourseColumn.SPACE_OCCUPY_FILE_PATH.getValue(), installTempPath);
        // The new paths are written to the component row before the in-memory object is updated,
        // so a later call reads them back and reuses them.
        MultiVersionDao.updateById(values, String.valueOf(component.getId()));
        component.setStorePath(downloadStorePath);
        component.setInstallTempPath(installTempPath);

        paths[0] = downloadStorePath;
        paths[1] = installTempPath;
        return paths;
    }

    /**
     * The base comes from the update state's storage path at call time, so a change of that path
     * affects only components that have no stored paths yet.
     */
    private static String buildResourceDir(MultiVersionComponent component) {
        String basePath = UpdateServiceHelper.getUpdateState().getStoragePath();
        // Layout is <storage>/TallaVex/UPDATE_RESOURCE/<itemId>_<versionNumber>/<componentId>, e.g.
        // item 7, version 3, id 12 gives .../UPDATE_RESOURCE/7_3/12. deleteStoreDirectory relies
        // on this depth.
        return basePath + "/TallaVex/UPDATE_RESOURCE" + File.separator
                + component.getItemId() + "_" + component.getVersionNumber() + File.separator
                + component.getId();
    }

    /**
     * Double-checked creation under the class lock. The method is also synchronized, so the inner
     * check always runs under that lock.
     */
    public static synchronized MultiVersionDownloadManager getInstance() {
        if (instance == null) {
            synchronized (MultiVersionDownloadManager.class) {
                if (instance == null) {
                    LogUtil.logInfo(TAG, "Download instance is null, create it.");
                    instance = new MultiVersionDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bytes still to download for a component. No path, or no file, means the whole byteSize is
     * needed. A file shorter than byteSize uses the recorded downloadSize: byteSize 100 with
     * downloadSize 40 gives 60. A file of full length, as preallocateSpace leaves it, gives 0.
     */
    private static long getRemainingDownloadSize(MultiVersionComponent component) {
        String downloadPath = component.getStorePath();
        if (TextUtils.isEmpty(downloadPath)) {
            return component.getByteSize();
        }

        File downloadFile = new File(downloadPath);
        if (!downloadFile.exists()) {
            return component.getByteSize();
        }

        if (downloadFile.length() < component.getByteSize()) {
            return component.getByteSize() - component.getDownloadSize();
        }

        return 0;
    }

    /**
     * Bytes still to reserve for the install temp file, measured from the file itself.
     * installSpace 50 with a 20-byte file gives 30. A missing path or file needs the full 50, and
     * a file of 50 or more needs 0.
     */
    private static long getRemainingInstallSpace(MultiVersionComponent component) {
        String installPath = component.getInstallTempPath();
        if (TextUtils.isEmpty(installPath)) {
            return component.getInstallSpace();
        }

        File installFile = new File(installPath);
        if (!installFile.exists()) {
            return component.getInstallSpace();
        }

        if (installFile.length() < component.getInstallSpace()) {
            return component.getInstallSpace() - installFile.length();
        }
        return 0;
    }

    /**
     * A version counts as cancellable only while it is downloading (200) or paused (201).
     */
    private static boolean isDownloadCancellable(NewVersionComponent component) {
        return component.getStatus() == 200
                || component.getStatus() == 201;
    }

    /**
     * Stops one version's download and returns its versionId so the caller can delete its rows. A
     * live task is cancelled and its directory deleted. The task's key is then removed even when
     * the map held a null for it. With no task in memory, the download module's stored items for
     * the key are cleared and the directory is still removed.
     */
    private static String cancelTask(NewVersionComponent component) {
        String downloadKey = buildTaskKey(component);
        if (downloadTasks.containsKey(downloadKey)) {
            DownloadTask downloadTask = downloadTasks.get(downloadKey);
            if (downloadTask != null) {
                downloadTask.cancelDownload();
                deleteVersionDirectory(component);
            }
            removeDownloadTask(downloadKey);
        } else {
            // The same itemId-plus-version key used for DownloadTask is the key the download
            // module's stored items are cleared under.
            TaskDownloadDao.clearDownloadItems(UpdateServiceHelper.getApplication(), buildTaskKey(component));
            deleteVersionDirectory(component);
        }
        return component.getVersionId();
    }

    /**
     * Joins itemId and versionNumber with no separator, so item 7 version 3 gives "73". This key
     * identifies the task in downloadTasks and in TaskDownloadDao.
     */
    private static String buildTaskKey(NewVersionComponent component) {
        return component.getItemId() + component.getVersionNumber();
    }

    /**
     * The store path is <versionDir>/<componentId>/<fileName>, so the grandparent of the file is
     * the itemId_versionNumber folder, which is deleted recursively. An empty path, or one without
     * a parent, deletes nothing.
     */
    private static void deleteStoreDirectory(NewVersionComponent component, MultiVersionComponent multiComponent) {
        // The path is read from the component record passed in, which holds the per-component
        // store path.
        String storePath = multiComponent.getStorePath();
        if (TextUtils.isEmpty(storePath)) {
            return;
        }
        File file = new File(storePath);
        String parentPath = file.getParent();
        if (TextUtils.isEmpty(parentPath)) {
            return;
        }
        file = new File(parentPath);
        VendorFileUtils.deleteRecursively(file.getParent(), true, null);
    }

    /**
     * True for the two failure statuses, 202 (download failed) and 211 (verify failed). These
     * select which version rows deleteVersionRecords drops.
     */
    private static boolean isFailedStatus(NewVersionComponent component) {
        int status = component.getStatus();
        return status == 202
                || status == 211;
    }

    /**
     * A request entry is usable only with a non-empty versionId and at least one package entry;
     * download() drops others before any lookup.
     */
    private static boolean isValidVersionInfo(DataUpdateNewMultiVersionInfo info) {
        return !TextUtils.isEmpty(info.versionId)
                && SystemInfoUtils.isListNotEmpty(info.infoList);
    }

    /**
     * Package ids from the request select which component rows of the version are fetched.
     */
    private static Integer getPackageId(NewMultiPackageInfo packageInfo) {
        return packageInfo.id;
    }

    /**
     * Statuses 0, 200 and 201 mark a version that still needs bytes, so only these count toward
     * the space check in download().
     */
    private static boolean isPendingOrDownloading(NewVersionComponent component) {
        return component.getStatus() == 0
                || component.getStatus() == 200
                || component.getStatus() == 201;
    }

    /**
     * Total space a component still needs: download bytes plus install temp bytes.
     */
    private static long getRemainingSpace(MultiVersionComponent component) {
        return getRemainingDownloadSize(component) + getRemainingInstallSpace(component);
    }

    /**
     * Remaining space for one version: the sum over its components. A missing or empty component
     * list counts as 0.
     */
    private static long getTotalRemainingSize(Map<NewVersionComponent, List<MultiVersionComponent>> downloadMap,
                                              NewVersionComponent item) {
        List<MultiVersionComponent> multiComponents = downloadMap.get(item);
        if (!SystemInfoUtils.isListNotEmpty(multiComponents)) {
            return 0;
        }
        return multiComponents.stream()
                .mapToLong(MultiVersionDownloadManager::getRemainingSpace)
                .sum();
    }

    /**
     * Same status set as isPendingOrDownloading. It selects the versions whose components
     * reportInsufficientSpace sums.
     */
    private static boolean isQueuedForDownload(NewVersionComponent component) {
        return component.getStatus() == 0
                || component.getStatus() == 200
                || component.getStatus() == 201;
    }

    /**
     * Same sum as getRemainingSpace, used by reportInsufficientSpace.
     */
    private static long getRemainingBytes(MultiVersionComponent component) {
        return getRemainingDownloadSize(component) + getRemainingInstallSpace(component);
    }

    /**
     * Terminal statuses: 202 and 211 for failures, and 212 as set by onVerifySuccess. Status 210
     * (download finished, not yet verified) is not terminal, so a batch waits for verification.
     */
    private static boolean isFinishedOrFailed(NewVersionComponent component) {
        return component.getStatus() == 202
                || component.getStatus() == 211
                || component.getStatus() == 212;
    }

    /**
     * True for 212, the status onVerifySuccess sets. onDownloadResult uses it to choose the
     * success branch of the final callback.
     */
    private static boolean isVerifyFailed(NewVersionComponent component) {
        return component.getStatus() == 212;
    }

    /**
     * Sets the status in memory and returns the id, so updateDownloadStatus can collect the ids of
     * the rows to update.
     */
    private static Integer setComponentStatus(int state, MultiVersionComponent component) {
        component.setStatus(state);
        return component.getId();
    }

    /**
     * 201 is the paused status written by notifyPausedTask.
     */
    private static boolean isPaused(NewVersionComponent component) {
        return component.getStatus() == 201;
    }

    /**
     * 200 is the downloading status set by download() and onDownloadStart.
     */
    private static boolean isDownloading(NewVersionComponent component) {
        return component.getStatus() == 200;
    }

    /**
     * Marks one downloading version as paused (201) in memory and in the database. It then pauses
     * that version's task with the original error code and message. The task that reported the
     * pause is skipped by comparing keys, since it has already stopped.
     */
    private static void notifyPausedTask(Map<NewVersionComponent, List<MultiVersionComponent>> downloadMap,
                                         String downloadKey, int errorCode, String message, NewVersionComponent component) {
        updateDownloadStatus(component, downloadMap, 201);
        String currentKey = buildTaskKey(component);
        if (!TextUtils.equals(downloadKey, currentKey)) {
            DownloadTask downloadTask = downloadTasks.get(currentKey);
            if (downloadTask != null) {
                downloadTask.pauseDownload(errorCode, message);
            }
        }
    }

    /**
     * Records a version's final status, drops its task, and deletes its directory when the status
     * is 202 or 211. The shared map is then checked. Until every version in it is terminal,
     * nothing more happens, so only the last version to finish sends the batch result.
     */
    private static void onDownloadResult(Map<NewVersionComponent, List<MultiVersionComponent>> versionComponents,
                                         NewVersionComponent versionComponent,
                                         DownloadCallbackProxy callback, int state) {
        LogUtil.logInfo(TAG, "processDownloadResult itemId: "
                + versionComponent.getItemId() + " state:" + state);
        updateDownloadStatus(versionComponent, versionComponents, state);
        removeDownloadTask(buildTaskKey(versionComponent));
        cleanupIfFailed(versionComponent);
        // 判断是否所有任务都结束(成功/失败)
        if (!versionComponents.keySet().stream().allMatch(MultiVersionDownloadManager::isFinishedOrFailed)) {
            return;
        }
        // Computed before deleteVersionRecords runs; that call removes database rows only, so the
        // in-memory statuses stay the same either way.
        boolean isVerifyFailed = versionComponents.keySet()
                .stream()
                .anyMatch(MultiVersionDownloadManager::isVerifyFailed);
        // 删除下载失败的版本记录
        deleteVersionRecords(versionComponents);
        // If any version reached 212, the batch reports success with code 0. If every version
        // failed (202 or 211), it reports -205.
        if (isVerifyFailed) {
            callback.notifyDownloadResult(true, 0, "");
        } else {
            callback.notifyDownloadResult(false,
                    -205, "onVerifyFail");
        }
    }

    /**
     * Writes one status to the version object and row, and then to every component object and row
     * of that version. The same ContentValues, holding the VERSION_STATUS column, is used for both
     * tables. A version with no component list updates only its own row.
     */
    private static void updateDownloadStatus(NewVersionComponent component,
                                             Map<NewVersionComponent, List<MultiVersionComponent>> versionComponents,
                                             int state) {
        LogUtil.logInfo(TAG, "processDownloadState state:" + state);
        component.setStatus(state);
        ContentValues values = new ContentValues();
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), state);
        VersionDao.updateByVersionId(values, component.getVersionId());

        // Component statuses are set inside the stream, so the in-memory objects change as the ids
        // are collected.
        List<MultiVersionComponent> list = versionComponents.get(component);
        if (SystemInfoUtils.isListNotEmpty(list)) {
            MultiVersionDao.updateByIds(values, list.stream()
                    .map(item -> setComponentStatus(state, item))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Handles a pause reported by any task in the batch. It is synchronized on the class, so
     * concurrent reports are handled one at a time. After the first report, every downloading
     * version is at 201, so later reports hit the isPaused check and return. The batch therefore
     * gets one pause outcome.
     */
    private static synchronized void onDownloadPaused(NewVersionComponent component,
                                                      Map<NewVersionComponent, List<MultiVersionComponent>> versionComponents,
                                                      DownloadCallbackProxy callback, int errorCode, String message) {
        if (versionComponents.isEmpty()) {
            return;
        }
        if (versionComponents.keySet().stream().anyMatch(MultiVersionDownloadManager::isPaused)) {
            LogUtil.logInfo(TAG, "download has paused");
            return;
        }
        // Error 2022 is sent as -206, and every other code except the 2009 branch below is sent as
        // -202.
        final int errorCodeTmp = (errorCode == 2022) ? -206 : -202;
        String downloadKey = buildTaskKey(component);
        // The filtered list is collected first, so the statuses that notifyPausedTask changes do
        // not alter the stream being read.
        versionComponents.keySet()
                .stream()
                .filter(MultiVersionDownloadManager::isDownloading)
                .collect(Collectors.toList())
                .forEach(item -> notifyPausedTask(versionComponents, downloadKey, errorCode, message, item));
        LogUtil.logInfo(TAG, "download processPaused");

        // 空间不足时需给与下载失败的回调
        if (errorCode == 2009) {
            // For code 2009 the result depends on a fresh space check, and no download result is
            // sent.
            reportInsufficientSpace(versionComponents, callback);
        } else {
            callback.notifyDownloadResult(false, errorCodeTmp, message);
        }
    }

    /**
     * Forgets a task after it ends or is cancelled, so the next download() for the same key
     * creates a new DownloadTask.
     */
    private static void removeDownloadTask(String taskId) {
        downloadTasks.remove(taskId);
    }

    /**
     * Starts or resumes the download of the given versions. Each failed precondition sends -200
     * and starts nothing. The request is resolved against stored rows, the remaining space is
     * checked once for the whole batch, and only then are the files preallocated and tasks
     * started. Versions that are already terminal are reported rather than started.
     */
    public synchronized void download(List<DataUpdateNewMultiVersionInfo> versionInfos,
                                      boolean wifiToMobilePaused, DownloadCallbackProxy callback) {
        if (!SystemInfoUtils.isListNotEmpty(versionInfos)) {
            callback.notifyDownloadResult(false, -200, "onDownloadFail");
            return;
        }

        // Null and incomplete entries are dropped quietly. Only an empty result fails the whole
        // call.
        List<DataUpdateNewMultiVersionInfo> downloadList = versionInfos.stream()
                .filter(Objects::nonNull)
                .filter(MultiVersionDownloadManager::isValidVersionInfo)  // 过滤无效数据
                .collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(downloadList)) {
            LogUtil.logInfo(TAG, "downloadList is empty");
            callback.notifyDownloadResult(false, -200, "onDownloadFail");
            return;
        }

        // Maps each stored version to the components requested for it. This one map is shared by
        // every listener created below and holds the batch's live statuses.
        Map<NewVersionComponent, List<MultiVersionComponent>> downloadMap = new HashMap<>();

        for (DataUpdateNewMultiVersionInfo versionInfo : downloadList) {
            String versionId = versionInfo.versionId;
            List<Integer> ids = versionInfo.infoList.stream()
                    .map(MultiVersionDownloadManager::getPackageId)
                    .collect(Collectors.toList());

            // Only the first stored row for the versionId is used. A version or component set that
            // cannot be found is skipped, not treated as an error.
            List<NewVersionComponent> versionComponents = VersionDao.queryByLocalVersionIds(Collections.singletonList(versionId));
            if (!SystemInfoUtils.isListNotEmpty(versionComponents)) {
                continue;
            }

            NewVersionComponent versionComponent = versionComponents.get(0);
            List<MultiVersionComponent> components = MultiVersionDao.queryByIdsAndVersionId(versionComponent.getVersionId(), ids);
            if (!SystemInfoUtils.isListNotEmpty(components)) {
                continue;
            }

            downloadMap.put(versionComponent, components);
        }

        if (downloadMap.isEmpty()) {
            LogUtil.logInfo(TAG, "downloadMap is empty");
            callback.notifyDownloadResult(false, -200, "onDownloadFail");
            return;
        }

        // Only versions still at 0, 200 or 201 add to the need. On a repeat call, files already
        // preallocated at full length count as 0, so the need falls to what is missing.
        long needDownloadSize = downloadMap.keySet()
                .stream()
                .filter(MultiVersionDownloadManager::isPendingOrDownloading)
                .collect(Collectors.toList())
                .stream()
                .mapToLong(item -> getTotalRemainingSize(downloadMap, item))
                .sum();
        boolean isSpaceEnoughToDownload = StorageUtils.isSpaceEnoughToDownload(needDownloadSize);
        LogUtil.logInfo(TAG, "download needDownloadSize:" + needDownloadSize
                + ",isSpaceEnoughToDownload:" + isSpaceEnoughToDownload);
        // The space check comes before preallocation and task start, so a batch that does not fit
        // leaves no new files or tasks.
        if (!isSpaceEnoughToDownload) {
            String path = UpdateServiceHelper.getUpdateState().getStoragePath();
            callback.onSpaceNotEnough(needDownloadSize, StorageUtils.getAvailableSize(path));
            return;
        }

        // 预申请下载空间 通过downloadMap提取 MultiVersionComponent
        downloadMap.values()
                .stream()
                .flatMap(Collection::stream)
                .forEach(MultiVersionDownloadManager::preallocateSpace);

        // Computed once before the loop; the terminal branch below uses it to send the batch
        // result at most once.
        boolean allFinished = downloadMap.keySet().stream().allMatch(MultiVersionDownloadManager::isFinishedOrFailed);
        boolean resultNotified = false;
        // Each version goes down one of two paths: terminal versions are reported, and all others
        // get a task started or restarted.
        for (NewVersionComponent versionComponent : downloadMap.keySet()) {
            // Terminal versions from an earlier run are not downloaded again. onDownloadResult
            // records their status and, when every version is terminal, sends the batch result.
            if (versionComponent.getStatus() == 212
                    || versionComponent.getStatus() == 202
                    || versionComponent.getStatus() == 211) {
                // After the first terminal version has sent the result for an all-terminal batch,
                // the rest get the same bookkeeping as onDownloadResult without a second callback.
                if (allFinished && resultNotified) {
                    updateDownloadStatus(versionComponent, downloadMap, versionComponent.getStatus());
                    removeDownloadTask(buildTaskKey(versionComponent));
                    cleanupIfFailed(versionComponent);
                    continue;
                }
                onDownloadResult(downloadMap, versionComponent, callback, versionComponent.getStatus());
                // Set only for all-terminal batches. Otherwise onDownloadResult returns early for
                // every version, because some are still active.
                resultNotified = allFinished;
                continue;
            }

            // A new version moves to 200 in memory and in the version row before its task starts.
            // Its component rows get 200 when onDownloadStart fires.
            if (versionComponent.getStatus() == 0) {
                versionComponent.setStatus(200);
                ContentValues values = new ContentValues();
                values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(),
                        200);
                VersionDao.updateByVersionId(values, versionComponent.getVersionId());
            }

            // Any other status, including 201 and 210, reaches this point and starts the task
            // again.
            String downloadKey = buildTaskKey(versionComponent);
            DownloadListener downloadListener = new DownloadListener(downloadMap, versionComponent,
                    callback, wifiToMobilePaused);
            // An existing task is reused with the new listener, so callbacks go to this call's map
            // and proxy rather than an older one.
            if (downloadTasks.containsKey(downloadKey)) {
                DownloadTask downloadTask = downloadTasks.get(downloadKey);
                if (downloadTask != null) {
                    downloadTask.setCallback(downloadListener);
                    downloadTask.start();
                    continue;
                }
            }
            // The task is stored before start(), so a cancel or result arriving during start finds
            // it in the map.
            DownloadTask downloadTask = new DownloadTask(downloadKey, downloadListener);
            downloadTasks.put(downloadKey, downloadTask);
            downloadTask.start();
        }
    }

    /**
     * Reserves disk space by creating each file and setting its length: byteSize for the download
     * file and installSpace for install.temp. Each IOException is logged and ignored. An empty
     * download path returns from the method inside the first try, so the install file is then not
     * reserved either.
     */
    private static void preallocateSpace(MultiVersionComponent component) {
        String[] paths = prepareDownloadPaths(component);
        RandomAccessFile accessFile = null;

        try {
            // 下载空间预申请
            String downloadPath = paths[0];
            // The return leaves the whole method; the finally block still closes the null handle.
            if (TextUtils.isEmpty(downloadPath)) {
                return;
            }
            VendorFileUtils.createFileIfAbsent(downloadPath);
            accessFile = new RandomAccessFile(downloadPath, "rw");
            accessFile.setLength(component.getByteSize());
        } catch (IOException e) {
            LogUtil.logError(TAG, "take up download space error");
        } finally {
            VendorFileUtils.closeAccessFile(accessFile, TAG);
        }

        // The install reservation runs in its own try, so it still happens after an IOException on
        // the download file.
        RandomAccessFile installAccessFile = null;
        try {
            // 安装空间预申请
            String installPath = paths[1];
            if (!TextUtils.isEmpty(installPath)) {
                VendorFileUtils.createFileIfAbsent(installPath);
                installAccessFile = new RandomAccessFile(installPath, "rw");
                installAccessFile.setLength(component.getInstallSpace());
            }
        } catch (IOException e) {
            LogUtil.logError(TAG, "take up install temp space error");
        } finally {
            VendorFileUtils.closeAccessFile(installAccessFile, TAG);
        }
    }

    /**
     * Deletes the version directory only for 211 and 202, the failure statuses. Versions at 212
     * keep their files.
     */
    private static void cleanupIfFailed(NewVersionComponent component) {
        if (component == null) {
            return;
        }
        int status = component.getStatus();
        // Only 211 and 202 count here; 212 and every non-terminal status keep the directory.
        if (status == 211
                || status == 202) {
            deleteVersionDirectory(component);
        }
    }

    /**
     * Cancels versions by id. Nothing happens unless at least one queried version is at 200 or
     * 201. When one is, every queried version is cancelled and deleted, including those in other
     * states.
     */
    public synchronized void cancelDownload(List<String> versionIdList) {
        if (!SystemInfoUtils.isListNotEmpty(versionIdList)) {
            return;
        }
        LogUtil.logInfo(TAG, "versionIdList" + versionIdList);
        Collection<NewVersionComponent> versionComponents = VersionDao.queryByVersionIds(versionIdList);
        if (!versionComponents.stream().anyMatch(MultiVersionDownloadManager::isDownloadCancellable)) {
            LogUtil.logInfo(TAG, "not need cancel download");
            return;
        }

        // cancelTask returns each versionId, so the list holds every queried version, not only the
        // cancellable ones.
        List<String> cancelDownloadVersionIds = versionComponents.stream()
                .map(MultiVersionDownloadManager::cancelTask)
                .collect(Collectors.toList());

        // Version rows and component rows are both deleted, so a later download() for these ids
        // finds nothing and reports -200.
        VersionDao.deleteByVersionIds(cancelDownloadVersionIds);
        MultiVersionDao.deleteByVersionIds(cancelDownloadVersionIds);
    }

    /**
     * Receives the download module's callbacks for one version. It turns them into status writes,
     * reports and proxy callbacks, sharing the batch map with its sibling listeners.
     */
    private static class DownloadListener extends IDownloadCallback.Stub {

        /**
         * The whole batch map, shared with the other listeners, so a result here can see whether
         * every version has finished.
         */
        private final Map<NewVersionComponent, List<MultiVersionComponent>> versionComponents;
        private final NewVersionComponent versionComponent;
        private final DownloadCallbackProxy callback;
        private final boolean wifiToMobilePaused;
        /**
         * Save name last passed to getDownloadInfo, read by onItemDownloaded. It is null until
         * that call.
         */
        private String downloadKey;
        DownloadListener(Map<NewVersionComponent, List<MultiVersionComponent>> versionComponents,
                         NewVersionComponent newVersionComponent, DownloadCallbackProxy callback,
                         boolean wifiToMobilePaused) {
            this.versionComponents = versionComponents;
            this.versionComponent = newVersionComponent;
            this.callback = callback;
            this.wifiToMobilePaused = wifiToMobilePaused;
        }

        /**
         * Progress is passed straight to the proxy without aggregation across versions.
         */
        @Override
        public void onProgress(String versionId, int progress) {
            LogUtil.logDebug(TAG, "onDownloadProgress versionId:"
                    + versionId + ",progress:" + progress);
            callback.onDownloadProgress(progress);
        }

        @Override
        public void onVerifyFail(String packageName, String errorCode, String errorMsg) {
            DownloadErrorMonitor.recordDownloadCostTime(errorCode, errorMsg);
            // A failed verify is reported as a failed download and ends the version with 211.
            StatusReporter.reportDownloadFailed(versionComponent, "1003:" + versionComponent.getDataDownloadUrl());
            DownloadReporter.reportResourceFailed(versionComponent.getVersionPackageType(), errorMsg,
                    versionComponent.getVersionId(), 0, versionComponent.getDataDownloadUrl());
            onDownloadResult(versionComponents, versionComponent, callback,
                    211);
        }

        @Override
        public void onVerifySuccess() {
            // A verified download reports success and ends the version with 212.
            StatusReporter.reportDownloadSuccess(this.versionComponent);
            onDownloadResult(versionComponents, versionComponent, callback,
                    212);
        }

        @Override
        public void onDownloadFail(String packageName) {
            // A failed download reports error 18 and ends the version with 202.
            StatusReporter.reportDownloadFailed(versionComponent, "1002:" + packageName);
            DownloadReporter.reportDownloadError(18,
                    versionComponent.getVersionId(), packageName,
                    versionComponent.getDataDownloadUrl(), "resource");
            onDownloadResult(versionComponents, versionComponent, callback,
                    202);
        }

        /**
         * The report is sent before the shared pause handling, so every paused task reports even
         * when onDownloadPaused returns early.
         */
        @Override
        public void onDownloadPause(int errorCode, String errorMsg) {
            StatusReporter.reportDownloadPause(versionComponent, "1001:" + errorMsg);
            onDownloadPaused(versionComponent, versionComponents, callback, errorCode, errorMsg);
        }

        /**
         * Reports the start with the component file names joined by "|", such as "a.bin|b.bin",
         * then moves the version and all its components to 200.
         */
        @Override
        public void onDownloadStart() {
            List<MultiVersionComponent> list = versionComponents.get(versionComponent);
            String fileNameList = "";
            if (SystemInfoUtils.isListNotEmpty(list)) {
                fileNameList = String.join("|",
                        list.stream()
                                .map(MultiVersionComponent::getFileName)
                                .collect(Collectors.toList()));
            }
            StatusReporter.reportStartDownload(versionComponent, fileNameList);
            updateDownloadStatus(versionComponent, versionComponents,
                    200);
        }

        /**
         * A cancel is reported unless the version has already failed its download (202).
         */
        @Override
        public void onDownloadCancel() {
            if (versionComponent.getStatus() != 202) {
                StatusReporter.reportDownloadCancel(versionComponent);
            }
        }

        /**
         * Returns no extra download data. It only stores the save name for the next
         * onItemDownloaded.
         */
        @Nullable
        @Override
        public DownloadDataExt getDownloadInfo(String downloadId, String saveName) {
            // The save name is remembered so onItemDownloaded can find its component.
            this.downloadKey = saveName;
            return null;
        }

        /**
         * Component ids are compared as strings, because the id comes from splitting the save
         * name.
         */
        private static boolean matchesId(String targetId, MultiVersionComponent component) {
            return TextUtils.equals(String.valueOf(component.getId()), targetId);
        }

        /**
         * Marks a single component as fully downloaded by writing its byteSize into DOWNLOAD_SIZE,
         * which getRemainingDownloadSize uses for a partial file. A missing save name, an unknown
         * id or a missing component list writes nothing.
         */
        @Override
        public void onItemDownloaded() {
            if (TextUtils.isEmpty(downloadKey)) {
                return;
            }
            // Example: "v9_12" splits into {"v9", "12"}, and component 12 is updated. Any other
            // part count is ignored, including a versionId that itself contains an underscore.
            String[] infos = downloadKey.split(SPLIT_RESULT_LENGTH_AND_ID);
            if (infos.length != DOWNLOAD_LENGTH_AND_ID) {
                return;
            }

            String downloadId = infos[1];
            List<MultiVersionComponent> multiComponents = versionComponents.get(versionComponent);
            if (!SystemInfoUtils.isListNotEmpty(multiComponents)) {
                return;
            }

            MultiVersionComponent multiComponent = multiComponents.stream()
                    .filter(component -> matchesId(downloadId, component))
                    .findFirst()
                    .orElse(null);

            if (multiComponent == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put(VersionSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue(),
                    multiComponent.getByteSize());
            MultiVersionDao.updateById(values, String.valueOf(multiComponent.getId()));
        }

        /**
         * Moves the version and its components to 210, meaning downloaded but not yet verified. It
         * then applies setPermissionFlags with all three flags true to each stored file. 210 is
         * not terminal, so no batch result is sent here.
         */
        @Override
        public void onDownloadSuccess() {
            updateDownloadStatus(versionComponent, versionComponents,
                    210);

            List<MultiVersionComponent> components = versionComponents.get(versionComponent);
            if (SystemInfoUtils.isListNotEmpty(components)) {
                for (MultiVersionComponent component : components) {
                    String storePath = component.getStorePath();
                    if (!TextUtils.isEmpty(storePath)) {
                        File file = new File(storePath);
                        VendorFileUtils.setPermissionFlags(file, true, true, true);
                    }
                }
            }
        }

        /**
         * Builds one download entry per component, or returns null when the version has no
         * components.
         */
        @Nullable
        @Override
        public List<DownloadData> getDownloadList() {
            List<MultiVersionComponent> componentList = versionComponents.get(versionComponent);
            if (!SystemInfoUtils.isListNotEmpty(componentList)) {
                return null;
            }

            List<DownloadData> result = new ArrayList<>();
            for (MultiVersionComponent component : componentList) {
                DownloadData data = new DownloadData();
                // The id is versionId_componentId; onItemDownloaded splits it at the underscore.
                data.setVersionId(component.getVersionId() + "_" + component.getId());
                data.setDownloadUrl(component.getDataDownloadUrl());
                data.setDispatchDownloadUrl(component.getDataDownloadDispatchUrl());
                // Every entry uses download type 1 and 10 retries, and its checksum comes from the
                // component hash.
                data.setDownloadType(1);
                data.setCheckSum(component.getHash());
                data.setRetryCount(10);
                data.setSize(component.getByteSize());
                // prepareDownloadPaths reuses the path that preallocateSpace already reserved, so
                // the download writes into the preallocated file.
                data.setFullfileName(MultiVersionDownloadManager.prepareDownloadPaths(component)[0]);
                data.setNeedWifiToMobilePaused(wifiToMobilePaused);
                BlAdditionalInfo additionalInfo = versionComponent.getBlAdditionalInfo();
                // Only beta versions get the extra request body and default headers. If no body
                // can be built, the entry is sent without them.
                if (additionalInfo != null && VersionCheckManager.isBetaVersion(additionalInfo.getVersion())) {
                    JSONObject betaPostEntity = MivaLorUtils.buildMivaLorBody(
                            additionalInfo.getBlVersionInfo(), versionComponent.getVersionId());
                    if (betaPostEntity != null) {
                        data.setBetaPostEntity(betaPostEntity.toString());
                        data.setBetaBlHeader(new JSONObject(HeaderUtils.buildDefaultHeaders()).toString());
                    }
                }
                result.add(data);
            }
            return result;
        }
    }
}
