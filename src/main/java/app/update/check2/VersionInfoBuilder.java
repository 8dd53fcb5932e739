/*
 * Turns raw check response text into an UpdateCheckResult. buildCheckResult parses the JSON,
 * copies the status, then walks the per-type check results to set the update type, the COTA type
 * and mode, and the download type and mode. Only a status of 0 that passes validation goes
 * further: top-level results are matched to version items by id, and their packages are sorted by
 * package type into system, COTA app and download components. Last, the first system component's
 * auto-install settings are copied onto every download component.
 */
package app.update.check2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.check.VersionRuleAttr;
import com.hihonor.tallavex.bl.utils.OucBlUtility;
import com.hihonor.tallavex.bl.utils.VersionRuleAttrHelper;

import java.util.ArrayList;
import java.util.List;

import bl.check.response.BlVersionCheckResult;
import bl.check.response.BlVersionInfo;
import bl.check.response.CheckResponse;
import bl.check.response.CheckResult;
import bl.check.response.TargetBlComponent;
import bl.check.response.UpdatePackage;
import bl.check.response.VersionItem;
import app.update.blverify.BlVerifyInfo;

/*
根据服务器的响应 CheckResponse ，真正构造 UpdateCheckResult 结果对象
 */
public class VersionInfoBuilder {
    /**
     * 强调：此类不允许其他类使用
     */
    private VersionInfoBuilder() {
        // Blocks instantiation, including through reflection, so the class is used only through
        // its static methods.
        throw new AssertionError("BlNewVersionBuilder does not allow you to use");
    }

