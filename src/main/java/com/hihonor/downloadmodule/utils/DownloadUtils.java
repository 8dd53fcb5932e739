/*
 * Builds the fragment list for a download, gives per-request headers, picks a replacement request
 * url and locates local upgrade test files. getDownloadInfos prefers fragments stored through
 * TaskDownloadDao and keeps only those not marked SUCCESS, or else makes one fragment from the
 * DownloadData. getNewRequestUrl returns null to keep the current url, or an https form of the
 * download url, where toHttpsUrl may swap the host for a reserve host found by version id in a
 * JSON map kept in preferences. Default headers are built once into a static field, and each call
 * gets a copy with a fresh request id.
 */
package com.hihonor.downloadmodule.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.downloadmodule.Constants;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;
import com.hihonor.downloadmodule.db.TaskDownloadDao;

import app.header.HeaderUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Helpers for download requests, download urls and local upgrade files.
 */
public class DownloadUtils {

    /**
     * The bytes range pattern
     * #eg: bytes=65564-3257959
     * #eg: bytes=3257960-
     */
    public static final Pattern BYTES_RANGE_PATTERN = Pattern.compile(DownloadUtils.BYTES_RANGE_REGEX);

    /**
     * the regex for bytes range part in http request header.
     */
    public static final String BYTES_RANGE_REGEX = "bytes=(\\d+)-(\\d+)?";

    /**
     * toHttpsUrl tests this prefix together with HTTP_PREFIX, because an https url also starts
     * with "http".
     */
    private static final String HTTPS_PREFIX = "https";

    /**
     *  http url prefix
     */
    private static final String HTTP_PREFIX = "http";

    /**
     * A relative path with a trailing slash, so the resolved file name is appended to it directly.
     */
    private static final String LOCAL_UPGRADE_DIR = "sdcard/localupgradetest/";

    /**
     * Preference key for a JSON object that maps version id to a reserve host, read by
     * getReserveUrl.
     */
    private static final String RESERVE_URL_MAP_KEY = "RESERVE_URL_MAP";

    /**
     * Filled on the first getRequestHeaders call and reused after that; callers only ever get
     * copies of it.
     */
    private static Map<String, String> cachedHeaders;

    private DownloadUtils() {

    }

    /**
     * 判断自定义的升级包可执行文件是否存在。
     *
     * @param fullfileName fullfileName
     * @return boolean isLocalUpgradeFileExists
     */
    public static boolean isLocalUpgradeFileExists(String fullfileName) {
        // Uses the same path that getLocalUpgradeFile builds, so both methods agree on where the
        // file lives.
        File file = getLocalUpgradeFile(fullfileName);
        boolean fileLocalExists = file.exists();
        LogUtil.logInfo("HnUpdateService", "existsLocalUpgradeFile:file = " + file.getPath()
            + " , fileLocalExists " + fileLocalExists);
        return fileLocalExists;
    }

    /**
     * 创建一个定长任务对象.
     *
     * @param downloadedSize   downloadedSize
     * @param downloadData     downloadData
     * @return List
     */
    private static List<DownloadDataInfo> createDownloadInfo(long downloadedSize, DownloadData downloadData) {
        // One fragment covers the whole package, from downloadedSize up to the package size, and
        // copies the urls, beta data, retry count and type from downloadData.
        List<DownloadDataInfo> downloadDataInfoList = new ArrayList<>();
        DownloadDataInfo download = new DownloadDataInfo();
        download.setDownloadedSize(downloadedSize);
        download.setDownloadEnd(downloadData.getSize());
        download.setDownloadUrl(downloadData.getDownloadUrl());
        download.setSpareDownloadUrl(downloadData.getSpareDownloadUrl());
        download.setBetaBlHeader(downloadData.getBetaBlHeader());
        download.setBetaPostEntity(downloadData.getBetaPostEntity());
        download.setFullfileName(downloadData.getFullfileName());
        download.setNeedWifiToMobilePaused(downloadData.isNeedWifiToMobilePaused());
        download.setVersionId(downloadData.getVersionId());
        download.setRetryCount(downloadData.getRetryCount());
        download.setDownloadType(downloadData.getDownloadType());
        download.setDispatchDownloadUrl(downloadData.getDispatchDownloadUrl());
        download.setChunkIndex(downloadData.getVersionId());
        downloadDataInfoList.add(download);
        return downloadDataInfoList;
    }

