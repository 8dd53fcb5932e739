/*
 * Drives the COTA install and download steps that run around an auto check. dealCotaInstalling
 * reads the install outcome and, through reportInstallResult, hands a comma-separated step record
 * to the success or failure handler; both handlers clear install records, report the status and
 * reset notification flags. checkAutoAndReport then looks at the stored component and any pending
 * apk downloads. It either lets the firmware check go on by returning true, or holds it back with
 * false while it resumes the download or opens the details screen. dealCotaVerifySuccess is a
 * separate entry point that looks in the download database for a verified package.
 */
package com.hihonor.android.tallavex.newUtils.protocol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.cota2.CotaInstallNotifier;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.download.newdownload.DownloadTaskManager;
import com.hihonor.android.tallavex.install.manager.NightUpgradeManager;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.cota2.report.CotaReporter;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStateHelper;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderContract;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderManager;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderUtils;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.tallavex.vab.util.UpdateInfoUtils;
import com.hihonor.tallavex.vab.util.VabUpdateUtils;
import com.hihonor.ouc.R;

import app.tallavex.security.UpdateAuthHelper;
import bl.check.response.BlVersionInfo;

/**
 * cota 升级流程
 */
public class CotaUpdateFlow {
    private static final String TAG = "COTA_OUC";

    Context context;

    /**
     * 标识 Cota 检查是否为自动检查，并且需要进行上报
     */
    boolean checkAutoAndReport;

    /**
     * 配置存储
     */
    ConfigStore config;

    /**
     * With checkAutoAndReport false, checkAutoAndReport() returns true just after the auto-check
     * test; beforeAutoCheck passes true.
     */
    public CotaUpdateFlow(Context context, boolean checkAutoAndReport, ConfigStore config) {
        this.context = context;
        this.checkAutoAndReport = checkAutoAndReport;
        this.config = config;
    }

    /**
     * 弹出 Cota 安装成功通知
     */
    private void notifyCotaUpdateSuccess() {
        // 如果是 Hota 升级，则不弹出 Cota 升级成功通知
        boolean hasMixCotaHota = TallaVexApplication.getConfig().isHaveMixCotaHota();
        OucLog.info(TAG, "hasMixCotaHota:" + hasMixCotaHota);
        // The mixed COTA+HOTA flag suppresses the success notice and is cleared here, so the next
        // COTA success notifies normally.
        if (hasMixCotaHota) {
            TallaVexApplication.getConfig().setHaveMixCotaHota(false);
            return;
        }
        // 根据不同类型的 Cota 升级成功进行用户通知
        if (ApkDataAccess.hasValidNeedDownloadApk() &&
            CotaSettings.getInstance().isCota2WaitForRebootInstall() &&
            !CotaInstallHelper.isWaitingRebootInstall()) {
            // When apks still need downloading, COTA 2.0 waits for a reboot install, and no reboot
            // install is pending, an apk install failure is shown instead of a success.
            OucLog.info(TAG, "notify direct_reboot cota2.0 apk install fail");
            CotaInstallNotifier.getInstance().installFailedNotify();
        } else {
            String version = CotaManager.getNewCotaVersionNumber();
            String msg = context.getString(R.string.vdf_cota_update_success, version);
            // The notice text puts the new COTA version number into the update-success string.
            SpaceUtils.showNotification(2131241346,
                context.getString(R.string.optimization_app_name),
                null, msg, context, null, false);
        }
    }

    /**
     * 处理 Cota 下载操作
     *
     * @param cotaErr            component信息
     * @param isNetworkConnected 网络状态是否变化
     */
    private void dealCotaDownload(CotaXmlParser.AutoVersionInfo.ComponentInfo cotaErr, boolean isNetworkConnected) {
        // Acts only in states 1 and 10; in every other state the download is left as it is.
        int cotaState = CotaStateHelper.getStateFromComponentAndApk(cotaErr);
        if (cotaState == 1 ||
            cotaState == 10) {
            OucLog.info(TAG, "dealCotaDownload isNetworkStateChanged:" + isNetworkConnected);
            // A paused download leads to the prompt even without a network change.
            if (isNetworkConnected || DownloadProviderUtils.isDownloadPaused(context)) {
                // 网络变化时，弹出网络切换弹窗
                if (CotaSettings.getInstance().isAllowWifiContinueDownload()) {
                    // Marks that a Wi-Fi resume may follow; checkAutoAndReport clears the mark
                    // once it sees state 10 while on Wi-Fi.
                    CotaSettings.getInstance().setWifiContinueDownload(true);
                }

                // When network popups are allowed, the details screen opens with
                // NetworkChangeToMobileData; otherwise the DownloadProviderManager dialog asks
                // instead.
                if (SpaceUtils.isNetworkPopupAllowed()) {
                    Intent intent = new Intent(context, UpdateTypeUtils.getDetailsActivityClass());
                    intent.setAction("NetworkChangeToMobileData");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityLauncher.startActivitySafely(context, intent);
                } else {
                    handleDownloadInDialog();
                }
            } else {
                // 没有网络变化，继续当前下载
                OucLog.info(TAG, "dealCotaDownload continue download.");
            }
        }
    }

