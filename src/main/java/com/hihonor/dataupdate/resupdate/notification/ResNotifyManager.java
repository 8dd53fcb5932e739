/*
 * Builds and posts resource-update notifications from one lazily created shared instance.
 * showNotify turns a NotifyType into text, buttons and a channel and posts a one-off message.
 * showProgressNotification builds a progress notification and keeps its builder, which
 * updateNotification later rewrites for a mode before it clears the download state. downloading,
 * progress and versionIds let refreshProgress repost the last progress; a screen receiver is
 * registered when a cancellable download first shows progress and unregistered on reset. Both
 * paths stay quiet while the main resource activity is showing.
 */
package com.hihonor.dataupdate.resupdate.notification;

import android.app.Notification;
import android.app.Notification.Action;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.resupdate.activity.ResourceMainActivity;
import com.hihonor.dataupdate.resupdate.alarm.ResUpdateAlarmService;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant.NotifyType;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.uimodule.ActivityStackManager;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.utils.ConstantProvider;

import notification.NotificationChannels;
import notification.NotificationHelper;
import valrevex.ValreVexAlarm;

import ouc.update.UpdateServiceHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用组件升级通知管理器
 */
public class ResNotifyManager {

    /**
     * Shared by the progress notification and every non-final message, so each post replaces the
     * previous one; final states use nearby random IDs, which cancelNotification does not remove.
     */
    public static final int NOTIFY_ID = 40000;

    /**
     * Resolved once at class load from the application; showNotification instead looks up its own
     * instance from the context it is given.
     */
    private static final NotificationManager notificationManager =
            (NotificationManager) UpdateServiceHelper.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private static ResNotifyManager instance;

    /**
     * Modes for updateNotification; values 3 and 4 are also handled there without named constants.
     */
    private static final int MODE_DEFAULT = 0;

    private static final int MODE_SET_NETWORK = 1;

    private static final int MODE_DATA_NETWORK = 2;

    private final Context context = UpdateServiceHelper.getApplication();

    /**
     * Built by the last showProgressNotification with showCancel true, and reused as the first
     * button whenever updateNotification swaps the actions.
     */
    private Action cancelAction;

    private String contentText;

    private String subText;

    /**
     * Kept so updateNotification can retitle the posted progress notification; while it is null,
     * updates do nothing.
     */
    private Builder progressBuilder;

    /**
     * Only picks the channel in showNotification; progress notifications always use the low
     * channel.
     */
    private boolean lowPriority = false; // 是否低优先级发表通知

    /**
     * 正在下载
     */
    private volatile boolean downloading = false;

    private volatile int progress = -1;

    /**
     * Volatile, like downloading and progress, because refreshProgress reads them without the
     * lock; reset sets it to null.
     */
    private volatile List<String> versionIds; // 版本ID列表

    private ResNotifyManager() {
    }

    /**
     * Platform extra that replaces the app name shown in the notification header.
     */
    private static final String SUBST_NAME_KEY = "android.substName";

    /**
     * Info button opens the main activity with an empty list and request code 1; the second
     * button's pending intent comes from the alarm helper for actionName.
     */
    private void addSpaceActions(Context context, Notification.Builder builder, String infoAction, String actionName) {
        ArrayList<String> allVersionCompIds = new ArrayList<>();
        PendingIntent pendingInfo = createActivityIntent(allVersionCompIds, infoAction, 1);
        CharSequence notifyIgnoreText = context.getText(ResUpdateResources.StringRes.infoActionText);
        builder.addAction(ConstantProvider.getBaseValue(), notifyIgnoreText, pendingInfo);

        PendingIntent pendingIntent = ValreVexAlarm.getInstance().buildPendingIntent(actionName);
        CharSequence notifySpaceText = context.getText(ResUpdateResources.StringRes.spaceActionText);
        builder.addAction(ConstantProvider.getBaseValue(), notifySpaceText, pendingIntent);
    }

