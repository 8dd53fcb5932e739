package com.hihonor.tallavex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.tv.ui.DownloadActivity;
import com.hihonor.tallavex.tv.util.UpdateCheckHandler;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.LocalUpdateServer;
import server.TallavexRoutes;

/**
 * The TV download screen: it downloads the package of the saved record from the server and shows
 * the completed state; a record the server does not know ends in the error dialog and, in the
 * first-boot (OOBE) mode, ends the first-boot download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private LocalUpdateServer server;

    private TallaVexApplication app;

    @Before
    public void setUp() throws IOException {
        server = LocalUpdateServer.start();
        new TallavexRoutes().addPackage("update_base.zip", "tv firmware 2.0").register(server);
        app = TallaVexApplication.getInstance();
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadActivity start(int type, String fileName) {
        UpdateConstants.saveString(app, UpdateConstants.DOWNLOAD_VERSION_INFO_KEY,
            "{\"url\":\"" + TallavexRoutes.PACKAGE_PATH + fileName + "\",\"filename\":\"" + fileName + "\"}");
        Intent intent = new Intent(app, DownloadActivity.class);
        intent.putExtra(UpdateConstants.DOWNLOAD_INTENT_ACTION, type);
        intent.putExtra(UpdateConstants.DOWNLOAD_SIZE_ACTION, 500L * 1024 * 1024);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void downloadCompletesAndShowsDone() throws Exception {
        DownloadActivity activity = start(1, "update_base.zip");
        TextView desc = activity.findViewById(R.id.download_desc);
        String done = activity.getString(R.string.download_success_desc);

        assertTrue(await(() -> done.contentEquals(desc.getText())));
        File saved = new File(UpdateCheckHandler.getPackageDir(app), "update_base.zip");
        assertEquals("tv firmware 2.0", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(UpdateConstants.DownloadStatus.DOWNLOAD_DONE_STATUS,
            UpdateConstants.getString(app, UpdateConstants.DOWNLOAD_STATUS_KEY));
    }

    @Test
    public void failedFirstBootDownloadShowsErrorAndEndsOobe() throws Exception {
        UpdateConstants.saveBoolean(app, UpdateConstants.IS_FIRST_BOOT_DOWNLOAD_KEY, true);
        start(0, "missing.zip");

        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertFalse(UpdateConstants.getBoolean(app, UpdateConstants.IS_FIRST_BOOT_DOWNLOAD_KEY));
    }
}
