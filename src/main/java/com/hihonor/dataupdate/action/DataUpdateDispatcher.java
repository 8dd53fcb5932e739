/*
 * Answers data-component update searches and changelog queries for a calling process, choosing
 * between a cloud search and version records already stored through VersionDao. search reads the
 * category of the first parameter and routes to a parameter path or a resource path. Each path
 * falls back to stored records when nothing new needs asking, the network is down, or the search
 * policy blocks it; otherwise it hands rules to the shared SearchEngine, whose callback enriches,
 * stores and reports the results before replying through the callback proxy. queryChangeLogs
 * splits the same database records into cloud changelog requests and locally parsed XML
 * changelogs, merges them and delivers the result on the main thread.
 */
package com.hihonor.dataupdate.action;

import android.text.TextUtils;

import appcontext.AppContextHolder;
import mivalor.MivaLorUtils;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.request.para.ParaRule;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.para.report.ParaStateReporter;
import com.hihonor.dataupdate.param.DataUpdateChangeLogResultInfo;
import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;
import com.hihonor.dataupdate.param.SearchCategory;
import com.hihonor.dataupdate.utils.ChangeLogPolicyUtil;
import com.hihonor.dataupdate.utils.ResSearchParamUtil;
import com.hihonor.dataupdate.utils.SearchPolicyUtil;
import com.hihonor.searchmodule.SearchEngine;
import com.hihonor.searchmodule.changelog.Request;
import app.header.HeaderUtils;
import app.update.model.BlVersionInfo;
import app.update.model2.VersionEntry;
import app.param.UpdateParam;
import app.paramdb.ParaDbReader;
import update.proxy.GetChangeLogCallbackProxy;
import update.proxy.SearchCallbackProxy;
import app.update.report.StatusReporter;
import app.version3.VersionInfo;
import app.version3.VersionSummary;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * 数据组件检查更新及更新日志查询
 *
 */
public class DataUpdateDispatcher {

    /**
     * One engine instance serves the parameter search, the resource search and changelog requests;
     * its callbacks lead into the reply methods below.
     */
    private final SearchEngine searchClient = new SearchEngine();

    /**
     * Fallback reply for resource searches, always sent with the result code -1; the caller name
     * compared here gets an empty list, while any other caller gets stored versions matching its
     * parameters.
     */
    private void replyResults(String callProcessName, List<DataUpdateSearchParam> params,
                              SearchCallbackProxy callbackProxy) {
        // OUC调用时不返回本地已查询到的版本
        if (!TextUtils.equals(callProcessName, "com.hihonor.ouc")) {
            List<DataUpdateNewVersionInfo> result = searchNewVersions(callProcessName, params);
            callbackProxy.onSearchResult(result, -1);
            return;
        }
        // This caller receives no local versions even when matching records exist in the database.
        List<DataUpdateNewVersionInfo> result = Collections.emptyList();
        callbackProxy.onSearchResult(result, -1);
    }

    /**
     * Builds the key that is compared with a record's item id: the parameter category gives
     * "type_subType" (type "a", subType "b" gives "a_b"), and the resource category delegates to
     * buildResourceName with type and branch. An unknown category value yields an empty string.
     */
    private String buildSearchKey(DataUpdateSearchParam searchParam) {
        Optional<SearchCategory> category = SearchCategory
            .getByValue(searchParam.searchCategory);
        if (!category.isPresent()) {
            return "";
        }
        switch (category.get()) {
            case PARA_CATEGORY:
                return searchParam.type + "_" + searchParam.subType;
            case RES_CATEGORY:
                return SystemInfoUtils.buildResourceName(searchParam.type, searchParam.branch);
            default:
                return "";
        }
    }

    /**
     * Keeps non-null records for which existsXmlInAppFiles is true for the version id and parses
     * each one's XML; an entry can be null when parsing returns null, because loadLocalChangeLog
     * passes that through.
     */
    private static List<ChangeLogDetail> toChangeLogs(List<VersionInfo> versionInfos) {
        return versionInfos
                .stream()
                .filter(Objects::nonNull)
                .filter(DataUpdateDispatcher::isVersionIdEmpty)
                .map(DataUpdateDispatcher::loadLocalChangeLog)
                .collect(Collectors.toList());
    }

