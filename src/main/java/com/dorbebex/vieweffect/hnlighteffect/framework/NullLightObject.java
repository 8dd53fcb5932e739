/*
 * Placeholder light returned for unsupported shapes or a missing scene style. It draws nothing,
 * ignores touches and listeners, and reports no view and id 0, so the registry refuses to register
 * it.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;
import android.view.View;

import com.dorbebex.vieweffect.hnlighteffect.effect.EffectHost;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;
import ui.shadow.AnimationTiming;
import ui.shadow.OutlineBounds;

// 无效形状时使用的空光源
class NullLightObject implements LightObject
{
    public static final NullLightObject INSTANCE = new NullLightObject();

    /**
     * Built once from a null outline and radius 0; timing, bounds and effect all come from it, so
     * every caller shares one timing object.
     */
    private static final EffectHost EMPTY_EFFECT = LightEffectFactory.createSource(null, 0);

    @Override
    public AnimationTiming getTiming()
    {
        return EMPTY_EFFECT.getParams();
    }

    @Override
    public OutlineBounds getBounds()
    {
        return EMPTY_EFFECT.getWidget();
    }

    @Override
    public EffectHost getEffect()
    {
        return EMPTY_EFFECT;
    }

    @Override
    public void draw(Canvas canvas)
    {
    }

    @Override
    public void onMove(float mouseX, float mouseY)
    {
    }

    @Override
    public View getView()
    {
        return null;
    }

    @Override
    public void onUp()
    {
    }

    @Override
    public void onDown(float mouseX, float mouseY)
    {
    }

    @Override
    public long getId()
    {
        return 0L;
    }

    @Override
    public void addListener(LightObjectListener listener)
    {
    }

    @Override
    public void removeListener(LightObjectListener listener)
    {
    }
}
