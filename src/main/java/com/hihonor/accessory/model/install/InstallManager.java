/*
 * Connects the accessory update service to the app's controllers, dialogs and reports. A lazily
 * built singleton wraps the application's UpdateManager for starting, cancelling and filtering
 * installs, reading device info and asking whether an install state machine is running. A static
 * binder callback from createInstallCallback turns service events into work. On connection it
 * refreshes the cache and checks versions, and on disconnection it refreshes and may resume an
 * install. On error it closes the device's new-version dialog, and other events feed reporting.
 * canKillSelf combines service, UI and connected-device state to decide whether the process may
 * end.
 */
package com.hihonor.accessory.model.install;

import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.install.AccCommunicationCallback;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.install.AccInstallCallback;
import com.hihonor.accessory.install.GetDeviceVersionInfoCallback;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.accessory.install.bean.CallbackInfo;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.ui.dialog.DialogManager;
import com.hihonor.accessory.ui.dialog.NewVersionDialog;
import com.hihonor.accessory.ui.onekeyupdate.AccessoryManager;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.updatemanager.UpdateManager;

import app.activity.ActivityTracker;
import errorreport.ErrorInfoHelper;
import errorreport.ErrorReporter;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 安装管理类
 */
public class InstallManager {
    /**
     * Built on the first getInstance call; getInstance is synchronized, so only one instance is
     * created.
     */
    private static volatile InstallManager instance;

    private UpdateManager updateManager;
    private InstallManager() {
        // Fetched once when the singleton is built; every delegating method below uses this same
        // reference.
        updateManager = TallaVexApplication.getInstance().getUpdateChecker();
    }

    public static synchronized InstallManager getInstance() {
        if (instance == null) {
            instance = new InstallManager();
        }
        return instance;
    }
    /**
     * Holds the most recently built callback; each createInstallCallback call replaces it.
     */
    static AccCommunicationCallback installer;

    public static AccCommunicationCallback createInstallCallback() {
        installer = new AccCommunicationCallback.Stub() {
            @Override
            public void onSuccess(String macHash) throws RemoteException {
                if (TextUtils.isEmpty(macHash)) {
                    return; // macHash为空返回
                }
                // Binder callbacks arrive on a binder thread, so the offline marking is posted to
                // the main thread.
                ThreadPoolManager.getInstance().postToMain(() -> markDeviceOffline(macHash));
            }

            private static void markDeviceOffline(String macHash) {
                AccessoryUpdateManager
                    controller = new AccessoryUpdateManager();
                controller.markOffline(macHash);
            }

            @Override
            public void onFailure(String macHash) throws RemoteException {
                if (TextUtils.isEmpty(macHash)) {
                    return;
                }
                // On failure, the controller for this MAC hash is released from the registry.
                ControllerRegistry.releaseController(macHash);
            }

            @Override
            public boolean isSupported() throws RemoteException {
                // 判断配件升级页面是否在前台
                boolean isInForeground = ActivityTracker.getInstance().isAnyActivityOnTop();
                OucLog.info("ACC_OUC", " isInForeground =" + isInForeground);
                return isInForeground;
            }

            @Override
            public void onConnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) throws RemoteException {
                // Connection: refresh the controller cache and always trigger a version check.
                searchTransfer(accessoryInfo, isUpdateDevice);
            }

            @Override
            public void onDisconnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) throws RemoteException {
                // Disconnection: refresh the cache and resume installing only in state 160.
                transferInstall(accessoryInfo, isUpdateDevice);
            }

            @Override
            public void onEvent(String deviceMacHash, String deviceName,
                                String category, String deviceSubModelId) throws RemoteException {
                OucLog.info("ACC_OUC", " putDeviceParamsMap");
                ReportManager.getInstance()
                    .saveDeviceInfo(deviceMacHash, deviceName, category, deviceSubModelId);

            }

            @Override
            public void onCancel(String deviceMacHash) throws RemoteException {
                OucLog.info("ACC_OUC", " putMapDeviceId");
                ReportManager.getInstance().cacheDeviceId(deviceMacHash);
            }

