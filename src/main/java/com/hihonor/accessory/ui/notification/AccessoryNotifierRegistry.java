/*
 * Hands out one AccessoryNotifier per address from a concurrent map and creates it on the first
 * request. computeIfAbsent is atomic here, so concurrent callers for one address share a single
 * instance, and entries are never removed.
 */
package com.hihonor.accessory.ui.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One update notifier per accessory, keyed by its address.
 */
public final class AccessoryNotifierRegistry {
    private static final Map<String, AccessoryNotifier> NOTIFIERS = new ConcurrentHashMap<>();

    private AccessoryNotifierRegistry() {
    }

    public static AccessoryNotifier getNotifier(String address) {
        // A null address is stored under the empty key, so all callers passing null share one
        // notifier.
        return NOTIFIERS.computeIfAbsent(address == null ? "" : address, AccessoryNotifier::new);
    }
}
