/*
 * Constant names and paths used to look up service base addresses through GRS. GrsUrlHelper picks
 * appName or overseaAppName depending on whether the device is in the Chinese mainland, then
 * passes a ServiceNames value and a GrsKeys value to the GRS client. GrsUrlManager also switches
 * on the ServiceNames values to pick stored or configured fallbacks. UrlPaths holds suffixes that
 * callers append to a resolved base address, as getNpsUrl does with ccpcmdDispatchPath. Several
 * paths already carry a query string, and worldwideEulaPath ends in '?', so anything added after
 * those continues the query rather than adding a path segment.
 */
package com.hihonor.basemodule.grs;

/**
 * Holds only static nested classes and fields. The ServiceNames values must stay compile-time
 * constants (final fields set from string literals), because GrsUrlManager.getServiceUrl uses them
 * as switch case labels and would not compile otherwise. GrsKeys values are compared there with
 * equalsIgnoreCase, so their letter case does not matter for that match.
 */
public class GrsConstants {
    /**
     * 仅国内使用的grs
     */
    public static final String appName = "tallavexHonor";
    /**
     * 仅国际使用的grs
     */
    public static final String overseaAppName = "tallavexHonorOversea";
    /**
     * GrsUrlManager.updateUrls passes this code to GrsUrlHelper.getEnterpriseUrl, so the saved
     * enterprise address is always resolved for CN, whatever the device locale.
     * getUrlByGrsForCountry upper-cases it with Locale.ENGLISH before use.
     */
    public static final String defaultCountry = "CN";

    /**
     * Private, so the class cannot be instantiated; all its members are static.
     */
    private GrsConstants() {
    }

    /**
     * 服务名
     */
    public static class ServiceNames {
        /**
         * hotaunique服务
         */
        public static final String hotaUniqueService = "com.hihonor.ouc.hotaUnique";
        /**
         * para服务
         */
        public static final String paraService = "com.hihonor.ouc.para";
        /**
         * 埋点服务
         */
        public static final String hiAnalyticsService = "com.hihonor.ouc.hiAnalytics";
        /**
         * 企业版服务
         */
        public static final String enterpriseService = "com.hihonor.ouc.enterprise";
        /**
         * ROM调研服务
         */
        public static final String romSurveyService = "com.hihonor.ouc.romSurvey";
        /**
         * NPS 打分服务
         */
        public static final String npsService = "com.hihonor.ouc.nps";
        /**
         * 第三方应用检查服务
         */
        public static final String thirdAppCheckService = "com.hihonor.ouc.thirdAppCheck";
        /**
         * eula服务
         */
        public static final String eulaService = "com.hihonor.ouc.eula";
        /**
         * 插件查询，更新服务
         */
        public static final String pluginService = "com.hihonor.ouc.plugin";
        /**
         * 设备图片服务
         */
        public static final String deviceImageService = "com.hihonor.ouc.deviceImage";
        /**
         * hotaunique服务（TV）
         */
        public static final String hotaUniqueTvService = "com.hihonor.ouc.hotaUniqueTv";
        /**
         * enterprise服务（TV）
         */
        public static final String enterpriseTvService = "com.hihonor.ouc.enterpriseTv";
        /**
         * hitips服务
         */
        public static final String tipsService = "com.hihonor.ouc.tips";
    }

    /**
     * GRS地址键的静态类
     */
    public static class GrsKeys {
        /**
         * HONOR地址键
         */
        public static final String honorKey = "HONOR";
        /**
         * CONSUMER地址键
         */
        public static final String consumerKey = "CONSUMER";
        /**
         * ROOT地址键
         */
        public static final String rootKey = "ROOT";
    }

