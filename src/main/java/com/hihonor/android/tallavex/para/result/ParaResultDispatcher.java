/*
 * Turns a finished install batch into one outcome. The components are deduplicated by item id, and
 * each one is checked against its stored record to see whether it really installed. The batch's
 * cold or hot mode then picks which ParaResultHandler receives that outcome. Listeners are told
 * whether a reboot is needed, and the install job is ended last, after every handler and listener
 * call has returned.
 */
package com.hihonor.android.tallavex.para.result;

import android.content.Context;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ParaInstallJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the result of one install batch to the hot or cold result handler and to the listeners,
 * then ends the install job.
 */
public class ParaResultDispatcher {
    /**
     * Passed on to the chosen result handler.
     */
    private final Context context;

    /**
     * The batch as handed in; it may hold null entries and repeated item ids, which
     * dispatchInstallResult filters.
     */
    private final List<ParaComponent> components;

    public ParaResultDispatcher(Context context, List<ParaComponent> components) {
        this.context = context;
        this.components = components;
    }

    /**
     * @param listeners listeners of the batch
     * @param failureCodes failure code by item id, null when nothing failed
     */
    public void dispatchInstallResult(List<PackageInstaller2.InstallListener> listeners,
            Map<String, String> failureCodes) {
        // The batch may list an item twice (handed in and still pending): keep one per item id.
        Map<String, ParaComponent> batch = new LinkedHashMap<>();
        for (ParaComponent component : components) {
            if (component != null) {
                // putIfAbsent keeps the first entry for an id, and LinkedHashMap keeps insertion
                // order, so handlers see the batch in its original order.
                batch.putIfAbsent(component.getItemId(), component);
            }
        }
        List<ParaComponent> all = new ArrayList<>(batch.values());
        List<ParaComponent> installed = new ArrayList<>();
        for (ParaComponent component : all) {
            // An item counts as installed when it has no failure code and its stored state is 8.
            ParaComponent stored = ParaInfoManager.getInstance().getComponentByItemId(component.getItemId());
            // A null map means no item failed.
            boolean hasFailed = failureCodes != null && failureCodes.containsKey(component.getItemId());
            if (!hasFailed && stored != null && stored.getDownloadState() == 8) {
                installed.add(component);
            }
        }
        // The mode is judged over the whole deduplicated batch, not only the installed part; any
        // result other than 1 takes the hot path.
        boolean isCold = VeldaRoUtils.definiteVeldaRoMode(all) == 1;
        ParaResultHandler handler = isCold ? new ColdInstallResult(context, all) : new HotInstallResult(context, all);
        OucLog.info("PARA_OUC", "dispatchInstallResult cold:" + isCold + " installed:" + installed.size()
                + "/" + all.size());
        if (installed.isEmpty()) {
            handler.handleNoUpdate();
        } else {
            handler.handleUpdated(installed);
        }
        // A reboot is only asked for when a cold batch installed something; a cold batch with
        // nothing installed calls handleNoUpdate and then onFinished(false).
        boolean isNeedReboot = isCold && !installed.isEmpty();
        // Loops over a copy, so changes to the passed list during onFinished cannot disturb this
        // loop.
        for (PackageInstaller2.InstallListener listener : new ArrayList<>(listeners)) {
            listener.onFinished(isNeedReboot);
        }
        // Runs only after every listener has been told.
        ParaInstallJobService.finishJob();
    }
}
