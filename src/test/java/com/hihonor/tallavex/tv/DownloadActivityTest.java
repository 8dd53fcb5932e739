/*
 * Runs the TV update flow against a local HTTP server that serves one firmware version. setUp
 * points the app's server URL at that server, registers the download provider, reports an older
 * build and runs a boot-time auto check, so each test starts with a found version and a known
 * total size. Each test then opens a screen through Robolectric and waits with await, which sleeps
 * and drains the main looper so background results can reach the UI. Tests that need a failure
 * stop the server first, and tearDown stops it after every test.
 */
package com.hihonor.tallavex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.ui.DownloadActivity;
import com.hihonor.tallavex.tv.ui.UpdateActivity;
import com.hihonor.tallavex.tv.ui.VersionCheckActivity2;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.FirmwareRoutes;
import server.LocalUpdateServer;

/**
 * The TV download screen after a check found a version: it downloads the package and shows the
 * completed state; when the download fails in the first-boot (OOBE) mode it shows the error
 * dialog and ends the first-boot download. The TV version screen moves on when its check ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * The local HTTP server is started fresh in setUp, and some tests stop it early so that
     * network requests fail.
     */
    private LocalUpdateServer server;

    private TallaVexApplication app;

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        // The package body is the 14-byte text "tv-package-200". The size check in setUp and the
        // file check in the download test both depend on it.
        FirmwareRoutes.register(server, Collections.singletonList(
                new FirmwareRoutes.Version("v200", "8.0.0.200", "TV OS 8.0.0.200", "tv-package-200")));
        app = TallaVexApplication.getInstance();
        // This must be set before the auto check runs, so that the check queries the local server.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // This registers the provider under its authority, so that download and firmware rows can
        // be read and updated, including the firmware size update in the setup-progress test.
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.100");
        Intent check = new Intent(AutoCheckService.ACTION_AUTO_CHECK).putExtra("auto_check_reason", "boot_complete");
        // startCommand returns before the check has finished, so the next line polls until the
        // check reports that it is no longer running.
        Robolectric.buildService(AutoCheckService.class, check).create().startCommand(0, 1);
        // await polls up to 200 times at 50 ms, so this waits about 10 s at most.
        assertTrue(await(() -> !TallaVexApplication.getAppUtils().isCheckInProgress()));
        // A total size of 14 bytes shows that the check stored the served version.
        assertEquals("tv-package-200".length(), CommonUtils.getTotalDownloadSizeBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens DownloadActivity with the given download type and the size from the check. The
     * first-boot test passes 0, and the other download test passes 1.
     */
    private DownloadActivity start(int type) {
        Intent intent = new Intent(app, DownloadActivity.class);
        intent.putExtra(UpdateConstants.DOWNLOAD_INTENT_ACTION, type);
        intent.putExtra(UpdateConstants.DOWNLOAD_SIZE_ACTION, CommonUtils.getTotalDownloadSizeBytes());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /**
     * The condition is tested before each sleep, so a condition that is already true returns at
     * once. Each round sleeps 50 ms and then runs the main looper's pending messages. The last
     * evaluation is returned, so the caller can assert on it instead of hanging.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * The update screen names the version the check found; its version ids are kept by type.
     */
    @Test
    public void updateScreenNamesFoundVersion() {
        // setupActivity creates, starts and resumes the screen, and the screen reads the version
        // that setUp's check saved.
        UpdateActivity screen = Robolectric.setupActivity(UpdateActivity.class);
        assertEquals(app.getString(R.string.exist_update_version) + " 8.0.0.200",
            ((TextView) screen.findViewById(R.id.tv_update_message)).getText().toString());
        // The ids come back as a list, with one entry for the single served version.
        assertEquals(Collections.singletonList("v200"), TvUpdateHelper.getSavedVersionIds(app));
    }

    @Test
    public void downloadCompletesAndShowsDone() throws Exception {
        DownloadActivity activity = start(1);
        TextView desc = activity.findViewById(R.id.download_desc);
        String done = activity.getString(R.string.download_success_desc);

        // The test waits until the description switches to the success text, which happens once
        // the download has finished.
        assertTrue(await(() -> done.contentEquals(desc.getText())));
        String path = CommonUtils.getUpdateFile(app, false);
        // The saved file must hold exactly the served bytes.
        assertEquals("tv-package-200", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        assertEquals(UpdateConstants.DownloadStatus.DOWNLOAD_DONE_STATUS,
            UpdateConstants.getString(app, UpdateConstants.DOWNLOAD_STATUS_KEY));
    }

    @Test
    public void failedFirstBootDownloadShowsErrorAndEndsOobe() throws Exception {
        // The server is stopped before the screen opens, so the download request fails.
        server.stop();
        // The test passes only if the failure path resets this flag to false, which the last
        // assertion checks.
        UpdateConstants.saveBoolean(app, UpdateConstants.IS_FIRST_BOOT_DOWNLOAD_KEY, true);
        start(0);

        // Any dialog counts here; the test does not check which dialog it is.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertFalse(UpdateConstants.getBoolean(app, UpdateConstants.IS_FIRST_BOOT_DOWNLOAD_KEY));
    }

    @Test
    public void progressStillShowsAfterTheScreenStopsAndStartsDuringSetup() {
        server.stop();
        // Setup is marked as not complete, which is the during-setup case that the test name
        // refers to.
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 0);
        ContentValues size = new ContentValues();
        // 200 × 1024 × 1024 = 209,715,200 bytes is written to every firmware row, because the
        // selection is null.
        size.put("fw_byte_size", 200L * 1024 * 1024);
        app.getContentResolver().update(DownloadContract.FirmwareColumns.CONTENT_URI, size, null, null);
        // Unlike start, this intent carries no size extra.
        Intent intent = new Intent(app, DownloadActivity.class).putExtra(UpdateConstants.DOWNLOAD_INTENT_ACTION, 1);
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup();
        // The full pause, stop, restart, start and resume cycle checks that progress updates still
        // reach the view after the screen stops and starts again.
        screen.pause().stop().restart().start().resume();

        // sendBroadcastSync delivers on this thread before returning, so no looper idle is needed
        // before the assertion.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(FirmwareDownloadHelper2.ACTION_DOWNLOAD_PROGRESS)
            .putExtra(FirmwareDownloadHelper2.EXTRA_PROGRESS, 37));
        // The percent view shows the bare number, without a percent sign.
        assertEquals("37", ((TextView) screen.get().findViewById(R.id.download_percent_desc)).getText().toString());
    }

    /** The TV version screen runs a check from its button, as the check service it starts does. */
    private VersionCheckActivity2 checkFromVersionScreen() {
        VersionCheckActivity2 screen = Robolectric.setupActivity(VersionCheckActivity2.class);
        screen.findViewById(R.id.tv_version_check_button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Each getNextStartedService call removes one intent from the queue, so other services
        // that the screen started are skipped until the auto check intent appears.
        while (!AutoCheckService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The check runs with the intent the screen built, and it uses a different start id from
        // setUp's run.
        Robolectric.buildService(AutoCheckService.class, started).create().startCommand(0, 2);
        return screen;
    }

    @Test
    public void versionScreenOpensUpdateScreenWhenCheckFindsVersion() throws Exception {
        checkFromVersionScreen();

        // peek leaves the intent in the queue, so the next line can take it and check its target.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(UpdateActivity.class.getName(),
            shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionScreenShowsFailedCheck() throws Exception {
        // With the server stopped, the check fails and the status view should switch to the
        // failure text.
        server.stop();
        TextView status = checkFromVersionScreen().findViewById(R.id.tv_version_status);

        assertTrue(await(() -> app.getString(R.string.firmware_check_failed).contentEquals(status.getText())));
    }
}
