/*
 * A bound Android service that exposes two function binders through a single binder pool. A pool
 * query with code 0 returns the download function, code 1 returns the accessory function, and any
 * other code returns null. Both function objects share one SearchEngine, and the accessory one
 * also receives an InstallFacade. All of them are created together with the service object. onBind
 * sets debug logging from the bind intent, onCreate initialises the update helper, and onDestroy,
 * onLowMemory, onRebind and onUnbind only log before deferring to Service.
 */
package com.hihonor.updatemanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IntentExtras;
import com.hihonor.searchmodule.SearchEngine;
import com.hihonor.updatemanager.function.AccessoryFunctionForwarder;
import com.hihonor.updatemanager.function.UpdateServiceImpl;

import app.install.InstallFacade;
import ouc.update.UpdateServiceHelper;

/**
 * 升级服务
 */
public class HnUpdateService extends Service {
    /**
     * 下载类型
     */
    public static final int TYPE_DOWNLOAD = 0;

    /**
     * 配件升级类型
     */
    public static final int TYPE_ACCESSORY = 1;

    /**
     * 调试开关的 Intent 参数名
     */
    public static final String EXTRA_IS_DEBUG = "isDebug";

    public static final String TAG = "HnUpdateService";

    /**
     * This is created once per service object and passed to both function objects below, so they
     * work on the same instance. Field initialisers run in textual order, so it must stay above
     * them.
     */
    private SearchEngine searchHelper = new SearchEngine();

    private InstallFacade deviceHelper = new InstallFacade();

    private UpdateServiceImpl downloadFunction = new UpdateServiceImpl(searchHelper);

    private AccessoryFunctionForwarder accessoryFunction = new AccessoryFunctionForwarder(searchHelper, deviceHelper);

    /**
     * Every bind returns this same pool, and its queryBinder hands back the same two function
     * objects on each query rather than creating new ones.
     */
    private Binder binderPool = new BinderPool.BinderPoolStub() {
        @Override
        public IBinder queryBinder(int binderCode) throws RemoteException {
            switch (binderCode) {
                case TYPE_DOWNLOAD:
                    return downloadFunction;
                case TYPE_ACCESSORY:
                    return accessoryFunction;
                default:
                    return null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // An intent without the extra turns debug logging off, because the default is false.
        boolean isDebug = IntentExtras.getSafeBooleanExtra(intent, EXTRA_IS_DEBUG, false);
        LogUtil.setDebugEnabled(isDebug);
        return binderPool;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate precedes onBind, so the helper is initialised before the pool can reach any
        // client.
        UpdateServiceHelper.init(getApplication(), false);
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtil.logInfo(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.logInfo(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, if the process is killed while the service is started, the system
        // does not recreate it until another start or bind.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logInfo(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

}
