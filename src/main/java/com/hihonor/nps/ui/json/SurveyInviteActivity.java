/*
 * Base screen that invites the user to take a survey described by an NpsInfo, read from saved
 * state or the launching intent. initView closes the screen when that info is missing or when its
 * tag is already recorded, unless the screen was opened from the message center; otherwise it
 * fills the description, buttons and title bar. The primary button hands off to the subclass's
 * onSubmitAction, while the secondary button, back key, home item and title bar all open one
 * confirm dialog. Confirming finishes the task, runs onBeforeExit and records the tag. A global
 * layout listener, active between onResume and onPause, restyles the title whenever the title bar
 * supplies a new text view.
 */
package com.hihonor.nps.ui.json;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.ui.BaseActivity;
import com.hihonor.nps.util.ClickFilter;
import com.hihonor.nps.util.DialogUtil;
import com.hihonor.nps.util.DimenUtils;
import com.hihonor.nps.util.DisplayUtils;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.NpsIndexUtils;
import com.hihonor.nps.util.ViewLayoutUtils;
import com.hihonor.uikit.watch.hwbutton.widget.HwButton;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import update.config.ResourceIds;

/**
 * 邀请问卷基类
 *
 */
public abstract class SurveyInviteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * primary botton
     */
    protected HwButton primaryButton;

    /**
     * secondary button
     */
    private HwButton secondaryButton;
    /**
     * nps info
     */
    protected NpsInfo npsInfo;

    /**
     * from push
     */
    protected boolean fromPush;

    /**
     * dialog util
     */
    protected DialogUtil dialogUtil;
    /**
     * start desc view
     */
    private HwTextView startDescView;

    /**
     * 标题栏textView
     */
    private TextView titleView;

    /**
     * Runs on every layout pass of the window while resumed; updateTitleView itself skips work
     * unless the title view instance changed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateTitleView();
        }
    };

    /**
     * 主按钮点击响应处理动作，子类实现。
     */
    protected abstract void onSubmitAction();

    /**
     * 在关闭界面前需要的操作，子类实现。
     */
    protected void onBeforeExit() {

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // Repeated taps on the same button are dropped before any action runs.
        if (ClickFilter.isDoubleClickView(view)) {
            return;
        }

        // The primary button submits and the secondary button opens the exit prompt.
        if (ResourceIds.IdRes.invite_primary_button == view.getId()) {
            onSubmitAction();
        } else if (ResourceIds.IdRes.invite_secondary_button == view.getId()) {
            showExitDialog();
        } else {
            LogUtil.logDebug("NPS_OUC", "onClick else");
        }
    }

    /**
     * 显示退出对话框
     *
     */
    private void showExitDialog() {
        String title = getString(ResourceIds.StringIds.exit_survey_message);
        String positiveButton = getString(ResourceIds.StringIds.exit_survey_positive);
        String negativeButton = getString(ResourceIds.StringIds.exit_survey_negative);
        // Uses the DialogUtil created in onResume and dismissed in onDestroy.
        dialogUtil.showConfirmDialog(null, title, positiveButton, negativeButton, true,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishAndRemoveTask only requests the finish, so the subclass hook and
                        // the tag write below still run within this callback.
                        finishAndRemoveTask();
                        onBeforeExit();
                        if (npsInfo != null) {
                            // Recording the tag makes initView close this survey next time, unless
                            // it is reopened from the message center.
                            NpsIndexUtils.appendNpsIdx(SurveyInviteActivity.this, npsInfo.getTag());
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait is locked unless the device already reports landscape, in which case
        // orientation is left to the system.
        if (!DisplayUtils.isLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        applyLayoutMargins();
    }

    /**
     * 设置标题栏
     */
    private void setupTitleBar() {
        titleView = ViewLayoutUtils.setActionBarTitle(this, npsInfo.getNpsTitle(), new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 根据横竖屏调整按钮及描述边距
     */
    private void applyLayoutMargins() {
        if (ViewLayoutUtils.isLandscapeOrientation(this)) {
            super.adjustLayout();
        }

        ViewLayoutUtils.layoutTwoButtons(this, primaryButton, secondaryButton);

        ViewGroup.MarginLayoutParams siDescParams = (ViewGroup.MarginLayoutParams) startDescView.getLayoutParams();
        if (ViewLayoutUtils.isPortrait(this)) {
            siDescParams.leftMargin = siDescParams.rightMargin = getResources().getDimensionPixelSize(ResourceIds.DimenIds.invite_desc_margin);
        } else if (ViewLayoutUtils.isLandscapeOrientation(this)) {
            int leftMargin = DimenUtils.getDimenSize(this, 33620312);
            // In landscape each side margin is the dimension plus one twelfth of the screen width,
            // e.g. 100 px extra on a 1200 px wide screen.
            siDescParams.leftMargin = siDescParams.rightMargin = leftMargin + (ViewLayoutUtils.getScreenWidth(this) / 12);
        }
    }

    @Override
    public void adjustLayout() {
        super.adjustLayout();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Restored before super.onCreate so the saved info is already set; initView reads the
            // intent only while npsInfo is still null.
            npsInfo = savedInstanceState.getParcelable("nps_info_key");
        }

        super.onCreate(savedInstanceState);

        UiAdaptUtils.adaptSystemWindowEdge(this, false, false);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutRes.activity_survey_invite;
    }

    @Override
    protected void onDestroy() {
        if (null != dialogUtil) {
            dialogUtil.dismissAllDialogs();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item behaves like back and opens the exit dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed on pause so title updates stop while the screen is not in the foreground.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Created once on the first resume and kept across pauses until onDestroy dismisses its
        // dialogs.
        if (null == dialogUtil) {
            dialogUtil = new DialogUtil(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the intent extra uses, so both sources fill npsInfo the same
        // way.
        outState.putParcelable("nps_info_key", npsInfo);
    }

    @Override
    protected void initListener() {
        primaryButton.setOnClickListener(this);

        secondaryButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        primaryButton = findViewById(ResourceIds.IdRes.invite_primary_button);
        secondaryButton = findViewById(ResourceIds.IdRes.invite_secondary_button);

        // 9 sp converted to pixels is passed as the limit to ellipsizeAfterLayout for both
        // buttons.
        int maxPx = DisplayUtils.spToPx(this, 9.0F);
        ViewLayoutUtils.ellipsizeAfterLayout(primaryButton, maxPx);
        ViewLayoutUtils.ellipsizeAfterLayout(secondaryButton, maxPx);

        startDescView = findViewById(ResourceIds.IdRes.invite_start_desc);

        Intent intent = getIntent();
        // 解析参数
        if (null != intent && null == npsInfo) {
            npsInfo = intent.getParcelableExtra("nps_info_key");
        }

        // 参数为空直接关闭调查问卷
        if (npsInfo == null) {
            // Without survey info there is nothing to show, so the task is closed and setup stops.
            LogUtil.logWarn("NPS_OUC", "mNpsInfo is null ,finish...");
            finishAndRemoveTask();
            return;
        }


        boolean fromMessageRedistribution = false;
        if (intent != null) {
            // A survey opened from the message center may be shown again even if its tag is
            // already recorded.
            fromMessageRedistribution =
                    intent.getBooleanExtra("isFromMsgCenter", false);
            fromPush = intent.getBooleanExtra(NpsConstants.PrefKeys.FROM_SETTINGS_CARD_KEY, false);
        }

        // 已经参与过的问卷直接关闭
        if (NpsIndexUtils.containsNpsIdx(this, npsInfo.getTag())
                && !fromMessageRedistribution) {
            LogUtil.logWarn("NPS_OUC",
                    " survey  ,finish,tag:%s", npsInfo.getTag());
            finishAndRemoveTask();
            return;
        }

        primaryButton.setText(ResourceIds.StringIds.invite_primary_text);

        if (npsInfo != null) {
            startDescView.setText(npsInfo.getStartDesc());
        }

        // 进入界面首次需要应用横竖屏
        ViewLayoutUtils.layoutTwoButtons(this, primaryButton, secondaryButton);

        // 设置标题信息
        setupTitleBar();
    }

    /**
     * 更新标题栏文字及大小
     */
    private void updateTitleView() {
        TextView titleTextView = getTitleTextView();

        // 未准备好
        if (titleTextView == null) {
            return;
        }

        // 本次未更新，无需处理
        if (titleView == titleTextView) {
            // Compares instances, so the title is restyled only when the title bar hands back a
            // different text view than last time.
            return;
        }

        this.titleView = titleTextView;

        String title = npsInfo.getNpsTitle();
        // The title may wrap to two lines, ends with an ellipsis when longer, and is centered
        // horizontally.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(false);
        titleView.setText(title);
        // 文字内容居中对齐
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
