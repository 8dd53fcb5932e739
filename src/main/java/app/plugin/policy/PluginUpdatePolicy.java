/*
 * Decides which pending plugin update records may be downloaded or installed, using each record's
 * rule attributes, status and session id. groupByRuleKey buckets active, auto-addable records by
 * update network type, and flattenAllowedPlugins then keeps only the buckets that the current
 * network type allows. groupByPackageName instead partitions records per package by their
 * install-by-package and auto-update rules. The space checks add up per-record download and
 * install sizes against one update directory. markSessionForPlugins stores an install-conditions
 * session id on each record through PluginRecordDao, and queryPluginsBySessionId,
 * getValidSessionIds and hasUnregisteredPlugin read it back.
 */
package app.plugin.policy;

import android.content.ContentValues;
import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.checker.CheckerChainUtils;
import com.hihonor.basemodule.checker.ConditionChecker;
import com.hihonor.basemodule.checker.SpaceChecker;
import com.hihonor.basemodule.constant.PluginConstants;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;

import ouc.update.UpdateServiceHelper;

import mivalor.BetaVersionInfo;

import app.update.rule.PluginRule2;
import app.update.rule.PluginRuleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 检查Plugin是否符合升级条件
 */
public class PluginUpdatePolicy {
    private static final String TAG = "Plugin_OUC";
    private static final String PACKAGE_PATH_PREFIX = "package/";
    /**
     * The modes steer the filters. MODE_NONE makes both grouping methods return an empty map.
     * MODE_FIRST keeps every network-type group and lets a package whose records are all done pass
     * whole. MODE_SECOND blocks flattening on network types 2, 3 and 4. MODE_THIRD drops
     * network-type group 0 and keeps only auto-update records in partitionByRule.
     */
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final int MODE_NONE = 0;
    /**
     * Statuses that count as pending; groupByRuleKey keeps only records whose status is in this
     * list.
     */
    public static final List<Integer> ACTIVE_STATUSES = Arrays.asList(0, 200, 201, 210);

    /**
     * Statuses that count as done; partitionByRule merges only records that have one of these
     * statuses.
     */
    public static final List<Integer> DONE_STATUSES = Arrays.asList(212, 300, 303, 302, 301);

    private static boolean allFinished(List<NewVersionPlugin> group) {
        return group.stream().allMatch(plugin -> isFinishedPlugin(plugin));
    }

    private static void addToSecondBucket(NewVersionPlugin plugin, List<NewVersionPlugin> second) {
        second.add(plugin);
    }

    /**
     * Estimates the space one record needs. A non-beta record, or a beta record whose version name
     * is ota, takes twice its byte size, unless an XML config exists at its store path, in which
     * case the configured value is used. Other beta records take their plain byte size. An
     * increment package adds the size of the installed plugin file, and the total is doubled.
     * Example: a full non-beta record of 100 bytes without XML gives 200, then 400; as an
     * increment over a 50-byte old file it gives 250, then 500.
     */
    private static long calcInstallSpace(NewVersionPlugin plugin) {
        String storePath = plugin.getStorePath();
        long installSize;
        if (!(plugin instanceof BetaVersionInfo) || TextUtils.equals(((BetaVersionInfo) plugin).getVersionName(), "ota")) {
            if (!VendorFileUtils.existsXmlInAppFiles(storePath)) {
                installSize = plugin.getByteSize() * 2L;
            } else {
                installSize = VendorFileUtils.getLongConfigValue(storePath, PACKAGE_PATH_PREFIX);
            }
        } else {
            installSize = plugin.getByteSize();
        }
        if ("increment".equals(plugin.getPackageType())) {
            // Falls back to the path derived from the package and plugin names when the record
            // holds no install path.
            String path = TextUtils.isEmpty(plugin.getPluginInstallPath()) ? PluginUtils.getOldPluginPath(
                    plugin.getPackageName(), plugin.getPluginName()) : plugin.getPluginInstallPath();
            installSize += VendorFileUtils.getFileSize(path);
        }
        return installSize * 2;
    }

