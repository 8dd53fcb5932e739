/*
 * Works out operator keys (opkeys) and SIM status for the two SIM slots from telephony services,
 * system settings and HwCfgFilePolicy, much of it through reflection. getOpkeyFromTel picks its
 * source from the cotaSearchRule setting: either a per-slot Settings.System value or
 * HwCfgFilePolicy.getOpKey. getEuiccOpkey starts from slot 1's opkey and, when that slot is an
 * eUICC, passes it through resolveOpkey. That method matches the slot's operator code and GID1
 * against a fixed table. Lookups return an empty string or an empty Optional instead of throwing
 * when a service or method is unavailable.
 */
package carrier;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.basemodule.carrier.MultiCard;
import com.hihonor.basemodule.carrier.MultiCardUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PackageValidator;

import ouc.update.UpdateServiceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * single card or dual card opkey get utilities.
 *
 */
public class OperatorKeys {
    /**
     * getOpkeyFromTel compares against this marker; either way the value is returned unchanged.
     */
    private static final String ERROR_OPKEY = "GETOPKEY_FROM_TEL_ERR";

    /**
     * resolveOpkey only consults OPKEY_TABLE when slot 1's operator code is one of these values.
     */
    private static final List<String> SUPPORTED_PLMNS =
            Arrays.asList("26203", "26207");

    /**
     * Entries are scanned in order and the first one whose plmn matches and whose gid passes the
     * mask test wins, so order matters when several could match. Each mask here has the same
     * length as its gid, which isMaskMatch requires.
     */
    private static final List<OperatorKeyEntry> OPKEY_TABLE =
            Arrays.asList(
                    new OperatorKeyEntry("26203", "000000", "FFFFFF", "26203F03"),
                    new OperatorKeyEntry("26203", "000500", "FFFFFF", "26203F03"),
                    new OperatorKeyEntry("26203", "010301", "FFFFFF", "26203F02"),
                    new OperatorKeyEntry("26203", "010901", "FFFFFF", "26203F02"),
                    new OperatorKeyEntry("26207", "000000", "FFFFFF", "26207F05"),
                    new OperatorKeyEntry("26207", "000500", "FFFFFF", "26207F05"),
                    new OperatorKeyEntry("26207", "010301", "FFFFFF", "26207F04"),
                    new OperatorKeyEntry("26207", "010901", "FFFFFF", "26207F04"),
                    new OperatorKeyEntry("26207", "118004", "FFFFFF", "26207F02"),
                    new OperatorKeyEntry("26207", "118006", "FFFFFF", "26207F02"));

    /**
     * Only slots 0 and 1 have a settings key; any other slot, or an unset value, yields "".
     */
    private static String readApnOpkey(int slot) {
        String opkey = "";
        switch (slot) {
            case 0:
                opkey = Settings.System.getString(
                        UpdateServiceHelper.getApplication().getContentResolver(),
                        "sim_apn_opkey0");
                break;
            case 1:
                opkey = Settings.System.getString(
                        UpdateServiceHelper.getApplication().getContentResolver(),
                        "sim_apn_opkey1");
                break;
            default:
                break;
        }

        LogUtil.logInfo("HnUpdateService",
                "getAPNOperatorKey simCardSlotId is " + slot + ", opkey is " + opkey);
        return !TextUtils.isEmpty(opkey) ? opkey : "";
    }

    /**
     * Only slots 0 and 1 are forwarded to readCarrierOpKey; other slots return "".
     */
    private static String getOpkeyForSlot(int slot) {
        String opkey = "";
        switch (slot) {
            case 0:
                opkey = readCarrierOpKey(0);
                break;
            case 1:
                opkey = readCarrierOpKey(1);
                break;
            default:
                break;
        }

        return opkey;
    }

    /**
     * getSubId is called reflectively as a static method with the slot index, and the first id in
     * the returned array is used. The method returns -1 when the call fails or the array is null
     * or empty; callers pass that -1 on unchanged.
     */
    private static int getSubId(int slot) {
        final String methodName = "getSubId";
        int[] subIds = null;
        try {
            Method methodGetSubId =
                    SubscriptionManager.class.getMethod(methodName, new Class[] {int.class});
            Object subIdObject = methodGetSubId.invoke(null, slot);
            if (subIdObject instanceof int[]) {
                subIds = (int[]) subIdObject;
            }
        } catch (NoSuchMethodException
                |IllegalAccessException
                |InvocationTargetException e) {
            LogUtil.logWarn("HnUpdateService", "getSubIdBySlotId error");
        }

        if (subIds == null || subIds.length == 0) {
            return -1;
        } else {
            return subIds[0];
        }
    }