    /**
     * 处理 Cota 安装失败
     *
     * @param mainDesc 主流程错误记录
     */
    private void handleCotaUpdateFail(String mainDesc) {
        // 主流程记录【错误原因】
        OucLog.debug(TAG, "[mainFlow]handleCotaUpdateFail resolveStep is " + mainDesc);
        SpaceUtils.setNotifyState(0);
        // 删除 cota 升级认证文件
        CotaManager.deleteUpdateAuthFiles(UpdateAuthHelper.getFirmwareStorePathCota(context));
        // 删除 atl 目录文件
        CotaManager.cleanAtlDirectory();
        // 主流程记录可读文件
        CotaReporter.reportCotaStatus(4, "", mainDesc);
        // Runs after the failure report and before the modules are cleared; it cancels night
        // upgrades and clears the COTA download info.
        initCotaLastInstallingRecord();
        // 清模块
        CotaManager.clearAllModules(CotaSettings.getInstance().isLiteWithoutLimit());
        //不是hota的cota失败才给提示
        boolean hasMixCotaHota = TallaVexApplication.getConfig().isHaveMixCotaHota();
        OucLog.info(TAG, "hasMixCotaHota:" + hasMixCotaHota);
        // The fail notice is shown only outside a mixed COTA+HOTA update, and the mixed flag is
        // reset in both cases.
        if (!hasMixCotaHota) {
            CotaManager.showUpdateFailNotification(context);
        }
        TallaVexApplication.getConfig().setHaveMixCotaHota(false);
        if (config.isNightUpgradeAlarmFrom()) {
            config.setNightUpgradeAlarmFrom(false);
        }
        // Resets the new-COTA status to 1 and sets the auto-download settings dialog flag, as the
        // success path does too.
        CotaManager.setStatusForNewCotaFound(context, 1);
        config.setAutoDownloadSettingDialogShowFlag(true);
    }

