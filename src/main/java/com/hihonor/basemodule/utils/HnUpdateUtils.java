/*
 * Static helpers for an update service. They scan storage volumes and record the unencrypted
 * update directory, the internal path, the SD card path, its FAT check and its max file size into
 * the shared state object from UpdateServiceHelper.getUpdateState(). They also build a
 * pipe-separated device report, read and seed system settings, inspect app signatures and flags,
 * and check OEM state strings and data directories for update needs. getReportParams writes its
 * report flag into that same state object and may cache CPU info in preferences. The hash-check
 * result is cached in a static field for the life of the process, so only the first call of
 * isHwInitHashCheckFail reads the recovery file.
 */
package com.hihonor.basemodule.utils;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import carrier.OperatorKeys;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.storage.DiskInfoEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.android.os.storage.VolumeInfoEx;
import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;
import ouc.update.UpdateState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.regex.Pattern;

public class HnUpdateUtils {
    /**
     * verify fail
     */
    private static final Pattern VERIFY_FAIL_PATTERN = Pattern.compile("^verify_fail");
    /**
     * Tri-state values for hashCheckState; STATE_NOT_CHECKED is 0, so the field's default value
     * means no read has happened yet.
     */
    private static final int STATE_OK = 1;
    private static final int STATE_FAIL = -1;
    private static final int STATE_NOT_CHECKED = 0;

    private static final int STATE_RESERVED = 2;
    /**
     * Any line of the recovery hash-check file that contains this text marks the check as failed.
     */
    private static final String HASH_CHECK_FAIL_MARKER = "HWINIT_HASH_CHECK_FAIL";

    /**
     * mIsHwInitHashCheckFail
     */
    private static int hashCheckState;

