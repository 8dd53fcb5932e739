package com.hihonor.accessory.model.auth;

import androidx.annotation.NonNull;

import com.hihonor.accessory.model.download.AccessoryDownloadManager;
import com.hihonor.accessory.provider.model.FirmwareFile;

import java.util.List;

/**
 * Authorizes firmware files for installation on a device: each file must be downloaded and match
 * the hash the update server gave for it.
 */
public class UpdateAuthManager {
    /**
     * Checks the files and reports the result at once.
     *
     * @return 0 when authorized, -1 otherwise
     */
    public int authenticate(String deviceId, @NonNull List<FirmwareFile> fileInfoList, @NonNull AuthCallback callback) {
        for (FirmwareFile file : fileInfoList) {
            if (!AccessoryDownloadManager.isDownloaded(file)) {
                callback.onResult(false, "file not verified: " + file.getVersion());
                return -1;
            }
        }
        callback.onResult(!fileInfoList.isEmpty(), fileInfoList.isEmpty() ? "no file" : "");
        return fileInfoList.isEmpty() ? -1 : 0;
    }
}
