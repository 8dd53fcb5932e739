/*
 * Coordinates updates of dependency packages grouped under a main package name, started
 * automatically (trigger mode 301), by a kit caller (303) or by PMS (302). updatingTriggerModes
 * records which trigger owns each main package: automatic requests step aside for PMS or kit, and
 * kit requests step aside only for PMS. Searches build CharacterQuery lists for versions that are
 * not yet satisfied. Updates go through checkAndStartTask, which starts a download or install, or
 * attaches the caller to a running task in downloadTasks or installTasks keyed by display name.
 * Status is delivered to whichever listener is attached at that moment; PMS callers are answered
 * through notifyPmsUpdate, which also cancels a pending delayed message for the same callback.
 */
package com.hihonor.characterupdateservice;

import android.content.ContentValues;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.content.pm.DependencyInfo;
import com.hihonor.android.content.pm.DependencyInfoQuery;
import com.hihonor.android.content.pm.DependencyInstallerCallback;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;
import com.hihonor.dorreno.common.DependencyInfoColumns;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.dependencyinfodb.DependencyInfoDao;
import com.hihonor.characterupdateservice.download.CharacterDownloadManager;
import com.hihonor.characterupdateservice.download.DownloadStateListener;
import com.hihonor.characterupdateservice.install.InstallManager;
import com.hihonor.characterupdateservice.search.CharacterQuery;
import com.hihonor.characterupdateservice.search.CharacterSearch;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.characterupdateservice.utils.UpdateCheckResult;

import app.download.DownloadTask;
import mivalor.BetaVersionInfo;
import app.dorreno.report.CharacterReporter;
import dorreno.proxy.CancelCallbackProxy;
import dorreno.proxy.DownloadCallbackProxy;
import dorreno.proxy.SearchCallbackProxy;
import listener.ListCallback;
import listener.StatusListener;
import model.UpdateInfo;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reached only through SingletonHolder. The maps are concurrent, and checkAndStartTask is
 * synchronized, so start requests are checked and registered one at a time.
 */
public class DorreNoManager {
    private static final String TAG = "Character_OUC";

    /**
     * Running downloads keyed by UpdateInfo display name, each holding the single listener that
     * currently receives progress and status for that download; lookups for joining match by title
     * instead.
     */
    private final ConcurrentHashMap<String, UpdateTask> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Running installs keyed by display name; their recorded version ids let
     * markInstallingVersions drop versions that are already being installed.
     */
    private final ConcurrentHashMap<String, UpdateTask> installTasks = new ConcurrentHashMap<>();
    /**
     * Main package name to the trigger mode that currently owns its update;
     * removeAutoUpdatingMode, removePmsUpdatingMode and removeKitUpdatingMode clear 301, 302 and
     * 303. A missing key means no update is recorded.
     */
    private final ConcurrentHashMap<String, Integer> updatingTriggerModes = new ConcurrentHashMap<>();
    /**
     * Millisecond timestamp from which notifyPmsUpdate measures the reported upgrade time; while
     * it is 0 the reported figure is the current epoch time in seconds.
     */
    public long upgradeStartTime = 0L;

    /**
     * Created lazily on the main looper by sendDelayedMessage, so removePmsMessage does nothing
     * until the first delayed message has been sent.
     */
    private UpdateHandler updateHandler;

    /**
     * Version reported by each kit caller, recorded in kitSearch and returned by getKitVersion.
     */
    public Map<String, String> mainPackageVersions = new ConcurrentHashMap<>();

    private DorreNoManager() {

    }

    public static DorreNoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads every stored dependency record, groups it by main package, completes the versions that
     * are already satisfied, and sends one combined search (mode 301) for the rest. The callback
     * hears -2 when there are no records, -105 when nothing needs a search, and otherwise the
     * search status.
     */
    public void autoSearch(SearchCallback callback) {
        LogUtil.logInfo(TAG, "autoSearch: ");
        // An empty or missing list ends here, before any trigger mode is claimed.
        List<DownloadTask> downloadTaskList = DependencyInfoDao.getAllResVersions();
        if (!SystemInfoUtils.isListNotEmpty(downloadTaskList)) {
            notifyAutoSearchStatus(callback, -2, 0, "The parameter is incorrect.");
            return;
        }
        // 根据主包名分组
        Map<String, List<DownloadTask>> downloadTaskListMap = downloadTaskList.stream().collect(
                Collectors.groupingBy(DownloadTask::getFilePath)
        );
        // Collects queries across all groups, so a single queryNewVersions call covers every main
        // package.
        List<CharacterQuery> allQueryVersionParams = new ArrayList<>();
        for (Map.Entry<String, List<DownloadTask>> entry : downloadTaskListMap.entrySet()) {
            List<DownloadTask> downloadTasks = entry.getValue();
            String mainPkgName = entry.getKey();
            // The event is posted before the priority check, so groups that are skipped are also
            // reported.
            CharacterReporter.postEventReport(mainPkgName, "silenceupdate");
            // A group owned by PMS or kit is skipped without claiming mode 301; the finish report
            // marks it -105.
            if (isPmsCallingUpdate(mainPkgName) || isKitTriggerUpdating(mainPkgName)) {
                LogUtil.logWarn(TAG, "autoSearch:Low priority, do not trigger yet . ");
                CharacterReporter.postUpdateFinishStatusReport(301, mainPkgName,
                        -105, "Low priority");
                continue;
            }
            setUpdatingTriggerMode(mainPkgName, 301);
            List<DownloadTask> absSatisfyVersions = new ArrayList<>();
            // 标志位，表示当前分组列表中的所有元素是否都满足条件
            boolean allSatisfy = true;
            for (DownloadTask downloadTask: downloadTasks) {
                // In these records md5, fileSize and signature carry the package name, minimum
                // version code and plugin name, as the query mapping below and pmsSearch show.
                if (DorreNoUtils.isSatisfyVersion(downloadTask.getMd5(), downloadTask.getFileSize(),
                        downloadTask.getSignature())) {
                    absSatisfyVersions.add(downloadTask);
                } else {
                    // Copies the record into a query: md5 becomes the package name, filePath the
                    // main package, fileSize the minimum version code, signature the plugin name,
                    // paused the required flag, startTime the timeout, url the package type and
                    // versionName the source server.
                    CharacterQuery queryVersionParams = new CharacterQuery();
                    queryVersionParams.setPackageName(downloadTask.getMd5());
                    queryVersionParams.setMainPackageName(downloadTask.getFilePath());
                    queryVersionParams.setMinVersionCode(downloadTask.getFileSize());
                    queryVersionParams.setPluginName(downloadTask.getSignature());
                    queryVersionParams.setRequired(downloadTask.isPaused());
                    queryVersionParams.setTimeout(downloadTask.getStartTime());
                    queryVersionParams.setPackageType(downloadTask.getUrl());
                    queryVersionParams.setSourceServer(downloadTask.getVersionName());
                    allQueryVersionParams.add(queryVersionParams);
                    // 当前分组列表中存在不满足条件的元素
                    allSatisfy = false;
                }
            }
            // 当前分组列表不存在不满足条件的元素
            if (allSatisfy) {
                // Every version in the group is satisfied, so the group finishes with code 0 and
                // releases mode 301 at once, because no search callback will come for it.
                DorreNoUtils.finishDorreNo(mainPkgName, 0, absSatisfyVersions);
                removeAutoUpdatingMode(mainPkgName);
            } else if (SystemInfoUtils.isListNotEmpty(absSatisfyVersions)) {
                // Some versions are satisfied and others are queued for search: the satisfied ones
                // finish with code 1, and the group stays in mode 301 until the search callback
                // clears it.
                DorreNoUtils.finishDorreNo(mainPkgName, 1, absSatisfyVersions);
            } else {
                LogUtil.logDebug(TAG, "autoSearch: satisfyDependencyList is null");
            }
        }
        // Reached when every group was skipped or fully satisfied; for example, one PMS-owned
        // group and one satisfied group give -105 with code -1.
        if (!SystemInfoUtils.isListNotEmpty(allQueryVersionParams)) {
            notifyAutoSearchStatus(callback, -105, -1,
                    "Low priority or updated");
            return;
        }
        CharacterSearch.getInstance().queryNewVersions(allQueryVersionParams, 301,
                new ListCallback() {
                    @Override
                    public void onListLoaded(int status, List<BetaVersionInfo> list) {
                        LogUtil.logWarn(TAG, "autoSearch:onCheckComplete status = " + status);
                        // Releases mode 301 for each queried main package. Duplicate names are
                        // harmless, and a package that PMS or kit has taken over meanwhile keeps
                        // its mode, because removal only matches 301.
                        allQueryVersionParams.forEach(queryVersionParams -> removeAutoUpdatingMode(
                                queryVersionParams.getMainPackageName()));
                        notifyAutoSearchStatus(callback, status, 0, null);
                    }
                });
    }