    /**
     * 主要是解析 响应资料（rspNetData）
     * @param rspNetData  服务器响应的东西
     * @return 检查结果
     * 1. 解析 JSON 数据，转换为 CheckResponse 对象。
     * 2. 验证数据是否有效。
     * 3. 根据 BL 类型（BL1、BL2、BL3）分类处理。
     * 4. 构造 UpdateCheckResult 结果对象，包含 COTA 和下载信息。
     *
     */
    public static UpdateCheckResult buildCheckResult(String rspNetData) {
        // Created before any check so every early return still hands back a result, with result
        // code -1 until the status is read.
        UpdateCheckResult versionCheckResult = new UpdateCheckResult();
        if (TextUtils.isEmpty(rspNetData)) {
            OucLog.debug("TallaVex", "Bl_verify: response data is null");
            // Empty input stops here before any section is attached, so getCotaInfo and
            // getDownloadInfo return null for this result.
            UpgradeCheckUtils.postBizReport(4001, "", -1, "400101");
            return versionCheckResult;
        }
        CheckResponse response = new JsonHelper().fromJson2(rspNetData, CheckResponse.class);
        // A null parse result is reported apart from empty input; again no COTA or download
        // section is attached.
        if (response == null) {
            OucLog.debug("TallaVex", "Bl_verify: response is null");
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400302");
            return versionCheckResult;
        }
        int status = response.getStatus();
        // The status is recorded before any further check, so later failure paths keep it visible
        // to callers, except the validation failure, which resets it to -1.
        versionCheckResult.setResultCode(status);
        versionCheckResult.setNewVersionId(response.getErrCode());
        versionCheckResult.setNewVersionName(response.getErrMsg());
        // The sections are attached before result is inspected, so from here on callers always get
        // non-null COTA and download objects, though they may hold only defaults.
        CotaUpdateInfo cotaUpdateInfo = new CotaUpdateInfo();
        versionCheckResult.setCotaInfo(cotaUpdateInfo);
        DownloadInfo downloadInfo = new DownloadInfo();
        versionCheckResult.setDownloadInfo(downloadInfo);
        CheckResult result = response.getResult();
        if (result == null) {
            OucLog.error("TallaVex", "Bl_verify: result is null");
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400303");
            return versionCheckResult;
        }
        // Setting vendor info here may start the asynchronous distribute-id enable inside
        // CotaUpdateInfo, and this happens before the status check, so it runs even when no new
        // version is offered.
        if (result.getCotaInfo() != null) {
            cotaUpdateInfo.setCotaInfo(result.getCotaInfo());
        }
        if (result.getAppList() != null) {
            cotaUpdateInfo.setAppList(result.getAppList());
        }
        List<BlVersionCheckResult> blVersionCheckResults =
                result.getBlVersionCheckResults();
        // This pass runs before the status check, so types and modes are set even for failed or
        // no-update responses. A blVersionType of 1 sets the update type from the polling period,
        // 2 sets the COTA type from the status and the COTA mode from the polling period, and 3
        // does the same for download; other types are ignored. A later entry of the same type
        // overwrites an earlier one.
        if (blVersionCheckResults != null) {
            for (BlVersionCheckResult blVersionCheckResult : blVersionCheckResults) {
                int blVersionType = blVersionCheckResult.getBlVersionType();
                switch (blVersionType) {
                    case 1:
                        versionCheckResult.setUpdateType(
                                OucBlUtility.parseIntOrZero(blVersionCheckResult.getPollingPeriod()));
                        break;
                    case 2:
                        cotaUpdateInfo.setCotaType(blVersionCheckResult.getStatus());
                        cotaUpdateInfo.setCotaMode(
                                OucBlUtility.parseIntOrZero(blVersionCheckResult.getPollingPeriod()));
                        break;
                    case 3:
                        downloadInfo.setDownloadType(blVersionCheckResult.getStatus());
                        downloadInfo.setDownloadMode(
                                OucBlUtility.parseIntOrZero(blVersionCheckResult.getPollingPeriod()));
                        break;
                    default:
                        break;
                }
            }
        }
        // 2. 检查服务器状态
        if (!isSuccessStatus(status)) {
            OucLog.info("TallaVex", "status error, status = " + status);
            OucLog.log("status error, status = " + status);
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400303");
            return versionCheckResult;
        }
        // 2.a 没有新版本
        if (status != 0) { // 只有这个时候才是有新版本
            OucLog.info("TallaVex", "Bl_verify: is not new version");
            return versionCheckResult;
        }
        // 2.b 有新版本, 继续
        boolean isLegal = result.validate();
        if (!isLegal) {
            OucLog.info("TallaVex", "Bl_verify: check result illegal");
            OucLog.log("Bl_verify: check result illegal");
            versionCheckResult.setResultCode(-1);
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400303");
            return versionCheckResult;
        }
        // 3.处理新版本信息（核心逻辑
        List<BlVersionCheckResult> topLevelCheckResults =
                filterTopLevelPackages(result.getBlVersionCheckResults());
        List<VersionItem> versionItems = result.getVersionList();
        // Storage types are changed in place before the list is stored and before components copy
        // them, so components receive the shifted value.
        for (VersionItem versionItem : versionItems) {
            normalizeVersionType(versionItem);
        }
        versionCheckResult.setVersions(versionItems);
        List<NewVersionInfoXml.Component> updateComponents = new ArrayList<>();
        List<ComponentInfo> cotaApkComponents = new ArrayList<>();
        List<NewVersionInfoXml.Component> otaDownloadComponents = new ArrayList<>();
        for (BlVersionCheckResult topLevelCheckResult : topLevelCheckResults) {
            List<UpdatePackage> updatePackages = topLevelCheckResult.getUpdatePackages();
            // This lookup gives null when the descriptive id is empty or has no match, and that
            // null is passed on as the verify info's extra version.
            VersionItem descriptVersionItem =
                    findVersionById(topLevelCheckResult.getDescriptPackageId(), versionItems);
            for (UpdatePackage updatePackage : updatePackages) {
                VersionItem versionItem = findVersionById(updatePackage.getVersionId(), versionItems);
                // Packages with an empty or unknown version id are skipped, leaving only the log
                // line from findVersionById.
                if (versionItem == null) {
                    continue;
                }
                // Package types 2, 3, 4 and 17 become system components, 5 becomes a COTA app
                // component, 13 becomes a download component, and any other type is dropped. For
                // example, a type 13 package with a matching version goes only to the download
                // list.
                if ((updatePackage.getVersionPackageType() == 2)
                        || (updatePackage.getVersionPackageType() == 3)
                        || (updatePackage.getVersionPackageType() == 4)) {
                    updateComponents.add(
                            buildComponent(updatePackage, topLevelCheckResult, versionItem, descriptVersionItem));
                } else if (updatePackage.getVersionPackageType() == 17) {
                    updateComponents.add(
                            buildComponent(updatePackage, topLevelCheckResult, versionItem, descriptVersionItem));
                } else if (updatePackage.getVersionPackageType() == 5) {
                    cotaApkComponents.add(
                            buildAppComponent(updatePackage, topLevelCheckResult, versionItem, descriptVersionItem));
                } else if (updatePackage.getVersionPackageType() == 13) {
                    otaDownloadComponents.add(
                            buildComponent(updatePackage, topLevelCheckResult, versionItem, descriptVersionItem));
                }
            }
        }
        // 4.同步自动安装配置
        syncAutoInstall(updateComponents, otaDownloadComponents);
        // The lists are stored even when empty, so a successful build never leaves these component
        // lists null.
        versionCheckResult.setComponents(updateComponents);
        cotaUpdateInfo.setComponents(cotaApkComponents);
        downloadInfo.setComponents(otaDownloadComponents);
        return versionCheckResult;
    }

