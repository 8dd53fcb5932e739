/*
 * Collects device, build, locale and configuration facts for an update service from system
 * properties, global settings, framework services, reflection and files under /data, /proc and
 * /sys. Most methods are independent static readers that log a failure and fall back to a default
 * ("", null, "N/A", "UNKNOWN", 0 or INVALID_TEMP) instead of throwing. Several build on others:
 * jointVersion joins getDeviceName with the two private version formatters, the device-key methods
 * wrap getCustVendorAndCountry, and getVendorCountryCode chains the delivery country, the SIM
 * country and the locale. The only shared state is held outside the class: RAM and storage sizes
 * are cached in CacheStore and the UDID in UpdateServiceHelper, so a value stored there is reused
 * by later calls instead of being read again.
 */
package com.hihonor.basemodule.utils;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import ouc.update.UpdateServiceHelper;

import com.hihonor.android.os.Build;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;

import hihonor.android.security.IHwDeviceUsagePlugin;
import hihonor.android.security.IHwSecurityService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers only; every field is a static final constant, so the mutable state it touches is
 * limited to the CacheStore entries and the UDID cache in UpdateServiceHelper.
 */
public class ConfigUtils {
    /** colon **/
    public static final String COLON = ":";
    /** invalid temperature **/
    public static final int INVALID_TEMP = -274000;
    /**
     * Path read by readTemperature; only its first line is parsed.
     */
    private static final String THERMAL_TEMP_PATH = "sys/class/hn_thermal/temp/shell_frame/temp";
    /**
     * Index at which findDigitsEnd starts scanning, just past the two-character "SP" prefix that
     * jointVersion checks before calling it.
     */
    private static final int DEFAULT_DIGIT_OFFSET = 2;
    /**
     * A cached UDID equal to this value is treated by getUdid the same as no cached value, forcing
     * a fresh reflective lookup.
     */
    private static final String EMPTY_UDID = "0000000000000000000000000000000000000000000000000000000000000000";
    private static final String DASH = "-";
    /**
     * Name under which getDeviceActivateInfo looks up the security service binder.
     */
    private static final String SECURITY_SERVICE_NAME = "securityserver";
    /**
     * Global setting read by isAutomaticUpdateEnabled; when unset it reads as STATE_DISABLED,
     * which that method reports as automatic update on.
     */
    private static final String OTA_DISABLE_AUTO_UPDATE_KEY =
            "ota_disable_automatic_update";
    private static final int STATE_DISABLED = 0;
    private static final int STATE_ENABLED = 1;
    /** Region code for Europe **/
    public static final String REGION_EU = "eu";
    /** Region code for Latin America **/
    public static final String REGION_LA = "la";
    /** UK **/
    public static final String REGION_UK = "uk";
    /** UK **/
    public static final String REGION_GB = "gb";

    /**
     * Find the end of the run of digits that starts at index 2
     *
     * @return index after the last digit
     */
    private static int findDigitsEnd(String str) {
        // Example: for "SP12C00" the loop accepts '1' and '2' and returns 4; a non-digit at index
        // 2, or a string of length 2 or less, returns 2 unchanged.
        int n = str.length();
        int digitsEndPosition = DEFAULT_DIGIT_OFFSET;
        for (int i = DEFAULT_DIGIT_OFFSET; i < n; ++i) {
            if (!Character.isDigit(str.charAt(i))) {
                break;
            }
            ++digitsEndPosition;
        }
        return digitsEndPosition;
    }

    public static String getLocaleTag() {
        // Built from the default locale, so the result follows the user's current language
        // setting. Example: language "en" and country "US" give "en-us".
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        LogUtil.logDebug("HnUpdateService", "getLanguage language = " + language + "," + "country ="
                + country);
        return (language + "-" + country).toLowerCase(Locale.ENGLISH);
    }

    private static String getCountryCode() {
        // Returned in the locale's own case; getVendorCountryCode, its only caller here,
        // upper-cases it.
        return Locale.getDefault().getCountry();
    }

    /**
     * Get the Magic UI version
     *
     * @return magic version
     */
    public static String getMagicVersion() {
        // Read from the imported vendor Build class, not from android.os.Build.
        return Build.MAGIC_VERSION;
    }

    /**
     * Queries cores 0 to cpuCount-1 through readCpuFrequency and keeps the numerically largest
     * reading, but returns that reading's text rather than the parsed float. Cores reported as
     * "N/A" are skipped and unparsable text is logged and skipped. Because the running maximum
     * starts at 0, a reading of 0 or below is never chosen, so with no usable core, or cpuCount of
     * 0 or less, the result is "N/A". Example: readings "1800000" and "2400000" yield "2400000".
     */
    public static String getMaxCpuFrequency(int cpuCount) {
        LogUtil.logDebug("HnUpdateService", "getMaxCpuFreq");
        float tempFrequency = 0.f;
        String resultFrequency = "N/A";
        for (int cpuIndex = 0; cpuIndex < cpuCount; cpuIndex++) {
            String frequency = readCpuFrequency(cpuIndex);
            LogUtil.logDebug("HnUpdateService", "cpuIndex is " + cpuIndex + ";frequency is " + frequency);
            if ("N/A".equals(frequency)) {
                continue;
            }
            try {
                float curFrequency = Float.parseFloat(frequency);
                if (curFrequency > tempFrequency) {
                    tempFrequency = curFrequency;
                    resultFrequency = frequency;
                }
            } catch (NumberFormatException e) {
                LogUtil.logError("HnUpdateService", "Exception is " + e.getMessage());
            }
        }
        return resultFrequency;
    }

    public static String getMaxEmmcSize() {
        // A cached non-empty value short-circuits the reflective storage query entirely.
        String cacheMaxEmmc = CacheStore.getString("MAX_EMMC", "");
        if (!TextUtils.isEmpty(cacheMaxEmmc)) {
            LogUtil.logDebug("HnUpdateService", "getMaxEMMCCommon return cacheMaxEmmc " +
                    cacheMaxEmmc);
            return cacheMaxEmmc;
        }
        long maxEmmc = getPrimaryStorageBytes();
        // A zero byte count is neither formatted nor cached, so the next call queries the storage
        // service again.
        if (maxEmmc == 0) {
            LogUtil.logInfo("HnUpdateService", "getMaxEMMCCommon maxEmmc is 0 do not save");
            return "";
        }
        // The byte count arriving here is already rounded to a capacity tier by
        // getPrimaryStorageBytes, so Formatter shows that tier rather than the exact usable space.
        String baseEmmc = Formatter.formatFileSize(UpdateServiceHelper.getApplication(), maxEmmc);
        LogUtil.logDebug("HnUpdateService", "getMaxEMMCCommon maxEmmc is available, save it: "
                + baseEmmc);
        CacheStore.putString2("MAX_EMMC", baseEmmc);
        return baseEmmc;
    }

