/*
 * Builds OTA protocol commands for an accessory and sends them through the device binder that the
 * shared MultiDeviceServer returns for an address. Most public senders build a ServiceCommand with
 * a fixed code, fill its parameter object and pass it to sendServiceCommand. sendServiceCommand
 * encodes the command, requires a successful server connection, re-registers the listener for an
 * unregistered device and calls sendData. The void senders log an AccInstallException and swallow
 * it, while sendOtaUpdateQuery returns the send result and lets exceptions through.
 * sendOtaUpdatePackageTransfer does not send at all: it reads file chunks and posts them to the
 * state machine as delayed messages.
 */
package accessory.messages;

import android.os.Message;
import android.os.RemoteException;

import accessory.AccessoryOucUtils;
import accessory.ComponentSizeReader;

import com.hihonor.accessory.AccessoryDevice;
import com.hihonor.accessory.install.bean.AccInstallContextBean;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.bean.AccInstallMultiServerBean;
import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.accessory.install.exception.AccInstallException.AccessoryExceptionType;
import com.hihonor.accessory.install.messageparcel.btcommonds.BatteryStatusCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.BatteryValueCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.FileChunkMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.OtaStatusMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.PayloadMessage;
import com.hihonor.accessory.install.messageparcel.command.ServiceCommand;
import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.service.multiserver.MultiDeviceServer;
import com.hihonor.accessory.install.statemachine.AccInstallStateMachine;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Optional;

/**
 * OUC消息发送类
 *
 */
public class OtaMessageSender {
    private static final String logPrefix = "ins:SendMessage:";
    /**
     * Bytes of each transfer unit reserved for framing; sendOtaUpdatePackageTransfer subtracts
     * them from the unit size to get the payload per chunk, e.g. a unit size of 209 leaves 200
     * data bytes.
     */
    private static final int TRANSFER_HEADER_SIZE = 9;
    /**
     * needToSend masks the lowest bit with FLAG_SET after shifting, and a result equal to
     * FLAG_CLEAR marks a chunk that still has to go out.
     */
    private static final byte FLAG_CLEAR = 0;
    private static final byte FLAG_SET = 1;
    private static final byte BITS_PER_BYTE = 8;
    /**
     * The chunk index wraps into the one-byte payload type modulo this value, so index 256 is sent
     * with type 0 again.
     */
    private static final int BYTE_RANGE = 256;
    private static final int PROTOCOL_VERSION = 2;
    /**
     * Flags value sent in the query for every accessory category other than pen and the two
     * keyboard types, and when no device bean is found.
     */
    private static final int DEFAULT_FLAG = 0;
    /**
     * Shared singleton used to look up the device binder, the server bean and the device bean by
     * address.
     */
    private MultiDeviceServer manager = MultiDeviceServer.getInstance();

    /**
     * 判断下一个文件包是否需要发送
     *
     * @param applyBitMap: 每一个bit代表一个文件分片，bit=1代表该文件分片已接收，bit=0代表未接收
     * @param index        文件发送的序号
     * @return 参考applyBitMap描述
     */
    private boolean needToSend(byte[] applyBitMap, int index) {
        // A null or empty bitmap is treated as nothing received, so every chunk index is sent.
        if (applyBitMap == null) {
            return true;
        }
        if (applyBitMap.length == 0) {
            return true;
        }

        // Bits are read least significant first within each byte: index 10 maps to byte 1, bit 2,
        // so applyBitMap[1] = 0x04 marks it received and it is skipped.
        int bitMapIndex = index / BITS_PER_BYTE;
        int offset = index % BITS_PER_BYTE;

        // 申请的参数无效
        if (bitMapIndex < 0 || bitMapIndex >= applyBitMap.length) {
            LogUtil.logError("ACC_OUC", logPrefix + "needToSend para is invalid ");
            // An index past the end of the bitmap returns false, so that chunk is skipped rather
            // than sent.
            return false;
        }

        // 判断第index个文件包是否需要发送
        return ((applyBitMap[bitMapIndex] >> offset) & FLAG_SET) == FLAG_CLEAR;
    }

