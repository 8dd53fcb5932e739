/*
 * Runs a rollback off the main thread. start reports onStart on the caller's thread, rollbackAll
 * runs on the thread pool, and the result is posted back to the main thread. The components come
 * from ParaRollbackHelper, so only items whose named version is still installed are removed.
 */
package com.hihonor.android.tallavex.para.rollback;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.UpdateCenterUtils;

import java.util.List;

/**
 * Rolls back the parameter modules a push named: the update center removes each installed
 * module update, so the module falls back to its preinstalled version.
 */
public class ParaRollbackManager {
    /**
     * Told when the rollback starts and how it ended (on the main thread).
     */
    public interface RollbackCallback {
        void onStart();

        void onResult(boolean isSuccess);
    }

    public void start(RollbackCallback callback) {
        // Runs synchronously on the caller's thread before any work is queued.
        callback.onStart();
        ThreadPoolManager.getInstance().execute(() -> {
            boolean isSuccess = rollbackAll();
            ThreadPoolManager.getInstance().postToMain(() -> callback.onResult(isSuccess));
        });
    }

    private boolean rollbackAll() {
        List<ParaComponent> components = ParaRollbackHelper.loadRollbackComponents();
        if (components.isEmpty()) {
            // Nothing due counts as failure, so the callback then receives false.
            return false;
        }
        ParaRollbackHelper.reportAll(components, "paraRollbackInstall", null);
        boolean isSuccess = true;
        for (ParaComponent component : components) {
            ParaRegisterInfo info = ParaRegisterManager.getInstance().getRegisterInfo(component.getItemId());
            // A missing registration counts as -1, and only a result of 0 counts as success.
            int result = info == null ? -1 : UpdateCenterUtils.startRemovePara(info.getInstallLocation(), info.getCfgDir());
            OucLog.info("PARA_OUC", "rollback itemId:" + component.getItemId() + " result:" + result);
            // The loop tries every component even after a failure; for example, results 0, -1 and
            // 0 give false, but all three removals are attempted.
            isSuccess &= result == 0;
        }
        return isSuccess;
    }
}
