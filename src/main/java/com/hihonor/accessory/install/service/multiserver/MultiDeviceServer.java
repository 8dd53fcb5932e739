/*
 * Keeps one process-wide coordinator that binds to accessory server services, registers this app
 * as a device listener on them, and forwards commands and device-info queries to the bound binder.
 * Each server is tracked by a bean from the bean manager that holds its connection status, binder
 * connector, pending ServerListener and registration states. The two ServiceConnection objects
 * write into those beans when the platform reports a bind or a loss. A caller that finds a server
 * not connected goes through connectServer, whose ServerListener runs the follow-up step
 * (register, fetch device info, or unpair) once onServiceConnected arrives. Incoming intents enter
 * through handleCommand, which picks a connect-start or a disconnect path.
 */
package com.hihonor.accessory.install.service.multiserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryDevice;
import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.GetDeviceInfoCallback;
import com.hihonor.accessory.install.bean.AccInstallBeanManager;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean.AccInstallDeviceStatus;
import com.hihonor.accessory.install.bean.AccInstallMultiServerBean;
import com.hihonor.accessory.install.bean.AccInstallMultiServerBean.AccInstallServiceStatus;
import com.hihonor.accessory.install.exception.AccInstallException;
import com.hihonor.accessory.install.statemachine.AccInstallStateMachine;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.IntentExtras;

import connection.ServerListener;
import accessory.messages.AccessoryMessageReceiver;
import accessory.AccessoryOucUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used as a lazily created singleton, so the lock, the retry counter and both ServiceConnection
 * objects are shared by every server bean and every caller.
 */
public class MultiDeviceServer {
    /**
     * A missing status extra reads as -1, which matches no case in handleCommand and is logged as
     * an error.
     */
    private static final int DEFAULT_STATUS = -1;

    private static final String LOG_PREFIX = "ins:SerMan:";

    private static final String PROVIDER_AUTHORITY = "com.hihonor.iconnect.provider.IConnectInitStateProvider";

    private static final String METHOD_GET_SWITCH_STATUS = "getSwitchStatus";

    private static final String KEY_STATUS = "status";

    /**
     * With the limit in connectIConnectServer, a switch that stays off is read three times, at
     * counts 0, 1 and 2, with 500 ms between reads. The fourth connectServer call sees a count of
     * 3, resets it and reports failure, roughly 1500 ms after the first attempt.
     */
    private static final long RETRY_DELAY_MS = 500;

    private static MultiDeviceServer instance = null;

    /**
     * Guards bean changes made by the binder callbacks and by the connect, register and unregister
     * paths. Java monitors are re-entrant, so listener callbacks that run inside
     * handleServiceConnected can call methods that lock it again.
     */
    private final Object lock = new Object();

    private AccInstallBeanManager beanManager;

