/*
 * Keeps a per-process usage count for each power-kit resource type (cpu and network) in system
 * properties, and asks the power kit service to grant or release that resource for the update
 * package. Apply paths add one to this process's count and then request a timed grant. Release
 * paths subtract one and call unapply only when the total across the running update-service
 * processes is no longer positive. While the service is not yet connected, requests wait in
 * pendingCallbacks until onServiceConnected runs them. LOCK serialises count changes, powerKit
 * reassignment and the callback list, and several entry points move main-thread callers onto the
 * thread pool.
 */
package com.hihonor.basemodule.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.powerkit.HiHonorPowerKit;
import com.hihonor.android.powerkit.PowerKitConnection;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Power kit management
 */
public class PowerKitResourceManager {
    /**
     * Base time unit for the durations below; for example, a grant of 15 minutes is 15 * 60000 =
     * 900000 ms.
     */
    public static final long ONE_MINUTE_MS = 60000L;

    // Reasons passed to the power kit when applying for resources
    public static final String REASON_AUTH_UPDATE = "keepAlive update auth";
    public static final String REASON_PLUGIN_INSTALL = "Plugin install";
    public static final String REASON_CHARACTER_INSTALL = "Character install";
    public static final String REASON_RESOURCE_UPDATE = "keepAlive resource update";
    public static final String REASON_RESOURCE_UPDATE_REAPPLY = "keepAlive resource update reApply";
    /**
     * Each prefix gets "network" or "cpu" appended from getResourceType, which gives one counter
     * property per process and resource type, for example the prefix followed by "cpu".
     */
    private static final String APP_PROP_PREFIX = "mscw.tallavex.update.app_to_power_kit_";
    private static final String DUS_PROP_PREFIX = "mscw.tallavex.update.dus_to_power_kit_";
    private static final String CUS_PROP_PREFIX = "mscw.tallavex.update.cus_to_power_kit_";
    private static final String RES_TYPE_NETWORK = "network";
    private static final String RES_TYPE_CPU = "cpu";
    private static final String PUS_PROP_PREFIX = "mscw.tallavex.update.pus_to_power_kit_";
    /**
     * A grant lasts 900000 ms, and a reapply is allowed after 780000 ms, two minutes before the
     * previous grant would run out.
     */
    private static final long APPLY_DURATION_MS = 15 * ONE_MINUTE_MS;
    private static final long REAPPLY_INTERVAL_MS = 13 * ONE_MINUTE_MS;
    /**
     * Grant length of 1800000 ms, used only by applyAllForceInstall.
     */
    public static final long FORCE_INSTALL_DURATION_MS = 30 * ONE_MINUTE_MS;
    public static final String REASON_KEEP_ALIVE = "keepAlive";
    public static final String REASON_CHECK_VERSION = "check version";
    public static final String REASON_NIGHT_UPGRADE = "keepAlive night upgrade";
    public static final String REASON_COTA_FORCE_NOTIFY = "cota force install notify";
    public static final String REASON_COTA_INSTALL = "keepAlive cota install";
    public static final String REASON_HOTPATCH_INSTALL = "hotpatch install";
    public static final String REASON_REPORT = "keepAlive report";
    /**
     * Serves both as the default returned when a counter property is unset and as the value
     * written to reset both counters in initPowerKit.
     */
    public static final String ZERO_TIMES = "0";
    /**
     * The two reapply reasons are the ones applyForResourceUse excludes from the counter
     * increment.
     */
    public static final String REASON_DOWNLOAD_REAPPLY = "keepAlive download reApply";
    public static final String REASON_DOWNLOAD = "keepAlive download";
    public static final String REASON_CLEANUP = "keepAlive cleanup";
    public static final String REASON_ACCESSORY_INSTALL = "keepAlive accessory install";
    public static final String REASON_PARA_INSTALL = "keepAlive para install";
    public static final String REASON_RES_INSTALL = "keepAlive res install";
    public static final String REASON_MULTI_RES_INSTALL = "keepAlive multi res install";
    public static final String REASON_COUNTDOWN_DIALOG = "keepAlive countdown dialog";
    /**
     * Static monitor around every read-modify-write of the counter properties, the powerKit
     * reassignments and pendingCallbacks, so the get-then-set of a count is not interleaved within
     * this process.
     */
    private static final Object LOCK = new Object();

