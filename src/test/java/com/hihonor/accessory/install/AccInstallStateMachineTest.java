/*
 * Drives the accessory install manager end to end in Robolectric. Each test pairs an accessory at
 * its own address with a firmware image, waits until the accessory has announced itself, writes
 * the image to a temporary file and starts an install to version 2.0.0. It then waits for the
 * recording callback to finish and checks the status codes, the progress and the version the
 * accessory reports afterwards.
 */
package com.hihonor.accessory.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.hnbluetoothpencilmanager.AccessoryServiceStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The install state machine against the accessory stand-in: query, parameter negotiation,
 * transfer, validity and restart on success; a refused query ends with the mapped error, an empty
 * file with a file error that leaves nothing running.
 */
@RunWith(RobolectricTestRunner.class)
public class AccInstallStateMachineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a fresh setup of the shared support.
        AccessoryInstallTestSupport.setUp();
    }

    @Test
    public void installRunsToSuccessAndDeviceRunsNewVersion() throws IOException {
        byte[] firmware = firmware(450);
        String address = "AA:BB:CC:00:00:02";
        AccessoryServiceStandIn.Accessory accessory =
                AccessoryServiceStandIn.getInstance().pair(address, "TWS", "1.0.0", firmware);
        AccessoryInstallTestSupport.RecordingInstallCallback callback = install(address, firmware);

        assertTrue(AccessoryInstallTestSupport.await(callback::isFinished));
        // Status 185 is expected somewhere along the way and 190 as the very last status; the
        // accessory then reports the version the install input named.
        assertTrue(callback.statuses.contains(185));
        assertEquals(Integer.valueOf(190), callback.statuses.get(callback.statuses.size() - 1));
        assertTrue(callback.progress.contains(100));
        assertEquals("2.0.0", accessory.getSoftVersion());
    }

    @Test
    public void lowBatteryQueryEndsWithBatteryError() throws IOException {
        byte[] firmware = firmware(200);
        String address = "AA:BB:CC:00:00:03";
        AccessoryServiceStandIn.Accessory accessory =
                AccessoryServiceStandIn.getInstance().pair(address, "TWS", "1.0.0", firmware);
        // The query answer is set before the install starts, so the install ends at its query: 185
        // never appears and the version stays 1.0.0.
        accessory.setQueryResult(errors.ErrorCodeMapper.DEVICE_LOW_BATTERY);
        AccessoryInstallTestSupport.RecordingInstallCallback callback = install(address, firmware);

        assertTrue(AccessoryInstallTestSupport.await(callback::isFinished));
        assertEquals(Integer.valueOf(240), callback.statuses.get(callback.statuses.size() - 1));
        assertFalse(callback.statuses.contains(185));
        assertEquals("1.0.0", accessory.getSoftVersion());
    }

    @Test
    public void emptyFileEndsWithFileErrorAndNothingRunning() throws IOException {
        String address = "AA:BB:CC:00:00:04";
        AccessoryServiceStandIn.getInstance().pair(address, "TWS", "1.0.0", new byte[0]);
        AccessoryInstallTestSupport.RecordingInstallCallback callback = install(address, new byte[0]);

        assertTrue(AccessoryInstallTestSupport.await(callback::isFinished));
        // 200 is the expected last status for an empty image; the second wait shows that the
        // manager drops the task instead of staying busy.
        assertEquals(Integer.valueOf(200), callback.statuses.get(callback.statuses.size() - 1));
        assertTrue(AccessoryInstallTestSupport.await(() -> !AccInstallManager.getInstance().isBusy()));
    }

    private AccessoryInstallTestSupport.RecordingInstallCallback install(String address, byte[] firmware)
            throws IOException {
        // the accessory reports itself as ready to install, which connects and registers it
        AccessoryInstallTestSupport.startService(0, address, 0x090a);
        // Waits until an install request for this very address has reached the client, so the task
        // below starts only on a registered accessory and a request from another address cannot
        // end the wait.
        assertTrue(AccessoryInstallTestSupport.await(() -> AccessoryInstallTestSupport.CLIENT.installRequests.stream()
                .anyMatch(info -> address.equals(info.getDeviceMac()))));
        File file = folder.newFile();
        Files.write(file.toPath(), firmware);
        AccInstallInputBean input = new AccInstallInputBean();
        input.setAddress(address);
        input.setVersion("2.0.0");
        // The rule removes the temporary file after the test.
        input.setPath(file.getPath());
        input.setFrontMode(true);
        input.setTransChannelType(AccInstallInputBean.TransChannelType.BT);
        AccessoryInstallTestSupport.RecordingInstallCallback callback =
                new AccessoryInstallTestSupport.RecordingInstallCallback();
        int taskId = AccInstallManager.getInstance().startAccessoryInstall(input, new InstallCallbackWrapper(callback));
        // Any non-negative id is accepted; the outcome is read only through the callback.
        assertTrue(taskId >= 0);
        return callback;
    }

    private static byte[] firmware(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is i times 7 truncated to a byte; for example i = 40 gives 280, which is
            // stored as 24, so the image does not repeat a single value.
            bytes[i] = (byte) (i * 7);
        }
        return bytes;
    }
}
