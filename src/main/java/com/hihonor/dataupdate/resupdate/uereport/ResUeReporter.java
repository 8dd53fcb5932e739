/*
 * Builds usage-event reports about resource components and sends them through HiView. Event
 * methods pass an action, an optional selection and an event id either to reportTranslate, which
 * reads the component list from ResUpdateUtils, or to reportEntriesAsync, which uses a given list
 * of UI items; reportTimingEvent818 builds from a list it is given. Every builder joins version
 * ids, current versions and statuses into pipe-separated strings. The resulting JSON goes to
 * reportToAnalytics, which adds device fields and posts the event on a pool thread.
 */
package com.hihonor.dataupdate.resupdate.uereport;

import android.text.TextUtils;

import app.resource.register.ResInfoRegistry;
import app.resource.ui.ResourceItemUiBean;
import app.version3.VersionDetail;

import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorCota;
import com.hihonor.dataupdate.param.ParamUtils;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateSettings;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * event message report helper
 */
public class ResUeReporter {

    /**
     * Moves building and sending off the caller's thread; a select of 0 means no state key is
     * written.
     */
    private static void reportTranslate(int value, int arg, int type) {
        ThreadPoolManager.getInstance().execute(() -> buildAndReport(value, arg, type));
    }

    /**
     * Returns an empty string for an empty id or an item unknown to ResInfoRegistry, so a missing
     * entry still yields a segment in the joined string.
     */
    private static String getPackageVersion(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return "";
        }
        ParamUtils.DownloadItemState info = ResInfoRegistry.getInstance().getInfo(itemId);
        if (info == null) {
            return "";
        }
        return info.getVersion();
    }

    /**
     * Reads the current component list and returns quietly if it is null. Each non-null entry adds
     * one pipe-terminated segment to each string. The local version id is split on underscores:
     * the last part goes to versionIds and the first part to versionCodes. For example, "12_345"
     * gives "345|" and "12|", and an id with no underscore gives the same value to both.
     */
    private static void buildAndReport(int action, int select, int type) {
        List<VersionDetail> resInfoList = ResUpdateUtils.getResInfoList();
        if (resInfoList == null) {
            return;
        }

        StringBuilder versionIds = new StringBuilder();
        StringBuilder versionCodes = new StringBuilder();
        StringBuilder versionStatus = new StringBuilder();
        for (VersionDetail resInfo : resInfoList) {
            if (resInfo == null) {
                continue;
            }
            String localVersionId = resInfo.getLocalVersionId();
            String[] split = localVersionId.split("_");

            // When the split produces no parts, a two-element array of the registry package
            // version and the entry's version id takes its place, so the indexing below stays in
            // bounds.
            if (split == null || split.length == 0) {
                split = new String[2];
                split[0] = getPackageVersion(resInfo.getItemId());
                split[1] = resInfo.getVersionId();
            }

            versionIds.append(split[split.length - 1]).append("|");
            versionCodes.append(split[0]).append("|");
            versionStatus.append(resInfo.getVersionStatus()).append("|");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ReportKey.KEY_VERSION_IDS, versionIds.toString());
            jsonObject.put(ReportKey.KEY_CURRENT_VERSION, versionCodes.toString());
            jsonObject.put(ReportKey.KEY_VERSION_STATUS, versionStatus.toString());
            jsonObject.put(ReportKey.KEY_ACTION, String.valueOf(action));
            // The state key is written only for a non-zero select, so events reported with 0 carry
            // no state field.
            if (select != 0) {
                jsonObject.put(ReportKey.KEY_STATE, String.valueOf(select));
            }
            reportToAnalytics(type, jsonObject);
        } catch (JSONException e) {
            LogUtil.logError("PARA_OUC", "json error");
        }
    }

    /**
     * Builds from UI items instead of VersionDetail. Items with view type 1 use the registry
     * package version as their current version and add an id segment from the last underscore part
     * of the local version id. Other items use their own version and add no id segment, so
     * versionIds can hold fewer segments than the other two strings.
     */
    private static void reportEntries(List<ResourceItemUiBean> entries, int action, int type) {
        StringBuilder versionIds = new StringBuilder();
        StringBuilder versionCodes = new StringBuilder();
        StringBuilder versionStatus = new StringBuilder();

        for (ResourceItemUiBean info : entries) {
            if (info == null) {
                continue;
            }

            String currentVersion;
            if (info.getViewType() == 1) {
                currentVersion = getPackageVersion(info.getItemId());
                String localVersionId = info.getLocalVersionId();
                String[] split = localVersionId.split("_");
                versionIds.append((split == null || split.length == 0) ? info.getVersionId()
                        : split[split.length - 1]).append("|");
            } else {
                currentVersion = info.getVersion();
            }
            versionCodes.append(currentVersion).append("|");
            versionStatus.append(info.getStatus()).append("|");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ReportKey.KEY_VERSION_IDS, versionIds.toString());
            jsonObject.put(ReportKey.KEY_CURRENT_VERSION, versionCodes.toString());
            jsonObject.put(ReportKey.KEY_VERSION_STATUS, versionStatus.toString());
            jsonObject.put(ReportKey.KEY_ACTION, String.valueOf(action));
            reportToAnalytics(type, jsonObject);
        } catch (JSONException e) {
            LogUtil.logError("PARA_OUC", "json error");
        }
    }

    /**
     * Logs, then on a pool thread adds the custom device key (empty if absent), the vendor value
     * and the auto-download switch to the caller's JSON object. A JSONException while adding them
     * is logged and the event is still sent. The object is changed after this method returns, so
     * each builder here passes a fresh one. The HiView event id is the given id plus eventDomain;
     * for example, 818 becomes 992730818.
     */
    private static void reportToAnalytics(int eventId, JSONObject params) {
        if (params == null) {
            return;
        }
        LogUtil.logInfo("RES_OUC", "hiAnalyticsReportRes: eventId: " + eventId);
        // send message to ThreadPool
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Optional<String> optional = DeviceInfoUtils.getCustomKeyOptional();
                    params.put(ReportKey.KEY_VERSION_CODE, optional.orElse(""));
                    params.put(ReportKey.KEY_VERSION_APP, VendorCota.getVendorCota());
                    params.put(ReportKey.KEY_AUTO_SWITCH,
                        String.valueOf(ResUpdateSettings.isAutoDownloadEnabled()));
                } catch (JSONException e) {
                    LogUtil.logError("RES_OUC", "hiAnalyticsReportRes json error");
                }
                final int eventDomain = 992730000;
                HiView.report(HiView.byJson(eventId + eventDomain, params)
                    .putAppInfo(UpdateServiceHelper.getApplication()));
                LogUtil.logDebug("RES_OUC", "eventId is " + eventId + "; params is " + params.toString());
            }
        });
    }

    /**
     * report UE msg
     *
     * @param version action value reported with the event
     * @param isCheck event id
     * @param infoList items to report
     */
    public static void reportEntriesAsync(int version, int isCheck, List<ResourceItemUiBean> infoList) {
        // Nothing is reported for an empty list. The first argument is used as the action and the
        // second as the event id when passed to reportEntries.
        if (!SystemInfoUtils.isListNotEmpty(infoList)) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> reportEntries(infoList, version, isCheck));
    }

    /**
     * Maps notification action strings to events 825 or 827 as (action, select) pairs. Plain
     * download and install give 2 with 1 or 2, the INFO variants give 1 with 1 or 2, and the SPACE
     * variants report 827 with 1 and 1 or 2. Unknown actions are only logged.
     */
    public static void reportResNotifyAction(String action) {
        LogUtil.logInfo("RES_OUC", "ResNotifyActionUEReport action:" + action);
        switch (action) {
            case "com.hihonor.android.tallavex.action.RES_DOWNLOAD":
                reportEvent825(2, 1);
                break;
            case "com.hihonor.android.tallavex.action.RES_INSTALL":
                reportEvent825(2, 2);
                break;
            case "com.hihonor.android.tallavex.action.RES_INFO_DOWNLOAD":
                reportEvent825(1, 1);
                break;
            case "com.hihonor.android.tallavex.action.RES_INFO_INSTALL":
                reportEvent825(1, 2);
                break;
            case "com.hihonor.android.tallavex.action.RES_INFO_DOWNLOAD_SPACE":
                reportEvent827(1, 1);
                break;
            case "com.hihonor.android.tallavex.action.RES_INFO_INSTALL_SPACE":
                reportEvent827(1, 2);
                break;
            default:
                LogUtil.logInfo("RES_OUC", "resNotifyActionUEReport default action:" + action);

        }
    }

    public static void reportEvent830(int action, List<ResourceItemUiBean> info) {
        reportEntriesAsync(action, EventId.ID_830, info);
    }

    public static void reportEvent831(int action, List<ResourceItemUiBean> info) {
        reportEntriesAsync(action, EventId.ID_831, info);
    }

    public static void reportEvent832(int action, List<ResourceItemUiBean> info) {
        reportEntriesAsync(action, EventId.ID_832, info);
    }

    /**
     * Events 833, 822 and 824 pass select 0, so their payload has no state key.
     */
    public static void reportEvent833(int action) {
        reportTranslate(action, 0, EventId.ID_833);
    }

    public static void reportEvent834(int action, List<ResourceItemUiBean> info) {
        reportEntriesAsync(action, EventId.ID_834, info);
    }

    public static void reportEvent819(int action, int select) {
        reportTranslate(action, select, EventId.ID_819);
    }

    public static void reportEvent820(int action, int select) {
        reportTranslate(action, select, EventId.ID_820);
    }

    public static void reportEvent821(int action, int select) {
        reportTranslate(action, select, EventId.ID_821);
    }

    public static void reportEvent822(int action) {
        reportTranslate(action, 0, EventId.ID_822);
    }

    public static void reportEvent823(int action, int select) {
        reportTranslate(action, select, EventId.ID_823);
    }

    public static void reportEvent824(int action) {
        reportTranslate(action, 0, EventId.ID_824);
    }

    public static void reportEvent825(int action, int select) {
        reportTranslate(action, select, EventId.ID_825);
    }

    public static void reportEvent826(int action, int select) {
        reportTranslate(action, select, EventId.ID_826);
    }

    public static void reportEvent827(int action, int select) {
        reportTranslate(action, select, EventId.ID_827);
    }

    public static void reportEvent828(int action, int select) {
        reportTranslate(action, select, EventId.ID_828);
    }

    public static void reportEvent829(int action, int select) {
        reportTranslate(action, select, EventId.ID_829);
    }

    /**
     * The action is stored under the time-type key instead of the action key. The strings are
     * built on the caller's thread with the same underscore split as buildAndReport; only the send
     * is posted to the pool.
     */
    public static void reportTimingEvent818(List<VersionDetail> resInfoList, int action) {
        if (resInfoList == null) {
            return;
        }

        StringBuilder versionIds = new StringBuilder();
        StringBuilder versionCodes = new StringBuilder();
        StringBuilder versionStatus = new StringBuilder();

        for (VersionDetail resInfo : resInfoList) {
            String localVersionId = resInfo.getLocalVersionId();
            String[] split = localVersionId.split("_");

            if (split == null || split.length == 0) {
                split = new String[2];
                split[0] = getPackageVersion(resInfo.getItemId());
                split[1] = resInfo.getVersionId();
            }

            versionIds.append(split[split.length - 1]).append("|");
            versionCodes.append(split[0]).append("|");
            versionStatus.append(resInfo.getVersionStatus()).append("|");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ReportKey.KEY_VERSION_IDS, versionIds.toString());
            jsonObject.put(ReportKey.KEY_CURRENT_VERSION, versionCodes.toString());
            jsonObject.put(ReportKey.KEY_VERSION_STATUS, versionStatus.toString());
            jsonObject.put(ReportKey.KEY_TIME_TYPE, String.valueOf(action));
            reportToAnalytics(EventId.ID_818, jsonObject);
        } catch (JSONException e) {
            LogUtil.logError("PARA_OUC", "json error");
        }
    }

    /**
     * event interface
     */
    public interface EventId {
        /**
         * Event ids that reportToAnalytics adds to eventDomain before reporting to HiView.
         */
        int ID_820 = 820;

        int ID_821 = 821;

        int ID_822 = 822;

        int ID_823 = 823;

        int ID_824 = 824;

        int ID_825 = 825;

        int ID_826 = 826;

        int ID_827 = 827;

        int ID_828 = 828;

        int ID_829 = 829;

        int ID_830 = 830;

        int ID_818 = 818;

        int ID_819 = 819;

        int ID_831 = 831;

        int ID_832 = 832;

        int ID_833 = 833;

        int ID_834 = 834;

        int STATE_ZERO = 0;

        int STATE_ONE = 1;

        int STATE_TWO = 2;

        int STATE_THREE = 3;

        int STATE_FOUR = 4;

        int STATE_FIVE = 5;
    }

    /**
     * key interface
     */
    public interface ReportKey {
        /**
         * Short JSON keys: vi, cv, vs and either action or tt come from the builders, state
         * appears only for a non-zero select, and vc, va and as are added in reportToAnalytics.
         */
        String KEY_AUTO_SWITCH = "as";

        String KEY_ACTION = "action";

        String KEY_STATE = "state";

        String KEY_NETWORK_CODE = "nc";

        String KEY_TIME_TYPE = "tt";

        String KEY_VERSION_IDS = "vi";

        String KEY_VERSION_STATUS = "vs";

        String KEY_CURRENT_VERSION = "cv";

        String KEY_VERSION_CODE = "vc";

        String KEY_VERSION_APP = "va";
    }

}
