package com.hihonor.accessory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.AccessoryProvider;
import com.hihonor.accessory.ui.dialog.NewVersionDialog;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;
import com.hihonor.accessory.ui.mvp.view.activity.CurrentVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.SettingActivity;
import com.hihonor.ouc.R;
import com.hihonor.searchmodule.accessory.NewVersionInfo;
import com.hihonor.tallavex.mvp.model.mainentrance.AccessoryItem;
import com.hihonor.tallavex.mvp.model.mainentrance.MainEntranceAccessoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The accessory screens, the new-version dialog and the accessory rows of the main entrance, for
 * an accessory that runs 1.0.0 and has 2.0.0 waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryScreensTest {
    private static final String MAC = "machash30";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "accessory";
        Robolectric.buildContentProvider(AccessoryProvider.class).create(info);
        AccessoryInfo accessory = new AccessoryInfo();
        accessory.setDeviceMacHash(MAC);
        accessory.setDeviceGeneralName("Pencil");
        accessory.setCategory("PEN");
        accessory.setPackageVersionCode("1.0.0");
        AccessoryDao.getInstance().saveAccessoryInfo(context, accessory, false);
        NewVersionInfo version = new NewVersionInfo();
        version.setDeviceMac(MAC);
        version.setName("Pencil firmware");
        version.setVersion("2.0.0");
        version.setVersionId("v300");
        version.setDescription("Better writing");
        version.setPackageUrl("http://127.0.0.1:1/full/v300.zip");
        version.setPackageSize(2048);
        version.setUpdateFileName("v300.zip");
        AccessoryDao.getInstance().saveNewVersions(context, Collections.singletonList(version));
        ControllerRegistry.obtainControllerByMac(MAC).refreshCache();
    }

    private static Intent forAccessory(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(AccessoryUiConstants.EXTRA_ADDRESS, MAC);
    }

    @Test
    public void detailScreenOffersTheNewVersion() {
        DetailVersionActivity activity =
                Robolectric.buildActivity(DetailVersionActivity.class, forAccessory(DetailVersionActivity.class))
                        .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = activity.findViewById(R.id.accessory_page_title);
        TextView size = activity.findViewById(R.id.accessory_page_status);
        assertEquals("Pencil", title.getText().toString());
        assertTrue(size.getText().toString().contains("2"));
    }

    @Test
    public void checkScreenOpensSettingsOfItsAccessory() {
        CheckActivity activity =
                Robolectric.buildActivity(CheckActivity.class, forAccessory(CheckActivity.class)).setup().get();
        LinearLayout actions = activity.findViewById(R.id.accessory_page_content);

        actions.getChildAt(actions.getChildCount() - 1).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(MAC, settings.getStringArrayListExtra(AccessoryUiConstants.EXTRA_ADDRESS_LIST).get(0));
    }

    @Test
    public void currentVersionScreenShowsRunningFirmware() {
        CurrentVersionActivity activity =
                Robolectric.buildActivity(CurrentVersionActivity.class, forAccessory(CurrentVersionActivity.class))
                        .setup().get();

        assertEquals("Pencil", ((TextView) activity.findViewById(R.id.accessory_page_title)).getText().toString());
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.accessory_page_subtitle)).getText().toString());
    }

    @Test
    public void settingScreenSwitchesAutomaticUpdate() {
        ArrayList<String> addresses = new ArrayList<>(Collections.singletonList(MAC));
        Intent intent = new Intent(context, SettingActivity.class)
                .putStringArrayListExtra(AccessoryUiConstants.EXTRA_ADDRESS_LIST, addresses);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        CheckBox autoUpdate = activity.findViewById(R.id.accessory_setting_auto_update);
        boolean before = autoUpdate.isChecked();
        autoUpdate.performClick();

        assertEquals(!before, ControllerRegistry.obtainControllerByMac(MAC).isAutoUpdateEnabled());
    }

    @Test
    public void newVersionDialogShowsVersionAndCountsReminder() {
        new NewVersionDialog(MAC).show();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("2.0.0"));
        assertEquals(1, AccessoryDao.getInstance().queryDeviceByMac(context, MAC).getDialogRemindTimes());
    }

    @Test
    public void mainEntranceRowShowsAccessory() {
        MainEntranceAccessoryAdapter adapter = new MainEntranceAccessoryAdapter(context);
        AccessoryItem row = new AccessoryItem(MAC, "Pencil", 13);
        row.setStatusText(MAC);
        adapter.setItems(new ArrayList<>(Collections.singletonList(row)));

        TextView label = adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.accessory_item_label);

        assertEquals(1, adapter.getCount());
        assertEquals("Pencil", label.getText().toString());
    }
}
