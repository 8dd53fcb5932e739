/*
 * Handles dependency requests from the package installer for a main package and answers each one
 * through DependencyInstallerCallback. onDependenciesRequired sets the trigger mode, schedules a
 * timeout message, then takes one of two paths. If the stored dependency rows match the query and
 * new versions are already stored, it goes straight to upgrade. Otherwise, on the thread pool, it
 * replaces the stored rows and searches, and the search result feeds upgrade. upgrade either hands
 * off to DorreNoManager.pmsUpdate or ends at once by notifying the callback with an empty array
 * and clearing the package's updating mode. onCreate prepares shared helpers and the character
 * file directory.
 */
package com.hihonor.characterupdateservice;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.hihonor.android.content.pm.DependencyInfo;
import com.hihonor.android.content.pm.DependencyInfoQuery;
import com.hihonor.android.content.pm.DependencyInstallerCallback;
import com.hihonor.android.content.pm.DependencyInstallerService;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dorreno.common.DependencyInfoColumns;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.dependencyinfodb.DependencyInfoDao;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;

import mivalor.BetaVersionInfo;
import app.download.DownloadTask;
import ouc.update.UpdateServiceHelper;
import listener.ListCallback;
import model.UpdateInfo;
import app.dorreno.report.CharacterReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@Keep
public class PmsDorreNoService extends DependencyInstallerService {
    private static final String TAG = "Character_OUC";

