/*
 * Sends COTA statistics events to HiView on the shared thread pool. reportCotaStatus builds the
 * status, error code and info fields and passes them to sendCotaReport. sendCotaReport adds the
 * phone version, external version, current COTA version and new Android version before reporting.
 * sendRecommendListSelectResult builds those same four fields itself, plus a
 * required/optional/select summary, under its own event id. The payload is logged with IPs
 * stripped.
 */
package com.hihonor.android.tallavex.cota2.report;

import com.hihonor.android.app.HiView;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：cota 上报数据类
 */

public class CotaReporter {
    /**
     * 上报数据
     *
     * @param eventId 事件ID
     * @param param 参数
     */
    public static void sendCotaReport(final int eventId, final JSONObject param) {
        // A null payload is dropped silently, and nothing is reported.
        if (param == null) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The caller's JSONObject is mutated on the worker thread; these four keys
                // overwrite any same-named keys the caller set, and the caller should not touch
                // the object after handing it over.
                try {
                    param.put(CotaReportKeys.ParamKeys.versionCodeKey, CommonUtils.getPhoneVersion());
                    param.put(CotaReportKeys.ParamKeys.androidVersionKey,
                        CotaSettings.getInstance().getExternalVersion());
                    param.put(CotaReportKeys.ParamKeys.newCotaVersionKey, CotaManager.getCurrentCotaVersion());
                    param.put(CotaReportKeys.ParamKeys.newAndroidVersionKey, ApkDataAccess.getNewAndroidVersion());
                } catch (JSONException e) {
                    // A JSON failure only logs; the event is still reported with whatever keys
                    // were already put.
                    OucLog.error("COTA_OUC", "sendCotaReport error");
                }
                HiView.report(HiView.byJson(eventId, param).putAppInfo(TallaVexApplication.getContext()));
                OucLog.info("COTA_OUC",
                    "eventId:" + eventId + "; param:" + OucLog.stripIps(param.toString()));
            }
        });
    }

    /**
     * 用户确认rom内置软件列表后，上报选择信息
     */
    public static void sendRecommendListSelectResult() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The payload is built entirely inside the worker task, so the version and
                // selection lookups run off the calling thread.
                JSONObject param = new JSONObject();
                try {
                    param.put(CotaReportKeys.ParamKeys.versionCodeKey, CommonUtils.getPhoneVersion());
                    param.put(CotaReportKeys.ParamKeys.androidVersionKey,
                        CotaSettings.getInstance().getExternalVersion());
                    param.put(CotaReportKeys.ParamKeys.newCotaVersionKey, CotaManager.getCurrentCotaVersion());
                    param.put(CotaReportKeys.ParamKeys.newAndroidVersionKey, ApkDataAccess.getNewAndroidVersion());
                    // Packs the three counts into one text value, e.g. "required:3, optional:5,
                    // select:2".
                    param.put(CotaReportKeys.ParamKeys.infoKey, "required:" + ApkDataAccess.getRequiredInfo()
                        + ", optional:" + ApkDataAccess.getOptionalInfo() + ", select:"
                        + ApkDataAccess.getSelectInfo());
                } catch (JSONException e) {
                    OucLog.error("COTA_OUC", "sendCotaReport error");
                }
                HiView.report(
                    HiView.byJson(CotaReportKeys.EventIds.eventIdRecommendSelect, param).putAppInfo(
                        TallaVexApplication.getContext()));
                OucLog.info("COTA_OUC",
                    "sendRecommendListSelectResult param:" + OucLog.stripIps(param.toString()));
            }
        });
    }

    /**
     * Reports a COTA install state with its detail.
     *
     * @param status install state (3 success, 4 failure, or a result detail code)
     * @param errorCode error code, "" when none
     * @param info detail text
     */
    public static void reportCotaStatus(int status, String errorCode, String info) {
        // The payload ends up with seven keys: these three plus the four added by sendCotaReport,
        // reported under the COTA info event id.
        JSONObject param = new JSONObject();
        try {
            param.put(CotaReportKeys.ParamKeys.statusKey, status);
            param.put(CotaReportKeys.ParamKeys.errorCodeKey, errorCode);
            param.put(CotaReportKeys.ParamKeys.infoKey, info);
        } catch (JSONException e) {
            OucLog.error("COTA_OUC", "reportCotaStatus error");
        }
        sendCotaReport(CotaReportKeys.EventIds.eventIdCotaInfo, param);
    }
}
