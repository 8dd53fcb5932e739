/*
 * Settles the outcome of an enterprise package install by looking up the firmware row in state 7
 * and deciding success or failure, either from an upgrade result file or by comparing version
 * names. Along the way a comma-separated trail of step codes is built in a StringBuilder. The
 * trail is handed to the success handler or the failure handler, which record the result, report
 * it and reset the download and COTA state. needDealEnterpriseVerifySuccess separately checks for
 * a state-5 row. Both query the same provider through the cached ContentResolver.
 */
package com.hihonor.android.tallavex.enterprise.protocol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.enterprise.EnterpriseUpdateHelper;
import app.errormonitor.UpgradeErrorReport;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.tv.util.EnterpriseDialogManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.tallavex.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Handles the enterprise update functions based on results
 *
 */
public class EnterpriseUpdateHandler {
    private static final String TAG = "E_OUC";

    /**
     * Delimiter placed after every step code, so a trail reads like "85,87,89," before the install
     * step info is added.
     */
    private static final String RESULT_SEPARATOR = ",";

    private Context context;
    private ContentResolver contentResolver;
    /**
     * Both result handlers set the auto-download setting dialog flag on this store, whether the
     * install succeeded or failed.
     */
    private ConfigStore updateState;

    public EnterpriseUpdateHandler(Context context, boolean isFirstBoot, ConfigStore updateState) {
        this.context = context;
        // The resolver is cached once so that both public methods query the firmware provider
        // through the same instance.
        this.contentResolver = context.getContentResolver();
        this.updateState = updateState;
    }

    /**
     * Closes the reader chain and then deletes the result file, so a given file is read by at most
     * one pass; a failed delete is only logged.
     */
    private void closeResources(BufferedReader br, FileInputStream is, File update, InputStreamReader inputSr) {
        SpaceUtils.closeStream(br, "closeStream br IOException");
        SpaceUtils.closeStream(is, "closeStream is IOException");
        SpaceUtils.closeStream(inputSr, "closeStream inputSr IOException");
        if (update != null) {
            boolean deleted = update.delete();
            if (deleted) {
                OucLog.info(TAG, "delete update result file success!");
            } else {
                OucLog.info(TAG, "delete update result file failed!");
            }
        } else {
            OucLog.info(TAG, "update is null!");
        }
    }