    /**
     * Both gid strings and the mask are converted with PackageValidator.hexStringToInts. Each gid1
     * element ANDed with the mask element at the same index must equal the gid element. Example:
     * gid1 "010301AB" against gid "010301" with mask "FFFFFF" compares only the first three
     * elements, so the trailing element is ignored and the entry matches. A gid1 shorter than the
     * gid, or a gid and mask of different lengths, never matches. Empty inputs never match either.
     */
    private static boolean isMaskMatch(String gid1, String gid, String mask) {
        if (TextUtils.isEmpty(gid1) || TextUtils.isEmpty(gid) || TextUtils.isEmpty(mask)) {
            return false;
        }

        int[] gid1Bytes = PackageValidator.hexStringToInts(gid1);
        int[] gidBytes = PackageValidator.hexStringToInts(gid);
        int[] maskBytes = PackageValidator.hexStringToInts(mask);

        if (gid1Bytes.length == 0 || gidBytes.length == 0 || maskBytes.length == 0) {
            LogUtil.logWarn("HnUpdateService", "isMatchByMask para is invalid");
            return false;
        }

        if ((gid1Bytes.length < gidBytes.length)
                || (gidBytes.length != maskBytes.length)) {
            return false;
        }

        for (int index = 0; index < maskBytes.length; ++index) {
            if ((gid1Bytes[index] & maskBytes[index]) != gidBytes[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the telephony service is not a TelephonyManager, this returns SIM_STATE_UNKNOWN, so the
     * isSlot*SimReady checks report false.
     */
    private static int getSimCardState(int slot) {
        LogUtil.logDebug("HnUpdateService", "getSimCardState for sim " + slot);
        Object telephonyManagerObj =
                UpdateServiceHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        TelephonyManager telephonyManager = null;
        if (telephonyManagerObj instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) telephonyManagerObj;
        }

        if (telephonyManager != null) {
            return telephonyManager.getSimState(slot);
        }

        return TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * get the sim lock status.
     *
     * @return "Y" if a sim card is locked, else "N"
     */
    public static String getSimLockedStatus() {
        LogUtil.logDebug("HnUpdateService", "getSimLockedStatus");
        // With multi-SIM, slots 0 and 1 are checked through the MultiCard implementation and
        // either lock gives "Y". Otherwise the no-argument getHWSimLockStatus is invoked on
        // TelephonyManager.getDefault by reflection.
        boolean isMultiSimEnabled = MultiCardUtils.isMultiSimEnabled();
        boolean isSimLocked = false;
        if (isMultiSimEnabled) {
            MultiCard multiCard = MultiCardUtils.createMultiCard();
            boolean isSimLockedCard1 = multiCard.isSimLocked(0);
            boolean isSimLockedCard2 = multiCard.isSimLocked(1);
            LogUtil.logDebug("HnUpdateService",
                    "getSimLockedStatus->isMultiSimEnabled is true, isSimLockedCard1 is " + isSimLockedCard1
                    + ";isSimLocked2 is " + isSimLockedCard2);
            if (isSimLockedCard1 || isSimLockedCard2) {
                isSimLocked = true;
            }
        } else {
            try {
                Class<?> cls = Class.forName("android.telephony.TelephonyManager");
                Object telephonyManager = cls.getDeclaredMethod("getDefault").invoke(cls);
                Object lockStatus = cls.getMethod("getHWSimLockStatus").invoke(telephonyManager);
                if (lockStatus instanceof Boolean) {
                    isSimLocked = (Boolean) lockStatus;
                }
                LogUtil.logDebug("HnUpdateService",
                        "isMultiSimEnabled is false isSimLockedSingleCard is " + isSimLocked);
            } catch (ClassNotFoundException
                    |NoSuchMethodException
                    |IllegalAccessException
                    |IllegalArgumentException
                    |InvocationTargetException e) {
                // A reflection failure leaves isSimLocked false, so the status reported is "N".
                LogUtil.logError("HnUpdateService", "getIsSimLocked error e is " + e.getMessage());
            }
        }
        return isSimLocked ? "Y" : "N";
    }

    /**
     * resolve opkey for euicc.
     *
     * @param fallbackOpkey use this if can not resolve.
     * @return the opkey.
     */
    public static String resolveOpkey(String fallbackOpkey) {
        // Everything here is read from slot 1. The fallback is returned unchanged when the
        // operator code is unsupported, when GID1 is empty, or when no table row matches.
        String chipSlotOperator = getSimOperator(1).orElse("");
        if (!SUPPORTED_PLMNS.contains(chipSlotOperator)) {
            return fallbackOpkey;
        }

        String gid1 = getGid1(1).orElse("");

        LogUtil.logInfo("HnUpdateService",
                "gid1:" + gid1 + " sim2Operator:" + chipSlotOperator);
        if (TextUtils.isEmpty(gid1)) {
            return fallbackOpkey;
        }
        String opkey = fallbackOpkey;
        for (OperatorKeyEntry operatorKeyEntry : OPKEY_TABLE) {
            if (operatorKeyEntry == null) {
                continue;
            }
            // TextUtils.equals tolerates nulls, and the plmn must match before the mask test is
            // tried.
            if (TextUtils.equals(chipSlotOperator, operatorKeyEntry.getPlmn())
                    && isMaskMatch(gid1, operatorKeyEntry.getGid(), operatorKeyEntry.getMask())) {
                opkey = operatorKeyEntry.getOpkey();
                break;
            }
        }

        return opkey;
    }

    /**
     * get simOperator.
     *
     * @param slot slot id
     * @return the simOperator
     */
    public static Optional<String> getSimOperator(int slot) {
        // The slot is first turned into a subscription id, so a failed getSubId passes -1 to
        // getSimOperator.
        int subId = getSubId(slot);
        Object telephonyManagerObj =
                UpdateServiceHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        TelephonyManager telephonyManager = null;
        if (telephonyManagerObj instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) telephonyManagerObj;
        }

        if (telephonyManager == null) {
            return Optional.empty();
        }

        final String methodName = "getSimOperator";
        Method method = null;
        String simOperator = null;
        try {
            // getDeclaredMethod looks only at the runtime class itself, not its superclasses. If
            // that class does not declare getSimOperator(int), the result is an empty Optional.
            method = telephonyManager.getClass()
                    .getDeclaredMethod(methodName, int.class);
            Object obj = method.invoke(telephonyManager, subId);
            if (obj instanceof String) {
                simOperator = (String) obj;
            }
        } catch (NoSuchMethodException
                |IllegalAccessException
                |InvocationTargetException e) {
            LogUtil.logWarn("HnUpdateService", "getSimOperator error");
        }
        return Optional.ofNullable(simOperator);
    }

    /**
     * get gid1.
     *
     * @param slot slot id
     * @return the gid1
     */
    public static Optional<String> getGid1(int slot) {
        // Same flow as getSimOperator, but it reads getGroupIdLevel1 for the slot's subscription;
        // a null or non-String result gives an empty Optional.
        int subId = getSubId(slot);
        Object telephonyManagerObj =
                UpdateServiceHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        TelephonyManager telephonyManager = null;
        if (telephonyManagerObj instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) telephonyManagerObj;
        }

        if (telephonyManager == null) {
            return Optional.empty();
        }

        final String methodName = "getGroupIdLevel1";
        Method method = null;
        String gid1 = null;
        try {
            method = telephonyManager.getClass()
                    .getDeclaredMethod(methodName, int.class);
            Object obj = method.invoke(telephonyManager, subId);
            if (obj instanceof String) {
                gid1 = (String) obj;
            }
        } catch (NoSuchMethodException
                |IllegalAccessException
                |InvocationTargetException e) {
            LogUtil.logWarn("HnUpdateService", "getGid1 error");
        }
        return Optional.ofNullable(gid1);
    }

    /**
     * 获取手机中opkey
     *
     * @param simCardSlotId 卡槽ID
     * @return operatorKey
     */
    public static String getOpkeyFromTel(int simCardSlotId) {
        // cotaSearchRule equal to 1 selects the per-slot settings value, and any other value
        // selects HwCfgFilePolicy.getOpKey. Neither source returns null, so the result is always a
        // string, possibly empty.
        String opkey = "";
        boolean isApnIndexSearch = isApnIndexSearch(UpdateServiceHelper.getApplication());
        if (isApnIndexSearch) {
            opkey = readApnOpkey(simCardSlotId);
        } else {
            opkey = getOpkeyForSlot(simCardSlotId);
        }

        LogUtil.logInfo("HnUpdateService", "opkeyFromTel: "
                + opkey + "; isApnIndexSearch: " + isApnIndexSearch);
        if (TextUtils.isEmpty(opkey) || ERROR_OPKEY.equals(opkey)) {
            return opkey;
        }

        LogUtil.logInfo("HnUpdateService", "return opkey: " + opkey);
        return opkey;
    }

    /**
     * 获取卡1中的opkey
     *
     * @return 卡1的 opkey
     */
    public static String getSlot0Opkey() {
        // Slot 0 is read only when its SIM state is READY; otherwise the result is "".
        if (isSlot0SimReady()) {
            return getOpkeyFromTel(0);
        }

        return "";
    }

    /**
     * 获取eSim中的opkey
     *
     * @return eSim的opkey
     */
    public static String getEuiccOpkey() {
        // eSimOpKey stays "" when slot 1 is not ready, and that "" then becomes resolveOpkey's
        // fallback.
        String eSimOpKey = "";
        if (isSlot1SimReady()) {
            eSimOpKey = getOpkeyFromTel(1);
        }

        if (HwTelephonyManager.getDefault().isEuicc(1)) {
            eSimOpKey = resolveOpkey(eSimOpKey);
        }

        return eSimOpKey;
    }

    /**
     * 判断是否按APN索引方式获取opkey
     *
     * @param context 应用上下文
     * @return true: cotaSearchRule为1; false: 其他情况或context为空
     */
    public static boolean isApnIndexSearch(Context context) {
        if (context == null) {
            LogUtil.logDebug("HnUpdateService", "isAPNIndexSearch context is null");
            return false;
        }
        // A missing setting reads as 0, so index search is off unless the setting is explicitly 1.
        int cotaSearchRule = Settings.System.getInt(context.getContentResolver(),
                "cotaSearchRule", 0);
        LogUtil.logDebug("HnUpdateService", "isAPNIndexSearch cotaSearchRule: " + cotaSearchRule);
        return cotaSearchRule == 1;
    }

    /**
     * read the carrier opkey of a slot.
     *
     * @param slot slot id
     * @return the opkey, empty if not found
     */
    public static String readCarrierOpKey(int slot) {
        // HwCfgFilePolicy is instantiated reflectively and getOpKey(int) is invoked on it. A
        // missing class, constructor or method is logged, and so is a null or non-String result;
        // either way the method returns "".
        LogUtil.logDebug("HnUpdateService", "TallaVexCarrierConfig begin to readCarrierOpKey for slot " + slot);
        String opKey = null;
        try {
            Class<?> cls = Class.forName("com.hihonor.android.cust.HwCfgFilePolicy");
            Method method = cls.getMethod("getOpKey", new Class[]{int.class});
            Object object = cls.newInstance();
            Object obj = method.invoke(object, slot);
            if (obj instanceof String) {
                opKey = (String) obj;
            }
            LogUtil.logDebug("HnUpdateService", "opKey : " + opKey);
        } catch (ClassNotFoundException
                |NoClassDefFoundError
                |NoSuchMethodException
                |IllegalAccessException
                |IllegalArgumentException
                |InvocationTargetException
                |InstantiationException e) {
            LogUtil.logError("HnUpdateService", "getOpkey Exception is " + e.getMessage());
        }

        if (TextUtils.isEmpty(opKey)) {
            opKey = "";
        }

        return opKey;
    }

    /**
     * 判断卡1是否就绪
     *
     * @return 卡1是否存在且开机
     */
    public static boolean isSlot0SimReady() {
        // SIM_STATE_READY is the only state that counts; absent, locked or unknown states all give
        // false.
        return getSimCardState(0) == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 判断卡2是否就绪
     *
     * @return 卡2是否存在且开机
     */
    public static boolean isSlot1SimReady() {
        return getSimCardState(1) == TelephonyManager.SIM_STATE_READY;
    }
}
