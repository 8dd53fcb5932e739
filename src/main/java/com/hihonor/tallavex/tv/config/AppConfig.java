/*
 * Process-wide singleton for two flags: a persisted query-version-service flag that reads as true
 * until saved, and an in-memory flag that marks the OOBE finish as pending. commitOobeFinish acts
 * only after setOobeFinishPending(true). It then clears the pending flag, writes the OOBE finish
 * global setting as "true", and saves the query flag as false.
 */
package com.hihonor.tallavex.tv.config;

import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.util.UpdateConstants;

/**
 * App config for the OOBE finish state and the query version service flag.
 */
public class AppConfig {
    private static final String QUERY_VERSION_FLAG_KEY = "query_version_service_flag";
    private static final String OOBE_FINISH_KEY = "tvoobe.finish.oobe";
    private static final String TRUE_VALUE = "true";
    /**
     * Held only in memory, so after the process restarts it is false again until set.
     */
    private boolean oobeFinishPending = false;

    private AppConfig() {
    }

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, which the JVM
     * does once and thread-safely.
     */
    private static class InstanceHolder {
        private static final AppConfig INSTANCE = new AppConfig();

        static AppConfig getInstance() {
            return INSTANCE;
        }
    }

    public static AppConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 检测是否启用查询版本服务
     */
    public boolean isQueryVersionServiceEnabled() {
        return UpdateConstants.getBooleanDefaultTrue(TallaVexApplication.getInstance(), QUERY_VERSION_FLAG_KEY);
    }

    public boolean isOobeFinishPending() {
        return oobeFinishPending;
    }

    /**
     * OOBE 设置成功
     */
    public void commitOobeFinish() {
        LogUtil.logInfo("HnUpdateService", "The flag value " + oobeFinishPending);
        // Example: pending true leads to one global write and the query flag set to false; a
        // second call finds pending false and does nothing.
        if (oobeFinishPending) {
            oobeFinishPending = false;
            // 写入全局设置，标记OOBE已完成
            Settings.Global.putString(TallaVexApplication.getInstance().getContentResolver(), OOBE_FINISH_KEY, TRUE_VALUE);
            // 关闭查询版本服务标志
            saveQueryVersionServiceFlag(false);
        }
    }

    public void setOobeFinishPending(boolean oobeFinishPending) {
        this.oobeFinishPending = oobeFinishPending;
    }

    public void saveQueryVersionServiceFlag(boolean flag) {
        UpdateConstants.saveBoolean(TallaVexApplication.getInstance(), QUERY_VERSION_FLAG_KEY, flag);
    }
}