    /**
     * Detect storage
     * @param context context
     */
    public static void detectStorage(Context context) {
        LogUtil.logDebug("HnUpdateService", "enter detectStorage!!!");
        if (context == null) {
            return;
        }
        UpdateState state = UpdateServiceHelper.getUpdateState();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = StorageManagerEx.getVolumeList(sm);
        // Stored before the volume-list check, so the directory, or null, reaches the state even
        // when no volumes are returned.
        state.setPackageName(getCryptToUncryptDir());
        if (storageVolumes == null || storageVolumes.length <= 0) {
            LogUtil.logError("HnUpdateService", "enter detectStorage sVolumes is null");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("enter detectStorage->");
        int volumeLength = storageVolumes.length - 1;

        // Walks the list from last to first, so when several volumes are primary or emulated, the
        // earliest one in the list is written last and wins. For example, with [A primary, B
        // emulated], setVersion receives B's path and then A's.
        for (int i = volumeLength; i >= 0; i--) {
            StorageVolume volume = storageVolumes[i];
            String path = StorageVolumeEx.getPath(volume);
            boolean isEmulated = volume.isEmulated();
            boolean isRemovable = volume.isRemovable();
            boolean isPrimary = volume.isPrimary();
            String uUid = volume.getUuid();
            if (isPrimary || isEmulated) {
                LogUtil.logDebug("HnUpdateService", "enter detectStorage isPrimary or "
                        + "isEmulated true, set internal path: " + path);
                state.setVersion(path);
            }
            // Only non-primary removable volumes are resolved to a disk. A missing UUID, volume
            // info or disk skips the volume with continue, which also skips its entry in the debug
            // summary below.
            if (!isPrimary && isRemovable) {
                if (uUid == null) {
                    LogUtil.logError("HnUpdateService", "enter detectStorage isPrimary false "
                            + "and isRemovable true, uUid is null, continue");
                    continue;
                }
                VolumeInfoEx volumeInfo = StorageManagerEx.findVolumeByUuid(sm, uUid);
                if (volumeInfo == null) {
                    LogUtil.logError("HnUpdateService", "enter detectStorage isPrimary false "
                            + "and isRemovable true, volumeInfo is null, continue");
                    continue;
                }
                DiskInfoEx diskInfo = volumeInfo.getDisk();
                if (diskInfo == null) {
                    LogUtil.logError("HnUpdateService", "enter detectStorage isPrimary false "
                            + "and isRemovable true, diskInfo is null, continue");
                    continue;
                }

                boolean isSDcard = diskInfo.isSd();
                boolean isUsb = diskInfo.isUsb();

                stringBuilder.append("isPrimary && isRemovable isSDcard is ").
                        append(isSDcard).append(";isUsb is ").append(isUsb);

                if (isSDcard) {
                    LogUtil.logDebug("HnUpdateService", "enter detectStorage isPrimary && "
                            + "isRemovable set sdcard path: " + path);
                    state.setDescription(path);
                    // Enabled becomes true when reflection reports a nonzero max file size for the
                    // volume. As a side effect, that size is also stored in the state.
                    state.setEnabled(isFatExternalCard(volume));
                }
                // A USB disk is only logged, and none of its data reaches the state. If several SD
                // volumes exist, the one earliest in the list is written last and wins.
                if (isUsb) {
                    LogUtil.logDebug("HnUpdateService", "enter detectStorage isPrimary && "
                            + "isRemovable set usb: " + path);
                }
            }
            stringBuilder.append("path is ").append(path).
                    append(",isEmulated is ").append(isEmulated).
                    append(";isRemovable is ").append(isRemovable).
                    append(";isPrimary is ").append(isPrimary).
                    append(";uUid is ").append(uUid).append(";");
        }
        LogUtil.logDebug("HnUpdateService", stringBuilder.toString());
    }

    /**
     * get Cpu Info
     *
     * @return cpuInfo
     */
    private static String getCpuInfo() {
        // Returns "cpuCount_frequency", preferring the value cached under CPU_INFO, so the
        // frequency lookup runs only until one usable result has been saved.
        String cpuInfo = PreferenceUtils.getString("CPU_INFO",
                "");
        if (!TextUtils.isEmpty(cpuInfo)) {
            LogUtil.logInfo("HnUpdateService", "getCpuInfo cache cpu info: " + cpuInfo);
            return cpuInfo;
        }
        int cpuNum = DeviceInfoUtils.getCpuCount();
        String hz = DeviceInfoUtils.getMaxCpuFrequency(cpuNum);
        if (!"N/A".equals(hz)) {
            try {
                // The raw frequency string is divided by 1,000,000 and rounded half-up to one
                // decimal. For example, "2840000" gives 2.84, which rounds to 2.8 and is formatted
                // as "2.8GHz". NumberFormat uses the default locale, so the decimal separator can
                // differ.
                final BigDecimal ghz = new BigDecimal(hz).divide(new BigDecimal(1000000),
                        1, BigDecimal.ROUND_HALF_UP);
                hz = NumberFormat.getInstance().format(ghz) + "GHz";
            } catch (NumberFormatException e) {
                // On an unparsable string, hz keeps its raw text, and that text is still cached
                // below if the CPU count is nonzero.
                LogUtil.logError("HnUpdateService", "getCpuInfo NumberFormatException");
            }
        }
        cpuInfo = cpuNum + "_" + hz;
        // A zero count or an "N/A" frequency is returned but not cached, so the next call retries
        // the lookup.
        if (cpuNum == 0 || "N/A".equals(hz)) {
            LogUtil.logInfo("HnUpdateService", "getCpuInfo current cpu info not available, do not save: " + cpuInfo);
        } else {
            LogUtil.logInfo("HnUpdateService", "getCpuInfo current cpu info available, save it: " + cpuInfo);
            PreferenceUtils.putString2("CPU_INFO", cpuInfo);
        }

        return cpuInfo;
    }

    @Nullable
    private static String getCryptToUncryptDir() {
        // An empty or unset property yields null, which detectStorage stores as-is.
        String updateDir = SystemPropertiesEx.get("vold.crypto_unencrypt_updatedir", "");
        LogUtil.logInfo("HnUpdateService", "getCryptToUncryptDir:" + updateDir);
        if (TextUtils.isEmpty(updateDir)) {
            LogUtil.logDebug("HnUpdateService", "getCryptToUncryptDir return null");
            return null;
        } else {
            return updateDir;
        }
    }

    private static int getDigitPrefixLength(String str) {
        // Counts index 0 and 1 unconditionally, then each consecutive digit from index 2 on. For
        // example, "ab123x" gives 5, and any string shorter than three characters gives 2.
        int length = 2;
        int strLength = str.length();
        for (int i = 2; i < strLength && Character.isDigit(str.charAt(i)); i++) {
            length++;
        }
        return length;
    }

    /**
     * get Version Number
     *
     * @return versionNum
     */
    public static String getVersionNumber() {
        String baseVersion = DeviceInfoUtils.getBaseVersion();
        StringBuilder versionNum = new StringBuilder();
        if (TextUtils.isEmpty(baseVersion)) {
            return versionNum.toString();
        }
        String[] splitNumber = baseVersion.split(" ");
        if (splitNumber.length == 2) {
            String prefix = splitNumber[1];
            if (TextUtils.isEmpty(prefix)) {
                return versionNum.toString();
            }
            String[] splitNumberPrefix = prefix.split("\\.");
            int length = splitNumberPrefix.length;

            if (length > 3) {
                versionNum.append(splitNumberPrefix[0]).append(".")
                        .append(splitNumberPrefix[1]).append(".").append(splitNumberPrefix[2]);

            }
        }
        return versionNum.toString();
    }

    /**
     * get Report Params
     *
     * @return reportInfo
     */
    public static String getReportParams() {
        boolean is6HourRpt = PreferenceUtils.getBoolean(
                "IS_6_HOUR_REPORTED_FLAG", false);
        boolean isFirst6HourRpt = PreferenceUtils.getBoolean(
                "IS_FIRST_6_HOUR_REPORTED_FLAG", false);
        String oucVersionName = SystemInfoUtils.getAppVersionName("com.hihonor.ouc")
                .orElse("");

        String rptFlag;
        // The flag is Y when the 6-hour report flag is unset, N when both flags are set, and F
        // when the 6-hour flag is set without the first-6-hour flag.
        if (!is6HourRpt) {
            rptFlag = "Y";
        } else if (isFirst6HourRpt) {
            rptFlag = "N";
        } else {
            rptFlag = "F";
        }
        // The flag is pushed into the shared update state as a side effect of building the report.
        UpdateServiceHelper.getUpdateState().setMessage(rptFlag);
        String phoneColor = DeviceInfoUtils.getBackColor();
        String cpuInfo = getCpuInfo();
        // The report reads ids[0] and ids[1], so the activation info must have at least two
        // entries.
        String[] ids = DeviceInfoUtils.getDeviceActivateInfo();
        // Twelve fields are joined by "|" in a fixed order: color, country and operator, SIM lock,
        // version, RAM, storage size, CPU info, report flag, back color, app version, and the two
        // activation ids.
        return DeviceInfoUtils.getPhoneColor() + "|"
                + DeviceInfoUtils.getCountryAndOperator() + "|"
                + OperatorKeys.getSimLockedStatus() + "|"
                + DeviceInfoUtils.getMagicVersion() + "|"
                + DeviceInfoUtils.getMaxRamSize() + "|"
                + DeviceInfoUtils.getMaxEmmcSize()
                + "|" + cpuInfo
                + "|" + rptFlag
                + "|" + phoneColor
                + "|" + oucVersionName
                + "|" + ids[0]
                + "|" + ids[1];
    }

    private static long getVolumeMaxFileSize(StorageVolume sv) {
        long maxFileSize = 0;
        if (sv == null) {
            return maxFileSize;
        }
        try {
            // getMaxFileSize is called through reflection. A null volume, any caught reflective
            // failure or a non-Long result leaves the value at 0, which makes isFatExternalCard
            // return false.
            Class<?> cs = Class.forName("android.os.storage.StorageVolume");
            Method method = cs.getMethod("getMaxFileSize");
            Object obj = method.invoke(sv);
            if (obj instanceof Long) {
                maxFileSize = (Long) obj;
            }
        } catch (InvocationTargetException ex) {
            LogUtil.logError("HnUpdateService", "InvocationTargetException ex");
        } catch (NoSuchMethodException ex) {
            LogUtil.logError("HnUpdateService", "NoSuchMethodException ex");
        } catch (IllegalAccessException ex) {
            LogUtil.logError("HnUpdateService", "IllegalAccessException ex");
        } catch (ClassNotFoundException ex) {
            LogUtil.logError("HnUpdateService", "ClassNotFoundException ex");
        }
        return maxFileSize;
    }

    /**
     * is Auto Download Switch On
     *
     * @return boolean is Auto Download Switch On
     */
    public static boolean isAutoDownloadSwitchOn() {
        boolean isAutoDownloadOn = false;
        ContentResolver resolver = UpdateServiceHelper.getApplication().getContentResolver();
        if (resolver == null) {
            LogUtil.logError("HnUpdateService",
                    "getSettingsAutoDownloadSwitch: contentResolver is null");
            return isAutoDownloadOn;
        }
        // -1 is the sentinel for a missing setting.
        int display = Settings.Global.getInt(
                resolver, "hn_system_update_auto_download", -1);
        // 1.如果不存在，获取默认值并写入
        if (display == -1 && isStartupGuideFinished(UpdateServiceHelper.getApplication())) {
            // When the setting is missing and the startup guide is finished, the default from the
            // GRS manager is written once, so later calls read it directly.
            int isAutoDownload = (UpdateServiceHelper.getGrsManager().isAutoDownloadSwitch() ? 1 : 0);
            LogUtil.logInfo("HnUpdateService", "getSettingsAutoDownloadSwitch："
                    + "hn_system_update_auto_download not set, isAutoDownloadSwitchOn = "
                    + (isAutoDownload != 0));
            Settings.Global.putInt(resolver, "hn_system_update_auto_download", isAutoDownload);
            return isAutoDownload != 0;
        } else {
            // 2. 如果存在，直接读取
            isAutoDownloadOn = (display == 1);
            // This branch is also reached when the setting is missing before the startup guide
            // finishes. Since -1 is not 1, the switch reads as off and nothing is written.
            LogUtil.logInfo("HnUpdateService", "getSettingsAutoDownloadSwitch："
                    + "display:" + display);
            return isAutoDownloadOn;

        }
    }

    private static int getHwThemeResId(Context context) {
        String packageName = "androidhnext";
        // getIdentifier returns 0 when the style is not found, and applyHwTheme then leaves the
        // theme unchanged.
        return context.getResources().getIdentifier(packageName
                + ":style/" + "Theme.Magic", null, null);
    }

    /**
     * is Update Ov mode Ok
     *
     * @return boolean is Update Ov mode Ok
     */
    public static boolean isUpdateOvmodeOk() {
        // Negates checkVerifyFailByOvmode for the update key; isCustOvmodeOk and isPreloadOvmodeOk
        // do the same with their own keys.
        return !checkVerifyFailByOvmode("UPDATE_OVMODE_STATE");
    }

    /**
     * is System Alert Window Closed
     *
     * @return boolean is System Alert Window Closed
     */
    public static boolean isSystemAlertWindowClosed() {
        int mode;
        Context ctx = UpdateServiceHelper.getApplication();
        AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        mode = appOpsManager.unsafeCheckOpNoThrow("android:system_alert_window",
                Process.myUid(), ctx.getPackageName());
        LogUtil.logInfo("HnUpdateService", "isClosedSystemAlertWindowSwitch："
                + "mode = " + mode);
        // Only MODE_ERRORED counts as closed; MODE_IGNORED or MODE_DEFAULT return false.
        return (mode == AppOpsManager.MODE_ERRORED);
    }

    /**
     * is Cust Ov mode Ok
     *
     * @return boolean is Cust Ov mode Ok
     */
    public static boolean isCustOvmodeOk() {
        return !checkVerifyFailByOvmode("CUST_OVMODE_STATE");
    }

    public static boolean isDataNeedToUpdate() {
        // All three directory checks run before any branch. The branches are tried in the order
        // cust, preload, base, and each needs both the package present and its directory needing
        // an update, so the first matching pair decides the log message.
        boolean hasBase = DeviceInfoUtils.hasHninitPackage();
        boolean hasCust = DeviceInfoUtils.hasHninitCust();
        boolean hasPreload = DeviceInfoUtils.hasHninitPreload();
        boolean needUpdateCust = isDataPathNeedUpdate("data/def_init/version");
        boolean needUpdatePreload = isDataPathNeedUpdate("data/def_init/preload");
        boolean needUpdateBase = isDataPathNeedUpdate("data/def_init");

        if (hasCust && needUpdateCust) {
            LogUtil.logInfo("HnUpdateService", "isDataNeedToUpdate -> NeedUpdateCust");
            return true;
        } else if (hasPreload && needUpdatePreload) {
            LogUtil.logInfo("HnUpdateService", "isDataNeedToUpdate -> NeedUpdatePreload");
            return true;
        } else if (hasBase && needUpdateBase) {
            LogUtil.logInfo("HnUpdateService", "isDataNeedToUpdate -> NeedUpdateBase");
            return true;
        } else {
            return false;
        }
    }

    private static boolean isDataPathNeedUpdate(String dataPath) {
        // The paths are relative, so File resolves them against the process working directory. A
        // missing directory, a path that is a plain file, or a null listing all report that an
        // update is needed.
        File okFileDir = new File(dataPath);
        if (okFileDir.exists() && okFileDir.isDirectory()) {
            String[] files = okFileDir.list();
            int filesEx = 0;
            // Only for the base directory are the version and preload subentries left out of the
            // count. For example, a listing of [version, preload] gives filesEx 2, and 2 is not
            // greater than 2, so the result is true; adding any other entry makes it false.
            if (files != null && "data/def_init".equals(dataPath)) {
                // list() gives bare names, so compare them against the full sub-paths
                for (String file : files) {
                    String filePath = dataPath + "/" + file;
                    if (filePath.equals("data/def_init/version")
                        || filePath.equals("data/def_init/preload")) {
                        filesEx++;
                    }
                }
            }
            if (files != null && files.length > filesEx) {
                LogUtil.logDebug("HnUpdateService", "isDataCustNeedToUpdate "
                    + "file exist under data cust, so don't need to update");
                return false;
            } else {
                LogUtil.logDebug("HnUpdateService", "isDataCustNeedToUpdate "
                    + "file not exist under data cust,need update");
                return true;
            }
        }
        LogUtil.logDebug("HnUpdateService", "isDataCustNeedToUpdate data cust dir not exist");
        return true;
    }

    private static boolean isFatExternalCard(StorageVolume volume) {
        // A nonzero max file size means true, and that size is also stored in the shared state.
        long maxFileSize = getVolumeMaxFileSize(volume);
        UpdateServiceHelper.getUpdateState().setSize(maxFileSize);
        LogUtil.logDebug("HnUpdateService", "isFatExternalCard ---" + maxFileSize);
        return maxFileSize != 0;
    }

    /**
     * is Hw Init Hash Check Fail
     *
     * @return boolean is Hw Init Hash Check Fail
     */
    public static boolean isHwInitHashCheckFail() {
        // The file is read at most once per process, and after that the cached state answers even
        // if the file changes. A missing file or a caught read error caches STATE_OK.
        if (hashCheckState == STATE_NOT_CHECKED) {
            BufferedReader br = null;
            FileInputStream is = null;
            InputStreamReader inputSr = null;
            try {
                File baseMemoryState = new File("/cache/recovery/last_hash_check");
                if (baseMemoryState.exists()) {
                    is = new FileInputStream(baseMemoryState);
                    inputSr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(inputSr);
                    // Lines are read until the first one that contains the marker. Returning from
                    // inside try still runs the finally block, so the streams are closed on that
                    // path too.
                    String line = SystemInfoUtils.readLineFromBuffer(br).orElse(null);
                    while (line != null) {
                        if (line.contains(HASH_CHECK_FAIL_MARKER)) {
                            LogUtil.logInfo("HnUpdateService",
                                    "mIsHwInitHashCheckFail is fail return true");
                            hashCheckState = STATE_FAIL;
                            return true;
                        }
                        line = SystemInfoUtils.readLineFromBuffer(br).orElse(null);
                    }
                }
            } catch (FileNotFoundException e) {
                LogUtil.logError("HnUpdateService", "isHwinitHashCheckFail Exception");
            } catch (UnsupportedEncodingException e) {
                LogUtil.logError("HnUpdateService", "isHwinitHashCheckFail UnsupportedEncodingException: "
                        + e.getMessage());
            } finally {
                SystemInfoUtils.closeStream(br, "isHwinitHashCheckFail closeStream br IOException");
                SystemInfoUtils.closeStream(is, "isHwinitHashCheckFail closeStream is IOException");
                SystemInfoUtils.closeStream(inputSr, "isHwinitHashCheckFail closeStream inputSr IOException");
            }
            hashCheckState = STATE_OK;
        }
        if (hashCheckState == STATE_FAIL) {
            LogUtil.logInfo("HnUpdateService", "mIsHwInitHashCheckFail is fail return true");
            return true;
        } else {
            LogUtil.logInfo("HnUpdateService", "mIsHwInitHashCheckFail is ok return false");
            return false;
        }
    }

    /**
     * is Preload Ov mode Ok
     *
     * @return boolean is Preload Ov mode Ok
     */
    public static boolean isPreloadOvmodeOk() {
        return !checkVerifyFailByOvmode("PRELOAD_OVMODE_STATE");
    }

    /**
     * is Startup Guide Finished
     *
     * @param context context
     * @return boolean is Startup Guide Finished
     */
    public static boolean isStartupGuideFinished(@Nullable Context context) {
        // device_provisioned - 1:开机向导已完成 0:开机向导未完成，默认1
        if (context == null) {
            LogUtil.logWarn("HnUpdateService", "isStartupGuideFinished context is null");
            // A null context is treated as finished, so isAutoDownloadSwitchOn proceeds as if
            // provisioning were complete.
            return true;
        }
        // Defaults to 1, so a missing setting also counts as finished; any nonzero value means
        // finished.
        int startupGuideStatus = 1;
        try {
            startupGuideStatus = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED);
            LogUtil.logDebug("HnUpdateService", "isStartupGuideFinished startupGuideStatus is "
                    + startupGuideStatus);
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.logError("HnUpdateService", "isStartupGuideFinished SettingNotFoundException is "
                    + e.getMessage());
        }
        return startupGuideStatus != 0;
    }

