/*
 * Checks that Robolectric created TallaVexApplication's singleton as the application instance and
 * that the main entrance shows the build display id as its current version.
 */
package com.hihonor.android.tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.ouc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndOpensMainEntrance() {
        assertSame(RuntimeEnvironment.getApplication(), TallaVexApplication.getInstance());
        ShadowSystemProperties.override("ro.build.display.id", "8.0.0.120");
        MainEntranceActivity activity = Robolectric.setupActivity(MainEntranceActivity.class);
        TextView version = activity.findViewById(R.id.main_entrance_version);
        assertEquals("Current version: 8.0.0.120", version.getText().toString());
    }
}
