/*
 * Bound Android service that implements the IDataUpdateFunction binder and routes each remote
 * request to the download, install, search or change-log managers. Most methods first resolve the
 * caller's process name from the binder's calling pid and return without a callback when it cannot
 * be found. They then translate the given ids through VersionDao before dispatch. onCreate sets up
 * the shared helpers and starts a daemon timer that renews a CPU resource claim, and onDestroy
 * stops that timer.
 */
package com.hihonor.dataupdate;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.action.DataUpdateDispatcher;
import com.hihonor.dataupdate.action.DownloadService;
import com.hihonor.dataupdate.action.InstallManager;
import com.hihonor.dataupdate.action.InstallResultReceiver;
import com.hihonor.dataupdate.callback.ChangeLogCallback;
import com.hihonor.dataupdate.callback.CheckCallback;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.callback.SearchCallback;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.multi.MultiInstallManager;
import com.hihonor.dataupdate.multi.MultiSearch;
import com.hihonor.dataupdate.multi.MultiVersionDownloadManager;
import com.hihonor.dataupdate.para.install.ParaInstaller;
import com.hihonor.dataupdate.para.report.AnalyticsReporter;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;

import ouc.update.UpdateServiceHelper;
import update.proxy.GetChangeLogCallbackProxy;
import update.proxy.DownloadCallbackProxy;
import update.proxy.InstallCallbackProxy;
import update.proxy.MultiSearchCallbackProxy;
import update.proxy.SearchCallbackProxy;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** DataUpdateService */
public class DataUpdateService extends Service {
    /** TAG */
    public static final String TAG = "DataUpdateService";

    /**
     * 13 * 60 * 1000 = 780000 ms, so the keep-alive claim is renewed every 13 minutes.
     */
    private static final long KEEP_ALIVE_INTERVAL_MS = 13 * 60 * 1000L;

    /**
     * Shared by all binder calls; it handles searches and change-log queries.
     */
    private final DataUpdateDispatcher updateController = new DataUpdateDispatcher();

