/*
 * Base of every check mode. A subclass names its mode, picks the request types and may adjust the
 * check info, which is built lazily. This class holds the current check's results, the components
 * found per result status, and the flags derived from both. CheckManager sets the results and then
 * calls start and finish; finish recomputes the flags and reads the install and send switches from
 * the config before the listener is told. The protected helpers let subclasses drop or keep
 * results by status, read their components or COTA packages, and write check state such as package
 * types, result mode and the next six-hour time to the config.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.CotaCheckResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a check is run for. A mode fixes what the check asks (its check info and the request
 * types it sends), and on start and finish what of the results it keeps. Results are CheckResults whose status is their type (2 firmware, 4 delta COTA,
 * 6 COTA lite, 15 enterprise, 19 parameters ...).
 */
public abstract class BaseCheckMode {
    protected static final String TAG = "CheckMode";

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 milliseconds.
     */
    private static final long SIX_HOURS_MS = 6L * 60 * 60 * 1000;

    /**
     * Context and config are taken from the application when the mode object is made, so a mode
     * must be created after the application is set up.
     */
    protected Context context = TallaVexApplication.getContext();

    protected DependCheckInfo checkInfo;

    /**
     * Replaced by a copy in setResults and filtered in place by the remove helpers, so a list
     * passed in by a caller is never changed.
     */
    protected List<CheckResult> results = new ArrayList<>();

    protected boolean hasNewVersion;

    protected boolean hasInstallPending;

    protected boolean hasBaseUpgrade;

    protected boolean hasAppUpgrade;

    protected boolean hasEnterpriseUpgrade;

    protected boolean hasPatchUpgrade;

    /**
     * The delta COTA of the results is to be sent on (kept by the config).
     */
    protected boolean hasSendFlag;

    /**
     * The check cycle the server asked for, in minutes (0: none).
     */
    protected int checkStep;

    /**
     * Where the check keeps its times and switches.
     */
    protected ConfigStore fileLoadManager = TallaVexApplication.getConfig();

    /**
     * Keyed by result status. addComponents only appends and nothing in this class removes
     * entries, so they add up across checks run on the same mode object.
     */
    private final Map<Integer, List<XmlManager.NewVersionInfoXml.Component>> components = new HashMap<>();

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

