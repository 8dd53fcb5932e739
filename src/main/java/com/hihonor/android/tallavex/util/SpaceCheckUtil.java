package com.hihonor.android.tallavex.util;

import android.text.format.Formatter;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;

/**
 * Storage figures of the update in the form the screens show them.
 */
public final class SpaceCheckUtil {
    private SpaceCheckUtil() {
    }

    public static String formatSize(long bytes) {
        return Formatter.formatFileSize(TallaVexApplication.getInstance(), bytes);
    }

    /**
     * The message that the install needs the given amount of space freed.
     */
    public static String getSpaceNotEnoughToInstall(String size) {
        return TallaVexApplication.getInstance().getString(R.string.install_space_not_enough, size);
    }

    /**
     * @return the bytes the found COTA package takes
     */
    public static long getRequiredDownloadSize() {
        com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo info =
            com.hihonor.android.tallavex.newUtils.CotaManager.getInstance().getComponentInfo(TallaVexApplication.getInstance());
        return info == null ? 0L : info.getByteSize();
    }
}
