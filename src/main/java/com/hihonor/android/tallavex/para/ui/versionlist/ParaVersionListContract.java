/*
 * Contract between the version list screen and its logic. The activity calls the view's setup
 * methods in order, and the presenter drives loading, the two version lists, progress and install
 * state. The view calls startDownload or startInstall back on the presenter.
 */
package com.hihonor.android.tallavex.para.ui.versionlist;

import java.util.List;

/**
 * The parameter version list screen: what its view shows and what its presenter does.
 */
public interface ParaVersionListContract {
    /**
     * The screen.
     */
    interface VersionListView {
        void setPresenter(VersionListPresenter presenter);

        void onStart();

        void setLayout();

        void initToolbar();

        void initViews();

        void hideButton();

        void showLoading();

        void hideLoading();

        void showEmptyStateView();

        /**
         * The new items come from the stored components and the current ones from the installed
         * registrations; isManualCheck is true only for the refresh after a check finishes.
         */
        void showVersions(List<ParaVersionItem> newVersionItems, List<ParaVersionItem> currentVersionItems,
                boolean isManualCheck);

        /**
         * The install has ended.
         */
        void showLoading(boolean isSuccess, boolean isReboot);

        /**
         * The status is the value from ParaShowStateUtils.getParaShowState, and the percentage
         * runs from 0 to 100.
         */
        void showDownloadProgress(int status, long size, int percentage, boolean isAllCompleted, boolean isReboot);

        void onInstallStarted();
    }

    /**
     * The screen's logic.
     */
    interface VersionListPresenter {
        void start();

        void startDownload();

        void startInstall();

        void stop();
    }
}
