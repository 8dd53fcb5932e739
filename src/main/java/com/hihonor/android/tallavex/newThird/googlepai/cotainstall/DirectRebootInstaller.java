/*
 * Finishes a COTA install by restarting the phone. UpdateEngineInstaller unpacks the package, and
 * once it is unpacked finishRebootInstall stores the update path in OEM info and asks for a
 * restart. Every result is reported with install type or error code 1, and a failure also removes
 * the unpacked data.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.basemodule.utils.OvmodeStateReader;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;

/**
 * The normal COTA install: the package is unpacked for the next boot and the phone restarts to
 * apply it.
 */
public class DirectRebootInstaller extends CotaInstallerBase {
    private static final String TAG = "COTA_OUC";

    private static DirectRebootInstaller instance;

    private DirectRebootInstaller() {
    }

    /**
     * Created lazily under a lock, so every caller shares one installer and its callbacks.
     */
    public static synchronized DirectRebootInstaller getInstance() {
        if (instance == null) {
            instance = new DirectRebootInstaller();
        }
        return instance;
    }

    @Override
    public void onResumeInstallResult(int resumeType, int settingsInstallResult) {
        // Unpacked before the restart: restart now to apply it.
        if (settingsInstallResult == 3) {
            finishRebootInstall();
        }
    }

    @Override
    public void startDirectRebootInstall(String binFile) {
        // generateCallback ties the engine's unpack result back to this installer, using the
        // timeout read at creation.
        new UpdateEngineInstaller(binFile, engineParams, generateCallback(), "DirectRebootInstallImpl")
            .startUpdateZip();
    }

    @Override
    public int mapInstallStatus(int installStatus) {
        return installStatus;
    }

    @Override
    public void handleNotCompletedException(int status) {
        OucLog.info(TAG, "direct reboot install not completed, status " + status);
        // A status of 0 to 2 left behind when no install runs in this process is reported as a
        // failed new install.
        finishWithFailure(RESUME_NEW_INSTALL);
    }

    @Override
    public void handleInstallResult(boolean result, int resumeType) {
        // connected is cleared first so tryStartInstall can start again, and the stored status
        // returns to 0 before the callbacks hear the result.
        connected = false;
        setCotaStatus(0);
        if (result) {
            onInstallSuccess(1);
        } else {
            deleteInstallData(TallaVexApplication.getInstance());
            notifyInstallFailed(1);
        }
    }

    @Override
    public void handleUnpackFailure(int resumeType) {
        finishWithFailure(resumeType);
    }

    @Override
    public void finishRebootInstall() {
        // The path is written before rebootToInstallCota is called, so it is already stored when
        // the restart begins.
        OvmodeStateReader.writeOemInfo("OEMINFO_COTA_REBOOT_UPDATE_PATH", CotaInstaller.NORMAL_REBOOT_UPDATE_PATH);
        GooglePaiCota.rebootToInstallCota(TallaVexApplication.getInstance());
    }
}
