/*
 * Follows a pen accessory from connect through check, download, authorization and install, with
 * the app's HnUpdateService running in-process. setUp starts a LocalUpdateServer whose accessory
 * routes serve whatever the shared offered list holds at each request. It maps binds to the pencil
 * manager and to HnUpdateService onto in-process binders. connectPen pairs the pen and starts
 * AccessoryUpdateService, and the tests then poll the stored firmware state, the server's request
 * log, or the pen's reported version. Two tests hold the firmware download on a latch so they can
 * withdraw the offer or cancel while the transfer is open.
 */
package com.hihonor.accessory.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.accessory.AccessoryTestLooper;
import com.hihonor.accessory.aidl.AccessoryUpdateService;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.AccessoryProvider;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.hnbluetoothpencilmanager.AccessoryServiceStandIn;
import com.hihonor.ouc.R;
import com.hihonor.updatemanager.HnUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccessoryRoutes;
import server.LocalUpdateServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A pen the accessory service reports, in a fresh process: the app stores it, the main entrance
 * asks the accessory service for it again by its address and lists it with the firmware it runs;
 * a new version the server offers is downloaded and installed on the pen by itself, once the
 * update-auth server approves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainEntranceAccessoryTest {
    private static final String ADDRESS = "AA:BB:CC:00:00:31";

    /**
     * The same string is the body of the server's firmware entry and, as UTF-8 bytes, the package
     * given to the pen in connectPen.
     */
    private static final String PACKAGE = "pen firmware 2.0.0";

    private static final ComponentName PENCIL_SERVICE = new ComponentName("com.hihonor.hnbluetoothpencilmanager",
            "com.hihonor.hnbluetoothpencilmanager.ota.OtaService");

    private LocalUpdateServer server;

    /**
     * The tests add to or clear this list after it is registered and expect the routes to follow.
     * CopyOnWriteArrayList lets server threads iterate it while the test thread changes it.
     */
    private final List<AccessoryRoutes.Firmware> offered = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        AccessoryRoutes.register(server, offered);
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        ProviderInfo info = new ProviderInfo();
        info.authority = "accessory";
        Robolectric.buildContentProvider(AccessoryProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(PENCIL_SERVICE, AccessoryServiceStandIn.getInstance());
        // Binds with this explicit intent receive the binder of a HnUpdateService created here, so
        // the app's update-service client talks to a live in-process instance.
        Intent bind = new Intent(app, HnUpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HnUpdateService.class),
                Robolectric.buildService(HnUpdateService.class, bind).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The pen as the accessory service reports it; it takes the package of 2.0.0 as valid.
     */
    private AccessoryServiceStandIn.Accessory connectPen() {
        AccessoryServiceStandIn.Accessory pen =
                AccessoryServiceStandIn.getInstance().pair(ADDRESS, "PEN", "1.4.0", PACKAGE.getBytes(UTF_8));
        pen.setPackageVersion("2.0.0");
        // Connect extras identical to the ones AccessoryScreensTest uses, naming the pencil
        // manager's component so the app binds to AccessoryServiceStandIn.
        Intent connect = new Intent().putExtra("status", 0).putExtra("address", ADDRESS)
                .putExtra("package_name", PENCIL_SERVICE.getPackageName())
                .putExtra("class_name", PENCIL_SERVICE.getClassName())
                .putExtra("data", new byte[] {0x01, 0x07});
        // The service is started as a system start would start it; everything after this runs
        // asynchronously, which is why the tests poll.
        Robolectric.buildService(AccessoryUpdateService.class, connect).create().startCommand(0, 1);
        return pen;
    }

    /**
     * Returns -1 until exactly one accessory with a firmware row exists, so awaits on a firmware
     * state keep polling until then.
     */
    private int firmwareState() {
        Context context = RuntimeEnvironment.getApplication();
        List<DeviceFirmwareRecord> devices = AccessoryDao.getInstance().queryAllAccessories(context);
        FirmwareFile firmware = devices.size() == 1
                ? AccessoryDao.getInstance().queryFirmwareByMac(context, devices.get(0).getDeviceMac()) : null;
        return firmware == null ? -1 : firmware.getStatus();
    }

    @Test
    public void penInstallsNewVersionByItself() {
        // The offer is added before connecting, so the first check already finds 2.0.0.
        offered.add(new AccessoryRoutes.Firmware("accessory.ota.pen", "2.0.0", "v200", PACKAGE));
        AccessoryServiceStandIn.Accessory pen = connectPen();

        // No screen is opened, so reaching STATE_INSTALLED shows that download and install run
        // without user action.
        assertTrue(AccessoryTestLooper.await(() -> firmwareState() == AccessoryUpdateManager.STATE_INSTALLED));
        assertEquals("2.0.0", pen.getSoftVersion());
        Context context = RuntimeEnvironment.getApplication();
        String deviceId = AccessoryDao.getInstance().queryAllAccessories(context).get(0).getDeviceId();
        // The authorization stored for the device id must start with "data=", which shows the auth
        // exchange completed and was saved.
        assertTrue(AccessoryDao.getInstance().queryDeviceIdAuth(context, deviceId).startsWith("data="));
    }

    @Test
    public void versionTheServerNoLongerAuthorizesIsNotInstalled() {
        CountDownLatch gate = new CountDownLatch(1);
        // The download of v200.bin is held on this gate, so the test can act while the transfer is
        // still open.
        server.holdRest("/accessory/firmware/v200/full/v200.bin", gate);
        offered.add(new AccessoryRoutes.Firmware("accessory.ota.pen", "2.0.0", "v200", PACKAGE));
        AccessoryServiceStandIn.Accessory pen = connectPen();
        // Seeing the request in the server's log means the download has begun.
        assertTrue(AccessoryTestLooper.await(() -> server.requests().stream().anyMatch(r -> r.endsWith("/v200.bin"))));
        // the server withdraws the version while it is downloaded
        offered.clear();
        // The gate opens only after the offer is cleared, so the authorization that follows the
        // download finds no offered version.
        gate.countDown();

        assertTrue(AccessoryTestLooper.await(() -> firmwareState() == AccessoryUpdateManager.STATE_FAILED));
        // The auth endpoint was called, so the failure comes from authorization being refused and
        // not from the download.
        assertTrue(server.requests().contains("POST " + AccessoryRoutes.AUTH_PATH));
        // The pen keeps 1.4.0, so nothing was installed.
        assertEquals("1.4.0", pen.getSoftVersion());
    }

    @Test
    public void cancelledDownloadLeavesNoPartOfThePackage() {
        CountDownLatch gate = new CountDownLatch(1);
        server.holdRest("/accessory/firmware/v200/full/v200.bin", gate);
        offered.add(new AccessoryRoutes.Firmware("accessory.ota.pen", "2.0.0", "v200", PACKAGE));
        connectPen();
        assertTrue(AccessoryTestLooper.await(() -> server.requests().stream().anyMatch(r -> r.endsWith("/v200.bin"))));
        Context context = RuntimeEnvironment.getApplication();
        String mac = AccessoryDao.getInstance().queryAllAccessories(context).get(0).getDeviceMac();
        // The firmware row's model field is used as the path of the package file being downloaded.
        File file = new File(AccessoryDao.getInstance().queryFirmwareByMac(context, mac).getModel());
        // Waits until the download has written the file, so the cancel below removes a real
        // partial file.
        assertTrue(AccessoryTestLooper.await(file::exists));

        // The cancel is issued while the body is still held, and the gate opens afterwards, so the
        // transfer ends with the cancel already in effect.
        ControllerRegistry.obtainControllerByMac(mac).cancelDownload();
        gate.countDown();

        assertTrue(AccessoryTestLooper.await(() -> !file.exists()));
    }

    @Test
    public void connectedAccessoryIsListedWithItsFirmware() {
        // Nothing is offered in this test, so the check finds no update and only the stored pen
        // matters.
        connectPen();
        // Waiting for the check request makes sure the pen is stored before the main entrance
        // opens.
        assertTrue(AccessoryTestLooper.await(() -> server.requests().contains("POST " + AccessoryRoutes.CHECK_PATH)));
        assertEquals(1, AccessoryDao.getInstance().queryAllAccessories(RuntimeEnvironment.getApplication()).size());

        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.main_entrance_accessory_list);

        // The adapter fills asynchronously after the main entrance asks the accessory service
        // about the pen.
        assertTrue(AccessoryTestLooper.await(() -> list.getAdapter().getCount() == 1));
        // A null convertView makes the adapter inflate and bind a new row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Accessory PEN", ((TextView) row.findViewById(R.id.accessory_item_label)).getText().toString());
        // The row shows the running 1.4.0, because no version was installed.
        assertEquals("1.4.0", ((TextView) row.findViewById(R.id.accessory_item_version)).getText().toString());
    }
}
