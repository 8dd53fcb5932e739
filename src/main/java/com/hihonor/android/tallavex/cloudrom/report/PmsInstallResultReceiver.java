/*
 * Handles the broadcast sent when a package-manager scan install finishes, but only for scans this
 * app started. It reloads the package and split lists saved before the upgrade and merges them
 * with the success and failure package lists from the intent into success and failure records. It
 * then shows at most one completion notification, reports an event per record, deletes the scan
 * directories and sets the finish flags. The maps and lists held in fields carry data between
 * these private steps, so processInstallResult must run before the notification and report steps
 * read them.
 */
package com.hihonor.android.tallavex.cloudrom.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.check.model.cloudrom.PkgAndSplitInfo;
import com.hihonor.android.tallavex.cloudrom.utils.CloudRomUtils;
import com.hihonor.android.tallavex.util.ActivityUtils;
import com.hihonor.android.tallavex.util.CursorUtils;
import com.hihonor.android.tallavex.util.IntentUtils;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallHelper;
import com.hihonor.android.tallavex.util.config.AppConfig;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.TallaVexLog;
import com.hihonor.tallavex.mvp.activity.CurrentVersionActivity;
import com.hihonor.ouc.R;

import formatter.TimeFormatter;
import reporter.ReportHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Pms扫描安装结果的接收广播
 *
 */
public class PmsInstallResultReceiver extends BroadcastReceiver {
    private static final String INSTALL_FINISH_ACTION = "com.hihonor.server.action.PILE_APP_INSTALL_FINISH";

    private static final String SUCCESSED_PACKAGES_KEY = "install_successed_packages";

    private static final String FAILED_PACKAGES_KEY = "install_failed_packages";

    private static final int DEFAULT_VALUE = 0;

    /**
     * Last recorded pre-upgrade entry per package name, filled by parseBeforeUpgradeList. It
     * supplies the base version id, the status and the old version code.
     */
    private Map<String, PkgAndSplitInfo> installedInfoMap = new HashMap<>();

    /**
     * Pre-upgrade entries that name a split, grouped by package. A package found here is reported
     * once per split instead of once overall.
     */
    private Map<String, List<PkgAndSplitInfo>> splitInfoMap = new HashMap<>();

    /**
     * Package names from the success extra, minus any that also appear in the failed extra.
     */
    private List<String> successPackages = new ArrayList<>();

    private List<String> failedPackages = new ArrayList<>();

    /**
     * Result records built by the handlers. reportResults sends one event per record, and the
     * notification choice depends on whether these lists are empty.
     */
    private List<PkgAndSplitInfo> successInfos = new ArrayList<>();

    private List<PkgAndSplitInfo> failedInfos = new ArrayList<>();

    private void deleteScanFiles() {
        TallaVexLog.info("CLOUD_OUC", "deletePmsScanningFiles start");
        CursorUtils.deleteFiles("/data/update/cloud_rom/lfapp", false, null);
        CursorUtils.deleteFiles("/data/update/cloud_rom/app_bundle", false, null);
    }

    /**
     * The maps are cleared first so entries from an earlier broadcast are not mixed in. Both
     * stored JSON lists feed the same maps, and both are then blanked, so a later broadcast finds
     * nothing to parse.
     */
    private void loadBeforeUpgradeInfo() {
        installedInfoMap.clear();
        splitInfoMap.clear();
        StringTypeConfigEnum otaBundleInfo = StringTypeConfigEnum.OTA_BUNDLE_APPS_INFO_BEFORE_UPGRADE;
        TallaVexLog.info("CLOUD_OUC", "bundles list is " + otaBundleInfo.readValue());
        parseBeforeUpgradeList(otaBundleInfo.readValue());
        StringTypeConfigEnum otaLfInfo = StringTypeConfigEnum.OTA_LF_APPS_INFO_BEFORE_UPGRADE;
        TallaVexLog.info("CLOUD_OUC", "lfapp list is " + otaLfInfo.readValue());
        parseBeforeUpgradeList(otaLfInfo.readValue());
        otaBundleInfo.writeValue("");
        otaLfInfo.writeValue("");
    }

    /**
     * Returns the installed split names of the package, or an empty list when the package is not
     * found or has no splits, so later contains checks never see null.
     */
    private List<String> getSplitNames(String pkgName) {
        PackageInfo packageInfo = CursorUtils.getPackageInfo(pkgName);
        if (packageInfo != null && packageInfo.splitNames != null) {
            return Arrays.asList(packageInfo.splitNames);
        }
        return new ArrayList<>();
    }