    /**
     * Calls StorageManager.getPrimaryStorageSize through reflection and rounds the total up to a
     * capacity tier. It returns 0 when the call yields null, a non-Long value or zero, or when one
     * of the caught reflection exceptions is thrown.
     */
    public static long getPrimaryStorageBytes() {
        long drSize = 0L;
        // Tier base of 4,000,000,000 bytes in decimal units; it is doubled until it reaches at
        // least the reported size.
        long uintSize = 4000L * 1000L * 1000L;
        try {
            Class<?> sClass = Class.forName("android.os.storage.StorageManager");
            Object sService = UpdateServiceHelper.getApplication().getSystemService("storage");
            StorageManager sManager = null;
            if (sService instanceof StorageManager) {
                sManager = (StorageManager) sService;
            }
            Method sOSMethod = sClass.getMethod("getPrimaryStorageSize");
            Object sOSTotal = sOSMethod.invoke(sManager);
            if (sOSTotal == null) {
                return 0L;
            }
            if (sOSTotal instanceof Long) {
                LogUtil.logDebug("HnUpdateService", "getMaxEMMCCommonByte()=" + sOSTotal);
                if ((Long) sOSTotal == 0L) {
                    return 0L;
                }
                drSize = (Long) sOSTotal;
                // Round up to the next power-of-two multiple of 4 GB
                while (drSize > uintSize) {
                    uintSize = 2 * uintSize;
                }
                return uintSize;
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
                | IllegalArgumentException | InvocationTargetException e) {
            LogUtil.logError("HnUpdateService", "getMaxEMMCCommonByte() error:" + e.getMessage());
        }
        return 0L;
    }

    /**
     * Returns a short human-readable RAM size and caches it under MAX_RAM in CacheStore once a
     * non-zero value is found. The raw figure comes from getDeviceRam on a reflectively created
     * SystemInfo instance and must be a decimal String. A null or empty result returns "" at once;
     * a non-String result, a parse failure or a reflection error leaves the total at 0, so "" is
     * returned and nothing is cached.
     */
    public static String getMaxRamSize() {
        String cacheRamSize = CacheStore.getString("MAX_RAM", "");
        if (!TextUtils.isEmpty(cacheRamSize)) {
            LogUtil.logDebug("HnUpdateService", "getMaxRAMCommon return cacheMaxRam: " + cacheRamSize);
            return cacheRamSize;
        }
        long longDeviceRam = 0L;
        try {
            Class<?> systemInfoClass = Class.forName("com.hihonor.android.util.SystemInfo");
            Object systemInfoClassInstance = systemInfoClass.newInstance();
            Method getDeviceRamMethod = systemInfoClass.getMethod("getDeviceRam");
            Object result = getDeviceRamMethod.invoke(systemInfoClassInstance);
            if (result == null) {
                return "";
            }
            if (result instanceof String) {
                LogUtil.logDebug("HnUpdateService", "getDeviceRam()=" + result);
                String stringDeviceRam = (String) result;
                if (TextUtils.isEmpty(stringDeviceRam)) {
                    return "";
                }
                longDeviceRam = Long.parseLong(stringDeviceRam);
                // Round up to a multiple of 512 (KB units), then convert to bytes
                long groupRam = 524288L;
                // Divides by 524,288 and adds one more unit unless the remainder is under 1% of a
                // unit, then multiplies by 512 MiB. Example: 7,800,000 gives 14 units with
                // remainder 459,968 (about 88%), so 15 units or 8,053,063,680 bytes; 8,389,000
                // gives 16 units with remainder 392 (under 1%), so exactly 8 GiB.
                longDeviceRam = (longDeviceRam / groupRam + ((double) (longDeviceRam % groupRam)
                        / groupRam < 0.01 ? 0L : 1L))
                        * 512L * 1024L
                        * 1024L;
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException | InstantiationException | NumberFormatException orExp) {
            LogUtil.logError("HnUpdateService", "getDeviceRam() Exception");
        }
        if (longDeviceRam != 0L) {
            // The compact formatted text, not the byte count, is what gets cached and returned on
            // later calls.
            String ramSize = Formatter.formatShortFileSize(UpdateServiceHelper.getApplication(), longDeviceRam);
            LogUtil.logDebug("HnUpdateService", "getMaxRAMCommon maxRam is available, save it: " + ramSize);
            CacheStore.putString2("MAX_RAM", ramSize);
            return ramSize;
        }
        LogUtil.logInfo("HnUpdateService", "getMaxRAMCommon maxRam is 0, do not save");
        return "";
    }

    public static String getMdmPackageInfo() {
        // A missing or empty setting is normalised to "", so callers never receive null from this
        // method.
        String mdmInfo = Settings.Global.getString(UpdateServiceHelper.getApplication()
                .getContentResolver(), "mdm_package_info");
        if (TextUtils.isEmpty(mdmInfo)) {
            LogUtil.logInfo("HnUpdateService", "mdmInfo is null");
            mdmInfo = "";
        }
        return mdmInfo;
    }

    /**
     * Returns the value from getRawImsi only when getUdid is non-empty; when the UDID is empty, or
     * the operator value is null or empty, the literal "00000" is returned, so the result is never
     * empty. Calling this may trigger getUdid's reflective lookup and cache write.
     */
    public static String getSafeImsi() {
        String value = "";
        if (!TextUtils.isEmpty(getUdid())) {
            value = getRawImsi().orElse(null);
        }
        if (TextUtils.isEmpty(value)) {
            value = "00000";
        }
        return value;
    }

    public static String getPreloadVersion() {
        // Prefers the .real property and falls back to the plain one only when the .real value is
        // empty; getBaseVersion and getCustVersion use the same two-step lookup.
        String prodPreloadVersion = SystemPropertiesEx.get(
                "ro.comp.hl.product_preload_version.real", "");
        return TextUtils.isEmpty(prodPreloadVersion) ? SystemPropertiesEx.get(
                "ro.comp.hl.product_preload_version", "") : prodPreloadVersion;
    }

    /**
     * Read the RP vendor and country from the file /data/custom_cota.bin
     *
     * @return Return the RP vendor and country, or an empty string
     */
    public static String readRpCustVendorCountry() {
        // Returns the trimmed first line of /data/custom_cota.bin, or "" when the file is absent,
        // unreadable, empty or cannot be opened; unlike getCustVendorAndCountry it never returns
        // null.
        String string = "";
        File file = new File("/data/custom_cota.bin");
        if (!file.exists()) {
            LogUtil.logWarn("HnUpdateService", "getRPCustVendorAndCountry file not exist");
            return string;
        }
        if (!file.canRead()) {
            LogUtil.logWarn("HnUpdateService", "getRPCustVendorAndCountry file unreadable");
            return string;
        }
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader inReader = null;
        try {
            fileInputStream = new FileInputStream("/data/custom_cota.bin");
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            inReader = new BufferedReader(inputStreamReader);
            // Only the first line matters; the Optional from readLineFromBuffer is turned back
            // into null so the isEmpty test covers both an absent and an empty line.
            String content = SystemInfoUtils.readLineFromBuffer(inReader).orElse(null);
            if (TextUtils.isEmpty(content)) {
                LogUtil.logDebug("HnUpdateService", "getRPCustVendorAndCountry content is null");
            } else {
                string = content.trim();
                LogUtil.logDebug("HnUpdateService", "getRPCustVendorAndCountry vendorCountry is "
                        + string);
            }
        } catch (FileNotFoundException exp) {
            LogUtil.logWarn("HnUpdateService", "getRPCustVendorAndCountry Exception");
        } catch (UnsupportedEncodingException exp) {
            LogUtil.logWarn("HnUpdateService", "getRPCustVendorAndCountry UnsupportedEncodingException is "
                    + exp.getMessage());
        } finally {
            // All three references reach closeStream even when an earlier constructor failed and
            // left some of them null.
            SystemInfoUtils.closeStream(fileInputStream,
                    "getRPCustVendorAndCountry fileInputStream ");
            SystemInfoUtils.closeStream(inputStreamReader,
                    "getRPCustVendorAndCountry inputStreamReader ");
            SystemInfoUtils.closeStream(inReader, "getRPCustVendorAndCountry inReader ");
        }
        return string;
    }
    /**
     * Get Raw imei
     *
     * @return imei
     */
    @Nullable
    public static String getRawImei() {
        // On a Wi-Fi-only device the device serial is used in place of a telephony ID; otherwise
        // TelephonyManager.getDeviceId is queried, and a SecurityException is logged and treated
        // as no result.
        boolean isWiFiOnly = NetworkUtils.isWifiOnly(UpdateServiceHelper.getApplication());
        LogUtil.logDebug("HnUpdateService", "TallaVexUtility->getRawIMEI()->isWifiOnly = " + isWiFiOnly);
        int tryCount = 0;
        String result = null;
        // Up to three attempts. After every null result, including the third, the thread sleeps
        // 2.5 s before the count is checked, so a device that never yields an ID blocks the caller
        // for about 7.5 s before null is returned.
        while (true) {
            if (tryCount >= 3) {
                break;
            }
            tryCount++;
            LogUtil.logDebug("HnUpdateService", "tryCount = " + tryCount);
            if (isWiFiOnly) {
                LogUtil.logDebug("HnUpdateService",
                        "TallaVexUtility.isPad() && isWiFiOnly the pad is wifi only");
                // getDeviceSerial returns "" rather than null when access is denied, and "" is not
                // null, so in that case this branch ends the loop after one attempt.
                result = getDeviceSerial();
            } else {
                LogUtil.logDebug("HnUpdateService", "MultiSimCard not support the phone getIMEI");
                try {
                    Object obj = UpdateServiceHelper.getApplication()
                            .getSystemService("phone");
                    TelephonyManager telephonyManager = null;
                    if (obj instanceof TelephonyManager) {
                        telephonyManager = (TelephonyManager) obj;
                    }
                    if (telephonyManager != null) {
                        result = telephonyManager.getDeviceId();
                    }
                } catch (SecurityException exp) {
                    LogUtil.logError("HnUpdateService", "error is " + exp.getMessage());
                }
            }
            if (result == null) {
                LogUtil.logError("HnUpdateService", "Result is null,so try again!");
                SystemClock.sleep(2500L);
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Get Raw imsi
     *
     * @return imsi
     */
    public static Optional<String> getRawImsi() {
        // The value comes from TelephonyManager.getSimOperator. A missing phone service or a null
        // operator gives an empty Optional, and so does a SecurityException, which is also logged.
        LogUtil.logDebug("HnUpdateService", "getRawIMSI()");
        String imsi;
        try {
            Object obj = UpdateServiceHelper.getApplication().getSystemService("phone");
            TelephonyManager telephonyManager = null;
            if (obj instanceof TelephonyManager) {
                telephonyManager = (TelephonyManager) obj;
            }
            imsi = telephonyManager != null ? telephonyManager.getSimOperator() : null;
        } catch (SecurityException exp) {
            LogUtil.logError("HnUpdateService", "getIMSI SecurityException is " + exp.getMessage());
            return Optional.empty();
        }
        return Optional.ofNullable(imsi);
    }

    /**
     * Check it's phone feature
     *
     * @return isPhoneFeature?true:false
     */
    public static boolean isRegionPhoneFeature() {
        // Reads a boolean system property with false as the supplied default.
        return SystemPropertiesEx.getBoolean(
                "ro.config.region_phone_feature", false);
    }

    /**
     * Get Screen real density DPI (Dots Per Inch)
     *
     * @return screen density dpi
     */
    public static int getScreenDensityDpi() {
        // Fills a new DisplayMetrics from the window service's default display; if that service is
        // not a WindowManager the method returns 0 instead of a density.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Object obj = UpdateServiceHelper.getApplication().getSystemService("window");
        int result = 0;
        if (obj instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) obj;
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            result = displayMetrics.densityDpi;
        }
        return result;
    }

    /**
     * Get Device serial
     *
     * @return device serial
     */
    public static String getDeviceSerial() {
        String deviceSerial = "";
        try {
            // Build.getSerial throws SecurityException when the caller lacks the needed
            // permission; that is logged and the "" default is kept, which getRawImei and
            // getDeviceIdentifier handle as a missing serial.
            deviceSerial = android.os.Build.getSerial();
        } catch (SecurityException exp) {
            LogUtil.logError("HnUpdateService", "error is " + exp.getMessage());
        }
        return deviceSerial;
    }

    /**
     * Catches RuntimeException broadly, so a failed cast or a null TelephonyManager also ends in
     * the "" default instead of propagating.
     */
    private static String readSimCountryIso(Context context) {
        String readSimCountryIso = "";
        try {
            TelephonyManager telephone = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
            readSimCountryIso = telephone.getSimCountryIso();
        } catch (RuntimeException exception) {
            LogUtil.logError("Character_OUC", "get country iso error", exception.getMessage());
        }
        return readSimCountryIso;
    }
    /**
     * Get UDID and cache it
     * @return String
     */
    public static String getUdid() {
        // Returns the UDID cached in UpdateServiceHelper when it is neither null nor EMPTY_UDID.
        // Otherwise it calls the static getUDID of the vendor Build class by reflection and stores
        // the result back in the cache, even when that result is "". Because "" is neither null
        // nor EMPTY_UDID, a failed lookup is cached too, and later calls return "" from the cache
        // without retrying.
        String result = "";
        String udid = UpdateServiceHelper.getCachedUdid();
        if (udid == null || EMPTY_UDID.equals(udid)) {
            try {
                Class<?> buildEx = Class.forName("com.hihonor.android.os.Build");
                Object object = buildEx.getMethod(
                        "getUDID").invoke(null);
                // A non-String return value leaves result as "", which is still written to the
                // cache below.
                if (object instanceof String) {
                    result = (String) object;
                }
                LogUtil.logDebug("HnUpdateService", "getUDID success");
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                    | IllegalArgumentException | InvocationTargetException except) {
                LogUtil.logError("HnUpdateService", "getUDID method invoke failed: " + except.getMessage());
            }
            UpdateServiceHelper.setCachedUdid(result);
            udid = result;
        } else {
            LogUtil.logDebug("HnUpdateService", "getUDID from cache");
        }
        return udid;
    }

    /**
     *  Get CustVendorAndCountry
     *
     * @return cust vendor and country with '/' replaced by '_'
     */
    public static Optional<String> getCustomKeyOptional() {
        // Empty when getCustVendorAndCountry gives null or "", otherwise that value with each '/'
        // turned into '_', so "vendor/cn" becomes "vendor_cn".
        String custVendAndCountry = getCustVendorAndCountry();
        if (TextUtils.isEmpty(custVendAndCountry)) {
            return Optional.empty();
        }
        return Optional.of(custVendAndCountry.replace("/", "_"));
    }

    /**
     * Treats the setting as a disable flag: only 0, which is also the default when unset, reports
     * enabled; any other value, including STATE_ENABLED, reports disabled. A null application
     * context also reports disabled.
     */
    public static boolean isAutomaticUpdateEnabled() {
        Context context = UpdateServiceHelper.getApplication();
        if (context == null) {
            LogUtil.logWarn("HnUpdateService", "isAutomaticUpdateSwitchOn context is null");
            return false;
        }
        int developAutoUpdateSwitch = Settings.Global.getInt(context.getContentResolver(),
                OTA_DISABLE_AUTO_UPDATE_KEY, STATE_DISABLED);
        LogUtil.logInfo("RES_OUC", "isAutomaticUpdateSwitchOn developAutoUpdateSwitch:"
                + developAutoUpdateSwitch);
        return developAutoUpdateSwitch == STATE_DISABLED;
    }

    public static boolean isCotaEnabled() {
        // Reads a boolean system property with false as the supplied default.
        return SystemPropertiesEx.getBoolean("msc.config.cota", false);
    }
    /**
     * Check whether the device uses file-based encryption
     *
     * @return boolean
     */
    public static boolean isFileEncrypted() {
        // Compares ro.crypto.type with "file" ignoring case; any other value, including an empty
        // or null one, yields false.
        String cryptoType = SystemPropertiesEx.get("ro.crypto.type");
        LogUtil.logDebug("HnUpdateService", "isFileEncrypt cryptoType is " + cryptoType);
        if ("file".equalsIgnoreCase(cryptoType)) {
            LogUtil.logDebug("HnUpdateService", "isFileEncrypt file crypt, return true");
            return true;
        } else {
            LogUtil.logInfo("HnUpdateService", "isFileEncrypt file crypt, return false");
            return false;
        }
    }

    /**
     * judge the device has cust package
     *
     * @return true if the hninit cust package exists
     */
    public static boolean hasHninitCust() {
        // Each of the three hasHninit checks reads its own boolean system property, with false as
        // the supplied default.
        return SystemPropertiesEx.getBoolean(
                "msc.sys.hota.is_hninit_cust_exists", false);
    }

    /**
     * judge the device have download package
     *
     * @return true if the hninit package exists
     */
    public static boolean hasHninitPackage() {
        return SystemPropertiesEx.getBoolean(
                "msc.sys.hota.is_hninit_exists", false);
    }

    /**
     * judge the device have preload package
     *
     * @return true if the hninit preload package exists
     */
    public static boolean hasHninitPreload() {
        return SystemPropertiesEx.getBoolean(
                "msc.sys.hota.is_hninit_preload_exists", false);
    }

    /**
     * get android version info
     *
     * @return String
     */
    public static String getAndroidVersionString() {
        // Prefixes the platform release string with "Android "; the release is not parsed or
        // validated.
        String androidVersion = "Android " + android.os.Build.VERSION.RELEASE;
        LogUtil.logDebug("HnUpdateService", "getAndroidVersion: " + androidVersion);
        return androidVersion;
    }

    /**
     * Judge regional information about the CN
     *
     * @return regional information about the CN
     */
    public static boolean isChineseMainland() {
        // True only when both properties match, language zh and region CN, each compared ignoring
        // case. These are product locale properties, so the user's current locale has no effect.
        boolean isChineseMainland = false;
        String language = SystemPropertiesEx.get("ro.product.locale.language");
        String region = SystemPropertiesEx.get("ro.product.locale.region");
        if ("zh".equalsIgnoreCase(language) && "CN".equalsIgnoreCase(region)) {
            isChineseMainland = true;
        }
        return isChineseMainland;
    }

    public static String getBackColor() {
        // Returns the raw property, "" when unset.
        String backColor = SystemPropertiesEx.get(
                "ro.config.backcolor", "");
        LogUtil.logDebug("HnUpdateService", "getBackColorOfPhone is " + backColor);
        return backColor;
    }

    /**
     * Format a version as its bracketed suffix + "E" + its last dotted segment
     * @param baseVersion version string
     * @return formatted version
     */
    private static StringBuffer formatBuildVersionE(String baseVersion) {
        // Splits on '(' and ')' and appends the last piece, then "E", then the last dot-separated
        // part of the text before the bracket. Example: "1.2.3(AB4)" gives "AB4" + "E" + "3" =
        // "AB4E3". With no brackets the whole string is the last piece, so "1.2.3" gives
        // "1.2.3E3". Empty input yields an empty buffer.
        StringBuffer tempVersion = new StringBuffer();
        if (!TextUtils.isEmpty(baseVersion)) {
            String[] versionContents = baseVersion.split("\\(|\\)");
            String version = versionContents[0];
            String[] baseVContents = version.split("\\.");
            tempVersion.append(versionContents[versionContents.length - 1]);
            tempVersion.append("E");
            tempVersion.append(baseVContents[baseVContents.length - 1]);
        }
        return tempVersion;
    }

    public static String getBaseVersion() {
        // Same two-step property lookup as getPreloadVersion, for the base version.
        String baseversion = SystemPropertiesEx.get(
                "ro.comp.hl.product_base_version.real", "");
        return TextUtils.isEmpty(baseversion) ? SystemPropertiesEx.get(
                "ro.comp.hl.product_base_version", "") : baseversion;
    }

    /**
     * Format a version as the "R" part of its bracketed suffix + "P" + its last dotted segment
     * @param custVersion version string
     * @return formatted version
     */
    private static StringBuffer formatBuildVersionP(String custVersion) {
        // Like formatBuildVersionE, but it keeps only the bracketed suffix from its last "R"
        // onward, then "P" and the last dotted part: "1.2.3(AB4R5P6)" gives "R5P6" + "P" + "3" =
        // "R5P6P3". When the suffix has no "R", lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which jointVersion catches as an
        // IndexOutOfBoundsException.
        StringBuffer tempVersion = new StringBuffer();
        if (!TextUtils.isEmpty(custVersion)) {
            String[] tmpVersionContents = custVersion.split("\\(|\\)");
            String tmpVersion = tmpVersionContents[0];
            String[] custVContents = tmpVersion.split("\\.");
            tempVersion.append(tmpVersionContents[tmpVersionContents.length - 1].substring(tmpVersionContents[tmpVersionContents.length - 1].lastIndexOf("R")));
            tempVersion.append("P");
            tempVersion.append(custVContents[custVContents.length - 1]);
        }
        return tempVersion;
    }

    /**
     * Substitutes "UNKNOWN" for an empty board id only when the caller passes true; with false, an
     * empty value is returned unchanged.
     */
    public static String getBoardId(boolean isOtaDeviceInfoReported) {
        String boardId = SystemPropertiesEx.get("ro.board.boardid", "");
        if (isOtaDeviceInfoReported && TextUtils.isEmpty(boardId)) {
            return "UNKNOWN";
        }
        return boardId;
    }

    /**
     * Join base version and cust version
     * @param buileVersion build version
     * @param baseVersion base version
     * @param custVersion cust version
     * @return String joint version
     */
    public static String jointVersion(String buileVersion, String baseVersion, String custVersion) {
        // Builds "<device name> <version>(<SP part><E part><P part><rest>)". The last
        // space-separated token of buileVersion is examined. When it has a '(', the text before
        // the bracket is kept, an "SP"-plus-digits prefix of the bracketed suffix is copied right
        // after '(', and the rest of that suffix is held in section to be appended after the E and
        // P parts. Without a '(' the token is copied as is and no section follows.
        StringBuffer result = new StringBuffer();
        int lastIndex = -1;
        int offsetIndex = -1;
        String section = null;

        try {
            result.append(getDeviceName());
            result.append(" ");
            if (!TextUtils.isEmpty(buileVersion)) {
                // Example: device "M", buileVersion "OS 1.2.3(SP2AB4)", baseVersion "1.2.5(C6)",
                // custVersion "1.2.7(R8)". The token splits into "1.2.3" and "SP2AB4",
                // findDigitsEnd gives 3, so "SP2" is copied and section becomes "AB4". The E part
                // is "C6E5" and the P part "R8P7", so the result is "M 1.2.3(SP2C6E5R8P7AB4)".
                String[] cotaSpText = buileVersion.split(" ");
                if (cotaSpText[cotaSpText.length - 1].contains("(")) {
                    section = cotaSpText[cotaSpText.length - 1];
                    String[] buildVersions = section.split("\\(|\\)");
                    result.append(buildVersions[0]);
                    result.append("(");
                    int subLen = 0;
                    // The SP prefix counts only when the suffix is longer than two characters,
                    // starts with "SP" and has a digit at index 2. Otherwise subLen stays 0 and
                    // section is the whole suffix, which is still appended after the E and P parts
                    // because offsetIndex becomes 0, not -1.
                    if (buildVersions[buildVersions.length - 1].length() > 2
                            && "SP".equals(
                            buildVersions[buildVersions.length - 1].substring(0, 2))
                            && Character.isDigit(buildVersions[buildVersions.length - 1].charAt(2))) {
                        subLen = findDigitsEnd(buildVersions[buildVersions.length - 1]);
                        result.append(buildVersions[buildVersions.length - 1].substring(0, subLen));
                    }
                    lastIndex = subLen;
                    section = buildVersions[buildVersions.length - 1].substring(lastIndex);
                } else {
                    result.append(cotaSpText[cotaSpText.length - 1]);
                    result.append("(");
                }
                // offsetIndex stays -1 on the no-bracket path and when buileVersion is empty, and
                // that is what keeps section from being appended below.
                offsetIndex = lastIndex;
            }
            result.append(formatBuildVersionE(baseVersion));
            result.append(formatBuildVersionP(custVersion));
            if (offsetIndex != -1) {
                result.append(section);
            }
            result.append(")");
        } catch (IndexOutOfBoundsException exp) {
            LogUtil.logError("HnUpdateService", "JointVersion IndexOutOfBoundsException is " + exp.getMessage());
        } catch (Exception exp) {
            LogUtil.logError("HnUpdateService", "JointVersion Exception");
        }
        LogUtil.logDebug("HnUpdateService", "JointVersion is : " + result);
        return result.toString();
    }

    /**
     * Get build extend value
     * @param buildExKey extend key
     * @return String build extend value
     */
    public static String getBuildExValue(String buildExKey) {
        // Reads a static field of android.os.Build named by buildExKey through reflection, making
        // it accessible first so a non-public field can be read. A missing field, a non-String
        // value or any exception leaves the result as "".
        String buildExValue = "";
        try {
            Class<?> buildClass = Class.forName(android.os.Build.class.getName());
            Field field = buildClass.getDeclaredField(buildExKey);
            field.setAccessible(true);
            Object obj = field.get(null);
            if (obj instanceof String) {
                buildExValue = (String) obj;
            }
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException
                | NoSuchFieldException except) {
            LogUtil.logError("HnUpdateService", "getBuildExValue exception");
        } catch (Exception except) {
            LogUtil.logError("HnUpdateService", "getBuildExValue unknown exception");
        }
        LogUtil.logDebug("HnUpdateService", "getBuildExValue buildExKey: " + buildExKey
                + " buildExValue: " + buildExValue);
        return buildExValue;
    }

    /**
     * Read the shell frame temperature
     *
     * @return int read temperature
     */
    public static int readTemperature() {
        // Parses the first line of THERMAL_TEMP_PATH as a plain decimal integer with no unit
        // conversion. A missing file or empty line leaves INVALID_TEMP, and so does a
        // NumberFormatException, which is caught by the generic handler.
        int temp = INVALID_TEMP;
        File file = new File(THERMAL_TEMP_PATH);
        if (!file.isFile()) {
            LogUtil.logInfo("HnUpdateService", "file is not exist, return INVALID_TEMP : " + temp);
            return temp;
        }

        BufferedReader inReader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            inReader = new BufferedReader(inputStreamReader);
            String tempStr = VendorFileUtils.readLine(inReader);
            LogUtil.logInfo("HnUpdateService", "readTemp: " + tempStr);
            if (!TextUtils.isEmpty(tempStr)) {
                temp = Integer.parseInt(tempStr);
            }
        } catch (FileNotFoundException exp) {
            LogUtil.logError("HnUpdateService", "readTemp Exception");
        } catch (IOException exp) {
            LogUtil.logError("HnUpdateService", "readTemp ", exp);
        } catch (Exception exp) {
            LogUtil.logError("HnUpdateService", "readTemp Exception");
        } finally {
            VendorFileUtils.closeQuietly(inReader, " readTemp");
            VendorFileUtils.closeQuietly(inputStreamReader, " readTemp");
            VendorFileUtils.closeQuietly(fileInputStream, " readTemp");
        }
        return temp;
    }

    public static String getOucAppVersion() {
        // A version code of 0 is reported as "UNKNOWN"; any other code is returned as its decimal
        // text.
        int versionCode = SystemInfoUtils.getAppVersionCode("com.hihonor.ouc");
        String result = "";
        if (versionCode == 0) {
            result = "UNKNOWN";
        } else {
            result = String.valueOf(versionCode);
        }
        return result;
    }

    public static String getPhoneColor() {
        // First asks the theme manager's static getColor through reflection. If that fails or
        // gives an empty value, it falls back to the ro.config.devicecolor property, and it
        // returns "" when both are empty.
        LogUtil.logDebug("HnUpdateService", "getColorOfPhone");
        String colors = "";
        try {
            Class<?> themeEx = Class.forName("android.hwtheme.HwThemeManagerNative");
            Object object = themeEx.getMethod("getColor").invoke(null);
            if (object instanceof String) {
                colors = (String) object;
            }
            LogUtil.logDebug("HnUpdateService", "colors is " + colors);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException except) {
            LogUtil.logError("HnUpdateService", "method invoke failed: " + except.getMessage());
        }
        if (TextUtils.isEmpty(colors)) {
            colors = SystemPropertiesEx.get(
                    "ro.config.devicecolor", "");
            LogUtil.logDebug("HnUpdateService", "devicecolor is " + colors);
            if (TextUtils.isEmpty(colors)) {
                return "";
            }
        }
        return colors;
    }

    /**
     * Get the country and operator
     *
     * @return "country|operator" read from /data/custom.bin, or "|"
     */
    public static String getCountryAndOperator() {
        // Reads the first line of /data/custom.bin, expected as two fields around a single '/',
        // and returns them swapped and joined by '|': "vendor/cn" becomes "cn|vendor". A missing
        // file, a line without '/', any split that does not give exactly two fields, or an error
        // while opening leaves the default "|".
        LogUtil.logDebug("HnUpdateService", "getCountryAndOperator");
        String countryAndOperator = "|";
        String orderSource = "";
        String countryCode = "";
        File file = new File("/data/custom.bin");
        if (!file.exists()) {
            LogUtil.logError("HnUpdateService", "/data/custom.bin" + " file is not exist!");
            LogUtil.logDebug("HnUpdateService", "countryAndOperator is " + countryAndOperator);
            return countryAndOperator;
        }
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            br = new BufferedReader(inputStreamReader);
            String src = SystemInfoUtils.readLineFromBuffer(br).orElse(null);
            LogUtil.logDebug("HnUpdateService", "/data/custom.bin" + " file content is " + src);
            if (src != null && src.contains("/")) {
                // split drops trailing empty strings, so "vendor/" gives a single field and
                // "a/b/c" gives three; both fail the length check.
                String[] enforceText = src.split("/");
                if (enforceText.length == 2) {
                    orderSource = enforceText[0];
                    countryCode = enforceText[1];
                    if (orderSource == null) {
                        orderSource = "";
                    }
                    if (countryCode == null) {
                        countryCode = "";
                    }
                    countryAndOperator = countryCode + "|" + orderSource;
                }
            }
        } catch (FileNotFoundException exp) {
            LogUtil.logError("HnUpdateService", "getCountryAndOperator FileNotFoundException");
        } catch (UnsupportedEncodingException | PatternSyntaxException exp) {
            LogUtil.logError("HnUpdateService", "getCountryAndOperator Exception");
        } finally {
            SystemInfoUtils.closeStream(br, "br");
            SystemInfoUtils.closeStream(fileInputStream, "fileInputStream");
            SystemInfoUtils.closeStream(inputStreamReader, "inputStreamReader");
        }
        LogUtil.logDebug("HnUpdateService", "countryAndOperator is " + countryAndOperator);
        return countryAndOperator;
    }

    public static String getDeliveryCountryCode() {
        // Normalises getDeliveryCountry to a two-letter code: eu and la become "", uk becomes gb,
        // and anything not exactly two characters long becomes "". Example: "uk" yields "gb" and
        // "eu" yields "", while "cn" passes through in lower case.
        String custCountry = getDeliveryCountry();
        if (REGION_EU.equalsIgnoreCase(custCountry) || REGION_LA.equalsIgnoreCase(custCountry)) {
            custCountry = "";
        } else if (REGION_UK.equalsIgnoreCase(custCountry)) {
            custCountry = REGION_GB;
        }
        if (TextUtils.isEmpty(custCountry) || custCountry.length() != 2) {
            custCountry = "";
        }
        return custCountry;
    }

    public static String getVendorCountryCode(Context context) {
        // Tries three sources in order and stops at the first non-empty one: the delivery country
        // code, the SIM country ISO read through context, then the default locale's country. The
        // result is upper-cased, so "gb" from the delivery property is returned as "GB"; it stays
        // empty only if all three are empty.
        String countryCode = getDeliveryCountryCode();
        LogUtil.logDebug("Character_OUC", "getVendorCountryCode=" + countryCode);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = readSimCountryIso(context);
            LogUtil.logDebug("Character_OUC", "getSimCountryIso=" + countryCode);
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCode();
            LogUtil.logDebug("Character_OUC", "getLocaleCountryCode=" + countryCode);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toUpperCase(Locale.ENGLISH);
        }
        return countryCode;
    }

    /**
     * Scans every line of /proc/cpuinfo, collects the values of "processor" entries and returns
     * the highest index plus one, so entries 0 to 7 give 8.
     */
    public static int getCpuCount() {
        int cpuCount = 0;
        List<String> cpuProcessorList = new ArrayList<>();
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            fileInputStream = new FileInputStream(new File("/proc/cpuinfo"));
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            br = new BufferedReader(inputStreamReader);
            String logContent = SystemInfoUtils.readLineFromBuffer(br).orElse(null);
            while (logContent != null) {
                // Splits at the first colon followed by whitespace into at most two parts, so
                // "processor\t: 3" gives the key "processor" after trim and the value "3".
                String[] strings = logContent.split(COLON + "\\s+", 2);
                if ("processor".equals(strings[0].trim())) {
                    cpuProcessorList.add(strings[1]);
                }
                logContent = SystemInfoUtils.readLineFromBuffer(br).orElse(null);
            }
            // Highest processor index; the count is this plus one
            for (String processor : cpuProcessorList) {
                if (cpuCount > Integer.parseInt(processor)) {
                    continue;
                }
                cpuCount = Integer.parseInt(processor);
            }
            LogUtil.logDebug("HnUpdateService", "getCpuCount" + " cpuCount:" + cpuCount);
        } catch (NumberFormatException | IOException except) {
            LogUtil.logError("HnUpdateService", "getCpuCount Exception");
        } finally {
            SystemInfoUtils.closeStream(inputStreamReader, "inputStreamReader");
            SystemInfoUtils.closeStream(fileInputStream, "inputStream");
            SystemInfoUtils.closeStream(br, "br");
        }
        // The +1 is also applied after a failure or when no processor line is found, so the method
        // returns at least 1.
        return cpuCount + 1;
    }

