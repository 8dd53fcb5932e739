/*
 * Converts the JSON answer of an update-check backend into client-side update descriptions:
 * BetaVersionInfo lists, an UpdateTask holding NewVersionComponent entries, or NewVersionPlugin
 * lists. The three entry points that read this backend share one gate. parseBlResponse
 * deserializes the text, the top-level status must be 0, the result must be non-null and pass its
 * own isValid check, and filterNewVersionItems then keeps only check items whose status is 0. The
 * builders walk each kept item's update packages. They resolve a package's versionId against the
 * response's version list with findVersionById and its type against the item's target components
 * with findVersionPackage, and skip packages that fail either lookup. parseSingleAppResponse takes
 * a separate route through ResponseParser, producing one download entry per app plus optional
 * profile and vdex entries.
 */
package app.update.model2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.update.model.UpdatePackage;
import app.update.rule.RuleAttributes;
import app.update.rule.RuleParser;
import app.update4.UpdateInfo;
import app.update4.UpdateResponse;
import app.update4.VersionRange;

import mivalor.BetaVersionInfo;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.request.plugin.PluginInfo;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basedata.bl.response.ParamInfo;
import com.hihonor.basedata.bl.response.ResourceInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stateless helper: every method is static and each call builds fresh result lists, so nothing
 * carries over between calls.
 */
public class BlVersionBuilder {

    /**
     * 将凭证后台的响应内容转换为beta升级返回的BetaVersionInfo列表(包括插件）
     *
     * @param responseStr json格式的响应字符串
     * @return BetaVersionInfo列表
     */
    public static List<BetaVersionInfo> parseMivaLorList(String responseStr) {
        // The empty list is the failure result of every early exit below, so a caller cannot tell
        // an unparseable response from one with no new versions.
        List<BetaVersionInfo> versions = new ArrayList<>();
        Optional<BlResponse2> optionalResponse = parseBlResponse(responseStr);
        if (!optionalResponse.isPresent()) {
            return versions;
        }
        int status = optionalResponse.get().getStatus();
        UpdateCheckResponse result = optionalResponse.get().getResult();
        // A null result returns before the status check, so this case exits without any log line.
        if (result == null) {
            return versions;
        }
        // Only status 0 passes; status 1 is recognised but rejected as not a new version, and any
        // other value is logged as a status error.
        if (!isValidNewVersionStatus(status)) {
            return versions;
        }
        if (!result.isValid()) {
            LogUtil.logInfo("Character_OUC", "Bl_verify: result error ");
            return versions;
        }
        // Even with a top-level status of 0, the list can come out empty when every check item
        // carries a nonzero status of its own.
        List<BlUpdateInfo> filterNullList = filterNewVersionItems(result.getCheckResults());

        // Only packages of type 19 or 21 produce entries on this path; packages of types 15 and 18
        // are handled by buildBetaCheckResult instead.
        return buildPluginVersions(filterNullList, result.getVersionList());
    }

    /**
     * 将凭证后台的响应内容转换为单包升级返回的BetaVersionInfo列表（包括插件）
     *
     * @param responseStr json格式的响应字符串
     * @return BetaVersionInfo列表
     */
    public static List<BetaVersionInfo> parseSingleAppResponse(String responseStr) {
        List<BetaVersionInfo> versions = new ArrayList<>();
        // This path reads a different response format through ResponseParser rather than
        // parseBlResponse, so the status gate and item filtering used elsewhere do not apply.
        Optional<UpdateResponse> optionalResponse = ResponseParser.parseResponse(responseStr);
        if (!optionalResponse.isPresent()) {
            return versions;
        }
        int resultCode = optionalResponse.get().getErrorCode();
        List<UpdateInfo> checkResults = optionalResponse.get().getData();
        // A data list that IoUtils reports as empty, or any nonzero error code, gives an empty
        // result and a single log line.
        if (!IoUtils.isListNotEmpty(checkResults) || resultCode != 0) {
            LogUtil.logInfo("Character_OUC", "checkResponse: result error ");
            return versions;
        }
        return buildSingleAppVersions(checkResults);
    }

