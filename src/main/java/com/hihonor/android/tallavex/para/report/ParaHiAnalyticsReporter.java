/*
 * Sends parameter-update analytics through HiView. Each public entry point captures its arguments
 * and queues a matching doReport… task on ThreadPoolManager, so the caller does not build JSON or
 * do lookups itself. The worker builds a JSONObject with the short keys from ReportKeyConstants.
 * Most workers hand it to reportToHiView, which appends vendor country, vendor COTA and the
 * auto-download switch and reports it under eventBase plus an offset. Version lists are built by
 * walking the components in order and ending each value with "|". doReportAllComponentsStatus does
 * not call reportToHiView; it writes the same vendor fields itself and reports directly.
 */
package com.hihonor.android.tallavex.para.report;

import com.hihonor.android.app.HiView;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.report.ReportConstants.ReportEventConstants;
import com.hihonor.android.tallavex.para.report.ReportConstants.ReportKeyConstants;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParaHiAnalyticsReporter {

    /**
     * Looks up the registration for the component's item id. A null component, or an item with no
     * registration, gives an empty string, so the joined firmware list still gets one
     * "|"-terminated slot per component.
     */
    private static String getRegisteredVersion(ParaComponent fileInfo) {
        if (fileInfo == null) {
            return "";
        }
        ParaRegisterInfo registerInfo = ParaRegisterManager.getInstance()
                .getRegisterInfo(fileInfo.getItemId());
        if (registerInfo == null) {
            return "";
        }
        return registerInfo.getVersion();
    }

    /**
     * Adds the common fields to the caller's JSON object in place, then reports it as event
     * eventBase + eventId, e.g. 992730000 + 620 = 992730620. A null object sends nothing.
     */
    private static void reportToHiView(int eventId, JSONObject json) {
        if (json == null) {
            return;
        }
        OucLog.info("PARA_OUC", "hiAnalyticsReportPara: eventId: " + eventId);
        try {
            // 获取厂商国家码
            json.put("vc", CommonUtils.getVendorCountry());
            // 获取厂商运营商标识
            json.put("va", com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getVendorCota());
            // 获取自动更新开关
            json.put("p_ss", String.valueOf(ParaPreferences.getInstance().isAutoDownloadUpdate()));
        } catch (JSONException e) {
            // A failed put is only logged; the event is still reported below with whatever fields
            // went in before the failure.
            OucLog.error("PARA_OUC", "hiAnalyticsReportPara json error");
        }
        HiView.report(HiView.byJson(ReportEventConstants.eventBase + eventId, json).putAppInfo(
                TallaVexApplication.getInstance()));
        // Runs after the report, with IP addresses stripped from the logged payload text.
        OucLog.debug("PARA_OUC", "eventId is " + eventId + "; params is " + OucLog.stripIps(json.toString()));
    }

    /**
     * 在线程池中上报各参数的版本及状态
     */
    public static void reportComponentsStatus(List<ParaComponent> beforeAll, int arrive_res) {
        // A null list is dropped here, on the caller's thread, before any task is queued.
        if (beforeAll == null) {
            return;
        }
        // The lambda captures the list reference, so the pool task reads the list as it is when
        // the task runs, not as it was at this call.
        ThreadPoolManager.getInstance().execute(() -> doReportVersionStatus(beforeAll, arrive_res));
    }

    /**
     * 在线程池中上报参数条目的操作及控制类型
     */
    public static void reportComponentsClassify(List<ParaComponent> clickedFileInfoList, String btn_clicked, int flag) {
        if (clickedFileInfoList == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> doReportItemAction(clickedFileInfoList, btn_clicked, flag));
    }

    /**
     * 在线程池中上报检查结果
     */
    public static void reportCheckResult(int arrive_res) {
        ThreadPoolManager.getInstance().execute(() -> doReportCheckResult(arrive_res));
    }

    /**
     * 在线程池中上报重启升级的点击
     */
    public static void reportRestartAction(int success) {
        ThreadPoolManager.getInstance().execute(() -> doReportRestartAction(success));
    }

    /**
     * Unlike the other entry points, this one takes no list; the worker reads every component from
     * ParaInfoManager when it runs.
     */
    public static void reportStatusAndAction(int arrive_res, int success) {
        ThreadPoolManager.getInstance().execute(() -> doReportAllComponentsStatus(success, arrive_res));
    }

    /**
     * Example: component A has display "1.0"; component B has display "2.0" and no registration.
     * The version field becomes "1.0|2.0|" and the firmware field "<A's registered version>||". An
     * empty list sends two empty strings.
     */
    private static void doReportVersionStatus(List<ParaComponent> list, int arrive_res) {
        StringBuilder availableVersion = new StringBuilder();
        StringBuilder romJointVersion = new StringBuilder();
        for (ParaComponent componentInfo : list) {
            availableVersion.append(componentInfo.getDisplayVersionNumber());
            availableVersion.append("|");
            romJointVersion.append(getRegisteredVersion(componentInfo));
            romJointVersion.append("|");
        }
        JSONObject obj = new JSONObject();
        try {
            // 参数对应的版本号
            obj.put(ReportKeyConstants.displayVersions, availableVersion.toString());
            // 参数版本对应的固件版本
            obj.put(ReportKeyConstants.firmwareVersions, romJointVersion.toString());
            // 升级状态
            obj.put(ReportKeyConstants.status, String.valueOf(arrive_res));
            reportToHiView(ReportEventConstants.pageEvent, obj);
        } catch (JSONException e) {
            OucLog.error("PARA_OUC", "json error");
        }
    }

    /**
     * Builds the same two joins as doReportVersionStatus plus a third list of each component's
     * classify value. Status is sent as an empty string; the clicked button text goes under action
     * and the control flag under ct.
     */
    private static void doReportItemAction(List<ParaComponent> list, String btnClicked, int flag) {
        StringBuilder mStrAvailableVersions = new StringBuilder();
        StringBuilder mStrRomJointVersions = new StringBuilder();
        StringBuilder mStrClassifyVersions = new StringBuilder();
        for (ParaComponent componentInfo : list) {
            mStrAvailableVersions.append(componentInfo.getDisplayVersionNumber());
            mStrAvailableVersions.append("|");
            mStrRomJointVersions.append(getRegisteredVersion(componentInfo));
            mStrRomJointVersions.append("|");
            mStrClassifyVersions.append(componentInfo.getClassify());
            mStrClassifyVersions.append("|");
        }
        JSONObject obj = new JSONObject();
        try {
            // 参数对应的版本号
            obj.put(ReportKeyConstants.displayVersions, mStrAvailableVersions.toString());
            // 参数版本对应的固件版本
            obj.put(ReportKeyConstants.firmwareVersions, mStrRomJointVersions.toString());
            // 升级状态
            obj.put(ReportKeyConstants.status, "");
            // 参数的分类
            obj.put(ReportKeyConstants.classify, mStrClassifyVersions.toString());
            // 用户的操作
            obj.put(ReportKeyConstants.action, btnClicked);
            // 控制类型
            obj.put(ReportKeyConstants.controlType, String.valueOf(flag));
            reportToHiView(ReportEventConstants.classifyEvent, obj);
        } catch (JSONException e) {
            OucLog.error("PARA_OUC", "json error");
        }
    }

    /**
     * Sends only the check result, as a string under key ck, as event checkEvent.
     */
    private static void doReportCheckResult(int arrive_res) {
        JSONObject obj = new JSONObject();
        try {
            // 检查结果
            obj.put(ReportKeyConstants.checkType, String.valueOf(arrive_res));
            reportToHiView(ReportEventConstants.checkEvent, obj);
        } catch (JSONException e) {
            OucLog.error("PARA_OUC", "json error");
        }
    }

    /**
     * The click flag goes under the action key and is reported as actionEvent.
     */
    private static void doReportRestartAction(int success) {
        JSONObject obj = new JSONObject();
        try {
            // 重启升级的点击标识
            obj.put(ReportKeyConstants.action, String.valueOf(success));
            reportToHiView(ReportEventConstants.actionEvent, obj);
        } catch (JSONException e) {
            OucLog.error("PARA_OUC", "json error");
        }
    }

    /**
     * Builds the full-status payload from every stored component and reports it directly as event
     * eventBase + 641 = 992730641. The vendor fields are written under the vc, va and p_ss
     * constants here instead of by reportToHiView.
     */
    private static void doReportAllComponentsStatus(int success, int arrive_res) {
        List<ParaComponent> list = ParaInfoManager.getInstance().getAllComponents();
        StringBuilder mStrAvailableVersions = new StringBuilder();
        StringBuilder mStrRomJointVersions = new StringBuilder();
        for (ParaComponent componentInfo : list) {
            mStrAvailableVersions.append(componentInfo.getDisplayVersionNumber());
            mStrAvailableVersions.append("|");
            mStrRomJointVersions.append(getRegisteredVersion(componentInfo));
            mStrRomJointVersions.append("|");
        }
        JSONObject obj = new JSONObject();
        try {
            // 参数对应的版本号
            obj.put(ReportKeyConstants.displayVersions, mStrAvailableVersions.toString());
            // 参数版本对应的固件版本
            obj.put(ReportKeyConstants.firmwareVersions, mStrRomJointVersions.toString());
            // 升级状态
            obj.put(ReportKeyConstants.status, String.valueOf(success));
            obj.put(ReportKeyConstants.action, String.valueOf(arrive_res));
            obj.put(ReportKeyConstants.vendorCountry, CommonUtils.getVendorCountry());
            obj.put(ReportKeyConstants.appVersion, com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getVendorCota());
            obj.put(ReportKeyConstants.paraSwitch, String.valueOf(ParaPreferences.getInstance().isAutoDownloadUpdate()));
            // Any JSONException before this line skips both the report and the log that follows
            // it.
            HiView.report(HiView.byJson(ReportEventConstants.eventBase + 641, obj).putAppInfo(TallaVexApplication.getInstance()));
            OucLog.info("PARA_OUC", "hiAnalyticsReportPara: eventId: " + (ReportEventConstants.eventBase + 641));
        } catch (JSONException e) {
            OucLog.error("PARA_OUC", "json error");
        }
    }
}
