/*
 * End-to-end test of an accessory firmware search against a local HTTP server. The server offers
 * firmware for two models. The test calls checkForUpdates on the controller that
 * ControllerRegistry returns for an earbuds accessory and waits on a latch for completion. It then
 * checks that AccessoryDao stored version 2.0.0 in the new-version state under the accessory's MAC
 * hash, and that the server saw the check request and the file-list fetch.
 */
package com.hihonor.accessory.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.AccessoryTestLooper;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.AccessoryProvider;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccessoryRoutes;
import server.LocalUpdateServer;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * The search for new accessory firmware: the accessory's controller asks the update server
 * through the search module, and the version found for its model is stored for it (earphones:
 * automatic update is off by default, so the version waits for the user).
 */
@RunWith(RobolectricTestRunner.class)
public class AccessorySearchTest {
    private LocalUpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        // Two models are offered, so the expected 2.0.0 (not 5.0.0) shows that the match goes by
        // device name.
        AccessoryRoutes.register(server, Arrays.asList(
                new AccessoryRoutes.Firmware("EarbudsX", "2.0.0", "v200", "earbuds firmware 2.0.0"),
                new AccessoryRoutes.Firmware("KeyboardY", "5.0.0", "v500", "keyboard firmware 5.0.0")));
        // Pointing the server URL setting at the local server is what makes the search module talk
        // to it.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        ProviderInfo info = new ProviderInfo();
        info.authority = "accessory";
        // The accessory provider must exist under the "accessory" authority before AccessoryDao
        // can store or read the firmware record.
        Robolectric.buildContentProvider(AccessoryProvider.class).create(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchStoresNewVersionOfTheModel() {
        AccessoryInfo accessory = new AccessoryInfo();
        accessory.setDeviceMac("AA:BB:CC:00:00:10");
        accessory.setDeviceMacHash("machash10");
        accessory.setDeviceName("EarbudsX");
        accessory.setFirmware("1.0.0");
        accessory.setCategory("TWS");
        CountDownLatch done = new CountDownLatch(1);

        // Passing done::countDown as the callback lets the test wait for the asynchronous search
        // through the latch.
        ControllerRegistry.obtainController(accessory).checkForUpdates(false, done::countDown);

        assertTrue(AccessoryTestLooper.await(() -> done.getCount() == 0));
        // The record is looked up by the MAC hash "machash10", not by the plain MAC.
        FirmwareFile firmware = AccessoryDao.getInstance()
                .queryFirmwareByMac(RuntimeEnvironment.getApplication(), "machash10");
        // The stored version is read back through getChecksum, and the test expects the version
        // string there.
        assertEquals("2.0.0", firmware.getChecksum());
        assertEquals(AccessoryUpdateManager.STATE_NEW_VERSION, firmware.getStatus());
        assertTrue(server.requests().contains("POST " + AccessoryRoutes.CHECK_PATH));
        // The file list is fetched from the path under the version id v200 that the route
        // registered for EarbudsX.
        assertTrue(server.requests().stream().anyMatch(request -> request.endsWith("/v200/full/filelist.xml")));
    }
}
