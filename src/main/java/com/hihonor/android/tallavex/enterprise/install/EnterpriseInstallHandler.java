/*
 * Drives one enterprise install through unpacking and result handling, leaving the unpack itself
 * and the follow-up to subclasses. installEnterprise starts a fresh install from status 0 or 1.
 * resumeInstall picks an interrupted install back up on a background thread and, based on the
 * stored status, either unpacks again or goes straight to the stored unpack result. The callback
 * records status 2, 3 or 4 as the unpack starts, succeeds or fails. The connected flag blocks a
 * second concurrent start, and listeners receive start, success and failure events.
 */
package com.hihonor.android.tallavex.enterprise.install;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.enterprise.EnterpriseUpdateHelper;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.enterprise.notify.InstallNotifier;
import com.hihonor.android.tallavex.enterprise.notify.InstallNotifierFactory;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.tallavex.vab.util.UpgradeProgressListener;
import app.executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public abstract class EnterpriseInstallHandler {
    private static final long RETRY_DELAY_MS = 3000L;
    /**
     * Trace: onRetry with retryTimes at 0, 1 and 2 schedules one retry each; the fourth onRetry,
     * at 3, ends in onFailure.
     */
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Static, so resumeInstall runs on any instance are serialised.
     */
    private static final Object LOCK = new Object();

    /**
     * Incremented only when a delayed retry actually runs.
     */
    private int retryTimes = 0;
    /**
     * True from the start of an install or resume until the subclass's handleInstallResult clears
     * it, or until a resume finds no package path; while it is true, installEnterprise and
     * resumeInstall do nothing.
     */
    boolean connected = false;
    private ArrayList<InstallListener> listeners = new ArrayList<>();
    /**
     * Created on the first registerNotifyListener call and reused after that.
     */
    private InstallListener notifyListener = null;

    public interface InstallListener {

        public void onInstallFailed(int errorCode);

        public void onInstallStart();

        public void onInstallSuccess(int code);
    }

    /**
     * Null is ignored; duplicates are not checked here, registerNotifyListener does that.
     */
    private void addListener(InstallListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the first path from getUpdatePaths, or an empty string when there is none, which
     * resumeInstall treats as no package.
     */
    private String queryFirstUpdatePath() {
        List<String> updatePaths = CommonUtils.getUpdatePaths(TallaVexApplication.getInstance(), false);
        if (updatePaths.size() > 0) {
            return updatePaths.get(0);
        }
        return "";
    }

    private void notifyStartListeners() {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            InstallListener listener = listeners.get(i);
            listener.onInstallStart();
        }
    }

    /**
     * Adds the shared notify listener only once. The listener captures the notifyType of the first
     * call, so later calls with another type reuse the first one. Each event looks the notifier up
     * again, and a null notifier (any type other than 0) means nothing is shown.
     */
    void registerNotifyListener(int notifyType) {
        if (listeners.contains(notifyListener)) {
            return;
        }

        if (notifyListener == null) {
            notifyListener = new InstallListener() {
                @Override
                public void onInstallStart() {
                    InstallNotifier notifier = InstallNotifierFactory.getNotifier(notifyType);
                    if (notifier == null) {
                        return;
                    }
                    notifier.showInstallStart();
                }

                @Override
                public void onInstallSuccess(int code) {
                    InstallNotifier notifier = InstallNotifierFactory.getNotifier(notifyType);
                    if (notifier == null) {
                        return;
                    }
                    notifier.showInstallSuccess();
                }

                @Override
                public void onInstallFailed(int errorCode) {
                    InstallNotifier notifier = InstallNotifierFactory.getNotifier(notifyType);
                    if (notifier == null) {
                        return;
                    }
                    notifier.showInstallFailed();
                }
            };
        }
        addListener(notifyListener);
    }

    /**
     * Runs on the background executor and holds LOCK so that two resumes cannot both pass the
     * connected check; it registers the type-0 listener itself because it takes no notify type.
     */
    private void resumeInstall() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!connected) {
                        connected = true;
                        registerNotifyListener(0);
                        /*
                         * 状态为0、1、2时重新解压，状态为4和3时直接进入解压结果处理
                         */
                        int status = EnterpriseUpdateHelper.getEnterpriseInstallStatus();
                        OucLog.info("E_OUC", "resumeEnterpriseInstall, status=" + status);
                        // Statuses 0 to 2 come from handleInstallResult, installEnterprise and
                        // onStart, none of which means the unpack finished, so it starts over.
                        if (status == 0
                                || status == 1
                                || status == 2) {
                                String path = queryFirstUpdatePath();
                            // With no package path nothing is started, so connected is cleared
                            // and later installs are not blocked.
                            if (!TextUtils.isEmpty(path)) {
                                startUnpack(path);
                            } else {
                                connected = false;
                            }
                        } else if (status == 4) {
                            OucLog.log("failed:status is " + status);
                            handleUnpackFailed();
                        } else if (status == 3) {
                            handleUnpackSuccess();
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建解压回调
     *
     * @return updateEngineCallBack
     */
    public UpgradeProgressListener createUpdateCallback() {
        // Each status is written before the matching handler runs, so a resume after an
        // interruption takes the right branch.
        UpgradeProgressListener updateEngineCallBack = new UpgradeProgressListener() {
            @Override
            public void onStart() {
                EnterpriseUpdateHelper.setInstallStatus(2);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onRetry(int state) {
                OucLog.info("E_OUC",
                        "UpdateCallback->unpack onRetry errorCode=" + state + ", mRetryTimes=" + retryTimes);
                if (retryTimes >= MAX_RETRY_TIMES) {
                    // this is the anonymous listener, so running out of retries takes the normal
                    // failure path: status 4, the report and handleUnpackFailed.
                    this.onFailure("");
                } else {
                    // 先等待再重试解压
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Runs on the main looper after RETRY_DELAY_MS; the package path is looked
                        // up again rather than reused.
                        retryTimes += 1;
                        startUnpack(queryFirstUpdatePath());
                    }, RETRY_DELAY_MS);
                }
            }

            @Override
            public void onSuccess(String key) {
                OucLog.info("E_OUC", "UpdateCallback->unpack success");
                String enterpriseVersionId = EnterpriseUpdateHelper.getEnterpriseVersionId();
                // 记录安装状态为解压成功
                EnterpriseUpdateHelper.setInstallStatus(3);
                // Only the first argument differs from the report in onFailure (17 here, 18
                // there).
                CommonUtils.reportUpdateResult(17,
                        TallaVexApplication.getSettings().getVersionInfo(),
                        enterpriseVersionId, "", "", 16);
                handleUnpackSuccess();
            }

            @Override
            public void onFailure(String key) {
                OucLog.info("E_OUC", "UpdateCallback->unpack failed");
                String enterpriseVersionId = EnterpriseUpdateHelper.getEnterpriseVersionId();
                OucLog.log("mUpdateEngineCallBack->unpack failed");
                // 记录安装状态为解压失败
                EnterpriseUpdateHelper.setInstallStatus(4);
                CommonUtils.reportUpdateResult(18,
                        TallaVexApplication.getSettings().getVersionInfo(),
                        enterpriseVersionId, "", "", 16);
                handleUnpackFailed();
            }

            @Override
            public void onError(String e) {
            }
        };

        return updateEngineCallBack;
    }

    /**
     * Starts only when nothing is running and the status is 0 or 1; an install left at 2, 3 or 4
     * is picked up by resumeInstall. The CPU resource applied here is released in the subclass's
     * handleInstallResult.
     */
    void installEnterprise(String updatePath) {
        int status = EnterpriseUpdateHelper.getEnterpriseInstallStatus();
        OucLog.info("E_OUC", "installEnterprise, status is " + status + ", mIsConnected is " + connected);
        if (!connected) {
            if (status == 0
                    || status == 1) {
                PowerKitResourceManager.getInstance().applyCpuResource("keepAlive cota install");
                EnterpriseUpdateHelper.setInstallStatus(1);

                connected = true;
                BooleanTypeConfigEnum.HAS_TRIGGERED_IMAGE_VERIFY.write(false);
                EnterpriseUpdateHelper.clearInstallCompleted(true);
                EnterpriseUpdateHelper.markInstallCompleted(false);

                startUnpack(updatePath);
                // Listeners hear onInstallStart only after the unpack has been asked to start.
                notifyStartListeners();
            }
        }
    }

    public abstract void startUnpack(String updatePath);

    public void reportInstallFailure() {
        handleInstallResult(false);
    }

    public void notifyInstallFailed(int errorCode) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            InstallListener listener = listeners.get(i);
            listener.onInstallFailed(errorCode);
        }
    }

    public abstract void handleInstallResult(boolean isSuccess);

    public void notifyInstallSuccess(int code) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            InstallListener listener = listeners.get(i);
            listener.onInstallSuccess(code);
        }
    }

    public abstract void handleUnpackSuccess();

    public abstract void handleUnpackFailed();

    public void reportInstallSuccess() {
        handleInstallResult(true);
    }

    /**
     * Resumes only while the install is not marked completed; otherwise it does nothing.
     */
    void resumeInstallOrHandleResult() {
        if (!EnterpriseUpdateHelper.isInstallCompleted()) {
            resumeInstall();
        }
    }
}
