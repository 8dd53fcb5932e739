/*
 * Tests TV update helpers without a server. It covers boot handling, two singleton managers'
 * stored flags, the confirm path of the enterprise agreement dialog, and row binding in the
 * parameter version adapter. Outcomes are read from Robolectric's shadow queues of started
 * services and activities, or from the views and getters directly. Each test builds its own
 * objects.
 */
package com.hihonor.tallavex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.enterprise.activities.EnterpriseAgreementActivity;
import com.hihonor.tallavex.tv.adapter.ParaVersionAdapter;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.manager.RecoveryManager;
import com.hihonor.tallavex.tv.manager.UpdateStartupHandler;
import com.hihonor.tallavex.tv.ui.UpdateActivity;
import com.hihonor.tallavex.tv.util.SystemTimeValidator;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import device.DeviceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The TV managers: first boot starts the version check, the recovery flag, the saved power mode,
 * the enterprise agreement screen leading to the update screen, and a parameter version row.
 */
@RunWith(RobolectricTestRunner.class)
public class TvManagersTest {
    @Test
    public void firstBootStartsVersionCheck() {
        TallaVexApplication app = TallaVexApplication.getInstance();
        // 0 marks the first boot, before setup is done.
        Settings.Secure.putInt(app.getContentResolver(), UpdateConstants.USER_SETUP_COMPLETE_KEY, 0);

        // With setup not complete, boot handling starts the auto check service and marks the
        // system time as reliable.
        new UpdateStartupHandler(app).onBootCompleted();

        assertTrue(SystemTimeValidator.isTimeReliable());
        // The intent is checked by its raw action string and by the same boot_complete reason
        // extra that the download tests send.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION", check.getAction());
        assertEquals("boot_complete", check.getStringExtra("auto_check_reason"));
    }

    @Test
    public void recoveryFlagIsIgnoredOnceBootWasSeen() {
        RecoveryManager recovery = RecoveryManager.getInstance();
        // isRecoveryActionOff stays false both after the flag is turned on and after it is turned
        // off.
        recovery.setRecoveryActionOn();
        assertFalse(recovery.isRecoveryActionOff());
        recovery.setRecoveryActionOff();
        assertFalse(recovery.isRecoveryActionOff());
    }

    @Test
    public void powerModeIsSavedAndRead() {
        AutoUpdateManager manager = AutoUpdateManager.getInstance();
        // The saved mode string is read back through the typed checks. "standBy" matches the
        // stand-by check and not the screen-off check.
        manager.saveModel("standBy");
        assertTrue(manager.isStandByModel());
        assertFalse(manager.isScreenOffModel());
        // After an empty mode is saved, asking about the empty mode still does not report a match.
        manager.saveModel("");
        assertFalse(manager.isScreenModel(""));
    }

    @Test
    public void agreementConfirmedOpensInstallPrompt() {
        Intent intent = new Intent(TallaVexApplication.getInstance(), EnterpriseAgreementActivity.class);
        // The "INSTALL" action selects the path whose confirm step hands off to UpdateActivity
        // with the "InstallDialog" action.
        intent.setAction("INSTALL");
        EnterpriseAgreementActivity activity =
            Robolectric.buildActivity(EnterpriseAgreementActivity.class, intent).setup().get();

        // The agreement dialog is shown during setup(), and clicking its positive button confirms
        // the agreement.
        ShadowDialog.getLatestDialog().findViewById(com.hihonor.ouc.R.id.positive_button).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("InstallDialog", next.getAction());
        // The agreement screen finishes itself after it hands off.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paraVersionRowShowsDeviceName() {
        DeviceStatus device = new DeviceStatus();
        device.setDeviceId("AA:BB:CC:00:00:01");
        device.setDeviceName("Remote");
        ParaVersionAdapter adapter = new ParaVersionAdapter(Collections.singletonList(device));
        // A plain FrameLayout serves as the row's parent, and view type 0 is used.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(TallaVexApplication.getInstance()), 0);
        adapter.onBindViewHolder(row, 0);

        TextView name = row.itemView.findViewById(com.hihonor.ouc.R.id.item_name);
        assertEquals("Remote", name.getText().toString());
        // Binding reads the device but leaves its id unchanged.
        assertEquals("AA:BB:CC:00:00:01", device.getDeviceId());
    }
}
