/*
 * Gathers facts about an installed package and its split APKs, called plugins here, to support
 * plugin updates. It reads version codes and APK paths from PackageManager's ApplicationInfo,
 * using reflection by field name for some values. It also inspects an unzipped update directory
 * for the diff APK and for the expected hash in filesha_restore.json. The base APK is keyed by the
 * name "baseapk" throughout. Failures are logged and returned as empty Optionals, empty strings,
 * empty maps or 0 instead of being thrown.
 */
package com.hihonor.basemodule.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hihonor.basemodule.log.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import ouc.update.UpdateServiceHelper;

public class PluginUtils {
    private PluginUtils() {
    }

    /**
     * Looks up a public field of ApplicationInfo by name; getField finds only public fields. An
     * unknown field, a field that cannot be read, or a null value all give an empty Optional.
     */
    public static Optional<?> getAppProperty(ApplicationInfo applicationInfo, String fieldName) {
        if (applicationInfo == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(ApplicationInfo.class.getField(fieldName).get(applicationInfo));
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            LogUtil.logError("HnUpdateService", "getAppPropertyValue Exception, ex:" + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Returns the path of the first ".apk" entry directly inside the directory. listFiles does not
     * guarantee any order, so with several APKs present the choice is not fixed.
     */
    public static Optional<String> getDiffFilePathFromUnzip(String unzipPath) {
        if (TextUtils.isEmpty(unzipPath)) {
            LogUtil.logWarn("Plugin_OUC", "getDiffFilePathFormUnzip unzipPath is empty");
            return Optional.empty();
        }
        File file = new File(unzipPath);
        if (!file.exists() || !file.isDirectory()) {
            LogUtil.logWarn("Plugin_OUC", "getDiffFilePathFormUnzip unzipPath not exist or is file");
            return Optional.empty();
        }
        // listFiles returns null on an I/O error or for a non-directory, and that ends up as the
        // same empty result as having no APKs.
        List list = Optional.ofNullable(file.listFiles()).map(files -> filterApkFiles(files)).orElse(null);
        if (!IoUtils.isListNotEmpty(list)) {
            LogUtil.logWarn("Plugin_OUC", "getDiffFilePathFormUnzip diff file not exist");
            return Optional.empty();
        }
        return Optional.ofNullable((File) list.get(0)).map(File::getPath);
    }

    /**
     * Field.get boxes an int field as Integer, which this instance check expects. A missing field
     * or a different type gives 0, the same as a real 0.
     */
    public static int getIntAppProperty(ApplicationInfo applicationInfo, String fieldName) {
        Optional<?> appProperty = getAppProperty(applicationInfo, fieldName);
        if (appProperty.isPresent() && (appProperty.get() instanceof Integer)) {
            return ((Integer) appProperty.get()).intValue();
        }
        LogUtil.logWarn("HnUpdateService", "getIntAppPropertyValue empty or non type");
        return 0;
    }

    /**
     * A missing or mistyped field gives a zero-length array, not null, so callers can compare
     * lengths without a null check.
     */
    public static int[] getIntArrayAppProperty(ApplicationInfo applicationInfo, String fieldName) {
        Optional<?> appProperty = getAppProperty(applicationInfo, fieldName);
        if (appProperty.isPresent() && (appProperty.get() instanceof int[])) {
            return (int[]) appProperty.get();
        }
        LogUtil.logWarn("HnUpdateService", "getIntArrayAppPropertyValue empty or non type");
        return new int[0];
    }

    /**
     * Handles long fields such as longVersionCode, which come back boxed as Long. Anything else
     * gives 0.
     */
    public static long getLongAppProperty(ApplicationInfo applicationInfo, String fieldName) {
        Optional<?> appProperty = getAppProperty(applicationInfo, fieldName);
        if (appProperty.isPresent() && (appProperty.get() instanceof Long)) {
            return ((Long) appProperty.get()).longValue();
        }
        LogUtil.logWarn("HnUpdateService", "getLongAppPropertyValue empty or non type");
        return 0;
    }

    /**
     * Gives the installed base APK path, or "" when the package is not installed.
     */
    public static String getOldApkPath(String packageName) {
        PackageManager packageManager = UpdateServiceHelper.getApplication().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                LogUtil.logWarn("Plugin_OUC", "getOldApkPath applicationInfo null or split not legal");
                return "";
            }
            return applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("Plugin_OUC", "getOldApkPath Exception" + e.getMessage());
            return "";
        }
    }

    /**
     * An empty plugin name or "baseapk" selects the base APK. Otherwise the split name's index is
     * used to pick from splitSourceDirs. For example, splitNames [a, b] and dirs [pa, pb] give pb
     * for "b". An unknown name gives "".
     */
    public static String getOldPluginPath(String packageName, String pluginName) {
        String defaultPath = "";
        PackageManager packageManager = UpdateServiceHelper.getApplication().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                LogUtil.logWarn("Plugin_OUC", "getOldPluginPath applicationInfo null");
                return defaultPath;
            } else if (TextUtils.isEmpty(pluginName) || "baseapk".equals(pluginName)) {
                return applicationInfo.sourceDir;
            } else {
                // Proceeds only if both split arrays exist with equal lengths, which makes the
                // index lookup below stay within splitSourceDirs.
                if (!isSplitInfoLegal(applicationInfo)) {
                    LogUtil.logWarn("Plugin_OUC", "getOldPluginPath applicationInfo null or split not legal");
                    return defaultPath;
                }
                String[] splitNames = applicationInfo.splitNames;
                if (splitNames == null) {
                    LogUtil.logWarn("Plugin_OUC", "getOldPluginPath: names is null.");
                    return defaultPath;
                }
                int i = 0;
                while (i < splitNames.length) {
                    if (!splitNames[i].equals(pluginName)) {
                        i++;
                    } else {
                        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
                        if (splitSourceDirs == null) {
                            return defaultPath;
                        }
                        return splitSourceDirs[i];
                    }
                }
                return defaultPath;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("Plugin_OUC", "getOldPluginPath Exception" + e.getMessage());
            return "";
        }
    }

