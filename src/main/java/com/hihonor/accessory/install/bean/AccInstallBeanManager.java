/*
 * Keeps one registry of server beans, one per service package, and maps each accessory address to
 * the server bean that serves it, creating beans and per-device state machines when asked.
 * Connect, disconnect and install-running handling read the address, package and class names from
 * an intent and resolve the server bean through getServerBeanCommon, which checks the address map
 * first and then the package map. getDeviceInfo queries an accessory, builds a DeviceInfoMessage
 * from the reply bundle and merges it into a device bean held by the server bean. Lookups can
 * write to both shared maps, so a lookup with isPairing true may register new beans. Each state
 * machine runs on its own HandlerThread and is driven by posting numbered Messages to it.
 */
package com.hihonor.accessory.install.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.accessory.AccessoryDevice;
import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.CommunicationCallbackWrap;
import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceInfoMessage;
import com.hihonor.accessory.install.smplatform.StateMachine;
import com.hihonor.accessory.install.statemachine.AccInstallStateMachine;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IntentExtras;

import accessory.AccessoryOucUtils;

import appcontext.AppContextHolder;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AccInstall  manages multiple server beans
 *
 */
public class AccInstallBeanManager {
    private static final String LOG_FLAG = "ins:BeanManager:";

    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same two maps
     * below.
     */
    private static AccInstallBeanManager instance = null;

    /**
     * Keyed by package name, which is stored on the bean as its serverMac, so there is at most one
     * server bean per package.
     */
    private Map<String, AccInstallMultiServerBean> serverMap = new ConcurrentHashMap<>();

    /**
     * Address to server bean, so several accessory addresses can share one bean. Entries are added
     * by getServerBeanByPackage. In this class only unPairAccessoryDevice removes them.
     */
    private Map<String, AccInstallMultiServerBean> addressServerMap = new ConcurrentHashMap<>();

    /**
     * Private so that instances come only from getInstance.
     */
    private AccInstallBeanManager() {
        LogUtil.logDebug("ACC_OUC", LOG_FLAG + "AccInstallMultiServerBeanManager construction.");
    }

