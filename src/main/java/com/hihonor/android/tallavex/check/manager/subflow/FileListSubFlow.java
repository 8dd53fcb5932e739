/*
 * Runs an enterprise check as a chain of asynchronous steps, each started by a requester or
 * fetcher that is handed a SubFlowHandler wrapping this object so replies can come back to the
 * callbacks here. start asks for an enterprise ID, and onMessage ends that branch.
 * onNormalCheckComplete takes a NewVersionInfoXml and downloads each component's file list.
 * onFileListComplete turns those lists into the components field and may fetch a statement file
 * (onPrepared) before the changelog pull (onChangeLogComplete). Each failure branch calls
 * sendCheckResult with null, and the result stored in checkResult is sent only after a good
 * changelog; checkInfo, inherited, is read and written throughout.
 */
package com.hihonor.android.tallavex.check.manager.subflow;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.check.manager.request.EnterpriseIdRequester;
import com.hihonor.android.tallavex.check.manager.request.EnterpriseStatementRequester;
import com.hihonor.android.tallavex.check.manager.request.FileListRequester;
import com.hihonor.android.tallavex.check.model.checkinfo.BaseRequest;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.checkinfo.EnterpriseRequest;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.EnterpriseResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.CheckTaskInfo;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.enterprise.xml.StatementXml;
import com.hihonor.android.tallavex.protocol.XmlManager.FileList;
import com.hihonor.android.tallavex.protocol.XmlManager.FileList.FileEntry;
import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml;
import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.searchmodule.changelog.ChangelogFetcher;
import app.update.changelog.ChangelogRequestBuilder;
import app.update.model4.EnterpriseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class FileListSubFlow extends CheckSubflowBase {
    /**
     * Built components, filled by isComponentsBuilt; needShowStatement reads the last entry, while
     * the found-time logic and the changelog pull read the first.
     */
    protected List<NewVersionInfoXml.Component> components = new ArrayList<>(32);

    /**
     * Used both to build URLs and as the regex for split in getEnterpriseStatementUrl; it has no
     * regex metacharacters, so it matches literally.
     */
    private static final String fullDir = "full/";

    /**
     * Holds the full result once components are built; it leaves this class only when the
     * changelog pull succeeds.
     */
    private CheckResult checkResult;

    /**
     * Created in start and later passed to reportCheckError in onMessage.
     */
    private BaseRequest checkInfo2;

    /**
     * One task per component, appended in pullFileList.
     */
    private List<CheckTaskInfo> downloadTasks = new ArrayList<>();

    private CheckFlow.CheckFlowHandler handler;

    private SubFlowHandler listener;

    /**
     * Mode name plus "_Ecota", e.g. mode name "X" gives "X_Ecota"; passed to every requester.
     */
    private String checkModeKey;

    /**
     * Stays true until onMessage sets it from the status code in arg1.
     */
    private boolean enterpriseIdOk = true;

    /**
     * Replaced as a whole in onFileListComplete by the cast reply.
     */
    private HashMap<String, CheckTaskInfo> fileListTasks = new HashMap<>();

    /**
     * Keyed by component version ID, as the lookup in isComponentsBuilt shows; replaced by
     * isFileListsBuilt.
     */
    private Map<String, FileList> fileListXmlMap = new HashMap<>();

    /**
     * Never changed here; passed to reportCheckError and buildFileLists.
     */
    private int retryTimes = 6;

    private String enterpriseId = null;

    private int resultType;

    private NewVersionInfoXml newVersionInfo = null;

    public FileListSubFlow(int checkResultType, @NonNull DependCheckInfo checkInfo, @NonNull CheckFlow.CheckFlowHandler handler) {
        this.resultType = checkResultType;
        this.checkInfo = checkInfo;
        this.handler = handler;
        this.listener = new SubFlowHandler(this);
        this.checkModeKey = checkInfo.getCheckMode().getName() + "_Ecota";
    }

    @Override
    public void start() {
        // 私定制ID模式下设置需要重试
        if (checkInfo.getCheckMode().getMode() == CheckConstants.Mode.ENTERPRISEID) {
            // The retry flag is set before the request starts so the requester sees it.
            checkInfo.setNeedRetry(true);
        }
        checkInfo2 = new EnterpriseRequest(checkInfo);
        new EnterpriseIdRequester().start(listener, checkInfo2, checkModeKey);
    }

    @Override
    public void onMessage(Message msg) {
        OucLog.debug("E_OUC", "onEnterpriseIdComplete");
        // A String reply counts as a finished ID download even when arg1 is not 200; that only
        // sets enterpriseIdOk to false.
        if (msg.obj instanceof String) {
            // 下载私定制文件成功
            UpgradeCheckUtils.reportCheckError(retryTimes, checkInfo2, msg.arg1);
            enterpriseIdOk = msg.arg1 == 200;
            enterpriseId = (String) msg.obj;
            if (checkInfo.getCheckMode().getMode() == CheckConstants.Mode.ENTERPRISEID) {
                // 只有私定制ID模式时才显示私定制
                sendEnterpriseResult();
            } else {
                OucLog.debug("E_OUC", "onEnterpriseIdComplete other mode");
                sendCheckResult(null);
            }
        } else {
            // 私定制文件下载失败，通知检测完成
            UpgradeCheckUtils.reportCheckError(retryTimes, checkInfo2, -1);
            sendCheckResult(null);
        }
    }

    /**
     * Marks the result as ID-only and wraps whatever components currently holds along with the
     * fetched ID and the failure count from checkInfo.
     */
    private void sendEnterpriseResult() {
        EnterpriseResult enterpriseResult = new EnterpriseResult(components);
        enterpriseResult.setEnterpriseId(enterpriseId);
        enterpriseResult.setEnterpriseIdObtained(enterpriseIdOk);
        enterpriseResult.setIdOnlyMode(true);
        enterpriseResult.setEnterpriseCheckFailedTimes(checkInfo.getEnterpriseIdFailedTimes());
        checkResult = new CheckResult(resultType, false, enterpriseResult);
        sendCheckResult(checkResult);
    }

    @Override
    public void onNormalCheckComplete(Object object) {
        // A null object also fails instanceof, so it takes this branch.
        if (!(object instanceof NewVersionInfoXml)) {
            OucLog.error("HOTA_OUC", "onNormalCheckComplete obj is null");
            sendCheckResult(null);
            return;
        }
        newVersionInfo = (NewVersionInfoXml) object;
        EnterpriseInfo enterpriseInfo = newVersionInfo.getEnterpriseInfo();
        // The stored ID and expiry are overwritten only when the server sends a non-empty ID;
        // otherwise earlier checkInfo values stay.
        if (enterpriseInfo != null && !TextUtils.isEmpty(enterpriseInfo.getEnterpriseId())) {
            checkInfo.setEnterpriseId(enterpriseInfo.getEnterpriseId());
            checkInfo.setEnterpriseExpireTime(String.valueOf(enterpriseInfo.getExpireTime()));
        }
        pullFileList();
    }

    private void pullFileList() {
        // Without components there is nothing to download, so the flow ends with an empty result.
        if (newVersionInfo.getComponentList() == null || newVersionInfo.getComponentList().isEmpty()) {
            OucLog.error("HOTA_OUC", "dealNewVersionAvailable ComponentList is null");
            sendCheckResult(null);
            return;
        }

        OucLog.info("E_OUC", "start to pull fileList");
        for (Component component : newVersionInfo.getComponentList()) {
            // No separator is added, so a component URL "base/" gives "base/full/filelist.xml".
            downloadTasks.add(new CheckTaskInfo(component.getVersionId(),
                    component.getUrl() + fullDir + "filelist.xml",
                    UpgradeCheckUtils.isVersionType2(component), checkInfo));
        }

        new FileListRequester().start(listener, downloadTasks, checkModeKey);
    }

    @Override
    public void onFileListComplete(Object object) {
        OucLog.debug("E_OUC", "onFileListComplete");
        fileListTasks = UpgradeCheckUtils.castFileListInfo(object);
        if (fileListTasks.isEmpty()) {
            sendCheckResult(null);
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400301");
            return;
        }

        // Order matters: isFileListsBuilt fills fileListXmlMap, which isComponentsBuilt reads, and
        // the short-circuit skips building components when no file list was parsed.
        if (!isFileListsBuilt() || !isComponentsBuilt()) {
            this.sendCheckResult(null);
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400307");
            return;
        }

        EnterpriseResult enterpriseResult = new EnterpriseResult(components);
        enterpriseResult.setEnterpriseId(checkInfo.getEnterpriseId());
        enterpriseResult.setEnterpriseExpiredTime(checkInfo.getEnterpriseExpireTime());
        enterpriseResult.setEnterpriseStatementVersion(checkInfo.getEnterpriseStatementVersion());
        enterpriseResult.setEnterpriseFoundTime(checkInfo.getEnterpriseFoundTime());
        // 私定制数据先保存到checkResult
        checkResult = new CheckResult(resultType, true, enterpriseResult);
        // The first component alone decides the found-time age and the package type.
        NewVersionInfoXml.Component component = components.get(0);

        // 记录后台包是否超出7天及包类型
        checkInfo.setEnterpriseFoundOver7Days(isFoundOverSevenDays(component.getVersionId()));
        checkInfo.setEnterpriseFoundPackageType(component.getExtraInfo().getEnterprisePackageType());

        // When no blocking applies, the built checkResult is dropped and an empty result is sent
        // instead.
        if (!shouldBlockOtherChecks()) {
            sendCheckResult(null);
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400311");
            return;
        }

        // With no statement to show, the flow goes straight to the changelog, skipping onPrepared.
        if (!needShowStatement()) {
            startPullChangeLog();
            return;
        }

        // 下载申明文件
        String enterpriseStatementUrl = getEnterpriseStatementUrl(component);
        boolean isVersionType2 = UpgradeCheckUtils.isVersionType2(component);
        new EnterpriseStatementRequester().start(listener, enterpriseStatementUrl, isVersionType2, checkInfo,
                checkModeKey);
    }

    /**
     * Prefers the part of the download URL before the first "full/", e.g. "a/full/b.zip" splits to
     * "a/" and gives "a/full/enterprise_statement.xml". "full/" alone splits to an empty array, so
     * the result stays "". With neither URL set, "" is passed to the requester.
     */
    private String getEnterpriseStatementUrl(Component component) {
        String enterpriseStatementUrl = "";
        if (component.getDownloadUrl() != null) {
            String[] tempUrl = component.getDownloadUrl().split(fullDir);
            if (tempUrl.length > 0) {
                enterpriseStatementUrl = tempUrl[0] + fullDir + "enterprise_statement.xml";
            }
        } else if (component.getUrl() != null) {
            enterpriseStatementUrl = component.getUrl() + fullDir + "enterprise_statement.xml";
        } else {
            OucLog.debug("E_OUC", "getEnterpriseStatementDownloadUri");
        }
        return enterpriseStatementUrl;
    }

    /**
     * Uses the last component's remote version. For example, local 2 and remote 3 force showing,
     * while a remote version of -1 or one equal to local leaves the stored need-show flag to
     * decide.
     */
    private boolean needShowStatement() {
        if (components == null || components.isEmpty()) {
            return false;
        }
        NewVersionInfoXml.Component component = components.get(components.size() - 1);
        // 当前本地存储的申明文件版本号
        int localStatementVersion = checkInfo.getEnterpriseStatementVersion();
        // 服务器推送的申明文件版本号
        int remoteStatementVersion = component.getExtraInfo().getEnterpriseStatementVersion();
        boolean isNeedShow = checkInfo.isEnterpriseStatementNeedShow();
        // 若申明文件版本不一致则需要显示
        if (remoteStatementVersion != -1 && remoteStatementVersion != localStatementVersion) {
            OucLog.info("E_OUC", "statement has new version");
            isNeedShow = true;
        }
        return isNeedShow;
    }

    @Override
    public void onPrepared(Object object) {
        OucLog.debug("E_OUC", "onStatementComplete");
        // Only the type of the parsed statement is checked; its contents are not used here.
        if (!(object instanceof StatementXml)) {
            sendCheckResult(null);
            UpgradeCheckUtils.postBizReport(4003, "", -1, "400308");
            return;
        }
        startPullChangeLog();
    }

    private void startPullChangeLog() {
        OucLog.info("HOTA_OUC", "startPullChangeLog");
        if (!IoUtils.isNotEmpty(components)) {
            OucLog.warn("HOTA_OUC", "startPullChangeLog componentList is null");
            sendCheckResult(null);
            return;
        }
        NewVersionInfoXml.Component component = components.get(0);
        if (component == null) {
            OucLog.warn("HOTA_OUC", "startPullChangeLog component is null");
            sendCheckResult(null);
            return;
        }
        String url = component.getUrl();
        // The changelog directory is chosen per version ID, so each version has its own.
        String changeLogDir = SpaceUtils.getChangeLogDir(component.getVersionId());

        // 异步获取changelog
        ChangelogFetcher.fetchForHandler(ChangelogRequestBuilder.getInstance()
                .buildRequest(component, changeLogDir, url, component.getVersion()), listener);
    }

    /**
     * 异步获取changelog完毕
     *
     * @param object changelog获取结果
     */
    @Override
    void onChangeLogComplete(Object object) {
        OucLog.info("HOTA_OUC", "onChangeLogComplete");
        List<ChangeLogDetail> detail = IoUtils.castList(object, ChangeLogDetail.class);
        // Success needs a non-empty list whose first entry is non-null; only then is the stored
        // checkResult sent.
        if (IoUtils.isNotEmpty(detail) && detail.get(0) != null) {
            sendCheckResult(checkResult);
        } else {
            OucLog.warn("TallaVex", "onChangeLogComplete PULL_CHANGE_LOG_FAILED");
            UpgradeCheckUtils.postBizReport(4004, "", -1, "400320");
            SpaceUtils.handleChangeLogPullFailed(16);
            sendCheckResult(null);
        }
    }

    /**
     * A null argument becomes a result with no components that still carries the enterprise ID
     * stored in checkInfo. Every outcome is posted to the CheckFlowHandler as message 3 with the
     * result in obj.
     */
    private void sendCheckResult(CheckResult result) {
        OucLog.debug("E_OUC", "sendCheckResult");
        CheckResult ret = result;
        if (ret == null) {
            // 空的私定制检测结果
            ArrayList<Component> dummy = new ArrayList<>();
            EnterpriseResult enterpriseResult = new EnterpriseResult(dummy);
            enterpriseResult.setEnterpriseId(checkInfo.getEnterpriseId());
            ret = new CheckResult(resultType, false, enterpriseResult);
        }
        Message msg = handler.obtainMessage(3);
        msg.obj = ret;
        handler.sendMessage(msg);
    }

    /**
     * 判断私定制包是否屏蔽其他检查
     *
     * @return 是否屏蔽其他检查
     */
    private boolean shouldBlockOtherChecks() {
        // Type 1 always blocks, types 2 and 3 block only while isEnterpriseFoundOver7Days is
        // false, and any other type never blocks.
        int packageType = checkInfo.getEnterpriseFoundPackageType();
        switch (packageType) {
            case 1:
                OucLog.debug("E_OUC", "always block other check");
                return true;
            case 2:
            case 3:
                if (!checkInfo.isEnterpriseFoundOver7Days()) {
                    OucLog.debug("E_OUC", "block in 7 days");
                    return true;
                } else {
                    OucLog.debug("E_OUC", "over 7 days, do not block other check. PackageType = "
                            + checkInfo.getEnterpriseFoundPackageType());
                    OucLog.trace("over 7 days, do not block other check. PackageType = "
                            + checkInfo.getEnterpriseFoundPackageType());
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Stops at the first component that has no version ID, no parsed list, no entries, or cannot
     * be built. Components built before that stay in the list, and each one added is tagged with
     * package type 16.
     */
    private boolean isComponentsBuilt() {
        if (!UpgradeCheckUtils.isValidData(newVersionInfo.getComponentList(), fileListXmlMap)) {
            return false;
        }
        OucLog.debug("E_OUC", "isBuildComponentsSuccess components size is " + newVersionInfo.getComponentList().size());
        for (NewVersionInfoXml.Component component : newVersionInfo.getComponentList()) {
            if (component == null || component.getVersionId() == null) {
                OucLog.debug("E_OUC", "isBuildComponentsSuccess version id is null, return false.");
                return false;
            }
            // The lookup by version ID fails for any component whose file list was not parsed into
            // the map.
            FileList fileListXml = fileListXmlMap.get(component.getVersionId());
            if (fileListXml == null) {
                OucLog.debug("E_OUC", "isBuildComponentsSuccess fileListXml is null, return false.");
                return false;
            }
            List<FileEntry> files = fileListXml.getEntries();
            if (files == null || files.isEmpty()) {
                OucLog.debug("E_OUC", "isBuildComponentsSuccess files is null or empty, return false.");
                return false;
            }
            NewVersionInfoXml.Component builtComponent = UpgradeCheckUtils.buildComponent(component, fileListXml,
                    checkInfo);
            if (builtComponent == null) {
                return false;
            }
            // 标识私定制检查
            builtComponent.setPackageType(16);
            components.add(builtComponent);
        }
        OucLog.debug("E_OUC", "isBuildComponentsSuccess new version size is " + components.size());
        return !components.isEmpty();
    }

    /**
     * Parses the downloaded tasks for every component and succeeds if at least one file list came
     * out.
     */
    private boolean isFileListsBuilt() {
        OucLog.debug("E_OUC", "isBuildFileListsSuccess");
        OucLog.trace("EnterpriseCheck:CheckUtils.buildFileLists");
        fileListXmlMap = UpgradeCheckUtils.buildFileLists(retryTimes, newVersionInfo.getComponentList(), fileListTasks);
        return !fileListXmlMap.isEmpty();
    }

    /**
     * A found time of 0 means unknown and never counts as old. Otherwise the elapsed milliseconds
     * must exceed expireTime, so a clock set earlier than the stored time gives a negative
     * difference and false.
     */
    private boolean isFoundOverSevenDays(String versionId) {
        long updatePackageFoundTime = readEnterpriseFoundTime(versionId);
        if (updatePackageFoundTime == 0) {
            // 未记录到其时间或获取时间失败
            return false;
        }
        final long expireTime = 604860000L;
        long timeDiff = System.currentTimeMillis() - updatePackageFoundTime;
        return timeDiff > expireTime;
    }

    /**
     * 读取后台包的发现时间
     *
     * @return 首次发现最新包的时间。获取失败返回0
     */
    private long readEnterpriseFoundTime(String rspVersionId) {
        long foundTime = 0;
        OucLog.debug("E_OUC", "readEnterpriseFoundTime: versionId = " + rspVersionId);
        if (TextUtils.isEmpty(rspVersionId)) {
            OucLog.error("E_OUC", "readEnterpriseFoundTime: versionId is empty!");
            return foundTime;
        }

        String value = checkInfo.getEnterpriseFoundTime();
        if (TextUtils.isEmpty(value)) {
            OucLog.error("E_OUC", "readEnterpriseFoundTime: value is empty!");
            return foundTime;
        }

        try {
            String[] enterpriseValues = value.split(",");
            if (enterpriseValues.length > 1 && rspVersionId.equals(enterpriseValues[0])) {
                foundTime = Long.parseLong(enterpriseValues[1]);
            }
        } catch (PatternSyntaxException | NumberFormatException e) {
            OucLog.error("E_OUC", "readEnterpriseFoundTime error : " + e.getMessage());
        }

        return foundTime;
    }
}
