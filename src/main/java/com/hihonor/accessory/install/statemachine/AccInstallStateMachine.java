/*
 * Runs the OTA install of one accessory as a hierarchical state machine driven by Android Message
 * codes on the given Looper. A start message in IdleState loads the install context. PreTransState
 * passes straight to AllowUpgradeState for the update query, then ParamNegoState negotiates
 * parameters, TransferState sends the package, and TransferFinishState follows the device restart
 * and checks the version. Many steps post a message to the machine itself instead of acting at
 * once, so each reply is handled by whichever state is current when it is dequeued. A delayed
 * message 405 serves as the shared timeout, and reportError, reportStatus and message 426 end the
 * install through finishInstall, which quits the machine and releases the CPU resource and wake
 * lock.
 */
package com.hihonor.accessory.install.statemachine;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import accessory.AccessoryOucUtils;
import accessory.WakeLockManager;
import errors.ErrorCodeMapper;
import accessory.messages.OtaMessageSender;
import accessory.messages.OtaStartValidator;

import androidx.annotation.NonNull;

import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.CommunicationCallbackWrap;
import com.hihonor.accessory.install.bean.AccInstallContextBean;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.install.bean.CallbackInfo;
import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceInfoMessage;
import com.hihonor.accessory.install.messageparcel.command.ServiceCommand;
import com.hihonor.accessory.install.service.multiserver.MultiDeviceServer;
import com.hihonor.accessory.install.smplatform.BaseState;
import com.hihonor.accessory.install.smplatform.StateMachine;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PowerKitResourceManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * State machine that drives the OTA install of one accessory.
 */
public class AccInstallStateMachine extends StateMachine {

    private static final String TAG = "ACC_OUC";

    private static final String LOG_PREFIX = "ins:SM:";

    private static final String STATE_ENTER_SUFFIX = " state enter.";

    private static final String STATE_EXIT_SUFFIX = " state exit.";

    private static final String PROCESS_PREFIX = " processMessage:";

    private static final String NOT_HANDLE_PREFIX = " not handle message:";

    /**
     * Static, so one flag is shared by every instance of this class. IdleState sets it on a start,
     * as do TransferState and a front-mode context change. finishInstall clears it, and so does
     * sending the update query for a non-front-mode install. isRunning reads it.
     */
    private static boolean running = false;

    /**
     * Counts acknowledged bytes: arg2 of each message 416 is added to it, and it is reset to 0
     * when message 411 sends the update query. Together with the context's file size it gives the
     * transfer percent.
     */
    long sentDataTotal = 0;

    /**
     * Starts as a bean built with null and is replaced by the parsed bean when message 400 is
     * accepted, so reads before a start see that first bean.
     */
    private AccInstallContextBean context = new AccInstallContextBean(null);

    /**
     * Builds and sends every OTA frame to the device address, using the context's interval.
     */
    private OtaMessageSender messageSender;

    /**
     * Turns message 400 into a new context and fills message 401 into the current one.
     */
    private OtaStartValidator contextParser;

    /**
     * Per-device record given by the caller. finishInstall clears its state machine reference, and
     * its category and Bluetooth device info decide the pogo pin, disconnect and 090d behaviour.
     */
    private AccInstallMultiDeviceBean multiDeviceBean;

    /**
     * Root of the state tree built in the constructor.
     */
    private BaseState defaultState = new DefaultState();

    private BaseState idleState = new IdleState();

    private BaseState preTransState = new PreTransState();

    private BaseState allowUpgradeState = new AllowUpgradeState();

    private BaseState paramNegoState = new ParamNegoState();

    private BaseState transferState = new TransferState();

    private BaseState transferFinishState = new TransferFinishState();

    /**
     * Alias of this, which TransferState uses to read the outer context.
     */
    private AccInstallStateMachine owner = this;

    /**
     * Builds the state tree with DefaultState as the root. IdleState, PreTransState, TransferState
     * and TransferFinishState sit under it. AllowUpgradeState and ParamNegoState sit under
     * PreTransState, so PreTransState's handling of message 400 covers both of them. The initial
     * state is IdleState, and no start call is made here.
     */
    public AccInstallStateMachine(@NonNull Looper looper, @NonNull AccInstallMultiDeviceBean multiDeviceBean) throws AccInstallException {
        super(looper);
        this.messageSender = new OtaMessageSender();
        this.contextParser = new OtaStartValidator();
        this.multiDeviceBean = multiDeviceBean;

        addState(defaultState);
        addState(idleState,defaultState);
        addState(preTransState,defaultState);
        addState(allowUpgradeState,preTransState);
        addState(paramNegoState,preTransState);
        addState(transferState,defaultState);
        addState(transferFinishState,defaultState);
        setInitialState(idleState);
    }

    /**
     * Returns the static running flag and logs each query of it.
     */
    public static boolean isRunning() {
        LogUtil.logInfo(TAG, LOG_PREFIX + " isAccStateMachineRun:" + running);
        return running;
    }

