package com.hihonor.accessory.install;

import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basemodule.log.LogUtil;

/**
 * CommunicationCallbackWrap
 */
public class CommunicationCallbackWrap {
    private AccCommunicationCallback clientCallback;

    public CommunicationCallbackWrap(AccCommunicationCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * Reports an error.
     *
     * @param deviceId device address.
     */
    public void reportError(String deviceId) {
        if (clientCallback != null) {
            try {
                // Each wrapper method forwards to a differently named client method; keep these
                // pairings when changing either side.
                clientCallback.onComplete(deviceId);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "errorReport remote e");
            }
        }
    }

    /**
     * Forwards an install request.
     *
     * @param accessorySoftPackageInfo device info
     * @param isForegroundUpdate       update flag
     */
    public void installTransfer(AccessoryInfo accessorySoftPackageInfo, boolean isForegroundUpdate) {
        if (clientCallback != null) {
            try {
                clientCallback.onDisconnected(accessorySoftPackageInfo, isForegroundUpdate);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "installTransfer remote e");
            }
        }
    }

    /**
     * Asks whether the client is in the foreground.
     *
     * @return true if in the foreground; false otherwise or on a remote error
     */
    public boolean isInForeground() {
        if (clientCallback != null) {
            try {
                // A remote failure counts as not in the foreground.
                return clientCallback.isSupported();
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "isInForeground remote e");
            }
        }
        return false;
    }

    /**
     * Offline notification.
     *
     * @param deviceId device address.
     */
    public void notifyOffline(String deviceId) {
        if (clientCallback != null) {
            try {
                clientCallback.onSuccess(deviceId);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "offline remote e");
            }
        }
    }

    /**
     * Reports a device disconnection.
     *
     * @param deviceId device address.
     */
    public void notifyDeviceDisconnect(String deviceId) {
        if (clientCallback != null) {
            try {
                clientCallback.onError(deviceId);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "onDeviceDisconnect remote e");
            }
        }
    }

    /**
     * Puts device parameters.
     *
     * @param upgradeType   upgradeType
     * @param deviceId      device address.
     * @param firmwareVer   firmware version
     * @param hardwareVer   hardware version
     */
    public void putDeviceParamsMap(String upgradeType, String deviceId, String firmwareVer, String hardwareVer) {
        if (clientCallback != null) {
            try {
                clientCallback.onEvent(upgradeType, deviceId, firmwareVer, hardwareVer);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "putDeviceParamsMap remote e");
            }
        }
    }

    /**
     * Puts a device id mapping.
     *
     * @param deviceId device address.
     */
    public void putMapDeviceId(String deviceId) {
        if (clientCallback != null) {
            try {
                clientCallback.onCancel(deviceId);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "putMapDeviceId remote e");
            }
        }
    }

    /**
     * Forwards a search request.
     *
     * @param accessorySoftPackageInfo device information
     * @param isForegroundUpdateFlag   update flag
     */
    public void searchTransfer(AccessoryInfo accessorySoftPackageInfo, boolean isForegroundUpdateFlag) {
        if (clientCallback != null) {
            try {
                clientCallback.onConnected(accessorySoftPackageInfo, isForegroundUpdateFlag);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "searchTransfer remote e");
            }
        }
    }

    /**
     * unPair device
     *
     * @param deviceId device address
     */
    public void unpair(String deviceId) {
        if (clientCallback != null) {
            try {
                clientCallback.onFailure(deviceId);
            } catch (RemoteException e) {
                LogUtil.logError("CommunicationCallbackWrap", "unpair remote e");
            }
        }
    }

    /**
     * Silent (background) upgrades need a registered client to take their result.
     *
     * @return true when a client callback is registered
     */
    public boolean isSilentUpgradeSupported() {
        return clientCallback != null;
    }
}
