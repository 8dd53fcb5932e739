/*
 * Holds the shared constants for resource-update notifications: the progress scale, the kinds of
 * message the manager can post, and the action strings carried by their buttons. PROGRESS_MAX is
 * the upper bound given to the progress bar, so progress values are percentages from 0 to 100. The
 * info, download and install strings travel as the "action" extra to the main activity.
 * ACTION_CANCEL_UPDATE is the intent action of the cancel service call, and the rest name pending
 * intents built by the alarm helper.
 */
package com.hihonor.dataupdate.resupdate.notification;

/**
 * 资源升级通知常量定义
 */
public class ResNotifyConstant {
    /**
     * 进度最大值
     */
    public static final int PROGRESS_MAX = 100;

    /**
     * 不允许构造方法
     */
    private ResNotifyConstant() {
    }

    /**
     * 通知类型
     */
    public enum NotifyType {
        /**
         * The two remind types get an info button and an update button that both open the main
         * activity, and a tap on the body opens it too.
         */
        RES_DOWNLOAD_REMIND,
        RES_INSTALL_REMIND,
        /**
         * The two fail types and RES_INSTALL_SUCCESS are the final states: they are not made
         * ongoing or persistent, and each is posted under a random ID so it does not replace the
         * shared notification.
         */
        RES_DOWNLOAD_FAIL,
        RES_INSTALL_FAIL,
        RES_INSTALL_SUCCESS,
        /**
         * The two space types get an info button plus a button from the alarm helper, and no
         * content intent.
         */
        RES_SPACE_NOT_ENOUGH_DOWNLOAD,
        RES_SPACE_NOT_ENOUGH_INSTALL,
    }

    /**
     * 通知动作定义
     */
    public static final class ResNotifyActions {


        /**
         * 下载提醒信息
         */
        public static final String ACTION_INFO_DOWNLOAD = "com.hihonor.android.tallavex.action.RES_INFO_DOWNLOAD";

        /**
         * 安装提醒信息
         */
        public static final String ACTION_INFO_INSTALL = "com.hihonor.android.tallavex.action.RES_INFO_INSTALL";

        /**
         * 下载空间不足信息
         */
        public static final String ACTION_INFO_DOWNLOAD_SPACE = "com.hihonor.android.tallavex.action.RES_INFO_DOWNLOAD_SPACE";

        /**
         * 安装空间不足信息
         */
        public static final String ACTION_INFO_INSTALL_SPACE = "com.hihonor.android.tallavex.action.RES_INFO_INSTALL_SPACE";


        /**
         * 下载
         */
        public static final String ACTION_DOWNLOAD = "com.hihonor.android.tallavex.action.RES_DOWNLOAD";

        /**
         * 安装
         */
        public static final String ACTION_INSTALL = "com.hihonor.android.tallavex.action.RES_INSTALL";

        /**
         * 下载存储空间不足
         */
        public static final String ACTION_NOT_SPACE_DOWNLOAD = "com.hihonor.android.tallavex.action.ACTION_RES_NOT_SPACE_DOWNLOAD";

        /**
         * 安装存储空间不足
         */
        public static final String ACTION_NOT_SPACE_INSTALL = "com.hihonor.android.tallavex.action.ACTION_RES_NOT_SPACE_INSTALL";

        /**
         * 取消升级
         */
        public static final String ACTION_CANCEL_UPDATE = "com.hihonor.android.tallavex.action.RES_CANCEL_UPDATE";

        /**
         * 设置网络
         */
        public static final String ACTION_SET_NETWORK = "com.hihonor.android.tallavex.action.RES_SET_NETWORK";

        /**
         * 数据网络继续
         */
        public static final String ACTION_DATA_NETWORK_CONTINUE = "com.hihonor.android.tallavex.action.RES_DATA_NETWORK_CONTINUE";

        /**
         * 下载中存储空间不足
         */
        public static final String ACTION_DOWNLOADING_NO_SPACE = "com.hihonor.android.tallavex.action.RES_DOWNLOADING_NO_SPACE";
    }
}
