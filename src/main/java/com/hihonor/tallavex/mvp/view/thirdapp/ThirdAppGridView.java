/*
 * Grid view that, when nested in a HwScrollView, stops that scroll view from taking over a gesture
 * once a touch begins on the grid.
 */
package com.hihonor.tallavex.mvp.view.thirdapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.android.widget.HwGridView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

/**
 * 三方 GridView
 */
public class ThirdAppGridView extends HwGridView {
    // 所属的HwScrollView控件
    private HwScrollView hwScrollView;

    public ThirdAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否禁止HwScrollView拦截触摸事件
     *
     * @param enable 是否禁止拦截
     */
    private void setHwScrollViewSlidAble(boolean enable) {
        // setHwScrollView must have been called before any touch reaches this grid, since the
        // scroll view is used here without a null check.
        this.hwScrollView.requestDisallowInterceptTouchEvent(enable);
    }

    public HwScrollView getHwScrollView() {
        return this.hwScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch on the grid blocks the outer scroll view from intercepting the rest
                // of the gesture, and a cancel lifts that block.
                setHwScrollViewSlidAble(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setHwScrollViewSlidAble(false);
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setHwScrollView(HwScrollView hwScrollView) {
        this.hwScrollView = hwScrollView;
    }
}
