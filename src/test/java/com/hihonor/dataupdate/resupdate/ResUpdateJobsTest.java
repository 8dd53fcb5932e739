/*
 * Runs ResUpdateAlarmService actions and ResNetworkJobService jobs under Robolectric, with a
 * provider-lookup shadow. startDevice resets the database, registers a consumer package and trusts
 * the signer. It also routes installer results into INSTALL_RESULTS and starts a local server that
 * offers one signed font package, optionally held behind a latch. runJob builds JobParameters
 * reflectively and calls onStartJob on a fresh service, onChargedWifi swaps the simulated network
 * and battery state, and versions reads stored versions through DataUpdateClient. The tests chain
 * these steps: search on mobile data, then download on Wi-Fi, optionally losing the network
 * mid-download so that installing falls to a later job.
 */
package com.hihonor.dataupdate.resupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.content.Intent;
import android.provider.Settings;
import android.tallavex.DeviceRoot;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.DataUpdateTestSupport;
import com.hihonor.dataupdate.ShadowProviderLookup;
import com.hihonor.dataupdate.resupdate.alarm.ResUpdateAlarmService;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.net.ResNetworkJobService;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.version3.VersionDetail;
import server.LocalUpdateServer;
import server.ResourceRoutes;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The alarm and notification actions of ResUpdateAlarmService and the network jobs of
 * ResNetworkJobService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderLookup.class)
public class ResUpdateJobsTest {
    /**
     * Shared prefix of the service actions; callers append the action name.
     */
    private static final String ACTION_PREFIX = "com.hihonor.android.tallavex.action.";

    /** The final install statuses the app's installer reports (301 installed, 302 failed). */
    private static final List<Integer> INSTALL_RESULTS = new CopyOnWriteArrayList<>();