    /**
     * Binder methods run on binder threads, so getCallingProcessName must be called inside each
     * method while the incoming call is still in progress.
     */
    private final Binder binder = new IDataUpdateFunction.Stub() {

        @Override
        public void setConfig(List<String> versionIds, String callProcessName) {
            // An unknown caller (empty name) turns the request into a no-op; the given ids are
            // mapped through VersionDao before the pause.
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName)) {
                return;
            }
            List<String> queryVersionIds = VersionDao.queryVersionIds(versionIds);
            DownloadService.getInstance()
                    .pauseDownload(callingProcessName, queryVersionIds, callProcessName);
        }

        @Override
        public String getConfig(String callingProcessName) {
            // No caller check here: the name comes from the argument, not from the binder.
            return VendorFileUtils.readConfigJson(callingProcessName);
        }

        @Override
        public void checkUpdate(
                List<String> versionIds, boolean isDownloadPrivilegeNeeded, CheckCallback callback) {
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName)) {
                return;
            }
            List<String> queryVersionIds = VersionDao.queryVersionIds(versionIds);
            DownloadService.getInstance()
                    .startDownload(
                            callingProcessName,
                            isDownloadPrivilegeNeeded,
                            queryVersionIds,
                            new DownloadCallbackProxy(callback));
        }

        @Override
        public boolean updateSwitch(
                String versionNumber, String type, boolean isVendor) {
            // The caller's identity is not resolved here; the result of deleteVersion goes back to
            // the client.
            return InstallManager.getInstance()
                    .deleteVersion(versionNumber, type, isVendor);
        }

        @Override
        public void downloadFiles(
                List<String> versionIdList, String changeLogDir, ChangeLogCallback callback) {
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName) || callback == null) {
                return;
            }
            List<String> queryVersionIds = VersionDao.queryVersionIds(versionIdList);
            GetChangeLogCallbackProxy callbackProxy = new GetChangeLogCallbackProxy(callback);
            // When none of the ids map to records, the callback gets an empty result at once
            // instead of no answer.
            if (!SystemInfoUtils.isListNotEmpty(queryVersionIds)) {
                callbackProxy.notifyChangeLogResult(Collections.emptyList());
                return;
            }
            updateController.queryChangeLogs(
                    callingProcessName, queryVersionIds, changeLogDir, callbackProxy);
        }

        @Override
        public void deleteRecords(List<String> versionIds) {
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName)) {
                return;
            }
            List<String> queryVersionIds = VersionDao.queryVersionIds(versionIds);
            // The false flag is passed to the download service as given.
            DownloadService.getInstance().cancelDownload(callingProcessName, queryVersionIds, false);
        }

        @Override
        public void notifyNewVersions(
                List<DataUpdateNewMultiVersionInfo> newMultiVersionInfoList,
                boolean isDownloadPrivilegeNeeded,
                CheckCallback callback) {
            // No caller check or id mapping here; the info list goes to the multi-version manager
            // unchanged.
            MultiVersionDownloadManager.getInstance()
                    .download(
                            newMultiVersionInfoList,
                            isDownloadPrivilegeNeeded,
                            new DownloadCallbackProxy(callback));
        }

        @Override
        public void unsubscribe(List<String> versionIds) {
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName)) {
                return;
            }
            // Chooses a cancel path by package type: all 50 goes to MultiInstallManager with the
            // raw ids, all 15 goes to ParaInstaller with the found records, and anything else goes
            // to InstallManager with the mapped ids. allMatch is true on an empty stream, so when
            // no record matches, the type 50 branch wins because it is tested first.
            List<NewVersionComponent> resVersions = VersionDao.queryByLocalVersionIds(versionIds);
            boolean isPackageType50 = resVersions.stream().allMatch(component -> isPackageType50(component));
            boolean isPackageType15 = resVersions.stream().allMatch(component -> isPackageType15(component));
            if (isPackageType50) {
                MultiInstallManager.getInstance().cancelUpdate(versionIds);
            } else if (isPackageType15) {
                ParaInstaller.getInstance().cleanupProcess(callingProcessName, resVersions);
            } else {
                List<String> queryVersionIds = VersionDao.queryVersionIds(versionIds);
                InstallManager.getInstance()
                        .installComponents(callingProcessName, queryVersionIds, false);
            }
        }

        @Override
        public List<String> getSubscriptions(String callingProcessName) {
            // Looks up the entries grouped under the given name; the name comes from the argument
            // rather than from the binder.
            return VendorFileUtils.getVendorGroupedEntries().get(callingProcessName);
        }

        private boolean isPackageType50(NewVersionComponent resVersion) {
            return resVersion.getVersionPackageType() == 50;
        }

        private boolean isPackageType15(NewVersionComponent resVersion) {
            return resVersion.getVersionPackageType() == 15;
        }

        @Override
        public void watchTasks(List<String> versionIds, InstallCallback callback) {
            List<String> queryVersionIds = VersionDao.queryVersionIds(versionIds);
            // Sends the mapped ids to the multi-install manager without a caller check.
            MultiInstallManager.getInstance()
                    .install(queryVersionIds, new InstallCallbackProxy(callback));
        }

        @Override
        public void searchUpdates(List<DataUpdateSearchParam> searchParams, SearchCallback callback) {
            // Null or empty params, or no callback, return without notifying anyone.
            if (searchParams == null || searchParams.isEmpty() || callback == null) {
                return;
            }
            MultiSearch.getInstance().search(searchParams, new MultiSearchCallbackProxy(callback));
        }

        @Override
        public void reportResult(DataUpdateResultInfo resultInfo) {
            if (resultInfo == null) {
                return;
            }
            // Each result is handled by a fresh receiver.
            new InstallResultReceiver().handleResult(resultInfo);
        }

        @Override
        public void queryTasks(List<String> versionIds, InstallCallback callback) {
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName)) {
                return;
            }
            if (callback == null) {
                return;
            }

            List<String> queryVersionIds = VersionDao.queryVersionIds(versionIds);
            InstallCallbackProxy callbackProxy = new InstallCallbackProxy(callback);
            // If none of the ids map to records, the callback is told at once with a failure and
            // code -300.
            if (!SystemInfoUtils.isListNotEmpty(queryVersionIds)) {
                callbackProxy.installResult(false, "", -300, "versionIds is null");
                return;
            }
            List<NewVersionComponent> versionList = VersionDao.queryByVersionIds(queryVersionIds);
            // The batch installer is used, with the records, only when every record has package
            // type 15; otherwise InstallManager gets the mapped ids. An empty record list also
            // counts as all-15, because allMatch on an empty stream is true.
            boolean resVersionParaBatch = versionList.stream().allMatch(component -> isPackageType15(component));
            if (resVersionParaBatch) {
                ParaInstaller.getInstance().startInstall(callingProcessName, versionList, callbackProxy);
            } else {
                InstallManager.getInstance().install(callingProcessName, queryVersionIds, callbackProxy);
            }
        }

        @Override
        public void queryUpdates(List<DataUpdateSearchParam> searchParams, QueryCallback callback) {
            if (searchParams == null || searchParams.isEmpty() || callback == null) {
                return;
            }
            final String callingProcessName = getCallingProcessName();
            if (TextUtils.isEmpty(callingProcessName)) {
                return;
            }
            updateController.search(callingProcessName, searchParams, new SearchCallbackProxy(callback));
        }

        @Override
        public int getVersion() {
            // Fixed interface version reported to clients.
            return 3;
        }
    };

    /**
     * Binder.getCallingPid gives the remote caller's pid only during an incoming binder call, and
     * elsewhere it gives this process's own pid. Returns an empty string when no running process
     * matches the pid, which the binder methods treat as a reason to ignore the request.
     */
    private String getCallingProcessName() {
        int callingPid = Binder.getCallingPid();
        final ActivityManager.RunningAppProcessInfo runInfo =
                ActivityManagerEx.getAppRunningProcessByPid(callingPid);
        String callingProcessName = "";
        if (runInfo != null) {
            callingProcessName = runInfo.processName;
        }
        LogUtil.logInfo(TAG, "callingProcessName:" + callingProcessName);
        return callingProcessName;
    }

    /**
     * Created in onCreate and cancelled in onDestroy; it runs the keep-alive task.
     */
    private Timer keepAliveTimer = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind, so these helpers are set up before any client call reaches
        // the binder.
        UpdateServiceHelper.init(getApplication(), false);
        GrsUrlManager.getInstance().refresh(getApplication());
        AnalyticsReporter.startAnalytics();
        PowerKitResourceManager.getInstance().applyCpuResource("keepAlive resource update");
        // Daemon timer, so its thread does not keep the process alive; the first run comes after
        // one interval and then repeats every interval.
        keepAliveTimer = new Timer(true);
        keepAliveTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.logInfo(TAG, "timer run keep alive");
                        PowerKitResourceManager.getInstance()
                                .reApplyForCpuResourceUse("keepAlive resource update reApply");
                    }
                },
                KEEP_ALIVE_INTERVAL_MS,
                KEEP_ALIVE_INTERVAL_MS);
        LogUtil.logInfo(TAG, "service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo(TAG, "service onDestroy");
        if (keepAliveTimer != null) {
            // Cancelling stops further reApply calls; clearing the field makes a repeated destroy
            // skip this block.
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        PowerKitResourceManager.getInstance().initPowerKitAsync();
    }
}