    /**
     * getDownloadInfos.
     *
     * @param downloadedSize   downloadedSize
     * @param downloadData     downloadData
     * @return list
     */
    public static List<DownloadDataInfo> getDownloadInfos(long downloadedSize, DownloadData downloadData) {
        // Stored fragments win over downloadedSize. If every stored fragment succeeded, the result
        // is an empty list rather than a new fragment.
        List<DownloadDataInfo> downloadInfoList = TaskDownloadDao.queryDownloadFragments(downloadData);
        if (SystemInfoUtils.isListNotEmpty(downloadInfoList)) {
            return filterUnfinished(downloadInfoList);
        }
        return createDownloadInfo(downloadedSize, downloadData);
    }

    /**
     * Returns a copy of the default request headers with a fresh "x-requestId" entry.
     *
     * @return the request headers.
     */
    public static Map<String, String> getRequestHeaders() {
        // Lazy build on the first call; later calls reuse the cached map.
        if (cachedHeaders == null) {
            cachedHeaders = HeaderUtils.buildDefaultHeaders();
        }
        // Copying keeps the per-call x-requestId out of the cached map, so every caller gets its
        // own random id.
        Map<String, String> copiedHeaders = new HashMap<>(cachedHeaders);
        copiedHeaders.put("x-requestId", UUID.randomUUID().toString());
        return copiedHeaders;
    }

    private static List<DownloadDataInfo> filterUnfinished(List<DownloadDataInfo> list) {
        // Keeps the stored order and drops only fragments whose status equals SUCCESS.
        return list.stream().filter(DownloadUtils::isUnfinished).collect(Collectors.toList());
    }

    /**
     * getNewRequestUrl.
     *
     * @param info DownloadInfo
     * @param autoDownloadSupported if support auto download
     * @return the url string.
     */
    @Nullable
    public static String getNewRequestUrl(DownloadDataInfo info, boolean autoDownloadSupported) {
        // A null result tells the caller to keep its current url.
        if (info == null) {
            return null;
        }
        String downloadUrl = info.getDownloadUrl();
        String spareDownloadUrl = info.getSpareDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        // When auto download is supported, no switch is offered, whatever the urls are.
        if (autoDownloadSupported) {
            LogUtil.logInfo("HnUpdateService", "getNewRequestUrl: isCurrentPlmnSupportAutoDownload = true , "
                    + "newUrl = " + downloadUrl);
            return null;
        }
        if (isNeedChangeUrl(info)) {
            String httpsURL = toHttpsUrl(info, true);
            LogUtil.logInfo("HnUpdateService", "getNewRequestUrl: Original Http URL, switch to https url ret is "
                    + httpsURL);
            return httpsURL;
        }
        // Beta downloads keep the original host. Null is returned when the https form already
        // equals the download or spare url.
        if (!TextUtils.isEmpty(info.getBetaPostEntity())) {
            String httpsURL = toHttpsUrl(info, false);
            if (TextUtils.equals(downloadUrl, httpsURL) || TextUtils.equals(spareDownloadUrl, httpsURL)) {
                return null;
            }
            return httpsURL;
        } else {
            String httpsURL = toHttpsUrl(info, true);
            // With a spare url already set, nothing changes; otherwise the host-swapped https form
            // is returned.
            if (!TextUtils.isEmpty(spareDownloadUrl)) {
                return null;
            }
            return httpsURL;
        }
    }

