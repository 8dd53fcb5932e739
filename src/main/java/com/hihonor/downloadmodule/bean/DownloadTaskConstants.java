package com.hihonor.downloadmodule.bean;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Shared limits for the download module; times are in milliseconds and sizes in bytes.
 */
public class DownloadTaskConstants {
    /**
     * http connection timout .
     */
    public static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    /**
     * http socket timout .
     */
    public static final int SOCKET_TIMEOUT_MS = 30 * 1000;

    /**
     * http request token timout .
     */
    public static final int REQUEST_TIMEOUT_MS = 1000 * 20;

    /**
     * http read timout .
     */
    public static final int READ_TIMEOUT_MS = 3 * 60 * 1000;

    /**
     * retry interval .
     */
    public static final int RETRY_INTERVAL_MS = 2000;

    /**
     * retry max times .
     */
    public static final int MAX_RETRY_TIMES = 3;

    /**
     * max redirect count .
     */
    public static final int MAX_REDIRECT_COUNT = 3;

    /**
     * max thread count .
     */
    public static final int MAX_THREAD_COUNT = 5;

    /**
     * buffer size .
     */
    public static final int BUFFER_SIZE = 40960;

    /**
     * segment buffer size .
     */
    public static final int SEGMENT_BUFFER_SIZE = 512 * 1024;
    /**
     * invalid value .
     */
    public static final int INVALID_VALUE = -1;

    /**
     * progress interval .
     */
    public static final int PROGRESS_INTERVAL_MS = 1200;

    /**
     * ota directory path .
     */
    public static final String OTA_PATH = "/ota/";

    /**
     * log tag .
     */
    public static final String LOG_TAG = "DownloadTask";

    /**
     * 分段大小
     */
    public static final int SEGMENT_SIZE = 300 * 1024 * 1024;

    /**
     * 百分数
     */
    public static final int PERCENT_MAX = 100;

    /**
     * 用于转换json字符串到map
     */
    public static TypeToken<Map<String, String>> STRING_MAP_TYPE = new TypeToken<Map<String, String>>() { };
}