    /**
     * if the app is system app, return true
     *
     * @param context context
     * @param packageName packageName
     * @return result
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSysApp = false;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
                    1073741824);
            // 判断是否是  系统、Update系统应用
            if (PackageManager.SIGNATURE_MATCH == packageManager.checkSignatures(appInfo.uid,
                    1000)) {
                // A signature match against uid 1000 is enough. Otherwise the system or
                // updated-system flag decides, and an unknown package returns false.
                isSysApp = true;
            } else {
                isSysApp = ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM
                        | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) ? true : false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("HnUpdateService", "getApplicationInfo error:" + e.getMessage());
        }
        return isSysApp;
    }

    /**
     * Return whether the data of user 0 is currently unlocked.
     * @param context context
     * @return boolean
     */
    public static boolean isUserUnlocked2(Context context) {
        boolean unlocked = false;
        if (context == null) {
            return unlocked;
        }
        Object systemService = context.getSystemService(Context.USER_SERVICE);
        if (systemService instanceof UserManager) {
            // Checks the user handle derived from user id 0, not the caller's own user. A null
            // context or a service that is not a UserManager gives false.
            unlocked = ((UserManager) systemService).isUserUnlocked(
                    UserHandle.getUserHandleForUid(
                            UserHandleEx.getUserId(0))
            );
            LogUtil.logInfo("HnUpdateService", "isUserUnlocked： " + unlocked);
        }
        return unlocked;
    }