    /**
     * For every stored record of package type 18 for this caller, adds one result per parameter
     * whose key equals the record's item id. Two parameters with the same key add the same record
     * twice, and an empty table gives an empty list.
     */
    private List<DataUpdateNewVersionInfo> searchNewVersions(
            String callProcessName, List<DataUpdateSearchParam> searchParams) {
        List<VersionSummary> setVersions = VersionDao
            .queryResVersions(callProcessName, 18);
        List<DataUpdateNewVersionInfo> searchResults = new ArrayList<>();
        if (SystemInfoUtils.isListNotEmpty(setVersions)) {
            setVersions.forEach(v -> addVersionForEachParam(searchParams, searchResults, v));
            return searchResults;
        }
        return searchResults;
    }

    /**
     * Returns false, letting the search proceed, when the caller has stored type-15 records for
     * requested items and at least one has a non-zero status. Only when there is no such record,
     * or all have status 0, is recordSearch called, keyed by the caller name, and its result
     * decides the block.
     */
    private boolean isParaSearchBlocked(String callProcessName,
                                        List<ParaRule> needSearchParaRules) {
        List<VersionSummary> searchedVersions = VersionDao
            .queryResVersions(callProcessName, 15)
            .stream().filter(d -> matchesAnyRule(needSearchParaRules, d))
            .collect(Collectors.toList());
        if (SystemInfoUtils.isListNotEmpty(searchedVersions)
            && !searchedVersions.stream().allMatch(DataUpdateDispatcher::isUpToDate)) {
            return false;
        }

        return SearchPolicyUtil.recordSearch(callProcessName, 15);
    }

    /**
     * Only the first parameter is checked, so an empty list throws at get(0). A matching type-18
     * record with a non-zero status lets the search proceed without calling recordSearch;
     * otherwise recordSearch, keyed by the built search key, decides.
     */
    private boolean isResSearchBlocked(String callProcessName,
                                       List<DataUpdateSearchParam> searchParams) {
        // OTA包名做检查更新时，不做查询限制
        if (TextUtils.equals(callProcessName, "com.hihonor.ouc")) {
            return false;
        }

        DataUpdateSearchParam searchParam = searchParams.get(0);
        List<VersionSummary> setVersions = VersionDao
            .queryResVersions(callProcessName, 18);
        Optional<VersionSummary> matched = setVersions.stream()
            .filter(d -> matchesSearchKey(searchParam, d)).findFirst();
        if (matched.isPresent() && matched.get().getVersionStatus() != 0) {
            return false;
        }

        return SearchPolicyUtil.recordSearch(buildSearchKey(searchParam), 18);
    }

    /**
     * 判断版本记录与参数规则是否为同一数据项
     */
    private static boolean isSameItem(VersionSummary versionSummary, ParaRule paraRule) {
        // TextUtils.equals treats two null item ids as the same item.
        return TextUtils.equals(versionSummary.getItemId(), paraRule.getItemId());
    }

    private static boolean hasMatchingRule(List<ParaRule> requestedParaRules,
                                           VersionSummary summary) {
        // 是否存在与该版本记录为同一数据项的规则
        return requestedParaRules.stream().anyMatch(rule -> isSameItem(summary, rule));
    }

    /**
     * 添加搜索结果
     */
    private static void addNewVersionInfo(List<DataUpdateNewVersionInfo> searchResults,
                                          VersionSummary summary) {
        // Same field mapping as addMatchingVersion: local version id, version number, display
        // name, byte size and changelog flag.
        DataUpdateNewVersionInfo newVersionInfo = new DataUpdateNewVersionInfo();
        newVersionInfo.versionId = summary.getLocalVersionId();
        newVersionInfo.newVersionCode = summary.getVersionNumber();
        newVersionInfo.newVersionName = summary.getDisplayVersion();
        newVersionInfo.packageSize = summary.getByteSize();
        newVersionInfo.hasChangeLog = summary.isChangeLogAvailable();
        searchResults.add(newVersionInfo);
    }

