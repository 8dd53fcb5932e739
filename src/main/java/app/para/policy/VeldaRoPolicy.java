package app.para.policy;

import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.install.manager.NightUpgradeManager;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ParaInstallJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.ParaShowStateUtils;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.provider.NetworkStateChecker;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.bl.utils.OucBlUtility;
import melvanex.ParaStateChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static rules that decide whether parameter components may be updated automatically, plus helpers
 * that manage the night upgrade job. Most decisions combine three inputs: the condition type of
 * components read from ParaInfoManager (2 is the value isAutoConditionType matches), the
 * auto-download preference, and the auto-install switch. PARA_NIGHT_JOB_FLAG acts as a persisted
 * marker for the night job. startNightJob sets it on success, hasNightJobPending and
 * refreshNightUpgradeAlarm read it, and refresh re-adds the job while it is set.
 */
public class VeldaRoPolicy {
    private static final String TAG = "PARA_OUC";

    private static boolean isAutoConditionType(int conditionType) {
        return conditionType == 2;
    }

    private static boolean isAutoInstallType(ParaComponent component) {
        return component.getConditionType() == 2;
    }

    private static boolean isDownloadStateReady(ParaComponent component) {
        return component.getDownloadState() == 5;
    }

    /**
     * Returns 2 when any stored component has condition type 2, else 1; a null or empty list also
     * gives 1. isAutoUpdateAvailable passes this result straight to isAutoConditionType, which
     * works only because mode 2 and type 2 share the same value.
     */
    public static int getAutoUpdateMode() {
        List<ParaComponent> componentList = ParaInfoManager.getInstance().getAllComponents();
        if (componentList == null || componentList.isEmpty()) {
            return 1;
        }
        ParaComponent component = componentList.stream()
            .filter(VeldaRoPolicy::isAutoInstallType).findAny().orElse(null);
        return component != null ? 2
            : 1;
    }

    /**
     * With auto-install off, every component's condition type is overwritten to 1 in place and the
     * same list is returned. With the auto-download preference on, the list is returned untouched.
     */
    public static List<ParaComponent> filterComponents(List<ParaComponent> components) {
        if (!OucBlUtility.isNotEmpty(components)) {
            return components;
        }
        if (!AutoInstallUtils.isAutoInstallEnabled(TallaVexApplication.getInstance())) {
            for (ParaComponent paraComponent : components) {
                paraComponent.setConditionType(1);
            }
            return components;
        } else if (ParaPreferences.getInstance().isAutoDownloadUpdate()) {
            return components;
        }
        // Otherwise components are split by type. Any type-2 entry makes the result only the
        // type-2 entries, and the type-1 entries are reported as blocked. Example: types [2, 1, 3]
        // return just the type-2 component and report the type-1 one, while the type-3 one appears
        // in neither list. With no type-2 entry, the original list comes back.
        List<ParaComponent> autoUpdateDownload = new ArrayList<>();
        List<ParaComponent> otherList = new ArrayList<>();
        for (ParaComponent component : components) {
            if (component.getConditionType() == 2) {
                autoUpdateDownload.add(component);
            }
            if (component.getConditionType() == 1) {
                otherList.add(component);
            }
        }
        if (!autoUpdateDownload.isEmpty()) {
            LogUtil.logInfo(TAG, "filter only return autoUpdateDownload");
            ParaStatusReporter.reportNeedBlock(otherList, "autoUpdateDownload filter");
            return autoUpdateDownload;
        }
        return components;
    }

    public static int getComponentConditionType(String resId) {
        ParaComponent comp = ParaInfoManager.getInstance().getComponentByItemId(resId);
        // An unknown resId falls back to condition type 1.
        return comp == null ? 1 : comp.getConditionType();
    }

    /**
     * Each guard returns silently, so a job is scheduled only when installs are not restricted,
     * isReadyForceUpgrade holds and the show state is not 7.
     */
    public static void scheduleParaInstallJob() {
        if (DeviceUtils.isInstallRestricted()) {
            return;
        }
        if (!isReadyForceUpgrade()) {
            return;
        }
        if (ParaShowStateUtils.getParaShowState() == 7) {
            return;
        }
        // Checking for a pending job with id 10009 keeps repeated calls from scheduling a second
        // install job.
        if (!SystemInfoUtils.hasPendingJob(TallaVexApplication.getInstance(), 10009)) {
            ParaInstallJobService.scheduleInstallJob(TallaVexApplication.getInstance());
        } else {
            LogUtil.logInfo(TAG, "ParaInstallJobService has been scheduled");
        }
    }

    public static boolean isSupportAutoUpdate(ParaComponent component) {
        if (component == null) {
            LogUtil.logInfo(TAG, "isSupportAutoUpdate component is null");
            return false;
        }
        // Operator precedence groups this as preference || (type 2 && auto-install), so the
        // auto-download preference alone returns true even with auto-install off.
        return ParaPreferences.getInstance().isAutoDownloadUpdate() || isAutoConditionType(
            component.getConditionType()) && AutoInstallUtils.isAutoInstallEnabled(TallaVexApplication.getInstance());
    }

    public static boolean isComponentReady(ParaComponent component) {
        if (component == null) {
            return false;
        }
        // Unlike isSupportAutoUpdate, auto-install must be on in both cases here: preference on
        // with auto-install off gives false.
        return (isAutoConditionType(component.getConditionType()) || ParaPreferences.getInstance()
            .isAutoDownloadUpdate()) && AutoInstallUtils.isAutoInstallEnabled(TallaVexApplication.getInstance());
    }

