/*
 * Builds the changelog UI from parsed changelog sections and loads Base64 module icons into image
 * views. addFeatureItems sends each section to addChangelogItem, which inflates one item view and
 * hands it to bindModuleSection. bindModuleSection takes the title from the first module whose
 * type is empty and joins the feature text of every such module. It adds the item to the parent
 * only when that text is non-empty, styling it with applyAutoLink and applyLineSpacing.
 * loadModuleIcon picks a light or dark icon through getIconResource and shows the view only when
 * the bytes decode to a bitmap. getFeatureContent gives the same joining for one module.
 */
package com.hihonor.uimodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;

import ouc.update.UpdateServiceHelper;

import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 变更日志界面帮助类
 *
 */
public final class ChangelogViewHelper {

    private ChangelogViewHelper () {
        // no instance
    }

    /**
     * 添加变更日志数据
     *
     * @param allContent 数据解析后的集合
     * @param changeLogLayout  日志布局父类
     */
    public static void addFeatureItems (LinearLayout changeLogLayout, List<ChangeLogDetail.Section> allContent) {
        // Returns without touching the layout for a null layout or an empty section list, so a
        // layout's visibility is left as it was.
        if (!SystemInfoUtils.isListNotEmpty(allContent) || changeLogLayout == null) {
            return;
        }
        // Items are inflated with the application context rather than the layout's own context.
        Context context = UpdateServiceHelper.getApplication();
        // Sections are handled in list order, so items appear in the same order as the parsed
        // data.
        allContent.forEach(section -> addChangelogItem(context, changeLogLayout, section));
    }

    /**
     * Picks which Base64 string to decode for the current theme; an empty result makes
     * loadModuleIcon hide the icon.
     */
    private static String getIconResource (FeatureModule featureModule) {
        String lightRes = featureModule.getRes();
        String darkRes = featureModule.getDarkRes();
        boolean isDarkMode = UiAdaptUtils.isDarkThemeMode();
        // In dark mode the dark icon is used when it is non-empty, otherwise the light one. In
        // light mode the dark icon is used only as a fallback when the light one is empty.
        // Example: light mode with an empty light string and a non-empty dark string returns the
        // dark string.
        boolean shouldUseDarkRes = isDarkMode ? !TextUtils.isEmpty(darkRes) : TextUtils.isEmpty(lightRes);
        return shouldUseDarkRes ? darkRes : lightRes;
    }

    /**
     * 拼接模块内所有feature的内容
     *
     * @param featureModule 日志feature内容
     */
    public static String getFeatureContent (FeatureModule featureModule) {
        // A null module or null feature list yields an empty string rather than an exception; null
        // entries inside the list are skipped below.
        if (featureModule == null || featureModule.getFeatureList() == null) {
            LogUtil.logInfo("HnUpdateService", "getHeaderOrEndContent is null");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Feature contents are joined with no separator, so any line breaks must already be part
        // of each feature's content.
        for (Feature feature : featureModule.getFeatureList()) {
            if (feature != null) {
                builder.append(feature.getContent());
            }
        }
        return builder.toString();
    }

    /**
     * A module counts as a header when its type string is null or empty; only the first such
     * module supplies the title.
     */
    private static boolean isHeaderModule (FeatureModule featureModule) {
        return TextUtils.isEmpty(featureModule.getFeatureModuleType());
    }

    /**
     * Chooses which modules contribute text; the test is the same empty-type check that
     * isHeaderModule uses.
     */
    private static boolean isContentModule (FeatureModule featureModule) {
        return TextUtils.isEmpty(featureModule.getFeatureModuleType());
    }

    private static void appendContent (StringBuilder stringBuilder, Feature feature) {
        stringBuilder.append(feature.getContent());
    }

    private static void appendContentIfPresent (StringBuilder stringBuilder, Feature feature) {
        // Null features in a list are skipped instead of appending the text "null".
        Optional.ofNullable(feature).ifPresent(validFeature -> appendContent(stringBuilder, validFeature));
    }

    private static void appendAllContents (StringBuilder stringBuilder, List<Feature> features) {
        features.forEach(feature -> appendContentIfPresent(stringBuilder, feature));
    }

    private static void appendModuleContents (StringBuilder stringBuilder, FeatureModule featureModule) {
        // A module with a null feature list adds nothing to the text.
        Optional.ofNullable(featureModule.getFeatureList())
                .ifPresent(featureList -> appendAllContents(stringBuilder, featureList));
    }

    /**
     * Fills one inflated item from a section's modules and decides whether the item is attached to
     * the parent layout. changelogContent arrives empty from addChangelogItem and collects every
     * content module's text.
     */
    private static void bindModuleSection (HwTextView changelogTitle,
                                           StringBuilder changelogContent,
                                           LinearLayout changeLogLayout,
                                           HwTextView changelogTextView,
                                           Context context,
                                           View itemView,
                                           List<FeatureModule> modules) {
        List<FeatureModule> headerModules = modules.stream()
                .filter(ChangelogViewHelper::isHeaderModule)
                .collect(Collectors.toList());
        // The title stays in its inflated state unless the first header module has a non-empty
        // module name; later header modules are ignored.
        if (SystemInfoUtils.isListNotEmpty(headerModules)) {
            final FeatureModule headerModule = headerModules.get(0);
            if (headerModule != null) {
                String module = headerModule.getModule();
                if (!TextUtils.isEmpty(module)) {
                    changelogTitle.setVisibility(View.VISIBLE);
                    changelogTitle.setText(module);
                }
            }
        }

        // Feature text from all matching modules is joined in module order into one block for a
        // single text view.
        List<FeatureModule> contentModules = modules.stream()
                .filter(ChangelogViewHelper::isContentModule)
                .collect(Collectors.toList());
        contentModules.forEach(featureModule -> appendModuleContents(changelogContent, featureModule));

        String content = changelogContent.toString();
        // With no content the item view is never added, and the parent layout is hidden only when
        // it holds no items yet.
        if (TextUtils.isEmpty(content)) {
            if (changeLogLayout.getChildCount() == 0) {
                changeLogLayout.setVisibility(View.GONE);
            }
        } else {
            // The parent is made visible again here, so an earlier section with no text that hid
            // the empty parent does not keep it hidden.
            changeLogLayout.setVisibility(View.VISIBLE);
            changelogTextView.setText(content);
            applyAutoLink(changelogTextView, context);
            applyLineSpacing(changelogTextView, context);
            changeLogLayout.addView(itemView);
        }
    }

    /**
     * Inflates a fresh item per section; for a null section or one with null modules, nothing
     * further happens and the inflated view is dropped.
     */
    private static void addChangelogItem (Context context,
                                          LinearLayout changeLogLayout,
                                          ChangeLogDetail.Section section) {
        // Inflated with no parent; the view is attached later by bindModuleSection, and only when
        // it has text.
        View itemView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.changelog_item, null);
        HwTextView changelogTitle = itemView.findViewById(AppResources.IdRes.changelog_title);
        HwTextView changelogTextView = itemView.findViewById(AppResources.IdRes.changelog_content);

        StringBuilder changelogContent = new StringBuilder();

        Optional.ofNullable(section)
                .map(ChangeLogDetail.Section::getModules)
                .ifPresent(modules -> bindModuleSection(
                changelogTitle, changelogContent, changeLogLayout, changelogTextView, context, itemView, modules));

    }