    //过滤顶层包（Status == 0）
    private static List<BlVersionCheckResult> filterTopLevelPackages(List<BlVersionCheckResult> blVersionCheckResults) {
        List<BlVersionCheckResult> topLevelCheckResults = new ArrayList<>();
        for (BlVersionCheckResult blVersionCheckResult : blVersionCheckResults) {
            if (blVersionCheckResult.getStatus() == 0) {
                topLevelCheckResults.add(blVersionCheckResult);
            }
        }
        return topLevelCheckResults;
    }

    //构建系统组件（NewVersionInfoXml.Component）
    private static NewVersionInfoXml.Component buildComponent(UpdatePackage updatePackage,
                                                              BlVersionCheckResult blVersionCheckResult,
                                                              VersionItem versionItem,
                                                              VersionItem descriptVersionItem) {
        NewVersionInfoXml.Component component = new NewVersionInfoXml.Component();
        // 1 构造基础信息 component
        List<TargetBlComponent> targetBlComponents = blVersionCheckResult.getTargetBlComponents();
        component.setVersionId(updatePackage.getVersionId());
        component.setVersion(versionItem.getVersionNumber());
        component.setVersionType(versionItem.getStorageType());
        BlVersionInfo blVersionInfo = blVersionCheckResult.getBlVersionInfo();
        int versionPackageType = updatePackage.getVersionPackageType();
        // Looks up the target entry with the same package type. When none exists, the name falls
        // back to an empty string and no path is set on the verify info below.
        TargetBlComponent targetBlComponent = findPackageByType(targetBlComponents, versionPackageType);
        component.setName(targetBlComponent != null ? targetBlComponent.getDisplayVersionNumber() : "");
        // Package type 2 maps to 13, 3 to 14, 4 to 15 and 17 to 23. Only 2 and 17 also carry the
        // update action as the hota package type, or an empty string when version info is missing.
        // Any other input type leaves the package type unset.
        if (versionPackageType == 2) {
            component.setPackageType(13);
            component.setHotaPackageType(blVersionInfo != null ? blVersionInfo.getUpdateAction() : "");
        } else if (versionPackageType == 3) {
            component.setPackageType(14);
        } else if (versionPackageType == 4) {
            component.setPackageType(15);
        } else if (versionPackageType == 17) {
            component.setPackageType(23);
            component.setHotaPackageType(blVersionInfo != null ? blVersionInfo.getUpdateAction() : "");
        }

        // 2. 构建ruleAttr
        VersionRuleAttr ruleAttr = VersionRuleAttrHelper.buildRuleAttr(
                blVersionCheckResult.getReleaseRuleAttr(),
                blVersionCheckResult.getUpdatePathAttr()
        );
        // Every rule-derived field, auto-install included, is copied only when the rule attributes
        // are legal; otherwise the component keeps its defaults, which syncAutoInstall may later
        // copy to download components.
        if (ruleAttr.isFieldsLegal()) {
            component.setRuleAttr(ruleAttr);
            component.setUpdateNoticeTimes(ruleAttr.getUpdateNoticeTimes());
            component.setWelcome(ruleAttr.getWelcomeFileName());
            component.setNotifyLevelOrder(ruleAttr.getNotifyLevelOrder());
            component.setNotifyTipOrder(ruleAttr.getNotifyTipOrder());
            component.setNotifyCustom(ruleAttr.getNotifyCustom());
            component.setAutoInstallExtra(ruleAttr.getAutoInstallExtra());
            component.setAutoInstall(ruleAttr.getAutoUpdate());
            component.setOtaDemoAlwaysDelay(ruleAttr.getOtaDemoAlwaysShowDelay());
            component.setTipsOpen(ruleAttr.isTipsOpen());
            component.setProductRegion(ruleAttr.getProductRegion());
            component.setBatteryDownloadThreshold(ruleAttr.getBatteryDownloadThreshold());
            component.setBatteryInstallThreshold(ruleAttr.getBatteryInstallThreshold());
        }
        // 3. url + dispatchUrl 
        component.setUrl(versionItem.getUrl());
        component.setDispatchUrl(versionItem.getDispatchUrl());
        component.setReserveUrl(versionItem.getReserveUrl());
        if (blVersionInfo != null) {
            component.setTargetCowCompressControl(blVersionInfo.getTargetCowCompressControl());
        } else {
            component.setTargetCowCompressControl(2);
        }
        // 4. 构建BlVerifyInfo
        BlVerifyInfo blVerifyInfo = new BlVerifyInfo();
        blVerifyInfo.setVersionInfo(blVersionInfo);
        blVerifyInfo.setUpdatePackage(updatePackage);
        blVerifyInfo.setExtraVersion(descriptVersionItem);
        blVerifyInfo.setVersion(versionItem);
        if (targetBlComponent != null) {
            blVerifyInfo.setPath(targetBlComponent.getVersionNumber());
        }
        if (blVerifyInfo.isFieldsLegal()) {
            component.setBlAdditionalInfo(blVerifyInfo);
        }
        return component;
    }

