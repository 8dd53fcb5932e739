/*
 * Supplies three dialog conditions for resource updates, each of which also posts a UI side effect
 * when it returns true. The side effect is a space warning for download, a space warning for
 * install, or the remind dialog. isReady checks download space, isDismissed checks install space,
 * and shouldShow checks whether no item has started.
 */
package app.update.ui;

import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.util.List;
import java.util.stream.Collectors;

import app.version3.VersionDetail;
import dialog2.DialogCondition;

public class ResUpdatePrecheck implements DialogCondition {

    /**
     * Selects version details whose status equals 212; only those items count toward the install
     * space check.
     */
    private static boolean isTargetCode(VersionDetail detail) {
        return detail.getVersionStatus() == 212;
    }

    @Override
    public boolean isReady() {
        long needSize = ResUpdateUtils.getTotalDownloadSize();
        // Returns true when space is not enough, after posting the warning with the download flag
        // true; isDismissed does the same for install with that flag false.
        if (!StorageUtils.isSpaceEnoughToDownload(needSize)) {
            ResUpdateUtils.postShowSpaceNotEnough(ResUpdateUtils.getFormattedTotalSize(), true, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isDismissed() {
        List<String> itemIds = ResUpdateUtils.getResInfoList()
                .stream().filter(ResUpdatePrecheck::isTargetCode)
                .map(VersionDetail::getLocalVersionId).collect(Collectors.toList());
        if (!ResourceUpdateUtils.hasEnoughInstallSpace(itemIds)) {
            ResUpdateUtils.postShowSpaceNotEnough(ResUpdateUtils.getFormattedTotalSize(), false, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldShow() {
        if (ResUpdateUtils.allNotStarted()) {
            ResRemindManager.showRemindDialog();
            return true;
        }
        return false;
    }
}
