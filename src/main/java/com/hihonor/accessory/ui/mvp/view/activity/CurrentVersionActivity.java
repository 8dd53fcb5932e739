/*
 * Drives a CurrentVersionPresenter through the lifecycle. Views are set up before start. On
 * destroy, the presenter disconnects and is destroyed before the base class removes the activity
 * from the tracker.
 */
package com.hihonor.accessory.ui.mvp.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.hihonor.accessory.ui.mvp.presenter.currentversion.CurrentVersionPresenter;

/**
 * Shows the firmware version one accessory runs, with its changelog.
 */
public class CurrentVersionActivity extends ThemedBaseActivity {
    private CurrentVersionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CurrentVersionPresenter(this, address);
        presenter.initView();
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        // Called before super, while the tracker still marks the activity as resumed.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigChange();
    }

    @Override
    protected void onDestroy() {
        // Disconnects before destroy, so the presenter is still usable while it disconnects.
        presenter.onDisconnect();
        presenter.destroy();
        super.onDestroy();
    }
}
