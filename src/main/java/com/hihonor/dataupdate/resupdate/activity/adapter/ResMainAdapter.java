/*
 * Feeds a RecyclerView that lists resource items in two groups, each under its own title row:
 * TYPE_ITEM_FIRST rows carry a download/install progress button, and TYPE_ITEM_SECOND rows carry
 * an optional uninstall button. Binding combines each ResourceItemUiBean's status with
 * UiTaskManager's waiting list and currently executing item id to choose button text and progress.
 * Clicks are routed by status to UiTaskManager, ResDownloadManager, ResSearchManager or activity
 * dialogs, and UE events are reported on the way. Progress pushed from outside arrives through
 * updateItemAt. Uninstall runs in a fixed order: load the change log on a worker thread, show a
 * confirm dialog, call UiTaskManager, then rebuild the list and toast the freed size.
 */
package com.hihonor.dataupdate.resupdate.activity.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.register.ResourceUtils;
import app.resource.ui.ResourceItemUiBean;
import app.update.constants.PluginStatusCodes;

import com.hihonor.basemodule.changelog.ChangeLogPage;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.resupdate.activity.ResourceMainActivity;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.resupdate.utils.ChangeLogXmlParser;
import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwprogressbutton.widget.HwProgressButton;
import com.hihonor.uikit.watch.hwbutton.widget.HwButton;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.utils.ToastHelper;

