/*
 * Reacts to download-module callbacks for COTA downloads, keeping the COTA component row, per-APK
 * status, stored failure versions, the notification and the foreground service in step.
 * getDownloadInfo records the task type and id that later callbacks branch on. For "cota_type"
 * tasks the callbacks update the component's row in the download provider task table; for
 * "cota_apk_type" tasks they update status through ApkStatusHelper. onDownloadStart captures the
 * network type that onProgress later passes on. The fail, verify-fail and verify-success paths
 * each end by resetting download progress and pausing CollaDownloadManager, and many UI steps run
 * only when FirmwareDownloadHelper2.isDownloadSupported() is true.
 */
package com.hihonor.android.tallavex.download.newdownload;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.cota2.provider.ApkStatusHelper;
import com.hihonor.android.tallavex.newUtils.CotaPropUtils;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderContract;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.DownloadDataExt;
import com.hihonor.downloadmodule.task.NetDescInfo;
import com.hihonor.updatemanager.UpdateManagerCore;

import app.broadcast.BroadcastUtil;
import cota.CotaApkResult;
import tallavex.download.notify.CotaDownloadNotifier;

import java.util.List;

public class CotaDownloadCallback extends IDownloadCallback.DefaultImpl {
    private static final String TAG = "COTA_OUC";

    private static final String TYPE_COTA = "cota_type";

    private static final String TYPE_COTA_APK = "cota_apk_type";

    /**
     * Written only by getDownloadInfo; until then it is null and every taskType branch is skipped.
     */
    private String taskType;

    /**
     * Also written only by getDownloadInfo; used as the version id in failure records, as the id
     * for the download path and as the APK status key.
     */
    private String taskId;

    /**
     * Recorded in onDownloadStart; -1 means no download has started yet.
     */
    private int networkType = -1;

