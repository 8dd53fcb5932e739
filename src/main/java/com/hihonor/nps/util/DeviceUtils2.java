/*
 * Static readers of system properties, the default locale, telephony, package and configuration
 * data; nothing here keeps state, and the caught failures return an empty string instead of
 * propagating.
 */
package com.hihonor.nps.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * What the survey requests say about this device: serial number, firmware, language, SIM and the
 * screen's shape.
 */
public final class DeviceUtils2 {
    private DeviceUtils2() {
    }

    public static String getSerialNumber() {
        String sn = SystemProperties.get("ro.serialno", "");
        // An empty or unset serial property reports Build.UNKNOWN instead of an empty string.
        return TextUtils.isEmpty(sn) ? Build.UNKNOWN : sn;
    }

    /**
     * getDeviceId and getDeviceParam both return the serial number, so all three give the same
     * value.
     */
    public static String getDeviceId() {
        return getSerialNumber();
    }

    public static String getDeviceParam() {
        return getSerialNumber();
    }

    public static String getFirmware() {
        // Falls back to Build.DISPLAY when the property is unset.
        return SystemProperties.get("ro.build.display.id", Build.DISPLAY);
    }

    public static String getImsi(Context context) {
        // Without the phone-state permission getSubscriberId throws SecurityException; that, a
        // missing TelephonyManager and a null id all give an empty string.
        try {
            TelephonyManager manager = context.getSystemService(TelephonyManager.class);
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The language as language-COUNTRY, e.g. en-GB.
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // A locale with no country gives the language alone, e.g. fr; getDefaultLangCode
        // lowercases either form, so en-GB becomes en-gb.
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getDefaultLangCode() {
        return getLanguageCode().toLowerCase(Locale.ROOT);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isMultiWindowMode(Context context) {
        // A Context that is not an Activity, such as the application context, always reports
        // false.
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    /**
     * A smallest screen width of 600 dp or more counts as a tablet; e.g. 411 dp does not.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
