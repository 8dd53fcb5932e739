package com.hihonor.characterupdateservice.install;

import android.os.PowerManager;

import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.WakeLockUtils;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import listener.StatusListener;
import model.UpdateInfo;
import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Executes a single character installation batch.
 *
 * <p>Acquires a WakeLock with timeout, marks the components as installing,
 * runs the install chain from {@link InstallStepChain} asynchronously and
 * forwards progress and the final result to the registered listener.
 */
public class InstallTask {
    /**
     * Tracks all currently running install tasks, keyed by the joined version IDs.
     * Used to prevent duplicate installs of the same version batch.
     */
    public static final ConcurrentHashMap<String, InstallTask> runningTasks = new ConcurrentHashMap<>();

    /**
     * Timeout of the WakeLock held during a batch install: 600,000 ms (10 min).
     */
    private static final long wakeLockTimeout = 10 * 60 * 1000L;

    /**
     * System WakeLock tag.
     */
    private static final String wakeLockTag = "CharacterInstallWakeLockTag";

    /**
     * Static, so all tasks share one lock even though each guards only its own field.
     */
    private static final Object callbackLock = new Object();

    /**
     * Volatile and also guarded by callbackLock; stays null when the constructor is given null,
     * and notifyInstallResult would then throw.
     */
    private volatile StatusListener installCallback;

    /**
     * Constructs a task with the given status callback.
     *
     * @param installCallback callback for install progress; ignored if {@code null}
     */
    public InstallTask(StatusListener installCallback) {
        setInstallCallback(installCallback);
    }

    private StatusListener getInstallCallback() {
        synchronized (callbackLock) {
            return installCallback;
        }
    }

    /**
     * Called by the install chain for progress and for the final result.
     *
     * <p>Progress codes are positive; a code {@code <= 0} is the final result,
     * on which the WakeLock is released.
     *
     * @param mWakeLock      the WakeLock held for this install batch
     * @param componentList  the batch of components being installed
     * @param code           status code
     * @param subCode        error code ({@code 0} for success)
     * @param message        description or detail text
     */
    private void onInstallFinished(PowerManager.WakeLock mWakeLock, List<BetaVersionInfo> componentList, int code, int subCode, String message) {
        // Progress reports (positive codes) keep the WakeLock; only the final result releases it.
        if (code <= 0) {
            WakeLockUtils.releaseWakeLock(mWakeLock);
        }
        // Runs for progress too; the batch is removed from runningTasks only at the final result.
        notifyInstallResult(componentList, code, subCode, message);
    }

    /**
     * Notifies the registered {@link StatusListener}.
     *
     * <p>On a final result, removes the batch from the running-task map before notifying.
     *
     * @param componentList  the batch of components being installed
     * @param code           status code
     * @param subCode        error code ({@code 0} for success)
     * @param message        description or detail text
     */
    private void notifyInstallResult(List<BetaVersionInfo> componentList, int code, int subCode, String message) {
        // An empty list has no key, so nothing is removed.
        if (code <= 0 && SystemInfoUtils.isListNotEmpty(componentList)) {
            String mapKey = DorreNoUtils.joinVersionIds(componentList);
            runningTasks.remove(mapKey);
        }

        StatusListener callback = getInstallCallback();
        // Both progress and final results go through onError; the code sign tells them apart.
        callback.onError(code, subCode, message);
    }

    /**
     * Entry point: validates the install batch and kicks off the chain.
     *
     * <p>Execution flow:
     * <ol>
     *   <li>Guard: return with error if the batch is not installable.</li>
     *   <li>Acquire a system WakeLock (10-minute timeout) to keep the CPU awake.</li>
     *   <li>Register this task in the running-task map for duplicate prevention.</li>
     *   <li>Update DB state to installing (300).</li>
     *   <li>Build the install chain and execute it asynchronously.</li>
     * </ol>
     */
    public void startInstall(UpdateInfo updateInfo) {
        List<BetaVersionInfo> componentList = updateInfo.getItems();
        // Throws on a null list; InstallManager rejects empty lists before reaching here.
        LogUtil.logInfo("Character_OUC", "install start, mComponentList size: " + componentList.size());

        // Guard: reject if this batch is not installable.
        if (!DorreNoUtils.checkComponentsInstallable(componentList)) {
            // The WakeLock has not been taken yet, so this path has nothing to release.
            notifyInstallResult(componentList, -10, -302,
                    String.valueOf("can not install"));
            return;
        }

        // The 10-minute timeout frees the lock even if the chain never reports a final result.
        PowerManager.WakeLock mWakeLock = WakeLockUtils.acquireWakeLock(UpdateServiceHelper.getApplication(), wakeLockTag, wakeLockTimeout);
        String mapKey = DorreNoUtils.joinVersionIds(componentList);
        // Registered before the chain starts so a repeat request for the same batch finds this
        // task.
        runningTasks.put(mapKey, this);

        // Mark all components as installing before execution starts.
        CharacterDbHelper.updateVersionState(componentList, 300);
        InstallStep rootStep = InstallStepChain.createInstallChain();
        // The lambda captures the WakeLock and list, so every callback, progress or final, comes
        // back to this task.
        rootStep.executeAsync(updateInfo, (code, subCode, message) -> {
            onInstallFinished(mWakeLock, componentList, code, subCode, message);
        });
    }

    /**
     * Replaces the install callback for this task.
     *
     * <p>Called by {@link InstallManager#install} when the same batch is requested
     * again while this task is running; later results go to the new callback.
     *
     * @param callback the new callback to receive future install results;
     *                 silently ignored if {@code null}
     */
    public void setInstallCallback(StatusListener callback) {
        // Keeps the current listener; a null from a repeat request never clears it.
        if (callback == null) {
            return;
        }
        LogUtil.logInfo("Character_OUC", "updateInstallCallback");
        synchronized (callbackLock) {
            this.installCallback = callback;
        }
    }
}