    /**
     * 将凭证后台的响应内容转换为beta升级校验检查结果
     *
     * @param responseStr json格式的响应字符串
     * @return 检查结果
     */
    public static UpdateTask buildBetaCheckResult(String responseStr) {
        // Unlike the list parsers this always returns a non-null UpdateTask; when the text cannot
        // be parsed it is a bare task with no result code and no version info.
        UpdateTask checkResult = new UpdateTask();
        Optional<BlResponse2> optionalResponse = parseBlResponse(responseStr);
        if (!optionalResponse.isPresent()) {
            return checkResult;
        }
        int status = optionalResponse.get().getStatus();
        // The raw status is stored before any validation, so a rejected task still carries it.
        checkResult.setResultCode(status);
        checkResult.setDownloadUrl(optionalResponse.get().getErrCode());
        checkResult.setFileName(optionalResponse.get().getErrMsg());
        // Version info is attached before the null-result check, so any task built from a parsed
        // response has a VersionComponents, even one without components.
        VersionComponents betaCheckVersion = new VersionComponents();
        checkResult.setVersionInfo(betaCheckVersion);
        UpdateCheckResponse result = optionalResponse.get().getResult();
        if (result == null) {
            return checkResult;
        }
        // Polling periods are copied only when positive, leaving VersionComponents' own values for
        // zero or negative input. They run before the status check, so a status 1 response such as
        // "not a new version" still updates both intervals.
        if (result.getResourcePollingPeriod() > 0) {
            betaCheckVersion.setIntervalTime(result.getResourcePollingPeriod());
        }
        if (result.getParamPollingPeriod() > 0) {
            betaCheckVersion.setParamIntervalTime(result.getParamPollingPeriod());
        }
        if (!isValidNewVersionStatus(status)) {
            return checkResult;
        }
        if (!result.isValid()) {
            LogUtil.logInfo("PARA_OUC", "Bl_verify: result error ");
            return checkResult;
        }
        // The task receives the whole version list, while betaCheckVersion receives only the
        // components built from type 15 and 18 packages that resolved successfully.
        List<BlUpdateInfo> filterNullList = filterNewVersionItems(result.getCheckResults());
        List<VersionEntry> versionList = result.getVersionList();
        checkResult.setComponents(versionList);
        betaCheckVersion.setComponents(buildComponents(filterNullList, versionList));
        return checkResult;
    }

    /**
     * 将凭证后台的插件响应内容转换为NewVersionPlugin
     *
     * @param responseStr json格式的响应字符串
     * @return 插件列表
     */
    public static List<NewVersionPlugin> parseNewVersionPlugins(String responseStr) {
        // Same gate as parseMivaLorList, but the output is NewVersionPlugin objects instead of
        // BetaVersionInfo entries.
        List<NewVersionPlugin> plugins = new ArrayList<>();
        Optional<BlResponse2> optionalResponse = parseBlResponse(responseStr);
        if (!optionalResponse.isPresent()) {
            return plugins;
        }
        int status = optionalResponse.get().getStatus();
        UpdateCheckResponse result = optionalResponse.get().getResult();
        if (result == null) {
            return plugins;
        }

        if (!isValidNewVersionStatus(status)) {
            return plugins;
        }
        if (!result.isValid()) {
            LogUtil.logInfo("PARA_OUC", "Bl_verify: result error ");
            return plugins;
        }
        List<BlUpdateInfo> versionList = filterNewVersionItems(result.getCheckResults());
        return buildNewVersionPlugins(versionList, result.getVersionList());
    }

    /**
     * Keeps response order and returns an empty list, never null, when no item has status 0.
     */
    private static List<BlUpdateInfo> filterNewVersionItems(List<BlUpdateInfo> checkResults) {
        List<BlUpdateInfo> versionList = new ArrayList<>();
        for (BlUpdateInfo versionItem : checkResults) {
            // 0 means new version
            if (versionItem.getStatus() == 0) {
                versionList.add(versionItem);
            }
        }
        return versionList;
    }

