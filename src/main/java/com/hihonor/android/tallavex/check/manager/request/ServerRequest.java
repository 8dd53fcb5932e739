/*
 * Sends the updater's HTTP requests through one shared OkHttp client with 30-second connect and
 * read timeouts. sendXml builds a POST and fetchXmlSimple a GET, each with optional headers, and
 * both run through execute. execute fills a DownloadResponse with the status, the headers and,
 * when asked, a body of at most 8 MiB. paraCall wraps sendXml for JSON text and reports through a
 * ResultCallback. Every call blocks the calling thread.
 */
package com.hihonor.android.tallavex.check.manager.request;

import com.hihonor.android.tallavex.util.ResultCallback;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import update.response.DownloadResponse;

/**
 * The update server's HTTP calls: a POST of a request body (check, report, survey) and a plain GET
 * (file lists, config files). A failed call gives a response with status -1 and no content.
 */
public final class ServerRequest {
    private static final String TAG = "ServerRequest";

    /**
     * 8 × 1024 × 1024 = 8,388,608 bytes, the body cap passed to readResponse.
     */
    private static final long MAX_RESPONSE_BYTES = 8L * 1024 * 1024;

    /**
     * Every POST body is labelled as UTF-8 JSON, whatever bytes sendXml is given.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json;charset=UTF-8");

    /**
     * One client serves all calls, so they share its connection pool; the timeouts apply to each
     * call separately.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private ServerRequest() {
    }

    /**
     * POSTs body to url with the given headers; isReadContent false keeps only the status.
     */
    public static DownloadResponse sendXml(String url, Map<String, String> headers, byte[] body,
            boolean isReadContent) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(CONTENT_TYPE, body));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return execute(builder.build(), isReadContent);
    }

    /**
     * GETs url; headers may be null.
     */
    public static DownloadResponse fetchXmlSimple(String url, boolean isGzip, Map<String, String> headers,
            boolean isReadContent) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return execute(builder.build(), isReadContent);
    }

    /**
     * POSTs a JSON body (on the calling thread) and hands the answer, with its headers, to the
     * callback; a failed call or an HTTP error gives onFailure with the status code.
     */
    public static void paraCall(String url, Map<String, String> headers, String body, ResultCallback callback) {
        // The body is sent as UTF-8 bytes, and the content is always read because the callback
        // needs the text.
        DownloadResponse response = sendXml(url, headers, body.getBytes(StandardCharsets.UTF_8), true);
        // A 200 with no content also fails, with 200 passed as the code. Any other status goes to
        // onFailure as well, including the status left by a failed call.
        if (response.getStatusCode() != 200 || response.getContent() == null) {
            callback.onFailure(response.getStatusCode());
            return;
        }
        // On success the body is decoded as UTF-8, and the headers are passed along as a map.
        callback.onResult(response.toHeaderMap(response.getHeaders()),
                new String(response.getContent(), StandardCharsets.UTF_8));
    }

    private static DownloadResponse execute(Request request, boolean isReadContent) {
        DownloadResponse result = new DownloadResponse();
        // try-with-resources closes the response and its body when this block ends, so the content
        // can only be read inside it.
        try (Response response = CLIENT.newCall(request).execute()) {
            result.setStatusCode(response.code());
            result.setHeaders(response.headers());
            if (isReadContent) {
                result.readResponse(response, MAX_RESPONSE_BYTES);
            }
        } catch (IOException | IllegalArgumentException e) {
            OucLog.error(TAG, "request failed " + e.getMessage());
        }
        return result;
    }
}