    /**
     * Reads and trims the first line of cpuinfo_max_freq under the "cpuN" directory for the given
     * index; despite its name, resultFrequency only holds that "cpuN" path segment. If opening or
     * reading throws IOException nothing is appended and "N/A" is returned, which
     * getMaxCpuFrequency skips.
     */
    private static String readCpuFrequency(int cpuIndex) {
        LogUtil.logDebug("HnUpdateService", "getCpuFrep");
        String resultFrequency = "cpu" + cpuIndex;
        StringBuilder sbFrequency = new StringBuilder();
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        try {
            File file = new File(("/sys/devices/system/cpu/" + resultFrequency + "/cpufreq/cpuinfo_max_freq").trim());
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            br = new BufferedReader(inputStreamReader);
            sbFrequency.append(SystemInfoUtils.readLineFromBuffer(br).orElse(null));
        } catch (IOException exp) {
            LogUtil.logError("HnUpdateService", "getCpuFrep Exception");
        } finally {
            SystemInfoUtils.closeStream(fileInputStream, "getCpuFrep ");
            SystemInfoUtils.closeStream(inputStreamReader, "getCpuFrep ");
            SystemInfoUtils.closeStream(br, "getCpuFrep ");
        }
        if (sbFrequency.length() == 0) {
            sbFrequency.append("N/A");
        }
        return sbFrequency.toString().trim();
    }

