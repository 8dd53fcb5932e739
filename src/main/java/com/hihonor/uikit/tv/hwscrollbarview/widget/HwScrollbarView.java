/*
 * Adds a TV-specific thumb pulse to the base scroll bar view. startThumbBackAnimator builds two
 * value animators that move a thumb length value from 0 up to 40 and back to 0. It runs them one
 * after the other in a single shared AnimatorSet and drives the thumb through updateThumbLength on
 * every frame. The set's listener shows the thumb when the sequence starts and posts a smooth hide
 * when it ends.
 */
package com.hihonor.uikit.tv.hwscrollbarview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Class for scrolling by a scroll bar view
 */
public class HwScrollbarView extends com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarView {
    /**
     * Peak value handed to updateThumbLength at the end of the shrink step. Durations are in
     * milliseconds, so one full pulse lasts 150 + 450 = 600 ms.
     */
    private static final float THUMB_MAX_LENGTH = 40;
    private static final int SHRINK_DURATION = 150;
    private static final int RESTORE_DURATION = 450;
    /**
     * Control points of cubic Bezier easing curves: the shrink step uses (0.33, 0) and (0.67, 1),
     * and the restore step uses (0.2, 0) and (0.2, 1).
     */
    private static final float SHRINK_CURVE_X1 = 0.33f;
    private static final float SHRINK_CURVE_X2 = 0.67f;
    private static final float RESTORE_CURVE_X1 = 0.2f;

    // 定义动画集合变量
    private AnimatorSet compressAnimatorSet = new AnimatorSet();

    private AnimatorListenerAdapter thumbAnimatorListener;

    public HwScrollbarView(@NonNull Context context) {
        super(context);
    }

    public HwScrollbarView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwScrollbarView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取缩放动画集合
     *
     * @return 缩放动画集合 动画集合
     */
    public AnimatorSet getCompressAnimatorSet() {
        // The field is only assigned at declaration. If it were null, a new empty set would be
        // returned without being stored, so each call would yield a different set.
        AnimatorSet animatorSet = compressAnimatorSet;
        if (animatorSet == null) {
            HnLogger.info("HwScrollbarView", "getCompressAnimatorSet: mCompressAnimatorSet is null");
            animatorSet = new AnimatorSet();
        }
        return animatorSet;
    }

    @Override
    public String getHonorWidgetName() {
        return HwScrollbarView.class.getName();
    }

    /**
     * TV特性，thumb压缩后恢复原来状态
     */
    public void startThumbBackAnimator() {
        // 建立第一个动画
        ValueAnimator animationShrink = ValueAnimator.ofFloat(0, THUMB_MAX_LENGTH);
        // New animators are built on every call. Both update listeners forward the current
        // animated float to updateThumbLength, so the value rises from 0 to 40 over 150 ms and
        // falls back to 0 over 450 ms.
        animationShrink
                .setInterpolator(PathInterpolatorCompat.create(SHRINK_CURVE_X1, 0f, SHRINK_CURVE_X2,
                        1f));
        animationShrink.setDuration(SHRINK_DURATION);
        // 建立第二个动画，恢复原来状态
        ValueAnimator animationRestore = ValueAnimator.ofFloat(THUMB_MAX_LENGTH, 0);
        animationRestore
                .setInterpolator(PathInterpolatorCompat.create(RESTORE_CURVE_X1, 0f, RESTORE_CURVE_X1,
                        1f));
        animationRestore.setDuration(RESTORE_DURATION);

        // 给第一个动画添加监听器，监听动画动作
        animationShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                // The animator was created with ofFloat, so the animated value is a Float that
                // this cast unboxes.
                float targetSize = (float) animator.getAnimatedValue();
                updateThumbLength(targetSize);
            }
        });

        // 给第二个动画添加监听器，监听动画动作
        animationRestore.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                float targetSize = (float) animator.getAnimatedValue();
                updateThumbLength(targetSize);
            }
        });

        // The set is reused, so the start and end listener from the previous call is replaced
        // and showThumb and postSmoothHideThumb run once per animation.
        if (thumbAnimatorListener != null) {
            compressAnimatorSet.removeListener(thumbAnimatorListener);
        }
        thumbAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showThumb();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postSmoothHideThumb();
            }
        };
        compressAnimatorSet.addListener(thumbAnimatorListener);

        // The restore animator starts only after the shrink animator ends. The listener attached
        // above sees the start and end of the whole set, not of each step.
        compressAnimatorSet.playSequentially(animationShrink, animationRestore);
        compressAnimatorSet.start();
    }
}
