package com.hihonor.android.tallavex.newUtils.download.provider;

import android.content.Context;

import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;

/**
 * Download state questions on the COTA component table.
 */
public final class DownloadProviderUtils {
    private DownloadProviderUtils() {
    }

    /**
     * @return true when the COTA download is paused or waits for network (state 3 or 4)
     */
    public static boolean isDownloadPaused(Context context) {
        // Only the state number of the current component counts. A null component reads as not
        // paused.
        ComponentInfo info = CotaManager.getInstance().getComponentInfo(context);
        return info != null && (info.getState() == 3 || info.getState() == 4);
    }
}
