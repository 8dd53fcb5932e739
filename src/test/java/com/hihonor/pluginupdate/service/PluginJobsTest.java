/*
 * Exercises the update jobs end to end: AutoUpdateService intents and the job classes schedule
 * entries in Robolectric's JobScheduler, and the tests then assert on those pending JobInfos.
 * runJob imitates the scheduler by building the service and calling onStartJob with a
 * JobParameters that carries the pending job's id and extras. The two full-flow tests share
 * registeredAutoUpdateApp, which sets up device state, a registered host package, a local update
 * server and a bound PluginService. They finish only after the install session completes,
 * INSTALLED holds and the scheduler's test() reports done. Each of these tests stops its server in
 * finally so the port is released even on failure.
 */
package com.hihonor.pluginupdate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PersistableBundle;
import android.view.Display;
import android.view.WindowManager;
import android.os.Process;
import android.provider.Settings;

import com.hihonor.android.app.pluginmanager.PluginUpdateManager;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdateservice.PluginUpdaterTest;
import com.hihonor.pluginupdateservice.ShadowInstallSession;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.tallavex.plugin.PluginService;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.pluginupdate.service.plugin.InstallConstrainsResultService;
import com.hihonor.pluginupdate.service.plugin.PluginDownloadJobCharge;
import com.hihonor.pluginupdate.service.plugin.PluginInstallJobCharge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import server.LocalUpdateServer;
import server.PluginRoutes;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import ouc.update.UpdateServiceHelper;

