package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hihonor.android.tallavex.newThird.googlepai.CotaNotificationManager;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;
import com.hihonor.basemodule.utils.OvmodeStateReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/**
 * The install service holds the COTA install notification in front while it runs; a half-reboot
 * install, once the package is unpacked, points the reboot at the reboot-update folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaInstallForegroundServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsInstallNotification() {
        ServiceController<CotaInstallForegroundService> controller =
            Robolectric.buildService(CotaInstallForegroundService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertEquals(CotaNotificationManager.INSTALL_NOTIFICATION_ID,
            shadowOf(controller.get()).getLastForegroundNotificationId());
        controller.destroy();
    }

    @Test
    public void halfRebootInstallPointsTheRebootAtTheRebootUpdateFolder() throws Exception {
        CotaTestSupport.setUpCota();
        File zip = folder.newFile("cota.zip");
        new CotaInstaller(CotaInstaller.TYPE_NIGHT).installCota(zip.getPath());
        String path = null;
        for (int i = 0; i < 40 && (path == null || !path.startsWith("/")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            path = OvmodeStateReader.readOemInfo("OEMINFO_COTA_REBOOT_UPDATE_PATH");
        }
        assertEquals(CotaInstaller.REBOOT_UPDATE_PATH, path);
        // No carrier package service answers here: the bind it waits for is dropped, as the
        // install result does, so the next test binds anew.
        PmsInstallManager.getInstance().disconnect();
    }
}
