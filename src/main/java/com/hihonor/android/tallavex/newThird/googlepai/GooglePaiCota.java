/*
 * Static helpers that drive a COTA (and, through the fusion and HOTA paths, HOTA) install flow.
 * They turn the last result files into comma-separated report records, send status reports through
 * CotaReporter, start and reset install state, weigh pending downloads against a mobile-data
 * limit, and trigger reboots or background installs. State is shared through the static
 * lastCotaType and through the config store. resetRestartState writes the install start time and
 * resetCotaInstallState sets it back to -1. isCotaInstallOver7Days and isCotaInstallNeeded read
 * that time, so their answers depend on which of the two ran last.
 */
package com.hihonor.android.tallavex.newThird.googlepai;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.adapter.RebootHelper;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.download.newdownload.DownloadTaskManager;
import com.hihonor.android.tallavex.install.manager.NightUpgradeManager;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.CotaInstaller;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaApkHelper;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.cota2.report.CotaReporter;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStateHelper;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.utils.OvmodeStateReader;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import util.TimeUtils;

/**
 * @Description GooglePaiCota
 */
public class GooglePaiCota {
    private static final String TAG = "COTA_OUC";

    private static final long KILOBYTE = 1024;

    private static final int PERCENT_SCALE = 100;

    /**
     * Install type last given to setCotaTypeForPai, or -1 when none was set or the text did not
     * parse. This static state is read by getCotaTypeForPai, so the setter has to run first for a
     * type to count.
     */
    private static int lastCotaType = -1;

    /**
     * get last result file path
     *
     * @param field field
     * @return string
     */
    private static String getLastCotaPath(String field) {
        // Fields 80 and 81 each map to their own result file under /data/update. Any other value
        // falls through to the recovery cache file, including the 82 passed by buildHotRecord and
        // null, since equalsIgnoreCase(null) is false.
        if ("80".equalsIgnoreCase(field)) {
            return "/data/update/last_cota";
        } else if ("81".equalsIgnoreCase(field)) {
            return "/data/update/last_cota_init";
        } else { // hota
            return "/cache/recovery/last_hota";
        }
    }

    /**
     * get install error tag
     *
     * @param field field
     * @return string
     */
    private static String getInstallErrorTag(String field) {
        // Same three-way split as getLastCotaPath. buildLastCotaRecord searches for this tag as a
        // substring of the whole joined file text, and it tests the error tag before the success
        // tag.
        String errorTag;
        if ("80".equalsIgnoreCase(field)) {
            errorTag = "COTA_INSTALL_ERROR";
        } else if ("81".equalsIgnoreCase(field)) {
            errorTag = "COTA_INIT_ERROR";
        } else {
            errorTag = "HOTA_ERR_STACK";
        }
        return errorTag;
    }

    /**
     * get install success tag
     *
     * @param field field
     * @return string
     */
    private static String getInstallSuccessTag(String field) {
        // Checked only after the error tag has failed to match, so a file holding both tags counts
        // as an error.
        String successTag;
        if ("80".equalsIgnoreCase(field)) {
            successTag = "COTA_INSTALL_SUCCESS";
        } else if ("81".equalsIgnoreCase(field)) {
            successTag = "COTA_INIT_SUCCESS";
        } else {
            successTag = "HOTA_SUCCESS";
        }
        return successTag;
    }

