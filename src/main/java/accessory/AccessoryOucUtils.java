/*
 * Static helpers for the accessory update flow: hashing and masking MAC addresses, checking bound
 * services, and classifying devices. encryptWithCache is the only method that fills the two hash
 * caches. encodeForTransport and encodeForStorage both go through it, so every non-empty MAC they
 * encode leaves a forward and a reverse entry behind. isBoundServiceCorrect admits a service by
 * package name alone, while isNeedReply and isExternalDeviceType decide device handling from the
 * bean's category and Bluetooth model prefix.
 */
package accessory;

import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.install.bean.AccInstallMultiDeviceBean;
import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceInfoMessage;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.EncryptUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AccessoryOucUtils {

    public static final int TIMEOUT_MS = 1000;

    public static final String ICONNECT_PACKAGE = "com.hihonor.iconnect";
    public static final String CONNECT_SERVICE_CLASS = "com.hihonor.iconnect.ConnectService";
    public static final String OUC_ACCESSORY_PACKAGE = "com.hihonor.ouc.accessory";
    public static final String SYSTEM_SERVER_PACKAGE = "com.hihonor.systemserver";
    public static final String POGOPIN_OTA_SERVICE = "com.hihonor.pogopinmanager.ota.OtaService";
    public static final String PENCIL_PACKAGE = "com.hihonor.hnbluetoothpencilmanager";
    public static final String PENCIL_OTA_SERVICE = "com.hihonor.hnbluetoothpencilmanager.ota.OtaService";
    public static final String CONNECTED_FLAG_Y = "Y 107";
    public static final String CONNECTED_FLAG_N = "N 107";
    public static final String ENCRYPT_PREFIX = "ins:";

    public static final int BATTERY_THRESHOLD = 85;
    public static final int PROGRESS_MAX = 100;
    public static final int FLAG_ENABLED = 1;

    public static final String KEY_STATUS = "status";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_OPERATION = "operation";
    public static final String KEY_SET_CONDITION_OUC = "set_condition_for_ouc";

    public static final String KEY_STRING_LIST = "string_list";
    public static final String KEY_DEVICE_ADDRESS = "device_address";
    public static final String METHOD_GET_DEVICE_INFO = "getDeviceInfo";
    public static final String METHOD_IS_FRONT_MODE = "isFrontMode";
    public static final String KEY_RESULT = "result";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_CLASS_NAME = "class_name";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_SN = "sn";
    public static final String KEY_SOFTWARE_VERSION = "software_version";
    public static final String KEY_OTA_PACKAGE_NAME = "device_ota_packagename";
    public static final String KEY_DEVICE_GENERAL_NAME = "device_general_name";
    public static final String KEY_DEVICE_SUBMODEL = "device_submodel";
    public static final String KEY_OTA_SERVER_TYPE = "device_ota_server_type";
    public static final String KEY_DEVICE_PROD_ID = "device_prodId";

    public static final String KEY_DATA = "data";
    public static final String KEY_SUPPORT_OTA = "support_ota";
    public static final String KEY_REASON = "reason";
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_PENDING = 1;

    /**
     * Maps each raw MAC to its hashed form, and DECRYPTED_CACHE holds the reverse pair. Both are
     * written only by encryptWithCache, and nothing in this class removes entries, so they keep
     * one pair per distinct MAC.
     */
    private static final Map<String, String> ENCRYPTED_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, String> DECRYPTED_CACHE = new ConcurrentHashMap<>();

    /**
     * Category type names that isExternalDeviceType treats as external. Membership is tested by
     * type name string, so a category matches only if its getTypeName() equals one of these nine.
     */
    private static Set<String> EXTERNAL_DEVICE_TYPES = new HashSet<>(
            Arrays.asList(
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_NECKAROUND.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_HEADWEAR.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_TRUEWIRELESS.getTypeName(),
                    AccessoryCategory.SUBEXTERNAL_DEVICE_TYPE_TRUEWIRELESS_FLAT.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_HEADSETS.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_BRACELET.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_VR.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_AI_BOX.getTypeName(),
                    AccessoryCategory.EXTERNAL_DEVICE_TYPE_GLASS.getTypeName()));

    private AccessoryOucUtils() {
    }

    /**
     * Returns "" for null or empty input without touching the caches. Otherwise it returns a
     * cached hash if there is one; on a miss it computes sha256 and updates both maps. The lookup
     * and the insert are separate steps, so two threads hashing the same new MAC may each compute
     * it, and the later put wins.
     */
    public static String encryptWithCache(String mac) {
        if (isEmpty(mac)) {
            return "";
        }

        String encrypted = ENCRYPTED_CACHE.get(mac);
        if (encrypted == null) {
            encrypted = EncryptUtils.sha256(mac);
            ENCRYPTED_CACHE.put(mac, encrypted);
            DECRYPTED_CACHE.put(encrypted, mac);
        }
        return encrypted;
    }

    /**
     * Wraps Bundle.getString so that a RuntimeException is logged and swallowed. The caller then
     * gets null, the same result as a missing key, and must null-check.
     */
    public static String getBundleString(@NonNull Bundle data, @NonNull String key) {
        String value = null;
        try {
            value = data.getString(key);
        } catch (RuntimeException e) {
            LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
        }
        return value;
    }

    /**
     * Hashes through the cache and then masks the hash, while empty input returns "" directly. Its
     * body is identical to encodeForStorage, so both return the same string for the same MAC.
     */
    public static String encodeForTransport(String mac) {
        if (isEmpty(mac)) {
            return "";
        }
        return EncryptUtils.maskValue(encryptWithCache(mac));
    }

    public static String encodeForStorage(String mac) {
        if (isEmpty(mac)) {
            return "";
        }
        return EncryptUtils.maskValue(encryptWithCache(mac));
    }

    /**
     * Accepts a ComponentName only when its package is ICONNECT_PACKAGE, PENCIL_PACKAGE or
     * SYSTEM_SERVER_PACKAGE, and the class name is not checked. A null input or an empty package
     * is logged and rejected.
     */
    public static boolean isBoundServiceCorrect(ComponentName componentName) {
        if (componentName == null) {
            LogUtil.logError("HnUpdateService", "isBoundServiceCorrect componentName is null.");
            return false;
        }
        String servicePackageName = componentName.getPackageName();
        if (TextUtils.isEmpty(servicePackageName)) {
            LogUtil.logError("HnUpdateService", "isBoundServiceCorrect servicePackageName is null.");
            return false;
        }
        if (ICONNECT_PACKAGE.equals(servicePackageName)
                || PENCIL_PACKAGE.equals(servicePackageName)
                || SYSTEM_SERVER_PACKAGE.equals(servicePackageName)) {
            return true;
        }
        LogUtil.logError("HnUpdateService",
                "isBoundServiceCorrect servicePackageName not contains in allConnectPackage.");
        return false;
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * A null bean or missing Bluetooth info gives false. Pen, keyboard and pogopin keyboard
     * categories always need a reply. Any other category needs one only when its model prefix is
     * one of four exact, case-sensitive strings. For example, a bean of another category with
     * prefix "BTFCM530" returns true, while "btfcm530" or an empty prefix returns false.
     */
    public static boolean isNeedReply(AccInstallMultiDeviceBean multiDeviceBean) {
        boolean isNeedReply = false;
        if (multiDeviceBean == null || multiDeviceBean.getBtDeviceInfo() == null) {
            return false;
        }
        if (multiDeviceBean.getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_PEN
                || multiDeviceBean.getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_KEYBOARD
                || multiDeviceBean.getCategory() == AccessoryCategory.EXTERNAL_DEVICE_TYPE_POGOPIN_KEYBOARD) {
            return true;
        }
        String deviceModel = multiDeviceBean.getBtDeviceInfo().getModelPrefix();
        // Guards the switch below, which would throw on a null string.
        if (TextUtils.isEmpty(deviceModel)) {
            return false;
        }
        LogUtil.logInfo("ACC_OUC", "isNeedReply0906 device model: " + deviceModel);
        switch (deviceModel) {
            case "BTFWalAT020":
            case "BTFWalCT020":
            case "BTFWalCT025":
            case "BTFCM530":
                isNeedReply = true;
                break;
            default:
                break;
        }
        return isNeedReply;
    }

    /**
     * The caller must pass a non-null bean with a non-null category, because neither is checked
     * before getCategory().getTypeName().
     */
    public static boolean isExternalDeviceType(AccInstallMultiDeviceBean multiDeviceBean) {
        return EXTERNAL_DEVICE_TYPES.contains(multiDeviceBean.getCategory().getTypeName());
    }

    /**
     * Replaces the Bluetooth address with reason only when it is null, empty or "na" in any letter
     * case. Any other address is left unchanged.
     */
    public static void applyDefaultReason(@NonNull DeviceInfoMessage message, @NonNull String reason) {
        if ("na".equalsIgnoreCase(message.getBtMac()) || isEmpty(message.getBtMac())) {
            message.setBtMac(reason);
        }
    }
}