    /**
     * Whether Version information is missing
     * @return boolean
     */
    public static boolean isDeviceInfoMissing() {
        String bVersion = DeviceInfoUtils.getBaseVersion();
        String cVersion = DeviceInfoUtils.getCustVersion();
        String pVersion = DeviceInfoUtils.getPreloadVersion();
        // Any one empty version, null or "", reports the info as missing.
        return TextUtils.isEmpty(bVersion) || TextUtils.isEmpty(cVersion)
                || TextUtils.isEmpty(pVersion);

    }

    public static void applyHwTheme(Context context) {
        if (context == null) {
            return;
        }
        int themeResId = getHwThemeResId(context);
        if (themeResId != 0) {
            context.setTheme(themeResId);
        }
    }

    /**
     * check verify fail By ovmode
     * @param key oem key
     * @return boolean
     */
    public static boolean checkVerifyFailByOvmode(String key) {
        boolean verifyFailed = false;
        String baseState = OvmodeStateReader.readOemInfo(key);
        // A null or empty state means not failed, so the isXOvmodeOk wrappers return true.
        if (!TextUtils.isEmpty(baseState)) {
            // The pattern is anchored with ^, so find() matches only a prefix: "verify_fail_2" is
            // a failure, while "ok verify_fail" is not.
            verifyFailed = VERIFY_FAIL_PATTERN.matcher(baseState).find();
        }
        LogUtil.logInfo("HnUpdateService", "checkVerifyFailByOVMODE"
                + " oemKey: " + key
                + ", baseState: " + baseState
                + ", verifyFailed: " + verifyFailed);
        return verifyFailed;
    }
}
