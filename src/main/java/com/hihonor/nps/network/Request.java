/*
 * Describes an HTTP request in chainable form: URL, query parameters, headers, body, caching
 * rules, response type or parser, and an optional Activity or Fragment whose end counts as
 * cancellation. Setters return this so calls can be chained. Subclasses use these fields to
 * perform the request in enqueue, enqueueUpload or execute and to answer the cache queries.
 */
package com.hihonor.nps.network;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.hihonor.basemodule.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {
    /**
     * Keyed by name, so adding a name again replaces its value; the same holds for headers.
     */
    protected final Map<String, String> params = new HashMap<>();
    protected final Map<String, String> headers = new HashMap<>();
    /**
     * Stays -1 until setCacheDuration is called.
     */
    protected long cacheDuration = -1;
    /**
     * The mode used when none is set, and also the one setCacheEnabled(true) chooses.
     */
    protected CacheMode cacheMode = CacheMode.CACHE_ELSE_NETWORK;
    /**
     * Only one checker is held, so the last attachActivity or attachFragment call wins.
     */
    protected CancelChecker cancelChecker;
    protected RequestFactory.ProgressCallback resultCallback;
    protected Type responseType;
    protected ResponseParser parser;
    protected String url;
    protected String body;

    public Request(String url) {
        this.url = url;
    }

    /**
     * attach activity.
     *
     */
    public Request<T> bindActivity(Activity activty) {
        return attachActivity(activty);
    }

    /**
     * attach fragment.
     *
     */
    public Request<T> bindFragment(Fragment fragment) {
        return attachFragment(fragment);
    }

    /**
     * set cache duration.
     *
     */
    public Request<T> setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
        return this;
    }

    public Request<T> setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public String getBody() {
        return body;
    }

    public Request<T> addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Request<T> addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public Request<T> setJsonBody(Object object) {
        // Serializes with JsonUtils and replaces any body set before.
        String body = JsonUtils.toJson(object);
        return setBody(body);
    }

    public Request<T> setBody(String content) {
        body = content;
        return this;
    }

    public Request<T> attachActivity(Activity activity) {
        cancelChecker = new ActivityCancelChecker(activity);
        return this;
    }

    public Request<T> attachFragment(Fragment fragment) {
        cancelChecker = new FragmentCancelChecker(fragment);
        return this;
    }

    public Request<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public Request<T> addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public Request<T> setResultCallback(RequestFactory.ProgressCallback callback) {
        resultCallback = callback;
        return this;
    }

    public Request<T> setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public Request<T> setResponseType(Type responseType) {
        this.responseType = responseType;
        return this;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Deprecated
    public Request<T> setCacheEnabled(boolean enabled) {
        // true maps to CACHE_ELSE_NETWORK and false to NETWORK_ONLY.
        return setCacheMode(enabled ? CacheMode.CACHE_ELSE_NETWORK : CacheMode.NETWORK_ONLY);
    }

    public abstract void cancel();

    public abstract boolean isCacheHit();

    public abstract boolean isExpired();

    public abstract T getCache();

    public abstract void enqueue(RequestFactory.ResultCallback<T> callback);

    public abstract void enqueueUpload(RequestFactory.ResultCallback<T> callback);

    public abstract T execute() throws Throwable; // SUPPRESS CHECKSTYLE

    /**
     * Tells the request whether its owner is gone.
     */
    protected interface CancelChecker {
        boolean isCancelled();
    }

    public enum CacheMode {

        /**
         * fetch data from the network only.
         */
        NETWORK_ONLY,

        NETWORK_ELSE_CACHE,

        CACHE_ELSE_NETWORK,

        CACHE_THEN_NETWORK,

        CACHE_ONLY;

        /**
         * true for CACHE_THEN_NETWORK, NETWORK_ELSE_CACHE and NETWORK_ONLY; false for
         * CACHE_ELSE_NETWORK and CACHE_ONLY.
         */
        boolean alwaysUseNetwork() {
            return this == CACHE_THEN_NETWORK || this == NETWORK_ELSE_CACHE || this == NETWORK_ONLY;
        }

        /**
         * Every mode except NETWORK_ONLY may read the cache, CACHE_THEN_NETWORK included.
         */
        boolean useCache() {
            return this != NETWORK_ONLY;
        }
    }

    /**
     * Counts the request as cancelled once the activity has been collected or destroyed; the weak
     * reference keeps the request from holding the activity alive.
     */
    private static class ActivityCancelChecker implements CancelChecker {
        private WeakReference<Activity> activityRef;

        public ActivityCancelChecker(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isCancelled() {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                return activity == null || activity.isDestroyed();
            }
            // Reached only when the second constructor was given a null reference, in which case
            // the request is never treated as cancelled.
            return false;
        }

        public ActivityCancelChecker(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
        }
    }

    /**
     * Treats the request as cancelled once the fragment is gone or detached.
     */
    private static class FragmentCancelChecker implements CancelChecker {
        private WeakReference<Fragment> fragmentRef;

        public FragmentCancelChecker(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean isCancelled() {
            if (fragmentRef != null) {
                Fragment fragment = fragmentRef.get();
                return fragment == null || fragment.isDetached();
            }
            return false;
        }
    }
}
