/*
 * Answers whether the device counts as rooted for payment purposes, and writes a flag into the
 * secure settings table. isRootedByUserForPay3 runs three checks in order: a secure setting, a
 * root-status system property and an installed package. It returns true only when all three pass,
 * and it stops at the first one that fails.
 */
package com.hihonor.basemodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;

public class SecurityUtils {
    /**
     * System property read by isRootedDevice, where an empty value or "0" means not rooted.
     */
    private static final String PERSIST_ROOT_STATUS_PROP = "persist.sys.root.status";

    private static final String HAS_NEW_FULL_VERSION_KEY = "has_new_full_version";

    private static final String TRUSTSPACE_ENABLED_KEY = "is_trustspace_enabled";

    /**
     * Uses PackageManager.getApplicationInfo with no flags. A missing package throws
     * NameNotFoundException, which is logged and reported as false, as are a null context and an
     * empty name.
     */
    private static boolean isApkInstalled(Context context, String apkPkgName) {
        if (context == null || TextUtils.isEmpty(apkPkgName)) {
            return false;
        }
        try {
            // 根据包名得到 ApplicationInfo，如果没找到会抛异常
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(apkPkgName, 0);
            if (applicationInfo == null) {
                LogUtil.logWarn("HnUpdateService", apkPkgName + " is installed");
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            LogUtil.logWarn("HnUpdateService", "isApkInstalled->NameNotFoundException = " + ex.getMessage());
        }
        return false;
    }

    private static boolean isPayCenterExist3(Context context) {
        boolean isPayCenterExist3 = isApkInstalled(context, "com.hihonor.trustspace");
        LogUtil.logDebug("HnUpdateService", "isPayCenterExist(true exist, false inexistence) result = "
                + isPayCenterExist3);
        return isPayCenterExist3;
    }

    public static boolean isRootedByUserForPay3() {
        // The setting is read first, so the property and package lookups happen only when it is
        // switched on.
        if (!isTrustspaceEnabled3(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("HnUpdateService", "isRootedByUserForPay the payCenter Switch is not open.");
            return false;
        }
        if (!isRootedDevice()) {
            LogUtil.logInfo("HnUpdateService", "isRootedByUserForPay can not rooted by user by payCenter");
            return false;
        }
        if (!isPayCenterExist3(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("HnUpdateService", "isRootedByUserForPay payCenter not exist");
            return false;
        }
        LogUtil.logInfo("HnUpdateService", "isRootedByUserForPay return true");
        return true;
    }

    /**
     * Any non-empty value other than "0" counts as rooted, for example "1" or "2"; an empty value
     * counts as not rooted.
     */
    private static boolean isRootedDevice() {
        String status = SystemPropertiesEx.get(PERSIST_ROOT_STATUS_PROP);
        LogUtil.logDebug("HnUpdateService", "isRootedByUserForPay(0:not root; others:root, empty:not root) status = "
                + status);
        if (TextUtils.isEmpty(status)) {
            return false;
        }
        if ("0".equals(status)) {
            return false;
        }
        return true;
    }

    private static boolean isTrustspaceEnabled3(Context context) {
        // A missing setting defaults to 0, and only exactly 1 means enabled, so a value of 2 also
        // reads as disabled.
        int status = Settings.Secure.getInt(context.getContentResolver(), TRUSTSPACE_ENABLED_KEY, 0);
        boolean isTrustspaceEnabled = (status == 1);
        LogUtil.logDebug("HnUpdateService", "isTrustspaceEnabled(1 open, 0 close) status = " + status);
        return isTrustspaceEnabled;
    }

    /**
     * Writes value under HAS_NEW_FULL_VERSION_KEY in Settings.Secure. A null context is logged and
     * ignored. A SecurityException, thrown when the caller may not write secure settings, is
     * logged rather than rethrown.
     */
    public static void putFullIntoSecureTable(Context context, int value) {
        if (context == null) {
            LogUtil.logError("HnUpdateService", "context is null");
            return;
        }
        LogUtil.logDebug("HnUpdateService", "putFullIntoSecureTable value is " + value);
        try {
            Settings.Secure.putInt(context.getContentResolver(), HAS_NEW_FULL_VERSION_KEY, value);
        } catch (SecurityException securityException) {
            LogUtil.logWarn("HnUpdateService", "putFullIntoSecureTable SecurityException is "
                    + securityException.getMessage());
        }
    }
}