    /**
     * build last cota result
     *
     * @param field field
     * @return string builder
     */
    private static StringBuilder buildLastCotaRecord(String field) {
        StringBuilder sb = new StringBuilder();

        File lastHotaFile = new File(getLastCotaPath(field));
        sb.append(field).append(",");
        // For a missing file, field 80 chains the record for field 82 right after "84,". If the
        // recovery file is also missing, the result is "80,84,82,84,".
        if (!lastHotaFile.exists()) {
            // result file missing
            sb.append("84").append(",");
            if ("80".equalsIgnoreCase(field)) {
                // customized process for COTA install
                sb.append(buildHotRecord());
            } else {
                // Field 81 with no file returns an empty builder, which drops even the field code
                // already written.
                if ("81".equalsIgnoreCase(field)) {
                    return new StringBuilder();
                }
                OucLog.debug(TAG, "only for codex");
            }
            return sb;
        }
        sb.append("83").append(",");

        // read hota result
        FileInputStream hotaFileInputStream = null;
        InputStreamReader hotaInputStreamReader = null;
        BufferedReader hotaBufferedReader = null;
        try {
            // Each stream wraps the previous one, and the finally block closes all three whether
            // reading succeeds or throws.
            hotaFileInputStream = new FileInputStream(lastHotaFile);
            hotaInputStreamReader = new InputStreamReader(hotaFileInputStream, "UTF-8");
            hotaBufferedReader = new BufferedReader(hotaInputStreamReader);

            // Lines are joined with no separator, so line breaks are lost both in the record and
            // in the tag search.
            String hotaResultLine = CommonUtils.readLineSafely(hotaBufferedReader);
            StringBuilder hotaResultBuilder = new StringBuilder();
            // 85 is written once the file has opened, before any line is read. If opening throws
            // FileNotFoundException, the record stops at "<field>,83,".
            sb.append("85").append(",");
            while (hotaResultLine != null) {
                hotaResultBuilder.append(hotaResultLine);
                hotaResultLine = CommonUtils.readLineSafely(hotaBufferedReader);
            }

            String hotaResultStr = hotaResultBuilder.toString();
            // Example: for field 80, text containing COTA_INSTALL_ERROR gives 86, text containing
            // only COTA_INSTALL_SUCCESS gives 87, and text with neither tag gives 88.
            if (hotaResultStr.contains(getInstallErrorTag(field))) {
                sb.append("86").append(",");
            } else if (hotaResultStr.contains(getInstallSuccessTag(field))) {
                sb.append("87").append(",");
            } else {
                sb.append("88").append(",");
            }
            // The raw joined file text follows, enclosed in pipes.
            sb.append("|");
            sb.append(hotaResultBuilder.toString());
            sb.append("|");
        } catch (FileNotFoundException fno) {
            OucLog.error(TAG, "parseLastCotaFile Exception");
        } catch (UnsupportedEncodingException e) {
            OucLog.error(TAG, "parseLastCotaFile Exception: " + e.getMessage());
        } finally {
            CommonUtils.closeQuietly(hotaFileInputStream, "parseLastCotaFile");
            CommonUtils.closeQuietly(hotaInputStreamReader, "parseLastCotaFile");
            CommonUtils.closeQuietly(hotaBufferedReader, "parseLastCotaFile");
        }
        return sb;
    }

    /**
     * show notification
     *
     * @param context context
     * @param curModel cur model
     */
    public static void showCotaInstallProgressNotification(Context context, String curModel) {
        OucLog.info(TAG, "showCotaInstallProgressNotification");
        CotaNotificationManager.getInstance().startInstallService();
    }

    /**
     * cancel notification
     *
     * @param context context
     */
    public static void cancelCotaInstallProgressNotification(Context context) {
        OucLog.info(TAG, "cancelCotaInstallProgressNotification");
        CotaNotificationManager.getInstance().cancelNotification();
    }

    /**
     * set cota type
     *
     * @param cotaApkInstallType type
     */
    public static void setCotaTypeForPai(String cotaApkInstallType) {
        OucLog.info(TAG, "GooglePai--setCotaTypeForPai, cotaApkInstallType is " + cotaApkInstallType);
        int cotaType;
        // Null or non-numeric text throws NumberFormatException and is stored as -1, which
        // getCotaTypeForPai handles in its default branch.
        try {
            cotaType = Integer.parseInt(cotaApkInstallType);
        } catch (NumberFormatException e) {
            OucLog.error(TAG, "parseint exception:" + e.getMessage());
            cotaType = -1;
        }
        lastCotaType = cotaType;
    }

    /**
     * get cota type
     *
     * @param context context
     * @return int
     */
    public static int getCotaTypeForPai(Context context) {
        // Returns -2 early when no COTA is present and the COTA is not marked empty. Otherwise
        // types 1 and 3 both give 1 for an empty COTA and 3 for a non-empty one. Any other stored
        // value gives -2 when empty and 0 otherwise. Example: lastCotaType 3 with a non-empty COTA
        // returns 3.
        if (!CotaManager.getInstance().isCotaPresent(context) && !CotaSettings.getInstance().isEmptyCota()) {
            OucLog.info(TAG, "getCotaTypeForPai !isCotaExists && !isEmptyCota");
            return -2;
        }
        OucLog.info(TAG, "getCotaTypeForPai from cotaTypeForPai");
        switch (lastCotaType) {
            case 1:
                return CotaSettings.getInstance().isEmptyCota()
                        ? 1
                        : 3;
            case 3:
                return CotaSettings.getInstance().isEmptyCota()
                        ? 1
                        : 3;
            default:
                return CotaSettings.getInstance().isEmptyCota()
                        ? -2
                        : 0;
        }
    }

