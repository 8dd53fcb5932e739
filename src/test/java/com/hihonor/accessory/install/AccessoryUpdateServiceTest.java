/*
 * Tests AccessoryUpdateService as the accessory service starts it. A connect start (status 0) with
 * message 0x0107 must get the device info and report the accessory to CLIENT. A disconnect start
 * (status 2) must lead to a set_condition_for_ouc call on the accessory. The second test binds
 * HnUpdateService, gets the accessory binder from its BinderPool, and checks that a progress
 * listener receives version info for a connected accessory.
 */
package com.hihonor.accessory.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;

import com.hihonor.hnbluetoothpencilmanager.AccessoryServiceStandIn;
import com.hihonor.updatemanager.BinderPool;
import com.hihonor.updatemanager.HnUpdateService;
import com.hihonor.updatemanager.function.AccessoryFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AccessoryUpdateService as the accessory service starts it: status 0 binds the service, reads
 * the device info and hands the accessory to the updater; status 2 unpairs it. A client of the
 * update service's accessory binder then asks the connected accessory for its version info.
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
        // The 16 zero bytes serve only as the paired image; no install runs in this test.
        AccessoryServiceStandIn.Accessory accessory =
                AccessoryServiceStandIn.getInstance().pair(address, "TWS", "1.0.0", new byte[16]);

        AccessoryInstallTestSupport.startService(0, address, 0x0107);

        assertTrue(AccessoryInstallTestSupport.await(() -> AccessoryInstallTestSupport.CLIENT.searched.stream()
                .anyMatch(info -> address.equals(info.getDeviceMac()))));
        // The connect path must have asked the accessory for its device info.
        assertTrue(accessory.getOperations().contains("getDeviceInfo"));

        AccessoryInstallTestSupport.startService(2, address, 0x0107);

        // After the disconnect start the accessory must have seen set_condition_for_ouc, while its
        // software version stays 1.0.0.
        assertTrue(AccessoryInstallTestSupport.await(() -> accessory.getOperations().contains("set_condition_for_ouc")));
        assertEquals("1.0.0", accessory.getSoftVersion());
    }

    @Test
    public void progressListenerGetsVersionInfoTheAccessoryAnswers() throws RemoteException {
        String address = "AA:BB:CC:00:00:04";
        // The PEN accessory is paired with sub-model id 7, which the last assertion of this test
        // depends on.
        AccessoryServiceStandIn.getInstance().pair(address, "PEN", "1.0.0", new byte[16]).setSubModelId(7);
        AccessoryInstallTestSupport.startService(0, address, 0x0107);
        assertTrue(AccessoryInstallTestSupport.await(() -> AccessoryInstallTestSupport.CLIENT.searched.stream()
                .anyMatch(info -> address.equals(info.getDeviceMac()))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HnUpdateService.class);
        // onBind returns the pool binder, and queryBinder(TYPE_ACCESSORY) then gives the binder
        // wrapped as AccessoryFunction.
        BinderPool pool = BinderPool.BinderPoolStub.asInterface(
                Robolectric.buildService(HnUpdateService.class, intent).create().get().onBind(intent));
        AccessoryFunction accessories =
                AccessoryFunction.Stub.asInterface(pool.queryBinder(HnUpdateService.TYPE_ACCESSORY));
        List<String> versionInfos = new CopyOnWriteArrayList<>();

        // Registering the listener makes the service ask the connected accessory at this address
        // for its version info.
        accessories.setProgressListener(address, new GetDeviceVersionInfoCallback.Stub() {
            @Override
            public void onVersionInfo(String versionInfo) {
                // String.valueOf turns a null answer into "null", so a missing value fails the
                // comparison instead of throwing.
                versionInfos.add(String.valueOf(versionInfo));
            }
        });

        assertTrue(AccessoryInstallTestSupport.await(() -> !versionInfos.isEmpty()));
        // The first answer must be "07", which matches the sub-model id 7 given at pairing written
        // as two digits.
        assertEquals("07", versionInfos.get(0));
    }
}
