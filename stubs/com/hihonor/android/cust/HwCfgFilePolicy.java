// Stand-in for the phone vendor's customisation policy com.hihonor.android.cust.HwCfgFilePolicy:
// the config policy directories, from the property that lists them (none on this device).
package com.hihonor.android.cust;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class HwCfgFilePolicy {
    private HwCfgFilePolicy() {
    }

    public static String[] getCfgPolicyDir(int type) {
        String dirs = SystemProperties.get("ro.hw.cfg.policy.dirs", "");
        return TextUtils.isEmpty(dirs) ? new String[0] : dirs.split(":");
    }

    /**
     * The downloaded config's version file and the version written in its first line; null when
     * the file is not there.
     */
    public static String[] getDownloadCfgFile(String cfgPath, String versionFile) {
        if (!new File(versionFile).isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
            String version = reader.readLine();
            return new String[] {versionFile, version == null ? "" : version.trim()};
        } catch (IOException e) {
            return null;
        }
    }
}
