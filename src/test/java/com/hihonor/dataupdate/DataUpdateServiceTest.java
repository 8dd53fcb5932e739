/*
 * Runs the data update service in-process and drives it only through its binder interface, against
 * a local HTTP server that each test starts for itself. setUp clears stored rows and serves two
 * signed resource packages. It points the stored server URL setting at the server, creates the
 * service, wraps its binder, and then points the hota URL there too. Tests search with
 * queryUpdates, download with checkUpdate and install with queryTasks, in that order, because each
 * later step needs the version ids the search handed back. Each step answers through a callback
 * that the helpers poll with DataUpdateTestSupport.await.
 */
package com.hihonor.dataupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.RemoteException;
import android.tallavex.DeviceRoot;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basedata.bl.MultiResourceComponent;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.dataupdate.callback.CheckCallback;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.db.MultiVersionDao;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;
import com.hihonor.dataupdate.param.SearchCategory;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.LocalUpdateServer;
import server.ParaRoutes;
import server.ResourceRoutes;

import ouc.update.UpdateServiceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A client binds the data update service and drives it through IDataUpdateFunction.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {
    /**
     * Package name the calls are made from through callFrom. It is also put into the search
     * parameters and is the package expected on every broadcast these tests check.
     */
    private static final String CLIENT = "com.example.resclient";

    /**
     * Proxy built in setUp from the service's onBind. Every test talks to the service through it
     * and never through DataUpdateService directly.
     */
    private IDataUpdateFunction function;

    /**
     * Replaced in the parameter test, which stops the first server and starts another, so tearDown
     * stops whichever server is current.
     */
    private LocalUpdateServer server;

    @Before
    public void setUp() throws IOException, GeneralSecurityException {
        // Clears the database first so that versions stored by an earlier test cannot answer this
        // test's searches or installs.
        DataUpdateTestSupport.resetDatabase();
        DataUpdateTestSupport.deviceReady();
        server = LocalUpdateServer.start();
        // Two packages, both signed under "trusted": font branch 7 at "font-7-RSC 2.0", carrying
        // font.ttf and config.json, and theme branch 3 at "theme-3-RSC 5.0", carrying theme.xml.
        ResourceRoutes.register(server, Arrays.asList(
                new ResourceRoutes.Resource("font", "7", "res-font-2", "font-7-RSC 2.0", "New fonts",
                        DataUpdateTestSupport.signedPackage("trusted", "font-7-RSC 2.0", "font.ttf", "font data",
                                "config.json", "{\"size\":12}")),
                new ResourceRoutes.Resource("theme", "3", "res-theme-5", "theme-3-RSC 5.0", "New themes",
                        DataUpdateTestSupport.signedPackage("trusted", "theme-3-RSC 5.0", "theme.xml", "theme data"))));
        // The setting points the app at the server, so the service's own URL refresh keeps it there.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // Robolectric runs onCreate here, after the URL setting has been written.
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class).create().get();
        // In one process asInterface hands back the service's own Stub, so calls are plain method
        // calls. Callbacks the service makes on the calling thread have therefore already arrived
        // when the call returns.
        function = IDataUpdateFunction.Stub.asInterface(service.onBind(new Intent()));
        // Set only once the service exists, so the URL holder read for hota requests names the
        // local server as well.
        GrsUrlManager.getInstance().getUrls().setHotaUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resourceSearchAnswersTheNewerVersionTheServerOffers() throws RemoteException {
        // No client package is set, so this search runs as the app itself. The current version 1.0
        // is older than the 2.0 the server offers.
        DataUpdateSearchParam param = new DataUpdateSearchParam();
        param.searchCategory = SearchCategory.RES_CATEGORY.value;
        param.type = "font";
        param.branch = "7";
        param.currentVersion = "font-7-RSC 1.0";
        List<DataUpdateNewVersionInfo> found = search(Collections.singletonList(param));

        // Exactly one version should come back, and fetching it should also request that version's
        // changelog under its res-font-2 path.
        assertEquals(1, found.size());
        assertEquals("font-7-RSC 2.0", found.get(0).newVersionCode);
        assertTrue(server.requests().contains("POST " + ResourceRoutes.CHECK_PATH));
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/res-font-2/changelog.xml")));
    }

    @Test
    public void clientDownloadsVerifiesAndInstallsTwoResources() throws Exception {
        // Trusted before the download, so the packages signed under "trusted" can pass
        // verification.
        DataUpdateTestSupport.trustSigner();
        DataUpdateTestSupport.callFrom(CLIENT);
        List<String> ids = new ArrayList<>();
        // Both parameters go in one query, and the ids are collected in the order the callback
        // lists them.
        search(Arrays.asList(clientParam("font", "7"), clientParam("theme", "3"))).forEach(v -> ids.add(v.versionId));
        assertEquals(2, ids.size());

        download(ids);

        List<Object[]> results = new ArrayList<>();
        // Reads ThreadPoolManager's static executor by reflection so the loop can wait until it
        // has no active work.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolManager.class, "executor");
        // Installs one id at a time. Each pass waits for exactly one new result: expected is the
        // current size plus one, so 0 becomes 1 on the first pass and 1 becomes 2 on the second.
        for (String id : ids) {
            // The download's work is done before the install hands its callback to the pool
            DataUpdateTestSupport.await(() -> pool.getActiveCount() == 0);
            function.queryTasks(Collections.singletonList(id), new RecordingInstallCallback(results));
            int expected = results.size() + 1;
            DataUpdateTestSupport.await(() -> results.size() == expected);
        }
        // Element 0 of each recorded result is the boxed isSuccess flag, so both installs must
        // have succeeded.
        assertEquals(2, results.stream().filter(result -> (Boolean) result[0]).count());
        // The font lands under the vendor resource tree as type/version/file, matching isVendor
        // set to true in clientParam.
        assertEquals("font data", new String(Files.readAllBytes(
                DeviceRoot.file("/data/vendor/res/font/font-7-RSC 2.0/font.ttf").toPath()), StandardCharsets.UTF_8));
        assertEquals(Collections.singletonList("theme-3-RSC 5.0"), function.getSubscriptions("theme"));
        // The config key is "type/version", and its value is the content of the package's
        // config.json.
        assertEquals("{\"size\":12}", function.getConfig("font/font-7-RSC 2.0"));
        // The client reports no loaded version, so each install is announced with RES_UPDATED and the rows end.
        DataUpdateTestSupport.await(() -> VersionDao.queryVersionIds(ids).isEmpty());
        assertTrue(VersionDao.queryVersionIds(ids).isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one RES_UPDATED broadcast per install, each addressed to the client's own
        // component.
        assertEquals(2, sent.stream().filter(i -> ResourceUpdateUtils.ACTION_RES_UPDATED.equals(i.getAction())
                && CLIENT.equals(i.getComponent().getPackageName())).count());
    }

    @Test
    public void clientParameterPackageInstallsAndTheClientGetsCfgUpdated() throws Exception {
        // The parameter server answers the client's version check on a server of its own.
        server.stop();
        // The first server was stopped just above, so both URLs below are pointed again at this
        // one.
        server = LocalUpdateServer.start();
        ParaRoutes.registerWithVersionCheck(server, Collections.singletonList(new ParaRoutes.Package("wifi_cfg", "para-wifi-2",
                "1.0.0.2", 0, paraZip("version=1.0.0.2\ntype=wifi\nsubtype=cfg\n"))));
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        GrsUrlManager.getInstance().getUrls().setHotaUrl(server.url());
        // The install target is the cfgDir given in the search parameters, under the download cfg
        // directory.
        Path installed = Paths.get(HwCfgFilePolicy.DOWNLOAD_CFG_DIR, "wifi_test");
        // Deletes leftovers from earlier runs, deepest paths first so each directory is already
        // empty when its turn comes. Otherwise a stale version.txt could satisfy the check below.
        if (Files.exists(installed)) {
            try (Stream<Path> files = Files.walk(installed)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        DataUpdateTestSupport.callFrom(CLIENT);
        DataUpdateSearchParam param = new DataUpdateSearchParam();
        param.searchCategory = SearchCategory.PARA_CATEGORY.value;
        param.type = "wifi";
        param.subType = "cfg";
        param.version = "1.0.0.1";
        param.cfgDir = "wifi_test";
        param.installLocation = "data";
        param.basePackageName = CLIENT;
        List<String> ids = new ArrayList<>();
        search(Collections.singletonList(param)).forEach(v -> ids.add(v.versionId));
        assertEquals(1, ids.size());
        download(ids);

        List<Object[]> results = new ArrayList<>();
        function.queryTasks(ids, new RecordingInstallCallback(results));
        DataUpdateTestSupport.await(() -> !results.isEmpty());
        // Compares boxed Booleans: result element 0 must be true.
        assertEquals(true, results.get(0)[0]);
        assertTrue(Files.readString(installed.resolve("version.txt")).contains("version=1.0.0.2"));
        // orElseThrow fails the test when no CFG_UPDATED broadcast was sent at all.
        Intent cfgUpdated = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "hihonor.android.tallavex.intent.action.CFG_UPDATED".equals(i.getAction()))
                .findFirst().orElseThrow();
        assertEquals(CLIENT, cfgUpdated.getComponent().getPackageName());
        assertEquals("wifi_test", cfgUpdated.getStringExtra("cfgDir"));
    }

    /**
     * Builds an in-memory zip with the single entry version.txt. The entry's content is the given
     * text in UTF-8.
     */
    private static byte[] paraZip(String versionTxt) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream in the try block writes the zip's central directory. Reading the
        // bytes before that would give an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(versionTxt.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The client downloads the versions and is told each one's result. */
    private void download(List<String> ids) throws RemoteException {
        // Copy-on-write list, because the callback may add from a worker thread while the test
        // thread reads it in await.
        List<Integer> results = new CopyOnWriteArrayList<>();
        function.checkUpdate(ids, false, new CheckCallback.Stub() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public void onDownloadResult(boolean isSuccess, int errorCode, String msg) {
                // Success is recorded as 0 and a failure as its error code, so two ids that both
                // succeed give [0, 0] for the check below.
                results.add(isSuccess ? 0 : errorCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onSpaceNotEnough(long spaceNeeded, long availableSpace) {
            }
        });
        // A client other than the app itself is told of each version once it is verified
        DataUpdateTestSupport.await(() -> results.size() == ids.size());
        assertEquals(Collections.nCopies(ids.size(), 0), results);
    }

    /**
     * Builds a client resource search whose current version is derived from type and branch:
     * ("font", "7") gives "font-7-RSC 1.0", older than the server's 2.0.
     */
    private static DataUpdateSearchParam clientParam(String type, String branch) {
        DataUpdateSearchParam param = new DataUpdateSearchParam();
        param.searchCategory = SearchCategory.RES_CATEGORY.value;
        param.type = type;
        param.branch = branch;
        param.currentVersion = type + "-" + branch + "-RSC 1.0";
        param.apkPackageName = CLIENT;
        // Vendor install, which is why the font file is expected under /data/vendor/res.
        param.isVendor = true;
        param.installTimeOut = 1;
        return param;
    }

    private List<DataUpdateNewVersionInfo> search(List<DataUpdateSearchParam> params) throws RemoteException {
        List<DataUpdateNewVersionInfo> found = new ArrayList<>();
        // A one-element array, so the anonymous callback can set the flag the waiting loop reads.
        boolean[] answered = new boolean[1];
        function.queryUpdates(params, new QueryCallback.Stub() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public void onSearchResult(List<DataUpdateNewVersionInfo> versions, int pollingPeriod) {
                // The polling period is ignored; only the versions are kept.
                found.addAll(versions);
                answered[0] = true;
            }
        });
        DataUpdateTestSupport.await(() -> answered[0]);
        return found;
    }

    @Test
    public void boundServiceAnswersItsVersion() throws RemoteException {
        assertEquals(3, function.getVersion());
    }

    @Test
    public void installOfUnknownVersionsFailsWithMinus300() throws RemoteException {
        List<Object[]> results = new ArrayList<>();
        function.queryTasks(Collections.singletonList("local-unknown"), new RecordingInstallCallback(results));

        assertEquals(1, results.size());
        assertFalse((Boolean) results.get(0)[0]);
        assertEquals(-300, results.get(0)[1]);
    }

    @Test
    public void resultOfAVersionNoLongerStoredIsIgnored() throws RemoteException {
        DataUpdateResultInfo resultInfo = new DataUpdateResultInfo();
        resultInfo.versionId = "deleted-version";
        resultInfo.result = true;

        function.reportResult(resultInfo);
    }

    @Test
    public void multiPackageDownloadOfEndedVersionsAnswersOnceAndRemovesTheFailedFiles() throws RemoteException {
        List<DataUpdateNewMultiVersionInfo> stored = MultiVersionDao.insertOrUpdateMultiVersions(Arrays.asList(
                multiVersion("map", 212), multiVersion("voice", 202)));
        List<Boolean> results = new ArrayList<>();
        function.notifyNewVersions(stored, false, new CheckCallback.Stub() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public void onDownloadResult(boolean isSuccess, int errorCode, String msg) {
                results.add(isSuccess);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onSpaceNotEnough(long spaceNeeded, long availableSpace) {
            }
        });

        assertEquals(Collections.singletonList(true), results);
        // Resource directory built from the update state's storage path plus a fixed subpath.
        String resources = UpdateServiceHelper.getUpdateState().getStoragePath() + "/TallaVex/UPDATE_RESOURCE/";
        assertTrue(new File(resources + "map_2").exists());
        assertFalse(new File(resources + "voice_2").exists());
    }

    /** A multi-package version of one package, stored as the search stores it, in the given status. */
    private static MultiResourceComponent multiVersion(String itemId, int status) {
        NewVersionComponent version = new NewVersionComponent();
        version.setItemId(itemId);
        version.setVersionId(itemId + "-2");
        version.setLocalVersionId("local-" + itemId);
        version.setVersionNumber("2");
        version.setVersionPackageType(50);
        version.setStatus(status);
        MultiVersionComponent pkg = new MultiVersionComponent();
        pkg.setItemId(itemId);
        pkg.setVersionId(version.getVersionId());
        pkg.setVersionNumber("2");
        pkg.setFileName(itemId + ".zip");
        pkg.setByteSize(10);
        pkg.setVersionPackageType(50);
        pkg.setStatus(status);
        MultiResourceComponent component = new MultiResourceComponent();
        component.setNewVersionComponent(version);
        component.setMultiVersionComponentList(Collections.singletonList(pkg));
        return component;
    }

    /** Records the install results a client receives. */
    private static final class RecordingInstallCallback extends InstallCallback.Stub {
        private final List<Object[]> results;

        RecordingInstallCallback(List<Object[]> results) {
            this.results = results;
        }

        @Override
        public int getCallbackVersion() {
            // Reports callback version 1 to the service.
            return 1;
        }

        @Override
        public DataUpdateResultInfo onInstallResult(boolean isSuccess, String path, int errorCode, String errMsg) {
            results.add(new Object[] {isSuccess, errorCode, path});
            // Hands no result info back to the service.
            return null;
        }

        @Override
        public void onInstallProgress(int progress) {
        }

        @Override
        public void onSpaceNotEnough(long spaceNeeded, long availableSpace) {
        }
    }
}
