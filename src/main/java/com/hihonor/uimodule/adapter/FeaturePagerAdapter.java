/*
 * Supplies one pager page for each changelog section, holding its own copy of the section list
 * passed to the constructor. When the pager asks for a page, instantiateItem inflates the page
 * layout and takes the section's first module of type "header" for the icon. Modules with an empty
 * type supply the title and feature text, which go into a detail layout that is added to the page.
 * The title stored by setTitle is read by every page created after it is set. destroyItem and
 * isViewFromObject both depend on instantiateItem returning the page's root view as the page key.
 */
package com.hihonor.uimodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ouc.update.UpdateServiceHelper;

import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.utils.ChangelogViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 新功能的ViewPager
 *
 */
public class FeaturePagerAdapter extends HwPagerAdapter {
    /**
     * Filled once in the constructor. Later changes to the caller's list do not reach the adapter,
     * but the section objects themselves are shared.
     */
    private final List<ChangeLogDetail.Section> mItems = new ArrayList<>();
    /**
     * 页面标签中显示的标题
     */
    private String mTitle = null;

    /**
     * FeaturePagerAdapter构造方法
     *
     * @param items 页面集合
     */
    public FeaturePagerAdapter(List<ChangeLogDetail.Section> items) {
        // ArrayList.addAll throws NullPointerException for a null list, so callers must pass a
        // list, which may be empty.
        mItems.addAll(items);
    }

    /**
     * Sets the two fixed headings, then joins the content of every feature in every given module,
     * in order and with no separator. For example, features "A" and "B" give "AB". An empty module
     * list leaves the content view with empty text.
     */
    private void bindFeatureDetails(View featureRoot,
        List<FeatureModule> details, Context context) {
        var updateIntroduceView = (HwTextView) featureRoot
                        .findViewById(AppResources.IdRes.feature_update_introduce);
        var titleTipsView = (HwTextView) featureRoot
            .findViewById(AppResources.IdRes.feature_title_tips);
        var updateIntroduceContent =
            (HwTextView) featureRoot.findViewById(AppResources.IdRes.feature_update_introduce_content);
        updateIntroduceView.setText(AppResources.StringRes.update_introduce);
        titleTipsView.setText(AppResources.StringRes.title_tips);
        StringBuilder contentBuilder = new StringBuilder();
        for (FeatureModule featureModule : details) {
            featureModule.getFeatureList().forEach(
                feature -> appendFeature(contentBuilder, feature));
        }
        // Link handling and line spacing are applied to the view before the joined text is set on
        // it.
        ChangelogViewHelper.applyAutoLink(updateIntroduceContent, context);
        ChangelogViewHelper.applyLineSpacing(updateIntroduceContent, context);
        updateIntroduceContent.setText(contentBuilder.toString());
    }

    private static void appendContent(StringBuilder builder,
        Feature feature) {
        builder.append(feature.getContent());
    }

    /**
     * A null feature is skipped, so it adds nothing to the joined text.
     */
    private static void appendFeature(StringBuilder contentBuilder,
        Feature feature) {
        Optional.ofNullable(feature).ifPresent(
            item -> appendContent(contentBuilder, item));
    }

    /**
     * Exact, case-sensitive match on "header". A null type gives false.
     */
    private static boolean isHeader(FeatureModule featureModule) {
        return "header".equals(featureModule.getFeatureModuleType());
    }

    private static void bindHeaderImage(HwImageView icon,
        FeatureModule featureModule) {
        ChangelogViewHelper.loadModuleIcon(icon, featureModule);
    }

    /**
     * True for both a null type and an empty one, so either counts as feature content.
     */
    private static boolean isTypeEmpty(FeatureModule featureModule) {
        return TextUtils.isEmpty(featureModule.getFeatureModuleType());
    }

