/*
 * Decides the device type once, when the class loads, from the system property
 * ro.build.characteristics: the value "tv" gives SMARTHOME, anything else, including an absent
 * property read as "", gives PHONE; TABLET is never assigned here.
 */
package com.hihonor.basemodule.utils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;

public class DeviceUtils {
    private static Type deviceType = Type.PHONE;

    public enum Type {
        PHONE,
        TABLET,
        SMARTHOME,

    }

    static {
        final String deviceCharacteristic =
                SystemPropertiesEx.get("ro.build.characteristics", "");

        if ("tv".equals(deviceCharacteristic)) {
            deviceType = Type.SMARTHOME;
        } else {
            deviceType = Type.PHONE;
        }
        LogUtil.logInfo("HnUpdateService",
                "initDeviceType is " + deviceType);
    }


    public static Type getDeviceType() {
        return deviceType;
    }

    public static boolean isSmartHome() {
        return deviceType == Type.SMARTHOME;
    }
}
