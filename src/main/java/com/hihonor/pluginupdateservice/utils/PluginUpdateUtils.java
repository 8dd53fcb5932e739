/*
 * Converts between the plugin manager types (AppPluginInfo, UpdatablePlugin, PluginInfoQuery,
 * PluginInstallParam) and this service's records (NewVersionPlugin, PluginUpdateParams,
 * PluginRule). It also checks incoming query and update arguments and builds comma-joined strings
 * of package names, plugin names and version codes. Update parameters are built one per package by
 * grouping new-version records, and the group's network rules decide whether mobile data or
 * roaming is allowed. A rule request holds a base-apk rule list and an installed-plugin rule list,
 * and each list uses records of past install failures to choose every plugin's update action.
 */
package com.hihonor.pluginupdateservice.utils;

import android.os.Binder;
import android.text.TextUtils;

import app.plugin.rule.PluginRules2;
import app.update.rule.PluginRuleUtils;
import app.update.rule.RuleAttributes;

import com.hihonor.android.app.pluginmanager.AppPluginInfo;
import com.hihonor.android.app.pluginmanager.PluginInfoQuery;
import com.hihonor.android.app.pluginmanager.PluginInstallParam;
import com.hihonor.android.app.pluginmanager.UpdatablePlugin;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.request.plugin.PluginInfo;
import com.hihonor.basedata.bl.request.plugin.PluginRule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.StrUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class PluginUpdateUtils {
    /**
     * Separator used by every joined string in this class.
     */
    private static final String separator = ",";

    /**
     * 按包名分组新版本插件
     *
     * @param newVersionPlugins 新版本插件列表
     * @return 包名到插件信息列表的映射
     */
    public static Map<String, List<AppPluginInfo>> groupPluginsByPackage(List<NewVersionPlugin> newVersionPlugins) {
        // Records that are null or have no package name are dropped. Each package maps to its
        // plugins in input order, and the map's key order is unspecified because it is a HashMap.
        Map<String, List<AppPluginInfo>> resultMap = new HashMap<>();
        if (!SystemInfoUtils.isListNotEmpty(newVersionPlugins)) {
            LogUtil.logWarn("Plugin_OUC", "checkResult, newVersionPlugins is empty");
            return resultMap;
        }

        // 遍历 newVersionPlugins 列表，将 AppPluginInfo 添加到相应的 resultMap 中
        newVersionPlugins.forEach(item -> addAppPluginInfo(resultMap, item));
        return resultMap;
    }

    /**
     * 为每个插件生成包名与插件名组成的key
     *
     * @param packageName 包名
     * @param plugins     插件列表
     * @return key列表
     */
    public static List<String> buildPluginPaths(String packageName, List<UpdatablePlugin> plugins) {
        // A null list gives a new empty list. Each key comes from PluginUpdateUtils2.buildKey and
        // keeps the plugin order.
        if (plugins == null) {
            return new ArrayList<>();
        }

        return plugins.stream()
                .map(plugin -> buildPluginPath(packageName, plugin))
                .collect(Collectors.toList());
    }


    /**
     * 拼接请求插件名称，无请求插件时使用新版本插件名称
     *
     * @param params 插件更新参数
     * @return 逗号分隔的插件名称
     */
    public static String joinRequestPluginNames(PluginUpdateParams params) {

        // Falls back to the new-version records only when request plugins are null. An empty
        // request collection gives an empty string, and a null name appears as the text "null".
        Collection<UpdatablePlugin> requestPlugins = params.getRequestPlugins();
        if (requestPlugins != null) {
            return requestPlugins.stream()
                    .map(PluginUpdateUtils::requestPluginName)
                    .collect(Collectors.joining(separator));
        }
        return params.getPlugins().stream()
                .map(NewVersionPlugin::getPluginName)
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接插件名称
     *
     * @param plugins 插件列表
     * @return 逗号分隔的插件名称
     */
    public static String joinInstalledPluginNames(List<UpdatablePlugin> plugins) {
        // A null or empty list gives "". Null names appear as "null" because String.valueOf is
        // used.
        if (plugins == null) {
            return "";
        }
        return plugins.stream()
                .map(PluginUpdateUtils::installedPluginName)
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接请求插件版本号，无请求插件时使用新版本插件版本号
     *
     * @param params 插件更新参数
     * @return 逗号分隔的版本号
     */
    public static String joinRequestVersionCodes(PluginUpdateParams params) {

        // Request plugin version codes are longs turned into text, while record version codes are
        // used exactly as stored, so the two sources can format a number differently.
        Collection<UpdatablePlugin> requestPlugins = params.getRequestPlugins();
        if (requestPlugins != null) {
            return requestPlugins.stream()
                    .map(PluginUpdateUtils::requestVersionCode)
                    .collect(Collectors.joining(separator));
        }

        return params.getPlugins().stream()
                .map(NewVersionPlugin::getPluginVersionCode)
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接插件版本号
     *
     * @param plugins 插件列表
     * @return 逗号分隔的版本号
     */
    public static String joinInstalledVersionCodes(List<UpdatablePlugin> plugins) {
        if (plugins == null) {
            return "";
        }
        return plugins.stream()
                .map(PluginUpdateUtils::installedVersionCode)
                .collect(Collectors.joining(separator));
    }

    /**
     * 生成“包名_插件名”形式的changelog查询key
     *
     * @param packageName 包名
     * @param pluginInfos 插件信息列表
     * @return key列表
     */
    public static List<String> buildChangeLogKeys(String packageName, List<AppPluginInfo> pluginInfos) {
        if (TextUtils.isEmpty(packageName) || !SystemInfoUtils.isListNotEmpty(pluginInfos)) {
            return Collections.emptyList();
        }

        // Example: package "com.a" with plugins x and y gives ["com.a_x", "com.a_y"].
        return pluginInfos.stream()
                .map(pluginInfo -> changeLogKeyOf(packageName, pluginInfo))
                .collect(Collectors.toList());
    }

    /**
     * Runs twice per rule request. With isExecuteApk true, each rule describes only the base apk
     * and uses recent failure records. With false, each rule lists the installed plugins and uses
     * the records from getFailedModelsType19. Null queries are skipped.
     */
    private static List<PluginRule> buildPluginRules(List<PluginInfoQuery> pluginInfoList, boolean isExecuteApk) {
        List<InstallFailedRecordUtil.FailedMode> failedModes = isExecuteApk
                ? InstallFailedRecordUtil.getRecentFailedModels()
                : InstallFailedRecordUtil.getFailedModelsType19();

        List<PluginRule> pluginRuleList = new ArrayList<>();

        for (PluginInfoQuery pluginInfo : pluginInfoList) {
            if (pluginInfo == null) {
                continue;
            }
            PluginRule pluginRule = new PluginRule();
            pluginRule.setPackageName(pluginInfo.packageName);
            // The numeric base values are stored as strings in the rule.
            pluginRule.setBaseVersionCode(String.valueOf(pluginInfo.baseVersionCode));
            pluginRule.setPluginSdkVersion(String.valueOf(pluginInfo.basePluginSdkVersion));
            pluginRule.setPluginCompatibilityVersion(String.valueOf(pluginInfo.baseCompatibilityVersion));

            if (isExecuteApk) {
                // 构建 baseapk 的 PluginInfo
                PluginInfo basePluginInfo = new PluginInfo();
                basePluginInfo.setPluginName("baseapk");
                basePluginInfo.setPluginVersionCode(String.valueOf(pluginInfo.baseVersionCode));
                // The update action comes from PluginUtils.getInstallMode, using the failure
                // records that match this package and the name "baseapk".
                basePluginInfo.setUpdateAction(PluginUtils.getInstallMode(failedModes,
                        pluginInfo.packageName, "baseapk"));
                pluginRule.setPluginInfos(Collections.singletonList(basePluginInfo));
            } else {
                // 构建已安装插件的 PluginInfo
                List<UpdatablePlugin> installedPlugins = pluginInfo.installedPlugins;
                // A query with no installed plugins still adds a rule, just without plugin infos.
                if (SystemInfoUtils.isListNotEmpty(installedPlugins)) {
                    List<PluginInfo> pluginInfos = new ArrayList<>();
                    for (UpdatablePlugin plugin : installedPlugins) {
                        PluginInfo pluginInfoItem = new PluginInfo();
                        pluginInfoItem.setPluginName(plugin.name);
                        pluginInfoItem.setPluginVersionCode(String.valueOf(plugin.versionCode));
                        pluginInfoItem.setUpdateAction(PluginUtils.getInstallMode(failedModes,
                                pluginInfo.packageName, plugin.name));
                        pluginInfos.add(pluginInfoItem);
                    }
                    pluginRule.setPluginInfos(pluginInfos);
                }
            }

            pluginRuleList.add(pluginRule);
        }

        return pluginRuleList;
    }


    /**
     * 拼接去重后的查询包名
     *
     * @param pluginInfoList 查询列表
     * @return 逗号分隔的包名
     */
    public static String joinQueryPackageNames(List<PluginInfoQuery> pluginInfoList) {
        // distinct keeps the order of first appearance, e.g. queries for a, b, a give "a,b".
        return pluginInfoList.stream()
                .map(PluginUpdateUtils::queryPackageName)
                .distinct()
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接查询中已安装插件的名称
     *
     * @param pluginInfoList 查询列表
     * @return 逗号分隔的插件名称
     */
    public static String joinQueryInstalledNames(List<PluginInfoQuery> pluginInfoList) {
        // Each query adds its own comma list with no marker between packages. A query with no
        // installed plugins adds an empty segment, e.g. "x,y,,z".
        return pluginInfoList.stream()
                .map(PluginUpdateUtils::queryInstalledPluginNames)
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接去重后的插件SDK版本
     *
     * @param pluginInfoList 查询列表
     * @return 逗号分隔的SDK版本
     */
    public static String joinQuerySdkVersions(List<PluginInfoQuery> pluginInfoList) {
        // Duplicates are removed, so the result does not line up one-to-one with the query list.
        return pluginInfoList.stream()
                .map(PluginUpdateUtils::querySdkVersion)
                .distinct()
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接查询中已安装插件的版本号
     *
     * @param pluginInfoList 查询列表
     * @return 逗号分隔的版本号
     */
    public static String joinQueryInstalledVersionCodes(List<PluginInfoQuery> pluginInfoList) {
        return pluginInfoList.stream()
                .map(PluginUpdateUtils::queryInstalledVersionCodes)
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接结果中的包名
     *
     * @param pulginResultMap 包名到插件信息列表的映射
     * @return 逗号分隔的包名
     */
    public static String joinMapKeys(Map<String, List<AppPluginInfo>> pulginResultMap) {
        // Key order follows the map's iteration order, which for a HashMap is unspecified.
        return pulginResultMap.keySet().stream()
                .distinct()
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接结果中的插件名称
     *
     * @param pluginResultMap 包名到插件信息列表的映射
     * @return 逗号分隔的插件名称
     */
    public static String joinAppPluginNames(Map<String, List<AppPluginInfo>> pluginResultMap) {
        // Walks the same map values as joinAppVersionCodes, so if the map is unchanged between
        // calls, names and codes line up by position.
        return pluginResultMap.values().stream()
                .map(PluginUpdateUtils::joinAppPluginNameList)
                .collect(Collectors.joining(separator));
    }


    /**
     * 拼接结果中的插件版本号
     *
     * @param pulginResultMap 包名到插件信息列表的映射
     * @return 逗号分隔的版本号
     */
    public static String joinAppVersionCodes(Map<String, List<AppPluginInfo>> pulginResultMap) {
        return pulginResultMap.values().stream()
                .map(PluginUpdateUtils::joinAppVersionCodeList)
                .collect(Collectors.joining(separator));
    }

    /**
     * A query needs a package name. Its installed list may be null or empty, but it may not
     * contain a plugin without a name.
     */
    private static boolean isQueryValid(PluginInfoQuery info) {
        if (TextUtils.isEmpty(info.packageName)) {
            return false;
        }
        return isInstalledListValid(info.installedPlugins);
    }


    /**
     * A null or empty list counts as valid and only logs a warning. Otherwise every plugin must
     * have a non-empty name.
     */
    private static boolean isInstalledListValid(List<UpdatablePlugin> plugins) {
        if (!SystemInfoUtils.isListNotEmpty(plugins)) {
            LogUtil.logWarn("Plugin_OUC", "installedPlugins is empty");
            return true;
        }

        return plugins.stream().noneMatch(PluginUpdateUtils::isPluginNameEmpty);
    }


    /**
     * 校验参数
     *
     * @param param param
     * @return boolean
     */

    public static boolean isUpdateParamsValid(PluginUpdateParams param) {
        // Null request plugins pass this check, which fits the join methods falling back to the
        // new-version records when they are null.
        if (param == null) {
            LogUtil.logWarn("Plugin_OUC", "updateParams is null");
            return false;
        }

        if (TextUtils.isEmpty(param.getPackageName())) {
            LogUtil.logWarn("Plugin_OUC", "packageName is empty");
            return false;
        }

        return isInstalledListValid(param.getRequestPlugins());
    }


    /**
     * 校验参数
     *
     * @param pluginInfoList pluginInfoList
     * @return boolean
     */

    public static boolean isQueryListValid(List<PluginInfoQuery> pluginInfoList) {
        // All or nothing: for example, three queries with two valid give a count of 2, which is
        // not 3, so the list is rejected.
        if (!SystemInfoUtils.isListNotEmpty(pluginInfoList)) {
            LogUtil.logWarn("Plugin_OUC", "pluginInfoList is empty");
            return false;
        }
        long size = pluginInfoList.stream().filter(PluginUpdateUtils::isQueryValid).count();
        LogUtil.logInfo("Plugin_OUC", "pluginInfoList validate count = " + size);
        return size == pluginInfoList.size();
    }

    /**
     * A version code string is converted by StrUtils.convertStringToLong. The install path is
     * taken from PluginUtils.getOldPluginPath for this package and plugin name.
     */
    private static UpdatablePlugin toUpdatablePlugin(String packageName, NewVersionPlugin item) {
        UpdatablePlugin plugin = new UpdatablePlugin();
        plugin.name = item.getPluginName();
        plugin.versionCode = StrUtils.convertStringToLong(item.getPluginVersionCode());
        plugin.installPath = PluginUtils.getOldPluginPath(packageName, plugin.name);
        return plugin;
    }

    /**
     * Expects all records to belong to one package and takes the package name from the first. The
     * calling uid comes from Binder, so it is the current binder caller, or this process when no
     * binder call is in progress. applyDownloadPolicy must run after setPlugins because it reads
     * those plugins.
     */
    private static PluginUpdateParams buildUpdateParams(int triggerMode, boolean isCancelOperation,
                                                        List<NewVersionPlugin> source) {
        if (!SystemInfoUtils.isListNotEmpty(source)) {
            return null;
        }

        String packageName = source.get(0).getPackageName();

        PluginUpdateParams params = new PluginUpdateParams();
        params.setPackageName(packageName);
        params.setAutoUpdate(true);
        params.setTriggerMode(triggerMode);
        params.setOriginatingUid(Binder.getCallingUid());
        // A cancel operation maps to the download-only flag; otherwise no install flags are set.
        params.setInstallFlags(isCancelOperation ? PluginUpdateUtils2.flagDownloadOnly : 0);
        params.setRequestPlugins(source.stream()
                .map(item -> toUpdatablePlugin(packageName, item))
                .collect(Collectors.toList()));
        params.setPlugins(source);
        applyDownloadPolicy(params);
        return params;
    }

    private static List<AppPluginInfo> createPluginList(String key) {
        return new ArrayList<>();
    }

    private static void addAppPluginInfo(Map<String, List<AppPluginInfo>> resultMap, NewVersionPlugin item) {
        if (item == null) {
            return;
        }

        String packageName = item.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        AppPluginInfo appPluginInfo = new AppPluginInfo();
        appPluginInfo.pluginName = item.getPluginName();
        appPluginInfo.versionCode = StrUtils.convertStringToLong(item.getPluginVersionCode());

        // The force-update flag comes from combining the record's high and low rule attributes.
        RuleAttributes attr = PluginRuleUtils.createRuleAttributes(item.getHighRuleAttr(), item.getLowRuleAttr());
        appPluginInfo.isForceUpdate = attr.isForceUpdate();
        appPluginInfo.packageSize = item.getByteSize();

        // Creates the package's list when its first plugin arrives, then appends to it.
        resultMap.computeIfAbsent(packageName, PluginUpdateUtils::createPluginList).add(appPluginInfo);
    }

    private static String buildPluginPath(String packageName, UpdatablePlugin plugin) {
        return PluginUpdateUtils2.buildKey(packageName, plugin.name);
    }

    private static String installedPluginName(UpdatablePlugin plugin) {
        return String.valueOf(plugin.name);
    }

    private static String requestPluginName(UpdatablePlugin plugin) {
        return String.valueOf(plugin.name);
    }

    private static String requestVersionCode(UpdatablePlugin plugin) {
        return String.valueOf(plugin.versionCode);
    }

    private static String installedVersionCode(UpdatablePlugin plugin) {
        return String.valueOf(plugin.versionCode);
    }

    private static String changeLogKeyOf(String packageName, AppPluginInfo pluginInfo) {
        return packageName + "_" + pluginInfo.pluginName;
    }

    private static String queryPackageName(PluginInfoQuery query) {
        return query.packageName;
    }

    private static String queryInstalledPluginNames(PluginInfoQuery query) {
        return joinInstalledPluginNames(query.installedPlugins);
    }

    private static String querySdkVersion(PluginInfoQuery query) {
        return String.valueOf(query.basePluginSdkVersion);
    }

    private static String queryInstalledVersionCodes(PluginInfoQuery query) {
        return joinInstalledVersionCodes(query.installedPlugins);
    }

    private static String appPluginName(AppPluginInfo pluginInfo) {
        return pluginInfo.pluginName;
    }

    private static String joinAppPluginNameList(List<AppPluginInfo> values) {
        if (values == null) {
            return "";
        }
        return values.stream()
                .map(PluginUpdateUtils::appPluginName)
                .collect(Collectors.joining(separator));
    }

    private static String joinAppVersionCodeList(List<AppPluginInfo> values) {
        if (values == null) {
            return "";
        }
        return values.stream()
                .map(PluginUpdateUtils::appVersionCode)
                .collect(Collectors.joining(separator));
    }

    private static String appVersionCode(AppPluginInfo pluginInfo) {
        return String.valueOf(pluginInfo.versionCode);
    }

    private static boolean isPluginNameEmpty(UpdatablePlugin plugin) {
        return TextUtils.isEmpty(plugin.name);
    }

    /**
     * The network type comes from combining the candidate's high and low rule attributes.
     */
    private static Integer computeUpdateRule(NewVersionPlugin candidate) {
        RuleAttributes attr = PluginRuleUtils.createRuleAttributes(candidate.getHighRuleAttr(), candidate.getLowRuleAttr());
        return attr.getUpdateNetworkType();
    }

    // 规则为2或3时允许使用移动数据下载
    private static boolean allowsDataDownload(Integer rule) {
        return rule == 2 || rule == 3;
    }

    // 规则为3时允许漫游下载
    private static boolean allowsRoamingDownload(Integer rule) {
        return rule == 3;
    }

    /**
     * The most restrictive rule wins. Data download is allowed only if every rule is 2 or 3, and
     * roaming only if every rule is 3. Rules [3, 2] allow data but not roaming, and [3, 1] allow
     * neither. An empty plugin list makes allMatch true for both.
     */
    private static void applyDownloadPolicy(PluginUpdateParams params) {
        List<Integer> rules = params.getPlugins().stream()
                .map(PluginUpdateUtils::computeUpdateRule)
                .collect(Collectors.toList());

        params.setAllowDataDownload(rules.stream().allMatch(PluginUpdateUtils::allowsDataDownload));
        params.setAllowRoamingDownload(rules.stream().allMatch(PluginUpdateUtils::allowsRoamingDownload));
    }


    /**
     * 按包名分组组装插件更新参数
     *
     * @param repositoryResults 新版本插件列表
     * @param isCancelOperation 是否仅下载
     * @param triggerMode       触发方式
     * @return List
     */
    public static List<PluginUpdateParams> buildUpdateParamsList(List<NewVersionPlugin> repositoryResults,
                                                                 boolean isCancelOperation, int triggerMode) {
        if (!SystemInfoUtils.isListNotEmpty(repositoryResults)) {
            return new ArrayList<>();
        }
        // groupingBy puts each package's records into one list, so the result has one params
        // object per package, in HashMap order rather than input order. A null package name makes
        // groupingBy throw NullPointerException.
        return repositoryResults.stream()
                .collect(Collectors.groupingBy(NewVersionPlugin::getPackageName))
                .values()
                .stream()
                .map(item -> buildUpdateParams(triggerMode, isCancelOperation, item))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 由安装参数构建插件更新参数
     *
     * @param param 安装参数
     * @return Optional
     */
    public static Optional<PluginUpdateParams> fromInstallParam(PluginInstallParam param) {
        // Returns empty only for a null param. Unlike buildUpdateParams, it sets no trigger mode,
        // new-version records or roaming permission. Both autoUpdate and data download are derived
        // from triggerMode through PluginUpdateUtils2 checks.
        if (param == null) {
            return Optional.empty();
        }
        PluginUpdateParams pluginUpdateParams = new PluginUpdateParams();
        pluginUpdateParams.setPackageName(param.packageName);
        pluginUpdateParams.setAutoUpdate(PluginUpdateUtils2.isCompletedStatus(param.triggerMode));
        pluginUpdateParams.setAllowDataDownload(PluginUpdateUtils2.isInstallingState(param.triggerMode));
        pluginUpdateParams.setInstallFlags(param.installFlags);
        pluginUpdateParams.setRequestPlugins(param.installedPlugins);
        pluginUpdateParams.setOriginatingUid(Binder.getCallingUid());
        return Optional.of(pluginUpdateParams);
    }


    /**
     * 插件规则组装
     *
     * @param pluginInfoList 查询列表
     * @return Optional
     */
    public static Optional<PluginRules2> buildPluginRuleRequest(List<PluginInfoQuery> pluginInfoList) {
        if (!SystemInfoUtils.isListNotEmpty(pluginInfoList)) {
            return Optional.empty();
        }

        // Primary rules describe each package's base apk and secondary rules its installed
        // plugins. Both lists follow the query order and skip null queries, so entries at the same
        // position refer to the same query.
        PluginRules2 params = new PluginRules2();
        // 构建 baseapk 规则
        List<PluginRule> baseApkRules = buildPluginRules(pluginInfoList, true);
        params.setPrimaryRules(baseApkRules);
        // 构建已安装插件规则
        List<PluginRule> otherPluginRules = buildPluginRules(pluginInfoList, false);
        params.setSecondaryRules(otherPluginRules);

        return Optional.of(params);
    }
}