    private static boolean hasNightUpdateComponent() {
        // Considers only components related to id 8, and each must have both update mode 1 and
        // condition type 2.
        List<ParaComponent> comps = ParaInfoManager.getInstance().getComponentsByRelatedId(8);
        for (ParaComponent comp : comps) {
            if (comp.getUpdateMode() == 1
                && isAutoConditionType(comp.getConditionType())) {
                return true;
            }
        }
        return false;
    }

    public static boolean canAutoUpdate() {
        return NetworkStateChecker.isNetworkAvailable(TallaVexApplication.getInstance())
            && getAutoUpdateMode() == 2 && AutoInstallUtils.isAutoInstallEnabled(
            TallaVexApplication.getInstance());
    }

    private static boolean hasPendingAutoComponent() {
        // Uses the same component set as hasNightUpdateComponent but drops the update-mode test,
        // so it is true in more cases.
        List<ParaComponent> components = ParaInfoManager.getInstance().getComponentsByRelatedId(8);
        if (components == null || components.isEmpty()) {
            return false;
        }
        for (ParaComponent component : components) {
            if (isAutoConditionType(component.getConditionType())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAutoUpdateAvailable() {
        if (!AutoInstallUtils.isAutoInstallEnabled(TallaVexApplication.getInstance())) {
            return false;
        }
        return isAutoConditionType(getAutoUpdateMode());
    }

    public static boolean isInstallPolicyActive() {
        if (!CommonUtils.isParaAutoUpdateSupported()) {
            return false;
        }
        if (!AutoInstallUtils.isAutoInstallEnabled(TallaVexApplication.getInstance())) {
            return false;
        }
        return hasNightUpdateComponent();
    }

    public static boolean hasNightJobPending() {
        // True if any related-8 component has condition type 2 or the persisted flag is 1, so the
        // flag keeps this true even after the components change.
        return hasPendingAutoComponent()
            || IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.readValue() == 1;
    }

    public static boolean isReadyForceUpgrade() {
        List<ParaComponent> components = ParaInfoManager.getInstance().getAllComponents();
        // Every component must be finished per ParaStateChecker before any is judged. After that,
        // one component with download state 5 that passes isSupportAutoUpdate is enough.
        boolean isDownloadComplete = new ParaStateChecker().isAllFinished(components);
        if (!isDownloadComplete) {
            LogUtil.logInfo(TAG, "isReadyForceUpgrade isDownloadComplete false");
            return false;
        }
        boolean isForceUpgrade = components.stream()
            .filter(VeldaRoPolicy::isDownloadStateReady)
            .anyMatch(VeldaRoPolicy::isSupportAutoUpdate);
        LogUtil.logInfo(TAG, "isReadyForceUpgrade result: " + isForceUpgrade);
        return isForceUpgrade;
    }

    public static boolean isAutoDownloadEnabled() {
        return CommonUtils.isParaAutoUpdateSupported() && ParaPreferences.getInstance().isAutoDownloadUpdate();
    }

    public static boolean containsComponentReady(List<ParaComponent> components) {
        if (components == null || components.isEmpty()) {
            return false;
        }
        return components.stream().anyMatch(VeldaRoPolicy::isComponentReady);
    }

    public static boolean isTodayAutoChecked() {
        // The date is formatted in the device's default time zone and compared as text, so it must
        // use the same pattern as saveTodayCheckDate. Changing one pattern alone would make every
        // check read as not done today.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String lastCheckDate = ParaPreferences.getInstance().getTvAutoCheckDate();
        LogUtil.logDebug(TAG, "todayTvHasAutoCheck currentDate:" + currentDate + ",lastCheckDate:" + lastCheckDate);
        return TextUtils.equals(currentDate, lastCheckDate);
    }

    public static void saveTodayCheckDate() {
        String currentDate1 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ParaPreferences.getInstance().setTvAutoCheckDate(currentDate1);
    }

    public static boolean startNightJob() {
        // The flag is written only when the job was added, so a failed add leaves
        // hasNightJobPending and refreshNightUpgradeAlarm reading the previous value.
        boolean result = NightUpgradeManager.getInstance().addNightUpgradeByType(13);
        if (result) {
            IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.writeValue(1);
        }
        return result;
    }

    /**
     * Cancels the type 13 night job; PARA_NIGHT_JOB_FLAG is left as it is.
     */
    public static void cancelNightJob() {
        NightUpgradeManager.getInstance()
            .cancelNightUpgradeJob(13, true);
    }

    public static void refreshNightUpgradeAlarm() {
        // Nothing is refreshed when no reboot is needed or when a cold reboot is not ready.
        if (VeldaRoUtils.isNoRebootNeeded() || !VeldaRoUtils.isColdRebootReady()) {
            LogUtil.logInfo(TAG, " not need refreshParaNightRebootJob");
            return;
        }
        // Re-adding the job through startNightJob writes the flag as 1 again on success.
        if (IntTypeConfigEnum.PARA_NIGHT_JOB_FLAG.readValue() == 1) {
            LogUtil.logInfo(TAG, "refreshNightUpgradeAlarm");
            startNightJob();
        }
    }
}
