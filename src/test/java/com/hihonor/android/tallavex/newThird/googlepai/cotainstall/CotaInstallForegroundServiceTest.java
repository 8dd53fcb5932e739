/*
 * Starts the install service through a Robolectric controller and checks that it has put its
 * notification in front under the install notification id. The controller is then destroyed to end
 * the service.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.hihonor.android.tallavex.newThird.googlepai.CotaNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The install service holds the COTA install notification in front while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaInstallForegroundServiceTest {
    @Test
    public void startShowsInstallNotification() {
        // create() runs onCreate, then startCommand(0, 1) runs onStartCommand with flags 0 and
        // start id 1.
        ServiceController<CotaInstallForegroundService> controller =
            Robolectric.buildService(CotaInstallForegroundService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // The id must match CotaNotificationManager.INSTALL_NOTIFICATION_ID, so the notification
        // is the install one.
        assertEquals(CotaNotificationManager.INSTALL_NOTIFICATION_ID,
            shadowOf(controller.get()).getLastForegroundNotificationId());
        // Destroying the controller runs onDestroy, so the service does not outlive the test.
        controller.destroy();
    }
}
