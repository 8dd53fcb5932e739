/*
 * Runs the background firmware check against a LocalUpdateServer that offers three versions, with
 * the device's build display id set per test. runCheck is public and static so other tests can
 * reuse it. Results are read from the stored last-check result, the download provider's firmware
 * rows, the server's request log, and FirmwareNewVersionActivity's texts. Some tests run two
 * checks in a row to see how the second treats what the first stored.
 */
package com.hihonor.android.tallavex.check.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.DownloadForegroundService;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.romsurvey.datasource.RomSurveyDbHelper;
import com.hihonor.android.tallavex.romsurvey.datasource.RomSurveyProvider;
import com.hihonor.android.tallavex.romsurvey.datasource.RomSurveyStore;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;
import com.hihonor.tallavex.mvp.model.currentversion.ChangelogModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.Answers;
import server.FirmwareRoutes;
import server.LocalUpdateServer;

/**
 * The background check, started as Android starts the service, against the local update server,
 * then the download of the version found.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCheckServiceTest {
    private LocalUpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        FirmwareRoutes.register(server, Arrays.asList(
                new FirmwareRoutes.Version("v90", "8.0.0.90", "MagicOS 8.0.0.90", "old"),
                new FirmwareRoutes.Version("v130", "8.0.0.130(C00)", "MagicOS 8.0.0.130", "package-130",
                        Arrays.asList("Camera night mode", "Battery fixes")),
                new FirmwareRoutes.Version("v120", "8.0.0.120", "MagicOS 8.0.0.120", "package-120")));
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // The download provider is registered under its authority, and found versions are stored
        // in it.
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts an automatic check as its intent does and waits until it is done. */
    public static void runCheck() throws InterruptedException {
        // The extra names "test" as the reason for the automatic check.
        runCheck(new Intent(AutoCheckService.ACTION_AUTO_CHECK).putExtra("auto_check_reason", "test"));
    }

    /** Starts the check service with the intent given and waits until its check is done. */
    public static void runCheck(Intent intent) throws InterruptedException {
        Robolectric.buildService(AutoCheckService.class, intent).create().startCommand(0, 1);
        // Polls every 50 ms up to 100 times, about 5 seconds, then fails if the check is still
        // marked in progress.
        for (int i = 0; i < 100 && TallaVexApplication.getAppUtils().isCheckInProgress(); i++) {
            Thread.sleep(50);
        }
        assertFalse(TallaVexApplication.getAppUtils().isCheckInProgress());
        // Idling the main looper runs callbacks the check posted, so the assertions see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsNewestVersionAndShowsIt() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.100");
        runCheck();

        assertEquals(AutoCheckService.RESULT_NEW_VERSION,
                TallaVexApplication.getConfig().getInt(AutoCheckService.KEY_LAST_CHECK_RESULT, -1));
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, null, null, null, null)) {
            // Only one row is stored, for the newest version, not one for each newer version.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("8.0.0.130(C00)", cursor.getString(cursor.getColumnIndexOrThrow("fw_version")));
            assertEquals("update.zip", cursor.getString(cursor.getColumnIndexOrThrow("fw_spath")));
            // The md5 and byte size come from the served body "package-130", which is 11 bytes
            // long.
            assertEquals(Answers.md5("package-130"), cursor.getString(cursor.getColumnIndexOrThrow("fw_md5")));
            assertEquals("package-130".length(), cursor.getLong(cursor.getColumnIndexOrThrow("fw_byte_size")));
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("fw_download_url"))
                    .endsWith("/firmware/v130/full/update.zip"));
        }
        // The server's log shows the file list was fetched for the chosen version v130 only.
        assertTrue(server.requests().contains("GET /firmware/v130/full/filelist.xml"));

        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        assertEquals("MagicOS 8.0.0.130",
                ((TextView) screen.findViewById(R.id.firmware_new_version_name)).getText().toString());
        // The size text is the string resource filled with formatShortFileSize of the same 11
        // bytes.
        assertEquals(screen.getString(R.string.firmware_new_version_size,
                Formatter.formatShortFileSize(screen, "package-130".length())),
                ((TextView) screen.findViewById(R.id.firmware_new_version_size)).getText().toString());
        // The two change log entries are joined with a newline, in the order the server lists
        // them.
        assertEquals("Camera night mode\nBattery fixes",
                ((TextView) screen.findViewById(R.id.firmware_new_version_changelog)).getText().toString());
    }

    /**
     * Once the version found runs on the device, the next check keeps its changelog as the current
     * version's and fetches the survey of the update, which the survey provider then serves.
     */
    @Test
    public void installedVersionKeepsChangelogAndFetchesSurvey() throws Exception {
        // The survey is keyed by the default locale's language tag, so the app's request for its
        // own locale finds it.
        FirmwareRoutes.registerSurveys(server, Collections.singletonMap(Locale.getDefault().toLanguageTag(),
                new String[] {"s-9", "https://survey.example/s-9"}));
        // The app calls its own survey store, as Android names the caller.
        shadowOf(Robolectric.setupContentProvider(RomSurveyProvider.class, RomSurveyDbHelper.AUTHORITY))
                .setCallingPackage(TallaVexApplication.getContext().getPackageName());
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.100");
        runCheck();
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.130(C00)");
        runCheck();

        List<String> features = new ArrayList<>();
        // The callback flattens sections, then modules, then features into one list. The list is
        // checked right after this call, so the callback must have run by the time loadChangelogs
        // returns.
        new ChangelogModel().loadChangelogs((sections, versions) -> sections.forEach(
                section -> section.getModules().forEach(module -> module.getFeatureList().forEach(
                        feature -> features.add(feature.getContent())))));
        assertEquals(Arrays.asList("Camera night mode", "Battery fixes"), features);
        String surveyUrl = null;
        // The survey arrives asynchronously, so the test polls about 5 seconds, idling the main
        // looper before each read.
        for (int i = 0; i < 100 && surveyUrl == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            surveyUrl = RomSurveyStore.getRomSurveyUrl(TallaVexApplication.getContext());
        }
        assertEquals("https://survey.example/s-9", surveyUrl);
    }

    @Test
    public void downloadsFoundVersionUnderTheDownloadService() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.125");
        runCheck();
        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        screen.findViewById(R.id.firmware_download_button).performClick();
        // Robolectric only records the started service, so its intent is read back here without
        // running it.
        Intent started = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(DownloadForegroundService.class.getName(), started.getComponent().getClassName());

        String path = null;
        // Polls for a row in STATE_DOWNLOADED and takes its store path. The service is not created
        // until afterwards, so the file is written by work the click started.
        for (int i = 0; i < 100 && path == null; i++) {
            Thread.sleep(50);
            try (Cursor cursor = screen.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                    new String[] {"fw_storePath"}, "fw_state=?",
                    new String[] {String.valueOf(FirmwareDownloadHelper2.STATE_DOWNLOADED)}, null)) {
                path = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        // The file on disk must hold the served body byte for byte.
        assertEquals("package-130", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        // The service is then built from the exact intent the click sent, to check that it posts a
        // foreground notification.
        DownloadForegroundService service = Robolectric.buildService(DownloadForegroundService.class, started)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
    }

    @Test
    public void upToDateDeviceGetsNoVersion() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "9.0.0.1");
        runCheck();

        assertEquals(AutoCheckService.RESULT_NO_VERSION,
                TallaVexApplication.getConfig().getInt(AutoCheckService.KEY_LAST_CHECK_RESULT, -1));
        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        assertEquals("Your device is up to date",
                ((TextView) screen.findViewById(R.id.firmware_new_version_status)).getText().toString());
    }

    @Test
    public void unreachableServerIsAFailedCheck() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.100");
        runCheck();
        server.stop();
        runCheck();

        assertEquals(AutoCheckService.RESULT_FAILED,
                TallaVexApplication.getConfig().getInt(AutoCheckService.KEY_LAST_CHECK_RESULT, -1));
        // The version the last check found is kept.
        FirmwareNewVersionActivity screen = Robolectric.setupActivity(FirmwareNewVersionActivity.class);
        // The name still comes from the row the first check stored, although the last result is
        // now RESULT_FAILED.
        assertEquals("MagicOS 8.0.0.130",
                ((TextView) screen.findViewById(R.id.firmware_new_version_name)).getText().toString());
    }
}