    /**
     * 销毁νViewPager中的视图
     *
     * @param collection νViewPager
     * @param position   页面在νViewPager中的索引值
     * @param view       页面视图
     */
    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position,
        @NonNull Object view) {
        // Only View objects are removed, because instantiateItem adds and returns the root view
        // itself.
        if (view instanceof View) {
            collection.removeView((View) view);
        }
    }

    /**
     * 获取νViewPager中视图的数量
     *
     * @return νViewPager中视图的数量
     */
    @Override
    public int getCount() {
        // Equals the number of sections, so an empty list gives a pager with no pages.
        return mItems.size();
    }

    /**
     * 根据指定的页面索引值，实例化并显示νViewPager中的页面
     *
     * @param collection νViewPager
     * @param position   页面在νViewPager中的索引值
     * @return 页面内容视图
     */
    @Nullable
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection,
        int position) {
        // Layouts are inflated with the application context, not the pager's own context.
        var context = UpdateServiceHelper.getApplication();
        LinearLayout featureRoot
            = null;
        var inflater = LayoutInflater.from(context);
        // This inflation only tests the layout's root type. If the root is not a LinearLayout,
        // nothing is added to the pager and null is returned.
        if (inflater.inflate(AppResources.LayoutRes.feature_page, null)
            instanceof LinearLayout) {
            featureRoot = (LinearLayout)
                LayoutInflater.from(context).inflate(AppResources.LayoutRes.feature_page,
                null);
            var newVersionIcon = (HwImageView)
                featureRoot.findViewById(
                    AppResources.IdRes.new_version_icon);
            var newVersionTitle = (HwTextView)
                featureRoot.findViewById(AppResources.IdRes.new_version_title);
            // position must lie in [0, getCount()), or List.get throws IndexOutOfBoundsException.
            var collectionUpdateItem = mItems.get(position);
            Collection<FeatureModule> contentModules =
                collectionUpdateItem.getModules();
            List<FeatureModule> featureDatas = new ArrayList<>();
            // With null modules there is no icon, the title keeps its layout default, and the
            // detail content gets empty text.
            if (contentModules != null) {
                // Only the first header module sets the icon; any later header modules are
                // ignored.
                contentModules.stream().filter(FeaturePagerAdapter::isHeader)
                    .findFirst().ifPresent(
                        value -> bindHeaderImage(newVersionIcon, value));
                featureDatas =
                    contentModules.stream().filter(FeaturePagerAdapter::isTypeEmpty)
                        .collect(Collectors.toList());
                // The title comes from the first untyped module. For modules [header, A, B] with
                // empty types on A and B, the icon comes from header, the title from A, and the
                // text from the features of both A and B.
                if (SystemInfoUtils.isListNotEmpty(featureDatas)) {
                    newVersionTitle.setText(featureDatas.get(0).getModule());
                }
            }
            var featureLayout = (LinearLayout)
                featureRoot.findViewById(AppResources.IdRes.feature_layout);
            var featureDetailRoot
                = LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.feature_detail, null);
            var featureLabel =
                (HwTextView)featureDetailRoot.findViewById(AppResources.IdRes.feature_label);
            // A null or empty title hides the label with GONE, so it takes no space. Otherwise the
            // title is put into the format string.
            if (!TextUtils.isEmpty(mTitle)) {
                featureLabel.setVisibility(View.VISIBLE);
                featureLabel.setText(
                    context.getString(AppResources.StringRes.feature_label_format, mTitle));
            } else {
                featureLabel.setVisibility(View.GONE);
            }
            bindFeatureDetails(featureDetailRoot, featureDatas, context);
            // The detail view goes inside featureLayout, then the whole page is attached to the
            // pager before the same root is returned.
            featureLayout.addView(featureDetailRoot);
            collection.addView(featureRoot);
        }
        return featureRoot;
    }

    /**
     * 判断由用户创建的屏幕视图与和实例化并显示的页面视图是否相同
     *
     * @param view 用户创建的屏幕视图
     * @param o    页面视图
     * @return true表示实例化并显示的页面视图和由用户创建的屏幕视图相同，false表示实例化并显示的页面视图和由用户创建的屏幕视图不同
     */
    @Override
    public boolean isViewFromObject(@NonNull View view,
        @NonNull Object o) {
        // Identity comparison, because the key returned by instantiateItem is the view itself.
        return view == o;
    }

    /**
     * 设置页面标签中显示的标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        // Affects only pages created after this call; pages already built keep their old label.
        mTitle = title;
    }
}
