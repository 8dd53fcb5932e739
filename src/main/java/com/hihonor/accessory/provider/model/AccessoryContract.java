/*
 * Defines the content URIs and column names of three tables served under the authority
 * "accessory": firmware, device and report. AccessoryProvider registers the same authority with
 * the paths firmware, device and report, and builds its CREATE TABLE statements from these names.
 * It also gathers them into one set per table, which it hands along with each query and update
 * selection, so renaming a constant here changes both the schema and those sets. Each nested class
 * implements BaseColumns, whose _ID holds the same "_id" string as its own RECORD_ID.
 */
package com.hihonor.accessory.provider.model;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 配件升级Contract
 *
 */
public class AccessoryContract {
    /**
     * 固件数据表字段
     */
    public static final class FirmwareColumns implements BaseColumns {
        /**
         * 获取该表行数据的内容 URI（Content provider URI）地址
         */
        public static final Uri CONTENT_URI = Uri.parse("content://accessory/firmware");
        /**
         * Created as INTEGER in the firmware table.
         */
        public static final String TASK_ID = "task_id";
        /**
         * Same column name as DeviceColumns.DEVICE_MAC and ReportColumns.DEVICE_MAC, but each
         * table keeps its own independent copy; created here as TEXT.
         */
        public static final String DEVICE_MAC = "device_mac";
        /**
         * Created as TEXT in the firmware table, like device_id in the device table.
         */
        public static final String DEVICE_ID = "device_id";
        /**
         * Created as BOOLEAN, which SQLite stores with numeric affinity. The upgrade step from
         * database version 101 to 102 also adds this column, and databases created before that
         * version get NULL in every existing row.
         */
        public static final String OTA_MODE = "ota_mode";
        /**
         * Created as TEXT.
         */
        public static final String FW_NAME = "fw_name";
        /**
         * Created as TEXT, as are fw_version_id and fw_description, so any SQL ordering on them
         * compares text, not numbers.
         */
        public static final String FW_VERSION = "fw_version";
        public static final String FW_VERSION_ID = "fw_version_id";
        public static final String FW_DESCRIPTION = "fw_description";
        /**
         * Created as TEXT, like fw_changelog_url.
         */
        public static final String FW_DOWNLOAD_URL = "fw_download_url";
        public static final String FW_CHANGELOG_URL = "fw_changelog_url";
        /**
         * Created as TEXT rather than a numeric type, unlike the device table's time columns,
         * which are BIGINT.
         */
        public static final String FW_CREATE_TIME = "fw_create_time";
        /**
         * Both path columns, fw_src_path and fw_dst_path, are created as TEXT.
         */
        public static final String FW_SRC_PATH = "fw_src_path";
        public static final String FW_DST_PATH = "fw_dst_path";
        public static final String FW_OPERATION = "fw_operation";
        /**
         * Created as TEXT. The two size columns, fw_size and fw_changelog_size, are BIGINT, which
         * SQLite treats with INTEGER affinity and stores as 64-bit values.
         */
        public static final String FW_HASH = "fw_hash";
        public static final String FW_SIZE = "fw_size";
        public static final String FW_CHANGELOG_HASH = "fw_changelog_hash";
        public static final String FW_CHANGELOG_SIZE = "fw_changelog_size";
        /**
         * Created as INTEGER. The provider never reads or writes it by name; its values arrive
         * only through the ContentValues that callers pass in.
         */
        public static final String FW_STATE = "fw_state";
        /**
         * Both progress columns are created as INTEGER.
         */
        public static final String FW_DOWNLOAD_PROGRESS = "fw_download_progress";
        public static final String FW_INSTALL_PROGRESS = "fw_install_progress";
        /**
         * Mixed-case column name. SQLite matches column names without regard to ASCII case, so
         * fw_storepath would name the same column.
         */
        public static final String FW_STORE_PATH = "fw_storePath";
        public static final String FW_FILE_NAME = "fw_fileName";
        /**
         * Created as TEXT.
         */
        public static final String FW_FEATURE = "fw_feature";
        /**
         * Appears twice in the provider's firmware column array; the HashSet built from that array
         * keeps a single entry for it.
         */
        public static final String FW_VERSION_TYPE = "fw_version_type";
        /**
         * Created as BOOLEAN in the firmware table; the device table has its own
         * auto_update_switch BOOLEAN column.
         */
        public static final String AUTO_UPDATE = "auto_update";
        /**
         * Spare columns extends1 to extends6, created as TEXT and listed in the provider's
         * firmware column set like every other column here.
         */
        public static final String EXTENDS1 = "extends1";
        public static final String EXTENDS2 = "extends2";
        public static final String EXTENDS3 = "extends3";
        public static final String EXTENDS4 = "extends4";
        public static final String EXTENDS5 = "extends5";
        public static final String EXTENDS6 = "extends6";
        /**
         * 该表的字段名称 {@link #RECORD_ID} （_id INTEGER PRIMARY KEY AUTOINCREMENT）.
         */
        public static final String RECORD_ID = "_id";
    }

    /**
     * 获取设备列表相关信息接口字段
     */
    public static final class DeviceColumns implements BaseColumns {
        /**
         * 获取该表行数据的内容 URI（Content provider URI）地址
         */
        public static final Uri CONTENT_URI = Uri.parse("content://accessory/device");

        /**
         * 设备 mac 地址
         */
        public static final String DEVICE_MAC = "device_mac";

        /**
         * 设备信息设备 ID
         */
        public static final String DEVICE_ID = "device_id";

        /**
         * 设备信息设备分类
         */
        public static final String DEVICE_CATEGORY = "device_category";

        /**
         * 设备版本信息
         */
        public static final String DEVICE_VERSION = "device_version";

