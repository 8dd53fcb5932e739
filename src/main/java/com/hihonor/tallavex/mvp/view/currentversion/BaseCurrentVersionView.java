/*
 * Builds the current-version screen for the activity it is given and fills it with changelog
 * cards. The expected order is onStart, which attaches the activity to the parent helper and
 * applies the theme, then initUi, which sets the scrolling content layout, styles the action bar
 * and toolbar and sets the title, then bindViews, which finds the views the other methods write
 * into. showChangelog reports where the request came from, works out on a pool thread whether
 * cards show a fold arrow, and in the callback adds one card per changelog section to
 * featureLayout. Each card's fold listener writes back into an expanded flag, so cards built later
 * start in the last chosen state.
 */
package com.hihonor.tallavex.mvp.view.currentversion;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.thirdappcheck.util.ThirdAppCheckedUtils;
import com.hihonor.android.app.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.basemodule.changelog.ChangeLogDataBean;
import com.hihonor.basemodule.changelog.ChangeLogDataUtility;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.tallavex.mvp.activity.CurrentVersionActivity;
import com.hihonor.tallavex.mvp.view.ActionBarThemeHelper;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import com.hihonor.uimodule.view.ChangeLogView;

import app.enterprise.EnterpriseUpdateHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 视图基类实现，响应在付层发出的视图操作请求。
 *
 */
public class BaseCurrentVersionView extends ActionBarThemeHelper {
    /**
     * View references stay null until bindViews runs; cotaBottomLayout and enterpriseBottomLayout
     * are not assigned in this class at all and stay null until a subclass sets them.
     */
    HwTextView currentVersionText;
    LinearLayout currentVersionInfoLayout;
    RelativeLayout currentVersionLayout;
    HwScrollView scrollFunction = null;
    RelativeLayout cotaVersionLayout = null;
    RelativeLayout enterpriseVersionLayout = null;
    LinearLayout cotaBottomLayout;
    LinearLayout enterpriseBottomLayout;
    LinearLayout featureLayout;
    /**
     * Expanded state given to each new card; starts true and is updated by the cards' fold
     * listeners.
     */
    boolean isNewChangelogExpanded = true;
    boolean isCotaChangelogExpanded = true;
    boolean isEnterpriseChangelogExpanded = true;
    /**
     * Version label for the main changelog; null until setNewVersion receives a non-empty value.
     */
    private String newVersion;
    CurrentVersionActivity activity3;
    private RelativeLayout scrollFunctionColumn;
    public BaseCurrentVersionView(@NonNull CurrentVersionActivity activity2) {
        this.activity3 = activity2;
    }

    /**
     * 需要设置分栏边距的视图ID列表。
     */
    private List<Integer> getScrollColumnIds(){
        return Arrays.asList(
                R.id.scroll_function_column);
    }

    private void setupToolbar() {
        // Only when this check passes does the toolbar get an end icon whose click opens
        // showOverflowMenu, plus its description and dropdown blur.
        if (ThirdAppCheckedUtils.isTargetVersionReached()) {
            ActionBar actionBar = activity3.getActionBar();
            HwToolbar toolBar = activity3.findViewById(R.id.hn_blur_toolbar);
            ActionBarEx.setEndIcon(actionBar, toolBar, true,
                    activity3.getDrawable(R.drawable.ic_setting),
                    this::showOverflowMenu);
            ActionBarEx.setEndContentDescription(toolBar, activity3.getText(R.string.set_more_button_desc));
            ActionBarEx.setDropdownBlurEnabled(toolBar, true);
            CotaUiHelper.redrawOverflowIconPosition(activity3);
        }
    }

    /**
     * Runs on a pool thread from showChangelog; true only when the COTA system property is on and
     * a COTA version id exists.
     */
    private static Boolean fetchShowArrowFlag() throws Exception {
        boolean isShowArrow = CotaSettings.getInstance().isCotaSystemPropEnabled()
                && (CotaManager.hasCotaVersionId());
        return isShowArrow;
    }

