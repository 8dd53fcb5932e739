/*
 * Runs one synchronous HTTP GET or POST described by a RequestBuilder, using a fresh OkHttpClient
 * for each call. getResponse checks the URL and method, then builds the request from default
 * headers, caller headers and an optional body. It builds the client with timeouts, certificate
 * setup for https and an optional proxy. It logs a sensitive-operation entry, then executes the
 * call. Setup failures return a null Response, while I/O errors from the call propagate.
 */
package com.hihonor.basemodule.net;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogCategories;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.secure.android.common.ssl.SecureSSLSocketFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ouc.update.UpdateServiceHelper;

class NetworkRequest {
    /**
     * Default connect and read timeout in milliseconds when no preset NetParament exists.
     */
    public static final int DEFAULT_TIMEOUT_MS = 20000;

    /**
     * Only an exact match of this string in the caller's Content-Type header selects it as the
     * body type.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

    private RequestBuilder config;

    /**
     * networkrequest
     *
     * @param config config
     */
    public NetworkRequest(RequestBuilder config) {
        new RequestBuilder();
        this.config = config;
    }

    @Nullable
    private static URL toUrl(String uri) {
        // An empty URI, or one that java.net.URL rejects, yields null, which buildRequest treats
        // as failure.
        if (TextUtils.isEmpty(uri)) {
            LogUtil.logError("HnUpdateService", "covertUriToUrl uri is null");
            return null;
        }
        URL covertUrl = null;
        try {
            covertUrl = new URL(uri);
        } catch (MalformedURLException e) {
            LogUtil.logError("HnUpdateService", e.getMessage());
        }
        return covertUrl;
    }

    /**
     * 构建okhttp的client
     *
     * @return OkHttpClient
     */
    @Nullable
    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Lets OkHttp retry quietly when a connection attempt fails.
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.cache(null);
        // 设置https网络访问
        if (NetworkUtils.isHttpsUrl(config.getUrl())) {
            LogUtil.logInfo("HnUpdateService", "set https");
            builder.hostnameVerifier(SecureSSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            boolean applyCertificateSuc = NetworkUtils.applyDownloadCertificate(builder);
            if (!applyCertificateSuc) {
                LogUtil.logError("HnUpdateService", "buildOkHttpClient setSslSocketFactory failed");
                return null;
            }
        }
        // 设置代理
        Proxy proxy = NetworkUtils.getProxy();
        if (config.isUseProxy() && proxy != null) {
            builder.proxy(proxy);
        }
        // 构建客户端
        LogUtil.logDebug("HnUpdateService", "createHttpClient already!");
        return builder.build();
    }

    /**
     * 构建okhttp的请求
     *
     * @return Request
     */
    @Nullable
    private Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();
        // 构建url
        URL requestUrl = toUrl(config.getUrl());
        if (requestUrl == null) {
            LogUtil.logError("HnUpdateService", "covertUriToUrl uri is null");
            return null;
        }
        requestBuilder.url(requestUrl);
        // 构建请求头
        requestBuilder.addHeader("Connection", "keep-alive");
        requestBuilder.addHeader("Accept-Encoding", "identity");
        requestBuilder.addHeader("Content-Type", JSON_CONTENT_TYPE);
        if (config.getHeaders() != null) {
            for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        // 构建请求体
        if (RequestMethod.POST.equals(config.getMethod())) {
            String contentType = getContentType();
            LogUtil.logDebug("HnUpdateService", "createHttpRequest code: " + contentType);
            RequestBody postBody = RequestBody.create(MediaType.parse(contentType), config.getBody());
            requestBuilder.addHeader("Content-Length", String.valueOf(config.getBody().length));
            requestBuilder.method("POST", postBody);
        } else {
            // 构建GET
            requestBuilder.method("GET", null);
        }
        // 构建请求
        LogUtil.logDebug("HnUpdateService", "createHttpRequest already!");
        return requestBuilder.build();
    }

    /**
     * Case-sensitive exact match: application/x-www-form-urlencoded without the charset suffix
     * yields JSON, as do missing config, a missing header map or no Content-Type key.
     */
    private String getContentType() {
        String contentType = null;
        if (config != null && config.getHeaders() != null) {
            contentType = config.getHeaders().get("Content-Type");
            if (contentType == null) {
                return JSON_CONTENT_TYPE;
            }
            if (contentType.equals(FORM_CONTENT_TYPE)) {
                return FORM_CONTENT_TYPE;
            }
        }
        return JSON_CONTENT_TYPE;
    }