    private static List createFirstPartition(String packageName) {
        return new ArrayList();
    }

    private static List createSecondPartition(String packageName) {
        return new ArrayList();
    }

    private static List createThirdPartition(String key) {
        return new ArrayList();
    }

    /**
     * Raw types let flattenAllowedPlugins flatten the list of each network-type group into one
     * stream.
     */
    private static Stream streamGroupPlugins(Map.Entry entry) {
        return ((List) entry.getValue()).stream();
    }

    private static boolean hasDoneStatus(NewVersionPlugin plugin) {
        return DONE_STATUSES.contains(plugin.getStatus());
    }

    private static PluginRule2 getRuleResult(NewVersionPlugin plugin) {
        return PluginRuleUtils.createRuleAttributes(plugin.getHighRuleAttr(), plugin.getLowRuleAttr());
    }

    private static boolean hasActiveStatus(NewVersionPlugin plugin) {
        return ACTIVE_STATUSES.contains(plugin.getStatus());
    }

    private static int parseSessionId(NewVersionPlugin plugin) {
        return StringUtils.parseIntOrDefault(plugin.getWaitInstallConditionsSessionId());
    }

    /**
     * A group is ready only if at least one of its install-by-package rules has its extra
     * condition satisfied and every rule not installed by package has it satisfied too. Example:
     * the rules {by package, satisfied} and {not by package, unsatisfied} give false. A group with
     * no install-by-package rule at all also gives false, because noneMatch on an empty stream is
     * true.
     */
    private static boolean isGroupReady(List<NewVersionPlugin> group) {
        List<PluginRule2> ruleList = group.stream()
                .map(PluginUpdatePolicy::getRuleResult)
                .collect(Collectors.toList());
        if (ruleList.stream()
                .filter(PluginRule2::isInstallByPackage)
                .noneMatch(PluginRule2::isExtConditionSatisfied)) {
            return false;
        }
        return !ruleList.stream()
                .filter(b -> isNotFullyMatched(b))
                .anyMatch(b -> isNotSpecialCase(b));
    }

    private static boolean isFinishedPlugin(NewVersionPlugin plugin) {
        return DONE_STATUSES.contains(plugin.getStatus());
    }

    private static List<NewVersionPlugin> filterByDoneStatus(List<NewVersionPlugin> notUpgradePlugins) {
        if (!SystemInfoUtils.isListNotEmpty(notUpgradePlugins)) {
            return Collections.emptyList();
        }
        return notUpgradePlugins.stream().filter(plugin -> hasDoneStatus(plugin)).collect(Collectors.toList());
    }

    /**
     * Baseapk, and any plugin already listed among the package's installed version codes, is
     * always added; any other plugin depends on its rule's allow-adding flag, which is logged.
     */
    private static boolean shouldAutoAddPlugin(NewVersionPlugin info) {
        String packageName = info.getPackageName();
        String pluginName = info.getPluginName();
        if (TextUtils.equals(pluginName, "baseapk")) {
            return true;
        }
        if (PluginUtils.getPluginVersionCodes(packageName).containsKey(pluginName)) {
            return true;
        }
        PluginRule2 rule = PluginRuleUtils
                .createRuleAttributes(info.getHighRuleAttr(), info.getLowRuleAttr());
        boolean ruleInfo = rule.isAllowAddingPlugin();
        LogUtil.logInfo(TAG, "auto adding plugin: " + pluginName + ", isAllowAddingPlugin: " + ruleInfo);
        return ruleInfo;
    }

    private static boolean isNotFullyMatched(PluginRule2 b) {
        return !b.isInstallByPackage();
    }

    private static long sumInstallSize(List<? extends NewVersionPlugin> input) {
        if (!SystemInfoUtils.isListNotEmpty(input)) {
            return 0L;
        }

        long requireInstallSpace = input.stream().mapToLong(PluginUpdatePolicy::calcInstallSpace).sum();
        LogUtil.logInfo(TAG, "requireInstallSpace : " + requireInstallSpace);
        return requireInstallSpace;
    }

