/*
 * Builds one OkHttpClient on first use and shares it through a lazily created singleton. The
 * client uses 15 second connect and read timeouts and a response cache of up to 100 MiB in the app
 * cache directory. When they can be created, it also uses the secure SSL socket factory, trust
 * manager and hostname verifier.
 */
package com.hihonor.nps.network;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.secure.android.common.ssl.SecureSSLSocketFactory;
import com.hihonor.secure.android.common.ssl.SecureX509TrustManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import ouc.update.UpdateServiceHelper;

/**
 * Holds the shared HTTP client.
 */
public final class HttpClientHolder {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile HttpClientHolder instance;
    private final OkHttpClient client;

    private HttpClientHolder() {
        client = buildClient().build();
    }

    public static Context getContext() {
        return UpdateServiceHelper.getApplication();
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one client.
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    private OkHttpClient.Builder buildClient() {
        Context context = UpdateServiceHelper.getApplication();
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        File file = new File(context.getCacheDir(), "NetworkCache");
        // 100 * 1024 * 1024 = 104857600 bytes.
        builder.cache(new okhttp3.Cache(file, 100 * 1024 * 1024));
        try {
            SecureX509TrustManager trustManager = new SecureX509TrustManager(context);
            builder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context), trustManager);
            builder.hostnameVerifier(SecureSSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
        return builder;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
