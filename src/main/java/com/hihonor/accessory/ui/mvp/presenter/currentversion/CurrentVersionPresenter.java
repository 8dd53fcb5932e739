/*
 * Presents the current-version page for one accessory address by pairing a VersionFragment view
 * with a CurrentVersionAdapter model. initView builds the view. resume attaches the listener,
 * connects the model, binds the version info and loads the changelog, and onPause removes the
 * callback again. onConfigChange rebuilds the views and rebinds the same model without
 * reconnecting, and it shows the overlay where resume hides it. Model results only raise toasts,
 * except codes that map to 190, 301 or 302, which go to the shared UI handler.
 */
package com.hihonor.accessory.ui.mvp.presenter.currentversion;

import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.view.activity.CurrentVersionActivity;
import com.hihonor.accessory.ui.mvp.view.activity.ThemedBaseActivity;
import com.hihonor.basemodule.changelog.FeatureModule;

import java.util.List;

import app.activity.ActivityTracker;
import currentversioncontract.CurrentVersionContract;
import currentversionmodel.CurrentVersionAdapter;
import currentversionview.VersionFragment;

public class CurrentVersionPresenter implements CurrentVersionContract.Presenter {
    private String address;

    private VersionFragment versionView;

    private CurrentVersionAdapter model;

    private ThemedBaseActivity activity;

    public CurrentVersionPresenter(ThemedBaseActivity activity, String address) {
        this.address = address;
        versionView = new VersionFragment(activity);
        versionView.setPresenter(this);
        model = new CurrentVersionAdapter(address);
        this.activity = activity;
    }

    @Override
    public void start() {
    }

    @Override
    public void initView() {
        versionView.applyWindowInsets();
        versionView.pause();
        versionView.onFinished();
        versionView.bindViews();
    }

    @Override
    public void resume() {
        // The listener is attached before connecting and removed in onPause, so results are
        // handled between resume and onPause.
        model.setListener(modelListener);
        model.connect();
        versionView.setOverlayShown(false);
        versionView.bindVersionInfo(model);
        loadChangelog();
    }

    @Override
    public void stop() {
    }

    @Override
    public void onPause() {
        model.removeCallback();
    }

    @Override
    public void onConfigChange() {
        versionView.pause();
        versionView.onFinished();
        versionView.bindViews();
        versionView.setOverlayShown(true);
        versionView.bindVersionInfo(model);
        // Same changelog step as resume, so a rotated page shows the same groups again.
        loadChangelog();
    }

    @Override
    public void onDisconnect() {
        model.disconnect();
    }

    private ProgressCallback modelListener = new ProgressCallback() {
        @Override
        public void onResult(int caseCode) {
            AccessoryUiHelper.handleUiToast(caseCode, CurrentVersionActivity.class.getName());
            // Every code gets a toast built from the raw value; only the mapped values 190, 301
            // and 302 trigger further handling, which receives the raw code and the address.
            switch (AccessoryUiHelper.mapCaseCode(caseCode)) {
                case 190:
                case 301:
                case 302:
                    AccessoryUiHelper.handleUi(caseCode, address, activity);
                    break;
            }
        }

        @Override
        public void onProgress(int progress) {
        }
    };

    @Override
    public void destroy() {
        ActivityTracker.getInstance().removeActivity(activity);
    }

    @Override
    public String getPackageName() {
        // Returns the model's package name, while the check page's presenter returns the address
        // from the same method.
        return model.getPackageName();
    }

    @Override
    public void loadChangelog() {
        // The model supplies the changelog as a list of feature-module groups, and the view
        // receives that list unchanged.
        List<List<FeatureModule>> featureModuleGroups = model.getFeatureModuleGroups();
        versionView.showChangelog(featureModuleGroups);
    }
}
