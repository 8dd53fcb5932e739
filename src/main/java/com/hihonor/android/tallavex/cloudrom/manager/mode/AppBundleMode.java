/*
 * Sets the step order for split-APK bundle updates: from DEFAULT it checks, then downloads,
 * verifies and installs, ending in OVER. The check step differs from the base class: it goes to
 * INSTALL_FROM_PATCH when any component of the update info has sub-package type 7.
 */
package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;

import com.hihonor.android.tallavex.cloudrom.constant.Constant.ExtAction;
import com.hihonor.android.tallavex.cloudrom.utils.CloudRomUtils;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

import java.util.List;

/**
 * 分割APK/APP BUNDLE的Mode
 *
 */
@Keep
public class AppBundleMode extends ExtMode {
    /**
     * Scans the components taken from the shared update info. Returns true as soon as one has
     * sub-package type 7, and false for an empty list.
     */
    private boolean isFromPatch() {
        List<XmlManager.NewVersionInfoXml.Component> componentList = CloudRomUtils.getComponents(cloudRomExtInfo);
        for (XmlManager.NewVersionInfoXml.Component component : componentList) {
            if (component.getSubPackageType() == 7) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ExtAction getActionForCheck() {
        if (isNewVersionAvailable()) {
            if (isFromPatch()) {
                TallaVexLog.info("CLOUD_OUC", "getActionForCheck from patch");
                return ExtAction.INSTALL_FROM_PATCH;
            }
            return ExtAction.DOWNLOAD;
        } else {
            return ExtAction.OVER;
        }
    }

    @Override
    public ExtAction getNextAction(ExtAction currentAction) {
        // INSTALL_FROM_PATCH and any other action not listed fall to default, which ends the
        // sequence with OVER.
        switch (currentAction) {
            case DEFAULT:
                return ExtAction.CHECK;
            case CHECK:
                return getActionForCheck();
            case DOWNLOAD:
                return getActionForDownload();
            case VERIFY:
                return getActionForVerify();
            case INSTALL:
                return ExtAction.OVER;
            default:
                return ExtAction.OVER;
        }
    }

    @Override
    public int getMode() {
        return 4;
    }
}
