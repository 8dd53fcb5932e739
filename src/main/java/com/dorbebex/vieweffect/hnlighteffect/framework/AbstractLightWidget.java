/*
 * Common base for scenes and lights. It holds the required outline and derives the view and
 * drawing id from it. Equality is defined by the wrapped view, so widgets of any LightWidget class
 * compare by that view.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import java.util.Objects;

import ui.shadow.OutlineBounds;

abstract class AbstractLightWidget implements LightWidget
{
    private static final int ZERO = 0;

    private final OutlineBounds bounds;

    public AbstractLightWidget(OutlineBounds bounds)
    {
        this.bounds = Objects.requireNonNull(bounds);
    }

    @Override
    public OutlineBounds getBounds()
    {
        return bounds;
    }

    @Override
    public View getView()
    {
        return bounds != null ? bounds.getView() : null;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof LightWidget))
        {
            return false;
        }
        LightWidget o = (LightWidget) obj;
        // Widgets without a view never equal anything but themselves.
        if (o.getView() == null || getView() == null)
        {
            return false;
        }
        return Objects.equals(getView(), o.getView());
    }

    @Override
    public long getId()
    {
        return bounds != null ? bounds.getDrawingId() : 0L;
    }

    @Override
    public int hashCode()
    {
        View view = getView();
        // Zero for a missing view keeps hashCode consistent with equals.
        return view == null ? ZERO : view.hashCode();
    }
}
