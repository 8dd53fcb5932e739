/*
 * Started service that checks patch results for the check action. For each of bits 8 and 2 set in
 * the last saved patch-type mask, it has PatchResultReporter process that type's result file, then
 * it stops itself. onBind returns null.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.hotpatch.util.PatchResultReporter;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 调制解调器补丁结果处理服务类
 */
public class ModemPatchResultService extends Service {
    private static final String TAG = "P_OUC";

    /**
     * Static lock, so start commands that overlap process result files one at a time.
     */
    private static final Object lock = new Object();

    /**
     * Read once when the class loads. If it is null then, every start command returns
     * START_NOT_STICKY without doing any work.
     */
    private static ConfigStore config = TallaVexApplication.getConfig();

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * 系统调用，请勿随便删除和修改
     * Service创建时调用此方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        OucLog.info(TAG, "onCreate");
    }

    /**
     * 系统调用，请勿随便删除和修改
     * Service销毁时调用此方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OucLog.info(TAG, "onDestroy");
    }

    /**
     * 系统调用，请勿随便删除和修改
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        OucLog.debug(TAG, "onStartCommand!");
        // A null intent, action or config returns early, before stopSelf is reached.
        if (intent == null || intent.getAction() == null || config == null) {
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        OucLog.info(TAG, "onStartCommand action = " + action);
        if (TextUtils.equals("modem_patch_install_result_check_action", action)) {
            synchronized (lock) {
                final PatchResultReporter instance = PatchResultReporter.getInstance();
                int patchType = config.getPatchtypeLast();
                OucLog.info(TAG, "onStartCommand patchType = " + patchType);
                // Bit 8 is processed before bit 2; a mask with neither bit does nothing.
                if (HotPatchUtil.hasPatchBit(patchType, 8)) {
                    instance.processResultFile(8);
                }
                if (HotPatchUtil.hasPatchBit(patchType, 2)) {
                    instance.processResultFile(2);
                }
            }
        }

        // Stops after a single pass, and returns the superclass's value for the command.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
