/*
 * Builds and caches a map, keyed by item id, of update registrations collected from system apps
 * that declare a receiver for the configuration-updated broadcast. Each receiver's meta-data
 * selects a register mode. Static mode reads entries from a config directory or URI. Dynamic mode
 * queries a provider in the same package. Each raw entry is then completed from the receiver's
 * meta-data and defaults, and the built-in "/ouc" entry is added last. The receiver list and the
 * result map are stored in the shared singleton and reused by later lookups.
 */
package com.hihonor.android.tallavex.para.register;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class ParaRegisterManager {
    private static final String COMPONENT_NAME = "PARA_OUC";
    private static final String DYNAMIC_REGISTER_MODE = "dynamic_register";
    private static final String STATIC_REGISTER_MODE = "static_register";
    private static final String PROVIDER_CLASS_NAME = "com.hihonor.dataupdate.provider.DataUpdateProvider";
    private static final String RES_INFO_URI_KEY = "resInfoUri";
    private static final String EMPTY_STRING = "";
    private static final int VERSION_PART_COUNT = 4;
    private static final String REGISTER_MODE_KEY = "veldaRoRegisterMode";
    /**
     * Created lazily by getInstance; getInstance is synchronized, but the cache methods below are
     * not.
     */
    private static ParaRegisterManager INSTANCE = null;
    /**
     * Stays null until the first load. A load that finds nothing leaves it empty, so each later
     * lookup scans again.
     */
    private HashMap<String, ParaRegisterInfo> infoMap;
    /**
     * Queried from the package manager only while this list is empty, so once filled it is reused
     * even by a forced refresh.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();

    private ParaRegisterManager() {

    }

    /**
     * Mode one is used with directory paths (cfgDir, "/ouc") and mode zero with URIs (cfgInfoUri,
     * provider URI).
     */
    static final class RegisterMode {
        static final int MODE_ZERO = 0;
        static final int MODE_ONE = 1;
    }

    /**
     * 获取单一实例
     *
     * @return ParaRegisterManager
     */
    public static synchronized ParaRegisterManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ParaRegisterManager();
        }

        return INSTANCE;
    }

    /**
     * 根据Module名称获取注册信息
     *
     * @param cfgDir cfgDir
     * @return ParaRegisterInfo
     */
    public ParaRegisterInfo getRegisterInfo(String cfgDir) {
        // A filled cache is answered directly; otherwise the full scan runs before the lookup, and
        // an unknown cfgDir yields null.
        if (null != infoMap && !infoMap.isEmpty()) {
            return infoMap.get(cfgDir);
        }

        return getCachedInfoMap().get(cfgDir);
    }

    public HashMap<String, ParaRegisterInfo> getCachedInfoMap() {
        return loadInfoMap(false);
    }

    /**
     * 获取所有系统应用注册的信息
     *
     * @param isRefreshed 是否刷新缓存
     * @return HashMap
     */
    public HashMap<String, ParaRegisterInfo> loadInfoMap(boolean isRefreshed) {
        // Rebuilds when a refresh is asked for, or when there is no cache yet or it is empty.
        if (!isRefreshed && infoMap != null && !infoMap.isEmpty()) {
            OucLog.info(COMPONENT_NAME, "getInfoMap is requested return");
        } else {
            infoMap = refreshInfoMap();
        }

        return infoMap;
    }

    private HashMap<String, ParaRegisterInfo> refreshInfoMap() {
        Context context = TallaVexApplication.getInstance();
        HashMap<String, ParaRegisterInfo> registerMaps = new HashMap<>();
        Intent intent = new Intent("hihonor.android.tallavex.intent.action.CFG_UPDATED");
        PackageManager packageManager = context.getPackageManager();
        OucLog.trace(COMPONENT_NAME, "getInfoMaps", "读取应用软件列表");
        // If the query throws or returns nothing, the list stays as it was and the loop below has
        // nothing to process.
        if (!SystemInfoUtils.isListNotEmpty(resolveInfos)) {
            try {
                List<ResolveInfo> resolveInfo = packageManager.queryBroadcastReceivers(intent,
                        PackageManager.GET_META_DATA);
                if (SystemInfoUtils.isListNotEmpty(resolveInfo)) {
                    resolveInfos = resolveInfo;
                }
            } catch (BadParcelableException badParcelEx) {
                OucLog.error(COMPONENT_NAME, "BadParcelableException");
            }
        }
        if (resolveInfos == null) {
            OucLog.warn(COMPONENT_NAME, "refreshInfoMap infoMap is null");
            return registerMaps;
        }

        for (ResolveInfo resolveInfo : resolveInfos) {
            // Entries without activity info, or whose package is not a system app, contribute
            // nothing.
            if (resolveInfo.activityInfo == null
                    || !HnUpdateUtils.isSystemApp(context, resolveInfo.activityInfo.packageName)) {
                OucLog.error(COMPONENT_NAME, "Not system app");
                continue;
            }

            OucLog.debug(COMPONENT_NAME, "ResolveInfo packageName:" + resolveInfo.activityInfo.packageName);

            HashMap<String, ParaRegisterInfo> moduleMaps = new HashMap<>();
            // A missing mode counts as static. A mode value other than the two known ones adds no
            // entries for that receiver.
            String registerMode = readMetaData(resolveInfo, REGISTER_MODE_KEY);
            if (TextUtils.isEmpty(registerMode) || TextUtils.equals(STATIC_REGISTER_MODE, registerMode)) {
                moduleMaps.putAll(getStaticRegisterInfos(resolveInfo));
            }

            if (TextUtils.equals(registerMode, DYNAMIC_REGISTER_MODE)) {
                List<ParaRegisterInfo> registerInfos = queryProviderRegisterInfos(packageManager, resolveInfo);
                for (ParaRegisterInfo info : registerInfos) {
                    // A provider entry lacking type or subtype stands for a whole config
                    // directory. That directory is read and each entry found takes this entry's
                    // install location, restart flag and cfgDir.
                    if (TextUtils.isEmpty(info.getType()) || TextUtils.isEmpty(info.getSubtype())) {
                        ParaRegisterFactory.createRegisterReader(RegisterMode.MODE_ONE)
                                .getRegisterInfoList(info.getCfgDir())
                                .forEach(value -> copyInfoFields(info, moduleMaps, value));
                    } else {
                        moduleMaps.put(info.getItemId(), info);
                    }
                }
            }
            for (HashMap.Entry<String, ParaRegisterInfo> entry : moduleMaps.entrySet()) {
                ParaRegisterInfo parseInfo = buildInfo(resolveInfo, entry.getValue());
                // The first receiver to register an item id wins, and entries that do not support
                // upgrade are dropped.
                if (parseInfo.isSupportUpgrade() && !registerMaps.containsKey(parseInfo.getItemId())) {
                    registerMaps.put(parseInfo.getItemId(), parseInfo);
                }
            }
        }

        // The built-in default is added only after all receivers, so a receiver registering the
        // same id takes precedence over it.
        Optional<ParaRegisterInfo> optional = getOucDefaultInfo();
        if (optional.isPresent()) {
            String cfgDir = optional.get().getItemId();
            ParaRegisterInfo info = optional.get();
            if (info.isSupportUpgrade() && !registerMaps.containsKey(cfgDir)) {
                registerMaps.put(cfgDir, info);
            }
        }
        OucLog.debug(COMPONENT_NAME, "refreshInfoMap:" + registerMaps.size() + ", " + registerMaps.toString());
        return registerMaps;
    }

    private HashMap<String, ParaRegisterInfo> getStaticRegisterInfos(ResolveInfo resolveInfo) {
        HashMap<String, ParaRegisterInfo> moduleMaps;
        // Either key may be absent, in which case readMetaData returns null from the bundle.
        String cfgDir = readMetaData(resolveInfo, "cfgDir");
        String cfgInfoUri = readMetaData(resolveInfo, "cfgInfoUri");
        OucLog.debug(COMPONENT_NAME, "RegisterInfo cfgDir:" + cfgDir + ",cfgInfoUri:" + cfgInfoUri);
        // A non-empty cfgInfoUri takes priority; without it the cfgDir path is read.
        if (TextUtils.isEmpty(cfgInfoUri)) {
            moduleMaps = ParaRegisterFactory.createRegisterReader(RegisterMode.MODE_ONE)
                    .getRegisterInfoMap(cfgDir);
        } else {
            moduleMaps = ParaRegisterFactory.createRegisterReader(RegisterMode.MODE_ZERO)
                    .getRegisterInfoMap(cfgInfoUri);
        }
        return moduleMaps;
    }

    /**
     * Mutates the target in place and then files it under the target's own item id, replacing any
     * earlier entry with that id.
     */
    private static void copyInfoFields(ParaRegisterInfo source, HashMap<String, ParaRegisterInfo> dstMaps,
            ParaRegisterInfo target) {
        target.setInstallLocation(source.getInstallLocation());
        target.setNeedRestartValue(source.getNeedRestartValue());
        target.setCfgDir(source.getCfgDir());
        dstMaps.put(target.getItemId(), target);
    }

    private List<ParaRegisterInfo> queryProviderRegisterInfos(PackageManager packageManager,
            ResolveInfo resolveInfo) {
        // The provider must sit in the receiver's own package under the fixed class name.
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, PROVIDER_CLASS_NAME);
        try {
            // Each failure path returns an empty list, so one bad provider does not stop the scan
            // of other receivers.
            ProviderInfo providerInfo = packageManager.getProviderInfo(componentName,
                    PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA));
            // A provider declared with no meta-data contributes no entries.
            if (providerInfo.metaData == null) {
                return Collections.emptyList();
            }
            String resInfoUri = providerInfo.metaData.getString(RES_INFO_URI_KEY);
            if (TextUtils.isEmpty(resInfoUri)) {
                return Collections.emptyList();
            }
            String infoUri = Uri.parse(resInfoUri + "paraProvider").toString();
            OucLog.debug(COMPONENT_NAME, "getProviderRegisterInfoMap infoUri:" + resInfoUri);
            return ParaRegisterFactory.createRegisterReader(RegisterMode.MODE_ZERO)
                    .getRegisterInfoList(infoUri);
        } catch (PackageManager.NameNotFoundException e) {
            OucLog.error(COMPONENT_NAME,
                    "not fond resourceProvider packageName:" + resolveInfo.resolvePackageName);
            return Collections.emptyList();
        }
    }

    private Optional<ParaRegisterInfo> getOucDefaultInfo() {
        HashMap<String, ParaRegisterInfo> mapInfos = ParaRegisterFactory.createRegisterReader(RegisterMode.MODE_ONE)
                .getRegisterInfoMap("/ouc");
        // Only the first entry in HashMap iteration order is used; any further entries read from
        // "/ouc" are ignored.
        HashMap.Entry<String, ParaRegisterInfo> mapEntry = mapInfos.entrySet().iterator().hasNext()
                ? mapInfos.entrySet().iterator().next()
                : null;
        if (null != mapEntry) {
            ParaRegisterInfo parseInfo = mapEntry.getValue();
            // The entry has no receiver and a restart delay of zero. Its version is checked
            // against the last install recorded for "/ouc", and empty fields fall back to "false",
            // "Normal" or "System".
            ParaRegisterInfo info = new ParaRegisterInfo.ParaRegisterInfoBuilder()
                    .setReceiver(null)
                    .setCfgDir("/ouc")
                    .setNeedRestart(valueOrDefault(parseInfo.getNeedRestartValue(), "false"))
                    .setType(valueOrDefault(parseInfo.getType(), ""))
                    .setVersion(resolveVersion(parseInfo, "", "/ouc").orElse(null))
                    .setSubtype(valueOrDefault(parseInfo.getSubtype(), ""))
                    .setCompatibleVersion(valueOrDefault(parseInfo.getCompatibleVersion(), ""))
                    .setNoticeType(valueOrDefault(parseInfo.getNoticeType(), "Normal"))
                    .setInstallLocation(valueOrDefault(parseInfo.getInstallLocation(), "System"))
                    .setRestartDelay(0)
                    .build();
            return Optional.ofNullable(info);
        }

        return Optional.empty();
    }

    private ParaRegisterInfo buildInfo(ResolveInfo resolveInfo, ParaRegisterInfo info) {
        // For each field, the parsed entry's value wins, then the receiver's meta-data, then the
        // default.
        String type = resolveValue(info.getType(), EMPTY_STRING, readMetaData(resolveInfo, "type"));
        // The resolved cfgDir is also the key used when looking up the last installed version.
        String cfgDir = resolveValue(info.getCfgDir(), EMPTY_STRING, readMetaData(resolveInfo, "cfgDir"));
        String subtype = resolveValue(info.getSubtype(), EMPTY_STRING, readMetaData(resolveInfo, "subtype"));
        String compatibleVersion = resolveValue(info.getCompatibleVersion(),
                EMPTY_STRING, readMetaData(resolveInfo, "compatibleVersion"));
        String noticeType = resolveValue(info.getNoticeType(),
                "Normal", readMetaData(resolveInfo, "noticeType"));
        String installLocation = resolveValue(info.getInstallLocation(),
                "System", readMetaData(resolveInfo, "installLocation"));
        String needRestart = resolveNeedRestart(info.getNeedRestartValue(), resolveInfo);
        Optional<String> version = resolveVersion(info, readMetaData(resolveInfo, "version"), cfgDir);
        long restartDelay = resolveRestartDelay(info, readMetaData(resolveInfo, "restartDelay"));
        return new ParaRegisterInfo.ParaRegisterInfoBuilder()
                .setReceiver(resolveInfo.activityInfo)
                .setCfgDir(cfgDir)
                .setNeedRestart(needRestart)
                .setType(type)
                .setVersion(version.orElse(null))
                .setSubtype(subtype)
                .setCompatibleVersion(compatibleVersion)
                .setNoticeType(noticeType)
                .setInstallLocation(installLocation)
                .setRestartDelay(restartDelay)
                .build();
    }

    private long resolveRestartDelay(ParaRegisterInfo info, String metaData) {
        // Zero is treated as unset, so a non-zero delay from the parsed entry overrides meta-data.
        final long infoValue = info.getRestartDelay();
        if (infoValue != 0) {
            return infoValue;
        }
        // A missing meta-data value is passed on as an empty string rather than null.
        String restartDelay = TextUtils.isEmpty(metaData) ? "" : metaData;
        return VeldaRoUtils.parseRestartDelayTime(restartDelay);
    }

    private Optional<String> resolveVersion(ParaRegisterInfo info, String metaVersion, String cfgDir) {
        String resultText = null;
        try {
            // The entry's own version is preferred over the meta-data version.
            final String curValue = resolveValue(info.getVersion(), "", metaVersion);
            String lastInstallVersion = info.getLastInstallVersion(cfgDir);
            // An invalid current version yields empty even when a last installed version exists.
            if (!isVersionValid(curValue)) {
                return Optional.empty();
            }
            // With no recorded install, the current version is used as is.
            if (TextUtils.isEmpty(lastInstallVersion)) {
                return Optional.of(curValue);
            } else {
                long curVersion = Long.valueOf(VeldaRoUtils.formatVersionNumber(curValue));
                long lastVersion = Long.valueOf(VeldaRoUtils.formatVersionNumber(lastInstallVersion));
                // The version whose formatted number is larger wins; on a tie the last installed
                // version is kept.
                resultText = (curVersion > lastVersion) ? curValue : lastInstallVersion;
            }
            OucLog.debug(COMPONENT_NAME,
                    "getModuleVersion:" + resultText + ";currentVersion:" + curValue + ";lastVersion:"
                            + lastInstallVersion);
        } catch (NumberFormatException e) {
            // A version that cannot be formatted to a number leaves resultText null, so the result
            // is empty.
            OucLog.error(COMPONENT_NAME, "getModuleVersion error:" + e.getMessage());
        }
        return Optional.ofNullable(resultText);
    }

    private boolean isVersionValid(String version) {
        if (TextUtils.isEmpty(version)) {
            OucLog.debug(COMPONENT_NAME, "isVersionVerifyOk version is empty");
            return false;
        }

        int splitLength = version.split("\\.").length;
        if (splitLength != VERSION_PART_COUNT) {
            OucLog.debug(COMPONENT_NAME, "isVersionVerifyOk return false,length:" + splitLength);
            return false;
        }

        return true;
    }

    private String resolveNeedRestart(String strNeedRestart, ResolveInfo resolveInfo) {
        // An explicit string from the parsed entry is returned unchanged, without checking that it
        // is "true" or "false".
        if (!TextUtils.isEmpty(strNeedRestart)) {
            return strNeedRestart;
        }

        if ((resolveInfo == null) || (resolveInfo.activityInfo == null)) {
            return EMPTY_STRING;
        }

        BaseBundle bundle = resolveInfo.activityInfo.metaData;
        if (null == bundle) {
            return EMPTY_STRING;
        }

        // The meta-data flag is read as a boolean, and an absent key gives "false". An absent
        // bundle gives the empty string instead.
        boolean needRestart = bundle.getBoolean("needRestart", false);
        OucLog.debug(COMPONENT_NAME, "getNeedRestartStr return " + needRestart);
        return String.valueOf(needRestart);
    }

    private String resolveValue(String resultValue, String defaultValue, String valueInfo) {
        if (!TextUtils.isEmpty(resultValue)) {
            return resultValue;
        }

        // The literal text "null", in any case, is treated as absent, but only for the fallback
        // value and not for the preferred one.
        if (!TextUtils.isEmpty(valueInfo) && !"null".equalsIgnoreCase(valueInfo)) {
            return valueInfo;
        }

        return defaultValue;
    }

    /**
     * Unlike resolveValue, this does not treat the text "null" as empty.
     */
    private String valueOrDefault(String strValue, String defaultValue) {
        if (!TextUtils.isEmpty(strValue)) {
            return strValue;
        }

        return defaultValue;
    }

    private String readMetaData(ResolveInfo resolveInfo, String key) {
        if ((resolveInfo == null) || (resolveInfo.activityInfo == null)) {
            return "";
        }

        BaseBundle bundle = resolveInfo.activityInfo.metaData;
        if (null == bundle) {
            return "";
        }

        // May return null when the key is missing; callers check with TextUtils.isEmpty, which
        // accepts null.
        return bundle.getString(key);
    }
}