    /**
     * With excludeZeroKey false every group stays; otherwise only groups whose network-type key is
     * not 0 stay.
     */
    private static boolean keepNonZeroGroup(boolean excludeZeroKey, Map.Entry e) {
        boolean needFilter = ((Integer) e.getKey()) != 0;
        if (!excludeZeroKey) {
            return true;
        }
        return needFilter;
    }

    private static boolean isNotSpecialCase(PluginRule2 b) {
        return !b.isExtConditionSatisfied();
    }

    private static Integer getRuleKey(NewVersionPlugin p) {
        return PluginRuleUtils
                .createRuleAttributes(p.getHighRuleAttr(), p.getLowRuleAttr()).getUpdateNetworkType();
    }

    /**
     * Each package's partition is keyed only by that package name, so putAll never overwrites
     * another package's entry.
     */
    private static void putPartitionedPlugins(Predicate predicate, int mode, Map partition,
            String pkgName, List pkgGroup) {
        partition.putAll(partitionByRule(pkgName, pkgGroup, predicate, mode));
    }

    /**
     * Writes the session id as text into the record's wait-install-conditions column, matched by
     * version id; queryPluginsBySessionId later selects on the same column.
     */
    private static void markWaitingSession(int id, NewVersionPlugin plugin) {
        ContentValues value = new ContentValues();
        value.put(PluginConstants.Columns.WAIT_INSTALL_CONDITIONS_SESSION_ID.getValue(), String.valueOf(id));
        PluginRecordDao.updateByVersionId(value, plugin.getVersionId());
    }

    private static void addToFirstBucket(NewVersionPlugin plugin, List<NewVersionPlugin> first) {
        first.add(plugin);
    }

    private static long sumDownloadSize(List<? extends NewVersionPlugin> input) {
        if (!SystemInfoUtils.isListNotEmpty(input)) {
            return 0L;
        }

        long requireDownloadSpace = input.stream()
                .mapToLong(NewVersionPlugin::getByteSize)
                .sum();
        LogUtil.logInfo(TAG, "requireDownloadSpace : " + requireDownloadSpace);
        return requireDownloadSpace;
    }

    /**
     * Maps a network type to the group keys it may use: 4 allows only key 3, 2 or 3 allows keys 2
     * and 3, 1 allows every key, and any other value allows none.
     */
    private static boolean isKeyMatchingMode(int mode, int entryKey) {
        if (mode == 4) {
            return entryKey == MODE_THIRD;
        }
        if (mode == 2 || mode == 3) {
            return entryKey == MODE_THIRD || entryKey == MODE_SECOND;
        }
        // 网络类型为1时所有分组都可用
        return mode == 1;
    }

    private static boolean matchesNetworkKey(int mode, Map.Entry e) {
        Integer key = (Integer) e.getKey();
        return isKeyMatchingMode(mode, key);
    }

    /**
     * Only MODE_THIRD filters by the auto-update flag; every other mode keeps the plugin.
     */
    private static boolean shouldKeepPlugin(int mode, boolean autoUpdate) {
        if (mode == MODE_THIRD) {
            return autoUpdate;
        }
        return true;
    }

    private static boolean isValidSessionId(int id) {
        return id != -1;
    }

