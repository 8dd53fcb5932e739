/*
 * Holds one lazily created instance whose fadeInView fades a view from fully transparent to fully
 * opaque over 300 ms. It uses the primary interpolator from AnimatorFactory and tells the caller
 * when the animation starts.
 */
package com.hihonor.uimodule.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.hihonor.basemodule.log.LogUtil;

/**
 * 使用1.0表示完全不透明，使用0.0表示完全透明，并且0.5表示半透明
 *
 */
public class AlphaAnimationHelper {
    private static final String TAG = "HnUpdateService";
    private static final long DURATION_ANIMATION = 300L;
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * partly built instance.
     */
    private static volatile AlphaAnimationHelper mInstance = null;

    private AlphaAnimationHelper() {
    }

    /**
     * AlphaAnimationHelper的单例
     *
     * @return AlphaAnimationHelper的单例
     */
    public static AlphaAnimationHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating one.
        if (mInstance == null) {
            synchronized (AlphaAnimationHelper.class) {
                if (mInstance == null) {
                    mInstance = new AlphaAnimationHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 淡入效果的动画
     *
     * @param activity Activity对象
     * @param newVersionActivityButtonLayout 被处理的属性动画view，用户调整新版本上部元素的阿尔法动画
     * @param animationCallback 动画回调
     */
    public void fadeInView(Activity activity,
        View newVersionActivityButtonLayout,
        AnimationCallback animationCallback) {
        // With a null activity or view the call logs, starts no animation and never calls the
        // callback.
        if (activity == null || newVersionActivityButtonLayout == null) {
            LogUtil.logError(TAG, "startNewVersionActivityButtonLayout is null");
            return;
        }
        // Setting alpha to 0 first hides the view right away, before the animator draws its first
        // frame.
        newVersionActivityButtonLayout.setAlpha(0.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(
            newVersionActivityButtonLayout,
            AnimationConstants.PROPERTY_ALPHA,
            0.0f, 1.0f);
        alpha.setDuration(DURATION_ANIMATION);
        alpha.setInterpolator(AnimatorFactory.getPrimaryInterpolator(activity));
        // Only the start event is passed on, so this helper never calls onEnd on the callback.
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animationCallback != null) {
                    animationCallback.onStart();
                }
            }
        });
        alpha.start();
    }
}
