/*
 * Builds download rows directly through the long DownloadInfo constructor, varying only status,
 * control, failure count, retry-after and last-modified time. The tests check the start and
 * restart rules and the retry delays derived from these values, both for a single row and for the
 * smallest delay across a list of rows.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * When a row of the download table may (re)start, and how long the service waits for a retry.
 */
public class DownloadInfoTest {
    /**
     * Every other constructor argument stays fixed, so each assertion depends only on these five
     * parameters.
     */
    private static DownloadInfo info(int status, int control, int numFailed, int retryAfter, long lastMod) {
        return new DownloadInfo(1, "http://127.0.0.1/p", false, null, "/tmp/p", null, 0, 1, control, status,
            numFailed, retryAfter, 0, lastMod, null, null, null, null, null, null, 0, 0, null, false, 0, 3, "7");
    }

    @Test
    public void readiness() {
        // With control 0, status 190 may restart, while 192 may start but not restart. Control 1
        // blocks a start, status 200 never starts, and 193 may not use the network even with both
        // flags true.
        assertTrue(info(190, 0, 0, 0, 0).isReadyToRestart(0));
        assertTrue(info(192, 0, 0, 0, 0).isReadyToStart(0));
        assertFalse(info(192, 0, 0, 0, 0).isReadyToRestart(0));
        assertFalse(info(190, 1, 0, 0, 0).isReadyToStart(0));
        assertFalse(info(200, 0, 0, 0, 0).isReadyToStart(0));
        assertFalse(info(193, 0, 0, 0, 0).canUseNetwork(true, true));
    }

    @Test
    public void retryDelay() {
        // Server retry-after wins; otherwise 30 s doubling per failure.
        assertEquals(1000L + 5000L, info(194, 0, 3, 5000, 1000L).restartTime());
        // With no retry-after value, three failures double 30 s twice: 30000 << 2 = 120000 ms
        // after the last modification time.
        assertEquals(1000L + 120000L, info(194, 0, 3, 0, 1000L).restartTime());
        List<DownloadInfo> list = new ArrayList<>(Arrays.asList(
            info(194, 0, 1, 0, 0), info(200, 0, 0, 0, 0), info(192, 0, 0, 0, 0)));
        // Only the row with one failure is waiting. It may restart at 0 + 30000, so at time 10000
        // the delay is 20000 ms, and at time 40000 it is already due (0).
        assertEquals(20000L, DownloadListHelper.nextActionDelay(0, 10000L, list));
        assertEquals(0L, DownloadListHelper.nextActionDelay(0, 40000L, list));
        assertEquals(-1L, DownloadListHelper.nextActionDelay(1, 0, list));
        assertEquals(0L, DownloadListHelper.nextActionDelay(2, 0, list));
    }
}
