/*
 * Static helpers for the check code. The extra-info JSON is built on the first request and cached
 * in a static field until clearExtraInfoCache; both methods are synchronized on the class, so all
 * threads see one value. Each failure report is logged and stored as a single pipe-joined config
 * string that overwrites the one before. The remaining helpers read COTA values from results or
 * from server strings.
 */
package com.hihonor.android.tallavex.check.utils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.CotaCheckResult;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Check helpers: the extra info a check request carries (built once, kept until the check
 * ends) and the business reports of check failures.
 */
public final class UpgradeCheckUtils {
    private static final String TAG = "UpgradeCheckUtils";

    private static String extraInfoCache;

    private UpgradeCheckUtils() {
    }

    /**
     * The request's extra info: the device's storage and battery facts, as JSON.
     */
    public static synchronized String getOrCreateExtraInfo() {
        // Built once per cache lifetime, so the free space and firmware version stay as they were
        // at the first call until the cache is cleared.
        if (extraInfoCache == null) {
            try {
                JSONObject extra = new JSONObject()
                        .put("dataFree", TallaVexApplication.getContext().getFilesDir().getFreeSpace())
                        .put("firmware", TallaVexApplication.getSettings().getFirmwareVersion());
                extraInfoCache = extra.toString();
            } catch (JSONException e) {
                // A JSON error caches the empty string, so later calls return "" without retrying
                // until the cache is cleared.
                extraInfoCache = "";
            }
        }
        return extraInfoCache;
    }

    public static synchronized void clearExtraInfoCache() {
        extraInfoCache = null;
    }

    /**
     * Keeps a check failure (event, version, status, reason code) for the report upload.
     */
    public static void postBizReport(int event, String versionId, int status, String reasonCode) {
        OucLog.info(TAG, "postBizReport " + event + ", status = " + status + ", reason = " + reasonCode);
        // Only the latest report is kept: event 3, version v, status 1 and reason E give "3|v|1|E"
        // and replace any earlier report; a null version is written as "null".
        TallaVexApplication.getConfig().putString("last_check_biz_report",
                event + "|" + versionId + "|" + status + "|" + reasonCode);
    }

    /**
     * Reads the server's COTA force-install value: 0 (off) and 1 (forced) as given, anything
     * else 2 (the default).
     */
    public static int parseCotaForceInstallType(String forceInstall) {
        // Neither case nor spaces are adjusted, so " 1" and null both give 2.
        if ("0".equals(forceInstall)) {
            return 0;
        }
        return "1".equals(forceInstall) ? 1 : 2;
    }

    /**
     * The check is one of the trial programme (its version group says so).
     */
    public static boolean isTrialUpdate(DependCheckInfo checkInfo) {
        return !CommonUtils.getHicareVersionList().isEmpty();
    }

    /**
     * The results hold a COTA lite package (type 6).
     */
    public static boolean isCotaLiteInCheckResult(List<CheckResult> results) {
        for (CheckResult result : results) {
            // A type-6 result with an empty item list does not count.
            if (result.getStatus() == 6 && result.getInfo() instanceof CotaCheckResult
                    && !((CotaCheckResult) result.getInfo()).getItems().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The results hold COTA lite apps (an app list of type 6).
     */
    public static boolean isCotaLiteApk(List<CheckResult> results) {
        for (CheckResult result : results) {
            // Any non-null app list counts, whatever it holds.
            if (result.getStatus() == 6 && result.getInfo() instanceof CotaCheckResult
                    && ((CotaCheckResult) result.getInfo()).getAppList() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every COTA package can be installed now (downloaded and verified, state 5).
     */
    public static boolean canInstallCota(List<CotaXmlParser.AutoVersionInfo.ComponentInfo> infos) {
        for (CotaXmlParser.AutoVersionInfo.ComponentInfo info : infos) {
            // Stops at the first package that is not in state 5.
            if (info.getState() != 5) {
                return false;
            }
        }
        // An empty list gives false, so having no packages never means ready to install.
        return !infos.isEmpty();
    }
}
