/*
 * Builds an identity string from the build display id and two CotaManager.getOpkeyFromSim results,
 * compares it with the one saved in the app config, and saves it when they differ. The async entry
 * point runs this on a new thread for each call and drops the changed or unchanged result.
 */
package com.hihonor.android.tallavex.util.hotainfomanager;

import android.os.Build;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Keeps the device's update identity (firmware build and the carrier keys of the loaded cards),
 * which check requests and reports name. It is saved again whenever a card change alters it.
 */
public final class HotaInfoManager {
    private static final String KEY_HOTA_INFO = "hota_info";

    private HotaInfoManager() {
    }

    /**
     * Compares the current identity with the saved one on a worker thread and saves it when it
     * differs.
     */
    public static void checkAndSaveHotaInfoAsync() {
        new Thread(HotaInfoManager::checkAndSave, "HotaInfo").start();
    }

    static boolean checkAndSave() {
        // The format is DISPLAY;opkey(false);opkey(true). A change in any one part, such as after
        // a card change, makes the whole string differ.
        String info = Build.DISPLAY + ";" + CotaManager.getOpkeyFromSim(false) + ";" + CotaManager.getOpkeyFromSim(true);
        String saved = TallaVexApplication.getConfig().getString(KEY_HOTA_INFO, "");
        // Unchanged: nothing is logged or written, and false is returned.
        if (info.equals(saved)) {
            return false;
        }
        OucLog.info("COTA_OUC", "hota info changed: " + info);
        TallaVexApplication.getConfig().putString(KEY_HOTA_INFO, info);
        return true;
    }
}
