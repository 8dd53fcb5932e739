/*
 * Hands out a new FirmwareComponentStore as AppCacheManager on each call; the private constructor
 * blocks instances.
 */
package factory;

import firmware.FirmwareComponentStore;

public class ServiceFactory {
    private ServiceFactory() {
    }

    public static cache.AppCacheManager create() {
        return new FirmwareComponentStore();
    }
}
