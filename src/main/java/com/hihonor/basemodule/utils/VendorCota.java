/*
 * Reads the vendor COTA values from global settings, with fixed fallbacks when a value is empty,
 * and joins the operator keys of two card slots into one string. startVendorInstallService starts
 * an external vendor install service only when the vendor value is usable, the settings switch is
 * not exactly "false", and the auto-install XML exists under at least one config policy directory.
 */
package com.hihonor.basemodule.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.basemodule.log.LogUtil;

import carrier.OperatorKeys;
import ouc.update.UpdateServiceHelper;

import java.io.File;

/**
 * Vendor COTA configuration helpers
 */
public class VendorCota {
    /**
     * Joins the two card keys; when both keys are empty, the separator alone is returned.
     */
    private static final String SEPARATOR = ";";

    private static final String SERVICE_SWITCH_KEY = "ouc_start_autoinstall_vendorcota_service";

    private static final String AUTO_INSTALL_CFG_PATH = "xml/autoInstallVendorAPK.xml";

    /**
     * get country
     *
     * @return String
     */
    public static String getCountry() {
        // An unset or empty COUNTRY setting becomes "DEFAULT".
        String country = SettingsUtils.getGlobalString("COUNTRY");
        if (TextUtils.isEmpty(country)) {
            return "DEFAULT";
        }
        return country;
    }

    /**
     * get vendor cota
     *
     * @return String
     */
    public static String getVendorCota() {
        String vendorCota = "";
        // The COTA-enabled check takes priority over the region-phone check; with neither, the
        // result is "". In the region-phone branch "/" becomes "_", so "a/b" yields "a_b", and an
        // empty value yields "DEFAULT".
        if (ConfigUtils.isCotaEnabled()) {
            vendorCota = SettingsUtils.getGlobalString("VENDOR_COTA");
            if (TextUtils.isEmpty(vendorCota)) {
                vendorCota = "";
            }
        } else if (ConfigUtils.isRegionPhoneFeature()) {
            String vendor = ConfigUtils.readRpCustVendorCountry();
            vendorCota = TextUtils.isEmpty(vendor) ? "DEFAULT" : vendor.replace("/", "_");
        }

        return vendorCota;
    }

    /**
     * get vendor expired time
     *
     * @return String
     */
    public static String getVendorExpiredTime() {
        String expiredTime = SettingsUtils.getGlobalString("VENDOR_EXPIRED_TIME");
        if (TextUtils.isEmpty(expiredTime)) {
            // An unset or empty expiry setting becomes the string "0".
            return "0";
        }
        return expiredTime;
    }

    /**
     * get card ids
     *
     * @return String
     */
    public static String getCardIds() {
        String card1 = OperatorKeys.getSlot0Opkey();
        String card2 = OperatorKeys.getEuiccOpkey();
        // With both keys present the result is, for example, "A;B".
        if (TextUtils.isEmpty(card1) && TextUtils.isEmpty(card2)) {
            LogUtil.logInfo("PARA_OUC", "card1 and card2 is empty.");
            return SEPARATOR;
        }
        return card1 + SEPARATOR + card2;
    }

    private static boolean hasVendorInstallFile() {
        int type = 0;
        String[] policyDir = HwCfgFilePolicy.getCfgPolicyDir(type);
        if (policyDir == null || policyDir.length == 0) {
            LogUtil.logWarn("HnUpdateService", "policyDir is null");
            return false;
        }
        // Returns true at the first policy directory that contains the config file, so the order
        // of the directories only affects how many are checked.
        for (String rootDirPath : policyDir) {
            String autoInstallCfgPath = rootDirPath + File.separator + AUTO_INSTALL_CFG_PATH;
            File file = new File(autoInstallCfgPath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * start vendor install service
     *
     * @param vendorCota String
     */
    public static void startVendorInstallService(String vendorCota) {
        // "unknown" is rejected in any letter case.
        if (TextUtils.isEmpty(vendorCota) || "unknown".equalsIgnoreCase(vendorCota)) {
            LogUtil.logWarn("HnUpdateService", "startVendorInstallService vendorCota is empty");
            return;
        }
        // TextUtils.equals is case-sensitive, so a missing setting or "FALSE" still counts as
        // enabled.
        String switchStatus = SettingsUtils.getGlobalString(SERVICE_SWITCH_KEY);
        // Enabled unless the switch is explicitly "false"
        boolean isStart = !TextUtils.equals(switchStatus, "false");
        LogUtil.logInfo("HnUpdateService", "startVendorInstallService start:" + isStart);
        if (!isStart) {
            return;
        }
        boolean isInstallApkFIleExist = hasVendorInstallFile();
        LogUtil.logInfo("HnUpdateService", "startVendorInstallService isStart:"
                + isStart + " isInstallApkFIleExist:" + isInstallApkFIleExist);
        if (isInstallApkFIleExist) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.hihonor.autoinstallapkfrommcc",
                    "com.hihonor.autoinstallapkfromvendor.VendorInstallService"));
            // Starts the service by explicit component name, so the intent needs no action or
            // category.
            UpdateServiceHelper.getApplication().startService(intent);
        }
    }
}
