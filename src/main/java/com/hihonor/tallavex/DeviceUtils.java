/*
 * Answers device questions from system state: a cached device type read from a build property, and
 * keyguard status that adds a tablet cover check when the platform reports the keyguard as off. It
 * also checks whether a device policy postpones system updates, and returns fixed Settings
 * component names. initDeviceType must run before getDeviceType or isSmartHome, or they report the
 * PHONE default.
 */
package com.hihonor.tallavex;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.android.cover.CoverManagerEx;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.utils.IoUtils;

public class DeviceUtils {
    public enum Type {
        PHONE, TABLET, SMARTHOME
    }

    /**
     * Shared static state written only by initDeviceType, which assigns SMARTHOME or PHONE; tablet
     * checks in this class go through IoUtils.isTablet instead.
     */
    private static Type deviceType = Type.PHONE;

    /**
     * A closed cover counts as locked, whatever the keyguard; with the cover open, the callers'
     * own keyguard checks decide.
     */
    private static boolean isTabletKeyguardEnabled(Context context) {
        // 判断是否合盖，合盖状态下视为锁屏
        // 非合盖状态，判断是否为安全锁屏
        boolean isCoverOpen = CoverManagerEx.isCoverOpen();

        // With no context the keyguard service can't be reached, so the cover state alone decides.
        if (context == null) {
            return !isCoverOpen;
        }

        KeyguardManager keyguardManager =
                (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // Stays false when the service is unavailable; the value is only logged and does not
        // change the result.
        boolean isKeyguardSecure = false;
        if (keyguardManager != null) {
            isKeyguardSecure = keyguardManager.isKeyguardSecure();
        }
        OucLog.info("TallaVex", "getTabletKeyguardEnabled isKeyguardSecure = " + isKeyguardSecure + "; isCoverOpen = " +
                isCoverOpen);
        // The result is the cover state alone: closed cover gives true, open cover gives false.
        return !isCoverOpen;
    }

    public static Type getDeviceType() {
        return deviceType;
    }

    public static void initDeviceType() {
        String type = SystemPropertiesEx.get("ro.build.characteristics", "");
        // Only the exact value "tv" selects SMARTHOME; an empty or missing property falls back to
        // PHONE.
        if ("tv".equals(type)) {
            deviceType = Type.SMARTHOME;
        } else {
            deviceType = Type.PHONE;
        }

        OucLog.info("TallaVex", "initDeviceType is " + deviceType);
    }

    public static boolean isKeyguardEnabled(@NonNull Context context) {
        boolean keyguardEnabled = SpaceUtils.isKeyguardEnabled(context);
        // The cover fallback runs only when the platform check said false on a tablet, so it can
        // turn false into true but never the reverse.
        if (!keyguardEnabled && IoUtils.isTablet()) {
            keyguardEnabled = isTabletKeyguardEnabled(context);
        }
        OucLog.info("TallaVex", "isKeyguardEnabled:" + keyguardEnabled);
        return keyguardEnabled;
    }

    public static boolean isKeyguardLocked(@NonNull Context context) {
        boolean keyguardLocked = SpaceUtils.isKeyguardLocked(context);
        if (!keyguardLocked && IoUtils.isTablet()) {
            keyguardLocked = isTabletKeyguardEnabled(context);
        }
        OucLog.info("TallaVex", "isKeyguardLocked:" + keyguardLocked);
        // Also true while the user is still locked, even if both keyguard checks said unlocked;
        // that extra condition is not in the logged value.
        return keyguardLocked || !IoUtils.isUserUnlocked();
    }

    public static boolean isSmartHome() {
        return deviceType == Type.SMARTHOME;
    }

    public static String getHwSettingsClassName() {
        return "com.android.settings.HWSettings";
    }

    public static String getInternalStorageSettingsAction() {
        return "android.settings.INTERNAL_STORAGE_SETTINGS";
    }

    public static String getWifiDialogActivityClassName() {
        return "com.android.settings.wifi.dialog.WifiSettingsDialogActivity";
    }

    public static String getMasterClearActivityClassName() {
        return "com.android.settings.Settings$MasterClearActivity";
    }

    public static String getSettingsPackageName() {
        return "com.android.settings";
    }

    /**
     * Whether a device policy holds system updates back (a postpone policy).
     */
    public static boolean isInstallRestricted() {
        android.app.admin.DevicePolicyManager manager = com.hihonor.android.tallavex.TallaVexApplication.getInstance()
                .getSystemService(android.app.admin.DevicePolicyManager.class);
        // No device policy service or no policy set both end as null, which reads as not
        // restricted.
        android.app.admin.SystemUpdatePolicy policy = manager == null ? null : manager.getSystemUpdatePolicy();
        return policy != null && policy.getPolicyType() == android.app.admin.SystemUpdatePolicy.TYPE_POSTPONE;
    }
}
