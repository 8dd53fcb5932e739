/*
 * Process-wide singleton that creates OkHttpRequest instances and hands each one the response
 * parser last set through setConverter.
 */
package com.hihonor.nps.network;

public class RequestFactory {
    private ResponseParser converter;

    /**
     * The holder class defers creating the instance until getInstance first runs.
     */
    private static class InstanceHolder {
        static RequestFactory INSTANCE = new RequestFactory();

        private InstanceHolder() {
        }
    }

    public interface ProgressCallback<T> {
        void onProgress(long total, long current);
    }

    public interface ResultCallback<T> {
        void onResult(Throwable error, T result);
    }

    private RequestFactory() {
    }

    public static RequestFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Request createRequest(String url, boolean isRaw, boolean reserved) {
        // Reads the converter when the request is created, so setConverter affects only requests
        // created afterwards.
        return new OkHttpRequest<>(url, isRaw).setParser(converter);
    }

    public void setConverter(ResponseParser responseParser) {
        this.converter = responseParser;
    }
}
