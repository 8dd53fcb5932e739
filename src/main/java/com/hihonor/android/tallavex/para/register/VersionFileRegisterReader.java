/*
 * Finds a module's version.txt through HwCfgFilePolicy and reads its key=value lines into a
 * ParaRegisterInfo. parseRegisterInfo is the shared path: readVersionTxt asks the policy for the
 * file, and the first element of its result is the path that readVersionFile parses line by line,
 * with applyVersionField mapping each known key to a setter. getRegisterInfoList and
 * getRegisterInfoMap filter that single entry, while getVersionFromCfgDir skips the policy and
 * reads the file under /data/cota/para directly. Every read builds a fresh ParaRegisterInfo, and a
 * missing file leaves all its fields unset.
 */
package com.hihonor.android.tallavex.para.register;

import android.text.TextUtils;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * Reads a module's registration from key=value lines of its version.txt file.
 */
public class VersionFileRegisterReader implements ParaRegisterReader {
    private static final String COMPONENT_NAME = "PARA_OUC";
    private static final String VERSION_FILE_NAME = "version.txt";
    /**
     * readVersionFile counts a line after applying it and stops once the count passes this, so at
     * most 101 lines are read.
     */
    private static final int MAX_LINES = 100;
    /**
     * A policy result shorter than this is treated as no file.
     */
    private static final int MIN_PARTS = 2;

    @Override
    public List<ParaRegisterInfo> getRegisterInfoList(String cfgDir) {
        ParaRegisterInfo address = parseRegisterInfo(cfgDir);
        // Only entries that have both type and subtype are returned; anything else yields an empty
        // list.
        if (TextUtils.isEmpty(address.getType()) || TextUtils.isEmpty(address.getSubtype())) {
            return Collections.emptyList();
        }
        return Collections.singletonList(address);
    }

    @Override
    public HashMap<String, ParaRegisterInfo> getRegisterInfoMap(String cfgDir) {
        HashMap<String, ParaRegisterInfo> registerInfoMaps = new HashMap<>();
        ParaRegisterInfo info = parseRegisterInfo(cfgDir);
        // Entries with no item id are left out, so an unreadable directory gives an empty map.
        if (!TextUtils.isEmpty(info.getItemId())) {
            // Because the item id falls back to cfgDir, the key is the cfgDir read from the file,
            // not the argument: argument "abc" with "cfgDir=xyz" in the file gives key "xyz", and
            // a file with no cfgDir line gives an empty map.
            registerInfoMaps.put(info.getItemId(), info);
        }
        return registerInfoMaps;
    }

    /**
     * 按照目录名取对应的version.txt文件
     *
     * @param fileName fileName
     * @return String[]
     */
    public String[] readVersionTxt(String fileName) {
        // This array is returned only when HwCfgFilePolicy is missing at runtime; otherwise the
        // policy's result replaces it, and that result may be null.
        String[] retVal = new String[0];
        try {
            String sep = File.separator;
            String path;
            // Example with "/" as separator: "abc/" and "abc" both become "abc/version.txt".
            if (fileName.endsWith(sep)) {
                path = fileName + VERSION_FILE_NAME;
            } else {
                path = fileName + sep + VERSION_FILE_NAME;
            }
            // Both the directory and the full path are passed; parseRegisterInfo and
            // readDestAndVersion rely on the layout of the returned array.
            retVal = HwCfgFilePolicy.getDownloadCfgFile(fileName, path);
        } catch (NoClassDefFoundError e) {
            // When the policy class is absent at runtime, this catch leaves the empty array as the
            // result.
            LogUtil.logError(COMPONENT_NAME, "getInfoFromVersionTxt error: " + e.getMessage());
        }
        return retVal;
    }

    /**
     * The version file in effect for an item (installed or preinstalled) and its version; two
     * empty strings when there is none.
     */
    public String[] readDestAndVersion(String itemId) {
        String[] destAndVersion = readVersionTxt(itemId);
        // Null and short arrays both become {"", ""}, so callers can read index 0 and 1 without
        // checks.
        if (destAndVersion == null || destAndVersion.length < MIN_PARTS) {
            return new String[] {"", ""};
        }
        // Longer arrays are returned as they are, extra elements included.
        return destAndVersion;
    }

