/*
 * Wires the screen's view and presenter together, then runs the view's setup steps before
 * presenter.start, so the loading state and the lists land on views that already exist. onDestroy
 * stops the presenter so that it no longer receives check and install callbacks.
 */
package com.hihonor.android.tallavex.para.ui.versionlist;

import android.app.Activity;
import android.os.Bundle;

/**
 * The parameter version list: offered versions with their download/install button, and the
 * installed ones.
 */
public class ParaVersionListActivity extends Activity {
    private ParaVersionListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParaVersionListView view = new ParaVersionListView(this);
        presenter = new ParaVersionListPresenter(view);
        view.setPresenter(presenter);
        view.onStart();
        view.setLayout();
        view.initToolbar();
        view.initViews();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }
}