    /**
     * True when existsXmlInAppFiles is false for the version id. queryChangeLogs builds cloud
     * requests from these records, the complement of the set toChangeLogs reads locally.
     */
    private static boolean hasVersionId(VersionInfo versionInfo) {
        return !VendorFileUtils.existsXmlInAppFiles(versionInfo.getVersionId());
    }

    /**
     * getAdditionalInfo() is dereferenced twice, so each record passed here must carry additional
     * info.
     */
    private static Request buildChangeLogRequest(VersionInfo dbRecord) {
        Request req = new Request();
        req.setVersinId(dbRecord.getVersionId());
        req.setChangelogUrl(dbRecord.getChangeLogUrl());
        // A record without a version entry counts as not beta.
        VersionEntry version = dbRecord.getAdditionalInfo().getVersion();
        // Release type 1 marks a beta release, and that flag is what HeaderUtils uses to decide on
        // headers.
        req.setBetaRelease(version != null && version.getReleaseType() == 1);
        req.setLanguage(SystemInfoUtils.chooseLanguage());

        Map<String, String> headerMap = HeaderUtils.buildHeadersIfEnabled(req.isBetaRelease());
        JSONObject findBetaObj = MivaLorUtils.buildMivaLorBody(
                dbRecord.getAdditionalInfo().getBlVersionInfo(),
                version == null ? null : version.getUpgradeParam());
        // When MivaLorUtils returns null, no body is set and the request keeps its default.
        if (findBetaObj != null) {
            req.setRequestBody(findBetaObj.toString());
        }

        req.setRequestHeader(new JSONObject(headerMap).toString());
        // Each request asks the engine to save the changelog it fetches.
        req.setSaveChangeLog(true);
        return req;
    }

    /**
     * Used by the local-only path of queryChangeLogs; a null callback means the results are
     * dropped.
     */
    private static void dispatchCallback(GetChangeLogCallbackProxy callback,
                                         List<DataUpdateChangeLogResultInfo> results) {
        if (callback != null) {
            callback.notifyChangeLogResult(results);
        }
    }

    /**
     * Used by the merged cloud path; like dispatchCallback, it does nothing for a null callback.
     */
    private static void dispatchChangeLogCallback(GetChangeLogCallbackProxy callback,
                                                  List<DataUpdateChangeLogResultInfo> results) {
        if (callback != null) {
            callback.notifyChangeLogResult(results);
        }
    }

    /**
     * Cloud entries come first, then local ones, and ChangeLogPolicyUtil turns the combined list
     * into results. queryChangeLogs passes its type argument into the callProcessName parameter.
     */
    private static void mergeAndNotify(List<ChangeLogDetail> localChangelogs,
                                       String callProcessName,
                                       GetChangeLogCallbackProxy callback,
                                       List<ChangeLogDetail> cloudChangelogs) {
        List<ChangeLogDetail> totalChangelogs = new ArrayList<>(cloudChangelogs);
        totalChangelogs.addAll(localChangelogs);
        List<DataUpdateChangeLogResultInfo> changeLogResults =
            ChangeLogPolicyUtil.buildChangeLogResults(callProcessName, totalChangelogs);
        // The callback runs on the main thread, after this method returns to the engine.
        ThreadPoolManager.getInstance().postToMain(
            () -> dispatchChangeLogCallback(callback, changeLogResults));
    }

    /**
     * True when existsXmlInAppFiles reports the version id; toChangeLogs parses only these records
     * from local files.
     */
    private static boolean isVersionIdEmpty(VersionInfo versionInfo) {
        return VendorFileUtils.existsXmlInAppFiles(versionInfo.getVersionId());
    }

    /**
     * Closing goes through SystemInfoUtils.closeStream, with the method name as its label.
     */
    private static void closeLocalChangelog(InputStream changelogStream) {
        SystemInfoUtils.closeStream(changelogStream, "getLocalChangelog");
    }

