/*
 * Process-wide static state for the update service. init stores the Application, which
 * getGrsManager, scheduleAlarm, rebootSystem and UpdateState.getStoragePath all depend on. The
 * class keeps a registry of background Conditions that hasRunningTask polls, a lazily built
 * UpdateState and GrsUrlConfig, and an AlarmManager cached by scheduleAlarm and reused by
 * cancelAlarm. It also holds a task id counter, a cached udid and a callback that
 * notifyKillProgress forwards to.
 */
package ouc.update;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.grs.GrsUrlConfig;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.Condition;
import com.hihonor.basemodule.threadpool.StringCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServiceHelper {

    private static final String TAG = "HnUpdateService";

    private static String sCachedUdid;

    private static volatile UpdateState sUpdateState;

    private static StringCallback sKillProgressCallback;

    /**
     * Maps each registered Condition to its class's simple name, which is used only in log lines;
     * keys match through the Condition's equals and hashCode.
     */
    private static ConcurrentHashMap<Condition, String> sBgTasks = new ConcurrentHashMap<>();

    private static int sIncreaseTaskId = 0;

    private static Application sApplication;

    private static AlarmManager sAlarmManager;

    private static GrsUrlConfig sGrsManager;

    /**
     * Ignores null; registering an equal condition again keeps the existing entry and only logs
     * the repeat.
     */
    public static void addBgTask(Condition condition) {
        if (condition == null) {
            return;
        }

        String name = condition.getClass().getSimpleName();
        if (!sBgTasks.containsKey(condition)) {
            LogUtil.logInfo(TAG, "add new bg task " + condition + " name:" + name);
            sBgTasks.put(condition, name);
        } else {
            LogUtil.logInfo(TAG, "repeat task " + condition + " name:" + name);
        }
    }

    /**
     * Does nothing until scheduleAlarm has run once, because only that method fills sAlarmManager.
     */
    public static void cancelAlarm(PendingIntent operation) {
        if (sAlarmManager != null && operation != null) {
            sAlarmManager.cancel(operation);
        }
    }

    /**
     * Removing a null or unregistered condition changes nothing; for an unregistered one the call
     * only logs.
     */
    public static void removeBgTask(Condition condition) {
        if (condition == null) {
            return;
        }
        if (sBgTasks.containsKey(condition)) {
            LogUtil.logInfo(TAG, "del bg task " + condition + " name:" + condition.getClass().getSimpleName());
            sBgTasks.remove(condition);
        } else {
            LogUtil.logInfo(TAG, "not find bg task " + condition + " name:" + condition.getClass().getSimpleName());
        }
    }

    /**
     * Synchronized on the class so concurrent callers get distinct ids: the first call returns 1,
     * then 2, 3 and so on, and past Integer.MAX_VALUE the int wraps to a negative value.
     */
    public synchronized static int nextTaskId() {
        return ++sIncreaseTaskId;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getCachedUdid() {
        return sCachedUdid;
    }

    /**
     * Created on the first call with progress -1; later calls return the cached instance.
     */
    public static UpdateState getUpdateState() {
        if (sUpdateState == null) {
            sUpdateState = new UpdateState();
        }
        return sUpdateState;
    }

    /**
     * Built and loaded with the Application on the first call, so init must have run by then;
     * later calls return the cached instance.
     */
    public static GrsUrlConfig getGrsManager() {
        if (sGrsManager != null) {
            return sGrsManager;
        }
        sGrsManager = new GrsUrlConfig();
        sGrsManager.loadOucConfig(getApplication());
        return sGrsManager;
    }

    // A registered task counts as running while its condition does not hold.
    public static boolean hasRunningTask() {
        // Stops at the first condition whose test fails, and an empty registry yields false.
        // ConcurrentHashMap iteration order is unspecified, so which task gets logged can vary;
        // nothing is removed here.
        for (Map.Entry<Condition, String> entry : sBgTasks.entrySet()) {
            if (!entry.getKey().test()) {
                LogUtil.logInfo(TAG, "bg task " + entry.getValue() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the Application first, then sets the debug flag before starting the logger.
     */
    public static void init(Application application, boolean enableDebugLog) {
        setApplication(application);
        LogUtil.setDebugEnabled(enableDebugLog);
        LogUtil.initLogger();
    }

    public static void notifyKillProgress(String resource) {
        if (sKillProgressCallback != null) {
            sKillProgressCallback.onResult(resource);
        } else {
            LogUtil.logWarn(TAG, "sKillProgressCallback is null");
        }
    }

    private static void setApplication(Application application) {
        UpdateServiceHelper.sApplication = application;
    }

    public static void setCachedUdid(String udid) {
        UpdateServiceHelper.sCachedUdid = udid;
    }

    public static void setKillProgressCallback(StringCallback callback) {
        UpdateServiceHelper.sKillProgressCallback = callback;
    }

    /**
     * Sets an exact alarm on the RTC clock, so triggerAtMillis is wall-clock time in epoch
     * milliseconds, and an RTC alarm does not wake a sleeping device. The AlarmManager is fetched
     * from the Application once and then cached.
     */
    public static void scheduleAlarm(long triggerAtMillis, @NonNull PendingIntent operation) {
        if (sAlarmManager == null) {
            sAlarmManager = getApplication().getSystemService(AlarmManager.class);
        }
        sAlarmManager.setExact(AlarmManager.RTC, triggerAtMillis, operation);
    }

    /**
     * Restarts the device, giving the reason to the system.
     */
    public static void rebootSystem(String reason) {
        android.os.PowerManager manager = getApplication().getSystemService(android.os.PowerManager.class);
        if (manager != null) {
            manager.reboot(reason);
        }
    }
}
