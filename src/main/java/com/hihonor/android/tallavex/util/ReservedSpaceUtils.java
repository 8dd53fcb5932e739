package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.tv.util.UpdateCheckHandler;

import java.io.File;

/**
 * The part of the update that is still to be downloaded.
 */
public final class ReservedSpaceUtils {
    private ReservedSpaceUtils() {
    }

    /**
     * Bytes still to download: the announced package size less what is on disk.
     */
    public static long getDownloadSize() {
        long done = 0L;
        File[] files = UpdateCheckHandler.getPackageDir(TallaVexApplication.getInstance()).listFiles();
        if (files != null) {
            for (File file : files) {
                done += file.length();
            }
        }
        return Math.max(0L, CommonUtils.getTotalDownloadSizeBytes() - done);
    }
}