    /**
     * Returns the current installed version code, or 0 when the package is missing. A 0 can never
     * exceed a positive recorded code in handleUpgradedPackages.
     */
    private long getVersionCode(String pkgName) {
        PackageInfo packageInfo = CursorUtils.getPackageInfo(pkgName);
        if (packageInfo != null) {
            return packageInfo.getLongVersionCode();
        }
        return 0L;
    }

    /**
     * True when any of the three fusion settings holds. It is consulted only when choosing the
     * notification for an all-success result.
     */
    private boolean isFusionUpgrade() {
        AppConfig appConfig = TallaVexApplication.getAppConfig();
        return appConfig.isFusionUpdate() || appConfig.getVersionConfig().isFusionVersion()
                || appConfig.isFusionPackageUpdate();
    }

    private boolean isPackageNotFailed(String pkg) {
        return !failedPackages.contains(pkg);
    }

    /**
     * Empty input, or JSON that parses to null, leaves the maps unchanged. For example, entries
     * (p, splitA) and (p, splitB) leave installedInfoMap[p] as the second entry and
     * splitInfoMap[p] as [splitA, splitB]. An entry without a split name only updates
     * installedInfoMap.
     */
    private void parseBeforeUpgradeList(String listInfo) {
        if (TextUtils.isEmpty(listInfo)) {
            return;
        }
        Type type = new com.google.gson.reflect.TypeToken<List<PkgAndSplitInfo>>() {
        }.getType();
        Object list = new JsonHelper().fromJsonWithType(listInfo, type);
        List<PkgAndSplitInfo> pkgInfos = (List<PkgAndSplitInfo>) list;
        if (pkgInfos == null) {
            return;
        }
        for (PkgAndSplitInfo pkgAndSplitInfo : pkgInfos) {
            installedInfoMap.put(pkgAndSplitInfo.getPkgName(), pkgAndSplitInfo);
            if (!TextUtils.isEmpty(pkgAndSplitInfo.getSplitName())) {
                if (splitInfoMap.containsKey(pkgAndSplitInfo.getPkgName())) {
                    splitInfoMap.get(pkgAndSplitInfo.getPkgName()).add(pkgAndSplitInfo);
                } else {
                    List<PkgAndSplitInfo> list2 = new ArrayList<>();
                    list2.add(pkgAndSplitInfo);
                    splitInfoMap.put(pkgAndSplitInfo.getPkgName(), list2);
                }
            }
        }
    }

    /**
     * For example, success "a,b" and failed "b" leave successPackages as [a] and failedPackages as
     * [b], so a package named in both is treated only as failed.
     */
    private void recordResultPackages(String intentSuccessPackages, String intentFailedPackages) {
        if (!TextUtils.isEmpty(intentSuccessPackages)) {
            successPackages.addAll(Arrays.asList(intentSuccessPackages.split(",")));
        }
        if (!TextUtils.isEmpty(intentFailedPackages)) {
            failedPackages.addAll(Arrays.asList(intentFailedPackages.split(",")));
        }
        successPackages = successPackages.stream().filter(pkg -> isPackageNotFailed(pkg)).collect(Collectors.toList());
    }

