/*
 * Moves a Cloud ROM extension on after the user's choice. startDownload turns the extension's
 * stored components into version ids, marks it DOWNLOAD and hands the ids to the firmware
 * download, listening to its progress broadcasts until the end. cancelExt marks it OVER and
 * removes it from CloudRomExtInfoManager. Every change is reported through notifyCaller, which
 * calls the extension's callback only when one is set.
 */
package com.hihonor.android.tallavex.cloudrom.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cloudrom.appbundle.CloudRomExtInfoManager;
import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.cloudrom.constant.Constant.ExtAction;
import com.hihonor.android.tallavex.cloudrom.manager.mode.ExtCallback;
import com.hihonor.android.tallavex.cloudrom.utils.CloudRomUtils;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

import java.util.ArrayList;
import java.util.List;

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
     * The user agreed: the extension's next step is its download. Its own packages (its rows of
     * the firmware table) are downloaded by the firmware download; when it ends the extension is
     * downloaded (status 21) once those rows are, else its download failed, and the caller hears it
     * again. An extension with no packages of its own fails at once.
     */
    public void startDownload(CloudRomExtInfo extInfo) {
        TallaVexLog.info("CLOUD_OUC", "startDownload " + extInfo.getPackageName());
        List<String> versionIds = new ArrayList<>();
        for (XmlManager.NewVersionInfoXml.Component component : CloudRomUtils.getComponents(extInfo)) {
            versionIds.add(component.getVersionId());
        }
        // With no component rows there is nothing to download, so the extension fails before its
        // action becomes DOWNLOAD and before any receiver is registered.
        if (versionIds.isEmpty()) {
            extInfo.setDownloadEndReason("fail");
            notifyCaller(extInfo);
            return;
        }
        extInfo.setCurrentAction(ExtAction.DOWNLOAD);
        notifyCaller(extInfo);
        // The receiver is registered before the download starts, so progress sent as soon as it
        // begins is already heard.
        FirmwareDownloadHelper2.registerProgressReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                int progress = FirmwareDownloadHelper2.getProgressFromIntent(intent);
                // A negative progress signals failure; storing at least 0 keeps the recorded
                // progress from going negative.
                extInfo.setDownloadProgress(Math.max(progress, 0));
                // Only 100 or a negative value ends the download; 40, for example, just updates
                // the progress. At the end the receiver unregisters itself, so the outcome is
                // reported once.
                if (progress == 100 || progress < 0) {
                    FirmwareDownloadHelper2.unregisterProgressReceiver(this);
                    // Reaching 100 is not enough: status 21 is set only when every version id is
                    // also downloaded, otherwise the reason becomes "fail".
                    if (progress == 100 && FirmwareDownloadHelper2.isDownloaded(receiverContext, versionIds)) {
                        extInfo.setExtStatus(21);
                    } else {
                        extInfo.setDownloadEndReason("fail");
                    }
                    notifyCaller(extInfo);
                }
            }
        });
        FirmwareDownloadHelper2.startDownload(TallaVexApplication.getContext(), versionIds);
    }

    /**
     * The user declined (or there is no network): the extension is over.
     */
    public void cancelExt(CloudRomExtInfo extInfo) {
        TallaVexLog.info("CLOUD_OUC", "cancelExt " + extInfo.getPackageName());
        extInfo.setCurrentAction(ExtAction.OVER);
        extInfo.setDownloadEndReason("cancel");
        // Removal comes before the callback, so a callback that looks the extension up by its
        // session id no longer finds it.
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
