/*
 * Process-wide run state of the COTA download service. The service lifecycle callbacks set a
 * running flag that isNewUtilsEnabled reports, and download threads raise and lower a counter when
 * they start and end. Both values sit in atomics, so threads can update and read them without
 * locking.
 */
package com.hihonor.android.tallavex.newUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Run state of the COTA download service: whether it is up and how many download threads run.
 */
public final class NewUtilsConfig {
    private static final AtomicBoolean SERVICE_RUNNING = new AtomicBoolean(false);

    private static final AtomicInteger RUNNING_THREADS = new AtomicInteger(0);

    private NewUtilsConfig() {
    }

    public static void onServiceCreate() {
        SERVICE_RUNNING.set(true);
    }

    public static void onServiceDestroy() {
        SERVICE_RUNNING.set(false);
    }

    public static void onDownloadThreadStart() {
        RUNNING_THREADS.incrementAndGet();
    }

    public static void onDownloadThreadEnd() {
        // The decrement is clamped at zero, so an end call without a matching start cannot make
        // the count negative: 1 becomes 0, and 0 stays 0.
        RUNNING_THREADS.updateAndGet(n -> Math.max(0, n - 1));
    }

    /**
     * @return true while the download service is up
     */
    public static boolean isNewUtilsEnabled() {
        return SERVICE_RUNNING.get();
    }
}
