/*
 * Polls a condition while advancing the paused Robolectric main looper and giving worker threads
 * real time. It returns false after 15 s of wall-clock time or on interrupt.
 */
package com.hihonor.accessory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that runs on worker threads and on the main looper: the main looper is run and
 * the (paused) clock moved on until the condition holds or 15 s of real time pass.
 */
public final class AccessoryTestLooper {
    private AccessoryTestLooper() {
    }

    public static boolean await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        // The condition is checked before the deadline, so a condition that already holds returns
        // true at once.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            // Moves the paused clock on by 50 ms and runs the main-looper messages that fall due,
            // including delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets background threads progress, which the simulated clock alone
                // does not advance.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