    /**
     * Null callbacks are ignored, and a RemoteException from the remote callback is logged rather
     * than rethrown.
     */
    private static void notifyAutoSearchStatus(SearchCallback callback, int status, int percentOrErrCode,
                                               String errMsg) {
        if (callback != null) {
            try {
                callback.onSearchResult(status, percentOrErrCode, errMsg);
            } catch (RemoteException ex) {
                LogUtil.logError(TAG, "autoSearch remote e");
            }
        }
    }

    /**
     * Builds mode-301 update lists from the stored versions of one main package and starts each
     * one. RemoteException can escape only from the two early-return callbacks; callbacks from
     * running tasks catch it.
     */
    public void autoUpdate(String mainPackageName, DownloadCallback callback) throws RemoteException {
        LogUtil.logInfo(TAG, "autoUpdate");
        List<BetaVersionInfo> versionInfoList = CharacterDbHelper.queryByMainPackageName(mainPackageName);
        List<UpdateInfo> characterDependencyParamsList = DorreNoUtils.buildDependencyParams(versionInfoList,
                301);
        if (!SystemInfoUtils.isListNotEmpty(characterDependencyParamsList)) {
            LogUtil.logInfo(TAG, "autoUpdate: characterDependencyParamsList is null");
            if (callback != null) {
                // Picks -201 or -202 from the stored result of the last run for this main package.
                callback.onStatusUpdate(DorreNoUtils.isDorreNoSuccess(mainPackageName)
                                ? -201
                                : -202,
                        -1, "Unrelated new version");
            }
            return;
        }

        // The priority check comes after the empty check, so a package with nothing to update gets
        // -201 or -202 rather than -105.
        if (isPmsCallingUpdate(mainPackageName) || isKitTriggerUpdating(mainPackageName)) {
            LogUtil.logWarn(TAG, "autoUpdate:Low priority, do not trigger yet . ");
            if (callback != null) {
                callback.onStatusUpdate(-105, -1, "Low priority");
            }
            return;
        }
        // Claims mode 301 once for the main package and then runs every UpdateInfo through the
        // shared task path.
        setUpdatingTriggerMode(mainPackageName, 301);
        characterDependencyParamsList.forEach(updateInfo -> downloadAutoUpdateTask(callback, mainPackageName,
                updateInfo));
    }

    private void downloadAutoUpdateTask(DownloadCallback callback, String mainPackageName, UpdateInfo updateInfo) {
        // Temp files are prepared for each item before the check, so they exist even when
        // checkAndStartTask fails or joins a running task.
        updateInfo.getItems().forEach(DorreNoUtils::createDownloadAndInstallTempFile);
        DorreNoManager.getInstance().checkAndStartTask(updateInfo, new StatusListener() {
            @Override
            public void onStatus(int percent) {
                if (callback != null) {
                    try {
                        callback.onDownloadProgress(percent);
                    } catch (RemoteException ex) {
                        LogUtil.logError(TAG, "onDownloadProgressUpdate remote e");
                    }
                }
            }

            @Override
            public void onError(int status, int errorCode, String message) {
                if (callback != null) {
                    try {
                        callback.onStatusUpdate(status, errorCode, message);
                    } catch (RemoteException ex) {
                        LogUtil.logError(TAG, "onStatusUpdate remote e");
                    }
                }
                // The result is saved for every status that reaches this listener, including
                // non-terminal ones.
                DorreNoUtils.saveDorreNoResult(mainPackageName, status);
                // Statuses 3, 5, 0 and any negative value end the automatic claim, except -103,
                // which joinTaskCallback sends to a listener it replaces while the task goes on.
                // Example: 5 releases the claim, 1 keeps it, -103 keeps it.
                if (status == 3 || status == 5
                        || status == 0 || status < 0) {
                    if (status != -103) {
                        removeAutoUpdatingMode(updateInfo.getTitle());
                    }
                }
            }
        });
    }

