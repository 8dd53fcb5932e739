package com.hihonor.android.tallavex.cloudrom.manager;

import com.hihonor.android.tallavex.cloudrom.appbundle.CloudRomExtInfoManager;
import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.cloudrom.constant.Constant.ExtAction;
import com.hihonor.android.tallavex.cloudrom.manager.mode.ExtCallback;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

/**
 * Moves a Cloud ROM extension on when the user has decided: its download is started or the
 * extension is given up; whoever asked for it hears through its callback.
 */
public final class CloudRomManager {
    private static final CloudRomManager INSTANCE = new CloudRomManager();

    private CloudRomManager() {
    }

    public static CloudRomManager getInstance() {
        return INSTANCE;
    }

    /**
     * The user agreed: the extension's next step is its download.
     */
    public void startDownload(CloudRomExtInfo extInfo) {
        TallaVexLog.info("CLOUD_OUC", "startDownload " + extInfo.getPackageName());
        extInfo.setCurrentAction(ExtAction.DOWNLOAD);
        notifyCaller(extInfo);
    }

    /**
     * The user declined (or there is no network): the extension is over.
     */
    public void cancelExt(CloudRomExtInfo extInfo) {
        TallaVexLog.info("CLOUD_OUC", "cancelExt " + extInfo.getPackageName());
        extInfo.setCurrentAction(ExtAction.OVER);
        extInfo.setDownloadEndReason("cancel");
        CloudRomExtInfoManager.getInstance().removeExtInfo(extInfo);
        notifyCaller(extInfo);
    }

    private static void notifyCaller(CloudRomExtInfo extInfo) {
        ExtCallback callback = extInfo.getCallback();
        if (callback != null) {
            callback.onUpdate(extInfo);
        }
    }
}