    /**
     * Rechecks each failed package against its recorded pre-upgrade version code. A package with
     * no record, or with a recorded code of 0, is skipped here; handleUnlistedPackages also
     * ignores failed packages, so it gets no result record at all. If the installed code is now
     * higher, the package counts as upgraded: a split package gets one record per recorded split,
     * failed only when that split is no longer installed, and a plain package gets one success
     * record. Otherwise every record for the package is a failure.
     */
    private void handleUpgradedPackages() {
        for (String pkg : failedPackages) {
            long beforeUpgradeCode = DEFAULT_VALUE;
            if (installedInfoMap.containsKey(pkg)) {
                beforeUpgradeCode = installedInfoMap.get(pkg).getVersionCode();
            }
            if (beforeUpgradeCode == DEFAULT_VALUE) {
                continue;
            }
            long afterUpgradeCode = getVersionCode(pkg);
            if (afterUpgradeCode > beforeUpgradeCode) {
                // For example, recorded code 10, installed code 12, recorded splits [A, B] and
                // installed splits [A] give a success record for A and a failure record for B,
                // both carrying version 12.
                List<PkgAndSplitInfo> pkgAndSplitInfoList = splitInfoMap.get(pkg);
                if (pkgAndSplitInfoList != null) {
                    List<String> splits = getSplitNames(pkg);
                    for (PkgAndSplitInfo pkgAndSplitInfo : pkgAndSplitInfoList) {
                        PkgAndSplitInfo curEntity = new PkgAndSplitInfo();
                        curEntity.setOtaBaseVersionId(pkgAndSplitInfo.getOtaBaseVersionId());
                        curEntity.setPkgName(pkg);
                        curEntity.setFeatureName(pkgAndSplitInfo.getFeatureName());
                        curEntity.setSplitName(pkgAndSplitInfo.getSplitName());
                        curEntity.setVersionCode(afterUpgradeCode);
                        curEntity.setExtType(4);
                        curEntity.setStatus(pkgAndSplitInfo.getStatus());
                        if (splits.contains(pkgAndSplitInfo.getSplitName())) {
                            successInfos.add(curEntity);
                        } else {
                            TallaVexLog.warn("CLOUD_OUC", "splitName:" + pkgAndSplitInfo.getSplitName()
                                    + " is lost");
                            failedInfos.add(curEntity);
                        }
                    }
                } else {
                    PkgAndSplitInfo curEntity = new PkgAndSplitInfo();
                    // This cannot be null: a nonzero pre-upgrade code means containsKey succeeded
                    // above.
                    PkgAndSplitInfo pkgAndSplitInfo = installedInfoMap.get(pkg);
                    curEntity.setOtaBaseVersionId(pkgAndSplitInfo.getOtaBaseVersionId());
                    curEntity.setPkgName(pkg);
                    curEntity.setVersionCode(afterUpgradeCode);
                    curEntity.setExtType(2);
                    curEntity.setStatus(pkgAndSplitInfo.getStatus());
                    successInfos.add(curEntity);
                }
            } else {
                TallaVexLog.info("CLOUD_OUC", "package:" + pkg + " upgrade fail");
                addResultInfo(pkg, false);
            }
        }
    }

    /**
     * Builds result records from the pre-upgrade data, using the currently installed version code
     * (0 if absent). A split package gets one record per recorded split with ext type 4. Any other
     * package gets a single record with ext type 2, whose base version id and status stay unset
     * when the package was never recorded.
     */
    private void addResultInfo(String pkgName, boolean isSuccess) {
        List<PkgAndSplitInfo> pkgAndSplitInfoList = splitInfoMap.get(pkgName);
        if (pkgAndSplitInfoList != null) {
            for (PkgAndSplitInfo pkgAndSplitInfo : pkgAndSplitInfoList) {
                PkgAndSplitInfo curEntity = new PkgAndSplitInfo();
                curEntity.setOtaBaseVersionId(pkgAndSplitInfo.getOtaBaseVersionId());
                curEntity.setPkgName(pkgName);
                curEntity.setFeatureName(pkgAndSplitInfo.getFeatureName());
                curEntity.setSplitName(pkgAndSplitInfo.getSplitName());
                curEntity.setVersionCode(getVersionCode(pkgName));
                curEntity.setExtType(4);
                curEntity.setStatus(pkgAndSplitInfo.getStatus());
                if (isSuccess) {
                    successInfos.add(curEntity);
                } else {
                    failedInfos.add(curEntity);
                }
            }
        } else {
            PkgAndSplitInfo curEntity = new PkgAndSplitInfo();
            if (installedInfoMap.containsKey(pkgName)) {
                PkgAndSplitInfo info = installedInfoMap.get(pkgName);
                curEntity.setOtaBaseVersionId(info.getOtaBaseVersionId());
                curEntity.setStatus(info.getStatus());
            }
            curEntity.setPkgName(pkgName);
            curEntity.setVersionCode(getVersionCode(pkgName));
            curEntity.setExtType(2);
            if (isSuccess) {
                successInfos.add(curEntity);
            } else {
                failedInfos.add(curEntity);
            }
        }
    }

    /**
     * Any package recorded before the upgrade but named in neither intent extra is counted as
     * failed.
     */
    private void handleUnlistedPackages() {
        for (Map.Entry<String, PkgAndSplitInfo> entry : installedInfoMap.entrySet()) {
            String pkgName = entry.getKey();
            if (!successPackages.contains(pkgName) && !failedPackages.contains(pkgName)) {
                addResultInfo(pkgName, false);
            }
        }
    }

