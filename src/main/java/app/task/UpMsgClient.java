/*
 * Sends uplink requests to the push service through the shared ConnectionManager and returns a
 * Task for each. sendUpMsg and queryPushStatus build a request, attach headers from ApiErrorMapper
 * and hand it to connectionManager.send. Any exception while building or sending becomes an
 * already-failed Task carrying the error from ApiErrorMapper.mapError, so callers see failures
 * through the Task rather than as a throw. turnOnPush and turnOffPush are sendUpMsg with fixed
 * type strings.
 */
package app.task;

import android.content.Context;

import com.hihonor.push.framework.aidl.entity.BooleanResult;
import com.hihonor.push.sdk.common.data.UpMsgType;

import app.task.api.Task;
import app.task.api.TaskCompletionSource;
import app.request.ApiErrorMapper;
import app.request.PushRequest;
import app.request.QueryPushStatusRequest;
import app.request.UpMsgRequest;

/**
 * Uplink messaging client.
 */
public class UpMsgClient {
    public Context appContext;

    public ConnectionManager connectionManager;

    /**
     * context
     *
     * @param context Context
     */
    public UpMsgClient(Context context) {
        PushUtils.requireNonNull(context);
        // requireNonNull throws NullPointerException for a null context before this line; only the
        // application context is kept, not the one passed in.
        appContext = context.getApplicationContext();
        connectionManager = ConnectionManager.getInstance();
    }

    /**
     * create uplink messaging client.
     *
     * @param context Context
     * @return {@link UpMsgClient} instance
     */
    public static UpMsgClient create(Context context) {
        return new UpMsgClient(context);
    }

    /**
     * send uplink messaging request.
     *
     * @param type messaging type
     * @return Task
     */
    public final Task<Void> sendUpMsg(@UpMsgType String type) {
        try {
            PushRequest<Void> pushRequest = new UpMsgRequest(appContext, type, null);
            // Headers are attached before sending; an exception from building them is caught below
            // like a send failure.
            pushRequest.setHeaders(ApiErrorMapper.buildHeaders(appContext, true));
            return connectionManager.send(pushRequest);
        } catch (Exception exception) {
            // The new source is failed immediately, so the returned Task is already complete with
            // the mapped error.
            TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
            taskCompletionSource.setException(ApiErrorMapper.mapError(exception));
            return taskCompletionSource.getTask();
        }
    }

    /**
     * query aasynchronously on the push state of the current device.
     *
     * @return Task
     */
    public Task<BooleanResult> queryPushStatus() {
        try {
            // Uses the fixed type "up_msg_query_push_status" and follows the same header, send and
            // failure steps as sendUpMsg.
            PushRequest<BooleanResult> pushRequest = new QueryPushStatusRequest(appContext,
                "up_msg_query_push_status", null);
            pushRequest.setHeaders(ApiErrorMapper.buildHeaders(appContext, true));
            return connectionManager.send(pushRequest);
        } catch (Exception exception) {
            TaskCompletionSource<BooleanResult> taskCompletionSource = new TaskCompletionSource<>();
            taskCompletionSource.setException(ApiErrorMapper.mapError(exception));
            return taskCompletionSource.getTask();
        }
    }

    /**
     * turn off push.
     *
     * @return Task
     */
    public Task<Void> turnOffPush() {
        // Delegates to sendUpMsg, so errors also arrive as a failed Task.
        return sendUpMsg("up_msg_turn_off_push");
    }

    /**
     * turn on push.
     *
     * @return Task
     */
    public Task<Void> turnOnPush() {
        return sendUpMsg("up_msg_turn_on_push");
    }
}
