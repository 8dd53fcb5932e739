package com.hihonor.android.tallavex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.hihonor.android.os.UpdateEngineStandIn;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.android.tallavex.util.autoinstall.RecoveryCommandUtils;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;
import com.hihonor.tallavex.vab.util.provider.InstallationContract;
import com.hihonor.tallavex.vab.util.provider.InstallationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * A downloaded and verified package is installed from the new-version screen through the
 * installer of its package type: the update engine applies it on an A/B device, recovery gets it
 * on other devices, an enterprise package goes to its own install task.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareInstallTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = TallaVexApplication.getContext();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
        ProviderInfo info = new ProviderInfo();
        info.authority = "tallavex_installation";
        Robolectric.buildContentProvider(InstallationProvider.class).create(info);
    }

    private File addDownloadedPackage(int packageType) throws Exception {
        File zip = folder.newFile("update.zip");
        Files.write(zip.toPath(), "package-130".getBytes(StandardCharsets.UTF_8));
        ContentValues row = new ContentValues();
        row.put("fw_name", "MagicOS 8.0.0.130");
        row.put("fw_byte_size", zip.length());
        row.put("fw_state", FirmwareDownloadHelper2.STATE_DOWNLOADED);
        row.put("fw_storePath", zip.getPath());
        row.put("fw_package_type", packageType);
        context.getContentResolver().insert(DownloadContract.FirmwareColumns.CONTENT_URI, row);
        return zip;
    }

    private FirmwareNewVersionActivity clickInstall() {
        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        View install = screen.findViewById(R.id.firmware_install_button);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        return screen;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int queryInstallation(String column) {
        try (Cursor cursor = context.getContentResolver().query(InstallationContract.CONTENT_URI,
                new String[] {column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void abInstallAppliesPackageAndRestartsAtTheNightTask() throws Exception {
        ShadowSystemProperties.override("ro.build.ab_update", "true");
        addDownloadedPackage(13);
        TallaVexApplication.getConfig().putBoolean(AutoInstallUtils.KEY_ENABLED, true);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

        FirmwareNewVersionActivity screen = clickInstall();
        await(() -> alarms.peekNextScheduledAlarm() != null);

        // Applied, but the restart waits for the night task (2:00).
        assertEquals(100, queryInstallation(InstallationContract.InstallationColumns.UPDATE_TYPE));
        assertTrue(TallaVexApplication.getConfig().getBoolean("hot_install_done", false));
        assertEquals(0, TallaVexApplication.getConfig().getInt("need_restart", 0));
        ShadowAlarmManager.ScheduledAlarm night = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(night.getTriggerAtMs());
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(night.getTriggerAtMs() > System.currentTimeMillis());

        alarms.fireAlarm(night);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TallaVexApplication.getConfig().getInt("need_restart", 0));
        assertEquals(MainEntranceActivity.class.getName(),
                shadowOf(screen.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nonAbInstallWritesRecoveryCommandAndRebootsToRecovery() throws Exception {
        File zip = addDownloadedPackage(13);

        clickInstall();

        String command = new String(Files.readAllBytes(RecoveryCommandUtils.getCommandFile(context).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(command, command.startsWith("--update_package=" + zip.getPath() + "\n"));
        assertEquals("recovery-update",
                shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons().get(0));
    }

    @Test
    public void pendingCotaPackageGoesToCotaInstaller() throws Exception {
        ShadowSystemProperties.override("ro.build.ab_update", "true");
        addDownloadedPackage(14);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

        clickInstall();
        await(() -> alarms.peekNextScheduledAlarm() != null);

        assertEquals(2, queryInstallation(InstallationContract.InstallationColumns.INSTALL_STATUS));
        assertEquals(3, queryInstallation(InstallationContract.InstallationColumns.UPDATE_TYPE));
    }

    @Test
    public void pendingEnterprisePackageGoesToEnterpriseInstall() throws Exception {
        File zip = addDownloadedPackage(15);
        PowerManager power = context.getSystemService(PowerManager.class);

        clickInstall();
        await(() -> shadowOf(power).getTimesRebooted() == 1);

        // Unpacked by the update engine, then marked for the reboot that installs it.
        assertEquals(zip.getPath(), UpdateEngineStandIn.getInstance().getLastPackage());
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_state"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(7, cursor.getInt(0));
        }
    }
}
