/*
 * Called with a found version's packages, of which only the first counts. It stores that package's
 * version id and the auto-download switch in config, then sets the remind count back to zero so
 * reminders for the new version start afresh.
 */
package com.hihonor.android.tallavex.notify.manager;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;

import java.util.List;

/**
 * Keeps what the reminders of a found version need: its notify level order and whether it may
 * be downloaded automatically.
 */
public class RemindInfoSaver {
    /**
     * From the first package: its notify level order and auto-install rule.
     */
    public void saveRemindInfo(List<XmlManager.NewVersionInfoXml.Component> components, DependCheckInfo checkInfo) {
        // The list must not be empty, or get(0) throws IndexOutOfBoundsException.
        XmlManager.NewVersionInfoXml.Component first = components.get(0);
        StringTypeConfigEnum.VERSION_LOGO.writeValue(first.getVersionId());
        String autoInstall = first.getAutoInstall();
        StringTypeConfigEnum.AUTO_DOWNLOAD_FORM_SERVER.writeValue(
                "false".equalsIgnoreCase(autoInstall) ? "disable" : "enable");
        RemindManager.resetRemindTimes();
    }
}
