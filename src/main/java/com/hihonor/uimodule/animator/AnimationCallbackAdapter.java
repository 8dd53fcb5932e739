package com.hihonor.uimodule.animator;

/**
 * 动画回调函数的基类，给调用者是用
 *
 */
public abstract class AnimationCallbackAdapter implements AnimationCallback {
    /**
     * onStart，默认不做任何处理
     */
    @Override
    public void onStart() {
    }

    /**
     * onEnd，默认不做任何处理
     */
    @Override
    public void onEnd() {
    }
}
