/*
 * Static pass-through to the configuration object held by the ServiceRegistry singleton. Each
 * getter and setter calls the same-named member on getConfig() with no caching or checks, so every
 * result reflects the registry's state at call time.
 */
package com.hihonor.hianalytics;

import android.content.Context;

import java.util.Set;

public abstract class SettingsAccessor {
    /**
     * The flag gates the lookup: false returns an empty string without touching the registry, true
     * returns the config's user id as it stands.
     */
    public static String getUserId(boolean enabled) {
        return enabled ? ServiceRegistry.getInstance().getConfig().getUserId() : "";
    }

    /**
     * The only accessor here that reads from the registry itself rather than from its config
     * object.
     */
    public static Set<String> getTags() {
        return ServiceRegistry.getInstance().getServiceNames();
    }

    public static void setChannel(String channel) {
        ServiceRegistry.getInstance().getConfig().setChannel(channel);
    }

    public static void setChannels(String[] channels) {
        ServiceRegistry.getInstance().getConfig().setChannels(channels);
    }

    public static String getAppKey() {
        return ServiceRegistry.getInstance().getConfig().getAppKey();
    }

    public static void setRegion(String region) {
        ServiceRegistry.getInstance().getConfig().setRegion(region);
    }

    public static void setEnabled(boolean enabled) {
        ServiceRegistry.getInstance().getConfig().setEnabled(enabled);
    }

    public static String getAppVersion() {
        return ServiceRegistry.getInstance().getConfig().getAppVersion();
    }

    public static String getAppId() {
        return ServiceRegistry.getInstance().getConfig().getAppId();
    }

    public static int getVersionCode() {
        return ServiceRegistry.getInstance().getConfig().getVersionCode();
    }

    /**
     * Returns the Android Context stored in the config; no null handling is added, so callers get
     * whatever the config holds.
     */
    public static Context getContext() {
        return ServiceRegistry.getInstance().getConfig().getContext();
    }

    public static String getSdkVersion() {
        return ServiceRegistry.getInstance().getConfig().getSdkVersion();
    }

    public static int getLogLevel() {
        return ServiceRegistry.getInstance().getConfig().getLogLevel();
    }

    public static String getDeviceId() {
        return ServiceRegistry.getInstance().getConfig().getDeviceId();
    }

    public static boolean isTracking() {
        return ServiceRegistry.getInstance().getConfig().isTracking();
    }

    public static String getProcessName() {
        return ServiceRegistry.getInstance().getConfig().getProcessName();
    }

    public static String getHostName() {
        return ServiceRegistry.getInstance().getConfig().getHostName();
    }

    public static String[] getBlockedTags() {
        return ServiceRegistry.getInstance().getConfig().getBlockedTags();
    }

    public static boolean isUploadAllowed() {
        return ServiceRegistry.getInstance().getConfig().isUploadAllowed();
    }

    public static boolean isBackground() {
        return ServiceRegistry.getInstance().getConfig().isBackground();
    }
}
