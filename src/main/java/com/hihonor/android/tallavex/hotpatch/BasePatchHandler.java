/*
 * Default PatchInstaller whose install methods do nothing, for concrete patch handlers to extend.
 * It keeps the handler's patch-type bit and the manager's result handler, and sendResult posts an
 * outcome to that handler as a Message, with what as the result code and arg1 as the message type.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.os.Handler;
import android.os.Message;

import com.hihonor.android.tallavex.util.log.OucLog;

public class BasePatchHandler implements PatchInstaller {
    private static final String TAG = "P_OUC";

    protected int patchType = 0;

    protected HotPatchManager.InstallResultHandler resultHandler;

    @Override
    public void startInstall(Handler handler) {

    }

    @Override
    public void resume(Handler handler) {

    }

    @Override
    public void setHandler(Handler handler) {
        // The cast means only an InstallResultHandler or null can be passed, and any other Handler
        // throws ClassCastException. The manager passes null once an install has ended.
        this.resultHandler = (HotPatchManager.InstallResultHandler) handler;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    protected void sendResult(HotPatchManager.InstallResultHandler handler, int what, int arg1, long delayedTime) {
        if (handler == null) {
            OucLog.error(TAG, "handler is null");
            return;
        }
        OucLog.info(TAG, "installResult is " + what
                + "; msgType is " + arg1);
        Message message = handler.obtainMessage(what);
        message.arg1 = arg1;
        if (delayedTime > 0) {
            handler.sendMessageDelayed(message, delayedTime);

        } else {
            handler.sendMessage(message);

        }
    }

    @Override
    public void release() {

    }
}
