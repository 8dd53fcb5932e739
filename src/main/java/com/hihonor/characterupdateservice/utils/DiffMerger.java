/*
 * Merges an old APK with a diff into outFile through the native bspatch bridge. It then compares
 * the output's SHA-256 hex with an expected value. The single instance holds no state, so calls do
 * not affect each other through it.
 */
package com.hihonor.characterupdateservice.utils;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Rebuilds a full APK from the installed one and a diff file, then checks the result's SHA-256.
 */
public final class DiffMerger {
    private static final DiffMerger INSTANCE = new DiffMerger();

    private DiffMerger() {
    }

    public static DiffMerger getInstance() {
        return INSTANCE;
    }

    /**
     * @return 0 on success, the native code when the merge fails, -2 when the hash differs
     */
    public int merge(String oldFile, String diffFile, String outFile, String expectedSha256) {
        // The bridge takes old file, output, then diff, which is not the order of merge's own
        // parameters.
        int code = TallaVexNativeBridge.applyBspatchMerge(oldFile, outFile, diffFile);
        if (code != 0) {
            LogUtil.logError("Character_OUC", "merge failed: " + code);
            return code;
        }
        // An empty expected hash skips verification. The comparison ignores case, so an upper-case
        // hash still matches. An output that cannot be read hashes to "", which never equals a
        // non-empty hash, so the result is -2.
        if (!TextUtils.isEmpty(expectedSha256) && !expectedSha256.equalsIgnoreCase(sha256Of(outFile))) {
            return -2;
        }
        return 0;
    }

    private static String sha256Of(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, so byte 0x0a becomes "0a" and a SHA-256
                // digest becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
