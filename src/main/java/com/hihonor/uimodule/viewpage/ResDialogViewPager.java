/*
 * Makes a pager whose height wraps its tallest visible page instead of filling the height it is
 * offered. Each child that is not GONE is measured against the parent's height as an upper bound.
 * The largest measured height is then handed to the base pager as an exact height, so the pages
 * and the pager agree on one size.
 */
package com.hihonor.uimodule.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

/**
 * 弹窗轮播图
 */
public class ResDialogViewPager extends HwViewPager {

    /**
     * ResDialogViewPager 构造函数
     *
     * @param context 上下文
     */
    public ResDialogViewPager(@NonNull Context context) {
        super(context);
    }

    /**
     * ResDialogViewPager 构造函数
     *
     * @param context 上下文
     * @param attrs 构造属性
     */
    public ResDialogViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度取可见子视图中最大的测量高度
        int maxChild = 0;
        int childCount = getChildCount();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) {
                continue;
            }
            // The width spec goes through unchanged, but the height is only capped with AT_MOST at
            // the parent's size, so a child can report less than the full height. For example,
            // with a parent height of 800 and two children measuring 300 and 450, maxChild ends at
            // 450.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
            int childHeight = view.getMeasuredHeight();
            if (childHeight > maxChild) {
                maxChild = childHeight;
            }
        }
        // With no visible children, maxChild stays 0 and the pager is measured at zero height.
        int heightMeasureSpecAuto = MeasureSpec.makeMeasureSpec(maxChild, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecAuto);
    }
}
