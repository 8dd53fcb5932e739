/*
 * Runs the install of a downloaded firmware package end to end: each test inserts a row for the
 * package into the download provider, opens the new-version screen, clicks its install button and
 * checks what the chosen installer leaves behind. setUp registers the download provider and the
 * installation provider, whose update type and install status the tests read back. The package
 * type in the row and the ro.build.ab_update property decide which installer runs. Because the
 * installs finish asynchronously, the tests poll with await, sleeping and idling the main looper
 * until the alarm, provider row, reboot or service call they assert on appears.
 */
package com.hihonor.android.tallavex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import com.hihonor.android.os.UpdateEngineStandIn;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.bean.ApkRequestResultComponents;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.cota.aidl.CotaServiceStandIn;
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

import cota.CotaApkResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded and verified package is installed from the new-version screen through the
 * installer of its package type: the update engine applies it on an A/B device, recovery gets it
 * on other devices, carrier apps go to the carrier package service, an enterprise package goes to
 * its own install task.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareInstallTest {
    /**
     * A fresh folder per test holds the package file, so each test's update.zip is new and is
     * removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = TallaVexApplication.getContext();

    @Before
    public void setUp() {
        // Registered before each test so the inserts and queries here, and any provider access by
        // the code under test, reach working provider instances.
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
        ProviderInfo info = new ProviderInfo();
        // The installation provider gets its authority by hand; the queries through
        // InstallationContract.CONTENT_URI rely on reaching this instance.
        info.authority = "tallavex_installation";
        Robolectric.buildContentProvider(InstallationProvider.class).create(info);
    }

    /**
     * Writes a small file as the package and records it as downloaded with the given package type;
     * fw_byte_size is the file's length, 11 bytes for the 11-character UTF-8 text. The file is
     * returned so tests can compare its path or delete it.
     */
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

    /**
     * The visibility assertion fails the test early if the screen, given the inserted row, offers
     * no install at all.
     */
    private FirmwareNewVersionActivity clickInstall() {
        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        View install = screen.findViewById(R.id.firmware_install_button);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        return screen;
    }

    /**
     * Checks the condition, then sleeps 50 ms and idles the main looper, up to 200 times or about
     * 10 s; the final assertion fails the test if the condition never held.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int queryInstallation(String column) {
        try (Cursor cursor = context.getContentResolver().query(InstallationContract.CONTENT_URI,
                new String[] {column}, null, null, null)) {
            // Returns the first row's value, or -1 when the query gives null or no rows, so a
            // missing row never equals the statuses the tests wait for.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void abInstallAppliesPackageAndRestartsAtTheNightTask() throws Exception {
        // The property makes the device count as A/B; tests that leave it unset expect the
        // recovery path.
        ShadowSystemProperties.override("ro.build.ab_update", "true");
        addDownloadedPackage(13);
        // Auto install is on for this test; the assertions below expect the restart to be deferred
        // to an alarm rather than happening at once.
        TallaVexApplication.getConfig().putBoolean(AutoInstallUtils.KEY_ENABLED, true);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

        FirmwareNewVersionActivity screen = clickInstall();
        // A scheduled alarm is the signal that the asynchronous apply has finished.
        await(() -> alarms.peekNextScheduledAlarm() != null);

        // Applied, but the restart waits for the night task (2:00).
        assertEquals(100, queryInstallation(InstallationContract.InstallationColumns.UPDATE_TYPE));
        assertTrue(TallaVexApplication.getConfig().getBoolean("hot_install_done", false));
        // need_restart stays 0 until the night alarm fires.
        assertEquals(0, TallaVexApplication.getConfig().getInt("need_restart", 0));
        ShadowAlarmManager.ScheduledAlarm night = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(night.getTriggerAtMs());
        // The trigger must be at 2:00 and in the future, so when the test runs after 2:00 it is
        // the next day's 2:00.
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(night.getTriggerAtMs() > System.currentTimeMillis());

        // Firing the alarm by hand must set need_restart to 1 and start the main entrance
        // activity.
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

        // The command is read from the absolute path /cache/recovery/command on the file system
        // the test runs on.
        String command = new String(Files.readAllBytes(new File("/cache/recovery/command").toPath()),
                StandardCharsets.UTF_8);
        // Only the first line, naming the package file, is checked; anything after the newline may
        // vary.
        assertTrue(command, command.startsWith("--update_package=" + zip.getPath() + "\n"));
        assertEquals("recovery-update",
                shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons().get(0));
    }

    @Test
    public void nonAbInstallWhoseRecoveryCommandCannotBeWrittenDoesNotReboot() throws Exception {
        addDownloadedPackage(13);
        File command = new File("/cache/recovery/command");
        // A file left there by the other recovery test is removed first, or mkdirs would fail.
        Files.deleteIfExists(command.toPath());
        // A folder stands where the command file goes, so the command cannot be written.
        assertTrue(command.mkdirs());
        try {
            clickInstall();

            assertTrue(shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons().isEmpty());
        } finally {
            // Removing the folder in finally keeps it from blocking the test that writes a command
            // to the same path.
            Files.delete(command.toPath());
        }
    }

    @Test
    public void pendingCotaPackageGoesToCotaInstaller() throws Exception {
        ShadowSystemProperties.override("ro.build.ab_update", "true");
        // Registers a pending COTA component, cota-7, before the firmware row exists.
        CotaTestSupport.setUpCota();
        CotaTestSupport.addComponent(context, "cota-7", "http://127.0.0.1/cota.zip", "", 5);
        // The engine cannot apply a package that is gone: the COTA installer forgets the COTA version.
        assertTrue(addDownloadedPackage(14).delete());

        clickInstall();
        // Install status 3 in the installation provider marks the end of this path.
        await(() -> queryInstallation(InstallationContract.InstallationColumns.INSTALL_STATUS) == 3);

        // Update type 3 is what this path records for a package of type 14.
        assertEquals(3, queryInstallation(InstallationContract.InstallationColumns.UPDATE_TYPE));
        // The pending COTA version must be forgotten, possibly some time after the status change,
        // hence a second await.
        await(() -> !CotaManager.getInstance().hasCota(context));
    }

    /**
     * A downloaded carrier app (package type 23), and the system's carrier package service.
     */
    private CotaServiceStandIn addCarrierApp(byte[] content) throws Exception {
        CotaTestSupport.setUpCota();
        ApkRequestResultComponents app = new ApkRequestResultComponents();
        app.setAppId("a-1");
        app.setPackageName("com.example.wallet");
        app.setAppName("wallet");
        app.setSelectRule(1);
        ApkDataAccess.updateApkList(Collections.singletonList(app));
        // The COTA folder is emptied so wallet.apk is the only file there for the install to pick
        // up.
        File dir = new File(CotaApkResult.getCotaDir());
        Files.createDirectories(dir.toPath());
        for (File old : dir.listFiles()) {
            Files.delete(old.toPath());
        }
        Files.write(new File(dir, "wallet.apk").toPath(), content);
        // The firmware row of type 23 is what the screen offers to install.
        addDownloadedPackage(23);
        CotaServiceStandIn service = new CotaServiceStandIn();
        // Binding the carrier package service component returns the given object, which records
        // the paths it is asked to install.
        shadowOf(TallaVexApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName("android", "com.android.server.cota.CotaService"), service);
        return service;
    }

    @Test
    public void pendingCarrierAppsAreInstalledByTheCarrierService() throws Exception {
        // A zip holding one empty AndroidManifest.xml entry is the apk here; the failure test uses
        // plain text instead.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        CotaServiceStandIn service = addCarrierApp(apk.toByteArray());

        FirmwareNewVersionActivity screen = clickInstall();
        // Install status 2 ends this path, where the failing carrier install ends at 3.
        await(() -> queryInstallation(InstallationContract.InstallationColumns.INSTALL_STATUS) == 2);

        assertEquals(17, queryInstallation(InstallationContract.InstallationColumns.UPDATE_TYPE));
        // Exactly one path, the file addCarrierApp wrote, was handed to the service.
        assertEquals(Collections.singletonList(CotaApkResult.getCotaDir() + "/wallet.apk"), service.getInstalled());
        assertEquals(1, ApkDataAccess.getAllApkInfoList().size());
        // Booked: the list is the installed one, and the screen offers no install any more.
        shadowOf(Looper.getMainLooper()).idle();
        // Once booked, the list version equals the temporary list version.
        assertEquals(ApkDataAccess.getTempAppListVersion(), ApkDataAccess.getListVersion());
        assertEquals(View.GONE, screen.findViewById(R.id.firmware_install_button).getVisibility());
    }

    @Test
    public void carrierAppInstallResultAlsoReachesAnotherWaitingListener() throws Exception {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        addCarrierApp(apk.toByteArray());
        // Collects the what code of each message the second handler gets on the main looper.
        List<Integer> heard = new ArrayList<>();

        clickInstall();
        // Another part waits for the same install's result while the service is being bound.
        PmsInstallManager.getInstance().listenInstallResult(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
            }
        });
        await(() -> queryInstallation(InstallationContract.InstallationColumns.INSTALL_STATUS) == 2);

        // Waiting for message 16 on its own lets delivery to the second listener trail the status
        // change.
        await(() -> heard.contains(16));
    }

    @Test
    public void failedCarrierAppInstallClearsTheApps() throws Exception {
        // Text that is not a zip makes the install fail; both the app list and the apk file must
        // then be cleared.
        addCarrierApp("not-an-apk".getBytes(StandardCharsets.UTF_8));

        clickInstall();
        await(() -> queryInstallation(InstallationContract.InstallationColumns.INSTALL_STATUS) == 3);

        assertTrue(ApkDataAccess.getAllApkInfoList().isEmpty());
        assertFalse(new File(CotaApkResult.getCotaDir(), "wallet.apk").exists());
    }

    @Test
    public void pendingEnterprisePackageGoesToEnterpriseInstall() throws Exception {
        File zip = addDownloadedPackage(15);
        PowerManager power = context.getSystemService(PowerManager.class);

        clickInstall();
        // The engine's result and the reboot come on the engine's thread; the main looper does not
        // run meanwhile, so the install notifier's dialog, posted to it, cannot meet the result.
        for (int i = 0; i < 200 && shadowOf(power).getTimesRebooted() == 0; i++) {
            Thread.sleep(50);
        }
        // The loop above stops at the first reboot or after 200 sleeps of 50 ms; exactly one
        // reboot must have happened.
        assertEquals(1, shadowOf(power).getTimesRebooted());

        // Unpacked by the update engine, then marked for the reboot that installs it.
        assertEquals(zip.getPath(), UpdateEngineStandIn.getInstance().getLastPackage());
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_state"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The only firmware row, the one addDownloadedPackage inserted, must now have fw_state
            // 7.
            assertEquals(7, cursor.getInt(0));
        }
    }
}