    /**
     * Cancels automatic downloads for all stored versions. isNeedDownload is computed once across
     * every version, so one version with status 200 anywhere makes each package not owned by PMS
     * or kit cancel.
     */
    public void cancelAutoUpdate() {
        LogUtil.logInfo(TAG, "cancelAutoUpdate");
        List<BetaVersionInfo> versionInfoList = CharacterDbHelper.queryAllVersions();
        List<UpdateInfo> updateInfos = DorreNoUtils.buildDependencyParams(
                versionInfoList, 301);
        boolean isNeedDownload = versionInfoList.stream().anyMatch(
                versionInfo -> hasSucceededAutoTask(versionInfo)
        );
        updateInfos.forEach(updateInfo -> cancelAutoUpdateTask(isNeedDownload, updateInfo));
    }

    /**
     * True only when the stored status is 200.
     */
    private static boolean hasSucceededAutoTask(BetaVersionInfo versionInfo) {
        return versionInfo.getStatus() == 200;
    }

    /**
     * Packages owned by PMS or kit are left untouched. When isNeedDownload is false nothing is
     * cancelled and the task maps are unchanged.
     */
    private void cancelAutoUpdateTask(boolean isNeedDownload, UpdateInfo updateInfo) {
        String mainPackageName = updateInfo.getTitle();
        if (isPmsCallingUpdate(mainPackageName) || isKitTriggerUpdating(mainPackageName)) {
            LogUtil.logWarn(TAG, "cancelAutoUpdate:Non-automatic upgrade trigger cannot be canceled");
            return;
        }
        if (isNeedDownload) {
            CharacterDownloadManager.getInstance().cancelTask(updateInfo);
            removeDownloadTask(updateInfo);
            // After cancelling, the stored state of the items is reset to 0 and the download entry
            // is dropped, so a later request starts fresh.
            CharacterDbHelper.updateVersionState(updateInfo.getItems(),
                    0);
        }
    }


    /**
     * Works like cancelAutoUpdate, but pauses with the given reason and message and stores state
     * 201 instead of 0.
     */
    public void pauseAutoUpdate(int reason, String message) {
        LogUtil.logInfo(TAG, "pauseAutoUpdate: ");
        List<BetaVersionInfo> versionInfoList = CharacterDbHelper.queryAllVersions();
        List<UpdateInfo> updateInfos = DorreNoUtils.buildDependencyParams(
                versionInfoList, 301);
        boolean isNeedDownload = versionInfoList.stream().anyMatch(
                versionInfo -> hasSucceededPauseTask(versionInfo)
        );
        updateInfos.forEach(
                updateInfo -> pauseAutoUpdateTask(isNeedDownload, reason, message, updateInfo));
    }

    private static boolean hasSucceededPauseTask(BetaVersionInfo versionInfo) {
        return versionInfo.getStatus() == 200;
    }

    /**
     * Skips packages owned by PMS or kit; otherwise pauses the download, drops its entry and marks
     * the items 201.
     */
    private void pauseAutoUpdateTask(boolean isNeedDownload, int reason, String message, UpdateInfo updateInfo) {
        String mainPackageName = updateInfo.getTitle();
        if (isPmsCallingUpdate(mainPackageName) || isKitTriggerUpdating(mainPackageName)) {
            LogUtil.logWarn(TAG, "pauseAutoUpdate:Non-automatic upgrade trigger cannot be pause");
            return;
        }
        if (isNeedDownload) {
            CharacterDownloadManager.getInstance().pauseTask(updateInfo, reason, message);
            removeDownloadTask(updateInfo);
            CharacterDbHelper.updateVersionState(updateInfo.getItems(),
                    201);
        }
    }

    public void kitUpdate(String mainPackageName, DownloadCallbackProxy downloadCallback) {
        LogUtil.logInfo(TAG, "kitUpdate");
        List<BetaVersionInfo> versionInfoList = CharacterDbHelper.queryByMainPackageName(mainPackageName);
        //根据主包包装出切片更新信息列表CharacterDependencyParams
        List<UpdateInfo> updateInfos = DorreNoUtils.buildDependencyParams(versionInfoList,
                303);
        if (!SystemInfoUtils.isListNotEmpty(updateInfos)) {
            LogUtil.logInfo(TAG, "kitUpdate: characterDependencyParamsList is null");
            // The no-new-version report is posted whether or not a callback was passed.
            CharacterReporter.postUpdateFinishStatusReport(303, mainPackageName,
                    -102, "kit update no new version");
            if (downloadCallback != null) {
                int status = DorreNoUtils.isDorreNoSuccess(mainPackageName)
                        ? -201 : -202;
                downloadCallback.onStatusUpdate(status, -1, "Unrelated new version");
                // Together with the callback answer, the stored status and new-version columns of
                // this main package are reset to 0.
                ContentValues values = new ContentValues();
                values.put(DependencyInfoColumns.STATUS.getValue(), 0);
                values.put(DependencyInfoColumns.NEW_VERSION.getValue(), 0);
                DependencyInfoDao.updateByMainPackageName(values, mainPackageName);
            }
            return;
        }

        // Only a PMS claim blocks kit; mode 301 does not.
        if (isPmsCallingUpdate(mainPackageName)) {
            LogUtil.logInfo(TAG, "kitUpdate: Priority not met, unable to search package.");
            if (downloadCallback != null) {
                downloadCallback.onStatusUpdate(-105, -1, "The PMS trigger updating.");
            }
            return;
        }
        setUpdatingTriggerMode(mainPackageName, 303);
        updateInfos.forEach(updateInfo -> kitUpdateTask(downloadCallback, mainPackageName,
                updateInfo));
    }

