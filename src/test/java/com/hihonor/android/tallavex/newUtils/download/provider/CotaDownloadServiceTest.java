/*
 * Starts the COTA download service through Robolectric's create and start-command sequence, then
 * polls until the service stops itself, checking that the new-utils flag is on while the service
 * runs and off once it is destroyed.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hihonor.android.tallavex.newUtils.CotaTestSupport;
import com.hihonor.android.tallavex.newUtils.NewUtilsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The download service, started as Android starts it, scans its download table and stops itself
 * when nothing there is active.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaDownloadServiceTest {
    @Test
    public void scansTableAndStopsWhenIdle() throws Exception {
        CotaTestSupport.setUpCota();
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        ServiceController<CotaDownloadService> controller =
            Robolectric.buildService(CotaDownloadService.class).create().startCommand(0, 1);
        assertTrue(NewUtilsConfig.isNewUtilsEnabled());
        // At most 100 polls with 20 ms sleeps give the service about two seconds to scan and stop
        // before the assertion below fails.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Destroying the service is what turns the flag back off.
        assertFalse(NewUtilsConfig.isNewUtilsEnabled());
    }
}
