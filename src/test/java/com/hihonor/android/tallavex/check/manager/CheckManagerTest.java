/*
 * Runs checks in each check mode against a local update server that offers one firmware version,
 * with the device reporting an older build. The tests check what a mode keeps: the result handed
 * back, the saved mode, the firmware rows and notifications, the request payload and, on a TV, the
 * reset of an earlier "later" choice. Each check runs asynchronously, and the tests block on a
 * latch until its callback fires.
 */
package com.hihonor.android.tallavex.check.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.mode.CheckModeFactory;
import com.hihonor.android.tallavex.check.model.checkinfo.Request;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.provider.UpdateDbProvider;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.FirmwareRoutes;
import server.LocalUpdateServer;

/**
 * A check run in a mode, as the PARA and enterprise flows start one.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckManagerTest {
    private LocalUpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        FirmwareRoutes.register(server, Collections.singletonList(
                new FirmwareRoutes.Version("v2", "2.0.0.1", "OS 2.0", "package")));
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        Robolectric.setupContentProvider(UpdateDbProvider.class, DownloadContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the TV characteristics that one test sets and re-reads the device type, so the
        // next test runs as the default device.
        SystemProperties.set("ro.build.characteristics", "");
        DeviceUtils.initDeviceType();
    }

    private List<CheckResult> runCheck(CheckConstants.Mode mode) throws InterruptedException {
        List<CheckResult> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The callback may run on another thread; the latch's count-down and await make the added
        // results visible here, and a callback that does not arrive within ten seconds fails the
        // test.
        new CheckManager().checkAsyncByMode(results -> {
            found.addAll(results);
            done.countDown();
        }, mode);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return found;
    }

    @Test
    public void modeKeepsFirmwareResult() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "1.0.0.1");
        List<CheckResult> results = runCheck(CheckConstants.Mode.ENTERPRISEID);
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).getStatus());
        assertEquals("ENTERPRISEID", TallaVexApplication.getConfig().getString("check_result_mode", ""));
    }

    /**
     * On a TV, a check that finds another version than the one saved (as many version ids) drops
     * the "later" choice the user made for the old one.
     */
    @Test
    public void tvCheckFindingAnotherVersionResetsLaterChoice() throws Exception {
        SystemProperties.set("ro.build.characteristics", "tv");
        // The device type is re-read after the property changes, so the check runs as a TV.
        DeviceUtils.initDeviceType();
        ShadowSystemProperties.override("ro.build.display.id", "1.0.0.1");
        runCheck(CheckConstants.Mode.NORMAL);
        Context context = TallaVexApplication.getContext();
        // The later time is stored only after the first check, so only the second check, which
        // finds v3 instead of v2, can have reset it to 0.
        UpdateConstants.saveLong(context, UpdateConstants.LAST_UPDATE_LATER_TIME_KEY, 1000L);

        server.stop();
        server = LocalUpdateServer.start();
        FirmwareRoutes.register(server, Collections.singletonList(
                new FirmwareRoutes.Version("v3", "3.0.0.1", "OS 3.0", "package")));
        // The restarted server's URL is stored again, since it may differ from the first one.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        runCheck(CheckConstants.Mode.NORMAL);

        assertEquals(0L, UpdateConstants.getLong(context, UpdateConstants.LAST_UPDATE_LATER_TIME_KEY));
    }

    /**
     * The log-only check asks for the log package and keeps nothing: no firmware row, no notice.
     */
    @Test
    public void logOnlyModeDropsResults() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "1.0.0.1");
        assertTrue(runCheck(CheckConstants.Mode.LOG_ONLY).isEmpty());
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, null, null, null, null)) {
            // Zero rows means the log-only check stored no firmware row, although the server
            // offers a newer version.
            assertEquals(0, cursor.getCount());
        }
        assertTrue(shadowOf(TallaVexApplication.getContext().getSystemService(NotificationManager.class))
                .getAllNotifications().isEmpty());
    }

    /**
     * The request carries what the mode set in its check info.
     */
    @Test
    public void modeShapesTheRequest() {
        // Only the request is built here, so no server call is made; the payload is also the
        // assertion message, so a failure shows it.
        String payload = new Request(CheckModeFactory.create(CheckConstants.Mode.HICARE).getCheckInfo()).buildPayload();
        assertTrue(payload, payload.contains("\"Subgroup\":\"PHASE03\"") && payload.contains("\"Vergroup\":\"SERVICE\""));
    }

    /**
     * Every mode hands its caller a result; the normal mode (also the carrier distribute check's)
     * keeps the firmware version found.
     */
    @Test
    public void everyModeReturnsItsResult() throws Exception {
        ShadowSystemProperties.override("ro.build.display.id", "1.0.0.1");
        // runCheck asserts for each mode that its callback arrives; only the normal and distribute
        // modes must also return the found firmware, and the mode name labels a failed assertion.
        for (CheckConstants.Mode mode : CheckConstants.Mode.values()) {
            List<CheckResult> results = runCheck(mode);
            if (mode == CheckConstants.Mode.NORMAL || mode == CheckConstants.Mode.DISTRIBUTE) {
                assertEquals(mode.name(), 2, results.get(0).getStatus());
            }
        }
    }
}
