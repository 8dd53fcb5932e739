/*
 * Contract for a touch-driven light: pointer down, move and up callbacks, its timing and effect
 * host, drawing, and listeners told of start, move and end.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;

import com.dorbebex.vieweffect.hnlighteffect.effect.EffectHost;
import ui.shadow.AnimationTiming;

interface LightObject extends LightWidget
{
    void draw(Canvas canvas);

    AnimationTiming getTiming();

    void onMove(float mouseX, float mouseY);

    void onUp();

    void onDown(float mouseX, float mouseY);

    EffectHost getEffect();

    void addListener(LightObjectListener listener);

    void removeListener(LightObjectListener listener);
}
