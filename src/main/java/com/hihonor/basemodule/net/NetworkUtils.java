/*
 * Static helpers that the download code uses to inspect connectivity and prepare HTTP requests.
 * They sort the active network into NET_TYPE codes (mobile, Wi-Fi, metered Wi-Fi through a
 * reflective platform call, and roaming), choose an HTTP proxy from system properties or from a
 * preset NetParament, resolve a URL's host to an IP on the thread pool, and install a
 * certificate-checking socket factory into an OkHttp builder. presetNetParam is shared static
 * state read by the proxy and Wi-Fi-type methods, so it must be set through setPresetNetParam
 * before they run for it to take effect.
 */
package com.hihonor.basemodule.net;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.secure.android.common.ssl.SecureSSLSocketFactory;
import com.hihonor.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Network Utils
 */
public class NetworkUtils {
    /**
     * With RETRY_INTERVAL_MS this bounds waitForNetworkRestore: 20 failed checks with a 50 ms
     * sleep after each come to roughly 1000 ms of waiting.
     */
    private static final int MAX_RETRY_COUNT = 20;

    private static final Long RETRY_INTERVAL_MS = 50L;

    /**
     * http status 200 success
     */
    public static final int HTTP_OK = 200;

    /**
     * INVALID_PORT
     */
    public static final int INVALID_PORT = -1;

    /**
     * max file size
     */
    public static final long MAX_FILE_SIZE = 20971520L;

    /**
     * NET_TYPE_WIFI
     */
    public static final int NET_TYPE_WIFI = 1;

    /**
     * NET_TYPE_WIFI_METERED
     */
    public static final int NET_TYPE_WIFI_METERED = 2;

    /**
     * NET_TYPE_MOBILE
     */
    public static final int NET_TYPE_MOBILE = 3;

    /**
     * NET_TYPE_MOBILE_ROAMING
     */
    public static final int NET_TYPE_MOBILE_ROAMING = 4;

    /**
     * NET_TYPE_OTHER
     */
    public static final int NET_TYPE_OTHER = 0;

    /**
     * WIFI_STATE_METERED
     */
    public static final int WIFI_STATE_METERED = 1;

    /**
     * WIFI_STATE_UNMETERED
     */
    public static final int WIFI_STATE_UNMETERED = 2;

    /**
     * MOBILE_STATE
     */
    public static final int MOBILE_STATE = 3;

    /**
     * ROAMING_STATE
     */
    public static final int ROAMING_STATE = 4;

    /**
     * resolveHostIp passes this label or MOBILE_NETWORK_LABEL to logSensitive to record which kind
     * of network the lookup ran on.
     */
    public static final String WLAN_NETWORK_LABEL = "WLAN网络连接传送数据";

    public static final String MOBILE_NETWORK_LABEL = "移动通信网络数据连接传送数据";

    /**
     * Null means the proxy comes from system properties and the Wi-Fi metered hint is reported as
     * measured.
     */
    private static NetParament presetNetParam = null;

