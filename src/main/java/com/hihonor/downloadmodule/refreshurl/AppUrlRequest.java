/*
 * Plain mutable holder that pairs a DownloadObject with an integer update type and DeviceInfo
 * through getters and setters. @Keep stops code shrinking from removing or renaming its members.
 */
package com.hihonor.downloadmodule.refreshurl;

import androidx.annotation.Keep;

import app.update.model4.DeviceInfo;

@Keep
public class AppUrlRequest {

    private DownloadObject downloadObject;

    private int updateType;

    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DownloadObject getDownloadObject() {
        return downloadObject;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDownloadObject(DownloadObject downloadObject) {
        this.downloadObject = downloadObject;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
