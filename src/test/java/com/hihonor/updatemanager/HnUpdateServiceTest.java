/*
 * Tests the bindable update service through the same binder pool that clients use, against a local
 * server that serves a v100 changelog and one accessory firmware. setUp creates the service, hands
 * its onBind binder to the shadow application so that bindService connects to it, and asks
 * ServiceBinderPoolProvider for the pool twice with a main-looper idle in between, so the pool is
 * read after the connection is delivered. Tests wrap pool binders in their AIDL interfaces, call
 * them the way a client would, and wait for callbacks with awaitOnMain. awaitOnMain keeps draining
 * the main looper while it waits, and it fails the test on timeout.
 */
package com.hihonor.updatemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basemodule.net.NetParament;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.DownloadDataExt;
import com.hihonor.searchmodule.DownloadCallback;
import com.hihonor.searchmodule.SearchListener;
import com.hihonor.searchmodule.accessory.NewVersionInfo;
import com.hihonor.searchmodule.changelog.Request;
import com.hihonor.updatemanager.function.AccessoryFunction;
import com.hihonor.updatemanager.function.ICommonFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import server.AccessoryRoutes;
import server.FoundationRoutes;
import server.LocalUpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The update service other apps bind: its binder pool gives the download/changelog binder for
 * code 0 and the accessory binder for code 1, and nothing for other codes.
 */
@RunWith(RobolectricTestRunner.class)
public class HnUpdateServiceTest {
    /**
     * This server serves the changelog, accessory, and package routes. Each test registers or
     * holds routes on it as it needs.
     */
    private LocalUpdateServer server;

    /**
     * The pool is taken from the provider once the bind has connected, and the tests query binders
     * by code through it.
     */
    private BinderPool pool;

