package com.hihonor.pluginupdate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.pluginupdate.service.plugin.InstallConstrainsResultService;
import com.hihonor.pluginupdate.service.plugin.PluginDownloadJobCharge;
import com.hihonor.pluginupdate.service.plugin.PluginInstallJobCharge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUserManager;

import ouc.update.UpdateServiceHelper;

/**
 * The plugin and character jobs as the alarms, the installer and the scheduler start them.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private static JobScheduler jobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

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
        Robolectric.buildService(AutoUpdateService.class, intent).create().startCommand(0, 1);

        JobInfo charge = awaitJob(30001);
        assertNotNull(charge);
        assertTrue(charge.isRequireCharging());
        assertNotNull(awaitJob(30002));
    }

    @Test
    public void networkCheckWaitsForAnyNetworkAndIsCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkCheckJobService.scheduleAutoCheck(app);
        JobInfo job = jobs().getPendingJob(20016);
        assertNotNull(job);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(NetworkCheckJobService.class.getName(), job.getService().getClassName());

        NetworkCheckJobService.cancelAutoCheckJob(app);
        assertNull(jobs().getPendingJob(20016));
    }

    @Test
    public void pluginJobsAreScheduledByIdAndCancelled() {
        UpdateServiceHelper.init(RuntimeEnvironment.getApplication(), false);
        PluginDownloadJobCharge.INSTANCE.scheduleJob(0, JobInfo.NETWORK_TYPE_UNMETERED, false);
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallConstrainsResultService.class)
                .setAction(InstallConstrainsResultService.ACTION_PLUGIN_INSTALL_CONSTRAINS_RESULT)
                .putExtra("SESSION_ID", 7)
                .putExtra("INSTALL_CONSTRAINTS_RESULT", true)
                .putExtra(InstallConstrainsResultService.EXTRA_IS_SYNC_CALL, true);
        Robolectric.buildService(InstallConstrainsResultService.class, intent).create().startCommand(0, 1);

        assertTrue(InstallConstrainsResultService.getInstallConstrainsResult(7));
    }
}