    /**
     * Opens "<versionId>.xml" through the application context, so id "v1" reads "v1.xml". A
     * missing file hands null to the parser, and a parsed detail is titled with the version id.
     */
    private static ChangeLogDetail loadLocalChangeLog(VersionInfo versionInfo) {
        final String xmlName = versionInfo.getVersionId() + ".xml";
        Optional<InputStream> changelogStream = FeatureChangeLogParser.fileOpenOptional(
            AppContextHolder.getAppContext(), xmlName);
        ChangeLogDetail detail = FeatureChangeLogParser.parseChangeLog(changelogStream.orElse(null));
        // Closed only when the file was opened, and only after parsing has finished reading it.
        changelogStream.ifPresent(DataUpdateDispatcher::closeLocalChangelog);
        if (detail != null) {
            detail.setTitle(versionInfo.getVersionId());
        }
        return detail;
    }

    /**
     * The key is rebuilt for every record and parameter pair; an entry is added only on an exact
     * item id match.
     */
    private void addMatchingVersion(VersionSummary dbVersion,
                                    List<DataUpdateNewVersionInfo> searchResults,
                                    DataUpdateSearchParam searchParam) {
        String searchKey = buildSearchKey(searchParam);
        if (searchKey.equals(dbVersion.getItemId())) {
            DataUpdateNewVersionInfo newVersionInfo = new DataUpdateNewVersionInfo();
            newVersionInfo.versionId = dbVersion.getLocalVersionId();
            newVersionInfo.newVersionCode = dbVersion.getVersionNumber();
            newVersionInfo.newVersionName = dbVersion.getDisplayVersion();
            newVersionInfo.packageSize = dbVersion.getByteSize();
            newVersionInfo.hasChangeLog = dbVersion.isChangeLogAvailable();
            searchResults.add(newVersionInfo);
        }
    }

    /**
     * Each record is tested against every parameter, so results follow record order first, then
     * parameter order.
     */
    private void addVersionForEachParam(List<DataUpdateSearchParam> searchParams,
                                        List<DataUpdateNewVersionInfo> searchResults,
                                        VersionSummary dbVersion) {
        // 过滤出符合条件的已经更新过的数据
        searchParams.forEach(p -> addMatchingVersion(dbVersion, searchResults, p));
    }

    /**
     * Status 0 counts as up to date for isParaSearchBlocked; any other value marks a pending
     * version.
     */
    private static boolean isUpToDate(VersionSummary d) {
        return d.getVersionStatus() == 0;
    }

    /**
     * equals is called on the rule's item id, so a rule with a null item id throws here.
     */
    private static boolean matchesRuleItem(VersionSummary d, ParaRule r) {
        return r.getItemId().equals(d.getItemId());
    }

    private static boolean matchesAnyRule(List<ParaRule> paraRules, VersionSummary versionSummary) {
        return paraRules.stream().anyMatch(r -> matchesRuleItem(versionSummary, r));
    }

    /**
     * equals is called on the record's item id, which must therefore be non-null.
     */
    private boolean matchesSearchKey(DataUpdateSearchParam searchParam, VersionSummary d) {
        return d.getItemId().equals(buildSearchKey(searchParam));
    }

    /**
     * Used to drop rules whose item id the caller already has stored under package type 15.
     */
    private static boolean isNotInList(List<String> list, ParaRule paraRule) {
        return !list.contains(paraRule.getItemId());
    }

    /**
     * Used to drop rules whose item id ParaDbReader already lists.
     */
    private static boolean isNotInAvailableList(List<String> list, ParaRule paraRule) {
        return !list.contains(paraRule.getItemId());
    }

    /**
     * When the local parameter's item key equals the cloud result's item id, the result takes the
     * local install details and a local version id of "itemId-currentVersion-versionNumber": item
     * "p", current "3", number "5" gives "p-3-5".
     */
    private static void applyLocalVersion(NewVersionComponent searchResult,
                                          String callProcessName,
                                          UpdateParam localVersion) {
        if (TextUtils.equals(ResSearchParamUtil.buildItemKey(localVersion),
            searchResult.getItemId())) {
            searchResult.setInstallLocation(localVersion.getInstallLocation());
            searchResult.setCfgDir(localVersion.getCfgDir());
            searchResult.setCurrentVersion(localVersion.getCurrentVersion());
            searchResult.setType(localVersion.getType());
            searchResult.setCallProcessName(callProcessName);
            searchResult.setCompatibleVersion(localVersion.getCompatibleVersion());
            searchResult.setSubType(localVersion.getSubType());
            searchResult.setBranch(localVersion.getSubType());
            searchResult.setApkPackageName(localVersion.getLabel());
            searchResult.setLocalVersionId(searchResult.getItemId()
                    + "-" + localVersion.getCurrentVersion()
                    + "-" + searchResult.getVersionNumber());
        }
    }