    /**
     * Posts message 405 after the context's app wait timeout, and the waiting states treat 405 as
     * a timeout. Several handlers pair this with cancelTimeout, so the deadline restarts from the
     * latest device event. If the post fails, the install ends with error 200.
     */
    private void scheduleTimeout() {
        try {
            sendMessageDelayed(405, context.getAppWaitTimeout());
        } catch (AccInstallException aie) {
            LogUtil.logError(TAG, LOG_PREFIX + " add message time out error:" + aie.getLocalizedMessage());
            reportError(200,"state machine error.");
        }
    }

    /**
     * Drops any pending 405 message. If removal fails, the install ends with error 200.
     */
    private void cancelTimeout() {
        try {
            removeMessages(405);
        } catch (AccInstallException aie) {
            LogUtil.logError(TAG, LOG_PREFIX + " remove message error:" + aie.getLocalizedMessage());
            reportError(200,"state machine error.");
        }
    }

    /**
     * Runs on message 433: it sends the reboot-install command to the device, then moves to
     * TransferFinishState to wait for the restart.
     */
    private void onTransferDone() {
        messageSender.sendOtaRebootInstall(context.getAddress(), context.getInterval());
        transitionTo(transferFinishState);
    }

    /**
     * A positive transfer file size moves to PreTransState and so starts the upgrade request. A
     * size of zero or less ends the install with error 200.
     */
    private void checkTransferFile() {
        if (context.getTransferFileSize() > 0L) {
            transitionTo(preTransState);
        } else {
            reportError(200,"file error.");
        }
    }

    /**
     * Shared handler for message 405 in the states that wait on the app timeout.
     */
    private void reportTimeout() {
        reportError(200,"timeout ");
    }

    private void sendEndNotification() {
        // 433 makes the transfer state send the reboot-install command
        try {
            Message msg = obtainMessage();
            msg.what = 433;
            sendMessage(msg);
        } catch (AccInstallException aie) {
            LogUtil.logError(TAG, LOG_PREFIX + " handleReceive0906:message error:" + aie.getLocalizedMessage());
            reportError(200, "0x090d: ");
        }
    }

    /**
     * Ends the install through finishInstall first, then unregisters the device listener, then
     * reports the code to the context callback. Code 240 also passes the battery threshold that
     * the query reply stored. Codes 240, 210 and 310 call the callback directly. Other codes skip
     * the call when no callback is set.
     */
    private void reportError(int uiErrorCode, String detailInfo) {
        LogUtil.logInfo(TAG, LOG_PREFIX + " reportError uiErrorCode:" + uiErrorCode + " detailInfo:" + detailInfo);
        finishInstall();
        MultiDeviceServer.getInstance().unRegisterListener(context.getAddress());
        if (uiErrorCode == 240) {
            context.getCallback().onResult(context.getAddress(), uiErrorCode, new CallbackInfo(detailInfo,
                    context.getBatteryThreshold()));
            LogUtil.logInfo(TAG, LOG_PREFIX + " reportError:" + uiErrorCode + " detailInfo:" + detailInfo
                    + " batteryThreshold:" + context.getBatteryThreshold());
        } else if (uiErrorCode == 210) {
            LogUtil.logDebug(TAG, LOG_PREFIX + " reportError by install update forbidden ");
            context.getCallback().onResult(context.getAddress(), uiErrorCode, new CallbackInfo(detailInfo));
        } else if (uiErrorCode == 310) {
            LogUtil.logDebug(TAG, LOG_PREFIX + " reportError by install update device busy ");
            context.getCallback().onResult(context.getAddress(), uiErrorCode, new CallbackInfo(detailInfo));
        } else {
            if (context.getCallback() != null) {
                LogUtil.logDebug(TAG, LOG_PREFIX + " reportError by install callback ");
                context.getCallback().onResult(context.getAddress(), uiErrorCode, new CallbackInfo(detailInfo));
            }
        }
    }

    /**
     * Ends the install and reports a non-error status, such as 190, with the detail text through
     * the context callback.
     */
    private void reportStatus(int resCode, String detailInfo) {
        finishInstall();
        context.getCallback().onResult(context.getAddress(), resCode, new CallbackInfo(detailInfo));
        LogUtil.logInfo(TAG, LOG_PREFIX + " reportStatus3:" + resCode + " detailInfo3:" + detailInfo);
    }

    /**
     * Stores the percent in the context before calling onProgress, so TransferFinishState can
     * continue its progress from the last value shown. The timeout value travels to the callback
     * in CallbackInfo.
     */
    private void reportUpdateProgress(int progress, int timeout) {
        LogUtil.logDebug(TAG, LOG_PREFIX + " reportUpdateProgress:" + progress);
        context.setReportUpgradeProgress(progress);
        context.getCallback().onProgress(context.getAddress(), progress, new CallbackInfo(timeout));
    }

    /**
     * Ending clears the running flag, stops the machine, detaches it from the device bean, and
     * gives back the CPU resource and wake lock taken in ParamNegoState.onEnter.
     */
    private void finishInstall() {
        running = false;
        quit();
        LogUtil.logWarn(TAG, "install:flag:end " + AccessoryOucUtils.encodeForTransport(context.getAddress()));
        multiDeviceBean.setTransferStateMachine(null);
        PowerKitResourceManager.getInstance().unapplyCpuResource();
        WakeLockManager.releaseWakeLock();
    }