    /**
     * Each non-null UpdateInfo that passes the version-range check yields one main download entry
     * (diff or full), followed directly by its profile and vdex entries, in response order.
     */
    private static List<BetaVersionInfo> buildSingleAppVersions(List<UpdateInfo> checkResults) {
        List<BetaVersionInfo> versions = new ArrayList<>();
        for (UpdateInfo updateInfo : checkResults) {
            if (updateInfo == null) {
                continue;
            }
            // Range filtering only applies when the package strategy lists version code ranges;
            // without them the update is taken whatever version is installed. With ranges, the
            // installed code must fall in at least one, e.g. installed 105 with ranges [100,110]
            // and [200,210] passes through the first.
            if (updateInfo.getPackageStrategy() != null
                    && updateInfo.getPackageStrategy().getVersionCodeRanges() != null) {
                // Version code currently installed on this device for the target package, looked
                // up through the application context.
                long versionCode = ResponseParser.getVersionCode(updateInfo.getPackageName(),
                        UpdateServiceHelper.getApplication());
                Optional<VersionRange> versionCodeRange =
                        updateInfo.getPackageStrategy().getVersionCodeRanges().stream()
                                .filter(range -> isInRange(versionCode, range))
                                .findAny();
                if (!versionCodeRange.isPresent()) {
                    LogUtil.logInfo("Character_OUC", "filterSingleAppVersionResults: "
                            + "not in range");
                    continue;
                }
            }
            BetaVersionInfo betaVersion = new BetaVersionInfo();
            betaVersion.setPackageName(updateInfo.getPackageName());
            betaVersion.setChecksum(String.valueOf(updateInfo.getVersionCode()));
            betaVersion.setStatus(0);
            betaVersion.setRegion(updateInfo.getApkIdentifier());
            betaVersion.setOldVersion(updateInfo.getApkSignature());
            betaVersion.setNewVersion(updateInfo.getVersionName());
            betaVersion.setVersionName("appmarket");

            // The diff package is used only when the response offers one and
            // ResponseParser.containsFailedType does not find this package name among
            // InstallFailedRecordUtil's recorded failures; otherwise the entry falls back to the
            // full download.
            if (updateInfo.getDiffApk() != null && !ResponseParser.containsFailedType(
                    InstallFailedRecordUtil.getAllFailedModels(), updateInfo.getPackageName())) {
                String url = updateInfo.getDiffApk().getUrl();
                betaVersion.setDataDownloadUrl(url);
                // The file name is the text after the last slash, e.g. "a/b/app.apk" gives
                // "app.apk"; with no slash lastIndexOf returns -1 and the whole URL is used, and a
                // null URL leaves the name unset.
                if (url != null) {
                    betaVersion.setFileName(url.substring(url.lastIndexOf("/") + 1));
                }
                betaVersion.setHash(updateInfo.getDiffApk().getHash());
                betaVersion.setByteSize(updateInfo.getDiffApk().getSize());
                betaVersion.setPackageType("increment");
                // The id joins package name, version code and a suffix, e.g. "com.x" and 12 give
                // "com.x_12_diffApk"; the suffix keeps the diff, full, profile and vdex entries of
                // one version apart.
                betaVersion.setVersionId(updateInfo.getPackageName() + "_"
                        + updateInfo.getVersionCode() + "_diffApk");
                betaVersion.setChannel("diffApk");
            } else {
                String url = updateInfo.getDownloadMetaPath();
                betaVersion.setDataDownloadUrl(url);
                if (url != null) {
                    betaVersion.setFileName(url.substring(url.lastIndexOf("/") + 1));
                }
                betaVersion.setHash(updateInfo.getApkIdentifier());
                betaVersion.setByteSize(updateInfo.getFileSize());
                betaVersion.setPackageType("full");
                betaVersion.setVersionId(updateInfo.getPackageName() + "_"
                        + updateInfo.getVersionCode() + "_fullApk");
                betaVersion.setChannel("fullApk");
            }
            versions.add(betaVersion);

            // Profile and vdex entries follow the main entry whichever of the diff or full
            // branches ran.
            List<BetaVersionInfo> profileAndVdexVersion = buildProfileAndVdexInfos(updateInfo);
            versions.addAll(profileAndVdexVersion);
        }
        return versions;
    }