    /**
     * Built on the first call only: modifyDefaultCheckInfo runs once, and every later call returns
     * the same object, so changes made to it stay.
     */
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
        // Keeps a copy, so the remove helpers never touch the caller's list.
        this.results = new ArrayList<>(results);
    }

    /**
     * The results have come: filter them before they are kept.
     */
    public BaseCheckMode start() {
        // Calling getCheckInfo here makes sure the check info exists, with the mode's adjustments
        // applied, before the listener is told.
        getCheckInfo();
        notifyStart();
        return this;
    }

    /**
     * The results are final: keep what the mode keeps and tell the listener.
     */
    public BaseCheckMode finish() {
        // analyzeResults runs first so the listener reads flags that match the final results.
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
        // Any kept result counts as a new version, whatever its status. Each type flag asks
        // whether at least one result of that status exists: results with statuses 2 and 6 set the
        // base and app flags but leave the enterprise and patch flags false.
        hasNewVersion = !results.isEmpty();
        hasBaseUpgrade = hasType(2);
        hasAppUpgrade = hasType(6);
        hasEnterpriseUpgrade = hasType(15);
        hasPatchUpgrade = hasType(4);
        // Both switches come from the config, not from the results, and read false when they were
        // never written.
        hasSendFlag = TallaVexApplication.getConfig().getBoolean("dcota_send_flag", false);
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
        // Removes every result with that status, not just the first. The components stored for
        // that status stay in the map, but getComponents hides them once no result of the status
        // is left.
        results.removeIf(result -> result.getStatus() == type);
    }

    protected void removeVersion(int type) {
        setNoVersion(type);
    }

    /**
     * Keeps only the results of one type.
     */
    protected void resetResultsExcept(int type) {
        // With statuses 2, 6, 2 and type 2, both results of status 2 stay and the one of status 6
        // goes.
        results.removeIf(result -> result.getStatus() != type);
    }

    protected void resetAllResults() {
        results.clear();
        // Only hasNewVersion is reset here; the other flags keep their values until the next
        // analyzeResults.
        hasNewVersion = false;
    }

    /**
     * The packages found for a result type.
     */
    public void addComponents(int type, List<XmlManager.NewVersionInfoXml.Component> found) {
        // Appends to any list already stored for the status, so adding the same list twice keeps
        // each component twice.
        components.computeIfAbsent(type, key -> new ArrayList<>()).addAll(found);
    }

    protected List<XmlManager.NewVersionInfoXml.Component> getComponents(int type) {
        // Components count only while a result of that status is kept, so a mode that dropped a
        // status also drops its packages here.
        if (!hasType(type)) {
            return new ArrayList<>();
        }
        List<XmlManager.NewVersionInfoXml.Component> found = components.get(type);
        // Returns a copy, so callers may change the list without touching the map.
        return found == null ? new ArrayList<>() : new ArrayList<>(found);
    }

    /**
     * The packages of every result kept.
     */
    protected List<XmlManager.NewVersionInfoXml.Component> getMergedComponents() {
        List<XmlManager.NewVersionInfoXml.Component> merged = new ArrayList<>();
        // Goes by result, not by status, so two results of the same status add that status's
        // components twice.
        for (CheckResult result : results) {
            merged.addAll(getComponents(result.getStatus()));
        }
        return merged;
    }

    /**
     * The COTA packages of the results of these types.
     */
    protected List<CotaXmlParser.AutoVersionInfo.ComponentInfo> getPackageInfosForTypes(List<Integer> types) {
        List<CotaXmlParser.AutoVersionInfo.ComponentInfo> infos = new ArrayList<>();
        for (CheckResult result : results) {
            // Only results whose info is a CotaCheckResult contribute; a result of a listed status
            // with any other info is skipped.
            if (types.contains(result.getStatus()) && result.getInfo() instanceof CotaCheckResult) {
                infos.addAll(((CotaCheckResult) result.getInfo()).getItems());
            }
        }
        return infos;
    }

    /**
     * The carrier app list a COTA result brought, or null.
     */
    protected AppList getAppList() {
        for (CheckResult result : results) {
            // The first COTA result that has an app list wins, in result order; later ones are not
            // looked at.
            if (result.getInfo() instanceof CotaCheckResult && ((CotaCheckResult) result.getInfo()).getAppList() != null) {
                return ((CotaCheckResult) result.getInfo()).getAppList();
            }
        }
        return null;
    }

    /**
     * Every delta package may be installed from a local copy first.
     */
    protected boolean allLocalUpgrade(List<XmlManager.NewVersionInfoXml.Component> found) {
        // An empty list gives false, so having no components never counts as all local.
        if (found.isEmpty()) {
            return false;
        }
        for (XmlManager.NewVersionInfoXml.Component component : found) {
            // A component without rule attributes counts as not local, so one such component makes
            // the whole answer false.
            if (component.getRuleAttr() == null || !component.getRuleAttr().isLocalUpgradeMark()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The updater itself must be updated first.
     */
    protected boolean needSelfUpdate() {
        return TallaVexApplication.getConfig().getBoolean("self_update_needed", false);
    }

    /**
     * A system or patch package of the results must be installed before anything else.
     */
    protected boolean installByPriority() {
        for (XmlManager.NewVersionInfoXml.Component component : getMergedComponents()) {
            // The match ignores case, so FORCE and Force count too. A null auto-install value
            // gives false, because equalsIgnoreCase is called on the literal.
            if ("force".equalsIgnoreCase(component.getAutoInstall())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An installed COTA waits for the restart.
     */
    protected boolean isReadyToRestart() {
        // A null stored value and an empty one both read as not waiting.
        return !TextUtils.isEmpty(StringTypeConfigEnum.VERSION_READY_TO_RESTART.readValue());
    }

    /**
     * Keeps which package types the check found.
     */
    protected void savePackageType() {
        StringBuilder types = new StringBuilder();
        for (CheckResult result : results) {
            // Each status is followed by a comma: statuses 2 and 6 are kept as "2,6,", and no
            // results are kept as an empty string.
            types.append(result.getStatus()).append(',');
        }
        TallaVexApplication.getConfig().putString("check_package_types", types.toString());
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
        // The due time is now plus 21,600,000 ms in wall-clock time, so a change to the device
        // clock moves it.
        TallaVexApplication.getConfig().putLong("next_six_hour_check", System.currentTimeMillis() + SIX_HOURS_MS);
    }
}