    /**
     * The order matters: both lists must be split and filtered before the handlers run, and
     * handleUnlistedPackages relies on both lists to skip packages already handled.
     */
    private void processInstallResult(String successArray, String failedArray) {
        recordResultPackages(successArray, failedArray);
        handleSuccessPackages();
        handleUpgradedPackages();
        handleUnlistedPackages();
    }

    private void handleSuccessPackages() {
        for (String pkg : successPackages) {
            addResultInfo(pkg, true);
        }
    }

    /**
     * Sends event 307 for each success record and event 308 for failure records. Each event is
     * tagged with the ext type, the split name and the package name, suffixed with an underscore
     * and the feature name when one exists; for example, package p with feature f is reported as
     * p_f.
     */
    private void reportResults(String resultCode) {
        if (successInfos.isEmpty() && failedInfos.isEmpty()) {
            //列表为空不进行解析上报
            return;
        }
        // These are read once, so every event in this batch carries the same base version id and
        // local version name.
        String baseVersionId = TallaVexApplication.getAppConfig().getVersionConfig().getBaseVersionId();
        String localVersionNum = CursorUtils.getVersionName("com.hihonor.ouc");
        for (PkgAndSplitInfo pkgAndSplitInfo : successInfos) {
            String pkg;
            String featureName = pkgAndSplitInfo.getFeatureName();
            int extType = pkgAndSplitInfo.getExtType();
            if (TextUtils.isEmpty(featureName)) {
                pkg = pkgAndSplitInfo.getPkgName();
            } else {
                pkg = pkgAndSplitInfo.getPkgName() + "_" + pkgAndSplitInfo.getFeatureName();
            }
            CursorUtils.reportEvent(307, baseVersionId, pkgAndSplitInfo.getOtaBaseVersionId(),
                    localVersionNum, resultCode, 13,
                    ReportHelper.buildReportExtra(extType, pkg, pkgAndSplitInfo.getSplitName()));
        }
        for (PkgAndSplitInfo pkgAndSplitInfo : failedInfos) {
            String pkg;
            if (pkgAndSplitInfo.getStatus() != 71
                    && pkgAndSplitInfo.getStatus() != 61) {
                //仅上报状态为71或61的失败记录
                continue;
            }
            String featureName = pkgAndSplitInfo.getFeatureName();
            int extType = pkgAndSplitInfo.getExtType();
            if (TextUtils.isEmpty(featureName)) {
                pkg = pkgAndSplitInfo.getPkgName();
            } else {
                pkg = pkgAndSplitInfo.getPkgName() + "_" + pkgAndSplitInfo.getFeatureName();
            }
            CursorUtils.reportEvent(308, baseVersionId, pkgAndSplitInfo.getOtaBaseVersionId(),
                    localVersionNum, resultCode, 13,
                    ReportHelper.buildReportExtra(extType, pkg, pkgAndSplitInfo.getSplitName()));
        }
    }