    /**
     * Returns zero, one or two entries, each a full package with release note "single" that
     * carries its own URL, hash and size while reusing the app's package name and version code.
     */
    private static List<BetaVersionInfo> buildProfileAndVdexInfos(UpdateInfo updateInfo) {
        List<BetaVersionInfo> versions = new ArrayList<>();
        if (updateInfo.getProfileFile() != null) {
            BetaVersionInfo betaVersion = new BetaVersionInfo();
            betaVersion.setReleaseNote("single");
            String url = updateInfo.getProfileFile().getUrl();
            betaVersion.setDataDownloadUrl(url);
            if (url != null) {
                betaVersion.setFileName(url.substring(url.lastIndexOf("/") + 1));
            }
            betaVersion.setChecksum(String.valueOf(updateInfo.getVersionCode()));
            betaVersion.setPackageName(updateInfo.getPackageName());
            betaVersion.setHash(updateInfo.getProfileFile().getHash());
            betaVersion.setPackageType("full");
            betaVersion.setStatus(0);
            betaVersion.setByteSize(updateInfo.getProfileFile().getSize());
            betaVersion.setVersionName("appmarket");
            betaVersion.setVersionId(updateInfo.getPackageName() + "_"
                    + updateInfo.getVersionCode() + "_profileFile");
            betaVersion.setChannel("profileFile");
            versions.add(betaVersion);
        }

        // Built independently of the profile entry, so either one can appear without the other.
        if (updateInfo.getVdexFile() != null) {
            BetaVersionInfo betaVersion = new BetaVersionInfo();
            betaVersion.setReleaseNote("single");
            String url = updateInfo.getVdexFile().getUrl();
            betaVersion.setDataDownloadUrl(url);
            if (url != null) {
                betaVersion.setFileName(url.substring(url.lastIndexOf("/") + 1));
            }
            betaVersion.setChecksum(String.valueOf(updateInfo.getVersionCode()));
            betaVersion.setPackageName(updateInfo.getPackageName());
            betaVersion.setByteSize(updateInfo.getVdexFile().getSize());
            betaVersion.setHash(updateInfo.getVdexFile().getHash());
            betaVersion.setPackageType("full");
            betaVersion.setVersionName("appmarket");
            betaVersion.setVersionId(updateInfo.getPackageName() + "_"
                    + updateInfo.getVersionCode() + "_vdex");
            betaVersion.setChannel("vdex");
            versions.add(betaVersion);
        }
        return versions;
    }