    /**
     * Read the vendor and country from the file /data/custom.bin
     *
     * @return Return the vendor and country, or null
     */
    @Nullable
    public static String getCustVendorAndCountry() {
        // Performs the same first-line read as readRpCustVendorCountry but on /data/custom.bin,
        // and the failure value is null rather than "". getDeviceKey, getDeviceKeyOptional and
        // getCustomKeyOptional all build on this value and test it with TextUtils.isEmpty.
        String string = null;
        File file = new File("/data/custom.bin");
        if (!file.exists()) {
            LogUtil.logWarn("HnUpdateService", "getCustVendorAndCountry file not exist");
            return string;
        }
        if (!file.canRead()) {
            LogUtil.logWarn("HnUpdateService", "getCustVendorAndCountry file unreadable");
            return string;
        }
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader inReader = null;
        try {
            fileInputStream = new FileInputStream("/data/custom.bin");
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            inReader = new BufferedReader(inputStreamReader);
            String content = SystemInfoUtils.readLineFromBuffer(inReader).orElse(null);
            if (TextUtils.isEmpty(content)) {
                LogUtil.logDebug("HnUpdateService", "getCustVendorAndCountry content is null");
            } else {
                string = content.trim();
                LogUtil.logDebug("HnUpdateService",
                        "getCustVendorAndCountry vendorCountry is " + string);
            }
        } catch (FileNotFoundException exp) {
            LogUtil.logWarn("HnUpdateService", "getCustVendorAndCountry Exception");
        } catch (UnsupportedEncodingException exp) {
            LogUtil.logWarn("HnUpdateService",
                    "getCustVendorAndCountry UnsupportedEncodingException is " + exp.getMessage());
        } finally {
            SystemInfoUtils.closeStream(fileInputStream,
                    "getCustVendorAndCountry fileInputStream ");
            SystemInfoUtils.closeStream(inputStreamReader,
                    "getCustVendorAndCountry inputStreamReader ");
            SystemInfoUtils.closeStream(inReader, "getCustVendorAndCountry inReader ");
        }
        return string;
    }

