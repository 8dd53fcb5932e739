/*
 * Hosts the third-party app check screen and drives it through a ThirdAppCheckPresenter wrapped
 * around a ThirdAppPresenter view. loadData runs before the base onCreate and onConfirm after it,
 * while resume and destroy follow the activity's lifecycle.
 */
package com.hihonor.android.tallavex.util.thirdappcheck.ui;

import android.os.Bundle;

import app.presenter.ThirdAppCheckPresenter;

import com.hihonor.tallavex.mvp.view.thirdapp.ThirdAppPresenter;
import com.hihonor.uimodule.BaseThemeActivity;

/**
 * The third-party app check screen: what the check does and a button that runs it.
 */
public class ThirdAppActivity extends BaseThemeActivity {
    private ThirdAppCheckPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThirdAppPresenter view = new ThirdAppPresenter(this);
        presenter = new ThirdAppCheckPresenter(view);
        // The view picks the theme in loadData, before the window is made.
        presenter.loadData();
        super.onCreate(savedInstanceState);
        presenter.onConfirm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the presenter works on a resumed activity.
        presenter.resume();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the presenter releases its work while the activity is
        // still intact.
        presenter.destroy();
        super.onDestroy();
    }

    /** Keep the theme the manifest gives the window. */
    public void setUseWindowTheme(boolean useWindowTheme) {
        setUseDefaultTheme(useWindowTheme);
    }

    /** Apply the app's own theme in onCreate. */
    public void setUseMagicTheme(boolean useMagicTheme) {
        // Forwards to the base activity's setApplyTheme.
        setApplyTheme(useMagicTheme);
    }
}
