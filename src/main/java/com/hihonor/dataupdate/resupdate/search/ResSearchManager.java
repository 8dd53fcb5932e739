/*
 * Runs the resource update search and acts on its outcome. startSearch marks the update state busy
 * and, on a pool thread, turns registered components into search parameters and sends them to
 * DataUpdateClient: all components on a due daily or requested search, only status-1 ones
 * otherwise. The answer reaches SearchResultCallback, which stores the polling period and calls
 * finishSearch. finishSearch resets the state, notifies the single static doneCallback, possibly
 * after fetching change logs, and refreshes auto download when the resource screen is not showing.
 * getAllowDownloadStatusList chooses the ids a manual download uses, while downloadAutoOrNotify
 * and the push entry points choose between downloading and reminding.
 */
package com.hihonor.dataupdate.resupdate.search;

import android.content.Context;
import android.text.TextUtils;

import app.resource.register.ResInfoRegistry;
import app.resource.register.ResRegister;
import app.resource.register.ResourceUtils;
import app.update.constants.PluginStatusCodes;
import app.version3.VersionDetail;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;
import com.hihonor.dataupdate.param.SearchCategory;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.TempStatusReporter;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.net.ResNetworkJobService;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.utils.ChangeLogUtils;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateSettings;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.uimodule.dialog.base.DialogController;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * manager of search new version
 */
public class ResSearchManager {

    /**
     * Application context read once at class load and used for the network checks in
     * downloadSearchedResult.
     */
    private static final Context appContext = UpdateServiceHelper.getApplication();

    /**
     * Only one listener is held: setSearchCallback replaces any earlier one, and after
     * clearSearchCallback finishSearch notifies nobody.
     */
    private static SearchCallback doneCallback = null;

    /**
     * True when the failed-install record has the same type and branch as the component;
     * TextUtils.equals treats two nulls as equal.
     */
    private static boolean matchesFailedMode(ResRegister target, InstallFailedRecordUtil.FailedMode mode) {
        return TextUtils.equals(mode.getType(), target.getType())
                && TextUtils.equals(mode.getBranch(), target.getBranch());
    }

    /**
     * Gives submitWithCallback a no-argument task; passing false means components on the delete
     * list are not skipped in the last selection tier.
     */
    private static List getDownloadStatusList() throws Exception {
        return getAllowDownloadStatusList(false);
    }

    /**
     * Receives the list chosen by getAllowDownloadStatusList. Checks run in order: an empty list
     * dismisses the current dialog and stops; no network shows the update dialog; on a mobile
     * network, without isDownload and with some items not ready, a download confirmation dialog is
     * shown instead of downloading; otherwise the download starts.
     */
    private static void downloadSearchedResult(boolean isCheck, boolean isDownload, List componentList) {
        boolean hasResinitStatus = SystemInfoUtils.isListNotEmpty(componentList);
        if (!hasResinitStatus) {
            DialogController.dismissCurrentDialog();
            LogUtil.logInfo("RES_OUC", "manualDownloadForResUpdate hasResinitStatus false ");
            return;
        }

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(appContext);
        if (!isNetworkAvailable) {
            LogUtil.logInfo("RES_OUC", "manualDownloadForResUpdate isNetworkAvailable false ");
            ResUpdateUtils.showUpdateDialog(true, isCheck);
            return;
        }

        // Set before the mobile-network check, so the record is updated whether the code then
        // shows a dialog or downloads.
        UiTaskManager.getInstance().updateDoingExecuteItemId(componentList);
        if (NetworkUtils.isMobileNetworkType() && !isDownload
                && !UiTaskManager.getInstance().isAllReady(componentList)) {
            // Ids already held by UiTaskManager are preferred for the dialog; the searched list is
            // the fallback when it has none.
            List<String> localVersionIds = UiTaskManager.getInstance().getLocalVersionIds();
            if (SystemInfoUtils.isListNotEmpty(localVersionIds)) {
                ResUpdateUtils.showDownloadDialog(isCheck, localVersionIds);
            } else {
                ResUpdateUtils.showDownloadDialog(isCheck, componentList);
            }
            return;
        }

        // A roaming network type of 1 becomes the first boolean flag of startDownload; the type is
        // also stored and RES_AUTO_DOWNLOAD is set to false before the download starts.
        int netType = NetworkUtils.getRoamingNetworkType(appContext);
        PreferenceUtils.putBoolean2("RES_AUTO_DOWNLOAD", false);
        PreferenceUtils.putInt2("RES_DOWNLOAD_NET_TYPE", netType);
        ResDownloadManager.startDownload(componentList, netType == 1, true, isCheck);
    }

