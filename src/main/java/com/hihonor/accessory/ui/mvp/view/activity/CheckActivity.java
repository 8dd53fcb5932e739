/*
 * Ties a CheckPresenter to the activity lifecycle for the accessory in the inherited address
 * field. onCreate creates and starts it, and later callbacks forward resume, pause, stop,
 * configuration changes and destroy to it.
 */
package com.hihonor.accessory.ui.mvp.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.hihonor.accessory.ui.AccessoryUiConstants;
import com.hihonor.accessory.ui.mvp.presenter.check.CheckPresenter;

/**
 * Checks one accessory for a new firmware version.
 */
public class CheckActivity extends ThemedBaseActivity {
    private CheckPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing source extra becomes an empty string, so the presenter never receives null.
        String source = getIntent().getStringExtra(AccessoryUiConstants.EXTRA_SOURCE);
        presenter = new CheckPresenter(this, address, source == null ? "" : source);
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super, so the tracker already marks the activity as resumed.
        presenter.resume();
    }

    @Override
    protected void onPause() {
        // Runs before super, so the tracker still marks the activity as resumed while disconnect
        // runs.
        presenter.disconnect();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigChange();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }
}
