/*
 * Resets the modem hot patch state on a worker thread, then polls a recovery result file and
 * reports 0 or -1 to the registered callback. startInstallThread starts a ResetTask unless a
 * thread is alive and installing is true. ResetTask makes up to three reset checks, 50 ms apart.
 * If none succeeds it reports -1. Otherwise it polls /cache/recovery/last_hota_mdmcold every 2 s
 * until getTimeoutThree has passed, and reports 0 only when the text contains HOTA_SUCCESS. Before
 * reporting it removes message 800 from the handler given to setHandler. setHandler must be called
 * before the thread starts for results to be delivered.
 */
package com.hihonor.android.tallavex.hotpatch.modemhot;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.ModemPatchResetChecker;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.hotpatch.util.InstallRecords;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * modem热更新安装类
 *
 */
public class ModemInstaller {
    /**
     * 结果字段为零时的取值
     */
    private static final String ZERO_CODE = "0";

    /**
     * modem热更新安装成功结果码
     */
    public static final int RESULT_OK = 0;

    /**
     * Poll step in seconds, multiplied by 1000 for both the sleep and the elapsed-time count.
     */
    private static final int RETRY_STEP = 2;

    /**
     * Number of reset checks; the loop counter runs from 1 to this value inclusive.
     */
    private static final int MAX_RETRY = 3;

    private static final long RETRY_DELAY_MS = 50L;

    private static ModemInstaller instance = null;

    private Thread installThread = null;

    private ModemInstaller.ResultCallback callback = null;

    private HotPatchManager.InstallResultHandler handler;

    /**
     * When true, startInstallThread keeps a live thread instead of interrupting it.
     */
    private boolean installing = false;

    /**
     * Written by ResetTask from the reset check; waitForResult polls only while it is true.
     */
    private boolean resultReady = false;

    private ModemInstaller() {
    }

    /**
     * 单例模式
     *
     * @return ModemInstaller
     */
    public static synchronized ModemInstaller getInstance() {
        if (instance == null) {
            instance = new ModemInstaller();
        }
        return instance;
    }

    public void cancel() {
    }

    /**
     * 安装Modem热更新
     *
     * @param forceChange 是否立即开始安装
     * @return int
     */
    public int installModem(boolean forceChange) {
        if (forceChange) {
            startInstallThread();
        }
        // Returns 4 whether or not a thread was started.
        return 4;
    }

    /**
     * 启动更新线程
     */
    public void startInstallThread() {
        if (installThread != null && installThread.isAlive()) {
            // Interrupting makes the old task's next sleep throw, and it then returns without
            // calling notifyResult.
            if (installing) {
                OucLog.info("P_OUC", "installPatchThread exists");
                return;
            } else {
                installThread.interrupt();
            }
        }
        installThread = new Thread(new ResetTask(), "P+B5000 Modem InstallThread");
        installThread.start();
    }

    /**
     * modem热更新重置线程类
     *
     */
    protected class ResetTask implements Runnable {

        @Override
        public void run() {
            OucLog.info("P_OUC", "InstallThread start");
            // Cleared first so a true value left by an earlier run cannot skip the reset checks.
            ModemInstaller.this.resultReady = false;

            // A failed check sleeps even on the third attempt: three failures mean three checks
            // and three 50 ms sleeps before the loop exits with the counter at 4.
            int retryTime = 1;
            while (retryTime <= MAX_RETRY) {
                ModemInstaller.this.resultReady = resetState();
                if (isResultReady()) {
                    break;
                }
                try {
                    Thread.sleep(50);
                    retryTime++;
                } catch (InterruptedException e) {
                    OucLog.error("P_OUC", "modemPatchReset sleep exception:" + e.getMessage());
                    // Returns without notifying, so the message 800 armed by ModemHotPatchManager
                    // stays pending and later fires.
                    return;
                }
            }

            if (!isResultReady()) {
                int retCheck = -1;
                OucLog.debug("P_OUC", "reset hot modem fail");
                if (getHandler() != null) {
                    getHandler().removeMessages(800);
                }
                // Reports -1 after all three reset checks fail.
                notifyResult(retCheck);
            } else {
                OucLog.debug("P_OUC", "reset hot modem and result file is success");
                // The deadline is absolute on the elapsedRealtime clock, which waitForResult
                // compares against.
                long timeout = SystemClock.elapsedRealtime() + HotPatchUtil.getTimeoutThree();
                String hotPatchResult = waitForResult(timeout);
                // Null means the wait was interrupted, so the message 800 armed by
                // ModemHotPatchManager is left pending.
                if (hotPatchResult == null) {
                    return;
                }
                // At the deadline waitForResult returns the last text it read, and this check
                // applies to it whether or not isValidResult accepted it. Empty text or
                // HOTA_ERR_STACK gives -1.
                int modemRet = TextUtils.isEmpty(hotPatchResult) || !hotPatchResult.contains("HOTA_SUCCESS")
                    ? -1 : RESULT_OK;
                if (getHandler() != null) {
                    getHandler().removeMessages(800);
                }
                notifyResult(modemRet);
            }
        }
    }