    public static String getCustVersion() {
        // Same two-step property lookup as getPreloadVersion, for the cust version.
        String prodCustomVersion = SystemPropertiesEx.get(
                "ro.comp.hl.product_cust_version.real", "");
        return TextUtils.isEmpty(prodCustomVersion) ? SystemPropertiesEx.get(
                "ro.comp.hl.product_cust_version", "") : prodCustomVersion;
    }

    /**
     * Get Delivery Country for AppMarket
     *
     * @return Delivery country
     */
    public static String getDeliveryCountry() {
        // Prefers msc.sys.country and falls back to ro.hw.country, lower-casing a non-empty
        // result; getDeliveryCountryCode then narrows it to a two-letter code.
        String country = SystemPropertiesEx.get("msc.sys.country", "");
        if (TextUtils.isEmpty(country)) {
            country = SystemPropertiesEx.get("ro.hw.country", "");
        }
        if (!TextUtils.isEmpty(country)) {
            country = country.toLowerCase(Locale.ENGLISH);
        }
        LogUtil.logDebug("HnUpdateService", "getDeliveryCountryForAppMarket is " + country);
        return country;
    }

    /**
     * Obtains the device activation information.
     *
     * @return String array device activation information
     */
    public static String[] getDeviceActivateInfo() {
        // Returns a two-element array holding the activation status ("Y", "N" or "NA") and the
        // activation time as decimal text ("0" when unknown). The security service binder is
        // looked up by name and asked for a plugin interface. If the service cannot be obtained,
        // or querySecurityInterface throws RemoteException, the defaults {"NA", "0"} are returned.
        IBinder binder = ServiceManagerEx.getService(SECURITY_SERVICE_NAME);
        String[] activateInfo = {"NA", "0"};
        try {
            IHwSecurityService service = IHwSecurityService.Stub.asInterface(binder);
            if (service != null) {
                IBinder infoBinder = service
                        .querySecurityInterface(1);
                IHwDeviceUsagePlugin deviceActivation = IHwDeviceUsagePlugin.Stub
                        .asInterface(infoBinder);
                // Each helper catches its own RemoteException and NoSuchMethodError, so a failed
                // status query does not stop the time query from filling its slot.
                String isDeviceActivated = getDeviceActivateStatus(deviceActivation);
                String deviceActivityTime = getDeviceActivatedTime(deviceActivation);
                activateInfo[0] = isDeviceActivated;
                activateInfo[1] = deviceActivityTime;
            }
        } catch (RemoteException exp) {
            LogUtil.logError("HnUpdateService", "getDeviceActivateInfo RemoteException");
        }
        return activateInfo;
    }

