/*
 * Sets the build characteristics property to tv, re-reads the device type, marks setup as not
 * complete, sends the boot broadcast and idles the main looper. It then drains every started
 * service to find an auto-check started for boot.
 */
package com.hihonor.tallavex.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a TV the boot broadcast reaches the TV startup handling through the app's boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TvBootBroadcastTest {
    @After
    public void tearDown() {
        // Clears the property and re-reads the device type, so later tests in the same process do
        // not see a TV.
        SystemProperties.set("ro.build.characteristics", "");
        DeviceUtils.initDeviceType();
    }

    @Test
    public void bootOnTvStartsFirstBootVersionCheck() {
        SystemProperties.set("ro.build.characteristics", "tv");
        // The device type is cached, so it must be re-read after the property changes.
        DeviceUtils.initDeviceType();
        TallaVexApplication app = TallaVexApplication.getInstance();
        // 0 marks the first boot, before setup is done.
        Settings.Secure.putInt(app.getContentResolver(), UpdateConstants.USER_SETUP_COMPLETE_KEY, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivery and the receiver's work run on the main looper, so nothing is queued until it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        boolean checkStarted = false;
        // Drains the whole queue, because other services may start before or after the check; the
        // loop ends at the first null.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            checkStarted |= "boot_complete".equals(started.getStringExtra("auto_check_reason"));
        }
        assertTrue(checkStarted);
    }
}