    /**
     * A single counter for all switch-gated connection attempts, not one per bean. onSwitchChecked
     * resets it on success and connectIConnectServer resets it when the limit is passed.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Used for ordinary servers and for the switch-gated server. It passes itself to the
     * disconnect handler so that any unbind releases the same connection object that was bound.
     */
    private ServiceConnection defaultConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            handleServiceConnected(componentName, iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            handleServiceDisconnected(componentName, defaultConnection);
        }
    };

    /**
     * Bound only when the bean's server mac equals the fixed system-server package name. A
     * separate object lets unbindService drop that binding without touching the ones made through
     * defaultConnection.
     */
    private ServiceConnection systemServerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            handleServiceConnected(componentName, iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            handleServiceDisconnected(componentName, systemServerConnection);
        }
    };

    private MultiDeviceServer() {
        beanManager = AccInstallBeanManager.getInstance();
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "MultiClientManager construction.");
    }

    /**
     * Synchronized on the class so concurrent first callers still get a single instance.
     */
    public static synchronized MultiDeviceServer getInstance() {
        if (instance == null) {
            instance = new MultiDeviceServer();
        }

        return instance;
    }

    /**
     * Status 0 starts a connect or install flow and status 2 starts a disconnect flow. An
     * AccInstallException from either path, such as an unknown server address, is logged here and
     * not passed on to the caller.
     */
    public void handleCommand(@NonNull Context context, @NonNull Intent intent) {
        int status = IntentExtras.getSafeIntExtra(intent, KEY_STATUS, DEFAULT_STATUS);
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "handleCommand status is:" + status);
        switch (status) {
            case 0:
                try {
                    handleConnectStartCommand(context, intent);
                } catch (AccInstallException exception) {
                    LogUtil.logError("ACC_OUC", LOG_PREFIX + "handleCommand status["
                            + status + "] error." + exception.getMessage());
                }

                break;
            case 2:
                try {
                    handleDisconnectCommand(context, intent);
                } catch (AccInstallException exception) {
                    LogUtil.logError("ACC_OUC", LOG_PREFIX + "handleCommand status["
                            + status + "] error." + exception.getMessage());
                }

                break;
            default:
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "handleCommand status is error:" + status);
                break;
        }
    }

    /**
     * Returns false only for an empty address or an address with no server bean. It returns true
     * even when registerByServerBean registers nothing because no device is REGISTER or the server
     * is not connected.
     */
    public boolean registerServerListener(String address) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + " registerListener input parameter is null.");
            return false;
        }

        try {
            AccInstallMultiServerBean serverBean = beanManager.getServerBeanByAddress(address);
            registerByServerBean(serverBean);
        } catch (AccInstallException exception) {
            return false;
        }

        return true;
    }

    /**
     * Rejects an empty address, a null bundle or an address with no server bean before sending
     * anything. Otherwise the result comes from sendFilterInternal.
     */
    public boolean sendFilter(String address, Bundle bundle, boolean isLast) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + " sendFilterInternal input parameter is null.");
            return false;
        }

        if (bundle == null) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + " sendFilterInternal input parameter bundle is null.");
            return false;
        }

        AccInstallMultiServerBean serverBean;
        try {
            serverBean = beanManager.getServerBeanByAddress(address);
        } catch (AccInstallException exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "accessoryMessageFilter serverBean is null.");
            return false;
        }

        return sendFilterInternal(address, bundle, isLast, serverBean);
    }

    /**
     * The address is used twice: it selects the server bean, and it is copied into the bundle as
     * the target device for the remote operation.
     */
    public boolean setConditionForOuc(String address, ArrayList<String> param, boolean isLast) {
        Bundle bundle = new Bundle();
        bundle.putString("operation", "set_condition_for_ouc");
        bundle.putString("device_address", address);
        bundle.putStringArrayList("string_list", param);
        return sendFilter(address, bundle, isLast);
    }

    /**
     * A true result only means the server bean was found. unRegisterByServerBean may still skip
     * the remote call when some device is REGISTER or the server is not connected.
     */
    public boolean unRegisterListener(String address) {
        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + " unRegisterListener input parameter is null.");
            return false;
        }

        try {
            AccInstallMultiServerBean serverBean = beanManager.getServerBeanByAddress(address);
            unRegisterByServerBean(serverBean);
        } catch (AccInstallException exception) {
            return false;
        }

        return true;
    }

    /**
     * Returns the bean only when its status is CONNECTION_SUCCEEDED. An unknown address throws,
     * after starting a connect when isNeedConnected is set. A known but unconnected server also
     * throws, but first starts a bind and listener registration, so the caller has to ask again
     * later. Each call made while the server is not connected starts another bind attempt.
     */
    public AccInstallMultiServerBean getServerBean(@NonNull String address, boolean isNeedConnected) throws AccInstallException {
        AccInstallMultiServerBean serverBean;
        try {
            serverBean = beanManager.getServerBeanByAddress(address);
        } catch (AccInstallException exception) {
            if (isNeedConnected) {
                connectAndGetDeviceInfo(address);
            }
            throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_SERVER_NULL);
        }

        if (AccInstallServiceStatus.CONNECTION_SUCCEEDED.equals(serverBean.getServerStatus())) {
            return serverBean;
        }

        synchronized (lock) {
            connectServerRegisterListener(serverBean);
        }

        throw new AccInstallException(AccInstallException.AccessoryExceptionType.ACCESSORY_SERVER_NULL);
    }

    /**
     * The true flag lets the bean manager create a state machine when none exists for this
     * address.
     */
    public Optional<AccInstallStateMachine> getOrCreateStateMachine(@NonNull String mac) {
        return beanManager.getStateMachineByAddress(mac, true);
    }

    /**
     * The false flag only looks one up, so the result is empty when no state machine was created
     * earlier.
     */
    public Optional<AccInstallStateMachine> findStateMachine(@NonNull String address) {
        return beanManager.getStateMachineByAddress(address, false);
    }

    public Optional<AccInstallMultiDeviceBean> getDeviceBean(@NonNull String address) {
        return getDeviceBean(address, true);
    }

    /**
     * getServerBean works here only as a connected-or-throw check; its return value is ignored.
     * Any AccInstallException, from that check or from the device lookup, becomes an empty
     * Optional.
     */
    public Optional<AccInstallMultiDeviceBean> getDeviceBean(@NonNull String address, boolean isNeedConnected) {
        try {
            getServerBean(address, isNeedConnected);
            return Optional.of(beanManager.getAccessoryDeviceBeanByAddress(address));
        } catch (AccInstallException exception) {
            return Optional.empty();
        }
    }

    public void getAccessoryDeviceInfo(Context context, String address, int type, GetDeviceInfoCallback getDeviceInfoCallback) {
        // A true result means the request was rejected; the callback has already been answered
        // where one exists.
        if (validateDeviceInfoRequest(context, address, getDeviceInfoCallback)) {
            return;
        }

        AccInstallMultiServerBean serverBean = beanManager.getOrCreateServerBean(context, address, type);
        if (serverBean == null) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "getAccessoryDeviceInfo An unknown error occurs.");
            getDeviceInfoCallback.reportDeviceInfo(null);
            return;
        }

        // For an unconnected server the answer comes asynchronously. After the bind succeeds, the
        // listener is registered with isNeedRegister set to true, and a failed registration
        // reports null. A failed bind also reports null through onConnectFailed.
        if (!AccInstallServiceStatus.CONNECTION_SUCCEEDED.equals(serverBean.getServerStatus())) {
            serverBean = beanManager.getOrCreateServerBean(context, address, type);
            if (serverBean == null) {
                return;
            }

            connectServerRegisterAndGetDeviceInfo(serverBean, address, getDeviceInfoCallback, true);
            return;
        }


        // A connected bean can still lack a connector, and that case answers null.
        AccessoryDevice connector = serverBean.getConnector();
        if (connector == null) {
            getDeviceInfoCallback.reportDeviceInfo(null);
            return;
        }

        try {
            // When already connected, the device info is fetched synchronously on the caller's
            // thread. An empty result or an exception falls through to the null report below.
            Optional<AccInstallMultiDeviceBean> multiDeviceBeanDeviceBean = beanManager.getDeviceInfo(serverBean, address, connector);
            if (multiDeviceBeanDeviceBean.isPresent()) {
                getDeviceInfoCallback.reportDeviceInfo(multiDeviceBeanDeviceBean.get().getAccessoryInfo());
                return;
            }
        } catch (AccInstallException exception) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "getAccessoryDeviceInfo:" + exception.getMessage());
        }

        getDeviceInfoCallback.reportDeviceInfo(null);
    }

    /**
     * Returns the connector only when it is already present. Otherwise it starts a connection and
     * returns empty. An unknown address goes through connectAndGetDeviceInfo, which may create a
     * bean. A known bean with no connector is rebound under the lock.
     */
    public Optional<AccessoryDevice> getAccessoryDevice(String address) {
        AccInstallMultiServerBean serverBean = null;
        try {
            serverBean = beanManager.getServerBeanByAddress(address);
        } catch (AccInstallException exception) {
            connectAndGetDeviceInfo(address);
            return Optional.empty();
        }
        if (serverBean == null) {
            connectAndGetDeviceInfo(address);
            return Optional.empty();
        }
        AccessoryDevice connector = serverBean.getConnector();
        if (connector == null) {
            synchronized (lock) {
                connectServerRegisterListener(serverBean);
            }
            return Optional.empty();
        }

        return Optional.of(connector);
    }

    /**
     * Calls the provider method through ContentResolver.call and returns true only when the
     * returned bundle holds the status key set to true. A null bundle, a missing key, an unknown
     * authority or denied access, which the resolver reports as the two caught exceptions, all
     * read as off.
     */
    private static boolean readSwitchStatus(Context context) {
        try {
            Bundle bundle = context.getContentResolver().call(
                    Uri.parse("content://" + PROVIDER_AUTHORITY),
                    METHOD_GET_SWITCH_STATUS,
                    null,
                    null
            );
            if (bundle != null && bundle.containsKey(KEY_STATUS)) {
                boolean switchStatus = bundle.getBoolean(KEY_STATUS);
                LogUtil.logInfo("ACC_OUC", "getSwitchStatus switchStatus : " + switchStatus);
                return switchStatus;
            }
        } catch (IllegalArgumentException exception) {
            LogUtil.logError("ACC_OUC", "argumentException");
            return false;
        } catch (SecurityException exception) {
            LogUtil.logError("ACC_OUC", "securityException");
            return false;
        }
        return false;
    }

    /**
     * Runs only for two fixed package names, and only when the component, the bean and its context
     * are all present. For those packages the binding is released on disconnect, so the platform
     * will not bring the connection back by itself. A later request must bind again through
     * connectServer.
     */
    private void unbindServiceIfNeeded(ComponentName componentName, AccInstallMultiServerBean serverBean, ServiceConnection connection) {
        if (componentName == null || serverBean == null || serverBean.getContext() == null) {
            return;
        }
        if ("com.hihonor.hnbluetoothpencilmanager".equals(componentName.getPackageName())
                || "com.hihonor.systemserver".equals(componentName.getPackageName())) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX + "The value of bindServiceFlags "
                    + "is 1. If the server is killed, the client does not proactively connect to the server.");
            serverBean.getContext().unbindService(connection);
        }
    }

    /**
     * Ignored when the intent sets support_ota to false; a missing extra counts as true. Only
     * message id 2314 (install) and 263 (search) go on. An unknown server address throws from
     * getServerBeanByAddress, and handleCommand logs it.
     */
    private void handleConnectStartCommand(@NonNull Context context, @NonNull Intent intent) throws AccInstallException {
        if (!IntentExtras.getSafeBooleanExtra(intent, "support_ota", true)) {
            LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "handleConnectStartCommand supportOta is false.");
            return;
        }
        short messageId = beanManager.getServiceCommandMessageId(intent);
        boolean goInstall = messageId == 2314;
        // The log prints both accepted ids in hex, so they show as 107 and 90a.
        if (messageId != 263 && !goInstall) {
            String errorMsg = "getDeviceInfoFromIntent MessageId is " + messageId + " not "
                    + Integer.toHexString(263) + " and "
                    + Integer.toHexString(2314);
            LogUtil.logError("ACC_OUC", LOG_PREFIX + errorMsg);
            return;
        }

        String address = beanManager.handleConnectData(context, intent);
        AccInstallMultiServerBean serverBean = beanManager.getServerBeanByAddress(address);
        // CONNECTING is treated like connected. In that state the connector may not be set yet, in
        // which case getAccessoryInfo is empty and the command ends at the check below.
        if (AccInstallServiceStatus.CONNECTION_SUCCEEDED == serverBean.getServerStatus()
                || AccInstallServiceStatus.CONNECTING == serverBean.getServerStatus()) {
            Optional<AccessoryInfo> optionalAccessoryInfo = getAccessoryInfo(serverBean, address);
            if (!optionalAccessoryInfo.isPresent()) {
                LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "handleConnectStartCommand optionalAccessoryInfo is empty.");
                return;
            }

            // A true result from the bean manager stops the command here, before any install or
            // search starts.
            if (beanManager.handleInstallRunning(intent, optionalAccessoryInfo.get())) {
                LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "handleConnectStartCommand handleInstallFromIntent is running.");
                return;
            }

            if (goInstall) {
                AccInstallManager.getInstance().goInstallPackage(optionalAccessoryInfo.get(), true);
            } else {
                AccInstallManager.getInstance().searchPackage(optionalAccessoryInfo.get(), true);
            }
            return;
        }


        // Binds first, then acts once device info arrives. isNeedRegister equals goInstall, so a
        // search (263) still fetches device info when registration was skipped or failed, while an
        // install (2314) gets null. The DefaultImpl then passes that null to handleInstallRunning.
        synchronized (lock) {
            connectServerRegisterAndGetDeviceInfo(serverBean, address, new GetDeviceInfoCallback(new AccGetDeviceInfoCallback.DefaultImpl() {
                @Override
                public void onDeviceInfo(AccessoryInfo accessoryInfo) throws RemoteException {
                    if (beanManager.handleInstallRunning(intent, accessoryInfo)) {
                        LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "handleConnectStartCommand  handleInstallFromIntent is running.");
                        return;
                    }

                    if (goInstall) {
                        AccInstallManager.getInstance().goInstallPackage(accessoryInfo, true);
                    } else {
                        AccInstallManager.getInstance().searchPackage(accessoryInfo, true);
                    }
                }
            }), goInstall);
        }
    }

    /**
     * Returns true when the caller must stop. A null callback is checked first because there is
     * nothing to report to; the other failures report null through it.
     */
    private boolean validateDeviceInfoRequest(Context context, String address, GetDeviceInfoCallback callback) {
        if (callback == null) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX + " getAccessoryDeviceInfo input parameter callback is null.");
            return true;
        }

        if (AccessoryOucUtils.isEmpty(address)) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX + " getAccessoryDeviceInfo input parameter address is null.");
            callback.reportDeviceInfo(null);
            return true;
        }

        if (context == null) {
            LogUtil.logWarn("ACC_OUC", LOG_PREFIX + " getAccessoryDeviceInfo input parameter context is null.");
            callback.reportDeviceInfo(null);
            return true;
        }

        return false;
    }

    /**
     * Sends a one-item condition list. A connected server unpairs at once with isLast set, which
     * also marks the device UN_REGISTER. Otherwise it binds first and unpairs in onConnected with
     * isLast false. A failed bind calls an empty onConnectFailed, so no unpair happens then.
     */
    private void handleDisconnectCommand(@NonNull Context context, @NonNull Intent intent) throws AccInstallException {
        String address = beanManager.handleDisconnectData(context, intent);
        AccInstallMultiServerBean serverBean = beanManager.getServerBeanByAddress(address);
        final ArrayList<String> dataList = new ArrayList<>();
        dataList.add("Y 107");

        if (AccInstallServiceStatus.CONNECTION_SUCCEEDED == serverBean.getServerStatus()) {
            unPairAccessoryDevice(address, dataList, true);
        } else {
            connectServerCommonOperation(address, serverBean, dataList);
        }
    }

    /**
     * Returns true when no device in the bean's map is REGISTER, which includes an empty map.
     */
    private boolean isAllDeviceUnRegistered(@NonNull AccInstallMultiServerBean serverBean) {
        for (Map.Entry<String, AccInstallMultiDeviceBean> entry : serverBean.getDevices().entrySet()) {
            if (entry.getValue().getDeviceStatus() == AccInstallDeviceStatus.REGISTER) {
                return false;
            }
        }

        return true;
    }

    /**
     * Used when a lookup finds no server bean. It may create one and then binds with
     * isNeedRegister set to true. The fetched info is only logged, and a null bean from the bean
     * manager does nothing.
     */
    private void connectAndGetDeviceInfo(@NonNull String address) {
        AccInstallMultiServerBean serverBean = beanManager.getOrCreateServerBeanByAddress(address);
        if (serverBean != null) {
            connectServerRegisterAndGetDeviceInfo(serverBean, address, new GetDeviceInfoCallback(new AccGetDeviceInfoCallback.DefaultImpl() {
                @Override
                public void onDeviceInfo(AccessoryInfo accessoryInfo) throws RemoteException {
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "getDeviceInfo " + accessoryInfo);
                }
            }), true);
            return;
        }
    }

    /**
     * Marks the given address UN_REGISTER and returns whether the caller should unregister the
     * whole server listener. The result turns false when any other device is still REGISTER, and
     * true otherwise, including when no other device exists.
     */
    private boolean unRegisterDeviceAndCheckOthers(String address, AccInstallMultiServerBean serverBean) {
        boolean isAllDeviceUnRegisted = true;
        for (Map.Entry<String, AccInstallMultiDeviceBean> entry : serverBean.getDevices().entrySet()) {
            if (address.equals(entry.getKey())) {
                entry.getValue().setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
            } else {
                if (entry.getValue().getDeviceStatus() == AccInstallDeviceStatus.REGISTER) {
                    isAllDeviceUnRegisted = false;
                }
            }
        }

        return isAllDeviceUnRegisted;
    }

    /**
     * Checks the server-level registration status, not the per-device statuses in getDevices.
     */
    private boolean isListenerRegistered(@NonNull AccInstallMultiServerBean serverBean) {
        if (AccInstallDeviceStatus.REGISTER.equals(serverBean.getDeviceStatus())) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "isRegisterListener already registered.");
            return true;
        }

        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "isRegisterListener not registered.");
        return false;
    }

    /**
     * Gives the task lambda in connectIConnectServer a boxed Boolean and a throws clause. The read
     * itself is still readSwitchStatus.
     */
    private static Boolean readSwitchStatusAsync(Context context) throws Exception {
        return readSwitchStatus(context);
    }

    /**
     * Increments before reconnecting so connectIConnectServer sees how many reads have already
     * come back off.
     */
    private void retryConnect(ServerListener listener, AccInstallMultiServerBean serverBean) {
        retryCount.incrementAndGet();
        connectServer(listener, serverBean);
    }

    /**
     * Switch on: the counter resets, the intent gets its action added and is bound through
     * defaultConnection, and a false bindService result fails the listener at once. Switch off: a
     * retry is posted after RETRY_DELAY_MS.
     */
    private void onSwitchChecked(Intent intent, Context context, ServerListener listener, AccInstallMultiServerBean serverBean, Boolean switchStatus) {
        if (switchStatus) {
            retryCount.set(0);
            intent.setAction("com.hihonor.ouc.accessory");
            if (!context.bindService(intent, defaultConnection, Context.BIND_AUTO_CREATE)) {
                listener.onConnectFailed();
            }
        } else {
            ThreadPoolManager.getInstance().postDelayed(() -> retryConnect(listener, serverBean), RETRY_DELAY_MS);
        }
    }

    /**
     * Passes only the address to the message receiver.
     */
    private static void notifyDeviceDisconnect(AccessoryMessageReceiver receiver, String address, AccInstallMultiDeviceBean deviceBean) {
        receiver.onDeviceDisconnect(address);
    }

    /**
     * Rejects any component that fails isBoundServiceCorrect, then finds the bean by component.
     * The status and connector are set before the listener runs, because follow-ups such as
     * registerListener and getAccessoryInfo read the connector. The listener runs while the lock
     * is held.
     */
    private void handleServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (lock) {
            LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "onServiceConnected componentName:" + componentName);
            if (!AccessoryOucUtils.isBoundServiceCorrect(componentName)) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "onServiceConnected bound service error.");
                return;
            }
            AccInstallMultiServerBean serverBean;
            try {
                serverBean = beanManager.getServerBeanByComponent(componentName);
            } catch (AccInstallException exception) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + " onServiceConnected getAccInstallMultiServerBean is null.");
                return;
            }

            serverBean.setServerStatus(AccInstallServiceStatus.CONNECTION_SUCCEEDED);
            serverBean.setConnector(AccessoryDevice.AccessoryDeviceStub.asInterface(iBinder));
            ServerListener listener = serverBean.getListener();
            if (listener != null) {
                LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "onServiceConnected connectionListener.");
                listener.onConnected();
            } else {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "onServiceConnected iConnectConnectionListener is null. PackageName="
                        + componentName.getPackageName());
            }
        }
    }

    /**
     * A null component or an unknown bean is ignored. The order is unbind where needed, then tell
     * the receiver about every device address of this server, then mark the bean failed and
     * unregistered and clear its connector. After that, later lookups see it as unconnected and
     * bind again.
     */
    private void handleServiceDisconnected(ComponentName componentName, ServiceConnection connection) {
        synchronized (lock) {
            LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "onServiceDisconnected");
            if (componentName == null) {
                return;
            }

            AccInstallMultiServerBean serverBean;
            try {
                serverBean = beanManager.getServerBeanByComponent(componentName);
            } catch (AccInstallException e) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + " onServiceDisconnected getAccInstallMultiServerBean is null.");
                return;
            }
            unbindServiceIfNeeded(componentName, serverBean, connection);
            AccessoryMessageReceiver receiver = AccessoryMessageReceiver.getInstance();
            serverBean.getDevices().forEach((address, deviceBean) -> notifyDeviceDisconnect(receiver, address, deviceBean));
            serverBean.setServerStatus(AccInstallServiceStatus.CONNECTION_FAILED);
            serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
            serverBean.setConnector(null);
        }
    }

    /**
     * Registers only when at least one device is REGISTER and the server is connected. Otherwise
     * nothing happens and no connection is started.
     */
    private void registerByServerBean(AccInstallMultiServerBean serverBean) {
        if (isAllDeviceUnRegistered(serverBean)) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "registerByServerBean isAllDeviceUnRegisted[true].");
            return;
        }

        if (serverBean.getServerStatus() != AccInstallServiceStatus.CONNECTION_SUCCEEDED) {
            return;
        }

        synchronized (lock) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "registerByServerBean registerListener.");
            registerListener(serverBean, false);
        }
    }

    /**
     * An existing registration returns early without any change. Every other outcome ends with a
     * status set: REGISTER only when the remote registerDeviceListener returns true, and
     * UN_REGISTER for a missing connector, for no device needing it, for a false return or for any
     * exception. A true isNeedRegister bypasses the no-REGISTER-device check.
     */
    private void registerListener(@NonNull AccInstallMultiServerBean serverBean, boolean isNeedRegister) {
        AccessoryDevice accessoryDevice;
        try {
            if (isListenerRegistered(serverBean)) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener already registered.");
                return;
            }

            accessoryDevice = serverBean.getConnector();

            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "registerListener:" + accessoryDevice);
            if (accessoryDevice == null) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener oucAccessoryServer not instantiated.");
                serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
                return;
            }

            if (!isNeedRegister && isAllDeviceUnRegistered(serverBean)) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener no device need to register.");
                serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
                return;
            }

            // Registers with a fixed package name and the value 1, together with this server's
            // service info.
            if (accessoryDevice.registerDeviceListener("com.hihonor.ouc",
                    1,
                    serverBean.getServiceInfo())) {
                LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "registerListener return true.");
                serverBean.setDeviceStatus(AccInstallDeviceStatus.REGISTER);
            } else {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener return false.");
                serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
            }
        } catch (RemoteException exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener error, error=" + exception.getLocalizedMessage());
            serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
        } catch (Exception exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "An unknown exception occurs in the external system: aidl registerListener");
            serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
        }
    }

    /**
     * Reports to the callback exactly once. The report is null when a required registration
     * failed. Otherwise the device info is fetched even if an optional registration did not
     * happen, and reported or null when absent.
     */
    private void registerListenerAndGetDeviceInfo(AccInstallMultiServerBean serverBean, GetDeviceInfoCallback getDeviceInfoCallback, String address, boolean isNeedRegister) {
        registerListener(serverBean, isNeedRegister);
        boolean registerSuccess = isListenerRegistered(serverBean);
        if (!registerSuccess) {
            if (isNeedRegister) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListenerAndGetDeviceInfo registerSuccess=" + false);
                getDeviceInfoCallback.reportDeviceInfo(null);
                return;
            }
        }
        Optional<AccessoryInfo> optionalAccessoryInfo = getAccessoryInfo(serverBean, address);
        getDeviceInfoCallback.reportDeviceInfo(optionalAccessoryInfo.orElse(null));
    }

    /**
     * The bean manager clears the device whatever the remote result, which is only logged.
     */
    private void unPairAccessoryDevice(String address, ArrayList<String> dataList, boolean isLast) {
        boolean result = setConditionForOuc(address, dataList, isLast);
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "unPairAccessoryDevice result is " + result);
        beanManager.unPairAccessoryDevice(address);
    }

    /**
     * The mirror of registerByServerBean: it acts only when no device is still REGISTER and the
     * server is connected.
     */
    private void unRegisterByServerBean(AccInstallMultiServerBean serverBean) {
        if (!isAllDeviceUnRegistered(serverBean)) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "unRegisterByServerBean isAllDeviceUnRegisted[false].");
            return;
        }

        if (serverBean.getServerStatus() != AccInstallServiceStatus.CONNECTION_SUCCEEDED) {
            return;
        }

        synchronized (lock) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "unRegisterByServerBean unregisterListener.");
            unRegisterServerListener(serverBean);
        }
    }

    /**
     * Every path leaves the server at UN_REGISTER, including a missing connector and a remote call
     * that throws. The remote side is reached through checkDevice with the same package name and
     * value 1 used for registration.
     */
    private void unRegisterServerListener(@NonNull AccInstallMultiServerBean serverBean) {
        AccessoryDevice accessoryDevice;
        try {
            accessoryDevice = serverBean.getConnector();

            if (accessoryDevice == null) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener oucAccessoryServer not instantiated.");
                serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
                return;
            }

            accessoryDevice.checkDevice("com.hihonor.ouc", 1);
            serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
            return;
        } catch (RemoteException exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener error, error=" + exception.getLocalizedMessage());
        } catch (Exception exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "An unknown exception occurs in the external system: aidl unRegisterListener");
        }
        serverBean.setDeviceStatus(AccInstallDeviceStatus.UN_REGISTER);
    }

    /**
     * Runs the command on the connector. With isLast set, this address is marked UN_REGISTER
     * before the result is checked, so even a null result still unregisters it. The whole server
     * listener is dropped when no other device is REGISTER. The result is false for a null bundle,
     * a missing result key, a missing connector or any exception.
     */
    private boolean sendFilterInternal(String address, Bundle commandBundle, boolean isLast, AccInstallMultiServerBean serverBean) {
        try {
            AccessoryDevice accessoryDevice = serverBean.getConnector();
            if (accessoryDevice != null) {
                Bundle resultBundle = accessoryDevice.execute(address, commandBundle);
                if (isLast) {
                    if (unRegisterDeviceAndCheckOthers(address, serverBean)) {
                        unRegisterListener(address);
                    }
                }

                if (resultBundle == null) {
                    return false;
                }

                return resultBundle.getBoolean("result", false);
            }

            LogUtil.logError("ACC_OUC", LOG_PREFIX + "sendFilterInternal oucAccessoryServer not instantiated.");
            return false;
        } catch (RemoteException exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "sendFilterInternal error, error=" + exception.getLocalizedMessage());
        } catch (Exception exception) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "An unknown exception occurs in the external system: aidl commonOperation");
        }

        return false;
    }

    /**
     * A null context fails the listener synchronously. There are three routes. A server mac equal
     * to the system-server package name binds through systemServerConnection. A second fixed name
     * goes through the switch-gated path. Any other binds through defaultConnection. A false
     * bindService result fails the listener at once.
     */
    private void connectServer(@NonNull ServerListener listener, @NonNull AccInstallMultiServerBean serverBean) {
        boolean isBind;
        Intent intent = new Intent();
        Context context = serverBean.getContext();
        if (context == null) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "connect serverBean context is null.");
            listener.onConnectFailed();
            return;
        }

        ComponentName componentName = serverBean.getComponentName();
        if (componentName != null) {
            LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "connect componentName:" + componentName);
        }

        intent.setComponent(serverBean.getComponentName());
        // Stored before binding because handleServiceConnected reads the listener from the bean
        // when the connection arrives.
        serverBean.setListener(listener);
        if ("com.hihonor.systemserver".equals(serverBean.getServerMac())) {
            isBind = context.bindService(intent, systemServerConnection, Context.BIND_AUTO_CREATE);
            if (!isBind) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "error cannot bind to " + serverBean.getComponentName());
                listener.onConnectFailed();
            }
            return;
        }

        if ("com.hihonor.iconnect".equals(serverBean.getServerMac())) {
            connectIConnectServer(listener, serverBean, intent, context);
        } else {
            isBind = context.bindService(intent, defaultConnection, Context.BIND_AUTO_CREATE);
            if (!isBind) {
                LogUtil.logError("ACC_OUC", LOG_PREFIX + "error cannot bind to " + serverBean.getComponentName());
                listener.onConnectFailed();
            }
        }
    }

    /**
     * Unpairing happens only after a successful bind; a failed bind is ignored.
     */
    private void connectServerCommonOperation(String address, AccInstallMultiServerBean serverBean, ArrayList<String> dataList) {
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "connectServerCommonOperationTo not bound start.");
        connectServer(new ServerListener() {
            @Override
            public void onConnected() {
                unPairAccessoryDevice(address, dataList, false);
            }

            @Override
            public void onConnectFailed() {
            }
        }, serverBean);
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "connectServerCommonOperationTo not bound end.");
    }

    /**
     * Unlike connectServerRegisterListener, this does not set CONNECTING first. The callback is
     * answered with null when binding fails, and through registerListenerAndGetDeviceInfo after it
     * succeeds.
     */
    private void connectServerRegisterAndGetDeviceInfo(AccInstallMultiServerBean serverBean, String address,
                                                       GetDeviceInfoCallback getDeviceInfoCallback, boolean isNeedRegister) {
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "connectServerRegisterAndGetDeviceInfo not bound start.");
        connectServer(new ServerListener() {
            @Override
            public void onConnected() {
                registerListenerAndGetDeviceInfo(serverBean, getDeviceInfoCallback, address, isNeedRegister);
            }

            @Override
            public void onConnectFailed() {
                getDeviceInfoCallback.reportDeviceInfo(null);
            }
        }, serverBean);
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "connectServerRegisterAndSendServiceCommand not bound end.");
    }

    /**
     * The status stays CONNECTING until onServiceConnected sets CONNECTION_SUCCEEDED or
     * onServiceDisconnected sets CONNECTION_FAILED. A bind that fails leaves it at CONNECTING
     * because onConnectFailed does nothing.
     */
    private void connectServerRegisterListener(@NonNull AccInstallMultiServerBean serverBean) {
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "connectServerRegisterListenerTo not bound start.");
        serverBean.setServerStatus(AccInstallServiceStatus.CONNECTING);
        connectServer(new ServerListener() {
            @Override
            public void onConnected() {
                registerListener(serverBean, false);
            }

            @Override
            public void onConnectFailed() {

            }
        }, serverBean);
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "connectServerRegisterListenerTo not bound end.");
    }

    /**
     * A count above 2 resets the counter and fails the listener, which ends the retry loop begun
     * in onSwitchChecked. Otherwise the provider switch is read as a pool task, and its result
     * goes to onSwitchChecked.
     */
    private void connectIConnectServer(@NonNull ServerListener listener, AccInstallMultiServerBean serverBean, Intent intent, Context context) {
        if (retryCount.get() > 2) {
            retryCount.set(0);
            listener.onConnectFailed();
            return;
        }

        ThreadPoolManager.getInstance().submitWithCallback(
                () -> readSwitchStatusAsync(context),
                (switchStatus) -> {
                    onSwitchChecked(intent, context, listener, serverBean, switchStatus);
                }
        );
    }

    /**
     * Returns empty when there is no connector, when the bean manager returns no device bean or
     * throws, or when the device bean holds no info.
     */
    private Optional<AccessoryInfo> getAccessoryInfo(AccInstallMultiServerBean serverBean, String address) {
        AccessoryDevice connector = serverBean.getConnector();
        if (connector != null) {
            try {
                Optional<AccInstallMultiDeviceBean> multiDeviceBeanDeviceBean = beanManager.getDeviceInfo(serverBean, address, connector);
                if (multiDeviceBeanDeviceBean.isPresent()) {
                    return Optional.ofNullable(multiDeviceBeanDeviceBean.get().getAccessoryInfo());
                }
            } catch (AccInstallException exception) {
                LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "getAccessoryDeviceInfo:" + exception.getMessage());
            }
        } else {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "registerListener registerListenerAndGetDeviceInfo not instantiated.");
        }

        return Optional.empty();
    }

}
