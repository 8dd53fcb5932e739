/*
 * Exposes two binder interfaces from one bound service, and the bind intent's action picks which
 * one a client gets: a kit interface for per-package search, update and cancel, and an auto-update
 * interface for search, start, pause and cancel. Both forward their calls to the shared
 * DorreNoManager singleton, and the kit methods wrap their callbacks in proxy objects first. When
 * a kit update arrives with a callback, a death recipient watches the caller so its package leaves
 * kit-updating mode if that process dies. onCreate initialises UpdateServiceHelper, refreshes
 * GrsUrlManager and starts a keep-alive service, which onDestroy stops.
 */
package com.hihonor.characterupdateservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dorreno.ICharacterAutoUpdateService;
import com.hihonor.dorreno.ICharacterKitUpdateService;
import com.hihonor.dorreno.callback.CancelCallback;
import com.hihonor.dorreno.callback.DownloadCallback;
import com.hihonor.dorreno.callback.SearchCallback;
import com.hihonor.characterupdateservice.service.CharacterKeepAliveService;

import ouc.update.UpdateServiceHelper;
import dorreno.proxy.CancelCallbackProxy;
import dorreno.proxy.DownloadCallbackProxy;
import dorreno.proxy.SearchCallbackProxy;

import java.lang.ref.WeakReference;

public class DorreNoService extends Service {
    private static final String TAG = "Character_OUC";

    /**
     * Process-wide manager instance; both binders below forward to it, so update state is shared
     * between kit and auto-update clients.
     */
    private DorreNoManager updateManager = DorreNoManager.getInstance();
    /**
     * Returned from onBind for the kit-update action; every method is keyed by the caller-supplied
     * package name.
     */
    private final Binder kitUpdateBinder = new ICharacterKitUpdateService.Stub() {
        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public void search(String packageName, SearchCallback callback) {
            // The callback is wrapped in a proxy before it reaches the manager, and the same
            // pattern is used for update and cancel.
            updateManager.kitSearch(packageName, new SearchCallbackProxy(callback));
        }

        @Override
        public void update(String packageName, DownloadCallback callback) {
            // Destroy it when the caller process Binder dies
            if (callback != null) {
                try {
                    // Registers a recipient on the caller's callback binder, so the caller's
                    // package is taken out of kit-updating mode when its process dies; if linking
                    // fails, only a log entry is written and the update still proceeds.
                    callback.asBinder().linkToDeath(new BinderDeathRecipient(kitUpdateBinder, packageName), 0);
                } catch (RemoteException e) {
                    LogUtil.logError(TAG, "update linkToDeath remote e");
                }
            }
            updateManager.kitUpdate(packageName, new DownloadCallbackProxy(callback));
        }

        @Override
        public void cancel(String packageName, CancelCallback callback) {
            updateManager.cancelKitUpdate(packageName, new CancelCallbackProxy(callback));
        }
    };

    /**
     * Returned from onBind for the auto-update action; its calls are not tied to one package name.
     */
    private final Binder autoUpdateBinder = new ICharacterAutoUpdateService.Stub() {
        @Override
        public void cancelAutoUpdate() throws RemoteException {
            updateManager.cancelAutoUpdate();
        }

        @Override
        public void pauseAutoUpdate(int type, String identifier) throws RemoteException {
            updateManager.pauseAutoUpdate(type, identifier);
        }

        @Override
        public void startAutoUpdate(String identifier, int type, DownloadCallback callback) throws RemoteException {
            try {
                // A RemoteException from the manager is caught and logged here, so it does not
                // propagate back to the remote caller.
                updateManager.autoUpdate(identifier, callback);
            } catch (RemoteException e) {
                LogUtil.logError(TAG, "startAutoUpdate remote e");
            }
        }

        @Override
        public void autoSearch(int type, SearchCallback callback) throws RemoteException {
            updateManager.autoSearch(callback);
        }
    };

    /**
     * Starts the keep-alive service through UpdateServiceHelper's application context, so
     * UpdateServiceHelper.init must already have run, as it does in onCreate.
     */
    private void startKeepAliveService() {
        Intent intent = new Intent(UpdateServiceHelper.getApplication(), CharacterKeepAliveService.class);
        intent.setAction("com.hihonor.characterupdateservice.intent.action.KEEP_ALIVE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UpdateServiceHelper.getApplication().startService(intent);
    }

    /**
     * Stops the service started by startKeepAliveService, using an intent for the same class.
     */
    private void stopKeepAliveService() {
        Intent intent = new Intent(UpdateServiceHelper.getApplication(), CharacterKeepAliveService.class);
        UpdateServiceHelper.getApplication().stopService(intent);
    }

    /**
     * Ties one caller's package name to the service binder; it holds that binder through a
     * WeakReference, so the recipient does not keep the binder reachable.
     */
    private static class BinderDeathRecipient implements IBinder.DeathRecipient {
        private WeakReference<Binder> binderRef;
        private String mainPackageName;

        private BinderDeathRecipient(Binder binder, String packageName) {
            binderRef = new WeakReference<>(binder);
            mainPackageName = packageName;
        }

        @Override
        public void binderDied() {
            // An empty or null package name skips the manager call, because there is no package to
            // clear; only the unlink below still runs.
            if (!TextUtils.isEmpty(mainPackageName)) {
                LogUtil.logInfo(TAG, "binderDied mMainPackageName = " + mainPackageName);
                // Cancel updates from calling processes
                DorreNoManager.getInstance().removeKitUpdatingMode(mainPackageName);
            }
            // Unlinks this recipient only when the weak reference still yields a binder, which
            // avoids a null dereference after collection.
            if (binderRef != null) {
                Binder binder = binderRef.get();
                if (binder != null) {
                    binder.unlinkToDeath(this, 0);
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        LogUtil.logInfo(TAG, "DorreNoService onBind " + action);
        if (action.equals("com.hihonor.dorreno.intent.action.CHARACTER_AUTO_UPDATE")) {
            return autoUpdateBinder;
        } else if (action.equals("com.hihonor.dorreno.intent.action.CHARACTER_KIT_UPDATE")) {
            return kitUpdateBinder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfo(TAG, "onCreate");
        UpdateServiceHelper.init(getApplication(), false);
        GrsUrlManager.getInstance().refresh(getApplication());
        startKeepAliveService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo(TAG, "onDestroy");
        stopKeepAliveService();
    }
}
