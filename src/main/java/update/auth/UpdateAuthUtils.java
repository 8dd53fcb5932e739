/*
 * Builds the auth request objects for update checks from stored device credentials. Both public
 * builders follow the same path. getUpdateAuthParams loads a JSON blob from preferences, or from
 * TallaVexNativeBridge when the cache is empty, and stores it. getValueFromJson then pulls
 * deviceId, updateToken and TokenHmac, and checkAuthData validates them. Finally a request is
 * filled and returned, with null returned at the first failed step. The blob cached under
 * update_auth_params is shared across calls until clearUpdateAuthParams empties it, and logged
 * credentials pass through the masking helpers first.
 */
package update.auth;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.pki.OemCertificateManager;
import app.update.auth.AuthToken;
import app.update.auth.DeviceIdRequest;
import app.update.auth.DeviceTokenRequest;
import app.update.auth.UpdateAuthRequest;
import app.update.auth.VersionEntry;
import app.update.model.DeviceInfo2;
import app.update.model.UpdateResponse;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.log.SensitiveDataMasker;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.PropertyUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAuthUtils {
    private static final String ERROR = "error";
    private static final int MASK_LENGTH = 4;

    /**
     * Checks run in the order deviceId, updateToken, tokenHmac and stop at the first empty one, so
     * only that one is logged. With skipOemCheck false, the current OEM info value for
     * SYSTEM_UPDATE_AUTH_TOKEN is passed to saveTokenHMacToOemInfo, and the check fails if that
     * write returns non-zero.
     */
    private static boolean checkAuthData(boolean skipOemCheck, String deviceId, String updateToken, String tokenHmac) {
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.logError("HnUpdateService", "checkAuthData->deviceId is null");
            return false;
        }
        if (TextUtils.isEmpty(updateToken)) {
            LogUtil.logError("HnUpdateService", "checkAuthData->updateToken is null");
            return false;
        }
        if (TextUtils.isEmpty(tokenHmac)) {
            LogUtil.logError("HnUpdateService", "checkAuthData->tokenHMac is null");
            return false;
        }
        // Unless skipped, the token stored in OEM info must be writable
        if (!skipOemCheck && !saveTokenHMacToOemInfo(PropertyUtils.readOemInfo("SYSTEM_UPDATE_AUTH_TOKEN"))) {
            LogUtil.logError("HnUpdateService", "checkAuthData->OEM_SYSTEM_UPDATE_AUTH_TOKEN oemInfo can not write");
            return false;
        }
        return true;
    }

    /**
     * Emptying update_auth_params makes the next getUpdateAuthParams call reload from
     * TallaVexNativeBridge; auth_response_list is emptied alongside it.
     */
    public static void clearUpdateAuthParams() {
        LogUtil.logInfo("HnUpdateService", "clearUpdateAuthParams clear cache update auth params");
        PreferenceUtils.putString2("update_auth_params", "");
        PreferenceUtils.putString2("auth_response_list", "");
    }

    /**
     * Used only for the debug log. Returns the literal "error" for empty or unparseable input;
     * otherwise it returns the JSON with its sensitive fields passed through SensitiveDataMasker.
     */
    private static String encryptAuthInfo(String authInfo) {
        if (TextUtils.isEmpty(authInfo)) {
            return "error";
        }
        try {
            JSONObject jsonObject = new JSONObject(authInfo);
            SensitiveDataMasker.encryptSensitiveFields(jsonObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "encryptAuthInfo JSONException");
            return "error";
        }
    }

    // Masks the last four characters of each '&'-separated part
    public static String encryptTokenHMac(String tokenHmac) {
        if (TextUtils.isEmpty(tokenHmac)) {
            return "error";
        }
        StringBuilder sb = new StringBuilder();
        // Each kept part is prefixed with "&", so "abcdef&ghijkl" yields "&ab****&gh****", and a
        // part of exactly four characters becomes "&****".
        for (String part : tokenHmac.split("&")) {
            int length = part.length();
            String masked = "";
            if (!TextUtils.isEmpty(part) && length >= MASK_LENGTH) {
                masked = "&" + part.substring(0, part.length() - MASK_LENGTH) + "****";
            }
            sb.append(masked);
        }
        LogUtil.logDebug("HnUpdateService", "encryptTokenHMac return:" + sb.toString());
        return sb.toString();
    }

    @Nullable
    public static AuthToken getBlUpdateAuthHttpParam(boolean skipOemCheck, List<String> versionIds, List<UpdateResponse> blVersions) {
        // An empty versionIds list is rejected, but an empty blVersions list passes; only a null
        // one is rejected.
        if (versionIds == null || versionIds.isEmpty()) {
            LogUtil.logWarn("HnUpdateService", "getBlUpdateAuthHttpParam->versionIds is null");
            return null;
        }
        if (blVersions == null) {
            LogUtil.logWarn("HnUpdateService", "getBlUpdateAuthHttpParam->blVersion is null");
            return null;
        }
        JSONObject updateAuthParams = getUpdateAuthParams();
        // A blob with no keys is treated like a missing one, since none of the three credentials
        // could be read from it.
        if (updateAuthParams == null || updateAuthParams.length() == 0) {
            LogUtil.logWarn("HnUpdateService", "getBlUpdateAuthHttpParam->jniParam is null");
            return null;
        }
        String deviceId = getValueFromJson(updateAuthParams, "deviceId");
        String updateToken = getValueFromJson(updateAuthParams, "updateToken");
        String tokenHmac = getValueFromJson(updateAuthParams, "TokenHmac");
        if (!checkAuthData(skipOemCheck, deviceId, updateToken, tokenHmac)) {
            LogUtil.logError("HnUpdateService", "getBlUpdateAuthHttpParam->jniParam check fail");
            return null;
        }
        LogUtil.logInfo("HnUpdateService", "getBlUpdateAuthHttpParam");
        UpdateAuthRequest updateAuthRequest = new UpdateAuthRequest();
        updateAuthRequest.setBlVersions(blVersions);
        DeviceInfo2 deviceInfo2 = new DeviceInfo2();
        // Two identifiers are sent: DeviceInfo2 carries the identifier from DeviceInfoUtils, while
        // the device token field carries deviceId from the stored params.
        deviceInfo2.setDeviceId(DeviceInfoUtils.getDeviceIdentifier());
        updateAuthRequest.setDeviceInfo(deviceInfo2);
        updateAuthRequest.setTokenHmac(tokenHmac);
        updateAuthRequest.setDeviceToken(deviceId);
        updateAuthRequest.setUpdateToken(updateToken);
        updateAuthRequest.setVersionIdList(versionIds);
        // The version code flag is true exactly when DeviceInfoUtils reports a non-empty UDID,
        // which matches the branch choice in getUpdateAuthHttpParam.
        updateAuthRequest.setVersionCode(!TextUtils.isEmpty(DeviceInfoUtils.getUdid()));
        updateAuthRequest.setKeyAndCertificate(OemCertificateManager.getInstance().getCertChain());
        return updateAuthRequest;
    }

    @Nullable
    public static AuthToken getUpdateAuthHttpParam(boolean skipOemCheck, List<VersionEntry> versionList) {
        if (versionList == null || versionList.size() == 0) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthHttpParam->versionIds is null");
            return null;
        }
        JSONObject updateAuthParams = getUpdateAuthParams();
        if (updateAuthParams == null || updateAuthParams.length() == 0) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthHttpParam->jniParam is null");
            return null;
        }
        String deviceId = getValueFromJson(updateAuthParams, "deviceId");
        String updateToken = getValueFromJson(updateAuthParams, "updateToken");
        String tokenHmac = getValueFromJson(updateAuthParams, "TokenHmac");
        if (!checkAuthData(skipOemCheck, deviceId, updateToken, tokenHmac)) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthHttpParam->jniParam check fail");
            return null;
        }
        LogUtil.logInfo("HnUpdateService", "getUpdateAuthHttpParam");
        boolean hasUdid = !TextUtils.isEmpty(DeviceInfoUtils.getUdid());
        // An absent device key yields an empty vendor string rather than null.
        String vendor = (String) DeviceInfoUtils.getDeviceKeyOptional().orElse("");
        AuthToken authToken;
        // With a UDID, a DeviceTokenRequest gets the stored deviceId as its device token and the
        // DeviceInfoUtils identifier as its deviceId. Without one, a DeviceIdRequest gets the raw
        // IMEI, and the stored deviceId as its deviceId.
        if (hasUdid) {
            DeviceTokenRequest deviceTokenRequest = new DeviceTokenRequest();
            authToken = deviceTokenRequest;
            deviceTokenRequest.setDeviceToken(deviceId);
            deviceTokenRequest.setDeviceId(DeviceInfoUtils.getDeviceIdentifier());
            deviceTokenRequest.setVendor(vendor);
            deviceTokenRequest.setVersionList(versionList);
        } else {
            DeviceIdRequest deviceIdRequest = new DeviceIdRequest();
            authToken = deviceIdRequest;
            deviceIdRequest.setImei(DeviceInfoUtils.getRawImei());
            deviceIdRequest.setDeviceId(deviceId);
            deviceIdRequest.setVendor(vendor);
            deviceIdRequest.setVersionList(versionList);
        }
        // Fields common to both request kinds are set through the AuthToken supertype after the
        // branch.
        authToken.setVersionCode(hasUdid);
        authToken.setUpdateToken(updateToken);
        authToken.setTokenHmac(tokenHmac);
        return authToken;
    }

    @Nullable
    private static JSONObject getUpdateAuthParams() {
        LogUtil.logInfo("HnUpdateService", "getUpdateAuthParams");
        String params = PreferenceUtils.getString("update_auth_params", "");
        if (TextUtils.isEmpty(params)) {
            LogUtil.logInfo("HnUpdateService", "getUpdateAuthParams jni");
            params = TallaVexNativeBridge.loadUpdateAuthParams();
            PreferenceUtils.putString2("update_auth_params", params);
        }
        LogUtil.logDebug("HnUpdateService", "getUpdateAuthParams is " + encryptAuthInfo(params));
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthParams JSONException");
            return null;
        }
    }

    @Nullable
    private static String getValueFromJson(JSONObject jsonObject, String key) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            }
            return null;
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "getValueFromJson Exception");
            return null;
        }
    }

    /**
     * Case-sensitive match against "resource"; a null type returns false.
     */
    public static boolean isResource(String type) {
        return TextUtils.equals(type, "resource");
    }

    /**
     * A return of 0 from PropertyUtils.writeOemInfo is treated as success and any other code as
     * failure; the token is masked with SensitiveDataMasker.encryptToken before it is logged.
     */
    public static boolean saveTokenHMacToOemInfo(String tokenHmac) {
        int writeResult = PropertyUtils.writeOemInfo("SYSTEM_UPDATE_AUTH_TOKEN", tokenHmac);
        LogUtil.logDebug("HnUpdateService", "saveTokenHMacToOemInfo->oemInfoWriteResult=" + writeResult + ", tokenHMac = " + SensitiveDataMasker.encryptToken(tokenHmac));
        if (writeResult != 0) {
            LogUtil.logError("HnUpdateService", "saveTokenHMacToOemInfo->oemInfo write failed");
            return false;
        }
        return true;
    }
}