    /**
     * Created lazily in getInstance, which is synchronized on the class.
     */
    private static PowerKitResourceManager instance;

    private HiHonorPowerKit powerKit;

    /**
     * Set to true by onServiceConnected and to false by onServiceDisconnected; addPowerKitCallback
     * reads it to choose between calling now and queuing.
     */
    private boolean isConnected = false;

    /**
     * Requests waiting for the service; onServiceConnected runs and then clears them, and
     * onServiceDisconnected clears them without running them.
     */
    private ArrayList<ConnectedCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Wall-clock time of the last network apply; its starting value of 0 makes the first reapply
     * check pass, because the current time minus 0 is far above 780000.
     */
    private long lastNetworkApplyTime = 0L;

    private long lastCpuApplyTime = 0L;

    /**
     * The same listener goes to every HiHonorPowerKit.getInstance call, so connection events
     * always reach this manager's flag and queue.
     */
    private PowerKitConnectionImpl connectionListener = new PowerKitConnectionImpl();

    private PowerKitResourceManager() {
    }

    /**
     * Resets this process's cpu and network counters to "0" and then queues an unapply for each
     * type whose running-process total is not positive; because this process's own counter was
     * just zeroed, only counts held by other running update processes keep a resource held.
     */
    private void initPowerKit() {
        synchronized (LOCK) {
            setAllProperties(ZERO_TIMES);
            powerKit = HiHonorPowerKit.getInstance(UpdateServiceHelper.getApplication(),
                    connectionListener);
            // Release the network and cpu resources unless another process still counts them
            if (getAllAppliedTimes(512) <= 0) {
                // Duration and reason are passed along but handleCallResource's unapply branch
                // uses only the package and the resource type.
                addPowerKitCallback(false, 0L, REASON_CHECK_VERSION, 512);
            }
            if (getAllAppliedTimes(1) <= 0) {
                addPowerKitCallback(false, 0L, REASON_CHECK_VERSION, 1);
            }
        }
    }

    /**
     * Subtracts one from this process's counter and releases the resource only when the sum over
     * all running update processes is not positive; it does nothing when there is no Application.
     */
    private void unapplyResource(int resourceType) {
        Application context = UpdateServiceHelper.getApplication();
        if (context == null) {
            LogUtil.logInfo("HnUpdateService", "unapplyForResourceUse:context is null");
            return;
        }
        synchronized (LOCK) {
            int currentApplyTimes = getAppliedTimes(resourceType);
            currentApplyTimes--;
            setProperties(resourceType, String.valueOf(currentApplyTimes));
            // The total is read after the write, so it already includes this process's new value.
            // For example, if this process goes from 1 to 0 while another running process holds 1,
            // the total is 1 and the method returns without calling unapply.
            int allApplyTimes = getAllAppliedTimes(resourceType);
            LogUtil.logInfo("HnUpdateService", "unapplyForResourceUse currentApplyTimes is "
                    + currentApplyTimes + ";allApplyTimes = " + allApplyTimes
                    + ";resType=" + resourceType);
            // Do not release resources if it is being used by another process
            if (allApplyTimes > 0) {
                LogUtil.logInfo("HnUpdateService", "unapplyForResourceUse, totalApplyTimes > 0,"
                        + " do not call unapply");
                return;
            }
            // powerKit is refreshed with the shared listener before the release is sent or queued.
            powerKit = HiHonorPowerKit.getInstance(context, connectionListener);
            addPowerKitCallback(false, 0, REASON_CHECK_VERSION, resourceType);
        }
    }

