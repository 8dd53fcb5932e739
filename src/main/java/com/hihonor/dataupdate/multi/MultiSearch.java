/*
 * Answers multi-package resource searches, either from the server or from stored versions. search
 * turns the parameters into rules and falls back to searchLocal when there are no rules, no
 * network, or the policy blocks the search. Otherwise SearchEngine queries the server, and
 * onSearchResult copies local parameters onto each returned version, hands them to
 * MultiVersionDao, reports them and passes the resulting list to the callback. One lazily created
 * instance serves all callers and owns the single SearchEngine.
 */
package com.hihonor.dataupdate.multi;

import android.text.TextUtils;

import ouc.update.UpdateServiceHelper;

import com.hihonor.basedata.bl.MultiResourceComponent;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.request.resource.ResRule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.dataupdate.db.MultiVersionDao;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;
import com.hihonor.dataupdate.param.NewMultiPackageInfo;
import com.hihonor.dataupdate.utils.SearchPolicyUtil;
import com.hihonor.dataupdate.utils.ResSearchParamUtil;
import com.hihonor.searchmodule.SearchEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import update.proxy.MultiSearchCallbackProxy;
import app.update.report.StatusReporter;

/**
 * data搜索core类，向服务器发起搜索获取最新版本
 *
 */
public class MultiSearch {
    private static volatile MultiSearch instance;

    private final SearchEngine searcher = new SearchEngine();

    private MultiSearch() {}

    /**
     * Builds the answer only from stored data: each stored version for the parameters' item ids
     * becomes one entry with its package list. Versions with no stored packages are skipped, and
     * empty input yields an empty list; the code passed is always 0.
     */
    private void searchLocal(List<DataUpdateSearchParam> params, MultiSearchCallbackProxy callback) {
        List<String> itemIds = toItemIds(params);
        if (!IoUtils.isListNotEmpty(itemIds)) {
            callback.onSearchResult(Collections.emptyList(), 0);
            return;
        }
        List<NewVersionComponent> allVersions = VersionDao.queryAllVersions(itemIds);
        if (!IoUtils.isListNotEmpty(allVersions)) {
            callback.onSearchResult(Collections.emptyList(), 0);
            return;
        }
        List<DataUpdateNewMultiVersionInfo> versionInfoList = new ArrayList<>();
        allVersions.forEach(c -> addVersionInfo(versionInfoList, c));
        callback.onSearchResult(versionInfoList, 0);
    }

    /**
     * Creates the instance on the first call; every call takes the class lock, so creation happens
     * only once.
     */
    public static MultiSearch getInstance() {
        synchronized (MultiSearch.class) {
            if (instance == null) {
                synchronized (MultiSearch.class) {
                    if (instance == null) {
                        LogUtil.logInfo("MULTI_RES_OUC", "MultiSearch instance is null, create it.");
                        instance = new MultiSearch();
                    }
                }
            }
            return instance;
        }
    }

    private List<String> toItemIds(List<DataUpdateSearchParam> params) {
        if (!IoUtils.isListNotEmpty(params)) {
            return Collections.emptyList();
        }
        // Each item id is the resource name built from type and branch; collect keeps list order
        // despite the parallel stream.
        return params.parallelStream().map(MultiSearch::itemIdOf).collect(Collectors.toList());
    }

    /**
     * Only the first parameter is checked, and empty input counts as blocked. If that parameter's
     * stored version has a non-zero status, the search is not blocked; otherwise
     * SearchPolicyUtil.recordSearch decides, using the resource name and the value 50.
     */
    private boolean isSearchBlocked(List<DataUpdateSearchParam> params) {
        if (!IoUtils.isListNotEmpty(params)) {
            return true;
        }

        DataUpdateSearchParam head = params.get(0);
        List<String> itemIds = toItemIds(Collections.singletonList(head));

        // The filter keeps only rows whose item id matches, so a stored version for another item
        // cannot decide the result.
        Optional<NewVersionComponent> versionOpt =
            VersionDao.queryAllVersions(itemIds)
                .stream()
                .filter(c -> containsItem(itemIds, c))
                .findFirst();
        if (versionOpt.isPresent() && versionOpt.get().getStatus() != 0) {
            return false;
        }
        String resourceName = IoUtils.buildResourceName(head.type, head.branch);
        return SearchPolicyUtil.recordSearch(resourceName, 50);
    }

    private static NewMultiPackageInfo toPackageInfo(MultiVersionComponent component) {
        NewMultiPackageInfo componentInfo = new NewMultiPackageInfo();
        componentInfo.id = component.getId();
        componentInfo.packageSize = component.getByteSize();
        componentInfo.packageFileName = component.getFileName();
        return componentInfo;
    }