            @Override
            public void onComplete(String errorInfo) throws RemoteException {
                OucLog.debug("ACC_OUC", " errorReport");
                // Empty strings fill the other report fields; only the error code and message are
                // taken from errorInfo.
                ErrorReporter
                    .report("", "", "", "",
                    ErrorInfoHelper.getErrorCode(errorInfo),
                    ErrorInfoHelper.getErrorMessage(errorInfo),"");
            }

            @Override
            public void onError(String macHash) throws RemoteException {
                // An error only closes the showing new-version dialog for this MAC hash.
                onDeviceDisconnect(macHash);
            }
        };
        return installer;
    }

    static void onDeviceDisconnect(String deviceId) {
        dismissDialogOnDisconnect(deviceId);
    }

    private static void dismissDialogOnDisconnect(String deviceId) {
        OucLog.info("ACC_OUC", " onDeviceDisconnect");
        if (TextUtils.isEmpty(deviceId)){
            return;
        }
        NewVersionDialog dialog = DialogManager.getNewVersionDialog(deviceId);
        if (dialog != null) { // 通过deviceId 获取对应的dialog
            // The dialog is unregistered only while it is showing; a hidden dialog stays in
            // DialogManager.
            if (dialog.isShowing()) {
                OucLog.info("ACC_OUC", " onDeviceDisconnect dismiss");
                // Unregistered before dismiss is called.
                DialogManager.removeNewVersionDialog(deviceId);
                dialog.dismiss();
            }
        }
    }

    static void transferInstall(AccessoryInfo accessoryInfo, boolean isUpdateDevice) {
        innerInstallTransfer(accessoryInfo, isUpdateDevice);
    }

    private static void innerInstallTransfer(AccessoryInfo accessoryInfo, boolean isUpdateDevice) {
        OucLog.info("ACC_OUC", " innerInstallTransfer");
        if (accessoryInfo == null) {
            return;
        }
        OucLog.debug("ACC_OUC", "real innerInstallTransfer "+ accessoryInfo.getDeviceMacHash());

        // obtainController receives the whole accessory info, and refreshCache runs before the
        // firmware model's error code is read.
        AccessoryUpdateManager controller = ControllerRegistry.obtainController(accessoryInfo);
        controller.refreshCache();
        if (isUpdateDevice) {
            // Only error code 160, and only for the device being updated, restarts installation.
            // Any other state just refreshes the cache.
            if (controller.getFirmwareModel().getErrorCode() == 160) {
                // 启动安装流程
                controller.install(true, true);
            }
        }
    }

    static void searchTransfer(AccessoryInfo accessoryInfo, boolean isUpdateDevice) {
        innerSearchTransfer(accessoryInfo, isUpdateDevice);
    }

    private static void innerSearchTransfer(AccessoryInfo accessoryInfo, boolean isUpdateDevice) {
        OucLog.info("ACC_OUC", " searchTransfer");
        if (accessoryInfo == null) {
            return;
        }
        OucLog.debug("ACC_OUC", "real searchTransfer "+ accessoryInfo.getDeviceMacHash());

        AccessoryUpdateManager controller = ControllerRegistry.obtainController(accessoryInfo);
        controller.refreshCache();
        // Unlike the disconnect path, a check is always triggered here, whatever isUpdateDevice
        // is.
        controller.triggerCheck();
    }

    /**
     * True when at least one connected model is in an active state. For example, codes [60, 110]
     * give true because of 110, while [60, 160] give false.
     */
    private boolean hasConnectedDevices() {
        List<FirmwareFile> connectModelList = AccessoryManager.getInstance().getConnectedModels();
        Stream<FirmwareFile> filtered = connectModelList.stream().filter(model -> isActiveModel(model));
        List<FirmwareFile> result = filtered.collect(Collectors.toList());
        return result.size() > 0;
    }

    private boolean isActiveModel(FirmwareFile model) {
        return isActiveState(model.getErrorCode());
    }

    /**
     * The active codes are 50, 90, 100 to 150 in steps of ten, and 170. Code 160, which resumes an
     * install on disconnect, is not among them.
     */
    private boolean isActiveState(int state) {
        return (state == 50) ||
                (state == 90) ||
                (state == 100) ||
                (state == 110) ||
                (state == 120) ||
                (state == 130) ||
                (state == 140) ||
                (state == 150) ||
                (state == 170);
    }



    public void cancelDownload(String deviceId) {
        updateManager.cancelAccessoryInstall(deviceId);
    }

    public boolean cancelFilter(String mac) {
        return updateManager.cancelFilter(mac);
    }

    public void getDeviceInfo(String deviceId, int delayTimestamp, AccGetDeviceInfoCallback.DefaultImpl getDeviceInfoCallback) {
        // The caller's DefaultImpl is wrapped in a binder Stub so the service can call back. A
        // null callback is allowed, and the device info is then dropped.
        updateManager.getAccessoryDeviceInfo(deviceId, delayTimestamp, new AccGetDeviceInfoCallback.Stub() {
            @Override
            public void onDeviceInfo(AccessoryInfo accessoryInfo) throws RemoteException {
                OucLog.info("ACC_OUC", " getDeviceInfo");
                if (getDeviceInfoCallback != null) {
                    getDeviceInfoCallback.onDeviceInfo(accessoryInfo);
                }
            }
        });
    }

    public void registerListener(String deviceId, GetDeviceVersionInfoCallback versionCallback) {
        updateManager.getDeviceVersionInfo(deviceId, versionCallback);
    }

    public boolean isUpdating(String deviceId) {
        return updateManager.isAccStateMachineRun(deviceId);
    }

    public synchronized boolean canKillSelf() {
        boolean serviceNeedAlive = updateManager.isServiceNeedAlive();
        boolean isInForeground = ActivityTracker.getInstance().isAnyActivityOnTop();
        boolean isLauncherDialogShowing = DialogManager.hasShowingNewVersionDialog();
        boolean hasActivities = ActivityTracker.getInstance().hasActivities();
        // True when a new-version dialog is showing or any activity exists; this is the double
        // negation resolved.
        boolean pageVisible = !(!isLauncherDialogShowing && !hasActivities);
        boolean hasConnectModelList = hasConnectedDevices();
        // True when any condition requires the process to stay alive; the method returns its
        // negation. For example, all four false makes canKillSelf return true.
        boolean isAllowKillSelf = (serviceNeedAlive || isInForeground || pageVisible || hasConnectModelList);
        OucLog.info("ACC_OUC", "isAllowKillSelf :: isServiceNeedAlive = "
            + serviceNeedAlive + " isInForeground = " + isInForeground
            + " isLauncherDialogShowing = " + isLauncherDialogShowing + " hasConnectModelList =" + hasConnectModelList);

        return !isAllowKillSelf;
    }

    public boolean setFilter(String deviceId, long delayTimestamp) {
        return updateManager.setFilter(deviceId, delayTimestamp);
    }

    public int startInstall(AccInstallInputBean data, InstallCallback callback) {
        // Service callbacks are forwarded unchanged to the caller's InstallCallback; with a null
        // callback they are only logged. The returned int is whatever startAccessoryInstall
        // returns.
        return updateManager.startAccessoryInstall(data, new AccInstallCallback.Stub() {
            @Override
            public void onProgress(String deviceMacHash, int progress, CallbackInfo callbackInfo) throws RemoteException {
                OucLog.info("ACC_OUC", " onProgress =" + progress);
                if (callback != null) {
                    callback.onProgress(deviceMacHash, progress, callbackInfo);
                }
            }

            @Override
            public void onStatus(String deviceMacHash, int status, CallbackInfo callbackInfo) {
                OucLog.info("ACC_OUC", " onStatus =" + status);
                if (callback != null) {
                    callback.onStatus(deviceMacHash, status, callbackInfo);
                }
            }
        });
    }

    /**
     * Stores when the accessory is searched again.
     *
     * @param deviceMac device mac (hash)
     * @param nextPollingTime time of the next search, ms
     */
    public void setNextPollingTime(String deviceMac, long nextPollingTime) {
        // Stored through AccessoryDao using the application context.
        AccessoryDao.getInstance().updatePollingTime(TallaVexApplication.getInstance(), deviceMac, nextPollingTime);
    }
}
