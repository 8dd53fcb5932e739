/*
 * Works out once which dual-SIM scheme the device offers and hands back a matching SIM-lock
 * checker. isMultiSimEnabled probes by reflection, first for the static MTK_GEMINI_SUPPORT flag on
 * the FeatureOption class, then by calling isMultiSimEnabled on the object from
 * MsimSimLockChecker.getMSimTelephonyManager. It caches the outcome in the static supportMode so
 * later calls skip reflection. createMultiCard runs that probe before choosing a checker, and
 * isNetworkRoaming reuses the same reflective call pattern for one slot.
 */
package com.hihonor.basemodule.carrier;

import com.hihonor.basemodule.carrier.MultiCard.SupportMode;
import com.hihonor.basemodule.log.LogUtil;

import carrier.MsimSimLockChecker;
import carrier.TelephonyExSimLockChecker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * MultiCardUtils
 *
 */
public class MultiCardUtils {
    /**
     * Checker returned by the last createMultiCard call; each call replaces it.
     */
    private static MultiCard multiCard;
    /**
     * UNKNOWN means not yet probed; once isMultiSimEnabled sets a known mode, no code shown here
     * changes it again.
     */
    private static MultiCard.SupportMode supportMode = SupportMode.MODE_SUPPORT_UNKNOWN;

    /**
     * createMultiCard
     * 
     * @return MultiCard
     */
    public static MultiCard createMultiCard() {
        // Called only to fill supportMode, and its result is ignored; without it the first call
        // would still see UNKNOWN and always choose MsimSimLockChecker.
        isMultiSimEnabled();
        LogUtil.logDebug("HnUpdateService", "createIfGemini is IS_Multi_SIM_ENABLED " + supportMode);
        // HW_GEMINI and NOT_SUPPORT_GEMINI both fall through to MsimSimLockChecker.
        if (supportMode == SupportMode.MODE_SUPPORT_MTK_GEMINI) {
            multiCard = TelephonyExSimLockChecker.getInstance();
        } else {
            multiCard = MsimSimLockChecker.getInstance();
        }
        return multiCard;
    }

    /**
     * 判断当前系统是否支持HW多卡设备
     *
     * @return boolean
     */
    private static boolean isHwGeminiSupported() {
        boolean support = false;
        try {
            // A null manager leaves support false, so the device is reported as having no HW
            // dual-SIM.
            Object obj = MsimSimLockChecker.getMSimTelephonyManager();
            if (obj != null) {
                Method method = obj.getClass().getMethod("isMultiSimEnabled");
                Object o = method.invoke(obj);
                // A non-Boolean result leaves support false.
                if (o instanceof Boolean) {
                    support = (Boolean) o;
                }
            }
            LogUtil.logDebug("HnUpdateService", "isHwGeminiSupport->support=" + support);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException exception) {
            // Any reflection failure is logged and treated as not supported.
            LogUtil.logError("HnUpdateService", "isHwGeminiSupport->Exception " + exception.getMessage());
        }
        return support;
    }

    /**
     * 判断当前系统是否支持MTK多卡设备
     *
     * @return boolean
     */
    private static boolean isMtkGeminiSupported() {
        boolean support = false;
        try {
            // ClassNotFoundException on devices without this class is caught below, so detection
            // falls through to the HW check.
            Class<?> mtkGeminiSupportClass = Class.forName("com.mediatek.common.featureoption.FeatureOption");
            Field field = mtkGeminiSupportClass.getDeclaredField("MTK_GEMINI_SUPPORT");
            // Needed when the field is not public; getBoolean(null) reads it as a static field.
            field.setAccessible(true);
            support = field.getBoolean(null);
            LogUtil.logDebug("HnUpdateService", "isMtkGeminiSupport->support=" + support);
        } catch (ClassNotFoundException | NoSuchFieldException
                | IllegalAccessException | IllegalArgumentException exception) {
            LogUtil.logError("HnUpdateService", "isMtkGeminiSupport Exception" + exception.getMessage());
        }
        return support;
    }

    /**
     * 获取是否gemini 多卡机型的状态
     *
     * @return boolean
     */
    public static boolean isMultiSimEnabled() {
        LogUtil.logDebug("HnUpdateService", "IS_Multi_SIM_ENABLED is " + supportMode);
        if (supportMode == SupportMode.MODE_SUPPORT_UNKNOWN) {
            // The MTK check runs first, so a device passing both checks is recorded as MTK_GEMINI.
            if (isMtkGeminiSupported()) {
                LogUtil.logInfo("HnUpdateService", "isMultiSimEnabled->Support MtkGemini");
                supportMode = SupportMode.MODE_SUPPORT_MTK_GEMINI;
                return true;
            } else if (isHwGeminiSupported()) {
                LogUtil.logInfo("HnUpdateService", "isMultiSimEnabled->Support HwGemini");
                supportMode = SupportMode.MODE_SUPPORT_HW_GEMINI;
                return true;
            } else {
                LogUtil.logInfo("HnUpdateService", "isMultiSimEnabled->MODE_NOT_SUPPORT_GEMINI");
                supportMode = SupportMode.MODE_NOT_SUPPORT_GEMINI;
                return false;
            }
        } else if (supportMode == SupportMode.MODE_SUPPORT_HW_GEMINI
                || supportMode == SupportMode.MODE_SUPPORT_MTK_GEMINI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isNetworkRoaming
     * 
     * @param slot slot
     * @return true or false
     */
    public static boolean isNetworkRoaming(int slot) {
        boolean roaming = false;
        try {
            Object obj = MsimSimLockChecker.getMSimTelephonyManager();
            if (obj != null) {
                // The slot is passed as a primitive int parameter; on missing method, null manager
                // or non-Boolean result the method returns false.
                Method method = obj.getClass().getMethod("isNetworkRoaming", int.class);
                Object o = method.invoke(obj, slot);
                if (o instanceof Boolean) {
                    roaming = (Boolean) o;
                }
            }
            LogUtil.logDebug("HnUpdateService", "isNetworkRoaming->roaming=" + roaming);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException exception) {
            LogUtil.logError("HnUpdateService", "isNetworkRoaming->Exception " + exception.getMessage());
        }
        return roaming;
    }
}