    @Nullable
    private Response getResponse() throws IOException, IllegalArgumentException {
        // Rejects an empty or non-http URL and a null method before any OkHttp object is built.
        if (!isValidUrl() || config.getMethod() == null) {
            LogUtil.logDebug("HnUpdateService", "url or requestStrategy is error");
            return null;
        }
        OkHttpClient client = null;

        try {
            // Both are built before the null check, so when only the request fails, the client
            // built here is still cleared in finally.
            Request request = buildRequest();
            client = buildClient();
            if (request == null || client == null) {
                LogUtil.logDebug("HnUpdateService", "request or client is null");
                return null;
            }

            int networkType = NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication());
            String category = LogCategories.LOG_CATEGORY_7;
            // Network types 2 and 3 are logged under LOG_CATEGORY_6, and any other value under
            // LOG_CATEGORY_7.
            if (networkType == 3 || networkType == 2) {
                category = LogCategories.LOG_CATEGORY_6;
            }
            LogUtil.logSensitive("HnUpdateService", "getResponse", category);
            // Blocks the calling thread until a response or a timeout, so callers must run it off
            // the Android main thread.
            return client.newCall(request).execute();
        } finally {
            // Runs whether execute returns or throws: evicts the idle connections of this
            // per-request client and cancels calls held by its dispatcher.
            if (client != null) {
                client.connectionPool().evictAll();
                client.dispatcher().cancelAll();
            }
        }
    }

    private boolean isValidUrl() {
        String url = config.getUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtil.logError("HnUpdateService", "url is invalid");
            return false;
        }

        // Prefix check only: https passes the http test, and odd values such as httpx pass too,
        // leaving toUrl to reject them.
        return url.startsWith("http") || url.startsWith("https");
    }

    /**
     * execute
     *
     * @return Response
     * @throws IOException              IOException
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public Response execute() throws IOException, IllegalArgumentException {
        // Returns null for invalid settings or a failed setup; an IOException from the call itself
        // reaches the caller.
        return getResponse();
    }

    public enum RequestMethod {
        GET,
        POST
    }

    public static class RequestBuilder {
        /**
         * Each timeout default is read from the preset NetParament when the builder is created,
         * falling back to DEFAULT_TIMEOUT_MS.
         */
        private int connectTimeout = NetworkUtils.getPresetNetParam() == null
                ? DEFAULT_TIMEOUT_MS : NetworkUtils.getPresetNetParam().getConnectionTimeout();
        /**
         * setHeaders stores the caller's map itself, so later edits to that map show up in the
         * request; a null map skips custom headers.
         */
        private Map<String, String> headers = new HashMap<String, String>();
        private RequestMethod method = RequestMethod.GET;
        /**
         * Copied on set and on get, so caller arrays and the stored bytes stay independent.
         */
        private byte[] body = new byte[0];

        private int readTimeout = NetworkUtils.getPresetNetParam() == null
                ? DEFAULT_TIMEOUT_MS : NetworkUtils.getPresetNetParam().getTimeout();
        private String url = null;
        /**
         * Off by default, so the NetworkUtils proxy applies only after setUseProxy(true).
         */
        private boolean useProxy = false;

        public int getConnectTimeout() {
            return this.connectTimeout;
        }

        public Map<String, String> getHeaders() {
            return this.headers;
        }

        public byte[] getBody() {
            if (body != null) {
                return body.clone();
            }
            return new byte[0];
        }

        /**
         * get ReadTimeout
         *
         * @return ReadTimeout
         */
        public int getReadTimeout() {
            return this.readTimeout;
        }

        public RequestMethod getMethod() {
            return this.method;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * IsuseProxy
         *
         * @return IsuseProxy
         */
        public boolean isUseProxy() {
            return this.useProxy;
        }

        /**
         * setConnectTimeout
         *
         * @param connectTimeout connectTimeout
         * @return RequestBuilder
         */
        public RequestBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * setHeaders
         *
         * @param headers headers
         * @return RequestBuilder
         */
        public RequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * setBody
         *
         * @param body body
         * @return RequestBuilder
         */
        public RequestBuilder setBody(byte[] body) {
            if (body != null) {
                this.body = body.clone();
            } else {
                this.body = new byte[0];
            }
            return this;
        }

        /**
         * set use Proxy
         *
         * @param useProxy useProxy
         * @return RequestBuilder
         */
        public RequestBuilder setUseProxy(boolean useProxy) {
            this.useProxy = useProxy;
            return this;
        }

        /**
         * set Read Timeout
         *
         * @param readTimeout readTimeout
         * @return RequestBuilder
         */
        public RequestBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * set Method
         *
         * @param method method
         * @return RequestBuilder
         */
        public RequestBuilder setMethod(RequestMethod method) {
            this.method = method;
            return this;
        }

        /**
         * set Url
         *
         * @param url url
         * @return RequestBuilder
         */
        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