    @Before
    public void setUp() throws Exception {
        server = LocalUpdateServer.start();
        // Version v100 has a single changelog line, "Faster charging", which the changelog test
        // looks for in the saved file.
        FoundationRoutes.register(server, Collections.singletonMap("v100", Collections.singletonList("Faster charging")));
        AccessoryRoutes.register(server, Collections.singletonList(
                new AccessoryRoutes.Firmware("PencilX", "2.0.0", "v200", "pencil firmware 2.0.0")));
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // Bound the way a client binds it: the system hands the service's onBind binder to the
        // connection of TallaVexApplication's update checker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HnUpdateService.class);
        HnUpdateService service = Robolectric.buildService(HnUpdateService.class, intent).create().get();
        // onBind is called directly to get the binder that a real bind would deliver.
        IBinder binder = service.onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HnUpdateService.class), binder);
        ServiceBinderPoolProvider provider = new ServiceBinderPoolProvider(RuntimeEnvironment.getApplication());
        // The result of this first call is not used. The connection it starts arrives on the main
        // looper, and the idle below delivers it.
        provider.getBinderPool();
        shadowOf(Looper.getMainLooper()).idle();
        pool = provider.getBinderPool();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateCheckerReachesTheServiceThroughItsPool() {
        UpdateManager checker = TallaVexApplication.getInstance().getUpdateChecker();
        // The first call is made only to trigger binding. After the idle, the same call reports
        // that the pool is ready.
        checker.isBinderPoolReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checker.isBinderPoolReady());
        // Nothing is installing for this mac hash, so the accessory state check returns false.
        assertFalse(checker.isAccStateMachineRun("machash10"));
    }

    @Test
    public void unknownBinderCodeGivesNull() throws Exception {
        assertNotNull(pool);
        // Codes 2 and -1 fall outside the two known codes, so both give null.
        assertNull(pool.queryBinder(2));
        assertNull(pool.queryBinder(-1));
    }

    @Test
    public void commonFunctionFetchesChangelogAndSetsNetParameters() throws Exception {
        ICommonFunction common = ICommonFunction.Stub.asInterface(pool.queryBinder(HnUpdateService.TYPE_DOWNLOAD));
        NetParament param = new NetParament();
        param.setConnectionTimeout(5000);
        common.setNetParament(param);
        // The preset read back from NetworkUtils must equal the parameter that the binder call
        // stored.
        assertEquals(param, NetworkUtils.getPresetNetParam());

        Request request = new Request();
        request.setVersinId("v100");
        request.setChangelogUrl(FoundationRoutes.changelogUrl(server, "v100"));
        request.setLanguage("en-us");
        request.setRequestBody("{}");
        // A one-element array lets the anonymous callback write a result that the test reads after
        // the latch opens.
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        common.queryChangeLog(Collections.singletonList(request), new DownloadCallback.Stub() {
            @Override
            public void onResult(boolean isSuccess) {
                result[0] = isSuccess;
                done.countDown();
            }
        });
        // The callback can be posted to the main thread, so the wait keeps idling the looper.
        awaitOnMain(done);
        assertTrue(result[0]);
        // The changelog is saved in the files directory as <versionId>.xml.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v100.xml");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Faster charging"));
        // The server's request log shows that the changelog was fetched over HTTP.
        assertTrue(server.requests().contains("GET " + FoundationRoutes.CHANGELOG_PATH + "v100"));
        assertFalse(common.isAvailable());
    }

    @Test
    public void burstOfChangelogQueriesAnswersEveryClient() throws Exception {
        ICommonFunction common = ICommonFunction.Stub.asInterface(pool.queryBinder(HnUpdateService.TYPE_DOWNLOAD));
        Request request = new Request();
        request.setVersinId("v100");
        request.setChangelogUrl(FoundationRoutes.changelogUrl(server, "v100"));
        request.setLanguage("en-us");
        request.setRequestBody("{}");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network is marked validated, so the service sees a usable network for every
        // query.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Until the gate opens every query holds a pool thread or waits for one: 3·CPUs+2 queries,
        // more than the pool's 2·CPUs+1 threads and CPU-count more.
        CountDownLatch gate = new CountDownLatch(1);
        // Replies on this path are held until the gate opens, so every query keeps its thread busy
        // or stays queued.
        server.holdRest(FoundationRoutes.CHANGELOG_PATH + "v100", gate);
        // For example, with 4 CPUs this sends 14 queries against 9 pool threads, so 5 wait in the
        // queue. The test passes only if all 14 callbacks still arrive.
        int queries = Runtime.getRuntime().availableProcessors() * 3 + 2;
        CountDownLatch answered = new CountDownLatch(queries);
        for (int i = 0; i < queries; i++) {
            common.queryChangeLog(Collections.singletonList(request), new DownloadCallback.Stub() {
                @Override
                public void onResult(boolean isSuccess) {
                    answered.countDown();
                }
            });
        }
        // The gate is released only after every query has been issued.
        gate.countDown();
        awaitOnMain(answered);
    }

    @Test
    public void commonFunctionDownloadEndsVerifiedWithTheFileKept() throws Exception {
        // Seed 7 makes the 100,000 package bytes the same on every run.
        byte[] pkg = new byte[100_000];
        new Random(7).nextBytes(pkg);
        // Any path under /pkg/ answers with these bytes.
        server.routeBytes("/pkg/", (method, path, query, body) -> pkg);
        // The data directory gets 1000 total, free and available blocks, so storage queries on it
        // return these counts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg/v300.zip");
        DownloadData data = new DownloadData();
        data.setVersionId("v300");
        data.setVersionType("resource");
        data.setDownloadUrl(server.url() + "/pkg/v300.zip");
        data.setFullfileName(target.getPath());
        data.setSize(pkg.length);
        // The checksum is the hex SHA-256 of the exact bytes, so verification succeeds only if the
        // whole file arrives unchanged.
        data.setCheckSum(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pkg)));
        CountDownLatch verified = startDownload(data);
        awaitOnMain(verified);
        // After verification the file stays at the target path with the served content.
        assertArrayEquals(pkg, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void runningDownloadKeepsTheWifiToMobilePauseOfItsItem() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Every /pkg/ path returns 100,000 zero bytes. The v400 reply is held behind the gate, so
        // the download stays running while the stored rows are read.
        server.routeBytes("/pkg/", (method, path, query, body) -> new byte[100_000]).holdRest("/pkg/v400.zip", gate);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        DownloadData data = new DownloadData();
        data.setVersionId("v400");
        data.setVersionType("resource");
        data.setDownloadUrl(server.url() + "/pkg/v400.zip");
        data.setFullfileName(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg/v400.zip").getPath());
        data.setSize(100_000);
        data.setNeedWifiToMobilePaused(true);
        CountDownLatch verified = startDownload(data);
        // The test polls for up to about 10 s until the server logs the package request, which
        // shows the download has started.
        for (int i = 0; i < 200 && !server.requests().contains("GET /pkg/v400.zip"); i++) {
            Thread.sleep(50);
        }
        // The stored rows for the client id are read while the reply is still held, which is the
        // running state the test name refers to.
        List<DownloadData> stored = UpdateManagerCore.getInstance()
                .queryDownloads(RuntimeEnvironment.getApplication(), "com.example.res");
        // The gate is released only after the rows were captured, and then the test waits for
        // verification to finish.
        gate.countDown();
        awaitOnMain(verified);
        // The wifi-to-mobile pause flag set on the item was stored with the running download.
        assertTrue(stored.get(0).isNeedWifiToMobilePaused());
    }

    /** A client's download of one item, started through the binder; the latch opens once it is verified. */
    private CountDownLatch startDownload(DownloadData data) throws Exception {
        CountDownLatch verified = new CountDownLatch(1);
        ICommonFunction common = ICommonFunction.Stub.asInterface(pool.queryBinder(HnUpdateService.TYPE_DOWNLOAD));
        // The client id is registered with a callback whose list holds just this item and which
        // opens the latch on verification.
        common.registerListener("com.example.res", new CountingClient() {
            @Override
            public List<DownloadData> getDownloadList() {
                return Collections.singletonList(data);
            }

            @Override
            public void onVerifySuccess() {
                verified.countDown();
            }
        });
        // The download runs after cancel is called with the client id. The re-registration test
        // treats this same call as a start.
        common.cancel("com.example.res");
        return verified;
    }

    @Test
    public void reRegisteredTaskSwapsClientAndRemovedTaskIsGone() throws Exception {
        ICommonFunction common = ICommonFunction.Stub.asInterface(pool.queryBinder(HnUpdateService.TYPE_DOWNLOAD));
        CountingClient first = new CountingClient();
        CountingClient client = new CountingClient();
        common.registerListener("com.example.app", first);
        // Registering the same id again keeps the one task and only swaps its client.
        common.registerListener("com.example.app", client);
        // remove cancels through the current client only, so the first client sees 0 cancels and
        // the second sees 1.
        common.remove("com.example.app");
        assertEquals(0, first.cancels.get());
        assertEquals(1, client.cancels.get());
        // Gone: a second remove and a start reach no task.
        common.remove("com.example.app");
        common.cancel("com.example.app");
        // Idling lets any work posted by the second remove or by cancel run before the counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, client.cancels.get());
        // No list request means the start call found no task to run.
        assertEquals(0, client.listRequests.get());
    }

    @Test
    public void accessoryFunctionSearchesTheServer() throws Exception {
        // Code 1 gives the accessory binder.
        AccessoryFunction accessory = AccessoryFunction.Stub.asInterface(pool.queryBinder(HnUpdateService.TYPE_ACCESSORY));
        AccessoryInfo info = new AccessoryInfo();
        // The accessory reports PencilX at firmware 1.0.0, and its check URL points at the local
        // server.
        info.setDeviceMacHash("machash10");
        info.setDeviceName("PencilX");
        info.setFirmware("1.0.0");
        info.setCategory("PEN");
        info.setUrl(server.url() + AccessoryRoutes.CHECK_PATH);
        List<NewVersionInfo> found = new ArrayList<>();
        // These one-element arrays and the list capture what the search listener reports, for
        // reading after the latch opens.
        int[] code = new int[1];
        CountDownLatch done = new CountDownLatch(1);
        accessory.searchAccessories(Collections.singletonList(info), new SearchListener.Stub() {
            @Override
            public void onSearchResult(int resultCode, int pollingCycle, List<NewVersionInfo> versions) {
                code[0] = resultCode;
                if (versions != null) {
                    found.addAll(versions);
                }
                done.countDown();
            }

            @Override
            public void onSearchError(AccessoryInfo accessoryInfo, String msg) {
            }
        });
        awaitOnMain(done);
        assertEquals(30, code[0]);
        assertEquals("2.0.0", found.get(0).getVersion());
        assertFalse(accessory.isInstalling("machash10"));
    }

    /**
     * Each of up to 200 rounds idles the main looper and then waits 50 ms on the latch, so the
     * wait lasts about 10 s at most. A timeout fails the assertion below rather than returning
     * quietly.
     */
    private static void awaitOnMain(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    /**
     * A download client that counts the cancels and list requests it gets.
     */
    private static class CountingClient extends IDownloadCallback.Stub {
        /**
         * Counters are atomic because binder callbacks can arrive on binder threads, not only on
         * the test thread.
         */
        final AtomicInteger cancels = new AtomicInteger();

        final AtomicInteger listRequests = new AtomicInteger();

        @Override
        public DownloadDataExt getDownloadInfo(String versionType, String versionId) {
            // No extended info is returned for any item.
            return null;
        }

        @Override
        public List<DownloadData> getDownloadList() {
            // Each list request is counted, and the empty list means that no item is downloaded
            // for this client.
            listRequests.incrementAndGet();
            return new ArrayList<>();
        }

        @Override
        public void onDownloadPause(int errorCode, String errorMsg) {
        }

        @Override
        public void onProgress(String versionId, int progress) {
        }

        @Override
        public void onVerifyFail(String versionType, String versionId, String sha) {
        }

        @Override
        public void onItemDownloaded() {
        }

        @Override
        public void onDownloadSuccess() {
        }

        @Override
        public void onVerifySuccess() {
        }

        @Override
        public void onDownloadFail(String reason) {
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloadCancel() {
            // Only cancels are counted. The other callbacks do nothing.
            cancels.incrementAndGet();
        }
    }
}