    /**
     * URL路径
     */
    public static class UrlPaths {
        /**
         * 智能配件上报版本的URL路径
         */
        public static final String smartAccessoryUpdateReportPath = "/smartAccessory/v2/UpdateReport.action";
        /**
         * 智能配件授权的URL路径
         */
        public static final String smartAccessoryAuthorizePath = "/smartAccessory/v1/authorize.action";
        /**
         * 智能配件检查更新的URL路径
         */
        public static final String smartAccessoryCheckPath =
                "/smartAccessory/v2/Check.action?verType=true&latest=true";
        /**
         * 插件信息获取的URL路径
         */
        public static final String pluginInfoPath = "/puc/versioncheck/service/v1/GetPluginInfo";
        /**
         * 插件列表检查的URL路径
         */
        public static final String pluginListCheckPath = "/puc/versioncheck/service/v1/CheckPluginList";
        /**
         * 全球隐私反馈页的URL路径
         */
        public static final String globalPrivacyFeedbackPath = "/global/privacy/feedback/";
        /**
         * 中国大陆隐私反馈页的URL路径
         */
        public static final String cnPrivacyFeedbackPath = "/cn/privacy/feedback/";
        /**
         * 中国大陆用户隐私政策页面的URL路径
         */
        public static final String cnPrivacyPolicyPath = "/cn/privacy/privacy-policy/";
        /**
         * 全球用户隐私政策页面的URL路径
         */
        public static final String globalPrivacyPolicyPath = "/global/privacy/privacy-policy/";
        /**
         * worldwide隐私政策页面的URL路径
         */
        public static final String worldwidePrivacyPolicyPath = "/privacy-policy/worldwide/";
        /**
         * 联系我们页面的URL路径
         */
        public static final String contactUsPath = "/SITE/contact-us/";
        /**
         * 中国版联系我们页面的URL路径
         */
        public static final String cnContactUsPath = "/cn/contact-us/";
        /**
         * 隐私政策问题的URL路径
         */
        public static final String privacyQuestionsPath = "/SITE/legal/privacy-questions/";
        /**
         * 全球EULA页面的URL路径
         */
        public static final String worldwideEulaPath = "/minisite/worldwide/eula/index.htm?";
        /**
         * 注册的URL路径
         */
        public static final String registerDtPath = "/servicesupport/register/registerDT.do";
        /**
         * 批量更新的URL路径
         */
        public static final String batchUpdatePath = "/servicesupport/updateserver/batchUpdate";
        /**
         * 第三方应用兼容性检测的URL路径
         */
        public static final String compatibilityDetectionPath = "/api/v1/marketapi/compatibility/detection";
        /**
         * NPS打分及ROM调研的分发URL路径
         */
        public static final String ccpcmdDispatchPath = "/ccpcmd/services/dispatch";
        /**
         * 根据设备ID查询设备所属企业的URL路径
         */
        public static final String sdsEnterpriseByDeviceIdPath = "/service/out/sds/v1/queryEnterpriseByDeviceId";
        /**
         * 智能家居上报版本的URL路径
         */
        public static final String smarthomeUpdateReportPath = "/SMARTHOME/v2/UpdateReport.action";
        /**
         * sp_ard_common上报版本的URL路径
         */
        public static final String ardUpdateReportPath = "/sp_ard_common/v2/UpdateReport.action";
        /**
         * sp_ard_common授权的URL路径
         */
        public static final String ardAuthorizePath = "/sp_ard_common/v1/authorize.action";
        /**
         * sp_ard_common一站式检查更新的URL路径
         */
        public static final String ardOnestopCheckPath =
                "/sp_ard_common/v2/onestopCheck.action?verType=true&autoInstall=y&latest=true";
        /**
         * blversion版本上报的URL路径
         */
        public static final String blVersionUpdateReportPath = "/blversion/v1/version/updatereport";
        /**
         * blversion版本授权的URL路径
         */
        public static final String blVersionAuthorizePath = "/blversion/v1/version/authorize";
        /**
         * blversion版本检查的URL路径
         */
        public static final String blVersionCheckPath = "/blversion/v1/version/check";
        /**
         * 获取URL列表的URL路径
         */
        public static final String urlListPath = "/app/v1/url/list";
        /**
         * 应用检查的URL路径
         */
        public static final String appCheckPath = "/app/v1/apps/check";
        /**
         * hitips获取卡片的URL路径
         */
        public static final String tipsCardsPath = "/magic-tips-service/query/v1/getCards";
        /**
         * 智能家居一站式检查的URL路径
         */
        public static final String smarthomeOnestopCheckPath =
                "/smarthome/v2/onestopCheck.action?verType=true&autoInstall=y&latest=true";
        /**
         * 智能家居授权的URL路径
         */
        public static final String smarthomeAuthorizePath = "/smarthome/v1/authorize.action";
    }
}