    /**
     * Resolved during class initialization, so UpdateServiceHelper's application must exist before
     * this class is first touched. Only isNetworkValidated uses this cached manager; the other
     * methods query the service from the context they are given.
     */
    private static ConnectivityManager connectivityManager = (ConnectivityManager) ouc.update.UpdateServiceHelper
            .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * wait until network is validated
     */
    public static void waitForNetworkRestore() {
        // The loop below sleeps, so on the main looper the method returns at once instead of
        // blocking the UI thread.
        boolean mainLooper = Looper.getMainLooper().isCurrentThread();
        if (mainLooper) {
            LogUtil.logWarn("HnUpdateService", "run on ui thread return");
            return;
        }
        int count = 0;
        // Example: if the third check succeeds, count is 2 when the loop breaks and that value is
        // logged.
        while (count < MAX_RETRY_COUNT) {
            if (isNetworkValidated()) {
                break;
            }
            count++;
            try {
                Thread.sleep(RETRY_INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop goes on to its next check.
                LogUtil.logError("HnUpdateService", "InterruptedException");
            }
        }
        // count is 20 when the network never validated inside the window.
        LogUtil.logInfo("HnUpdateService", "waitNetWorkRestore count = " + count);
    }

    public static void closeResponse(Response response) {
        if (response != null) {
            try {
                // An IllegalStateException from close is logged and swallowed, so closing never
                // passes that exception on to the caller.
                response.close();
            } catch (IllegalStateException e) {
                LogUtil.logError("HnUpdateService", "close response error: IllegalStateException");
            }
        }
    }

    /**
     * get current plmn
     *
     * @return String
     */
    @Nullable
    public static String getCurrentPlmn() {
        TelephonyManager phoneManager = (TelephonyManager) ouc.update.UpdateServiceHelper.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager == null) {
            LogUtil.logDebug("HnUpdateService", "getCurrentPlmn, tm is null, imsi == null");
            return null;
        }
        // getSimOperator gives the SIM operator's MCC+MNC string, and an empty value is turned
        // into null.
        String imsi = phoneManager.getSimOperator();
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        LogUtil.logDebug("HnUpdateService", "getCurrentPlmn, imsi == null");
        return null;
    }

