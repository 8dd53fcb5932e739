package com.hihonor.tallavex.vab.util.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库操作访问常量类
 * 存储升级安装状态的数据库的uri与列名
 */
public class InstallationContract {
    /**
     * 数据表列名
     */
    public static final class InstallationColumns implements BaseColumns {
        /**
         * 更新类型
         */
        public static final String UPDATE_TYPE = "update_type";

        /**
         * 安装状态
         */
        public static final String INSTALL_STATUS = "install_status";

        /**
         * 安装进度信息
         */
        public static final String INSTALL_PROGRESS = "install_progress";

        /**
         * 安装完成情况
         */
        public static final String INSTALL_COMPLETION = "install_completion";

        /**
         * 安装优先级
         */
        public static final String INSTALL_PRIORITY = "install_priority";

        /**
         * 提醒优先级
         */
        public static final String REMIND_PRIORITY = "remind_priority";

        /**
         * 是否需要重启
         */
        public static final String NEED_REBOOT = "need_reboot";

        /**
         * 是否需要清理
         */
        public static final String NEED_CLEANUP = "need_cleanup";

        /**
         * 清理状态
         */
        public static final String CLEANUP_STATUS = "cleanup_status";

        /**
         * 字符串类型 安装结果描述
         */
        public static final String RESULT_DESCRIPTION = "result_description";

        /**
         * 文本类型 上报信息
         */
        public static final String REPORT_INFO = "report_info";

        /**
         * 数字类型，COW压缩标记
         */
        public static final String COW_COMPRESS = "cow_compress";

        /**
         * 安装进度的小数部分
         */
        public static final String DOT_INSTALL_PROGRESS = "dot_install_progress";
    }

    /**
     * 静态常量, CONTENT_URI 资源统一定位符
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + "tallavex_installation" + "/" + "installation");
}
