/*
 * Drives a COTA install as a template. installCota marks the install in progress, tells the
 * callbacks and hands the file to the subclass. The listener from generateCallback moves the
 * stored hot-install status to 3 or 4 and calls the subclass. Results end in handleInstallResult,
 * either from dispatch on the main-thread handler or from the subclass, and onInstallSuccess or
 * notifyInstallFailed pass them to every registered callback. The status is kept in CotaSettings
 * so resumeOrHandleResult can pick up an interrupted install, while connected only tells whether
 * this process started one.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify.DialogInstallNotifier;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify.InstallNotifier;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify.RebootInstallNotifier;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify.TopActivityInstallNotifier;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.vab.util.UpgradeProgressListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The COTA install flow shared by the install kinds: the package is unpacked by the update engine
 * (install status 2 unpacking, 3 unpacked, 4 unpack failed, 5 apps installing), then each kind
 * finishes its own way. Install results reach the handler as message what: 16 success, 17-19
 * failure, 9 timeout; other values go to onUnknownStatus. Resume types: 11 after a hot update,
 * 12/13 after a reboot, 15 a new install.
 */
public abstract class CotaInstallerBase {
    /** Resume type of an install started now. */
    protected static final int RESUME_NEW_INSTALL = 15;

    private static final String TAG = "COTA_OUC";

    private static final int MSG_TIMEOUT = 9;

    private static final int MSG_SUCCESS = 16;

    /** Update engine timeout in milliseconds. */
    protected long engineParams = CotaSettings.getInstance().getUpdateEngineTimeout() * 1000L;

    /** True while an install runs in this process. */
    protected boolean connected = false;

    /**
     * A copy-on-write list lets a callback add or remove callbacks while the loops below are
     * notifying them.
     */
    private final List<InstallResultCallback> callbacks = new CopyOnWriteArrayList<>();

    private InstallResultCallback defaultCallback;

    /**
     * Handed to handleInstallResult and handleUnpackFailure so the subclass knows how the install
     * was reached.
     */
    private int resumeType = RESUME_NEW_INSTALL;

    private Handler handler;

    /**
     * Outcome of a COTA install.
     */
    public interface InstallResultCallback {
        void onStartInstall();

        void onInstallSucceeded(int installType);

        void onInstallFailed(int errCode);

        void onFinish();
    }

    /**
     * The screen's install listener.
     */
    public interface InstallCallback extends InstallResultCallback {
    }

    public abstract void onResumeInstallResult(int resumeType, int settingsInstallResult);

    public abstract void startDirectRebootInstall(String binFile);

    public abstract int mapInstallStatus(int installStatus);

    public abstract void handleNotCompletedException(int status);

    public abstract void handleInstallResult(boolean result, int resumeType);

    public abstract void handleUnpackFailure(int resumeType);

    public abstract void finishRebootInstall();

    /**
     * Called when a new install starts, before unpacking.
     */
    public void onInstallReset() {
    }

    public void onUnknownStatus(int status) {
        OucLog.info(TAG, "install message " + status);
    }

