/*
 * Drives the manifest receiver with system broadcasts and the handler factory with intents. The
 * time-change test clears all networks and plants an overdue retry trigger time. It then waits
 * until a handler rewrites that time to one in the future. The declaration test asks the package
 * manager which receivers resolve each action, and the factory test maps actions to handler
 * classes, with unknown actions giving null.
 */
package com.hihonor.dataupdate.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.DataUpdateTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrevex.ValreVexAlarm;

import java.util.List;

/**
 * System broadcasts reach the resource update handlers through the manifest receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ResUpdateEventReceiverTest {
    @Test
    public void timeChangeReArmsAnOverdueRetryAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        // One second in the past, so the stored trigger time is already due when the time change
        // arrives.
        long overdue = System.currentTimeMillis() - 1000L;
        PreferenceUtils.putLong(ValreVexAlarm.RETRY_TRIGGER_TIME_KEY, overdue);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));

        // Waits only until the value moves past the overdue one; the next assertion then checks
        // that it landed in the future rather than at a later time that is still past.
        DataUpdateTestSupport.await(() -> PreferenceUtils.getLong(ValreVexAlarm.RETRY_TRIGGER_TIME_KEY, -1L) > overdue);
        assertTrue(PreferenceUtils.getLong(ValreVexAlarm.RETRY_TRIGGER_TIME_KEY, -1L) > System.currentTimeMillis());
    }

    @Test
    public void receiverIsDeclaredForTheResourceActions() {
        Context context = RuntimeEnvironment.getApplication();
        // The last entry is an app-specific action string, checked the same way as the platform
        // actions.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_POWER_CONNECTED,
                Intent.ACTION_TIMEZONE_CHANGED, "com.hihonor.ouc.action.SHOW_UPGRADE_REMIND"}) {
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0);
            // The action is the assertion message, so a failure names the action the receiver is
            // not declared for.
            assertTrue(action, receivers.stream()
                    .anyMatch(r -> ResUpdateEventReceiver.class.getName().equals(r.activityInfo.name)));
        }
    }

    @Test
    public void eachActionGetsItsHandler() {
        assertEquals(PowerConnectedHandler.class,
                ResUpdateEventFactory.createHandler(new Intent(Intent.ACTION_POWER_CONNECTED)).getClass());
        // The startup-guide action resolves to ConnectivityChangeHandler, not to a handler of its
        // own.
        assertEquals(ConnectivityChangeHandler.class, ResUpdateEventFactory.createHandler(
                new Intent("hihonor.android.tallavex.intent.action.ACTION_STARTUP_GUIDE_FINISH")).getClass());
        // An action the factory does not know yields null, so a caller has to check the handler
        // before using it.
        assertEquals(null, ResUpdateEventFactory.createHandler(new Intent("other")));
    }
}