    /**
     * user reboot to install cota
     *
     * @param context context
     */
    public static void rebootToInstallCota(Context context) {
        // Tells whether the install came from the night-upgrade alarm. Only installs that did not
        // come from it are moved to state 7 here.
        boolean isNightGenerated = TallaVexApplication.getConfig().isNightUpgradeAlarmFrom();
        if (!isNightGenerated) {
            OucLog.debug(TAG, "GooglePai--rebootToInstallCota , set installed status is STATUS_INSTALLING");
            CotaManager.getInstance().changeCotaState(context, 7);
        }
        // A night-alarm install returns without rebooting only while night upgrade is both running
        // and allowed. If either check fails, it falls through and reboots like a user request.
        if (CommonUtils.isNightUpgrading() && CommonUtils.isNightUpgradeAllowed() && isNightGenerated) {
            OucLog.debug(TAG, "GooglePai--rebootToInstallCota , do nothing for night upgrade");
            return;
        }
        // set reboot flag
        CommonUtils.setRebootPending(true);
        RebootHelper.reboot(context);
    }

    /**
     * get last cota install result
     *
     * @return string builder
     */
    public static StringBuilder buildLastCotaInstallRecord() {
        return buildLastCotaRecord("80");
    }

    /**
     * get last cota init result
     *
     * @return string builder
     */
    public static StringBuilder buildLastCotaInitRecord() {
        return buildLastCotaRecord("81");
    }

    /**
     * get hota result
     *
     * @return string builder
     */
    private static StringBuilder buildHotRecord() {
        // Field 82 selects the recovery HOTA file. It is called only from the missing-file branch
        // for field 80.
        return buildLastCotaRecord("82");
    }

    /**
     * get cota upgrade mode
     *
     * @return int
     */
    public static int getUpgradeMode() {
        // Force-install disabled is checked first, so it returns 1 even when force-install-one is
        // also set. It returns 0 when neither flag is set.
        if (CotaSettings.getInstance().isForceInstallDisabled()) {
            return 1;
        }
        if (CotaSettings.getInstance().isForceInstallOne()) {
            return 2;
        }
        return 0;
    }