        /**
         * 设备版本信息大小
         */
        public static final String DEVICE_VERSION_SIZE = "device_version_size";

        /**
         * 设备信息设备名称
         */
        public static final String DEVICE_NAME = "device_name";

        /**
         * 设备信息设备名称简称
         */
        public static final String DEVICE_GENERAL_NAME = "device_general_name";

        /**
         * 设备连接状态
         */
        public static final String DEVICE_CONNECT_STATE = "device_connect_state";

        /**
         * 设备轮询时间
         */
        public static final String DEVICE_POLLING_TIME = "device_polling_time";

        /**
         * 首次配对时间
         */
        public static final String FIRST_PAIR_TIME = "first_pair_time";

        /**
         * 升级包列表响应状态
         */
        public static final String FW_AUTH_RESPONSE = "fw_auth_response";

        /**
         * 升级包类型
         */
        public static final String FW_PACKAGE_TYPE = "fw_package_type";

        /**
         * 弹框提醒时间
         */
        public static final String DIALOG_REMIND_TIME = "dialog_remind_time";

        /**
         * 弹框提醒次数
         */
        public static final String DIALOG_REMIND_TIMES = "dialog_remind_times";

        /**
         * 自动更新开关
         */
        public static final String AUTO_UPDATE_SWITCH = "auto_update_switch";

        /**
         * 自动更新模式
         */
        public static final String AUTO_UPDATE_MODE = "auto_update_mode";

        /**
         * 自动更新选择
         */
        public static final String AUTO_UPDATE_CHOOSE = "auto_update_choose";

        /**
         * 上次升级的版本信息
         */
        public static final String LAST_UPDATE_VERSION_LIST = "last_update_version_list";

        /**
         * 备用字段1
         */
        public static final String EXTENDS1 = "extends1";

        /**
         * 备用字段2
         */
        public static final String EXTENDS2 = "extends2";

        /**
         * 备用字段3
         */
        public static final String EXTENDS3 = "extends3";

        /**
         * 备用字段4
         */
        public static final String EXTENDS4 = "extends4";

        /**
         * 备用字段5
         */
        public static final String EXTENDS5 = "extends5";

        /**
         * 备用字段6
         */
        public static final String EXTENDS6 = "extends6";

        /**
         * 该表的字段名称 {@link #RECORD_ID} （_id INTEGER PRIMARY KEY AUTOINCREMENT）.
         */
        public static final String RECORD_ID = "_id";
    }

    /**
     * 增加或获取配件升级上报数据
     */
    public static final class ReportColumns implements BaseColumns {
        /**
         * 获取该表行数据的内容 URI（Content provider URI）地址
         */
        public static final Uri CONTENT_URI = Uri.parse("content://accessory/report");

        /**
         * 该表的字段名称 {@link #RECORD_ID} （_id INTEGER PRIMARY KEY AUTOINCREMENT）.
         */
        public static final String RECORD_ID = "_id";

        /**
         * 设备 mac 地址
         */
        public static final String DEVICE_MAC = "device_mac";

        /**
         * 操作类型
         */
        public static final String OPERATE_TYPE = "operate_type";

        /**
         * 设备ID
         */
        public static final String DEVICE_ID = "device_id";

        /**
         * 设备UDID
         */
        public static final String UDID = "udid";

        /**
         * 当前应用的版本号
         */
        public static final String CLIENT_VERSION = "client_version";

        /**
         * 版本ID
         */
        public static final String VERSION_ID = "version_id";

        /**
         * 描述信息
         */
        public static final String DESC_INFO = "desc_info";

        /**
         * 应用ID
         */
        public static final String APP_ID = "app_id";

        /**
         * 设备名称
         */
        public static final String DEVICE_NAME = "device_name";

        /**
         * 固件版本号
         */
        public static final String FIRMWARE_VERSION = "firmware_version";

        /**
         * 本次版本下载/烧写开始时间
         */
        public static final String START_TIME = "start_time";

        /**
         * 本次版本下载/烧写结束或者暂停时间
         */
        public static final String END_TIME = "end_time";

        /**
         * 当前固件包下载量
         */
        public static final String DL_SIZE = "dl_size";

        /**
         * 是否是中断的下载
         */
        public static final String IS_INTERRUPT = "is_interrupt";

        /**
         * 当前版本固件包的HASH码
         */
        public static final String HASH_CODE = "hash_code";

        /**
         * 状态码
         */
        public static final String STATUS_CODE = "status_code";

        /**
         * Column dl_form, created as TEXT in the report table; the download field in
         * ReportModel.UpdateLog is serialized under the key dlFrom instead.
         */
        public static final String DL_FORM = "dl_form";

        /**
         * 下载域名
         */
        public static final String DL_DOMAIN = "dl_domain";

        /**
         * 下载路径
         */
        public static final String DL_PATH = "dl_path";

        /**
         * 下载协议
         */
        public static final String PROTOCOL = "protocol";

        /**
         * 下载服务器IP
         */
        public static final String SERVER_IP = "server_ip";

        /**
         * 完整下刷时间
         */
        public static final String TOTAL_TIME = "total_time";

        /**
         * 升级应用的包名
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * 升级应用的版本号
         */
        public static final String PACKAGE_VERSION_CODE = "package_version_Code";

        /**
         * 扩展字段
         */
        public static final String EXTENDS1 = "extends1";
        /**
         * The remaining spare columns, extends2 to extends6, are TEXT like extends1. The same six
         * names recur in all three tables, each as an independent column.
         */
        public static final String EXTENDS2 = "extends2";
        public static final String EXTENDS3 = "extends3";
        public static final String EXTENDS4 = "extends4";
        public static final String EXTENDS5 = "extends5";
        public static final String EXTENDS6 = "extends6";
    }
}
