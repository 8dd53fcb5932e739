/*
 * Decides which update is under way from stored values (the firmware version id and the DCOTA
 * version) and from the in-memory fusion flag of the app config. From that it picks which details
 * screen to open. COTA-only is the case left over when a carrier version id exists and neither a
 * fused nor a firmware update applies.
 */
package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;

/**
 * What kind of update is under way: firmware (HOTA), carrier package (COTA) or both fused.
 */
public final class UpdateTypeUtils {
    private UpdateTypeUtils() {
    }

    /**
     * @return true when a firmware version was found
     */
    public static boolean isHotaUpdateAvailable() {
        return !TallaVexApplication.getConfig().getString("upgrade_version_id", "").isEmpty();
    }

    /**
     * @return true when only a carrier package is under way
     */
    public static boolean isCotaOnly() {
        // Example: a carrier version id, fusion off and an empty upgrade_version_id give true; any
        // firmware id makes it false.
        return CotaManager.hasCotaVersionId() && !isHotaAndCotaUpdate() && !isHotaUpdateAvailable();
    }

    public static boolean isHotaAndCotaUpdate() {
        return TallaVexApplication.getAppConfig().isFusionUpdate();
    }

    /**
     * @return true when a fused update began installing and did not finish
     */
    public static boolean isFusionUpdateUndoneLastTime() {
        return isHotaAndCotaUpdate() && CotaSettings.getInstance().isInstallInProgress();
    }

    /**
     * @return the screen that shows the update under way
     */
    public static Class<?> getDetailsActivityClass() {
        // Only a COTA-only update opens the carrier details screen; firmware, fused or no update
        // all open the main entrance.
        return isCotaOnly() ? CotaNewVersionDetailsActivity.class : MainEntranceActivity.class;
    }

    /**
     * @return true when a system-app repair (DCOTA) version is under way
     */
    public static boolean isDcotaUpdate() {
        return !android.text.TextUtils.isEmpty(com.hihonor.android.tallavex.util.config.StringTypeConfigEnum.DCOTA_VERSION.readValue());
    }
}