    /**
     * @return the main-thread handler that receives the install results
     */
    public synchronized Handler getHandler() {
        // Created lazily under the lock so two threads cannot make two handlers. It is bound to
        // the main looper, so dispatch and handleInstallResult run on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    dispatch(msg.what);
                }
            };
        }
        return handler;
    }

    /**
     * For example, what 18 gives handleInstallResult(false, resumeType), what 16 gives
     * handleInstallResult(true, resumeType), and what 20 goes to onUnknownStatus.
     */
    private void dispatch(int what) {
        if (what == MSG_SUCCESS) {
            handleInstallResult(true, resumeType);
        } else if (what == MSG_TIMEOUT || what == 17 || what == 18 || what == 19) {
            handleInstallResult(false, resumeType);
        } else {
            onUnknownStatus(what);
        }
    }

    public void setCotaStatus(int status) {
        // resumeOrHandleResult reads this value back through getHotInstallStatus when it picks up
        // an install.
        CotaSettings.getInstance().setHotInstallStatus(status);
    }

    public int getHotInstallStatus() {
        return CotaSettings.getInstance().getHotInstallStatus();
    }

    public void addCallback(InstallResultCallback callback) {
        // Null and a callback already in the list are ignored, so each callback hears each event
        // at most once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(InstallResultCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Adds the notifier fitting the install kind (CotaInstaller.TYPE_*) once.
     */
    public void registerDefaultCallback(int type) {
        // Only the first call takes effect; a later call with another type keeps the first
        // notifier.
        if (defaultCallback != null) {
            return;
        }
        final InstallNotifier notifier;
        if (type == CotaInstaller.TYPE_LIVE) {
            notifier = new TopActivityInstallNotifier();
        } else if (type == CotaInstaller.TYPE_NIGHT) {
            notifier = DialogInstallNotifier.getInstance();
        } else {
            notifier = new RebootInstallNotifier();
        }
        defaultCallback = new InstallResultCallback() {
            @Override
            public void onStartInstall() {
                notifier.startInstallNotify();
            }

            @Override
            public void onInstallSucceeded(int installType) {
                notifier.installSuccessNotify();
            }

            @Override
            public void onInstallFailed(int errCode) {
                notifier.installFailedNotify();
            }

            @Override
            public void onFinish() {
            }
        };
        addCallback(defaultCallback);
    }

    /**
     * Starts a new install of the package file.
     */
    public void installCota(String cotaPath) {
        // A new install always starts with resume type 15 and connected set, so a later
        // resumeOrHandleResult in this process waits instead of failing it.
        resumeType = RESUME_NEW_INSTALL;
        connected = true;
        CotaSettings.getInstance().setInstallInProgress(true);
        CotaSettings.getInstance().setHotInstallComplete(false);
        for (InstallResultCallback callback : callbacks) {
            callback.onStartInstall();
        }
        onInstallReset();
        // Status 2 is stored before the engine starts. If the process dies mid-unpack, a later
        // resume sees 2 with connected false and reports the install as not completed.
        setCotaStatus(2);
        startDirectRebootInstall(cotaPath);
    }

    /**
     * Goes on with an install found unfinished (after a restart or reboot), or hands its result
     * on.
     */
    public void resumeOrHandleResult(int type) {
        // Stored first so any result handled from here on carries the caller's type.
        resumeType = type;
        int status = mapInstallStatus(getHotInstallStatus());
        OucLog.info(TAG, "resumeOrHandleResult type " + type + " status " + status);
        // For example, status 4 goes to handleUnpackFailure. Statuses 0 to 2 do nothing while this
        // process runs the install and are failed otherwise. Statuses 3 or 5 go to
        // onResumeInstallResult.
        if (status == 4) {
            handleUnpackFailure(type);
        } else if (status == 0 || status == 1 || status == 2) {
            if (!connected) {
                handleNotCompletedException(status);
            }
        } else {
            onResumeInstallResult(type, status);
        }
    }

    /**
     * Installs the downloaded package again; fails when there is none.
     */
    public void startInstall(int type) {
        List<String> paths = CotaFileUtils.getInitInstallFilePaths(TallaVexApplication.getInstance());
        // With no verified package on record, the install fails at once under the caller's type.
        if (paths.isEmpty()) {
            finishWithFailure(type);
            return;
        }
        installCota(paths.get(0));
        // Set after installCota, which resets the type to 15, so the caller's type is the one used
        // for the result.
        resumeType = type;
    }

    public void tryStartInstall(int type) {
        // This entry never starts a second install while one started by this process is running.
        if (!connected) {
            startInstall(type);
        }
    }

    /**
     * Binds the carrier package service, so the apps can be installed after the package.
     */
    public void prepareCotaInstall() {
        PmsInstallManager.getInstance().prepareInstall();
    }

    /**
     * @return the update engine listener: unpacked (status 3) goes on with finishRebootInstall,
     *     a failure (status 4) with handleUnpackFailure
     */
    public UpgradeProgressListener generateCallback() {
        return new UpgradeProgressListener() {
            @Override
            public void onSuccess(String message) {
                // Status 3 is stored before finishRebootInstall, so a resume that finds 3 can go
                // on from the unpacked package.
                setCotaStatus(3);
                finishRebootInstall();
            }

            @Override
            public void onFailure(String message) {
                OucLog.info(TAG, "unpack failed: " + message);
                setCotaStatus(4);
                // Uses the stored resumeType, so an install begun by startInstall fails under its
                // caller's type.
                handleUnpackFailure(resumeType);
            }
        };
    }

    /**
     * @param installType 1 reboot, 2 live, 3 fusion
     */
    public void onInstallSuccess(int installType) {
        // The component is marked installed (state 8) before any callback runs, so a callback that
        // reads the state already sees it.
        CotaManager.getInstance().changeCotaState(TallaVexApplication.getInstance(), 8);
        // Each callback gets its result and then onFinish before the next callback is called.
        for (InstallResultCallback callback : callbacks) {
            callback.onInstallSucceeded(installType);
            callback.onFinish();
        }
    }

    public void notifyInstallFailed(int errCode) {
        for (InstallResultCallback callback : callbacks) {
            callback.onInstallFailed(errCode);
            callback.onFinish();
        }
    }

    public void finishWithFailure(int type) {
        handleInstallResult(false, type);
    }

    /**
     * Drops the unpacked data and the install-in-progress mark.
     */
    public void deleteInstallData(Context context) {
        String[] dirs = {CotaInstaller.LIVE_UPDATE_PATH, CotaInstaller.REBOOT_UPDATE_PATH,
            CotaInstaller.NORMAL_REBOOT_UPDATE_PATH, CotaInstaller.LITE_REBOOT_UPDATE_PATH};
        for (String dir : dirs) {
            // Only entries directly inside each directory go to deleteFileIfExists. A directory
            // that is missing gives a null listing and is skipped.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    CotaManager.deleteFileIfExists(file.getPath());
                }
            }
        }
        CotaSettings.getInstance().setInstallInProgress(false);
    }
}
