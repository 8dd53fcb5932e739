/*
 * Runs on a worker thread to start downloading a list of parameter components. It stores whether
 * the start was automatic, then passes its own copy of the list to ParaInfoManager.
 */
package melvanex;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the downloads of a task's components (those not started yet), remembering whether the
 * download was automatic.
 */
public class ParaInstallTask implements Runnable {
    private final boolean isAuto;

    private final List<ParaComponent> components;

    public ParaInstallTask(boolean isAuto, List<ParaComponent> components) {
        this.isAuto = isAuto;
        // Keeping a copy means later changes to the caller's list do not reach the task. A null
        // list becomes an empty one.
        this.components = components == null ? new ArrayList<>() : new ArrayList<>(components);
    }

    @Override
    public void run() {
        OucLog.info("PARA_OUC", "ParaInstallTask isAuto:" + isAuto + " size:" + components.size());
        // The flag is stored before the downloads are started.
        ParaPreferences.getInstance().setAutoDownload(isAuto);
        ParaInfoManager.getInstance().startDownloadList(components);
    }
}
