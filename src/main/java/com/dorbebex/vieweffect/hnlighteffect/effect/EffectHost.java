/*
 * Declares what a light-effect host gives effects: its outline bounds and mutable animation
 * timing, a scene listener hook, progress and touch callbacks, drawing, release and reset.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Canvas;

import ui.shadow.AnimationTiming;
import ui.shadow.OutlineBounds;

public interface EffectHost {
    OutlineBounds getWidget();
    AnimationTiming getParams();
    void setListener(LightScene scene);
    void setProgress(float progress);
    void onDrag(float x, float y);
    void onPress(float x, float y);
    void draw(Canvas canvas);
    void onRelease();
    void reset();
}
