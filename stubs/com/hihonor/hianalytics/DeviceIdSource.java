// Stand-in for the vendor analytics SDK's device id reader com.hihonor.hianalytics.DeviceIdSource:
// the serial number from the system property; no IMEI, key or UDID is readable here.
package com.hihonor.hianalytics;

import android.content.Context;
import android.os.SystemProperties;

public final class DeviceIdSource {
    private DeviceIdSource() {
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getSn(Context context) {
        return SystemProperties.get("ro.serialno", "");
    }

    public static String getKey() {
        return "";
    }

    public static String getUdid() {
        return "";
    }
}
