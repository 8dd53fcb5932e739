/*
 * Adds the COTA and enterprise update sections to the current-version screen in answer to the
 * changelog contract's view calls. Each section takes two calls in order: showHeader makes the
 * COTA block visible, keeps its version and finds its bottom layout, after which
 * showChangelogItems fills it; showVersion does the same for the enterprise block, after which
 * showFeatures fills it. showHeader also calls showFooter, which relies on the views bound by
 * bindViews. Each fill clears its container and adds one changelog card whose fold listener stores
 * the expanded state for the next rebuild.
 */
package com.hihonor.tallavex.mvp.view.currentversion;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.lifecycle2.BasePresenter;

import com.hihonor.android.tallavex.ui.widget.ExpandableLayout;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.ThemeColorUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.thirdappcheck.util.ThirdAppCheckedUtils;
import com.hihonor.basemodule.changelog.ChangeLogDataBean;
import com.hihonor.basemodule.changelog.ChangeLogDataUtility;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.tallavex.mvp.activity.CurrentVersionActivity;
import com.hihonor.ouc.R;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import com.hihonor.uimodule.view.ChangeLogView;

import firmware2.ChangelogContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图实现类，响应在付层发出的视图操作请求。
 *
 */
public class CurrentVersionView extends BaseCurrentVersionView implements ChangelogContract.ChangelogView {
    /**
     * Version labels for the COTA and enterprise cards, set by showHeader and showVersion.
     */
    private String cotaVersion;
    private String enterpriseVersion;
    /**
     * 创建 CurrentVersionView 的实例。通过传递一个 CurrentVersionActivity 类型的参数。
     * 参数 activity 被标记为 @NonNull，不能为 null。
     *
     * @param activity 当前的 CurrentVersionActivity 实例
     */
    public CurrentVersionView(@NonNull CurrentVersionActivity activity) {
        super(activity);
    }

    private void setCotaChangelogExpanded(boolean expanded) {
        isCotaChangelogExpanded = expanded;
    }

    private void setEnterpriseChangelogExpanded(boolean isEnterpriseChangelogExpanded) {
        this.isEnterpriseChangelogExpanded = isEnterpriseChangelogExpanded;
    }

    /**
     * 调用 ThirdAppCheckedUtils 的三个清理方法。
     */
    @Override
    public void showNoChanges() {
        // Only closes dialogs; no view on this screen changes.
        ThirdAppCheckedUtils.dismissProgressDialog();
        ThirdAppCheckedUtils.dismissCheckDialog();
        ThirdAppCheckedUtils.closeNoNetworkWarnDialog();
    }

    /**
     * 导致展示COTA更新changelog信息。
     */
    @Override
    public void showChangelogItems(List<ChangeLogDetail.AppLinkInfo> logList, StringBuffer cotaChangeLogStrBuilder) {
        // A null list is treated as empty, which leads to the no-detail text card below.
        if (logList == null) {
            logList = new ArrayList<>();
        }
        // Clearing first makes repeated calls replace the card instead of stacking cards;
        // cotaBottomLayout comes from showHeader, which must run first.
        cotaBottomLayout.removeAllViews();
        OucLog.debug("TallaVex", " initChangeLogView logList: " + logList.size());
        cotaBottomLayout.setVisibility(View.VISIBLE);
        View parent = activity3.getLayoutInflater().inflate(R.layout.patch_package_view, null);
        ExpandableLayout fLayout = parent.findViewById(R.id.featureLayout);
        // The pixel size returned here becomes the bottom padding of the feature list.
        int fontSize = ThemeColorUtils.getTextSizePx(activity3, 33620314);
        fLayout.setPadding(fLayout.getPaddingLeft(), fLayout.getPaddingTop(),
        fLayout.getPaddingRight(), fontSize);
        CotaUiHelper.fillFeatureLayout(activity3, parent, logList, cotaChangeLogStrBuilder, null);
        ChangeLogDataBean changeData = new ChangeLogDataBean();
        changeData.setVersionNumber(cotaVersion)
                .setVersionTopDimen(R.dimen.dimen_32)
                .setUpdateTopDimen(R.dimen.dimen_20)
                .setUpdateBottomDimen(R.dimen.dimen_20);
        // With entries the filled feature list becomes the card body; with none a single line
        // saying there are no details is shown.
        if (IoUtils.isListNotEmpty(logList)) {
            changeData.setView(fLayout);
        } else {
            View item = LayoutInflater.from(activity3).inflate(R.layout.changelog_point_item, null);
            HwTextView changelogContent = item.findViewById(R.id.changelog_point_content);
            changelogContent.setText(R.string.changeLog_no_detail);
            changeData.setView(item);
        }
        // Uses the fold state left by the previous COTA card, true at first.
        changeData.setIsExpand(isCotaChangelogExpanded);
        ChangeLogView cotaChangelogView = UiAdaptUtils.createChangeLogView(activity3, changeData);
        if (cotaChangelogView != null) {
            cotaChangelogView.setOnFoldChangelogListener(expanded -> {
                setCotaChangelogExpanded(expanded);
            });
        }
        cotaBottomLayout.addView(cotaChangelogView, cotaBottomLayout.getChildCount());
    }

