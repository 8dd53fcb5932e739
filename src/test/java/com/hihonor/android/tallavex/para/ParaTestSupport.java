package com.hihonor.android.tallavex.para;

import android.content.Context;
import android.net.ConnectivityManager;

import com.hihonor.android.tallavex.para.database.ParaDatabase;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;

import org.robolectric.RuntimeEnvironment;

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
        clear(ParaDatabase.class, "instance");
        clear(ParaInfoManager.class, "instance");
        clear(ParaPreferences.class, "instance");
        clear(ParaRegisterManager.class, "INSTANCE");
        clear(PackageInstaller2.class, "instance");
    }

    static void setNoNetwork() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(manager).setDefaultNetworkActive(false);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Waits up to 10 s for a condition met on another thread, running the main looper meanwhile.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
