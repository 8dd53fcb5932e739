/*
 * Drives the accessory screens and NewVersionDialog against one connected earphone that setUp
 * prepares anew for each test. setUp starts a LocalUpdateServer with a single earphone firmware,
 * points the app's config at it, registers the provider, binds AccessoryServiceStandIn as the
 * service behind the pencil manager's OtaService component, and then starts AccessoryUpdateService
 * with a connect intent. It blocks until the stored firmware reaches STATE_NEW_VERSION and then
 * reads back the device's MAC. Each test opens a screen for that MAC through intent extras and
 * checks shown texts, started intents, or values the DAO reads back.
 */
package com.hihonor.accessory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.accessory.AccessoryTestLooper;
import com.hihonor.accessory.aidl.AccessoryUpdateService;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.AccessoryProvider;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.ui.dialog.NewVersionDialog;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;
import com.hihonor.accessory.ui.mvp.view.activity.CurrentVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.SettingActivity;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.hnbluetoothpencilmanager.AccessoryServiceStandIn;
import com.hihonor.ouc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AccessoryRoutes;
import server.LocalUpdateServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The accessory screens and the new-version dialog, for earphones (automatic update off by default) that connect running 1.0.0 while the update server
 * offers 2.0.0 with a change log: the accessory service starts AccessoryUpdateService, the app
 * stores the accessory and the version it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryScreensTest {
    /**
     * The address used for pairing and in the connect intent; the screens are never opened with
     * it, only with the MAC the DAO stores, which setUp reads into mac.
     */
    private static final String ADDRESS = "AA:BB:CC:00:00:30";

    /**
     * Both the bind mapping and the connect intent's package and class extras name this component,
     * so the app's bind to it lands on AccessoryServiceStandIn.
     */
    private static final ComponentName PENCIL_SERVICE = new ComponentName("com.hihonor.hnbluetoothpencilmanager",
            "com.hihonor.hnbluetoothpencilmanager.ota.OtaService");

    private Context context;

    private LocalUpdateServer server;

    /**
     * MAC hash the app keys the connected earphones by.
     */
    private String mac;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new server for every test, stopped in tearDown, so no test sees another test's routes
        // or request log.
        server = LocalUpdateServer.start();
        // A single firmware at 2.0.0 with one change log entry, "Smoother ink", which the detail
        // screen test looks for.
        AccessoryRoutes.register(server, Collections.singletonList(new AccessoryRoutes.Firmware(
                "accessory.ota.tws", "2.0.0", "v300", "earphone firmware 2.0.0", Collections.singletonList("Smoother ink"))));
        // The URL is stored before AccessoryUpdateService starts, so the check it triggers goes to
        // the local server.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        ProviderInfo info = new ProviderInfo();
        info.authority = "accessory";
        Robolectric.buildContentProvider(AccessoryProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService call for PENCIL_SERVICE is given the AccessoryServiceStandIn binder
        // instead of reaching a real package.
        shadowOf(app).setComponentNameAndServiceForBindService(PENCIL_SERVICE, AccessoryServiceStandIn.getInstance());
        // The earphones run 1.0.0, so the 2.0.0 the server offers is newer, and 1.0.0 is what the
        // current-version screen must show.
        AccessoryServiceStandIn.getInstance().pair(ADDRESS, "TWS", "1.0.0", new byte[16]);

        // the accessory service reports the connected earphones
        Intent connect = new Intent().putExtra("status", 0).putExtra("address", ADDRESS)
                .putExtra("package_name", PENCIL_SERVICE.getPackageName())
                .putExtra("class_name", PENCIL_SERVICE.getClassName())
                .putExtra("data", new byte[] {0x01, 0x07});
        // startCommand(0, 1) delivers the connect intent to onStartCommand with flags 0 and start
        // id 1, as a system start would.
        Robolectric.buildService(AccessoryUpdateService.class, connect).create().startCommand(0, 1);

        // The check runs asynchronously, so setUp polls, and assertTrue fails setup if the await
        // gives up, so no test runs against a half-stored device.
        assertTrue(AccessoryTestLooper.await(() -> hasNewVersion(AccessoryDao.getInstance().queryAllAccessories(context))));
        // The await above passes only when exactly one accessory is stored, so get(0) is that
        // device.
        mac = AccessoryDao.getInstance().queryAllAccessories(context).get(0).getDeviceMac();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns true only when exactly one device record exists and its firmware row, looked up by
     * that device's MAC, has STATE_NEW_VERSION. No device, several devices, or a missing firmware
     * row all give false, so the await keeps polling.
     */
    private boolean hasNewVersion(List<DeviceFirmwareRecord> devices) {
        if (devices.size() != 1) {
            return false;
        }
        FirmwareFile firmware = AccessoryDao.getInstance().queryFirmwareByMac(context, devices.get(0).getDeviceMac());
        return firmware != null && firmware.getStatus() == AccessoryUpdateManager.STATE_NEW_VERSION;
    }

    /**
     * Builds an intent for the given screen class carrying the stored MAC under EXTRA_ADDRESS,
     * which is how each accessory screen learns its device.
     */
    private Intent forAccessory(Class<?> screen) {
        return new Intent(context, screen).putExtra(AccessoryUiConstants.EXTRA_ADDRESS, mac);
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order. Buttons and
     * other TextView subclasses count, and views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void detailScreenShowsNewVersionAndItsChangelog() {
        DetailVersionActivity activity =
                Robolectric.buildActivity(DetailVersionActivity.class, forAccessory(DetailVersionActivity.class))
                        .setup().get();
        // The change log may fill this container after setup returns, so the check below polls
        // instead of reading it once.
        LinearLayout content = activity.findViewById(R.id.accessory_page_content);

        // Polls until some text in the container contains the server's change log entry.
        assertTrue(AccessoryTestLooper.await(() -> texts(content).stream().anyMatch(text -> text.contains("Smoother ink"))));
        // The title is built from the device name "TWS" given at pairing; the subtitle shows the
        // offered 2.0.0, not the running 1.0.0.
        assertEquals("Accessory TWS", ((TextView) activity.findViewById(R.id.accessory_page_title)).getText().toString());
        assertEquals("2.0.0", ((TextView) activity.findViewById(R.id.accessory_page_subtitle)).getText().toString());
    }

    @Test
    public void checkScreenOpensSettingsOfItsAccessory() {
        CheckActivity activity =
                Robolectric.buildActivity(CheckActivity.class, forAccessory(CheckActivity.class)).setup().get();
        LinearLayout actions = activity.findViewById(R.id.accessory_page_content);

        // Clicks the container's last child, relying on the settings action being last in the
        // layout.
        actions.getChildAt(actions.getChildCount() - 1).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // SettingActivity receives a list of addresses even when opened for a single accessory,
        // and its first entry must be this device's MAC.
        assertEquals(mac, settings.getStringArrayListExtra(AccessoryUiConstants.EXTRA_ADDRESS_LIST).get(0));
    }

    @Test
    public void currentVersionScreenShowsRunningFirmware() {
        CurrentVersionActivity activity =
                Robolectric.buildActivity(CurrentVersionActivity.class, forAccessory(CurrentVersionActivity.class))
                        .setup().get();

        assertEquals("Accessory TWS",
                ((TextView) activity.findViewById(R.id.accessory_page_title)).getText().toString());
        // In contrast to the detail screen, this subtitle shows the running 1.0.0.
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.accessory_page_subtitle)).getText().toString());
    }

    @Test
    public void settingScreenStoresAutomaticUpdate() {
        // putStringArrayListExtra takes an ArrayList, so the single MAC is wrapped in one.
        ArrayList<String> addresses = new ArrayList<>(Collections.singletonList(mac));
        Intent intent = new Intent(context, SettingActivity.class)
                .putStringArrayListExtra(AccessoryUiConstants.EXTRA_ADDRESS_LIST, addresses);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        CheckBox autoUpdate = activity.findViewById(R.id.accessory_setting_auto_update);
        // The state is read before the click so the test holds for either default. No wait follows
        // the click, so the stored switch must be written by the time performClick returns.
        boolean before = autoUpdate.isChecked();
        autoUpdate.performClick();

        assertEquals(!before, AccessoryDao.getInstance().queryDeviceByMac(context, mac).getAutoUpdateSwitch());
    }

    @Test
    public void newVersionDialogShowsVersionAndCountsReminder() {
        // The count is read before showing, because showing the dialog is expected to add exactly
        // one reminder.
        int shown = AccessoryDao.getInstance().queryDeviceByMac(context, mac).getDialogRemindTimes();

        // The dialog is given only the MAC, so it has to look up the version it shows by itself.
        new NewVersionDialog(mac).show();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message TextView is found inside the shown dialog, and its text must name the
        // offered 2.0.0.
        TextView message = dialog.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("2.0.0"));
        // One show raises the stored count by exactly one, for example from 0 to 1.
        assertEquals(shown + 1, AccessoryDao.getInstance().queryDeviceByMac(context, mac).getDialogRemindTimes());
    }
}
