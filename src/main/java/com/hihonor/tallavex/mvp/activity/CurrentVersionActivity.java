/*
 * Hosts the current-version screen by building a CurrentVersionPresenter around a
 * CurrentVersionView on this activity and passing the activity's lifecycle on to it.
 */
package com.hihonor.tallavex.mvp.activity;

import android.os.Bundle;

import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.tallavex.mvp.presenter.currentversion.CurrentVersionPresenter;
import com.hihonor.tallavex.mvp.view.currentversion.CurrentVersionView;

/**
 * The current-version screen: its view shows the installed version and its changelogs, which its
 * presenter loads.
 */
public class CurrentVersionActivity extends BaseOucActivity {
    private CurrentVersionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CurrentVersionPresenter(new CurrentVersionView(this));
        // Loading runs once, when the screen is created; later resumes do not reload.
        presenter.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused and destroyed before the superclass steps, the reverse of the
        // resume order.
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }
}
