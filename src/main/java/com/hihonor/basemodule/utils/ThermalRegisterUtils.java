/*
 * Keeps one process-wide registration for thermal-level callbacks from a system SDK service and
 * passes each level to the registered listeners on the main thread. init stores the listener and
 * application, then checkSdkService looks the service up. Lookups repeat through a main-looper
 * Handler every 5 seconds until the service appears or the retry count passes MAX_RETRY. Once
 * found, ThermalCallback is linked to the service's death and registered as a Binder, and each
 * incoming transaction posts MSG_THERMAL_LEVEL. If the service dies, state is reset and lookups
 * start again from retry 1.
 */
package com.hihonor.basemodule.utils;

import android.app.Application;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.iaware.IAwareSdkEx;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.basemodule.log.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * 温度回调注册工具
 *
 */
public class ThermalRegisterUtils {
    /**
     * 重试次数
     */
    private static final int MAX_RETRY = 3;

    /**
     * Handler message that re-runs checkSdkService with the retry number carried in arg1.
     */
    private static final int MSG_CHECK_SERVICE = 101;

    /**
     * Handler message that carries a new thermal level in arg1 to notifyListeners.
     */
    private static final int MSG_THERMAL_LEVEL = 102;

    private static final int RETRY_INTERVAL_MS = 5000;

    /**
     * Level held before any callback arrives and after the service dies.
     */
    private static final int NO_LEVEL = -1;

    /**
     * Set by init and read by registerThermalCallback for the package name, so registration
     * depends on an earlier init call.
     */
    private static Application appContext;

    private static volatile ThermalRegisterUtils instance;

    /** 当前温度 */
    private volatile int thermalLevel = NO_LEVEL;

    /** 是否已经注册 */
    private volatile boolean registered;

    /**
     * Bound to the main looper, so retries and listener notifications run on the main thread.
     */
    private ThermalCheckHandler handler;

    private ThermalCallback callback;

    /**
     * Listeners are keyed by hashCode, so a second listener with an equal hashCode replaces the
     * first. Removal by any object with that hashCode drops the entry. The concurrent map lets
     * init and unregister run while notifyListeners iterates.
     */
    private ConcurrentHashMap<Integer, IntCallback> listeners = new ConcurrentHashMap<>();

    private ThermalRegisterUtils() {
        handler = new ThermalCheckHandler(Looper.getMainLooper());
    }

    private boolean addListener(IntCallback listener) {
        if (listener == null) {
            return false;
        }
        listeners.put(listener.hashCode(), listener);
        return true;
    }

    /**
     * 检查sdkService状态
     *
     * @param retryTime
     *            重试次数
     */
    private void checkSdkService(int retryTime) {
        // registered becomes true only when the first thermal transaction arrives, not when
        // registration is sent, so a second init before then registers the callback again.
        if (registered) {
            LogUtil.logWarn("HnUpdateService", "checkSdkService："
                    + "Temperature listening has been registered");
            return;
        }
        // Trace from init: lookups run with retryTime 0, 1, 2 and 3, 5 seconds apart. The call
        // with 4 stops here, about 20 seconds after the first lookup.
        if (retryTime > MAX_RETRY) {
            LogUtil.logError("HnUpdateService", "checkSdkService: retryTime = " + retryTime);
            return;
        }
        // 检查sdkService是否可用
        IBinder sdkService = ServiceManagerEx.getService("IAwareSdkService");
        LogUtil.logDebug("HnUpdateService", "checkSdkService："
                + "sdkService: " + sdkService);
        // sdk可用则注册回调，否则重新尝试
        if (sdkService != null) {
            // 注册回调
            registerThermalCallback();
        } else {
            // arg1 carries the next retry number into handleMessage.
            Message message = handler.obtainMessage(MSG_CHECK_SERVICE, retryTime + 1, 0);
            handler.sendMessageDelayed(message, RETRY_INTERVAL_MS);
        }
    }