    /**
     * Builds the service with the action intent and delivers one start command with flags 0 and
     * start id 1, the way a fired alarm or notification would.
     */
    private static void start(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResUpdateAlarmService.class).setAction(action);
        ServiceController<ResUpdateAlarmService> controller = Robolectric.buildService(ResUpdateAlarmService.class, intent);
        controller.create().startCommand(0, 1);
    }

    @Test
    public void setNetworkActionOpensWirelessSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings",
                "com.android.settings.wifi.dialog.WifiSettingsDialogActivity"));
        start(ACTION_PREFIX + "RES_SET_NETWORK");

        // A one-element array lets the lambda store the intent it polls for, since locals captured
        // by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        DataUpdateTestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started[0].getAction());
    }

    @Test
    public void temperatureRetryAlarmCountsItsRetries() {
        start(ACTION_PREFIX + "ACTION_AUTO_TEMP_RETRY_ALARM");

        // The counter starts from its default 0, so one alarm run brings it to exactly 1.
        DataUpdateTestSupport.await(() -> PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES", 0) == 1);
        assertEquals(1, PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES", 0));
    }

    @Test
    public void searchJob10007StoresTheVersionTheServerOffers() throws Exception {
        // A latch with count zero never holds the package back, so downloads complete at once.
        LocalUpdateServer server = startDevice(new CountDownLatch(0));
        try {
            runJob(10007);
            // The search runs asynchronously; polling until a version appears avoids asserting too
            // early.
            DataUpdateTestSupport.await(() -> !versions().isEmpty());

            assertTrue(server.requests().contains("POST " + ResourceRoutes.CHECK_PATH));
            // The server offers version 2.0, and the stored local id pairs it with 0.0 as
            // "0.0_2.0".
            assertEquals("0.0_2.0", versions().get(0).getLocalVersionId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void autoDownloadJob10005DownloadsTheFoundVersionOnWifi() throws Exception {
        LocalUpdateServer server = startDevice(new CountDownLatch(0));
        try {
            // Searching on mobile first leaves one found version and a retry alarm, not a
            // download.
            searchOnMobile();

            onChargedWifi(true);
            // After the switch to charged Wi-Fi, the download job picks up the version the search
            // found earlier.
            runJob(10005);
            // The version leaves the list once it is installed, so an empty list marks the end of
            // the download and install path.
            DataUpdateTestSupport.await(() -> versions().isEmpty());
            assertTrue(server.requests().contains("GET /resource/res-font-2/full/res-font-2.zip"));
            assertInstalled(server);
        } finally {
            server.stop();
        }
    }

    @Test
    public void autoInstallJob10006InstallsWhatWasDownloadedWhenTheNetworkWentAway() throws Exception {
        // A latch of one holds the package response until released, which lets the test cut the
        // network while the download is in progress.
        CountDownLatch gate = new CountDownLatch(1);
        LocalUpdateServer server = startDevice(gate);
        try {
            searchOnMobile();
            onChargedWifi(true);
            runJob(10005);
            // Waits until the zip request has reached the server, so the network goes away during
            // the download and not before it.
            DataUpdateTestSupport.await(() -> server.requests().contains("GET /resource/res-font-2/full/res-font-2.zip"));
            onChargedWifi(false);
            // The gate opens only after Wi-Fi is gone; the test then expects job 10006 to be
            // pending instead of an install.
            gate.countDown();
            JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
            DataUpdateTestSupport.await(() -> scheduler.getPendingJob(10006) != null);
            // The downloaded version is still stored, now at status 212.
            assertEquals(212, versions().get(0).getVersionStatus());

            onChargedWifi(true);
            // With Wi-Fi back, job 10006 finishes the install, and afterwards 10006 must no longer
            // be pending.
            runJob(10006);
            DataUpdateTestSupport.await(() -> versions().isEmpty());
            assertInstalled(server);
            assertNull(scheduler.getPendingJob(10006));
        } finally {
            // Counted down again in finally, so a failing test does not leave the held response
            // waiting on the latch.
            gate.countDown();
            server.stop();
        }
    }

    /**
     * The update auth approved the version, its files are in place, the client got RES_UPDATED and
     * its provider then reported the version loaded (301).
     */
    private static void assertInstalled(LocalUpdateServer server) throws IOException {
        // Waits for status 301; the list is copy-on-write, so the poll can iterate it while the
        // installer callback appends without a lock.
        DataUpdateTestSupport.await(() -> INSTALL_RESULTS.contains(301));
        // A 302 anywhere means a failed install was also reported, even if 301 came too.
        assertFalse(INSTALL_RESULTS.contains(302));
        assertTrue(server.requests().contains("POST " + ResourceRoutes.AUTH_PATH));
        // The path combines the package name, version 2.0 and the file name packed by
        // signedPackage, and its content must equal what was signed.
        assertEquals("font data", new String(Files.readAllBytes(DeviceRoot.file(
                "/data/res/com.example.resfont/2.0/font.ttf").toPath()), StandardCharsets.UTF_8));
        // The RES_UPDATED broadcast must name the consumer package in its component, not just
        // carry the action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                ResourceUpdateUtils.ACTION_RES_UPDATED.equals(i.getAction())
                        && "com.example.resfont".equals(i.getComponent().getPackageName())));
    }

    /** The search job finds the version; on mobile data the app only sets a retry alarm for its auto download. */
    private static void searchOnMobile() {
        // Resets the counter so that waiting for 1 matches only this search's alarm.
        PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES", 0);
        runJob(10007);
        // The retry-alarm count reaching 1 marks that the search ended without a download on
        // mobile data.
        DataUpdateTestSupport.await(() -> PreferenceUtils.getInt("RES_AUTO_RETRY_ALARM_TIMES", 0) == 1);
        assertEquals(1, versions().size());
    }

    /** The device on a charger, on a validated Wi-Fi network or with no network at all. */
    private static void onChargedWifi(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Drops networks left over from an earlier call before the new state is built.
        shadowOf(connectivity).clearAllNetworks();
        // Mobile is marked disconnected in both cases, so Wi-Fi is the only route the app can see.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Disconnected means no active network at all, not an inactive Wi-Fi one.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? wifi : null);
        if (connected) {
            // A Network with Wi-Fi transport and the validated capability is registered only when
            // connected, so getActiveNetwork below has something to attach the capabilities to.
            shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        }
        // Sent sticky, so a later read of the battery state returns these extras (level 100 of
        // 100, plugged 1, status 2) without waiting for a new broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100)
                .putExtra("scale", 100).putExtra("plugged", 1).putExtra("status", 2));
    }

    /** A consumer app registers a resource, the server offers a newer one, the app binds its service. */
    private static LocalUpdateServer startDevice(CountDownLatch gate) throws Exception {
        // The fresh database comes first, so versions() later sees only what this setup leads to.
        DataUpdateTestSupport.resetDatabase();
        DataUpdateTestSupport.deviceReady();
        DataUpdateTestSupport.register("com.example.resfont");
        DataUpdateTestSupport.trustSigner();
        // Cleared just before the callback is replaced, so results from other tests cannot count
        // here.
        INSTALL_RESULTS.clear();
        ResAutoInstaller.setCallback(result -> INSTALL_RESULTS.add(result.getStatus()));
        LocalUpdateServer server = LocalUpdateServer.start();
        // One resource: package com.example.resfont, branch "7", id res-font-2 and version 2.0. It
        // is packed as a signed package holding font.ttf with "font data", and heldUntil(gate)
        // keeps its download response back until the latch opens.
        ResourceRoutes.register(server, Collections.singletonList(new ResourceRoutes.Resource(
                "com.example.resfont", "7", "res-font-2", "2.0", "New fonts",
                DataUpdateTestSupport.signedPackage("trusted", "2.0", "font.ttf", "font data")).heldUntil(gate)));
        // Points the app's update config at the local server, so every request in the test reaches
        // it.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        // Bound last, after the server and the config are in place.
        DataUpdateTestSupport.bindServiceFresh();
        return server;
    }

    private static List<VersionDetail> versions() {
        // Queried fresh on every call, so polling on it sees the current stored state.
        return DataUpdateClient.getInstance(RuntimeEnvironment.getApplication()).queryVersions("com.hihonor.ouc", 18);
    }

    /** Starts the job as the scheduler does: a new service, onStartJob with the job's parameters. */
    private static void runJob(int jobId) {
        // Picks the JobParameters constructor with the most parameters, whatever its exact
        // signature, and fills its arguments by type.
        Constructor<?> constructor = Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).get();
        // Reference-typed arguments stay null.
        Object[] args = new Object[constructor.getParameterCount()];
        boolean idSet = false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            if (type == int.class) {
                // The first int parameter receives the job id; any later int parameters get 0.
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (type == boolean.class) {
                // Booleans must be set explicitly, because reflection cannot pass null to a
                // primitive parameter.
                args[i] = false;
            }
        }
        try {
            // Lets a non-public constructor be invoked.
            constructor.setAccessible(true);
            Robolectric.buildService(ResNetworkJobService.class).create().get()
                    .onStartJob((JobParameters) constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void searchJobWaitsForAnyNetworkAndCanBeCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);

        ResNetworkJobService.scheduleParaJob(app, 10007);
        JobInfo job = scheduler.getPendingJob(10007);
        // The search job may run on any network type, mobile included.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(ResNetworkJobService.class.getName(), job.getService().getClassName());

        ResNetworkJobService.cancelResJob(app, 10007);
        assertNull(scheduler.getPendingJob(10007));
        // onStopJob returns false, so a stopped job is not asked to be rescheduled.
        assertFalse(Robolectric.buildService(ResNetworkJobService.class).create().get().onStopJob(null));
    }
}
