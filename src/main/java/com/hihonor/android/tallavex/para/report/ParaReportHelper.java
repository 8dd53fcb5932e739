/*
 * Forwards parameter failures to two monitors. The check-error path passes its codes straight into
 * a CheckErrorMonitor tagged "paramCheck" and reports it asynchronously. The two component paths
 * copy the item's registration details and the candidate version into a LordeBexInfo and report
 * that. Those two differ in how they find the component and in the numeric error type they set,
 * 1301 or 1302.
 */
package com.hihonor.android.tallavex.para.report;

import android.text.TextUtils;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.util.CommonUtils;

import com.hihonor.dataupdate.para.report.LordeBexMonitor;
import com.hihonor.basemodule.report.monitor.CheckErrorMonitor;

public class ParaReportHelper {

    private ParaReportHelper() {
    }

    /**
     * 上报参数校验模块的错误码
     *
     * @param errCode         升级引擎回调错误码
     * @param errCodeDetail   具体错误码
     * @param updateEngineRes 升级引擎返回信息
     */
    public static void reportParamCheckError(int errCode, int errCodeDetail, String updateEngineRes) {
        // The second constructor argument is passed as an empty string.
        CheckErrorMonitor checkErrorReport = new CheckErrorMonitor(errCode, "", errCodeDetail, updateEngineRes,
                "paramCheck");
        checkErrorReport.reportAsync();
    }

    /**
     * Sends nothing for a null component or for one with no registration entry. The registration
     * supplies type, subtype, compatible version and the version on the device; the component
     * supplies the new version number. The errorType argument is stored as the reason, and the
     * reason argument as the error info.
     */
    public static void reportComponentError(ParaComponent fileInfo, String errorType, String reason) {
        if (fileInfo == null) {
            return;
        }
        String itemId = fileInfo.getItemId();
        ParaRegisterManager paraRegisterManager = ParaRegisterManager.getInstance();
        ParaRegisterInfo registerInfo = paraRegisterManager.getRegisterInfo(itemId);
        if (registerInfo == null) {
            return;
        }

        LordeBexMonitor.LordeBexInfo errorInfo = new LordeBexMonitor.LordeBexInfo();
        errorInfo.setParaType(registerInfo.getType());
        errorInfo.setSubType(registerInfo.getSubtype());
        errorInfo.setCompatibleVersion(registerInfo.getCompatibleVersion());
        errorInfo.setDeviceParaVersion(registerInfo.getVersion());
        errorInfo.setNewParaVersion(fileInfo.getVersionNumber());
        errorInfo.setErrorType(1301);
        errorInfo.setReason(errorType);
        errorInfo.setErrorInfo(reason);
        // The APK version is the version name CommonUtils reads for the fixed package name given
        // here.
        String appVersion = CommonUtils.getAppVersionName("com.hihonor.ouc");
        errorInfo.setApkVersion(appVersion);

        LordeBexMonitor.report(errorInfo);
    }

    /**
     * Resolves the component from ParaInfoManager by item id first. An empty id, an id with no
     * stored component, or an item with no registration each end the call without a report.
     */
    public static void reportItemFailure(String itemId, String errorType, String reason) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        ParaComponent fileInfo = ParaInfoManager.getInstance().getComponentByItemId(itemId);
        if (fileInfo == null) {
            return;
        }
        ParaRegisterManager paraRegisterManager = ParaRegisterManager.getInstance();
        ParaRegisterInfo registerInfo = paraRegisterManager.getRegisterInfo(itemId);
        if (registerInfo == null) {
            return;
        }

        LordeBexMonitor.LordeBexInfo errorInfo = new LordeBexMonitor.LordeBexInfo();
        errorInfo.setParaType(registerInfo.getType());
        errorInfo.setSubType(registerInfo.getSubtype());
        errorInfo.setCompatibleVersion(registerInfo.getCompatibleVersion());
        errorInfo.setDeviceParaVersion(registerInfo.getVersion());
        errorInfo.setNewParaVersion(fileInfo.getVersionNumber());
        errorInfo.setErrorType(1302);
        errorInfo.setReason(errorType);
        errorInfo.setErrorInfo(reason);
        String appVersion = CommonUtils.getAppVersionName("com.hihonor.ouc");
        errorInfo.setApkVersion(appVersion);

        LordeBexMonitor.report(errorInfo);
    }

}
