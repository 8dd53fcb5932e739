/*
 * Keeps one AccessoryUpdateManager per key in a static map, so repeated lookups for the same
 * device share one manager. Keys are the device MAC hash when looked up by AccessoryInfo and the
 * given string when looked up by MAC. A lookup creates the manager on first use. Release removes
 * the entry and asks the removed manager to unpair.
 */
package com.hihonor.accessory.controller;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 周边升级Controller注册中心，统一管理Controller。
 */
public class ControllerRegistry {
    /**
     * Initial capacity 32; entries stay until releaseController removes them.
     */
    private static ConcurrentHashMap<String, AccessoryUpdateManager> controllers = new ConcurrentHashMap<>(32);

    private ControllerRegistry() {
    }

    /**
     * 获取controller
     *
     * @param accessoryInfo 设备信息
     * @return controller
     */
    public static synchronized AccessoryUpdateManager obtainController(@NonNull AccessoryInfo accessoryInfo) {
        // The method is synchronized, so the contains-then-put pair cannot race with another
        // lookup, and putIfAbsent never overwrites an existing entry.
        if (!controllers.containsKey(accessoryInfo.getDeviceMacHash())) {
            controllers.putIfAbsent(accessoryInfo.getDeviceMacHash(), new AccessoryUpdateManager(accessoryInfo));
        }
        AccessoryUpdateManager controller = controllers.get(accessoryInfo.getDeviceMacHash());
        // An existing manager is refreshed with the caller's latest AccessoryInfo before it is
        // returned.
        controller.setAccessoryInfo(accessoryInfo);
        return controller;
    }

    /**
     * 按mac获取controller
     *
     * @param mac 设备mac
     * @return controller
     */
    public static synchronized AccessoryUpdateManager obtainControllerByMac(@NonNull String mac) {
        if (!controllers.containsKey(mac)) {
            controllers.putIfAbsent(mac, new AccessoryUpdateManager(mac));
        }
        return controllers.get(mac);
    }

    private static synchronized AccessoryUpdateManager removeController(@NonNull String mac) {
        if (controllers.containsKey(mac)) {
            return controllers.remove(mac);
        }
        // An unknown MAC still yields a fresh manager that is not in the map, so releaseController
        // can call unpair without a null check.
        return new AccessoryUpdateManager();
    }

    /**
     * 释放
     *
     * @param mac 设备mac
     */
    public static void releaseController(@NonNull String mac) {
        AccessoryUpdateManager controller = removeController(mac);
        // unpair runs outside the registry lock, on either the removed manager or the throwaway
        // one.
        controller.unpair(mac);
    }
}
