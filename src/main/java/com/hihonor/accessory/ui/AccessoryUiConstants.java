package com.hihonor.accessory.ui;

/**
 * 外设UI模块常量定义
 * 集中管理外设模块的常量值、动画配置、Intent Extra、Action等
 *
 */
public class AccessoryUiConstants {
    /**
     * 私有构造器，防止实例化
     */
    private AccessoryUiConstants() {
    }

    /**
     * 动画相关常量
     */
    public static final long ANIM_DURATION_MS = 500;

    /**
     * 动画相关常量
     */
    public static final long ANIM_DURATION_SHORT_MS = 100;

    /**
     * 透明度相关常量
     */
    public static final float ALPHA_FULL = 1.0f;

    /**
     * 透明度相关常量
     */
    public static final float ALPHA_DIMMED = 0.3f;

    /**
     * 进度相关常量
     */
    public static final int PERCENT_FULL = 100;

    /**
     * 默认值常量
     */
    public static final int ZERO_INT = 0;

    /**
     * 默认值常量
     */
    public static final int COUNT_THREE = 3;

    /**
     * Intent Action
     */
    public static final String ACTION_CHECK = "com.hihonor.accessory.action.check";

    /**
     * Intent Action
     */
    public static final String ACTION_RESULT = "com.hihonor.accessory.action.result";

    /**
     * 主题名称常量
     */
    public static final String THEME_MAGIC = "androidhnext:style/Theme.Magic";

    /**
     * 主题名称常量
     */
    public static final String THEME_MAGIC_NO_ACTION_BAR = "androidhnext:style/Theme.Magic.NoActionBar";

    /**
     * Intent Extra
     */
    public static final String EXTRA_FROM_ACTIVITY_SOURCE = "from_intent_activity_source";

    /**
     * Intent Extra
     */
    public static final String EXTRA_ADDRESS = "address";

    /**
     * Intent Extra
     */
    public static final String EXTRA_SOURCE = "source";

    /**
     * Intent Extra
     */
    public static final String EXTRA_ADDRESS_LIST = "address_list";

    /**
     * 主题资源ID
     */
    public static final int STYLE_RES_ID = 2131251337;

    /**
     * 外设主入口Activity类名
     */
    public static final String MAIN_ENTRANCE_ACTIVITY_NAME = "MainEntranceActivity";
}
