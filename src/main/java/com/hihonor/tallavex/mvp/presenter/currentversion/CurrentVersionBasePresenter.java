/*
 * Runs a changelog screen. loadData asks the view to set itself up in a fixed order, shows the
 * version name, and has the model load changelogs, which arrive through onDataLoaded. resume and
 * pause bracket the visible time into totalElapsed. destroy reports that total together with a
 * report built from the last loaded changelog sections.
 */
package com.hihonor.tallavex.mvp.presenter.currentversion;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import firmware2.ChangelogContract.ChangelogBaseView;
import firmware2.ChangelogContract.ChangelogPresenter;

import java.util.List;

public class CurrentVersionBasePresenter {
    ChangelogBaseView view;
    ChangelogPresenter model;
    private List<ChangeLogDetail.Section> changeLogs;

    private long totalElapsed;
    private long startTime;

    public CurrentVersionBasePresenter(@NonNull ChangelogBaseView view, @NonNull ChangelogPresenter model) {
        this.view = view;
        this.model = model;
    }

    private void onDataLoaded(List<ChangeLogDetail.Section> data, List<String> information) {
        changeLogs = data;
        /*
         * 软件介绍与更新日志
         */
        view.showChangelog(data, information);
    }

    public void loadData() {
        view.onStart();
        view.adjustDecorView();
        view.initUi();
        view.bindViews();
        view.setNewVersion(model.getVersionName());
        // changeLogs stays null until this callback fires, so a destroy before then passes null to
        // buildChangelogReport.
        model.loadChangelogs(this::onDataLoaded);
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
        String reportChangelogs = CommonUtils.buildChangelogReport(changeLogs);
        CommonUtils.reportPageDuration(totalElapsed, reportChangelogs, false);
    }

    /**
     * Each pause adds the time since the last resume. For example, resume at 10000 ms and pause at
     * 13500 ms adds 3500 ms. A pause with no prior resume measures from a startTime of 0.
     */
    public void pause() {
        model.disableActivity();
        long stopTime = SystemClock.elapsedRealtime();
        long elapsed = stopTime - startTime;
        totalElapsed += elapsed;
    }

    public void updateViews() {
        view.hideScrollColumn();
        view.refreshScrollColumnLayout();
    }

    public void resume() {
        model.enableActivity();
        view.hideScrollColumn();
        startTime = SystemClock.elapsedRealtime();
    }
}
