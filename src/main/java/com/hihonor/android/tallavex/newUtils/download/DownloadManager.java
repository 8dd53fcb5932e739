/*
 * Single shared instance that turns the status code of the COTA row in the download table into a
 * COTA component state. It stores that state through CotaManager and then broadcasts a refresh
 * intent. Status codes outside the mapped values are ignored, with no state change and no
 * broadcast.
 */
package com.hihonor.android.tallavex.newUtils.download;

import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Follows the COTA package download of the download table and mirrors it into the COTA
 * component state (190/192 -> 1 downloading, 200 -> 2 downloaded, 193/194 -> 4 waiting, 4xx/5xx -> 10 failed).
 */
public final class DownloadManager {
    /** Local broadcast sent when the COTA download state changes, for the screens to refresh. */
    public static final String ACTION_COTA_UI_REFRESH = "hihonor.intent.action.COTA_UI_REFRESH";

    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param status download table status of the COTA row
     */
    public void onCotaDownloadStatusChanged(Context context, int status) {
        int state;
        // The checks run in this order: 195 or 199 matches none and returns early, while 404 and
        // 500 both fall into the last branch and become 10.
        if (status == 190 || status == 192) {
            state = 1;
        } else if (status == 200) {
            state = 2;
        } else if (status == 193 || status == 194) {
            state = 4;
        } else if (status >= 400) {
            state = 10;
        } else {
            return;
        }
        OucLog.info("COTA_OUC", "cota download status " + status + " -> state " + state);
        CotaManager.getInstance().changeCotaState(context, state);
        // The broadcast is sent after the state change, so receivers that refresh the screens read
        // the new state; setPackage limits delivery to this app.
        context.sendBroadcast(new Intent(ACTION_COTA_UI_REFRESH).setPackage(context.getPackageName()));
    }
}
