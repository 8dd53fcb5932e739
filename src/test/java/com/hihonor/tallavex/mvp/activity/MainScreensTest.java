/*
 * Drives the main entrance activity by clicks and checks which activity each click starts. It then
 * builds the current-version screen from the intent that was captured, and toggles a settings
 * switch to check what the application's settings report.
 */
package com.hihonor.tallavex.mvp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.ui.activities.HwSettingsActivity;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.ouc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main entrance leads to the current-version and new-version screens; the settings screen
 * keeps its switches.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Test
    public void entranceOpensVersionScreens() {
        MainEntranceActivity entrance = Robolectric.setupActivity(MainEntranceActivity.class);
        // The click only records the intent; Robolectric does not launch the activity.
        entrance.findViewById(R.id.main_entrance_firmware_current).performClick();
        // Taking the intent here empties the queue, so the next click's intent is the next one
        // read.
        Intent current = shadowOf(entrance).getNextStartedActivity();
        assertEquals(CurrentVersionActivity.class.getName(), current.getComponent().getClassName());
        entrance.findViewById(R.id.main_entrance_firmware_new).performClick();
        assertEquals(FirmwareNewVersionActivity.class.getName(),
                shadowOf(entrance).getNextStartedActivity().getComponent().getClassName());

        // Reuses the captured intent, so the screen is built from the same extras the entrance
        // sent.
        CurrentVersionActivity screen = Robolectric.buildActivity(CurrentVersionActivity.class, current).setup().get();
        assertNotNull(screen.findViewById(R.id.scroll_function_column));
        assertEquals(screen.getString(R.string.version_info), screen.getTitle().toString());
    }

    @Test
    public void settingsSwitchTurnsNightUpdatesOn() {
        HwSettingsActivity settings = Robolectric.setupActivity(HwSettingsActivity.class);
        ((Switch) settings.findViewById(R.id.firmware_settings_night_upgrade)).setChecked(true);
        // Checks the application-wide settings object, so the switch's listener has to write
        // through synchronously with no looper idle.
        assertEquals(true, TallaVexApplication.getSettings().isNightInstall());
    }
}
