package com.hihonor.android.tallavex.cota2.report;

/**
 * 类描述：cota 上报数据类常量
 */

public class CotaReportKeys {
    /**
     * 事件ID
     */
    public static class EventIds {
        /**
         * 上报cota信息事件ID
         */
        public static final int eventIdCotaInfo = 992730177;

        /**
         * 上报推荐预置软件该用户选择结果事件ID
         */
        public static final int eventIdRecommendSelect = 992730178;
    }

    /**
     * 参数Key
     */
    public static class ParamKeys {
        /**
         * 手机版本号key
         */
        public static final String versionCodeKey = "vc";

        /**
         * 手机外部版本号key
         */
        public static final String androidVersionKey = "va";

        /**
         * 当前cota清单版本号key
         */
        public static final String newCotaVersionKey = "ncv";

        /**
         * 最新rom中的Android版本号key
         */
        public static final String newAndroidVersionKey = "nav";

        /**
         * 检查可选与必选数量
         */
        public static final String infoKey = "info";

        /**
         * install state
         */
        public static final String statusKey = "status";

        /**
         * error code
         */
        public static final String errorCodeKey = "ec";
    }
}
