// Stand-in for the phone vendor's plugin manager (PLMS) client PluginUpdateManager (framework extension).
package com.hihonor.android.app.pluginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Knows the apps whose plugins the plugin manager updates automatically. An app is registered
 * with registerAutoUpdatePackage (the plugin manager keeps the list in its own file); only the
 * registered apps still installed on the device are answered.
 */
public class PluginUpdateManager {
    /** Install flag: download the plugins only, install later. */
    public static final int FLAG_DOWNLOAD_ONLY = 0x01000000;

    /** Install flag: install plugins that are already downloaded. */
    public static final int FLAG_INSTALL_ONLY = 0x02000000;

    private static final String STORE = "plugin_manager_auto_update";

    private static final String KEY_PACKAGES = "packages";

    private final Context context;

    private PluginUpdateManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static PluginUpdateManager getInstance(Context context) {
        return new PluginUpdateManager(context);
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Registers an app for automatic plugin updates. */
    public void registerAutoUpdatePackage(String packageName) {
        Set<String> packages = new TreeSet<>(store().getStringSet(KEY_PACKAGES, new TreeSet<>()));
        packages.add(packageName);
        store().edit().putStringSet(KEY_PACKAGES, packages).commit();
    }

    /** The registered apps that are installed. */
    public List<String> getAutoUpdatePackages() {
        List<String> installed = new ArrayList<>();
        for (String packageName : new TreeSet<>(store().getStringSet(KEY_PACKAGES, new TreeSet<>()))) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                installed.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it registered
            }
        }
        return installed;
    }
}
