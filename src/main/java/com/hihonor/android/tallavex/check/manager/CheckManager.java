/*
 * Runs an update check for a BaseCheckMode, either on the caller's thread through check or on a
 * new thread named by TAG through checkAsync; checkAsyncByMode builds the mode from
 * CheckModeFactory first. check records what the server returned, both as results and as
 * components, on the mode. It then runs the mode's start and finish so the mode filters the
 * results and sets its flags before the COTA result is saved. Callers always get their own copy of
 * what the mode kept.
 */
package com.hihonor.android.tallavex.check.manager;

import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.check.manager.mode.CheckModeFactory;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.CotaCheckResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.newUtils.protocol.CotaNetworkHelper;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a check in a mode on a worker thread: the update server is asked with the request the
 * mode shapes (its check info and first request type), the mode filters and
 * keeps the results, and the caller gets them (status 2: a firmware version was found; an
 * empty list: nothing new or the server could not be asked).
 */
public class CheckManager {
    private static final String TAG = "CheckManager";

    /**
     * Gets the results of a check.
     */
    public interface CheckCallback {
        void onResult(ArrayList<CheckResult> results);
    }

    public void checkAsyncByMode(CheckCallback callback, CheckConstants.Mode mode) {
        checkAsync(callback, CheckModeFactory.create(mode));
    }

    /**
     * The callback runs on the worker thread, not on the caller's thread. A null callback means
     * the check runs only for what it writes to the mode and the config.
     */
    public void checkAsync(CheckCallback callback, BaseCheckMode mode) {
        new Thread(() -> {
            ArrayList<CheckResult> results = check(mode);
            if (callback != null) {
                callback.onResult(results);
            }
        }, TAG).start();
    }

    /**
     * One check in the mode, on the calling thread.
     */
    public ArrayList<CheckResult> check(BaseCheckMode mode) {
        OucLog.info(TAG, "check, mode = " + mode.getName() + ", auto = " + mode.isAutoMode());
        // The mode's facts are made before it starts (its filters read them) and shape the request.
        DependCheckInfo checkInfo = mode.getCheckInfo();
        int type = mode.getNextType(-1);
        ArrayList<CheckResult> found = new ArrayList<>();
        // Type 7 asks the update server for no version; 19 is the parameter check, which
        // ParaOnlyMode asks the parameter server for itself.
        boolean asksServer = type != 7 && type != 19;
        // A null list is treated as a failed request and ends the check early, while an empty list
        // means the server had nothing new and the check goes on. When asksServer is false the
        // list is null but the check still goes on.
        List<XmlManager.NewVersionInfoXml.Component> firmware =
                asksServer ? AutoCheckService.requestVersions(checkInfo) : null;
        if (firmware != null && !firmware.isEmpty()) {
            found.add(new CheckResult(2, 0, null));
            mode.addComponents(2, firmware);
        } else if (asksServer && firmware == null) {
            OucLog.warn(TAG, "check failed, code " + XmlManager.NewVersionInfoXml.getStatusSystemError());
            // The server could not be asked: what the last check kept stays as it is.
            return found;
        }
        // The carrier packages and apps (COTA) of a normal check, as a type-6 result
        CotaCheckResult cota = CotaNetworkHelper.checkCota(mode, found);
        // setResults copies found, so the mode's filtering never changes this list. start runs
        // before finish so listeners see the results before analyzeResults sets the mode's flags
        // from them.
        mode.setResults(found);
        mode.start();
        mode.finish();
        CotaNetworkHelper.saveCotaResult(cota, mode);
        // A copy is returned so the caller cannot change the list the mode keeps.
        return new ArrayList<>(mode.getResults());
    }
}