    /**
     * Runs the request at once when the service is connected and powerKit is set; otherwise it
     * wraps the request in a callback that onServiceConnected runs later under LOCK. Callers
     * already hold LOCK when they reach this method.
     */
    private void addPowerKitCallback(boolean isApply, long duration, String reason,
                                     int resourceType) {
        if (!isConnected || powerKit == null) {
            ConnectedCallback callback = new ConnectedCallback() {
                @Override
                public void onConnected() {
                    LogUtil.logDebug(
                            "HnUpdateService",
                            "addPowerKitCallback connected mIsPowerKitConnected is "
                                    + isConnected
                                    + "; mPowerKit is "
                                    + powerKit);
                    // The state is checked again when the callback actually runs, because powerKit
                    // or the connection may have changed while the request waited.
                    if (isConnected && powerKit != null) {
                        handleCallResource(isApply, duration, reason, resourceType);
                    } else {
                        LogUtil.logInfo("HnUpdateService", "addPowerKitCallback mPowerKit is null");
                    }
                }
            };
            pendingCallbacks.add(callback);
        } else {
            LogUtil.logDebug("HnUpdateService", "addPowerKitCallback already connected,"
                    + " call handleCallResource");
            handleCallResource(isApply, duration, reason, resourceType);
        }
    }

    /**
     * Adds one to this process's counter for resType unless the reason is a reapply reason, then
     * requests a 900000 ms grant; when there is no Application it only logs, and neither the
     * counter nor the service is touched.
     */
    private void applyForResourceUse(String reason, int resType) {
        Application context = UpdateServiceHelper.getApplication();
        if (context == null) {
            LogUtil.logInfo("HnUpdateService", "applyForResourceUse:context is null");
        } else {
            final long duration = APPLY_DURATION_MS;
            LogUtil.logInfo("HnUpdateService", "applyForResourceUse time is "
                    + APPLY_DURATION_MS + "; reason is " + reason + "; resType is " + resType);
            synchronized (LOCK) {
                // Reapply reasons refresh an existing grant without adding to the count, so each
                // counted apply stays matched by one unapplyResource decrement.
                if (!REASON_DOWNLOAD_REAPPLY.equals(reason)
                        && !REASON_RESOURCE_UPDATE_REAPPLY.equals(reason)) {
                    int currentApplyTimes = getAppliedTimes(resType);
                    currentApplyTimes++;
                    setProperties(resType, String.valueOf(currentApplyTimes));
                    LogUtil.logInfo("HnUpdateService", "applyForResourceUse currentApplyTimes is "
                            + currentApplyTimes);
                }
                powerKit = HiHonorPowerKit.getInstance(context, connectionListener);
                addPowerKitCallback(true, duration, reason, resType);
            }
        }
    }

    /**
     * Adds up the counters of the four update-service processes, but reads a process's property
     * only if that process name is in the running list; a process that is not running counts as 0
     * even when its property is non-zero. Any RuntimeException, including one from a null process
     * list, yields 0, which unapplyResource and initPowerKit treat as free to release.
     */
    private int getAllAppliedTimes(int resType) {
        try {
            LogUtil.logInfo("HnUpdateService", "getAllPropertiesToPowerKitResourceUse: processId "
                    + android.os.Process.myPid());
            String resourceType = getResourceType(resType);
            int appTimes = 0;
            int resourceTimes = 0;
            int pluginTimes = 0;
            int characterTimes = 0;
            // The running-process list is fetched once and reused for all four checks.
            List<ActivityManager.RunningAppProcessInfo> appProcessList =
                SystemInfoUtils.getRunningAppProcesses2(UpdateServiceHelper.getApplication());
            if (isProcessRunning(appProcessList, "com.hihonor.ouc")) {
                String appProp = APP_PROP_PREFIX + resourceType;
                appTimes = StrUtils.convertStringToInt(SystemPropertiesEx.get(appProp, ZERO_TIMES));
            }
            if (isProcessRunning(appProcessList, "com.hihonor.dataupdateservice")) {
                String dusProp = DUS_PROP_PREFIX + resourceType;
                resourceTimes = StrUtils.convertStringToInt(
                    SystemPropertiesEx.get(dusProp, ZERO_TIMES));
            }
            if (isProcessRunning(appProcessList, "com.hihonor.pluginupdateservice")) {
                String pusProp = PUS_PROP_PREFIX + resourceType;
                pluginTimes = StrUtils.convertStringToInt(SystemPropertiesEx.get(pusProp, ZERO_TIMES));
            }
            if (isProcessRunning(appProcessList, "com.hihonor.characterupdateservice")) {
                String cusProp = CUS_PROP_PREFIX + resourceType;
                characterTimes = StrUtils.convertStringToInt(
                    SystemPropertiesEx.get(cusProp, ZERO_TIMES));
            }
            LogUtil.logInfo("HnUpdateService", "getAllPropertiesToPowerKitResourceUse: appTimes "
                + appTimes + " , resourceTimes=" + resourceTimes + " , pluginTimes="
                + pluginTimes + " , characterTimes=" + characterTimes);
            return resourceTimes + appTimes + pluginTimes + characterTimes;
        } catch (RuntimeException e) {
            LogUtil.logError("HnUpdateService",
                    "getAllPropertiesToPowerKitResourceUse->RuntimeException");
            return 0;
        }
    }

