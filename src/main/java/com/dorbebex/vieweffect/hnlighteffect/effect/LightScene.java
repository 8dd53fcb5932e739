/*
 * Sets out what a light scene offers: drawing, adding, starting, refreshing, stopping and removing
 * lights, and the style and outline target that LightEffectController reads for sizes and colors.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Canvas;
import android.view.View;

import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

public interface LightScene {
    void draw(Canvas canvas);
    void startLight(EffectHost w);
    void removeLight(EffectHost w);
    void refreshLight(EffectHost w);
    void clearLights();
    void stopLight(EffectHost w);

    ShadowStyle getStyle();

    OutlineBounds getTarget();

    void invalidate();

    void attachView(View view);

    boolean isEnabled();

    void addLight(EffectHost light);

    void setVisibility(int visibility);
}
