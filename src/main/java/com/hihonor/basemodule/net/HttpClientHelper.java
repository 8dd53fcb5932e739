/*
 * Lazily builds one shared OkHttpClient under a lock and hands the same instance to later callers.
 * initClient installs a trust manager and a custom socket factory, then configureClient sets the
 * timeouts, an HTTP proxy when not on Wi-Fi, and the connection pool. The custom factory has its
 * own SSLContext, set up in its constructor. Its two createSocket overrides drop any enabled
 * cipher suite that matches a weak keyword from getWeakCipherKeywords.
 */
package com.hihonor.basemodule.net;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.secure.android.common.ssl.SecureSSLSocketFactory;
import com.hihonor.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * 网络请求client
 */
public class HttpClientHelper {
    /**
     * Port value meaning no proxy port; configureClient compares NetworkUtils.getProxyPort against
     * it.
     */
    public static final int INVALID_PORT = -1;

    private static final String TAG = "HnUpdateService";

    /**
     * Pool settings: up to four idle connections, each kept for two minutes.
     */
    private static final int MAX_IDLE_CONNECTIONS = 4;
    private static final int KEEP_ALIVE_MINUTES = 2;
    /**
     * Connect, read and write timeout, 20 000 ms, used when no preset NetParament exists.
     */
    private static final int DEFAULT_TIMEOUT_MS = 20 * 1000;

    /**
     * Guards the lazy creation of client, so concurrent first calls build it only once.
     */
    private static final Object CLIENT_LOCK = new Object();
    /**
     * Upper-case substrings; a suite containing any of them is disabled. For example,
     * TLS_RSA_WITH_AES_128_GCM_SHA256 matches TLS_RSA, and TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA
     * matches CBC.
     */
    private static final String[] WEAK_CIPHER_KEYWORDS = new String[]{
            "TEA",
            "SHA0", "MD2", "MD4", "RIPEMD", "NULL", "RC4", "DES", "DESX", "DES40", "RC2", "MD5", "ANON",
            "TLS_EMPTY_RENEGOTIATION_INFO_SCSV", "TLS_RSA", "CBC"};

    /**
     * Built once, then returned by every later valid getClient call; it is read and written only
     * under CLIENT_LOCK.
     */
    private static OkHttpClient client;

    /**
     * 构造函数
     */
    private HttpClientHelper() {
    }