    /**
     * Every local parameter is tried, so if several match the same result, the last one's values
     * remain.
     */
    private static void applyLocalVersions(List<UpdateParam> localVersions,
                                           String callProcessName,
                                           NewVersionComponent searchResult) {
        localVersions.forEach(localVersion ->
            applyLocalVersion(searchResult, callProcessName, localVersion));
    }

    /**
     * Enriches cloud results from the caller's local parameters, then stores them. The list
     * returned by insertOrUpdateComponents becomes the reply, and the engine's result code is
     * passed through.
     */
    private static void replyParaResults(List<UpdateParam> localVersions,
                                          String callProcessName,
                                          SearchCallbackProxy callbackProxy,
                                          List<NewVersionComponent> requestedVersions,
                                          int searchResult) {
        if (SystemInfoUtils.isListNotEmpty(requestedVersions)) {
            requestedVersions.forEach(
                    newVersion -> applyLocalVersions(localVersions, callProcessName, newVersion));
        }
        List<DataUpdateNewVersionInfo> searchAvailableResults =
            VersionDao.insertOrUpdateComponents(requestedVersions);
        if (SystemInfoUtils.isListNotEmpty(searchAvailableResults)) {
            // Reporting happens only when storing returned entries, and it covers all stored
            // type-15 records under the tag "kit".
            ParaStateReporter.reportSearchResults(
                    requestedVersions, VersionDao.queryByPackageType(15), "kit");
        }
        callbackProxy.onSearchResult(searchAvailableResults, searchResult);
    }

    /**
     * Applies a preset parameter when its key matches the result's item id. The package name
     * prefers basePackageName and falls back to apkPackageName, and the install location becomes
     * the string "true" or "false" from isVendor.
     */
    private void applyPresetParam(NewVersionComponent newVersion,
                                  String callProcessName,
                                  DataUpdateSearchParam presetParam) {
        if (buildSearchKey(presetParam).equals(newVersion.getItemId())) {
            newVersion.setPresetDir(presetParam.presetDir);
            newVersion.setCurrentVersion(presetParam.currentVersion);
            newVersion.setInstallTimeOut(presetParam.installTimeOut);
            String pkgName = presetParam.basePackageName;
            newVersion.setApkPackageName(
                TextUtils.isEmpty(pkgName) ? presetParam.apkPackageName : pkgName);
            newVersion.setCallProcessName(callProcessName);
            newVersion.setCompatibleVersion(presetParam.compatibleVersion);
            // "Empty" replaces a blank version only inside the id; setCurrentVersion above
            // received the raw value.
            String currentVersion = TextUtils.isEmpty(presetParam.currentVersion)
                ? "Empty" : presetParam.currentVersion;
            // 推断安装位置：true（系统分区)，false（数据分区）。
            newVersion.setInstallLocation(String.valueOf(presetParam.isVendor));
            BlAdditionalInfo blAdditionalInfo = newVersion.getBlAdditionalInfo();
            // The target version number from the additional info is used when present, else the
            // result's version number; current "" with target "7" gives "Empty_7".
            String localDataVersionId = currentVersion + "_" + Optional
                .ofNullable(blAdditionalInfo)
                .map(BlAdditionalInfo::getBlVersionInfo)
                .map(BlVersionInfo::getTargetVersionNumber)
                .orElse(newVersion.getVersionNumber());
            LogUtil.logInfo("RES_OUC", "localDataVersionId:" + localDataVersionId);
            newVersion.setLocalVersionId(localDataVersionId);
        }
    }

