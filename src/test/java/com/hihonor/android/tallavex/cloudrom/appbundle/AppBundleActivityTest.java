/*
 * Drives AppBundleActivity through its confirmation dialog for a cloud-ROM ext info registered
 * under task id 5, which matches the session id passed in the intent. Declining is checked through
 * the ext info's action and its removal from the manager. Confirming is checked by seeding
 * firmware rows whose content a local server serves. The test then polls the ext info until it
 * reaches status 21 or gets a download end reason. In both confirm tests the system row
 * "system-130" is read back afterwards to show its state is still 0.
 */
package com.hihonor.android.tallavex.cloudrom.appbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.cloudrom.constant.Constant;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.provider.DownloadContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

import server.LocalUpdateServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The app-bundle confirmation, opened with the install session of the bundle: confirming
 * downloads the bundle's own packages (a pending system package stays), declining ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBundleActivityTest {
    /**
     * The tests read this instance after the activity has acted, so they rely on the manager
     * holding the same object that setUp added.
     */
    private CloudRomExtInfo extInfo;

    @Before
    public void setUp() {
        // The cloud-ROM property is set before any activity is built.
        ShadowSystemProperties.override("ro.config.tallavex.cloud_rom", "true");
        extInfo = new CloudRomExtInfo();
        // Task id 5 matches the session id given by open(5); open(9) finds no ext info.
        extInfo.setTaskId(5);
        extInfo.setPackageName("com.example.bundle");
        extInfo.setTotalBytes(2048);
        CloudRomExtInfoManager.getInstance().addExtInfo(extInfo);
    }

    private AppBundleActivity open(int sessionId) {
        Intent intent = new Intent().putExtra("int.sessionId", sessionId);
        // setup() drives the activity through to resume, so its dialog is already showing when
        // this returns.
        return Robolectric.buildActivity(AppBundleActivity.class, intent).setup().get();
    }

    @Test
    public void declineEndsTheBundle() {
        AppBundleActivity activity = open(5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("com.example.bundle"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-looper work posted by the click before the state is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constant.ExtAction.OVER, extInfo.getCurrentAction());
        assertNull(CloudRomExtInfoManager.getInstance().getExtInfo(5));
        assertTrue(activity.isFinishing());
    }

    /** A firmware row of a package on the server: the bundle's own when a package name is given. */
    private static void addRow(LocalUpdateServer server, String packageName, String versionId, String content)
            throws Exception {
        // Both rows get package type 13 and a download URL under /cloudrom/, the path each test
        // routes; a null package name makes it the system row.
        ContentValues row = new ContentValues();
        row.put("package_name", packageName);
        row.put("fw_version_id", versionId);
        row.put("fw_package_type", 13);
        row.put("fw_spath", versionId + ".apk");
        row.put("fw_download_url", server.url() + "/cloudrom/" + versionId + ".apk");
        // "%032x" left-pads with zeros, so a digest whose first byte is below 0x10 still gives 32
        // hex digits.
        row.put("fw_md5", String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)))));
        // content.length() counts chars, and it equals the UTF-8 byte size here only because the
        // test content is ASCII.
        row.put("fw_byte_size", content.length());
        TallaVexApplication.getContext().getContentResolver().insert(DownloadContract.FirmwareColumns.CONTENT_URI, row);
    }

    /** Confirms the bundle and waits until its download has ended; the system package's state. */
    private int confirmAndWait() throws Exception {
        // The active network gets internet capability before the activity opens, so any network
        // check made from the dialog or the download already finds it.
        ConnectivityManager connectivity = TallaVexApplication.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        open(5);

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls at most 200 × 50 ms = 10 s, idling the main looper each round so posted callbacks
        // run. It stops early at status 21 or at any end reason, so one helper serves both the
        // success and the failure test.
        for (int i = 0; i < 200 && extInfo.getExtStatus() != 21 && extInfo.getDownloadEndReason() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, new String[] {"fw_state"}, "fw_version_id=?",
                new String[] {"system-130"}, null)) {
            // The system row must still exist after the download; a missing row fails here.
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }

    @Test
    public void confirmDownloadsOnlyTheBundle() throws Exception {
        String content = "bundle-split-apk";
        // Every /cloudrom/ path returns the same content, so both rows could download valid data;
        // only the bundle row's state shows which one was taken.
        LocalUpdateServer server = LocalUpdateServer.start()
                .route("/cloudrom/", (method, path, query, body) -> content);
        addRow(server, "com.example.bundle", "bundle-1", content);
        addRow(server, null, "system-130", content);

        int systemState = confirmAndWait();
        server.stop();

        assertEquals(21, extInfo.getExtStatus());
        // The system row's state stays 0 even though its file was also served.
        assertEquals(0, systemState);
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, new String[] {"fw_state", "fw_storePath"},
                "fw_version_id=?", new String[] {"bundle-1"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(FirmwareDownloadHelper2.STATE_DOWNLOADED, cursor.getInt(0));
            // The stored file holds exactly the bytes the server returned.
            assertEquals(content, new String(Files.readAllBytes(new File(cursor.getString(1)).toPath()),
                    StandardCharsets.UTF_8));
        }
    }

    @Test
    public void bundleWithoutPackagesFails() throws Exception {
        LocalUpdateServer server = LocalUpdateServer.start()
                .route("/cloudrom/", (method, path, query, body) -> "system");
        // Only a system row exists; the bundle has no package of its own.
        addRow(server, null, "system-130", "system");

        int systemState = confirmAndWait();
        server.stop();

        // The end reason is "fail" and the ext status stays at 0 rather than 21.
        assertEquals("fail", extInfo.getDownloadEndReason());
        assertEquals(0, extInfo.getExtStatus());
        assertEquals(0, systemState);
    }

    @Test
    public void unknownSessionCloses() {
        // No ext info is registered for session 9, and the activity is already finishing after
        // setup.
        assertTrue(open(9).isFinishing());
    }
}
