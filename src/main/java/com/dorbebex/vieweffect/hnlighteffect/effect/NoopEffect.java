/*
 * Do-nothing LightScene: every action method is empty and isEnabled always returns false. getStyle
 * and getTarget return shared empty objects, a ShadowStyle built with 0 and a default
 * OutlineBounds. A single shared INSTANCE is provided.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Canvas;
import android.view.View;

import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

/**
 * 空实现的视效场景
 */
class NoopEffect implements LightScene {
    /**
     * The same style object is returned on every getStyle call, so all users share it.
     */
    private static final ShadowStyle EMPTY_CONFIG = new ShadowStyle(0);
    private static final OutlineBounds EMPTY_HOST = new OutlineBounds();
    public static final NoopEffect INSTANCE = new NoopEffect();

    @Override
    public ShadowStyle getStyle() {
        return EMPTY_CONFIG;
    }

    @Override
    public OutlineBounds getTarget() {
        return EMPTY_HOST;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
    }

    @Override
    public void addLight(EffectHost source) {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void clearLights() {
    }

    @Override
    public void removeLight(EffectHost source) {
    }

    @Override
    public void attachView(View view) {
    }

    @Override
    public void startLight(EffectHost source) {
    }

    @Override
    public void stopLight(EffectHost source) {
    }

    @Override
    public void refreshLight(EffectHost source) {
    }
}
