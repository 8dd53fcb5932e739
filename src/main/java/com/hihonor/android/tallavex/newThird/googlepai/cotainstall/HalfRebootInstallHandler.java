/*
 * Runs the half-reboot COTA install path as a single shared handler. A resumed install is routed
 * by its status either to a full install through startInstall, with a statistics code, or to the
 * PMS install when the live-update directory exists. handleInstallResult clears the hot-install
 * state first and then, by resume type, prepares the COTA install and reboots, sets COTA state 7,
 * or hands off to a reboot install. A failure reports "90", deletes install data and clears the
 * restart record. finishRebootInstall writes the reboot update path to OEM info before starting
 * the PMS install.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.cota2.report.CotaReporter;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.utils.OvmodeStateReader;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;

public class HalfRebootInstallHandler extends CotaInstallerBase {
    private static HalfRebootInstallHandler instance;

    private static final String TAG = "COTA_OUC";

    private HalfRebootInstallHandler() {
    }

    /**
     * Get an instance of HalfRebootInstallHandler
     *
     * @return HalfRebootInstallHandler
     */
    public static synchronized HalfRebootInstallHandler getInstance() {
        if (instance == null) {
            instance = new HalfRebootInstallHandler();
        }
        return instance;
    }

    /**
     * Reports status 4 with "90, half reboot unpack failed", removes install data and notifies
     * failure with 1. It then clears the restart time to -1 and empties the ready-to-restart
     * version so no restart stays scheduled.
     */
    private void handleHalfRebootFailed(Context ctx) {
        CotaReporter.reportCotaStatus(4, "",
            "90" + ", half reboot unpack failed");
        deleteInstallData(ctx);
        notifyInstallFailed(1);
        TallaVexApplication.getConfig().setRestartTime(-1L);
        StringTypeConfigEnum.VERSION_READY_TO_RESTART.writeValue("");
    }

    private void setHalfRebootUpdatePath() {
        OvmodeStateReader.writeOemInfo("OEMINFO_COTA_REBOOT_UPDATE_PATH", CotaInstaller.REBOOT_UPDATE_PATH);
    }

    @Override
    public void onResumeInstallResult(int resumeType, int settingsInstallResult) {
        // Statuses 3 and 5 take the full install, recording 85, when the resume type is 11 or no
        // live-update directory exists. Otherwise 3 starts the PMS install, and 5 waits for a PMS
        // result with a message 9 fallback after getPmsResultTimeout seconds. Status 6 records 85
        // and status 7 records 86, and both reinstall.
        switch (settingsInstallResult) {
            case 3:
                if (resumeType == 11
                    || !GooglePaiCota.isLiveUpdateDirectoryExist()) {
                    GooglePaiCota.recordResultForPai(85);
                    startInstall(resumeType);
                } else {
                    PmsInstallManager.getInstance().startPmsInstall(getHandler());
                }
                break;
            case 5:
                if (resumeType == 11
                    || !GooglePaiCota.isLiveUpdateDirectoryExist()) {
                    GooglePaiCota.recordResultForPai(85);
                    startInstall(resumeType);
                } else {
                    PmsInstallManager.getInstance().listenInstallResult(getHandler());
                    getHandler().sendEmptyMessageDelayed(9,
                        CotaSettings.getInstance().getPmsResultTimeout() * 1000L);
                }
                break;
            case 6:
                GooglePaiCota.recordResultForPai(85);
                startInstall(resumeType);
                break;
            case 7:
                GooglePaiCota.recordResultForPai(86);
                startInstall(resumeType);
                break;
            default:
                break;
        }
    }

    @Override
    public void startDirectRebootInstall(final String binFile) {
        UpdateEngineInstaller installer = new UpdateEngineInstaller(binFile,
            engineParams, generateCallback(), "HalfRebootInstallImpl");
        installer.startUpdateZip();
    }

    @Override
    public int mapInstallStatus(final int installStatus) {
        int realStatus;
        if (installStatus == 5) {
            realStatus = getHotInstallStatus();
        } else {
            realStatus = installStatus;
        }
        return realStatus;
    }

    @Override
    public void handleNotCompletedException(final int status) {
        OucLog.info(TAG, "handleNotCompletedWhenException half");
        // Acts only while an install is in progress and the live-update directory is missing; in
        // that case it moves the COTA state to 7.
        if (CotaSettings.getInstance().isInstallInProgress()) {
            if (!GooglePaiCota.isLiveUpdateDirectoryExist()) {
                OucLog.info(TAG, "handleNotCompletedWhenException half update state");
                CotaManager.getInstance().changeCotaState(TallaVexApplication.getInstance(), 7);
            }
        }
    }

    @Override
    public void handleInstallResult(final boolean result, final int resumeType) {
        OucLog.info(TAG, "handleResultForCotaInstall, isSuccess is " + result
            + ", resumeType is " + resumeType);
        PmsInstallManager.getInstance().disconnect();
        // The hot-install state is cleared before branching, whatever the result. Resume type 15,
        // and type 12 when the directory exists, prepare the install, notify success with 1 and
        // reboot. Types 11 and 12 without the directory set state 7, type 13 hands off to
        // rebootToInstallCota, and other types only log.
        setCotaStatus(0);
        CotaSettings.getInstance().setHotInstallComplete(true);
        connected = false;
        boolean needReboot = false;
        final Context ctx = TallaVexApplication.getInstance();
        if (result) {
            if (resumeType == 15) {
                prepareCotaInstall();
                onInstallSuccess(1);
                needReboot = true;
            } else if (resumeType == 11) {
                if (!GooglePaiCota.isLiveUpdateDirectoryExist()) {
                    CotaManager.getInstance().changeCotaState(ctx, 7);
                }
            } else if (resumeType == 12) {
                if (!GooglePaiCota.isLiveUpdateDirectoryExist()) {
                    CotaManager.getInstance().changeCotaState(ctx, 7);
                } else {
                    prepareCotaInstall();
                    onInstallSuccess(1);
                    needReboot = true;
                }
            } else if (resumeType == 13) {
                GooglePaiCota.rebootToInstallCota(ctx);
            } else {
                OucLog.debug(TAG, "handleResultForCotaInstall resumeType = " + resumeType);
            }
        } else {
            handleHalfRebootFailed(ctx);
        }
        // The reboot is left until last so that every state update above has been made first.
        if (needReboot) {
            CommonUtils.rebootDevice();
        }
    }

    @Override
    public void handleUnpackFailure(final int resumeType) {
        OucLog.info(TAG, "handleWhenUnpackFailed, unpack failed. resumeType: " + resumeType);
        // Every unpack failure here ends with resume type 15, whatever type was passed in.
        finishWithFailure(15);
    }

    @Override
    public void finishRebootInstall() {
        // The TME custom result is cleared, the reboot update path written and the restart state
        // reset before the PMS install starts.
        CotaManager.clearTmeCustomResult();
        setHalfRebootUpdatePath();
        GooglePaiCota.resetRestartState();
        PmsInstallManager.getInstance().startPmsInstall(getHandler());
    }
}
