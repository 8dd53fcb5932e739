/*
 * Shared fixtures for the para tests, all working on Robolectric's current application.
 * resetSingletons nulls the static instance fields, so the next access in a test builds new
 * objects. setNoNetwork and setReadyForUpdate shape the connectivity, battery and storage the code
 * under test reads, and pushIntent builds the intent the message service receives. await polls a
 * condition while draining the main looper. registerModule installs a system package with a config
 * receiver, and deleteTree removes files left on disk.
 */
package com.hihonor.android.tallavex.para;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;

import app.codec.Compressor;

import com.google.gson.JsonObject;
import com.hihonor.android.tallavex.para.database.ParaDatabase;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.push.sdk.ipc.HonorApiAvailability;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the para tests: fresh singletons for each test's application, no network,
 * waiting for background work.
 */
final class ParaTestSupport {
    private ParaTestSupport() {
    }

    /**
     * The para singletons hold the application they were made with; each test gets new ones.
     */
    static void resetSingletons() throws ReflectiveOperationException {
        // Each name must match the declared static field exactly: "instance" in most classes,
        // "INSTANCE" in ParaRegisterManager. Otherwise getDeclaredField throws
        // NoSuchFieldException and the setup fails.
        clear(ParaDatabase.class, "instance");
        clear(ParaInfoManager.class, "instance");
        clear(ParaPreferences.class, "instance");
        clear(ParaRegisterManager.class, "INSTANCE");
        clear(PackageInstaller2.class, "instance");
    }

    static void setNoNetwork() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // A null active network info makes the device look offline to code that reads
        // getActiveNetworkInfo.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).setDefaultNetworkActive(false);
    }

    /**
     * Unmetered Wi-Fi, a well-charged battery and free space: the device lets an automatic update
     * run.
     */
    static void setReadyForUpdate() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // A connected TYPE_WIFI network with subtype 0, and the last argument, isAvailable, set to
        // true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Registers the data directory with 100000 blocks in total, free and available, so space
        // checks on that path find it empty.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    /**
     * A push message as the push SDK hands it to the app's message service: the data, deflated.
     */
    static Intent pushIntent(String data) {
        // The raw data string is nested under a "data" key. The whole object is then deflated into
        // the msg_content extra, with a fixed message id of 7.
        JsonObject content = new JsonObject();
        content.addProperty("data", data);
        return new Intent(HonorApiAvailability.ACTION_MESSAGING_EVENT)
                .putExtra("msg_id", 7L)
                .putExtra("msg_content", Compressor.deflate(content.toString()));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Waits up to 10 s for a condition met on another thread, running the main looper meanwhile.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. The condition is checked right after each idle,
        // so work the main looper just ran is seen in the same round.
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // A timeout returns false instead of throwing, so callers wrap the result in assertTrue.
        return false;
    }

    /**
     * A system app whose receiver registers a config folder for parameter updates, as its
     * manifest would (the CFG_UPDATED action, meta-data cfgDir).
     */
    static void registerModule(String packageName, String cfgDir) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packages.installPackage(info);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        receiver.name = packageName + ".CfgUpdatedReceiver";
        receiver.applicationInfo = info.applicationInfo;
        receiver.metaData = new Bundle();
        receiver.metaData.putString("cfgDir", cfgDir);
        packages.addOrUpdateReceiver(receiver);
        // The receiver answers the CFG_UPDATED action only through this filter, which is bound to
        // the package and the receiver's class name.
        packages.addIntentFilterForReceiver(new ComponentName(packageName, receiver.name),
                new IntentFilter("hihonor.android.tallavex.intent.action.CFG_UPDATED"));
    }

    static void deleteTree(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first, because a folder that still holds entries cannot be deleted. The
        // result of delete is ignored.
        file.delete();
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The first null is the target object, which a static field does not need; the second is
        // the new value. A final field would make this throw IllegalAccessException.
        field.set(null, null);
    }
}
