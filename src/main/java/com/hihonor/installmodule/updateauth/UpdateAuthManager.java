/*
 * Authenticates update version lists against a cloud endpoint, caches the signed replies, and
 * later checks a package's listed versions against that cache. authenticate retries executeAuth,
 * which clears the cached entry for the token's version list and posts the token JSON. It then
 * reads the per-version statuses from the base64 data segment of the "data=...&sign..." reply and,
 * on success, checks the reply's updateToken against the one sent. Only after that does it cache
 * the reply and, for non-resource types, write it to each path and store the TokenHmac through
 * UpdateAuthUtils. The cache is one JSON map from auth type to AuthResponse lists, kept under the
 * "auth_response_list" preference and rewritten whole on each change.
 */
package com.hihonor.installmodule.updateauth;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.report.monitor.AuthenticationErrorMonitor;
import com.hihonor.basemodule.utils.EncryptUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.RetryUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.installmodule.updateauth.utils.AuthErrorCode;

import app.header.HeaderUtils;
import app.update3.ZipHelper;
import app.update.auth.AuthResponse;
import app.update.auth.AuthState;
import app.update.auth.AuthToken;
import app.update.auth.AuthTokenInfo;
import app.update.auth.UpdateAuthRequest;
import ouc.update.UpdateServiceHelper;
import update.auth.UpdateAuthUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权管理类,负责管理鉴权操作
 *
 */
public class UpdateAuthManager {
    /**
     * Gson type for the cache map from an auth type to its AuthResponse list; every read and write
     * of "auth_response_list" in this class decodes or encodes through it.
     */
    private static final TypeToken<Map<String, List<AuthResponse>>> AUTH_RESPONSE_LIST_TYPE =
        new TypeToken<Map<String, List<AuthResponse>>>() {
        };
    /**
     * Gson type used by parseTokenInfo to decode the versionIdList string in the token JSON into a
     * list of ids.
     */
    private static final TypeToken<List<String>> VERSION_ID_LIST_TYPE = new TypeToken<List<String>>() {
    };

    private static final String VERSION_FILE_NAME = "VERSION.mbn";

    /**
     * Together with SIGN_SEPARATOR this frames the base64 payload of a reply shaped
     * "data=<base64>&sign...": getTokenFromSign takes the text between the end of this prefix and
     * the first "&sign".
     */
    private static final String DATA_PREFIX = "data=";
    private static final String SIGN_SEPARATOR = "&sign";

