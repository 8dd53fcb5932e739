/*
 * Checks how the install receiver reacts to three broadcasts, each sent only to the app's own
 * package. An auto-install prompt starts the details screen, but only when the stored component is
 * in state 5. A carrier custom broadcast sent twice must produce exactly one completion broadcast.
 * Each test reads its result from the Robolectric application shadow, after the broadcast has run
 * and a short wait has passed.
 */
package com.hihonor.android.tallavex.newBiz.reveiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The install prompt broadcast opens the COTA details screen with the restart prompt, but only
 * for a verified package (state 5); the carrier's custom (TME) broadcast starts its step once.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaInstallReceiverTest {
    /**
     * The receiver's own action constant is not used here; the three actions are written out as
     * the strings the receiver listens for or sends.
     */
    private static final String AUTO_INSTALL = "hihonor.android.intent.action.ACTION_AUTO_INSTALL_DIALOG";

    private static final String TME_CUSTOM = "hihonor.android.intent.action.COTA_TME_CUSTOM_BROADCAST";

    /**
     * The receiver sends this action when the custom step ends, so the test counts it to see how
     * many times the step ran.
     */
    private static final String TME_COMPLETED = "hihonor.android.intent.action.COTA_TME_INSTALL_COMPLETED";

    private Context context;

    @Before
    public void setUp() {
        context = CotaTestSupport.setUpCota();
    }

    /**
     * Returns the first activity started after the broadcast, or null if none starts within about
     * two seconds.
     */
    private Intent receiveAndWait(String action) throws InterruptedException {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        // Idling the main looper runs the receiver's onReceive before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // The activity may be started by work that finishes after onReceive returns. The loop
        // polls 40 times, 50 ms apart, so the wait is about 2 s before it gives up with null.
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf((Application) context).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void verifiedPackageOpensRestartPrompt() throws Exception {
        // State 5 is the one the receiver accepts, so an activity must start.
        CotaTestSupport.addComponent(context, "cota-3", "", "", 5);
        Intent started = receiveAndWait(AUTO_INSTALL);
        assertEquals(CotaNewVersionDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CotaInstallReceiver.POP_RESTART_DIALOG_ACTION, started.getAction());
    }

    private long countBroadcasts(String action) {
        return shadowOf((Application) context).getBroadcastIntents().stream()
            .filter(intent -> action.equals(intent.getAction())).count();
    }

    @Test
    public void tmeCustomStepRunsOnce() throws Exception {
        // The custom step runs only while this global switch reads "true".
        Settings.Global.putString(context.getContentResolver(), "tme_custom_switch", "true");
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(new Intent(TME_CUSTOM).setPackage(context.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to 1 s for the first completion so that the second send arrives after the
            // step has finished, not while it is still running.
            for (int wait = 0; wait < 20 && countBroadcasts(TME_COMPLETED) == 0; wait++) {
                Thread.sleep(50);
            }
        }
        // A second completion could come late, so the test waits and drains the looper again
        // before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countBroadcasts(TME_COMPLETED));
        // Both sends must have been recorded, so a count of one completion comes from the receiver
        // and not from a lost broadcast.
        assertEquals(2, countBroadcasts(TME_CUSTOM));
    }

    @Test
    public void unverifiedPackageIsIgnored() throws Exception {
        // State 2 is not the verified state, so no activity may start, even after the full
        // two-second wait.
        CotaTestSupport.addComponent(context, "cota-3", "", "", 2);
        assertNull(receiveAndWait(AUTO_INSTALL));
    }
}
