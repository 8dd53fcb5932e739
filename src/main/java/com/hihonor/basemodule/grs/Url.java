/*
 * Plain holder for the resolved service base addresses. GrsUrlManager fills it and uses JsonUtils
 * to convert it to and from the string saved under URL_INFO. Each field has a getter and a setter
 * and no other logic.
 */
package com.hihonor.basemodule.grs;

import androidx.annotation.Keep;

@Keep
public class Url {
    /**
     * HOTA地址
     */
    private String hotaUrl;
    /**
     * para地址
     */
    private String paraUrl;
    /**
     * hiAnalytics地址
     */
    private String hiAnalyticsUrl;
    /**
     * consumer地址
     */
    private String consumerUrl;
    /**
     * honor地址
     */
    private String honorUrl;
    /**
     * 插件地址
     */
    private String pluginUrl;
    /**
     * 设备图片地址
     */
    private String deviceImageUrl;
    /**
     * 企业版地址
     */
    private String enterpriseUrl;
    /**
     * tips地址
     */
    private String tipsUrl;

    /**
     * Holds the HOTA address for both the phone and TV service names.
     */
    public String getHotaUrl() {
        return hotaUrl;
    }

    public String getParaUrl() {
        return paraUrl;
    }

    public String getHiAnalyticsUrl() {
        return hiAnalyticsUrl;
    }

    /**
     * consumerUrl and honorUrl are both eula-service addresses, looked up under the CONSUMER and
     * HONOR keys.
     */
    public String getConsumerUrl() {
        return consumerUrl;
    }

    public String getHonorUrl() {
        return honorUrl;
    }

    public String getPluginUrl() {
        return pluginUrl;
    }

    public String getDeviceImageUrl() {
        return deviceImageUrl;
    }

    /**
     * Null until GrsUrlManager's updateUrls has run, because initUrls never sets it.
     */
    public String getEnterpriseUrl() {
        return enterpriseUrl;
    }

    public String getTipsUrl() {
        return tipsUrl;
    }

    public void setHotaUrl(String hotaUrl) {
        this.hotaUrl = hotaUrl;
    }

    public void setParaUrl(String paraUrl) {
        this.paraUrl = paraUrl;
    }

    public void setHiAnalyticsUrl(String hiAnalyticsUrl) {
        this.hiAnalyticsUrl = hiAnalyticsUrl;
    }

    public void setConsumerUrl(String consumerUrl) {
        this.consumerUrl = consumerUrl;
    }

    public void setHonorUrl(String honorUrl) {
        this.honorUrl = honorUrl;
    }

    public void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }

    public void setDeviceImageUrl(String deviceImageUrl) {
        this.deviceImageUrl = deviceImageUrl;
    }

    public void setEnterpriseUrl(String enterpriseUrl) {
        this.enterpriseUrl = enterpriseUrl;
    }

    public void setTipsUrl(String tipsUrl) {
        this.tipsUrl = tipsUrl;
    }
}
