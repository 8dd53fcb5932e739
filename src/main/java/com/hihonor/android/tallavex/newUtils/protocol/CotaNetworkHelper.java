package com.hihonor.android.tallavex.newUtils.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

import configxml.ConfigXmlBean;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.hihonor.basemodule.report.monitor.CheckErrorMonitor;
import update.response.DownloadResponse;

/**
 * Cota 网络相关工具
 */
public class CotaNetworkHelper {
    private static final String TAG = "COTA_OUC";

    /**
     * parse Config.xml
     *
     * @param inputStream 需要解析的文件流
     * @return {@code ConfigXmlBean}
     */
    @Nullable
    public static ConfigXmlBean parseConfigXml(InputStream inputStream) {
        // Unknown tags are ignored; a bad number or malformed XML returns null, never a partly
        // filled bean.
        ConfigXmlBean configXmlBean = new ConfigXmlBean();

        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, null);
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events; it is only compared on START_TAG.
                String tagName = xmlPullParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("updatePriority".equalsIgnoreCase(tagName)) {
                            // nextText moves the parser to the END_TAG, so the following next()
                            // continues after this element.
                            configXmlBean.setUpdatePriority(Integer.parseInt(xmlPullParser.nextText()));
                        } else if ("spath".equalsIgnoreCase(tagName)) {
                            configXmlBean.setSpath(xmlPullParser.nextText());
                        } else if ("sha256".equalsIgnoreCase(tagName)) {
                            configXmlBean.setSha256(xmlPullParser.nextText());
                        } else if ("size".equalsIgnoreCase(tagName)) {
                            configXmlBean.setSize(Long.parseLong(xmlPullParser.nextText()));
                        } else if ("para_version".equalsIgnoreCase(tagName)) {
                            configXmlBean.setParaVersion(xmlPullParser.nextText());
                        } else if ("max_unpack_time".equalsIgnoreCase(tagName)) {
                            // The time values are trimmed, and the other text values are stored as
                            // read.
                            configXmlBean.setMaxUnpackTime(xmlPullParser.nextText().trim());
                        } else if ("max_remind_time".equalsIgnoreCase(tagName)) {
                            configXmlBean.setMaxRemindTime(xmlPullParser.nextText().trim());
                        } else {
                            OucLog.debug(TAG, "buildConfigXml do nothing");
                        }
                        break;
                    default:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            OucLog.error(TAG, "buildConfigXml Exception ", e);
            configXmlBean = null;
        }
        return configXmlBean;
    }

    /**
     * get config.xml
     *
     * @param serverUri 服务器版本
     * @return ConfigXmlBean
     */
    @Nullable
    public static ConfigXmlBean fetchConfigXml(String serverUri) {
        String httpsUri = OucBlUtility.toHttpsUrl(serverUri);
        byte[] response;
        // The final flag is true only for a non-empty URL.
        DownloadResponse hResponse = ServerRequest.fetchXmlSimple(httpsUri, false, null,
            !SpaceUtils.isEmptyString(httpsUri));
        int statusCode = hResponse.getStatusCode();
        OucLog.debug(TAG, "serverUri: " + serverUri + "; statusCode: " + statusCode);
        response = hResponse.getContent();
        // Logs the whole response body at info level.
        OucLog.info(TAG, "retrieve Config.xml: " + System.lineSeparator() + new String(response, StandardCharsets.UTF_8));
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // 跳过 '<' 之前的内容
            int i = 0;
            // Any bytes before the first '<' (for example a BOM) are dropped; with no '<', the
            // result is empty and the parse fails or returns an empty bean.
            while (i < response.length) {
                if (response[i] == '<') {
                    break;
                }
                i++;
            }
            byte[] result = new byte[response.length - i];
            System.arraycopy(response, i, result, 0, response.length - i);
            InputStream inputStream = new ByteArrayInputStream(result);
            ConfigXmlBean configXmlBean = parseConfigXml(inputStream);
            SpaceUtils.closeStream(inputStream, "buildConfigXml");
            return configXmlBean;
        } else {
            return null;
        }
    }

    /**
     * 获取当前网络状态
     *
     * @return {@code NetworkInfo}
     */
    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) TallaVexApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            return manager.getActiveNetworkInfo();
        }
        return null;
    }

    public static boolean downloadProfile(String serverUri, String localFilePath) {
        FileOutputStream outputStream = null;
        try {
            Context context = TallaVexApplication.getInstance();
            // The path is a name inside the app's private files directory, and the file is
            // truncated even if the request then fails.
            outputStream = context.openFileOutput(localFilePath, Context.MODE_PRIVATE);
            DownloadResponse hResponse = ServerRequest.fetchXmlSimple(serverUri, false, null,
                !SpaceUtils.isEmptyString(serverUri));
            int statusCode = hResponse.getStatusCode();
            OucLog.debug(TAG, "serverUri: " + serverUri + "; statusCode: " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // Only a 200 response is written; on any other status the truncated file is left
                // behind.
                outputStream.write(hResponse.getContent());
                outputStream.flush();
            } else {
                OucLog.error(TAG, "getProfileFromServer error statusCode is not 200 !!");
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            OucLog.error(TAG, "getProfileFromServer Exception");
            return false;
        } catch (Exception e) {
            OucLog.error(TAG, "getProfileFromServer Exception");
            return false;
        } finally {
            SpaceUtils.closeStream(outputStream, "close output stream Exception is ");
        }
    }

    /**
     * 307 is written as a literal because HttpURLConnection has no constant for it.
     */
    public static boolean isRedirectStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_MOVED_PERM
            || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
            || statusCode == HttpURLConnection.HTTP_SEE_OTHER
            || statusCode == 307;
    }

    public static String getProxyHost() {
        String proxyHost = System.getProperty("http.proxyHost");
        // A preset proxy replaces the system http.proxyHost.
        if (isPresetProxyAvailable()) {
            proxyHost = com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getConfigOperatorKey();
        }
        return proxyHost;
    }

    public static boolean isPresetProxyAvailable() {
        String host = com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getConfigOperatorKey();
        String port = com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance().getConfigOperatorName();
        // The preset is used only if host or port is non-empty and the port parses; a null or
        // empty port fails the parse, so a host alone is rejected.
        if ((host != null && host.length() >= 1) || (port != null && port.length() >= 1)) {
            try {
                Integer.parseInt(port);
            } catch (NumberFormatException e) {
                OucLog.error(TAG, "isPresetProxyAvailable bad preset proxy port format NumberFormatException " + e.getMessage());
                return false;
            }
            OucLog.debug(TAG, "free download proxy: " + host + ", " + port);
            return true;
        }
        OucLog.debug(TAG, "free download proxy not available");
        return false;
    }

    /**
     * 检查错误上报，标识未置位时只上报一次
     */
    public static void reportCheckError(int action, int errCode, String filterType, String resultContent) {
        boolean isReportCpuBid = BooleanTypeConfigEnum.CHECK_ERROR_MONITOR_FLAG.readValue();
        if (!isReportCpuBid) {
            // 先置位标识，避免重复上报
            BooleanTypeConfigEnum.CHECK_ERROR_MONITOR_FLAG.writeValue(true);
            new CheckErrorMonitor(action, filterType, errCode, resultContent).reportAsync();
        }
    }
}