    /**
     * Every preset parameter is tried, so if several keys match, the last one's values remain.
     */
    private void applyPresetParams(List<DataUpdateSearchParam> presetVersions,
                                   String callProcessName,
                                   NewVersionComponent newVersion) {
        presetVersions.forEach(
                presetParam -> applyPresetParam(newVersion, callProcessName, presetParam));
    }

    /**
     * Unlike the parameter path, reportNewVersions runs for all requested versions, whatever
     * storing returned.
     */
    private void replyResResults(List<DataUpdateSearchParam> presetVersions,
                                 String callProcessName,
                                 SearchCallbackProxy callbackProxy,
                                 List<NewVersionComponent> requestedVersions,
                                 int searchResult) {
        if (SystemInfoUtils.isListNotEmpty(requestedVersions)) {
            requestedVersions.forEach(
                    newVersion -> applyPresetParams(presetVersions, callProcessName, newVersion));
        }
        List<DataUpdateNewVersionInfo> results =
            VersionDao.insertOrUpdateComponents(requestedVersions);
        StatusReporter.reportNewVersions(requestedVersions);
        callbackProxy.onSearchResult(results, searchResult);
    }

    /**
     * Checks run in a fixed order: nothing new to search, then no network, then the block check,
     * so recordSearch is reached only when a cloud search is possible. The block check and the
     * local fallback use all requested rules, but only the filtered rules go to the engine.
     */
    private void searchParaCategory(String callProcessName,
                                    List<DataUpdateSearchParam> searchParams,
                                    SearchCallbackProxy callbackProxy) {
        List<UpdateParam> needSearchParaParams =
            ResSearchParamUtil.buildSearchItems(searchParams);
        List<ParaRule> needSearchParaRules =
            ResSearchParamUtil.toParaRules(needSearchParaParams);
        List<String> searchedItemIds = VersionDao
            .queryItemIds(15, callProcessName);
        List<String> availableItemIds = ParaDbReader.queryAllItemIds();
        // A rule reaches the cloud only if its item id is neither stored for this caller nor
        // listed by ParaDbReader.
        List<ParaRule> distinctParaRules = needSearchParaRules.stream()
            .filter(r -> isNotInList(searchedItemIds, r))
            .filter(r -> isNotInAvailableList(availableItemIds, r))
            .collect(Collectors.toList());
        if (distinctParaRules.isEmpty()) {
            LogUtil.logInfo("PARA_OUC", "search params is empty");
            replyLocalMatches(callProcessName, needSearchParaRules, callbackProxy);
            return;
        }
        boolean isNetworkAvailable = NetworkUtils
            .isNetworkAvailable(AppContextHolder.getAppContext());
        if (!isNetworkAvailable) {
            LogUtil.logInfo("PARA_OUC", "network not available");
            replyLocalMatches(callProcessName, needSearchParaRules, callbackProxy);
            return;
        }
        if (isParaSearchBlocked(callProcessName, needSearchParaRules)) {
            LogUtil.logInfo("PARA_OUC", "search block");
            replyLocalMatches(callProcessName, needSearchParaRules, callbackProxy);
            return;
        }
        // The reply enriches results with every requested parameter, including items filtered out
        // of the engine request.
        searchClient.checkParams(distinctParaRules,
            (v, i) -> replyParaResults(needSearchParaParams,
                    callProcessName,
                    callbackProxy,
                    v, i));
    }

    /**
     * Follows the same order of checks as the parameter path. The rule list comes back from
     * ResSearchParamUtil already filtered for this caller.
     */
    private void searchResCategory(String callProcessName,
                                   List<DataUpdateSearchParam> searchParams,
                                   SearchCallbackProxy callbackProxy) {
        List needSearchResRuleList =
            ResSearchParamUtil.buildResRulesWithFilter(searchParams, callProcessName);
        if (needSearchResRuleList.isEmpty()) {
            LogUtil.logInfo("DataUpdateService", "needSearchResRuleList empty ");
            replyResults(callProcessName, searchParams, callbackProxy);
            return;
        }
        boolean isNetworkAvailable = NetworkUtils
            .isNetworkAvailable(AppContextHolder.getAppContext());
        if (!isNetworkAvailable) {
            LogUtil.logInfo("RES_OUC", "network not available");
            replyResults(callProcessName, searchParams, callbackProxy);
            return;
        }
        if (isResSearchBlocked(callProcessName, searchParams)) {
            LogUtil.logInfo("RES_OUC", "search block");
            replyResults(callProcessName, searchParams, callbackProxy);
            return;
        }
        // The reply copies preset data from the original search parameters onto each returned
        // version.
        searchClient.upgradeResourcesSync(needSearchResRuleList,
            (v, i) -> replyResResults(searchParams,
                callProcessName,
                callbackProxy,
                v, i));
    }