    /**
     * retorn HttpClient
     *
     * @param context context
     * @param packageName packageName
     * @return HttpClient
     */
    @Nullable
    public static OkHttpClient getClient(Context context, String packageName) {
        // Null context or empty packageName returns null without building the client.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        synchronized (CLIENT_LOCK) {
            // Only the Context of the first successful call builds the trust manager and reads
            // network state, so the proxy choice made then stays for the client's lifetime.
            initClient(context);
            return client;
        }
    }

    /**
     * configureClient
     *
     * @param context context
     */
    private static void initClient(Context context) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                SecureX509TrustManager trustManager = new SecureX509TrustManager(context);
                // OkHttp gets trustManager for certificate checks, and the platform default
                // verifier checks hostnames. The factory passes trustManager to its superclass,
                // but its own SSLContext uses a second SecureX509TrustManager.
                builder.sslSocketFactory(new SafeSslSocketFactory(context, trustManager), trustManager)
                        .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                configureClient(context, builder);
            } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException
                    | KeyManagementException | UnrecoverableKeyException exception) {
                LogUtil.logError(TAG, "HttpsClientHelper exception is: ", exception);
            }
            // Also runs after the catch, so timeouts, proxy and pool are applied even when TLS
            // setup threw and the custom factory was never installed.
            configureClient(context, builder);
            client = builder.build();
        }
    }

    /**
     * configureClient
     *
     * @param context context
     * @param builder builder
     */
    private static void configureClient(Context context, OkHttpClient.Builder builder) {
        // NetParament values are used as milliseconds: connectionTimeout for connect, and timeout
        // for both read and write.
        NetParament netParam = NetworkUtils.getPresetNetParam();
        if (netParam != null) {
            builder.connectTimeout(netParam.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(netParam.getTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(netParam.getTimeout(), TimeUnit.MILLISECONDS);
        } else {
            builder.connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo2(context);
        // Type 1 is ConnectivityManager.TYPE_WIFI, so a proxy is considered only when there is no
        // active network or the active one is not Wi-Fi.
        if (networkInfo == null || networkInfo.getType() != 1) {
            String proxyHost = NetworkUtils.getProxyHost();
            int proxyPort = NetworkUtils.getProxyPort();

            // Needs both a non-empty host and a port other than INVALID_PORT; otherwise no proxy
            // is set on the builder.
            if (!TextUtils.isEmpty(proxyHost) && proxyPort != INVALID_PORT) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            }
        }
        builder.connectionPool(new ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_MINUTES, TimeUnit.MINUTES));
    }

    static String[] getWeakCipherKeywords() {
        return WEAK_CIPHER_KEYWORDS;
    }

    private static class SafeSslSocketFactory extends SecureSSLSocketFactory {
        SSLContext sslContext;

        SafeSslSocketFactory(Context context, X509TrustManager trustManager)
                throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                UnrecoverableKeyException {
            super(trustManager);
            this.sslContext = SSLContext.getInstance("TLS");
            initSslContext(context);
        }

        private static boolean containsKeyword(String cipherSuite, String keyword) {
            return cipherSuite.contains(keyword);
        }

        /**
         * Keeps, in their original order, only the suites that contain none of the weak keywords;
         * a socket with no enabled suites is left untouched.
         */
        private static void disableWeakCipherSuites(SSLSocket sslSocket) {
            LogUtil.logDebug(TAG, "enter setEnableSafeCipherSuites");
            if (sslSocket == null) {
                LogUtil.logError(TAG, "socket is not instanceof SSLSocket");
                return;
            }

            String[] enableCipheSuites = sslSocket.getEnabledCipherSuites();
            if (enableCipheSuites == null || enableCipheSuites.length == 0) {
                LogUtil.logWarn(TAG, "Current enabled cipherSuites is invalid!");
                return;
            }
            List<String> newCipherSuites = new ArrayList<>();

            for (String cipherSuite : enableCipheSuites) {
                // Locale.ENGLISH keeps the upper-casing independent of the device locale, so the
                // match against the upper-case keywords stays stable.
                String upCaseSuite = cipherSuite.toUpperCase(Locale.ENGLISH);
                boolean containsWeakCipherSuite = Arrays.stream(
                                getWeakCipherKeywords())
                        .anyMatch(weakKeyword -> containsKeyword(upCaseSuite, weakKeyword));

                if (!containsWeakCipherSuite) {
                    newCipherSuites.add(cipherSuite);
                }
            }

            sslSocket.setEnabledCipherSuites(
                    newCipherSuites.toArray(new String[newCipherSuites.size()]));
        }

        /**
         * Initialises sslContext with no key managers, a fresh SecureX509TrustManager and a new
         * SecureRandom. The caught failures are only logged, while a KeyManagementException
         * propagates out of the constructor.
         */
        private void initSslContext(Context context) throws KeyManagementException {
            try {
                SecureX509TrustManager trustManager = new SecureX509TrustManager(context);
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            } catch (IOException exception) {
                LogUtil.logError(TAG, "sslInit io");
            } catch (NoSuchAlgorithmException exception) {
                LogUtil.logError(TAG, "sslInit al");
            } catch (CertificateException exception) {
                LogUtil.logError(TAG, "sslInit cer");
            } catch (KeyStoreException exception) {
                LogUtil.logError(TAG, "sslInit key");
            } catch (IllegalArgumentException exception) {
                LogUtil.logError(TAG, "sslInit ill");
            }
        }

        @Nullable
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            // Wraps an already connected socket for the given host and port, then filters its
            // cipher suites.
            Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
                    autoClose);
            // A result that is not an SSLSocket is returned as null, not as the plain socket.
            SSLSocket temSocket = sslSocket instanceof SSLSocket ? (SSLSocket) sslSocket : null;
            if (temSocket != null) {
                disableWeakCipherSuites(temSocket);
            }
            return temSocket;
        }

        @Nullable
        @Override
        public Socket createSocket() throws IOException {
            // Unconnected socket from sslContext; its cipher suites are filtered before it
            // connects.
            Socket socket = sslContext.getSocketFactory().createSocket();
            SSLSocket temSocket = socket instanceof SSLSocket ? (SSLSocket) socket : null;
            if (temSocket != null) {
                disableWeakCipherSuites(temSocket);
            }
            return temSocket;
        }
    }
}
