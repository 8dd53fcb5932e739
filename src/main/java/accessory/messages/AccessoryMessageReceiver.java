/*
 * Turns raw byte messages from an accessory, keyed by its address, into messages for that device's
 * install state machine. onMessageReceived screens the bytes with isValidMessage, parses a
 * ServiceCommand and lets dispatchCommand pick a handler by command code. Each handler looks the
 * device up in the shared MultiDeviceServer, mostly through getStateMachine, copies fields of the
 * parsed parameter into an obtained Message and posts it with a fixed what code. A missing device
 * or state machine raises AccInstallException, which onMessageReceived logs and drops.
 * onDeviceDisconnect handles a lost link, and setCallback installs the listener that the
 * version-info handler notifies.
 */
package accessory.messages;

import android.os.Message;
import android.os.RemoteException;

import accessory.AccessoryOucUtils;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.CommunicationCallbackWrap;
import com.hihonor.accessory.install.GetDeviceVersionInfoCallback;
import com.hihonor.accessory.install.bean.AccInstallContextBean;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.accessory.install.messageparcel.btcommonds.BatteryStatusCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceCapabilityMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceInfoMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.ErrorCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.FileChunkMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.OtaParamsMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.PackageValidityMessage;
import com.hihonor.accessory.install.messageparcel.command.ServiceCommand;
import com.hihonor.accessory.install.service.multiserver.MultiDeviceServer;
import com.hihonor.accessory.install.statemachine.AccInstallStateMachine;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.EncryptUtils;

import java.util.Arrays;
import java.util.Optional;

/**
 * 接收配件升级消息并分发到对应设备的状态机
 */
public class AccessoryMessageReceiver {
    private static final int VERSION = 2;

    /**
     * 日志标识
     */
    private static final String LOG_PREFIX = "ins:ReceiveMessage:";

    /**
     * Eagerly built shared instance returned by getInstance, so all callers going through
     * getInstance share one callback field and one device registry reference.
     */
    private static AccessoryMessageReceiver INSTANCE =
        new AccessoryMessageReceiver();

    /**
     * Listener told the sub-model id when a version-info message arrives for a known device; while
     * it is null nobody is notified. Set by setCallback.
     */
    private GetDeviceVersionInfoCallback callback;

    /**
     * Registry of devices by address; every device lookup in this class goes through it.
     */
    private MultiDeviceServer deviceManager = MultiDeviceServer.getInstance();

