/*
 * Finds system apps whose receivers handle the RES_UPDATED action and turns their declarations
 * into ResRegister entries keyed by path. Each app's receiver meta-data chooses a register mode.
 * Static mode reads comma-separated values from that meta-data, dynamic mode queries a content
 * provider named in the app's DataUpdateProvider meta-data, and the all mode merges both.
 * getInfoMap caches the merged result in resInfoMap and getInfo reads through that cache, while
 * getStaticInfoMap builds a fresh static-only map on each call without touching it. Both sources
 * read names from ParamUtils by position 0 to 12.
 */
package app.resource.register;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.StrUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.param.ParamUtils;
import ouc.update.UpdateServiceHelper;
import app.config2.UpdateConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class ResInfoRegistry {

    private static final String TAG = "PARA_OUC";
    private static final String TAG_RES = "RES_OUC";

    /**
     * Provider meta-data key holding the base URI to which "resProvider" is appended.
     */
    public static final String RES_INFO_URI_KEY = "resInfoUri";
    /**
     * Receiver meta-data key whose value selects static, dynamic or combined registration in
     * buildRegisterMap.
     */
    public static final String REGISTER_MODE_KEY = "resUpdateRegisterMode";

    private static volatile ResInfoRegistry instance;

    /**
     * Cache filled by getInfoMap. It stays null until the first call and is replaced whole, never
     * merged, on each refresh.
     */
    private HashMap<String, ResRegister> resInfoMap;

    /**
     * A compatible-version value equal to this literal text is treated as empty in
     * queryStaticInfoMap.
     */
    public static final String NULL_STRING = "null";

    private ResInfoRegistry() {
    }

    /**
     * The whole method is synchronized, so at most one instance is created even though the inner
     * block repeats the null test.
     */
    public static synchronized ResInfoRegistry getInstance() {
        if (instance == null) {
            synchronized (ResInfoRegistry.class) {
                if (instance == null) {
                    instance = new ResInfoRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * A missing or empty value gives an empty array; otherwise the text is split on commas, e.g.
     * "a,b" gives ["a","b"]. String.split drops trailing empty pieces, so "a,b," also gives two.
     */
    private String[] getSplitValues(ResolveInfo info, String paramName) {
        String values = getStringValue(info, paramName);
        if (TextUtils.isEmpty(values)) {
            return new String[0];
        }
        if (!values.contains(",")) {
            return new String[]{values};
        }
        return values.split(",");
    }

    /**
     * In multi mode each comma piece is parsed, and a parsed -1 is stored as 0. Outside multi
     * mode, or when there are no pieces, the single meta-data int is used, which Bundle.getInt
     * reports as 0 when absent.
     */
    private int[] getIntValues(ResolveInfo info, String paramName, boolean isMultiCompXml) {
        if (isMultiCompXml) {
            String[] values = getSplitValues(info, paramName);
            if (values.length > 0) {
                int[] res = new int[values.length];

                for (int i = 0; i < values.length; i++) {
                    int val = StrUtils.convertStringToInt(values[i]);
                    res[i] = val == -1 ? 0 : val;
                }
                return res;
            }
        }
        return new int[]{getIntValue(info, paramName)};
    }

    /**
     * Pieces are returned as raw text and are not checked as booleans. The fallback is "true" or
     * "false" taken from the single meta-data value.
     */
    private String[] getBoolValues(ResolveInfo info, String paramName, boolean isMultiCompXml) {
        if (isMultiCompXml) {
            String[] values = getSplitValues(info, paramName);
            if (values.length > 0) {
                return values;
            }
        }
        return new String[]{String.valueOf(getBooleanValue(info, paramName))};
    }

    /**
     * As in getBoolValues, the pieces stay text. The single fallback is String.valueOf of a float,
     * so a missing value reads "0.0".
     */
    private String[] getFloatValues(ResolveInfo info, String paramName, boolean isMultiCompXml) {
        if (isMultiCompXml) {
            String[] values = getSplitValues(info, paramName);
            if (values.length > 0) {
                return values;
            }
        }
        return new String[]{String.valueOf(getFloatValue(info, paramName))};
    }

    /**
     * In the all mode, static entries go in first, so a provider entry with the same path replaces
     * the static one. An unknown or missing mode yields an empty map.
     */
    private HashMap<String, ResRegister> buildRegisterMap(ResolveInfo info, PackageManager packageManager) {
        HashMap<String, ResRegister> resRegisterHashMap = new HashMap<>();
        String value = getStringValue(info, REGISTER_MODE_KEY);
        if (UpdateConstants.RegisterMode.allRegister.equals(value)) {
            resRegisterHashMap.putAll(queryStaticInfoMap(packageManager, info));
            HashMap<String, ResRegister> providerInfoMap = queryProviderInfoMap(packageManager, info);
            resRegisterHashMap.putAll(providerInfoMap);
        } else if (UpdateConstants.RegisterMode.dynamicRegister.equals(value)) {
            resRegisterHashMap = queryProviderInfoMap(packageManager, info);
        } else if (UpdateConstants.RegisterMode.staticRegister.equals(value)) {
            resRegisterHashMap = queryStaticInfoMap(packageManager, info);
        } else {
            LogUtil.logError(TAG_RES, "not support registerMode:" + value);
            return resRegisterHashMap;
        }
        return resRegisterHashMap;
    }

    private HashMap<String, ResRegister> collectDynamicInfoMap() {
        Context context = UpdateServiceHelper.getApplication();
        HashMap<String, ResRegister> resInfoMap = new HashMap<>();
        Intent intent = new Intent("hihonor.android.tallavex.intent.action.RES_UPDATED");
        PackageManager packageManager = context.getPackageManager();
        // GET_META_DATA is needed because every value read later comes from activityInfo.metaData.
        List<ResolveInfo> dynamicInfoList = packageManager.queryBroadcastReceivers(intent,
            PackageManager.GET_META_DATA);
        for (ResolveInfo info : dynamicInfoList) {
            // Receivers outside system apps are skipped. Entries from later receivers overwrite
            // earlier ones that share a path.
            if (info.activityInfo == null || !HnUpdateUtils.isSystemApp(context, info.activityInfo.packageName)) {
                LogUtil.logError(TAG_RES, "Not system app");
                continue;
            }
            resInfoMap.putAll(buildRegisterMap(info, packageManager));
        }
        LogUtil.logDebug(TAG_RES, "resInfoMap:" + resInfoMap.size() + ", " + resInfoMap.toString());
        return resInfoMap;
    }

    private ActivityInfo getIntActivityInfo(ResolveInfo info) {
        return info.activityInfo;
    }

    private Bundle getIntMetaData(ActivityInfo activityInfo) {
        return activityInfo.metaData;
    }

    private Integer readInt(String key, Bundle bundle) {
        return bundle.getInt(key);
    }

    /**
     * The chain falls back to the default when info, its activityInfo or its metaData is null, and
     * Bundle.getInt itself returns 0 for a missing key.
     */
    private int getIntValue(ResolveInfo info, String key) {
        return Optional.ofNullable(info)
            .map(this::getIntActivityInfo)
            .map(this::getIntMetaData)
            .map(bundle -> readInt(key, bundle))
            .orElse(0);
    }

    private ActivityInfo getFloatActivityInfo(ResolveInfo info) {
        return info.activityInfo;
    }

    private Bundle getFloatMetaData(ActivityInfo activityInfo) {
        return activityInfo.metaData;
    }

    private Float readFloat(String key, Bundle bundle) {
        return bundle.getFloat(key);
    }

    private float getFloatValue(ResolveInfo info, String key) {
        return Optional.ofNullable(info)
            .map(this::getFloatActivityInfo)
            .map(this::getFloatMetaData)
            .map(bundle -> readFloat(key, bundle))
            .orElse((float) 0);
    }

    private ActivityInfo getBoolActivityInfo(ResolveInfo info) {
        return info.activityInfo;
    }

    private Bundle getBoolMetaData(ActivityInfo activityInfo) {
        return activityInfo.metaData;
    }

    private Boolean readBoolean(String key, Bundle bundle) {
        return bundle.getBoolean(key);
    }

    private boolean getBooleanValue(ResolveInfo info, String key) {
        return Optional.ofNullable(info)
            .map(this::getBoolActivityInfo)
            .map(this::getBoolMetaData)
            .map(bundle -> readBoolean(key, bundle))
            .orElse(false);
    }

    private ActivityInfo getStringActivityInfo(ResolveInfo info) {
        return info.activityInfo;
    }

    private Bundle getStringMetaData(ActivityInfo activityInfo) {
        return activityInfo.metaData;
    }

    private String readString(String key, Bundle bundle) {
        return bundle.getString(key);
    }

    /**
     * Unlike the other readers this defaults to null, which getSplitValues treats as empty.
     */
    private String getStringValue(ResolveInfo info, String key) {
        return Optional.ofNullable(info)
            .map(this::getStringActivityInfo)
            .map(this::getStringMetaData)
            .map(bundle -> readString(key, bundle))
            .orElse(null);
    }

    private HashMap<String, ResRegister> queryProviderInfoMap(PackageManager manager, ResolveInfo info) {
        if (manager == null || info == null || info.activityInfo == null) {
            LogUtil.logWarn(TAG, "getProviderRegisterInfoMap pm or info is null");
            return new HashMap<>();
        }
        // Only a provider with this fixed class name inside the receiver's own package is
        // consulted; if there is none, the package contributes nothing dynamic.
        ComponentName component = new ComponentName(info.activityInfo.packageName,
            "com.hihonor.dataupdate.provider.DataUpdateProvider");
        ProviderInfo providerInfo;
        try {
            providerInfo = manager.getProviderInfo(component, PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, "not fond resourceProvider packageName:" + info.resolvePackageName);
            return new HashMap<>();
        }
        String longVerCode;
        try {
            // The package's long version code, as text, is the fallback branch for rows that leave
            // branch empty. It becomes "" if the package lookup fails.
            longVerCode = String.valueOf(
                manager.getPackageInfo(info.activityInfo.packageName, 16384)
                    .getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logDebug(TAG_RES, "getResourceRegisterInfoMap infoUri:" + e.getMessage());
            longVerCode = "";
        }

        Bundle bundle = providerInfo.metaData;
        if (bundle == null) {
            return new HashMap<>();
        }
        String infoUri = bundle.getString(RES_INFO_URI_KEY);
        if (TextUtils.isEmpty(infoUri)) {
            return new HashMap<>();
        }
        LogUtil.logDebug(TAG_RES, "getResourceRegisterInfoMap infoUri:" + infoUri);
        HashMap<String, ResRegister> typeInfo = new HashMap<>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = UpdateServiceHelper.getApplication()
                .getContentResolver();
            Uri schemeUri = Uri.parse(infoUri + "resProvider");
            cursor = contentResolver.query(schemeUri, null, null, null, null);
            // Column names come from the parameter names by position: index 5 is read as the
            // branch and index 4 as the type. queryStaticInfoMap uses the same positions as
            // meta-data keys.
            String[] path = ParamUtils.getParamNames(ParamUtils.DownloadItemState.class);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String resourceBranch = optDetailString(cursor, path[5]);
                        // An empty branch falls back to the version code, and an empty type falls
                        // back to the package name.
                        resourceBranch = TextUtils.isEmpty(resourceBranch) ? longVerCode : resourceBranch;
                        String resourceType = optDetailString(cursor, path[4]);
                        resourceType = TextUtils.isEmpty(resourceType) ? info.activityInfo.packageName : resourceType;
                        ResRegister registerInfo = new ResRegister(info.activityInfo).withBasePackage(
                                optDetailString(cursor, path[0]))
                            .withPresetDir(optDetailString(cursor, path[1]))
                            .withCompatibleVersion(optDetailString(cursor, path[2]))
                            .withApkVersionName(optDetailString(cursor, path[3]))
                            .withType(resourceType)
                            .withBranch(resourceBranch)
                            .withBasePackageName(info.activityInfo.packageName)
                            .withInstallTimeout(optDetailInt(cursor, path[6]))
                            .withApkVersionCode(optDetailInt(cursor, path[7]))
                            .withCurrentVersion(optDetailString(cursor, path[8]))
                            .withTargetVersion(optDetailString(cursor, path[9]))
                            .withVersionSuffix(optDetailString(cursor, path[10]))
                            .withInstallTimeoutFlag(optDetailString(cursor, path[11]))
                            .withPeriod(optDetailString(cursor, path[12]));
                        // Rows that fail isValid are dropped, and among rows with the same path
                        // the last one wins.
                        if (registerInfo.isValid()) {
                            typeInfo.put(registerInfo.getPath(), registerInfo);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            LogUtil.logError(TAG_RES, "getProviderRegisterInfoMap Exception:" + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError(TAG_RES, "getProviderRegisterInfoMap Exception");
        } finally {
            SystemInfoUtils.closeCursor(cursor, "getProviderRegisterInfoMap");
        }
        LogUtil.logDebug(TAG_RES, "getProviderRegisterInfoMap typeInfo:" + typeInfo.size());
        return typeInfo;
    }

    /**
     * A missing column is logged and gives ""; a present column passes through Cursor.getString
     * unchanged.
     */
    private String optDetailString(Cursor cursor, String detail) {
        String retString = "";
        try {
            retString = cursor.getString(cursor.getColumnIndexOrThrow(detail));
        } catch (IllegalArgumentException e) {
            LogUtil.logDebug(TAG, "optDetailInfo err:" + e.getMessage());
        }
        return retString;
    }

    /**
     * A missing column, null cell or empty string yields 0, as in queryStaticInfoMap.
     */
    private int optDetailInt(Cursor cursor, String detail) {
        String value = optDetailString(cursor, detail);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    private HashMap<String, ResRegister> queryStaticInfoMap(PackageManager manager, ResolveInfo info) {
        HashMap<String, ResRegister> typeInfo = new HashMap<>();
        if (manager == null || info == null || info.activityInfo == null) {
            LogUtil.logWarn(TAG, "getStaticRegisterInfoMap pm or info is null");
            return typeInfo;
        }
        String[] needSplitAttrs = ParamUtils.getParamNames(ParamUtils.DownloadItemState.class);
        String[] paths = getSplitValues(info, needSplitAttrs[0]);
        String[] presetDirs = getSplitValues(info, needSplitAttrs[1]);
        String[] compatibleVersions = getSplitValues(info, needSplitAttrs[2]);
        // More than one path also switches the numeric and flag attributes to comma-split mode.
        // With a single path they are read as single typed meta-data values.
        boolean isSplitComp = paths.length > 1;

        int[] timeouts = getIntValues(info, needSplitAttrs[6], isSplitComp);
        int[] verCodes = getIntValues(info, needSplitAttrs[7], isSplitComp);
        String[] curVersions = getFloatValues(info, needSplitAttrs[8], isSplitComp);
        String[] timeoutFlags = getBoolValues(info, needSplitAttrs[11], isSplitComp);
        String[] periods = getBoolValues(info, needSplitAttrs[12], isSplitComp);

        String longVerCode;
        try {
            longVerCode = String.valueOf(
                manager.getPackageInfo(info.activityInfo.packageName, 16384)
                    .getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logDebug(TAG_RES, "getResourceRegisterInfoMap infoUri:" + e.getMessage());
            longVerCode = "";
        }
        for (int i = 0; i < paths.length; i++) {
            String basePath = paths[i];
            // Lists shorter than paths are filled per index with defaults. Example: paths "a,b"
            // with presetDir "d1" give "d1" for a and "" for b.
            String presetDir = presetDirs.length > i ? presetDirs[i] : "";
            String compVersion = compatibleVersions.length > i ? compatibleVersions[i] : "";
            if (TextUtils.equals(compVersion, NULL_STRING)) {
                compVersion = "";
            }
            String curVersion = curVersions.length > i ? curVersions[i] : "0";
            String withInstallTimeoutFlag = timeoutFlags.length > i ? timeoutFlags[i] : "false";
            String withPeriod = periods.length > i ? periods[i] : "false";
            int installTimeout = timeouts.length > i ? timeouts[i] : 0;
            int apkVersionCode = verCodes.length > i ? verCodes[i] : 0;

            // The APK version name is the first element returned by
            // ResourceUtils.resolveLatestResource. Target version and version suffix are not set
            // on this path, and the type is always the package name.
            ResRegister registerInfo = new ResRegister(info.activityInfo).withBasePackage(basePath)
                .withPresetDir(presetDir)
                .withCompatibleVersion(compVersion)
                .withApkVersionName(
                    ResourceUtils.resolveLatestResource(basePath, presetDir, compVersion,
                        Boolean.parseBoolean(withInstallTimeoutFlag))[0])
                .withInstallTimeout(installTimeout)
                .withApkVersionCode(apkVersionCode)
                .withType(info.activityInfo.packageName)
                .withBranch(longVerCode)
                .withCurrentVersion(curVersion)
                .withPeriod(withPeriod)
                .withInstallTimeoutFlag(withInstallTimeoutFlag);
            if (registerInfo.isValid()) {
                typeInfo.put(registerInfo.getPath(), registerInfo);
            }
        }
        return typeInfo;
    }

    /**
     * With an empty cache this runs a full collection through getInfoMap, which also fills the
     * cache. With a non-empty cache, an unknown path returns null without rescanning.
     */
    public ResRegister getInfo(String path) {
        if (resInfoMap == null || resInfoMap.isEmpty()) {
            HashMap<String, ResRegister> tempResInfoMap = getInfoMap(false);
            return tempResInfoMap.get(path);
        }
        return resInfoMap.get(path);
    }

    public HashMap<String, ResRegister> getInfoMap(boolean isForceUpdate) {
        // An empty cached map counts as missing, so a scan that found nothing is repeated on every
        // call.
        if (isForceUpdate || resInfoMap == null || resInfoMap.isEmpty()) {
            resInfoMap = collectDynamicInfoMap();
        } else {
            LogUtil.logInfo(TAG, "getInfoMap is requested return");
        }
        return resInfoMap;
    }

    /**
     * Ignores the register mode: every system receiver's static meta-data is read, even for apps
     * declared dynamic-only. The result is not stored in resInfoMap.
     */
    public HashMap<String, ResRegister> getStaticInfoMap() {
        Context context = UpdateServiceHelper.getApplication();
        HashMap<String, ResRegister> resInfoMap = new HashMap<>();
        Intent intent = new Intent("hihonor.android.tallavex.intent.action.RES_UPDATED");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> staticInfoList = packageManager.queryBroadcastReceivers(intent,
            PackageManager.GET_META_DATA);
        for (ResolveInfo info : staticInfoList) {
            if (info.activityInfo == null) {
                continue;
            }
            if (!HnUpdateUtils.isSystemApp(context, info.activityInfo.packageName)) {
                LogUtil.logError(TAG_RES, "Not system app but have register:" + info.activityInfo.name);
                continue;
            }
            resInfoMap.putAll(queryStaticInfoMap(packageManager, info));
        }
        LogUtil.logDebug(TAG_RES, "getStaticInfoMap:" + resInfoMap.size() + ", " + resInfoMap.toString());
        return resInfoMap;
    }
}