    /**
     * Shows at most one completion notification per upgrade, setting the shown flag whenever it
     * posts one. With no failures: a successful non-PMS result on a fusion upgrade gets the fusion
     * notice, while any other reported non-PMS result gets the generic success notice.
     * With failures, nothing is shown until the non-PMS result is reported.
     */
    private void showUpgradeNotification(Context context, boolean isUpgradeNotificationShow,
            boolean isResultReportExceptPmsFlag, boolean isUpgradeResultExceptPmsFlag) {
        if (isUpgradeNotificationShow) {
            // 升级完成提醒已显示则不再显示
            return;
        }
        if (failedInfos.isEmpty()) {
            // 所有应用均安装成功
            if (isUpgradeResultExceptPmsFlag && isFusionUpgrade()) {
                // This stays empty when the really-fusion flag is set; otherwise it holds the
                // formatted date of the last current-version submission.
                String lastSubmitYmd = "";
                boolean isReallyFusion = BooleanTypeConfigEnum.REALLY_FUSION_PACKAGE_FLAG.readValue();
                if (!isReallyFusion) {
                    long lastSubmitCurrentVersionTime = CursorUtils.getLastSubmitCurrentVersionTime();
                    lastSubmitYmd = TimeFormatter.formatDate(lastSubmitCurrentVersionTime);
                }
                CursorUtils.showNotification(R.drawable.icsvg_hnoobe_cloud_activate_device,
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.fusion_update_success), lastSubmitYmd, context,
                        CurrentVersionActivity.class);
                BooleanTypeConfigEnum.CHECK_UPGRADE_NOTIFICATION_SHOW_FLAG.writeValue(true);
            } else if (isResultReportExceptPmsFlag) {
                ActivityUtils.showUpgradeSuccessNotification(TallaVexApplication.getContext());
                BooleanTypeConfigEnum.CHECK_UPGRADE_NOTIFICATION_SHOW_FLAG.writeValue(true);
            } else {
                TallaVexLog.debug("CLOUD_OUC", "No need to notification or other modules are not finish");
            }
        } else {
            // 存在至少一个应用安装失败
            if (isResultReportExceptPmsFlag) {
                // When some records failed, the success notice is still chosen if the non-PMS
                // result succeeded or at least one record succeeded. The fail notice is shown only
                // when neither holds.
                if (isUpgradeResultExceptPmsFlag || !successInfos.isEmpty()) {
                    ActivityUtils.showUpgradeSuccessNotification(TallaVexApplication.getContext());
                } else {
                    ActivityUtils.showUpgradeFailNotification(TallaVexApplication.getContext());
                }
                BooleanTypeConfigEnum.CHECK_UPGRADE_NOTIFICATION_SHOW_FLAG.writeValue(true);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            TallaVexLog.info("CLOUD_OUC", "intent or action is null.");
            return;
        }
        // Other actions are ignored. The install-finish action is processed only when the scanning
        // flag was set by this app.
        if (TextUtils.equals(INSTALL_FINISH_ACTION, intent.getAction())) {
            if (!BooleanTypeConfigEnum.PMS_SCANNING_BY_TALLAVEX.readValue()) {
                // 非OUC触发的PMS扫描
                return;
            }
            // pms安装完成后，广播中获取到安装的结果
            loadBeforeUpgradeInfo();
            // Both extras are comma-separated package lists; an empty or missing extra adds no
            // packages.
            String packages = IntentUtils.getStringExtra(intent, SUCCESSED_PACKAGES_KEY);
            TallaVexLog.debug("CLOUD_OUC", "receive getStringExtra of success is : " + packages);
            String failedPackages = IntentUtils.getStringExtra(intent, FAILED_PACKAGES_KEY);
            TallaVexLog.debug("CLOUD_OUC", "receive getStringExtra of fail is : " + failedPackages);
            processInstallResult(packages, failedPackages);

            // The result code starts with 89 when no record failed and 90 otherwise, followed by a
            // comma and the auto-install codes; for example "89," plus those codes.
            StringBuilder resultCodeBuilder = new StringBuilder();
            // The three flags are read before showUpgradeNotification can set the shown flag. So
            // the fusion reset below fires only when a notification was already shown by an
            // earlier broadcast.
            boolean isUpgradeNotificationShow = BooleanTypeConfigEnum.CHECK_UPGRADE_NOTIFICATION_SHOW_FLAG.readValue();
            boolean isResultReportExceptPmsFlag = BooleanTypeConfigEnum.RESULT_REPORT_EXCEPT_PMS_FLAG.readValue();
            boolean isUpgradeResultExceptPmsFlag = BooleanTypeConfigEnum.UPGRADE_RESULT_EXCEPT_PMS_FLAG.readValue();
            if (failedInfos.isEmpty()) {
                // 所有应用都安装成功
                TallaVexLog.info("CLOUD_OUC", "Pms scanning install success");
                BooleanTypeConfigEnum.PMS_SCANNING_UPGRADE_RESULT_FLAG.writeValue(true);
                resultCodeBuilder.append("89").append(",");
            } else {
                // 存在安装应用失败
                TallaVexLog.info("CLOUD_OUC", "Pms scanning install failed");
                BooleanTypeConfigEnum.PMS_SCANNING_UPGRADE_RESULT_FLAG.writeValue(false);
                resultCodeBuilder.append("90").append(",");
            }
            showUpgradeNotification(context, isUpgradeNotificationShow, isResultReportExceptPmsFlag,
                    isUpgradeResultExceptPmsFlag);
            reportResults(resultCodeBuilder.toString() + AutoInstallHelper.getResultCodes());
            if (isUpgradeNotificationShow && TallaVexApplication.getAppConfig().isFusionUpdate()) {
                TallaVexApplication.getAppConfig().setFusionUpdate(false);
            }
            deleteScanFiles();
            BooleanTypeConfigEnum.PMS_SCANNING_FINISH_FLAG.writeValue(true);
            CloudRomUtils.setPmsScanningFinish(true);
        }
    }
}
