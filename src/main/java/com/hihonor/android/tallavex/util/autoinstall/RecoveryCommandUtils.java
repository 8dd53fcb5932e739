package com.hihonor.android.tallavex.util.autoinstall;

import android.content.Context;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Prepares the recovery install of the downloaded firmware: the recovery command naming the
 * package (and any extra packages with their progress shares) is written, and the package and
 * version are reported to the listener.
 */
public final class RecoveryCommandUtils {
    private static final String TAG = "TallaVex";

    private static final String RECOVERY_DIR = "/cache/recovery";

    private RecoveryCommandUtils() {
    }

    /**
     * The recovery command file of this device, in the folder recovery reads (/cache/recovery).
     */
    public static File getCommandFile(Context context) {
        return new File(RECOVERY_DIR, "command");
    }

    public static boolean prepareInstall(List<String> extraPackages, List<Integer> extraShares, int percent,
            Context context, InstallStatusListener listener, boolean isWipeData) {
        String packagePath = CommonUtils.getUpdateFile(context, false);
        File command = getCommandFile(context);
        File dir = command.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            OucLog.error(TAG, "cannot create " + dir);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(command), StandardCharsets.UTF_8)) {
            writer.write("--update_package=" + packagePath + "\n");
            for (int i = 0; i < extraPackages.size(); i++) {
                int share = i < extraShares.size() ? extraShares.get(i) : 0;
                writer.write("--update_package=" + extraPackages.get(i) + "," + share + "\n");
            }
            writer.write("--progress_start=" + percent + "\n");
            if (isWipeData) {
                writer.write("--wipe_data\n");
            }
        } catch (IOException e) {
            OucLog.error(TAG, "write recovery command failed: " + e.getMessage());
            return false;
        }
        listener.reportEvent(packagePath, CommonUtils.getNewVersionNumber(context));
        return true;
    }
}
