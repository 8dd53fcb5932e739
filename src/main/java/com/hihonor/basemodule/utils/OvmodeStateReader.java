/*
 * Reads and writes named entries of a protected storage area through a platform class loaded by
 * reflection, retrying each call a per-key number of times. readOemInfo and writeOemInfo take the
 * attempt count from the key, and reads also take a buffer length from it. Each then calls the
 * reflected method in a loop that sleeps after every failure and logs the outcome. Values for
 * certificate and HOTA-info keys never reach the log. UDID and auth-token values are logged only
 * after transformValue masks them. OemInfoKeys holds the key names, result codes and counts that
 * the loops compare against.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class OvmodeStateReader {
    /**
     * Returned by maskToken and transformValue for empty input, so logs show this word instead of
     * a blank value.
     */
    private static final String ERROR_VALUE = "error";

    // 读取重试时间间隔
    private static final long RETRY_DELAY_MS = 150;

    /**
     * Number of trailing characters that maskToken hides in each token segment.
     */
    private static final int MASK_LENGTH = 4;

    /**
     * Splits the token on '&' and rebuilds it with each segment's last four characters replaced by
     * "****" and a leading '&'; segments shorter than four characters are dropped. For
     * "abcdefgh&xy" the first segment gives "&abcd****" and "xy" adds nothing, so the result is
     * "&abcd****"; a four-character segment becomes "&****".
     */
    public static String maskToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return ERROR_VALUE;
        }

        StringBuilder finalString = new StringBuilder();
        for (String temp: token.split("&")) {
            int length = temp.length();
            String result = TextUtils.isEmpty(temp) || length < MASK_LENGTH ? ""
                    : "&" + temp.substring(0, temp.length() - MASK_LENGTH) + "****";
            finalString.append(result);
        }
        // Only the masked form is logged here, never the raw token.
        LogUtil.logDebug("HnUpdateService",
                "encryptTokenHMac return:" + finalString.toString());
        return finalString.toString();
    }

    /**
     * Produces the log form of a value for a key: either UDID key passes it through
     * EncryptUtils.maskValue, the auth-token key through maskToken, and any other key gets the
     * value back unchanged. An empty value or key yields "error", which is what readOemInfo logs
     * when its read left value null.
     */
    public static String transformValue(String value, String optItem) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(optItem)) {
            return ERROR_VALUE;
        }
        if (OemInfoKeys.UDID_UPDATE_KEY.equals(optItem) || OemInfoKeys.UDID_VALUE_KEY.equals(optItem)) {
            value = EncryptUtils.maskValue(value);
        } else if (OemInfoKeys.AUTH_TOKEN_KEY.equals(optItem)) {
            value = maskToken(value);
        }
        return value;
    }

    /**
     * Chooses the buffer length handed to the read call: 2048 for the HOTA info key, 1024 for the
     * HOTA string and UDID value keys, 8192 for the attestation and both certificate keys, and 128
     * for every other key, including null.
     */
    private static int getReadLength(String optItem) {
        int readLen = 128;
        if (TextUtils.equals(optItem, OemInfoKeys.FIX_HOTA_INFO_KEY)) {
            readLen = 2048;
        } else if (TextUtils.equals(optItem, OemInfoKeys.FIX_HOTA_STRING_KEY)
            || TextUtils.equals(optItem, OemInfoKeys.UDID_VALUE_KEY)) {
            readLen = 1024;
        } else if (TextUtils.equals(optItem, OemInfoKeys.KEY_ATTESTATION_KEY)
            || TextUtils.equals(optItem, OemInfoKeys.DEVICE_CERTIFICATE1_KEY)
            || TextUtils.equals(optItem, OemInfoKeys.DEVICE_CERTIFICATE2_KEY)) {
            // 证书特殊处理，读取固定长度8192
            readLen = 8192;
        }
        return readLen;
    }

    /**
     * Maps a key to the number of read attempts: one for the listed keys, three otherwise. A
     * String switch throws NullPointerException for null, and readOemInfo calls this before its
     * try block, so optItem must not be null.
     */
    private static int getReadRetryCount(String optItem) {
        return switch (optItem) {
            // 以下optItem只读一次，不重读
            case OemInfoKeys.VENDER_COUNTRY_COTA_FACTORY_KEY,
                 OemInfoKeys.DEVICE_CERTIFICATE1_KEY,
                 OemInfoKeys.DEVICE_CERTIFICATE2_KEY,
                 OemInfoKeys.FIX_HOTA_INFO_INIT_KEY,
                 OemInfoKeys.FIX_HOTA_INFO_KEY,
                 OemInfoKeys.CUST_OVMODE_STATE_KEY,
                 OemInfoKeys.PRELOAD_OVMODE_STATE_KEY,
                 OemInfoKeys.FIX_HOTA_STRING_KEY,
                 OemInfoKeys.KEY_ATTESTATION_KEY,
                 OemInfoKeys.FIX_HOTA_STRING_INIT_KEY,
                 OemInfoKeys.UPDATE_OVMODE_STATE_KEY,
                 OemInfoKeys.UDID_VALUE_KEY -> OemInfoKeys.FLAG_ONE;
            default -> OemInfoKeys.RETRY_COUNT_DEFAULT;
        };
    }

    /**
     * Only HOTA_BOOT_MODE_KEY gets a single write attempt; every other key gets three. A null key
     * throws NullPointerException from the String switch.
     */
    private static int getWriteRetryCount(String optItem) {
        return switch (optItem) {
            // 该optItem只写一次，不重写
            case OemInfoKeys.HOTA_BOOT_MODE_KEY -> OemInfoKeys.FLAG_ONE;
            default -> OemInfoKeys.RETRY_COUNT_DEFAULT;
        };
    }

    /**
     * Decides whether a key's value may appear in debug logs: true for the attestation key, both
     * certificate keys and the HOTA info key, which the read and write methods then log by name
     * only. An empty or null key is never sensitive.
     */
    private static boolean isSensitiveItem(String optItem) {
        if (TextUtils.isEmpty(optItem)) {
            return false;
        }
        Collection<String> filterItems = Arrays.asList(
            OemInfoKeys.KEY_ATTESTATION_KEY,
            OemInfoKeys.DEVICE_CERTIFICATE1_KEY,
            OemInfoKeys.DEVICE_CERTIFICATE2_KEY,
            OemInfoKeys.FIX_HOTA_INFO_KEY
        );
        LogUtil.logDebug("HnUpdateService", "optItem " + optItem);
        return filterItems.stream().anyMatch(item -> isSameItem(optItem, item));
    }

    private static boolean isSameItem(String optItem, String filteredItem) {
        return TextUtils.equals(optItem, filteredItem);
    }

    /**
     * readOemInfo
     *
     * @param optItem
     *            String
     * @return String
     */
    @Nullable
    public static String readOemInfo(String optItem) {
        // One-element arrays act as out parameters: the reflected read fills readResult[0] with
        // the value and error[0] with an error number. result starts at -2 so that a call that
        // never returns an Integer counts as a failure.
        String[] readResult = new String[] {"AAA"};
        // Stays null if reflection fails before any attempt, becomes READ_FAILED_VALUE after a
        // failed attempt, and becomes the read value on success, so callers must handle all three
        // outcomes.
        String value = null;
        int[] error = new int[1];
        int result = -2;
        int retryNum = getReadRetryCount(optItem);
        int readLen = getReadLength(optItem);
        try {
            // The class and method are looked up on every call; if either is absent, the catch
            // below logs the error and value stays null.
            Class<?> ultClass = Class.forName("com.hihonor.android.os.ProtectAreaEx");
            Method readMethod = ultClass.getMethod("readProtectArea", String.class, int.class, String[].class, int[].class);
            while (retryNum > 0) {
                Object intResult = readMethod.invoke(ultClass, optItem, readLen, readResult, error);
                // A non-Integer return leaves result at its previous non-OK value, so that attempt
                // is treated as a failure.
                if (intResult instanceof Integer) {
                    result = (int) intResult;
                }
                LogUtil.logDebug("HnUpdateService",
                        "readOemInfo readLen is " + readLen + " errno is " + Arrays.toString(error) + " interfaceCode is " + result);
                // With the default three attempts, the sequence fail, fail, succeed returns
                // readResult[0] after two 150 ms sleeps. Three failures return READ_FAILED_VALUE
                // after three sleeps.
                if (result == OemInfoKeys.RESULT_OK) {
                    value = readResult[0];
                    break;
                } else {
                    LogUtil.logDebug("HnUpdateService", "readOemInfo read failed, left retryNum is " + retryNum);
                    value = OemInfoKeys.READ_FAILED_VALUE;
                    // If this sleep is interrupted, the InterruptedException leaves the loop
                    // through the catch below, and value keeps READ_FAILED_VALUE.
                    Thread.sleep(RETRY_DELAY_MS);
                    retryNum--;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | InterruptedException ex) {
            LogUtil.logError("HnUpdateService", "readOemInfo Exception, ex: " + ex.getMessage());
        } catch (Exception exception) {
            LogUtil.logError("HnUpdateService", "readOemInfo Base Exception");
        }
        // The log line shows the transformValue form, but the raw value is what gets returned.
        if (!isSensitiveItem(optItem)) {
            LogUtil.logDebug("HnUpdateService", "readOemInfo " + optItem + " return " + transformValue(value, optItem));
        } else {
            LogUtil.logDebug("HnUpdateService", "readOemInfo " + optItem);
        }
        return value;
    }

    /**
     * oem写方法
     *
     * @param optItem
     *            oem分区写断类型
     * @param writeString
     *            写入值
     * @return 写入结果 0:成功
     */
    public static int writeOemInfo(String optItem, String writeString) {
        // Logging happens before the empty check, so even a rejected empty write is logged, with
        // transformValue showing "error" for the value.
        if (!isSensitiveItem(optItem)) {
            LogUtil.logDebug("HnUpdateService", "writeOemInfo optItem is : " + optItem
                    + " value is : " + transformValue(writeString, optItem));
        } else {
            LogUtil.logDebug("HnUpdateService", "writeOemInfo optItem is : " + optItem);
        }
        // ERROR_DEFAULT_CODE is returned for an empty value, and also when reflection fails before
        // any call updates result.
        int result = OemInfoKeys.ERROR_DEFAULT_CODE;
        if (TextUtils.isEmpty(writeString)) {
            return OemInfoKeys.ERROR_DEFAULT_CODE;
        }
        // The length passed is the Java char count of writeString.
        int writeLen = writeString.length();
        int[] error = new int[1];
        int retryNum = getWriteRetryCount(optItem);

        // Unlike readOemInfo, the catches have no general Exception branch, so other runtime
        // exceptions reach the caller.
        try {
            Class<?> ultClass = Class.forName("com.hihonor.android.os.ProtectAreaEx");
            Method writeMethod = ultClass.getMethod("writeProtectArea", String.class, int.class, String.class, int[].class);
            // A failure leaves result at the code from the last call, so the caller receives the
            // platform's own error code. If all three attempts fail, the third code is returned
            // after three 150 ms sleeps.
            while (retryNum > 0) {
                Object intResult = writeMethod.invoke(ultClass, optItem, writeLen, writeString, error);
                if (intResult instanceof Integer) {
                    result = (int) intResult;
                }
                LogUtil.logDebug("HnUpdateService",
                        "writeOemInfo errno is " + Arrays.toString(error) + " interfaceCode is " + result);
                if (result == OemInfoKeys.RESULT_OK) {
                    LogUtil.logDebug("HnUpdateService", "writeOemInfo " + optItem + " write success quite");
                    break;
                } else {
                    LogUtil.logDebug("HnUpdateService",
                            "writeOemInfo " + optItem + " write failed, left retryNum is " + retryNum);
                    Thread.sleep(RETRY_DELAY_MS);
                    retryNum--;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException
                | InterruptedException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            LogUtil.logError("HnUpdateService", "writeOemInfo Exception, ex:" + e.getMessage());
        }
        LogUtil.logDebug("HnUpdateService",
                "writeOemInfo interfaceCode is " + result + ", optItem = " + optItem);
        return result;
    }

    /**
     * Key names passed to the reflected read and write methods, plus the codes and counts the
     * retry loops compare against.
     */
    public static final class OemInfoKeys {
        public static final String FIX_HOTA_STRING_KEY = "FIX_HOTA_STRING";

        public static final String UDID_VALUE_KEY = "udid_value";

        public static final String BASE_VERSION_KEY = "BASE_VERSION";

        public static final String CUSTOM_VERSION_KEY = "CUSTOM_VERSION";

        public static final String PRELOAD_VERSION_KEY = "PRELOAD_VERSION";

        public static final String GROUP_VERSION_KEY = "GROUP_VERSION";

        public static final String COTA_REBOOT_UPDATE_PATH_KEY = "OEMINFO_COTA_REBOOT_UPDATE_PATH";

        public static final String AUTH_TOKEN_KEY = "SYSTEM_UPDATE_AUTH_TOKEN";

        /**
         * Sentinel that readOemInfo returns when every attempt failed; it is a value, not a key.
         */
        public static final String READ_FAILED_VALUE = "OEM_INFO_READ_FAILED";

        public static final String UPDATE_OVMODE_STATE_KEY = "UPDATE_OVMODE_STATE";

        public static final String CUST_OVMODE_STATE_KEY = "CUST_OVMODE_STATE";

        public static final String PRELOAD_OVMODE_STATE_KEY = "PRELOAD_OVMODE_STATE";

        public static final String VERIFY_FAIL_KEY = "verify_fail";

        public static final String THIRD_RECOVERY_KEY = "3rd_recovery";

        public static final String VENDER_COUNTRY_COTA_FACTORY_KEY = "VENDER_AND_COUNTRY_NAME_COTA_FACTORY";

        public static final String UDID_UPDATE_KEY = "UPDATE_UDID";

        public static final String KEY_ATTESTATION_KEY = "KEY_ATTESTATION";

        public static final String DEVICE_CERTIFICATE1_KEY = "DEVICE_CERTIFICATE1";

        public static final String DEVICE_CERTIFICATE2_KEY = "DEVICE_CERTIFICATE2";

        public static final String HOTA_BOOT_MODE_KEY = "HOTA_BOOT_MODE";

        public static final String HOTA_MODE_KEY = "hota_mode";

        public static final String CHANNEL_IDENTIFIED_VC_KEY = "CHANNEL_IDENTIFIED_VC";

        public static final String ANDROID_VERSION_KEY = "ANDROID_VERSION";

        public static final String CUSTOM_C_VERSION_KEY = "CUSTOM_C_VERSION";

        public static final String PSID_DATA_KEY = "PSID_DATA";

        /**
         * Initial and fallback result of writeOemInfo; readOemInfo also starts its result at -2.
         */
        public static final int ERROR_DEFAULT_CODE = -2;

        // 读取重试次数默认3次
        public static final int RETRY_COUNT_DEFAULT = 3;

        /**
         * Status code the reflected calls return on success; any other code counts as a failure
         * and leads to a sleep and retry.
         */
        public static final int RESULT_OK = 0;

        /**
         * Used as the attempt count for keys that are read or written only once.
         */
        public static final int FLAG_ONE = 1;

        public static final String FIX_HOTA_INFO_KEY = "FIX_HOTA_INFO";

        public static final String FIX_HOTA_STRING_INIT_KEY = "FIX_HOTA_STRING_INTI";

        public static final String FIX_HOTA_INFO_INIT_KEY = "FIX_HOTA_INFO_INTI";
    }
}
