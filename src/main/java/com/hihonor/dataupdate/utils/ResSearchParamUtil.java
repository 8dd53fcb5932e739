/*
 * Turns DataUpdateSearchParam requests into the rule objects used for update searches. Resource
 * items become ResRule objects, parameter items become UpdateParam objects, and UpdateParam
 * objects become ParaRule objects. The two ResRule builders drop any request whose resource name,
 * built from type and branch, appears in the id list VersionDao.queryItemIds returns. Parameter
 * items take missing fields from the info registered locally for their cfgDir through ParaUpdater,
 * and incomplete items are dropped. Every list builder skips null entries and returns an empty
 * list for null or empty input.
 */
package com.hihonor.dataupdate.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.config.ParaUpdater;
import app.param.UpdateParam;

import com.hihonor.basedata.bl.request.para.ParaRule;
import com.hihonor.basedata.bl.request.resource.ResRule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ResSearchParamUtil {

    /**
     * Kept rules stay in input order. A rule whose type-and-branch name appears in
     * queryItemIds(50, "") is logged and left out.
     */
    public static List<ResRule> buildResRules(List<DataUpdateSearchParam> searchParams) {
        if (searchParams == null || searchParams.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> itemIdList = VersionDao.queryItemIds(50, "");
        List<ResRule> resRulesTmp = new ArrayList<>();
        for (DataUpdateSearchParam param : searchParams) {
            if (param == null) {
                continue;
            }
            ResRule resRule = toResRule(param);
            String idName = SystemInfoUtils.buildResourceName(resRule.getType(), resRule.getBranch());
            if (!itemIdList.contains(idName)) {
                resRulesTmp.add(resRule);
                continue;
            }
            LogUtil.logInfo("MULTI_RES_OUC", "buildResSearchParams filter item:" + idName);

        }
        return resRulesTmp;
    }

    /**
     * Requests that toSearchItem cannot complete return an empty Optional and are left out without
     * logging, so the result can be shorter than the input.
     */
    public static List<UpdateParam> buildSearchItems(List<DataUpdateSearchParam> searchParams) {
        List<UpdateParam> searchItems = new ArrayList<>();
        if (searchParams == null || searchParams.isEmpty()) {
            return searchItems;
        }
        for (DataUpdateSearchParam param : searchParams) {
            if (param == null) {
                continue;
            }
            Optional<UpdateParam> updateParamOptional = toSearchItem(param);
            updateParamOptional.ifPresent(searchItems::add);
        }
        return searchItems;
    }

    @NonNull
    private static Optional<ParaRule> toParaRule(UpdateParam updateParam) {
        ParaRule paraRule = new ParaRule();
        paraRule.setModule(updateParam.getModule());
        String itemId = updateParam.getModule() + "_" + updateParam.getSubType();
        paraRule.setItemId(itemId);
        paraRule.setVersion(updateParam.getVersion());
        paraRule.setCompatibleVersion(updateParam.getCompatibleVersion());
        return Optional.of(paraRule);
    }

    public static List<ParaRule> toParaRules(List<UpdateParam> updateParams) {
        List<ParaRule> rules = new ArrayList<>();
        if (updateParams == null || updateParams.isEmpty()) {
            return rules;
        }

        for (UpdateParam updateParam : updateParams) {
            if (updateParam == null) {
                continue;
            }
            Optional<ParaRule> paraRuleOptional = toParaRule(updateParam);
            paraRuleOptional.ifPresent(rules::add);
        }
        return rules;
    }

    /**
     * Empty request fields take the locally registered values. Without register info those local
     * values are "", and map lookups for absent keys can leave them null, which TextUtils.equals
     * and isEmpty accept.
     */
    private static Optional<UpdateParam> toSearchItem(DataUpdateSearchParam param) {
        String type = param.type;
        String subType = param.subType;
        String version = param.version;
        String compatibleVersion = param.compatibleVersion;
        String installLocation = param.installLocation;
        String needRestart = param.needRestart;
        String cfgDir = param.cfgDir;

        Optional<Map<String, String>> registerInfo = ParaUpdater.getParaRegisterInfo(cfgDir);
        String localType = "";
        String localSubType = "";
        String localVersion = "";
        String localCompatibleVersion = "";
        if (registerInfo.isPresent()) {
            Map<String, String> localInfo = registerInfo.get();
            localType = localInfo.get("type");
            localSubType = localInfo.get("subtype");
            localVersion = localInfo.get("version");
            localCompatibleVersion = localInfo.get("compatibleVersion");
        }
        if (TextUtils.isEmpty(type)) {
            type = localType;
        }
        if (TextUtils.isEmpty(subType)) {
            subType = localSubType;
        }
        if (TextUtils.isEmpty(version)) {
            version = localVersion;
        }
        if (TextUtils.isEmpty(compatibleVersion)) {
            compatibleVersion = localCompatibleVersion;
        }

        // The local version only serves as a comparison base when type, subtype and compatible
        // version all match the registered ones. For example, a request with subType "b" while "a"
        // is registered passes an empty compare version.
        boolean noVersionInfo = !TextUtils.equals(localType, type)
                || !TextUtils.equals(localSubType, subType)
                || !TextUtils.equals(localCompatibleVersion, compatibleVersion);
        String compareVersion = noVersionInfo ? "" : localVersion;
        version = ParaUpdater.getModuleVersion(version, compareVersion).orElse("");
        compatibleVersion = ParaUpdater.chooseVersion(compatibleVersion, version);

        // The item is dropped when type, subtype, version, compatible version or cfgDir is empty
        // after filling. installLocation and needRestart may be empty.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType) || TextUtils.isEmpty(version)
                || TextUtils.isEmpty(compatibleVersion) || TextUtils.isEmpty(cfgDir)) {
            return Optional.empty();
        }
        UpdateParam item = new UpdateParam();
        item.setType(type);
        item.setSubType(subType);
        item.setCfgDir(cfgDir);
        item.setInstallLocation(installLocation);
        item.setNeedRestart(needRestart);
        item.setCompatibleVersion(compatibleVersion);
        item.setVersion(version);
        // The label is taken from the request's basePackageName.
        item.setLabel(param.basePackageName);
        return Optional.of(item);
    }

    /**
     * A field-by-field mapping in which currentVersion becomes the rule's version and
     * apkVersionCode is turned into text. An empty targetVersion is sent as null rather than "".
     */
    private static ResRule toResRule(DataUpdateSearchParam param) {
        ResRule resRule = new ResRule();
        resRule.setBranch(param.branch);
        resRule.setApkVersionCode(String.valueOf(param.apkVersionCode));
        resRule.setType(param.type);
        resRule.setVersion(param.currentVersion);
        resRule.setApkPackageName(param.apkPackageName);
        resRule.setCompatibleVersion(param.compatibleVersion);
        resRule.setUpdateAction(param.updateAction);
        String targetVersion = param.targetVersion;
        resRule.setTargetVersion(TextUtils.isEmpty(targetVersion) ? null : targetVersion);
        return resRule;
    }

    /**
     * Works like buildResRules, but takes the exclusion list from queryItemIds(18, searchApkName)
     * and logs under a different tag.
     */
    public static List<ResRule> buildResRulesWithFilter(List<DataUpdateSearchParam> param, String searchApkName) {
        if (param == null || param.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> itemIdList = VersionDao.queryItemIds(18, searchApkName);
        List<ResRule> resRulesTmp = new ArrayList<>();
        for (DataUpdateSearchParam searchParam : param) {
            if (searchParam == null) {
                continue;
            }
            ResRule resRule = toResRule(searchParam);
            String idName = SystemInfoUtils.buildResourceName(resRule.getType(), resRule.getBranch());
            if (!itemIdList.contains(idName)) {
                resRulesTmp.add(resRule);
                continue;
            }
            LogUtil.logInfo("DataUpdateService", "buildResSearchParams filter item:" + idName);
        }
        return resRulesTmp;
    }

    /**
     * Gives "module_subType", matching the item id toParaRule builds, or "" for a null param.
     */
    public static String buildItemKey(UpdateParam param) {
        if (param != null) {
            return param.getModule() + "_" + param.getSubType();
        }
        return "";
    }
}
