package com.hihonor.basemodule.utils;

/**
 * Device information under the name the report and log code uses; the work is done by ConfigUtils.
 */
public class DeviceInfoUtils extends ConfigUtils {
}
