/*
 * Turns a component and an error code into a LordeBexInfo and queues it through LordeBexMonitor.
 * The two public methods differ only in event type: 1301 for general errors and 1302 for install
 * failures. Both do nothing when the component is null.
 */
package com.hihonor.dataupdate.para.report;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.utils.SystemInfoUtils;

/**
 * ParaEventReporter
 *
 */
public class ParaEventReporter {
    /**
     * 上报安装公共异常错误事件
     *
     * @param newVersionComponent newVersionComponent
     * @param errorCode errorCode
     * @param errorInfo errorInfo
     */
    public static void reportInstallError(NewVersionComponent newVersionComponent, String errorCode, String errorInfo) {
        if (newVersionComponent == null) {
            return;
        }
        LordeBexMonitor.LordeBexInfo lordeBexInfo = buildReport(newVersionComponent,
                LordeBexMonitor.EventIds.EVENT_ID_1301, errorCode, errorInfo);
        LordeBexMonitor.report(lordeBexInfo);
    }

    /**
     * 上报安装失败事件
     *
     * @param newVersionComponent newVersionComponent
     * @param errorCode errorCode
     * @param errorInfo errorInfo
     */
    public static void reportInstallFailure(NewVersionComponent newVersionComponent, String errorCode, String errorInfo) {
        if (newVersionComponent == null) {
            return;
        }
        LordeBexMonitor.LordeBexInfo lordeBexInfo = buildReport(newVersionComponent,
                LordeBexMonitor.EventIds.EVENT_ID_1302, errorCode, errorInfo);
        LordeBexMonitor.report(lordeBexInfo);
    }

    /**
     * Maps type to paraType, currentVersion to deviceParaVersion, versionNumber to newParaVersion
     * and errorCode to reason. The apk version is the app's version name for a fixed package, or
     * an empty string when the lookup finds none.
     */
    private static LordeBexMonitor.LordeBexInfo buildReport(NewVersionComponent newVersionComponent, int errorType, String errorCode,
                                                              String errorInfo) {
        LordeBexMonitor.LordeBexInfo paraInfo = new LordeBexMonitor.LordeBexInfo();
        paraInfo.setParaType(newVersionComponent.getType());
        paraInfo.setSubType(newVersionComponent.getSubType());
        paraInfo.setCompatibleVersion(newVersionComponent.getCompatibleVersion());
        paraInfo.setDeviceParaVersion(newVersionComponent.getCurrentVersion());
        paraInfo.setNewParaVersion(newVersionComponent.getVersionNumber());
        paraInfo.setErrorType(errorType);
        paraInfo.setReason(errorCode);
        paraInfo.setErrorInfo(errorInfo);
        String apkVersion = SystemInfoUtils.getAppVersionName("com.hihonor.ouc").orElse("");
        paraInfo.setApkVersion(apkVersion);
        return paraInfo;
    }
}
