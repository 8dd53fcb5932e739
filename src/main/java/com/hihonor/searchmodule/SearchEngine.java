package com.hihonor.searchmodule;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basedata.bl.request.para.ParaRule;
import com.hihonor.basedata.bl.request.para.ParamRules;
import com.hihonor.basedata.bl.request.plugin.PluginRule;
import com.hihonor.basedata.bl.request.plugin.PluginRules;
import com.hihonor.basedata.bl.request.resource.ResRule;
import com.hihonor.basedata.bl.request.resource.ResRules;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.searchmodule.changelog.ChangelogCallback;
import com.hihonor.searchmodule.changelog.ChangelogFetcher;
import com.hihonor.searchmodule.changelog.Request;
import com.hihonor.searchmodule.resource.ResourceUrls;
import com.hihonor.searchmodule.accessory.AccessorySearchTask;

import app.plugin.rule.PluginRules2;
import app.request.AppEntry;
import app.update.check.ComponentListener;
import app.update.check.MultiResourceListener;
import app.update.check.NewVersionListener;
import app.update.check.PluginListener;
import app.update.check.VersionCheckManager;
import app.update.check.UpdateRequestFactory;
import app.update.check.VersionPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points for searching package, change-log, accessory, resource and parameter updates.
 */
public class SearchEngine {

    public static final String TAG = "SearchPackageTask";

    /**
     * Sends change-log requests of version files.
     *
     * @param requests Network requests for downloading change-logs.
     * @param callback Custom download callback.
     */
    public void sendChangelogs(List<Request> requests, DownloadCallback callback) {
        ChangelogFetcher.downloadChangelogs(requests, callback);
    }

    /** Sends change-log requests of version files with a change-log callback. */
    public void sendChangelogsAsync(List<Request> requests, ChangelogCallback callback) {
        ChangelogFetcher.fetchChangelogs(requests, callback);
    }

    /**
     * Searches updates for the given accessories.
     *
     * @param accessoryInfoList The list of accessories.
     * @param listener The listener for the accessory search.
     */
    public void queryAccessories(List<AccessoryInfo> accessoryInfoList, SearchListener listener) {
        // A new task is created per call, so concurrent searches share no task state here.
        AccessorySearchTask task = new AccessorySearchTask();
        task.search(accessoryInfoList, listener);
    }

    /**
     * Performs an upgrade check on plugin packages.
     *
     * @param pluginRuleList List of plugin rules (package type 19).
     * @param bigRuleList List of plugin rules (package type 21).
     * @param upgradeMode The mode of the upgrade.
     * @param versionCallback Upgrade scheme callback.
     */
    public void upgradePlugins(List<PluginRule> pluginRuleList, List<PluginRule> bigRuleList, int upgradeMode,
        ComponentListener versionCallback) {
        List<VersionPackage> packages = new ArrayList<>();
        // Type 19 is added before type 21, so a request with both lists carries them in that
        // order; upgradePluginRules builds the same pair in the opposite order.
        if (SystemInfoUtils.isListNotEmpty(pluginRuleList)) {
            PluginRules pr = new PluginRules();
            pr.setPluginRuleList(pluginRuleList);
            VersionPackage versionPackage = new VersionPackage();
            versionPackage.setVersionPackageType(19);
            versionPackage.setRules(pr);
            packages.add(versionPackage);
        }
        if (SystemInfoUtils.isListNotEmpty(bigRuleList)) {
            PluginRules bigRules = new PluginRules();
            bigRules.setPluginRuleList(bigRuleList);
            VersionPackage versionPackage = new VersionPackage();
            versionPackage.setVersionPackageType(21);
            versionPackage.setRules(bigRules);
            packages.add(versionPackage);
        }
        // An empty or null list adds no package, so calling with both lists empty still sends a
        // request whose package list is empty.
        final String requestString =
            UpdateRequestFactory.buildUpdateRequestJson(packages, null, "upgrade",
                upgradeMode);
        VersionCheckManager versionCheckManager = new VersionCheckManager();
        versionCheckManager.checkBaseAndPlugin(requestString, versionCallback);
    }

    /**
     * Sends a report request for the given application entries.
     *
     * @param packageList Current application entry list.
     * @param reportCallback Successful or failed request callback.
     */
    public void submitRequests(List<AppEntry> packageList, ComponentListener reportCallback) {
        // The entries go straight to buildReportJson with no check for an empty or null list.
        final String requestString = UpdateRequestFactory.buildReportJson(packageList);
        VersionCheckManager check = new VersionCheckManager();
        check.checkSingleApp(requestString, reportCallback);
    }

