/*
 * Constants shared by the changelog code: string keys, a page status pair, patch markers, a tag
 * and flag strings, and numeric levels. The values have no behaviour of their own; they only
 * matter where other code compares or stores them.
 */
package com.hihonor.basemodule.changelog;

/**
 * 跟整个框架使用的常量
 */
public final class ChangeLogConstants {
    /**
     * 常量类的私有化
     */
    private ChangeLogConstants() {
    }
    /**
     * key: version_code
     */
    public static final String KEY_VERSION_CODE = "version_code";

    /**
     * Key under which the changelog name list is stored or passed.
     */
    public static final String KEY_NAME_LIST = "changelog_name_list";
    /**
     * key: version_size
     */
    public static final String KEY_VERSION_SIZE = "version_size";

    /**
     * Key for the page status, whose values are STATUS_NONE or STATUS_ACTIVE.
     */
    public static final String KEY_PAGE_STATUS = "changelog_page_status";

    /**
     * Status value 0, paired with STATUS_ACTIVE (1).
     */
    public static final int STATUS_NONE = 0;

    public static final int STATUS_ACTIVE = 1;

    /*****************升级补丁相关常量 START********************/
    /**
     * patch
     */
    public static final String PATCH = "patch";

    /**
     * 升级版本非patch
     */
    public static final String NO_PATCH = "no_patch";
    /*****************升级补丁相关常量 END**********************/
    /*****************功能等级相关常量 START********************/
    /**
     * 新功能标签
     */
    public static final String NEW_TAG = "NEW";

    /**
     * level
     */
    public static final int LEVEL_THREE = 3;
    /*****************功能等级相关常量 END**********************/
    /*****************特殊字符 START*******************/
    /**
     * 左括号
     */
    public static final String BRACKET_OPEN = "(";
    /**
     * ECOTA 标识
     */
    public static final String ECOTA_TAG = "ECOTA";
    /**
     * 0
     */
    public static final String FLAG_NO = "0";
    /**
     * 1
     */
    public static final String FLAG_YES = "1";
    /**
     * 2
     */
    public static final String FLAG_TWO = "2";

    /*****************特殊字符 END*******************/

    /**
     * level
     */
    public static class Level {
        /**
         * Levels run from 0 to 5; LEVEL_THREE here equals the outer LEVEL_THREE, both 3.
         */
        public static final int LEVEL_ZERO = 0;
        public static final int LEVEL_ONE = 1;
        public static final int LEVEL_TWO = 2;
        public static final int LEVEL_THREE = 3;
        public static final int LEVEL_FOUR = 4;
        public static final int LEVEL_FIVE = 5;
    }
}
