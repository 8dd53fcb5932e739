// Stand-in for the phone vendor's customisation policy com.hihonor.android.cust.HwCfgFilePolicy:
// the config policy directories (from the property that lists them, none on this device) and the
// download directory where the update center installs parameter packages.
package com.hihonor.android.cust;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HwCfgFilePolicy {
    /**
     * Where the update center installs downloaded configs, one folder per cfgDir (shared with its
     * stand-in, honor.updatecenter.UpdateCenterStandIn).
     */
    public static final String DOWNLOAD_CFG_DIR = "/data/cota/para";

    private HwCfgFilePolicy() {
    }

    public static String[] getCfgPolicyDir(int type) {
        String dirs = SystemProperties.get("ro.hw.cfg.policy.dirs", "");
        return TextUtils.isEmpty(dirs) ? new String[0] : dirs.split(":");
    }

    /**
     * The version file in effect for a config and the version it names ("version=" line): the
     * path, with or without a leading "/", is looked up in the policy directories and the download
     * directory, and the highest version wins. Null when there is none.
     */
    public static String[] getDownloadCfgFile(String cfgPath, String versionFile) {
        String relative = versionFile.startsWith(File.separator) ? versionFile.substring(1) : versionFile;
        List<String> candidates = new ArrayList<>();
        for (String dir : getCfgPolicyDir(0)) {
            candidates.add(dir + File.separator + relative);
        }
        candidates.add(DOWNLOAD_CFG_DIR + File.separator + relative);
        String[] found = null;
        for (String candidate : candidates) {
            String version = readVersion(candidate);
            if (version != null && (found == null || compareVersions(version, found[1]) >= 0)) {
                found = new String[] {candidate, version};
            }
        }
        return found;
    }

    private static String readVersion(String versionFile) {
        if (!new File(versionFile).isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] keyValue = line.split("=", 2);
                if (keyValue.length == 2 && "version".equals(keyValue[0].trim())) {
                    return keyValue[1].trim();
                }
            }
            return "";
        } catch (IOException e) {
            return null;
        }
    }

    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            long a = i < firstParts.length ? parse(firstParts[i]) : 0;
            long b = i < secondParts.length ? parse(secondParts[i]) : 0;
            if (a != b) {
                return Long.compare(a, b);
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