    /**
     * 导致展示COTA更新版本信息。
     */
    @Override
    public void showHeader(String version) {
        cotaVersionLayout = activity3.findViewById(R.id.version_cota);
        cotaVersionLayout.setVisibility(View.VISIBLE);
        // An empty version keeps any earlier value, so cotaVersion may still be null on the first
        // call.
        if (!TextUtils.isEmpty(version)) {
            this.cotaVersion = version;
        }
        showFooter();
        cotaBottomLayout = activity3.findViewById(R.id.cota_bottom_layout);
    }

    /**
     * 导致展示企业更新changelog信息。
     */
    @Override
    public void showFeatures(List<FeatureModule> featureModules) {
        // enterpriseBottomLayout comes from showVersion, so that call has to come first.
        enterpriseBottomLayout.removeAllViews();
        View textItem = LayoutInflater.from(activity3)
                .inflate(R.layout.changelog_point_item, null);
        HwTextView contentText = textItem.findViewById(R.id.changelog_point_content);
        // Non-empty modules are turned into guide text; otherwise a fixed local-update message is
        // shown.
        if (IoUtils.isListNotEmpty(featureModules)) {
            String guideContent = ChangeLogDataUtility.getGuideContent(featureModules);
            contentText.setText(guideContent);
        } else {
            contentText.setText(R.string.enterprise_local_update_changelog);
        }
        UiAdaptUtils.setTextViewLineSpacing(contentText, activity3, R.dimen.dimen_4);
        ChangeLogDataBean logDatas = new ChangeLogDataBean()
                .setVersionNumber(enterpriseVersion)
                .setView(textItem)
                .setIsExpand(isEnterpriseChangelogExpanded)
                .setUpdateBottomDimen(R.dimen.dimen_10)
                .setUpdateTopDimen(R.dimen.dimen_25)
                .setVersionTopDimen(R.dimen.dimen_32);
        ChangeLogView enterpriseChangelogView = UiAdaptUtils.createChangeLogView(activity3, logDatas);
        enterpriseChangelogView.setOnFoldChangelogListener(expanded -> {
            setEnterpriseChangelogExpanded(expanded);
        });
        enterpriseBottomLayout.addView(enterpriseChangelogView, enterpriseBottomLayout.getChildCount());
    }

    @Override
    public void showFooter() {
        // Aligns the version header to the start edge; margins are zeroed only when the layout
        // uses RelativeLayout parameters.
        currentVersionText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        currentVersionInfoLayout.setGravity(Gravity.START);
        ViewGroup.LayoutParams layoutParams = currentVersionLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutParams;
            param.setMargins(0, 0, 0, 0);
            currentVersionLayout.setLayoutParams(param);
        }
    }

    /**
     * 导致展示企业更新版本信息。
     */
    @Override
    public void showVersion(String version) {
        enterpriseVersionLayout = activity3.findViewById(R.id.version_enterprise);
        enterpriseVersionLayout.setVisibility(View.VISIBLE);
        // The bottom layout is taken only if the found view is a LinearLayout; otherwise the
        // previous reference is kept.
        if (activity3.findViewById(R.id.enterprise_bottom_layout) instanceof LinearLayout) {
            enterpriseBottomLayout = activity3.findViewById(R.id.enterprise_bottom_layout);
        }
        // Unlike showHeader, the version is stored even when empty.
        this.enterpriseVersion = version;
    }

    @Override
    public void onResult(@NonNull BasePresenter presenter) {
    }
}
