/*
 * Watch scroll view that keeps vertical over-scroll within maxOverScrollY past either end and lets
 * rotary-crown input drive scrolling with haptic ticks. createGenericEventDetector supplies the
 * watch detector that delivers rotary events to the listener built by createOnScrollListener. That
 * listener runs begin, scroll and end in order. onBegin stops animations and resets its counters.
 * onScrollBy moves the view through overScrollBy, allowing half the view height as over-scroll,
 * and vibrates each time the distance moved crosses a density-scaled threshold. onEnd springs back
 * when the view is past an end and flings otherwise.
 */
package com.hihonor.uikit.watch.hwscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;
import com.hihonor.uikit.watch.hwscrollview.R;

/**
 * 手表HwScrollView类，用于提供可滚动视图功能。
 */
public class HwScrollView extends com.hihonor.uikit.hwscrollview.widget.HwScrollView {
    private static final int DEFAULT_SCROLL_MODE = 2;

    /**
     * Checked together with the view's own haptic-feedback flag; vibrateOnScroll vibrates only
     * when both are true.
     */
    private boolean hapticEnabled = true;
    /**
     * Stays 1.0 until the constructor reads the display density; it scales the haptic threshold in
     * onScrollBy.
     */
    private float density = 1.0f;

    /**
     * 构造函数，初始化HwScrollView。
     *
     * @param context 上下文
     */
    public HwScrollView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数，初始化HwScrollView。
     *
     * @param context 上下文
     * @param attrs   属性配置集
     */
    public HwScrollView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwScrollViewStyle);
    }

    /**
     * 构造函数，初始化HwScrollView。
     *
     * @param context  上下文
     * @param attrs    属性配置集
     * @param defStyle 默认样式
     */
    public HwScrollView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Already at or beyond the top limit and still moving up: the move is consumed without
        // scrolling, so the view cannot drift further past -maxOverScrollY.
        if (getScrollY() <= -maxOverScrollY && deltaY < 0) {
            return true;
        }
        // Mirror of the top check, using the bottom limit getScrollRange() + maxOverScrollY.
        if (getScrollY() >= getScrollRange() + maxOverScrollY && deltaY > 0) {
            return true;
        }

        // A single large delta can carry the base scroll past the limit, so the position is
        // checked and pulled back below.
        boolean overScrolledTag = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

        // 滚动后超出过度滚动的上限时，回退到边界
        int currentScrollY = getScrollY();
        // Example: maxOverScrollY 100 and the base call leaves scrollY at -120; the second call
        // passes -100 - (-120) = 20 and returns the view to -100.
        if (currentScrollY < -maxOverScrollY) {
            super.overScrollBy(0, -maxOverScrollY - currentScrollY, scrollX, currentScrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else if (currentScrollY > getScrollRange() + maxOverScrollY) {
            super.overScrollBy(0, getScrollRange() + maxOverScrollY - currentScrollY, scrollX,
                    currentScrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                    isTouchEvent);
        }
        // Only the first call's result is reported; the corrective calls' results are dropped.
        return overScrolledTag;
    }

    @Override
    protected com.hihonor.uikit.watch.hwunifiedinteract.widget.HwGenericEventDetector createGenericEventDetector() {
        return new com.hihonor.uikit.watch.hwunifiedinteract.widget.HwGenericEventDetector(
                getContext());
    }

    @Override
    protected HwGenericEventDetector.OnScrollListener createOnScrollListener() {
        // Threshold in density-independent units; onScrollBy multiplies it by density to get
        // pixels between haptic ticks.
        final float scrollThreshold = 12.51f;
        return new HwGenericEventDetector.OnScrollListener2() {
            /**
             * 标识滑动范围是否超出ScrollRange，如果超出则在超出的范围内没有震动反馈，
             * 如果位于它们之间，则发送震动反馈。
             */
            private boolean atEdge = false;

            /* 用于记录当前滑动距离，当达到按屏幕密度换算的阈值时，发送震动反馈。
             */
            private int scrollRemainder = 0;

            @Override
            public boolean onBegin() {
                // Running fling or spring animations are stopped so crown input starts from the
                // current position, and both counters restart for the new gesture.
                pauseAllAnimations();
                atEdge = false;
                scrollRemainder = 0;
                return true;
            }

            @Override
            public boolean onScrollBy(float horizDist, float vertDist, @NonNull MotionEvent ev) {
                int range = getHeight() / 2;
                int oldY = getScrollY();
                overScrollBy(0, (int) vertDist, 0, getScrollY(), 0, getScrollRange(), 0, range,
                        false);
                // The pixels actually moved are counted, not the requested vertDist, so movement
                // clamped at an end adds nothing.
                int deltaY = getScrollY() - oldY;
                scrollRemainder += deltaY;

                // Example: density 2.0 gives (int) 25.02 = 25. A remainder of 30 becomes 30 % 25 =
                // 5, and -27 becomes -2, because Java's % keeps the sign. The leftover carries
                // into the next tick.
                int threshold = (int) (density * scrollThreshold);
                if (threshold > 0) {
                    if (scrollRemainder >= threshold || scrollRemainder <= -threshold) {
                        scrollRemainder %= threshold;
                        updateEdgeState();
                    }
                } else {
                    // A threshold that truncates to 0 reports the event as unhandled, but the
                    // scroll above has already been applied.
                    return false;
                }
                return true;
            }

            @Override
            public boolean onEnd(float vertVelocity) {
                // Past either end, the view springs back to the valid range; inside it, the crown
                // velocity becomes a fling.
                if (getScrollY() < 0 || getScrollY() > getScrollRange()) {
                    hwSpringBack();
                    postInvalidateOnAnimation();
                } else {
                    fling((int) vertVelocity);
                }
                return true;
            }

            // Strictly inside the range, every threshold crossing vibrates with the inside
            // pattern. At or beyond an end (scrollY 0 counts), only the first crossing vibrates,
            // until the view comes back inside.
            private void updateEdgeState() {
                float scrollY = getScrollY();
                if (Float.compare(scrollY, 0.0f) > 0
                        && Float.compare(scrollY, getScrollRange()) < 0) {
                    atEdge = false;
                    vibrateOnScroll(false);
                } else if (!atEdge) {
                    atEdge = true;
                    vibrateOnScroll(true);
                }
            }
        };
    }

    /**
     * 震动反馈事件。
     *
     * @param atEdge 是否位于滚动范围的边缘
     */
    private void vibrateOnScroll(boolean atEdge) {
        if (isHapticFeedbackEnabled() && hapticEnabled) {
            if (atEdge) {
                // One of two effect codes goes to HwVibrateUtil, chosen by atEdge.
                HwVibrateUtil.vibratorEx(this, 12, 0);
            } else {
                HwVibrateUtil.vibratorEx(this, 10, 0);
            }
        }
    }
}
