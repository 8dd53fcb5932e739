/*
 * Builds installable output from downloaded packages through the native bridge. merge can check a
 * module package's signature and then unpacks it. mergePlugin applies a binary diff to an old APK
 * and compares the SHA-256 of the result with an expected hash. Both return the MergeResult of an
 * InstallErrorCode, with SUCCESS only when every step passed.
 */
package merge;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.installmodule.install.InstallErrorCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Builds installable files: a module package is signature-checked and unpacked, a plugin diff is
 * patched onto the old APK and the result checked against the expected SHA-256.
 */
public class MergeManager {
    private static final String TAG = "HnUpdateService";

    /**
     * Unpacks the module package at packagePath into targetDir, after its signature check when
     * asked for.
     */
    public MergeResult merge(String packageName, String packagePath, String targetDir, boolean isSignCheck,
            ProgressListener progressListener) {
        LogUtil.logInfo(TAG, "merge module " + packageName);
        // Any nonzero result from the native signature check ends the merge before anything is
        // unpacked.
        if (isSignCheck && TallaVexNativeBridge.verifySignature(packagePath) != 0) {
            return InstallErrorCode.VERIFY_SIGNATURE_ERROR.getValue();
        }
        return new PackageUnzipper().unzipDataPackage(packagePath, targetDir, false, progressListener).getValue();
    }

    /**
     * Patches diffFile onto oldFile into targetFile; an expected hash must match the new file.
     */
    public MergeResult mergePlugin(String diffFile, String oldFile, String targetFile, String expectedHash) {
        // The native patch takes the old file, the output and the diff in that order, which
        // differs from this method's parameter order. A nonzero result means the patch failed.
        if (TallaVexNativeBridge.applyBspatchMerge(oldFile, targetFile, diffFile) != 0) {
            return InstallErrorCode.DIFF_MERGE_ERROR.getValue();
        }
        // A null or empty expected hash skips the check. The comparison ignores case, so
        // upper-case hex still matches the lower-case digest.
        if (!TextUtils.isEmpty(expectedHash) && !expectedHash.equalsIgnoreCase(sha256Of(targetFile))) {
            LogUtil.logWarn(TAG, "merged file hash mismatch");
            return InstallErrorCode.DIFF_MERGE_ERROR.getValue();
        }
        return InstallErrorCode.SUCCESS.getValue();
    }

    private static String sha256Of(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lower-case hex digits, giving a 64-character string.
                // Locale.ROOT keeps the digits ASCII whatever the device locale.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // An unreadable file gives an empty hash, which can never equal a non-empty expected
            // hash, so it is treated as a mismatch.
            return "";
        }
    }
}
