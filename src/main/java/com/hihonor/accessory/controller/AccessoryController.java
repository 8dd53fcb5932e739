package com.hihonor.accessory.controller;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.accessory.model.auth.AuthCallback;
import com.hihonor.accessory.model.check.CheckCallback;
import com.hihonor.accessory.model.download.DownloadListener;
import com.hihonor.accessory.model.install.InstallCallback;
import com.hihonor.accessory.model.unzip.UnzipCallback;
import com.hihonor.accessory.model.unzip.UnzipInfo;
import com.hihonor.accessory.provider.model.FirmwareFile;

import java.util.List;

/**
 * Drive the accessory update process
 */
public interface AccessoryController {

    /**
     * Start unzipping the accessory firmware package
     *
     * @param unzipInfoList unzip information list
     * @param listener      unzip callback
     * @return Operation result
     */
    int unzipFiles(List<UnzipInfo> unzipInfoList, @NonNull UnzipCallback listener);

    /**
     * Request authorization for the accessory firmware package
     *
     * @param deviceId     device ID
     * @param fileInfoList firmware file list
     * @param listener     authorization callback
     * @return Operation result
     */
    int authorize(String deviceId, List<FirmwareFile> fileInfoList, @NonNull AuthCallback listener);

    /**
     * Check whether an update is available
     *
     * @param accessoryInfo Device Information
     * @param checkCallback callback to listen to the check results
     */
    void checkVersion(@NonNull AccessoryInfo accessoryInfo, @NonNull CheckCallback checkCallback);

    /**
     * Cancel the download
     *
     * @param taskId task ID
     */
    void cancelDownload(int taskId);

    /**
     * Start the accessory firmware package installation
     *
     * @param inputBean       accessory firmware parameter information
     * @param installListener install callback
     * @return Operation result
     */
    int installPackage(@NonNull AccInstallInputBean inputBean, @NonNull InstallCallback installListener);

    /**
     * Start downloading firmware
     *
     * @param fileInfo firmware file to download
     * @param listener download callback
     * @return Operation result
     */
    int startDownload(@NonNull FirmwareFile fileInfo, @NonNull DownloadListener listener);
}
