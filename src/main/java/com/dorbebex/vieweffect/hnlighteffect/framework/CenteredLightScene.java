/*
 * Scene built for type 3, whose effect is created in mode 3 and whose lights always start from the
 * center of their own bounds.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import android.view.View;

import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;
import com.dorbebex.vieweffect.hnlighteffect.effect.LightScene;
import ui.shadow.OutlineBounds;

class CenteredLightScene extends AbstractLightScene
{
    public CenteredLightScene(OutlineBounds bounds, LightScene effect)
    {
        super(bounds, effect);
    }

    public static CenteredLightScene forView(View view)
    {
        OutlineBounds widget = OutlineRectUtils.buildOutlineState(view, null, view);
        LightScene effect = LightEffectFactory.createEffect(widget, 3);
        return new CenteredLightScene(widget, effect);
    }

    // 光源起点固定在控件中心
    @Override
    public void onStart(LightObject object, float mouseX, float mouseY)
    {
        // Width 200 and height 80 give a start of (100, 40), and the base onStart then anchors the
        // end from these centered values. Missing bounds or timing leave the raw values, and the
        // base then only logs.
        if (object != null && object.getBounds() != null && object.getTiming() != null)
        {
            mouseX = object.getBounds().getWidth() / 2.0f;
            mouseY = object.getBounds().getHeight() / 2.0f;
            object.getTiming().startX = mouseX;
            object.getTiming().startY = mouseY;
        }
        super.onStart(object, mouseX, mouseY);
    }
}