    /**
     * Checks the values already written into the context in a fixed order: OtaUnitSize,
     * DeviceRestartTimeout, AppWaitTimeout, Interval. Zero passes. The first negative value stops
     * the check, puts its error text into message.obj for the state machine and returns false.
     * Example: OtaUnitSize 0 and Interval -1 give false with the Interval text.
     */
    private boolean validateParameters(
        AccInstallContextBean accInstallContextBean, Message message) {
        if (accInstallContextBean.getOtaUnitSize() < 0) {
            String str =
                "OTA_UPDATE_PARAMETER_NEG's param OtaUnitSize is invalid";
            message.obj = str;
            LogUtil.logError("ACC_OUC", "ins:ReceiveMessage:" + str);
            return false;
        }
        if (accInstallContextBean.getDeviceRestartTimeout() < 0) {
            String str =
                "OTA_UPDATE_PARAMETER_NEG's param DeviceRestartTimeout is invalid";
            message.obj = str;
            LogUtil.logError("ACC_OUC", "ins:ReceiveMessage:" + str);
            return false;
        }
        if (accInstallContextBean.getAppWaitTimeout() < 0) {
            String str =
                "OTA_UPDATE_PARAMETER_NEG's param AppWaitTimeout is invalid";
            message.obj = str;
            LogUtil.logError("ACC_OUC", "ins:ReceiveMessage:" + str);
            return false;
        }
        if (accInstallContextBean.getInterval() < 0) {
            String str =
                "OTA_UPDATE_PARAMETER_NEG's param Interval is invalid";
            message.obj = str;
            LogUtil.logError("ACC_OUC", "ins:ReceiveMessage:" + str);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取单例
     *
     * @return AccessoryMessageReceiver
     */
    public static AccessoryMessageReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Two-step lookup: first the device bean by address, then its transfer state machine. Each
     * missing step is logged and raised as its own AccInstallException type, so callers never get
     * null. Handlers that call this first do nothing else when the device is unknown.
     */
    private AccInstallStateMachine getStateMachine(String address)
        throws AccInstallException {
        Optional<AccInstallMultiDeviceBean> deviceOpt =
            deviceManager.getDeviceBean(address);
        if (!deviceOpt.isPresent()) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "getStateMachine address:" + AccessoryOucUtils.encodeForTransport(address) + " but can't find device info or server.");
            throw new AccInstallException(
                AccInstallException.AccessoryExceptionType.ACCESSORY_GET_DEVICE_INFO_NULL);
        }
        AccInstallMultiDeviceBean device = deviceOpt.get();
        Optional<AccInstallStateMachine> optional =
            device.getTransferStateMachine();
        if (!optional.isPresent()) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "getStateMachine address:" + AccessoryOucUtils.encodeForTransport(address) +
                " but can't find state machine.");
            throw new AccInstallException(
                AccInstallException.AccessoryExceptionType
                    .ACCESSORY_TRANSFER_STATE_MACHINE_NULL);
        }
        return optional.get();
    }

    /**
     * Maps the command code of a parsed command to its handler. Codes not listed fall through
     * silently without touching any state machine. Handler exceptions pass up to
     * onMessageReceived.
     */
    private void dispatchCommand(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        switch (serviceCommand.getCommandCode()) {
            case 0x0107:
                receiveDeviceVersionInfo(address, serviceCommand);
                break;
            case 0x0901:
                receiveOtaStartResponse(address, serviceCommand);
                break;
            case 0x0902:
                receiveOtaUpdateParameterNeg(address, serviceCommand);
                break;
            case 0x0903:
                receiveOtaUpdateData(address, serviceCommand);
                break;
            case 0x0905:
                receivePackageSizeResponse(address, serviceCommand);
                break;
            case 0x0906:
                receivePackageValidityResponse(address, serviceCommand);
                break;
            case 0x0907:
                receiveOtaUpdateStatusResponse(address, serviceCommand);
                break;
            case 0x0908:
                receiveOtaUpdateCancel(address, serviceCommand);
                break;
            case 0x090A:
                receiveOtaUpdateRequest(address, serviceCommand);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether AccessoryOucUtils classes the registered device bean as an external device
     * type. An unknown address gives false rather than an exception. receivePackageSizeResponse
     * forwards progress only when this is true.
     */
    private boolean isDeviceVersionReported(String address) {
        Optional<AccInstallMultiDeviceBean> optServer =
            deviceManager.getDeviceBean(address);
        if (!optServer.isPresent()) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "receiveGetDeviceVersionInfo address:" + AccessoryOucUtils.encodeForTransport(address) + " but can't find server.");
            return false;
        }
        AccInstallMultiDeviceBean server = optServer.get();
        return AccessoryOucUtils.isExternalDeviceType(server);
    }

    /**
     * Unlike most handlers this one does not require a state machine. With a known device and a
     * non-null DeviceInfoMessage it first tells the callback the sub-model id, then fills defaults
     * and copies the general name from the stored AccessoryInfo. It then stores the info on the
     * bean and registers id, name and firmware with the communication callback. Only when a
     * transfer state machine exists is the soft version posted as code 410. An unknown device
     * returns before the callback is told.
     */
    private void receiveDeviceVersionInfo(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        Optional<AccInstallMultiDeviceBean> optServer =
            deviceManager.getDeviceBean(address);
        if (!optServer.isPresent()) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "receiveGetDeviceVersionInfo address:" + AccessoryOucUtils.encodeForTransport(address) + " but can't find server.");
            return;
        }
        Object param = serviceCommand.getParameter();
        DeviceInfoMessage btDeviceInfo = (DeviceInfoMessage) param;
        if (btDeviceInfo == null) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "receiveGetDeviceVersionInfo address:" + AccessoryOucUtils.encodeForTransport(address) + " but " +
                "btDeviceInfo is null.");
            return;
        }
        if (callback != null) {
            try {
                callback.onVersionInfo(btDeviceInfo.getSubModelId());
            } catch (RemoteException e) {
                LogUtil.logError("ACC_OUC", "ins:ReceiveMessage" +
                    ":receiveGetDeviceVersionInfo getDeviceVersionInfo remote");
            }
        }
        // Defaults and the general name are applied before updateBtDeviceInfo, so the bean
        // receives the completed info.
        AccessoryOucUtils.applyDefaultReason(btDeviceInfo, address);
        AccInstallMultiDeviceBean server = optServer.get();
        AccessoryInfo accDeviceInfo = server.getAccessoryInfo();
        if (accDeviceInfo != null) {
            btDeviceInfo
                .setDeviceGeneralName(accDeviceInfo.getDeviceGeneralName());
        }
        server.updateBtDeviceInfo(btDeviceInfo);
        //延时1s,发送版本信息上报
        Optional<AccInstallStateMachine> nextMachine =
            server.getTransferStateMachine();
        CommunicationCallbackWrap communicationCallbackWrap =
            AccInstallManager.getInstance().getCommunicationCallback();
        // Both the wrapper and the stored AccessoryInfo are needed. If either is missing, the
        // device parameters are not registered, but the version can still be posted below.
        if (communicationCallbackWrap != null && accDeviceInfo != null) {

            communicationCallbackWrap.putDeviceParamsMap(address,
                accDeviceInfo.getDeviceId(), accDeviceInfo.getDeviceName(),
                accDeviceInfo.getFirmware());
        }
        // Without a transfer state machine, the stored info and any registration stand, and
        // nothing is posted.
        if (!nextMachine.isPresent()) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX +
                "receiveGetDeviceVersionInfo address:" + AccessoryOucUtils.encodeForTransport(address) + " not " +
                    "installing.");
            return;
        }
        Message version = nextMachine.get().obtainMessage();
        version.what = 410;
        // The soft version is read back from the bean after updateBtDeviceInfo, not taken from the
        // parsed message.
        version.obj = server.getBtDeviceInfo().getSoftVersion();
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX +
            "receiveGetDeviceVersionInfo address:" + AccessoryOucUtils.encodeForTransport(address) + " will send " +
                "delay 1s.");
        nextMachine.get()
            .sendMessageDelayed(version,
                1000L);
    }

    /**
     * Only confirms that a state machine exists for the address, throwing otherwise, and logs. No
     * message is posted and the parameter is not read.
     */
    private void receiveOtaUpdateCancel(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        getStateMachine(address);
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "OTA_UPDATE_CANCEL_REQ, " +
            " address: " + AccessoryOucUtils.encodeForTransport(address));
    }

    /**
     * The state machine is required before the parameter is read. The parameter must be a
     * FileChunkMessage; the bitmap is optional and becomes null when absent.
     */
    private void receiveOtaUpdateData(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        AccInstallStateMachine stateMachine = getStateMachine(address);
        Object param = serviceCommand.getParameter();
        FileChunkMessage otaDataMessage = (FileChunkMessage) param;
        int offset = otaDataMessage.getFileOffset();
        int length = otaDataMessage.getFileLength();
        byte[] bitMaps =
            (byte[]) otaDataMessage.getFileApplyBitMap().orElse(null);
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX +
            "OTA_UPDATE_DATA_REQ, offset=" + offset + " length=" + length +
            " bitMaps=" + Arrays.toString(bitMaps));
        Message message = stateMachine.obtainMessage();
        // Zero is a valid offset or length; only negative values are refused. They are posted as
        // code 427 with arg1 0 and an explanatory string, so the state machine still gets a reply.
        if (offset < 0 || length < 0) {
            LogUtil.logError("ACC_OUC",
                "ins:ReceiveMessage:OTA_UPDATE_DATA_REQ's param is invalid");
            message.what = 427;
            message.arg1 = 0;
            message.obj =
                "OTA_UPDATE_DATA_REQ's param offset or length is invalid. offset="
                    + offset + " length=" + length;
            stateMachine.sendMessage(message);
            return;
        }
        // Example: offset 4096, length 1024 and no bitmap post code 416 with arg1 4096, arg2 1024
        // and obj null.
        message.what = 416;
        message.arg1 = offset;
        message.arg2 = length;
        message.obj = bitMaps;
        stateMachine.sendMessage(message);
    }

    /**
     * Turns a size report into a progress value. The device type and the sizes are checked before
     * a state machine is requested, so a report that fails either check is logged and dropped
     * without throwing.
     */
    private void receivePackageSizeResponse(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        Object param = serviceCommand.getParameter();
        DeviceCapabilityMessage versionMessage = (DeviceCapabilityMessage) param;
        //当前包大小
        int currentSize = versionMessage.getSecondaryValue();
        //当前包总大小
        int total = versionMessage.getPrimaryValue();
        //升级进度百分比
        int ratio = versionMessage.getTertiaryValue();
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX +
            "OTA_UPDATE_PACKAGE_SIZE_RESPONSE, currentSize=" + currentSize +
            " ,total=" + total + ",ratio=" + ratio);
        // 判断是上报版本才继续后面的流程
        boolean isExternal = isDeviceVersionReported(address);
        if (!isExternal) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "receiveGetDeviceVersionInfo address:" + AccessoryOucUtils.encodeForTransport(address) + " but 0905 " +
                "does not meet the reporting conditions.");
            return;
        }
        // total must be positive because it is the divisor, and currentSize must lie in 0..total.
        // This keeps the scaled value below within 0..rate.
        if (currentSize < 0 || total <= 0 || currentSize > total) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                " OTA_UPDATE_PACKAGE_SIZE_RESPONSE size is invalid. " +
                "currentSize=" + currentSize + " ,total=" + total +
                ",ratio=" + ratio);
            return;
        }
        // A ratio outside 1..100, including 0 or a negative value, falls back to 100, so the
        // result becomes a plain percentage of total.
        int rate = 100;
        if (ratio >= 1 && ratio <= 100) {
            rate = ratio;
        }
        AccInstallStateMachine stateMachine = getStateMachine(address);
        Message message = stateMachine.obtainMessage();
        message.what = 420;
        // Double arithmetic keeps currentSize * rate from overflowing int before the division, and
        // the cast truncates. Example: currentSize 512, total 2048 and ratio 50 give 512*50/2048 =
        // 12.5, posted as 12. With ratio 0 the rate is 100 and the result is 25.
        message.arg1 = (int)((double)currentSize * rate / total);
        stateMachine.sendMessage(message);
    }

    /**
     * Code 422 is posted for both outcomes, so the state machine gets a reply whether the package
     * is valid or not.
     */
    private void receivePackageValidityResponse(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        AccInstallStateMachine stateMachine = getStateMachine(address);
        Object param = serviceCommand.getParameter();
        PackageValidityMessage responseMessage =
            (PackageValidityMessage) param;
        byte res = responseMessage.getPackageValidity();
        int restartTime = responseMessage.getPackageStatus();
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX +
            "OTA_UPDATE_PACKAGE_VALIDITY_RESPONSE, res=" + res +
            " ,restartTime=" + restartTime);
        Message message = stateMachine.obtainMessage();
        // Only a validity byte of 1 counts as valid; it posts arg1 1 with the status value in
        // arg2. Any other byte posts the fixed code 109100 in arg1 and leaves arg2 as obtained.
        if (res == 1) {
            LogUtil.logInfo("ACC_OUC",
                LOG_PREFIX + "package valid,restartTime=" + restartTime);
            message.arg1 = 1;
            message.arg2 = restartTime;
        } else {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + "package invalid, code=" + res);
            message.arg1 = 109100;
        }
        message.what = 422;
        stateMachine.sendMessage(message);
    }

    /**
     * Copies the five negotiated values into the state machine's shared context before validating
     * them, so the context holds the new values even when validation fails.
     */
    private void receiveOtaUpdateParameterNeg(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        AccInstallStateMachine stateMachine = getStateMachine(address);
        AccInstallContextBean accInstallContextBean =
            stateMachine.getContext();
        Object param = serviceCommand.getParameter();
        OtaParamsMessage otaParamsMessage = (OtaParamsMessage) param;
        accInstallContextBean
            .setAppWaitTimeout(otaParamsMessage.getAppWaitTimeout());
        accInstallContextBean
            .setDeviceRestartTimeout(otaParamsMessage.getDeviceRestartTimeout());
        accInstallContextBean
            .setOtaUnitSize(otaParamsMessage.getOtaUnitSize());
        accInstallContextBean
            .setInterval(otaParamsMessage.getInterval());
        accInstallContextBean
            .setAckEnable(otaParamsMessage.getAckEnable());

        LogUtil.logInfo("ACC_OUC", LOG_PREFIX +
            "OTA_UPDATE_PARAMETER_NEG, " +
            accInstallContextBean.getOtaUpdateParameterNegString());
        Message message = stateMachine.obtainMessage();
        message.what = 414;
        // arg1 of code 414 is 1 when all four checks pass and 0 otherwise; on failure obj already
        // holds the error text.
        if (validateParameters(accInstallContextBean, message)) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
        }
        stateMachine.sendMessage(message);
    }

    /**
     * Passes the status code and battery threshold through unchanged in arg1 and arg2 of code 412,
     * with no range check here.
     */
    private void receiveOtaStartResponse(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        AccInstallStateMachine stateMachine = getStateMachine(address);
        Object param = serviceCommand.getParameter();
        BatteryStatusCommand batteryStatus = (BatteryStatusCommand) param;
        Message message = stateMachine.obtainMessage();
        message.what = 412;
        message.arg1 = batteryStatus.getStatusCode();
        message.arg2 = batteryStatus.getBatteryThreshold();
        stateMachine.sendMessage(message);
    }

    /**
     * Reads no parameter and only posts code 430 to the device's state machine.
     */
    private void receiveOtaUpdateRequest(String address,
        ServiceCommand serviceCommand) throws AccInstallException {
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX + " receiveOtaUpdateRequest 0x0910"
            + ", address: " + AccessoryOucUtils.encodeForTransport(address));
        AccInstallStateMachine stateMachine = getStateMachine(address);
        Message message = stateMachine.obtainMessage();
        message.what = 430;
        stateMachine.sendMessage(message);
    }

    /**
     * Forwards the device's error code in arg1 of code 424 without interpreting it.
     */
    private void receiveOtaUpdateStatusResponse(String address, ServiceCommand serviceCommand)
            throws AccInstallException {
        AccInstallStateMachine stateMachine = getStateMachine(address);
        Object param = serviceCommand.getParameter();
        ErrorCommand errorMessage = (ErrorCommand) param;
        int errorCode = errorMessage.getErrorCode();
        LogUtil.logInfo("ACC_OUC",
                LOG_PREFIX + "OTA_UPDATE_STATUS_RESPONSE, errorCode=" + errorCode
                        + " address: " + AccessoryOucUtils.encodeForTransport(address));
        Message message = stateMachine.obtainMessage();
        message.arg1 = errorCode;
        message.what = 424;
        stateMachine.sendMessage(message);
    }
    /**
     * Screens messages before parsing. It rejects null or empty bytes, an empty address and
     * anything shorter than two bytes. A first byte of 0x09 passes whatever follows; otherwise
     * only the pair 0x01 0x07 passes. Example: {0x09, 0x03} and {0x01, 0x07} pass; {0x01, 0x08}
     * and {0x09} do not.
     */
    private boolean isValidMessage(String address, byte[] messageBytes) {
        if (messageBytes == null || messageBytes.length == 0) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX + "receivedMessage messageBytes is null.");
            return false;
        }
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX + "receivedMessage address is null.");
            return false;
        }
        if (messageBytes.length < 2) {
            return false;
        } else {
           if (messageBytes[0] == 0x09) {
               return true;
           }

           if (messageBytes[0] == 0x01 && messageBytes[1] == 0x07) {
               LogUtil.logDebug("ACC_OUC", LOG_PREFIX +
                       "receivedMessage messageBytes type is 0x0107, not ignored it, address:" +
                       AccessoryOucUtils.encodeForTransport(address) + " [receive]message:" + Arrays.toString(messageBytes));
               return true;
           }
            return false;
        }
    }

    /**
     * 当蓝牙断开时触发，将设备标记为未注册并通知其状态机
     *
     * @param address 设备地址
     */
    public void onDeviceDisconnect(String address) {
        // An empty address is rejected before any listener is notified.
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " onDeviceDisconnect input " +
                    "parameter is null.");
            return;
        }
        // The SHA-256 of the address is reported before any lookup, so this happens even for
        // unknown devices.
        CommunicationCallbackWrap communicationCallbackWrap =
            AccInstallManager.getInstance().getCommunicationCallback();
        if (communicationCallbackWrap != null) {
            communicationCallbackWrap
                .notifyDeviceDisconnect(EncryptUtils.sha256(address));
        }
        LogUtil.logWarn("ACC_OUC", LOG_PREFIX + "onDeviceDisconnect address:" + AccessoryOucUtils.encodeForTransport(address));
        Optional<AccInstallMultiDeviceBean> optServer =
            deviceManager.getDeviceBean(address);
        // With no device bean, or below with no state machine, AccInstallManager is told directly.
        // When a state machine exists, it is sent code 450 instead.
        if (!optServer.isPresent()) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX +
                "onDeviceDisconnect device not exist address:" + AccessoryOucUtils.encodeForTransport(address));

            AccInstallManager.getInstance().onAccessoryDisconnected(address);
            return;
        }
        AccInstallMultiDeviceBean device = optServer.get();
        // The device is marked UN_REGISTER before the state machine check, so it is marked whether
        // or not a machine exists.
        device.setDeviceStatus(
            AccInstallMultiDeviceBean.AccInstallDeviceStatus.UN_REGISTER);
        Optional<AccInstallStateMachine> nextMachine =
            device.getTransferStateMachine();
        if (!nextMachine.isPresent()) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX +
                "onDeviceDisconnect StateMachine not exist address:" + AccessoryOucUtils.encodeForTransport(address));
            AccInstallManager.getInstance().onAccessoryDisconnected(address);
            return;
        }

        AccInstallStateMachine stateMachine = nextMachine.get();
        try {
            Message message = stateMachine.obtainMessage();
            message.what = 450;
            stateMachine.sendMessage(message);
        } catch (AccInstallException e) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + " onDeviceDisconnect "
                + "state machine is error.");
        }
    }

    /**
     * 收到配件升级消息，并分发执行
     *
     * @param address 设备地址
     * @param messageBytes 收到的消息字节
     */
    public void onMessageReceived(String address, byte[] messageBytes) {
        if (!isValidMessage(address, messageBytes)) {
            return;
        }
        // Parsing runs only on bytes that passed the screening; a null parse result is logged and
        // dropped.
        ServiceCommand serviceCommand =
            ServiceCommand.parseFrom(messageBytes);
        if (serviceCommand == null) {
            LogUtil.logWarn("ACC_OUC",
                LOG_PREFIX + "ServiceCommand parseFrom is null");
            return;
        }
        // Messages with codes 0x0903 and 0x0905 are logged at verbose level and all others at
        // debug; dispatch is the same for both.
        if (serviceCommand.getCommandCode() == 0x0903
                || serviceCommand.getCommandCode()
                == 0x0905) {
            LogUtil.logVerbose("ACC_OUC", LOG_PREFIX + "address:" +
                    AccessoryOucUtils.encodeForTransport(address) + " [receive]message:" + Arrays.toString(messageBytes));
        } else {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "address:" +
                    AccessoryOucUtils.encodeForTransport(address) + " [receive]message:" + Arrays.toString(messageBytes));
        }

        // Only AccInstallException from a handler is caught and logged, so one failed message does
        // not stop later ones; nothing is reported back to the device.
        try {
            dispatchCommand(address, serviceCommand);
        } catch (AccInstallException e) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + "receivedMessage AccInstallException error");
        }
    }

    /**
     * Replaces the version-info listener; passing null stops notifications.
     */
    public void setCallback(GetDeviceVersionInfoCallback callback) {
        this.callback = callback;
    }
}
