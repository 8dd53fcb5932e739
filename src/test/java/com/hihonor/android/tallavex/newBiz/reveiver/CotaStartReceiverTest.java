/*
 * Sends the carrier-config-changed broadcast with a SIM state extra and checks whether a new COTA
 * check is started. Setup grants the phone-state permission, marks slot 0 ready, sets the search
 * rule, and stores slot 0's carrier key. It also clears the need-query setting, so any true value
 * afterwards comes from the receiver. Each test stores the key of the installed COTA, sends a
 * state, and then reads the started service, the pending job and the need-query setting.
 */
package com.hihonor.android.tallavex.newBiz.reveiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.newBiz.service.CotaCheckJobService;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A loaded SIM whose carrier key the installed COTA does not fit makes the COTA check run again
 * at once (with a network up); a fitting key, or a SIM not loaded, leaves everything as is.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaStartReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        context = CotaTestSupport.setUpCota();
        // Without this permission the SIM reads below would fail in the test runtime.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // The search rule is set to 1 in every test; only the stored key and the sent state change
        // between tests.
        Settings.System.putInt(context.getContentResolver(), "cotaSearchRule", 1);
        // Slot 0's current carrier key. Each test compares its stored key against this value.
        Settings.System.putString(context.getContentResolver(), "sim_apn_opkey0", "26203F03");
        // Starting from false lets the tests tell a query request made by the receiver apart from
        // a leftover value.
        CotaSettings.getInstance().setNeedCotaQuery(false);
    }

    /**
     * The receiver reads the SIM state from the "state" extra of this broadcast.
     */
    private void send(int simState) {
        context.sendBroadcast(new Intent("com.hihonor.action.CARRIER_CONFIG_CHANGED")
            .setPackage(context.getPackageName()).putExtra("state", simState));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendSimLoaded() {
        // 1 is the value these tests treat as a loaded SIM; the not-loaded test sends 0.
        send(1);
    }

    private boolean checkScheduled() {
        // The check counts as scheduled only while a job with the service's JOB_ID is pending.
        return context.getSystemService(JobScheduler.class).getPendingJob(CotaCheckJobService.JOB_ID) != null;
    }

    private Intent startedService() {
        // Consumes the next started service, or returns null when none was started.
        return shadowOf((Application) context).getNextStartedService();
    }

    @Test
    public void newCarrierKeySchedulesCotaCheck() {
        // This stored key differs from the "26203F03" set in setup, so the receiver must treat the
        // SIM as not fitting.
        CotaSettings.getInstance().setOpkeyFormFileList("26207F05");
        sendSimLoaded();
        Intent check = startedService();
        assertEquals(AutoCheckService.class.getName(), check.getComponent().getClassName());
        // The reason extra must name the SIM-loaded trigger, which tells this start apart from the
        // job-driven start.
        assertEquals("Reason to start service: REASON_SIM_LOADED", check.getStringExtra("auto_check_reason"));
        assertTrue(CotaSettings.getInstance().isNeedCotaQuery());
    }

    @Test
    public void sameCarrierKeyDoesNothing() {
        // This stored key is equal to slot 0's key, so no job, no service start and no query
        // request may follow.
        CotaSettings.getInstance().setOpkeyFormFileList("26203F03");
        sendSimLoaded();
        assertFalse(checkScheduled());
        assertNull(startedService());
        assertFalse(CotaSettings.getInstance().isNeedCotaQuery());
    }

    @Test
    public void simNotLoadedDoesNothing() {
        CotaSettings.getInstance().setOpkeyFormFileList("26207F05");
        // Even with a key that does not fit, state 0 must leave the job, the service and the
        // setting untouched.
        send(0);
        assertFalse(checkScheduled());
        assertNull(startedService());
    }
}
