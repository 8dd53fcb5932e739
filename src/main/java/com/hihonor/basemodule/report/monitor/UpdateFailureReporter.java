/*
 * Sends a generic update failure event and maps update type numbers to names. report first
 * prepares the log directory and logger on the caller's thread, then queues sendFailedEvent on
 * ThreadPoolManager. That task reports a HiEvent with id EVENT_907117001, carrying the flag as
 * errorType and the text as reason. The error monitors in this package call report from inside
 * their own pool tasks.
 */
package com.hihonor.basemodule.report.monitor;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.io.File;

public class UpdateFailureReporter {
    private static final String LOG_DIR = "/data/log/tallavex";

    public static void report(int statusFlag, String updateInfo) {
        // Log setup finishes before the event is queued; its failures are only logged, so the
        // event is queued even when the directory cannot be made.
        initLog();
        reportAsync(statusFlag, updateInfo);
        LogUtil.logWarn("HnUpdateService", "handleHotaUpdateFailedSent!");
    }

    private static void reportAsync(int statusFlag, String updateInfo) {
        ThreadPoolManager.getInstance().execute(() -> sendFailedEvent(statusFlag, updateInfo));
    }

    private static void initLog() {
        // A missing directory is created with its parents; a false result from mkdirs or a
        // SecurityException is logged and setup carries on.
        File file = new File(LOG_DIR);
        if (!file.exists()) {
            try {
                if (!file.mkdirs()) {
                    LogUtil.logError("HnUpdateService", "mkdirs file failed!");
                }
            } catch (SecurityException e) {
                LogUtil.logError("HnUpdateService", "handleUpdateLog SecurityException");
            }
        }
        // The logger is flushed before releaseLogger receives a file path inside LOG_DIR.
        LogUtil.flushLogger();
        LogUtil.releaseLogger(LOG_DIR + "/tallavex_log");
        LogUtil.logInfo("HnUpdateService", "handleUpdateLog " + LOG_DIR + "/tallavex_log");
    }

    private static void sendFailedEvent(int statusFlag, String updateInfo) {
        LogUtil.logDebug("HnUpdateService", "handleUpdateFailedSent.sendCheckEvent start");
        HiEvent hiEvent = new HiEvent(HiEventId.EVENT_907117001);
        hiEvent.putInt("errorType", statusFlag);
        // reason is sent as given with no length limit; the monitors build it as two values joined
        // by "|".
        hiEvent.putString("reason", updateInfo);
        HiView.report(hiEvent);
        LogUtil.logInfo("HnUpdateService", "handleUpdateFailedSent" + " errorType:" + statusFlag + ",reason:" + updateInfo);
    }

    /**
     * Only 5, 6, 13, 15 and 18 have their own names; any other value, including 0 or a negative
     * one, falls to "hota". For example, 13 gives "patch" and 7 gives "hota".
     */
    public static String getUpdateTypeName(int updateType) {
        switch (updateType) {
            case 5:
                return UpdateType.COTA;
            case 6:
                return UpdateType.ENTERPRISE;
            case 13:
                return UpdateType.PATCH;
            case 15:
                return UpdateType.PARA;
            case 18:
                return UpdateType.RESOURCE;
            default:
                return UpdateType.HOTA;
        }
    }

    /**
     * Values for report's statusFlag; the monitors pass the literal 1, which equals ENABLED.
     */
    public static class StatusFlag {
        public static final int ENABLED = 1;
        public static final int DISABLED = 0;
    }

    public static class HiEventId {
        public static final int EVENT_907117001 = 907117001;
        public static final int EVENT_907117002 = 907117002;
        public static final int EVENT_907117003 = 907117003;
        public static final int EVENT_907117004 = 907117004;
        public static final int EVENT_907117005 = 907117005;
        public static final int EVENT_907117006 = 907117006;
        public static final int EVENT_907117007 = 907117007;
        public static final int EVENT_907117011 = 907117011;
        public static final int EVENT_907117012 = 907117012;
        public static final int EVENT_907117013 = 907117013;
        public static final int EVENT_907117018 = 907117018;
    }

    public static final class UpdateType {
        public static final String HOTA = "hota";
        public static final String COTA = "cota";
        public static final String PATCH = "patch";
        public static final String ENTERPRISE = "enterprise";
        public static final String RESOURCE = "resource";
        public static final String PARA = "para";
    }
}