    /**
     * 处理 Cota 安装成功
     *
     * @param mainDesc 主流程错误记录
     */
    private void handleCotaUpdateSuccess(String mainDesc) {
        // 主流程记录【升级是否成功】
        OucLog.debug(TAG, "[mainFlow]handleCotaUpdateSuccess resolveStep is " + mainDesc);
        // With no apk left to download, the temporary app list version becomes the stored one,
        // unless the apk list is already marked installed.
        if (!ApkDataAccess.hasValidNeedDownloadApk()) {
            // 临时应用列表版本与已记录版本不一致时，更新应用列表版本
            if (!TextUtils.equals(ApkDataAccess.getTempAppListVersion(),
                ApkDataAccess.getListVersion()) && !ApkDataAccess.isApkListInstalled()) {
                OucLog.info(TAG, "set direct reboot package app list version");
                ApkDataAccess.saveListVersion(ApkDataAccess.getTempAppListVersion());
            }
        }
        // Install type 0 or a mixed update saves the apk report and info lists; the uninstall list
        // is saved only when no apk download remains.
        if (CotaSettings.getInstance().getCotaInstallType() == 0 || TallaVexApplication.getConfig().isHaveMixCotaHota()) {
            ApkDataAccess.saveNeedReportCotaApks();
            CotaUtils.saveCotaApksInfo();
            if (!ApkDataAccess.hasValidNeedDownloadApk()) {
                ApkDataAccess.saveCabeUninstallList();
            }
        }
        SpaceUtils.setNotifyState(0);
        // 删除 cota 升级认证文件
        CotaManager.deleteUpdateAuthFiles(UpdateAuthHelper.getFirmwareStorePathCota(context));
        // 删除 atl 目录文件
        CotaManager.cleanAtlDirectory();
        // 构造主流程报告
        if (TallaVexApplication.getConfig().isAutoDownloadTriggered()) {
            // For an auto-triggered download the record gains the first version, e.g. "94,96,89,"
            // becomes "94,96,89,|firstVersion:V|", and the first-record flag is cleared; otherwise
            // the field stays empty.
            StringBuilder tempBuilder = new StringBuilder();
            // 自动更新时附带首个版本号
            tempBuilder.append(mainDesc);
            tempBuilder.append("|firstVersion:").append(SpaceUtils.getFirstVersion())
                .append("|");
            mainDesc = tempBuilder.toString();
            TallaVexApplication.getConfig().setFirstRecordReported(false);
        } else {
            // 非自动更新，首个版本号置空
            mainDesc = mainDesc + "|firstVersion:|";
        }
        // 主流程记录可读文件
        CotaReporter.reportCotaStatus(3, "", mainDesc);
        // 清模块
        CotaManager.clearAllModules(CotaSettings.getInstance().isLiteWithoutLimit());
        // 清UI
        ConfigStore clientConfig = TallaVexApplication.getConfig();
        // Install records are cleared before the upgraded mark is set and the success notice is
        // shown.
        initCotaLastInstallingRecord();

        CotaManager.setCotaUpgraded(context);
        CotaManager.runTmeCustomFlow();
        // 刷新cota升级成功之后的弹窗
        notifyCotaUpdateSuccess();
        if (clientConfig.isNightUpgradeAlarmFrom()) {
            clientConfig.setNightUpgradeAlarmFrom(false);
        }
        // 清理残留的大小包和residue目录
        SpaceUtils.clearCotaResidue();
        config.setAutoDownloadSettingDialogShowFlag(true);
        VeldaRoUtils.onVeldaRoSuccess(context);
        ResUpdateUtils.clearInstallFailedRecord();
        // 升级成功，清除安装信息
        CotaSettings.getInstance().clearInstallInfo();
    }

