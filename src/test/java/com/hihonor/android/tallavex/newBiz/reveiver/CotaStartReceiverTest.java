package com.hihonor.android.tallavex.newBiz.reveiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.hihonor.android.tallavex.newBiz.service.CotaCheckJobService;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A loaded SIM whose carrier key the installed COTA does not fit makes the COTA check run again
 * (here, with no network, it is scheduled as a job); a fitting key leaves everything as is.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaStartReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        context = CotaTestSupport.setUpCota();
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        Settings.System.putInt(context.getContentResolver(), "cotaSearchRule", 1);
        Settings.System.putString(context.getContentResolver(), "sim_apn_opkey0", "26203F03");
        shadowOf(context.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        CotaSettings.getInstance().setNeedCotaQuery(false);
    }

    private void sendSimLoaded() {
        new CotaStartReceiver().onReceive(context,
            new Intent("com.hihonor.action.CARRIER_CONFIG_CHANGED").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int pendingJobs() {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs().size();
    }

    @Test
    public void newCarrierKeySchedulesCotaCheck() {
        CotaSettings.getInstance().setOpkeyFormFileList("26207F05");
        sendSimLoaded();
        assertEquals(1, pendingJobs());
        assertEquals(CotaCheckJobService.JOB_ID,
            context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        assertTrue(CotaSettings.getInstance().isNeedCotaQuery());
    }

    @Test
    public void sameCarrierKeyDoesNothing() {
        CotaSettings.getInstance().setOpkeyFormFileList("26203F03");
        sendSimLoaded();
        assertEquals(0, pendingJobs());
        assertFalse(CotaSettings.getInstance().isNeedCotaQuery());
    }

    @Test
    public void simNotLoadedDoesNothing() {
        CotaSettings.getInstance().setOpkeyFormFileList("26207F05");
        new CotaStartReceiver().onReceive(context,
            new Intent("com.hihonor.action.CARRIER_CONFIG_CHANGED").putExtra("state", 0));
        assertEquals(0, pendingJobs());
    }
}