    /**
     * 加载模块图标
     *
     * @param moduleIcon 模块图标
     * @param featureModule 模块对象
     */
    public static void loadModuleIcon (HwImageView moduleIcon, FeatureModule featureModule) {
        // A null view or null module returns early without changing the view's visibility.
        if (moduleIcon == null || featureModule == null) {
            return;
        }
        String base64Image = getIconResource(featureModule);
        // Missing icon data hides the view, so stale images from earlier use do not stay visible.
        if (TextUtils.isEmpty(base64Image)) {
            moduleIcon.setVisibility(View.GONE);
            return;
        }
        try {
            // The basic Base64 decoder rejects characters outside its alphabet by throwing
            // IllegalArgumentException, handled below.
            byte[] bytes = Base64.getDecoder().decode(base64Image);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // BitmapFactory returns null when the decoded bytes are not a supported image, which
            // also hides the view.
            if (bitmap != null) {
                moduleIcon.setImageIcon(Icon.createWithBitmap(bitmap));
                moduleIcon.setVisibility(View.VISIBLE);
                // Mirrors the icon horizontally only in right-to-left layouts and only when the
                // module's mirror field is exactly the string "true".
                if (UiAdaptUtils.isRtlLayout(UpdateServiceHelper.getApplication())
                        && "true".equals(featureModule.getMirror())) {
                    moduleIcon.setScaleX(-1);
                }
            } else {
                moduleIcon.setVisibility(View.GONE);
            }
        } catch (IllegalArgumentException exception) {
            moduleIcon.setVisibility(View.GONE);
            LogUtil.logError("HnUpdateService", "changelog base64 icon error" + exception.getMessage());
        }
    }

    /**
     * 网址转化成可点击链接
     *
     * @param textView 展示网络链接的view
     * @param context 上下文
     */
    public static void applyAutoLink (com.hihonor.uikit.hwtextview.widget.HwTextView textView, Context context) {
        // A null view or context logs and returns with no styling applied.
        if (textView == null || context == null) {
            LogUtil.logError("RES_OUC", "setTextViewAutoLink is null");
            return;
        }
        // Limits auto-linking to web addresses and colors links with the theme's textColorLink
        // value.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setLinkTextColor(ThemeUtils.resolveTextColor(context, android.R.attr.textColorLink));
    }

    /**
     * 对日志文本设置行间距
     *
     * @param hwTextView 展示链接的view
     * @param context 上下文
     */
    public static void applyLineSpacing (com.hihonor.uikit.hwtextview.widget.HwTextView hwTextView,
                                         Context context) {
        if (hwTextView == null || context == null) {
            LogUtil.logError("RES_OUC", "setTextViewLineSpacing is null");
            return;
        }
        // Only the added spacing changes, taken in pixels from the changelog dimension; the view's
        // current multiplier is passed back so it is kept.
        hwTextView.setLineSpacing(
                context.getResources().getDimensionPixelSize(AppResources.DimenRes.changelog_line_spacing),
                hwTextView.getLineSpacingMultiplier());
    }
}