    /**
     * Encodes the command, pushes the bytes to the accessory at address and returns whatever
     * sendData reports. It throws AccInstallException when there is no binder, when the connection
     * check fails or when the send fails.
     */
    private boolean sendServiceCommand(String address, ServiceCommand serviceCommand,
                                       int timeOut) throws AccInstallException {
        byte[] bytes = AbstractMessageParcel.encode(serviceCommand);
        // Command 2308 is the per-chunk command built in sendOtaUpdatePackageTransfer, so it goes
        // to the verbose log without the address, while every other command goes to the debug log.
        if (serviceCommand.getCommandCode() != 2308) {
            LogUtil.logDebug("ACC_OUC",
                logPrefix + "0x" + Integer.toHexString(serviceCommand.getCommandCode()) + " time:" + timeOut
                    + " sendServiceCommand send bytes:" + Arrays.toString(bytes) + " address:: " + AccessoryOucUtils.encodeForTransport(address));
        } else {
            LogUtil.logVerbose("ACC_OUC",
                logPrefix + "0x" + Integer.toHexString(serviceCommand.getCommandCode()) + " time:" + timeOut
                    + " sendServiceCommand send bytes:" + Arrays.toString(bytes));
        }
        boolean result = false;
        Optional<AccessoryDevice> optionalBinder = manager.getAccessoryDevice(address);
        // This check runs before the try block, so ACCESSORY_SERVER_NULL reaches the caller as
        // thrown.
        if (!optionalBinder.isPresent()) {
            LogUtil.logError("ACC_OUC", logPrefix + "tallavex as client is null, so can't send message.");
            throw new AccInstallException(AccessoryExceptionType.ACCESSORY_SERVER_NULL);
        }
        // client is not null
        try {
            // Sending is refused unless the server bean for this address reports
            // CONNECTION_SUCCEEDED.
            AccInstallMultiServerBean serverBean = manager.getServerBean(address, true);
            if (!AccInstallMultiServerBean.AccInstallServiceStatus.CONNECTION_SUCCEEDED.equals(serverBean.getServerStatus())) {
                LogUtil.logError("ACC_OUC", logPrefix + " sendServiceCommand server is not connection.");
                throw new AccInstallException(AccessoryExceptionType.ACCESSORY_SERVER_DEVICE_NULL);
            }
            if (AccInstallMultiDeviceBean.AccInstallDeviceStatus.UN_REGISTER.equals(serverBean.getDeviceStatus())) {
                // tallavex service 未注册,重新注册
                manager.registerServerListener(address);
            }
            result = optionalBinder.get().sendData(address, bytes, timeOut);
        } catch (RemoteException remoteException) {
            LogUtil.logError("ACC_OUC",
                logPrefix + "tallavex send message remoteException." + remoteException.getLocalizedMessage());
            // Binder failures are reported as ACCESSORY_DATA_ERROR, the same type the generic
            // catch below uses.
            throw new AccInstallException(AccessoryExceptionType.ACCESSORY_DATA_ERROR);
        } catch (Exception exception) {
            // 未知类型的异常
            LogUtil.logError("ACC_OUC",
                logPrefix + "An unknown exception occurs in the external system: aidl sendMessage");
            throw new AccInstallException(AccessoryExceptionType.ACCESSORY_DATA_ERROR);
        }
        return result;
    }