    /**
     * 检查是否存在未向PMS注册的插件
     *
     * @return true 存在 false 不存在
     */
    public static boolean hasUnregisteredPlugin(Map<String, List<NewVersionPlugin>> sameNameGroups) {
        // A null or empty map counts as having no unregistered plugin. Otherwise the loop stops at
        // the first record whose session id is empty or -1 and logs that plugin's name.
        if (sameNameGroups == null || sameNameGroups.isEmpty()) {
            return false;
        }
        for (List<NewVersionPlugin> pluginList : sameNameGroups.values()) {
            for (NewVersionPlugin plugin : pluginList) {
                String sessionId = plugin.getWaitInstallConditionsSessionId();
                if (TextUtils.isEmpty(sessionId) || String.valueOf(-1).equals(sessionId)) {
                    LogUtil.logWarn(TAG, "have not register with PMS, plugin: " + plugin.getPluginName()
                            + ", sessionId: " + sessionId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 信息查询指定pkgName的需要更新的插件信息
     *
     * @param pkgName 软件包名
     * @return 要更新的插件信息
     */
    public static List<NewVersionPlugin> queryPluginsByVersionIds(List<String> pkgName) {
        if (!SystemInfoUtils.isListNotEmpty(pkgName)) {
            return Collections.emptyList();
        }
        // The list argument holds package names and is passed straight to the package-name query.
        List<NewVersionPlugin> tmpList = PluginRecordDao.queryByPackageNames(pkgName);
        LogUtil.logInfo(TAG, "version size: " + tmpList.size());
        return tmpList;
    }

    /**
     * 查询指定sessionId关联的插件信息
     *
     * @param sessionId 等待安装条件的sessionId
     * @return 插件信息
     */
    public static List<NewVersionPlugin> queryPluginsBySessionId(int sessionId) {
        // Binds the session id as a string argument, which matches how markWaitingSession stores
        // it.
        List<NewVersionPlugin> tmpList = PluginRecordDao.queryByWhere(
                PluginConstants.Columns.WAIT_INSTALL_CONDITIONS_SESSION_ID.getValue() + "=?",
                new String[]{String.valueOf(sessionId)});
        LogUtil.logInfo(TAG, "version size: " + tmpList.size());
        return tmpList;
    }

    /**
     * 获取插件中有效的sessionId
     *
     * @return 有效的sessionId
     */
    public static int[] getValidSessionIds(List<NewVersionPlugin> plugins) {
        if (!SystemInfoUtils.isListNotEmpty(plugins)) {
            return new int[0];
        }

        // Parses each record's session id and drops every result equal to -1, so the array keeps
        // input order but may be shorter than the input.
        return plugins.stream()
                .mapToInt(PluginUpdatePolicy::parseSessionId)
                .filter(PluginUpdatePolicy::isValidSessionId)
                .toArray();
    }

    /**
     * 判断每组的插件是否都满足条件
     *
     * @return 满足 true 不满足 false
     */
    public static boolean allGroupsPassCheck(Map<String, List<NewVersionPlugin>> allGroups) {
        // A null or empty map returns false, so at least one group must exist and every group must
        // pass isGroupReady.
        if (allGroups == null || allGroups.isEmpty()) {
            return false;
        }

        return allGroups.values()
                .stream()
                .allMatch(PluginUpdatePolicy::isGroupReady);
    }

    /**
     * 计算版本记录中的插件安装所需的空间是否满足条件
     *
     * @param targets 插件的记录对象
     * @return true 满足 false 不满足
     */
    public static boolean hasEnoughInstallSpace(List<? extends NewVersionPlugin> targets) {
        // Checks install size only; hasEnoughDownloadSpace adds the download size on top.
        long requiredSpace = sumInstallSize(targets);
        List<ConditionChecker> checkers = new ArrayList<>();
        checkers.add(new SpaceChecker("/data/update/TallaVex/", requiredSpace));
        return CheckerChainUtils.passesAll(checkers);
    }

    public static boolean hasEnoughDownloadSpace(List<? extends NewVersionPlugin> pluginInfos) {
        // Checks download size plus install size against the same directory. Example: one full
        // non-beta record of 100 bytes without XML config needs 100 + 400 = 500.
        long requiredSpace = sumDownloadSize(pluginInfos) + sumInstallSize(pluginInfos);
        return new SpaceChecker("/data/update/TallaVex/", requiredSpace).checkAll();
    }

    public static List<NewVersionPlugin> flattenAllowedPlugins(Map<Integer, List<NewVersionPlugin>> sortedPlugins,
            int mode) {
        // The network type read here, not the mode, is the value matched against the group keys
        // below.
        int networkType = NetworkUtils.getRoamingNetworkType(UpdateServiceHelper.getApplication());
        boolean noRoaming = mode == MODE_SECOND;
        // In MODE_SECOND with network type 2, 3 or 4 nothing is allowed; in the other modes the
        // network type only filters the groups.
        boolean notInRoaming = noRoaming
                && (networkType == 4 || networkType == 2 || networkType == 3);
        if (notInRoaming) {
            return Collections.emptyList();
        }

        return (List<NewVersionPlugin>) sortedPlugins
                .entrySet()
                .stream()
                .filter(e -> matchesNetworkKey(networkType, e))
                .flatMap(PluginUpdatePolicy::streamGroupPlugins)
                .collect(Collectors.toList());
    }

    public static Map<Integer, List<NewVersionPlugin>> groupByRuleKey(List<NewVersionPlugin> items, int mode) {
        // Returns a new mutable map for empty input or MODE_NONE.
        if (!SystemInfoUtils.isListNotEmpty(items) || mode == MODE_NONE) {
            return new HashMap<>();
        }

        // Groups only auto-addable records that have an active status, keyed by their rule's
        // update network type; Collectors.groupingBy throws if any key is null.
        Map<Integer, List<NewVersionPlugin>> grouped = items
                .stream()
                .filter(p -> shouldAutoAddPlugin(p))
                .filter(p -> hasActiveStatus(p))
                .collect(Collectors.groupingBy(p -> getRuleKey(p)));
        if (mode == MODE_FIRST) {
            return grouped;
        }
        // MODE_SECOND keeps every group and MODE_THIRD drops key 0. Example: the groups {0:[a],
        // 2:[b]} become {2:[b]} in MODE_THIRD.
        boolean excludeZeroKey = mode == MODE_THIRD;
        return grouped
                .entrySet()
                .stream()
                .filter(e -> keepNonZeroGroup(excludeZeroKey, e))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    public static Map<String, List<NewVersionPlugin>> groupByPackageName(List<NewVersionPlugin> candidates, int mode) {
        // 检查插件是否满足升级条件

        if (!SystemInfoUtils.isListNotEmpty(candidates) || mode == MODE_NONE) {
            return new HashMap<>();
        }

        // A package passes whole only when every one of its records has a done status.
        Predicate<List<NewVersionPlugin>> completionPredicate = group -> allFinished(group);
        Map<String, List<NewVersionPlugin>> result = new HashMap<>();
        // Filtering happens before grouping, so a package with no auto-addable plugin never
        // reaches partitionByRule.
        candidates
                .stream()
                .filter(p -> shouldAutoAddPlugin(p))
                .collect(Collectors.groupingBy(NewVersionPlugin::getPackageName))
                .forEach(
                        (pkg, group) -> putPartitionedPlugins(completionPredicate, mode, result, pkg, group));
        return result;
    }

    private static boolean isFinishedWithHandle(
            List<NewVersionPlugin> group, Predicate<List<NewVersionPlugin>> completionPredicate, int mode) {
        // The whole-group shortcut applies only in MODE_FIRST.
        return mode == MODE_FIRST && completionPredicate.test(group);
    }

    private static boolean hasSecondPartition(Predicate<List<NewVersionPlugin>> completionPredicate,
            List<NewVersionPlugin> second) {
        // A bucket is merged only if it is non-empty and all of its records have a done status.
        return SystemInfoUtils.isListNotEmpty(second) && completionPredicate.test(second);
    }

    /**
     * 按插件规则对同一软件包的插件进行分组
     */
    private static Map<String, List<NewVersionPlugin>> partitionByRule(String packageName,
            List<NewVersionPlugin> packageGroup, Predicate<List<NewVersionPlugin>> completionPredicate, int mode) {
        Map<String, List<NewVersionPlugin>> result = new HashMap<>();

        if (packageGroup.isEmpty()) {
            return result;
        }

        if (isFinishedWithHandle(packageGroup, completionPredicate, mode)) {
            result.put(packageName, packageGroup);
            return result;
        }

        List<NewVersionPlugin> first = new ArrayList<>(); // 自动更新
        List<NewVersionPlugin> second = new ArrayList<>(); // 非自动更新
        List<NewVersionPlugin> third = new ArrayList<>(); // 其它情况

        // 过滤插件
        for (NewVersionPlugin plugin : packageGroup) {
            PluginRule2 r = PluginRuleUtils.createRuleAttributes(plugin.getHighRuleAttr(), plugin.getLowRuleAttr());

            // Records not installed by package go to the third bucket, which in MODE_THIRD keeps
            // only auto-update records.
            if (!r.isInstallByPackage()) {
                if (shouldKeepPlugin(mode, r.isAutoUpdateEnabled())) {
                    third.add(plugin);
                }
                continue;
            }

            // Install-by-package records that are kept are split by their auto-update flag into
            // the first and second buckets.
            if (shouldKeepPlugin(mode, r.isAutoUpdateEnabled())) {
                if (r.isAutoUpdateEnabled()) {
                    Optional.ofNullable(first).ifPresent((list) -> addToFirstBucket(plugin, list));
                } else {
                    Optional.ofNullable(second).ifPresent((list) -> addToSecondBucket(plugin, list));
                }
            } else {
                // 有不满足条件的插件时，对应的整组都不再加入
                if (r.isAutoUpdateEnabled()) {
                    // Nulling a bucket drops it for the rest of the loop, because
                    // Optional.ofNullable skips every later add to it.
                    first = null;
                } else {
                    second = null;
                }
            }
        }

        // The first and second buckets are appended to the same list under the package name, so
        // the result holds at most one entry. Example in MODE_THIRD: A, auto-update, by package
        // and done, goes to first; B, not auto-update and by package, nulls second; C, not
        // auto-update and not by package, is dropped; the result is {pkg:[A]}.
        if (hasSecondPartition(completionPredicate, first)) {
            result.computeIfAbsent(packageName, (pkg) -> createFirstPartition(pkg)).addAll(first);
        }

        if (hasSecondPartition(completionPredicate, second)) {
            result.computeIfAbsent(packageName, (pkg) -> createSecondPartition(pkg)).addAll(second);
        }

        // Third-bucket records are merged one by one by done status, without requiring the whole
        // bucket to be done.
        List<NewVersionPlugin> toMerge = filterByDoneStatus(third);
        if (SystemInfoUtils.isListNotEmpty(toMerge)) {
            result.computeIfAbsent(packageName, (pkg) -> createThirdPartition(pkg)).addAll(toMerge);
        }

        return result;
    }

    /**
     * In MODE_FIRST or MODE_THIRD, a 3 among the networks gives the wifi type (1), and otherwise a
     * 2 gives the cellular type (3). Anything else, and every other mode, gives the metered type
     * (2). Example: {2, 3} in MODE_FIRST gives 1.
     */
    public static int chooseDownloadNetworkType(Collection<Integer> networks, int mode) {
        LogUtil.logInfo(TAG, "getDownloadNetworkType, autoUpdateTypes: " + networks);
        boolean shouldApplyWifi = mode == MODE_THIRD || mode == MODE_FIRST;
        if (shouldApplyWifi && networks.contains(3)) {
            return getNetworkTypeWifi();
        }
        if (shouldApplyWifi && networks.contains(2)) {
            return getNetworkTypeCellular();
        }
        return getNetworkTypeMetered();
    }

    /**
     * Empty input writes nothing; otherwise every record gets the same session id.
     */
    public static void markSessionForPlugins(List<NewVersionPlugin> relatedPlugins, int sessionId) {
        if (!SystemInfoUtils.isListNotEmpty(relatedPlugins)) {
            return;
        }
        relatedPlugins.forEach((plugin) -> markWaitingSession(sessionId, plugin));
    }

    public static int getNetworkTypeWifi() {
        return 1;
    }

    public static int getNetworkTypeCellular() {
        return 3;
    }

    public static int getNetworkTypeMetered() {
        return 2;
    }
}
