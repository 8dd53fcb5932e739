/*
 * Singleton entry point for accessory installation and device control. startAccessoryInstall
 * validates the input, fills in an install rule, takes a task ID and checks that the device's
 * server connection in MultiDeviceServer has succeeded. It then posts a message carrying an
 * AccInstallContextBean to the device's state machine; a failure is reported through the callback
 * and returns -1. Cancel, filter and device-info requests go to the same MultiDeviceServer.
 * Offline, unpair, install and search notices go out through the CommunicationCallbackWrap, which
 * is null until setCommunicationCallback is called, and they are dropped while it is null.
 */
package com.hihonor.accessory.install;

import static com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean.AccInstallDeviceStatus.REGISTER;
import static com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean.AccInstallDeviceStatus.UN_REGISTER;
import static com.hihonor.accessory.install.bean.AccInstallMultiServerBean.AccInstallServiceStatus.CONNECTION_SUCCEEDED;

import android.content.Context;
import android.os.Message;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.bean.AccInstallConfigRuleBean;
import com.hihonor.accessory.install.bean.AccInstallContextBean;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.bean.AccInstallMultiServerBean;
import com.hihonor.accessory.install.bean.CallbackInfo;
import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.accessory.install.service.multiserver.MultiDeviceServer;
import com.hihonor.accessory.install.smplatform.StateMachine;
import com.hihonor.accessory.install.statemachine.AccInstallStateMachine;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.Optional;

import accessory.messages.AccessoryMessageReceiver;
import accessory.messages.OtaMessageSender;
import ouc.update.UpdateServiceHelper;
import accessory.AccessoryOucUtils;

/**
 * Provides an entry for accessory installation.
 */
public class AccInstallManager {

    private static final String LOG_TAG = "ACC_OUC";

    // log prefix
    private static final String LOG_PREFIX = "ins:Man:";

    // 非法任务ID
    private static final int INVALID_TASK_ID = -1;

    private static final int RETRY_LIMIT = 10;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static AccInstallManager instance = null;

    private MultiDeviceServer multiServerManager;

    /**
     * Set from outside via setCommunicationCallback; each method that notifies the client skips
     * the call while this is null.
     */
    private CommunicationCallbackWrap communicationCallback;

    private AccInstallManager() {
        multiServerManager = MultiDeviceServer.getInstance();
        LogUtil.logDebug(LOG_TAG, LOG_PREFIX + "AccInstallManager construction.");
    }

    /**
     * get Instance AccInstallManager
     *
     * @return AccInstallManager instance
     */
    public static synchronized AccInstallManager getInstance() {
        if (instance == null) {
            instance = new AccInstallManager();
        }
        return instance;
    }

