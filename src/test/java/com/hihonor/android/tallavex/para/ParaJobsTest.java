/*
 * Starts each para component (alarm service, timezone receiver, push message service and the two
 * job services) through Robolectric as the system would, then checks what it leaves behind: posted
 * notifications, pending scheduler jobs, scheduled alarms and services started on the application.
 * Every test begins with fresh para singletons, no active network and the phone-state permission
 * granted, so no state carries over from one test to the next. Effects that finish on other
 * threads are polled with ParaTestSupport.await, which also idles the main looper. Effects that
 * happen synchronously are asserted at once.
 */
package com.hihonor.android.tallavex.para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.para.push.LocalPushReceiver;
import com.hihonor.android.tallavex.para.push.TallaVexMessageService;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Each para component started the way Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParaJobsTest {
    /**
     * Singletons are cleared first, so the ones built later in the test hold this test's
     * application instead of an earlier one.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        ParaTestSupport.resetSingletons();
        ParaTestSupport.setNoNetwork();
        // The user has granted what the app asks for, so the alarm service goes past its permission gate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * create() and startCommand(0, 1) run onCreate and then onStartCommand with no flags and start
     * id 1, as a start request would.
     */
    private static void startAlarmService(String action) {
        Robolectric.buildService(AlarmService.class, new Intent(action)).create().startCommand(0, 1);
    }

    /**
     * True while a job with ParaNetworkJobService.JOB_ID is pending in the scheduler.
     */
    private static boolean hasNetworkJob() {
        return ParaTestSupport.context().getSystemService(JobScheduler.class)
                .getPendingJob(ParaNetworkJobService.JOB_ID) != null;
    }

    /**
     * Scans every service the application has started so far for one whose intent carries the
     * given action. Intents without an action never match, because equals is called on the
     * non-null argument.
     */
    private static boolean hasStartedService(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(started -> action.equals(started.getAction()));
    }

    @Test
    public void remindAlarmPostsTheRemindNotification() {
        startAlarmService("com.hihonor.android.tallavex.action.ACTION_REMIND_ALARM");

        NotificationManager manager = ParaTestSupport.context().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void pollingAlarmWithoutNetworkWaitsForTheNetworkJob() throws InterruptedException {
        startAlarmService("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM");

        assertTrue(hasNetworkJob());
        assertTrue(ParaPreferences.getInstance().isPollingRandomOneHour());
        // The auto-check service is started off the test thread, so the check polls for up to 10 s
        // instead of asserting at once.
        assertTrue(ParaTestSupport.await(() -> hasStartedService(AutoCheckService.ACTION_AUTO_CHECK)));
    }

    @Test
    public void timezoneBroadcastRearmsTheStoredPollingAlarm() {
        SystemProperties.set("msc.config.updateCotaPara", "true");
        // One hour ahead (3,600,000 ms), so the stored time lies in the future.
        long pollingTime = System.currentTimeMillis() + 3_600_000L;
        ParaPreferences.getInstance().setPollingCheckTime(pollingTime);

        new LocalPushReceiver().onReceive(ParaTestSupport.context(), new Intent(Intent.ACTION_TIMEZONE_CHANGED));

        ShadowAlarmManager alarms = shadowOf(ParaTestSupport.context().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The rearmed alarm fires at exactly the stored time, not at a time recomputed when the
        // broadcast arrives.
        assertEquals(pollingTime, alarm.getTriggerAtMs());
    }

    @Test
    public void pushParaCheckMessageWithoutNetworkWaitsForTheNetworkJob() throws InterruptedException {
        // One push entry on the para channel with the check action. pushIntent wraps and deflates
        // it as the message service receives it.
        String data = "{\"pushMessage\":[{\"channel\":\"para\",\"action\":\"check\",\"trigger\":1,\"peak\":0}]}";
        Robolectric.buildService(TallaVexMessageService.class, ParaTestSupport.pushIntent(data)).create()
                .startCommand(0, 1);

        assertTrue(ParaTestSupport.await(ParaJobsTest::hasNetworkJob));
        assertTrue(ParaTestSupport.await(() -> hasStartedService(AutoCheckService.ACTION_AUTO_CHECK)));
    }

    @Test
    public void networkJobRunsThePollingCheck() {
        ParaNetworkJobService service = Robolectric.buildService(ParaNetworkJobService.class).create().get();

        // Called directly with null JobParameters, bypassing the scheduler.
        service.onStartJob(null);

        assertTrue(hasStartedService("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM"));
    }

    @Test
    public void installJobWithNothingDownloadedFinishes() throws InterruptedException {
        ParaInstallJobService service = Robolectric.buildService(ParaInstallJobService.class).create().get();

        // A true result means the job keeps running after onStartJob returns, so its finish is
        // then awaited through the shadow.
        assertTrue(service.onStartJob(null));

        assertTrue(ParaTestSupport.await(() -> shadowOf(service).getIsJobFinished()));
    }
}
