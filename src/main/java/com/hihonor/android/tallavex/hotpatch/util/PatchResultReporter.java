/*
 * Handles the result file that recovery leaves for one patch type. It finds the file name through
 * HotPatchUtil and reads the file as UTF-8. It appends the outcome to that type's InstallRecords
 * steps, then takes and clears those steps and passes them to CommonUtils.reportUpdateResult. A
 * lazily created singleton holds only the folder to read from, and setResultDir can point it
 * elsewhere.
 */
package com.hihonor.android.tallavex.hotpatch.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the result file that recovery leaves for a modem patch type, reports its outcome with the
 * install steps recorded for the type and removes the file, so that each result is handled once.
 */
public final class PatchResultReporter {
    private static final String TAG = "P_OUC";

    private static final String RESULT_DIR = "/cache/recovery/";

    private static PatchResultReporter instance;

    private String resultDir = RESULT_DIR;

    private PatchResultReporter() {
    }

    /**
     * Synchronized so two callers racing on first use cannot each create an instance.
     */
    public static synchronized PatchResultReporter getInstance() {
        if (instance == null) {
            instance = new PatchResultReporter();
        }
        return instance;
    }

    /**
     * The folder the result files are read from.
     */
    void setResultDir(String dir) {
        resultDir = dir;
    }

    /**
     * Reports the result of the patch type (success when the file holds HOTA_SUCCESS) as the other
     * update results are reported (17 success, 18 failure, category 2 hot patch, the patch type
     * as extra, the recorded steps) and deletes the file; a missing file reports nothing.
     */
    public void processResultFile(int patchType) {
        // getResultFileName maps an unknown or combined type to the last result file, so such a
        // type reads that file.
        File file = new File(resultDir, HotPatchUtil.getResultFileName(patchType));
        if (!file.exists()) {
            OucLog.info(TAG, "processResultFile no result for " + patchType);
            return;
        }
        try {
            String result = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            boolean isSuccess = result.contains("HOTA_SUCCESS");
            OucLog.info(TAG, "processResultFile " + patchType + " success = " + isSuccess);
            // The outcome is recorded before the steps are taken and cleared, so it goes out with
            // this report, not a later one.
            InstallRecords.appendRecord(patchType, isSuccess ? "0" : "1");
            StringBuilder steps = InstallRecords.getAndClearRecord(patchType);
            // Example: a file for type 8 that contains HOTA_SUCCESS reports code 17 with extra
            // "8"; null steps are sent as an empty string.
            CommonUtils.reportUpdateResult(isSuccess ? 17 : 18, TallaVexApplication.getSettings().getVersionInfo(),
                    HotPatchUtil.getPatchVersionSafe(), String.valueOf(patchType),
                    steps == null ? "" : steps.toString(), 2);
        } catch (IOException e) {
            OucLog.error(TAG, "processResultFile " + e.getMessage());
        }
        // The delete also runs after a read failure, so an unreadable file is dropped without a
        // report; if the delete fails, the file stays and the next call reads it again.
        if (!file.delete()) {
            OucLog.warn(TAG, "processResultFile delete failed");
        }
    }
}
