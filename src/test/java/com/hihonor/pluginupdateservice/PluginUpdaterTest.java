/*
 * Tests PluginService's check and update binders by sending raw Parcel transactions, laid out as
 * the plugin manager sends them, to the IBinders that onBind returns. setUp installs the host
 * package, fakes a device with battery, validated Wi-Fi, file encryption, free space and a primary
 * volume, and starts a local server with three plugins for HOST. Results come back through Binder
 * callbacks that the test owns, and await polls them while idling the main looper.
 * ShadowInstallSession plays the platform installer, and completeSession finishes the first
 * committed session. Several helpers are public and static so PluginJobsTest can build the same
 * device and drive the same binders.
 */
package com.hihonor.pluginupdateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.hihonor.android.app.pluginmanager.AppPluginInfo;
import com.hihonor.android.app.pluginmanager.PluginInfoQuery;
import com.hihonor.android.app.pluginmanager.PluginInstallParam;
import com.hihonor.android.app.pluginmanager.PluginUpdateChangeLogResultInfo;
import com.hihonor.android.app.pluginmanager.PluginUpdateGetChangeLogCallback;
import com.hihonor.android.app.pluginmanager.UpdatablePlugin;
import com.hihonor.android.tallavex.plugin.PluginChecker;
import com.hihonor.android.tallavex.plugin.PluginCheckerCallback;
import com.hihonor.android.tallavex.plugin.PluginUpdater;
import com.hihonor.android.tallavex.plugin.PluginUpdaterCallback;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.pluginupdateservice.install.PluginInstallTask;
import com.hihonor.tallavex.plugin.PluginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import server.LocalUpdateServer;
import server.PluginRoutes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * PluginService's check and update binders as the plugin manager (PLMS) calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInstallSession.class)
public class PluginUpdaterTest {
    /**
     * HOST is the package whose plugins the server offers; both test classes use it for lookups.
     */
    public static final String HOST = "com.example.host";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private LocalUpdateServer server;

    private PluginService service;