    /**
     * Like downloadAutoUpdateTask, but progress and status go to the kit proxy without
     * RemoteException handling, and terminal statuses release mode 303.
     */
    private void kitUpdateTask(DownloadCallbackProxy downloadCallback, String mainPackageName, UpdateInfo updateInfo) {
        updateInfo.getItems().forEach(DorreNoUtils::createDownloadAndInstallTempFile);
        DorreNoManager.getInstance().checkAndStartTask(updateInfo, new StatusListener() {
            @Override
            public void onStatus(int percent) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadProgress(percent);
                }
            }

            @Override
            public void onError(int status, int errorCode, String message) {
                LogUtil.logInfo(TAG, "kitUpdate: onStatusUpdate: status = " + status + " ,errorCode = "
                        + errorCode + " , message = " + message
                );
                // -104 is swallowed: it is not forwarded, not saved and does not release the kit
                // claim.
                if (status == -104) {
                    return;
                }
                if (downloadCallback != null) {
                    downloadCallback.onStatusUpdate(status, errorCode, message);
                }
                DorreNoUtils.saveDorreNoResult(mainPackageName, status);
                // Same terminal rule as the automatic path: 3, 5, 0 or negative release mode 303,
                // except -103 from a replaced listener.
                if (status == 3 || status == 5
                        || status == 0 || status < 0) {
                    if (status != -103) {
                        removeKitUpdatingMode(updateInfo.getTitle());
                    }
                }
            }
        });
    }

    /**
     * Kit search for one main package: records the caller's version, claims mode 303, completes
     * satisfied versions and searches the rest, then releases the claim when the search answers.
     */
    public void kitSearch(String mainPackageName, SearchCallbackProxy searchCallback) {
        // The version is stored before the PMS check, so rejected requests also update
        // mainPackageVersions.
        if (!TextUtils.isEmpty(mainPackageName) && searchCallback != null) {
            mainPackageVersions.put(mainPackageName, String.valueOf(searchCallback.getVersion()));
        }
        if (isPmsCallingUpdate(mainPackageName)) {
            if (searchCallback != null) {
                searchCallback.onSearchResult(-105, 0,
                        "The PMS trigger updating.");
            }
            LogUtil.logInfo(TAG, "kitSearch: Priority not met, unable to search package.");
            return;
        }
        // Overwrites any automatic claim; only PMS was checked above.
        setUpdatingTriggerMode(mainPackageName, 303);
        CharacterReporter.postEventReport(mainPackageName, "sdkupdate");
        List<CharacterQuery> allQueryVersionParams = new ArrayList<>();
        List<DownloadTask> taskList = DependencyInfoDao.queryResVersionByMainPackage(mainPackageName);
        List<DownloadTask> absSatisfyVersions = new ArrayList<>();
        // Uses the same record-to-query mapping as autoSearch, restricted to this main package.
        for (DownloadTask downloadTask: taskList) {

            if (DorreNoUtils.isSatisfyVersion(downloadTask.getMd5(), downloadTask.getFileSize(),
                    downloadTask.getSignature())) {
                absSatisfyVersions.add(downloadTask);
            } else {
                CharacterQuery queryVersionParams = new CharacterQuery();
                queryVersionParams.setPackageName(downloadTask.getMd5());
                queryVersionParams.setMainPackageName(downloadTask.getFilePath());
                queryVersionParams.setMinVersionCode(downloadTask.getFileSize());
                queryVersionParams.setPluginName(downloadTask.getSignature());
                queryVersionParams.setRequired(downloadTask.isPaused());
                queryVersionParams.setTimeout(downloadTask.getStartTime());
                queryVersionParams.setPackageType(downloadTask.getUrl());
                queryVersionParams.setSourceServer(downloadTask.getVersionName());
                allQueryVersionParams.add(queryVersionParams);
            }
        }
        // Nothing to search, whether all versions are satisfied or there are no records: the whole
        // list finishes with code 0, the claim is released and the caller gets -2. An empty record
        // list takes this path with an empty list.
        if (!SystemInfoUtils.isListNotEmpty(allQueryVersionParams)) {
            DorreNoUtils.finishDorreNo(mainPackageName, 0, taskList);
            removeKitUpdatingMode(mainPackageName);
            if (searchCallback != null) {
                searchCallback.onSearchResult(-2, 0, "The parameter is incorrect.");
                LogUtil.logInfo(TAG, "kitSearch: searchParamsList is empty");
            }
            return;
        }
        // Mixed case: satisfied versions finish with code 1 while the others go to search.
        if (SystemInfoUtils.isListNotEmpty(absSatisfyVersions)) {
            DorreNoUtils.finishDorreNo(mainPackageName, 1, absSatisfyVersions);
        }

        CharacterSearch.getInstance().queryNewVersions(allQueryVersionParams, 303,
                new ListCallback() {
                    @Override
                    public void onListLoaded(int status, List<BetaVersionInfo> list) {
                        LogUtil.logInfo(TAG, "kitSearch:onCheckComplete status = " + status);
                        // The claim is released when the search answers, whatever its status.
                        removeKitUpdatingMode(mainPackageName);
                        if (searchCallback != null) {
                            searchCallback.onSearchResult(status, 0, "");
                        }
                    }
                });

    }

    /**
     * Cancels a kit-owned update. With no recorded mode it reports success, with a mode other than
     * 303 it refuses, and otherwise it answers once for each built UpdateInfo.
     */
    public void cancelKitUpdate(String mainPackageName, CancelCallbackProxy callback) {
        if (!updatingTriggerModes.containsKey(mainPackageName)) {
            LogUtil.logInfo(TAG, "cancelKitUpdate: No upgrade tasks for " + mainPackageName);
            if (callback != null) {
                callback.onCancelUpdateResult(true, "No upgrade");
            }
            return;
        }
        Integer triggerMode = updatingTriggerModes.get(mainPackageName);
        // Objects.equals handles the boxed value, so a null mode also counts as not kit.
        if (!Objects.equals(triggerMode, 303)) {
            LogUtil.logInfo(TAG, "cancelKitUpdate:Not triggered by kit, not allowed to cancel. " + mainPackageName);
            if (callback != null) {
                callback.onCancelUpdateResult(false, "Not allowed to cancel.");
            }
            return;
        }
        LogUtil.logInfo(TAG, "cancelKitUpdate: mainPackageName = " + mainPackageName);

        List<BetaVersionInfo> versionInfoList = CharacterDbHelper.queryByMainPackageName(mainPackageName);
        List<UpdateInfo> updateInfos = DorreNoUtils.buildDependencyParams(
                versionInfoList, 303);

        // True if any stored version of this package has status 200; the same flag then applies to
        // every UpdateInfo of the package.
        boolean isNeedDownload = versionInfoList.stream().anyMatch(
                versionInfo -> hasSucceededKitCancel(versionInfo)
        );

        LogUtil.logInfo(TAG, "cancelKitUpdate:mainPackageName = " + mainPackageName
                + " , isNeedDownload = " + isNeedDownload);
        updateInfos.forEach(updateInfo -> cancelKitUpdateTaskWithCallback(isNeedDownload, callback, updateInfo));
    }

    private static boolean hasSucceededKitCancel(BetaVersionInfo versionInfo) {
        return versionInfo.getStatus() == 200;
    }

    /**
     * Answers true with "pause download" after cancelling the download and resetting the stored
     * state to 0, or false with "installing" when no download is cancelled.
     */
    private void cancelKitUpdateTaskWithCallback(boolean isNeedDownload, CancelCallbackProxy callback, UpdateInfo updateInfo) {
        if (isNeedDownload) {
            CharacterDownloadManager.getInstance().cancelTask(updateInfo);
            removeDownloadTask(updateInfo);
            CharacterDbHelper.updateVersionState(updateInfo.getItems(),
                    0);
            if (callback != null) {
                callback.onCancelUpdateResult(true, "pause download");
            }
        } else {
            if (callback != null) {
                callback.onCancelUpdateResult(false, "installing");
            }
        }
    }

    /**
     * Returns null when kitSearch has never recorded this main package.
     */
    public String getKitVersion(String mainPackageName) {
        return mainPackageVersions.get(mainPackageName);
    }

    /**
     * PMS search: splits the requested dependencies into satisfied ones, which are finished at
     * once, and ones still needing a search (mode 302). This method never sets mode 302; it only
     * clears it on its two early exits.
     */
    public void pmsSearch(DependencyInfoQuery query, String callingPackageName, ListCallback callback)  {
        // With no network the claim is released, both error reports are posted and the callback
        // gets -2 with a null list.
        if (NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            List<CharacterQuery> queryList = new ArrayList<>();
            List<DownloadTask> absSatisfyVersions = new ArrayList<>();
            for (DependencyInfo dependencyInfo : query.dependencyInfos) {
                if (DorreNoUtils.isSatisfyVersion(dependencyInfo.packageName, dependencyInfo.minVersionCode,
                        dependencyInfo.pluginName)) {
                    // Satisfied dependencies are stored in the same field layout that autoSearch
                    // reads (md5 holds the package name, fileSize the minimum version code,
                    // signature the plugin name), plus the calling package.
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.setFilePath(query.packageName);
                    downloadTask.setMd5(dependencyInfo.packageName);
                    downloadTask.setUrl(dependencyInfo.packageType);
                    downloadTask.setFileSize(dependencyInfo.minVersionCode);
                    downloadTask.setPaused(dependencyInfo.required);
                    downloadTask.setVersionName(dependencyInfo.sourceServer);
                    downloadTask.setSignature(dependencyInfo.pluginName);
                    downloadTask.setPackageName(callingPackageName);
                    absSatisfyVersions.add(downloadTask);
                } else {
                    CharacterQuery characterQuery = new CharacterQuery();
                    characterQuery.setPackageName(dependencyInfo.packageName);
                    characterQuery.setMainPackageName(query.packageName);
                    characterQuery.setMinVersionCode(dependencyInfo.minVersionCode);
                    characterQuery.setPluginName(dependencyInfo.pluginName);
                    characterQuery.setRequired(dependencyInfo.required);
                    // The timeout comes from the query as a whole, not from each dependency.
                    characterQuery.setTimeout(query.timeout);
                    characterQuery.setPackageType(dependencyInfo.packageType);
                    characterQuery.setSourceServer(dependencyInfo.sourceServer);
                    queryList.add(characterQuery);
                }
            }
            // Everything is already satisfied: the claim is released, all records finish with code
            // 0, and the callback gets -2 with a null list.
            if (!SystemInfoUtils.isListNotEmpty(queryList)) {
                removePmsUpdatingMode(query.packageName);
                DorreNoUtils.finishDorreNo(query.packageName,
                        0, absSatisfyVersions);
                callback.onListLoaded(-2, null);
                return;
            }
            if (SystemInfoUtils.isListNotEmpty(absSatisfyVersions)) {
                DorreNoUtils.finishDorreNo(query.packageName,
                        1, absSatisfyVersions);
            }
            // The caller's callback goes directly to the search, so releasing the PMS claim after
            // a successful search is left to that callback.
            CharacterSearch.getInstance().queryNewVersions(queryList, 302, callback);
        } else {
            LogUtil.logInfo(TAG, "pmsSearch: network is not available");
            removePmsUpdatingMode(query.packageName);
            CharacterReporter.postPmsError(14011,
                    "302|net error|", query,
                    callingPackageName);
            CharacterReporter.postUpdateFinishReport(query, 302, callingPackageName,
                    -2,
                    "302|net error|");
            callback.onListLoaded(-2, null);
        }
    }

    /**
     * ProactiveUpgradeListener decides: onComplete answers PMS at once, while onError starts the
     * download or install task.
     */
    public void pmsUpdate(UpdateInfo updateInfo, DependencyInstallerCallback callback) {
        DorreNoUtils.checkAndStartUpdate(updateInfo, new ProactiveUpgradeListener(this, updateInfo, callback));
    }

    /**
     * Called when a PMS task reports status 5. With both the automatic-download switch and
     * automatic updates off, PMS gets an empty result and the claim is released; otherwise the
     * install conditions decide between resuming and stopping.
     */
    void pmsOnlyInstall(UpdateInfo updateInfo, DependencyInstallerCallback callback, StatusListener listener) {
        if (!HnUpdateUtils.isAutoDownloadSwitchOn()
                && !DeviceInfoUtils.isAutomaticUpdateEnabled()) {
            DorreNoManager.getInstance().notifyPmsUpdate(callback, new int[0], updateInfo.getTitle());
            removePmsUpdatingMode(updateInfo.getTitle());
            LogUtil.logInfo(TAG, "pmsOnlyInstall: update switch close");
            return;
        }
        DorreNoUtils.checkInstallConditions(updateInfo, new DownloadStateListener() {
            @Override
            public void onError() {
                // 继续安装
                LogUtil.logInfo(TAG, "pmsOnlyInstall: onGoOn");
                // Resumes through checkAndStartTask with the same listener, so later statuses
                // return to the UpgradeProgressCallback that called this method.
                DorreNoManager.getInstance().checkAndStartTask(updateInfo, listener);
            }

            @Override
            public void onComplete() {
                // 暂停安装
                LogUtil.logInfo(TAG, "pmsOnlyInstall: onPause");
                DorreNoManager.getInstance().notifyPmsUpdate(callback, new int[0], updateInfo.getTitle());
                removePmsUpdatingMode(updateInfo.getTitle());
            }
        });
    }

    /**
     * Removes any pending delayed message for this callback first, so the handler cannot answer
     * the same callback again, then reports the elapsed time in whole seconds. Example: a start
     * 125400 ms earlier reports 125.
     */
    public void notifyPmsUpdate(DependencyInstallerCallback callback, int[] errorContent, String mainPackageName) {
        LogUtil.logInfo(TAG, "notifyPmsUpdate：mainPackageName = " + mainPackageName);
        removePmsMessage(callback);
        if (callback != null) {
            try {
                callback.onAllDependenciesResolved(errorContent);
            } catch (RemoteException ex) {
                LogUtil.logError(TAG, "onAllDependenciesResolved error");
            }
        }
        CharacterReporter.postMainPackageError(14041,
                "pms upgrade time|" + (System.currentTimeMillis()
                        - upgradeStartTime) / 1000,
                mainPackageName);
    }

    /**
     * Matches queued messages whose what is 1 and whose obj is this same callback object.
     */
    public void removePmsMessage(DependencyInstallerCallback callback) {
        if (updateHandler != null) {
            updateHandler.removeMessages(1, callback);
        }
    }

    /**
     * Runs on the main looper and turns a delayed message with what 1 into a notifyPmsUpdate call
     * with an empty result.
     */
    private static class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Object obj = msg.obj;
                BaseBundle bundle = msg.getData();
                // The main package name read from the message data is used only for logging and
                // reporting in notifyPmsUpdate.
                String packageName = "";
                if (bundle != null) {
                    packageName = bundle.getString("mainPackageName");
                }
                // Messages whose obj is not a DependencyInstallerCallback are ignored.
                if (obj instanceof DependencyInstallerCallback) {
                    DorreNoManager.getInstance().notifyPmsUpdate((DependencyInstallerCallback) obj,
                            new int[0], packageName);
                }
            }
        }
    }

    /**
     * True only when the recorded mode for a non-empty name is 302; an empty name or a missing
     * entry gives false.
     */
    public boolean isPmsCallingUpdate(String mainPackageName) {
        if (TextUtils.isEmpty(mainPackageName)) {
            LogUtil.logInfo(TAG, "isPmsCallingUpdate: mainPackageName is null");
            return false;
        }
        boolean updating = false;
        if (updatingTriggerModes.containsKey(mainPackageName)) {
            Integer triggerMode = updatingTriggerModes.get(mainPackageName);
            LogUtil.logInfo(TAG, "isPmsCallingUpdate: triggerMode = " + triggerMode);
            updating = (triggerMode != null && triggerMode == 302);
        }
        return updating;
    }

    /**
     * Same check as isPmsCallingUpdate, for mode 303.
     */
    public boolean isKitTriggerUpdating(String mainPackageName) {
        if (TextUtils.isEmpty(mainPackageName)) {
            LogUtil.logInfo(TAG, "isKitTriggerUpdating: mainPackageName is null");
            return false;
        }
        boolean updating = false;
        if (updatingTriggerModes.containsKey(mainPackageName)) {
            Integer triggerMode = updatingTriggerModes.get(mainPackageName);
            LogUtil.logInfo(TAG, "isKitTriggerUpdating: triggerMode = " + triggerMode);
            updating = (triggerMode != null && triggerMode == 303);
        }
        return updating;
    }

    public void removeAutoUpdatingMode(String mainPackageName) {
        removeUpdatingTriggerMode(mainPackageName, 301);
    }

    public void removePmsUpdatingMode(String mainPackageName) {
        removeUpdatingTriggerMode(mainPackageName, 302);
    }

    public void removeKitUpdatingMode(String mainPackageName) {
        removeUpdatingTriggerMode(mainPackageName, 303);
    }

    /**
     * Takes a snapshot of the running installs and finds one with the same title; entries without
     * a task never match.
     */
    public Optional<UpdateTask> getSameInstallingTask(UpdateInfo updateInfo) {
        Collection<UpdateTask> canUpdateTasks = new HashSet<>(installTasks.values());
        LogUtil.logInfo(TAG, "getSameInstallingTask tasks: " + canUpdateTasks.size());
        return canUpdateTasks.stream().filter(task -> isSameTask(updateInfo, task)).findFirst();
    }

    private static boolean isSameTask(UpdateInfo updateInfo, UpdateTask task) {
        return task.getTask() != null && TextUtils.equals(task.getTask().getTitle(), updateInfo.getTitle());
    }

    /**
     * Overwrites any existing claim without checking it; callers do their own priority checks
     * first. Empty names are ignored.
     */
    public void setUpdatingTriggerMode(String mainPackageName, int triggerMode) {
        if (TextUtils.isEmpty(mainPackageName)) {
            return;
        }
        LogUtil.logInfo(TAG, "setUpdatingTriggerMode: mainPackageName: " + mainPackageName
                + ", triggerMode: " + triggerMode);
        updatingTriggerModes.put(mainPackageName, triggerMode);
    }

    /**
     * Removes the entry only when it still holds the given mode, or holds nothing. Example: with
     * pkg mapped to 303, removeAutoUpdatingMode(pkg) leaves it, while removeKitUpdatingMode(pkg)
     * removes it.
     */
    private void removeUpdatingTriggerMode(String mainPackageName, int triggerMode) {
        if (TextUtils.isEmpty(mainPackageName)) {
            return;
        }
        LogUtil.logInfo(TAG, "removeUpdatingTriggerMode: mainPackageName: " + mainPackageName
                + ", triggerMode: " + triggerMode);
        Integer triggerModeCache = updatingTriggerModes.get(mainPackageName);
        // The Integer is unboxed against the int, so this compares values, not references.
        if (triggerModeCache == null || triggerModeCache == triggerMode) {
            updatingTriggerModes.remove(mainPackageName);
        }
    }

    /**
     * UpdateCheckResult picks the route: -1 fails the listener with its status and message, 1 goes
     * to download, 2 to install, and any other result is only logged, so the listener hears
     * nothing.
     */
    synchronized void checkAndStartTask(UpdateInfo updateInfo, StatusListener callback) {
        UpdateCheckResult result = new UpdateCheckResult(updateInfo);
        int checkResult = result.getResult();
        if (checkResult == -1) {
            LogUtil.logInfo(TAG, "check failed");
            callback.onError(result.getStatus(), -1, result.getMessage());
            return;
        }
        if (checkResult == 1) {
            LogUtil.logDebug(TAG, "startDownloadTaskOrJoinQueue");
            startDownloadTaskOrJoinQueue(updateInfo, callback);
        } else if (checkResult == 2) {
            LogUtil.logDebug(TAG, "startInstallTaskOrJoinQueue");
            startInstallTaskOrJoinQueue(updateInfo, callback);
        } else {
            LogUtil.logInfo(TAG, "checkResult: " + checkResult);
        }
    }

    /**
     * Joins a download with the same title if one exists; otherwise it registers the task before
     * starting, so the first progress event can find its listener.
     */
    private void startDownloadTaskOrJoinQueue(UpdateInfo updateInfo, StatusListener callback) {
        LogUtil.logInfo(TAG, "startDownloadTaskOrJoinQueue: taskId  = " + updateInfo.getDisplayName());
        Optional<UpdateTask> task = findDownloadingTask(updateInfo);
        if (task.isPresent()) {
            UpdateTask updateTask = task.get();
            joinTaskCallback(updateTask, updateInfo, callback);
            return;
        }
        addDownloadTask(updateInfo, callback);
        LogUtil.logInfo(TAG, "startDownloadTaskOrJoinQueue: Manual startDownload.");
        startDownload(updateInfo);
    }

    /**
     * Scans by title rather than by the display-name key, so a request with a different display
     * name still joins a running download with the same title.
     */
    private Optional<UpdateTask> findDownloadingTask(UpdateInfo updateInfo) {
        for (Map.Entry<String, UpdateTask> entry : downloadTasks.entrySet()) {
            UpdateTask updateTask = entry.getValue();
            UpdateInfo task = updateTask.getTask();
            if (task != null && TextUtils.equals(task.getTitle(), updateInfo.getTitle())) {
                LogUtil.logInfo(TAG, "the task already downloading");
                return Optional.of(updateTask);
            }
        }
        return Optional.empty();
    }

    /**
     * Joins an install with the same title; otherwise it drops versions already being installed by
     * other tasks and fails with -11 if none are left.
     */
    private void startInstallTaskOrJoinQueue(UpdateInfo updateInfo, StatusListener callback) {
        Optional<UpdateTask> task = getSameInstallingTask(updateInfo);
        UpdateTask updateTask = task.orElse(null);
        if (updateTask != null) {
            LogUtil.logInfo(TAG, "plugin installing");
            joinTaskCallback(updateTask, updateInfo, callback);
            return;
        }
        // This changes the items of updateInfo in place, and UpdateTask captures the filtered
        // version ids when addInstallTask runs.
        markInstallingVersions(updateInfo);
        if (!SystemInfoUtils.isListNotEmpty(updateInfo.getItems())) {
            callback.onError(-11, -1,
                    "current version already installing");
            return;
        }
        LogUtil.logInfo(TAG, "start manual install");
        addInstallTask(updateInfo, callback);
        startInstall(updateInfo);
    }

    // 移除已在安装中的版本
    public void markInstallingVersions(UpdateInfo updateInfo) {
        // Removes from updateInfo every version whose id is held by any running install. Example:
        // running ids [a, b] and items [b, c] leave items [c].
        Collection<UpdateTask> canUpdateTasks = new HashSet<>(installTasks.values());
        List<String> installingVersions = canUpdateTasks.stream()
                .flatMap(DorreNoManager::streamTaskVersions).collect(Collectors.toList());
        LogUtil.logInfo(TAG, "installingVersions: " + installingVersions);
        List<BetaVersionInfo> installVersions = updateInfo.getItems().stream().filter(
                version -> isVersionNotInstalling(installingVersions, version))
                .collect(Collectors.toList());
        updateInfo.setItems(installVersions);
    }

    /**
     * Cancels downloads for one main package when any of its versions has status 200, then deletes
     * its stored versions; clearAllData also deletes its dependency records.
     */
    public void cancelUpdateForPackage(String mainPkgName, boolean clearAllData) {
        List<BetaVersionInfo> versionInfoList = CharacterDbHelper.queryByMainPackageName(mainPkgName);
        List<UpdateInfo> updateInfos = DorreNoUtils.buildDependencyParams(
                versionInfoList, 303);
        boolean isNeedDownload = versionInfoList.stream().anyMatch(
                versionInfo -> hasSucceededKitTask(versionInfo)
        );
        updateInfos.forEach(updateInfo -> cancelAndRemoveTask(isNeedDownload, updateInfo));
        CharacterDbHelper.deleteByMainPackageName(mainPkgName);
        if (clearAllData) {
            DependencyInfoDao.deleteByMainPackageName(mainPkgName);
        }
    }

    private static boolean hasSucceededKitTask(BetaVersionInfo versionInfo) {
        return versionInfo.getStatus() == 200;
    }

    /**
     * True when the version id is not in the list.
     */
    private static boolean isVersionNotInstalling(List<String> versionIds, BetaVersionInfo version) {
        return !versionIds.contains(version.getVersionId());
    }

    private static Stream<String> streamTaskVersions(UpdateTask task) {
        return task.getVersions().stream();
    }

    /**
     * Does nothing when isNeedDownload is false; otherwise cancels the download, drops its entry
     * and resets the stored state to 0.
     */
    private void cancelAndRemoveTask(boolean isNeedDownload, UpdateInfo updateInfo) {
        if (isNeedDownload) {
            CharacterDownloadManager.getInstance().cancelTask(updateInfo);
            removeDownloadTask(updateInfo);
            CharacterDbHelper.updateVersionState(updateInfo.getItems(),
                    0);
        }
    }

    /**
     * Starts the download. Its listener looks up the current task by display name each time, so a
     * listener attached later by joinTaskCallback gets the rest of the events.
     */
    private void startDownload(UpdateInfo updateInfo) {
        LogUtil.logDebug(TAG, "startDownload："
                + "MainPackageName = " + updateInfo.getTitle()
                + " , isForceAssociation = " + updateInfo.isEnabled()
        );
        CharacterDownloadManager.getInstance().startTask(updateInfo, new StatusListener() {
            @Override
            public void onStatus(int percent) {
                LogUtil.logDebug(TAG, "download percent: " + percent);
                callbackDownloadProgressUpdate(updateInfo.getDisplayName(), percent);
            }

            @Override
            public void onError(int status, int errorCode, String message) {
                LogUtil.logInfo(TAG, "onStatusUpdate："
                        + "status = " + status);
                // The status is forwarded before reporting, so the task's listener sees it even if
                // reporting fails.
                callbackDownloadStatus(updateInfo.getDisplayName(), status, errorCode, message);
                String downloadMessage = errorCode + "|" + message;
                // Statuses -6 and -104, and status 3 with error code 2025, are reported as
                // finished updates; all others as download reports.
                if (status == -6
                        || status == -104
                        || (status == 3 && errorCode == 2025)) {
                    CharacterReporter.postUpdateFinishStatusReport(updateInfo.getPriority(), updateInfo.getTitle(),
                            status, downloadMessage);
                } else {
                    CharacterReporter.postDownloadReport(updateInfo, status, downloadMessage);
                }
                // Statuses 3, 5 and any negative value drop the download entry; 0 and positive
                // progress statuses keep it.
                if (status == 3 || status == 5
                        || status < 0) {
                    removeDownloadTask(updateInfo);
                }
            }
        });
    }

    private void startInstall(UpdateInfo updateInfo) {
        LogUtil.logDebug(TAG, "startInstall："
                + "MainPackageName = " + updateInfo.getTitle()
                + " , isForceAssociation = " + updateInfo.isEnabled()
        );
        // For a PMS-priority task with the enabled flag set, only beta items are installed; the
        // list is replaced in place.
        if (updateInfo.getPriority() == 302 && updateInfo.isEnabled()) {
            List<BetaVersionInfo> betaList = updateInfo.getItems().stream()
                    .filter(BetaVersionInfo::isBeta).collect(Collectors.toList());
            updateInfo.setItems(betaList);
        }
        CharacterReporter.postInstallReport(updateInfo, 10, "start install");
        InstallManager.getInstance().install(updateInfo, new StatusListener() {
            @Override
            public void onStatus(int percent) {
                // 安装中不回调进度
            }

            @Override
            public void onError(int status, int errorCode, String message) {
                LogUtil.logInfo(TAG, "onStatusUpdate："
                        + "status = " + status);
                // Example: priority 302, error code 7 and message "x" give "302|7|x".
                String installMsg = updateInfo.getPriority() + "|"
                        + errorCode + "|" + message;
                if (status < 0) {
                    CharacterReporter.postMainPackageError(14032, installMsg,
                            updateInfo.getTitle());
                }
                callbackInstallStatus(updateInfo.getDisplayName(), status, errorCode, message);
                // Status 0 or any negative value is final: the install entry is removed, the
                // finish is reported synchronously and packages and records are cleaned. Other
                // statuses only post an install report.
                if (status == 0 || status < 0) {
                    removeInstallTask(updateInfo);
                    CharacterReporter.reportUpdateFinishSync(updateInfo, status, installMsg);
                    DorreNoUtils.cleanPackageAndDb(updateInfo.getItems(), status);
                } else {
                    CharacterReporter.postInstallReport(updateInfo, status, installMsg);
                }
            }
        });
    }

    /**
     * Unknown task ids are dropped after logging; a task with a null listener also delivers
     * nothing.
     */
    private void callbackDownloadStatus(String taskId, int status, int errorCode, String message) {

        UpdateTask updateTask = null;
        if (downloadTasks.containsKey(taskId)) {
            updateTask = downloadTasks.get(taskId);
        } else {
            LogUtil.logInfo(TAG, "callbackDownloadStatus: other");
        }
        if (updateTask == null) {
            return;
        }
        StatusListener callback = updateTask.getCallback();
        if (callback != null) {
            callback.onError(status, errorCode, message);
        }
    }

    private void callbackDownloadProgressUpdate(String taskId, int percent) {
        UpdateTask downloadTask = null;
        if (downloadTasks.containsKey(taskId)) {
            downloadTask = downloadTasks.get(taskId);
        } else {
            LogUtil.logInfo(TAG, "callbackDownloadProgressUpdate: other");
        }
        if (downloadTask == null) {
            return;
        }
        StatusListener callback = downloadTask.getCallback();
        if (callback != null) {
            callback.onStatus(percent);
        }
    }

    private void callbackInstallStatus(String taskId, int status, int errCode, String message) {

        UpdateTask installTask = null;
        if (installTasks.containsKey(taskId)) {
            installTask = installTasks.get(taskId);
        } else {
            LogUtil.logInfo(TAG, "callbackInstallStatus: other");
        }
        if (installTask == null) {
            return;
        }
        StatusListener callback = installTask.getCallback();
        if (callback != null) {
            callback.onError(status, errCode, message);
        }
    }

    /**
     * Replaces the task's listener: the old one gets -103 and is detached, and the task takes the
     * new caller's priority and enabled flag. Example: an automatic task joined by PMS now carries
     * priority 302, which startInstall's beta filter checks.
     */
    public void joinTaskCallback(UpdateTask updateTask, UpdateInfo updateInfo, StatusListener callback) {
        if (updateTask.callback != null) {
            updateTask.callback.onError(-103, 0, "");
            updateTask.callback = null;
        }
        if (updateTask.task != null) {
            updateTask.task.setPriority(updateInfo.getPriority());
            updateTask.task.setEnabled(updateInfo.isEnabled());
        }
        updateTask.setCallback(callback);
    }

    /**
     * Adding the same display name again replaces the earlier entry and its listener.
     */
    public void addDownloadTask(UpdateInfo updateInfo, StatusListener callback) {
        UpdateTask downloadTask = new UpdateTask(updateInfo, callback);
        downloadTasks.put(updateInfo.getDisplayName(), downloadTask);
    }

    private void removeDownloadTask(UpdateInfo updateInfo) {
        downloadTasks.remove(updateInfo.getDisplayName());
    }

    public void removeInstallTask(UpdateInfo updateInfo) {
        installTasks.remove(updateInfo.getDisplayName());
    }

    public void addInstallTask(UpdateInfo updateInfo, StatusListener callback) {
        UpdateTask installTask = new UpdateTask(updateInfo, callback);
        installTasks.put(updateInfo.getDisplayName(), installTask);
    }

    /**
     * Lazily creates the main-looper handler; messages with what 1 and a
     * DependencyInstallerCallback obj are what UpdateHandler acts on.
     */
    public void sendDelayedMessage(Message msg, long delayMillis) {
        if (updateHandler == null) {
            updateHandler = new UpdateHandler(Looper.getMainLooper());
        }
        updateHandler.sendMessageDelayed(msg, delayMillis);
    }

    private static class SingletonHolder {
        static final DorreNoManager INSTANCE = new DorreNoManager();
    }

    /**
     * One running download or install: the UpdateInfo, the version ids captured when it was built,
     * and the listener currently attached.
     */
    public static class UpdateTask {
        /**
         * volatile, so a listener swapped by joinTaskCallback is visible to the threads that
         * deliver status.
         */
        private volatile StatusListener callback;
        private UpdateInfo task;
        private List<String> versions;

        public UpdateTask(UpdateInfo task, StatusListener callback) {
            this.task = task;
            // Captured once; later changes to the task's items, such as startInstall's beta
            // filter, do not change this list.
            this.versions = DorreNoUtils.getVersionIds(task.getItems());
            this.callback = callback;
        }

        public StatusListener getCallback() {
            return callback;
        }

        public UpdateInfo getTask() {
            return task;
        }

        public List<String> getVersions() {
            return versions;
        }

        public void setCallback(StatusListener callback) {
            this.callback = callback;
        }

        public void setTask(UpdateInfo task) {
            this.task = task;
        }

        public void setVersions(List<String> versions) {
            this.versions = versions;
        }
    }

}