    /**
     * 鉴权方法
     *
     * @param authState 鉴权模块向外提供的状态信息，包括token等
     * @return 返回业务错误码
     */
    public AuthErrorCode authenticate(AuthState authState) {
        // The network check comes first, so an offline device gets SERVER_AUTH_NON_NET even when
        // authState is null.
        if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            return AuthErrorCode.SERVER_AUTH_NON_NET;
        }
        if (authState == null) {
            return AuthErrorCode.SERVER_AUTH_SYS_ERROR;
        }
        // The number of versions in the state doubles as the retry count handed to authWithRetry;
        // how a zero count is treated is decided inside RetryUtils.
        int retryCount = authState.getVersionCount();
        return authWithRetry(authState, retryCount);
    }

    /**
     * 校验升级包中的版本号是否均已鉴权成功，通过解包升级包获取版本号
     *
     * @param packagePath 升级包路径
     * @param authType    资源版本和应用版本鉴权的类型
     * @return 返回校验结果
     */
    public boolean verifyVersion(String packagePath, String authType) {
        LogUtil.logInfo("HnUpdateService", "verify version");
        // A package that cannot be opened fails verification; from here on every return releases
        // the helper first.
        ZipHelper zipHelper = ZipHelper.open(packagePath).orElse(null);
        if (zipHelper == null) {
            return false;
        }

        if (!zipHelper.hasFile(VERSION_FILE_NAME)) {
            LogUtil.logWarn("HnUpdateService", "verify version, not found VERSION.mbn");
            zipHelper.release();
            // A package without VERSION.mbn lists nothing to check, so it passes.
            return true;
        }

        String entryContent = zipHelper.getEntryContent(VERSION_FILE_NAME);
        List<String> versions = parsePackageVersions(entryContent)
            .orElse(null);
        // A VERSION.mbn that is empty or holds only blank pieces fails, unlike a missing file,
        // which passes above.
        if (versions == null || versions.size() == 0) {
            LogUtil.logWarn("HnUpdateService", "verify version, package versions is empty");
            zipHelper.release();
            return false;
        }

        UpdateAuthManager updateAuthManager = new UpdateAuthManager();
        boolean isVerify = updateAuthManager.verifyVersionNumber(authType, versions);
        LogUtil.logInfo("HnUpdateService", "verify version end, isVerify: " + isVerify);

        zipHelper.release();
        return isVerify;
    }

    /**
     * 解析VERSION.mbn中的版本号，将其中的多个版本号解析为列表
     *
     * @param fileContent VERSION.mbn的内容
     * @return 返回解析得到的版本号列表
     */
    private Optional<List<String>> parsePackageVersions(String fileContent) {
        LogUtil.logInfo("HnUpdateService", "getPackageVersions content: " + fileContent);
        if (TextUtils.isEmpty(fileContent)) {
            return Optional.empty();
        }

        List<String> versionList = new ArrayList<>();
        // The pattern is the two-character sequence newline then carriage return, so "A\n\rB"
        // gives "A" and "B"; each piece then goes through removeLineBreaks, and pieces left empty
        // are dropped.
        String[] versions = fileContent.split("\\n\\r");
        for (String itemVersion : versions) {
            String itemVersionTmp = StringUtils.removeLineBreaks(itemVersion);
            if (!TextUtils.isEmpty(itemVersionTmp)) {
                versionList.add(itemVersionTmp);
            }
        }
        return Optional.of(versionList);
    }

    /**
     * 使用缓存的鉴权信息进行校验
     *
     * @param authType    资源版本或者应用版本鉴权
     * @param versionList 待校验的版本列表
     * @return 返回校验结果
     */
    public boolean verifyVersionNumber(String authType, List<String> versionList) {
        // A null list fails, but an empty list passes once the cache for the type is non-empty,
        // because the check loop below then has nothing to reject.
        if (TextUtils.isEmpty(authType) || versionList == null) {
            return false;
        }
        LogUtil.logInfo("HnUpdateService", "verifyVersionNumber authType: " + authType);
        List<AuthResponse> authCache = getAuthResponses(authType);
        if (authCache == null || authCache.size() == 0) {
            LogUtil.logWarn("HnUpdateService", "verifyVersionNumber authCache is empty");
            return false;
        }

        // Approved versions from every cached reply of this type are pooled, so a version approved
        // in any one reply counts. For example, cached replies approving [A] and [B] let the list
        // [A, B] pass, while [A, C] fails on C.
        List<String> authSuccessVersions = new ArrayList<>();
        for (AuthResponse authResponse : authCache) {
            // Each cached reply is decoded the same way as a fresh one: its base64 data segment is
            // extracted, and entries with status 0 in approvedVersionList contribute their
            // versionNumber.
            String updateAuthData = getUpdateAuthData(authResponse.getResponse());
            Optional<List<String>> optionalNumbers = getAuthSuccessfulVersions(updateAuthData);
            optionalNumbers.ifPresent(authSuccessVersions::addAll);
        }
        // 校验每个版本号的鉴权结果
        for (String version : versionList) {
            if (!authSuccessVersions.contains(version)) {
                LogUtil.logWarn("HnUpdateService", "verifyVersionNumber error, version: "
                    + version + ",auth success versions:" + authSuccessVersions);
                return false;
            }
        }
        return true;
    }

    /**
     * 鉴权接口
     *
     * @param authState 鉴权参数实体类
     * @return 返回鉴权结果，成功，失败
     */
    private AuthErrorCode doAuth(AuthState authState) {
        return executeAuth(authState);
    }

    /**
     * 带有重试机制的鉴权
     *
     * @param authState  鉴权参数
     * @param retryCount 需要重试的次数
     * @return 鉴权结果
     */
    private AuthErrorCode authWithRetry(AuthState authState, int retryCount) {
        // doAuth is the attempt, isAuthSuccess the stop condition and retryCount the count passed
        // to RetryUtils.retryUntil; the code returned is whatever that helper hands back.
        return RetryUtils.retryUntil(() -> doAuth(authState), UpdateAuthManager::isAuthSuccess, retryCount);
    }

    /**
     * 校验结果是否无需重试
     *
     * @param errorCode 返回参数错误码
     * @return 鉴权成功或云侧明确鉴权失败时返回true，否则返回false
     */
    private static boolean isAuthSuccess(AuthErrorCode errorCode) {
        // SERVER_AUTH_FAIL also stops retries because it is a definite answer from the cloud
        // (status 1 or 2 in getUpdateAuthStatus); request, parameter, system and save errors do
        // not satisfy this check.
        return errorCode == AuthErrorCode.SUCCESS || errorCode == AuthErrorCode.SERVER_AUTH_FAIL;
    }

    /**
     * 执行云侧鉴权
     *
     * @param authState 鉴权参数实体类
     * @return 返回鉴权结果，成功，失败
     */
    private AuthErrorCode executeAuth(AuthState authState) {
        // A state without a token fails as a parameter error before the cache or the network is
        // touched.
        AuthToken authToken = Optional.ofNullable(authState).map(AuthState::getToken).orElse(null);
        if (authToken == null) {
            reportAuthError("", 0);
            return AuthErrorCode.SERVER_AUTH_PARAM_ERROR;
        }
        // The device id from the state serves as the auth type: it keys the response cache, is
        // tested by UpdateAuthUtils.isResource and goes into each report.
        String authType = authState.getDeviceId();

        // token对应的versionIdList序列化，作为鉴权map存储源数据的key
        String versionIdList = getVersionIdsString(authToken);
        // The entry cached for this version list is dropped before the request, so a failed
        // attempt leaves no reply from an earlier run under the same key. When the token is not an
        // UpdateAuthRequest the key is null, and TextUtils.equals then matches cached entries
        // whose version ids are also null.
        removeAuthResponse(authType, versionIdList);

        JSONObject jsonObj;
        try {
            // The token is serialised with JsonUtils and reparsed so its fields can be read, and
            // TokenHmac removed, before the object is sent as the request body.
            jsonObj = new JSONObject(JsonUtils.toJson(authToken));
        } catch (JSONException e) {
            LogUtil.logInfo("HnUpdateService", "executeAuth JSONException");
            return AuthErrorCode.SERVER_AUTH_PARAM_ERROR;
        }
        // 从JSONObject提取tokenHmac、updateToken以及versionId
        AuthTokenInfo authTokenInfo = parseTokenInfo(jsonObj);
        String tokenHmac = authTokenInfo.getTokenHmac();
        String updateToken = authTokenInfo.getUpdateToken();
        String versionIds = authTokenInfo.getVersionIds();

        // TokenHmac has already been copied into authTokenInfo, so removing it here keeps it out
        // of the body sent below while the value stays available for the cache and the OEM info
        // write.
        jsonObj.remove("TokenHmac");
        String updateAuthUrl = authState.getUpdateAuthUrl();
        if (TextUtils.isEmpty(updateAuthUrl)) {
            reportAuthError("", 0);
            return AuthErrorCode.SERVER_AUTH_PARAM_ERROR;
        }

        // 调用云侧鉴权
        String response;
        AuthErrorCode isSuccess;
        try {
            response = NetworkHelper.requestAuthorized(updateAuthUrl,
                HeaderUtils.buildDefaultHeaders(), jsonObj, "keepAlive update auth");
            // A null or empty reply is a request error reported as 6001, the same code used for an
            // IOException; neither stops authWithRetry.
            if (response == null || TextUtils.isEmpty(response)) {
                reportAuthError("", 4);
                reportAuthResult(6001,
                    versionIds, updateAuthUrl, response, authType);
                return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
            }
            // getUpdateAuthData returns "" for a malformed reply, which getUpdateAuthStatus turns
            // into SERVER_AUTH_REQUEST_ERROR.
            isSuccess = getUpdateAuthStatus(getUpdateAuthData(response));
            LogUtil.logInfo("HnUpdateService", "systemUpdateAuth status:" + isSuccess);
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "systemUpdateAuth error");
            reportAuthError("", 4);
            reportAuthResult(6001,
                versionIds, updateAuthUrl, null, authType);
            return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
        }
        LogUtil.logInfo("HnUpdateService", "[auth]versionId:" + versionIds
            + "status:" + (isSuccess == AuthErrorCode.SUCCESS ? "suc" : "fail"));

        if (isSuccess == AuthErrorCode.SUCCESS) {
            // 比较返回数据中的token与请求中的token
            String token = getTokenFromSign(response);
            // Even when every status is approved, the reply is accepted only if the updateToken
            // inside its data segment equals the one sent. A missing token on either side or a
            // mismatch is reported as 6002 and returned as SERVER_AUTH_SYS_ERROR, which
            // isAuthSuccess does not treat as final.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(updateToken)
                || !TextUtils.equals(token, updateToken)) {
                LogUtil.logInfo("HnUpdateService", "systemUpdateAuth token empty");
                reportAuthResult(6002,
                    versionIds, updateAuthUrl, response, authType);
                return AuthErrorCode.SERVER_AUTH_SYS_ERROR;
            }

            // 缓存云侧接口返回
            saveAuthResponse(authType, tokenHmac, response, versionIdList);

            // resource 类型不保存 sa 文件和 oemInfo，直接返回成功
            if (UpdateAuthUtils.isResource(authType)) {
                // Resource types stop here, with the reply cached but nothing written to paths or
                // OEM info.
                return AuthErrorCode.SUCCESS;
            }

            LogUtil.logInfo("HnUpdateService", "systemUpdateAuth start save to sa and oeminfo");
            // The reply was cached just before this point, so it stays cached even if these writes
            // fail. saveAuthResult runs first, and if it fails the || skips
            // saveTokenHMacToOemInfo; either failure is reported as 6003.
            if (!saveAuthResult(response, authState.getVersionIds())
                || !UpdateAuthUtils.saveTokenHMacToOemInfo(tokenHmac)) {
                LogUtil.logInfo("HnUpdateService",
                    "systemUpdateAuth->saveAuthResultToSaFile or saveTokenHMacToOemInfo failed");
                reportAuthResult(6003,
                    versionIds, updateAuthUrl, response, authType);
                return AuthErrorCode.SERVER_AUTH_SAVE_RESULT_ERROR;
            }
            return AuthErrorCode.SUCCESS;
        }
        // A definite rejection is reported as 6002; any other non-success code, which
        // getUpdateAuthStatus only produces as SERVER_AUTH_REQUEST_ERROR, is reported as 6001.
        if (isSuccess == AuthErrorCode.SERVER_AUTH_FAIL) {
            reportAuthResult(6002,
                versionIds, updateAuthUrl, response, authType);
        } else {
            reportAuthResult(6001,
                versionIds, updateAuthUrl, response, authType);
        }
        return isSuccess;
    }

    /**
     * 根据AuthToken中的versionIdList字段，序列化为字符串
     *
     * @param authToken AuthToken
     * @return versionIdList字段的字符串
     */
    @Nullable
    private String getVersionIdsString(AuthToken authToken) {
        // Only an UpdateAuthRequest carries a version id list; any other token, or an empty list,
        // yields null as the cache key.
        if (!(authToken instanceof UpdateAuthRequest)) {
            return null;
        }
        List<String> versionIdList = ((UpdateAuthRequest) authToken).getVersionIdList();
        if (versionIdList == null || versionIdList.isEmpty()) {
            return null;
        }
        // List.toString supplies the key text, so ids v1 and v2 become "[v1, v2]", and the same
        // ids in another order form a different key.
        return versionIdList.toString();
    }

    /**
     * 从JSON对象中获取tokenHmac、updateToken以及versionId信息
     *
     * @param jsonObj JSON对象
     * @return tokenHmac、updateToken以及versionId的信息载体类
     */
    private AuthTokenInfo parseTokenInfo(JSONObject jsonObj) {
        // Fields that are not found stay unset on the returned holder; a missing updateToken then
        // makes the token comparison in executeAuth fail.
        AuthTokenInfo authTokenInfo = new AuthTokenInfo();
        if (jsonObj == null) {
            return authTokenInfo;
        }
        // A JSONException in this outer block skips every field after the one that threw, while
        // the inner try confines a bad versionIdList to the versions alone.
        try {
            if (jsonObj.has("updateToken")) {
                authTokenInfo.setUpdateToken(jsonObj.getString("updateToken"));
            }
            if (jsonObj.has("TokenHmac")) {
                authTokenInfo.setTokenHmac(jsonObj.getString("TokenHmac"));
            }
            // A "version" array is taken as is; otherwise versionIdList, held as a JSON string, is
            // decoded and wrapped so both shapes give an array of objects, for example ["a","b"]
            // becomes [{"versionId":"a"},{"versionId":"b"}].
            if (jsonObj.has("version")) {
                authTokenInfo.setVersions(jsonObj.getJSONArray("version"));
            } else if (jsonObj.has("versionIdList")) {
                // UpdateAuthRequest里的versionList字段是string类型
                try {
                    List<String> listFromJson = JsonUtils.fromJsonType(
                        jsonObj.getString("versionIdList"), VERSION_ID_LIST_TYPE.getType());
                    if (listFromJson != null) {
                        JSONArray arr = new JSONArray();
                        for (String id : listFromJson) {
                            JSONObject obj = new JSONObject();
                            obj.put("versionId", id);
                            arr.put(obj);
                        }
                        authTokenInfo.setVersions(arr);
                    }
                } catch (JSONException e) {
                    LogUtil.logError("HnUpdateService", "generateTokenInfo JSONException");
                }
            } else {
                LogUtil.logWarn("HnUpdateService", "generateTokenInfo no versions");
            }
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "generateTokenInfo error");
        }
        return authTokenInfo;
    }

    /**
     * 保存鉴权数据
     *
     * @param response Auth服务器返回的字符串
     * @param paths    存放目录列表
     * @return 布尔值
     */
    private boolean saveAuthResult(String response, List<String> paths) {
        // A null or empty path list counts as a failure, so a non-resource authentication cannot
        // succeed without somewhere to write.
        if (paths == null || paths.isEmpty()) {
            reportAuthError("", -1);
            return false;
        }

        // Paths are handled in order, and the loop stops at the first nonzero result from the
        // native save; files already written for earlier paths are left in place.
        for (String path: paths) {
            int result = TallaVexNativeBridge.saveUpdateAuth(response, path);
            if (result != 0) {
                LogUtil.logError("HnUpdateService", "systemUpdateAuth saveUpdateAuth failed: " + path);
                reportAuthError("", 2);
                return false;
            }

            // After each save, the updateauth directory is made readable and executable
            // (traversable) by all users and update_auth.sa readable by all, since the false
            // ownerOnly argument applies each bit to everyone; the results of these calls are not
            // checked.
            File authDirFile = new File(path + "/updateauth");
            if (authDirFile.exists()) {
                authDirFile.setReadable(true, false);
                authDirFile.setExecutable(true, false);
            }
            File authFile = new File(path + "/updateauth/update_auth.sa");
            if (authFile.exists()) {
                authFile.setReadable(true, false);
            }
        }

        return true;
    }

    /**
     * 从云侧鉴权返回字符串中提取出data字段
     *
     * @param updateAuth 云侧鉴权返回字符串
     * @return updateAuth中的data字段base64解码后的值
     */
    private String getUpdateAuthData(String updateAuth) {
        if (TextUtils.isEmpty(updateAuth)) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthData response is null");
            return "";
        }
        // 使用&进行分割，第一个是签名原串，第二个是签名值
        String[] updateAuthArray = updateAuth.split("&");
        // Example: "data=eyJ...&sign=abc" splits into "data=eyJ..." and "sign=abc", and the first
        // part then splits on "=" into "data" and "eyJ...". A reply with no "&", or with no "=" in
        // its first part, gives "". Because split drops trailing empty strings, padding "=" at the
        // end of the segment falls away, and Java's basic Base64 decoder accepts unpadded input.
        if (updateAuthArray.length <= 1) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthData updateAuthArray is error");
            return "";
        }

        // 使用=进行分割，获取系统侧鉴权
        String[] dataArray = updateAuthArray[0].split("=");
        if (dataArray.length <= 1) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthData dataArray is error");
            return "";
        }
        String data = dataArray[1];
        try {
            byte[] base64Decoded = Base64.getDecoder().decode(data);
            data = new String(base64Decoded, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogUtil.logError("HnUpdateService", "data error");
        }

        // Data that is whitespace only counts as empty.
        if (data == null || TextUtils.isEmpty(data.trim())) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthData data is null");
            return "";
        }

        return data;
    }

    /**
     * 解析鉴权信息中的状态字段
     *
     * @param updateAuth 鉴权信息字符串
     * @return 返回鉴权结果
     */
    private AuthErrorCode getUpdateAuthStatus(String updateAuth) {
        // Statuses are scanned in order: 0 keeps the result successful, 1 and 2 stop the scan with
        // SERVER_AUTH_FAIL, and any other value or a missing status returns
        // SERVER_AUTH_REQUEST_ERROR at once. For example, [0, 1] gives SERVER_AUTH_FAIL and [0, 5]
        // gives SERVER_AUTH_REQUEST_ERROR, while an empty list keeps the initial true and gives
        // SUCCESS.
        boolean isSuccess = true;
         if (TextUtils.isEmpty(updateAuth)) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthStatus updateAuth is null");
            reportAuthError("", 4);
            return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
        }
        try {
            JSONObject dataObject =  new JSONObject(updateAuth);
            // A missing approvedVersionList is a request error, not a rejection, so isAuthSuccess
            // does not stop authWithRetry on it.
            JSONArray approvedVersions = dataObject.optJSONArray("approvedVersionList");
            if (approvedVersions == null) {
                LogUtil.logError("HnUpdateService", "getUpdateAuthStatus approvedVersions is null");
                reportAuthError("", 4);
                return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
            }

            for (int i = 0; i < approvedVersions.length(); i++) {
                JSONObject authObj = approvedVersions.getJSONObject(i);
                String statusStr = authObj.optString("status", "");
                String authVersionId = authObj.optString("versionId", "");
                if (TextUtils.isEmpty(statusStr)) {
                    LogUtil.logError("HnUpdateService", "getUpdateAuthStatus statusStr is null");
                    reportAuthError(authVersionId, 4);
                    return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
                }

                // A non-numeric status throws NumberFormatException, which the catch below returns
                // as a request error.
                int status = Integer.parseInt(statusStr);
                if (status == 0) {
                    // 0代表鉴权成功
                    isSuccess = true;
                    LogUtil.logInfo("HnUpdateService", "getUpdateAuthStatus updateAuth success:" + authVersionId);
                } else if (status == 1) {
                    // 1代表鉴权失败
                    isSuccess = false;
                    LogUtil.logInfo("HnUpdateService", "getUpdateAuthStatus updateAuth fail:" + authVersionId);
                    reportAuthError(authVersionId, 3);
                    break;
                } else if (status == 2) {
                    // 2代表未知异常
                    isSuccess = false;
                    LogUtil.logInfo("HnUpdateService", "isUpdateAuthSuccess updateAuth unknown:" + authVersionId);
                    reportAuthError(authVersionId, 4);
                    break;
                } else {
                    // 其余为异常
                    isSuccess = false;
                    LogUtil.logError("HnUpdateService", "getUpdateAuthStatus updateAuth error:"
                        + authVersionId + ", status is " + status);
                    reportAuthError(authVersionId, 4);
                    return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
                }
            }
            return isSuccess ? AuthErrorCode.SUCCESS : AuthErrorCode.SERVER_AUTH_FAIL;
        } catch (JSONException | NumberFormatException e) {
            LogUtil.logError("HnUpdateService", "getUpdateAuthStatus error" + e.getMessage());
            return AuthErrorCode.SERVER_AUTH_REQUEST_ERROR;
        }
    }

    /**
     * 解析鉴权信息中的成功版本列表
     *
     * @param updateAuth 鉴权信息字符串
     * @return 返回鉴权成功的版本号
     */
    private Optional<List<String>> getAuthSuccessfulVersions(String updateAuth) {
        // This reads versionNumber from each entry, the value that VERSION.mbn lines are compared
        // against in verifyVersionNumber, while getUpdateAuthStatus uses versionId only for
        // logging and reports.
        if (TextUtils.isEmpty(updateAuth)) {
            LogUtil.logError("HnUpdateService", "getAuthSuccessfulVersions updateAuth is null");
            return Optional.empty();
        }

        try {
            JSONObject dataObject =  new JSONObject(updateAuth);
            JSONArray approvedVersions = dataObject.optJSONArray("approvedVersionList");
            if (approvedVersions == null) {
                LogUtil.logError("HnUpdateService", "getAuthSuccessfulVersions approvedVersions is null");
                return Optional.empty();
            }

            List<String> successfulVersions = new ArrayList<>();
            for (int i = 0; i < approvedVersions.length(); i++) {
                JSONObject authObj = approvedVersions.getJSONObject(i);
                String statusStr = authObj.optString("status", "");
                String authVersionId = authObj.optString("versionNumber", "");
                // Entries without a status or versionNumber are skipped rather than failing the
                // whole reply.
                if (TextUtils.isEmpty(statusStr) || TextUtils.isEmpty(authVersionId)) {
                    LogUtil.logError("HnUpdateService", "getAuthSuccessfulVersions statusStr or versionNumber is null");
                    continue;
                }

                // A non-numeric status in any entry discards the whole list for this reply through
                // the catch below, so none of its versions count as approved.
                int status = Integer.parseInt(statusStr);
                if (status == 0) {
                    // 0代表鉴权成功
                    successfulVersions.add(authVersionId);
                } else {
                    LogUtil.logError("HnUpdateService", "getAuthSuccessfulVersions versionNumber: "
                        + authVersionId + ", status:" + status);
                }
            }
            return Optional.of(successfulVersions);
        } catch (JSONException | NumberFormatException e) {
            LogUtil.logError("HnUpdateService", "getAuthSuccessfulVersions error" + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 上报鉴权结果数据
     *
     * @param result         鉴权结果代码
     * @param versionIdList  鉴权的版本号列表
     * @param updateAuthUrl  云侧鉴权url
     * @param response       云侧鉴权返回包
     * @param authType       鉴权类型
     */
    private void reportAuthResult(int result, @NonNull String versionIdList, @NonNull String updateAuthUrl,
            String response, String authType) {
        // executeAuth passes 6001 for request errors, 6002 for a rejection or token mismatch and
        // 6003 for save failures; the monitor is built from these values and reportAsync is called
        // on it.
        AuthenticationErrorMonitor monitor = new AuthenticationErrorMonitor(
            result, versionIdList, updateAuthUrl, response, authType);
        monitor.reportAsync();
    }

    private void reportAuthError(String versionId, int errorCode) {
    }

    /**
     * 缓存鉴权结果
     *
     * @param authType    资源版本或者应用版本鉴权
     * @param tokenHmac   云侧需要的字段
     * @param response    云侧鉴权返回包
     * @param versionList 当前的versionIdList
     */
    public static synchronized void saveAuthResponse(String authType, String tokenHmac, String response, String versionList) {
        // This is a read-modify-write of the whole cache: the method is static synchronized, so
        // calls to it are serialised on the class, and the rewritten map replaces the stored JSON.
        // When JsonUtils yields no map, a new one is started.
        Map<String, List<AuthResponse>> map = JsonUtils.fromJsonType(
            PreferenceUtils.getString("auth_response_list",
                ""), AUTH_RESPONSE_LIST_TYPE.getType());

        List<AuthResponse> authList = null;
        if (map == null) {
            map = new HashMap<>();
        } else {
            authList = map.get(authType);
        }
        if (authList == null) {
            authList = new ArrayList<>();
        }

        // 新缓存数据的versionIdList已存在，则替换原有的历史鉴权数据
        AuthResponse authResponse = null;
        // At most one entry per version list is kept under each type: a match is updated in place,
        // and only a new entry is appended. A null version list matches an entry whose version ids
        // are null.
        for (AuthResponse authInfo: authList) {
            if (authInfo == null) {
                continue;
            }
            if (TextUtils.equals(authInfo.getVersionIds(), versionList)) {
                authResponse = authInfo;
                break;
            }
        }
        boolean isNewResponse = authResponse == null;
        if (authResponse == null) {
            authResponse = new AuthResponse();
        }

        authResponse.setTokenHmac(tokenHmac);
        authResponse.setResponse(response);
        authResponse.setVersionIds(versionList);
        if (isNewResponse) {
            authList.add(authResponse);
        }
        map.put(authType, authList);
        PreferenceUtils.putString2("auth_response_list", JsonUtils.toJson(map));
    }

    /**
     * 比较tokenHmac内的token字段与云侧的token字段是否一致
     *
     * @param type 资源版本或者应用版本鉴权
     * @param authResponse 本地缓存的鉴权数据
     * @param versionList 云侧versionList
     * @return 布尔值
     */
    private boolean isPreAuthInfoAvailable(String type, AuthResponse authResponse, String versionList) {
        String tokenHMac = authResponse.getTokenHmac();
        if (TextUtils.isEmpty(tokenHMac)) {
            LogUtil.logWarn("HnUpdateService", "isPreAuthInfoAvailable tokenMac is empty");
            return false;
        }
        String response = authResponse.getResponse();
        if (TextUtils.isEmpty(response)) {
            LogUtil.logWarn("HnUpdateService", "isPreAuthInfoAvailable response is empty");
            return false;
        }
        LogUtil.logInfo("HnUpdateService", "isPreAuthInfoAvailable type=" + type
            + ", tokenMac=" + UpdateAuthUtils.encryptTokenHMac(tokenHMac) + ", response=" + response);

        if (!isSameTokenForAuthInfo(response, tokenHMac)) {
            LogUtil.logWarn("HnUpdateService", "isPreAuthInfoAvailable token different, return false");
            return false;
        }

        if (!TextUtils.isEmpty(versionList)) {
            String cacheVersionList = authResponse.getVersionIds();
            if (TextUtils.isEmpty(cacheVersionList)) {
                LogUtil.logWarn("HnUpdateService", "isPreAuthInfoAvailable cacheVersionIds is empty");
                return false;
            }
            if (TextUtils.equals(cacheVersionList, versionList)) {
                LogUtil.logWarn("HnUpdateService", "isPreAuthInfoAvailable versionIdList changed");
                return false;
            }
        }
        LogUtil.logInfo("HnUpdateService", "isPreAuthInfoAvailable return true");
        return true;
    }

    /**
     * 比较tokenHmac内的token字段与云侧的token字段是否一致
     *
     * @param updateAuth 云侧鉴权
     * @param tokenHmac 本地鉴权
     * @return 布尔值
     */
    private boolean isSameTokenForAuthInfo(String updateAuth, String tokenHmac) {
        String tokenFromApp = getTokenFromSign(updateAuth);
        String tokenFromHMac = getTokenFromTokenHMac(tokenHmac);
        if (TextUtils.isEmpty(tokenFromHMac) || TextUtils.isEmpty(tokenFromApp)) {
            LogUtil.logInfo("HnUpdateService", "isSameTokenForAuthInfo token different, return false");
            return false;
        }

        if (!TextUtils.equals(tokenFromApp, tokenFromHMac)) {
            LogUtil.logInfo("HnUpdateService", "isSameTokenForAuthInfo token different, return false");
            return false;
        }

        return true;
    }

    /**
     * 删除本地对应的“信息”数据
     *
     * @param authType     资源版本或者应用版本鉴权
     * @param versionList  云侧versionList
     */
    private void removeAuthResponse(String authType, String versionList) {
        // This follows the same read-modify-write as saveAuthResponse but removes every entry
        // matching the version list, not just the first, and writes the map back even when nothing
        // matched.
        Map<String, List<AuthResponse>> map = JsonUtils.fromJsonType(
            PreferenceUtils.getString("auth_response_list",
                ""), AUTH_RESPONSE_LIST_TYPE.getType());
        if (map == null) {
            return;
        }

        List<AuthResponse> authResponseList = map.get(authType);
        if (authResponseList == null) {
            return;
        }
        Iterator<AuthResponse> iterator = authResponseList.iterator();
        while (iterator.hasNext()) {
            AuthResponse authResponse = iterator.next();
            if (authResponse == null) {
                continue;
            }
            if (TextUtils.equals(authResponse.getVersionIds(), versionList)) {
                iterator.remove();
            }
        }
        PreferenceUtils.putString2("auth_response_list", JsonUtils.toJson(map));
    }

    /**
     * 从鉴权缓存 map 中取出指定类型的鉴权列表
     *
     * @param key 键值
     * @param map 鉴权缓存 map
     * @return 对应的鉴权列表
     */
    private static List getAuthListFromMap(String key, Map map) {
        // The raw cast leaves element types unchecked; a missing key gives null, which
        // getAuthResponses passes through.
        return (List) map.get(key);
    }

    /**
     * 从缓存数据中取出云侧鉴权列表
     *
     * @param authType      资源版本或者应用版本鉴权
     * @return List<AuthResponse>
     */
    private List<AuthResponse> getAuthResponses(String authType) {
        // Null is returned both when the cache cannot be read as a map and when it holds no entry
        // for the type; verifyVersionNumber treats both as no cached data.
        return Optional.ofNullable(
            (Map<String, List<AuthResponse>>) JsonUtils.fromJsonType(PreferenceUtils.getString(
                "auth_response_list", ""),
                AUTH_RESPONSE_LIST_TYPE.getType())).map(
            authListMap -> getAuthListFromMap(authType, authListMap)).orElse(null);
    }

    /**
     * 从缓存数据中取出当前需要的数据
     *
     * @param authType      资源版本或者应用版本鉴权
     * @param versionList   云侧versionList
     * @return 当前需要的数据
     */
    private Optional<AuthResponse> getAuthResponseFromCache(String authType, String versionList) {
        List<AuthResponse> authList = getAuthResponses(authType);
        if (authList == null) {
            return Optional.empty();
        }
        for (AuthResponse authResponse: authList) {
            if (authResponse == null) {
                continue;
            }
            if (TextUtils.equals(authResponse.getVersionIds(), versionList)) {
                return Optional.of(authResponse);
            }
        }
        return Optional.empty();
    }

    /**
     * 从鉴权返回中获取token
     *
     * @param response 鉴权的鉴权返回数据
     * @return 鉴权信息中的token
     */
    @Nullable
    private String getTokenFromSign(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        String token = null;
        // Example: "data=XYZ&sign=..." has "&sign" at index 8, so the text from index 5 to 8,
        // "XYZ", is base64-decoded and read as JSON for updateToken. The index check only ensures
        // room for the prefix; the prefix itself is not compared, so the reply must start with
        // "data=" for the slice to be right.
        int sidIndex = response.indexOf(SIGN_SEPARATOR);
        if (sidIndex != -1 && sidIndex >= DATA_PREFIX.length()) {
            String encodedStr = response.substring(DATA_PREFIX.length(), sidIndex);
            try {
                byte[] decodedBytes = Base64.getDecoder().decode(encodedStr);
                String decodedStr = new String(decodedBytes, StandardCharsets.UTF_8);
                JSONObject dataObj =  new JSONObject(decodedStr);
                if (dataObj.has("updateToken")) {
                    token = dataObj.getString("updateToken");
                }
            } catch (JSONException | IllegalArgumentException e) {
                LogUtil.logWarn("HnUpdateService", "JSONException=" + e.getMessage());
            }
            // The token is logged only in masked form.
            LogUtil.logDebug("HnUpdateService", "getToken token is "
                + (token == null ? null : EncryptUtils.maskValue(token)));
        }
        // Null comes back for bad base64, bad JSON, a payload without updateToken or a reply
        // without the "&sign" framing; executeAuth treats each of these as a token mismatch.
        return token;
    }

    /**
     * 从缓存的鉴权数据中的tokenHMac中获取token信息
     *
     * @param tokenHmac 缓存的鉴权数据中的tokenHMac信息
     * @return 鉴权信息中的token
     */
    private String getTokenFromTokenHMac(String tokenHmac) {
        String[] dataArray = tokenHmac.split("&");
        String token = "";
        for (String dataStr : dataArray) {
            if (dataStr.contains("token=")) {
                token = dataStr.replace("token=", "").trim();
            }
        }
        LogUtil.logInfo("HnUpdateService", "getTokenFromTokenHMac token is "
            + EncryptUtils.maskValue(token));
        return token;
    }
}
