/*
 * Schedules the COTA check job, reads its pending entry, cancels it, and then runs a service
 * instance by hand. These steps check the job's network condition, its cancellation, and the
 * service it starts. The scheduling calls and the direct onStartJob call are independent: the job
 * body runs even though the job was cancelled first.
 */
package com.hihonor.android.tallavex.newBiz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The scheduled COTA check: waits for any network, can be cancelled, and when run it starts the
 * update check.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaCheckJobServiceTest {
    @Test
    public void scheduledJobRunsCheck() {
        Context context = TallaVexApplication.getContext();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Puts a job under CotaCheckJobService.JOB_ID into the scheduler, which the next line then
        // reads back.
        CotaCheckJobService.scheduleAutoCheck(context);
        JobInfo job = scheduler.getPendingJob(CotaCheckJobService.JOB_ID);
        // NETWORK_TYPE_ANY means the job waits for any connected network, whatever its type.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        CotaCheckJobService.cancelAutoCheckJob(context);
        // Cancelling must remove the pending entry, so the lookup returns null.
        assertNull(scheduler.getPendingJob(CotaCheckJobService.JOB_ID));

        CotaCheckJobService service = Robolectric.buildService(CotaCheckJobService.class).create().get();
        // The job body runs with null parameters here, so it must not need JobParameters to start
        // the check.
        service.onStartJob(null);
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(AutoCheckService.class.getName(), started.getComponent().getClassName());
        // The "_JOB" suffix marks this start as coming from the job, not from the SIM broadcast
        // itself.
        assertEquals("Reason to start service: REASON_SIM_LOADED_JOB", started.getStringExtra("auto_check_reason"));
    }
}