    /**
     * 处理 Cota 谈框中的下载操作
     */
    private void handleDownloadInDialog() {
        // Posted to the main looper so that the dialog is built on the UI thread, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DownloadProviderManager.getInstance()
                    .showDialog(true, new DownloadProviderManager.DownloadDialogListener() {
                        // Cancel does nothing; only onGoOn resumes the download.
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onGoOn() {
                            OucLog.info(TAG, "handleDownloadInDialog onGoOn");
                            DownloadTaskManager.startDownload();
                        }
                    });
            }
        });
    }

    /**
     * 恢复 Cota 安装相关标识
     */
    private void initCotaLastInstallingRecord() {
        // Both result handlers call this so that a later auto check finds no install in progress;
        // a start time of -1 and an empty restart version stand for no pending install.
        OucLog.info(TAG, "initCotaLastInstallingRecord");
        SpaceUtils.clearInstallRecord();
        NightUpgradeManager.getInstance().cancelBothHotaAndCota();
        CotaManager.getInstance().clearCotaDownloadInfo(context,
            false);
        CotaSettings.getInstance().setInstallInProgress(false);
        TallaVexApplication.getConfig().setStartInstallCotaTime(-1L);
        StringTypeConfigEnum.VERSION_READY_TO_RESTART.writeValue("");
    }

    /**
     * 上报 Cota 安装结果
     *
     * @param mainDesc 主流程记录可读文件
     */
    private void reportInstallResult(StringBuilder mainDesc) {
        // The record is built in a fixed order: 94 first, then 96 and either 90 or 89 on success,
        // or 95 and 90 on failure. For example, a success without continue-on-unpack-failure gives
        // "94,96,89,".
        mainDesc.append("94");
        mainDesc.append(",");
        BlVersionInfo blVersionInfo = UpdateInfoUtils.getFirmwareInfo(context);
        // Success clears the stored VAB failure for the firmware type, and failure records the
        // target version id against that type; both steps are skipped when no firmware info is
        // found.
        if (CotaManager.isCotaUpdateSuccess()) {
            if (blVersionInfo != null) {
                VabUpdateUtils.clearUpgradeFailInfo(blVersionInfo.getBlVersionType());
            }
            // 安装成功
            mainDesc.append("96");
            mainDesc.append(",");
            if (CotaSettings.getInstance().isContinueWhenUnpackFailed()) {
                mainDesc.append("90");
                mainDesc.append(",");
            } else {
                // 增加主流程记录【是否可继续升级】
                mainDesc.append("89");
                mainDesc.append(",");
            }
            handleCotaUpdateSuccess(mainDesc.toString());
        } else {
            if (blVersionInfo != null) {
                VabUpdateUtils.addUpgradeFailInfo(blVersionInfo.getTargetBlVersionId(),
                    blVersionInfo.getBlVersionType());
            }
            // 安装失败
            mainDesc.append("95");
            mainDesc.append(",");
            mainDesc.append("90");
            mainDesc.append(",");
            handleCotaUpdateFail(mainDesc.toString());
        }
    }

    /**
     * 检查更新并上报状态
     *
     * @param isNetworkConnected 网络状态是否变化
     * @return true 表示继续进入 uifirmware 流程
     */
    public boolean checkAutoAndReport(boolean isNetworkConnected) {
        // 不是自动检查，直接进入 uifirmware 流程
        if (!SpaceUtils.isAutoCheckAllowed(context)) {
            return true;
        }
        OucLog.info(TAG, "isCheckAutoAndReport is " + checkAutoAndReport);
        // 不需要进行上报，直接进入 uifirmware 流程
        if (!checkAutoAndReport) {
            return true;
        }
        boolean isDownloading = false;
        long pendingSize = 0L;
        // A null component still goes on when valid apk downloads are pending; the state then
        // comes from getStateFromComponentAndApk called with null.
        CotaXmlParser.AutoVersionInfo.ComponentInfo cotaErr = CotaManager
            .getInstance().getComponentInfo(context);
        if (cotaErr == null && !ApkDataAccess.hasValidNeedDownloadApk()) {
            OucLog.warn(TAG, "component is null");
            return true;
        }
        int cotaState = CotaStateHelper.getStateFromComponentAndApk(cotaErr);
        if (cotaState == 1 ||
            cotaState == 10) {
            // The pending total: the component APK size plus any needed APK downloads.
            pendingSize = CotaStateHelper.getApkSize(cotaErr);
            if (ApkDataAccess.hasValidNeedDownloadApk()) {
                // Example: a 30000000-byte component apk plus 5000000 bytes of needed apks gives
                // 35000000.
                pendingSize += ApkDataAccess.getNeedDownloadTotalSize();
            }
        } else if (cotaState == 2) { // Cota 正在校验
            isDownloading = true;
        } else {
            OucLog.debug(TAG, "dealCotaDownload do nothing");
        }
        // The configured value is scaled by 1048576, e.g. 50 gives 52428800, and compared with
        // pendingSize below.
        long sizeLimit = CotaSettings.getInstance().getConfigCotaVersion() * 1048576L;
        OucLog.debug(TAG, " byteSize--->" + pendingSize + ",limitSize=" + sizeLimit);

        if (isDownloading) {
            // 如果Cota正在校验版本，则退出检查流程
            OucLog.debug(TAG, "MANUL_Cota_MODE, cota is verifying, isKillProcess = false");
            // State 2 stops the check with false even when nothing is pending.
            return false;
        } else if (pendingSize <= 0) {
            // 没有待下载数据时，进入uifirmware版本检查
            return true;
        } else {
            // 有Cota下载记录时，根据网络状态继续下载或提示用户
            SpaceUtils.refreshCotaState(context);
            // At or above the limit the download goes on only over Wi-Fi: on Wi-Fi the service
            // starts; otherwise dealCotaDownload prompts the user.
            if (pendingSize >= sizeLimit) {
                if (SpaceUtils.isWifiConnected(true)) {
                    config.setDownloadServiceStartFlag(true);
                    if (!config.isAutoDownloadCotaMode() && SpaceUtils.isNetworkPopupAllowed()) {
                        OucLog.debug(TAG, "cota download is not AutoDownloadCotaModeFlag");
                        // 关闭移动数据弹窗
                        Intent intentCloseDialog = new Intent(context, UpdateTypeUtils.getDetailsActivityClass());
                        intentCloseDialog.setAction("CloseMobileDataDialog");
                        intentCloseDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ActivityLauncher.startActivitySafely(context, intentCloseDialog);
                    }
                    DownloadProviderManager.getInstance().startService();
                    OucLog.debug(TAG, "cota download only in wifi, startService");
                    // A Wi-Fi resume mark left by dealCotaDownload is used once, and only in state
                    // 10, to restart the download.
                    if (CotaSettings.getInstance().isAllowWifiContinueDownload()
                        && CotaSettings.getInstance().isWifiContinueDownload()
                        && CotaStateHelper.getStateFromComponentAndApk(cotaErr) == 10) {
                        CotaSettings.getInstance().setWifiContinueDownload(false);
                        DownloadTaskManager.startDownload();
                    }
                } else {
                    dealCotaDownload(cotaErr, isNetworkConnected);
                }
            } else {
                // Below the limit the screen opens when Wi-Fi is off, or when auto-download mode
                // is off and popups are allowed; on Wi-Fi in auto mode nothing is opened here.
                if (!SpaceUtils.isWifiConnected(false) ||
                    (!config.isAutoDownloadCotaMode() && SpaceUtils.isNetworkPopupAllowed())) {
                    Intent intentCloseDialog = new Intent(context, UpdateTypeUtils.getDetailsActivityClass());
                    int maxSizeLimit = CotaSettings.getInstance().getMaxDownloadLimitSize();
                    // A paused download, or a size at or above the max limit (e.g. 200 gives
                    // 209715200 bytes), asks about mobile data; otherwise the dialog is closed and
                    // the download starts at once.
                    if (DownloadProviderUtils.isDownloadPaused(context)) {
                        intentCloseDialog.setAction("NetworkChangeToMobileData");
                    } else if (pendingSize >= maxSizeLimit * 1048576L) {
                        intentCloseDialog.setAction("NetworkChangeToMobileData");
                    } else {
                        intentCloseDialog.setAction("CloseMobileDataDialog");
                        DownloadTaskManager.startDownload();
                    }
                    intentCloseDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityLauncher.startActivitySafely(context, intentCloseDialog);
                }
                OucLog.debug(TAG,
                    "change to WIFI,so close MobileDataDialog in FirmwareNewVersionActivity,continue to download");
            }
            OucLog.debug(TAG, "MANUL_Cota_MODE, has cota download data in database, isKillProcess = false");
            return false;
        }
    }

    /**
     * 处理 Cota 安装中状态
     *
     * @return true 表示不需要继续处理
     */
    public boolean dealCotaInstalling() {
        // Stays empty unless reportInstallResult fills it.
        StringBuilder mainDesc = new StringBuilder();
        boolean cotaIsExist = GooglePaiCota.isLiveUpdateDirectoryExist();
        boolean isCotaFinishInstalling = GooglePaiCota.isCotaUpgradeAllowed(true);
        OucLog.info(TAG,
            "dealCotaInstalling, isLiveFilePathExist is  " + cotaIsExist + ", isCotaHotInstallFinished is " +
                isCotaFinishInstalling);
        // The result is reported only when the live-update directory is gone and
        // GooglePaiCota.isCotaUpgradeAllowed(true) holds; the method returns true in every case.
        if (!cotaIsExist && isCotaFinishInstalling) {
            // 统计安装结果
            reportInstallResult(mainDesc);
        }
        return true;
    }

    /**
     * 处理 Cota 校验成功
     *
     * @return true 表示不需要继续处理
     */
    public boolean dealCotaVerifySuccess() {
        OucLog.debug(TAG, "dealCotaVerifySuccess");
        // Starts as true and turns false only when a state '5' row exists, the install files
        // verify, and network popups are allowed.
        boolean isKillProcess = true;
        Cursor verifyCursor = null;
        try {
            verifyCursor = context.getContentResolver()
                .query(DownloadProviderContract.Entries.uri, null,
                    "state=='5'", null, null);
            if (verifyCursor != null && verifyCursor.getCount() > 0) {
                if (CotaFileUtils.verifyFirmwarePackage(CotaFileUtils.getInitInstallFilePaths(context))) {
                    OucLog.debug(TAG, "the update package is exist");
                    CotaManager.setStatusForNewCotaFound(context, 1);
                    if (!SpaceUtils.isNetworkPopupAllowed()) {
                        // 重启不弹提示
                        OucLog.info(TAG, "reboot don't popup showNotification");
                        // Without popups the status is still set to 1, but the method returns
                        // true.
                        return isKillProcess;
                    }
                    isKillProcess = false;
                }
            } else {
                // Also logged when the cursor is not null but has no rows.
                OucLog.error(TAG, "verifyCursor is null");
            }
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error(TAG, "dealCotaVerifySuccess exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error(TAG, "dealCotaVerifySuccess exception");
        } finally {
            // Closes the cursor on every path, including the early return and the caught
            // exceptions.
            SpaceUtils.closeCursor(verifyCursor, "dealCotaVerifySuccess ");
        }
        return isKillProcess;
    }
}
