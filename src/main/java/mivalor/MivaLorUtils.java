/*
 * Decides whether a version entry is a beta upgrade and builds the JSON body for a beta upgrade
 * request. The body is a DeviceAuthInfo carrying the certificate chain, the device info and a
 * one-element list of UpdateResponse. That response wraps the given BlVersionInfo and a single
 * UpdatePackage holding the version ID, and the whole object is serialized to JSON and parsed back
 * into a JSONObject.
 */
package mivalor;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import app.pki.OemCertificateManager;

import app.update.model.BlVersionInfo;
import app.update.model.UpdatePackage;
import app.update.model.UpdateResponse;

import app.update.model2.DeviceAuthInfo;
import app.update.model2.UpdateRequestFactory;
import app.update.model2.VersionEntry;

public class MivaLorUtils {

    /**
     * 升级状态，含beta包
     */
    public static final class UpgradeStatus {
        /**
         * 非beta包
         */
        public static final int STATUS_NEW = 1;

        /**
         * beta包
         */
        public static final int STATUS_BETA = 2;
    }

    /**
     * 判断是否为Beta升级模块
     *
     * @param checkResult 检查结果
     * @return 是：true 否：false
     */
    public static boolean isMivaLorStatus(VersionEntry checkResult) {
        if (checkResult == null) {
            return false;
        }
        // Only storage type 2 (STATUS_BETA) counts. Type 1, any other value and a null entry all
        // give false.
        return checkResult.getStorageType() == UpgradeStatus.STATUS_BETA;
    }
    /**
     * 构建Beta升级请求 body
     *
     * @param entry  BlVersionInfo
     * @param itemId 版本ID
     * @return Beta升级请求 body，参数无效或解析失败时为 null
     */
    @Nullable
    public static JSONObject buildMivaLorBody(BlVersionInfo entry, String itemId) {
        LogUtil.logDebug("HnUpdateService", "getBlMivaLorPostBodyInfo");
        if (entry == null || TextUtils.isEmpty(itemId)) {
            LogUtil.logError("HnUpdateService", "blVersionInfo is null or versionId is null");
            return null;
        }
        DeviceAuthInfo deviceInfo = new DeviceAuthInfo();
        deviceInfo.setAttestation(OemCertificateManager.getInstance().getCertChain());
        deviceInfo.setDeviceInfo(UpdateRequestFactory.buildDeviceInfo());
        ArrayList<UpdateResponse> blVersions = new ArrayList<>();
        deviceInfo.setBlVersions(blVersions);
        UpdateResponse updateResponse = new UpdateResponse();
        updateResponse.setVersionInfo(entry);
        blVersions.add(updateResponse);
        UpdatePackage statusInfo = new UpdatePackage();
        statusInfo.setVersionId(itemId);
        // Collections.singletonList fixes the package list at exactly one element.
        updateResponse.setUpdatePackages(Collections.singletonList(statusInfo));
        JSONObject postBodyInfo;
        try {
            // A JSON parse failure is logged and gives null, the same result as invalid input, so
            // callers must check for null.
            postBodyInfo = new JSONObject(JsonUtils.toJson(deviceInfo));
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "getBlMivaLorPostBodyInfo,JSONException " + e.getMessage());
            postBodyInfo = null;
        }
        return postBodyInfo;
    }
}
