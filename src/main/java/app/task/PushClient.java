package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hihonor.push.framework.aidl.entity.PushTokenResult;
import com.hihonor.push.sdk.common.data.ApiException;
import com.hihonor.push.sdk.common.data.ErrorEnum;

import app.push.request.ApiErrorMapper;
import app.task.api.Task;
import app.task.api.TaskCompletionSource;

/**
 * Obtains and deletes the push tokens.
 */
public class PushClient {
    /**
     * Holds the application context, not the caller's, so an Activity passed in is not retained.
     */
    public PushServiceClient client;
    public Context context;

    public PushClient(Context context) {
        PushUtils.requireNonNull(context);
        this.context = context.getApplicationContext();
        client = PushServiceClient.getInstance();
    }

    public static PushClient create(Context context) {
        return new PushClient(context);
    }

    /**
     * Deletes the push tokens.
     */
    public void deleteToken() throws ApiException {
        try {
            checkNotMainThread();
            // Blocks until the delete request finishes. The stored token is cleared only after it
            // succeeds.
            Tasks.await(client.sendRequest(
                ApiErrorMapper.createDeleteTokenRequest(context, null)));
            PrivacyLinkList.saveToken(context, null);
        } catch (Exception e) {
            // Every failure, the main-thread check included, surfaces as an ApiException.
            throw ApiErrorMapper.toApiException(e);
        }
    }

    /**
     * Deletes the push tokens asynchronously.
     * @return Task
     */
    public Task<Void> deleteTokenAsync() {
        try {
            // Exceptions thrown while building or sending the request come back as a failed task
            // instead of being thrown. As in deleteToken, the stored token is cleared once the
            // delete request succeeds, before the caller's listeners run.
            Task<Void> task = client.sendRequest(
                ApiErrorMapper.createDeleteTokenRequest(context, null));
            return task.addOnSuccessListener(TaskExecutors.getImmediateExecutor(),
                result -> PrivacyLinkList.saveToken(context, null));
        } catch (Exception e) {
            TaskCompletionSource<Void> taskCompletion = new TaskCompletionSource<>();
            taskCompletion.setException(ApiErrorMapper.toApiException(e));
            return taskCompletion.getTask();
        }
    }

    /**
     * Returns the locally stored push token.
     * @return String
     */
    public String getToken() {
        // Reads local storage only; no request is sent.
        return PrivacyLinkList.getToken(context);
    }

    /**
     * Obtains the push token synchronously; must not be called on the main thread.
     * @return String
     */
    public String getTokenSync() throws ApiException {
        try {
            checkNotMainThread();
            PushTokenResult response = (PushTokenResult) Tasks.await(client.sendRequest(
                ApiErrorMapper.createGetTokenRequest(context, null)));
            return response.getPushToken();
        } catch (Exception e) {
            throw ApiErrorMapper.toApiException(e);
        }
    }

    /**
     * Obtains the push token asynchronously.
     * @return Task
     */
    public Task<PushTokenResult> getTokenAsync() {
        try {
            return client.sendRequest(
                ApiErrorMapper.createGetTokenRequest(context, null));
        } catch (Exception e) {
            TaskCompletionSource<PushTokenResult> taskCompletion = new TaskCompletionSource<>();
            taskCompletion.setException(ApiErrorMapper.toApiException(e));
            return taskCompletion.getTask();
        }
    }

    /**
     * Throws if called on the main thread.
     */
    private void checkNotMainThread() throws ApiException {
        // Blocking Tasks.await on the main looper would freeze the UI thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw ErrorEnum.ERROR_MAIN_THREAD.toApiException();
        }
    }

    /**
     * Sets whether to enable auto initialization of the push SDK.
     */
    public void setAutoInitEnabled(boolean enable) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        Context deContext = context.createDeviceProtectedStorageContext();
        // Move the "push" preferences to device protected storage once.
        SharedPreferences records = deContext.getSharedPreferences("move_to_de_records", 0);
        // The move is tried only until it succeeds once; the flag is recorded in device protected
        // storage.
        if (!records.getBoolean("push", false) && deContext.moveSharedPreferencesFrom(context, "push")) {
            SharedPreferences.Editor recordEditor = records.edit();
            recordEditor.putBoolean("push", true);
            recordEditor.apply();
        }
        SharedPreferences sp = deContext.getSharedPreferences("push", 0);
        // orig holds the previous value, so autoInit runs only on a false to true change.
        boolean orig = false;
        if (sp != null) {
            orig = sp.getBoolean("key_auto_init", false);
        }
        if (sp != null) {
            SharedPreferences.Editor edt = sp.edit();
            if (edt != null) {
                // commit is synchronous, so the new value is stored before autoInit runs.
                edt.putBoolean("key_auto_init", enable).commit();
            }
        }
        if (enable && !orig) {
            PushUtils.autoInit(context);
        }
    }
}
