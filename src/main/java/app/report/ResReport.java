/*
 * Builds an ordered map of device, version and resource fields for a resource event and hands it
 * to the status report manager under the "resEvent" category. reportStatus fills the base fields
 * first. When fileInfo is null it stops without reporting; otherwise it adds event-specific fields
 * and sends the map. The two extract helpers split the local version id and fall back to an empty
 * string when its format does not match.
 */
package app.report;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorCota;

import java.util.LinkedHashMap;
import java.util.Optional;

import app.version3.VersionDetail;

public class ResReport {
    public static void reportStatus(VersionDetail fileInfo, String eventName,
        String errorCode) {
        // LinkedHashMap keeps the fields in the order they are put, so the report lists them in
        // that order.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        fillBaseInfo(data, eventName, fileInfo);
        // fillBaseInfo returns the map unchanged for a null fileInfo, and this check then stops
        // before anything is sent.
        if (fileInfo == null) {
            LogUtil.logError("RES_OUC", "doStatusReport fileInfo is null!");
            return;
        }
        addReason(fileInfo, data, eventName, errorCode);
        StatusReportManager.getInstance().doReport("resEvent", eventName, data);
    }

    private static LinkedHashMap<String, String> fillBaseInfo(LinkedHashMap<String, String> data,
        String eventName, VersionDetail fileInfo) {
        if (fileInfo == null) {
            return data;
        }
        String baseInfo = DeviceInfoUtils.getBaseVersion();
        String custInfo = DeviceInfoUtils.getCustVersion();
        String phoneInfo = DeviceInfoUtils.getPreloadVersion();
        data.put("baseVersion", baseInfo);
        data.put("custVersion", custInfo);
        data.put("preloadVersion", phoneInfo);
        data.put("romJointVersion",
            DeviceInfoUtils.jointVersion(baseInfo, custInfo, phoneInfo));
        Optional<String> vendorCountry = DeviceInfoUtils.getCustomKeyOptional();
        data.put("platformVersion",
            HnUpdateUtils.getVersionNumber());
        // An absent custom key is reported as an empty string rather than left out.
        data.put("vendorCountry", vendorCountry.orElse(""));
        data.put("deviceModel",
            DeviceInfoUtils.getDeviceName());
        data.put("vnKey", VendorCota.getCardIds());
        data.put("plmn", DeviceInfoUtils.getSafeImsi());
        data.put("boardID", DeviceInfoUtils.getBoardId(true));
        data.put("deviceId",
            DeviceInfoUtils.getDeviceIdentifier());
        data.put("udid", DeviceInfoUtils.getUdid());
        data.put("happenTime",
            SystemInfoUtils.getCurrentTimeString());

        String itemId = fileInfo.getItemId();
        // Example: itemId "a_b_c" splits into three parts, giving resType "a" and resBranch "b".
        // Any other part count adds neither key.
        if (!TextUtils.isEmpty(itemId)) {
            String[] sItemId = itemId.split("_");
            if (sItemId.length == 3) {
                data.put("resType", sItemId[0]);
                data.put("resBranch", sItemId[1]);
            }
        }
        data.put("resPresetDir", "");
        data.put("deviceResVersion",
            extractDeviceResVersion(fileInfo.getLocalVersionId()));
        data.put("newResVersion",
            extractNewResVersion(fileInfo.getLocalVersionId()));

        data.put("versionId", fileInfo.getVersionId());
        data.put("compatibleVersion", "");
        data.put("vendorCota", VendorCota.getVendorCota());
        data.put("callProcessName", "com.hihonor.ouc");
        return data;
    }

    private static LinkedHashMap<String, String> addReason(VersionDetail fileInfo,
        LinkedHashMap<String, String> data, String eventName, String errorCode) {
        // eventName must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (eventName) {
            case ReportKeys.DOWNLOAD_TEMP_HIGH:
                // Only the DOWNLOAD_TEMP_HIGH event carries errorCode, under "reason". Every other
                // event ignores it.
                data.put("reason", errorCode);
                break;
            default:
                break;
        }
        return data;
    }

    // Returns the word after the space in the part before "_", or "" if the format does not match.
    private static String extractDeviceResVersion(String localVersionId) {
        if (TextUtils.isEmpty(localVersionId)) {
            return "";
        }
        // Example: "X 1.0_2.0" splits into "X 1.0" and "2.0". The first part then splits on the
        // space into "X" and "1.0", so "1.0" is returned. An id with no underscore, or with more
        // than one, gives a part count other than two and returns "".
        String[] localVersionStr = localVersionId.split("_");
        if (localVersionStr.length != 2) {
            return "";
        }
        if (TextUtils.isEmpty(localVersionStr[0])) {
            return "";
        }
        String[] localResVersionStr = localVersionStr[0].split(" ");
        if (localResVersionStr.length != 2) {
            return "";
        }
        return localResVersionStr[1];
    }

    // Returns the part after "_", or "" if the format does not match.
    private static String extractNewResVersion(String localVersionId) {
        if (TextUtils.isEmpty(localVersionId)) {
            return "";
        }
        // For "X 1.0_2.0" this returns "2.0". "abc_" yields a single part because split drops
        // trailing empty strings, so it returns "".
        String[] localVersionStr = localVersionId.split("_");
        if (localVersionStr.length != 2) {
            return "";
        }
        return localVersionStr[1];
    }

    public static final class ReportKeys {
        public static final String DOWNLOAD_TEMP_HIGH = "resDownloadTempHigh";
    }
}
