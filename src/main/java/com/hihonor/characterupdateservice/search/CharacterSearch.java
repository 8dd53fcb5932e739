/*
 * Singleton that looks up newer versions for a list of queries, stores them through
 * CharacterDbHelper and hands them to a ListCallback. queryNewVersions runs the work on a pool
 * thread. searchCharacterResults sends up to three requests and waits on a latch for them. The
 * four collect methods fill shared lists and release the latch. mergeByPackage keeps one source
 * per package, buildMatchedCharacters pairs results with queries, and reportUnmatchedQueries flags
 * queries left without a result.
 */
package com.hihonor.characterupdateservice.search;

import mivalor.BetaVersionInfo;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.searchmodule.SearchEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.dorreno.report.CharacterReporter;
import listener.ListCallback;

public class CharacterSearch {
    /**
     * volatile is needed for the double-checked locking below, so a thread that skips the lock
     * still sees a fully constructed instance.
     */
    private static volatile CharacterSearch instance;

    private CharacterSearch() {
    }

    /**
     * 获取单例实例
     *
     * @return CharacterSearch实例
     */
    public static CharacterSearch getInstance() {
        // The first check avoids locking once the instance exists; the second, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CharacterSearch.class) {
                if (instance == null) {
                    LogUtil.logInfo("Character_OUC", "CharacterSearch instance is null, create it.");
                    instance = new CharacterSearch();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized only covers the input check and the task submission; the search itself runs on
     * the pool, so two calls can still overlap. An empty query list gets -2 and null at once on
     * the caller's thread; every other outcome is delivered from the pool thread.
     */
    public synchronized void queryNewVersions(List<CharacterQuery> characterQueryList,
            final int pluginListType, final ListCallback listCallback) {
        if (!SystemInfoUtils.isListNotEmpty(characterQueryList)) {
            listCallback.onListLoaded(-2, null);
            return;
        }
        final int fPluginListType = pluginListType;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<BetaVersionInfo> newVersions = searchCharacterResults(characterQueryList, fPluginListType);
                // No merged results: the callback gets -2 and null, and the whole query list is
                // reported with the "No new version" reason and monitor code 5.
                if (!SystemInfoUtils.isListNotEmpty(newVersions)) {
                    listCallback.onListLoaded(-2, null);
                    CharacterReporter.postSearchReport(characterQueryList, fPluginListType, -2, "No new version");

                    CharacterReporter.sendSearchErrorMonitor(
                            characterQueryList,
                            5,
                            fPluginListType
                    );
                    return;
                }
                List<BetaVersionInfo> newVersionCharacters = buildMatchedCharacters(
                        newVersions,
                        fPluginListType,
                        characterQueryList
                );
                // Runs before the callback, so queries without a matching result are reported even
                // when others did match.
                reportUnmatchedQueries(characterQueryList, newVersionCharacters, fPluginListType);
                if (SystemInfoUtils.isListNotEmpty(newVersionCharacters)) {
                    LogUtil.logInfo("Character_OUC",
                            "query newVersionCharacters size: " + newVersionCharacters.size());
                    // The callback receives the list returned by the database helper, not
                    // newVersionCharacters itself.
                    List<BetaVersionInfo> dorreNoInfoList =
                            CharacterDbHelper.insertOrUpdateInitComponents(newVersionCharacters);
                    listCallback.onListLoaded(1, dorreNoInfoList);
                } else {
                    // Here the callback gets the empty matched list rather than null.
                    listCallback.onListLoaded(-2, newVersionCharacters);
                    CharacterReporter.postSearchReport(
                            characterQueryList,
                            fPluginListType,
                            -2,
                            "No new version"
                    );
                }
            }
        });
    }

    private List<BetaVersionInfo> searchCharacterResults(
            List<CharacterQuery> characterQueryList,
            int pluginListType
    ) {
        // Three rule lists come from the queries: plugin rules built from a
        // main-package-to-plugins map, base rules from OTA base package names, and single-app
        // rules from app market package names.
        HashMap<String, List<String>> mainPluginMap =
                DorreNoUtils.parsePluginDependencyMap(characterQueryList);
        List<String> appMarketPackageNames =
                DorreNoUtils.getAppMarketPackageNames(characterQueryList);
        List<String> basePackageNames =
                DorreNoUtils.getOtaBasePackageNames(characterQueryList);
        List pluginRuleList =
                DorreNoUtils.getPluginRuleList(mainPluginMap);
        List baseRuleList =
                DorreNoUtils.getBaseRuleList(basePackageNames);
        List tempSingleAppRuleList =
                DorreNoUtils.getSingleAppRuleList(appMarketPackageNames);
        // Filled only by the plugin/base request callback.
        List<BetaVersionInfo> newVersionsFromPlugin = new ArrayList<>();
        // 如果三个请求都是空 即不需要发起请求直接返回空结果
        if (!SystemInfoUtils.isListNotEmpty(pluginRuleList) &&
                !SystemInfoUtils.isListNotEmpty(tempSingleAppRuleList) &&
                !SystemInfoUtils.isListNotEmpty(baseRuleList)) {
            return newVersionsFromPlugin;
        }
        SearchEngine searchEngine = new SearchEngine();
        // The latch count equals the number of requests about to be sent. Plugin and base rules
        // share one request, and single-app rules need one or two. For example, 0 plugin rules, 3
        // base rules and 120 single-app rules give 1 + 2 = 3.
        int countDownNum = 0;
        if (SystemInfoUtils.isListNotEmpty(pluginRuleList) ||
                SystemInfoUtils.isListNotEmpty(baseRuleList)) {
            countDownNum++;
        }
        if (SystemInfoUtils.isListNotEmpty(tempSingleAppRuleList)) {
            // 大于50则需要分两次请求
            if (tempSingleAppRuleList.size() > 50) {
                countDownNum += 2;
            } else {
                countDownNum++;
            }
        }
        // The latch is created before any request is submitted, because a callback may count down
        // as soon as its request completes.
        CountDownLatch countDownLatch = new CountDownLatch(countDownNum);
        if (SystemInfoUtils.isListNotEmpty(pluginRuleList) ||
                SystemInfoUtils.isListNotEmpty(baseRuleList)) {
            searchEngine.upgradePlugins(
                    pluginRuleList,
                    baseRuleList,
                    pluginListType,
                    (pluginUpdateInfos, errorCode) -> {
                        collectFirstBatch(characterQueryList, pluginListType,
                                newVersionsFromPlugin, countDownLatch, pluginUpdateInfos, errorCode);
                    }
            );
        }
        List<BetaVersionInfo> newSingleAppVersions = new ArrayList<>();
        if (SystemInfoUtils.isListNotEmpty(tempSingleAppRuleList)) {
            // 大于50则需要分两次请求
            if (tempSingleAppRuleList.size() > 50) {
                // Only two chunks are made: the first 50 rules and all the rest. So 120 rules go
                // out as 50 and 70, and 200 as 50 and 150.
                List top50 =
                        new ArrayList<>(tempSingleAppRuleList.subList(0, 50));
                List leftSingleAppRuleList = new ArrayList<>(
                        tempSingleAppRuleList.subList(50, tempSingleAppRuleList.size()));
                searchEngine.submitRequests(
                        top50,
                        (singleVersionInfos, errorCode) -> {
                            collectSecondBatch(characterQueryList, pluginListType,
                                    newSingleAppVersions, countDownLatch, singleVersionInfos, errorCode);
                        }
                );
                searchEngine.submitRequests(leftSingleAppRuleList, (leftVersionInfos, errorCode) -> {
                    collectThirdBatch(characterQueryList, pluginListType,
                            newSingleAppVersions, countDownLatch, leftVersionInfos, errorCode);
                });
            } else {
                // 50 or fewer rules go out as a single request.
                List singleAppRuleList = tempSingleAppRuleList;
                searchEngine.submitRequests(
                        singleAppRuleList,
                        (singleVersionInfos, errorCode) -> {
                            collectRemainingBatch(characterQueryList, pluginListType,
                                    newSingleAppVersions, countDownLatch, singleVersionInfos, errorCode);
                        }
                );
            }
        }
        try {
            // Waits at most 40 seconds. The boolean result is ignored, so a timeout or an
            // interrupt carries on with whatever the callbacks have added so far.
            countDownLatch.await(40L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.logError("Character_OUC", "getCharacterSearchResult wait InterruptedException");
        }
        // A count above zero means at least one request never called back; this case is reported
        // with monitor code 6.
        if (countDownLatch.getCount() > 0) {
            CharacterReporter.sendSearchErrorMonitor(characterQueryList,
                    6, pluginListType);
        }
        // Package names keep the query order; repeats are removed in mergeByPackage.
        List<String> packageNames = characterQueryList.stream()
                .map(CharacterQuery::getPackageName).collect(Collectors.toList());
        return mergeByPackage(packageNames, newVersionsFromPlugin, newSingleAppVersions);
    }

    /**
     * Builds one entry per (result, query) pair that matches, so a single result can produce
     * several entries. A result whose old-version field is set is dropped unless its
     * comma-separated hashes pass verifySignatureHashes. Null results and null queries are
     * skipped.
     */
    private List<BetaVersionInfo> buildMatchedCharacters(
            List<BetaVersionInfo> newVersions,
            int pluginListType,
            List<CharacterQuery> characterQueryList
    ) {
        List<BetaVersionInfo> newVersionCharacters = new ArrayList<>();
        for (BetaVersionInfo info : newVersions) {
            if (info == null) {
                continue;
            }
            if (info.getOldVersion() != null && !DorreNoUtils.verifySignatureHashes(info.getPackageName(),
                    info.getOldVersion().split(","))) {
                LogUtil.logInfo("Character_OUC", "apkSignMultiple is not equal to apkSign");
                continue;
            }
            for (CharacterQuery characterQuery : characterQueryList) {
                if (characterQuery == null) {
                    continue;
                }
                if (!isCharacterMatched(info, characterQuery)) {
                    continue;
                }
                // Each matching query gets its own clone, so the query values written below belong
                // to that pair alone.
                BetaVersionInfo copy = info.clone();
                copy.setReleaseNote(characterQuery.getPackageType());
                copy.setCheckTime(characterQuery.getMinVersionCode());
                copy.setFileSize(characterQuery.getTimeout());
                copy.setAppId(characterQuery.getMainPackageName());
                copy.setBeta(characterQuery.isRequired());
                // The list type is stored as a string in the build number, for example 2 becomes
                // "2".
                copy.setBuildNumber(String.valueOf(pluginListType));
                // The install path is derived from the copy's package and plugin name.
                copy.setPluginInstallPath(
                        PluginUtils.getOldPluginPath(
                                copy.getPackageName(),
                                copy.getPluginName()
                        )
                );
                newVersionCharacters.add(copy);
                LogUtil.logInfo("Character_OUC",
                        "MainPackageName:" + copy.getAppId()
                                + ";PackageName:" + copy.getPackageName()
                                + ";versionCode:" + copy.getChecksum()
                                + ";pluginName:" + copy.getPluginName());
            }
        }
        return newVersionCharacters;
    }

    /**
     * The package names must be equal first. If the result's releaseNote is "plugin", the query
     * must also be of type "plugin" with the same plugin name. If the result is not a plugin, a
     * plugin query is rejected. Finally the checksum, parsed as a long, must reach the query
     * minimum: checksum "105" passes minimum 100 but fails 110, and the failure is logged.
     */
    private boolean isCharacterMatched(BetaVersionInfo info, CharacterQuery characterQuery) {
        if (!info.getPackageName()
                .equals(characterQuery.getPackageName())) {
            return false;
        }
        boolean isPlugin = TextUtils.equals(info.getReleaseNote(),
                "plugin");
        boolean isQueryPlugin = TextUtils.equals(characterQuery.getPackageType(),
                "plugin");
        if (isPlugin) {
            boolean isSameName = TextUtils.equals(info.getPluginName(),
                    characterQuery.getPluginName());
            if (!isQueryPlugin || !isSameName) {
                return false;
            }
        } else if (isQueryPlugin) {
            return false;
        }
        long tarVersionCode = StringUtils.parseLongOrDefault(info.getChecksum());
        if (tarVersionCode < characterQuery.getMinVersionCode()) {
            LogUtil.logInfo("Character_OUC", "version code dissatisfy: "
                    + tarVersionCode + " vs " + characterQuery.getMinVersionCode());
            return false;
        }
        return true;
    }

    /**
     * Sends monitor code 5 for each query that has no matching entry among the built results,
     * judged by isSameCharacter.
     */
    private void reportUnmatchedQueries(List<CharacterQuery> characterQueryList,
            List<BetaVersionInfo> newVersionCharacters, int pluginListType) {
        List<CharacterQuery> needReportQueries = characterQueryList.stream()
                .filter(query -> isNewCharacter(newVersionCharacters, query))
                .collect(Collectors.toList());
        if (SystemInfoUtils.isListNotEmpty(needReportQueries)) {
            CharacterReporter.sendSearchErrorMonitor(
                    needReportQueries,
                    5,
                    pluginListType
            );
        }
    }

    /**
     * For each distinct queried package, keeps the entries from only one of the two sources,
     * chosen by pickBestByPackage. The output is grouped by package in query order.
     */
    private List<BetaVersionInfo> mergeByPackage(List<String> packageNames,
            List<BetaVersionInfo> pluginList, List<BetaVersionInfo> singleList) {
        return packageNames.stream()
                .distinct()
                .flatMap(pkg -> pickBestByPackage(pluginList, singleList, pkg))
                .collect(Collectors.toList());
    }

    private static boolean isNewCharacter(List<BetaVersionInfo> newVersionCharacters,
            CharacterQuery query) {
        return newVersionCharacters.stream().noneMatch(newChar -> isSameCharacter(query, newChar));
    }

    /**
     * Main package and package name must match the appId and package name that
     * buildMatchedCharacters wrote. Plugin queries must also match on plugin name. Other queries
     * must match on type, comparing the entry's releaseNote, which holds the query's package type.
     */
    private static boolean isSameCharacter(CharacterQuery query, BetaVersionInfo newChar) {
        boolean sameMainPkg = TextUtils.equals(query.getMainPackageName(), newChar.getAppId());
        boolean samePkg = TextUtils.equals(query.getPackageName(), newChar.getPackageName());
        boolean isPlugin = TextUtils.equals(query.getPackageType(),
                "plugin");
        if (isPlugin) {
            boolean samePluginName = TextUtils.equals(newChar.getPluginName(), query.getPluginName());
            return sameMainPkg && samePkg && samePluginName;
        } else {
            boolean sameType = TextUtils.equals(newChar.getReleaseNote(), query.getPackageType());
            return sameMainPkg && samePkg && sameType;
        }
    }

    /**
     * Same parse as getVersionCodeOf; one is used for the plugin side and the other for the
     * single-app side.
     */
    private static long getLocalVersionCode(BetaVersionInfo info) {
        return StringUtils.parseLongOrDefault(info.getChecksum());
    }

    private static long getVersionCodeOf(BetaVersionInfo info) {
        return StringUtils.parseLongOrDefault(info.getChecksum());
    }

    private static boolean hasPackageName(String packageName, BetaVersionInfo info) {
        return TextUtils.equals(info.getPackageName(), packageName);
    }

    private static boolean hasPackageNameOf(String packageName, BetaVersionInfo info) {
        return TextUtils.equals(info.getPackageName(), packageName);
    }

    /**
     * Picks one side whole for a package, never mixing entries from both. An empty side loses to a
     * non-empty one. When both have entries, the highest parsed checksums are compared.
     * Plugin-side 3 and 7 against single-app 5 gives 7 > 5, so the plugin side wins. A tie, such
     * as 7 against 7, goes to the single-app side.
     */
    private static Stream<BetaVersionInfo> pickBestByPackage(List<BetaVersionInfo> pluginList,
            List<BetaVersionInfo> singleList, String packageName) {
        List<BetaVersionInfo> localList = pluginList.stream()
                .filter(p -> hasPackageName(packageName, p))
                .collect(Collectors.toList());
        List<BetaVersionInfo> remoteList = singleList.stream()
                .filter(p -> hasPackageNameOf(packageName, p))
                .collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(localList)
                && !SystemInfoUtils.isListNotEmpty(remoteList)) {
            return Stream.empty();
        }
        if (!SystemInfoUtils.isListNotEmpty(localList)) {
            return remoteList.stream();
        }
        if (!SystemInfoUtils.isListNotEmpty(remoteList)) {
            return localList.stream();
        }
        long localMax = localList.stream()
                .mapToLong(CharacterSearch::getLocalVersionCode)
                .max()
                .orElse(0L);
        long remoteMax = remoteList.stream()
                .mapToLong(CharacterSearch::getVersionCodeOf)
                .max()
                .orElse(0L);
        // 版本号大的优先
        if (localMax > remoteMax) {
            return localList.stream();
        }
        return remoteList.stream();
    }

    /**
     * Every batch handler reports its error code for the whole query list, then appends its
     * results and counts down. Counting down after addAll means the thread returning from await
     * sees the added entries.
     */
    private static void collectFirstBatch(
            List<CharacterQuery> characterQueryList,
            int pluginListType,
            List<BetaVersionInfo> target,
            CountDownLatch latch,
            List<BetaVersionInfo> partial,
            int errorCode
    ) {
        CharacterReporter.sendSearchErrorMonitor(characterQueryList, errorCode, pluginListType);
        target.addAll(partial);
        latch.countDown();
    }

    /**
     * Takes the first 50 single-app rules when the list was split, writing into the same list as
     * collectThirdBatch.
     */
    private static void collectSecondBatch(
            List<CharacterQuery> characterQueryList,
            int pluginListType,
            List<BetaVersionInfo> target,
            CountDownLatch latch,
            List<BetaVersionInfo> partial,
            int errorCode
    ) {
        CharacterReporter.sendSearchErrorMonitor(characterQueryList, errorCode, pluginListType);
        target.addAll(partial);
        latch.countDown();
    }

    /**
     * Takes the rules after the first 50 and shares its target list with collectSecondBatch.
     */
    private static void collectThirdBatch(
            List<CharacterQuery> characterQueryList,
            int pluginListType,
            List<BetaVersionInfo> target,
            CountDownLatch latch,
            List<BetaVersionInfo> partial,
            int errorCode
    ) {
        CharacterReporter.sendSearchErrorMonitor(characterQueryList, errorCode, pluginListType);
        target.addAll(partial);
        latch.countDown();
    }

    /**
     * Used when all single-app rules fit in one request.
     */
    private static void collectRemainingBatch(
            List<CharacterQuery> characterQueryList,
            int pluginListType,
            List<BetaVersionInfo> target,
            CountDownLatch latch,
            List<BetaVersionInfo> partial,
            int errorCode
    ) {
        CharacterReporter.sendSearchErrorMonitor(characterQueryList, errorCode, pluginListType);
        target.addAll(partial);
        latch.countDown();
    }
}