    /**
     * gets the ServiceMessageId of the Command
     *
     * @param intent parameters
     * @return ServiceMessageId
     * @throws AccInstallException exception
     */
    public short getServiceCommandMessageId(Intent intent) throws AccInstallException {
        byte[] data = IntentExtras.getSafeByteArrayExtra(intent, "data");

        // Both header bytes are read below, so anything shorter than two bytes is rejected with an
        // exception rather than read out of range.
        if (data == null || data.length < 2) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getDeviceInfoFromIntent get data is null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "data is null.");
        }

        // The first two bytes are compared as a pair and returned as one short. For example, data
        // starting 0x01, 0x07 yields 0x0107 and data starting 0x09, 0x0A yields 0x090A.
        if ((data[0] == 0x01) && (data[1] == 0x07)) {
            LogUtil.logInfo("ACC_OUC", LOG_FLAG + "getServiceCommandMessageId 0x0107");

            return 0x0107;
        } else if ((data[0] == 0x09) && (data[1] == 0x0A)) {
            LogUtil.logInfo("ACC_OUC", LOG_FLAG + "getServiceCommandMessageId 0x090a");

            return 0x090A;
        }
        // Any other byte pair gives 0 rather than an exception, so callers must treat 0 as an
        // unrecognised command.
        return 0;
    }

    /**
     * handling with Connect ,the packageName and className from Intent
     *
     * @param context Context
     * @param intent intent
     * @return address
     */
    public String handleConnectData(@NonNull Context context, @NonNull Intent intent) throws AccInstallException {
        // All three extras are required. A missing one throws before either map is read or
        // changed.
        final String address = getAddressFromIntent(intent);
        final String packageName = getPackageNameFromIntent(intent);
        final String className = getClassNameFromIntent(intent);
        // First lookup with isPairing false finds only existing beans. If the package already has
        // a bean it can still bind this address to it in addressServerMap.
        Optional<AccInstallMultiServerBean> tmpServerBeanOpt = getServerBeanCommon(address, packageName, className,
            false);
        AccInstallMultiServerBean serverBean;
        if (tmpServerBeanOpt.isPresent()) {
            serverBean = tmpServerBeanOpt.get();
        } else {
            // Second lookup with isPairing true creates and registers a new bean. The context is
            // set only on this path, so a bean found by the first lookup keeps whatever context it
            // already had.
            tmpServerBeanOpt = getServerBeanCommon(address, packageName, className, true);
            if (tmpServerBeanOpt.isPresent()) {
                serverBean = tmpServerBeanOpt.get();
                serverBean.setContext(context);
            } else {
                LogUtil.logError("ACC_OUC", LOG_FLAG + "handleConnectData the transferred error.");
                throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                    "the transferred error.");
            }
        }

        // The address is encoded before it is logged. Package and class names are logged as they
        // are.
        LogUtil.logInfo("ACC_OUC", LOG_FLAG + "handleConnectData address:" + AccessoryOucUtils.encodeForTransport(address)
            + " packageName:" + packageName + " className:" + className + " status:" + serverBean.getServerStatus()
            + "," + serverBean.getDeviceStatus());

        return address;
    }

    /**
     * To judge if the install is running
     *
     * @param intent        intent
     * @param accessoryInfo accessoryInfo
     * @return true running
     */
    public boolean handleInstallRunning(@NonNull Intent intent, AccessoryInfo accessoryInfo) {
        // Stays false when the address extra is missing or unknown, or when an AccInstallException
        // is thrown below. A running install with a null accessoryInfo therefore also reports
        // false here.
        boolean isRunning = false;
        try {
            final String address = getAddressFromIntent(intent);
            // Null package and class restrict the lookup to addressServerMap, so an address never
            // seen before gives an empty result and false, and nothing is created.
            Optional<AccInstallMultiServerBean> serverBeanOpt = getServerBeanCommon(address, null, null, false);
            if (serverBeanOpt.isPresent()) {
                isRunning = isInstallRunningFromIntent(address, serverBeanOpt.get(), accessoryInfo,
                    getStartServiceReasonFromIntent(intent));
            }
        } catch (AccInstallException accInstallException) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "handleInstallRunning AccInstallException");
        }
        return isRunning;
    }

    /**
     * handling with DisConnect ,the packageName and className from Intent
     *
     * @param context Context
     * @param intent  intent
     * @return address
     */
    public String handleDisconnectData(@NonNull Context context, @NonNull Intent intent) throws AccInstallException {
        // The manager's unpair call runs first. The server bean is resolved only after it, through
        // a lookup that may create the bean.
        final String address = getAddressFromIntent(intent);
        AccInstallManager.getInstance().unpair(address);
        // Uses isPairing true, so a disconnect for an address with no mapping still registers a
        // server bean for the intent's package and class.
        final AccInstallMultiServerBean serverBean = handleUnPairingData(context, intent, address);

        final AccInstallMultiDeviceBean deviceBean = serverBean.getDevice(address);
        // With no device bean there is no state machine to stop and no status to change, so only
        // the address is returned.
        if (deviceBean == null) {
            return address;
        }

        // false means an existing state machine is reused and no new one is started just to be
        // stopped.
        final Optional<AccInstallStateMachine> stateMachineOpt = getOrCreateStateMachine(deviceBean, false);
        if (stateMachineOpt.isPresent()) {
            final StateMachine stateMachine = stateMachineOpt.get();
            // Two messages, 425 and then 451, are queued in this order. The state machine handles
            // them one after the other on its own looper, after this method has returned.
            final Message message = stateMachine.obtainMessage();
            message.what = 425;
            stateMachine.sendMessage(message);

            final Message timeoutMessage = stateMachine.obtainMessage();
            timeoutMessage.what = 451;
            stateMachine.sendMessage(timeoutMessage);
        }
        // The device is marked UN_REGISTER even when it had no state machine. The device bean
        // itself stays in the server bean's device map.
        deviceBean.setDeviceStatus(AccInstallMultiDeviceBean.AccInstallDeviceStatus.UN_REGISTER);
        return address;
    }

    /**
     * Merges a fresh DeviceInfoMessage into the server bean's device entry keyed by the Bluetooth
     * MAC. It creates the entry if it is missing, marks it REGISTER and forwards the info to the
     * communication callback.
     */
    private AccInstallMultiDeviceBean updateDeviceBean(AccInstallMultiServerBean serverBean, DeviceInfoMessage deviceInfo,
        AccessoryCategory category) throws AccInstallException {
        // The MAC is the key in the devices map, so an empty one is rejected before anything is
        // stored.
        if (AccessoryOucUtils.isEmpty(deviceInfo.getBtMac())) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "handleConnectDeviceData deviceInfo's mac is null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "deviceInfo's mac is null.");
        }
        AccInstallMultiDeviceBean originDeviceBean = serverBean.getDevices().get(deviceInfo.getBtMac());
        // Built before the branch so that a sub model id already known for this device can be
        // copied into it.
        final AccessoryInfo newAccessoryInfo = deviceInfo.toAccessoryInfoWithCategory(category.getTypeName());
        if (originDeviceBean == null) {
            originDeviceBean = new AccInstallMultiDeviceBean();
            originDeviceBean.setDeviceMac(deviceInfo.getBtMac());
            serverBean.getDevices().put(deviceInfo.getBtMac(), originDeviceBean);
        } else {
            final AccessoryInfo originAccessoryInfo = originDeviceBean.getAccessoryInfo();
            // A stored non-null sub model id overwrites the one in the new info. Once learned, the
            // stored value wins over later replies.
            if (originAccessoryInfo != null && originAccessoryInfo.getDeviceSubModelId() != null) {
                newAccessoryInfo.setDeviceSubModelId(originAccessoryInfo.getDeviceSubModelId());
            }
        }
        // These setters run for both new and existing beans, so every update resets the status to
        // REGISTER and replaces the category and accessory info.
        originDeviceBean.setBtDeviceInfo(deviceInfo);
        originDeviceBean.setCategory(category);
        originDeviceBean.setDeviceStatus(AccInstallMultiDeviceBean.AccInstallDeviceStatus.REGISTER);
        originDeviceBean.setAccessoryInfo(newAccessoryInfo);
        LogUtil.logInfo("ACC_OUC", LOG_FLAG + "handleConnectDeviceData deviceInfo : " + newAccessoryInfo.toString());
        notifyDeviceInfo(deviceInfo);
        return originDeviceBean;
    }

    /**
     * Lazy singleton. synchronized keeps two first callers from creating two managers with
     * separate maps.
     */
    public static synchronized AccInstallBeanManager getInstance() {
        if (instance == null) {
            instance = new AccInstallBeanManager();
        }
        return instance;
    }

    /**
     * An install counts as running when the device bean already holds a transfer state machine. A
     * device bean that does not exist means not running.
     */
    private boolean isInstallRunningFromIntent(String address, AccInstallMultiServerBean serverBean,
        AccessoryInfo accessoryInfo, int reason) throws AccInstallException {
        final AccInstallMultiDeviceBean deviceBean = serverBean.getDevice(address);
        if (deviceBean == null) {
            return false;
        }
        final boolean isRunning = deviceBean.getTransferStateMachine().isPresent();
        LogUtil.logError("ACC_OUC", LOG_FLAG + " installIsRunningFromIntent reason = " + reason);
        if (isRunning) {
            // A running install with no accessoryInfo throws instead of returning true.
            // handleInstallRunning turns that into false.
            if (accessoryInfo == null) {
                throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                    "install is running.");
            }
            // In effect the message is sent unless the server is the system server package and the
            // reason is not 2. For example, system server with reason 1 sends nothing but still
            // returns true, while any other package sends regardless of reason.
            if (!isSystemServerPackage(serverBean.getServerMac())
                || (isSystemServerPackage(serverBean.getServerMac())
                && reason == 2)) {
                // Message 410 carries the firmware object from the supplied accessoryInfo to the
                // running state machine.
                final StateMachine stateMachine = deviceBean.getTransferStateMachine().get();
                final Message message = stateMachine.obtainMessage();
                message.what = 410;
                message.obj = accessoryInfo.getFirmware();
                stateMachine.sendMessage(message);
            }
        }
        return isRunning;
    }

    /**
     * The package name is read from the bean's serverMac field, which getServerBeanByPackage fills
     * with the package name.
     */
    private boolean isSystemServerPackage(String packageName) {
        return "com.hihonor.systemserver".equals(packageName);
    }

    /**
     * The key logged here is a package name from serverMap, and it is not encoded.
     */
    private static void logServerMapEntry(final String address, final AccInstallMultiServerBean bean) {
        LogUtil.logDebug("ACC_OUC", LOG_FLAG + "serverMap key:" + address + " value:" + bean);
    }

    /**
     * The key here is a device address, so it is encoded before logging, unlike serverMap keys.
     */
    private static void logAddressServerMapEntry(final String address, final AccInstallMultiServerBean bean) {
        LogUtil.logDebug("ACC_OUC", LOG_FLAG + "addressServerMap key:" + AccessoryOucUtils.encodeForTransport(address)
            + " value:" + bean);
    }

    /**
     * Dumps both maps for diagnosis. getServerBeanByAddress calls it just before throwing when a
     * lookup fails.
     */
    private void logServerMaps() {
        if (serverMap.size() == 0) {
            LogUtil.logDebug("ACC_OUC", LOG_FLAG + "serverMap size is 0.");
        }
        serverMap.forEach((address, bean) -> logServerMapEntry(address, bean));

        if (addressServerMap.size() == 0) {
            LogUtil.logDebug("ACC_OUC", LOG_FLAG + "addressServerMap size is 0.");
        }
        addressServerMap.forEach((address, bean) -> logAddressServerMapEntry(address, bean));
    }

    /**
     * Does nothing when no communication callback is registered. Uses toAccessoryInfo without a
     * category, unlike updateDeviceBean.
     */
    private void notifyDeviceInfo(DeviceInfoMessage deviceInfo) {
        final CommunicationCallbackWrap communicationCallBack =
            AccInstallManager.getInstance().getCommunicationCallback();
        if (communicationCallBack != null) {
            final AccessoryInfo accessoryInfo = deviceInfo.toAccessoryInfo();
            communicationCallBack.putDeviceParamsMap(accessoryInfo.getDeviceMac(),
                accessoryInfo.getDeviceId(), accessoryInfo.getDeviceName(), accessoryInfo.getFirmware());
        }
    }

    /**
     * Errors are dropped silently when no communication callback is registered.
     */
    private void reportError(String value) {
        final CommunicationCallbackWrap communicationCallbackWrap =
            AccInstallManager.getInstance().getCommunicationCallback();
        if (communicationCallbackWrap != null) {
            communicationCallbackWrap.reportError(value);
        }
    }

    /**
     * Requires package and class extras and resolves with isPairing true, so it creates a bean if
     * none matches. It throws only when even that lookup is empty.
     */
    private AccInstallMultiServerBean handleUnPairingData(@NonNull Context context, @NonNull Intent intent,
        String address) throws AccInstallException {
        final String packageName = getPackageNameFromIntent(intent);
        final String className = getClassNameFromIntent(intent);
        LogUtil.logWarn("ACC_OUC", LOG_FLAG + "handleUnPairingData device:"
            + AccessoryOucUtils.encodeForTransport(address) + " packageName:" + packageName
            + " className:" + className);
        Optional<AccInstallMultiServerBean> tmpServerBeanOpt =
            getServerBeanCommon(address, packageName, className, true);
        if (tmpServerBeanOpt.isPresent()) {
            final AccInstallMultiServerBean serverBean = tmpServerBeanOpt.get();
            // Unlike the connect path, an existing context is kept and only a missing one is
            // filled in.
            if (serverBean.getContext() == null) {
                serverBean.setContext(context);
            }
            return serverBean;
        }
        LogUtil.logError("ACC_OUC", LOG_FLAG + "handleUnPairingData serverBean is null.");
        throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_SERVER_NULL);
    }

    /**
     * Maps a numeric server type to a fixed package and service class pair. Types 2 and 3 each
     * have their own pair. Any other value, including 1, the default used by
     * getOrCreateServerBeanByAddress, falls back to the third pair.
     */
    private Optional<AccInstallMultiServerBean> getServerBeanForType(final String address, final int serverType,
        boolean isPairing) {
        String packageName;
        String className;
        if (serverType == 2) {
            packageName = "com.hihonor.hnbluetoothpencilmanager";
            className = "com.hihonor.hnbluetoothpencilmanager.ota.OtaService";
        } else if (serverType == 3) {
            packageName = "com.hihonor.systemserver";
            className = "com.hihonor.pogopinmanager.ota.OtaService";
        } else {
            packageName = "com.hihonor.iconnect";
            className = "com.hihonor.iconnect.ConnectService";
        }
        return getServerBeanCommon(address, packageName, className, isPairing);
    }

    /**
     * Resolution order: the address mapping first, then the package map. A given package that
     * differs from the mapped bean's package forces a package lookup, which also rebinds the
     * address.
     */
    private Optional<AccInstallMultiServerBean> getServerBeanCommon(String address, String packageName,
        String className, boolean isPairing) {
        // With no address, an error is reported through the callback and resolution falls back to
        // the package alone. getServerBeanByComponent always takes this path because it passes a
        // null address.
        if (AccessoryOucUtils.isEmpty(address)) {
            reportError("multi server mac null");
            if (AccessoryOucUtils.isEmpty(packageName)) {
                return Optional.empty();
            }
            return getServerBeanByPackage(address, packageName, className, isPairing);
        }
        AccInstallMultiServerBean serverBean = addressServerMap.get(address);
        if (serverBean != null) {
            if (!AccessoryOucUtils.isEmpty(packageName)) {
                // A package mismatch means the address now belongs to another service. The package
                // lookup below re-points addressServerMap at that service's bean or, when pairing,
                // creates one.
                if (!packageName.equals(serverBean.getServerMac())) {
                    LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallMultiServerBeanCommon "
                        + "the transferred packageName is different from the previous one.");

                    return getServerBeanByPackage(address, packageName, className, isPairing);
                }
            }
            return Optional.of(serverBean);
        } else {
            // An unmapped address with no package gives no way to find or create a bean, so the
            // result is empty.
            if (AccessoryOucUtils.isEmpty(packageName)) {
                return Optional.empty();
            }
            return getServerBeanByPackage(address, packageName, className, isPairing);
        }
    }

    /**
     * Finds the bean for a package or, when pairing, creates one. Either way it binds the
     * non-empty address to the bean so later address-only lookups succeed.
     */
    private Optional<AccInstallMultiServerBean> getServerBeanByPackage(String address, String packageName,
            String className, boolean isPairing) {
        AccInstallMultiServerBean multiServerBean = serverMap.get(packageName);
        if (multiServerBean != null) {
            if (!AccessoryOucUtils.isEmpty(className)) {
                // A class name mismatch is only logged. The existing bean keeps its original class
                // name and is still returned.
                if (!className.equals(multiServerBean.getServerName())) {
                    LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallMultiServerBeanCommon "
                        + "the transferred className is different from the previous one.");
                }
            }
            if (!AccessoryOucUtils.isEmpty(address)) {
                addressServerMap.put(address, multiServerBean);
            }
            return Optional.of(multiServerBean);
        } else {
            // Without pairing, an unknown package is never created, which keeps read-only lookups
            // from adding beans.
            if (!isPairing) {
                LogUtil.logError("ACC_OUC", "getAccInstallMultiServerBeanHandlePackage empty");
                return Optional.empty();
            } else {
                // A class name is required because the new bean's ComponentName is built from the
                // package and class pair.
                if (AccessoryOucUtils.isEmpty(className)) {
                    LogUtil.logError("ACC_OUC", "getAccInstallMultiServerBeanHandlePackage empty "
                        + " className is empty ");
                    return Optional.empty();
                }
                final AccInstallMultiServerBean newMultServerBean = new AccInstallMultiServerBean();
                newMultServerBean.setServerMac(packageName);
                newMultServerBean.setServerName(className);
                newMultServerBean.setComponentName(new ComponentName(packageName, className));
                // The new bean is put in both maps so the next lookup by this address or by this
                // package returns the same instance.
                addressServerMap.put(address, newMultServerBean);
                serverMap.put(newMultServerBean.getServerMac(), newMultServerBean);
                multiServerBean = newMultServerBean;
                return Optional.of(multiServerBean);
            }
        }

    }

    /**
     * An existing state machine is returned whatever isCreatedNew says. A new one is built only
     * when isCreatedNew is true, and is stored on the device bean so later calls reuse it.
     */
    private Optional<AccInstallStateMachine> getOrCreateStateMachine(AccInstallMultiDeviceBean deviceBean,
        boolean isCreatedNew) {
        final Optional<AccInstallStateMachine> optionalStateMachine = deviceBean.getTransferStateMachine();
        if (optionalStateMachine.isPresent()) {
            return optionalStateMachine;
        }
        if (isCreatedNew) {
            // Each new state machine gets its own started HandlerThread. getLooper waits for the
            // thread to create its looper.
            final HandlerThread thread = new HandlerThread("AccInstall");
            thread.start();
            Looper looper = thread.getLooper();
            // When the new thread gives no looper, it falls back to preparing a looper on the
            // calling thread. If that also gives none, no machine is created.
            if (looper == null) {
                LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallStateMachine looper is null.");
                Looper.prepare();
                looper = Looper.myLooper();
                if (looper == null) {
                    LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallStateMachine looper again is null.");
                    return Optional.empty();
                }
            }
            AccInstallStateMachine accInstallStateMachine;
            try {
                accInstallStateMachine = new AccInstallStateMachine(looper, deviceBean);
            } catch (AccInstallException accInstallException) {
                LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallStateMachine state machine error.");
                return Optional.empty();
            }
            // Storing the machine here is what makes isInstallRunningFromIntent report the device
            // as running.
            deviceBean.setTransferStateMachine(accInstallStateMachine);
            return Optional.of(accInstallStateMachine);
        }
        return Optional.empty();
    }

    /**
     * Turns a missing device bean into an empty result instead of an exception, then gets or
     * creates the machine for it.
     */
    private Optional<AccInstallStateMachine> getStateMachineForDevice(AccInstallMultiServerBean serverBean,
            String address, boolean isCreatedNew) {
        AccInstallMultiDeviceBean deviceBean;
        try {
            deviceBean = getAccessoryDeviceBean(serverBean, address);
        } catch (AccInstallException accInstallException) {
            LogUtil.logError("ACC_OUC", "getAccInstallStateMachine deviceBean exception.");
            return Optional.empty();
        }
        return getOrCreateStateMachine(deviceBean, isCreatedNew);
    }

    private AccInstallMultiDeviceBean getAccessoryDeviceBean(@NonNull final AccInstallMultiServerBean serverBean,
        @NonNull final String address) throws AccInstallException {
        // The lookup is by address, while updateDeviceBean stores entries under the Bluetooth MAC
        // from the device info, so both must hold the same string for the entry to be found.
        final AccInstallMultiDeviceBean deviceBean = serverBean.getDevice(address);
        if (deviceBean != null) {
            return deviceBean;
        } else {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccessoryDeviceBean deviceBean is null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_SERVER_DEVICE_NULL);
        }
    }

    /**
     * Address, package, class and category extras are mandatory. Each failure throws with the
     * missing key name as its message.
     */
    private String getAddressFromIntent(Intent intent) throws AccInstallException {
        final String address = IntentExtras.getSafeStringExtra(intent, "address");
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getAddressFromIntent address null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "address");
        }
        return address;
    }

    /**
     * Two failures are distinguished: a missing device_type, and a value that fromTypeName maps to
     * VALUE_DOES_NOT_EXIST. Both throw.
     */
    private AccessoryCategory getCategoryFromBundle(Bundle reply) throws AccInstallException {
        final String categoryStr = AccessoryOucUtils.getBundleString(reply, "device_type");
        if (AccessoryOucUtils.isEmpty(categoryStr)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getCategoryFromIntent categoryStr null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "device_type");
        }
        final AccessoryCategory category = AccessoryCategory.fromTypeName(categoryStr);
        if (AccessoryCategory.VALUE_DOES_NOT_EXIST.equals(category)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getCategoryFromIntent categoryStr is not right:" + categoryStr);
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "device_type");
        }
        return category;
    }

    private AccessoryCategory getCategoryFromIntent(Intent intent) throws AccInstallException {
        final String categoryStr = IntentExtras.getSafeStringExtra(intent, "device_type");
        if (AccessoryOucUtils.isEmpty(categoryStr)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getCategoryFromIntent categoryStr null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "device_type");
        }
        final AccessoryCategory category = AccessoryCategory.fromTypeName(categoryStr);
        if (AccessoryCategory.VALUE_DOES_NOT_EXIST.equals(category)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getCategoryFromIntent categoryStr is not right:" + categoryStr);
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "device_type");
        }
        return category;
    }

    private String getClassNameFromIntent(Intent intent) throws AccInstallException {
        final String className = IntentExtras.getSafeStringExtra(intent, "class_name");
        if (AccessoryOucUtils.isEmpty(className)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getClassNameFromIntent className null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "class_name");
        }
        return className;
    }

    /**
     * Optional field. An empty value is reported and logged but returned as it is, and
     * getDeviceInfo then skips setting it.
     */
    private String getDeviceGeneralNameFromBundle(Bundle reply) {
        final String tmpStr = AccessoryOucUtils.getBundleString(reply, "device_general_name");
        if (AccessoryOucUtils.isEmpty(tmpStr)) {
            reportError("multi server version null");
            LogUtil.logWarn("ACC_OUC", LOG_FLAG + "getDeviceGeneralNameFromBundle deviceGeneralName null.");
        }
        return tmpStr;
    }

    private String getDeviceGeneralNameFromIntent(Intent intent) {
        final String tmpStr = IntentExtras.getSafeStringExtra(intent, "device_general_name");
        if (AccessoryOucUtils.isEmpty(tmpStr)) {
            reportError("multi server version null");
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getDeviceGeneralNameFromBundle deviceGeneralName null.");
        }
        return tmpStr;
    }

    /**
     * Required field. An empty value is reported through the callback and then thrown, which stops
     * getDeviceInfo before the device bean is updated.
     */
    private String getDeviceOtaPackageName(Bundle reply) throws AccInstallException {
        final String tmpStr = AccessoryOucUtils.getBundleString(reply, "device_ota_packagename");
        if (AccessoryOucUtils.isEmpty(tmpStr)) {
            reportError("multi server package null");
            LogUtil.logError("ACC_OUC", "getDeviceOtaPackagenameFromBundle device_ota_packagename null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "device_ota_packagename");
        }
        return tmpStr;
    }

    /**
     * Required field. It is handled like the OTA package name: reported, then thrown.
     */
    private String getDeviceSnFromBundle(Bundle reply) throws AccInstallException {
        final String tmpStr = AccessoryOucUtils.getBundleString(reply, "sn");
        if (AccessoryOucUtils.isEmpty(tmpStr)) {
            reportError("multi server sn null");
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getDeviceSnFromBundle deviceSn null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO, "sn");
        }
        return tmpStr;
    }

    private String getPackageNameFromIntent(Intent intent) throws AccInstallException {
        String packageName = IntentExtras.getSafeStringExtra(intent, "package_name");
        if (AccessoryOucUtils.isEmpty(packageName)) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getPackageNameFromIntent packageName null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "package_name");
        }
        return packageName;
    }

    /**
     * Required field. The reported text matches the one used for the optional general name, so the
     * two failures look the same in reports.
     */
    private String getSoftwareVersionFromBundle(Bundle reply) throws AccInstallException {
        final String tmpStr = AccessoryOucUtils.getBundleString(reply, "software_version");
        if (AccessoryOucUtils.isEmpty(tmpStr)) {
            reportError("multi server version null");
            LogUtil.logError("ACC_OUC", "getSoftwareVersionFromBundle softwareVersion empty.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_INTENT_GET_INFO,
                "software_version");
        }
        return tmpStr;
    }

    /**
     * Defaults to 2 when the extra is absent. That is the reason value that still lets a running
     * system server install receive message 410.
     */
    private int getStartServiceReasonFromIntent(Intent intent) {
        int reason = IntentExtras.getSafeIntExtra(intent, "reason", 2);
        LogUtil.logInfo("ACC_OUC", LOG_FLAG + " getStartServiceReasonFromIntent reason " + reason);
        return reason;
    }

    /**
     * Removes the device and its server bean mapping for the given address.
     *
     * @param address is the address of the device.
     */
    public void unPairAccessoryDevice(String address) {
        // Empty or unmapped addresses are ignored without any error.
        if (AccessoryOucUtils.isEmpty(address)) {
            return;
        }
        final AccInstallMultiServerBean serverBean = addressServerMap.get(address);
        if (serverBean == null) {
            return;
        }
        final Map<String, AccInstallMultiDeviceBean> devices = serverBean.getDevices();
        // Only this device entry and the address mapping are removed. The server bean stays in
        // serverMap and is reused for the next address of the same package.
        if (devices.containsKey(address)) {
            LogUtil.logWarn("ACC_OUC", LOG_FLAG + "unPairAccessoryDevice deviceBean:"
                + AccessoryOucUtils.encodeForTransport(address));
            devices.remove(address);
        }
        LogUtil.logWarn("ACC_OUC", LOG_FLAG + "unPairAccessoryDevice serverBean:"
            + AccessoryOucUtils.encodeForTransport(address));
        addressServerMap.remove(address);
    }

    /**
     * Get or create server bean. The value already exists and will be parsed directly.
     *
     * @param context is the application context.
     * @param address is the address of the device.
     * @param type    is used for serverType.
     * @return AccInstallMultiServerBean
     */
    @Nullable
    public AccInstallMultiServerBean getOrCreateServerBean(@NonNull Context context, @NonNull String address, int type) {
        // Always uses isPairing true, so a bean is created when missing. The result is null only
        // if the lookup still yields nothing.
        final Optional<AccInstallMultiServerBean> optional = getServerBeanForType(address, type, true);
        AccInstallMultiServerBean serverBean = null;
        if (optional.isPresent()) {
            serverBean = optional.get();
            // The given context replaces any earlier one on every call.
            serverBean.setContext(context);
        }
        return serverBean;
    }

    /**
     * Get or create server bean for an address, keeping the server type of an already mapped server bean.
     *
     * @param address is the address of the device.
     * @return AccInstallMultiServerBean
     */
    public AccInstallMultiServerBean getOrCreateServerBeanByAddress(@NonNull String address) {
        // Derives the server type from the package of the bean this address is already mapped to,
        // the inverse of getServerBeanForType. An unmapped address or an unrecognised package
        // gives type 1 and so the default pair. For example, an address mapped to the system
        // server package gives type 3, which resolves back to that same package.
        final AccInstallMultiServerBean serverBean = addressServerMap.get(address);
        int serverType = 1;
        if (serverBean != null) {
            final String packageName = serverBean.getServerMac();
            if (!TextUtils.isEmpty(packageName)) {
                if (packageName.equals("com.hihonor.hnbluetoothpencilmanager")) {
                    serverType = 2;
                } else if (packageName.equals("com.hihonor.systemserver")) {
                    serverType = 3;
                }
            }
        }
        // Uses the application context, so the bean's context is replaced with it.
        return getOrCreateServerBean(AppContextHolder.getAppContext(), address, serverType);
    }

    /**
     * Get serverBean by address.
     *
     * @param address is the address of the device.
     * @return AccInstallMultiServerBean
     * @throws AccInstallException AccInstallException
     */
    public AccInstallMultiServerBean getServerBeanByAddress(@NonNull final String address) throws AccInstallException {
        // Looks up by address only and never creates a bean. The maps are dumped to the log before
        // the exception so the failure can be traced.
        Optional<AccInstallMultiServerBean> serverBeanOpt = getServerBeanCommon(address, null, null, false);
        if (serverBeanOpt.isPresent()) {
            return serverBeanOpt.get();
        } else {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallMultiServerBean by address serverBean is null.");
            logServerMaps();
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_SERVER_NULL);
        }
    }

    /**
     * Get serverBean by component.
     *
     * @param componentName component name
     * @return AccInstallMultiServerBean
     * @throws AccInstallException component is not found.
     */
    public AccInstallMultiServerBean getServerBeanByComponent(@NonNull final ComponentName componentName)
        throws AccInstallException {
        // Only the package part of the component is used, and the class name is ignored. With a
        // null address, each call, even a successful one, reports the empty-address error through
        // the callback.
        final Optional<AccInstallMultiServerBean> optionalAccInstallMultiServerBean =
            getServerBeanCommon(null, componentName.getPackageName(), null, false);
        if (optionalAccInstallMultiServerBean.isPresent()) {
            return optionalAccInstallMultiServerBean.get();
        } else {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getAccInstallMultiServerBean by "
                + "ComponentName serverBean is null.");
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_SERVER_NULL);
        }
    }

    /**
     * Get state machine by address.
     *
     * @param address           address
     * @param isCreatedIfAbsent isCreatedIfAbsent
     * @return Optional<AccInstallStateMachine>
     */
    public Optional<AccInstallStateMachine> getStateMachineByAddress(@NonNull final String address,
        final boolean isCreatedIfAbsent) {
        // A missing server bean gives an empty result instead of an exception, the same as a
        // missing device bean further down.
        AccInstallMultiServerBean serverBean;
        try {
            serverBean = getServerBeanByAddress(address);
        } catch (AccInstallException accInstallException) {
            LogUtil.logError("ACC_OUC", "getAccInstallStateMachine serverBean exception.");
            return Optional.empty();
        }
        return getStateMachineForDevice(serverBean, address, isCreatedIfAbsent);
    }

    /**
     * Get accessory device bean by address.
     *
     * @param address address
     * @return AccInstallMultiDeviceBean
     * @throws AccInstallException AccInstallException
     */
    public AccInstallMultiDeviceBean getAccessoryDeviceBeanByAddress(@NonNull final String address)
        throws AccInstallException {
        // Throws when either the server bean for the address or its device entry is missing.
        return getAccessoryDeviceBean(getServerBeanByAddress(address), address);
    }

    /**
     * Get device info from accessory.
     *
     * @param serverBean        Multiple apps handle
     * @param address           address
     * @param iAccessoryDevice  iAccessoryDevice
     * @return Optional<AccInstallMultiDeviceBean>
     * @throws AccInstallException AccInstallException
     */
    public Optional<AccInstallMultiDeviceBean> getDeviceInfo(AccInstallMultiServerBean serverBean,
        @NonNull final String address, @NonNull final AccessoryDevice iAccessoryDevice)
        throws AccInstallException {
        // The request bundle names the operation and the target address. The accessory is also
        // called with the address directly.
        final Bundle bundle = new Bundle();
        bundle.putString("operation", "getDeviceInfo");
        bundle.putString("device_address", address);
        Bundle retBundle = null;
        try {
            // A remote or any other failure is only logged. retBundle then stays null and the
            // method returns empty.
            retBundle = iAccessoryDevice.execute(address, bundle);
        } catch (RemoteException remoteException) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "getDeviceInfo error RemoteException");
        } catch (Exception e) {
            LogUtil.logError("ACC_OUC", LOG_FLAG + "An unknown exception occurs in the external system: aidl commonOperation");
        }

        // The reply must exist and carry result true, and a missing result flag counts as false.
        if ((retBundle != null) && (retBundle.getBoolean("result", false))) {
            final DeviceInfoMessage accessoryDeviceInfo = new DeviceInfoMessage();
            // Defaults are applied first so the optional reply fields below override them only
            // when present.
            AccessoryOucUtils.applyDefaultReason(accessoryDeviceInfo, address);
            // device sn
            accessoryDeviceInfo.setDeviceSn(getDeviceSnFromBundle(retBundle));
            // software_version
            accessoryDeviceInfo.setSoftVersion(getSoftwareVersionFromBundle(retBundle));
            // device_ota_packagename
            accessoryDeviceInfo.setOtaPackageName(getDeviceOtaPackageName(retBundle));
            // Optional fields are set only when non-empty, so the defaults or earlier values
            // remain otherwise.
            String otaServerType = AccessoryOucUtils.getBundleString(retBundle, "device_ota_server_type");
            LogUtil.logInfo("ACC_OUC", LOG_FLAG + "commonOperation retBundle otaServerType:" + otaServerType);
            if (!TextUtils.isEmpty(otaServerType)) {
                accessoryDeviceInfo.setOtaServerType(otaServerType);
            }
            String deviceProdId = AccessoryOucUtils.getBundleString(retBundle, "device_prodId");
            LogUtil.logInfo("ACC_OUC", LOG_FLAG + "commonOperation retBundle deviceProdId:" + deviceProdId);
            if (!TextUtils.isEmpty(deviceProdId)) {
                accessoryDeviceInfo.setProdId(deviceProdId);
            }
            String subModelID = AccessoryOucUtils.getBundleString(retBundle, "device_submodel");
            LogUtil.logInfo("ACC_OUC", LOG_FLAG + "commonOperation retBundle subModelID:" + subModelID);
            if (!TextUtils.isEmpty(subModelID)) {
                accessoryDeviceInfo.setSubModelId(subModelID);
            }
            String deviceGeneralName = getDeviceGeneralNameFromBundle(retBundle);
            if (!TextUtils.isEmpty(deviceGeneralName)) {
                accessoryDeviceInfo.setDeviceGeneralName(deviceGeneralName);
            }
            // The category is read last. An invalid device_type throws after the other fields are
            // read but before the device bean is updated.
            final AccInstallMultiDeviceBean tmpDeviceBean =
                updateDeviceBean(serverBean, accessoryDeviceInfo, getCategoryFromBundle(retBundle));
            LogUtil.logInfo("ACC_OUC", LOG_FLAG + "commonOperation getDeviceInfo:"
                + accessoryDeviceInfo.toAccessoryInfo().toString());
            return Optional.of(tmpDeviceBean);
        }
        // Reached on a failed call, a null reply or a false result flag. No device bean is
        // changed.
        LogUtil.logError("ACC_OUC", LOG_FLAG + "getDeviceInfo commonOperation result is false.");
        return Optional.empty();
    }
}
