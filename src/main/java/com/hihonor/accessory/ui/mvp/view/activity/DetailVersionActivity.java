/*
 * Runs a DetailVersionPresenter for the accessory. onCreate starts it and reloads at once, and a
 * pause reports the firmware state. A back press notifies the presenter before the normal back
 * handling, and destroy disconnects the presenter, then destroys it.
 */
package com.hihonor.accessory.ui.mvp.view.activity;

import android.os.Bundle;

import com.hihonor.accessory.ui.AccessoryUiConstants;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.presenter.detailversion.DetailVersionPresenter;

/**
 * Shows the new firmware version of one accessory and updates it.
 */
public class DetailVersionActivity extends ThemedBaseActivity {
    private DetailVersionPresenter presenter;

    /**
     * Starts as an empty string rather than null, so isFromMainEntrance can run before onCreate.
     */
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, by which point the base class has already set address.
        source = AccessoryUiHelper.getFromActivitySource(getIntent());
        presenter = new DetailVersionPresenter(this, address, source);
        presenter.start();
        presenter.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        presenter.notifyFirmwareState();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The presenter hears the back press before the superclass handles it.
        presenter.onBack();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        presenter.disconnect();
        presenter.destroy();
        super.onDestroy();
    }

    /**
     * Whether the page was opened from the main entrance's accessory list.
     */
    public boolean isFromMainEntrance() {
        // A suffix match, so the source may carry a prefix before the activity name.
        return source.endsWith(AccessoryUiConstants.MAIN_ENTRANCE_ACTIVITY_NAME);
    }
}
