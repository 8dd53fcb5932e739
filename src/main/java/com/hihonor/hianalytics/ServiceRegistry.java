/*
 * Holds a lazily created process-wide registry that maps names to Service2 objects and owns one
 * DeviceIdCache used by the device id lookups. The service map is static and concurrent, so every
 * caller sees the same entries.
 */
package com.hihonor.hianalytics;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {

    private static ServiceRegistry instance;

    static Map<String, Service2> services = new ConcurrentHashMap<>();

    private DeviceIdCache config = new DeviceIdCache();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Synchronized, and rechecks for null, so concurrent first calls from getInstance create only
     * one instance.
     */
    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
    }

    public Service2 getService(String key) {
        return services.get(key);
    }

    /**
     * Returns the live key view of the map, so later puts show up in it.
     */
    public Set<String> getServiceNames() {
        return services.keySet();
    }

    public void putService(String key, Service2 service) {
        services.put(key, service);
    }

    public DeviceIdCache getConfig() {
        return config;
    }

    /** The config of a registered tag; null for an unknown tag. */
    public TagConfig getTagConfig(String tag) {
        Service2 service = services.get(tag);
        return service == null ? null : service.getTagConfig();
    }
}