    /**
     * get download domain
     *
     * @param downloadUrl download url
     * @return String download domain
     */
    public static String getDownloadDomain(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return "";
        }
        String domain = "";
        try {
            URI uri = new URI(downloadUrl);
            // A malformed URL returns "" from the catch below, while a parsable URI with no host
            // component makes getHost return null.
            domain = uri.getHost();
        } catch (URISyntaxException e) {
            LogUtil.logError("HnUpdateService", "getDlDomain Exception is " + e.getMessage());
        }
        return domain;
    }

    /**
     * resolve host ip
     *
     * @param downloadUrl download url
     * @return String ip address
     */
    public static String resolveHostIp(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return "";
        }
        Context context = ouc.update.UpdateServiceHelper.getApplication();
        String serverIPAddress = "";
        // The network type only chooses which label is logged; it does not affect the returned
        // address.
        int netType = getNetworkType(context);
        if (netType == NetworkUtils.NET_TYPE_MOBILE || netType == NetworkUtils.NET_TYPE_WIFI_METERED) {
            LogUtil.logSensitive("HnUpdateService", "getHostIpAddress",
                    MOBILE_NETWORK_LABEL);
        } else {
            LogUtil.logSensitive("HnUpdateService", "getHostIpAddress",
                    WLAN_NETWORK_LABEL);
        }
        // The lookup runs on the pool, but future.get() blocks with no timeout, so the caller
        // still waits for the DNS answer. Interruption or failure leaves "" as the result.
        FutureTask future = new FutureTask(() -> lookupHostAddress(downloadUrl));
        ThreadPoolManager.getInstance().execute(future);
        try {
            serverIPAddress = (String) future.get();
        } catch (InterruptedException ex) {
            LogUtil.logError("HnUpdateService", "getHostIpAddress InterruptedException");
        } catch (ExecutionException ex) {
            LogUtil.logError("HnUpdateService", "getHostIpAddress ExecutionException");
        }
        LogUtil.logInfo("HnUpdateService", "getHostIpAddress host end");
        return serverIPAddress;
    }

    /**
     * get proxy
     *
     * @return Proxy
     */
    @Nullable
    public static Proxy getProxy() {
        Proxy proxy = null;
        String proxyHost = getProxyHost();
        int proxyPort = getProxyPort();
        NetworkInfo networkInfo = getActiveNetworkInfo2(ouc.update.UpdateServiceHelper.getApplication());
        // if wifi type no need proxy
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            LogUtil.logDebug("HnUpdateService", "Wi-Fi network, don't use proxy");
        } else {
            if (proxyHost != null && proxyHost.length() > 0 && proxyPort != INVALID_PORT) {
                LogUtil.logDebug("HnUpdateService", "Mobile network, use proxy " + getProxyHost() + ":" + proxyPort);
                proxy = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort)
                );
            }
        }
        return proxy;
    }

    /**
     * getPresetNetParam
     */
    public static NetParament getPresetNetParam() {
        return presetNetParam;
    }

    /**
     * Returns details about the currently active default data network.
     *
     * @return NetworkInfo
     */
    @Nullable
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        if (context == null) {
            return null;
        }
        Object systemServices = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof test also rejects a null service, which gives a null result.
        if (systemServices instanceof ConnectivityManager) {
            ConnectivityManager connect = (ConnectivityManager) systemServices;
            return connect.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * Return the type of current network is wifi or mobile type
     *
     * @param context Context
     */
    public static int getNetworkType(Context context) {
        int netType;
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        // Mobile is tested first; Wi-Fi is then refined by getWifiType, and any other type or no
        // active network gives NET_TYPE_OTHER. Example: a metered hint gives WIFI_STATE_METERED,
        // which maps to NET_TYPE_WIFI_METERED (2). Every other getWifiType result, including the
        // MOBILE_STATE fallback, maps to NET_TYPE_WIFI.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            LogUtil.logDebug("HnUpdateService", "using mobile network");
            netType = NET_TYPE_MOBILE;
        } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            LogUtil.logDebug("HnUpdateService", "using wifi network");
            int wifiType = getWifiType(context);
            if (wifiType == WIFI_STATE_METERED) {
                netType = NET_TYPE_WIFI_METERED;
            } else {
                netType = NET_TYPE_WIFI;
            }
        } else {
            LogUtil.logDebug("HnUpdateService", "using other network");
            netType = NET_TYPE_OTHER;
        }
        return netType;
    }

    /**
     * getRoamingNetworkType
     */
    public static int getRoamingNetworkType(Context context) {
        int networkType = NetworkUtils.getNetworkType(context);
        // Only the mobile and metered-Wi-Fi types can be promoted to NET_TYPE_MOBILE_ROAMING, and
        // only when isNetworkRoaming2 reports roaming; all other types pass through unchanged.
        if ((networkType == NetworkUtils.NET_TYPE_MOBILE
                || networkType == NetworkUtils.NET_TYPE_WIFI_METERED)
                && NetworkUtils.isNetworkRoaming2(context)) {
            networkType = NetworkUtils.NET_TYPE_MOBILE_ROAMING;
        }
        LogUtil.logDebug("HnUpdateService", "getNetworkTypeForRoaming networkType:" + networkType);
        return networkType;
    }

    /**
     * getProxyHost
     */
    public static String getProxyHost() {
        String proxyHost = System.getProperty("http.proxyHost");
        // The preset host replaces the http.proxyHost system property only when
        // isPresetProxyAvailable passes; that check already covers the null test that follows it.
        if (isPresetProxyAvailable() && presetNetParam != null) {
            proxyHost = NetworkUtils.presetNetParam.getProxyHost();
        }
        return proxyHost;
    }

    /**
     * get proxy port
     *
     * @return proxyPort
     */
    public static int getProxyPort() {
        int proxyPort = INVALID_PORT;
        String propertyPort = System.getProperty("http.proxyPort");
        try {
            // A missing property is parsed as "-1", giving INVALID_PORT, and a non-numeric value
            // leaves INVALID_PORT after the logged error. Example: "8080" gives 8080.
            proxyPort = Integer.parseInt(propertyPort != null ? propertyPort : "-1");
        } catch (NumberFormatException e) {
            LogUtil.logError("HnUpdateService", "getProxyPort NumberFormatException is " + e.getMessage());
        }
        LogUtil.logDebug("HnUpdateService", "http.proxyPort = " + propertyPort);

        if (isPresetProxyAvailable() && presetNetParam != null) {
            try {
                // A preset port replaces the system one. isPresetProxyAvailable returns true only
                // after parsing this same string, so this parse succeeds whenever it is reached.
                proxyPort = Integer.parseInt(presetNetParam.getProxyPort());
            } catch (NumberFormatException e) {
                LogUtil.logError("HnUpdateService",
                        "getProxyPort bad preset proxy port format NumberFormatException " + e.getMessage());
            }
        }
        return proxyPort;
    }

    /**
     * get wifi type
     *
     * @param context Context
     * @return int
     */
    public static int getWifiType(Context context) {
        if (context == null) {
            // A null context, a non-Boolean result and any reflection failure all give
            // MOBILE_STATE, which getNetworkType treats as unmetered Wi-Fi.
            return MOBILE_STATE;
        }
        try {
            // The class is looked up by name at run time, so on platforms without it
            // ClassNotFoundException leads to MOBILE_STATE. A new instance is created on each
            // call.
            Class clazz = Class.forName("com.hihonor.android.net.wifi.WifiManagerCommonEx");
            Method method = clazz.getMethod("getHwMeteredHint", Context.class);
            Object invokeObj = method.invoke(clazz.newInstance(), context);
            if (invokeObj != null && invokeObj instanceof Boolean) {
                boolean isMeteredWifi = (boolean) invokeObj;
                LogUtil.logDebug("HnUpdateService", "getWifiType isMeteredWifi:" + isMeteredWifi);
                NetParament netParam = getPresetNetParam();
                // A preset with isIgnoreWifiType set reports unmetered whatever the metered hint
                // says.
                if (netParam != null && netParam.isIgnoreWifiType()) {
                    return WIFI_STATE_UNMETERED;
                } else {
                    return isMeteredWifi ? WIFI_STATE_METERED : WIFI_STATE_UNMETERED;
                }
            }
            return MOBILE_STATE;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                 | InvocationTargetException | InstantiationException e) {
            LogUtil.logError("HnUpdateService", "isMeteredWifi Exception, ex:" + e.getMessage());
            return MOBILE_STATE;
        }
    }

    /**
     * is plmn auto download supported
     *
     * @return boolean
     */
    public static boolean isPlmnAutoDownloadSupported() {
        String imsi = null;
        try {
            imsi = getCurrentPlmn();
        } catch (Exception e) {
            LogUtil.logError("HnUpdateService", "isCurrentPLMNSupportAutoDownload Exception");
        }
        String plmnList = ouc.update.UpdateServiceHelper.getGrsManager().getPlmnList();
        if (TextUtils.isEmpty(imsi)) {
            LogUtil.logInfo("HnUpdateService", "imsi is null");
            return false;
        }
        if (TextUtils.isEmpty(plmnList)) {
            LogUtil.logDebug("HnUpdateService", "AutoDownloadOverMobileNetworkPLMNList is null");
            return false;
        }
        // This is a substring test on the raw list. Example: imsi "00101" with list "00101;00102"
        // returns true.
        if (plmnList.contains(imsi)) {
            LogUtil.logDebug("HnUpdateService", "current imsi is in " + "AutoDownloadOverMobileNetworkPLMNList");
            return true;
        }
        LogUtil.logDebug(
                "HnUpdateService",
                "current imsi is not in " + "AutoDownloadOverMobileNetworkPLMNList"
        );
        return false;
    }

    /**
     * is mobile network type
     *
     * @return boolean
     */
    public static boolean isMobileNetworkType() {
        int networkType = getRoamingNetworkType(ouc.update.UpdateServiceHelper.getApplication());
        // Metered Wi-Fi and roaming count as mobile here, while unmetered Wi-Fi and other networks
        // give false.
        return networkType == NetworkUtils.NET_TYPE_MOBILE
                || networkType == NetworkUtils.NET_TYPE_WIFI_METERED
                || networkType == NetworkUtils.NET_TYPE_MOBILE_ROAMING;
    }

    /**
     * is https URL
     *
     * @param downloadUrl download url
     * @return boolean
     */
    public static boolean isHttpsUrl(String downloadUrl) {
        boolean isHttpsURL = downloadUrl != null && downloadUrl.startsWith("https");
        LogUtil.logDebug("HnUpdateService", "isHttpsURL()--return " + isHttpsURL);
        return isHttpsURL;
    }

    /**
     * check network is validated
     *
     * @return boolean
     */
    public static boolean isNetworkValidated() {
        if (connectivityManager == null) {
            LogUtil.logError("HnUpdateService", "isNetCapabilityValidated couldn't get connectivity manager");
            return false;
        }
        // Uses the manager cached at class load rather than one taken from a context.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            LogUtil.logError("HnUpdateService", "isNetCapabilityValidated couldn't get ActiveNetwork");
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            LogUtil.logError("HnUpdateService", "isNetCapabilityValidated couldn't get NetworkCapabilities");
            return false;
        }
        // NET_CAPABILITY_VALIDATED is set by the platform once its connectivity check on this
        // network has succeeded.
        boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (validated) {
            LogUtil.logDebug("HnUpdateService", "isNetCapabilityValidated network is VALIDATED");
            return true;
        } else {
            LogUtil.logInfo("HnUpdateService", "isNetCapabilityValidated network is not VALIDATED");
            return false;
        }
    }

    /**
     * isNetworkAvailable
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            LogUtil.logError("HnUpdateService", "isNetworkAvailable context is null");
            return false;
        }
        ConnectivityManager manage = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manage == null) {
            LogUtil.logError("HnUpdateService", "isNetworkAvailable couldn't get connectivity manager");
        } else {
            // Scans every network, not just the active one, and the first CONNECTED or BLOCKED
            // state returns true. A null manager skips the scan and returns false.
            NetworkInfo[] info = manage.getAllNetworkInfo();
            if (info == null) {
                LogUtil.logDebug("HnUpdateService", "isNetworkAvailable info is null");
                return false;
            }
            for (int i = 0; i < info.length; i++) {
                NetworkInfo.DetailedState state = info[i].getDetailedState();
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.BLOCKED) {
                    LogUtil.logDebug("HnUpdateService", "network is available");
                    return true;
                }
            }
        }
        LogUtil.logDebug("HnUpdateService", "network is not available");
        return false;
    }

    /**
     * isNetworkRoaming
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkRoaming2(Context context) {
        if (context == null) {
            LogUtil.logError("HnUpdateService", "isNetworkRoaming context is null");
            return false;
        }
        ConnectivityManager manage = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manage == null) {
            LogUtil.logError("HnUpdateService", "isNetworkRoaming couldn't get connectivity manager");
        } else {
            NetworkInfo info = manage.getActiveNetworkInfo();
            Object services = context.getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming can only be reported for an active mobile network with a TelephonyManager
            // available; Wi-Fi and no active network always give false.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                    && services instanceof TelephonyManager) {
                TelephonyManager tm = (TelephonyManager) services;
                if (tm.isNetworkRoaming()) {
                    LogUtil.logDebug("HnUpdateService", "network is roaming");
                    return true;
                } else {
                    LogUtil.logDebug("HnUpdateService", "network is not roaming");
                }
            } else {
                LogUtil.logDebug("HnUpdateService", "not using mobile network");
            }
        }
        return false;
    }

    /**
     * is wifi network
     *
     * @return boolean
     */
    public static boolean isWifiNetwork(Context applicationContext) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(applicationContext);
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isResponseOverSize(Response response, long maxSize) {
        // OkHttp reports -1 for an unknown content length, so a body without a declared length
        // never counts as oversize when maxSize is non-negative. Example: length -1 against
        // MAX_FILE_SIZE returns false.
        if (response != null && response.body() != null && response.body().contentLength() > maxSize) {
            LogUtil.logDebug("HnUpdateService", "getXmlStreamFormServer is OverMaxSize");
            return true;
        }
        return false;
    }

    /**
     * whether preset proxy is availble
     *
     * @return boolean
     */
    public static boolean isPresetProxyAvailable() {
        boolean result;
        if (presetNetParam == null) {
            return false;
        }
        String proxyHost = presetNetParam.getProxyHost();
        String proxyPort = presetNetParam.getProxyPort();
        // Unavailable without parsing only when both host and port are empty; otherwise the result
        // depends on the port alone. An empty host with port "8080" gives true, while a set host
        // with an empty or null port throws NumberFormatException and gives false.
        if ((proxyHost == null || proxyHost.length() < 1)
                && (proxyPort == null || proxyPort.length() < 1)) {
            LogUtil.logDebug("HnUpdateService", "free download proxy not available");
            result = false;
        } else {
            try {
                Integer.parseInt(proxyPort);
                LogUtil.logDebug("HnUpdateService", "free download proxy: " + proxyHost + ", " + proxyPort);
                result = true;
            } catch (NumberFormatException e) {
                LogUtil.logError("HnUpdateService",
                        "isPresetProxyAvailable bad preset proxy port format NumberFormatException " + e.getMessage()
                );
                result = false;
            }
        }
        return result;
    }

    /**
     * check is wifiOnly mode or not
     *
     * @return boolean
     */
    public static boolean isWifiOnly(@NonNull Context context) {
        // The null guard still returns false even though the parameter is annotated @NonNull.
        if (context == null) {
            return false;
        }
        boolean isWifiOnly = false;
        Object serviceObject = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceObject instanceof TelephonyManager) {
            TelephonyManager manager = (TelephonyManager) serviceObject;
            boolean isVoiceCapable = manager.isVoiceCapable();
            boolean isSmsCapable = manager.isSmsCapable();
            // A device counts as Wi-Fi-only only when it can do neither voice nor SMS; without a
            // TelephonyManager the result is false.
            if (!isVoiceCapable && !isSmsCapable) {
                isWifiOnly = true;
            }
            LogUtil.logDebug("HnUpdateService",
                    "isWifiOnly->isVoiceCapable is " + isVoiceCapable
                            + "; isSmsCapable is " + isSmsCapable + "; isWifiOnly is " + isWifiOnly);
        }
        return isWifiOnly;
    }

    /**
     * lookup host address
     *
     * @param downloadUrl download url
     * @return String host Ip address
     */
    private static String lookupHostAddress(String downloadUrl) throws Exception {
        // Returns "" for a bad URI, an empty host or an unknown host. Otherwise it returns the
        // textual address of the single InetAddress that getByName resolves.
        String serverIPAddress = "";
        try {
            String host = new URI(downloadUrl).getHost();
            LogUtil.logInfo("HnUpdateService", "getHostIpAddress host is " + host);
            if (!TextUtils.isEmpty(host)) {
                serverIPAddress = InetAddress.getByName(host).getHostAddress();
            }
        } catch (URISyntaxException | UnknownHostException ex) {
            LogUtil.logError("HnUpdateService",
                    "getHostIpAddress Exception is " + LogUtil.removeIpAddresses(ex.getMessage()));
        }
        return serverIPAddress;
    }

    /**
     * setPresetNetParam
     */
    public static void setPresetNetParam(NetParament presetParam) {
        // Passing null switches off both the preset proxy and the ignore-Wi-Fi-type policy.
        presetNetParam = presetParam;
    }


    /**
     * applyDownloadCertificate
     *
     * @return boolean
     */
    public static boolean applyDownloadCertificate(OkHttpClient.Builder clientBuilder) {
        if (clientBuilder == null) {
            return false;
        }
        try {
            Application context = ouc.update.UpdateServiceHelper.getApplication();
            // Both the trust manager and the factory are built before the builder is changed, so a
            // failure in either leaves the builder untouched and returns false.
            SecureX509TrustManager trustManager = new SecureX509TrustManager(context);
            clientBuilder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context), trustManager);
        } catch (IOException | CertificateException | NoSuchAlgorithmException | IllegalAccessException |
                 KeyStoreException | KeyManagementException e) {
            LogUtil.logError("HnUpdateService",
                    "checkDownloadServiceCertificate->exception");
            return false;
        } catch (Exception e) {
            LogUtil.logError("HnUpdateService",
                    "checkDownloadServiceCertificate->exception");
            return false;
        }
        return true;
    }
}