    /**
     * desc is handed to resetCotaDownload as the progress value. isCotaAllowDownload gets the
     * network type from onDownloadStart, or -1 if that callback has not run.
     */
    @Override
    public void onProgress(String key, int desc) {
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            CotaDownloadHelper.resetCotaDownload(desc);
            CotaDownloadHelper.isCotaAllowDownload(networkType);
        }
    }

    /**
     * failReason is parsed as JSON into NetDescInfo; when that yields null, the error-code steps
     * are skipped but the rest still runs. For a COTA task with a stored component, a failure
     * record is written with taskId as the version id and the values 7 and 3.
     */
    @Override
    public void onDownloadFail(String failReason) {
        CotaDownloadHelper.refreshNewVersionDetails();
        NetDescInfo netDescInfo = JsonUtils.fromJson(failReason, NetDescInfo.class);
        if (TYPE_COTA.equals(taskType)) {
            CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo =
                CotaManager.getInstance().getComponentFromDb(TallaVexApplication.getInstance(), 3);
            if (componentInfo != null) {
                CotaXmlParser.AutoVersionInfo.ComponentInfo info = new CotaXmlParser.AutoVersionInfo.ComponentInfo();
                info.setVersionId(taskId);
                if (netDescInfo != null) {
                    if (TextUtils.isEmpty(netDescInfo.getRequestUrl())) {
                        TallaVexApplication.getConfig().setCotaDownloadEndReason(netDescInfo.getErrorCode());
                        info.setDownloadUrl(netDescInfo.getRequestUrl());
                    }
                }
                CotaUtils.handleVerifyOrDownloadRecord(
                    TallaVexApplication.getInstance(),
                    7,
                    3,
                    info, "");
            }
        }
        // Both task types store the network error code as the end reason and mark the current COTA
        // version as net-IO failed.
        if (TYPE_COTA.equals(taskType) || TYPE_COTA_APK.equals(taskType)) {
            if (netDescInfo != null) {
                TallaVexApplication.getConfig().setCotaDownloadEndReason(netDescInfo.getErrorCode());
            }
            ConfigStore configStore = TallaVexApplication.getConfig();
            String cotaVersion = CotaPropUtils.getScCotaVersionOrDefault();
            OucLog.info(TAG, "handleDownloadErrState failReason is " + failReason);
            // The failed COTA version is recorded here and cleared again in onVerifySuccess after a
            // successful verify.
            configStore.setCotaDownloadNetIoFailedVersion(cotaVersion);
        }
        // Cancelling runs for every task type, before the support-gated service stop and failure
        // dialog.
        CotaManager.getInstance().cancelCotaDownload(TallaVexApplication.getInstance());
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            // 停止服务
            DownloadForegroundService.stopDownloadService();
            // 下载失败弹窗提示
            CotaDownloadHelper.sendDownloadFailedDialog(TallaVexApplication.getInstance());
        }
        FirmwareDownloadHelper2.resetDownloadProgress();
        CollaDownloadManager.getInstance().pause();
    }

    /**
     * A COTA task gets state 2 in the component's task-table row, together with the path
     * UpdateManagerCore reports for the colla_download_task entry with taskId. The row URI is the
     * task table URI with the component row id appended. An APK task gets download status 2 by its
     * id.
     */
    @Override
    public void onItemDownloaded() {
        if (TYPE_COTA.equals(taskType)) {
            CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo =
                CotaManager.getInstance().getComponentFromDb(TallaVexApplication.getInstance(), 3);
            if (componentInfo != null) {
                ContentValues values = new ContentValues();
                values.put("state", 2);
                String path = UpdateManagerCore.getInstance()
                    .getDownloadPath(TallaVexApplication.getInstance(),
                    "colla_download_task", taskId);
                OucLog.debug(TAG, "store path =" + path);
                values.put("storePath", path);
                Uri uri = ContentUris.withAppendedId(DownloadProviderContract.TaskTable.contentUri,
                    componentInfo.getRowId());
                TallaVexApplication.getInstance().getContentResolver().update(uri, values, null, null);
            }
        }
        if (TYPE_COTA_APK.equals(taskType)) {
            ApkStatusHelper.updateDownloadStatus(taskId, 2);
        }
    }

    /**
     * Returns -1 until onDownloadStart has run.
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * Stores state 10 for the COTA component row or the APK. Then, when supported, it hands errno
     * and message to handleDownloadPause and unregisters the screen receiver.
     */
    @Override
    public void onDownloadPause(int errno, String message) {
        if (TYPE_COTA.equals(taskType)) {
            CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo =
                CotaManager.getInstance().getComponentFromDb(TallaVexApplication.getInstance(), 3);
            if (componentInfo != null) {
                ContentValues values = new ContentValues();
                // COTA tasks and APK tasks both get status 10 on pause.
                values.put("state", 10);
                Uri uri = ContentUris.withAppendedId(DownloadProviderContract.TaskTable.contentUri,
                    componentInfo.getRowId());
                TallaVexApplication.getInstance().getContentResolver().update(uri, values, null, null);
            }
        }
        if (TYPE_COTA_APK.equals(taskType)) {
            ApkStatusHelper.updateDownloadStatus(taskId, 10);
        }
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            CotaDownloadHelper.handleDownloadPause(TallaVexApplication.getInstance(), errno, message);
            // The notification keeps showing the progress reached at the pause instead of
            // being reset.
            int downloadProgress = FirmwareDownloadHelper2.getDownloadProgress();
            CotaDownloadHelper.resetCotaDownload(downloadProgress);
            DownloadNotificationManager.getInstance()
                .updateNotification(downloadProgress, false);
            FirmwareDownloadHelper2.unregisterScreenReceiver();
        }
        // The continue-on-Wi-Fi flag is set only when settings allow it.
        if (CotaSettings.getInstance().isAllowWifiContinueDownload()) {
            CotaSettings.getInstance().setWifiContinueDownload(true);
        }
    }

    /**
     * The content of the list the download module asks for comes from CotaDownloadHelper.
     */
    @Override
    public List<DownloadData> getDownloadList() {
        return CotaDownloadHelper.getCotaDownloadData();
    }

    /**
     * The type check and version id come from the type and tag parameters, not from taskType and
     * taskId. The component row gets status 6, and a record with values 7 and 6 carries the
     * message and the component's download URL.
     */
    @Override
    public void onVerifyFail(String type, String tag, String message) {
        CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo =
            CotaManager.getInstance().getComponentFromDb(TallaVexApplication.getInstance(), 3);
        if (componentInfo != null) {
            CotaXmlParser.AutoVersionInfo.ComponentInfo info = new CotaXmlParser.AutoVersionInfo.ComponentInfo();
            info.setVersionId(tag);
            info.setDownloadUrl(componentInfo.getDownloadUrl());
            // info is newly built and its row id is never set, so the status update uses
            // componentInfo's row.
            CotaManager.getInstance().getCotaDbManager().updateStatus(componentInfo.getRowId(),
                6,
                TallaVexApplication.getInstance());
            CotaUtils.handleVerifyOrDownloadRecord(TallaVexApplication.getInstance(),
                7,
                6,
                info, message);
        }
        // Stores the current COTA version as verify-failed for either task type; onVerifySuccess
        // clears it when download is supported.
        if (TYPE_COTA.equals(type) || TYPE_COTA_APK.equals(type)) {
            String cotaVersion = CotaPropUtils.getScCotaVersionOrDefault();
            TallaVexApplication.getConfig().setCotaDownloadVerifyFailedVersion(cotaVersion);
            OucLog.info(TAG, "[mainFlow]calculate sha256 fail writeCotaDownloadVerifyFailedVersion " + cotaVersion);
        }
        // As in onDownloadFail, the download is cancelled and progress reset, and this path also
        // cancels the download notification.
        CotaManager.getInstance().cancelCotaDownload(TallaVexApplication.getInstance());
        OucLog.info(TAG, "[mainFlow]calculate sha256 fail");
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            // 停止服务
            DownloadForegroundService.stopDownloadService();
            // 计算校验Sha256失败弹窗提示
            CotaDownloadHelper.sendCheckFailedDialog(TallaVexApplication.getInstance());
        }
        FirmwareDownloadHelper2.resetDownloadProgress();
        DownloadNotificationManager.getInstance().cancelDownloadNotification();
        CollaDownloadManager.getInstance().pause();
    }

    /**
     * The only writer of taskType and taskId, so the type-specific branches of the other callbacks
     * act only after it has run. A COTA task resets download state and an APK task gets download
     * status 1, and both send the COTA_UI_REFRESH local broadcast. Returns null in every case.
     */
    @Override
    @Nullable
    public DownloadDataExt getDownloadInfo(String type, String id) {
        taskType = type;
        taskId = id;
        if (TYPE_COTA.equals(taskType)) {
            CotaDownloadHelper.resetDownloadState();
            BroadcastUtil.sendLocalBroadcast("hihonor.intent.action.COTA_UI_REFRESH");
        }
        if (TYPE_COTA_APK.equals(taskType)) {
            ApkStatusHelper.updateDownloadStatus(taskId, 1);
            BroadcastUtil.sendLocalBroadcast("hihonor.intent.action.COTA_UI_REFRESH");
        }
        return null;
    }

    @Override
    public void onVerifySuccess() {
        // Every pending APK gets verify status 5 and the COTA component gets status 5.
        List<CotaApkResult> needDownloadApkListWithStatus = ApkDataAccess.getNeedDownloadApkListWithStatus();
        for (CotaApkResult apkResult : needDownloadApkListWithStatus) {
            ApkStatusHelper.updateVerifyStatus(apkResult.getPackageName(), 5);
        }
        CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo =
            CotaManager.getInstance().getComponentFromDb(TallaVexApplication.getInstance(), 3);
        if (componentInfo != null) {
            CotaManager.getInstance().getCotaDbManager().updateStatus(componentInfo.getRowId(),
                5,
                TallaVexApplication.getInstance());
            // 计算SHA256成功，记录日志
            OucLog.info(TAG, "[mainFlow] ATL calculate sha256 OK");
            // The success record uses the component's own version id and URL with the values 2 and
            // 5.
            CotaXmlParser.AutoVersionInfo.ComponentInfo info = new CotaXmlParser.AutoVersionInfo.ComponentInfo();
            info.setVersionId(componentInfo.getVersionId());
            info.setDownloadUrl(componentInfo.getDownloadUrl());
            CotaUtils.handleVerifyOrDownloadRecord(TallaVexApplication.getInstance(),
                2,
                5,
                info, "");
        }
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            // 清除记录的校验SHA256失败版本版本
            ConfigStore configStore = TallaVexApplication.getConfig();
            configStore.setCotaDownloadVerifyFailedVersion("");
            configStore.setCotaDownloadNetIoFailedVersion("");
            // When ApkDataAccess.hasApkAndNotDownloading() is true, the new-version activity is
            // refreshed instead of running onSha256Verified.
            if (ApkDataAccess.hasApkAndNotDownloading()) {
                CotaDownloadHelper.refreshCotaNewVersionActivity();
            } else {
                CotaDownloadHelper.onSha256Verified(TallaVexApplication.getInstance());
            }
            DownloadForegroundService.stopDownloadService();
            DownloadNotificationManager.getInstance().cancelDownloadNotification();
        }
        FirmwareDownloadHelper2.resetDownloadProgress();
        CollaDownloadManager.getInstance().pause();
    }

    @Override
    public void onDownloadStart() {
        // The network type is captured at start and later passed to isCotaAllowDownload in
        // onProgress.
        networkType = NetworkUtils.getNetworkType(TallaVexApplication.getInstance());
        CotaSettings.getInstance().setDownloadType(
            DownloadProviderManager.getInstance().getDownloadType());
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            FirmwareDownloadHelper2.registerScreenReceiver();
            CotaDownloadHelper.refreshActivityUiAsync();
            // 启动前台服务
            DownloadForegroundService.startDownloadService();
        }
        // Any pending download alarm is cancelled once the download has started.
        CotaDownloadNotifier.cancelDownloadAlarm();
    }

    /**
     * Cancels the download and resets progress for every task type; the service stop and default
     * notification cancel run only when download is supported.
     */
    @Override
    public void onDownloadCancel() {
        CotaManager.getInstance().cancelCotaDownload(TallaVexApplication.getInstance());
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            // 停服务
            DownloadForegroundService.stopDownloadService();
            CotaUtils.cancelDefaultNotifications();
        }
        FirmwareDownloadHelper2.resetDownloadProgress();
    }

    /**
     * The notification is set to 100 on the calling thread, while clearing details and storing end
     * reason 2 are posted to the main thread.
     */
    @Override
    public void onDownloadSuccess() {
        DownloadNotificationManager.getInstance().updateNotification(100, false);
        ThreadPoolManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                // 清除参数，更新界面
                CotaDownloadHelper.refreshNewVersionDetails();
                TallaVexApplication.getConfig().setCotaDownloadEndReason(2);
            }
        });
    }
}
