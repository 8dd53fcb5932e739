/*
 * Wraps a client AccGetDeviceInfoCallback so that device info can be reported without the caller
 * handling null or remote failures: with no client, reporting does nothing, and a RemoteException
 * is logged and swallowed.
 */
package com.hihonor.accessory.install;

import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basemodule.log.LogUtil;

/**
 * GetDeviceInfoCallback
 */
public class GetDeviceInfoCallback {
    private AccGetDeviceInfoCallback deviceInfoCallback;

    public GetDeviceInfoCallback(AccGetDeviceInfoCallback deviceInfoCallback) {
        this.deviceInfoCallback = deviceInfoCallback;
    }

    /**
     * 报告设备信息
     *
     * @param accessoryInfo 设备信息
     */
    public void reportDeviceInfo(AccessoryInfo accessoryInfo) {
        if (deviceInfoCallback != null) {
            try {
                // accessoryInfo may be null; AccInstallManager.getDeviceInfo reports null when its
                // address or context is missing.
                deviceInfoCallback.onDeviceInfo(accessoryInfo);
            } catch (RemoteException e) {
                LogUtil.logError("GetDeviceInfoCallback", "getDeviceInfo remote e");
            }
        }
    }
}
