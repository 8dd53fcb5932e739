/*
 * Do-nothing EffectHost: draw, the touch callbacks, reset, setListener and setProgress are all
 * empty. getParams and getWidget return one shared default AnimationTiming and one shared default
 * OutlineBounds. A single shared INSTANCE is provided.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Canvas;

import ui.shadow.AnimationTiming;
import ui.shadow.OutlineBounds;

/**
 * 空实现的光源
 */
class NoopSource implements EffectHost {
    /**
     * Returned by every getParams call, so all users see the same object.
     */
    private static final AnimationTiming EMPTY_CONFIG = new AnimationTiming();
    private static final OutlineBounds EMPTY_HOST = new OutlineBounds();
    public static final NoopSource INSTANCE = new NoopSource();

    @Override
    public AnimationTiming getParams() {
        return EMPTY_CONFIG;
    }

    @Override
    public OutlineBounds getWidget() {
        return EMPTY_HOST;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void onPress(float x, float y) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void onDrag(float nx, float ny) {
    }

    @Override
    public void setListener(LightScene sink) {
    }

    @Override
    public void setProgress(float progress) {
    }
}
