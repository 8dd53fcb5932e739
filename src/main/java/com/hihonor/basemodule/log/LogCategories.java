/*
 * Holds fixed label strings passed as the category to the sensitive-operation logger;
 * NetworkRequest picks LOG_CATEGORY_6 or LOG_CATEGORY_7 from the network type.
 */
package com.hihonor.basemodule.log;

/**
 * 日志类别
 */
public class LogCategories {
    public static final String LOG_CATEGORY_1 = "读取设备唯一可识别信息";
    public static final String LOG_CATEGORY_2 = "读取应用软件列表";
    public static final String LOG_CATEGORY_3 = "应用软件/插件更新";
    public static final String LOG_CATEGORY_4 = "应用软件更新包下载";
    public static final String LOG_CATEGORY_5 = "应用软件热更新";
    public static final String LOG_CATEGORY_6 = "移动通信网络数据连接传送数据";
    public static final String LOG_CATEGORY_7 = "WLAN网络连接传送数据";

    private LogCategories() {
    }

}
