/*
 * Decides whether a launcher prompt about pending para updates is due, loads its data on the
 * thread pool, and shows it only while the launcher is the top app. loadDialogData sets
 * launcherDialogType, changeLogItems and packageSizeText. showLauncherDialog then builds the
 * dialog through buildDialog, which reads those fields. When the launcher is not on top, the
 * prompt is queued and a preference flag is set; enableTimeRecord later clears the flag and runs
 * the same flow again. For DOWNLOAD, the content lists one entry per component changelog plus the
 * total package size.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.dialog.DialogFactory;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ParaInstallJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant.LauncherDialogType;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.ChangeLogDetail.Section;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.ouc.R;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.utils.ChangelogViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import ouc.update.UpdateServiceHelper;

import veldaro.ParaChangelogHelper;

import app.para.policy.VeldaRoPolicy;

public class LauncherPushDialog extends ParaBaseDialog {
    /**
     * Null until loadDialogData runs; showLauncherDialog builds only after a true result, and
     * every true result has set this to a non-null type.
     */
    protected LauncherDialogType launcherDialogType = null;

    /**
     * Filled during loading; each load clears it before adding entries.
     */
    private List<ChangeLogItem> changeLogItems = new ArrayList<>();

    /**
     * Application context used by formatFileSize when packageSizeText is computed.
     */
    private final Context context = UpdateServiceHelper.getApplication();
    /**
     * Stays empty until a DOWNLOAD load computes it; only the DOWNLOAD content view shows it.
     */
    private String packageSizeText = "";

    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        DialogWrapper.DialogBuilder dialogBuilder;

        // DOWNLOAD builds on the application context with the custom remind view and gets no
        // positive button; other types use the given context and a positive listener tagged "2".
        if (launcherDialogType == LauncherDialogType.DOWNLOAD) {
            dialogBuilder = DialogFactory.createDialogBuilder(UpdateServiceHelper.getApplication(),
                    launcherDialogType.getDialogType());
            // setupRemindView reads changeLogItems and packageSizeText, so loadDialogData must
            // have finished before this point.
            setupRemindView(dialogBuilder);
        } else {
            dialogBuilder = DialogFactory.createDialogBuilder(context, launcherDialogType.getDialogType());
            dialogBuilder.applyPositiveButton(new ParaBaseDialog.ParaDialogClickListener(context,
                    launcherDialogType.getRemindType(), launcherDialogType.getDialogType(),
                    "2"));
        }

        if (dialogBuilder != null) {
            // Every type gets a negative listener tagged "1" and a neutral listener tagged "0",
            // each carrying the remind code and dialog type number.
            dialogBuilder.setCancelable(false)
                    .applyNegativeButton(new ParaBaseDialog.ParaDialogClickListener(context,
                            launcherDialogType.getRemindType(), launcherDialogType.getDialogType(),
                            "1"))
                    .applyNeutralButton(new ParaBaseDialog.ParaDialogClickListener(context,
                            launcherDialogType.getRemindType(), launcherDialogType.getDialogType(),
                            "0"));
        }

        return dialogBuilder;
    }

    @Override
    public boolean showDialog(Context context) {
        // loadDialogData runs on the pool, and its Boolean result is handed to showLauncherDialog.
        ThreadPoolManager.getInstance().submitWithCallback(() -> loadDialogData(),
                result -> showLauncherDialog(context, result));
        // Always false, because whether the dialog appears is only known after the background
        // load.
        return false;
    }

    @Override
    public boolean enableTimeRecord() {
        // When the remind flag is set, it is cleared before showing, so a later call shows again
        // only if showLauncherDialog sets the flag once more. The method always returns false.
        super.enableTimeRecord();
        boolean isShouldRemind = ParaPreferences.getInstance().shouldRemindLauncher();
        OucLog.info("PARA_OUC", "showFromAms isShouldRemind:" + isShouldRemind);
        if (isShouldRemind) {
            ParaPreferences.getInstance().setShouldRemindLauncher(false);
            showDialog(TallaVexApplication.getInstance());
        }
        return false;
    }

    private void showLauncherDialog(Context context, Boolean result) {
        // A false result means there is nothing to show, and the prompt is not queued either.
        if (result) {
            boolean isTop = UpgradeRemindDialogs.isLauncherTopApp(context);
            OucLog.info("PARA_OUC", "show isLauncherTopApp:" + isTop + ", type:"
                    + launcherDialogType.name());
            if (isTop) {
                // buildAndShow calls buildDialog, which relies on the fields filled by
                // loadDialogData.
                DialogWrapper dialog = super.buildAndShow(context);
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Reporting and recording the launch time happen only after the dialog was
                    // really shown.
                    reportEventAsync(launcherDialogType.getRemindType(), true);
                    recordLaunchTime();
                }
            } else {
                // Queues the prompt with DialogTimings.SHOW_DELAY_HOURS and sets the flag that
                // makes enableTimeRecord retry.
                new LauncherDialogManager().addToQueue(LauncherDialogManager.Type.PARA_PUSH,
                        DialogTimings.SHOW_DELAY_HOURS);
                ParaPreferences.getInstance().setShouldRemindLauncher(true);
            }
        }
    }

    private Boolean loadDialogData() throws Exception {
        // determineDialogType can start jobs or post a notification, so each load can trigger
        // those actions again.
        launcherDialogType = determineDialogType();
        if (launcherDialogType == null) {
            return false; // 不进行后续处理
        }

        // These types return true without touching changeLogItems or packageSizeText; only
        // DOWNLOAD's buildDialog reads them.
        if (launcherDialogType == LauncherDialogType.COLD_REBOOT
                || launcherDialogType == LauncherDialogType.INSTALL) {
            return true;
        }

        List<ParaComponent> paraList = ParaInfoManager.getInstance().getAllComponents();
        // No components gives false, so no dialog is built.
        if (!SystemInfoUtils.isListNotEmpty(paraList)) {
            return false;
        }

        // Cleared before adding, so repeated loads do not stack duplicate entries.
        changeLogItems.clear();
        for (ParaComponent para : paraList) {
            // Components with no changelog add no entry but still count toward the size below,
            // which is taken over the whole paraList.
            Optional<Section> optSection = ParaChangelogHelper.loadChangelog(para);

            if (optSection.isPresent()) {
                ChangeLogItem changeLogItem = new ChangeLogItem();
                changeLogItem.setModuleInfo(optSection.get());
                changeLogItem.setDescription(VeldaRoUtils.extractVersionNumber(para));
                changeLogItems.add(changeLogItem);
            }
        }
        // formatFileSize turns the total byte count into a short human-readable size string for
        // the current locale.
        packageSizeText = Formatter.formatFileSize(context, VeldaRoUtils.getAllUpdateParaSize(paraList));
        return true;
    }

    @Nullable
    protected LauncherDialogType determineDialogType() {
        if (VeldaRoUtils.isParaStateIdle()) {
            OucLog.info("PARA_OUC", "PushDialog initDialogType isNeedDownload");
            return LauncherDialogType.DOWNLOAD;
        }

        // 准备冷启动升级
        if (VeldaRoUtils.isColdRebootReady()) {
            // With either policy active, it starts the night job, posts the RESTART notification
            // and returns null, so no launcher dialog follows.
            if (VeldaRoPolicy.isAutoDownloadEnabled() || VeldaRoPolicy.isInstallPolicyActive()) {
                OucLog.info("PARA_OUC", "PushDialog initDialogType addRebootNightUpgradeJob");
                VeldaRoPolicy.startNightJob();
                ParaNotifier.getInstance().showNotify(TallaVexApplication.getInstance(), NotifyConstant.NotifyType.RESTART);
                return null;
            }
            return LauncherDialogType.COLD_REBOOT;
        }

        if (VeldaRoUtils.isParaStateDownloaded()) {
            if (VeldaRoPolicy.isReadyForceUpgrade()) {
                OucLog.info("PARA_OUC", "PushDialog is readyForceUpgrade");
                // Under a force upgrade, the install job is scheduled on the pool and null is
                // returned, so no dialog follows.
                ThreadPoolManager.getInstance().execute(LauncherPushDialog::startParaJob);
                return null;
            }
            return LauncherDialogType.INSTALL;
        }

        // No matching para state gives null, which loadDialogData turns into false.
        return null;
    }

    private static void startParaJob() {
        ParaInstallJobService.scheduleInstallJob(TallaVexApplication.getInstance());
    }

    /**
     * 初始化对话框视图内容并显示相关变更日志
     *
     * @param dialogBuilder 对话框构建器，用于设置对话框的各个属性
     */
    public void setupRemindView(DialogWrapper.DialogBuilder dialogBuilder) {
        // The dialog is created here only to reach its context and apply the theme to it; a null
        // at any step skips the theme.
        Optional.ofNullable(dialogBuilder.create())
                .map(DialogWrapper::getDialog)
                .map(Dialog::getContext)
                .ifPresent(LauncherPushDialog::applyDialogTheme);

        // The content is inflated with the application context, not the dialog context themed
        // above.
        View content = LayoutInflater.from(UpdateServiceHelper.getApplication())
                .inflate(R.layout.para_dialog_remind_view, null);

        LinearLayout changelogLayout = content.findViewById(R.id.vertical_layout);
        // With no items, the vertical layout keeps its inflated visibility, and the labels and
        // size are left unset.
        if (SystemInfoUtils.isListNotEmpty(changeLogItems)) {
            changelogLayout.setVisibility(View.VISIBLE);

            TextView packageName = content.findViewById(R.id.package_module);
            packageName.setText(R.string.para_update_notification_title);

            TextView softUpdate = content.findViewById(R.id.soft_update);
            softUpdate.setText(R.string.notification_optimization_app_software_update_name);

            TextView packageSize = content.findViewById(R.id.package_size);
            packageSize.setText(packageSizeText);

            LinearLayout contentLayout = content.findViewById(R.id.vertical_layout_content);
            // The header is bound before the items are appended, so it sits above them in the
            // layout.
            bindChangeLogHeader(content);
            addChangeLogItems(contentLayout);
        }

        // 3. 设置最终的内容视图到构建器
        dialogBuilder.setContentView(content);
    }

    private static void applyDialogTheme(Context subContext) {
        // Sets the theme resource id given as a number on the dialog's context.
        subContext.setTheme(33948078);
    }

    private void bindChangeLogHeader(View content) {
        TextView changelogTitle = content.findViewById(R.id.change_log_vertical_header);

        HwImageView loadingImageView = content.findViewById(R.id.changelog_icon);
        loadingImageView.setImageResource(R.drawable.icon_app);
        changelogTitle.setText(R.string.para_dialog_changelog_title_tip);
    }

    private void addChangeLogItems(LinearLayout contentLayout) {
        // Returns early for an empty item list or a missing content layout, so no views are
        // inflated.
        if (!SystemInfoUtils.isListNotEmpty(changeLogItems) || contentLayout == null) {
            return;
        }

        // 遍历所有变更日志项，添加到内容布局中
        Context subContext = UpdateServiceHelper.getApplication();
        // Items are appended in list order, each inflated with the application context.
        changeLogItems.forEach(item -> addChangeLogItem(subContext, contentLayout, item));
    }

    /**
     * The inflated row is bound only when the section and its module list are non-null; otherwise
     * it is dropped without being added.
     */
    private static void addChangeLogItem(Context context, LinearLayout contentLayout, ChangeLogItem changeLogItem) {
        View item = LayoutInflater.from(context).inflate(R.layout.para_dialog_vertical_layout, null);

        HwTextView changeLogTitle = item.findViewById(R.id.title_vertical_layout);
        HwTextView changeLogContent = item.findViewById(R.id.content_vertical_layout);
        StringBuilder builder = new StringBuilder();

        Optional.ofNullable(changeLogItem.getModuleInfo())
                .map(Section::getModules)
                .ifPresent(modules -> bindModuleView(changeLogItem, changeLogTitle,
                        builder, contentLayout, changeLogContent, context, item, modules));
    }

    /**
     * The title is built from the first module whose feature module type is empty, for example
     * module "A" with description "1.2" gives "A (1.2) ". The content joins the features of every
     * module with an empty type in list order with no separator, so "x" then "y" give "xy".
     */
    private static void bindModuleView(ChangeLogItem changeLogItem, HwTextView changeLogTitle,
            StringBuilder builder, LinearLayout contentLayout, HwTextView changeLogContent,
            Context context, View item, List<FeatureModule> modules) {
        List<FeatureModule> headerModules = modules.stream()
                .filter(m -> hasEmptyModuleType(m))
                .collect(Collectors.toList());
        if (SystemInfoUtils.isListNotEmpty(headerModules)) {
            FeatureModule headerModule = headerModules.get(0);
            if (headerModule != null) {
                String headerText = headerModule.getModule() + " ("
                        + changeLogItem.getDescription() + ") ";
                if (!TextUtils.isEmpty(headerText)) {
                    changeLogTitle.setVisibility(View.VISIBLE);
                    changeLogTitle.setText(headerText);
                }
            }
        }
        List<FeatureModule> contentModules = modules.stream()
                .filter(m -> hasEmptyModuleTypeFilter(m))
                .collect(Collectors.toList());

        contentModules.forEach(module -> appendModuleFeatures(builder, module));

        String contentText = builder.toString();
        // An item with no feature text is not added; the content layout is hidden only while it
        // holds no earlier items.
        if (TextUtils.isEmpty(contentText)) {
            if (contentLayout.getChildCount() == 0) {
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            changeLogContent.setText(contentText);

            // Auto-linking and line spacing are applied to the text before the row is added to the
            // layout.
            ChangelogViewHelper.applyAutoLink(changeLogContent, context);
            ChangelogViewHelper.applyLineSpacing(changeLogContent, context);

            // A row is added only when it has feature text, so the layout's child count counts the
            // non-empty items.
            contentLayout.addView(item);
        }
    }

    /**
     * True when the module's feature module type is null or empty.
     */
    private static boolean hasEmptyModuleTypeFilter(FeatureModule module) {
        return TextUtils.isEmpty(module.getFeatureModuleType());
    }

    private static void appendModuleFeatures(StringBuilder builder, FeatureModule module) {
        // A null feature list adds nothing for that module.
        Optional.ofNullable(module.getFeatureList())
                .ifPresent(featureList -> appendFeatureList(builder, featureList));
    }

    private static void appendFeatureList(StringBuilder builder, List<Feature> featureList) {
        featureList.forEach(feature -> appendFeatureIfPresent(builder, feature));
    }

    private static void appendFeatureIfPresent(StringBuilder builder, Feature feature) {
        // Null entries in the feature list are skipped.
        Optional.ofNullable(feature)
                .ifPresent(f -> appendFeatureContent(builder, f));
    }

    private static void appendFeatureContent(StringBuilder builder, Feature feature) {
        builder.append(feature.getContent());
    }

    /**
     * Same test as hasEmptyModuleTypeFilter: true when the type is null or empty.
     */
    private static boolean hasEmptyModuleType(FeatureModule module) {
        return TextUtils.isEmpty(module.getFeatureModuleType());
    }

    /**
     * Pairs one component's changelog section with the version text taken from
     * VeldaRoUtils.extractVersionNumber.
     */
    private static class ChangeLogItem {
        private Section moduleInfo;
        private String description;

        public Section getModuleInfo() {
            return moduleInfo;
        }

        public String getDescription() {
            return description;
        }

        public void setModuleInfo(Section moduleInfo) {
            this.moduleInfo = moduleInfo;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