    /**
     * Builds a map from "baseapk" to the base longVersionCode and from each split name to its own
     * version code. A package that is not installed gives an empty map.
     */
    public static Map<String, Long> getPluginVersionCodes(String packageName) {
        HashMap hashMap = new HashMap();
        PackageManager packageManager = UpdateServiceHelper.getApplication().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                LogUtil.logWarn("Plugin_OUC", "getPluginAppInfo info null");
                return hashMap;
            }
            hashMap.put("baseapk", Long.valueOf(getLongAppProperty(applicationInfo, "longVersionCode")));
            if (applicationInfo.splitNames == null) {
                LogUtil.logWarn("Plugin_OUC", "getPluginAppInfo split empty");
                return hashMap;
            }
            int[] splitVersionCodes = getIntArrayAppProperty(applicationInfo, "splitVersionCodes");
            String[] splitNames = applicationInfo.splitNames;
            // If the split version codes cannot be read, they arrive as an empty array. This
            // length check then keeps only the base entry, so no split is paired with the wrong
            // code.
            if (splitNames.length != splitVersionCodes.length) {
                return hashMap;
            }
            for (int i = 0; i < splitNames.length; i++) {
                hashMap.put(applicationInfo.splitNames[i], Long.valueOf((long) splitVersionCodes[i]));
            }
            return hashMap;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("Plugin_OUC", "getPluginVersionCodes Exception" + e.getMessage());
            return hashMap;
        }
    }

    /**
     * Reads the expected hash from filesha_restore.json in the unzip directory. It takes the first
     * value of the "all" object, so {"all":{"f.apk":"abc"}} gives "abc". Every missing or
     * unparsable step gives an empty Optional.
     */
    public static Optional<String> getRealHashFromUnzip(String unzipPath) {
        if (TextUtils.isEmpty(unzipPath)) {
            LogUtil.logWarn("Plugin_OUC", "getRealHashFormUnzip unzipPath is empty");
            return Optional.empty();
        }
        File file = new File(unzipPath);
        if (!file.exists() || !file.isDirectory()) {
            LogUtil.logWarn("Plugin_OUC", "getRealHashFormUnzip unzipPath not exist or is file");
            return Optional.empty();
        }
        File restoreFile = new File(unzipPath, "filesha_restore.json");
        if (!restoreFile.exists()) {
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip not fond filesha_restore.json");
            return Optional.empty();
        }
        String content = FileUtils.readFileContent(restoreFile).orElse(null);
        if (TextUtils.isEmpty(content)) {
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip diff file empty");
            return Optional.empty();
        }
        JsonObject jsonObject = JsonUtils.fromJson(content, JsonObject.class);
        if (jsonObject == null) {
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip parse diff restore fail");
            return Optional.empty();
        }
        JsonElement allElement = jsonObject.get("all");
        if (allElement != null) {
            JsonObject asJsonObject = allElement.getAsJsonObject();
            if (asJsonObject != null) {
                Map asMap = asJsonObject.asMap();
                if (asMap != null) {
                    JsonElement realHashElement = (JsonElement) asMap.values().iterator().next();
                    if (realHashElement != null) {
                        return Optional.ofNullable(realHashElement.getAsString());
                    }
                    LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip realHashJsonElement is null");
                    return Optional.empty();
                }
            }
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip get 'all' value fail");
            return Optional.empty();
        }
        LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip parse diff restore 'all' param fail");
        return Optional.empty();
    }

    /**
     * Returns "recovery" when any failed-install record has both the same type and the same
     * branch, and "upgrade" otherwise, including for an empty list.
     */
    public static String getInstallMode(List<InstallFailedRecordUtil.FailedMode> list, String type, String branch) {
        return !IoUtils.isListNotEmpty(list) ? "upgrade" : list.stream().anyMatch(mode -> matchesFailedMode(type, branch, mode)) ? "recovery" : "upgrade";
    }

    /**
     * True only when both split arrays are non-null and of equal length, so an index into one is
     * valid for the other.
     */
    private static boolean isSplitInfoLegal(ApplicationInfo applicationInfo) {
        return (applicationInfo == null || applicationInfo.splitNames == null || applicationInfo.splitSourceDirs == null || applicationInfo.splitNames.length != applicationInfo.splitSourceDirs.length) ? false : true;
    }

    /**
     * True when the installed version is at least the given one: installed 5 against 5 gives true,
     * installed 4 gives false. A plugin that is not installed, or a package that cannot be found,
     * gives false, and "baseapk" compares the base APK.
     */
    public static boolean isPluginUpdated(String packageName, String pluginName, long versionCode) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pluginName)) {
            LogUtil.logInfo("Plugin_OUC", "isPluginUpdated: name is null or empty ");
            return false;
        }
        Long installedVersionCode = getPluginVersionCodes(packageName).get(pluginName);
        LogUtil.logInfo("Plugin_OUC", "isPluginUpdated pluginName: " + pluginName + ", pluginVersionCode: " + installedVersionCode);
        if (installedVersionCode == null) {
            return false;
        }
        if (installedVersionCode.longValue() >= versionCode) {
            return true;
        }
        return false;
    }

    private static boolean isApkFile(File file) {
        return "apk".equals(FileUtils.getFileExtension(file.getName()));
    }

    /**
     * Keeps only the entries whose extension is "apk", in the order the array gives them.
     */
    private static List filterApkFiles(File[] files) {
        return (List) Arrays.stream(files).filter(file -> isApkFile(file)).collect(Collectors.toList());
    }

    private static boolean matchesFailedMode(String type, String branch, InstallFailedRecordUtil.FailedMode failedMode) {
        return TextUtils.equals(failedMode.getType(), type) && TextUtils.equals(failedMode.getBranch(), branch);
    }
}