    /**
     * One entry per package of type 19 or 21 whose versionId resolves in versionList, whose type
     * appears in the item's target components, and whose item has plugin info; other packages are
     * skipped, with only the lookup helpers logging why.
     */
    private static List<BetaVersionInfo> buildPluginVersions(List<BlUpdateInfo> parsedChecks,
            List<VersionEntry> versionList) {
        List<BetaVersionInfo> versions = new ArrayList<>();
        for (BlUpdateInfo updateInfo : parsedChecks) {
            List<UpdatePackage> packages = updateInfo.getUpdatePackages();
            for (UpdatePackage verItem : packages) {
                int verPkgType = verItem.getVersionPackageType();
                if (verPkgType != 19 && verPkgType != 21) {
                    continue;
                }
                // Here versionOpt serves purely as a presence check; none of its version numbers
                // are copied into the entry.
                Optional<VersionInfo> versionOpt =
                        findVersionPackage(updateInfo.getTargetBlComponents(), verPkgType);
                PluginInfo pluginInfo = updateInfo.getPluginInfo();
                Optional<VersionEntry> versionById =
                        findVersionById(verItem.getVersionId(), versionList);
                // All three lookups must succeed, otherwise the package is skipped without an
                // entry.
                if (pluginInfo == null || !versionOpt.isPresent() || !versionById.isPresent()) {
                    continue;
                }
                BetaVersionInfo betaVersion = new BetaVersionInfo();
                // Type 19 is labelled "plugin" and type 21 "base"; no other type reaches this
                // point because of the filter above.
                if (verPkgType == 19) {
                    betaVersion.setReleaseNote("plugin");
                } else {
                    betaVersion.setReleaseNote("base");
                }
                VersionEntry patchVersion = versionById.get();
                betaVersion.setUrl(patchVersion.getUrl());
                betaVersion.setReserveUrl(patchVersion.getReserveUrl());
                betaVersion.setDispatchUrl(patchVersion.getDispatchUrl());
                betaVersion.setStatus(0);
                betaVersion.setPackageName(pluginInfo.getPackageName());
                betaVersion.setPluginVersionCode(pluginInfo.getPluginVersionCode());
                betaVersion.setChecksum(pluginInfo.getPluginVersionCode());
                betaVersion.setPluginName(pluginInfo.getPluginName());
                betaVersion.setVersionId(patchVersion.getVersionId());
                BlAdditionalInfo blAdditionalInfo = new BlAdditionalInfo();
                blAdditionalInfo.setBlVersionInfo(updateInfo.getBlVersionInfo());
                blAdditionalInfo.setUpdatePackage(verItem);
                // The description package is optional: an empty descriptPackageId or an unmatched
                // id leaves it null instead of skipping the entry.
                Optional<VersionEntry> descPkgVersion =
                        findVersionById(updateInfo.getDescriptPackageId(), versionList);
                blAdditionalInfo.setDescriptPackageVersion(descPkgVersion.orElse(null));
                blAdditionalInfo.setVersion(patchVersion);
                // Additional info and the changelog URL are attached only when isLegal accepts the
                // assembled fields; otherwise the entry is still added, just without them.
                if (blAdditionalInfo.isLegal()) {
                    betaVersion.setBlAdditionalInfo(blAdditionalInfo);
                    descPkgVersion.ifPresent(version -> applyChangelogUrl(betaVersion, version));
                }
                // Rule attributes are passed on unparsed here, whereas the component builders run
                // them through RuleParser.
                betaVersion.setHighRuleAttr(updateInfo.getReleaseRuleAttr());
                betaVersion.setLowRuleAttr(updateInfo.getUpdatePathAttr());
                versions.add(betaVersion);
            }
        }
        return versions;
    }

    /**
     * The description package is looked up once per check item and shared by all of its packages.
     * Types 15 and 18 go to the param and resource builders and other types are ignored; since a
     * package has one type, each package yields at most one component.
     */
    @NonNull
    private static List<NewVersionComponent> buildComponents(List<BlUpdateInfo> parsedChecks,
            List<VersionEntry> versionList) {
        List<NewVersionComponent> components = new ArrayList<>();
        for (BlUpdateInfo updateInfo : parsedChecks) {
            List<UpdatePackage> packages = updateInfo.getUpdatePackages();
            Optional<VersionEntry> descPkgVersion =
                    findVersionById(updateInfo.getDescriptPackageId(), versionList);
            for (UpdatePackage verItem : packages) {
                Optional<VersionEntry> versionById =
                        findVersionById(verItem.getVersionId(), versionList);
                if (!versionById.isPresent()) {
                    continue;
                }
                if (verItem.getVersionPackageType() == 15) {
                    Optional<NewVersionComponent> paramVersion =
                            buildParamComponent(verItem, updateInfo, versionById.get(),
                                    descPkgVersion.orElse(null));
                    paramVersion.ifPresent(components::add);
                }
                if (verItem.getVersionPackageType() == 18) {
                    Optional<NewVersionComponent> resourceVersion =
                            buildResourceComponent(verItem, updateInfo, versionById.get(),
                                    descPkgVersion.orElse(null));
                    resourceVersion.ifPresent(components::add);
                }
            }
        }
        return components;
    }

