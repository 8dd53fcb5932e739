package com.hihonor.android.tallavex.para.database;

import android.provider.BaseColumns;

/**
 * 参数升级数据库表字段
 */
public class ParaColumns implements BaseColumns {
    /** 表的唯一Id */
    public static final String ROW_ID = "_id";

    /** 版本号 */
    public static final String VERSION_NUMBER = "versionNumber";

    /** 文件下载地址 */
    public static final String DATA_DOWNLOAD_URL = "dataDownloadUrl";

    /** 创建时间 */
    public static final String CREATE_TIME = "createTime";

    /** 文件md5值 */
    public static final String MD5 = "md5";

    /** 各个文件的id */
    public static final String ITEM_ID = "itemId";

    /** 下载状态 */
    public static final String DOWNLOAD_STATE = "downloadState";

    /** 存储路径 */
    public static final String STORE_PATH = "storePath";

    /** 文件大小 */
    public static final String SIZE = "size";

    /** 包大小 */
    public static final String BYTE_SIZE = "byte_size";

    /** 文件名 */
    public static final String FILE_NAME = "fileName";

    /** 更新方式 */
    public static final String UPDATE_MODE = "update_mode";

    /** 更新级别 */
    public static final String UPDATE_PRIORITY = "update_priority";

    /** 限制条件 */
    public static final String CONDITION_TYPE = "conditionType";

    /** 额外信息 */
    public static final String ADDITIONAL_INFO = "additionalInfo";

    /** 版本标识 */
    public static final String VERSION_ID = "versionId";

    /** 版本 */
    public static final String DISPLAY_VERSION = "displayVersion";

    /** dSize 字段 */
    public static final String D_SIZE = "dSize";

    /** 组件标识 */
    public static final String CLASSIFY = "classify";

    /** 扩展字段1 */
    public static final String EXTENDS1 = "extends1";

    /** 扩展字段2 */
    public static final String EXTENDS2 = "extends2";

    /** 扩展字段3 */
    public static final String EXTENDS3 = "extends3";

    /** 扩展字段4 */
    public static final String EXTENDS4 = "extends4";

    /** 扩展字段5 */
    public static final String EXTENDS5 = "extends5";
}