    /**
     * Maps the plugin's activation flag to "Y" or "N"; a null plugin, a RemoteException or a
     * NoSuchMethodError leaves "NA". NoSuchMethodError is an Error, not an Exception, so it needs
     * its own catch.
     */
    public static String getDeviceActivateStatus(IHwDeviceUsagePlugin deviceActivation) {
        String isDeviceActivated = "NA";
        if (deviceActivation != null) {
            try {
                boolean isActivated = deviceActivation.isDeviceActivated();
                LogUtil.logInfo("HnUpdateService", "getDeviceActivateStatus, isActivated：" + isActivated);
                isDeviceActivated = isActivated ? "Y" : "N";
            } catch (NoSuchMethodError exp) {
                LogUtil.logError("HnUpdateService", "getDeviceActivateStatus NoSuchMethodError");
            } catch (RemoteException exp) {
                LogUtil.logError("HnUpdateService", "getDeviceActivateStatus RemoteException");
            }
        }
        return isDeviceActivated;
    }

    /**
     * Returns the plugin's activation time as the decimal text of an int. A null plugin or any
     * caught failure gives "0", the same text as a reported time of 0.
     */
    public static String getDeviceActivatedTime(IHwDeviceUsagePlugin deviceActivation) {
        int activatedTime = 0;
        if (deviceActivation != null) {
            try {
                activatedTime = deviceActivation.getDeviceActivatedTime();
                LogUtil.logInfo("HnUpdateService", "getDeviceActivatedTime, activatedTime：" + activatedTime);
            } catch (NoSuchMethodError exp) {
                LogUtil.logError("HnUpdateService", "getDeviceActivatedTime NoSuchMethodError");
            } catch (RemoteException exp) {
                LogUtil.logError("HnUpdateService", "getDeviceActivatedTime RemoteException");
            }
        }
        return String.valueOf(activatedTime);
    }