    /**
     * Final override that turns the checked AccInstallException from the base transition into
     * install error 200, so states can call it without a try block.
     */
    @Override
    public final void transitionTo(@NonNull BaseState dest) {
        try {
            super.transitionTo(dest);
        } catch (AccInstallException aie) {
            LogUtil.logError(TAG, LOG_PREFIX + " transitionTo error:" + aie.getLocalizedMessage());
            reportError(200,"state machine error.");
        }
    }

    public AccInstallContextBean getContext() {return context;}


    /**
     * Handles device disconnect (450) and unpairing (451) for the states below it.
     * TransferFinishState handles 450 itself and ignores it there.
     */
    private class DefaultState extends BaseState {
        private static final String logTag = LOG_PREFIX + "DefaultState:";

        @Override
        public void onExit() {
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
        }

        @Override
        public void onEnter() {
            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
        }

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.logInfo(TAG, logTag + PROCESS_PREFIX + msg.what);
            switch (msg.what) {
                case 450:
                    LogUtil.logError(TAG, logTag + "device disconnect.");
                    // disconnects of BTFCMH2 devices are ignored here
                    if (multiDeviceBean != null && multiDeviceBean.getBtDeviceInfo() != null &&
                        "BTFCMH2".equals(multiDeviceBean.getBtDeviceInfo().getModelPrefix())) {
                            return true;
                    }
                    // Other devices end with error 230. The manager is then told the accessory
                    // dropped; by this point reportError has already quit the machine.
                    reportError(230,"device disconnect.");
                    AccInstallManager.getInstance().onAccessoryDisconnected(context.getAddress());
                    break;
                case 451:
                    LogUtil.logError(TAG, logTag + "device unPairing.");
                    reportError(230,"device unPairing.");
                    break;
                default:
                    LogUtil.logInfo(TAG, logTag + NOT_HANDLE_PREFIX + msg.what);
                    return false;
            }
            return true;
        }
    }

    /**
     * Waits for a start. Message 400 carries a whole new context, and 401 fills parameters into
     * the current one. Either path reaches PreTransState through checkTransferFile or ends with a
     * param error.
     */
    private class IdleState extends BaseState {
        private static final String logTag = LOG_PREFIX + "IdleState:";

        @Override
        public void onExit() {
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
        }

        @Override
        public void onEnter() {
            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
        }

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.logInfo(TAG, logTag + PROCESS_PREFIX + msg.what);
            switch (msg.what) {
                // 400 carries a new install context; the running flag is set before checkTransferFile,
                // so a file error it reports ends the install as not running.
                case 400:
                    Optional<AccInstallContextBean> contextOptional = contextParser.parseStartTransferBean(msg);
                    if (contextOptional.isPresent()) {
                        context = contextOptional.get();
                        running = true;
                        checkTransferFile();
                        // Progress is reset after checkTransferFile. If the file size was zero,
                        // the install has already ended by this point.
                        context.setReportUpgradeProgress(0);
                    } else {
                        reportError(200,"param error ");
                    }
                    break;
                case 401:
                    // Unlike 400, this path keeps the current context and leaves the running flag
                    // as it is.
                    if (contextParser.fillBeanFromParams(context, msg)) {
                        checkTransferFile();
                    } else {
                        reportError(200,"param error ");
                    }
                    break;
                default:
                    LogUtil.logInfo(TAG, logTag + NOT_HANDLE_PREFIX + msg.what);
                    return false;
            }
            return true;
        }
    }

    /**
     * Parent of AllowUpgradeState and ParamNegoState. While either is active, a repeated message
     * 400 restarts the flow if the front-mode setting changed.
     */
    private class PreTransState extends BaseState {
        private static final String logTag = LOG_PREFIX + "PreTransState:";

        @Override
        public void onExit() {
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
        }

        /**
         * Entering moves straight on to AllowUpgradeState.
         */
        @Override
        public void onEnter() {
            transitionTo(allowUpgradeState);
            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
        }

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.logInfo(TAG, logTag + PROCESS_PREFIX + msg.what);
            switch (msg.what) {
                case 400:
                    return handleContextChange(msg);
                default:
                    return false;
            }
        }

        /**
         * Parses the message. If the new front-mode flag differs from the current one, the new
         * context replaces the old and running is set only for front mode. checkTransferFile then
         * requests PreTransState again, so the upgrade request repeats in the new mode. For
         * example, a current flag of false with a new flag of true replaces the context and sets
         * running. A failed parse or a matching mode returns false and leaves the message
         * unhandled.
         */
        private boolean handleContextChange(Message msg) {
            boolean flag = false;
            LogUtil.logDebug(TAG, logTag + "The current upgrade mode is " + context.isFrontMode() +
                    ":" + AccessoryOucUtils.encodeForTransport(context.getAddress()));
            Optional<AccInstallContextBean> contextOptional = contextParser.parseStartTransferBean(msg);
            if (contextOptional.isPresent()) {
                AccInstallContextBean contextTemp = contextOptional.get();
                LogUtil.logDebug(TAG, logTag + "The new upgrade mode is " + contextTemp.isFrontMode() +
                        ":" + AccessoryOucUtils.encodeForTransport(context.getAddress()));
                if (context.isFrontMode() != contextTemp.isFrontMode()) {
                    LogUtil.logWarn(TAG, "install:flag:silentUpgrade "
                            + "current upgrade mode needs to be changed from " +
                            context.isFrontMode() + " to " + contextTemp.isFrontMode() +
                            "." + AccessoryOucUtils.encodeForTransport(context.getAddress()));
                    context = contextTemp;
                    if (context.isFrontMode()) {
                        running = true;
                    }
                    checkTransferFile();
                    context.setReportUpgradeProgress(0);
                    flag = true;
                }
            }
            return flag;
        }
    }

    /**
     * First protocol step: sends the update query, or for a silent-triggered install the update
     * request itself, and waits for the reply under the app timeout, which onExit cancels.
     */
    private class AllowUpgradeState extends BaseState {
        private static final String logTag = LOG_PREFIX + "AllowUpgradeState:";

        @Override
        public void onExit() {
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
            cancelTimeout();
        }

        @Override
        public void onEnter() {
            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
            try {
                // A silent-triggered install skips the query and goes straight to ParamNegoState.
                // Otherwise message 411 is posted, and the query is sent when that message is
                // dequeued.
                if (context.isTriggersBySilentUpgrade()) {
                    sendSilentUpgradeRequest();
                } else {
                    sendUpgradeRequest();
                }
                // Both branches then send the front-mode flag and start the reply timeout.
                sendOtaIsFrontMode();
                scheduleTimeout();
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " step 1 in:message error:" + aie.getLocalizedMessage());
                reportError(200,"state machine message error.");
            }
        }

        private void sendSilentUpgradeRequest() throws AccInstallException {
            LogUtil.logWarn(TAG, "install:flag:silentUpgrade" +
                    " accessory requests upgrade by silent:" + AccessoryOucUtils.encodeForTransport(context.getAddress()));
            messageSender.sendOtaUpdateRequest(context.getAddress(), context.getInterval());
            transitionTo(paramNegoState);
        }

        private void sendUpgradeRequest() throws AccInstallException {
            Message msg = obtainMessage();
            msg.what = 411;
            sendMessage(msg);
        }

        /**
         * Only pogo pin categories receive the front-mode flag, sent as a Bundle with operation
         * isFrontMode through MultiDeviceServer. Other categories return before sending.
         */
        private void sendOtaIsFrontMode() {
            if (!AccessoryCategory.isPogopinDevice(multiDeviceBean.getCategory().getTypeName())) {
                LogUtil.logInfo(TAG, LOG_PREFIX + "AllowUpgradeState: sendOtaIsFrontMode: pogo pin device");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("operation", "isFrontMode");
            bundle.putBoolean("isFrontMode", context.isFrontMode());
            LogUtil.logInfo(TAG, LOG_PREFIX + "AllowUpgradeState: sendOtaIsFrontMode: isFrontMode = " + context.isFrontMode());
            MultiDeviceServer.getInstance().sendFilter(context.getAddress(), bundle, false);
        }

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.logInfo(TAG, logTag + PROCESS_PREFIX + msg.what);
            try {
                switch (msg.what) {
                    case 405:
                        reportTimeout();
                        break;
                    case 412:
                        // Reply to the query: arg1 is the device result and arg2 the battery
                        // threshold. The threshold is stored first so that an error 240 can report
                        // it. Any result other than 100000 is mapped to a UI error code and ends
                        // the install.
                        int errorCode = msg.arg1;
                        context.setBatteryThreshold(msg.arg2);
                        LogUtil.logInfo(TAG, logTag + " EVENT_0X0901_RECEIVE_OTA_UPDATE_QUERY:" + errorCode);
                        if (errorCode != 100000) {
                            reportError(ErrorCodeMapper.mapQueryError(errorCode), "0x0901 error: " + errorCode);
                            break;
                        }
                        // When the rule needs the separate update request, the state waits for
                        // message 430, which posts 429. Message 429 then sends the request and
                        // moves to ParamNegoState. Without that rule, the query reply alone moves
                        // on.
                        if (context.getRule().isNeed090aOtaUpdateRequest()) {
                            break;
                        }
                        transitionTo(paramNegoState);
                        break;
                    case 411:
                        sendOtaUpdateQuery();
                        // Reset each time the query is sent, so progress counts only data
                        // acknowledged after it.
                        sentDataTotal = 0L;
                        break;
                    case 429:
                        if (context.getRule().isNeed090aOtaUpdateRequest()) {
                            messageSender.sendOtaUpdateRequest(context.getAddress(), context.getInterval());
                            transitionTo(paramNegoState);
                        }
                        break;
                    case 430:
                        if (context.getRule().isNeed090aOtaUpdateRequest()) {
                            Message message = obtainMessage();
                            message.what = 429;
                            sendMessage(message);
                        }
                        break;
                    default:
                        LogUtil.logInfo(TAG, logTag + NOT_HANDLE_PREFIX + msg.what);
                        return false;
                }
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " step 1:message error:" + aie.getLocalizedMessage());
                reportError(200,"state machine message error.");
            }
            return true;
        }

        /**
         * Sends the query with the full context. A false result is treated as a disconnect (error
         * 230) and an exception as internal error 200. In both cases the manager is also told the
         * accessory disconnected.
         */
        private void sendOtaUpdateQuery() {
            LogUtil.logWarn(TAG, "install:flag:start " + AccessoryOucUtils.encodeForTransport(context.getAddress()));
            try {
                boolean isSuccess = messageSender.sendOtaUpdateQuery(context, context.getInterval());
                if (!isSuccess) {
                    // 发送失败道理上就可以当作设备已经断开连接
                    LogUtil.logError(TAG, logTag + " sendOtaUpdateQuery error, device disconnect.");
                    reportError(230, "ota update query disconnect.");
                    AccInstallManager.getInstance().onAccessoryDisconnected(context.getAddress());
                }
            } catch (AccInstallException aie) {
                //Internal errors
                LogUtil.logError(TAG, logTag + " sendOtaUpdateQuery error, other error.");
                reportError(200,"sendOtaUpdateQuery other error.");
                AccInstallManager.getInstance().onAccessoryDisconnected(context.getAddress());
            }

            // silent upgrade: the state machine stops counting as running and stops the timeout
            if (!context.isFrontMode()) {
                running = false;
                cancelTimeout();
                LogUtil.logWarn(TAG, "install:flag:silentUpgrade"
                        + " send to accessory silent upgrade:" + AccessoryOucUtils.encodeForTransport(context.getAddress()));
            }
        }
    }

    /**
     * Negotiates transfer parameters. On entry it reports status 185, takes the CPU resource and
     * wake lock that finishInstall gives back, posts message 413 to send the negotiation request,
     * and starts the timeout that onExit cancels. If any of this throws, the install ends with
     * error 200.
     */
    private class ParamNegoState extends BaseState {
        private static final String logTag = LOG_PREFIX + "PararNegoState:";

        private static final int ARG_OK = 0;

        @Override
        public void onExit() {
            cancelTimeout();
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
        }

        @Override
        public void onEnter() {
            context.getCallback().onResult(context.getAddress(), 185, new CallbackInfo(""));
            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
            try {
                PowerKitResourceManager.getInstance().applyCpuResource("keepAlive accessory install");
                WakeLockManager.acquireWakeLock();
                sendParamRequest();
                scheduleTimeout();
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " step 2 in:message error:" + aie.getLocalizedMessage());
                reportError(200,"0x0902 error: ");
            }
        }

        private void sendParamRequest() throws AccInstallException {
            Message msg = obtainMessage();
            msg.what = 413;
            sendMessage(msg);
        }

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.logInfo(TAG, logTag + PROCESS_PREFIX + msg.what);
            try {
                switch (msg.what) {
                    case 405:
                        reportTimeout();
                        break;
                    case 413:
                        messageSender.sendOtaUpdateParameterNeg(context.getAddress(), context.getInterval());
                        break;
                    // The reply 414 stops the timeout and is reposted as 427 with the same arg1.
                    // obj is copied only when arg1 equals ARG_OK, the case in which
                    // handleParamResponse adds it to the error text. Both ParamNegoState and
                    // TransferState handle 427.
                    case 414:
                        cancelTimeout();
                        Message msg1 = obtainMessage();
                        msg1.what = 427;
                        msg1.arg1 = msg.arg1;
                        if (msg1.arg1 == ARG_OK && msg.obj != null) {
                            msg1.obj = msg.obj;
                        }
                        sendMessage(msg1);
                        break;
                    case 427:
                        handleParamResponse(msg);
                        break;
                    default:
                        LogUtil.logInfo(TAG, logTag + NOT_HANDLE_PREFIX + msg.what);
                        return false;
                }
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " step 2:message error:" + aie.getLocalizedMessage());
                reportError(200,"state machine message error.");
            }
            return true;
        }

        /**
         * A non-zero arg1 sends status notification 1 and moves to TransferState. Zero sends
         * notification 0 and ends with error 200, adding obj to the text when it is a String.
         */
        private void handleParamResponse(Message msg) {
            if (msg.arg1 != ARG_OK) {
                messageSender.sendOtaUpdateStatusNotification(context.getAddress(),
                        (byte) 1, context.getInterval());
                transitionTo(transferState);
                return;
            }
            messageSender.sendOtaUpdateStatusNotification(context.getAddress(),
                    (byte) 0, context.getInterval());
            if (msg.obj instanceof String) {
                reportError(200,
                        "0x0909 param error: " + msg.obj);
            } else {
                reportError(200,"0x0909 param error: ");
            }
        }
    }

    private class TransferState extends BaseState {
        private static final String logTag = LOG_PREFIX + "TransferState:";

        /**
         * Message codes whose per-message log line is skipped; these messages are still handled.
         * onEnter refills the set and onExit replaces it with an empty one.
         */
        private Set<Integer> ignoredMessages = new HashSet<>();

        @Override
        public void onExit() {
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
            ignoredMessages = new HashSet<>();
        }

        @Override
        public void onEnter() {
            ignoredMessages.add(416);
            ignoredMessages.add(417);
            ignoredMessages.add(4170);
            ignoredMessages.add(420);

            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
            // running is set again here, even when the query step cleared it for a non-front-mode
            // install. The timeout and a zero progress report then start the transfer.
            running = true;
            scheduleTimeout();
            reportUpdateProgress(0, context.getAppWaitTimeout());
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (!ignoredMessages.contains(msg.what)) {
                LogUtil.logInfo(TAG, logTag + PROCESS_PREFIX + msg.what);
            }
            switch (msg.what) {
                case 421:
                    handleSend0906();
                    break;
                case 415:
                    handleConnectAck(msg);
                    break;
                case 405:
                    reportTimeout();
                    break;
                case 425:
                    messageSender.sendOtaUpdateCancelReq(context.getAddress(), context.getInterval());
                    break;
                case 422:
                    handleUpdateResult(msg);
                    break;
                case 427:
                    handleParamResult(msg);
                    break;
                case 416:
                    // Each acknowledgement both queues the next send and advances the percent from
                    // its arg2 byte count.
                    handleTransferAck(msg);
                    updateTransferProgress(msg);
                    break;
                case 424:
                    handleTransferStatus(msg);
                    break;
                case 417:
                    sendOtaPackage(msg);
                    break;
                case 4170:
                    sendTransferCommand(msg);
                    break;
                case 420:
                    //Report the percentage to the UI.
                    cancelTimeout();
                    reportUpdateProgress(msg.arg1, context.getAppWaitTimeout());
                    scheduleTimeout();
                    break;
                case 426:
                    // Message 426 ends the install without any callback result.
                    cancelTimeout();
                    finishInstall();
                    break;
                case 433:
                    onTransferDone();
                    break;
                default:
                    LogUtil.logInfo(TAG, logTag + NOT_HANDLE_PREFIX + msg.what);
                    return false;
            }
            return true;
        }

        /**
         * Sends the data request with arg1 and arg2 from the message, and obj only when it is a
         * byte array, otherwise null.
         */
        private void handleConnectAck(Message msg) {
            byte[] blob = null;
            if (msg.obj != null && msg.obj instanceof byte[]) {
                blob = (byte[]) msg.obj;
            }
            messageSender.sendOtaUpdateDataReq(context.getAddress(), msg.arg1, msg.arg2, blob, context.getInterval());
        }

        /**
         * Result 100000 restarts the timeout. Any other result is mapped by ErrorCodeMapper and
         * ends the install.
         */
        private void handleTransferStatus(Message msg) {
            cancelTimeout();
            if (msg.arg1 == 100000) {
                scheduleTimeout();
            } else {
                reportError(ErrorCodeMapper.mapTransferError(msg.arg1), "0x0907: " + msg.arg1);
            }
        }

        /**
         * An obj that is not a ServiceCommand is ignored, and nothing is sent.
         */
        private void sendTransferCommand(Message msg) {
            if (msg.obj instanceof ServiceCommand) {
                messageSender.sendOtaUpdateEveryPackageTransfer(
                        context.getAddress(), (ServiceCommand) msg.obj, context.getInterval());
            }
        }

        /**
         * Looks this device's machine up again by address in MultiDeviceServer and passes it to
         * the sender with arg1, arg2 and the byte array. Nothing is sent if no machine is found.
         * An IO or state machine exception stops the timeout, posts cancel message 425 and ends
         * the install with error 200.
         */
        private void sendOtaPackage(Message msg) {
            byte[] blob = null;
            if (msg.obj != null && msg.obj instanceof byte[]) {
                blob = (byte[]) msg.obj;
            }
            try {
                Optional<AccInstallStateMachine> stateMachineOptional =
                        MultiDeviceServer.getInstance().findStateMachine(context.getAddress());
                if (stateMachineOptional.isPresent()) {
                    AccInstallStateMachine stateMachine = stateMachineOptional.get();
                    messageSender.sendOtaUpdatePackageTransfer(stateMachine, msg.arg1, msg.arg2, blob);
                }
            } catch (IOException | AccInstallException exception) {
                cancelTimeout();
                LogUtil.logError(TAG, logTag
                        + " SEND_OTA_UPDATE_PACKAGE_TRANSFER exception.");
                try {
                    Message msgSend = obtainMessage();
                    msgSend.what = 425;
                    sendMessage(msgSend);
                    reportError(200, "0x0904 IO error ");
                } catch (AccInstallException aie) {
                    LogUtil.logError(TAG, logTag + " handleSend0904:message error:" + aie.getLocalizedMessage());
                    reportError(200, "0x0904 IO error ");
                }
            }
        }

        /**
         * When ackEnable is 1, copies the acknowledgement into a 415 message, which sends a data
         * request. It then always copies it into a 417 message, which sends the next package.
         * Because 415 is posted first, it is dequeued before 417. The timeout restarts after both
         * posts.
         */
        private void handleTransferAck(Message msg) {
            cancelTimeout();

            try {
                if (context.getAckEnable() == 1) {
                    Message message = obtainMessage();
                    message.arg1 = msg.arg1;
                    message.arg2 = msg.arg2;
                    message.obj = msg.obj;
                    message.what = 415;
                    sendMessage(message);
                }
                Message message = obtainMessage();
                message.arg1 = msg.arg1;
                message.arg2 = msg.arg2;
                message.obj = msg.obj;
                message.what = 417;
                sendMessage(message);
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " handleReceive0903:message error:" + aie.getLocalizedMessage());
                reportError(200, "0x0903 error :");
            }
            scheduleTimeout();
        }

        /**
         * External device types skip this percent, as does a null message or context. Example: a
         * totalSize of 4000 with acks of 1000 bytes in arg2 gives 25, 50, 75 and 100. The product
         * is taken in long before dividing, and the result is capped at 100 if more bytes are
         * counted than the file holds. A totalSize of zero reports nothing.
         */
        private void updateTransferProgress(Message msg) {
            if(AccessoryOucUtils.isExternalDeviceType(multiDeviceBean)) {
                return;
            }
            if (msg == null ||
                    owner.getContext() == null) {
                return;
            }

            long totalSize = owner.getContext().getTransferFileSize();
            if (totalSize > 0) {
                sentDataTotal = sentDataTotal + msg.arg2;
                int updateRatio = (int) (sentDataTotal * 100 / totalSize);
                if (updateRatio > 100) {
                    updateRatio = 100;
                }
                LogUtil.logInfo(TAG, " sentDataTotal =" + sentDataTotal
                        + "  updateRatio=" + updateRatio + " totalSize=" + totalSize);
                reportUpdateProgress(updateRatio, context.getAppWaitTimeout());
            }
        }

        /**
         * An arg1 of 1 is success. arg2 is stored as the restart time only in the range 1 to
         * 0x7ffe, so it fits a short. Front mode, or a device that needs 090d, posts 421 to send
         * the validity frame. Otherwise an optional validity frame, progress 100 and status 190
         * end the install without a version check. Any other arg1 ends the install with error 200.
         */
        private void handleUpdateResult(Message msg) {
            cancelTimeout();
            if (msg.arg1 == 1) {
                if (msg.arg2 > 0 && msg.arg2 < 0x7fff) {
                    context.setDeviceRestartTime((short) msg.arg2);
                }
                if (context.isFrontMode()) {
                    LogUtil.logInfo(TAG, "send 0906 to walrus device, isFrontMode true");
                    sendReceive0906();
                } else if (needsSend090d()) {
                    LogUtil.logInfo(TAG, "send 0906 and 090d to walrus device, isFrontMode false");
                    sendReceive0906();
                } else {
                    if (AccessoryOucUtils.isNeedReply(multiDeviceBean)) {
                        LogUtil.logInfo(TAG, "send 0906 to walrus device, isFrontMode false");
                        messageSender.sendOtaUpdatePackageValidity(context.getAddress(), context.getInterval());
                    }

                    LogUtil.logInfo(TAG, logTag
                            + "Transfer success. Not frontMode. Therefore, the version number is not verified.");
                    reportUpdateProgress(100, context.getAppWaitTimeout());
                    reportStatus(190, "Not frontMode. ");
                }
            } else {
                reportError(200,
                        "0x0906: " + msg.arg1);
            }
        }

        /**
         * True only when front mode is off, the communication callback supports silent upgrade,
         * the category is pen or pogo pin keyboard, and the device name is not the one name
         * excluded below. Missing device info also counts as needing 090d.
         */
        private boolean needsSend090d() {
            if(context.isFrontMode()) {
                LogUtil.logInfo(TAG, "no need to send 090d isFrontMode true");
                return false;
            }
            if (multiDeviceBean != null && isSilentUpgradeAllowed() &&
                    (multiDeviceBean.getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_PEN
                        || multiDeviceBean.getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD)) {
                //在BtDeviceInfo对象中获取设备信息
                DeviceInfoMessage deviceInfo = multiDeviceBean.getBtDeviceInfo();
                if(deviceInfo != null && "Magic-Pencil 2".equals(deviceInfo.getDeviceName())){
                    LogUtil.logInfo(TAG, "no need to send 090d to device ad54");
                    return false;
                }
                LogUtil.logInfo(TAG, "need to send 090d to device pen");
                return true;
            } else {
                LogUtil.logInfo(TAG, "no need to send 090d for other device");
                return false;
            }
        }

        /**
         * A missing communication callback counts as not supported.
         */
        private boolean isSilentUpgradeAllowed() {
            CommunicationCallbackWrap communicationCallback =
                    AccInstallManager.getInstance().getCommunicationCallback();
            return communicationCallback != null ? communicationCallback.isSilentUpgradeSupported() : false;
        }

        /**
         * Posts 421 so that handleSend0906 runs as its own message. If the post fails, the install
         * ends with error 200.
         */
        private void sendReceive0906() {
            try {
                Message msg = obtainMessage();
                msg.what = 421;
                sendMessage(msg);
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " handleReceive0906:message error:" + aie.getLocalizedMessage());
                reportError(200, "0x0906: ");
            }
        }

        /**
         * Sends the validity frame, then either posts 433 or moves to TransferFinishState
         * directly. Posting 433 sends the reboot-install command before that move.
         */
        private void handleSend0906() {
            messageSender.sendOtaUpdatePackageValidity(context.getAddress(), context.getInterval());
            if (needsSend090d()) {
                LogUtil.logInfo(TAG, logTag + " handleSend0906 and handSend090d ");
                sendEndNotification();
            } else {
                transitionTo(transferFinishState);
            }
        }

        /**
         * Message 427 with arg1 of 0 during the transfer sends status notification 0 and ends the
         * install with error 200. Other values are ignored but still reported as handled.
         */
        private void handleParamResult(Message msg) {
            if (msg.arg1 == 0) {
                messageSender.sendOtaUpdateStatusNotification(context.getAddress(),
                        (byte) 0, context.getInterval());
                cancelTimeout();
                if (msg.obj != null && msg.obj instanceof String) {
                    reportError(200,
                            "0x0909 param error: " + msg.obj);
                } else {
                    reportError(200,
                            "0x0909 param error: ");
                }
            }
        }
    }

    /**
     * Follows the device restart with three messages. A 405 deadline fires after the restart
     * timeout. A progress tick (432) arrives every msPerProcess ms up to 99. A version reply (410)
     * decides success.
     */
    private class TransferFinishState extends BaseState {
        private static final String logTag = LOG_PREFIX + "TransferFinishState:";

        /**
         * Last percent shown in this state; it starts from the value reported during the transfer.
         */
        private int curProcess = 0;

        private int msPerProcess = 1000; // each progress use time of milliseconds

        /**
         * Stops both the timeout and the tick, then compares a String obj with the context
         * version. A match reports 100 and status 190. A mismatch, or an obj that is not a String,
         * ends the install with error 200.
         */
        private void handleTransferResult(Message msg) throws AccInstallException {
            cancelTimeout();
            removeMessages(432);

            if ((msg.obj instanceof String)) {
                if (msg.obj.equals(getContext().getVersion())) {
                    LogUtil.logInfo(TAG, logTag + "Transfer and update success!");
                    reportUpdateProgress(100, context.getAppWaitTimeout());
                    reportStatus(190, "deviceSoftVersion: " + msg.obj);
                } else {
                    LogUtil.logError(TAG, logTag + "Transfer and update fail! device now version is:" + msg.obj);
                    reportError(200,
                            "device now version is not right: " + msg.obj);
                }
            } else {
                LogUtil.logError(TAG, logTag + "Transfer and update fail! msg.obj is error.");
                reportError(200,
                        "version msg.obj is error: " + msg.obj);
            }
        }

        @Override
        public void onExit() {
            LogUtil.logInfo(TAG, logTag + STATE_EXIT_SUFFIX);
        }

        @Override
        public void onEnter() {
            LogUtil.logInfo(TAG, logTag + STATE_ENTER_SUFFIX);
            try {
                sendMessageDelayed(405,
                        getContext().getDeviceRestartTimeout());

                curProcess = getContext().getReportUpgradeProgress();
                int toCalculateProgress = 100 - curProcess;
                // 利用 0 - 99进度的时间充当重启的时间
                if(toCalculateProgress > 0) {
                    // note, deviceRestartTime单位是s，这里需要转换成ms
                    msPerProcess = getContext().getDeviceRestartTime() * 1000 / toCalculateProgress;
                }
                LogUtil.logInfo(TAG, logTag + " comeIn curProcess:" + curProcess + " RestartTimeout" +
                        getContext().getDeviceRestartTimeout() +
                        " everyProcessUseMilliseconds:" + msPerProcess);
                reportUpdateProgress(curProcess, getContext().getDeviceRestartTimeout());
                // The first tick comes one step after the current percent is shown.
                sendMessageDelayed(432, msPerProcess);
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " step 4 in:message error:" + aie.getLocalizedMessage());
                reportError(200,"state machine message error.");
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Reaching the restart deadline without a version reply still reports status
                    // 190, with the unverified version noted in the text. The pending tick is
                    // removed so progress stops.
                    case 405:
                        LogUtil.logInfo(TAG, logTag + "Transfer success."
                                + " However in frontMode, the new version number is not verified"
                                + " because the connection times out after the restart.");
                        reportUpdateProgress(100, context.getAppWaitTimeout());
                        removeMessages(432);
                        reportStatus(190,
                                "not verified version number. isFrontMode: " + context.isFrontMode());
                        break;
                    case 432:
                        // Ticks stop at 99, leaving 100 for the version reply or the deadline.
                        if (curProcess >= 99) {
                            LogUtil.logDebug(TAG, logTag + "The calculation progress is max, so stop, curProcess=" + curProcess);
                        } else {
                            curProcess = curProcess + 1;
                            LogUtil.logDebug(TAG, logTag + "The calculation progress increases by 1, curProcess=" + curProcess +
                                    " everyProcessUseMilliseconds=" + msPerProcess);
                            reportUpdateProgress(curProcess, getContext().getDeviceRestartTimeout());
                            sendMessageDelayed(432, msPerProcess);
                        }
                        break;
                    case 410:
                        handleTransferResult(msg);
                        break;
                    case 450:
                        // 忽略设备断开，设备重启导致连接会断开，通过超时来判断是否更新成功
                        LogUtil.logWarn(TAG, logTag + "device disconnect, do nothing.");
                        break;
                    default:
                        LogUtil.logInfo(TAG, logTag + NOT_HANDLE_PREFIX + msg.what);
                        return false;
                }
            } catch (AccInstallException aie) {
                LogUtil.logError(TAG, logTag + " step 4:message error:" + aie.getLocalizedMessage());
                reportError(200,"state machine message error.");
            }
            return true;
        }
    }
}
