/*
 * Carries out each update step by handing it to its own helper. Unzip, authorization and version
 * check build a new worker on every call, installation goes to the InstallManager singleton, and
 * download keeps the latest AccessoryDownloadManager so it can be cancelled later. Result codes
 * are passed straight back from those helpers.
 */
package com.hihonor.accessory.controller;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.accessory.model.auth.AuthCallback;
import com.hihonor.accessory.model.auth.UpdateAuthManager;
import com.hihonor.accessory.model.check.CheckCallback;
import com.hihonor.accessory.model.check.UpdateCheckManager;
import com.hihonor.accessory.model.download.AccessoryDownloadManager;
import com.hihonor.accessory.model.download.DownloadListener;
import com.hihonor.accessory.model.install.InstallCallback;
import com.hihonor.accessory.model.install.InstallManager;
import com.hihonor.accessory.model.unzip.UnzipCallback;
import com.hihonor.accessory.model.unzip.UnzipInfo;
import com.hihonor.accessory.model.unzip.UnzipTask;
import com.hihonor.accessory.provider.model.FirmwareFile;

import java.util.List;

/**
 * Default accessory controller
 */
public class DefaultAccessoryController implements AccessoryController {
    /**
     * Holds only the most recent download; starting another one replaces it, so cancellation
     * targets the last one started.
     */
    private AccessoryDownloadManager downloadTask;

    @Override
    public int unzipFiles(List<UnzipInfo> unzipInfoList, @NonNull UnzipCallback listener) {
        return new UnzipTask().startUnzip(unzipInfoList, listener);
    }

    @Override
    public int authorize(@NonNull String deviceId, @NonNull List<FirmwareFile> fileInfoList,
            @NonNull AuthCallback callback) {
        return new UpdateAuthManager().authenticate(deviceId, fileInfoList, callback);
    }

    @Override
    public void checkVersion(@NonNull AccessoryInfo accessoryInfo, @NonNull CheckCallback checkCallback) {
        new UpdateCheckManager().checkUpdate(accessoryInfo, checkCallback);
    }

    @Override
    public void cancelDownload(int taskId) {
        if (downloadTask != null) {
            // taskId is not consulted: the download started last is the one cancelled, and before
            // any startDownload the call does nothing.
            downloadTask.cancelDownload();
        }
    }

    @Override
    public int installPackage(@NonNull AccInstallInputBean inputBean, @NonNull InstallCallback callback) {
        return InstallManager.getInstance().startInstall(inputBean, callback);
    }

    @Override
    public int startDownload(@NonNull FirmwareFile firmwareFile, @NonNull DownloadListener listener) {
        // Stored before startDownload runs so that cancelDownload can reach the task while it is
        // still starting.
        downloadTask = new AccessoryDownloadManager(firmwareFile);
        return downloadTask.startDownload(listener);
    }
}
