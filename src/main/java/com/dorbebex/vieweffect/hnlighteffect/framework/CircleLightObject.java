/*
 * Light object used for circular outlines; its effect source is created from the outline and the
 * scene's corner radius.
 */
package com.dorbebex.vieweffect.hnlighteffect.framework;

import com.dorbebex.vieweffect.hnlighteffect.effect.LightEffectFactory;
import ui.shadow.OutlineBounds;

class CircleLightObject extends AbstractLightObject
{
    protected CircleLightObject(OutlineBounds bounds, int cornerRadius)
    {
        super(bounds, LightEffectFactory.createSource(bounds, cornerRadius));
    }
}