    /**
     * Lazy singleton; the synchronized method makes sure only one instance is created across
     * threads.
     */
    public static synchronized PowerKitResourceManager getInstance() {
        if (instance == null) {
            instance = new PowerKitResourceManager();
        }
        return instance;
    }

    /**
     * Property key of the current process for the resource type
     *
     * @param resTpye int
     * @return String, or null for an unknown process
     */
    @Nullable
    private String getPropertyKey(int resTpye) {
        // Only the four known process names get a key; any other process gets null, which makes
        // getAppliedTimes return 0 and setProperties do nothing.
        String propKey = null;
        String currentProcesseName = SystemInfoUtils.getCurrentProcessName();
        if (TextUtils.equals(currentProcesseName, "com.hihonor.ouc")) {
            propKey = APP_PROP_PREFIX + getResourceType(resTpye);
        } else if (TextUtils.equals(currentProcesseName, "com.hihonor.dataupdateservice")) {
            propKey = DUS_PROP_PREFIX + getResourceType(resTpye);
        } else if (TextUtils.equals(currentProcesseName, "com.hihonor.pluginupdateservice")) {
            propKey = PUS_PROP_PREFIX + getResourceType(resTpye);
        } else if (TextUtils.equals(currentProcesseName, "com.hihonor.characterupdateservice")) {
            propKey = CUS_PROP_PREFIX + getResourceType(resTpye);
        }
        return propKey;
    }

    /**
     * Reads this process's counter for the type; an unset property is read as "0", and a
     * RuntimeException is logged and leaves the result at 0.
     */
    private int getAppliedTimes(int resTpye) {
        String propKey = getPropertyKey(resTpye);
        if (TextUtils.isEmpty(propKey)) {
            return 0;
        }
        int times = 0;
        LogUtil.logInfo("HnUpdateService", "getProperties->" + propKey);
        try {
            times = StrUtils.convertStringToInt(SystemPropertiesEx.get(propKey, ZERO_TIMES));
        } catch (RuntimeException e) {
            LogUtil.logError("HnUpdateService", "getProperties->RuntimeException");
        }
        return times;
    }

    /**
     * Requests a 1800000 ms grant with the fixed type value 65535 and the cota force-notify
     * reason; callers reach it only after checking that the service is connected and powerKit is
     * set.
     */
    private void applyAllForceInstall() {
        try {
            powerKit.applyForResourceUse("com.hihonor.ouc", 65535,
                    FORCE_INSTALL_DURATION_MS, REASON_COTA_FORCE_NOTIFY);
        } catch (RemoteException e) {
            LogUtil.logError("HnUpdateService",
                    "applyAllForResourceUse RemoteException");
        }
    }

    /**
     * Performs the actual service call for both directions; a successful network apply is followed
     * by NetworkUtils.waitForNetworkRestore. Every exception is caught and logged, so a failed
     * call never stops a caller or the loop over pending callbacks.
     */
    private void handleCallResource(boolean isApply, long duration, String reason, int resourceType) {
        try {
            if (isApply) {
                LogUtil.logDebug("HnUpdateService", "call applyForResourceUse reason=" + reason);
                powerKit.applyForResourceUse("com.hihonor.ouc", resourceType, duration, reason);
                if (resourceType == 512) {
                    NetworkUtils.waitForNetworkRestore();
                }
            } else {
                LogUtil.logDebug("HnUpdateService", "addPowerKitCallback call unapplyForResourceUse");
                powerKit.unapplyForResourceUse("com.hihonor.ouc", resourceType);
            }
        } catch (RemoteException e) {
            LogUtil.logError("HnUpdateService", "handleCallResource RemoteException is " + e.getMessage(), e);
        } catch (Exception e) {
            LogUtil.logError("HnUpdateService", "handleCallResource Exception is ", e);
        }
    }

