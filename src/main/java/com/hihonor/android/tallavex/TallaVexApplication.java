/*
 * Application subclass whose onCreate publishes the instance and its shared config, settings and
 * utility objects through static getters. It then starts the libraries, job scheduling, install
 * callback and runtime broadcast receiver that the updater needs. Other classes reach the context
 * and these objects only through those getters, which return null until onCreate has run. It also
 * holds a concurrent set of running background tasks, the download service's listener and an
 * update-service client created lazily.
 */
package com.hihonor.android.tallavex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hihonor.accessory.model.install.InstallManager;
import com.hihonor.android.tallavex.para.push.LocalPushReceiver;
import com.hihonor.android.tallavex.util.AppUtils;
import com.hihonor.android.tallavex.util.config.AppConfig;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.nps.question.service.NpsJobService;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.uimodule.ActivityStackManager;

import app.executor.Gate;
import app.install.InstallFacade;

import ouc.update.UpdateServiceHelper;

import org.xutils.x;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The updater's application: the process-wide context, its stored config, its runtime state and
 * the background tasks that keep it busy.
 */
public class TallaVexApplication extends Application {
    /**
     * Assigned once in onCreate; every static getter below reads it or fields set next to it.
     */
    private static TallaVexApplication instance;

    private static ConfigStore config;

    private static AppConfig appConfig;

    private static UpdateSettings settings;

    private static AppUtils appUtils;

    /**
     * Copy-on-write set: adds and removes may come from any thread, iteration never sees a
     * concurrent change, and a task added twice is held once.
     */
    private final Set<Gate> backgroundTasks = new CopyOnWriteArraySet<>();

    private Object listener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so that code started later in this method that calls
        // getInstance or getContext already finds the application.
        instance = this;
        config = new ConfigStore(this);
        appConfig = new AppConfig();
        settings = new UpdateSettings(this);
        appUtils = new AppUtils();
        ActivityStackManager.register(this);
        UpdateServiceHelper.init(this, false);
        // The surveys' answer cache (WaitDataDb) opens its database through xUtils.
        x.Ext.init(this);
        NpsJobService.checkAndSchedule(this, getClass().getSimpleName());
        DeviceUtils.initDeviceType();
        new InstallFacade().addCallback(InstallManager.createInstallCallback());
        // Screen-on/off and connectivity reach only receivers registered at run time.
        IntentFilter runtimeEvents = new IntentFilter(Intent.ACTION_SCREEN_ON);
        runtimeEvents.addAction(Intent.ACTION_SCREEN_OFF);
        runtimeEvents.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Not exported, so only system broadcasts and the app's own reach this receiver.
        registerReceiver(new LocalPushReceiver(), runtimeEvents, Context.RECEIVER_NOT_EXPORTED);
    }

    public static TallaVexApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate, while instance is still null.
        return instance.getApplicationContext();
    }

    public static ConfigStore getConfig() {
        return config;
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static UpdateSettings getSettings() {
        return settings;
    }

    /**
     * Returns the same UpdateSettings object as getSettings.
     */
    public static UpdateSettings getUpdateSettings() {
        return settings;
    }

    public static AppUtils getAppUtils() {
        return appUtils;
    }

    public void addBackgroundTask(Gate task) {
        backgroundTasks.add(task);
    }

    public void removeBackgroundTask(Gate task) {
        backgroundTasks.remove(task);
    }

    /**
     * The download listener of the running download service; null drops it.
     */
    public void setListener(Object listener) {
        this.listener = listener;
    }

    private com.hihonor.updatemanager.UpdateManager updateChecker;

    /**
     * The client of the app's own update service (HnUpdateService), bound on first use.
     */
    public synchronized com.hihonor.updatemanager.UpdateManager getUpdateChecker() {
        // Because the method is synchronized, concurrent first callers wait, and only one client,
        // with one binder pool provider, is ever created.
        if (updateChecker == null) {
            updateChecker = new com.hihonor.updatemanager.UpdateManager(
                    new com.hihonor.updatemanager.ServiceBinderPoolProvider(this));
        }
        return updateChecker;
    }
}
