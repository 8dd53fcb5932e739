/*
 * Constants for animations and view tags, collected in one class that cannot be instantiated. The
 * property names match View's animatable properties, because ObjectAnimator finds its setter by
 * name; for example AlphaAnimationHelper passes PROPERTY_ALPHA to ObjectAnimator.ofFloat. The
 * duration values are long milliseconds, the type that Animator.setDuration takes, and each name
 * carries its own value. Each tag string equals its own name, so a tag set with one of these
 * constants is matched by comparing equal strings.
 */
package com.hihonor.uimodule.animator;

/**
 * 动画常量类
 *
 */
public final class AnimationConstants {
    /**
     * 透明度属性
     */
    public static final String PROPERTY_ALPHA = "alpha";

    /**
     * Y轴平移属性
     */
    public static final String PROPERTY_TRANSLATION_Y = "translationY";

    /**
     * 缩放属性X参数
     */
    public static final String PROPERTY_SCALE_X = "scaleX";

    /**
     * 缩放属性Y参数
     */
    public static final String PROPERTY_SCALE_Y = "scaleY";

    /**
     * 一半
     */
    public static final float HALF_SCALE = 0.5f;

    /**
     * The private constructor keeps this class a pure holder of constants. The nested classes have
     * no such constructor, but they also hold only static fields.
     */
    private AnimationConstants() {
    }

    /**
     * 动画持续时间类静态常量
     */
    public static class DurationConstants {
        /**
         * 动画执行时间是50毫秒
         */
        public static final long DURATION_50 = 50;

        /**
         * 动画执行时间是80毫秒
         */
        public static final long DURATION_80 = 80;

        /**
         * 动画执行时间是100毫秒
         */
        public static final long DURATION_100 = 100;

        /**
         * 动画执行时间是150毫秒
         */
        public static final long DURATION_150 = 150;

        /**
         * 动画执行时间是200毫秒
         */
        public static final long DURATION_200 = 200;

        /**
         * 动画执行时间是240毫秒
         */
        public static final long DURATION_240 = 240;

        /**
         * 动画执行时间是260毫秒
         */
        public static final long DURATION_260 = 260;

        /**
         * 动画执行时间是280毫秒
         */
        public static final long DURATION_280 = 280;

        /**
         * 动画执行时间是300毫秒
         */
        public static final long DURATION_300 = 300;

        /**
         * 动画执行时间是600毫秒
         */
        public static final long DURATION_600 = 600;

        /**
         * 动画执行时间是460毫秒
         */
        public static final long DURATION_460 = 460;

        /**
         * 动画执行时间是400毫秒
         */
        public static final long DURATION_400 = 400;

        /**
         * 动画执行时间是500毫秒
         */
        public static final long DURATION_500 = 500;

        /**
         * 动画执行时间是530毫秒
         */
        public static final long DURATION_530 = 530;

        /**
         * 动画执行时间是800毫秒
         */
        public static final long DURATION_800 = 800;

        /**
         * 动画执行时间是1100毫秒
         */
        public static final long DURATION_1100 = 1100;

        /**
         * 动画执行时间是1300毫秒
         */
        public static final long DURATION_1300 = 1300;
    }


    /**
     * View上设置tag标签的参数
     */
    public static class ViewTagConstants {
        /**
         * 下载布局
         */
        public static final String DOWNLOAD_LAYOUT = "DOWNLOAD_LAYOUT";
        /**
         * 变量的DRAG_LAYOUT
         */
        public static final String DRAG_LAYOUT = "DRAG_LAYOUT";
        /**
         * SLIDING_LAYOUT变量
         */
        public static final String SLIDING_LAYOUT = "SLIDING_LAYOUT";
        /**
         * HAVE_RES_LAYOUT变量
         */
        public static final String HAVE_RES_LAYOUT = "HAVE_RES_LAYOUT";
        /**
         * NO_RES_LAYOUT变量
         */
        public static final String NO_RES_LAYOUT = "NO_RES_LAYOUT";
        /**
         * TIP_TEXT变量
         */
        public static final String TIP_TEXT = "TIP_TEXT";
        /**
         * TIP_LAYOUT变量
         */
        public static final String TIP_LAYOUT = "TIP_LAYOUT";
        /**
         * ROOT_VIEW变量
         */
        public static final String ROOT_VIEW = "ROOT_VIEW";
        /**
         * 视频布局
         */
        public static final String VIDEO_LAYOUT = "VIDEO_LAYOUT";
        /**
         * FRAME_IMAGE变量
         */
        public static final String FRAME_IMAGE = "FRAME_IMAGE";
        /**
         * BOTTOM_LAYOUT变量
         */
        public static final String BOTTOM_LAYOUT = "BOTTOM_LAYOUT";
        /**
         * CARA_VIEW_LAYOUT变量
         */
        public static final String CARA_VIEW_LAYOUT = "CARA_VIEW_LAYOUT";
        /**
         * FRAME_LAYOUT变量
         */
        public static final String FRAME_LAYOUT = "FRAME_LAYOUT";
        /**
         * MASK_VIEW变量
         */
        public static final String MASK_VIEW = "MASK_VIEW";
        /**
         * COTA_LAYOUT变量
         */
        public static final String COTA_LAYOUT = "COTA_LAYOUT";
        /**
         * COTA_CONTENT_LAYOUT变量
         */
        public static final String COTA_CONTENT_LAYOUT = "COTA_CONTENT_LAYOUT";
        /**
         * MAIN_UPDATE_TIP_TEXT变量
         */
        public static final String MAIN_UPDATE_TIP_TEXT = "MAIN_UPDATE_TIP_TEXT";
    }

    /**
     * ListView上设置tag标签的参数
     */
    public static class ListViewTagConstants {
        /**
         * 滑动布局ListView
         */
        public static final String LISTVIEW_LAYOUT = "LISTVIEW_LAYOUT";
        /**
         * 滑动布局ListView新的布局
         */
        public static final String LISTVIEW_NEW_LAYOUT = "LISTVIEW_NEW_LAYOUT";
        /**
         * 滑动布局ListView布局控件
         */
        public static final String LISTVIEW_CURRENT_LAYOUT = "LISTVIEW_CURRENT_LAYOUT";
        /**
         * 滑动布局ListView标题布局
         */
        public static final String LISTVIEW_TITLE_LAYOUT = "LISTVIEW_TITLE_LAYOUT";
        /**
         * 滑动布局ListView的图标控件赋值
         */
        public static final String PREFIX_IMAGEVIEW = "PREFIX_IMAGEVIEW";
    }
}
