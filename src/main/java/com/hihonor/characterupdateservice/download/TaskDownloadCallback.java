/*
 * Adapts one item's download-engine callbacks to the database, the error reporter and the owning
 * CharacterDownloadBatch. The engine asks getDownloadList for a single DownloadData entry, then
 * calls getDownloadInfo as the item starts, which marks status 200 and adds URL-refresh parameters
 * for "appmarket" items. Progress goes to both the database and updateProgress. Download or verify
 * failures reset status to 0, report an error and call onTaskFailed, and pauses go to
 * onThrottlingPaused or pauseTasks. Verify success and download success go to onTaskVerified and
 * onTaskFinished.
 */
package com.hihonor.characterupdateservice.download;

import app.update.model2.VersionEntry;
import android.content.ContentValues;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import mivalor.MivaLorUtils;
import mivalor.BetaVersionInfo;
import app.dorreno.report.CharacterReporter;
import app.header.HeaderUtils;
import app.update.check.VersionCheckManager;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.constant.PluginConstants;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.DownloadDataExt;
import com.hihonor.downloadmodule.RefreshDownloadUrlParams;
import com.hihonor.downloadmodule.refreshurl.AppUrlRequest;
import app.update.model4.DeviceInfo;
import com.hihonor.downloadmodule.refreshurl.DownloadObject;
import com.hihonor.downloadmodule.task.NetDescInfo;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class TaskDownloadCallback extends IDownloadCallback.DefaultImpl {
    public static final String THIRD_APK_VERSION_KEY = "thirdApkVer";
    public static final String TRACE_ID_KEY = "traceId";
    public static final String UUID_KEY = "x-uuid";
    public static final String MARKET_PACKAGE_KEY = "market-package-name";

    /**
     * Batch that receives this item's results. Each callback serves exactly one item.
     */
    private CharacterDownloadBatch downloadBatch;
    private BetaVersionInfo item;
    /**
     * Request priority. 301 selects update type 2 and any other value 1, and it leads every
     * reported error detail.
     */
    private int downloadType;
    TaskDownloadCallback(CharacterDownloadBatch downloadBatch, BetaVersionInfo item, int downloadType) {
        this.downloadBatch = downloadBatch;
        this.item = item;
        this.downloadType = downloadType;
    }

    /**
     * Headers for the URL-refresh call, serialized to JSON. Each call makes a fresh random trace
     * id.
     */
    private String buildHeaders(String udid) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put(THIRD_APK_VERSION_KEY, ConfigUtils.getOucAppVersion());
        headerParams.put(TRACE_ID_KEY, UUID.randomUUID().toString());
        headerParams.put(UUID_KEY, udid);
        headerParams.put(MARKET_PACKAGE_KEY, "com.hihonor.ouc");
        return JsonUtils.toJson(headerParams);
    }

    /**
     * Request body naming this item's package, download URL and byte size, with the UDID as device
     * id.
     */
    private String buildRequestBody(String udid) {
        AppUrlRequest downloadRequest = new AppUrlRequest();
        downloadRequest.setUpdateType(getUpdateType());
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(udid);
        downloadRequest.setDeviceInfo(deviceInfo);
        DownloadObject downloadObject = new DownloadObject();
        downloadObject.setName(item.getPackageName());
        downloadObject.setPath(item.getDataDownloadUrl());
        downloadObject.setSize(item.getByteSize());
        downloadRequest.setDownloadObject(downloadObject);
        return JsonUtils.toJson(downloadRequest);
    }

    /**
     * Bundles the refresh endpoint from the GRS manager with the headers and body above, using
     * actionType "single".
     */
    private DownloadDataExt buildDownloadExt(String udid) {
        DownloadDataExt downloadDataExt = new DownloadDataExt();
        RefreshDownloadUrlParams refreshDownloadUrlParams = new RefreshDownloadUrlParams();
        refreshDownloadUrlParams.actionType = "single";
        refreshDownloadUrlParams.url = UpdateServiceHelper.getGrsManager().getRefreshUrl();
        refreshDownloadUrlParams.headerParam = buildHeaders(udid);
        refreshDownloadUrlParams.requestBody = buildRequestBody(udid);
        downloadDataExt.refreshDownloadUrlParams = refreshDownloadUrlParams;
        return downloadDataExt;
    }
    /**
     * Priority 301 yields 2 and priority 302 yields 1. Both the refresh body and DownloadData use
     * this value.
     */
    private int getUpdateType() {
        return downloadType != 301 ?
                1 :
                2;
    }

    @Override
    public void onProgress(String engineTag, int percent) throws RemoteException {
        // This stores byte size times percent: a 1,000-byte item at 40 gives 40,000, which is the
        // times-100 scale that updateProgress expects.
        long downloadSize = item.getByteSize() * percent;
        // The scaled value is also written to the download-size column for this app and version.
        ContentValues row = new ContentValues();
        row.put(PluginConstants.Columns.DOWNLOAD_SIZE.getValue(), downloadSize);
        CharacterDbHelper.updateByMainPackageAndVersion(item.getAppId(), row, item.getVersionId());
        downloadBatch.updateProgress(item.getVersionId(), downloadSize);
    }


    /**
     * Resets the item to status 0 and takes the code and message from the NetDescInfo JSON when it
     * parses to non-null, else -1 and download_fail. It reports error 14023, then lets the batch
     * decide how far the failure spreads.
     */
    @Override
    public void onDownloadFail(String downloadFailReason) throws RemoteException {
        LogUtil.logInfo("Character_OUC",
                "onDownloadFail: versionId = " + item.getVersionId() + " ,failReason = " + downloadFailReason);
        CharacterDbHelper.updateStatus(item, 0);
        int errorCode = -1;
        String errorReason = "download_fail";
        NetDescInfo descInfo = JsonUtils.fromJson(downloadFailReason, NetDescInfo.class);
        if (descInfo != null) {
            errorCode = descInfo.getErrorCode();
            errorReason = descInfo.getErrorMsg();
        }
        CharacterReporter.postMainPackageError(14023,
                downloadType + "|download fail" + "|" + errorCode + "|" + item.getPackageName() + "|" + item.getChannel(),
                item.getAppId());
        downloadBatch.onTaskFailed(item, errorCode, errorReason);
    }


    /**
     * Only records status 210; the batch is told nothing here.
     */
    @Override
    public void onItemDownloaded() throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onItemDownloadSuccess");
        CharacterDbHelper.updateStatus(item, 210);
    }

    /**
     * Pause code 2025 on an optimized channel becomes a throttling stop once the item is older
     * than 72 hours. Any other pause marks status 201, reports 14024 and pauses the whole batch.
     */
    @Override
    public void onDownloadPause(int reason, String pauseMessage) throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onDownloadPause: pauseCode = "
                + reason + " , pauseReason = " + pauseMessage);
        if (reason == 2025
                && DorreNoUtils.isOptimizedFileType(item.getChannel())) {
            // 72 hours is 259,200,000 ms. An item created 80 hours earlier (288,000,000 ms) takes
            // the throttling path, and one created 10 hours earlier falls through to the normal
            // pause. A negative create time always falls through.
            final long expireTimeMills = 72 * 60 * 60 * 1000L;
            long currentTime = System.currentTimeMillis();
            long createTime = item.getCreateTime();
            if (createTime >= 0 && currentTime - createTime > expireTimeMills) {
                CharacterReporter.postMainPackageError(14023,
                        downloadType + "|download failed" + "|" + reason + "|"
                                + pauseMessage + "|" + item.getPackageName(),
                        item.getAppId());
                downloadBatch.onThrottlingPaused(item, reason, pauseMessage);
                return;
            }
        }
        CharacterDbHelper.updateStatus(item, 201);
        CharacterReporter.postMainPackageError(14024,
                downloadType + "|download pause" + "|" + reason + "|" + item.getPackageName(),
                item.getAppId());
        downloadBatch.pauseTasks(item, reason, pauseMessage);
    }

    /**
     * Returns one entry for this item: URLs, checksum, size, target path, 10 retries and pausing
     * when Wi-Fi switches to mobile. A beta body and default headers are attached only when the
     * item carries a beta version and the body builds to non-null.
     */
    @Override
    public List<DownloadData> getDownloadList() throws RemoteException {
        DownloadData downloadData = new DownloadData();
        downloadData.setVersionId(item.getVersionId());
        downloadData.setDownloadUrl(item.getDataDownloadUrl());
        downloadData.setDispatchDownloadUrl(item.getDataDispatchDownloadUrl());
        downloadData.setDownloadType(this.getUpdateType());
        downloadData.setCheckSum(item.getHash());
        downloadData.setSize(item.getByteSize());
        downloadData.setFullfileName(DorreNoUtils.getDownloadStorePath(item));
        downloadData.setRetryCount(10);
        downloadData.setNeedWifiToMobilePaused(true);
        BlAdditionalInfo blAdditionalInfo = item.getBlAdditionalInfo();
        if (blAdditionalInfo != null) {
            VersionEntry version = blAdditionalInfo.getVersion();
            if (VersionCheckManager.isBetaVersion(version)) {
                JSONObject jsonObject = MivaLorUtils.buildMivaLorBody(
                        blAdditionalInfo.getBlVersionInfo(), item.getVersionId());
                if (jsonObject != null) {
                    downloadData.setBetaPostEntity(jsonObject.toString());
                    downloadData.setBetaBlHeader(new JSONObject(HeaderUtils.buildDefaultHeaders()).toString());
                }
            }
        }
        List<DownloadData> downloadDataList = new ArrayList<>();
        downloadDataList.add(downloadData);
        LogUtil.logInfo("Character_OUC",
                "onPreLoad: downloadDataList size: " + downloadDataList.size());
        return downloadDataList;
    }

    /**
     * Reports 14022, then is handled like a download failure with the fixed code -1 and reason
     * verify_fail.
     */
    @Override
    public void onVerifyFail(String downloadUrl, String fullFileName, String downloadHash)
            throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onVerifyFail: versionId = " + item.getVersionId());
        CharacterDbHelper.updateStatus(item, 0);
        CharacterReporter.postMainPackageError(14022,
                downloadType + "|verify fail|" + item.getPackageName(), item.getAppId());
        downloadBatch.onTaskFailed(item, -1, "verify_fail");
    }

    /**
     * Called as the item starts. It always marks status 200, returns URL-refresh data only when
     * the version name is "appmarket", and returns null otherwise.
     */
    @Override
    public @Nullable DownloadDataExt getDownloadInfo(String downloadUrl, String versionId) throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onItemDownloadStart: versionId = " + versionId);
        CharacterDbHelper.updateStatus(item, 200);
        if (!TextUtils.equals(item.getVersionName(), "appmarket")) {
            return null;
        }
        return buildDownloadExt(ConfigUtils.getUdid());
    }


    /**
     * Hands verification success to the batch, which marks status 212 and may end the batch.
     */
    @Override
    public void onVerifySuccess() throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onVerifySuccess: versionId = " + item.getVersionId());
        downloadBatch.onTaskVerified(item);
    }

    @Override
    public void onDownloadStart() throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onDownloadStart");
    }

    /**
     * Only resets status to 0; the batch already tracks cancels through cancelAllDownloads.
     */
    @Override
    public void onDownloadCancel() throws RemoteException {
        LogUtil.logInfo("Character_OUC", "onDownloadCancel");
        CharacterDbHelper.updateStatus(item, 0);
    }

    /**
     * Lets the batch count this task down toward its final 100 progress push.
     */
    @Override
    public void onDownloadSuccess() throws RemoteException {
        downloadBatch.onTaskFinished(item);
    }

}