    /**
     * Checks run in a fixed order and stop at the first failure; each failure reports status 200
     * with a reason and returns -1. A missing rule is not an error: it is filled in from the
     * device's category, or with the commercial rule when the device is unknown or has no
     * category. nextTaskId is called only after every check passes.
     */
    private int checkInstallInput(AccInstallInputBean inputBean, InstallCallbackWrapper callback) {
        if (AccessoryOucUtils.isEmpty(inputBean.getAddress())) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall input bean address is error:"
                    + AccessoryOucUtils.encodeForTransport(inputBean.getAddress()));
            // The address is handed to the callback as it is, even when it is empty.
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo(" address is error "));
            return INVALID_TASK_ID;
        }

        if (AccessoryOucUtils.isEmpty(inputBean.getVersion())) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall input bean version is null.");
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo(" version is error "));
            return INVALID_TASK_ID;
        }

        if (AccessoryOucUtils.isEmpty(inputBean.getPath())) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall input bean path is null.");
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo("file path is error "));
            return INVALID_TASK_ID;
        }

        if (inputBean.getRule() == null) {
            Optional<AccInstallMultiDeviceBean> deviceServerBean = multiServerManager.getDeviceBean(inputBean.getAddress());
            if (deviceServerBean.isPresent() && deviceServerBean.get().getCategory() != null) {
                applyDeviceRule(inputBean, deviceServerBean.get());
            } else {
                inputBean.setRule(AccInstallConfigRuleBean.getCommercialRule());
            }
        }

        // This check runs after the rule default is applied, so a bean rejected here may already
        // have had its rule set.
        if (inputBean.getTransChannelType() == null) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall input bean trans channel type is null.");
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo("channel type is error "));
            return INVALID_TASK_ID;
        }

        // If nextTaskId ever returned -1, startAccessoryInstall would read it as a failure.
        return UpdateServiceHelper.nextTaskId();
    }

    private int sendInstallMessage(AccInstallInputBean inputBean, InstallCallbackWrapper callback, int taskId,
            Optional<AccInstallStateMachine> stateMachineOptional) {
        // The Optional is expected to be present; startAccessoryInstall checks this before
        // calling.
        StateMachine stateMachine = stateMachineOptional.get();
        try {
            Message message = stateMachine.obtainMessage();
            message.what = 400;
            // The context carries the input, task ID and callback so the state machine can report
            // back for this task.
            AccInstallContextBean context = new AccInstallContextBean(inputBean);
            context.setTaskId(taskId);
            context.setCallback(callback);
            message.obj = context;
            // This only queues the message; the install runs asynchronously and the task ID is
            // returned at once.
            stateMachine.sendMessage(message);
            return taskId;
        } catch (AccInstallException exception) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall get server is null.");
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo("server error "));
            return INVALID_TASK_ID;
        }
    }

    private void applyDeviceRule(AccInstallInputBean inputBean, AccInstallMultiDeviceBean deviceServerBean) {
        // Pen, keyboard and pogo-pin keyboard categories get a rule built with (false, true);
        // every other category gets the commercial rule.
        switch (deviceServerBean.getCategory()) {
            case EXTERNAL_DEVICE_TYPE_PEN:
            case EXTERNAL_DEVICE_TYPE_KEYBOARD:
            case EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD:
                inputBean.setRule(new AccInstallConfigRuleBean(false, true));
                break;
            default:
                inputBean.setRule(AccInstallConfigRuleBean.getCommercialRule());
        }
    }

    /**
     * Notifies that an accessory went offline
     *
     * @param address mac address
     */
    public void onAccessoryDisconnected(String address) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " accessoryDisconnected input parameter address is null.");
            return;
        }

        // Addresses that fail the alphanumeric check are ignored; an address that passes reaches
        // the client only as its SHA-256 hash.
        if (!EncryptUtils.isAlphanumeric(address)) {
            LogUtil.logInfo(LOG_TAG, "offline para illegal");
            return;
        }
        if (communicationCallback != null) {
            communicationCallback.notifyOffline(EncryptUtils.sha256(address));
        }
    }

    /**
     * 取消安装
     *
     * @param address 需要取消安装升级包的device地址
     * @return 表示取消安装结果
     */
    public Optional<Boolean> cancelInstall(String address) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " cancelAccessoryInstall input parameter is null.");
            return Optional.empty();
        }

        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " cancelAccessoryInstall by address: " + AccessoryOucUtils.encodeForTransport(address));
        // With no existing state machine there is nothing to cancel; the empty result keeps this
        // case apart from a send failure, which returns false.
        Optional<AccInstallStateMachine> stateMachineOptional = multiServerManager.findStateMachine(address);
        if (!stateMachineOptional.isPresent()) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " cancelAccessoryInstall get StateMachine is null.");
            return Optional.empty();
        }
        StateMachine stateMachine = stateMachineOptional.get();

        try {
            Message message = stateMachine.obtainMessage();
            message.what = 425;
            stateMachine.sendMessage(message);
        } catch (AccInstallException exception) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " cancelAccessoryInstall state machine is error.");
            return Optional.of(false);
        }

        // true means message 425 was queued, not that the install has already stopped.
        return Optional.of(true);
    }

    /**
     * 解除升级过滤
     *
     * @param address 需要解除过滤的device地址
     */
    public boolean cancelFilter(String address) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " cancelFilterInternal input parameter address is null.");
            return false;
        }

        LogUtil.logDebug(LOG_TAG, LOG_PREFIX + " cancelFilterInternal mac:" + AccessoryOucUtils.encodeForTransport((address)));

        // The command list goes to setConditionForOuc; cancelFilter passes false as the flag while
        // setFilter passes true.
        ArrayList<String> command = new ArrayList<>();
        command.add("Y 107");
        return multiServerManager.setConditionForOuc(address, command, false);
    }

    /**
     * get Communication Callback
     *
     * @return CommunicationCallbackWrap
     */
    public CommunicationCallbackWrap getCommunicationCallback() {
        return communicationCallback;
    }

    /**
     * 获取已连接的device信息
     *
     * @param context  上下文Context
     * @param address  需要连接升级的device地址
     * @param timeout  时长
     * @param callback 返回device 信息
     */
    public void getDeviceInfo(Context context, String address, int timeout, GetDeviceInfoCallback callback) {
        // The callback is checked first because every later failure path reports null through it.
        if (callback == null) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " getDeviceInfo input parameter callback is null.");
            return;
        }

        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " getDeviceInfo input parameter address is null.");
            callback.reportDeviceInfo(null);
            return;
        }

        if (context == null) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " getDeviceInfo input parameter context is null.");
            callback.reportDeviceInfo(null);
            return;
        }

        LogUtil.logDebug(LOG_TAG, LOG_PREFIX + " getDeviceInfo mac:" + AccessoryOucUtils.encodeForTransport(address));

        // timeout is passed on unchanged, and the answer is delivered through callback by
        // MultiDeviceServer.
        multiServerManager.getAccessoryDeviceInfo(context, address, timeout, callback);
    }

    /**
     * Request for update info.
     *
     * @param address  target mac address.
     * @param callback update info callback.
     */
    public void requestUpdateInfo(String address, GetDeviceVersionInfoCallback callback) {
        // The callback is registered on the shared receiver before the request goes out, so a fast
        // reply finds it in place.
        AccessoryMessageReceiver.getInstance().setCallback(callback);
        OtaMessageSender sender = new OtaMessageSender();
        sender.sendGetDeviceVersionInfo(address, 10);
    }

    /**
     * 发现新版本，进行版本回调流程。
     *
     * @param info accessory info 参数
     * @param isTriggersBySilentUpgrade 是否是静默升级
     */
    public void goInstallPackage(AccessoryInfo info, boolean isTriggersBySilentUpgrade) {
        // Validation matches searchPackage, but the request is forwarded through installTransfer
        // instead of searchTransfer.
        if (info == null) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " goto version discovery. accessory info is null.");
            return;
        }
        LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " goto version discovery. isSilentUpgrade="
                + isTriggersBySilentUpgrade + " softVersion=" + info.getFirmware());
        if (!EncryptUtils.isAlphanumeric(info.getDeviceMac())) {
            LogUtil.logInfo(LOG_TAG, "accessory para illegal");
            return;
        }
        if (communicationCallback != null) {
            LogUtil.logInfo(LOG_TAG, "go real goInstallPackage");
            // The MAC is only checked here; the full AccessoryInfo, not a hash, is what the client
            // receives.
            communicationCallback.installTransfer(info, isTriggersBySilentUpgrade);
        }
    }

    /**
     * 发现新版本，进行版本回调流程。
     *
     * @param info accessory info 参数
     * @param isTriggersBySilentUpgrade 是否是静默升级
     */
    public void searchPackage(AccessoryInfo info, boolean isTriggersBySilentUpgrade) {
        if (info == null) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " goto version discovery. accessory info is null.");
            return;
        }
        LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " goto version discovery. isSilentUpgrade=" + isTriggersBySilentUpgrade
                + " isTriggersBySilentUpgrade= softVersion=" + info.getFirmware());
        if (!EncryptUtils.isAlphanumeric(info.getDeviceMac())) {
            LogUtil.logInfo(LOG_TAG, "accessory para illegal");
            return;
        }

        if (communicationCallback != null) {
            LogUtil.logInfo(LOG_TAG, "go real SearchPackage");
            communicationCallback.searchTransfer(info, isTriggersBySilentUpgrade);
        }
    }

    /**
     * 判断系统是否处于忙碌状态。
     *
     * @return 返回是否忙碌的结果
     */
    public boolean isBusy() {
        // Reads a static state on AccInstallStateMachine, so busy covers every device rather than
        // a single address.
        return AccInstallStateMachine.isRunning();
    }

    /**
     * 判断该设备是否已有状态机
     *
     * @param macAddr device address
     * @return 是否存在状态机
     */
    public boolean hasStateMachine(String macAddr) {
        // Unlike getOrCreateStateMachine, this only looks a state machine up and never creates
        // one.
        return MultiDeviceServer.getInstance().findStateMachine(macAddr).isPresent();
    }

    /**
     * set Communication Callback
     *
     * @param callback caller object
     */
    public void setCommunicationCallback(CommunicationCallbackWrap callback) {
        LogUtil.logInfo(LOG_TAG, "setCommunicationCallback." + (callback != null));
        communicationCallback = callback;
    }

    /**
     * 给指定的device添加过滤
     *
     * @param address 需要添加过滤的device地址
     * @param time 过滤时长，0表示解除过滤
     */
    public boolean setFilter(String address, long time) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn(LOG_TAG, LOG_PREFIX + " setFilterInternal input parameter address is null.");
            return false;
        }

        LogUtil.logDebug(LOG_TAG, LOG_PREFIX + " setFilterInternal mac:"
                + AccessoryOucUtils.encodeForTransport(address) + " time:" + String.valueOf(time));
        // A time of 0 first sends the cancel command, then still sends "N 107 0" with flag true
        // below; the return value reflects only that second call.
        if (time == 0L) {
            cancelFilter(address);
        }

        ArrayList<String> command = new ArrayList<>();
        command.add("N 107 " + String.valueOf(time));
        return multiServerManager.setConditionForOuc(address, command, true);
    }

    /**
     * Start the accessory install function.
     *
     * @param inputBean input bean.
     * @param callback  internal upgrade info callback.
     * @return task id, or -1 on failure
     */
    public int startAccessoryInstall(AccInstallInputBean inputBean, InstallCallbackWrapper callback) {
        // A null callback returns -1 with no report because there is nothing to report to; a null
        // bean is reported with an empty address.
        if (callback == null) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall input callback is null.");
            return INVALID_TASK_ID;
        }

        if (inputBean == null) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall input bean is null.");
            callback.reportStatus("", 200, new CallbackInfo("parameter is null. "));
            return INVALID_TASK_ID;
        }

        // checkInstallInput may also set the bean's rule as a side effect.
        int taskId = checkInstallInput(inputBean, callback);
        if (taskId == INVALID_TASK_ID) {
            return taskId;
        }

        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " startAccessoryInstall start by bean: " + inputBean);

        // Created on demand here, unlike cancelInstall, which only looks one up.
        Optional<AccInstallStateMachine> stateMachineOptional = multiServerManager.getOrCreateStateMachine(inputBean.getAddress());
        if (!stateMachineOptional.isPresent()) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall get StateMachine is null.");
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo("state machine error."));
            return INVALID_TASK_ID;
        }

        try {
            // If getServerBean throws AccInstallException, the request fails with a "server error"
            // report.
            AccInstallMultiServerBean serverBean = multiServerManager.getServerBean(inputBean.getAddress(), true);
            if (!CONNECTION_SUCCEEDED.equals(serverBean.getServerStatus())) {
                LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall server is not connection.");
                callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo("server is not connection "));
                return INVALID_TASK_ID;
            } else {
                Optional<AccInstallMultiDeviceBean> deviceServerBeanOptional = multiServerManager.getDeviceBean(inputBean.getAddress());
                if (deviceServerBeanOptional.isPresent()) {
                    // The device record is marked REGISTER before the server listener is
                    // registered below.
                    deviceServerBeanOptional.get().setDeviceStatus((REGISTER));
                }

                // The listener is registered only while the server bean reports UN_REGISTER.
                if (UN_REGISTER.equals(serverBean.getDeviceStatus())) {
                    multiServerManager.registerServerListener(inputBean.getAddress());
                }
            }
        } catch (AccInstallException exception) {
            LogUtil.logError(LOG_TAG, LOG_PREFIX + " startAccessoryInstall get server is null.");
            callback.reportStatus(inputBean.getAddress(), 200, new CallbackInfo("server error "));
            return INVALID_TASK_ID;
        }

        return sendInstallMessage(inputBean, callback, taskId, stateMachineOptional);
    }

    /**
     * unpair
     *
     * @param address unpair device with address.
     */
    public void unpair(String address) {
        // Same rule as the offline notice: only alphanumeric addresses go on, and the client
        // receives the SHA-256 hash, not the raw address.
        if (!EncryptUtils.isAlphanumeric(address)) {
            LogUtil.logInfo(LOG_TAG, "unPair para illegal");
            return;
        }

        if (communicationCallback != null) {
            communicationCallback.unpair(EncryptUtils.sha256(address));
        }
    }
}