    /**
     * 获取实例
     *
     * @return ThermalRegisterUtils实例
     */
    public static ThermalRegisterUtils getInstance() {
        synchronized (ThermalRegisterUtils.class) {
            if (instance == null) {
                synchronized (ThermalRegisterUtils.class) {
                    if (instance == null) {
                        LogUtil.logInfo("HnUpdateService",
                                "ThermalRegisterUtils: instance is null, create it.");
                        instance = new ThermalRegisterUtils();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Entries arrive as raw Map.Entry values and are cast back to IntCallback before onChanged
     * receives the level.
     */
    private static void notifyListener(int level, Map.Entry entry) {
        IntCallback value = (IntCallback) entry.getValue();
        if (value != null) {
            value.onChanged(level);
        }
    }

    private void notifyListeners(int level) {
        Stream<Map.Entry<Integer, IntCallback>> entryStream = listeners.entrySet().stream();
        entryStream.forEach(entry -> notifyListener(level, entry));
    }

    /**
     * The callback object is created once and reused, so its sdkBinder and death link carry over
     * across repeated registrations.
     */
    private void registerThermalCallback() {
        if (callback == null) {
            callback = new ThermalCallback();
        }
        callback.linkToSdkService();
        LogUtil.logInfo("HnUpdateService", "registerThermalCallback");
        IAwareSdkEx.registerCallback(3034,
                appContext.getPackageName(), callback);
    }

    private boolean removeListener(IntCallback listener) {
        if (listener == null) {
            return false;
        }
        listeners.remove(listener.hashCode());
        return true;
    }

    /**
     * 注册监听
     *
     * @param app
     *            Application
     * @param listener
     *            实例
     */
    public void init(Application app, IntCallback listener) {
        // The listener is stored even if the service never becomes available, and each call
        // restarts the lookup from retry 0.
        addListener(listener);
        appContext = app;
        checkSdkService(0);
    }

    /**
     * 取消注销监听
     *
     * @param listener
     *            实例
     */
    public void unregister(IntCallback listener) {
        // Only removes the listener; the callback stays registered with the service.
        removeListener(listener);
    }

    /**
     * sdkService检查handler
     *
     */
    private class ThermalCheckHandler extends Handler {
        public ThermalCheckHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHECK_SERVICE) {
                checkSdkService(msg.arg1);
            } else if (msg.what == MSG_THERMAL_LEVEL) {
                notifyListeners(msg.arg1);
            } else {
                LogUtil.logWarn("HnUpdateService",
                        "ThermalCheckHandler: unknown msg: " + msg.what);
            }
        }
    }

    /**
     * sdkService回调
     *
     */
    private class ThermalCallback extends Binder implements IBinder.DeathRecipient {
        private static final String SERVICE_NAME = "IAwareSdkService";

        private static final int TRANSACT_THERMAL_LEVEL = 1;

        private static final String DESCRIPTOR = "com.hihonor.iaware.sdk.ThermalCallback";

        private IBinder sdkBinder;

        /**
         * Returns early while a binder is held, so the death link is made once per service
         * instance; binderDied clears sdkBinder so that a new link can be made.
         */
        private void linkToSdkService() {
            if (sdkBinder != null) {
                return;
            }
            try {
                sdkBinder = ServiceManagerEx.getService(SERVICE_NAME);
                if (sdkBinder != null) {
                    sdkBinder.linkToDeath(this, 0);
                } else {
                    LogUtil.logDebug("HnUpdateService", "failed to get IAwareSdkService.");
                }
            } catch (RemoteException remoteException) {
                LogUtil.logError("HnUpdateService", "RemoteException");
            }
        }

        @Override
        public void binderDied() {
            // Clearing registered lets the next checkSdkService pass its early-return check and
            // register again. The lookup restarts at retry 1, giving three more lookups (1, 2, 3).
            LogUtil.logInfo("HnUpdateService", "ThermalSDK died, retry register callback.");
            sdkBinder = null;
            thermalLevel = NO_LEVEL;
            registered = false;
            Message message = handler.obtainMessage(MSG_CHECK_SERVICE, 1, 0);
            handler.sendMessageDelayed(message, RETRY_INTERVAL_MS);
        }

        @Override
        public boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply,
                int flags) throws RemoteException {
            // Runs on a binder thread, so the level is posted to the main-thread handler rather
            // than delivered here. enforceInterface throws SecurityException when the incoming
            // interface token differs from DESCRIPTOR.
            if (code == TRANSACT_THERMAL_LEVEL) {
                registered = true;
                data.enforceInterface(DESCRIPTOR);
                thermalLevel = data.readInt();
                LogUtil.logInfo("HnUpdateService", "onThermalLevelChanged："
                        + "sTemperatureLevel: " + thermalLevel);
                if (handler != null) {
                    Message message = handler.obtainMessage(MSG_THERMAL_LEVEL, thermalLevel, 0);
                    handler.sendMessage(message);
                }
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
