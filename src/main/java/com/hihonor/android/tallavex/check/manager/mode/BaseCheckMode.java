package com.hihonor.android.tallavex.check.manager.mode;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What a check is run for. A mode fixes what the check asks (its check info and the request
 * types it sends), and on start and finish what of the results it keeps. Results are CheckResults whose status is their type (2 firmware, 4 delta COTA,
 * 6 COTA lite, 15 enterprise, 19 parameters ...).
 */
public abstract class BaseCheckMode {
    protected static final String TAG = "CheckMode";

    private static final long SIX_HOURS_MS = 6L * 60 * 60 * 1000;

    protected Context context = TallaVexApplication.getContext();

    protected DependCheckInfo checkInfo;

    protected List<CheckResult> results = new ArrayList<>();

    protected boolean hasNewVersion;

    protected boolean hasInstallPending;

    protected boolean hasBaseUpgrade;

    protected boolean hasAppUpgrade;

    protected boolean hasEnterpriseUpgrade;

    private boolean isAutoMode;

    private CheckListener listener;

    /**
     * Told when the mode starts and finishes handling the results.
     */
    public interface CheckListener {
        void onStart(BaseCheckMode mode);

        void onFinish(BaseCheckMode mode);
    }

    public abstract CheckConstants.Mode getMode();

    /**
     * The request type to send after lastType (-1 at the start).
     */
    public abstract int getNextType(int lastType);

    /**
     * A mode sets its own request facts here.
     */
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
    }

    public DependCheckInfo getCheckInfo() {
        if (checkInfo == null) {
            checkInfo = new DependCheckInfo(this);
            modifyDefaultCheckInfo(checkInfo);
        }
        return checkInfo;
    }

    public String getName() {
        return getMode().name();
    }

    public boolean isAutoMode() {
        return isAutoMode;
    }

    public void setAutoMode(boolean isAutoMode) {
        this.isAutoMode = isAutoMode;
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    public List<CheckResult> getResults() {
        return results;
    }

    public void setResults(List<CheckResult> results) {
        this.results = new ArrayList<>(results);
    }

    /**
     * The results have come: filter them before they are kept.
     */
    public BaseCheckMode start() {
        getCheckInfo();
        notifyStart();
        return this;
    }

    /**
     * The results are final: keep what the mode keeps and tell the listener.
     */
    public BaseCheckMode finish() {
        analyzeResults();
        notifyFinish();
        return this;
    }

    protected void notifyStart() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    protected void notifyFinish() {
        if (listener != null) {
            listener.onFinish(this);
        }
    }

    protected void analyzeResults() {
        hasNewVersion = !results.isEmpty();
        hasBaseUpgrade = hasType(2);
        hasAppUpgrade = hasType(6);
        hasEnterpriseUpgrade = hasType(15);
        hasInstallPending = TallaVexApplication.getConfig().getBoolean("upgrade_install_pending", false);
    }

    private boolean hasType(int type) {
        for (CheckResult result : results) {
            if (result.getStatus() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the results of one type.
     */
    protected void setNoVersion(int type) {
        results.removeIf(result -> result.getStatus() == type);
    }

    protected void resetAllResults() {
        results.clear();
        hasNewVersion = false;
    }

    /**
     * True while the A/B partition cleanup runs: a check found nothing then.
     */
    protected boolean handleVabCleanup() {
        boolean isCleaning = TallaVexApplication.getConfig().getBoolean("vab_cleanup_running", false);
        if (isCleaning) {
            OucLog.info(TAG, "vab cleanup running, results dropped");
        }
        return isCleaning;
    }

    protected void setResultMode(CheckConstants.Mode mode) {
        TallaVexApplication.getConfig().putString("check_result_mode", mode.name());
    }

    protected void clearExtraInfoCache() {
        UpgradeCheckUtils.clearExtraInfoCache();
    }

    /**
     * Remembers when the next six-hourly check is due.
     */
    protected void handleSixHourFlags() {
        TallaVexApplication.getConfig().putLong("next_six_hour_check", System.currentTimeMillis() + SIX_HOURS_MS);
    }
}