    /**
     * Obtains the status of resource upgrades.
     *
     * @param resRuleList Resource upgrade rule set.
     * @param versionCallback Upgrade scheme callback.
     */
    public void upgradeResources(List<ResRule> resRuleList, MultiResourceListener versionCallback) {
        List<VersionPackage> packages = new ArrayList<>();
        ResRules rr = new ResRules();
        rr.setResRules(resRuleList);
        VersionPackage versionPackage = new VersionPackage();
        // The type 18 set here must match the 18 passed to checkBaseVersions below, so the two
        // change together.
        versionPackage.setVersionPackageType(18);
        versionPackage.setRules(rr);
        packages.add(versionPackage);
        final String requestString =
            UpdateRequestFactory.buildUpdateRequestJson(packages, ResourceUrls.getResourceUrl(),
                "upgrade", 0);
        VersionCheckManager check = new VersionCheckManager();
        check.checkBaseVersions(requestString, versionCallback, 18);
    }

    /**
     * Obtains the status of parameter upgrades.
     *
     * @param paramRuleList Parameter update rule set.
     * @param versionCallback Upgrade scheme callback.
     */
    public void checkParams(List<ParaRule> paramRuleList, NewVersionListener versionCallback) {
        List<VersionPackage> packages = new ArrayList<>();
        ParamRules pr = new ParamRules();
        pr.setParamRules(paramRuleList);
        VersionPackage versionPackage = new VersionPackage();
        // The type 15 set here must match the 15 passed to checkNewVersions below.
        versionPackage.setVersionPackageType(15);
        versionPackage.setRules(pr);
        packages.add(versionPackage);
        final String requestString =
            UpdateRequestFactory.buildUpdateRequestJson(packages, ResourceUrls.getParamCheckUrl(),
                "paramCheck", 0);
        VersionCheckManager check = new VersionCheckManager();
        // The callback is invoked through checkNewVersions with the same type 15 as the package it
        // sent.
        check.checkNewVersions(requestString, versionCallback, 15);
    }

    /** Performs an upgrade check on both plugin rule lists (package types 21 and 19). */
    public void upgradePluginRules(PluginRules2 pluginRules2, int upgradeMode, PluginListener versionCallback) {
        // Type 21 is added first and type 19 second; the order differs from upgradePlugins and
        // follows into the request JSON.
        List<VersionPackage> packages = new ArrayList<>();
        PluginRules bigRules = new PluginRules();
        // Neither rule list is checked for emptiness here, so both packages are always added even
        // when a list is empty, unlike upgradePlugins.
        bigRules.setPluginRuleList(pluginRules2.getPrimaryRules());
        VersionPackage versionPackage = new VersionPackage();
        versionPackage.setVersionPackageType(21);
        versionPackage.setRules(bigRules);
        packages.add(versionPackage);

        PluginRules secondRules = new PluginRules();
        secondRules.setPluginRuleList(pluginRules2.getSecondaryRules());
        VersionPackage versionPackage2 = new VersionPackage();
        versionPackage2.setVersionPackageType(19);
        versionPackage2.setRules(secondRules);
        packages.add(versionPackage2);
        final String requestString =
            UpdateRequestFactory.buildUpdateRequestJson(packages, null, "upgrade", upgradeMode);
        VersionCheckManager versionCheckManager = new VersionCheckManager();
        versionCheckManager.checkPluginVersions(requestString, versionCallback);
    }

    /**
     * Obtains the status of resource upgrades with a new-version callback.
     *
     * @param resRuleList Resource upgrade rule set.
     * @param versionCallback Upgrade scheme callback.
     */
    public void upgradeResourcesSync(List<ResRule> resRuleList, NewVersionListener versionCallback) {

        // This builds the same type 18 request as upgradeResources; only the check call and
        // callback type differ.
        List<VersionPackage> packages = new ArrayList<>();
        ResRules rr = new ResRules();
        rr.setResRules(resRuleList);
        VersionPackage versionPackage = new VersionPackage();
        versionPackage.setVersionPackageType(18);
        versionPackage.setRules(rr);
        packages.add(versionPackage);
        final String requestString =
            UpdateRequestFactory.buildUpdateRequestJson(packages, ResourceUrls.getResourceUrl(),
                "upgrade", 0);
        VersionCheckManager check = new VersionCheckManager();
        // The 18 passed here must stay equal to the package type set above.
        check.checkNewVersions(requestString, versionCallback, 18);
    }
}