    ParaRegisterInfo parseRegisterInfo(String cfgDir) {
        ParaRegisterInfo address = new ParaRegisterInfo();
        // An empty or null cfgDir returns an entry with every field unset.
        if (TextUtils.isEmpty(cfgDir)) {
            return address;
        }

        String[] paths = readVersionTxt(cfgDir);
        // The first element is used as the version file path; the second is only logged.
        if ((paths != null) && (paths.length >= MIN_PARTS)) {
            LogUtil.logDebug(COMPONENT_NAME,
                    "getParaRegisterInfo versionPath: " + paths[0] + "; currentVersion: " + paths[1]);
            readVersionFile(paths[0], address);
        }
        LogUtil.logDebug(COMPONENT_NAME, "getParaRegisterInfo cfgDir: " + cfgDir);
        return address;
    }

    /**
     * 读取/data/cota/para下对应目录version.txt中的版本号
     *
     * @param cfgDir  cfgDir
     * @return String
     */
    public String getVersionFromCfgDir(String cfgDir) {
        if (TextUtils.isEmpty(cfgDir)) {
            return "";
        }
        ParaRegisterInfo address = new ParaRegisterInfo();
        String sep = File.separator;
        // Makes sure cfgDir starts with a separator, for example "abc" becomes
        // "/data/cota/para/abc/version.txt".
        if (!cfgDir.startsWith(sep)) {
            cfgDir = sep + cfgDir;
        }
        String version = "/data/cota/para";
        if (cfgDir.endsWith(sep)) {
            version += cfgDir + VERSION_FILE_NAME;
        } else {
            version += cfgDir + sep + VERSION_FILE_NAME;
        }
        readVersionFile(version, address);
        // This is null when the file is missing or has no version line, because the fresh entry's
        // version is never set.
        return address.getVersion();
    }

    /**
     * readVersionFile
     *
     * @param versionPath versionPath
     * @param address address
     */
    public void readVersionFile(String versionPath, ParaRegisterInfo address) {
        if (address == null) {
            return;
        }
        File file = new File(versionPath);
        // A missing file returns silently; the catch below logs only when the Scanner cannot open
        // a file that passed this check.
        if (!file.exists()) {
            return;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(file, "UTF-8");
            int count = 0;
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Only the text between the first and second "=" is kept as the value, so a value
                // that itself contains "=" is cut short.
                String[] split = line.split("=");
                // Lines without "=" or with nothing after it give fewer than two parts and are
                // skipped; for example, "version=" splits to one part because split drops trailing
                // empty strings.
                if (split.length > 1) {
                    // Key and value are trimmed, so " version = 1.0 " sets version to "1.0".
                    String key = split[0].trim();
                    String value = split[1].trim();
                    applyVersionField(address, key, value);
                }

                // Every line counts toward the limit, skipped ones included.
                count++;
                //max 100
                if (count > MAX_LINES) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            LogUtil.logError(COMPONENT_NAME, "version file error");
        } finally {
            // Runs on every exit path, including the line-limit break and the caught exception.
            CommonUtils.closeQuietly(scanner, "setVersionInfoFromFile");
        }
    }

    private void applyVersionField(ParaRegisterInfo address, String key, String value) {
        // Unknown keys are ignored. A key that appears again overwrites the earlier value.
        switch (key) {
            // Matching is exact and case-sensitive, so a "Version" key is ignored.
            case "version":
                address.setVersion(value);
                break;
            case "displayVersion":
                address.setDisplayVersion(value);
                break;
            case "cfgDir":
                address.setCfgDir(value);
                break;
            case "classify":
                address.setClassify(value);
                break;
            case "installLocation":
                address.setInstallLocation(value);
                break;
            case "subtype":
                address.setSubtype(value);
                break;
            case "needRestart":
                address.setNeedRestartValue(value);
                break;
            case "restartDelay":
                // The text is turned into a number inside setRestartDelay.
                address.setRestartDelay(value);
                break;
            case "noticeType":
                address.setNoticeType(value);
                break;
            case "compatibleVersion":
                address.setCompatibleVersion(value);
                break;
            case "type":
                address.setType(value);
                break;
            default:
                break;
        }
    }
}
