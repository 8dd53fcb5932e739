/*
 * Produces masked copies of header maps and JSON text by hiding identifiers and tokens and
 * deleting certificate entries. replaceUnEncryptedInfo and encryptHeaders parse their input and
 * pass known keys to a masking rule. encryptField chooses that rule: the ||| split for extra info,
 * the & split for tokens, or plain last-four masking through encryptValue4. It then writes the
 * result back into the same JSONObject. Values starting with RSA are left as they are.
 */
package com.hihonor.basemodule.log;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensitiveDataMasker {

    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;

    private static final String TAG = "HnUpdateService";
    private static final String ERROR_VALUE = "error";
    private static final String DEVICE_DESC_ID_HEADER = "x-deviceDescId";

    /**
     * Number of trailing characters replaced by ****, and the shortest token piece encryptToken
     * keeps.
     */
    private static final int MASK_LENGTH = 4;

    /**
     * Headers加密
     * 网络请求请用
     *
     * @return 加密的头
     */
    public static String encryptHeaders(Map<String, String> headersMap) {
        if (headersMap == null) {
            return "";
        }
        JSONObject new_headersObj;
        String new_headers;
        // The map is serialised and parsed back into a separate JSONObject, and only that reparsed
        // copy is edited, so headersMap is not modified.
        String headers = String.valueOf(new JSONObject(headersMap));
        try {
            new_headersObj = new JSONObject(headers);
            // Only the x-deviceDescId header is masked, so a value ABCDEFGH becomes ABCD****;
            // every other header passes through as is.
            List<String> items = Arrays.asList(DEVICE_DESC_ID_HEADER);
            for (String str : items) {
                if (new_headersObj.has(str)) {
                    new_headersObj.put(str, encryptValue4(new_headersObj.getString(str)));
                }
            }
            new_headers = new_headersObj.toString();
        } catch (JSONException jsonException) {
            LogUtil.logError(TAG, "encrptHeaders jsonException");
            return "";
        }
        return new_headers;
    }

    /**
     * 保留后四位加密
     * 保留前面字段
     *
     * @return 加密后的字符串
     */
    private static String encryptExtraInfo3(String value) {
        String retValue = value;
        if (TextUtils.isEmpty(retValue)) {
            LogUtil.logDebug(TAG, "encryptExtraInfo()-- extraInfo is empty");
            return retValue;
        }
        // Splits on the literal ||| separator. Java's split drops trailing empty pieces, so
        // A|||B||| gives two pieces, and the two-piece branch adds the trailing ||| back.
        String[] extraInfos = retValue.split("\\|\\|\\|");
        LogUtil.logDebug(TAG, "encryptExtraInfo()-- extraInfos.length is " + extraInfos.length);
        // Only the first piece is masked, so ABCDEFGH|||x|||y becomes ABCD****|||x|||y; one piece,
        // or more than three, is returned unmasked.
        if (extraInfos.length == 3) {
            retValue = encryptValue4(extraInfos[0]) + "|||" + extraInfos[1] + "|||" + extraInfos[2];
        } else if (extraInfos.length == 2) {
            retValue = encryptValue4(extraInfos[0]) + "|||" + extraInfos[1] + "|||";
        }
        return retValue;
    }

    /**
     * token加密
     *
     * @return 加密后的token
     */
    public static String encryptToken(String token) {
        // Null or empty input yields error, not an empty string.
        if (TextUtils.isEmpty(token)) {
            return ERROR_VALUE;
        }
        StringBuilder encryptValue = new StringBuilder();
        // Each &-separated piece is masked on its own and gets a leading &. For example,
        // abcdefgh&xy becomes &abcd****, because xy is shorter than four characters and is
        // dropped.
        String[] tmpAttsToken = token.split("&");
        for (String attToken : tmpAttsToken) {
            int attsLen = attToken.length();
            // A piece of exactly four characters becomes &****. If every piece is dropped, the
            // result is empty, which encryptField stores as error.
            if (TextUtils.isEmpty(attToken) || attsLen < MASK_LENGTH) {
                attToken = "";
            } else {
                attToken = "&" + attToken.substring(0, attToken.length() - MASK_LENGTH) + "****";
            }
            encryptValue.append(attToken);
        }
        LogUtil.logDebug(TAG, "encryptTokenHMac return:" + encryptValue.toString());
        return encryptValue.toString();
    }

    /**
     * 保留后四位加密
     * 针对IMEI,deviceId,vnkey
     *
     * @return 加密后的字符串
     */
    public static String encryptValue4(String value) {
        if (TextUtils.isEmpty(value)) {
            LogUtil.logDebug(TAG, "encryptValue()-- value is empty");
            return value;
        }
        String retValue;
        int valueLen = value.length();
        // Keeps everything but the last four characters: 1234567890 becomes 123456****, and the
        // five-character 12345 becomes 1****.
        if (valueLen > 4) {
            retValue = value.subSequence(0, value.length() - MASK_LENGTH).toString() + "****";
        } else {
            // Any value of one to four characters becomes just ****.
            retValue = "****";
        }
        return retValue;
    }

    /**
     * 判断字符串是否已加密
     *
     * @param value 待判断的值
     * @return 是否加密
     */
    private static boolean isEncrypted3(String value) {
        // Only a value starting with RSA counts as already encrypted, and encryptField skips such
        // values.
        boolean retValue = !TextUtils.isEmpty(value) && value.startsWith("RSA");
        LogUtil.logDebug(TAG, "isEncrypted()--return " + retValue);
        return retValue;
    }

    /**
     * 删除证书
     */
    private static void removeCertificates(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Checks only this object's own keys; nested objects are not searched.
        if (jsonObject.has("keyAttestation")) {
            jsonObject.remove("keyAttestation");
        }
        if (jsonObject.has("deviceCertificate")) {
            jsonObject.remove("deviceCertificate");
        }
    }

    /**
     * 对json内容中的敏感字段脱敏并删除证书
     */
    public static String replaceUnEncryptedInfo(String jsonContent) {
        // Empty input returns error, as does unparseable JSON or a listed key whose value is not a
        // JSON object.
        if (TextUtils.isEmpty(jsonContent)) {
            return ERROR_VALUE;
        }
        JSONObject mainJson;
        try {
            mainJson = new JSONObject(jsonContent);
            // Certificates are removed at the top level and inside rules only; updateLog,
            // commonRules and deviceInfo are masked but keep any certificate keys.
            removeCertificates(mainJson);
            if (mainJson.has("updateLog")) {
                JSONObject updateLogJson = mainJson.getJSONObject("updateLog");
                encryptSensitiveFields(updateLogJson);
            }
            if (mainJson.has("rules")) {
                JSONObject rulesInfo = mainJson.getJSONObject("rules");
                encryptSensitiveFields(rulesInfo);
                removeCertificates(rulesInfo);
            }
            if (mainJson.has("commonRules")) {
                JSONObject commonRulesJson = mainJson.getJSONObject("commonRules");
                encryptSensitiveFields(commonRulesJson);
            }
            if (mainJson.has("deviceInfo")) {
                JSONObject deviceInfoJson = mainJson.getJSONObject("deviceInfo");
                encryptSensitiveFields(deviceInfoJson);
            }
        } catch (JSONException e) {
            LogUtil.logError(TAG, "replaceUnEncryptedInfo JSONException is " + e.getMessage());
            return ERROR_VALUE;
        }
        return mainJson.toString();
    }

    /**
     * 加密敏感字段
     *
     */
    public static void encryptSensitiveFields(JSONObject jsonObject) throws JSONException {
        // Each listed name present as a direct key of jsonObject is masked; absent names are
        // skipped.
        List<String> fields = Arrays.asList("IMEI", "IMSI", "vnkey", "PLMN", "plmn",
                "deviceId", "udid", "extra_info", "TokenHmac", "updateToken", "deviceToken",
                "usageInfo");
        for (String field : fields) {
            encryptField(jsonObject, field);
        }

    }

    /**
     * 加密单个敏感字段
     *
     * @param jsonObject json
     * @param fieldName 字段名称
     * @throws JSONException 取值失败
     */
    private static void encryptField(JSONObject jsonObject, String fieldName) throws JSONException {
        if (jsonObject == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        if (jsonObject.has(fieldName)) {
            String value = jsonObject.getString(fieldName);
            if (!isEncrypted3(value)) {
                String newValue;
                // extra_info and usageInfo use the ||| rule, TokenHmac uses the & rule, and every
                // other field uses plain last-four masking.
                if ("extra_info".equals(fieldName)) {
                    newValue = encryptExtraInfo3(value);
                } else if ("usageInfo".equals(fieldName)) {
                    newValue = encryptExtraInfo3(value);
                } else if ("TokenHmac".equalsIgnoreCase(fieldName)) {
                    newValue = encryptToken(value);
                } else {
                    newValue = encryptValue4(value);
                }
                // An empty masking result, for example from an empty original value, is stored as
                // error rather than as an empty string.
                jsonObject.put(fieldName, TextUtils.isEmpty(newValue) ? ERROR_VALUE : newValue);
            }
        }
    }
}