    /**
     * Writes this process's counter for the type; it returns quietly when the process has no key,
     * and the finally block logs the attempted write even when SystemPropertiesEx.set throws.
     */
    public void setProperties(int resType, String times) {
        String propKey = getPropertyKey(resType);
        StringBuilder log = new StringBuilder("");
        if (TextUtils.isEmpty(propKey)) {
            return;
        }
        try {
            log.append("setProperties-> set ");
            log.append("prop = ");
            log.append(propKey);
            log.append(" , value = ");
            log.append(times);
            SystemPropertiesEx.set(propKey, times);
        } catch (RuntimeException e) {
            LogUtil.logError("HnUpdateService", "setProperties->RuntimeException");
        } finally {
            LogUtil.logInfo("HnUpdateService", log.toString());
        }
    }

    // Resource type 1 is cpu; any other type, such as 512, is network
    private String getResourceType(int resType) {
        if (resType == 1) {
            return RES_TYPE_CPU;
        }
        return RES_TYPE_NETWORK;
    }

    /**
     * Body of the thread-pool task posted by applyCpuResource; the timestamp is taken when the
     * task runs, not when it is posted.
     */
    private void applyCpuResourceNow(String reason) {
        lastCpuApplyTime = System.currentTimeMillis();
        applyForResourceUse(reason, 1);
    }

    private void doUnapplyCpuResource() {
        unapplyResource(1);
    }

    private void doInitPowerKit() {
        initPowerKit();
    }

    /**
     * Math.abs makes a clock set backwards count as elapsed distance too. For example, with the
     * last apply at 10 minutes, a call at 20 minutes (600000 ms) is skipped and a call at 23
     * minutes (780000 ms) applies again. A reapply goes through applyForResourceUse, so a reapply
     * reason leaves the counter unchanged.
     */
    public void reApplyForCpuResourceUse(String reason) {
        long durationFromLast = Math.abs(System.currentTimeMillis() - lastCpuApplyTime);
        if (durationFromLast >= REAPPLY_INTERVAL_MS) {
            applyCpuResource(reason);
            LogUtil.logInfo("HnUpdateService",
                    "reApplyForCpuResourceUse lastApplyCpuResourceTime: "
                            + lastCpuApplyTime);
        }
    }

    /**
     * Same interval rule as the cpu variant, but the apply always runs on the calling thread, so
     * the logged timestamp is already the new one.
     */
    public void reApplyForNetworkResourceUse(String reason) {
        long durationFromLast = Math.abs(System.currentTimeMillis() - lastNetworkApplyTime);
        if (durationFromLast >= REAPPLY_INTERVAL_MS) {
            applyNetworkResource(reason);
            LogUtil.logInfo("HnUpdateService",
                    "reApplyForNetworkResourceUse lastApplyNetworkResourceTime: "
                            + lastNetworkApplyTime);
        }
    }

    /**
     * Writes the same value to both the cpu (1) and network (512) counters of this process.
     */
    public void setAllProperties(String times) {
        setProperties(1, times);
        setProperties(512, times);
    }

    /**
     * release cpu resource
     */
    public void unapplyCpuResource() {
        // On the main thread the release is moved to the thread pool; on any other thread it runs
        // inline.
        if (Looper.getMainLooper().isCurrentThread()) {
            ThreadPoolManager.getInstance().execute(this::doUnapplyCpuResource);
        } else {
            unapplyResource(1);
        }
    }

    /**
     * release network resource
     */
    public void unapplyNetworkResource() {
        // Unlike the cpu release, this runs on whatever thread calls it.
        unapplyResource(512);
    }