    /**
     * Each call adds a package at version 1 with the given uid to the shadow package manager.
     */
    private static void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // longVersionCode has no public setter, so reflection sets it.
        ReflectionHelpers.setField(info.applicationInfo, "longVersionCode", 1L);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Polls for up to 15 seconds and idles the main looper between checks so posted work runs. It
     * returns silently on timeout, so callers must assert the result afterwards.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20L);
        }
    }

    /**
     * Sends one raw transaction: the interface token, then the arguments args writes. Any
     * exception written into the reply is rethrown by readException, and the reply comes back
     * positioned at its first result value.
     */
    private static Parcel call(IBinder binder, String descriptor, int code, java.util.function.Consumer<Parcel> args)
            throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        args.accept(data);
        // Rewinds data after writing, so the receiving side reads the token and arguments from the
        // start.
        data.setDataPosition(0);
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /**
     * The device: a primary volume on a file-encrypted device with free space, 80% battery, on
     * Wi-Fi, and an installer that holds the permission its results are sent with.
     */
    public static void device(String dir) {
        Application app = RuntimeEnvironment.getApplication();
        // Results are sent with this permission, so without the grant the installer's results
        // would not arrive.
        shadowOf(app).grantPermissions("com.hihonor.android.tallavex.APK_INSTALLER");
        // A sticky battery broadcast lets later registerReceiver(null, ...) reads return 80/100,
        // which is 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A VALIDATED capability on the active network means it counts as working internet and not
        // merely connected.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // File-based encryption together with vold.crypto_unencrypt_updatedir points the update
        // directory at dir, and registerStats gives it free space.
        SystemProperties.set("ro.crypto.type", "file");
        SystemProperties.set("vold.crypto_unencrypt_updatedir", dir);
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // A mounted primary volume at dir for user 0, for code that looks the storage volume up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", new java.io.File(dir), "internal", UserHandle.of(0), "mounted")
                        .setIsPrimary(true).build());
    }

    /** Points the app at the server: the server URL setting, and the addresses already looked up. */
    public static void pointAt(LocalUpdateServer server) {
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // Also overwrites the cached GRS address, so a lookup already done cannot send requests
        // elsewhere.
        GrsUrlManager.getInstance().getUrls().setHotaUrl(server.url());
    }

    @Before
    public void setUp() throws Exception {
        // The shadow's session lists are static, so they are reset before each test.
        ShadowInstallSession.reset();
        Application app = RuntimeEnvironment.getApplication();
        install(HOST, 10100);
        install("com.hihonor.systemserver", Process.myUid());
        // This process's uid resolves to com.hihonor.systemserver, so binder calls made by the
        // test pass as coming from the plugin manager.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.hihonor.systemserver");
        device(temp.getRoot().getPath());
        server = LocalUpdateServer.start();
        // Server offers for HOST: baseapk 2 with two changelog feature lines, filters 9 and hdr 3.
        PluginRoutes.register(server, Arrays.asList(
                new PluginRoutes.Plugin(HOST, "baseapk", 2L, "plugin-v2", "autoUpdate=1", "apk",
                        Arrays.asList("Faster camera", "Night mode")),
                new PluginRoutes.Plugin(HOST, "filters", 9L, "filters-v9", "autoUpdate=1", "apk"),
                new PluginRoutes.Plugin(HOST, "hdr", 3L, "hdr-v3", "autoUpdate=1", "apk")));
        // The service is created while the device reads as unprovisioned, and the flag is set to 1
        // before any test call reaches it.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        service = Robolectric.buildService(PluginService.class).create().get();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IBinder checker() {
        return service.onBind(new Intent("com.hihonor.tallavex.plugin.action.check"));
    }

    /** The plugin manager checks HOST (its plugin baseapk at version 1) through the check binder. */
    public static void check(PluginService service) throws Exception {
        // Checks HOST at base version 1 with baseapk 1 and requires status 0; the plugins offered
        // are discarded.
        assertEquals(0, check(service, 1L, new ArrayList<>(), "baseapk:1"));
    }

    /**
     * The plugin manager checks HOST at base version base with its plugins ("name:version")
     * installed; returns the status, and adds the plugins offered ("name version") to offered.
     */
    private static int check(PluginService service, long base, List<String> offered, String... plugins)
            throws Exception {
        IBinder checker = service.onBind(new Intent("com.hihonor.tallavex.plugin.action.check"));
        // MIN_VALUE marks that no result has arrived yet, since the service can return any other
        // code, including negatives.
        int[] status = {Integer.MIN_VALUE};
        Binder callbackBinder = new Binder();
        PluginCheckerCallback callback = new PluginCheckerCallback() {
            @Override
            public void onCheckResult(int taskId, int code, Map<String, List<AppPluginInfo>> result) {
                // A null result still records the code, so a call that offers nothing also ends
                // the wait.
                if (result != null) {
                    result.getOrDefault(HOST, Collections.emptyList())
                            .forEach(plugin -> offered.add(plugin.pluginName + " " + plugin.versionCode));
                }
                status[0] = code;
            }

            @Override
            public IBinder asBinder() {
                return callbackBinder;
            }
        };
        // attachInterface makes queryLocalInterface with this descriptor return the callback
        // itself, so the service calls it directly without parcelling.
        callbackBinder.attachInterface(callback, PluginCheckerCallback.DESCRIPTOR);
        PluginInfoQuery query = new PluginInfoQuery();
        query.packageName = HOST;
        query.baseVersionCode = base;
        query.installedPlugins = new ArrayList<>();
        // Each entry splits on ':' into name and version, so "hdr:2" gives name hdr and
        // versionCode 2. An entry without ':' throws ArrayIndexOutOfBoundsException.
        for (String plugin : plugins) {
            UpdatablePlugin installed = new UpdatablePlugin();
            installed.name = plugin.split(":")[0];
            installed.versionCode = Long.parseLong(plugin.split(":")[1]);
            query.installedPlugins.add(installed);
        }
        // The first transaction of the check interface takes a typed list of queries followed by
        // the callback binder.
        call(checker, PluginChecker.DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION, data -> {
            data.writeTypedList(Collections.singletonList(query));
            data.writeStrongBinder(callbackBinder);
        });
        await(() -> status[0] != Integer.MIN_VALUE);
        // After a timeout this is still MIN_VALUE, which fails the caller's assertion.
        return status[0];
    }

    /** The server has baseapk 2, filters 9 and hdr 3 of HOST; only what is above the installed ones is offered, once. */
    @Test
    public void checkOffersOnlyThePluginsAboveTheInstalledVersions() throws Exception {
        List<String> offered = new ArrayList<>();
        // With baseapk at 2, filters at 9 and hdr at 3 nothing is newer, so the status is -4 and
        // offered stays empty. With hdr at 2, only hdr 3 is offered and the status is 0.
        assertEquals(-4, check(service, 2L, offered, "filters:9", "hdr:3"));
        assertEquals(0, check(service, 2L, offered, "filters:9", "hdr:2"));
        assertEquals(Collections.singletonList("hdr 3"), offered);
        // Across both checks, hdr-v3's filelist is fetched exactly once.
        assertEquals(1, server.requests().stream().filter("GET /plugin/hdr-v3/full/filelist.xml"::equals).count());
    }

    private static List<Integer> updaterCallback(Binder binder) {
        // A copy-on-write list lets the test thread iterate statuses while callbacks add to it
        // from other threads.
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        binder.attachInterface(new PluginUpdaterCallback() {
            @Override
            public void onStatus(int taskId, int status, String message) {
                statuses.add(status);
            }

            @Override
            public void onProgress(int taskId, int progress) {
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, PluginUpdaterCallback.DESCRIPTOR);
        return statuses;
    }

    /** The plugin manager installs version 2 of HOST's plugin baseapk; returns the statuses it is told. */
    public static List<Integer> install(PluginService service, int installFlags) throws Exception {
        Binder callbackBinder = new Binder();
        List<Integer> statuses = updaterCallback(callbackBinder);
        PluginInstallParam param = new PluginInstallParam();
        param.packageName = HOST;
        param.triggerMode = 301;
        param.installFlags = installFlags;
        UpdatablePlugin plugin = new UpdatablePlugin();
        plugin.name = "baseapk";
        plugin.versionCode = 2L;
        param.installedPlugins = Collections.singletonList(plugin);
        call(service.onBind(new Intent("com.hihonor.tallavex.plugin.action.update")), PluginUpdater.DESCRIPTOR,
                IBinder.FIRST_CALL_TRANSACTION, data -> {
                    // A 1 before a parcelable is the AIDL marker for a non-null value;
                    // writeToParcel then writes the param's fields.
                    data.writeInt(1);
                    param.writeToParcel(data, 0);
                    data.writeStrongBinder(callbackBinder);
                });
        return statuses;
    }

    private IBinder updater() {
        return service.onBind(new Intent("com.hihonor.tallavex.plugin.action.update"));
    }

    /** Acts as the platform: the session committed first is installed. */
    public static void completeSession() throws Exception {
        // Waits until the install has committed a session, because succeed can only complete one
        // that exists.
        await(() -> !ShadowInstallSession.COMMITTED.isEmpty());
        ShadowInstallSession.succeed(RuntimeEnvironment.getApplication());
    }

    @Test
    public void installDownloadsThePluginFileBeforeInstallingIt() throws Exception {
        check(service);
        List<Integer> statuses = install(service, 0);

        completeSession();
        // The wait ends on status 0 or any negative status; intermediate statuses such as 5, 7 and
        // 9 are positive.
        await(() -> statuses.stream().anyMatch(s -> s < 0 || s == 0));
        assertTrue(server.requests().contains("GET " + PluginRoutes.PLUGIN_PATH + "plugin-v2/full/plugin-v2.zip"));
        // downloaded (5), unzipped (7), verified (9), installed (0)
        assertTrue(statuses.toString(), statuses.containsAll(Arrays.asList(5, 7, 9, 0)));
    }

    @Test
    public void anInstallStaysRegisteredUntilItsResult() throws Exception {
        // installingTasks is static, so leftovers from earlier tests are cleared first.
        PluginInstallTask.installingTasks.clear();
        check(service);
        List<Integer> statuses = install(service, 0);

        // the platform holds the session: every step before it has reported its progress
        await(() -> !ShadowInstallSession.COMMITTED.isEmpty());
        // While the platform holds the session, exactly this install is registered; it is removed
        // only once its result comes in.
        assertEquals(1, PluginInstallTask.installingTasks.size());
        completeSession();
        await(() -> statuses.contains(0));
        assertTrue(PluginInstallTask.installingTasks.isEmpty());
    }

    @Test
    public void unInstallAnswersItsCallback() throws Exception {
        Binder callbackBinder = new Binder();
        List<Integer> statuses = updaterCallback(callbackBinder);
        // The second update transaction removes the split "camera" of HOST and reports through the
        // callback binder.
        call(updater(), PluginUpdater.DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION + 1, data -> {
            data.writeString(HOST);
            data.writeString("camera");
            data.writeInt(1);
            data.writeStrongBinder(callbackBinder);
        });

        completeSession();
        await(() -> !statuses.isEmpty());
        // The shadow records the split that the uninstall session removed, and exactly one status,
        // 0, is reported.
        assertEquals(Collections.singletonList("camera"), ShadowInstallSession.REMOVED_SPLITS);
        assertEquals(Collections.singletonList(0), statuses);
    }

    private List<String> changeLogFeatures() throws Exception {
        List<List<PluginUpdateChangeLogResultInfo>> answer = new CopyOnWriteArrayList<>();
        PluginUpdateGetChangeLogCallback.Stub callback = new PluginUpdateGetChangeLogCallback.Stub() {
            @Override
            public void onResult(List<PluginUpdateChangeLogResultInfo> results) {
                // A null result is stored as an empty list, so the wait still ends and the method
                // returns no texts.
                answer.add(results == null ? Collections.emptyList() : results);
            }
        };
        AppPluginInfo plugin = new AppPluginInfo();
        plugin.pluginName = "baseapk";
        plugin.versionCode = 2L;
        // The second check transaction asks for changelogs of baseapk 2 of HOST in the en/US
        // locale.
        call(checker(), PluginChecker.DESCRIPTOR, IBinder.FIRST_CALL_TRANSACTION + 1, data -> {
            data.writeString(HOST);
            data.writeTypedList(Collections.singletonList(plugin));
            data.writeString("en");
            data.writeString("US");
            data.writeStrongBinder(callback);
        });
        await(() -> !answer.isEmpty());
        List<String> texts = new ArrayList<>();
        for (PluginUpdateChangeLogResultInfo info : answer.get(0)) {
            assertEquals("baseapk", info.pluginName);
            // Texts are flattened in order across modules and features, so the comparison with the
            // expected list depends on order.
            info.featureModuleList.forEach(module -> module.featureList.forEach(feature -> texts.add(feature.content)));
        }
        return texts;
    }

    @Test
    public void changeLogsGiveTheFeatureTextsOnlineThenOffline() throws Exception {
        check(service);
        List<String> features = Arrays.asList("Faster camera", "Night mode");
        assertEquals(features, changeLogFeatures());
        assertTrue(server.requests().contains(
                "GET " + PluginRoutes.PLUGIN_PATH + "plugin-v2" + PluginRoutes.DESCRIPTION + "/changelog.xml"));

        // With no network, the second call cannot reach the server, yet it must return the same
        // two texts as the first.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).clearAllNetworks();
        assertEquals(features, changeLogFeatures());
    }
}