    /**
     * Returns empty when the item has no param info or its package type is missing from the target
     * components; the latter is checked only after the component was filled, so that work is
     * dropped.
     */
    private static Optional<NewVersionComponent> buildParamComponent(UpdatePackage verItem,
            BlUpdateInfo updateInfo,
            VersionEntry patchVersion, VersionEntry descPkgVersion) {
        ParamInfo paramInfo = updateInfo.getParamInfo();
        if (paramInfo == null) {
            return Optional.empty();
        }
        NewVersionComponent paramVersion = new NewVersionComponent();
        paramVersion.setUrl(patchVersion.getUrl());
        paramVersion.setReserveUrl(patchVersion.getReserveUrl());
        paramVersion.setItemId(paramInfo.getItemId());
        paramVersion.setVersionId(patchVersion.getVersionId());
        paramVersion.setClassify(paramInfo.getClassify());
        BlAdditionalInfo blAdditionalInfo = new BlAdditionalInfo();
        blAdditionalInfo.setBlVersionInfo(updateInfo.getBlVersionInfo());
        blAdditionalInfo.setUpdatePackage(verItem);
        blAdditionalInfo.setDescriptPackageVersion(descPkgVersion);
        blAdditionalInfo.setVersion(patchVersion);
        // Same isLegal rule as the plugin builders: failing validation omits the additional info
        // and changelog URL but keeps the component.
        if (blAdditionalInfo.isLegal()) {
            paramVersion.setBlAdditionalInfo(blAdditionalInfo);
            if (descPkgVersion != null) {
                paramVersion.setChangelogUrl(descPkgVersion.getUrl());
            }
        }

        int verPkgType = verItem.getVersionPackageType();
        Optional<VersionInfo> versionOpt =
                findVersionPackage(updateInfo.getTargetBlComponents(), verPkgType);
        if (versionOpt.isEmpty()) {
            return Optional.empty();
        }
        paramVersion.setVersionPackageType(verPkgType);
        paramVersion.setVersionNumber(versionOpt.get().getVersionNumber());
        paramVersion.setDisplayVersionNumber(versionOpt.get().getDisplayVersionNumber());

        // Release-rule and update-path attributes are merged by RuleParser; the automatic-update
        // fields below are set only when the merge found any attributes, otherwise they keep
        // NewVersionComponent's values.
        RuleAttributes ruleAttributes = RuleParser.createAttributes(
                updateInfo.getReleaseRuleAttr(),
                updateInfo.getUpdatePathAttr()
        );
        if (ruleAttributes.hasAttributes()) {
            paramVersion.setAutoUpdateType(ruleAttributes.getAutoUpdateMode());
            paramVersion.setBatteryThreshold(ruleAttributes.getBatteryThreshold());
            paramVersion.setAutoUpdateType(ruleAttributes.getAutoUpdateMode());
            paramVersion.setBatteryThreshold(ruleAttributes.getBatteryThreshold());
            // A missing paraRemindPolicy becomes an empty string rather than null.
            paramVersion.setRemindPolicy(ruleAttributes.getOptionalValue("paraRemindPolicy").orElse(""));
            paramVersion.setShowNotification(ruleAttributes.getNotificationBar());
        }
        return Optional.of(paramVersion);
    }