    /**
     * Both fold handlers write the same flag, so cards built from sections and the fallback card
     * share one expanded state.
     */
    private void setExpandedForFeature(boolean expanded) {
        isNewChangelogExpanded = expanded;
    }

    private void setExpandedForDefault(boolean expanded) {
        isNewChangelogExpanded = expanded;
    }

    private void addChangelogViews(List changeLogs,
                                   List versions, Boolean updateExtra) {
        boolean hasEcotaVersion = !TextUtils.isEmpty(EnterpriseUpdateHelper.getEcotaVersion());
        // versions is read at the same index as changeLogs, so it must hold at least as many
        // entries.
        if (IoUtils.isListNotEmpty(changeLogs) && IoUtils.isListNotEmpty(versions)) {
            for (int i = 0; i < changeLogs.size(); i++) {
                String version = (String) versions.get(i);
                // A version containing "patch" in any case, e.g. "X.0-Patch02", marks a patch
                // entry: it gets the patch label, no highlights and no OS layout.
                boolean isPatCh = version.toLowerCase(Locale.ENGLISH).contains("patch");
                String versionNumber = isPatCh ? activity3.getString(R.string.system_patch_text) : newVersion;
                // Arrow example: two versions, or one version with updateExtra true or a non-empty
                // enterprise version, shows the arrow; one version with both false hides it.
                ChangeLogDataBean changeLogBean = new ChangeLogDataBean()
                        .setIsShowHighlights(IoUtils.isTipsOpen(false) && !isPatCh)
                        .setVersionNumber(CommonUtils.formatVersionName(versionNumber))
                        .setIsShowMagicOsLayout(!isPatCh)
                        .setNewVersionPage(false)
                        .setIsShowArrow(versions.size() > 1 || updateExtra || hasEcotaVersion);
                if (changeLogs.get(i) != null) {
                    ChangeLogDetail.Section abstractsBean = (ChangeLogDetail.Section) changeLogs.get(i);
                    List<FeatureModule> featureModules = ChangeLogDataUtility.getContentFeatureModules(abstractsBean.getModules());
                    if (IoUtils.isListNotEmpty(featureModules)) {
                        changeLogBean.setFeatureModuleList(featureModules);
                    }

                }
                // A lone patch entry is shown under the full new version name with the OS layout,
                // like a normal update.
                if (isPatCh && versions.size() == 1) {
                    changeLogBean.setVersionNumber(CommonUtils.formatVersionName(newVersion))
                            .setIsShowMagicOsLayout(true);
                }
                if (updateExtra) {
                    changeLogBean.setUpdateBottomDimen(R.dimen.dimen_20);
                }
                // Patch entries among several versions get larger top and bottom spacing than the
                // other cards.
                if (versions.size() > 1 && isPatCh) {
                    changeLogBean.setVersionTopDimen(R.dimen.dimen_32)
                            .setUpdateTopDimen(R.dimen.dimen_20)
                            .setUpdateBottomDimen(R.dimen.dimen_20);
                }
                // Rebuilt cards take the current expanded state, so an earlier fold carries over.
                changeLogBean.setIsExpand(isNewChangelogExpanded);
                ChangeLogView changeLogView = UiAdaptUtils.createChangeLogView(activity3, changeLogBean);
                if (changeLogView != null) {
                    changeLogView.setOnFoldChangelogListener(v -> {
                        setExpandedForFeature(v);
                    });
                }
                featureLayout.addView(changeLogView, featureLayout.getChildCount());
            }
        } else {
            // No sections or no versions: a single card for newVersion without feature modules.
            ChangeLogDataBean changeLogBean = new ChangeLogDataBean()
                    .setVersionNumber(CommonUtils.formatVersionName(newVersion))
                    .setIsShowMagicOsLayout(true)
                    .setNewVersionPage(false);

            // Otherwise the arrow setting is left at the bean's default.
            if (!updateExtra && !hasEcotaVersion) {
                changeLogBean.setIsShowArrow(false);
            }
            changeLogBean.setIsExpand(isNewChangelogExpanded);
            ChangeLogView changeLogView = UiAdaptUtils.createChangeLogView(activity3, changeLogBean);
            if (changeLogView != null) {
                changeLogView.setOnFoldChangelogListener(v -> {
                    setExpandedForDefault(v);
                });
            }
            featureLayout.addView(changeLogView, featureLayout.getChildCount());
        }
    }