    /**
     * Common shape of one-off messages: high priority, auto-cancel, the substitute-name extra,
     * type-specific buttons and content intent, and the text both as big-text style and content
     * text. Space messages set no content intent. Non-final types become persistent only when
     * forced update is supported.
     */
    private Notification.Builder buildNotificationBuilder(Context context, String notifyDesc, NotifyType notifyType) {
        Bundle extras = new Bundle();
        extras.putString(SUBST_NAME_KEY, context.getString(ResUpdateResources.StringRes.substName));
        Builder notificationBuilder = new Builder(context);
        notificationBuilder.setSmallIcon(ConstantProvider.getBaseValue());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.addExtras(extras);
        switch (notifyType) {
            case RES_DOWNLOAD_REMIND:
                addDownloadActions(notificationBuilder, context, ResNotifyConstant.ResNotifyActions.ACTION_INFO_DOWNLOAD,
                        ResNotifyConstant.ResNotifyActions.ACTION_DOWNLOAD,
                        ResSearchManager.getComponentNames());

                notificationBuilder.setContentIntent(createActivityIntent(new ArrayList<>(), "", 0));
                break;

            case RES_INSTALL_REMIND:
                addDownloadActions(notificationBuilder, context, ResNotifyConstant.ResNotifyActions.ACTION_INFO_INSTALL,
                        ResNotifyConstant.ResNotifyActions.ACTION_INSTALL,
                        ResDownloadManager.getAllowInstallStatusList());
                notificationBuilder.setContentIntent(createActivityIntent(new ArrayList<>(), "", 0));
                break;
            case RES_SPACE_NOT_ENOUGH_DOWNLOAD:
                addSpaceActions(context, notificationBuilder, ResNotifyConstant.ResNotifyActions.ACTION_INFO_DOWNLOAD_SPACE,
                        ResNotifyConstant.ResNotifyActions.ACTION_NOT_SPACE_DOWNLOAD);
                break;
            case RES_SPACE_NOT_ENOUGH_INSTALL:
                addSpaceActions(context, notificationBuilder, ResNotifyConstant.ResNotifyActions.ACTION_INFO_INSTALL_SPACE,
                        ResNotifyConstant.ResNotifyActions.ACTION_NOT_SPACE_INSTALL);
                break;
            default:
                notificationBuilder.setContentIntent(createActivityIntent(new ArrayList<>(), "", 0));
                break;
        }

        Notification.BigTextStyle notificationStyle = new Notification.BigTextStyle().bigText(notifyDesc);
        notificationBuilder.setStyle(notificationStyle);
        LogUtil.logDebug("RES_OUC", "createCommonBuilderForHeadsUp content:" + notifyDesc);
        notificationBuilder.setContentText(notifyDesc);
        if (ResUpdateUtils.isSupportForceUpdate() && !isFinalState(notifyType)) {
            NotificationHelper.setPersistent(notificationBuilder);
        }
        // Widened to long first: 365*24*3600*1000 is 31,536,000,000 ms (one year), beyond int's
        // 2,147,483,647.
        NotificationHelper.setTimeoutValue(notificationBuilder, (long) 365 * 24 * 3600 * 1000);
        return notificationBuilder;
    }

