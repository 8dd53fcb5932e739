/*
 * Tests the parameter package flow against a local update server. Each test starts from a
 * preinstalled config folder under a temporary policy directory and the module's owning app
 * registered, with the app's server URL pointed at the server. pollAndInstall starts the polling
 * alarm service, waits for the install job the download schedules, runs that job by hand and reads
 * the result notification. Other tests install packages directly through the update center, open
 * the version list screen or deliver a rollback push. Singletons are reset before each test, and
 * the installed folders, which sit at fixed paths, are deleted before and after.
 */
package com.hihonor.android.tallavex.para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.para.push.TallaVexMessageService;
import com.hihonor.android.tallavex.para.ui.versionlist.ParaVersionListActivity;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basemodule.utils.UpdateCenterUtils;
import com.hihonor.ouc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalUpdateServer;
import server.ParaRoutes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A parameter package goes from the server through the update center into the config folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ParaInstallTest {
    /** The module's config folder, named as push messages name it: type_subtype. */
    private static final String CFG_DIR = "timezone_base";

    /**
     * The broadcast action that sentCfgUpdated looks for once an install succeeds.
     */
    private static final String CFG_UPDATED = "hihonor.android.tallavex.intent.action.CFG_UPDATED";

    /**
     * Temporary root listed in ro.hw.cfg.policy.dirs; it holds the preinstalled config plus the
     * zips and changelog the tests write.
     */
    @Rule
    public TemporaryFolder policyDir = new TemporaryFolder();

    private LocalUpdateServer server;

    /**
     * The installed copy of the module's config; tests read its files or check that it is absent.
     */
    private final File installed = new File(HwCfgFilePolicy.DOWNLOAD_CFG_DIR, CFG_DIR);

    /** Where the app's own entry ("/ouc") is installed. */
    private final File installedOuc = new File(HwCfgFilePolicy.DOWNLOAD_CFG_DIR, "ouc");

    @Before
    public void setUp() throws Exception {
        // Singletons are reset first so each test starts with new instances.
        ParaTestSupport.resetSingletons();
        // Both installed folders live outside the temporary folder, so they are removed by hand
        // before and after each test.
        ParaTestSupport.deleteTree(installed);
        ParaTestSupport.deleteTree(installedOuc);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device's preinstalled config 1.0.0.1, owned by a system app that registers it.
        File preinstalled = new File(policyDir.getRoot(), CFG_DIR);
        preinstalled.mkdirs();
        Files.write(new File(preinstalled, "version.txt").toPath(), versionTxt(CFG_DIR, "1.0.0.1"));
        // The property lets the code find the preinstalled folder under the temporary root.
        SystemProperties.set("ro.hw.cfg.policy.dirs", policyDir.getRoot().getPath());
        ParaTestSupport.registerModule("com.example.clock", CFG_DIR);
        ParaTestSupport.setReadyForUpdate();

        server = LocalUpdateServer.start();
        // commit writes the URL synchronously, so it is stored before the services below read it.
        ParaTestSupport.context().getSharedPreferences("tallavex_config", Context.MODE_PRIVATE).edit()
                .putString(UpdateSettings.KEY_SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() throws IOException {
        server.stop();
        ParaTestSupport.deleteTree(installed);
        ParaTestSupport.deleteTree(installedOuc);
    }

    private void offer(String version, byte[] content) {
        // Each call makes the server offer a single package for CFG_DIR carrying the given bytes.
        ParaRoutes.register(server, Collections.singletonList(
                new ParaRoutes.Package(CFG_DIR, "v" + version, version, 0, content).notifying()));
    }

    private static byte[] versionTxt(String cfgDir, String version) {
        // The same text serves as the preinstalled version.txt and the one inside each zip; cfgDir
        // may differ from CFG_DIR, as for the /ouc entry.
        return ("version=" + version + "\ndisplayVersion=" + version + "\ncfgDir=" + cfgDir
                + "\nclassify=Time zones\ninstallLocation=System\ntype=timezone\nsubtype=base\ncompatibleVersion=1\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] paraZip(String cfgDir, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(versionTxt(cfgDir, version));
            zip.putNextEntry(new ZipEntry("tzdata"));
            zip.write(("tz " + version).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static boolean sentCfgUpdated() {
        // Matches only the update broadcast addressed to the owning app's package and carrying
        // this module's cfgDir extra.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> CFG_UPDATED.equals(intent.getAction())
                        && "com.example.clock".equals(intent.getComponent().getPackageName())
                        && CFG_DIR.equals(intent.getStringExtra("cfgDir")));
    }

    /**
     * The polling alarm checks and downloads; the download ends in the install job, which the
     * scheduler then starts. Answers the text of the result notification.
     */
    private static String pollAndInstall() throws InterruptedException {
        Robolectric.buildService(AlarmService.class,
                new Intent("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM")).create().startCommand(0, 1);
        JobScheduler scheduler = ParaTestSupport.context().getSystemService(JobScheduler.class);
        // A pending install job shows the download has finished; the test then runs the job itself
        // by building the service and calling onStartJob.
        assertTrue(ParaTestSupport.await(() -> scheduler.getPendingJob(ParaInstallJobService.JOB_ID) != null));
        ParaInstallJobService job = Robolectric.buildService(ParaInstallJobService.class).create().get();
        job.onStartJob(null);

        assertTrue(ParaTestSupport.await(() -> shadowOf(job).getIsJobFinished()));
        NotificationManager manager = ParaTestSupport.context().getSystemService(NotificationManager.class);
        // The result notification is taken as the first one posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private String installedFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(installed, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pollingAlarmDownloadsAndInstallsTheOfferedPackage() throws Exception {
        offer("1.0.0.2", paraZip(CFG_DIR, "1.0.0.2"));

        // Success shows as this text, the broadcast to the owning app, and the new tzdata and
        // version.txt in place.
        assertEquals("Parameter update succeeded", pollAndInstall());
        assertTrue(sentCfgUpdated());
        assertEquals("tz 1.0.0.2", installedFile("tzdata"));
        assertTrue(installedFile("version.txt").startsWith("version=1.0.0.2"));
    }

    @Test
    public void brokenPackageLeavesTheInstalledVersion() throws Exception {
        installEarlier(CFG_DIR, "1.0.0.2");
        // The server offers a higher version whose bytes are not a zip.
        offer("1.0.0.3", "not a zip".getBytes(StandardCharsets.UTF_8));

        assertEquals("Parameter update failed", pollAndInstall());
        assertFalse(sentCfgUpdated());
        assertEquals("tz 1.0.0.2", installedFile("tzdata"));
        assertTrue(installedFile("version.txt").startsWith("version=1.0.0.2"));
    }

    @Test
    public void installJobEndsWhenTheModuleIsNoLongerRegistered() throws Exception {
        offer("1.0.0.2", paraZip(CFG_DIR, "1.0.0.2"));
        Robolectric.buildService(AlarmService.class,
                new Intent("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM")).create().startCommand(0, 1);
        JobScheduler scheduler = ParaTestSupport.context().getSystemService(JobScheduler.class);
        assertTrue(ParaTestSupport.await(() -> scheduler.getPendingJob(ParaInstallJobService.JOB_ID) != null));
        // The app that registered the folder is removed before the install runs.
        shadowOf(ParaTestSupport.context().getPackageManager()).deletePackage("com.example.clock");

        // The job still runs after the owning app is gone and must finish without creating the
        // installed folder.
        ParaInstallJobService job = Robolectric.buildService(ParaInstallJobService.class).create().get();
        job.onStartJob(null);

        assertTrue(ParaTestSupport.await(() -> shadowOf(job).getIsJobFinished()));
        assertFalse(installed.exists());
    }

    /**
     * A package installed earlier, through the update center.
     */
    private void installEarlier(String cfgDir, String version) throws IOException {
        // newFile fails if the name exists, so the zip is named after its version to allow several
        // installs in one test.
        File zip = policyDir.newFile(version + ".zip");
        Files.write(zip.toPath(), paraZip(cfgDir, version));
        // The test requires the update center to return 0.
        assertEquals(0, UpdateCenterUtils.startUpdateParaZip(zip.getPath(), "System", cfgDir));
    }

    @Test
    public void versionListShowsTheAppsOwnInstalledEntryBesideTheOfferedOne() throws Exception {
        // "/ouc" is the app's own entry, installed into installedOuc rather than the module's
        // folder.
        installEarlier("/ouc", "1.0.0.2");
        offer("1.0.0.3", paraZip(CFG_DIR, "1.0.0.3"));

        Activity activity = Robolectric.buildActivity(ParaVersionListActivity.class).setup().get();

        RecyclerView current = activity.findViewById(R.id.para_my_version_recyclerview);
        RecyclerView offered = activity.findViewById(R.id.para_version_recyclerview);
        // Both adapters are set asynchronously; the wait ends when both are present.
        assertTrue(ParaTestSupport.await(() -> offered.getAdapter() != null && current.getAdapter() != null));
        assertEquals("1.0.0.2", rowText(current, R.id.para_item_version));
        assertEquals("1.0.0.3", rowText(offered, R.id.para_item_version));
        assertEquals("Time zones", rowText(offered, R.id.para_item_title));
    }

    @Test
    public void versionListShowsEveryModuleOfTheInstalledChangelog() throws Exception {
        installEarlier(CFG_DIR, "1.0.0.2");
        File changelog = policyDir.newFile("changelog.xml");
        // The changelog holds two modules, Cities and Rules, each with one feature line.
        Files.write(changelog.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n"
                + "<default-language name=\"en-us\"/>\n<language name=\"en-us\">\n"
                + "<features module=\"Cities\"><feature title=\"a\">New cities</feature></features>\n"
                + "<features module=\"Rules\"><feature title=\"b\">New summer time rules</feature></features>\n"
                + "</language>\n</root>\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, UpdateCenterUtils.saveParaChangeLog(changelog.getPath(), CFG_DIR));

        Activity activity = Robolectric.buildActivity(ParaVersionListActivity.class).setup().get();

        RecyclerView current = activity.findViewById(R.id.para_my_version_recyclerview);
        assertTrue(ParaTestSupport.await(() -> current.getAdapter() != null && current.getAdapter().getItemCount() > 0));
        String text = rowText(current, R.id.para_item_changelog);
        // The first row's text must hold both features and the second module's name.
        assertTrue(text, text.contains("New cities") && text.contains("Rules") && text.contains("New summer time rules"));
    }

    /**
     * Measures and lays out the list in a 1000 by 1000 area so its first child view exists, then
     * reads a text view from that row; the list needs at least one item.
     */
    private static String rowText(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void pushedRollbackRemovesTheInstalledPackage() throws Exception {
        installEarlier(CFG_DIR, "1.0.0.2");
        // The match condition carries the installed module's type, subtype and compatible version
        // from version.txt, and the installed version 1.0.0.2.
        String data = "{\"pushMessage\":[{\"channel\":\"para\",\"action\":\"rollback\",\"matchCondition\":"
                + "{\"type\":\"timezone\",\"subType\":\"base\",\"compatibleVersion\":\"1\",\"version\":\"1.0.0.2\"}}]}";
        Robolectric.buildService(TallaVexMessageService.class, ParaTestSupport.pushIntent(data)).create()
                .startCommand(0, 1);
        assertTrue(ParaTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));

        // The user chooses to roll back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        PowerManager power = ParaTestSupport.context().getSystemService(PowerManager.class);
        // The rollback must request a reboot and remove the installed folder.
        assertTrue(ParaTestSupport.await(() -> !shadowOf(power).getRebootReasons().isEmpty()));
        assertFalse(installed.exists());
    }
}
