/*
 * Drives the incompatible-app screen for its activity through the dialog contract callbacks.
 * showContent sets the title, installs the layout and looks up the app grid, then applies
 * hole-layout padding to the decor view. Confirming finishes the activity, and cancelling
 * refreshes the grid. setConfirmEnabled toggles split-column margins on the prompt text column and
 * the grid column.
 */
package com.hihonor.tallavex.mvp.view.thirdapp;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.thirdappcheck.ui.IncompatibleAppListActivity;
import com.hihonor.tallavex.mvp.view.ActionBarThemeHelper;
import com.hihonor.ouc.R;

import java.util.Arrays;
import java.util.List;

import firmware2.DialogContract;

/**
 * IncompatibleAppPresenter
 *
 */
public class IncompatibleAppPresenter extends ActionBarThemeHelper implements DialogContract.ConfirmDialog {
    IncompatibleAppListActivity activity;

    private AutoLoadDataRecyclerView recyclerView;

    public IncompatibleAppPresenter(@NonNull IncompatibleAppListActivity activity) {
        this.activity = activity;
    }

    /**
     * The two columns whose margins setConfirmEnabled adjusts.
     */
    private List<Integer> getColumnIds() {
        return Arrays.asList(R.id.incompatible_prompts_text_column, R.id.incompatible_app_recycler_view_column);
    }

    @Override
    public void showConfirm() {
        activity.finish();
    }

    @Override
    public void showCancel() {
        // The grid is only known after hideContent has run, so a cancel before that does nothing.
        if (recyclerView != null) {
            recyclerView.refresh();
        }
    }

    @Override
    public void showContent() {
        activity.setTitle(R.string.incompatible_app_title);
        hideContent();
        showError();
    }

    @Override
    public void hideContent() {
        activity.setContentView(R.layout.incompatible_app_activity_main);
        // The view with this id has to be an AutoLoadDataRecyclerView, because the result is
        // assigned to that type.
        recyclerView = activity.findViewById(R.id.incompatible_app_recycler_view);
    }

    @Override
    public void showError() {
        CotaUiHelper.applyHoleLayoutPadding(activity, activity.getWindow().getDecorView());
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        CotaUiHelper.setSplitColumnMargin(activity, getColumnIds(), enabled);
    }

    @Override
    public void onStart() {
        activity.setUseWindowTheme(true);
    }

    @Override
    public void finish(boolean enabled) {
        // 不用实现这个接口
    }

    @Override
    public void onResult(@NonNull DialogContract.ConfirmView confirmView) {
        // 不用实现这个接口
    }
}
