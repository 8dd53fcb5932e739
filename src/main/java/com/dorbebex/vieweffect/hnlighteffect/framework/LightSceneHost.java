/*
 * Scene-level contract used by callers: draw, visibility, layout and invalidation hooks, and
 * adding or removing lights for child views with an optional progress.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewOutlineProvider;

import ui.shadow.ShadowStyle;

public interface LightSceneHost extends LightWidget
{
    void draw(Canvas canvas);

    void setVisibility(int visibility);

    void invalidate();

    boolean addLight(View view, ViewOutlineProvider provider, boolean reverse);

    ShadowStyle getStyle();

    void onLayoutChanged();

    void removeLight(View view);

    boolean addLight(View view, ViewOutlineProvider provider, boolean reverse, float progress);
}
