package com.hihonor.android.tallavex.newUtils.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckServiceTest;
import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.download.newdownload.DownloadTaskManager;
import com.hihonor.android.tallavex.install.FirmwareInstallTest;
import com.hihonor.android.tallavex.newBiz.service.CotaCheckJobService;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.cota.aidl.CotaServiceStandIn;
import com.hihonor.ouc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cota.CotaApkResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.Answers;
import server.CotaRoutes;
import server.FirmwareRoutes;
import server.LocalUpdateServer;
import tallavex.download.notify.CotaDownloadNotifier;

/**
 * The background check with COTA on, started as Android starts the service: the carrier package
 * for the SIM's carrier key and the carrier apps the server offers are stored, and the details
 * screen offers the package for download, and the user is reminded to download it (daily); a check
 * finding nothing reminds no one; a finished COTA install is reported first, running the
 * carrier's custom step once.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaCheckTest {
    /**
     * The application context from the shared COTA setup, reused for system services and shadows.
     */
    private Context context;

    /**
     * Started fresh for each test and stopped in tearDown; each test registers its own COTA routes
     * on it.
     */
    private LocalUpdateServer server;

    @Before
    public void setUp() throws Exception {
        context = CotaTestSupport.setUpCota();
        // Marks SIM slot 0 as ready, the slot whose carrier key (sim_apn_opkey0) is stored two
        // lines below.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        Settings.System.putInt(context.getContentResolver(), "cotaSearchRule", 1);
        Settings.System.putString(context.getContentResolver(), "sim_apn_opkey0", "26203F03");
        server = LocalUpdateServer.start();
        // Registers firmware routes with no packages, so the firmware side of the check finds
        // nothing.
        FirmwareRoutes.register(server, Collections.emptyList());
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // Robolectric answers a content authority only after a provider is set up for it, so
        // UpdateDbProvider is registered under the download contract's authority.
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Offers two carrier packages, of which only the first matches the stored key 26203F03, and
     * one carrier app whose archive is APK.
     */
    private void offerPackages() {
        CotaRoutes.register(server, Arrays.asList(
                new CotaRoutes.Package("26203F03", "cota-2", "2.0.1", "carrier-package-2"),
                new CotaRoutes.Package("26207F05", "cota-7", "7.0.0", "other-carrier")),
            Collections.singletonList(new CotaRoutes.App("app-1", "com.carrier.app", "Wallet", "3", "3.1", 1, APK)));
    }

    /** A carrier app: an archive holding AndroidManifest.xml, all of its bytes ASCII. */
    private static final String APK = apk();

    /**
     * Builds an archive holding a single empty manifest entry. The entry time is fixed at 0, so
     * the bytes, and the sha256 compared later, are the same on every run.
     */
    private static String apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("AndroidManifest.xml");
            entry.setTime(0);
            zip.putNextEntry(entry);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }

    /**
     * Looks for a scheduled alarm whose PendingIntent carries the download-remind action; alarms
     * with no PendingIntent (operation null) are skipped.
     */
    private boolean isRemindAlarmSet() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
            .anyMatch(alarm -> alarm.operation != null && CotaDownloadNotifier.ACTION_DOWNLOAD_REMIND.equals(
                shadowOf(alarm.operation).getSavedIntent().getAction()));
    }

    /** The scheduled COTA check job runs, and the check service it starts. */
    private void runJob() throws InterruptedException {
        // Clearing the started services first makes getNextStartedService return the service this
        // job starts, not one left from setup or an earlier run.
        shadowOf((Application) context).clearStartedServices();
        Robolectric.buildService(CotaCheckJobService.class).create().get().onStartJob(null);
        AutoCheckServiceTest.runCheck(shadowOf((Application) context).getNextStartedService());
    }

    /**
     * Looks up the reminder by tag cota_notify and the notifier's id; null means no reminder was
     * posted.
     */
    private Notification reminder() {
        return shadowOf(context.getSystemService(NotificationManager.class))
            .getNotification("cota_notify", CotaDownloadNotifier.NOTIFICATION_ID);
    }

    @Test
    public void checkStoresCarrierPackageAndRemindsToDownloadIt() throws Exception {
        offerPackages();
        runJob();

        ComponentInfo info = CotaManager.getInstance().getComponentInfo(context);
        assertEquals("cota-2", info.getVersionId());
        // The stored component holds state 0 here, before any download; the next test waits for
        // state 5 after the download.
        assertEquals(0, info.getState());
        // The stored hash is the sha256 of the package body the server serves, and the URL points
        // into the server's package path for cota-2.
        assertEquals(Answers.sha256("carrier-package-2"), info.getSha256());
        assertTrue(info.getDownloadUrl().endsWith(CotaRoutes.PACKAGE_PATH + "cota-2/full/cota-2.zip"));
        assertEquals("com.carrier.app", ApkDataAccess.getAllApkInfoList().get(0).getPackageName());
        assertEquals(Answers.sha256(APK), ApkDataAccess.getAllApkInfoList().get(0).getSha256());

        // The reminder's tap intent targets the details activity and is reused below to open that
        // activity as a tap would.
        Intent tap = shadowOf(reminder().contentIntent).getSavedIntent();
        assertEquals(CotaNewVersionDetailsActivity.class.getName(), tap.getComponent().getClassName());
        // Besides the notification, an alarm with the remind action is pending.
        assertTrue(isRemindAlarmSet());
        CotaNewVersionDetailsActivity screen = Robolectric.buildActivity(CotaNewVersionDetailsActivity.class, tap)
            .setup().get();
        // The title is formatted from the offered version 2.0.1, and the button is enabled with
        // the download label.
        assertEquals(context.getString(R.string.cota_details_version, "2.0.1"),
            ((TextView) screen.findViewById(R.id.cota_details_title)).getText().toString());
        assertEquals(context.getString(R.string.cota_download_remind),
            ((TextView) screen.findViewById(R.id.cota_details_status)).getText().toString());
        Button download = screen.findViewById(R.id.cota_details_install);
        assertTrue(download.isEnabled());
        assertEquals(context.getString(R.string.cota_download), download.getText().toString());
    }

    /**
     * The details screen downloads the package and the app (the reminder alarm stops) and installs
     * the app through the carrier package service; the install is booked, so the next check does
     * not offer the app again.
     */
    @Test
    public void detailsScreenDownloadsAndInstallsCarrierApps() throws Exception {
        // Removes files left in the COTA directory by earlier tests. listFiles returns null when
        // the directory does not exist, hence the empty-array fallback.
        File[] left = new File(CotaApkResult.getCotaDir()).listFiles();
        for (File file : left == null ? new File[0] : left) {
            Files.delete(file.toPath());
        }
        offerPackages();
        runJob();
        // The first click on the details button starts the downloads.
        Robolectric.buildActivity(CotaNewVersionDetailsActivity.class).setup().get()
            .findViewById(R.id.cota_details_install).performClick();
        // Waits until the download manager is idle and both the package row and the app row have
        // reached status 5.
        FirmwareInstallTest.await(() -> !DownloadTaskManager.isRunning() && CotaManager.getInstance().getComponentInfo(context).getState() == 5
            && ApkDataAccess.getAllApkInfoList().get(0).getStatus() == 5);
        // Once everything is downloaded, the remind alarm is no longer scheduled.
        assertFalse(isRemindAlarmSet());
        CotaServiceStandIn service = new CotaServiceStandIn();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
            new ComponentName("android", "com.android.server.cota.CotaService"), service);

        CotaNewVersionDetailsActivity screen = Robolectric.buildActivity(CotaNewVersionDetailsActivity.class).setup().get();
        // With everything downloaded, the same button now starts the install.
        screen.findViewById(R.id.cota_details_install).performClick();
        FirmwareInstallTest.await(() -> CotaSettings.getInstance().getCota2AppPmsInstallStatus() == CotaInstallHelper.STATUS_SUCCESS);
        // The app is installed from the COTA directory as Wallet.apk, matching the app name Wallet
        // in the offer.
        assertEquals(Collections.singletonList(CotaApkResult.getCotaDir() + "/Wallet.apk"), service.getInstalled());
        // After the successful install, the temporary list version has become the stored list
        // version; the later check is compared against this booked value.
        String listVersion = ApkDataAccess.getTempAppListVersion();
        assertEquals(listVersion, ApkDataAccess.getListVersion());

        // The system's package manager now holds the app the carrier package service installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.carrier.app";
        // Version code 3 matches the version the server offers for com.carrier.app.
        installed.setLongVersionCode(3);
        shadowOf(context.getPackageManager()).installPackage(installed);
        // With the app present at version 3, this check keeps the booked list version and stores
        // no app rows.
        runJob();
        assertEquals(listVersion, ApkDataAccess.getListVersion());
        assertTrue(ApkDataAccess.getAllApkInfoList().isEmpty());
    }

    @Test
    public void checkFindingNothingPostsNoReminder() throws Exception {
        // Registers empty package and app lists. The check request is still sent, but no reminder
        // is posted.
        CotaRoutes.register(server, Collections.emptyList(), Collections.emptyList());
        runJob();
        assertTrue(server.requests().contains("POST " + CotaRoutes.CHECK_PATH));
        assertNull(reminder());
    }

    @Test
    public void finishedInstallIsReportedAndCarrierStepRunsOnce() throws Exception {
        offerPackages();
        // Turns the carrier custom switch on and makes the new and current custom versions equal,
        // with the install still flagged as in progress.
        Settings.Global.putString(context.getContentResolver(), "tme_custom_switch", "true");
        CotaSettings.getInstance().setNewCustomVersionNumber("2.0.0");
        CotaSettings.getInstance().setCurrentCustomVersionNumber("2.0.0");
        CotaSettings.getInstance().setInstallInProgress(true);
        // Two checks run back to back. The completion broadcast must be counted once, and the
        // in-progress flag must end cleared.
        AutoCheckServiceTest.runCheck();
        AutoCheckServiceTest.runCheck();
        assertEquals(1, shadowOf((Application) context).getBroadcastIntents().stream()
            .filter(intent -> "hihonor.android.intent.action.COTA_TME_INSTALL_COMPLETED".equals(intent.getAction()))
            .count());
        assertFalse(CotaSettings.getInstance().isInstallInProgress());
    }
}