    /**
     * Sends an explicit-component intent with a fixed action to an auto-update service in another
     * package; it is used only when every dependency is weak.
     */
    private void callAutoUpdate() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.ouc",
                "com.hihonor.pluginupdate.service.AutoUpdateService"));
        intent.setAction("com.hihonor.dorreno.intent.action.CHARACTER_PMS_CALL_AUTO");
        startService(intent);
    }

    /**
     * Runs on the thread pool so onCreate does not wait on disk work; the directory is created if
     * missing, and mode, owner and group are then applied recursively.
     */
    private void initCharacterFileDir() {
        ThreadPoolManager.getInstance().execute(() -> {
            File file = new File("/data/update/TallaVex/character/");
            if (!file.exists()) {
                file.mkdirs();
            }
            VendorFileUtils.setModeOwnerAndGroupRecursive(file, 509,
                    436, -1, -1);
        });
    }

    /**
     * Returns true only when the query is non-empty, stored rows exist for the main package, the
     * two lists have the same size, their sorted keys are equal, and CharacterDbHelper still holds
     * new-version rows for that package.
     */
    private boolean isUpdateDependencyInfo(DependencyInfoQuery dependencyInfoQuery) {
        if (!SystemInfoUtils.isListNotEmpty(dependencyInfoQuery.dependencyInfos)) {
            LogUtil.logInfo(TAG, "isUpdateDependencyInfo: dependencyInfos is Empty");
            return false;
        }

        List<DownloadTask> characterDependencyInfoList = DependencyInfoDao
                .queryResVersionByMainPackage(dependencyInfoQuery.packageName);
        if (!SystemInfoUtils.isListNotEmpty(characterDependencyInfoList)) {
            LogUtil.logInfo(TAG, "isUpdateDependencyInfo: characterDependencyInfoList is Empty");
            return false;
        }

        // Differing sizes can never produce equal key lists, so this rejects the query before any
        // strings are built.
        if (dependencyInfoQuery.dependencyInfos.size() != characterDependencyInfoList.size()) {
            LogUtil.logInfo(TAG, "isUpdateDependencyInfo: List size is inconsistent.");
            return false;
        }
        // Key example: main package "a" with plugin dependency "b", plugin "p" and min version 5
        // gives "a_b_p_5"; a non-plugin dependency gives "a_b_5". Sorting makes the comparison
        // independent of order.
        List<String> dependencyInfos = dependencyInfoQuery.dependencyInfos.stream().map(dependencyInfo -> {
            String rst = dependencyInfoQuery.packageName + "_" + dependencyInfo.packageName;
            if (TextUtils.equals(dependencyInfo.packageType, "plugin")
                    && !TextUtils.isEmpty(dependencyInfo.pluginName)) {
                rst += "_" + dependencyInfo.pluginName;
            }
            rst += "_" + dependencyInfo.minVersionCode;
            return rst;
        }).sorted().collect(Collectors.toList());
        // Reads back the DownloadTask fields that saveDependencyToDb filled (filePath for the main
        // package, md5 for the dependency package, url for the type, signature for the plugin,
        // fileSize for the min version), so a matching row yields the same key as the query.
        List<String> dependencyInfosDb = characterDependencyInfoList.stream().map(dependencyInfo -> {
            String rst = dependencyInfo.getFilePath() + "_" + dependencyInfo.getMd5();
            if (TextUtils.equals(dependencyInfo.getUrl(), "plugin")
                    && !TextUtils.isEmpty(dependencyInfo.getSignature())) {
                rst += "_" + dependencyInfo.getSignature();
            }
            rst += "_" + dependencyInfo.getFileSize();
            return rst;
        }).sorted().collect(Collectors.toList());

        // Equal keys mean the dependency set has not changed, yet this still returns false when no
        // new-version rows remain for the package.
        if (dependencyInfos.equals(dependencyInfosDb)) {
            boolean isNewVersionExist = SystemInfoUtils.isListNotEmpty(CharacterDbHelper
                    .queryByMainPackageName(dependencyInfoQuery.packageName));
            LogUtil.logInfo(TAG, "isUpdateDependencyInfo: isNewVersionExist = " + isNewVersionExist);
            return isNewVersionExist;
        }
        return false;
    }

    /**
     * Stores one DownloadTask per dependency with query fields mapped onto its setters;
     * isUpdateDependencyInfo relies on this mapping when it rebuilds keys.
     */
    private void saveDependencyToDb(final DependencyInfoQuery dependencyInfoQuery, String packageName) {
        // Old rows are deleted and any running update for the main package is cancelled first, so
        // rows from an earlier query are not mixed with the new set.
        DependencyInfoDao.deleteByMainPackageName(dependencyInfoQuery.packageName);
        DorreNoManager.getInstance().cancelUpdateForPackage(dependencyInfoQuery.packageName, false);
        List<DownloadTask> dependencyInfoList = new ArrayList<>();
        // Null entries are skipped, so the stored row count can be lower than the query's list
        // size.
        for (DependencyInfo dependencyInfo : dependencyInfoQuery.dependencyInfos) {
            if (dependencyInfo == null) {
                continue;
            }
            DownloadTask dependencyInfoEntity = new DownloadTask();
            dependencyInfoEntity.setFilePath(dependencyInfoQuery.packageName);
            dependencyInfoEntity.setForced(dependencyInfoQuery.blockStrongDepInstall);
            dependencyInfoEntity.setStatus(dependencyInfoQuery.installationType);
            dependencyInfoEntity.setWifiOnly(dependencyInfoQuery.isRelatedDepEnabled);
            dependencyInfoEntity.setStartTime(dependencyInfoQuery.timeout);
            dependencyInfoEntity.setMd5(dependencyInfo.packageName);
            dependencyInfoEntity.setSignature(dependencyInfo.pluginName);
            dependencyInfoEntity.setFileSize(dependencyInfo.minVersionCode);
            dependencyInfoEntity.setPaused(dependencyInfo.required);
            dependencyInfoEntity.setVersionName(dependencyInfo.sourceServer);
            dependencyInfoEntity.setUrl(dependencyInfo.packageType);
            dependencyInfoEntity.setResumable(false);
            // The icon bytes are looked up by the dependency's package name, not the main package.
            dependencyInfoEntity.setDigest(DorreNoUtils.getAppIconBytes(
                    UpdateServiceHelper.getApplication(), dependencyInfo.packageName));
            // 主包版本号
            dependencyInfoEntity.setPackageName(packageName);
            dependencyInfoList.add(dependencyInfoEntity);
        }
        DependencyInfoDao.insertBatch(dependencyInfoList);
    }

    /**
     * Runs the manager's search for this query; the callback either ends the request early or
     * passes the found versions to upgrade.
     */
    private void search(final DependencyInfoQuery dependencyInfoQuery,
            final DependencyInstallerCallback callback, String packageName) {
        DorreNoManager.getInstance().pmsSearch(dependencyInfoQuery, packageName, new ListCallback() {
            @Override
            public void onListLoaded(int result, List<BetaVersionInfo> data) {
                // 1 means a new version was found
                if (result != 1) {
                    LogUtil.logInfo(TAG, "onDependenciesRequired：No new version. status = " + result);
                    // 不进入升级环节，不阻塞PMS
                    DorreNoManager.getInstance().removePmsUpdatingMode(dependencyInfoQuery.packageName);
                    DorreNoManager.getInstance()
                            .notifyPmsUpdate(callback, new int[] {}, dependencyInfoQuery.packageName);
                    return;
                }
                upgrade(data, callback);
            }
        });
    }

    /**
     * Builds update parameters from the version list and ends the request at once when nothing is
     * buildable or nothing is required; only otherwise does the manager take over the callback.
     */
    private void upgrade(List<BetaVersionInfo> data,@NonNull final DependencyInstallerCallback callback) {
        Optional<UpdateInfo> characterDependencyParamListOptional = DorreNoUtils
                .buildPmsUpdateParams(data);
        // An empty or null list gives an empty main package name, which is then used for mode
        // removal, notification and reporting.
        String mainPackageName = SystemInfoUtils.isListNotEmpty(data) ? data.get(0).getAppId() : "";
        // 模型解析data为空，视为无新版本
        if (characterDependencyParamListOptional.isEmpty()) {
            LogUtil.logInfo(TAG, "upgrade: characterDependencyParamListOptional is null");
            // 不进入升级环节，不阻塞PMS
            DorreNoManager.getInstance().removePmsUpdatingMode(mainPackageName);
            DorreNoManager.getInstance()
                    .notifyPmsUpdate(callback, new int[] {}, mainPackageName);
            CharacterReporter.postUpdateFinishStatusReport(302, mainPackageName,
                    -102, "pmsUpgrade no new version");
            return;
        }
        UpdateInfo updateInfo = characterDependencyParamListOptional.get();
        // A disabled UpdateInfo, logged as all weak dependencies, triggers the separate
        // auto-update service before the installer is released with an empty result.
        if (!updateInfo.isEnabled()) {
            LogUtil.logInfo(TAG, "upgrade: All weak dependencies");
            // 不进入升级环节，不阻塞PMS
            DorreNoManager.getInstance().removePmsUpdatingMode(mainPackageName);
            callAutoUpdate();
            DorreNoManager.getInstance().notifyPmsUpdate(callback, new int[] {}, mainPackageName);
            CharacterReporter.postUpdateFinishStatusReport(302, mainPackageName,
                    -102, "All weak dependencies");
            return;
        }
        // From here on DorreNoManager owns the callback, including its final notification.
        DorreNoManager.getInstance().pmsUpdate(updateInfo, callback);
    }

    /**
     * UpdateServiceHelper is initialised before GrsUrlManager is refreshed, and the directory
     * setup is handed to the thread pool.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        UpdateServiceHelper.init(getApplication(), false);
        GrsUrlManager.getInstance().refresh(getApplication());
        initCharacterFileDir();
    }

    /**
     * Entry point for one installer request; the first steps run on the calling thread, and the
     * search path then moves to the thread pool.
     */
    public void onDependenciesRequired(@NonNull final DependencyInfoQuery dependencyInfoQuery,
                                       final @NonNull DependencyInstallerCallback callback) {
        LogUtil.logInfo(TAG, "dependencyInfoQuery: " + dependencyInfoQuery);
        DorreNoManager.getInstance()
                .setUpdatingTriggerMode(dependencyInfoQuery.packageName, 302);
        // Timeout message with what = 1 that carries the callback and the main package name; the
        // manager delays it by one second less than the query's timeout.
        Message timeOutMsg = new Message();
        timeOutMsg.what = 1;
        timeOutMsg.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putString("mainPackageName", dependencyInfoQuery.packageName);
        timeOutMsg.setData(bundle);

        // 本次升级pms耗时时长统计
        DorreNoManager.getInstance().upgradeStartTime = System.currentTimeMillis();
        // Example: a timeout of 30 gives 29 seconds, which is 29000 ms; a timeout of 0 gives -1000
        // ms.
        DorreNoManager.getInstance().sendDelayedMessage(timeOutMsg,
                TimeUnit.SECONDS.toMillis(dependencyInfoQuery.timeout - 1L));
        // The returned value is stored as the main package version code, both in the
        // MAIN_PACKAGE_VERSION_CODE column and through setPackageName in saveDependencyToDb.
        final String packageName = CharacterReporter.reportPmsAndObtainVersionCode(dependencyInfoQuery.packageName);

        CharacterReporter.postBlockUpdateReport(dependencyInfoQuery, packageName);
        // Unchanged dependencies with stored new versions skip the search: only the version code
        // column is refreshed, and upgrade runs on the calling thread.
        if (isUpdateDependencyInfo(dependencyInfoQuery)) {
            ContentValues values = new ContentValues();
            values.put(DependencyInfoColumns.MAIN_PACKAGE_VERSION_CODE.getValue(), packageName);
            DependencyInfoDao.updateByMainPackageName(values, dependencyInfoQuery.packageName);

            List<BetaVersionInfo> data = CharacterDbHelper.queryByMainPackageName(dependencyInfoQuery.packageName);
            upgrade(data, callback);
            LogUtil.logInfo(TAG, "onDependenciesRequired: Temporarily do not search for packages that depend on the same");
            return;
        }

        // Order matters: rows are replaced before the old result is removed, and the search runs
        // last so it works from the new rows.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveDependencyToDb(dependencyInfoQuery, packageName);
                DorreNoUtils.removeDorreNoResult(dependencyInfoQuery.packageName);
                search(dependencyInfoQuery, callback, packageName);
            }
        });
    }
}
