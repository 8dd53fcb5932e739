package com.hihonor.uikit.watch.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * 这个类代表了可用于显示文本内容的TextView控件。
 */
public class HwTextView extends com.hihonor.uikit.hwtextview.widget.HwTextView {
    /**
     * 构造函数，实例化HwTextView类。
     *
     * @param context 上下文
     */
    public HwTextView(@NonNull Context context) {
        // This constructor passes straight to the parent, so no watch style attribute is applied
        // here.
        super(context);
    }

    /**
     * 构造函数，实例化HwTextView类。
     *
     * @param context 上下文
     * @param attrs   属性配置集
     */
    public HwTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数，实例化HwTextView类。
     *
     * @param context  上下文
     * @param attrs    属性配置集
     * @param defStyle 默认样式
     */
    public HwTextView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
