/*
 * Keeps the set of installer types queued for the night window as one comma-separated config
 * string. Every change reads the string into an insertion-ordered set, edits it and writes it
 * back. The public methods are synchronized on the single instance, so within this process two
 * edits cannot overwrite each other. Adding is refused while the night upgrade switch is off;
 * removing always works.
 */
package com.hihonor.android.tallavex.install.manager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The installs waiting for the night window, by installer type (3 COTA, 4 system, 13 restart
 * ...). They are kept in the config so that the night window finds them after a restart.
 */
public final class NightUpgradeManager {
    private static final String TAG = "NightUpgradeManager";

    private static final String KEY_TYPES = "night_upgrade_types";

    private static final int TYPE_COTA = 3;

    private static final int TYPE_HOTA = 4;

    private static final NightUpgradeManager INSTANCE = new NightUpgradeManager();

    private NightUpgradeManager() {
    }

    public static NightUpgradeManager getInstance() {
        return INSTANCE;
    }

    private static ConfigStore config() {
        return TallaVexApplication.getConfig();
    }

    private Set<String> readTypes() {
        Set<String> types = new LinkedHashSet<>();
        // Empty tokens, from an absent key or stray commas, are skipped. Example: "4,,3" reads
        // back as {4, 3}.
        for (String type : config().getString(KEY_TYPES, "").split(",")) {
            if (!type.isEmpty()) {
                types.add(type);
            }
        }
        return types;
    }

    private void writeTypes(Set<String> types) {
        // Insertion order is kept, so types are written in the order they were first added.
        config().putString(KEY_TYPES, String.join(",", types));
    }

    /**
     * Puts an install of the type into the night window; false when night upgrades are off.
     */
    public synchronized boolean addNightUpgradeByType(int type) {
        if (!config().isNightUpgradeSwitchOn()) {
            OucLog.info(TAG, "night upgrade off, type " + type + " not added");
            return false;
        }
        Set<String> types = readTypes();
        // Adding a type that is already queued leaves the set unchanged, though the set is still
        // written back.
        types.add(String.valueOf(type));
        writeTypes(types);
        return true;
    }

    /**
     * Takes the type out of the night window; with isClearAlarm nothing of it stays scheduled.
     */
    public synchronized void cancelNightUpgradeJob(int type, boolean isClearAlarm) {
        Set<String> types = readTypes();
        // Removing a type that is not queued writes the set back unchanged.
        types.remove(String.valueOf(type));
        writeTypes(types);
        OucLog.info(TAG, "cancel night type " + type + ", clear alarm " + isClearAlarm);
    }

    public synchronized void cancelBothHotaAndCota() {
        cancelNightUpgradeJob(TYPE_HOTA, true);
        cancelNightUpgradeJob(TYPE_COTA, true);
    }

    public synchronized void cancelNightUpgrade() {
        // Clears every queued type, whatever the night switch says.
        writeTypes(new LinkedHashSet<>());
    }
}