    /**
     * init PowerKit
     */
    public void initPowerKitAsync() {
        // On the main thread the setup is posted to the thread pool; on any other thread it runs
        // at once.
        if (Looper.getMainLooper().isCurrentThread()) {
            ThreadPoolManager.getInstance().execute(this::doInitPowerKit);
        } else {
            initPowerKit();
        }
    }

    /**
     * toApplyForPowerKit
     *
     * @param context Context
     */
    public void initialize(Context context) {
        // Uses the caller's Context instead of the Application, then either sends the
        // force-install grant now or queues it until the service connects; it does not change any
        // counter.
        synchronized (LOCK) {
            powerKit = HiHonorPowerKit.getInstance(context, this.connectionListener);
            if (this.isConnected && this.powerKit != null) {
                applyAllForceInstall();
            } else {
                ConnectedCallback c = new ConnectedCallback() {
                    @Override
                    public void onConnected() {
                        LogUtil.logDebug(
                                "HnUpdateService", "addPowerKitCallback connected "
                                        + "mIsPowerKitConnected is " + isConnected
                                        + "; mPowerKit is " + powerKit);
                        if (isConnected && powerKit != null) {
                            applyAllForceInstall();
                        } else {
                            LogUtil.logInfo("HnUpdateService", "addPowerKitCallback mPowerKit is null");
                        }
                    }
                };
                this.pendingCallbacks.add(c);
            }
        }
    }

    /**
     * apply cpu resource
     *
     * @param reason String
     */
    public void applyCpuResource(String reason) {
        // Runs inline off the main thread; from the main thread the timestamp and apply happen
        // later in the pool task.
        if (Looper.getMainLooper().isCurrentThread()) {
            ThreadPoolManager.getInstance().execute(() -> applyCpuResourceNow(reason));
        } else {
            lastCpuApplyTime = System.currentTimeMillis();
            applyForResourceUse(reason, 1);
        }
    }

    /**
     * apply network resource
     *
     * @param reason String
     */
    public void applyNetworkResource(String reason) {
        // Sets the timestamp before the apply, so reApplyForNetworkResourceUse measures from the
        // moment the request was made.
        lastNetworkApplyTime = System.currentTimeMillis();
        applyForResourceUse(reason, 512);
    }

    /**
     * is Process Running
     *
     * @param appProcessList List
     * @param processName    String
     * @return boolean
     */
    public boolean isProcessRunning(
            List<ActivityManager.RunningAppProcessInfo> appProcessList, String processName) {
        // Compares names exactly and returns on the first match; an empty list gives false, and a
        // null list throws a NullPointerException when the loop starts.
        for (ActivityManager.RunningAppProcessInfo processInfo : appProcessList) {
            String processInfoName = processInfo.processName;
            if (TextUtils.equals(processName, processInfoName)) {
                LogUtil.logInfo("HnUpdateService", "isProcessRunning: processName = " + processName);
                return true;
            }
        }
        return false;
    }

    /**
     * A deferred request, run once when the power kit service reports that it is connected.
     */
    interface ConnectedCallback {
        void onConnected();
    }

    /**
     * Receives the power kit connection events and drives the isConnected flag and the
     * pendingCallbacks queue.
     */
    private class PowerKitConnectionImpl implements PowerKitConnection {
        @Override
        public void onServiceConnected() {
            LogUtil.logInfo("HnUpdateService", "PowerKitConnectionImp service connected");
            // The flag is set before the queue is drained, so the re-checks inside each callback
            // see a connected state.
            isConnected = true;
            synchronized (LOCK) {
                for (ConnectedCallback callback : pendingCallbacks) {
                    callback.onConnected();
                }
                // Clearing after the loop makes each queued request run only once.
                pendingCallbacks.clear();
            }
        }

        @Override
        public void onServiceDisconnected() {
            LogUtil.logInfo("HnUpdateService", "PowerKitConnectionImp service disconnected");
            // Queued requests are dropped here and are not replayed after a later reconnect.
            isConnected = false;
            synchronized (LOCK) {
                pendingCallbacks.clear();
            }
        }
    }
}
