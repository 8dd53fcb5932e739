package com.hihonor.accessory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.accessory.AccessoryTestLooper;
import com.hihonor.accessory.aidl.AccessoryUpdateService;
import com.hihonor.accessory.model.install.InstallManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.AccessoryProvider;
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

import java.util.Collections;

/**
 * The accessory rows of the main entrance: a pen the accessory service reported is stored by the
 * app, and the main entrance asks the accessory service for it again by its address and lists it
 * with the firmware it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainEntranceAccessoryTest {
    private static final String ADDRESS = "AA:BB:CC:00:00:31";

    private static final ComponentName PENCIL_SERVICE = new ComponentName("com.hihonor.hnbluetoothpencilmanager",
            "com.hihonor.hnbluetoothpencilmanager.ota.OtaService");

    private LocalUpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        AccessoryRoutes.register(server, Collections.emptyList());
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        ProviderInfo info = new ProviderInfo();
        info.authority = "accessory";
        Robolectric.buildContentProvider(AccessoryProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(PENCIL_SERVICE, AccessoryServiceStandIn.getInstance());
        Intent bind = new Intent(app, HnUpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, HnUpdateService.class),
                Robolectric.buildService(HnUpdateService.class, bind).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectedAccessoryIsListedWithItsFirmware() {
        AccessoryServiceStandIn.getInstance().pair(ADDRESS, "PEN", "1.4.0", new byte[16]);
        Intent connect = new Intent().putExtra("status", 0).putExtra("address", ADDRESS)
                .putExtra("package_name", PENCIL_SERVICE.getPackageName())
                .putExtra("class_name", PENCIL_SERVICE.getClassName())
                .putExtra("data", new byte[] {0x01, 0x07});
        Robolectric.buildService(AccessoryUpdateService.class, connect).create().startCommand(0, 1);
        assertTrue(AccessoryTestLooper.await(() -> server.requests().contains("POST " + AccessoryRoutes.CHECK_PATH)));
        assertEquals(1, AccessoryDao.getInstance().queryAllAccessories(RuntimeEnvironment.getApplication()).size());
        // the app binds its own update service on first use; the binding arrives on the main looper
        InstallManager.getInstance().isUpdating(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();

        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.main_entrance_accessory_list);

        assertTrue(AccessoryTestLooper.await(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Accessory PEN", ((TextView) row.findViewById(R.id.accessory_item_label)).getText().toString());
        assertEquals("1.4.0", ((TextView) row.findViewById(R.id.accessory_item_version)).getText().toString());
    }
}
