/*
 * Runs one HTTP call through a shared OkHttp client and turns the response into a String, a
 * downloaded File, or a typed object read from a JSON envelope. enqueue hands an ExecuteTask to a
 * thread pool, which builds the okhttp3 request and enqueues it. The response callback runs
 * parseResponse and posts the outcome to the main thread through the static CallbackHandler.
 * execute does the same work synchronously and returns or throws. The call field is set only once
 * a request is built, so cancel, isCacheHit and isExpired all depend on that having happened.
 */
package com.hihonor.nps.network;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.nps.network.RequestFactory.ProgressCallback;
import com.hihonor.nps.network.RequestFactory.ResultCallback;
import com.hihonor.nps.webapi.WebServiceException;
import com.hihonor.secure.android.common.encrypt.hash.SHA;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Optional;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequest<T> extends Request<T> {
    /**
     * Extra characters Uri.encode leaves as they are in header names. Any other character outside
     * letters, digits and Uri.encode's own unreserved set is percent-encoded, so non-ASCII text
     * becomes ASCII.
     */
    private static final String URL_SAFE_CHARS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    /**
     * Same set plus space and tab, which are kept as they are in header values.
     */
    private static final String URL_SAFE_CHARS_WITH_SPACE = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ \t";
    /**
     * Static, so every request posts progress and results through one Handler bound to the main
     * looper.
     */
    private static final CallbackHandler mainHandler = new CallbackHandler();
    /**
     * Set by execute or ExecuteTask.run and null until then, which cancel, isExpired and
     * isCacheHit check.
     */
    private Call call;
    /**
     * Filled lazily by getCacheFileName with the SHA-256 of the url.
     */
    private String cacheKey;
    /**
     * Passed only to a custom parser; the Gson envelope path does not read it.
     */
    private boolean isRaw;

    public OkHttpRequest(String url, boolean isRaw) {
        super(url);
        this.isRaw = isRaw;
    }

    private OkHttpClient getHttpClient() {
        return HttpClientHolder.getInstance().getClient();
    }

    private okhttp3.Request buildOkHttpRequest() throws IllegalArgumentException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(this.url);
        for (Map.Entry<String, String> entry : this.headers.entrySet()) {
            try {
                // Each key and value is encoded before adding. If adding still fails, the error is
                // logged and only that header is dropped while the request goes on.
                builder.addHeader(Uri.encode(entry.getKey(), URL_SAFE_CHARS), Uri.encode(entry.getValue(), URL_SAFE_CHARS_WITH_SPACE));
            } catch (Exception e) {
                LogUtil.logError("NPS_OUC", e.getMessage());
            }
        }
        long downloaded = 0;
        // For a File download, resumes from the partial file already on disk: with 1000 bytes
        // saved it sends RANGE: bytes=1000-, and with none it sends bytes=0-. downloadFile then
        // decides whether the reply may be appended.
        if (File.class == this.responseType) {
            File file = new File(getDownloadDir(), getCacheFileName());
            if (file.exists()) {
                downloaded = file.length();
            }
            builder.addHeader("RANGE", "bytes=" + downloaded + "-");
        }
        // NETWORK_ONLY bypasses OkHttp's response cache.
        if (CacheMode.NETWORK_ONLY == this.cacheMode) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        RequestBody requestBody = null;
        // A raw body wins over params and is sent as JSON. Params alone become a url-encoded form.
        // With neither the method is GET, otherwise POST.
        if (this.body != null) {
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), this.body);
        } else if (!this.params.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBody = formBuilder.build();
        }
        builder.method(requestBody == null ? "GET" : "POST", requestBody);
        return builder.build();
    }

    /**
     * Closes each non-null item in order; an IOException is logged and the remaining items are
     * still closed.
     */
    private void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    LogUtil.logError("NPS_OUC", e.getMessage());
                }
            }
        }
    }

    private T parseResponse(Response response) throws Throwable {
        try {
            // A String or unset responseType falls through to the status check and plain text.
            // File goes to downloadFile. Any other type goes to parseJson, where failures come
            // from the envelope check rather than the HTTP status.
            if (String.class != this.responseType) {
                Type type = this.responseType;
                if (type != null) {
                    if (File.class == type) {
                        return (T) downloadFile(response);
                    }
                    return parseJson(response.body());
                }
            }
            if (!response.isSuccessful()) {
                throw new WebServiceException(response.code(), response.message());
            }
            return (T) readString(response.body());
        } finally {
            // Runs on every exit, including after a helper already closed the body, so the
            // response is released whichever branch returned or threw.
            closeQuietly(response);
        }
    }

    @Nullable
    private T parseJson(@Nullable ResponseBody responseBody) throws Throwable {
        // A parser set through RequestFactory receives the whole body text and replaces the
        // envelope handling below.
        if (this.parser != null && responseBody != null) {
            return (T) this.parser.parse(this.responseType, responseBody.string(), this.isRaw);
        }
        // A body that is missing or has content after its JSON gives an empty object rather than
        // an error; one that cannot be read throws. Mapping that empty object to T may give null.
        ResponseEnvelope responseEnvelope = parseWithGson(responseBody, ResponseEnvelope.class).orElse(null);
        JsonObject jsonObject = new JsonObject();
        if (responseEnvelope != null) {
            // Throws WebServiceException unless the envelope resolves to code 200.
            responseEnvelope.validate();
            JsonObject data = responseEnvelope.data;
            // Without a data field, the empty object is mapped instead.
            if (data != null) {
                jsonObject = data;
            }
        }
        Optional fromJsonElement = JsonUtils.fromJsonElement(jsonObject, this.responseType);
        return fromJsonElement.isPresent() ? (T) fromJsonElement.get() : null;
    }

    private File downloadFile(Response response) throws Exception {
        ResponseBody responseBody = response.body();
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            MediaType contentType = responseBody != null ? responseBody.contentType() : null;
            // The finished file's extension is the content subtype, e.g. hash.json for
            // application/json, or tt when the body has no type.
            String extension = contentType != null ? contentType.subtype() : "tt";
            File targetFile = new File(getDownloadDir(), String.format("%s.%s", getCacheFileName(), extension));
            // A non-empty finished file from an earlier download is returned without reading the
            // body or checking the status.
            if (targetFile.exists() && targetFile.length() > 0) {
                closeQuietly(null, null, responseBody);
                return targetFile;
            }
            if (!response.isSuccessful()) {
                throw new WebServiceException(response.code(), response.message());
            }
            File file = new File(getDownloadDir(), getCacheFileName());
            // Appends only when the server returns a partial response and shows it honours
            // ranges. Otherwise the file is overwritten from byte 0.
            boolean append = response.code() == 206 && supportsRangeRequests(response.headers());
            long downloaded = !append ? 0 : file.length();
            // The total counts bytes already on disk plus what this response sends: 1000 saved and
            // a 206 carrying 500 bytes gives 1500.
            long total = responseBody != null ? responseBody.contentLength() + downloaded : downloaded;
            // When the partial file already holds total bytes, copying is skipped and the file is
            // only renamed.
            if (total != file.length()) {
                InputStream inputStream = responseBody != null ? responseBody.byteStream() : null;
                bufferedInputStream = new BufferedInputStream(inputStream);
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, append));
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                    downloaded += (long) read;
                    // Progress is reported after each chunk of up to 4096 bytes. notifyProgress
                    // throws once the call is canceled, which ends the copy through the catch
                    // below.
                    notifyProgress(downloaded, total);
                }
                bufferedOutputStream.flush();
            }
            // A final total/total report, so listeners see completion even when no bytes were
            // copied.
            notifyProgress(total, total);
            // If the rename fails, the hash-named file is returned in place of the one with the
            // extension.
            File result = !file.renameTo(targetFile) ? file : targetFile;
            closeQuietly(bufferedOutputStream, bufferedInputStream, responseBody);
            return result;
        } catch (Throwable th) {
            // Closes the streams and the body before rethrowing; the partial file stays on disk
            // for the next RANGE header.
            closeQuietly(bufferedOutputStream, bufferedInputStream, responseBody);
            throw th;
        }
    }

    public static File getDownloadDir() {
        // Places downloads under Downloads in the app's external cache dir; mkdirs does nothing
        // when the folder already exists.
        File file = new File(HttpClientHolder.getContext().getExternalCacheDir(), Environment.DIRECTORY_DOWNLOADS);
        file.mkdirs();
        return file;
    }

    /**
     * The same url always yields the same name, which lets a later request find the partial or
     * finished file.
     */
    private String getCacheFileName() {
        if (TextUtils.isEmpty(this.cacheKey)) {
            this.cacheKey = SHA.sha256Encrypt(this.url);
        }
        return this.cacheKey;
    }

    /**
     * Throwing here stops the copy loop once the call reports isCacheHit, which is wired to
     * call.isCanceled().
     */
    private void notifyProgress(long current, long total) throws IOException {
        if (isCacheHit()) {
            throw new IOException("Canceled");
        } else if (this.resultCallback != null && !isCancelRequested()) {
            mainHandler.postProgress(current, total, this.resultCallback);
        }
    }

    private void notifyResult(Object obj, Throwable th, ResultCallback<T> callback) {
        // A result is dropped when there is no callback, cancellation was requested, or the call
        // was canceled, so a canceled request delivers nothing.
        if (callback != null && !isCancelRequested() && !isCacheHit()) {
            mainHandler.postResult(obj, th, callback);
        }
    }

    private boolean supportsRangeRequests(Headers headers) {
        if (headers == null) {
            return false;
        }
        // When Accept-Ranges is present it alone decides; Content-Range is checked only without
        // it.
        String acceptRanges = headers.get("Accept-Ranges");
        if (acceptRanges != null) {
            return acceptRanges.contains("bytes");
        }
        String contentRange = headers.get("Content-Range");
        return contentRange != null && contentRange.contains("bytes");
    }

    private boolean isCancelRequested() {
        return this.cancelChecker != null && this.cancelChecker.isCancelled();
    }

    /**
     * Reads one JSON value and requires nothing after it; the body is closed on every path.
     */
    private <T> Optional<T> parseWithGson(@Nullable ResponseBody responseBody, Class<T> cls) throws IOException {
        if (responseBody == null) {
            return Optional.empty();
        }
        Gson gson = new Gson();
        JsonReader newJsonReader = gson.newJsonReader(responseBody.charStream());
        try {
            T read = gson.getAdapter(TypeToken.get(cls)).read(newJsonReader);
            // Trailing content, e.g. a second object after the first, gives an empty result
            // instead of the first value.
            if (newJsonReader.peek() == JsonToken.END_DOCUMENT) {
                return Optional.ofNullable(read);
            }
            LogUtil.logError("NPS_OUC", "JSON document was not fully consumed.");
            return Optional.empty();
        } catch (JsonIOException e) {
            LogUtil.logError("NPS_OUC", "responseBodyConverter JsonIOException.");
            return Optional.empty();
        } catch (IOException e) {
            LogUtil.logError("NPS_OUC", "responseBodyConverter IOException.");
            throw e;
        } finally {
            responseBody.close();
        }
    }

    private String readString(@Nullable ResponseBody responseBody) throws Exception {
        // A missing body reads as an empty string.
        if (responseBody == null) {
            return "";
        }
        try {
            return responseBody.string();
        } finally {
            closeQuietly(responseBody);
        }
    }

    @Override
    public void cancel() {
        // Has no effect before a call exists. Afterwards OkHttp cancels the call, which makes
        // isCacheHit true and silences later callbacks.
        if (this.call != null) {
            this.call.cancel();
        }
    }

    @Override
    public boolean isExpired() {
        // Treated as expired before any call exists or whenever call.isExecuted() is false.
        return this.call == null || !this.call.isExecuted();
    }

    @Override
    public boolean isCacheHit() {
        // True only after the call was canceled; the download loop and notifyResult use this as
        // their cancel signal.
        return this.call != null && this.call.isCanceled();
    }

    @Override
    @Nullable
    public T getCache() {
        // No result is stored, so this always returns null.
        return null;
    }

    @Override
    public void enqueue(ResultCallback<T> resultCallback) {
        // Returns at once; the network work starts on a pool thread and the result arrives on the
        // main thread.
        ThreadPoolManager.getInstance().execute(new ExecuteTask(this, resultCallback));
    }

    @Override
    public void enqueueUpload(ResultCallback<T> resultCallback) {
        // Uploads take the same path; the body or params set on the request decide what is sent.
        enqueue(resultCallback);
    }

    @Override
    public T execute() throws Throwable {
        // Blocks the calling thread. Storing the call first lets cancel from another thread abort
        // it.
        this.call = getHttpClient().newCall(buildOkHttpRequest());
        return parseResponse(this.call.execute());
    }

    /**
     * Carries progress and result messages to the main looper, each as a three-element Object
     * array.
     */
    static final class CallbackHandler extends Handler {
        static final int WHAT_PROGRESS = 6061;
        static final int WHAT_RESULT = 6060;

        CallbackHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * The array holds current, total and the callback, in that order.
         */
        private void postProgress(long current, long total, @NonNull ProgressCallback progressCallback) {
            obtainMessage(WHAT_PROGRESS, new Object[]{Long.valueOf(current), Long.valueOf(total), progressCallback}).sendToTarget();
        }

        /**
         * The array holds result, error and the callback; an error is also logged on the posting
         * thread.
         */
        private void postResult(Object obj, Throwable th, @NonNull ResultCallback resultCallback) {
            obtainMessage(WHAT_RESULT, new Object[]{obj, th, resultCallback}).sendToTarget();
            if (th != null) {
                LogUtil.logError("NPS_OUC", th.getMessage());
            }
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            // Messages with another payload shape or another what value are ignored.
            if (message.obj instanceof Object[]) {
                Object[] args = (Object[]) message.obj;
                if (3 == args.length) {
                    int what = message.what;
                    // WHAT_RESULT calls onResult with the error first, then the result.
                    if (what != WHAT_RESULT) {
                        if (what == WHAT_PROGRESS) {
                            // The values are passed as onProgress(total, current), matching the
                            // interface's parameter order.
                            long longValue = ((Long) args[0]).longValue();
                            ((ProgressCallback) args[2]).onProgress(((Long) args[1]).longValue(), longValue);
                        }
                        return;
                    }
                    ((ResultCallback) args[2]).onResult((Throwable) args[1], args[0]);
                }
            }
        }
    }

    /**
     * Gson target for the server wrapper; the payload may arrive under responseData or body.
     */
    static final class ResponseEnvelope {
        @SerializedName("responseDesc")
        String description;
        @SerializedName(alternate = {"body"}, value = "responseData")
        JsonObject data;
        @SerializedName("header")
        ResponseHeader header;
        /**
         * MIN_VALUE marks a missing responseCode, so validate can tell an absent code from any
         * real one.
         */
        @SerializedName("responseCode")
        int responseCode = Integer.MIN_VALUE;

        ResponseEnvelope() {
        }

        public void validate() throws WebServiceException {
            // A header object overrides the top-level code and description. Its code 1000 counts
            // as success and becomes 200; any other code is kept as is.
            if (this.header != null) {
                this.responseCode = this.header.getCode() == 1000 ? 200 : this.header.getCode();
                this.description = this.header.getDescription();
            }
            // For example, with no header and no responseCode the code stays MIN_VALUE and this
            // throws. A header code of 1000 passes, and a code of 500 throws with the description.
            if (this.responseCode == Integer.MIN_VALUE) {
                throw new WebServiceException(this.responseCode, "Illegal ResponseCode: " + this.responseCode);
            } else if (this.responseCode != 200) {
                throw new WebServiceException(this.responseCode, this.description);
            }
        }
    }

    /**
     * Runs on a pool thread, so building the request, including header encoding, stays off the
     * caller's thread.
     */
    class ExecuteTask implements Runnable {
        final OkHttpRequest request;
        final ResultCallback<T> callback;

        ExecuteTask(OkHttpRequest request, ResultCallback<T> resultCallback) {
            this.request = request;
            this.callback = resultCallback;
        }

        @Override
        public void run() {
            try {
                // The call is stored before enqueue so that a cancel from this point on reaches
                // OkHttp.
                this.request.call = this.request.getHttpClient().newCall(this.request.buildOkHttpRequest());
                this.request.call.enqueue(new ResponseCallback());
            } catch (Exception e) {
                this.request.notifyResult(null, e, this.callback);
            }
        }

        class ResponseCallback implements Callback {
            ResponseCallback() {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ExecuteTask.this.request.notifyResult(ExecuteTask.this.request.parseResponse(response), null, ExecuteTask.this.callback);
                } catch (Throwable th) {
                    ExecuteTask.this.request.notifyResult(null, th, ExecuteTask.this.callback);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Connection failures and cancellation land here and follow the same suppression
                // rules as results.
                ExecuteTask.this.request.notifyResult(null, e, ExecuteTask.this.callback);
            }
        }
    }
}
