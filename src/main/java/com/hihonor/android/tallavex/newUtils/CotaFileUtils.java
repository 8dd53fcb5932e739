/*
 * Finds the package file of the verified COTA component, checks that it exists and matches its
 * SHA-256, and checks that the data partition has room to unpack it. Every answer reads the
 * component row through CotaManager, so nothing is cached here.
 */
package com.hihonor.android.tallavex.newUtils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The downloaded COTA package files: where they are, whether they are intact, room to install.
 */
public final class CotaFileUtils {
    private static final String TAG = "COTA_OUC";

    private CotaFileUtils() {
    }

    /**
     * @return the files of the verified COTA component, in install order (empty when none)
     */
    public static List<String> getInitInstallFilePaths(Context context) {
        List<String> paths = new ArrayList<>();
        ComponentInfo info = CotaManager.getInstance().getComponentInfo(context);
        // A path is returned only for state 5 with a stored path, so the list holds at most one
        // entry; a component in state 2, for example, gives an empty list.
        if (info != null && info.getState() == 5 && !TextUtils.isEmpty(info.getStorePath())) {
            paths.add(info.getStorePath());
        }
        return paths;
    }

    /**
     * @return the file name of the package to install, "" when none
     */
    public static String getFileNameForCotaInstall(Context context) {
        List<String> paths = getInitInstallFilePaths(context);
        return paths.isEmpty() ? "" : new File(paths.get(0)).getName();
    }

    /**
     * @return true when every file exists and, where the component names a SHA-256, matches it
     */
    public static boolean verifyFirmwarePackage(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        ComponentInfo info = CotaManager.getInstance().getComponentInfo(
            com.hihonor.android.tallavex.TallaVexApplication.getContext());
        // The expected digest is read once and checked against every path. With none stored, only
        // the file's existence is checked.
        String expected = info == null ? null : info.getSha256();
        for (String path : paths) {
            File file = new File(path);
            if (!file.isFile()) {
                OucLog.warn(TAG, "package missing " + path);
                return false;
            }
            // sha256 returns "" on a read failure, which never equals a non-empty expected digest,
            // so an unreadable file fails. Case is ignored, so an upper-case stored digest still
            // matches.
            if (!TextUtils.isEmpty(expected) && !expected.equalsIgnoreCase(sha256(file))) {
                OucLog.warn(TAG, "package digest mismatch " + path);
                return false;
            }
        }
        return true;
    }

    /**
     * @return the file's SHA-256 as lower-case hex, "" when it cannot be read
     */
    public static String sha256(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // %02x on a byte gives two unsigned hex digits, so -1 becomes "ff" and 10 becomes
                // "0a".
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * @return true when the data partition holds the unpacked package (twice its size)
     */
    public static boolean isSpaceEnoughForCota() {
        ComponentInfo info = CotaManager.getInstance().getComponentInfo(
            com.hihonor.android.tallavex.TallaVexApplication.getContext());
        long size = info == null ? 0L : info.getByteSize();
        // A 500 MB package needs more than 1000 MB usable. With no component the size is 0, so any
        // free space passes.
        return Environment.getDataDirectory().getUsableSpace() > size * 2;
    }

    public static void deleteFiles(List<String> paths) {
        // A null list is ignored, and each path goes through deleteFileIfExists, which skips empty
        // paths.
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            CotaManager.deleteFileIfExists(path);
        }
    }
}
