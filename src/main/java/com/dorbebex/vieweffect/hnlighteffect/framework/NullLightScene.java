/*
 * No-op scene returned by the factory when a scene can't be built. Both addLight overloads return
 * false, every other hook does nothing, and it has no view and id 0.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewOutlineProvider;

import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

// 不支持光效时使用的空实现
class NullLightScene implements LightSceneHost
{
    public static final NullLightScene INSTANCE = new NullLightScene();

    /**
     * Bounds and style are shared by all instances, including the extra ones the factory creates
     * for unknown types.
     */
    private static final OutlineBounds EMPTY_BOUNDS = new OutlineBounds();

    private static final ShadowStyle EMPTY_STYLE = new ShadowStyle(0);

    @Override
    public ShadowStyle getStyle()
    {
        return EMPTY_STYLE;
    }

    @Override
    public OutlineBounds getBounds()
    {
        return EMPTY_BOUNDS;
    }

    @Override
    public void draw(Canvas canvas)
    {
    }

    @Override
    public View getView()
    {
        return null;
    }

    @Override
    public long getId()
    {
        return 0L;
    }

    @Override
    public void setVisibility(int visibility)
    {
    }

    @Override
    public void invalidate()
    {
    }

    @Override
    public boolean addLight(View view, ViewOutlineProvider provider, boolean reverse)
    {
        return false;
    }

    @Override
    public void onLayoutChanged()
    {
    }

    @Override
    public void removeLight(View view)
    {
    }

    @Override
    public boolean addLight(View view, ViewOutlineProvider provider, boolean reverse,
                float progress)
    {
        return false;
    }
}
