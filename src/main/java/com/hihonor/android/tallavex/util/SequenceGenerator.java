package com.hihonor.android.tallavex.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for background tasks (unzip, delete), increasing and unique within the process.
 */
public final class SequenceGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger();

    private SequenceGenerator() {
    }

    public static int next() {
        return NEXT.incrementAndGet();
    }
}