    /**
     * getDeviceVersionInfo
     *
     * @param address
     * @param timeout
     */
    public void sendGetDeviceVersionInfo(String address, int timeout) {
        // An empty address is logged and dropped without sending; the same guard opens each
        // address-based sender below.
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendGetDeviceVersionInfo address is null.");
            return;
        }
        // Command 263, logged as 0107, is sent with no parameter fields set.
        ServiceCommand serviceCommand = new ServiceCommand((short) 263);
        try {
            LogUtil.logInfo("ACC_OUC", logPrefix + " send 0107 to device :" + AccessoryOucUtils.encodeForTransport(address));
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendGetDeviceVersionInfo exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaRebootInstall
     *
     * @param address
     * @param timeout
     */
    public void sendOtaRebootInstall(String address, int timeout) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaRebootInstall address is null.");
            return;
        }
        // Command 2317, logged as 090d, carries no parameters.
        ServiceCommand serviceCommand = new ServiceCommand((short) 2317);
        try {
            LogUtil.logInfo("ACC_OUC", logPrefix + "send 090d to device :" + AccessoryOucUtils.encodeForTransport(address));
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaRebootInstall exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdateCancelReq
     *
     * @param address
     * @param timeout
     */
    public void sendOtaUpdateCancelReq(String address, int timeout) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateCancelReq address is null.");
            return;
        }
        // Command 2312, logged as 0908, carries no parameters.
        ServiceCommand serviceCommand = new ServiceCommand((short) 2312);
        try {
            LogUtil.logInfo("ACC_OUC", logPrefix + " send 0908 to device :" + AccessoryOucUtils.encodeForTransport(address));
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdateCancelReq exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdateDataReq
     *
     * @param address
     * @param offset
     * @param length
     * @param data
     * @param timeout
     */
    public void sendOtaUpdateDataReq(String address, int offset, int length, byte[] data, int timeout) {
        // This log line runs before the address check, so it appears even when the request is
        // dropped.
        LogUtil.logInfo("ACC_OUC", logPrefix + "sendOtaUpdateDataReq:  0x0903");
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateDataReq address is null.");
            return;
        }
        ServiceCommand serviceCommand = new ServiceCommand((short) 2307);
        // For code 2307 the parameter object is cast to FileChunkMessage; offset and length give
        // the range, and data is optional.
        FileChunkMessage fileChunkMessage = (FileChunkMessage) serviceCommand.getParameter();
        fileChunkMessage.setOutgoingOffset(offset);
        fileChunkMessage.setOutgoingLength(length);
        // With null data only offset and length are set, and this method attaches no data.
        if (data != null) {
            fileChunkMessage.setOutgoingData(ByteBuffer.wrap(data));
        }
        try {
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdateDataReq exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdateEveryPackageTransfer
     *
     * @param address
     * @param serviceCommand
     * @param timeout
     */
    public void sendOtaUpdateEveryPackageTransfer(String address, ServiceCommand serviceCommand, int timeout) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC",
                logPrefix + "sendOtaUpdateEveryPackageTransfer address is null.");
            return;
        }
        // The command is sent exactly as the caller built it; nothing in it is changed here.
        if (serviceCommand == null) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateEveryPackageTransfer cmd is null.");
            return;
        }
        try {
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdateEveryPackageTransfer exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdatePackageTransfer
     *
     * @param stateMachine
     * @param offset
     * @param applyLength
     * @param applyBitMap
     * @throws IOException
     */
    public void sendOtaUpdatePackageTransfer(AccInstallStateMachine stateMachine, int offset, int applyLength,
                                             byte[] applyBitMap) throws IOException, AccInstallException {
        // A null state machine returns silently, and no chunk is scheduled.
        if (stateMachine == null) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdatePackageTransfer address is null.");
            return;
        }
        AccInstallContextBean installBean = stateMachine.getContext();
        // Payload bytes per chunk are the unit size minus the 9-byte header, e.g. 209 - 9 = 200.
        int unitLength = installBean.getOtaUnitSize() - TRANSFER_HEADER_SIZE;
        // Ceiling division: applyLength 450 with unitLength 200 gives 2 full turns plus 1 for the
        // 50-byte remainder, so 3 chunks; applyLength 0 gives 0 turns and nothing is scheduled.
        int turns = applyLength / unitLength + ((applyLength % unitLength) == 0 ? 0 : 1);
        LogUtil.logInfo("ACC_OUC",
            logPrefix + "sendOtaUpdatePackageTransfer 0x0904 turns: " + turns + " offset = " + offset);
        if (installBean.getTransferFileSize() <= 0) {
            LogUtil.logError("ACC_OUC", logPrefix + " transferFileLength <= 0");
            throw new IOException("download file invalid");
        }
        // The sum is widened to long so that a large offset plus length cannot wrap negative and
        // slip past the file-size check.
        if (offset < 0 || applyLength < 0
            || (long) offset + applyLength > installBean.getTransferFileSize()) {
            LogUtil.logError("ACC_OUC", logPrefix + " apply range is out of file, offset = " + offset
                + " applyLength = " + applyLength);
            throw new IOException("download file size not match");
        }
        // The file is opened read-only and closed when the loop ends; each chunk is first read
        // into its own buffer, so queued messages do not need the open file.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(installBean.getTransferFile(), "r")) {
            for (int index = 0; index < turns; index++) {
                // Chunks the device marked as received are skipped, but later chunks keep their
                // index-based delay, so the schedule gets gaps instead of moving sends earlier.
                if (!needToSend(applyBitMap, index)) {
                    LogUtil.logInfo("ACC_OUC", logPrefix + "not need to reSend index= " + index);
                    continue;
                }

                ServiceCommand command = new ServiceCommand((short) 2308);
                PayloadMessage payloadMessage = (PayloadMessage) command.getParameter();

                // The payload type carries the chunk index within this request, wrapped to one
                // byte.
                payloadMessage.setPayloadType((byte) (index % BYTE_RANGE));
                int start = index * unitLength;
                // In the 450-byte example, index 2 starts at 400 with 50 bytes remaining, the
                // short tail, while earlier indexes are capped to unitLength.
                int remaining = applyLength - start;
                // Seek positions are absolute in the file, so the requested offset is added to
                // this chunk's start.
                randomAccessFile.seek(offset + start);
                if (remaining >= unitLength) {
                    remaining = unitLength;
                }
                final byte[] buffer = new byte[remaining];
                int len = randomAccessFile.read(buffer);
                // A short read aborts the whole request with IOException, and messages already
                // posted for earlier chunks stay queued.
                if (len != remaining) {
                    throw new IOException("download file size not match");
                }
                payloadMessage.setPayload(ByteBuffer.wrap(buffer));
                // Chunks are posted to the state machine as message 4170 instead of being sent
                // here, with delay interval * index, e.g. 0, interval and 2 * interval for three
                // chunks.
                Message message = stateMachine.obtainMessage();
                message.what = 4170;
                message.obj = command;
                stateMachine.sendMessageDelayed(message, installBean.getInterval() * index);
            }
        }
    }

    /**
     * sendOtaUpdatePackageValidity
     *
     * @param address
     * @param timeout
     */
    public void sendOtaUpdatePackageValidity(String address, int timeout) {
        LogUtil.logInfo("ACC_OUC", logPrefix + "sendOtaUpdatePackageValidity:  0x0906");
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdatePackageValidity address is null.");
            return;
        }
        LogUtil.logInfo("ACC_OUC",
                logPrefix + " tell device:" + AccessoryOucUtils.encodeForTransport(address) + " that package validity");
        // Command 2310, logged as 0906, carries no parameters.
        ServiceCommand serviceCommand = new ServiceCommand((short) 2310);
        try {
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdatePackageValidity exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdateParameterNeg
     *
     * @param address
     * @param timeout
     */
    public void sendOtaUpdateParameterNeg(String address, int timeout) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateParameterNeg address is null.");
            return;
        }
        // Command 2306, logged as 0902, carries no parameters.
        ServiceCommand serviceCommand = new ServiceCommand((short) 2306);
        try {
            LogUtil.logInfo("ACC_OUC",
                logPrefix + "sendOtaUpdateParameterNeg OTA_UPDATE_PARAMETER_NEG : 0x0902 address:: " + AccessoryOucUtils.encodeForTransport(address));
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdateParameterNeg exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdateQuery
     *
     * @param installBean 业务参数bean
     * @param timeout     超时时间
     * @return 发送结果
     * @throws AccInstallException
     */
    public boolean sendOtaUpdateQuery(AccInstallContextBean installBean, int timeout) throws AccInstallException {
        // A null bean or a failed version encoding returns false without sending; send failures
        // still propagate as AccInstallException.
        if (installBean == null) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateQuery installBean is null.");
            return false;
        }
        LogUtil.logInfo("ACC_OUC", logPrefix + "sendOtaUpdateQuery CommandId.OTA_UPDATE_QUERY ：：0x0901");
        ServiceCommand serviceCommand = new ServiceCommand((short) 2305);
        // For code 2305 the parameter object is a BatteryStatusCommand, which here carries the
        // version bytes, the flags and the mode.
        BatteryStatusCommand batteryStatusCommand = (BatteryStatusCommand) serviceCommand.getParameter();
        byte[] bytes;
        String version = installBean.getVersion();
        try {
            // Every Java platform must support US-ASCII, so the catch is not expected to run;
            // getBytes replaces non-ASCII characters in version instead of rejecting them.
            bytes = version.getBytes("US-ASCII");
            batteryStatusCommand.setPayload(bytes);
        } catch (UnsupportedEncodingException e) {
            // 参数错误
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateQuery version error.");
            return false;
        }
        Optional<AccInstallMultiDeviceBean> installMultiDeviceBeanOptional =
            manager.getDeviceBean(installBean.getAddress());
        // Only pen, keyboard and pogo-pin keyboard devices get the component length read from the
        // transfer file, cast to short; isPresent short-circuits before get(), and any other case
        // sends DEFAULT_FLAG.
        batteryStatusCommand.setFlags((short) ((installMultiDeviceBeanOptional.isPresent() && (installMultiDeviceBeanOptional
            .get().getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_PEN
            || installMultiDeviceBeanOptional.get().getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_KEYBOARD
            || installMultiDeviceBeanOptional.get().getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD))
            ? ComponentSizeReader.readComponentLength(installBean.getTransferFile()) : DEFAULT_FLAG));
        if (installBean.isFrontMode()) {
            batteryStatusCommand.setMode((byte) 0);
        } else {
            batteryStatusCommand.setMode((byte) 2);
        }
        // Unlike the void senders, this method hands the send result and any AccInstallException
        // to its caller.
        return sendServiceCommand(installBean.getAddress(), serviceCommand, timeout);
    }

    /**
     * send a cmd to req update status, get update result
     *
     * @param address
     * @param timeout
     */
    public void sendOtaUpdateRequest(String address, int timeout) {
        // The address is logged before the empty check, so a dropped request is still logged.
        LogUtil.logInfo("ACC_OUC", logPrefix + "sendOtaUpdateRequest:  0x0910 " + " address:: " + AccessoryOucUtils.encodeForTransport(address));
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", logPrefix + "sendOtaUpdateRequest address is null.");
            return;
        }
        ServiceCommand serviceCommand = new ServiceCommand((short) 2314);
        OtaStatusMessage otaStatusMessage = (OtaStatusMessage) serviceCommand.getParameter();
        otaStatusMessage.setOtaStatus(100000);
        try {
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdateRequest exception." + ex.getLocalizedMessage());
        }
    }

    /**
     * sendOtaUpdateStatusNotification
     *
     * @param address
     * @param otaStatus
     * @param timeout
     */
    public void sendOtaUpdateStatusNotification(String address, byte otaStatus, int timeout) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC",
                logPrefix + "sendOtaUpdateStatusNotification address is null.");
            return;
        }
        ServiceCommand serviceCommand = new ServiceCommand((short) 2313);
        BatteryValueCommand batteryValueCommand = (BatteryValueCommand) serviceCommand.getParameter();
        // The caller's one-byte status travels in the value field of the BatteryValueCommand for
        // code 2313.
        batteryValueCommand.setValue(otaStatus);
        try {
            LogUtil.logInfo("ACC_OUC", logPrefix + " send 0909 to device :" + AccessoryOucUtils.encodeForTransport(address));
            sendServiceCommand(address, serviceCommand, timeout);
        } catch (AccInstallException ex) {
            LogUtil.logError("ACC_OUC",
                logPrefix + " sendOtaUpdateStatusNotification exception." + ex.getLocalizedMessage());
        }
    }
}