import ouc.update.UpdateServiceHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ResMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 第一个标题
    public static final int TYPE_TITLE_FIRST = 0;
    // 第一个标题下的资源项
    public static final int TYPE_ITEM_FIRST = 1;
    // 第二个标题
    public static final int TYPE_TITLE_SECOND = 2;
    // 第二个标题下的资源项
    public static final int TYPE_ITEM_SECOND = 3;

    /**
     * Backing list for every row, title rows included, and the single source for position lookups.
     * It is changed in place by uninstall and by the 301 click path, and replaced by reference in
     * setItems, so a position is only meaningful until the next change.
     */
    private List<ResourceItemUiBean> items;
    private ResourceMainActivity activity;
    /**
     * Pixel width used to decide whether a change log fits on one line. It is the default column
     * width minus change_log_horizontal_padding, computed once in the constructor and not
     * recalculated afterwards.
     */
    private int changeLogWidth;

    /**
     * 列表适配器构造函数
     *
     * @param items    列表项数据源，用于展示页面上所有列表项的内容
     * @param activity 所属的Activity实例，用于获取上下文和执行相关操作
     */
    public ResMainAdapter(List<ResourceItemUiBean> items, ResourceMainActivity activity) {
        super();
        this.items = items;
        this.activity = activity;
        this.changeLogWidth =
                computeColumnWidth() - this.activity.getResources().getDimensionPixelSize(
                        ResUpdateResources.DimenRes.change_log_horizontal_padding);
    }

    private static boolean isSecondItem(ResourceItemUiBean item) {
        return item.getViewType() == TYPE_ITEM_SECOND;
    }

    private static boolean isFirstItem(ResourceItemUiBean item) {
        return item.getViewType() == TYPE_ITEM_FIRST;
    }

    private void onExpandClick(ViewHolder holder, ResourceItemUiBean item, View view) {
        toggleChangeLog(holder, item);
    }

    private void onProgressButtonClick(ResourceItemUiBean item, View view) {
        handleButtonClick(item);
    }

    /**
     * Unlike the progress button, the uninstall button does not act at once. It starts the
     * background change-log load, and the confirm dialog only appears from that load's callback.
     * UE event 832 with code 5 is reported immediately, before the user confirms anything.
     */
    private void onSecondaryButtonClick(ResourceItemUiBean item, View view) {
        loadChangeLogAsync(item);
        List<ResourceItemUiBean> uploadItem = new ArrayList<>();
        uploadItem.add(item);
        ResUeReporter.reportEvent832(5, uploadItem);
    }

    private void onUninstallConfirmed(ResourceItemUiBean item,
                                      List<String> doingItem) {
        removeAndNotifyUninstalled(item);
    }

    /**
     * Shows progress dialog 2 and hands the uninstall to UiTaskManager. List cleanup happens only
     * when UiTaskManager invokes the callback.
     */
    private void onUninstallDialogPositive(ResourceItemUiBean item, DialogInterface dialog,
                                           int which) {
        activity.showProgressDialog(2);
        UiTaskManager.getInstance().uninstallAllUiTask(item,
                (doingItem) -> onUninstallConfirmed(item, doingItem));
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Worker-thread half of the uninstall flow. It derives a status word: "updating" if the id has
     * a first-group row and is the executing item, "not_updating" if it has a first-group row but
     * is not executing, and "default" otherwise. When ResourceUtils yields a custom info file name
     * and the parser matches a language group from it, ChangeLogXmlParser fills the item's text
     * for that status. A missing file or group leaves the item unchanged. It returns true whenever
     * it completes without throwing.
     */
    private Boolean loadChangeLogInBackground(ResourceItemUiBean item) throws Exception {
        String modelID = item.getItemId();
        String itemStatus = "default";
        if (containsPendingItem(modelID)) {
            if (modelID.equals(UiTaskManager.getInstance().getDoingExecuteItemId())) {
                itemStatus = "updating";
            } else {
                itemStatus = "not_updating";
            }
        }
        Optional<String> fileNameOptional = ResourceUtils.getCustomInfo(item.isVendor(),
                item.getType(), item.getVersion());
        if (fileNameOptional.isPresent()) {
            String fileName = fileNameOptional.get();
            Optional<ChangeLogPage.ModuleGroup> onceModuleGroup =
                    ChangeLogXmlParser.matchLanguageFromXml(UpdateServiceHelper.getApplication(), fileName);
            if (onceModuleGroup.isPresent()) {
                ChangeLogPage.ModuleGroup moduleGroup = onceModuleGroup.get();
                ChangeLogXmlParser.fillFeatureContent(item, moduleGroup, itemStatus);
            }
        }
        return true;
    }

    /**
     * Callback of the background load; the Boolean result is not consulted. If no uninstall text
     * was filled in, a fallback is chosen by the same three-way rule. For example, a pending but
     * not executing item gets uninstall_confirm_not_updating, and an item with no first-group row
     * keeps uninstall_confirm_default.
     */
    private void onChangeLogLoaded(ResourceItemUiBean item, Boolean result) {
        String modelID = item.getItemId();
        String changeLog = item.getChangelogUnInstall();
        if (TextUtils.isEmpty(changeLog)) {
            String defaultInfo = activity.getString(ResUpdateResources.StringRes.uninstall_confirm_default);
            defaultInfo = containsPendingItem(modelID)
                    ? (modelID.equals(UiTaskManager.getInstance().getDoingExecuteItemId())
                    ? activity.getString(ResUpdateResources.StringRes.uninstall_confirm_updating)
                    : activity.getString(ResUpdateResources.StringRes.uninstall_confirm_not_updating))
                    : defaultInfo;
            item.setChangelogUnInstall(defaultInfo);
        }
        showUninstallConfirmDialog(item);
    }

    /**
     * Identity here is the item id alone; view type is ignored.
     */
    private static boolean isSameItem(ResourceItemUiBean a, ResourceItemUiBean b) {
        return b.getItemId().equals(a.getItemId());
    }

    /**
     * If the removed row is the one UiTaskManager is executing, UiTaskManager is told to move to
     * its next item. Removing any other row leaves execution alone.
     */
    private void removeFromList(ResourceItemUiBean item) {
        items.remove(item);
        if (TextUtils.equals(UiTaskManager.getInstance().getDoingExecuteItemId(),
                item.getItemId())) {
            UiTaskManager.getInstance().doExecuteTaskNextItem();
        }
    }

    /**
     * Dispatches a progress-button click. Items without an id are ignored. A waiting item is taken
     * off the wait list whatever its status. Otherwise the status selects the action: 0 starts a
     * download; 212 and 303 queue the id and schedule an install check; 200 opens the cancel
     * dialog for the local version id; 301 moves the row to the second group; 201 triggers a
     * manual download search. Any other status only redraws.
     */
    private void handleButtonClick(ResourceItemUiBean item) {
        String modelId = item.getItemId();
        if (TextUtils.isEmpty(modelId)) {
            return;
        }
        List<ResourceItemUiBean> reportList = new ArrayList<>();
        reportList.add(item);
        if (UiTaskManager.getInstance().isWaitingItem(modelId)) {
            waitForDownload(item, modelId, reportList);
            return;
        }

        final List<Object> changeLogIds = new ArrayList<>();
        changeLogIds.add(item.getVersionId());
        int status = item.getStatus();
        LogUtil.logDebug("RES_OUC", "onClickButton status = " + status);
        switch (status) {
            case 0:
                startDownloadTask(item, reportList);
                break;
            case 212:
            case 303:
                UiTaskManager.getInstance().addUiTask(item.getItemId());
                ResDownloadManager.scheduleInstallCheck();
                activity.refreshBottomBar();
                ResUeReporter.reportEvent832(3, reportList);
                break;
            case 200:
                final List<String> changeLogIdsInfo = new ArrayList<>();
                changeLogIdsInfo.add(item.getLocalVersionId());
                activity.showCancelDialog(changeLogIdsInfo, new ArrayList<>());
                ResUeReporter.reportEvent832(2, reportList);
                break;
            case 301:
                // Only the view type changes; the row keeps its index in items. The early return
                // skips the trailing notify because one was just issued.
                item.setViewType(TYPE_ITEM_SECOND);
                activity.refreshBottomBar();
                notifyDataSetChanged();
                return;
            case 201:
                ResSearchManager.triggerManualDownload(false, false);
                ResUeReporter.reportEvent832(3, reportList);
                break;
            default:
                notifyDataSetChanged();
                return;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the id to UiTaskManager and starts it from the local version id. The reported code is 1
     * when the same id also exists as a TYPE_ITEM_SECOND row, otherwise 0.
     */
    private void startDownloadTask(ResourceItemUiBean item,
                                   List<ResourceItemUiBean> reportList) {
        UiTaskManager.getInstance().addUiTask(item.getItemId());
        UiTaskManager.getInstance().doStartTask(item.getLocalVersionId(), reportList);
        activity.refreshBottomBar();
        if (containsUpdatingItem(item.getItemId())) {
            ResUeReporter.reportEvent832(1, reportList);
        } else {
            ResUeReporter.reportEvent832(0, reportList);
        }
    }

    /**
     * Clicking a waiting row cancels the wait: the id leaves UiTaskManager's list, status 0 makes
     * the next bind draw an idle button, and code 4 is reported.
     */
    private void waitForDownload(ResourceItemUiBean item, String modelId,
                                 List<ResourceItemUiBean> reportList) {
        UiTaskManager.getInstance().removeUiTask(modelId);
        item.setStatus(0);
        notifyDataSetChanged();
        activity.refreshBottomBar();
        ResUeReporter.reportEvent832(4, reportList);
        LogUtil.logDebug("RES_OUC",
                "this model is waiting to download its status");
    }

    /**
     * The version string is split on single spaces. With two or more tokens the second one
     * precedes the size; for example, "V 2.1" gives a label starting "2.1 | " followed by the
     * formatted size. A one-token version shows only the size. The title set here is set again in
     * bindItemContent.
     */
    private void bindItemView(ViewHolder holder, ResourceItemUiBean item) {
        LogUtil.logDebug("RES_OUC", "onUpdateView =" + item.toString());
        if (!TextUtils.isEmpty(item.getModelName())) {
            holder.titleView.setText(item.getModelName());
        }
        StringBuilder labelBuilder = new StringBuilder();
        String[] labelTextResult = item.getVersion().split(" ");
        if (labelTextResult.length > 1) {
            labelBuilder.append(labelTextResult[1]);
            labelBuilder.append(" | ");
        }
        labelBuilder.append(Formatter.formatFileSize(activity, item.getSize()));
        holder.sizeView.setText(labelBuilder.toString());
        bindButton(holder, item, holder.progressButton);
        bindItemContent(holder, item);
    }

    /**
     * Sets the change log with end ellipsis and defers the expand-icon decision until layout. A
     * one-shot global layout listener, removed on its first call, measures the text with a
     * StaticLayout at changeLogWidth and change_log_text_size, and shows the icon only if that
     * needs more than one line. An empty log hides the icon at once and adds no listener.
     */
    private void bindChangeLog(ViewHolder holder, ResourceItemUiBean item) {
        String finalChangeLog = item.getChangelog();
        if (TextUtils.isEmpty(finalChangeLog)) {
            holder.expandIcon.setVisibility(View.INVISIBLE);
            holder.changeLogText.setText("");
        } else {
            holder.changeLogText.setEllipsize(TextUtils.TruncateAt.END);
            holder.changeLogText.setText(finalChangeLog);
            holder.changeLogText.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.changeLogText.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            TextPaint textPaint = holder.changeLogText.getPaint();
                            // getPaint returns the TextView's own paint, so this size also becomes
                            // the size of the displayed text.
                            textPaint.setTextSize(activity.getResources().getDimensionPixelSize(
                                    ResUpdateResources.DimenRes.change_log_text_size));
                            StaticLayout staticLayout =
                                    StaticLayout.Builder.obtain(finalChangeLog, 0,
                                                    finalChangeLog.length(), textPaint,
                                                    changeLogWidth)
                                            .setIncludePad(false)
                                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                            .setEllipsize(TextUtils.TruncateAt.END)
                                            .build();
                            // Wrapping is judged against the fixed changeLogWidth, not the view's
                            // measured width. The icon therefore follows the column width taken at
                            // construction, even when the row is drawn wider or narrower.
                            boolean willWrap = staticLayout.getLineCount() > 1;
                            LogUtil.logInfo("RES_OUC",
                                    "textWidth:" + textPaint.measureText(finalChangeLog)
                                    + ",mOneLineChangeLogWidth:" + changeLogWidth + ",willWrap:"
                                    + willWrap);
                            if (willWrap) {
                                holder.expandIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.expandIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Returns early if the activity is no longer alive, since this runs from the background-load
     * callback and may arrive after the page has closed. Touch outside and back cannot dismiss the
     * dialog; only its two buttons close it. Button colours are applied after show, because
     * AlertDialog buttons are not available before the dialog is created.
     */
    private void showUninstallConfirmDialog(ResourceItemUiBean item) {
        if (!SystemInfoUtils.isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(item.getChangelogUnInstall());
        builder.setPositiveButton(getStringById(ResUpdateResources.StringRes.dialog_confirm_uninstall),
                (dialog, which) -> {
                    onUninstallDialogPositive(item, dialog, which);
                });
        builder.setNegativeButton(getStringById(ResUpdateResources.StringRes.dialog_cancel),
                (dialog, which) -> {
                    onDialogCancel(dialog, which);
                });
        DialogWrapper dialogWrapper = new DialogWrapper(builder.create());
        dialogWrapper.setCanceledOnTouchOutside(false);
        dialogWrapper.setCancelable(false);
        dialogWrapper.show();
        AlertDialog alertDialog = dialogWrapper.getDialog();
        Button posBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        posBtn.setTextColor(
                UpdateServiceHelper.getApplication().getColor(ResUpdateResources.ColorRes.dialog_positive_text));
        negBtn.setTextColor(
                UpdateServiceHelper.getApplication().getColor(ResUpdateResources.ColorRes.dialog_negative_text));
    }

    /**
     * Submits the load to the shared thread pool and runs onChangeLogLoaded with the result.
     */
    private void loadChangeLogAsync(ResourceItemUiBean item) {
        ThreadPoolManager.getInstance().submitWithCallback(() -> loadChangeLogInBackground(item),
                (Boolean result) -> onChangeLogLoaded(item, result));
    }

    /**
     * Post-uninstall cleanup. It drops this row, and if a first-group row with the same id exists,
     * removes that too through removeFromList, which may advance UiTaskManager. It then rebuilds
     * the list from the remaining first-group and second-group rows via mergeDownloadLists and
     * setItems, which also notifies. It shows the empty view when nothing is left and toasts the
     * item's formatted size.
     */
    private void removeAndNotifyUninstalled(ResourceItemUiBean item) {
        items.remove(item);
        if (containsPendingItem(item.getItemId())) {
            getPendingItems().stream()
                    .filter((task) -> isSameItem(item, task))
                    .findFirst()
                    .ifPresent((task) -> removeFromList(task));
        }
        setItems(ResUpdateUtils.mergeDownloadLists(getPendingItems(), getCurrentList()));
        activity.dismissProgressDialog();
        if (!SystemInfoUtils.isListNotEmpty(items)) {
            activity.showEmptyView();
        }
        StringBuilder stringBuilder = new StringBuilder(
                Formatter.formatFileSize(activity, item.getSize()));
        String onSuccessToast = activity.getString(ResUpdateResources.StringRes.uninstall_success_toast,
                stringBuilder.toString());
        ToastHelper.showTextToast(activity, onSuccessToast, 1);
    }

    /**
     * Second-group rows hide the progress button and show the uninstall button only when the item
     * supports uninstall. For other rows, a waiting item is forced to status 0 with the waiting
     * label; every other row goes through updateButtonStatus.
     */
    private void bindButton(ViewHolder holder, ResourceItemUiBean item,
                            HwProgressButton progressButton) {
        if (item.getViewType() == TYPE_ITEM_SECOND) {
            progressButton.setVisibility(View.GONE);
            if (item.isSupportUninstall()) {
                holder.secondaryButton.setVisibility(View.VISIBLE);
            } else {
                holder.secondaryButton.setVisibility(View.GONE);
            }
            return;
        }
        if (UiTaskManager.getInstance().isWaitingItem(item.getItemId())) {
            item.setStatus(0);
            progressButton.resetUpdate();
            progressButton.setIdleText(getStringById(ResUpdateResources.StringRes.button_waiting));
            return;
        }
        updateButtonStatus(item, progressButton);
    }

    /**
     * Shows a percentage formatted for the default locale, e.g. 42 becomes "42%", at full opacity.
     * setProgress then sets the absolute value, overriding the single-step increment before it.
     */
    private void updateDownloadProgress(HwProgressButton progressButton, int progress) {
        LogUtil.logDebug("RES_OUC", "updateButtonDownloadOrInstall");
        if (progressButton.getVisibility() == View.INVISIBLE) {
            progressButton.setVisibility(View.VISIBLE);
        }
        progressButton.incrementProgressBy(1);
        String totalInfo = NumberFormat.getNumberInstance().format(progress) + "%";
        progressButton.getPercentage().setText(totalInfo);
        progressButton.setProgress(progress);
        progressButton.setAlpha(1.0f);
    }

    /**
     * Same steps as the download case, but shows the installing label instead of a percentage and
     * draws at half opacity.
     */
    private void updateInstallProgress(HwProgressButton progressButton, int progress) {
        LogUtil.logDebug("RES_OUC", "updateButtonDownloadOrInstall");
        if (progressButton.getVisibility() == View.INVISIBLE) {
            progressButton.setVisibility(View.VISIBLE);
        }
        progressButton.incrementProgressBy(1);
        progressButton.getPercentage().setText(getStringById(ResUpdateResources.StringRes.button_installing));
        progressButton.setProgress(progress);
        progressButton.setAlpha(0.5f);
    }

    /**
     * Only one row at a time shows live progress. For status 200 or 300, the row is drawn with
     * progress when no item is executing or this one is, and it then becomes UiTaskManager's
     * current task and executing name; otherwise it gets the busy label. Statuses 201, 212 and 303
     * always get the busy label and close the confirm dialog. Status 0 shows the idle button. Any
     * other status hides the button but keeps its space (INVISIBLE).
     */
    private void updateButtonStatus(ResourceItemUiBean item, HwProgressButton progressButton) {
        String taskName = UiTaskManager.getInstance().getDoingExecuteItemId();
        int status = item.getStatus();
        LogUtil.logDebug("RES_OUC", "updateButStatus status = " + status);
        switch (status) {
            case 0:
                initIdleButton(progressButton, item);
                break;
            case 200:
                if (TextUtils.isEmpty(taskName) || item.getItemId().equals(taskName)) {
                    // If this row's own download progress is still 0, it takes the current task's
                    // progress for the same id, so the bar does not show 0 while that task reports
                    // more.
                    copyDownloadProgress(item);
                    updateDownloadProgress(progressButton, item.getDownloadProgress());
                    UiTaskManager.getInstance().setDoingExecuteName(item.getModelName());
                    UiTaskManager.getInstance().setCurrentTask(item);
                } else {
                    initBusyButton(progressButton, item);
                }
                break;
            case 300:
                activity.dismissConfirmDialog();
                if (TextUtils.isEmpty(taskName) || item.getItemId().equals(taskName)) {
                    copyInstallProgress(item);
                    updateInstallProgress(progressButton, item.getInstallProgress());
                    UiTaskManager.getInstance().setDoingExecuteName(item.getModelName());
                    UiTaskManager.getInstance().setCurrentTask(item);
                } else {
                    initBusyButton(progressButton, item);
                }
                break;
            case 201:
            case 212:
            case 303:
                activity.dismissConfirmDialog();
                initBusyButton(progressButton, item);
                break;
            default:
                progressButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Label choice: a waiting id shows the waiting text; otherwise an id that also has a
     * TYPE_ITEM_SECOND row shows redownload, and any other id shows download.
     */
    private void initIdleButton(HwProgressButton progressButton, ResourceItemUiBean item) {
        LogUtil.logInfo("RES_OUC", "updateProgressButtonInit");
        if (progressButton.getVisibility() == View.INVISIBLE) {
            progressButton.setVisibility(View.VISIBLE);
        }
        progressButton.resetUpdate();
        String textInfo;
        if (containsUpdatingItem(item.getItemId())) {
            if (UiTaskManager.getInstance().isWaitingItem(item.getItemId())) {
                textInfo = getStringById(ResUpdateResources.StringRes.button_waiting);
            } else {
                textInfo = getStringById(ResUpdateResources.StringRes.button_redownload);
            }
        } else {
            if (UiTaskManager.getInstance().isWaitingItem(item.getItemId())) {
                textInfo = getStringById(ResUpdateResources.StringRes.button_waiting);
            } else {
                textInfo = getStringById(ResUpdateResources.StringRes.button_download);
            }
        }
        progressButton.setIdleText(textInfo);
        progressButton.setAlpha(1.0f);
    }

    /**
     * Busy rows show the waiting text if their id is on the wait list, and the pending text
     * otherwise.
     */
    private void initBusyButton(HwProgressButton progressButton, ResourceItemUiBean item) {
        LogUtil.logInfo("RES_OUC", "updateProgressButtonInit");
        if (progressButton.getVisibility() == View.INVISIBLE) {
            progressButton.setVisibility(View.VISIBLE);
        }
        progressButton.resetUpdate();
        String textInfo;
        if (UiTaskManager.getInstance().isWaitingItem(item.getItemId())) {
            textInfo = getStringById(ResUpdateResources.StringRes.button_waiting);
        } else {
            textInfo = getStringById(ResUpdateResources.StringRes.button_pending);
        }
        progressButton.setIdleText(textInfo);
        progressButton.setAlpha(1.0f);
    }

    /**
     * Copies status and both progress values from an incoming update onto the row object held in
     * items. Null beans or empty ids are ignored.
     */
    private void updateItemFields(ResourceItemUiBean sourceItem,
                                  ResourceItemUiBean targetItem) {
        LogUtil.logDebug("RES_OUC", "updateResourceItemUiBean");
        if (sourceItem == null || targetItem == null || TextUtils.isEmpty(sourceItem.getItemId())
                || TextUtils.isEmpty(targetItem.getItemId())) {
            return;
        }

        // Computed before setStatus, because afterwards both statuses are equal. Activity side
        // effects run only when the status differs and the new one is in STATUS_CHANGE_CODES, so a
        // repeated update with the same status does not refresh the bottom bar or close dialogs.
        final boolean statusChange = targetItem.getStatus() != sourceItem.getStatus()
                && PluginStatusCodes.STATUS_CHANGE_CODES.contains(sourceItem.getStatus());
        targetItem.setStatus(sourceItem.getStatus());
        targetItem.setDownloadProgress(sourceItem.getDownloadProgress());
        targetItem.setInstallProgress(sourceItem.getInstallProgress());
        if (statusChange) {
            activity.refreshBottomBar();
            activity.dismissProgressDialog();
            activity.dismissConfirmDialog();
        }
    }

    /**
     * Flips the open flag and reports event 834 with 2 on opening and 1 on closing. It sets the
     * icon and max lines to 10 when open and 1 when closed, the same values bindItemContent
     * applies, so a rebound row keeps its state. bindChangeLog then re-measures to decide whether
     * the icon stays visible.
     */
    private void toggleChangeLog(ViewHolder holder, ResourceItemUiBean item) {
        List<ResourceItemUiBean> reportData = new ArrayList<>();
        reportData.add(item);
        item.setChangelogOpen(!item.isChangelogOpen());
        if (item.isChangelogOpen()) {
            ResUeReporter.reportEvent834(2, reportData);
            holder.expandIcon.setImageDrawable(
                    activity.getDrawable(ResUpdateResources.DrawableRes.ic_collapse));
            holder.changeLogText.setMaxLines(10);
        } else {
            ResUeReporter.reportEvent834(1, reportData);
            holder.expandIcon.setImageDrawable(
                    activity.getDrawable(ResUpdateResources.DrawableRes.ic_expand));
            holder.changeLogText.setMaxLines(1);
        }
        bindChangeLog(holder, item);
        holder.changeLogText.requestLayout();
    }

    private void copyDownloadProgress(ResourceItemUiBean item) {
        if (item.getDownloadProgress() == 0) {
            ResourceItemUiBean processBean = UiTaskManager.getInstance().getCurrentTask();
            if (processBean != null && processBean.getItemId().equals(item.getItemId())
                    && processBean.getDownloadProgress() > 0) {
                item.setDownloadProgress(processBean.getDownloadProgress());
            }
        }
    }

    /**
     * Install counterpart of copyDownloadProgress: it only fills a zero install progress from the
     * current task of the same id.
     */
    private void copyInstallProgress(ResourceItemUiBean item) {
        if (item.getInstallProgress() == 0) {
            ResourceItemUiBean installBean = UiTaskManager.getInstance().getCurrentTask();
            if (installBean != null && installBean.getItemId().equals(item.getItemId())
                    && installBean.getInstallProgress() > 0) {
                item.setInstallProgress(installBean.getInstallProgress());
            }
        }
    }

    /**
     * Builds an HwColumnSystem with the value 15. When window attributes and display metrics are
     * present, it updates the system with the window's layout width, height and density before
     * reading the default column width.
     */
    private int computeColumnWidth() {
        HwColumnSystem mColumnSystem =
                new HwColumnSystem(this.activity, 15);
        WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        if (params != null && displayMetrics != null) {
            mColumnSystem.updateConfigation(this.activity, params.width, params.height,
                    displayMetrics.density);
        }
        return mColumnSystem.getDefultColumnWidth();
    }

    private String getStringById(int resourceId) {
        return activity.getResources().getString(resourceId);
    }

    /**
     * Linear scan for a TYPE_ITEM_SECOND row with this id. id must be non-null, since equals is
     * called on it.
     */
    private boolean containsUpdatingItem(String id) {
        Iterator<ResourceItemUiBean> it = items.iterator();
        while (it.hasNext()) {
            ResourceItemUiBean item = it.next();
            if (id.equals(item.getItemId()) && item.getViewType() == TYPE_ITEM_SECOND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as containsUpdatingItem but for TYPE_ITEM_FIRST rows. It is used to tell whether
     * an id is still in the first group.
     */
    private boolean containsPendingItem(String id) {
        Iterator<ResourceItemUiBean> it = items.iterator();
        while (it.hasNext()) {
            ResourceItemUiBean item = it.next();
            if (id.equals(item.getItemId()) && item.getViewType() == TYPE_ITEM_FIRST) {
                return true;
            }
        }

        return false;
    }

    /**
     * Without a change log, the row shows no_change_log and its expand listener is cleared, so a
     * recycled holder does not keep a previous row's listener. With a log, the icon and max lines
     * follow the item's saved open state before bindChangeLog measures it.
     */
    private void bindItemContent(ViewHolder holder, ResourceItemUiBean item) {
        String changeLog = item.getChangelog();
        String modelName = item.getModelName();
        if (TextUtils.isEmpty(modelName)) {
            holder.titleView.setText(getStringById(ResUpdateResources.StringRes.default_model_name));
        } else {
            holder.titleView.setText(modelName);
        }
        if (TextUtils.isEmpty(changeLog)) {
            holder.expandIcon.setVisibility(View.INVISIBLE);
            holder.changeLogText.setText(getStringById(ResUpdateResources.StringRes.no_change_log));
            holder.expandLayout.setOnClickListener(null);
        } else {
            holder.expandLayout.setOnClickListener((view) -> {
                onExpandClick(holder, item, view);
            });
            if (item.isChangelogOpen()) {
                holder.expandIcon.setImageDrawable(
                        activity.getDrawable(ResUpdateResources.DrawableRes.ic_collapse));
                holder.changeLogText.setMaxLines(10);
            } else {
                holder.expandIcon.setImageDrawable(
                        activity.getDrawable(ResUpdateResources.DrawableRes.ic_expand));
                holder.changeLogText.setMaxLines(1);
            }
            bindChangeLog(holder, item);
        }
    }

    /**
     * Listeners are set again on every bind, so a recycled holder always acts on the item
     * currently bound to it.
     */
    private void bindClickListeners(ViewHolder holder, ResourceItemUiBean item) {
        holder.progressButton.setOnClickListener((view) -> {
            onProgressButtonClick(item, view);
        });
        holder.secondaryButton.setOnClickListener((view) -> {
            onSecondaryButtonClick(item, view);
        });
    }

    /**
     * 设置列表项数据并刷新RecyclerView适配器。通过更新内部items数据源，
     * 触发Adapter的UI刷新，使RecyclerView重新展示最新数据。
     *
     * @param items 新的列表项数据集合，用于展示在RecyclerView中
     */
    public void setItems(List<ResourceItemUiBean> items) {
        // The given list is adopted by reference, not copied, so the caller and the adapter share
        // it from then on.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 根据ID和视图类型在现有数据源中找到对应的item并更新其状态与进度，
     * 随后刷新该位置的列表项；未找到时刷新第0项
     *
     * @param item 包含新数据的ResourceItemUiBean对象，其ID字段用于定位待更新项
     */
    public void updateItemAt(ResourceItemUiBean item) {
        // Title rows and rows without an id are skipped. A match needs both the id and the view
        // type to agree, so an update typed TYPE_ITEM_FIRST never touches the TYPE_ITEM_SECOND row
        // with the same id. When nothing matches, no fields are copied.
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            ResourceItemUiBean existingItem = items.get(i);
            String currentId = existingItem.getItemId();
            if (TextUtils.isEmpty(currentId) || existingItem.getViewType() == TYPE_TITLE_FIRST
                    || existingItem.getViewType() == TYPE_TITLE_SECOND) {
                continue;
            }
            if (currentId.equals(item.getItemId())
                    && item.getViewType() == existingItem.getViewType()) {
                position = i;
                updateItemFields(item, existingItem);
                break;
            }
        }
        notifyItemChanged(position);
    }

    /**
     * 获取列表中所有TYPE_ITEM_SECOND类型的项
     *
     * @return 当前列表中所有TYPE_ITEM_SECOND类型项组成的新列表
     */
    public List<ResourceItemUiBean> getCurrentList() {
        // Collects into a new list, so filtering does not change items.
        return items.stream().filter((item) -> {
            return isSecondItem(item);
        }).collect(Collectors.toList());
    }

    /**
     * 获取列表项的数量
     *
     * @return 返回列表中项的总数
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's view type drives both which holder is created and which group the row counts
        // toward.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Title rows need no binding because their heading is set in onCreateViewHolder. Only item
        // rows with a ViewHolder are bound.
        int viewType = getItemViewType(position);
        if ((viewType == TYPE_ITEM_FIRST || viewType == TYPE_ITEM_SECOND)
                && holder instanceof ViewHolder) {
            ViewHolder resourceHolder = (ViewHolder) holder;
            bindItemView(resourceHolder, items.get(position));
            bindClickListeners(resourceHolder, items.get(position));
        }
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both title types inflate item_title and differ only in the heading string, and both item
        // types share item_resource. An unknown type yields null.
        switch (viewType) {
            case TYPE_TITLE_FIRST: {
                View recyclerView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(ResUpdateResources.LayoutRes.item_title,
                                        parent, false);
                if (recyclerView instanceof HwTextView) {
                    ((HwTextView) recyclerView).setText(ResUpdateResources.StringRes.title_updatable);
                }
                return new TitleViewHolder(recyclerView);
            }
            case TYPE_ITEM_FIRST:
            case TYPE_ITEM_SECOND: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(ResUpdateResources.LayoutRes.item_resource, parent, false);
                return new ViewHolder(itemView);
            }
            case TYPE_TITLE_SECOND: {
                View recyclerView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(ResUpdateResources.LayoutRes.item_title,
                                        parent, false);
                if (recyclerView instanceof HwTextView) {
                    ((HwTextView) recyclerView).setText(ResUpdateResources.StringRes.title_installed);
                }
                return new TitleViewHolder(recyclerView);
            }
            default:
                return null;
        }
    }

    /**
     * 获取列表项数据列表
     *
     * @return 当前列表项数据列表，包含多个ResourceItemUiBean对象
     */
    public List<ResourceItemUiBean> getItems() {
        return items;
    }

    /**
     * 获取所有待处理的资源项列表
     * 该方法通过过滤items列表中类型为TYPE_ITEM_FIRST的项来返回结果
     *
     * @return 包含所有TYPE_ITEM_FIRST类型资源项的List集合，若无匹配项则返回空列表
     */
    public List<ResourceItemUiBean> getPendingItems() {
        return items.stream().filter((item) -> {
            return isFirstItem(item);
        }).collect(Collectors.toList());
    }

    /**
     * 根据给定条件找到匹配的资源项
     * 遍历items列表，查找同时满足以下条件的项：
     * 1. ID不为空且不是标题类型
     * 2. ID与给定item相同且视图类型匹配
     *
     * @param item 用于匹配的资源项对象，包含需要查找的ID和视图类型信息
     * @return 返回第一个满足条件的资源项对象，若未找到则返回原始传入的item对象
     */
    public ResourceItemUiBean findMatchingItem(ResourceItemUiBean item) {
        // Same matching rule as updateItemAt. Returning the caller's own object when there is no
        // match lets callers use the result without a null check.
        if (items == null || items.isEmpty()) {
            return item;
        }
        Iterator<ResourceItemUiBean> it = items.iterator();
        while (it.hasNext()) {
            ResourceItemUiBean existingItem = it.next();
            String currentId = existingItem.getItemId();
            if (TextUtils.isEmpty(currentId) || existingItem.getViewType() == TYPE_TITLE_FIRST
                    || existingItem.getViewType() == TYPE_TITLE_SECOND) {
                continue;
            }
            if (currentId.equals(item.getItemId())
                    && item.getViewType() == existingItem.getViewType()) {
                return existingItem;
            }
        }

        return item;
    }

    /**
     * Looks up the heading text view once per holder.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResUpdateResources.IdRes.item_title_text);
        }
    }

    /**
     * Resolves every row view once per holder. The binding methods dereference these fields
     * without null checks, so item_resource must contain each of these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;
        private HwTextView sizeView;
        private HwProgressButton progressButton;
        private HwButton secondaryButton;
        private HwTextView changeLogText;
        private HwImageView expandIcon;
        private HwColumnLinearLayout expandLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResUpdateResources.IdRes.item_title_text);
            sizeView = itemView.findViewById(ResUpdateResources.IdRes.item_size_text);
            progressButton = itemView.findViewById(ResUpdateResources.IdRes.item_progress_button);
            secondaryButton = itemView.findViewById(ResUpdateResources.IdRes.item_uninstall_button);
            changeLogText = itemView.findViewById(ResUpdateResources.IdRes.item_change_log_text);
            expandIcon = itemView.findViewById(ResUpdateResources.IdRes.item_expand_icon);
            expandLayout = itemView.findViewById(ResUpdateResources.IdRes.item_expand_layout);
        }
    }
}