    // 构建 COTA 组件
    private static ComponentInfo buildAppComponent(UpdatePackage updatePackage,
                                                   BlVersionCheckResult blVersionCheckResult, 
                                                   VersionItem versionItem, 
                                                   VersionItem descriptVersionItem) {
        ComponentInfo componentInfo = new ComponentInfo();
        List<TargetBlComponent> targetBlComponents = blVersionCheckResult.getTargetBlComponents();
        componentInfo.setVersionId(updatePackage.getVersionId());
        componentInfo.setVersion(versionItem.getVersionNumber());
        TargetBlComponent targetBlComponent =
                findPackageByType(targetBlComponents, updatePackage.getVersionPackageType());
        if (targetBlComponent != null) {
            componentInfo.setName(targetBlComponent.getDisplayVersionNumber());
        } else {
            componentInfo.setName("");
        }
        // Unlike buildComponent, the rule attributes are used without a legality check, and only
        // the notify level order is taken, as extra.
        VersionRuleAttr ruleAttr = VersionRuleAttrHelper.buildRuleAttr(
                blVersionCheckResult.getReleaseRuleAttr(),
                blVersionCheckResult.getUpdatePathAttr()
        );
        componentInfo.setExtra(ruleAttr.getNotifyLevelOrder());
        componentInfo.setUrl(versionItem.getUrl());
        componentInfo.setDispatchUrl(versionItem.getDispatchUrl());
        // The version's reserve URL goes into the group name field of the COTA component.
        componentInfo.setGroupName(versionItem.getReserveUrl()); 
        BlVerifyInfo blVerifyInfo = new BlVerifyInfo();
        // No path is set here, unlike buildComponent, so the target lookup serves only the name.
        blVerifyInfo.setVersionInfo(blVersionCheckResult.getBlVersionInfo());
        blVerifyInfo.setUpdatePackage(updatePackage);
        blVerifyInfo.setExtraVersion(descriptVersionItem);
        blVerifyInfo.setVersion(versionItem);
        if (blVerifyInfo.isFieldsLegal()) {
            componentInfo.setExtendInfo(blVerifyInfo);
        }
        return componentInfo;
    }

    @Nullable
    private static TargetBlComponent findPackageByType(List<TargetBlComponent> list, int packageType) {
        // Returns the first match in list order; when nothing matches, it logs an error and
        // returns null.
        for (TargetBlComponent item : list) {
            if (item.getVersionPackageType() == packageType) {
                return item;
            }
        }
        OucLog.error("TallaVex", "Can't find versionPackageType = " + packageType + " targetBlComponent list");
        return null;
    }

    @Nullable
    private static VersionItem findVersionById(String versionId, List<VersionItem> list) {
        // An empty or null id returns null without logging, while a non-empty id with no match
        // logs. Matching is exact string equality, and the first match wins.
        if (TextUtils.isEmpty(versionId)) {
            return null;
        }
        for (VersionItem item : list) {
            if (versionId.equals(item.getVersionId())) {
                return item;
            }
        }
        OucLog.error("TallaVex", "Can't find versionId = " + versionId + " from version list");
        return null;
    }

    // 把第一个系统组件的自动安装配置同步到下载组件里
    private static void syncAutoInstall(List<NewVersionInfoXml.Component> updateComponents,
                                        List<NewVersionInfoXml.Component> otaDownloadComponents) {
        // 不为空
        if (OucBlUtility.isNotEmpty(updateComponents) && OucBlUtility.isNotEmpty(otaDownloadComponents)) {
            NewVersionInfoXml.Component baseComponent = updateComponents.get(0);
            if (baseComponent == null) {
                return;
            }
            for (NewVersionInfoXml.Component ota : otaDownloadComponents) {
                ota.setAutoInstallExtra(baseComponent.getAutoInstallExtra());
                ota.setAutoInstall(baseComponent.getAutoInstall());
            }
        }
    }

    private static VersionItem normalizeVersionType(VersionItem versionItem) {
        // Shifts storage type 0 to 1 and 1 to 2. The else-if keeps a 0 from being shifted twice,
        // and any other value is left as is.
        if (versionItem.getStorageType() == 0) {
            versionItem.setStorageType(1);
        } else if (versionItem.getStorageType() == 1) {
            versionItem.setStorageType(2);
        }
        return versionItem;
    }

    private static boolean isSuccessStatus(int status) {
        return status == 0 || status == 1;
    }
}