/**
 * The plugin and character jobs as the alarms, the installer and the scheduler start them.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Looked up on every call rather than cached, so each test sees the scheduler of its own
     * Robolectric application.
     */
    private static JobScheduler jobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    /**
     * Scheduling can happen on a looper or a background thread, so this polls for up to 10 seconds
     * while idling the main looper. It returns null if the job never appears, and callers assert
     * on that.
     */
    private static JobInfo awaitJob(int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000L;
        while (jobs().getPendingJob(id) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20L);
        }
        return jobs().getPendingJob(id);
    }

    @Test
    public void pmsCallSchedulesBothCharacterDownloadJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scheduler works only once the device user is unlocked.
        shadowOf(app.getSystemService(UserManager.class)).setUserState(UserHandle.of(0),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        Intent intent = new Intent(app, AutoUpdateService.class)
                .setAction("com.hihonor.dorreno.intent.action.CHARACTER_PMS_CALL_AUTO");
        // startCommand hands the CHARACTER_PMS_CALL_AUTO intent to onStartCommand, which should
        // lead to jobs 30001 and 30002 being scheduled.
        Robolectric.buildService(AutoUpdateService.class, intent).create().startCommand(0, 1);

        JobInfo charge = awaitJob(30001);
        assertNotNull(charge);
        // Of the two character jobs, 30001 is the one that must require charging; 30002 is only
        // checked for existence.
        assertTrue(charge.isRequireCharging());
        assertNotNull(awaitJob(30002));
    }

    @Test
    public void networkCheckWaitsForAnyNetworkAndIsCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkCheckJobService.scheduleAutoCheck(app);
        // Read straight after scheduling without awaiting, so scheduleAutoCheck must register job
        // 20016 synchronously.
        JobInfo job = jobs().getPendingJob(20016);
        assertNotNull(job);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(NetworkCheckJobService.class.getName(), job.getService().getClassName());

        // Cancelling must remove the pending job outright; a null lookup proves it is gone.
        NetworkCheckJobService.cancelAutoCheckJob(app);
        assertNull(jobs().getPendingJob(20016));
    }

    @Test
    public void pluginJobsAreScheduledByIdAndCancelled() {
        UpdateServiceHelper.init(RuntimeEnvironment.getApplication(), false);
        // The download job 20012 must carry the requested unmetered network type and the
        // hn_business extra set to true.
        PluginDownloadJobCharge.INSTANCE.scheduleJob(0, JobInfo.NETWORK_TYPE_UNMETERED, false);
        // The install job 20015 must carry the hn_only_screen_off_run extra set to true.
        PluginInstallJobCharge.INSTANCE.scheduleJob(1000L, JobInfo.NETWORK_TYPE_NONE, true);

        JobInfo download = jobs().getPendingJob(20012);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, download.getNetworkType());
        assertTrue(download.getExtras().getBoolean("hn_business"));
        assertTrue(jobs().getPendingJob(20015).getExtras().getBoolean("hn_only_screen_off_run"));

        PluginDownloadJobCharge.INSTANCE.cancelJob();
        assertNull(jobs().getPendingJob(20012));
    }

    @Test
    public void installConstraintsResultWakesTheWaitingCaller() {
        // SESSION_ID 7 keys the result, and EXTRA_IS_SYNC_CALL marks it as an answer for a caller
        // that is waiting.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallConstrainsResultService.class)
                .setAction(InstallConstrainsResultService.ACTION_PLUGIN_INSTALL_CONSTRAINS_RESULT)
                .putExtra("SESSION_ID", 7)
                .putExtra("INSTALL_CONSTRAINTS_RESULT", true)
                .putExtra(InstallConstrainsResultService.EXTRA_IS_SYNC_CALL, true);
        Robolectric.buildService(InstallConstrainsResultService.class, intent).create().startCommand(0, 1);

        // After onStartCommand, the static lookup for session 7 must return the true that the
        // intent delivered.
        assertTrue(InstallConstrainsResultService.getInstallConstrainsResult(7));
    }

    /** Starts a job as the scheduler does: a new service, onStartJob with the pending job's id and extras. */
    private static void runJob(Class<? extends JobService> service, int jobId) throws Exception {
        JobInfo job = awaitJob(jobId);
        assertNotNull("job " + jobId, job);
        // JobParameters constructors are hidden and differ between API levels, so the one with the
        // most parameters is chosen by reflection.
        Constructor<?> constructor = Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] args = new Object[constructor.getParameterCount()];
        // Only the first int parameter receives the job id, and any later ints get 0. For a
        // constructor (int jobId, PersistableBundle, ..., int x), that gives jobId and 0.
        boolean idSet = false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            if (type == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (type == boolean.class) {
                args[i] = false;
            } else if (type == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        // setAccessible is needed because the chosen constructor is not public.
        constructor.setAccessible(true);
        // A fresh service instance per run matches how the platform starts jobs; the onStartJob
        // return value is ignored.
        Robolectric.buildService(service).create().get().onStartJob((JobParameters) constructor.newInstance(args));
    }

    private static final String HOST = PluginUpdaterTest.HOST;

    /**
     * The server request line expected for downloading version 2 of the baseapk plugin.
     */
    private static final String PACKAGE = "GET /plugin/plugin-v2/full/plugin-v2.zip";

    /**
     * True when the plugin record table has no entry for HOST. Both full-flow tests expect this to
     * turn true once the platform install completes.
     */
    private static final BooleanSupplier INSTALLED =
            () -> PluginRecordDao.queryByPackageNames(Collections.singletonList(HOST)).isEmpty();

    /**
     * An installed app registered with the plugin manager for automatic plugin updates, version 2
     * of its plugin on the server, automatic downloads on, and PluginService bound as the app binds it.
     */
    private LocalUpdateServer registeredAutoUpdateApp() throws Exception {
        // ShadowInstallSession keeps static lists of sessions, so this reset stops sessions from
        // an earlier test leaking in.
        ShadowInstallSession.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UserManager.class)).setUserState(UserHandle.of(0),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        PluginUpdaterTest.device(temp.getRoot().getPath());
        // Turns on automatic downloads; the job flow is expected to download only with this
        // setting at 1.
        Settings.Global.putInt(app.getContentResolver(), "hn_system_update_auto_download", 1);
        PackageInfo info = new PackageInfo();
        info.packageName = HOST;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = HOST;
        // longVersionCode has no public setter on ApplicationInfo, so reflection sets the host's
        // installed version to 1.
        ReflectionHelpers.setField(info.applicationInfo, "longVersionCode", 1L);
        shadowOf(app.getPackageManager()).installPackage(info);
        // Maps this process's uid to the updater package name, so code that checks its caller's
        // package by uid finds it.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.hihonor.ouc");
        // Registration happens while the host is installed and the uid mapping above is in place.
        PluginUpdateManager.getInstance(app).registerAutoUpdatePackage(HOST);
        LocalUpdateServer server = LocalUpdateServer.start();
        PluginRoutes.register(server, Collections.singletonList(
                new PluginRoutes.Plugin(HOST, "baseapk", 2L, "plugin-v2", "autoUpdate=1", "apk")));
        // The device must be provisioned before the scheduler runs the update.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Intent plugin = new Intent("com.hihonor.pluginupdate.action.auto_update")
                .setClassName("com.hihonor.ouc", PluginService.class.getName());
        // Makes the scheduler's bind to PluginService's auto_update action reach a real service
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(plugin, plugin.getComponent(),
                Robolectric.buildService(PluginService.class).create().get().onBind(plugin));
        // Must come after the server has started, because it copies the server's URL into the
        // settings and the cached address.
        PluginUpdaterTest.pointAt(server);
        return server;
    }

    @Test
    @Config(shadows = ShadowInstallSession.class)
    public void jobsCheckDownloadAndInstallTheRegisteredAutoUpdatePlugins() throws Exception {
        LocalUpdateServer server = registeredAutoUpdateApp();
        try {
            NetworkCheckJobService.scheduleAutoCheck(RuntimeEnvironment.getApplication());
            // The network check job must run first, because running it is expected to schedule
            // download job 20012, which runJob then waits for.
            runJob(NetworkCheckJobService.class, 20016);
            runJob(PluginDownloadJobCharge.class, 20012);
            // Once downloaded, the plugin is installed at once: the platform installs the session.
            PluginUpdaterTest.completeSession();
            PluginUpdaterTest.await(INSTALLED);
            // The run ends once the scheduler has unbound the plugin service.
            PluginUpdaterTest.await(PluginUpdateScheduler.getInstance()::test);
            // Proves the plugin came from the local server and not from anything set up
            // beforehand.
            assertTrue(server.requests().contains(PACKAGE));
            assertTrue(INSTALLED.getAsBoolean());
        } finally {
            server.stop();
        }
    }

    @Test
    @Config(shadows = ShadowInstallSession.class)
    public void nightAlarmInstallsTheDownloadedAutoUpdatePlugins() throws Exception {
        LocalUpdateServer server = registeredAutoUpdateApp();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The plugin manager (system uid) has the plugin downloaded only.
            PackageInfo plms = new PackageInfo();
            // A system-uid package stands in as the plugin manager, so uid checks in PluginService
            // accept the calls below.
            plms.packageName = "com.hihonor.systemserver";
            plms.applicationInfo = new ApplicationInfo();
            plms.applicationInfo.uid = Process.SYSTEM_UID;
            shadowOf(app.getPackageManager()).installPackage(plms);
            shadowOf(app.getPackageManager()).setNameForUid(Process.SYSTEM_UID, plms.packageName);
            PluginService service = Robolectric.buildService(PluginService.class).create().get();
            // The calling uid is set only around the direct binder calls and restored afterwards,
            // so the later night alarm runs as this process.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            PluginUpdaterTest.check(service);
            // FLAG_DOWNLOAD_ONLY asks for the file to be fetched but not installed.
            List<Integer> statuses = PluginUpdaterTest.install(service, PluginUpdateManager.FLAG_DOWNLOAD_ONLY);
            ShadowBinder.setCallingUid(Process.myUid());
            // Status 5 is what this install reports once the download is done, as the install
            // tests in PluginUpdaterTest also show.
            PluginUpdaterTest.await(() -> statuses.contains(5));
            assertTrue(server.requests().contains(PACKAGE));
            // No session has been completed yet, so the record for HOST must still be there at
            // this point.
            assertFalse(INSTALLED.getAsBoolean());

            // At night, screen off.
            shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay()).setState(Display.STATE_OFF);
            Intent alarm = new Intent(app, AutoUpdateService.class)
                    .setAction("com.hihonor.ouc.intent.action.PLUGIN_NIGHT_UPDATE_ALARM");
            // The night alarm intent must install the plugin that was downloaded earlier, without
            // any new check call.
            Robolectric.buildService(AutoUpdateService.class, alarm).create().startCommand(0, 1);
            PluginUpdaterTest.completeSession();
            PluginUpdaterTest.await(INSTALLED);
            PluginUpdaterTest.await(PluginUpdateScheduler.getInstance()::test);
            assertTrue(INSTALLED.getAsBoolean());
        } finally {
            server.stop();
        }
    }
}