    /**
     * Applies the same filters as buildPluginVersions, checking the version id first, and emits
     * NewVersionPlugin objects that get no release note or checksum.
     */
    private static List<NewVersionPlugin> buildNewVersionPlugins(List<BlUpdateInfo> parsedChecks,
            List<VersionEntry> versionList) {
        List<NewVersionPlugin> plugins = new ArrayList<>();
        for (BlUpdateInfo updateInfo : parsedChecks) {
            List<UpdatePackage> packages = updateInfo.getUpdatePackages();
            for (UpdatePackage verItem : packages) {
                Optional<VersionEntry> versionById =
                        findVersionById(verItem.getVersionId(), versionList);
                if (!versionById.isPresent()) {
                    continue;
                }
                if (verItem.getVersionPackageType() != 19
                        && verItem.getVersionPackageType() != 21) {
                    continue;
                }

                int verPkgType = verItem.getVersionPackageType();
                Optional<VersionInfo> versionOpt =
                        findVersionPackage(updateInfo.getTargetBlComponents(), verPkgType);
                if (!versionOpt.isPresent()) {
                    continue;
                }

                PluginInfo pluginInfo = updateInfo.getPluginInfo();
                if (pluginInfo == null) {
                    continue;
                }
                VersionEntry patchVersion = versionById.get();
                NewVersionPlugin pluginVersion = new NewVersionPlugin();
                pluginVersion.setUrl(patchVersion.getUrl());
                pluginVersion.setReserveUrl(patchVersion.getReserveUrl());
                pluginVersion.setDispatchUrl(patchVersion.getDispatchUrl());
                pluginVersion.setStatus(0);
                pluginVersion.setPackageName(pluginInfo.getPackageName());
                pluginVersion.setPluginVersionCode(pluginInfo.getPluginVersionCode());
                pluginVersion.setPluginName(pluginInfo.getPluginName());
                pluginVersion.setVersionId(patchVersion.getVersionId());
                BlAdditionalInfo blAdditionalInfo = new BlAdditionalInfo();
                blAdditionalInfo.setBlVersionInfo(updateInfo.getBlVersionInfo());
                blAdditionalInfo.setUpdatePackage(verItem);
                Optional<VersionEntry> descPkgVersion =
                        findVersionById(updateInfo.getDescriptPackageId(), versionList);
                blAdditionalInfo.setDescriptPackageVersion(descPkgVersion.orElse(null));
                blAdditionalInfo.setVersion(patchVersion);
                if (blAdditionalInfo.isLegal()) {
                    pluginVersion.setBlAdditionalInfo(blAdditionalInfo);
                    descPkgVersion.ifPresent(version -> applyPluginChangelogUrl(pluginVersion, version));
                }
                pluginVersion.setHighRuleAttr(updateInfo.getReleaseRuleAttr());
                pluginVersion.setLowRuleAttr(updateInfo.getUpdatePathAttr());
                plugins.add(pluginVersion);
            }
        }
        return plugins;
    }

    /**
     * Follows buildParamComponent but is driven by resource info; it additionally copies the
     * dispatch URL and sets temperature and dialog fields from the rules.
     */
    private static Optional<NewVersionComponent> buildResourceComponent(UpdatePackage verItem,
            BlUpdateInfo updateInfo,
            VersionEntry patchVersion, VersionEntry descPkgVersion) {
        ResourceInfo resourceInfo = updateInfo.getResourceInfo();
        if (resourceInfo == null) {
            return Optional.empty();
        }
        NewVersionComponent resourceVersion = new NewVersionComponent();
        resourceVersion.setUrl(patchVersion.getUrl());
        resourceVersion.setReserveUrl(patchVersion.getReserveUrl());
        resourceVersion.setDispatchUrl(patchVersion.getDispatchUrl());
        resourceVersion.setType(resourceInfo.getType());
        resourceVersion.setBranch(resourceInfo.getBranch());
        // The item id is built from the resource type and branch rather than taken from the
        // response.
        resourceVersion.setItemId(IoUtils.buildResourceName(resourceInfo.getType(),
                resourceInfo.getBranch()));
        resourceVersion.setVersionId(patchVersion.getVersionId());
        BlAdditionalInfo blAdditionalInfo = new BlAdditionalInfo();
        blAdditionalInfo.setBlVersionInfo(updateInfo.getBlVersionInfo());
        blAdditionalInfo.setUpdatePackage(verItem);
        blAdditionalInfo.setDescriptPackageVersion(descPkgVersion);
        blAdditionalInfo.setVersion(patchVersion);
        if (blAdditionalInfo.isLegal()) {
            resourceVersion.setBlAdditionalInfo(blAdditionalInfo);
            if (descPkgVersion != null) {
                resourceVersion.setChangelogUrl(descPkgVersion.getUrl());
            }
        }

        int verPkgType = verItem.getVersionPackageType();
        Optional<VersionInfo> versionOpt =
                findVersionPackage(updateInfo.getTargetBlComponents(), verPkgType);
        if (versionOpt.isEmpty()) {
            return Optional.empty();
        }
        resourceVersion.setVersionPackageType(verPkgType);
        resourceVersion.setVersionNumber(versionOpt.get().getVersionNumber());
        resourceVersion.setDisplayVersionNumber(versionOpt.get().getDisplayVersionNumber());

        RuleAttributes ruleAttributes = RuleParser.createAttributes(
            updateInfo.getReleaseRuleAttr(),
            updateInfo.getUpdatePathAttr()
        );
        if (ruleAttributes.hasAttributes()) {
            resourceVersion.setAutoUpdateType(ruleAttributes.getAutoUpdateMode());
            resourceVersion.setBatteryThreshold(ruleAttributes.getBatteryThreshold());
            resourceVersion.setTemperatureThreshold(ruleAttributes.getTemperatureThreshold());
            // The remind policy comes from the rule's dialog parameters, not from the
            // paraRemindPolicy key used for param components.
            resourceVersion.setRemindPolicy(ruleAttributes.getDialogParams());
            resourceVersion.setDialogSwitch(ruleAttributes.getDialogSwitch());
            resourceVersion.setShowNotification(ruleAttributes.getNotificationBar());
        }
        return Optional.of(resourceVersion);
    }

