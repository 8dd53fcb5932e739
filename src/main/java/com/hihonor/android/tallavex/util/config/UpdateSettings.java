/*
 * Answers update settings from three sources, each read on request. The shared preferences file
 * supplies the server url and the night switch, system properties supply the firmware version and
 * the update switch, and SubscriptionManager supplies the default subscription. Nothing is cached,
 * which is why reloadPresets has nothing to do.
 */
package com.hihonor.android.tallavex.util.config;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;

/**
 * The device's update settings: its firmware version, the update servers it talks to and the
 * switches that allow updates. The server address is a setting ("tallavex.server.url" in the
 * stored config); it points at this machine unless set otherwise.
 */
public class UpdateSettings {
    public static final String KEY_SERVER_URL = "tallavex.server.url";

    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8088";

    private static final int TASK_TIMEOUT_SECONDS = 60;

    private final Context context;

    public UpdateSettings(Context context) {
        this.context = context;
    }

    public String getServerUrl() {
        // Opens the same file ConfigStore uses, by its literal name, and reads the key directly.
        return context.getSharedPreferences("tallavex_config", Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public String getUpdateLogUrl() {
        // Appends the path to the stored url as it is; a stored url ending in "/" yields
        // "//updatelog".
        return getServerUrl() + "/updatelog";
    }

    public int getTaskTimeoutSeconds() {
        return TASK_TIMEOUT_SECONDS;
    }

    public int getSubId() {
        // SubscriptionManager returns INVALID_SUBSCRIPTION_ID (-1) when no default subscription is
        // set.
        return SubscriptionManager.getDefaultSubscriptionId();
    }

    public String getFirmwareVersion() {
        // Falls back to Build.DISPLAY when ro.build.display.id is unset.
        return SystemProperties.get("ro.build.display.id", Build.DISPLAY);
    }

    public String getVersionInfo() {
        return getFirmwareVersion();
    }

    /**
     * Every setting here is read when asked, so there is nothing cached to reload.
     */
    public void reloadPresets(Context ctx) {
    }

    public boolean isUpdateEnabled() {
        // True unless the property is set to false.
        return SystemProperties.getBoolean("ro.tallavex.update_enabled", true);
    }

    public boolean isNightInstall() {
        // Same key as ConfigStore.isNightUpgradeSwitchOn, false until written.
        return context.getSharedPreferences("tallavex_config", Context.MODE_PRIVATE)
                .getBoolean("night_upgrade_switch", false);
    }
}
