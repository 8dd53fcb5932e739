/*
 * Reacts to a button tap on a resource-update remind dialog. The eventType given at construction
 * decides whether the tap is handled as the later or the positive button. The action code then
 * decides what happens: reporting a UE event, opening settings or the resource screen, starting a
 * download, or re-posting a download or install remind notification. The fluent setters for items
 * and showLater must be called before the dialog can be tapped, since the handlers read those
 * fields. Action codes not listed in a handler's switch do nothing.
 */
package app.update.ui;

import android.app.Activity;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.uimodule.ActivityStackManager;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import ouc.update.UpdateServiceHelper;

import java.util.List;

/**
 * ResRemindListener
 *
 */
public class ResRemindListener implements DialogWrapper.ButtonClickListener {

    /**
     * Item IDs read only by actions 4 and 6; null unless setItems was called.
     */
    private List<String> items;

    private final int action;

    private boolean autoDismiss = false;

    /**
     * When true, positive actions 3, 5 and 9 skip re-posting the remind notification, and action 4
     * passes it on to the manual download trigger.
     */
    private boolean showLater = false;

    private final String eventType;


    /**
     * ResRemindListener
     *
     * @param action    action
     * @param eventType eventType
     */
    public ResRemindListener(int action, String eventType) {
        this.action = action;
        this.eventType = eventType;
    }

    private void dealLaterButtonEvent() {
        LogUtil.logInfo("RES_OUC", "dealLaterButtonEvent==" + action);
        // Actions 1, 4 and 5 share one path that differs only in which UE event is reported; each
        // then posts the download remind and clears all queued UI tasks.
        switch (action) {
            case 1:
            case 4:
            case 5:
                if (action == 1) {
                    ResUeReporter.reportEvent819(1, 1);
                } else if (action == 4) {
                    ResUeReporter.reportEvent822(1);
                } else {
                    ResUeReporter.reportEvent823(1, 1);
                }
                showDownloadRemind();
                UiTaskManager.getInstance().removeAll();
                break;
            case 9:
                ResUeReporter.reportEvent823(1, 2);
                showInstallRemind();
                break;
            // Action 6 resets the notification state and cancels it, then cancels the UI tasks for
            // items. resetRemindState runs as the callback to move on to the next item.
            case 6:
                ResNotifyManager.getInstance().resetNonDownloadingState();
                ResUeReporter.reportEvent824(2);
                ResNotifyManager.getInstance().cancelNotification();
                UiTaskManager.getInstance().cancelAllUiTask(items,
                        ResRemindListener::resetRemindState);
                break;
            default:
                break;
        }
    }

    private void dealPositiveButtonEvent() {
        LogUtil.logInfo("RES_OUC", "dealPositiveButtonEvent==" + action);
        switch (action) {
            case 1:
                ResUeReporter.reportEvent819(2, 1);
                ResUpdateUtils.startResourceMainActivity(UpdateServiceHelper.getApplication()
                        .getBaseContext(), ResSearchManager.getComponentNames(), 2);
                break;
            case 5:
            case 9:
                // Settings open from the top activity when one exists, otherwise from the
                // application object.
                Activity activity = ActivityStackManager.getTopActivity();
                if (activity != null) {
                    UiAdaptUtils.openWirelessSettings(activity);
                } else {
                    UiAdaptUtils.openWirelessSettings(UpdateServiceHelper.getApplication());
                }
                if (action == 5) {
                    ResUeReporter.reportEvent823(2, 1);
                    // Actions 5 and 9 differ in the reported event's second argument and in which
                    // remind they re-post: download for 5 and install for 9.
                    if (!showLater) {
                        showDownloadRemind();
                    }
                } else {
                    ResUeReporter.reportEvent823(2, 2);
                    if (!showLater) {
                        showInstallRemind();
                    }
                }
                break;
            case 4:
                // Items are marked ready before the download is triggered.
                UiTaskManager.getInstance().addReadyItemIds(items);
                ResUeReporter.reportEvent822(2);
                ResSearchManager.triggerManualDownload(true, showLater);
                break;
            case 3:
                ResUeReporter.reportEvent820(1, 1);
                ResUpdateUtils.openStorageSettings();
                if (!showLater) {
                    showDownloadRemind();
                }
                break;
            case 10:
                ResUeReporter.reportEvent820(1, 2);
                ResUpdateUtils.openStorageSettings();
                // Unlike action 3, action 10 re-posts its remind whatever showLater holds.
                showInstallRemind();
                break;
            case 6:
                ResUeReporter.reportEvent824(1);
                break;
            default:
                break;
        }
    }

    /**
     * The list argument is not read; the method only tells UiTaskManager to run its next item.
     */
    private static void resetRemindState(List list) {
        UiTaskManager.getInstance().doExecuteTaskNextItem();
    }

    /**
     * Both remind helpers set the formatted total size as subtext on the shared notification
     * manager before showing; they differ only in notification type.
     */
    private void showDownloadRemind() {
        ResNotifyManager.getInstance()
                .setSubText(ResUpdateUtils.getFormattedTotalSize())
                .showNotify(UpdateServiceHelper.getApplication(),
                        ResNotifyConstant.NotifyType.RES_DOWNLOAD_REMIND);
    }

    private void showInstallRemind() {
        ResNotifyManager.getInstance()
                .setSubText(ResUpdateUtils.getFormattedTotalSize())
                .showNotify(UpdateServiceHelper.getApplication(),
                        ResNotifyConstant.NotifyType.RES_INSTALL_REMIND);
    }

    /**
     * The branch comes from the eventType set at construction; any value other than 0 or 1 makes
     * the tap do nothing.
     */
    @Override
    public void onClick(DialogWrapper dialog, int which) {
        // "0" is the later button, "1" the positive button
        switch (eventType) {
            case "0":
                dealLaterButtonEvent();
                break;
            case "1":
                dealPositiveButtonEvent();
                break;
            default:
                break;
        }
    }

    /**
     * setAutoDismiss
     *
     * @param autoDismiss autoDismiss
     * @return ResRemindListener
     */
    public ResRemindListener setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * setShowLater
     *
     * @param showLater showLater
     * @return ResRemindListener
     */
    public ResRemindListener setShowLater(boolean showLater) {
        this.showLater = showLater;
        return this;
    }

    /**
     * setItems
     *
     * @param itemIds itemIds
     * @return ResRemindListener
     */
    public ResRemindListener setItems(List<String> itemIds) {
        this.items = itemIds;
        return this;
    }

}