    private void showOverflowMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(activity3, v);
        popupMenu.getMenuInflater().inflate(R.menu.current_version_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_third_app_check) {
                    ThirdAppCheckedUtils.onThirdAppCheckClicked(activity3);
                }
                // Returns true for every item, marking the click handled; only the third-app-check
                // item triggers an action.
                return true;
            }
        });
    }

    /**
     * 导致显示changelog列表。
     *
     * @param emfs 关心的changelog列表。
     */
    public void showChangelog(List<ChangeLogDetail.Section> emfs, List<String> vs) {
        // A missing extra falls back to an empty source string.
        String reportSource = IntentExtras.getStringExtraWithDefault(activity3.getIntent(),
                "changelog_source", "");
        String sourceKey = CommonUtils.extractSourceKey(emfs);
        CommonUtils.reportChangelogSource(reportSource, sourceKey, true);
        // The arrow flag is computed off the calling thread; the callback passes it to
        // addChangelogViews as updateExtra.
        ThreadPoolManager.getInstance().submitWithCallback(
                () -> fetchShowArrowFlag(),
                addUpdateFlag ->
                        addChangelogViews(emfs, vs, addUpdateFlag)
        );
    }

    /**
     * 导致隐藏分屏功能列排。
     */
    public void hideScrollColumn() {
        CotaUiHelper.setSplitColumnMargin(activity3, getScrollColumnIds(), false);
    }

    /**
     * 通过findViewById绑定视图中关心的变量。
     */
    public void bindViews() {
        currentVersionText = activity3.findViewById(R.id.current_version);
        currentVersionInfoLayout = activity3.findViewById(R.id.current_version_info_layout);
        currentVersionLayout = activity3.findViewById(R.id.current_version_layout);
        featureLayout = activity3.findViewById(R.id.featureLayout);
        scrollFunction = activity3.findViewById(R.id.scroll_function);
        scrollFunctionColumn = activity3.findViewById(R.id.scroll_function_column);
        UiAdaptUtils.setExtraWideMargin(activity3, scrollFunctionColumn);
    }

    /**
     * 更新视图默认的标题行。
     */
    public void initUi() {
        CotaUiHelper.setScrollContentView(activity3, getLayoutResId(), R.id.scroll_function, true, 0);
        // Needs the activity attached by onStart; without it this only logs an error.
        applyActionBarStyle();
        setupToolbar();
        activity3.setTitle(R.string.version_info);
    }

    /**
     * Subclasses may override this to supply another layout; initUi hands it to the scroll-content
     * helper.
     */
    protected int getLayoutResId() {
        return R.layout.new_version_update_success;
    }

    /**
     * 调整DecorView的布局边距。
     */
    public void adjustDecorView() {
        CotaUiHelper.applyHoleLayoutPadding(this.activity3, activity3.getWindow().getDecorView());
    }

    /**
     * 绑定Activity并设置页面主题。
     */
    public void onStart() {
        super.attachActivity(activity3);
        super.applyThemeByName("androidhnext:style/Theme.Magic.NoActionBar");
    }

    public void setNewVersion(String newVersion) {
        // Null or empty input is ignored and the previous version is kept.
        if (TextUtils.isEmpty(newVersion)) {
            return;
        }
        this.newVersion = newVersion;
    }

    /**
     * Reapplies the wide-screen margin that bindViews first set on the scroll column.
     */
    public void refreshScrollColumnLayout() {
        UiAdaptUtils.setExtraWideMargin(activity3, scrollFunctionColumn);
    }
}
