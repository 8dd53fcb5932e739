/*
 * Drives the third-party app screen for its activity through the dialog contract callbacks.
 * showContent sets the title, installs the scrolling layout and applies hole-layout padding. It
 * then fills in the detection-service text, wires the compatibility button and finally sets up the
 * action bar. Tapping the button starts the third-party app check, and confirming finishes the
 * activity.
 */
package com.hihonor.tallavex.mvp.view.thirdapp;

import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.thirdappcheck.ui.ThirdAppActivity;
import com.hihonor.android.tallavex.util.thirdappcheck.util.ThirdAppCheckedUtils;
import com.hihonor.tallavex.mvp.view.ActionBarThemeHelper;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Arrays;
import java.util.List;

import firmware2.DialogContract;

/**
 * ThirdAppPresenter
 */
public class ThirdAppPresenter extends ActionBarThemeHelper implements DialogContract.ConfirmDialog {
    // 三方应用界面
    ThirdAppActivity activity;

    // 查看兼容性按钮
    private HwTextView compatibilityButton;

    // 检测服务说明文本
    private HwTextView serverText;

    public ThirdAppPresenter(@NonNull ThirdAppActivity activity) {
        this.activity = activity;
    }

    /**
     * Columns whose split margins setConfirmEnabled switches on or off.
     */
    private List<Integer> getColumnIds() {
        return Arrays.asList(R.id.third_app_layout_column, R.id.button_view_app_compatibility_column);
    }

    private void onCompatibilityClick(View view) {
        ThirdAppCheckedUtils.startThirdAppCheck(activity, 1);
    }

    @Override
    public void showConfirm() {
        activity.finish();
    }

    @Override
    public void showCancel() {
        // 不用实现这个接口
    }

    @Override
    public void showContent() {
        // 设置标题
        activity.setTitle(R.string.third_app_label);

        // The layout must be installed first, since the two init calls below look up their views
        // in it.
        hideContent();
        showError();
        initServerText();
        initCompatibilityButton();

        activity.setupActionBar();
    }

    @Override
    public void hideContent() {
        CotaUiHelper.setScrollContentView(activity, R.layout.third_app_check_main,
                R.id.scroll_function, true, 0);
    }

    @Override
    public void showError() {
        CotaUiHelper.applyHoleLayoutPadding(activity, activity.getWindow().getDecorView());
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        CotaUiHelper.setSplitColumnMargin(activity, getColumnIds(), enabled);
    }

    /**
     * Needs the layout installed by hideContent; without it the lookup finds no button and the
     * listener call fails.
     */
    public void initCompatibilityButton() {
        compatibilityButton = activity.findViewById(R.id.button_view_app_compatibility);
        compatibilityButton.setOnClickListener(view -> onCompatibilityClick(view));
    }

    public void initServerText() {
        serverText = activity.findViewById(R.id.third_app_check_server);
        serverText.setText(activity.getResources().getString(R.string.third_app_check_server_content));
    }

    @Override
    public void onStart() {
        // Uses the window theme and turns the magic theme off, unlike the incompatible-app screen,
        // which only sets the window theme.
        activity.setUseWindowTheme(true);
        activity.setUseMagicTheme(false);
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