    /**
     * Failure path: records result type 4, sends an async error report with code 7006, deletes
     * install data with the false flag and sets the new-COTA status to 1.
     */
    private void handleCotaUpdateFail(String resolveStep, String newVersionId) {
        OucLog.debug(TAG, "handleCotaUpdateFail resolveStep is " + resolveStep);
        // The dialog is posted to the main looper because it is UI work; the recording steps below
        // run on the calling thread and may finish before the dialog appears.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isSmartHome()) {
                        EnterpriseDialogManager.getInstance().showInstallFailedDialog();
                    } else {
                        EnterpriseDialogManager.getInstance().showInstallFailedDialog();
                    }
                }
            });
        // The stored step string is the trail followed by the install step info, which lets the
        // failure be traced back to the branch that produced it.
        SpaceUtils.recordUpdateResult(4, TallaVexApplication.getSettings()
            .getFirmwareVersion(), newVersionId, "", resolveStep + AutoInstallUtils.getInstallStepInfo(), 16);
        if (DeviceUtils.isSmartHome()) {
            HiAnalyticsReporter
                .reportUpdateResult165Type0(context, SpaceUtils.getAnalyticsInfo(context), null);
        }
        new UpgradeErrorReport(7006, newVersionId, 16,
            resolveStep, null).reportAsync();
        EnterpriseUpdateHelper.deleteDataWhenInstallCompleted(TallaVexApplication.getInstance(), false);
        CotaManager.setStatusForNewCotaFound(context, 1);
        updateState.setAutoDownloadSettingDialogShowFlag(true);
    }

    /**
     * Fallback decision used when there is no result file, when it can't be opened, or when it has
     * no result line. Package types 1 and 2 succeed only if the new version name equals the
     * current ECOTA version. Type 3 succeeds only if the current ECOTA version is empty. For
     * example, type 1 with matching names adds "94,96,89," and calls the success handler.
     */
    private void processUpdateResult(StringBuilder resolveStep, String newVersionId) {
        int packageType = IntTypeConfigEnum.ENTERPRISE_PACKAGE_TYPE.readValue();
        String currentVersionName = EnterpriseUpdateHelper.getEcotaVersion();
        OucLog.info(TAG, "processEnterpriseUpdateResult, currentVersionName=" + currentVersionName
            + ", packageType=" + packageType);
        if (packageType == 1 || packageType == 2) {
            String newVersionName = SpaceUtils.getNewVersionName(context);
            OucLog.info(TAG, "processEnterpriseUpdateResult, newVersionName=" + newVersionName);
            resolveStep.append("94").append(RESULT_SEPARATOR);
            if (newVersionName.equals(currentVersionName)) {
                resolveStep.append("96").append(RESULT_SEPARATOR).append("89").append(RESULT_SEPARATOR);
                handleEnterpriseUpdateSuccess(resolveStep.toString(), newVersionId);
            } else {
                resolveStep.append("95").append(RESULT_SEPARATOR).append("90").append(RESULT_SEPARATOR);
                handleCotaUpdateFail(resolveStep.toString(), newVersionId);
            }
        } else if (packageType == 3) {
            if (TextUtils.isEmpty(currentVersionName)) {
                resolveStep.append("89").append(RESULT_SEPARATOR);
                handleEnterpriseUpdateSuccess(resolveStep.toString(), newVersionId);
            } else {
                resolveStep.append("90").append(RESULT_SEPARATOR);
                handleCotaUpdateFail(resolveStep.toString(), newVersionId);
            }
        } else {
            // For any other package type neither handler runs, so nothing is recorded and no state
            // is reset.
            OucLog.debug(TAG, "processEnterpriseUpdateResult unknown packageType");
        }
    }

    /**
     * Reads the result file line by line. Each line containing a flag overwrites resultLine, so
     * the last flagged line decides the outcome. This trail starts fresh at "85," instead of
     * reusing the caller's builder.
     */
    private void processUpdateResultFile(String newVersionId) {
        StringBuilder resolveStep = new StringBuilder();
        InputStreamReader inputSr = null;
        BufferedReader br = null;
        String resultLine = null;
        File update = null;
        FileInputStream is = null;
        try {
            update = EnterpriseUpdateHelper.getEnterpriseUpgradeResultFile();
            is = new FileInputStream(update);
            // 用InputStreamReader对象,构造BufferedReader对象
            inputSr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(inputSr);
            String temp = SpaceUtils.readLine(br);
            resolveStep.append("85").append(RESULT_SEPARATOR);
            // Example: lines "HOTA_SUCCESS" then "HOTA_ERR_STACK:abc" give "85,87,86,". The error
            // line wins and adds "90,92,abc".
            while (temp != null) {
                if (temp.contains("HOTA_ERR_STACK")) {
                    OucLog.info(TAG, "result file contains fail flag");
                    resolveStep.append("86").append(RESULT_SEPARATOR);
                    resultLine = temp;
                } else if (temp.contains("HOTA_SUCCESS")) {
                    OucLog.info(TAG, "result file contains success flag");
                    resolveStep.append("87").append(RESULT_SEPARATOR);
                    resultLine = temp;
                } else {
                    OucLog.debug(TAG, "result file not contains update result");
                }
                temp = SpaceUtils.readLine(br);
            }
            // A file with no flagged line is not treated as a failure; the decision falls back to
            // the version comparison.
            if (resultLine == null) {
                OucLog.info(TAG, "update result is null");
                resolveStep.append("88").append(RESULT_SEPARATOR);
                processUpdateResult(resolveStep, newVersionId);
            } else if (resultLine.contains("HOTA_SUCCESS")) {
                OucLog.info(TAG, "update result is success");
                resolveStep.append("89").append(RESULT_SEPARATOR);
                handleEnterpriseUpdateSuccess(resolveStep.toString(), newVersionId);
            } else if (resultLine.contains("HOTA_ERR_STACK")) {
                OucLog.info(TAG, "update result is failed: " + resultLine);
                resolveStep.append("90").append(RESULT_SEPARATOR);
                // Takes the text after the first colon. If the line has no colon, indexOf returns
                // -1, so the whole line is kept.
                String stackInfo = resultLine.substring(resultLine.indexOf(":") + 1);
                OucLog.info(TAG, "stackInfo is " + stackInfo);
                if (TextUtils.isEmpty(stackInfo)) {
                    resolveStep.append("91").append(RESULT_SEPARATOR);
                } else {
                    resolveStep.append("92").append(RESULT_SEPARATOR);
                }
                // The stack text is appended without a trailing separator, so it ends the trail
                // ahead of the install step info.
                resolveStep.append(stackInfo);
                OucLog.info(TAG, "resolveStep is " + resolveStep);
                handleCotaUpdateFail(resolveStep.toString(), newVersionId);
            } else {
                OucLog.info(TAG, "update result is other");
                resolveStep.append("88").append(RESULT_SEPARATOR);
                processUpdateResult(resolveStep, newVersionId);
            }
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            processUpdateResult(resolveStep.append("97").append(RESULT_SEPARATOR), newVersionId);
            OucLog.error(TAG, "processEnterpriseUpdateFileExist exception");
        } finally {
            closeResources(br, is, update, inputSr);
        }
    }

    /**
     * Adds "82," and then "83," if the result file exists or "84," if it does not. Only the
     * caller's trail gets these codes.
     */
    private boolean isUpdateResultFileExist(StringBuilder resolveStep) {
        boolean isExist = false;
        resolveStep.append("82").append(RESULT_SEPARATOR);
        if (EnterpriseUpdateHelper.getEnterpriseUpgradeResultFile().exists()) {
            OucLog.info(TAG, "isEnterpriseUpdateResultFileExist is true!");
            isExist = true;
            resolveStep.append("83").append(RESULT_SEPARATOR);
        } else {
            OucLog.info(TAG, "isEnterpriseUpdateResultFileExist is false!");
            resolveStep.append("84").append(RESULT_SEPARATOR);
        }
        return isExist;
    }

    /**
     * Success path: records result type 3, resets check mode to 0, shows the success notice,
     * deletes install data with the true flag, sets the new-COTA status to 0 and clears the
     * recorded install failure.
     */
    private void handleEnterpriseUpdateSuccess(String resultStep, String newVersionId) {
        String resolveStep = resultStep;
        // The first-record flag is consumed here. The first success after it is set records the
        // current version, then clears the flag, so later successes record an empty
        // "firstVersion:".
        if (TallaVexApplication.getConfig().isFirstRecordReported()) {
            resolveStep = resolveStep
                + AutoInstallUtils.getInstallStepInfo()
                + "|firstVersion:" + SpaceUtils.getCurrentVersion() + "|";
            TallaVexApplication.getConfig().setFirstRecordReported(false);
        } else {
            resolveStep = resolveStep + AutoInstallUtils.getInstallStepInfo() + "|firstVersion:|";
        }
        OucLog.debug(TAG, "handleEnterpriseUpdateSuccess resolveStep is " + resolveStep);
        SpaceUtils.recordUpdateResult(3,
            TallaVexApplication.getSettings().getFirmwareVersion(), newVersionId, "", resolveStep,
            16);
        if (DeviceUtils.isSmartHome()) {
            HiAnalyticsReporter
                .reportUpdateResult166Type0(context, SpaceUtils.getAnalyticsInfo(context), null);
        }
        SpaceUtils.setCheckMode(0);
        EnterpriseUpdateHelper.showUpdateSuccessNotice();
        EnterpriseUpdateHelper.deleteDataWhenInstallCompleted(TallaVexApplication.getInstance(), true);
        CotaManager.setStatusForNewCotaFound(context, 0);
        updateState.setAutoDownloadSettingDialogShowFlag(true);
        VeldaRoUtils.onVeldaRoSuccess(context);
        ResUpdateUtils.clearInstallFailedRecord();
    }

    /**
     * <p>处理企业定制包相关的升级结果</p>
     *
     */
    public void dealEnterpriseInstalling() {
        OucLog.info(TAG, "dealEnterpriseInstalling");
        StringBuilder resolveStep = new StringBuilder();
        Cursor cursor = null;
        try {
            // Only rows in firmware state 7 are considered. If there are none, the method does
            // nothing and no result is recorded.
            cursor = contentResolver.query(DownloadContract.FirmwareColumns.CONTENT_URI, null,
                "fw_state=='7'", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is used. Its version ID is passed through to every
                // record and report.
                cursor.moveToFirst();
                String newVersionId = cursor
                    .getString(cursor.getColumnIndexOrThrow("fw_version_id"));
                // 存在升级结果文件，以它的结果为准
                if (isUpdateResultFileExist(resolveStep)) {
                    processUpdateResultFile(newVersionId);
                } else {
                    // 不存在升级结果文件，以版本号比较为准
                    processUpdateResult(resolveStep, newVersionId);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error(TAG, "dealEnterpriseInstalling query Exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error(TAG, "dealEnterpriseInstalling query error");
        } finally {
            SpaceUtils.closeCursor(cursor, "dealEnterpriseInstalling ");
        }
    }

    /**
     * <p>企业定制包，是否需要处理</p>
     *
     * @return true 需要处理； false 不需要处理
     */
    public boolean needDealEnterpriseVerifySuccess() {
        OucLog.debug(TAG, "needDealEnterpriseVerifySuccess");
        // The default is true, and it stays true when the query throws or returns nothing.
        boolean result = true;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(DownloadContract.FirmwareColumns.CONTENT_URI, null,
                "fw_state=='5'", null, null);
            // The result becomes false only when all three hold: a state-5 row exists, the
            // enterprise update info is available, and the UI is on top.
            if (cursor != null && cursor.getCount() > 0
                && SpaceUtils.isAvailable(EnterpriseUpdateHelper.getEnterpriseUpdateInfo(context))
                && SpaceUtils.isOnTopUi()) {
                OucLog.debug(TAG, "status is STATUS_VERIFY_SUCCESS, on top UI, don't kill self process");
                result = false;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error(TAG, "needDealEnterpriseVerifySuccess query Exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error(TAG, "needDealEnterpriseVerifySuccess query error");
        } finally {
            // The cursor is closed in every case, including after a caught exception or a null
            // result.
            SpaceUtils.closeCursor(cursor, "needDealEnterpriseVerifySuccess finish");
        }
        return result;
    }

}
