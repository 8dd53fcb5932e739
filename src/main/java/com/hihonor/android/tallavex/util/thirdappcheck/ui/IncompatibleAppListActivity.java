/*
 * Hosts the incompatible-app list screen and hands its work to an IncompatibleAppPresenter. The
 * presenter is started before the base onCreate and shows its content after it, and a
 * configuration change calls it again.
 */
package com.hihonor.android.tallavex.util.thirdappcheck.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import com.hihonor.tallavex.mvp.view.thirdapp.IncompatibleAppPresenter;
import com.hihonor.uimodule.BaseThemeActivity;

/**
 * The apps the last third-party app check found incompatible with the new system version.
 */
public class IncompatibleAppListActivity extends BaseThemeActivity {
    /**
     * Holds the presenter despite its name. It is set first in onCreate, which
     * onConfigurationChanged relies on.
     */
    private IncompatibleAppPresenter view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        view = new IncompatibleAppPresenter(this);
        view.onStart();
        super.onCreate(savedInstanceState);
        view.showContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid's column count follows the new window size.
        view.showCancel();
    }

    /** Keep the theme the manifest gives the window. */
    public void setUseWindowTheme(boolean useWindowTheme) {
        setUseDefaultTheme(useWindowTheme);
    }
}