    @Nullable
    private String waitForResult(long timeout) {
        // The clock is read once and then advanced by the sleep step, so time spent reading the
        // file is not counted. With a 10 s window, reads happen at 0, 2, 4, 6 and 8 s before the
        // loop ends.
        long elapseTime = SystemClock.elapsedRealtime();
        String hotPatchResult = "";
        try {
            if (isResultReady()) {
                while (elapseTime < timeout) {
                    hotPatchResult = readResultFile("/cache/recovery/last_hota_mdmcold");
                    OucLog.debug("P_OUC", "getModemHotPatchResult = " + hotPatchResult);
                    // Early return only for valid text carrying one of the two final markers;
                    // anything else keeps polling.
                    if (!TextUtils.isEmpty(hotPatchResult) && isValidResult(hotPatchResult)) {
                        if (hotPatchResult.contains("HOTA_ERR_STACK")
                            || hotPatchResult.contains("HOTA_SUCCESS")) {
                            return hotPatchResult;
                        }
                    }
                    elapseTime += 1000 * RETRY_STEP;
                    Thread.sleep(1000 * RETRY_STEP);
                }
            }
        } catch (InterruptedException e) {
            OucLog.error("P_OUC", "getModemHotPatchResult Exception " + e.getMessage());
            return null;
        }
        // Recorded when the deadline passes or the reset was not ready, but not when a result is
        // found or the wait is interrupted.
        InstallRecords.appendRecord(512, "107");
        return hotPatchResult;
    }

    /**
     * Takes the text after the first colon and splits it on commas; it needs at least two fields,
     * not both exactly "0". For example "X:1,0" passes, while "X:0,0", "X:5" and "X" fail.
     */
    private boolean isValidResult(String hotPatchResult) {
        int index = hotPatchResult.indexOf(":");
        if (index >= 0) {
            String subStr = hotPatchResult.substring(index + 1);
            String[] strs = subStr.split(",");
            if (strs.length >= 2 && (!strs[0].equals(ZERO_CODE) || !strs[1].equals(ZERO_CODE))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" for a missing file. Otherwise it returns all lines joined without separators, or
     * what was read before an IOException.
     */
    private String readResultFile(String updateResultFile) {
        StringBuilder sb = new StringBuilder();
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader br = null;
        File file = new File(updateResultFile);
        if (!file.exists()) {
            OucLog.error("P_OUC", updateResultFile + " is null or not exists");
            return sb.toString();
        }
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = CommonUtils.readLine(br)) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            OucLog.error("P_OUC", "readHotModemResultFile IOException");
        } finally {
            CommonUtils.closeStream(fileInputStream, "close fileInputStream");
            CommonUtils.closeStream(inputStreamReader, "close inputStreamReader");
            CommonUtils.closeStream(br, "close br");
        }
        return sb.toString();
    }

    private boolean isResultReady() {
        return resultReady;
    }

    /**
     * modem热更新安装结果回调
     *
     */
    public interface ResultCallback {
        void onResult(int result);
    }

    private boolean resetState() {
        OucLog.printSensitive("P_OUC",
            "resetModemHotPatchState", "\u5e94\u7528\u8f6f\u4ef6\u70ed\u66f4\u65b0");
        // The reset check's boolean becomes resultReady in ResetTask's loop.
        return ModemPatchResetChecker.isModemPatchResetOk();
    }

    public void notifyResult(int result) {
        // With no callback registered, the result is dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void setHandler(HotPatchManager.InstallResultHandler handler, ModemInstaller.ResultCallback callback) {
        // Callback and handler are replaced together, so a later setHandler call redirects results
        // from a thread that is still running.
        this.callback = callback;
        this.handler = handler;
    }

    private HotPatchManager.InstallResultHandler getHandler() {
        // May be null if setHandler was never called or got a null handler; the task checks it
        // before use.
        return handler;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }
}
