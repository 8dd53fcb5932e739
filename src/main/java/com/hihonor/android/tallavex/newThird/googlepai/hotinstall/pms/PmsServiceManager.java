/*
 * Owns the binding to the system COTA service and passes its install results on to listeners.
 * invokeInstall queues a listener and either calls its onStart at once when bound, or binds once
 * and lets onServiceConnected call onStart for every queued listener. registerCallback then
 * installs a binder callback that maps service status codes to listener statuses and retries a
 * failed install up to twice. Binder death and service disconnect both go through
 * unbindCotaService. It drops the callback, interface, listeners, binding flag and retry count
 * together, so the next invokeInstall starts with a new bind.
 */
package com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;

public class PmsServiceManager {
    private static final String ANDROID_PACKAGE = "android";
    /**
     * The service is a system component in the "android" package, reached by explicit component
     * name.
     */
    private static final String COTA_SERVICE_CLASS = "com.android.server.cota.CotaService";
    /**
     * Guards the binding flag so the check and the bind in invokeInstall happen as one step.
     */
    private static final Object lock = new Object();
    private static PmsServiceManager instance;
    private com.hihonor.cota.aidl.ICotaInterface cotaInterface;
    /**
     * Non-null only while a callback is registered or being registered; registerCallback uses null
     * to decide whether to create one.
     */
    private com.hihonor.cota.aidl.ICotaCallBack cotaCallback = null;
    /**
     * Listeners waiting for start or finish; each one lives only until the next unbind or
     * clearListeners call.
     */
    private ArrayList<PmsInstallListener> listeners = new ArrayList<PmsInstallListener>();
    private PmsServiceConnection cotaConnection;

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            OucLog.error("COTA_OUC", "GooglePai--PmsService binderDied ");
            // The null check makes a death reported after an unbind do nothing.
            if (cotaInterface != null) {
                cotaInterface.asBinder().unlinkToDeath(deathRecipient, 0);
                // Status 7 is reported before unbinding, because unbinding empties the listener
                // list.
                notifyFinishListeners(7);
                unbindCotaService();
            }
        }
    };

    private String packageName = TallaVexApplication.getInstance().getPackageName();
    /**
     * Counts retries started by the callback for failure code 0; reset to 0 on unbind.
     */
    private int retryInstallTimes = 0;
    /**
     * True from a successful bindService call until unbind, so concurrent invokeInstall calls wait
     * for that one connection instead of binding again.
     */
    private boolean binding = false;

    private PmsServiceManager() {

    }

    protected static synchronized PmsServiceManager getInstance() {
        if (instance == null) {
            instance = new PmsServiceManager();
        }
        return instance;
    }

    /**
     * Maps service codes to listener statuses: 1 to 6, 0 to a retry and then 7, 11 to 16, 12 to
     * 18, 13 to 17; any other code is only logged.
     */
    private void initCallback() {
        cotaCallback = new com.hihonor.cota.aidl.ICotaCallBack.Stub() {
            @Override
            public void onApksInstallStatus(int apksInstallStatus) throws RemoteException {
                OucLog.info("COTA_OUC", "GooglePai--ICotaCallBack apksInstallStatus is " +
                        apksInstallStatus + ", mRetryInstallTimes is " + retryInstallTimes);
                if (apksInstallStatus == 1) {
                    notifyFinishListeners(6);
                } else if (apksInstallStatus == 0) {
                    // Retry the install twice before reporting the failure
                    if (retryInstallTimes < 2) {
                        // Trace: the first 0 sees count 0 and retries, the second sees 1 and
                        // retries, and the third sees 2 and reports 7.
                        startInstallApks();
                        retryInstallTimes++;
                    } else {
                        notifyFinishListeners(7);
                    }
                } else if (apksInstallStatus == 11) {
                    notifyFinishListeners(16);
                } else if (apksInstallStatus == 12) {
                    notifyFinishListeners(18);
                } else if (apksInstallStatus == 13) {
                    notifyFinishListeners(17);
                } else {
                    OucLog.info("COTA_OUC", "initCotaCallBack apksInstallStatus not match");
                }
            }
        };
    }

    /**
     * Returns true when already bound, otherwise bindService's result, or false when binding
     * throws SecurityException. The interface itself is set later, in onServiceConnected.
     */
    private boolean bindCotaService() {
        if (cotaInterface == null) {
            OucLog.debug("COTA_OUC", "GooglePai-- initPmsService mCotaInterface is null, init it");
            try {
                ComponentName cn = new ComponentName(ANDROID_PACKAGE, COTA_SERVICE_CLASS);
                Intent startIntent = new Intent();
                startIntent.setComponent(cn);
                cotaConnection = new PmsServiceConnection();
                return TallaVexApplication.getInstance().bindService(startIntent, cotaConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (SecurityException es) {
                OucLog.warn("COTA_OUC", "GooglePai--initCotaInterface " + es.getMessage());
            }
            return false;
        }
        OucLog.debug("COTA_OUC", "GooglePai--PmsService initPmsService mCotaInterface is not null");
        return true;
    }

    private void notifyStartListeners() {
        // The size is read once, so listeners added during an onStart call are not started in this
        // pass.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onStart();
        }
    }

    private void notifyFinishListeners(int apkInstallStatus) {
        // A listener may unbind, which clears the list, so the ones registered now are notified.
        for (PmsInstallListener listener : new ArrayList<>(listeners)) {
            listener.onFinish(apkInstallStatus);
        }
    }

    public void addListener(PmsInstallListener listener) {
        // Null listeners are ignored, so invokeInstall may be passed null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    protected void unbindCotaService() {
        if (cotaCallback != null) {
            // The callback is unregistered before cotaInterface is cleared, because
            // unregisterCallback needs the interface.
            unregisterCallback();
            cotaCallback = null;
        }
        cotaInterface = null;
        clearListeners();
        synchronized (lock) {
            binding = false;
        }
        retryInstallTimes = 0;
        if (cotaConnection != null) {
            // cotaConnection is null after an earlier unbind, so a repeated call skips
            // unbindService.
            TallaVexApplication.getInstance().unbindService(cotaConnection);
        }
        cotaConnection = null;
    }

    protected int getInstallStatus() {
        // -4 is returned when no interface is bound or the remote call throws.
        int apksInstallStatus = -4;
        if (cotaInterface != null) {
            try {
                apksInstallStatus = cotaInterface.getApksInstallStatus();
                OucLog.debug("COTA_OUC", "GooglePai--getApksInstallStatus status is " + apksInstallStatus);
            } catch (RemoteException | SecurityException e) {
                OucLog.error("COTA_OUC", "getApksInstallStatus exception");
            }
        }
        return apksInstallStatus;
    }

    protected void invokeInstall(PmsInstallListener listener) {
        // The lock makes the null check and the bind one step, so two callers cannot both see
        // binding false and bind twice. When already bound, onStart runs on the caller's thread
        // while the lock is held.
        synchronized (lock) {
            addListener(listener);
            if (cotaInterface == null) {
                if (!binding) {
                    // If bindService returns false, binding stays false and the listener stays
                    // queued, so its onStart runs only after a later call binds.
                    binding = bindCotaService();
                } else {
                    OucLog.info("COTA_OUC", "GooglePai--invokePms, bind PMS mIsBind wait ServiceConnection");
                }
            } else {
                OucLog.info("COTA_OUC", "GooglePai--invokePms, bind PMS service is not null");
                if (listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    protected boolean registerCallback() {
        boolean isSuc = false;
        if (cotaInterface != null) {
            if (cotaCallback == null) {
                initCallback();
                try {
                    isSuc = cotaInterface.registerCallBack(cotaCallback, packageName);
                    OucLog.debug("COTA_OUC", "GooglePai--registerCallBack, isRegisted is " + isSuc);
                    // On a false reply the callback is dropped, so the next call builds and
                    // registers a new one.
                    if (!isSuc) {
                        cotaCallback = null;
                    }
                } catch (RemoteException | SecurityException e) {
                    OucLog.error("COTA_OUC", "GooglePai--registerCallBack exception");
                }
            } else {
                isSuc = true;
                OucLog.info("COTA_OUC", "GooglePai--registerCallBack, mCotaCallBack is not null");
            }
        } else {
            OucLog.info("COTA_OUC", "GooglePai--registerCallBack, mCotaInterface is null");
        }
        return isSuc;
    }

    public void clearListeners() {
        listeners.clear();
    }

    protected void startInstallApks() {
        if (cotaInterface != null) {
            try {
                OucLog.recordOperation("COTA_OUC", "startInstallApks",
                        "应用软件/插件更新");
                OucLog.debug("COTA_OUC", "GooglePai--startInstallApks");
                cotaInterface.startInstallApks();
            } catch (RemoteException | SecurityException e) {
                OucLog.error("COTA_OUC", "GooglePai--startInstallApks exception");
            }
        } else {
            OucLog.info("COTA_OUC", "GooglePai--startInstallApks, mCotaInterface is null");
        }
    }

    protected void startNormalApkInstall() {
        if (cotaInterface != null) {
            try {
                OucLog.recordOperation("COTA_OUC", "startNormalApkInstall",
                        "应用软件/插件更新");
                OucLog.debug("COTA_OUC", "GooglePai--startInstallNormalApks");
                cotaInterface.startInstallNormalApks();
            } catch (RemoteException | SecurityException e) {
                OucLog.error("COTA_OUC", "GooglePai--startInstallNormalApks exception");
            }
        } else {
            OucLog.info("COTA_OUC", "GooglePai--startInstallNormalApks, mCotaInterface is null");
        }
    }

    protected boolean unregisterCallback() {
        boolean isSuc = false;
        if (cotaInterface != null) {
            try {
                isSuc = cotaInterface.unregisterCallBack(cotaCallback, packageName);
                // The callback is cleared only when the remote call returns; it stays set if the
                // call throws.
                cotaCallback = null;
                OucLog.debug("COTA_OUC", "GooglePai--unregisterCallBack, isUnRegisted is " + isSuc);
            } catch (RemoteException | SecurityException e) {
                OucLog.error("COTA_OUC", "GooglePai--unregisterCallBack exception");
            }
        } else {
            OucLog.info("COTA_OUC", "GooglePai--unregisterCallBack, mCotaInterface is null");
        }
        return isSuc;
    }

    public interface PmsInstallListener {
        void onStart();

        void onFinish(int apkInstallStatus);
    }

    protected class PmsServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder binder) {
            OucLog.info("COTA_OUC", "GooglePai--onServiceConnected");
            // The interface is set before notifyStartListeners, so onStart handlers can register
            // the callback and start installs at once.
            cotaInterface = com.hihonor.cota.aidl.ICotaInterface.Stub.asInterface(binder);
            if (cotaInterface != null) {
                try {
                    cotaInterface.asBinder().linkToDeath(deathRecipient, 0);
                } catch (RemoteException | SecurityException e) {
                    OucLog.error("COTA_OUC", "GooglePai--linkToDeath exception");
                }
            }
            notifyStartListeners();
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            OucLog.info("COTA_OUC", "GooglePai--onServiceDisconnected");
            // Clears all state, so the next invokeInstall binds again from the start.
            unbindCotaService();
        }
    }
}
