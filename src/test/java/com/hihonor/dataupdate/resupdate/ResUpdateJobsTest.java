package com.hihonor.dataupdate.resupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.DataUpdateTestSupport;
import com.hihonor.dataupdate.resupdate.alarm.ResUpdateAlarmService;
import com.hihonor.dataupdate.resupdate.net.ResNetworkJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The alarm and notification actions of ResUpdateAlarmService and the network jobs of
 * ResNetworkJobService.
 */
@RunWith(RobolectricTestRunner.class)
public class ResUpdateJobsTest {
    private static final String ACTION_PREFIX = "com.hihonor.android.tallavex.action.";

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

        Intent[] started = new Intent[1];
        DataUpdateTestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started[0].getAction());
    }

    @Test
    public void temperatureRetryAlarmCountsItsRetries() {
        start(ACTION_PREFIX + "ACTION_AUTO_TEMP_RETRY_ALARM");

        DataUpdateTestSupport.await(() -> PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES", 0) == 1);
        assertEquals(1, PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES", 0));
    }

    @Test
    public void searchJobWaitsForAnyNetworkAndCanBeCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);

        ResNetworkJobService.scheduleParaJob(app, 10007);
        JobInfo job = scheduler.getPendingJob(10007);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(ResNetworkJobService.class.getName(), job.getService().getClassName());

        ResNetworkJobService.cancelResJob(app, 10007);
        assertNull(scheduler.getPendingJob(10007));
        assertFalse(Robolectric.buildService(ResNetworkJobService.class).create().get().onStopJob(null));
    }
}