    /**
     * Null or empty text and a null from JsonUtils both give empty; the returned object has not
     * been validated yet, which callers do through status and isValid.
     */
    private static Optional<BlResponse2> parseBlResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return Optional.empty();
        }

        BlResponse2 responseObj = JsonUtils.fromJson(response, BlResponse2.class);
        if (responseObj == null) {
            return Optional.empty();
        }
        return Optional.of(responseObj);
    }

    /**
     * Returns the first component of the requested type, so later duplicates are ignored; a miss
     * is logged as an error before returning empty.
     */
    private static Optional<VersionInfo> findVersionPackage(List<VersionInfo> componentList,
            int type) {
        for (VersionInfo component : componentList) {
            if (component.getVersionPackageType() == type) {
                return Optional.of(component);
            }
        }
        LogUtil.logError("PARA_OUC", "Can't find versionPackageType = " + type
                + " targetBlComponent list");
        return Optional.empty();
    }

    /**
     * An empty id returns empty without logging, so items lacking a description package stay
     * quiet, while a present but unmatched id is logged. Matching is exact and the first hit wins.
     */
    private static Optional<VersionEntry> findVersionById(String id,
            List<VersionEntry> versionList) {
        if (TextUtils.isEmpty(id)) {
            return Optional.empty();
        }
        for (VersionEntry version : versionList) {
            if (id.equals(version.getVersionId())) {
                return Optional.of(version);
            }
        }
        LogUtil.logError("PARA_OUC", "Can't find versionId = " + id + " from version list");
        return Optional.empty();
    }

    private static boolean isValidStatus(int status) {
        return status == 0 || status == 1;
    }

    /**
     * Three outcomes: 0 passes, 1 is logged as not a new version, anything else as a status error;
     * both failures return false, so callers treat them alike.
     */
    private static boolean isValidNewVersionStatus(int status) {
        if (!isValidStatus(status)) {
            LogUtil.logInfo("PARA_OUC", "Bl_verify: status error");
            return false;
        }
        if (status != 0) {
            LogUtil.logInfo("PARA_OUC", "Bl_verify: is not new version");
            return false;
        }
        return true;
    }

    /**
     * Both bounds are inclusive: with start 100 and end 110, codes 100 and 110 pass and 111 fails;
     * a range whose start exceeds its end matches nothing.
     */
    private static boolean isInRange(long versionCode, VersionRange versionCodeRange) {
        return versionCodeRange.getStart() <= versionCode
            && versionCodeRange.getEnd() >= versionCode;
    }

    /**
     * Only reached through ifPresent, so descPkgVersion is never null here.
     */
    private static void applyChangelogUrl(BetaVersionInfo betaVersion,
            VersionEntry descPkgVersion) {
        betaVersion.setChangelogUrl(descPkgVersion.getUrl());
    }

    private static void applyPluginChangelogUrl(NewVersionPlugin pluginVersion,
            VersionEntry descPkgVersion) {
        pluginVersion.setChangelogUrl(descPkgVersion.getUrl());
    }
}
