/*
 * Drives APK installation through the system COTA service via PmsServiceManager. Every public
 * entry point hands a listener to invokeInstall. That call binds the service on first use and runs
 * onStart either at once, if already bound, or later from onServiceConnected. onFinish carries
 * status codes mapped from the service callback. The handler-based flows deliver results as
 * Messages whose what is that status, with a delayed message 9 acting as a timeout that a real
 * result removes. The normal-install flow reports to the caller's listener instead, and unbinds
 * when finished.
 */
package com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms;

import android.os.Handler;
import android.os.Message;

import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.CotaInstaller;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsServiceManager.PmsInstallListener;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.concurrent.Executors;

public class PmsInstallManager {
    private static PmsInstallManager instance;

    private PmsInstallManager() {
    }

    public static synchronized PmsInstallManager getInstance() {
        if (instance == null) {
            instance = new PmsInstallManager();
        }
        return instance;
    }

    /**
     * Removing message 9 first cancels the pending timeout, so the handler sees the real result
     * and no later timeout. Message.obtain takes a message from the shared pool.
     */
    private void notifyInstallFinish(int status, Handler handler) {
        if (handler != null) {
            OucLog.debug("COTA_OUC", "GooglePai--startPmsInstall onPmsInstallFinish, status is " + status);
            Message ms = Message.obtain();
            ms.what = status;
            handler.removeMessages(9);
            handler.sendMessage(ms);
        } else {
            OucLog.error("COTA_OUC", "GooglePai--startPmsInstall " + "onPmsInstallFinish,hand is null ");
        }
    }

    /**
     * The listener does nothing; the call only queues it and starts the bind, so the service may
     * already be bound when later calls arrive.
     */
    public void prepareInstall() {
        PmsServiceManager.getInstance().invokeInstall(new PmsInstallListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(int status) {

            }
        });
    }

    /**
     * Unbinding also clears the callback and every queued listener in PmsServiceManager.
     */
    public void disconnect() {
        PmsServiceManager.getInstance().unbindCotaService();
    }

    public int getInstallStatus() {
        // Only filled in when the service is already bound and onStart runs synchronously
        int[] result = {-3};
        PmsServiceManager.getInstance().invokeInstall(new PmsInstallListener() {
            @Override
            public void onStart() {
                // Read synchronously from the bound interface; PmsServiceManager returns -4 when
                // the interface is null or the remote call throws.
                result[0] = PmsServiceManager.getInstance().getInstallStatus();
                OucLog.info("COTA_OUC", "GooglePai--getPmsInstallStatus, status is " + result[0]);
            }

            @Override
            public void onFinish(int status) {

            }
        });
        return result[0];
    }

    /**
     * Registers for the results of an install already under way without starting one; each
     * onFinish becomes a handler message.
     */
    public void listenInstallResult(final Handler handler) {
        PmsServiceManager.getInstance().invokeInstall(new PmsInstallListener() {
            @Override
            public void onStart() {
                PmsServiceManager.getInstance().registerCallback();
            }

            @Override
            public void onFinish(int status) {
                notifyInstallFinish(status, handler);
            }
        });
    }

    public void startPmsInstall(final Handler handler) {
        if (handler != null) {
            PmsServiceManager.getInstance().invokeInstall(new PmsInstallListener() {
                @Override
                public void onStart() {
                    OucLog.debug("COTA_OUC", "GooglePai--startPmsInstall, start install apks");
                    // Install work runs on its own thread because onStart may arrive from
                    // onServiceConnected on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CotaInstaller installer = new CotaInstaller(
                                    CotaSettings.getInstance().getCotaInstallType());
                            // Step 5 of CotaInstaller finishes on this thread before the callback
                            // is registered and the install is requested.
                            installer.handleInstallStep(5);

                            // The callback must be registered before the install starts for its
                            // status to reach onFinish; without it only the timeout message
                            // arrives.
                            PmsServiceManager.getInstance().registerCallback();
                            PmsServiceManager.getInstance().startInstallApks();
                        }
                    }, "PmsInstall").start();
                }

                @Override
                public void onFinish(int status) {
                    notifyInstallFinish(status, handler);
                }
            });

            int timeout = CotaSettings.getInstance().getPmsResultTimeout();
            // The timeout is read in seconds, so a setting of 60 posts message 9 after 60000 ms
            // unless notifyInstallFinish removes it first.
            handler.sendEmptyMessageDelayed(9, timeout * 1000L);
            OucLog.info("COTA_OUC", "GooglePai--startPmsInstall, PMS timeout: " + timeout);

        }
    }

    public void startNormalInstall(final PmsInstallListener listener) {
        if (listener == null) {
            OucLog.error("COTA_OUC", "GooglePai--startPmsNormalInstall, listener is null");
        }
        OucLog.debug("COTA_OUC", "GooglePai--startPmsNormalInstall, start install apks");
        // Clearing first keeps listeners from earlier calls from also receiving this install's
        // result.
        PmsServiceManager.getInstance().clearListeners();
        PmsServiceManager.getInstance().invokeInstall(new PmsInstallListener() {
            @Override
            public void onStart() {
                OucLog.debug("COTA_OUC", "GooglePai--startPmsNormalInstall, start install apks");
                // Each call creates a new single-thread executor, which moves the listener's
                // onStart and the install request off the calling thread.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                        PmsServiceManager.getInstance().registerCallback();
                        PmsServiceManager.getInstance().startNormalApkInstall();
                    }
                });
            }

            @Override
            public void onFinish(int status) {
                OucLog.info("COTA_OUC", "GooglePai--startPmsNormalInstall, onPmsInstallFinish:" + status);
                // Disconnecting before forwarding clears the callback, the listeners and the retry
                // count, so the caller receives the status after the service is unbound.
                disconnect();
                listener.onFinish(status);
            }
        });
    }
}