    /**
     * Cancel button that starts the alarm service with ACTION_CANCEL_UPDATE and, when the list is
     * non-empty, a copy of the version IDs; with request code 0 and FLAG_UPDATE_CURRENT, a new
     * cancel action rewrites the extras of one already posted.
     */
    private Action createCancelAction(List<String> versionIds) {
        Intent cancelIntent = new Intent(UpdateServiceHelper.getApplication(), ResUpdateAlarmService.class);
        cancelIntent.setAction(ResNotifyConstant.ResNotifyActions.ACTION_CANCEL_UPDATE);
        // 设置多个组件版本ID
        if (SystemInfoUtils.isListNotEmpty(versionIds)) {
            cancelIntent.putStringArrayListExtra("versionIdList", new ArrayList<String>(versionIds));
        }
        PendingIntent pendingCancel = PendingIntent.getService(UpdateServiceHelper.getApplication(), 0,
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence cancelText = UpdateServiceHelper.getApplication().getText(ResUpdateResources.StringRes.cancelActionText);
        return new Action(ConstantProvider.getBaseValue(), cancelText, pendingCancel);
    }

    /**
     * These intents share target and action and differ only in extras, so their PendingIntents are
     * told apart by request code alone: 0 for body taps, 1 for info buttons, 2 for update buttons.
     * With FLAG_UPDATE_CURRENT the latest intent for a code replaces the extras of any earlier one
     * still shown.
     */
    private PendingIntent createActivityIntent(ArrayList<String> versionIds, String action, int requestCode) {
        Intent tIntent = new Intent();
        tIntent.setClass(context, ResourceMainActivity.class);
        tIntent.putExtra("source", 3);
        tIntent.putStringArrayListExtra("versionIds", versionIds);
        tIntent.putExtra("action", action);
        tIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, requestCode, tIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ResNotifyManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ResNotifyManager();
        return instance;
    }

    /**
     * RES_INSTALL_REMIND has no case and falls to the download-remind text; install failure names
     * the task being executed, or a default name when that is empty.
     */
    private String getNotifyText(Context context, NotifyType type) {
        String notifyText;
        switch (type) {
            case RES_DOWNLOAD_REMIND:
                notifyText = context.getString(ResUpdateResources.StringRes.downloadRemindText);
                break;
            case RES_DOWNLOAD_FAIL:
                notifyText = context.getString(ResUpdateResources.StringRes.downloadFailText);
                break;
            case RES_INSTALL_FAIL:
                String installName = UiTaskManager.getInstance().getDoingExecuteName();
                if (TextUtils.isEmpty(installName)) {
                    installName = context.getString(ResUpdateResources.StringRes.defaultExecuteName);
                }

                notifyText = context.getString(AppResources.StringRes.installFailText, installName);
                break;
            case RES_INSTALL_SUCCESS:
                notifyText = context.getString(ResUpdateResources.StringRes.installSuccessText);
                break;
            case RES_SPACE_NOT_ENOUGH_DOWNLOAD:
            case RES_SPACE_NOT_ENOUGH_INSTALL:
                notifyText = context.getString(ResUpdateResources.StringRes.spaceNotEnoughText);
                break;
            default:
                notifyText = context.getString(ResUpdateResources.StringRes.downloadRemindText);
                break;
        }
        return notifyText;
    }

    /**
     * Non-cancellable updates always pass. The first cancellable one sets downloading and
     * registers the screen receiver; later ones are dropped while ResDownloadManager.isEnabled()
     * is false. Example: two cancellable calls with isEnabled false return false, then true.
     */
    private boolean shouldInterceptDownloading(boolean isDownloading) {
        if (!isDownloading) {
            return false;
        }

        if (downloading && !ResDownloadManager.isEnabled()) {
            LogUtil.logDebug("HnUpdateService", "isInterceptDownloadingProcess: The screen currently on does not need to be refreshed");
            return true;
        }

        LogUtil.logDebug("HnUpdateService", "isInterceptDownloadingProcess: updateResProgress");
        if (!downloading) {
            ResDownloadManager.registerDownloadScreenReceiver();
        }
        downloading = true;
        return false;
    }

    private boolean isFinalState(NotifyType type) {
        return type == NotifyType.RES_DOWNLOAD_FAIL ||
                type == NotifyType.RES_INSTALL_FAIL ||
                type == NotifyType.RES_INSTALL_SUCCESS;
    }

    /**
     * Reposts under NOTIFY_ID with the stored progress. Modes 0, 2 and 4 show default,
     * data-network or paused titles with cancel plus continue; 1 shows no-network with cancel plus
     * set-network; 3 shows paused with cancel plus a storage-space button; any other value resets
     * only the title and keeps the buttons.
     */
    private synchronized void updateProgressNotification(int type) {
        if (progressBuilder == null) {
            return;
        }


        progressBuilder.setSubText(progress + "%");
        progressBuilder.setProgress(ResNotifyConstant.PROGRESS_MAX, progress, false);
        progressBuilder.setSmallIcon(ConstantProvider.getBaseValue());
        String contentText;

        // 根据模式设置标题和操作按钮，无网络显示 取消 + 设置网络
        if (type == MODE_DEFAULT || type == MODE_DATA_NETWORK || type == 4) {
            contentText = (type == MODE_DEFAULT) ? context.getString(ResUpdateResources.StringRes.defaultProgressTitle)
                    : context.getString(type == MODE_DATA_NETWORK ? ResUpdateResources.StringRes.dataNetworkTitle
                            : ResUpdateResources.StringRes.pausedTitle);
            PendingIntent pendingDataIntent = ValreVexAlarm.getInstance()
                    .buildPendingIntent(ResNotifyConstant.ResNotifyActions.ACTION_DATA_NETWORK_CONTINUE);
            CharSequence notifyText = UpdateServiceHelper.getApplication().getText(ResUpdateResources.StringRes.continueActionText);
            Action dataAction = new Action(ConstantProvider.getBaseValue(), notifyText, pendingDataIntent);
            progressBuilder.setActions(new Action[]{cancelAction, dataAction});
        } else if (type == MODE_SET_NETWORK) {
            contentText = context.getString(ResUpdateResources.StringRes.noNetworkTitle);
            PendingIntent networkPendingIntent = ValreVexAlarm.getInstance()
                    .buildPendingIntent(ResNotifyConstant.ResNotifyActions.ACTION_SET_NETWORK);
            CharSequence setText = UpdateServiceHelper.getApplication().getText(ResUpdateResources.StringRes.setNetworkActionText);
            Action setNetworkAction = new Action(ConstantProvider.getBaseValue(), setText, networkPendingIntent);
            progressBuilder.setActions(new Action[]{cancelAction, setNetworkAction});
        } else if (type == 3) {
            contentText = context.getString(ResUpdateResources.StringRes.pausedTitle);
            PendingIntent spacePendingIntent = ValreVexAlarm.getInstance()
                    .buildPendingIntent(ResNotifyConstant.ResNotifyActions.ACTION_DOWNLOADING_NO_SPACE);
            CharSequence spaceDateText = UpdateServiceHelper.getApplication().getText(ResUpdateResources.StringRes.spaceActionText);
            Action dataAction = new Action(ConstantProvider.getBaseValue(), spaceDateText, spacePendingIntent);
            progressBuilder.setActions(new Action[]{cancelAction, dataAction});
        } else {
            contentText = context.getString(ResUpdateResources.StringRes.defaultProgressTitle);
        }
        progressBuilder.setContentTitle(contentText);

        notificationManager.notify(NOTIFY_ID, progressBuilder.getNotification());
    }

    /**
     * Info button opens the main activity with infoAction and an empty list (code 1); the update
     * button passes action and a copy of versionIds (code 2), so versionIds must not be null.
     */
    private void addDownloadActions(Builder builder, Context context, String infoAction, String action,
            List<String> versionIds) {
        CharSequence pauseText = context.getText(ResUpdateResources.StringRes.infoActionText);
        PendingIntent pendingInfoIntent = createActivityIntent(new ArrayList<>(), infoAction, 1);
        builder.addAction(ConstantProvider.getBaseValue(), pauseText, pendingInfoIntent);

        CharSequence continueText = context.getText(ResUpdateResources.StringRes.updateActionText);

        PendingIntent pendingIntent = createActivityIntent(new ArrayList<>(versionIds), action, 2);
        builder.addAction(ConstantProvider.getBaseValue(), continueText, pendingIntent);
    }

    /**
     * The second argument is 1 for download kinds and 2 for install kinds; in reportEvent826 the
     * first is 1 only for success.
     */
    private void reportNotifyUe(NotifyType type) {
        LogUtil.logInfo("RES_OUC", "resNotifyUEReport type:" + type.name());
        switch (type) {
            case RES_DOWNLOAD_REMIND:
                ResUeReporter.reportEvent825(0, 1);
                break;
            case RES_INSTALL_REMIND:
                ResUeReporter.reportEvent825(0, 2);
                break;
            case RES_INSTALL_SUCCESS:
                ResUeReporter.reportEvent826(1, 2);
                break;
            case RES_INSTALL_FAIL:
                ResUeReporter.reportEvent826(0, 2);
                break;
            case RES_DOWNLOAD_FAIL:
                ResUeReporter.reportEvent826(0, 1);
                break;
            case RES_SPACE_NOT_ENOUGH_DOWNLOAD:
                ResUeReporter.reportEvent827(0, 1);
                break;
            case RES_SPACE_NOT_ENOUGH_INSTALL:
                ResUeReporter.reportEvent827(0, 2);
                break;
            default:
                break;
        }
    }

    private void showNotification(String message, Context context, NotifyType type) {
        LogUtil.logInfo("RES_OUC", "showNotification options:" + type.name());
        Builder builder = buildNotificationBuilder(context, message, type);
        // Non-final messages are made ongoing so the user cannot swipe them away.
        if (!isFinalState(type)) {
            builder.setOngoing(true);
        }

        if (!lowPriority) {
            NotificationChannels.setChannel(context, builder, "TallaVex_Default");
        } else {
            NotificationChannels.setChannel(context, builder, "TallaVex_Low");
        }

        int notifyId = NOTIFY_ID;
        // NOTIFY_ID + 10 + nextInt(1000) lies in 40010 to 41009, above the shared ID, so these
        // messages stack beside it.
        if (type == NotifyType.RES_INSTALL_FAIL || type == NotifyType.RES_INSTALL_SUCCESS || type == NotifyType.RES_DOWNLOAD_FAIL) {
            // 这3种提示使用随机ID，避免覆盖 NOTIFY_ID
            notifyId = NOTIFY_ID + 10 + new SecureRandom().nextInt(1000);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The UE event is reported only after a post, so a missing service skips both.
        if (notificationManager != null) {
            notificationManager.notify(notifyId, builder.getNotification());
            reportNotifyUe(type);
        }
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFY_ID);
    }

    public synchronized Builder getBuilder() {
        return progressBuilder;
    }

    public String getSubText() {
        return subText;
    }

    /**
     * After this, refreshProgress does nothing until the next progress post, and the next
     * cancellable post registers the screen receiver again.
     */
    public synchronized void resetNonDownloadingState() {
        LogUtil.logDebug("HnUpdateService", "ResNotifyManager: nonDownloadingInitDate");
        downloading = false;
        progress = 0;
        versionIds = null;
        ResDownloadManager.unregisterDownloadScreenReceiver();
    }

    /**
     * The mode update reads the progress stored before the reset. Example: after
     * showProgressNotification(42, ...) then updateNotification(1), the no-network notification
     * shows 42% and progress becomes 0.
     */
    public void updateNotification(int mode) {
        if (ResUpdateUtils.isResourceMainActivityShowing()) {
            cancelNotification();
            resetNonDownloadingState();
            return;
        }

        updateProgressNotification(mode);
        resetNonDownloadingState();
    }

    /**
     * Reposts the last cancellable progress; after a reset downloading is false and versionIds
     * null, so nothing happens.
     */
    public void refreshProgress() {
        if (downloading && progress >= 0 && versionIds != null) {
            showProgressNotification(progress, true, versionIds);
        }
    }

    public ResNotifyManager setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public ResNotifyManager setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    /**
     * 是否使用低优先级通知
     *
     * @param lowPriority 是否是
     */
    public void setLowPriority(boolean lowPriority) {
        this.lowPriority = lowPriority;
    }

    /**
     * 显示通知
     */
    public boolean showNotify(@NonNull Context context, NotifyType type) {
        // Returns false and posts nothing while the main resource activity is on top; true means a
        // post was attempted.
        if (ActivityStackManager.isTopActivity(ResourceMainActivity.class.getName())) {
            return false;
        }
        String notifyDesc = getNotifyText(context, type);
        showNotification(notifyDesc, context, type);
        return true;
    }

    /**
     * 进度通知
     *
     * @param progress   进度
     * @param showCancel 是否显示取消
     * @param versionIds 组件相关Id
     */
    public synchronized void showProgressNotification(int progress, boolean showCancel, List<String> versionIds) {
        // Stored before any early return, so a later updateNotification or refreshProgress uses
        // them even when this call is suppressed.
        this.versionIds = versionIds;
        this.progress = progress;
        if (ResUpdateUtils.isResourceMainActivityShowing()) {
            cancelNotification();
            return;
        }

        if (shouldInterceptDownloading(showCancel)) {
            return;
        }

        /**
         * 第三方系统应用申请通知SubName字段
         */

        Bundle extras = new Bundle();
        extras.putString(SUBST_NAME_KEY, context.getString(ResUpdateResources.StringRes.substName));
        // A fresh builder each call discards the mode buttons set by updateNotification; without
        // showCancel no buttons are added and cancelAction keeps its previous value.
        progressBuilder = new Builder(context);
        if (showCancel) {
            cancelAction = createCancelAction(this.versionIds);
            progressBuilder.setActions(cancelAction);
        }

        progressBuilder.setSmallIcon(ConstantProvider.getBaseValue());
        String executeName = UiTaskManager.getInstance().getDoingExecuteName();
        String contentText;
        if (TextUtils.isEmpty(executeName)) {
            contentText = context.getString(
                    showCancel ? ResUpdateResources.StringRes.cancellableProgressTitle
                            : ResUpdateResources.StringRes.progressTitle);
        } else {
            contentText = context.getString(
                    showCancel ? ResUpdateResources.StringRes.cancellableProgressNameTitle
                            : ResUpdateResources.StringRes.progressNameTitle,
                    executeName);
        }
        progressBuilder.setContentTitle(contentText);
        progressBuilder.setSubText(progress + "%");

        /**
         * 仅在进度刚进Notification时给用户提醒声音/震动等
         */
        progressBuilder.setOnlyAlertOnce(true);

        /**
         * 第三方应用申请通知SubName字段
         */
        progressBuilder.addExtras(extras);

        progressBuilder.setProgress(ResNotifyConstant.PROGRESS_MAX, progress, false);
        progressBuilder.setContentIntent(createActivityIntent(new ArrayList<>(versionIds), "", 0));

        // Progress notifications are always persistent, with the one-year timeout and the low
        // channel, whatever lowPriority or forced-update support says.
        NotificationHelper.setPersistent(progressBuilder);
        NotificationHelper.setTimeoutValue(progressBuilder, (long) 365 * 24 * 3600 * 1000);

        NotificationChannels.setChannel(context, progressBuilder, "TallaVex_Low");

        notificationManager.notify(NOTIFY_ID, progressBuilder.getNotification());
    }
}
