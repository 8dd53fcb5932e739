/*
 * Drives the notification-action receiver with broadcasts sent only to the app's own package and
 * checks each action's effect. A click opens the details screen only when its flag is 3. "Later
 * remind" removes the reminder notification. "Never remind" drops the found component and sets the
 * never-remind setting. Every test begins from the shared COTA setup, so the content provider and
 * settings are fresh.
 */
package com.hihonor.android.tallavex.newBiz.reveiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The COTA notification actions: open the details, remind later, never remind.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        context = CotaTestSupport.setUpCota();
    }

    /**
     * Scopes the broadcast to this app and idles the main looper, so the receiver has already run
     * when the assertions read its results.
     */
    private void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clickOpensDetailsOnlyForFlagThree() {
        // Flag 1 must start nothing. Because getNextStartedActivity consumes what it returns, the
        // later check sees only what the flag-3 click started.
        send(new Intent("hihonor.android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED").putExtra("flag", 1));
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        send(new Intent("hihonor.android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED").putExtra("flag", 3));
        assertEquals(CotaNewVersionDetailsActivity.class.getName(),
            shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRemindCancelsReminder() {
        // Posts the reminder directly through the manager so there is exactly one notification
        // that the broadcast can remove.
        CotaManager.showAlwaysRemindNotification(android.R.drawable.stat_sys_download_done, "ready", context,
            CotaNewVersionDetailsActivity.class, "reboot_to_install");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // The count must be 1 before the broadcast, so the 0 afterwards shows that the broadcast
        // did the removing.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        send(new Intent("com.hihonor.ouc.action.LATER_REMIND"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void neverRemindForgetsFoundVersion() {
        // A state-0 component gives the manager a found version id, which the assertion below
        // confirms before "never remind" is sent.
        CotaTestSupport.addComponent(context, "cota-2", "", "", 0);
        assertTrue(CotaManager.hasCotaVersionId());
        send(new Intent("com.hihonor.ouc.action.NEVER_REMIND"));
        // After the broadcast, the manager must find no component, and the never-remind setting
        // must read true.
        assertNull(CotaManager.getInstance().getComponentInfo(context));
        assertTrue(CotaSettings.getInstance().isLiteDialogNeverRemind());
    }
}
