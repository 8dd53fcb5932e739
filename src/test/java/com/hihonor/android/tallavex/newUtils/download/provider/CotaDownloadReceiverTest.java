/*
 * Runs the download receiver against a local update server. The server serves one package,
 * "cota-4", and one carrier app, "app-1". The download test stores a component, sends the download
 * action, and polls until the task manager stops. It then checks the component state, the stored
 * file, the server requests and the download notification. Other tests use a wrong or missing
 * digest, a package the server does not have, the remind alarm and the retry wakeup. The server is
 * started before each test and stopped after it.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.android.tallavex.cota2.bean.ApkRequestResultComponents;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.download.newdownload.DownloadTaskManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.ouc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import server.Answers;
import server.CotaRoutes;
import server.LocalUpdateServer;
import tallavex.download.notify.CotaDownloadNotifier;

/**
 * The download receiver: the notification's download button fetches the found package (and the
 * carrier apps) from the COTA server and verifies them by their sha256, showing the download
 * notification to its end; the remind alarm shows the reminder; the service's retry alarm
 * starts the download service again.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaDownloadReceiverTest {
    /**
     * The body the server returns for "cota-4"; its sha256 is the digest the passing test expects.
     */
    private static final String CONTENT = "carrier-package-4";

    private Context context;

    private LocalUpdateServer server;

    @Before
    public void setUp() throws Exception {
        context = CotaTestSupport.setUpCota();
        server = LocalUpdateServer.start();
        // Registers the one package and the one app the server can serve. A request for any other
        // name, such as "cota-9", finds no content.
        CotaRoutes.register(server, Collections.singletonMap("cota-4", CONTENT), Collections.singletonMap("app-1", "app"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the download action, then waits while the task manager runs, polling 100 times, 50 ms
     * apart, for up to about 5 s. It returns the component as stored after that wait, in whatever
     * state it reached.
     */
    private ComponentInfo downloadAndWait() throws InterruptedException {
        send(CotaDownloadNotifier.ACTION_DOWNLOAD);
        for (int i = 0; i < 100 && DownloadTaskManager.isRunning(); i++) {
            Thread.sleep(50);
        }
        return CotaManager.getInstance().getComponentInfo(context);
    }

    @Test
    public void downloadButtonFetchesAndVerifiesPackage() throws Exception {
        // The url points at "cota-4" on the local server, and the digest is that of CONTENT, so
        // verification must pass.
        CotaTestSupport.addComponent(context, "cota-4", CotaRoutes.packageUrl(server, "cota-4"),
            Answers.sha256(CONTENT), 0);
        ComponentInfo info = downloadAndWait();
        // 5 is the verified state. The stored file must contain exactly CONTENT, and the server
        // must have received a GET for "cota-4.zip".
        assertEquals(5, info.getState());
        assertEquals(CONTENT, new String(Files.readAllBytes(new File(info.getStorePath()).toPath()),
            StandardCharsets.UTF_8));
        assertTrue(server.requests().contains("GET " + CotaRoutes.PACKAGE_PATH + "cota-4.zip"));
        // The download notification must show progress 100 and the normal finish text.
        Notification end = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1002);
        assertEquals(100, end.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(context.getString(R.string.cota_download_finish_normal),
            end.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void appWithWrongDigestIsNotVerified() throws Exception {
        // The app's digest is that of "another app", while the server serves "app", so the digests
        // cannot match.
        offerApp(Answers.sha256("another app"));
        downloadAndWait();
        // The app ends in status 10 even though its file was requested, and no download
        // notification under id 1002 is left.
        assertEquals(10, ApkDataAccess.getAllApkInfoList().get(0).getStatus());
        assertTrue(server.requests().contains("GET " + CotaRoutes.APP_PATH + "app-1.apk"));
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1002));
    }

    @Test
    public void appWithoutDigestIsNotVerified() throws Exception {
        // A null digest must also end in status 10; a missing digest is not accepted as a match.
        offerApp(null);
        downloadAndWait();
        assertEquals(10, ApkDataAccess.getAllApkInfoList().get(0).getStatus());
    }

    /** Stores one selected carrier app of the update, with the given digest (none when null). */
    private void offerApp(String sha256) {
        // Select rule 1 marks the app as selected, so the download takes it along with the update.
        ApkRequestResultComponents app = new ApkRequestResultComponents();
        app.setAppId("app-1");
        app.setPackageName("com.carrier.app");
        app.setAppName("app-1");
        app.setDownloadUrl(server.url() + CotaRoutes.APP_PATH + "app-1.apk");
        app.setSha256(sha256);
        app.setSelectRule(1);
        ApkDataAccess.updateApkList(Collections.singletonList(app));
    }

    @Test
    public void wrongDigestFailsVerification() throws Exception {
        // The digest is that of "something else", so the package downloads but must end in state
        // 6.
        CotaTestSupport.addComponent(context, "cota-4", CotaRoutes.packageUrl(server, "cota-4"),
            Answers.sha256("something else"), 0);
        assertEquals(6, downloadAndWait().getState());
    }

    @Test
    public void missingPackageFailsDownload() throws Exception {
        // The server has no "cota-9", so the download fails and the component must end in state
        // 10.
        CotaTestSupport.addComponent(context, "cota-9", CotaRoutes.packageUrl(server, "cota-9"), "", 0);
        assertEquals(10, downloadAndWait().getState());
    }

    @Test
    public void remindAlarmShowsReminder() {
        CotaTestSupport.addComponent(context, "cota-4", CotaRoutes.packageUrl(server, "cota-4"), "", 0);
        // The reminder is posted under the "cota_notify" tag with the notifier's id, which is what
        // the test looks up.
        send(CotaDownloadNotifier.ACTION_DOWNLOAD_REMIND);
        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class))
            .getNotification("cota_notify", CotaDownloadNotifier.NOTIFICATION_ID));
    }

    @Test
    public void wakeupRestartsDownloadService() {
        // The retry wakeup action must start CotaDownloadService again, with no component stored
        // beforehand.
        send("com.hihonor.android.tallavex.action.DOWNLOAD_WAKEUP");
        assertEquals(CotaDownloadService.class.getName(),
            shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
    }
}
