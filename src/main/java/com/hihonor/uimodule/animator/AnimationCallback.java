package com.hihonor.uimodule.animator;

/**
 * 动画开始和结束的回调
 *
 */
public interface AnimationCallback {
    /**
     * 动画开始时回调
     */
    void onStart();

    /**
     * 动画结束时回调
     */
    void onEnd();
}
