package com.hihonor.android.tallavex;

import com.hihonor.accessory.model.install.InstallManager;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.CacheStore;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdateservice.db.PluginInfoSQLiteHelper;

import honor.updatecenter.IUpdateCenter;
import honor.updatecenter.UpdateCenterStandIn;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import ouc.update.UpdateServiceHelper;

import java.util.concurrent.ExecutorService;

/**
 * The application Robolectric creates for each test (it takes "Test" + the manifest's class when
 * there is one). The app's shared thread pool is static and outlives a test: work a finished test
 * left behind would fill it and the next test's tasks would wait behind it, so each test starts
 * with a fresh pool. The accessory install manager keeps the client of the app's update service
 * it was made with, so each test makes its own, as a new process does. Likewise the plugin parts'
 * process-wide state would carry a test's plugin records, stored settings and scheduler state into
 * the next test: each test starts with the plugin database on its own application's file, the
 * preferences read anew and a new scheduler.
 */
public class TestTallaVexApplication extends TallaVexApplication {
    @Override
    public void onCreate() {
        ExecutorService previous = ReflectionHelpers.getStaticField(ThreadPoolManager.class, "executor");
        previous.shutdownNow();
        ReflectionHelpers.setStaticField(ThreadPoolManager.class, "instance",
                ReflectionHelpers.callConstructor(ThreadPoolManager.class));
        ReflectionHelpers.setStaticField(InstallManager.class, "instance", null);
        // The system's update-center service, which the app looks up by name.
        ShadowServiceManager.addBinderService("update.center", IUpdateCenter.class, new UpdateCenterStandIn());
        super.onCreate();
        Object pluginDatabase = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.hihonor.pluginupdateservice.db.PluginDatabase"), "instance");
        ReflectionHelpers.setField(pluginDatabase, "dbHelper", new PluginInfoSQLiteHelper(this));
        ReflectionHelpers.setField(pluginDatabase, "database", null);
        ReflectionHelpers.setStaticField(CacheStore.class, "preferences", null);
        UpdateServiceHelper.removeBgTask(ReflectionHelpers.getStaticField(PluginUpdateScheduler.class, "instance"));
        ReflectionHelpers.setStaticField(PluginUpdateScheduler.class, "instance", null);
    }
}
