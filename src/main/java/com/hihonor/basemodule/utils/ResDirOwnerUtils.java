/*
 * Resets the modes and ownership of resource directories under /data/res/. changeResDirOwner
 * handles one path: it requires the canonical form to lie under /data/res/ and to be an existing
 * directory, and it acts only when the directory's group name maps to a gid other than
 * FileUtils.ROOT_GID. fixAllResDirOwners walks the top-level directories and sets any whose group
 * gid differs from FileUtils.CACHE_GID to that gid with 0775. changeOwnersByPrefix passes each
 * second-level entry whose name starts with its parent directory's name through changeResDirOwner.
 */
package com.hihonor.basemodule.utils;

import android.os.Process;
import android.text.TextUtils;

import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.basemodule.log.LogUtil;

import java.io.File;
import java.util.Arrays;

/**
 * ResDirOwnerUtils methods
 */
public class ResDirOwnerUtils {
    /**
     * changResDirOwner
     *
     * @param resDir String
     */
    public static void changeResDirOwner(String resDir) {
        if (TextUtils.isEmpty(resDir)) {
            return;
        }

        // The prefix check is made on the path returned by FileUtils.canonicalPath, not on resDir
        // as given.
        String canonicalPath = FileUtils.canonicalPath(resDir);
        if (!canonicalPath.startsWith("/data/res/")) {
            LogUtil.logWarn("RES_OUC", "changResDirOwner, not system res file path");
            return;
        }

        File file = new File(canonicalPath);
        boolean exists = file.exists();
        boolean isDirectory = file.isDirectory();
        if (!exists || !isDirectory) {
            LogUtil.logDebug("RES_OUC", "changResDirOwner, res file not exist or not dir");
            return;
        }

        // An empty group name, or a name whose gid equals ROOT_GID, falls through to the debug log
        // and nothing is changed.
        String fileGroupName = FileUtils.getFileGroupName(canonicalPath);
        if (!TextUtils.isEmpty(fileGroupName)) {
            int dataOwnOwner = Process.getGidForName(fileGroupName);
            if (FileUtils.ROOT_GID != dataOwnOwner) {
                // Octal literals, as file modes are written.
                int mode = 0755;
                int modeExecOwner = 0644;
                FileUtils.setModeOwnerAndGroup(file, mode, modeExecOwner, null, null);
                UpdateCenterUtils.changeOwner(canonicalPath);
                return;
            }
        }
        // Reached only when nothing was changed.
        LogUtil.logDebug("RES_OUC", "changResDirOwner, fileGroupName: " + fileGroupName);
    }

    public static void fixAllResDirOwners() {
        // listFiles returns null when the path is not a directory or cannot be read, and the
        // method then does nothing.
        File[] files = new File("/data/res/").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String canonicalPath = FileUtils.getCanonicalPathOrEmpty(file);
                String fileGroupName = FileUtils.getFileGroupName(canonicalPath);
                if (!TextUtils.isEmpty(fileGroupName)) {
                    int gid = FileUtils.CACHE_GID;
                    int cacheOwnerGid = Process.getGidForName(fileGroupName);
                    // Only directories whose group gid differs from CACHE_GID are rewritten, so
                    // running this again leaves directories it already set untouched.
                    if (gid != cacheOwnerGid) {
                        int permission = 0775;
                        int uid = -1;
                        FileUtilsEx.setPermissions(canonicalPath, permission, uid, gid);
                    }
                }
            }
        }
    }

    /**
     * changeOwnersByPrefix
     */
    public static void changeOwnersByPrefix() {
        File resFiles = new File("/data/res/");
        File[] files = resFiles.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }
            File[] subs = file.listFiles();
            if (subs == null) {
                continue;
            }
            // For example, under a directory "abc", an entry "abc_1" is processed and an entry "x"
            // is skipped; matching is case-sensitive.
            String prefix = file.getName();
            Arrays
                    .stream(subs)
                    .filter(f -> hasPrefix(prefix, f))
                    .forEach(ResDirOwnerUtils::changeOwner);
        }
    }

    /**
     * hasPrefix
     *
     * @param prefix String
     * @param file File
     * @return true if prefix
     */
    private static boolean hasPrefix(String prefix, File file) {
        String name = file.getName();
        return name.startsWith(prefix);
    }

    /**
     * changeOwner
     *
     * @param file File
     */
    private static void changeOwner(File file) {
        // An empty path from getCanonicalPathOrEmpty stops at the empty check at the top of
        // changeResDirOwner.
        String path = FileUtils.getCanonicalPathOrEmpty(file);
        changeResDirOwner(path);
    }

    /**
     * Kind constants
     */
    public static class ResDirKind {
        public static final int KIND_NONE = 0;
        public static final int KIND_FILE = 1;
        public static final int KIND_DIR = 2;
        public static final int KIND_LINK = 3;
    }

    /**
     * Mode constants
     */
    public static class ResDirMode {
        public static final int MODE_DEFAULT = 0;
        public static final int MODE_ALT = 1;
    }
}