    private static String toHttpsUrl(DownloadDataInfo info, boolean hostReplaceFlag) {
        String downloadUrl = info.getDownloadUrl();
        String versionId = info.getVersionId();
        LogUtil.logDebug("HnUpdateService", "getHttpsURL: hostReplaceFlag is " + hostReplaceFlag
                + "; http is " + downloadUrl + "; versionId " + versionId);
        // A null or non-http url, or one already https, is returned unchanged.
        if (downloadUrl == null || !downloadUrl.startsWith(HTTP_PREFIX) || downloadUrl.startsWith(HTTPS_PREFIX)) {
            LogUtil.logDebug("HnUpdateService", "getHttpsURL:  https is " + downloadUrl);
            return downloadUrl;
        }
        downloadUrl = downloadUrl.replaceFirst(HTTP_PREFIX, HTTPS_PREFIX)
                .replaceFirst(":[0-9]+/", "/");
        // No reserve host for this version means the host is left as it is.
        String spareDownloadUrl = getReserveUrl(versionId);
        if (TextUtils.isEmpty(spareDownloadUrl)) {
            return downloadUrl;
        }
        LogUtil.logDebug("HnUpdateService", "getHttpsURL: spareDownloadUrl is " + spareDownloadUrl);
        // The reserve host exists but is not applied when hostReplaceFlag is false.
        if (!hostReplaceFlag) {
            LogUtil.logDebug("HnUpdateService", "getHttpsURL:  reserveUrl is empty or hostReplaceFlag is false");
            LogUtil.logDebug("HnUpdateService", "getHttpsURL:  https is " + downloadUrl);
            return downloadUrl;
        }
        try {
            URI uri = new URI(downloadUrl);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return downloadUrl;
            }
            // String.replace swaps every occurrence of the host text in the whole url, not only
            // the authority part.
            downloadUrl = downloadUrl.replace(host, spareDownloadUrl);
            LogUtil.logDebug("HnUpdateService", "getHttpsURL:  host is " + host);
        } catch (URISyntaxException e) {
            LogUtil.logError("HnUpdateService", "getHttpsURL:  exception is " + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError("HnUpdateService", "getHttpsURL:  exception");
        }
        LogUtil.logDebug("HnUpdateService", "getHttpsURL:  https is " + downloadUrl);
        return downloadUrl;
    }

    @Nullable
    private static String getReserveUrl(String versionId) {
        // An empty default is used when no map was saved; null is returned when parsing yields no
        // map.
        String jsonString = PreferenceUtils.getString(RESERVE_URL_MAP_KEY, "");
        LogUtil.logDebug("HnUpdateService", "getReserveUrl: reserveUrls = " + jsonString);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> mapUrl = JsonUtils.fromJsonType(jsonString, type);
        if (mapUrl == null) {
            return null;
        }
        return mapUrl.get(versionId);
    }

    public static boolean isAllowedLocalPriorityDownload() {
        // Defaults to false when the preference was never set.
        boolean isAllowedDownload = PreferenceUtils.getBoolean("Is_allowed_local_priority_download", false);
        LogUtil.logInfo("HnUpdateService", "isAllowedLocalPriorityDownload: " + isAllowedDownload);
        return isAllowedDownload;
    }

    private static boolean isHttpsUrl(String url) {
        // A null url counts as not https.
        boolean result = url != null && url.startsWith(HTTPS_PREFIX);
        LogUtil.logDebug("HnUpdateService", "isHttpsURL: return " + result);
        return result;
    }

    private static boolean isNeedChangeUrl(DownloadDataInfo info) {
        // Starts as true, so a null info is treated as needing a url change.
        boolean result = true;
        if (info != null) {
            String newRequestUrl = info.getSpareDownloadUrl();
            LogUtil.logInfo("DownloadTask", "isNeedChangeUrl: newRequestUrl 1 , "
                    + "url =" + newRequestUrl);
            // The spare url, when set, is taken as the url in use; otherwise the download url is.
            if (TextUtils.isEmpty(newRequestUrl)) {
                newRequestUrl = info.getDownloadUrl();
            }
            LogUtil.logInfo("DownloadTask", "isNeedChangeUrl: newRequestUrl , "
                    + "url =" + newRequestUrl);
            // A non-https url skips this block, so the result stays true.
            if (isHttpsUrl(newRequestUrl)) {
                String originalHttpsUrl = toHttpsUrl(info, true);
                LogUtil.logInfo("DownloadTask", "isNeedChangeUrl: newRequestUrl , "
                        + "originalHttpsUrl =" + originalHttpsUrl);
                if (newRequestUrl.equals(originalHttpsUrl)) {
                    //原始下载地址是https,无需切换
                    result = false;
                }
            }
        }
        return result;
    }

    private static boolean isUnfinished(DownloadDataInfo item) {
        // Any status other than SUCCESS counts as unfinished.
        return item.getDownloadStatus() != Constants.DownloadStatus.SUCCESS.getValue();
    }

    /**
     * 获取自定义升级包文件路径.
     *
     * @param fullfileName fullfileName
     * @return File
     */
    public static File getLocalUpgradeFile(String fullfileName) {
        // The vendor-resolved file name is appended directly after LOCAL_UPGRADE_DIR.
        String localUpgradePath = LOCAL_UPGRADE_DIR + VendorFileUtils.resolveFileName(fullfileName, null);
        return new File(localUpgradePath);
    }
}
