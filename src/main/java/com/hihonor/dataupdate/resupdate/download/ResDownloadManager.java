/*
 * Drives resource downloads through DataUpdateClient and reacts to how they end. startDownload
 * marks a run as started and hands a ResDownloadCallback to the client. That callback pushes
 * progress to the UI task list, the listener and, in manual mode, a notification. When the run
 * ends it calls handleDownloadResult, which either moves on to install, posts a failure and calls
 * resumeOrStartDownload, or picks a notification from the network state. State is shared through
 * static fields, the ResUpdateState flags and preferences: the auto-download switch (default
 * true), the chosen network type and the install retry-alarm counter. Install runs silently
 * through autoInstall, gated by battery, temperature and charging, or on the thread pool through
 * scheduleInstallCheck.
 */
package com.hihonor.dataupdate.resupdate.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.android.tallavex.download.newdownload.ResDownloadScreenReceiver;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.BatteryUtils;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.ThermalRegisterUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.callback.CheckCallback;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.net.ResNetworkJobService;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.uimodule.dialog.base.DialogController;

import valrevex.ValreVexAlarm;
import app.version3.VersionDetail;
import app.update.constants.PluginStatusCodes;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Starts, resumes and tracks resource downloads and triggers the following install.
 */
public class ResDownloadManager {
    /**
     * Preference key of the network type chosen for manual download.
     */
    public static final String NET_TYPE_KEY="RES_DOWNLOAD_NET_TYPE";
    /**
     * Preference key of the automatic download switch.
     */
    public static final String AUTO_DOWNLOAD_KEY="RES_AUTO_DOWNLOAD";
    /**
     * Captured once when the class is initialised, so UpdateServiceHelper must already return the
     * application by the time this class is first used.
     */
    private static final Context context=UpdateServiceHelper.getApplication();
    /**
     * At most one receiver exists, because register creates it only while this is null and
     * unregister resets it, and both methods are synchronized on the class.
     */
    private  static  ResDownloadScreenReceiver screenReceiver;
    /**
     * Volatile so that callers of isEnabled on other threads see writes from enable and
     * refreshEnabledState; it starts true before any screen check.
     */
    private static volatile boolean enabled=true;
    /**
     * Holds a single listener: setListener replaces it, clearListener drops it, and sendPostData
     * skips it while it is null.
     */
    private static DownloadInfoListener listener;
    /**
     * Sets the enabled state from the current screen state.
     */
    public static void refreshEnabledState(){enabled=SystemInfoUtils.isScreenOn();}
    /**
     * Publishes one task state to the listener and mirrors it into the UI task list. Code 202
     * removes each id from the UI list and code 200 adds or updates it. Any other code, such as
     * 201 or 212, only reaches the listener and logs. The code is the task's state, which the
     * screen shows as the item's status; count is the number of packages.
     */
    private static void sendPostData(List<String> componentId, int errorCode, int process, int downloadResult) {
        // A fresh object per call. The callers pass progress 0 with states 201 and 202, 100 with
        // 212, and the reported percent with 200.
        DownloadTaskInfo info=new DownloadTaskInfo();
        info.setVersionIds(componentId);
        info.setProgress(process);
        info.setCount(componentId.size());
        info.setState(errorCode);
        if(listener!=null){
            listener.onInfo(info);
        }
        componentId.forEach(componentId1->{
            if(errorCode==202){
                UiTaskManager.getInstance().removeItemById(componentId1);
            }else if(errorCode==200){
                UiTaskManager.getInstance().addAndSetTask(componentId1);
            }else{
                LogUtil.logInfo("RES_OUC","sendPostData not support status"+errorCode);
            }
        });
    }
    /**
     * Every branch first cancels the current notification. For -202 and -206 the ids are posted as
     * 201 and, in manual mode, a notification is chosen. Any other code ends the run, clears the
     * install retry counter, then either installs on success or posts 202 and calls
     * resumeOrStartDownload on failure.
     */
    private static void handleDownloadResult(List<String> componentNames, boolean downloadResult, int errorCode) {
        ResNotifyManager.getInstance().cancelNotification();
        if(errorCode==-202){
            sendPostData(componentNames,201,0,errorCode);
            // In manual mode the notification follows the network. No network gives type 1; a
            // blocked metered network gives type 2 and reopens manual download if the resource
            // screen is showing; otherwise type 0. Auto mode only resets the non-downloading
            // state.
            if(!PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY,true)){
                if(!NetworkUtils.isNetworkAvailable(context)){
                    ResNotifyManager.getInstance().updateNotification(1);
                }else if(isMeteredNetworkBlocked()){
                    ResNotifyManager.getInstance().updateNotification(2);
                    if(ResUpdateUtils.isResourceMainActivityShowing()){
                        ResSearchManager.triggerManualDownload(false,true);
                    }
                }else{
                    ResNotifyManager.getInstance().updateNotification(0);
                    return;
                }
            }else{
                ResNotifyManager.getInstance().resetNonDownloadingState();
            }
        }else if(errorCode==-206){
            if (!PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY,true)){
                ResNotifyManager.getInstance().updateNotification(2);
                if(ResUpdateUtils.isResourceMainActivityShowing()){
                    ResSearchManager.triggerManualDownload(false,true);
                }
            }else {
                ResNotifyManager.getInstance().resetNonDownloadingState();
            }
            sendPostData(componentNames,201,0,errorCode);
        }else{
            ResNotifyManager.getInstance().resetNonDownloadingState();
            LogUtil.logInfo("RES_OUC","download downloadResult:"+downloadResult);
            // Any other code ends the run, so the auto-install alarm series starts again from 0.
            PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES",0);
            if(downloadResult){
                // The install step runs before 212 is posted, so the listener sees the final state
                // only after install has been attempted.
                installAutoOrNotify();
                sendPostData(componentNames,212,100,errorCode);
            }else{
                if(!PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY,true)){
                    ResNotifyManager.getInstance().showNotify(context,ResNotifyConstant.NotifyType.RES_DOWNLOAD_FAIL);
                }
                // Posting 202 removes these ids from the UI task list before resumeOrStartDownload
                // is called.
                sendPostData(componentNames,202,0,errorCode);
                ResUpdateUtils.resumeOrStartDownload();
            }
        }
    }
    /**
     * Forces enabled to true without reading the screen, unlike refreshEnabledState.
     */
    public static void enable() {enabled=true;}
    /**
     * Unregisters the screen on/off receiver used while downloading.
     */
    public static synchronized void unregisterDownloadScreenReceiver() {
        LogUtil.logInfo("HnUpdateService", "unRegisterDownloadScreenReceiver: mDownloadScreenReceiver is " + screenReceiver);
        if (screenReceiver != null) {
            UpdateServiceHelper.getApplication().unregisterReceiver(screenReceiver);
        }
        // Reset even when nothing was registered, so the next register call always creates and
        // registers a new receiver.
        screenReceiver = null;
    }
    /**
     * Removes the download info listener.
     */
    public static void clearListener(){
        listener=null;
    }
    /**
     * Installs the given resources silently, or schedules a retry when installing is not allowed now.
     *
     * @param currentList ids of the resources to install
     */
    public static void autoInstall(List<String> currentList) {
        // These cases stop here: an empty list, an install already running, or any resource still
        // in a downloading status. They also reset the retry counter, so a later attempt gets a
        // new series of up to five alarms.
        if(!SystemInfoUtils.isListNotEmpty(currentList)
                || ResUpdateState.getInstance().isInstallRunning()
                || isResDownloading()){
            PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES",0);
            return;
        }
        // Without a network the retry goes through the job scheduler with id 10006 instead of the
        // alarm, and the counter is left unchanged.
        if(!NetworkUtils.isNetworkAvailable(context)){
            LogUtil.logInfo("RES_OUC","autoinstallForResUpdate network not available");
            ResNetworkJobService.scheduleParaJob(context,10006);
            return;
        }
        // RES_AUTO_INSTALL is set true here and false in checkAndInstall, which records which path
        // called startManualInstall.
        if(isInstallAllowed()){
            LogUtil.logInfo("RES_OUC","autoinstallForResUpdate  install ");
            PreferenceUtils.putBoolean("RES_AUTO_INSTALL",true);
            ResAutoInstaller.startManualInstall(currentList);
            ResUeReporter.reportEvent829(0,2);
        }else {
            ResUeReporter.reportEvent829(1,2);
            autoInstallAlarmTime();
        }
    }
    /**
     * Stored values 0 to 4 each schedule one alarm and count up, so at most five alarms run in a
     * row. For example, a stored 4 becomes 5 and schedules an alarm; the next call reads 5, resets
     * it to 0 and schedules nothing.
     */
    private static void autoInstallAlarmTime(){
        int retryTimes=PreferenceUtils.getInt("RES_AUTO_RETRY_ALARM_TIMES",0);
        LogUtil.logInfo("RES_OUC","autoinstallForResUpdate  retryTimes："+retryTimes);
        if (retryTimes>4){
            PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES",0);
        }else {
            PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES",retryTimes+1);
            ValreVexAlarm.getInstance().scheduleAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM");
        }
    }
    /**
     * Resumes the interrupted downloads when no download is running.
     */
    public static void changeDownloadToResume() {
        // True when no download is flagged as running. Resuming also needs at least one resource
        // in a downloading status.
        boolean initDownloading=!ResUpdateState.getInstance().isDownloadRunning();
        List<String> downloadingList=getResDownloadingList();
        if(initDownloading&& SystemInfoUtils.isListNotEmpty(downloadingList)){
            // Auto mode, the default, resumes without network checks here. Manual mode checks the
            // network first and shows notification type 1 or 2 instead of starting.
            boolean isAutoDownload=PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY,true);
            if(isAutoDownload){
                autoDownload(downloadingList);
            }else{
                if(!NetworkUtils.isNetworkAvailable(context)){
                    LogUtil.logInfo("RES_OUC","changeDownloadToResume manualdownlaod network not available");
                    ResNotifyManager.getInstance().updateNotification(1);
                    return;
                }else if(isMeteredNetworkBlocked()){
                    ResNotifyManager.getInstance().updateNotification(2);
                    return;
                }
                // Reached only with a network available and while isMeteredNetworkBlocked is
                // false.
                manualDownloadByChange(downloadingList);
            }
        }else{
            LogUtil.logInfo("RES_OUC","changeDownloadToResume download is doing");
        }
    }
    private static void manualDownloadByChange(List<String> downloadingList) {
        if(!SystemInfoUtils.isListNotEmpty(downloadingList)){
            return;
        }
        // The value is -1 when no type was chosen. Only 1 allows a metered network, so a stored 0
        // or -1 gives false.
        int downloadType=PreferenceUtils.getInt(NET_TYPE_KEY,-1);
        LogUtil.logInfo("RES_OUC","changeDownloadToResume isManualDownload downloadType：" +downloadType);
        boolean allowMeteredNetDownload = downloadType == 1;
        // Resumes with both the retry flag and the keepPaused flag set to false.
        startDownload(downloadingList,allowMeteredNetDownload,false,false);
    }
    private static void autoDownload(List<String> downloadingList) {
        if(!SystemInfoUtils.isListNotEmpty(downloadingList)){
            return;
        }
        LogUtil.logInfo("RES_OUC","changeDownloadToResume isAutoDownload");
        // Clears the install retry counter before the auto path takes over.
        PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES",0);
        ResUpdateUtils.startAutoDownload(downloadingList);
    }
    /**
     * Starts downloading the given resources through the data update service.
     *
     * @param broadcastList ids of the resources to download
     * @param allowMeteredNetDownload whether a metered network may be used
     * @param isManual initial retry flag of the download callback
     * @param isOndemandProgressListener passed on to the space-not-enough dialog
     */
    public static void startDownload(List<String> broadcastList,boolean allowMeteredNetDownload,
                                     boolean isManual,boolean isOndemandProgressListener){
        // The UI items and the running flag are set before the service call, so
        // changeDownloadToResume skips while this run starts. The callback's watchdog clears the
        // flag again if nothing arrives within 10 s.
        UiTaskManager.getInstance().updateDoingExecuteItemId(broadcastList);
        ResUpdateState.getInstance().setDownloadRunning(true);
        ResUpdateUtils.cancelRetryAlarm();
        ResUpdateUtils.cancelTempRetryAlarm();
        DialogController.dismissCurrentDialog();
        boolean isAutoDownload = PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY, true);
        // In manual mode an existing notification is kept while any resource is still in a
        // downloading status. Otherwise, and always in auto mode, it is cancelled.
        if(!isResDownloading()||isAutoDownload){
            ResNotifyManager.getInstance().cancelNotification();
        }
        DataUpdateClient dataUpdateClient=  DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if(dataUpdateClient == null){
            return;
        }
        // The callback keeps a reference to broadcastList. It receives isManual as its retry flag
        // and isOndemandProgressListener as keepPaused.
        dataUpdateClient.downloadNewVersion(broadcastList, allowMeteredNetDownload,new ResDownloadCallback(broadcastList,isManual,isOndemandProgressListener));
        // Thermal watching applies only in auto mode; TempHighListener unregisters itself once the
        // auto switch is turned off.
        if(isAutoDownload){
            ThermalRegisterUtils.getInstance().init(UpdateServiceHelper.getApplication(),TempHighListener.getInstance());
        }
    }

    /**
     * Prefers local version ids in an install-allowed status. Ids with status 212 are returned
     * only when no item has such a status. An empty info list, or no match at all, returns an
     * empty list.
     */
    public static List<String> getAllowInstallStatusList() {
        List<VersionDetail> componentList=ResUpdateUtils.getResInfoList();
        List<String> emptyList=new ArrayList<>();
        if( !SystemInfoUtils.isListNotEmpty(componentList)){
            LogUtil.logInfo("RES_OUC","getAllowInstallStatusList componentList is null");
            return emptyList;
        }
        List<String> componentIds=componentList.stream().filter(componentInfo-> isAllowInstallStatus(componentInfo)).
                map(VersionDetail::getLocalVersionId).collect(Collectors.toList());
        if(SystemInfoUtils.isListNotEmpty(componentIds)){
            return componentIds;
        }
        List<String> installCompletedIds=componentList.stream().filter(componentInfo-> isInstallCompleted(componentInfo)).
                map(VersionDetail::getLocalVersionId).collect(Collectors.toList());
        if(SystemInfoUtils.isListNotEmpty(installCompletedIds)){
            return installCompletedIds;
        }
        return new ArrayList<>();
    }

    /**
     * Returns local version ids of items in a downloading status, in info-list order. The result
     * is empty when the info list is empty.
     */
    public static List<String> getResDownloadingList() {
        List<VersionDetail> componentList=ResUpdateUtils.getResInfoList();
        List<String> emptyList=new ArrayList<>();
        if( !SystemInfoUtils.isListNotEmpty(componentList)){
            LogUtil.logInfo("RES_OUC","isResDownloading componentList is null");
            return emptyList;
        }
        List<String> downloadingComponentIds = componentList.stream().filter(componentInfo-> isDownloadingStatus(componentInfo)).
                map(VersionDetail::getLocalVersionId).collect(Collectors.toList());
        return downloadingComponentIds;
    }
    /**
     * Silent install happens only in auto mode while the resource main screen is not showing.
     * Otherwise scheduleInstallCheck runs instead, which can show the update dialog.
     */
    public static void installAutoOrNotify() {
        boolean isAutoDownload = PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY, true);
        LogUtil.logInfo("RES_OUC","installAutoOrNotify isAutoDownload:"+isAutoDownload);
        boolean isInMainTab=ResUpdateUtils.isResourceMainActivityShowing();
        if(!isInMainTab && isAutoDownload){
            autoInstall(getAllowInstallStatusList());
        }else{
            scheduleInstallCheck();
        }
    }
    private static boolean isInstallAllowed() {
        boolean batterySatisfy=BatteryUtils.isBatteryLevelAtLeast(ResUpdateUtils.getAutoUpdateBatteryThreshold());
        int readDeviceTemp=ConfigUtils.readTemperature();
        LogUtil.logInfo("RES_OUC","isInstallAllowed readDeviceTemp is " +readDeviceTemp);
        int tempThreshold=ResUpdateUtils.getAutoUpdateTempThreshold();
        // -274000 means the temperature could not be read
        boolean tempSatisfy=readDeviceTemp<=tempThreshold||readDeviceTemp==-274000;
        // Charging overrides both checks. For example, with a threshold of 40000, a reading of
        // 41000 is refused even with enough battery unless the device is charging, while 39000
        // with enough battery passes.
        return batterySatisfy && tempSatisfy || BatteryUtils.isDeviceInCharge();
    }
    /**
     * True as soon as any resource has a downloading status, whichever run it belongs to. It reads
     * item statuses, not the ResUpdateState running flag.
     */
    public static boolean isResDownloading(){
        List<VersionDetail> componentList=ResUpdateUtils.getResInfoList();
        if(!SystemInfoUtils.isListNotEmpty(componentList)){
            LogUtil.logInfo("RES_OUC","isResDownloading componentList is null");
            return false;
        }
        for(VersionDetail componentInfo:componentList){
            int status= componentInfo.getVersionStatus();
            if(PluginStatusCodes.DOWNLOADING_STATUS_CODES.contains(status)){
                LogUtil.logInfo("RES_OUC","isResDownloading true,fileId:"+componentInfo.getItemId());
                return true;
            }
        }
        return false;
    }
    public static boolean isEnabled(){return enabled;}
    /**
     * True only when the stored network type is 1 and getRoamingNetworkType returns more than 1;
     * the default of -1 never blocks.
     */
    private static boolean isMeteredNetworkBlocked() {
        int roamingNetWorkType = NetworkUtils.getRoamingNetworkType(context);
        int downloadType=PreferenceUtils.getInt(NET_TYPE_KEY,-1);
        return downloadType==1&&roamingNetWorkType>1;
    }
    /**
     * One instance is created per startDownload call. The service calls it with progress, the
     * result or a space shortage, and each of these updates the shared running flag.
     */
    private static  class ResDownloadCallback extends CheckCallback.Stub {
        /**
         * Replaced on every restart, so only the latest 10 s countdown is live.
         */
        private Timer watchdogTimer;
        private final List<String> componentNames;
        /**
         * Static, so it is shared by all callbacks: each constructor overwrites it and any
         * progress call clears it.
         */
        private static boolean retrying=false;
        private final boolean keepPaused;
        /**
         * An item counts only if it is in a downloading status and its local version id is in this
         * callback's list.
         */
        private boolean isInDownloadList(VersionDetail componentInfo) {
            return PluginStatusCodes.DOWNLOADING_STATUS_CODES.contains(componentInfo.getVersionStatus())&&this.componentNames.contains(componentInfo.getLocalVersionId());
        }
        @Override
        public void onDownloadResult(boolean downloadResult, int errorCode, String msg) throws RemoteException {
            LogUtil.logInfo("RES_OUC", "downloadResult errorCode:" + errorCode+",errorMsg:"+msg);
            // The flag is cleared before handling the result, which may start a new download or
            // install.
            ResUpdateState.getInstance().setDownloadRunning(false);
            handleDownloadResult(componentNames, downloadResult, errorCode);
            DataUpdateClient.scheduleUnbind();
        }
        @Override
        public void onSpaceNotEnough(long spaceNeeded, long availableSpace) throws RemoteException {
            ResUpdateState.getInstance().setDownloadRunning(false);
            LogUtil.logInfo("RES_OUC", "download onSpaceNotEnough:" + spaceNeeded+",remainingSpace:"+availableSpace);
            // Text for the shortfall, for example a 300 MB difference when 500 MB are needed and
            // 200 MB are free.
            String spaceSize = Formatter.formatFileSize(context, spaceNeeded - availableSpace);
            boolean isManualDownload=!PreferenceUtils.getBoolean(ResDownloadManager.AUTO_DOWNLOAD_KEY,true);
            // In manual mode, with a resource still downloading, the shortage is shown in place.
            // Otherwise the status bar is collapsed and the shortage is posted along with the
            // manual flag.
            if(ResDownloadManager.isResDownloading()&&isManualDownload){
                // A progress notification is built only if none exists yet. Its progress is
                // downloaded bytes over total bytes of this run's downloading items, so 30 of 120
                // gives 25.
                if(ResNotifyManager.getInstance().getBuilder()==null){
                    List<VersionDetail> downloadList = ResUpdateUtils.getResInfoList().stream()
                            .filter(this::isInDownloadList)
                            .collect(Collectors.toList());
                    long iByteSizeCount=downloadList.stream().mapToLong(VersionDetail::getByteSize).sum();
                    long downloadSizeCount= downloadList.stream().mapToLong(VersionDetail::getDownloadSize).sum();
                    int dnProgress= (int) (((float) downloadSizeCount / iByteSizeCount) * 100);
                    LogUtil.logDebug("HnUpdateService","onSpaceNotEnough progress=="+dnProgress);
                    ResNotifyManager.getInstance().showProgressNotification(dnProgress,true,componentNames);
                }
                // The dialog gets keepPaused, which came from startDownload's
                // isOndemandProgressListener. Without the screen, notification type 3 is shown
                // instead.
                if(ResUpdateUtils.isResourceMainActivityShowing()){
                    ResUpdateUtils.showManualNoEnoughDialog(spaceSize,true,keepPaused);
                }else{
                    ResNotifyManager.getInstance().updateNotification(3);
                }
            }else{
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                ResUpdateUtils.postShowSpaceNotEnough(spaceSize,true,isManualDownload);
            }
            // State 201 neither adds nor removes UI items; it only reaches the listener.
            sendPostData(componentNames,201,0,-1);
            DataUpdateClient.scheduleUnbind();
        }

        @Override
        public int getPriority() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void onDownloadProgress(int progress) throws RemoteException {
            // Set again because the watchdog may have cleared it during a long gap between
            // reports.
            ResUpdateState.getInstance().setDownloadRunning(true);
            if (retrying) {
                retrying = false;
            }
            // Only manual mode shows progress in a notification; auto mode updates just the UI
            // list and the listener.
            if (!PreferenceUtils.getBoolean(AUTO_DOWNLOAD_KEY,true)){
                ResNotifyManager.getInstance().showProgressNotification(progress,true,componentNames);
            }
            LogUtil.logSampled("RES_OUC","download   onDownloadProgress:" + progress, progress);
            // Each progress report pushes the 10 s watchdog back.
            restartWatchdog();
            // State 200 adds or updates each id in the UI task list.
            sendPostData(componentNames,200,progress,0);
        }
        private ResDownloadCallback(List<String> list,boolean isRetry,boolean keepPaused){
            // Keeps the caller's list reference.
            this.componentNames=list;
            retrying=isRetry;
            this.keepPaused=keepPaused;
            // Started at construction, so a download that never reports clears the running flag
            // after 10 s.
            restartWatchdog();
        }
        // Marks the download as stopped when no callback arrives within 10 seconds
        private void restartWatchdog() {
            if (watchdogTimer != null) {
                // Discards the previous countdown together with its timer thread.
                watchdogTimer.cancel();
            }
            watchdogTimer = new Timer();
            watchdogTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtil.logInfo("RES_OUC", "downlaod service die");
                    ResUpdateState.getInstance().setDownloadRunning(false);
                }
            }, 10000L);
        }
    }
    private static boolean isAllowInstallStatus(VersionDetail item) {
        return PluginStatusCodes.INSTALL_ALLOW_STATUS_CODES.contains(item.getVersionStatus());
    }
    private static boolean isInstallCompleted(VersionDetail item) {
        return item.getVersionStatus()==212;
    }
    private static boolean isDownloadingStatus(VersionDetail item) {
        return PluginStatusCodes.DOWNLOADING_STATUS_CODES.contains(item.getVersionStatus());
    }
    /**
     * Runs on the thread pool. Returns true only when installable ids exist but there is no
     * network, and that true makes onInstallResult show the update dialog. With no ids it
     * dismisses the dialog and cancels the notification; with a network it installs with
     * RES_AUTO_INSTALL set to false.
     */
    private static Boolean checkAndInstall() throws Exception {
        List<String> componentIds = getAllowInstallStatusList();
        if (!SystemInfoUtils.isListNotEmpty(componentIds)) {
            DialogController.dismissCurrentDialog();
            ResNotifyManager.getInstance().cancelNotification();
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        PreferenceUtils.putBoolean("RES_AUTO_INSTALL", false);
        ResAutoInstaller.startManualInstall(componentIds);
        return false;
    }
    private static void onInstallResult(Boolean needShowDialog) {
        if (needShowDialog) {
            ResUpdateUtils.showUpdateDialog(false,false);
        }
    }
    /**
     * checkAndInstall runs on the pool, and its Boolean result is then handed to onInstallResult.
     */
    public static void scheduleInstallCheck() {
        ThreadPoolManager.getInstance().submitWithCallback(
                ResDownloadManager::checkAndInstall,
                ResDownloadManager::onInstallResult
        );
    }
    /**
     * Registers the screen on/off receiver used while downloading.
     */
    public static synchronized void registerDownloadScreenReceiver() {
        LogUtil.logInfo("HnUpdateService", "registerDownloadScreenReceiver: mDownloadScreenReceiver is " +screenReceiver);
        if (screenReceiver == null) {
            // The enabled state is read from the screen before the receiver starts getting on and
            // off broadcasts.
            refreshEnabledState();
            screenReceiver =new ResDownloadScreenReceiver();
            IntentFilter filter=new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            UpdateServiceHelper.getApplication().registerReceiver(screenReceiver,filter);
        }
    }
    /**
     * Sets the listener that receives download progress and results.
     */
    public static void setListener(DownloadInfoListener linener){
        ResDownloadManager.listener=linener;
    }
}