    /**
     * Starts with the base version, then the type. For a HOTA-plus-COTA fusion update, the type is
     * 0, followed by a bare "fusion" entry and the fusion target. Otherwise the type is the COTA
     * install type alone. Each entry ends with a comma.
     */
    private static StringBuilder buildBaseAndTypeInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("base").append(":").append(CommonUtils.getBaseVersion()).append(",");
        sb.append("type").append(":");
        if (UpdateTypeUtils.isHotaAndCotaUpdate()) { // hota + cota fusion
            sb.append(0).append(",");
            sb.append("fusion").append(",");
            sb.append("target").append(":").append(CommonUtils.getFusionTarget()).append(",");
        } else { // only cota
            sb.append(CotaSettings.getInstance().getCotaInstallType()).append(",");
        }
        return sb;
    }

    /**
     * record result
     *
     * @param lastCotaResultDetail result
     */
    public static void recordResultForPai(int lastCotaResultDetail) {
        OucLog.debug(TAG, "recordResultForPai, operateType is " + lastCotaResultDetail);
        StringBuilder sb = new StringBuilder();
        // Code 18 gets the last COTA install record plus base and type info. This if stands apart
        // from the chain below, so 18 matches none of those branches.
        if (lastCotaResultDetail == 18) {
            sb.append(buildLastCotaInstallRecord()).append(",");
            sb.append(buildBaseAndTypeInfo());
        }
        if (lastCotaResultDetail == 19) {
            // For 19, the size entry takes its value from CotaStateHelper.getApkDownloadUrl for
            // the current component, followed by the base version.
            sb.append("size").append(":").append(CotaStateHelper.getApkDownloadUrl(
                    CotaManager.getInstance().getComponentInfo(TallaVexApplication.getInstance()))).append(",");
            sb.append("base").append(":").append(CommonUtils.getBaseVersion()).append(",");
        } else if (lastCotaResultDetail == 86) {
            // Codes 86 and 88 first send a separate status-4 report with a fixed message. Their
            // own report below then carries an empty detail string.
            CotaReporter.reportCotaStatus(4,
                    "", "cota apk install failed ");
        } else if (lastCotaResultDetail == 106) {
            // For 106, the detail lists three counts from ApkDataAccess separated by ", ".
            sb.append("required").append(":").append(ApkDataAccess.countSelectRuleOneApks()).append(", ");
            sb.append("optional").append(":").append(ApkDataAccess.countSelectRuleApks()).append(", ");
            sb.append("select").append(":").append(ApkDataAccess.countSelectResultTwoApks());
        } else if (lastCotaResultDetail == 88) {
            CotaReporter.reportCotaStatus(4,
                    "", "free reboot prop failed");
        }
        // Every code is reported exactly once here, with the detail built above, which is empty
        // for codes that no branch handles.
        CotaReporter.reportCotaStatus(lastCotaResultDetail, "", sb.toString());
    }

    /**
     * reset state ready to reboot
     */
    public static void resetRestartState() {
        // Stores the start time that isCotaInstallOver7Days measures from, plus the version
        // waiting for restart. resetCotaInstallState undoes both.
        TallaVexApplication.getConfig().setStartInstallCotaTime(System.currentTimeMillis());
        StringTypeConfigEnum.VERSION_READY_TO_RESTART.writeValue(CotaManager.getInstance().getCotaVersionId());
    }

    /**
     * reset cota install state
     */
    public static void resetCotaInstallState() {
        // Reports status 3 with detail "89," before any state is cleared.
        CotaReporter.reportCotaStatus(3, "", "89" + ",");
        CotaSettings.getInstance().setCotaInstallPending(false);
        CotaManager.getInstance().resetCotaState(TallaVexApplication.getInstance(), true);
        CommonUtils.clearRebootFlag();
        // The night upgrade is cancelled only when the install did not come from the night alarm,
        // using the same flag that rebootToInstallCota checks.
        if (!TallaVexApplication.getConfig().isNightUpgradeAlarmFrom()) {
            NightUpgradeManager.getInstance().cancelNightUpgrade();
        }
        // -1 is the value that makes isCotaInstallOver7Days return false.
        TallaVexApplication.getConfig().setStartInstallCotaTime(-1L);
        StringTypeConfigEnum.VERSION_READY_TO_RESTART.writeValue("");
    }

    /**
     * free reboot cota install
     */
    public static void startCotaHotInstall() {
        // The install runs on a new thread named CotaHotInstall, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OucLog.debug(TAG, "GooglePai--begin to handle CotaHotInstall");
                // The night-alarm flag is cleared first, so rebootToInstallCota and
                // resetCotaInstallState treat this install as not night-generated.
                TallaVexApplication.getConfig().setNightUpgradeAlarmFrom(false);
                // Only the first init install path is installed, using an installer built for the
                // current COTA install type.
                String cotaFile = CotaFileUtils.getInitInstallFilePaths(TallaVexApplication.getInstance()).get(0);
                CotaInstaller installer = new CotaInstaller(CotaSettings.getInstance().getCotaInstallType());
                installer.installCota(cotaFile);
            }
        }, "CotaHotInstall").start();
    }

    /**
     * handle zero download
     *
     * @param context context
     */
    public static void handleZeroRotatingDownload(@NonNull Context context) {
        OucLog.debug(TAG, "GooglePai--handleZeroRotatingDownload");
        final ConfigStore config = TallaVexApplication.getConfig();
        // Mobile data traffic limit
        long configCotaVersion = CotaSettings.getInstance().getConfigCotaVersion();
        // The configured value is multiplied by 1048576 (1024 × 1024) to get bytes. For example,
        // 50 gives 52428800.
        final long limitSize = configCotaVersion * 1048576L;

        // current version needs downloaded apk file size
        ComponentInfo componentInfo = CotaManager.getInstance().getComponentInfo(context);
        boolean hasApkNeedDownload = ApkDataAccess.hasValidNeedDownloadApk();
        // Returns early only when there is neither a current component nor any pending APK
        // download.
        if (componentInfo == null && !hasApkNeedDownload) {
            return;
        }
        // total downloaded size + current version total size
        long byteSize = ApkDataAccess.getNeedDownloadTotalSize() + CotaStateHelper.getApkSize(componentInfo);
        OucLog.debug(TAG, " byteSize--->" + byteSize + ",limitSize=" + limitSize);
        CommonUtils.refreshDownloadState(context);
        // A total strictly above the limit opens the details screen with the
        // NetworkChangeToMobileData action instead of downloading. A total equal to the limit
        // still downloads. Example: a limit of 52428800 and a total of 60000000 opens the screen.
        if (byteSize > limitSize) {
            OucLog.debug(TAG, "zeroRotating download byteSize is more than limitSize ," +
                    " so go to CotaNewVersionDetailsActivity and show dialog");
            Intent detailsIntent = new Intent(context, CotaNewVersionDetailsActivity.class);
            detailsIntent.setAction("NetworkChangeToMobileData");
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context, and
            // SINGLE_TOP reuses an instance that is already on top.
            detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityLauncher.startActivitySafely(context, detailsIntent);
        } else {
            OucLog.debug(TAG, "zeroRotating download byteSize is less than limitSize , so download");
            // In the download branch, the CloseMobileDataDialog screen is shown only when
            // auto-download mode is off and a data dialog is required. The download starts either
            // way.
            if (!config.isAutoDownloadCotaMode() && CommonUtils.isDataDialogRequired()) {
                Intent detailsIntent = new Intent(context, CotaNewVersionDetailsActivity.class);
                detailsIntent.setAction("CloseMobileDataDialog");
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityLauncher.startActivitySafely(context, detailsIntent);
            }
            DownloadTaskManager.startDownload();
        }
    }

    /**
     * init factory cota
     */
    public static void initFactoryCotaInBackground() {
        // Calls isFactoryCota on a background thread, which fills the cached value. The returned
        // result is discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OucLog.info(TAG, "initFactoryCota");
                isFactoryCota();
            }
        }, "InitFactoryCota").start();
    }

    /**
     * check whether is factory cota
     *
     * @return boolean
     */
    public static boolean isFactoryCota() {
        ConfigStore config = TallaVexApplication.getConfig();
        // The factory OEM info is cached in the config under getPackageName. An empty cache
        // triggers one OEM read, and the result is written back even if it is the failure marker,
        // so later calls skip the read.
        String factoryCotaOemInfo = config.getPackageName();
        if (TextUtils.isEmpty(factoryCotaOemInfo)) {
            OucLog.info(TAG, "isFactoryCota cache value is null, read from oemInfo");
            factoryCotaOemInfo = OvmodeStateReader.readOemInfo("VENDER_AND_COUNTRY_NAME_COTA_FACTORY");
            config.setPackageName(factoryCotaOemInfo);
        }
        OucLog.info(TAG, "isFactoryCota factoryCotaOemInfo: " + factoryCotaOemInfo);
        // An empty value or the OEM_INFO_READ_FAILED marker means false, and any other text means
        // true.
        if (TextUtils.isEmpty(factoryCotaOemInfo) || "OEM_INFO_READ_FAILED".equals(factoryCotaOemInfo)) {
            OucLog.info(TAG, "isFactoryCota, return false");
            return false;
        }
        OucLog.info(TAG, "isFactoryCota, return true");
        return true;
    }

    /**
     * check cota file state
     *
     * @param context context
     * @return boolean
     */
    public static boolean isCotaReadyToInstall(Context context) {
        // A null context returns false before any lookup, and only component state 1 counts as
        // ready.
        if (context == null) {
            return false;
        }
        ComponentInfo componentInfo = CotaManager.getInstance().getComponentInfo(context);
        int componentState = CotaStateHelper.getStateFromComponentAndApk(componentInfo);
        return componentState == 1;
    }

    /**
     * check cota file state
     *
     * @param context context
     * @return boolean
     */
    public static boolean isCotaStatusFive(Context context) {
        if (context == null) {
            return false;
        }
        ComponentInfo componentInfo = CotaManager.getInstance().getComponentInfo(context);
        int componentState = CotaStateHelper.getStateFromComponentAndApk(componentInfo);
        // Same lookup as isCotaReadyToInstall, but it matches state 5 instead of 1.
        return componentState == 5;
    }

    /**
     * check whether have update version
     *
     * @return boolean
     */
    public static boolean isCotaUpgradeAvailable() {
        // Delegates with required set to false, so the install-type check also applies.
        return isCotaUpgradeAllowed(false);
    }

    /**
     * check whether have update version
     *
     * @param required required
     * @return boolean
     */
    public static boolean isCotaUpgradeAllowed(boolean required) {
        // Both the hot-install-complete and install-in-progress flags must be set. With required
        // true, that alone decides. Otherwise the install type must also be 1 or 3.
        boolean upgradeAvailable = CotaSettings.getInstance().isHotInstallComplete()
                && CotaSettings.getInstance().isInstallInProgress();
        if (required) {
            return upgradeAvailable;
        }
        return (CotaSettings.getInstance().getCotaInstallType() == 1
                || CotaSettings.getInstance().getCotaInstallType() == 3)
                && upgradeAvailable;
    }

    /**
     * check whether exceed seven day
     *
     * @return boolean
     */
    public static boolean isCotaInstallOver7Days() {
        ConfigStore config = TallaVexApplication.getConfig();
        final long currentThreadTimeMillis = System.currentTimeMillis();
        final long startInstallTimeMillis = config.getStartInstallCotaTime();
        // -1 means no install start is recorded (see resetCotaInstallState), so it never counts as
        // expired.
        if (startInstallTimeMillis == -1L) {
            return false;
        }
        boolean isDir = isLiveUpdateDirectoryExist();
        long continueTimeMillis = TimeUtils.daysToMillis(7);
        // Seven or more days since the start counts, but the result is true only if a live-update
        // directory also exists. Example: a start eight days ago with neither directory present
        // gives false.
        boolean overSeven = (currentThreadTimeMillis - startInstallTimeMillis) >= continueTimeMillis;
        OucLog.debug(TAG, "isCotaInstallOver7Days;"
                + " startInstallTimeMillis is " + startInstallTimeMillis + ", "
                + "continueTimeMillis is " + continueTimeMillis + ", "
                + "currentThreadTimeMillis is " + currentThreadTimeMillis + ", "
                + "isCotaInstallOver7Days is " + overSeven + ", "
                + "isLiveUpdateDirectoryExist is" + isDir);
        return overSeven && isDir;
    }

    /**
     * check lite live update directory exist
     *
     * @return boolean
     */
    private static boolean isLiteLiveUpdateDirectoryExist() {
        // The path must both exist and be a directory, so a plain file at this path gives false.
        File liveUpdateDir = new File("/data/cota/cota_lite/live_update");
        boolean isExists = liveUpdateDir.exists();
        boolean isDir = liveUpdateDir.isDirectory();
        OucLog.info(TAG, "isLiteLiveUpdateDirectoryExist " + isExists + " " + isDir);
        return isExists && isDir;
    }

    /**
     * check normal live update directory exist
     *
     * @return boolean
     */
    private static boolean isNormalLiveUpdateDirectoryExist() {
        File liveUpdateDir = new File("/data/cota/cota_normal/live_update");
        boolean isExists = liveUpdateDir.exists();
        boolean isDir = liveUpdateDir.isDirectory();
        OucLog.info(TAG, "isNormalLiveUpdateDirectoryExist" + isExists + " " + isDir);
        return isExists && isDir;
    }

    // whether COTA
    // is supported on this device or not.
    public static boolean isCotaSupportedOnDevice() {
        // True only when both the COTA system property is enabled and UpdateTypeUtils reports a
        // COTA-only update type.
        return CotaSettings.getInstance().isCotaSystemPropEnabled() && UpdateTypeUtils.isCotaOnly();
    }

    /**
     * check live update directory exist
     *
     * @return boolean
     */
    public static boolean isLiveUpdateDirectoryExist() {
        // The lite directory is checked first, and the normal one only when the lite one is
        // absent, because || short-circuits.
        return isLiteLiveUpdateDirectoryExist() || isNormalLiveUpdateDirectoryExist();
    }

    /**
     * check cota version id
     *
     * @return boolean
     */
    public static boolean isCotaEnabledWithoutLock() {
        return CotaSettings.getInstance().isCotaSystemPropEnabled() && !ApkDataAccess.hasCotaVersionId();
    }

    /**
     * check whether cota is enabled and the apk list is not installed
     *
     * @return boolean
     */
    public static boolean isCotaNotZeroRotating() {
        return CotaSettings.getInstance().isCotaSystemPropEnabled() && !CotaApkHelper.isApkListInstalled();
    }

    /**
     * check whether download cota install files complete
     *
     * @return boolean
     */
    public static boolean isCotaInstallNeeded() {
        // An install started seven or more days ago with a live-update directory present returns
        // false whatever the file state. Otherwise the answer comes from
        // CotaManager.isCotaFilesReady.
        if (isCotaInstallOver7Days()) {
            return false;
        } else {
            return CotaManager.getInstance().isCotaFilesReady();
        }
    }
}
