/*
 * Holds update-service settings (server addresses, polling and auto-download switches, NPS test
 * values) that start at built-in defaults and are overwritten from XML preset documents, and
 * builds endpoint URLs by appending fixed paths to base addresses fetched from GrsUrlManager on
 * every call. loadOucConfig first parses the bundled preset resource, then the files listed by a
 * class looked up by name at run time, and only if that lookup fails or returns no list, two fixed
 * on-device files. Every pass writes the same fields, so for any key it sets, the document read
 * later wins. parsePresets turns each element into a call on the apply methods, which route by key
 * to private setters. Most URL setters keep the old value unless the new one starts with
 * urlScheme.
 */
package com.hihonor.basemodule.grs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.DeviceUtils;
import com.hihonor.basemodule.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GrsUrlConfig {
    /**
     * Read in array order and only as a fallback, so a key set in both files ends with the value
     * from the second path.
     */
    private String[] presetFilePaths = new String[] {"/system/etc/xml/tallavex_presets.xml",
        "/data/cust/xml/tallavex_presets.xml"};

    /**
     * The server and URL fields below start empty and change only through their setters. Most
     * setters reject values that fail isValidUrl, so a bad preset leaves the earlier value in
     * place.
     */
    private String consumerServer = "";

    private String honorServer = "";

    private String urlScheme = "https";

    private boolean grsSwitch = true;

    private String hotaQueryUrl = "";

    private String configPlatformUrl = "";

    private String hiAnalyticsUrl = "";

    private String enterpriseUrl = "";

    private String romSurveyUrl = "";

    private String thirdAppCheckUrl = "";

    private String pluginQueryUrl = "";

    private String deviceImageUrl = "";

    /**
     * Replaced only by an int preset keyed "autoPollingCycle". The setter stores the parsed number
     * with no range check.
     */
    private int autoPollingCycle = 7;

    private boolean requireUsbForAutoDownload = true;

    private boolean autoDownloadSwitch = true;

    private boolean roamingDisablePolling = false;

    private boolean npsTest = false;

    private String npsBetaUrl = "";

    /**
     * 720 * 60 * 1000 = 43,200,000, which fits in an int. An int preset keyed
     * nps_notify_interval_test replaces it as written, with no scaling.
     */
    private int npsNotifyInterval = 720 * 60 * 1000;

    private String tipsUrl = "";

    /**
     * Has no initializer, so it stays null until a preset sets it, unlike the "" defaults of the
     * other strings.
     */
    private String plmnList;

    public String getPlmnList() {
        return plmnList;
    }

    public boolean isAutoDownloadSwitch() {
        return autoDownloadSwitch;
    }

    public boolean isRoamingDisablePolling() {
        return roamingDisablePolling;
    }

    public boolean isRequireUsbForAutoDownload() {
        return requireUsbForAutoDownload;
    }

    public boolean isNpsTest() {
        return npsTest;
    }

    public int getAutoPollingCycle() {
        return autoPollingCycle;
    }

    public String getDeviceImageUrl() {
        return deviceImageUrl;
    }

    public String getPluginQueryUrl() {
        return pluginQueryUrl;
    }

    public String getThirdAppCheckUrl() {
        return thirdAppCheckUrl;
    }

    public String getRomSurveyUrl() {
        return romSurveyUrl;
    }

    public String getHonorServer() {
        return honorServer;
    }

    public String getConsumerServer() {
        return consumerServer;
    }

    public boolean isGrsSwitch() {
        return grsSwitch;
    }

    public String getConfigPlatformUrl() {
        return configPlatformUrl;
    }

    public String getHiAnalyticsUrl3() {
        return hiAnalyticsUrl;
    }

    /**
     * Widens the int field to long, so callers get the same number, 43,200,000 by default.
     */
    public long getNpsNotifyInterval() {
        return npsNotifyInterval;
    }

    public String getNpsBetaUrl() {
        return npsBetaUrl;
    }

    public String getTipsUrl2() {
        return tipsUrl;
    }


    public String getContactUsUrl() {
        return GrsUrlManager.getInstance().getUrls().getHonorUrl() + "/SITE/contact-us/";
    }

    public String getContactUsCnUrl() {
        return GrsUrlManager.getInstance().getUrls().getHonorUrl() + "/cn/contact-us/";
    }

    public String getHotaQueryUrl() {
        return hotaQueryUrl;
    }

    public String getEnterpriseUrl3() {
        return enterpriseUrl;
    }

    public String getPrivacyQuestionsUrl() {
        return GrsUrlManager.getInstance().getUrls().getConsumerUrl() + "/SITE/legal/privacy-questions/";
    }

    public String getEulaUrl() {
        return GrsUrlManager.getInstance().getUrls().getConsumerUrl()
                + "/minisite/worldwide/eula/index.htm?";
    }

    public String getRegisterUrl() {
        return GrsUrlManager.getInstance().getUrls().getParaUrl()
                + "/servicesupport/register/registerDT.do";
    }

    public String getHiAnalyticsBaseUrl() {
        return GrsUrlManager.getInstance().getUrls().getHiAnalyticsUrl();
    }

    public String getBatchUpdateUrl() {
        return GrsUrlManager.getInstance().getUrls().getParaUrl()
                + "/servicesupport/updateserver/batchUpdate";
    }

    /**
     * Delegates to buildAuthorizeUrl, which picks the path by device type at call time.
     */
    public String getAuthorizeUrl() {
        return buildAuthorizeUrl();
    }

    public String getOnestopCheckUrl() {
        return buildOnestopCheckUrl();
    }

    public String getUrlListUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl() + "/app/v1/url/list";
    }

    public String getAppCheckUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl() + "/app/v1/apps/check";
    }

    public String getUpdateReportUrl() {
        return buildUpdateReportUrl();
    }

    public String getEnterpriseQueryUrl() {
        return GrsUrlManager.getInstance().getUrls().getEnterpriseUrl()
                + "/service/out/sds/v1/queryEnterpriseByDeviceId";
    }

    /**
     * The region check runs on every call: mainland gives base + "/cn/privacy/feedback/", anything
     * else gives base + "/global/privacy/feedback/".
     */
    public String getPrivacyFeedbackUrl() {
        if (ConfigUtils.isChineseMainland()) {
            return GrsUrlManager.getInstance().getUrls().getConsumerUrl()
                    + "/cn/privacy/feedback/";
        }

        return GrsUrlManager.getInstance().getUrls().getConsumerUrl()
                + "/global/privacy/feedback/";
    }

    public String getSmartAccessoryAuthorizeUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl()
                + "/smartAccessory/v1/authorize.action";
    }

    public String getSmartAccessoryCheckUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl()
            + "/smartAccessory/v2/Check.action?verType=true&latest=true";
    }

    public String getSmartAccessoryUpdateReportUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl()
            + "/smartAccessory/v2/UpdateReport.action";
    }

    public String getVersionCheckUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl()
            + "/blversion/v1/version/check";
    }

    public String getVersionAuthorizeUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl()
            + "/blversion/v1/version/authorize";
    }

    public String getVersionUpdateReportUrl() {
        return GrsUrlManager.getInstance().getUrls().getHotaUrl()
                + "/blversion/v1/version/updatereport";
    }

    public String getPluginCheckListUrl() {
        return GrsUrlManager.getInstance().getUrls().getPluginUrl()
                + "/puc/versioncheck/service/v1/CheckPluginList";

    }

    public String getPluginInfoUrl() {
        return GrsUrlManager.getInstance().getUrls().getPluginUrl()
                + "/puc/versioncheck/service/v1/GetPluginInfo";

    }

    public String getPrivacyPolicyUrl() {
        if (ConfigUtils.isChineseMainland()) {
            return GrsUrlManager.getInstance().getUrls().getConsumerUrl()
                    + "/cn/privacy/privacy-policy/";
        }


        return GrsUrlManager.getInstance().getUrls().getConsumerUrl()
                + "/privacy-policy/worldwide/";
    }

    public String getTipsCardsUrl() {
        return GrsUrlManager.getInstance().getUrls().getTipsUrl()
                + "/magic-tips-service/query/v1/getCards";
    }

    private String buildOnestopCheckUrl() {
        String urlContent = "";
        switch (DeviceUtils.getDeviceType()) {
            case PHONE:
                urlContent = "/sp_ard_common/v2/onestopCheck.action?"
                        + "verType=true&autoInstall=y&latest=true";
                break;
            case SMARTHOME:
                urlContent = "/smarthome/v2/onestopCheck.action?"
                        + "verType=true&autoInstall=y&latest=true";
                break;
            default:
        }
        return GrsUrlManager.getInstance().getUrls().getHotaUrl() + urlContent;
    }


    /**
     * Same device-type switch as buildOnestopCheckUrl; an unmatched type yields just the hota
     * base.
     */
    private String buildAuthorizeUrl() {
        String urlContent = "";
        switch (DeviceUtils.getDeviceType()) {
            case PHONE:
                urlContent = "/sp_ard_common/v1/authorize.action";
                break;
            case SMARTHOME:
                urlContent = "/smarthome/v1/authorize.action";
                break;
            default:
        }
        return GrsUrlManager.getInstance().getUrls().getHotaUrl() + urlContent;
    }

    /**
     * Same pattern for update reports; the SMARTHOME path segment is upper-case, as written.
     */
    private String buildUpdateReportUrl() {
        String urlContent = "";
        switch (DeviceUtils.getDeviceType()) {
            case PHONE:
                urlContent = "/sp_ard_common/v2/UpdateReport.action";
                break;
            case SMARTHOME:
                urlContent = "/SMARTHOME/v2/UpdateReport.action";
                break;
            default:
        }

        return GrsUrlManager.getInstance().getUrls().getHotaUrl() + urlContent;
    }

    /**
     * Null and "" both count as empty and fail. Otherwise only the prefix is compared with
     * urlScheme, and the rest of the string is not checked.
     */
    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(urlScheme);
    }

    /**
     * override default config.
     *
     * @param context Receive context resources to implement the function
     */
    public void loadOucConfig(Context context) {

        // Runs in this order: bundled resource, then the looked-up file list, then fixed paths if
        // needed. Each later document can overwrite values set by an earlier one.
        XmlResourceParser xmlPar = null;

        try {
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    // A missing resource throws NotFoundException, which is logged. The finally
                    // block closes the parser whether or not parsing ran or failed.
                    xmlPar = resources.getXml(update.config.R.xml.tallavex_presets);
                    if (xmlPar != null) {
                        parsePresets(context, xmlPar);
                    }
                }
            }
        } catch (Resources.NotFoundException ex) {
            LogUtil.logError("LOG_URL", "loadOucConfig caught NotFoundException");
        } finally {
            if (xmlPar != null) {
                xmlPar.close();
            }
        }


        // True means the lookup path failed or found no list, so the fixed paths are read instead.
        // False means the listed files were handled, even if none of them parsed.
        boolean isExistException = loadDefaultOucConfig(context);
        LogUtil.logDebug("LOG_URL", "loadOucConfig->isExistException="
                + isExistException);
        if (isExistException) {
            // A file that is absent is logged and skipped, and the next path is still tried.
            for (String presetFilePath : presetFilePaths) {
                loadSystemOucConfig(context, presetFilePath);
            }
        }

    }

    /**
     * Reads a flat preset document whose root element is "tallavex_presets" or "Config", compared
     * case-insensitively. Only the first attribute of each element is used, and only when its name
     * is "name" or "key". Any XML, IO or number-format error ends this document early, but values
     * already applied from it stay in place.
     */
    private void parsePresets(Context context, XmlPullParser parser) {
        try {

            // Consumes the root element and throws if it is missing or misnamed. The catch below
            // turns that into a logged, empty pass.
            expectStartTag(parser, "tallavex_presets", "Config");

            while (true) {
                // After this call the parser sits on a start tag or at END_DOCUMENT. At
                // END_DOCUMENT getName returns null, which ends the loop.
                skipToStartTag(parser);
                String tag = parser.getName();
                if (TextUtils.isEmpty(tag)) {
                    break;
                }

                // Elements with no attributes are passed over, and the loop moves on to the next
                // start tag.
                if (parser.getAttributeCount() <= 0) {
                    continue;
                }

                // Only the first attribute is read, so in <bool foo="x" name="y"> the key is "foo"
                // and the element is ignored.
                String key = parser.getAttributeName(0);
                String value = parser.getAttributeValue(0);

                String text = null;
                // Captures text only when it directly follows the start tag. For an empty element
                // next() returns END_TAG and text stays null. If a child element comes first, that
                // child's start tag is consumed here and the following skip moves past it.
                if (parser.next() == XmlPullParser.TEXT) {
                    text = parser.getText();
                }

                LogUtil.logDebug("LOG_URL", "load presets, tag=" + tag
                        + ", value=" + value + ", text=" + text);

                // Attribute names match case-insensitively, but the tag names "bool", "string" and
                // "int" must match exactly.
                if ("name".equalsIgnoreCase(key) || "key".equalsIgnoreCase(key)) {
                    // Both bool appliers run, and their key sets do not overlap, so at most one of
                    // them sets a field while the other only logs.
                    if ("bool".equals(tag)) {
                        applyDownloadBoolPreset(value, text);
                        applySwitchBoolPreset(value, text);
                    } else if ("string".equals(tag)) {
                        applyStringPreset(value, text);
                    } else if ("int".equals(tag)) {
                        applyIntPreset(value, text);
                    } else {
                        LogUtil.logDebug("HnUpdateService", "other type");
                    }
                }
            }

        } catch (XmlPullParserException | NumberFormatException | IOException e) {
            LogUtil.logError("LOG_URL", "loadOucPresets Exception in IO or NumberFormat"
                    + " or XmlPullParser");
        }
    }

    private void applyDownloadBoolPreset(String value, String text) {
        if ("require_usb_for_auto_download_switch".equalsIgnoreCase(value)) {
            // Only text equal to "true", ignoring case, gives true. "1", "yes" or missing text all
            // give false.
            setRequireUsbForAutoDownload("true".equalsIgnoreCase(text));
        } else if ("roaming_disable_polling".equalsIgnoreCase(value)) {
            setRoamingDisablePolling("true".equalsIgnoreCase(text));
        } else if ("auto_download_switch_value".equalsIgnoreCase(value)) {
            setAutoDownloadSwitch("true".equalsIgnoreCase(text));
        } else {
            LogUtil.logDebug("LOG_URL", "loadBoolTagInPresets3 do nothing");
        }
    }

    private void applySwitchBoolPreset(String value, String text) {
        if ("grs_switch".equalsIgnoreCase(value)) {
            setGrsSwitch("true".equalsIgnoreCase(text));
        } else if ("is_nps_test".equalsIgnoreCase(value)) {
            setNpsTest("true".equalsIgnoreCase(text));
        } else {
            LogUtil.logDebug("LOG_URL", "loadBoolTagInPresets3 do nothing");
        }
    }
    private void applyStringPreset(String value, String text) {
        if ("consumer_server".equalsIgnoreCase(value)) {
            setConsumerServer(text);
        } else if ("honor_server".equalsIgnoreCase(value)) {
            setHonorServer(text);
        } else if ("hota_query_url".equalsIgnoreCase(value) && !DeviceUtils.isSmartHome()) {
            setHotaQueryUrl(text);
        } else if ("config_platform_url".equalsIgnoreCase(value)) {
            setConfigPlatformUrl(text);
        } else if ("enterprise_url".equalsIgnoreCase(value) && !DeviceUtils.isSmartHome()) {
            setEnterpriseUrl(text);
        } else if ("rom_survey_url".equalsIgnoreCase(value)) {
            setRomSurveyUrl(text);
        } else if ("third_app_check_url".equalsIgnoreCase(value)) {
            setThirdAppCheckUrl(text);
        } else if ("hiAnalytics_url".equalsIgnoreCase(value)) {
            setHiAnalyticsUrl(text);
        } else if ("plugin_query_url".equalsIgnoreCase(value)) {
            setPluginQueryUrl(text);
        } else if ("device_image_url".equalsIgnoreCase(value)) {
            setDeviceImageUrl(text);
        } else if ("nps_beta_url".equalsIgnoreCase(value)) {
            setNpsBetaUrl(text);
        } else if ("hota_query_url_tv".equalsIgnoreCase(value) && DeviceUtils.isSmartHome()) {
            setHotaQueryUrl(text);
        } else if ("enterprise_url_tv".equalsIgnoreCase(value) && DeviceUtils.isSmartHome()) {
            setEnterpriseUrl(text);
        } else if ("auto_download_over_mobile_network_PLMN_list".equalsIgnoreCase(value)) {
            // The list text is stored as is, including null when the element has no text.
            setPlmnList(text);
        } else if ("tips_url".equalsIgnoreCase(value)) {
            setTipsUrl(text);
        } else {
            LogUtil.logDebug("LOG_URL", "load url else");
        }
    }
    private void applyIntPreset(String value, String text) {
        if ("autoPollingCycle".equalsIgnoreCase(value)) {
            // Non-numeric or missing text makes parseInt throw NumberFormatException. parsePresets
            // catches it and abandons the rest of that document.
            setAutoPollingCycle(Integer.parseInt(text));
        } else if ("nps_notify_interval_test".equalsIgnoreCase(value)) {
            setNpsNotifyInterval(Integer.parseInt(text));
        } else {
            LogUtil.logDebug("LOG_URL", "loadIntTagInPresets do nothing");
        }
    }
    private void expectStartTag(XmlPullParser parser, String tagName,
                                String tagAltName) throws XmlPullParserException, IOException {
        int type;
        // Skips the prolog, comments and whitespace until the first element or the end of input.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            LogUtil.logDebug("LOG_URL", "type is " + type);
        }

        // A document with no element at all ends here with an exception.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        // The root name is compared case-insensitively against both names, so "config" and
        // "TALLAVEX_PRESETS" are both accepted.
        if (!parser.getName().equalsIgnoreCase(tagName)
                && !parser.getName().equalsIgnoreCase(tagAltName)) {
            throw new XmlPullParserException(
                    "Unexpected start tag: found " + parser.getName()
                            + ", expected " + tagName);
        }
    }

    private void skipToStartTag(XmlPullParser parser) throws XmlPullParserException,
        IOException {

        int type;
        // Leaves the parser on the next start tag at any depth, or at END_DOCUMENT. End tags and
        // text are passed over.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            LogUtil.logDebug("LOG_URL", "type is " + type);
        }
    }

    private boolean loadDefaultOucConfig(Context context) {
        LogUtil.logDebug("LOG_URL", "begin loadDefaultOucConfig");
        String configFile = "xml/tallavex_presets.xml";
        try {
            // Looked up by name so the code runs where that class is absent. Every failure of this
            // lookup or of the call is caught below and reported as true.
            Class<?> hwCfgFilePolicy = Class.forName("com.hihonor.android.cust.HwCfgFilePolicy");
            Method method = hwCfgFilePolicy.
                    getMethod("getCfgFileList", String.class, int.class);
            Object object = hwCfgFilePolicy.newInstance();
            // Passes the relative config path and an int argument of 0. Reflection unboxes the
            // Integer to match the int parameter.
            List<?> file = (List) method.
                    invoke(object, configFile, Integer.valueOf(0));
            // A null list means nothing to read, so the caller falls back to the fixed paths.
            if (file == null) {
                return true;
            }
            // Files are parsed in list order, so later files override earlier ones. A failure
            // opening or starting one file is logged, and the loop continues with the next.
            for (File f : (List<File>) file) {
                FileInputStream xmlFile = null;
                try {
                    xmlFile = new FileInputStream(f);
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(xmlFile, null);
                    parsePresets(context, parser);
                } catch (FileNotFoundException ex) {
                    LogUtil.logError("LOG_URL", "loadOucConfig " +
                            "by HwCfgFilePolicy.getCfgFileList caught exception");
                } catch (XmlPullParserException ex) {
                    LogUtil.logError("LOG_URL", "loadOucConfig " +
                            "by HwCfgFilePolicy.getCfgFileList caught = " + ex.getMessage());
                } finally {
                    // Runs for every file, including ones that failed to open, whose stream is
                    // still null.
                    IoUtils.closeStream(xmlFile, "loadOucConfig by HwCfgFilePolicy" +
                        ".getCfgFileList IOException ");
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            // Each of the reflection failures below logs the message and returns true in the same
            // way.
            return true;
        } catch (NoClassDefFoundError e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            return true;
        } catch (NoSuchMethodException e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            return true;
        } catch (IllegalAccessException e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            return true;
        } catch (IllegalArgumentException e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            return true;
        } catch (InvocationTargetException e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            return true;
        } catch (InstantiationException e) {
            LogUtil.logError("LOG_URL", "loadDefaultOucConfig Exception is "
                + e.getMessage());
            return true;
        }
        // Reached after the loop even if the list was empty or every file failed. The fixed-path
        // fallback is then skipped.
        return false;
    }

    private void loadSystemOucConfig(Context context, String fileName) {
        FileInputStream xmlFile = null;
        LogUtil.logInfo("LOG_URL", "loadSystemOucConfig-load system etc presets.");
        try {
            // fileName is an absolute path from presetFilePaths, and a missing file only produces
            // a log line.
            xmlFile = new FileInputStream(fileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xmlFile, null);
            parsePresets(context, parser);
        } catch  (FileNotFoundException ex) {
            LogUtil.logError("LOG_URL", "loadSystemOucConfig FileNotFoundException");
        } catch (XmlPullParserException ex) {
            LogUtil.logError("LOG_URL", "loadSystemOucConfig XmlPullParserException");
        } finally {
            // Called with a null stream when opening failed.
            IoUtils.closeStream(xmlFile, "load system config IOException");
        }
    }

    /**
     * Setters guarded by isValidUrl silently drop the value on failure, so a null or non-https
     * preset leaves the previous server in place.
     */
    private void setConsumerServer(String consumerServer) {
        if (isValidUrl(consumerServer)) {
            this.consumerServer = consumerServer;
        }
    }

    private void setHonorServer(String honorServer) {
        if (isValidUrl(honorServer)) {
            this.honorServer = honorServer;
        }
    }

    private void setHotaQueryUrl(String hotaQueryUrl) {
        if (isValidUrl(hotaQueryUrl)) {
            this.hotaQueryUrl = hotaQueryUrl;
        }
    }

    private void setAutoDownloadSwitch(boolean autoDownloadSwitch) {
        this.autoDownloadSwitch = autoDownloadSwitch;
    }

    private void setRoamingDisablePolling(boolean roamingDisablePolling) {
        this.roamingDisablePolling = roamingDisablePolling;
    }

    private void setRequireUsbForAutoDownload(boolean requireUsbForAutoDownload) {
        this.requireUsbForAutoDownload = requireUsbForAutoDownload;
    }

    private void setEnterpriseUrl(String enterpriseUrl) {
        if (isValidUrl(enterpriseUrl)) {
            this.enterpriseUrl = enterpriseUrl;
        }
    }

    private void setConfigPlatformUrl(String configPlatformUrl) {
        if (isValidUrl(configPlatformUrl)) {
            this.configPlatformUrl = configPlatformUrl;
        }
    }

    private void setAutoPollingCycle(int autoPollingCycle) {
        this.autoPollingCycle = autoPollingCycle;
    }

    private void setGrsSwitch(boolean grsSwitch) {
        this.grsSwitch = grsSwitch;
    }

    private void setRomSurveyUrl(String romSurveyUrl) {
        if (isValidUrl(romSurveyUrl)) {
            this.romSurveyUrl = romSurveyUrl;
        }
    }

    private void setThirdAppCheckUrl(String thirdAppCheckUrl) {
        // Checks only that the text is non-empty, so any scheme is accepted here, unlike the other
        // URL setters.
        if (!TextUtils.isEmpty(thirdAppCheckUrl)) {
            this.thirdAppCheckUrl = thirdAppCheckUrl;
        }
    }

    private void setHiAnalyticsUrl(String hiAnalyticsUrl) {
        if (isValidUrl(hiAnalyticsUrl)) {
            this.hiAnalyticsUrl = hiAnalyticsUrl;
        }
    }

    private void setPluginQueryUrl(String pluginQueryUrl) {
        if (isValidUrl(pluginQueryUrl)) {
            this.pluginQueryUrl = pluginQueryUrl;
        }
    }

    /**
     * These public setters store their argument with no check, so null text from an empty preset
     * element replaces the current value.
     */
    public void setDeviceImageUrl(String deviceImageUrl) {
        this.deviceImageUrl = deviceImageUrl;
    }

    public void setNpsTest(boolean isNpsTest) {
        this.npsTest = isNpsTest;
    }

    public void setNpsBetaUrl(String npsBetaUrl) {
        this.npsBetaUrl = npsBetaUrl;
    }

    public void setNpsNotifyInterval(int interval) {
        this.npsNotifyInterval = interval;
    }

    public void setTipsUrl(String tipsUrl) {
        this.tipsUrl = tipsUrl;
    }

    private void setPlmnList(String plmnList) {
        this.plmnList = plmnList;
    }

    /**
     * Where a download whose link expired asks for a fresh one (character and plugin packages).
     */
    public String getRefreshUrl() {
        return GrsUrlManager.getInstance().getUrls().getPluginUrl()
                + "/puc/versioncheck/service/v1/RefreshDownloadUrl";
    }
}