    public static String getDeviceIdentifier() {
        // Prefers the device serial and falls back to getRawImei, which may sleep through its
        // retries. A null or empty outcome becomes "", so the result is never null.
        String sn = getDeviceSerial();
        if (TextUtils.isEmpty(sn)) {
            sn = getRawImei();
        }
        if (TextUtils.isEmpty(sn)) {
            sn = "";
        }
        return sn;
    }

    /**
     * Read the device model from /data/product.bin, falling back to Build.MODEL
     *
     * @return device model
     */
    public static String getDeviceName() {
        // Uses the trimmed first line of /data/product.bin when the file exists, is readable and
        // that line is non-empty. Every other path, including open errors, returns
        // android.os.Build.MODEL. jointVersion and both device-key methods start from this name.
        String deviceName = android.os.Build.MODEL;
        String content = null;
        File file = new File("/data/product.bin");
        if (!file.exists()) {
            LogUtil.logDebug("HnUpdateService", "getDeviceName file not exist");
            LogUtil.logInfo("HnUpdateService", "getDeviceName return default device name " + deviceName);
            return deviceName;
        }
        if (!file.canRead()) {
            LogUtil.logDebug("HnUpdateService", "getDeviceName file unreadable");
            LogUtil.logInfo("HnUpdateService", "getDeviceName return default device name " + deviceName);
            return deviceName;
        }
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader inReader = null;
        try {
            fileInputStream = new FileInputStream("/data/product.bin");
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            inReader = new BufferedReader(inputStreamReader);
            content = SystemInfoUtils.readLineFromBuffer(inReader).orElse(null);
            if (TextUtils.isEmpty(content)) {
                LogUtil.logDebug("HnUpdateService", "getDeviceName content is null");
            } else {
                deviceName = content.trim();
                LogUtil.logDebug("HnUpdateService", "getDeviceName" + " from product.bin deviceName is " + deviceName);
                return deviceName;
            }
        } catch (FileNotFoundException exp) {
            LogUtil.logError("HnUpdateService", "getDeviceName Exception");
        } catch (UnsupportedEncodingException exp) {
            LogUtil.logError("HnUpdateService",
                    "getDeviceName UnsupportedEncodingException is " + exp.getMessage());
        } finally {
            SystemInfoUtils.closeStream(fileInputStream, "getDeviceName ");
            SystemInfoUtils.closeStream(inputStreamReader, "getDeviceName ");
            SystemInfoUtils.closeStream(inReader, "getDeviceName ");
        }
        LogUtil.logInfo("HnUpdateService", "getDeviceName return default device name " + deviceName);
        return deviceName;
    }

