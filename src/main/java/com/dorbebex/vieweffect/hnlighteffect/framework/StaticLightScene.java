/*
 * Scene built for type 2, whose effect is created in mode 2; it keeps the base scene's touch and
 * refresh behavior unchanged.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightScene;
import ui.shadow.OutlineBounds;

class StaticLightScene extends AbstractLightScene
{
    public StaticLightScene(OutlineBounds bounds, LightScene effect)
    {
        super(bounds, effect);
    }

    public static StaticLightScene forView(View view)
    {
        OutlineBounds widget = OutlineRectUtils.buildOutlineState(view, null, view);
        LightScene effect = LightEffectFactory.createEffect(widget, 2);
        return new StaticLightScene(widget, effect);
    }
}