    /**
     * Package-level entry point so the nested SearchResultCallback can end the search through the
     * private finishSearch.
     */
    static void finishSearchFromCallback(int mode) {
        finishSearch(mode);
    }

    /**
     * Reads the field once into a local, so a concurrent clearSearchCallback between the null
     * check and the call cannot cause a null dereference.
     */
    private static void invokeSearchCallback() {
        SearchCallback callback = doneCallback;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Copies the registered component into a search request. With forceRecovery the component's
     * own update action is replaced by "recovery"; searchCategory is the resource category in
     * every case.
     */
    private static DataUpdateSearchParam buildSearchParam(ResRegister register, boolean forceRecovery) {
        DataUpdateSearchParam param = new DataUpdateSearchParam();

        if (forceRecovery) {
            param.updateAction = "recovery";
        } else {
            param.updateAction = register.getUpdateAction();
        }

        param.type = register.getType();
        param.branch = register.getBranch();
        param.currentVersion = register.getCurrentVersion();
        param.apkPackageName = register.getApkPackageName();
        param.apkVersionCode = register.getApkVersionCode();
        param.presetDir = register.getPresetDir();
        param.installTimeOut = register.getInstallTimeOut();
        param.compatibleVersion = register.getCompatibleVersion();
        param.targetVersion = register.getTargetVersion();
        param.basePackageName = register.getBasePackageName();
        param.isVendor = register.isVendor();
        param.isDelete = register.isDelete();
        param.searchCategory = SearchCategory.RES_CATEGORY.value;

        return param;
    }

    /**
     * Returns an empty list for null or empty input. Components with status 0 are skipped, and
     * each other one becomes one parameter. forceRecovery is true when any recorded failed install
     * matches the component's type and branch. Example: components with statuses 0, 1 and 2 give
     * two parameters.
     */
    private static List<DataUpdateSearchParam> buildSearchParams(Map<String, ResRegister> componentMap) {
        List<DataUpdateSearchParam> paramList = new ArrayList<>();
        if (componentMap == null || componentMap.isEmpty()) {
            return paramList;
        }

        Collection<InstallFailedRecordUtil.FailedMode> failedModes = InstallFailedRecordUtil.getFailedModelsType18();
        for (Map.Entry<String, ResRegister> entry : componentMap.entrySet()) {
            ResRegister register = entry.getValue();

            // components with status 0 are not searched
            if (register.getStatus() == 0) {
                continue;
            }

            boolean forceRecovery = false;
            // Stops at the first match; without the break a later non-matching record would reset
            // forceRecovery to false.
            for (InstallFailedRecordUtil.FailedMode failedMode : failedModes) {
                forceRecovery = matchesFailedMode(register, failedMode);
                if (forceRecovery) {
                    break;
                }
            }

            DataUpdateSearchParam param = buildSearchParam(register, forceRecovery);
            paramList.add(param);
        }

        return paramList;
    }

    /**
     * Receives the search answer through the QueryCallback stub and ends the search with the mode
     * given at construction. The version list argument is not read here; finishSearch reads
     * component state from ResUpdateUtils instead.
     */
    private static class SearchResultCallback extends QueryCallback.Stub {
        private int mode;

        public SearchResultCallback(int mode) {
            this.mode = mode;
        }

        @Override
        public void onSearchResult(List<DataUpdateNewVersionInfo> list, int pollingPeriod) {
            ResUeReporter.reportTimingEvent818(ResUpdateUtils.getResInfoList(), mode);
            LogUtil.logInfo("RES_OUC", "onSearchResult pollingPeriod:" + pollingPeriod);
            ResUpdateSettings.setPollingCycle(pollingPeriod);
            // The timing event and polling cycle are written first, so they are already set when
            // finishSearch runs the done callback.
            finishSearchFromCallback(mode);
            DataUpdateClient.scheduleUnbind();
        }

        @Override
        public int getPriority() {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Runs on a pool thread after startSearch, and unused resources are deleted from the registry
     * map first. A full query of every registered component is made when the daily search is due
     * or the search was requested; otherwise only status-1 components are queried. When there is
     * nothing to send or no client, finishSearch is called directly, so the busy state set by
     * startSearch is reset without a result callback.
     */
    private static void searchAndDownload(boolean isRequest, int mode) {
        Map<String, ResRegister> regInfoMap = ResInfoRegistry.getInstance().getInfoMap(true);
        ResourceUtils.deleteUnusedResources(regInfoMap);
        boolean isDailySearch = ResUpdateSettings.isSearchDue();
        List<DataUpdateSearchParam> searchParamList;
        if (!isDailySearch && !isRequest) {
            // If not full check time, incremental query is required.
            Map<String, ResRegister> incrementalMap = new HashMap<>();
            regInfoMap.forEach((componentJsonPath, resRegister) ->
                    putPendingEntry(incrementalMap, componentJsonPath, resRegister));
            searchParamList = buildSearchParams(incrementalMap);
        } else {
            // Full inquiry.
            searchParamList = buildSearchParams(regInfoMap);
            // Only a due daily search stores the full-search time; a requested full search leaves
            // it unchanged.
            if (isDailySearch) {
                long curTime = System.currentTimeMillis();
                ResUpdateSettings.setLastAllSearchTime(curTime);
            }
        }

        if (!SystemInfoUtils.isListNotEmpty(searchParamList)) {
            LogUtil.logInfo("RES_OUC", "searchParamList is null");
            finishSearch(mode);
            return;
        }

        DataUpdateClient client = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (client != null) {
            client.searchNewVersion(searchParamList, new SearchResultCallback(mode));
        } else {
            finishSearch(mode);
        }
    }

    /**
     * Resets the update state to 0 and checks for policy changes first. An empty component list
     * notifies the listener and returns without touching auto download. If any entry has version
     * status 0, change logs are fetched and the listener runs as their callback; otherwise it runs
     * at once. Last, when the resource main activity is not showing, pending status 101 is set and
     * auto download is refreshed, with true only for mode 2.
     */
    private static void finishSearch(int mode) {
        ResUpdateState state = ResUpdateState.getInstance();
        state.setUpdateState(0);

        ResRemindManager.checkPolicyChange();

        List<VersionDetail> resList = ResUpdateUtils.getResInfoList();
        if (!SystemInfoUtils.isListNotEmpty(resList)) {
            invokeSearchCallback();
            return;
        }

        boolean isStatusZero = resList.stream().anyMatch(ResSearchManager::isIdleEntry);
        if (isStatusZero) {
            ChangeLogUtils.fetchChangeLogs(ResSearchManager::invokeSearchCallback);
        } else {
            invokeSearchCallback();
        }

        boolean isShowActivity = ResUpdateUtils.isResourceMainActivityShowing();
        if (!isShowActivity) {
            TempStatusReporter.setPendingStatus(101);
            ResUpdateUtils.refreshAutoDownload(mode == 2);
        }
    }

    private static boolean isIdleEntry(VersionDetail detail) {
        return detail.getVersionStatus() == 0;
    }

    /**
     * Collects status-1 components into the incremental map, keyed by getComponentJsonPath().
     */
    private static void putPendingEntry(Map<String, ResRegister> sink, String path, ResRegister reg) {
        if (reg.getStatus() == 1) {
            sink.put(reg.getComponentJsonPath(), reg);
        }
    }

    /**
     * set SearchCallback Listener
     *
     * @param done callback when search finish
     */
    public static void setSearchCallback(SearchCallback done) {
        doneCallback = done;
    }

    /**
     * Clears the search callback.
     */
    public static void clearSearchCallback() {
        doneCallback = null;
    }

    /**
     * Starts the search for new version.
     *
     * @param isRequest Indicates whether the search is requested by the client.
     * @param mode      search mode passed on to the result handling.
     */
    public static void startSearch(boolean isRequest, int mode) {
        // The busy state is set on the calling thread before the search is queued, so it holds
        // from this call until finishSearch resets it.
        ResUpdateState.getInstance().setUpdateState(1);
        ThreadPoolManager.getInstance().execute(() -> searchAndDownload(isRequest, mode));
    }

    /**
     * Downloads the searched result.
     */

    public static void triggerManualDownload(boolean isDownload, boolean isCheck) {
        // getAllowDownloadStatusList runs on a pool thread, and its result is handed to
        // downloadSearchedResult through the callback.
        ThreadPoolManager.getInstance().submitWithCallback(ResSearchManager::getDownloadStatusList,
                componentList -> downloadSearchedResult(isCheck, isDownload, componentList));
    }

    /**
     * download or notify user about found necessary components
     *
     * @param componentList available components list
     * @param isRequest     whether it is request update search
     */
    public static void downloadAutoOrNotify(List<String> componentList, boolean isRequest) {
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            return;
        }

        boolean isForcibleUpdate = ResUpdateUtils.isSupportForceUpdate();
        boolean isAutoUpdate = ResUpdateSettings.isAutoDownloadEnabled();
        LogUtil.logInfo("RES_OUC", "downloadAutoOrNotify isForcibleUpdate:" + isForcibleUpdate + "isAutoUpdate:" + isAutoUpdate);
        // Forced-update support or the auto-download setting starts downloading at once and resets
        // the retry counter to 0. Otherwise a requested search shows the reminder dialog directly,
        // and any other search checks reminders asynchronously.
        if (isForcibleUpdate || isAutoUpdate) {
            PreferenceUtils.putInt2("RES_AUTO_RETRY_ALARM_TIMES", 0);
            ResUpdateUtils.startAutoDownload(componentList);
        } else {
            if (isRequest) {
                ResRemindManager.showRemindDialog();
            } else {
                ResRemindManager.checkRemindAsync();
            }
        }
    }

    /**
     * get allow download status list
     *
     * @return allow download status list
     */
    public static List<String> getAllowDownloadStatusList(boolean isCheckIgnore) {
        // Picks ids in three tiers. The result is an empty list when there are no components or an
        // install is running. Tier one takes every component whose status is in
        // ALLOW_DOWNLOAD_STATUSES. If none qualify, tier two takes the status-0 component whose id
        // equals UiTaskManager's first local version id. If that also fails, tier three takes the
        // first status-0 component, skipping delete-list ids when isCheckIgnore is true. Example:
        // with no allowed status and UiTaskManager pointing at a status-0 second component, the
        // result is that single id.
        List<VersionDetail> componentList = ResUpdateUtils.getResInfoList();
        boolean isInstalling = ResAutoInstaller.isInstalling();
        if (!SystemInfoUtils.isListNotEmpty(componentList) || isInstalling) {
            LogUtil.logInfo("RES_OUC", "getAllowDownloadStatusList componentList is null");
            return new ArrayList<>();
        }

        List<String> allowDownloadComponentList = componentList.stream()
                .filter(ResSearchManager::isInAllowedStatus)
                .map(VersionDetail::getLocalVersionId)
                .collect(Collectors.toList());

        if (SystemInfoUtils.isListNotEmpty(allowDownloadComponentList)) {
            return allowDownloadComponentList;
        }

        Optional<String> optionalVersion = componentList.stream()
                .filter(ResSearchManager::isCurrentVersionPending)
                .map(VersionDetail::getLocalVersionId)
                .findFirst();

        if (optionalVersion.isPresent()) {
            return Collections.singletonList(optionalVersion.get());
        }

        return componentList.stream()
                .filter(ResSearchManager::isStatusZeroEntry)
                .filter(detail -> isNotIgnored(isCheckIgnore, detail))
                .map(VersionDetail::getLocalVersionId)
                .findFirst()
                .map(Collections::singletonList)
                .orElseGet(ArrayList::new);
    }

    private static boolean isStatusZeroEntry(VersionDetail item) {
        return item.getVersionStatus() == 0;
    }

    private static boolean isNotIgnored(boolean checkIgnore, VersionDetail item) {
        return !checkIgnore || !ResourceUpdateUtils.isInDeleteList(item.getItemId());
    }


    private static boolean isIdleStatus(VersionDetail info) {
        return info.getVersionStatus() == 0;
    }

    private static boolean isInAllowedStatus(VersionDetail item) {
        return PluginStatusCodes.ALLOW_DOWNLOAD_STATUSES.contains(item.getVersionStatus());
    }

    private static boolean isCurrentVersionPending(VersionDetail current) {
        return Objects.equals(current.getLocalVersionId(),
                UiTaskManager.getInstance().getFirstLocalVersionId())
                && current.getVersionStatus() == 0;
    }

    /**
     * get Component names
     *
     * @return component names
     */
    public static List<String> getComponentNames() {
        // Ids of all components with version status 0, in list order.
        List<VersionDetail> componentList = ResUpdateUtils.getResInfoList();
        return componentList.stream().filter(ResSearchManager::isIdleStatus)
                .map(VersionDetail::getLocalVersionId).collect(Collectors.toList());
    }

    /**
     * Searches for the new version when network is available.
     * This method checks if the network is available and initiates the search process.
     *
     * @param isRequest Indicates whether the search was requested by the user.
     */
    public static void searchIfNetworkAvailable(boolean isRequest) {
        // Without network no search starts; a job with id 10007 is scheduled through
        // ResNetworkJobService instead.
        if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("RES_OUC", "network not available");
            ResNetworkJobService.scheduleParaJob(UpdateServiceHelper.getApplication(), 10007);
            return;
        }
        // isRequest only chooses the mode, 2 if true and 1 if false. startSearch always gets true
        // here, so searchAndDownload runs the full query.
        int mode = isRequest ? 2 : 1;
        startSearch(true, mode);
    }

    public static void pushSearch(boolean isOnlyCheck) {
        ThreadPoolManager.getInstance().execute(() -> doPushAction(isOnlyCheck));
    }

    /**
     * With isOnlyCheck a mode-1 search starts if the network allows. Otherwise, when component
     * info already exists, no search is made and auto download is refreshed unless the resource
     * main activity is showing. With no component info, a mode-2 search starts.
     */
    private static void doPushAction(boolean isOnlyCheck) {
        LogUtil.logInfo("RES_OUC", "push doPushAction isOnlyCheck" + isOnlyCheck);
        if (isOnlyCheck) {
            searchIfNetworkAvailable(false);
            return;
        }

        List<VersionDetail> resInfoList = ResUpdateUtils.getResInfoList();
        final boolean hasIncremental = SystemInfoUtils.isListNotEmpty(resInfoList);
        if (hasIncremental) {
            boolean isShowActivity = ResUpdateUtils.isResourceMainActivityShowing();
            if (!isShowActivity) {
                ResUpdateUtils.refreshAutoDownload(true);
            }
        } else {
            searchIfNetworkAvailable(true);
        }
    }

}