    /**
     * Returns stored type-15 records whose item id matches a requested rule, always with code -1;
     * no stored records gives an empty list.
     */
    private void replyLocalMatches(String callProcessName,
                                   List<ParaRule> needSearchParaRules,
                                   SearchCallbackProxy callbackProxy) {
        List<VersionSummary> setVersions = VersionDao
            .queryResVersions(callProcessName, 15);
        if (!SystemInfoUtils.isListNotEmpty(setVersions)) {
            callbackProxy.onSearchResult(Collections.emptyList(), -1);
            return;
        }
        List<VersionSummary> localMatches = setVersions
            .stream()
            .filter(v -> hasMatchingRule(needSearchParaRules, v))
            .collect(Collectors.toList());
        List<DataUpdateNewVersionInfo> searchResults = new ArrayList<>();
        localMatches.forEach(m -> addNewVersionInfo(searchResults, m));
        callbackProxy.onSearchResult(searchResults, -1);
    }

    /**
     * 查询更新日志
     *
     * @param callProcessName 调用方包名
     * @param versionIds 更新包ID
     * @param type 数据组件类型
     * @param callback 回调通知
     */
    public void queryChangeLogs(String callProcessName,
                                List<String> versionIds,
                                String type,
                                GetChangeLogCallbackProxy callback) {
        // Each returned record goes either to a cloud request or to local parsing, depending on
        // existsXmlInAppFiles for its version id.
        List<VersionInfo> dbRecords = VersionDao.queryChangeLogs(versionIds);

        // 组装更新详情请求实体列表
        List<Request> changes = dbRecords.stream()
            .filter(Objects::nonNull)
            .filter(DataUpdateDispatcher::hasVersionId)
            .map(DataUpdateDispatcher::buildChangeLogRequest)
            .collect(Collectors.toList());
        // Local changelogs are parsed before the network decision, so the cloud callback can merge
        // them.
        List<ChangeLogDetail> localChangelogs = toChangeLogs(dbRecords);

        // The cloud path is taken only when at least one request exists and the network is up;
        // otherwise only local changelogs are delivered.
        if (SystemInfoUtils.isListNotEmpty(changes)
            && NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())) {
            searchClient.sendChangelogsAsync(changes,
                v -> mergeAndNotify(localChangelogs, type, callback, v));
            return;
        }
        List<DataUpdateChangeLogResultInfo> changeLogResults =
            ChangeLogPolicyUtil.buildChangeLogResults(type, localChangelogs);
        ThreadPoolManager.getInstance()
            .postToMain(() -> dispatchCallback(callback, changeLogResults));
    }

    /**
     * 查询更新
     *
     * @param callProcessName 调用方包名
     * @param searchParams 查询参数
     * @param callbackProxy   回调方法
     */
    public void search(String callProcessName,
                       List<DataUpdateSearchParam> searchParams,
                       SearchCallbackProxy callbackProxy) {
        // Only the first parameter's category is read, so all parameters are routed by it, and an
        // empty list throws.
        Optional<SearchCategory> category = SearchCategory
            .getByValue(searchParams.get(0).searchCategory);
        if (!category.isPresent()) {
            // An unknown category returns without calling the callback proxy, so that caller gets
            // no reply.
            LogUtil.logError("DataUpdateService", "category is null");
            return;
        }
        switch (category.get()) {
            case PARA_CATEGORY:
                searchParaCategory(callProcessName, searchParams, callbackProxy);
                break;
            case RES_CATEGORY:
                searchResCategory(callProcessName, searchParams, callbackProxy);
                break;
            default:
                break;
        }
    }

}
