/*
 * Every subclass passes through these hooks. onCreate reads the address and registers with
 * ActivityTracker, onResume and onPause set the resumed flag, and onDestroy unregisters.
 * Subclasses must call super in each override to keep the tracker in step.
 */
package com.hihonor.accessory.ui.mvp.view.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.hihonor.accessory.ui.AccessoryUiHelper;

import app.activity.ActivityTracker;

/**
 * Base of the accessory screens: each shows one accessory (the "address" extra), is tracked while
 * open, and knows whether it is laid out for a tablet.
 */
public abstract class ThemedBaseActivity extends Activity {
    private static final int TABLET_MIN_WIDTH_DP = 600;

    /**
     * Empty until onCreate; subclasses read it only after calling super.onCreate.
     */
    protected String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = AccessoryUiHelper.getAddressFromIntent(getIntent());
        ActivityTracker.getInstance().addActivity(this, address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().setResumed(this, true);
    }

    @Override
    protected void onPause() {
        // Marked not resumed before super, the mirror of onResume, which sets the flag after
        // super.
        ActivityTracker.getInstance().setResumed(this, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Wide screens (600 dp and more) use the tablet layout.
     */
    public boolean isUseTabletLayout() {
        Configuration configuration = getResources().getConfiguration();
        // Uses smallestScreenWidthDp, so rotating a phone does not switch layouts. For example,
        // 600 gives the tablet layout and 599 does not.
        return configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }
}