    /**
     * Get device key : model + '-' + custVendorAndCountry
     *
     * @return device key  device name + "-" + custVendorAndCountry
     */
    @Nullable
    public static String getDeviceKey() {
        // Joins the device name and the cust vendor/country with '-', turning each '/' into '-' as
        // well: name "M" and "vendor/cn" give "M-vendor-cn". Returns null when the cust value is
        // missing or empty.
        String custVendAndCountry = getCustVendorAndCountry();
        if (TextUtils.isEmpty(custVendAndCountry)) {
            return null;
        }
        return getDeviceName() + DASH + custVendAndCountry.replace("/", DASH);
    }

    public static Optional<String> getDeviceKeyOptional() {
        // Builds the same key as getDeviceKey with a trailing colon, "M-vendor-cn:", wrapped in an
        // Optional that is empty exactly where getDeviceKey would return null.
        String custVendAndCountry = getCustVendorAndCountry();
        if (TextUtils.isEmpty(custVendAndCountry)) {
            return Optional.empty();
        }
        String custVendorAndCountryWithColon = custVendAndCountry.replace("/", DASH) + COLON;
        return Optional.of(getDeviceName() + DASH + custVendorAndCountryWithColon);
    }

    public static String getCustDVersion() {
        // Returns the property value, or the literal default when the property is unset.
        return SystemPropertiesEx.get(
                "ro.product.CustDVersion", "D000");
    }

    /**
     * Get the build fingerprint
     *
     * @return FINGERPRINT property value on the device
     */
    public static String getFingerprint() {
        // Looks up the FINGERPRINT field through getBuildExValue and reads
        // android.os.Build.FINGERPRINT directly when that lookup yields "" or "unknown".
        String fingerprint = getBuildExValue("FINGERPRINT");
        LogUtil.logDebug("HnUpdateService", "getFingerprint : " + fingerprint);
        return TextUtils.isEmpty(fingerprint) || "unknown".equals(fingerprint) ? android.os.Build.FINGERPRINT : fingerprint;
    }

    /**
     * Get firmware version
     *
     * @return UPDATE FIRMWARE VERSION
     */
    public static String getFirmwareVersion2() {
        // Passes the base, cust and preload versions into jointVersion's three parameters in that
        // order. The base version therefore fills the build-version slot, the cust version is
        // formatted by formatBuildVersionE and the preload version by formatBuildVersionP.
        String baseVersion = getBaseVersion();
        String custVersion = getCustVersion();
        String preloadVersion = getPreloadVersion();
        String joinVersion = jointVersion(baseVersion, custVersion, preloadVersion);
        LogUtil.logDebug("HnUpdateService", "getFirmwareVersion() " + joinVersion);
        return joinVersion;
    }

    public static String getGmsVersion() {
        // Returns the raw property value, "" when unset; nothing is parsed or compared here.
        String gmsVersion = SystemPropertiesEx.get(
                "ro.com.google.gmsversion", "");
        LogUtil.logInfo("HnUpdateService", "isGmsVersion, gmsVersion: " + gmsVersion);
        return gmsVersion;
    }
}
