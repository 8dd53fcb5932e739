/*
 * Handler callback that turns message code 1001 into a logged bind timeout and reports failure
 * code 8002003 to the stored callback; other or null messages return false so the handler
 * processes them normally.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import app.log.PushLogger;

/**
 * Timeout processing
 */
public class TimeoutHandler implements Handler.Callback {
    public final NewVersionCallback service;

    public TimeoutHandler(NewVersionCallback service) {this.service = service;}

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        if (msg.what == 1001) {
            PushLogger.logErrorWithTag("AIDLServiceConnection", "bind core service time out");
            service.onFailure(8002003);
            return true;
        }
        return false;
    }
}