    /**
     * Versions with no multi-version rows add nothing. Otherwise the entry uses the local version
     * id, not the server version id, and lists each package's id, size and file name.
     */
    private static void addVersionInfo(List<DataUpdateNewMultiVersionInfo> versionInfoList, NewVersionComponent newVersionComponent) {
        List<MultiVersionComponent> multiVersionComponents =
            MultiVersionDao.queryByVersionId(newVersionComponent.getVersionId());
        if (IoUtils.isListNotEmpty(multiVersionComponents)) {
            DataUpdateNewMultiVersionInfo component = new DataUpdateNewMultiVersionInfo();
            component.versionId = newVersionComponent.getLocalVersionId();
            component.infoList = multiVersionComponents.stream()
                .map(MultiSearch::toPackageInfo)
                .collect(Collectors.toList());
            versionInfoList.add(component);
        }
    }

    private static String itemIdOf(DataUpdateSearchParam param) {
        return IoUtils.buildResourceName(param.type, param.branch);
    }

    private static boolean containsItem(List<String> itemIds, NewVersionComponent c) {
        return itemIds.contains(c.getItemId());
    }

    /**
     * Applies only when the parameter's resource name equals the component's item id; if several
     * parameters match, the last one's values remain.
     */
    private static void applyLocalParam(NewVersionComponent component, DataUpdateSearchParam param) {
        String resourceName = IoUtils.buildResourceName(param.type, param.branch);
        if (TextUtils.equals(resourceName, component.getItemId())) {
            component.setPresetDir(param.presetDir);
            component.setCurrentVersion(param.currentVersion);
            component.setInstallTimeOut(param.installTimeOut);
            String basePackageName = param.basePackageName;
            // A non-empty base package name takes precedence over the APK package name.
            String apkPackage = TextUtils.isEmpty(basePackageName) ? param.apkPackageName : basePackageName;
            component.setApkPackageName(apkPackage);
            component.setCallProcessName("");
            component.setCompatibleVersion(param.compatibleVersion);

            String currentVersion = param.currentVersion;
            // Example: current version "3.1" with version number 12 gives the local id "3.1_12",
            // while an empty or null current version gives "Empty_12".
            String localVersion = TextUtils.isEmpty(currentVersion) ? "Empty" : currentVersion;
            component.setInstallLocation(String.valueOf(param.isVendor));

            String localDataVersionId = localVersion + "_" + component.getVersionNumber();
            LogUtil.logInfo("MULTI_RES_OUC", "localDataVersionId:" + localDataVersionId);
            component.setLocalVersionId(localDataVersionId);
        }
    }

    private static void applyParams(List<DataUpdateSearchParam> params, MultiResourceComponent info) {
        NewVersionComponent newVersionComponent = info.getNewVersionComponent();
        params.forEach(p -> applyLocalParam(newVersionComponent, p));
    }

    /**
     * Parameters are applied before insertOrUpdateMultiVersions, so it receives components that
     * already carry local settings and local version ids. resultCode is not read and the callback
     * always gets 0; reporting happens only when info is non-null.
     */
    private static void onSearchResult(List<DataUpdateSearchParam> params,
            MultiSearchCallbackProxy callback, List<MultiResourceComponent> info, int resultCode) {
        if (IoUtils.isListNotEmpty(info)) {
            info.forEach(component -> applyParams(params, component));
        }
        List<DataUpdateNewMultiVersionInfo> multiVersionInfo =
            MultiVersionDao.insertOrUpdateMultiVersions(info);
        if (info != null) {
            List<NewVersionComponent> components =
                info.stream().map(MultiResourceComponent::getNewVersionComponent).collect(Collectors.toList());
            StatusReporter.reportNewVersions(components);
        }
        callback.onSearchResult(multiVersionInfo, 0);
    }

    /**
     * The local fallback checks run in order: no rules, then no network, then blocked by policy,
     * so SearchPolicyUtil is consulted only when rules exist and the network is up.
     */
    public void search(List<DataUpdateSearchParam> params, MultiSearchCallbackProxy callback) {
        List<ResRule> resources = ResSearchParamUtil.buildResRules(params);
        if (resources.isEmpty()) {
            searchLocal(params, callback);
        } else if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) { // check net
            LogUtil.logInfo("MULTI_RES_OUC", "network not available");
            searchLocal(params, callback);
        } else if (isSearchBlocked(params)) { // check if search blocked
            LogUtil.logInfo("MULTI_RES_OUC", "search block");
            searchLocal(params, callback);
        } else{
            searcher.upgradeResources(resources, (info, resultCode) -> onSearchResult(params, callback, info, resultCode));
        }
    }
}
