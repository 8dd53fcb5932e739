package com.hihonor.accessory.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.hnbluetoothpencilmanager.AccessoryServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AccessoryUpdateService as the accessory service starts it: status 0 binds the service, reads
 * the device info and hands the accessory to the updater; status 2 unpairs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryUpdateServiceTest {
    @Before
    public void setUp() {
        AccessoryInstallTestSupport.setUp();
    }

    @Test
    public void connectReportsAccessoryAndDisconnectUnpairs() {
        String address = "AA:BB:CC:00:00:01";
        AccessoryServiceStandIn.Accessory accessory =
                AccessoryServiceStandIn.getInstance().pair(address, "TWS", "1.0.0", new byte[16]);

        AccessoryInstallTestSupport.startService(0, address, 0x0107);

        assertTrue(AccessoryInstallTestSupport.await(() -> AccessoryInstallTestSupport.CLIENT.searched.stream()
                .anyMatch(info -> address.equals(info.getDeviceMac()))));
        assertTrue(accessory.getOperations().contains("getDeviceInfo"));

        AccessoryInstallTestSupport.startService(2, address, 0x0107);

        assertTrue(AccessoryInstallTestSupport.await(() -> accessory.getOperations().contains("set_condition_for_ouc")));
        assertEquals("1.0.0", accessory.getSoftVersion());
    }
}
